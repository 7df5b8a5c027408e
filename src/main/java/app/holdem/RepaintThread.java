/*
 * Repaint loop for a canvas: when it is both dirty and marked needsRepaint, clears the dirty flag
 * first, runs onIdle, repaints and clears needsRepaint; otherwise it sleeps 2 ms and checks again,
 * until the canvas stops running.
 */
package app.holdem;

public final class RepaintThread extends Thread
{

    protected RepaintThread(PokerCanvas canvas)
    {
        this.canvas = canvas;
        start();
    }

    public final void run()
    {
        while(this.isAlive() && canvas.running)
        {
            if(PokerCanvas.isDirty(canvas) && canvas.needsRepaint)
            {
                try
                {
                    PokerCanvas.resetDirty(canvas, false);
                    canvas.onIdle();
                }
                catch(Exception exception) { }
                canvas.repaint();
                canvas.needsRepaint = false;
            } else
            {
                PokerCanvas.sleep(2L);
            }
        }
    }

    private final PokerCanvas canvas;
}
