/*
 * Runs a stock app's home screen in one of two modes, picked by the state code handed to the
 * superclass: 1000 shows a title bar, an icon strip menu, a soft key bar, a pop-up progress bar, a
 * button bar and a text viewer fed from the network, while 1001 shows only an icon grid with a
 * title bar and soft keys. onEnter builds the children for the current mode and requests the first
 * page. onResponse loads each reply into webPage and chains the next request through loadUrl.
 * paintOverlay applies pending viewer changes, times the viewer's scroll bar through the shared
 * counter AppState.flagThree and resets the menu when AppState.palette changes. onResult,
 * openSelectedItem and hasToolbar turn messages, menu picks and viewer link text into scene
 * changes, so onEnter must run before any of them touches the child fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 首页界面。
public final class HomeScreen extends StockPage {
    /**
     * Created only in state 1000 and null in state 1001, which is how openSelectedItem tells the
     * two modes apart.
     */
    private ImageStripPanel menuList;
    /**
     * Created only in state 1001; openSelectedItem reads it only when menuList is null.
     */
    private ThumbnailGrid newsList;
    /**
     * Set only in state 1000, either as a new viewer or as the one saved in AppState.screenStack;
     * hasToolbar and onResponse read its current link text and data.
     */
    private TextViewer webPage;
    private StatusBar titleBar;
    private SoftKeyBar menuBar;
    /**
     * Built in both modes; onResult treats a tag of -1 as a pick from commandLabels and a tag of 1
     * as a pick from the tab labels added with tag 1.
     */
    private SelectMenu bottomMenu;
    private ButtonBar marketBar;
    /**
     * Built in onEnter for state 1000 and passed again to loadText when a type 999 reply arrives.
     */
    private String pageUrl;
    private String[] mainMenuLabels;
    private String[] commandLabels;
    private String[] tabLabels;
    private String[] homeTabLabels;
    /**
     * Snapshot of AppState.palette taken in onEnter and refreshed on every state 1000 overlay
     * paint, so paintOverlay can see which entries changed since the last frame.
     */
    private int[] lastCounts;
    /**
     * Text shown by MessageScreen 910 when commandLabels[5] is chosen.
     */
    private String aboutText;

	/**
	 * Always builds the 1001 mode whatever id is passed, with the same label arrays as the
	 * no-argument constructor.
	 */
	public HomeScreen(int id) { // 功能页(1001)的构造函数，参数不使用。
        super(1001);
        this.mainMenuLabels = new String[]{"\u6700\u65b0\u6d4f\u89c8", "\u6da8\u8dcc\u6392\u884c", "\u6211\u7684\u81ea\u9009", "\u8d44\u91d1\u6d41\u5411",
        		"\u62fc\u97f3\u67e5\u8be2", "\u80a1\u6307/\u671f\u8d27", "\u677f\u5757\u76d1\u6d4b", "\u9636\u6bb5\u7edf\u8ba1", "\u5168\u7403\u5e02\u573a", "\u5f00\u653e\u57fa\u91d1",
        		"\u8d26\u6237\u7ba1\u7406", "\u7cfb\u7edf\u8bbe\u7f6e"};
        // onResult compares the selected menu text with entries 0 and 2 to 6 of this array, so
        // reordering it changes which screen each entry opens.
        this.commandLabels = new String[]{"\u6253\u5f00", "\u5bfc\u822a", "\u7528\u6237\u767b\u5f55", "\u63a8\u8350\u597d\u53cb", "\u68c0\u67e5\u66f4\u65b0", "\u5173\u4e8e", "\u9000\u51fa"};
        // Entries 1 to 3 are the same strings as in homeTabLabels; only entry 0 differs, so
        // onResult can match the shared tabs against homeTabLabels in either mode.
        this.tabLabels = new String[]{"\u529f\u80fd\u8868", "\u59d4\u6258", "\u793e\u533a", "\u8bbe\u7f6e"};
        this.homeTabLabels = new String[]{"\u9996\u9875", "\u59d4\u6258", "\u793e\u533a", "\u8bbe\u7f6e"};
        this.lastCounts = null;
        this.aboutText = "\u793a\u4f8b\u8bc1\u5238\u624b\u673a\u72485.90\n\u4eb2\u7231\u7684\u7528\u6237\uff0c\u6b22\u8fce\u60a8\u4f7f\u7528\u793a\u4f8b\u8f6f\u4ef6\uff0c\u60a8\u53ef\u767b\u5f55\u793a\u4f8bWAP\u7f51\u7ad9http://wap.example\u6216Web\u7f51\u7ad9http://www.example\uff0c\u83b7\u5f97\u5173\u4e8e\u672c\u8f6f\u4ef6\u7684\u66f4\u591a\u4fe1\u606f\u548c\u670d\u52a1\u3002\n\u5ba2\u670d\u70ed\u7ebf\uff1a000-00000001\n\u5408\u4f5c\u70ed\u7ebf\uff1a000-00000002\n\u516c\u53f8\u5730\u5740\uff1a\u793a\u4f8b\u5e02\u793a\u4f8b\u8def1\u53f7\n\u90ae\u653f\u7f16\u7801\uff1a000000\n\u7248\u6743\u6240\u6709@2007-2011\u793a\u4f8b\u79d1\u6280";
    }

    public HomeScreen() { // 开机进入的主页构造函数。
        // Mode 1000 is the start page with the network text viewer.
        super(1000);
        this.mainMenuLabels = new String[]{"\u6700\u65b0\u6d4f\u89c8", "\u6da8\u8dcc\u6392\u884c", "\u6211\u7684\u81ea\u9009", "\u8d44\u91d1\u6d41\u5411", "\u62fc\u97f3\u67e5\u8be2", "\u80a1\u6307/\u671f\u8d27", "\u677f\u5757\u76d1\u6d4b", "\u9636\u6bb5\u7edf\u8ba1", "\u5168\u7403\u5e02\u573a", "\u5f00\u653e\u57fa\u91d1", "\u8d26\u6237\u7ba1\u7406", "\u7cfb\u7edf\u8bbe\u7f6e"};
        this.commandLabels = new String[]{"\u6253\u5f00", "\u5bfc\u822a", "\u7528\u6237\u767b\u5f55", "\u63a8\u8350\u597d\u53cb", "\u68c0\u67e5\u66f4\u65b0", "\u5173\u4e8e", "\u9000\u51fa"};
        this.tabLabels = new String[]{"\u529f\u80fd\u8868", "\u59d4\u6258", "\u793e\u533a", "\u8bbe\u7f6e"};
        this.homeTabLabels = new String[]{"\u9996\u9875", "\u59d4\u6258", "\u793e\u533a", "\u8bbe\u7f6e"};
        this.lastCounts = null;
        this.aboutText = "\u793a\u4f8b\u8bc1\u5238\u624b\u673a\u72485.90\n\u4eb2\u7231\u7684\u7528\u6237\uff0c\u6b22\u8fce\u60a8\u4f7f\u7528\u793a\u4f8b\u8f6f\u4ef6\uff0c\u60a8\u53ef\u767b\u5f55\u793a\u4f8bWAP\u7f51\u7ad9http://wap.example\u6216Web\u7f51\u7ad9http://www.example\uff0c\u83b7\u5f97\u5173\u4e8e\u672c\u8f6f\u4ef6\u7684\u66f4\u591a\u4fe1\u606f\u548c\u670d\u52a1\u3002\n\u5ba2\u670d\u70ed\u7ebf\uff1a000-00000001\n\u5408\u4f5c\u70ed\u7ebf\uff1a000-00000002\n\u516c\u53f8\u5730\u5740\uff1a\u793a\u4f8b\u5e02\u793a\u4f8b\u8def1\u53f7\n\u90ae\u653f\u7f16\u7801\uff1a000000\n\u7248\u6743\u6240\u6709@2007-2011\u793a\u4f8b\u79d1\u6280";
    }

    // 首页的onEnter
    @Override
	public final void onEnter() {
        // Except in trial mode, every entry sends a type 1003 packet holding the short 1 and the
        // current theme. The packet is built from the writer before close is called, so the close
        // must stay after the PacketBuilder.
        if (!AccountTable.isTrial) {
            ByteWriter bw = new ByteWriter(1003);
            bw.writeShort(1);
            bw.writeShort(AccountTable.theme);
            this.sendMessage(new PacketBuilder(bw, this.state));
            bw.close();
        }
        // state is the code given to the superclass constructor, 1000 or 1001 here; any other
        // value adds no children.
        switch (state) {
        case 1000: // 功能表+页面
            // 一、设置状态
            TextUtil.initMetrics();

            // Copying palette now means the first overlay paint finds no change and does not reset
            // the menu at once.
            this.lastCounts = new int[AppState.palette.length];
            // Copies element by element, so later changes to AppState.palette do not reach this
            // snapshot.
            for (int i = 0; i < this.lastCounts.length; i++)
                this.lastCounts[i] = AppState.palette[i];

            // Clears the shared tab image and current code before the home page is shown.
            AppState.tabImage = null;
            AppState.currentCode = "";

            // 二、添加子控件
            // 二一、 标题栏
            titleBar = new StatusBar(AppState.navButtonA, "\u793a\u4f8b");
            super.addChild(titleBar);

            // 二二、 功能列表
            menuList = new ImageStripPanel(AppState.iconImages, null, mainMenuLabels,
                    1000);
            // The menu strip is added and made active, so it has focus first; the viewer gets
            // focus only through message 1003.
            super.addAndActivateChild(menuList);

            menuBar = new SoftKeyBar(2000, AppState.navButtonB, "\u83dc\u5355",
                    "\u529f\u80fd");
            super.addChild(menuBar);

            // pendingPage exists only in state 1000; loadUrl and the 998 and 999 reply branches
            // use it directly, while the default reply branch checks it for null.
            pendingPage = new ProgressBar();
            super.addChild(pendingPage);

            marketBar = new ButtonBar(AppState.navButtonV, AppState.favoriteList);
            super.addChild(marketBar);
            // marketBar is added both as a child and as a popup.
            super.addPopup(marketBar);

            // The SelectMenu gets this screen and the code 4000, which is the message type
            // onResult handles for a menu pick.
            bottomMenu = new SelectMenu(this, 1003, 4000);
            bottomMenu.setItems(this.commandLabels, true);
            bottomMenu.addItem(this.tabLabels, 1);

            // Layout type 1 requests the touch index page and any other value the plain index
            // page. Both append keytime built from AppState.lastMessage and titleBar's rounded
            // time, so titleBar must be created before this step.
            switch (AppState.layoutType) {
            case 1:
                pageUrl = new StringBuffer(
                        "http://mnews.example/wap/").append(AppState.themeIndex).append("/touchindex.wml")
                        .append("?keytime=").append(AppState.lastMessage)
                        .append(titleBar.getRoundedTime()).toString();
                break;
            default:
                pageUrl = new StringBuffer("http://mnews.example/wap/")
                        .append(AppState.themeIndex).append("/index.wml").append("?keytime=")
                        .append(AppState.lastMessage).append(titleBar.getRoundedTime()).toString();
            }

            // With no saved viewer the page is fetched fresh behind the progress popup; otherwise
            // the saved viewer is reused and AppState.screenStack is cleared so it is reused only
            // once.
            if (AppState.screenStack == null || AppState.screenStack.isEmpty()) {
                String url = pageUrl;
                if (url != null) {
                    pageUrl = url;
                    pendingPage.startAnimation();
                    super.addPopup(pendingPage);
                    // Type 999 makes onResponse pass the reply to loadText with pageUrl.
                    super.sendMessage(new PacketBuilder(url, 999, this.state));
                }

                webPage = new TextViewer(AppState.navButtonW, 3000);
                super.addChild(webPage);
            } else {
                webPage = AppState.screenStack;
                super.addChild(webPage);
                AppState.screenStack = null;
            }

            // 三、发出数据请求
            super.registerRequest(new PacketBuilder(pageUrl, 999, this.state));
            break;
        case 1001: // 功能表
            // 一、添加子控件
            newsList = new ThumbnailGrid(AppState.iconImages.length, AppState.navButtonX,
                    AppState.iconImages, null, null, 1000);
            newsList.setCompact(true);
            super.addAndActivateChild(newsList);

            titleBar = new StatusBar(AppState.navButtonA, "\u793a\u4f8b");
            super.addChild(titleBar);

            menuBar = new SoftKeyBar(2000, AppState.navButtonB, "\u83dc\u5355",
                    "\u8fd4\u56de");
            super.addChild(menuBar);

            bottomMenu = new SelectMenu(this, 1003, 4000);
            bottomMenu.setItems(this.commandLabels, true);
            // Mode 1001 adds homeTabLabels, whose first entry removes this screen in onResult, in
            // place of the entry that opens mode 1001 again.
            bottomMenu.addItem(this.homeTabLabels, 1);
            break;
        default:
        }
    }

    /**
     * Sends a follow-up request of type 998, which onResponse loads with loadBytes. A null URL
     * ends the chain of requests that onResponse starts with webPage.getSummary().
     */
    private void loadUrl(String url) {
        if (url == null)
            return;
        super.sendMessage(new PacketBuilder(url, 998, this.state));
        pendingPage.startAnimation();
        this.addPopup(pendingPage);
    }

    // 首页的paint
    @Override
	public final void paint(Graphics g) {
        // In mode 1000 the whole screen is cleared to black before the children are drawn, and the
        // viewer's scroll bar is turned on while the counter is still 0.
        if (state == 1000) {
            g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
            if (webPage != null && webPage.isActive()) {
                if (AppState.flagThree == 0) {
                    webPage.setShowScrollBar(true);
                }
            }
        }
        // The superclass then draws the children over the cleared screen; mode 1001 draws only
        // this.
        super.paint(g);
    }

    // 首页的paintOverlay
    @Override
	public final void paintOverlay(Graphics g) {
        // Checked in order: a pending keyword, then a pending cursor move, then the scroll bar
        // counter. Each pending field is set to null once applied, so it takes effect on one frame
        // only.
        if (state == 1000) {
            if (AppState.pendingUrl != null) {
                webPage.setKeyword(AppState.pendingUrl);
                AppState.pendingUrl = null;
                webPage.paint(g);
            } else if (AppState.pendingTitle != null) {
                webPage.scrollToCursor();
                AppState.pendingTitle = null;
                webPage.paint(g);
            } else if (menuList.isActive()) {
                AppState.flagThree++;

                if (AppState.flagThree == 15) {
                    webPage.setShowScrollBar(false);
                    webPage.paint(g);
                }
            } else {
                // With the viewer focused, a reset counter first shows the scroll bar and then
                // counts up. Example: after message 1003 sets it to 0, frame 1 shows the bar and
                // leaves 1, and the frame that starts at 15 (the sixteenth) hides it.
                if (webPage.isActive()) {
                    if (AppState.flagThree == 15) {
                        webPage.setShowScrollBar(false);
                        webPage.paint(g);
                    } else if (AppState.flagThree == 0) {
                        webPage.setShowScrollBar(true);
                    }
                    AppState.flagThree++;
                }
            }
            super.paintOverlay(g);

            // A change counts only where the new palette value is positive, yet the snapshot is
            // refreshed for every entry. Example: palette going from [3, -2] to [4, -5] sets tick
            // because of entry 0, and the change in entry 1 is ignored.
            boolean tick = false;
            // Loops over the snapshot length and indexes AppState.palette with it, so the palette
            // must keep the length it had in onEnter.
            for (int i = 0; i < this.lastCounts.length; i++) {
                if (AppState.palette[i] > 0 && this.lastCounts[i] != AppState.palette[i])
                    tick = true;

                this.lastCounts[i] = AppState.palette[i];
            }

            // On a change the menu takes focus back, is reset and is drawn over the frame straight
            // away.
            if (tick) {
                this.setActiveChild(menuList);
                menuList.reset();
                menuList.paint(g);
            }
        } else {
            super.paintOverlay(g);
        }
    }

    // 首页的onResult
    public final void onResult(Message msg) {
        // Types 1007, 2007 and 3007 open the bottom menu as the current scene.
        if (msg.getType() == 1007 || msg.getType() == 2007 || msg.getType() == 3007) {
            super.canvas.setScene(bottomMenu);
        } else if (msg.getType() == 1006 || msg.getType() == 2006) {
            openSelectedItem();
        } else if (msg.getType() == 1008 || msg.getType() == 2008
                || msg.getType() == 3008) {
            if (state == 1000) {
                super.canvas.setScene(new HomeScreen(1001));
            } else if (state == 1001) {
                super.canvas.removeScene(this, true);
            }
        } else if (msg.getType() == 3002) {
            // Resetting the counter gives the scroll bar timing in paintOverlay a fresh start
            // whenever focus moves.
            AppState.flagThree = 0;
            this.setActiveChild(menuList);
            super.canvas.repaint();
        } else if (msg.getType() == 3006) {
            // Type 3006 follows the viewer's current link text through hasToolbar.
            hasToolbar();
        } else if (msg.getType() == 1003) {
            AppState.flagThree = 0;
            this.setActiveChild(webPage);
            super.canvas.repaint();
        } else if (msg.getType() == 1005) {
            // Type 1005 always pushes a new 1001 screen, and 1004 closes the screen only in mode
            // 1001.
            super.canvas.setScene(new HomeScreen(1001));
        } else if (msg.getType() == 1004) {
            if (state == 1001)
                super.canvas.removeScene(this, true);
        } else if (msg.getType() == 4000) {
            // A pick from commandLabels; entry 0 opens the focused item, and in mode 1000 it uses
            // the menu or the viewer depending on which child is active.
            if (bottomMenu.getTag() == -1) {
                if (bottomMenu.getSelectedText().equals(this.commandLabels[0])) {
                    if (state == 1000 ) {
                        if (activeChild.equals(menuList)) {
                            openSelectedItem();
                        } else if (activeChild.equals(webPage)) {
                            hasToolbar();
                        }
                    } else if (state == 1001) {
                        openSelectedItem();
                    }
                } else if (bottomMenu.getSelectedText().equals(this.commandLabels[2])) {
                    // An empty AppState.appVersion leads to LoginScreen2, and any other value to
                    // AccountBindScreen 500.
                    if (AppState.appVersion.length() == 0) {
                        super.canvas.setScene(new LoginScreen2());
                    } else {
                        super.canvas.setScene(new AccountBindScreen(500));
                    }
                } else if (bottomMenu.getSelectedText().equals(this.commandLabels[3])) {
                    super.canvas.setScene(new FriendRecommendForm());
                } else if (bottomMenu.getSelectedText().equals(this.commandLabels[4])) {
                    super.canvas.setScene(new SettingsPage(926));
                } else if (bottomMenu.getSelectedText().equals(this.commandLabels[5])) {
                    super.canvas.setScene(new MessageScreen(910, this.aboutText));
                } else if (bottomMenu.getSelectedText().equals(this.commandLabels[6])) {
                    super.canvas.setScene(new MessageScreen(913, ""));
                }
            } else if (bottomMenu.getTag() == 1) {
                // A pick from the tab labels; the first entry of each array is checked on its own
                // and the shared entries 1 to 3 are matched through homeTabLabels.
                if (bottomMenu.getSelectedText().equals(this.homeTabLabels[0])) {
                    super.canvas.removeScene(this, true);
                } else if (bottomMenu.getSelectedText().equals(this.tabLabels[0])) {
                    super.canvas.setScene(new HomeScreen(1001));
                } else if (bottomMenu.getSelectedText().equals(this.homeTabLabels[1])) {
                    // With a session the trade menu opens, otherwise CouponListScreen 5500;
                    // openSelectedItem and hasToolbar apply the same rule.
                    if (AccountUtil.hasSession()) {
                        super.canvas.setScene(new TradeMenuScreen());
                    } else {
                        super.canvas.setScene(new CouponListScreen(5500));
                    }
                } else if (bottomMenu.getSelectedText().equals(this.homeTabLabels[2])) {
                    // Opens the browser page 6000 at the URL that buildUrl makes from
                    // AppState.token.
                    super.canvas.setScene(new BrowserPage(6000, buildUrl(AppState.token), null));
                } else if (bottomMenu.getSelectedText().equals(this.homeTabLabels[3])) {
                    super.canvas.setScene(new SettingsPage(920));
                }
            }
        } else if (msg.getType() == 8008) {
            // Type 8008 replaces the screen with message screen 912 holding a fixed notice.
            super.canvas.setScene(new MessageScreen(912, "\u5bf9\u4e0d\u8d77,\u60a8\u7684\u624b\u673a\u53d1\u9001\u77ed\u4fe1\u606f\u5931\u8d25 \u6216\u8005 \u4e0d\u652f\u6301\u53d1\u9001\u77ed\u4fe1\u606f."));
        }
    }

    /**
     * Resets the scroll bar counter and turns the current selection into a number from 0 to 8 that
     * picks the next screen.
     */
    private void openSelectedItem() {
        AppState.flagThree = 0;

        int param = 0;
        // menuList is set only in mode 1000, so its presence chooses the source of the number.
        if (menuList != null) {
            int sel = menuList.getIndex();
            // Palette entries are 1-based with a sign that is ignored here. Example: palette[sel]
            // of -3 gives 2, which opens RankListPage 4002.
            param = Math.abs(AppState.palette[sel]) - 1;
        } else if (newsList != null) {
            // In mode 1001 the grid index is used as the number directly.
            param = newsList.getSelected();
        }

        // Numbers 0 to 8 each open one screen; anything else, such as -1 from a zero palette entry
        // or an index of 9 or more, falls to default and does nothing.
        switch (param) {
        case 0:
            super.canvas.setScene(new SelfStockPage());
            break;
        case 1:
            super.canvas.setScene(new MarketScreen(1110));
            break;
        case 2:
            super.canvas.setScene(new RankListPage(4002));
            break;
        case 3:
            super.canvas.setScene(new MarketScreen(1200));
            break;
        case 4:
            super.canvas.setScene(new CategoryScreen(1150));
            break;
        case 5:
            super.canvas.setScene(new CategoryScreen(1151));
            break;
        case 6:
            if (AccountUtil.hasSession()) {
                super.canvas.setScene(new TradeMenuScreen());
            } else {
                super.canvas.setScene(new CouponListScreen(5500));
            }
            break;
        case 7:
            super.canvas.setScene(new BrowserPage(6000, buildUrl(AppState.token), null));
            break;
        case 8:
            super.canvas.setScene(new SettingsPage(920));
            break;
        default:
            break;
        }
    }

    /**
     * Acts on the viewer's current link text. Each branch compares it with
     * String.valueOf(getLabel()) plus a suffix; with label L, the text L7 opens FundPage 2601. A
     * null text returns at once.
     */
    private void hasToolbar() {
        if (webPage.getText() == null)
            return;
        // Text and password fields both open an input screen for the viewer's status, and option
        // opens a list built from the viewer's lines and bounds.
        if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage.getLabel())).append(
                "text").toString())) {
            super.canvas.setScene(new InputScreen(webPage.getStatus()));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append("password").toString())) {
            super.canvas.setScene(new InputScreen(webPage.getStatus()));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append("option").toString())) {
            super.canvas.setScene(new OptionList(webPage.getLines(), webPage.getVisibleLines(),
                    webPage.getBounds(), webPage.getLineCount()));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append("checkbox").toString())) {
            // Checkbox moves the viewer to its start and radio moves it to its end, with no scene
            // change.
            webPage.moveToStart();
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append("radio").toString())) {
            webPage.moveToEnd();
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(1).toString())) {
            super.canvas.setScene(new StockListScreen(4500));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(2).toString())) {
            super.canvas.setScene(new StockRankPage(4602));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(20).toString())) {
            super.canvas.setScene(new FundPage(2601));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(3).toString())) {
            // 编号3不做处理
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(4).toString())) {
            super.canvas.setScene(new MarketScreen(1110));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(5).toString())) {
            super.canvas.setScene(new RankListPage(4002));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(6).toString())) {
            super.canvas.setScene(new QuoteMarketScreen(5001));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(7).toString())) {
            super.canvas.setScene(new FundPage(2601));

        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(24).toString())) {
            super.canvas.setScene(new AttentionTrendScreen());

        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(25).toString())) {
            // Code 25 removes this screen before opening login 504 with 6000, while code 26 opens
            // the same login and keeps this screen.
            super.canvas.removeScene(this, true);
            super.canvas.setScene(new LoginScreen2(504, 6000));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(26).toString())) {
            super.canvas.setScene(new LoginScreen2(504, 6000));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(28).toString())) {
            super.canvas.setScene(new LoginScreen2(997, 6000));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(8).toString())) {
            super.canvas.setScene(new SelfStockPage());
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(9).toString())) {
            super.canvas.setScene(new MarketScreen(1200));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(10).toString())) {
            super.canvas.setScene(new PinyinQueryScreen(1));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(11).toString())) {
            super.canvas.setScene(new QuoteMarketScreen(5002));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(12).toString())) {
            super.canvas.setScene(new QuoteMarketScreen(5006));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(13).toString())) {
            super.canvas.setScene(new QuoteMarketScreen(5005));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(14).toString())) {
            if (AccountUtil.hasSession()) {
				super.canvas.setScene(new TradeMenuScreen());
			} else {
				super.canvas.setScene(new CouponListScreen(5500));
			}
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(15).toString())) {
            super.canvas.setScene(new LoginScreen2());
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(16).toString())) {
            super.canvas.setScene(new SettingsPage(920));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(18).toString())) {
            super.canvas.setScene(new FriendRecommendForm());
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(19).toString())) {
            super.canvas.setScene(new LoginScreen2());
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(21).toString())) {
            super.canvas.setScene(new RankListPage(4012));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append(22).toString())) {
            // Code 22 opens the browser at the function intro page for the current theme, with a
            // fixed title.
            super.canvas.setScene(new BrowserPage(6000, new StringBuffer(
                    "http://mnews.example/wap/").append(AppState.themeIndex).append(
                    "/intro/java/index.wml").toString(), "\u529f\u80fd\u7b80\u4ecb"));
        } else if (webPage.getText().equals(new StringBuffer(String.valueOf(webPage
                .getLabel())).append("submit").toString())) {
            // A submit link opens the browser with the viewer's value as the request method and
            // its info as the URL.
            String method = webPage.getValue();
            String url = webPage.getInfo();
            super.canvas.setScene(new BrowserPage(6000, url, null, method));
        } else if (webPage.getText().startsWith(new StringBuffer(String.valueOf(webPage
                .getLabel())).append("@min=").toString())) {
            // The rest of the text after label plus @min= becomes AppState.selectedName. Example:
            // with label L, L@min=abc gives a start index of 6 and the name abc. The selected code
            // is cleared and the scene stack is replaced with code 1000 before the detail page is
            // pushed.
            int startIndex = new StringBuffer(String.valueOf(webPage.getLabel())).append("@min=").toString().length();
            String text = webPage.getText().substring(startIndex);
            AppState.selectedName = text;
            AppState.selectedCode = "";

            super.canvas.replaceAllScenes(1000, true);
            super.canvas.setScene(new StockDetailPage((byte) 0));
        } else if (webPage.getText().startsWith(new StringBuffer(String.valueOf(webPage
                .getLabel())).append("@kline=").toString())) {
            // The @kline= and @view= links work the same way but open the K-line screen or the
            // default stock detail page.
            int startIndex = new StringBuffer(String.valueOf(webPage.getLabel())).append("@kline=").toString().length();
            String text = webPage.getText().substring(startIndex);
            AppState.selectedName = text;
            AppState.selectedCode = "";

            super.canvas.replaceAllScenes(1000, true);
            super.canvas.setScene(new KlineScreen());
        } else if (webPage.getText().startsWith(new StringBuffer(String.valueOf(webPage
                .getLabel())).append("@view=").toString())) {
            int startIndex = new StringBuffer(String.valueOf(webPage.getLabel())).append("@view=").toString().length();
            String text = webPage.getText().substring(startIndex);
            AppState.selectedName = text;
            AppState.selectedCode = "";

            super.canvas.replaceAllScenes(1000, true);
            super.canvas.setScene(new StockDetailPage());
        } else if (webPage.getText().startsWith(new StringBuffer(String.valueOf(webPage
                .getLabel())).append("@buy=").toString())) {
            int startIndex = new StringBuffer(String.valueOf(webPage.getLabel())).append("@buy=").toString().length();
            String text = webPage.getText().substring(startIndex);
            AppState.selectedName = text;

            // Buy and sell go on only when StockCodes.isAShareCode accepts the name; otherwise
            // nothing happens and selectedName keeps the new text.
            if (!StockCodes.isAShareCode(AppState.selectedName)) {
                return;
            }

            if (AccountUtil.hasSession()) {
                // The first two characters of the name are dropped before the code is passed.
                // Example: ab123456 becomes 123456. @buy= opens EntrustPage 0 and @sell= opens
                // EntrustPage 1, and the code is set after the page becomes the scene.
                String text2 = AppState.selectedName.substring(2);
                EntrustPage entrust = new EntrustPage(0);
                super.canvas.replaceAllScenes(1000, true);
                super.canvas.setScene(entrust);
                entrust.setStockCode(text2);
            } else {
                super.canvas.replaceAllScenes(1000, true);
                super.canvas.setScene(new CouponListScreen(5500));
            }
        } else if (webPage.getText().startsWith(new StringBuffer(String.valueOf(webPage
                .getLabel())).append("@sell=").toString())) {
            int startIndex = new StringBuffer(String.valueOf(webPage.getLabel())).append("@sell=").toString().length();
            String text = webPage.getText().substring(startIndex);
            AppState.selectedName = text;

            if (!StockCodes.isAShareCode(AppState.selectedName)) {
                return;
            }

            if (AccountUtil.hasSession()) {
                String text2 = AppState.selectedName.substring(2);
                EntrustPage entrust = new EntrustPage(1);
                super.canvas.replaceAllScenes(1000, true);
                super.canvas.setScene(entrust);
                entrust.setStockCode(text2);
            } else {
                super.canvas.replaceAllScenes(1000, true);
                super.canvas.setScene(new CouponListScreen(5500));
            }
        } else if (webPage.getText().startsWith(new StringBuffer(String.valueOf(webPage.getLabel())).append(
        		"29?phone=").toString())) {	// 通过短信发送号码
        	String urlText = webPage.getText();
        	// The text after label plus 29?phone= is split at the first &: the part before is the
        	// phone number, and the first eight characters after it are skipped to get the SMS
        	// number. Example: L29?phone=123&abcdefg=456 gives 123 and 456. The text must hold an
        	// & followed by at least eight characters, or substring throws.
        	int	startIndex = webPage.getLabel().length() + "29?phone=".length();
        	String phoneAndMsg = urlText.substring(startIndex);
        	int	indextOfEt = phoneAndMsg.indexOf("&");
        	String phoneNumber = phoneAndMsg.substring(0, indextOfEt);
        	String smsAndText = phoneAndMsg.substring(indextOfEt + 1);
        	String smsNumber = smsAndText.substring(8);
        	SmsSender sms = new SmsSender(8000);
        	// setDispatcher(this) routes the sender's messages back to this screen, with start2
        	// given the SMS number and then the phone number.
        	sms.setDispatcher(this);
        	sms.start2(smsNumber, phoneNumber);
        } else { // 根据访问权限替换url链接
            // Any other text is treated as a URL; three fixed market pages need access levels 3, 5
            // and 6, and a failed check returns without opening anything.
            String url = webPage.getText();

            if (url.equals(new StringBuffer("http://mnews.example/wap/")
                    .append(AppState.themeIndex).append("/market/zbxw/1.wml").toString())) {
                if (!super.checkAccess(3)) {
                    return;
                }
            } else if (url
                    .equals(new StringBuffer("http://mnews.example/wap/")
                            .append(AppState.themeIndex).append("/market/zjjg/1.wml")
                            .toString())) {
                if (!super.checkAccess(5)) {
                    return;
                }
            } else if (url
                    .equals(new StringBuffer("http://mnews.example/wap/")
                            .append(AppState.themeIndex).append("/market/dzhyj/1.wml")
                            .toString())) {
                if (!super.checkAccess(6)) {
                    return;
                }
            } else if (url.startsWith("l=1024&")) {
                // The l=1024& and l=8192& prefixes need access levels 10 and 13 and are stripped
                // before the browser opens. Example: l=1024&news.wml opens news.wml.
                if (!super.checkAccess(10)) {
                    return;
                }
                url = url.substring("l=1024&".length());
            } else if (url.startsWith("l=8192&")) {
                if (!super.checkAccess(13)) {
                    return;
                }
                url = url.substring("l=8192&".length());
            }
            super.canvas.setScene(new BrowserPage(6000, url, null));
        }
    }

    // 首页的onResponse
    public final void onResponse(ResponseData response) {
        // After the superclass handles the reply, the menu bar and viewer popups are removed
        // whatever the type.
        super.onResponse(response);
        this.removePopup(menuBar);
        this.removePopup(webPage);

        switch (response.getType()) {
        case 998:
            // A type 998 reply from loadUrl is loaded as raw bytes, and a type 999 reply from
            // onEnter is loaded as text with pageUrl. Both then stop the progress popup and
            // request the viewer's summary URL, which repeats until the summary is null.
            webPage.loadBytes(response.getRawData());
            pendingPage.stopAnimation();
            this.removePopup(pendingPage);
            this.loadUrl(webPage.getSummary());
            break;
        case 999:
            webPage.loadText(response.getRawData(), pageUrl);
            pendingPage.stopAnimation();
            this.removePopup(pendingPage);
            this.loadUrl(webPage.getSummary());
            break;
        default:
            // Other types only stop the progress popup, which does not exist in mode 1001, hence
            // the null check.
            if (pendingPage != null) {
                pendingPage.stopAnimation();
                removePopup(pendingPage);
            }
        }
    }

    // 首页的handleKeys
    public final void handleKeys(boolean[] gameKeys) {
        // Key handling is left entirely to the superclass, which passes keys on to the active
        // child.
        super.handleKeys(gameKeys);
    }

    // 首页的onExit
    @Override
    public final void onExit() {
        // do nothing
    }

}
