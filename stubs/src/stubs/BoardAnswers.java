/*
 * Stand-in for the quote server's answers on rankings and boards, computed from stubs/data.txt.
 * Part of the stand-in server, see StandInServer.
 */
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ByteWriter;
import unnamed.DataReader;

/**
 * Records: 2955 (ranked list by market id or by codes), 2100 category 105 (boards) and 2101 (a
 * board's members), 2103 (period statistics). Data keys (data.txt): stock, period, boards.
 */
final class BoardAnswers {
    private BoardAnswers() {
    }

    /** Market id of records 2955/2103 -> code prefixes of its stocks (105 = boards). */
    private static final String[][] MARKETS = {
        {"0", "SH60", "SZ00", "SZ30"}, {"25", "SZ30"}, {"11", "SH60"}, {"12", "SH90"}, {"21", "SZ00"},
        {"22", "SZ20"}, {"1", "SZ002"}, {"13", "SH01"}, {"23", "SZ10"}, {"14", "SH50"}, {"24", "SZ15"},
        {"15", "SH51"}, {"16", "SZ16"}, {"4", "SH600"}, {"5", "SH600"}, {"6", "SZ000"}, {"111", "SZ000"},
        {"28", "SZ4"}, {"29", "SZ43"}};

    /** The answer payload for one request record, or null when this class doesn't answer it. */
    static byte[] answer(StandInServer server, int id, DataReader r, ByteWriter w, List<Object[]> all) {
        StandData d = server.data;
        switch (id) {
            case 2955: return list(d, r, w);
            case 2100: {
                r.readByte();
                if (r.readByte() != 105) return null;
                r.readByte();
                return quoteRows(d, boards(d), r, w, true);
            }
            case 2101: {
                int board = r.readUnsignedShort();
                r.readByte();
                for (String[] b : boardList(d)) {
                    if (Integer.parseInt(b[2]) == board) return quoteRows(d, stocks(d, b[3].split(";")), r, w, false);
                }
                w.writeShort(0);
                w.writeShort(0);
                return w.toBytes();
            }
            case 2103: return periodStats(d, r, w);
            case 2200: return boardName(d, r.readUtf(), w);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ rows from data.txt

    /** One row: code, name, decimals, prevClose, open, high, low, last, volume, amount (prices scaled), board id or 0. */
    static final class Row {
        String code, name;
        int dec, pre, open, high, low, last, volume, amount, boardId;

        int change() {
            return pre == 0 ? 0 : (int) ((long) (last - pre) * 10000 / pre);
        }
    }

    private static int scaled(String v, int dec) {
        return (int) Math.round(Double.parseDouble(v) * Math.pow(10, dec));
    }

    private static Row row(String[] s) {
        Row x = new Row();
        x.code = s[0];
        x.name = s[1];
        x.dec = StandData.intAt(s, 2, 2);
        x.pre = scaled(StandData.at(s, 3, "0"), x.dec);
        x.open = scaled(StandData.at(s, 4, "0"), x.dec);
        x.high = scaled(StandData.at(s, 5, "0"), x.dec);
        x.low = scaled(StandData.at(s, 6, "0"), x.dec);
        x.last = scaled(StandData.at(s, 7, "0"), x.dec);
        x.volume = StandData.intAt(s, 8, 0);
        x.amount = StandData.intAt(s, 9, 0) / 10000;
        return x;
    }

    private static List<Row> stocks(StandData d, String[] codes) {
        List<Row> rows = new ArrayList<Row>();
        for (String c : codes) {
            String[] s = d.stock(c);
            if (s != null) rows.add(row(s));
        }
        return rows;
    }

    /** Stocks (type 1) of a market id; null for an id this stand-in doesn't know. */
    private static List<Row> market(StandData d, int market) {
        if (market == 105) return boards(d);
        for (String[] m : MARKETS) {
            if (Integer.parseInt(m[0]) != market) continue;
            List<Row> rows = new ArrayList<Row>();
            for (String[] s : d.list("stock")) {
                for (int i = 1; i < m.length; i++) {
                    if (StandData.intAt(s, 10, 1) == 1 && s[0].startsWith(m[i])) {
                        rows.add(row(s));
                        break;
                    }
                }
            }
            return rows;
        }
        return null;
    }

    /** "boards" fields: code:name:id:member;member... */
    private static List<String[]> boardList(StandData d) {
        List<String[]> l = new ArrayList<String[]>();
        String[] f = d.fields("boards");
        if (f != null) {
            for (String b : f) l.add(b.split(":"));
        }
        return l;
    }

    /** A board's quote: base 1000.00, moved by its members' average change; volume and amount summed. */
    private static List<Row> boards(StandData d) {
        List<Row> rows = new ArrayList<Row>();
        for (String[] b : boardList(d)) {
            List<Row> members = stocks(d, b[3].split(";"));
            Row x = new Row();
            x.code = b[0];
            x.name = b[1];
            x.boardId = Integer.parseInt(b[2]);
            x.dec = 2;
            x.pre = x.open = 100000;
            long sum = 0;
            for (Row m : members) {
                sum += m.change();
                x.volume += m.volume;
                x.amount += m.amount;
            }
            x.last = x.pre + (int) (members.isEmpty() ? 0 : sum * 10 / members.size());
            x.high = Math.max(x.pre, x.last);
            x.low = Math.min(x.pre, x.last);
            rows.add(x);
        }
        return rows;
    }

    /** Sorts by the client's sort field (4 latest, 22 amplitude, 25 speed, others change), descending for order 0. */
    private static void sort(List<Row> rows, final int field, int order) {
        Collections.sort(rows, new Comparator<Row>() {
            public int compare(Row a, Row b) {
                return Long.compare(key(b), key(a));
            }

            long key(Row x) {
                if (field == 4) return x.last;
                if (field == 22) return x.pre == 0 ? 0 : (long) (x.high - x.low) * 10000 / x.pre;
                if (field == 25) return speed(x);
                return x.change();
            }
        });
        if (order == 1) Collections.reverse(rows);
    }

    private static int speed(Row x) {
        return x.pre == 0 ? 0 : (int) ((long) (x.last - x.open) * 10000 / x.pre);
    }

    private static List<Row> page(List<Row> rows, int offset, int count) {
        int from = Math.min(offset, rows.size());
        return rows.subList(from, Math.min(rows.size(), from + count));
    }

    // ------------------------------------------------------------------ 2955, 2100/2101

    /**
     * 2955 (u16 list id, u16 field mask, then u8 sort, u8 order, u16 offset, u16 count; or for ids
     * 106/107 strs codes): u16 id, u16 mask, u16 total, u16 n, rows (RankListPage.onResponse):
     * str code, str name, u8 dec, u8 0, i32 prevClose, open, last, high, low, amount, [u16 board id
     * for id 105], then a group per mask bit 0-12 (volume, turnover, speed from data; others 0).
     */
    private static byte[] list(StandData d, DataReader r, ByteWriter w) {
        int listId = r.readUnsignedShort();
        int mask = r.readUnsignedShort();
        List<Row> rows;
        boolean byCodes = listId == 106 || listId == 107;
        if (byCodes) {
            String[] codes = r.readStringArray();
            rows = stocks(d, codes);
            for (Row b : boards(d)) {
                for (String c : codes) if (c.equals(b.code)) rows.add(b);
            }
        } else {
            rows = market(d, listId);
            if (rows == null) return null;
            int field = r.readByte(), order = r.readByte();
            sort(rows, field, order);
        }
        int total = rows.size();
        if (!byCodes) rows = page(rows, r.readUnsignedShort(), r.readUnsignedShort());
        w.writeShort(listId);
        w.writeShort(mask);
        w.writeShort(total);
        w.writeShort(rows.size());
        for (Row x : rows) {
            w.writeString(x.code);
            w.writeString(x.name);
            w.writeByte(x.dec);
            w.writeByte(0);
            for (int v : new int[] {x.pre, x.open, x.last, x.high, x.low, x.amount}) w.writeInt(v);
            if (listId == 105) w.writeShort(x.boardId);
            if ((mask & 1) != 0) {
                w.writeShort(0);
                w.writeInt(x.volume);
            }
            if ((mask >> 1 & 1) != 0) w.writeInt(0);
            if ((mask >> 2 & 1) != 0) w.writeInt(0);
            if ((mask >> 3 & 1) != 0) w.writeShort(100);
            if ((mask >> 4 & 1) != 0) w.writeShort(x.volume / 1000);
            if ((mask >> 5 & 1) != 0) w.writeShort(speed(x));
            if ((mask >> 6 & 1) != 0) w.writeShort(0);
            if ((mask >> 7 & 1) != 0) w.writeByte(0);
            for (int bit = 8, n; bit <= 12; bit++) {
                n = bit == 8 || bit == 9 ? 2 : bit == 10 ? 4 : bit == 12 ? (byCodes ? 5 : 8) : 0;
                if ((mask >> bit & 1) == 0) continue;
                if (bit == 11) {
                    w.writeShort(0);
                    w.writeShort(0);
                    n = 3;
                }
                for (int i = 0; i < n; i++) w.writeInt(0);
                if (bit == 11) {
                    w.writeByte(0);
                    w.writeByte(0);
                }
            }
        }
        return w.toBytes();
    }

    /**
     * 2100 category 105 (u8 1, u8 105, u8, u8 order, u16 offset, u16 count) and 2101 (u16 board,
     * u8, u8 order, u16 offset, u16 count): u16 n, n x (str code, str name, u8 dec, i32 last,
     * prevClose, volume, amount, high, low, u8 0, [u16 board id for 2100]), u16 total.
     */
    private static byte[] quoteRows(StandData d, List<Row> rows, DataReader r, ByteWriter w, boolean boardIds) {
        sort(rows, 1, r.readByte());
        int total = rows.size();
        rows = page(rows, r.readUnsignedShort(), r.readUnsignedShort());
        w.writeShort(rows.size());
        for (Row x : rows) {
            w.writeString(x.code);
            w.writeString(x.name);
            w.writeByte(x.dec);
            for (int v : new int[] {x.last, x.pre, x.volume, x.amount, x.high, x.low}) w.writeInt(v);
            w.writeByte(0);
            if (boardIds) w.writeShort(x.boardId);
        }
        w.writeShort(total);
        return w.toBytes();
    }

    /** 2200 (str code) for a board code (MarketBoardScreen's board row): str code, str name, u8 0, u8 2, str "", i32 0 x 3. */
    private static byte[] boardName(StandData d, String code, ByteWriter w) {
        for (String[] b : boardList(d)) {
            if (!b[0].equals(code)) continue;
            w.writeString(b[0]);
            w.writeString(b[1]);
            w.writeByte(0);
            w.writeByte(2);
            w.writeString("");
            for (int i = 0; i < 3; i++) w.writeInt(0);
            return w.toBytes();
        }
        return null;
    }

    // ------------------------------------------------------------------ 2103

    /** "period" fields code:chg7:turn7:chg30:turn30 (1/100 percent); zeros for a stock without one. */
    private static int[] period(StandData d, String code) {
        String[] f = d.fields("period");
        if (f != null) {
            for (String p : f) {
                String[] v = p.split(":");
                if (v[0].equalsIgnoreCase(code)) {
                    return new int[] {Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]), Integer.parseInt(v[4])};
                }
            }
        }
        return new int[4];
    }

