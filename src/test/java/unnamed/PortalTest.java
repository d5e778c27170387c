package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Home portal and browser jobs: A2 portal links, A4 about/exit, F1 community, F2 help,
 * F3 WML forms, F4 the 29?phone= SMS link, F5 recommend to a friend, F6 update check.
 */
public class PortalTest {

    /** The WmlPage of a page's viewer (HomeScreen.webPage, BrowserPage.form). */
    private static WmlPage doc(BaseScreen page, String viewer) throws Exception {
        return (WmlPage) Harness.field(Harness.field(page, viewer), "document");
    }

    /** Waits until the page shows the text; returns the page text. */
    private static String waitText(WmlPage page, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!page.getTitle().contains(text) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("page shows \"" + page.getTitle() + "\", not " + text + "; server saw " + Harness.events(),
                page.getTitle().contains(text));
        return page.getTitle();
    }

    /** Moves the focus (down, then up from the end, as the user does) to the control whose href ends with the text. */
    private static void focus(WmlPage page, String hrefEnd) throws Exception {
        // Starts going down; once the focus group stops changing while in view, the end of the
        // page is reached and the keys go up instead.
        int key = -2;
        Object last = null;
        for (int i = 0; i < 40; i++) {
            String h = page.getSelectedHref();
            Object group = Harness.field(Harness.field(page, "renderer"), "focusGroup");
            // On the home screen a key moves the portal's focus only while the web page is the
            // active child; until then the end-of-page check is held off.
            boolean inView = Harness.currentState() != 1000
                    || Harness.field(Harness.currentScene(), "activeChild") == Harness.field(Harness.currentScene(), "webPage");
            if (h != null && h.endsWith(hrefEnd) && inView) {
                return;
            }
            if (inView && group.equals(last)) {
                key = -1; // at the end of the page
            }
            // Resetting to null keeps a focus change made outside the page from being taken for
            // the end of the page.
            last = inView ? group : null;
            // At most 40 key presses before the search gives up.
            Harness.press(key);
        }
        throw new AssertionError("no control " + hrefEnd + " reached, focus on " + page.getSelectedHref());
    }

    /** The home portal, loaded. */
    private static WmlPage portal() throws Exception {
        Harness.home();
        WmlPage page = doc(Harness.currentScene(), "webPage");
        waitText(page, "Stand-in portal");
        return page;
    }

    /** Home 菜单 (left soft key) and its row (0 打开 ... 5 关于 6 退出), confirmed with fire. */
    private static void menu(int row) throws Exception {
        Harness.press(-6);
        assertTrue(Harness.waitForState(1003, 3000));
        menu(row, (SelectMenu) Harness.currentScene());
    }

    /** 菜单 › 导航 › its row (0 功能表 1 委托 2 社区 3 设置). */
    private static void navigate(int row) throws Exception {
        menu(1);
        menu(row, (SelectMenu) Harness.currentScene());
    }

    private static void menu(int row, SelectMenu menu) throws Exception {
        while (menu.getSelectedIndex() != row) {
            // Steps down while below the target row and up while above it, one row per press.
            Harness.press(menu.getSelectedIndex() < row ? -2 : -1);
        }
        Harness.press(-5);
    }

    private static void paintOverlay(BaseScreen page) {
        ((StockPage) page).paintOverlay(Image.createImage(240, 320).getGraphics());
    }

    private static Object scrollText(BaseScreen page, String field) throws Exception {
        return Harness.field(Harness.field(page, field), "title");
    }

    /** A2: a portal link to a page opens it in the browser; links of the dispatcher open their screens. */
    @Test
    public void portalLinkOpensBrowserPage() throws Exception {
        WmlPage home = portal();
        focus(home, "/news.wml");
        Harness.press(-5);
        assertTrue(Harness.waitForState(6000, 3000));
        waitText(doc(Harness.currentScene(), "form"), "Markets closed higher today.");
        assertTrue(Harness.findEvent("/wap/1/news.wml 200") != null);
        Harness.press(-7); // 返回
        assertTrue(Harness.waitForState(1000, 3000));

        focus(home, "/22");
        Harness.press(-5);
        assertTrue(Harness.waitForState(6000, 3000));
        waitText(doc(Harness.currentScene(), "form"), "Quotes, charts, watchlist and trading.");
    }

