/*
 * Stand-in for a broker's trading gateway (kind-3 Packet requests, method 12/13/15) and its account
 * ledger, computed from stubs/data.txt. Part of the stand-in server, see StandInServer.
 *
 * Framing: Packet.pack/unpack's layout (crc32, flag, method, timestamp, extra, size, length, data),
 * method 12 data AES-enciphered under the session key (unnamed.Crypto) behind an MD5 header. The
 * framing is re-done here with the project's DataBuffer/Crc32/Md5/Crypto/InflateUtil, because
 * Packet keeps the client's key, salt and timestamp in statics that the stand-in (same JVM in the
 * tests) must not touch.
 *
 * Data (data.txt): broker lines (record 1003, the gateway address ${port}); trader lines (the
 * trading accounts of a phone and their password); dept lines (branch offices, 12056); columns
 * lines (column titles, 12064). SMS codes: 13028 "sends" a code to the phone (logged in
 * server.smsLog as {phone, code}); a trader line may fix the code of its phone.
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.Crc32;
import unnamed.Crypto;
import unnamed.DataBuffer;
import unnamed.InflateUtil;
import unnamed.ItemParser;
import unnamed.Md5;

final class TradeGateway {
    /** DataRecord's text tags (DataRecord.toBytes/parse) and its error key (isEmpty/getDefault). */
    static final String FUNC = "<FUNC>:", DATA = "<DATA>:", ROWS = "<ROWS>:", ENDR = "<ENDR>:", INFO = "<INFO>:",
            TEXT = "<TEXT>:", SEP = "\u0001", ERROR = "21008";

    private static final Map<StandInServer, TradeGateway> GATEWAYS = new WeakHashMap<StandInServer, TradeGateway>();

    private final StandInServer server;
    private final Random random = new Random();
    /** phone -> SMS code sent to it (13028) or fixed by its trader line. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** Trading accounts (1016) deleted from their phone (13010) and not bound again (13006). */
    private final Set<String> deleted = new HashSet<String>();
    /** Session of the last method-13 handshake: key and phone. */
    private byte[] key;
    private String phone;

    private TradeGateway(StandInServer server) {
        this.server = server;
        for (String[] t : server.data.list("trader")) {
            if (StandData.at(t, 5, "").length() > 0) codes.put(t[0], t[5]);
        }
    }

    private static synchronized TradeGateway of(StandInServer server) {
        TradeGateway g = GATEWAYS.get(server);
        if (g == null) {
            g = new TradeGateway(server);
            GATEWAYS.put(server, g);
        }
        return g;
    }

    /**
     * Keyed record 2935 (DealerListScreen; u8 kind, u16 index): kind 0 -> u8 0, strs broker names
     * traded by WAP or phone; else -> u8 1, u16 n, n x (u8 1, str name, str URL | u8 2, str name,
     * str phone number) of the broker at index. Data: dealer lines.
     */
    static byte[] dealers(StandInServer server, unnamed.DataReader r, unnamed.ByteWriter w) {
        int kind = r.readByte();
        int index = r.readUnsignedShort();
        List<String> names = new ArrayList<String>();
        for (String[] d : server.data.list("dealer")) {
            if (!names.contains(d[0])) names.add(d[0]);
        }
        if (kind == 0) {
            w.writeByte(0);
            w.writeStrings(names.toArray(new String[0]));
            return w.toBytes();
        }
        List<String[]> links = new ArrayList<String[]>();
        for (String[] d : server.data.list("dealer")) {
            if (index < names.size() && d[0].equals(names.get(index))) links.add(d);
        }
        w.writeByte(1);
        w.writeShort(links.size());
        for (String[] d : links) {
            w.writeByte(Integer.parseInt(d[1]));
            w.writeString(d[2]);
            w.writeString(d[3]);
        }
        return w.toBytes();
    }

    /** The reply to a non-record POST if it is a gateway request (a well-formed Packet batch), else null. */
    static byte[] answer(StandInServer server, String host, String path, byte[] body) {
        TradeGateway g = of(server);
        synchronized (g) {
            byte[] reply = g.batch(body);
            return reply != null ? reply : g.items(body);
        }
    }

    /**
     * Kind-1 item batches (unnamed.ItemParser, PhoneVerifyScreen): item 1000 gives the gateway's
     * server list, item 1904 registers the phone and hands back its SMS code; else null.
     */
    private byte[] items(byte[] body) {
        ItemParser item;
        try {
            item = ItemParser.decodeItems(body)[0];
        } catch (RuntimeException e) {
            return null;
        }
        DataBuffer in = new DataBuffer(item.getPayload());
        DataBuffer out = new DataBuffer();
        if (item.getId() == 1000) {
            out.writeStringArray(new String[] {"127.0.0.1:" + server.port});
            out.writeStringArray(new String[0]);
            out.writeString("");
        } else if (item.getId() == 1904) {
            String ph = in.readString();
            boolean ok = ph.length() == 11 && ph.startsWith("1");
            out.writeByte(ok ? 1 : 0);
            out.writeString(ok ? newCode(ph) : "Phone number not accepted.");
        } else {
            return null;
        }
        StandInServer.log("gateway item " + item.getId());
        return ItemParser.encodeItems(new ItemParser[] {new ItemParser(item.getId(), out.toByteArray())});
    }

    private byte[] batch(byte[] body) {
        DataBuffer out = new DataBuffer();
        DataBuffer in = new DataBuffer(body);
        while (in.hasRemaining()) {
            if (body.length - in.getPosition() < 22) return null;
            int crc = in.readInt();
            int start = in.getPosition();
            int flag = in.readByte();
            int method = in.readByte();
            in.readInt();
            in.readInt();
            int size = in.readInt();
            int len = in.readInt();
            if (len < 0 || len > body.length - in.getPosition()) return null;
            byte[] data = in.readBytes(len);
            if (Crc32.crc32(in.copyRange(start, 18 + len)) != crc) return null;
            if (flag != 0) data = InflateUtil.inflate(data, size);
            byte[] reply;
            if (method == 13) {
                reply = handshake(data);
            } else if (method == 12 && (key == null || (data = open(data)) == null)) {
                // No session key, or not enciphered under it: refused in clear.
                method = 15;
                reply = record("", error("No trading session: verify the phone first."), null, null);
            } else {
                reply = request(data);
            }
            StandInServer.log("gateway method " + method + " -> " + new String(reply, 0, Math.min(reply.length, 120)).replace(SEP, "|"));
            frame(out, method, method == 12 ? seal(reply) : reply);
        }
        return out.toByteArray();
    }

    private static void frame(DataBuffer out, int method, byte[] data) {
        DataBuffer p = new DataBuffer();
        p.skip(4);
        p.writeByte(0);
        p.writeByte(method);
        p.writeInt((int) (System.currentTimeMillis() / 1000));
        p.writeInt(0);
        p.writeInt(data.length);
        p.writeInt(data.length);
        p.writeBytes(data);
        p.patchInt(0, Crc32.crc32(p.copyFrom(4)));
        out.writeBytes(p.toByteArray());
    }

    /** Method-12 plaintext: MD5 | i32 salt | u8 0 | i32 size | i32 length | data | zero padding, enciphered. */
    private byte[] seal(byte[] data) {
        DataBuffer b = new DataBuffer();
        b.skip(16);
        b.writeInt(random.nextInt());
        b.writeByte(0);
        b.writeInt(data.length);
        b.writeInt(data.length);
        b.writeBytes(data);
        int size = 13 + data.length;
        if (size % 16 != 0) b.skip(16 - size % 16);
        b.patchBytes(0, Md5.digest(b.copyFrom(16)));
        return Crypto.encrypt(b.toByteArray(), key);
    }

    private byte[] open(byte[] data) {
        if (data.length < 32 || data.length % 16 != 0) return null;
        DataBuffer b = new DataBuffer(Crypto.decrypt(data, key));
        byte[] hash = b.readBytes(16);
        if (!java.util.Arrays.equals(hash, Md5.digest(b.copyFrom(16)))) return null;
        b.readInt();
        int compressed = b.readByte();
        int size = b.readInt();
        int len = b.readInt();
        if (len < 0 || len > data.length - 29) return null;
        byte[] inner = b.readBytes(len);
        return compressed != 0 ? InflateUtil.inflate(inner, size) : inner;
    }

    /**
     * Method 13 (RegisterScreen.sendVerifyRequest): 20 B broker name | i32 | 20 B phone | 16 B client
     * salt | i32. Reply: u8 1 | 16 B server salt | server salt enciphered under MD5(server salt ||
     * SMS code || client salt) | i32 salt for the client's packets; or u8 0, 36 zero bytes and a
     * DataRecord error when the broker is unknown or no code was sent to the phone.
     */
    private byte[] handshake(byte[] d) {
        DataBuffer in = new DataBuffer(d);
        String broker = fixed(in.readBytes(20));
        in.readInt();
        String ph = fixed(in.readBytes(20));
        byte[] clientSalt = in.readBytes(16);
        String code = codes.get(ph);
        DataBuffer out = new DataBuffer();
        String refusal = broker(broker) == null ? "Unknown broker " + broker + "."
                : code == null ? "No SMS code was sent to " + ph + "; ask for one first." : null;
        if (refusal != null) {
            out.writeByte(0);
            out.skip(36);
            out.writeBytes(record("", error(refusal), null, null));
            return out.toByteArray();
        }
        byte[] serverSalt = new byte[16];
        random.nextBytes(serverSalt);
        byte[] codeBytes = code.getBytes();
        byte[] m = new byte[16 + codeBytes.length + 16];
        System.arraycopy(serverSalt, 0, m, 0, 16);
        System.arraycopy(codeBytes, 0, m, 16, codeBytes.length);
        System.arraycopy(clientSalt, 0, m, 16 + codeBytes.length, 16);
        key = Md5.digest(m);
        phone = ph;
        out.writeByte(1);
        out.writeBytes(serverSalt);
        out.writeBytes(Crypto.encrypt(serverSalt, key));
        out.writeInt(random.nextInt() | 0x01010101);
        return out.toByteArray();
    }

    private static String fixed(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) n++;
        return DataBuffer.decodeUtf8(java.util.Arrays.copyOf(b, n));
    }

    private String[] broker(String name) {
        for (String[] b : server.data.list("broker")) {
            if (b[0].equals(name)) return b;
        }
        return null;
    }

    // ------------------------------------------------------------------ DataRecord requests

    /** One DataRecord request (method 12 or 15) answered with a DataRecord. */
    private byte[] request(byte[] data) {
        String text = DataBuffer.decodeUtf8(data);
        int n = text.indexOf(FUNC);
        if (n < 0) return record("", error("Not a trading request."), null, null);
        int e = text.indexOf(SEP, n);
        String name = text.substring(n + FUNC.length(), e < 0 ? text.length() : e).trim();
        Map<String, String> f = new LinkedHashMap<String, String>();
        for (String kv : (e < 0 ? "" : text.substring(e + 1)).split(SEP)) {
            int eq = kv.indexOf('=');
            if (eq > 0) f.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
        StandInServer.log("gateway request " + name + " " + f);
        server.events.add("GATEWAY " + name + " " + f);
        int code;
        try {
            code = name.length() == 0 ? 0 : Integer.parseInt(name);
        } catch (NumberFormatException x) {
            code = -1;
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        String[] info = null;
        switch (code) {
            case 0: // keep-alive (KeepAliveTask): nothing to answer
                break;
            case 13028: { // send an SMS code to the phone
                String ph = value(f, "2002");
                if (ph.length() != 11) return record(name, error("Phone number " + ph + " is not 11 digits."), null, null);
                String c = newCode(ph);
                server.smsLog.add(new String[] {ph, c});
                StandInServer.log("SMS to " + ph + ": trading verification code " + c);
                break;
            }
            case 13056: { // where to send the registration SMS: "carrier,number,..." and the text (data: tradesms)
                String[] t = server.data.fields("tradesms");
                return record(name, row("2007", StandData.at(t, 1, ""), "1208", StandData.at(t, 0, "")), null, null);
            }
            case 13054: { // after that SMS: the phone's code as a hex token (code digit XOR phone digit)
                String ph = value(f, "2002");
                String sms = StandData.at(server.data.fields("tradesms"), 0, "");
                boolean sent = false;
                synchronized (server.smsLog) {
                    for (String[] m : server.smsLog) sent |= sms.length() > 0 && sms.equals(m[1]);
                }
                if (!sent) return record(name, error("No registration SMS has arrived from " + ph + "."), null, null);
                return record(name, row("2007", token(ph, newCode(ph))), null, null);
            }
            case 13064: { // registration by the number the network reports (data: sms.phone): phone, code as hex token
                String ph = server.data.get("sms.phone", "13900000000");
                return record(name, row("2002", ph, "2007", token(ph, newCode(ph))), null, null);
            }
            case 13008: { // accounts of a verified phone
                String ph = value(f, "2002");
                if (!value(f, "2007").equals(codes.get(ph))) return record(name, error("Wrong SMS code."), null, null);
                for (String[] t : traders(ph)) {
                    rows.add(row("1021", t[1], "1016", t[2], "1019", t[2], "1005", t[3]));
                }
                break;
            }
            case 12010: { // markets of the phone's accounts; info: default branch office when it has none
                Set<String> markets = new LinkedHashSet<String>();
                for (String[] t : traders(phone)) markets.add(t[1]);
                for (String m : markets) rows.add(row("1021", m));
                List<String[]> depts = server.data.list("dept");
                info = new String[] {"1", depts.isEmpty() ? "" : StandData.at(depts.get(0), 3, "")};
                break;
            }
            case 11100: { // trading login
                String[] t = trader(value(f, "1016"));
                if (t == null) return record(name, error("Unknown trading account " + value(f, "1016") + "."), null, null);
                if (!t[4].equals(value(f, "1030"))) return record(name, error("Wrong trading password."), null, null);
                if (!t[3].equals(value(f, "1005"))) return record(name, error("The account is not kept at branch office " + value(f, "1005") + "."), null, null);
                Date now = new Date();
                rows.add(row("21010", String.valueOf(100000 + random.nextInt(900000)), "1207", t[1], "1005", t[3], "1016", t[2],
                        "1215", new SimpleDateFormat("yyyyMMdd").format(now), "1216", new SimpleDateFormat("HHmmss").format(now), "1403", "0"));
                break;
            }
            case 13006: // bind the account to the phone
            case 13010: { // forget the account
                if (!value(f, "2007").equals(codes.get(value(f, "2002")))) return record(name, error("Wrong SMS code."), null, null);
                if (trader(value(f, "1016")) == null) return record(name, error("Unknown trading account " + value(f, "1016") + "."), null, null);
                if (code == 13010) deleted.add(value(f, "1016")); else deleted.remove(value(f, "1016"));
                break;
            }
            case 12056: { // branch offices: areas (1295 empty), else the offices of area 1295
                String area = value(f, "1295");
                Set<String> seen = new LinkedHashSet<String>();
                for (String[] d : server.data.list("dept")) {
                    if (area.length() == 0 && seen.add(d[1])) rows.add(row("1006", d[0], "1295", d[1]));
                    if (area.equals(d[1])) rows.add(row("1006", d[2], "1005", d[3]));
                }
                rows = page(rows, f);
                break;
            }
            case 12064: { // column titles of the trading lists: "table,count,key=title:,..."
                List<String> wanted = java.util.Arrays.asList(value(f, "1325").split(","));
                for (String[] c : server.data.list("columns")) {
                    if (!wanted.contains(c[0])) continue;
                    String[] cols = c[1].split(";");
                    StringBuilder s = new StringBuilder(c[0]).append(',').append(cols.length).append(',');
                    for (String col : cols) s.append(col).append(":,");
                    rows.add(row("1326", s.toString()));
                }
                break;
            }
            default: {
                List<Map<String, String>> r = code / 1000 == 11 ? TradeLedger.answer(server, code, f) : null;
                if (r == null) return record(name, error("Function " + name + " is not offered."), null, null);
                rows = r;
            }
        }
        // Row 0's fields are also the header (status) fields; a refusal is its header alone.
        Map<String, String> head = rows.isEmpty() ? null : rows.get(0);
        return record(name, head, head != null && head.containsKey(ERROR) ? null : rows, info);
    }

    /** The code a trader line fixes for the phone, else a random one; held for the phone. */
    private String newCode(String ph) {
        String c = String.valueOf(100000 + random.nextInt(900000));
        for (String[] t : server.data.list("trader")) {
            if (t[0].equals(ph) && StandData.at(t, 5, "").length() > 0) c = t[5];
        }
        codes.put(ph, c);
        return c;
    }

    /** The code as the client decodes it (RegisterScreen2/PhoneRegisterScreen): hex bytes, code digit XOR phone digit. */
    private static String token(String ph, String c) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < c.length(); i++) {
            token.append(String.format("%02x", (c.charAt(i) - '0') ^ (ph.charAt(i % ph.length()) - '0')));
        }
        return token.toString();
    }

    private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> f) {
        int from = Math.max(0, Math.min(rows.size(), intValue(f, "1206", 0)));
        int to = Math.min(rows.size(), from + intValue(f, "1277", rows.size()));
        List<Map<String, String>> p = new ArrayList<Map<String, String>>(rows.subList(from, to));
        if (!p.isEmpty()) p.get(0).put("1289", String.valueOf(rows.size()));
        return p;
    }

    private List<String[]> traders(String ph) {
        List<String[]> l = new ArrayList<String[]>();
        for (String[] t : server.data.list("trader")) {
            if (t[0].equals(ph) && !deleted.contains(t[2])) l.add(t);
        }
        return l;
    }

    private String[] trader(String account) {
        for (String[] t : server.data.list("trader")) {
            if (t[2].equals(account)) return t;
        }
        return null;
    }

    private static String value(Map<String, String> f, String k) {
        String v = f.get(k);
        return v == null ? "" : v;
    }

    private static int intValue(Map<String, String> f, String k, int def) {
        try {
            return Integer.parseInt(value(f, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> error(String text) {
        return row(ERROR, text);
    }

    /**
     * DataRecord text: FUNC name SEP (key=value SEP)* [INFO v SEP TEXT v SEP] DATA SEP (ROWS SEP
     * (key=value SEP)* ENDR)* — the header fields are the record's own (status, error), rows follow.
     */
    static byte[] record(String name, Map<String, String> head, List<Map<String, String>> rows, String[] info) {
        StringBuilder s = new StringBuilder(FUNC).append(name).append(SEP);
        fields(s, head);
        if (info != null) s.append(INFO).append(info[0]).append(SEP).append(TEXT).append(info[1]).append(SEP);
        s.append(DATA).append(SEP);
        if (rows != null) {
            for (Map<String, String> r : rows) {
                s.append(ROWS).append(SEP);
                fields(s, r);
                s.append(ENDR);
            }
        }
        return DataBuffer.encodeUtf8(s.toString());
    }

    private static void fields(StringBuilder s, Map<String, String> m) {
        if (m == null) return;
        for (Map.Entry<String, String> e : m.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append(SEP);
        }
    }
}
