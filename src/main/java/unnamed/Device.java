/*
 * Holds the static screen size and model set by applyModel, per-instance key codes, and a text
 * board sized to the screen. Sprites read the static size in their constructors and setters, so
 * its value at that moment decides where they appear. Music goes through one JSR-135 player:
 * loadMusic reads the MIDI bytes, playMusic builds and prepares a looping player, resumeMusic
 * starts it, stopMusic pauses it and isPlaying reports whether it runs. loadImage serves every
 * sprite and keeps the last loaded image in a static field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import game.TextRenderer;

/*
 * Loads images and the background music and controls its playback.
 * Also sets the screen size and the key codes for the given device model.
 */
public final class Device {

    /**
     * The single current player, replaced on each playMusic call and null when creation failed.
     */
    private Player player;
    /**
     * Raw MIDI bytes from loadMusic; null before that call or if reading failed.
     */
    private byte[] musicData;
    private static Image staticImage;
    public static int screenHeight;
    public static int screenWidth;
    public static String deviceModel;
    public static String label;
    public int keySelect1;
    public int keySelect2;
    public int keyPrevious1;
    public int keyPrevious2;
    public int keyNext1;
    public int keyNext2;
    public int keySelect3;
    public int keySelect4;
    public int keyPrevious3;
    public int keyPrevious4;
    public int keyNext3;
    public int keyNext4;
    public int keyLeft2;
    public int keyLeft3;
    public int keyRight2;
    public int keyRight3;
    public int keyLeftSoft1;
    public int keyLeftSoft2;
    public int keyLeftSoft4;
    public int keyLeftSoft5;
    public int keyLeftSoft3;
    public int keyLeftSoft6;
    public int keyRightSoft1;
    public int keyRightSoft2;
    public int keyRightSoft4;
    public int keyRightSoft5;
    public int keyRightSoft3;
    public int keyRightSoft6;
    public int keyLeft1;
    public int keyMiddle;
    public int keyRight1;
    public int soundState;
    public static int sideOffset;
    public int timer;
    public static int orientation;
    public static int activeIndex;
    public TextRenderer board;
    public static final Random random = new Random();

    public final void applyModel(String aDeviceModel) {
        // 128x128 devices
        String[] s128x128 = {"N40", "S1", "S2", "SE1"};
        // 128x160 devices
        String[] s128x160 = {"N40_128_160"};
        // 176x208 devices
        String[] s176x208 = {"N60", "M2", "S4"};
        // 240x300 devices
        String[] s240x300 = {"N240_320", "M3", "S3"};
        // 320x240 devices
        String[] s320x240 = {"N320_240"};
        // 360x360 play area above an on-screen keypad
        String[] s360x360 = {"N360_360"};

        // An unknown model leaves screenWidth and screenHeight at whatever they held before.
        if (aDeviceModel.equals(s176x208[0]) || aDeviceModel.equals(s176x208[1])
                || aDeviceModel.equals(s176x208[2])) {
            Device.screenWidth = 176;
            Device.screenHeight = 208;
        } else if (aDeviceModel.equals(s128x128[0]) || aDeviceModel.equals(s128x128[1])
                || aDeviceModel.equals(s128x128[2]) || aDeviceModel.equals(s128x128[3])) {
            Device.screenWidth = 128;
            Device.screenHeight = 128;
        } else if (aDeviceModel.equals(s240x300[0]) || aDeviceModel.equals(s240x300[1])
                || aDeviceModel.equals(s240x300[2])) {
            Device.screenWidth = 240;
            Device.screenHeight = 300;
        } else if (aDeviceModel.equals(s128x160[0])) {
            Device.screenWidth = 128;
            Device.screenHeight = 160;
        } else if (aDeviceModel.equals(s320x240[0])) {
            Device.screenWidth = 320;
            Device.screenHeight = 240;
        } else if (aDeviceModel.equals(s360x360[0])) {
            Device.screenWidth = 360;
            Device.screenHeight = 360;
        }

        deviceModel = aDeviceModel;

        String model = aDeviceModel;

        // every model except M2 and M3 gets the full set of key codes
        if (model.equals(s128x128[0]) || model.equals(s128x128[1])
                || model.equals(s128x128[2]) || model.equals(s128x128[3]) ||
                model.equals(s240x300[0]) || model.equals(s240x300[2]) ||
                model.equals(s176x208[0]) || model.equals(s176x208[2]) ||
                model.equals(s128x160[0]) || model.equals(s320x240[0]) ||
                model.equals(s360x360[0])) {
            // Letter-key codes are mapped alongside the keypad and navigation codes, so several
            // physical keys trigger the same action.
            keySelect1 = Canvas.KEY_NUM5;
            keySelect2 = -5;
            keyPrevious1 = Canvas.KEY_NUM2;
            keyPrevious2 = -1;
            keyNext1 = Canvas.KEY_NUM8;
            keyNext2 = -2;
            keySelect3 = 103;
            keySelect4 = 71;
            keyPrevious3 = 112;
            keyPrevious4 = 84;
            keyNext3 = 98;
            keyNext4 = 66;
            keyLeft2 = 102;
            keyLeft3 = 70;
            keyRight2 = 104;
            keyRight3 = 72;
            keyLeftSoft1 = Canvas.KEY_STAR;
            keyLeftSoft2 = -6;
            keyRightSoft1 = Canvas.KEY_POUND;
            keyRightSoft2 = -7;
            keyLeftSoft4 = 21;
            keyLeftSoft5 = -21;
            keyRightSoft4 = 22;
            keyRightSoft5 = -22;

            keyLeftSoft3 = 117;
            keyLeftSoft6 = 85;
            keyRightSoft3 = 106;
            keyRightSoft6 = 74;
        } else if (model.equals("M2") || model.equals("M3")) {
            // M2 and M3 use other codes for select, next and the soft keys, and leave the
            // remaining key fields at their earlier values (0 if never set).
            keySelect1 = Canvas.KEY_NUM5;
            keySelect2 = -20;
            keyPrevious1 = Canvas.KEY_NUM2;
            keyPrevious2 = -1;
            keyNext1 = Canvas.KEY_NUM8;
            keyNext2 = -6;
            keyLeftSoft1 = Canvas.KEY_STAR;
            keyLeftSoft2 = -21;
            keyRightSoft1 = Canvas.KEY_POUND;
            keyRightSoft2 = -22;
        }

        // Number keys 4, 5 and 6 are mapped for every model, known or not.
        keyLeft1 = Canvas.KEY_NUM4;
        keyMiddle = Canvas.KEY_NUM5;
        keyRight1 = Canvas.KEY_NUM6;

        // Built after the size branches so the board gets the final screen size; an unknown model
        // passes the earlier values.
        board = new TextRenderer(screenWidth, screenHeight);
    }

