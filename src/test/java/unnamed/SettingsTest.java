/*
 * Drives the settings pages through the key-press harness the way a user would, then checks each
 * choice both in the "dazhihui" record store and in the AppState fields that
 * StartupScreen.loadSettings fills on a simulated restart. Every key press made through press
 * first paints the current scene off-screen, and each page change is awaited by page id with a
 * five-second limit, so steps run in order against the scene the harness reports. Each test saves
 * the AppState fields and store keys it touches and writes them back in a finally block, and
 * backHome returns to the home screen after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs L1-L8 of 系统设置 (SettingsPage 920), reached from the home screen's 功能 grid as a user does;
 * each setting is checked in the record store and in what StartupScreen.loadSettings reads back.
 */
public class SettingsTest {

    /**
     * Negative key codes passed to Harness.press for the arrows, fire and the two soft keys;
     * LEFT_SOFT is the key choose uses to confirm a list selection.
     */
    private static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Leaves the home screen for the tests that follow. */
    @After
    public void backHome() throws Exception {
        Harness.home();
    }

    /** Paints the current scene off-screen (the headless emulator never paints; lists build their scroll bars there). */
    private static void paint() throws Exception {
        BaseScreen s = Harness.currentScene();
        if (s != null) {
            // A fresh screen-sized image is made on each call, and nothing is drawn to a display.
            s.paint(Image.createImage(AppState.screenWidth, AppState.screenHeight).getGraphics());
        }
    }

    private static void press(int key) throws Exception {
        // Painting first gives lists their scroll bars before the key arrives, as they would have
        // on a device that painted between presses.
        paint();
        Harness.press(key);
    }

    private static void await(int state) throws Exception {
        // Fails with both page ids when the wanted page is not reached within 5000 ms; the new
        // page is then painted so its lists are ready for the next press.
        assertTrue("expected page " + state + ", now " + Harness.currentState(), Harness.waitForState(state, 5000));
        paint();
    }

    /** Home → 功能 (grid 1001) → the ninth icon 系统设置 → SettingsPage 920. */
    private static void openSettings() throws Exception {
        Harness.home();
        press(RIGHT_SOFT);
        await(1001);
        // Two DOWN and two RIGHT from the first icon land on the ninth icon in a grid three
        // columns wide (row 2, column 2, counted from 0); FIRE opens it.
        for (int k : new int[] {DOWN, DOWN, RIGHT, RIGHT, FIRE}) {
            press(k);
        }
        await(920);
    }

    private static SelectableListPanel list() throws Exception {
        // Reads the current scene's listPage field through Harness.field; the cast fails if that
        // field holds another type.
        return (SelectableListPanel) Harness.field(Harness.currentScene(), "listPage");
    }

    /** Moves the current list's selection to index and presses 选择; the next page id is expected. */
    private static void choose(int index, int next) throws Exception {
        // Steps one row at a time from the current selection: for from 1 and index 3, two DOWN
        // presses run and the UP loop does nothing; the assertion then catches any wrap or skip.
        int from = list().getSelectedIndex();
        for (int i = from; i < index; i++) press(DOWN);
        for (int i = from; i > index; i--) press(UP);
        assertEquals(index, list().getSelectedIndex());
        // The page that LEFT_SOFT opens is awaited at once, so a wrong page fails here rather than
        // in a later step.
        press(LEFT_SOFT);
        await(next);
    }

    /** 系统设置 → 功能设置 (946) → item → the page of that item. */
    private static void openFunction(int item, int page) throws Exception {
        openSettings();
        // Item 3 of 系统设置 is 功能设置, page 946.
        choose(3, 946);
        choose(item, page);
    }

    private static RmsStore rms() {
        // A new RmsStore on the "dazhihui" store is made per call; no handle is kept between
        // steps.
        return new RmsStore("dazhihui");
    }

