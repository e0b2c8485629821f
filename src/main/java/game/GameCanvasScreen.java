/*
 * Runs a touch-driven arcade game on a full-screen MIDP Canvas. A background thread requests a
 * repaint about every 60 ms, and paint both draws and advances the screen chosen by the integer
 * state: loading bar, sound prompt, menu, demo, live play or score submission. Taps on a drawn
 * 17-key keypad become key codes, which pointerPressed dispatches by the same state. The run loop
 * and paint share the seconds and running fields, which pace sprite ticks and the difficulty
 * steps. Sprites are addressed by fixed positions in the sprites vector, and the static
 * Sprite.direction with Device.sideOffset mirrors every collision box when the gate turns play
 * around.
 */
package game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ScrollingBackground;
import unnamed.Car;
import unnamed.Collision;
import unnamed.Progress;
import unnamed.Device;
import unnamed.ProgressBar;
import unnamed.Obstacle;
import unnamed.Player2;
import unnamed.Bush;
import unnamed.Cloud;
import unnamed.Sprite;
import unnamed.Gate;
import unnamed.Pedestrian;
import unnamed.Sign;

public final class GameCanvasScreen extends Canvas implements Runnable {
	GameMIDlet midlet;
	int frameCounter;
	int score;
	/**
	 * Screen selector read by both paint and pointerPressed: -1 loading bar, -11 sound prompt, 0 a
	 * full-screen image, 1 menu, -3 and -5 demo, 3 play, 11 total score, 6 submit prompt.
	 */
	int state;
	boolean bannerShown;
	MenuScreen menu;
	private Image splashImage;
	Image scoreIcon;
	Image background;
	private Image soundImage;
	Image[] digitImages;
	Image[] pressImages;
	ScoreSubmitForm scoreScreen;
	GlobalScorecardForm prompt;
	Device settings;
	private GameLogic scene;
	private Thread gameThread;
	/**
	 * The sprite the player must answer in play and the one moved in the demo; every assignment
	 * takes it from the sprites vector.
	 */
	Sprite currentSprite;
	Player2 ball;
	ScrollingBackground ground;
	Sign sign;
	Cloud cloud;
	Gate swing;
	ProgressBar progressBar;
	Bush[] rocks;
	Progress progress;
	private Pedestrian pedestrianOne;
	private Pedestrian pedestrianTwo;
	Obstacle slotThree;
	Obstacle slotSix;
	private Obstacle slotOne;
	private Obstacle slotTwo;
	private Obstacle slotFour;
	private Obstacle slotFive;
	private Car bubble;
	/**
	 * The gate flip reverses only the sprites held here, so slotThree and slotSix are not touched
	 * by that loop.
	 */
	Vector sprites;
	/**
	 * pressedIndex picks the keypad image paint draws in its down state; pressedKey keeps the
	 * latest hit key's code after release and is what pointerPressed dispatches.
	 */
	private int pressedIndex;
	private int pressedKey;
	private int[] keyX;
	private int[] keyY;
	private int[] keyWidths;
	private boolean keyDown;
	private Image[] keyImagesDown;
	private Image[] keyImagesUp;
	boolean paused;
	/**
	 * Set only when hideNotify stopped playing music, so showNotify resumes music that it stopped
	 * and nothing else.
	 */
	private boolean pausedByHide;
	/**
	 * Whole seconds of unpaused time counted by run; paint's difficulty step fires when this is a
	 * multiple of 6 and then sets it back to 1.
	 */
	int seconds;
	private long frameStartTime;
	private long frameElapsed;
	private long secondStartTime;
	/**
	 * True during each one-second window of run; paint calls the tick methods only when it sees
	 * this false, which is only between the end of one window and the start of the next.
	 */
	boolean running;

	public GameCanvasScreen(GameMIDlet midlet, Device settings) {
		// on-screen keypad below the play area: soft keys and fire, arrows, then digits
		this.keyX = new int[] { 0, 90, 270, 0, 90, 180, 270, 0, 72, 144, 216, 288, 0, 72, 144, 216, 288 };
		// Rows sit 70 px apart, the same hit height pointerPressed uses; each row spans 360 px, as
		// 90/180/90, four 90s, or five 72s.
		this.keyY = new int[] { 360, 360, 360, 430, 430, 430, 430, 500, 500, 500, 500, 500, 570, 570, 570, 570, 570 };
		this.keyWidths = new int[] { 90, 180, 90, 90, 90, 90, 90, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72 };
		this.keyImagesDown = new Image[17];
		this.keyImagesUp = new Image[17];
		this.pausedByHide = false;
		this.midlet = midlet;
		this.setFullScreenMode(true);
		this.prompt = new GlobalScorecardForm(midlet);
		this.settings = settings;
		// Sprite.direction is static and shared by every sprite; play starts in direction 1, and
		// Device.sideOffset is 0 for direction 1 and -1 for direction -1, as the gate flip also
		// sets it.
		Sprite.direction = 1;
		if (1 == 1) {
			Device.sideOffset = 0;
		} else {
			Device.sideOffset = -1;
		}

		// Start on the loading bar with sound enabled; paint moves on to the sound prompt when
		// frameCounter reaches 106.
		this.state = -1;
		settings.soundState = 1;
		this.menu = new MenuScreen(this, 0);
		this.progress = new Progress();
		this.background = Device.loadImage("/res/l_s60.png");
		this.soundImage = Device.loadImage("/sound.png");
		Device.loadImage("/aru.png");
		Device.loadImage("/ard.png");
		this.digitImages = new Image[10];

		int i;
		for (i = 0; i < this.digitImages.length; ++i) {
			// digitImages[d] draws decimal digit d of the score.
			this.digitImages[i] = Device.loadImage("/res/p/n/" + i + ".png");
		}

		this.pressImages = new Image[3];

		for (i = 0; i < this.pressImages.length; ++i) {
			// pressImages[i] belongs to sprite type i + 4, matching the getType() - 4 lookup in
			// play.
			this.pressImages[i] = Device.loadImage("/res/n" + (i + 4) + ".png");
		}

		this.scoreIcon = Device.loadImage("/res/p/sc.png");
		// The order in sprites is fixed: 0-3 are slotOne, slotTwo, slotFour, slotFive, 4-5 the
		// pedestrians, 6 the bubble. elementAt(4) and (5) are cast to Pedestrian and
		// elementAt(6) to Car, so the addElement order below must not change. slotThree and
		// slotSix stay out of the list.
		this.sprites = new Vector();
		this.ball = new Player2();
		this.ground = new ScrollingBackground();
		this.progressBar = new ProgressBar();
		this.swing = new Gate();
		this.sign = new Sign();
		this.cloud = new Cloud();
		this.slotThree = new Obstacle(3);
		this.slotSix = new Obstacle(6);
		this.slotOne = new Obstacle(1);
		this.sprites.addElement(slotOne);
		this.slotTwo = new Obstacle(2);
		this.sprites.addElement(this.slotTwo);
		this.slotFour = new Obstacle(4);
		this.sprites.addElement(this.slotFour);
		this.slotFive = new Obstacle(5);
		this.sprites.addElement(this.slotFive);
		this.pedestrianOne = new Pedestrian();
		pedestrianOne.setup(1);
		this.sprites.addElement(this.pedestrianOne);
		this.pedestrianTwo = new Pedestrian();
		pedestrianTwo.setup(2);
		this.sprites.addElement(this.pedestrianTwo);
		this.bubble = new Car(this.ball);
		this.sprites.addElement(this.bubble);
		// i is reused as the keypad index; keypad_1 to keypad_17 give the pressed (_1) and
		// released (_0) images for keys 0 to 16.
		i = 0;

		try {
			while (i < this.keyImagesDown.length) {
				keyImagesDown[i] = Image.createImage("/keypad/keypad_" + (i + 1) + "_1.png");
				keyImagesUp[i] = Image.createImage("/keypad/keypad_" + (i + 1) + "_0.png");
				i++;
			}

		} catch (IOException e) {
			// An IOException ends the loop, leaving that key and every later one with null images.
			e.printStackTrace();
		}
		// The thread starts only after the images the loading state draws have been loaded.
		this.startThread();
	}

