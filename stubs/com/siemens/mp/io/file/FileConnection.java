/*
 * Stand-in for the phone's file API (a Siemens phone's FileConnection): a file URL
 * "file:///0:/a/b" is the file "0:/a/b" under the folder named by the system property
 * fileconnection.root (default "phone"), whose subfolders are the phone's roots.
 */
package com.siemens.mp.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;

import javax.microedition.io.Connection;

public class FileConnection implements Connection {
    private final File file;

    FileConnection(String url) {
        file = new File(FileSystemRegistry.root(), url.substring("file:///".length()));
    }

    public boolean exists() {
        return file.exists();
    }

    public void mkdir() throws IOException {
        if (!file.mkdir()) throw new IOException("mkdir failed: " + file);
    }

    public void create() throws IOException {
        if (!file.createNewFile()) throw new IOException("create failed: " + file);
    }

    public void delete() throws IOException {
        if (!file.delete()) throw new IOException("delete failed: " + file);
    }

    public long fileSize() {
        return file.length();
    }

    /** The names in the folder, folders first and marked with a trailing "/". */
    public Enumeration list() throws IOException {
        return FileSystemRegistry.names(file);
    }

    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    /** Writes from the start of the file and, as the phone does, leaves what lies beyond. */
    public OutputStream openOutputStream() throws IOException {
        final RandomAccessFile out = new RandomAccessFile(file, "rw");
        return new OutputStream() {
            public void write(int b) throws IOException {
                out.write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            public void close() throws IOException {
                out.close();
            }
        };
    }

    public void close() {
    }
}
