/*
 * Stand-in for a broker's account ledger: cash, holdings, orders, fills and transfers of the
 * trading account in stubs/data.txt, changed by the orders and transfers the client sends.
 * Part of the stand-in server; TradeGateway hands it the decoded trading requests.
 *
 * Data (data.txt, documented there): holder, account, holding, order, bank, transfer, ipo lines;
 * prices are the last prices of the 'stock' lines. The book starts from the file once per server
 * and then changes: an order at or better than the stock's last price fills at that price at once
 * (cash and holdings move), any other order stays open and holds its cash (buy) or shares (sell)
 * until cancelled (11114); an order beyond the available cash or shares is refused; a transfer
 * moves cash between the bank line and currency 0 of the account.
 *
 * Reply convention (how TradeGateway writes the rows as a DataRecord): the rows are the record's
 * rows in order, and the fields of row 0 are ALSO the record's header fields (as DataRecord.parse
 * merges the first row into the header). Row 0 thus carries the status fields the pages read with
 * record.get/getInt/isEmpty/getDefault:
 *  - ERROR ("21008", the key DataRecord.isEmpty()/getDefault() read): present only on a refusal, whose
 *    reply is exactly one row {ERROR: message}; pages show getDefault() then;
 *  - "1289": total number of rows of a list (paging), the rows sent are the slice 1206/1277;
 *  - "1208": the message of a successful cancel or transfer; "1042": the contract number of an
 *    accepted order.
 * An empty list (no rows) is a successful reply with no records.
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class TradeLedger {
    /** Key of the refusal text in row 0 (DataRecord's error key). */
    static final String ERROR = "21008";

    private static final Map<StandInServer, TradeLedger> BOOKS = new WeakHashMap<StandInServer, TradeLedger>();

    private final StandData data;
    private final Map<String, Double> cash = new LinkedHashMap<String, Double>();
    /** stock code (as in data.txt) -> {quantity, cost price} */
    private final Map<String, double[]> holdings = new LinkedHashMap<String, double[]>();
    /** date, time, stock, type, price, quantity, filled, contract, state (0 open, 1 filled, 2 cancelled), fill price */
    private final List<String[]> orders = new ArrayList<String[]>();
    /** date, time, bank id, direction, amount, serial */
    private final List<String[]> transfers = new ArrayList<String[]>();
    private final Map<String, Double> bankBalance = new LinkedHashMap<String, Double>();
    private int nextContract = 1001;

    private TradeLedger(StandData data) {
        this.data = data;
        for (String[] a : data.list("account")) {
            cash.put(a[0], Double.parseDouble(a[1]));
        }
        for (String[] h : data.list("holding")) {
            holdings.put(h[0].toUpperCase(), new double[] {Double.parseDouble(h[1]), Double.parseDouble(h[2])});
        }
        for (String[] o : data.list("order")) {
            orders.add(new String[] {o[0], o[1], o[2].toUpperCase(), o[3], o[4], o[5], o[6], String.valueOf(nextContract++),
                o[5].equals(o[6]) ? "1" : "2", o[4]});
        }
        for (String[] b : data.list("bank")) {
            bankBalance.put(b[0], Double.parseDouble(b[3]));
        }
        for (String[] t : data.list("transfer")) {
            transfers.add(new String[] {t[0], t[1], t[2], t[3], t[4], String.valueOf(transfers.size() + 1)});
        }
    }

    /**
     * Answers one decoded trading request (its code, e.g. 11104, and its fields by tag) with the
     * reply rows (each a map of field tag to value; the first row may carry the status fields),
     * or null when the code is not a ledger request.
     */
    static List<Map<String, String>> answer(StandInServer server, int code, Map<String, String> fields) {
        TradeLedger book;
        synchronized (BOOKS) {
            book = BOOKS.get(server);
            if (book == null) {
                book = new TradeLedger(server.data);
                BOOKS.put(server, book);
            }
        }
        synchronized (book) {
            return book.reply(code, fields);
        }
    }

    private List<Map<String, String>> reply(int code, Map<String, String> f) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        switch (code) {
            case 11154: // holder accounts
                for (String[] h : data.list("holder")) {
                    rows.add(row("1021", h[0], "1019", h[1]));
                }
                return rows;
            case 11104: // funds per currency
                for (Map.Entry<String, Double> c : cash.entrySet()) {
                    boolean rmb = c.getKey().equals("0");
                    double value = rmb ? marketValue() : 0;
                    rows.add(row("1028", c.getKey(), "1077", money(c.getValue()), "1078", money(c.getValue() - (rmb ? frozenCash() : 0)),
                        "1065", money(value), "1087", money(c.getValue() + value)));
                }
                return rows;
            case 11102: { // stock info for an order
                String[] s = stock(f.get("1036"));
                if (s != null) {
                    double prev = Double.parseDouble(s[3]);
                    rows.add(row("1021", market(s[0]), "1003", market(s[0]), "1036", s[0].substring(2), "1037", s[1],
                        "1181", s[7], "1178", s[3], "1172", money(prev * 1.1), "1173", money(prev * 0.9)));
                }
                return rows;
            }
            case 11110: { // most shares the available cash buys at the given price, in lots of 100
                double price = number(f.get("1041"));
                long lots = price <= 0 ? 0 : (long) (available() / price / 100);
                rows.add(row("1061", String.valueOf(lots * 100)));
                return rows;
            }
            case 11146: { // holdings (one code or all)
                String only = f.get("1036");
                for (Map.Entry<String, double[]> h : holdings.entrySet()) {
                    String[] s = data.stock(h.getKey());
                    if (s == null || h.getValue()[0] <= 0 || (only != null && only.length() > 0 && !s[0].endsWith(only))) {
                        continue;
                    }
                    double qty = h.getValue()[0];
                    double last = Double.parseDouble(s[7]);
                    rows.add(row("1036", s[0].substring(2), "1037", s[1], "1060", count(qty), "1061", count(qty - frozenShares(s[0])),
                        "1181", s[7], "1062", money(h.getValue()[1]), "1064", money((last - h.getValue()[1]) * qty),
                        "1065", money(last * qty), "1003", market(s[0]), "1019", holder(market(s[0]))));
                }
                return page(rows, f);
            }
            case 11116:
                return order(f);
            case 11114:
                return cancel(f);
            case 11132: // open orders
            case 11134: // today's orders
            case 11136: // order history
                for (String[] o : orders) {
                    boolean today = o[0].equals(today());
                    if (code == 11132 ? o[8].equals("0") : code == 11134 ? today : inRange(o[0], f)) {
                        rows.add(orderRow(o));
                    }
                }
                return page(rows, f);
            case 11140: // today's fills
            case 11142: // fill history
                for (String[] o : orders) {
                    if (!o[6].equals("0") && (code == 11140 ? o[0].equals(today()) : inRange(o[0], f))) {
                        String[] s = data.stock(o[2]);
                        rows.add(row("1037", s == null ? o[2] : s[1], "1047", o[6], "1048", o[9], "1026", o[3],
                            "1046", code == 11140 ? o[1] : o[0] + " " + o[1], "1036", o[2].substring(2), "1003", market(o[2]), "1042", o[7]));
                    }
                }
                return page(rows, f);
            case 11148: // IPO allotment numbers
                for (String[] i : data.list("ipo")) {
                    if (inRange(i[0], f)) {
                        rows.add(row("1037", i[2], "1047", i[4], "1048", i[3], "1026", "42", "1046", i[0],
                            "1036", i[1].substring(2), "1003", market(i[1])));
                    }
                }
                return page(rows, f);
            case 11130: // bank list
                for (String[] b : data.list("bank")) {
                    rows.add(row("1186", b[0], "1187", b[1], "1028", b[2], "1303", b[5], "1339", b[6], "1340", b[7]));
                }
                return rows;
            case 11126: { // bank balance
                String[] b = bank(f.get("1186"));
                String refusal = b == null ? "银行不存在" : passwords(b, b[7], f);
                if (refusal != null) {
                    return refuse(refusal);
                }
                rows.add(row("1194", money(bankBalance.get(b[0]))));
                return rows;
            }
            case 11122:
                return transfer(f);
            case 11124: // transfer records
                for (String[] t : transfers) {
                    String[] b = bank(t[2]);
                    if (t[2].equals(f.get("1186")) && inRange(t[0], f)) {
                        rows.add(row("1191", t[5], "1187", b == null ? t[2] : b[1], "1083", t[3].equals("0") ? "银行转证券" : "证券转银行",
                            "1193", t[3], "1192", t[4], "1195", t[0], "1196", t[1]));
                    }
                }
                return page(rows, f);
            default:
                return null;
        }
    }

    /** 11116: checks the order against the book, then fills it or leaves it open. */
    private List<Map<String, String>> order(Map<String, String> f) {
        String[] s = stock(f.get("1036"));
        double price = number(f.get("1041"));
        double qty = number(f.get("1040"));
        boolean buy = "0".equals(f.get("1026"));
        if (s == null) {
            return refuse("无此证券代码");
        }
        if (price <= 0 || qty <= 0 || qty != Math.floor(qty)) {
            return refuse("委托价格或数量不正确");
        }
        if (buy && price * qty > available()) {
            return refuse("可用资金不足");
        }
        if (!buy && qty > held(s[0]) - frozenShares(s[0])) {
            return refuse("可卖股数不足");
        }
        double last = Double.parseDouble(s[7]);
        boolean fills = buy ? price >= last : price <= last;
        String[] o = {today(), new SimpleDateFormat("HHmmss").format(new Date()), s[0], buy ? "0" : "1", f.get("1041"),
            count(qty), fills ? count(qty) : "0", String.valueOf(nextContract++), fills ? "1" : "0", s[7]};
        if (fills) {
            settle(s[0], buy, qty, last);
        }
        orders.add(o);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        rows.add(row("1042", o[7]));
        return rows;
    }

    /** Moves cash and shares for a filled order at the given price. */
    private void settle(String code, boolean buy, double qty, double price) {
        double[] h = holdings.get(code);
        if (h == null) {
            h = new double[] {0, 0};
            holdings.put(code, h);
        }
        if (buy) {
            h[1] = (h[0] * h[1] + qty * price) / (h[0] + qty);
            h[0] += qty;
            cash.put("0", cash.get("0") - qty * price);
        } else {
            h[0] -= qty;
            cash.put("0", cash.get("0") + qty * price);
        }
    }

    /** 11122: checks the transfer (bank, password, amount), then moves the cash. */
    private List<Map<String, String>> transfer(Map<String, String> f) {
        String[] b = bank(f.get("1186"));
        boolean in = "0".equals(f.get("1193"));
        double amount = number(f.get("1192"));
        String refusal = b == null ? "银行不存在" : passwords(b, in ? b[5] : b[6], f);
        if (refusal == null && amount <= 0) {
            refusal = "转账金额不正确";
        } else if (refusal == null && amount > (in ? bankBalance.get(b[0]) : available())) {
            refusal = in ? "银行余额不足" : "可用资金不足";
        }
        if (refusal != null) {
            return refuse(refusal);
        }
        bankBalance.put(b[0], bankBalance.get(b[0]) + (in ? -amount : amount));
        cash.put("0", cash.get("0") + (in ? amount : -amount));
        transfers.add(new String[] {today(), new SimpleDateFormat("HHmmss").format(new Date()), b[0], in ? "0" : "1", money(amount),
            String.valueOf(transfers.size() + 1)});
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        rows.add(row("1208", "转账成功，流水号 " + transfers.size()));
        return rows;
    }

    /** The refusal for a wrong password the bank's mode asks for, or null. */
    private static String passwords(String[] bank, String mode, Map<String, String> f) {
        if ((mode.equals("1") || mode.equals("3")) && !bank[4].equals(f.get("1189"))) {
            return "银行密码错误";
        }
        if ((mode.equals("2") || mode.equals("3")) && !String.valueOf(f.get("1030")).equals(f.get("1031"))) {
            return "资金密码错误";
        }
        return null;
    }

    private List<Map<String, String>> cancel(Map<String, String> f) {
        for (String[] o : orders) {
            if (o[7].equals(f.get("1042")) && o[8].equals("0")) {
                o[8] = "2";
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                rows.add(row("1208", "撤单成功，合同号 " + o[7]));
                return rows;
            }
        }
        return refuse("该委托已成交或已撤销，不能撤单");
    }

    private Map<String, String> orderRow(String[] o) {
        String[] s = data.stock(o[2]);
        return row("1037", s == null ? o[2] : s[1], "1043", o[8].equals("0") ? "未成交" : o[8].equals("1") ? "已成交" : "已撤单",
            "1040", o[5], "1041", o[4], "1026", o[3], "1039", o[1], "1047", o[6], "1048", o[6].equals("0") ? "0" : o[9],
            "1036", o[2].substring(2), "1042", o[7], "1038", o[0], "1003", market(o[2]), "1019", holder(market(o[2])));
    }

    /** The slice 1206 (offset) / 1277 (count) of the rows, row 0 carrying the total 1289. */
    private static List<Map<String, String>> page(List<Map<String, String>> all, Map<String, String> f) {
        int from = Math.min(all.size(), (int) Math.max(0, number(f.get("1206"))));
        int n = f.get("1277") == null ? all.size() : (int) number(f.get("1277"));
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>(all.subList(from, Math.min(all.size(), from + Math.max(n, 0))));
        if (!rows.isEmpty()) {
            rows.get(0).put("1289", String.valueOf(all.size()));
        }
        return rows;
    }

    private static List<Map<String, String>> refuse(String message) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        rows.add(row(ERROR, message));
        return rows;
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The stock (not index) line for a 6-digit code (or a full SH/SZ code), or null. */
    private String[] stock(String code) {
        if (code == null || code.length() == 0) {
            return null;
        }
        for (String[] s : data.list("stock")) {
            if (((s[0].length() == 8 && s[0].substring(2).equals(code)) || s[0].equalsIgnoreCase(code)) && "1".equals(StandData.at(s, 10, "1"))) {
                return s;
            }
        }
        return null;
    }

    private String[] bank(String id) {
        for (String[] b : data.list("bank")) {
            if (b[0].equals(id)) {
                return b;
            }
        }
        return null;
    }

    private String holder(String market) {
        for (String[] h : data.list("holder")) {
            if (h[0].equals(market)) {
                return h[1];
            }
        }
        return "";
    }

    private static String market(String code) {
        return code.toUpperCase().startsWith("SH") ? "3" : "2";
    }

    private double held(String code) {
        double[] h = holdings.get(code);
        return h == null ? 0 : h[0];
    }

    private double marketValue() {
        double sum = 0;
        for (Map.Entry<String, double[]> h : holdings.entrySet()) {
            String[] s = data.stock(h.getKey());
            sum += s == null ? 0 : h.getValue()[0] * Double.parseDouble(s[7]);
        }
        return sum;
    }

    /** Cash held by open buy orders. */
    private double frozenCash() {
        double sum = 0;
        for (String[] o : orders) {
            if (o[8].equals("0") && o[3].equals("0")) {
                sum += Double.parseDouble(o[4]) * Double.parseDouble(o[5]);
            }
        }
        return sum;
    }

    /** Shares held by open sell orders of a stock. */
    private double frozenShares(String code) {
        double sum = 0;
        for (String[] o : orders) {
            if (o[8].equals("0") && o[3].equals("1") && o[2].equals(code)) {
                sum += Double.parseDouble(o[5]);
            }
        }
        return sum;
    }

    private double available() {
        Double c = cash.get("0");
        return (c == null ? 0 : c) - frozenCash();
    }

    private static boolean inRange(String date, Map<String, String> f) {
        String from = f.get("1022");
        String to = f.get("1023");
        return (from == null || from.length() == 0 || date.compareTo(from) >= 0) && (to == null || to.length() == 0 || date.compareTo(to) <= 0);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    private static String count(double v) {
        return String.valueOf((long) v);
    }
}
