/*
 * Drives a tree of settings screens from one class: the page id given to the constructor decides
 * which list, text or notice panel onEnter builds, and onResult acts on the highlighted entry for
 * that same id. Choosing an entry either opens a new SettingsPage whose child id comes from an id
 * array kept parallel to the entry names, or writes the choice into AppState and the record store
 * and then removes the page. The watch-list sync pages send a request as soon as they open and
 * finish in onResponse. There, syncAction decides whether the reply is merged, replaces the list
 * or is only reported, and whether a second upload request follows. The alarm toggle pages read
 * and write single bits of AppState.pageCount and AppState.dataCount, and the SMS ones also send
 * the new mask to the server.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 系统设置页.
 * 根据页面id(state)显示一系列设置项,选择某一项会指向另一个同类型的设置页或执行对应的设置.
 * 例如：选择刷新间隔会指向"综合排行","分时界面","K线界面".
 */
public final class SettingsPage extends StockPage {

    /**
     * Page ids: each value is what a SettingsPage is constructed with and what onEnter and
     * onResult switch on. MODE_4 to MODE_7 must stay consecutive (904 to 907), because onEnter
     * picks the confirmation text with state - MODE_4.
     */
    private final static int MODE_1 = 999;
    private final static int MODE_2 = 902;
    private final static int MODE_3 = 903;
    private final static int MODE_4 = 904;
    private final static int MODE_5 = 905;
    private final static int MODE_6 = 906;
    private final static int MODE_7 = 907;
    private final static int MODE_8 = 920;
    private final static int MODE_9 = 921;
    private final static int MODE_10 = 922;
    private final static int MODE_11 = 924;
    private final static int MODE_12 = 926;
    private final static int MODE_13 = 927;
    private final static int MODE_14 = 928;
    private final static int MODE_15 = 929;
    private final static int MODE_16 = 930;
    private final static int MODE_17 = 931;
    private final static int MODE_18 = 932;
    private final static int MODE_19 = 933;
    private final static int MODE_20 = 934;
    private final static int MODE_21 = 935;
    private final static int MODE_22 = 936;
    private final static int MODE_23 = 937;
    private final static int MODE_24 = 938;
    private final static int MODE_25 = 939;
    private final static int MODE_26 = 940;
    private final static int MODE_27 = 941;
    private final static int MODE_28 = 942;
    private final static int MODE_29 = 943;
    private final static int MODE_30 = 944;
    private final static int MODE_31 = 945;
    private final static int MODE_32 = 946;
    private final static int MODE_33 = 996;
    private final static int MODE_34 = 998;
    private final static int MODE_35 = 925;

    /**
     * Steps of a watch-list sync. syncAction holds one of these from the moment a request is sent
     * until its 2912 reply is handled. BOTH moves to COMPARE after its download step, so COMPARE
     * marks the upload half of a full sync.
     */
    private static final byte SYNC_MODE_BOTH = 0;    // 自选股同步
    private static final byte SYNC_MODE_DOWNLOAD = 1;    // 自选股下载
    private static final byte SYNC_MODE_UPLOAD = 2;    // 自选股上传
    private static final byte SYNC_MODE_COMPARE = 3;   // 自选股同步时子动作

    private StatusBar titleBar;                    // 标题部分
    private SoftKeyBar commandMenu;                // 菜单栏
    private SelectableListPanel listPage;                  // 列表选择窗体
    /**
     * Used by the clear-confirmation pages and the upgrade page. onResult's upgrade branch
     * rewrites its title when the browser cannot be launched.
     */
    private ScrollList textPage;
    private ButtonBar bannerView;                  // 大按钮
    private NoticePanel progressPage;                    // 带消息提示的进度条界面

    /**
     * Top-level menu shown for MODE_8. The first six entries line up with mainMenuIds; the last
     * two have no page id and are handled by index in onResult.
     */
    private String systemSettingItems[] =
            {"账户管理", "券商选择", "联网设置", "功能设置",
                    "数据清除", "软件升级", "功能简介", "推荐好友"};

    // 系统设置子界面的菜单id
    private int mainMenuIds[] =
            {MODE_1, MODE_2, MODE_31, MODE_32, MODE_3, MODE_12};

    // 刷新间隔
    private int flashPageIds[] =
            {MODE_14, MODE_15, MODE_16};

    // 超赢预警
    private int stockPondPageIds[] =
            {MODE_18, MODE_19, MODE_20};

    // 短信预警
    private int stockPondSmsPageIds[] =
            {MODE_22, MODE_23, MODE_24};

    // 自选股同步
    private int syncActionIds[] =
            {MODE_27, MODE_28, MODE_29};

    // 联网设置
    private int serverChoiceIds[] =
            {MODE_9, MODE_10};

    /**
     * The position in this array plus one is the value kept in AppState.marginRight and saved
     * under SERVER_CHOICE.
     */
    private String roomNames[] =
            {"移动机房", "电信机房", "联通机房"};    // 机房名字

    /**
     * The list index plus one is saved as GPRS_CHOICE, and onEnter subtracts one to reselect it.
     */
    private String networkNames[] =
            {"互联网", "WAP网络", "电信互联网", "电信互联星空"};    // 网络名字

    /**
     * The index plus one becomes AppState.fontSizeIndex. onResult maps 1, 2 and 3 to medium, large
     * and small system fonts, in this order.
     */
    private String fontNames[] =
            {"默认字体", "大字体", "小字体"};    // 字体名字

    /**
     * The index plus one is stored as AppState.layoutType, so the first entry gives 1. That is the
     * value for which the menu pages add the ButtonBar banner.
     */
    private String touchNames[] = {"开启触摸功能", "关闭触摸功能"};
    /**
     * These entries line up with flashPageIds, which lead to the MODE_14, MODE_15 and MODE_16
     * interval pages.
     */
    private String refreshNames[] =
            {"综合排行", "分时界面", "K线界面"};

    /**
     * Labels for indexes 0 to 4, which indexToMinutes turns into 5, 10, 15, 30 and 60. The labels
     * and both mapping methods must be kept in step.
     */
    private String flashIntervalNames[] =
            {"5秒", "10秒", "15秒", "30秒", "60秒"};
    /**
     * Shared by the MODE_17 and MODE_21 menus. Index i leads to stockPondPageIds[i] or
     * stockPondSmsPageIds[i], and each of those pages edits bit i of its own mask.
     */
    private String alarmNames[] =
            {"超赢一号池预警", "超赢二号池预警", "新股能量池预警"};

