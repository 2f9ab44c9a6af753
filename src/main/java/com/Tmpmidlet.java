/*
 * Entry point of the MIDlet: startApp builds the canvas on first start and shows it on every
 * start. The static instance lets the canvas end the application later through delayedDestroy.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Tmpmidlet extends MIDlet {

    private static Tmpmidlet instance;
    private XiangqiCanvas canvas;

    public Tmpmidlet() {
        // Kept statically so delayedDestroy can reach the running MIDlet without a reference.
        instance = this;
    }

    protected final void startApp() {
        if (canvas == null) {
            canvas = new XiangqiCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    public final void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

    // Called by the canvas once its game loop has ended
    public static void delayedDestroy() {
        if (instance != null) {
            instance.exitApp();
        }
    }
}
