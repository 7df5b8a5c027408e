package app.holdem;

final class TableState
{

    /**
     * An unused community card is -1, and each seat object is built on the first parse.
     */
    private TableState(HoldemCanvas canvas, byte marker)
    {
        super();
        _canvas = canvas;
        communityCards = new int[] {-1, -1, -1, -1, -1};
        communityCount = 0;
        seats = new PlayerSeat[5];
        potText = "";
    }

    /**
     * Expects at least 7 "#" chunks. Chunk 0 holds 12 or more "|" table fields, and field 4 is
     * skipped. Chunk 1 holds comma-separated community cards. Chunks 2 to 6 each describe one seat.
     */
    public final void parseState(String _tableInfo)
    {
        String _chunks[] = HoldemCanvas.split(_tableInfo, "#");
        String _tableFields[] = HoldemCanvas.split(_chunks[0], "|");
        String _cardFields[] = HoldemCanvas.split(_chunks[1], ",");
        turnSeat = Integer.parseInt(_tableFields[0]);
        playerTurn = Integer.parseInt(_tableFields[1]);
        playerToAct = Integer.parseInt(_tableFields[2]);
        turnSeconds = Integer.parseInt(_tableFields[3]);
        minRaise = Long.parseLong(_tableFields[5]);
        maxRaise = Long.parseLong(_tableFields[6]);
        seated = Integer.parseInt(_tableFields[7]);
        handRunning = Integer.parseInt(_tableFields[8]);
        eventSeat = Integer.parseInt(_tableFields[9]);
        lastEvent = _tableFields[10];
        potText = _tableFields[11];
        communityCount = 0;
        int i = 1;
        while(i <= 5)
        {
            // If chunk 1 is "7,9", communityCards becomes {7, 9, -1, -1, -1} and communityCount
            // becomes 2. An empty chunk 1 always clears all five cards, and cards after the fifth
            // are ignored.
            if(_chunks[1].length() > 0 && _cardFields.length >= i)
            {
                communityCards[i - 1] = Integer.parseInt(_cardFields[i - 1]);
                communityCount = i;
            } else
            {
                communityCards[i - 1] = -1;
            }
            i++;
        }
        i = 2;
        while(i <= 6)
        {
            // Seat objects are created once and then reused on every later parse.
            if(seats[i - 2] == null)
            {
                seats[i - 2] = new PlayerSeat(_canvas);
            }
            String _seatData[];
            // Only a block of exactly 8 fields fills the seat. The fields are first card, second
            // card, name, chips, bet, action label, active and present. Any other count resets
            // the seat to empty values.
            if((_seatData = HoldemCanvas.split(_chunks[i], "|")).length == 8)
            {
                seats[i - 2].bet = _seatData[4];
                seats[i - 2].chips = _seatData[3];
                seats[i - 2].lastAction = "";
                // An empty first or second card field is stored as -1.
                if(_seatData[0].length() == 0)
                {
                    seats[i - 2].firstCard = -1;
                } else
                {
                    seats[i - 2].firstCard = Integer.parseInt(_seatData[0]);
                }
                if(_seatData[1].length() == 0)
                {
                    seats[i - 2].secondCard = -1;
                } else
                {
                    seats[i - 2].secondCard = Integer.parseInt(_seatData[1]);
                }
                seats[i - 2].name = _seatData[2];
                seats[i - 2].actionLabel = _seatData[5];
                seats[i - 2].active = Integer.parseInt(_seatData[6]);
                seats[i - 2].present = Integer.parseInt(_seatData[7]);
            } else
            {
                seats[i - 2].bet = "";
                seats[i - 2].chips = "";
                seats[i - 2].lastAction = "";
                seats[i - 2].firstCard = -1;
                seats[i - 2].secondCard = -1;
                seats[i - 2].name = "";
                seats[i - 2].actionLabel = "";
                seats[i - 2].active = 0;
                seats[i - 2].present = 0;
            }
            i++;
        }
    }

    TableState(HoldemCanvas canvas)
    {
        this(canvas, (byte)0);
    }

    public String potText;
    public String lastEvent;
    public PlayerSeat seats[];
    public int eventSeat;
    public int turnSeconds;
    public int communityCards[];
    public int communityCount;
    public int turnSeat;
    public int playerTurn;
    public int playerToAct;
    public int seated;
    public int handRunning;
    public long minRaise;
    public long maxRaise;
    private final HoldemCanvas _canvas;
}
