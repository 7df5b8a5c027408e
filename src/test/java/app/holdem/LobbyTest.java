/*
 * Tests the lobby (screen 4) that signIn reaches: the credits reply filling cash and players
 * online and its ten-second refresh, pause and resume, which blind levels the cash allows,
 * joining, a refused join, logging out and the buddy search. The argument given to signIn is the
 * credits reply after "credits|", whose last field is the players online.
 */
package app.holdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The lobby, joining a table, logging out and finding a buddy. */
public class LobbyTest extends GameHarness {

    @Test
    public void lobbyShowsCreditsAndRefreshesThemEveryTenSeconds() throws Exception {
        // The reply's first field becomes cashText and its last onlinePlayers.
        signIn("1000|1000|3");
        assertEquals("1000", get(canvas, "cashText"));
        assertEquals("3", get(canvas, "onlinePlayers"));
        set(canvas, "lastCreditsTime", System.currentTimeMillis() - 9000);
        server.answer("credits", "credits|10|10|5");
        waitFor("the new cash", () -> "10".equals(get(canvas, "cashText")), 2000);
        assertEquals(10L, get(canvas, "cashAmount"));
        assertEquals("5", get(canvas, "onlinePlayers"));
    }

    @Test
    public void pauseAndResumeKeepTheSignedInSession() throws Exception {
        signIn("1000|1000|3");
        ConnectionManager conMan = poker.conMan;
        // Pauses and restarts the MIDlet through the host's access, as the emulator would; the
        // canvas, connection manager and lobby screen must all survive.
        MIDletAccess host = MIDletBridge.getMIDletAccess(poker);
        host.pauseApp();
        host.startApp();
        assertSame(canvas, poker.sockCanvas);
        assertSame(conMan, poker.conMan);
        assertEquals(4, canvas.currentTarget);
        set(canvas, "lastCreditsTime", 0L);
        server.answer("credits", "credits|10|10|5");
    }

    @Test
    public void onlyBlindLevelsTheCashCoversAreReachable() throws Exception {
        signIn("100|100|1");
        // Selection starts on argument 1; UP reaches LOGOUT at 0.
        press(UP);
        assertEquals("LOGOUT", 0, canvas.currentArg);
        press(DOWN, DOWN, DOWN);
        assertEquals("40/80 needs 80", 3, canvas.currentArg);
        // With cash 100, the levels needing 200 and 1000 are skipped, so DOWN jumps from 3
        // straight to 6.
        press(DOWN);
        assertEquals("100/200 and 500/1000 skipped to FIND BUDDY", 6, canvas.currentArg);
        press(UP);
        assertEquals(3, canvas.currentArg);
        press(FIRE);
        assertEquals("join|40", server.next());
    }

    @Test
    public void joinOpensTableRefusedJoinShowsMessageAndLogoutSignsOut() throws Exception {
        signIn("5000|5000|1");
        // FIRE on the first level sends join|2; the error reply shows a popup and leaves the lobby
        // in place.
        press(FIRE);
        server.answer("join|2", "join|error");
        popupShown();
        assertEquals(4, canvas.currentTarget);
        PokerCanvas.sleep(3000);
        press(FIRE);
        server.answer("join|2", "join|ok");
        // After join ok the client asks for the table state with "game" and slides to the table,
        // screen 7.
        assertEquals("game", server.next());
        screen(7);
        // This state reply sends the client back to the lobby; UP then FIRE picks LOGOUT, which
        // returns to sign-in.
        server.reply("game|0|0|0|20|1|0|0|0|0|0||0######");
        screen(4);
        press(UP, FIRE);
        screen(3);
        assertEquals("YOU SIGN OUT SYSTEM", get(canvas, "statusText"));
    }

    /** Rows "1<col>ANNA1" to "count<col>ANNAcount". */
    static String matches(int count) {
        // For example, matches(2) yields "1<col>ANNA1<row>2<col>ANNA2".
        StringBuilder rows = new StringBuilder();
        for (int id = 1; id <= count; id++) rows.append(id > 1 ? "<row>" : "").append(id).append("<col>ANNA").append(id);
        return rows.toString();
    }

    @Test
    public void findBuddyListsMatchesScrollsAndAsksAboutOne() throws Exception {
        signIn("5000|5000|1");
        // With 5000 cash every level is reachable, so five DOWNs from argument 1 reach FIND BUDDY
        // at 6.
        press(DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals("FIND BUDDY", 6, canvas.currentArg);
        type("AN");
        press(DOWN, FIRE);
        server.answer("search|AN", "search|" + matches(20));
        screen(6);
        ListView list = (ListView) get(canvas, "buddyList");
        assertEquals(20, list.rows.length);
        assertEquals("ANNA1", list.rows[0][list.column]);
        // Kept for the second search, which returns exactly one screenful of rows.
        int fullRows = list.visibleRows;
        // visibleRows + 1 presses leave selected at visibleRows + 2 and topRow at 2, so the list
        // scrolled to keep the selection in view.
        for (int i = 0; i <= list.visibleRows; i++) press(DOWN);
        assertEquals(list.visibleRows + 2, list.selected);
        assertEquals("scrolled", 2, list.topRow);
        press(FIRE);
        // The selected value goes into the buddy command as it stands.
        server.answer("buddy|" + list.selected, "message|ANNA IS IN THE LOBBY");
        popupShown();
        // Climbing visibleRows + 2 rows passes the first row onto BACK, leaving topRow at 1.
        for (int i = 0; i < list.visibleRows + 2; i++) press(UP);
        assertEquals("BACK", 0, canvas.currentArg);
        assertEquals(1, list.topRow);
        press(FIRE);
        screen(4);

        press(DOWN, DOWN, DOWN, DOWN, DOWN);
        type("AN");
        press(DOWN, FIRE);
        server.answer("search|AN", "search|" + matches(fullRows));
        screen(6);
        // Waits for a pixel of 0xC82828, showing that a list of exactly visibleRows rows gets
        // drawn.
        waitFor("a list that just fits, drawn", () -> screenHas(0xC82828), 3000);
    }

    @Test
    public void searchWithNoMatchShowsMessageAndStaysInLobby() throws Exception {
        signIn("5000|5000|1");
        press(DOWN, DOWN, DOWN, DOWN, DOWN);
        type("ZED");
        press(DOWN, FIRE);
        // An empty search reply shows a popup, creates no list and leaves the lobby in place.
        server.answer("search|ZED", "search|");
        popupShown();
        assertNull(get(canvas, "buddyList"));
        assertEquals(4, canvas.currentTarget);
    }
}
