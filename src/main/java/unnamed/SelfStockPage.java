/*
 * Shows the user's watch list as a paged quote table and runs download, upload and sync exchanges
 * of that list with a server. onEnter builds the bars, action menu and table, then
 * requestStockList sends a page of codes taken newest-first from AppState.watchList. onResponse
 * decodes the 2955 reply into rows and colours, adds placeholder rows for codes the reply lacks,
 * applies the saved column layout and sets the range title. The fields offset, pageSize and
 * selectedCodes carry paging state between requests, and sync replies arrive as record 2912,
 * routed by pendingAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SelfStockPage
        extends StockPage {
    /**
     * Codes of the rows now in the table, in table order; indexed by the table's selected index to
     * pick the stock to open, and replaced on each list reply or download.
     */
    private String[] stockCodes = null;
    private String[] stockLabels = null;
    private TableView stockTable;
    private ColumnSettingsPage columnPage;

    /**
     * Full set of 17 columns; onResponse fills cells by these positions, with the name at index 0
     * and the code at index 16.
     */
    private String[] columnTitles = {
        "股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额",
        "最高", "最低", "振幅%", "涨速%", "换手%", "量比", "委比%", "市盈", "市净", "代码"
    };

    private StatusBar titleBar;
    private ButtonBar headerBar;
    private SoftKeyBar commandBar;
    /**
     * Selected index 0 opens batch editing, 1 the detail page and 2 column settings; index 3 holds
     * the sync submenu.
     */
    private String[] actionItems = {"批量处理", "分时走势", "字段设置", "自选股同步"};

    private String[] syncItems = {"自选股同步", "自选股下载", "自选股上传"};

    private SelectMenu actionMenu;
    /**
     * Sync exchange in flight: 0 sync (download then upload), 1 download, 2 upload, 3 the upload
     * stage of a sync.
     */
    private int pendingAction = 0;
    /**
     * Cleared when a sync choice starts and set again when a 2912 reply arrives, so a second
     * choice made in between is ignored.
     */
    private boolean ready;
    /**
     * Saved column layout: entry i, when not negative, names the source column shown at the next
     * visible position; null shows all columns.
     */
    private int[] columnIndexes = null;

    private int pageSize;
    /**
     * Count of newest-first watch-list entries consumed so far; requestStockList advances it by
     * the codes it sent, so after a page it points just past that page.
     */
    private int offset;
    /**
     * Set when a jump to an earlier or last page is requested, so the next list reply clamps the
     * table offsets.
     */
    private boolean needsRefresh;
    /**
     * Codes sent in the last list request; a column change re-sends them, and the reply handler
     * compares against them to find missing codes.
     */
    private Vector selectedCodes;

    /**
     * Starts ready at offset 0 with an empty selectedCodes, so the first reply's missing-code
     * check has a vector to read.
     */
    public SelfStockPage() {
    	super(1100);
        ready = true;
        this.selectedCodes = new Vector() ;
        offset = 0;
        needsRefresh = false;
        pageSize = AppState.defaultRows;
    }

    /**
     * ready is reset on each entry, so a sync left pending when the page was left can be started
     * again.
     */
    public final void onEnter() {
        ready = true;
        commandBar = new SoftKeyBar(1000, AppState.navButtonB, "菜单", "返回");
        addAndActivateChild(commandBar);

        pendingPage = new ProgressBar();
        addChild(pendingPage);

        if (AppState.layoutType == 1) {
            headerBar = new ButtonBar(AppState.navButtonS, 7000);
            addChild(headerBar);
        }
        else {
            headerBar = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
            addChild(headerBar);
            addPopup(headerBar);
        }

        titleBar = new StatusBar(AppState.navButtonA, "我的自选");
        addChild(titleBar);

        // Only state 1100, the one the constructor passes, sets up the table and menu and asks for
        // the first page.
        switch (super.state) {
            case 1100:
                stockTable = new TableView(2000, (byte) 0);
                actionMenu = new SelectMenu(this, 2101, 3000);
                actionMenu.setItems(actionItems, true);
                // Choices from syncItems come back with menu tag 3.
                actionMenu.addItem(syncItems, 3);
                requestStockList(true);
                break;
        }

        // Read after the first request is sent; a missing or empty SMLS entry leaves columnIndexes
        // null so all columns show.
        RmsStore store = new RmsStore("dazhihui");
        String columnData = store.getString("SMLS");
        if (columnData != null && columnData.length() > 0) {
            columnIndexes = StockUtils.parseIntArray(columnData);
        }
    }

    /**
     * Sends record 2912 with a leading 0 byte, the device id and the app version; used both for a
     * plain download and for the first stage of a sync, and the reply is handled under
     * pendingAction 0 or 1.
     */
    private void syncSelfStocks() {
        StockUtils.placeholder("下载自选股代码");
        pendingPage.startAnimation();
        addPopup(pendingPage);

        ByteWriter writer = new ByteWriter(2912);
        writer.writeByte(0);
        writer.writeString(AppState.deviceId);
        writer.writeString(AppState.appVersion);
       
        sendMessage(new PacketBuilder(writer, super.state));
        writer.close();
    }

    /**
     * Same record as syncSelfStocks but with a leading 1 byte and the current AppState.watchList
     * appended; the reply is handled under pendingAction 2 or 3.
     */
    private void hasToolbar() {
        StockUtils.placeholder("上传自选股代码");
        pendingPage.startAnimation();
        addPopup(pendingPage);

        ByteWriter writer = new ByteWriter(2912);
        writer.writeByte(1);

        writer.writeString(AppState.deviceId);
        writer.writeString(AppState.appVersion);

        writer.writeVector(AppState.watchList);
        sendMessage(new PacketBuilder(writer, super.state));
        writer.close();
    }

    /**
     * Sends a 2955 request made of the header 107, the value 511 and a code vector. With refresh
     * true it builds the next page from the watch list and advances offset; with false it re-sends
     * selectedCodes and leaves offset alone.
     */
    private void requestStockList(boolean refresh) {
        pendingPage.startAnimation();
        addPopup(pendingPage);

        ByteWriter writer = new ByteWriter(2955);
        writer.writeShort(107);
        writer.writeShort(511);

        if (refresh) {
            // newest entries first
            Vector allStocks = new Vector();
            for (int i = AppState.watchList.size() - 1; i >= 0; --i) {
                allStocks.addElement(AppState.watchList.elementAt(i));
            }

            Vector batch;
            // Only lists larger than a page are paged. With 25 codes, pageSize 10 and offset 0 it
            // takes reversed entries 0–9 and leaves offset 10; the next call takes 10–19 and
            // leaves 20.
            if (AppState.watchList.size() > pageSize) {
                batch = new Vector();
                int count = 0;
                for (int i = offset; i < allStocks.size() && count < pageSize; ++i) {
                    String code = (String) allStocks.elementAt(i);
                    // Codes of two characters or fewer are skipped and not counted, so a page can
                    // reach past pageSize entries while offset grows only by codes actually sent.
                    if (code.length() > 2) {
                        batch.addElement(code);
                        ++count;
                    }
                }
                offset += count;
                selectedCodes = batch;
            }
            else {
                // A list that fits one page is sent whole and offset stays unchanged, which keeps
                // the title on the [1-n] form.
                selectedCodes = batch = allStocks;
            }
            writer.writeVector(batch);
        }
        else {
            writer.writeVector(selectedCodes);
        }

        PacketBuilder packet = new PacketBuilder(writer, super.state);
        sendMessage(packet);
        registerRequest(packet);
        writer.close();
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onResult(Message message) {
        int msgType;
        // 1006 and 2006 open the detail page for the selected row; nothing happens while the table
        // is empty.
        if ((msgType = message.getType()) == 1006 || msgType == 2006) {
            if (stockCodes != null && stockCodes.length != 0) {
                AppState.selectedName = stockCodes[stockTable.getSelectedIndex()];
                // selectedName takes the code from stockCodes, while selectedCode takes the first
                // visible cell of the row, which depends on the column layout.
                AppState.selectedCode = stockTable.getSelectedRow()[0];
                // The detail page gets the same array object as this page.
                AppState.areaNames = stockCodes;
                canvas.setScene(new StockDetailPage((byte) 0));
            }
        }
        else if (msgType == 1008 || msgType == 2008) {
            canvas.removeScene(this, true);
        }
        else if (msgType == 1007 || msgType == 2007) {
            canvas.setScene(actionMenu);
        }
        else if (msgType == 3000) {
            // Tag -1 marks a choice from the main action items, tag 3 a choice from the sync
            // submenu.
            if (actionMenu.getTag() == -1) {
                switch (actionMenu.getSelectedIndex()) {
                    case 0:
                        canvas.setScene(new WatchlistEditScreen());
                        break;
                    case 1:
                        if (stockCodes != null && stockCodes.length != 0) {
                            AppState.selectedName = stockCodes[stockTable.getSelectedIndex()];
                            AppState.selectedCode = stockTable.getSelectedRow()[0];
                            AppState.areaNames = stockCodes;
                            canvas.setScene(new StockDetailPage((byte) 0));
                        }
                        break;
                    case 2:
                        if (stockCodes != null && stockCodes.length != 0) {
                            columnPage = new ColumnSettingsPage(
                                    columnTitles, columnIndexes, 6000, this);
                            canvas.setScene(columnPage);
                        }
                        break;
                }
            }
            else if (actionMenu.getTag() == 3) {
                // Sync needs a device id of at least two characters; otherwise the login screen
                // opens instead.
                if (AppState.deviceId != null && AppState.deviceId.length() >= 2) {
                    if (!ready) {
                        return;
                    }
                    pendingAction = actionMenu.getSelectedIndex();
                    ready = false;
                    // Choices 0 and 1 both start with the download request; pendingAction decides
                    // whether the reply is then uploaded back or only stored.
                    switch (pendingAction) {
                        case 0:
                            syncSelfStocks();
                            canvas.setScene(new MessageScreen(912, "自选股正在同步中..."));
                            break;
                        case 1:
                            syncSelfStocks();
                            canvas.setScene(new MessageScreen(912, "自选股正在下载中..."));
                            break;
                        case 2:
                            hasToolbar();
                            canvas.setScene(new MessageScreen(912, "自选股正在上传中..."));
                            break;
                    }
                }
                else {
                    canvas.setScene(new LoginScreen2());
                }
            }
        }
        else if (msgType == 7004) {
            stockTable.scrollLeft();
            setActiveChild(stockTable);
        }
        else if (msgType == 7005) {
            stockTable.scrollRight();
            setActiveChild(stockTable);
        }
        else if (msgType == 7002) {
            // Leaves the page only when the table reports a page boundary, the first row is
            // selected and an earlier page exists. offset drops by this page's rows plus a page:
            // offset 20 with 10 rows gives 0, and the request then takes entries 0–9 and leaves
            // offset 10.
            if (stockTable.pageUp() && offset - pageSize > 0 && stockTable.getSelectedIndex() == 0) {
                offset -= stockTable.getRowCount();
                offset -= pageSize;
                requestStockList(true);
                stockTable.scrollToTop();
            }
            setActiveChild(stockTable);
        }
        else if (msgType == 7003) {
            // When pageDown reports the end of the rows, the next page is fetched from the current
            // offset.
            if (stockTable.pageDown()) {
                requestStockList(true);
                stockTable.scrollToTop();
            }
            setActiveChild(stockTable);
        }
        else if (msgType == 6000) {
            // The settings page's flags are saved under SMLS for onEnter to restore, then the
            // table is reset and the same codes re-requested with refresh false so offset stays
            // put.
            columnIndexes = columnPage.flags;
            RmsStore store = new RmsStore("dazhihui");
            store.putString("SMLS", StockUtils.intArrayToString(columnIndexes));
            removeChild(stockTable);
            stockTable.reset();
            requestStockList(false);
        }
        else if (msgType == 2002) {
            // 2002 wraps upward from the top: to the previous page when one exists, to the bottom
            // row when the list fits one page, or else to the last page.
            if (offset - pageSize > 0 && stockTable.getSelectedIndex() == 0) {
                offset -= stockTable.getRowCount();
                offset -= pageSize;
                requestStockList(true);
                stockTable.scrollToTop();
                needsRefresh = true;
            }
            else if (AppState.watchList.size() <= pageSize) {
                stockTable.alignToBottom();
            }
            else {
                // With 25 codes and pageSize 10 the remainder 5 gives offset 20, so entries 20–24
                // are sent; with 30 codes the remainder is 0 and offset is also 20, a full last
                // page.
                int remainder;
                if ((remainder = AppState.watchList.size() % pageSize) == 0) {
                    offset = AppState.watchList.size() - pageSize;
                }
                else {
                    offset = AppState.watchList.size() - remainder;
                }
                requestStockList(true);
                needsRefresh = true;
            }
        }
        else if (msgType == 2003) {
            // scrollWrap false means more pages follow, so the next one is fetched; otherwise it
            // wraps to the start, re-requesting the first page only when the list spans several
            // pages.
            if (!stockTable.scrollWrap) {
                requestStockList(true);
                stockTable.scrollToTop();
            }
            else if (AppState.watchList.size() <= pageSize) {
                offset = 0;
                stockTable.scrollToTop();
            }
            else {
                offset = 0;
                requestStockList(true);
                stockTable.scrollToTop();
            }
        }
    }

    public final void onResponse(ResponseData response) {
        // The progress popup is hidden here and again after the try block, so it goes away even
        // when parsing throws.
        super.onResponse(response);
        pendingPage.stopAnimation();
        removePopup(pendingPage);

        try {
            byte[] result;
            byte[] data;
            if ((data = response.getRecord(2912)) != null) {
                DataReader reader = new DataReader(data);
                int status = reader.readByte();
                ready = true;

                // On failure the progress message screen 912 is closed first, except when
                // pendingAction is 0.
                if (status != 0 && pendingAction != 0) {
                    canvas.removeSceneById(912, true);
                }

                if (status == 0) {
                    switch (pendingAction) {
                        case 0:
                            // Sync stage one: downloaded codes go through persistCodes,
                            // pendingAction becomes 3 and the local list is uploaded; the upload
                            // reply lands in case 3 and refreshes the table.
                            stockCodes = reader.readStringArray();
                            pendingAction = 3;
                            persistCodes();
                            hasToolbar();
                            break;
                        case 1:
                            stockCodes = reader.readStringArray();
                            // Download replaces AppState.watchList with an empty vector sized for
                            // the downloaded codes, then persistCodes passes each one to
                            // StockUtils.addUnique and saves before the table is re-requested.
                            AppState.watchList = new Vector(stockCodes.length);
                            persistCodes();
                            requestStockList(true);
                            canvas.setScene(new MessageScreen(912, "自选股下载成功"));
                            break;
                        case 2:
                            canvas.setScene(new MessageScreen(912, "自选股上传成功"));
                            break;
                        case 3:
                            requestStockList(true);
                            canvas.setScene(new MessageScreen(912, "自选股同步成功"));
                            break;
                    }
                }
                else {
                    String extra;
                    // Statuses 1 and 2 get their own text; any other non-zero status gets a
                    // generic one.
                    switch (status) {
                        case 1:
                            extra = "您的用户名不存在";
                            break;
                        case 2:
                            extra = "您的密码错误";
                            break;
                        default:
                            extra = "未知错误,请重试";
                    }

                    switch (pendingAction) {
                        case 0:
                        case 3:
                            canvas.setScene(new MessageScreen(912, "自选股同步失败," + extra));
                            break;
                        case 1:
                            canvas.setScene(new MessageScreen(912, "自选股下载失败," + extra));
                            break;
                        case 2:
                            canvas.setScene(new MessageScreen(912, "自选股上传失败," + extra));
                            break;
                    }
                }
            }

            // A null 2955 record leaves the table alone, a non-empty one is parsed, and an empty
            // one shows headers over an empty table.
            if ((result = response.getRecord(2955)) == null || result.length != 0) {
                if (result != null) {
                    int fieldBits;
                    int listHeader;
                    int total;
                    DataReader reader = new DataReader(result);
                    // Only replies whose header matches the 107 sent by requestStockList are
                    // parsed; others return with the table untouched.
                    if ((listHeader = reader.readUnsignedShort()) != 107) {
                        return;
                    }

                    // fieldBits selects the optional blocks in each record; the next short is
                    // skipped and total is the record count.
                    fieldBits = reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    total = reader.readUnsignedShort();
                    String[][] tableData = new String[total][columnTitles.length];
                    stockCodes = new String[total];
                    stockLabels = new String[total];
                    int[][] colorData = new int[total][columnTitles.length];

                    // Each record must be read through every field its bits announce, discarded
                    // ones too, or the next record would start at the wrong place.
                    for (int idx = 0; idx < total; ++idx) {
                        stockCodes[idx] = reader.readUtf();
                        tableData[idx][16] = stockCodes[idx];
                        colorData[idx][16] = 16776960;

                        stockLabels[idx] = reader.readUtf();
                        tableData[idx][0] = stockLabels[idx];
                        colorData[idx][0] = 16776960;

                        int exchange = reader.readByte();

                        reader.readByte();  // skip

                        int prevClose = reader.readIntLittle();
                        reader.readIntLittle(); // skip
                        int lastPrice = reader.readIntLittle();
                        int highPrice = reader.readIntLittle();
                        int lowPrice = reader.readIntLittle();
                        int amount = reader.readIntLittle();

                        if (listHeader == 105) {
                            reader.readUnsignedShort(); // skip
                        }

                        // optional fields, each present when its bit in fieldBits is set
                        int volume = 0;
                        if ((fieldBits & 1) == 1) {
                            reader.readUnsignedShort();
                            volume = reader.readIntLittle();
                        }

                        if ((fieldBits >> 1 & 1) == 1) {
                            reader.readIntLittle();
                        }

                        if ((fieldBits >> 2 & 1) == 1) {
                            reader.readIntLittle();
                        }

                        int volumeRatio = 0;
                        if ((fieldBits >> 3 & 1) == 1) {
                            volumeRatio = reader.readUnsignedShort();
                        }

                        int turnover = 0;
                        if ((fieldBits >> 4 & 1) == 1) {
                            turnover = reader.readUnsignedShort();
                        }

                        int speed = 0;
                        if ((fieldBits >> 5 & 1) == 1) {
                            speed = reader.readShort();
                        }

                        int bidRatio = 0;
                        if ((fieldBits >> 6 & 1) == 1) {
                            bidRatio = reader.readShort();
                        }

                        int highlightFlag = 0;
                        if ((fieldBits >> 7 & 1) == 1) {
                            highlightFlag = reader.readByte();
                        }

                        int pe = 0;
                        int pb = 0;
                        if ((fieldBits >> 8 & 1) == 1) {
                            pe = reader.readIntLittle();
                            pb = reader.readIntLittle();
                        }

                        if ((fieldBits >> 9 & 1) == 1) {
                            reader.readIntLittle();
                            reader.readIntLittle();
                        }

                        if ((fieldBits >> 10 & 1) == 1) {
                            reader.readIntLittle();
                            reader.readIntLittle();
                            reader.readIntLittle();
                            reader.readIntLittle();
                        }

                        if (((fieldBits >> 11 & 1) == 1)) {
                            reader.readUnsignedShort();
                            reader.readUnsignedShort();
                            reader.readIntLittle();
                            reader.readIntLittle();
                            reader.readIntLittle();
                            reader.readByte();
                            reader.readByte();
                        }

                        if (highlightFlag != 0) {
                            colorData[idx][0] = 16777215;
                        }
                        // Cells 1 to 3 share the colour diffColor gives for the last price against
                        // the previous close.
                        tableData[idx][1] = TextUtil.formatOrDash(lastPrice, exchange);
                        colorData[idx][1] = TextUtil.diffColor(lastPrice, prevClose);

                        tableData[idx][2] = TextUtil.formatPercentValue(lastPrice, prevClose);
                        colorData[idx][2] = colorData[idx][1];

                        tableData[idx][3] = TextUtil.formatDifference(lastPrice, prevClose, exchange);
                        colorData[idx][3] = colorData[idx][1];

                        tableData[idx][4] = TextUtil.formatOrDash(prevClose, exchange);
                        colorData[idx][4] = 16777215;
                        // amount is scaled by 10000 after decodePacked; volume is not.
                        tableData[idx][5] = StockUtils.formatAmount(TextUtil.decodePacked(volume));
                        colorData[idx][5] = 16776960;

                        tableData[idx][6] = StockUtils.formatAmount(TextUtil.decodePacked(amount) * 10000L);
                        colorData[idx][6] = 65535;

                        tableData[idx][7] = TextUtil.formatOrDash(highPrice, exchange);
                        colorData[idx][7] = TextUtil.diffColor(highPrice, prevClose);

                        tableData[idx][8] = TextUtil.formatOrDash(lowPrice, exchange);
                        colorData[idx][8] = TextUtil.diffColor(lowPrice, prevClose);

                        // Uses the same formatter as the change column, with high - low +
                        // prevClose against prevClose, so the percentage describes the high–low
                        // range against the previous close.
                        tableData[idx][9] = TextUtil.formatPercentValue(highPrice - lowPrice + prevClose, prevClose);
                        colorData[idx][9] = 16777215;

                        // speed, turnover, volume ratio and bid ratio are passed as value plus
                        // 10000 over a base of 10000, so a raw 250 is formatted as the change from
                        // 10000 to 10250.
                        tableData[idx][10] = TextUtil.formatPercentValue(speed + 10000, 10000);
                        colorData[idx][10] = TextUtil.signColor(speed);

                        tableData[idx][11] = TextUtil.formatPercentValue(turnover + 10000, 10000);
                        colorData[idx][11] = 16776960;

                        tableData[idx][12] = TextUtil.formatPercentValue(volumeRatio + 10000, 10000);
                        colorData[idx][12] = 16777215;

                        tableData[idx][13] = TextUtil.formatPercentValue(bidRatio + 10000, 10000);
                        colorData[idx][13] = TextUtil.signColor(bidRatio);

                        // P/E and P/B are formatted with a fixed 2 in place of the exchange.
                        tableData[idx][14] = TextUtil.formatOrDash(pe, 2);
                        colorData[idx][14] = 16776960;

                        tableData[idx][15] = TextUtil.formatOrDash(pb, 2);
                        colorData[idx][15] = 16777215;
                    }

                    // Codes sent but absent from the reply get a placeholder row named 未知股票 with
                    // dashes in one colour, placed before all reply rows; total grows by one each,
                    // and stockCodes and stockLabels are rebuilt from the combined rows.
                    if (selectedCodes.size() > stockCodes.length) {
                        Vector codeList = new Vector();
                        Vector colorList = new Vector();

                        for (int i = 0; i < selectedCodes.size(); ++i) {
                            String code = (String) selectedCodes.elementAt(i);
                            int found;
                            // Linear search; found equal to the array length means the code is
                            // missing from the reply.
                            for (found = 0; found < stockCodes.length
                                    && !code.equals(stockCodes[found]); ++found) {
                            }

                            if (found == stockCodes.length) {
                                String[] row = new String[17];
                                int[] rowColors = new int[17];
                                row[0] = "未知股票";
                                row[16] = code;

                                for (int j = 1; j < 16; ++j) {
                                    row[j] = "-";
                                }

                                for (int j = 0; j < 17; ++j) {
                                    rowColors[j] = 9474192;
                                }

                                codeList.addElement(row);
                                colorList.addElement(rowColors);
                                ++total;
                            }
                        }

                        for (int i = 0; i < tableData.length; ++i) {
                            codeList.addElement(tableData[i]);
                            colorList.addElement(colorData[i]);
                        }

                        tableData = new String[codeList.size()][];
                        colorData = new int[colorList.size()][];
                        stockCodes = new String[codeList.size()];
                        stockLabels = new String[codeList.size()];
                        for (int i = 0; i < tableData.length; ++i) {
                            tableData[i] = (String[]) codeList.elementAt(i);
                            colorData[i] = (int[]) colorList.elementAt(i);
                            stockCodes[i] = tableData[i][16];
                            stockLabels[i] = tableData[i][0];
                        }
                    }

                    // More pages follow when a full page came back, the list exceeds one page and
                    // offset has not reached its end; scrollWrap is then cleared, which the 2003
                    // handler reads as fetch the next page.
                    if (offset < AppState.watchList.size()
                            && AppState.watchList.size() > pageSize
                            && total == pageSize) {
                        stockTable.setWrapAround(true);
                        stockTable.scrollWrap = false;
                    }
                    else {
                        stockTable.setWrapAround(false);
                        stockTable.scrollWrap = true;
                    }

                    // The loop reads columnIndexes at positions 0 to 16, so a saved layout needs
                    // an entry for each of the 17 columns.
                    if (columnIndexes != null) {
                        Vector visibleColumns = new Vector();
                        for (int i = 0; i < columnTitles.length; ++i) {
                            if (columnIndexes[i] >= 0) {
                                visibleColumns.addElement(columnTitles[columnIndexes[i]]);
                            }
                        }

                        String[] titles = new String[visibleColumns.size()];
                        visibleColumns.copyInto(titles);
                        String[][] filteredData = new String[tableData.length][titles.length];
                        int[][] filteredColors = new int[tableData.length][titles.length];

                        // Each row is remapped in the same order as the titles, cell destIdx
                        // coming from source column columnIndexes[src].
                        for (int i = 0; i < tableData.length; ++i) {
                            int destIdx = 0;
                            for (int src = 0; src < columnTitles.length; ++src) {
                                if (columnIndexes[src] >= 0) {
                                    filteredData[i][destIdx] = tableData[i][columnIndexes[src]];
                                    filteredColors[i][destIdx] = colorData[i][columnIndexes[src]];
                                    ++destIdx;
                                }
                            }
                        }

                        stockTable.setHeaders(titles, false);
                        stockTable.setData(filteredData, filteredColors);
                    }
                    else {
                        stockTable.setHeaders(columnTitles, false);
                        stockTable.setData(tableData, colorData);
                    }

                    // offset marks the end of the shown range: offset 20 with total 10 gives
                    // [11-20]; a one-page list keeps offset 0 and shows [1-n].
                    if (offset == 0) {
                        titleBar.setTitle("我的自选[1-" + total + "]");
                    }
                    else {
                        titleBar.setTitle("我的自选["
                                + (offset - total + 1) + "-" + offset + "]");
                    }

                    // Only after a backward or last-page jump are the table offsets clamped to the
                    // new rows.
                    if (needsRefresh) {
                        needsRefresh = false;
                        stockTable.clampOffsets();
                    }
                    addAndActivateChild(stockTable);
                }
            }
            else {
                pendingPage.stopAnimation();
                removePopup(pendingPage);
                stockTable.setHeaders(columnTitles, false);
                stockTable.empty = true;
                addAndActivateChild(stockTable);
            }
        }
        catch (Exception exAny) {
            exAny.printStackTrace();
        }

        pendingPage.stopAnimation();
        removePopup(pendingPage);
    }

    /**
     * Passes each code of stockCodes to StockUtils.addUnique, then saves through
     * StockUtils.saveFreeStock; gap is never negative, so Math.abs leaves it unchanged.
     */
    private void persistCodes() {
        int gap;
        for (gap = 0; gap < stockCodes.length; ++gap) {
            StockUtils.addUnique(stockCodes[Math.abs(gap)]);
        }
        StockUtils.saveFreeStock();
    }

    /**
     * Keys 9 and 10 repeat the page-down and page-up paths of messages 7003 and 7002 and redraw;
     * the key states are then passed on to the superclass.
     */
    public final void handleKeys(boolean[] pressed) {
        if (pressed[9]) {
            if (stockTable.pageDown()) {
                requestStockList(true);
                stockTable.scrollToTop();
            }
            setActiveChild(stockTable);
            canvas.requestRedraw();
        }
        else if (pressed[10]) {
            if (stockTable.pageUp() && offset - pageSize > 0 && stockTable.getSelectedIndex() == 0) {
                offset -= stockTable.getRowCount();
                offset -= pageSize;
                requestStockList(true);
                stockTable.scrollToTop();
            }
            setActiveChild(stockTable);
            canvas.requestRedraw();
        }
        super.handleKeys(pressed);
    }

    public final void onExit() {
    }
}
