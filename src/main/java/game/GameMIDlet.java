/*
 * Entry point of the game. The constructor sets up the device profile, display and game canvas,
 * and switches to full screen on two models. It then restores the stored high-score table into the
 * name and score arrays. The score forms read and rewrite these arrays and player fields. startApp
 * starts the canvas thread and shows the canvas only when nothing is current yet. exitGame ends
 * the MIDlet.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Device;

public class GameMIDlet extends MIDlet
{

    public GameMIDlet()
    {
        Device config = new Device();
        Device.setLabel("RushHourTokyo");
        config.applyModel("N360_360");

        display=Display.getDisplay(this);
        gameCanvas=new GameCanvasScreen(this, config);
        if(Device.deviceModel.equals("M2")||Device.deviceModel.equals("M3"))
        {
             gameCanvas.setFullScreenMode(true);
             System.out.println("true...");
        }

        loadScore();
    }

    /**
     * Parses the record written by ScoreSubmitForm: five name/score pairs, then player name, email
     * and country, each field cut between two marker characters. For example "A@0/B*0~..." gives
     * playerNames[0] = "A" and scores[0] = 0. A missing marker or a non-numeric score throws, and
     * the exception is caught and printed. Fields assigned before the failure keep their new
     * values and the rest keep their defaults.
     */
    private void loadScore() {
	ScoreSubmitForm.loadScores();
	String scoreRecord = ScoreSubmitForm.scoreRecord;
	try {
	    // With a null or empty record, the default names "A" to "E" and zero scores stay in place.
	    if (scoreRecord != null && !scoreRecord.equals("")) {
		playerNames[0] = scoreRecord.substring(0, scoreRecord
			.indexOf('@'));
		scores[0] = Integer.parseInt(scoreRecord.substring(scoreRecord
			.indexOf('@') + 1, scoreRecord.indexOf('/')));
		playerNames[1] = scoreRecord.substring(
			scoreRecord.indexOf('/') + 1, scoreRecord.indexOf('*'));
		scores[1] = Integer.parseInt(scoreRecord.substring(scoreRecord
			.indexOf('*') + 1, scoreRecord.indexOf('~')));
		playerNames[2] = scoreRecord.substring(
			scoreRecord.indexOf('~') + 1, scoreRecord.indexOf('^'));
		scores[2] = Integer.parseInt(scoreRecord.substring(scoreRecord
			.indexOf('^') + 1, scoreRecord.indexOf('(')));
		playerNames[3] = scoreRecord.substring(
			scoreRecord.indexOf('(') + 1, scoreRecord.indexOf(')'));
		scores[3] = Integer.parseInt(scoreRecord.substring(scoreRecord
			.indexOf(')') + 1, scoreRecord.indexOf('!')));
		playerNames[4] = scoreRecord.substring(
			scoreRecord.indexOf('!') + 1, scoreRecord.indexOf('#'));
		scores[4] = Integer.parseInt(scoreRecord.substring(scoreRecord
			.indexOf('#') + 1, scoreRecord.indexOf('%')));
		playerName = scoreRecord.substring(scoreRecord.indexOf('%') + 1,
			scoreRecord.indexOf('&'));
		playerEmail = scoreRecord.substring(
			scoreRecord.indexOf('&') + 1, scoreRecord.indexOf('$'));
		country = scoreRecord.substring(scoreRecord.indexOf('$') + 1,
			scoreRecord.indexOf('+'));
	    }
	} catch (Exception e) {
	    System.out.println(e);
	    System.out.println("xxxxxxxxxxxx");
	}
    }


    public void startApp()
    {
        Displayable current = Display.getDisplay(this).getCurrent();

        // startApp runs again after every resume. By then the canvas is already current, so the
        // thread is started once.
        if(current==null)
        {
            gameCanvas.startThread();
            display.setCurrent(gameCanvas);
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean flag)
    {
    }

    public final void exitGame()
    {
        try
        {
            destroyApp(false);
            notifyDestroyed();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public GameCanvasScreen gameCanvas;
    public Display display;

    /**
     * Five slots, one per rank, best first. They are filled by loadScore and reordered by
     * ScoreSubmitForm.saveScores.
     */
    String[] playerNames = {"A", "B", "C", "D", "E"};
    int[] scores = new int[5];
    String playerName = "";
    String playerEmail;
    String country;
}
