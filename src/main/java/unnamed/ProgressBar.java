package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a progress bar that is displayed during the game. It is made of
 * a frame, a bar and a fill marker that moves along the bar.
 */
public final class ProgressBar extends Sprite{

    private Image frameImage;   // the frame around the bar
    private Image fillImage;    // the marker that moves along the bar
    public Image barImage;      // the bar itself

    /**
     * Static, so every bar shares this value. reset() does not clear it; the marker stays where it
     * was last clamped.
     */
    public static int fillOffset;

    public int phase;
    
    public boolean finished;
    
    public ProgressBar(){
        super();
        this.image = Device.loadImage("/res/d.png");

        this.frameImage = Device.loadImage("/res/p/d.png");     // the empty progress bar frame
        this.barImage = Device.loadImage("/res/p/d1.png");      // the progress bar
        this.fillImage = Device.loadImage("/res/p/d0.png");     // the fill

        reset();
    }
    
    /** Resets the value of the bar. */
    public final void reset(){
        // reset() clears finished, so the bar can report completion again.
        setDelay(2000);
        setSpeed(-1 * Sprite.direction);
        finished = false;
    }

    /**
     * Draw the progress bar.
     * @param g The Graphics object.
     */
    public final void draw(Graphics g){
        // The frame's right edge sits at x 80 and the bar starts at 85. The marker is centered at
        // 85+fillOffset.
        g.drawImage(this.frameImage, 80, Device.screenHeight - 5 - 10, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(this.barImage, 85, Device.screenHeight - 10 - 10, Graphics.LEFT | Graphics.TOP);
        g.drawImage(this.fillImage, 85 + fillOffset, Device.screenHeight - 10 - 10, Graphics.HCENTER | Graphics.TOP);
    }

    public final void update() {
        super.update();
        
        if(this.active){
            // The marker moves 1 px per update in the facing direction and is clamped to
            // 0..barImage width. finished turns true when it reaches that end and stays true until
            // reset().
            fillOffset += Sprite.direction;
            
            switch(Sprite.direction){
                case -1:
                    if(this.fillOffset < 0){
                        this.fillOffset = 0;
                        if(!this.finished)
                            this.finished = true;
                    }
                    break;
                case 1:
                    if(this.fillOffset > this.barImage.getWidth()){
                        this.fillOffset = this.barImage.getWidth();
                        if(!this.finished)
                            this.finished = true;
                    }
                    break;
            }
        }
    }

}