    /** A2 rule: a paid portal section is refused to a free user (rights mask 0) and not fetched. */
    @Test
    public void paidPortalSectionIsRefusedToFreeUser() throws Exception {
        WmlPage home = portal();
        focus(home, "/market/zbxw/1.wml");
        Harness.press(-5);
        assertTrue(Harness.waitForState(912, 3000));
        assertTrue(String.valueOf(Harness.messageText()).contains("\u6743\u9650"));
        // Gives a request, if one were sent, time to reach the server's log before asserting that
        // none was.
        Thread.sleep(300);
        assertEquals(null, Harness.findEvent("zbxw"));
    }

    /** A2: the portal's periodic reload keeps the link focused low on the page. */
    @Test
    public void portalReloadKeepsTheFocusedLink() throws Exception {
        WmlPage home = portal();
        focus(home, "/market/zbxw/1.wml");
        int seen = Harness.events().size();
        long end = System.currentTimeMillis() + 20000;
        // Looks only at events after the link was focused, so the reload seen is one that happened
        // while the link held the focus; up to 20 s.
        for (java.util.List<String> e; !(e = Harness.events()).subList(seen, e.size()).toString().contains("index.wml 200"); Thread.sleep(100)) {
            assertTrue("the portal was not reloaded: " + e, System.currentTimeMillis() < end);
        }
        // Lets the reloaded page settle before fire, so fire acts on the focus the reload kept.
        Thread.sleep(500);
        Harness.press(-5);
        assertTrue("not the paid link's refusal: " + Harness.currentState(), Harness.waitForState(912, 3000));
    }

    /** A2: in a portal area of one line (large font), every Down leaves a link in view focused, and Return opens it. */
    @Test
    public void narrowPortalKeepsTheFocusInView() throws Exception {
        WmlPage home = portal();
        focus(home, "SH600000");
        int height = home.viewHeight;
        // Leaves room for one line of text: the top offset plus one font height plus 6 pixels.
        home.viewHeight = home.topOffset + AppState.fontHeight + 6;
        try {
            for (int i = 0; i < 12 && !String.valueOf(home.getSelectedHref()).endsWith("/news.wml"); i++) {
                Harness.press(-2);
                assertTrue("no link in view focused after Down " + (i + 1), home.getSelectedHref() != null);
            }
            Harness.press(-5);
            assertTrue(Harness.waitForState(6000, 3000));
            waitText(doc(Harness.currentScene(), "form"), "Markets closed higher today.");
        } finally {
            // The home page is shared by later tests, so its height is restored even when an
            // assert fails.
            home.viewHeight = height;
        }
    }

    /** A4: 关于 shows the about text; 退出 asks for confirmation and 返回 keeps the program running. */
    @Test
    public void aboutAndExitConfirmation() throws Exception {
        portal();
        menu(5);
        assertTrue(Harness.waitForState(910, 3000));
        assertTrue(String.valueOf(Harness.messageText()).contains("000-00000001"));
        Harness.press(-5);
        assertTrue(Harness.waitForState(1000, 3000));

        menu(6);
        assertTrue(Harness.waitForState(913, 3000));
        Harness.press(-7); // 返回; 确定 would quit the MIDlet shared by all tests
        assertTrue(Harness.waitForState(1000, 3000));
    }

    /** F1: 菜单 › 导航 › 社区 opens the community (buildUrl with the date token) and its topics. */
    @Test
    public void communityFromMenu() throws Exception {
        portal();
        navigate(2); // 社区
        assertTrue(Harness.waitForState(6000, 3000));
        WmlPage bbs = doc(Harness.currentScene(), "form");
        waitText(bbs, "Community board");
        assertTrue(Harness.findEvent("/wap/1/bbs/index.wml 200") != null);
        // The community URL carries the token as its d parameter.
        assertTrue(String.valueOf(Harness.field(bbs, "currentUrl")).endsWith("?d=" + AppState.token));
        focus(bbs, "/bbs/topic2.wml");
        Harness.press(-5);
        assertTrue(Harness.waitForState(6001, 3000));
        waitText(doc(Harness.currentScene(), "form"), "Three up days in a row.");
    }

