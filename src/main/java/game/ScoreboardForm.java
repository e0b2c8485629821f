/*
 * Downloads the global high-score list over HTTP and splits it into at most ten entries.
 * fetchScores builds a GET URL from the game label and the player's name and email, reads the
 * whole body into response, and passes it to parseScores, which fills scores. On any exception the
 * display returns to the game canvas with its state set to 1, and a three-second error alert is
 * shown. The finally block closes the stream and the connection.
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

final class ScoreboardForm extends Form{

    /**
     * Parsed entries in response order. Each parse replaces this with a fresh ten-slot array, and
     * slots with no entry stay null.
     */
    public String[] scores;
    /**
     * Raw response body. parseScores consumes it and leaves only the text after the last "~~".
     */
    private String response;

    private Alert errorAlert;
    private HttpConnection connection;

    private GameMIDlet midlet;

    ScoreboardForm(GameMIDlet game){
        super("Global Scorecard");

        midlet = game;

        this.errorAlert = new javax.microedition.lcdui.Alert("Connection Error");
        this.errorAlert.setString("Couldn't retrieve data from the server.");
        this.errorAlert.setType(AlertType.ERROR);
        this.errorAlert.setTimeout(3000);
    }

    /** Retrieve scores from an HTTP request. */
    public final void fetchScores(){
            InputStream data = null;
            try {
                
                scores = null;
                scores = new String[11];
                this.response = "";

                // send the current game and player to the server and retrieve the global high scores
                String urlstr = "http://www.scores.example/backend/globalhighscore1.asp?game=" + Device.label + "&name=" +
                                 ScoreForm.urlEncode(midlet.playerName.replace(' ', '_')) + "&email=" + ScoreForm.urlEncode(midlet.playerEmail);
                
                System.out.println("urlstr=" + urlstr);

                // HttpConnection object is created with URLs http protocol
                connection = (HttpConnection) Connector.open(urlstr);
                data = connection.openInputStream();

                int ch;

                /** Retrieves the length of the data being sent. */
                int length = (int) connection.getLength();

                // The status is checked after the stream is opened. A non-200 response becomes an
                // IOException, so it takes the same error path as a network failure.
                if(connection.getResponseCode() != HttpConnection.HTTP_OK){
                    throw new IOException();
                }
                
                // getLength returns -1 when the server sends no length. That case, and an empty
                // body, fall back to reading one byte at a time until end of stream.
                if(length > 0){
                    byte[] raw = new byte[length];
                    new DataInputStream(data).readFully(raw);

                    for(int i = 0; i < raw.length; i++){
                        // Each byte maps straight to the char with the same value 0-255, so
                        // multi-byte encodings are not decoded.
                        this.response += (char)(raw[i] & 0xff);
                    }
                }else{
                    while((ch = data.read()) != -1){
                        this.response += (char)ch;
                    }
                }
                
                parseScores();
              
            } catch (Exception ex) {
                // The state is set and the canvas shown first. The alert then replaces it and
                // returns to the canvas after its 3000 ms timeout.
                midlet.gameCanvas.state = 1;
                midlet.display.setCurrent(midlet.gameCanvas);

                midlet.display.setCurrent(errorAlert, midlet.gameCanvas);
                ex.printStackTrace();
            }finally{
                // closing all the connections
                try {
                    if(data != null){
                        data.close();
                    }
                    // Clearing the field after closing means the next fetch opens a fresh
                    // connection.
                    connection.close();
                    connection = null;
                    System.gc();
                } catch (Exception ex) {                   
                    ex.printStackTrace();
                }
            }

    }

    private void parseScores(){
        // entries in the response are separated by "~~"
        try{
            String data = null;
            int i = 0;

            scores = new String[10];
            // Each "~~" ends one entry, so "A~~B~~C" gives scores[0]="A" and scores[1]="B", and
            // "C" is dropped.
            while(response.indexOf("~~") != -1){
                data = response.substring(0, response.indexOf("~~"));
                scores[i] = data;
                response = response.substring(response.indexOf("~~") + 2);
                // The index stops at 9, so from the eleventh entry on, each entry overwrites
                // scores[9].
                if(i < 9)
                    i++;
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


}