    /**
     * Index 0 clears the pool's bit in AppState.pageCount and index 1 sets it, so a set bit means
     * manual prompting with the # key.
     */
    private String pondNames[] =
            {"预警提示自动弹出", "预警提示手动（按#键）"};

    /**
     * Index 0 clears the pool's bit in AppState.dataCount and index 1 sets it, so a set bit means
     * SMS alerts are on.
     */
    private String pondSmsNames[] =
            {"关闭短信预警", "开启短信预警"};

    /**
     * onResult's MODE_1 branch switches on index 0 to 5, so reordering these entries changes which
     * screen each one opens.
     */
    private String accountNames[] =
            {"账  户  信  息", "账  户  充  值", "用  户  登  录", "用  户  注  册", "绑定手机号", "修  改  密  码"};

    /**
     * These entries line up with syncActionIds: the sync, download and upload pages MODE_27 to
     * MODE_29.
     */
    private String stockSyncNames[] = {"自选股同步", "自选股下载", "自选股上传"};

    /**
     * The selected index itself, 0 or 1, is stored in AppState.refreshCount and under SSJP, with
     * no plus-one shift.
     */
    private String realtimeNames[] = {"开启弹出实时解盘", "关闭弹出实时解盘"};

    /**
     * These entries line up with serverChoiceIds, leading to the room page MODE_9 and the network
     * page MODE_10.
     */
    private String networkChoiceNames[] =
            {"机房选择", "联网选择"};

    // 功能设置
    private String settingNames[] =
            {"手机字体", "触摸功能", "刷新间隔", "快捷设置", "超赢预警", "短信预警", "实时解盘", "自选股同步"};
    /**
     * Must stay parallel to settingNames, because onResult opens settingIds[selected index].
     * MODE_17 and MODE_21 here are the two alarm pages.
     */
    private int settingIds[] =
            {MODE_11, MODE_35, MODE_13, MODE_25, MODE_17, MODE_21, MODE_30, MODE_26};
    /**
     * Reduced menu used when AppState.soundOn is false. It is the full list without the two alarm
     * entries and is paired with fontSettingIds.
     */
    private String fontSettingNames[] =
            {"手机字体", "触摸功能", "刷新间隔", "快捷设置", "实时解盘", "自选股同步"};
    private int fontSettingIds[] =
            {MODE_11, MODE_35, MODE_13, MODE_25, MODE_30, MODE_26};
    /**
     * These entries line up with clearPageIds (MODE_4 to MODE_7) and with clearConfirmTexts, whose
     * matching question the chosen page shows.
     */
    private String clearNames[] =
            {"清除自选列表、最新浏览 ", "清除账户信息及绑定的手机号码", "清除委托交易账户信息", "全部清除"};

    // 数据清除子界面的id
    private int clearPageIds[] =
            {MODE_4, MODE_5, MODE_6, MODE_7};

    /**
     * Set by the MODE_27 to MODE_29 branches of onEnter before the request goes out, and moved
     * from BOTH to COMPARE by onResponse.
     */
    private int syncAction = 0;    // 自选股同步子动作

    /**
     * Set only on the MODE_12 page. When it is false, confirming just closes the page instead of
     * opening the download address.
     */
    private boolean hasNewVersion = false;

    /**
     * The id is handed to StockPage and read back as state. No panel is built until onEnter runs.
     */
    public SettingsPage(int pageId) {
        super(pageId);
        String[] timeZoneNames = {"正八区", "手机默认", "格林威治"};
    }

