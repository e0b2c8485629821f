package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import game.TextRenderer;

/*
 * Loads images and the background music and controls its playback.
 * Also sets the screen size and the layout offsets for the given device model.
 */
public final class Device {

    private Player player;
    private byte[] musicData;
    private static Image staticImage;
    public static int screenHeight;
    public static int screenWidth;
    public static String deviceModel;
    public static String label;
    public int offsetA;
    public int offsetB;
    public int offsetC;
    public int offsetD;
    public int offsetE;
    public int offsetF;
    public int offsetG;
    public int offsetH;
    public int offsetI;
    public int offsetJ;
    public int offsetK;
    public int offsetL;
    public int offsetM;
    public int offsetN;
    public int offsetO;
    public int offsetP;
    public int offsetQ;
    public int offsetR;
    public int offsetS;
    public int offsetT;
    public int offsetU;
    public int offsetV;
    public int offsetW;
    public int offsetX;
    public int offsetY;
    public int offsetZ;
    public int offsetA2;
    public int offsetB2;
    public int playKeyCode;
    public int pauseKeyCode;
    public int exitKeyCode;
    public int soundState;
    public static int sideOffset;
    public int timer;
    public static int orientation;
    public static int activeIndex;
    public TextRenderer board;
    public static final Random random = new Random();

    /**
     * An unknown model leaves screen size and offsets at their earlier values (0 if never set). A
     * null model throws at the first equals.
     */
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

        // The model is stored even when it matched no size.
        deviceModel = aDeviceModel;

        String model = aDeviceModel;

        // every model except M2 and M3 gets the full set of offsets
        if (model.equals(s128x128[0]) || model.equals(s128x128[1])
                || model.equals(s128x128[2]) || model.equals(s128x128[3]) ||
                model.equals(s240x300[0]) || model.equals(s240x300[2]) ||
                model.equals(s176x208[0]) || model.equals(s176x208[2]) ||
                model.equals(s128x160[0]) || model.equals(s320x240[0]) ||
                model.equals(s360x360[0])) {
            offsetA = 53;
            offsetB = -5;
            offsetC = 50;
            offsetD = -1;
            offsetE = 56;
            offsetF = -2;
            offsetG = 103;
            offsetH = 71;
            offsetI = 112;
            offsetJ = 84;
            offsetK = 98;
            offsetL = 66;
            offsetM = 102;
            offsetN = 70;
            offsetO = 104;
            offsetP = 72;
            offsetQ = 42;
            offsetR = -6;
            offsetW = 35;
            offsetX = -7;
            offsetS = 21;
            offsetT = -21;
            offsetY = 22;
            offsetZ = -22;

            offsetU = 117;
            offsetV = 85;
            offsetA2 = 106;
            offsetB2 = 74;
        } else if (model.equals("M2") || model.equals("M3")) {
            offsetA = 53;
            offsetB = -20;
            offsetC = 50;
            offsetD = -1;
            offsetE = 56;
            offsetF = -6;
            offsetQ = 42;
            offsetR = -21;
            offsetW = 35;
            offsetX = -22;
        }

        // 52, 53 and 54 are the MIDP key codes for keys 4, 5 and 6.
        playKeyCode = 52;
        pauseKeyCode = 53;
        exitKeyCode = 54;

        // Built after the size is chosen, so it gets this model's dimensions.
        board = new TextRenderer(screenWidth, screenHeight);
    }

    /**
     * Returns null if the player cannot be created. The exception is only printed.
     */
    private static Player createMidi(byte[] midiByte) {
        Player player = null;
        try {
            ByteArrayInputStream imput = new ByteArrayInputStream(midiByte);
            player = Manager.createPlayer(imput, "audio/midi");
        } catch (Exception e) {
            System.out.println(e);
        }
        return player;
    }

    /**
     * Reads byte by byte to end of stream. Any exception yields null.
     */
    private byte[] readResource(String name) {
        int i = 0;
        byte[] data = null;
        try {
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

    /**
     * Prepares a player that loops forever but does not start it; resumeMusic starts it. The loop
     * count is set before start because it cannot change while the player runs.
     */
    public final void playMusic() {
        try {
            player = null;
            player = createMidi(musicData);
            if (player == null) {
                return;
            }
            player.prefetch();
            player.realize();
            player.setLoopCount(-1);
        } catch (MediaException mediaException) {
        }
    }

    public final void resumeMusic() {
        try {
            if (player == null) {
                return;
            }
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * True only in the STARTED state. Realized or prefetched players count as not playing.
     */
    public final boolean isPlaying() {
        if (player == null) {
            return false;
        }
        int state = player.getState();
        if (state == Player.STARTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stop keeps the player, so resumeMusic continues from where it stopped.
     */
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
            // staticImage is shared, so a failure returns the last image that loaded, or null if
            // none has.
            staticImage = Image.createImage(aName);
        } catch (Exception e) {
        }
        return staticImage;
    }

    public static void setLabel(String aLabel) {
        label = aLabel;
    }
}
