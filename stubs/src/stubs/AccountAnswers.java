/*
 * Stand-in for the quote server's answers on user accounts (login, phone binding, rights), computed from stubs/data.txt,
 * and for the portal's account pages (register, change password: portal.stockapp.example/market/...;
 * top-up: billing.stockapp.example/mpay1.jsp). Part of the stand-in server, see StandInServer.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ByteWriter;
import unnamed.DataReader;

final class AccountAnswers {
    /** Session key handed out by record 2936 -> user id it was handed to (0 = anonymous). */
    private static final Map<Long, Integer> SESSIONS = Collections.synchronizedMap(new HashMap<Long, Integer>());

    private AccountAnswers() {
    }

    /** The answer payload for one request record, or null when this class doesn't answer it. */
    static byte[] answer(StandInServer server, int id, DataReader r, ByteWriter w, List<Object[]> all) {
        switch (id) {
            case 2910: return points(server, w, all);
            case 2953:
                // SMS setting (i32 or u8 dataCount): u8 0, accepted.
                w.writeByte(0);
                return w.toBytes();
            default: return null;
        }
    }

    /**
     * Called by record 2936 with the session key it hands out: remembers the user it belongs to,
     * the phone-bound user id the client sent, else the id of the data.txt user line (0 none).
     */
    static long session(long key, String[] user, int requestUserId) {
        SESSIONS.put(key, requestUserId != 0 ? requestUserId : StandData.intAt(user, 2, 0));
        return key;
    }

    /**
     * 2910 (empty; the user is the one of session record 2925): i32 points, i32 level from the
     * line "points <user id>:<points>:<level>|..."; 0 and 0 for a user without one.
     */
    private static byte[] points(StandInServer server, ByteWriter w, List<Object[]> all) {
        int user = 0;
        for (Object[] rec : all) {
            if ((Integer) rec[0] == 2925) {
                Integer u = SESSIONS.get(new DataReader((byte[]) rec[1]).readLongLittle());
                user = u == null ? 0 : u;
            }
        }
        String[] p = null;
        String[] all2 = server.data.fields("points");
        for (int i = 0; all2 != null && i < all2.length; i++) {
            if (user != 0 && all2[i].startsWith(user + ":")) p = all2[i].split(":");
        }
        w.writeInt(StandData.intAt(p, 1, 0));
        w.writeInt(StandData.intAt(p, 2, 0));
        return w.toBytes();
    }

    /**
     * The portal's account pages: .../market/register/... (fields user, pwd: a new free user, rights
     * mask 0, kept in memory), .../market/changepwd/... (user, old, pwd), .../mpay1.jsp?a=user (top-up:
     * the account's rights; no payment service). Without fields the form card; writes the HTTP
     * answer and returns true when it handled the request.
     */
    static boolean page(StandInServer server, OutputStream out, String path, String query, byte[] body) throws IOException {
        boolean reg = path.contains("/market/register/");
        boolean pwd = path.contains("/market/changepwd/");
        if (!reg && !pwd && !path.endsWith("/mpay1.jsp")) {
            return false;
        }
        Map<String, String> f = new HashMap<String, String>();
        for (String pair : (query + "&" + new String(body, "UTF-8")).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String name = f.containsKey("user") ? f.get("user") : "";
        StandInServer.log("account page " + path + " fields " + f.keySet());
        List<String[]> users = server.data.list("user");
        String card;
        synchronized (users) {
            String[] u = server.data.user(f.containsKey("a") ? f.get("a") : name);
            if (!reg && !pwd) {
                card = u == null ? "<p>Unknown account.</p>" : "<p>Account: " + u[0] + "<br/>Rights: none (free user)<br/>"
                        + "Top-up is not offered here: no payment service.</p>";
            } else if (!f.containsKey("pwd")) {
                card = "<p>User: <input name=\"user\" type=\"text\" size=\"12\"/><br/>" + (pwd ? "Old password: <input name=\"old\" type=\"password\" size=\"12\"/><br/>" : "")
                        + "Password: <input name=\"pwd\" type=\"password\" size=\"12\"/><br/><anchor>OK<go method=\"post\" href=\"" + path
                        + "\"><postfield name=\"user\" value=\"$(user)\"/>" + (pwd ? "<postfield name=\"old\" value=\"$(old)\"/>" : "")
                        + "<postfield name=\"pwd\" value=\"$(pwd)\"/></go></anchor></p>";
            } else if (f.get("pwd").length() < 4 || name.length() < 4) {
                card = "<p>User name and password need at least 4 characters.</p>";
            } else if (reg && u != null) {
                card = "<p>User " + name + " already exists.</p>";
            } else if (reg) {
                users.add(new String[] {name, f.get("pwd"), String.valueOf(10100 + users.size()), "", "10", "0", ""});
                card = "<p>User " + name + " registered (free user).</p>";
            } else if (u == null || !StandData.at(u, 1, "").equals(f.get("old"))) {
                card = "<p>Wrong user name or password.</p>";
            } else {
                u[1] = f.get("pwd");
                card = "<p>Password of " + name + " changed.</p>";
            }
        }
        String title = reg ? "Register" : pwd ? "Change password" : "Top up";
        byte[] wml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><wml><card id=\"a\" title=\"" + title + "\">" + card
                + "</card></wml>").getBytes("UTF-8");
        server.events.add("PAGE " + path + " " + title);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/vnd.wap.wml; charset=UTF-8\r\nContent-Length: " + wml.length
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(wml);
        out.flush();
        return true;
    }
}
