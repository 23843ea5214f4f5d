/*
 * Stand-in for the phone's file system registry: the roots are the subfolders of the folder
 * named by the system property fileconnection.root (default "phone").
 */
package com.siemens.mp.io.file;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRegistry {
    public static Enumeration listRoots() {
        try {
            return names(root());
        } catch (IOException e) {
            return new Vector().elements();
        }
    }

    static File root() {
        return new File(System.getProperty("fileconnection.root", "phone"));
    }

    /** Folders first, then files, each sorted; folders end with "/". */
    static Enumeration names(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) throw new IOException("not a folder: " + folder);
        Arrays.sort(files);
        Vector names = new Vector();
        for (File f : files) if (f.isDirectory()) names.addElement(f.getName() + "/");
        for (File f : files) if (!f.isDirectory()) names.addElement(f.getName());
        return names.elements();
    }
}
