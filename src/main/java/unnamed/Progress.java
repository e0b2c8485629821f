/*
 * HUD bar showing the static score that Bush also reads, so its bushes speed up as the score
 * grows. advance changes the score only when the sprite is active after super.update. draw shows
 * up to 8 segments of four pips, then one extra pip per point past 8.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Progress extends Sprite {

    public static int score;    // filled segments: up to 8 normal, 9..33 bonus
    private Image bar;
    private Image badge;
    private Image pip;

    public Progress() {
        setDelay(200);
        setFrame(0);
        bar = Device.loadImage("/res/p/sp.png");
        badge = Device.loadImage("/res/p/s0.png");
        pip = Device.loadImage("/res/p/s2.png");
    }

    public final void draw(Graphics g) {
        g.drawImage(bar, 80, Device.screenHeight - 16 - 10, Graphics.RIGHT | Graphics.BOTTOM);
        /* badge */
        g.drawImage(badge, 85, Device.screenHeight - 22 - 10, Graphics.TOP | Graphics.LEFT);

        if (score < 8) {
            /* normal indicator */
            for (int i = 0; i < score; i++) {
                for (int j = 0; j < 4; j++) {
                    // Segment i holds four pips 2 px apart starting at 85 + 8i, so score 3 places
                    // pips from x 85 to 107.
                    g.drawImage(pip, 85 + j * 2 + i * 8, Device.screenHeight - 21 - 10, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            /* normal indicator */
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 4; j++) {
                    g.drawImage(pip, 85 + j * 2 + i * 8, Device.screenHeight - 21 - 10, Graphics.TOP | Graphics.LEFT);
                }
            }

            /* bonus indicator */
            for (int i = 8; i < score; i++) {
                // Bonus pips start just after the eighth segment ends; score 33 puts the last one
                // at 149 + 48 = 197.
                g.drawImage(pip, 149 + 2 * (i - 8), Device.screenHeight - 21 - 10, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void advance(int type) {
        super.update();

        if (active) {
            // type 3 empties the indicator, anything else adds a segment
            if (type == 3) {
                score = 0;
            } else {
                score++;

                // The clamp at 33 caps the bonus row at 25 pips.
                if (score > 33) {
                    score = 33;
                }

                if (score >= 8) {
                    setDelay(450);
                }
            }
        }
    }
}
