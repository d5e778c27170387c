/*
 * Shows fund data screens in several modes chosen by the page state: a picker between two fund
 * kinds, paged lists of open-end and money-market funds, and per-fund detail tabs that use a
 * chart, a text panel or a table. onEnter builds the widgets for the current state and, for most
 * states, sends a request packet. onResponse parses whichever reply records arrive into the table,
 * text panel or chart, then hides the progress popup. onResult and handleKeys turn user events
 * into paging, sort toggling or navigation, usually by creating a new FundPage for the target id.
 * The chosen fund passes between pages through AppState.selectedName and AppState.selectedCode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Each instance serves one state. Switching tabs or fund kinds replaces the scene with a new
 * instance instead of reconfiguring this one, so every field below belongs to a single state.
 */
public final class FundPage extends StockPage {
    /**
     * In the two list states this menu holds the market entries plus the fund-kind names at index
     * 1. In detail states it holds the tab names. Its choices come back to onResult as events
     * 3000, 5000 or 6000, matching the id passed to its constructor.
     */
    private SelectMenu menu;
    private StatusBar titleLabel;
    private SoftKeyBar commandBar;
    /**
     * Created in onEnter for every state, but attached as a child and popup only in the open-fund
     * and money-fund list states.
     */
    private ButtonBar loadingView;
    /**
     * Used by the two list states and by the holdings, share-change and holder tabs. It stays null
     * on the picker, chart and text states, which is why handleKeys checks it for null.
     */
    private TableView dataTable;
    private SelectableListPanel optionList;
    private ScrollList textPanel;
    private ChartPanel chartView;
    /**
     * Filled from the first string of each row in a list reply, in the same order as the table
     * rows. The selected table row index therefore picks the code stored in AppState.selectedName.
     */
    private String[] fundCodes = null;
    private String[] fundKindNames;
    /**
     * Parallel to tabPageIds: entry i is the tab label for page id tabPageIds[i].
     */
    private String[] fundTabNamesA;
    /**
     * Parallel to tabPageIdsAll. This six-entry list adds the chart and holdings tabs and is used
     * when holdingsMode is true.
     */
    private String[] fundTabNamesB;
    /**
     * Items of the open-fund list menu; index 1 is where the fund-kind names are attached.
     */
    private String[] marketTabNamesA;
    /**
     * Items of the money-fund list menu. It differs from marketTabNamesA only in its first entry,
     * which leads to the basic tab instead of the chart.
     */
    private String[] marketTabNamesB;
    /**
     * Indexed by the picker's selection: 0 opens 2601, the open-fund list, and 1 opens 2602, the
     * money-fund list.
     */
    private int[] openFundPageIds;
    /**
     * Maps a four-entry tab menu index to a page id. For example, index 1 gives 2614.
     */
    private int[] tabPageIds;
    /**
     * Maps a six-entry tab menu index to a page id. For example, index 2 gives 2613, the holdings
     * tab.
     */
    private int[] tabPageIdsAll;
    /**
     * Picks the fund-kind name shown in the list title. It stays 0 except in state 2602.
     */
    private int fundKindIndex;
    /**
     * Sent as the second byte of each list request. It flips between 0 and 1 whenever the user
     * pages up from the top row of the first page.
     */
    private byte sortFlag;
    /**
     * Rows asked for per list request. A reply with exactly this many rows counts as a full page.
     */
    private int pageStep;
    /**
     * Index of the first row of the current page, sent with each request. Stepping back clamps it
     * at 0, so it never goes negative.
     */
    private int pageOffset;
    /**
     * Chooses between the four-entry and six-entry tab lists on detail pages. It is set only
     * through the private constructor.
     */
    private boolean holdingsMode;
    /**
     * Set only when event 2002 steps back a page. The next table reply clears it and calls
     * clampOffsets once.
     */
    private boolean refreshPending;

    /**
     * The public constructor leaves holdingsMode false, so detail pages built through it show the
     * four-entry tab list.
     */
    public FundPage(int pageId) {
        super(pageId);
        fundKindNames = new String[]{"开放基金", "货币基金"};
        fundTabNamesA = new String[]{"基本概况", "份额变动", "持有人结构", "新闻公告"};
        fundTabNamesB = new String[]{"净值走势", "基本概况", "持股列表", "份额变动", "持有人结构", "新闻公告"};
        marketTabNamesA = new String[]{"净值走势", "基金类型", "沪深市场", "大盘指数", "上证重指", "全球指数", "股指/期货", "港股行情", "外汇市场"};
        marketTabNamesB = new String[]{"基本概况", "基金类型", "沪深市场", "大盘指数", "上证重指", "全球指数", "股指/期货", "港股行情", "外汇市场"};
        openFundPageIds = new int[]{2601, 2602};
        tabPageIds = new int[]{2612, 2614, 2615, 2616};
        tabPageIdsAll = new int[]{2611, 2612, 2613, 2614, 2615, 2616};
        sortFlag = 0;
        // The int is copied once here, so a later change to AppState.defaultRows does not affect
        // this page.
        pageStep = AppState.defaultRows;
        pageOffset = 0;
        refreshPending = false;
    }

