/*
 * Drives the main menu by touches on the drawn keypad: the answers to the sound prompt, the toggle
 * on the Sound entry, the wrap of the highlight at both ends, and the music stopping while another
 * screen is current. Besides the arrow keys, digit 2 moves the highlight up, digit 8 moves it down
 * and digit 5 selects, as the assertions trace.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class MenuTest extends GameTestCase {

    @Test
    public void yesAtTheSoundPromptPlaysMusicAndSelectOpensTheMainMenu() {
        toMainMenu(true);
        assertTrue(canvas.settings.isPlaying());
        assertEquals(1, canvas.state);
        assertEquals(0, canvas.menu.state);
        assertArrayEquals(new String[] {"Start Game", "Instructions", "Sound off", "Top Score", "Global Scorecard",
                "About Kestrel Games", "Exit"}, canvas.menu.items);
    }

    @Test
    public void noAtTheSoundPromptLeavesTheMusicOffUntilTheSoundEntryTurnsItOn() {
        until(new Condition() {
            public boolean holds() {
                return canvas.state == -11;
            }
        }, 20000);
        touch(HASH);
        assertEquals(0, canvas.state);
        // After No, digit 5 takes the place of the FIRE that toMainMenu would press, and the Sound
        // entry then offers to turn sound on.
        touch(digit(5));
        assertFalse(canvas.settings.isPlaying());
        assertEquals("Sound on", canvas.menu.items[2]);
        // From index 0, DOWN and digit 8 each move one step and reach index 2, the Sound entry,
        // before FIRE toggles it.
        touch(DOWN);
        touch(digit(8));
        touch(FIRE);
        assertEquals("Sound off", canvas.menu.items[2]);
        assertTrue(canvas.settings.isPlaying());
        touch(digit(5));
        assertEquals("Sound on", canvas.menu.items[2]);
        assertFalse(canvas.settings.isPlaying());
    }

    @Test
    public void upAndDownMoveTheHighlightAndWrapAtBothEnds() {
        toMainMenu(false);
        // UP on the first of the seven entries wraps to index 6, and later DOWN then digit 8 go
        // from 5 to 6 to 0.
        touch(UP);
        assertEquals(6, canvas.menu.selectedIndex);
        touch(digit(2));
        assertEquals(5, canvas.menu.selectedIndex);
        touch(DOWN);
        touch(digit(8));
        assertEquals(0, canvas.menu.selectedIndex);
    }

    @Test
    public void hidingTheCanvasStopsTheMusicAndShowingItResumesIt() {
        toMainMenu(true);
        Display.getDisplay(midlet).setCurrent(new Form("other"));
        // The painted frames run on the event thread after the display change, so the change has
        // been handled before the check.
        frames(2);
        assertFalse(canvas.settings.isPlaying());
        Display.getDisplay(midlet).setCurrent(canvas);
        frames(2);
        assertTrue(canvas.settings.isPlaying());
    }
}
