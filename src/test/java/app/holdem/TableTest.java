/*
 * Tests the table screen (screen 7): sitDown signs in, joins the first level and answers the
 * client's state request, and later states are pushed with tag 0. The tests cover reading seats,
 * the action bar on the player's turn with raise stepping, checking and folding, the off-turn HIDE
 * and LOBBY choices, seat events and a state re-request after silence, and the win animation.
 */
package app.holdem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The table drawn from the server's state, the action bar and the win animation. */
public class TableTest extends GameHarness {
    /** ANNA and BEN on seats 1 and 2 with face-down cards, seats 3 and 5 empty, the player on seat 4. */
    static final String SEATS = "0|0|ANNA|990|10||1|1#0|0|BEN|980|20||1|1##20|43|DEMO|980|20|CALL 10|1|1#";

    /**
     * The canvas' own state object, so the tests see each parse as it happens.
     */
    TableState table;

    /**
     * FIRE in the lobby joins the first level with join|2; after join ok the client asks for the
     * state, and the first state is answered with game's tag.
     */
    void sitDown(String firstState) throws Exception {
        signIn("5000|5000|2");
        press(FIRE);
        server.answer("join|2", "join|ok");
        assertEquals("game", server.next());
        screen(7);
        table = (TableState) get(canvas, "gameState");
        server.reply("game|" + firstState);
        // Waits until the first state has filled seat 0, which the parse sets.
        waitFor("the state read", () -> table.seats[0] != null, 3000);
    }

    /** The player's turn, after seat eventSeat's event; raises between 20 and 100. */
    void playerTurn(int eventSeat, String event) throws Exception {
        // Turn seat 4 is the player, DEMO being the fourth seat chunk; the turn lasts 20 s, raises
        // run 20 to 100, the pot is 60 and the flop is cards 1, 14 and 27.
        server.push("game|4|1|1|20|7|20|100|1|1|" + eventSeat + "|" + event + "|60#1,14,27#" + SEATS);
        waitFor("the action bar", () -> (Boolean) get(canvas, "actionPending"), 3000);
    }

