/**
 * Ends the screen's multi-tap cycle after a pause, unless cancelled first.
 */
final class RepeatTask extends Thread {
    private final TextEditorScreen screen;
    private volatile boolean cancelled;

    RepeatTask(TextEditorScreen screen) {
        this.screen = screen;
    }

    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        if (!cancelled) {
            screen.selectedKey = -1;
            screen.cycleIndex = -1;
            screen.repaint();
        }
    }

    void cancel() {
        cancelled = true;
    }
}