	final void startThread() {
		// Calls from the game thread itself are ignored; any other caller starts a fresh thread
		// running run().
		if (Thread.currentThread() != this.gameThread) {
			this.gameThread = new Thread(this);
			this.gameThread.start();
		}
	}

	final void startGame() {
		// Resets a round and enters play state 3; reached from the demo, from select during the
		// demo and from the pause menu's restart item.
		this.frameCounter = 0;
		this.state = 3;
		this.paused = false;
		this.seconds = 0;
		Device.orientation = 1;
		Sprite.direction = 1;
		this.score = 0;
		this.background = null;
		// bs.png becomes the background, which play draws as the rising banner while bannerShown
		// is set.
		this.background = Device.loadImage("/res/bs.png");
		// Drops the previous GameLogic and score form before the new round's GameLogic is built.
		this.releaseMemory();
		this.scene = new GameLogic(this);
		// Every sprite is set up again by its slot or variant number, since the demo's layoutMenu
		// moved and resized them.
		slotThree.configure(3);
		slotSix.configure(6);
		this.pedestrianOne.setup(1);
		this.pedestrianTwo.setup(2);
		slotOne.configure(1);
		slotTwo.configure(2);
		slotFour.configure(4);
		slotFive.configure(5);
		bubble.setLane(1);
		// Direction is 1 here, so the bubble is anchored by its bottom-left corner and gets speed
		// -1 * 1 * 50 = -50; the -1 case mirrors the anchor.
		switch (Sprite.direction) {
			case -1:
				bubble.anchor = Graphics.RIGHT | Graphics.BOTTOM;
				break;
			case 1:
				bubble.anchor = Graphics.LEFT | Graphics.BOTTOM;
		}

		bubble.setSpeed(-1 * Sprite.direction * 50);
		bubble.setX(Device.screenWidth / 2 + 40);
		bubble.offsetX = 65;
		bubble.setFrameCount(14);
		bubble.setWidth(65);
		bubble.setHeight(50);
		Progress.score = 0;
		this.ball.reset();
		// Two bushes: index 1 is drawn behind the player and index 0 in front of it.
		this.rocks = new Bush[2];

		for (int i = 0; i < this.rocks.length; ++i) {
			this.rocks[i] = new Bush(i);
			this.rocks[i].setPosition(i);
		}

		this.progressBar.reset();
		this.progressBar.phase = -1;
		// fillOffset is static on ProgressBar, so it is reset through the class.
		ProgressBar.fillOffset = 0;
		this.swing.reset();
		// Clearing the sign bit keeps the remainder in 0..3, so a game starts on one of the four
		// obstacle slots, never on a pedestrian or the bubble.
		int first = (Device.random.nextInt() & Integer.MAX_VALUE) % 4;
		this.currentSprite = (Sprite) this.sprites.elementAt(first);
	}

	/**
	 * Makes the GameLogic and score form collectable; scene is then null, so state 3 must not be
	 * painted unpaused or given keys until startGame builds a new one.
	 */
	final void releaseMemory() {
		this.scene = null;
		this.scoreScreen = null;
		System.gc();
	}

	public final void paint(Graphics graphics) {
		// The keypad is drawn every frame before anything else, with the held key in its down
		// image; the clip set afterwards keeps each screen's drawing inside the game area.
		for (int i = 0; i < this.keyImagesDown.length; i++) {
			if (this.keyDown && this.pressedIndex == i)
				graphics.drawImage(this.keyImagesDown[i], this.keyX[i], this.keyY[i], 20);
			else {
				graphics.drawImage(this.keyImagesUp[i], this.keyX[i], this.keyY[i], 20);
			}
		}
		graphics.setClip(0, 0, Device.screenWidth, Device.screenHeight);
		switch (this.state) {
			case -11:
				graphics.setColor(16777215);
				// Sound prompt: white screen, centred sound image, Yes over the left soft key and
				// No over the right; either soft key leaves it.
				graphics.fillRect(0, 0, Device.screenWidth, Device.screenHeight + 20);
				graphics.drawImage(this.soundImage, Device.screenWidth / 2, Device.screenHeight / 2, 3);
				TextRenderer.setFont(0);
				TextRenderer.drawText(graphics, "No(#)", Device.screenWidth - 5, Device.screenHeight - 18, 24);
				TextRenderer.drawText(graphics, "Yes(*)", 5, Device.screenHeight - 18, 20);
				return;
			case -5:
				paintGame(graphics);
				return;
			case -3:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Device.screenWidth, Device.screenHeight);
				// frameCounter climbs to 20 and stays there, since reaching 21 steps it back.
				++this.frameCounter;
				switch (this.frameCounter) {
					case 21:
						--this.frameCounter;
						break;
					default:
						break;
				}
				this.paintGame(graphics);
				return;
			case -1:
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, Device.screenWidth, Device.screenHeight);
				graphics.drawImage(this.background, Device.screenWidth / 2, Device.screenHeight / 2, 3);
				// Loading bar: a red bar frameCounter - 5 px wide grows inside a 100-px black
				// track. The steps below change its pace: net one count per frame up to about 10,
				// two until about 15, one until about 60, two until about 90, then one.
				++this.frameCounter;
				if (this.frameCounter < 105) {
					graphics.setColor(0, 0, 0);
					graphics.fillRect((Device.screenWidth - 100) / 2, Device.screenHeight - 20, 100, 10);
				}

