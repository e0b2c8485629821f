package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator, headless, on a 360x640 device, and plays it by touches on
 * the drawn keypad. Every touch and frame runs on the emulator's event thread, as its own
 * repaints do.
 */
public abstract class GameTestCase {

    static final int STAR = 0, FIRE = 1, HASH = 2, UP = 4, DOWN = 5;

    GameMIDlet midlet;
    GameCanvasScreen canvas;
    Image shot;
    private Graphics screen;

    @Before
    public void startMidlet() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "360", "640", "game.GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
        shot = Image.createImage(360, 640);
        screen = shot.getGraphics();
    }

    void onUi(final Runnable r) {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
    }

    /** Touches keypad key i (0 *, 1 fire, 2 #, 3-6 arrows, 7-16 digits 0-9) and lets it go. */
    void touch(final int i) {
        final int x = i < 3 ? new int[] {45, 180, 315}[i] : i < 7 ? 45 + 90 * (i - 3) : 36 + 72 * ((i - 7) % 5);
        final int y = i < 3 ? 395 : i < 7 ? 465 : i < 12 ? 535 : 605;
        onUi(new Runnable() {
            public void run() {
                canvas.pointerPressed(x, y);
                canvas.pointerReleased(x, y);
            }
        });
    }

    static int digit(int d) {
        return 7 + d;
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            onUi(new Runnable() {
                public void run() {
                    screen.setClip(0, 0, 360, 640);
                    canvas.paint(screen);
                }
            });
        }
    }

    interface Condition {
        boolean holds();
    }

    /** Paints frames until the condition holds, for at most the given time. */
    boolean until(Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            final boolean[] held = new boolean[1];
            onUi(new Runnable() {
                public void run() {
                    held[0] = c.holds();
                }
            });
            if (held[0]) {
                return true;
            }
            frames(1);
        }
        return false;
    }

    /** From the start to the main menu, with the music on (Yes) or off (No). */
    void toMainMenu(boolean sound) {
        until(new Condition() {
            public boolean holds() {
                return canvas.state == -11;
            }
        }, 20000);
        touch(sound ? STAR : HASH);
        touch(FIRE);
    }

    /** From the start through Start Game, the instructions and the demo into play. */
    void startPlay() {
        toMainMenu(false);
        touch(FIRE);
        touch(FIRE);
        touch(FIRE);
        frames(1);
    }
}
