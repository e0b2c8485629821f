/*
 * Drives the player character as a state machine on a numeric state. turn picks the left- or
 * right-facing frame sets and the anchor from Sprite.direction. launch starts a jump (state 2),
 * onHit starts a fall (state 3) that ends in a blinking recovery (state 4), and resetPosition
 * returns to plain running (state 1). update advances the frame for the current state and adds
 * speed to x and acceleration to y. draw picks the frame set for the state and also advances the
 * blink and stun counters, so those effects are paced by drawing rather than by update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * The player character. 
 */
public final class Player2 extends Sprite{          

    private Image[] frames;         // the currently selected set of frames to use for running
    private Image[] runRightFrames; // rendition for running to the right
    private Image[] runLeftFrames;  // rendition for running to the left
    private Image[] jumpFrames;
    private Image[] jumpRightFrames;
    private Image[] jumpLeftFrames;
    private Image[] fallFrames;
    private Image[] fallRightFrames;
    private Image[] fallLeftFrames;
    private Image[] stunFrames;     // stun animation frames
    private int stunTicks;          // the number of ticks the player has been stunned
    private Image hudIcon = Device.loadImage("/res/p/l.png");     // icon for the center of the HUD
    private Image emptyHeart;       // empty life icon for the HUD
    private Image fullHeart;        // full life icon for the HUD

    /**
     * 2 is a jump and 3 a hit fall. 1, 8, 9, 11, 111, 222, -11, -111 and -222 are running states
     * that differ only in how update steers x. 4 also runs but blinks in draw.
     */
    private int state;
    private int jumpMode;           // -1 until the jump peaks, then 1
    /**
     * Set by launch to 4, 5 or 6. It picks rise and fall steps of 20, 25 or 30 px and a longer
     * hang for higher lanes. Any other value leaves acceleration and delay unchanged.
     */
    private int lane;
    private int speed;
    /**
     * Scales the jump delays. The running delay uses Progress.score instead.
     */
    private int score;
    /**
     * Set by launch and onHit and negated by turn. It is read only in state 1, where a tenth of it
     * is the step toward the middle.
     */
    private int verticalSpeed;
    /**
     * Lives are set to 5 by reset. onHit never lowers them below 0, and running frames are hidden
     * at 0.
     */
    public int lives;
    public int combo;
    public int tickCount;
    public int counter;             // frames drawn since the last life was lost
    /**
     * Facing right uses a left-bottom anchor, so the image extends right of x. Facing left uses
     * right-bottom, so it extends left of x.
     */
    private int anchor;
    
    /**
     * Loads every frame set once: six running, five jumping and seven falling frames per facing,
     * plus two stun frames and the hearts. frames, jumpFrames and fallFrames stay unset until turn
     * runs.
     */
    public Player2(){
        super();

        // create the running frames
        runRightFrames = new Image[6];
        for(int i=0; i < runRightFrames.length; i++)
            runRightFrames[i] = Device.loadImage("/res/atr/r" + i + ".png");
        runLeftFrames = new Image[6];
        for(int i=0; i < runLeftFrames.length; i++)
            runLeftFrames[i] = Device.loadImage("/res/atl/r" + i + ".png");
        
        // create the jumping frames
        jumpRightFrames = new Image[5];
        for(int i=0; i < jumpRightFrames.length; i++)
            jumpRightFrames[i] = Device.loadImage("/res/atr/j" + i + ".png");
        jumpLeftFrames = new Image[5];
        for(int i=0; i < jumpLeftFrames.length; i++)
            jumpLeftFrames[i] = Device.loadImage("/res/atl/j" + i + ".png");
        
        // create the falling frames
        fallRightFrames = new Image[7];
        for(int i=0; i < fallRightFrames.length; i++)
            fallRightFrames[i] = Device.loadImage("/res/atr/f" + i + ".png");
        fallLeftFrames = new Image[7];
        for(int i=0; i < fallLeftFrames.length; i++)
            fallLeftFrames[i] = Device.loadImage("/res/atl/f" + i + ".png");

        // stun frames
        stunFrames = new Image[2];
        for(int i = 0; i < stunFrames.length; i++)
            stunFrames[i] = Device.loadImage("/res/st" + i + ".png");
        
        // hearts
        emptyHeart = Device.loadImage("/res/p/f0.png");
        fullHeart = Device.loadImage("/res/p/f1.png");
    }

