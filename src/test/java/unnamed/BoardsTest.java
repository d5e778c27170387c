package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Jobs C1-C6: rankings, period statistics, money flow, sector monitor, stock pools, theme
 * monitor (决策系统 menu 1150), as the free user the stand-in answers.
 */
public class BoardsTest {

    /** Home screen, 功能 (right soft key) opens the icon grid 1001; icon i (right arrow i times, fire); waits for state. */
    static BaseScreen openHomeIcon(int i, int state) throws Exception {
        // Every test starts from home, so the icon count always begins at icon 0.
        Harness.home();
        Harness.press(-7);
        assertTrue("icon grid 1001 not reached", Harness.waitForState(1001, 5000));
        // Key -4 is the right arrow; icon i takes i presses.
        for (int k = 0; k < i; k++) Harness.press(-4);
        Harness.press(-5);
        assertTrue("state " + state + " not reached; now " + Harness.currentState(), Harness.waitForState(state, 10000));
        return Harness.currentScene();
    }

    /** Home icon 4 opens 决策系统 (1150); row r of its list (down arrow r times, fire); waits for state. */
    static BaseScreen open1150(int r, int state) throws Exception {
        // Each call goes back home first, so calling this several times in one test is fine.
        openHomeIcon(4, 1150);
        for (int k = 0; k < r; k++) Harness.press(-2);
        Harness.press(-5);
        assertTrue("state " + state + " not reached; now " + Harness.currentState() + ", server saw " + Harness.events(),
                Harness.waitForState(state, 10000));
        return Harness.currentScene();
    }

