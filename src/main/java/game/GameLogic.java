/*
 * Advances a four-phase bar on the shared canvas, moves every sprite with it, and turns each key
 * result into combo and streak state. update resets the swing and the bar, steps the phase, shifts
 * the sprites, picks a random current sprite on entering phase 3, and ends by setting the ball
 * state to 1. handleKey touches only the ball combo, frameCounter and bannerShown.
 */
package game;

import unnamed.Device;
import unnamed.Sprite;

final class GameLogic
{
    final GameCanvasScreen canvas;

    GameLogic(GameCanvasScreen _canvas)
    {
        canvas = _canvas;
    }

    /**
     * Bar phase advances one step per update: 1 (or -1) to 2, 2 to 3, 3 to 4, 4 to 1. Entering 3
     * pulls every sprite back 60 * scale. The update that leaves 4 pushes them forward 50 * scale,
     * so each cycle nets -10 * scale.
     */
    final void update()
    {
        canvas.swing.reset();
        canvas.progressBar.reset();
        // This check must run before the phase switch, because after it a phase of 4 has already
        // become 1.
        if(canvas.progressBar.phase == 4)
        {
            for(int i = 0; i < canvas.sprites.size(); i++)
                ((Sprite) canvas.sprites.elementAt(i)).setY(((Sprite) canvas.sprites.elementAt(i)).getY() + 50 * Sprite.scale);

        }
        switch(canvas.progressBar.phase)
        {
        case -1:
        case 1:
            canvas.progressBar.phase = 2;
            break;

        case 2:
            canvas.progressBar.phase = 3;
            canvas.progressBar.setDelay(800);
            break;

        case 3:
            canvas.progressBar.phase = 4;
            canvas.progressBar.setDelay(800);
            break;

        case 4:
            canvas.progressBar.phase = 1;
            break;

        }
        // Reads the phase just set, so the pull-back lands on the update that enters 3.
        switch(canvas.progressBar.phase)
        {
        case 3:
            // Clearing the sign bit keeps the remainder in 0 to 5: nextInt() of -7 becomes
            // 2147483641, and 2147483641 % 6 = 1. The list must hold at least six sprites.
            int i = (Device.random.nextInt() & Integer.MAX_VALUE) % 6;
            canvas.currentSprite = (Sprite) canvas.sprites.elementAt(i);
            canvas.currentSprite.setRespawned(false);
            for(int j = 0; j < canvas.sprites.size(); j++)
                ((Sprite) canvas.sprites.elementAt(j)).setY(((Sprite) canvas.sprites.elementAt(j)).getY() - 60 * Sprite.scale);

            break;
        }
        canvas.ball.setState(1);
    }

    /**
     * From a count of 0, the tenth true in a row shows the banner and restarts the count. A false
     * sets combo to -1 and clears the streak.
     */
    final void handleKey(boolean flag)
    {
        if(flag)
        {
            canvas.ball.combo = 1;
            if(canvas.frameCounter < 9)
            {
                canvas.frameCounter++;
            } else
            {
                canvas.bannerShown = true;
                canvas.frameCounter = 0;
            }
        } else
        {
            canvas.ball.combo = -1;
            canvas.frameCounter = 0;
        }
    }
}