    public final void reset(){
        // turn must run first to set the frame sets and anchor. resetPosition then replaces the
        // state turn chose with 1, and x is set last.
        turn();
        this.lives = 5;
        resetPosition();
        this.combo = 0;
        this.tickCount = 0;
        this.counter = 0;
         setX(60);
        
    }

    /**
     * Returns to plain running: state 1, frame 0, a speed of 10 against the facing direction, no
     * vertical step, and y on the ground line for the orientation (150 or 190).
     */
    private void resetPosition() {
        this.state = 1;
        setFrame(0);
        switch(Sprite.direction){
            case -1:
                setSpeed(10);
                break;
            case 1:
                setSpeed(-10);
                break;
        }
        setAcceleration(0);
        switch(Device.orientation){
            case -1:
                setY(150);
                break;
            case 1:
                setY(190);
                break;
        }
        // The delay shortens as Progress.score grows, since 20*score is divided by 5. For example,
        // a score of 10 gives 200 - 40 = 160.
        setDelay(200 - (20 * Progress.score / 5));
}

    public final void turn(){
            switch(Sprite.direction){
                    case -1:
                            frames = runLeftFrames;
                            jumpFrames = jumpLeftFrames;
                            fallFrames = fallLeftFrames;
                        anchor = Graphics.RIGHT | Graphics.BOTTOM;
                            this.state = -111;
                            this.setSpeed(10);
                        break;
                    case 1:
                            frames = runRightFrames;
                            jumpFrames = jumpRightFrames;
                            fallFrames = fallRightFrames;
                            anchor = Graphics.LEFT | Graphics.BOTTOM;
                            this.state = 111;
                            this.setSpeed(-10);
                        break;
            }
            
            // Negated on every call, whichever case ran.
            verticalSpeed = -verticalSpeed;
    }

    /**
     * Starts a jump.
     *
     * @param l the jump lane (4, 5 or 6)
     * @param dspeed the launch speed
     * @param h the initial acceleration
     * @param yV the vertical speed
     */
    public final void launch(int l, int dspeed, int h, int yV){
            // The jump runs in update as frames 0 to 1 (launch step), 1 to 2 (rise), 2 to 3
            // (hang), 3 to 1 (fall), 1 to 4 (landing), then back to running. jumpMode -1 marks the
            // rising half.
            lane = l;

            this.setFrame(0);
            this.state = 2;

            this.jumpMode = -1;

            speed = dspeed;
            // A dspeed of 20 gives 3 + 4 = 7 px per step in the facing direction. A dspeed of 0 to
            // 4 still gives 3.
            setSpeed((3 + (speed / 5)) * Sprite.direction);
            this.setAcceleration(h);

            this.setDelay(120 + (score / 6));
            verticalSpeed = yV;
    }

    /**
     * The player was hit: he loses a life and falls.
     */
    public final void onHit(int yV){
        if(lives >= 1)
            this.lives--;

        this.state = 3;
        this.setFrame(0);

        // Seven steps at 150 drive the fall in update. Frame 6 later stretches the delay to 1000
        // for the stun.
        this.setDelay(150);
        this.setFrameCount(7);

        verticalSpeed = yV;

    }

