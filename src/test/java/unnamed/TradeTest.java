package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Trading orders, queries, transfers and session (jobs I1-I9, J1-J4, K1-K2): after the trading
 * login, each job from the trading menu (TradeMenuScreen 3050) against the stand-in's ledger
 * (stubs/data.txt: holder, account, holding, order, bank, transfer, ipo and stock lines).
 */
public class TradeTest {

    private static final String[] MENU = {"资产查询", "委托买入", "委托卖出", "交易撤单", "当日委托", "当日成交", "历史委托", "历史成交",
        "持股明细", "银证转账", "新股配号", "更换账号", "超时保护", "退出委托"};

    private static void type(String text) throws Exception {
        for (char c : text.toCharArray()) Harness.press(c == '.' ? Canvas.KEY_STAR : Canvas.KEY_NUM0 + (c - '0'));
    }

    private static Object waitFor(Object o, String field) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (Harness.field(o, field) == null && System.currentTimeMillis() < end) Thread.sleep(50);
        assertNotNull(field + " never set; server saw " + Harness.events(), Harness.field(o, field));
        return Harness.field(o, field);
    }

    /** The trading login as TradeLoginTest walks it (broker, phone, SMS code, trade password). */
    private static void tradeLogin() throws Exception {
        Harness.forgetTradeAccounts();
        BaseCanvas.getInstance().setScene(new CouponListScreen(5500));
        BaseScreen list = Harness.await(5500);
        waitFor(list, "listItems");
        Harness.paint(list);
        Harness.press(-2);
        Harness.press(-5);
        Harness.await(3000);
        type("13800000001");
        List<String[]> log = Harness.server().smsLog;
        int sent = log.size();
        Harness.press(-6);
        // The code of this request (codes of earlier logins are older entries).
        String code = null;
        long end = System.currentTimeMillis() + 5000;
        while (code == null && System.currentTimeMillis() < end) {
            synchronized (log) {
                for (int i = sent; i < log.size(); i++) if (log.get(i)[0].equals("13800000001") && log.get(i)[1].matches("\\d{6}")) code = log.get(i)[1];
            }
            Thread.sleep(50);
        }
        Harness.press(-7);
        BaseScreen reg = Harness.await(3001);
        Harness.press(-2);
        type(code);
        Harness.press(-6);
        Harness.press(-5);
        end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(Harness.field(reg, "pendingRefresh")) && System.currentTimeMillis() < end) Thread.sleep(50);
        Harness.paint(reg);
        BaseScreen login = Harness.await(3017);
        type("111111");
        Harness.press(-5);
        end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(Harness.field(login, "pendingInit")) && System.currentTimeMillis() < end) Thread.sleep(50);
        Harness.paint(login);
        Harness.await(3050);
    }

    /** Home, the trading entry (菜单 › 导航 › 委托, logging in when there is no session), then a menu entry. */
    private static BaseScreen open(String item, int state) throws Exception {
        Harness.home();
        if (!AccountUtil.hasSession()) {
            tradeLogin();
            Harness.home();
        }
        // 菜单 › 导航 › 委托
        Harness.press(-6);
        pick("\u5bfc\u822a");
        pick("\u59d4\u6258");
        Harness.await(3050);
        if (item == null) return Harness.currentScene();
        for (int i = 0; !MENU[i].equals(item); i++) Harness.press(-2);
        Harness.press(-5);
        return Harness.await(state);
    }

    /** Moves the open menu (SelectMenu) down to the entry and fires it. */
    private static void pick(String entry) throws Exception {
        SelectMenu menu = (SelectMenu) Harness.await(1003);
        for (int i = 0; i < 12 && !menu.getSelectedText().equals(entry); i++) Harness.press(-2);
        Harness.press(-5);
    }

    /** The table a list page shows once its reply is in. */
    private static String[][] cells(BaseScreen page) throws Exception {
        return (String[][]) waitFor(page, "cells");
    }

    /** A tap (press, then release) on the 委托买入 row of the trading menu opens the buy form. */
    @Test
    public void tapOnAMenuRowOpensIt() throws Exception {
        BaseScreen menu = open(null, 3050);
        Harness.paint(menu);
        Object list = Harness.field(menu, "menuList");
        Rect rows = (Rect) Harness.field(list, "rowArea");
        int y = rows.y + (Integer) Harness.field(list, "rowHeight") + 1;
        Harness.call(BaseCanvas.getInstance(), "pointerPressed", rows.x + 5, y);
        Harness.call(BaseCanvas.getInstance(), "pointerReleased", rows.x + 5, y);
        assertEquals(0, Harness.field(Harness.await(3007), "tradeType"));
    }

    @Test
    public void assetsShowEachCurrencyOfTheAccount() throws Exception {
        BaseScreen page = open("资产查询", 3006);
        String[][] rows = (String[][]) waitFor(page, "rows");
        // One row per account line: RMB (cash, holdings at their last prices) and USD cash.
        assertEquals(2, rows.length);
        assertEquals("2000.00", rows[1][1]);
        assertEquals(Double.parseDouble(rows[0][1]) + Double.parseDouble(rows[0][3]), Double.parseDouble(rows[0][4]), 0.005);
        assertTrue(Double.parseDouble(rows[0][3]) > 0);
    }

    /** The text of the alert now shown. */
    private static String alert() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!(Harness.currentScene() instanceof AlertScreen) && System.currentTimeMillis() < end) Thread.sleep(50);
        // The "please wait" notice a submission shows first gives way to the reply's alert.
        while (String.valueOf(Harness.field(Harness.currentScene(), "message")).contains("请稍候") && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue("no alert; now " + Harness.currentScene() + "; server saw " + Harness.events(), Harness.currentScene() instanceof AlertScreen);
        return (String) Harness.field(Harness.currentScene(), "message");
    }

    /** Waits until the page's form slot holds a non-empty text (a reply filled it). */
    private static String slot(BaseScreen page, String field, int i) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Object[] values = (Object[]) Harness.field(page, field);
        while ((values[i] == null || "".equals(values[i])) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(field + "[" + i + "] empty; server saw " + Harness.events(), values[i] != null && !"".equals(values[i]));
        return String.valueOf(values[i]);
    }

    /** 委托买入/卖出: stock code (quote lookup and quantity query), price as quoted or typed, quantity, submit. */
    private static String order(String item, String code, String price, String qty) throws Exception {
        BaseScreen page = open(item, 3007);
        Harness.press(-2);
        type(code);
        slot(page, "columnValues", 5);
        Harness.press(-2);
        if (price != null) {
            for (int i = 0; i < 8; i++) Harness.press(-3);
            type(price);
        }
        Harness.press(-2);
        type(qty);
        Harness.press(-6);
        return alert();
    }

    @Test
    public void buyAtTheQuotedPriceFills() throws Exception {
        BaseScreen page = open("委托买入", 3007);
        Harness.press(-2);
        type("000001");
        // The quote lookup fills name, price and limits; the quantity query what the cash buys.
        slot(page, "columnValues", 5);
        assertEquals("Ping An Bank", ((String[]) Harness.field(page, "columnTitles"))[4]);
        Object[] values = (Object[]) Harness.field(page, "columnValues");
        assertEquals("12.47", values[2]);
        assertEquals("13.53", values[6]);
        assertTrue(Integer.parseInt((String) values[5]) > 0 && Integer.parseInt((String) values[5]) % 100 == 0);
        Harness.press(-2);
        Harness.press(-2);
        type("100");
        Harness.press(-6);
        String text = alert();
        assertTrue(text, text.contains("委托请求提交成功。合同号为："));
        String contract = text.substring(text.indexOf("：") + 1);
        String[][] today = (String[][]) waitFor(waitFor(open("当日委托", 3009), "table"), "cells");
        assertEquals("买入", today[rowWith(today, contract)][4]); // 买卖类别
    }

    private static int rowWith(String[][] rows, String value) {
        for (int i = 0; i < rows.length; i++) for (String c : rows[i]) if (value.equals(c)) return i;
        return -1;
    }

    @Test
    public void sellAtTheQuotedPriceFillsAndShowsInTodaysFills() throws Exception {
        String text = order("委托卖出", "600000", null, "100");
        assertTrue(text, text.contains("委托请求提交成功"));
        String[][] fills = cells(open("当日成交", 3010));
        assertTrue(fills.length > 0);
        assertEquals("Pudong Bank", fills[fills.length - 1][0]);
        assertEquals("卖出", fills[fills.length - 1][3]);
    }

    @Test
    public void orderBeyondCashIsRefused() throws Exception {
        assertTrue(order("委托买入", "600000", null, "9000000").contains("可用资金不足"));
        // An incomplete code is caught by the page itself.
        BaseScreen page = open("委托买入", 3007);
        Harness.press(-2);
        type("6000");
        Harness.press(-6);
        assertTrue(alert().contains("股票代码"));
        // An unknown code: the lookup says so and takes its progress popup away, and the order
        // still goes out for the server to refuse.
        page = open("委托买入", 3007);
        Harness.press(-2);
        type("999999");
        assertTrue(alert().contains("无此证券代码"));
        Harness.press(-7);
        Harness.await(3007);
        assertTrue(!((java.util.Vector) Harness.field(page, "popups")).contains(Harness.field(page, "pendingPage")));
        Harness.press(-2);
        type("10");
        Harness.press(-2);
        type("100");
        Harness.press(-6);
        assertTrue(alert().contains("无此证券代码"));
    }

    @Test
    public void openOrderIsCancelled() throws Exception {
        String text = order("委托买入", "600000", "9.5", "100");
        String contract = text.substring(text.indexOf("：") + 1);
        BaseScreen page = open("交易撤单", 3008);
        String[][] rows = cells(page);
        int row = rowWith(rows, contract);
        assertTrue(contract + " not cancellable", row >= 0);
        ScrollTable table = (ScrollTable) Harness.field(page, "listView");
        for (int i = 0; i < row; i++) Harness.press(-2);
        assertEquals(row, table.getSelectedIndex());
        Harness.press(-6);
        assertTrue(alert().contains("撤单成功"));
        assertTrue(rowWith(cells(open("交易撤单", 3008)), contract) < 0);
    }

    /** A date-range form: both dates replaced by typing, then 查询. */
    private static void dates(String begin, String end) throws Exception {
        for (int i = 0; i < 8; i++) Harness.press(-3);
        type(begin);
        Harness.press(-2);
        for (int i = 0; i < 8; i++) Harness.press(-3);
        type(end);
        Harness.press(-6);
    }

    @Test
    public void orderHistoryListsThePastOrders() throws Exception {
        open("历史委托", 3057);
        dates("20261101", "20261206");
        String[][] rows = cells(Harness.await(3058));
        assertEquals(3, rows.length);
        assertEquals("已撤单", rows[2][1]);
    }

    @Test
    public void fillHistoryListsThePastFills() throws Exception {
        open("历史成交", 3033);
        dates("20261101", "20261206");
        String[][] rows = cells(Harness.await(3035));
        assertEquals(2, rows.length);
        assertEquals("Ping An Bank", rows[1][0]);
    }

    @Test
    public void ipoAllotmentNumbers() throws Exception {
        open("新股配号", 3034);
        dates("20261101", "20261231");
        String[][] rows = cells(Harness.await(3036));
        assertEquals(2, rows.length);
        assertEquals("New Energy", rows[0][0]);
    }

    @Test
    public void wrongDateRangeIsCaughtByTheForm() throws Exception {
        open("历史委托", 3057);
        dates("20261206", "20261101");
        assertTrue(alert().contains("起始日期,不能比结束日期晚"));
    }

    @Test
    public void holdingsAndSellFromThem() throws Exception {
        BaseScreen page = open("持股明细", 3012);
        DataRecord result = (DataRecord) waitFor(page, "result");
        assertTrue(result.getRowCount() >= 2);
        assertEquals("600000", result.getRowValue(0, "1036"));
        Harness.press(-6);
        BaseScreen sell = Harness.await(3007);
        assertEquals("600000", ((Object[]) Harness.field(sell, "columnValues"))[1]);
        assertEquals(result.getRowValue(0, "1061"), slot(sell, "columnValues", 5));
        // One holding a page (a third holding bought first): on a later page a 上二十条 row comes
        // first, and the row under it sells that page's holding.
        assertTrue(order("委托买入", "600036", null, "100").contains("委托请求提交成功"));
        int pageSize = AppState.defaultRows;
        AppState.defaultRows = 1;
        try {
            page = open("持股明细", 3012);
            waitFor(page, "result");
            Harness.press(-2);
            Harness.press(-5);
            long end = System.currentTimeMillis() + 10000;
            while ("600000".equals(((DataRecord) Harness.field(page, "result")).getRowValue(0, "1036")) && System.currentTimeMillis() < end) Thread.sleep(50);
            String code = ((DataRecord) Harness.field(page, "result")).getRowValue(0, "1036");
            Harness.press(-2);
            Harness.press(-6);
            assertEquals(code, slot(Harness.await(3007), "columnValues", 1));
        } finally {
            AppState.defaultRows = pageSize;
        }
    }

    /** 银证转账 › entry (0 bank->securities, 1 securities->bank, 2 records, 3 balance). */
    private static BaseScreen bank(int entry, int state) throws Exception {
        open("银证转账", 3029);
        for (int i = 0; i < entry; i++) Harness.press(-2);
        Harness.press(-5);
        return Harness.await(state);
    }

    /** 银证转账 › direction (0 bank->securities, 1 securities->bank) on the first bank: amount, passwords, 确认. */
    private static String transfer(int direction, String amount, String... passwords) throws Exception {
        BaseScreen page = bank(direction, 3023);
        waitFor(page, "response");
        Harness.press(-2);
        Harness.press(-2);
        type(amount);
        for (String p : passwords) {
            Harness.press(-2);
            type(p);
        }
        Harness.press(-6);
        Harness.await(3064);
        Harness.press(-6);
        return alert();
    }

    @Test
    public void bankToSecuritiesTransfer() throws Exception {
        assertTrue(transfer(0, "1000", "1234").contains("转账成功"));
    }

    @Test
    public void securitiesToBankTransferWithAWrongPasswordIsRefused() throws Exception {
        assertTrue(transfer(1, "500", "1111", "111111").contains("银行密码错误"));
    }

    @Test
    public void transferRecordsOfToday() throws Exception {
        // This broker's login (1403 not "1") leaves out the date rows: the records are today's.
        String text = transfer(1, "300", "1234", "111111");
        String serial = text.substring(text.lastIndexOf(' ') + 1);
        BaseScreen form = bank(2, 3054);
        waitFor(form, "bankNames");
        Harness.press(-6);
        String[][] rows = (String[][]) waitFor(Harness.await(3024), "recordRows");
        int row = rowWith(rows, serial);
        assertTrue(serial + " not listed", row >= 0);
        assertEquals("Demo Bank", rows[row][1]);
        assertEquals("证券转银行", rows[row][2]);
    }

    @Test
    public void bankBalance() throws Exception {
        BaseScreen page = bank(3, 3059);
        waitFor(page, "bankListResponse");
        Harness.press(-2);
        Harness.press(-2);
        type("1234");
        Harness.press(-6);
        assertTrue(alert().startsWith("余额为："));
    }

    @Test
    public void idleTimeoutLeavesTrading() throws Exception {
        BaseScreen page = open("超时保护", 3046);
        ChoiceList choice = (ChoiceList) Harness.field(page, "选项列表");
        // From the stored choice (30 分钟 at first) right to 1 分钟.
        for (int i = 0; i < 15 && choice.selections[0] != 1; i++) Harness.press(-4);
        Harness.press(-6);
        Harness.await(3050);
        try {
            assertEquals(1, AccountTable.pageSize);
            // A minute without a screen change passes.
            Object monitor = IdleTimeoutMonitor.getInstance();
            java.lang.reflect.Field last = monitor.getClass().getDeclaredField("lastActivityTime");
            last.setAccessible(true);
            last.setLong(monitor, System.currentTimeMillis() - 61000);
            assertTrue(alert().contains("超时保护"));
            assertTrue(!AccountUtil.hasSession());
        } finally {
            AccountTable.pageSize = 30;
            AccountTable.saveField((byte) 20);
        }
    }

    @Test
    public void exitTradingReturnsToTheFunctionGrid() throws Exception {
        open("退出委托", 3030);
        Harness.press(-6);
        assertEquals(1001, Harness.await(1001).getState());
        assertTrue(!AccountUtil.hasSession());
    }
}
