/*
 * Sign at a fixed spot near the top left that alternates between two icons, loaded once, advancing
 * its frame through nextFrame on each active update with a delay of 70.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sign extends Sprite {

    private Image[] icons;

    public Sign() {
        icons = new Image[2];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = Device.loadImage("/res/s" + i + ".png");
        }

        setFrame(0);
        setDelay(70);
        setFrameCount(2);
        setX(50);
        setY(15);
    }

    public final void draw(Graphics g) {
        g.drawImage(icons[getFrame()], getX(), getY(), Graphics.TOP | Graphics.LEFT);
    }

    public final void update() {
        super.update();
        if (active) {
            nextFrame();
        }
    }
}
