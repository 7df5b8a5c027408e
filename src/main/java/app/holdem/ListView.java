package app.holdem;

/* selection box object */

public final class ListView
{

    /**
     * Read 1-based: drawList uses rows[i-1][column], with topRow and selected starting at 1.
     */
    String[][] rows;
    // the rows and their columns
    int selected;
    // Row Currently Selected
    int topRow = 1, column = 1, visibleRows;
    // Current top row, Column currently being viewed, Number of visible rows

    public ListView(PokerCanvas canvas, String[][] s, int currentRow, int topRow, int currentColumn) {

        // Column 1 means the second entry of each row array.
        rows = s;
        selected = 1;
        column = 1;
    }
};
