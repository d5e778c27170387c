/*
 * Shows one forex-style quote table chosen by the screen id: 5002, 5005 and 5013 map to request
 * types 104, 109 and 110, each with its own title. onEnter builds the soft-key bar, progress
 * popup, title bar, market menu and button bar, then calls showSubPage, which sends a record 2955
 * request for that type. onResponse decodes the matching reply into a nine-column table with
 * per-cell colors. onResult turns menu and key messages into table paging, opening the detail page
 * for the selected row, or switching to another market screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ForexScreen extends StockPage {

	private String[] itemNames = null;

	private SelectableListPanel footerBar;

	private TableView quoteTable;

	private SelectMenu quoteList;

	private SoftKeyBar menuBar;

	private StatusBar regionBar;

	private ButtonBar chartView;

	private String[] columnTitles = { "股票名称", "最新", "涨幅%", "涨跌", "昨收",
			"成交量", "成交额", "最高", "最低" };

	private String[] tabNames = { "分时走势", "外汇市场", "沪深市场", "大盘指数", "上证重指",
			"股指/期货", "开放基金", "港股行情", "外汇市场" };

	private String[] regionNames = { "全球外汇", "人民币中间价", "贵金属" };

	private int selectedType = 0;

	public ForexScreen(int screenId) {
		super(screenId);
	}

	@Override
	public final void onEnter() {
		this.menuBar = new SoftKeyBar(1000, AppState.navButtonB, "菜单", "返回");
		addAndActivateChild(this.menuBar);

		this.pendingPage = new ProgressBar();
		addChild(this.pendingPage);

		this.regionBar = new StatusBar(AppState.navButtonA, "外汇市场");
		addChild(this.regionBar);

		// Menu selections come back to onResult as message 3000, which dispatches on the selected
		// label text.
		this.quoteList = new SelectMenu(this, 2101, 3000);
		this.quoteList.setItems(this.tabNames, true);
		this.quoteList.addItem(this.regionNames, 1);
		if (AppState.layoutType == 1) {
			this.chartView = new ButtonBar(AppState.navButtonS, 7000);
		} else {
			this.chartView = new ButtonBar(AppState.navButtonS,
					AppState.favoriteList);
		}

		this.footerBar = new SelectableListPanel(4000, AppState.navButtonQ);
		this.footerBar.setNumbered(true);
		this.footerBar.setDisplayStyle(1);
		// Only these three ids send a request; any other id leaves the screen with no table.
		switch (this.state) {
		case 5002:
			// When access check 1 fails, this page is removed before any request is sent.
			if (!checkAccess(1)) {
				this.canvas.removeScene(this, true);
				return;
			}
			showSubPage(104);
			this.regionBar.setTitle("全球外汇");
			break;
		case 5005:
			showSubPage(109);
			this.regionBar.setTitle("人民币中间价");
			break;
		case 5013:
			showSubPage(110);
			this.regionBar.setTitle("贵金属");
			break;
		}
	}

	/**
	 * Starts the progress popup, creates a fresh table with the column titles, attaches the button
	 * bar and sends the quote request. The type is stored in selectedType so that onResponse can
	 * ignore replies for another type.
	 */
	private void showSubPage(int state) {
		this.pendingPage.startAnimation();
		addPopup(this.pendingPage);
		this.quoteTable = new TableView(2000, (byte) 0);
		this.quoteTable.setHeaders(this.columnTitles, false);
        removeChild(quoteTable);
		if (AppState.layoutType == 1) {
			addChild(this.chartView);
		} else {
			addChild(this.chartView);
			addPopup(this.chartView);
		}
		this.selectedType = state;
		// The request body is the type, then a short 0, two zero bytes, a short 0 and a short 50,
		// in that order; the reply is read back from the same record id.
		ByteWriter writer = new ByteWriter(2955);
		writer.writeShort(this.selectedType);
		writer.writeShort(0);
		writer.writeByte(0);
		writer.writeByte(0);
		writer.writeShort(0);
		writer.writeShort(50);
		PacketBuilder packet = new PacketBuilder(writer, this.state);
		sendMessage(packet);
		registerRequest(packet);
		writer.close();
	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);
	}

	@Override
	public final void handleKeys(boolean[] down) {
		// Entries 9 and 10 of the key state page the table down and up and give it focus; the base
		// class then handles the same array.
		if (down[9]) {
            this.quoteTable.pageDown();
            setActiveChild(this.quoteTable);
            this.canvas.requestRedraw();
        } else if (down[10]) {
            this.quoteTable.pageUp();
            setActiveChild(this.quoteTable);
            this.canvas.requestRedraw();
        } 
		super.handleKeys(down);
	}

    /**
     * The base handler runs first. When the progress popup is reached at the end, it is stopped
     * and removed even if the record is absent or decoding throws.
     */
    @Override
	public final void onResponse(ResponseData response) {
		super.onResponse(response);
		try {
			byte[] data = response.getRecord(2955);
			if (data != null) {
				DataReader reader = new DataReader(data);
				int type;
				// A reply whose leading type differs from selectedType is ignored.
				if ((type = reader.readUnsignedShort()) != this.selectedType) {
					return;
				}

				reader.readUnsignedShort();
				reader.readUnsignedShort();
				int count;
				// The row count sizes the cell table, the color table and itemNames alike, so a
				// table row index is also an itemNames index.
				String[][] cells = new String[count = reader.readUnsignedShort()][this.columnTitles.length];
				this.itemNames = new String[count];
				int[][] colors = new int[count][this.columnTitles.length];

				for (int row = 0; row < count; ++row) {
					this.itemNames[row] = reader.readUtf();
					cells[row][0] = reader.readUtf();
					colors[row][0] = 16776960;
					// Each row holds the name, the code, a decimal digit count and one skipped
					// byte, then six little-endian ints: previous close, skipped, last, high, low,
					// skipped.
					int digits = reader.readByte();
					reader.readByte();
					int prevClose = reader.readIntLittle();
					reader.readIntLittle();
					int lastPrice = reader.readIntLittle();
					int highPrice = reader.readIntLittle();
					int lowPrice = reader.readIntLittle();
					reader.readIntLittle();
					cells[row][1] = TextUtil.formatOrDash(lastPrice, digits);
					colors[row][1] = 16777215;
					// Change percent and change amount both compare the last price with the
					// previous close and reuse the last price column's color.
					cells[row][2] = TextUtil.formatPercentValue(lastPrice,
							prevClose);
					colors[row][2] = colors[row][1];
					cells[row][3] = TextUtil.formatDifference(lastPrice,
							prevClose, digits);
					colors[row][3] = colors[row][1];
                    cells[row][4] = TextUtil.formatOrDash(prevClose, digits);
                    
					colors[row][4] = 16777215;
					// The volume and turnover columns always show a formatted zero, since the
					// reply supplies no such values.
					cells[row][5] = StockUtils.formatAmount(0L);
					colors[row][5] = 65535;
					cells[row][6] = StockUtils.formatAmount(0L);
					colors[row][6] = 65535;
					cells[row][7] = TextUtil.formatOrDash(highPrice, digits);
					colors[row][7] = TextUtil
							.diffColor(highPrice, prevClose);
					cells[row][8] = TextUtil.formatOrDash(lowPrice, digits);
					colors[row][8] = TextUtil.diffColor(lowPrice, prevClose);
				}
				
				this.quoteTable.setData(cells, colors);
				this.addAndActivateChild(this.quoteTable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.pendingPage.stopAnimation();
		this.removePopup(this.pendingPage);
	}

	@Override
	public final void onResult(Message message) {
		switch (message.getType()) {
		case 1006:
		case 2006:
			// Opening the detail page needs a decoded table and a selection inside itemNames;
			// otherwise the message is ignored.
			if (this.itemNames == null || this.quoteTable.getSelectedIndex() < 0
					|| this.quoteTable.getSelectedIndex() >= this.itemNames.length) {
				break;
			}
			AppState.selectedName = this.itemNames[this.quoteTable
					.getSelectedIndex()];
			AppState.selectedCode = this.quoteTable.getSelectedRow()[0];
			// areaNames shares itemNames itself.
			AppState.areaNames = this.itemNames;
			this.canvas.setScene(new StockDetailPage((byte) 0));
			break;
		case 1007:
		case 2007:
			this.canvas.setScene(this.quoteList);
			break;
		case 1008:
		case 2008:
		case 4008:
			this.canvas.removeScene(this, true);
			break;
		case 2002:
			break;
		case 2003:
			break;
		case 3000: {
			String tabName;
			// Each market label removes this screen and then sets a new one; the three region
			// labels reopen this class with ids 5002, 5005 and 5013. The label 外汇市场 has no branch,
			// so choosing it changes nothing.
			if ((tabName = this.quoteList.getSelectedText()).equals("分时走势")) {
				if (this.itemNames == null || this.quoteTable.getSelectedIndex() < 0
						|| this.quoteTable.getSelectedIndex() >= this.itemNames.length) {
					break;
				}
				AppState.selectedName = this.itemNames[this.quoteTable
						.getSelectedIndex()];
				AppState.selectedCode = this.quoteTable.getSelectedRow()[0];
				AppState.areaNames = this.itemNames;
				this.canvas.setScene(new StockDetailPage((byte) 0));
			} else if (tabName.equals("沪深市场")) {
				this.canvas.removeScene(this, true);
				this.canvas.setScene(new RankListPage(4002));
			} else if (tabName.equals("大盘指数")) {
				this.canvas.removeScene(this, true);
				this.canvas.setScene(new MarketScreen(1200));
			} else if (tabName.equals("上证重指")) {
				this.canvas.removeScene(this, true);
				this.canvas.setScene(new StockIndexPage(5012));
			} else if (tabName.equals("全球指数")) {
				this.canvas.removeScene(this, true);
				this.canvas.setScene(new QuoteMarketScreen(5001));
			} else if (tabName.equals("股指/期货")) {
				this.canvas.removeScene(this, true);
				this.canvas.setScene(new StockListScreen());
			} else if (tabName.equals("开放基金")) {
				this.canvas.removeScene(this, true);
				this.canvas.setScene(new FundPage(2601));
			} else if (tabName.equals("港股行情")) {
				this.canvas.removeScene(this, true);
				this.canvas.setScene(new QuoteMarketScreen(5004));
			} else if (tabName.equals("全球外汇")) {
				this.canvas.removeScene(this, true);
				this.canvas.setScene(new ForexScreen(5002));
			} else if (tabName.equals("人民币中间价")) {
				this.canvas.removeScene(this, true);
				this.canvas.setScene(new ForexScreen(5005));
			} else if (tabName.equals("贵金属")) {
				this.canvas.removeScene(this, true);
				this.canvas.setScene(new ForexScreen(5013));
			}
			break;
		}
		case 4006:
		case 4007:
			break;
		case 7002: {
			// These paging and scrolling messages move the table and give it focus; unlike
			// handleKeys, they do not request a redraw.
			this.quoteTable.pageUp();
            setActiveChild(this.quoteTable);
			break;
		}
		case 7003: {
			this.quoteTable.pageDown();
            setActiveChild(this.quoteTable);
			break;
		}
		case 7004: {
			this.quoteTable.scrollLeft();
            setActiveChild(this.quoteTable);
			break;
		}
		case 7005: {
			this.quoteTable.scrollRight();
            setActiveChild(this.quoteTable);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public final void onExit() {
	}
}