    /** F2: 菜单 › 导航 › 设置 (系统设置) › 功能简介 opens the help page. */
    @Test
    public void helpFromSettings() throws Exception {
        portal();
        navigate(3); // 设置
        assertTrue(Harness.waitForState(920, 3000));
        // Six Down presses from the first row reach 功能简介.
        for (int i = 0; i < 6; i++) {
            Harness.press(-2);
        }
        Harness.press(-5);
        assertTrue(Harness.waitForState(6000, 3000));
        waitText(doc(Harness.currentScene(), "form"), "Left soft key: menu.");
        assertTrue(Harness.findEvent("/wap/1/intro/help.wml 200") != null);
    }

    /** F3: a WML form filled (text input, select, checkbox) and submitted gets the stand-in's answer. */
    @Test
    public void formFilledAndSubmitted() throws Exception {
        WmlPage home = portal();
        focus(home, "/forms.wml");
        Harness.press(-5);
        assertTrue(Harness.waitForState(6000, 3000));
        BaseScreen browser = Harness.currentScene();
        WmlPage form = doc(browser, "form");
        waitText(form, "Code:");

        focus(form, "/text");
        Harness.press(-5);
        assertTrue(Harness.waitForState(6999, 3000));
        InputScreen input = (InputScreen) Harness.currentScene();
        try {
            ((TextField) Harness.field(input, "inputField")).setString("000001");
        } finally {
            // In the finally block so the input form is always left, even when filling it failed;
            // otherwise the next steps would run on page 6999.
            input.commandAction((Command) Harness.field(input, "okCommand"), null); // the native form's 确定
        }
        assertTrue(Harness.waitForState(6000, 3000));
        // The headless emulator never paints, so the overlay's paint-driven steps are run here by
        // hand.
        paintOverlay(browser);

        focus(form, "/option");
        Harness.press(-5);
        assertTrue(Harness.waitForState(6998, 3000));
        Harness.press(-2); // Shenzhen
        Harness.press(-5);
        assertTrue(Harness.waitForState(6000, 3000));
        paintOverlay(browser);

        focus(form, "/checkbox");
        Harness.press(-5);
        focus(form, "/submit");
        Harness.press(-5);
        assertTrue(Harness.waitForState(6001, 3000));
        waitText(doc(Harness.currentScene(), "form"), "SZ000001 Ping An Bank");
        String post = Harness.findEvent("/form/quote.wml form");
        // pin and unit were left untouched and go out with their values from the page.
        assertTrue(post, post.contains("{code=000001, detail=1, mkt=SZ, pin=, unit=yuan}"));
        waitText(doc(Harness.currentScene(), "form"), "High 12.55");
    }