				if (this.frameCounter <= 105 && this.frameCounter >= 5) {
					if (this.frameCounter > 10 && this.frameCounter <= 90) {
						++this.frameCounter;
					}

					if (this.frameCounter > 15 && this.frameCounter <= 60) {
						--this.frameCounter;
					}

					graphics.setColor(255, 0, 0);
					graphics.fillRect((Device.screenWidth - 100) / 2, Device.screenHeight - 20, this.frameCounter - 5, 10);
				}

				// At 106 the prompt image replaces the background and state -11 begins with
				// frameCounter reset; at 105 the full bar shows for one frame.
				switch (this.frameCounter) {
					case 106:
						this.state = -11;
						this.frameCounter = 0;
						this.background = null;
						this.background = Device.loadImage("/res/it.png");
						break;
					case 105:
						return;
					default:
						return;
				}
				return;
			case 0:
				// Full-screen image loaded when the loading bar ended; select moves on to the
				// menu.
				graphics.drawImage(this.background, 0, 0, 20);
				return;
			case 1:
				this.menu.paint(graphics);
				return;
			case 2:
				return;
			case 3:
				if (!this.paused) {
					// Live play: draw the HUD and the scene back to front, then tick and update
					// the pieces and resolve collisions. None of this runs while paused, so
					// nothing moves while the PAUSE text shows.
					GameLogic logic = this.scene;
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, Device.screenWidth, 260);
					GameCanvasScreen canvas = logic.canvas;
					graphics.drawImage(canvas.scoreIcon, 2, 2, 20);
					// Five digits 11 px apart, most significant first; e.g. score 1234 draws 0, 1,
					// 2, 3, 4. The first index is score / 10000, so score must stay below 100000
					// to fall inside the ten digit images.
					int digits = canvas.score;
					graphics.drawImage(canvas.digitImages[digits / 10000], 62, 2, 20);
					digits %= 10000;
					graphics.drawImage(canvas.digitImages[digits / 1000], 73, 2, 20);
					digits %= 1000;
					graphics.drawImage(canvas.digitImages[digits / 100], 84, 2, 20);
					digits %= 100;
					graphics.drawImage(canvas.digitImages[digits / 10], 95, 2, 20);
					digits %= 10;
					graphics.drawImage(canvas.digitImages[digits], 106, 2, 20);
					logic.canvas.sign.draw(graphics);
					logic.canvas.cloud.draw(graphics);
					logic.canvas.slotThree.draw(graphics);
					logic.canvas.slotSix.draw(graphics);
					logic.canvas.ground.draw(graphics);
					logic.canvas.rocks[1].draw(graphics);
					if (logic.canvas.progressBar.finished) {
						logic.canvas.swing.draw(graphics);
					} else {
						logic.canvas.currentSprite.draw(graphics);
					}

					logic.canvas.ball.draw(graphics);
					logic.canvas.ball.drawHud(graphics);
					// Drawn after the player, the front bush is the only piece that can cover it.
					logic.canvas.rocks[0].draw(graphics);
					graphics.setColor(16777215);
					// The white strip from y 262 covers everything below the play field. The bars
					// are drawn after it so they show on top.
					graphics.fillRect(0, 262, Device.screenWidth, Device.screenHeight - 142);
					logic.canvas.progressBar.draw(graphics);
					logic.canvas.progress.draw(graphics);
					// The prompt shows only while the progress bar waits (phase -1) and its fillOffset
					// is within two thirds of its bar image width.
					if (logic.canvas.progressBar.phase == -1 && ProgressBar.fillOffset <= 2 * logic.canvas.progressBar.barImage.getWidth() / 3) {
						// The prompt is centred half a sprite width ahead in the travel direction,
						// 10 px above the sprite's top; the bubble uses its offsetX instead of its
						// width. getType() must be 4, 5 or 6 to index pressImages.
						int spriteWidth = logic.canvas.currentSprite.getWidth();
						if (logic.canvas.currentSprite instanceof Car) {
							spriteWidth = ((Car) logic.canvas.currentSprite).offsetX;
						}

						graphics.drawImage(logic.canvas.pressImages[logic.canvas.currentSprite.getType() - 4], logic.canvas.currentSprite.getX() + spriteWidth / 2 * Sprite.direction, logic.canvas.currentSprite.getY() - logic.canvas.currentSprite.getHeight() - 10, 33);
					}

					if (logic.canvas.bannerShown) {
						// The post-increment gives 30 drawn frames, the image rising 2 px each to
						// 60 px above centre; on the 31st the banner ends, frameCounter resets and
						// 50 points are added.
						if (logic.canvas.frameCounter++ < 30) {
							graphics.drawImage(logic.canvas.background, Device.screenWidth / 2, Device.screenHeight / 2 - 2 * logic.canvas.frameCounter, 3);
						} else {
							logic.canvas.bannerShown = false;
							logic.canvas.frameCounter = 0;
							logic.canvas.score += 50;
						}
					}

					// Once lives run out, ball.counter counts frames: at 5 the game-over image
					// replaces background, and from 7 on it is drawn centred each frame.
					if (logic.canvas.ball.lives <= 0) {
						++logic.canvas.ball.counter;
						switch (logic.canvas.ball.counter) {
							case 5:
								logic.canvas.background = null;
								logic.canvas.background = Device.loadImage("/res/go.png");
								break;
							default:
								break;
						}

						if (logic.canvas.ball.counter > 6) {
							graphics.drawImage(logic.canvas.background, Device.screenWidth / 2, Device.screenHeight / 2, 3);
						}
					}

					// tick runs only in the gap between run's one-second windows, while update
					// runs every frame; a player with no lives left stops ticking but keeps
					// updating.
					if (!logic.canvas.running) {
						if (logic.canvas.ball.lives >= 1) {
							logic.canvas.ball.tick();
						}

						logic.canvas.ground.tick();
						logic.canvas.sign.tick();
						logic.canvas.cloud.tick();

						for (int i = 0; i < logic.canvas.rocks.length; ++i) {
							logic.canvas.rocks[i].tick();
						}

						logic.canvas.slotThree.tick();
						logic.canvas.slotSix.tick();
					}

					logic.canvas.ball.update();
					logic.canvas.ground.update();
					logic.canvas.sign.update();
					logic.canvas.cloud.update();

					for (int i = 0; i < logic.canvas.rocks.length; ++i) {
						logic.canvas.rocks[i].update();
					}

