/*
 * Unit tests, without the emulator, of TableState.parseState and ResponseQueue, both built with
 * null. A state is '#'-separated chunks: a '|' header, a comma list of community cards, then one
 * chunk per seat.
 */
package app.holdem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the table rests on: the state's parser and the win queue. */
public class TableStateTest {

    @Test
    public void parserFillsSeatsOfEightFieldsAndEmptiesTheRest() {
        TableState table = new TableState(null);
        // Header fields 0, 3, 5, 6, 10 and 11 give turn seat, turn seconds, min and max raise,
        // last event and pot text. Only seat chunks of exactly eight fields are filled: "1|2|3"
        // and the nine-field chunk leave seats 2 and 3 empty, like the empty chunk of seat 4.
        table.parseState("3|1|1|25|HAND 9|20|300|1|1|2|CHECK:CALL|POT 60#5,18,31,44,52,7#"
                + "|0|ANNA|990|10||1|1#0|0|BEN|980|20|WAIT|0|1#1|2|3#0|0|X|1|1|1|1|1|1##");
        assertEquals(3, table.turnSeat);
        assertEquals(25, table.turnSeconds);
        assertEquals(20L, table.minRaise);
        assertEquals(300L, table.maxRaise);
        assertEquals("CHECK:CALL", table.lastEvent);
        assertEquals("POT 60", table.potText);
        assertEquals("cards after the fifth are ignored", 5, table.communityCount);
        assertArrayEquals(new int[] {5, 18, 31, 44, 52}, table.communityCards);
        assertEquals("an empty card is -1", -1, table.seats[0].firstCard);
        // In a filled seat, the fields run first card, second card, name, chips, bet, action
        // label, active, present.
        assertEquals(0, table.seats[0].secondCard);
        assertEquals("WAIT", table.seats[1].actionLabel);
        assertEquals(0, table.seats[1].active);
        for (int seat : new int[] {2, 3, 4}) {
            assertEquals("", table.seats[seat].name);
            assertEquals(-1, table.seats[seat].firstCard);
            assertEquals(0, table.seats[seat].present);
        }

        table.seats[0].lastAction = "FOLD";
        // The community chunk is empty, and seat 0's chunk "ANNA" has one field, so that seat is
        // emptied, including the lastAction set above.
        table.parseState("3|1|1|25|0|20|300|1|1|2||0##ANNA####");
        assertEquals("an empty chunk clears the cards", 0, table.communityCount);
        assertEquals(-1, table.communityCards[0]);
        assertEquals("", table.seats[0].lastAction);
        assertEquals("", table.seats[0].chips);
    }

    @Test
    public void winQueueRunsOnePastItsLastEntry() {
        ResponseQueue queue = new ResponseQueue(null);
        queue.load("");
        assertFalse("empty", queue.hasNext());
        // Entries split on '#', fields on '|', giving two entries; hasNext stays true at 2, one
        // past the last index, and turns false only at 3.
        queue.load("1|PAIR|10|2#|HIGH CARDS|20|4");
        assertEquals("HIGH CARDS", ((String[]) queue.items.elementAt(1))[1]);
        queue.current = 2;
        assertTrue(queue.hasNext());
        queue.current = 3;
        assertFalse(queue.hasNext());
        queue.load("1|PAIR|10|2");
        assertEquals("a load restarts", 0, queue.current);
    }
}