    /**
     * Builds the page for the current state. The soft-key bar and the shared progress bar are
     * created first for every id, because the sync branches change the left label and start the
     * progress animation. Branches that hand over to another screen return early, so no title bar
     * is added for them.
     */
    public final void onEnter() {
        // Passed to every removeScene call made in this method.
        boolean isMenuReplaceAll = true;
        // 创建命令按钮.
        commandMenu = new SoftKeyBar(1000, AppState.navButtonB, "选择", "返回");
        addAndActivateChild(commandMenu);
        // 进度条
        pendingPage = new ProgressBar();
        // Added here but not shown yet. sendSyncRequest pops it up and onResponse takes it down
        // again.
        addChild(pendingPage);
        switch (super.state) {
            // Broker choice is a separate screen, so this branch opens it and drops this page at
            // once.
            case MODE_2:
                canvas.setScene(new CouponListScreen(5500, true));
                canvas.removeScene(this, isMenuReplaceAll);
                return;
            case MODE_3:        //数据清除
                titleBar = new StatusBar(AppState.navButtonA, "数据清除");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                ((SelectableListPanel) listPage).setNumbered(true);
                ((SelectableListPanel) listPage).addItems(clearNames);
                addAndActivateChild(listPage);
                break;
            case MODE_4: //清除自选列表、最新浏览
            case MODE_5: //清除账户信息及绑定的手机号码
            case MODE_6: //清除委托交易账户信息
            case MODE_7: //全部清除
                titleBar = new StatusBar(AppState.navButtonA, "数据清除");
                // The confirmation text depends on MODE_4 to MODE_7 being consecutive. For MODE_6
                // (906) the index is 906 - 904 = 2, which is the trade-account text.
                textPage = new ScrollList(1000, "", AppState.navButtonP);
                ((ScrollList) textPage).setTitle(clearConfirmTexts[state - MODE_4]);
                addAndActivateChild(textPage);
                break;
            case MODE_8:            // 系统设置
                titleBar = new StatusBar(AppState.navButtonA, "系统设置");

                // Layout type 1 (touch on) adds a large button bar and passes AppState.backButton
                // to the list; other layouts pass AppState.navButtonQ instead.
                if (AppState.layoutType == 1) {
                    bannerView = new ButtonBar(AppState.navButtonS, 7000);
                    addChild(bannerView);
                    listPage = new SelectableListPanel(1000, AppState.backButton);
                } else {
                    listPage = new SelectableListPanel(1000, AppState.navButtonQ);
                }
                listPage.setNumbered(true);
                listPage.setDisplayStyle(1);
                listPage.addItems(systemSettingItems);
                addAndActivateChild(listPage);
                break;
            case MODE_9:
                titleBar = new StatusBar(AppState.navButtonA, "机房选择");
                listPage = new SelectableListPanel(1000, AppState.navButtonK);
                listPage.setNumbered(true);
                listPage.setDisplayStyle(32);
                listPage.addItems(roomNames);
                // marginRight holds the saved room choice 1-based, so a stored 1 selects the first
                // room.
                listPage.selectIndex(AppState.marginRight - 1);
                addAndActivateChild(listPage);
                break;
            case MODE_10:            // 联网选择
                titleBar = new StatusBar(AppState.navButtonA, "联网选择");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setNumbered(true);
                listPage.setDisplayStyle(32);
                listPage.addItems(networkNames);

                // The network choice is read straight from the record store, with 0 as the default
                // when nothing has been saved.
                RmsStore store = new RmsStore("dazhihui");
                int netChoice = store.getInt("GPRS_CHOICE", 0);
                // 保存的选择从1开始
                listPage.selectIndex(netChoice - 1);
                addAndActivateChild(listPage);
                break;
            case MODE_11:            // 手机字体
                titleBar = new StatusBar(AppState.navButtonA, "手机字体");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setNumbered(true);
                listPage.setDisplayStyle(32);
                listPage.addItems(fontNames);
                // fontSizeIndex is 1-based, matching what onResult saves.
                listPage.selectIndex(AppState.fontSizeIndex - 1);
                addAndActivateChild(listPage);
                break;
            case MODE_12:            // 软件更新
                titleBar = new StatusBar(AppState.navButtonA, "软件升级");
                textPage = new ScrollList(1000, "", AppState.navButtonP);
                // Compares the version built into this page (5.90) with AppState.currentName,
                // which the text presents as the latest system version. When parsePrice gives
                // currentName a larger value than 5.90, the difference is negative and
                // hasNewVersion is set; otherwise the page reports that it is up to date.
                try {
                    int price = StockUtils.parsePrice("5.90");
                    int priceSelf = StockUtils.parsePrice(AppState.currentName);
                    if (price - priceSelf >= 0) {
                        ((ScrollList) textPage).setTitle("您当前版本为:5.90! \n您的版本是最新版本!");
                        hasNewVersion = false;
                    } else {
                        hasNewVersion = true;
                        ((ScrollList) textPage).setTitle(new StringBuffer("您当前版本为:")
                                .append("5.90").append("。\n").append("系统最新版本:").append(AppState.currentName)
                                .append("\n").append("点\"选择\"键后自动更新。").toString());
                    }
                } catch (Exception e1) {
                    // If either string cannot be parsed, the code falls back to an exact string
                    // match, so only an identical 5.90 counts as current.
                    if (AppState.currentName.equals("5.90")) {
                        hasNewVersion = false;
                        ((ScrollList) textPage).setTitle("您当前版本为:5.90! \n您的版本是最新版本!");
                    } else {
                        hasNewVersion = true;
                        ((ScrollList) textPage).setTitle(new StringBuffer("您当前版本为:")
                                .append("5.90").append("。\n").append("系统最新版本:").append(AppState.currentName)
                                .append("\n").append("点\"选择\"键后自动更新。").toString());
                    }
                }
                addAndActivateChild(textPage);
                break;
            case MODE_13:            // 刷新间隔
                titleBar = new StatusBar(AppState.navButtonA, "刷新间隔");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(1);
                listPage.setNumbered(true);
                listPage.addItems(refreshNames);
                addAndActivateChild(listPage);
                break;
            case MODE_14:            // 综合排行刷新
                titleBar = new StatusBar(AppState.navButtonA, "综合排行");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(32);
                listPage.addItems(flashIntervalNames);
                // The stored interval is turned back into a list index. A value not in the table
                // selects the first entry.
                listPage.selectIndex(minutesToIndex(AppState.iconSize));
                addAndActivateChild(listPage);
                break;
            case MODE_15:            // 分时界面
                titleBar = new StatusBar(AppState.navButtonA, "分时界面");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(32);

                listPage.addItems(flashIntervalNames);
                // Same mapping, applied to the minute-chart interval held in AppState.padding.
                listPage.selectIndex(minutesToIndex(AppState.padding));
                addAndActivateChild(listPage);
                break;
            case MODE_16:            // K线界面
                titleBar = new StatusBar(AppState.navButtonA, "K线界面");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(32);
                listPage.addItems(flashIntervalNames);
                // Same mapping, applied to the K-line interval held in AppState.rowGap.
                listPage.selectIndex(minutesToIndex(AppState.rowGap));
                addAndActivateChild(listPage);
                break;
            case MODE_17:            // 超赢预警
            {
                // 认证未通过则关闭本页
                if (!checkAccess(11)) {
                    canvas.removeScene(this, isMenuReplaceAll);
                    return;
                }
                titleBar = new StatusBar(AppState.navButtonA, "超赢预警");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(1);
                listPage.setNumbered(true);
                listPage.addItems(alarmNames);
                addAndActivateChild(listPage);
                break;
            }
            case MODE_18:            // 超赢一号池预警
                titleBar = new StatusBar(AppState.navButtonA, "超赢一号池");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(32);
                listPage.addItems(pondNames);
                // Bit 0 of pageCount belongs to pool one, and the bit value is used directly as
                // the list index: 0 for automatic pop-up, 1 for manual. With pageCount 5 (binary
                // 101), pool one shows index 1.
                listPage.selectIndex(AppState.pageCount & 0X01);
                addAndActivateChild(listPage);
                break;
            case MODE_19:            // 超赢二号池预警
                titleBar = new StatusBar(AppState.navButtonA, "超赢二号池");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(32);
                listPage.addItems(pondNames);
                // Bit 1 belongs to pool two. With pageCount 5, (5 >> 1) & 1 = 0, which selects
                // automatic.
                listPage.selectIndex((AppState.pageCount >> 1) & 0X01);
                addAndActivateChild(listPage);
                break;
            case MODE_20:            // 新股能量池预警
                titleBar = new StatusBar(AppState.navButtonA, "新股能量池");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(32);
                listPage.addItems(pondNames);
                // Bit 2 belongs to the new-share pool. With pageCount 5, (5 >> 2) & 1 = 1, which
                // selects manual.
                listPage.selectIndex((AppState.pageCount >> 2) & 0X01);
                addAndActivateChild(listPage);
                break;
            case MODE_21:            // 短信预警界面
            {
                // 认证未通过则关闭本页
                if (!checkAccess(11)) {
                    canvas.removeScene(this, isMenuReplaceAll);
                    return;
                }
                // 未绑定手机号时转到绑定界面
                if (AppState.serverPort == null || AppState.serverPort.length() < 2) {
                    // A serverPort that is missing or shorter than two characters replaces the SMS
                    // menu with LoginScreen2 id 997, the same screen the rebind page opens.
                    canvas.removeScene(this, isMenuReplaceAll);
                    LoginScreen2 p = new LoginScreen2(997);
                    canvas.setScene(p);
                    return;
                }

                titleBar = new StatusBar(AppState.navButtonA, "短信预警");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(1);
                listPage.setNumbered(true);
                listPage.addItems(alarmNames);
                addAndActivateChild(listPage);
                break;
            }
            case MODE_22:            // 超赢一号池短信预警
                titleBar = new StatusBar(AppState.navButtonA, "超赢一号池");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(32);
                listPage.addItems(pondSmsNames);
                // dataCount uses the same bit layout as pageCount: bit 0 is pool one, and 1 means
                // SMS alerts are on.
                listPage.selectIndex(AppState.dataCount & 0X01);
                addAndActivateChild(listPage);
                break;
            case MODE_23:            // 超赢二号池短信预警
                titleBar = new StatusBar(AppState.navButtonA, "超赢二号池");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(32);
                listPage.addItems(pondSmsNames);
                // Bit 1 of dataCount belongs to pool two.
                listPage.selectIndex((AppState.dataCount >> 1) & 0X01);
                addAndActivateChild(listPage);
                break;
            case MODE_24:            // 新股能量池短信预警
                titleBar = new StatusBar(AppState.navButtonA, "新股能量池");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(32);

                listPage.addItems(pondSmsNames);

                // Bit 2 of dataCount belongs to the new-share pool.
                listPage.selectIndex((AppState.dataCount >> 2) & 0X01);
                addAndActivateChild(listPage);
                break;
            case MODE_25:            // 快捷设置
                titleBar = new StatusBar(AppState.navButtonA, "快捷设置");
                // Shortcut settings live in ColumnSettingsPage. This page removes itself but then
                // breaks rather than returns, so the title bar is still added below.
                this.canvas.setScene(new ColumnSettingsPage(this));
                this.canvas.removeScene(this, isMenuReplaceAll);
                break;
            case MODE_26: // 自选股同步, 下载, 上传
            {
                String phoneNumber = AppState.deviceId;
                // An empty AppState.deviceId sends the user to LoginScreen2 instead of the sync
                // menu. The sync request carries this value.
                if (phoneNumber.length() == 0) {
                    this.canvas.removeScene(this, isMenuReplaceAll);
                    this.canvas.setScene(new LoginScreen2());
                    return;
                }
                titleBar = new StatusBar(AppState.navButtonA, "自选股同步");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setDisplayStyle(1);
                listPage.setNumbered(true);
                listPage.addItems(stockSyncNames);
                addAndActivateChild(listPage);
                break;
            }
            case MODE_27:
                // A full sync starts with a download (mode 0); onResponse then merges the reply
                // and uploads the result.
                syncAction = SYNC_MODE_BOTH;
                commandMenu.setLeftLabel("确定");
                titleBar = new StatusBar(AppState.navButtonA, "自选股同步");
                progressPage = new NoticePanel(
                        1000, AppState.navButtonP);
                progressPage.setMessage("正在与服务器同步自选股,请稍后..");
                progressPage.setState(1);
                progressPage.close(1);
                addAndActivateChild(progressPage);

                sendSyncRequest(0);
                break;
            case MODE_28:
                // Download also sends mode 0. It differs from a full sync only in onResponse,
                // which replaces the list instead of merging into it.
                syncAction = SYNC_MODE_DOWNLOAD;
                commandMenu.setLeftLabel("确定");
                titleBar = new StatusBar(AppState.navButtonA, "自选股下载");
                progressPage = new NoticePanel(
                        1000, AppState.navButtonP);
                progressPage.setMessage("正在下载自选股,请稍后..");
                progressPage.setState(1);
                progressPage.close(1);
                addAndActivateChild(progressPage);

                sendSyncRequest(0);
                break;
            case MODE_29:
                syncAction = SYNC_MODE_UPLOAD;
                commandMenu.setLeftLabel("确定");
                titleBar = new StatusBar(AppState.navButtonA, "自选股上传");
                progressPage = new NoticePanel(
                        1000, AppState.navButtonP);
                progressPage.setMessage("正在上传自选股,请稍后..");
                progressPage.setState(1);
                progressPage.close(1);
                addAndActivateChild(progressPage);

                // Upload sends mode 1, so the local watch list is attached to this first and only
                // request.
                sendSyncRequest(1);
                break;
            case MODE_30:            // 实时解盘
                titleBar = new StatusBar(AppState.navButtonA, "实时解盘");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setNumbered(true);
                listPage.setDisplayStyle(32);
                listPage.addItems(realtimeNames);
                // refreshCount is used directly as the 0-based index, unlike most settings here.
                listPage.selectIndex(AppState.refreshCount);
                addAndActivateChild(listPage);
                break;
            case MODE_31:            // 联网设置
                titleBar = new StatusBar(AppState.navButtonA, "联网设置");

                if (AppState.layoutType == 1) {
                    bannerView = new ButtonBar(AppState.navButtonS, 7000);
                    addChild(bannerView);
                    listPage = new SelectableListPanel(1000, AppState.backButton);
                } else {
                    listPage = new SelectableListPanel(1000, AppState.navButtonQ);
                }
                listPage.addItems(networkChoiceNames);
                listPage.setNumbered(true);
                listPage.setDisplayStyle(1);
                addAndActivateChild(listPage);
                break;
            case MODE_32:            // 功能设置
                // Without sound enabled, the alarm entries are hidden by swapping both arrays
                // together, which keeps names and ids parallel for onResult.
                if (!AppState.soundOn) {
                    settingNames = fontSettingNames;
                    settingIds = fontSettingIds;
                }
                titleBar = new StatusBar(AppState.navButtonA, "功能设置");
                if (AppState.layoutType == 1) {
                    bannerView = new ButtonBar(AppState.navButtonS, 7000);
                    addChild(bannerView);
                    listPage = new SelectableListPanel(1000, AppState.backButton);
                } else {
                    listPage = new SelectableListPanel(1000, AppState.navButtonQ);
                }
                listPage.addItems(settingNames);
                listPage.setNumbered(true);
                listPage.setDisplayStyle(1);
                addAndActivateChild(listPage);
                break;
            case MODE_1:            // 账户管理
            {
                titleBar = new StatusBar(AppState.navButtonA, "账户管理");

                if (AppState.layoutType == 1) {
                    bannerView = new ButtonBar(AppState.navButtonS, 7000);
                    addChild(bannerView);
                    listPage = new SelectableListPanel(1000, AppState.backButton);
                } else {
                    listPage = new SelectableListPanel(1000, AppState.navButtonQ);
                }
                listPage.addItems(accountNames);
                listPage.setNumbered(true);
                listPage.setDisplayStyle(1);
                addAndActivateChild(listPage);
                break;
            }
            case MODE_33:
            {
                String tip;
                // The left key is relabelled to rebind. Confirming runs onResult's MODE_33 branch,
                // which clears the binding.
                commandMenu.setLeftLabel("重绑");
                titleBar = new StatusBar(AppState.navButtonA, "绑定手机号");

                progressPage = new NoticePanel(
                        1000, AppState.navButtonP);
                tip = "亲爱的用户，您已经绑定手机号。\n点击 \"重绑\" 将被清除已绑定手机号，您确定要重新绑定手机号吗?";
                progressPage.setMessage(tip);
                progressPage.setState(1);
                progressPage.close(1);
                addAndActivateChild(progressPage);
                break;
            }
            case MODE_35:            // 触摸功能
                titleBar = new StatusBar(AppState.navButtonA, "触摸功能");
                listPage = new SelectableListPanel(1000, AppState.navButtonP);
                listPage.setNumbered(true);
                listPage.setDisplayStyle(32);
                listPage.addItems(touchNames);
                // layoutType 1 selects the "on" entry and 2 selects the "off" entry.
                listPage.selectIndex(AppState.layoutType - 1);
                addAndActivateChild(listPage);
                break;
            case MODE_34: {
                String tip;
                // Confirmation page for re-login. Confirming in onResult clears the saved
                // registration, account and binding values.
                commandMenu.setLeftLabel("确定");
                titleBar = new StatusBar(AppState.navButtonA, "重新登录");

                progressPage = new NoticePanel(
                        1000, AppState.navButtonP);
                tip = "亲爱的用户，已保存的注册信息,账户信息以及绑定手机号都将被清除，您确定要重新登录吗?";
                progressPage.setMessage(tip);
                progressPage.setState(1);
                progressPage.close(1);
                addAndActivateChild(progressPage);
                break;
            }
            default:
                break;
        }
        // The title is added after the content. For MODE_25 it is added even though the page has
        // already removed itself.
        addChild(titleBar);

    }