    @Test
    public void turnOpensActionBarAndSendsTheChoice() throws Exception {
        sitDown("1|0|0|20|7|20|100|1|1|0|NEW|30##" + SEATS);
        assertEquals("ANNA", table.seats[0].name);
        assertEquals("990", table.seats[0].chips);
        assertEquals("10", table.seats[0].bet);
        assertEquals(0, table.seats[0].firstCard);
        // The empty third chunk leaves seat 3 absent with no card.
        assertEquals(0, table.seats[2].present);
        assertEquals(-1, table.seats[2].firstCard);
        assertEquals(20, table.seats[3].firstCard);
        assertEquals(43, table.seats[3].secondCard);
        assertEquals(0, table.communityCount);

        List<Integer> vibrations = recordVibrations();
        playerTurn(2, "CHECK:CALL");
        // A full timer at the start of a 20 s turn is green: red under 40, green over 140, no
        // blue.
        waitFor("a 20 s turn's timer starting full and green", () -> screenHas(rgb -> rgb >> 16 < 40 && (rgb >> 8 & 0xFF) > 140 && (rgb & 0xFF) == 0), 1500);
        assertEquals(3, table.communityCount);
        assertArrayEquals(new int[] {1, 14, 27, -1, -1}, table.communityCards);
        // The player's seat label, CALL 10, becomes the first button.
        assertEquals("the first button", "CALL 10", table.seats[3].actionLabel);
        // The event's text after the colon, CALL, marks seat 2.
        assertEquals("CALL", table.seats[1].lastAction);
        assertEquals(20L, get(canvas, "raiseAmount"));
        assertEquals(0, canvas.currentArg);
        // A turn of the player's makes the device vibrate once.
        assertEquals(1, vibrations.size());

        // DOWN moves to the raise amount; RIGHT doubles 20 to 40 to 80, then caps at 100.
        press(DOWN, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals("40, 80, then capped at 100", 100L, get(canvas, "raiseAmount"));
        // LEFT halves 100 to 50 to 25, then floors at the minimum of 20; one RIGHT gives 40, which
        // FIRE sends.
        press(LEFT, LEFT, LEFT, LEFT);
        assertEquals("50, 25, then floored at 20", 20L, get(canvas, "raiseAmount"));
        press(RIGHT, FIRE);
        assertFalse((Boolean) get(canvas, "actionPending"));
        server.answer("raise|40", "raise|ok");

        playerTurn(1, "CHECK:CHECK");
        assertEquals("a new turn starts on the first button", 0, canvas.currentArg);
        press(FIRE);
        server.answer("check", "check|ok");
        playerTurn(2, "CHECK:CHECK");
        // RIGHT moves to the second button, and FIRE sends fold.
        press(RIGHT, FIRE);
        server.answer("fold", "fold|ok");
        assertFalse((Boolean) get(canvas, "actionPending"));
    }

    @Test
    public void offTurnFireOpensHideAndLobbyWhichLeaves() throws Exception {
        sitDown("1|0|0|20|7|20|100|1|1|0|NEW|30##" + SEATS);
        // Off turn, FIRE opens the bar with HIDE first; FIRE on HIDE closes it.
        press(FIRE);
        assertTrue((Boolean) get(canvas, "actionPending"));
        press(FIRE);
        assertFalse("HIDE", (Boolean) get(canvas, "actionPending"));
        // FIRE reopens the bar, RIGHT selects LOBBY and FIRE sends leave; after leave ok the lobby
        // returns.
        press(FIRE, RIGHT, FIRE);
        server.answer("leave", "leave|ok");
        screen(4);
    }

    @Test
    public void eventsMarkTheirSeatAndSilenceAsksForTheStateAgain() throws Exception {
        sitDown("1|0|0|20|7|20|100|1|1|0||30##" + SEATS);
        // Each entry is seat, event and the label it leaves: STAND shows LEFT, SIT shows WAIT, and
        // "CHECK:RAISE 40" keeps the text after the colon.
        String[][] events = {{"1", "FOLD", "FOLD"}, {"2", "STAND", "LEFT"}, {"5", "SIT", "WAIT"}, {"1", "CHECK:RAISE 40", "RAISE 40"}};
        for (String[] event : events) {
            int seat = Integer.parseInt(event[0]);
            server.push("game|1|0|0|20|7|20|100|1|1|" + seat + "|" + event[1] + "|30##" + SEATS);
            waitFor(event[1], () -> event[2].equals(table.seats[seat - 1].lastAction), 3000);
        }
        set(canvas, "lastActionTime", 0L);
        assertEquals("game", server.next());
    }

    @Test
    public void winAnimationMovesEachWinThenGameStartingSoon() throws Exception {
        sitDown("1|0|0|20|7|20|100|1|1|0||30#1,14,27,40,52#" + SEATS);
        // One win entry, so the queue holds 1 item.
        server.push("anim|13|PAIR OF KINGS|120|2");
        ResponseQueue wins = (ResponseQueue) get(canvas, "winAnimation");
        waitFor("the animation loaded", () -> wins.items.size() == 1, 3000);
        // This state ends the hand; the queue stays on entry 0.
        server.push("game|0|0|0|20|7|20|100|1|0|0||150#1,14,27,40,52#" + SEATS);
        waitFor("between hands", () -> table.handRunning == 0, 3000);
        assertEquals(0, wins.current);
        // Moving the last update back 5 s makes the next frame advance; the first caption is drawn
        // in 0xE61E1E.
        wins.lastUpdate -= 5000;
        waitFor("the caption in red", () -> wins.current == 1 && screenHas(0xE61E1E), 3000);
        assertFalse(screenHas(0xC80000));
        // Advancing again reaches current 2, one past the last entry, which shows GAME STARTING
        // SOON in 0xC80000.
        wins.lastUpdate -= 5000;
        waitFor("GAME STARTING SOON", () -> wins.current == 2 && screenHas(0xC80000), 3000);
        // A new hand's state empties the queue and removes the caption.
        server.push("game|1|0|0|20|8|20|100|1|1|0|NEW|30##" + SEATS);
        waitFor("the next hand", () -> wins.items.isEmpty() && !screenHas(0xC80000), 3000);
    }
}
