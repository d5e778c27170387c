/*
 * Shows today's executed trades page by page on top of the list screen it extends, which holds the
 * rows, paging fields and table. The constructor hands the column titles and codes to those
 * fields; onEnter adds the soft keys, progress popup and title and sends request 11140 through
 * hasToolbar. onRowsLoaded colors the cells, and onResult pages with the marker rows, opens the
 * chosen stock's detail page, leaves, or scrolls.
 */
package unnamed;

/**
 * 当日成交。
 * 
 * 
 */
public final class TodayTradesScreen extends QuoteListScreen {

	private StatusBar titleBar;
	private SoftKeyBar actionBar;
	private ButtonBar adView;

	private String[] columnNames = LoginPage.serverValuesE == null ? new String[] {
			"股票名称", "成交数量", "成交价格", "买卖类别", "成交时间" } : LoginPage.serverValuesE;

	private String[] columnCodes = LoginPage.serverKeysE == null ? new String[] {
			"1037", "1047", "1048", "1026", "1046" } : LoginPage.serverKeysE;

	public TodayTradesScreen() {
		super(3010);
		// Set in the constructor, so they are in place before super.onEnter runs.
		headers = columnNames;
		columnKeys = columnCodes;
	}

	public final void onEnter() {
		super.onEnter();

		actionBar = new SoftKeyBar(1000, AppState.navButtonB, "行情", "返回");
		addAndActivateChild(actionBar);
		pendingPage = new ProgressBar();
		addChild(pendingPage);
		// 初始化标题栏。
		titleBar = new StatusBar(AppState.navButtonA, "当日成交", false);
		addChild(titleBar);

		if (AppState.layoutType == 1) {
			adView = new ButtonBar(AppState.navButtonS, 7000);
			addChild(adView);
		}
		hasToolbar();
	}

	private void hasToolbar() {
		pendingPage.stopAnimation();
		pendingPage.startAnimation();
		addPopup(pendingPage);

		DataRecord dataset = AccountUtil.buildSession("11140").putInt("1206",
				startIndex).putInt("1277", pageSize).put("1217", "1").put(
				"1036", "").put("1026", "");

		Packet[] packets = new Packet[] { new Packet(dataset.toBytes()) };

		sendWithCode(new PacketBuilder(packets, 21000, state), 2);
	}

	public final void onRowsLoaded() {
		// 按列设置颜色。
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
			// 处理显示下二十条和上二十条。
			if (listView.getSelectedRow()[0].equals("下二十条")) {
				// As in the order list, a page move reloads through hasToolbar with the new
				// startIndex.
				startIndex += pageSize;
				hasToolbar();
				return;
			} else if (listView.getSelectedRow()[0].equals("上二十条")) {
				startIndex -= pageSize;
				hasToolbar();
				return;
			}

			// The stock code is the exchange name for field 1003 followed by the code in 1036,
			// both from the selected row of quoteData; it is stored in AppState.selectedName and
			// StockCodes.DEFAULT_CODE before the detail page opens.
			AppState.selectedName = StockCodes.DEFAULT_CODE = new StringBuffer()
					.append(
							AccountUtil.getExchangeName(quoteData
									.getRowValue(listView.getSelectedIndex(),
											"1003"))).append(
							quoteData.getRowValue(listView.getSelectedIndex(),
									"1036")).toString();
			canvas.setScene(new StockDetailPage((byte) 0));
			return;
		}

		if (action.getType() == 1008) {
			canvas.removeScene(this, true);
			return;
		}

		if (action.getType() == 7004) {
			listView.scrollColumnLeft();
			setActiveChild(listView);
			return;
		}

		if (action.getType() == 7005) {
			listView.scrollColumnRight();
			setActiveChild(listView);
			return;
		}

		if (action.getType() == 7002) {
			listView.scrollUp();
			setActiveChild(listView);
			return;
		}

		if (action.getType() == 7003) {
			listView.scrollDown();
			setActiveChild(listView);
			return;
		}
	}
}
