package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Trading login and accounts (jobs H1-H6): broker choice from record 1003, phone + SMS-code
 * verification with the method-13 handshake, the trading login 11100, branch offices, deleting a
 * saved account and switching account, against the stand-in gateway (stubs/data.txt: broker,
 * trader, dept lines).
 */
public class TradeLoginTest {

    private static final String PHONE = "13800000001";

    /** Home, with no trading session and no saved broker account (as on a first start). */
    private static void homeWithoutAccounts() throws Exception {
        // Reaches the home screen first, then drops the session and saved accounts, so each test
        // starts from the same empty state whatever ran earlier in this JVM.
        Harness.home();
        Harness.forgetTradeAccounts();
    }

    private static void type(String digits) throws Exception {
        // Maps each digit onto consecutive key codes, for example '7' becomes KEY_NUM0 + 7; it
        // handles digits only.
        for (char c : digits.toCharArray()) Harness.press(Canvas.KEY_NUM0 + (c - '0'));
    }

    private static String smsCode(String phone) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            List<String[]> log = Harness.server().smsLog;
            // Holds the list's lock during the scan so entries appended meanwhile do not disturb
            // the walk.
            synchronized (log) {
                // Scanning newest first returns this request's code rather than one left by an
                // earlier login of the same phone; the six-digit pattern skips other messages to
                // that phone.
                for (int i = log.size() - 1; i >= 0; i--) {
                    if (log.get(i)[0].equals(phone) && log.get(i)[1].matches("\\d{6}")) return log.get(i)[1];
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no SMS code sent to " + phone);
    }

    /** Trade entry: 菜单 › 导航 › 委托 on the home screen. */
    private static void tradeEntry() throws Exception {
        // The home screen is taken before the menu opens because the menu object is read from its
        // bottomMenu field.
        BaseScreen home = Harness.currentScene();
        Harness.press(-6);
        SelectMenu menu = (SelectMenu) Harness.field(home, "bottomMenu");
        Harness.press(-3);
        // The loop is bounded at eight moves, so a missing entry stops the walk instead of looping
        // forever; the later presses then act on whatever is selected.
        for (int i = 0; i < 8 && !menu.getSelectedText().equals("\u5bfc\u822a"); i++) Harness.press(-2);
        Harness.press(-4);
        for (int i = 0; i < 5 && !menu.getSelectedText().equals("\u59d4\u6258"); i++) Harness.press(-2);
        Harness.press(-5);
    }

    /** Trade entry without a saved account: the broker list from record 1003. */
    private static BaseScreen brokerList() throws Exception {
        tradeEntry();
        // The list screen appears before record 1003 has filled it, so listItems is polled for up
        // to ten seconds and the list is painted once before callers press keys on it.
        BaseScreen list = Harness.await(5500);
        long end = System.currentTimeMillis() + 10000;
        while (Harness.field(list, "listItems") == null && System.currentTimeMillis() < end) Thread.sleep(50);
        Harness.paint(list);
        return list;
    }

    private static void chooseBroker(int row) throws Exception {
        brokerList();
        // Row n is reached with n presses of -2; the tests use rows 1, 3, 5 and 6, each a broker
        // with a different verification path.
        for (int i = 0; i < row; i++) Harness.press(-2);
        Harness.press(-5);
    }

    /** Broker row, phone, SMS code (sent by the stand-in, as the user reads it) up to the code sent; returns RegisterScreen. */
    private static BaseScreen phoneAndCode(int brokerRow, String phone) throws Exception {
        chooseBroker(brokerRow);
        Harness.await(3000);
        type(phone);
        Harness.press(-6);
        // Item 2002 of the 13028 request carries the typed phone; waiting for it ensures an SMS
        // code is on its way before the alert is closed.
        assertTrue(Harness.waitForEvent("GATEWAY 13028 {2002=" + phone, 5000));
        Harness.press(-7);
        BaseScreen reg = Harness.await(3001);
        // One step down, so the digits typed next go into the field below the phone, where
        // verifiedLoginPage types the code.
        Harness.press(-2);
        return reg;
    }

    /** Confirms RegisterScreen's form through its menu (确定). */
    private static void confirm() throws Exception {
        Harness.press(-6);
        Harness.press(-5);
    }

    /** The verification chain after 确定 up to the LoginPage it opens from its next paint. */
    private static BaseScreen loginPageAfter(BaseScreen reg) throws Exception {
        // The verification reply only sets pendingRefresh, and the LoginPage opens from the next
        // paint. The test paints the screen itself instead of relying on the canvas loop; if the
        // flag never comes, await(3017) fails.
        long end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(Harness.field(reg, "pendingRefresh")) && System.currentTimeMillis() < end) Thread.sleep(50);
        Harness.paint(reg);
        return Harness.await(3017);
    }

