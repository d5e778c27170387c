/*
 * Shows the trading menu as a numbered list with select and back soft keys, plus a button bar when
 * AppState.layoutType is 1, and opens the screen for the chosen entry. onEnter builds the
 * children, and onResult maps event codes to actions. Codes 1007, 4007 and 4006 open the selected
 * entry, and 1008 and 4008 return to the home screen. Codes 7002 and 7004 move the list up, and
 * 7003 and 7005 move it down. Each code shares its thousands digit with the id given to the soft
 * keys (1000), the list (4000) or the button bar (7000).
 */
package unnamed;

public final class TradeMenuScreen extends StockPage {
    private StatusBar titleBar;
    private SoftKeyBar softKeys;
    private SelectableListPanel menuList;
    private ButtonBar statusBar;

    /**
     * Labels double as dispatch keys: onResult compares the selected text with these strings, so
     * renaming an entry here means renaming it there, and a label with no matching branch does
     * nothing.
     */
    private String[] menuItems = {
        "资产查询", "委托买入", "委托卖出", "交易撤单", "当日委托",
        "当日成交", "历史委托", "历史成交", "持股明细", "银证转账",
        "新股配号", "更换账号", "超时保护", "退出委托"
    };

    public TradeMenuScreen() {
        super(3050);
    }

    public final void onEnter() {
        softKeys = new SoftKeyBar(1000, AppState.navButtonB, "选择", "返回");
        addAndActivateChild(softKeys);

        titleBar = new StatusBar(AppState.navButtonA, AppState.updateUrl + "委托交易", false);
        addChild(titleBar);

        menuList = new SelectableListPanel(4000, AppState.navButtonQ);
        menuList.setNumbered(true);
        menuList.setDisplayStyle(100);
        menuList.addItems(menuItems);
        addAndActivateChild(menuList);

        if (AppState.layoutType == 1) {
            statusBar = new ButtonBar(AppState.navButtonS, 7000);
            addChild(statusBar);
        }
    }

    public final void onResult(Message event) {
        int selected;

        if ((event.getType() != 1007) && (event.getType() != 4007) && (event.getType() != 4006)) {
            if ((event.getType() == 1008) || (event.getType() == 4008)) {
                canvas.replaceAllScenes(1000, false);
                canvas.setScene(new HomeScreen(1001));
            } else if ((event.getType() == 7002) || (event.getType() == 7004)) {
                menuList.moveUp();
                // Makes the list the active child again so later keys reach it.
                setActiveChild(menuList);
            } else if ((event.getType() == 7003) || (event.getType() == 7005)) {
                menuList.moveDown();
                setActiveChild(menuList);
            }
        } else {
            selected = menuList.getSelectedIndex();
            // Zeroed for every selection, before the label is matched.
            AppState.flagThree = 0;

            if (menuItems[selected].equals("资产查询")) {
                canvas.setScene(new AssetQueryScreen());
            } else if (menuItems[selected].equals("委托买入")) {
                canvas.setScene(new EntrustPage(0));
            } else if (menuItems[selected].equals("委托卖出")) {
                canvas.setScene(new EntrustPage(1));
            } else if (menuItems[selected].equals("交易撤单")) {
                canvas.setScene(new CancelOrderScreen());
            } else if (menuItems[selected].equals("当日委托")) {
                canvas.setScene(new EntrustScreen());
            } else if (menuItems[selected].equals("当日成交")) {
                canvas.setScene(new TodayTradesScreen());
            } else if (menuItems[selected].equals("历史成交")) {
                canvas.setScene(new TransactionQueryScreen());
            } else if (menuItems[selected].equals("历史委托")) {
                canvas.setScene(new HistoryQueryScreen());
            } else if (menuItems[selected].equals("持股明细")) {
                canvas.setScene(new 持股明细页面());
            } else if (menuItems[selected].equals("银证转账")) {
                canvas.setScene(new BankTransferMenu());
            } else if (menuItems[selected].equals("新股配号")) {
                canvas.setScene(new DateRangeScreen());
            } else if (menuItems[selected].equals("更换账号")) {
                // Changing the account resets the account state and opens the money page through
                // AccountUtil instead of setting a scene here.
                AccountUtil.reset();
                AccountUtil.openMoneyPage(canvas);
            } else if (menuItems[selected].equals("超时保护")) {
                canvas.setScene(new 超时保护页面());
            } else if (menuItems[selected].equals("退出委托")) {
                canvas.setScene(new ExitEntrustScreen());
            }
        }
    }
}
