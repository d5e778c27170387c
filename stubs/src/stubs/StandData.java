/*
 * Stand-in for the quote/user server's database: the plain-text data file stubs/data.txt
 * (server list, version, notices, time, accounts, words, stock pools, brokers, stocks) that the
 * stand-in server computes its answers from.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data file, one entry a line: {@code <key> <fields separated by |>}. Blank lines and lines
 * starting with '#' are skipped; {@code ${port}} is replaced by the server port, {@code \n} in a
 * field by a line break. Keys that may repeat (server, user, word, pool, broker, stock) are kept
 * as lists, the others as single values (the last line wins).
 */
public final class StandData {
    /** Single-valued keys: key -> fields. */
    private final Map<String, String[]> single = new LinkedHashMap<String, String[]>();
    /** Repeating keys: key -> list of field arrays, in file order. */
    private final Map<String, List<String[]>> lists = new LinkedHashMap<String, List<String[]>>();

    private static final String[] REPEATING = {"server", "user", "word", "pool", "broker", "stock", "holder", "account", "holding", "order", "bank", "transfer", "ipo", "trader", "dept", "columns", "dealer"};

    public static StandData load(File file, int port) throws IOException {
        StandData d = new StandData();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String t = line.trim();
                if (t.length() == 0 || t.startsWith("#")) {
                    continue;
                }
                t = t.replace("${port}", String.valueOf(port));
                int sp = indexOfSpace(t);
                String key = sp < 0 ? t : t.substring(0, sp);
                String rest = sp < 0 ? "" : t.substring(sp + 1).trim();
                String[] fields = rest.split("\\|", -1);
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].trim().replace("\\n", "\n");
                }
                if (isRepeating(key)) {
                    List<String[]> l = d.lists.get(key);
                    if (l == null) {
                        l = new ArrayList<String[]>();
                        d.lists.put(key, l);
                    }
                    l.add(fields);
                } else {
                    d.single.put(key, fields);
                }
            }
        } finally {
            in.close();
        }
        return d;
    }

    private static int indexOfSpace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isRepeating(String key) {
        for (String k : REPEATING) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** First field of a single-valued key, or def when absent. */
    public String get(String key, String def) {
        String[] f = single.get(key);
        return f == null ? def : f[0];
    }

    public int getInt(String key, int def) {
        String v = get(key, null);
        return v == null || v.length() == 0 ? def : Integer.parseInt(v);
    }

    /** All fields of a single-valued key, or null. */
    public String[] fields(String key) {
        return single.get(key);
    }

    /** All lines of a repeating key (possibly empty). */
    public List<String[]> list(String key) {
        List<String[]> l = lists.get(key);
        return l == null ? new ArrayList<String[]>() : l;
    }

    /** The user line whose name (field 0) matches, or null. */
    public String[] user(String name) {
        for (String[] u : list("user")) {
            if (u[0].equals(name)) {
                return u;
            }
        }
        return null;
    }

    /** The stock line whose code (field 0) matches, ignoring case, or null. */
    public String[] stock(String code) {
        for (String[] s : list("stock")) {
            if (s[0].equalsIgnoreCase(code)) {
                return s;
            }
        }
        return null;
    }

    /** Field i of an array, or def when the line is shorter. */
    public static String at(String[] f, int i, String def) {
        return f != null && i < f.length && f[i].length() > 0 ? f[i] : def;
    }

    public static int intAt(String[] f, int i, int def) {
        String v = at(f, i, null);
        return v == null ? def : Integer.parseInt(v);
    }
}