    private static BaseScreen verifiedLoginPage(String phone) throws Exception {
        // Broker row 1 is the one that verifies by SMS code.
        BaseScreen reg = phoneAndCode(1, phone);
        type(smsCode(phone));
        confirm();
        return loginPageAfter(reg);
    }

    /** LoginPage: 菜单 and its n-th entry (委托登入, 选营业部, 删除账号, 券商选择). */
    private static void loginMenu(int n) throws Exception {
        // Entry n is reached with n presses of -2 after opening the menu, so 0 is the first entry
        // listed in the doc comment.
        Harness.press(-6);
        for (int i = 0; i < n; i++) Harness.press(-2);
        Harness.press(-5);
    }

    private static BaseScreen tradeMenuAfter(BaseScreen login) throws Exception {
        // The login is only complete after the gateway sees 12064; the failure message lists every
        // event for diagnosis.
        assertTrue(Harness.events().toString(), Harness.waitForEvent("GATEWAY 12064", 10000));
        long end = System.currentTimeMillis() + 5000;
        while (!Boolean.TRUE.equals(Harness.field(login, "pendingInit")) && System.currentTimeMillis() < end) Thread.sleep(50);
        Harness.paint(login);
        return Harness.await(3050);
    }

    private static String alertText() throws Exception {
        BaseScreen a = Harness.currentScene();
        // Fails with the actual screen named, so a missing alert is not mistaken for an empty
        // message.
        assertTrue("no alert but " + a, a instanceof AlertScreen);
        return String.valueOf(Harness.field(a, "message"));
    }

    @Test
    public void brokerPhoneSmsCodeHandshakeAndTradingLogin() throws Exception {
        homeWithoutAccounts();
        BaseScreen login = verifiedLoginPage(PHONE);
        // Both accounts of the phone (data.txt trader lines) came back from 13008, market of the first.
        Object[] v = (Object[]) Harness.field(login, "fieldValues");
        assertEquals("Demo Securities", v[0]);
        assertEquals("\u4e0a\u6d77A\u80a1", v[1]);
        assertEquals(java.util.Arrays.asList("A1******89", "01******89"), java.util.Arrays.asList((String[]) v[2]));
        type("111111");
        loginMenu(0);
        tradeMenuAfter(login);
        assertTrue(AccountUtil.hasSession());
        // The login request carries item 1016 with the full account number, not the masked label
        // shown in v[2].
        assertTrue(Harness.findEvent("GATEWAY 11100 ").contains("1016=A123456789"));
        assertEquals(2, AccountUtil.rows.length);
        // After login, serverKeysB holds these five keys in this order.
        assertEquals(java.util.Arrays.asList("1028", "1077", "1078", "1065", "1087"), java.util.Arrays.asList(LoginPage.serverKeysB));

        // Heartbeat: after two idle minutes KeepAliveTask sends its empty record to the gateway.
        java.lang.reflect.Field idle = KeepAliveTask.class.getDeclaredField("lastActivity");
        // Backdating lastActivity by 120000 ms, two minutes, makes the task's next check treat the
        // session as idle; the expected event has an empty name and an empty record, hence the two
        // spaces.
        idle.setAccessible(true);
        idle.setLong(KeepAliveTask.getInstance(), System.currentTimeMillis() - 120000L);
        assertTrue(Harness.events().toString(), Harness.waitForEvent("GATEWAY  {}", 5000));
    }

