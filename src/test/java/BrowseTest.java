/*
 * Checks the browser on root 4:, which gets a folder, a class and a text file: opening it lists
 * "..", the folder with a slash and the class but not y.txt, and Назад returns to both roots.
 */
import java.io.File;

import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BrowseTest {
    @Test
    public void listsRootsThenFoldersAndClassesAndGoesUp() throws Exception {
        Phone.start();
        File four = new File(Phone.root, "4:");
        new File(four, "sub").mkdir();
        new File(four, "X.class").createNewFile();
        new File(four, "y.txt").createNewFile();
        assertEquals("0:/|4:/|", Phone.items((List) Phone.current()));
        Phone.select("4:/");
        assertEquals("..|sub/|X.class|", Phone.items((List) Phone.current()));
        Phone.command("Назад");
        assertEquals("0:/|4:/|", Phone.items((List) Phone.current()));
    }
}
