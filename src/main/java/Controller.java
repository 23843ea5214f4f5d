import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/*
 * The code editor of one method: disassembles its Code attribute into lines for TextEditorScreen,
 * assembles them back, and runs the editor's actions and its home menu.
 */

final class Controller implements CommandListener {
    final Main app;
    final Strings strings;
    final Display display;
    TextEditorScreen editor;
    final List home;
    String clipboard = "";
    boolean searchFound = true, findNextEnabled;
    /** Export file name ("Fixture_1") and the header line of getContent ("Fixture.one()I"). */
    private final String name, header;
    private AttributeInfo attribute;
    private boolean[] targets;
    /** Set by assemble: the new Code attribute, and each line's byte offset plus the code length. */
    private byte[] info;
    private int[] offsets;

    /**
     * Opens the editor on the method's code and sets app.controller; a method without code, or
     * with an instruction not handled, shows an alert instead.
     */
    Controller(Main app, int methodIndex) {
        this.app = app;
        strings = app.strings;
        display = app.display;
        Object[] cp = app.classFile.constantPool;
        MemberInfo m = app.classFile.methods[methodIndex];
        String cls = (String) cp[((int[]) cp[app.classFile.thisClass])[1]];
        cls = cls.substring(cls.lastIndexOf('/') + 1);
        name = cls + "_" + methodIndex;
        header = cls + "." + cp[m.nameIndex] + cp[m.descriptorIndex];
        home = new List(header, List.IMPLICIT, new String[] {strings.get("74"), "Замена", "Импорт", "Экспорт"}, null);
        home.addCommand(new Command(strings.get("29"), Command.BACK, 1));
        home.setCommandListener(this);
        for (int i = 0; i < m.attributes.length; i++) {
            if ("Code".equals(cp[m.attributes[i].nameIndex])) attribute = m.attributes[i];
        }
        try {
            editor = new TextEditorScreen(this, disassemble(attribute.info));
            app.controller = this;
            display.setCurrent(editor);
        } catch (Exception e) {
            display.setCurrent(new Alert(null, attribute == null ? "Нет кода" : "Не поддерживается: " + e.getMessage(), null, AlertType.ERROR));
        }
    }

    /** The lines of the code (info: a Code attribute); an instruction not handled throws its name. */
    private String disassemble(byte[] info) throws Exception {
        int len = get(info, 4, 4), pc = 0;
        byte[] c = new byte[len];
        System.arraycopy(info, 8, c, 0, len);
        String[] text = new String[len];
        targets = new boolean[len + 1];
        while (pc < len) {
            int op = c[pc] & 255, k = Opcodes.KINDS.charAt(op), p = pc + 1;
            StringBuffer s = new StringBuffer(Opcodes.NAMES[op]);
            if (op == 196 && c[p] == (byte) 132) { // wide iinc: u2 index, s2 constant
                s.append("&iinc ").append(get(c, p + 1, 2) & 0xFFFF).append(' ').append(get(c, p + 3, 2));
                p += 5;
            } else if (k == 'x') {
                throw new Exception(Opcodes.NAMES[op]);
            } else if (k > '9') {
                // After 0-3 padding bytes: default, then low and high (tableswitch) or the pair
                // count (lookupswitch), then the offsets (or key and offset pairs).
                p = pc + 4 & ~3;
                int low = get(c, p + 4, 4), n = k == 't' ? get(c, p + 8, 4) - low + 1 : low;
                s.append(label(pc + get(c, p, 4)));
                p += k == 't' ? 12 : 8;
                for (int i = 0; i < n; i++, p += 4) {
                    s.append(i == 0 ? " " : ", ").append(k == 't' ? low + i : get(c, p, 4)).append(':');
                    if (k == 'l') p += 4;
                    s.append(label(pc + get(c, p, 4)));
                }
            } else {
                String f = Opcodes.FORMS[k - '0'];
                for (int i = 0; i < f.length(); i++) {
                    char t = f.charAt(i);
                    int w = "sSJ".indexOf(t) < 0 ? 1 : 2, v = get(c, p, w);
                    p += w;
                    if (t == 'J') s.append(label(pc + v));
                    else if (t != '0') s.append(' ').append(t < 'a' ? v & (w == 1 ? 255 : 0xFFFF) : v);
                }
            }
            text[pc] = s.toString();
            pc = p;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i <= len; i++) {
            if (targets[i]) out.append("Label").append(i).append(":\n");
            if (i < len && text[i] != null) out.append(text[i]).append('\n');
        }
        out.setLength(out.length() - 1);
        return out.toString();
    }

