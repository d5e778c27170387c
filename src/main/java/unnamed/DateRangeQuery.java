package unnamed;

/**
 * 新股配号: the IPO allotment numbers between two dates (yyyymmdd) chosen in DateRangeScreen, twenty at a
 * time. Request 11148; the columns come from table 11149 (LoginPage.serverValuesG/serverKeysG)
 * when the server sent it. "行情" on a row opens that stock's detail.
 */
public final class DateRangeQuery extends QuoteListScreen {

	private StatusBar titleBar;
	private SoftKeyBar actionBar;
	private ButtonBar adView;

	private String[] columnNames = LoginPage.serverValuesG == null ? new String[] {
			"股票名称", "成交数量", "成交价格", "买卖类别", "成交时间" } : LoginPage.serverValuesG;

	private String[] columnCodes = LoginPage.serverKeysG == null ? new String[] {
			"1037", "1047", "1048", "1026", "1046" } : LoginPage.serverKeysG;

	private String beginDate;
	private String endDate;

	public DateRangeQuery(String beginDate, String endDate) {
		super(3036);
		this.beginDate = beginDate;
		this.endDate = endDate;
		headers = columnNames;
		columnKeys = columnCodes;
	}

	public final void onEnter() {
		super.onEnter();
		actionBar = new SoftKeyBar(1000, AppState.navButtonB, "行情", "返回");
		addAndActivateChild(actionBar);
		pendingPage = new ProgressBar();
		addChild(pendingPage);
		titleBar = new StatusBar(AppState.navButtonA, "新股配号", false);
		addChild(titleBar);
		if (AppState.layoutType == 1) {
			adView = new ButtonBar(AppState.navButtonS, 7000);
			addChild(adView);
		}
		requestPage();
	}

	private void requestPage() {
		pendingPage.stopAnimation();
		pendingPage.startAnimation();
		addPopup(pendingPage);
		DataRecord dataset = AccountUtil.buildSession("11148").put("1022", beginDate).put("1023", endDate)
				.putInt("1206", startIndex).putInt("1277", pageSize);
		Packet[] packets = new Packet[] { new Packet(dataset.toBytes()) };
		sendWithCode(new PacketBuilder(packets, 21000, state), 2);
	}

	public final void onRowsLoaded() {
		for (int i = 0; i < rowCount; i++) {
			colors[i][0] = AccountUtil.getColorForFlag(0);
			for (int j = 1; j < columnNames.length; j++) {
				colors[i][j] = AccountUtil.getColorForFlag(j);
			}
		}
	}

	public final void onResult(Message action) {
		if (action.getType() == 1007 || action.getType() == 1006) {
			if (rowCount == 0) {
				return;
			}
			if (listView.getSelectedRow()[0].equals("下二十条")) {
				startIndex += pageSize;
				requestPage();
				return;
			} else if (listView.getSelectedRow()[0].equals("上二十条")) {
				startIndex -= pageSize;
				requestPage();
				return;
			}
			AppState.selectedName = StockCodes.DEFAULT_CODE = new StringBuffer()
					.append(AccountUtil.getExchangeName(quoteData.getRowValue(listView.getSelectedIndex(), "1003")))
					.append(quoteData.getRowValue(listView.getSelectedIndex(), "1036")).toString();
			canvas.setScene(new StockDetailPage((byte) 0));
		} else if (action.getType() == 1008) {
			canvas.removeScene(this, true);
		} else if (action.getType() == 7004) {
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
