package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Quotes and charts (jobs B1-B12), each reached from the home screen as a user does. */
public class QuotesTest {

    /** Leaves the program on the home screen for test classes that don't start with Harness.home(). */
    @org.junit.AfterClass
    public static void backHome() throws Exception {
        // Runs once after the last test of this class, so the next test class starts on the home
        // screen.
        Harness.home();
    }

    /** Moves the home portal's focus down to the link with this href and follows it as FIRE does. */
    static void follow(String href) throws Exception {
        Harness.home();
        TextViewer web = (TextViewer) Harness.field(Harness.currentScene(), "webPage");
        // Waits at most 20 s for the portal view's label to be set. On timeout the loop just ends
        // and the assertion below reports the failure.
        long end = System.currentTimeMillis() + 20000;
        while (web.getLabel() == null && System.currentTimeMillis() < end) Thread.sleep(100);
        HomeScreen home = (HomeScreen) Harness.currentScene();
        home.onResult(new Message(1003, 0, web)); // focus to the portal panel, as the icon strip posts
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        // Makes at most 30 presses: the first 10 go Up (-1) to reach the top, the rest go Down
        // (-2). A link more than 20 steps below the top is never reached. Appending "" turns a
        // null text into "null", so endsWith cannot throw.
        for (int i = 0; i < 30 && !(web.getText() + "").endsWith(href); i++) {
            Harness.press(i < 10 ? -1 : -2); // up to the top first, then down to the link
            home.paint(g); // the headless emulator never paints; the portal's focus is laid out in paint
            home.paintOverlay(g);
        }
        assertTrue("portal link " + href + " not reached", (web.getText() + "").endsWith(href));
        home.onResult(new Message(3006, 0, web)); // what the portal panel posts for FIRE on a link
    }

    /** Waits until the page's field is non-null (a reply arrived), or fails. */
    static Object await(Object page, String name) throws Exception {
        // Polls 150 times at 100 ms, about 15 s in all.
        for (int i = 0; i < 150; i++) {
            Object v = Harness.field(page, name);
            if (v != null) return v;
            Thread.sleep(100);
        }
        throw new AssertionError(name + " never filled; server saw " + Harness.events());
    }


    /** Selects the home icon whose item number (HomeScreen.openSelectedItem) is param and opens it (FIRE). */
    static void homeIcon(int param) throws Exception {
        Harness.home();
        HomeScreen home = (HomeScreen) Harness.currentScene();
        home.onResult(new Message(3002, 0, null)); // focus to the icon strip, as the portal panel posts
        ImageStripPanel icons = (ImageStripPanel) Harness.field(home, "menuList");
        // Select the icon (the strip's cursor is laid out in paint, which the headless emulator
        // never runs), then FIRE as the strip posts it.
        int i = 0;
        while (Math.abs(AppState.palette[i]) - 1 != param) i++;
        set(icons, "firstIndex", i);
        set(icons, "offset", 0);
        // Checks that firstIndex plus offset really lands on the slot found above before FIRE is
        // posted.
        assertEquals(param, Math.abs(AppState.palette[icons.getIndex()]) - 1);
        home.onResult(new Message(1006, 0, icons));
    }

    /**
     * Walks up from the runtime class, so a private field declared in a superclass is found too.
     * The first class declaring the name wins. If none declares it, NoSuchFieldException is
     * thrown.
     */
    static void set(Object target, String name, int value) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.setInt(target, value);
                return;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** On the 1151 category list (home icon 5), moves to row n and opens it (FIRE). */
    static void category(int n) throws Exception {
        homeIcon(5);
        assertTrue(Harness.waitForState(1151, 5000));
        ScrollListPanel list = (ScrollListPanel) Harness.field(Harness.currentScene(), "menuList");
        // Presses Down at most 10 times, which assumes the list starts at or above row n.
        for (int i = 0; i < 10 && list.getSelectedIndex() != n; i++) Harness.press(-2);
        assertEquals(n, list.getSelectedIndex());
        Harness.press(-5);
    }

