/*
 * Runs the MIDlet: startApp builds the shared screens once and opens the file browser, navigate
 * switches between the fixed screens by number, and commandAction sends each command on to the
 * right screen or task. The screens share classFile, selectedPath and controller through this
 * object. The search setup form reads pathField and dataField, which are not made here, so they
 * must be in place before its OK is pressed. Opening a class replaces classFile and fills it on a
 * background thread.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/*
 * the MIDlet: starts on the file browser and holds what the screens share
 */

public class Main extends MIDlet implements CommandListener {
    Display display;
    Strings strings;
    Settings settings = new Settings();
    Image[] icons = new Image[9];
    /** "/" for the roots, else a path with no leading slash ending in "/", e.g. "0:/a/". */
    String currentPath = "/";
    String selectedPath;
    /** Set only while the code editor is open. */
    Controller controller;
    TextField pathField, dataField;
    ClassFile classFile;
    List classView;
    SearchForm searchForm;
    String translatedText = "";
    ChoiceGroup languageChoice;

    private static Form searchSetup;
    private Displayable search;
    private List methodList, helpList;
    private Form translateForm, helpForm;
    private TextField translateField;
    private final Command okCommand = new Command("OK", Command.OK, 1);
    private final Command backCommand = new Command("Назад", Command.BACK, 1);

    protected void startApp() {
        // A second startApp, such as after pauseApp, finds display already set and keeps the
        // screens it built before.
        if (display != null) return;
        display = Display.getDisplay(this);
        strings = new Strings();
        // Blank placeholders stand for the icons, as no art ships with the program.
        Image blank = Image.createImage(12, 12);
        for (int i = 0; i < icons.length; i++) icons[i] = blank;
        // The order of these items is the index commandAction maps: 0 methods, 1 save, 2
        // translate, 3 help.
        classView = list("", new String[] {"Методы", "Сохранить", "Перевод", "Помощь"});
        methodList = list("Методы", null);
        helpList = list("Помощь", HelpText.sectionTitles);
        helpForm = form("");
        languageChoice = new ChoiceGroup("", Choice.EXCLUSIVE, new String[] {"en > ru", "ru > en", "zh-CN > ru"}, null);
        translateField = new TextField(strings.get("36"), "", 5000, TextField.ANY);
        translateForm = form("Перевод");
        translateForm.append(translateField);
        translateForm.append(languageChoice);
        translateForm.addCommand(okCommand);
        searchForm = new SearchForm(this);
        navigate(0);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Shows a screen: 0 the file browser, 2 the class view, 3 the methods, 4 help, 5 translate. */
    void navigate(int screen) {
        // Screen 3 rebuilds the method list on each call, so classFile must already be loaded;
        // list position i is method i, which Controller relies on.
        if (screen == 0) {
            display.setCurrent(new FileBrowser(this));
        } else if (screen == 2) {
            display.setCurrent(classView);
        } else if (screen == 3) {
            methodList.deleteAll();
            for (int i = 0; i < classFile.methods.length; i++) {
                MemberInfo m = classFile.methods[i];
                methodList.append((String) classFile.constantPool[m.nameIndex] + classFile.constantPool[m.descriptorIndex], null);
            }
            display.setCurrent(methodList);
        } else if (screen == 4) {
            display.setCurrent(helpList);
        } else if (screen == 5) {
            display.setCurrent(translateForm);
        }
    }

    void openClass(String path) {
        // A fresh ClassFile is set before the loader thread starts, so the thread fills the object
        // that later screens read.
        classFile = new ClassFile();
        new Thread(new ClassFileLoader(this, path)).start();
    }

    /** Empties the form that asks for a path and a text. */
    void reset() {
        buildForm(this).deleteAll();
    }

    /** The form that asks where to search and for what; made once. */
    static Form buildForm(Main main) {
        // The field is static, so every Main shares one form, built on the first call.
        if (searchSetup == null) {
            searchSetup = main.form(main.strings.get("74"));
            searchSetup.addCommand(main.okCommand);
        }
        return searchSetup;
    }

    public void commandAction(Command c, Displayable d) {
        // Screens that are not a List give -1.
        int index = d instanceof List ? ((List) d).getSelectedIndex() : -1;
        if (d == searchSetup && c == okCommand) {
            String path = pathField.getString();
            settings.defaultText = dataField.getString();
            // A path ending in ".zip", in any case, is searched as an archive; any other path is
            // browsed for class files.
            if (path.toLowerCase().endsWith(".zip")) {
                search = new ArchiveExtractForm(path, settings.defaultText);
            } else {
                search = new ClassFileBrowser(path, settings.defaultText, icons[3]);
            }
            search.addCommand(backCommand);
            search.setCommandListener(this);
            display.setCurrent(search);
        } else if (d == search && c != backCommand) {
            // The chosen item is added straight onto the typed path; for example, "0:/a/" and
            // "X.class" give "0:/a/X.class".
            selectedPath = pathField.getString() + ((List) d).getString(index);
            openClass(selectedPath);
        } else if (d == search || d == searchSetup || d == classView && c == backCommand) {
            if (d instanceof ArchiveExtractForm) ((ArchiveExtractForm) d).cancelled = true;
            if (d instanceof ClassFileBrowser) ((ClassFileBrowser) d).stop = true;
            navigate(0);
        } else if (c == backCommand) {
            // From the help text, Back returns to the help list; from every other screen it
            // returns to the class view.
            navigate(d == helpForm ? 4 : 2);
        } else if (d == classView) {
            if (index == 1) {
                // The browser is shown first, so that the task's alert returns to it.
                navigate(0);
                new Thread(new FileSaveTask(this, selectedPath)).start();
            } else {
                // Index 0 opens the methods; 7 - index maps 2 (translate) to screen 5 and 3 (help)
                // to screen 4.
                navigate(index == 0 ? 3 : 7 - index);
            }
        } else if (d == methodList) {
            new Controller(this, index);
        } else if (d == helpList) {
            helpForm.setTitle(HelpText.sectionTitles[index]);
            helpForm.deleteAll();
            helpForm.append(HelpText.sectionTexts[index]);
            display.setCurrent(helpForm);
        } else if (d == translateForm) {
            new TranslationForm(this, translateField.getString());
        }
    }

    private List list(String title, String[] items) {
        // A null item list gives an empty List, which suits methodList, since navigate fills it
        // later.
        List list = new List(title, List.IMPLICIT, items == null ? new String[0] : items, null);
        list.addCommand(backCommand);
        list.setCommandListener(this);
        return list;
    }

    private Form form(String title) {
        Form form = new Form(title);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        return form;
    }
}
