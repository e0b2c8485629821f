/*
 * Shows the form for a player name and email after a game, and keeps the local high-score store.
 * When autoSubmit is set by setSubmitInfo, OK sends the score on a background thread and then
 * saves locally. Otherwise OK or Cancel saves and returns to the main menu. saveScores ranks the
 * score into the MIDlet's five-slot table and writes the table and player details as one record.
 * The static loadScores reads that record into scoreRecord for GameMIDlet to parse. The shared
 * recordStore is closed again at the end of each load and save.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Device;

// Referenced classes of package game:
//            GameMIDlet, GameCanvasScreen

public final class ScoreSubmitForm extends Form
	implements CommandListener {

    /**
     * Static so that the static loadScores and the instance save share one handle.
     */
    static private RecordStore recordStore;

    public ScoreSubmitForm(GameMIDlet ui) {
	super("Submit Your Score");
	midlet = ui;

	okCommand = new Command("OK", Command.SCREEN, 1);
	cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	// Names are limited to 15 characters and emails to 30.
	nameField = new TextField("Your name:", "", 15, TextField.ANY);
	emailField = new TextField("Email:", "", 30, TextField.ANY);
	nameField.setString(midlet.playerName);
	emailField.setString(midlet.playerEmail);
	this.addCommand(okCommand);
	this.addCommand(cancelCommand);
	this.append(nameField);
	this.append(emailField);
	this.setCommandListener(this);
    }

    /**
     * The new score moves down the table by swapping: it takes the first slot it beats and carries
     * the displaced entry onward. For example, with {50,40,30,20,10} and 35, the result is
     * {50,40,35,30,20} and 10 falls off. The comparison is strict, so a tie does not displace an
     * existing entry.
     */
    private void saveScores() {
	/* Sort scores */
	boolean scoreChanged = false;
	int curScore = score;
	String curScoreName = midlet.playerName;
	// A retry after a failed submit, or Cancel after it, saves again but ranks the score only once.
	for (int i = 0; i < 5 && !scoreRanked; i++) {
	    if (midlet.scores[i] < curScore) {
		scoreChanged = true;
		int tmp = midlet.scores[i];
		midlet.scores[i] = curScore;
		curScore = tmp;
		String tmpStr = midlet.playerNames[i];
		midlet.playerNames[i] = curScoreName;
		curScoreName = tmpStr;
	    }
	}
	scoreRanked = true;
	// Construct the string
	scoreRecord = "" + midlet.playerNames[0] + '@' + midlet.scores[0] + '/'
	+ midlet.playerNames[1] + '*' + midlet.scores[1] + '~'
	+ midlet.playerNames[2] + '^' + midlet.scores[2] + '('
	+ midlet.playerNames[3] + ')' + midlet.scores[3] + '!'
	+ midlet.playerNames[4] + '#' + midlet.scores[4] + '%'
	+ midlet.playerName + '&' + midlet.playerEmail + '$'
	+ midlet.country + '+';
	try {
	    byte[] bytes;
	    try{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		// writeUTF adds a two-byte length prefix, which loadScores reads back with readUTF.
		out.writeUTF(scoreRecord);
		bytes = baos.toByteArray();
		out.close();
	    }
	    catch(IOException e)
	    {
		// Mapped to RecordStoreException so that one catch closes the store.
		throw new RecordStoreException();
	    }
	    recordStore = RecordStore.openRecordStore("t", true);
	    // Overwrites record 1. The record must already exist, as loadScores creates it on first
	    // run.
	    recordStore.setRecord(1, bytes, 0, bytes.length);
	    closeRecordStore();
	}  catch (RecordStoreException e) {
	    closeRecordStore();
	    System.out.println("xxxxxxxxx");
	}
    }

    public final void commandAction(Command c, Displayable s) {
	if (c == okCommand) {
	    // An empty name or email shows the alert and leaves the form up for correction.
	    if (nameField.getString().length() == 0 ||
		emailField.getString().length() == 0) {
		Alert alert = new Alert("ERROR");
		alert.setString("Name and email can not be null");
		alert.setType(AlertType.ERROR);
		alert.setTimeout(3000);
		midlet.display.setCurrent(alert);
	    } else {
		// Copied before branching, so both the submit and the save-only paths use the entered
		// values.
		midlet.playerName = nameField.getString();
		midlet.playerEmail = emailField.getString();
		if (autoSubmit) {
		  midlet.playerName = nameField.getString();
		  midlet.playerEmail = emailField.getString();
		  this.append("Name:" + midlet.playerName +
			      "\nEmail: " + midlet.playerEmail +
			      "\nContrystr: " + midlet.country +
			      "\nScore: " + score + "\n");
		  // The request runs on its own thread, so the form stays responsive meanwhile. OK is
		  // taken away until it fails.
		  this.removeCommand(this.okCommand);
		  new Thread() {
		      public void run() {
			  submitScore();
		      }
		  }.start();
		  return;
		} else {
		  saveScores();
		  // Returning to play: main menu state, canvas state 1, score cleared, music resumed,
		  // canvas shown.
		  midlet.gameCanvas.menu.setState(0);
		  midlet.gameCanvas.state = 1;
		  midlet.gameCanvas.score = 0;
		  midlet.gameCanvas.settings.playMusic();
		  midlet.display.setCurrent(midlet.gameCanvas);
		  return;
		}

	    }
	} else if (c == cancelCommand) {
	    // Cancel still saves the score, under the name already in the MIDlet, not the text in the
	    // field.
	    saveScores();
	    midlet.gameCanvas.menu.setState(0);
	    midlet.gameCanvas.state = 1;
	    midlet.gameCanvas.score = 0;
	    midlet.gameCanvas.settings.playMusic();
	    midlet.display.setCurrent(midlet.gameCanvas);
	    return;
	}
    }

    /**
     * Spaces in the name become '_', then name and email are percent-encoded. Only the response
     * code is awaited, and any but 200 counts as a failure. The score is saved locally whether or
     * not the request succeeds.
     */
    private void submitScore() {
	// Runs on the background thread started from commandAction.
	this.append("Please wait while retrieving online scores...");
	System.out.println(
	"http://www.kestrelgames.example/backend/scoresubmission.asp"
	+ "?game=" + Device.label
	+ "&name=" + ScoreForm.urlEncode(midlet.playerName.replace(' ', '_'))
	+ "&email=" + ScoreForm.urlEncode(midlet.playerEmail)
	+ "&score=" + score);
	try {
	    connection = (HttpConnection)Connector.open(
	    "http://www.kestrelgames.example/backend/scoresubmission.asp"
	    + "?game=" + Device.label
	    + "&name=" + ScoreForm.urlEncode(midlet.playerName.replace(' ', '_'))
	    + "&email=" + ScoreForm.urlEncode(midlet.playerEmail)
	    + "&score=" + score);

	    if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
		throw new IOException();
	    }

	    // On success the form is emptied and the canvas shown again.
	    while (this.size() > 0) {
		this.delete(this.size()-1);
	    }
	    this.removeCommand(this.okCommand);
	    midlet.gameCanvas.state = 1;
	    midlet.display.setCurrent(midlet.gameCanvas);
	} catch (Exception e) {
	    e.printStackTrace();
	    // On failure the form shows only the message, and OK returns so the player can retry.
	    while (this.size() >= 1) {
		this.delete(this.size() - 1);
	    }
	    this.append("Connection Failed\n");
	    this.addCommand(this.okCommand);
	} finally {
	    try {
		connection.close();
		connection = null;
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	saveScores();
    }

    /**
     * Must be called before OK is pressed. It chooses between submitting and saving only.
     */
    final void setSubmitInfo(boolean at, int sc) {
	autoSubmit = at;
	score = sc;
    }

    /**
     * On first run the store is empty, so the default record is added. That first record gets ID
     * 1, which saveScores later overwrites. Otherwise record 1 is read, and an empty string is
     * replaced with the default. On an IOException scoreRecord keeps its previous value.
     */
    static void loadScores() {
	try {
	    recordStore = RecordStore.openRecordStore("t", true);
	    if (recordStore.getNumRecords() == 0) {
		byte[] bytes;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		try {
		    try {
			scoreRecord = "A@0/B*0~C^0(D)0!E#0%&$+";
			out.writeUTF(scoreRecord);
			bytes = baos.toByteArray();
			out.close();
		    } catch (IOException e) {
			System.out.println(e);
			throw new RecordStoreException();
		    }
		    recordStore.addRecord(bytes, 0, bytes.length);
		} catch (RecordStoreException e) {
		    closeRecordStore();
		    System.out.println(e);
		}
	    } else {
		byte[] byteArray = recordStore.getRecord(1);
		if (byteArray != null) {
		    try {
			ByteArrayInputStream bais = new ByteArrayInputStream(
				byteArray);
			DataInputStream in = new DataInputStream(bais);
			scoreRecord = in.readUTF();
			in.close();
			if (scoreRecord.equals("")) {
			    scoreRecord = "A@0/B*0~C^0(D)0!E#0%&$+";
			}
		    } catch (IOException ioe) {
		    }
		}
	    }
	} catch (RecordStoreException re) {
	     System.out.println(re);
	}
	closeRecordStore();
    }

	private static void closeRecordStore() {
	if (recordStore != null) {
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException re) {
			// Cannot do much here but ignore
		}
		recordStore = null;
	}
    }

    private GameMIDlet midlet;
    private boolean autoSubmit;
    private boolean scoreRanked;
    private int score;
    private Command okCommand;
    private Command cancelCommand;
    private TextField nameField;
    private TextField emailField;
    private HttpConnection connection;
    /**
     * Filled by loadScores and saveScores, and parsed by GameMIDlet.loadScore.
     */
    static String scoreRecord;
}
