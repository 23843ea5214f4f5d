/*
 * Runs the text search over a folder tree and over a zip archive, checking which classes are
 * listed or extracted. searchFor fills the search form's dataField, presses OK and waits until the
 * shown screen's title equals the searched text, which is how the result screen is recognised.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchTest {
    private static void searchFor(String text) throws Exception {
        Phone.main.dataField.setString(text);
        Phone.command("OK");
        Phone.await("search end", () -> text.equals(Phone.current().getTitle()));
    }

    @Test
    public void listsTheFolderClassesHoldingTheText() throws Exception {
        Phone.start();
        File s = Phone.folder("s");
        byte[] hit = Phone.bytes(Fixture.class);
        new File(s, "d").mkdir();
        Files.write(new File(s, "Fixture.class").toPath(), hit);
        // A.class is the fixture cut to 20 bytes, and Main.class is expected not to be listed, as
        // its bytes lack the text.
        Files.write(new File(s, "d/A.class").toPath(), Arrays.copyOf(hit, 20));
        Files.write(new File(s, "d/Fixture.class").toPath(), hit);
        Files.write(new File(s, "d/Main.class").toPath(), Phone.bytes(Main.class));
        Phone.main.currentPath = "0:/";
        Phone.main.navigate(0);
        Phone.focus("s/");
        Phone.command("Поиск");
        searchFor("needle");
        // The cut-off class is reported, and the scan goes on past it.
        assertEquals("null: A.class|d/Fixture.class|Fixture.class|", Phone.items((List) Phone.current()));
        Phone.select("d/Fixture.class");
        Phone.await("class view", () -> Phone.current() == Phone.main.classView);
        // The chosen result opens with its full path, root included and led by a slash.
        assertEquals("/0:/s/d/Fixture.class", Phone.main.selectedPath);

        // A folder that is not there: the scan ends with nothing found.
        Phone.main.navigate(0);
        Phone.command("Поиск");
        // The path field is overwritten with a folder that does not exist, so the search starts
        // there.
        Phone.main.pathField.setString("/0:/none/");
        searchFor("needle");
        assertEquals(0, ((List) Phone.current()).size());
    }

    @Test
    public void extractsTheZipClassesHoldingTheText() throws Exception {
        Phone.start();
        File z = Phone.folder("z");
        byte[] hit = Phone.bytes(Fixture.class);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(z, "arc.zip")))) {
            zip.putNextEntry(new ZipEntry("a/b/Hit.class"));
            zip.write(hit);
            ZipEntry top = new ZipEntry("Top.class");
            // A stored entry needs its size and CRC set before its data is written, so both are
            // computed here; the other entries are deflated by default.
            top.setMethod(ZipEntry.STORED);
            top.setSize(hit.length);
            CRC32 crc = new CRC32();
            crc.update(hit);
            top.setCrc(crc.getValue());
            zip.putNextEntry(top);
            zip.write(hit);
            // This name climbs above the archive's root; the test expects no Out.class beside the
            // zip.
            zip.putNextEntry(new ZipEntry("../Out.class"));
            zip.write(hit);
            zip.putNextEntry(new ZipEntry("Miss.class"));
            zip.write(Phone.bytes(Main.class));
            zip.putNextEntry(new ZipEntry("note.txt"));
            zip.write("needle".getBytes());
        }
        Phone.main.currentPath = "0:/z/";
        Phone.main.navigate(0);
        Phone.select("arc.zip");
        searchFor("needle");
        // Extraction goes to a folder named after the zip with _unpack, keeping each entry's
        // subfolders, and only classes holding the text are written: Miss.class holds Main's bytes
        // and note.txt is not a class.
        File out = new File(z, "arc_unpack");
        assertArrayEquals(hit, Files.readAllBytes(new File(out, "a/b/Hit.class").toPath()));
        assertArrayEquals(hit, Files.readAllBytes(new File(out, "Top.class").toPath()));
        assertFalse(new File(out, "Miss.class").exists());
        assertFalse(new File(z, "Out.class").exists());
        assertFalse(new File(out, "note.txt").exists());
        String summary = ((StringItem) ((Form) Phone.current()).get(0)).getText();
        assertTrue(summary, summary.contains("The file of2a"));

        // Back returns to the browser, where the zip is selected again for a search that finds
        // nothing.
        Phone.command("Назад");
        Phone.select("arc.zip");
        searchFor("absent");
        assertEquals("Не найдено результатов", ((StringItem) ((Form) Phone.current()).get(0)).getText());
    }
}
