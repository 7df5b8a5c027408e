package app.holdem;

public final class Message
{

    /**
     * The options and priority arguments are ignored. Options is always null and priority always
     * 1.
     */
    public Message(PokerCanvas canvas, String _text, String _options[], int _priority)
    {
        text = (new StringBuffer()).append(_text).append(" ").toString();
        options = null;
        priority = 1;
    }

    String text;
    String options[];
    int priority;
}
