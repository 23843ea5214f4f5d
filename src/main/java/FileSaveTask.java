/*
 * Writes the shared class file model to the given path as a task for its own thread. The class is
 * first serialized fully into a memory buffer, and only then are the buffer's bytes written to the
 * file. On success the model is set to null and a confirmation alert naming the path is shown; any
 * exception shows an error alert with its message.
 */
import com.siemens.mp.io.file.FileConnection;

import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/*
 * writes the current class file to the given path
 */

final class FileSaveTask implements Runnable {
    private final String path;
    private final Main main;

    FileSaveTask(Main main, String path) {
        this.main = main;
        this.path = path;
    }

    public final void run() {

        FileConnection fc = null;
        OutputStream os = null;

        try {
            fc = (FileConnection) Connector.open("file://" + path);
            if (!fc.exists()) {
                fc.create(); // new file case
            } else { // replace the existing file
                // Deleting and recreating an existing file makes it start empty.
                fc.delete();
                fc.create();
            }
            ByteArrayBuilder bab = new ByteArrayBuilder(10240);
            DataOutputStream dos = new DataOutputStream(bab);
            main.classFile.write(dos);
            bab.close();
            
            os = fc.openOutputStream();
            // Only the first getCount bytes of the buffer hold written data.
            os.write(bab.getBuffer(),0,bab.getCount());
            os.flush();
            dos.close();          
            os.close();
            fc.close();
            main.classFile = null;
            main.display.setCurrent(new Alert(null,main.strings.get("75") + path,null,AlertType.CONFIRMATION));
        } catch (Exception e) {
        	main.display.setCurrent(new Alert(null,e.getMessage(),null,AlertType.ERROR));
        } finally {
            try {
                // fc first, as os is still null after a failure before it was opened.
                fc.close();
                os.close();
            } catch (Exception f) {}
        }
    }
}
