/*
 * Accepts the client's connections one after another on a daemon thread, cuts the byte stream into
 * frames at "/end", and queues each frame's command in received while remembering its tag. Tests
 * read commands with next or answer, and reply echoes the last tag seen so the client can match
 * it; push sends tag 0, and write sends raw bytes so frames can be split or joined at will.
 */
package app.holdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A game server on 127.0.0.1 for the tests: it records what the client sends and answers as the test says. */
final class ScriptedServer {
    /**
     * Port 0 lets the system pick a free port, bound to loopback only with a backlog of 5.
     */
    final ServerSocket listener;
    /** Commands without their tag; a keep-alive shows as "|", a closed connection as "EOF". */
    final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    /**
     * Volatile because the accept thread sets these while the test thread reads them.
     */
    private volatile Socket client;
    private volatile String tag = "";

    ScriptedServer() throws IOException {
        listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::serve);
        accept.setDaemon(true);
        accept.start();
    }

    String address() {
        return "127.0.0.1:" + listener.getLocalPort();
    }

    private void serve() {
        try {
            while (true) {
                // Each new connection replaces client, so reply and write always go to the latest
                // one.
                client = listener.accept();
                InputStream in = client.getInputStream();
                StringBuilder buffer = new StringBuilder();
                byte[] data = new byte[256];
                for (int n; (n = in.read(data)) >= 0; ) {
                    buffer.append(new String(data, 0, n, "UTF-8"));
                    // Removes each complete frame with its four-character terminator; a partial
                    // frame stays buffered until more bytes arrive, e.g. "5|cred" then "its/end"
                    // yields "credits" with tag 5.
                    for (int end; (end = buffer.indexOf("/end")) >= 0; buffer.delete(0, end + 4)) {
                        String frame = buffer.substring(0, end);
                        int bar = frame.indexOf('|');
                        // An empty tag marks a keep-alive; the tag is left alone, so reply still
                        // answers the last real command.
                        if (bar == 0) {
                            received.add("|");
                        } else {
                            tag = frame.substring(0, bar);
                            received.add(frame.substring(bar + 1));
                        }
                    }
                }
                // End of stream from the client is queued as EOF, and the loop goes back to
                // accepting.
                received.add("EOF");
            }
        } catch (IOException closed) {
        }
    }

    /** The next command the client sent, within 15 s, keep-alives left out. */
    String next() throws InterruptedException {
        String command;
        do {
            // Returns null after 15 s of nothing, which the assertion turns into a failure.
            command = received.poll(15, TimeUnit.SECONDS);
            assertNotNull("the client sent nothing", command);
        } while (command.equals("|"));
        return command;
    }

    /** Takes the next command, checks it and answers it with its tag. */
    void answer(String expected, String reply) throws Exception {
        assertEquals(expected, next());
        reply(reply);
    }

    void reply(String text) throws IOException {
        write(tag + "|" + text + "/end");
    }

    void push(String text) throws IOException {
        write("0|" + text + "/end");
    }

    void write(String frames) throws IOException {
        // Needs a connected client; before the first accept client is null.
        OutputStream out = client.getOutputStream();
        out.write(frames.getBytes("UTF-8"));
        out.flush();
    }

    void close() throws IOException {
        // Closing the listener makes accept throw, which ends the serve thread through its catch.
        listener.close();
        if (client != null) client.close();
    }
}
