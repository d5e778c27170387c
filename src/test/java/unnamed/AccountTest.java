/*
 * Drives the running program through Harness key presses across the account flows and checks the
 * screen state reached, AppState fields, the "dazhihui" record store and the events and SMS log of
 * the server the Harness exposes. Each test navigates with homeMenu or accountMenu, waits on page
 * numbers with await (which also paints), and fills forms with login, type or fill. AppState
 * statics and the record store outlive a test, so forgetAccount blanks them after each one and no
 * test depends on another's login.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Jobs G1-G5 (user account): login (LoginScreen2 504), phone binding one-key by SMS (997 -> 506) and
 * manual (997 -> AccountBindScreen 508), account info (500), the register / change-password / top-up
 * pages (BrowserPage) and re-login (503), against the stand-in's users in stubs/data.txt.
 */
public class AccountTest {

    /**
     * Each test fails after 90 seconds, which leaves room for its several polls of up to 8 or 30
     * seconds.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(90);

    /**
     * Negative codes for navigation and soft keys; type sends typed characters as positive codes,
     * so the two never clash.
     */
    private static final int DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Every test leaves no saved user, bound phone or SMS id behind (the program's own 清除 does the same). */
    @After
    public void forgetAccount() {
        // Per the assertions below, appVersion holds the logged-in name, serverPort the bound user
        // id, serverHost the phone and searchText the SMS id.
        AppState.appVersion = "";
        AppState.deviceId = "";
        AppState.loginType = 0;
        AppState.serverPort = "";
        AppState.serverHost = "";
        AppState.searchText = "";
        AppState.lastUpdateTime = 0L;
        // Keys are blanked rather than deleted, so a later getString may return ""
        // (shortOrWrongCredentialsAreRefused accepts null or empty).
        RmsStore rms = new RmsStore("dazhihui");
        for (String k : new String[] {"USER_REG", "USER_PAS", "USER_ID", "PHONE_NUMBER", "SMS_TIME_ID"}) {
            rms.putString(k, "");
        }
        rms.putInt("MONEY_TAG", 0);
    }

    /**
     * Draws the current scene once into an offscreen image the size of the screen; when no scene
     * is set, nothing is drawn.
     */
    private static void paint() {
        BaseScreen s = Harness.currentScene();
        if (s != null) {
            s.paint(Image.createImage(AppState.screenWidth, AppState.screenHeight).getGraphics());
        }
    }

    /**
     * Waits up to 8 seconds for the page number; on failure the message names the page actually
     * shown and every event the server saw.
     */
    private static void await(int state) throws Exception {
        assertTrue("expected page " + state + ", now " + Harness.currentState() + "; server saw " + Harness.events(),
                Harness.waitForState(state, 8000));
        paint();
    }

    /** Types text: digits on the keypad, letters as a full keyboard delivers them. */
    private static void type(String text) throws Exception {
        // A digit becomes KEY_NUM0 plus its value ('7' gives KEY_NUM0 + 7); any other character is
        // pressed as its own code ('d' as 100).
        for (char c : text.toCharArray()) {
            Harness.press(Character.isDigit(c) ? Canvas.KEY_NUM0 + (c - '0') : c);
        }
    }

    /** The text shown by the message screen on top (MessageScreen 912). */
    private static String message() throws Exception {
        // Fails unless the message screen appears; String.valueOf turns a null text into "null"
        // instead of throwing.
        await(912);
        return String.valueOf(Harness.messageText());
    }

    /** Home 菜单 → the row with this label. */
    private static void homeMenu(String label) throws Exception {
        Harness.home();
        Harness.press(LEFT_SOFT);
        await(1003);
        SelectMenu menu = (SelectMenu) Harness.currentScene();
        // Moves down at most 8 times, so a label beyond the ninth row fails the assertion below,
        // which reports the row reached.
        for (int i = 0; i < 8 && !menu.getSelectedText().endsWith(label); i++) {
            Harness.press(DOWN);
        }
        assertTrue(menu.getSelectedText(), menu.getSelectedText().endsWith(label));
        Harness.press(FIRE);
    }

    /** Home → 功能 grid → 系统设置 (920) → 账户管理 (999) → row index. */
    private static void accountMenu(int index) throws Exception {
        Harness.home();
        Harness.press(RIGHT_SOFT);
        await(1001);
        // The fixed key sequence on the grid that must end on page 920.
        for (int k : new int[] {DOWN, DOWN, -4, -4, FIRE}) {
            Harness.press(k);
        }
        await(920);
        Harness.press(LEFT_SOFT);
        await(999);
        // The list is read by reflection; up to 6 presses of DOWN, painting before each, must
        // bring it to the wanted index or assertEquals fails.
        SelectableListPanel list = (SelectableListPanel) Harness.field(Harness.currentScene(), "listPage");
        for (int i = 0; i < 6 && list.getSelectedIndex() != index; i++) {
            paint();
            Harness.press(DOWN);
        }
        assertEquals(index, list.getSelectedIndex());
        Harness.press(LEFT_SOFT);
    }

    /** On the login page (504): both fields typed through their input pages, then 确定. */
    private static void login(String name, String password) throws Exception {
        // Every step waits for its page, so keys are never typed into the wrong screen: FIRE opens
        // input page 1400, the left soft key returns to 504, DOWN moves to the password field, and
        // the final left soft key submits.
        await(504);
        Harness.press(FIRE);
        await(1400);
        type(name);
        Harness.press(LEFT_SOFT);
        await(504);
        Harness.press(DOWN);
        Harness.press(FIRE);
        await(1400);
        type(password);
        Harness.press(LEFT_SOFT);
        await(504);
        Harness.press(LEFT_SOFT);
    }

    // ------------------------------------------------------------------ G1

    @Test
    public void loginWithNameAndPasswordSavesTheUser() throws Exception {
        homeMenu("用户登录");
        login("demo", "demo123");
        // The success text must be word 5 of menuLabels, and that word is pinned to its literal on
        // the next line.
        assertEquals(AppState.menuLabels[5], message());
        assertEquals("Login successful.", AppState.menuLabels[5]); // word 5 of data.txt
        assertEquals("demo", AppState.appVersion);
        assertEquals(1, AppState.loginType);
        assertEquals(0L, AppState.lastUpdateTime); // free user: rights mask 0
        RmsStore rms = new RmsStore("dazhihui");
        assertEquals("demo", rms.getString("USER_REG"));
        // The store keeps the password only in its StockUtils.encodeText form.
        assertEquals(StockUtils.encodeText("demo123"), rms.getString("USER_PAS"));
        assertNotNull(Harness.findEvent("2936, 2949, 2953"));
    }

    @Test
    public void shortOrWrongCredentialsAreRefused() throws Exception {
        homeMenu("用户登录");
        // Kept before logging in so its input panel can still be reached after the message page.
        LoginScreen2 page = (LoginScreen2) Harness.currentScene();
        login("abc", "demo123");
        // "abc" has three characters, under the four-character minimum, so this message comes up.
        assertEquals("用户名或者密码长度至少四位", message());
        Harness.press(LEFT_SOFT);
        await(504);
        // The second try writes the fields straight into the panel by reflection, skipping the
        // input pages; the wrong password must leave no name in AppState or the store.
        LoginScreen panel = (LoginScreen) Harness.field(page, "登录输入面板");
        panel.userName = "demo";
        panel.password = "demo124";
        Harness.press(LEFT_SOFT);
        assertEquals("登录失败,请确认您的账号和密码。", message());
        assertEquals("", AppState.appVersion);
        String saved = new RmsStore("dazhihui").getString("USER_REG");
        assertTrue(saved, saved == null || saved.length() == 0);
    }

    @Test
    public void freeAndExpiredAccountsGetNoPaidRights() throws Exception {
        homeMenu("用户登录");
        login("trader", "abcd2468"); // sign 10: a free user
        assertEquals("登录成功,但是您的账户没有收费权限,请购买我们的产品。", message());
        assertEquals("trader", AppState.appVersion);
        assertEquals(0L, AppState.lastUpdateTime);
        // Clears the first login so the second one starts from no saved user.
        forgetAccount();
        homeMenu("用户登录");
        login("expired", "old456"); // sign 8
        assertEquals("登录成功,但是您的账户已过期,请购买我们的产品。", message());
        assertEquals(0L, AppState.lastUpdateTime);
    }

    // ------------------------------------------------------------------ G2

    @Test
    public void oneKeyBindingSendsTheSmsAndTheNextStartBindsThePhone() throws Exception {
        homeMenu("用户登录");
        login("demo", "demo123");
        message();
        AppState.sessionStart = 0L; // no SMS sent in the last five minutes
        accountMenu(4); // 绑定手机号
        await(997);
        Harness.press(FIRE); // 一键绑定
        await(506);
        String id = AppState.searchText;
        // The SMS id is 33 characters, is saved under SMS_TIME_ID and is the body of the last SMS
        // the server logged.
        assertEquals(33, id.length());
        assertEquals(id, new RmsStore("dazhihui").getString("SMS_TIME_ID"));
        String[] sms = Harness.server().smsLog.get(Harness.server().smsLog.size() - 1);
        assertEquals("10690000", sms[0]); // word 11 of data.txt
        assertEquals(id, sms[1]);
        // Nothing is bound yet, so the user id stays empty until the next start.
        assertEquals("", AppState.serverPort);

        // The next start sends the SMS id with record 2948 and takes the bound phone from the reply.
        int seen = Harness.events().size();
        // Only events after index seen count, so a 2948 from earlier cannot satisfy the wait;
        // polls every 100 ms for up to 30 seconds.
        BaseCanvas.getInstance().setScene(new StartupScreen());
        AppState.flagFour = 0; // the frame count of a fresh start
        long end = System.currentTimeMillis() + 30000;
        while (!Harness.events().subList(seen, Harness.events().size()).toString().contains("2948")
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(Harness.events().toString(), Harness.events().subList(seen, Harness.events().size()).toString().contains("2948"));
        await(1000);
        assertEquals("13900000000", AppState.serverHost); // sms.phone of data.txt
        // The user id taken from the reply must be longer than two characters and saved as
        // USER_ID.
        assertTrue(AppState.serverPort.length() > 2);
        assertEquals(AppState.serverPort, new RmsStore("dazhihui").getString("USER_ID"));
    }

    @Test
    public void manualBindingChecksTheCodeFromTheSms() throws Exception {
        homeMenu("用户登录");
        login("demo", "demo123");
        message();
        accountMenu(4);
        await(997);
        Harness.press(DOWN); // 手动绑定
        Harness.press(FIRE);
        await(508);
        AccountBindScreen page = (AccountBindScreen) Harness.currentScene();
        Object phoneInput = Harness.field(page, "phoneInput");
        // With ten digits FIRE keeps focus on the phone field; the eleventh digit lets it send
        // 2903 and set serverHost.
        type("1380000000"); // ten digits: not sent
        Harness.press(FIRE);
        assertEquals(phoneInput, Harness.field(page, "activeChild"));
        type("1");
        // The log size before sending makes the new SMS land at index sms, whose body is the code.
        int sms = Harness.server().smsLog.size();
        Harness.press(FIRE);
        assertTrue(Harness.waitForEvent("2903", 5000));
        assertEquals("13800000001", AppState.serverHost);
        long end = System.currentTimeMillis() + 5000;
        while (Harness.server().smsLog.size() == sms && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        String code = Harness.server().smsLog.get(sms)[1];

        type("000000"); // a wrong code
        Harness.press(FIRE);
        NoticePanel notice = (NoticePanel) Harness.field(page, "messageLabel");
        end = System.currentTimeMillis() + 5000;
        // Polls the notice panel up to 5 seconds until its state reaches 2 before reading its
        // text.
        while (notice.getState() != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("验证失败，您的验证码错误，请确认正确性，谢谢！", notice.getMessage());
        assertEquals("", AppState.serverPort);
        Harness.press(RIGHT_SOFT); // back to the code field
        assertEquals(Harness.field(page, "codeInput"), Harness.field(page, "activeChild"));

        // Six presses remove the six digits of the wrong code before the real one is typed.
        for (int i = 0; i < 6; i++) {
            Harness.press(-8); // the clear key removes the wrong code
        }
        type(code);
        Harness.press(FIRE);
        await(501);
        // A correct code binds demo's id and stores both the id and the phone.
        assertEquals("10001", AppState.serverPort); // demo's user id, the owner of that phone in data.txt
        assertEquals("10001", new RmsStore("dazhihui").getString("USER_ID"));
        assertEquals("13800000001", new RmsStore("dazhihui").getString("PHONE_NUMBER"));
    }

    // ------------------------------------------------------------------ G3

    @Test
    public void accountInfoShowsPointsAndNoPaidRight() throws Exception {
        // a phone bound earlier (as a start reads it back from the store), then logged in
        AppState.serverPort = "10001";
        // Set directly, as if a start had read a bound phone back from the store.
        AppState.serverHost = "13800000001";
        homeMenu("用户登录");
        login("demo", "demo123");
        message();
        // With a saved user the same menu row opens page 500 instead of the login page.
        homeMenu("用户登录"); // with a saved user: 账户信息
        await(500);
        assertTrue(Harness.waitForEvent("2910", 5000));
        BaseScreen page = Harness.currentScene();
        long end = System.currentTimeMillis() + 5000;
        // The list exists only once the 2910 reply is handled, so it is polled up to 5 seconds.
        while (Harness.field(page, "infoList") == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        SelectableListPanel list = (SelectableListPanel) Harness.field(page, "infoList");
        assertNotNull("no 2910 answer: " + Harness.events(), list);
        Vector<?> items = (Vector<?>) Harness.field(list, "items");
        Vector<?> values = (Vector<?>) Harness.field(list, "subItems");
        assertEquals("账户名", items.elementAt(0));
        assertEquals("demo", values.elementAt(0));
        assertEquals("13800000001", values.elementAt(1));
        // From "points 10001:1200:3", row 2 shows the level 3 and row 3 the points 1200.
        assertEquals("3", values.elementAt(2)); // level and points of "points 10001:1200:3"
        assertEquals("1200", values.elementAt(3));
        assertTrue(items.size() > 10);
        // Every row from index 4 on must read 无权限, since demo has no paid rights.
        for (int i = 4; i < items.size(); i++) {
            assertEquals(items.elementAt(i) + "", "无权限", values.elementAt(i));
        }
    }

    // ------------------------------------------------------------------ G4

    private static WmlPage browserPage(int state, String title) throws Exception {
        // The page number switches before the document loads, so the title is polled every 100 ms
        // for up to 8 seconds.
        await(state);
        WmlPage doc = (WmlPage) Harness.field(Harness.field(Harness.currentScene(), "form"), "document");
        long end = System.currentTimeMillis() + 8000;
        while (!String.valueOf(doc.getTitle()).contains(title) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(doc.getTitle() + "; server saw " + Harness.events(), String.valueOf(doc.getTitle()).contains(title));
        return doc;
    }

    private static void fill(WmlPage doc, String href, String value) throws Exception {
        // Moves down at most 10 times until the selected link's href ends with the suffix; FIRE
        // then opens input page 6999.
        for (int i = 0; i < 10 && !String.valueOf(doc.getSelectedHref()).endsWith(href); i++) {
            Harness.press(DOWN);
        }
        Harness.press(FIRE);
        await(6999);
        InputScreen input = (InputScreen) Harness.currentScene();
        ((TextField) Harness.field(input, "inputField")).setString(value);
        // The OK command is invoked directly instead of by a key, after which the browser page
        // 6000 must return.
        input.commandAction((Command) Harness.field(input, "okCommand"), null);
        await(6000);
        ((StockPage) Harness.currentScene()).paintOverlay(Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void registerPageAddsAUserWhoCanLogIn() throws Exception {
        accountMenu(3); // 用户注册
        WmlPage doc = browserPage(6000, "Password:");
        // The register request carries AppState.channelCode in its path.
        assertTrue(Harness.findEvent("PAGE /market/register/pf/1/from/" + AppState.channelCode) != null);
        fill(doc, "/text", "newuser");
        fill(doc, "/password", "pass4321");
        for (int i = 0; i < 10 && !String.valueOf(doc.getSelectedHref()).endsWith("/submit"); i++) {
            Harness.press(DOWN);
        }
        Harness.press(FIRE);
        // Submitting leads to page 6001, whose title confirms the new free user, who can then log
        // in.
        browserPage(6001, "User newuser registered (free user).");
        homeMenu("用户登录");
        login("newuser", "pass4321");
        assertEquals("登录成功,但是您的账户没有收费权限,请购买我们的产品。", message());
    }

    @Test
    public void topUpNeedsASavedUserAndShowsNoPaidRights() throws Exception {
        // Without a saved user, the top-up row falls through to the login page.
        accountMenu(1); // 账户充值 without a saved user: the login page
        await(504);
        login("demo", "demo123");
        message();
        accountMenu(1);
        WmlPage doc = browserPage(6000, "Account: demo");
        assertTrue(doc.getTitle(), doc.getTitle().contains("Rights: none (free user)"));
        accountMenu(5); // 修改密码
        browserPage(6000, "Old password");
    }

    // ------------------------------------------------------------------ G5

    @Test
    public void reloginClearsTheSavedUser() throws Exception {
        homeMenu("用户登录");
        login("demo", "demo123");
        message();
        accountMenu(2); // 用户登录 with a saved user: 503
        await(503);
        // 503 shows that an account is saved; the first left soft key only asks, keeping the login
        // until it is confirmed.
        NoticePanel notice = (NoticePanel) Harness.field(Harness.currentScene(), "messageLabel");
        assertEquals("账户已经保存.", notice.getMessage());
        Harness.press(LEFT_SOFT); // 重新登录: asks first
        assertEquals("亲爱的用户\n\n账号和密码将被清除\n您确定要重新登录吗", notice.getMessage());
        assertEquals("demo", AppState.appVersion);
        Harness.press(LEFT_SOFT); // confirmed
        await(504);
        // Confirming clears the name in AppState and the stored password, then shows the login
        // page.
        assertEquals("", AppState.appVersion);
        assertEquals("", new RmsStore("dazhihui").getString("USER_PAS"));
    }
}
