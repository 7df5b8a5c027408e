/*
 * Holds a list parsed from a "#"-separated string, each entry split on "|" into a String array.
 * load replaces the whole list, resets the cursor to 0 and stamps the load time; an empty string
 * leaves the list empty.
 */
package app.holdem;

import java.util.Vector;

final class ResponseQueue
{

    private ResponseQueue(HoldemCanvas canvas, byte marker)
    {
        super();
        _canvas = canvas;
        items = new Vector();
        lastUpdate = 0L;
        current = 0;
    }

    public final void load(String _qItems)
    {
        current = 0;
        lastUpdate = System.currentTimeMillis();
        items.removeAllElements();
        String _entries[];
        if(_qItems.length() > 0)
        {
            _entries = HoldemCanvas.split(_qItems, "#");
            for(int i = 1; i <= _entries.length; i++)
            {
                items.addElement(HoldemCanvas.split(_entries[i - 1], "|"));
            }
        }
    }

    public final boolean hasNext()
    {
        // The cursor may equal the size: with 2 items this is true for current 0, 1 and 2.
        if(current <= items.size() && items.size() > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    ResponseQueue(HoldemCanvas canvas)
    {
        this(canvas, (byte)0);
    }

    Vector items;
    long lastUpdate;
    int current;
    private final HoldemCanvas _canvas;
}
