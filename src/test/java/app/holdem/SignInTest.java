/*
 * Tests the sign-in screen (screen 3): a sign-in that reaches the lobby and stores the
 * credentials, multi-tap entry, a wrong password, an unreachable server, a refused version and the
 * new-user link. The addresses handed to the platform are read from the emulator's Message
 * listener, whose texts are recorded in platformRequests.
 */
package app.holdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Signing in, its refusals, the stored credentials and the sign-in links. */
public class SignInTest extends GameHarness {
    /**
     * Thread-safe because the emulator's listener may add from another thread while the test
     * reads.
     */
    final List<String> platformRequests = new CopyOnWriteArrayList<String>();

    void listenForUrls() {
        Message.addListener((level, title, text, error) -> platformRequests.add(text));
    }

    @Test
    public void signInEntersLobbyAndStoresCredentialsForTheNextStart() throws Exception {
        signIn("5000|5000|3");
        assertEquals("DEMO", get(canvas, "playerName"));
        assertEquals("WELCOME DEMO", get(canvas, "statusText"));
        // A fresh canvas reads the stored credentials when built; it is marked not running, as
        // stopGame does for the main canvas.
        HoldemCanvas nextStart = new HoldemCanvas(poker);
        nextStart.running = false;
        assertEquals("DEMO", get(nextStart, "username"));
        assertEquals("ACE", get(nextStart, "password"));
        PokerCanvas.saveRecord("username", "TOM", true);
        assertEquals("a key's record is replaced, not added", "TOM", PokerCanvas.loadRecord("username", true));
        // Appends an empty record to the "Poker" store; loadRecord of an absent key must still
        // return null past it.
        RecordStore store = RecordStore.openRecordStore("Poker", false);
        store.addRecord(null, 0, 0);
        store.closeRecordStore();
        assertNull("behind an empty record", PokerCanvas.loadRecord("missing", true));
    }

    @Test
    public void multiTapTypesEditsAndDeletes() {
        toSignIn();
        // Five quick taps on 2 cycle A, B, C, 2 and back to A.
        press(KEY_NUM2, KEY_NUM2, KEY_NUM2, KEY_NUM2, KEY_NUM2);
        assertEquals("A, B, C, 2, then A again", "A", get(canvas, "username"));
        press(KEY_NUM3, KEY_NUM3);
        assertEquals("another key starts a new letter", "AE", get(canvas, "username"));
        // Zeroing the last key time acts as a pause, so the next tap on 3 starts D as a new
        // letter.
        canvas.lastKeyTime = 0;
        press(KEY_NUM3);
        assertEquals("a pause starts a new letter", "AED", get(canvas, "username"));
        // Key code -7 deletes the last character.
        press(-7);
        assertEquals("AE", get(canvas, "username"));
        type("12345678");
        // The name already has 10 characters, so W is dropped.
        type("W");
        assertEquals("at most 10 characters", "AE12345678", get(canvas, "username"));
        press(DOWN);
        type("X");
        assertEquals("X", get(canvas, "password"));
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() throws Exception {
        signInAs("DEMO", "BAD");
        server.answer("signin|DEMO|BAD", "signin|error");
        statusBecomes("INVALID CREDENTIALS");
        assertEquals(3, canvas.currentTarget);
        // A refused sign-in stores nothing.
        assertNull(PokerCanvas.loadRecord("username", true));
    }

    @Test
    public void unreachableServerShowsUnableToConnect() throws Exception {
        // Points the client at a port whose listener is already closed, so connecting fails.
        String closed = server.address();
        server.close();
        poker.conMan.serverAddress = closed;
        toSignIn();
        press(DOWN, DOWN, FIRE);
        statusBecomes("UNABLE TO CONNECT:");
        statusBecomes("CONNECTION REQUEST.");
        assertEquals(3, canvas.currentTarget);
        assertFalse(poker.conMan.connected);
    }

    @Test
    public void refusedVersionOpensUpgradeAddressAndExits() throws Exception {
        listenForUrls();
        toSignIn();
        press(DOWN, DOWN, FIRE);
        // A refused version shows two status texts, then the MIDlet ends after handing the upgrade
        // address to the platform.
        server.answer("version|BETA 1.0", "version|error");
        statusBecomes("INVALID APP VERSION");
        statusBecomes("APP UPGRADE NEEDED");
        waitFor("the MIDlet ended", () -> poker.conMan == null, 8000);
        assertTrue(platformRequests.toString(), platformRequests.toString().contains("http://cardroom.example/java?partner=java"));
    }

    @Test
    public void newUserHandsItsAddressOnAndExitsWhileMenuGoesBack() throws Exception {
        listenForUrls();
        toSignIn();
        // UP from the user name field selects MENU, which slides back to the main menu; START
        // returns to sign-in.
        press(UP, FIRE);
        screen(2);
        press(FIRE);
        screen(3);
        // Three DOWNs from the user name field select NEW USER, which hands its address on and
        // ends the MIDlet.
        press(DOWN, DOWN, DOWN, FIRE);
        waitFor("the MIDlet ended", () -> poker.conMan == null, 6000);
        assertTrue(platformRequests.toString(), platformRequests.toString().contains("http://cardroom.example/register?partner=java"));
    }
}
