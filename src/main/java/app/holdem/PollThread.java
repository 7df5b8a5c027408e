/*
 * Waits 3 s, builds the table image once and marks a repaint, then calls the canvas tick about
 * every 10 ms while the canvas runs, ignoring exceptions from any tick.
 */
package app.holdem;

public final class PollThread extends Thread
{

    protected PollThread(HoldemCanvas canvas)
    {
        this.canvas = canvas;
        start();
    }

    public final void run()
    {
        HoldemCanvas.sleep(3000L);
        HoldemCanvas.buildTableImage(canvas);
        canvas.needsRepaint = true;
        while(this.isAlive() && canvas.running)
        {
            try
            {
                canvas.tick();
            }
            catch(Exception exception) { }
            HoldemCanvas.sleep(10L);
        }
    }

    private final HoldemCanvas canvas;
}