    /** The rows a page's TableView holds once its reply arrived. */
    static String[][] tableRows(Object page, String tableField) throws Exception {
        // The reply comes from the server asynchronously, so the table is polled for up to 10 s;
        // an empty table counts as not arrived yet.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object t = Harness.field(page, tableField);
            Object rows = t == null ? null : Harness.field(t, "cells");
            if (rows != null && ((String[][]) rows).length > 0) return (String[][]) rows;
            Thread.sleep(100);
        }
        throw new AssertionError("no rows in " + tableField + "; server saw " + Harness.events());
    }

    static int row(String[][] rows, String name) {
        for (int i = 0; i < rows.length; i++) if (name.equals(rows[i][0])) return i;
        // -1 when absent; the ordering asserts rely on this, so an absent name sorts before all
        // others and "< 0" means "not listed".
        return -1;
    }

    @Test
    public void c1RankingListsStocksOfTheMarketSortedByChangeAndUpOnTopRowReversesIt() throws Exception {
        BaseScreen page = openHomeIcon(2, 4002);
        String[][] rows = tableRows(page, "table");
        // data.txt: China Merchants Bank +1.87%, Pudong Bank +1.52%, East Money -3.15%; the bond is no A share.
        assertTrue(Arrays.deepToString(rows), row(rows, "China Merchants Bank") < row(rows, "Pudong Bank")
                && row(rows, "Pudong Bank") < row(rows, "East Money") && row(rows, "Treasury 0107") < 0);
        // Column 2 holds the change in percent without a sign or percent mark.
        assertEquals("1.87", rows[row(rows, "China Merchants Bank")][2]);
        // Up on the first row of the first page flips the sort order and asks again.
        Harness.press(-1);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !"East Money".equals(tableRows(page, "table")[0][0])) Thread.sleep(100);
        assertEquals("East Money", tableRows(page, "table")[0][0]);
    }

    @Test
    public void c1FiveMinuteMoversFrom1150ShowFourColumns() throws Exception {
        // Free user: row 0 is the stock pools (record 2949 gave pools), the theme monitor (rights bit 13) is hidden.
        BaseScreen page = open1150(4, 4002);
        String[][] rows = tableRows(page, "table");
        assertEquals(4, rows[0].length);
        assertTrue(Arrays.deepToString(rows), row(rows, "Pudong Bank") >= 0);
        assertEquals("5\u5206\u949f-\u6caa\u6df1\uff21\u80a1", Harness.field(Harness.field(page, "statusBar"), "title"));
        // 菜单 › 沪深市场 › 深证Ａ股 (fifth of the 13 five-minute markets): Shenzhen stocks only.
        Harness.press(-6);
        Harness.press(-5);
        for (int k = 0; k < 4; k++) Harness.press(-2);
        Harness.press(-5);
        assertTrue(Harness.waitForState(4005, 5000));
        rows = tableRows(Harness.currentScene(), "table");
        // Of the stocks with five-minute data only Ping An Bank is a Shenzhen A share, so exactly
        // one row is expected.
        assertEquals(Arrays.deepToString(rows), 1, rows.length);
        assertEquals("Ping An Bank", rows[0][0]);
        assertEquals("5\u5206\u949f-\u6df1\u8bc1\uff21\u80a1", Harness.field(Harness.field(Harness.currentScene(), "statusBar"), "title"));
    }

    @Test
    public void c2PeriodStatisticsSortBySevenDayChange() throws Exception {
        BaseScreen page = open1150(2, 4602);
        String[][] rows = tableRows(page, "pageControl");
        // data.txt period: 7-day change CMB 4.10, Pudong 2.50, Ping An -0.80, East Money -3.30.
        assertEquals(Arrays.deepToString(rows), "China Merchants Bank", rows[0][0]);
        assertTrue(row(rows, "Pudong Bank") < row(rows, "Ping An Bank") && row(rows, "Ping An Bank") < row(rows, "East Money"));
        // Column 7 holds the market code of the row's stock.
        assertEquals("SH600036", rows[0][7]);
        // 阶段统计-浏览 sorts the recently viewed codes as they come: FIRE on a row opens its stock.
        java.util.Vector recent = AppState.recentList;
        AppState.recentList = new java.util.Vector(Arrays.asList("SZ300059", "SZ000001", "SH600000", "SH600036"));
        try {
            Harness.home();
            BaseCanvas.getInstance().setScene(new StockRankPage(4609));
            page = Harness.await(4609);
            rows = tableRows(page, "pageControl");
            assertEquals(4, rows.length);
            // Down rows.length - 1 times lands on the last row, here 4 rows, so 3 presses.
            for (int i = 0; i < rows.length - 1; i++) Harness.press(-2);
            Harness.press(-5);
            assertTrue(Harness.waitForState(2000, 5000));
            assertEquals(rows[rows.length - 1][7], AppState.selectedName);
        } finally {
            AppState.recentList = recent;
        }
    }

    @Test
    public void c4SectorMonitorListsBoardsAndABoardItsMembers() throws Exception {
        BaseScreen page = open1150(3, 4500);
        String[][] rows = tableRows(page, "listView");
        // Banks: members' average change +1.59% on 1000.00; Internet: East Money -3.15%.
        assertEquals(Arrays.deepToString(rows), "Banks", rows[0][0]);
        assertEquals("Internet", rows[1][0]);
        // The board value is the base times one plus the average change: 1000.00 × 1.0159 =
        // 1015.90.
        assertEquals("1015.90", rows[0][1]);
        Harness.press(-1); // up on the first row flips the order
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !"Internet".equals(tableRows(page, "listView")[0][0])) Thread.sleep(100);
        assertEquals("Internet", tableRows(page, "listView")[0][0]);
        // After the flip Internet is on top, so fire opens the Internet board.
        Harness.press(-5);
        assertTrue(Harness.waitForState(4502, 5000));
        String[][] members = tableRows(Harness.currentScene(), "listView");
        // Row 0 is the board itself (its code and name from 2200), then its stock.
        assertEquals(Arrays.deepToString(members), 2, members.length);
        assertEquals("East Money", members[1][0]);
        assertEquals("SZ880491", members[0][9]);
        Harness.press(-2); // Down moves to the stock, on this page; FIRE opens it
        Harness.press(-5);
        assertTrue(Harness.waitForState(2000, 5000));
        assertEquals("SZ300059", AppState.selectedName);
    }

    /** C3, C4 SV money flow, C5 stock pools: paid rights 12/12/11, so the free user gets the refusal and no request. */
    @Test
    public void paidEntriesOf1150ShowTheRefusal() throws Exception {
        // Only events logged after this point are checked, so requests of earlier tests don't
        // count.
        int before = Harness.events().size();
        open1150(1, 912); // 追踪盘口资金 -> StockRankScreen(4702), checkAccess(12)
        assertEquals(912, Harness.currentState());
        open1150(5, 912); // SV资金流 -> checkAccess(12) before MarketBoardScreen(7000)
        assertNull(BaseCanvas.getInstance().findScene(7000));
        open1150(0, 912); // 五步选好股 -> StockPoolPage, checkAccess(11) before the risk notice
        assertNull(BaseCanvas.getInstance().findScene(2900));
        assertNull(BaseCanvas.getInstance().findScene(104));
        for (String e : Harness.events().subList(before, Harness.events().size())) {
            // Fails if a request names record 2955, 2950 or 2951 as a whole number inside its
            // records list.
            assertFalse(e, e.matches(".*records=\\[[^\\]]*\\b(2955|2950|2951)\\b.*"));
        }
        // C6: the theme monitor row needs rights bit 13, so the free user's 1150 list doesn't offer it.
        String[] labels = (String[]) Harness.field(Harness.field(BaseCanvas.getInstance().findScene(1150), "menuList"), "itemLabels");
        // Six rows, 0 to 5, the last one used above being 5.
        assertEquals(6, labels.length);
        for (String l : labels) assertFalse(l, l.startsWith("\u5b9e\u65f6\u4e3b\u9898\u76d1\u63a7"));
    }
}
