/*
 * Reads pixels back from the painted screen to check the colour of the menu highlight and the
 * pressed and released images of the fire key. rowHas scans a band of full-width rows with the
 * alpha byte masked off, so only the RGB has to match.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreenTest extends GameTestCase {

    private boolean rowHas(int top, int height, int rgb) {
        int[] pixels = new int[360 * height];
        shot.getRGB(pixels, 0, 360, 0, top, 360, height);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == rgb) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theMainMenuDrawsTheSelectedEntryInTheHighlightFont() {
        toMainMenu(false);
        frames(1);
        // Rows 90 to 109 hold the selected first entry, drawn in red with no white, and rows 118
        // to 137 hold the next entry in white.
        assertTrue(rowHas(90, 20, 0xd00000));
        assertFalse(rowHas(90, 20, 0xffffff));
        assertTrue(rowHas(118, 20, 0xffffff));
        assertFalse(rowHas(118, 20, 0xd00000));
    }

    @Test
    public void aTouchedKeyShowsItsPressedImageUntilRelease() {
        onUi(new Runnable() {
            public void run() {
                // The point (180, 395) is the one touch(FIRE) presses.
                canvas.pointerPressed(180, 395);
            }
        });
        frames(1);
        assertTrue(rowHas(395, 1, 0x5a5a5a));
        onUi(new Runnable() {
            public void run() {
                canvas.pointerReleased(180, 395);
            }
        });
        frames(1);
        assertTrue(rowHas(395, 1, 0xbebebe));
        assertFalse(rowHas(395, 1, 0x5a5a5a));
    }
}
