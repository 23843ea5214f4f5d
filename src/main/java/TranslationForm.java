import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class TranslationForm extends Form implements Runnable, CommandListener {

    private String sourceText;
    private TextBox inputBox;
    private Command okCommand = new Command("OK", Command.OK, 1);
    private Command backCommand = new Command("Назад", Command.BACK, 1);
    private final Main owner;

    TranslationForm(Main app, String sourceText) {
        super("Google");
        owner = app;
        this.sourceText = sourceText;
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
        app.display.setCurrent(this);
        new Thread(this).start();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            owner.navigate(5);
            owner.translatedText = "";
        } else if (command == okCommand) {
            // TextBox rejects initial text longer than 5000 characters.
            inputBox = new TextBox("", owner.translatedText, 5000, TextField.ANY);
            inputBox.addCommand(backCommand);
            inputBox.setCommandListener(this);
            owner.display.setCurrent(inputBox);
        }
    }

    public final void run() {
        setTitle("Выполняеться перевод текста ...");

        HttpConnection connection = null;
        InputStream input = null;
        try {
            // Index 0 means en to ru, 1 means ru to en, and any other index means zh-CN to ru. %7c
            // is the encoded "|".
            connection = (HttpConnection)Connector.open(new StringBuffer().append("http://ajax.googleapis.com/ajax/services/language/translate?v=1.0&q=").append(UrlEncoder.encode(sourceText)).append(owner.languageChoice.getSelectedIndex() == 0?"&langpair=en%7cru":(owner.languageChoice.getSelectedIndex() == 1?"&langpair=ru%7cen":"&langpair=zh-CN%7cru")).toString());
            connection.setRequestMethod("GET");
            input = connection.openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int read;
            // All bytes are collected before decoding, so multi-byte UTF-8 characters are never
            // split.
            while((read = input.read()) != -1) {
                buffer.write(read);
            }

            byte[] bytes = buffer.toByteArray();
            String response = new String(bytes, "UTF-8");
            if(response.indexOf("translatedText") != -1) {
                // the translated text starts at a fixed offset in the JSON response, and its
                // object closes at the last "},", so a "}," inside the text is kept
                int end = response.lastIndexOf("},");
                // Drops the one character just before "},". If "}," sits at index 50, the result
                // is characters 36 through 48. If "}," is absent, end is -1, substring throws, and
                // the catch below shows the error.
                owner.translatedText = response.substring(36, end - 1);
                append(sourceText);
                append("\nTranslated as: ");
            }

            // This runs even without "translatedText", so whatever owner.translatedText already
            // holds is shown.
            append(new StringBuffer().append("\n   ").append(owner.translatedText).toString());
            input.close();
            buffer.close();
        } catch (Exception e) {
            append(e.toString());
        } finally {
            try {
                connection.close();
                input.close();
            } catch (Exception e) {}
        }

        // Set even after a failure, which the catch has shown on the form.
        setTitle("Результат");
    }
}