    /**
     * Draw the player.
     * @param g The Graphics object.
     */
    public final void draw(Graphics g){
        // Running states use the facing run frames and are hidden at zero lives, state 2 uses the
        // jump frames, state 3 the fall frames, and state 4 blinks. Any other state draws nothing.
        switch(this.state){
            case -222: case -111: case -11: case 1: case 8: case 9: case 11: case 111: case 222:
                if(lives > 0)
                   g.drawImage(this.frames[getFrame()], getX(), getY(), anchor);
                break;
            case 2:
                g.drawImage(this.jumpFrames[getFrame()], getX(), getY(), anchor);
                break;
            case 3:
                    // Frame 7 has no fall image (the indexes run 0-6), so the last image is held.
                    if(getFrame() == 7){
                            g.drawImage(this.fallFrames[6], getX(), getY(), anchor);
                            break;
                    }else{
                            g.drawImage(this.fallFrames[getFrame()], getX(), getY(), anchor);
                            // On frame 6 the stun overlay alternates its two images for 20 draws.
                            // It sits 10 px behind the facing direction and rises 2 px per draw.
                            if(getFrame() == 6 && stunTicks++ < 20)
                                g.drawImage(stunFrames[stunTicks % 2], getX() - (10 * Sprite.direction), getY() - stunTicks * 2, anchor);
                            break;
                    }
            case 4:
                if(lives > 0){
                    // tickCount advances per draw. Draws 1-20 show the player only on even counts,
                    // and the 21st draw resets the count and returns to state 1.
                    if(tickCount++ < 20){
                        // blink while recovering from a hit
                        if(tickCount % 2 == 0)
                            g.drawImage(this.frames[getFrame()], getX(), getY(), anchor);
                    }else{
                        tickCount = 0;
                        state = 1;
                    }
                }
                break;
        }
    }

