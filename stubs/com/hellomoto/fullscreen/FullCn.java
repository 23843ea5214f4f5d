// Stand-in for the phone maker's full-screen Canvas: key presses and repeats go to KEYPRESSED and
// KEYREPEATED.
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
    protected void keyPressed(int keyCode) {
        KEYPRESSED(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        KEYREPEATED(keyCode);
    }

    protected abstract void KEYPRESSED(int keyCode);

    protected abstract void KEYREPEATED(int keyCode);
}
