/*
 * Lists today's orders a page at a time and opens a detail page for the chosen one. loadEntrusts
 * shows the progress popup and sends request 11134 asking for pageStep rows starting at offset.
 * onResponse fills the table, adding a 上二十条 row on top when earlier rows exist and a 下二十条 row at
 * the bottom when later ones do. Choosing either marker row moves offset by pageStep and reloads;
 * choosing an order row builds detail text from the table row and the stored response.
 */
package unnamed;

/**
 * 当日委托。
 * 
 * 
 */
public final class EntrustScreen extends StockPage {

	private StatusBar titleBar;
	private SoftKeyBar actionBar;
	private ScrollTable table;
	private AlertScreen alertScreen;
	private ButtonBar adView;
	/**
	 * Total number of orders from field 1289 of the last reply with rows; decides whether a 下二十条
	 * row is needed.
	 */
	private int totalCount = 0;

	private String[] columnNames = LoginPage.serverValuesD == null ? new String[] {
			"股票名称", "委托状态", "委托数量", "委托价格", "买卖类别", "申报时间", "成交数量", "成交价格",
			"股票代码", "合同号" }
			: LoginPage.serverValuesD;
	private String[] columnCodes = LoginPage.serverKeysD == null ? new String[] {
			"1037", "1043", "1040", "1041", "1026", "1039", "1047", "1048",
			"1036", "1042" } : LoginPage.serverKeysD;

	private int rowCount = 0;
	private String[][] rows = null;
	private DataRecord response;
	/**
	 * Rows asked for per request, and the amount offset moves when a marker row is chosen.
	 */
	private int pageStep = AppState.defaultRows;
	/**
	 * Index of the first row requested; it stays zero or a multiple of pageStep, since it only
	 * moves by pageStep.
	 */
	private int offset = 0;

	public EntrustScreen() {
		super(3009);
	}

	public final void onEnter() {
		actionBar = new SoftKeyBar(1000, AppState.navButtonB, "查看", "返回");
		addAndActivateChild(actionBar);

		pendingPage = new ProgressBar();
		addChild(pendingPage);

		titleBar = new StatusBar(AppState.navButtonA, "当日委托", false);
		addChild(titleBar);

		table = new ScrollTable(1000);
		table.setHeaders(columnNames, false);
		table.setCaption(" 读取中...... ");
		addAndActivateChild(table);

		if (AppState.layoutType == 1) {
			adView = new ButtonBar(AppState.navButtonS, 7000);
			addChild(adView);
		}
		loadEntrusts();
	}

	private void loadEntrusts() {
		pendingPage.stopAnimation();
		pendingPage.startAnimation();
		addPopup(pendingPage);

		DataRecord dataset = AccountUtil.buildSession("11134").putInt("1206",
				offset).putInt("1277", pageStep).put("1036", "").put("1026", "");

		Packet[] packets = new Packet[] { new Packet(dataset.toBytes()) };
		sendWithCode(new PacketBuilder(packets, 21000, state), 2);
	}

	public final void onResult(Message action) {
		if (action.getType() == 1007 || action.getType() == 1006) {
			if (rowCount == 0) {
				return;
			}
			// 处理显示下二十条和上二十条。
			if (table.getSelectedRow()[0].equals("下二十条")) {
				// Moving on reloads from the server; the table keeps showing the old page until
				// onResponse replaces it.
				offset += pageStep;
				loadEntrusts();
				return;
			} else if (table.getSelectedRow()[0].equals("上二十条")) {
				offset -= pageStep;
				loadEntrusts();
				return;
			}

			// The table's selected index leaves out a "上二十条" row at the top, so it is the
			// index used in the response.
			int index = table.getSelectedIndex();
			String[] row = table.getSelectedRow();

			StringBuffer buffer = new StringBuffer();

			// The contract number is read from the stored response, then the loop prints the first
			// nine table columns, which with the default lists are every column but the contract
			// number.
			buffer.append("合 同 号: ").append(response.getRowValue(index, "1042"));

			for (int i = 0; i < 9; i++) {
				buffer.append("\n").append(columnNames[i]).append(": ").append(
						row[i]);
			}
			CancelScreen cancelScreen = new CancelScreen(this, null, buffer
					.toString());
			cancelScreen.setButtonLabels("", "返回");
			canvas.setScene(cancelScreen);
			return;
		}
		if (action.getType() == 1008) {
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
		if (packets == null) {
			alertScreen = new AlertScreen("　　连接失败，请重试。");
			alertScreen.setSimple(true);
			canvas.setScene(alertScreen);
			return;
		}
		// 解析返回。
		switch (RequestSender.getPriority()) {
		case 2:
			DataRecord dataset = null;

			if (packets == null) {
				alertScreen = new AlertScreen("读取失败");
				alertScreen.setSimple(true);
				canvas.setScene(alertScreen);
				return;
			}

			Packet packet = packets[0];
			dataset = DataRecord.parse(packet.getData());
			// A dataset for which isEmpty is false is shown as an alert with its default text and
			// this page is removed; unlike the asset page, the session is kept.
			if (!dataset.isEmpty()) {
				alertScreen = new AlertScreen(dataset.getDefault());
				alertScreen.setSimple(true);
				canvas.setScene(alertScreen);
				canvas.removeScene(this, true);
				return;
			}

			rowCount = dataset.getRowCount();
			rows = new String[rowCount][columnNames.length];
			int[][] colors = new int[rowCount][columnNames.length];

			if (rowCount > 0) {
				totalCount = dataset.getInt("1289");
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

				/*
				 * 需要翻页时插入上二十条、下二十条行。
				 */
				if (offset > 0) {
					// Shifting the rows down by one puts the marker at index 0; its row and color
					// entries hold a single cell, the color white.
					String[][] tmp = rows;
					rows = null;
					rows = new String[tmp.length + 1][];
					System.arraycopy(tmp, 0, rows, 1, tmp.length);
					rows[0] = new String[1];
					rows[0][0] = "上二十条";

					int[][] tmp1 = colors;
					colors = new int[colors.length + 1][];
					System.arraycopy(tmp1, 0, colors, 1, tmp1.length);
					colors[0] = new int[1];
					colors[0][0] = 0xFFFFFF;

				}
				// Example: with pageStep 20, offset 20 and totalCount 45, 20 + 20 = 40 < 45, so
				// both marker rows appear; at offset 40 the sum 60 is not below 45 and only 上二十条
				// is added.
				if ((offset + pageStep) < totalCount) {
					String[][] tmp = rows;
					rows = null;
					rows = new String[tmp.length + 1][];
					System.arraycopy(tmp, 0, rows, 0, tmp.length);
					rows[rows.length - 1] = new String[1];
					rows[rows.length - 1][0] = "下二十条";

					int[][] tmp1 = colors;
					colors = new int[colors.length + 1][];
					System.arraycopy(tmp1, 0, colors, 0, tmp1.length);
					// rows.length already counts the new row, so this index is also the last slot
					// of colors.
					colors[rows.length - 1] = new int[1];
					colors[rows.length - 1][0] = 0xFFFFFF;
				}
			} else {
				table.setCaption(" - 无记录 - ");
			}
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
