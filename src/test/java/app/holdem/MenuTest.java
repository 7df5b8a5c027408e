/*
 * Tests the screens before sign-in: settings (screen 1, GO selected), the main menu (2, START
 * selected), the how-to text (5), the about popup, exit, and how the sound and vibration settings
 * gate playSound and vibrate. Most tests start from settings and walk the menus with key presses,
 * waiting on screen for each slide to settle.
 */
package app.holdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** The first screen, settings, main menu, sounds and vibration. */
public class MenuTest extends GameHarness {

    @Test
    public void startShowsSettingsScreenAndKeepsRepainting() {
        waitFor("the canvas shown", () -> Display.getDisplay(poker).getCurrent() == canvas, 3000);
        assertEquals(1, canvas.currentTarget);
        assertEquals("GO is selected", 1, canvas.currentArg);
        // SOUNDS and VIBRATION in the white font, the title and GO in the main one
        waitFor("the settings screen drawn", () -> screenHas(0xFFFFFF) && screenHas(0xDCDCDC), 3000);
        // Errors thrown on the paint thread would not fail the test, so System.err is captured
        // across three key presses and their repaints and searched for a StackOverflowError.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            for (int i = 0; i < 3; i++) {
                press(UP);
                waitFor("a repaint after a key", () -> !canvas.needsRepaint, 2000);
            }
            PokerCanvas.sleep(300);
        } finally {
            System.setErr(err);
        }
        assertFalse("paint recursed", printed.toString().contains("StackOverflowError"));
    }

    @Test
    public void settingsToggleAndGoSlidesToMainMenu() {
        // UP from GO selects VIBRATION, and one more UP selects SOUNDS, where FIRE toggles silent
        // each time.
        press(UP, FIRE);
        assertFalse(canvas.vibrateEnabled);
        press(UP, FIRE);
        assertTrue(canvas.silent);
        press(FIRE);
        assertFalse(canvas.silent);
        press(UP, DOWN, DOWN, DOWN, FIRE);
        screen(2);
        assertEquals("START is selected", 2, canvas.currentArg);
    }

    @Test
    public void howToScrollsAndFireGoesBack() {
        press(FIRE);
        screen(2);
        // UP from START selects HOW TO, which opens screen 5.
        press(UP, FIRE);
        screen(5);
        Message text = (Message) get(canvas, "howToText");
        // UP at the top cannot scroll, so topRow stays 1; three DOWNs then give 4 and one UP 3.
        press(UP);
        waitFor("the top row clamped to 1", () -> text.topRow == 1 && text.lines != null, 2000);
        press(DOWN, DOWN, DOWN);
        waitFor("the text scrolled", () -> text.topRow == 4, 2000);
        press(UP);
        waitFor("the text scrolled back", () -> text.topRow == 3, 2000);
        // The yellow pixels are the scroll bar, drawn because the text is longer than the screen.
        assertTrue("the scroll bar", screenHas(0xFFFF00));
        press(FIRE);
        screen(2);
    }

    @Test
    public void aboutPopupStaysUntilAKey() {
        press(FIRE);
        screen(2);
        // DOWN from START selects ABOUT; its popup is still up after 500 ms and goes only on a key
        // press, which leaves the main menu selected.
        press(DOWN, FIRE);
        popupShown();
        PokerCanvas.sleep(500);
        assertTrue(screenHas(0x141414));
        press(LEFT);
        waitFor("the popup gone", () -> !screenHas(0x141414), 3000);
        assertEquals(2, canvas.currentTarget);
    }

    @Test
    public void exitClosesTheSlideAndEndsTheMidlet() {
        press(FIRE);
        screen(2);
        // Two DOWNs from START select EXIT; conMan becomes null once the MIDlet has ended.
        press(DOWN, DOWN, FIRE);
        waitFor("the MIDlet ended", () -> poker.conMan == null, 5000);
        // A slide position of 151 shows the closing slide ran to its end.
        assertEquals(151, canvas.slidePos);
    }

    @Test
    public void soundsPlayUnlessOffAndVibrationOnlyWhileOn() {
        // The device proxy must be in place before vibrate is called for the call to be counted.
        List<Integer> vibrations = recordVibrations();
        byte[] sound = canvas.loadResourceBytes("win.wav");
        canvas.playSound("wav", sound, 1000);
        assertTrue("a player thread", soundPlaying());
        canvas.vibrate(400);
        assertEquals(1, vibrations.size());

        // Turns sounds off, then vibration off; waiting for the first sound to end lets
        // soundPlaying reflect only the next call.
        press(UP, UP, FIRE, DOWN, FIRE);
        waitFor("the sound done", () -> !soundPlaying(), 5000);
        canvas.playSound("wav", sound, 1000);
        assertFalse("silent", soundPlaying());
        canvas.vibrate(400);
        assertEquals(1, vibrations.size());
    }
}
