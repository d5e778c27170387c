/*
 * Sends a registration request as one network packet, shows a progress popup while it waits, and
 * stores the account details from the reply. onEnter builds the controls and either sends the
 * request at once or, in auto mode, first checks the entered fields and shows an alert on the
 * first failure. onResponse either reports an error or derives a sync code from the returned phone
 * and token. It saves that code with the update URL into AccountTable, adds the URL to the user id
 * list and moves on to a success alert. onResult handles retry and continue messages.
 */
package unnamed;

public final class RegisterScreen2 extends StockPage {

    private StatusBar registerBtn;
    private SoftKeyBar backBtn;
    private ChoiceList statusTable;
    private AlertScreen errorBox;

    private int[] statusTypes;
    private Object[] statusValues;

    private boolean autoMode = false;

    private String phone;

    public RegisterScreen2() {
        super(3000);
    }

    public RegisterScreen2(boolean auto) {
        super(3000);

        autoMode = true;
    }

    public final void onEnter() {
        registerBtn = new StatusBar(AppState.navButtonA, "\u6ce8\u518c", false);
        addChild(registerBtn);

        backBtn = new SoftKeyBar(1000, AppState.navButtonB,
                                  "\u6ce8\u518c" , "\u8fd4\u56de");

        addChild(backBtn);

        String[] labels = {"\u5f53\u524d\u72b6\u6001"};
        statusTypes = new int[labels.length];
        statusValues = new Object[labels.length];

        statusTable = new ChoiceList(this, labels, statusTypes, statusValues, 1000);
        addAndActivateChild(statusTable);
        addPopup(statusTable);

        pendingPage = new ProgressBar();
        addChild(pendingPage);

        if (autoMode) {
            // Checks run in order and stop at the first failure: phone present, phone exactly 11
            // characters, password present, password exactly 6; only when all pass is the request
            // sent.
            phone = getFieldText(0);

            if (phone.length() == 0) {
                errorBox = new AlertScreen("\u3000\u3000\u624b\u673a\u53f7\u7801\u5fc5\u987b\u586b\u5199\u3002");
                errorBox.setSimple(true);
                canvas.setScene(errorBox);
            }
            else if (phone.length() != 11) {
                errorBox = new AlertScreen("\u3000\u3000\u624b\u673a\u53f7\u7801\u987b\u4e3a 11 \u4f4d\u3002");
                errorBox.setSimple(true);
                canvas.setScene(errorBox);
            }
            else if (getFieldText(1).length() == 0) {
                errorBox = new AlertScreen("\u3000\u3000\u5bc6\u7801\u5fc5\u987b\u586b\u5199\u3002");
                errorBox.setSimple(true);
                canvas.setScene(errorBox);
            }
            else if (getFieldText(1).length() != 6) {
                errorBox = new AlertScreen("\u3000\u3000\u5bc6\u7801\u5fc5\u987b\u4e3a6\u4f4d\u3002");
                errorBox.setSimple(true);
                canvas.setScene(errorBox);
            }
            else {
                submitLogin();
            }
        }
        else
            submitLogin();
    }

    private void submitLogin() {
        // Stopping before starting restarts the animation if an earlier request left it running.
        pendingPage.stopAnimation();
        pendingPage.startAnimation();
        addPopup(pendingPage);

        DataRecord payload = new DataRecord("13064").put("1205", "7");
        Packet[] packets = new Packet[1];
        packets[0] = new Packet(15, payload.toBytes());
        PacketBuilder request = new PacketBuilder(packets, 0x4e20, state);
        sendMessage(request);

        // The status row shows a waiting message until onResponse replaces or clears it.
        statusValues[0] = "\u6570\u636e\u83b7\u53d6\u4e2d\u2026\u2026";
    }

    /**
     * Type-3 rows hold a String array of choices, and the text is the entry at that row's current
     * selection; other rows hold the String directly. A null value or an empty choice list gives
     * an empty string.
     */
    private String getFieldText(int index) {
        if (statusValues[index] == null)
            return "";

        if (statusTypes[index] == 3) {
            String[] items = (String[]) statusValues[index];
            if (items.length == 0)
                return "";
            else
                return items[statusTable.selections[index]];
        } else
            return (String) statusValues[index];
    }

    /**
     * Input filter: returning null rejects an edit that would make row 0 longer than 11 characters
     * or row 1 longer than 6, the same lengths onEnter checks.
     */
    public final String mapString(int col, String nl) {
        if (col == 0 && nl.length() > 11)
            return null;

        if (col == 1 && nl.length() > 6)
            return null;

        return nl;
    }

