import java.io.ByteArrayOutputStream;

/*
 * A ByteArrayOutputStream whose bytes are used in place, without the copy toByteArray() makes.
 */

final class ByteArrayBuilder extends ByteArrayOutputStream {
    ByteArrayBuilder(int size) {
        super(size);
    }

    // The internal buffer; only the first getCount() bytes are valid.
    byte[] getBuffer() {
        return buf;
    }

    int getCount() {
        return count;
    }
}
