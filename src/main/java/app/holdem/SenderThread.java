/*
 * Runs a loop for a ConnectionManager that pauses 50 ms per pass while the manager runs. On each
 * pass while connected, it flushes queued outgoing data and hands the oldest received message to
 * the app's canvas. It also sends a keep-alive after 15 seconds without a flush, and requests
 * garbage collection when free memory is low.
 */
package app.holdem;

import java.util.Date;

final class SenderThread extends Thread {
    private final ConnectionManager connection;

    public SenderThread(ConnectionManager connection) {

        this.connection = connection;
        start();
    }

    /**  sends queued data, forwards received data to the app and keeps the connection alive. */
    public final void run() {

        long lastActivity = new Date().getTime();

        while (ConnectionManager.isRunning(this.connection)) {

            // While disconnected, the loop only pauses and both queues are left as they are.
            if(this.connection.connected){
                int sz = this.connection.outgoing.size();

                if (sz > 0) {
                    ConnectionManager.flush(connection, null);
                    lastActivity = new Date().getTime();
                }


                // Only one message is forwarded per pass, so a burst drains over several passes.
                // If the app throws, that message is already removed and is lost.
                if(this.connection.received.size() > 0){
                    String data = (String)this.connection.received.firstElement();
                    this.connection.received.removeElementAt(0);
                    try{
                        ConnectionManager.getApp(this.connection).sendCanvasData(data);
                    }
                    catch(Exception ex){
                        //ignore
                    }
                }

                // lastActivity is reset only by flushes and these keep-alives, not by received
                // data.
                if (new Date().getTime() - lastActivity > 15000) {
                    lastActivity = new Date().getTime();

                    this.connection.send("|", true);
                }

                // This is free memory as a percentage of the total. For example, 1 MB free of 16
                // MB gives 6, which is below 10, so a collection is requested.
                long availableMem = 100L * Runtime.getRuntime().freeMemory() / Runtime.getRuntime().totalMemory();
                if (availableMem < 10) {
                    System.gc();
                }
            }

            ConnectionManager.pauseThread(this.connection, 50L);
        }
    }
}
