/*
 * Loads a class file from the given path into the shared class file model, then shows the class
 * view, as a task for its own thread. The stream is read in class file order: magic number, minor
 * and major version, constant pool, access flags, this and super class indexes, interfaces,
 * fields, methods and attributes. Each step consumes bytes in sequence, so the reads cannot be
 * reordered. Any exception ends the load and replaces the screen with an error alert.
 */
import com.siemens.mp.io.file.FileConnection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/*
 * This loads .class files (Runnable)
 */

final class ClassFileLoader implements Runnable {

    private final String path;
    private final Main main;

    ClassFileLoader(Main main, String path) {
        this.main = main;
        this.path = path;
    }

    public final void run() {

        InputStream fis = null;
        FileConnection fc = null;

        try {
            fc = (FileConnection) Connector.open("file://" + path);
            fis = fc.openInputStream();
            DataInputStream dis = new DataInputStream(new ClassStreamFilter(fis, 16384)); 

            main.classFile.magic = dis.readInt();
            // Both sides are signed ints, so the comparison is exact even though the value is
            // negative.
            if (main.classFile.magic != 0xCAFEBABE) {
                throw new IOException("Invalid classfile magic number: expected 0xCAFEBABE, found 0x"
                        + Integer.toHexString(main.classFile.magic));
            }
            main.classFile.minorVersion = dis.readUnsignedShort();
            main.classFile.majorVersion = dis.readUnsignedShort();
            // The constant pool is read first because the field, method and attribute readers are
            // given it.
            main.classFile.readConstantPool(dis);
            main.classFile.accessFlags = dis.readUnsignedShort();
            main.classFile.thisClass = dis.readUnsignedShort();
            main.classFile.superClass = dis.readUnsignedShort();
            main.classFile.readInterfaces(dis);
            main.classFile.readFields(dis, main.classFile.constantPool);
            main.classFile.readMethods(dis, main.classFile.constantPool);
            main.classFile.readAttributes(dis, main.classFile.constantPool);
            
            fis.close();
            fc.close();
            dis.close();

            // The title is the last path segment, e.g. "/0:/Java/A.class" gives "A.class".
            main.classView.setTitle(path.substring(path.lastIndexOf('/') + 1));
            main.display.setCurrent(main.classView);

        } catch (Exception e) {
            main.display.setCurrent(new Alert("", e.getMessage(), null, AlertType.ERROR));
        } finally {
        	try {
				fc.close();
				fis.close();
			} catch (Exception e) {
			}
        }
    }
}