    /** What a restart reads back: StartupScreen.loadSettings on a fresh start screen. */
    private static void restart() throws Exception {
        // loadSettings is private, so it is called by reflection; loginName is saved and put back
        // so the reload leaves the logged-in name as it was.
        String loginName = AppState.loginName;
        Method m = StartupScreen.class.getDeclaredMethod("loadSettings");
        m.setAccessible(true);
        // The new StartupScreen is built only to run loadSettings; its onEnter is not called here.
        m.invoke(new StartupScreen());
        AppState.loginName = loginName;
    }

    // ------------------------------------------------------------------ L1

    @Test
    public void serverRoomIsSavedAndShownAgain() throws Exception {
        // Path 系统设置, item 2 (945), item 0 opens the server room list 921 with three rooms;
        // choosing index 2 must store 3 under SERVER_CHOICE, one more than the index, and the
        // reload must put 3 into marginRight.
        openSettings();
        choose(2, 945);
        choose(0, 921);
        assertEquals(3, ((Vector) Harness.field(list(), "items")).size());
        int before = AppState.marginRight;
        try {
            choose(2, 945);
            assertEquals(3, rms().getInt("SERVER_CHOICE", 0));
            // Zeroing the field first proves the 3 seen after restart comes from the store.
            AppState.marginRight = 0;
            restart();
            assertEquals(3, AppState.marginRight);
            // Reopening the room list must preselect the saved room, shown as 联通机房.
            choose(0, 921);
            assertEquals("联通机房", list().getSelectedItem());
        } finally {
            rms().putInt("SERVER_CHOICE", before);
            AppState.marginRight = before;
        }
    }

    @Test
    public void internetChoiceRunsTheNextStartOverTheSocket() throws Exception {
        openSettings();
        choose(2, 945);
        // Item 1 of page 945 opens the four-entry network list 922; index 0 stores GPRS_CHOICE 1,
        // and the reload copies it to marginTop.
        choose(1, 922);
        assertEquals(4, ((Vector) Harness.field(list(), "items")).size());
        int before = rms().getInt("GPRS_CHOICE", 0);
        MainCanvas canvas = (MainCanvas) BaseCanvas.getInstance();
        try {
            choose(0, 945);
            assertEquals(1, rms().getInt("GPRS_CHOICE", 0));
            restart();
            assertEquals(1, AppState.marginTop);
            int seen = Harness.events().size();
            // a normal request: 我的自选 asks for its quotes
            Harness.home();
            press(RIGHT_SOFT);
            await(1001);
            press(FIRE);
            await(1100);
            // Only events logged after seen count, so requests from earlier steps cannot satisfy
            // the check.
            String socket = waitForEventAfter(seen, "2955");
            assertTrue("no request over the socket: " + Harness.events(), socket != null && socket.startsWith("SOCKET"));
            assertTrue(socket, canvas.connection.isConnected());
            // idle for 30 s of frames: the canvas sends the heartbeat 2207 over the same socket
            seen = Harness.events().size();
            // hitCount is set relative to flagFour and lineSpacing * 30 so that the single paint
            // below meets the 30-second idle condition without waiting.
            AppState.hitCount = AppState.flagFour - AppState.lineSpacing * 30 - 1;
            canvas.paint(Image.createImage(AppState.screenWidth, AppState.screenHeight).getGraphics());
            assertNotNull("no heartbeat: " + Harness.events(), waitForEventAfter(seen, "SOCKET records=[2207]"));
            // The pause gives the connection time to read the reply; an empty queue afterwards
            // means the 2207 answer was consumed.
            Thread.sleep(300);
            assertEquals("heartbeat reply not read", 0, canvas.connection.getQueueSize());
        } finally {
            rms().putInt("GPRS_CHOICE", before);
            AppState.marginTop = before;
            // The socket opened by this test is closed even when an assertion fails.
            if (canvas.connection != null) canvas.connection.close();
        }
    }