    /**
     * 自选股同步,下载,上传 时发送请求.
     * @param mode 0–获取服务器端自选股, 1–同时上传本地自选股
     */
    private void sendSyncRequest(int mode) {
        // Shows the progress bar as a popup until onResponse removes it.
        pendingPage.startAnimation();
        addPopup(pendingPage);

        // Record type 2912 is also the key onResponse looks up in the reply.
        ByteWriter writer = new ByteWriter(2912);

        // The body is the mode byte, AppState.deviceId and AppState.appVersion, followed by the
        // whole watch list only when mode is 1.
        writer.writeByte(mode);
        writer.writeString(AppState.deviceId);
        writer.writeString(AppState.appVersion);
        if (mode == 1) {
            writer.writeVector(AppState.watchList);
        }

        // The packet is tagged with this page's id.
        PacketBuilder p = new PacketBuilder(writer, super.state);
        sendMessage(p);
        writer.close();

    }

    /**
     * Only delegates; everything drawn comes from the child panels added in onEnter.
     */
    public final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Sends the complete SMS alert mask as one byte in record 2953, so the server receives every
     * pool's state, not only the one just changed.
     */
    private void sendSmsSetting() {
        ByteWriter writer = new ByteWriter(2953);
        writer.writeByte(AppState.dataCount);

        PacketBuilder p = new PacketBuilder(writer, super.state);
        sendMessage(p);
    }

