/*
 * Drives a stock-quote screen whose page state picks both its layout and the request it sends on
 * entry. onEnter builds the bars and the progress popup, then sends one state-specific request.
 * onResponse decodes each record type in the reply into text and color arrays for a TableView,
 * QuoteTable or SelectableListPanel, then removes the popup. The fields decimals and prevClose are
 * shared between those decoders, so the records that set them are read before the ones that use
 * them. onResult turns key and menu messages into scrolling, scene changes and a column-settings
 * round trip that saves the chosen order and requests the list again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The state field is checked throughout but never assigned in this class, so one instance keeps
 * one behaviour; menu choices open new scenes rather than changing the state in place.
 */
public final class MarketScreen extends StockPage {
    /**
     * Built only in states 1110 and 1200, with message id 3000 or 4000; onResult reads its
     * selected index when that id arrives, so the id decides which switch block runs.
     */
    private SelectMenu menu;
    /**
     * Created by menu choice 9 and read back when its 6000 message arrives; that handler relies on
     * this field having been set by the same round trip.
     */
    private ColumnSettingsPage columnSettings;
    private StatusBar statusBar;
    private SoftKeyBar softKeyBar;
    private ButtonBar buttonBar;
    /**
     * Created in onEnter for every state but attached only when a 2102, 2955 or 2100 record
     * arrives; the null-or-empty checks on codes keep selection away from it until then.
     */
    private TableView table;
    /**
     * Exists only in states 2030 and 2040; the 2941 decoder tests it for null to choose between
     * this table and detailPanel.
     */
    private QuoteTable quoteTable;
    /**
     * Exists only in state 2031 and receives the trade rows when quoteTable is null.
     */
    private SelectableListPanel detailPanel;
    /**
     * Row codes in the same order as the table rows, so a table index picks the matching code.
     * Stays null until a 2102, 2955 or 2100 record arrives, and every selection path checks it
     * first. It is handed to AppState.areaNames as the same array.
     */
    private String[] codes = null;
    /**
     * Replaced by each list decoder with its own header set, 17 names for 2955 and 10 for 2100;
     * ColumnSettingsPage receives whichever array is current.
     */
    private String[] columnNames = new String[]{"时间", "价格", "量", "增仓", "性质"};
    /**
     * Menu for state 1110; each label's position is a case number in the 3000 branch of onResult,
     * so reordering labels means renumbering those cases.
     */
    private String[] menuItems = new String[]{"分时走势", "沪深市场", "大盘指数", "上证重指", "全球指数", "股指/期货", "开放基金", "港股行情", "外汇市场", "字段设定"};
    /**
     * Menu for state 1200; it lacks two entries of menuItems, so the 4000 branch has its own case
     * numbering.
     */
    private String[] indexMenuItems = new String[]{"分时走势", "沪深市场", "上证重指", "全球指数", "股指/期货", "开放基金", "港股行情", "外汇市场"};
    /**
     * For each displayed slot, the index of the source column in the 17-column 2955 row, or a
     * negative value to leave that slot out; null means natural order. Restored from the record
     * store in state 1110 and replaced from the column settings page.
     */
    private int[] columnOrder = null;
    /**
     * Price scale of the single selected instrument, set from the 2200 or 2939 record; list rows
     * carry their own scale instead.
     */
    private int decimals = 0;
    /**
     * Decoded from the 2200 record and multiplied by the current price for detail cell 18.
     */
    private long shareCapital = 0;
    /**
     * This and limitDown are read from the 2200 record and shown in detail cells 14 and 15.
     */
    private int limitUp = 0;
    private int limitDown = 0;
    /**
     * Reference price for the up/down colors and differences of the selected instrument; set from
     * the 2203 or 2939 record before the 2942 and 2941 parts compare against it.
     */
    private int prevClose = 0;

    public MarketScreen(int i) {
        super(i);
    }

