/*
 * Reads the whole file at filePath as UTF-8 into the owner's editor, then repaints the editor and
 * shows it. Any exception is dropped silently, so the editor is shown even when nothing was
 * loaded.
 */
import com.siemens.mp.io.file.FileConnection;

import java.io.DataInputStream;

import javax.microedition.io.Connector;

final class FileLoader implements Runnable {
  private final Controller owner;
  private final String filePath;

  FileLoader(Controller controller, String filePath) {
    owner = controller;
    this.filePath = filePath;
  }

  public final void run() {
    FileConnection fc = null;
    DataInputStream inputStream = null;
    try {
      fc = (FileConnection) Connector.open("file://" + filePath);
      inputStream = new DataInputStream(fc.openInputStream());
      long size = fc.fileSize();
      // A size of Integer.MAX_VALUE or more cannot fit in a byte array, so such a file is skipped
      // and the editor keeps its current text.
      if (size < Integer.MAX_VALUE) {
        byte[] dat = new byte[(int) size];
        inputStream.readFully(dat);
        owner.editor.loadText(ByteUtil.toString(dat, "UTF-8"));
      }
      inputStream.close();
      fc.close();
    } catch (Exception e) {
    } finally {
      try {
        fc.close();
        inputStream.close();
      } catch (Exception e) {}
    }
    owner.editor.repaint();
    owner.display.setCurrent(owner.editor);
  }
}