    /**
     * Message types 1007 and 1006 act on the current selection for this page's id, and 1008 closes
     * the page. 7004 and 7005 move the list by one row, 7002 and 7003 by one page, and then the
     * list gets focus.
     */
    public final void onResult(Message msg) {
        if (msg.getType() == 1007 || msg.getType() == 1006) {
            // One store handle serves the branches below, though several of them open a fresh one
            // before writing.
            RmsStore store = new RmsStore("dazhihui");
            switch (state) {
                case MODE_3: // 数据清除
                    // clearPageIds lines up with clearNames, so the chosen entry opens its own
                    // confirmation page.
                    this.canvas.setScene(new SettingsPage(clearPageIds[listPage.getSelectedIndex()]));
                    break;
                case MODE_4: {
                    //清除自选列表、最新浏览
                    AppState.recentList = null;
                    // Both lists are replaced with empty vectors, and each is written to the store
                    // in serialized form under its own key: STOCK_LATER for recent views,
                    // STOCK_FREE for the watch list. This keeps the cleared state across a
                    // restart.
                    AppState.recentList = new Vector();
                    store = new RmsStore("dazhihui");
                    ByteWriter writer = new ByteWriter();
                    writer.writeVector(AppState.recentList);
                    store.putBytes("STOCK_LATER", writer.toBytes());
                    AppState.watchList = null;
                    AppState.watchList = new Vector();
                    writer = new ByteWriter();
                    writer.writeVector(AppState.watchList);
                    store.putBytes("STOCK_FREE", writer.toBytes());

                    this.canvas.removeScene(this, true);
                    break;
                }
                case MODE_5: //清除账户信息及绑定的手机号码
                    // Empties the login and binding fields in memory, then writes the same empty
                    // values back: serverPort under USER_ID, serverHost under PHONE_NUMBER,
                    // appVersion under USER_REG, deviceId under USER_PAS and loginType under
                    // MONEY_TAG. MODE_7 and MODE_34 use the same pairing.
                    AppState.serverHost = "";
                    AppState.serverPort = "";
                    AppState.appVersion = "";
                    AppState.deviceId = "";
                    AppState.loginType = 0;
                    AppState.lastRequestTime = 0L;
                    store = new RmsStore("dazhihui");
                    store.putString("USER_ID", AppState.serverPort);
                    store.putString("PHONE_NUMBER", AppState.serverHost);
                    store.putString("USER_REG", AppState.appVersion);
                    store.putString("USER_PAS", AppState.deviceId);
                    store.putInt("MONEY_TAG", AppState.loginType);

                    this.canvas.removeScene(this, true);
                    break;
                case MODE_6: //清除委托交易账户信息
                    // Trade-account data is reset only through AccountTable and AccountUtil; the
                    // login fields are left as they are.
                    AccountTable.resetUserData();
                    AccountUtil.reset();
                    this.canvas.removeScene(this, true);
                    break;
                case MODE_7: //全部清除
                    // Resets the account table to its defaults, then repeats the MODE_5 reset of
                    // the login fields and their stored values.
                    AccountTable.initDefaults();
                    AccountUtil.reset();
                    AppState.serverHost = "";
                    AppState.serverPort = "";
                    AppState.appVersion = "";
                    AppState.deviceId = "";
                    AppState.loginType = 0;
                    AppState.lastRequestTime = 0L;
                    store = new RmsStore("dazhihui");
                    store.putString("USER_ID", AppState.serverPort);
                    store.putString("PHONE_NUMBER", AppState.serverHost);
                    store.putString("USER_REG", AppState.appVersion);
                    store.putString("USER_PAS", AppState.deviceId);
                    store.putInt("MONEY_TAG", AppState.loginType);

                    this.canvas.removeScene(this, true);
                    break;
                // The last two menu entries, at indexes 6 and 7, open a browser page and the
                // friend form. Indexes 0 to 5 map through mainMenuIds to a child SettingsPage.
                case MODE_8: {
                    // 系统设置
                    if (listPage.getSelectedIndex() == systemSettingItems.length - 2) {
                        // 功能简介
                        canvas.setScene(new BrowserPage(6000, "http://info.stockapp.example/wap/1/intro/help.wml", null));
                        return;
                    } else if (listPage.getSelectedIndex() == systemSettingItems.length - 1) {
                        //推荐好友
                        canvas.setScene(new FriendRecommendForm());
                        return;
                    }

                    int index = mainMenuIds[listPage.getSelectedIndex()];
                    this.canvas.setScene(new SettingsPage(index));
                    return;
                }
                case MODE_9: {

                    // Saved 1-based, so choosing the second room stores 2.
                    AppState.marginRight = listPage.getSelectedIndex() + 1;
                    store.putInt("SERVER_CHOICE", AppState.marginRight);

                    this.canvas.removeScene(this, true);
                    break;
                }


                case MODE_10: {

                    // Only the store is written; this branch keeps no copy of the network choice
                    // in AppState.
                    store.putInt("GPRS_CHOICE", listPage.getSelectedIndex() + 1);

                    this.canvas.removeScene(this, true);
                    break;
                }
                case MODE_11: {
                    // The old index is kept so the code can decide afterwards whether a restart
                    // notice is needed.
                    int index2 = AppState.fontSizeIndex;
                    AppState.fontSizeIndex = listPage.getSelectedIndex() + 1;
                    store.putInt("FONT_CHOICE", AppState.fontSizeIndex);


                    // Index 1 gives a medium font, 2 large and 3 small, matching the order of
                    // fontNames.
                    switch (AppState.fontSizeIndex) {
                        case 1:
                            AppState.baseFont = Font.getFont(Font.FACE_SYSTEM,
                                    Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                            break;
                        case 2:
                            AppState.baseFont = Font.getFont(Font.FACE_SYSTEM,
                                    Font.STYLE_PLAIN, Font.SIZE_LARGE);
                            break;
                        case 3:
                            AppState.baseFont = Font.getFont(Font.FACE_SYSTEM,
                                    Font.STYLE_PLAIN, Font.SIZE_SMALL);
                            break;
                    }
                    // The cached metrics are recomputed from the new font at once, so later layout
                    // uses the new sizes.
                    AppState.fontHeight = AppState.baseFont.getHeight();
                    AppState.chineseCharWidth = AppState.baseFont.stringWidth("国");
                    AppState.digitWidth = AppState.baseFont.stringWidth("9");
                    this.canvas.removeScene(this, true);
                    // The notice appears only when the size really changed; reselecting the
                    // current font just closes the page.
                    if (index2 != AppState.fontSizeIndex) {
                        this.canvas.setScene(
                                new MessageScreen(910, "字体已经改动,请重新启动程序,才能完美显示"));
                    }
                    break;
                }
                case MODE_35: {
                    // layoutType 1 turns touch on, which the menu pages test before adding the
                    // ButtonBar.
                    AppState.layoutType = listPage.getSelectedIndex() + 1;
                    store.putInt("TOUCH_CHOICE", AppState.layoutType);


                    this.canvas.removeScene(this, true);
                    break;
                }

                // Without a newer version, the select key just closes the page.
                case MODE_12:
                    // 软件升级
                    if (!hasNewVersion) {
                        this.canvas.removeScene(this, true);
                        return;
                    }
                    try {
                        // AppState.currentPrice holds the download address, which is opened
                        // through the platform browser; after that request the MIDlet destroys
                        // itself. If the request throws, the page stays open and shows the address
                        // instead.
                        String url = AppState.currentPrice;
                        ((BaseCanvas) this.getCanvas()).getMidlet().platformRequest(url);
                        //退出程序
                        ((BaseCanvas) this.getCanvas()).getMidlet().notifyDestroyed();
                    } catch (Exception e) {
                        // 不能调用浏览器时显示下载地址
                        ((ScrollList) textPage).setTitle(
                                new StringBuffer("您的手机不支持调用浏览器。请到下面网址下载，谢谢。\n下载地址：").append(AppState.currentPrice)
                                        .toString());
                    }
                    break;
                case MODE_13://刷新间隔


                    // flashPageIds lines up with refreshNames.
                    this.canvas.setScene(new SettingsPage(flashPageIds[listPage.getSelectedIndex()]));
                    break;

                case MODE_14://综合排行
                    // The list index becomes the stored value: choosing "30秒" (index 3) stores 30
                    // under FLASH_TABLE.
                    AppState.iconSize = indexToMinutes(listPage.getSelectedIndex());
                    store.putInt("FLASH_TABLE", AppState.iconSize);

                    // MainCanvas.paint re-sends the page's request every itemHeight seconds.
                    AppState.itemHeight = AppState.iconSize;
                    this.canvas.removeScene(this, true);
                    break;
                case MODE_15://分时界面
                    // Same mapping, saved under FLASH_MIN for the minute chart.
                    AppState.padding = indexToMinutes(listPage.getSelectedIndex());
                    store.putInt("FLASH_MIN", AppState.padding);
                    this.canvas.removeScene(this, true);
                    break;
                case MODE_16://k线界面
                    // Same mapping, saved under FLASH_KLINE for the K-line chart.
                    AppState.rowGap = indexToMinutes(listPage.getSelectedIndex());
                    store.putInt("FLASH_KLINE", AppState.rowGap);
                    this.canvas.removeScene(this, true);
                    break;
                case MODE_17://超赢预警

                    // stockPondPageIds lines up with alarmNames.
                    this.canvas.setScene(new SettingsPage(stockPondPageIds[listPage.getSelectedIndex()]));
                    break;
                case MODE_18://池一预警
                    // Index 0 clears bit 0 and index 1 sets it. With pageCount 7, choosing index 0
                    // gives 7 & 0x0E = 6.
                    if (listPage.getSelectedIndex() == 0) {
                        AppState.pageCount &= 0X0E;
                    } else {
                        AppState.pageCount |= 0X01;
                    }
                    store.putInt("STOCK_POND_CHOICE", AppState.pageCount);
                    this.canvas.removeScene(this, true);
                    break;

                case MODE_19://池二预警
                    // Clears or sets bit 1. With pageCount 7, index 0 gives 7 & 0x0D = 5.
                    if (listPage.getSelectedIndex() == 0) {
                        AppState.pageCount &= 0X0D;
                    } else {
                        AppState.pageCount |= 0X02;
                    }
                    store.putInt("STOCK_POND_CHOICE", AppState.pageCount);
                    this.canvas.removeScene(this, true);
                    break;
                case MODE_20://池三预警
                    // Clears or sets bit 2. With pageCount 7, index 0 gives 7 & 0x0B = 3.
                    if (listPage.getSelectedIndex() == 0) {
                        AppState.pageCount &= 0X0B;
                    } else {
                        AppState.pageCount |= 0X04;
                    }
                    store.putInt("STOCK_POND_CHOICE", AppState.pageCount);
                    this.canvas.removeScene(this, true);
                    break;
                case MODE_21:

                    // stockPondSmsPageIds lines up with alarmNames.
                    this.canvas.setScene(new SettingsPage(stockPondSmsPageIds[listPage.getSelectedIndex()]));
                    break;
                case MODE_22://短信预警池一设置
                    // Same bit rule as the pool alarms, applied to dataCount. The new mask is
                    // saved locally before it is sent.
                    if (listPage.getSelectedIndex() == 0) {
                        AppState.dataCount &= 0X0E;
                    } else {
                        AppState.dataCount |= 0X01;
                    }
                    store.putInt("STOCK_POND_SMS", AppState.dataCount);
                    this.canvas.removeScene(this, true);
                    // 发送设置数据到服务器
                    sendSmsSetting();

                    break;
                case MODE_23://短信预警池二设置
                    // Clears or sets bit 1 of dataCount, then saves and sends the mask in the same
                    // way.
                    if (listPage.getSelectedIndex() == 0) {
                        AppState.dataCount &= 0X0D;
                    } else {
                        AppState.dataCount |= 0X02;
                    }
                    store.putInt("STOCK_POND_SMS", AppState.dataCount);
                    this.canvas.removeScene(this, true);
                    // 发送设置数据到服务器
                    sendSmsSetting();
                    break;
                case MODE_24://短信预警池三设置

                    // Clears or sets bit 2 of dataCount, then saves and sends the mask in the same
                    // way.
                    if (listPage.getSelectedIndex() == 0) {
                        AppState.dataCount &= 0X0B;
                    } else {
                        AppState.dataCount |= 0X04;
                    }
                    store.putInt("STOCK_POND_SMS", AppState.dataCount);
                    this.canvas.removeScene(this, true);
                    // 发送设置数据到服务器
                    sendSmsSetting();

                    break;

                case MODE_26://自选股同步

                    // syncActionIds lines up with stockSyncNames.
                    this.canvas.setScene(new SettingsPage(syncActionIds[listPage.getSelectedIndex()]));
                    break;

                // The left key here only closes the page, whether or not the reply has arrived.
                case MODE_27:
                case MODE_28:
                case MODE_29:
                    // 自选股同步的确定键
                    this.canvas.removeScene(this, true);
                    break;

                case MODE_30://实时解盘

                    AppState.refreshCount = listPage.getSelectedIndex();
                    store.putInt("SSJP", AppState.refreshCount);

                    this.canvas.removeScene(this, true);

                    break;
                case MODE_31: {

                    // serverChoiceIds lines up with networkChoiceNames.
                    this.canvas.setScene(new SettingsPage(serverChoiceIds[listPage.getSelectedIndex()]));
                    break;
                }
                case MODE_32: {

                    // settingIds may be the reduced array that onEnter swapped in; it still
                    // matches the names shown.
                    this.canvas.setScene(new SettingsPage(settingIds[listPage.getSelectedIndex()]));
                    break;
                }
                // Rebind: only the two binding values are cleared and saved, then LoginScreen2 id
                // 997 opens so the user can bind again.
                case MODE_33:
                    // 重绑定,清除已绑定信息
                    AppState.serverPort = "";
                    AppState.serverHost = "";

                    store = new RmsStore("dazhihui");
                    store.putString("USER_ID", AppState.serverPort);
                    store.putString("PHONE_NUMBER", AppState.serverHost);
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new LoginScreen2(997));
                    break;
                // Re-login: the same reset and store writes as MODE_5, after which the plain login
                // screen opens.
                case MODE_34:
                    AppState.serverPort = "";
                    AppState.serverHost = "";
                    AppState.appVersion = "";
                    AppState.deviceId = "";
                    AppState.loginType = 0;
                    AppState.lastRequestTime = 0L;
                    store = new RmsStore("dazhihui");
                    store.putString("USER_ID", AppState.serverPort);
                    store.putString("PHONE_NUMBER", AppState.serverHost);
                    store.putString("USER_REG", AppState.appVersion);
                    store.putString("USER_PAS", AppState.deviceId);
                    store.putInt("MONEY_TAG", AppState.loginType);

                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new LoginScreen2());
                    break;
                case MODE_1:
                    // Indexes follow accountNames. Recharge (1), login (2) and bind phone (4) need
                    // a non-empty AppState.deviceId and otherwise open LoginScreen2 with 504 and
                    // 6000.
                    switch (listPage.getSelectedIndex()) {
                        case 0:
                            this.canvas.setScene(new AccountBindScreen(500));
                            break;
                        case 1:
                            String phoneNumber = AppState.deviceId;
                            if (phoneNumber.length() == 0) {
                                this.canvas.setScene(new LoginScreen2(504, 6000));
                                return;
                            }
                            // The recharge page address carries AppState.appVersion as its query
                            // value.
                            canvas.setScene(new BrowserPage(6000, "http://billing.stockapp.example/mpay1.jsp?a=" +
                                    AppState.appVersion, null));
                            break;
                        case 2:
                            String phoneNumber2 = AppState.deviceId;
                            if (phoneNumber2.length() == 0) {
                                this.canvas.setScene(new LoginScreen2(504, 6000));
                                return;
                            }
                            this.canvas.setScene(new AccountBindScreen(503));
                            break;
                        case 3:
                            // The registration page address ends with AppState.channelCode.
                            canvas.setScene(new BrowserPage(6000, "http://portal.stockapp.example/market/register/pf/1/from/" + AppState.channelCode, null));
                            break;
                        case 4:
                            String phoneNumber1 = AppState.deviceId;
                            if (phoneNumber1.length() == 0) {
                                this.canvas.setScene(new LoginScreen2(504, 6000));
                                return;
                            }
                            // A serverPort longer than two characters counts as already bound and
                            // opens the MODE_33 rebind confirmation; otherwise binding starts
                            // directly.
                            if (AppState.serverPort.length() > 2) {
                                this.canvas.setScene(new SettingsPage(MODE_33));
                            } else {
                                this.canvas.setScene(new LoginScreen2(997));
                            }
                            break;
                        case 5:
                            canvas.setScene(new BrowserPage(6000, "http://portal.stockapp.example/market/changepwd/pf/1", null));
                            break;
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }

        } else if (msg.getType() == 1008) {
            // Closes the page without acting on the selection.
            this.canvas.removeScene(this, true);
        } else if (msg.getType() == 7004) {
            // The scroll keys move the list, and focus goes back to the list after each move.
            listPage.moveUp();
            setActiveChild(listPage);
        } else if (msg.getType() == 7005) {
            listPage.moveDown();
            setActiveChild(listPage);
        } else if (msg.getType() == 7002) {
            listPage.pageUp();
            setActiveChild(listPage);
        } else if (msg.getType() == 7003) {
            listPage.pageDown();
            setActiveChild(listPage);
        }

    }

