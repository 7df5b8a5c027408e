/*
 * MIDlet that on first start creates a ConnectionManager and a HoldemCanvas and shows the canvas
 * full screen. The manager calls changeConnectionState, which forwards to the canvas;
 * sendCanvasData hands text to the canvas, and sendSocketData passes text to the manager as a
 * tagged send, which is dropped while an earlier tagged send awaits its reply. splitString is a
 * general string splitter.
 */
package app.holdem;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Poker extends MIDlet {
	String version = "BETA 1.0";
    private Poker midlet;
    public ConnectionManager conMan = null;
    public PokerCanvas sockCanvas;
    public Poker()
    {
        midlet = this;
    }
    public void quitApp()
    {
        // shutdown must come before disconnect so that disconnect does not call
        // changeConnectionState back into the canvas during exit.
        conMan.shutdown();
        conMan.disconnect();
        conMan = null;
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
        midlet = null;
    }
    public void startApp()
    {
        // On a resume after pauseApp the running connection and canvas carry on.
        if(sockCanvas == null)
        {
            conMan = new ConnectionManager(midlet);
            conMan.serverAddress = "game.server.example:28160";
            sockCanvas = new HoldemCanvas(this);
        }
        Display.getDisplay(this).setCurrent(sockCanvas);
        sockCanvas.setFullScreenMode(true);
    }
    public void pauseApp()
    {
    }
    public void destroyApp(boolean unconditional)
    {
    }
    /**
     * Returns false and does nothing before the canvas exists.
     */
    public boolean sendCanvasData(String s)
    {
        if(sockCanvas != null)
        {
            sockCanvas.handleMessage(s);
            return true;
        } else
        {
            return false;
        }
    }
    public void changeConnectionState(boolean newState)
    {
        sockCanvas.onConnectionChanged(newState);
    }
    public void sendSocketData(String SendString)
    {
        conMan.send(SendString,false);
    }
    /**
     * Always returns at least one element: "a||b" with "|" gives "a", "", "b", and text without
     * the delimiter gives itself. Needs a non-empty delimiter, since an empty one matches at index
     * 0 each time and s never shrinks.
     */
    public String[] splitString(String s, String strDelimiter)
    {
        Vector elements = new Vector();
        String values[];
        for(int index = s.indexOf(strDelimiter); index >= 0; index = s.indexOf(strDelimiter))
        {
            elements.addElement(s.substring(0, index));
            s = s.substring(index + strDelimiter.length());
        }

        elements.addElement(s);
        values = new String[elements.size()];
        if(elements.size() > 0)
        {
            for(int i = 0; i < elements.size(); i++)
            {
                values[i] = (String)elements.elementAt(i);
            }

        }
        elements.removeAllElements();
        elements.setSize(0);
        return values;
    }
}
