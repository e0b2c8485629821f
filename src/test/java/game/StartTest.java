/*
 * Polls the canvas from state -1 until it reaches state -11 within the 20000 limit given to until,
 * requiring the largest frameCounter seen meanwhile to exceed 90.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestCase {

    @Test
    public void splashBarFillsThenTheSoundPromptShows() {
        assertEquals(-1, canvas.state);
        // An array, because the anonymous Condition cannot assign a captured local variable.
        final int[] widest = new int[1];
        assertTrue(until(new Condition() {
            public boolean holds() {
                widest[0] = Math.max(widest[0], canvas.frameCounter);
                return canvas.state == -11;
            }
        }, 20000));
        assertTrue(widest[0] > 90);
    }
}
