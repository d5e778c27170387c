/*
 * Shows one stock pool category, either as a paged table or as a paged chart list, depending on
 * selectedStock.x. onEnter checks access, builds the menu from the categories in
 * AppState.historyStack with submenus drawn from AppState.pendingQueue, picks a category and sends
 * the first request. layoutWithChart and hasToolbar share offset, pageSize and stockType; each
 * swaps the visible child and then sends record 2951 or 2950. onResult moves offset for paging or
 * switches category and sends again. onResponse parses the binary replies into table cells or
 * GameConfig entries, whose stored values later map a selection to StockDetailPage.
 */
package unnamed;

import java.util.Vector;

public final class StockPoolPage extends StockPage {
    private SelectMenu stockMenu;
    private StatusBar titleBar;
    private SoftKeyBar menuToolbar;
    private TableView stockTable;
    private ButtonBar refreshTimer;
    private StockListScreen3 chartView;
    /**
     * Values of the first string in each table row; null until a 2950 reply is parsed, and while
     * it is null a table selection (1006) is ignored.
     */
    private String[] stockNames = null;
    private String[] columnNames = {"名称", "时间", "进入价", "最新", "收益%", "涨幅%", "代码"};
    /**
     * Its height is sent as the category id, its x chooses the layout (2 for the chart, any other
     * value for the table), and its title is shown in the title bar.
     */
    private GameConfig selectedStock;
    /**
     * Rows asked for per request. Each layout method sets it again before sending.
     */
    private int pageSize = AppState.defaultRows;
    /**
     * Index of the first requested row. Paging forward adds pageSize, and paging back subtracts it
     * and clamps at 0.
     */
    private int offset = 0;
    private int stockType = 0;
    /**
     * Set when paging back through 1002 in table mode, so that the next table reply calls
     * clampOffsets once and then clears it.
     */
    private boolean pendingRefresh = false;

    public StockPoolPage() {
        super(2900);
    }

    public StockPoolPage(GameConfig selectedStock) {
        super(2900);
        this.selectedStock = selectedStock;
    }

    @Override
    public final void onEnter() {
        if (!this.checkAccess(11)) {
            this.canvas.removeScene(this, true);
        } else if (AppState.userId.substring(1, 2).equals("0")) {
            this.canvas.removeScene(this, true);
            this.canvas.setScene(new NoticeForm(104, null));
        } else {
            this.menuToolbar = new SoftKeyBar(1000, AppState.navButtonB, "\u83dc\u5355", "\u8fd4\u56de");
            this.addChild(this.menuToolbar);
            this.pendingPage = new ProgressBar();
            this.addChild(this.pendingPage);
            this.stockTable = new TableView(1000, (byte)0);
            this.stockTable.setHeaders(this.columnNames, false);
            if (AppState.layoutType == 1) {
                this.refreshTimer = new ButtonBar(AppState.navButtonS, 3000);
            } else {
                this.refreshTimer = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
            }
            this.stockMenu = new SelectMenu(this, 1003, 2000);
            SelectMenu menu = this.stockMenu;
            // There is one label per category plus four fixed trailing labels. With three
            // categories the length is 7, and slots 3 to 6 hold the fixed items that case 2000
            // finds by their distance from getMaxIndex().
            String[] labels = new String[AppState.historyStack.size() + 4];
            for (int i = 0; i < AppState.historyStack.size(); ++i) {
                labels[i] = ((GameConfig)AppState.historyStack.elementAt(i)).title;
            }
            labels[labels.length - 4] = "\u8d85\u8d62\u9884\u8b66";
            labels[labels.length - 3] = "\u77ed\u4fe1\u9884\u8b66";
            labels[labels.length - 2] = "\u7ed1\u5b9a\u624b\u673a\u53f7";
            labels[labels.length - 1] = "\u98ce\u9669\u63d0\u793a";
            menu.setItems(labels, true);
            SelectMenu menu2 = this.stockMenu;
            for (int i = 0; i < AppState.historyStack.size(); ++i) {
                GameConfig type = (GameConfig)AppState.historyStack.elementAt(i);
                Vector submenu = new Vector();
                for (int j = 0; j < AppState.pendingQueue.size(); ++j) {
                    GameConfig stockCfg = (GameConfig)AppState.pendingQueue.elementAt(j);
                    // A pendingQueue entry belongs to a category when its width equals that
                    // category's height.
                    if (type.height != stockCfg.width) continue;
                    submenu.addElement(stockCfg.title);
                }
                // A category with no matching entries gets no submenu.
                if (submenu.size() <= 0) continue;
                String[] subLabels = new String[submenu.size()];
                submenu.copyInto(subLabels);
                menu2.addItem(subLabels, i);
            }
            if (this.selectedStock == null) {
                // Without a given stock, the first pendingQueue entry whose height is 104 is used.
                // findStockByType returns null when none matches.
                this.selectedStock = StockPoolPage.findStockByType(104);
            }
            this.stockType = this.selectedStock.height;
            this.chartView = new StockListScreen3(1000, AppState.navButtonP);
            this.titleBar = new StatusBar(AppState.navButtonA, this.selectedStock.title);
            this.addChild(this.titleBar);
            if (this.selectedStock.x == 2) {
                this.layoutWithChart();
            } else {
                this.hasToolbar();
            }
        }
    }

