/*
 * Stand-in for the product's servers, all on 127.0.0.1: the quote/user server (keyed-record
 * requests, kind 0, over HTTP and over the mode-1 socket framing), the WAP news site
 * (mnews.example / news.example WML pages, kind 2) and the operator's SMS centre (/sms). It is
 * also the HTTP proxy of the emulator JVM, so every http:// URL the client opens, whatever the
 * host, ends up here. It never opens an outgoing connection.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import unnamed.ByteWriter;
import unnamed.DataReader;

/**
 * Plain HTTP/1.1 server (one request per connection, answered with Connection: close) plus a raw
 * socket listener on port+1 for network mode 1. Routing of an HTTP request:
 * <ul>
 * <li>path /sms: a text message handed over by {@link SmsStandIn} (form fields to, text);</li>
 * <li>POST whose body starts with '{': keyed records (PacketBuilder.serialize framing), answered
 * in the ResponseData.load framing;</li>
 * <li>anything else: a file under stubs/wml/ by URL path (query dropped; /wap/&lt;theme&gt;/x
 * falls back to stubs/wml/x); unknown page: 404.</li>
 * </ul>
 * Answers are computed from stubs/data.txt (see {@link StandData}).
 */
public final class StandInServer {

    public static final int DEFAULT_PORT = 18080;

    public final int port;
    public final int socketPort;
    private final File dir;
    final StandData data;
    private ServerSocket httpListener;
    private ServerSocket socketListener;
    private volatile boolean running;
    private final Random random = new Random();

    /** One line per request handled, e.g. "POST / records=[1000, 2936]" or "GET /wap/1/index.wml 200". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** Text messages received: {address, text}. */
    public final List<String[]> smsLog = Collections.synchronizedList(new ArrayList<String[]>());
    /** One-key binding: SMS id sent by the phone -> {phone, userId}. */
    private final Map<String, String[]> smsBindings = Collections.synchronizedMap(new HashMap<String, String[]>());
    /** Manual binding: phone -> verification code sent to it by SMS (record 2903). */
    private final Map<String, Integer> pendingCodes = Collections.synchronizedMap(new HashMap<String, Integer>());
    private int nextUserId;

