import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextModelTest {
    @Test
    public void editsLinesAndSelections() {
        TextModel m = new TextModel("ab\ncd", 10);
        // "\n" splits the line; the cursor follows the inserted text.
        m.setCursor(1, 0);
        m.insert("x\ny");
        assertEquals("ax|yb|cd", join(m));
        assertEquals(1, m.getCursorLine());
        assertEquals(1, m.cursorCol);
        // Backspace at column 0 joins the line to the previous one.
        m.setCursor(0, 2);
        m.deleteChar();
        assertEquals("ax|ybcd", join(m));
        assertEquals(2, m.cursorCol);
        // A selection across lines: cut returns its text and removes it.
        m.setCursor(1, 0);
        m.startSelection();
        m.moveCursor(3);
        m.moveCursor(2);
        m.moveCursor(2);
        assertEquals("x\nybc", m.cutSelection());
        assertEquals("ad", join(m));
        assertEquals(1, m.cursorCol);
        assertEquals("", m.cutSelection());
    }

    private static String join(TextModel m) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m.lines.size(); i++) {
            sb.append(i > 0 ? "|" : "").append(m.lines.elementAt(i));
        }
        return sb.toString();
    }
}
