import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/*
 * String and byte helpers.
 */

final class ByteUtil {
    // Every piece between the separators, empty ones too: "a//b" gives "a", "", "b".
    static String[] split(String s, String sep) {
        Vector v = new Vector();
        int start = 0, i;
        while ((i = s.indexOf(sep, start)) != -1) {
            v.addElement(s.substring(start, i));
            start = i + sep.length();
        }
        v.addElement(s.substring(start));
        String[] pieces = new String[v.size()];
        v.copyInto(pieces);
        return pieces;
    }

    // True when a CONSTANT_Utf8 entry of the class read from dis contains text.
    static boolean containsString(DataInputStream dis, String text) throws IOException {
        dis.readInt(); // magic
        dis.readInt(); // minor and major version
        ClassFile cf = new ClassFile();
        cf.readConstantPool(dis);
        for (int i = 1; i < cf.constantPool.length; i++) {
            Object o = cf.constantPool[i];
            if (o instanceof String && ((String) o).indexOf(text) != -1) {
                return true;
            }
        }
        return false;
    }

    static String toString(byte[] b, String enc) throws IOException {
        return new String(b, enc);
    }

    static byte[] toBytes(String s) throws IOException {
        return s.getBytes("UTF-8");
    }
}
