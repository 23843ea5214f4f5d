import java.io.IOException;
import java.io.InputStream;

/*
 * A buffered InputStream (CLDC has no BufferedInputStream).
 */

class ClassStreamFilter extends InputStream {
    private final InputStream in;
    final byte[] buf;
    int pos, count;

    ClassStreamFilter(InputStream in) {
        this(in, 4096);
    }

    ClassStreamFilter(InputStream in, int size) {
        this.in = in;
        buf = new byte[size];
    }

    // Refills the buffer when it is used up; false at the end of the stream.
    boolean fill() throws IOException {
        if (pos >= count) {
            pos = 0;
            count = Math.max(in.read(buf, 0, buf.length), 0);
        }
        return count > 0;
    }

    public int read() throws IOException {
        return fill() ? buf[pos++] & 0xFF : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (!fill()) {
            return -1;
        }
        if (len > count - pos) {
            len = count - pos;
        }
        System.arraycopy(buf, pos, b, off, len);
        pos += len;
        return len;
    }

    public void close() throws IOException {
        in.close();
    }
}