					logic.canvas.slotThree.update();
					logic.canvas.slotSix.update();
					logic.canvas.progress.advance(logic.canvas.ball.getState());
					if (logic.canvas.progressBar.finished) {
						// Gate phase: a 5x30 probe 25 px ahead of the player is tested against the
						// gate's box, shifted left by width + 50 when sideOffset is -1. On contact
						// play turns around: direction flips, the gate and every vector sprite
						// reverse, bushes and ground are reset, and sideOffset follows the new
						// direction.
						if (Sprite.overlaps(logic.canvas.ball.getX() + 25 * Sprite.direction, logic.canvas.ball.getY() - 35, 5, 30, logic.canvas.swing.getX() + (logic.canvas.swing.getWidth() + 50) * Device.sideOffset, logic.canvas.swing.getY() - 20, logic.canvas.swing.getWidth(), logic.canvas.swing.getHeight())) {
							Sprite.direction *= -1;
							logic.canvas.swing.setSpeed(-logic.canvas.swing.getSpeed());

							int i;
							for (i = 0; i < logic.canvas.rocks.length; ++i) {
								logic.canvas.rocks[i].setPosition(i);
							}

							logic.canvas.ground.chooseBackground();
							logic.canvas.ball.turn();

							for (i = 0; i < logic.canvas.sprites.size(); ++i) {
								((Sprite) logic.canvas.sprites.elementAt(i)).reverse();
							}

							if (Sprite.direction == 1) {
								Device.sideOffset = 0;
							} else {
								Device.sideOffset = -1;
							}

							logic.canvas.swing.setWidth(-10);
							logic.canvas.swing.setHeight(-10);
						}

						if (!logic.canvas.running) {
							logic.canvas.swing.tick();
						}

						logic.canvas.swing.update();
						// In player state 9, logic.update() is called once the gate's x is below 0
						// for direction 1 or beyond screenWidth + 20 for direction -1; combo is
						// cleared every frame of that state.
						if (logic.canvas.ball.getState() == 9) {
							switch (Sprite.direction) {
								case -1:
									if (logic.canvas.swing.getX() > Device.screenWidth + 20) {
										logic.update();
									}
									break;
								case 1:
									if (logic.canvas.swing.getX() < 0) {
										logic.update();
									}
									break;
								default:
									break;
							}

							logic.canvas.ball.combo = 0;
						}
					} else {
						if (!logic.canvas.running) {
							logic.canvas.currentSprite.tick();
							logic.canvas.progressBar.tick();
						}

						GameCanvasScreen owner;
						if ((owner = logic.canvas).currentSprite.isRespawned()) {
							// next covers indices 0 to 5, so the bubble is never drawn at random,
							// and slotThree and slotSix, which are not in the vector, never come
							// up; e.g. in phase 0 slotTwo is followed by the bubble, then by a
							// random pick.
							int next = (Device.random.nextInt() & Integer.MAX_VALUE) % 6;
							// Outside progress bar phases 3 and 4, every non-bubble sprite is followed by
							// the bubble at index 6. After the bubble, or during those phases, a
							// random non-bubble sprite comes next.
							if (owner.progressBar.phase != 3 && owner.progressBar.phase != 4 && owner.sprites.indexOf(owner.currentSprite) != 6) {
								owner.currentSprite = (Sprite) owner.sprites.elementAt(6);
								owner.currentSprite.setRespawned(false);
							} else {
								owner.currentSprite = (Sprite) owner.sprites.elementAt(next);
								owner.currentSprite.setRespawned(false);
							}
						}

						logic.canvas.currentSprite.update();
						// Hit test: a 5x30 probe 35 px ahead of the player against the current
						// sprite's box, shifted left by its width when sideOffset is -1, skipped
						// in player state 4. combo 0 or -1 passes the sprite's speed to onHit
						// unless the player is in state 3; combo 1 launches the player with the
						// sprite's type, width, negated height and speed unless it is in state 2.
						if (logic.canvas.ball.getState() != 4 && Sprite.overlaps(logic.canvas.ball.getX() + 35 * Sprite.direction, logic.canvas.ball.getY() - 35, 5, 30, logic.canvas.currentSprite.getX() + logic.canvas.currentSprite.getWidth() * Device.sideOffset, logic.canvas.currentSprite.getY() - 20, logic.canvas.currentSprite.getWidth(), logic.canvas.currentSprite.getHeight()))
							switch (logic.canvas.ball.combo) {
								case -1:
								case 0:
									if (logic.canvas.ball.getState() != 3) {
										logic.canvas.ball.onHit(logic.canvas.currentSprite.getSpeed());
									}
									break;
								case 1:
									if (logic.canvas.ball.getState() != 2) {
										logic.canvas.ball.launch(logic.canvas.currentSprite.getType(), logic.canvas.currentSprite.getWidth(), -logic.canvas.currentSprite.getHeight(), logic.canvas.currentSprite.getSpeed());
									}
									break;
								default:
									break;
							}

						logic.canvas.progressBar.update();
					}

					// every six seconds: score a point and speed the game up
					if (logic.canvas.seconds % 6 == 0 && logic.canvas.progressBar.phase != 3) {
						if (logic.canvas.ball.lives > 0) {
							++logic.canvas.score;
						}

						if (logic.canvas.currentSprite.getDelay() > 80) {
							logic.canvas.currentSprite.setDelay(logic.canvas.currentSprite.getDelay() - 10);
						}

						if (logic.canvas.ball.getScore() > -600) {
							logic.canvas.ball.setScore(logic.canvas.ball.getScore() - 20);
						}

						if (logic.canvas.ground.getDelay() > 80) {
							logic.canvas.ground.setDelay(logic.canvas.ground.getDelay() - 10);
						}

						if (Sprite.direction == 1) {
							if (logic.canvas.ground.getSpeed() > -30) {
								logic.canvas.ground.setSpeed(logic.canvas.ground.getSpeed() - 2);
							}

							if (!(logic.canvas.currentSprite instanceof Car)) {
								logic.canvas.currentSprite.setSpeed(logic.canvas.currentSprite.getSpeed() - 3);
							}
						} else {
							if (logic.canvas.ground.getSpeed() < 30) {
								logic.canvas.ground.setSpeed(logic.canvas.ground.getSpeed() + 2);
							}

							if (!(logic.canvas.currentSprite instanceof Car)) {
								logic.canvas.currentSprite.setSpeed(logic.canvas.currentSprite.getSpeed() + 3);
							}
						}

						logic.canvas.seconds = 1;
					}

