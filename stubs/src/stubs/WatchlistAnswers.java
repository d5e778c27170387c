/*
 * Stand-in for the quote server's answers on the watchlist (the batch edit list, watchlist sync;
 * the list's quotes, 2955 list 107, are BoardAnswers') and on stock search (code / pinyin
 * lookup), computed from stubs/data.txt. Part of the stand-in server, see StandInServer.
 */
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ByteWriter;
import unnamed.DataReader;

final class WatchlistAnswers {
    private WatchlistAnswers() {
    }

    /** The server's stored watchlists by user name; starts from the "watch.<user>" lines of data.txt. */
    private static final Map<String, List<String>> STORED = new HashMap<String, List<String>>();

    /** The answer payload for one request record, or null when this class doesn't answer it. */
    static byte[] answer(StandInServer server, int id, DataReader r, ByteWriter w, List<Object[]> all) {
        StandData d = server.data;
        switch (id) {
            case 2100: return editList(d, r, w);
            case 2912: return sync(d, r, w);
            case 2939: return lookup(server, r.readUtf(), w);
            default: return null;
        }
    }

    private static int price(StandData d, String[] s, int i) {
        return (int) Math.round(Double.parseDouble(StandData.at(s, i, "0")) * Math.pow(10, StandData.intAt(s, 2, 2)));
    }

    /**
     * 2100 mode 2 (WatchlistEditScreen: u8 2, strs codes): u16 n, n rows in request order for the
     * known codes: str code, str name, u8 decimals, i32 last, preClose, volume, amount, high, low,
     * u8 0. Other modes are not this class's.
     */
    private static byte[] editList(StandData d, DataReader r, ByteWriter w) {
        if (r.readByte() != 2) {
            return null;
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (String code : r.readStringArray()) {
            if (d.stock(code) != null) rows.add(d.stock(code));
        }
        w.writeShort(rows.size());
        for (String[] s : rows) {
            w.writeString(s[0]);
            w.writeString(s[1]);
            w.writeByte(StandData.intAt(s, 2, 2));
            w.writeInt(price(d, s, 7));
            w.writeInt(price(d, s, 3));
            w.writeInt(StandData.intAt(s, 8, 0));
            w.writeInt(StandData.intAt(s, 9, 0));
            w.writeInt(price(d, s, 5));
            w.writeInt(price(d, s, 6));
            w.writeByte(0);
        }
        return w.toBytes();
    }

    /**
     * 2912 (u8 mode 0 download / 1 upload, str password, str user name - the client writes its
     * stored password first - [strs codes when 1]): u8 status (0 ok, 1 no such user, 2 wrong
     * password); download adds strs codes. The user's list starts from data.txt "watch.<user>" and
     * an upload replaces it for the rest of the run.
     */
    private static byte[] sync(StandData d, DataReader r, ByteWriter w) {
        int mode = r.readByte();
        String password = r.readUtf();
        String name = r.readUtf();
        String[] u = d.user(name);
        if (u == null || !StandData.at(u, 1, "").equals(password)) {
            w.writeByte(u == null ? 1 : 2);
            return w.toBytes();
        }
        synchronized (STORED) {
            List<String> list = STORED.get(name);
            if (list == null) {
                String[] f = d.fields("watch." + name);
                list = new ArrayList<String>();
                if (f != null && f[0].length() > 0) list.addAll(Arrays.asList(f));
                STORED.put(name, list);
            }
            w.writeByte(0);
            if (mode == 1) {
                list.clear();
                list.addAll(Arrays.asList(r.readStringArray()));
            } else {
                w.writeStrings(list.toArray(new String[0]));
            }
        }
        return w.toBytes();
    }

    /**
     * 2939 with a text that is not a stock code (PinyinQueryScreen passes what was typed): the
     * stocks whose code ends with it or whose name's word initials are it, as record 2943 (the
     * page then offers them in its match list; the other records of the request know no such
     * code): u16 n, n x (str code, str name, u8 type); none: no answer. Exact codes are left to
     * StandInServer.
     */
    private static byte[] lookup(StandInServer server, String key, ByteWriter w) {
        if (key == null || key.length() == 0 || server.data.stock(key) != null) {
            return null;
        }
        List<String[]> hits = new ArrayList<String[]>();
        String k = key.toUpperCase(Locale.ROOT);
        for (String[] s : server.data.list("stock")) {
            if (s[0].toUpperCase(Locale.ROOT).endsWith(k) || initials(s[1]).equals(k)) hits.add(s);
        }
        if (hits.isEmpty()) {
            return null;
        }
        w.writeShort(hits.size());
        for (String[] s : hits) {
            w.writeString(s[0]);
            w.writeString(s[1]);
            w.writeByte(StandData.intAt(s, 10, 1));
        }
        server.replyAs(2943);
        return w.toBytes();
    }

    /** "SSE Composite" -> "SC". */
    private static String initials(String name) {
        StringBuilder b = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (word.length() > 0) b.append(Character.toUpperCase(word.charAt(0)));
        }
        return b.toString();
    }
}
