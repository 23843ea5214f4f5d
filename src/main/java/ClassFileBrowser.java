import com.siemens.mp.io.file.FileConnection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Walks a directory tree on its own thread, started by the constructor, and lists each .class file
 * under the root that ByteUtil.containsString accepts for the search text.
 */
public final class ClassFileBrowser extends List implements Runnable {
  public boolean stop = false;
  private String path;
  private String searchText;
  private Image icon;

  public ClassFileBrowser(String path, String searchText, Image icon) {
    // The list title shows the root path until the scan sets its own titles.
    super("Path:\n" + path, List.IMPLICIT);
    this.icon = icon;
    this.path = path;
    this.searchText = searchText;
    new Thread(this).start();
  }

  private static String[] listEntries(String path) {
    try {
      // A missing path or an IOException yields null instead of an array.
      FileConnection connection = (FileConnection) Connector.open("file://" + path, Connector.READ);
      try {
        if (!connection.exists())
          return null;
        Enumeration enumeration = connection.list();
        Vector vector = new Vector(0, 1);
        while (enumeration.hasMoreElements())
          vector.addElement(enumeration.nextElement());
        String[] files = new String[vector.size()];
        vector.copyInto(files);
        return files;
      } finally {
        connection.close();
      }
    } catch (IOException ie) {
      return null;
    }
  }

  /**
   * Expects path to end with "/", because entry names are appended to it directly. A directory
   * entry ends with "/" and is scanned recursively.
   */
  private void scan(String path) {
    String file = "";
    String[] files = listEntries(path);
    // A path that is missing or cannot be listed has no entries to scan.
    if (files == null)
      return;
    // The stop flag is checked before each entry, so a nested scan returns early and each caller
    // then stops at its next entry. A failing entry is reported and the scan goes on.
    for (int i = 0; i < files.length; i++) {
      if (stop)
        return;
      try {
        file = path + files[i];
        if (file.endsWith("/")) {
          scan(file);
        } else if (file.endsWith(".class")) {
          // The title shows the file currently being checked, relative to the root path.
          setTitle(file.substring(this.path.length()));
          FileConnection connection = (FileConnection) Connector.open("file://" + file, Connector.READ);
          InputStream inputStream = connection.openInputStream();
          connection.close();
          DataInputStream dataInputStream = new DataInputStream(new ClassStreamFilter(inputStream));
          // List the class file only if it matches the search term
          boolean found = ByteUtil.containsString(dataInputStream, searchText);
          dataInputStream.close();
          if (found)
            append(file.substring(this.path.length()), icon);
        }
      } catch (IOException ie) {
        append(ie.getMessage() + ": " + file.substring(file.lastIndexOf('/') + 1), null);
      } catch (Exception e) {
        append(e.getMessage(), null);
      }
    }
  }

  public final void run() {
    scan(this.path);
    setTitle(this.searchText);
  }
}
