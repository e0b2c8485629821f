/*
 * Walking group of one to three people sharing one animation, drawn 15 px apart on the ground line
 * at y 195. setup loads a randomly weighted frame set and must run with 1 or 2 before draw, since
 * frames stays null otherwise. reverse puts the group at the entry side for the current
 * Sprite.direction. update animates and moves it, and once the group is 50 px past the far edge it
 * wraps to the other side with a new random size.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pedestrian extends Sprite {

    /**
     * Starts at 2 from setup, matching its width of 30; respawn changes it to 1 to 3.
     */
    public int count;  // number of people drawn in a row, 15 pixels apart
    private String framePattern;
    private Image[] frames;

    // type 1 picks one of three 4-frame sets, type 2 one of five 6-frame sets
    public final void setup(int type_arg) {
        int random;
        count = 2;
        setType(5);
        setHeight(40);
        setWidth(30);
        // Math.abs of the remainder gives 0 to 99, so for type 1 the e set gets 40 of the 100
        // values and f and g get 30 each.
        random = Math.abs(new Random().nextInt() % 100);
        switch (type_arg) {
            case 1:
                frames = new Image[4];
                if (random < 40) {
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = Device.loadImage("/res/people/e/e" + i + ".png");
                    }
                    framePattern = "/res/people/e/e?.png";
                } else if (random < 70) {
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = Device.loadImage("/res/people/f/f" + i + ".png");
                    }
                    framePattern = "/res/people/f/f?.png";
                } else {
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = Device.loadImage("/res/people/g/g" + i + ".png");
                    }
                    framePattern = "/res/people/g/g?.png";
                }
                break;
            case 2:
                frames = new Image[6];
                // Type 2 weights: a gets 24 of the 100 values, and b, c, d and m get 19 each.
                if (random < 24) {
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = Device.loadImage("/res/people/a/a" + i + ".png");
                    }
                    framePattern = "/res/people/a/a?.png";
                } else if (random < 43) {
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = Device.loadImage("/res/people/b/b" + i + ".png");
                    }
                    framePattern = "/res/people/b/b?.png";
                } else if (random < 62) {
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = Device.loadImage("/res/people/c/c" + i + ".png");
                    }
                    framePattern = "/res/people/c/c?.png";
                } else if (random < 81) {
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = Device.loadImage("/res/people/d/d" + i + ".png");
                    }
                    framePattern = "/res/people/d/d?.png";
                } else {
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = Device.loadImage("/res/people/m/m" + i + ".png");
                    }
                    framePattern = "/res/people/m/m?.png";
                }
                break;
        }
        // Appends the type number, giving for example /res/people/e/e?.png1.
        framePattern += type_arg;
        switch (type_arg) {
            case 2:
                setFrameCount(6);
                setDelay(100);
                break;
            case 1:
                setFrameCount(4);
                setDelay(100);
                break;
        }
        setFrame(0);
        setY(195);
        setX(Device.screenWidth + 30);
        // Direction 1 gives speed -65, which update turns into 6 px left per call after dividing
        // by 10.
        setSpeed(-65 * Sprite.direction);
    }

    private void respawn() {
        // A group size of 1 to 3 picks type 4, 5 or 6 and a width of 15 px per person, so 3 people
        // give width 45.
        count = (Device.random.nextInt() & 0x7fffffff) % 3 + 1;

        switch (count) {
            case 1:
                setType(4);
                break;
            case 2:
                setType(5);
                break;
            case 3:
                setType(6);
                break;
        }

        setWidth(15 * count);
    }

    public final void reverse() {
        switch (Sprite.direction) {
            case -1:
                setX(-30);
                // reverse uses speed 45, which is 4 px per update, slower than the 6 px set by
                // setup.
                setSpeed(45);
                break;
            case 1:
                setX(Device.screenWidth + 30);
                setSpeed(-45);
                break;
        }
    }

    public final void draw(Graphics g) {
        switch (Sprite.direction) {
            case -1:
                for (int i = 0; i < count; i++) {
                    // The RIGHT|BOTTOM anchor makes x the right edge of the lead person, and the
                    // rest trail 15 px apart to the left.
                    g.drawImage(frames[getFrame()], getX() - i * 15, getY(), Graphics.RIGHT | Graphics.BOTTOM);
                }
                break;
            case 1:
                for (int i = 0; i < count; i++) {
                    // Shifted right by the width: with x 100, width 45 and count 3, the right
                    // edges fall at 145, 130 and 115.
                    g.drawImage(frames[getFrame()], getX() - i * 15 + getWidth(), getY(), Graphics.RIGHT | Graphics.BOTTOM);
                }
                break;
        }
    }

    public final void update() {
        super.update();
        if (active) {
            nextFrame();
            switch (Sprite.direction) {
                case -1:
                    // The wrap margin is 50 px past the far edge, and reentry comes 50 px before
                    // the left edge or 20 px past the right edge.
                    if (getX() > Device.screenWidth + 50) {
                        setX(-50);
                        respawn();
                        setRespawned(true);
                    }
                    break;
                case 1:
                    if (getX() < -50) {
                        setX(Device.screenWidth + 20);
                        respawn();
                        setRespawned(true);
                    }
                    break;
            }

            setX(getX() + getSpeed() / 10);
        }
    }
}
