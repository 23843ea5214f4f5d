import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class EditorTest {
    /** Opens a method of the fixture, put in a new folder, in the code editor. */
    private static TextEditorScreen open(String folder, String method) throws Exception {
        Phone.start().controller = null; // else the browser lists only .i files
        Phone.openFixture(folder);
        Phone.select("Методы");
        Phone.select(method);
        Phone.await("editor", () -> Phone.current() instanceof TextEditorScreen);
        return (TextEditorScreen) Phone.current();
    }

    private static String lines(TextEditorScreen editor) {
        return String.join("|", (String[]) editor.textModel.lines.toArray(new String[0]));
    }

    /** Runs on the event thread, so that no paint (it clears the editor's messages) comes between. */
    private static void onEventThread(Runnable r) throws Exception {
        AssertionError[] failed = {null};
        CountDownLatch done = new CountDownLatch(1);
        Phone.main.display.callSerially(() -> {
            try {
                r.run();
            } catch (AssertionError e) {
                failed[0] = e;
            }
            done.countDown();
        });
        done.await();
        if (failed[0] != null) throw failed[0];
    }

    @Test
    public void editsTheCodeAndSavesTheClass() throws Exception {
        TextEditorScreen editor = open("e1", "one()I");
        assertEquals("iconst_1|ireturn", lines(editor));
        Phone.key(-50); // no characters in a text mode
        // iconst_1 to iconst_2: to the line's end, backspace, then key 2 until it gives "2".
        Phone.key(-4, -4, -4, -4, -4, -4, -4, -4, -8);
        for (int i = KeyLayout.keys[1].indexOf('2'); i >= 0; i--) Phone.key(50);
        assertEquals("iconst_2|ireturn", lines(editor));
        Phone.key(-7);
        assertNull(Phone.main.controller);
        Phone.command("Назад");
        Phone.select("Сохранить");
        // The alert comes after classFile is cleared; waiting for it keeps it off the next screens.
        Phone.await("saved", () -> Phone.current() instanceof Alert);
        byte[] b = Files.readAllBytes(new File(Phone.folder("e1"), "Fixture.class").toPath());
        Class<?> c = new ClassLoader() {
            Class<?> define() {
                return defineClass("Fixture", b, 0, b.length);
            }
        }.define();
        assertEquals(2, c.getMethod("one").invoke(null));

        // An unknown mnemonic: an alert, and the editor stays.
        editor = open("e1", "one()I");
        Phone.key(50, -7);
        Phone.await("alert", () -> Phone.current() instanceof Alert);
        assertEquals("Ошибка, строка 0: " + KeyLayout.keys[1].charAt(0) + "iconst_1", ((Alert) Phone.current()).getString());
        assertSame(editor, Phone.main.controller.editor);
    }

    @Test
    public void searchesReplacesAndShowsOffsets() throws Exception {
        TextEditorScreen editor = open("e2", "text(I)Ljava/lang/String;");
        TextModel t = editor.textModel;
        assertEquals("iload_0|ifle Label9|ldc 9|goto Label11|Label9:|ldc 11|Label11:|areturn", lines(editor));
        // Shortcut mode; key 5: the offsets; the one shown at a label's line is the label's.
        Phone.key(35, 35, 53);
        assertTrue(t.showLabels);
        assertEquals("9", t.lineLabels[4]);
        assertEquals("11", t.lineLabels[6]);
        // Key 0 on a branch goes to its label.
        t.setCursor(0, 3);
        Phone.key(48);
        assertEquals(6, t.getCursorLine());

        t.setCursor(0, 0);
        Phone.key(56);
        ((SearchForm) Phone.current()).text.setString("LDC");
        Phone.command("OK");
        assertEquals(2, t.getCursorLine());
        Phone.key(48);
        assertEquals(5, t.getCursorLine());
        onEventThread(() -> {
            editor.KEYPRESSED(48);
            assertEquals(5, t.getCursorLine());
            assertFalse(Phone.main.controller.findNextEnabled || Phone.main.controller.searchFound);
        });

        Phone.key(55);
        SearchForm f = (SearchForm) Phone.current();
        f.text.setString("d");
        f.replacement.setString("D");
        onEventThread(() -> {
            Phone.main.controller.commandAction(new Command("OK", Command.OK, 1), f);
            assertEquals(3, editor.replaceCount);
        });
        assertEquals("iloaD_0|ifle Label9|lDc 9|goto Label11|Label9:|lDc 11|Label11:|areturn", lines(editor));
    }

    @Test
    public void exportsAndImportsTheCode() throws Exception {
        TextEditorScreen editor = open("e3", "one()I");
        File file = new File(Phone.folder("e3"), "Fixture_1.i");
        char[] longer = new char[200];
        Arrays.fill(longer, 'x');
        Files.write(file.toPath(), new String(longer).getBytes());
        Phone.key(-6);
        Phone.select("Экспорт");
        Phone.await("export", () -> Phone.current() == editor);
        assertEquals("Fixture.one()I\niconst_1\nireturn", new String(Files.readAllBytes(file.toPath())));

        Phone.key(50);
        assertEquals(KeyLayout.keys[1].charAt(0) + "iconst_1|ireturn", lines(editor));
        Phone.key(-6);
        Phone.select("Импорт");
        assertEquals("..|Fixture_1.i|", Phone.items((List) Phone.current()));
        Phone.select("Fixture_1.i");
        Phone.await("import", () -> lines(editor).equals("iconst_1|ireturn"));

        // The class's folder is gone: an alert, then the editor.
        file.delete();
        new File(file.getParentFile(), "Fixture.class").delete();
        file.getParentFile().delete();
        Phone.key(-6);
        Phone.select("Экспорт");
        Phone.await("alert", () -> Phone.current() instanceof Alert);
    }
}