    /**
     * Every state gets the soft-key bar, a button bar, the progress popup and the status bar, and
     * then the state picks the title and first request. States not listed below, such as 4191,
     * send nothing and start no progress animation.
     */
    public final void onEnter() {
        this.softKeyBar = new SoftKeyBar(1000, AppState.navButtonB, "确定", "返回");
        addAndActivateChild(this.softKeyBar);
        // Only layoutType 1 in these three states uses the 7000 button bar, added as a child but
        // not as a popup; every other case uses the favorite-list bar as both child and popup.
        if (this.state == 1110 || this.state == 4191 || this.state == 1200) {
            if (AppState.layoutType == 1) {
                this.buttonBar = new ButtonBar(AppState.navButtonS, 7000);
                addChild(this.buttonBar);
            } else {
                this.buttonBar = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
                addChild(this.buttonBar);
                addPopup(this.buttonBar);
            }
        } else {
            this.buttonBar = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
            addChild(this.buttonBar);
            addPopup(this.buttonBar);
        }
        // Created for every state because onResponse always stops it and removes it.
        this.pendingPage = new ProgressBar();
        addChild(this.pendingPage);
        this.table = new TableView(1000, (byte) 0);
        this.statusBar = new StatusBar(AppState.navButtonA, "");
        addChild(this.statusBar);
        if (this.state == 1110) {
            this.statusBar.setTitle("最新浏览");
            this.menu = new SelectMenu(this, 2101, 3000);
            this.menu.setItems(this.menuItems, true);
            this.softKeyBar.setLeftLabel("菜单");
            // The saved order is restored before the request so the first reply is laid out with
            // it; an absent or empty string leaves columnOrder null.
            String saved = new RmsStore("dazhihui").getString("SLLS");
            if (saved != null && saved.length() > 0) {
                this.columnOrder = StockUtils.parseIntArray(saved);
            }
            sendStockList();
            this.pendingPage.startAnimation();
            addPopup(this.pendingPage);
        } else if (this.state == 1200) {
            this.statusBar.setTitle("大盘指数");
            this.menu = new SelectMenu(this, 2101, 4000);
            this.menu.setItems(this.indexMenuItems, true);
            this.softKeyBar.setLeftLabel("菜单");
            // Index list request of four bytes and two zero shorts; its reply is decoded in the
            // 2100 branch of onResponse.
            ByteWriter request = new ByteWriter(2100);
            request.writeByte(1);
            request.writeByte(101);
            request.writeByte(0);
            request.writeByte(0);
            request.writeShort(0);
            request.writeShort(0);
            PacketBuilder packet = new PacketBuilder(request, this.state);
            sendMessage(packet);
            registerRequest(packet);
            request.close();
            this.pendingPage.startAnimation();
            addPopup(this.pendingPage);
        } else if (this.state == 2031) {
            this.statusBar.setTitle("分时明细");
            // The trade detail view has no button bar, so the one added above is taken off again.
            removeChild(this.buttonBar);
            removePopup(this.buttonBar);
            this.detailPanel = new SelectableListPanel(1000, AppState.navButtonP);
            this.detailPanel.setDisplayStyle(8);
            this.pendingPage.startAnimation();
            addPopup(this.pendingPage);
            // Two requests share one packet: 2939 carries decimals and prevClose, 2941 the trades.
            // onResponse decodes 2939 first, so the trade prices are formatted and colored against
            // it.
            ByteWriter[] jtPacketArr = new ByteWriter[2];
            jtPacketArr[0] = new ByteWriter(2939);
            jtPacketArr[0].writeString(AppState.selectedName);
            jtPacketArr[1] = new ByteWriter(2941);
            jtPacketArr[1].writeString(AppState.selectedName);
            jtPacketArr[1].writeInt(-1);
            jtPacketArr[1].writeShort(-100);
            PacketBuilder btPacket = new PacketBuilder(jtPacketArr, this.state);
            sendMessage(btPacket);
            registerRequest(btPacket);
        } else if (this.state == 2030) {
            this.statusBar.setTitle("盘口信息");
            this.quoteTable = new QuoteTable(AppState.navButtonP, 1000);
            // hasToolbar sends the five requests whose replies fill quoteTable.
            hasToolbar();
            this.pendingPage.startAnimation();
            addPopup(this.pendingPage);
            removeChild(this.buttonBar);
            removePopup(this.buttonBar);
        } else if (this.state == 2040) {
            this.statusBar.setTitle("大盘报价");
            this.quoteTable = new QuoteTable(AppState.navButtonT, 1000);
            hasToolbar();
            this.pendingPage.startAnimation();
            addPopup(this.pendingPage);
        } else if (this.state == 2020) {
            this.statusBar.setTitle("指数贡献");
            ByteWriter request = new ByteWriter(2102);
            // Only the first two bytes of the first two characters of AppState.selectedName are
            // sent, so the name needs at least two characters or substring throws.
            byte[] bytes = AppState.selectedName.substring(0, 2).getBytes();
            request.writeByte(bytes[0]);
            request.writeByte(bytes[1]);
            request.writeByte(1);
            request.writeShort(0);
            request.writeShort(20);
            PacketBuilder btPacket = new PacketBuilder(request, this.state);
            sendMessage(btPacket);
            registerRequest(btPacket);
            request.close();
            this.pendingPage.startAnimation();
            addPopup(this.pendingPage);
        }
    }

    /**
     * Builds the 2955 request from format 106, field mask 511 and the recent codes. The reply
     * decoder rejects any format but 106 and reads optional fields by the mask it gets back, so
     * changing either value changes what that decoder must parse. Called on entry in state 1110
     * and after new column settings are saved.
     */
    private void sendStockList() {
        ByteWriter request = new ByteWriter(2955);
        request.writeShort(106);
        request.writeShort(511);
        // recent stocks are sent newest first
        String[] strArr = new String[AppState.recentList.size()];
        // The loop walks recentList from its last element down while filling from position 0, so
        // with elements A, B, C the array holds C, B, A.
        for (int i = AppState.recentList.size() - 1; i >= 0; i--) {
            strArr[AppState.recentList.size() - 1 - i] = (String) AppState.recentList.elementAt(i);
        }
        request.writeStrings(strArr);
        PacketBuilder packet = new PacketBuilder(request, this.state);
        sendMessage(packet);
        registerRequest(packet);
        request.close();
    }