    private String label(int offset) {
        targets[offset] = true;
        return " Label" + offset;
    }

    /** The signed big-endian number in the n bytes at b[p]. */
    private static int get(byte[] b, int p, int n) {
        int v = b[p];
        for (int i = 1; i < n; i++) v = v << 8 | b[p + i] & 255;
        return v;
    }

    /**
     * Assembles the editor's lines into info and offsets; a bad line shows an alert naming it and
     * gives false. The first pass finds the labels' offsets (no length depends on them) and the
     * code length; the second writes the branches and that length.
     */
    private boolean assemble() {
        Vector lines = editor.textModel.lines;
        Hashtable labels = new Hashtable();
        byte[] old = attribute.info;
        int n = lines.size(), end = 8 + get(old, 4, 4), i = 0;
        offsets = new int[n + 1];
        try {
            for (int pass = 0; pass < 2; pass++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream o = new DataOutputStream(bytes);
                o.write(old, 0, 4); // max_stack, max_locals
                o.writeInt(offsets[n]);
                for (i = 0; i < n; i++) {
                    String line = ((String) lines.elementAt(i)).trim();
                    int pc = offsets[i] = o.size() - 8, p = 1;
                    if (line.endsWith(":") && line.indexOf(' ') < 0) {
                        labels.put(line.substring(0, line.length() - 1), new Integer(pc));
                        continue;
                    }
                    if (line.length() == 0) continue;
                    String[] t = tokens(line);
                    if (t[0].equals("wide&iinc")) {
                        o.writeByte(196);
                        o.writeByte(132);
                        o.writeShort(Integer.parseInt(t[p++]));
                        o.writeShort(Integer.parseInt(t[p++]));
                    } else {
                        int op = Opcodes.parse(t[0]), k = Opcodes.KINDS.charAt(op); // -1 throws
                        if (k == 'x') throw new Exception();
                        o.writeByte(op);
                        if (k > '9') {
                            while (o.size() % 4 > 0) o.writeByte(0);
                            o.writeInt(at(labels, t[1], pass) - pc);
                            o.writeInt(k == 'l' ? t.length / 2 - 1 : Integer.parseInt(t[2]));
                            if (k == 't') o.writeInt(Integer.parseInt(t[2]) + t.length / 2 - 2);
                            for (p = 2; p < t.length; p += 2) {
                                if (k == 'l') o.writeInt(Integer.parseInt(t[p]));
                                o.writeInt(at(labels, t[p + 1], pass) - pc);
                            }
                        } else {
                            String f = Opcodes.FORMS[k - '0'];
                            for (int j = 0; j < f.length(); j++) {
                                char c = f.charAt(j);
                                int v = c == '0' ? 0 : c == 'J' ? at(labels, t[p++], pass) - pc : Integer.parseInt(t[p++]);
                                if ("sSJ".indexOf(c) < 0) o.writeByte(v);
                                else o.writeShort(v);
                            }
                        }
                    }
                    if (p != t.length) throw new Exception();
                }
                offsets[n] = o.size() - 8;
                o.write(old, end, old.length - end); // exception table and attributes
                info = bytes.toByteArray();
            }
        } catch (Exception e) {
            display.setCurrent(new Alert(null, "Ошибка, строка " + i + ": " + lines.elementAt(i), null, AlertType.ERROR), editor);
            return false;
        }
        return true;
    }

