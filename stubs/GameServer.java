/*
 * STAND-IN GAME SERVER, not the real one: the game's server can't be had and is not rebuilt.
 * This plain stand-in speaks shared/PROTOCOL.md so that every job of the client can run:
 * sign-in against a few built-in accounts, credits, tables with two computer players who always
 * call, buddy search, keep-alives. Each line typed on standard input is pushed to every client.
 *
 *   java stubs/GameServer.java [port] [version]      (port 28160, version "BETA 1.0" by default)
 */
import java.io.*;
import java.net.*;
import java.util.*;

/**
 * Accepts TCP clients and gives each its own thread, which cuts the incoming bytes into frames
 * ending in "/end", reads each as tag|command and replies with the same tag plus the answer from
 * handle; a frame with an empty tag is a keep-alive. Lines typed on standard input are pushed to
 * every client under tag 0. The client list, accounts and tables are guarded by LOCK. Table play
 * runs on a daemon Timer whose tasks take that lock and do nothing once the table is closed. Seats
 * 1 and 2 match the highest bet a second apart, then wait for the player's check, fold or raise.
 */
public class GameServer {
    static final Object LOCK = new Object();
    static final Timer TIMER = new Timer(true);
    static final List<Client> CLIENTS = new ArrayList<>();
    static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    static String version = "BETA 1.0";

