import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reader over a zip's raw stream. The inflater reads straight from buf and moves pos, so the bytes
 * it did not consume stay here for the next read.
 */
final class StreamReader extends ClassStreamFilter {
    StreamReader(InputStream in) {
        super(in);
    }

    // Little-endian; at the stream's end the value is garbage (-1 bits).
    int u16() throws IOException {
        return read() | read() << 8;
    }

    int u32() throws IOException {
        return u16() | u16() << 16;
    }

    void readFully(byte[] b) throws IOException {
        for (int n = 0, k; n < b.length; n += k) {
            if ((k = read(b, n, b.length - n)) < 0) {
                throw new EOFException();
            }
        }
    }

    public long skip(long n) throws IOException {
        long left = n;
        while (left > 0 && fill()) {
            int k = (int) Math.min(left, count - pos);
            pos += k;
            left -= k;
        }
        return n - left;
    }
}
