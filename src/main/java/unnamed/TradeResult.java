/*
 * Shows a dated query as a paged table. onEnter builds the soft-key bar, loading indicator, title
 * and, for layout type 1, a button bar, then calls requestPage. requestPage shows the loading
 * popup and sends one request carrying the date range, start index and page size. onRowsLoaded
 * sets the cell colours for the loaded rows. onResult turns events into paging, opening the
 * selected stock, leaving the page, or scrolling the list. startIndex, pageSize, rowCount,
 * listView, quoteData, colors, headers and columnKeys belong to QuoteListScreen and are shared
 * with it.
 */
package unnamed;

/**
 * 历史成交: the fills between two dates (yyyymmdd) chosen in TransactionQueryScreen, twenty at a
 * time. Request 11142; the columns come from table 11143 (LoginPage.serverValuesF/serverKeysF)
 * when the server sent it. "行情" on a row opens that stock's detail. DateRangeQuery is the same
 * page for another request.
 */
public class TradeResult extends QuoteListScreen {

	private StatusBar titleBar;
	private SoftKeyBar actionBar;
	private ButtonBar adView;

	private String[] columnNames;
	private String title;
	private String requestCode;
	private String beginDate;
	private String endDate;

	public TradeResult(String beginDate, String endDate) {
		// Fixes state 3035 and request code 11142 for this page.
		this(3035, "历史成交", "11142", LoginPage.serverValuesF, LoginPage.serverKeysF, beginDate, endDate);
	}

	/** The page for one dated query: its state, title, request code and column table (null: the defaults). */
	protected TradeResult(int state, String title, String requestCode, String[] names, String[] codes, String beginDate, String endDate) {
		super(state);
		this.title = title;
		this.requestCode = requestCode;
		this.beginDate = beginDate;
		this.endDate = endDate;
		// With no server table, five default headers are used, paired by position with the five
		// default field codes below.
		columnNames = names == null ? new String[] { "股票名称", "成交数量", "成交价格", "买卖类别", "成交时间" } : names;
		headers = columnNames;
		columnKeys = codes == null ? new String[] { "1037", "1047", "1048", "1026", "1046" } : codes;
	}

	public final void onEnter() {
		super.onEnter();
		actionBar = new SoftKeyBar(1000, AppState.navButtonB, "行情", "返回");
		// The soft-key bar is activated so it gets the keys. pendingPage is only a child here and
		// is painted as a popup once requestPage adds it.
		addAndActivateChild(actionBar);
		pendingPage = new ProgressBar();
		addChild(pendingPage);
		titleBar = new StatusBar(AppState.navButtonA, title, false);
		addChild(titleBar);
		if (AppState.layoutType == 1) {
			adView = new ButtonBar(AppState.navButtonS, 7000);
			addChild(adView);
		}
		requestPage();
	}

	private void requestPage() {
		// Stopping before starting restarts the animation for every page request, including the
		// first.
		pendingPage.stopAnimation();
		pendingPage.startAnimation();
		addPopup(pendingPage);
		// 1022 and 1023 carry the dates; 1206 and 1277 carry the first row and the row count of
		// the page.
		DataRecord dataset = AccountUtil.buildSession(requestCode).put("1022", beginDate).put("1023", endDate)
				.putInt("1206", startIndex).putInt("1277", pageSize);
		Packet[] packets = new Packet[] { new Packet(dataset.toBytes()) };
		sendWithCode(new PacketBuilder(packets, 21000, state), 2);
	}

	public final void onRowsLoaded() {
		for (int i = 0; i < rowCount; i++) {
			// Column 0 always gets the flag-0 colour and column j gets flag j, so the third column
			// uses flag 2.
			colors[i][0] = AccountUtil.getColorForFlag(0);
			for (int j = 1; j < columnNames.length; j++) {
				colors[i][j] = AccountUtil.getColorForFlag(j);
			}
		}
	}

	public final void onResult(Message action) {
		if (action.getType() == 1007 || action.getType() == 1006) {
			// With no rows there is no selection to act on.
			if (rowCount == 0) {
				return;
			}
			if (listView.getSelectedRow()[0].equals("下二十条")) {
				// A paging row's first cell moves the window by pageSize and re-requests. With
				// pageSize 20, a start of 20 becomes 40.
				startIndex += pageSize;
				requestPage();
				return;
			} else if (listView.getSelectedRow()[0].equals("上二十条")) {
				startIndex -= pageSize;
				requestPage();
				return;
			}
			// The exchange name from field 1003 is prefixed to the code in field 1036, and the
			// result is stored in both selectedName and StockCodes.DEFAULT_CODE before the detail
			// page opens.
			AppState.selectedName = StockCodes.DEFAULT_CODE = new StringBuffer()
					.append(AccountUtil.getExchangeName(quoteData.getRowValue(listView.getSelectedIndex(), "1003")))
					.append(quoteData.getRowValue(listView.getSelectedIndex(), "1036")).toString();
			canvas.setScene(new StockDetailPage((byte) 0));
		} else if (action.getType() == 1008) {
			// Event 1008 closes the page.
			canvas.removeScene(this, true);
		} else if (action.getType() == 7004) {
			// Each scroll event also moves the key focus to the list.
			listView.scrollColumnLeft();
			setActiveChild(listView);
		} else if (action.getType() == 7005) {
			listView.scrollColumnRight();
			setActiveChild(listView);
		} else if (action.getType() == 7002) {
			listView.scrollUp();
			setActiveChild(listView);
		} else if (action.getType() == 7003) {
			listView.scrollDown();
			setActiveChild(listView);
		}
	}
}
