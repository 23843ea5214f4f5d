import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

import java.io.IOException;

/**
 * Reads a zip's local entries in order, stored (method 0) and deflated (method 8), the latter
 * inflated by JZlib. Sizes and CRC are not checked; a deflated entry ends where its data does.
 */
final class ArchiveReader {
    private StreamReader in;
    private ZStream z = new ZStream();
    // method of the open entry, -1 when none is open
    private int method = -1;
    private int flags;
    // stored bytes left in the open entry
    private long remaining;

    ArchiveReader(StreamReader in) {
        this.in = in;
    }

    /** Skips the rest of the open entry and reads the next local header; null at the central directory or end. */
    ArchiveEntry nextEntry() throws IOException {
        byte[] b = new byte[4096];
        while (read(b, 0, b.length) != -1) {
        }
        if (in.u32() != 0x04034b50) {
            return null;
        }
        in.skip(2);
        flags = in.u16();
        method = in.u16();
        // time, date, CRC
        in.skip(8);
        remaining = in.u32() & 0xffffffffL;
        in.skip(4);
        b = new byte[in.u16()];
        int extra = in.u16();
        in.readFully(b);
        in.skip(extra);
        if (method == 8) {
            z.inflateInit(true);
        }
        return new ArchiveEntry(new String(b, "UTF-8"));
    }

    /** Reads the open entry's data; -1 at its end. */
    int read(byte[] b, int off, int len) throws IOException {
        int n;
        if (method == 8) {
            z.next_out = b;
            z.next_out_index = off;
            z.avail_out = len;
            int r;
            do {
                in.fill();
                z.next_in = in.buf;
                z.next_in_index = in.pos;
                z.avail_in = in.count - in.pos;
                r = z.inflate(JZlib.Z_NO_FLUSH);
                in.pos = z.next_in_index;
            } while (r == JZlib.Z_OK && z.next_out_index == off);
            if (r == JZlib.Z_STREAM_END) {
                // from here on it ends like a stored entry with nothing left
                z.inflateEnd();
                method = 0;
                remaining = 0;
            } else if (r != JZlib.Z_OK) {
                throw new IOException(z.msg);
            }
            if ((n = z.next_out_index - off) > 0) {
                return n;
            }
        }
        if (method == 0) {
            if (remaining > 0 && (n = in.read(b, off, (int) Math.min(len, remaining))) > 0) {
                remaining -= n;
                return n;
            }
            // with flag bit 3 a data descriptor follows: [signature] CRC, sizes
            if ((flags & 8) != 0) {
                in.skip(in.u32() == 0x08074b50 ? 12 : 8);
            }
            method = -1;
        }
        return -1;
    }

    void close() throws IOException {
        in.close();
    }
}
