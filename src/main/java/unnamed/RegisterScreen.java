/*
 * Runs the phone-number verification and sign-in handshake. A three-row form (phone, code, status)
 * collects input, then a type-13 packet carrying a random salt and key is sent, and the reply is
 * checked by hashing the server salt, the code and the local salt. onResponse chains the later
 * steps by request code: verify, then 13008, then 12010, with 13028 as a separate path started
 * from the options menu. Shared fields carry state between steps: salt must survive from send to
 * reply, fieldValues[2] shows progress, and pendingRefresh defers the switch to LoginPage until
 * paintOverlay. AccountTable.cachedToken "1" adds the options menu, and "4" drops the phone-length
 * check in autoVerify.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RegisterScreen extends StockPage {

    private StatusBar titleBar;
    private SoftKeyBar buttons;
    private ChoiceList inputForm;
    private int[] fieldTypes;
    private Object[] fieldValues;
    /**
     * Set fresh for each verify request and read again when its reply arrives, so it must not be
     * replaced between send and reply.
     */
    private byte[] salt;
    private AlertScreen dialog;
    private boolean loginMode = false;
    private NumberInputForm picker;
    private String[] pickerOptions = {"\u786e\u5b9a", "\u91cd\u53d6\u9a8c\u8bc1", "\u5238\u5546\u9009\u62e9"};
    private SelectMenu optionMenu;
    private String[] defaultIds = null;
    private String[] labels = null;
    private String[] values = null;
    /**
     * Set by the 12010 reply and cleared by paintOverlay, which does the scene switch on the next
     * repaint.
     */
    private boolean pendingRefresh;

    // ================= constructors =================

    public RegisterScreen() {
        super(3001);
    }

    public RegisterScreen(boolean login) {
        super(3001);
        this.loginMode = true;
    }

    // ================= onEnter =================
    // Builds title bar, softkeys, the ChoiceList form (phone/code/status),
    // the optional options menu and the progress popup, pre-fills fields
    // from the saved AccountTable row, then either auto-submits a verify
    // request (loginMode) or just labels the status row "请输入验证码".

    public final void onEnter() {
        titleBar = new StatusBar(AppState.navButtonA, AppState.updateUrl, false);
        addChild(titleBar);
        // The same token test decides the softkey label here, whether optionMenu exists below, and
        // what event 1007 does in onResult.
        if (AccountTable.cachedToken.equals("1")) {
            buttons = new SoftKeyBar(1000, AppState.navButtonB, "\u83dc\u5355", "\u53d6\u6d88");
        } else {
            buttons = new SoftKeyBar(1000, AppState.navButtonB, "\u9a8c\u8bc1", "\u53d6\u6d88");
        }
        addChild(buttons);

        String[] fieldNames = {
            "\u624b\u673a\u53f7\u7801",
            "\u77ed\u4fe1\u9a8c\u8bc1\u7801",
            "\u5f53\u524d\u72b6\u6001"};
        fieldTypes = new int[fieldNames.length];
        fieldValues = new Object[fieldNames.length];
        fieldTypes[0] = 0;
        fieldTypes[1] = 1;
        fieldTypes[2] = 0;
        // A saved row of length 1 fills only the phone. A row of length 2 or more also fills the
        // code, and any third entry is not shown.
        if (AccountTable.watchlists[AppState.accountIndex].length > 0) {
            fieldValues[0] = AccountTable.watchlists[AppState.accountIndex][0];
        }
        if (AccountTable.watchlists[AppState.accountIndex].length > 1) {
            fieldValues[1] = AccountTable.watchlists[AppState.accountIndex][1];
        }
        inputForm = new ChoiceList(this, fieldNames, fieldTypes, fieldValues, 1000);
        // With a chineseCharWidth of 12, for example, the form starts 64 pixels down.
        inputForm.top = AppState.chineseCharWidth * 5 + 4;
        addAndActivateChild(inputForm);
        // The status row is field type 0 like the phone row. It is locked here, so it only
        // shows the messages written into fieldValues[2] and cannot be edited.
        inputForm.locked[2] = true;

        // options menu (only built when account mode == "1")
        if (AccountTable.cachedToken.equals("1")) {
            optionMenu = new SelectMenu(this, 3063, 3000);
            optionMenu.resetScroll(0);
            optionMenu.setItems(pickerOptions, false);
        }

        pendingPage = new ProgressBar();
        addChild(pendingPage);

        // Without loginMode the form waits for the user to confirm with a key. With it, validation
        // and sending start at once on entry.
        if (loginMode) {
            // auto-submit: validates phone/code, then sendVerifyRequest()
            autoVerify();
        } else {
            // first-entry mode: tell the user to type the verify code
            fieldValues[2] = "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801";
        }
    }

    // ================= autoVerify =================
    // Validates the pre-filled phone/code and sends the verify request.
    // Unlike hasToolbar(), account mode "4" skips the 11-digit check.

    private void autoVerify() {
        String phone = "";
        String code = "";
        // autoVerify is only reached when loginMode is true, so both fields are read from the
        // pre-filled values.
        if (loginMode) {
            phone = getFieldText(0);
            code = getFieldText(1);
        }
        if (phone.length() == 0 || code.length() == 0) {
            dialog = new AlertScreen("\u3000\u3000\u624b\u673a\u53f7\u7801\u3001\u901a\u4fe1\u5bc6\u7801\u90fd\u5fc5\u987b\u586b\u5199\u3002");
            dialog.setSimple(true);
            canvas.setScene(dialog);
            return;
        }
        // Here token "4" accepts any non-empty phone length. hasToolbar always requires exactly 11
        // characters.
        if (phone.length() != 11 && !AccountTable.cachedToken.equals("4")) {
            dialog = new AlertScreen("\u3000\u3000\u624b\u673a\u53f7\u7801\u987b\u4e3a 11 \u4f4d\u3002");
            dialog.setSimple(true);
            canvas.setScene(dialog);
            return;
        }
        dialog = new AlertScreen("\u3000\u3000\u6b63\u5728\u9a8c\u8bc1\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
        canvas.setScene(dialog);
        // AccountUtil.reset runs before each new verify request, in this path and in hasToolbar.
        AccountUtil.reset();
        sendVerifyRequest();
    }

    // ================= sendVerifyRequest =================
    // Builds a type-13 packet: broker name (20 bytes), 0, phone (20 bytes),
    // a 16-byte random salt, then a random 32-bit key without zero bytes.

    private void sendVerifyRequest() {
        // primaryInfo is reset to "0" for each run, so the mode-2 branch in paintOverlay fires
        // only if it becomes "1" later in the same run.
        DataRecord.primaryInfo = "0";
        DataRecord.secondaryInfo = "";
        // Stopping and then starting sets frame back to 0, so the progress animation restarts from
        // its empty first frame on each request.
        pendingPage.stopAnimation();
        pendingPage.startAnimation();
        addPopup(pendingPage);
        salt = Packet.randomBytes(16);

        DataBuffer buffer = new DataBuffer();
        String serverName = AppState.updateUrl;
        // One specific broker name is swapped for another string before being packed, so the
        // server receives the replacement rather than the title shown on screen.
        if (serverName.equals("\u65b0\u65f6\u4ee3\u8fdc\u4e1c\u8bc1\u5238")) {
            serverName = "\u65b0\u65f6\u4ee3\u8bc1\u5238";
        }
        buffer.writeBytes(Packet.keyFromString(serverName, 20));
        buffer.writeInt(0);
        buffer.writeBytes(Packet.keyFromString(getFieldText(0), 20)); // phone
        buffer.writeBytes(salt);                                // salt
        int magic = Packet.randomId();
        int key;
        try {
            // split into little-endian bytes, turn zero bytes into 1, reassemble
            byte[] bytes = new byte[4];
            bytes[0] = (byte) (0xff & magic);
            bytes[1] = (byte) ((0xff00 & magic) >> 8);
            bytes[2] = (byte) ((0xff0000 & magic) >> 16);
            // Masking with ~0xffffff keeps only the top byte. The shift may sign-extend, but the
            // cast to byte keeps just the low 8 bits.
            bytes[3] = (byte) ((~0xffffff & magic) >> 24);
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == 0) {
                    bytes[i] = 1;
                }
            }
            // Worked example: magic 0x12003400 splits to bytes 00 34 00 12. The zeros become 1,
            // giving 01 34 01 12, and reassembly yields 0x12013401.
            key = (bytes[0] & 0xff) | (bytes[1] << 8 & 0xff00) | (bytes[2] << 16 & 0xff0000)
                    | (bytes[3] << 24 & ~0xffffff);
        } catch (Exception e) {
            // Fixed fallback key, used only if the byte handling above throws.
            key = 2139062143;
        }
        buffer.writeInt(key); // 32-bit key
        Packet[] packets = {new Packet(13, buffer.toByteArray())};
        // Request code 0 sends the reply to the first branch of onResponse, which needs salt from
        // this call.
        sendWithCode(new PacketBuilder(packets, 20000, this.state), 0);
        // The status row is updated after the send call, so it shows progress text while the reply
        // is pending.
        fieldValues[2] = "\u9a8c\u8bc1\u4e2d\u2026\u2026";
    }

    // ================= getFieldText =================
    // field -> displayed string (choice fields resolve via selectedIndexes).

    private String getFieldText(int i) {
        if (fieldValues[i] == null) {
            return "";
        }
        if (fieldTypes[i] == 3) {
            String[] options = (String[]) fieldValues[i];
            if (options.length == 0) {
                return "";
            }
            return options[inputForm.selections[i]];
        }
        return (String) fieldValues[i];
    }

    // ================= mapString =================
    // ChoiceList input filter: rejects text longer than 11 characters.

    public final String mapString(int i, String s) {
        if (s.length() > 11) {
            return null;
        }
        return s;
    }

    // ================= paint =================
    // Applies the result of the NumberInputForm picker to the selected row,
    // then delegates to StockPage.paint.

    public final void paint(Graphics graphics) {
        if (picker != null) {
            fieldValues[inputForm.focusIndex] = picker.value;
            picker = null;
        }
        super.paint(graphics);
    }

    // ================= onResponse =================
    // Handles replies by request code:
    //  0: type-13 verify reply  -> checks the server's answer, saves phone/code,
    //                              then sends request 13008
    //  1: 13008 reply           -> stores the returned rows in AccountTable.marketRows,
    //                              then sends request 12010
    //  2: 12010 reply           -> builds AppState.marketTable and the lists for
    //                              the next LoginPage (shown from paintOverlay)
    //  3: 13028 reply           -> saves the phone with an empty code and shows a notice
    // Failures show the error dialog (canvas.show(dialog)).

    public final void onResponse(ResponseData response) {
        // The progress popup is removed for every reply. Each branch that sends a follow-up
        // request adds it back.
        super.onResponse(response);
        pendingPage.stopAnimation();
        removePopup(pendingPage);
        Packet[] packets = response.getFoItems();
        // A null packet array is shown as a connection failure and stops the chain, with no retry.
        if (packets == null) {
            dialog = new AlertScreen("\u3000\u3000\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u3002");
            dialog.setSimple(true);
            canvas.setScene(dialog);
            return;
        }
        if (RequestSender.getPriority() == 0) {
            DataBuffer reader = new DataBuffer(packets[0].getData());
            boolean success = reader.readBoolean();
            byte[] serverSalt = reader.readBytes(16);
            byte[] encrypted = reader.readBytes(16);
            boolean verified = false;
            // The reply is read in a fixed order: flag, 16-byte server salt, 16-byte block, then
            // int. That order must match the server layout.
            int magicKey = reader.readInt();
            if (success) {
                AccountTable.saveField(28);
                byte[] phone2 = getFieldText(1).getBytes();
                // Hash input is server salt, then the code field's bytes, then the local salt. For
                // example, a 6-character ASCII code gives 16+6+16 = 38 bytes hashed with MD5.
                byte[] clientSalt = new byte[serverSalt.length + phone2.length + salt.length];
                System.arraycopy(serverSalt, 0, clientSalt, 0, serverSalt.length);
                System.arraycopy(phone2, 0, clientSalt, serverSalt.length, phone2.length);
                System.arraycopy(salt, 0, clientSalt, serverSalt.length + phone2.length, salt.length);
                byte[] sessionKey = Md5.digest(clientSalt);
                byte[] expected = Crypto.combine(encrypted, sessionKey);
                // The server is accepted only if combining its encrypted block with the derived
                // key gives back its own salt.
                verified = Packet.arraysEqual(serverSalt, expected);
                if (verified) {
                    // The derived key and the server's int are installed before the 13008 request
                    // is sent below.
                    Packet.setKey(sessionKey, magicKey);
                    String phone = getFieldText(0);
                    String code = getFieldText(1);
                    // The row is rewritten and saved only when phone or code changed or the row
                    // does not have exactly three entries. Its third entry is not compared.
                    if (AccountTable.watchlists[AppState.accountIndex].length == 3
                            && AccountTable.watchlists[AppState.accountIndex][0].equals(phone)
                            && AccountTable.watchlists[AppState.accountIndex][1].equals(code)) {
                        // already stored -> nothing to do
                    } else {
                        AccountTable.watchlists[AppState.accountIndex] =
                                new String[]{phone, code, AppState.updateUrl};
                        AccountTable.saveField(19);
                    }
                }
            }
            if (!verified) {
                fieldValues[2] = "\u9a8c\u8bc1\u5931\u8d25";
                if (success) {
                    dialog = new AlertScreen("\u3000\u3000\u767b\u5f55\u5931\u8d25\uff1a\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef\u3002");
                    dialog.setSimple(true);
                    canvas.setScene(dialog);
                } else {
                    // The 37 matches a one-byte flag, two 16-byte blocks and a four-byte int, so
                    // the rest of the packet is parsed as the error record.
                    byte[] remaining = reader.readBytes(packets[0].getData().length - 37);
                    DataRecord reply = DataRecord.parse(remaining);
                    this.dialog = new AlertScreen("\u3000\u3000\u9a8c\u8bc1\u5931\u8d25\u3002" + reply.getDefault());
                    this.dialog.setSimple(true);
                    this.canvas.setScene(this.dialog);
                }
            } else {
                pendingPage.stopAnimation();
                pendingPage.startAnimation();
                addPopup(pendingPage);
                DataRecord request = new DataRecord("13008")
                        .put("1205", "7")
                        .put("2002", getFieldText(0))
                        .put("2007", getFieldText(1))
                        .put("32003", "-1");
                Packet[] resp = {new Packet(request.toBytes())};
                // Code 1 routes the 13008 reply to the next branch.
                sendWithCode(new PacketBuilder(resp, 21000, this.state), 1);
            }
        } else if (RequestSender.getPriority() == 1) {
            DataRecord reply = DataRecord.parse(packets[0].getData());
            // A non-empty parsed record is treated here as an error, and its default text is
            // shown.
            if (!reply.isEmpty()) {
                fieldValues[2] = "\u9a8c\u8bc1\u5931\u8d25";
                this.dialog = new AlertScreen("\u3000\u3000\u9a8c\u8bc1\u5931\u8d25\u3002" + reply.getDefault());
                this.dialog.setSimple(true);
                this.canvas.setScene(this.dialog);
            } else {
                int count = reply.getRowCount();
                // Each row holds column 1021, then 1016 (or 1019 when 1016 is null or blank), then
                // 1005. The 12010 branch later splits these into defaultIds, labels and values.
                String[][] rows = new String[count][3];
                for (int i = 0; i < count; i++) {
                    rows[i][0] = reply.getRowValue(i, "1021");
                    rows[i][1] = reply.getRowValue(i, "1016");
                    rows[i][2] = reply.getRowValue(i, "1005");
                    if (rows[i][1] == null || rows[i][1].trim().length() == 0) {
                        rows[i][1] = reply.getRowValue(i, "1019");
                    }
                }
                AccountTable.alarmRules = rows;
                AccountTable.saveField(25);
                pendingPage.stopAnimation();
                pendingPage.startAnimation();
                addPopup(pendingPage);
                // Cleared first so that a 12010 reply with no rows leaves marketTable null rather
                // than holding an earlier table.
                AppState.marketTable = null;
                // request the account list (type 12010)
                DataRecord request = new DataRecord("12010")
                        .put("1205", "7")
                        .put("1208", "0");
                Packet[] resp = {new Packet(request.toBytes())};
                // Code 2 routes the account-list reply to the branch that prepares LoginPage.
                sendWithCode(new PacketBuilder(resp, 21000, this.state), 2);
            }
        } else if (RequestSender.getPriority() == 2) {
            DataRecord reply = DataRecord.parse(packets[0].getData());
            int n = reply.getRowCount();
            String[] accounts = new String[n];
            for (int i = 0; i < n; i++) {
                accounts[i] = reply.getRowValue(i, "1021");
            }
            // With zero rows, buildAccountRows is skipped and marketTable stays null.
            if (accounts.length > 0) {
                AppState.marketTable = AccountUtil.buildAccountRows(accounts);
            }
            if (AccountTable.alarmRules != null && AccountTable.alarmRules.length > 0) {
                // Only the first rule's id becomes the default. With no rules, all three arrays
                // stay null, which paintOverlay checks.
                defaultIds = new String[]{AccountTable.alarmRules[0][0]};
                labels = new String[AccountTable.alarmRules.length];
                values = new String[labels.length];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = AccountTable.alarmRules[i][1];
                    values[i] = AccountTable.alarmRules[i][2];
                }
            }
            if (dialog != null) {
                canvas.removeScene(dialog, true);
            }
            // The LoginPage switch is deferred to paintOverlay rather than done while handling the
            // reply.
            pendingRefresh = true;
            // the LoginPage push happens in paintOverlay
        } else if (RequestSender.getPriority() == 3) {
            DataRecord reply = DataRecord.parse(packets[0].getData());
            if (!reply.isEmpty()) {
                dialog = new AlertScreen(reply.getDefault());
                dialog.setSimple(true);
                canvas.setScene(dialog);
                // On an error reply the session is cleared as well as the message shown.
                AccountUtil.setSession(null);
            } else {
                AccountTable.watchlists[AppState.accountIndex] = null;
                AccountTable.watchlists[AppState.accountIndex] =
                        new String[]{getFieldText(0), "", AppState.updateUrl};
                AccountTable.saveField(19);
                dialog = new AlertScreen("\u6ce8\u518c\u6210\u529f,\u8bf7\u67e5\u6536\u77ed\u4fe1\u9a8c\u8bc1\u7801");
                dialog.setSimple(true);
                dialog.setLabels("", "\u8fd4\u56de");
                canvas.setScene(dialog);
            }
        }
    }

    // ================= hasToolbar =================
    // Validates the two fields and fires the verify request
    // (sendVerifyRequest). Also used for the options menu choice "确定".

    private void hasToolbar() {
        // The chained assignment also stores each field in AccountUtil.authParams before
        // validation, even when validation then fails.
        String phone = AccountUtil.authParams[0] = getFieldText(0);
        String code = AccountUtil.authParams[1] = getFieldText(1);
        if (phone.length() == 0 || code.length() == 0) {
            dialog = new AlertScreen("\u3000\u3000\u624b\u673a\u53f7\u7801\u3001\u901a\u4fe1\u5bc6\u7801\u90fd\u5fc5\u987b\u586b\u5199\u3002");
            dialog.setSimple(true);
            canvas.setScene(dialog);
        } else if (phone.length() != 11) {
            dialog = new AlertScreen("\u3000\u3000\u624b\u673a\u53f7\u7801\u987b\u4e3a 11 \u4f4d\u3002");
            dialog.setSimple(true);
            canvas.setScene(dialog);
        } else {
            dialog = new AlertScreen("\u3000\u3000\u6b63\u5728\u9a8c\u8bc1\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
            canvas.setScene(dialog);
            AccountUtil.reset();
            sendVerifyRequest();
        }
    }

    // ================= onResult =================
    // Event dispatch:
    //   1007 -> show the options menu (account mode "1"), or hasToolbar()
    //   1006 -> hasToolbar()
    //   1008 -> canvas.show(this, true)
    //   1011 -> open NumberInputForm
    //   3000 (options menu) -> "确定" -> hasToolbar;
    //                          "重取验证" -> type-13028 request;
    //                          "券商选择" -> open CouponListScreen

    public final void onResult(Message message) {
        // Event 1007 opens the options menu when the token is "1" and otherwise validates and
        // sends at once. Event 1006 always validates and sends.
        if (message.getType() == 1007) {
            if (AccountTable.cachedToken.equals("1")) {
                canvas.setScene(optionMenu);
            } else {
                hasToolbar();
            }
        } else if (message.getType() == 1006) {
            hasToolbar();
        } else if (message.getType() == 1008) {
            canvas.removeScene(this, true);
        } else if (message.getType() == 1011) {
            // The picker's value is copied into the focused row by paint on the next repaint after
            // the picker scene.
            picker = null;
            picker = new NumberInputForm(2);
            canvas.setScene(picker);
        } else if (message.getType() == 3000) {
            String action = optionMenu.getSelectedText();
            if (action.equals("\u786e\u5b9a")) { // "确定"
                hasToolbar();
            } else if (action.equals("\u91cd\u53d6\u9a8c\u8bc1") && AccountTable.cachedToken.equals("1")) { // "重取验证"
                pendingPage.stopAnimation();
                pendingPage.startAnimation();
                addPopup(pendingPage);
                DataRecord request = new DataRecord("13028")
                        .put("2002", getFieldText(0));
                // The 13028 record goes in a type-15 packet with code 3, which onResponse handles
                // in its last branch.
                Packet[] packets = {new Packet(15, request.toBytes())};
                sendWithCode(new PacketBuilder(packets, 20000, this.state), 3);
            } else if (action.equals("\u5238\u5546\u9009\u62e9")) { // "券商选择"
                // This screen removes itself before pushing the broker list, so going back from
                // that list does not return here.
                canvas.removeScene(this, true);
                canvas.setScene(new CouponListScreen(5500, true));
            }
        }
    }

    // ================= paintOverlay =================
    // After the type-12010 reply: pushes the LoginPage (mode 3) with the
    // collected lists. If there are none and DataRecord.title == "1",
    // pushes a mode-2 LoginPage with DataRecord.subtitle instead.

    public final void paintOverlay(Graphics graphics) {
        super.paintOverlay(graphics);
        if (pendingRefresh) {
            pendingRefresh = false;
            canvas.removeScene(dialog, true);
            canvas.removeScene(this, true);
            // Token data is used only when no rules arrived at all. In that case a mode-2
            // LoginPage gets the single secondaryInfo value, otherwise a mode-3 page gets the
            // collected lists, which may be null.
            if (defaultIds == null && labels == null && values == null) {
                if (DataRecord.primaryInfo.equals("1")) {
                    values = null;
                    values = new String[]{DataRecord.secondaryInfo};
                    canvas.setScene(new LoginPage(null, null, values, 2, true));
                    return;
                }
            }
            canvas.setScene(new LoginPage(defaultIds, labels, values, 3, false));
        }
    }
}
