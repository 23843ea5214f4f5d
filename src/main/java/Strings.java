/*
 * Reads the UTF-8 resource /strings whole at construction and stores each key=value line in a
 * table; get returns null for a key that is absent.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/*
 * the numbered labels of the screens, read from the key=value resource /strings
 */

final class Strings {
    private final Hashtable table = new Hashtable();

    Strings() {
        try {
            InputStream in = getClass().getResourceAsStream("/strings");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1;) bytes.write(b);
            in.close();
            String[] lines = ByteUtil.split(ByteUtil.toString(bytes.toByteArray(), "UTF-8"), "\n");
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                // eq > 0 skips lines without '=' or with an empty key; only the first '=' splits,
                // so a value may hold more.
                if (eq > 0) table.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
            }
        } catch (IOException e) {
        }
    }

    String get(String key) {
        return (String) table.get(key);
    }
}
