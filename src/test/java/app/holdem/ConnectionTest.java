/*
 * Tests how the client reads frames from the scripted server and keeps its socket alive: pushed
 * messages split across writes, a tagged command holding back later sends until its reply, a
 * server closing mid-frame, and the keep-alive and silence timers. Each test first calls connect,
 * which leaves the version command unanswered so the test can script what follows.
 */
package app.holdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;

/** The server's messages and the connection's upkeep. */
public class ConnectionTest extends GameHarness {

    /**
     * From the sign-in screen's user name field, two DOWNs reach SIGN IN, and FIRE opens the
     * connection, whose first frame must be the version command.
     */
    void connect() throws Exception {
        toSignIn();
        press(DOWN, DOWN, FIRE);
        assertEquals("version|BETA 1.0", server.next());
    }

    @Test
    public void messagePopsUpAndInstantShowsAnAlert() throws Exception {
        connect();
        // a popup lasts until the next repaint: let the key's idle repaint pass first
        PokerCanvas.sleep(1200);
        waitFor("the screen settled", () -> !canvas.needsRepaint, 2000);
        // two pushes in one write, the second in two pieces
        server.write("0|message|HELLO THERE/end0|inst");
        server.write("ant_HELLO/end");
        // The message push raises the popup, and the instant push an Alert titled with the text
        // after "instant_", here HELLO.
        popupShown();
        waitFor("the alert", () -> Display.getDisplay(poker).getCurrent() instanceof Alert, 8000);
        assertEquals("HELLO", ((Alert) Display.getDisplay(poker).getCurrent()).getTitle());
    }

    @Test
    public void taggedCommandWaitsForItsReply() throws Exception {
        connect();
        // Accepting the version makes the client sign in; nothing was typed, so both credential
        // fields are empty.
        server.reply("version|ok");
        assertEquals("signin||", server.next());
        poker.sendSocketData("credits");
        // While signin waits for its tagged reply, sendSocketData drops the command, so nothing
        // arrives within a second.
        assertNull("dropped while signin is unanswered", server.received.poll(1, TimeUnit.SECONDS));
        // A frame with an empty tag is not taken as signin's reply, so the next credits is still
        // dropped.
        server.write("|/end");
        PokerCanvas.sleep(300);
        poker.sendSocketData("credits");
        assertNull("an untagged frame is no reply", server.received.poll(1, TimeUnit.SECONDS));
        // A reply carrying signin's tag ends the wait, even an error, and credits then goes
        // through.
        server.reply("signin|error");
        PokerCanvas.sleep(300);
        poker.sendSocketData("credits");
        assertEquals("credits", server.next());
    }

    @Test
    public void serverClosingMidFrameDropsTheConnectionAtOnce() throws Exception {
        connect();
        // Half a frame with no terminator, then a close: the drop must show within statusBecomes'
        // 10 s and not wait for a silence timeout.
        server.write("0|vers");
        server.close();
        statusBecomes("UNABLE TO CONNECT:");
    }

    @Test
    public void keepAliveAfter15sAndSilenceOf45sDropsTheConnection() throws Exception {
        connect();
        server.reply("version|ok");
        long start = System.currentTimeMillis();
        server.answer("signin||", "signin|error");
        statusBecomes("INVALID CREDENTIALS");
        // UP three times from SIGN IN reaches the menu button, leaving the connection open and
        // idle on the main menu.
        press(UP, UP, UP, FIRE);
        screen(2);
        assertEquals("|", server.received.poll(20, TimeUnit.SECONDS));
        // The first keep-alive comes only after about 15 s; 14 s leaves room for timer slack.
        assertTrue(System.currentTimeMillis() - start > 14000);
        String frame;
        do {
            // Polls with what is left of a 50 s budget; once it runs out poll returns null, which
            // fails the EOF assertion below.
            frame = server.received.poll(start + 50000 - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        } while ("|".equals(frame));
        assertEquals("the connection dropped", "EOF", frame);
        // The client closes after about 45 s without hearing from the server, then falls back to
        // the sign-in screen.
        assertTrue(System.currentTimeMillis() - start > 44000);
        statusBecomes("UNABLE TO CONNECT:");
        statusBecomes("CONNECTION REQUEST.");
        popupShown();
        screen(3);
    }
}
