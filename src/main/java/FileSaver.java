import com.siemens.mp.io.file.FileConnection;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

final class FileSaver implements Runnable {
  private final Controller owner;
  private final String filePath;

  FileSaver(Controller controller, String filePath) {
    owner = controller;
    this.filePath = filePath;
  }

  /**
   * A failure is shown in an alert, and the editor is shown again either way.
   */
  public final void run() {
    try {
      // Opened without a mode, so the default READ_WRITE applies. This lets the same connection
      // create the file; an existing one is deleted first, as writing does not cut it.
      FileConnection fc = (FileConnection) Connector.open("file://" + filePath);
      if (fc.exists()) fc.delete();
      fc.create();
      OutputStream outputStream = fc.openOutputStream();
      outputStream.write(ByteUtil.toBytes(owner.getContent()));
      outputStream.close();
      fc.close();
    } catch (Exception e) {
      owner.display.setCurrent(new Alert(null, e.getMessage(), null, AlertType.ERROR), owner.editor);
      return;
    }
    owner.display.setCurrent(owner.editor);
  }
}