    /**
     * Polls the shared event log every 50 ms for up to 10 s and returns the first entry at or
     * after index that contains text, or null on timeout; a null result therefore costs the full
     * 10 s.
     */
    private static String waitForEventAfter(int index, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            List<String> e = Harness.events();
            for (int i = index; i < e.size(); i++) {
                if (e.get(i).contains(text)) return e.get(i);
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static String message() throws Exception {
        // String.valueOf turns a null message into "null", so assertions compare text instead of
        // throwing.
        return String.valueOf(Harness.messageText());
    }

    // ------------------------------------------------------------------ L2, L3, L4

    @Test
    public void fontSizeChangesTheFontAndAsksForARestartOnlyWhenChanged() throws Exception {
        openFunction(0, 924);
        int before = AppState.fontSizeIndex;
        javax.microedition.lcdui.Font font = AppState.baseFont;
        int height = AppState.fontHeight, chinese = AppState.chineseCharWidth, digit = AppState.digitWidth;
        // The chosen index always differs from the current setting: before 2 gives target 2 and
        // stores 3, any other before gives target 1 and stores 2, so the restart notice must
        // appear.
        int target = before == 2 ? 2 : 1;
        try {
            choose(target, 910);
            // A changed size opens notice page 910, whose text starts with 字体已经改动, and FONT_CHOICE
            // holds index + 1.
            assertTrue(message(), message().startsWith("字体已经改动"));
            assertEquals(target + 1, rms().getInt("FONT_CHOICE", 0));
            assertEquals(AppState.baseFont.getHeight(), AppState.fontHeight);
            // Putting the old font back before onEnter shows StartupScreen rebuilds baseFont from
            // the stored choice: stored 2 must give SIZE_LARGE, 3 must give SIZE_SMALL.
            AppState.baseFont = font;
            new StartupScreen().onEnter();
            assertEquals(target + 1, AppState.fontSizeIndex);
            assertEquals(target == 1 ? javax.microedition.lcdui.Font.SIZE_LARGE : javax.microedition.lcdui.Font.SIZE_SMALL,
                    AppState.baseFont.getSize());
            // the same choice again: saved, no restart notice
            press(LEFT_SOFT);
            await(946);
            choose(0, 924);
            assertEquals(target, list().getSelectedIndex());
            choose(target, 946);
        } finally {
            rms().putInt("FONT_CHOICE", before);
            AppState.fontSizeIndex = before;
            AppState.baseFont = font;
            AppState.fontHeight = height;
            AppState.chineseCharWidth = chinese;
            AppState.digitWidth = digit;
        }
    }

    @Test
    public void touchOffDropsTheTouchBarFromTheSettingsPages() throws Exception {
        openFunction(1, 925);
        int before = AppState.layoutType, stored = rms().getInt("TOUCH_CHOICE", 0);
        // Touch must be on (layoutType 1) at the start; choosing index 1 sets both layoutType and
        // TOUCH_CHOICE to 2.
        assertEquals(1, before);
        try {
            choose(1, 946);
            assertEquals(2, AppState.layoutType);
            assertEquals(2, rms().getInt("TOUCH_CHOICE", 0));
            AppState.layoutType = 1;
            restart();
            assertEquals(2, AppState.layoutType);
            openSettings();
            // With touch off, the settings page has no bannerView, and its list is as tall as
            // navButtonQ.
            assertNull(Harness.field(Harness.currentScene(), "bannerView"));
            assertEquals(AppState.navButtonQ.height, list().height);
        } finally {
            rms().putInt("TOUCH_CHOICE", stored);
            AppState.layoutType = before;
        }
    }

    @Test
    public void rankingRefreshIntervalIsSavedAndShownAgain() throws Exception {
        openFunction(2, 927);
        assertEquals(3, ((Vector) Harness.field(list(), "items")).size());
        int before = AppState.iconSize, stored = rms().getInt("FLASH_TABLE", 0);
        try {
            // Item 0 of 927 opens the 综合排行 choices 928; its index 3 stores 30 in both FLASH_TABLE
            // and iconSize.
            choose(0, 928);
            choose(3, 927);
            assertEquals(30, AppState.iconSize);
            assertEquals(30, rms().getInt("FLASH_TABLE", 0));
            // Setting a value other than 30 before the reload proves loadSettings reads it back.
            AppState.iconSize = 5;
            restart();
            assertEquals(30, AppState.iconSize);
            choose(0, 928);
            assertEquals("30秒", list().getSelectedItem());
        } finally {
            rms().putInt("FLASH_TABLE", stored);
            AppState.iconSize = before;
            AppState.itemHeight = before;
        }
    }

    /** Milliseconds from the first quote request after event seen to the next one: the page's re-send. */
    private static long resendMillis(int seen) throws Exception {
        // first stays 0 until a records= entry is seen; times are taken when the poll notices an
        // entry, so each gap can be off by up to one 50 ms poll.
        long first = 0;
        for (long end = System.currentTimeMillis() + 25000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            List<String> e = Harness.events();
            int n = 0;
            // Counts each entry containing records= since seen, whatever request it belongs to.
            for (int i = seen; i < e.size(); i++) if (e.get(i).contains("records=")) n++;
            if (n > 0 && first == 0) first = System.currentTimeMillis();
            // Returns on the second request; polling runs for up to 25 s before the test fails.
            if (n > 1) return System.currentTimeMillis() - first;
        }
        throw new AssertionError("the page's request was not sent again: " + Harness.events());
    }

    @Test
    public void refreshIntervalsApplyToTheirPages() throws Exception {
        Harness.home();
        // Each page's interval lives in its own AppState field and store key, and all are saved so
        // the finally block can restore them.
        int[] before = {AppState.iconSize, AppState.padding, AppState.rowGap, AppState.itemHeight};
        String[] keys = {"FLASH_TABLE", "FLASH_MIN", "FLASH_KLINE"};
        int[] stored = {rms().getInt(keys[0], 0), rms().getInt(keys[1], 0), rms().getInt(keys[2], 0)};
        try {
            openFunction(2, 927);
            choose(0, 928);
            choose(0, 927); // 综合排行 5秒
            choose(1, 929);
            choose(1, 927); // 分时界面 10秒
            choose(2, 930);
            choose(1, 927); // K线界面 10秒
            int seen = Harness.events().size();
            QuotesTest.homeIcon(3); // 大盘指数
            long ms = resendMillis(seen);
            // With 5 s set, the gap between the first and second 大盘指数 request must fall between
            // 4.5 and 8 s; the 10 s pages below get 9.5 to 13.5 s, leaving room for polling delay.
            assertTrue(ms + " ms", ms > 4500 && ms < 8000);
            seen = Harness.events().size();
            QuotesTest.follow("@min=SH600000");
            ms = resendMillis(seen);
            assertTrue("time-share " + ms + " ms", ms > 9500 && ms < 13500);
            seen = Harness.events().size();
            QuotesTest.follow("@kline=SZ000001");
            ms = resendMillis(seen);
            assertTrue("K-line " + ms + " ms", ms > 9500 && ms < 13500);
        } finally {
            for (int i = 0; i < keys.length; i++) rms().putInt(keys[i], stored[i]);
            AppState.iconSize = before[0];
            AppState.padding = before[1];
            AppState.rowGap = before[2];
            AppState.itemHeight = before[3];
        }
    }

    // ------------------------------------------------------------------ L5

    private static ListView shortcuts() throws Exception {
        // The shortcut page keeps its checkbox list in listView, not in listPage.
        return (ListView) Harness.field(Harness.currentScene(), "listView");
    }

    @Test
    public void shortcutChoiceChangesTheHomeIconsAfterRestart() throws Exception {
        openFunction(3, 939);
        // Cloned so the original values survive whatever the page writes into AppState.palette.
        int[] before = (int[]) AppState.palette.clone();
        try {
            assertEquals(4, shortcuts().countEnabled());
            // 最新浏览 off, 决策系统 on
            for (int k : new int[] {DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, FIRE}) {
                press(k);
            }
            press(RIGHT_SOFT);
            await(946);
            // RIGHT_SOFT saves: the four enabled codes come first and the rest follow as negative
            // values, and MIS holds the same array as text.
            assertEquals("[1, 3, 4, 5, -2, -6, -7, -8, -9]", java.util.Arrays.toString(AppState.palette));
            assertEquals(StockUtils.intArrayToString(AppState.palette), rms().getString("MIS"));
            AppState.palette = before.clone();
            restart();
            // After the reload the second slot holds 3, so the second home icon now opens page
            // 4002.
            assertEquals(3, AppState.palette[1]);
            // the second home icon, 最新浏览 before, now opens 涨跌排行
            Harness.home();
            press(RIGHT);
            press(FIRE);
            await(4002);
        } finally {
            AppState.palette = before;
            rms().putString("MIS", StockUtils.intArrayToString(before));
        }
    }

    @Test
    public void shortcutsNeedExactlyFourIcons() throws Exception {
        openFunction(3, 939);
        int[] before = (int[]) AppState.palette.clone();
        String stored = rms().getString("MIS");
        // DOWN then FIRE toggles one icon off, leaving three enabled.
        for (int k : new int[] {DOWN, FIRE}) {
            press(k);
        }
        assertEquals(3, shortcuts().countEnabled());
        press(RIGHT_SOFT);
        // Saving with three opens message page 912, and neither the palette nor MIS changes.
        await(912);
        assertEquals("必须选择四个快捷图标", message());
        assertEquals(java.util.Arrays.toString(before), java.util.Arrays.toString(AppState.palette));
        assertEquals(stored, rms().getString("MIS"));
    }

    // ------------------------------------------------------------------ L6, L7

    @Test
    public void poolAlarmsAreRefusedToTheFreeUser() throws Exception {
        openSettings();
        // Preconditions: soundOn must be set for alarm items 4 and 5 to appear, and lastUpdateTime
        // must be 0.
        assertTrue("the stand-in lists stock pools, so the alarm items show", AppState.soundOn);
        assertEquals(0L, AppState.lastUpdateTime);
        int pond = rms().getInt("STOCK_POND_CHOICE", 0), sms = rms().getInt("STOCK_POND_SMS", 0);
        int seen = Harness.events().size();
        choose(3, 946);
        for (int item : new int[] {4, 5}) {
            choose(item, 912);
            assertEquals("对不起,您没有使用该功能的权限。", message());
            press(LEFT_SOFT);
            await(946);
        }
        // No 2953 request may follow; this wait runs the full 10 s before passing.
        assertNull(waitForEventAfter(seen, "2953"));
        assertEquals(pond, rms().getInt("STOCK_POND_CHOICE", 0));
        assertEquals(sms, rms().getInt("STOCK_POND_SMS", 0));
    }

    @Test
    public void commentaryPopsUpOnlyWhileOn() throws Exception {
        Harness.home();
        int stored = rms().getInt("SSJP", 0);
        try {
            // Runs with choice 1, then 0; the store holds the list index itself, and the checks
            // below show that index 0 turns commentary on.
            for (int choice : new int[] {1, 0}) {
                openFunction(6, 944);
                choose(choice, 946);
                assertEquals(choice, rms().getInt("SSJP", -1));
                // Starting refreshCount opposite to the choice proves the reload sets it.
                AppState.refreshCount = 1 - choice;
                restart();
                assertEquals(choice, AppState.refreshCount);
                // Long.MAX_VALUE keeps the commentary from coming due while passing the home grid;
                // it is reset to 0 just before the FIRE that opens 我的自选.
                AppState.startTime = Long.MAX_VALUE; // not due on the way (HomeScreen 1001 asks too)
                // a minute later, 我的自选 asks for its quotes
                Harness.home();
                press(RIGHT_SOFT);
                await(1001);
                AppState.startTime = 0L;
                AppState.lastClickTime = System.currentTimeMillis();
                int seen = Harness.events().size();
                press(FIRE);
                String e = waitForEventAfter(seen, "2955");
                assertNotNull(Harness.events().toString(), e);
                // With commentary on, the 2955 request must also carry 2600; with it off, it must
                // not.
                assertEquals(e, choice == 0, e.contains("2600"));
                // on: the newest commentary of data.txt pops up over the page, 确定 closes it; off: nothing shows
                assertEquals(choice == 0, Harness.waitForState(916, 3000));
                if (choice == 0) {
                    assertEquals("14:50 Index closes up 0.9%", message());
                    press(LEFT_SOFT);
                }
                await(1100);
            }
        } finally {
            rms().putInt("SSJP", stored);
            AppState.refreshCount = stored;
            AppState.startTime = Long.MAX_VALUE;
        }
    }

    // ------------------------------------------------------------------ L8

    @Test
    public void clearingTheWatchlistEmptiesItForTheNextStart() throws Exception {
        Harness.home();
        // The live vectors are kept so the finally block can put them back and rewrite both store
        // entries.
        Vector watch = AppState.watchList, recent = AppState.recentList;
        try {
            assertTrue(watch.size() > 0);
            openSettings();
            // Item 4 of 系统设置 opens 903, a four-entry list; item 0 opens 904, and LEFT_SOFT there
            // returns to 903 with both lists emptied.
            choose(4, 903);
            assertEquals(4, ((Vector) Harness.field(list(), "items")).size());
            choose(0, 904);
            press(LEFT_SOFT);
            await(903);
            assertEquals(0, AppState.watchList.size());
            assertEquals(0, AppState.recentList.size());
            // Putting the old vector back before the reload shows the empty list comes from the
            // store.
            AppState.watchList = watch;
            restart();
            assertEquals(0, AppState.watchList.size());
            assertEquals(0, AppState.recentList.size());
        } finally {
            AppState.watchList = watch;
            AppState.recentList = recent;
            // The watch list is written back through saveFreeStock and the recent list as a
            // ByteWriter vector under STOCK_LATER.
            StockUtils.saveFreeStock();
            ByteWriter w = new ByteWriter();
            w.writeVector(recent);
            rms().putBytes("STOCK_LATER", w.toBytes());
        }
    }

    @Test
    public void backingOutKeepsTheAccountAndClearAllRemovesIt() throws Exception {
        Harness.home();
        // serverPort and serverHost are given an id and a phone number here; the finally block
        // restores both fields and USER_ID and PHONE_NUMBER.
        String id = AppState.serverPort, phone = AppState.serverHost;
        Vector watch = AppState.watchList;
        try {
            AppState.serverPort = "20001";
            AppState.serverHost = "13900000000";
            openSettings();
            choose(4, 903);
            // Leaving item 1 (905) with RIGHT_SOFT must keep the account; confirming item 3 (907)
            // with LEFT_SOFT must empty serverPort, PHONE_NUMBER, AccountTable.watchlists and the
            // watch list.
            choose(1, 905);
            press(RIGHT_SOFT);
            await(903);
            assertEquals("20001", AppState.serverPort);
            choose(3, 907);
            press(LEFT_SOFT);
            await(903);
            assertEquals("", AppState.serverPort);
            assertEquals("", rms().getString("PHONE_NUMBER"));
            assertNull(AccountTable.watchlists);
            assertEquals(0, AppState.watchList.size());
        } finally {
            AppState.serverPort = id;
            AppState.serverHost = phone;
            rms().putString("USER_ID", id);
            rms().putString("PHONE_NUMBER", phone);
            AppState.watchList = watch;
            StockUtils.saveFreeStock();
        }
    }
}
