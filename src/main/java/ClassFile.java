/*
 * Parses a class file body into plain arrays and writes it back in class file order. The caller
 * reads magic and the two version numbers itself, then calls readConstantPool, reads the access
 * flags and the this and super indexes, and calls readInterfaces, readFields, readMethods and
 * readAttributes in that order. None of the read methods set the header fields, so the caller
 * fills them before write. The constant pool is kept as tagged int[] values or Strings, and
 * attributes as raw bytes, so write can put them back without knowing their meaning.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * A parsed class file. write() gives back an unchanged class byte for byte.
 */

final class ClassFile {
    int magic, minorVersion, majorVersion, accessFlags, thisClass, superClass;
    /**
     * Index 0 and the slot after a Long/Double are null. A CONSTANT_Utf8 entry is its String,
     * any other entry an int[] of the tag and its values in file order.
     */
    Object[] constantPool;
    int[] interfaces;
    MemberInfo[] fields, methods;
    AttributeInfo[] attributes;

    void readConstantPool(DataInputStream dis) throws IOException {
        // The count read here is one more than the number of entries, so slot 0 stays null and the
        // loop starts at 1.
        Object[] cp = constantPool = new Object[dis.readUnsignedShort()];
        for (int i = 1; i < cp.length; i++) {
            int tag = dis.readUnsignedByte();
            if (tag == 1) {
                // readUTF takes a u2 length and then modified UTF-8, the form a Utf8 entry has;
                // writeUTF in write gives the same bytes back.
                cp[i] = dis.readUTF();
            } else if (tag == 15) { // MethodHandle: u1 kind, u2 reference
                cp[i] = new int[] {tag, dis.readUnsignedByte(), dis.readUnsignedShort()};
            } else if (tag < 5) { // Integer, Float
                cp[i] = new int[] {tag, dis.readInt()};
            } else if (tag < 7) { // Long, Double take two slots
                // The i++ skips the second slot and leaves it null; for example, a Long at index 5
                // fills 5, leaves 6 null, and the next entry is read into 7.
                cp[i++] = new int[] {tag, dis.readInt(), dis.readInt()};
            } else if (tag == 7 || tag == 8 || tag == 16 || tag > 18) { // one index
                cp[i] = new int[] {tag, dis.readUnsignedShort()};
            } else { // two indexes
                cp[i] = new int[] {tag, dis.readUnsignedShort(), dis.readUnsignedShort()};
            }
        }
    }

    void readInterfaces(DataInputStream dis) throws IOException {
        interfaces = new int[dis.readUnsignedShort()];
        for (int i = 0; i < interfaces.length; i++) {
            interfaces[i] = dis.readUnsignedShort();
        }
    }

    void readFields(DataInputStream dis, Object[] cp) throws IOException {
        fields = readMembers(dis);
    }

    void readMethods(DataInputStream dis, Object[] cp) throws IOException {
        methods = readMembers(dis);
    }

    void readAttributes(DataInputStream dis, Object[] cp) throws IOException {
        attributes = readAttributes(dis);
    }

    /**
     * Each member is read as u2 access flags, u2 name index, u2 descriptor index, and then its own
     * attribute table.
     */
    private static MemberInfo[] readMembers(DataInputStream dis) throws IOException {
        MemberInfo[] members = new MemberInfo[dis.readUnsignedShort()];
        for (int i = 0; i < members.length; i++) {
            MemberInfo m = members[i] = new MemberInfo();
            m.accessFlags = dis.readUnsignedShort();
            m.nameIndex = dis.readUnsignedShort();
            m.descriptorIndex = dis.readUnsignedShort();
            m.attributes = readAttributes(dis);
        }
        return members;
    }

    private static AttributeInfo[] readAttributes(DataInputStream dis) throws IOException {
        AttributeInfo[] attrs = new AttributeInfo[dis.readUnsignedShort()];
        for (int i = 0; i < attrs.length; i++) {
            AttributeInfo a = attrs[i] = new AttributeInfo();
            a.nameIndex = dis.readUnsignedShort();
            // The u4 length sizes the array, and readFully fills it exactly or throws at end of
            // stream.
            a.info = new byte[dis.readInt()];
            dis.readFully(a.info);
        }
        return attrs;
    }

    void write(DataOutputStream dos) throws IOException {
        dos.writeInt(magic);
        dos.writeShort(minorVersion);
        dos.writeShort(majorVersion);
        dos.writeShort(constantPool.length);
        // Null slots, meaning index 0 and the half after a Long or Double, write nothing, so the
        // entry count matches what was read.
        for (int i = 1; i < constantPool.length; i++) {
            Object o = constantPool[i];
            if (o instanceof String) {
                dos.writeByte(1);
                dos.writeUTF((String) o);
            } else if (o != null) {
                int[] e = (int[]) o;
                int tag = e[0];
                dos.writeByte(tag);
                for (int j = 1; j < e.length; j++) {
                    // Tags below 7 hold 4-byte values: one for Integer and Float, and two halves
                    // for Long and Double.
                    if (tag < 7) {
                        dos.writeInt(e[j]);
                    } else if (tag == 15 && j == 1) {
                        dos.writeByte(e[j]);
                    } else {
                        dos.writeShort(e[j]);
                    }
                }
            }
        }
        dos.writeShort(accessFlags);
        dos.writeShort(thisClass);
        dos.writeShort(superClass);
        dos.writeShort(interfaces.length);
        for (int i = 0; i < interfaces.length; i++) {
            dos.writeShort(interfaces[i]);
        }
        // Fields, methods and class attributes follow in the same order the read methods take
        // them.
        writeMembers(dos, fields);
        writeMembers(dos, methods);
        writeAttributes(dos, attributes);
    }

    private static void writeMembers(DataOutputStream dos, MemberInfo[] members) throws IOException {
        dos.writeShort(members.length);
        for (int i = 0; i < members.length; i++) {
            MemberInfo m = members[i];
            dos.writeShort(m.accessFlags);
            dos.writeShort(m.nameIndex);
            dos.writeShort(m.descriptorIndex);
            writeAttributes(dos, m.attributes);
        }
    }

    private static void writeAttributes(DataOutputStream dos, AttributeInfo[] attrs) throws IOException {
        dos.writeShort(attrs.length);
        for (int i = 0; i < attrs.length; i++) {
            dos.writeShort(attrs[i].nameIndex);
            dos.writeInt(attrs[i].info.length);
            dos.write(attrs[i].info);
        }
    }
}