    @Test
    public void phoneLengthAndWrongSmsCodeAreRefused() throws Exception {
        homeWithoutAccounts();
        chooseBroker(1);
        Harness.await(3000);
        type("13800");
        Harness.press(-6);
        // Five digits are refused on the page itself: the alert names the required length, and no
        // 13028 request leaves with the short number.
        assertTrue(alertText().contains("11"));
        assertTrue(Harness.findEvent("GATEWAY 13028 {2002=13800,") == null);
        Harness.press(-7);
        Harness.await(3000);
        // The form keeps the digits already typed, so "13800" plus "000001" gives 13800000001,
        // which is PHONE.
        type("000001");
        Harness.press(-6);
        assertTrue(Harness.waitForEvent("GATEWAY 13028 {2002=" + PHONE, 5000));
        String code = smsCode(PHONE);
        Harness.press(-7);
        BaseScreen reg = Harness.await(3001);
        Harness.press(-2);
        // Chooses a code that cannot match: 222222 if the real code is 111111, otherwise 111111.
        type(code.equals("111111") ? "222222" : "111111");
        // Records the event count so the check after confirm looks only at events sent after it.
        int before = Harness.events().size();
        confirm();
        long end = System.currentTimeMillis() + 10000;
        while (!"\u9a8c\u8bc1\u5931\u8d25".equals(((Object[]) Harness.field(reg, "fieldValues"))[2]) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals("\u9a8c\u8bc1\u5931\u8d25", ((Object[]) Harness.field(reg, "fieldValues"))[2]);
        assertTrue(alertText().startsWith("\u3000\u3000\u767b\u5f55\u5931\u8d25"));
        Thread.sleep(300);
        // After a failed verification no 13008 account fetch may follow; the 300 ms pause gives a
        // stray request time to show up.
        assertTrue(Harness.events().subList(before, Harness.events().size()).toString().indexOf("GATEWAY 13008") < 0);
    }

    @Test
    public void loginNeedsThePasswordAndTheGatewayRefusesAWrongOne() throws Exception {
        homeWithoutAccounts();
        BaseScreen login = verifiedLoginPage(PHONE);
        loginMenu(0);
        // With the password field empty, the page refuses locally and no 11100 carrying an empty
        // item 1030 is sent.
        assertTrue(alertText().contains("\u4ea4\u6613\u5bc6\u7801\u90fd\u5fc5\u987b\u586b\u5199"));
        assertTrue(Harness.findEvent("GATEWAY 11100 {1030=,") == null);
        Harness.press(-7);
        Harness.await(3017);
        type("999999");
        loginMenu(0);
        assertTrue(Harness.waitForEvent("GATEWAY 11100 {1030=999999", 5000));
        long end = System.currentTimeMillis() + 5000;
        while (!(Harness.currentScene() instanceof AlertScreen) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals("Wrong trading password.", alertText());
        assertTrue(!AccountUtil.hasSession());
    }

    @Test
    public void brokersTradedByWapOrPhone() throws Exception {
        homeWithoutAccounts();
        brokerList();
        // Row 6 is a broker traded by WAP or phone, which opens a dealer list (5500) instead of
        // the phone form.
        for (int i = 0; i < 6; i++) Harness.press(-2);
        Harness.press(-5);
        BaseScreen dealers = Harness.await(5500);
        assertTrue(dealers instanceof DealerListScreen);
        Object panel = Harness.field(dealers, "itemList");
        long end = System.currentTimeMillis() + 5000;
        while (((java.util.Vector) Harness.field(panel, "items")).size() < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(java.util.Arrays.asList("Harbour Securities", "River Securities"), Harness.field(panel, "items"));
        Harness.paint(dealers);
        // Firing a dealer shows an alert first, and -6 on that alert continues to the link list
        // (5501).
        Harness.press(-5);
        assertTrue(Harness.currentScene() instanceof AlertScreen);
        Harness.press(-6);
        BaseScreen links = Harness.await(5501);
        Object linkPanel = Harness.field(links, "itemList");
        end = System.currentTimeMillis() + 5000;
        while (((java.util.Vector) Harness.field(linkPanel, "items")).size() < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(java.util.Arrays.asList("Harbour WAP trading", "Harbour phone trading"), Harness.field(linkPanel, "items"));
        // The second link carries the phone number in its second column.
        assertEquals("02100000001", ((String[][]) Harness.field(links, "links"))[1][1]);
    }

    @Test
    public void branchOfficeChosenBeforeLogin() throws Exception {
        homeWithoutAccounts();
        // A verified phone with no accounts yet: LoginPage asks for the branch office first.
        BaseScreen login = verifiedLoginPage("13800000007");
        // Before any branch is chosen, the LoginPage shows client code 880001; choosing the
        // Shenzhen office later changes it to 880002.
        assertEquals(java.util.Arrays.asList("880001"), java.util.Arrays.asList((String[]) Harness.field(login, "clientCodes")));
        loginMenu(1);
        assertTrue(alertText().length() > 0);
        Harness.press(-6);
        BaseScreen areas = Harness.await(3003);
        Object areaList = Harness.field(areas, "areaList");
        long end = System.currentTimeMillis() + 5000;
        while (((java.util.Vector) Harness.field(areaList, "items")).size() < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(java.util.Arrays.asList("1\u3001Shanghai", "2\u3001Shenzhen"), Harness.field(areaList, "items"));
        Harness.paint(areas);
        // One step down selects the second area, Shenzhen, which has a single office.
        Harness.press(-2);
        Harness.press(-6);
        BaseScreen offices = Harness.await(3004);
        Object officeList = Harness.field(offices, "deptChooser");
        end = System.currentTimeMillis() + 5000;
        while (((java.util.Vector) Harness.field(officeList, "items")).size() < 1 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(java.util.Arrays.asList("1\u3001Shenzhen Futian Office"), Harness.field(officeList, "items"));
        Harness.press(-6);
        BaseScreen chosen = Harness.await(3017);
        assertEquals(java.util.Arrays.asList("880002"), java.util.Arrays.asList((String[]) Harness.field(chosen, "clientCodes")));
    }

    @Test
    public void deleteSavedAccount() throws Exception {
        homeWithoutAccounts();
        verifiedLoginPage("13800000004");
        // Phone 13800000004 has two saved accounts, and its labels mask the middle digits.
        assertEquals(2, AccountTable.alarmRules.length);
        loginMenu(2);
        BaseScreen form = Harness.await(3005);
        assertEquals(java.util.Arrays.asList("1\u3001A4******04", "2\u300104******04"), java.util.Arrays.asList((String[]) Harness.field(form, "accountLabels")));
        Harness.paint(form);
        // Selects the second account for deletion, so the one left is A400000004.
        Harness.press(-2);
        Harness.press(-6);
        assertTrue(Harness.waitForEvent("GATEWAY 13010", 5000));
        long end = System.currentTimeMillis() + 5000;
        while (AccountTable.alarmRules.length != 1 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals("A400000004", AccountTable.alarmRules[0][1]);
        Harness.press(-7);
        BaseScreen again = Harness.await(3005);
        assertEquals(1, ((String[]) Harness.field(again, "accountLabels")).length);
        // The next 委托 verifies the saved phone again (13008): the deleted account stays deleted.
        int before = Harness.events().size();
        Harness.home();
        tradeEntry();
        long end2 = System.currentTimeMillis() + 10000;
        while (!Harness.events().subList(before, Harness.events().size()).toString().contains("GATEWAY 13008") && System.currentTimeMillis() < end2) Thread.sleep(50);
        // The re-verification runs on the RegisterScreen found by state 3001, not on one returned
        // by a helper.
        loginPageAfter(BaseCanvas.getInstance().findScene(3001));
        assertEquals(1, AccountTable.alarmRules.length);
        assertEquals("A400000004", AccountTable.alarmRules[0][1]);
    }

    @Test
    public void switchAccountVerifiesTheSavedPhoneAgain() throws Exception {
        homeWithoutAccounts();
        BaseScreen login = verifiedLoginPage(PHONE);
        type("111111");
        loginMenu(0);
        BaseScreen menu = tradeMenuAfter(login);
        Harness.paint(menu);
        // Eleven moves reach the trading menu's twelfth entry, whose soft key leaves the session
        // and verifies the saved phone again with 13008.
        for (int i = 0; i < 11; i++) Harness.press(-2);
        int before = Harness.events().size();
        Harness.press(-6);
        assertTrue(Harness.waitForEvent("GATEWAY 13008", 10000));
        BaseScreen reg = BaseCanvas.getInstance().findScene(3001);
        // The session is already gone before the new LoginPage opens.
        assertTrue(!AccountUtil.hasSession());
        BaseScreen again = loginPageAfter(reg);
        assertTrue(Harness.events().subList(before, Harness.events().size()).toString().contains("GATEWAY 13008"));
        assertEquals("Demo Securities", ((Object[]) Harness.field(again, "fieldValues"))[0]);
    }

    @Test
    public void registrationByTheNetworkNumberThenAutoVerification() throws Exception {
        homeWithoutAccounts();
        // Row 3 registers by the network number: 13064 replaces both the typed phone and the SMS
        // code.
        chooseBroker(3);
        assertTrue(Harness.waitForEvent("GATEWAY 13064", 5000));
        long end = System.currentTimeMillis() + 5000;
        while (!(Harness.currentScene() instanceof AlertScreen) && System.currentTimeMillis() < end) Thread.sleep(50);
        // The phone and the code derived from the token (data.txt's trader line fixes it) are saved for the broker.
        String[] saved = AccountTable.watchlists[AppState.accountIndex];
        assertEquals("13900000000", saved[0]);
        assertEquals("246810", saved[1]);
        Harness.press(-7);
        assertTrue(Harness.waitForEvent("GATEWAY 13008 {2002=13900000000", 10000));
        loginPageAfter(BaseCanvas.getInstance().findScene(3001));
    }

    @Test
    public void phoneVerifiedByTheGatewayThenAutoVerification() throws Exception {
        homeWithoutAccounts();
        // Row 5 has the gateway verify the typed phone; no SMS code is typed.
        chooseBroker(5);
        Harness.await(3000);
        type("13800000002");
        Harness.press(-6);
        long end = System.currentTimeMillis() + 10000;
        while (!(Harness.currentScene() instanceof AlertScreen && alertText().contains("\u9a8c\u8bc1\u901a\u8fc7")) && System.currentTimeMillis() < end) Thread.sleep(50);
        // The gateway's answer to item 1904 is the phone's code (fixed by its trader line), saved with the broker's account row.
        String[] saved = AccountTable.watchlists[AppState.accountIndex];
        assertEquals("13800000002", saved[0]);
        assertEquals("135790", saved[1]);
        Harness.press(-7);
        assertTrue(Harness.waitForEvent("GATEWAY 13008 {2002=13800000002", 10000));
        // Closing the alert starts the automatic 13008 verification with the saved phone, ending
        // on a LoginPage.
        loginPageAfter(BaseCanvas.getInstance().findScene(3001));
    }
}