    /** F4: the portal's 29?phone= link sends its text by SMS to the number in the link. */
    @Test
    public void smsLinkSendsTextMessage() throws Exception {
        WmlPage home = portal();
        int before = Harness.server().smsLog.size();
        focus(home, "29?phone=10690000&content=QUOTE");
        Harness.press(-5);
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the SMS log to grow; if it never does, the last entry read below is
        // an older message and the asserts catch it.
        while (Harness.server().smsLog.size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        String[] sms = Harness.server().smsLog.get(Harness.server().smsLog.size() - 1);
        assertEquals("10690000", sms[0]);
        assertEquals("QUOTE", sms[1]);
        // The link sends its message without leaving the home screen.
        assertEquals(1000, Harness.currentState());
    }

    /** F4 error path: a message the phone cannot send shows the failure notice. */
    @Test
    public void failedSmsShowsNotice() throws Exception {
        Harness.home();
        SmsSender sms = new SmsSender(8000);
        sms.setDispatcher((StockPage) Harness.currentScene());
        // A recipient that is not a number makes sending fail, which leads to the failure page
        // 912.
        sms.start2("QUOTE", "not-a-number");
        assertTrue(Harness.waitForState(912, 5000));
    }

    /** F5: 菜单 › 推荐好友 sends the friend's number (2908); an unregistered phone is refused. */
    @Test
    public void recommendToFriend() throws Exception {
        portal();
        String phone = AppState.serverHost;
        // serverHost is shared by the whole MIDlet, so it is restored in the finally block.
        AppState.serverHost = ""; // no phone bound yet, as after a fresh install
        try {
            menu(3);
            assertTrue(Harness.waitForState(2003, 3000));
            BaseScreen form = Harness.currentScene();
            // MIDP key codes for the digit keys equal the digits' character codes, so each char is
            // pressed as its key.
            for (char c : "1380000000".toCharArray()) {
                Harness.press(c);
            }
            Harness.press(-6); // 确定 with 10 digits: nothing is sent
            // Waits only 500 ms, enough for a request that the app would have sent at once.
            assertFalse(Harness.waitForEvent("2908 recommend", 500));
            // The eleventh digit completes the friend's number, 13800000009.
            Harness.press('9');
            Harness.press(-6);
            assertTrue(Harness.waitForEvent("2908 recommend  -> refused", 5000));
            NoticePanel notice = (NoticePanel) Harness.field(form, "statusText");
            waitMessage(notice, "\u63a8\u8350\u5931\u8d25");

            AppState.serverHost = "13800000001"; // the phone a binding (AccountBindScreen) leaves
            // 返回 keeps the 11 digits typed, so the second 确定 sends the same number again.
            Harness.press(-7); // back to the input
            Harness.press(-6);
            assertTrue(Harness.waitForEvent("2908 recommend 13800000001 -> ok", 5000));
            waitMessage(notice, "\u63a8\u8350\u6210\u529f");
            String[] sms = Harness.server().smsLog.get(Harness.server().smsLog.size() - 1);
            assertEquals("13800000009", sms[0]);
        } finally {
            AppState.serverHost = phone;
        }
    }

    private static void waitMessage(NoticePanel notice, String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!notice.getMessage().startsWith(text) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(notice.getMessage(), notice.getMessage().startsWith(text));
    }

    /** F6: 菜单 › 检查更新 with the newest version installed says so and closes on select. */
    @Test
    public void updateCheckWithLatestVersion() throws Exception {
        portal();
        menu(4);
        assertTrue(Harness.waitForState(926, 3000));
        // The version shown is the one record 1000 reported.
        assertEquals("5.90", AppState.currentName); // record 1000's newest version from data.txt
        assertTrue(String.valueOf(scrollText(Harness.currentScene(), "textPage")).contains("5.90!"));
        Harness.press(-5);
        assertTrue(Harness.waitForState(1000, 3000));
    }

    /**
     * F6 branch: a newer version (as record 1000 would report it) is offered with its number.
     * Upgrading (platformRequest + notifyDestroyed) ends the MIDlet, and the start-up prompt
     * (NoticeForm 102) 取消 builds a new home screen, so both are run only in the window.
     */
    @Test
    public void newerVersionIsOffered() throws Exception {
        Harness.home();
        String name = AppState.currentName;
        try {
            // A version above the installed one makes the update page report a newer version.
            AppState.currentName = "6.00";
            Harness.currentScene().canvas.setScene(new SettingsPage(926));
            assertTrue(Harness.waitForState(926, 3000));
            BaseScreen page = Harness.currentScene();
            assertTrue(String.valueOf(scrollText(page, "textPage")).contains("6.00"));
            assertEquals(Boolean.TRUE, Harness.field(page, "hasNewVersion"));
            // 返回 rather than fire, since accepting the upgrade would end the MIDlet all tests
            // share.
            Harness.press(-7); // 返回
            assertTrue(Harness.waitForState(1000, 3000));
        } finally {
            AppState.currentName = name;
        }
    }
}
