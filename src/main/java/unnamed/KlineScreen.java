package unnamed;

import java.util.Vector;

/**
 * The K-line (candlestick) page for the stock in AppState.selectedName, state 2100. Its chart is
 * an IndicatorChart; the menu switches to the time-share page, the bar period, the lower-panel
 * indicator and the MA/BOLL overlay. Left/right move the cursor (two bars per repeat while held),
 * up/down zoom, FIRE goes to the time-share page and Back leaves the page.
 * <p>
 * Requests (kind 0, keyed records, mode 2100):
 * <ul>
 * <li>2939: str code. Reply as for the time-share page: str code, str name, u8 marketType,
 * u8 decimals, u16 unitScale, i32 preClose, ... (only these are read here).</li>
 * <li>2944 (sent with type code 2): str code, u8 period, i32 date, u16 count. Period: 2 = 5 min,
 * 3 = 15 min, 4 = 30 min, 5 = 60 min, 6 = day, 7 = week, 8 = month. The reply holds the
 * <code>count</code> bars up to and including bar time <code>date</code> (0 = up to the newest
 * bar), oldest first: u8 kind, u16 n, n x (i32 time, i32 open, i32 high, i32 low, i32 close,
 * i32 volume (packed, TextUtil.decodePacked), i32 amount (packed), [i32 open interest when
 * kind == 1]). Time is yyyymmdd for day/week/month bars; for minute bars it is packed: minute in
 * bits 0-5, hour in bits 6-10, day in bits 11-15, month in bits 16-19, year from bit 20.</li>
 * </ul>
 * The page asks for the newest 150 bars, then re-asks for the newest bar periodically. At the
 * left edge of a full page it asks for the 150 bars ending at the first bar shown; at the right
 * edge of such an older page it returns to the newest bars.
 */
public final class KlineScreen extends StockPage {
    private StatusBar titleBar;
    private SoftKeyBar softKeyBar;
    private ButtonBar buttonBar;
    private IndicatorChart chart;
    private SelectMenu menu;
    private String[] menuItems = new String[]{"分时走势", "K线周期", "技术指标", "主图叠加"};
    private String[] periodNames = new String[]{"日线", "周线", "月线", "5分钟", "15分钟", "30分钟", "60分钟"};
    /**
     * Parallel to periodNames, so index 0 is the day period (code 6). Codes below 6 are minute
     * bars and show times instead of dates.
     */
    private int[] periodCodes = new int[]{6, 7, 8, 2, 3, 4, 5};
    private String[] indicatorNames = new String[]{"VOL", "MACD", "KDJ", "RSI", "BIAS", "CCI", "WR", "DMA"};
    /**
     * Parallel to indicatorNames. WR and DMA use modes 11 and 12, not 6 and 7.
     */
    private int[] indicatorModes = new int[]{0, 1, 2, 3, 4, 5, 11, 12};
    private String[] overlayNames = new String[]{"MA", "BOLL"};
    private int periodIndex = 0;
    private int decimals = 2;
    private int preClose = 0;
    /**
     * True while an older page is shown. No periodic refresh is registered then.
     */
    private boolean olderPage = false;
    /**
     * Non-null only while the newest page is registered for one-bar refreshes.
     */
    private PacketBuilder refreshTask;

    public KlineScreen() {
        super(2100);
    }

    public final void onEnter() {
        this.titleBar = new StatusBar(AppState.navButtonA, AppState.selectedCode);
        addChild(this.titleBar);
        this.buttonBar = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
        addChild(this.buttonBar);
        addPopup(this.buttonBar);
        // The chart takes the keys itself, and posts 1006/1007/1008 for FIRE and the soft keys,
        // so the soft key bar is only drawn; touches reach it through handlePointerPressed.
        this.softKeyBar = new SoftKeyBar(1000, AppState.navButtonB, "菜单", "返回");
        addChild(this.softKeyBar);
        this.chart = new IndicatorChart(1000, AppState.navButtonN);
        addAndActivateChild(this.chart);
        this.menu = new SelectMenu(this, 2101, 3000);
        this.menu.setItems(this.menuItems, true);
        this.menu.addItem(this.periodNames, 1);
        this.menu.addItem(this.indicatorNames, 2);
        this.menu.addItem(this.overlayNames, 3);
        super.pendingPage = new ProgressBar();
        addChild(super.pendingPage);

        ByteWriter request1;
        (request1 = new ByteWriter(2939)).writeString(AppState.selectedName);
        Vector packets = new Vector();
        packets.addElement(request1);
        // Both records go in one packet. onResponse reads 2939 before 2944, so decimals and
        // preClose are set before the bars load.
        packets.addElement(klineRequest(0, 150));
        updateTitle();
        super.pendingPage.startAnimation();
        addPopup(super.pendingPage);
        sendMessage(new PacketBuilder(packets, super.state));
    }

    public final void onExit() {
        // Stops the periodic refresh once the page is left.
        if (this.refreshTask != null) {
            cancelRequest(this.refreshTask);
        }
    }

