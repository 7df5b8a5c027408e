package app.holdem;

import java.util.Vector;

final class ResponseQueue
{

    private ResponseQueue(HoldemCanvas cabinetrama, byte marker)
    {
        super();
        _cabinetrama = cabinetrama;
        entries = new Vector();
        lastUpdate = 0L;
        readIndex = 0;
    }

    /**
     * Replaces the whole queue and restarts reading at 0. Each "#" chunk becomes one "|"-split
     * array, and empty input leaves the queue empty.
     */
    public final void load(String _qItems)
    {
        readIndex = 0;
        lastUpdate = System.currentTimeMillis();
        entries.removeAllElements();
        String _extents[];
        if(_qItems.length() > 0)
        {
            _extents = HoldemCanvas.split(_qItems, "#");
            for(int i = 1; i <= _extents.length; i++)
            {
                entries.addElement(HoldemCanvas.split(_extents[i - 1], "|"));
            }
        }
    }

    public final boolean hasNext()
    {
        // Always false while the queue is empty.
        if(readIndex <= entries.size() && entries.size() > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    ResponseQueue(HoldemCanvas cabinetrama)
    {
        this(cabinetrama, (byte)0);
    }

    Vector entries;
    long lastUpdate;
    int readIndex;
    private final HoldemCanvas _cabinetrama;
}
