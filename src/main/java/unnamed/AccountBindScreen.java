/*
 * Drives the phone-binding flow and the account-info view, picking its layout from this.state: 500
 * shows account details, 501 a bind-success notice, 503 a saved-account prompt and 508
 * phone-then-code entry. User actions arrive through onResult by message type. Requests are built
 * from numbered ByteWriter records and sent with sendMessage, and replies come back through
 * onResponse under the same record numbers. The phone number is kept in AppState.serverHost and
 * the bound user id in AppState.serverPort, and whether these two are empty decides which input
 * appears and what the info list shows. The pendingPage progress popup is shown before a request
 * and removed when a matching record is handled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//手机绑定
public final class AccountBindScreen extends StockPage {
    /**
     * Record store opened in onEnter; onResponse writes PHONE_NUMBER, USER_ID and SYSTEM_ID into
     * it.
     */
    private RmsStore localStore;
    private StatusBar titleBar;
    private PhoneInputScreen phoneInput;
    private PinInputScreen codeInput;
    private NoticePanel messageLabel;
    private SelectableListPanel infoList;
    private SoftKeyBar backButton;
    private ScrollList successPopup;
    private ButtonBar bannerView;
    /**
     * Last six-character code accepted from codeInput; it starts empty and is parsed to an int
     * when the check request is built.
     */
    private String verifyCode;

    /**
     * onResponse builds the success screen by passing 501 here, the value onEnter later matches
     * against this.state.
     */
    public AccountBindScreen(int id) {
        super(id);
        this.verifyCode = "";
    }

    /**
     * The title bar, progress bar and the three panels are built before the switch so that every
     * state branch, and the onResult and onResponse handlers, can rely on them being non-null.
     */
    public final void onEnter() {
        this.titleBar = new StatusBar(AppState.navButtonA, "手动绑定");
        this.addChild(this.titleBar);
        this.pendingPage = new ProgressBar();
        this.addChild(this.pendingPage);
        this.messageLabel = new NoticePanel(1000, AppState.navButtonP);
        this.phoneInput = new PhoneInputScreen(2000, AppState.navButtonP);
        this.codeInput = new PinInputScreen(3000, AppState.navButtonP);
        this.localStore = new RmsStore("dazhihui");
        switch (this.state) {
            case 500:
                this.titleBar.setTitle("账户信息");
                this.messageLabel.setMessage("正在获取您的信息，请稍候...");
                NoticePanel loadingPanel = this.messageLabel;
                // Notice state 1 is what makes a later 1008 result close the whole screen instead
                // of moving on to code entry.
                loadingPanel.setState(1);
                this.addAndActivateChild(this.messageLabel);
                this.backButton = new SoftKeyBar(4000, AppState.navButtonB, "", "返回");
                this.backButton.useTiledBar(1);
                this.addChild(this.backButton);
                // The extra button bar is only added in screen mode 1.
                if (AppState.screenMode == 1) {
                    this.bannerView = new ButtonBar(AppState.navButtonS, 7000);
                    this.addChild(this.bannerView);
                }

                // The popup stays up until onResponse sees the 2910 record and removes it.
                this.pendingPage.startAnimation();
                this.addPopup(this.pendingPage);
                // The 2910 request carries no payload; the writer is closed once the packet has
                // been built from it.
                ByteWriter request = new ByteWriter(2910);
                this.sendMessage(new PacketBuilder(request, this.state));
                request.close();
                break;
            case 501:
                this.titleBar.setTitle("绑定成功");
                this.successPopup = new ScrollList(4000, "亲爱的用户,恭喜您绑定成功!", AppState.navButtonP);
                this.addAndActivateChild(this.successPopup);
                this.backButton = new SoftKeyBar(4000, AppState.navButtonB, "", "返回");
                this.backButton.useTiledBar(1);
                this.addAndActivateChild(this.backButton);
                break;
            case 503:
                this.titleBar.setTitle("用户登录");
                this.messageLabel.setMessage("账户已经保存.");
                NoticePanel savedPanel = this.messageLabel;
                savedPanel.setState(1);
                this.messageLabel.close(1);
                this.addChild(this.messageLabel);
                // The left label offers re-login; its press arrives as 4006 or 4007 and is handled
                // in two steps in onResult.
                this.backButton = new SoftKeyBar(4000, AppState.navButtonB, "重新登录", "返回");
                this.backButton.useTiledBar(1);
                this.addAndActivateChild(this.backButton);
                break;
            case 508:
                // Entry starts at phone input when serverHost is empty, otherwise at code input
                // when serverPort is empty; if both are set, neither input is added.
                if (AppState.serverHost.length() == 0) {
                    this.addAndActivateChild(this.phoneInput);
                } else if (AppState.serverPort.length() == 0) {
                    this.addAndActivateChild(this.codeInput);
                }
                break;
            default:
                break;
        }

    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Only the input that currently has focus draws its cursor, and it is drawn before the parent
     * overlay.
     */
    public final void paintOverlay(Graphics g) {
        if (this.activeChild.equals(this.phoneInput)) {
            this.phoneInput.paintCursor(g);
        } else if (this.activeChild.equals(this.codeInput)) {
            this.codeInput.paintCursor(g);
        }

        super.paintOverlay(g);
    }

    /**
     * The message groups 1008, 2006–2008, 3006–3008, 4006–4010 and 7002–7005 line up with the
     * thousands of the ids given in onEnter to the notice panel, phone input, code input, back bar
     * and banner.
     */
    public final void onResult(Message message) {
        switch (message.getType()) {
            case 1008:
                NoticePanel panel = this.messageLabel;
                // The notice state decides what dismissing it does: 0 or 2 (2 is set after a
                // failed check) return to code entry, 1 closes the screen, and any other value
                // does nothing.
                if (panel.getState() == 0) {
                    this.removeChild(this.messageLabel);
                    this.addAndActivateChild(this.codeInput);
                    canvas.requestRedraw();
                    return;
                }

                panel = this.messageLabel;
                if (panel.getState() != 1) {
                    if ((panel = this.messageLabel).getState() == 2) {
                        this.removeChild(this.messageLabel);
                        this.addAndActivateChild(this.codeInput);
                        canvas.requestRedraw();
                    }

                    return;
                }

                canvas.removeScene(this, true);
                return;
            case 2006:
            case 2007:
                String phone = this.phoneInput.getPhoneNumber();
                // Only an 11-character number is accepted; any other length leaves the screen
                // unchanged and shows no message.
                if (phone.length() == 11) {
                    // The number is stored before sending so that the 2903 reply can persist this
                    // same value.
                    AppState.serverHost = phone;
                    this.pendingPage.startAnimation();
                    this.addPopup(this.pendingPage);
                    ByteWriter writer;
                    (writer = new ByteWriter(2903)).writeString(AppState.serverHost);
                    this.sendMessage(new PacketBuilder(writer, this.state));
                    writer.close();
                    // The view switches to code entry at once, without waiting for the 2903 reply.
                    this.removeChild(this.phoneInput);
                    this.addAndActivateChild(this.codeInput);
                    canvas.requestRedraw();
                }
                return;
            case 2008:
                canvas.removeScene(this, true);
                return;
            case 3006:
            case 3007:
                // Only a six-character code is sent; other lengths are ignored silently.
                if (this.codeInput.getText().length() == 6) {
                    this.verifyCode = this.codeInput.getText();
                    this.pendingPage.startAnimation();
                    this.addPopup(this.pendingPage);
                    ByteWriter[] writers;
                    writers = new ByteWriter[2];
                    (writers[0] = new ByteWriter(2904)).writeInt(Integer.parseInt(this.verifyCode));
                    writers[0].writeString(AppState.serverHost);
                    (writers[1] = new ByteWriter(2953)).writeInt(AppState.dataCount);
                    this.sendMessage(new PacketBuilder(writers, this.state));
                    this.removeChild(this.phoneInput);
                    this.removeChild(this.codeInput);
                    // The notice panel replaces both inputs while the check is pending; on failure
                    // onResponse rewrites its text and sets state 2.
                    this.messageLabel.setMessage("正在验证，请稍候...");
                    this.addAndActivateChild(this.messageLabel);
                    canvas.requestRedraw();
                }
                return;
            case 3008:
                // Backing out of code entry returns to phone entry.
                this.removeChild(this.codeInput);
                this.addAndActivateChild(this.phoneInput);
                canvas.requestRedraw();
                return;
            case 4006:
            case 4007:
                switch (this.state) {
                    case 501:
                        return;
                    case 503:
                        // The first press only swaps the saved-account text for a confirmation. A
                        // second press, when the text no longer matches, clears the login and
                        // opens the login screen. The confirmation mentions the phone number as
                        // well when serverPort holds a bound user id.
                        if (this.messageLabel.getMessage().equals("账户已经保存.")) {
                            if (AppState.serverPort.length() > 0) {
                                this.messageLabel.setMessage("亲爱的用户\n\n账号、密码和手机号码将被清除\n您确定要重新登录吗");
                            } else {
                                this.messageLabel.setMessage("亲爱的用户\n\n账号和密码将被清除\n您确定要重新登录吗");
                            }

                            canvas.requestRedraw();
                            return;
                        }

                        // The login fields are blanked in AppState first, then the same blank
                        // values are written under USER_REG, USER_PAS and MONEY_TAG so they stay
                        // cleared on later runs.
                        AppState.appVersion = "";
                        AppState.deviceId = "";
                        AppState.loginType = 0;
                        AppState.lastRequestTime = 0L;
                        RmsStore store;
                        (store = new RmsStore("dazhihui")).putString("USER_REG", AppState.appVersion);
                        store.putString("USER_PAS", AppState.deviceId);
                        store.putInt("MONEY_TAG", AppState.loginType);
                        canvas.removeScene(this, true);
                        canvas.setScene(new LoginScreen2());
                        break;
                    default:
                        break;
                }
                return;
            case 4008:
                // Back closes the screen in states 500, 501 and 503; in 508 or any other state it
                // does nothing here.
                switch (this.state) {
                    case 500:
                    case 503:
                        canvas.removeScene(this, true);
                        return;
                    case 501:
                        canvas.removeScene(this, true);
                        break;
                    default:
                        break;
                }
                return;
            case 4010:
                return;
            case 7002:
                // The paging and move keys act only after the 2910 reply has created infoList;
                // before that they fall through with no effect.
                if (this.infoList != null) {
                    this.infoList.pageUp();
                    this.setActiveChild(this.infoList);
                    return;
                }
                break;
            case 7003:
                if (this.infoList != null) {
                    this.infoList.pageDown();
                    this.setActiveChild(this.infoList);
                }
                break;
            case 7004:
                if (this.infoList != null) {
                    this.infoList.moveUp();
                    this.setActiveChild(this.infoList);
                    return;
                }
                break;
            case 7005:
                if (this.infoList != null) {
                    this.infoList.moveDown();
                    this.setActiveChild(this.infoList);
                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * One response can carry several records, so each known record number is checked in turn
     * rather than as alternatives.
     */
    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        byte[] record;
        byte[] smsRecord;
        DataReader reader;
        int sign;
        if ((record = response.getRecord(2903)) != null) {
            // The first byte is a result code; only code 0 saves the number under PHONE_NUMBER,
            // while the popup is removed for any code.
            if ((sign = (reader = new DataReader(record)).readByte()) == 0) {
                this.localStore.putString("PHONE_NUMBER", AppState.serverHost);
            }

            StockUtils.placeholder(new StringBuffer("register sign = ").append(sign).toString());
            this.pendingPage.stopAnimation();
            this.removePopup(this.pendingPage);
        }

        if ((record = response.getRecord(2904)) != null) {
            // On code 0 the next int, read with readIntLittle, is the user id. It is stored as
            // decimal text in serverPort and in the store, and this screen is then replaced by a
            // new 501 success screen.
            if ((sign = (reader = new DataReader(record)).readByte()) == 0) {
                AppState.serverPort = (new StringBuffer()).append(reader.readIntLittle()).toString();
                this.localStore.putString("USER_ID", AppState.serverPort);
                // The A suffix is added only when it is missing, so it is never doubled: a value
                // "X" is stored as "XA", while "XA" causes no write at all.
                if (!AppState.currentChange.endsWith("A")) {
                    this.localStore.putString("SYSTEM_ID", (new StringBuffer(String.valueOf(AppState.currentChange))).append("A").toString());
                }

                canvas.removeScene(this, true);
                canvas.setScene(new AccountBindScreen(501));
            } else {
                // Codes 2 and 4 get the wrong-phone text; every other non-zero code gets the
                // wrong-code text.
                switch (sign) {
                    case 2:
                    case 4:
                        this.messageLabel.setMessage("验证失败，您的手机号码错误，请确认重新注册，谢谢！");
                        break;
                    default:
                        this.messageLabel.setMessage("验证失败，您的验证码错误，请确认正确性，谢谢！");
                        break;
                }

                NoticePanel panel = this.messageLabel;
                // State 2 makes the next 1008 result send the user back to code entry.
                panel.setState(2);
            }

            StockUtils.placeholder(new StringBuffer("CHECK sign = ").append(sign).toString());
            this.pendingPage.stopAnimation();
            this.removePopup(this.pendingPage);
        }

        // Points and level stay 0 when the record is empty or serverPort is empty; otherwise the
        // first int read goes to points and the second to level.
        if ((record = response.getRecord(2910)) != null) {
            int points = 0;
            int level = 0;
            if (record.length != 0 && AppState.serverPort.length() > 0) {
                points = (reader = new DataReader(record)).readIntLittle();
                level = reader.readIntLittle();
                StockUtils.placeholder((new StringBuffer("积分 = ")).append(points).toString());
                StockUtils.placeholder((new StringBuffer("等级 = ")).append(level).toString());
            }

            // infoList is created only here, which is why the 7002–7005 handlers stay inert until
            // this record arrives.
            this.infoList = new SelectableListPanel(4000, AppState.backButton);
            this.infoList.setNumbered(false);
            this.infoList.setDisplayStyle(64);
            this.addAndActivateChild(this.infoList);
            this.removeChild(this.messageLabel);
            this.infoList.addItem("账户名");
            // appVersion is shown as the account name, with a no-account label when it is empty.
            if (AppState.appVersion.length() > 0) {
                this.infoList.addSubItem(AppState.appVersion);
            } else {
                this.infoList.addSubItem("无账号");
            }

            this.infoList.addItem("手机号码");
            // The phone row shows serverHost only once serverPort holds a user id; otherwise it
            // reads as not bound.
            if (AppState.serverPort.length() == 0) {
                this.infoList.addSubItem("未绑定");
            } else {
                this.infoList.addSubItem(AppState.serverHost);
            }

            this.infoList.addItem("您的等级");
            this.infoList.addSubItem(String.valueOf(level));
            this.infoList.addItem("您的积分");
            this.infoList.addSubItem(String.valueOf(points));
            // Permission rows appear only when colorTable is non-null and non-empty. Each dated
            // entry is bounds-checked first, so a short table or a zero entry falls through to the
            // flag or no-access text.
            if (AppState.colorTable != null && AppState.colorTable.length != 0) {
                // 有效期按位打包：年(16-22位，加2000)/月(23-26位)/日(27-31位)
                if (AppState.colorTable.length > 13 && AppState.colorTable[13] != 0) {
                    // The year field spans 0–127, giving years 2000–2127; month and day are
                    // appended without zero padding.
                    int packedDate = AppState.colorTable[13];
                    this.infoList.addItem("分析家");
                    this.infoList.addSubItem((new StringBuffer(String.valueOf((packedDate >>> 16 & 127) + 2000))).append("/").append(packedDate >>> 23 & 15).append("/").append(packedDate >>> 27 & 31).toString());
                } else if ((int) (AppState.lastUpdateTime >>> 13 & 1L) == 1) {
                    this.infoList.addItem("分析家");
                    this.infoList.addSubItem("权限开放");
                } else {
                    this.infoList.addItem("分析家");
                    this.infoList.addSubItem("无权限");
                }

                // The stock-pool row is listed only when soundOn is set.
                if (AppState.soundOn) {
                    if (AppState.colorTable.length > 11 && AppState.colorTable[11] != 0) {
                        int packedDate = AppState.colorTable[11];
                        this.infoList.addItem("超赢股票池");
                        this.infoList.addSubItem((new StringBuffer(String.valueOf((packedDate >>> 16 & 127) + 2000))).append("/").append(packedDate >>> 23 & 15).append("/").append(packedDate >>> 27 & 31).toString());
                    } else if ((int) (AppState.lastUpdateTime >>> 11 & 1L) == 1) {
                        this.infoList.addItem("超赢股票池");
                        this.infoList.addSubItem("权限开放");
                    } else {
                        this.infoList.addItem("超赢股票池");
                        this.infoList.addSubItem("无权限");
                    }
                }

                if (AppState.colorTable.length > 10 && AppState.colorTable[10] != 0) {
                    int packedDate = AppState.colorTable[10];
                    this.infoList.addItem("黄金内参");
                    this.infoList.addSubItem((new StringBuffer(String.valueOf((packedDate >>> 16 & 127) + 2000))).append("/").append(packedDate >>> 23 & 15).append("/").append(packedDate >>> 27 & 31).toString());
                } else if ((int) (AppState.lastUpdateTime >>> 10 & 1L) == 1) {
                    this.infoList.addItem("黄金内参");
                    this.infoList.addSubItem("权限开放");
                } else {
                    this.infoList.addItem("黄金内参");
                    this.infoList.addSubItem("无权限");
                }

                if (AppState.colorTable.length > 9 && AppState.colorTable[9] != 0) {
                    int packedDate = AppState.colorTable[9];
                    this.infoList.addItem("BS买卖指标");
                    this.infoList.addSubItem((new StringBuffer(String.valueOf((packedDate >>> 16 & 127) + 2000))).append("/").append(packedDate >>> 23 & 15).append("/").append(packedDate >>> 27 & 31).toString());
                } else if ((int) (AppState.lastUpdateTime >>> 9 & 1L) == 1) {
                    this.infoList.addItem("BS买卖指标");
                    this.infoList.addSubItem("权限开放");
                } else {
                    this.infoList.addItem("BS买卖指标");
                    this.infoList.addSubItem("无权限");
                }

                // DDE and the two LEVEL2 rows have no flag-bit fallback, so a zero or missing
                // entry always reads no access.
                if (AppState.colorTable.length > 12 && AppState.colorTable[12] != 0) {
                    int packedDate = AppState.colorTable[12];
                    this.infoList.addItem("DDE决策");
                    this.infoList.addSubItem((new StringBuffer(String.valueOf((packedDate >>> 16 & 127) + 2000))).append("/").append(packedDate >>> 23 & 15).append("/").append(packedDate >>> 27 & 31).toString());
                } else {
                    this.infoList.addItem("DDE决策");
                    this.infoList.addSubItem("无权限");
                }

                if (AppState.colorTable.length > 8 && AppState.colorTable[8] != 0) {
                    int packedDate = AppState.colorTable[8];
                    this.infoList.addItem("LEVEL2(沪市)");
                    this.infoList.addSubItem((new StringBuffer(String.valueOf((packedDate >>> 16 & 127) + 2000))).append("/").append(packedDate >>> 23 & 15).append("/").append(packedDate >>> 27 & 31).toString());
                } else {
                    this.infoList.addItem("LEVEL2(沪市)");
                    this.infoList.addSubItem("无权限");
                }

                if (AppState.colorTable.length > 7 && AppState.colorTable[7] != 0) {
                    int packedDate = AppState.colorTable[7];
                    this.infoList.addItem("LEVEL2(深市)");
                    this.infoList.addSubItem((new StringBuffer(String.valueOf((packedDate >>> 16 & 127) + 2000))).append("/").append(packedDate >>> 23 & 15).append("/").append(packedDate >>> 27 & 31).toString());
                } else {
                    this.infoList.addItem("LEVEL2(深市)");
                    this.infoList.addSubItem("无权限");
                }

                // The remaining rows depend only on bits 0–6 of lastUpdateTime; bit 6 feeds the
                // research row and bit 5 the expert row, and they are listed in that order.
                if ((int) (AppState.lastUpdateTime & 1L) == 1) {
                    this.infoList.addItem("全球指数");
                    this.infoList.addSubItem("权限开放");
                } else {
                    this.infoList.addItem("全球指数");
                    this.infoList.addSubItem("无权限");
                }

                if ((int) (AppState.lastUpdateTime >>> 1 & 1L) == 1) {
                    this.infoList.addItem("外汇市场");
                    this.infoList.addSubItem("权限开放");
                } else {
                    this.infoList.addItem("外汇市场");
                    this.infoList.addSubItem("无权限");
                }

                if ((int) (AppState.lastUpdateTime >>> 2 & 1L) == 1) {
                    this.infoList.addItem("港股市场");
                    this.infoList.addSubItem("权限开放");
                } else {
                    this.infoList.addItem("港股市场");
                    this.infoList.addSubItem("无权限");
                }

                if ((int) (AppState.lastUpdateTime >>> 3 & 1L) == 1) {
                    this.infoList.addItem("股市直播");
                    this.infoList.addSubItem("权限开放");
                } else {
                    this.infoList.addItem("股市直播");
                    this.infoList.addSubItem("无权限");
                }

                if ((int) (AppState.lastUpdateTime >>> 4 & 1L) == 1) {
                    this.infoList.addItem("阶段统计");
                    this.infoList.addSubItem("权限开放");
                } else {
                    this.infoList.addItem("阶段统计");
                    this.infoList.addSubItem("无权限");
                }

                if ((int) (AppState.lastUpdateTime >>> 6 & 1L) == 1) {
                    this.infoList.addItem("投资研究");
                    this.infoList.addSubItem("权限开放");
                } else {
                    this.infoList.addItem("投资研究");
                    this.infoList.addSubItem("无权限");
                }

                if ((int) (AppState.lastUpdateTime >>> 5 & 1L) == 1) {
                    this.infoList.addItem("专家荐股");
                    this.infoList.addSubItem("权限开放");
                } else {
                    this.infoList.addItem("专家荐股");
                    this.infoList.addSubItem("无权限");
                }
            }

            // The popup is removed once the list is built, whether or not permission rows were
            // added.
            this.pendingPage.stopAnimation();
            this.removePopup(this.pendingPage);
        }

        // An empty 2953 record is skipped entirely; a non-empty one has its first byte logged and
        // clears the popup.
        if ((smsRecord = response.getRecord(2953)) != null && smsRecord.length > 0) {
            int smsType = (reader = new DataReader(smsRecord)).readByte();
            StockUtils.placeholder((new StringBuffer("smsResponse type = ")).append(smsType).toString());
            this.pendingPage.stopAnimation();
            this.removePopup(this.pendingPage);
        }

    }

    /**
     * Errors passed here cause no change to the screen.
     */
    public final void onError(Exception error) {
    }

    public final void handleKeys(boolean[] keys) {
        super.handleKeys(keys);
    }
}
