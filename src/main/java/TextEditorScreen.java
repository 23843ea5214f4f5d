/*
 * Full-screen editor canvas for a line-based text held in TextModel, with multi-tap digit entry, a
 * shortcut key mode and jumps to labels. paint draws, in order, the background and cursor-row
 * band, the selection, the text, a line-number gutter over it, a scrollbar, a status bar, the
 * cursor, one-shot messages and the popup menu. It also adjusts textModel.scrollX so the cursor
 * column stays visible. KEYPRESSED routes keys either to PopupMenu while menuState is set, or to
 * cursor moves, Controller actions, shortcut commands and character insertion, and then repaints.
 * The constructor must create textModel before calling sizeChanged, which writes visibleRows into
 * it.
 */
import com.hellomoto.fullscreen.FullCn;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextEditorScreen extends FullCn {
    /**
     * Supplies the status-bar strings, the clipboard, the search flags and the doAction entry
     * points that the key handling calls.
     */
    Controller controller;
    private Font font;
    TextModel textModel;
    /**
     * Index 0–8 of the digit key now cycling (keyCode - 49), or -1 when none is; together with
     * inputMode it selects a keyTable entry.
     */
    int selectedKey = -1;
    /**
     * Position of the current character within that key's string, or -1; paint draws a box around
     * it in the status bar.
     */
    int cycleIndex = -1;
    /**
     * Modes 0 and 1 are text modes shown as abc and ABC, and they pick the first or second group
     * of nine keyTable entries. Mode 2 is the shortcut mode, where digits run commands instead of
     * typing.
     */
    private int inputMode = 0;
    /**
     * Static, so all instances share it: the number of text rows above the status bar, set in
     * sizeChanged.
     */
    private static int visibleRows;
    /**
     * 0 means no popup. A positive value means it is open, and paint passes menuState - 1 to
     * PopupMenu.draw.
     */
    private int menuState = 0;

    /**
     * Incremented on each -50 press in shortcut mode. Only presses that find it even paste, so the
     * first, third and fifth presses insert the clipboard.
     */
    private int keyPressCount = 0;
    /**
     * Number of replacements to report; paint shows it once and resets it to 0.
     */
    int replaceCount = 0;
    /**
     * Set when key 0 finds no line containing the jump target label; paint shows Error offset!
     * once and clears it.
     */
    boolean offsetError = false;
    /** True while key 1 in shortcut mode starts a selection, false while it copies one. */
    private boolean selectionToggle = true;
    /**
     * Holds 36 strings, but lookups use inputMode * 9 + selectedKey and happen only in modes 0 and
     * 1, so they stay within 0–17. For example, mode 1 with key 5 (selectedKey 4) reads index 13.
     */
    private String[] keyTable;
    /**
     * The timer started by the latest multi-tap press; any earlier one is cancelled first, so only
     * one runs.
     */
    private RepeatTask repeatTask;

    public TextEditorScreen(Controller controller, String content) {
        this.controller = controller;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        buildKeyTable(KeyLayout.keys);
        textModel = new TextModel(content, visibleRows);
        // textModel is built with the current static visibleRows, which may be stale or 0;
        // sizeChanged then recomputes it and pushes the real value into the model.
        sizeChanged(getWidth(), getHeight());
    }

    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xD8EBF5);
        // cursorRow is used directly as a screen row, while getCursorLine() indexes the document
        // lines.
        g.fillRect(0, textModel.cursorRow * font.getHeight(), getWidth(), font.getHeight() + 1);
        g.setFont(font);
        // The gutter is as wide as the digits of the line count plus 12 px, so a 250-line text
        // gets the width of 250 plus 12.
        int lineNumberWidth = font.stringWidth(String.valueOf(textModel.lines.size())) + 12;
        // Проверка горизонтального смещения
        String currentLine = textModel.lines.elementAt(textModel.getCursorLine()).toString();
        // The cursor's pixel column must stay between scrollX and the width left after the gutter
        // and a 12 px margin. Example: width 176, gutter 30, cursor at 150 px and scrollX 0 gives
        // 150 > 134, so scrollX becomes 150 - 176 + 30 + 12 = 16. A cursor left of scrollX scrolls
        // back so it sits at the left edge.
        if (font.substringWidth(currentLine, 0, textModel.cursorCol) > textModel.scrollX + getWidth() - lineNumberWidth - 12) {
            textModel.scrollX = font.substringWidth(currentLine, 0, textModel.cursorCol) - getWidth() + lineNumberWidth + 12;
        } else if (font.substringWidth(currentLine, 0, textModel.cursorCol) < textModel.scrollX) {
            textModel.scrollX = font.substringWidth(currentLine, 0, textModel.cursorCol);
        }
        // Отрисовка выделения текста
        if (textModel.selecting) {
            // The rectangles below take selEndCol - selStartCol as a width and walk rows from
            // selStartRow to selEndRow, so they rely on this call putting start before end.
            textModel.normalizeSelection();
            g.setColor(0xB0C5E3);
            // For a single row, x is the text width before selStartCol plus the gutter minus
            // scrollX, and y is (row - topRow) times the font height.
            if (textModel.selStartRow == textModel.selEndRow) {
                // Выделение в одной строке
                g.fillRect(font.substringWidth(textModel.lines.elementAt(textModel.selStartRow).toString(), 0, textModel.selStartCol) + lineNumberWidth - textModel.scrollX, (textModel.selStartRow - textModel.topRow) * font.getHeight(), font.substringWidth(textModel.lines.elementAt(textModel.selStartRow).toString(), textModel.selStartCol, textModel.selEndCol - textModel.selStartCol), font.getHeight());
            } else {
                // Выделение в нескольких строках
                int startLine = textModel.selStartRow >= textModel.topRow ? textModel.selStartRow : textModel.topRow;
                // Drawing starts at topRow when the selection begins above the screen and stops at
                // the last visible row. The first row is filled from selStartCol to its end, the
                // last row from its start to selEndCol, and middle rows entirely.
                for (int i = startLine; i <= textModel.selEndRow && i < textModel.topRow + visibleRows; i++) {
                    if (i == textModel.selStartRow) {
                        g.fillRect(font.substringWidth(textModel.lines.elementAt(textModel.selStartRow).toString(), 0, textModel.selStartCol) + lineNumberWidth - textModel.scrollX, (textModel.selStartRow - textModel.topRow) * font.getHeight(), font.stringWidth(textModel.lines.elementAt(textModel.selStartRow).toString().substring(textModel.selStartCol)), font.getHeight());
                    } else if (i == textModel.selEndRow) {
                        g.fillRect(lineNumberWidth - textModel.scrollX, (textModel.selEndRow - textModel.topRow) * font.getHeight(), font.substringWidth(textModel.lines.elementAt(textModel.selEndRow).toString(), 0, textModel.selEndCol), font.getHeight());
                    } else {
                        g.fillRect(lineNumberWidth - textModel.scrollX, (i - textModel.topRow) * font.getHeight(), font.stringWidth(textModel.lines.elementAt(i).toString()), font.getHeight());
                    }
                }
            }
        }
        // Отрисовка текста
        g.setColor(0x000000);
        // The line numbers below are right-aligned on the gutter edge.
        for (int i = 0; textModel.lines.size() > i + textModel.topRow && i < visibleRows; i++) {
            // Text is drawn before the gutter is filled, so characters scrolled left under the
            // gutter are painted over. The loop stops at the last line or after visibleRows rows.
            g.drawString(textModel.lines.elementAt(i + textModel.topRow).toString(), lineNumberWidth - textModel.scrollX + 1, i * font.getHeight() + 1, Graphics.TOP | Graphics.LEFT);
        }
        // Отрисовка номеров строк
        g.setColor(0xE0E0E0);
        g.fillRect(0, 0, lineNumberWidth, getHeight());
        g.setColor(0x000000);
        for (int i = 0; textModel.lines.size() > i + textModel.topRow && i < visibleRows; i++) {
            // The label is lineLabels[line] when showLabels is set, otherwise the zero-based line
            // index; the trailing space keeps it off the gutter edge.
            g.drawString(new StringBuffer().append(textModel.showLabels ? textModel.lineLabels[i + textModel.topRow] : i + textModel.topRow).append(" ").toString(), lineNumberWidth, i * font.getHeight() + 1, Graphics.TOP | Graphics.RIGHT);
        }
        // Отрисовка полосы прокрутки
        int totalScrollHeight = getHeight() - font.getHeight();
        if (textModel.lines.size() > visibleRows) {
            g.setColor(0xC8C8C8);
            g.fillRect(getWidth() - 3, 0, 3, totalScrollHeight);
            g.setColor(0x000000);
            int thumbHeight = totalScrollHeight - totalScrollHeight * (textModel.lines.size() - visibleRows) / textModel.lines.size();
            g.fillRect(getWidth() - 3, (totalScrollHeight - thumbHeight) * textModel.topRow / (textModel.lines.size() - visibleRows), 3, thumbHeight);
        }
        // Отрисовка нижней полосы
        g.setColor(0x00AFF0);
        g.fillRect(0, getHeight() - font.getHeight(), getWidth(), font.getHeight());
        g.setColor(0x000000);
        // While a key is cycling in a text mode, the bar shows that key's characters with the
        // current one boxed.
        if (selectedKey >= 0 && inputMode != 2) {
            // Characters of the key's string are spaced by their width plus 6 px, and the one at
            // cycleIndex gets a box reaching 3 px past each side.
            int xPos = 3;
            for (int i = 0; i < keyTable[inputMode * 9 + selectedKey].length(); i++) {
                g.drawString(keyTable[inputMode * 9 + selectedKey].substring(i, i + 1), xPos, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                if (cycleIndex == i) {
                    g.drawRect(xPos - 3, getHeight() - font.getHeight(), font.stringWidth(keyTable[inputMode * 9 + selectedKey].substring(i, i + 1)) + 6, font.getHeight() - 1);
                }
                xPos += font.stringWidth(keyTable[inputMode * 9 + selectedKey].substring(i, i + 1)) + 6;
            }
        } else {
            // Отображение позиции курсора
            String positionText = textModel.selecting ? controller.strings.get("25") : new StringBuffer().append(controller.strings.get("23")).append(": ").append(textModel.getCursorLine()).append(";").append(controller.strings.get("24")).append(": ").append(textModel.cursorCol).toString();
            g.drawString(positionText, 1, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(inputMode == 0 ? "abc" : inputMode == 1 ? "ABC" : "Ярлык", getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        }
        // Отрисовка курсора
        g.setColor(0xFF0000);
        g.drawLine(font.substringWidth(textModel.lines.elementAt(textModel.getCursorLine()).toString(), 0, textModel.cursorCol) + lineNumberWidth - textModel.scrollX, textModel.cursorRow * font.getHeight(), font.substringWidth(textModel.lines.elementAt(textModel.getCursorLine()).toString(), 0, textModel.cursorCol) + lineNumberWidth - textModel.scrollX, textModel.cursorRow * font.getHeight() + font.getHeight());
        // Отрисовка сообщений
        String message;
        // Each message is drawn in the same top box and its flag is reset at once, so it appears
        // on this repaint only. When several are pending, a later one overwrites an earlier one.
        if (offsetError) {
            offsetError = false;
            message = "Error offset!";
            g.setColor(0xDFFFFF);
            g.fillRect(lineNumberWidth, 0, font.stringWidth(message) + 3, font.getHeight() + 1);
            g.setColor(0xFF);
            g.drawString(message, lineNumberWidth + 2, 3, Graphics.TOP | Graphics.LEFT);
        }
        if (replaceCount > 0) {
            message = new StringBuffer().append("Replace: ").append(replaceCount).append("time").toString();
            replaceCount = 0;
            g.setColor(0xDFFFFF);
            g.fillRect(lineNumberWidth, 0, font.stringWidth(message) + 3, font.getHeight() + 1);
            g.setColor(0xFF);
            g.drawString(message, lineNumberWidth + 2, 3, Graphics.TOP | Graphics.LEFT);
        }
        // searchFound is false after a failed find-next; the search text is shown as not found,
        // and the flag is set back to true so the message appears once.
        if (!controller.searchFound) {
            message = new StringBuffer().append("Невозможно найти: ").append(controller.app.searchForm.searchText).toString();
            controller.searchFound = true;
            g.setColor(0xDFFFFF);
            g.fillRect(lineNumberWidth, 0, font.stringWidth(message) + 4, font.getHeight() + 1);
            g.setColor(0xFF);
            g.drawString(message, lineNumberWidth + 1, 3, Graphics.TOP | Graphics.LEFT);
        }
        // Отрисовка всплывающего меню
        if (menuState > 0) {
            // The popup is drawn last so it covers everything else.
            PopupMenu.draw(g, font, getWidth(), getHeight(), menuState - 1);
        }
    }

    protected final void KEYPRESSED(int keyCode) {
        // With the popup open, only the arrows, the digits 2/4/6/8, select or 5, and * or 0 act.
        // Select inserts the chosen entry and closes the popup; other keys do nothing but still
        // repaint.
        if (menuState > 0) {
            switch (keyCode) {
                case -1:
                case 50:
                    PopupMenu.moveUp();
                    break;
                case -2:
                case 56:
                    PopupMenu.moveDown();
                    break;
                case -3:
                case 52:
                    PopupMenu.moveLeft();
                    break;
                case -4:
                case 54:
                    PopupMenu.moveRight();
                    break;
                case -5:
                case 53:
                    textModel.insert(PopupMenu.getSelected());
                    PopupMenu.close();
                    menuState = 0;
                    break;
                case 42:
                case 48:
                    PopupMenu.close();
                    menuState = 0;
                    break;
            }
        } else {
            if (keyCode == -1) { // Вверх
                textModel.moveCursor(1);
            } else if (keyCode == -3) { // Влево
                // Left at the very start wraps to the end of the last line.
                if (textModel.getCursorLine() == 0 && textModel.cursorCol == 0) {
                    textModel.setCursor(textModel.lines.elementAt(textModel.lines.size() - 1).toString().length(), textModel.lines.size() - 1);
                } else {
                    textModel.moveCursor(0);
                }
            } else if (keyCode == -4) { // Вправо
                if (textModel.getCursorLine() == textModel.lines.size() - 1 && textModel.cursorCol == textModel.lines.elementAt(textModel.lines.size() - 1).toString().length()) {
                    textModel.setCursor(0, 0);
                } else {
                    textModel.moveCursor(2);
                }
            } else if (keyCode == -2) { // Вниз
                textModel.moveCursor(3);
            } else if (keyCode == -7 || keyCode == 4) { // Возврат
                controller.doAction(0);
            } else if (keyCode == -5) { // Выбор
                // Select breaks the line; at the end of a line it also puts two spaces at the
                // start of the new one.
                if (textModel.cursorCol == textModel.lines.elementAt(textModel.getCursorLine()).toString().length()) {
                    textModel.insert("\n  ");
                } else {
                    textModel.insert("\n");
                }
            } else if (keyCode == 35) { // #
                // # cycles the mode 0 → 1 → 2 → 0 and turns off find-next.
                if (inputMode < 2) {
                    inputMode++;
                } else {
                    inputMode = 0;
                }
                controller.findNextEnabled = false;
            } else if (keyCode == 42) { // *
                menuState = 1;
            } else if (keyCode == 48) { // 0
                // With find-next on, key 0 looks case-insensitively for the search text in lines
                // after the cursor line, and the first hit puts the cursor at column 0 of it. Both
                // flags are cleared first, so with no hit paint reports not found and find-next
                // stays off.
                if (controller.findNextEnabled) {
                    // Поиск следующего совпадения ниже текущей строки
                    int startLine = textModel.getCursorLine() + 1;
                    String query = controller.app.searchForm.searchText;
                    controller.searchFound = false;
                    controller.findNextEnabled = false;
                    for (int i = startLine; i < controller.editor.textModel.lines.size(); i++) {
                        if (controller.editor.textModel.lines.elementAt(i).toString().toLowerCase().indexOf(query.toLowerCase()) >= 0) {
                            controller.searchFound = true;
                            controller.findNextEnabled = true;
                            controller.editor.textModel.setCursor(0, i);
                            break;
                        }
                    }
                    controller.doAction(-1);
                } else {
                    // Обработка смещения
                    String line = textModel.lines.elementAt(textModel.getCursorLine()).toString().trim();
                    int spaceIndex = line.indexOf(' ');
                    if (spaceIndex >= 0) {
                        String mnemonic = line.substring(0, spaceIndex);
                        int opcode = Opcodes.parse(mnemonic);
                        if (Opcodes.isJump(opcode)) {
                            String targetLabel = line.substring(spaceIndex + 1) + ":";
                            offsetError = true;
                            for (int i = 0; i < textModel.lines.size(); i++) {
                                if (textModel.lines.elementAt(i).toString().indexOf(targetLabel) >= 0) {
                                    offsetError = false;
                                    textModel.setCursor(0, i);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (keyCode == -6) { // Левая программная клавиша
                // The left soft key runs action 8 and ends find-next.
                controller.doAction(8);
                controller.findNextEnabled = false;
            } else if ((keyCode >= 49 && keyCode <= 57) || keyCode == -50) { // Ввод цифр
                if (inputMode == 2) { // Режим ярлыка
                    // Key 1 alternates: one press starts a selection, and the next copies it into
                    // the clipboard and ends it.
                    if (keyCode == 49) { // 1
                        if (selectionToggle) {
                            selectionToggle = false;
                            textModel.startSelection();
                        } else {
                            selectionToggle = true;
                            controller.clipboard = textModel.copySelection();
                            textModel.selecting = false;
                        }
                    } else if (keyCode == 50) { // 2
                        // Cut also resets the toggle, so the next key 1 starts a fresh selection.
                        selectionToggle = true;
                        controller.clipboard = textModel.cutSelection();
                    } else if (keyCode == 52) { // 4
                        // Keys 4 and 6 repeat the Up and Down moves 11 times each.
                        for (int i = 0; i < 11; i++) textModel.moveCursor(1);
                    } else if (keyCode == 54) { // 6
                        for (int i = 0; i < 11; i++) textModel.moveCursor(3);
                    } else if (keyCode == 55) { // 7
                        controller.doAction(7);
                    } else if (keyCode == 56) { // 8
                        controller.doAction(6);
                    } else if (keyCode == 53) { // 5
                        controller.doAction(4);
                    } else if (keyCode == 57) { // 9
                        controller.doAction(12);
                    } else if (keyCode == 51) { // 3
                        // Paste is skipped while a selection is active.
                        if (!textModel.selecting) {
                            textModel.insert(controller.clipboard);
                        }
                    } else if (keyCode == -50 && keyPressCount++ % 2 == 0 && !textModel.selecting) {
                        textModel.insert(controller.clipboard);
                    }
                } else if (keyCode != -50) { // Режим текста; key -50 has no characters
                    // Pressing the same digit again deletes the last inserted character and
                    // inserts the next one on that key, wrapping after the last. On a 4-character
                    // key, cycleIndex goes 0, 1, 2, 3, 0. On key 1, position 1 inserts a newline
                    // instead of the table character.
                    if (selectedKey == keyCode - 49) {
                        controller.findNextEnabled = false;
                        cycleIndex = cycleIndex < keyTable[inputMode * 9 + selectedKey].length() - 1 ? cycleIndex + 1 : 0;
                        textModel.deleteChar();
                        if (keyCode == 49 && cycleIndex == 1) {
                            textModel.insert("\n");
                        } else {
                            textModel.insert(keyTable[inputMode * 9 + selectedKey].substring(cycleIndex, cycleIndex + 1));
                        }
                    } else {
                        // A different digit starts a new cycle at that key's first character.
                        selectedKey = keyCode - 49;
                        cycleIndex = 0;
                        if (keyCode == 49 && cycleIndex == 1) {
                            textModel.insert("\n");
                        } else {
                            textModel.insert(keyTable[inputMode * 9 + selectedKey].substring(cycleIndex, cycleIndex + 1));
                        }
                    }
                    // Each text-mode press restarts the timer, cancelling the previous one.
                    if (repeatTask != null) {
                        repeatTask.cancel();
                        repeatTask = null;
                    }
                    repeatTask = new RepeatTask(this);
                    repeatTask.start();
                }
            } else if (keyCode == -1 || keyCode == -8 || keyCode == 8 || keyCode == 1 || keyCode == -10) { // Backspace
                // Deleting resets the key 1 toggle, so its next press starts a selection.
                selectionToggle = true;
                textModel.deleteChar();
            } else if ((keyCode >= 32 && keyCode <= 48) || (keyCode >= 57 && keyCode <= 126)) { // Обычные символы
                // Other printable ASCII codes are inserted as that character.
                textModel.insert(String.valueOf((char) keyCode));
            } else if (keyCode == 10) { // Новая строка
                textModel.insert("\n");
            }
            // Сброс состояния вращения, если не цифра
            if (keyCode < 48 || keyCode > 57) {
                selectedKey = -1;
                cycleIndex = -1;
            }
        }
        // Every key, handled or not, ends in a repaint.
        repaint();
    }

    public final void loadText(String text) {
        // All lines are replaced by the pieces of text split on newlines, skipping element 0 of
        // the split result, and the model is then refreshed.
        textModel.lines = new Vector();
        String[] lines = ByteUtil.split(text, "\n");
        for (int i = 1; i < lines.length; i++) {
            textModel.lines.addElement(lines[i]);
        }
        textModel.refresh();
    }

    protected final void KEYREPEATED(int keyCode) {
        // Held keys act as repeated presses, so holding a digit keeps cycling its characters.
        KEYPRESSED(keyCode);
    }

    private void buildKeyTable(String[] layout) {
        // The first 18 entries come from KeyLayout.keys and the next 18 from layout; the
        // constructor passes KeyLayout.keys, so both halves hold the same strings.
        keyTable = new String[36];
        for (int i = 0; i < 18; i++) {
            keyTable[i] = KeyLayout.keys[i];
            keyTable[i + 18] = layout[i];
        }
    }

    protected final void sizeChanged(int width, int height) {
        super.sizeChanged(width, height);
        setFullScreenMode(true);
        // One row is kept for the status bar, so a 208 px screen with a 13 px font gives 16 - 1 =
        // 15 rows. The cursor is then set again at its current position, so the model works with
        // the new row count.
        visibleRows = getHeight() / font.getHeight() - 1;
        textModel.visibleRows = visibleRows;
        textModel.setCursor(textModel.cursorCol, textModel.getCursorLine());
    }
}
