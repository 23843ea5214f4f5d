import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Test helper: starts the real Main in MicroEmulator headless, once a JVM, and drives its screens. */
final class Phone {
    /** The file-system stand-in's folder; its subfolders "0:" and "4:" are the phone's roots. */
    static File root;
    static Main main;

    static synchronized Main start() throws Exception {
        if (main == null) {
            root = Files.createTempDirectory("phone").toFile();
            new File(root, "0:").mkdir();
            new File(root, "4:").mkdir();
            System.setProperty("fileconnection.root", root.getPath());
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--impl", "com.siemens.mp.io.file.FileSchemeRegistration", "Main"});
            await("Main started", () -> MIDletBridge.getCurrentMIDlet() instanceof Main
                    && ((Main) MIDletBridge.getCurrentMIDlet()).display.getCurrent() != null);
            main = (Main) MIDletBridge.getCurrentMIDlet();
        }
        return main;
    }

    /** A folder under the root "0:", made anew. */
    static File folder(String name) {
        File f = new File(new File(root, "0:"), name);
        f.mkdirs();
        return f;
    }

    /** The screen shown once the events queued before now have run (setCurrent is queued). */
    static Displayable current() {
        CountDownLatch done = new CountDownLatch(1);
        main.display.callSerially(done::countDown);
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return main.display.getCurrent();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
        }
    }

    /** Fires the current screen's command with this label, as its soft key would. */
    static void command(String label) throws Exception {
        Displayable d = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                fire((Command) c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    /** Moves the current List's focus to the item with this text. */
    static List focus(String item) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                return list;
            }
        }
        fail("no item " + item + " in " + items(list));
        return null;
    }

    /** Selects the item of the current List that has this text, as the select key would. */
    static void select(String item) throws Exception {
        List list = focus(item);
        Field f = List.class.getDeclaredField("selCommand");
        f.setAccessible(true);
        Command c = (Command) f.get(list);
        fire(c == null ? List.SELECT_COMMAND : c, list);
    }

    /** Puts the fixture class in a new folder of root "0:" and opens it from the browser. */
    static File openFixture(String folder) throws Exception {
        start();
        File f = new File(folder(folder), "Fixture.class");
        Files.write(f.toPath(), bytes(Fixture.class));
        main.currentPath = "/";
        main.navigate(0);
        select("0:/");
        select(folder + "/");
        select("Fixture.class");
        await("class view", () -> current() == main.classView);
        return f;
    }

    static byte[] bytes(Class<?> c) throws Exception {
        return Files.readAllBytes(new File(c.getResource(c.getSimpleName() + ".class").toURI()).toPath());
    }

    static String items(List list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) sb.append(list.getString(i)).append('|');
        return sb.toString();
    }

    /** Presses the phone's key on the current screen (a Canvas). */
    static void key(int... codes) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("keyPressed", int.class);
        m.setAccessible(true);
        for (int code : codes) m.invoke(current(), code);
    }

    private static void fire(Command c, Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        ((CommandListener) m.invoke(d)).commandAction(c, d);
    }
}