    /**
     * Draws in the HUD lives and char icon.
     * @param g The Graphics object.
     */
    public final void drawHud(Graphics g){
            
        // Slot i sits at screenWidth - 5 - (5 - i)*7. With screenWidth 240 and 3 lives, full
        // hearts land at 200, 207 and 214, and empty ones at 221 and 228.
        for(int i = lives; i < 5; i++){
            g.drawImage(emptyHeart, Device.screenWidth - 5 - (5 - i) * 7, 2, Graphics.LEFT | Graphics.TOP);
        }
        if(lives > 0){
            for(int i = 0; i < lives; i++){
                g.drawImage(fullHeart, Device.screenWidth - 5 - (5 - i) * 7, 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        g.drawImage(hudIcon, 30 + Device.screenWidth / 2 - 5, 0 + 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * End of the game.
     */
    public final void onDeath(){
            remove();
    }

    /** Updates the player. */
    public final void update() {
        super.update();

        // Unlike Obstacle, steps here are not divided by ten: speed is added to x and acceleration
        // to y as they are.
        if(this.active){
            switch(this.state){
                case 2:
                    switch(this.getFrame()){
                        // Applies the launch acceleration h once, then takes the shared x step
                        // below.
                        case 0:
                            this.setFrame(1);
                            this.setY(this.getY() + this.getAcceleration());
                            break;
                        // Rising, this branch sets the upward step for the lane and moves.
                        // Landing, it snaps y to the ground for the orientation (155 or 195) and
                        // shows frame 4. Each branch returns, so nothing falls through into the
                        // frame-2 case.
                        case 1:
                            this.setFrame(2);
                            switch(this.jumpMode){
                                case -1:
                                    switch(lane){
                                        case 4:
                                            this.setAcceleration(-20);
                                            break;
                                        case 5:
                                            this.setAcceleration(-25);
                                            break;
                                        case 6:
                                            this.setAcceleration(-30);
                                            break;
                                    }
                                    this.setY(this.getY() + this.getAcceleration());
                                    this.setX(this.getX() + this.getSpeed());
                                    return;
                                // With lane 4 and h = -10, y moves -10, -20, 0, +20 and then snaps
                                // to the ground, so the snap absorbs any gap between rise and
                                // fall.
                                case 1:
                                    switch(Device.orientation){
                                        case -1:
                                            setY(155);
                                            break;
                                        case 1:
                                            setY(195);
                                            break;
                                    }
                                    setFrame(4);
                                    this.setDelay(160 + (score / 15));
                                    this.setX(this.getX() + this.getSpeed());
                                    return;
                                default:
                                    this.setX(this.getX() + this.getSpeed());
                                    return;
                            }
                        // At the peak, vertical motion stops and the hang delay is 800, 900 or
                        // 1000 plus score for lanes 4, 5 and 6.
                        case 2:
                            this.setFrame(3);
                            this.setAcceleration(0);
                            switch(lane){
                                case 4:
                                    this.setDelay(800 + score);
                                    break;
                                case 5:
                                    this.setDelay(900 + score);
                                    break;
                                case 6:
                                    this.setDelay(1000 + score);
                                    break;
                            }
                            break;
                        // Starts the descent. Because jumpMode is now 1, the next visit to frame 1
                        // takes the landing branch.
                        case 3:
                            this.setFrame(1);
                            this.jumpMode = 1;
                            switch(lane){
                                case 4:
                                    this.setAcceleration(20);
                                    this.setDelay(120 + (score / 15));
                                    break;
                                case 5:
                                    this.setAcceleration(25);
                                    this.setDelay(100 + (score / 15));
                                    break;
                                case 6:
                                    this.setAcceleration(30);
                                    this.setDelay(80 + (score / 15));
                                    break;
                            }
                            this.setY(this.getY() + this.getAcceleration());
                            break;
                        case 4:
                            this.resetPosition();
                            this.combo = 0;
                            break;
                    }
                    this.setX(this.getX() + this.getSpeed());
                    break;
                // The frame advances first, and the switch acts on the new frame. The y steps are
                // -20, -15, +16, +12, then +12 again on frame 5 (which has no case), a net 5 px
                // down before frame 6 sets y to 195.
                case 3:
                    this.setFrame(getFrame() + 1);
                    switch(getFrame()){
                        case 1:
                            
                            this.setSpeed(10 * Sprite.direction);
                            this.setAcceleration(-20);
                            break;
                        case 2:
                            this.setAcceleration(-15);
                            break;
                        case 3:
                            this.setAcceleration(16);
                            break;
                        case 4:
                            this.setAcceleration(12);
                            break;
                        // Stunned: drift drops to 7 px, the stun counter is cleared, the delay
                        // becomes 1000, and there is no move this step.
                        case 6:
                            this.setSpeed(7 * Sprite.direction);
                            this.setAcceleration(7);
                            this.setY(195);
                            stunTicks = 0;
                            this.setDelay(1000);
                            return;
                        // The player reappears beside the middle (screenWidth/2 + 55 facing -1, or
                        // -60 facing 1) in blink state 4 with the combo cleared. With lives below
                        // 0, only the frame is reset.
                        case 7:
                            // the fall is over, keep playing while lives remain
                            if(lives >= 0){
                                this.resetPosition();
                                this.state = 4;
                                switch(Sprite.direction){
                                    case -1:
                                        setX(Device.screenWidth / 2 + 55);
                                        break;
                                    case 1:
                                        setX(Device.screenWidth / 2 - 60);
                                        break;
                                }
                                this.combo = 0;
                                return;
                            }else{
                                // player is all out of hearts
                                this.setFrame(0);
                                return;
                            }
                    }
                    this.setX(this.getX() + this.getSpeed());
                    this.setY(this.getY() + this.getAcceleration());
                    break;
                case -222: case -111: case -11: case 1: case 4: case 8: case 9: case 11: case 111: case 222:
                    // change the player's x coordinate
                    this.setDelay(200 - (20 * Progress.score / 5));

                    this.setFrame(getFrame() + 1);
                    
                    // animate running and jumping
                    switch(getFrame()){
                        case 1:
                            setSpeed(10 * Sprite.direction);
                            setAcceleration(5);
                            break;
                        case 2:
                            setSpeed(0);
                            setAcceleration(0);
                            break;
                        case 3:
                            setSpeed(-3 * Sprite.direction);
                            setAcceleration(-5);
                            break;
                        case 4:
                            setSpeed(3 * Sprite.direction);
                            setAcceleration(5);
                            break;
                        case 5:
                            setSpeed(0);
                            setAcceleration(0);
                            break;
                        case 6:
                            setFrame(0);
                            setSpeed(-10 * Sprite.direction);
                            setAcceleration(-5);
                            break;
                    }
                    // adjust x,y positions to run in the direction the player is facing
                    setX(getX() + getSpeed());
                    setY(getY() + getAcceleration());    
                    // Each state then steers x toward its slot beside the centre, 2 px per step
                    // unless noted. With screenWidth 240 the slot is 70 facing right and 170
                    // facing left.
                    if(this.state == 11){
                        if(getX() < Device.screenWidth / 2 - 50)
                            setX(getX() + 2);
                        else
                            this.state = 1;
                    }else if(this.state == 111){
                            // State 111, set by turn when facing right, walks left to the slot and
                            // then becomes 8. State -111 becomes 8 at once.
                            if(getX() > Device.screenWidth / 2 - 50)
                                    setX(getX() - 2);
                            else
                                    this.state = 8;
                    }else if(this.state == -111){
                            this.state = 8;
                    }else if(this.state == 8){
                            // State 8 walks toward the slot for the current direction and becomes
                            // 9 there. State 9 has no branch, so it only bobs.
                            switch(Sprite.direction){
                                case -1:
                                    if(getX() < Device.screenWidth / 2 + 50)
                                            setX(getX() + 2);
                                    else
                                            this.state = 9;
                                    break;
                                case 1:
                                    if(getX() > Device.screenWidth / 2 - 50)
                                            setX(getX() - 2);
                                    else
                                            this.state = 9;
                                    break;
                            }
                    }else if(this.state == 1){
                        // head back to the middle of the screen
                            switch(Sprite.direction){
                                // State 1 holds the slot within a 5 px band. Outside the band on
                                // the side away from its facing edge it moves by verticalSpeed/10,
                                // which is 0 for values from -9 to 9. On the other side it moves 2
                                // px back.
                                case -1:
                                    if(getX() < Device.screenWidth / 2 + 50 - 5)
                                        setX(getX() + (verticalSpeed / 10));
                                    else if(getX() > Device.screenWidth / 2 + 50 + 5)
                                        setX(getX() - 2);
                                    break;
                                case 1:
                                    if(getX() > Device.screenWidth / 2 - 50 + 5)
                                        setX(getX() + (verticalSpeed / 10));
                                    else if(getX() < Device.screenWidth / 2 - 50 - 5)
                                        setX(getX() + 2);
                                    break;
                            }
                    }else if(this.state == 222){
                        // State 222 moves right 2 px every step and has no exit here.
                        setX(getX() + 2);
                    }else if(this.state == -222){
                            // State -222 walks left until x is at most screenWidth/2 + 50, then
                            // becomes 8.
                            if(getX() > Device.screenWidth / 2 + 50)
                                setX(getX() - 2);
                            else if(getX() > Device.screenWidth / 2 + 50)
                                setX(getX() - 2);
                            else
                                this.state = 8;
                    }else if(this.state == 4){
                        // State 4 stays pinned to the slot for the whole blink, overriding the
                        // bob's x steps.
                        switch(Sprite.direction){
                            case -1:
                                setX(Device.screenWidth / 2 + 50);
                                break;
                            case 1:
                                setX(Device.screenWidth / 2 - 50);
                                break;
                        }
                    }
                    break;
            }
        }
    }

    public final int getState(){
        return state;
    }

    /**
     * Any value outside the handled codes makes update and draw do nothing.
     */
    public final void setState(int s){
        this.state = s;
    }

    public final int getScore() {
        return score;
    }

    public final void setScore(int s) {
        this.score = s;
    }
}
