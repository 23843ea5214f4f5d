/*
 * A field or method of a ClassFile.
 */

final class MemberInfo {
    int accessFlags, nameIndex, descriptorIndex;
    AttributeInfo[] attributes;
}