    // 应答包结果
    public final void onResponse(ResponseData res) {
        // The base class sees every reply first; this page then handles only record 2912.
        super.onResponse(res);
        byte records[];
        if ((records = res.getRecord(2912)) != null) {    // 自选股同步,下载,上传的结果
            DataReader reader = new DataReader(records);
            String array[];
            // The first byte is the result: 0 means success, 1 an unknown user, 2 a wrong
            // password, and any other value gives a generic retry message.
            int errCode = reader.readByte();
            if (errCode == 0) {    // 成功
                switch (syncAction) {
                    // First reply of a full sync: the server codes are merged into the local watch
                    // list, the merged list is uploaded, and the second reply arrives under
                    // COMPARE.
                    case SYNC_MODE_BOTH: // 自选股同步,先合并服务器端的自选股,再上传到服务器
                        syncAction = SYNC_MODE_COMPARE;
                        array = reader.readStringArray();
                        saveStockCodes(array);
                        sendSyncRequest(1);    // 继续同步请求,发送到服务器
                        break;
                    case SYNC_MODE_UPLOAD:
                        progressPage.setMessage("自选股上传成功");
                        break;
                    case SYNC_MODE_DOWNLOAD: {    // 下载自选股,需要用服务器端的数据覆盖当前数据
                        array = reader.readStringArray();
                        // Download replaces the watch list with an empty vector sized to the reply
                        // before adding, so codes held only locally are dropped. A full sync
                        // merges into the existing list instead.
                        AppState.watchList = new Vector(array.length);
                        saveStockCodes(array);
                        progressPage.setMessage("自选股下载成功");
                        break;
                    }
                    case SYNC_MODE_COMPARE:
                        progressPage.setMessage("自选股同步成功");
                        break;
                }
            } else {    // 失败
                String errReason = null;
                if (errCode == 1) {
                    errReason = "您的用户名不存在";
                } else if (errCode == 2) {
                    errReason = "您的密码错误";
                } else {
                    errReason = "未知错误,请重试";
                }

                // COMPARE and BOTH both report a sync failure, so a failure on either request
                // shows the same text.
                switch (syncAction) {
                    case SYNC_MODE_COMPARE:
                    case SYNC_MODE_BOTH:
                        progressPage.setMessage("自选股同步失败," + errReason);
                        break;
                    case SYNC_MODE_UPLOAD:
                        progressPage.setMessage("自选股上传失败," + errReason);
                        break;
                    case SYNC_MODE_DOWNLOAD:
                        progressPage.setMessage("自选股下载失败," + errReason);
                        break;
                }
            }
        }

        // Runs for every reply, including those without record 2912, so the progress popup comes
        // down after any response.
        pendingPage.stopAnimation();
        removePopup(pendingPage);
    }

