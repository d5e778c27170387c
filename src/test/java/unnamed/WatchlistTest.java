/*
 * Drives the running program with key presses to check watchlist display, editing, syncing, column
 * settings and stock search. Results are read from the current scene's private fields, from
 * AppState and from the "dazhihui" record store. The helpers seed the watchlist, step focus
 * through the home portal and menus until the wanted label is selected, type digits and letters,
 * and poll for a state or condition for up to ten seconds. Each test starts with Harness.home()
 * and the @After hook returns there, so no test depends on the screen another left behind. Tests
 * that change globals (login fields, AppState statics, the column setting) restore them in finally
 * blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * Watchlist and search jobs (D1-D5, E1-E3) through the running program, against the
 * stand-in's data.txt (stocks SH000001, SZ399001, SH600000, SZ000001; users demo, trader).
 */
public class WatchlistTest {

    /** Fixture: the watchlist as the record store holds it, default columns. */
    private static void watchList(String... codes) {
        // The list is set before saveFreeStock so the stored copy matches it; emptying SMLS keeps
        // a column choice written by another test (d5 writes one) from changing the table's shape.
        AppState.watchList = new Vector(Arrays.asList(codes));
        StockUtils.saveFreeStock();
        new RmsStore("dazhihui").putString("SMLS", "");
    }

    private static Vector stored(String key) {
        // Decodes the stored bytes as a string vector, the same form the tests compare with
        // AppState lists: "STOCK_FREE" for the watchlist, "STOCK_LATER" for recently viewed
        // stocks.
        return new DataReader(new RmsStore("dazhihui").getBytes(key)).readStringVector();
    }

