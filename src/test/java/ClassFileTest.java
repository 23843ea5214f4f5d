/*
 * Checks that a class opened from the browser is saved back byte for byte, and that a file lacking
 * the class magic number ends in an error alert; both run in the one shared emulator, each in its
 * own folder under root 0:.
 */
import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ClassFileTest {
    @Test
    public void opensAClassAndSavesTheSameBytes() throws Exception {
        File f = Phone.openFixture("open");
        assertEquals("Fixture.class", Phone.current().getTitle());
        Phone.select("Сохранить");
        Phone.await("save alert", () -> Phone.current() instanceof Alert);
        assertEquals("Сохранено: /0:/open/Fixture.class", ((Alert) Phone.current()).getString());
        assertArrayEquals(Phone.bytes(Fixture.class), Files.readAllBytes(f.toPath()));
    }

    @Test
    public void otherBytesShowTheMagicNumberError() throws Exception {
        Phone.start();
        Files.write(new File(Phone.folder("bad"), "Bad.class").toPath(), "hello world".getBytes());
        Phone.main.currentPath = "0:/bad/";
        Phone.main.navigate(0);
        Phone.select("Bad.class");
        Phone.await("error alert", () -> Phone.current() instanceof Alert);
        // The found value is the file's first four bytes, the start of the written text, read as
        // one big-endian int.
        assertEquals("Invalid classfile magic number: expected 0xCAFEBABE, found 0x68656c6c",
                ((Alert) Phone.current()).getString());
    }
}