    /**
     * Chart mode. Each row takes 88 pixels, so a chart height of 440 gives a pageSize of 5. The
     * table and timer are removed, the chart is cleared and shown, and the 2951 request is sent
     * with the category, offset and page size as shorts, then a resolution byte and the byte 10.
     */
    private void layoutWithChart() {
        this.stockNames = null;
        this.pageSize = ((Widget)this.chartView).height / 88;
        this.pendingPage.startAnimation();
        StockPoolPage self = this;
        self.addPopup(self.pendingPage);
        self.removeChild(self.refreshTimer);
        self.removePopup(self.refreshTimer);
        self.removeChild(self.stockTable);
        self.chartView.clear();
        self.addAndActivateChild(self.chartView);
        ByteWriter writer = new ByteWriter(2951);
        writer.writeShort(self.stockType);
        writer.writeShort(self.offset);
        writer.writeShort(self.pageSize);
        // The resolution is 0 only when both the width is below 310 and the height is below 410. A
        // 240x320 screen gives 0, and 320x240 gives 1 because the width is not below 310.
        int resolution = AppState.screenWidth < 310 && AppState.screenHeight < 410 ? 0 : 1;
        writer.writeByte(resolution);
        writer.writeByte(10);
        PacketBuilder pkt = new PacketBuilder(writer, self.state);
        self.sendMessage(pkt);
        self.registerRequest(pkt);
    }

    /**
     * Table mode. The timer is taken off and then added back as both a child and a popup, and the
     * chart and old table are removed; the table is added again when the reply arrives. The 2950
     * request carries three shorts: category, offset and pageSize from AppState.defaultRows.
     */
    private void hasToolbar() {
        this.stockNames = null;
        this.pageSize = AppState.defaultRows;
        this.pendingPage.startAnimation();
        this.addPopup(this.pendingPage);
        this.removeChild(this.refreshTimer);
        this.removePopup(this.refreshTimer);
        this.addChild(this.refreshTimer);
        this.addPopup(this.refreshTimer);
        this.removeChild(this.chartView);
        this.removeChild(this.stockTable);
        ByteWriter writer = new ByteWriter(2950);
        writer.writeShort(this.stockType);
        writer.writeShort(this.offset);
        writer.writeShort(this.pageSize);
        PacketBuilder pkt = new PacketBuilder(writer, this.state);
        this.sendMessage(pkt);
        this.registerRequest(pkt);
    }

    /**
     * Linear scan that returns the first entry with the given height, or null.
     */
    private static GameConfig findStockByType(int type) {
        for (int i = 0; i < AppState.pendingQueue.size(); ++i) {
            GameConfig s;
            if (!((s = (GameConfig)AppState.pendingQueue.elementAt(i)).height == type)) continue;
            return s;
        }
        return null;
    }

