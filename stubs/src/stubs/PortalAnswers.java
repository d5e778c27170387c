/*
 * Stand-in for the quote server's portal-side answers (record 2908, recommend the app to a friend)
 * and for the portal's form handler (the quote lookup form of stubs/wml/forms.wml, posted to
 * .../form/quote.wml), computed from stubs/data.txt. Part of the stand-in server, see StandInServer.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.ByteWriter;
import unnamed.DataReader;

final class PortalAnswers {
    private PortalAnswers() {
    }

    /** The answer payload for one request record, or null when this class doesn't answer it. */
    static byte[] answer(StandInServer server, int id, DataReader r, ByteWriter w, List<Object[]> all) {
        switch (id) {
            case 2908: return recommend(server, r, w);
            default: return null;
        }
    }

    /**
     * 2908 (str own phone, strs friends' phones): u8 0 when the sender is a registered phone (a data.txt
     * user's phone or sms.phone, the one bound by SMS) and every friend's number is 11 digits starting
     * with 1; the SMS centre then texts each friend (smsLog). Else u8 1.
     */
    private static byte[] recommend(StandInServer server, DataReader r, ByteWriter w) {
        String own = r.readUtf();
        String[] friends = r.readStringArray();
        boolean registered = own.equals(server.data.get("sms.phone", ""));
        for (String[] u : server.data.list("user")) {
            registered |= own.length() > 0 && own.equals(StandData.at(u, 3, ""));
        }
        boolean ok = registered && friends.length > 0;
        for (int i = 0; i < friends.length; i++) {
            ok &= friends[i].matches("1[0-9]{10}");
        }
        if (ok) {
            for (int i = 0; i < friends.length; i++) {
                server.smsLog.add(new String[] {friends[i], server.data.get("recommend.text", own)});
            }
        }
        server.events.add("2908 recommend " + own + " -> " + (ok ? "ok" : "refused"));
        w.writeByte(ok ? 0 : 1);
        return w.toBytes();
    }

    /**
     * The portal's quote lookup (any path ending in /form/quote.wml; fields from the query and the
     * form-encoded body): a card with the stock named by mkt+code from data.txt, or "not found".
     * Writes the HTTP answer and returns true when it handled the request.
     */
    static boolean page(StandInServer server, OutputStream out, String method, String path, String query, byte[] body)
            throws IOException {
        if (!path.endsWith("/form/quote.wml")) {
            return false;
        }
        Map<String, String> f = new TreeMap<String, String>();
        String all = query + "&" + new String(body, "UTF-8");
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String code = (f.containsKey("mkt") ? f.get("mkt") : "") + (f.containsKey("code") ? f.get("code") : "");
        String[] s = server.data.stock(code);
        StringBuilder p = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><wml><card title=\"Quote lookup\"><p>");
        if (s == null) {
            p.append("No stock ").append(code).append(" found.<br/>");
        } else {
            p.append(s[0]).append(' ').append(s[1]).append("<br/>Last ").append(s[7]).append(" Prev close ").append(s[3]).append("<br/>");
            if ("1".equals(f.get("detail"))) {
                p.append("High ").append(s[5]).append(" Low ").append(s[6]).append(" Volume ").append(s[8]).append("<br/>");
            }
        }
        p.append("<a href=\"").append(path.substring(0, path.length() - "form/quote.wml".length())).append("forms.wml\">New lookup</a></p></card></wml>");
        byte[] content = p.toString().getBytes("UTF-8");
        server.events.add(method + " " + path + " form " + f + " -> " + (s == null ? "not found" : s[0]));
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/vnd.wap.wml; charset=UTF-8\r\nContent-Length: " + content.length
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(content);
        out.flush();
        return true;
    }
}
