package app.holdem;

final class PlayerSeat
{

    private PlayerSeat(HoldemCanvas cabinetrama, byte marker)
    {
        super();
    }

    PlayerSeat(HoldemCanvas cabinetrama)
    {
        this(cabinetrama, (byte)0);
    }

    public String displayName;
    public String country;
    public String state;
    /**
     * -1 in chips or bet means the server gave no value or the seat is empty.
     */
    public int chips;
    public int bet;
    public String playerName;
    public String hand;
    public int handsPlayed;
    public int handsWon;
}