    @Override
    public final void onResult(Message msg) {
        switch (msg.getType()) {
            case 1002: {
                if (this.selectedStock.x == 2) {
                    // The page goes back by pageSize and is clamped at 0: an offset of 3 with a
                    // pageSize of 5 gives -2, which becomes 0.
                    this.offset -= this.pageSize;
                    this.offset = this.offset < 0 ? 0 : this.offset;
                    this.layoutWithChart();
                    break;
                }
                // In table mode the page only goes back when offset is above 0 and the first row
                // is selected; in every other case nothing happens.
                if (this.offset == 0 && this.stockTable.getSelectedIndex() == 0 || this.offset <= 0 || this.stockTable.getSelectedIndex() != 0) break;
                this.offset -= this.pageSize;
                this.offset = this.offset < 0 ? 0 : this.offset;
                this.hasToolbar();
                this.pendingRefresh = true;
                break;
            }
            case 2000: {
                // A tag of -1 means the selection is compared with the four fixed trailing labels
                // by offset from getMaxIndex(); any other tag is handled as a submenu entry.
                if (this.stockMenu.getTag() == -1) {
                    if (this.stockMenu.getSelectedIndex() == this.stockMenu.getMaxIndex() - 4) {
                        this.canvas.setScene(new SettingsPage(931));
                    } else if (this.stockMenu.getSelectedIndex() == this.stockMenu.getMaxIndex() - 3) {
                        this.canvas.setScene(new SettingsPage(935));
                    } else if (this.stockMenu.getSelectedIndex() == this.stockMenu.getMaxIndex() - 2) {
                        // This item opens LoginScreen2 only when serverPort is null or shorter
                        // than two characters; otherwise choosing it does nothing.
                        if (AppState.serverPort == null || AppState.serverPort.length() < 2) {
                            this.canvas.setScene(new LoginScreen2(997));
                        }
                    } else if (this.stockMenu.getSelectedIndex() == this.stockMenu.getMaxIndex() - 1) {
                        this.canvas.setScene(new NoticeForm(104, null));
                    }
                } else {
                    GameConfig selectedType = null;
                    GameConfig t;
                    String label = this.stockMenu.getSelectedItem();
                    // The first two characters of the label are dropped before it is compared with
                    // pendingQueue titles. With no match selectedType stays null.
                    String name = label.substring(2);
                    for (int i = 0; i < AppState.pendingQueue.size(); ++i) {
                        if (!(t = (GameConfig)AppState.pendingQueue.elementAt(i)).title.equals(name)) continue;
                        selectedType = t;
                        break;
                    }
                    this.selectedStock = selectedType;
                    this.stockType = this.selectedStock.height;
                    this.titleBar.setTitle(this.selectedStock.title);
                    // A newly chosen category always restarts at its first row.
                    this.offset = 0;
                    if (this.selectedStock.x == 2) {
                        this.layoutWithChart();
                    } else {
                        this.hasToolbar();
                    }
                }
                break;
            }
            case 3002: {
                // When pageUp() returns false, the only effect is that focus moves to the table.
                // After it moves, nothing more happens at the top of the first page, and the
                // previous page is fetched only when the first row is selected and offset is above
                // 0.
                if (!this.stockTable.pageUp()) {
                    this.setActiveChild(this.stockTable);
                    break;
                }
                if (this.offset == 0 && this.stockTable.getSelectedIndex() == 0) {
                    this.setActiveChild(this.stockTable);
                    break;
                }
                if (this.offset <= 0 || this.stockTable.getSelectedIndex() != 0) break;
                this.offset -= this.pageSize;
                this.offset = this.offset < 0 ? 0 : this.offset;
                this.hasToolbar();
                break;
            }
            case 3003: {
                // When pageDown() returns false, focus stays in the table. Otherwise offset grows
                // by one page, the table scrolls to its top and the next page is requested, with
                // no upper bound checked here.
                if (!this.stockTable.pageDown()) {
                    this.setActiveChild(this.stockTable);
                    break;
                }
                this.offset += this.pageSize;
                this.stockTable.scrollToTop();
                this.hasToolbar();
                break;
            }
            case 3004: {
                this.stockTable.scrollLeft();
                this.setActiveChild(this.stockTable);
                break;
            }
            case 3005: {
                this.stockTable.scrollRight();
                this.setActiveChild(this.stockTable);
                break;
            }
            case 1003: {
                if (this.selectedStock.x == 2) {
                    // Next page in chart mode; the reply's total count decides whether the bottom
                    // arrow stays on.
                    this.offset += this.pageSize;
                    this.layoutWithChart();
                    break;
                }
                this.offset += this.pageSize;
                this.stockTable.scrollToTop();
                this.hasToolbar();
                break;
            }
            case 1007: {
                this.canvas.setScene(this.stockMenu);
                break;
            }
            case 1008: {
                this.canvas.removeScene(this, true);
                break;
            }
            case 1006: {
                if (this.selectedStock.x == 2) {
                    // suffix holds the second string and url the first string read for each item
                    // in the 2951 reply, and they become the selected code and name.
                    GameConfig item = this.chartView.getSelected();
                    AppState.selectedCode = item.suffix;
                    AppState.selectedName = item.url;
                    this.canvas.setScene(new StockDetailPage((byte)0));
                    break;
                }
                if (this.stockNames == null) break;
                // The name is taken from stockNames at the selected index, and the code from
                // column 0 of the selected row; stockNames also doubles as AppState.areaNames.
                AppState.selectedName = this.stockNames[this.stockTable.getSelectedIndex()];
                AppState.selectedCode = this.stockTable.getSelectedRow()[0];
                AppState.areaNames = this.stockNames;
                this.canvas.setScene(new StockDetailPage((byte)0));
            }
        }
    }

