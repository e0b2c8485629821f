/*
 * Exercises the form shown at game over, the local top five and the global scorecard. Each test
 * reaches the form through play, fires its commands through the emulator's display access, and for
 * online paths points the HTTP proxy properties at a local endpoint. That endpoint is a separate
 * Java process, an HttpServer in the test that replies slowly, or a port that refuses connections.
 * stopServer undoes all three after each test, so a later test never reaches a dead proxy.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreTest extends GameTestCase {

    private Process server;
    private HttpServer slowServer;

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
        if (slowServer != null) {
            slowServer.stop(0);
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Starts the stand-in score server and makes it the emulator's HTTP proxy. */
    private void startServer() throws Exception {
        // Runs the JDK launcher on a Java source file with port argument 0, and readLine blocks
        // until the child prints its first line.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/ScoreServer.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // A first line of "port 51234" gives 51234; any other start to the line makes parseInt
        // throw.
        useProxy(Integer.parseInt(line.substring("port ".length())));
    }

    /**
     * A server of the test's own: a submit is answered 500 after two seconds, and the scorecard
     * comes with its length in two pieces, 300 ms apart.
     */
    private void startSlowServer() throws Exception {
        // Port 0 lets the system pick a free port, a backlog of 0 takes the default, and loopback
        // keeps the server off other interfaces.
        slowServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slowServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    OutputStream out = exchange.getResponseBody();
                    if (exchange.getRequestURI().getPath().endsWith("/scoresubmission.asp")) {
                        Thread.sleep(2000);
                        exchange.sendResponseHeaders(500, -1);
                    } else {
                        byte[] body = "1. Ann 9~~2.~~3.~~4.~~5.~~6.~~7.~~8.~~9.~~10.~~".getBytes("UTF-8");
                        // The header announces the full length while only 12 bytes go first, so a
                        // client that stops after its first read gets a cut line.
                        exchange.sendResponseHeaders(200, body.length);
                        out.write(body, 0, 12);
                        out.flush();
                        Thread.sleep(300);
                        out.write(body, 12, body.length - 12);
                    }
                    out.close();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        });
        slowServer.start();
        useProxy(slowServer.getAddress().getPort());
    }

    private void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the display shows a screen of the given kind. */
    private Displayable shown(final Class kind) {
        assertTrue(until(new Condition() {
            public boolean holds() {
                return kind.isInstance(current());
            }
        }, 6000));
        return current();
    }

    /** Plays until no life is left with the given score, then answers the submit prompt. */
    private Form submitPrompt(int score, boolean online) {
        startPlay();
        canvas.score = score;
        // With lives at 0, eight frames reach the game over, and the two FIREs lead to state 6,
        // where STAR submits online and HASH offline.
        canvas.ball.lives = 0;
        frames(8);
        touch(FIRE);
        touch(FIRE);
        assertEquals(6, canvas.state);
        touch(online ? STAR : HASH);
        return (Form) shown(Form.class);
    }

    private void fill(Form form, String name, String email) {
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(email);
    }

    /** Waits until the submit has failed and the form shows only that. */
    private void failed(final Form form) {
        assertTrue(until(new Condition() {
            public boolean holds() {
                // On failure the form is cut down to a single item whose text is exactly
                // "Connection Failed\n".
                return form.size() == 1 && "Connection Failed\n".equals(((StringItem) form.get(0)).getText());
            }
        }, 6000));
    }

    /** Waits until the given score tops the local five. */
    private void ranked(final int score) {
        assertTrue(until(new Condition() {
            public boolean holds() {
                return midlet.scores[0] == score;
            }
        }, 6000));
    }

    private void command(final String label) {
        onUi(new Runnable() {
            public void run() {
                DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
                Vector commands = access.getCurrentUI().getCommandsUI();
                // Each command on the current screen whose label matches is fired on the event
                // thread, as a press on it would.
                for (int i = 0; i < commands.size(); i++) {
                    if (((CommandUI) commands.elementAt(i)).getCommand().getLabel().equals(label)) {
                        access.commandAction(((CommandUI) commands.elementAt(i)).getCommand(), access.getCurrent());
                    }
                }
            }
        });
    }

    private void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
    }

    @Test
    public void okSavesTheScoreInTheTopFiveAndARestartRestoresIt() {
        // A score of 35 goes in between 40 and 30 and pushes 10 out, giving {50, 40, 35, 30, 20},
        // with the name at index 2.
        midlet.scores = new int[] {50, 40, 30, 20, 10};
        fill(submitPrompt(35, false), "Ann", "ann@example.org");
        command("OK");
        shown(GameCanvasScreen.class);
        assertEquals(0, canvas.menu.state);
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, midlet.scores);
        assertEquals("Ann", midlet.playerNames[2]);
        restart();
        // The scores, names, player name and email all come back after the restart, so all four
        // must be kept across it.
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, midlet.scores);
        assertArrayEquals(new String[] {"A", "B", "Ann", "C", "D"}, midlet.playerNames);
        assertEquals("Ann", midlet.playerName);
        assertEquals("ann@example.org", midlet.playerEmail);
    }

    @Test
    public void anEmptyNameOrEmailShowsTheAlertAndKeepsTheForm() {
        Form form = submitPrompt(12, false);
        fill(form, "Ann", "");
        command("OK");
        assertEquals("Name and email can not be null", ((Alert) shown(Alert.class)).getString());
        assertEquals(0, midlet.scores[0]);
        shown(Form.class);
    }

    @Test
    public void cancelSavesUnderTheStoredNameAndTopScoreShowsIt() {
        midlet.playerName = "Bo";
        submitPrompt(9, false);
        // Cancel still saves the score, under the name already held in playerName.
        command("Cancel");
        assertEquals(9, midlet.scores[0]);
        assertEquals("Bo", midlet.playerNames[0]);
        // Four UPs from index 0 wrap through 6, 5 and 4 to 3, Top Score. FIRE opens it, and FIRE
        // after a frame closes it.
        touch(UP);
        touch(UP);
        touch(UP);
        touch(UP);
        touch(FIRE);
        assertEquals(2, canvas.menu.state);
        frames(1);
        touch(FIRE);
        assertEquals(0, canvas.menu.state);
    }

    @Test
    public void anOnlineScoreIsListedOnTheGlobalScorecard() throws Exception {
        startServer();
        fill(submitPrompt(77, true), "Cy Dee", "cy@example.org");
        command("OK");
        shown(GameCanvasScreen.class);
        ranked(77);
        touch(FIRE);
        touch(FIRE);
        touch(STAR);
        touch(DOWN);
        touch(DOWN);
        touch(FIRE);
        // Four DOWNs from index 0 reach index 4, Global Scorecard, and STAR there fetches the list
        // through the proxy.
        touch(DOWN);
        touch(DOWN);
        touch(DOWN);
        touch(DOWN);
        touch(FIRE);
        assertEquals(4, canvas.menu.state);
        touch(STAR);
        assertEquals(23, canvas.menu.state);
        // The space in the submitted name comes back as an underscore, and an empty place keeps
        // only its number, as "10.".
        assertEquals("1. Cy_Dee 77", canvas.prompt.scores[0]);
        assertEquals("10.", canvas.prompt.scores[9]);
        frames(1);
        touch(FIRE);
        assertEquals(0, canvas.menu.state);
    }

    @Test
    public void withTheServerDownSubmitAndTheScorecardFail() throws Exception {
        // Binding a free port and then closing it leaves a port that refuses connections.
        ServerSocket closed = new ServerSocket(0);
        useProxy(closed.getLocalPort());
        closed.close();
        Form form = submitPrompt(5, true);
        fill(form, "Di", "di@example.org");
        command("OK");
        failed(form);
        // The score is still kept locally though the submit failed. A second OK fails the same
        // way, and Cancel leaves the five as they were.
        ranked(5);
        command("OK");
        failed(form);
        command("Cancel");
        assertArrayEquals(new int[] {5, 0, 0, 0, 0}, midlet.scores);
        // Four DOWNs reach the Global Scorecard, and the failed fetch on STAR shows an alert and
        // leaves the canvas in state 1.
        touch(DOWN);
        touch(DOWN);
        touch(DOWN);
        touch(DOWN);
        touch(FIRE);
        touch(STAR);
        assertEquals("Connection Error", ((Alert) shown(Alert.class)).getTitle());
        assertEquals(1, canvas.state);
        shown(GameCanvasScreen.class);
    }

    @Test
    public void aSlowSubmitLeavesTheFormLiveAndAnErrorStatusFails() throws Exception {
        startSlowServer();
        Form form = submitPrompt(5, true);
        fill(form, "Di", "di@example.org");
        long start = System.currentTimeMillis();
        command("OK");
        // OK returns within a second although the server waits two, so the submit does not hold
        // the event thread, and the 500 that follows counts as a failure.
        assertTrue(System.currentTimeMillis() - start < 1000);
        failed(form);
    }

    @Test
    public void aScorecardReplyInTwoPiecesIsReadWhole() throws Exception {
        startSlowServer();
        toMainMenu(false);
        touch(DOWN);
        touch(DOWN);
        touch(DOWN);
        touch(DOWN);
        touch(FIRE);
        touch(STAR);
        // The reply that was split after 12 bytes is still read whole, so both the first line and
        // the tenth place arrive.
        assertEquals("1. Ann 9", canvas.prompt.scores[0]);
        assertEquals("10.", canvas.prompt.scores[9]);
    }
}
