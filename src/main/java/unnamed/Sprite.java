package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every sprite: position, size, speed, step delay, frame and type. update() only decides
 * whether the step delay has passed; each subclass moves and animates itself while active.
 */
public abstract class Sprite {

    public static int direction = 1;    // 1 at the start of a run, -1 once the gate has turned it
    public static int scale;

    protected Image image;
    protected boolean active;           // true for the update in which the delay has passed

    private int x;
    private int y;
    private int width;
    private int height;
    private int speed;                  // x step in tenths of a pixel (Bush adds it whole)
    private int acceleration;           // y step in pixels
    private int delay;                  // ms between steps
    private int frame;
    private int frameCount;
    private int type;                   // 4, 5 or 6: the lane key that jumps this sprite
    private boolean respawned;
    private long lastStep;

    /**
     * Strict overlap of two boxes, so a box with a negative size never overlaps.
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public void update() {
        long now = System.currentTimeMillis();
        active = now - lastStep >= delay;
        if (active) {
            lastStep = now;
        }
    }

    public void tick() {
    }

    public void reverse() {
    }

    public void remove() {
    }

    public void draw(Graphics g) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void nextFrame() {
        if (++frame >= frameCount) {
            frame = 0;
        }
    }

    public final int getX() {
        return x;
    }

    public final void setX(int aX) {
        x = aX;
    }

    public final int getY() {
        return y;
    }

    public final void setY(int aY) {
        y = aY;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int aWidth) {
        width = aWidth;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int aHeight) {
        height = aHeight;
    }

    public final int getSpeed() {
        return speed;
    }

    public final void setSpeed(int aSpeed) {
        speed = aSpeed;
    }

    public final int getAcceleration() {
        return acceleration;
    }

    public final void setAcceleration(int anAcceleration) {
        acceleration = anAcceleration;
    }

    public final int getDelay() {
        return delay;
    }

    public final void setDelay(int aDelay) {
        delay = aDelay;
    }

    public final int getFrame() {
        return frame;
    }

    public final void setFrame(int aFrame) {
        frame = aFrame;
    }

    public final void setFrameCount(int aFrameCount) {
        frameCount = aFrameCount;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int aType) {
        type = aType;
    }

    public final boolean isRespawned() {
        return respawned;
    }

    public final void setRespawned(boolean aRespawned) {
        respawned = aRespawned;
    }
}
