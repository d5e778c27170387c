/*
 * Shows a paged table of records fetched by request 11136 for one stock code and date, and opens a
 * detail page for the chosen row. onEnter builds the bars and a progress popup, then hasToolbar
 * sends the request with the code, date, startIndex and pageSize. onResult pages by moving
 * startIndex when the selected row is a 下二十条 or 上二十条 marker row and sending again; any other row
 * opens its stock.
 */
package unnamed;

public final class EntrustQueryPage
        extends QuoteListScreen {
    /**
     * Titles and keys are chosen independently of each other, each falling back to its built-in
     * list when LoginPage's array is null.
     */
    private String[] columnTitles = LoginPage.serverValuesI == null ? new String[]{
        "股票名称", "委托状态", "委托数量", "委托价格", "买卖类别", "申报时间", "成交数量", "成交价格", "股票代码", "合同号", "委托日期"
    }
    : LoginPage.serverValuesI;
    private String[] columnCodes = LoginPage.serverKeysI == null ? new String[]{
        "1037", "1043", "1040", "1041", "1026", "1039", "1047", "1048", "1036", "1042", "1038"
    }
    : LoginPage.serverKeysI;

    private String stockCode;
    private String startDate;
    private StatusBar titleBar;
    private SoftKeyBar commandBar;
    private ButtonBar headerBar;

    /**
     * code and date fill fields 1022 and 1023 of every page request.
     */
    public EntrustQueryPage(String code, String date) {
    	super(3058);
        stockCode = code;
        startDate = date;
        super.headers = columnTitles;
        super.columnKeys = columnCodes;
    }

    public final void onEnter() {
        super.onEnter();
        commandBar = new SoftKeyBar(1000, AppState.navButtonB, "行情", "返回");
        addAndActivateChild(commandBar);

        pendingPage = new ProgressBar();
        addChild(pendingPage);

        titleBar = new StatusBar(AppState.navButtonA, "历史成交", false);
        addChild(titleBar);

        if (AppState.layoutType == 1) {
            headerBar = new ButtonBar(AppState.navButtonS, 7000);
            addChild(headerBar);
        }
        hasToolbar();
    }

    /**
     * Restarts and shows the progress popup, then sends the page request; onResult changes
     * startIndex and calls this again to page.
     */
    private void hasToolbar() {
        pendingPage.stopAnimation();
        pendingPage.startAnimation();
        addPopup(pendingPage);

        DataRecord request = AccountUtil.buildSession("11136").put("1022", stockCode).put("1023", startDate)
                .putInt("1206", startIndex).putInt("1277", pageSize);
        Packet[] packets = new Packet[]{new Packet(request.toBytes())};
        PacketBuilder message = new PacketBuilder(packets, 21000, super.state);
        sendWithCode(message, 2);
    }

    public final void onResult(Message message) {
        int msgType = message.getType();

        // 1006 and 1007 act on the selected row; 1008 closes the page, and 7002 to 7005 scroll the
        // list and give it focus.
        if (msgType != 1007 && msgType != 1006) {
            if (msgType == 1008) {
                canvas.removeScene(this, true);
            }
            else if (msgType == 7004) {
                listView.scrollColumnLeft();
                setActiveChild(listView);
            }
            else if (msgType == 7005) {
                listView.scrollColumnRight();
                setActiveChild(listView);
            }
            else if (msgType == 7002) {
                listView.scrollUp();
                setActiveChild(listView);
            }
            else if (msgType == 7003) {
                listView.scrollDown();
                setActiveChild(listView);
            }
        }
        else {
            // Selection does nothing while the list has no rows.
            if (rowCount == 0) {
                return;
            }
            // A paging row moves startIndex one pageSize forward or back, for example from 0 to 20
            // with a page of 20, and the same code and date are requested again.
            if (listView.getSelectedRow()[0].equals("下二十条")) {
                startIndex += pageSize;
                hasToolbar();
                return;
            }

            if (listView.getSelectedRow()[0].equals("上二十条")) {
                startIndex -= pageSize;
                hasToolbar();
                return;
            }
            // The key is the exchange name for the row's 1003 value followed by its 1036 value,
            // stored in both StockCodes.DEFAULT_CODE and AppState.selectedName.
            AppState.selectedName = StockCodes.DEFAULT_CODE = new StringBuffer(String.valueOf(AccountUtil.getExchangeName(
                    quoteData.getRowValue(listView.getSelectedIndex(), "1003"))))
                    .append(quoteData.getRowValue(listView.getSelectedIndex(), "1036")).toString();
            canvas.setScene(new StockDetailPage((byte) 0));
        }
    }

    /**
     * For every loaded row, column 0 gets the colour for flag 0 and each further column j the
     * colour for flag j.
     */
    protected final void onRowsLoaded() {
        for (int i = 0; i < rowCount; ++i) {
            colors[i][0] = AccountUtil.getColorForFlag(0);
            for (int j = 1; j < columnTitles.length; ++j) {
                colors[i][j] = AccountUtil.getColorForFlag(j);
            }
        }
    }
}
