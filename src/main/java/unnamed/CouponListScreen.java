/*
 * Lets the user pick a broker. onEnter builds the title, soft keys, progress popup and list; in
 * state 5500 it then either requests the broker table in a frame 1003 message or, in trial mode,
 * fills the list at once. loadCoupons turns AccountTable.columnOrder into list rows and merges the
 * names into AccountTable.watchlists. onResult runs two stages, the broker list (0) and a list of
 * AccountTable.userIds (1), and hands a chosen name to selectCoupon, which draws random entries
 * from that broker's tables, stores its fields and opens the next page. AppState.updateUrl holds
 * the chosen name; while it is set, rows are not added to the list and confirm keys are ignored.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

// 券商列表页面
public final class CouponListScreen extends StockPage {
    private static final int FRAME_LIST = 1000;
    private static final int FRAME_BROKER = 1003;
    /**
     * Created in onEnter and used only by pickEntry, so selectCoupon must not run before onEnter.
     */
    private Random random;
    private boolean cacheEnabled;
    private String[] listItems;
    private SelectableListPanel couponList;
    private ButtonBar loadingGauge;
    private StatusBar textField;
    private SoftKeyBar confirmButton;
    private String savedSelection;
    private String couponId;
    /**
     * 0 while the broker list is shown, 1 while the list holds AccountTable.userIds; onResult
     * switches between them.
     */
    private byte stage;

    public CouponListScreen(int couponId) {
        super(5500);
        AppState.updateNotes = AppState.updateUrl;
    }

    /**
     * 保存当前所选券商并清空选择
     */
    public CouponListScreen(int couponId, boolean isCache) {
        super(5500);

        // The selection kept in savedSelection is put back into AppState.updateUrl when the back
        // key leaves stage 0; clearing AppState.updateUrl lets loadCoupons fill the list and lets
        // onResult handle confirm keys.
        cacheEnabled = true;

        if (cacheEnabled) {
            AppState.updateNotes = AppState.updateUrl;
            savedSelection = AppState.updateUrl;
            AppState.updateUrl = null;
        }
    }

    public final void onEnter() {
        random = new Random();
        textField = new StatusBar(AppState.navButtonA, "");
        addChild(textField);
        confirmButton = new SoftKeyBar(FRAME_LIST, AppState.navButtonB, "确定", "返回");
        addChild(confirmButton);

        pendingPage = new ProgressBar();
        addChild(pendingPage);

        if (AppState.layoutType == 1) {
            loadingGauge = new ButtonBar(AppState.navButtonS, 7000);
            addChild(loadingGauge);
            couponList = new SelectableListPanel(FRAME_LIST, AppState.backButton);
        } else {
            couponList = new SelectableListPanel(FRAME_LIST, AppState.navButtonQ);
        }

        if (state == 5500) {
            couponList.wrapForward = true;
        }

        // The loading footer stays until loadCoupons clears it; in state 5501 nothing here sends a
        // request or calls loadCoupons.
        couponList.setFooterText("数据获取中……");
        addAndActivateChild(couponList);

        switch (state) {
            case 5501:
                textField.setTitle("券商列表");
                couponList.setDisplayStyle(1);
                break;
            case 5500:
                textField.setTitle("券商列表");
                couponList.setDisplayStyle(1);

                // Outside trial mode the table comes from the server: the frame carries the shorts
                // 1 and AccountTable.theme, and onResponse calls loadCoupons when the reply holds
                // frame 1003. In trial mode the list is built at once from what AccountTable
                // already holds.
                if (!AccountTable.isTrial) {
                    // 请求券商列表
                    ByteWriter writer = new ByteWriter(FRAME_BROKER);
                    writer.writeShort(1);
                    writer.writeShort(AccountTable.theme);

                    sendMessage(new PacketBuilder(writer, state));

                    writer.close();
                } else
                    loadCoupons();

                break;
        }
    }

    private void loadCoupons() {
        // The list gets two more rows than there are brokers: a leading "我的券商" row and a trailing
        // "更多券商" row, with the names from column 0 of AccountTable.columnOrder between them; for
        // brokers A, B, C the rows are 我的券商, A, B, C, 更多券商.
        int length = AccountTable.columnOrder.length;
        listItems = null;
        listItems = new String[length + 2];

        int i1 = 0;
        for (int index = 0; index < (listItems.length); index++) {
            String s = null;

            // 券商列表第一项为"我的券商"
            if (index == 0)
                s = "我的券商";
            else if (index == listItems.length - 1)
                s = "更多券商";
            else {
                s = AccountTable.columnOrder[i1][0];
                i1++;
            }

            // While AppState.updateUrl holds a name the rows are only kept in listItems and not
            // shown, since that name is selected directly after this loop.
            if (AppState.updateUrl == null)
                couponList.addItem(s);

            listItems[index] = s;
        }

        // 设置最多可查看的券商数量
        AppState.titleFontSize = length;

        // 更新我的券商,如果列表为空,则创建一个新列表
        if (AccountTable.watchlists == null) {
            // A first run builds one row per broker, skipping the leading label via i + 1; each
            // row is {"", "", name}, and selectCoupon later reads column 0 to choose between
            // openPage and openMoneyPage.
            AccountTable.watchlists = new String[AppState.titleFontSize][];

            // 添加新券商进列表
            for (int i = 0; i < AccountTable.watchlists.length; i++) {
                AccountTable.watchlists[i] = new String[3];
                AccountTable.watchlists[i][0] = "";
                AccountTable.watchlists[i][1] = "";
                AccountTable.watchlists[i][2] = listItems[i + 1];
            }
        }
        // 我的券商已经存在,只添加新出现的券商
        else {
            // Each name in listItems not found in column 2 of watchlists is appended by copying
            // into an array one longer, so existing rows keep their indexes.
            for (int i = 0; i < listItems.length; i++) {
                boolean isNewBroker = true;

                // 遍历每一个券商,比较名字确定是否有变化
                for (int j = 0; j < AccountTable.watchlists.length; j++)
                    if (listItems[i].equals(AccountTable.watchlists[j][2])) {
                        isNewBroker = false;
                        break;
                    }

                // 添加进列表
                if (isNewBroker) {
                    // temp list
                    String[][] tempList = AccountTable.watchlists;

                    // 创建新对象
                    AccountTable.watchlists = null;
                    AccountTable.watchlists = new String[tempList.length + 1][];

                    // 复制原对象数据
                    System.arraycopy(tempList, 0, AccountTable.watchlists, 0, tempList.length);

                    // 添加新券商
                    AccountTable.watchlists[AccountTable.watchlists.length - 1] = new String[3];
                    AccountTable.watchlists[AccountTable.watchlists.length - 1][0] = "";
                    AccountTable.watchlists[AccountTable.watchlists.length - 1][1] = "";
                    AccountTable.watchlists[AccountTable.watchlists.length - 1][2] = listItems[i];
                }
            }
        }

        if (AppState.updateUrl != null) {
            selectCoupon(AppState.updateUrl);
        }

        couponList.setFooterText(null);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    public final void paintOverlay(Graphics graphics) {
        super.paintOverlay(graphics);
    }

    public final void onResult(Message message) {
        if (message.getType() == 1006 || message.getType() == 1007) {
            if (AppState.updateUrl == null) {
                // The minus one shifts past the leading label row: with getSelectedIndex counting
                // from 0 and three brokers, the label gives -1, the brokers give 0 to 2, and the
                // trailing row gives 3, which equals AppState.titleFontSize as set in loadCoupons.
                int selectedIndex = couponList.getSelectedIndex() - 1;

                if (stage == 0) {
                    if (selectedIndex == AppState.titleFontSize) {
                        // 更多券商
                        canvas.removeScene(this, true);
                        canvas.setScene(new DealerListScreen(5500));
                        return;
                    }

                    if (selectedIndex >= 0) {
                        // 选择列表中的券商
                        AppState.updateUrl = couponList.getSelectedItem();
                        selectCoupon(AppState.updateUrl);
                        return;
                    }

                    // Only the leading label row reaches here; the list is swapped for
                    // AccountTable.userIds, and back key 1008 restores listItems.
                    couponList.clearItems();
                    couponList.addItems(AccountTable.userIds);
                    stage = 1;
                } else {
                    if (stage == 1) {
                        String s = couponList.getSelectedItem();

                        // A row reading "无" is ignored and the list stays open.
                        if (s.equals("无"))
                            return;

                        AppState.updateUrl = s;
                        selectCoupon(s);
                    }
                }
            }
        } else if (message.getType() == 1008) {
            if (stage == 0) {
                if (cacheEnabled)
                    AppState.updateUrl = savedSelection;

                canvas.removeScene(this, true);
            } else {
                if (stage == 1) {
                    couponList.clearItems();
                    couponList.addItems(listItems);
                    stage = 0;
                }
            }
        } else if (message.getType() == 7004) {
            couponList.moveUp();
            setActiveChild(couponList);
        } else if (message.getType() == 7005) {
            couponList.moveDown();
            setActiveChild(couponList);
        } else if (message.getType() == 7002) {
            couponList.pageUp();
            setActiveChild(couponList);
        } else if (message.getType() == 7003) {
            couponList.pageDown();
            setActiveChild(couponList);
        }
    }


    /**
     * 选择券商后, 获取随机券商信息, 尝试打开执行页面
     */
    private void selectCoupon(String coupon) {
        // 已有会话时先停止并重置
        if (cacheEnabled && AccountUtil.hasSession()) {
            IdleTimeoutMonitor.getInstance().stop();
            AccountUtil.reset();
        }

        // AppState.accountIndex becomes the first watchlist row whose name matches
        // AppState.updateUrl, which every caller also passes as coupon; with no match it keeps its
        // earlier value.
        if (AccountTable.watchlists != null)
            for (int i = 0; i < AccountTable.watchlists.length; i++) {
                // 当前选择券商是其中一个我的券商
                if (AccountTable.watchlists[i][2].equals(AppState.updateUrl)) {
                    AppState.accountIndex = i;
                    break;
                }
            }

        int i, j;
        for (i = 0; i < AccountTable.columnOrder.length; i++) {
            if (AccountTable.columnOrder[i][0].equals(coupon)) {
                // 获取随机执行业务信息
                // Picks a random detail with field 2 not "0" and field 3 equal to "1". If the
                // broker has no such entry, the alert below is shown.
                j = pickEntry(AccountTable.tradeHistory[i], "1", true);
                if (j < 0)
                    break;

                // AppState.emptyText becomes columns 0 and 1 of the picked entry joined by a
                // colon.
                AppState.emptyText = new StringBuffer()
                        .append(AccountTable.tradeHistory[i][j][0]).append(":")
                        .append(AccountTable.tradeHistory[i][j][1]).toString();

                // 当前券商参数信息
                int index = 0;

                // Each quoteHistory row is read as a type in column 0 and a value in column 1: a
                // {"1","1"} row draws a random type "2" entry, zero in column 2 allowed, into
                // couponId, and type "4" and "5" rows store their value and persist it with
                // saveField 34 or 35. With no type "2" entry couponId keeps its previous value.
                while (index < AccountTable.quoteHistory[i].length) {
                    // 随机选取类型为2的地址
                    if (AccountTable.quoteHistory[i][index][0].equals("1")
                            && AccountTable.quoteHistory[i][index][1].equals("1")) {
                        j = pickEntry(AccountTable.tradeHistory[i], "2", false);

                        if (j >= 0)
                            couponId = new StringBuffer()
                                    .append(AccountTable.tradeHistory[i][j][0]).append(":")
                                    .append(AccountTable.tradeHistory[i][j][1]).toString();
                    }
                    // 券商代码
                    else if (AccountTable.quoteHistory[i][index][0].equals("4")) {
                        AccountTable.cachedToken = AccountTable.quoteHistory[i][index][1];
                        AccountTable.saveField(34);
                    }
                    // 资金账号
                    else if (AccountTable.quoteHistory[i][index][0].equals("5")) {
                        AccountTable.deviceId = AccountTable.quoteHistory[i][index][1];
                        AccountTable.saveField(35);
                    }

                    index++;
                }

                // An empty column 0 in the matched watchlist row opens the page from the broker's
                // stored token and couponId; otherwise the money page opens.
                if (AccountTable.watchlists[AppState.accountIndex][0].length() == 0)
                    AccountUtil.openPage(canvas, AccountTable.cachedToken, couponId);
                else
                    AccountUtil.openMoneyPage(canvas);

                canvas.removeScene(this, true);
                return;
            }
        }


        // This alert is reached when the name matches no broker in brokerList, or the broker has
        // no usable type "1" entry.
        AlertScreen alertScreen = new AlertScreen("券商业务终止");
        alertScreen.setSimple(true);
        canvas.setScene(alertScreen);
        canvas.removeScene(this, true);
    }

    /**
     * Returns the index of a randomly chosen row whose column 3 equals type, skipping rows with
     * "0" in column 2 when skipZero is set, or -1 when none qualify. The first pass counts
     * eligible rows and the second returns the eligible row at the drawn position.
     */
    private int pickEntry(String[][] entries, String type, boolean skipZero) {
        int count = 0;
        for (int k = 0; k < entries.length; k++)
            if (entries[k][3].equals(type) && !(skipZero && entries[k][2].equals("0")))
                count++;
        if (count == 0)
            return -1;
        // The unsigned shift clears the sign bit so the remainder lies in 0 to count - 1. For
        // column 3 values {1,2,1,1} and column 2 values {5,5,0,3}, type "1" with skipZero leaves
        // rows 0 and 3, so n = 1 returns 3.
        int n = (random.nextInt() >>> 1) % count;
        for (int k = 0; k < entries.length; k++)
            if (entries[k][3].equals(type) && !(skipZero && entries[k][2].equals("0"))) {
                if (n == 0)
                    return k;
                n--;
            }
        return -1;
    }

    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        // The progress popup is stopped and removed for every response, even one without the
        // broker record.
        pendingPage.stopAnimation();
        removePopup(pendingPage);
        byte[] responseData;

        // Only the broker-list record triggers a rebuild; AccountTable takes the payload and
        // loadCoupons reads it from there.
        if ((responseData = response.getRecord(FRAME_BROKER)) != null) {
            AccountTable.loadBrokers(responseData);
            loadCoupons();
        }
    }

    public final void onError(Exception e) {
    }

    public final void handleKeys(boolean[] keyStates) {
        super.handleKeys(keyStates);
    }
}
