/*
 * Scans an archive for .class entries whose bytes contain the search text and copies each match
 * into a folder named after the archive, reporting progress on the form. The constructor starts a
 * thread whose run reads entries one by one through ArchiveReader and buffers each .class entry in
 * memory. It tests that buffer with ByteUtil.containsString and, for a match, creates the needed
 * directories and writes the bytes through createOutputStream. isWithinOutputDir gates every write
 * on the entry name. The form is a status list: item 0 is a header, and items 1 and 2 hold the
 * current entry's status and gauge, added and removed in a fixed order.
 */
import com.siemens.mp.io.file.FileConnection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class ArchiveExtractForm extends Form implements Runnable {
    private String sourcePath;
    private String searchText;
    /**
     * Read by run once per entry, right after the next entry is fetched. Setting it from another
     * thread ends the loop without the summary message and leaves cleanup to the finally block.
     */
    boolean cancelled = false;

    public ArchiveExtractForm(String path, String text) {
        super("Поиск ...");
        this.sourcePath = path;
        this.searchText = text;
        // The worker starts as soon as the form is built, so run updates the form while it may
        // already be on screen.
        new Thread(this).start();
    }

    // A path ending in "/" only gets its directory created; any other path is recreated as an empty file.
    private static OutputStream createOutputStream(String path) throws IOException {
        String fullPath = "file://" + path;
        FileConnection connection = (FileConnection) Connector.open(fullPath);
        if (path.endsWith("/")) {
            if (!connection.exists()) {
                connection.mkdir();
            }
            connection.close();
            return null;
        }
        if (!connection.exists()) {
            connection.create();
        } else {
            connection.delete();
            connection.create();
        }
        // The stream is opened before the connection is closed and is handed to the caller, who
        // writes the file through it and must close it; directory paths get null instead.
        OutputStream out = connection.openOutputStream();
        connection.close();
        return out;
    }

    // An entry name must not be absolute and must not contain ".." segments that leave the extraction directory.
    private static boolean isWithinOutputDir(String name) {
        // Backslashes count as separators too, so a name like ..\x is rejected just as ../x is.
        String normalized = name.replace('\\', '/');
        if (normalized.startsWith("/")) {
            return false;
        }
        int start = 0;
        // Using <= lets the empty segment after a trailing '/' be examined; after the last segment
        // start becomes length + 1 and the loop ends. Example: a/../b gives the segments a, .. and
        // b, and the second one returns false.
        while (start <= normalized.length()) {
            int end = normalized.indexOf('/', start);
            if (end == -1) {
                end = normalized.length();
            }
            if (normalized.substring(start, end).equals("..")) {
                return false;
            }
            start = end + 1;
        }
        return true;
    }

    public final void run() {
        ArchiveReader zipReader = null;
        DataInputStream dataStream = null;
        OutputStream outputStream = null;
        int found;
        try {
            // The input stream is taken before the connection is closed, and all later reading
            // goes through it.
            String fullPath = "file://" + this.sourcePath;
            FileConnection connection = (FileConnection) Connector.open(fullPath);
            InputStream in = connection.openInputStream();
            connection.close();
            zipReader = new ArchiveReader(new StreamReader(in));
            found = 0;
            this.append(new StringBuffer().append("путь к файлу: ").append(this.sourcePath).append("Search characters: ").append(this.searchText).append("Текущее состояние: ").toString());
            // The output folder is the path up to its first '.' plus _unpack/, so /e/app.jar gives
            // /e/app_unpack/. A path without '.' makes substring throw, and the catch below turns
            // that into a message on the form.
            int dotIndex = this.sourcePath.indexOf('.');
            String outputDir = new StringBuffer().append(this.sourcePath.substring(0, dotIndex)).append("_unpack/").toString();
            ArchiveEntry entry;
            while (true) {
                // A null entry means the archive is exhausted: the form is cleared and shows
                // either a not-found line or the count of extracted files with the output folder.
                if ((entry = zipReader.nextEntry()) == null) {
                    this.deleteAll();
                    if (found == 0) {
                        this.append("Не найдено результатов");
                    } else {
                        this.append(new StringBuffer().append("include characters:\" ").append(this.searchText).append("\"The file of").append(found).append("a, extraction path: ").append(outputDir).toString());
                    }
                    zipReader.close();
                    break;
                }
                // Cancellation is checked only between entries, so an entry already being written
                // finishes first.
                if (this.cancelled) {
                    break;
                }
                // Directory entries are skipped entirely. Every other name becomes the title, but
                // only names ending in .class are scanned.
                if (!entry.name.endsWith("/")) {
                    String name = entry.toString();
                    this.setTitle(name);
                    if (name.endsWith(".class")) {
                        this.append(new StringBuffer().append(" ").append(name).append("Поиск ...").toString());
                        // The whole entry is read in 4096-byte chunks until read returns -1, and
                        // only the first getCount bytes of getBuffer are treated as entry data.
                        byte[] buffer = new byte[4096];
                        ByteArrayBuilder baos = new ByteArrayBuilder(8192);
                        int count;
                        while ((count = zipReader.read(buffer, 0, buffer.length)) != -1) {
                            baos.write(buffer, 0, count);
                        }
                        byte[] data = baos.getBuffer();
                        int length = baos.getCount();
                        dataStream = new DataInputStream(new ByteArrayInputStream(data, 0, length));
                        boolean matches = false;
                        try {
                            // A read failure during the scan leaves matches false, so that entry
                            // is not extracted.
                            matches = ByteUtil.containsString(dataStream, this.searchText);
                        } catch (IOException e) {
                            // ignore
                        }
                        // Extraction needs both a match and a name that stays under the output
                        // folder; otherwise the entry's status line is just removed further down.
                        if (matches && isWithinOutputDir(name)) {
                            // The root folder is created first, then each directory level of the
                            // entry name in order, parent before child. All pieces but the last
                            // from splitting the name on '/' are appended to path one at a time.
                            createOutputStream(outputDir);
                            if (name.indexOf('/') != -1) {
                                String[] dirs = ByteUtil.split(name, "/");
                                String path = "";
                                for (int i = 0; i < dirs.length - 1; i++) {
                                    path = new StringBuffer().append(path).append(dirs[i]).append("/").toString();
                                    createOutputStream(new StringBuffer().append(outputDir).append(path).toString());
                                }
                            }
                            // Item 1 is the entry's search line; it is swapped for the extraction
                            // status, and the gauge becomes item 2.
                            this.delete(1);
                            this.append(new StringBuffer().append(" ").append(name).append("Solutionspressure in the ...").toString());
                            // Progress refreshes every length / 10 bytes. For 1000 bytes the step
                            // and the gauge maximum are 100, and updates fire at j = 0, 100 … 900,
                            // setting the value to j / 10. The label shows j * 100 / length cut to
                            // five characters, so 33.333332 becomes 33.33.
                            int progressStep = length / 10;
                            int progressThreshold = 0;
                            Gauge gauge = new Gauge(new StringBuffer().append("0.0% Общий размер: ").append(length).append("B").toString(), false, progressStep, 0);
                            this.append(gauge);
                            outputStream = createOutputStream(new StringBuffer().append(outputDir).append(name).toString());
                            for (int j = 0; j < length; j++) {
                                outputStream.write(data[j]);
                                if (j == progressThreshold) {
                                    progressThreshold += progressStep;
                                    String percentStr = String.valueOf(j * 100.0F / length);
                                    String displayStr = percentStr.length() > 5 ? percentStr.substring(0, 5) : percentStr;
                                    gauge.setLabel(new StringBuffer().append(displayStr).append("% Общий размер: ").append(length).append("B").toString());
                                    gauge.setValue(j / 10);
                                }
                            }
                            // The gauge (item 2) is removed before the status (item 1); the other
                            // order would shift the gauge down to index 1 and remove the wrong
                            // item.
                            this.delete(2);
                            outputStream.close();
                            this.delete(1);
                            this.append(new StringBuffer().append(" ").append(name).append("have been extracted ...").toString());
                            found++;
                        }
                        // Removing item 1 at the end of each .class entry leaves only the header
                        // between entries, so the next entry's status again lands at index 1.
                        this.delete(1);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception clears the form and shows only its message.
            this.deleteAll();
            this.append(e.getMessage());
        } finally {
            try {
                // The three closes share one try, so an exception from an earlier one skips the
                // later ones; errors here are ignored.
                zipReader.close();
                dataStream.close();
                outputStream.close();
            } catch (Exception e) {
                // ignore
            }
        }
        // Whether the scan ended, was cancelled or failed, the title finally shows the search
        // text.
        this.setTitle(this.searchText);
    }
}