    /**
     * Same starting values as the public constructor, plus the tab-list choice. Tab navigation and
     * opening a fund from a list use this constructor to keep the right tab menu.
     */
    private FundPage(int pageId, boolean holdingsMode) {
        super(pageId);
        fundKindNames = new String[]{"开放基金", "货币基金"};
        fundTabNamesA = new String[]{"基本概况", "份额变动", "持有人结构", "新闻公告"};
        fundTabNamesB = new String[]{"净值走势", "基本概况", "持股列表", "份额变动", "持有人结构", "新闻公告"};
        marketTabNamesA = new String[]{"净值走势", "基金类型", "沪深市场", "大盘指数", "上证重指", "全球指数", "股指/期货", "港股行情", "外汇市场"};
        marketTabNamesB = new String[]{"基本概况", "基金类型", "沪深市场", "大盘指数", "上证重指", "全球指数", "股指/期货", "港股行情", "外汇市场"};
        openFundPageIds = new int[]{2601, 2602};
        tabPageIds = new int[]{2612, 2614, 2615, 2616};
        tabPageIdsAll = new int[]{2611, 2612, 2613, 2614, 2615, 2616};
        sortFlag = 0;
        pageStep = AppState.defaultRows;
        pageOffset = 0;
        refreshPending = false;
        this.holdingsMode = holdingsMode;
    }

