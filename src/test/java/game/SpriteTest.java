/*
 * Checks sprite movement and timing, both in running play and on sprites built directly, plus the
 * overlap and hit-test helpers. Any test that changes the static Sprite.direction restores it,
 * because every sprite reads that same value.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Car;
import unnamed.Collision;
import unnamed.Device;
import unnamed.Obstacle;
import unnamed.Player2;
import unnamed.ProgressBar;
import unnamed.Sign;
import unnamed.Sprite;

public class SpriteTest extends GameTestCase {

    @Test
    public void inPlayTheSpritesComeFromTheRightAndTheSceneryScrolls() throws InterruptedException {
        startPlay();
        final Sprite first = canvas.currentSprite;
        final int[] start = {first.getX(), canvas.ground.getX(), canvas.cloud.getX(), canvas.rocks[0].getX(),
                canvas.ball.getX(), ProgressBar.fillOffset};
        assertTrue(start[0] > Device.screenWidth);
        final int[] lowest = {canvas.ball.getY()};
        final int[] highest = {canvas.ball.getY()};
        // The condition never holds, so until just paints frames for 2.5 seconds while it records
        // the runner's lowest and highest y.
        until(new Condition() {
            public boolean holds() {
                lowest[0] = Math.min(lowest[0], canvas.ball.getY());
                highest[0] = Math.max(highest[0], canvas.ball.getY());
                return false;
            }
        }, 2500);
        // The first sprite may already have been replaced, so either it moved left or another
        // sprite is current.
        assertTrue(first.getX() < start[0] || canvas.currentSprite != first);
        assertTrue(canvas.ground.getX() < start[1]);
        assertTrue(canvas.cloud.getX() < start[2]);
        assertTrue(canvas.rocks[0].getX() < start[3]);
        assertTrue(highest[0] > lowest[0]);
        assertTrue(ProgressBar.fillOffset > start[5]);
    }

    @Test
    public void theStepDelayGatesEachStep() throws InterruptedException {
        Sign sign = new Sign();
        // The first update passes the delay because lastStep starts at 0, an immediate second
        // update is held back, and after 80 ms the frame wraps to 0.
        sign.update();
        assertEquals(1, sign.getFrame());
        sign.update();
        assertEquals(1, sign.getFrame());
        Thread.sleep(80);
        sign.update();
        assertEquals(0, sign.getFrame());
    }

    @Test
    public void anObstacleWrapsAtTheLeftEdgeAndTurnsAroundWithTheDirection() {
        Obstacle obstacle = new Obstacle(1);
        obstacle.configure(1);
        // At x = -51 the obstacle is past the left edge and respawns beyond the right edge.
        // Reversing with direction -1 mirrors it to -30 and flips the speed's sign.
        assertEquals(-75, obstacle.getSpeed());
        obstacle.setX(-51);
        obstacle.update();
        assertTrue(obstacle.isRespawned());
        assertEquals(Device.screenWidth + 30 - 7, obstacle.getX());
        Sprite.direction = -1;
        try {
            obstacle.reverse();
        } finally {
            Sprite.direction = 1;
        }
        assertEquals(-30, obstacle.getX());
        assertEquals(75, obstacle.getSpeed());
    }

    @Test
    public void overlapIsStrictAndTouchesCountOnlyInsideTheKey() {
        assertTrue(Sprite.overlaps(0, 0, 10, 10, 9, 9, 10, 10));
        // Boxes that only touch at x = 10 do not overlap, and a box sized -10 from 5 ends at -5,
        // left of the other box.
        assertFalse(Sprite.overlaps(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(Sprite.overlaps(0, 0, 10, 10, 5, 5, -10, -10));
        assertTrue(Collision.contains(90, 360, 90, 360, 180, 70));
        assertFalse(Collision.contains(270, 360, 90, 360, 180, 70));
        assertFalse(Collision.contains(100, 430, 90, 360, 180, 70));
    }

    @Test
    public void theCarRunsItsFramesAndRespawns() {
        Car car = new Car(new Player2());
        car.setLane(2);
        for (int i = 0; i < 14; i++) {
            // The delay is set to 0 before each update so the clock never holds a step back.
            // Fourteen steps run without a respawn, and the fifteenth respawns with frame 0 and a
            // type from 4 to 6.
            car.setDelay(0);
            car.update();
            assertFalse(car.isRespawned());
        }
        assertEquals(-150, car.getWidth());
        car.setDelay(0);
        car.update();
        assertTrue(car.isRespawned());
        assertEquals(0, car.getFrame());
        assertTrue(car.getType() >= 4 && car.getType() <= 6);
    }
}