    /**
     * Starts the progress popup and sends one packet of five requests keyed by
     * AppState.selectedName, for states 2030 and 2040. onResponse reads their replies as 2200,
     * 2203, 2206, 2942, 2941 whatever their order here.
     */
    private void hasToolbar() {
        this.pendingPage.startAnimation();
        addPopup(this.pendingPage);
        ByteWriter[] jtPacketArr = new ByteWriter[5];
        jtPacketArr[0] = new ByteWriter(2200);
        jtPacketArr[0].writeString(AppState.selectedName);
        jtPacketArr[1] = new ByteWriter(2206);
        jtPacketArr[1].writeString(AppState.selectedName);
        jtPacketArr[2] = new ByteWriter(2203);
        jtPacketArr[2].writeString(AppState.selectedName);
        jtPacketArr[3] = new ByteWriter(2942);
        jtPacketArr[3].writeString(AppState.selectedName);
        // The 2942 request also carries AppState.flagFive as a short.
        jtPacketArr[3].writeShort(AppState.flagFive);
        jtPacketArr[4] = new ByteWriter(2941);
        jtPacketArr[4].writeString(AppState.selectedName);
        jtPacketArr[4].writeInt(-1);
        // The last 2941 value is -20 when AppState.screenHeight is below 400 and -50 otherwise;
        // state 2031 sends -100.
        if (AppState.screenHeight < 400) {
            jtPacketArr[4].writeShort(-20);
        } else {
            jtPacketArr[4].writeShort(-50);
        }
        PacketBuilder btPacket = new PacketBuilder(jtPacketArr, this.state);
        sendMessage(btPacket);
        registerRequest(btPacket);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    /**
     * Dispatches on message type. Types 1006 and 1007 depend on the state, 3000 and 4000 on the
     * menu, and 6000 on the column settings page. Types 7002 to 7005 page or scroll the table and
     * give it focus. Unmatched types do nothing.
     */
    public final void onResult(Message message) {
        // In 1110 and 1200, type 1007 opens the menu and 1006 opens the detail page for the
        // selected row; in every other state both close this screen.
        if (message.getType() == 1007 || message.getType() == 1006) {
            switch (this.state) {
                case 1110:
                case 1200:
                    if (message.getType() == 1007) {
                        this.canvas.setScene(this.menu);
                        return;
                    } else if (this.codes == null || this.codes.length == 0) {
                        return;
                    } else {
                        // The code comes from codes at the selected index, and the other value
                        // from the first displayed cell of that row; with a custom columnOrder,
                        // that cell is whichever column was placed first.
                        AppState.selectedName = this.codes[this.table.getSelectedIndex()];
                        AppState.selectedCode = this.table.getSelectedRow()[0];
                        // areaNames shares the codes array itself.
                        AppState.areaNames = this.codes;
                        this.canvas.setScene(new StockDetailPage((byte) 0));
                        return;
                    }
                default:
                    this.canvas.removeScene(this, true);
                    return;
            }
        } else if (message.getType() == 1008) {
            this.canvas.removeScene(this, true);
        } else if (message.getType() == 7004) {
            this.table.scrollLeft();
            setActiveChild(this.table);
        } else if (message.getType() == 7005) {
            this.table.scrollRight();
            setActiveChild(this.table);
        } else if (message.getType() == 7002) {
            this.table.pageUp();
            setActiveChild(this.table);
        } else if (message.getType() == 7003) {
            this.table.pageDown();
            setActiveChild(this.table);
        } else if (message.getType() == 1004) {
            // Types 1004 and 1005 close the screen only in state 4191.
            if (this.state == 4191) {
                this.canvas.removeScene(this, true);
            }
        } else if (message.getType() == 1005) {
            if (this.state == 4191) {
                this.canvas.removeScene(this, true);
            }
        } else if (message.getType() == 3000) {
            // Reached from the 1110 menu, with case numbers as positions in menuItems. The
            // navigation cases remove this screen before setting the next one; case 0 sets the
            // detail page without removing it.
            switch (this.menu.getSelectedIndex()) {
                case 0:
                    if (this.codes == null || this.codes.length == 0) {
                        return;
                    }
                    AppState.selectedName = this.codes[this.table.getSelectedIndex()];
                    AppState.selectedCode = this.table.getSelectedRow()[0];
                    AppState.areaNames = this.codes;
                    this.canvas.setScene(new StockDetailPage((byte) 0));
                    return;
                case 1:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new RankListPage(4002));
                    return;
                case 2:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new MarketScreen(1200));
                    return;
                case 3:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new StockIndexPage(5012));
                    return;
                case 4:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5001));
                    return;
                case 5:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new StockListScreen());
                    return;
                case 6:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new FundPage(2601));
                    return;
                case 7:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5006));
                    return;
                case 8:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5002));
                    return;
                case 9:
                    // The settings page needs a loaded list, so without codes the choice is
                    // ignored. It is built with id 6000 and this screen, matching the 6000 branch
                    // below.
                    if (this.codes == null || this.codes.length == 0) {
                        return;
                    }
                    this.columnSettings = new ColumnSettingsPage(this.columnNames, this.columnOrder, 6000, this);
                    this.canvas.setScene(this.columnSettings);
                    return;
                default:
                    return;
            }
        } else if (message.getType() == 4000) {
            // Reached from the 1200 menu, with positions in indexMenuItems, so case 2 here opens
            // what case 3 opens in the 3000 branch.
            switch (this.menu.getSelectedIndex()) {
                case 0:
                    if (this.codes == null || this.codes.length == 0) {
                        return;
                    }
                    AppState.selectedName = this.codes[this.table.getSelectedIndex()];
                    AppState.selectedCode = this.table.getSelectedRow()[0];
                    AppState.areaNames = this.codes;
                    this.canvas.setScene(new StockDetailPage((byte) 0));
                    return;
                case 1:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new RankListPage(4002));
                    return;
                case 2:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new StockIndexPage(5012));
                    return;
                case 3:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5001));
                    return;
                case 4:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new StockListScreen());
                    return;
                case 5:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new FundPage(2601));
                    return;
                case 6:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5006));
                    return;
                case 7:
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5002));
                    return;
                default:
                    return;
            }
        } else if (message.getType() == 6000) {
            // Takes the page's flags as the new columnOrder and saves them as text under SLLS in
            // the dazhihui store for the next entry in state 1110. It then detaches and resets the
            // table and asks for the list again, and the fresh 2955 reply is laid out in the new
            // order.
            this.columnOrder = this.columnSettings.flags;
            RmsStore rmsStore = new RmsStore("dazhihui");
            rmsStore.putString("SLLS", StockUtils.intArrayToString(this.columnOrder));
            removeChild(this.table);
            this.table.reset();
            sendStockList();
        } else if (message.getType() == 1003) {
            // State 1110 uses type 1003 to scroll to the top and returns before the check below.
            if (this.state == 1110) {
                this.table.scrollToTop();
                setActiveChild(this.table);
                return;
            }
            // On pages other than 1110, this key opens the trade detail page for
            // AppState.selectedName; the soft-key bar's Down only moves the row.
            if (message.getSource() != this.softKeyBar) {
                // A message whose source is the soft-key bar does nothing further here.
                this.canvas.setScene(new MarketScreen(2031));
            }
        } else if (message.getType() == 1002 && this.state == 1110) {
            this.table.alignToBottom();
            setActiveChild(this.table);
        }
    }

    /**
     * After the base class, each record type present is decoded in a fixed order, and one reply
     * may carry several, as the 2030, 2040 and 2031 packets do. The order matters: 2200 sets
     * decimals before 2203 formats with it, 2203 sets prevClose before 2942 compares with it, and
     * 2939 sets both before 2941. A 2955 reply with a format other than 106 returns at once,
     * skipping any 2100 record and leaving the popup up.
     */
    public final void onResponse(ResponseData responseData) {
        super.onResponse(responseData);
        byte[] record = responseData.getRecord(2102);
        if (record != null) {
            String[] headers = new String[]{"代码", "名称", "贡献点数"};
            DataReader dataReader = new DataReader(record);
            // Contribution list: a row count, then per row a code, a name and a little-endian int
            // shown with two decimals.
            int count = dataReader.readUnsignedShort();
            String[][] rows = new String[count][3];
            int[][] colors = new int[rows.length][3];
            this.codes = new String[count];
            for (int i = 0; i < count; i++) {
                rows[i][0] = dataReader.readUtf();
                this.codes[i] = rows[i][0];
                rows[i][1] = dataReader.readUtf();
                rows[i][2] = TextUtil.formatOrDash(dataReader.readIntLittle(), 2);
                colors[i][0] = 16776960;
                colors[i][1] = 16776960;
                colors[i][2] = 16777215;
            }
            this.table.setHeaders(headers, false);
            this.table.setData(rows, colors);
            addAndActivateChild(this.table);
        }
        // Fills two layouts from the same records, 20 detail cells and 14 summary cells, and the
        // mode byte of the 2200 record picks one; without that record mode stays 0. Cells start
        // empty so a missing record leaves blanks, not nulls.
        if (this.state == 2030 || this.state == 2040) {
            // detail texts are shown in mode != 0, summary texts in mode 0
            String[] detailTexts = new String[20];
            int[] detailColors = new int[20];
            String[] summaryTexts = new String[14];
            int[] summaryColors = new int[14];
            int mode = 0;
            for (int i = 0; i < detailTexts.length; i++) {
                detailTexts[i] = "";
            }
            for (int i = 0; i < summaryTexts.length; i++) {
                summaryTexts[i] = "";
            }
            record = responseData.getRecord(2200);
            if (record != null) {
                DataReader dataReader = new DataReader(record);
                // The reply overwrites AppState.selectedName and selectedCode with the server's
                // values.
                AppState.selectedName = dataReader.readUtf();
                AppState.selectedCode = dataReader.readUtf();
                mode = dataReader.readByte();
                this.decimals = dataReader.readByte();
                // An unused string sits between the decimals byte and the share capital and must
                // be read to keep the reader aligned.
                dataReader.readUtf();
                this.shareCapital = TextUtil.decodePacked(dataReader.readIntLittle());
                this.limitUp = dataReader.readIntLittle();
                this.limitDown = dataReader.readIntLittle();
            }
            record = responseData.getRecord(2203);
            if (record != null) {
                DataReader dataReader = new DataReader(record);
                int price = dataReader.readIntLittle();
                long volume = TextUtil.decodePacked(dataReader.readIntLittle());
                long amount = TextUtil.decodePacked(dataReader.readIntLittle());
                // Amount appears twice: in the detail cell with a unit character appended, and in
                // the summary multiplied by 10000 before formatAmount.
                detailTexts[12] = new StringBuffer(String.valueOf(TextUtil.longOrDash(amount))).append("万").toString();
                detailColors[12] = 5439487;
                summaryTexts[12] = StockUtils.formatAmount(amount * 10000L);
                summaryColors[12] = detailColors[12];
                // Of the thirteen ints after amount, only high, low, open, prevClose, shares, the
                // ratio and the last two volumes are used; the other reads keep the position.
                int high = dataReader.readIntLittle();
                int low = dataReader.readIntLittle();
                int open = dataReader.readIntLittle();
                this.prevClose = dataReader.readIntLittle();
                int sharesRaw = dataReader.readIntLittle();
                long shares = TextUtil.decodePacked(sharesRaw);
                dataReader.readIntLittle();
                int ratioRaw = dataReader.readIntLittle();
                dataReader.readIntLittle();
                dataReader.readIntLittle();
                dataReader.readIntLittle();
                dataReader.readIntLittle();
                int innerVolume = dataReader.readIntLittle();
                int lastVolume = dataReader.readIntLittle();
                // Detail and summary indices differ for the same value, for example prevClose goes
                // to detail 3 and summary 1, and open to detail 5 and summary 3.
                detailTexts[0] = TextUtil.formatOrDash(price, this.decimals);
                detailColors[0] = TextUtil.diffColor(price, this.prevClose);
                summaryTexts[0] = detailTexts[0];
                summaryColors[0] = detailColors[0];
                detailTexts[2] = TextUtil.formatDifference(price, this.prevClose, this.decimals);
                detailColors[2] = TextUtil.diffColor(price, this.prevClose);
                summaryTexts[2] = detailTexts[2];
                summaryColors[2] = detailColors[2];
                detailTexts[3] = TextUtil.formatOrDash(this.prevClose, this.decimals);
                detailColors[3] = 5439487;
                summaryTexts[1] = detailTexts[3];
                summaryColors[1] = detailColors[3];
                detailTexts[4] = TextUtil.formatPercent(price, this.prevClose);
                detailColors[4] = TextUtil.diffColor(price, this.prevClose);
                summaryTexts[4] = detailTexts[4];
                summaryColors[4] = detailColors[4];
                detailTexts[5] = TextUtil.formatOrDash(open, this.decimals);
                detailColors[5] = TextUtil.diffColor(open, this.prevClose);
                summaryTexts[3] = detailTexts[5];
                summaryColors[3] = detailColors[5];
                detailTexts[8] = TextUtil.longOrDash(volume);
                detailColors[8] = 5439487;
                summaryTexts[10] = StockUtils.formatAmount(volume);
                summaryColors[10] = detailColors[8];
                detailTexts[10] = TextUtil.intOrDash(lastVolume);
                detailColors[10] = 5439487;
                // This passes volume + shares over shares, so the percent shown is volume relative
                // to the share count, both decoded and kept long. Any leading '+' is stripped below.
                detailTexts[7] = TextUtil.formatPercentLong(volume + shares, shares);
                if (!detailTexts[7].equals("-")) {
                    detailTexts[7] = detailTexts[7] + "%";
                }
                if (detailTexts[7].startsWith("+")) {
                    detailTexts[7] = detailTexts[7].substring(1);
                }
                detailColors[7] = 5439487;
                // ratioRaw is integer-divided by 100 before two-decimal formatting, so 12345 is
                // passed as 123.
                detailTexts[13] = TextUtil.formatOrDash(ratioRaw / 100, 2);
                detailColors[13] = 5439487;
                summaryTexts[8] = detailTexts[13];
                summaryColors[8] = detailColors[13];
                detailTexts[9] = TextUtil.formatOrDash(high, this.decimals);
                detailColors[9] = TextUtil.diffColor(high, this.prevClose);
                summaryTexts[5] = detailTexts[9];
                summaryColors[5] = detailColors[9];
                detailTexts[11] = TextUtil.formatOrDash(low, this.decimals);
                detailColors[11] = TextUtil.diffColor(low, this.prevClose);
                summaryTexts[7] = detailTexts[11];
                summaryColors[7] = detailColors[11];
                // Cell 6 passes high against low to the percent helper, measuring the day's range
                // over the low, not over prevClose.
                detailTexts[6] = TextUtil.formatPercent(high, low);
                detailColors[6] = 5439487;
                summaryTexts[6] = detailTexts[6];
                summaryColors[6] = detailColors[6];
                detailTexts[14] = TextUtil.formatOrDash(this.limitUp, this.decimals);
                detailColors[14] = 16711680;
                detailTexts[15] = TextUtil.formatOrDash(this.limitDown, this.decimals);
                detailColors[15] = 65280;
                detailTexts[16] = TextUtil.intOrDash(innerVolume);
                detailColors[16] = 65280;
                // The outer volume is volume minus innerVolume, narrowed to int for display.
                detailTexts[17] = TextUtil.intOrDash((int) (volume - innerVolume));
                detailColors[17] = 16711680;
                // The price is widened to long so both products with shareCapital and shares are
                // computed in 64 bits; cells 18 and 19 may be replaced by the 2206 record below.
                long priceValue = price;
                detailTexts[18] = StockUtils.formatAmountString(String.valueOf(priceValue * this.shareCapital));
                detailColors[18] = 5439487;
                detailTexts[19] = StockUtils.formatAmountString(String.valueOf(priceValue * shares));
                detailColors[19] = 5439487;
            }
            record = responseData.getRecord(2206);
            if (record != null) {
                DataReader dataReader = new DataReader(record);
                // Three unsigned shorts fill summary cells 9, 11 and 13, two ints are skipped, and
                // two ints replace detail cells 19 and 18. Their color copies detail cell 0, which
                // stays zero if no 2203 record came.
                summaryTexts[9] = new StringBuffer().append(dataReader.readUnsignedShort()).toString();
                summaryTexts[11] = new StringBuffer().append(dataReader.readUnsignedShort()).toString();
                summaryTexts[13] = new StringBuffer().append(dataReader.readUnsignedShort()).toString();
                summaryColors[9] = 16711680;
                summaryColors[11] = 5439487;
                summaryColors[13] = 65280;
                dataReader.readIntLittle();
                dataReader.readIntLittle();
                detailTexts[19] = TextUtil.intOrDash(dataReader.readIntLittle());
                detailColors[19] = detailColors[0];
                detailTexts[18] = TextUtil.intOrDash(dataReader.readIntLittle());
                detailColors[18] = detailColors[0];
            }
            record = responseData.getRecord(2942);
            if (record != null) {
                // Three bytes and a short are skipped, then a point count and four little-endian
                // ints per point.
                DataReader dataReader = new DataReader(record);
                dataReader.readByte();
                dataReader.readByte();
                dataReader.readByte();
                dataReader.readUnsignedShort();
                int pointCount = dataReader.readUnsignedShort();
                int[][] points = new int[pointCount][4];
                for (int i = 0; i < points.length; i++) {
                    points[i][0] = dataReader.readIntLittle();
                    points[i][1] = dataReader.readIntLittle();
                    points[i][3] = dataReader.readIntLittle();
                    points[i][2] = dataReader.readIntLittle();
                }
                // This is skipped when pointCount is 0. It uses the close column of the newest point,
                // stored at index 2 because columns 2 and 3 are read in swapped order.
                if (pointCount > 0) {
                    detailTexts[1] = TextUtil.formatOrDash(points[pointCount - 1][2], this.decimals);
                    detailColors[1] = TextUtil.diffColor(points[pointCount - 1][2], this.prevClose);
                }
            }
            // The table is re-added and activated on every such response, after its mode and rows
            // are set.
            this.quoteTable.setMode(mode);
            if (mode == 0) {
                this.quoteTable.setRowData(summaryTexts, summaryColors);
            } else {
                this.quoteTable.setRowData(detailTexts, detailColors);
            }
            addAndActivateChild(this.quoteTable);
        }
        // Two strings and a byte are skipped, then decimals, a skipped short and prevClose; an
        // empty record changes nothing.
        record = responseData.getRecord(2939);
        if (record != null) {
            if (record.length > 0) {
                DataReader dataReader = new DataReader(record);
                dataReader.readUtf();
                dataReader.readUtf();
                dataReader.readByte();
                this.decimals = dataReader.readByte();
                dataReader.readUnsignedShort();
                this.prevClose = dataReader.readIntLittle();
            }
        }
        record = responseData.getRecord(2941);
        if (record != null) {
            if (record.length > 0) {
                DataReader dataReader = new DataReader(record);
                // A first byte of 1 means each trade carries a fourth int, which is read and
                // dropped.
                int withExtra = dataReader.readByte();
                dataReader.readIntLittle();
                int count = dataReader.readUnsignedShort();
                String[][] tradeRows = new String[count][3];
                int[][] tradeColors = new int[count][3];
                String lastPrefix = "";
                // Rows fill from the bottom up, so the first trade read lands in row count-1 and
                // row i+1 is always filled before row i; the price comparison below depends on
                // that.
                for (int i = count - 1; i >= 0; i--) {
                    int time = dataReader.readIntLittle();
                    int priceWithFlag = dataReader.readIntLittle();
                    int volume = dataReader.readIntLittle();
                    if (withExtra == 1) {
                        dataReader.readIntLittle();
                    }
                    // Times below 10000 are formatted whole, e.g. 930 becomes 09:30.
                    if (time < 10000) {
                        tradeRows[i][0] = formatTime(time);
                        tradeColors[i][0] = 16777215;
                    } else {
                        // Longer times are shortened: a trade in the same HH:MM as the last prefix
                        // shows only substring 5 to 8, e.g. :15 from 09:30:15, while a new minute
                        // shows HH:MM and becomes the prefix. Rows count-1, count-2 and 0 always
                        // show the full HH:MM.
                        if (lastPrefix.length() > 0 && formatTime(time).startsWith(lastPrefix)) {
                            if (i == count - 2) {
                                tradeRows[i][0] = lastPrefix;
                            } else {
                                tradeRows[i][0] = formatTime(time).substring(5, 8);
                            }
                        } else {
                            lastPrefix = formatTime(time).substring(0, 5);
                            tradeRows[i][0] = lastPrefix;
                        }
                        tradeColors[i][0] = 16777215;
                        if (i == 0) {
                            lastPrefix = formatTime(time).substring(0, 5);
                            tradeRows[i][0] = lastPrefix;
                        }
                    }
                    // the top bit of the price marks the trade direction
                    tradeRows[i][1] = TextUtil.formatOrDash(priceWithFlag & 0x7fffffff, this.decimals);
                    // The unsigned shift leaves only the top bit, so this is true exactly when the
                    // raw int is negative.
                    if (priceWithFlag >>> 31 == 1) {
                        tradeColors[i][2] = 16711680;
                    } else {
                        tradeColors[i][2] = 65280;
                    }
                    tradeColors[i][1] = TextUtil.diffColor(priceWithFlag & 0x7fffffff, this.prevClose);
                    tradeRows[i][2] = TextUtil.intOrDash(volume);
                    // When this price differs from the next row's, the volume color becomes the
                    // result of comparing the two formatted prices instead of the direction color.
                    // Row count-1 has no next row and keeps the direction color.
                    if (i < count - 1 && !tradeRows[i][1].equals(tradeRows[i + 1][1])) {
                        tradeColors[i][2] = TextUtil.compareDecimalColor(tradeRows[i][1], tradeRows[i + 1][1]);
                    }
                }
                // quoteTable exists in 2030 and 2040, detailPanel in 2031; only the panel is
                // attached here, since quoteTable was attached by the block above.
                if (this.quoteTable != null) {
                    this.quoteTable.setTradeRows(tradeRows, tradeColors);
                } else if (this.detailPanel != null) {
                    this.detailPanel.setColoredRows(tradeRows, tradeColors);
                    addAndActivateChild(this.detailPanel);
                }
            }
        }
        record = responseData.getRecord(2955);
        // An empty record means there are no recent stocks, so full headers are shown over an
        // empty table and the popup is removed at once.
        if (record != null && record.length == 0) {
            this.pendingPage.stopAnimation();
            removePopup(this.pendingPage);
            this.columnNames = new String[]{"股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "振幅%", "涨速%", "换手%", "量比", "委比%", "市盈", "市净", "代码"};
            this.table.setHeaders(this.columnNames, false);
            this.table.empty = true;
            addAndActivateChild(this.table);
        } else if (record != null) {
            this.columnNames = new String[]{"股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "振幅%", "涨速%", "换手%", "量比", "委比%", "市盈", "市净", "代码"};
            DataReader dataReader = new DataReader(record);
            // The format must echo the 106 sent by sendStockList.
            int format = dataReader.readUnsignedShort();
            if (format != 106) {
                return;
            }
            // each set bit of the mask adds optional fields to every row
            int fieldMask = dataReader.readUnsignedShort();
            dataReader.readUnsignedShort();
            int count = dataReader.readUnsignedShort();
            String[][] rows = new String[count][this.columnNames.length];
            this.codes = new String[count];
            int[][] colors = new int[count][this.columnNames.length];
            // Each row starts with a code, a name, a decimals byte, a skipped byte, prevClose, a
            // skipped int, then price, high, low and amount, with the mask fields after them in
            // bit order. With mask 511, bits 0 to 8 are present and the bit 9 to 11 blocks are
            // absent. Every skipped read must stay or later fields shift.
            for (int i = 0; i < count; i++) {
                this.codes[i] = dataReader.readUtf();
                // The code fills the last column, index 16, and is also kept in codes for
                // selection.
                rows[i][16] = this.codes[i];
                colors[i][16] = 16776960;
                rows[i][0] = dataReader.readUtf();
                colors[i][0] = 16776960;
                int rowDecimals = dataReader.readByte();
                dataReader.readByte();
                int rowPrevClose = dataReader.readIntLittle();
                dataReader.readIntLittle();
                int price = dataReader.readIntLittle();
                int high = dataReader.readIntLittle();
                int low = dataReader.readIntLittle();
                int amount = dataReader.readIntLittle();
                if (format == 105) {
                    dataReader.readUnsignedShort();
                }
                int volume = 0;
                if ((fieldMask & 1) == 1) {
                    dataReader.readUnsignedShort();
                    volume = dataReader.readIntLittle();
                }
                if ((fieldMask >> 1 & 1) == 1) {
                    dataReader.readIntLittle();
                }
                if ((fieldMask >> 2 & 1) == 1) {
                    dataReader.readIntLittle();
                }
                int volumeRatio = 0;
                if ((fieldMask >> 3 & 1) == 1) {
                    volumeRatio = dataReader.readUnsignedShort();
                }
                int turnover = 0;
                if ((fieldMask >> 4 & 1) == 1) {
                    turnover = dataReader.readUnsignedShort();
                }
                int speed = 0;
                if ((fieldMask >> 5 & 1) == 1) {
                    speed = dataReader.readShort();
                }
                int orderRatio = 0;
                if ((fieldMask >> 6 & 1) == 1) {
                    orderRatio = dataReader.readShort();
                }
                int flag = 0;
                if ((fieldMask >> 7 & 1) == 1) {
                    flag = dataReader.readByte();
                }
                int peRatio = 0;
                int pbRatio = 0;
                if ((fieldMask >> 8 & 1) == 1) {
                    peRatio = dataReader.readIntLittle();
                    pbRatio = dataReader.readIntLittle();
                }
                if ((fieldMask >> 9 & 1) == 1) {
                    dataReader.readIntLittle();
                    dataReader.readIntLittle();
                }
                if ((fieldMask >> 10 & 1) == 1) {
                    dataReader.readIntLittle();
                    dataReader.readIntLittle();
                    dataReader.readIntLittle();
                    dataReader.readIntLittle();
                }
                if ((fieldMask >> 11 & 1) == 1) {
                    dataReader.readUnsignedShort();
                    dataReader.readUnsignedShort();
                    dataReader.readIntLittle();
                    dataReader.readIntLittle();
                    dataReader.readIntLittle();
                    dataReader.readByte();
                    dataReader.readByte();
                }
                // A nonzero bit-7 flag byte changes the name color.
                if (flag != 0) {
                    colors[i][0] = 16777215;
                }
                rows[i][1] = TextUtil.formatOrDash(price, rowDecimals);
                colors[i][1] = TextUtil.diffColor(price, rowPrevClose);
                rows[i][2] = TextUtil.formatPercentValue(price, rowPrevClose);
                colors[i][2] = colors[i][1];
                rows[i][3] = TextUtil.formatDifference(price, rowPrevClose, rowDecimals);
                colors[i][3] = colors[i][1];
                rows[i][4] = TextUtil.formatOrDash(rowPrevClose, rowDecimals);
                colors[i][4] = 16777215;
                rows[i][5] = StockUtils.formatAmount(TextUtil.decodePacked(volume));
                colors[i][5] = 16776960;
                rows[i][6] = StockUtils.formatAmount(TextUtil.decodePacked(amount) * 10000L);
                colors[i][6] = 65535;
                rows[i][7] = TextUtil.formatOrDash(high, rowDecimals);
                colors[i][7] = TextUtil.diffColor(high, rowPrevClose);
                rows[i][8] = TextUtil.formatOrDash(low, rowDecimals);
                colors[i][8] = TextUtil.diffColor(low, rowPrevClose);
                // Amplitude passes high - low + prevClose against prevClose, so high 1050, low
                // 1000, prevClose 1000 is handled like a price of 1050 over 1000.
                rows[i][9] = TextUtil.formatPercentValue(high - low + rowPrevClose, rowPrevClose);
                colors[i][9] = 16777215;
                // Speed, turnover, volume ratio and order ratio are raw values over a base of
                // 10000. Adding 10000 lets the same price-over-reference helper show them, e.g.
                // speed 150 is passed as 10150 against 10000.
                rows[i][10] = TextUtil.formatPercentValue(speed + 10000, 10000);
                colors[i][10] = TextUtil.signColor(speed);
                rows[i][11] = TextUtil.formatPercentValue(turnover + 10000, 10000);
                colors[i][11] = 16776960;
                rows[i][12] = TextUtil.formatPercentValue(volumeRatio + 10000, 10000);
                colors[i][12] = 16777215;
                rows[i][13] = TextUtil.formatPercentValue(orderRatio + 10000, 10000);
                colors[i][13] = TextUtil.signColor(orderRatio);
                rows[i][14] = TextUtil.formatOrDash(peRatio, 2);
                colors[i][14] = 16776960;
                rows[i][15] = TextUtil.formatOrDash(pbRatio, 2);
                colors[i][15] = 16777215;
            }
            // columnOrder needs at least 17 entries, one per column name, and each non-negative
            // entry names the source column for the next visible slot. For example, {16, 0, 1, -1,
            // ...} shows code, name and latest price first and drops the fourth slot. Headers and
            // cells use the same rule, so they stay aligned.
            if (this.columnOrder != null) {
                Vector vector = new Vector();
                for (int i = 0; i < this.columnNames.length; i++) {
                    if (this.columnOrder[i] >= 0) {
                        vector.addElement(this.columnNames[this.columnOrder[i]]);
                    }
                }
                String[] headers = new String[vector.size()];
                vector.copyInto(headers);
                String[][] shownRows = new String[rows.length][headers.length];
                int[][] shownColors = new int[rows.length][headers.length];
                for (int i = 0; i < rows.length; i++) {
                    int column = 0;
                    for (int j = 0; j < this.columnNames.length; j++) {
                        if (this.columnOrder[j] >= 0) {
                            shownRows[i][column] = rows[i][this.columnOrder[j]];
                            shownColors[i][column] = colors[i][this.columnOrder[j]];
                            column++;
                        }
                    }
                }
                this.table.setHeaders(headers, false);
                this.table.setData(shownRows, shownColors);
            } else {
                this.table.setHeaders(this.columnNames, false);
                this.table.setData(rows, colors);
            }
            // scrollWrap is set only for the recent-stock list.
            this.table.scrollWrap = true;
            addAndActivateChild(this.table);
        }
        // Index list: a row count, then rows of code, name, decimals, price, prevClose, volume,
        // amount, high, low and a flag byte, then a total. last - i counts up from 0 as i counts
        // down, so rows keep the record order.
        record = responseData.getRecord(2100);
        if (record != null) {
            DataReader dataReader = new DataReader(record);
            this.columnNames = new String[]{"股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "代码"};
            int count = dataReader.readUnsignedShort();
            String[][] rows = new String[count][this.columnNames.length];
            String[] rowCodes = new String[count];
            int[][] colors = new int[count][this.columnNames.length];
            int last = count - 1;
            for (int i = last; i >= 0; i--) {
                rowCodes[Math.abs(i - last)] = dataReader.readUtf();
                rows[Math.abs(i - last)][0] = dataReader.readUtf();
                colors[Math.abs(i - last)][0] = 16776960;
                int rowDecimals = dataReader.readByte();
                int price = dataReader.readIntLittle();
                int rowPrevClose = dataReader.readIntLittle();
                rows[Math.abs(i - last)][1] = TextUtil.formatOrDash(price, rowDecimals);
                colors[Math.abs(i - last)][1] = TextUtil.diffColor(price, rowPrevClose);
                rows[Math.abs(i - last)][2] = TextUtil.formatPercentValue(price, rowPrevClose);
                colors[Math.abs(i - last)][2] = colors[Math.abs(i - last)][1];
                rows[Math.abs(i - last)][3] = TextUtil.formatDifference(price, rowPrevClose, rowDecimals);
                colors[Math.abs(i - last)][3] = colors[Math.abs(i - last)][1];
                rows[Math.abs(i - last)][4] = TextUtil.formatOrDash(rowPrevClose, rowDecimals);
                colors[Math.abs(i - last)][4] = 16777215;
                rows[Math.abs(i - last)][5] = StockUtils.formatAmount(TextUtil.decodePacked(dataReader.readIntLittle()));
                colors[Math.abs(i - last)][5] = 16776960;
                rows[Math.abs(i - last)][6] = StockUtils.formatAmount(TextUtil.decodePacked(dataReader.readIntLittle()) * 10000L);
                colors[Math.abs(i - last)][6] = 65535;
                int high = dataReader.readIntLittle();
                rows[Math.abs(i - last)][7] = TextUtil.formatOrDash(high, rowDecimals);
                colors[Math.abs(i - last)][7] = TextUtil.diffColor(high, rowPrevClose);
                int low = dataReader.readIntLittle();
                rows[Math.abs(i - last)][8] = TextUtil.formatOrDash(low, rowDecimals);
                colors[Math.abs(i - last)][8] = TextUtil.diffColor(low, rowPrevClose);
                // A flag byte of 1 changes the name color, as the bit-7 flag does in the 2955
                // list.
                if (dataReader.readByte() == 1) {
                    colors[Math.abs(i - last)][0] = 16777215;
                }
                rows[Math.abs(i - last)][9] = rowCodes[Math.abs(i - last)];
                colors[Math.abs(i - last)][9] = 16776960;
            }
            // Wrap-around is on only when exactly 20 rows came back and the total exceeds them,
            // e.g. count 20 with total 35; count 20 with total 20, or any other count, turns it
            // off.
            int total = dataReader.readUnsignedShort();
            this.table.setHeaders(this.columnNames, false);
            if (count != 20 || total <= count) {
                this.table.setWrapAround(false);
            } else {
                this.table.setWrapAround(true);
            }
            // When every item fit, rows, colors and codes are copied into fresh arrays; otherwise
            // the decoded arrays are handed over, and codes becomes rowCodes itself.
            if (total <= count) {
                String[][] copiedRows = new String[count][this.columnNames.length];
                this.codes = new String[count];
                int[][] copiedColors = new int[count][this.columnNames.length];
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < this.columnNames.length; j++) {
                        copiedRows[i][j] = rows[i][j];
                        copiedColors[i][j] = colors[i][j];
                    }
                    this.codes[i] = rowCodes[i];
                }
                this.table.setData(copiedRows, copiedColors);
            } else {
                this.codes = rowCodes;
                this.table.setData(rows, colors);
            }
            addAndActivateChild(this.table);
        }
        // Runs for every response that reaches this point, whether or not any record was decoded.
        this.pendingPage.stopAnimation();
        removePopup(this.pendingPage);
    }

    /**
     * Formats a decimal time by digit count: one or two digits give a zero-padded pair (5 becomes
     * 05), three or four give HH:MM (930 becomes 09:30), and five or six give HH:MM:SS (93015
     * becomes 09:30:15). With more than six digits only the first six are used.
     */
    private static String formatTime(int i) {
        String valueOf = String.valueOf(i);
        StringBuffer stringBuffer = new StringBuffer();
        if (valueOf.length() < 3) {
            if (valueOf.length() == 1) {
                valueOf = new StringBuffer("0").append(valueOf).toString();
            }
            stringBuffer.append(valueOf);
        } else if (valueOf.length() < 5) {
            if (valueOf.length() == 3) {
                valueOf = new StringBuffer("0").append(valueOf).toString();
            }
            stringBuffer.append(valueOf.substring(0, 2)).append(":").append(valueOf.substring(2, 4));
        } else {
            if (valueOf.length() == 5) {
                valueOf = new StringBuffer("0").append(valueOf).toString();
            }
            stringBuffer.append(valueOf.substring(0, 2)).append(":").append(valueOf.substring(2, 4)).append(":").append(valueOf.substring(4, 6));
        }
        return stringBuffer.toString();
    }

    public final void onExit() {
    }

    /**
     * In states 1110 and 1200, flag 9 pages down and flag 10 pages up, with 9 winning when both
     * are set; each focuses the table and requests a redraw. The base handler then runs in every
     * state with the same flags.
     */
    public final void handleKeys(boolean[] zArr) {
        if (this.state == 1200) {
            if (zArr[9]) {
                this.table.pageDown();
                setActiveChild(this.table);
                this.canvas.requestRedraw();
            } else if (zArr[10]) {
                this.table.pageUp();
                setActiveChild(this.table);
                this.canvas.requestRedraw();
            }
        } else if (this.state == 1110) {
            if (zArr[9]) {
                this.table.pageDown();
                setActiveChild(this.table);
                this.canvas.requestRedraw();
            } else if (zArr[10]) {
                this.table.pageUp();
                setActiveChild(this.table);
                this.canvas.requestRedraw();
            }
        }
        super.handleKeys(zArr);
    }
}