    @Override
    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        this.pendingPage.stopAnimation();
        StockPoolPage self = this;
        self.removePopup(self.pendingPage);
        byte[] data = null;
        byte[] data2 = null;
        // Table reply layout: unsigned shorts for the pool id and the total, a little-endian int
        // date, an unsigned short row count, then one fixed-layout block per row.
        if ((data = response.getRecord(2950)) != null && data.length > 0) {
            int i;
            Object data3 = null;
            Object data4 = null;
            DataReader reader = new DataReader(data);
            int stockPoolId = 0;
            StockUtils.placeholder("\u80a1\u7968\u6c60id = " + (stockPoolId = reader.readUnsignedShort()));
            int totalCount = 0;
            StockUtils.placeholder("\u603b\u6570\u76ee = " + (totalCount = reader.readUnsignedShort()));
            int stockDate = 0;
            String stockDateText = null;
            stockDate = reader.readIntLittle();
            StringBuffer buf = new StringBuffer();
            String str = String.valueOf(stockDate);
            // The date's decimal digits 4-5 and 6-7 form the month/day label, so 12345678 gives
            // "56/78". A value with fewer than eight digits makes substring throw.
            buf.append(str.substring(4, 6)).append("/").append(str.substring(6, 8));
            stockDateText = buf.toString();
            int recvCount = 0;
            recvCount = reader.readUnsignedShort();
            int rows = recvCount;
            int columns = recvCount;
            String[][] nameData = new String[rows][this.columnNames.length];
            this.stockNames = new String[columns];
            int[][] colorData = new int[rows][this.columnNames.length];
            int k = 0;
            int j = 0;
            int b = 0;
            int n = 0;
            int hqTime = 0;
            int shibeiFlag = 0;
            int preClose = 0;
            int openPrice = 0;
            int highPrice = 0;
            int buyPrice = 0;
            int sellPrice = 0;
            int price = 0;
            // rows are filled in reverse of the order they arrive
            for (i = n = rows - 1; i >= 0; --i) {
                this.stockNames[Math.abs(i - n)] = reader.readUtf();
                nameData[Math.abs(i - n)][6] = this.stockNames[Math.abs(i - n)];
                colorData[Math.abs(i - n)][6] = 16776960;
                nameData[Math.abs(i - n)][0] = reader.readUtf();
                colorData[Math.abs(i - n)][0] = 16776960;
                // Per row, after two UTF strings: two bytes, of which j is passed as the format
                // argument to formatOrDash, then an unsigned short and six little-endian ints
                // ending with the previous close and latest price. The reads must keep this order
                // to stay aligned.
                k = reader.readByte();
                j = reader.readByte();
                b = reader.readUnsignedShort();
                preClose = reader.readIntLittle();
                openPrice = reader.readIntLittle();
                highPrice = reader.readIntLittle();
                buyPrice = reader.readIntLittle();
                sellPrice = reader.readIntLittle();
                price = reader.readIntLittle();
                // Column 3 holds the latest price formatted with j and colored against the
                // previous close. Column 5 holds the percent change against the previous close and
                // reuses that color.
                nameData[Math.abs(i - n)][3] = TextUtil.formatOrDash(price, j);
                colorData[Math.abs(i - n)][3] = TextUtil.diffColor(price, preClose);
                nameData[Math.abs(i - n)][5] = TextUtil.formatPercentValue(price, preClose);
                colorData[Math.abs(i - n)][5] = colorData[Math.abs(i - n)][3];
                hqTime = reader.readIntLittle();
                // A time on the same month/day as the reply date is shown as hour:minute instead.
                // With minute 5 and hour 9, meaning the low bits are 5 + (9 << 6) = 581, the cell
                // reads "09:05".
                if ((StockPoolPage.formatTime(hqTime)).equals(stockDateText)) {
                    // same day: show hour:minute instead of month/day
                    String[] row = nameData[Math.abs(i - n)];
                    int[] parts = new int[5];
                    parts[0] = hqTime & 0x3F;
                    parts[1] = hqTime >>> 6 & 0x1F;
                    parts[2] = hqTime >>> 11 & 0x1F;
                    parts[3] = hqTime >>> 16 & 0xF;
                    parts[4] = hqTime >>> 20 & 0xFFF;
                    StringBuffer timeBuf = new StringBuffer();
                    timeBuf.append(StockPoolPage.padTwoDigits(parts[1])).append(":").append(StockPoolPage.padTwoDigits(parts[0]));
                    row[1] = timeBuf.toString();
                } else {
                    nameData[Math.abs(i - n)][1] = StockPoolPage.formatTime(hqTime);
                }
                colorData[Math.abs(i - n)][1] = 16777215;
                // This int fills column 2 and is the base for the percent in column 4. When it is
                // 0, column 4 uses the previous close instead.
                shibeiFlag = reader.readIntLittle();
                nameData[Math.abs(i - n)][2] = TextUtil.formatOrDash(shibeiFlag, j);
                colorData[Math.abs(i - n)][2] = 16777215;
                if (shibeiFlag == 0) {
                    nameData[Math.abs(i - n)][4] = TextUtil.formatPercentValue(price, preClose);
                    colorData[Math.abs(i - n)][4] = TextUtil.diffColor(price, preClose);
                    continue;
                }
                nameData[Math.abs(i - n)][4] = TextUtil.formatPercentValue(price, shibeiFlag);
                colorData[Math.abs(i - n)][4] = TextUtil.diffColor(price, shibeiFlag);
            }
            this.removeChild(this.stockTable);
            // Wrap-around is turned on only when a full page came back; a short page is treated as
            // the last one.
            if (recvCount == this.pageSize) {
                this.stockTable.setWrapAround(true);
            } else {
                this.stockTable.setWrapAround(false);
            }
            this.stockTable.setHeaders(this.columnNames, false);
            this.stockTable.setData(nameData, colorData);
            if (this.pendingRefresh) {
                this.pendingRefresh = false;
                this.stockTable.clampOffsets();
            }
            this.addAndActivateChild(this.stockTable);
        } else if (this.selectedStock.x == 1) {
            this.removeChild(this.stockTable);
            this.stockTable = new TableView(1000, (byte)0);
            this.stockTable.setHeaders(this.columnNames, false);
            if (this.pendingRefresh) {
                this.pendingRefresh = false;
                this.stockTable.clampOffsets();
            }
            this.addAndActivateChild(this.stockTable);
        }
        // Chart reply layout: unsigned shorts for the category, total and count, an int date, a
        // flag byte, then count item blocks.
        if ((data2 = response.getRecord(2951)) != null && data2.length > 0) {
            int i;
            int preClose;
            DataReader reader = new DataReader(data2);
            int categoryId = 0;
            int totalCount = 0;
            int count = 0;
            categoryId = reader.readUnsignedShort();
            totalCount = reader.readUnsignedShort();
            count = reader.readUnsignedShort();
            int stockDate = 0;
            String stockDateText = null;
            stockDate = reader.readIntLittle();
            StringBuffer buf = new StringBuffer();
            String str = String.valueOf(stockDate);
            buf.append(str.substring(4, 6)).append("/").append(str.substring(6, 8));
            stockDateText = buf.toString();
            // The top arrow is cleared at offset 0, set when offset is above 0 and the total
            // exceeds a page, and otherwise left as it was.
            if (this.offset == 0) {
                this.chartView.setTopArrow(false);
            } else if (totalCount > this.pageSize) {
                this.chartView.setTopArrow(true);
            }
            // The bottom arrow shows when rows remain beyond this page: offset 5, count 5 and
            // total 12 give 10 < 12, so it shows.
            if (this.offset + count < totalCount) {
                this.chartView.setBottomArrow(true);
            } else {
                this.chartView.setBottomArrow(false);
            }
            GameConfig[] tempStocks = new GameConfig[count];
            byte mmpFlag = 0;
            mmpFlag = (byte)reader.readByte();
            int k = 0;
            int j = 0;
            int n = 0;
            int shibeiFlag = 0;
            int preClose2 = 0;
            int openPrice = 0;
            int highPrice = 0;
            int buyPrice = 0;
            int sellPrice = 0;
            int price = 0;
            for (i = 0; i < count; ++i) {
                tempStocks[i] = new GameConfig();
                tempStocks[i].url = reader.readUtf();
                tempStocks[i].suffix = reader.readUtf();
                int dataDate = 0;
                // Each item records the reply's category id as its height.
                tempStocks[i].height = categoryId;
                k = reader.readByte();
                j = reader.readByte();
                n = reader.readUnsignedShort();
                preClose2 = reader.readIntLittle();
                openPrice = reader.readIntLittle();
                highPrice = reader.readIntLittle();
                buyPrice = reader.readIntLittle();
                sellPrice = reader.readIntLittle();
                price = reader.readIntLittle();
                shibeiFlag = reader.readIntLittle();
                // host gets the formatted latest price, and port gets its color against the
                // previous close.
                tempStocks[i].host = TextUtil.formatOrDash(price, j);
                tempStocks[i].port = TextUtil.diffColor(price, preClose2);
                // Each item carries this many triples of an unsigned short type and two
                // little-endian ints, which are stored in grid.
                dataDate = reader.readUnsignedShort();
                tempStocks[i].grid = new int[dataDate][3];
                int k2 = 0;
                while (k2 < dataDate) {
                    tempStocks[i].grid[k2][0] = reader.readUnsignedShort();
                    tempStocks[i].grid[k2][1] = reader.readIntLittle();
                    tempStocks[i].grid[k2][2] = reader.readIntLittle();
                    // In category 105 a type-104 triple fills the four texts: the first int as a
                    // decimal, the second int formatted, the change against the previous close,
                    // and the change of the final int against the second int. rows becomes 1 when
                    // the first int's month/day matches the reply date, otherwise 2.
                    if (categoryId == 105 && tempStocks[i].grid[k2][0] == 104) {
                        tempStocks[i].names = new String[4];
                        tempStocks[i].ids = new int[4];
                        tempStocks[i].names[0] = new StringBuffer().append(tempStocks[i].grid[k2][1]).toString();
                        tempStocks[i].names[1] = TextUtil.formatOrDash(tempStocks[i].grid[k2][2], j);
                        tempStocks[i].names[2] = TextUtil.formatPercent(price, preClose2);
                        tempStocks[i].names[3] = TextUtil.formatPercent(shibeiFlag, tempStocks[i].grid[k2][2]);
                        tempStocks[i].ids[2] = TextUtil.diffColor(price, preClose2);
                        tempStocks[i].ids[3] = TextUtil.diffColor(shibeiFlag, tempStocks[i].grid[k2][2]);
                        if ((StockPoolPage.formatTime(tempStocks[i].grid[k2][1])).equals(stockDateText)) {
                            tempStocks[i].rows = 1;
                        } else {
                            tempStocks[i].rows = 2;
                        }
                    } else if (tempStocks[i].grid[k2][0] == this.stockType) {
                        tempStocks[i].names = new String[4];
                        tempStocks[i].ids = new int[4];
                        tempStocks[i].names[0] = String.valueOf(tempStocks[i].grid[k2][1]);
                        tempStocks[i].names[1] = TextUtil.formatOrDash(tempStocks[i].grid[k2][2], j);
                        tempStocks[i].names[2] = TextUtil.formatPercent(price, preClose2);
                        tempStocks[i].ids[2] = TextUtil.diffColor(price, preClose2);
                        if (price == 0) {
                            tempStocks[i].names[3] = TextUtil.formatPercent(preClose2, tempStocks[i].grid[k2][2]);
                            tempStocks[i].ids[3] = TextUtil.diffColor(preClose2, tempStocks[i].grid[k2][2]);
                        } else {
                            tempStocks[i].names[3] = TextUtil.formatPercent(price, tempStocks[i].grid[k2][2]);
                            tempStocks[i].ids[3] = TextUtil.diffColor(price, tempStocks[i].grid[k2][2]);
                        }
                        if ((StockPoolPage.formatTime(tempStocks[i].grid[k2][1])).equals(stockDateText)) {
                            tempStocks[i].rows = 1;
                        } else {
                            tempStocks[i].rows = 2;
                        }
                    }
                    ++k2;
                }
                // rows picks the shared color of the first two text slots, so a matching triple
                // must have set ids beforehand.
                if (tempStocks[i].rows == 1) {
                    tempStocks[i].ids[0] = 16766976;
                    tempStocks[i].ids[1] = 16766976;
                } else {
                    tempStocks[i].ids[0] = 16777215;
                    tempStocks[i].ids[1] = 16777215;
                }
                // Graph data follows only when the flag byte is 1: a type byte, an unsigned short
                // length, and that many bytes.
                if (mmpFlag != 1) continue;
                byte tp = (byte)reader.readByte();
                int len = reader.readUnsignedShort();
                byte[] graphData = reader.readBytes(len);
                // Type -127 marks packed bytes, which are decoded with the previous close. The
                // real type and length are then read from the head of the decoded data. If
                // decoding fails, the method returns before setStocks is called.
                if (tp == -127) {
                    try {
                        graphData = ByteTransform.decode(graphData, tp, len, preClose2);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                DataReader gr = new DataReader(graphData);
                if (tp == -127) {
                    tp = (byte)gr.readByte();
                    len = gr.readUnsignedShort();
                }
                tempStocks[i].rows = tp;
                // Type 1 holds len / 8 pairs of ints. A value of 0 or less after the first copies
                // the previous one. minValue ends as the largest value and maxValue as the
                // smallest.
                if (tp == 1) {
                    tempStocks[i].table = new int[len / 8][2];
                    tempStocks[i].minValue = Integer.MIN_VALUE;
                    tempStocks[i].maxValue = Integer.MAX_VALUE;
                    int x = 0;
                    while (x < len / 8) {
                        tempStocks[i].table[x][0] = gr.readIntLittle();
                        tempStocks[i].table[x][1] = gr.readIntLittle();
                        if (tempStocks[i].table[x][1] <= 0 && x != 0) {
                            tempStocks[i].table[x][1] = tempStocks[i].table[x - 1][1];
                        }
                        if (tempStocks[i].table[x][1] > tempStocks[i].minValue) {
                            tempStocks[i].minValue = tempStocks[i].table[x][1];
                        }
                        if (tempStocks[i].table[x][1] < tempStocks[i].maxValue) {
                            tempStocks[i].maxValue = tempStocks[i].table[x][1];
                        }
                        ++x;
                    }
                    // The range is made symmetric around the previous close with a half-span of at
                    // least 2. With a close of 1000 and values from 990 to 1015, the half-span is
                    // 15, so minValue becomes 1015 and maxValue 985.
                    int v1 = Math.abs(tempStocks[i].minValue - preClose2);
                    int v2 = Math.abs(tempStocks[i].maxValue - preClose2);
                    preClose = v1 > v2 ? v1 : v2;
                    if (preClose < 2) {
                        preClose = 2;
                    }
                    tempStocks[i].minValue = preClose2 + preClose;
                    tempStocks[i].maxValue = preClose2 - preClose;
                    continue;
                }
                // Type 2 holds len / 20 rows of five ints. minValue keeps the largest third int
                // and maxValue the smallest fourth int. Other types get no table.
                if (tp != 2) continue;
                tempStocks[i].table = new int[len / 20][5];
                tempStocks[i].minValue = Integer.MIN_VALUE;
                tempStocks[i].maxValue = Integer.MAX_VALUE;
                for (int x = 0; x < len / 20; ++x) {
                    tempStocks[i].table[x][0] = gr.readIntLittle();
                    tempStocks[i].table[x][1] = gr.readIntLittle();
                    tempStocks[i].table[x][2] = gr.readIntLittle();
                    tempStocks[i].table[x][3] = gr.readIntLittle();
                    tempStocks[i].table[x][4] = gr.readIntLittle();
                    if (tempStocks[i].table[x][2] > tempStocks[i].minValue) {
                        tempStocks[i].minValue = tempStocks[i].table[x][2];
                    }
                    if (tempStocks[i].table[x][3] >= tempStocks[i].maxValue) continue;
                    tempStocks[i].maxValue = tempStocks[i].table[x][3];
                }
            }
            this.chartView.setStocks(tempStocks);
            this.setActiveChild(this.chartView);
        } else if (this.selectedStock.x == 2) {
            // In chart mode a reply without chart data clears the chart by passing null.
            this.chartView.setStocks((GameConfig[])null);
            this.setActiveChild(this.chartView);
        }
    }

    // Unpacks the minute, hour, day, month and year bit fields and formats month/day.
    private static String formatTime(int dateVal) {
        // Bits 0-5, 6-10, 11-15, 16-19 and 20-31 go to slots 0 to 4. Slot 3 and slot 2 become the
        // month/day text, so 11 and 4 give "11/04".
        int[] result = new int[5];
        result[0] = dateVal & 0x3F;
        result[1] = dateVal >>> 6 & 0x1F;
        result[2] = dateVal >>> 11 & 0x1F;
        result[3] = dateVal >>> 16 & 0xF;
        result[4] = dateVal >>> 20 & 0xFFF;
        StringBuffer buf = new StringBuffer();
        buf.append(StockPoolPage.padTwoDigits(result[3])).append("/").append(StockPoolPage.padTwoDigits(result[2]));
        return buf.toString();
    }

    /**
     * Values below 10 get a leading zero, so 7 gives "07" and 12 gives "12".
     */
    private static String padTwoDigits(int n) {
        if (n < 10) {
            StringBuffer buf = new StringBuffer("0").append(n);
            return buf.toString();
        }
        return Integer.toString(n);
    }
}