    /** Picks the main-menu item with this text, as the menu does on FIRE (it posts type to the page). */
    static void choose(StockPage page, SelectMenu menu, String text, int type) throws Exception {
        // Waits up to 5 s while the menu holds at most one item.
        for (int t = 0; t < 50 && menu.getMaxIndex() <= 1; t++) Thread.sleep(100); // items come with the reply
        for (int i = 0; i < menu.getMaxIndex(); i++) {
            menu.setSelectedIndex(i);
            // Trims the text so padding around an item's text doesn't matter. The first matching
            // item is posted.
            if (menu.getSelectedText().trim().equals(text)) {
                page.onResult(new Message(type, 0, menu));
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Waits until the condition holds, or fails with the server's log. */
    static void until(String what, java.util.concurrent.Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 150; i++) {
            try {
                // A NullPointerException counts as "not yet", because the fields read by the
                // condition are null until the reply arrives.
                if (c.call()) return;
            } catch (NullPointerException e) {
            }
            Thread.sleep(100);
        }
        throw new AssertionError(what + "; state " + Harness.currentState() + ", server saw " + Harness.events());
    }

    /** The time-share page of a portal link, once its quote has arrived. */
    static StockDetailPage stockPage(String code) throws Exception {
        // Returns only after chartView is set, so callers can use the page's menus at once.
        follow("@min=" + code);
        assertTrue(Harness.waitForState(2000, 10000));
        StockDetailPage page = (StockDetailPage) Harness.currentScene();
        await(page, "chartView");
        return page;
    }

    static String[][] cells(Object table) throws Exception {
        return (String[][]) Harness.field(table, "cells");
    }

    @Test
    public void b1TimeShareFromPortalLink() throws Exception {
        follow("@min=SH600000");
        assertTrue(Harness.waitForState(2000, 10000));
        StockDetailPage page = (StockDetailPage) Harness.currentScene();
        await(page, "chartView");
        DataView chart = (DataView) Harness.field(page, "dataView");
        // Waits up to 10 s for the chart's points before counting them.
        for (int i = 0; i < 100 && chart.getCount() == 0; i++) Thread.sleep(100);
        assertEquals(241, chart.getCount());
        assertEquals("Pudong Bank", AppState.selectedCode);
        assertEquals(1050, Harness.field(page, "preClose"));
    }

    @Test
    public void b3KlineFromPortalLinkAndPeriodMenu() throws Exception {
        follow("@kline=SZ000001");
        assertTrue(Harness.waitForState(2100, 10000));
        KlineScreen page = (KlineScreen) Harness.currentScene();
        IndicatorChart chart = (IndicatorChart) Harness.field(page, "chart");
        int[][] bars = (int[][]) await(chart, "bars");
        assertEquals(150, bars.length);
        assertEquals(1247, bars[149][4]); // today's bar closes at data.txt's last price
        assertEquals("Ping An Bank", AppState.selectedCode);
        // Menu K线周期 -> 5分钟: the chart reloads with minute bars.
        Harness.press(-6);
        assertTrue(Harness.currentScene() instanceof SelectMenu);
        Harness.press(-2);
        Harness.press(-4);
        for (int i = 0; i < 3; i++) Harness.press(-2);
        Harness.press(-5);
        assertTrue(Harness.waitForState(2100, 5000));
        // The old bars array stays until the reload replaces it, so this waits on identity (==)
        // rather than on null.
        for (int i = 0; i < 100 && Harness.field(chart, "bars") == bars; i++) Thread.sleep(100);
        bars = (int[][]) await(chart, "bars");
        assertEquals(150, bars.length);
        // The bar's first cell packs the time: bits 6-10 hold the hour and the low 6 bits the
        // minute. For example, 15:00 is 15 << 6 = 960, which gives 15 * 60 + 0 = 900.
        assertEquals(15 * 60, (bars[149][0] >>> 6 & 0x1f) * 60 + (bars[149][0] & 0x3f)); // newest 5-minute bar ends at 15:00
    }

    @Test
    public void klineWilliamsRSpansTheWholeWindowOfAnIndex() throws Exception {
        // An index's prices pass 100000 (2925.35 is 292535): the lowest low of the window is the
        // lowest bar's, whatever its size.
        Harness.home();
        AppState.selectedName = "SH000001"; // as the portal's @kline= link sets it
        BaseCanvas.getInstance().setScene(new KlineScreen());
        assertTrue(Harness.waitForState(2100, 10000));
        IndicatorChart chart = (IndicatorChart) Harness.field(Harness.currentScene(), "chart");
        int[][] bars = (int[][]) await(chart, "bars");
        // Menu 技术指标 -> WR
        Harness.press(-6);
        Harness.press(-2);
        Harness.press(-2);
        Harness.press(-4);
        for (int i = 0; i < 6; i++) Harness.press(-2);
        Harness.press(-5);
        int[][] wr = (int[][]) await(chart, "wrValues");
        // Williams %R over the last 14 bars (last - 13 to last), with cells 2, 3 and 4 read as
        // high, low and close.
        int high = 0, low = Integer.MAX_VALUE, last = bars.length - 1;
        for (int i = last - 13; i <= last; i++) {
            high = Math.max(high, bars[i][2]);
            low = Math.min(low, bars[i][3]);
        }
        // Makes sure the window's prices really are above 100000, so the test covers the large
        // values it is about.
        assertTrue(low > 100000);
        // The expected value is scaled by 10000 and truncated by integer division. A window where
        // high equals low would divide by zero.
        assertEquals(10000 * (high - bars[last][4]) / (high - low), wr[last][0]);
    }

    @Test
    public void b2TickDetailFromOrderBookPage() throws Exception {
        StockDetailPage page = stockPage("SH600000");
        choose(page, (SelectMenu) Harness.field(page, "tabMenu"), "盘口信息", 3000);
        assertTrue(Harness.waitForState(2030, 5000));
        ((MarketScreen) Harness.currentScene()).onResult(new Message(1003, 0, null)); // the page's key for 分时明细
        assertTrue(Harness.waitForState(2031, 5000));
        Object panel = Harness.field(Harness.currentScene(), "detailPanel");
        // Re-reads detailRows on each poll, because the reply replaces the array.
        until("ticks shown", () -> ((String[][]) Harness.field(panel, "detailRows")).length == 61);
        String[][] rows = (String[][]) Harness.field(panel, "detailRows");
        assertEquals("10.66", rows[0][1]); // newest trade on top, at the last price
        assertEquals("15:00", rows[0][0]);
        assertEquals("14:56", rows[1][0]); // one trade a minute: each row starts its own HH:MM run
    }

    @Test
    public void b4IndexBoardFromHomeIconAndB5ConstituentsFromItsMenu() throws Exception {
        homeIcon(3);
        assertTrue(Harness.waitForState(1200, 5000));
        MarketScreen board = (MarketScreen) Harness.currentScene();
        // Re-reads the table each time, because the reply fills it after the page opens.
        until("index rows", () -> cells(Harness.field(board, "table")).length == 4);
        assertEquals("SSE Composite", cells(Harness.field(board, "table"))[0][0]);
        assertEquals("2925.35", cells(Harness.field(board, "table"))[0][1]);
        Harness.press(-2); // Down moves to the next index, on this page
        assertEquals(1200, Harness.currentState());
        assertEquals("SZSE Component", ((TableView) Harness.field(board, "table")).getSelectedRow()[0]);
        choose(board, (SelectMenu) Harness.field(board, "menu"), "上证重指", 4000);
        assertTrue(Harness.waitForState(5012, 5000));
        StockIndexPage index = (StockIndexPage) Harness.currentScene();
        until("constituents", () -> ((String[]) Harness.field(index, "stockNames")).length == 3);
        assertEquals("SH600036", ((String[]) Harness.field(index, "stockNames"))[1]);
    }

    @Test
    public void b6RecentlyViewedListsTheLastStockFirst() throws Exception {
        stockPage("SH600000");
        homeIcon(1);
        assertTrue(Harness.waitForState(1110, 5000));
        MarketScreen recent = (MarketScreen) Harness.currentScene();
        until("recent rows", () -> cells(Harness.field(recent, "table")).length > 0);
        assertEquals("SH600000", ((String[]) Harness.field(recent, "codes"))[0]);
    }

    @Test
    public void b7HongKongIndicesFromCategoryList() throws Exception {
        category(2);
        assertTrue(Harness.waitForState(5006, 5000));
        QuoteMarketScreen hk = (QuoteMarketScreen) Harness.currentScene();
        until("HK index rows", () -> cells(Harness.field(hk, "listPanel")).length == 2);
        assertEquals("Hang Seng Index", cells(Harness.field(hk, "listPanel"))[0][0]);
    }

    @Test
    public void b7RmbRatesFromPortalLink() throws Exception {
        follow("13");
        assertTrue(Harness.waitForState(5005, 5000));
        Object page = Harness.currentScene();
        until("rates", () -> ((java.util.Vector) Harness.field(Harness.field(page, "infoPanel"), "subItems")).size() == 4);
        Object panel = Harness.field(page, "infoPanel"); // the reply builds a new panel
        assertEquals("USD", ((java.util.Vector) Harness.field(panel, "items")).elementAt(0));
        assertEquals("7.1234", ((java.util.Vector) Harness.field(panel, "subItems")).elementAt(0));
    }

    @Test
    public void b7GlobalIndicesAndB8ForexAreRefusedToAFreeUser() throws Exception {
        category(0);
        assertTrue("5001 needs paid right 0", Harness.waitForState(912, 5000));
        Harness.press(-5); // 确定: back on the list, no empty page left behind
        assertTrue(Harness.waitForState(1151, 5000));
        category(3);
        assertTrue("5002 needs paid right 1", Harness.waitForState(912, 5000));
        // The refused page must not stay on the stack as a ForexScreen.
        assertTrue(BaseCanvas.getInstance().findScene(5002) == null || !(BaseCanvas.getInstance().findScene(5002) instanceof ForexScreen));
        Harness.press(-5);
        assertTrue(Harness.waitForState(1151, 5000));
        // ForexScreen(5002), as QuoteMarketScreen(5002) opens it in its place, refuses the same way.
        Harness.home();
        BaseCanvas.getInstance().setScene(new ForexScreen(5002));
        assertTrue(Harness.waitForState(912, 5000));
        Harness.press(-5);
        assertTrue(Harness.waitForState(1000, 5000));
    }

    @Test
    public void b9FuturesTreeToQuotes() throws Exception {
        category(1);
        assertTrue(Harness.waitForState(4100, 5000));
        StockListScreen tree = (StockListScreen) Harness.currentScene();
        until("groups", () -> ((java.util.Vector) Harness.field(tree, "filteredItems")).size() == 2);
        Harness.press(-5); // FIRE on the first group (Index futures); the soft key bar's 1006 must not break it
        assertTrue(Harness.waitForState(4101, 5000));
        StockListScreen quotes = (StockListScreen) Harness.currentScene(); // the group page shows its first leaf
        until("futures rows", () -> cells(Harness.field(quotes, "quoteTable")).length == 2);
        assertEquals("CSI300 Fut Dec", cells(Harness.field(quotes, "quoteTable"))[0][0]);
        assertEquals("3526.8", cells(Harness.field(quotes, "quoteTable"))[0][1]);
    }

    @Test
    public void b10FundListToNavChart() throws Exception {
        category(4);
        assertTrue(Harness.waitForState(2601, 5000));
        FundPage list = (FundPage) Harness.currentScene();
        until("fund rows", () -> cells(Harness.field(list, "dataTable")).length == 2);
        assertEquals("4.1250", cells(Harness.field(list, "dataTable"))[0][1]);
        // Posts FIRE with no sender, as the list's key handling does for the selected row.
        list.onResult(new Message(1006, 0, null)); // FIRE on the first fund
        assertTrue(Harness.waitForState(2611, 5000));
        Object chart = Harness.field(Harness.currentScene(), "chartView");
        until("NAV chart", () -> ((int[][]) Harness.field(chart, "samples")).length == 60);
        assertEquals("OF110011", AppState.selectedName);
    }

    @Test
    public void b11CommentaryAndF10FromStockMenu() throws Exception {
        StockDetailPage page = stockPage("SH600000");
        choose(page, (SelectMenu) Harness.field(page, "tabMenu"), "实时解盘", 3000);
        assertTrue(Harness.waitForState(2200, 5000));
        Object box = Harness.field(Harness.currentScene(), "infoBox");
        until("commentary", () -> String.valueOf(Harness.field(box, "title")).contains("14:58 Last trades at 10.66"));
        // Closes the commentary so that the second choose acts on the same stock page.
        BaseCanvas.getInstance().removeScene(Harness.currentScene(), true); // 返回
        choose(page, (SelectMenu) Harness.field(page, "tabMenu"), "F10信息", 3000);
        assertTrue(Harness.waitForEvent("/stock/SH/600000/index.wml 200", 10000));
    }

    @Test
    public void b11StockWithoutCommentarySaysSo() throws Exception {
        follow("@kline=SZ000001");
        assertTrue(Harness.waitForState(2100, 10000));
        ((KlineScreen) Harness.currentScene()).onResult(new Message(1006, 0, null)); // FIRE: the time-share page
        assertTrue(Harness.waitForState(2000, 5000));
        StockDetailPage page = (StockDetailPage) Harness.currentScene();
        await(page, "chartView");
        choose(page, (SelectMenu) Harness.field(page, "tabMenu"), "实时解盘", 3000);
        assertTrue(Harness.waitForState(2200, 5000));
        Object box = Harness.field(Harness.currentScene(), "infoBox");
        until("no commentary", () -> String.valueOf(Harness.field(box, "title")).contains("没有更多实时解盘信息"));
    }

    @Test
    public void b12AttentionTrendFromStockMenu() throws Exception {
        StockDetailPage page = stockPage("SH600000");
        choose(page, (SelectMenu) Harness.field(page, "tabMenu"), "关注度", 3000);
        assertTrue(Harness.waitForState(2150, 5000));
        Object trend = Harness.currentScene();
        until("attention rows", () -> ((String[][]) Harness.field(trend, "rows")).length == 5);
        assertEquals("Pudong Bank", AppState.selectedCode);
    }

    @Test
    public void unknownCodeShowsDataDoesNotExist() throws Exception {
        Harness.home();
        AppState.selectedName = "SH999999"; // as a portal @min= link with a code the server doesn't know
        BaseCanvas.getInstance().setScene(new StockDetailPage((byte) 0));
        assertTrue(Harness.waitForState(911, 10000));
    }

    @Test
    public void klineLeftEdgeLoadsTheOlderPage() throws Exception {
        follow("@kline=SZ000001");
        assertTrue(Harness.waitForState(2100, 10000));
        KlineScreen page = (KlineScreen) Harness.currentScene();
        IndicatorChart chart = (IndicatorChart) Harness.field(page, "chart");
        int[][] first = (int[][]) await(chart, "bars");
        int firstDate = chart.getFirstDate();
        assertTrue(firstDate != 0);
        page.onResult(new Message(1004, 0, chart)); // the chart's left edge
        // Waits until bars is both replaced and non-null, since the reload may clear it first.
        until("older bars", () -> Harness.field(chart, "bars") != first && Harness.field(chart, "bars") != null);
        int[][] older = (int[][]) Harness.field(chart, "bars");
        // The bar's first cell is compared with getFirstDate, so the older page's last bar is the
        // one shown first before.
        assertEquals(firstDate, older[older.length - 1][0]); // the older page ends at the bar shown first
    }
}
