/*
 * The JVM instruction set: mnemonics and operand kinds by opcode (0 to 201).
 */

final class Opcodes {
    static final String[] NAMES = new String[202];
    /**
     * Operand kind by opcode: a digit indexes FORMS; t tableswitch, l lookupswitch, x not handled
     * (jsr, ret, wide, goto_w, jsr_w).
     */
    static final String KINDS = "000000000000000012344333330000000000000000000000000000333330000000000000000000000000000000000000000000000000000000000000000000000000600000000000000000000555555555555555xxtl000000444444478434004400x955xx";
    /**
     * Operands of each kind in order: b signed byte, B unsigned byte, s signed short, S unsigned
     * short, J a branch (signed short offset, written as a label), 0 a zero byte.
     */
    static final String[] FORMS = {"", "b", "s", "B", "S", "J", "Bb", "SB0", "S00", "SB"};

    static {
        // A name starting with "*" stands for four, prefixed i, l, f and d; a name ending in "_"
        // for four, suffixed 0 to 3.
        String[] t = ByteUtil.split("nop aconst_null iconst_m1 iconst_ iconst_4 iconst_5 lconst_0 lconst_1 fconst_0 fconst_1 fconst_2 dconst_0 dconst_1 bipush sipush ldc ldc_w ldc2_w *load aload *load_ aload_ *aload aaload baload caload saload *store astore *store_ astore_ *astore aastore bastore castore sastore pop pop2 dup dup_x1 dup_x2 dup2 dup2_x1 dup2_x2 swap *add *sub *mul *div *rem *neg ishl lshl ishr lshr iushr lushr iand land ior lor ixor lxor iinc i2l i2f i2d l2i l2f l2d f2i f2l f2d d2i d2l d2f i2b i2c i2s lcmp fcmpl fcmpg dcmpl dcmpg ifeq ifne iflt ifge ifgt ifle if_icmpeq if_icmpne if_icmplt if_icmpge if_icmpgt if_icmple if_acmpeq if_acmpne goto jsr ret tableswitch lookupswitch *return areturn return getstatic putstatic getfield putfield invokevirtual invokespecial invokestatic invokeinterface invokedynamic new newarray anewarray arraylength athrow checkcast instanceof monitorenter monitorexit wide multianewarray ifnull ifnonnull goto_w jsr_w", " ");
        int n = 0;
        for (int i = 0; i < t.length; i++) {
            boolean star = t[i].startsWith("*"), four = t[i].endsWith("_");
            for (int p = 0; p < (star ? 4 : 1); p++) {
                for (int s = 0; s < (four ? 4 : 1); s++) {
                    NAMES[n++] = (star ? "ilfd".charAt(p) + t[i].substring(1) : t[i]) + (four ? "" + s : "");
                }
            }
        }
    }

    /** The opcode of a mnemonic, -1 for none. */
    static int parse(String mnemonic) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(mnemonic)) return i;
        }
        return -1;
    }

    /** The if* instructions, goto, ifnull and ifnonnull. */
    static boolean isJump(int opcode) {
        return opcode >= 153 && opcode <= 167 || opcode == 198 || opcode == 199;
    }
}
