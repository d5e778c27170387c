/*
 * Shows paged quote tables for several market states and a single exchange-rate list, choosing its
 * behaviour from the state passed to the constructor. onEnter builds the soft keys, title,
 * progress popup and list widgets. Depending on the state, it sends a record-2100 page request
 * through showTab and sendRequest, shows a tab list for picking a sub-market, or sends a
 * record-2500 request. onResponse decodes whichever record arrives into the table or the rate list
 * and hides the progress popup. onResult and handleKeys turn paging, sort and menu events into new
 * requests or scene changes; they share offset, pageSize, sortDirection and selectedIndex, so
 * every request reflects the current page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuoteMarketScreen extends StockPage {
    /**
     * Code strings for the rows now shown, indexed like the table rows. It is null until the first
     * record 2100 arrives and is handed to AppState when a row is opened.
     */
    private String[] rowKeys = null;
    private TableView listPanel;
    private String[] columnNames = {"股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "代码"};
    private SelectableListPanel infoPanel;
    private ButtonBar spinner;
    private SoftKeyBar commands;
    private StatusBar title;
    private SelectMenu quoteTable;
    private String[] tabNames;
    private int[] tabIds;
    private String[] menuItems;
    private String[] sectionNames;
    /**
     * Toggled between 0 and 1 when the user pages up from the very first row, and sent as the
     * fourth byte of every page request.
     */
    private byte sortDirection;
    private String currentTitle;
    /**
     * Set only by the 2002 page-up path, so that the next table load calls clampOffsets once
     * before showing the new page.
     */
    private boolean needRefresh;
    /**
     * Market type byte for page requests; showTab fixes it and every later sendRequest call reuses
     * it.
     */
    private int selectedIndex;
    /**
     * Index of the first row of the current page. It moves in steps of pageSize, and the page-up
     * paths clamp it at 0.
     */
    private int offset;
    private int pageSize;
    /**
     * Kept so that the refresh menu entry can resend the latest page request unchanged.
     */
    private PacketBuilder lastRequest;

    public QuoteMarketScreen(int screenId) {
        super(screenId);
        String[] indexNames = {"大盘指数", "全球指数", "外汇市场", "港股市场", "人民币汇率"};

        // These labels are padded with trailing spaces, which is why menu matching in onResult
        // trims the selected text. Entries line up by position with tabIds.
        tabNames = new String[]{"香港指数", "国企股    ", "红筹股    ", "蓝筹股    ", "ＡＨ股    ", "香港主板"};
        // States opened when the matching tabNames entry is chosen in state 5004; for example, the
        // second entry opens a QuoteMarketScreen in state 5007.
        tabIds = new int[]{5006, 5007, 5008, 5009, 5010, 5011};
        menuItems = new String[]{"分时走势", "沪深市场", "大盘指数", "上证重指", "股指/期货", "开放基金", "港股行情", "外汇市场"};
        String[] altNames = {"分时走势", "沪深市场", "大盘指数", "上证重指", "全球指数", "股指/期货", "开放基金", "港股行情"};
        sectionNames = new String[]{"刷        新", "分时走势", "港股行情", "沪深市场", "大盘指数", "上证重指", "全球指数", "股指/期货", "开放基金", "外汇市场"};
        sortDirection = 0;
        // Each request asks for this many rows, and offset advances by the same amount, so with 20
        // rows the pages start at 0, 20 and 40.
        pageSize = AppState.defaultRows;
        offset = 0;
        selectedIndex = 0;
        needRefresh = false;
        lastRequest = null;
    }

    public final void onEnter() {
        commands = new SoftKeyBar(1000, AppState.navButtonB, "菜单", "返回");
        addAndActivateChild(commands);
        // Stored in pendingPage, which onResponse stops and removes after any reply.
        pendingPage = new ProgressBar();
        addChild(pendingPage);
        title = new StatusBar(AppState.navButtonA, "全球市场");
        currentTitle = "全球市场";
        addChild(title);
        // Layout 1 builds the button bar from a fixed id. Other layouts build it from the
        // favourites list, and showTab then also shows it as a popup.
        if (AppState.layoutType == 1) {
            spinner = new ButtonBar(AppState.navButtonS, 7000);
        } else {
            spinner = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
        }
        infoPanel = new SelectableListPanel(4000, AppState.navButtonQ);
        infoPanel.setNumbered(true);
        infoPanel.setDisplayStyle(1);
        // Every state except 5005 removes this page and returns if checkAccess fails.
        switch (super.state) {
            case 5001: {
                if (!checkAccess(0)) {
                    this.canvas.removeScene(this, true);
                    return;
                }
                quoteTable = new SelectMenu(this, 2101, 3000);
                quoteTable.setItems(menuItems, false);
                showTab("全球指数", 102);
                currentTitle = "全球指数";
                return;
            }

            case 5002: {
                // This state only forwards. The page is removed before the access check, so a
                // refusal leaves nothing of this screen behind, and success opens ForexScreen in
                // its place.
                this.canvas.removeScene(this, true);
                if (!checkAccess(1)) {
                    return;
                }
                this.canvas.setScene(new ForexScreen(5002));
                return;
            }

            case 5004: {
                if (!checkAccess(2)) {
                    this.canvas.removeScene(this, true);
                    return;
                }
                commands.setLeftLabel("确定");
                title.setTitle("港股市场");
                currentTitle = "港股市场";
                infoPanel.addItems(tabNames);
                addAndActivateChild(infoPanel);
                return;
            }

            case 5005: {
                commands.setLeftLabel("确定");
                title.setTitle("人民币汇率");
                currentTitle = "人民币汇率";
                // The rate list has no paging, so its request is a single zero byte under record
                // 2500. The reply fills a fresh infoPanel in onResponse.
                ByteWriter writer = new ByteWriter(2500);
                writer.writeByte(0);
                PacketBuilder request = new PacketBuilder(writer, super.state);
                sendMessage(request);
                registerRequest(request);
                writer.close();
                return;
            }

            case 5006: {
                // States 5006 to 5011 differ only in title and market type byte. Each builds the
                // menu from sectionNames, adds the tab labels, and runs no access check.
                quoteTable = new SelectMenu(this, 2101, 3000);
                quoteTable.setItems(sectionNames, true);
                quoteTable.addItem(tabNames, 2);
                showTab("香港指数", 30);
                currentTitle = "香港指数";
                return;
            }

            case 5007: {
                quoteTable = new SelectMenu(this, 2101, 3000);
                quoteTable.setItems(sectionNames, true);
                quoteTable.addItem(tabNames, 2);
                showTab("国企股", 31);
                currentTitle = "国企股";
                return;
            }

            case 5008: {
                quoteTable = new SelectMenu(this, 2101, 3000);
                quoteTable.setItems(sectionNames, true);
                quoteTable.addItem(tabNames, 2);
                showTab("红筹股", 32);
                currentTitle = "红筹股";
                return;
            }

            case 5009: {
                quoteTable = new SelectMenu(this, 2101, 3000);
                quoteTable.setItems(sectionNames, true);
                quoteTable.addItem(tabNames, 2);
                showTab("蓝筹股", 33);
                currentTitle = "蓝筹股";
                return;
            }

            case 5010: {
                quoteTable = new SelectMenu(this, 2101, 3000);
                quoteTable.setItems(sectionNames, true);
                quoteTable.addItem(tabNames, 2);
                showTab("ＡＨ股", 34);
                currentTitle = "ＡＨ股";
                return;
            }

            case 5011: {
                quoteTable = new SelectMenu(this, 2101, 3000);
                quoteTable.setItems(sectionNames, true);
                quoteTable.addItem(tabNames, 2);
                showTab("香港主板", 35);
                currentTitle = "香港主板";
                return;
            }
        }
    }

    /**
     * Common start for every table state: it shows the button bar, sets the title, prepares an
     * empty table with headers and sends the first page request. The table is not added as a child
     * here; onResponse adds it once rows arrive, and the progress popup covers the wait.
     */
    private void showTab(String name, int index) {
        if (AppState.layoutType == 1) {
            addChild(spinner);
        } else {
            addChild(spinner);
            addPopup(spinner);
        }
        selectedIndex = index;
        title.setTitle(name);
        commands.setLeftLabel("菜单");
        listPanel = new TableView(2000, (byte) 0);
        listPanel.setHeaders(columnNames, false);
        sendRequest(selectedIndex);
        pendingPage.startAnimation();
        addPopup(pendingPage);
    }

    /**
     * Writes record 2100 as the bytes 1, type, 1 and sortDirection, followed by offset and
     * pageSize as shorts; with offset 40 and 20 rows, the page asked for starts at row 41. The
     * packet is tagged with the current state, registered, and remembered in lastRequest before
     * the writer is closed.
     */
    private void sendRequest(int type) {
        ByteWriter writer = new ByteWriter(2100);
        writer.writeByte(1);
        writer.writeByte(type);
        writer.writeByte(1);
        writer.writeByte(sortDirection);
        writer.writeShort(offset);
        writer.writeShort(pageSize);
        PacketBuilder request = new PacketBuilder(writer, super.state);
        sendMessage(request);
        registerRequest(request);
        lastRequest = request;
        writer.close();
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onResult(Message msg) {
        switch (msg.getType()) {
            // Horizontal scroll events shift the table columns and hand focus back to the table.
            case 7004: {
                listPanel.scrollLeft();
                setActiveChild(listPanel);
                break;
            }

            case 7005: {
                listPanel.scrollRight();
                setActiveChild(listPanel);
                break;
            }

            // Runs only when pageUp returns true. At the first row of the first page, the sort
            // byte flips and the same page is requested again in the other direction. At the first
            // row of a later page, offset steps back one page and a fresh empty table replaces the
            // old one until the reply fills it. Otherwise the table just keeps focus.
            case 7002: {
                if (listPanel.pageUp()) {
                    if (offset == 0 && listPanel.getSelectedIndex() == 0) {
                        if (sortDirection == 1) {
                            sortDirection = 0;
                        } else {
                            sortDirection = 1;
                        }
                        sendRequest(selectedIndex);
                        setActiveChild(listPanel);
                    } else if (offset > 0 && listPanel.getSelectedIndex() == 0) {
                        // For example, offset 10 with pageSize 20 gives -10, which the next line
                        // clamps to 0.
                        offset -= pageSize;
                        offset = offset < 0 ? 0 : offset;
                        sendRequest(selectedIndex);
                        removeChild(listPanel);
                        listPanel = new TableView(2000, (byte) 0);
                        listPanel.setHeaders(columnNames, false);
                    }
                } else {
                    setActiveChild(listPanel);
                }
                break;
            }

            case 7003: {
                if (listPanel.pageDown()) {
                    // A true pageDown moves one page forward: offset grows by pageSize, and the
                    // replacement table waits for the reply.
                    offset += pageSize;
                    listPanel.scrollToTop();
                    sendRequest(selectedIndex);
                    removeChild(listPanel);
                    listPanel = new TableView(2000, (byte) 0);
                    listPanel.setHeaders(columnNames, false);
                } else {
                    setActiveChild(listPanel);
                }
                break;
            }

            case 2006:
            case 1006: {
                // In state 5004 the selected tab row picks the new state from tabIds. In 5005 the
                // key closes the page. In table states the selected row opens the detail page.
                if (super.state == 5004) {
                    this.canvas.setScene(new QuoteMarketScreen(tabIds[infoPanel.getSelectedIndex()]));
                } else if (super.state == 5005) {
                    this.canvas.removeScene(this, true);
                } else {
                    // selectedName gets the row's key from rowKeys. selectedCode gets column 0 of
                    // the selected row, which onResponse fills from the second string of each row
                    // entry.
                    AppState.selectedName = rowKeys[listPanel.getSelectedIndex()];
                    AppState.selectedCode = listPanel.getSelectedRow()[0];
                    // areaNames shares the rowKeys array itself.
                    AppState.areaNames = rowKeys;
                    this.canvas.setScene(new StockDetailPage((byte) 0));
                }
                break;
            }

            case 2007:
            case 1007: {
                if (super.state == 5004) {
                    this.canvas.setScene(new QuoteMarketScreen(tabIds[infoPanel.getSelectedIndex()]));
                } else if (super.state == 5005) {
                    this.canvas.removeScene(this, true);
                } else {
                    // quoteTable is only built by onEnter for states 5001 and 5006 to 5011.
                    this.canvas.setScene(quoteTable);
                }
                break;
            }

            case 2008:
            case 1008:
            case 4008: {
                this.canvas.removeScene(this, true);
                break;
            }

            case 4006:
            case 4007: {
                // These events only matter in the tab-list and rate-list states; table states
                // ignore them.
                if (super.state == 5004) {
                    this.canvas.setScene(new QuoteMarketScreen(tabIds[infoPanel.getSelectedIndex()]));
                } else if (super.state == 5005) {
                    this.canvas.removeScene(this, true);
                }
                break;
            }

            case 2002: {
                // Same page-up logic as 7002, but without asking the table first. The backward
                // step also sets needRefresh, so the next page's offsets are clamped.
                if (offset == 0 && listPanel.getSelectedIndex() == 0) {
                    if (sortDirection == 1) {
                        sortDirection = 0;
                    } else {
                        sortDirection = 1;
                    }
                    sendRequest(selectedIndex);
                } else if (offset > 0 && listPanel.getSelectedIndex() == 0) {
                    offset -= pageSize;
                    offset = offset < 0 ? 0 : offset;
                    sendRequest(selectedIndex);
                    removeChild(listPanel);
                    listPanel = new TableView(2000, (byte) 0);
                    listPanel.setHeaders(columnNames, false);
                    needRefresh = true;
                }
                break;
            }

            case 2003: {
                // Moves forward one page without asking the table whether it is at the end.
                offset += pageSize;
                sendRequest(selectedIndex);
                removeChild(listPanel);
                listPanel = new TableView(2000, (byte) 0);
                listPanel.setHeaders(columnNames, false);
                break;
            }

            case 3000: {
                // Menu choices are matched by their label text, so renaming an entry in menuItems,
                // sectionNames or tabNames requires the matching branch here to change too. Most
                // choices remove this page before setting the next scene.
                String selected = quoteTable.getSelectedText();
                if (selected.equals("分时走势")) {
                    AppState.selectedName = rowKeys[listPanel.getSelectedIndex()];
                    AppState.selectedCode = listPanel.getSelectedRow()[0];
                    AppState.areaNames = rowKeys;
                    this.canvas.setScene(new StockDetailPage((byte) 0));
                } else if (selected.equals("沪深市场")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new RankListPage(4002));
                } else if (selected.equals("大盘指数")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new MarketScreen(1200));
                } else if (selected.equals("上证重指")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new StockIndexPage(5012));
                } else if (selected.equals("全球指数")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5001));
                } else if (selected.equals("股指/期货")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new StockListScreen());
                } else if (selected.equals("开放基金")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new FundPage(2601));
                } else if (selected.equals("港股行情")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5004));
                } else if (selected.equals("外汇市场")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5002));
                } else if (selected.trim().equals("香港指数")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5006));
                } else if (selected.trim().equals("国企股")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5007));
                } else if (selected.trim().equals("红筹股")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5008));
                } else if (selected.trim().equals("蓝筹股")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5009));
                } else if (selected.trim().equals("ＡＨ股")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5010));
                } else if (selected.trim().equals("香港主板")) {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new QuoteMarketScreen(5011));
                } else if (selected.trim().equals("刷        新")) {
                    // Resends the remembered request as it is, without registering it again or
                    // showing the progress popup.
                    sendMessage(lastRequest);
                }
                break;
            }
        }
    }

    /**
     * The two record kinds are handled independently, so one reply could fill both. Any decoding
     * exception is printed and swallowed, and the progress popup is hidden afterwards even when no
     * record matched.
     */
    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        try {
            byte[] rowData;
            if ((rowData = response.getRecord(2100)) != null) {
                DataReader reader = new DataReader(rowData);
                int resultCount;
                // Record 2100 holds a row count, then for each row a code, a name, a decimals
                // byte, the current and previous close prices, packed volume and amount, high, low
                // and a suspended flag, and finally a total count.
                int totalCount = resultCount = reader.readUnsignedShort();
                String[][] tableData = new String[resultCount][columnNames.length];
                String[] rowCodes = new String[resultCount];
                int[][] rowColors = new int[resultCount][columnNames.length];
                int i, index;
                String code;
                int decimals;
                int currentPrice;
                int prevClose;
                int highPrice;
                int lowPrice;
                int suspended;
                // i counts down from the last row while Math.abs(i - index) counts up, so rows
                // land in the arrays in the order read; with 3 rows, i = 2, 1, 0 fills positions
                // 0, 1, 2.
                for (i = index = totalCount - 1; i >= 0; i--) {
                    code = reader.readUtf();
                    rowCodes[Math.abs(i - index)] = code;

                    tableData[Math.abs(i - index)][0] = reader.readUtf();
                    rowColors[Math.abs(i - index)][0] = 0xFFFF00;
                    // Prices arrive as integers scaled by this decimals count and are formatted
                    // with it.
                    decimals = reader.readByte();
                    currentPrice = reader.readIntLittle();
                    prevClose = reader.readIntLittle();

                    tableData[Math.abs(i - index)][1] = TextUtil.formatOrDash(currentPrice, decimals);
                    // The colour comes from comparing the price with the previous close; the
                    // percent and change columns reuse it.
                    rowColors[Math.abs(i - index)][1] = TextUtil.diffColor(currentPrice, prevClose);

                    tableData[Math.abs(i - index)][2] = TextUtil.formatPercentValue(currentPrice, prevClose);
                    rowColors[Math.abs(i - index)][2] = rowColors[Math.abs(i - index)][1];

                    tableData[Math.abs(i - index)][3] = TextUtil.formatDifference(currentPrice, prevClose, decimals);
                    rowColors[Math.abs(i - index)][3] = rowColors[Math.abs(i - index)][1];

                    tableData[Math.abs(i - index)][4] = TextUtil.formatOrDash(prevClose, decimals);
                    rowColors[Math.abs(i - index)][4] = 0xFFFFFF;

                    tableData[Math.abs(i - index)][5] = StockUtils.formatAmount(TextUtil.decodePacked(reader.readIntLittle()));
                    rowColors[Math.abs(i - index)][5] = 0xFFFF00;

                    // The amount is scaled by 10000 using a long literal, so the product is a
                    // long; a decoded 25 becomes 250000 before formatting.
                    long dollarVolume = TextUtil.decodePacked(reader.readIntLittle()) * 10000L;
                    tableData[Math.abs(i - index)][6] = StockUtils.formatAmount(dollarVolume);
                    rowColors[Math.abs(i - index)][6] = 0x00FFFF;

                    highPrice = reader.readIntLittle();
                    tableData[Math.abs(i - index)][7] = TextUtil.formatOrDash(highPrice, decimals);
                    rowColors[Math.abs(i - index)][7] = TextUtil.diffColor(highPrice, prevClose);

                    lowPrice = reader.readIntLittle();
                    tableData[Math.abs(i - index)][8] = TextUtil.formatOrDash(lowPrice, decimals);
                    rowColors[Math.abs(i - index)][8] = TextUtil.diffColor(lowPrice, prevClose);

                    // A suspended flag of 1 turns the name column white instead of yellow.
                    suspended = reader.readByte();
                    if (suspended == 1) {
                        rowColors[Math.abs(i - index)][0] = 0xFFFFFF;
                    }
                    tableData[Math.abs(i - index)][9] = rowCodes[Math.abs(i - index)];
                    rowColors[Math.abs(i - index)][9] = 0xFFFF00;
                }
                // i is reused to hold the total row count sent after the rows.
                i = reader.readUnsignedShort();

                // Wrap-around is enabled only when a full page came back and more rows exist
                // overall. With 20 rows per page and a total of 57, a 20-row reply enables it, but
                // the final 17-row page does not.
                if (totalCount == pageSize && i > totalCount) {
                    listPanel.setWrapAround(true);
                } else {
                    listPanel.setWrapAround(false);
                }
                String[][] reversedData;
                // When the total fits within the rows received, the data is copied row by row into
                // new arrays before being shown; otherwise the decoded arrays are handed to the
                // table directly.
                if (i <= totalCount) {
                    reversedData = new String[totalCount][columnNames.length];
                    rowKeys = new String[totalCount];
                    int[][] copiedColors = new int[totalCount][columnNames.length];
                    for (i = 0; i < totalCount; i++) {
                        for (index = 0; index < columnNames.length; index++) {
                            reversedData[i][index] = tableData[i][index];
                            copiedColors[i][index] = rowColors[i][index];
                        }
                        rowKeys[i] = rowCodes[i];
                    }
                    listPanel.setData(reversedData, copiedColors);
                } else {
                    rowKeys = rowCodes;
                    listPanel.setData(tableData, rowColors);
                }
                if (needRefresh) {
                    needRefresh = false;
                    listPanel.clampOffsets();
                }
                addAndActivateChild(listPanel);
                // The title shows the visible range; for example, offset 20 with 20 rows gives
                // [21-40].
                title.setTitle(new StringBuffer(String.valueOf(currentTitle)).append("[").append(offset + 1).append("-").append(offset + totalCount).append("]").toString());
            }
            byte[] exchangeData;
            if ((exchangeData = response.getRecord(2500)) != null) {
                DataReader reader = new DataReader(exchangeData);
                infoPanel = new SelectableListPanel(4000, AppState.navButtonQ);
                infoPanel.setNumbered(false);
                infoPanel.setDisplayStyle(64);
                addAndActivateChild(infoPanel);
                // The first integer is shown as a date by splitting its decimal digits into groups
                // of 4, 2 and 2, with year, month and day characters after them. Fewer than eight
                // digits makes substring throw, which the catch block handles.
                String dateStr = String.valueOf(reader.readIntLittle());
                String formattedDate = new StringBuffer(String.valueOf(dateStr.substring(0, 4))).append("年").append(dateStr.substring(4, 6)).append("月").append(dateStr.substring(6, 8)).append("日").toString();
                infoPanel.setTitle(formattedDate);
                int rate = reader.readUnsignedShort();
                String currencyName = null;
                // Each rate entry is a name, a decimals byte and an integer value; a value of 0 is
                // shown as a dash.
                for (int i = 0; i < rate; i++) {
                    currencyName = reader.readUtf();
                    infoPanel.addItem(currencyName);
                    int decimals = reader.readByte();
                    int volume = reader.readIntLittle();
                    infoPanel.addSubItem(volume == 0 ? "-" : TextUtil.formatFixed(volume, decimals));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pendingPage.stopAnimation();
        removePopup(pendingPage);
    }

    /**
     * Keys 9 and 10 repeat the page-down and page-up logic of events 7003 and 7002 and request a
     * redraw when a table exists. The base handler then runs for every key state.
     */
    public final void handleKeys(boolean[] keys) {
        if (listPanel != null && keys[9]) {
            if (listPanel.pageDown()) {
                offset += pageSize;
                listPanel.scrollToTop();
                sendRequest(selectedIndex);
                removeChild(listPanel);
                listPanel = new TableView(2000, (byte) 0);
                listPanel.setHeaders(columnNames, false);
            } else {
                setActiveChild(listPanel);
            }
            this.canvas.requestRedraw();
        } else if (listPanel != null && keys[10]) {
            if (listPanel.pageUp()) {
                if (offset != 0 || listPanel.getSelectedIndex() != 0) {
                    if (offset > 0 && listPanel.getSelectedIndex() == 0) {
                        offset -= pageSize;
                        offset = offset < 0 ? 0 : offset;
                        sendRequest(selectedIndex);
                        removeChild(listPanel);
                        listPanel = new TableView(2000, (byte) 0);
                        listPanel.setHeaders(columnNames, false);
                    }
                } else {
                    if (sortDirection == 1) {
                        sortDirection = 0;
                    } else {
                        sortDirection = 1;
                    }
                    sendRequest(selectedIndex);
                    setActiveChild(listPanel);
                }
            } else {
                setActiveChild(listPanel);
            }
            this.canvas.requestRedraw();
        }
        super.handleKeys(keys);
    }

    public final void onExit() {
    }
}
