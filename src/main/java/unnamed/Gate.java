/*
 * Gate sprite of fixed 16 by 50 size that enters from the side matching Sprite.direction. It then
 * moves left 4 px per update whatever the direction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Gate extends Sprite {

    public Gate() {
        image = Device.loadImage("/res/gp.png");
        setWidth(16);
        setHeight(50);
        reset();
        setSpeed(-40);
        setY(195);
        setDelay(200);
    }

    /**
     * Moves the gate back off screen and restores its size; speed, y and delay are left unchanged.
     */
    public final void reset() {
        switch (Sprite.direction) {
            case -1:
                setX(-20);
                break;
            case 1:
                setX(Device.screenWidth + 30);
                break;
        }

        setWidth(16);
        setHeight(50);
    }

    public final void draw(Graphics g) {
        switch (Sprite.direction) {
            case -1:
                // Both directions draw alike: the image's left edge sits 25 px left of x, with its
                // bottom at y.
                g.drawImage(image, getX() - 25, getY(), Graphics.LEFT | Graphics.BOTTOM);
                break;
            case 1:
                g.drawImage(image, getX() - 25, getY(), Graphics.LEFT | Graphics.BOTTOM);
                break;
        }
    }

    public final void update() {
        super.update();
        if (active) {
            // Speed -40 moves 4 px left per update.
            setX(getX() + getSpeed() / 10);
        }
    }
}
