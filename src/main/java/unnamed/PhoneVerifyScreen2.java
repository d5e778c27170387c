/*
 * A scene with state 3000 where the user enters an 11-digit phone number, sends it in one request
 * and handles the reply. onEnter builds a status bar, a soft key bar, a one-field form and a
 * progress popup, and may send at once. requestCode checks the length, shows the progress popup
 * and sends a packet; onResponse either shows the returned message or saves the number and user id
 * for the current account and moves to a success dialog. onResult resends on two message types and
 * on a third moves updateNotes into updateUrl and switches to a CouponListScreen.
 */
package unnamed;

public final class PhoneVerifyScreen2 extends StockPage {
    private StatusBar phoneField;
    private SoftKeyBar actionBar;
    private ChoiceList inputForm;
    private AlertScreen messageDialog;
    private int[] inputTypes;
    private Object[] inputValues;
    private boolean autoSubmit = false;
    private String phoneNumber;

    public PhoneVerifyScreen2() {
        super(3000);
    }

    /**
     * This constructor always enables sending as soon as onEnter runs, whatever auto holds.
     */
    public PhoneVerifyScreen2(boolean auto) {
        super(3000);
        this.autoSubmit = true;
    }

    public final void onEnter() {
        this.phoneField = new StatusBar(AppState.navButtonA, AppState.updateUrl, false);
        addChild(this.phoneField);
        this.actionBar = new SoftKeyBar(1000, AppState.navButtonB, "验证", "返回");
        addChild(this.actionBar);
        String[] labels = { "手机号" };
        this.inputTypes = new int[labels.length];
        this.inputValues = new Object[labels.length];
        this.inputForm = new ChoiceList(this, labels, this.inputTypes,
                this.inputValues, 1000);
        addAndActivateChild(this.inputForm);
        // pendingPage is created here and used by requestCode and onResponse, so onEnter must run
        // before either.
        this.pendingPage = new ProgressBar();
        addChild(this.pendingPage);
        if (this.autoSubmit) {
            requestCode();
        }
    }

    /**
     * Always reads field 0 whatever index is passed: an empty string when unset, the selected
     * option when the field type is 3, otherwise the stored string.
     */
    private String readPhoneInput(int index) {
        if (this.inputValues[0] == null) {
            return "";
        }
        // Type 3 holds a list of choices; take the selected one
        if (this.inputTypes[0] == 3) {
            String[] options = (String[]) this.inputValues[0];
            if (options.length == 0) {
                return "";
            }
            return options[this.inputForm.selections[0]];
        }
        return (String) this.inputValues[0];
    }

    /**
     * Returns null for values longer than 11 characters and the value unchanged otherwise; mode is
     * not read.
     */
    public final String mapString(int mode, String value) {
        if (value.length() > 11) {
            return null;
        }
        return value;
    }

    /**
     * Reads only the first returned packet. A non-empty parsed record is shown as a message and
     * the session is cleared. Otherwise the phone number is saved for the current account, notes
     * are cleared and saved, updateUrl joins the user id list, and a success dialog with a
     * RegisterScreen as back screen takes over.
     */
    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        Packet[] items = response.getFoItems();
        if (items == null) {
            return;
        }
        Packet item = items[0];
        this.pendingPage.stopAnimation();
        removePopup(this.pendingPage);
        DataRecord record = DataRecord.parse(item.getData());
        if (!record.isEmpty()) {
            this.messageDialog = new AlertScreen(record.getDefault());
            this.messageDialog.setSimple(true);
            this.canvas.setScene(this.messageDialog);
            AccountUtil.setSession((DataRecord) null);
            return;
        }
        AccountTable.watchlists[AppState.accountIndex] = new String[] {
                readPhoneInput(0), "", AppState.updateUrl
        };
        AccountTable.saveField(19);
        AppState.updateNotes = null;
        AccountTable.saveField(28);
        // When the first entry is the placeholder value, it is overwritten instead of appended to.
        if (!AccountTable.userIds[0].equals("无")) {
            boolean exists = true;
            // exists ends true only when no entry equals updateUrl; only then is the array grown
            // by one and saved. Example: ["a", "b"] with updateUrl "c" becomes ["a", "b", "c"].
            for (int i = 0; i < AccountTable.userIds.length; i++) {
                if (AccountTable.userIds[i].equals(AppState.updateUrl)) {
                    exists = false;
                    break;
                }
            }
            if (exists) {
                String[] snapshot = AccountTable.userIds;
                AccountTable.userIds = null;
                AccountTable.userIds = new String[snapshot.length + 1];
                System.arraycopy(snapshot, 0, AccountTable.userIds, 0, snapshot.length);
                AccountTable.userIds[AccountTable.userIds.length - 1] = AppState.updateUrl;
                AccountTable.saveField(29);
            }
        } else {
            AccountTable.userIds[0] = AppState.updateUrl;
            AccountTable.saveField(29);
        }
        this.messageDialog = new AlertScreen("注册成功,请查收短信验证码");
        this.messageDialog.setSimple(true);
        this.messageDialog.setLabels("", "返回");
        this.canvas.setScene(this.messageDialog);
        this.messageDialog.setBackScreen(new RegisterScreen());
        // The dialog is already current, so removeScene only drops this scene and leaves the
        // dialog on top.
        this.canvas.removeScene(this, true);
    }

    /**
     * Types 1006 and 1007 resend the request; type 1008 moves updateNotes into updateUrl, clears
     * and saves notes when they were set, then swaps this scene for a CouponListScreen.
     */
    public final void onResult(Message message) {
        if (message.getType() == 1006 || message.getType() == 1007) {
            requestCode();
        } else if (message.getType() == 1008) {
            AppState.updateUrl = AppState.updateNotes;
            if (AppState.updateNotes != null) {
                AppState.updateNotes = null;
                AccountTable.saveField(28);
            }
            this.canvas.removeScene(this, true);
            this.canvas.setScene(new CouponListScreen(5500, true));
        }
    }

    /**
     * Checks only the length: an empty number gets one alert and any length other than 11 another,
     * each pushed over this scene, which stays in the stack. A valid number restarts the progress
     * animation, shows the popup and sends one packet tagged with this scene's state id.
     */
    private void requestCode() {
        this.phoneNumber = readPhoneInput(0);
        if (this.phoneNumber.length() == 0) {
            this.messageDialog = new AlertScreen("　　手机号码必须填写。");
            this.messageDialog.setSimple(true);
            this.canvas.setScene(this.messageDialog);
            return;
        }
        if (this.phoneNumber.length() != 11) {
            this.messageDialog = new AlertScreen("　　手机号码须为 11 位。");
            this.messageDialog.setSimple(true);
            this.canvas.setScene(this.messageDialog);
            return;
        }
        this.pendingPage.stopAnimation();
        this.pendingPage.startAnimation();
        addPopup(this.pendingPage);
        // Keys and other values are fixed; only the phone number varies between requests.
        DataRecord payload = new DataRecord("13028")
                .put("2002", readPhoneInput(0))
                .put("1205", "7");
        Packet request = new Packet(15, payload.toBytes());
        Packet[] messages = new Packet[] { request };
        sendMessage(new PacketBuilder(messages, 20000, this.state));
    }
}
