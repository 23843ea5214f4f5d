import java.util.Vector;

/**
 * The editor's text: lines of Strings (always at least one), the cursor, the scroll position and a
 * selection that runs from where it started to the cursor.
 */
final class TextModel {
    Vector lines = new Vector();
    /** cursorRow is the row on screen, so the cursor's line is topRow + cursorRow. */
    int cursorCol, cursorRow, topRow, scrollX, visibleRows;
    boolean selecting;
    /** Line indexes and columns set by normalizeSelection, start before end. */
    int selStartRow, selStartCol, selEndRow, selEndCol;
    boolean showLabels;
    /** Gutter labels, one a line; the controller fills them. */
    String[] lineLabels;
    private int anchorLine, anchorCol;

    TextModel(String content, int visibleRows) {
        this.visibleRows = visibleRows;
        String[] parts = ByteUtil.split(content, "\n");
        for (int i = 0; i < parts.length; i++) {
            lines.addElement(parts[i]);
        }
    }

    int getCursorLine() {
        return topRow + cursorRow;
    }

    private String line(int i) {
        return (String) lines.elementAt(i);
    }

    // 0 left, 1 up, 2 right, 3 down. Left and right wrap across line ends.
    void moveCursor(int dir) {
        int line = getCursorLine();
        int col = cursorCol;
        if (dir == 0) {
            if (col > 0) {
                col--;
            } else if (line > 0) {
                col = line(--line).length();
            }
        } else if (dir == 2) {
            if (col < line(line).length()) {
                col++;
            } else if (line < lines.size() - 1) {
                line++;
                col = 0;
            }
        } else if (dir == 1) {
            if (line > 0) {
                line--;
            }
        } else if (line < lines.size() - 1) {
            line++;
        }
        setCursor(col, line);
    }

    // Clamps col to the line and scrolls so the line is visible.
    void setCursor(int col, int line) {
        cursorCol = Math.min(col, line(line).length());
        if (line < topRow) {
            topRow = line;
        } else if (line >= topRow + visibleRows) {
            topRow = line - visibleRows + 1;
        }
        cursorRow = line - topRow;
    }

    void insert(String s) {
        int line = getCursorLine();
        String cur = line(line);
        String[] parts = ByteUtil.split(cur.substring(0, cursorCol) + s, "\n");
        int n = parts.length - 1;
        String rest = cur.substring(cursorCol);
        cursorCol = parts[n].length();
        parts[n] += rest;
        lines.setElementAt(parts[0], line);
        for (int i = 1; i <= n; i++) {
            lines.insertElementAt(parts[i], line + i);
        }
        cursorRow += n;
        refresh();
    }

    // Backspace: at column 0 the line joins the previous one.
    void deleteChar() {
        int line = getCursorLine();
        int col = cursorCol;
        moveCursor(0);
        take(getCursorLine(), cursorCol, line, col, true);
    }

    void startSelection() {
        selecting = true;
        anchorLine = getCursorLine();
        anchorCol = cursorCol;
    }

    String copySelection() {
        normalizeSelection();
        return take(selStartRow, selStartCol, selEndRow, selEndCol, false);
    }

    String cutSelection() {
        if (!selecting) {
            return "";
        }
        selecting = false;
        normalizeSelection();
        return take(selStartRow, selStartCol, selEndRow, selEndCol, true);
    }

    // The anchor is clamped, as edits made while selecting may have shortened the text.
    void normalizeSelection() {
        int r = Math.min(anchorLine, lines.size() - 1);
        int c = Math.min(anchorCol, line(r).length());
        int line = getCursorLine();
        boolean anchorFirst = r < line || r == line && c < cursorCol;
        selStartRow = anchorFirst ? r : line;
        selStartCol = anchorFirst ? c : cursorCol;
        selEndRow = anchorFirst ? line : r;
        selEndCol = anchorFirst ? cursorCol : c;
    }

    /** The text from (r1, c1) to (r2, c2), lines joined by "\n"; cut removes it and puts the cursor at its start. */
    private String take(int r1, int c1, int r2, int c2, boolean cut) {
        StringBuffer sb = new StringBuffer();
        for (int i = r1; i <= r2; i++) {
            String s = line(i);
            if (i > r1) {
                sb.append('\n');
            }
            sb.append(s.substring(i == r1 ? c1 : 0, i == r2 ? c2 : s.length()));
        }
        if (cut) {
            lines.setElementAt(line(r1).substring(0, c1) + line(r2).substring(c2), r1);
            for (int i = r2; i > r1; i--) {
                lines.removeElementAt(i);
            }
            cursorCol = c1;
            cursorRow = r1 - topRow;
            refresh();
        }
        return sb.toString();
    }

    // After lines changed: keeps one line at least, one label a line and the cursor on the text.
    void refresh() {
        if (lines.isEmpty()) {
            lines.addElement("");
        }
        if (lineLabels != null && lineLabels.length != lines.size()) {
            String[] labels = new String[lines.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = i < lineLabels.length ? lineLabels[i] : "";
            }
            lineLabels = labels;
        }
        setCursor(cursorCol, Math.min(getCursorLine(), lines.size() - 1));
    }
}
