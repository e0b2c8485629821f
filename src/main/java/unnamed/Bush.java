/*
 * Scenery sprite that scrolls sideways along one of two ground bands and wraps to the opposite
 * edge. Its image is chosen by id, and its pace is tied to Progress.score. setPosition places it
 * once, and update then keeps it moving against Sprite.direction.
 */
package unnamed;

public final class Bush extends Sprite {

    public Bush(int id) {
        image = Device.loadImage("/res/l" + id + ".png");
    }

    public final void setPosition(int pos) {
        switch (pos) {
            case 0:
                setY(Device.screenHeight + 5 - 50 + 5);
                setSpeed(-9 * Sprite.direction);
                break;
            case 1:
                setY(Device.screenHeight - 28 - 20 + 5);
                setSpeed(-4 * Sprite.direction);
                break;
        }

        // Integer math makes 20 * score / 5 equal to 4 * score, so score 5 gives a delay of 180.
        setDelay(200 - 20 * Progress.score / 5);

        switch (Sprite.direction) {
            case -1:
                setX(-10);
                break;
            case 1:
                setX(Device.screenWidth);
                break;
        }
    }

    public final void update() {
        super.update();

        if (active) {
            if (Progress.score == 0) {
                setDelay(200);
            } else {
                setDelay(200 - 25 * Progress.score / 5);
            }

            // It wraps with a margin past the trailing edge. Speed is added whole here, not
            // divided by 10 as in the other sprites.
            switch (Sprite.direction) {
                case -1:
                    if (getX() > Device.screenWidth + 10) {
                        setX(-20);
                    }
                    break;
                case 1:
                    if (getX() < -20) {
                        setX(Device.screenWidth + 10);
                    }
                    break;
            }

            setX(getX() + getSpeed());
        }
    }
}
