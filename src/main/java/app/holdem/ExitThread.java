/*
 * Runs in its own thread, started by openUrl: it waits four seconds, then disconnects the game's
 * connection and quits the app.
 */
package app.holdem;

public final class ExitThread extends Thread
{
    private final PokerCanvas canvas;
    protected ExitThread(PokerCanvas c) {

        canvas = c;
        start();
    }


    public final void run() {
        try {
            PokerCanvas.sleep(4000);
            canvas.game.conMan.disconnect();
            canvas.game.quitApp();
        }
        catch(Exception ex){}
    }
}