    private static void waitUntil(String what, java.util.concurrent.Callable<Boolean> c) throws Exception {
        // Polls every 50 ms for up to 10 s; the assert calls c once more, so a condition that
        // turns true at the deadline still passes, and a failure shows the state and the server's
        // events.
        long end = System.currentTimeMillis() + 10000;
        while (!c.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(what + "; state " + Harness.currentState() + ", server saw " + Harness.events(), c.call());
    }

    private static void waitState(int state) throws Exception {
        assertTrue("state " + state + " not reached: " + Harness.currentState() + ", server saw " + Harness.events(),
                Harness.waitForState(state, 10000));
    }

    /** Home portal link 8 (My watchlist): the page once its table holds the 2955 reply. */
    private static SelfStockPage openWatchlist() throws Exception {
        portalLink(8);
        waitState(1100);
        final SelfStockPage page = (SelfStockPage) Harness.currentScene();
        // Reaching state 1100 alone is not enough for the tests that read cells; this waits until
        // stockCodes is set.
        waitUntil("table not filled", () -> Harness.field(page, "stockCodes") != null);
        return page;
    }

    /** Home portal link 10 (Stock search). */
    private static void openSearch() throws Exception {
        portalLink(10);
        waitState(1400);
    }

    /** Moves the home web panel's focus to link n (down: next link, up: previous), then FIRE. */
    private static void portalLink(int n) throws Exception {
        TextViewer web = (TextViewer) Harness.field(Harness.currentScene(), "webPage");
        // The focused link's text is the panel label with n appended, so the loops stop once that
        // text is focused.
        String link = web.getLabel() + n;
        // Tries down first, then up if the target lies above; at most 12 presses each way, after
        // which the assert fails.
        for (int i = 0; i < 12 && !link.equals(web.getText()); i++) {
            Harness.press(-2);
        }
        for (int i = 0; i < 12 && !link.equals(web.getText()); i++) {
            Harness.press(-1);
        }
        assertEquals(link, web.getText());
        Harness.press(-5);
    }

    /** Digits as typed; a letter as multi-tap after '*' (letters mode) and back. */
    private static void type(String text) throws Exception {
        // Index k holds the letters on key k. A letter at position p on its key costs p+1 presses
        // of that key, e.g. 'S' (index 3 in "PQRS") presses key 7 four times and 'C' presses key 2
        // three times. Other keys get none, because indexOf gives -1; a lowercase letter therefore
        // gets no presses at all.
        String[] keys = {"", ".", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
        for (char ch : text.toCharArray()) {
            if (Character.isDigit(ch)) {
                // The digit's char code is its key code, because Canvas.KEY_NUM0 is 48, the code
                // of '0'.
                Harness.press(ch);
                continue;
            }
            Harness.press('*');
            for (int k = 2; k <= 9; k++) {
                for (int n = 0; n <= keys[k].indexOf(ch); n++) {
                    Harness.press(Canvas.KEY_NUM0 + k);
                }
            }
            Harness.press('*');
        }
    }

    /** Left soft key opens the page's menu; down to the item, FIRE (a submenu item: path "item/sub"). */
    private static void menu(String path) throws Exception {
        Harness.press(-6);
        for (String item : path.split("/")) {
            // Read again after every FIRE because a submenu item opens a new SelectMenu; "a/b"
            // selects a, then b in the submenu.
            SelectMenu m = (SelectMenu) Harness.currentScene();
            for (int i = 0; i < 12 && !m.getSelectedText().equals(item); i++) {
                Harness.press(-2);
            }
            assertEquals(item, m.getSelectedText());
            Harness.press(-5);
        }
    }

    /** The headless emulator never paints; list widgets make their scroll bar on first paint. */
    private static void paint() {
        ((StockPage) Harness.currentScene()).paint(Image.createImage(176, 220).getGraphics());
    }

    private static String message() throws Exception {
        return (String) Harness.messageText();
    }

    private static String[][] cells(SelfStockPage page) throws Exception {
        // Reads the private cell grid of the page's table, one row per stock; d1 finds the name in
        // column 0, a price in column 1 and the code in column 16.
        return (String[][]) Harness.field(Harness.field(page, "stockTable"), "cells");
    }

    /** Leaves the program on the home screen (StartTest waits for it without Harness.home()). */
    @After
    public void backHome() throws Exception {
        Harness.home();
    }

    @Test
    public void d1WatchlistShowsQuotesNewestFirstAndUnknownCodesGreyed() throws Exception {
        Harness.home();
        // SH999999 is not among the server's stocks, so it has to come back as a placeholder row.
        watchList("SZ399001", "SH600000", "SZ000001", "SH999999");
        SelfStockPage page = openWatchlist();
        String[][] cells = cells(page);
        assertEquals(4, cells.length);
        // Codes the server doesn't know come first as placeholders, then the rows in request order.
        assertEquals("未知股票", cells[0][0]);
        assertEquals("SH999999", cells[0][16]);
        assertEquals("Ping An Bank", cells[1][0]);
        assertEquals("12.47", cells[1][1]);
        assertEquals("Pudong Bank", cells[2][0]);
        assertEquals("SZSE Component", cells[3][0]);
        // The title carries the range of rows shown, 1 to 4 for four stocks.
        assertEquals("我的自选[1-4]", Harness.field(Harness.field(page, "titleBar"), "title"));
    }

    @Test
    public void d2AddCurrentStockFromDetailMenuUpToHundred() throws Exception {
        Harness.home();
        watchList("SZ399001");
        openSearch();
        type("600000");
        Harness.press(-5);
        waitState(1420); // the stand-in lists the one stock ending in 600000
        Harness.press(-5);
        waitState(2000);
        final BaseScreen detail = Harness.currentScene();
        // Waits for both the selected code and the chart, so the menu acts on the loaded SH600000
        // page.
        waitUntil("detail page never got SH600000", () -> "SH600000".equals(AppState.selectedName)
                && Harness.field(detail, "chartView") != null);
        menu("加入自选");
        // The added code goes to the end, and the next line shows it is saved at once.
        assertEquals(Arrays.asList("SZ399001", "SH600000"), AppState.watchList);
        assertEquals(AppState.watchList, stored("STOCK_FREE"));

        // A full list (100) refuses the next stock and stays as it was.
        Vector full = new Vector();
        for (int i = 0; i < 100; i++) {
            // Builds 100 distinct codes, e.g. i = 0 gives "SZ30" + 1000 = "SZ301000", up to
            // "SZ301099".
            full.addElement("SZ30" + (1000 + i));
        }
        // Only the in-memory list is replaced; the stored copy still holds two codes.
        AppState.watchList = full;
        menu("加入自选");
        waitState(910);
        assertTrue(message(), message().startsWith("您保存的自选股已经达到最大值100"));
        assertEquals(100, AppState.watchList.size());
        assertFalse(AppState.watchList.contains("SH600000"));
    }

    @Test
    public void d3EditReorderDeleteAndAddByCode() throws Exception {
        Harness.home();
        watchList("SZ399001", "SH600000", "SZ000001");
        openWatchlist();
        menu("批量处理");
        waitState(1101);
        final BaseScreen edit = Harness.currentScene();
        final WatchlistView view = (WatchlistView) Harness.field(edit, "watchlistView");
        waitUntil("edit list not filled", () -> view.getSize() == 4);
        assertEquals("Pudong Bank", view.getNames().elementAt(1));
        // One down selects SH600000, which the menu then moves above SZ399001.
        Harness.press(-2);
        menu("上移");
        assertEquals(Arrays.asList("SH600000", "SZ399001", "SZ000001", ""), view.getCodes());
        // The next down lands on SZ399001, which the delete removes.
        Harness.press(-2);
        menu("删除");
        assertEquals(Arrays.asList("SH600000", "SZ000001", ""), view.getCodes());
        // Down to the empty entry; the typed code is looked up, taking the size back to 4.
        Harness.press(-2);
        type("399001");
        Harness.press(-5);
        waitUntil("typed code not looked up", () -> view.getSize() == 4);
        assertEquals("SZSE Component", view.getNames().elementAt(2));
        Harness.press(-7);
        waitState(1100);
        // Leaving saves the edited order; the empty entry is not saved.
        assertEquals(Arrays.asList("SH600000", "SZ000001", "SZ399001"), AppState.watchList);
        assertEquals(AppState.watchList, stored("STOCK_FREE"));
    }

    @Test
    public void d3SeveralMatchesPickOneDuplicateDroppedAndEarlyLeaveKeepsList() throws Exception {
        Harness.home();
        watchList("SH600000");
        openWatchlist();
        menu("批量处理");
        waitState(1101);
        final WatchlistView view = (WatchlistView) Harness.field(Harness.currentScene(), "watchlistView");
        // One code plus the empty entry.
        waitUntil("edit list not filled", () -> view.getSize() == 2);
        Harness.press(-2);
        type("000001");
        Harness.press(-5);
        // 000001 ends both SH000001 and SZ000001, so a pick list opens instead of a direct lookup.
        waitState(1102);
        paint();
        // Down then FIRE picks the second match, SZ000001 here.
        Harness.press(-2);
        Harness.press(-5);
        waitState(1101);
        assertEquals(Arrays.asList("SH600000", "SZ000001", ""), view.getCodes());
        // A code already in the list is marked and dropped on leaving.
        type("600000");
        Harness.press(-5);
        waitUntil("duplicate not marked", () -> "重复代码".equals(view.getNames().lastElement()));
        Harness.press(-7);
        waitState(1100);
        // The entry marked as a duplicate is left out of the saved list.
        assertEquals(Arrays.asList("SH600000", "SZ000001"), AppState.watchList);

        // Leaving before the list has arrived keeps the watchlist.
        WatchlistEditScreen early = new WatchlistEditScreen();
        BaseCanvas.getInstance().setScene(early);
        // The result comes straight after setScene, before any list reply, and the checks below
        // find list and store unchanged.
        early.onResult(new Message(1008, 0, null));
        waitState(1100);
        assertEquals(Arrays.asList("SH600000", "SZ000001"), AppState.watchList);
        assertEquals(AppState.watchList, stored("STOCK_FREE"));
    }

    /** Runs body logged in as the user LoginScreen2 leaves behind (name in appVersion, password in deviceId). */
    private static void loggedIn(String name, String password, Runnable body) {
        // Saved and put back in finally, so a failing body doesn't leave another test logged in.
        String n = AppState.appVersion, p = AppState.deviceId;
        AppState.appVersion = name;
        AppState.deviceId = password;
        try {
            body.run();
        } finally {
            AppState.appVersion = n;
            AppState.deviceId = p;
        }
    }

    private interface Steps {
        void run() throws Exception;
    }

    /**
     * Wraps checked exceptions so Steps bodies fit a Runnable; assertion failures are Errors and
     * pass through unwrapped.
     */
    private static Runnable steps(final Steps s) {
        return () -> {
            try {
                s.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

    @Test
    public void d4SyncMergesServerListAndUploadsIt() throws Exception {
        Harness.home();
        watchList("SH000001");
        openWatchlist();
        loggedIn("demo", "demo123", steps(() -> {
            menu("自选股同步/自选股同步");
            waitUntil("sync not finished", () -> Harness.currentState() == 912 && message().contains("同步成功"));
        }));
        // data.txt watch.demo: SH600000|SZ399001|SZ000001, merged after the local code.
        assertEquals(Arrays.asList("SH000001", "SH600000", "SZ399001", "SZ000001"), AppState.watchList);
        assertEquals(AppState.watchList, stored("STOCK_FREE"));
    }

    @Test
    public void d4UploadThenDownloadNeedsLoginAndRightPassword() throws Exception {
        Harness.home();
        watchList("SZ000001", "SH600000");
        openWatchlist();
        loggedIn("", "", steps(() -> {
            menu("自选股同步/自选股上传");
            waitState(504); // not logged in: the user login page
        }));
        Harness.home();
        openWatchlist();
        loggedIn("trader", "wrong", steps(() -> {
            menu("自选股同步/自选股上传");
            waitUntil("no refusal", () -> Harness.currentState() == 912 && message().contains("失败"));
            assertEquals("自选股上传失败,您的密码错误", message());
        }));
        Harness.home();
        openWatchlist();
        loggedIn("trader", "abcd2468", steps(() -> {
            menu("自选股同步/自选股上传");
            waitUntil("upload not finished", () -> Harness.currentState() == 912 && message().contains("上传成功"));
            // After the upload the local list is cut to one code; the download then brings back
            // the uploaded two, so unlike sync it replaces rather than merges.
            watchList("SH000001");
            Harness.home();
            openWatchlist();
            menu("自选股同步/自选股下载");
            waitUntil("download not finished", () -> Harness.currentState() == 912 && message().contains("下载成功"));
        }));
        assertEquals(Arrays.asList("SZ000001", "SH600000"), AppState.watchList);
    }

    @Test
    public void d5HiddenColumnLeavesTableAndIsKept() throws Exception {
        Harness.home();
        watchList("SH600000", "SZ000001");
        final SelfStockPage page = openWatchlist();
        try {
            menu("字段设置");
            waitState(1004);
            Harness.press(-2);
            Harness.press(-5); // unticks 最新
            Harness.press(-7);
            waitState(1100);
            // Two rows of 16 columns; d1 reads column 16, so the default table is wider by at
            // least one.
            waitUntil("table not rebuilt", () -> cells(page).length == 2 && cells(page)[0].length == 16);
            String[] headers = (String[]) Harness.field(Harness.field(page, "stockTable"), "headers");
            // The column that followed the name before is gone, so the next one moves up to index
            // 1.
            assertEquals("涨幅%", headers[1]);
            assertEquals("Ping An Bank", cells(page)[0][0]);
            // The saved setting has -1 as its second entry, where the unticked column was.
            assertTrue(new RmsStore("dazhihui").getString("SMLS").startsWith("0&-1&2&"));
        } finally {
            new RmsStore("dazhihui").putString("SMLS", "");
        }
    }

    @Test
    public void e1PinyinInitialsWithSeveralMatchesOpenTheMatchList() throws Exception {
        Harness.home();
        openSearch();
        Harness.press(-5); // nothing typed: ignored
        assertEquals(1400, Harness.currentState());
        type("SC");
        // The text field shows the letters, confirming the '*' mode switch and multi-tap counts.
        assertEquals("SC", ((NumberField) Harness.field(Harness.currentScene(), "inputField")).getText().toString());
        Harness.press(-5);
        waitState(1420);
        paint();
        // Down then FIRE picks the second match, which opens SZ399001.
        Harness.press(-2);
        Harness.press(-5);
        waitState(2000);
        // The 2939 reply puts the stock last in the recently viewed list and saves that.
        waitUntil("detail page never got SZ399001", () -> "SZ399001".equals(AppState.recentList.lastElement()));
        // selectedCode holds the stock's name here, while d2 finds the code in selectedName.
        assertEquals("SZSE Component", AppState.selectedCode);
        assertEquals(AppState.recentList, stored("STOCK_LATER"));
    }

    @Test
    public void e2ShortcutCodesOpenTheirPages() throws Exception {
        // Each pair is a typed shortcut and the state it must reach; every time the home scene
        // (1000) must still exist and the search scene (1400) must be gone.
        String[][] cases = {{"03", "2000"}, {"06", "1100"}, {"60", "4002"}};
        for (String[] c : cases) {
            Harness.home();
            openSearch();
            type(c[0]);
            Harness.press(-5);
            waitState(Integer.parseInt(c[1]));
            assertEquals(1000, BaseCanvas.getInstance().findScene(1000).getState());
            assertTrue(BaseCanvas.getInstance().findScene(1400) == null);
        }
        // Checked once after all three cases have run.
        assertEquals("SH000001", AppState.selectedName);
    }

    @Test
    public void e3Max911ShowsDiagnostics() throws Exception {
        Harness.home();
        openSearch();
        // Letters are typed through the '*' mode, the digits directly.
        type("MAX911");
        Harness.press(-5);
        waitState(910);
        String text = message();
        assertTrue(text, text.contains("\n权限:0\n"));
        assertTrue(text, text.contains("\n版本:5.90\n"));
        assertTrue(text, text.startsWith("地址:127.0.0.1"));
    }

    /** What StartupScreen.loadSettings reads back from the record store after the jobs wrote it. */
    @Test
    public void watchlistAndRecentListComeBackFromTheRecordStore() throws Exception {
        Harness.home();
        // "SH" has only two characters, so loading must drop it.
        watchList("SH600000", "SZ000001", "SH");
        Map<Field, Object> saved = new HashMap<Field, Object>();
        // Snapshots every non-final static of AppState, because loadSettings may overwrite any of
        // them; finally puts them all back.
        for (Field f : AppState.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                saved.put(f, f.get(null));
            }
        }
        // Copied before recentList is emptied, so the reload can be compared with what was stored.
        Vector recent = (Vector) AppState.recentList.clone();
        try {
            AppState.watchList = new Vector();
            AppState.recentList = new Vector();
            // loadSettings is private and is called through reflection on a fresh StartupScreen.
            Method load = StartupScreen.class.getDeclaredMethod("loadSettings");
            load.setAccessible(true);
            load.invoke(new StartupScreen());
            // Codes of 3 characters or less are dropped when read back.
            assertEquals(Arrays.asList("SH600000", "SZ000001"), AppState.watchList);
            assertEquals(recent, AppState.recentList);
        } finally {
            for (Map.Entry<Field, Object> e : saved.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
        }
    }
}