					return;
				}

				TextRenderer.setFont(0);
				// Paused play draws only the PAUSE text; the right soft key toggles pause off
				// again.
				TextRenderer.drawText(graphics, "PAUSE", Device.screenWidth / 2, Device.screenHeight / 2 - 15, 17);
				return;
			case 6:
				// Submit prompt over the splash image; the Yes and No soft keys both open
				// ScoreSubmitForm, passing true or false.
				this.paintSplash(graphics);
				settings.board.wrapText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 20);
				TextRenderer.setFont(1);
				settings.board.drawLines(graphics, 70, 16, 17);
				TextRenderer.drawText(graphics, "No(#)", Device.screenWidth - 5, Device.screenHeight - 18, 24);
				TextRenderer.drawText(graphics, "Yes(*)", 5, Device.screenHeight - 18, 20);
				return;
			case 11:
				// Total score screen; the next key press moves on to the submit prompt in state 6.
				this.paintSplash(graphics);
				TextRenderer.setFont(1);
				TextRenderer.drawText(graphics, "Total Score: " + this.score, Device.screenWidth / 2, Device.screenHeight / 2, 17);
			default:
				return;
		}
	}

	// demo screen: steps through the key prompts while sample sprites pass by
	final void paintGame(Graphics graphics) {
		// Top 220 px: a white demo area split by a 2-px centre line, with the player pinned at x
		// 60 every frame.
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, Device.screenWidth, 220);
		graphics.setColor(0);
		graphics.fillRect(Device.screenWidth / 2 - 1, 0, 2, 220);
		if (!this.running) {
			this.ball.tick();
		}

		this.ball.draw(graphics);
		this.ball.update();
		this.ball.setX(60);
		graphics.setColor(16777215);
		graphics.fillRect(0, 222, Device.screenWidth, Device.screenHeight - 142);
		// settings.timer counts demo frames. Past 200 the step advances 1, 2, 3, 4, resetting the
		// timer and laying out sprites each time, except that step 3 goes to 4 without a reset.
		// Step 4 waits until the timer passes 220, then loops back to step 1 if the menu is in
		// state -99 or otherwise starts a game.
		settings.timer++;
		if (this.settings.timer > 200) {
			switch (this.menu.selectedIndex) {
				case 1:
					this.menu.selectedIndex = 2;
					this.settings.timer = 0;
					this.layoutMenu();
					break;
				case 2:
					this.menu.selectedIndex = 3;
					this.settings.timer = 0;
					this.layoutMenu();
					break;
				case 3:
					this.menu.selectedIndex = 4;
					break;
				case 4:
					if (this.settings.timer > 220) {
						if (this.menu.state == -99) {
							this.menu.selectedIndex = 1;
							this.settings.timer = 0;
							this.layoutMenu();
							break;
						}

						this.startGame();
					}
					break;
			}
		} else if (this.settings.timer % 30 == 0 && this.ball.getState() != 2) {
			this.ball.setState(2);
			this.ball.launch(4, 10, -40, -10);
		}

		// The key image for the current step blinks, hidden on every eighth frame, with a Press
		// label under it; in step 4 no index matches, so all three stay shown.
		for (int i = 0; i < this.pressImages.length; ++i) {
			if (i == this.menu.selectedIndex - 1) {
				if (this.settings.timer % 8 != 0) {
					graphics.drawImage(this.pressImages[i], 60 + i * 50, 232, 20);
					TextRenderer.setFont(0);
					TextRenderer.drawText(graphics, "Press", 70 + i * 50, 272, 17);
				}
			} else {
				graphics.drawImage(this.pressImages[i], 60 + i * 50, 232, 20);
			}
		}

		// Step 1 brings in sprites 1 to 6 at 30-frame intervals, giving the pedestrians count 1
		// and the bubble frame 11, then shrinks the bubble to 30x30 at frame 190.
		switch (this.menu.selectedIndex) {
			case 1:
				if (this.settings.timer == 30) {
					this.currentSprite = (Sprite) this.sprites.elementAt(1);
				} else if (this.settings.timer == 60) {
					this.currentSprite = (Sprite) this.sprites.elementAt(2);
				} else if (this.settings.timer == 90) {
					this.currentSprite = (Sprite) this.sprites.elementAt(3);
				} else if (this.settings.timer == 120) {
					this.currentSprite = (Sprite) this.sprites.elementAt(4);
					((Pedestrian) this.currentSprite).count = 1;
				} else if (this.settings.timer == 150) {
					this.currentSprite = (Sprite) this.sprites.elementAt(5);
					((Pedestrian) this.currentSprite).count = 1;
				} else {
					if (this.settings.timer >= 180) {
						if (this.settings.timer == 180) {
							this.currentSprite = (Sprite) this.sprites.elementAt(6);
							((Car) this.currentSprite).setFrame(11);
						}

						if (this.settings.timer == 190) {
							this.currentSprite.setWidth(30);
							this.currentSprite.setHeight(30);
						}

						if (this.settings.timer > 200) {
							this.currentSprite.setY(Device.screenHeight + 100);
						}
					}
				}
				break;
			case 2:
			case 3:
				// Steps 2 and 3 show one pedestrian, then the bubble; past frame 80 the bubble
				// drops below the screen and the timer jumps to 210, so the next frame is already
				// past 200 and advances the step.
				if (this.settings.timer == 30) {
					this.currentSprite = (Sprite) this.sprites.elementAt(5);
				} else {
					if (this.settings.timer >= 60) {
						if (this.settings.timer == 60) {
							this.currentSprite = (Sprite) this.sprites.elementAt(6);
							((Car) this.currentSprite).setFrame(11);
						}

						if (this.settings.timer == 70) {
							this.currentSprite.setWidth(30);
							this.currentSprite.setHeight(30);
						}

						if (this.settings.timer > 80) {
							this.currentSprite.setY(Device.screenHeight + 100);
							this.settings.timer = 210;
						}
					}
				}
		}

		// The demo moves the sprite here itself, e.g. speed -5 shifts it 5 px left per frame.
		this.currentSprite.setX(this.currentSprite.getX() + this.currentSprite.getSpeed());
		this.currentSprite.draw(graphics);
	}

	/**
	 * Places the demo sprites for the current step. Step 1 puts the six non-bubble sprites at the
	 * right edge moving 5 px left. Steps 2 and 3 move only the pedestrians, wider (30, then 45)
	 * with variant 2 or 3. currentSprite serves as the loop variable, so after each loop it is set
	 * to the step's starting sprite.
	 */
	final void layoutMenu() {
		switch (this.menu.selectedIndex) {
			case 1:
				for (int i = 0; i < this.sprites.size(); ++i) {
					this.currentSprite = (Sprite) this.sprites.elementAt(i);
					switch (i) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							this.currentSprite.setSpeed(-5);
							this.currentSprite.setY(222);
							this.currentSprite.setX(Device.screenWidth);
							this.currentSprite.setWidth(20);
							this.currentSprite.setHeight(20);
							break;
						case 6:
							((Car) this.currentSprite).setLane(1);
							// The bubble sits still near the centre line, in the lane that matches
							// the step.
							this.currentSprite.setY(222);
							this.currentSprite.setX(Device.screenWidth / 2 + 20);
							this.currentSprite.setSpeed(0);
							((Car) this.currentSprite).anchor = Graphics.LEFT | Graphics.BOTTOM;
					}
				}

				this.currentSprite = (Sprite) this.sprites.elementAt(0);
				return;
			case 2:
				for (int i = 0; i < this.sprites.size(); ++i) {
					this.currentSprite = (Sprite) this.sprites.elementAt(i);
					switch (i) {
						case 4:
						case 5:
							this.currentSprite.setSpeed(-5);
							this.currentSprite.setY(222);
							this.currentSprite.setX(Device.screenWidth + 20);
							this.currentSprite.setWidth(30);
							this.currentSprite.setHeight(20);
							((Pedestrian) this.currentSprite).count = 2;
							break;
						case 6:
							((Car) this.currentSprite).setLane(2);
							this.currentSprite.setY(222);
							this.currentSprite.setX(Device.screenWidth / 2 + 10);
							this.currentSprite.setSpeed(0);
							((Car) this.currentSprite).anchor = Graphics.LEFT | Graphics.BOTTOM;
					}
				}

				this.currentSprite = (Sprite) this.sprites.elementAt(4);
				((Pedestrian) this.currentSprite).count = 2;
				return;
			case 3:
				for (int i = 0; i < this.sprites.size(); ++i) {
					this.currentSprite = (Sprite) this.sprites.elementAt(i);
					switch (i) {
						case 4:
						case 5:
							this.currentSprite.setSpeed(-5);
							this.currentSprite.setY(222);
							this.currentSprite.setX(Device.screenWidth + 20);
							this.currentSprite.setWidth(45);
							this.currentSprite.setHeight(20);
							((Pedestrian) this.currentSprite).count = 3;
							break;
						case 6:
							((Car) this.currentSprite).setLane(3);
							this.currentSprite.setY(222);
							this.currentSprite.setX(Device.screenWidth / 2 + 20);
							this.currentSprite.setSpeed(0);
							((Car) this.currentSprite).anchor = Graphics.LEFT | Graphics.BOTTOM;
					}
				}

				this.currentSprite = (Sprite) this.sprites.elementAt(4);
				((Pedestrian) this.currentSprite).count = 3;
		}
	}

	public final void hideNotify() {
		if (this.settings.soundState == 1 && this.settings.isPlaying()) {
			this.pausedByHide = true;
			this.settings.stopMusic();
		}
	}

	public final void showNotify() {
		if (this.pausedByHide) {
			this.pausedByHide = false;
			this.settings.resumeMusic();
		}
	}

	public final void pointerPressed(int x, int y) {
		// Taps count only in the band starting at Device.screenHeight, and not while a key is
		// already held. Digits give 48 to 57, Canvas KEY_NUM0 to KEY_NUM9 (index 7 is 0, index 16
		// is 9); the left and right soft-key spots give KEY_STAR and KEY_POUND; the arrows and the
		// wide middle key give -1 to -5.
		if (Collision.contains(x, y, 0, Device.screenHeight, Device.screenWidth, Device.screenHeight) && !this.keyDown) {
			if (Collision.contains(x, y, this.keyX[7], this.keyY[7], this.keyWidths[7], 70)) {
				this.pressedKey = 48;
				this.keyDown = true;
				this.pressedIndex = 7;
			} else if (Collision.contains(x, y, this.keyX[8], this.keyY[8], this.keyWidths[8], 70)) {
				this.pressedKey = 49;
				this.keyDown = true;
				this.pressedIndex = 8;
			} else if (Collision.contains(x, y, this.keyX[9], this.keyY[9], this.keyWidths[9], 70)) {
				this.pressedKey = 50;
				this.keyDown = true;
				this.pressedIndex = 9;
			} else if (Collision.contains(x, y, this.keyX[10], this.keyY[10], this.keyWidths[10], 70)) {
				this.pressedKey = 51;
				this.keyDown = true;
				this.pressedIndex = 10;
			} else if (Collision.contains(x, y, this.keyX[11], this.keyY[11], this.keyWidths[11], 70)) {
				this.pressedKey = 52;
				this.keyDown = true;
				this.pressedIndex = 11;
			} else if (Collision.contains(x, y, this.keyX[12], this.keyY[12], this.keyWidths[12], 70)) {
				this.pressedKey = 53;
				this.keyDown = true;
				this.pressedIndex = 12;
			} else if (Collision.contains(x, y, this.keyX[13], this.keyY[13], this.keyWidths[13], 70)) {
				this.pressedKey = 54;
				this.keyDown = true;
				this.pressedIndex = 13;
			} else if (Collision.contains(x, y, this.keyX[14], this.keyY[14], this.keyWidths[14], 70)) {
				this.pressedKey = 55;
				this.keyDown = true;
				this.pressedIndex = 14;
			} else if (Collision.contains(x, y, this.keyX[15], this.keyY[15], this.keyWidths[15], 70)) {
				this.pressedKey = 56;
				this.keyDown = true;
				this.pressedIndex = 15;
			} else if (Collision.contains(x, y, this.keyX[16], this.keyY[16], this.keyWidths[16], 70)) {
				this.pressedKey = 57;
				this.keyDown = true;
				this.pressedIndex = 16;
			} else if (Collision.contains(x, y, this.keyX[0], this.keyY[0], this.keyWidths[0], 70)) {
				this.pressedKey = 42;
				this.keyDown = true;
				this.pressedIndex = 0;
			} else if (Collision.contains(x, y, this.keyX[2], this.keyY[2], this.keyWidths[2], 70)) {
				this.pressedKey = 35;
				this.keyDown = true;
				this.pressedIndex = 2;
			} else if (Collision.contains(x, y, this.keyX[3], this.keyY[3], this.keyWidths[3], 70)) {
				this.pressedKey = -3;
				this.keyDown = true;
				this.pressedIndex = 3;
			} else if (Collision.contains(x, y, this.keyX[4], this.keyY[4], this.keyWidths[4], 70)) {
				this.pressedKey = -1;
				this.keyDown = true;
				this.pressedIndex = 4;
			} else if (Collision.contains(x, y, this.keyX[5], this.keyY[5], this.keyWidths[5], 70)) {
				this.pressedKey = -2;
				this.keyDown = true;
				this.pressedIndex = 5;
			} else if (Collision.contains(x, y, this.keyX[6], this.keyY[6], this.keyWidths[6], 70)) {
				this.pressedKey = -4;
				this.keyDown = true;
				this.pressedIndex = 6;
			} else if (Collision.contains(x, y, this.keyX[1], this.keyY[1], this.keyWidths[1], 70)) {
				this.pressedKey = -5;
				this.keyDown = true;
				this.pressedIndex = 1;
			}
		}

		// Dispatch uses pressedKey, the code from the latest keypad hit, compared against the code
		// sets held in settings.
		int key = this.pressedKey;
		switch (this.state) {
			case -11:
				// Left soft (Yes) sets soundState 1, the value in which pause, hide and the menu
				// toggle stop and resume music; right soft sets 2. Both go to state 0 and load and
				// start music.
				if (key != this.settings.keyLeftSoft1 && key != this.settings.keyLeftSoft2 && key != this.settings.keyLeftSoft3) {
					if (key == this.settings.keyRightSoft1 || key == this.settings.keyRightSoft2 || key == this.settings.keyRightSoft3) {
						this.soundImage = null;
						this.state = 0;
						this.settings.soundState = 2;
						this.settings.loadMusic();
						this.settings.playMusic();
					}
				} else {
					this.soundImage = null;
					this.state = 0;
					this.settings.soundState = 1;
					this.settings.loadMusic();
					this.settings.playMusic();
					this.settings.resumeMusic();
				}
				break;
			case -10:
				if (key == this.settings.keySelect1 || key == this.settings.keySelect2 || key == this.settings.keySelect3 || key == this.settings.keySelect4) {
					this.state = 1;
					this.background = null;
				}
				break;
			case -3:
				if (key == this.settings.keySelect1 || key == this.settings.keySelect2 || key == this.settings.keySelect3 || key == this.settings.keySelect4) {
					// Select in the demo returns to the menu when the demo was opened as a loop
					// (menu state -99), and otherwise starts a game straight away.
					if (this.menu.state == -99) {
						this.menu.setState(0);
						this.state = 1;
					} else {
						this.startGame();
					}
				}
				break;
			case 0:
				if (key == this.settings.keySelect1 || key == this.settings.keySelect2 || key == this.settings.keySelect3 || key == this.settings.keySelect4) {
					// Leaving the title frees its image and loads the backdrop paintSplash draws.
					this.background = null;
					this.splashImage = Device.loadImage("/res/mbg.png");
					this.state = 1;
					this.frameCounter = 0;
					this.menu.setState(0);
				}
				break;
			case 1:
				// menu input
				switch (this.menu.state) {
					case -200:
						if (key == this.settings.keySelect1 || key == this.settings.keySelect2 || key == this.settings.keySelect3 || key == this.settings.keySelect4) {
							this.menu.setState(-20);
						}
						break;
					case 1:
						if (key == this.settings.keySelect1 || key == this.settings.keySelect2 || key == this.settings.keySelect3 || key == this.settings.keySelect4) {
							this.state = -3;
						}
						break;
					case 2:
					case 5:
						if (key == this.settings.keySelect1 || key == this.settings.keySelect2 || key == this.settings.keySelect3 || key == this.settings.keySelect4) {
							this.menu.state = 0;
						}
						break;
					case 4:
						if (key == this.settings.keyRightSoft1 || key == this.settings.keyRightSoft2 || key == this.settings.keyRightSoft3) {
							this.menu.state = 0;
						} else if (key == this.settings.keyLeftSoft1 || key == this.settings.keyLeftSoft2 || key == this.settings.keyLeftSoft3) {
							this.menu.setState(23);
						}
						break;
					case 6:
						this.menu.setState(66);
						this.state = 6;
						break;
					case 23:
						if (key == this.settings.keySelect1 || key == this.settings.keySelect2 || key == this.settings.keySelect3 || key == this.settings.keySelect4) {
							this.menu.state = 0;
							this.menu.pageCount = 0;
							this.menu.pageIndex = 0;
						}
						break;
					default:
						if (key == this.settings.keySelect1 || key == this.settings.keySelect2 || key == this.settings.keySelect3 || key == this.settings.keySelect4) {
							switch (this.menu.state) {
								case -20:
									switch (this.menu.selectedIndex) {
										case 0:
											this.menu.setState(0);
											break;
										default:
											this.frameCounter = 0;
											this.score = 1;
											this.menu.state = -200;
											break;
									}
									break;
								case 0:
									switch (this.menu.selectedIndex) {
										case 0:
										case 1:
											// Items 0 and 1 both start the demo at step 1: item 1
											// enters the looping demo in state -3 directly, item 0
											// first shows menu state 1, whose select enters a demo
											// that ends in a game. Either way the player gets 5
											// lives at (60, 215).
											if (this.menu.selectedIndex == 1) {
												this.menu.state = -99;
												this.state = -3;
											} else {
												this.menu.setState(1);
											}
											this.menu.selectedIndex = 1;
											this.menu.items = null;
											Device.orientation = -1;
											Sprite.direction = 1;
											this.settings.timer = 0;
											this.ball.reset();
											this.ball.lives = 5;
											this.ball.setY(215);
											this.ball.setX(60);
											this.layoutMenu();
											break;
										case 2:
											// soundState 1 is on and 2 off; the item label names
											// what the next press will do.
											switch (this.settings.soundState) {
												case 1:
													this.menu.items[2] = "Sound on";
													this.settings.soundState = 2;
													this.settings.stopMusic();
													break;
												case 2:
													this.menu.items[2] = "Sound off";
													this.settings.soundState = 1;
													this.settings.resumeMusic();
													break;
												default:
													break;
											}
											break;
										case 3:
											this.menu.setState(2);
											break;
										case 4:
											this.menu.setState(4);
											break;
										case 5:
											this.menu.setState(5);
											break;
										case 6:
											this.midlet.exitGame();
											break;
										default:
											break;
									}
									break;
								case 10:
									switch (this.menu.selectedIndex) {
										case 0:
											this.menu.setState(0);
											break;
										case 1:
											this.menu.setState(30);
											break;
										case 2:
											this.menu.setState(20);
											break;
										default:
											break;
									}
									break;
								case 30:
									this.state = 3;
									this.score = 0;
									break;
								case 99:
									// Pause menu: resume, restart, return to the menu after
									// freeing the round, or exit.
									switch (this.menu.selectedIndex) {
										case 0:
											this.state = 3;
											this.paused = false;
											break;
										case 1:
											this.startGame();
											break;
										case 2:
											this.releaseMemory();
											this.menu.setState(0);
											this.state = 1;
											break;
										case 3:
											this.midlet.exitGame();
											break;
										default:
											break;
									}
									break;
								default:
									break;
							}
						} else if (key == this.settings.keyNext1 || key == this.settings.keyNext2 || key == this.settings.keyNext3 || key == this.settings.keyNext4) {
							switch (this.menu.state) {
								case -100:
									// In menu state -100, next and previous step score between 1
									// and 3; in state 30 they pick 2 or 1.
									switch (this.score) {
										case 1:
											this.score = 2;
											break;
										case 2:
											this.score = 3;
											break;
										default:
											break;
									}
									break;
								case 30:
									this.score = 2;
									break;
								default:
									// Selection wraps: with 7 items, next from 6 gives 0.
									this.menu.selectedIndex = (this.menu.selectedIndex + 1) % this.menu.itemCount;
									break;
							}
						} else if (key == this.settings.keyPrevious1 || key == this.settings.keyPrevious2 || key == this.settings.keyPrevious3 || key == this.settings.keyPrevious4) {
							switch (this.menu.state) {
								case -100:
									switch (this.score) {
										case 2:
											this.score = 1;
											break;
										case 3:
											this.score = 2;
											break;
										default:
											break;
									}
									break;
								case 30:
									this.score = 1;
									break;
								default:
									// Java's % keeps the sign, so previous wraps by adding
									// itemCount: from 0 it goes to -1, then to itemCount - 1.
									if (--this.menu.selectedIndex < 0) {
										this.menu.selectedIndex += this.menu.itemCount;
									}
									break;
							}
						}
						break;
				}
				break;
			case 3:
				// Right soft toggles pause and, with sound on, stops or resumes music; left soft
				// opens the pause menu (menu state 99), creating the menu if needed.
				if (key != this.settings.keyLeftSoft1 && key != this.settings.keyLeftSoft2 && key != this.settings.keyLeftSoft3) {
					if (key == this.settings.keyRightSoft1 || key == this.settings.keyRightSoft2 || key == this.settings.keyRightSoft3) {
						this.paused = !this.paused;
						if (this.settings.soundState == 1) {
							if (this.paused) {
								this.settings.stopMusic();
							} else {
								this.settings.resumeMusic();
							}
						}
						break;
					}

					// a lane key only counts while the ball is ready for a hit
					GameLogic logic = this.scene;
					if (key == logic.canvas.settings.keyLeft1 || key == logic.canvas.settings.keyLeft2 || key == logic.canvas.settings.keyLeft3) {
						// Left, middle and right answer sprite types 4, 5 and 6: handleKey(true)
						// when the key's lane matches the current sprite's type, false otherwise,
						// and only while the player is in state 11, or in state 1 with combo 0.
						if (logic.canvas.ball.getState() == 11 || (logic.canvas.ball.getState() == 1 && logic.canvas.ball.getState() != 4 && logic.canvas.ball.combo == 0)) {
							if (logic.canvas.currentSprite.getType() == 4) {
								logic.handleKey(true);
							} else {
								logic.handleKey(false);
							}
						}
					} else if (key == logic.canvas.settings.keyMiddle || key == logic.canvas.settings.keySelect3 || key == logic.canvas.settings.keySelect4) {
						if (logic.canvas.ball.getState() == 11 || (logic.canvas.ball.getState() == 1 && logic.canvas.ball.getState() != 4 && logic.canvas.ball.combo == 0)) {
							if (logic.canvas.currentSprite.getType() == 5) {
								logic.handleKey(true);
							} else {
								logic.handleKey(false);
							}
						}
					} else if (key == logic.canvas.settings.keyRight1 || key == logic.canvas.settings.keyRight2 || key == logic.canvas.settings.keyRight3) {
						if (logic.canvas.ball.getState() == 11 || (logic.canvas.ball.getState() == 1 && logic.canvas.ball.getState() != 4 && logic.canvas.ball.combo == 0)) {
							if (logic.canvas.currentSprite.getType() == 6) {
								logic.handleKey(true);
							} else {
								logic.handleKey(false);
							}
						}
					} else if ((key == logic.canvas.settings.keySelect1 || key == logic.canvas.settings.keySelect2 || key == logic.canvas.settings.keySelect3 || key == logic.canvas.settings.keySelect4)
							&& logic.canvas.ball.lives <= 0) {
						// Select after the last life moves to the total score screen.
						logic.canvas.state = 11;
					}
				} else {
					this.paused = !this.paused;
					if (this.menu == null) {
						this.menu = new MenuScreen(this, 99);
					} else {
						this.menu.setState(99);
					}

					this.state = 1;
				}
				break;
			case 6:
				if (key == this.settings.keyLeftSoft1 || key == this.settings.keyLeftSoft2 || key == this.settings.keyLeftSoft3) {
					// The form is built once and reused; Yes passes true and No false, each with
					// the current score.
					if (this.scoreScreen == null) {
						this.scoreScreen = new ScoreSubmitForm(this.midlet);
					}

					this.scoreScreen.setSubmitInfo(true, this.score);
					this.midlet.display.setCurrent(this.scoreScreen);
				} else if (key == this.settings.keyRightSoft1 || key == this.settings.keyRightSoft2 || key == this.settings.keyRightSoft3) {
					if (this.scoreScreen == null) {
						this.scoreScreen = new ScoreSubmitForm(this.midlet);
					}

					this.scoreScreen.setSubmitInfo(false, this.score);
					this.midlet.display.setCurrent(this.scoreScreen);
				}
				break;
			case 11:
				this.state = 6;
		}

		// Every press requests a repaint so the change shows without waiting for the loop.
		this.repaint();
	}

	public final void pointerReleased(int x, int y) {
		// Release only clears keyDown; pressedKey keeps its value until the next keypad hit
		// replaces it.
		this.keyDown = false;
	}

	public final void run() {
		while (true) {
			// Frame loop paced at about 60 ms: repaint only queues a paint, and the sleep pads the
			// rest, e.g. 12 ms spent gives a 48-ms sleep. An interrupted sleep is ignored.
			this.frameStartTime = System.currentTimeMillis();
			if (!this.running) {
				this.secondStartTime = System.currentTimeMillis();
				this.running = true;
			}

			this.repaint();
			this.frameElapsed = System.currentTimeMillis() - this.frameStartTime;
			if (this.frameElapsed < 60L) {
				try {
					Thread.sleep(60L - this.frameElapsed);
				} catch (InterruptedException e) {
				}
			}

			// After each second of wall time, seconds advances unless paused and running drops to
			// false, opening the short gap in which paint ticks sprites; the next pass starts a
			// new window.
			if (System.currentTimeMillis() - this.secondStartTime >= 1000L) {
				if (!this.paused) {
					++this.seconds;
				}

				this.running = false;
			}
		}
	}

	public final void paintSplash(Graphics graphics) {
		// splashImage is loaded only when the title is left, so this must not run before that.
		graphics.drawImage(this.splashImage, 0, 0, 20);
	}
}
