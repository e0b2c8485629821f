/*
 * Collects a player's name and email after a game, then either saves the score on the device or
 * submits it over HTTP, and finally returns to the game canvas. In offline mode, OK ranks the
 * score into the MIDlet's five-entry table and saves it. In online mode, OK starts a background
 * thread that sends the request and then ranks and saves the score. Cancel ranks and saves without
 * sending. The table is stored as one UTF string in record 1 of store "t", which loadScores
 * creates; that record must exist before any save.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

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

public final class ScoreForm extends Form
	implements CommandListener
{
	private GameMIDlet midlet;
	private boolean onlineMode;
	/**
	 * Set once the current score is in the table, so later saves from this form only rewrite the
	 * stored data.
	 */
	private boolean scoreRanked;
	private int score;
	private HttpConnection connection;
	private static RecordStore recordStore;
	static String savedData;
	private TextField nameField;
	private TextField emailField;
	private Command cancelCommand;
	private Command okCommand;

	/**
	 * Input full name and email 
	 * @param midlet
	 */
	public ScoreForm(GameMIDlet midlet)
	{
		super("Submit Your Score");
		this.midlet = midlet;
		okCommand = new Command("OK", 1, 1);
		cancelCommand = new Command("Cancel", 3, 1);
		nameField = new TextField("Your name:", "", 15, 0);
		emailField = new TextField("Email:", "", 30, 0);
		nameField.setString(midlet.playerName);
		emailField.setString(midlet.playerEmail);
		addCommand(okCommand);
		addCommand(cancelCommand);
		append(nameField);
		append(emailField);
		setCommandListener(this);
	}

	/**
	 * Call this before the form is shown. The flag picks online submission over local saving, and
	 * i is the score that both paths use.
	 */
	final void configure(boolean flag, int i)
	{
		onlineMode = flag;
		score = i;
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if ( command == okCommand )
		{
			// Both fields must be non-empty. Otherwise an error alert shows for three seconds, and
			// nothing is saved or sent.
			if ( nameField.getString().length() == 0 || emailField.getString().length() == 0 )
			{
				Alert alert;
				(alert = new Alert("ERROR")).setString("Name and email can not be null");
				alert.setType(AlertType.ERROR);
				alert.setTimeout(3000);
				midlet.display.setCurrent(alert);
				return;
			}
			midlet.playerName = nameField.getString();
			midlet.playerEmail = emailField.getString();
			if ( !onlineMode )
			{
				saveScores();
				// Returns to the game canvas with its menu reset, the finished score cleared and
				// the music restarted.
				midlet.gameCanvas.menu.setState(0);
				midlet.gameCanvas.state = 1;
				midlet.gameCanvas.score = 0;
				midlet.gameCanvas.settings.playMusic();
				midlet.display.setCurrent(midlet.gameCanvas);
				return;
			} else
			{
				midlet.playerName = nameField.getString();
				midlet.playerEmail = emailField.getString();
				append((new StringBuffer("Name:")).append(midlet.playerName).append("\nEmail: ").append(midlet.playerEmail).append("\nContrystr: ").append(midlet.country).append("\nScore: ").append(score).append("\n").toString());
				// The request runs on its own thread, so the form stays responsive meanwhile. OK
				// is taken away until it fails.
				removeCommand(okCommand);
				new Thread()
				{
					public void run()
					{
						submitOnline();
					}
				}.start();
				return;
			}
		}
		if ( command == cancelCommand )
		{
			saveScores();
			midlet.gameCanvas.menu.setState(0);
			midlet.gameCanvas.state = 1;
			midlet.gameCanvas.score = 0;
			midlet.gameCanvas.settings.playMusic();
			midlet.display.setCurrent(midlet.gameCanvas);
			return;
		} else
		{
			return;
		}
	}

	
	private void saveScores()
	{
		boolean flag = false;
		int carryScore = score;
		String carryName = midlet.playerName;
		// insert the current score into the sorted top five, shifting lower entries down
		for ( int j = 0; j < 5; j++ )
		{
			// The table is kept descending. A score only displaces strictly lower entries, so ties
			// stay below older ones. Inserting 35 into 50,40,30,20,10 gives 50,40,35,30,20, and 10
			// drops out. A retry after a failed submit, or Cancel after it, ranks it only once.
			if ( scoreRanked || midlet.scores[j] >= carryScore )
				continue;
			flag = true;
			int previousScore = midlet.scores[j];
			midlet.scores[j] = carryScore;
			carryScore = previousScore;
			String previousName = midlet.playerNames[j];
			midlet.playerNames[j] = carryName;
			carryName = previousName;
		}
		scoreRanked = true;

		// Each save writes all five names and scores plus the player's name, email and country as
		// one string. The values come in a fixed order, each followed by its own separator
		// character.
		savedData = (new StringBuffer(String.valueOf(midlet.playerNames[0]))).append("@").append(midlet.scores[0]).append("/").append(midlet.playerNames[1]).append("*").append(midlet.scores[1]).append("~").append(midlet.playerNames[2]).append("^").append(midlet.scores[2]).append("(").append(midlet.playerNames[3]).append(")").append(midlet.scores[3]).append("!").append(midlet.playerNames[4]).append("#").append(midlet.scores[4]).append("%").append(midlet.playerName).append("&").append(midlet.playerEmail).append("$").append(midlet.country).append("+").toString();
		boolean changed = flag;
		try
		{
			byte data[];
			try
			{
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				// writeUTF puts a two-byte length before the text, so the encoded string can be at
				// most 65535 bytes; readUTF in loadScores reads that same layout.
				dataoutputstream.writeUTF(savedData);
				data = bytearrayoutputstream.toByteArray();
				dataoutputstream.close();
			}
			catch ( IOException ioexception )
			{
				throw new RecordStoreException();
			}
			// setRecord on id 1 needs the record that loadScores adds to an empty store. If it is
			// missing, the RecordStoreException is caught and the store closed, but the in-memory
			// table keeps the new ranking.
			recordStore = RecordStore.openRecordStore("t", true);
			recordStore.setRecord(1, data, 0, data.length);
			closeStore();
		}
		catch ( RecordStoreException recordstoreexception )
		{
			closeStore();
			System.out.println("xxxxxxxxx");
		}
	}

	private void submitOnline()
	{
		// This line stays below the summary until the request ends; the form is cleared on both
		// success and failure.
		append("Please wait while retrieving online scores...");
		System.out.println((new StringBuffer("http://www.kestrelplay.example/backend/scoresubmission.asp?game=")).append(Device.label).append("&name=").append(urlEncode(midlet.playerName.replace(' ', '_'))).append("&email=").append(urlEncode(midlet.playerEmail)).append("&score=").append(score).toString());
		try
		{
			// Spaces in the name become underscores before encoding. Only the response code is
			// read, and any but 200 counts as a failure; the reply body is ignored.
			connection = (HttpConnection)Connector.open((new StringBuffer("http://www.kestrelplay.example/backend/scoresubmission.asp?game=")).append(Device.label).append("&name=").append(urlEncode(midlet.playerName.replace(' ', '_'))).append("&email=").append(urlEncode(midlet.playerEmail)).append("&score=").append(score).toString());
			if ( connection.getResponseCode() != HttpConnection.HTTP_OK )
				throw new IOException();
			// Success clears every form item and hands the display back to the canvas, but unlike
			// the offline path it resets neither the menu nor the score.
			for ( ; size() > 0; delete(size() - 1)) { }
			removeCommand(okCommand);
			midlet.gameCanvas.state = 1;
			midlet.display.setCurrent(midlet.gameCanvas);
		}
		catch ( Exception exception )
		{
			exception.printStackTrace();
			for ( ; size() >= 1; delete(size() - 1)) { }
			append("Connection Failed\n");
			// OK comes back so the player can retry, which sends the same name, email and score
			// again through commandAction.
			addCommand(okCommand);
		}
		finally
		{
			try
			{
				// If no connection was opened, this close throws, and that exception is ignored
				// along with any close error.
				connection.close();
				connection = null;
			}
			catch ( Exception exception ) { }
		}
		saveScores();
	}

	// percent-encodes a query parameter value so user input cannot add parameters
	static String urlEncode(String value)
	{
		// String.valueOf turns a null value into the text "null". The bytes are taken as UTF-8, so
		// "é" becomes %C3%A9; the default charset is used only if UTF-8 is unsupported.
		String text = String.valueOf(value);
		String hex = "0123456789ABCDEF";
		byte bytes[];
		try
		{
			bytes = text.getBytes("UTF-8");
		}
		catch ( UnsupportedEncodingException unsupportedencodingexception )
		{
			bytes = text.getBytes();
		}
		StringBuffer buffer = new StringBuffer();
		for ( int n = 0; n < bytes.length; n++ )
		{
			int c = bytes[n] & 0xff;
			// Letters, digits and - _ . @ pass through unchanged. Every other byte, masked to
			// 0..255, becomes % plus two uppercase hex digits, so a space gives %20 and & gives
			// %26.
			if ( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '@' )
				buffer.append((char)c);
			else
				buffer.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0x0f));
		}
		return buffer.toString();
	}

	/**
	 * Load Scores
	 */
	static void loadScores()
	{
		try
		{
			// Passing true creates the store on first run. An empty store then gets a default
			// table as record 1: five zero scores under placeholder names, with empty player
			// details.
			recordStore = RecordStore.openRecordStore("t", true);
			if ( recordStore.getNumRecords() == 0 )
			{
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				try
				{
					byte defaultData[];
					try
					{
						savedData = "A@0/B*0~C^0(D)0!E#0%&$+";
						dataoutputstream.writeUTF(savedData);
						defaultData = bytearrayoutputstream.toByteArray();
						dataoutputstream.close();
					}
					catch ( IOException ioexception )
					{
						System.out.println(ioexception);
						throw new RecordStoreException();
					}
					recordStore.addRecord(defaultData, 0, defaultData.length);
				}
				catch ( RecordStoreException recordstoreexception1 )
				{
					closeStore();
					System.out.println(recordstoreexception1);
				}
			} else
			{
				byte record[];
				if ( (record = recordStore.getRecord(1)) != null )
				{
					try
					{
						ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
						DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
						savedData = datainputstream.readUTF();
						datainputstream.close();
						// A stored empty string falls back to the same default. A record that
						// fails to decode leaves savedData unchanged.
						if ( savedData.equals("") )
							savedData = "A@0/B*0~C^0(D)0!E#0%&$+";
					}
					catch ( IOException ioexception1 ) { }
				}
			}
		}
		catch ( RecordStoreException recordstoreexception)
		{
			System.out.println(recordstoreexception);
		}
		// The store is closed on every path so saveScores can reopen it; closeStore ignores close
		// errors and clears the shared reference.
		closeStore();
	}
	
	private static void closeStore()
	{
		if ( recordStore != null )
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch ( RecordStoreException ignored ) { }
			recordStore = null;
		}
	}

}
