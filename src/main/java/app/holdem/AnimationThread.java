/*
 * Runs a loop that, every 25 ms while the canvas is running, steps the canvas's slide transition
 * forward. It reads and writes the slide position and state and the pending and current screen
 * fields that requestState sets. It raises needsRepaint on each step so the screen is redrawn.
 */
package app.holdem;

/** drives the slide transition between screens. */
public final class AnimationThread extends Thread
{
    private final PokerCanvas canvas;

    protected AnimationThread(PokerCanvas c) {
        canvas = c;
        start();
    }

    public final void run() {
        while (this.isAlive() && canvas.running) {

            try {
                // transition opening and closing   ...
                if (canvas.slideState == 1 && canvas.slidePos == 1) {
                    // This fires once at the start of a close, before the position leaves 1.
                    canvas.onStateChanged(0);
                }
                // Closing grows the position by half on each tick, with a floor of 2:
                // 1→2→3→4→6→9→13→19→28→42→63→94→141, then 211 is clamped to 151.
                if (canvas.slideState == 1 && canvas.slidePos < 151) {
                    canvas.slidePos = Math.min(151, Math.max(2, canvas.slidePos * 3 / 2));
                }
                // Opening shrinks the position to two thirds on each tick:
                // 151→100→66→44→29→19→12→8→5→3→2→1.
                if (canvas.slideState == -1 && canvas.slidePos > 1) {
                    canvas.slidePos = Math.max(1, (canvas.slidePos << 1) / 3);
                }
                if (canvas.slideState == 1 && canvas.slidePos == 151) {
                    // A pending target of 0 means quit: the fully closed screen shows for 800 ms,
                    // then the app exits.
                    if (canvas.pendingTarget == 0) {
                        canvas.needsRepaint = true;
                        PokerCanvas.sleep(800);
                        canvas.game.quitApp();
                    }
                    else {
                        // Otherwise the closed screen holds for a second, then the pending screen
                        // becomes current and the slide starts opening.
                        canvas.needsRepaint = true;
                        PokerCanvas.sleep(1000);
                        canvas.needsRepaint = true;
                        canvas.slideState = -1;
                        canvas.currentTarget = canvas.pendingTarget;
                        canvas.currentArg = canvas.pendingArg;
                        canvas.onStateChanged(0);
                    }
                }
                if (canvas.slideState != 0) {
                    canvas.needsRepaint = true;
                }
                // Once opening reaches 1 the slide goes idle, which lets requestState accept the
                // next transition.
                if (canvas.slideState == -1 && canvas.slidePos == 1) {
                    canvas.slideState = 0;
                    canvas.needsRepaint = true;
                    PokerCanvas.sleep(500);
                    canvas.needsRepaint = true;
                }
            }
            catch (Exception e) {}

            // insert a pause in the thread
            PokerCanvas.sleep(25);
        }
    }
}