    /** A label's offset; the first pass takes 0 for one not seen yet. */
    private static int at(Hashtable labels, String label, int pass) {
        Object v = labels.get(label);
        return v == null && pass == 0 ? 0 : ((Integer) v).intValue();
    }

    /** The words of a line; commas and colons separate them too. */
    private static String[] tokens(String line) {
        Vector v = new Vector();
        String[] p = ByteUtil.split(line.replace(',', ' ').replace(':', ' '), " ");
        for (int i = 0; i < p.length; i++) {
            if (p[i].length() > 0) v.addElement(p[i]);
        }
        String[] t = new String[v.size()];
        v.copyInto(t);
        return t;
    }

    /** The header line, then the code lines. */
    String getContent() {
        StringBuffer b = new StringBuffer(header);
        for (int i = 0; i < editor.textModel.lines.size(); i++) {
            b.append('\n').append(editor.textModel.lines.elementAt(i));
        }
        return b.toString();
    }

    /**
     * 0 apply the code and show the methods list, -1 show the editor, 4 toggle byte offsets in
     * the gutter, 6 search, 7 replace, 8 the home menu, 12 describe the current line.
     */
    void doAction(int action) {
        TextModel t = editor.textModel;
        if (action == 0 && assemble()) {
            attribute.info = info;
            app.controller = null;
            app.navigate(3);
        } else if (action == 4) {
            if (t.showLabels) {
                t.showLabels = false;
            } else if (assemble()) {
                t.lineLabels = new String[t.lines.size()];
                for (int i = 0; i < t.lineLabels.length; i++) t.lineLabels[i] = "" + offsets[i];
                t.showLabels = true;
            }
        } else if (action == 6 || action == 7) {
            SearchForm f = app.searchForm;
            f.setTitle(home.getString(action - 6));
            f.deleteAll();
            f.append(f.text);
            if (action == 7) f.append(f.replacement);
            f.setCommandListener(this);
            display.setCurrent(f);
        } else if (action == 8) {
            display.setCurrent(home);
        } else if (action == -1) {
            display.setCurrent(editor);
        } else if (action == 12 && assemble()) {
            int i = t.getCursorLine(), len = offsets[i + 1] - offsets[i];
            String m = ByteUtil.split(((String) t.lines.elementAt(i)).trim(), " ")[0];
            display.setCurrent(new Alert(m, m + "\nОпкод: " + (len > 0 ? info[8 + offsets[i]] & 255 : -1) + "\nДлина: " + len + " байт", null, AlertType.INFO), editor);
        }
    }

    /** The home menu and SearchForm. */
    public void commandAction(Command c, Displayable d) {
        int s = home.getSelectedIndex();
        if (c.getCommandType() == Command.BACK) {
            doAction(-1);
        } else if (d != home) { // SearchForm's OK
            SearchForm f = app.searchForm;
            f.searchText = f.text.getString();
            if (f.size() == 1) {
                // Key 0 with find-next on moves to the first line below the cursor holding the text.
                findNextEnabled = true;
                editor.KEYPRESSED(48);
            } else {
                Vector v = editor.textModel.lines;
                int count = 0;
                for (int i = 0; i < v.size() && f.searchText.length() > 0; i++) {
                    String[] p = ByteUtil.split((String) v.elementAt(i), f.searchText);
                    StringBuffer b = new StringBuffer(p[0]);
                    for (int j = 1; j < p.length; j++) b.append(f.replacement.getString()).append(p[j]);
                    v.setElementAt(b.toString(), i);
                    count += p.length - 1;
                }
                editor.replaceCount = count;
                editor.textModel.refresh();
                doAction(-1);
            }
        } else if (s < 2) {
            doAction(6 + s);
        } else if (s == 2) {
            display.setCurrent(new FileBrowser(app));
        } else { // the class's folder: "/0:/a/X.class" gives "/0:/a/X_1.i"
            new Thread(new FileSaver(this, app.selectedPath.substring(0, app.selectedPath.lastIndexOf('/') + 1) + name + ".i")).start();
        }
    }
}