    /**
     * Builds the shared widgets first: soft keys, progress popup, title and button bar. The switch
     * then adds the view and menu for the state and, for most states, sends the request whose
     * reply onResponse handles. The progress popup must exist before any request, because
     * onResponse stops and removes it.
     */
    public final void onEnter() {
        commandBar = new SoftKeyBar(1000, AppState.navButtonB, "选择", "返回");
        addAndActivateChild(commandBar);
        // pendingPage is an inherited field. The request helpers and onResponse all depend on its
        // being set here.
        pendingPage = new ProgressBar();
        addChild(pendingPage);

        this.titleLabel = new StatusBar(AppState.navButtonA, "开放基金");
        this.addChild(this.titleLabel);

        // Layout type 1 builds the button bar from the fixed value 7000. Other layouts build it
        // from AppState.favoriteList.
        if (AppState.layoutType == 1) {
            this.loadingView = new ButtonBar(AppState.navButtonS, 7000);
        } else {
            this.loadingView = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
        }

        switch (this.state) {
            // Picker state: a numbered list of the two fund kinds. Its choice is handled in
            // onResult through events 4006/4007, or 1007/2007/5007 while in this state.
            case 2600:
                this.optionList = new SelectableListPanel(4000, AppState.navButtonQ);
                this.optionList.setNumbered(true);
                this.optionList.setDisplayStyle(1);
                this.optionList.addItems(this.fundKindNames);
                this.addAndActivateChild(this.optionList);
                break;
            case 2601:
                this.titleLabel.setTitle("开放基金");
                this.addChild(this.loadingView);
                this.addPopup(this.loadingView);
                this.commandBar.setLeftLabel("菜单");
                // Choices from this menu arrive as event 5000. The fund-kind names are attached at
                // index 1 with tag 1, which onResult checks.
                this.menu = new SelectMenu(this, 2101, 5000);
                this.menu.setItems(this.marketTabNamesA, true);
                this.menu.addItem(this.fundKindNames, 1);
                // The table is created here but not added. requestFundList removes it, and
                // onResponse adds it once rows arrive.
                this.dataTable = new TableView(2000, (byte) 0);
                this.requestFundList();
                break;
            case 2602:
                this.titleLabel.setTitle("货币基金");
                this.addChild(this.loadingView);
                this.addPopup(this.loadingView);
                this.menu = new SelectMenu(this, 2101, 6000);
                this.menu.setItems(this.marketTabNamesB, true);
                this.menu.addItem(this.fundKindNames, 1);
                this.commandBar.setLeftLabel("菜单");
                // Makes the title show the second fund-kind name. The open-fund state keeps the
                // default of 0.
                this.fundKindIndex = 1;
                this.dataTable = new TableView(2000, (byte) 0);
                this.requestMoneyFundList();
                break;
            case 2611: {
                this.commandBar.setLeftLabel("菜单");
                this.titleLabel.setTitle(AppState.selectedCode + "(净值走势)");
                this.chartView = new ChartPanel(5000, AppState.navButtonP);
                this.addAndActivateChild(this.chartView);
                this.menu = new SelectMenu(this, 2101, 3000);
                this.menu.setItems(this.fundTabNamesB, false);
                this.pendingPage.startAnimation();
                this.addPopup(this.pendingPage);
                // One packet carries two requests, both keyed by AppState.selectedName. Record
                // 2310 supplies the chart type byte and record 2311 the chart bytes. onResponse
                // uses 2311 only when 2310 is also present.
                ByteWriter[] collectors = new ByteWriter[2];
                collectors[0] = new ByteWriter(2310);
                collectors[0].writeString(AppState.selectedName);
                collectors[1] = new ByteWriter(2311);
                collectors[1].writeString(AppState.selectedName);
                this.sendMessage(new PacketBuilder(collectors, this.state));
                break;
            }
            case 2612: {
                this.commandBar.setLeftLabel("菜单");
                this.titleLabel.setTitle(AppState.selectedCode + "(基本概况)");
                this.textPanel = new ScrollList(5000, "", AppState.navButtonP);
                this.addAndActivateChild(this.textPanel);
                this.menu = new SelectMenu(this, 2101, 3000);
                // The selected index marks the current tab. The six-entry list has this page at
                // index 1, while the four-entry list has it at the default index 0.
                if (this.holdingsMode) {
                    this.menu.setItems(this.fundTabNamesB, false);
                    this.menu.setSelectedIndex(1);
                } else {
                    this.menu.setItems(this.fundTabNamesA, false);
                }

                this.pendingPage.startAnimation();
                this.addPopup(this.pendingPage);
                // The reply to record 2315 becomes the text panel's title in onResponse.
                ByteWriter collector = new ByteWriter(2315);
                collector.writeString(AppState.selectedName);
                this.sendMessage(new PacketBuilder(collector, this.state));
                collector.close();
                break;
            }
            case 2613: {
                this.commandBar.setLeftLabel("菜单");
                this.titleLabel.setTitle(AppState.selectedCode + "(持股列表)");
                this.dataTable = new TableView(1000, (byte) 0);
                this.menu = new SelectMenu(this, 2101, 3000);
                // The holdings tab exists only in the six-entry list, so this state always uses
                // that list and marks index 2, the position of 2613 in tabPageIdsAll.
                this.menu.setItems(this.fundTabNamesB, false);
                this.menu.setSelectedIndex(2);
                this.pendingPage.startAnimation();
                this.addPopup(this.pendingPage);
                ByteWriter collector = new ByteWriter(2312);
                collector.writeString(AppState.selectedName);
                this.sendMessage(new PacketBuilder(collector, this.state));
                collector.close();
                break;
            }
            case 2614: {
                this.commandBar.setLeftLabel("菜单");
                this.titleLabel.setTitle(AppState.selectedCode + "(份额变动)");
                this.dataTable = new TableView(1000, (byte) 0);
                this.menu = new SelectMenu(this, 2101, 3000);
                // The index is the position of 2614 in the matching id array: 3 in tabPageIdsAll
                // and 1 in tabPageIds. A different value would highlight the wrong tab.
                if (this.holdingsMode) {
                    this.menu.setItems(this.fundTabNamesB, false);
                    this.menu.setSelectedIndex(3);
                } else {
                    this.menu.setItems(this.fundTabNamesA, false);
                    this.menu.setSelectedIndex(1);
                }

                this.pendingPage.startAnimation();
                this.addPopup(this.pendingPage);
                ByteWriter collector = new ByteWriter(2313);
                collector.writeString(AppState.selectedName);
                this.sendMessage(new PacketBuilder(collector, this.state));
                collector.close();
                break;
            }
            case 2615: {
                this.commandBar.setLeftLabel("菜单");
                this.titleLabel.setTitle(AppState.selectedCode + "(持有人结构)");
                this.dataTable = new TableView(1000, (byte) 0);
                this.menu = new SelectMenu(this, 2101, 3000);
                // Same rule for 2615: index 4 in the six-entry list and index 2 in the four-entry
                // list.
                if (this.holdingsMode) {
                    this.menu.setItems(this.fundTabNamesB, false);
                    this.menu.setSelectedIndex(4);
                } else {
                    this.menu.setItems(this.fundTabNamesA, false);
                    this.menu.setSelectedIndex(2);
                }

                this.pendingPage.startAnimation();
                this.addPopup(this.pendingPage);
                ByteWriter collector = new ByteWriter(2314);
                collector.writeString(AppState.selectedName);
                this.sendMessage(new PacketBuilder(collector, this.state));
                collector.close();
                break;
            }
            case 2616:
                this.commandBar.setLeftLabel("菜单");
                this.titleLabel.setTitle(AppState.selectedCode + "(新闻公告)");
                this.textPanel = new ScrollList(5000, "", AppState.navButtonP);
                this.addAndActivateChild(this.textPanel);
                this.menu = new SelectMenu(this, 2101, 3000);
                // Same rule for 2616: index 5 in the six-entry list and index 3 in the four-entry
                // list.
                if (this.holdingsMode) {
                    this.menu.setItems(this.fundTabNamesB, false);
                    this.menu.setSelectedIndex(5);
                } else {
                    this.menu.setItems(this.fundTabNamesA, false);
                    this.menu.setSelectedIndex(3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress popup and detaches the table so old rows are not shown while loading. It
     * then sends record 2300 with kind byte 0, sortFlag, and pageOffset and pageStep as shorts.
     * The request is also passed to registerRequest, and the table is attached again when
     * onResponse parses the reply.
     */
    private void requestFundList() {
        this.pendingPage.startAnimation();
        this.addPopup(this.pendingPage);
        this.removeChild(this.dataTable);
        ByteWriter collector = new ByteWriter(2300);
        collector.writeByte(0);
        collector.writeByte(this.sortFlag);
        collector.writeShort(this.pageOffset);
        collector.writeShort(this.pageStep);
        PacketBuilder request = new PacketBuilder(collector, this.state);
        this.sendMessage(request);
        this.registerRequest(request);
        collector.close();
    }

    /**
     * Same layout as requestFundList, but with record 2301 and kind byte 1. Both must stay in step
     * with their separate parsing blocks in onResponse.
     */
    private void requestMoneyFundList() {
        this.pendingPage.startAnimation();
        this.addPopup(this.pendingPage);
        this.removeChild(this.dataTable);
        ByteWriter collector = new ByteWriter(2301);
        collector.writeByte(1);
        collector.writeByte(this.sortFlag);
        collector.writeShort(this.pageOffset);
        collector.writeShort(this.pageStep);
        PacketBuilder request = new PacketBuilder(collector, this.state);
        this.sendMessage(request);
        this.registerRequest(request);
        collector.close();
    }

    public final void onExit() {
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    /**
     * Tests event types in a fixed order. Types 1006 and 2006 skip every test and go to the final
     * else. Most branches return right after changing scenes, so nothing after a setScene call
     * touches this page.
     */
    public final void onResult(Message event) {
        if (event.getType() != 1006 && event.getType() != 2006) {
            // Back-style events close this scene.
            if (event.getType() == 1008 || event.getType() == 2008 || event.getType() == 4008
                    || event.getType() == 5008) {
                this.canvas.removeScene(this, true);
                return;
            }
            // In the picker state these events open the chosen fund kind. Everywhere else they
            // show the popup menu.
            if (event.getType() == 1007 || event.getType() == 5007 || event.getType() == 2007) {
                if (this.state == 2600) {
                    this.canvas.setScene(new FundPage(this.openFundPageIds[this.optionList.getSelectedIndex()]));
                    return;
                }
                this.canvas.setScene(this.menu);
                return;
            }
            // Up past the table's top row. On the first page the sort order flips and the same
            // offset is reloaded. On a later page the offset steps back one page. For example,
            // with pageStep 20, offset 20 becomes 0, and offset 10 becomes -10 and is clamped to
            // 0.
            if (event.getType() == 2002) {
                if (this.pageOffset == 0 && this.dataTable.getSelectedIndex() == 0) {
                    // at the top of the first page, flip the sort order and reload
                    if (this.sortFlag == 1) {
                        this.sortFlag = 0;
                    } else {
                        this.sortFlag = 1;
                    }
                    if (this.state == 2601) {
                        this.requestFundList();
                        return;
                    }
                    if (this.state == 2602) {
                        this.requestMoneyFundList();
                        return;
                    }
                } else if (this.pageOffset > 0 && this.dataTable.getSelectedIndex() == 0) {
                    this.pageOffset -= this.pageStep;
                    if (this.pageOffset < 0) {
                        this.pageOffset = 0;
                    }

                    if (this.state == 2601) {
                        this.requestFundList();
                    } else if (this.state == 2602) {
                        this.requestMoneyFundList();
                    }
                    // Set after the request is sent, so that the reply calls clampOffsets. The
                    // 7002 path and key 10 take the same step back without setting it.
                    this.refreshPending = true;
                    return;
                }
            } else if (event.getType() == 2003) {
                // Moves forward one page. scrollToTop makes the new page start at its first row.
                this.pageOffset += this.pageStep;
                this.dataTable.scrollToTop();
                if (this.state == 2601) {
                    this.requestFundList();
                    return;
                }
                if (this.state == 2602) {
                    this.requestMoneyFundList();
                    return;
                }
            } else if (event.getType() == 3000) {
                // A getMaxIndex of 4 means the four-entry tab list, mapped through tabPageIds and
                // reopened with holdingsMode false. A value of 6 means the six-entry list, mapped
                // through tabPageIdsAll with holdingsMode true. For example, choosing index 2 in
                // the six-entry list opens 2613. Choosing the current tab does nothing.
                if (this.menu.getMaxIndex() == 4) {
                    if (this.state != this.tabPageIds[this.menu.getSelectedIndex()]) {
                        // Removing this scene before showing the new tab makes tabs replace each
                        // other instead of stacking.
                        this.canvas.removeScene(this, true);
                        this.canvas.setScene(new FundPage(this.tabPageIds[this.menu.getSelectedIndex()], false));
                        return;
                    }
                } else if (this.menu.getMaxIndex() == 6
                        && this.state != this.tabPageIdsAll[this.menu.getSelectedIndex()]) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new FundPage(this.tabPageIdsAll[this.menu.getSelectedIndex()], true));
                    return;
                }
            } else if (event.getType() == 5000) {
                // Tag -1 marks an entry of the main open-fund menu list. Tag 1 marks a choice
                // among the fund-kind names attached at index 1.
                if (this.menu.getTag() == -1) {
                    switch (this.menu.getSelectedIndex()) {
                        // Index 0 opens the selected fund's chart page with the six-entry tabs.
                        // Unlike the other entries, it keeps this scene, so the list stays
                        // underneath. It reads fundCodes at the table's selected row, so a 2300
                        // reply must have filled both.
                        case 0:
                            AppState.selectedName = this.fundCodes[this.dataTable.getSelectedIndex()];
                            AppState.selectedCode = this.dataTable.getSelectedRow()[0];
                            this.canvas.setScene(new FundPage(2611, true));
                            return;
                        // Indices 2 to 8 replace this page with other market screens.
                        case 2:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new RankListPage(4002));
                            return;
                        case 3:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new MarketScreen(1200));
                            return;
                        case 4:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new StockIndexPage(5012));
                            return;
                        case 5:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new QuoteMarketScreen(5001));
                            return;
                        case 6:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new StockListScreen());
                            return;
                        case 7:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new QuoteMarketScreen(5006));
                            return;
                        case 8:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new QuoteMarketScreen(5002));
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (this.menu.getTag() == 1) {
                    switch (this.menu.getSelectedIndex()) {
                        // A fund-kind choice reopens the list for that kind in place of this page.
                        case 0:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new FundPage(2601));
                            return;
                        case 1:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new FundPage(2602));
                            break;
                        default:
                            break;
                    }
                    return;
                }
            } else if (event.getType() == 6000) {
                // Money-fund menu, laid out like the 5000 branch. The only difference is that
                // index 0 opens the basic tab, 2612, with the four-entry tab list.
                if (this.menu.getTag() == -1) {
                    switch (this.menu.getSelectedIndex()) {
                        case 0:
                            AppState.selectedName = this.fundCodes[this.dataTable.getSelectedIndex()];
                            AppState.selectedCode = this.dataTable.getSelectedRow()[0];
                            this.canvas.setScene(new FundPage(2612, false));
                            return;
                        case 2:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new RankListPage(4002));
                            return;
                        case 3:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new MarketScreen(1200));
                            return;
                        case 4:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new StockIndexPage(5012));
                            return;
                        case 5:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new QuoteMarketScreen(5001));
                            return;
                        case 6:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new StockListScreen());
                            return;
                        case 7:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new QuoteMarketScreen(5006));
                            return;
                        case 8:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new QuoteMarketScreen(5002));
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (this.menu.getTag() == 1) {
                    switch (this.menu.getSelectedIndex()) {
                        case 0:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new FundPage(2601));
                            return;
                        case 1:
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new FundPage(2602));
                            break;
                        default:
                            break;
                    }
                    return;
                }
            } else {
                // Selection from the picker's option list, handled the same way as 1007 in the
                // picker state.
                if (event.getType() == 4007 || event.getType() == 4006) {
                    this.canvas.setScene(new FundPage(this.openFundPageIds[this.optionList.getSelectedIndex()]));
                    return;
                }
                // Column scrolling for 7004 and 7005. Both fall through to activate the table
                // again at the end.
                if (event.getType() == 7004) {
                    this.dataTable.scrollLeft();
                } else if (event.getType() == 7005) {
                    this.dataTable.scrollRight();
                } else {
                    // Page up. When pageUp() returns true, this repeats the 2002 logic: flip the
                    // sort on the first page, or step back a page. It does not set refreshPending.
                    // When pageUp() returns false, only the table is activated again.
                    if (event.getType() == 7002) {
                        if (this.dataTable.pageUp()) {
                            if (this.pageOffset == 0 && this.dataTable.getSelectedIndex() == 0) {
                                if (this.sortFlag == 1) {
                                    this.sortFlag = 0;
                                } else {
                                    this.sortFlag = 1;
                                }

                                if (this.state == 2601) {
                                    this.requestFundList();
                                    return;
                                }
                                if (this.state == 2602) {
                                    this.requestMoneyFundList();
                                    return;
                                }
                                return;
                            }

                            if (this.pageOffset > 0 && this.dataTable.getSelectedIndex() == 0) {
                                this.pageOffset -= this.pageStep;
                                if (this.pageOffset < 0) {
                                    this.pageOffset = 0;
                                }

                                if (this.state == 2601) {
                                    this.requestFundList();
                                    return;
                                }
                                if (this.state == 2602) {
                                    this.requestMoneyFundList();
                                    return;
                                }
                            }
                            return;
                        }
                        this.setActiveChild(this.dataTable);
                        return;
                    }
                    // Any other event type is ignored.
                    if (event.getType() != 7003) {
                        return;
                    }
                    // Page down. When pageDown() returns true, the offset advances and the next
                    // page is requested, as for event 2003.
                    if (this.dataTable.pageDown()) {
                        this.pageOffset += this.pageStep;
                        this.dataTable.scrollToTop();
                        if (this.state == 2601) {
                            this.requestFundList();
                            return;
                        }
                        if (this.state == 2602) {
                            this.requestMoneyFundList();
                            return;
                        }
                        return;
                    }
                }

                this.setActiveChild(this.dataTable);
            }
        } else {
            // Opening a fund from a list copies the code from fundCodes at the selected row and
            // the first cell of that row. Open funds go to the chart page with six tabs. Money
            // funds go to the basic tab with four.
            if (this.state == 2601) {
                AppState.selectedName = this.fundCodes[this.dataTable.getSelectedIndex()];
                AppState.selectedCode = this.dataTable.getSelectedRow()[0];
                this.canvas.setScene(new FundPage(2611, true));
                return;
            }
            if (this.state == 2602) {
                AppState.selectedName = this.fundCodes[this.dataTable.getSelectedIndex()];
                AppState.selectedCode = this.dataTable.getSelectedRow()[0];
                this.canvas.setScene(new FundPage(2612, false));
                return;
            }
        }
    }

    /**
     * One reply may hold several records. Each record is looked up and parsed on its own, and only
     * the ones present change the view. An exception while reading is printed and skips the
     * remaining records. The progress popup is still stopped and removed, because those steps come
     * after the try block.
     */
    public final void onResponse(ResponseData response) {
        super.onResponse(response);

        try {
            // Record 2300 row layout: a code and a name as strings, a decimals byte, then
            // little-endian ints for net value, previous value, accumulated value and date.
            byte[] rawData = response.getRecord(2300);
            DataReader reader;
            int fundCount;
            int itemCount;
            int lastIndex;
            String[][] fundItems;
            int[][] itemColors;
            if (rawData != null) {
                reader = new DataReader(rawData);
                fundCount = reader.readUnsignedShort();
                String[] headers = new String[]{"基金名称", "净值", "涨幅%", "累计净值", "基金代码", "截止日期", "上期净值"};
                fundItems = new String[fundCount][headers.length];
                this.fundCodes = new String[fundCount];
                itemColors = new int[fundCount][headers.length];

                // The loop counts down from lastIndex to 0 while Math.abs(itemCount - lastIndex)
                // counts up, so rows are stored in read order. With 3 rows, lastIndex is 2,
                // itemCount runs 2, 1, 0, and the rows filled are 0, 1, 2. With zero rows,
                // lastIndex is -1 and the loop does not run.
                for (itemCount = lastIndex = fundCount - 1; itemCount >= 0; --itemCount) {
                    this.fundCodes[Math.abs(itemCount - lastIndex)] = reader.readUtf();
                    fundItems[Math.abs(itemCount - lastIndex)][0] = reader.readUtf();
                    itemColors[Math.abs(itemCount - lastIndex)][0] = 16776960;
                    // This row's decimal count applies to its net, accumulated and previous
                    // values.
                    int decimals = reader.readByte();
                    int netValue = reader.readIntLittle();
                    int previousValue = reader.readIntLittle();
                    fundItems[Math.abs(itemCount - lastIndex)][1] = TextUtil.formatOrDash(netValue, decimals);
                    // The color comes from comparing net value with previous value. The
                    // change-percent column reuses it.
                    itemColors[Math.abs(itemCount - lastIndex)][1] = TextUtil.diffColor(netValue, previousValue);
                    fundItems[Math.abs(itemCount - lastIndex)][2] = TextUtil.formatPercentValue(netValue, previousValue);
                    itemColors[Math.abs(itemCount - lastIndex)][2] = itemColors[Math.abs(itemCount - lastIndex)][1];
                    int totalValue = reader.readIntLittle();
                    fundItems[Math.abs(itemCount - lastIndex)][3] = TextUtil.formatOrDash(totalValue, decimals);
                    itemColors[Math.abs(itemCount - lastIndex)][3] = 16777215;
                    // Column positions do not follow read order. The date goes into column 5 and
                    // the code is copied into column 4 after all reads.
                    fundItems[Math.abs(itemCount - lastIndex)][5] = String.valueOf(reader.readIntLittle());
                    itemColors[Math.abs(itemCount - lastIndex)][5] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][6] = TextUtil.formatOrDash(previousValue, decimals);
                    itemColors[Math.abs(itemCount - lastIndex)][6] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][4] = this.fundCodes[Math.abs(itemCount - lastIndex)];
                    itemColors[Math.abs(itemCount - lastIndex)][4] = 16776960;
                }

                // The table is detached while it is reloaded, then added and activated again
                // below.
                this.removeChild(this.dataTable);
                // Wrap-around is turned on only when the reply holds exactly pageStep rows.
                if (fundCount == this.pageStep) {
                    this.dataTable.setWrapAround(true);
                } else {
                    this.dataTable.setWrapAround(false);
                }

                this.dataTable.setHeaders(headers, false);
                this.dataTable.setData(fundItems, itemColors);
                if (this.refreshPending) {
                    this.refreshPending = false;
                    this.dataTable.clampOffsets();
                }

                this.addAndActivateChild(this.dataTable);
                // The title shows the fund kind and a 1-based row range. For example, offset 20
                // with 20 rows gives "[21-40]".
                this.titleLabel.setTitle(this.fundKindNames[this.fundKindIndex] + "[" + (this.pageOffset + 1) + "-" + (this.pageOffset + fundCount) + "]");
            }

            // Record 2301 row layout: a code and a name, a decimals byte, four ints for yield,
            // annualised yield, previous yield and previous annualised yield, then a date int.
            rawData = response.getRecord(2301);
            if (rawData != null) {
                reader = new DataReader(rawData);
                fundCount = reader.readUnsignedShort();
                itemCount = fundCount;
                String[] moneyHeaders = new String[]{"基金名称", "万份收益", "7日年化收益率", "上期万份收益", "上期7日年化收益率", "基金代码", "截止日期"};
                fundItems = new String[itemCount][moneyHeaders.length];
                this.fundCodes = new String[itemCount];
                itemColors = new int[itemCount][moneyHeaders.length];

                for (itemCount = lastIndex = fundCount - 1; itemCount >= 0; --itemCount) {
                    this.fundCodes[Math.abs(itemCount - lastIndex)] = reader.readUtf();
                    fundItems[Math.abs(itemCount - lastIndex)][0] = reader.readUtf();
                    itemColors[Math.abs(itemCount - lastIndex)][0] = 16776960;
                    int decimals = reader.readByte();
                    int yieldPerTenThousand = reader.readIntLittle();
                    int annualYield = reader.readIntLittle();
                    int previousYield = reader.readIntLittle();
                    int previousAnnualYield = reader.readIntLittle();
                    fundItems[Math.abs(itemCount - lastIndex)][1] = TextUtil.formatOrDash(yieldPerTenThousand, decimals);
                    itemColors[Math.abs(itemCount - lastIndex)][1] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][2] = TextUtil.formatOrDash(annualYield, decimals);
                    itemColors[Math.abs(itemCount - lastIndex)][2] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][3] = TextUtil.formatOrDash(previousYield, decimals);
                    itemColors[Math.abs(itemCount - lastIndex)][3] = 16777215;
                    // The date is read here, after the four yield ints, to keep the reader
                    // aligned. It goes into the last column, while the previous annualised yield
                    // fills column 4.
                    fundItems[Math.abs(itemCount - lastIndex)][6] = String.valueOf(reader.readIntLittle());
                    itemColors[Math.abs(itemCount - lastIndex)][6] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][4] = TextUtil.formatOrDash(previousAnnualYield, decimals);
                    itemColors[Math.abs(itemCount - lastIndex)][4] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][5] = this.fundCodes[Math.abs(itemCount - lastIndex)];
                    itemColors[Math.abs(itemCount - lastIndex)][5] = 16776960;
                }

                this.removeChild(this.dataTable);
                if (fundCount == this.pageStep) {
                    this.dataTable.setWrapAround(true);
                } else {
                    this.dataTable.setWrapAround(false);
                }

                this.dataTable.setHeaders(moneyHeaders, false);
                this.dataTable.setData(fundItems, itemColors);
                if (this.refreshPending) {
                    this.refreshPending = false;
                    this.dataTable.clampOffsets();
                }

                this.addAndActivateChild(this.dataTable);
                this.titleLabel.setTitle(this.fundKindNames[this.fundKindIndex] + "[" + (this.pageOffset + 1) + "-" + (this.pageOffset + fundCount) + "]");
            }

            // Record 2313 holds four ints per row: date, opening shares, subscribed and redeemed.
            // Closing shares and net purchases are computed. For example, 100, 30 and 10 give 120
            // and 20.
            rawData = response.getRecord(2313);
            if (rawData != null) {
                reader = new DataReader(rawData);
                fundCount = reader.readUnsignedShort();
                itemCount = fundCount;
                String[] headersD = new String[]{"截止日期", "期初份额", "本期申购", "本期赎回", "期末份额", "本期净购"};
                fundItems = new String[itemCount][headersD.length];
                this.fundCodes = new String[itemCount];
                itemColors = new int[itemCount][headersD.length];

                for (itemCount = lastIndex = fundCount - 1; itemCount >= 0; --itemCount) {
                    int endDate = reader.readIntLittle();
                    int openingShares = reader.readIntLittle();
                    int subscribed = reader.readIntLittle();
                    int redeemed = reader.readIntLittle();
                    fundItems[Math.abs(itemCount - lastIndex)][0] = String.valueOf(endDate);
                    itemColors[Math.abs(itemCount - lastIndex)][0] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][1] = String.valueOf(openingShares);
                    itemColors[Math.abs(itemCount - lastIndex)][1] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][2] = String.valueOf(subscribed);
                    itemColors[Math.abs(itemCount - lastIndex)][2] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][3] = String.valueOf(redeemed);
                    itemColors[Math.abs(itemCount - lastIndex)][3] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][4] = String.valueOf(openingShares + subscribed - redeemed);
                    itemColors[Math.abs(itemCount - lastIndex)][4] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][5] = String.valueOf(subscribed - redeemed);
                    itemColors[Math.abs(itemCount - lastIndex)][5] = 16777215;
                }

                this.removeChild(this.dataTable);
                if (fundCount == this.pageStep) {
                    this.dataTable.setWrapAround(true);
                } else {
                    this.dataTable.setWrapAround(false);
                }

                this.dataTable.setHeaders(headersD, false);
                this.dataTable.setData(fundItems, itemColors);
                if (this.refreshPending) {
                    this.refreshPending = false;
                    this.dataTable.clampOffsets();
                }

                this.addAndActivateChild(this.dataTable);
            }

            // Record 2314 holds five ints per row. Both ratio columns call formatGrowth with the
            // sum of institution and individual shares as the base. For example, 30 and 70 give
            // formatGrowth(30, 100) and formatGrowth(70, 100).
            rawData = response.getRecord(2314);
            if (rawData != null) {
                reader = new DataReader(rawData);
                fundCount = reader.readUnsignedShort();
                itemCount = fundCount;
                String[] headersE = new String[]{"截止日期", "持有户数", "户均份额", "机构份额", "机构比例", "个人份额", "个人比例"};
                fundItems = new String[itemCount][headersE.length];
                this.fundCodes = new String[itemCount];
                itemColors = new int[itemCount][headersE.length];

                for (itemCount = lastIndex = fundCount - 1; itemCount >= 0; --itemCount) {
                    int endDate = reader.readIntLittle();
                    int holderCount = reader.readIntLittle();
                    int averageShares = reader.readIntLittle();
                    int institutionShares = reader.readIntLittle();
                    int individualShares = reader.readIntLittle();
                    fundItems[Math.abs(itemCount - lastIndex)][0] = String.valueOf(endDate);
                    itemColors[Math.abs(itemCount - lastIndex)][0] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][1] = String.valueOf(holderCount);
                    itemColors[Math.abs(itemCount - lastIndex)][1] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][2] = String.valueOf(averageShares);
                    itemColors[Math.abs(itemCount - lastIndex)][2] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][3] = String.valueOf(institutionShares);
                    itemColors[Math.abs(itemCount - lastIndex)][3] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][4] = TextUtil.formatGrowth(institutionShares, institutionShares + individualShares);
                    itemColors[Math.abs(itemCount - lastIndex)][4] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][5] = String.valueOf(individualShares);
                    itemColors[Math.abs(itemCount - lastIndex)][5] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][6] = TextUtil.formatGrowth(individualShares, institutionShares + individualShares);
                    itemColors[Math.abs(itemCount - lastIndex)][6] = 16777215;
                }

                this.removeChild(this.dataTable);
                if (fundCount == this.pageStep) {
                    this.dataTable.setWrapAround(true);
                } else {
                    this.dataTable.setWrapAround(false);
                }

                this.dataTable.setHeaders(headersE, false);
                this.dataTable.setData(fundItems, itemColors);
                if (this.refreshPending) {
                    this.refreshPending = false;
                    this.dataTable.clampOffsets();
                }

                this.addAndActivateChild(this.dataTable);
            }

            // Record 2312 per row: the stock code, which goes to the last column, the stock name,
            // then ints for previous holding, current holding, fund ratio and float ratio. The
            // previous holding is read before the current one.
            rawData = response.getRecord(2312);
            if (rawData != null) {
                reader = new DataReader(rawData);
                fundCount = reader.readUnsignedShort();
                itemCount = fundCount;
                String[] headersF = new String[]{"股票名称", "本期持股", "占基金", "占流通", "上期持股", "增减%", "股票代码"};
                fundItems = new String[itemCount][headersF.length];
                this.fundCodes = new String[itemCount];
                itemColors = new int[itemCount][headersF.length];

                for (itemCount = lastIndex = fundCount - 1; itemCount >= 0; --itemCount) {
                    fundItems[Math.abs(itemCount - lastIndex)][6] = reader.readUtf();
                    itemColors[Math.abs(itemCount - lastIndex)][6] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][0] = reader.readUtf();
                    itemColors[Math.abs(itemCount - lastIndex)][0] = 16777215;
                    int previousHolding = reader.readIntLittle();
                    int currentHolding = reader.readIntLittle();
                    int fundRatio = reader.readIntLittle();
                    int floatRatio = reader.readIntLittle();
                    fundItems[Math.abs(itemCount - lastIndex)][1] = String.valueOf(currentHolding);
                    itemColors[Math.abs(itemCount - lastIndex)][1] = 16777215;
                    // Both ratios are formatted with two decimals and then get a percent sign.
                    fundItems[Math.abs(itemCount - lastIndex)][2] = TextUtil.formatFixed(fundRatio, 2) + "%";
                    itemColors[Math.abs(itemCount - lastIndex)][2] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][3] = TextUtil.formatFixed(floatRatio, 2) + "%";
                    itemColors[Math.abs(itemCount - lastIndex)][3] = 16777215;
                    fundItems[Math.abs(itemCount - lastIndex)][4] = String.valueOf(previousHolding);
                    itemColors[Math.abs(itemCount - lastIndex)][4] = 16777215;
                    // The change column compares the current holding with the previous one through
                    // formatPercentValue.
                    fundItems[Math.abs(itemCount - lastIndex)][5] = TextUtil.formatPercentValue(currentHolding, previousHolding);
                    itemColors[Math.abs(itemCount - lastIndex)][5] = 16777215;
                }

                this.removeChild(this.dataTable);
                if (fundCount == this.pageStep) {
                    this.dataTable.setWrapAround(true);
                } else {
                    this.dataTable.setWrapAround(false);
                }

                this.dataTable.setHeaders(headersF, false);
                this.dataTable.setData(fundItems, itemColors);
                if (this.refreshPending) {
                    this.refreshPending = false;
                    this.dataTable.clampOffsets();
                }

                this.addAndActivateChild(this.dataTable);
            }

            // The single string in record 2315 becomes the title of the text panel that state 2612
            // or 2616 created.
            rawData = response.getRecord(2315);
            if (rawData != null) {
                reader = new DataReader(rawData);
                this.textPanel.setTitle(reader.readUtf());
            }

            // The first two strings and the following byte are read and discarded. The fourth
            // field is the chart type, and record 2311's raw bytes go to the chart only inside
            // this check.
            rawData = response.getRecord(2310);
            if (rawData != null) {
                reader = new DataReader(rawData);
                reader.readUtf();
                reader.readUtf();
                reader.readByte();
                int chartType = reader.readByte();
                rawData = response.getRecord(2311);
                if (rawData != null) {
                    this.chartView.loadData(rawData, (byte) chartType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.pendingPage.stopAnimation();
        this.removePopup(this.pendingPage);
    }

    /**
     * Keys 9 and 10 page down and up on any state that has a table, copying the 7003 and 7002
     * event logic. Only one of the two is acted on per call, and a repaint follows.
     * super.handleKeys runs on every call after either branch.
     */
    public final void handleKeys(boolean[] keys) {
        // dataTable is null on the picker, chart and text states, so on those states these keys
        // reach only the superclass.
        if (keys[9] && this.dataTable != null) {
            if (this.dataTable.pageDown()) {
                this.pageOffset += this.pageStep;
                this.dataTable.scrollToTop();
                if (this.state == 2601) {
                    this.requestFundList();
                } else if (this.state == 2602) {
                    this.requestMoneyFundList();
                }
            } else {
                this.setActiveChild(this.dataTable);
            }

            this.canvas.repaint();
        } else if (keys[10] && this.dataTable != null) {
            if (this.dataTable.pageUp()) {
                // Same top-of-first-page rule as event 2002: flip the sort order and reload.
                // Stepping back a page here does not set refreshPending.
                if (this.pageOffset == 0 && this.dataTable.getSelectedIndex() == 0) {
                    if (this.sortFlag == 1) {
                        this.sortFlag = 0;
                    } else {
                        this.sortFlag = 1;
                    }

                    if (this.state == 2601) {
                        this.requestFundList();
                    } else if (this.state == 2602) {
                        this.requestMoneyFundList();
                    }
                } else if (this.pageOffset > 0 && this.dataTable.getSelectedIndex() == 0) {
                    this.pageOffset -= this.pageStep;
                    if (this.pageOffset < 0) {
                        this.pageOffset = 0;
                    }

                    if (this.state == 2601) {
                        this.requestFundList();
                    } else if (this.state == 2602) {
                        this.requestMoneyFundList();
                    }
                }
            } else {
                this.setActiveChild(this.dataTable);
            }

            this.canvas.repaint();
        }

        super.handleKeys(keys);
    }
}