    public final void onResponse(ResponseData resp) {
        super.onResponse(resp);

        Packet[] packets;
        if ((packets = resp.getFoItems()) == null) return;

        Packet pkt = packets[0];
        pendingPage.stopAnimation();
        removePopup(pendingPage);
        DataRecord payload = DataRecord.parse(pkt.getData());

        if (!payload.isEmpty()) { // error response
            // The alert shows the record's default text, the session is cleared and the status row
            // blanked, and the screen stays open.
            errorBox = new AlertScreen(payload.getDefault());
            errorBox.setSimple(true);
            canvas.setScene(errorBox);

            AccountUtil.setSession(null);
            statusValues[0] = "";
            return;
        }

        phone = payload.get("2002");
        String token = payload.get("2007");

        String syncCode = null;

        // The sync code is built only when both phone and token are non-empty; otherwise null is
        // stored in its place.
        if (phone.length() > 0 && token.length() > 0) {
            // The token is read as hex pairs, one byte each; with an odd length the last character
            // is dropped.
            int[] phoneTokenBytes = new int[token.length() / 2];
            int strIdx = 0;
            for (int i = 0; i < phoneTokenBytes.length; i++, strIdx += 2) {
                String byteStr = token.substring(strIdx, strIdx + 2);
                int byteInt = Integer.parseInt(byteStr, 16);
                phoneTokenBytes[i] = byteInt;
            }

            int[] phoneBytes = new int[phoneTokenBytes.length];
            strIdx = 0;
            // Phone digits are reused from the start when the token has more bytes than the phone
            // has digits.
            for (int i = 0; i < phoneBytes.length; i++, strIdx++) {
                if (strIdx >= phone.length())
                    strIdx = 0;

                String byteStr = phone.substring(strIdx, strIdx + 1);
                phoneBytes[i] = Integer.parseInt(byteStr);
            }

            // Each token byte is XORed with a phone digit and the decimal results are joined with
            // no separator; token 0A1F with a phone starting 13 gives 10^1=11 and 31^3=28, so
            // 1128.
            syncCode = "";
            for (int i = 0; i < phoneTokenBytes.length; i++) {
                syncCode += phoneTokenBytes[i] ^ phoneBytes[i];
            }
        }

        // The account's row is replaced with phone, sync code and the current update URL, and the
        // update URL is then saved again after updateNotes is cleared.
        AccountTable.watchlists[AppState.accountIndex] = new String[]{phone, syncCode, AppState.updateUrl};
        AccountTable.saveField(AccountTable.KEY_WATCHLISTS);
        AppState.updateNotes = null;
        AccountTable.saveField(AccountTable.KEY_UPDATE_URL);

        // A placeholder in slot 0 means no ids yet, so it is overwritten; otherwise the URL is
        // appended, growing the array by one, only if it is not already listed.
        if (!AccountTable.userIds[0].equals("\u65e0")) {
            boolean notFound = true;
            for (int i = 0; i < AccountTable.userIds.length; i++) {
                if (AccountTable.userIds[i].equals(AppState.updateUrl)) {
                    notFound = false;
                    break;
                }
            }

            if (notFound) {
                String[] oldArr = AccountTable.userIds;
                AccountTable.userIds = null;
                AccountTable.userIds = new String[oldArr.length + 1];
                System.arraycopy(oldArr, 0, AccountTable.userIds, 0, oldArr.length);
                AccountTable.userIds[AccountTable.userIds.length - 1] = AppState.updateUrl;
                AccountTable.saveField(AccountTable.KEY_USER_IDS);
            }
        } else {
            AccountTable.userIds[0] = AppState.updateUrl;
            AccountTable.saveField(AccountTable.KEY_USER_IDS);
        }

        errorBox = new AlertScreen("\u6ce8\u518c\u6210\u529f");
        // Going back from the success alert opens RegisterScreen, and this screen is removed.
        errorBox.setBackScreen(new RegisterScreen(true));
        errorBox.setSimple(true);
        errorBox.setLabels("", "\u8fd4\u56de");
        canvas.setScene(errorBox);
        canvas.removeScene(this, true);
    }

    public final void onResult(Message msg) {
        // Messages 1006 and 1007 resend the request; 1008 moves updateNotes into updateUrl and
        // opens the coupon list in place of this screen.
        if (msg.getType() == 1006 ||
                msg.getType() == 1007) {
            submitLogin();
        } else if (msg.getType() == 1008) {
            // updateUrl takes the notes value even when it is null, but the store is written only
            // for a non-null value, so a null changes just the in-memory URL.
            AppState.updateUrl = AppState.updateNotes;
            if (AppState.updateNotes != null) {
                AppState.updateNotes = null;
                AccountTable.saveField(AccountTable.KEY_UPDATE_URL);
            }

            canvas.removeScene(this, true);
            canvas.setScene(new CouponListScreen(5500, true));
        }
    }
}
