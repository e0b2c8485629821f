/*
 * Advances the game screen by one frame and handles presses, working only through the given
 * GameScreen. The vehicle tick cycles 1, 2, 3, 4, then back to 1.
 */
package game;

import unnamed.Controls;
import unnamed.Device;

final class Updater
{
	final void update()
	{
		canvas.rotor.update();
		canvas.vehicle.reset();
		if ( canvas.vehicle.tick == 4 )
		{
			for ( int l = 0; l < canvas.items.size(); l++ )
				((Controls)canvas.items.elementAt(l)).setY(((Controls)canvas.items.elementAt(l)).getY() + 50 * Controls.scale);

		}
		switch ( canvas.vehicle.tick )
		{
		default:
			break;

		case -1: 
		case 1:
			canvas.vehicle.tick = 2;
			break;

		case 2:
			canvas.vehicle.tick = 3;
			canvas.vehicle.setDelay(800);
			break;

		case 3:
			canvas.vehicle.tick = 4;
			canvas.vehicle.setDelay(800);
			break;

		case 4:
			canvas.vehicle.tick = 1;
			break;
		}
		switch ( canvas.vehicle.tick )
		{
		case 3:
			// Masking the sign bit keeps the remainder in 0..5, so items needs at least six
			// entries.
			int index = (Device.random.nextInt() & 0x7fffffff) % 6;
			canvas.currentSprite = (Controls)canvas.items.elementAt(index);
			canvas.currentSprite.setActive(false);
			for ( int j = 0; j < canvas.items.size(); j++ )
				((Controls)canvas.items.elementAt(j)).setY(((Controls)canvas.items.elementAt(j)).getY() - 60 * Controls.scale);

			break;

		case 1:
		case 2:
		case 4:
		default:
			break;
		}
		canvas.player.step(1);
	}

	/**
	 * A press adds one to canvas.tick up to 9; the next press sets bonusPending and restarts at 0.
	 * A release resets the count.
	 */
	final void setPressed(boolean flag)
	{
		if ( flag )
		{
			canvas.player.direction = 1;
			if ( canvas.tick < 9 )
				canvas.tick++;
			else
			{
				canvas.bonusPending = true;
				int previous = canvas.tick;
				canvas.tick = 0;
			}
		} else
		{
			canvas.player.direction = -1;
			int previous = canvas.tick;
			canvas.tick = 0;
		}
	}

	final GameScreen canvas;

	Updater(GameScreen gamescreen)
	{
		canvas = gamescreen;
	}
}
