/*
 * Asks the server for the account's asset summary and shows one row per currency in a scrolling
 * table. onEnter builds the widgets, shows the progress popup and sends request 11104 marked 2,
 * the case onResponse parses into rows and colors or reports as an alert. onResult opens a detail
 * page for the chosen row, leaves the page, or scrolls the table. Column titles and field codes
 * come from the login page when it supplied them, else from the built-in lists, and the two arrays
 * are read index by index together.
 */
package unnamed;

/**
 * 资产查询。
 * 
 * 
 */
public final class AssetQueryScreen extends StockPage {

	private StatusBar titleBar;
	private SoftKeyBar actionBar;
	private ScrollTable table;
	private ButtonBar adView;
	private AlertScreen alertScreen;

	private String[] columnNames = LoginPage.serverValuesB == null ? new String[] {
			"币种名称", "资金余额", "可用资金", "股票市值", "资产总值" } : LoginPage.serverValuesB;
	private String[] columnCodes = LoginPage.serverKeysB == null ? new String[] {
			"1028", "1077", "1078", "1065", "1087" } : LoginPage.serverKeysB;

	private int rowCount = 0;
	private String[][] rows = null;
	private DataRecord response;

	public AssetQueryScreen() {
		super(3006);
	}

	public final void onEnter() {
		actionBar = new SoftKeyBar(1000, AppState.navButtonB, "查看", "返回");
		addAndActivateChild(actionBar);

		pendingPage = new ProgressBar();
		addChild(pendingPage);

		// 初始化标题栏。
		titleBar = new StatusBar(AppState.navButtonA, "资产查询", false);
		addChild(titleBar);

		table = new ScrollTable(2000, 2);
		table.setHeaders(columnNames, false);
		table.setCaption(" 读取中...... ");
		addAndActivateChild(table);

		if (AppState.layoutType == 1) {
			adView = new ButtonBar(AppState.navButtonS, 7000);
			addChild(adView);
		}

		pendingPage.stopAnimation();
		pendingPage.startAnimation();
		addPopup(pendingPage);

		DataRecord dataset = AccountUtil.buildSession("11104")
				.put("1028", "").put("1234", "1");

		Packet[] packets = new Packet[] { new Packet(dataset.toBytes()) };

		sendWithCode(new PacketBuilder(packets, 21000, state), 2);
	}

	public final void onResult(Message action) {
		if (action.getType() == 1007 || action.getType() == 2007
				|| action.getType() == 2006) {
			// Before any rows arrive, or when none came back, there is no entry to select, so the
			// key is ignored.
			if (rowCount == 0) {
				return;
			}
			int index = table.getSelectedIndex();
			String[] row = rows[index];
			StringBuffer buffer = new StringBuffer();

			// The first line turns the raw 1028 value into a currency name, so the loop starts at
			// column 1; with the default columns, lines two to five show balance, available funds,
			// market value and total assets.
			buffer.append("币种名称: ").append(
					AccountUtil.getCurrencyName(response.getRowValue(index,
							"1028")));

			for (int i = 1; i < columnNames.length; i++) {
				buffer.append("\n").append(columnNames[i]).append(": ").append(
						row[i]);
			}
			CancelScreen cancelScreen = new CancelScreen(this, null, buffer
					.toString());
			cancelScreen.setButtonLabels("", "返回");
			canvas.setScene(cancelScreen);
			return;
		}

		if (action.getType() == 1008 || action.getType() == 2008) {
			canvas.removeScene(this, true);
			return;
		}

		if (action.getType() == 7004) {
			table.scrollColumnLeft();
			setActiveChild(table);
			return;
		}

		if (action.getType() == 7005) {
			table.scrollColumnRight();
			setActiveChild(table);
			return;
		}

		if (action.getType() == 7002) {
			table.scrollUp();
			setActiveChild(table);
			return;
		}

		if (action.getType() == 7003) {
			table.scrollDown();
			setActiveChild(table);
			return;
		}
	}

	public final void onResponse(ResponseData response) {
		super.onResponse(response);

		pendingPage.stopAnimation();
		removePopup(pendingPage);

		Packet[] packets = response.getFoItems();
		// A null packet list is reported as a connection failure and nothing is parsed.
		if (packets == null) {
			alertScreen = new AlertScreen("　　连接失败，请重试。");
			alertScreen.setSimple(true);
			canvas.setScene(alertScreen);
			return;
		}
		// 解析返回。
		switch (RequestSender.getPriority()) {
		case 2:
			rows = null;
			DataRecord dataset = null;

			if (packets == null) {
				alertScreen = new AlertScreen("读取失败");
				alertScreen.setSimple(true);
				canvas.setScene(alertScreen);
				return;
			}

			Packet packet = packets[0];
			dataset = DataRecord.parse(packet.getData());
			// A dataset for which isEmpty is false is shown as an alert with its default value;
			// this page is removed and the stored session is set to null.
			if (!dataset.isEmpty()) {
				alertScreen = new AlertScreen(dataset.getDefault());
				alertScreen.setSimple(true);
				canvas.setScene(alertScreen);
				canvas.removeScene(this, true);
				AccountUtil.setSession(null);
				return;
			}

			// rows holds one string per column code for each returned row, and colors matches it
			// cell for cell, with column 0 colored for flag 0 and each later column j for flag j.
			rowCount = dataset.getRowCount();
			rows = new String[rowCount][columnNames.length];
			int[][] colors = new int[rowCount][columnNames.length];

			if (rowCount > 0) {
				rows = new String[rowCount][columnNames.length];
				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < columnNames.length; j++) {
						rows[i][j] = dataset.getRowValue(i, columnCodes[j]);
					}
				}

				this.response = dataset;
				// 按列设置颜色。
				for (int i = 0; i < rowCount; i++) {
					colors[i][0] = AccountUtil.getColorForFlag(0);
					for (int j = 1; j < columnNames.length; j++) {
						colors[i][j] = AccountUtil.getColorForFlag(j);
					}
				}

			} else {
				table.setCaption(" - 无记录 - ");
			}
			// Any rows replace the loading caption with blanks; with zero rows the 无记录 caption set
			// above stays.
			if (rows.length != 0) {
				table.setCaption("         ");
			}
			table.setColumnTypes(columnCodes);
			table.setData(rows, colors);
			addAndActivateChild(table);
			break;
		}
	}
}