    /**
     * 2103 (u8 1, u8 market, u8 sort key 1/5/6/7/8, u8 ascending, u16 offset, u16 count; or u8 2,
     * strs codes): u16 n, n x (str code, str name, u8 dec, u8 0, i32 last, prevClose, open, high,
     * low, amount, chg7, turn7, chg30, turn30, u8 0, [u16 board id for market 105]).
     */
    private static byte[] periodStats(StandData d, DataReader r, ByteWriter w) {
        List<Row> rows;
        int market = -1;
        if (r.readByte() == 2) {
            rows = stocks(d, r.readStringArray());
        } else {
            market = r.readByte();
            rows = market(d, market);
            if (rows == null) rows = new ArrayList<Row>();
            final int key = r.readByte();
            final StandData data = d;
            Collections.sort(rows, new Comparator<Row>() {
                public int compare(Row a, Row b) {
                    return Integer.compare(k(b), k(a));
                }

                int k(Row x) {
                    return key >= 5 && key <= 8 ? period(data, x.code)[key == 5 ? 0 : key == 6 ? 1 : key == 7 ? 2 : 3] : x.change();
                }
            });
            if (r.readByte() == 1) Collections.reverse(rows);
            rows = page(rows, r.readUnsignedShort(), r.readUnsignedShort());
        }
        w.writeShort(rows.size());
        for (Row x : rows) {
            w.writeString(x.code);
            w.writeString(x.name);
            w.writeByte(x.dec);
            w.writeByte(0);
            for (int v : new int[] {x.last, x.pre, x.open, x.high, x.low, x.amount}) w.writeInt(v);
            for (int v : period(d, x.code)) w.writeInt(v);
            w.writeByte(0);
            if (market == 105) w.writeShort(x.boardId);
        }
        return w.toBytes();
    }
}
