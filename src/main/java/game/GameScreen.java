/*
 * A full-screen MIDP canvas that runs the whole game, from the splash bar and sound prompt through
 * the title, menus, a scripted walkthrough, play, total score and a score-submit prompt, with the
 * integer state field choosing the phase. The run loop requests a repaint at most once per 60 ms
 * and counts whole seconds. paint both draws and advances objects, so each repaint is one game
 * step, and keyPressed switches on the same state to change screens, pause, toggle sound and pass
 * obstacle keys to the Updater session. The sprites in items keep a fixed order that paint,
 * paintGame and layoutItems address by index. menu.selected and score double as the walkthrough
 * step and as a menu choice.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Bush;
import unnamed.Car;
import unnamed.Cloud;
import unnamed.Controls;
import unnamed.Device;
import unnamed.Gate;
import unnamed.Obstacle;
import unnamed.Pedestrian;
import unnamed.Player2;
import unnamed.Progress;
import unnamed.ProgressBar;
import unnamed.ScrollingBackground;
import unnamed.Sign;

public final class GameScreen extends Canvas implements Runnable {
   GameMIDlet midlet;
   /**
    * Frame counter shared by the splash bar, the capped count in state -3 and the bonus popup in
    * state 3; each phase entry resets it to 0 (splash exit, title exit, startGame, menu screen
    * -20).
    */
   int tick;
   /**
    * Play score, drawn as five digits in state 3, so it must stay in 0..99999. Menu screens -100
    * and 30 also store a choice of 1, 2 or 3 here, and startGame and screen 30's OK set it back to
    * 0.
    */
   int score;
   /**
    * Values handled here include -1 splash, -11 sound prompt, 0 title, 1 menu, -3 and -5
    * walkthrough, 3 play, 11 total score and 6 submit prompt; paint and keyPressed both switch on
    * it.
    */
   int state;
   /**
    * While true, paint shows the rising popup image for 30 frames, then clears it and adds 50 to
    * score.
    */
   boolean bonusPending;
   MenuScreen menu;
   private Image menuBackground;
   Image scoreImage;
   /**
    * One slot reused for each phase's picture: splash logo, title image, the in-play popup image,
    * then the game-over image. Each reload nulls the old reference first.
    */
   Image background;
   private Image soundIcon;
   Image arrowUpImage;
   Image arrowDownImage;
   Image[] digitImages;
   /**
    * Three key glyphs loaded from n4..n6; an obstacle of kind k uses index k - 4, and walkthrough
    * step n highlights index n - 1.
    */
   Image[] buttonImages;
   ScoreForm form;
   ScoreboardForm loader;
   Device settings;
   /**
    * Created by startGame after releaseResources; state 3's paint and keyPressed read it with no
    * null check, so it has to exist before that state is drawn.
    */
   private Updater session;
   private Thread thread;
   /**
    * The obstacle in play, always an element of items; among the items only this one is animated,
    * moved and hit-tested.
    */
   Controls currentSprite;
   Player2 player;
   ScrollingBackground platform;
   Sign spring;
   Cloud bumper;
   Gate rotor;
   ProgressBar vehicle;
   /**
    * Recreated by startGame; index 1 is drawn behind the player and index 0 in front of it.
    */
   Bush[] wheels;
   Progress particles;
   private Pedestrian sliderA;
   private Pedestrian sliderB;
   Obstacle bucketA;
   Obstacle bucketB;
   private Obstacle tileA;
   private Obstacle tileB;
   private Obstacle tileC;
   private Obstacle tileD;
   private Car ramp;
   /**
    * Order fixed by the constructor: 0..3 the Obstacles built with 1, 2, 4, 5; 4 and 5 the two
    * Pedestrians; 6 the Car. Other code picks by these indices and casts 4 and 5 to Pedestrian and
    * 6 to Car.
    */
   Vector items;
   boolean paused;
   /**
    * Counted up by run once per unpaused second; paint's speed-up block runs when it is a multiple
    * of 6 and then sets it to 1.
    */
   int elapsedSeconds;
   private long frameStart;
   private long frameTime;
   private long startTime;
   // Cleared once per second by the game loop; per-second animation steps run while it is false
   boolean secondStarted;
   /**
    * Set only when hideNotify stops the music, so showNotify resumes only music that it stopped.
    */
   private boolean suspended = false;

   /**
    * Loads images and builds every sprite before starting the loop thread last, so no repaint sees
    * an empty items vector. The game opens in state -1 with soundState 1 and direction 1.
    */
   public GameScreen(GameMIDlet gameMidlet, Device device) {
      this.midlet = gameMidlet;
      super.setFullScreenMode(true);
      loader = new ScoreboardForm(gameMidlet);
      this.settings = device;
      Controls.direction = 1;
      // facingOffset pairs with direction as in the gate-hit code (0 for 1, -1 for -1); hit tests
      // add width * facingOffset, which shifts a box left by its own width when facing -1.
      if (1 == 1) {
         Device.facingOffset = 0;
      } else {
         Device.facingOffset = -1;
      }

      state = -1;
      device.soundState = 1;
      menu = new MenuScreen(this, 0);
      particles = new Progress();
      // Splash logo; the splash replaces it with the title image when the bar completes.
      background = Device.loadImage("/res/l_s60.png");
      soundIcon = Device.loadImage("/sound.png");
      arrowUpImage = Device.loadImage("/aru.png");
      arrowDownImage = Device.loadImage("/ard.png");
      digitImages = new Image[10];

      for(int i = 0; i < digitImages.length; ++i) {
         digitImages[i] = Device.loadImage((new StringBuffer("/res/p/n/")).append(i).append(".png").toString());
      }

      buttonImages = new Image[3];

      for(int i = 0; i < buttonImages.length; ++i) {
         // i + 4 gives the files n4, n5 and n6, matching obstacle kinds 4..6.
         buttonImages[i] = Device.loadImage((new StringBuffer("/res/n")).append(i + 4).append(".png").toString());
      }

      scoreImage = Device.loadImage("/res/p/sc.png");
      // The insertion order below fixes the item indices; bucketA and bucketB stay outside the
      // vector and are drawn and ticked on their own.
      items = new Vector();
      player = new Player2();
      platform = new ScrollingBackground();
      vehicle = new ProgressBar();
      rotor = new Gate();
      spring = new Sign();
      bumper = new Cloud();
      bucketA = new Obstacle(3);
      bucketB = new Obstacle(6);
      tileA = new Obstacle(1);
      items.addElement(tileA);
      tileB = new Obstacle(2);
      items.addElement(tileB);
      tileC = new Obstacle(4);
      items.addElement(tileC);
      tileD = new Obstacle(5);
      items.addElement(tileD);
      sliderA = new Pedestrian();
      sliderA.setup(1);
      items.addElement(sliderA);
      sliderB = new Pedestrian();
      sliderB.setup(2);
      items.addElement(sliderB);
      // Added last, so the Car sits at index 6.
      ramp = new Car(player);
      items.addElement(ramp);
      startThread();
   }

   /**
    * Creates a loop thread only when called from some other thread, so a call from run itself
    * cannot start a second loop.
    */
   final void startThread() {
      if (Thread.currentThread() != this.thread) {
         this.thread = new Thread(this);
         this.thread.start();
      }

   }

   /**
    * Starts a run: resets counters and the static direction and mirror, swaps in the popup image,
    * replaces the session, re-arms every obstacle and picks one of the four tiles at random as the
    * first obstacle.
    */
   final void startGame() {
      this.tick = 0;
      state = 3;
      this.paused = false;
      this.elapsedSeconds = 0;
      Device.screenMirror = 1;
      Controls.direction = 1;
      this.score = 0;
      this.background = null;
      // This is the image the bonus popup draws rising in state 3.
      this.background = Device.loadImage("/res/bs.png");
      // releaseResources nulls session, so the new Updater has to be created after this call.
      this.releaseResources();
      this.session = new Updater(this);
      this.bucketA.configure(3);
      this.bucketB.configure(6);
      this.sliderA.setup(1);
      this.sliderB.setup(2);
      this.tileA.configure(1);
      this.tileB.configure(2);
      this.tileC.configure(4);
      this.tileD.configure(5);
      Car car = this.ramp;
      car.setLane(1);
      // direction was set to 1 above, so the case 1 branch applies and baseY becomes 36.
      switch(Controls.direction) {
      case -1:
         car.baseY = 40;
         break;
      case 1:
         car.baseY = 36;
      }

      // With direction 1 this is -1 * 1 * 50 = -50.
      car.setSpeed(-1 * Controls.direction * 50);
      car.setX(Device.screenWidth / 2 + 40);
      car.offsetX = 65;
      car.setSpan(14);
      car.setWidth(40);
      car.setHeight(35);
      Progress.score = 0;
      this.player.reset();
      this.wheels = new Bush[2];

      for(int i = 0; i < this.wheels.length; ++i) {
         this.wheels[i] = new Bush(i);
         this.wheels[i].setPosition(i);
      }

      this.vehicle.reset();
      // tick -1 with fillOffset 0 is the condition under which paint shows the key hint above the
      // obstacle.
      this.vehicle.tick = -1;
      ProgressBar.fillOffset = 0;
      this.rotor.reset();
      // Masking the sign bit keeps nextInt non-negative before % 4, so index is 0..3, one of the
      // four Obstacle tiles.
      int index = (Device.random.nextInt() & 0x7fffffff) % 4;
      this.currentSprite = (Controls)this.items.elementAt(index);
   }

   /**
    * Drops the session and score form and requests a collection; play needs a new session
    * afterwards, which startGame builds.
    */
   final void releaseResources() {
      this.session = null;
      this.form = null;
      System.gc();
   }

   /**
    * Draws one frame for the current state; in states -1, -3 and 3 it also advances counters and
    * game objects, so each repaint is one step of the game.
    */
   public final void paint(Graphics g) {
      switch(state) {
      case -11:
         // Sound prompt: white screen, the sound icon centred (anchor 3 is HCENTER|VCENTER) and
         // two soft-key labels; then it falls through to the break.
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, Device.screenWidth, Device.screenHeight + 20);
         g.drawImage(this.soundIcon, Device.screenWidth / 2, Device.screenHeight / 2, 3);
         TextRenderer.setFontMode(0);
         TextRenderer.drawString(g, "No(#)", Device.screenWidth - 5, Device.screenHeight - 18, 24);
         TextRenderer.drawString(g, "Yes(*)", 5, Device.screenHeight - 18, 20);
      case -10:
      case -9:
      case -8:
      case -7:
      case -6:
      case -4:
      case -2:
      case 2:
      case 4:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
      default:
         break;
      case -5:
         this.paintGame(g);
         break;
      case -3:
         // Walkthrough entry on a black backdrop; paintGame repaints the upper area white.
         g.setColor(0);
         g.fillRect(0, 0, Device.screenWidth, Device.screenHeight);
         ++this.tick;
         // tick climbs to 20 and stays there, because reaching 21 steps it back.
         switch(this.tick) {
         case 21:
            --this.tick;
         }

         this.paintGame(g);
         break;
      case -1:
         // Splash screen with a loading bar
         g.setColor(16777215);
         g.fillRect(0, 0, Device.screenWidth, Device.screenHeight);
         g.drawImage(this.background, Device.screenWidth / 2, Device.screenHeight / 2, 3);
         ++this.tick;
         // Black track 100 px wide, centred horizontally and 20 px above the bottom edge; it is
         // not drawn from tick 105 on.
         if (this.tick < 105) {
            g.setColor(0, 0, 0);
            g.fillRect((Device.screenWidth - 100) / 2, Device.screenHeight - 20, 100, 10);
         }

         // The red fill is tick - 5 px wide, full at tick 105. The extra steps change its pace: a
         // frame whose ++ lands on 12 ends at 13, one landing on 20 goes to 21 and back to 20, and
         // one landing on 70 ends at 71. So the bar moves two steps per frame for roughly 11..14
         // and 60..90 and one step otherwise.
         if (this.tick <= 105 && this.tick >= 5) {
            if (this.tick > 10 && this.tick <= 90) {
               ++this.tick;
            }

            if (this.tick > 15 && this.tick <= 60) {
               --this.tick;
            }

            g.setColor(16711680);
            g.fillRect((Device.screenWidth - 100) / 2, Device.screenHeight - 20, this.tick - 5, 10);
         }

         // At 105 the full bar holds for one frame; the next frame reaches 106, moves to the sound
         // prompt and loads the title image used by state 0.
         switch(this.tick) {
         case 105:
            return;
         case 106:
            this.state = -11;
            this.tick = 0;
            this.background = null;
            this.background = Device.loadImage("/res/it.png");
         default:
            return;
         }
      case 0:
         // Title image, drawn from the top-left corner (anchor 20).
         g.drawImage(this.background, 0, 0, 20);
         break;
      case 1:
         this.menu.paint(g);
         break;
      case 3:
         // Play; while paused, only the PAUSE text is drawn over the previous frame and nothing
         // advances.
         if (!this.paused) {
            Updater updater = this.session;
            g.setColor(16777215);
            g.fillRect(0, 0, Device.screenWidth, 195);
            GameScreen canvas = updater.canvas;
            g.drawImage(canvas.scoreImage, 2, 2, 20);
            // The score is split into five digits drawn 8 px apart: 1234 draws 0, 1, 2, 3, 4 at x
            // 62, 70, 78, 86, 94.
            int value = canvas.score;
            g.drawImage(canvas.digitImages[value / 10000], 62, 2, 20);
            value %= 10000;
            g.drawImage(canvas.digitImages[value / 1000], 70, 2, 20);
            value %= 1000;
            g.drawImage(canvas.digitImages[value / 100], 78, 2, 20);
            value %= 100;
            g.drawImage(canvas.digitImages[value / 10], 86, 2, 20);
            value %= 10;
            g.drawImage(canvas.digitImages[value], 94, 2, 20);
            // Layers go back to front: scenery, far wheel, gate or obstacle, player and HUD, then
            // the near wheel on top.
            canvas.spring.draw(g);
            canvas.bumper.draw(g);
            canvas.bucketA.draw(g);
            canvas.bucketB.draw(g);
            canvas.platform.draw(g);
            canvas.wheels[1].draw(g);
            // Once vehicle.finished is set, the gate takes the obstacle's place in drawing and in
            // the logic below.
            if (canvas.vehicle.finished) {
               canvas.rotor.draw(g);
            } else {
               canvas.currentSprite.draw(g);
            }

            canvas.player.draw(g);
            canvas.player.drawHud(g);
            canvas.wheels[0].draw(g);
            g.setColor(16777215);
            // A white band from y 197 holds the progress bar and the particles.
            g.fillRect(0, 197, Device.screenWidth, Device.screenHeight - 140 - 2);
            canvas.vehicle.draw(g);
            canvas.particles.draw(g);
            // Key hint, shown while vehicle.tick is -1 and the bar fill is within two thirds of
            // its image width. It uses the glyph for the obstacle's kind (kind - 4, so kinds must
            // be 4..6) and sits bottom-centred (anchor 33) 10 px above the obstacle; a Car is
            // centred with offsetX in place of its width.
            if (canvas.vehicle.tick == -1 && ProgressBar.fillOffset <= 2 * canvas.vehicle.barImage.getWidth() / 3) {
               int width = canvas.currentSprite.getWidth();
               if (canvas.currentSprite instanceof Car) {
                  width = ((Car)canvas.currentSprite).offsetX;
               }

               g.drawImage(canvas.buttonImages[canvas.currentSprite.getKind() - 4], canvas.currentSprite.getX() + width / 2 * Controls.direction, canvas.currentSprite.getY() - canvas.currentSprite.getHeight() - 10, 33);
            }

            // Popup: a frame that raises tick to 10 draws the image 20 px above centre, so it
            // rises 2 px per frame. After 30 drawn frames it stops, tick resets and 50 points are
            // added.
            if (canvas.bonusPending) {
               if (canvas.tick++ < 30) {
                  g.drawImage(canvas.background, Device.screenWidth / 2, Device.screenHeight / 2 - 2 * canvas.tick, 3);
               } else {
                  canvas.bonusPending = false;
                  canvas.tick = 0;
                  canvas.score += 50;
               }
            }

            // Game over: stunTicks counts frames spent at zero lives. At 5 the game-over image
            // replaces background; case 5 falls into the default test, so the image is drawn
            // centred from 7 on.
            if (canvas.player.lives <= 0) {
               canvas.player.stunTicks++;
               switch(canvas.player.stunTicks) {
               case 5:
                  canvas.background = null;
                  canvas.background = Device.loadImage("/res/go.png");
               default:
                  if (canvas.player.stunTicks > 6) {
                     g.drawImage(canvas.background, Device.screenWidth / 2, Device.screenHeight / 2, 3);
                  }
               }
            }

            // Per-second steps (see secondStarted); the player only ticks while it has lives left.
            if (!canvas.secondStarted) {
               if (canvas.player.lives >= 1) {
                  canvas.player.tick();
               }

               canvas.platform.tick();
               canvas.spring.animate();
               canvas.bumper.tick();

               for(int i = 0; i < canvas.wheels.length; ++i) {
                  canvas.wheels[i].tick();
               }

               canvas.bucketA.tick();
               canvas.bucketB.tick();
            }

            // Per-frame updates run on every unpaused frame, after any per-second steps.
            canvas.player.update();
            canvas.platform.update();
            canvas.spring.update();
            canvas.bumper.update();

            for(int i = 0; i < canvas.wheels.length; ++i) {
               canvas.wheels[i].update();
            }

            canvas.bucketA.update();
            canvas.bucketB.update();
            canvas.particles.advance(canvas.player.getState());
            if (canvas.vehicle.finished) {
               // Gate hit test: a 5x30 box 35 px ahead of the player against the gate's box, which
               // moves left by width + 50 when facingOffset is -1.
               if (Controls.collides(canvas.player.getX() + 35 * Controls.direction, canvas.player.getY() - 35, 5, 30, canvas.rotor.getX() + (canvas.rotor.getWidth() + 50) * Device.facingOffset, canvas.rotor.getY() - 20, canvas.rotor.getWidth(), canvas.rotor.getHeight())) {
                  // Hitting the gate turns the run around
                  Controls.direction = -Controls.direction;
                  // The gate speed, wheel positions, background choice, player and every item are
                  // flipped together, so all of them match the new direction.
                  canvas.rotor.setSpeed(-canvas.rotor.getSpeed());

                  for(int i = 0; i < canvas.wheels.length; ++i) {
                     canvas.wheels[i].setPosition(i);
                  }

                  canvas.platform.chooseBackground();
                  canvas.player.reverse();

                  for(int i = 0; i < canvas.items.size(); ++i) {
                     ((Controls)canvas.items.elementAt(i)).reverse();
                  }

                  // facingOffset is kept in step with the new direction: 0 for 1, -1 for -1.
                  if (Controls.direction == 1) {
                     Device.facingOffset = 0;
                  } else {
                     Device.facingOffset = -1;
                  }

                  canvas.rotor.setWidth(-10);
                  canvas.rotor.setHeight(-10);
               }

               if (!canvas.secondStarted) {
                  canvas.rotor.tick();
               }

               canvas.rotor.update();
               // In player state 9 the run restarts once the gate has passed the edge it heads
               // for: beyond screenWidth + 20 when direction is -1, left of x 0 when it is 1.
               // combo is cleared on each such frame.
               if (canvas.player.getState() == 9) {
                  switch(Controls.direction) {
                  case -1:
                     if (canvas.rotor.getX() > Device.screenWidth + 20) {
                        updater.startAgain();
                     }
                     break;
                  case 1:
                     if (canvas.rotor.getX() < 0) {
                        updater.startAgain();
                     }
                  }

                  canvas.player.combo = 0;
               }
            } else {
               // Before the gate appears, the obstacle and the progress bar take their per-second
               // steps here.
               if (!canvas.secondStarted) {
                  canvas.currentSprite.animate();
                  canvas.vehicle.tick();
               }

               // Next obstacle: after any non-Car obstacle the Car at index 6 follows, unless
               // vehicle.tick is 3 or 4. After the Car, or during those ticks, a random index 0..5
               // is chosen. setActive(false) is called on whichever one is picked.
               if (canvas.currentSprite.isOffscreen()) {
                  int index = (Device.random.nextInt() & 0x7fffffff) % 6;
                  if (canvas.vehicle.tick != 3 && canvas.vehicle.tick != 4 && canvas.items.indexOf(canvas.currentSprite) != 6) {
                     canvas.currentSprite = (Controls)canvas.items.elementAt(6);
                     canvas.currentSprite.setActive(false);
                  } else {
                     canvas.currentSprite = (Controls)canvas.items.elementAt(index);
                     canvas.currentSprite.setActive(false);
                  }
               }

               canvas.currentSprite.update();
               // Obstacle hit test, skipped in player state 4: a 5x30 box 25 px ahead of the
               // player against the obstacle's box. With combo -1 or 0 the player takes the hit at
               // the obstacle's speed unless it is in state 3; with combo 1 it is launched from
               // the obstacle's kind, size and speed unless it is already in state 2.
               if (canvas.player.getState() != 4 && Controls.collides(canvas.player.getX() + 25 * Controls.direction, canvas.player.getY() - 35, 5, 30, canvas.currentSprite.getX() + canvas.currentSprite.getWidth() * Device.facingOffset, canvas.currentSprite.getY() - 20, canvas.currentSprite.getWidth(), canvas.currentSprite.getHeight())) {
                  switch(canvas.player.combo) {
                  case -1:
                  case 0:
                     if (canvas.player.getState() != 3) {
                        canvas.player.onHit(canvas.currentSprite.getSpeed());
                     }
                     break;
                  case 1:
                     if (canvas.player.getState() != 2) {
                        canvas.player.launch(canvas.currentSprite.getKind(), canvas.currentSprite.getWidth(), -canvas.currentSprite.getHeight(), canvas.currentSprite.getSpeed());
                     }
                  }
               }

               canvas.vehicle.update();
            }

            // Raise the score and speed the game up periodically
            if (canvas.elapsedSeconds % 6 == 0 && canvas.vehicle.tick != 3) {
               if (canvas.player.lives > 0) {
                  ++canvas.score;
               }

               // Obstacle delay drops by 10 per step until it is 80 or less, and the player's
               // score value drops by 20 until it is -600 or less.
               if (canvas.currentSprite.getDelay() > 80) {
                  canvas.currentSprite.setDelay(canvas.currentSprite.getDelay() - 10);
               }

               if (canvas.player.getScore() > -600) {
                  canvas.player.setScore(canvas.player.getScore() - 20);
               }

               if (canvas.platform.getDelay() > 80) {
                  canvas.platform.setDelay(canvas.platform.getDelay() - 10);
               }

               // Speeds grow in the direction of travel: the platform's by 2 until it reaches 30
               // in size, and a non-Car obstacle's by 3 with no limit.
               if (Controls.direction == 1) {
                  if (canvas.platform.getSpeed() > -30) {
                     canvas.platform.setSpeed(canvas.platform.getSpeed() - 2);
                  }

                  if (!(canvas.currentSprite instanceof Car)) {
                     canvas.currentSprite.setSpeed(canvas.currentSprite.getSpeed() - 3);
                  }
               } else {
                  if (canvas.platform.getSpeed() < 30) {
                     canvas.platform.setSpeed(canvas.platform.getSpeed() + 2);
                  }

                  if (!(canvas.currentSprite instanceof Car)) {
                     canvas.currentSprite.setSpeed(canvas.currentSprite.getSpeed() + 3);
                  }
               }

               // Restarting at 1 rather than 0 means the block fires again when run has counted
               // five more seconds (1 to 6); startGame's 0 makes it fire on the first frame of
               // play.
               canvas.elapsedSeconds = 1;
            }
         } else {
            TextRenderer.setFontMode(0);
            TextRenderer.drawString(g, "PAUSE", Device.screenWidth / 2, Device.screenHeight / 2 - 15, 17);
         }
         break;
      case 6:
         // Submit prompt over the menu backdrop; keyPressed answers it with the jump or fire key
         // group.
         this.paintMenuBackground(g);
         this.settings.board.setText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 20);
         TextRenderer.setFontMode(1);
         this.settings.board.drawLines(g, 70, 16, 17);
         TextRenderer.drawString(g, "No(#)", Device.screenWidth - 5, Device.screenHeight - 18, 24);
         TextRenderer.drawString(g, "Yes(*)", 5, Device.screenHeight - 18, 20);
         break;
      case 11:
         this.paintMenuBackground(g);
         TextRenderer.setFontMode(1);
         // Reached from play once lives are gone; any key then moves on to the submit prompt.
         TextRenderer.drawString(g, new StringBuffer("Total Score: ") .append(this.score).toString(), Device.screenWidth / 2, Device.screenHeight / 2, 17);
      }

   }

   /**
    * Scripted walkthrough for states -3 and -5. A player pinned at x 60 left of a centre divider
    * jumps while obstacles slide in, and menu.selected serves as the step number 1..4.
    * settings.timer counts painted frames and drives the script.
    */
   final void paintGame(Graphics g) {
      g.setColor(16777215);
      g.fillRect(0, 0, Device.screenWidth, 155);
      g.setColor(0);
      g.fillRect(Device.screenWidth / 2 - 1, 0, 2, 155);
      if (!this.secondStarted) {
         this.player.tick();
      }

      this.player.draw(g);
      this.player.update();
      // x is forced back to 60 after update, so the demo player never drifts.
      this.player.setX(60);
      g.setColor(16777215);
      g.fillRect(0, 157, Device.screenWidth, Device.screenHeight - 180 - 2 + 40);
      this.settings.timer++;
      if (this.settings.timer > 200) {
         // Steps 1 to 2 and 2 to 3 reset timer and re-lay out the items. Step 3 goes to 4 without
         // a reset, so step 4 waits until timer passes 220 (about 20 frames), then loops to step 1
         // when opened as help (screenId -99) or starts the game.
         switch(this.menu.selected) {
         case 1:
            this.menu.selected = 2;
            this.settings.timer = 0;
            this.layoutItems();
            break;
         case 2:
            this.menu.selected = 3;
            this.settings.timer = 0;
            this.layoutItems();
            break;
         case 3:
            this.menu.selected = 4;
            break;
         case 4:
            if (this.settings.timer > 220) {
               if (this.menu.screenId == -99) {
                  this.menu.selected = 1;
                  this.settings.timer = 0;
                  this.layoutItems();
               } else {
                  this.startGame();
               }
            }
         }
      } else if (this.settings.timer % 30 == 0 && this.player.getState() != 2) {
         this.player.setState(2);
         this.player.launch(4, 10, -40, -10);
      }

      // Glyphs sit 50 px apart from x 60. The current step's glyph is hidden when timer is a
      // multiple of 8, which makes it blink, and is labelled Press otherwise; in step 4 no index
      // matches, so all three stay steady.
      for(int i = 0; i < this.buttonImages.length; ++i) {
         if (i == this.menu.selected - 1) {
            // The active button blinks
            if (this.settings.timer % 8 != 0) {
               g.drawImage(this.buttonImages[i], 60 + i * 50, 167, 20);
               TextRenderer.setFontMode(0);
               TextRenderer.drawString(g, "Press", 70 + i * 50, 207, 17);
            }
         } else {
            g.drawImage(this.buttonImages[i], 60 + i * 50, 167, 20);
         }
      }

      // Step 1 shows obstacles on a 30-frame schedule: items 1..5 at timer 30..150, then the Car
      // at 180, shrunk to 30x30 at 190 and moved below the screen after 200. The Pedestrians get
      // count 1 here, against 2 or 3 from layoutItems in later steps.
      switch(this.menu.selected) {
      case 1:
         if (this.settings.timer == 30) {
            this.currentSprite = (Controls)this.items.elementAt(1);
         } else if (this.settings.timer == 60) {
            this.currentSprite = (Controls)this.items.elementAt(2);
         } else if (this.settings.timer == 90) {
            this.currentSprite = (Controls)this.items.elementAt(3);
         } else if (this.settings.timer == 120) {
            this.currentSprite = (Controls)this.items.elementAt(4);
            ((Pedestrian)this.currentSprite).count = 1;
         } else if (this.settings.timer == 150) {
            this.currentSprite = (Controls)this.items.elementAt(5);
            ((Pedestrian)this.currentSprite).count = 1;
         } else if (this.settings.timer >= 180) {
            if (this.settings.timer == 180) {
               this.currentSprite = (Controls)this.items.elementAt(6);
               ((Car)this.currentSprite).setHeightAndFrame(11);
            }

            if (this.settings.timer == 190) {
               this.currentSprite.setWidth(30);
               this.currentSprite.setHeight(30);
            }

            if (this.settings.timer > 200) {
               this.currentSprite.setY(Device.screenHeight + 100);
            }
         }
         break;
      case 2:
      case 3:
         // Steps 2 and 3 show item 5 and then the Car. Once timer passes 80 it jumps to 210, so
         // the next frame's timer++ gives 211, past 200, and the step advances.
         if (this.settings.timer == 30) {
            this.currentSprite = (Controls)this.items.elementAt(5);
         } else if (this.settings.timer >= 60) {
            if (this.settings.timer == 60) {
               this.currentSprite = (Controls)this.items.elementAt(6);
               ((Car)this.currentSprite).setHeightAndFrame(11);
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
         break;
      }

      // Only the current sprite moves, by its speed each frame (-4 after layoutItems); the others
      // stay where layoutItems placed them until picked.
      this.currentSprite.setX(this.currentSprite.getX() + this.currentSprite.getSpeed());
      this.currentSprite.draw(g);
   }

   /**
    * Places the walkthrough sprites for the step in menu.selected. Step 1 puts the six non-Car
    * items at the right edge, 20x20 and moving 4 px left per frame. Steps 2 and 3 reset only the
    * two Pedestrians, 30 or 45 wide with count 2 or 3. The Car stands still near mid-screen in the
    * lane equal to the step number; any other step changes nothing.
    */
   final void layoutItems() {
      switch(this.menu.selected) {
      case 1:
         for(int i = 0; i < this.items.size(); ++i) {
            this.currentSprite = (Controls)this.items.elementAt(i);
            switch(i) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
               this.currentSprite.setSpeed(-4);
               this.currentSprite.setY(157);
               this.currentSprite.setX(Device.screenWidth);
               this.currentSprite.setWidth(20);
               this.currentSprite.setHeight(20);
               break;
            case 6:
               ((Car)this.currentSprite).setLane(1);
               this.currentSprite.setY(157);
               this.currentSprite.setX(Device.screenWidth / 2 + 20);
               this.currentSprite.setSpeed(0);
               ((Car)this.currentSprite).baseY = 36;
            }
         }

         // The loop leaves currentSprite on the Car, so the first item to show is set afterwards.
         this.currentSprite = (Controls)this.items.elementAt(0);
         break;
      case 2:
         for(int i = 0; i < this.items.size(); ++i) {
            this.currentSprite = (Controls)this.items.elementAt(i);
            switch(i) {
            case 0:
            case 1:
            case 2:
            case 3:
            default:
               break;
            case 4:
            case 5:
               this.currentSprite.setSpeed(-4);
               this.currentSprite.setY(157);
               this.currentSprite.setX(Device.screenWidth + 20);
               this.currentSprite.setWidth(30);
               this.currentSprite.setHeight(20);
               ((Pedestrian)this.currentSprite).count = 2;
               break;
            case 6:
               ((Car)this.currentSprite).setLane(2);
               this.currentSprite.setY(157);
               this.currentSprite.setX(Device.screenWidth / 2 + 10);
               this.currentSprite.setSpeed(0);
               ((Car)this.currentSprite).baseY = 36;
            }
         }

         this.currentSprite = (Controls)this.items.elementAt(4);
         ((Pedestrian)this.currentSprite).count = 2;
         break;
      case 3:
         for(int i = 0; i < this.items.size(); ++i) {
            this.currentSprite = (Controls)this.items.elementAt(i);
            switch(i) {
            case 0:
            case 1:
            case 2:
            case 3:
            default:
               break;
            case 4:
            case 5:
               this.currentSprite.setSpeed(-4);
               this.currentSprite.setY(157);
               this.currentSprite.setX(Device.screenWidth + 20);
               this.currentSprite.setWidth(45);
               this.currentSprite.setHeight(20);
               ((Pedestrian)this.currentSprite).count = 3;
               break;
            case 6:
               ((Car)this.currentSprite).setLane(3);
               this.currentSprite.setY(157);
               this.currentSprite.setX(Device.screenWidth / 2 + 20);
               this.currentSprite.setSpeed(0);
               ((Car)this.currentSprite).baseY = 36;
            }
         }

         this.currentSprite = (Controls)this.items.elementAt(4);
         ((Pedestrian)this.currentSprite).count = 3;
      }

   }

   /**
    * Called when the canvas leaves the screen; music is stopped only if sound is on and playing.
    */
   public final void hideNotify() {
      if (this.settings.soundState == 1 && this.settings.isPlaying()) {
         this.suspended = true;
         this.settings.stopMusic();
      }

   }

   /**
    * Resumes only music that hideNotify stopped, so music switched off in the menu stays off.
    */
   public final void showNotify() {
      if (this.suspended) {
         this.suspended = false;
         this.settings.resumeMusic();
      }

   }

   /**
    * Dispatch by state. Each Device key field holds one code in a group (jump, fire, lane/OK,
    * prev, next, pause, back), and a key belongs to a group when it equals any member.
    */
   public final void keyPressed(int key) {
      switch(state) {
      case -11:
         // Sound prompt: a jump key sets soundState 1 and also resumes playback, while a fire key
         // sets soundState 2. Either one drops the icon, loads and plays music and goes to the
         // title; other keys are ignored.
         if (key != this.settings.keyJumpA && key != this.settings.keyJumpB && key != this.settings.keyJumpC && key != this.settings.keyJumpD && key != this.settings.keyJumpE && key != this.settings.keyJumpF) {
            if (key != this.settings.keyFireA && key != this.settings.keyFireB && key != this.settings.keyFireC && key != this.settings.keyFireD && key != this.settings.keyFireE && key != this.settings.keyFireF) {
               return;
            }

            this.soundIcon = null;
            this.state = 0;
            this.settings.soundState = 2;
            this.settings.loadMusic();
            this.settings.playMusic();
            return;
         }

         this.soundIcon = null;
         this.state = 0;
         this.settings.soundState = 1;
         this.settings.loadMusic();
         this.settings.playMusic();
         this.settings.resumeMusic();
         return;
      case -10:
         if (key == this.settings.laneOffsetA || key == this.settings.laneOffsetB || key == this.settings.keyOkA || key == this.settings.keyOkB) {
            this.state = 1;
            this.background = null;
         }
         break;
      case -3:
         if (key == this.settings.laneOffsetA || key == this.settings.laneOffsetB || key == this.settings.keyOkA || key == this.settings.keyOkB) {
            // OK in the walkthrough goes back to the main menu when it was opened as help (-99),
            // and starts the game otherwise.
            if (this.menu.screenId == -99) {
               this.menu.setScreen(0);
               this.state = 1;
            } else {
               this.startGame();
            }
         }
         break;
      case 0:
         if (key == this.settings.laneOffsetA || key == this.settings.laneOffsetB || key == this.settings.keyOkA || key == this.settings.keyOkB) {
            this.background = null;
            // The menu backdrop is loaded here; paintMenuBackground draws it for states 6 and 11.
            this.menuBackground = Device.loadImage("/res/mbg.png");
            this.state = 1;
            this.tick = 0;
            this.menu.setScreen(0);
         }
         break;
      case 1:
         MenuScreen screen = this.menu;
         switch(screen.screenId) {
         case -200:
            if (key == screen.canvas.settings.laneOffsetA || key == screen.canvas.settings.laneOffsetB || key == screen.canvas.settings.keyOkA || key == screen.canvas.settings.keyOkB) {
               screen.setScreen(-20);
            }
            break;
         case 1:
            if (key == screen.canvas.settings.laneOffsetA || key == screen.canvas.settings.laneOffsetB || key == screen.canvas.settings.keyOkA || key == screen.canvas.settings.keyOkB) {
               screen.canvas.state = -3;
            }
            break;
         case 2:
         case 5:
            if (key == screen.canvas.settings.laneOffsetA || key == screen.canvas.settings.laneOffsetB || key == screen.canvas.settings.keyOkA || key == screen.canvas.settings.keyOkB) {
               screen.screenId = 0;
            }
            break;
         case 4:
            if (key != screen.canvas.settings.keyFireA && key != screen.canvas.settings.keyFireB && key != screen.canvas.settings.keyFireC && key != screen.canvas.settings.keyFireD && key != screen.canvas.settings.keyFireE && key != screen.canvas.settings.keyFireF) {
               if (key == screen.canvas.settings.keyJumpA || key == screen.canvas.settings.keyJumpB || key == screen.canvas.settings.keyJumpC || key == screen.canvas.settings.keyJumpD || key == screen.canvas.settings.keyJumpE || key == screen.canvas.settings.keyJumpF) {
                  screen.setScreen(23);
               }
            } else {
               screen.screenId = 0;
            }
            break;
         case 6:
            // On screen 6 any key moves to screen 66 and the submit prompt.
            screen.setScreen(66);
            screen.canvas.state = 6;
            break;
         case 23:
            // Screen 23 scrolls: prev lowers scrollOffset down to 0, next raises it, and OK resets
            // scrolling and returns to screen 0.
            if (key != screen.canvas.settings.laneOffsetA && key != screen.canvas.settings.laneOffsetB && key != screen.canvas.settings.keyOkA && key != screen.canvas.settings.keyOkB) {
               if (key != screen.canvas.settings.keyPrevA && key != screen.canvas.settings.keyPrevB && key != screen.canvas.settings.keyPrevC && key != screen.canvas.settings.keyPrevD) {
                  if (key == screen.canvas.settings.keyNextA || key == screen.canvas.settings.keyNextB || key == screen.canvas.settings.keyNextC || key == screen.canvas.settings.keyNextD) {
                     ++screen.scrollOffset;
                  }
               } else if (screen.scrollOffset > 0) {
                  --screen.scrollOffset;
               }
            } else {
               screen.screenId = 0;
               screen.maxScroll = 0;
               screen.scrollOffset = 0;
            }
            break;
         default:
            // On other screens OK acts on the selection below, while prev and next change it. On
            // -100 they step score through 1..3, on 30 they set it to 2 or 1, and elsewhere
            // selected wraps: with itemCount 7, next from 6 gives 0 and prev from 0 gives 6.
            if (key != screen.canvas.settings.laneOffsetA && key != screen.canvas.settings.laneOffsetB && key != screen.canvas.settings.keyOkA && key != screen.canvas.settings.keyOkB) {
               if (key != screen.canvas.settings.keyPrevA && key != screen.canvas.settings.keyPrevB && key != screen.canvas.settings.keyPrevC && key != screen.canvas.settings.keyPrevD) {
                  if (key == screen.canvas.settings.keyNextA || key == screen.canvas.settings.keyNextB || key == screen.canvas.settings.keyNextC || key == screen.canvas.settings.keyNextD) {
                     switch(screen.screenId) {
                     case -100:
                        switch(screen.canvas.score) {
                        case 1:
                           screen.canvas.score = 2;
                           break;
                        case 2:
                           screen.canvas.score = 3;
                           break;
                        default:
                           break;
                        }

                        return;
                     case 30:
                        screen.canvas.score = 2;
                        return;
                     default:
                        screen.selected = (screen.selected + 1) % screen.itemCount;
                        break;
                     }
                  }

                  return;
               }

               switch(screen.screenId) {
               case -100:
                  switch(screen.canvas.score) {
                  case 2:
                     screen.canvas.score = 1;
                     break;
                  case 3:
                     screen.canvas.score = 2;
                     break;
                  default:
                     break;
                  }

                  return;
               case 30:
                  screen.canvas.score = 1;
                  return;
               default:
                  if (--screen.selected < 0) {
                     screen.selected += screen.itemCount;
                  }

                  return;
               }
            }

            switch(screen.screenId) {
            // Screen -20: item 0 returns to screen 0; any other item resets tick, sets score to 1
            // and opens screen -200.
            case -20:
               switch(screen.selected) {
               case 0:
                  screen.setScreen(0);
                  return;
               default:
                  screen.canvas.tick = 0;
                  screen.canvas.score = 1;
                  screen.screenId = -200;
                  return;
               }
            case 0:
               // Main menu items 0 and 1 both set up the walkthrough: step 1, direction 1, timer
               // 0, and the player reset with 5 lives at (60, 150). Item 1 enters it at once as
               // help (screenId -99); item 0 goes to screen 1 first, whose OK enters state -3,
               // which ends by starting the game.
               switch(screen.selected) {
               case 0:
               case 1:
                  if (screen.selected == 1) {
                     screen.screenId = -99;
                     screen.canvas.state = -3;
                  } else {
                     screen.setScreen(1);
                  }

                  screen.selected = 1;
                  screen.items = null;
                  Device.screenMirror = -1;
                  Controls.direction = 1;
                  screen.canvas.settings.timer = 0;
                  screen.canvas.player.reset();
                  screen.canvas.player.lives = 5;
                  screen.canvas.player.setY(150);
                  screen.canvas.player.setX(60);
                  screen.canvas.layoutItems();
                  break;
               case 2:
                  // Sound toggle: from 1 it stops music, sets 2 and relabels the item Sound on;
                  // from 2 it resumes music, sets 1 and relabels it Sound off.
                  switch(screen.canvas.settings.soundState) {
                  case 1:
                     screen.items[2] = "Sound on";
                     screen.canvas.settings.soundState = 2;
                     screen.canvas.settings.stopMusic();
                     break;
                  case 2:
                     screen.items[2] = "Sound off";
                     screen.canvas.settings.soundState = 1;
                     screen.canvas.settings.resumeMusic();
                  }
                  break;
               case 3:
                  screen.setScreen(2);
                  break;
               case 4:
                  screen.setScreen(4);
                  break;
               case 5:
                  screen.setScreen(5);
                  break;
               case 6:
                  screen.canvas.midlet.exit();
                  break;
               default:
                  break;
               }
               break;
            case 10:
               switch(screen.selected) {
               case 0:
                  screen.setScreen(0);
                  break;
               case 1:
                  screen.setScreen(30);
                  break;
               case 2:
                  screen.setScreen(20);
               }
               break;
            case 30:
               screen.canvas.state = 3;
               screen.canvas.score = 0;
               break;
            case 99:
               // Pause menu: resume, restart, release the session and return to the main menu, or
               // exit.
               switch(screen.selected) {
               case 0:
                  screen.canvas.state = 3;
                  screen.canvas.paused = false;
                  break;
               case 1:
                  screen.canvas.startGame();
                  break;
               case 2:
                  screen.canvas.releaseResources();
                  screen.canvas.menu.setScreen(0);
                  screen.canvas.state = 1;
                  break;
               case 3:
                  screen.canvas.midlet.exit();
               }
            }
         }
         break;
      case 3:
         // The jump key toggles paused and opens the pause menu (screen 99); a fire key only
         // toggles paused and, with soundState 1, stops or resumes music.
         if (key == this.settings.keyJumpA || key == this.settings.keyJumpB || key == this.settings.keyJumpC || key == this.settings.keyJumpD || key == this.settings.keyJumpE || key == this.settings.keyJumpF) {
            this.paused = !this.paused;
            if (this.menu == null) {
               this.menu = new MenuScreen(this, 99);
            } else {
               this.menu.setScreen(99);
            }

            this.state = 1;
            return;
         }
         if (key == this.settings.keyFireA || key == this.settings.keyFireB || key == this.settings.keyFireC || key == this.settings.keyFireD || key == this.settings.keyFireE || key == this.settings.keyFireF) {
            this.paused = !this.paused;
            if (this.settings.soundState == 1) {
               if (this.paused) {
                  this.settings.stopMusic();
               } else {
                  this.settings.resumeMusic();
               }
            }
            break;
         } else {
            // A press counts only when the player is in state 11, or in state 1 with combo 0.
            // setPressed gets true when the obstacle's kind matches the key group and false
            // otherwise: pause keys match kind 4, back key A and OK keys kind 5, back keys B..D
            // kind 6.
            Updater updater = this.session;
            // Each key group answers a sprite of one kind
            if (key == updater.canvas.settings.keyPauseA || key == updater.canvas.settings.keyPauseB || key == updater.canvas.settings.keyPauseC) {
               if (updater.canvas.player.getState() == 11 || updater.canvas.player.getState() == 1 && updater.canvas.player.getState() != 4 && updater.canvas.player.combo == 0) {
                  if (updater.canvas.currentSprite.getKind() == 4) {
                     updater.setPressed(true);
                     return;
                  }

                  updater.setPressed(false);
                  return;
               }
            } else {
               if (key != updater.canvas.settings.keyBackA && key != updater.canvas.settings.keyOkA && key != updater.canvas.settings.keyOkB) {
                  if (key != updater.canvas.settings.keyBackB && key != updater.canvas.settings.keyBackC && key != updater.canvas.settings.keyBackD) {
                     // A lane key pressed after the last life is gone opens the total-score
                     // screen.
                     if (key == updater.canvas.settings.laneOffsetA || key == updater.canvas.settings.laneOffsetB || key == updater.canvas.settings.keyOkA || key == updater.canvas.settings.keyOkB) {
                        if (updater.canvas.player.lives <= 0) {
                           updater.canvas.state = 11;
                        }
                     }
                  } else if (updater.canvas.player.getState() == 11 || updater.canvas.player.getState() == 1 && updater.canvas.player.getState() != 4 && updater.canvas.player.combo == 0) {
                     if (updater.canvas.currentSprite.getKind() == 6) {
                        updater.setPressed(true);
                        return;
                     }

                     updater.setPressed(false);
                     return;
                  }
               } else if (updater.canvas.player.getState() == 11 || updater.canvas.player.getState() == 1 && updater.canvas.player.getState() != 4 && updater.canvas.player.combo == 0) {
                  if (updater.canvas.currentSprite.getKind() == 5) {
                     updater.setPressed(true);
                     return;
                  }

                  updater.setPressed(false);
                  return;
               }
            }
         }
      case 4:
      case 5:
      default:
         break;
      case 6:
         // Submit prompt: a jump key calls configure(true, score) and a fire key configure(false,
         // score). The form is built once and reused, then shown on the MIDlet's display.
         if (key == this.settings.keyJumpA || key == this.settings.keyJumpB || key == this.settings.keyJumpC || key == this.settings.keyJumpD || key == this.settings.keyJumpE || key == this.settings.keyJumpF) {
            if (this.form == null) {
               this.form = new ScoreForm(this.midlet);
            }

            this.form.configure(true, this.score);
            this.midlet.display.setCurrent(this.form);
            break;
         }

         if (key == this.settings.keyFireA || key == this.settings.keyFireB || key == this.settings.keyFireC || key == this.settings.keyFireD || key == this.settings.keyFireE || key == this.settings.keyFireF) {
            if (this.form == null) {
               this.form = new ScoreForm(this.midlet);
            }

            this.form.configure(false, this.score);
            this.midlet.display.setCurrent(this.form);
         }
         break;
      case 11:
         state = 6;
         break;
      }

   }

   public final void keyReleased(int key) {
   }

   /**
    * Endless loop: opens a one-second window when none is open, requests a repaint, sleeps out the
    * rest of a 60 ms frame, and when the window passes counts the second unless paused and clears
    * secondStarted.
    */
   public final void run() {
      while(true) {
         this.frameStart = System.currentTimeMillis();
         if (!this.secondStarted) {
            this.startTime = System.currentTimeMillis();
            this.secondStarted = true;
         }

         // repaint only queues a paint; the drawing and game steps run later in paint on the UI
         // thread.
         this.repaint();
         this.frameTime = System.currentTimeMillis() - this.frameStart;
         // Cap the loop at one frame per 60 ms
         if (this.frameTime < 60L) {
            try {
               // If the frame took 15 ms, it sleeps 45 ms; a frame of 60 ms or more is not
               // followed by any sleep. An interrupt just ends the sleep early.
               Thread.sleep(60L - this.frameTime);
            } catch (InterruptedException e) {
            }
         }

         // startTime is reset only when a new window opens, so 17 frames of 60 ms (1020 ms) close
         // a window.
         if (System.currentTimeMillis() - this.startTime >= 1000L) {
            if (!this.paused) {
               ++this.elapsedSeconds;
            }

            this.secondStarted = false;
         }
      }
   }

   /**
    * Draws the menu backdrop loaded on leaving the title, anchored top-left.
    */
   public final void paintMenuBackground(Graphics g) {
      g.drawImage(this.menuBackground, 0, 0, 20);
   }
}
