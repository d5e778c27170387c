/*
 * Builds one stock page whose content depends on its state code: 2200, 2300, 2400 and 2500 show a
 * scrolling text box filled by paged text requests, and 5012 shows a quote table. onEnter builds
 * the bars and sends the first request, and onResponse parses the returned records into the text
 * box or table and stops the progress animation. onResult and handleKeys turn soft-key, menu and
 * paging events into further requests, navigation or table scrolling. The progress animation
 * doubles as a busy flag, since the request methods return early while it runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StockIndexPage extends StockPage {

	/**
	 * Lists tabNames; its choice arrives in onResult as event 3000 and is read by index, so the
	 * switch there must follow tabNames order.
	 */
	private SelectMenu			 optionMenu;

	private ButtonBar			 itemList;
	private ScrollList			 infoBox;
	private StatusBar			 titleBar;
	private SoftKeyBar			 softKeys;

	/**
	 * Cursor read from record 2600 and sent back by requestInfo; 0 means no further item, and
	 * onResult only re-requests while it is nonzero.
	 */
	private int					 nextIndex     = 0;
	/**
	 * Table headers; onResponse fills columns by position, 0 to 12 from record 2955 and 13 to 19
	 * from record 2964, so headers and parsing must change together.
	 */
	private String[]			 columnNames   = { "股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "振幅%", "涨速%", "量比", "委比%", "市盈", "均股本", "总市值", "占比", "样本价", "样本数", "代码" };

	private String[]			 tabNames      = { "分时走势", "沪深市场", "大盘指数", "全球指数", "股指/期货", "开放基金", "港股行情", "外汇市场" };

	/**
	 * First string of each table row, kept in row order so the selected table index picks the name
	 * handed to the detail page.
	 */
	private String[]			 stockNames    = null;
	private int[]				 rowColors     = null;

	private TableView			 quoteTable;

	/**
	 * Sent by requestTickData; starts at -1 and is replaced by one less than the page number in
	 * each 2602 record.
	 */
	private int					 pageIndex     = -1;

	public StockIndexPage(int id) {
		super(id);
	}

	/**
	 * Every state gets the title bar, soft keys, text box and progress popup; state 5012 then
	 * swaps the text box for an item bar and a quote table.
	 */
	public final void onEnter() {
		this.titleBar = new StatusBar(AppState.navButtonA, "");
		this.addChild(this.titleBar);

		this.softKeys = new SoftKeyBar(1000, AppState.navButtonB, "下条", "返回");
		this.addChild(this.softKeys);

		this.infoBox = new ScrollList(2000, "", AppState.navButtonP);
		this.addAndActivateChild(this.infoBox);

		this.pendingPage = new ProgressBar();
		this.addChild(this.pendingPage);
		this.addPopup(this.pendingPage);

		switch (this.state) {
			case 2200 :
				this.softKeys.setLeftLabel("更多");
				this.titleBar.setTitle("实时解盘 " + AppState.selectedCode);
				this.requestTickData();
				break;
			case 2300 :
				this.titleBar.setTitle("信息地雷 " + AppState.selectedCode);
				this.requestInfo(1);
				break;
			case 2400 :
				this.titleBar.setTitle("基本面 " + AppState.selectedCode);
				this.requestInfo(2);
				break;
			case 2500 :
				this.titleBar.setTitle("大事提醒 " + AppState.selectedCode);
				this.requestInfo(3);
				break;
			case 5012 : {
				this.titleBar.setTitle("上证重指");

				this.softKeys.setLeftLabel("菜单");

				if (AppState.layoutType == 1) {
					this.itemList = new ButtonBar(AppState.navButtonS, 7000);
				} else {
					this.itemList = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
				}

				this.addChild(this.itemList);

				this.removeChild(this.infoBox);

				// The table is kept off the page until onResponse has filled it and adds it.
				this.quoteTable = new TableView(2000, (byte) 0);
				this.optionMenu = new SelectMenu(this, 2101, 3000);
				this.optionMenu.setItems(this.tabNames, true);

				this.pendingPage.startAnimation();
				this.addPopup(this.pendingPage);

				this.removeChild(this.quoteTable);
				// Both sub-requests go into one packet; onResponse reads record 2964 only while
				// handling record 2955, so both are expected in the same response.
				Vector vTmp = new Vector();

				ByteWriter btw = new ByteWriter(2955);

				btw.writeShort(17);
				btw.writeShort(511);
				btw.writeByte(0);
				btw.writeByte(0);
				btw.writeShort(0);
				btw.writeShort(50);
				vTmp.addElement(btw);

				ByteWriter btw1 = new ByteWriter(2964);

				btw1.writeShort(0);
				btw1.writeShort(50);
				vTmp.addElement(btw1);

				// Unlike the text requests, this one is also registered, and the animation is
				// started without the busy check.
				PacketBuilder loPacket = new PacketBuilder(vTmp, this.state);

				this.sendMessage(loPacket);
				this.registerRequest(loPacket);

				btw1.close();
				break;
			}
		}
	}

	/**
	 * Requests tick commentary for AppState.selectedName at pageIndex; does nothing while a
	 * request is pending, since only onResponse stops the animation.
	 */
	private void requestTickData() {
		if (this.pendingPage.isAnimating()) {
			return;
		}

		this.pendingPage.startAnimation();

		ByteWriter btw = new ByteWriter(2602);

		btw.writeString(AppState.selectedName);
		btw.writeShort(0);
		btw.writeShort(this.pageIndex);
		btw.writeShort(-10);

		this.sendMessage(new PacketBuilder(btw, this.state));

		btw.close();
	}

	/**
	 * Requests info text of the given type (1, 2 or 3 for states 2300, 2400, 2500) from nextIndex,
	 * with the same busy check as requestTickData.
	 */
	private void requestInfo(int type) {
		if (this.pendingPage.isAnimating()) {
			return;
		}

		this.pendingPage.startAnimation();

		ByteWriter btw = new ByteWriter(2600);

		btw.writeString(AppState.selectedName);
		btw.writeShort(type);
		btw.writeInt(this.nextIndex);

		this.sendMessage(new PacketBuilder(btw, this.state));

		btw.close();
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * In state 5012 events drive the table and menu; in the text states 1006, 1007, 2006 and 2007
	 * fetch the next item, and 1008 or 2008 close the page.
	 */
	public final void onResult(Message message) {
		if (this.state == 5012) {
			switch (message.getType()) {
				case 1006 :
				case 2006 :
					// Without loaded rows there is nothing to select, and indexing stockNames
					// would fail.
					if (this.stockNames == null || this.stockNames.length == 0) break;
					// The name comes from stockNames and the code from column 0 of the selected
					// row; the full name list is shared through AppState.areaNames before the
					// detail page opens.
					AppState.selectedName = this.stockNames[this.quoteTable.getSelectedIndex()];
					AppState.selectedCode = this.quoteTable.getSelectedRow()[0];
					AppState.areaNames = this.stockNames;

					this.canvas.setScene(new StockDetailPage((byte) 0));
					break;
				case 1007 :
				case 2007 :
					this.canvas.setScene(this.optionMenu);
					break;
				case 1008 :
				case 2008 :
					this.canvas.removeScene(this, true);
					break;
				case 3000 :
					// Indexes follow tabNames: 0 opens the detail page like event 1006, and each
					// other choice removes this page before setting a new scene.
					switch (this.optionMenu.getSelectedIndex()) {
						case 0 :
							if (this.stockNames == null || this.stockNames.length == 0) break;
							AppState.selectedName = this.stockNames[this.quoteTable.getSelectedIndex()];
							AppState.selectedCode = this.quoteTable.getSelectedRow()[0];
							AppState.areaNames = this.stockNames;
							this.canvas.setScene(new StockDetailPage((byte) 0));
							break;
						case 1 :
							this.canvas.removeScene(this, true);
							this.canvas.setScene(new RankListPage(4002));
							break;
						case 2 :
							this.canvas.removeScene(this, true);
							this.canvas.setScene(new MarketScreen(1200));
							break;
						case 3 :
							this.canvas.removeScene(this, true);
							this.canvas.setScene(new QuoteMarketScreen(5001));
							break;
						case 4 :
							this.canvas.removeScene(this, true);
							this.canvas.setScene(new StockListScreen());
							break;
						case 5 :
							this.canvas.removeScene(this, true);
							this.canvas.setScene(new FundPage(2601));
							break;
						case 6 :
							this.canvas.removeScene(this, true);
							this.canvas.setScene(new QuoteMarketScreen(5006));
							break;
						case 7 :
							this.canvas.removeScene(this, true);
							this.canvas.setScene(new QuoteMarketScreen(5002));
							break;
					}
					break;
				case 7002 :
					// When pageUp returns false, focus goes back to the table; 7003 does the same
					// with pageDown.
					if (!this.quoteTable.pageUp()) {
						this.setActiveChild(this.quoteTable);
					}
					break;
				case 7003 :
					if (!this.quoteTable.pageDown()) {
						this.setActiveChild(this.quoteTable);
					}
					break;
				case 7004 :
					// Horizontal scrolling hands focus to the table every time.
					this.quoteTable.scrollLeft();
					this.setActiveChild(this.quoteTable);
					break;
				case 7005 :
					this.quoteTable.scrollRight();
					this.setActiveChild(this.quoteTable);
					break;
			}
		} else if (message.getType() == 1006 || message.getType() == 1007 || message.getType() == 2007 || message.getType() == 2006) {
			// A zero cursor means no further item, so the info states send nothing more.
			if (this.nextIndex != 0) {
				switch (this.state) {
					case 2300 :
						this.requestInfo(1);
						break;
					case 2400 :
						this.requestInfo(2);
						break;
					case 2500 :
						this.requestInfo(3);
						break;
				}

			}

			// Tick pages ignore nextIndex and are requested again on each such event, limited only
			// by the busy check.
			if (this.state == 2200) {
				this.requestTickData();
			}
		} else if (message.getType() == 1008 || message.getType() == 2008) {
			this.canvas.removeScene(this, true);
		}
	}

	/**
	 * Each record is checked on its own, so one response may update the table and the text box;
	 * stopping the animation clears the busy flag for the next request.
	 */
	public final void onResponse(ResponseData response) {
		super.onResponse(response);
		this.pendingPage.stopAnimation();

		byte[] bData;
		if ((bData = response.getRecord(2955)) != null) {
			DataReader dataReader = new DataReader(bData);
			String[][] strData = null;
			int[][] colors = null;

			// Header: market type, field flags, an unused short and the row count that sizes all
			// three arrays.
			int marketType = dataReader.readUnsignedShort();
			int flags = dataReader.readUnsignedShort();
			dataReader.readUnsignedShort();
			int size = dataReader.readUnsignedShort();

			strData = new String[size][this.columnNames.length];
			this.stockNames = new String[size];
			colors = new int[size][this.columnNames.length];

			// Fields are read strictly in sequence; each optional block must be consumed when its
			// flag bit is set, even if unused, or every later field and row is misread.
			for (int i = 0; i < size; i++) {
				this.stockNames[i] = dataReader.readUtf();

				// 名称
				strData[i][0] = dataReader.readUtf();
				colors[i][0] = 16776960;

				// Price fields are passed to the formatters together with this decimal count.
				int decimals = dataReader.readByte();
				dataReader.readByte();

				int prevClose = dataReader.readIntLittle();
				dataReader.readIntLittle();
				int price = dataReader.readIntLittle();
				int high = dataReader.readIntLittle();
				int low = dataReader.readIntLittle();
				int amount = dataReader.readIntLittle();

				// Market type 105 carries one extra short per row.
				if (marketType == 105) {
					dataReader.readUnsignedShort();
				}

				// 成交量
				int volume = 0;

				// Flag bits 0 to 11 each mark an optional block; only volume, volume ratio, rise
				// speed, order ratio and the name mark are kept, and absent ones stay 0.
				if ((flags & 1) == 1) {
					dataReader.readUnsignedShort();
					volume = dataReader.readIntLittle();
				}

				if ((flags >> 1 & 1) == 1) {
					dataReader.readIntLittle();
				}

				if ((flags >> 2 & 1) == 1) {
					dataReader.readIntLittle();
				}

				// 量比
				int volumeRatio = 0;

				if ((flags >> 3 & 1) == 1) {
					volumeRatio = dataReader.readUnsignedShort();
				}

				if ((flags >> 4 & 1) == 1) {
					dataReader.readUnsignedShort();
				}

				int riseSpeed = 0;

				// 涨速
				if ((flags >> 5 & 1) == 1) {
					riseSpeed = dataReader.readShort();
				}

				int orderRatio = 0;

				// 委比
				if ((flags >> 6 & 1) == 1) {
					orderRatio = dataReader.readShort();
				}

				// 非零时名称改用白色显示
				int nameMark = 0;

				if ((flags >> 7 & 1) == 1) {
					nameMark = dataReader.readByte();
				}

				if ((flags >> 8 & 1) == 1) {
					dataReader.readIntLittle();
					dataReader.readIntLittle();
				}

				if ((flags >> 9 & 1) == 1) {
					dataReader.readIntLittle();
					dataReader.readIntLittle();
				}

				if ((flags >> 10 & 1) == 1) {
					dataReader.readIntLittle();
					dataReader.readIntLittle();
					dataReader.readIntLittle();
					dataReader.readIntLittle();
				}

				if ((flags >> 11 & 1) == 1) {
					dataReader.readUnsignedShort();
					dataReader.readUnsignedShort();
					dataReader.readIntLittle();
					dataReader.readIntLittle();
					dataReader.readIntLittle();
					dataReader.readByte();
					dataReader.readByte();
				}

				// A nonzero mark overrides the column 0 color set above.
				if (nameMark != 0) {
					colors[i][0] = 16777215;
				}

				// Columns 2 and 3 reuse the color chosen here by comparing price with prevClose.
				strData[i][1] = TextUtil.formatOrDash(price, decimals);
				colors[i][1] = TextUtil.diffColor(price, prevClose);

				strData[i][2] = TextUtil.formatPercentValue(price, prevClose);
				colors[i][2] = colors[i][1];

				strData[i][3] = TextUtil.formatDifference(price, prevClose, decimals);
				colors[i][3] = colors[i][1];

				strData[i][4] = TextUtil.formatOrDash(prevClose, decimals);
				colors[i][4] = 16777215;

				strData[i][5] = StockUtils.formatAmount(TextUtil.decodePacked(volume));
				colors[i][5] = 16776960;

				// The decoded amount is multiplied by 10000L, so the product is a long.
				strData[i][6] = StockUtils.formatAmount(TextUtil.decodePacked(amount) * 10000L);
				colors[i][6] = 65535;

				strData[i][7] = TextUtil.formatOrDash(high, decimals);
				colors[i][7] = TextUtil.diffColor(high, prevClose);

				strData[i][8] = TextUtil.formatOrDash(low, decimals);
				colors[i][8] = TextUtil.diffColor(low, prevClose);

				// Offsets the high-low range by prevClose to reuse the percent formatter, e.g.
				// high 1100, low 1000, prevClose 1000 gives the pair 1100 and 1000, the same pair
				// column 2 gets for price 1100.
				strData[i][9] = TextUtil.formatPercentValue(((high - low) + prevClose), prevClose);
				colors[i][9] = 16777215;

				// Rise speed, volume ratio and order ratio are set against a base of 10000, e.g.
				// riseSpeed 25 is passed as 10025 against 10000.
				strData[i][10] = TextUtil.formatPercentValue((10000 + riseSpeed), 10000);
				colors[i][10] = TextUtil.signColor(riseSpeed);

				strData[i][11] = TextUtil.formatPercentValue((10000 + volumeRatio), 10000);
				colors[i][11] = 16777215;

				strData[i][12] = TextUtil.formatPercentValue((10000 + orderRatio), 10000);
				colors[i][12] = TextUtil.signColor(orderRatio);

			}

			// Rows here match record 2955 rows by position, so this count must not exceed size;
			// the leading string of each row is skipped.
			if ((bData = response.getRecord(2964)) != null) {
				dataReader = new DataReader(bData);
				dataReader.readUnsignedShort();
				int num2 = dataReader.readUnsignedShort();

				for (int i = 0; i < num2; i++) {
					dataReader.readUtf();

					int sampleCount = dataReader.readUnsignedShort();
					dataReader.readIntLittle();
					int samplePrice = dataReader.readIntLittle();
					dataReader.readIntLittle();
					int avgShares = dataReader.readIntLittle();
					int marketValue = dataReader.readIntLittle();
					int share = dataReader.readIntLittle();
					int peRatio = dataReader.readIntLittle();
					dataReader.readUnsignedShort();

					// Columns 13 to 18 use two fixed decimals; column 19 repeats the first string
					// of row i.
					strData[i][13] = TextUtil.formatOrDash(peRatio, 2);
					colors[i][13] = 16777215;

					strData[i][14] = TextUtil.formatOrDash(avgShares, 2);
					colors[i][14] = 16777215;

					strData[i][15] = TextUtil.formatOrDash(marketValue, 2);
					colors[i][15] = 16777215;

					strData[i][15] = TextUtil.formatOrDash(marketValue, 2);
					colors[i][15] = 16777215;

					strData[i][16] = TextUtil.formatOrDash(share, 2);
					colors[i][16] = 16777215;

					strData[i][17] = TextUtil.formatOrDash(samplePrice, 2);
					colors[i][17] = 16777215;

					strData[i][18] = String.valueOf(sampleCount);
					colors[i][18] = 16777215;

					strData[i][19] = this.stockNames[i];
					colors[i][19] = 16776960;

				}

			}

			// The table is filled and attached only after parsing, so it first appears with its
			// data.
			this.quoteTable.setWrapAround(false);
			this.quoteTable.setHeaders(this.columnNames, false);
			this.quoteTable.setData(strData, colors);
			this.addAndActivateChild(this.quoteTable);
		}

		// Tick text: the page number is kept minus one for the next request and lines are joined
		// in reverse, e.g. [a, b] becomes "b\na\n".
		if ((bData = response.getRecord(2602)) != null) {
			DataReader di2 = new DataReader(bData);

			di2.readUnsignedShort();
			this.pageIndex = di2.readUnsignedShort();
			this.pageIndex--;

			String[] lines = di2.readStringArray();
			StringBuffer stb = new StringBuffer();

			for (int i = lines.length - 1; i >= 0; i--) {
				stb.append(lines[i] + "\n");
			}

			this.infoBox.setTitle(stb.toString());
		} else if (this.state == 2200) {
			this.infoBox.setTitle("没有更多实时解盘信息");
		}

		// Info text: the cursor read here drives the next requestInfo, and the prompt tells
		// whether another item follows.
		if ((bData = response.getRecord(2600)) != null) {
			DataReader di3 = new DataReader(bData);
			this.nextIndex = di3.readIntLittle();

			String stmp = di3.readUtf();

			StockUtils.placeholder("index = " + this.nextIndex);
			StockUtils.placeholder("stmp = " + stmp);

			if (this.nextIndex == 0) {
				this.infoBox.setTitle(stmp + "\n>>没有下一条");
			} else {
				this.infoBox.setTitle(stmp + "\n>>下一条(按OK键)");
			}
		} else if (this.state != 2200) {
			this.infoBox.setTitle("没有相关信息");
		}
	}

	/**
	 * In state 5012 keys 9 and 10 page the table down and up and repaint; every state then goes on
	 * to the base key handling.
	 */
	public final void handleKeys(boolean[] keys) {
		if (this.state == 5012) {
			if (keys[9]) {
				if (!this.quoteTable.pageDown()) {
					this.setActiveChild(this.quoteTable);
				}

				this.canvas.repaint();
			} else if (keys[10]) {
				if (!this.quoteTable.pageUp()) {
					this.setActiveChild(this.quoteTable);
				}

				this.canvas.repaint();
			}

		}

		super.handleKeys(keys);
	}
}
