/*
 * An attribute: its name's constant pool index and the raw bytes after the u4 length.
 */

final class AttributeInfo {
    int nameIndex;
    byte[] info;
}
