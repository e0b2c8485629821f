/*
 * Animated car that rises into place and plays a 14-frame sequence while its collision size
 * changes at fixed frames. It then respawns as a random one of three car types. setLane starts a
 * run, reverse repositions it for the current Sprite.direction, update advances one frame per
 * call, and draw shows frames 0 to 13. The owner's score shifts the delays set along the way.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Car extends Sprite {

    /**
     * Points at one of the three loaded 14-image sets and stays null until setLane is given 1, 2
     * or 3.
     */
    private Image[] frameImages;
    /**
     * Graphics anchor passed to drawImage; reverse sets it to 40 (BOTTOM|RIGHT) or 36
     * (BOTTOM|LEFT).
     */
    public int anchor;
    private Image[] wheelFrames;
    private Image[] leftFrames;
    private Image[] rightFrames;
    public int offsetX;
    private int speedClass;
    private Player2 owner;

    public Car(Player2 aOwner) {
        wheelFrames = new Image[14];
        for (int i = 0; i < wheelFrames.length; i++) {
            wheelFrames[i] = Device.loadImage("/res/car/t/t" + i + ".png");
        }

        leftFrames = new Image[14];
        for (int i = 0; i < leftFrames.length; i++) {
            leftFrames[i] = Device.loadImage("/res/car/k/k" + i + ".png");
        }

        rightFrames = new Image[14];
        for (int i = 0; i < rightFrames.length; i++) {
            rightFrames[i] = Device.loadImage("/res/car/p/p" + i + ".png");
        }

        owner = aOwner;
    }

    // lane is the car type 1, 2 or 3; it picks the frames and the weight
    public final void setLane(int lane) {
        setAcceleration(-2);
        setFrame(0);
        // A higher owner score gives a shorter delay: score 300 makes it 120.
        setDelay(150 - owner.getScore() / 10);
        setY(215);

        // Any other lane value keeps the previous frames, type and speedClass.
        switch (lane) {
            case 1:
                frameImages = wheelFrames;
                setType(4);
                speedClass = 4;
                break;
            case 2:
                frameImages = rightFrames;
                setType(5);
                speedClass = 5;
                break;
            case 3:
                frameImages = leftFrames;
                setType(6);
                speedClass = 6;
                break;
        }

        // Starts 40 px off center toward the direction: width 176 and direction 1 give x 128.
        setX((Device.screenWidth / 2) + 40 * Sprite.direction);
    }

    public final void reverse() {
        switch (Sprite.direction) {
            case -1:
                anchor = 40;
                // The speed sign follows the direction, since update adds speed / 10 to x:
                // direction -1 moves right and direction 1 moves left.
                setSpeed(Math.abs(getSpeed()));
                break;
            case 1:
                anchor = 36;
                setSpeed(-1 * Math.abs(getSpeed()));
                break;
        }

        setDelay(150);
        setFrame(0);
        setY(215);

        setX((Device.screenWidth / 2) + 40 * Sprite.direction);
    }

    public final void draw(Graphics g) {
        // Frames 14 and 15 are blank pauses, because the arrays hold only indexes 0 to 13.
        if (getFrame() > 13) {
            return;
        }

        // Nothing is drawn while the car is within 30 px of the edge it starts near.
        switch (Sprite.direction) {
            case -1:
                if (getX() < Device.screenWidth - 30) {
                    g.drawImage(frameImages[getFrame()], getX() - 5, getY(), anchor);
                }
                break;
            case 1:
                if (getX() > 30) {
                    g.drawImage(frameImages[getFrame()], getX() + 5, getY(), anchor);
                }
                break;
        }
    }

    public final void update() {
        super.update();
        if (active) {
            // Rises 2 px per update (acceleration -2) from 215 to 195, or snaps to 195 once x is
            // 30 or less.
            if (getY() > 195 && getX() > 30) {
                setY(getY() + getAcceleration());
            } else {
                setY(195);
            }

            setFrame(getFrame() + 1);

            // Fixed timeline: height is set at frame 5, width and a long delay at 11, a negative
            // size from 12, a type-based pause at 14 and a new random lane at 15.
            switch (getFrame()) {
                case 5:
                    switch (speedClass) {
                        case 4:
                            setHeight(50);
                            break;
                        case 5:
                            setHeight(45);
                            break;
                        case 6:
                            setHeight(70);
                            break;
                    }
                    break;
                case 11:
                    switch (speedClass) {
                        case 4:
                            setWidth(65);
                            break;
                        case 5:
                            setWidth(100);
                            break;
                        case 6:
                            setWidth(70);
                            break;
                    }

                    setDelay(500 + owner.getScore());
                    break;
                case 12:
                    setDelay(60 + owner.getScore() / 15);
                    // Width and height stay -150 until frames 5 and 11 of the next run set them
                    // again.
                    setWidth(-150);
                    setHeight(-150);
                    break;
                case 14:
                    switch (speedClass) {
                        case 4:
                            setDelay(200);
                            break;
                        case 5:
                            setDelay(600);
                            break;
                        case 6:
                            setDelay(300);
                            break;
                    }
                    break;
                case 15:
                    setRespawned(true);
                    // Masking the sign bit keeps the remainder non-negative, so the lane is 1, 2
                    // or 3.
                    setLane((Device.random.nextInt() & 0x7fffffff) % 3 + 1);
                    setDelay(150);
                    break;
            }

            setX(getX() + getSpeed() / 10);
        }
    }
}
