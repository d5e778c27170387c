/*
 * Stand-in for the quote server's market-data answers (time-share, ticks, K-lines, boards, lists,
 * FX, futures, funds, attention): computed from stubs/data.txt. Part of the stand-in server, see
 * StandInServer. Minute, tick and K-line series are derived from a stock line's open, high, low,
 * last and volume, so the same line always gives the same series.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.Deflater;

import unnamed.ByteWriter;
import unnamed.DataReader;

final class QuoteAnswers {
    private QuoteAnswers() {
    }

    /** Minutes of a trading day: 09:30-11:30 and 13:01-15:00. */
    static final int MINUTES = 241;

    /** The answer payload for one quote request record, or null for no answer record. */
    static byte[] answer(StandInServer server, int id, DataReader r, ByteWriter w, List<Object[]> all) {
        StandData d = server.data;
        switch (id) {
            case 2940: return detail(d.stock(r.readUtf()), w);
            case 2942: return minutes(d.stock(r.readUtf()), r.readUnsignedShort(), w);
            case 2941: return ticks(d.stock(r.readUtf()), r.readIntLittle(), r.readShort(), w);
            case 2206: return breadth(d, d.stock(r.readUtf()), w);
            case 2957: r.readUtf(); w.writeInt(r.readIntLittle()); return w.toBytes(); // echoes the page's focus time
            case 2965: return levels(d.stock(r.readUtf()), r.readUnsignedShort(), w);
            case 2944: return klines(d.stock(r.readUtf()), r.readByte(), r.readIntLittle(), r.readUnsignedShort(), w);
            case 2100: return r.readByte() != 1 ? null : quoteRows(d, r.readByte(), r, w);
            case 2955: return r.readUnsignedShort() != 17 ? null : constituents(d, r.readUnsignedShort(), w);
            case 2964: return samples(d, w);
            case 2602: return commentary(d, r.readUtf(), r, w);
            case 2500: return rates(d, w);
            case 2937: return futuresTree(d, w);
            case 2938: return futuresRows(d, r.readUnsignedShort(), r, w);
            case 2300:
            case 2301: return funds(d, id, r, w);
            case 2310: case 2311: case 2312: case 2313: case 2314: case 2315: return fund(d, id, d.stock(r.readUtf()), w);
            case 2200: return stockInfo(d.stock(r.readUtf()), w);
            case 2960: return attention(d, d.stock(r.readUtf()), r.readUnsignedShort(), w);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ compressed records

    /** Records the client asks for with type code 2 (PacketBuilder.serialize) and decodes through ct. */
    static boolean packed(int key) {
        return key == 2933 || key == 2942 || key == 2944;
    }

    /** Reply flag of a record: 2 (compressed, decoded by ct) for non-empty packed keys, else 0. */
    static int flag(int key, byte[] d) {
        return packed(key) && d.length > 0 ? 2 : 0;
    }

    /** A packed key's payload as one zlib stream (java.util.zip.Deflater); others unchanged. */
    static byte[] encode(int key, byte[] payload) {
        if (!packed(key) || payload.length == 0) return payload;
        Deflater z = new Deflater(Deflater.BEST_COMPRESSION);
        z.setInput(payload);
        z.finish();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!z.finished()) o.write(buf, 0, z.deflate(buf));
        z.end();
        return o.toByteArray();
    }

    // ------------------------------------------------------------------ series

    static int dec(String[] s) {
        return StandData.intAt(s, 2, 2);
    }

    /** Price field i of a stock line scaled by 10^decimals. */
    static int price(String[] s, int i) {
        return (int) Math.round(Double.parseDouble(StandData.at(s, i, "0")) * Math.pow(10, dec(s)));
    }

    static int volume(String[] s) {
        return StandData.intAt(s, 8, 0);
    }

    /** HHMM of trading minute i (0 = 09:30, 240 = 15:00). */
    static int minuteTime(int i) {
        int m = i < 121 ? 9 * 60 + 30 + i : 13 * 60 + 1 + (i - 121);
        return m / 60 * 100 + m % 60;
    }

    /** Price at minute i: straight lines open -> high (minute 80) -> low (minute 160) -> last (minute 240). */
    static int minutePrice(String[] s, int i) {
        int[] p = {price(s, 4), price(s, 5), price(s, 6), price(s, 7)};
        int seg = Math.min(i / 80, 2);
        int t = i - seg * 80;
        return p[seg] + (p[seg + 1] - p[seg]) * t / 80;
    }

    /** Cumulative volume at minute i. */
    static int minuteVolume(String[] s, int i) {
        return (int) ((long) volume(s) * (i + 1) / MINUTES);
    }

    /** Running average price at minute i. */
    static int minuteAverage(String[] s, int i) {
        long sum = 0;
        for (int k = 0; k <= i; k++) sum += minutePrice(s, k);
        return (int) (sum / (i + 1));
    }

    // ------------------------------------------------------------------ time-share page (B1, B2)

    /**
     * 2942 (str code, u16 rows held): u8 0, u8 0, u8 0, u16 241, u16 n, n x (i32 HHMM, i32 price,
     * i32 cumulative volume, i32 average) from the last row held on (the client replaces it).
     * Unknown code: an empty record ("data does not exist").
     */
    static byte[] minutes(String[] s, int held, ByteWriter w) {
        if (s == null) return new byte[0];
        int from = Math.max(0, held - 1);
        w.writeByte(0);
        w.writeByte(0);
        w.writeByte(0);
        w.writeShort(MINUTES);
        w.writeShort(MINUTES - from);
        for (int i = from; i < MINUTES; i++) {
            w.writeInt(minuteTime(i));
            w.writeInt(minutePrice(s, i));
            w.writeInt(minuteVolume(s, i));
            w.writeInt(minuteAverage(s, i));
        }
        return w.toBytes();
    }

    /**
     * 2940 (str code): u8 0, i32 last, i32 0, i32 high, i32 low, i32 volume, i32 amount, i32 inner
     * volume (45%), i32 last minute's volume, i32 average, u16 ratio (x100), u16 10, 10 x (i32 price,
     * i32 volume): five bids from the fifth to the best, then five asks from the best on.
     */
    static byte[] detail(String[] s, ByteWriter w) {
        if (s == null) return null;
        int last = price(s, 7);
        w.writeByte(0);
        w.writeInt(last);
        w.writeInt(0);
        w.writeInt(price(s, 5));
        w.writeInt(price(s, 6));
        w.writeInt(volume(s));
        w.writeInt(StandData.intAt(s, 9, 0));
        w.writeInt(volume(s) * 45 / 100);
        w.writeInt(minuteVolume(s, MINUTES - 1) - minuteVolume(s, MINUTES - 2));
        w.writeInt(minuteAverage(s, MINUTES - 1));
        w.writeShort(100);
        w.writeShort(10);
        for (int i = 5; i >= 1; i--) {
            w.writeInt(last - i);
            w.writeInt(100 * i);
        }
        for (int i = 1; i <= 5; i++) {
            w.writeInt(last + i);
            w.writeInt(100 * i);
        }
        return w.toBytes();
    }

    /**
     * 2941 (str code, i32 start, i16 count; start -1 or a negative count = the last |count|):
     * u8 0, i32 0, u16 n, n x (i32 HHMMSS, i32 price with bit 31 set for a buy, i32 volume), oldest
     * first. One trade per minute, at second 30 of minutes 0, 4, 8 ... of the day.
     */
    static byte[] ticks(String[] s, int start, int count, ByteWriter w) {
        if (s == null) return null;
        List<Integer> minutes = new ArrayList<Integer>();
        for (int i = 0; i < MINUTES; i += 4) minutes.add(i);
        int n = Math.min(Math.abs(count), minutes.size());
        int from = start < 0 || count < 0 ? minutes.size() - n : Math.min(start, minutes.size() - n);
        w.writeByte(0);
        w.writeInt(0);
        w.writeShort(n);
        for (int k = from; k < from + n; k++) {
            int i = minutes.get(k);
            int p = minutePrice(s, i);
            boolean buy = i == 0 || p >= minutePrice(s, i - 4);
            w.writeInt(minuteTime(i) * 100 + 30);
            w.writeInt(buy ? p | 0x80000000 : p);
            w.writeInt(minuteVolume(s, i) - (i < 4 ? 0 : minuteVolume(s, i - 4)));
        }
        return w.toBytes();
    }

    /**
     * 2206 (str code): u16 up, u16 flat, u16 down (stocks of data.txt against their previous
     * close), i32 last, i32 average, i32 inner volume, i32 outer volume.
     */
    static byte[] breadth(StandData d, String[] s, ByteWriter w) {
        if (s == null) return null;
        int up = 0, flat = 0, down = 0;
        for (String[] x : d.list("stock")) {
            if (StandData.intAt(x, 10, 1) != 1) continue;
            int c = Integer.signum(price(x, 7) - price(x, 3));
            if (c > 0) up++; else if (c == 0) flat++; else down++;
        }
        w.writeShort(up);
        w.writeShort(flat);
        w.writeShort(down);
        w.writeInt(price(s, 7));
        w.writeInt(minuteAverage(s, MINUTES - 1));
        w.writeInt(volume(s) * 45 / 100);
        w.writeInt(volume(s) - volume(s) * 45 / 100);
        return w.toBytes();
    }

    /** 2965 (str code, u16 rows held): u16 n, n x u8 (1 where the minute's price is above the average). */
    static byte[] levels(String[] s, int held, ByteWriter w) {
        if (s == null) return null;
        int from = Math.max(0, held - 1);
        w.writeShort(MINUTES - from);
        for (int i = from; i < MINUTES; i++) w.writeByte(minutePrice(s, i) > minuteAverage(s, i) ? 1 : 0);
        return w.toBytes();
    }

    // ------------------------------------------------------------------ K-line (B3)

    /** Close of the bar k periods back (0 = today's last, 1 = previous close, then a fixed wave). */
    static int barClose(String[] s, int k) {
        if (k == 0) return price(s, 7);
        double c = price(s, 3);
        for (int j = 2; j <= k; j++) c = c / (1 + 0.03 * Math.sin(j * 0.45 + s[0].hashCode() % 7));
        return (int) Math.round(c);
    }

    /** Bar time of the bar k periods back: yyyymmdd (period 6/7/8) or the packed minute time (2-5). */
    static int barTime(int period, int k) {
        Calendar c = Calendar.getInstance();
        if (period >= 6) {
            if (period == 8) c.add(Calendar.MONTH, -k);
            for (int j = 0; j < (period == 6 ? k : period == 7 ? k * 5 : 0); j++) {
                do c.add(Calendar.DAY_OF_MONTH, -1);
                while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
            }
            return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
        }
        int step = new int[] {0, 0, 5, 15, 30, 60}[period];
        int perDay = 240 / step;
        c.add(Calendar.DAY_OF_MONTH, -(k / perDay));
        int hhmm = minuteTime(240 - (k % perDay) * step);
        return c.get(Calendar.YEAR) << 20 | (c.get(Calendar.MONTH) + 1) << 16 | c.get(Calendar.DAY_OF_MONTH) << 11
                | hhmm / 100 << 6 | hhmm % 100;
    }

    /**
     * 2944 (str code, u8 period, i32 bar time (0 = newest), u16 count; sent with type code 2):
     * u8 0, u16 n, n x (i32 time, i32 open, i32 high, i32 low, i32 close, i32 volume, i32 amount),
     * the count bars up to and including that time, oldest first (KlineScreen's class comment).
     * The stand-in keeps 400 bars per period.
     */
    static byte[] klines(String[] s, int period, int date, int count, ByteWriter w) {
        if (s == null) return new byte[0];
        int newest = 0;
        if (date != 0) {
            while (newest < 400 && barTime(period, newest) != date) newest++;
        }
        int n = Math.max(0, Math.min(count, 400 - newest));
        w.writeByte(0);
        w.writeShort(n);
        for (int k = newest + n - 1; k >= newest; k--) {
            int close = barClose(s, k);
            int open = k == 0 ? price(s, 4) : barClose(s, k + 1);
            int high = k == 0 ? price(s, 5) : Math.max(open, close) + Math.max(open, close) / 100;
            int low = k == 0 ? price(s, 6) : Math.min(open, close) - Math.min(open, close) / 100;
            int vol = volume(s) * (90 + (k * 37) % 21) / 100;
            w.writeInt(barTime(period, k));
            w.writeInt(open);
            w.writeInt(high);
            w.writeInt(low);
            w.writeInt(close);
            w.writeInt(vol);
            w.writeInt((int) ((long) vol * close / 100));
        }
        return w.toBytes();
    }

    // ------------------------------------------------------------------ lists (B4-B9)

    /** Members of a list id: the list.<id> line, else the stock lines naming the id in field 11. */
    static List<String[]> members(StandData d, int id) {
        List<String[]> l = new ArrayList<String[]>();
        String[] codes = d.fields("list." + id);
        if (codes != null) {
            for (String c : codes) if (d.stock(c) != null) l.add(d.stock(c));
            return l;
        }
        for (String[] s : d.list("stock")) {
            for (String g : StandData.at(s, 11, "").split(";")) if (g.equals(String.valueOf(id))) l.add(s);
        }
        return l;
    }

    /** Rows offset.. (count 0 = all) of a list. */
    static List<String[]> page(List<String[]> l, int offset, int count) {
        int from = Math.min(offset, l.size());
        return l.subList(from, count == 0 ? l.size() : Math.min(l.size(), from + count));
    }

    /**
     * 2100 mode 1 (u8 1, u8 category, u8, u8 sort direction, u16 offset, u16 count; count 0 = all):
     * u16 n, n x (str code, str name, u8 decimals, i32 last, i32 prevClose, i32 volume, i32 amount
     * in 10000s, i32 high, i32 low, u8 0), u16 total. Categories without members (105 boards, ...)
     * are left to the other answer classes.
     */
    static byte[] quoteRows(StandData d, int category, DataReader r, ByteWriter w) {
        List<String[]> all = members(d, category);
        if (all.isEmpty()) return null;
        r.readByte();
        r.readByte();
        List<String[]> rows = page(all, r.readUnsignedShort(), r.readUnsignedShort());
        w.writeShort(rows.size());
        for (String[] s : rows) {
            w.writeString(s[0]);
            w.writeString(s[1]);
            w.writeByte(dec(s));
            w.writeInt(price(s, 7));
            w.writeInt(price(s, 3));
            w.writeInt(volume(s));
            w.writeInt(StandData.intAt(s, 9, 0) / 10000);
            w.writeInt(price(s, 5));
            w.writeInt(price(s, 6));
            w.writeByte(0);
        }
        w.writeShort(all.size());
        return w.toBytes();
    }

    /**
     * 2955 list 17 (u16 17, u16 field mask, u8 sort, u8 order, u16 offset, u16 count): u16 17,
     * u16 mask, u16 total, u16 n, n x (str code, str name, u8 decimals, u8 0, i32 prevClose, i32 open,
     * i32 last, i32 high, i32 low, i32 amount, then per mask bit 0-8: u16 0 + i32 volume, i32 0,
     * i32 0, u16 volume ratio 100, u16 turnover, i16 speed 0, i16 order ratio 0, u8 0, 2 x i32 0).
     */
    static byte[] constituents(StandData d, int mask, ByteWriter w) {
        List<String[]> rows = members(d, 17);
        w.writeShort(17);
        w.writeShort(mask);
        w.writeShort(rows.size());
        w.writeShort(rows.size());
        for (String[] s : rows) {
            w.writeString(s[0]);
            w.writeString(s[1]);
            w.writeByte(dec(s));
            w.writeByte(0);
            for (int i : new int[] {3, 4, 7, 5, 6}) w.writeInt(price(s, i));
            w.writeInt(StandData.intAt(s, 9, 0) / 10000);
            if ((mask & 1) != 0) { w.writeShort(0); w.writeInt(volume(s)); }
            if ((mask >> 1 & 1) != 0) w.writeInt(0);
            if ((mask >> 2 & 1) != 0) w.writeInt(0);
            if ((mask >> 3 & 1) != 0) w.writeShort(100);
            if ((mask >> 4 & 1) != 0) w.writeShort(volume(s) / 1000);
            if ((mask >> 5 & 1) != 0) w.writeShort(0);
            if ((mask >> 6 & 1) != 0) w.writeShort(0);
            if ((mask >> 7 & 1) != 0) w.writeByte(0);
            if ((mask >> 8 & 1) != 0) { w.writeInt(0); w.writeInt(0); }
        }
        return w.toBytes();
    }

    /**
     * 2964 (u16 offset, u16 count): u16 0, u16 n, n x (str code, u16 sample count, i32 0, i32 sample
     * price, i32 0, i32 average shares, i32 market value, i32 share, i32 PE, u16 0) for list 17, in
     * the same order as its 2955 rows (values with 2 decimals).
     */
    static byte[] samples(StandData d, ByteWriter w) {
        List<String[]> rows = members(d, 17);
        w.writeShort(0);
        w.writeShort(rows.size());
        for (String[] s : rows) {
            w.writeString(s[0]);
            w.writeShort(rows.size());
            w.writeInt(0);
            w.writeInt(price(s, 7));
            w.writeInt(0);
            w.writeInt(volume(s) / 10);
            w.writeInt(price(s, 7) * 100);
            w.writeInt(10000 / rows.size());
            w.writeInt(price(s, 7) * 10);
            w.writeShort(0);
        }
        return w.toBytes();
    }

    /**
     * 2602 (str code, u16 0, u16 page, i16 -10): u16 0, u16 page shown (1-based), strs its lines.
     * Page 0 (or past the end) = the newest page. No comment.<code> line: no record.
     */
    static byte[] commentary(StandData d, String code, DataReader r, ByteWriter w) {
        String[] lines = d.fields("comment." + code);
        if (lines == null) return null;
        r.readUnsignedShort();
        int pages = (lines.length + 9) / 10;
        int p = r.readUnsignedShort();
        if (p <= 0 || p > pages) p = pages;
        String[] shown = new String[Math.min(10, lines.length - (p - 1) * 10)];
        System.arraycopy(lines, (p - 1) * 10, shown, 0, shown.length);
        w.writeShort(0);
        w.writeShort(p);
        w.writeStrings(shown);
        return w.toBytes();
    }

    /** 2500 (u8 0): i32 yyyymmdd (today), u16 n, n x (str currency, u8 decimals, i32 rate). */
    static byte[] rates(StandData d, ByteWriter w) {
        String[] f = d.fields("rmbrates");
        if (f == null) return null;
        w.writeInt(barTime(6, 0));
        w.writeShort(f.length);
        for (String x : f) {
            String[] c = x.split(":");
            int dec = Integer.parseInt(c[1]);
            w.writeString(c[0]);
            w.writeByte(dec);
            w.writeInt((int) Math.round(Double.parseDouble(c[2]) * Math.pow(10, dec)));
        }
        return w.toBytes();
    }

    /**
     * 2937: u16 n, n x (str title, u8 0, u8 0, u8 type; type 0: u16 item id; type 1: the same list
     * of children): one root group (futures.title; the page lists the children of the first node
     * read) holding the futures line's groups (type 1), which hold leaves (type 0).
     */
    static byte[] futuresTree(StandData d, ByteWriter w) {
        String[] groups = d.fields("futures");
        if (groups == null) return null;
        w.writeShort(1);
        w.writeString(d.get("futures.title", "Futures"));
        w.writeByte(0);
        w.writeByte(0);
        w.writeByte(1);
        w.writeShort(groups.length);
        for (String g : groups) {
            String[] parts = g.split(">");
            String[] leaves = parts[1].split(";");
            w.writeString(parts[0]);
            w.writeByte(0);
            w.writeByte(0);
            w.writeByte(1);
            w.writeShort(leaves.length);
            for (String leaf : leaves) {
                String[] l = leaf.split(":");
                w.writeString(l[0]);
                w.writeByte(0);
                w.writeByte(0);
                w.writeByte(0);
                w.writeShort(Integer.parseInt(l[1]));
            }
        }
        return w.toBytes();
    }

    /**
     * 2938 (u16 item id, u8 sort order, u8 sort field, u16 offset, u16 count): u16 item id, u16 n,
     * n x (str code, str name, u8 decimals, u16 0, 11 x i32: last, prevClose (settlement), volume,
     * high, low, open, 0, buy (last - 1), sell (prevClose), open interest, previous open interest).
     */
    static byte[] futuresRows(StandData d, int item, DataReader r, ByteWriter w) {
        r.readByte();
        r.readByte();
        List<String[]> rows = page(members(d, item), r.readUnsignedShort(), r.readUnsignedShort());
        w.writeShort(item);
        w.writeShort(rows.size());
        for (String[] s : rows) {
            w.writeString(s[0]);
            w.writeString(s[1]);
            w.writeByte(dec(s));
            w.writeShort(0);
            for (int v : new int[] {price(s, 7), price(s, 3), volume(s), price(s, 5), price(s, 6), price(s, 4), 0,
                    price(s, 7) - 1, price(s, 3), volume(s) * 2, volume(s) * 2 - volume(s) / 10}) w.writeInt(v);
        }
        return w.toBytes();
    }

    // ------------------------------------------------------------------ funds (B10)

    /**
     * 2300 (u8 0, u8 sort, u16 offset, u16 count): u16 n, n x (str code, str name, u8 decimals,
     * i32 NAV, i32 previous NAV, i32 cumulative NAV, i32 yyyymmdd). 2301 (u8 1, ...): u16 n, n x
     * (str code, str name, u8 decimals, i32 yield per 10000, i32 7-day annual %, i32 previous yield,
     * i32 previous 7-day annual %, i32 yyyymmdd).
     */
    static byte[] funds(StandData d, int id, DataReader r, ByteWriter w) {
        r.readByte();
        r.readByte();
        List<String[]> rows = page(members(d, id), r.readUnsignedShort(), r.readUnsignedShort());
        w.writeShort(rows.size());
        for (String[] s : rows) {
            w.writeString(s[0]);
            w.writeString(s[1]);
            w.writeByte(dec(s));
            int[] v = id == 2300 ? new int[] {price(s, 7), price(s, 3), price(s, 4)}
                    : new int[] {price(s, 7), price(s, 4), price(s, 3), price(s, 5)};
            for (int x : v) w.writeInt(x);
            w.writeInt(barTime(6, 1));
        }
        return w.toBytes();
    }

    /**
     * A fund's pages (str code each): 2310 str code, str name, u8 0, u8 decimals; 2311 u16 n, n x
     * (i32 yyyymmdd, i32 NAV, i32 cumulative NAV) for 60 days, oldest first; 2312 u16 n, n x (str
     * code, str name, i32 previous shares, i32 shares, i32 % of fund, i32 % of float) for list 26;
     * 2313 u16 n, n x (i32 quarter end, i32 opening shares, i32 subscribed, i32 redeemed), 4
     * quarters; 2314 u16 n, n x (i32 date, i32 holders, i32 average, i32 institutions %, i32
     * individuals %), 4 half-years; 2315 str profile text (fundinfo.<code>, else the name).
     */
    static byte[] fund(StandData d, int id, String[] s, ByteWriter w) {
        if (s == null) return null;
        int nav = price(s, 7), cum = price(s, 4);
        switch (id) {
            case 2310:
                w.writeString(s[0]);
                w.writeString(s[1]);
                w.writeByte(0);
                w.writeByte(dec(s));
                break;
            case 2311:
                w.writeShort(60);
                for (int k = 59; k >= 0; k--) {
                    int v = barClose(s, k) == 0 ? nav : barClose(s, k);
                    w.writeInt(barTime(6, k));
                    w.writeInt(v);
                    w.writeInt(v + cum - nav);
                }
                break;
            case 2312: {
                List<String[]> held = members(d, 26);
                w.writeShort(held.size());
                for (int i = 0; i < held.size(); i++) {
                    w.writeString(held.get(i)[0]);
                    w.writeString(held.get(i)[1]);
                    w.writeInt(volume(held.get(i)) * 10);
                    w.writeInt(volume(held.get(i)) * 11);
                    w.writeInt(800 - i * 150);
                    w.writeInt(120 - i * 20);
                }
                break;
            }
            case 2313:
                w.writeShort(4);
                for (int q = 3; q >= 0; q--) {
                    int open = 100000000 + q * 5000000;
                    w.writeInt(barTime(8, q * 3));
                    w.writeInt(open);
                    w.writeInt(8000000 + q * 100000);
                    w.writeInt(6000000 + q * 200000);
                }
                break;
            case 2314:
                w.writeShort(4);
                for (int h = 3; h >= 0; h--) {
                    w.writeInt(barTime(8, h * 6));
                    w.writeInt(200000 + h * 10000);
                    w.writeInt(5000 - h * 100);
                    w.writeInt(3500 + h * 100);
                    w.writeInt(6500 - h * 100);
                }
                break;
            default: {
                String[] t = d.fields("fundinfo." + s[0]);
                w.writeString(t == null ? s[1] : String.join("|", t));
            }
        }
        return w.toBytes();
    }

    // ------------------------------------------------------------------ stock info, attention (B12)

    /**
     * 2200 (str code): str code, str name, u8 type, u8 decimals, str "", i32 share capital (volume
     * x 100), i32 limit up, i32 limit down (+-10%).
     */
    static byte[] stockInfo(String[] s, ByteWriter w) {
        if (s == null) return null;
        int pre = price(s, 3);
        w.writeString(s[0]);
        w.writeString(s[1]);
        w.writeByte(StandData.intAt(s, 10, 1));
        w.writeByte(dec(s));
        w.writeString("");
        w.writeInt(volume(s) * 100);
        w.writeInt(pre + pre / 10);
        w.writeInt(pre - pre / 10);
        return w.toBytes();
    }

    /**
     * 2960 (str code, u16 period 5 = five days, 25 = five weeks): u8 decimals, u16 rank (the stock's
     * place among data.txt's stocks by volume), u16 5, 5 x (i32 yyyymmdd, i32 attention (its share
     * of all stocks' volume, per 1000), i32 close of that day/week), oldest first (the page shows the
     * last one read on top).
     */
    static byte[] attention(StandData d, String[] s, int period, ByteWriter w) {
        if (s == null) return null;
        long total = 0;
        int rank = 1;
        for (String[] x : d.list("stock")) {
            total += volume(x);
            if (volume(x) > volume(s)) rank++;
        }
        w.writeByte(dec(s));
        w.writeShort(rank);
        w.writeShort(5);
        for (int k = 4; k >= 0; k--) {
            int step = k * (period == 25 ? 5 : 1);
            w.writeInt(barTime(6, step));
            w.writeInt((int) (volume(s) * (90L + (k * 13) % 20) * 10 / Math.max(1, total)));
            w.writeInt(barClose(s, step));
        }
        return w.toBytes();
    }
}
