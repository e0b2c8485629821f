/*
 * Background cloud that drifts left 1 px per update. Once its center passes the left edge, it
 * reappears at the right edge with a random shape out of three and a random height.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cloud extends ScrollingBackground {

    private Image[] clouds;

    public Cloud() {
        clouds = new Image[3];
        for (int i = 0; i < clouds.length; i++) {
            clouds[i] = Device.loadImage("/res/c" + i + ".png");
        }
        setDelay(30);
        setFrame(0);
        setFrameCount(3);
        setX(Device.screenWidth);
        setY(15);
    }

    public final void draw(Graphics g) {
        // HCENTER makes x the cloud's center, so the wrap test in update fires when half the cloud
        // has left.
        g.drawImage(clouds[getFrame()], getX(), getY(), Graphics.HCENTER | Graphics.TOP);
    }

    public final void update() {
        super.update();
        if (active) {
            if (getX() < 0) {
                // off the left edge: reappear on the right with a random shape and height
                random = new Random();
                setFrame((random.nextInt() & 0x7fffffff) % 3);
                setX(Device.screenWidth);
                // The height ranges from 20 to 59, and the mask keeps the remainder non-negative.
                setY((random.nextInt() & 0x7fffffff) % 40 + 20);
            } else {
                setX(getX() - 1);
            }
        }
    }
}
