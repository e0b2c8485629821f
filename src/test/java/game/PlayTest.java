/*
 * Plays rounds by keypad touches and by moving sprites straight onto the runner, then reads fields
 * of the canvas, ball, progress bar and sprites. It covers the demo before play, lane keys and
 * lives, the time score and bonus banner, the gate that turns the run, the pause menu, game over
 * and exit. ProgressBar.fillOffset and Sprite.direction are static, so one test's changes are
 * visible to the others.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Device;
import unnamed.ProgressBar;
import unnamed.Sprite;

public class PlayTest extends GameTestCase {

    /**
     * Sprite types run from 4 to 6, so the matching lane key is keypad index 11 to 13, which are
     * the digits 4 to 6.
     */
    private int laneKey(int type) {
        return digit(type);
    }

    /**
     * At 80 pixels right of the runner the sprite arrives within a few frames instead of crossing
     * from the right edge, and onUi keeps the move on the event thread with the painting.
     */
    private void bringCurrentSpriteToTheRunner() {
        onUi(new Runnable() {
            public void run() {
                canvas.currentSprite.setX(canvas.ball.getX() + 80);
            }
        });
    }

    @Test
    public void startGameShowsTheInstructionsThenTheDemoThenPlay() {
        toMainMenu(false);
        touch(FIRE);
        assertEquals(1, canvas.menu.state);
        touch(FIRE);
        assertEquals(-3, canvas.state);
        frames(40);
        assertTrue(canvas.settings.timer >= 40);
        touch(FIRE);
        assertEquals(3, canvas.state);
    }

    @Test
    public void theInstructionsDemoLoopsAndSelectReturnsToTheMainMenu() {
        toMainMenu(false);
        // DOWN selects index 1, Instructions, which opens the demo directly; the demo then moves
        // the highlight to 4 and back to 1 by itself, which shows that it loops.
        touch(DOWN);
        touch(FIRE);
        assertEquals(-3, canvas.state);
        assertTrue(until(new Condition() {
            public boolean holds() {
                return canvas.menu.selectedIndex == 4;
            }
        }, 30000));
        assertTrue(until(new Condition() {
            public boolean holds() {
                return canvas.menu.selectedIndex == 1;
            }
        }, 30000));
        assertEquals(-3, canvas.state);
        touch(FIRE);
        assertEquals(1, canvas.state);
        assertEquals(0, canvas.menu.state);
    }

    @Test
    public void theMatchingLaneKeyJumpsTheComingSprite() {
        startPlay();
        touch(laneKey(canvas.currentSprite.getType()));
        assertEquals(1, canvas.ball.combo);
        bringCurrentSpriteToTheRunner();
        assertTrue(until(new Condition() {
            public boolean holds() {
                return canvas.ball.getState() == 2;
            }
        }, 10000));
        assertEquals(5, canvas.ball.lives);
    }

    @Test
    public void aWrongLaneKeyCostsALifeWhenTheSpriteArrives() {
        startPlay();
        // Pressing 4 when the type is 6 and 6 otherwise always picks a key other than the sprite's
        // own type.
        touch(laneKey(canvas.currentSprite.getType() == 6 ? 4 : 6));
        assertEquals(-1, canvas.ball.combo);
        bringCurrentSpriteToTheRunner();
        assertTrue(until(new Condition() {
            public boolean holds() {
                return canvas.ball.getState() == 3;
            }
        }, 10000));
        assertEquals(4, canvas.ball.lives);
    }

    @Test
    public void theScoreRisesWithTheSeconds() {
        startPlay();
        until(new Condition() {
            public boolean holds() {
                return canvas.score > 0;
            }
        }, 10000);
        // The first nonzero score is the baseline, so the next rise is a whole step, and that step
        // is expected to take at least a second.
        final int first = canvas.score;
        long start = System.currentTimeMillis();
        assertTrue(until(new Condition() {
            public boolean holds() {
                return canvas.score > first;
            }
        }, 10000));
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    @Test
    public void tenRightPressesInARowGiveTheBonusBanner() {
        startPlay();
        for (int i = 0; i < 10; i++) {
            // combo is cleared before every press, yet the tenth right press is still expected to
            // show the banner.
            canvas.ball.combo = 0;
            touch(laneKey(canvas.currentSprite.getType()));
        }
        assertTrue(canvas.bannerShown);
        final int score = canvas.score;
        // Within 32 frames the banner must close, and by then the score must be at least 50 above
        // its value when the banner showed.
        frames(32);
        assertFalse(canvas.bannerShown);
        assertTrue(canvas.score >= score + 50);
    }

    @Test
    public void aFullBarBringsTheGateWhichTurnsTheRunAndThenTheNextLevelStarts() {
        startPlay();
        // Setting the static offset to the bar image's width fills the bar at once, so the gate
        // comes without playing a whole level.
        ProgressBar.fillOffset = canvas.progressBar.barImage.getWidth();
        assertTrue(until(new Condition() {
            public boolean holds() {
                return canvas.progressBar.finished;
            }
        }, 5000));
        onUi(new Runnable() {
            public void run() {
                // At 30 pixels right of the runner the gate meets it within a few frames, which
                // turns Sprite.direction and Device.sideOffset to -1.
                canvas.swing.setX(canvas.ball.getX() + 30);
            }
        });
        assertTrue(until(new Condition() {
            public boolean holds() {
                return Sprite.direction == -1;
            }
        }, 5000));
        assertEquals(-1, Device.sideOffset);
        onUi(new Runnable() {
            public void run() {
                // With the run turned, the runner goes 48 pixels past the middle and the gate 18
                // pixels past the right edge. The next level must then start with the bar reset
                // and the gate back at width 16.
                canvas.ball.setX(Device.screenWidth / 2 + 48);
                canvas.swing.setX(Device.screenWidth + 18);
            }
        });
        assertTrue(until(new Condition() {
            public boolean holds() {
                return canvas.progressBar.phase == 2;
            }
        }, 10000));
        assertFalse(canvas.progressBar.finished);
        assertEquals(1, canvas.ball.getState());
        assertEquals(16, canvas.swing.getWidth());
    }

    @Test
    public void hashTogglesPause() {
        startPlay();
        touch(HASH);
        assertTrue(canvas.paused);
        touch(HASH);
        assertFalse(canvas.paused);
    }

    @Test
    public void thePauseMenuContinuesStartsAnewGoesToTheMenuAndExits() {
        startPlay();
        touch(STAR);
        // STAR opens the pause menu. FIRE on its first entry continues, DOWN and FIRE on the
        // second starts anew with a lower score, and two DOWNs and FIRE on the third return to the
        // main menu.
        assertEquals(99, canvas.menu.state);
        touch(FIRE);
        assertEquals(3, canvas.state);
        assertFalse(canvas.paused);
        touch(STAR);
        touch(DOWN);
        canvas.score = 40;
        touch(FIRE);
        assertEquals(3, canvas.state);
        assertTrue(canvas.score < 40);
        touch(STAR);
        touch(DOWN);
        touch(DOWN);
        touch(FIRE);
        assertEquals(1, canvas.state);
        assertEquals(0, canvas.menu.state);
        // Three FIREs go back into play as in startPlay, then UP from the first pause entry wraps
        // to the last, which ends the midlet.
        touch(FIRE);
        touch(FIRE);
        touch(FIRE);
        touch(STAR);
        touch(UP);
        touch(FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void withNoLivesLeftTheGameOverLeadsToTheTotalScoreAndTheSubmitPrompt() {
        startPlay();
        // With one life left, the arriving sprite takes the last one, and the wait also needs
        // ball.counter past 6 before FIRE is pressed.
        canvas.ball.lives = 1;
        bringCurrentSpriteToTheRunner();
        assertTrue(until(new Condition() {
            public boolean holds() {
                return canvas.ball.lives == 0 && canvas.ball.counter > 6;
            }
        }, 10000));
        assertEquals(200, canvas.background.getWidth());
        assertEquals(100, canvas.background.getHeight());
        touch(FIRE);
        assertEquals(11, canvas.state);
        touch(digit(0));
        assertEquals(6, canvas.state);
    }

    @Test
    public void exitInTheMainMenuEndsTheMidlet() {
        toMainMenu(false);
        touch(UP);
        touch(FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
