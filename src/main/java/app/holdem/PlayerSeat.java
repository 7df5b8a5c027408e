package app.holdem;

final class PlayerSeat
{

    private PlayerSeat(HoldemCanvas canvas, byte marker)
    {
        super();
    }

    PlayerSeat(HoldemCanvas canvas)
    {
        this(canvas, (byte)0);
    }

    public String bet;
    public String chips;
    public String lastAction;
    /**
     * -1 in firstCard or secondCard means the server gave no value or the seat is empty.
     */
    public int firstCard;
    public int secondCard;
    public String name;
    public String actionLabel;
    public int active;
    public int present;
}
