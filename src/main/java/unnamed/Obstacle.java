/*
 * One scrolling hazard with six looks, chosen by a type number. The constructor loads the images
 * for that type, and configure places the obstacle just off-screen and sets its timing, speed,
 * size and type for the same number. update works only while active: it advances the animation,
 * wraps the obstacle to the far edge once it leaves, and moves it by a tenth of its speed. reverse
 * repositions it for the current Sprite.direction, and draw paints the current frame at the anchor
 * that reverse or the constructor chose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * An obstacle. 
 */
public final class Obstacle extends Sprite{

    private Image[] frames;
    private int anchor;
    
    /**
     * type must match the value later passed to configure. Type 1 loads two animation frames and
     * types 2 to 6 load one each, and draw indexes frames by the current frame number. A type
     * outside 1-6 leaves frames unset.
     */
    public Obstacle(int type){
            
            switch(type){
                case 1:
                        frames = new Image[2];

                    for(int i=0; i < frames.length; i++)
                        frames[i] = Device.loadImage("/res/d" + i + ".png");
                        break;
                case 2:
                        frames = new Image[1];
                        frames[0] = Device.loadImage("/res/pd.png");
                        break;
                case 3:
                        frames = new Image[1];
                        frames[0] = Device.loadImage("/res/bd.png");
                        break;
                case 4:
                        frames = new Image[1];
                        frames[0] = Device.loadImage("/res/cd0.png");
                    break;
                case 5:
                        frames = new Image[1];
                        frames[0] = Device.loadImage("/res/cd1.png");
                    break;
                case 6:
                        frames = new Image[1];
                        frames[0] = Device.loadImage("/res/ufo.png");
                    break;
            }

        anchor = Graphics.LEFT | Graphics.BOTTOM;
    }

    public final void configure(int type) {
        // Every type starts 30 px past the right edge, at y 195, on frame 0. The cases below
        // override only what differs.
        setX(Device.screenWidth + 30);
        setY(195);
        setFrame(0);

        switch(type){
            // Type 1 is the only two-frame obstacle, so its frame count of 2 matches the two
            // images loaded for it.
            case 1:
                setFrameCount(2);
                setDelay(150);
                setY(197);
                // The speed sign is opposite to Sprite.direction, the same as for the scrolling
                // background.
                setSpeed(-75 * Sprite.direction);
                setWidth(35);
                setHeight(20);
                setType(4);
                break;
            case 2:
                setFrameCount(1);
                setDelay(110);
                setSpeed(-70 * Sprite.direction);
                // Starting 90 px out instead of 30 adds 60 px of travel before it reaches the
                // screen.
                setX(Device.screenWidth + 90);
                setWidth(35);
                setHeight(30);
                setType(4);
                break;
            // Types 3 and 6 set no frame count, width, height or type here, so they keep whatever
            // the sprite already held. They ride higher, at y 95 and y 45.
            case 3:
                setDelay(70);
                setSpeed(-70 * Sprite.direction);
                setY(95);
                break;
            case 4:
                setFrameCount(1);
                setDelay(70);
                setSpeed(-90 * Sprite.direction);
                setX(Device.screenWidth + 90);
                setWidth(25);
                setHeight(30);
                setType(4);
                break;
            case 5:
                setFrameCount(1);
                setDelay(90);
                setSpeed(-68 * Sprite.direction);
                setX(Device.screenWidth + 90);
                setWidth(25);
                setHeight(28);
                setType(4);
                break;
            case 6:
                setFrameCount(1);
                setDelay(60);
                setSpeed(-100 * Sprite.direction);
                setY(45);
                break;
        }
    }

    /**
     * Draw the vehicle.
     * @param g The Graphics object.
     */
    public final void draw(Graphics g){
        g.drawImage(frames[getFrame()], getX(), getY(), anchor); 
    }
    
    /**
     * Moves the obstacle to the edge it should now enter from. The anchor is flipped so the image
     * hangs from that edge, and the speed keeps its magnitude.
     */
    public final void reverse(){
        // Direction -1 means the obstacle travels right, so it starts just off the left edge with
        // positive speed and a right-bottom anchor. Direction 1 mirrors this from the right edge
        // with negative speed. Any other value changes nothing.
        switch(Sprite.direction){
                case -1:
                setX(-30);
                anchor = Graphics.RIGHT | Graphics.BOTTOM;
                setSpeed(Math.abs(getSpeed()));
                break;
                case 1:
                setX(Device.screenWidth + 30);
                anchor = Graphics.LEFT | Graphics.BOTTOM;
                System.out.println("left ... ");
                setSpeed(-1 * Math.abs(getSpeed()));
                break;
        }
    }
    
    /** Updates the obstacle position. */
    public final void update(){        
        super.update();

        // Movement is speed/10 per update using integer division, so a speed of -75 moves the
        // obstacle 7 px left on each step.
        if(this.active){
            nextFrame();
            
            // when the obstacle leaves the screen, move it back to the other side
            switch(Sprite.direction){
                // Moving right, it restarts at -50 once past screenWidth+30. Moving left, it
                // restarts at screenWidth+30 once x drops under -50. Both set the respawned flag.
                case -1:
                    if(getX() > Device.screenWidth + 30){
                        setX(-50);
                        setRespawned(true);
                    }
                    break;
                case 1:
                        if(getX() < -50){
                            setX(Device.screenWidth + 30);
                            setRespawned(true);
                        }
                    break;
            }

            // adjust x position to move in the direction the player is facing
            setX(getX() + getSpeed() / 10);
        }
    }
}