    private static Player createMidi(byte[] midiByte) {
        Player player = null;
        try {
            ByteArrayInputStream imput = new ByteArrayInputStream(midiByte);
            // Any failure is printed and null is returned, which callers treat as no music. A null
            // musicData also fails here, since ByteArrayInputStream needs an array.
            player = Manager.createPlayer(imput, "audio/midi");
        } catch (Exception e) {
            System.out.println(e);
        }
        return player;
    }

    private byte[] readResource(String name) {
        int i = 0;
        byte[] data = null;
        try {
            // Copies the resource byte by byte. A missing resource or a read error returns null,
            // because data is set only after the loop finishes.
            DataInputStream din = new DataInputStream(getClass().getResourceAsStream(name));
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            while ((i = din.read()) > -1) {
                bout.write(i);
            }
            data = bout.toByteArray();
            din.close();
            bout.close();
        } catch (Exception e) {
        }
        return data;
    }

    public final void loadMusic() {
        musicData = readResource("/res/bgs.mid");
    }

    public final void playMusic() {
        try {
            player = null;
            // playMusic only prepares the player; sound starts when resumeMusic calls start.
            player = createMidi(musicData);
            if (player == null) {
                return;
            }
            player.prefetch();
            player.realize();
            // A loop count of -1 makes the MIDI repeat indefinitely once started, and it is set
            // before any start call.
            player.setLoopCount(-1);
        } catch (MediaException mediaException) {
        }
    }

    public final void resumeMusic() {
        try {
            if (player == null) {
                return;
            }
            // After stopMusic, start continues from the stopped position rather than the
            // beginning.
            player.start();
        } catch (Exception e) {
        }
    }

    public final boolean isPlaying() {
        if (player == null) {
            return false;
        }
        int state = player.getState();
        // Only STARTED counts; realized, prefetched or stopped players report false.
        if (state == Player.STARTED) {
            return true;
        } else {
            return false;
        }
    }

    public final void stopMusic() {
        try {
            if (player == null) {
                return;
            }
            player.stop();
        } catch (Exception e) {
        }
    }

    // on failure the previously loaded image is returned
    public static Image loadImage(String aName) {
        try {
            // A failed load leaves staticImage unchanged, so the result is null only if no load
            // has succeeded yet.
            staticImage = Image.createImage(aName);
        } catch (Exception e) {
        }
        return staticImage;
    }

    public static void setLabel(String aLabel) {
        label = aLabel;
    }
}