    private ByteWriter klineRequest(int date, int count) {
        ByteWriter request;
        (request = new ByteWriter(2944)).writeString(AppState.selectedName);
        request.writeByte(this.periodCodes[this.periodIndex]);
        request.writeInt(date);
        request.writeShort(count);
        return request;
    }

    /** Drops the bars shown and asks again; clearForReset(true) shows the new series from its start. */
    private void loadBars(int date, boolean older) {
        this.olderPage = older;
        // The refresh request holds the period byte and date it was built with, so it must go
        // before a new period or page is loaded.
        if (this.refreshTask != null) {
            cancelRequest(this.refreshTask);
            this.refreshTask = null;
        }
        this.chart.clearForReset(older);
        // Minute periods (codes 2 to 5) label bars by time, and day, week and month by date.
        this.chart.setUseTimeText(this.periodCodes[this.periodIndex] < 6);
        super.pendingPage.startAnimation();
        addPopup(super.pendingPage);
        sendMessage(new PacketBuilder(klineRequest(date, 150), super.state));
    }

    private void updateTitle() {
        this.titleBar.setTitle(AppState.selectedCode + " " + this.periodNames[this.periodIndex]);
    }

    private void showTimeShare() {
        super.canvas.removeScene(this, true);
        super.canvas.setScene(new StockDetailPage((byte) 0));
    }

    public final void onResult(Message msg) {
        switch (msg.getType()) {
            case 1004:
                // Older bars are asked for only when the chart has a full page.
                if (this.chart.getFirstDate() != 0) {
                    // The request ends at the first bar shown, inclusive, so that bar reappears as
                    // the newest bar of the older page.
                    loadBars(this.chart.getFirstDate(), true);
                }
                break;
            case 1005:
                // On the newest page there is nothing newer to load, so only an older page returns
                // to the newest bars.
                if (this.olderPage) {
                    loadBars(0, false);
                }
                break;
            case 1006:
                showTimeShare();
                break;
            case 1007:
                super.canvas.setScene(this.menu);
                break;
            case 1008:
                super.canvas.removeScene(this, true);
                break;
            case 3000:
                switch (this.menu.getTag()) {
                    case -1:
                        // On the top menu only item 0 is acted on here.
                        if (this.menu.getSelectedIndex() == 0) {
                            showTimeShare();
                        }
                        break;
                    case 1:
                        // The submenu lists periodNames in order, so its index selects both the
                        // name and the code.
                        this.periodIndex = this.menu.getSelectedIndex();
                        updateTitle();
                        // A new period always restarts from the newest bars.
                        loadBars(0, false);
                        break;
                    case 2:
                        // The submenu index picks the mode from indicatorModes.
                        this.chart.computeIndicator(this.indicatorModes[this.menu.getSelectedIndex()]);
                        break;
                    case 3:
                        // The index is passed straight on: 0 is MA, 1 is BOLL.
                        this.chart.setOverlayMode(this.menu.getSelectedIndex());
                        break;
                }
                super.canvas.requestRedraw();
                break;
        }
    }

    /** A held left/right key moves the cursor two bars per repeat. */
    public final void handleKeysDelegate(boolean[] keys) {
        this.chart.handleKeyRelease(keys);
        super.canvas.requestRedraw();
    }

    public final void handlePointerPressed(int x, int y) {
        super.handlePointerPressed(x, y);
        this.softKeyBar.pointerPressed(x, y);
    }

    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        // Every reply ends the wait, including periodic refreshes.
        super.pendingPage.stopAnimation();
        removePopup(super.pendingPage);
        byte[] data;
        if ((data = response.getRecord(2939)) != null && data.length > 0) {
            DataReader reader = new DataReader(data);
            // The first string is skipped; the second one is what the title shows.
            reader.readUtf();
            AppState.selectedCode = reader.readUtf();
            int marketType = reader.readByte();
            // The chart's price labels follow the same market flag as the time-share page.
            if (marketType == 7 || marketType == 8 || marketType == 17) {
                marketType = 7;
            }
            AppState.flagOne = marketType;
            this.decimals = reader.readByte();
            // The unit scale is not used here.
            reader.readUnsignedShort();
            this.preClose = reader.readIntLittle();
            updateTitle();
        }

        if ((data = response.getRecord(2944)) != null && data.length > 0) {
            // Set again here because the first load comes from onEnter, not loadBars.
            this.chart.setUseTimeText(this.periodCodes[this.periodIndex] < 6);
            this.chart.loadKlines(data, this.decimals, this.periodCodes[this.periodIndex], this.preClose);
            // Recomputes the current lower-panel indicator over the replaced bars.
            this.chart.computeIndicator(this.chart.getMode());
            // Only the newest page is kept up to date, one bar at a time.
            if (!this.olderPage && this.refreshTask == null) {
                // Date 0 with count 1 asks for the newest bar only. Each refresh reply also holds
                // record 2944, so the null check keeps this from being registered more than once.
                this.refreshTask = new PacketBuilder(klineRequest(0, 1), super.state);
                registerRequest(this.refreshTask);
            }
        }
        super.canvas.requestRedraw();
    }
}
