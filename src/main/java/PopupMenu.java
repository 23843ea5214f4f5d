/*
 * Draws a centered grid of 27 symbols, 9 to a row, with one cell highlighted, and moves that
 * highlight one step at a time with wrap-around. The selected index is a static field shared by
 * every call, so it survives between openings until close puts it back on the first symbol.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The "*" menu: a grid of the symbols the keypad lacks, one cell selected.
 */
final class PopupMenu {
    private static final String SYMBOLS = "()[]{}<>=+*/\\;'\"&|!?#@$%^~`";
    private static final int COLS = 9;
    private static final int N = SYMBOLS.length();
    private static int selected;

    // One page holds every symbol, so page is not used.
    static void draw(Graphics g, Font font, int w, int h, int page) {
        int cell = font.getHeight() + 4;
        int x0 = (w - COLS * cell) / 2;
        int y0 = (h - N / COLS * cell) / 2;
        g.setColor(0xFFFFFF);
        g.fillRect(x0, y0, COLS * cell, N / COLS * cell);
        for (int i = 0; i < N; i++) {
            int x = x0 + i % COLS * cell;
            int y = y0 + i / COLS * cell;
            if (i == selected) {
                g.setColor(0xB0C5E3);
                g.fillRect(x, y, cell, cell);
            }
            g.setColor(0x000000);
            g.drawString(SYMBOLS.substring(i, i + 1), x + cell / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawRect(x0, y0, COLS * cell, N / COLS * cell);
    }

    // Moves wrap around the grid.
    static void moveUp() {
        // With 27 cells and 9 columns, up from 0 gives 18, the same column in the bottom row, and
        // down from 20 gives 2.
        selected = (selected + N - COLS) % N;
    }

    static void moveDown() {
        selected = (selected + COLS) % N;
    }

    static void moveLeft() {
        selected = (selected + N - 1) % N;
    }

    static void moveRight() {
        selected = (selected + 1) % N;
    }

    static String getSelected() {
        return SYMBOLS.substring(selected, selected + 1);
    }

    static void close() {
        selected = 0;
    }
}
