import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered reader over a zip's raw stream. The inflater reads straight from buf and moves pos, so
 * the bytes it did not consume stay here for the next read.
 */
final class StreamReader {
    private InputStream in;
    byte[] buf = new byte[4096];
    int pos, end;

    StreamReader(InputStream in) {
        this.in = in;
    }

    // Refills an empty buffer; false at the stream's end.
    boolean fill() throws IOException {
        if (pos == end) {
            pos = 0;
            end = Math.max(in.read(buf, 0, buf.length), 0);
        }
        return pos < end;
    }

    int read() throws IOException {
        return fill() ? buf[pos++] & 0xff : -1;
    }

    // Little-endian; at the stream's end the value is garbage (-1 bits).
    int u16() throws IOException {
        return read() | read() << 8;
    }

    int u32() throws IOException {
        return u16() | u16() << 16;
    }

    int read(byte[] b, int off, int len) throws IOException {
        if (!fill()) {
            return -1;
        }
        len = Math.min(len, end - pos);
        System.arraycopy(buf, pos, b, off, len);
        pos += len;
        return len;
    }

    void readFully(byte[] b) throws IOException {
        for (int n = 0, k; n < b.length; n += k) {
            if ((k = read(b, n, b.length - n)) < 0) {
                throw new EOFException();
            }
        }
    }

    void skip(long n) throws IOException {
        while (n > 0 && fill()) {
            int k = (int) Math.min(n, end - pos);
            pos += k;
            n -= k;
        }
    }

    void close() throws IOException {
        in.close();
    }
}
