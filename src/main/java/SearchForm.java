import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/*
 * Asks the code editor for the text to find and, for replace, its replacement. Controller shows it
 * and handles OK and Back.
 */

final class SearchForm extends Form {
    String searchText;
    final TextField text, replacement;

    SearchForm(Main app) {
        super(app.strings.get("74"));
        text = new TextField(app.strings.get("36"), "", 100, TextField.ANY);
        replacement = new TextField("Заменить на", "", 100, TextField.ANY);
        addCommand(new Command("OK", Command.OK, 1));
        addCommand(new Command(app.strings.get("29"), Command.BACK, 1));
    }
}
