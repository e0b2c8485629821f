/*
 * Fetches the global score list over HTTP for the current player and splits it into rows.
 * fetchScores builds the query from the device label and the URL-encoded name and email, reads the
 * whole body, and hands it to parseScores, which fills scores. On any failure the canvas state
 * becomes 1 and an error alert is shown in front of the canvas. MenuScreen reads scores while
 * painting.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;

import unnamed.Device;

final class GlobalScorecardForm extends Form {
    GlobalScorecardForm(GameMIDlet ui) {
	super("Global Scorecard");
	midlet = ui;
	errorAlert = new Alert("Connection Error");
	errorAlert.setString("Couldn't retrieve data from the server.");
	errorAlert.setType(AlertType.ERROR);
	errorAlert.setTimeout(3000);
    }

    public final void fetchScores() {
	InputStream in = null;
	try {
	    // Starts as eleven nulls, so MenuScreen shows "Loading..." until parseScores replaces the
	    // array. After a failure it stays that way.
	    scores = new String[11];
	    responseBody = "";
	    String urlstr = "http://www.kestrelgames.example/backend/globalhighscore1.asp"
		+ "?game=" + Device.label
		+ "&name=" + ScoreForm.urlEncode(midlet.playerName.replace(' ', '_'))
		+ "&email=" + ScoreForm.urlEncode(midlet.playerEmail);
	    System.out.println("urlstr=" + urlstr);
	    connection = (HttpConnection)Connector.open(urlstr);
	    in = connection.openInputStream();
	    int length = (int) connection.getLength();
	    int code = connection.getResponseCode();
	    if (code != HttpConnection.HTTP_OK) {
		throw new IOException("HTTP " + code);
	    }
	    // A length of -1 means the length is unknown, so the stream is read byte by byte to its
	    // end. Each byte becomes one char 0 to 255 via & 0xff.
	    if (length > 0) {
		byte[] stringData = new byte[length];
		new DataInputStream(in).readFully(stringData);
		for (int i = 0; i < stringData.length; i++) {
		    responseBody += (char)(stringData[i] & 0xff);
		}
	    } else {
		int ch;
		while ((ch = in.read()) != -1) {
		    responseBody += (char) ch;
		}
	    }
	    parseScores();
	} catch (Exception e) {
	    midlet.gameCanvas.state = 1;
	    midlet.display.setCurrent(errorAlert, midlet.gameCanvas);
	    e.printStackTrace();
	} finally {
	    try {
		if (in != null) {
		    in.close();
		}
		connection.close();
		connection = null;
		System.gc();
	    }  catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Each row ends with "~~", and text after the last "~~" is dropped. For example, "a~~b~~c"
     * yields rows "a" and "b". MenuScreen counts the list as loaded once slot 8 is set, that is,
     * after nine rows.
     */
    private void parseScores() {
	try {
	    int n = 0, i= 0;
	    scores = new String[10];
	    while (responseBody.indexOf("~~") != -1) {
		scores[i] =
		responseBody.substring(0, responseBody.indexOf("~~"));
		responseBody =
		responseBody.substring(responseBody.indexOf("~~")+2);
		// Caps the index at 9 so the ten-slot array is never overrun.
		if (i < 9) ++i;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public String[] scores;

    private GameMIDlet midlet;
    private Alert errorAlert;
    private String responseBody;
    private HttpConnection connection;
}