    /**
     * Adds each code through StockUtils.addUnique, so codes already in the list are not repeated,
     * then saves the list once after the loop. An empty array adds nothing but still triggers the
     * save.
     */
    private static void saveStockCodes(String stockCodes[]) {
        for (int i = 0; i < stockCodes.length; i++) {
            StockUtils.addUnique(stockCodes[Math.abs(i)]);
        }
        // 自选股保存到本地
        StockUtils.saveFreeStock();
    }

    /**
     * Only delegates to StockPage; key handling for this page arrives as messages in onResult.
     */
    public final void handleKeys(boolean argv[]) {
        super.handleKeys(argv);
    }

    /**
     * Reverse of indexToMinutes for the five supported values. Any other stored value, such as 0,
     * maps to index 0, the "5秒" entry.
     */
    private static int minutesToIndex(int minutes) {
        switch (minutes) {
            case 5:
                return 0;
            case 10:
                return 1;
            case 15:
                return 2;
            case 30:
                return 3;
            case 60:
                return 4;
        }
        return 0;
    }

    /**
     * Maps list indexes 0 to 4 to 5, 10, 15, 30 and 60, matching flashIntervalNames. An index
     * outside that range gives 0.
     */
    private static int indexToMinutes(int index) {
        switch (index) {
            case 0:
                return 5;
            case 1:
                return 10;
            case 2:
                return 15;
            case 3:
                return 30;
            case 4:
                return 60;
        }
        return 0;
    }

    /**
     * Confirmation questions for MODE_4 to MODE_7, read in onEnter as clearConfirmTexts[state -
     * MODE_4]. Field initializers run before the constructor body, so the array is filled before
     * onEnter uses it, even though it is declared last.
     */
    private String clearConfirmTexts[] =
            {
                    "该操作将清除 “ 自选列表 ”“ 最新浏览 ” ，是否清除？",
                    "该操作将清除 “ 账户信息 ”“ 绑定的手机号 ” 是否清除？",
                    "该操作将清除 “ 委托账户信息 ”“ 通讯密码 ” 以及其他与委托相关的个人信息。是否清除？ ",
                    "该操作将清除 “ 自选列表 ”“ 最新浏览 ”“ 账户信息 ”“ 委托账户信息 ”“ 通讯密码 ” 以及其他与委托相关的个人信息。是否清除？ ",
            };

}
