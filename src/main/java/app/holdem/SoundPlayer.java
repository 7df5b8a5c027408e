/*
 * Plays a sound from a byte array in its own thread after the given delay. The player type is
 * chosen from the name's ending, wav or mid; any other ending plays nothing. The thread waits
 * until playback leaves the started state, then releases the player.
 */
package app.holdem;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**  plays a wav or midi sound in its own thread. */
public final class SoundPlayer extends Thread
{
    private String fileName = "";
    private byte[] data = null;
    private int delayMs = 0;
    private final PokerCanvas canvas;

    protected SoundPlayer(PokerCanvas c, String n, byte[] d, int ms) {
        canvas = c;
        fileName = n; data = d; delayMs = ms;

        start();
    }

    public final void run() {
        // Any failure, such as data the player cannot read, ends the thread silently.
        try {
            PokerCanvas.sleep(delayMs);

            Player player = null;
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            if (fileName.endsWith("wav")) {

                player = Manager.createPlayer(in, "audio/x-wav");
            }
            if (fileName.endsWith("mid")) {

                player = Manager.createPlayer(in, "audio/midi");
            }

            fileName = null;
            if (player != null) {
                player.prefetch();
                player.start();
                // Polling every 20 ms keeps the thread alive for the whole sound; stop, close and
                // deallocate run only after playback ends.
                while (player.getState() == Player.STARTED) {
                    PokerCanvas.sleep(20);
                }
                player.stop();
                player.close();
                player.deallocate();
            }
        }
        catch (Exception e) {
        }
    }
}
