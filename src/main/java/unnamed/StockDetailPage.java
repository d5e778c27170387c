/*
 * Shows the detail page for the security named by AppState.selectedName: a price chart (dataView),
 * a quote panel, a tab bar (chartView) and several lists and text panels that are swapped in and
 * out. onEnter builds the widgets and sends the first request batch. onResponse parses each record
 * type, creates chartView once the market type is known, fills the widgets and registers a
 * follow-up batch in requestTask. Key handlers and onResult change tabIndex (the layout variant)
 * and subTabIndex (the selected tab), then call refreshLayout or reloadView to move children and
 * to cancel or re-register requestTask. marketType, read from the 2939 record, selects most
 * branches.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scene for one security. Market types 0, 7 and 27 get their own branches in most methods, and the
 * remaining types share a common stock branch.
 */
public final class StockDetailPage extends StockPage {

    /**
     * Menu scene pushed with setScene by the 1007-style messages and by keys[5]; it is not added
     * as a child here. onResponse replaces its items according to marketType and the code prefix,
     * and handler 3000 reads the selection back by text or by position.
     */
    private SelectMenu tabMenu;
    /**
     * Header showing the security title; its getRoundedTime() value is appended to each page
     * address built in this class.
     */
    private StatusBar stockHeader;
    private ButtonBar infoBar;
    /**
     * Tab bar for the sub-tabs. It stays null until the first accepted 2939 record, so code that
     * can run before then must check it, as handlers 2002 and 2003 do.
     */
    private TradeBar chartView;
    private SoftKeyBar bottomMenu;
    /**
     * Price chart that also serves the detail layouts; its getCount() is written into each 2942
     * trend request built after onEnter.
     */
    private DataView dataView;
    /**
     * Quote panel whose sub-mode follows tabIndex; each parse method ends by pushing label and
     * colour arrays into it.
     */
    private StatsScreen quotePanel;
    /**
     * The three text viewers hold downloaded pages; onResponse routes a type-999 reply to one of
     * them by comparing its subtitle with f10Url, newsUrl or noticeUrl.
     */
    private TextViewer timeSharePanel;
    private TextViewer klinePanel;
    private TextViewer financePanel;
    /**
     * Ranked list shared by the 2929 reply (three columns) and the 2100 reply (ten columns under
     * rankHeaders); rankCodes holds each row's code in the same order.
     */
    private TableView rankTable;
    /**
     * Trade list for markets 7 and 27, filled by applyRankData from the 2941 record with five
     * columns.
     */
    private TableView detailTable;
    /**
     * Created in onResponse only for market 0 and the common branch; filled from the 2932 and 2931
     * records, with stockCodes parallel to its 2932 rows.
     */
    private SelectableListPanel miniChart;
    /**
     * Most recent request batch. reloadView cancels it when another tab takes over and registers
     * it again when the chart tab returns; each batch builder replaces it.
     */
    private PacketBuilder requestTask;
    /**
     * Decimal count from the 2939 record, used by every price format call on this page.
     */
    private int decimalPlaces = 0;
    /**
     * Market type read from the 2939 record, with 7, 8 and 17 folded into 7 and SF codes into 27;
     * it stays 0 until that record arrives.
     */
    private int marketType = 0;
    /**
     * Layout variant; the valid set depends on marketType: 0 and 1 for market 0; 0, 2, 3, 4 or,
     * with subTabIndex 1, 1, 4, 5, 6 for the common branch; 2 and 3 for HK codes; 0 to 2 for
     * markets 7 and 27.
     */
    private int tabIndex = 0;
    /**
     * Index of the tab selected in chartView; reloadView chooses the content from it, and several
     * key and layout branches act only when it is 0.
     */
    private int subTabIndex = 0;
    /**
     * Full stock menu. onResponse may replace this reference with sectorMenuItems or
     * indexMenuItems, after which its length of 5 stops the volume submenu from being attached.
     */
    private String[] menuItems = new String[]{"资金流向", "盘口信息", "分时明细",
            "关注度", "加入自选", "F10信息", "信息地雷", "实时解盘", "K线走势", "推荐好友"};
    /**
     * Short menu for index-like codes; its spaced refresh label is matched with the same spacing
     * in handler 3000.
     */
    private String[] indexMenuItems = new String[]{"刷        新", "分时明细", "加入自选", "K线走势", "推荐好友"};
    private String[] sectorMenuItems = new String[]{"分时明细", "加入自选", "信息地雷", "K线走势", "推荐好友"};
    /**
     * Submenu attached by addItem; handler 3000 maps these three labels to indicator modes 0, 1
     * and 2 in array order.
     */
    private String[] volumeMenuItems = new String[]{"分时DDX", "成交单数", "买卖总量"};
    /**
     * Menu for market 0; onResponse swaps it for indexMenuItems when the code starts with neither
     * SH nor SZ.
     */
    private String[] stockMenuItems = new String[]{"大盘报价", "分时明细", "K线走势", "加入自选", "信息地雷", "实时解盘", "推荐好友"};
    /**
     * Menu for markets 7 and 27; handler 3000 acts on its positions 0, 1 and 2 by index, so
     * reordering it changes what each choice does.
     */
    private String[] fundMenuItems = new String[]{"K线走势", "加入自选", "推荐好友"};
    /**
     * Ten headers for the 2100 rank rows; column 9 holds the code.
     */
    private String[] rankHeaders = new String[]{"股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "代码"};
    /**
     * Codes in row order for rankTable; handler 5006 indexes it with the selected row, so it is
     * rebuilt each time the table data changes.
     */
    private String[] rankCodes = null;
    /**
     * Codes parallel to the 2932 rows in miniChart, read by handler 7006.
     */
    private String[] stockCodes = null;
    /**
     * Ten unsigned shorts read from the 2931 record and passed to quotePanel.setLevels; the same
     * array is refilled on each record.
     */
    private int[] levelFlags = new int[10];
    /**
     * Last address passed to loadUrlPage, handed to the panel together with the downloaded text.
     */
    private String pendingUrl;
    /**
     * The three page addresses start as empty strings so the equals calls in onResponse work
     * before any page is requested.
     */
    private String f10Url = "";
    private String newsUrl = "";
    private String noticeUrl = "";
    /**
     * Set only by the no-argument constructor; lets onResponse accept a 2939 record whose code
     * matches selectedName in neither direction.
     */
    private boolean forceLoad = false;
    /**
     * Row offset of the 2100 rank page; handlers 5002 and 5003 step it by 20 and keep it from
     * going below 0.
     */
    private int pageOffset = 0;
    /**
     * Value from the 2957 record, written back into each later 2957 request; the first batch sends
     * 0.
     */
    private int volumeScale = 0;
    /**
     * Previous close: set from the 2939 record and overwritten by the 2203 and 2204 records; most
     * colour calls compare prices against it.
     */
    private int preClose = 0;
    /**
     * upperLimit, avgPrice, openPrice and lowerLimit come from the 2940 record and are passed to
     * dataView.loadQuotes when the 2942 trend is parsed, which happens after 2940 within the same
     * reply.
     */
    private int upperLimit = 0;
    private int lowerLimit = 0;
    /**
     * From the 2939 record; markets 7 and 27 use it instead of preClose as the chart base when it
     * is nonzero.
     */
    private int lastPrice = 0;
    /**
     * Divisor used by formatVolume, read from the 2939 record.
     */
    private int unitScale = 0;
    private int avgPrice = 0;
    private int openPrice = 0;
    /**
     * Eight trade-nature labels, indexed by nature - 1 in applyRankData for natures 1 to 8.
     */
    private String[] trendLabels = new String[]{"多开仓", "多平仓", "空开仓",
            "空平仓", "双开仓", "双平仓", "多换手", "空换手"};

    /**
     * Used when the page is opened from elsewhere; forceLoad lets the first 2939 record be taken
     * even if its code differs from selectedName.
     */
    public StockDetailPage() {
        super(2000);
        this.forceLoad = true;
    }

    /**
     * Used when this page moves to another code (handlers 1002, 1003, 5006, 7006 and keys[9]);
     * forceLoad stays false, so a 2939 reply for a code that matches selectedName in neither
     * direction is ignored.
     */
    public StockDetailPage(byte nullable) {
        super(2000);
    }

    public final void onEnter() {
        // With an empty device id, a dirty state and no login, the page sends the user to the
        // login screen instead; AppState.isLoggedIn is set first, so the same test fails on the
        // next entry unless other code clears it.
        if (AppState.deviceId.length() == 0 && AppState.dirty && !AppState.isLoggedIn) {
            AppState.isLoggedIn = true;
            super.canvas.removeScene(this, true);
            super.canvas.setScene(new LoginScreen2(504, 2000));
        } else {
            // subTabIndex restarts at 0 so the chart tab comes first; chartView is not created
            // here but in onResponse once the market type is known.
            this.subTabIndex = 0;
            // The progress popup must exist before loadTimeShare and the other request builders,
            // which start it and add it as a popup.
            super.pendingPage = new ProgressBar();
            this.addChild(super.pendingPage);
            this.dataView = new DataView(1000, AppState.navButtonD);
            this.dataView.setLayoutMode(1);
            this.addChild(this.dataView);
            // The first batch goes out before the remaining widgets are built; its reply is
            // handled later through onResponse.
            this.loadTimeShare(this.dataView.getCount());

            this.tabMenu = new SelectMenu(this, 2001, 3000);
            this.stockHeader = new StatusBar(AppState.navButtonA, AppState.selectedCode);
            this.addChild(this.stockHeader);
            this.infoBar = new ButtonBar(AppState.navButtonH, AppState.favoriteList);
            this.addChild(this.infoBar);
            // infoBar is added both as a child and as a popup.
            this.addPopup(this.infoBar);
            this.bottomMenu = new SoftKeyBar(1000, AppState.navButtonB, "菜单", "返回");
            this.addAndActivateChild(this.bottomMenu);
            this.quotePanel = new StatsScreen(2000);
            this.addChild(this.quotePanel);
            // The three text viewers are created but not attached; reloadView attaches the one for
            // the chosen tab with addAndActivateChild and removes the others.
            this.timeSharePanel = new TextViewer(AppState.navButtonK, 4000);
            this.klinePanel = new TextViewer(AppState.navButtonK, 4000);
            this.financePanel = new TextViewer(AppState.navButtonK, 4000);
            // Three headers match the 2929 rows; market 27 switches to rankHeaders in reloadView,
            // and handlers 5002 and 5003 replace the table outright.
            this.rankTable = new TableView(AppState.navButtonK, 5000);
            String[] headers = new String[]{"      名称      ", "      涨幅%    ", "贡献点数"};
            this.rankTable.setHeaders(headers, false);
            // Five columns match the rows built by applyRankData from the 2941 record.
            this.detailTable = new TableView(AppState.navButtonK, 8000);
            this.detailTable.setHeaders(new String[]{"时间", "价格", "量", "增仓", "性质"}, false);
        }
    }

    /**
     * Sends the first batch for the selected code and keeps it in requestTask. offset goes into
     * the 2942 and 2965 requests; onEnter passes the count of a freshly built dataView. The batch
     * is both sent now and passed to registerRequest, and reloadView later cancels or re-registers
     * this same object.
     */
    private void loadTimeShare(int offset) {
        // The spinner started here is stopped and removed at the top of onResponse.
        super.pendingPage.startAnimation();
        super.addPopup(super.pendingPage);
        PacketBuilder task = null;
        Vector packets = new Vector();

        ByteWriter request1;
        (request1 = new ByteWriter(2939)).writeString(AppState.selectedName);
        packets.addElement(request1);
        ByteWriter request2;
        (request2 = new ByteWriter(2942)).writeString(AppState.selectedName);
        request2.writeShort(offset);
        packets.addElement(request2);
        ByteWriter request3;
        (request3 = new ByteWriter(2203)).writeString(AppState.selectedName);
        packets.addElement(request3);
        ByteWriter request4;
        (request4 = new ByteWriter(2204)).writeString(AppState.selectedName);
        packets.addElement(request4);
        ByteWriter request5;
        (request5 = new ByteWriter(2206)).writeString(AppState.selectedName);
        packets.addElement(request5);
        ByteWriter request6;
        (request6 = new ByteWriter(2941)).writeString(AppState.selectedName);
        // 2941 takes an int and a short after the code, here 0 and 30; requestStockQuotes sends -1
        // and -31 instead.
        request6.writeInt(0);
        request6.writeShort(30);
        packets.addElement(request6);
        ByteWriter request7;
        (request7 = new ByteWriter(2940)).writeString(AppState.selectedName);
        packets.addElement(request7);
        ByteWriter request8;
        (request8 = new ByteWriter(2957)).writeString(AppState.selectedName);
        // volumeScale is still 0 on the first call and is updated from each 2957 reply.
        request8.writeInt(this.volumeScale);
        packets.addElement(request8);
        // The 2965 request is added only for SH000001 and for codes ending in 399001; its reply
        // feeds dataView.loadOffsets in applyQuoteData.
        if (AppState.selectedName.equals("SH000001") || AppState.selectedName.endsWith("399001")) {
            ByteWriter request9;
            (request9 = new ByteWriter(2965)).writeString(AppState.selectedName);
            request9.writeShort(offset);
            packets.addElement(request9);
        }

        // Sending before registering means the first data arrives at once; storing the task lets
        // reloadView cancel it when another tab takes over.
        task = new PacketBuilder(packets, super.state);
        this.sendMessage(task);
        this.registerRequest(task);
        this.requestTask = task;
    }

    /**
     * Builds a batch like loadTimeShare but without the 2939 request, only registers it without
     * sending, and replaces requestTask. applyDetailData also calls it for each 2923 record, so
     * those records keep renewing the batch.
     */
    private void loadKlineRequests() {
        PacketBuilder task = null;
        Vector packets = new Vector();

        ByteWriter request1;
        (request1 = new ByteWriter(2940)).writeString(AppState.selectedName);
        packets.addElement(request1);
        ByteWriter request2;
        (request2 = new ByteWriter(2942)).writeString(AppState.selectedName);
        // The current point count is sent so the 2942 reply is requested relative to what dataView
        // already holds.
        request2.writeShort(this.dataView.getCount());
        packets.addElement(request2);
        ByteWriter request3;
        (request3 = new ByteWriter(2203)).writeString(AppState.selectedName);
        packets.addElement(request3);
        ByteWriter request4;
        (request4 = new ByteWriter(2204)).writeString(AppState.selectedName);
        packets.addElement(request4);
        ByteWriter request5;
        (request5 = new ByteWriter(2206)).writeString(AppState.selectedName);
        packets.addElement(request5);
        ByteWriter request6;
        (request6 = new ByteWriter(2941)).writeString(AppState.selectedName);
        request6.writeInt(0);
        request6.writeShort(30);
        packets.addElement(request6);
        ByteWriter request7;
        (request7 = new ByteWriter(2957)).writeString(AppState.selectedName);
        request7.writeInt(this.volumeScale);
        packets.addElement(request7);
        // Bits 7 and 8 of AppState.lastUpdateTime enable the 2915/2917 pair and bit 12 the four
        // requests below; for example 128 has only bit 7 set, so only the first pair is added.
        if ((int) (AppState.lastUpdateTime >>> 7 & 1L) == 1 || (int) (AppState.lastUpdateTime >>> 8 & 1L) == 1) {
            ByteWriter request8;
            (request8 = new ByteWriter(2915)).writeString(AppState.selectedName);
            packets.addElement(request8);
            ByteWriter request9;
            (request9 = new ByteWriter(2917)).writeString(AppState.selectedName);
            request9.writeInt(0);
            packets.addElement(request9);
        }

        if ((int) (AppState.lastUpdateTime >>> 12 & 1L) == 1) {
            ByteWriter request10;
            (request10 = new ByteWriter(2923)).writeString(AppState.selectedName);
            // These three requests carry dataView.getCount() as an int, whereas the same request
            // types built in reloadView send 0.
            request10.writeInt(this.dataView.getCount());
            packets.addElement(request10);
            ByteWriter request11;
            (request11 = new ByteWriter(2922)).writeString(AppState.selectedName);
            request11.writeInt(this.dataView.getCount());
            packets.addElement(request11);
            ByteWriter request12;
            (request12 = new ByteWriter(2924)).writeString(AppState.selectedName);
            request12.writeInt(this.dataView.getCount());
            packets.addElement(request12);
            ByteWriter request13;
            (request13 = new ByteWriter(2930)).writeString(AppState.selectedName);
            packets.addElement(request13);
        }

        task = new PacketBuilder(packets, super.state);
        this.registerRequest(task);
        this.requestTask = task;
    }

    /**
     * Requests one page of 20 rank rows of type 2100 starting at pageOffset; the reply is parsed
     * at the end of onResponse into rankTable and rankCodes. The request is sent once, not
     * registered, and closed after its PacketBuilder is built.
     */
    private void requestRankList() {
        super.pendingPage.startAnimation();
        super.addPopup(super.pendingPage);
        ByteWriter request1;
        (request1 = new ByteWriter(2100)).writeByte(1);
        request1.writeByte(26);
        request1.writeByte(0);
        request1.writeByte(0);
        request1.writeShort(this.pageOffset);
        // The page size of 20 matches the step of pageOffset and the count == 20 test that turns
        // on table wrap-around.
        request1.writeShort(20);
        this.sendMessage(new PacketBuilder(request1, super.state));
        request1.close();
    }

    /**
     * Sends a one-off 2939 and 2941 pair for markets 7 and 27; the 2941 reply rebuilds detailTable
     * through applyRankData. The batch is registered, but requestTask keeps pointing to the
     * previous batch.
     */
    private void requestStockQuotes() {
        super.pendingPage.startAnimation();
        super.addPopup(super.pendingPage);
        PacketBuilder task = null;
        ByteWriter[] packets = new ByteWriter[2];
        packets[0] = new ByteWriter(2939);
        packets[0].writeString(AppState.selectedName);
        packets[1] = new ByteWriter(2941);
        packets[1].writeString(AppState.selectedName);
        packets[1].writeInt(-1);
        packets[1].writeShort(-31);
        task = new PacketBuilder(packets, super.state);
        this.sendMessage(task);
        this.registerRequest(task);
    }

    /**
     * While timeSharePanel is attached and AppState.flagThree is still 0, as reloadView leaves it,
     * the panel's scroll bar is turned on before the normal paint.
     */
    public final void paint(Graphics canvas) {
        if (this.containsChild(this.timeSharePanel) && AppState.flagThree == 0) {
            this.timeSharePanel.setShowScrollBar(true);
        }

        super.paint(canvas);
    }

    /**
     * Uses AppState.flagThree as a pass counter while timeSharePanel is attached: each overlay
     * pass increments it, and the pass that finds 15, the sixteenth after reloadView reset it,
     * paints the panel once more over everything with its scroll bar hidden. Later passes see
     * larger values and change nothing.
     */
    public final void paintOverlay(Graphics canvas) {
        if (this.containsChild(this.timeSharePanel)) {
            if (AppState.flagThree == 15) {
                this.timeSharePanel.setShowScrollBar(false);
                this.timeSharePanel.paint(canvas);
            } else if (AppState.flagThree == 0) {
                this.timeSharePanel.setShowScrollBar(true);
            }

            ++AppState.flagThree;
        }

        super.paintOverlay(canvas);
    }

    /**
     * Dispatches UI messages by type: 1002 and 1003 step through AppState.areaNames, the 1007
     * group opens the menu, the 1008 group goes back, 2001 to 2003 change tabIndex, 3000 handles a
     * menu choice, 5002, 5003 and 5006 page and open rank rows, and 6010, 8004 and 8005 change
     * subTabIndex.
     */
    public final void onResult(Message msg) {
        switch (msg.getType()) {
            case 1002: {
                if (AppState.areaNames != null && AppState.areaNames.length > 0) {
                    // Previous entry with wrap-around; findCurrentIndex gives 0 for a code not in
                    // the list, so an unknown code also wraps to the last entry. For ["A","B",""]
                    // with A selected, -1 wraps to 2, which is blank, so index length - 2 = 1 (B)
                    // is used.
                    int idx = this.findCurrentIndex() - 1;
                    idx = idx < 0 ? AppState.areaNames.length - 1 : idx;
                    if (AppState.areaNames[idx].trim().length() <= 0) {
                        idx = AppState.areaNames.length - 2;
                    }

                    AppState.selectedName = AppState.areaNames[idx];
                    // selectedCode is cleared and a new page built with the byte constructor, so
                    // the new page's first 2939 reply fills it in again.
                    AppState.selectedCode = "";
                    super.canvas.setScene(new StockDetailPage((byte) 0));
                }
            }
            break;
            case 1003: {
                if (AppState.areaNames != null && AppState.areaNames.length > 0) {
                    AppState.selectedName = this.nextStockCode();
                    AppState.selectedCode = "";
                    super.canvas.setScene(new StockDetailPage((byte) 0));
                }
            }
            break;
            case 1006:
                super.canvas.removeScene(this, true);
                super.canvas.setScene(new KlineScreen());
                break;
            case 1007:
            case 4007:
            case 5007:
            case 7007:
            case 8007:
                super.canvas.setScene(this.tabMenu);
                break;
            case 1008:
            case 2008:
            case 4008:
            case 5008:
            case 7008:
            case 8008:
                // Back has three outcomes: market 0 on tab 1 with layoutType 1 returns to tab 0;
                // market 1 on tab 4 with layoutType 1 returns to tab 0 or 1 following subTabIndex;
                // anything else removes this page and opens MarketScreen(1110) when only one scene
                // remains.
                if (AppState.layoutType == 1 && this.marketType == 0 && this.tabIndex == 1) {
                    this.tabIndex = 0;
                    this.refreshLayout();
                } else if (AppState.layoutType != 1 || this.marketType != 1 || this.tabIndex != 4) {
                    super.canvas.removeScene(this, true);
                    if (super.canvas.getSceneCount() == 1) {
                        super.canvas.setScene(new MarketScreen(1110));
                    } else {
                        this.getCanvas().requestRedraw();
                    }
                } else if (this.subTabIndex == 0) {
                    this.tabIndex = 0;
                    this.refreshLayout();
                } else if (this.subTabIndex == 1) {
                    this.tabIndex = 1;
                    this.refreshLayout();
                }
                break;
            case 1009: {
                // Builds the page address from themeIndex, the upper-cased two-letter prefix and
                // the rest of the code, then appends lastMessage and the header's rounded time as
                // the query value; handler 3000 repeats this pattern.
                StringBuffer url = new StringBuffer("http://mnews.example/wap/");
                url.append(AppState.themeIndex).append("/stock/");
                url.append(AppState.selectedName.substring(0, 2).toUpperCase()).append("/");
                url.append(AppState.selectedName.substring(2, AppState.selectedName.length()));
                url.append("/news/tide.wml").append("?keytime=").append(AppState.lastMessage);
                url.append(this.stockHeader.getRoundedTime());
                String tide = url.toString();
                super.canvas.setScene(new BrowserPage(6000, tide, "地雷及公告"));
            }
            break;
            case 2001:
                // Advances tabIndex within the set valid for the market; market 0 keeps its tab.
                // Without subTabIndex 1 the common branch goes 0, 2, 3, 0 (1 is skipped and 4
                // wraps to 0); with subTabIndex 1 it goes 1, 6, 5, 1; HK codes toggle 2 and 3;
                // markets 7 and 27 toggle 0 and 1.
                if (this.marketType != 0) {
                    if (this.marketType != 7 && this.marketType != 27) {
                        if (AppState.selectedName.startsWith("HK")) {
                            this.tabIndex = this.tabIndex == 2 ? 3 : 2;
                        } else if (this.subTabIndex == 1) {
                            if (this.tabIndex == 1) {
                                this.tabIndex = 6;
                            } else if (this.tabIndex == 6) {
                                this.tabIndex = 5;
                            } else if (this.tabIndex == 5) {
                                this.tabIndex = 1;
                            }
                        } else {
                            ++this.tabIndex;
                            this.tabIndex = this.tabIndex == 1 ? 2 : this.tabIndex;
                            this.tabIndex = this.tabIndex > 3 ? 0 : this.tabIndex;
                        }
                    } else {
                        this.tabIndex = this.tabIndex == 1 ? 0 : 1;
                    }
                }

                this.refreshLayout();
                break;
            case 2002:
            case 2003:
                // tabIndex changes only once chartView exists, that is after a 2939 record was
                // accepted; refreshLayout still runs either way.
                if (this.chartView != null) {
                    if (msg.getType() == 2002) {
                        if (this.marketType == 0) {
                            this.tabIndex = this.tabIndex == 0 ? 1 : 0;
                        } else if (this.marketType != 7 && this.marketType != 27) {
                            if (AppState.selectedName.startsWith("HK")) {
                                this.tabIndex = this.tabIndex == 2 ? 3 : 2;
                            } else if (this.subTabIndex == 1) {
                                if (this.tabIndex == 1) {
                                    this.tabIndex = 4;
                                } else if (this.tabIndex == 6) {
                                    this.tabIndex = 1;
                                } else if (this.tabIndex == 5) {
                                    this.tabIndex = 6;
                                } else if (this.tabIndex == 4) {
                                    this.tabIndex = 5;
                                }
                            } else {
                                --this.tabIndex;
                                this.tabIndex = this.tabIndex == 1 ? 0 : this.tabIndex;
                                this.tabIndex = this.tabIndex < 0 ? 4 : this.tabIndex;
                            }
                        } else {
                            // Markets 7 and 27 step back through 0, 2, 1, 0.
                            --this.tabIndex;
                            this.tabIndex = this.tabIndex < 0 ? 2 : this.tabIndex;
                        }
                    } else if (msg.getType() == 2003) {
                        if (this.marketType == 0) {
                            this.tabIndex = this.tabIndex == 0 ? 1 : 0;
                        } else if (this.marketType != 7 && this.marketType != 27) {
                            if (AppState.selectedName.startsWith("HK")) {
                                this.tabIndex = this.tabIndex == 2 ? 3 : 2;
                            } else if (this.subTabIndex == 1) {
                                if (this.tabIndex == 1) {
                                    this.tabIndex = 6;
                                } else if (this.tabIndex == 6) {
                                    this.tabIndex = 5;
                                } else if (this.tabIndex == 5) {
                                    this.tabIndex = 4;
                                } else if (this.tabIndex == 4) {
                                    this.tabIndex = 1;
                                }
                            } else {
                                ++this.tabIndex;
                                this.tabIndex = this.tabIndex == 1 ? 2 : this.tabIndex;
                                this.tabIndex = this.tabIndex > 4 ? 0 : this.tabIndex;
                            }
                        } else {
                            // Markets 7 and 27 step forward through 0, 1, 2, 0.
                            ++this.tabIndex;
                            this.tabIndex = this.tabIndex > 2 ? 0 : this.tabIndex;
                        }
                    }
                }

                this.refreshLayout();
                super.canvas.requestRedraw();
                break;
            case 3000:
                // Market 0 matches the choice by label text from stockMenuItems or indexMenuItems,
                // and anything unmatched goes to handleNavCommand; the branch returns so the
                // shared break below is not reached.
                if (this.marketType == 0) {
                    String selected = this.tabMenu.getSelectedText();
                    if (selected.equals("大盘报价")) {
                        super.canvas.setScene(new MarketScreen(2040));
                    } else if (selected.equals("分时明细")) {
                        // The time-detail choice first reloads the chart tab with subTabIndex 0,
                        // then toggles tabIndex between 0 and 1 and re-lays out.
                        this.subTabIndex = 0;
                        this.reloadView();
                        this.tabIndex = this.tabIndex == 0 ? 1 : 0;
                        this.refreshLayout();
                    } else if (selected.equals("K线走势")) {
                        super.canvas.removeScene(this, true);
                        super.canvas.setScene(new KlineScreen());
                    } else if (selected.equals("加入自选")) {
                        this.addToWatchlist();
                    } else if (selected.equals("信息地雷")) {
                        StringBuffer buffer = new StringBuffer("http://mnews.example/wap/");
                        buffer.append(AppState.themeIndex).append("/stock/");
                        buffer.append(AppState.selectedName.substring(0, 2).toUpperCase()).append("/");
                        buffer.append(AppState.selectedName.substring(2, AppState.selectedName.length()));
                        buffer.append("/news/tide.wml").append("?keytime=").append(AppState.lastMessage);
                        buffer.append(this.stockHeader.getRoundedTime());
                        String url = buffer.toString();
                        super.canvas.setScene(new BrowserPage(6000, url, "地雷及公告"));
                    } else if (selected.equals("实时解盘")) {
                        super.canvas.setScene(new StockIndexPage(2200));
                    } else if (selected.equals("推荐好友")) {
                        FriendRecommendForm form = new FriendRecommendForm();
                        super.canvas.setScene(form);
                    } else if (selected.equals("刷        新")) {
                        this.loadTimeShare(this.dataView.getCount());
                    } else {
                        this.handleNavCommand();
                    }

                    return;
                } else if (this.marketType != 7 && this.marketType != 27) {
                    String selected = this.tabMenu.getSelectedText();
                    // A tag of -1 marks a choice from the main list; its labels come from the
                    // arrays chosen in onResponse, including the trading labels prepended there
                    // for A-share codes.
                    if (this.tabMenu.getTag() == -1) {
                        if (selected.equals("委托交易")) {
                            super.canvas.setScene(new CouponListScreen(5500));
                        } else if (selected.equals("委托买入")) {
                            // The code without its two-letter market prefix is given to the order
                            // form after the form is shown.
                            String stockCode = AppState.selectedName.substring(2);
                            EntrustPage orderScreen = new EntrustPage(0);
                            super.canvas.setScene(orderScreen);
                            orderScreen.setStockCode(stockCode);
                        } else if (selected.equals("委托卖出")) {
                            String stockCode = AppState.selectedName.substring(2);
                            EntrustPage orderScreen = new EntrustPage(1);
                            super.canvas.setScene(orderScreen);
                            orderScreen.setStockCode(stockCode);
                        } else if (selected.equals("委托撤单")) {
                            super.canvas.setScene(new CancelOrderScreen());
                        } else if (selected.equals("盘口信息")) {
                            super.canvas.setScene(new MarketScreen(2030));
                        } else if (selected.equals("关注度")) {
                            super.canvas.setScene(new AttentionTrendScreen());
                        } else if (selected.equals("加入自选")) {
                            this.addToWatchlist();
                        } else if (selected.equals("实时解盘")) {
                            super.canvas.setScene(new StockIndexPage(2200));
                        } else if (selected.equals("K线走势")) {
                            super.canvas.removeScene(this, true);
                            super.canvas.setScene(new KlineScreen());
                        } else if (selected.equals("推荐好友")) {
                            FriendRecommendForm form = new FriendRecommendForm();
                            super.canvas.setScene(form);
                        } else if (selected.equals("F10信息")) {
                            StringBuffer buffer = new StringBuffer("http://mnews.example/wap/");
                            buffer.append(AppState.themeIndex).append("/stock/");
                            buffer.append(AppState.selectedName.substring(0, 2)).append("/");
                            buffer.append(AppState.selectedName.substring(2, AppState.selectedName.length()));
                            buffer.append("/index.wml").append("?keytime=").append(AppState.lastMessage);
                            buffer.append(this.stockHeader.getRoundedTime());
                            this.f10Url = buffer.toString();
                            super.canvas.setScene(new BrowserPage(6000, this.f10Url, this.stockHeader.getTitle()));
                        } else if (selected.equals("分时明细")) {
                            // Toggles the detail tab 4 on and off, returning to 0 or 1 depending
                            // on subTabIndex.
                            if (this.subTabIndex == 0) {
                                this.tabIndex = this.tabIndex == 4 ? 0 : 4;
                            } else if (this.subTabIndex == 1) {
                                this.tabIndex = this.tabIndex == 4 ? 1 : 4;
                            }

                            this.refreshLayout();
                        } else if (selected.equals("信息地雷")) {
                            StringBuffer buffer = new StringBuffer("http://mnews.example/wap/");
                            buffer.append(AppState.themeIndex).append("/stock/");
                            buffer.append(AppState.selectedName.substring(0, 2).toUpperCase()).append("/");
                            buffer.append(AppState.selectedName.substring(2, AppState.selectedName.length()));
                            buffer.append("/news/tide.wml").append("?keytime=").append(AppState.lastMessage);
                            buffer.append(this.stockHeader.getRoundedTime());
                            String tide = buffer.toString();
                            super.canvas.setScene(new BrowserPage(6000, tide, "地雷及公告"));
                        } else if (selected.equals("刷        新")) {
                            this.loadTimeShare(this.dataView.getCount());
                        }
                        break;
                    }

                    // Any other tag is a submenu choice: navigation labels are tried first, then
                    // checkAccess(12) must pass before the chart switches to subTabIndex 1 and tab
                    // 6 and the indicator mode is set from the volumeMenuItems label.
                    if (this.handleNavCommand()) {
                        return;
                    }
                    if (!this.checkAccess(12)) {
                        return;
                    }

                    // setSubTab runs reloadView, which for the common branch shows tab 1 and
                    // starts the K-line requests before the layout below overrides the rectangles.
                    this.setSubTab(1);
                    if (AppState.isBusy) {
                        // With AppState.isBusy the quote panel takes a 160-pixel column at the
                        // right: on a 640 by 360 screen it sits at x 480 with height 360 - 27 - 22
                        // - 28 - 25 - 16 = 242, and dataView gets the remaining 480 by 258.
                        this.quotePanel.applyConfig(new Rect(AppState.screenWidth - 160, 41, 160, AppState.screenHeight - 27 - 22 - 28 - 25 - 16));
                        this.dataView.applyConfig(new Rect(0, 25, AppState.screenWidth - 160, AppState.screenHeight - 27 - 22 - 28 - 25));
                    } else {
                        this.quotePanel.applyConfig(AppState.navButtonF);
                        this.dataView.applyConfig(AppState.navButtonD);
                    }

                    this.dataView.setLayoutMode(3);
                    this.infoBar.applyConfig(AppState.navButtonH);
                    this.chartView.applyConfig(AppState.navButtonJ);
                    this.tabIndex = 6;
                    this.quotePanel.setSubMode(this.tabIndex);
                    if (selected.equals("分时DDX")) {
                        this.dataView.setIndicatorMode(0);
                    } else if (selected.equals("成交单数")) {
                        this.dataView.setIndicatorMode(1);
                    } else if (selected.equals("买卖总量")) {
                        this.dataView.setIndicatorMode(2);
                    }
                } else if (this.tabMenu.getTag() == -1) {
                    // Markets 7 and 27 act by position in fundMenuItems: 0 opens KlineScreen, 1
                    // adds to the watchlist, 2 opens the recommend form.
                    switch (this.tabMenu.getSelectedIndex()) {
                        case 0:
                            super.canvas.removeScene(this, true);
                            super.canvas.setScene(new KlineScreen());
                            break;
                        case 1:
                            this.addToWatchlist();
                            break;
                        case 2:
                            FriendRecommendForm form = new FriendRecommendForm();
                            super.canvas.setScene(form);
                    }
                } else {
                    this.handleNavCommand();
                }
                break;
            case 4006:
                // Opens the attached text panel's current text in a browser page titled with the
                // header title; the panels are tested in order, so only the first attached one is
                // used.
                if (this.containsChild(this.timeSharePanel)) {
                    // A text equal to the panel's label followed by the digit 3 is ignored.
                    if (this.timeSharePanel.getText().equals(String.valueOf(this.timeSharePanel.getLabel()) + 3)) {
                        break;
                    }

                    // Three specific addresses require checkAccess(3), checkAccess(5) and
                    // checkAccess(3) respectively; on refusal the handler returns without opening
                    // anything.
                    if (this.timeSharePanel.getText().equals("http://mnews.example/wap/" + AppState.themeIndex + "/market/zbxw/1.wml")) {
                        if (!this.checkAccess(3)) {
                            return;
                        }
                    } else if (this.timeSharePanel.getText().equals("http://mnews.example/wap/" + AppState.themeIndex + "/market/zjjg/1.wml")) {
                        if (!this.checkAccess(5)) {
                            return;
                        }
                    } else if (this.timeSharePanel.getText().equals("http://mnews.example/wap/" + AppState.themeIndex + "/market/dzhyj/1.wml")) {
                        if (!this.checkAccess(3)) {
                            return;
                        }
                    }

                    super.canvas.setScene(new BrowserPage(6000, this.timeSharePanel.getText(), this.stockHeader.getTitle()));
                } else if (this.containsChild(this.klinePanel)) {
                    if (this.klinePanel.getText() != null) {
                        super.canvas.setScene(new BrowserPage(6000, this.klinePanel.getText(), this.stockHeader.getTitle()));
                    }
                } else if (this.containsChild(this.financePanel) && this.financePanel.getText() != null) {
                    super.canvas.setScene(new BrowserPage(6000, this.financePanel.getText(), this.stockHeader.getTitle()));
                }
                break;
            case 5002:
                if (this.marketType == 27) {
                    // Paging for market 27 from the first row: offset 0 reloads page one in place,
                    // a positive offset moves back 20 rows, kept at 0 or above, and rebuilds the
                    // table with the ten rankHeaders. Other rows do nothing.
                    if (this.pageOffset == 0 && this.rankTable.getSelectedIndex() == 0) {
                        this.requestRankList();
                    } else if (this.pageOffset > 0 && this.rankTable.getSelectedIndex() == 0) {
                        this.pageOffset -= 20;
                        this.pageOffset = this.pageOffset < 0 ? 0 : this.pageOffset;
                        this.requestRankList();
                        this.removeChild(this.rankTable);
                        this.rankTable = new TableView(5000, (byte) 0);
                        this.rankTable.setHeaders(this.rankHeaders, false);
                        this.addAndActivateChild(this.rankTable);
                    }
                }
                break;
            case 5003:
                if (this.marketType == 27) {
                    // Moves forward 20 rows without an upper bound; the 2100 reply decides what is
                    // shown.
                    this.pageOffset += 20;
                    this.requestRankList();
                    this.removeChild(this.rankTable);
                    this.rankTable = new TableView(5000, (byte) 0);
                    this.rankTable.setHeaders(this.rankHeaders, false);
                    this.addAndActivateChild(this.rankTable);
                }
                break;
            case 5006: {
                // Opens the selected rank row; rankCodes must hold each row's code in table order,
                // as the 2929 and 2100 parsers leave it.
                int selectedIndex = this.rankTable.getSelectedIndex();
                AppState.selectedName = this.rankCodes[selectedIndex];
                AppState.selectedCode = "";
                super.canvas.removeScene(this, true);
                super.canvas.setScene(new StockDetailPage((byte) 0));
            }
            break;
            case 6010:
                // The tab picked in chartView becomes subTabIndex before reloadView reads it.
                this.subTabIndex = this.chartView.getSelectedIndex();
                this.reloadView();
                break;
            case 7006:
                if (this.marketType == 0) {
                    // For market 0 a miniChart row opens that code; stockCodes follows the 2932
                    // row order.
                    AppState.selectedName = this.stockCodes[this.miniChart.getSelectedIndex()];
                    AppState.selectedCode = "";
                    super.canvas.removeScene(this, true);
                    super.canvas.setScene(new StockDetailPage((byte) 0));
                } else {
                    super.canvas.removeScene(this, true);
                    super.canvas.setScene(new KlineScreen());
                }
                break;
            case 8004:
                // 8004 selects sub-tab 2 and 8005 sub-tab 0, both through setSubTab so chartView's
                // highlight follows.
                this.setSubTab(2);
                super.canvas.requestRedraw();
                break;
            case 8005:
                this.setSubTab(0);
                super.canvas.requestRedraw();
        }

    }

    /**
     * Adds selectedName through StockUtils.addUnique and saves with saveFreeStock only while
     * AppState.watchList holds fewer than 100 entries; at 100 or more a message screen is shown
     * instead.
     */
    private void addToWatchlist() {
        if (AppState.watchList.size() < 100) {
            StockUtils.addUnique(AppState.selectedName);
            StockUtils.saveFreeStock();
        } else {
            super.canvas.setScene(new MessageScreen(910, "您保存的自选股已经达到最大值100,如果添加新的股票,请删除已保存的股票"));
        }

    }

    /**
     * Returns true when the menu text is one of four navigation labels; each first clears the
     * scene stack with replaceAllScenes(1000, true) and then may push its target page. Callers use
     * the false result to go on with their own handling.
     */
    private boolean handleNavCommand() {
        if (this.tabMenu.getSelectedText().equals("首页")) {
            super.canvas.replaceAllScenes(1000, true);
            return true;
        } else if (this.tabMenu.getSelectedText().equals("功能表")) {
            super.canvas.replaceAllScenes(1000, true);
            super.canvas.setScene(new HomeScreen(1001));
            return true;
        } else if (this.tabMenu.getSelectedText().equals("社区")) {
            super.canvas.replaceAllScenes(1000, true);
            String url = StockPage.buildUrl(AppState.token);
            super.canvas.setScene(new BrowserPage(6000, url, null));
            return true;
        } else if (this.tabMenu.getSelectedText().equals("设置")) {
            super.canvas.replaceAllScenes(1000, true);
            super.canvas.setScene(new SettingsPage(920));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the rectangles for the current tabIndex: it hands tabIndex to quotePanel, clears the
     * dataView selection, then picks the chart layout (navButtonF, D, H, J) or the detail layout
     * (navButtonG, E, I, with chartView given a zero-size rectangle at x -140). chartView must
     * already exist.
     */
    private void refreshLayout() {
        this.quotePanel.setSubMode(this.tabIndex);
        this.dataView.selectIndex(-1);
        if (this.marketType == 0) {
            if (this.tabIndex != 0) {
                this.quotePanel.applyConfig(AppState.navButtonG);
                this.dataView.setLayoutMode(0);
                this.dataView.applyConfig(AppState.navButtonE);
                this.infoBar.applyConfig(AppState.navButtonI);
                this.chartView.applyConfig(new Rect(-140, 0, 0, 0));
            } else {
                this.quotePanel.applyConfig(AppState.navButtonF);
                this.dataView.setLayoutMode(1);
                this.dataView.applyConfig(AppState.navButtonD);
                this.infoBar.applyConfig(AppState.navButtonH);
                this.chartView.applyConfig(AppState.navButtonJ);
                if (AppState.isBusy) {
                    // The wide variant on a 640 by 360 screen: quotePanel at x 450, width 190,
                    // height 242; dataView at y 25 with width 450 and height 258.
                    this.quotePanel.applyConfig(new Rect(AppState.screenWidth - 190, 41, 190, AppState.screenHeight - 27 - 22 - 28 - 25 - 16));
                    this.dataView.applyConfig(new Rect(0, 25, AppState.screenWidth - 190, AppState.screenHeight - 27 - 22 - 28 - 25));
                }
            }
        } else {
            // Markets 7 and 27 use the detail layout only for tab 2 and the chart layout for every
            // other tab.
            if (this.marketType == 7 || this.marketType == 27) {
                if (this.tabIndex != 2) {
                    this.quotePanel.applyConfig(AppState.navButtonF);
                    this.dataView.setLayoutMode(1);
                    this.dataView.applyConfig(AppState.navButtonD);
                    this.infoBar.applyConfig(AppState.navButtonH);
                    this.chartView.applyConfig(AppState.navButtonJ);
                    if (AppState.isBusy) {
                        this.quotePanel.applyConfig(new Rect(AppState.screenWidth - 190, 41, 190, AppState.screenHeight - 27 - 22 - 28 - 25 - 16));
                        this.dataView.applyConfig(new Rect(0, 25, AppState.screenWidth - 190, AppState.screenHeight - 27 - 22 - 28 - 25));
                    }
                    return;
                }

                this.quotePanel.applyConfig(AppState.navButtonG);
                this.dataView.setLayoutMode(0);
                this.dataView.applyConfig(AppState.navButtonE);
                this.infoBar.applyConfig(AppState.navButtonI);
                this.chartView.applyConfig(new Rect(-140, 0, 0, 0));
            } else if (this.tabIndex == 1) {
                this.quotePanel.applyConfig(AppState.navButtonL);
                this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                this.infoBar.applyConfig(new Rect(-140, 0, 0, 0));
                this.chartView.applyConfig(AppState.navButtonJ);
            } else {
                // Tab 4 is the common branch's detail layout; dataView's layout mode is 2 with
                // subTabIndex 1 and 0 otherwise.
                if (this.tabIndex == 4) {
                    this.quotePanel.applyConfig(AppState.navButtonG);
                    if (this.subTabIndex == 1) {
                        this.dataView.setLayoutMode(2);
                    } else {
                        this.dataView.setLayoutMode(0);
                    }

                    this.dataView.applyConfig(AppState.navButtonE);
                    this.infoBar.applyConfig(AppState.navButtonI);
                    this.chartView.applyConfig(new Rect(-140, 0, 0, 0));
                    return;
                }

                // The remaining tabs use the chart layout, with dataView mode 3 for subTabIndex 1
                // and 1 otherwise.
                this.quotePanel.applyConfig(AppState.navButtonF);
                if (this.subTabIndex == 1) {
                    this.dataView.setLayoutMode(3);
                } else {
                    this.dataView.setLayoutMode(1);
                }

                this.dataView.applyConfig(AppState.navButtonD);
                // The 160-pixel wide layout applies only when quotePanel's sub-mode matches the
                // tab state: 2 with subTabIndex 0, or 6 with subTabIndex 1.
                if (AppState.isBusy && this.subTabIndex == 0 && this.quotePanel.getSubMode() == 2) {
                    this.quotePanel.applyConfig(new Rect(AppState.screenWidth - 160, 41, 160, AppState.screenHeight - 27 - 22 - 28 - 25 - 16));
                    this.dataView.applyConfig(new Rect(0, 25, AppState.screenWidth - 160, AppState.screenHeight - 27 - 22 - 28 - 25));
                }

                if (AppState.isBusy && this.subTabIndex == 1 && this.quotePanel.getSubMode() == 6) {
                    this.quotePanel.applyConfig(new Rect(AppState.screenWidth - 160, 41, 160, AppState.screenHeight - 27 - 22 - 28 - 25 - 16));
                    this.dataView.applyConfig(new Rect(0, 25, AppState.screenWidth - 160, AppState.screenHeight - 27 - 22 - 28 - 25));
                }

                this.infoBar.applyConfig(AppState.navButtonH);
                this.chartView.applyConfig(AppState.navButtonJ);
            }
        }

    }

    /**
     * Works in three steps: on a chart-type tab keys[3] and keys[2] move chartView's selection and
     * reload; otherwise focus goes to quotePanel for keys[0] or keys[1] and to dataView for
     * keys[2] or keys[3]; then the base class handles the keys and keys[4], keys[6], keys[5] and
     * keys[9] open the K-line scene, go back, open the menu or move to the next code.
     */
    public final void handleKeys(boolean[] keys) {
        // True unless the page is in a detail layout: any nonzero tab for market 0, tab 4 for
        // markets 1, 2, 3 and 6, tab 2 for markets 7 and 27. Example: market 1 on tab 4 fails, so
        // keys[2] and keys[3] move focus instead of changing tabs.
        if ((this.marketType != 0 || this.tabIndex == 0) && (this.marketType != 1 || this.tabIndex != 4) && (this.marketType != 3 || this.tabIndex != 4) && (this.marketType != 2 || this.tabIndex != 4) && (this.marketType != 7 || this.tabIndex != 2) && (this.marketType != 6 || this.tabIndex != 4) && (this.marketType != 27 || this.tabIndex != 2)) {
            // On sub-tab 3 of markets 7 and 27 the keys go straight to the base class and none of
            // the handling below runs.
            if (this.marketType == 7 && this.subTabIndex == 3) {
                super.handleKeys(keys);
                return;
            }

            if (this.marketType == 27 && this.subTabIndex == 3) {
                super.handleKeys(keys);
                return;
            }

            // A tab change returns at once, so the focus and shortcut steps below are skipped for
            // that key press.
            if (keys[3]) {
                this.subTabIndex = this.chartView.selectNext();
                this.reloadView();
                super.canvas.requestRedraw();
                return;
            }

            if (keys[2]) {
                this.subTabIndex = this.chartView.selectPrevious();
                this.reloadView();
                super.canvas.requestRedraw();
                return;
            }
        }

        if (this.marketType == 0) {
            if (this.subTabIndex == 0) {
                if (keys[0] || keys[1]) {
                    this.setActiveChild(this.quotePanel);
                } else if (keys[2] || keys[3]) {
                    this.setActiveChild(this.dataView);
                }
            }
        } else if (this.marketType != 7 && this.marketType != 27) {
            // The common branch moves focus on sub-tabs 0 and 1; markets 0, 7 and 27 only on
            // sub-tab 0.
            if (this.subTabIndex == 0 || this.subTabIndex == 1) {
                if (keys[0] || keys[1]) {
                    this.setActiveChild(this.quotePanel);
                } else if (keys[2] || keys[3]) {
                    this.setActiveChild(this.dataView);
                }
            }
        } else if (this.subTabIndex == 0) {
            if (keys[0] || keys[1]) {
                this.setActiveChild(this.quotePanel);
            } else if (keys[2] || keys[3]) {
                this.setActiveChild(this.dataView);
            }
        }

        // The base class sees the keys before the shortcuts below replace or push scenes.
        super.handleKeys(keys);
        if (keys[4]) {
            super.canvas.removeScene(this, true);
            super.canvas.setScene(new KlineScreen());
        } else if (keys[6]) {
            super.canvas.removeScene(this, true);
            if (super.canvas.getSceneCount() == 1) {
                super.canvas.setScene(new MarketScreen(1110));
            } else {
                this.getCanvas().requestRedraw();
            }
        } else if (keys[5]) {
            super.canvas.setScene(this.tabMenu);
        } else if (keys[9] && AppState.areaNames != null && AppState.areaNames.length > 0) {
            AppState.selectedName = this.nextStockCode();
            AppState.selectedCode = "";
            super.canvas.setScene(new StockDetailPage((byte) 0));
        }

    }

    /**
     * Returns the next entry of AppState.areaNames with wrap-around; callers check the list is
     * non-null and non-empty. An unknown current code counts as index 0, so entry 1 comes back. A
     * blank next entry falls back to entry 0: for ["A","B",""] with B selected, index 2 is blank
     * and "A" is returned.
     */
    private String nextStockCode() {
        int idx;
        if ((idx = findCurrentIndex() + 1) > AppState.areaNames.length - 1) {
            idx = 0;
        }

        if (AppState.areaNames[idx].trim().length() <= 0) {
            idx = 0;
        }

        return AppState.areaNames[idx];
    }

    /**
     * Linear search for selectedName; returns 0 when it is absent, the same value as a match at
     * index 0.
     */
    private static int findCurrentIndex() {
        for (int i = 0; i < AppState.areaNames.length; ++i) {
            if (AppState.selectedName.equals(AppState.areaNames[i])) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Handles keys while a child holds focus. In detail layouts (market 0 on a nonzero tab, other
     * markets on tab 4) and for markets 7 and 27, keys[2] and keys[3] scroll dataView; on the
     * common branch's other tabs those keys end the call early, skipping the repaint. keys[0] and
     * keys[1] reach the base class only when the active child is a TextViewer, SelectableListPanel
     * or TableView.
     */
    public final void handleKeysDelegate(boolean[] keys) {
        if (this.marketType == 0 && this.tabIndex != 0) {
            if (keys[2]) {
                this.dataView.onScroll(2);
            } else if (keys[3]) {
                this.dataView.onScroll(3);
            }

            super.canvas.requestRedraw();
        } else if (this.marketType != 0 && this.tabIndex == 4) {
            if (keys[2]) {
                this.dataView.onScroll(2);
            } else if (keys[3]) {
                this.dataView.onScroll(3);
            }

            super.canvas.requestRedraw();
        } else if (this.marketType != 7 && this.marketType != 27) {
            if (keys[2] || keys[3]) {
                return;
            }
        } else {
            if (keys[2]) {
                this.dataView.onScroll(2);
            } else if (keys[3]) {
                this.dataView.onScroll(3);
            }

            super.canvas.requestRedraw();
        }

        if (keys[0] || keys[1]) {
            if (this.activeChild instanceof TextViewer) {
                super.handleKeysDelegate(keys);
            } else if (this.activeChild instanceof SelectableListPanel) {
                super.handleKeysDelegate(keys);
            } else if (this.activeChild instanceof TableView) {
                super.handleKeysDelegate(keys);
            }
        }

        super.canvas.repaint();
    }

    /**
     * Switches the content for subTabIndex. Each branch detaches the panels of other tabs, then
     * either restores the chart and re-registers requestTask or hides quotePanel and dataView in
     * zero-size rectangles at -140, -140 and attaches its own panel, requesting data if needed.
     * Text panels load their page only when isAtEnd() returns true.
     */
    private void reloadView() {
        // Resetting the counter makes paint and paintOverlay restart their scroll-bar sequence for
        // the newly shown panel.
        AppState.flagThree = 0;
        if (this.marketType == 0) {
            if (this.subTabIndex == 0) {
                this.stockHeader.setTitle(AppState.selectedCode);
                this.removeChild(this.rankTable);
                this.removeChild(this.timeSharePanel);
                this.removeChild(this.miniChart);
                this.quotePanel.setSubMode(this.tabIndex);
                this.quotePanel.applyConfig(AppState.navButtonF);
                this.dataView.setLayoutMode(1);
                this.dataView.applyConfig(AppState.navButtonD);
                this.infoBar.applyConfig(AppState.navButtonH);
                this.chartView.applyConfig(AppState.navButtonJ);
                // The chart batch cancelled when leaving this tab is registered again, so its
                // requests resume.
                this.registerRequest(this.requestTask);
                if (AppState.isBusy) {
                    this.quotePanel.applyConfig(new Rect(AppState.screenWidth - 190, 41, 190, AppState.screenHeight - 27 - 22 - 28 - 25 - 16));
                    this.dataView.applyConfig(new Rect(0, 25, AppState.screenWidth - 190, AppState.screenHeight - 27 - 22 - 28 - 25));
                }
            } else {
                if (this.subTabIndex == 1) {
                    this.stockHeader.setTitle(AppState.selectedCode);
                    // The chart batch is cancelled before the rank list replaces the chart.
                    this.cancelRequest(this.requestTask);
                    this.removeChild(this.timeSharePanel);
                    this.removeChild(this.miniChart);
                    this.quotePanel.applyConfig(new Rect(-140, -140, 0, 0));
                    this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                    this.rankTable.applyConfig(AppState.navButtonK);
                    this.addAndActivateChild(this.rankTable);
                    super.pendingPage.startAnimation();
                    super.addPopup(super.pendingPage);
                    ByteWriter request1 = new ByteWriter(2929);
                    // The first two characters of the code go out as two raw bytes, followed by 1,
                    // start row 0 and 20 rows; the 2929 reply is parsed in applyQuoteData.
                    byte[] market = AppState.selectedName.substring(0, 2).getBytes();
                    request1.writeByte(market[0]);
                    request1.writeByte(market[1]);
                    request1.writeByte(1);
                    request1.writeShort(0);
                    request1.writeShort(20);
                    this.sendMessage(new PacketBuilder(request1, super.state));
                    request1.close();
                    return;
                }

                if (this.subTabIndex == 2) {
                    // Access number 7 is checked for sz codes and 8 for sh codes, other prefixes
                    // need none; on refusal the method returns with subTabIndex already set by the
                    // caller and the previous content left attached.
                    if (AppState.selectedName.toLowerCase().startsWith("sz")) {
                        if (!this.checkAccess(7)) {
                            return;
                        }
                    } else if (AppState.selectedName.toLowerCase().startsWith("sh") && !this.checkAccess(8)) {
                        return;
                    }
                    this.stockHeader.setTitle(AppState.selectedCode);
                    this.cancelRequest(this.requestTask);
                    this.removeChild(this.timeSharePanel);
                    this.removeChild(this.rankTable);
                    this.quotePanel.applyConfig(new Rect(-140, -140, 0, 0));
                    this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                    this.addAndActivateChild(this.miniChart);
                    super.pendingPage.startAnimation();
                    super.addPopup(super.pendingPage);
                    ByteWriter request1;
                    (request1 = new ByteWriter(2932)).writeString(AppState.selectedName.substring(0, 2));
                    request1.writeShort(0);
                    request1.writeShort(30);
                    this.sendMessage(new PacketBuilder(request1, super.state));
                    request1.close();
                    return;
                }

                if (this.subTabIndex == 3) {
                    this.stockHeader.setTitle("财经资讯");
                    this.cancelRequest(this.requestTask);
                    this.removeChild(this.rankTable);
                    this.removeChild(this.miniChart);
                    this.quotePanel.applyConfig(new Rect(-140, -140, 0, 0));
                    this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                    this.addAndActivateChild(this.timeSharePanel);
                    // The address goes into f10Url before loading, because onResponse routes the
                    // reply to timeSharePanel by that field.
                    if (this.timeSharePanel.isAtEnd()) {
                        if (this.marketType == 0) {
                            StringBuffer buffer = new StringBuffer("http://mnews.example/wap/");
                            buffer.append(AppState.themeIndex).append("/market/index.wml");
                            buffer.append("?keytime=").append(AppState.lastMessage);
                            buffer.append(this.stockHeader.getRoundedTime());
                            this.f10Url = buffer.toString();
                        } else {
                            StringBuffer buffer = new StringBuffer("http://mnews.example/wap/");
                            buffer.append(AppState.themeIndex).append("/stock/");
                            buffer.append(AppState.selectedName.substring(0, 2)).append("/");
                            buffer.append(AppState.selectedName.substring(2, AppState.selectedName.length()));
                            buffer.append("/index.wml").append("?keytime=").append(AppState.lastMessage);
                            buffer.append(this.stockHeader.getRoundedTime());
                            this.f10Url = buffer.toString();
                        }

                        this.loadUrlPage(this.f10Url);
                    }
                }
            }
        } else if (this.marketType == 7) {
            if (this.subTabIndex == 0) {
                this.removeChild(this.detailTable);
                this.removeChild(this.timeSharePanel);
                this.removeChild(this.klinePanel);
                this.removeChild(this.rankTable);
                this.quotePanel.setSubMode(this.tabIndex);
                this.quotePanel.applyConfig(AppState.navButtonF);
                this.dataView.setLayoutMode(1);
                this.dataView.applyConfig(AppState.navButtonD);
                this.registerRequest(this.requestTask);
                if (AppState.isBusy) {
                    this.quotePanel.applyConfig(new Rect(AppState.screenWidth - 190, 41, 190, AppState.screenHeight - 27 - 22 - 28 - 25 - 16));
                    this.dataView.applyConfig(new Rect(0, 25, AppState.screenWidth - 190, AppState.screenHeight - 27 - 22 - 28 - 25));
                }
            } else if (this.subTabIndex == 1) {
                this.cancelRequest(this.requestTask);
                this.removeChild(this.timeSharePanel);
                this.removeChild(this.detailTable);
                this.quotePanel.applyConfig(new Rect(-140, -140, 0, 0));
                this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                this.addAndActivateChild(this.klinePanel);
                if (this.klinePanel.isAtEnd()) {
                    // The market 7 news address uses the whole code upper-cased; it is stored in
                    // newsUrl so the reply reaches klinePanel.
                    this.newsUrl = "http://mnews.example/wap/" + AppState.themeIndex + "/spsc/" + AppState.selectedName.toUpperCase() + "/1.wml" + "?keytime=" + AppState.lastMessage +
                            this.stockHeader.getRoundedTime();
                    this.loadUrlPage(this.newsUrl);
                }
            } else {
                if (this.subTabIndex == 2) {
                    this.cancelRequest(this.requestTask);
                    this.removeChild(this.klinePanel);
                    this.removeChild(this.detailTable);
                    this.quotePanel.applyConfig(new Rect(-140, -140, 0, 0));
                    this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                    this.addAndActivateChild(this.timeSharePanel);
                    if (this.timeSharePanel.isAtEnd()) {
                        StringBuffer buffer = new StringBuffer("http://mnews.example/wap/");
                        buffer.append(AppState.themeIndex).append("/market/indexqh.wml");
                        buffer.append("?keytime=").append(AppState.lastMessage);
                        buffer.append(this.stockHeader.getRoundedTime());
                        this.f10Url = buffer.toString();
                        // Markets 7 and 27 share this page address in f10Url, which routes the
                        // reply to timeSharePanel.
                        this.loadUrlPage(this.f10Url);
                    }

                    return;
                }

                if (this.subTabIndex == 3) {
                    this.removeChild(this.timeSharePanel);
                    this.removeChild(this.klinePanel);
                    this.quotePanel.applyConfig(new Rect(-140, -140, 0, 0));
                    this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                    // requestStockQuotes sends a fresh 2939 and 2941 pair whose 2941 reply
                    // rebuilds detailTable; requestTask is not cancelled on this sub-tab.
                    this.requestStockQuotes();
                    this.addAndActivateChild(this.detailTable);
                }
            }
        } else if (this.marketType == 27) {
            if (this.subTabIndex == 0) {
                this.removeChild(this.detailTable);
                this.removeChild(this.timeSharePanel);
                this.removeChild(this.rankTable);
                this.quotePanel.setSubMode(this.tabIndex);
                this.quotePanel.applyConfig(AppState.navButtonF);
                this.dataView.setLayoutMode(1);
                this.dataView.applyConfig(AppState.navButtonD);
                this.registerRequest(this.requestTask);
                if (AppState.isBusy) {
                    this.quotePanel.applyConfig(new Rect(AppState.screenWidth - 190, 41, 190, AppState.screenHeight - 27 - 22 - 28 - 25 - 16));
                    this.dataView.applyConfig(new Rect(0, 25, AppState.screenWidth - 190, AppState.screenHeight - 27 - 22 - 28 - 25));
                }
            } else {
                if (this.subTabIndex == 1) {
                    this.cancelRequest(this.requestTask);
                    this.removeChild(this.timeSharePanel);
                    this.removeChild(this.detailTable);
                    this.quotePanel.applyConfig(new Rect(-140, -140, 0, 0));
                    this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                    // The ten-column headers are set before the first 2100 page arrives, since the
                    // table was created with three.
                    this.rankTable.setHeaders(this.rankHeaders, false);
                    this.requestRankList();
                    this.addAndActivateChild(this.rankTable);
                    return;
                }

                if (this.subTabIndex == 2) {
                    this.cancelRequest(this.requestTask);
                    this.removeChild(this.rankTable);
                    this.removeChild(this.detailTable);
                    this.quotePanel.applyConfig(new Rect(-140, -140, 0, 0));
                    this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                    this.addAndActivateChild(this.timeSharePanel);
                    if (this.timeSharePanel.isAtEnd()) {
                        StringBuffer buffer = new StringBuffer("http://mnews.example/wap/");
                        buffer.append(AppState.themeIndex).append("/market/indexqh.wml");
                        buffer.append("?keytime=").append(AppState.lastMessage);
                        buffer.append(this.stockHeader.getRoundedTime());
                        this.f10Url = buffer.toString();
                        this.loadUrlPage(this.f10Url);
                    }

                    return;
                }

                if (this.subTabIndex == 3) {
                    this.removeChild(this.timeSharePanel);
                    this.removeChild(this.rankTable);
                    this.quotePanel.applyConfig(new Rect(-140, -140, 0, 0));
                    this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                    this.requestStockQuotes();
                    this.addAndActivateChild(this.detailTable);
                }
            }
        } else if (this.subTabIndex == 0) {
            this.removeChild(this.klinePanel);
            this.removeChild(this.financePanel);
            // The common branch keeps tabIndex in step with the sub-tab: 0 here and 1 for sub-tab
            // 1.
            this.tabIndex = 0;
            this.quotePanel.setSubMode(this.tabIndex);
            this.quotePanel.applyConfig(AppState.navButtonF);
            this.dataView.setLayoutMode(1);
            this.dataView.applyConfig(AppState.navButtonD);
            this.infoBar.applyConfig(AppState.navButtonH);
            this.chartView.applyConfig(AppState.navButtonJ);
            this.registerRequest(this.requestTask);
        } else {
            if (this.subTabIndex == 1) {
                // Same access rule as market 0's sub-tab 2: number 7 for sz codes, 8 for sh codes.
                if (AppState.selectedName.toLowerCase().startsWith("sz")) {
                    if (!this.checkAccess(7)) {
                        return;
                    }
                } else if (AppState.selectedName.toLowerCase().startsWith("sh") && !this.checkAccess(8)) {
                    return;
                }
                this.removeChild(this.klinePanel);
                this.removeChild(this.financePanel);
                this.tabIndex = 1;
                this.quotePanel.setSubMode(this.tabIndex);
                this.quotePanel.applyConfig(AppState.navButtonL);
                this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                this.dataView.setLayoutMode(3);
                this.infoBar.applyConfig(new Rect(-140, 0, 0, 0));
                // The full batch is sent only while dataView.getDeltas() returns null; either way
                // loadKlineRequests then replaces requestTask with a registered-only batch, which
                // is registered once more below.
                if (this.dataView.getDeltas() == null) {
                    super.pendingPage.startAnimation();
                    super.addPopup(super.pendingPage);
                    PacketBuilder task = null;
                    Vector packets = new Vector();
                    ByteWriter request1;
                    (request1 = new ByteWriter(2939)).writeString(AppState.selectedName);
                    packets.addElement(request1);
                    ByteWriter request2;
                    (request2 = new ByteWriter(2942)).writeString(AppState.selectedName);
                    request2.writeShort(this.dataView.getCount());
                    packets.addElement(request2);
                    ByteWriter request3;
                    (request3 = new ByteWriter(2204)).writeString(AppState.selectedName);
                    packets.addElement(request3);
                    ByteWriter request4;
                    (request4 = new ByteWriter(2940)).writeString(AppState.selectedName);
                    packets.addElement(request4);
                    // Same bit gates as loadKlineRequests, but these requests send 0 instead of
                    // the point count, and bit 12 also adds a 2931 request for 20 rows starting at
                    // 0.
                    if ((int) (AppState.lastUpdateTime >>> 7 & 1L) == 1 || (int) (AppState.lastUpdateTime >>> 8 & 1L) == 1) {
                        ByteWriter request5;
                        (request5 = new ByteWriter(2915)).writeString(AppState.selectedName);
                        packets.addElement(request5);
                        ByteWriter request6;
                        (request6 = new ByteWriter(2917)).writeString(AppState.selectedName);
                        request6.writeInt(0);
                        packets.addElement(request6);
                    }

                    if ((int) (AppState.lastUpdateTime >>> 12 & 1L) == 1) {
                        ByteWriter request7;
                        (request7 = new ByteWriter(2923)).writeString(AppState.selectedName);
                        request7.writeInt(0);
                        packets.addElement(request7);
                        ByteWriter request8;
                        (request8 = new ByteWriter(2922)).writeString(AppState.selectedName);
                        request8.writeInt(0);
                        packets.addElement(request8);
                        ByteWriter request9;
                        (request9 = new ByteWriter(2924)).writeString(AppState.selectedName);
                        request9.writeInt(0);
                        packets.addElement(request9);
                        ByteWriter request10;
                        (request10 = new ByteWriter(2930)).writeString(AppState.selectedName);
                        packets.addElement(request10);
                        ByteWriter request11;
                        (request11 = new ByteWriter(2931)).writeString(AppState.selectedName);
                        request11.writeShort(0);
                        request11.writeShort(20);
                        packets.addElement(request11);
                    }

                    task = new PacketBuilder(packets, super.state);
                    this.sendMessage(task);
                    this.registerRequest(task);
                    this.requestTask = task;
                }

                this.loadKlineRequests();
                this.setActiveChild(this.chartView);
                this.registerRequest(this.requestTask);
                return;
            }

            if (this.subTabIndex == 2) {
                // The news tab opens only for SZ, SH and HK codes, compared in lower case; for
                // other codes the call returns and nothing is switched.
                if (!AppState.selectedName.toLowerCase().startsWith("sz") && !AppState.selectedName.toLowerCase().startsWith("sh") && !AppState.selectedName.toLowerCase().startsWith("hk")) {
                    return;
                }
                this.cancelRequest(this.requestTask);
                this.removeChild(this.klinePanel);
                this.removeChild(this.financePanel);
                this.quotePanel.applyConfig(new Rect(-140, -140, 0, 0));
                this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                this.infoBar.applyConfig(AppState.navButtonH);
                this.addAndActivateChild(this.klinePanel);
                if (this.klinePanel.isAtEnd()) {
                    // The address goes into newsUrl, which routes the reply to klinePanel.
                    this.newsUrl = "http://mnews.example/wap/" + AppState.themeIndex + "/stock/" + AppState.selectedName.substring(0, 2).toUpperCase() + "/" + AppState.selectedName.substring(2, AppState.selectedName.length()) + "/news/index.wml" + "?keytime=" + AppState.lastMessage + this.stockHeader.getRoundedTime();
                    this.loadUrlPage(this.newsUrl);
                }
            } else if (this.subTabIndex == 3) {
                this.cancelRequest(this.requestTask);
                this.removeChild(this.klinePanel);
                this.removeChild(this.financePanel);
                this.quotePanel.applyConfig(new Rect(-140, -140, 0, 0));
                this.dataView.applyConfig(new Rect(-140, -140, 0, 0));
                this.infoBar.applyConfig(AppState.navButtonH);
                this.addAndActivateChild(this.financePanel);
                if (this.financePanel.isAtEnd()) {
                    StringBuffer buffer = new StringBuffer("http://mnews.example/wap/");
                    buffer.append(AppState.themeIndex).append("/market/zbxw/1.wml");
                    buffer.append("?keytime=").append(AppState.lastMessage);
                    buffer.append(this.stockHeader.getRoundedTime());
                    // The address goes into noticeUrl, which routes the reply to financePanel.
                    this.noticeUrl = buffer.toString();
                    this.loadUrlPage(this.noticeUrl);
                }
            }
        }

    }

    /**
     * Sets chartView's highlighted tab to match subTabIndex before reloadView reads it; chartView
     * must already exist.
     */
    private void setSubTab(int tab) {
        this.subTabIndex = tab;
        this.chartView.setSelectedIndex(this.subTabIndex);
        this.reloadView();
    }

    /**
     * Null addresses are ignored. The address becomes pendingUrl and is sent as a type-999
     * request; onResponse matches the reply's subtitle against f10Url, newsUrl and noticeUrl, so
     * callers store the address in one of those fields first, as each caller here does.
     */
    private void loadUrlPage(String url) {
        if (url != null) {
            this.pendingUrl = url;
            super.pendingPage.startAnimation();
            super.addPopup(super.pendingPage);
            this.sendMessage(new PacketBuilder(url, 999, super.state));
        }
    }

    /**
     * Parses a reply's records in a fixed order: page text (999), match list (2943, which leaves
     * the page), header (2939), limits (2940), trend (2942 with 2957), the market-specific
     * parsers, then the 2100 rank list. The order matters: marketType, decimalPlaces and preClose
     * from 2939 feed everything after it, and 2940's limits feed the chart load.
     */
    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        // The spinner is stopped for every reply, whichever request it answers.
        super.pendingPage.stopAnimation();
        super.removePopup(super.pendingPage);
        if (response.getType() == 999) {
            // The first matching address wins; a reply matching none of the three is not shown.
            if (this.f10Url.equals(response.subtitle)) {
                this.timeSharePanel.loadText(response.getRawData(), this.pendingUrl);
            } else if (this.newsUrl.equals(response.subtitle)) {
                this.klinePanel.loadText(response.getRawData(), this.pendingUrl);
            } else if (this.noticeUrl.equals(response.subtitle)) {
                this.financePanel.loadText(response.getRawData(), this.pendingUrl);
            }
        }

        byte[] listData;
        if ((listData = response.getRecord(2943)) != null) {
            DataReader reader = new DataReader(listData);
            int count = reader.readUnsignedShort();
            String[] codes = new String[count];
            String[] names = new String[count];
            // Each entry is name, code and one skipped byte; the lists open a MatchListScreen in
            // place of this page and the rest of the reply is skipped.
            for (int i = 0; i < count; ++i) {
                names[i] = reader.readUtf();
                codes[i] = reader.readUtf();
                reader.readByte();
            }

            super.canvas.removeScene(this, true);
            super.canvas.setScene(new MatchListScreen(1420, codes, names));
            return;
        }

        byte[] stockData;
        if ((stockData = response.getRecord(2939)) != null && stockData.length > 0) {
            DataReader reader = new DataReader(stockData);
            String codeName = reader.readUtf();
            AppState.selectedCode = reader.readUtf();
            // The record is taken when its code equals selectedName or ends with it, so a short
            // code such as 600000 accepts SH600000, or when forceLoad is set; otherwise the rest
            // of the reply is skipped.
            if (!AppState.selectedName.equals(codeName) && !codeName.endsWith(AppState.selectedName) && !this.forceLoad) {
                return;
            }

            AppState.selectedName = codeName;

            // Moves the code to the end of AppState.recentList: an existing copy is removed first,
            // and when 50 entries are present the oldest at index 0 is dropped before appending.
            for (int i = 0; i < AppState.recentList.size(); ++i) {
                if (AppState.selectedName.equals((String) AppState.recentList.elementAt(i))) {
                    AppState.recentList.removeElementAt(i);
                    break;
                }
            }

            if (AppState.recentList.size() >= 50) {
                AppState.recentList.removeElementAt(0);
            }

            AppState.recentList.addElement(AppState.selectedName);
            // The whole list is written to the record store under STOCK_LATER after each accepted
            // header.
            RmsStore rms1 = new RmsStore("dazhihui");
            ByteWriter writer1;
            (writer1 = new ByteWriter()).writeVector(AppState.recentList);
            rms1.putBytes("STOCK_LATER", writer1.toBytes());
            this.marketType = reader.readByte();
            // Types 7, 8 and 17 share one branch as 7, and SF codes among them become 27.
            if (this.marketType == 7 || this.marketType == 8 || this.marketType == 17) {
                this.marketType = 7;
                if (AppState.selectedName.startsWith("SF")) {
                    this.marketType = 27;
                }
            }

            // The normalized type goes to AppState.flagOne, dataView and quotePanel before the
            // remaining header fields are read.
            AppState.flagOne = this.marketType;
            this.dataView.setTabMode(this.marketType);
            this.quotePanel.setMode(this.marketType);
            this.decimalPlaces = reader.readByte();
            this.unitScale = reader.readUnsignedShort();
            // After preClose, three little-endian ints are skipped before lastPrice.
            this.preClose = reader.readIntLittle();
            reader.readIntLittle();
            reader.readIntLittle();
            reader.readIntLittle();
            this.lastPrice = reader.readIntLittle();
            // chartView is created only once per page, with a bar type chosen by marketType, and
            // added as a child at the end.
            if (this.chartView == null) {
                if (this.marketType == 0) {
                    this.stockHeader.setTitle(AppState.selectedCode);
                    this.chartView = new TradeBar(AppState.navButtonJ, 6000, TradeBar.TYPE_1);
                    if (this.miniChart == null) {
                        this.miniChart = new SelectableListPanel(7000, AppState.navButtonK);
                    }
                } else if (this.marketType == 7) {
                    this.stockHeader.setTitle(AppState.selectedCode);
                    this.chartView = new TradeBar(AppState.navButtonJ, 6000, TradeBar.TYPE_4);
                } else if (this.marketType == 27) {
                    this.stockHeader.setTitle(AppState.selectedCode);
                    this.chartView = new TradeBar(AppState.navButtonJ, 6000, TradeBar.TYPE_3);
                } else {
                    if (!AppState.selectedName.startsWith("SH") && !AppState.selectedName.startsWith("SZ")) {
                        this.stockHeader.setTitle(AppState.selectedCode);
                    } else {
                        // SH and SZ codes show the code without its prefix in parentheses after
                        // the name; for SH600000 the title ends in "(600000)".
                        this.stockHeader.setTitle(AppState.selectedCode + "(" + AppState.selectedName.substring(2) + ")");
                    }

                    this.chartView = new TradeBar(AppState.navButtonJ, 6000, 0);
                    // Since + binds tighter than <<, fontHeight 16 gives (16 + 2) << 2 = 72, so y
                    // = 25 + 72 + 5 = 102 and, on a 320-pixel screen, height = 320 - 52 - 25 - 72
                    // - 5 - 25 = 141.
                    AppState.navButtonM = new Rect(0, 25 + (AppState.fontHeight + 2 << 2) + 5, AppState.screenWidth, AppState.screenHeight - 52 - 25 - (AppState.fontHeight + 2 << 2) - 5 - 25);
                    if (this.miniChart == null) {
                        this.miniChart = new SelectableListPanel(7000, AppState.navButtonM);
                    }
                }

                this.addChild(this.chartView);
            }
        }

        byte[] limitData;
        if ((limitData = response.getRecord(2940)) != null && limitData.length > 0) {
            DataReader reader = new DataReader(limitData);
            // One leading byte is skipped; the limits, average and open are picked from fixed
            // positions among nine ints.
            reader.readByte();
            this.upperLimit = reader.readIntLittle();
            reader.readIntLittle();
            this.avgPrice = reader.readIntLittle();
            this.openPrice = reader.readIntLittle();
            this.lowerLimit = reader.readIntLittle();
            reader.readIntLittle();
            reader.readIntLittle();
            reader.readIntLittle();
            reader.readIntLittle();
        }

        byte[] trendData;
        if ((trendData = response.getRecord(2942)) != null) {
            // An empty trend record replaces the page with a message screen, and the rest of the
            // reply is skipped.
            if (trendData.length == 0) {
                super.canvas.removeScene(this, true);
                super.canvas.setScene(new MessageScreen(911, "您请求的数据不存在！"));
                return;
            }

            byte[] scaleData;
            // volumeScale is updated before loadQuotes and the follow-up requests use it.
            if ((scaleData = response.getRecord(2957)) != null && scaleData.length > 0) {
                this.volumeScale = new DataReader(scaleData).readIntLittle();
            }

            if (this.marketType != 7 && this.marketType != 27) {
                // The stock branch draws the trend against preClose, then registers a refresh
                // batch like loadTimeShare's, minus the 2939 request and carrying the current
                // point count.
                this.dataView.loadQuotes(trendData, (byte) this.decimalPlaces, this.upperLimit, this.preClose, this.lowerLimit, this.volumeScale, this.avgPrice, this.openPrice);
                PacketBuilder task = null;
                Vector packets = new Vector();
                ByteWriter request1;
                (request1 = new ByteWriter(2940)).writeString(AppState.selectedName);
                packets.addElement(request1);
                ByteWriter request2;
                (request2 = new ByteWriter(2942)).writeString(AppState.selectedName);
                request2.writeShort(this.dataView.getCount());
                packets.addElement(request2);
                ByteWriter request3;
                (request3 = new ByteWriter(2203)).writeString(AppState.selectedName);
                packets.addElement(request3);
                ByteWriter request4;
                (request4 = new ByteWriter(2204)).writeString(AppState.selectedName);
                packets.addElement(request4);
                ByteWriter request5;
                (request5 = new ByteWriter(2206)).writeString(AppState.selectedName);
                packets.addElement(request5);
                ByteWriter request6;
                (request6 = new ByteWriter(2941)).writeString(AppState.selectedName);
                request6.writeInt(0);
                request6.writeShort(30);
                packets.addElement(request6);
                ByteWriter request7;
                (request7 = new ByteWriter(2957)).writeString(AppState.selectedName);
                request7.writeInt(this.volumeScale);
                packets.addElement(request7);
                if (AppState.selectedName.equals("SH000001") || AppState.selectedName.endsWith("399001")) {
                    ByteWriter request8;
                    (request8 = new ByteWriter(2965)).writeString(AppState.selectedName);
                    request8.writeShort(this.dataView.getCount());
                    packets.addElement(request8);
                }

                task = new PacketBuilder(packets, super.state);
                this.registerRequest(task);
                this.requestTask = task;
            } else {
                // Markets 7 and 27 use lastPrice as the chart base when it is nonzero and preClose
                // otherwise.
                if (this.lastPrice != 0) {
                    this.dataView.loadQuotes(trendData, (byte) this.decimalPlaces, this.upperLimit, this.lastPrice, this.lowerLimit, this.volumeScale, this.avgPrice, this.openPrice);
                } else {
                    this.dataView.loadQuotes(trendData, (byte) this.decimalPlaces, this.upperLimit, this.preClose, this.lowerLimit, this.volumeScale, this.avgPrice, this.openPrice);
                }

                // The four-request refresh batch for markets 7 and 27 is registered without
                // sending; the spinner started here is stopped a few lines down.
                super.pendingPage.startAnimation();
                super.addPopup(super.pendingPage);
                PacketBuilder task = null;
                ByteWriter[] packets = new ByteWriter[4];
                packets[0] = new ByteWriter(2942);
                packets[0].writeString(AppState.selectedName);
                packets[0].writeShort(this.dataView.getCount());
                packets[1] = new ByteWriter(2940);
                packets[1].writeString(AppState.selectedName);
                packets[2] = new ByteWriter(2939);
                packets[2].writeString(AppState.selectedName);
                packets[3] = new ByteWriter(2957);
                packets[3].writeString(AppState.selectedName);
                packets[3].writeInt(this.volumeScale);
                task = new PacketBuilder(packets, super.state);
                this.registerRequest(task);
                this.requestTask = task;
            }

            // Focus goes to the chart only while the chart tab is showing.
            if (this.subTabIndex == 0) {
                this.setActiveChild(this.dataView);
            }

            super.pendingPage.stopAnimation();
            super.removePopup(super.pendingPage);
        }

        if (this.marketType == 0) {
            if (!AppState.selectedName.startsWith("SH") && !AppState.selectedName.startsWith("SZ")) {
                // The swap is permanent for this page: later replies keep using indexMenuItems.
                this.stockMenuItems = this.indexMenuItems;
            }

            this.tabMenu.setItems(this.stockMenuItems, false);
            this.applyQuoteData(response);
            // The 190-pixel wide layout is reapplied after each reply while market 0 is on its
            // chart tab.
            if (AppState.isBusy && this.tabIndex == 0 && this.subTabIndex == 0) {
                this.quotePanel.applyConfig(new Rect(AppState.screenWidth - 190, 41, 190, AppState.screenHeight - 27 - 22 - 28 - 25 - 16));
                this.dataView.applyConfig(new Rect(0, 25, AppState.screenWidth - 190, AppState.screenHeight - 27 - 22 - 28 - 25));
            }
        } else if (this.marketType != 7 && this.marketType != 27) {
            // Menu for the common branch: HK and FE codes get indexMenuItems; SH12, SH01, SZ11 and
            // SZ10 codes get sectorMenuItems; A-share codes get trading labels in front (three
            // with an account session, one without); other codes get menuItems as is.
            if (!AppState.selectedName.startsWith("HK") && !AppState.selectedName.startsWith("FE")) {
                if (!AppState.selectedName.startsWith("SH12") && !AppState.selectedName.startsWith("SH01") && !AppState.selectedName.startsWith("SZ11") && !AppState.selectedName.startsWith("SZ10")) {
                    if (StockCodes.isAShareCode(AppState.selectedName)) {
                        if (AccountUtil.hasSession()) {
                            String[] items = new String[3 + this.menuItems.length];
                            System.arraycopy(this.menuItems, 0, items, 3, this.menuItems.length);
                            items[0] = "委托买入";
                            items[1] = "委托卖出";
                            items[2] = "委托撤单";
                            this.tabMenu.setItems(items, true);
                            // The volume submenu is attached at the position of menuItems[0] in
                            // the new array (3, 1 or 0), and only while menuItems still holds more
                            // than five entries.
                            if (this.menuItems.length > 5) {
                                this.tabMenu.addItem(this.volumeMenuItems, 3);
                            }
                        } else {
                            String[] items = new String[1 + this.menuItems.length];
                            System.arraycopy(this.menuItems, 0, items, 1, this.menuItems.length);
                            items[0] = "委托交易";
                            this.tabMenu.setItems(items, true);
                            if (this.menuItems.length > 5) {
                                this.tabMenu.addItem(this.volumeMenuItems, 1);
                            }
                        }
                    } else {
                        this.tabMenu.setItems(this.menuItems, true);
                        if (this.menuItems.length > 5) {
                            this.tabMenu.addItem(this.volumeMenuItems, 0);
                        }
                    }
                } else {
                    this.menuItems = this.sectorMenuItems;
                    this.tabMenu.setItems(this.menuItems, true);
                }
            } else {
                this.menuItems = this.indexMenuItems;
                this.tabMenu.setItems(this.menuItems, true);
            }

            // With AppState.isBusy, tab 1 on the chart tab is reset to the standard chart
            // rectangles.
            if (AppState.isBusy && this.tabIndex == 1 && this.subTabIndex == 0) {
                this.quotePanel.applyConfig(AppState.navButtonF);
                this.dataView.setLayoutMode(1);
                this.dataView.applyConfig(AppState.navButtonD);
            }

            this.applyDetailData(response);
        } else {
            // Markets 7 and 27 use the three-entry menu that handler 3000 reads by position.
            this.tabMenu.setItems(this.fundMenuItems, false);
            this.applyRankData(response);
            if (AppState.isBusy && this.tabIndex != 2) {
                this.quotePanel.applyConfig(new Rect(AppState.screenWidth - 190, 41, 190, AppState.screenHeight - 27 - 22 - 28 - 25 - 16));
                this.dataView.applyConfig(new Rect(0, 25, AppState.screenWidth - 190, AppState.screenHeight - 27 - 22 - 28 - 25));
            }
        }

        byte[] rankData;
        if ((rankData = response.getRecord(2100)) != null) {
            DataReader reader = new DataReader(rankData);
            int count = reader.readUnsignedShort();
            String[][] items = new String[count][10];
            String[] keys = new String[count];
            int[][] values = new int[count][10];
            int limit = count - 1;
            // A full page of 20 rows turns on wrap-around in rankTable; a shorter page turns it
            // off.
            if (count == 20) {
                this.rankTable.setWrapAround(true);
            } else {
                this.rankTable.setWrapAround(false);
            }

            // rows arrive in reverse order
            for (int j = limit; j >= 0; --j) {
                // Math.abs(j - limit) counts up from 0 as j counts down, so the k-th row read is
                // stored at index k and keys, items and values stay parallel.
                keys[Math.abs(j - limit)] = reader.readUtf();
                items[Math.abs(j - limit)][0] = reader.readUtf();
                // Column 0's colour depends on the code, SH000300 having its own, and is
                // overridden when the row's trailing flag byte is 1.
                if (keys[Math.abs(j - limit)].equals("SH000300")) {
                    values[Math.abs(j - limit)][0] = 16776960;
                } else {
                    values[Math.abs(j - limit)][0] = 65535;
                }

                int dec = reader.readByte();
                int price = reader.readIntLittle();
                int prev = reader.readIntLittle();
                // Columns 1 to 4 use the row's own decimal count; columns 1 to 3 share the colour
                // of price against the row's previous price.
                items[Math.abs(j - limit)][1] = TextUtil.formatOrDash(price, dec);
                values[Math.abs(j - limit)][1] = TextUtil.diffColor(price, prev);
                items[Math.abs(j - limit)][2] = TextUtil.formatPercentValue(price, prev);
                values[Math.abs(j - limit)][2] = values[Math.abs(j - limit)][1];
                items[Math.abs(j - limit)][3] = TextUtil.formatDifference(price, prev, dec);
                values[Math.abs(j - limit)][3] = values[Math.abs(j - limit)][1];
                items[Math.abs(j - limit)][4] = TextUtil.formatOrDash(prev, dec);
                values[Math.abs(j - limit)][4] = 16777215;
                items[Math.abs(j - limit)][5] = StockUtils.formatAmount(TextUtil.decodePacked(reader.readIntLittle()));
                values[Math.abs(j - limit)][5] = 16776960;
                // Column 6 multiplies the decoded amount by 10000 as a long before formatting;
                // column 5 uses it unscaled.
                items[Math.abs(j - limit)][6] = StockUtils.formatAmount(TextUtil.decodePacked(reader.readIntLittle()) * 10000L);
                values[Math.abs(j - limit)][6] = 65535;
                int high = reader.readIntLittle();
                items[Math.abs(j - limit)][7] = TextUtil.formatOrDash(high, dec);
                values[Math.abs(j - limit)][7] = TextUtil.diffColor(high, prev);
                int low = reader.readIntLittle();
                items[Math.abs(j - limit)][8] = TextUtil.formatOrDash(low, dec);
                values[Math.abs(j - limit)][8] = TextUtil.diffColor(low, prev);
                if (reader.readByte() == 1) {
                    values[Math.abs(j - limit)][0] = 16777215;
                }

                items[Math.abs(j - limit)][9] = keys[Math.abs(j - limit)];
                values[Math.abs(j - limit)][9] = 16776960;
            }

            // A trailing count not larger than the row count gives freshly copied arrays;
            // otherwise the parsed arrays are used directly. Either way rankCodes lines up with
            // the table rows.
            if (reader.readUnsignedShort() <= count) {
                String[][] copiedItems = new String[count][10];
                this.rankCodes = new String[count];
                int[][] copiedValues = new int[count][10];

                for (int i = 0; i < count; ++i) {
                    for (int i1 = 0; i1 < 10; ++i1) {
                        copiedItems[i][i1] = items[i][i1];
                        copiedValues[i][i1] = values[i][i1];
                    }

                    this.rankCodes[i] = keys[i];
                }

                this.rankTable.setData(copiedItems, copiedValues);
                return;
            }

            this.rankCodes = keys;
            this.rankTable.setData(items, values);
        }

    }

    /**
     * Fills the market-0 widgets from records 2203, 2206, 2929, 2932 and 2965. The first two share
     * one 13-slot array: when both arrive, 2206 writes into the array 2203 filled and the panel
     * receives it twice, complete the second time. prevClose is set only from 2203, so without it
     * the 2206 colours compare against 0.
     */
    private void applyQuoteData(ResponseData response) {
        String[] values = null;
        int[] colors = null;
        int prevClose = 0;
        byte[] data;
        if ((data = response.getRecord(2203)) != null) {
            values = new String[13];

            for (int k = 0; k < values.length; ++k) {
                values[k] = "";
            }

            colors = new int[13];
            DataReader reader = new DataReader(data);
            int price = reader.readIntLittle();
            reader.readIntLittle();
            values[3] = TextUtil.longOrDash(TextUtil.decodePacked(reader.readIntLittle()));
            colors[3] = 65535;
            int high = reader.readIntLittle();
            int low = reader.readIntLittle();
            int open = reader.readIntLittle();
            prevClose = reader.readIntLittle();
            reader.readIntLittle();
            // Slots 0 to 5 hold open, change, percent, decoded volume, high and low, coloured
            // against prevClose except slot 3.
            values[0] = TextUtil.formatOrDash(open, this.decimalPlaces);
            colors[0] = TextUtil.diffColor(open, prevClose);
            values[1] = TextUtil.formatDifference(price, prevClose, this.decimalPlaces);
            colors[1] = TextUtil.diffColor(price, prevClose);
            values[2] = TextUtil.formatPercent(price, prevClose);
            colors[2] = TextUtil.diffColor(price, prevClose);
            values[4] = TextUtil.formatOrDash(high, this.decimalPlaces);
            colors[4] = TextUtil.diffColor(high, prevClose);
            values[5] = TextUtil.formatOrDash(low, this.decimalPlaces);
            colors[5] = TextUtil.diffColor(low, prevClose);
            this.quotePanel.setLabels(values, colors);
        }

        if ((data = response.getRecord(2206)) != null) {
            if (values == null) {
                values = new String[13];

                for (int k = 0; k < values.length; ++k) {
                    values[k] = "";
                }

                colors = new int[13];
            }

            DataReader reader = new DataReader(data);
            values[10] = String.valueOf(reader.readUnsignedShort());
            values[11] = String.valueOf(reader.readUnsignedShort());
            values[12] = String.valueOf(reader.readUnsignedShort());
            int firstPrice = reader.readIntLittle();
            int secondPrice = reader.readIntLittle();
            values[7] = TextUtil.intOrDash(reader.readIntLittle());
            // Slots 6 and 7 reuse slot 0's colour, which stays 0 when the 2203 record was absent.
            colors[7] = colors[0];
            values[6] = TextUtil.intOrDash(reader.readIntLittle());
            colors[6] = colors[0];
            values[8] = TextUtil.formatOrDash(firstPrice, this.decimalPlaces);
            values[9] = TextUtil.formatOrDash(secondPrice, this.decimalPlaces);
            colors[10] = 16711680;
            colors[11] = 65535;
            colors[12] = 65280;
            colors[8] = TextUtil.diffColor(firstPrice, prevClose);
            colors[9] = TextUtil.diffColor(secondPrice, prevClose);
            this.quotePanel.setLabels(values, colors);
        }

        if ((data = response.getRecord(2929)) != null) {
            DataReader reader = new DataReader(data);
            int len = reader.readUnsignedShort();
            String[][] items = new String[len][3];
            int[][] colors2 = new int[len][3];
            this.rankCodes = new String[len];

            for (int j = 0; j < len; ++j) {
                this.rankCodes[j] = reader.readUtf();
                items[j][0] = reader.readUtf();
                // Column 2 is formatted with two decimals whatever decimalPlaces is.
                items[j][2] = TextUtil.formatOrDash(reader.readIntLittle(), 2);
                int pct = reader.readShort();
                // The change arrives as a short and is offset by 10000, so formatPercent and
                // diffColor compare 10000 + pct with 10000: pct 250 compares 10250 with 10000, a
                // rise, and pct -250 a fall.
                items[j][1] = TextUtil.formatPercent(pct + 10000, 10000);
                colors2[j][0] = 16776960;
                colors2[j][1] = TextUtil.diffColor(pct + 10000, 10000);
                colors2[j][2] = 16777215;
            }

            this.rankTable.setData(items, colors2);
        }

        if ((data = response.getRecord(2932)) != null) {
            DataReader reader = new DataReader(data);
            reader.readUnsignedShort();
            int len = reader.readUnsignedShort();
            String[][] items = new String[len][5];
            this.stockCodes = new String[len];

            // Rows are stored from the last index down, and stockCodes gets the same index for
            // handler 7006.
            for (int j = len - 1; j >= 0; --j) {
                items[j][4] = reader.readUtf();
                this.stockCodes[j] = items[j][4];
                items[j][1] = reader.readUtf();
                items[j][2] = String.valueOf(reader.readByte()).trim();
                String time;
                // The time is a number such as 935 or 1430, shown as "9:35" or "14:30"; other
                // lengths leave the cell null.
                if ((time = String.valueOf(reader.readUnsignedShort())).length() == 4) {
                    items[j][0] = time.substring(0, 2) + ":" + time.substring(2, 4);
                } else if (time.length() == 3) {
                    items[j][0] = time.substring(0, 1) + ":" + time.substring(1, 3);
                }

                items[j][3] = String.valueOf(reader.readIntLittle());
            }

            this.miniChart.setTableRows(items);
        }

        if ((data = response.getRecord(2965)) != null) {
            DataReader reader = new DataReader(data);
            int len = reader.readUnsignedShort();
            int[] enabled = new int[len];

            for (int j = 0; j < len; ++j) {
                enabled[j] = reader.readByte();
            }

            this.dataView.loadOffsets(enabled);
        }

    }

    /**
     * Fills the common-branch widgets from up to eleven optional record types. preClose is set
     * from 2203 and again from 2204, and later records (2915, 2941, 2916, 2930) colour prices
     * against it, so the order of the blocks matters.
     */
    private void applyDetailData(ResponseData response) {
        String[] labels = null;
        byte[] data;
        if ((data = response.getRecord(2203)) != null) {
            labels = new String[13];

            for (int i = 0; i < labels.length; ++i) {
                labels[i] = "";
            }

            int[] colors = new int[13];
            DataReader reader = new DataReader(data);
            int price = reader.readIntLittle();
            int volume = reader.readIntLittle();
            reader.readIntLittle();
            int high = reader.readIntLittle();
            int low = reader.readIntLittle();
            int open = reader.readIntLittle();
            this.preClose = reader.readIntLittle();
            int shares = reader.readIntLittle();
            reader.readIntLittle();
            int amount = reader.readIntLittle();
            reader.readIntLittle();
            reader.readIntLittle();
            reader.readIntLittle();
            reader.readIntLittle();
            int innerVolume = reader.readIntLittle();
            int lastVolume = reader.readIntLittle();
            labels[0] = TextUtil.formatOrDash(open, this.decimalPlaces);
            colors[0] = TextUtil.diffColor(open, this.preClose);
            // The current-price slot comes from dataView's last value, while change and percent
            // still use the record's own price.
            int currentPrice = this.dataView.getLastValue();
            labels[1] = TextUtil.formatOrDash(currentPrice, this.decimalPlaces);
            colors[1] = TextUtil.diffColor(currentPrice, this.preClose);
            labels[2] = TextUtil.formatDifference(price, this.preClose, this.decimalPlaces);
            colors[2] = TextUtil.diffColor(price, this.preClose);
            labels[3] = TextUtil.formatPercent(price, this.preClose);
            colors[3] = TextUtil.diffColor(price, this.preClose);
            labels[4] = TextUtil.intOrDash(volume);
            colors[4] = 5439487;
            labels[5] = TextUtil.intOrDash(lastVolume);
            colors[5] = 5439487;
            // Slot 6 compares volume + shares with shares; volume 50 and shares 1000 compare 1050
            // with 1000.
            labels[6] = TextUtil.formatPercent(volume + shares, shares);
            colors[6] = 16776960;
            // The amount is divided by 100 and shown with two decimals.
            labels[7] = TextUtil.formatOrDash(amount / 100, 2);
            colors[7] = 16776960;
            labels[8] = TextUtil.intOrDash(innerVolume);
            colors[8] = 65280;
            // Slot 9 is the volume not counted in innerVolume.
            labels[9] = TextUtil.intOrDash(volume - innerVolume);
            colors[9] = 16711680;
            labels[10] = TextUtil.formatOrDash(high, this.decimalPlaces);
            colors[10] = TextUtil.diffColor(high, this.preClose);
            labels[11] = TextUtil.formatOrDash(low, this.decimalPlaces);
            colors[11] = TextUtil.diffColor(low, this.preClose);
            labels[12] = TextUtil.formatOrDash(this.preClose, this.decimalPlaces);
            colors[12] = 16777215;
            this.quotePanel.setLabels(labels, colors);
            String[] summary = new String[3];
            int[] summaryColors = new int[3];
            summary[0] = labels[0];
            summaryColors[0] = colors[0];
            summary[1] = labels[3];
            summaryColors[1] = colors[3];
            summary[2] = labels[4];
            // HK codes are moved to tab 2 unless already on tab 2 or 3.
            if (AppState.selectedName.startsWith("HK") && this.tabIndex != 2 && this.tabIndex != 3) {
                this.tabIndex = 2;
                this.quotePanel.setSubMode(2);
            }
        }

        if ((data = response.getRecord(2204)) != null) {
            String[] upperLabels = new String[20];
            String[] lowerLabels = new String[20];
            int[] upperColors = new int[10];
            int[] lowerColors = new int[10];
            DataReader reader = new DataReader(data);
            this.preClose = reader.readIntLittle();
            int count = reader.readUnsignedShort();
            // Levels arrive as price and volume pairs, so labels holds two slots per level: price
            // at 2i and volume at 2i + 1.
            labels = new String[count << 1];

            for (int i = 0; i < labels.length; ++i) {
                labels[i] = "";
            }

            int[] levelColors = new int[count];

            for (int i = 0; i < count; ++i) {
                int price = reader.readIntLittle();
                labels[i << 1] = TextUtil.formatOrDash(price, this.decimalPlaces);
                labels[(i << 1) + 1] = TextUtil.intOrDash(reader.readIntLittle());
                levelColors[i] = TextUtil.diffColor(price, this.preClose);
            }

            this.quotePanel.setPairs(labels, levelColors);

            // With ten levels the first five pairs (slots 0 to 9) move to lowerLabels slots 10 to
            // 19 and the last five (slots 10 to 19) to upperLabels slots 0 to 9; the colours
            // follow the same halves.
            for (int i = 0; i < count / 2; ++i) {
                lowerLabels[(i << 1) + 10] = labels[i << 1];
                lowerLabels[(i << 1) + 1 + 10] = labels[(i << 1) + 1];
                upperLabels[i << 1] = labels[(i << 1) + 10];
                upperLabels[(i << 1) + 1] = labels[(i << 1) + 1 + 10];
                lowerColors[i + 5] = levelColors[i];
                upperColors[i] = levelColors[i + 5];
            }

            byte[] levelData;
            // After four skipped ints, 2915 fills the other halves: levels 0 to 4 go to
            // lowerLabels slots 0 to 9 and lowerColors 0 to 4, levels 5 and up to upperLabels from
            // slot 10 and upperColors from index 5.
            if ((levelData = response.getRecord(2915)) != null) {
                DataReader levelReader = new DataReader(levelData);
                levelReader.readIntLittle();
                levelReader.readIntLittle();
                levelReader.readIntLittle();
                levelReader.readIntLittle();
                int levels = levelReader.readUnsignedShort();

                for (int i = 0; i < levels; ++i) {
                    int price = levelReader.readIntLittle();
                    if (i < 5) {
                        lowerLabels[i << 1] = TextUtil.formatOrDash(price, this.decimalPlaces);
                        lowerColors[i] = TextUtil.diffColor(price, this.preClose);
                    } else {
                        upperLabels[i << 1] = TextUtil.formatOrDash(price, this.decimalPlaces);
                        upperColors[i] = TextUtil.diffColor(price, this.preClose);
                    }

                    int volume = levelReader.readIntLittle();
                    if (i < 5) {
                        lowerLabels[(i << 1) + 1] = TextUtil.intOrDash(volume);
                    } else {
                        upperLabels[(i << 1) + 1] = TextUtil.intOrDash(volume);
                    }
                }
            }

            this.quotePanel.setChartData(upperLabels, upperColors, lowerLabels, lowerColors);
        }

        if ((data = response.getRecord(2941)) != null && data.length > 0) {
            DataReader reader = new DataReader(data);
            reader.readByte();
            reader.readIntLittle();
            int count = reader.readUnsignedShort();
            String[][] timeLabels = new String[count][3];
            int[] colors = new int[count];
            int[] colors2 = new int[count];
            String lastLabel = "";

            for (int i = 0; i < count; ++i) {
                int time = reader.readIntLittle();
                int price = reader.readIntLittle();
                int volume = reader.readIntLittle();
                // Times below 10000 are hour and minute, shown as HH:MM. Longer times are
                // HH:MM:SS; a row in the same minute as the last full label shows only ":SS",
                // except the second-last row, which repeats the full label. Example: 93005, 93012,
                // 93105 give "09:30", ":12", "09:31".
                if (time < 10000) {
                    timeLabels[i][0] = formatTime(time);
                } else {
                    if (formatTime(time).startsWith(lastLabel)) {
                        if (i == count - 2) {
                            timeLabels[i][0] = lastLabel;
                        } else {
                            timeLabels[i][0] = formatTime(time).substring(5, 8);
                        }
                    } else {
                        lastLabel = formatTime(time).substring(0, 5);
                        timeLabels[i][0] = lastLabel;
                    }

                    // At row 0 lastLabel is still empty and every string starts with it, so this
                    // block sets the first full label; without it the first row would show only
                    // seconds.
                    if (i == 0) {
                        lastLabel = formatTime(time).substring(0, 5);
                        timeLabels[i][0] = lastLabel;
                    }
                }

                // the top bit of the price marks the trade direction
                timeLabels[i][1] = TextUtil.formatOrDash(price & Integer.MAX_VALUE, this.decimalPlaces);
                colors[i] = TextUtil.diffColor(price & Integer.MAX_VALUE, this.preClose);
                timeLabels[i][2] = TextUtil.intOrDash(volume);
                // Row 0 keeps colour 0 in colors2; later rows take their direction colour from the
                // price's top bit.
                if (i != 0) {
                    if (price >>> 31 == 1) {
                        colors2[i] = 16711680;
                    } else {
                        colors2[i] = 65280;
                    }
                }
            }

            if (labels.length > 0) {
                this.quotePanel.setTableData(timeLabels, colors, colors2);
            }
        }

        if ((data = response.getRecord(2916)) != null) {
            DataReader reader = new DataReader(data);
            reader.readIntLittle();
            int count = reader.readUnsignedShort();
            int[][] ticks = new int[count][3];

            for (int i = 0; i < count; ++i) {
                ticks[i][0] = reader.readIntLittle();
                ticks[i][1] = reader.readIntLittle();
                // Volumes are divided by 100 and a result of 0 is shown as 1, so every row shows
                // at least 1.
                ticks[i][2] = reader.readIntLittle() / 100;
                if (ticks[i][2] == 0) {
                    ticks[i][2] = 1;
                }
            }

            int[] priceColors = new int[ticks.length];
            if (ticks.length > 0) {
                for (int i = 0; i < ticks.length; ++i) {
                    priceColors[i] = TextUtil.diffColor(ticks[i][1], this.preClose);
                }
            }

            int[] changeColors = new int[count];
            if (count > 0) {
                // Each price is compared with the previous row and the last colour is kept while
                // the price is unchanged; the first row is compared with preClose.
                int color = TextUtil.diffColor(ticks[0][1], this.preClose);
                changeColors[0] = color;
                if (ticks.length > 0) {
                    for (int i = 1; i < ticks.length; ++i) {
                        if (ticks[i][1] != ticks[i - 1][1]) {
                            color = TextUtil.diffColor(ticks[i][1], ticks[i - 1][1]);
                        }

                        changeColors[i] = color;
                    }
                }
            }

            String[][] tickLabels = new String[count][3];
            int running = 0;

            for (int i = 0; i < count; ++i) {
                // Rows sharing the previous row's time are numbered instead of timed: times T, T,
                // T, U give formatted T, "2", "3", formatted U.
                if (i > 0 && ticks[i - 1][0] == ticks[i][0]) {
                    if (running == 0) {
                        running = 2;
                    } else {
                        ++running;
                    }

                    tickLabels[i][0] = String.valueOf(running);
                } else {
                    running = 0;
                    tickLabels[i][0] = TextUtil.formatTime(ticks[i][0]);
                }

                tickLabels[i][1] = TextUtil.formatOrDash(ticks[i][1], this.decimalPlaces);
                tickLabels[i][2] = TextUtil.intOrDash(ticks[i][2]);
            }

            this.quotePanel.setTableData(tickLabels, priceColors, changeColors);
        }

        if ((data = response.getRecord(2917)) != null && data.length != 0) {
            DataReader reader = new DataReader(data);
            reader.readIntLittle();
            int count = reader.readByte();
            String[] sellInfo = null;
            String[] sellQueue = null;
            String[] buyInfo = null;
            String[] buyQueue = null;

            // Each entry is a side byte (0 for the buy arrays, anything else for sell), price,
            // order count and a volume array. setChartTexts runs after each entry, so the first
            // call carries one side and the last call carries both.
            for (int i = 0; i < count; ++i) {
                int side = reader.readByte();
                int price = reader.readIntLittle();
                int orders = reader.readIntLittle();
                int[] vol = reader.readIntArray();
                if (side == 0) {
                    (buyInfo = new String[2])[0] = TextUtil.formatOrDash(price, this.decimalPlaces);
                    buyInfo[1] = String.valueOf(orders);
                    if (vol.length > 0) {
                        buyQueue = new String[vol.length];

                        for (int j = 0; j < vol.length; ++j) {
                            buyQueue[j] = this.formatVolume(vol[j]);
                        }
                    }
                } else {
                    (sellInfo = new String[2])[0] = TextUtil.formatOrDash(price, this.decimalPlaces);
                    sellInfo[1] = String.valueOf(orders);
                    if (vol.length > 0) {
                        sellQueue = new String[vol.length];

                        for (int j = 0; j < vol.length; ++j) {
                            sellQueue[j] = this.formatVolume(vol[j]);
                        }
                    }
                }

                this.quotePanel.setChartTexts(sellInfo, sellQueue, buyInfo, buyQueue);
            }
        }

        if ((data = response.getRecord(2923)) != null) {
            // A 2923 record also rebuilds and registers the refresh batch through
            // loadKlineRequests, replacing requestTask.
            this.dataView.loadBids(data);
            this.loadKlineRequests();
        }

        if ((data = response.getRecord(2922)) != null) {
            this.dataView.loadValues(data);
        }

        if ((data = response.getRecord(2924)) != null) {
            this.dataView.loadRanges(data);
        }

        if ((data = response.getRecord(2931)) != null) {
            DataReader reader = new DataReader(data);

            // Exactly ten unsigned shorts fill levelFlags, followed by one skipped short and the
            // entry count.
            for (int i = 0; i < this.levelFlags.length; ++i) {
                this.levelFlags[i] = reader.readUnsignedShort();
            }

            this.quotePanel.setLevels(this.levelFlags);
            reader.readUnsignedShort();
            int count = reader.readUnsignedShort();
            String[][] alertEntries = new String[count][3];

            // Entries are stored from the last index down, with the same time split as the 2932
            // rows.
            for (int i = count - 1; i >= 0; --i) {
                alertEntries[i][1] = String.valueOf(reader.readByte()).trim();
                String alertTime;
                if ((alertTime = String.valueOf(reader.readUnsignedShort())).length() == 4) {
                    alertEntries[i][0] = alertTime.substring(0, 2) + ":"
                            + alertTime.substring(2, 4);
                } else if (alertTime.length() == 3) {
                    alertEntries[i][0] = alertTime.substring(0, 1) + ":"
                            + alertTime.substring(1, 3);
                }

                alertEntries[i][2] = String.valueOf(reader.readIntLittle());
            }

            // The same entries go to both quotePanel and miniChart, which then switches to display
            // style 2.
            this.quotePanel.setScoreRows(alertEntries);
            this.miniChart.setDetailRows(alertEntries);
            this.miniChart.setDisplayStyle(2);
        }

        if ((data = response.getRecord(2930)) != null) {
            DataReader reader = new DataReader(data);
            // Twelve fields: the prices at 1 and 3 use decimalPlaces and are coloured against
            // preClose, field 4 is a short shown with three decimals, and the rest are raw
            // integers.
            String[] fields = new String[12];
            fields[0] = String.valueOf(reader.readIntLittle());
            int firstPrice = reader.readIntLittle();
            fields[1] = TextUtil.formatOrDash(firstPrice, this.decimalPlaces);
            fields[2] = String.valueOf(reader.readIntLittle());
            int secondPrice = reader.readIntLittle();
            fields[3] = TextUtil.formatOrDash(secondPrice, this.decimalPlaces);
            fields[4] = TextUtil.formatOrDash(reader.readShort(), 3);
            fields[5] = String.valueOf(reader.readIntLittle());
            fields[6] = String.valueOf(reader.readIntLittle());
            fields[7] = String.valueOf(reader.readIntLittle());
            fields[8] = String.valueOf(reader.readIntLittle());
            fields[9] = String.valueOf(reader.readIntLittle());
            fields[10] = String.valueOf(reader.readIntLittle());
            fields[11] = String.valueOf(reader.readIntLittle());
            int[] colors = new int[2];
            colors[0] = TextUtil.diffColor(firstPrice, this.preClose);
            colors[1] = TextUtil.diffColor(secondPrice, this.preClose);
            this.quotePanel.setCaptions(fields, colors);
        }

    }

    /**
     * Converts a raw volume into units of unitScale: 0 shows "-", values of at least one unit are
     * truncated by integer division (vol 250 with unitScale 100 gives "2"), and smaller values
     * become a fraction.
     */
    private String formatVolume(int vol) {
        if (vol == 0) {
            return "-";
        } else if (vol < this.unitScale) {
            // For a volume below one unit, a decimal fraction is produced, with as many places as
            // unitScale - 1 has digits. Example: unitScale 100 and vol 5 give "0.05".
            long scale = 1L;
            for (int n = String.valueOf(this.unitScale - 1).length(); n > 0; --n) {
                scale *= 10L;
            }
            // scale is added so leading zeros survive: scale 100 plus 5 gives 105, and dropping
            // the first digit leaves "05".
            return "0." + String.valueOf(scale + vol * scale / this.unitScale).substring(1);
        } else {
            int num = vol / this.unitScale;
            return num + "";
        }
    }

    /**
     * Fills markets 7 and 27 from 2939 with 2940 for the quote panel and from 2941 for the trade
     * list. The 2940 record is read only inside the 2939 block, because basePrice and the limit
     * prices come from 2939.
     */
    private void applyRankData(ResponseData response) {
        String[] priceT1Labels = new String[4];
        int[] priceT1Colors = new int[2];
        String[] baseLabels = new String[11];
        int[] baseColors = new int[11];
        String[] extLabels = new String[11];
        int[] extColors = new int[11];
        byte[] data;
        if ((data = response.getRecord(2939)) != null && data.length > 0) {
            DataReader reader = new DataReader(data);
            reader.readUtf();
            reader.readUtf();
            reader.readByte();
            reader.readByte();
            reader.readUnsignedShort();
            this.preClose = reader.readIntLittle();
            int upperPrice = reader.readIntLittle();
            int lowerPrice = reader.readIntLittle();
            int prevOpenInterest = reader.readIntLittle();
            int basePrice;
            // A zero base price falls back to preClose, so colours and the change slots always
            // have a comparison value.
            if ((basePrice = reader.readIntLittle()) == 0) {
                basePrice = this.preClose;
            }

            byte[] detailData;
            if ((detailData = response.getRecord(2940)) != null && detailData.length > 0) {
                DataReader detailReader = new DataReader(detailData);
                int flag = detailReader.readByte();
                int price = detailReader.readIntLittle();
                detailReader.readIntLittle();
                int high = detailReader.readIntLittle();
                int low = detailReader.readIntLittle();
                int volume = detailReader.readIntLittle();
                detailReader.readIntLittle();
                int innerVolume = detailReader.readIntLittle();
                int lastVolume = detailReader.readIntLittle();
                int average = detailReader.readIntLittle();
                int settlement = 0;
                int openInterest = 0;
                int dailyIncrease = 0;
                // With flag 1 three more ints follow; with any other flag settlement, openInterest
                // and dailyIncrease stay 0.
                if (flag == 1) {
                    settlement = detailReader.readIntLittle();
                    openInterest = detailReader.readIntLittle();
                    dailyIncrease = detailReader.readIntLittle();
                }

                int ratio = detailReader.readUnsignedShort();
                int levels = detailReader.readUnsignedShort();
                int[] priceLevels = new int[levels << 1];

                for (int i = 0; i < levels; ++i) {
                    priceLevels[i << 1] = detailReader.readIntLittle();
                    priceLevels[(i << 1) + 1] = detailReader.readIntLittle();
                }

                // The two levels around the middle are shown: with ten levels the array has 20
                // slots, so indices 8 and 9 give level 4's price and volume and indices 10 and 11
                // give level 5's.
                priceT1Labels[0] = TextUtil.formatOrDash(priceLevels[priceLevels.length / 2 - 2], this.decimalPlaces);
                priceT1Labels[1] = TextUtil.intOrDash(priceLevels[priceLevels.length / 2 - 1]);
                priceT1Labels[2] = TextUtil.formatOrDash(priceLevels[priceLevels.length / 2], this.decimalPlaces);
                priceT1Labels[3] = TextUtil.intOrDash(priceLevels[priceLevels.length / 2 + 1]);
                priceT1Colors[0] = TextUtil.diffColor(priceLevels[priceLevels.length / 2 - 2], basePrice);
                priceT1Colors[1] = TextUtil.diffColor(priceLevels[priceLevels.length / 2], basePrice);
                baseLabels[0] = TextUtil.formatOrDash(price, this.decimalPlaces);
                baseColors[0] = TextUtil.diffColor(price, basePrice);
                baseLabels[1] = TextUtil.formatPercent(price, basePrice);
                baseColors[1] = baseColors[0];
                baseLabels[2] = TextUtil.formatDifference(price, basePrice, this.decimalPlaces);
                baseColors[2] = baseColors[0];
                baseLabels[3] = TextUtil.formatOrDash(average, this.decimalPlaces);
                baseColors[3] = TextUtil.diffColor(average, basePrice);
                baseLabels[4] = TextUtil.intOrDash(volume);
                baseColors[4] = 16777042;
                baseLabels[5] = TextUtil.intOrDash(lastVolume);
                baseColors[5] = 16777042;
                baseLabels[6] = TextUtil.intOrDash(openInterest);
                baseColors[6] = 16777215;
                baseLabels[7] = TextUtil.intOrDash(dailyIncrease);
                baseColors[7] = 16777215;
                // Slot 8 is the change of openInterest against the previous value read from 2939.
                baseLabels[8] = TextUtil.intOrDash(openInterest - prevOpenInterest);
                baseColors[8] = 16777215;
                baseLabels[9] = TextUtil.formatOrDash(settlement, this.decimalPlaces);
                baseColors[9] = 16777215;
                baseLabels[10] = TextUtil.formatOrDash(basePrice, this.decimalPlaces);
                baseColors[10] = 16777215;
                extLabels[0] = baseLabels[0];
                extColors[0] = baseColors[0];
                extLabels[1] = baseLabels[1];
                extColors[1] = baseColors[1];
                extLabels[2] = TextUtil.formatOrDash(high, this.decimalPlaces);
                extColors[2] = TextUtil.diffColor(high, basePrice);
                extLabels[3] = TextUtil.formatOrDash(low, this.decimalPlaces);
                extColors[3] = TextUtil.diffColor(low, basePrice);
                extLabels[4] = TextUtil.formatOrDash(this.preClose, this.decimalPlaces);
                extColors[4] = TextUtil.diffColor(this.preClose, basePrice);
                // Slot 5 is the day's range over preClose: preClose 1000, high 1050 and low 1000
                // give formatPercent(1050, 1000).
                extLabels[5] = TextUtil.formatPercent(high - low + this.preClose, this.preClose);
                extColors[5] = 16777215;
                // The ratio is shown with two decimals whatever decimalPlaces is.
                extLabels[6] = TextUtil.formatOrDash(ratio, 2);
                extColors[6] = 16776960;
                extLabels[7] = TextUtil.intOrDash(innerVolume);
                extColors[7] = 65280;
                extLabels[8] = TextUtil.intOrDash(volume - innerVolume);
                extColors[8] = 16711680;
                extLabels[9] = TextUtil.formatOrDash(upperPrice, this.decimalPlaces);
                extColors[9] = 16711680;
                extLabels[10] = TextUtil.formatOrDash(lowerPrice, this.decimalPlaces);
                extColors[10] = 65280;
                this.quotePanel.setItems(priceT1Labels, priceT1Colors, baseLabels, baseColors, extLabels, extColors);
            }
        }

        if ((data = response.getRecord(2941)) != null && data.length > 0) {
            DataReader reader = new DataReader(data);
            int flag = reader.readByte();
            reader.readIntLittle();
            int count = reader.readUnsignedShort();
            String[][] volumeLabels = new String[count][5];
            int[][] volumeColors = new int[count][5];
            int[] openInterest = new int[count];
            String lastLabel = "";

            for (int i = 0; i < count; ++i) {
                int time = reader.readIntLittle();
                int price = reader.readIntLittle();
                int volume = reader.readIntLittle();
                // With flag 1 each trade row carries a fourth int, its open interest; otherwise
                // openInterest stays all zero and the nature column stays empty, since the
                // calculation needs nonzero values.
                if (flag == 1) {
                    openInterest[i] = reader.readIntLittle();
                }

                // Time labels follow the same rules as the 2941 block in applyDetailData.
                if (time < 10000) {
                    volumeLabels[i][0] = formatTime(time);
                    volumeColors[i][0] = 16777215;
                } else {
                    if (formatTime(time).startsWith(lastLabel)) {
                        if (i == count - 2) {
                            volumeLabels[i][0] = lastLabel;
                        } else {
                            volumeLabels[i][0] = formatTime(time).substring(5, 8);
                        }
                    } else {
                        lastLabel = formatTime(time).substring(0, 5);
                        volumeLabels[i][0] = lastLabel;
                    }

                    volumeColors[i][0] = 16777215;
                    if (i == 0) {
                        lastLabel = formatTime(time).substring(0, 5);
                        volumeLabels[i][0] = lastLabel;
                    }
                }

                volumeLabels[i][1] = TextUtil.formatOrDash(price & Integer.MAX_VALUE, this.decimalPlaces);
                volumeColors[i][1] = TextUtil.diffColor(price & Integer.MAX_VALUE, this.preClose);
                volumeLabels[i][2] = TextUtil.intOrDash(volume);
                volumeColors[i][2] = 16777215;
                if (i != 0) {
                    int interestDiff;
                    // Column 3 is shown only when the interest change fits inside the volume:
                    // volume 10 with change 6 gives opened 8 and a value of 8 - 2 = 6, while a
                    // change of 12 shows "-".
                    if (Math.abs(interestDiff = openInterest[i] - openInterest[i - 1]) <= volume) {
                        int opened = (volume + interestDiff) / 2;
                        volumeLabels[i][3] = String.valueOf(opened - (volume - opened));
                        volumeColors[i][3] = 65535;
                    } else {
                        volumeLabels[i][3] = "-";
                        volumeColors[i][3] = 0;
                    }

                    // classify the trade (open/close/turnover) from the open interest change and direction
                    String[] trendTexts = volumeLabels[i];
                    int current = openInterest[i];
                    int previous = openInterest[i - 1];
                    int direction = price >>> 31 & 1;
                    int nature = 0;
                    if (volume != 0 && current != 0 && previous != 0) {
                        // Example: volume 10 with interest going from 1000 to 1006 gives
                        // openVolume (10 + 6) / 2 = 8 and closeVolume 2, so direction 0 gives
                        // nature 3 (trendLabels[2]) and direction 1 nature 1 (trendLabels[0]).
                        // Closing-only rows give 6, opening-only rows 5, and ties 8 or 7.
                        int openVolume = (volume + current - previous) / 2;
                        int closeVolume = volume - openVolume;
                        nature = openVolume == 0 && closeVolume > 0 ? 6
                                : openVolume > 0 && closeVolume == 0 ? 5
                                : direction == 0 ? openVolume > closeVolume ? 3 : openVolume < closeVolume ? 2 : 8
                                : openVolume > closeVolume ? 1 : openVolume < closeVolume ? 4 : 7;
                    }
                    trendTexts[4] = nature >= 1 && nature <= 8 ? this.trendLabels[nature - 1] : "";
                    // The direction colour uses the top bit of the raw price, the same bit cleared
                    // for display above.
                    if (price >>> 31 == 1) {
                        volumeColors[i][4] = 16711680;
                    } else {
                        volumeColors[i][4] = 65280;
                    }
                }
            }

            // Row 0 only serves as the base for the first interest change, so the table gets rows
            // 1 onward and then scrolls to its last row.
            if (volumeLabels.length > 0) {
                String[][] detailLabels = new String[volumeLabels.length - 1][5];
                int[][] detailColors = new int[volumeLabels.length - 1][5];

                for (int i = 0; i < detailLabels.length; ++i) {
                    for (int j = 0; j < 5; ++j) {
                        detailLabels[i][j] = volumeLabels[i + 1][j];
                        detailColors[i][j] = volumeColors[i + 1][j];
                    }
                }

                this.detailTable.setData(detailLabels, detailColors);
                this.detailTable.setAlignMode(1);
                this.detailTable.scrollToBottom();
            }
        }

    }

    /**
     * Inserts colons by digit count after padding odd lengths with a leading zero: 5 gives "05",
     * 935 gives "09:35", 1430 gives "14:30", 93005 gives "09:30:05". Two-digit values stay as they
     * are, and seven or more digits use only the first six.
     */
    private static String formatTime(int t) {
        String time = String.valueOf(t);
        StringBuffer buf = new StringBuffer();
        if (time.length() < 3) {
            if (time.length() == 1) {
                time = "0" + time;
            }

            buf.append(time);
        } else if (time.length() < 5) {
            if (time.length() == 3) {
                time = "0" + time;
            }

            buf.append(time.substring(0, 2)).append(":").append(time.substring(2, 4));
        } else {
            if (time.length() == 5) {
                time = "0" + time;
            }

            buf.append(time.substring(0, 2)).append(":").append(time.substring(2, 4)).append(":").append(time.substring(4, 6));
        }

        return buf.toString();
    }
}
