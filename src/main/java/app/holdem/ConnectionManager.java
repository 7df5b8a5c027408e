/*
 * Runs one socket client on its own thread, polling every 50 ms. While disconnected it opens a
 * connection once requestConnection has set a flag, and reports each attempt's result to the app.
 * While connected it reads incoming bytes into a buffer, cuts out each frame ending in "/end",
 * drops the tag before the first "|", and queues the rest in received. send builds framed messages
 * in outgoing, and write(null) drains them to the socket in order. A tagged send blocks further
 * sends until a frame starting with that tag arrives; 45 s without incoming data or a read error
 * disconnects.
 */
package app.holdem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class ConnectionManager extends Thread
{

	/**
	 * Payloads from the server in arrival order; emptied on every disconnect, as is outgoing.
	 */
	Vector received = new Vector();
    /**
     * Complete frames waiting to be written, oldest first.
     */
    Vector outgoing = new Vector();
    private DataOutputStream output = null;
    private DataInputStream input = null;
    private SocketConnection socket = null;
    public boolean connected = false;
    private Poker app = null;
    private boolean running = true;
    private boolean connectRequested = false;
    public String serverAddress;
    private long lastActivity = (new Date()).getTime();
    /**
     * Six-digit tag of the last tagged send; any incoming frame beginning with it sets sendReady
     * again.
     */
    private String ackPrefix = "";
    /**
     * Set false by a tagged send and true again by its reply; while false, send queues nothing at
     * all, tagged or not.
     */
    private boolean sendReady = true;

    static boolean isRunning(ConnectionManager conmanager)
    {
        return conmanager.running;
    }

    /**
     * Writes every queued frame through write(null); the string argument is not used. The result
     * is false when there is no output stream or a write fails.
     */
    static boolean flush(ConnectionManager conmanager, String _msg)
    {
        return conmanager.write(null);
    }

    static Poker getApp(ConnectionManager conmanager)
    {
        return conmanager.app;
    }

    static void pauseThread(ConnectionManager conmanager, long l)
    {
        sleepFor(l);
    }

    /**
     * Starts the reader loop at once and creates a SenderThread on this manager; no socket opens
     * until requestConnection is called, so serverAddress may be set after construction.
     */
    protected ConnectionManager(Poker poker)
    {
            app = poker;
            start();
            new SenderThread(this);
    }

    /**
     * Only ends the run loop after its current pass; it does not close the socket.
     */
    public final void shutdown()
    {
        running = false;
    }

    public final void run()
    {
        StringBuffer chunk = new StringBuffer("");
        byte data[] = new byte[10];
        int index;
        while(running) 
        {
            if(!connected)
            {
                if(connectRequested)
                {
                    // On failure connect clears connectRequested, so one request gives one
                    // attempt; the app is told the outcome either way.
                    app.changeConnectionState(connect(serverAddress));
                    if(!connected)
                    {
                        sleepFor(1000L);
                    }
                }
                // Reset on each disconnected pass: a fresh clock so the 45 s limit counts from
                // when the connection opens, permission to send, and no leftover partial frame
                // from the old connection.
                lastActivity = (new Date()).getTime();
                sendReady = true;
                if(chunk.length() > 0)
                {
                    chunk.delete(0, chunk.length());
                }
            } else
            {
                try
                {
                    // drop the connection after 45 seconds without incoming data
                    if((new Date()).getTime() - lastActivity > 45000L)
                    {
                        disconnect();
                    }
                    // Reads only once data waits, so a silent server cannot block the 45 s check.
                    if(input != null && input.available() > 0)
                    {
                        try
                        {
                            String _all;
                            // Keeps reading pieces of up to 10 bytes until the buffer holds a
                            // "/end" marker or the stream ends, where read returns -1.
                            while((index = input.read(data)) >= 0)
                            {
                                chunk.append(new String(data, 0, index));
                                if((_all = chunk.toString()).indexOf("/end") >= 0)
                                {
                                    break;
                                }
                            }
                            // the stream ended: the server closed the connection
                            if(index < 0)
                            {
                                disconnect();
                            }
                            lastActivity = (new Date()).getTime();
                            // Each complete frame is handled and removed. With chunk
                            // "123456|HELLO/end78", index is 12, the tag 123456 is checked against
                            // ackPrefix, "HELLO" is queued, and delete(0, 16) leaves "78" as the
                            // start of the next frame.
                            while((index = (_all = chunk.toString()).indexOf("/end")) >= 0) 
                            {
                                String cmd = _all.substring(0, index);
                                cmd = cmd.trim();
                                // a reply carrying the last sent tag allows the next send
                                if(cmd.startsWith(ackPrefix))
                                {
                                    sendReady = true;
                                }
                                // With no "|", indexOf gives -1 and the whole command is queued;
                                // an empty payload is dropped.
                                if((cmd = cmd.substring(cmd.indexOf("|") + 1)).length() > 0)
                                {
                                    received.addElement(cmd);
                                }
                                // The 4 is the length of "/end".
                                chunk.delete(0, index + 4);
                            }
                        }
                        catch(Exception exception)
                        {
                            disconnect();
                        }
                    }
                }
                catch(Exception exception1)
                {
                    // An earlier step may already have disconnected, so only a live connection is
                    // torn down here.
                    if(connected)
                    {
                        disconnect();
                    }
                }
            }
            // Sets the polling rate and gives other threads time between passes.
            sleepFor(50L);
        }
    }

    /**
     * Returns true when already connected; otherwise sets the flag the run loop checks on its next
     * pass and returns false.
     */
    public final synchronized boolean requestConnection()
    {
        if(connected)
        {
            return true;
        } else
        {
            connectRequested = true;
            return false;
        }
    }

    /**
     * With flag true the message is queued as an untagged frame and sendReady is left unchanged;
     * with flag false it gets a tag and blocks later sends until the reply. Only queues frames;
     * write puts the bytes on the socket.
     */
    public final synchronized void send(String _msg, boolean flag)
    {
        if(sendReady)
        {            
            try
            {
                if(flag)
                {
                    outgoing.addElement((new StringBuffer()).append(_msg).append("/end").toString());
                    return;
                }
                // tag the message with the last six digits of the current time
                sendReady = false;
                // A millisecond time of 98765432 gives the tag "765432", which is then joined to
                // the message with "|".
                ackPrefix = String.valueOf((new Date()).getTime());
                ackPrefix = ackPrefix.substring(ackPrefix.length() - 6);
                outgoing.addElement((new StringBuffer()).append(ackPrefix).append("|").append(_msg).append("/end").toString());
            }
            catch(Exception exception)
            {
            }
        }
    }

    /**
     * Returns true once both streams are open, and at once when already connected. On any failure
     * it closes the socket and clears both flags.
     */
    private synchronized boolean connect(String _serverAddress)
    {
        try
        {
            if(connected)
            {
                return true;
            }
            // The options turn off the small-write delay and linger, turn on keepalive, and set
            // 512-byte receive and send buffers.
            socket = (SocketConnection)Connector.open((new StringBuffer()).append("socket://").append(_serverAddress).toString(), Connector.READ_WRITE, false);
            socket.setSocketOption(SocketConnection.DELAY, 0);
            socket.setSocketOption(SocketConnection.LINGER, 0);
            socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
            socket.setSocketOption(SocketConnection.RCVBUF, 512);
            socket.setSocketOption(SocketConnection.SNDBUF, 512);
            output = socket.openDataOutputStream();
            input = socket.openDataInputStream();
            connected = true;
        }
        catch(Exception exception)
        {
            // a socket opened before the failing step is closed, not left open
            try
            {
                // Any exception from closing is swallowed, so the method still returns false.
                socket.close();
            }
            catch(Exception exception1)
            {
            }
            connected = false;
            connectRequested = false;
            return false;
        }
        if(input == null)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Does nothing and returns true when no socket exists. If closing a stream throws, it returns
     * false with the flags already cleared but the streams, socket and queues left as they were.
     */
    public final synchronized boolean disconnect()
    {
        try
        {
            if(socket != null)
            {
                connectRequested = false;
                connected = false;
                input.close();
                output.close();
                socket.close();
                input = null;
                output = null;
                socket = null;
                received.removeAllElements();
                outgoing.removeAllElements();
                System.gc();
                // quitApp calls shutdown before disconnect, so during exit the app is not called
                // back.
                if(running)
                {
                    app.changeConnectionState(false);
                }
            }
        }
        catch(Exception exception)
        {
            return false;
        }
        return true;
    }

    /**
     * With null, drains outgoing front to back, flushing after each frame; otherwise writes the
     * given string directly. Returns false when no stream exists or any write throws, and a frame
     * taken before a failed write is not put back.
     */
    private synchronized boolean write(String _msg)
    {
        boolean successful = false;
        if(output != null)
        {
            try
            {
                if(_msg == null)
                {
                    String msg = null;
                    while(outgoing.size() > 0) 
                    {
                        msg = (String)outgoing.firstElement();
                        outgoing.removeElementAt(0);
                        output.write(msg.getBytes());
                        output.flush();
                    }
                } else
                {
                    output.write(_msg.getBytes());
                    output.flush();
                }
                successful = true;
            }
            catch(Exception exception)
            {
                successful = false;
            }
        }
        return successful;
    }

    /**
     * Swallows interruption, so a sleep may end early without notice.
     */
    private static void sleepFor(long l)
    {
        try
        {
            Thread.sleep(l);
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }
}
