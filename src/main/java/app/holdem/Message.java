package app.holdem;

public final class Message
{

    /**
     * The lines and topRow arguments are ignored. lines is always null and topRow always 1.
     */
    public Message(PokerCanvas canvas, String _text, String _lines[], int _topRow)
    {
        text = (new StringBuffer()).append(_text).append(" ").toString();
        lines = null;
        topRow = 1;
    }

    String text;
    String lines[];
    int topRow;
}
