package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Background made of three copies of one randomly chosen image, placed side by side with 10 px
 * gaps. Each copy wraps to the far end as it scrolls.
 */
public class ScrollingBackground extends Sprite{

    private Image nearImage;
    private Image midImage;
    private Image farImage;

    private int secondX;
    private int thirdX;
    
    Random random;

    public ScrollingBackground(){
        super();
        
        this.nearImage = Device.loadImage("/res/bg1.png");
        this.midImage = Device.loadImage("/res/bg2.png");
        this.farImage = Device.loadImage("/res/bg3.png");
        
        // update moves the copies by speed/10 once every 200 ms.
        setDelay(200);
        setFrame(0);
        setY(195);
        
        chooseBackground();
        
    }
    
    
    /** 
     * Randomly chooses a background and lays out its three copies.
     */
    public final void chooseBackground(){
        // randomly choose a background
        int choice = (Device.random.nextInt() & Integer.MAX_VALUE) % 3 + 1;
        
        // choice is always 1 to 3. Masking with Integer.MAX_VALUE clears the sign bit, so % 3 is
        // never negative.
        switch(choice){
            case 1:
                image = nearImage;
                setWidth(211);
                break;
            case 2:
                image = midImage;
                setWidth(258);
                break;
            case 3:
                image = farImage;
                setWidth(271);
                break;
        }
        
        // reset the coordinates of the background images
        switch(Sprite.direction){
            // Copies are laid right to left from the right screen edge. For example, with a 240 px
            // screen and a 100 px image, x values are 140, 30 and -80.
            case -1:
                setX(Device.screenWidth - image.getWidth());
                this.secondX = Device.screenWidth - (2 * image.getWidth() + 10);
                this.thirdX = Device.screenWidth - (image.getWidth() * 3 + 20);
                break;
            // Copies are laid left to right from 0, at 0, w+10 and 2w+20.
            case 1:
                setX(0);
                this.secondX = getX() + image.getWidth() + 10;
                this.thirdX = getX() + (2 * image.getWidth()) + 20;
                break;
        }
        
        // set the speed
        setSpeed(-10 * Sprite.direction);
    }

    /**
     * Draw the background.
     * @param g The Graphics object.
     */
    public void draw(Graphics g){
        // LEFT|BOTTOM puts each image's bottom edge at y (195), right on top of the black strip.
        g.drawImage(image, getX(), getY(), Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(image, secondX, getY(), Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(image, thirdX, getY(), Graphics.LEFT | Graphics.BOTTOM);

        // draw a black strip below the background
        g.setColor(0x00);
        g.fillRect(0, 195, Device.screenWidth, 2);
    }

    public void update(){
        super.update();

        if(this.active){
            // if the background scrolls completely off the screen, 
            // then set its position on the other side of the first image        
            switch(Sprite.direction){
                // A copy that passes screenWidth+10 jumps back three slots (3w+30), behind the
                // leftmost copy, keeping the pixels it went past.
                case -1:
                    if(getX() >= Device.screenWidth + 10)
                        setX(getX() - (3 * image.getWidth() + 30));
                    if(secondX >= Device.screenWidth + 10)
                        secondX -= 3 * image.getWidth() + 30;
                    if(thirdX >= Device.screenWidth + 10)
                        thirdX -= 3 * image.getWidth() + 30;
                    break;
                // A copy whose right edge passes -10 jumps on three slots (3w+30), past the
                // rightmost copy, keeping the pixels it went past.
                case 1:
                    // image will be moving to the left (off the left side of the screen)
                    // if this is true, then reset its position to the right side
                    if(getX() + image.getWidth() <= -10)
                        setX(getX() + 3 * image.getWidth() + 30);
                    if(secondX + image.getWidth() <= -10)
                        secondX += 3 * image.getWidth() + 30;
                    if(thirdX + image.getWidth() <= -10)
                        thirdX += 3 * image.getWidth() + 30;
                    break;
            }

            // adjust x positions to scroll in direction player is facing
            setX(getX() + getSpeed() / 10);
            // All three copies move by the same amount, so the 10 px gaps between them hold.
            secondX += getSpeed() / 10;
            thirdX += getSpeed() / 10;
        }
    }


}