    /**
     * Binds 127.0.0.1:port for HTTP (0 = any free port) and the next port for the socket framing
     * (any free port when port is 0), then loads stubs/data.txt with the bound port.
     */
    public StandInServer(int port, File stubsDir) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        this.httpListener = new ServerSocket(port, 50, lo);
        try {
            this.socketListener = new ServerSocket(port == 0 ? 0 : port + 1, 50, lo);
        } catch (IOException e) {
            httpListener.close();
            throw e;
        }
        this.port = httpListener.getLocalPort();
        this.socketPort = socketListener.getLocalPort();
        this.dir = stubsDir;
        this.data = StandData.load(new File(stubsDir, "data.txt"), this.port);
        this.nextUserId = data.getInt("sms.firstuser", 20001);
    }

    /** The stubs/ directory: system property stubs.dir, else ./stubs, else ../stubs. */
    public static File stubsDir() {
        String p = System.getProperty("stubs.dir");
        if (p != null) {
            return new File(p);
        }
        File f = new File("stubs");
        return new File(f, "data.txt").exists() ? f : new File("../stubs");
    }

    public synchronized void start() throws IOException {
        running = true;
        acceptLoop(httpListener, true);
        acceptLoop(socketListener, false);
        log("listening on 127.0.0.1:" + port + " (HTTP + proxy) and 127.0.0.1:" + socketPort + " (socket mode)");
    }

    public synchronized void stop() {
        running = false;
        try {
            if (httpListener != null) httpListener.close();
            if (socketListener != null) socketListener.close();
        } catch (IOException e) {
        }
    }

    private void acceptLoop(final ServerSocket listener, final boolean http) {
        Thread t = new Thread("stub-accept-" + listener.getLocalPort()) {
            public void run() {
                while (running) {
                    try {
                        final Socket s = listener.accept();
                        Thread w = new Thread("stub-conn") {
                            public void run() {
                                try {
                                    if (http) {
                                        serveHttp(s);
                                    } else {
                                        serveSocket(s);
                                    }
                                } catch (Exception e) {
                                    log("connection error: " + e);
                                } finally {
                                    try {
                                        s.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        };
                        w.setDaemon(true);
                        w.start();
                    } catch (IOException e) {
                        if (running) log("accept failed: " + e);
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    static void log(String s) {
        System.out.println("[stub " + (System.currentTimeMillis() % 100000) + "] " + s);
    }

    // ------------------------------------------------------------------ HTTP

    private void serveHttp(Socket s) throws IOException {
        s.setSoTimeout(30000);
        InputStream in = s.getInputStream();
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.length() == 0) {
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int c = line.indexOf(':');
            if (c > 0) {
                headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
            }
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        byte[] body = readBody(in, headers);

        // Absolute form (proxy request) or origin form.
        String host = headers.get("x-online-host");
        String path = target;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int hs = target.indexOf("//") + 2;
            int ps = target.indexOf('/', hs);
            if (host == null) host = ps < 0 ? target.substring(hs) : target.substring(hs, ps);
            path = ps < 0 ? "/" : target.substring(ps);
        } else if (host == null) {
            host = headers.get("host");
        }
        String query = "";
        int q = path.indexOf('?');
        if (q >= 0) {
            query = path.substring(q + 1);
            path = path.substring(0, q);
        }
        OutputStream out = s.getOutputStream();

        if ("CONNECT".equals(method)) {
            events.add("CONNECT " + target + " 501");
            respond(out, 501, "text/plain", "no tunnels".getBytes("UTF-8"));
            return;
        }
        if (path.equals("/sms")) {
            Map<String, String> form = parseForm(new String(body, "UTF-8"));
            receiveSms(form.get("to"), form.get("text"));
            respond(out, 200, "text/plain", "OK".getBytes("UTF-8"));
            return;
        }
        if ("POST".equals(method) && body.length > 0 && body[0] == '{' && !isPacketBatch(body)) {
            List<int[]> ids = new ArrayList<int[]>();
            byte[] reply = answerRecords(body, ids);
            events.add("POST " + host + path + " records=" + idList(ids));
            log("POST " + host + path + " records " + idList(ids) + " -> " + reply.length + " bytes");
            respond(out, 200, "application/octet-stream", reply);
            return;
        }
        if (PortalAnswers.page(this, out, method, path, query, body) || AccountAnswers.page(this, out, path, query, body)) return;
        if ("POST".equals(method) && body.length > 0) {
            byte[] reply = TradeGateway.answer(this, host, path, body);
            if (reply != null) {
                events.add("POST " + host + path + " gateway");
                log("POST " + host + path + " gateway -> " + reply.length + " bytes");
                respond(out, 200, "application/octet-stream", reply);
                return;
            }
        }
        File f = pageFile(path);
        if (f == null) {
            events.add(method + " " + host + path + " 404");
            log(method + " http://" + host + path + (query.length() > 0 ? "?" + query : "") + " -> 404");
            respond(out, 404, "text/vnd.wap.wml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><wml><card title=\"404\"><p>"
                    + path + " not found</p></card></wml>").getBytes("UTF-8"));
            return;
        }
        byte[] content = readFile(f);
        events.add(method + " " + host + path + " 200");
        log(method + " http://" + host + path + (query.length() > 0 ? "?" + query : "") + " -> " + f.getPath());
        respond(out, 200, contentType(f.getName()), content);
    }

    private static String idList(List<int[]> ids) {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) b.append(", ");
            b.append(ids.get(i)[0]);
        }
        return b.append("]").toString();
    }

    /** stubs/wml/&lt;path&gt;, else for /wap/&lt;theme&gt;/rest: stubs/wml/rest; null when neither exists. */
    private File pageFile(String path) {
        File root = new File(dir, "wml");
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (p.length() == 0 || p.contains("..")) {
            return null;
        }
        File f = new File(root, p);
        if (f.isFile()) {
            return f;
        }
        String[] seg = p.split("/", 3);
        if (seg.length == 3 && seg[0].equals("wap")) {
            f = new File(root, seg[2]);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "text/vnd.wap.wml; charset=UTF-8";
    }

    private static void respond(OutputStream out, int code, String type, byte[] content) throws IOException {
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Error";
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + content.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(content);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString("ISO-8859-1");
    }

    /** Content-Length body, chunked body, or none (a request without either has no body). */
    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String len = headers.get("content-length");
        if (len != null) {
            return readFully(in, Integer.parseInt(len.trim()));
        }
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) break;
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((size = readLine(in)) != null && size.length() > 0) {
                    }
                    break;
                }
                b.write(readFully(in, n));
                readLine(in);
            }
            return b.toByteArray();
        }
        return new byte[0];
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new IOException("short body " + off + "/" + n);
            off += r;
        }
        return b;
    }

    private static byte[] readFile(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        try {
            return readFully(in, (int) f.length());
        } finally {
            in.close();
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : body.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                m.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        }
        return m;
    }

    // ------------------------------------------------------------------ socket (network mode 1)

    /**
     * Same keyed records as HTTP, without HTTP: each request runs from '{' to the top-level '}',
     * every entry being a 4-byte header and a u16-length block; the answer is the same bytes an
     * HTTP reply would carry. The connection stays open for further requests (heartbeats 2207).
     */
    private void serveSocket(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        while (true) {
            ByteArrayOutputStream req = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '{') {
            }
            if (c == -1) return;
            req.write(c);
            while (true) {
                byte[] head = readFully(in, 6);
                req.write(head);
                int len = (head[4] & 0xff) | (head[5] & 0xff) << 8;
                req.write(readFully(in, len));
                c = in.read();
                if (c == -1) return;
                req.write(c);
                if (c == '}') break;
            }
            List<int[]> ids = new ArrayList<int[]>();
            byte[] reply = answerRecords(req.toByteArray(), ids);
            events.add("SOCKET records=" + idList(ids));
            log("socket records " + idList(ids) + " -> " + reply.length + " bytes");
            out.write(reply);
            out.flush();
        }
    }

    // ------------------------------------------------------------------ keyed records

    /**
     * Parses '{' (u16 id, u8 code, u8 0, u16 len, data) (':' ...)* '}' and answers every record
     * this stand-in knows, in request order, as '{' (u16 key, u16 flag, u16|i32 len, data)
     * (':' ...)* '}'. Records nobody reads (2207, 2945, 2946, 2925, 2952, 3000 ...) get no answer;
     * a reply with no record at all is '{' key 0, flag 0, len 0 '}', which the client drops.
     */
    public byte[] answerRecords(byte[] body, List<int[]> idsOut) {
        List<Object[]> req = new ArrayList<Object[]>();
        int p = 1;
        while (p + 6 <= body.length) {
            int id = (body[p] & 0xff) | (body[p + 1] & 0xff) << 8;
            int len = (body[p + 4] & 0xff) | (body[p + 5] & 0xff) << 8;
            p += 6;
            byte[] d = new byte[Math.min(len, body.length - p)];
            System.arraycopy(body, p, d, 0, d.length);
            p += d.length;
            req.add(new Object[] {id, d});
            idsOut.add(new int[] {id});
            if (p >= body.length || body[p] != ':') break;
            p++;
        }
        List<Object[]> reply = new ArrayList<Object[]>();
        for (Object[] r : req) {
            int id = (Integer) r[0];
            byte[] payload;
            try {
                payload = answer(id, (byte[]) r[1], req);
            } catch (RuntimeException e) {
                log("record " + id + ": bad request data (" + e + ")");
                payload = null;
            }
            if (payload != null) {
                reply.add(new Object[] {takeReplyKey(id), payload});
            }
        }
        if (reply.isEmpty()) {
            reply.add(new Object[] {0, new byte[0]});
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write('{');
        for (int i = 0; i < reply.size(); i++) {
            int key = (Integer) reply.get(i)[0];
            byte[] d = QuoteAnswers.encode(key, (byte[]) reply.get(i)[1]);
            boolean wide = d.length > 0xffff;
            o.write(key & 0xff);
            o.write(key >>> 8 & 0xff);
            o.write(wide ? 8 : QuoteAnswers.flag(key, d));
            o.write(0);
            o.write(d.length & 0xff);
            o.write(d.length >>> 8 & 0xff);
            if (wide) {
                o.write(d.length >>> 16 & 0xff);
                o.write(d.length >>> 24 & 0xff);
            }
            o.write(d, 0, d.length);
            o.write(i < reply.size() - 1 ? ':' : '}');
        }
        return o.toByteArray();
    }

    /** The answer payload for one request record, or null for no answer record. */
    private byte[] answer(int id, byte[] d, List<Object[]> all) {
        DataReader r = new DataReader(d);
        ByteWriter w = new ByteWriter();
        switch (id) {
            case 1000: return versionCheck(r, w);
            case 2936: return userLogin(r, w);
            case 2902:
                // No advertisement: ad id 0 ends the record for the client.
                w.writeInt(0);
                return w.toBytes();
            case 2947: return words(w);
            case 2948: return smsBinding(r, w);
            case 2949: return stockPools(w);
            case 2954: return notice(r, w);
            case 2963: return serverTime(w);
            case 1003: return brokers(w);
            case 2935: return TradeGateway.dealers(this, r, w);
            case 2903: return bindPhone(r, w);
            case 2904: return verifyCode(r, w);
            case 2000: return codeLookup(r, w);
            case 2939: if (data.stock(new DataReader(d).readUtf()) == null) break; return stockHeader(r, w); // other text: WatchlistAnswers (search)
            case 2203: return stockSnapshot(r, w);
            case 2204: return orderBook(r, w);
            default: break;
        }
        byte[] a = QuoteAnswers.answer(this, id, r, w, all);
        if (a == null) a = BoardAnswers.answer(this, id, new DataReader(d), new ByteWriter(), all); // fresh reader: QuoteAnswers may have read r
        if (a == null) a = WatchlistAnswers.answer(this, id, new DataReader(d), new ByteWriter(), all); // fresh reader: the classes before may have read r
        if (a == null) a = AccountAnswers.answer(this, id, r, w, all);
        if (a == null) a = SettingsAnswers.answer(this, id, r, w, all);
        if (a == null) a = PortalAnswers.answer(this, id, r, w, all);
        return a;
    }

    /** 1000: strs servers, strs (none), str notice, str newest version, str download URL, u8 update, u8 0. */
    private byte[] versionCheck(DataReader r, ByteWriter w) {
        String clientVersion = r.readUtf();
        List<String[]> servers = data.list("server");
        String[] list = new String[servers.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = servers.get(i)[0];
        }
        String latest = data.get("version", clientVersion);
        w.writeStrings(list);
        w.writeStrings(new String[0]);
        w.writeString(data.get("notice", ""));
        w.writeString(latest);
        w.writeString(data.get("download", ""));
        w.writeByte(versionNumber(latest) > versionNumber(clientVersion) ? 1 : 0);
        w.writeByte(0);
        return w.toBytes();
    }

    private static double versionNumber(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 2936 (i32 userId, str phone, str user, str password): i8 sign; for signs 0/6/7/9 an i64
     * session key; i64 rights mask, always 0 (a free user: no paid rights); u16 0 limits; u16 0.
     * No user name: a phone-bound user id from data.txt/SMS binding, else the anonymous line.
     * Wrong password or unknown user: sign 1 (client shows "login failed, plain user rights").
     */
    private byte[] userLogin(DataReader r, ByteWriter w) {
        int userId = r.readIntLittle();
        String phone = r.readUtf();
        String name = r.readUtf();
        String password = r.readUtf();
        String[] u = null;
        int sign;
        if (name != null && name.length() > 0) {
            u = data.user(name);
            if (u != null && !StandData.at(u, 1, "").equals(password)) {
                u = null;
            }
            sign = u == null ? 1 : StandData.intAt(u, 4, 0);
        } else {
            if (userId != 0) {
                for (String[] x : data.list("user")) {
                    if (StandData.intAt(x, 2, -1) == userId) u = x;
                }
            }
            sign = u == null ? StandData.intAt(data.fields("anonymous"), 0, 0) : StandData.intAt(u, 4, 0);
        }
        w.writeByte(sign);
        if (sign == 0 || sign == 6 || sign == 7 || sign == 9) {
            w.writeLong(AccountAnswers.session((random.nextLong() & 0x7fffffffffffffffL) | 1L, u, userId));
        }
        w.writeLong(0L);
        w.writeShort(0);
        w.writeShort(0);
        return w.toBytes();
    }

    /** 2947: u16 n, n x (u8 word id, str word). */
    private byte[] words(ByteWriter w) {
        List<String[]> words = data.list("word");
        w.writeShort(words.size());
        for (String[] x : words) {
            w.writeByte(Integer.parseInt(x[0]));
            w.writeString(StandData.at(x, 1, ""));
        }
        return w.toBytes();
    }

    /** 2948 (u8 2, str smsId): str phone, i32 userId of the phone that sent this id by SMS; "" and 0 if none yet. */
    private byte[] smsBinding(DataReader r, ByteWriter w) {
        r.readByte();
        String smsId = r.readUtf();
        String[] b = smsBindings.get(smsId);
        w.writeString(b == null ? "" : b[0]);
        w.writeInt(b == null ? 0 : Integer.parseInt(b[1]));
        return w.toBytes();
    }

    /**
     * 2949: u16 n, n x (str, str group, u16 group code, u16 m, m x (str, str item, u16 item code,
     * u8 kind, i32 0)). Data line: pool group|code|item:code:kind;item:code:kind...
     */
    private byte[] stockPools(ByteWriter w) {
        List<String[]> pools = data.list("pool");
        w.writeShort(pools.size());
        for (String[] g : pools) {
            w.writeString("");
            w.writeString(g[0]);
            w.writeShort(StandData.intAt(g, 1, 0));
            String[] items = StandData.at(g, 2, "").length() == 0 ? new String[0] : g[2].split(";");
            w.writeShort(items.length);
            for (String it : items) {
                String[] f = it.split(":");
                w.writeString("");
                w.writeString(f[0]);
                w.writeShort(StandData.intAt(f, 1, 0));
                w.writeByte(StandData.intAt(f, 2, 0));
                w.writeInt(0);
            }
        }
        return w.toBytes();
    }

    /**
     * 2954 (u16 which, u16): which 1 = the risk notice (file named by "risk"); which 0 = the
     * start-up disclaimer (file named by "disclaimer"; empty record when none, so start-up goes
     * straight on). Answer: u16 which, str WML text.
     */
    private byte[] notice(DataReader r, ByteWriter w) {
        int which = r.readUnsignedShort();
        String file = data.get(which == 0 ? "disclaimer" : "risk", "");
        if (file.length() == 0) {
            return new byte[0];
        }
        try {
            w.writeShort(which);
            w.writeString(new String(readFile(new File(new File(dir, "wml"), file)), "UTF-8"));
            return w.toBytes();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** 2963: u16 two-digit year, u8 month, u8 day, u8 hour, u8 minute, u8 second ("time now" or "time yyyy-MM-dd HH:mm:ss"). */
    private byte[] serverTime(ByteWriter w) {
        Calendar c = Calendar.getInstance();
        String t = data.get("time", "now");
        if (!t.equals("now")) {
            String[] f = t.split("[- :]");
            c.set(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                    Integer.parseInt(f[4]), f.length > 5 ? Integer.parseInt(f[5]) : 0);
        }
        w.writeShort(c.get(Calendar.YEAR) % 100);
        w.writeByte(c.get(Calendar.MONTH) + 1);
        w.writeByte(c.get(Calendar.DAY_OF_MONTH));
        w.writeByte(c.get(Calendar.HOUR_OF_DAY));
        w.writeByte(c.get(Calendar.MINUTE));
        w.writeByte(c.get(Calendar.SECOND));
        return w.toBytes();
    }

    /**
     * 1003 (u16 1, u16 cached version): u16 list version, u16 n, n x (strs [name], u16 a, a x strs [ip,
     * port, enabled, type], u16 f, f x strs [type, value]), as AccountTable.loadBrokers reads it. Data line:
     * broker name|ip:port:enabled:type;...|type=value;...
     */
    private byte[] brokers(ByteWriter w) {
        List<String[]> brokers = data.list("broker");
        w.writeShort(data.getInt("brokers.version", 1));
        w.writeShort(brokers.size());
        for (String[] b : brokers) {
            w.writeStrings(new String[] {b[0]});
            String[] addrs = StandData.at(b, 1, "").length() == 0 ? new String[0] : b[1].split(";");
            w.writeShort(addrs.length);
            for (String a : addrs) {
                String[] f = a.split(":");
                w.writeShort(4);
                for (int i = 0; i < 4; i++) {
                    w.writeString(StandData.at(f, i, ""));
                }
            }
            String[] flags = StandData.at(b, 2, "").length() == 0 ? new String[0] : b[2].split(";");
            w.writeShort(flags.length);
            for (String fl : flags) {
                int e = fl.indexOf('=');
                w.writeShort(2);
                w.writeString(fl.substring(0, e));
                w.writeString(fl.substring(e + 1));
            }
        }
        return w.toBytes();
    }

    /** 2903 (str phone): "sends" a 6-digit code to the phone (logged in smsLog as to=phone); u8 0. */
    private byte[] bindPhone(DataReader r, ByteWriter w) {
        String phone = r.readUtf();
        int code = 100000 + random.nextInt(900000);
        pendingCodes.put(phone, code);
        smsLog.add(new String[] {phone, String.valueOf(code)});
        log("SMS to " + phone + ": verification code " + code);
        w.writeByte(0);
        return w.toBytes();
    }

    /** 2904 (i32 code, str phone): u8 0 and i32 user id when the code matches, else u8 1. */
    private byte[] verifyCode(DataReader r, ByteWriter w) {
        int code = r.readIntLittle();
        String phone = r.readUtf();
        Integer expected = pendingCodes.get(phone);
        if (expected == null || expected != code) {
            w.writeByte(1);
            return w.toBytes();
        }
        pendingCodes.remove(phone);
        w.writeByte(0);
        w.writeInt(userIdForPhone(phone));
        return w.toBytes();
    }

    private synchronized int userIdForPhone(String phone) {
        for (String[] u : data.list("user")) {
            if (StandData.at(u, 3, "").equals(phone)) return StandData.intAt(u, 2, 0);
        }
        synchronized (smsBindings) {
            for (String[] b : smsBindings.values()) {
                if (b[0].equals(phone)) return Integer.parseInt(b[1]);
            }
        }
        return nextUserId++;
    }

    /** SMS from the phone: a one-key binding id ("D" + system id + time, 33 chars) binds the phone data.txt calls sms.phone. */
    void receiveSms(String to, String text) {
        smsLog.add(new String[] {to, text});
        log("SMS to " + to + ": " + text);
        if (text != null && text.length() == 33) {
            String phone = data.get("sms.phone", "13900000000");
            smsBindings.put(text, new String[] {phone, String.valueOf(userIdForPhone(phone))});
        }
    }

    // ------------------------------------------------------------------ quotes

    /** 2000 (str code or prefix; may be empty): u16 n, n x (str code, str name) of matching stocks. */
    private byte[] codeLookup(DataReader r, ByteWriter w) {
        String key = r.readUtf();
        List<String[]> hits = new ArrayList<String[]>();
        for (String[] s : data.list("stock")) {
            if (key == null || s[0].toUpperCase(Locale.ROOT).contains(key.toUpperCase(Locale.ROOT))) hits.add(s);
        }
        w.writeShort(hits.size());
        for (String[] s : hits) {
            w.writeString(s[0]);
            w.writeString(s[1]);
        }
        return w.toBytes();
    }

    /** Price field i of a stock line scaled by 10^decimals. */
    private static int price(String[] s, int i) {
        int dec = StandData.intAt(s, 2, 2);
        return (int) Math.round(Double.parseDouble(StandData.at(s, i, "0")) * Math.pow(10, dec));
    }

    /**
     * 2939 (str code): str code, str name, u8 type (0 index, 1 stock), u8 decimals, u16 unit,
     * i32 preClose, i32 limit up, i32 limit down (+-10%), i32 0, i32 last. Unknown code: no record.
     * Stock line: stock code|name|decimals|preClose|open|high|low|last|volume|amount|type
     */
    private byte[] stockHeader(DataReader r, ByteWriter w) {
        String[] s = data.stock(r.readUtf());
        if (s == null) return null;
        int pre = price(s, 3);
        w.writeString(s[0]);
        w.writeString(s[1]);
        w.writeByte(StandData.intAt(s, 10, 1));
        w.writeByte(StandData.intAt(s, 2, 2));
        w.writeShort(100);
        w.writeInt(pre);
        w.writeInt(pre + pre / 10);
        w.writeInt(pre - pre / 10);
        w.writeInt(0);
        w.writeInt(price(s, 7));
        return w.toBytes();
    }

    /** 2203 (str code): 16 x i32: last, volume, amount, high, low, open, preClose, 0 ... (volume/amount as plain numbers below 2^30). */
    private byte[] stockSnapshot(DataReader r, ByteWriter w) {
        String[] s = data.stock(r.readUtf());
        if (s == null) return null;
        int[] v = new int[16];
        v[0] = price(s, 7);
        v[1] = StandData.intAt(s, 8, 0);
        v[2] = StandData.intAt(s, 9, 0);
        v[3] = price(s, 5);
        v[4] = price(s, 6);
        v[5] = price(s, 4);
        v[6] = price(s, 3);
        for (int x : v) w.writeInt(x);
        return w.toBytes();
    }

    /** 2204 (str code): i32 preClose, u16 10, 10 x (i32 price, i32 volume): five bids below and five asks above the last price. */
    private byte[] orderBook(DataReader r, ByteWriter w) {
        String[] s = data.stock(r.readUtf());
        if (s == null) return null;
        int last = price(s, 7);
        int tick = 1;
        w.writeInt(price(s, 3));
        w.writeShort(10);
        for (int i = 0; i < 5; i++) {
            w.writeInt(last - (i + 1) * tick);
            w.writeInt(100 * (i + 1));
        }
        for (int i = 0; i < 5; i++) {
            w.writeInt(last + (i + 1) * tick);
            w.writeInt(100 * (i + 1));
        }
        return w.toBytes();
    }

    /** Stand-alone: java stubs.StandInServer [port]; data from stubs/ (or -Dstubs.dir). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.port", DEFAULT_PORT);
        new StandInServer(port, stubsDir()).start();
        Thread.currentThread().join();
    }

    /** Key an answer class files its current answer under when that differs from the request's (2939 answered as 2943, several matches), per connection thread; see replyAs. */
    private final ThreadLocal<Integer> replyKey = new ThreadLocal<Integer>();

    /** Called by an answer class while answering: the payload it returns goes out under key, not under the request id. */
    void replyAs(int key) {
        replyKey.set(key);
    }

    private int takeReplyKey(int id) {
        Integer k = replyKey.get();
        replyKey.remove();
        return k == null ? id : k;
    }


    /** A body that is one or more Packet frames with a matching crc32 (a gateway batch, little-endian as Packet.pack writes it), even when its first byte is '{'. */
    static boolean isPacketBatch(byte[] body) {
        if (body.length < 22) return false;
        int len = (body[18] & 0xff) | ((body[19] & 0xff) << 8) | ((body[20] & 0xff) << 16) | ((body[21] & 0xff) << 24);
        if (len < 0 || len > body.length - 22) return false;
        int crc = (body[0] & 0xff) | ((body[1] & 0xff) << 8) | ((body[2] & 0xff) << 16) | ((body[3] & 0xff) << 24);
        return unnamed.Crc32.crc32(java.util.Arrays.copyOfRange(body, 4, 22 + len)) == crc;
    }
}