    static class Account {
        final String id, name, password; long cash; Table table;
        Account(String id, String name, String password, long cash) { this.id = id; this.name = name; this.password = password; this.cash = cash; }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 28160;
        if (args.length > 1) version = args[1];
        // name, password: capital letters and digits, typeable with the phone's multi-tap keys
        for (Account a : new Account[] { new Account("1", "DEMO", "ACE", 5000), new Account("2", "TOM", "KING", 30),
                new Account("3", "MAX", "JACK", 100000) }) ACCOUNTS.put(a.name, a);
        ServerSocket server = new ServerSocket(port);
        System.out.println("stand-in game server on port " + port + ", accepting version " + version);
        Thread stdin = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; )
                    synchronized (LOCK) { for (Client c : CLIENTS) c.push(line); }
            } catch (IOException e) { }
        });
        stdin.setDaemon(true);
        stdin.start();
        while (true) {
            Client c = new Client(server.accept());
            synchronized (LOCK) { CLIENTS.add(c); }
            new Thread(c).start();
        }
    }

    static class Client implements Runnable {
        final Socket socket; final OutputStream out; Account account;
        Client(Socket s) throws IOException { socket = s; out = s.getOutputStream(); }

        synchronized void write(String frame) {
            try { out.write((frame + "/end").getBytes("UTF-8")); out.flush(); } catch (IOException e) { close(); }
        }
        void push(String text) { write("0|" + text); }
        void close() { try { socket.close(); } catch (IOException e) { } }

        public void run() {
            try {
                InputStream in = socket.getInputStream();
                StringBuilder buf = new StringBuilder();
                byte[] b = new byte[512];
                for (int n; (n = in.read(b)) >= 0; ) {
                    buf.append(new String(b, 0, n, "UTF-8"));
                    for (int end; (end = buf.indexOf("/end")) >= 0; ) {
                        String frame = buf.substring(0, end).trim();
                        buf.delete(0, end + 4);
                        int bar = frame.indexOf('|');
                        if (bar < 0) continue;
                        String tag = frame.substring(0, bar), cmd = frame.substring(bar + 1);
                        if (tag.isEmpty()) { write("|"); continue; } // keep-alive
                        synchronized (LOCK) { write(tag + "|" + handle(cmd)); }
                    }
                }
            } catch (IOException e) {
            } finally {
                synchronized (LOCK) { CLIENTS.remove(this); if (account != null && account.table != null) account.table.leave(); }
                close();
            }
        }

        String handle(String cmd) {
            String[] p = cmd.split("\\|", -1);
            switch (p[0]) {
                case "version": return "version|" + (cmd.substring(8).equals(version) ? "ok" : "error");
                case "signin": {
                    Account a = p.length > 2 ? ACCOUNTS.get(p[1]) : null;
                    if (a == null || !a.password.equals(p[2])) return "signin|error";
                    account = a;
                    return "signin|ok|" + a.id + "|" + a.name;
                }
                case "search": {
                    StringBuilder rows = new StringBuilder();
                    for (Account a : ACCOUNTS.values())
                        if (a.name.contains(cmd.substring(7))) rows.append(rows.length() > 0 ? "<row>" : "").append(a.id).append("<col>").append(a.name);
                    return "search|" + rows;
                }
                case "buddy": {
                    for (Account a : ACCOUNTS.values()) if (a.id.equals(p[1])) return "message|" + a.name + " IS " + where(a);
                    return "message|NO SUCH PLAYER";
                }
            }
            if (account == null) return cmd + "|error";
            switch (p[0]) {
                case "credits": return "credits|" + account.cash + "|" + account.cash + "|" + online();
                case "join": {
                    int blind = Integer.parseInt(p[1]);
                    if (account.table != null || account.cash < 2L * blind) return "join|error";
                    account.table = new Table(this, account, blind);
                    return "join|ok";
                }
                case "leave": if (account.table != null) account.table.leave(); return "leave|ok";
            }
            Table t = account.table;
            if (p[0].equals("game")) return "game|" + (t != null ? t.state() : "0|0|0|20|0|0|0|0|0|0||0######"); // not seated
            if (t == null) return cmd + "|error";
            switch (p[0]) {
                case "check": t.playerActs(0, false); return "check|ok";
                case "fold": t.playerActs(0, true); return "fold|ok";
                case "raise": t.playerActs(Long.parseLong(p[1]), false); return "raise|ok";
            }
            return cmd + "|error";
        }

        String where(Account a) {
            for (Client c : CLIENTS) if (c.account == a)
                return a.table != null ? "AT TABLE " + a.table.blind + "/" + 2 * a.table.blind : "IN THE LOBBY";
            return "OFFLINE";
        }

        static int online() {
            Set<Account> on = new HashSet<>();
            for (Client c : CLIENTS) if (c.account != null) on.add(c.account);
            return on.size();
        }
    }

    /** One table: the player on seat 4, computer players on seats 1 and 2 who always call. */
    static class Table {
        static final int[] ORDER = { 1, 2, 4 };
        final Client client; final Account account; final int blind;
        final String[] names = new String[6]; final long[] chips = new long[6], bet = new long[6];
        final int[][] hole = new int[6][]; final boolean[] in = new boolean[6];
        final List<Integer> deck = new ArrayList<>(), board = new ArrayList<>();
        boolean open = true, playing, showdown;
        int hand, street, turn, toAct, eventSeat;
        long collected;
        String event = "";

        Table(Client client, Account account, int blind) {
            this.client = client; this.account = account; this.blind = blind;
            names[1] = "ANNA"; names[2] = "BEN"; names[4] = account.name;
            chips[4] = Math.min(account.cash, 100L * blind);
            account.cash -= chips[4];
            later(500, this::newHand);
        }

        void later(int ms, Runnable r) {
            TIMER.schedule(new TimerTask() { public void run() { synchronized (LOCK) { if (open) r.run(); } } }, ms);
        }

        void leave() {
            open = false;
            account.cash += chips[4];
            chips[4] = 0;
            account.table = null;
        }

        void pay(int seat, long amount) { amount = Math.min(amount, chips[seat]); chips[seat] -= amount; bet[seat] += amount; }
        long highest() { long h = 0; for (int s : ORDER) h = Math.max(h, bet[s]); return h; }
        long pot() { long p = collected; for (int s : ORDER) p += bet[s]; return p; }
        long maxRaise() { return Math.max(0, chips[4] - (highest() - bet[4])); }

        void event(String text, int seat, int next) { event = text; eventSeat = seat; turn = next; client.push("game|" + state()); }

        void newHand() {
            if (chips[4] < 2L * blind) { leave(); client.push("game|" + state()); return; } // seated 0: back to the lobby
            hand++; street = 0; collected = 0; playing = true; showdown = false;
            deck.clear(); board.clear();
            for (int c = 1; c <= 52; c++) deck.add(c);
            Collections.shuffle(deck);
            for (int s : ORDER) {
                if (s != 4 && chips[s] < 4L * blind) chips[s] = 100L * blind;
                hole[s] = new int[] { deck.remove(0), deck.remove(0) };
                in[s] = true; bet[s] = 0;
            }
            pay(1, blind);
            pay(4, 2L * blind);
            event("NEW", 0, 1);
            botsAct();
        }

        /** The computer players call in turn, a second apart; the second hands the turn to the player. */
        void botsAct() {
            later(1000, () -> { long call = highest() - bet[1]; pay(1, call); event(call > 0 ? "CHECK:CALL" : "CHECK:CHECK", 1, 2); });
            later(2000, () -> { long call = highest() - bet[2]; pay(2, call); toAct = 4; event(call > 0 ? "CHECK:CALL" : "CHECK:CHECK", 2, 4); });
        }

        void playerActs(long raise, boolean fold) {
            if (toAct != 4) return;
            toAct = 0;
            if (fold) { in[4] = false; event("FOLD", 4, 0); endHand(); return; }
            long call = highest() - bet[4];
            pay(4, call);
            raise = Math.max(0, Math.min(raise, chips[4]));
            pay(4, raise);
            event(raise > 0 ? "CHECK:RAISE " + raise : call > 0 ? "CHECK:CALL" : "CHECK:CHECK", 4, raise > 0 ? 1 : 0);
            if (raise == 0) { later(500, this::nextStreet); return; }
            later(1000, () -> { pay(1, highest() - bet[1]); event("CHECK:CALL", 1, 2); });
            later(2000, () -> { pay(2, highest() - bet[2]); event("CHECK:CALL", 2, 0); nextStreet(); });
        }

        /** Flop, turn and river deal 3, 1 and 1 cards; they show with the first player's check. */
        void nextStreet() {
            for (int s : ORDER) { collected += bet[s]; bet[s] = 0; }
            if (street == 3) { endHand(); return; }
            street++;
            while (board.size() < street + 2) board.add(deck.remove(0));
            botsAct();
        }

        /** A plain rule, no hand ranking: the highest sum of hole card ranks among those still in wins. */
        void endHand() {
            for (int s : ORDER) { collected += bet[s]; bet[s] = 0; }
            int winner = 0;
            for (int s : ORDER) if (in[s] && (winner == 0 || rank(hole[s][0]) + rank(hole[s][1]) > rank(hole[winner][0]) + rank(hole[winner][1]))) winner = s;
            chips[winner] += collected;
            StringBuilder positions = new StringBuilder();
            for (int i = 0; i < board.size(); i++)
                if (rank(board.get(i)) == rank(hole[winner][0]) || rank(board.get(i)) == rank(hole[winner][1])) positions.append(i + 1);
            playing = false; showdown = true;
            client.push("anim|" + positions + "|" + (positions.length() > 0 ? "PAIR" : "HIGH CARDS") + "|" + collected + "|" + winner);
            event("", 0, 0);
            later(14000, this::newHand);
        }

        static int rank(int card) { return (card - 1) % 13; }

        String state() {
            long call = highest() - bet[4];
            StringBuilder s = new StringBuilder();
            s.append(turn).append('|').append(toAct == 4 ? 1 : 0).append('|').append(toAct == 4 ? 1 : 0).append("|20|").append(hand)
                .append('|').append(Math.min(2L * blind, maxRaise())).append('|').append(maxRaise()).append('|').append(open ? 1 : 0)
                .append('|').append(playing ? 1 : 0).append('|').append(eventSeat).append('|').append(event).append('|').append(pot()).append('#');
            for (int i = 0; i < board.size(); i++) s.append(i > 0 ? "," : "").append(board.get(i));
            for (int seat = 1; seat <= 5; seat++) {
                s.append('#');
                if (names[seat] == null) continue;
                boolean shown = seat == 4 || showdown;
                String first = !in[seat] ? "" : String.valueOf(shown ? hole[seat][0] : 0), second = !in[seat] ? "" : String.valueOf(shown ? hole[seat][1] : 0);
                String label = seat == 4 && toAct == 4 ? (call > 0 ? "CALL " + call : "CHECK") : "";
                s.append(first).append('|').append(second).append('|').append(names[seat]).append('|').append(chips[seat]).append('|')
                    .append(bet[seat]).append('|').append(label).append('|').append(in[seat] ? 1 : 0).append("|1");
            }
            return s.toString();
        }
    }
}
