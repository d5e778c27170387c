/*
 * Drives a paged stock table whose rows come from server records with id 2955. onEnter either
 * shows a category list (state 4700) or finds the category index for the state and sends the first
 * request. requestQuotes builds each request from the shared request, sort, order, offset and
 * pagesize fields. onResponse parses the returned rows into matching text and color matrices and
 * hands them to a TableView. onResult and handleKeys turn menu choices and paging keys into new
 * field values followed by another requestQuotes, or open a new StockRankScreen for another
 * category. For state 4701, responses are merged into accumulated row vectors and re-sorted
 * locally instead of replacing the table.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shows a flow/listing screen for stock ranks.
 */
public final class StockRankScreen extends StockPage {

	/**
	 * Eleven column headers that onResponse fills in this order: column 0 is the second UTF string
	 * of a row, columns 1 to 7 are the sortable metrics, 8 is the price, 9 is the percent change
	 * and 10 is the code, which is the key used for merging and selection.
	 */
	private String[] columnNames = { "股票名称","当日ddx","当日ddy","当日ddz","60日ddx","60日ddy","10日飘红","连续飘红","最新","涨幅%","股票代码"};
	
	/**
	 * Top-level menu entries. onResult maps indexes 2 to 8 to other screens, and the category and
	 * sort lists are added to the menu under tags 0 and 1 in onEnter.
	 */
	private String[] arrMarkets = { "沪深市场","排序方式","大盘指数","上证重指","全球指数","股指/期货","开放基金","港股行情","外汇市场" }; 
	
	/**
	 * Sort choices. The selected index becomes sort, which indexes arrRequestFlag1 for the server
	 * and picks the key for local sorting.
	 */
	private String[] arrMenuItems1 = { "当日ddx","当日ddy","当日ddz","60日ddx","60日ddy","10日飘红","连续飘红","最新涨幅" };
	
	/**
	 * Matches arrMenuItems1 entry for entry: the byte written to the ranked request for each sort
	 * index, so sort 7 sends 1.
	 */
	private int[] arrRequestFlag1 = {10,11,12,13,14,15,16,1};

	/**
	 * Category labels indexed by request. The same index selects FlowID, flowText, arrRequest and
	 * requestType, so all five arrays need twelve entries in the same order.
	 */
	private String[] categoryNames = { "最新浏览", "我的自选", "沪深Ａ股", "上证Ａ股",
			"上证Ｂ股", "上证退市", "上证风险", "深证Ａ股", "深证Ｂ股", "深证退市",
			"中小板块", "创业板块" };

	/**
	 * Title set on topMenu after a response arrives, indexed by request.
	 */
	private String[] flowText = { "资金流向-浏览", "资金流向-自选", "资金流向-沪深Ａ", "资金流向-上Ａ",
			"资金流向-上Ｂ", "上证退市", "上证风险", "资金流向-深Ａ", "资金流向-深Ｂ", "深证退市",
			"资金流向-中小", "资金流向-创业" };

	/**
	 * State id for each category. onEnter searches it to recover request from state, and category
	 * choices open a new screen with FlowID[request].
	 */
	private int[] FlowID = { 4709, 4701, 4702, 4703, 4711, 4712, 4704, 4705,
			4706, 4713, 4707, 4710 };

	/**
	 * First short of the ranked request. Entries 0 and 1 are never read, because requestType sends
	 * those indexes down the list paths instead.
	 */
	private int[] arrRequest;
	// 3: recent list, 2: watch list, 1: ranked market request
	private int[] requestType;
	
	/**
	 * Current category index into the matching arrays. It stays 0 when state matches no FlowID
	 * entry.
	 */
	private int request;
	/**
	 * Rows per request, taken from AppState.defaultRows. It is also the step by which offset moves
	 * when paging.
	 */
	private int pagesize;
	/**
	 * Index of the first row requested from the server. It grows by pagesize on page down and is
	 * clamped at 0 on page up.
	 */
	private int offset;
	private TableView itemList;
	/**
	 * Row text and colors last shown, each row eleven entries wide to match columnNames. In state
	 * 4701 they are rebuilt from rows and rowsColor.
	 */
	private String[][] table;
	private int[][] color;
	private SelectableListPanel detailPage;

	private ButtonBar infoBar;
	private SoftKeyBar bottomButton;
	private StatusBar topMenu;
	
	private SelectMenu optPage;
	
	/**
	 * Code column of the rows in display order, so a selected row index finds its code.
	 */
	private String[] code;
	/**
	 * sort indexes arrMenuItems1 and arrRequestFlag1. order is sent as a byte; locally, 0 sorts
	 * descending by the key and any other value sorts ascending.
	 */
	private int sort;
	private int order;

	/**
	 * Lowered when paging up; only the 7002 and key-10 paths clamp it at 0.
	 */
	private int scroll;
	/**
	 * Set after a page-up so that the next parsed response calls itemList.clampOffsets once.
	 */
	private boolean isPage;
	/**
	 * Static, so every instance shares the count; requestQuotes resets it only on the watch-list
	 * path.
	 */
	public static int totalCount = 0;  //返回数据的条数
	/**
	 * Codes from AppState.watchList still awaited in state 4701. It is seeded once, and codes are
	 * removed as rows arrive.
	 */
	private Vector qrrMsg;
	/**
	 * Rows and their colors accumulated across responses in state 4701, kept the same size and in
	 * matching order.
	 */
	private Vector rowsColor;
	private Vector rows;

	/**
	 * Only passes the id to super and sets defaults. Children are built later in onEnter, which
	 * uses the state to pick the category.
	 */
	public StockRankScreen(int id) {
		super(id);
		arrRequest = new int[] { 0, 0, 0, 11, 12, 4, 5, 21, 22, 6, 1, 25 };
		requestType = new int[] { 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
		code = null;

		request = 0;
		sort = 0;
		pagesize = AppState.defaultRows;
		offset = 0;

		order = 0;
		scroll = 0;
		isPage = false;
		rows=new Vector();
		rowsColor=new Vector();
		table = null;
		color = null;
		qrrMsg = new Vector();
	}

	/**
	 * Builds the soft-key bar, progress bar and status bar first, then either the category list or
	 * the table screen. Both branches leave the scene when checkAccess(12) fails.
	 */
	public final void onEnter() {
		bottomButton = new SoftKeyBar(1000, AppState.navButtonB, "选择", "返回");
		addAndActivateChild(bottomButton);
		this.pendingPage =new ProgressBar();
		addChild(pendingPage);
		
		topMenu = new StatusBar(AppState.navButtonA, "资金流向");

		addChild(topMenu);
		if (AppState.layoutType == 1) {
			infoBar = new ButtonBar(AppState.navButtonS, 7000);
		} else {
			infoBar = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
		}
		switch (state) {
		case 4700:
			if (!checkAccess(12)) {
				canvas.removeScene(this, true);
				return;
			}
			detailPage = new SelectableListPanel(4000, AppState.navButtonQ);
			detailPage.setNumbered(true);
			detailPage.setDisplayStyle(1);
			detailPage.addItems(categoryNames);

			addAndActivateChild(detailPage);
			break;
		default:
			if (!checkAccess(12)) {
				canvas.removeScene(this, true);
				return;
			}
			// Maps the state back to its category index. The search stops at the first match.
			for (int i = 0; i < FlowID.length; i++) {
				if (FlowID[i] == state) {
					request = i;
					break;
				}
			}

			// init child components
			if (AppState.layoutType == 1) {
				addChild(infoBar);
			} else {
				// In layouts other than 1, the bar is also registered as a popup.
				addChild(infoBar);
				addPopup(infoBar);
			}

			topMenu.setTitle(categoryNames[request]);

			bottomButton.setLeftLabel("菜单");
			// itemList is created only on this branch, not on the state 4700 list.
			itemList = new TableView(2000,(byte)0);

			// The menu tag tells onResult which group a choice came from: 0 for categories,
			// focused on the current request, and 1 for sort keys.
			optPage = new SelectMenu(this, 2101, 3000);
			optPage.setItems(arrMarkets, true);
			optPage.addItemWithFocus(categoryNames, 0, request);
			optPage.addItem(arrMenuItems1, 1);

			// send request for new quote
			this.requestQuotes();
		}
	}

	/**
	 * Shows the progress popup and removes the table until a response adds it back. It then writes
	 * record 2955: an id short, a 2176 short and a body chosen by requestType[request]. The packet
	 * is tagged with state, sent and registered, and the stream is closed afterwards.
	 */
	private void requestQuotes() {
		this.pendingPage.startAnimation();
		addPopup(this.pendingPage);
		removeChild(itemList);
		PacketBuilder p = null;
		ByteWriter paramStream = null;
		// The watch-list path resets totalCount so that the accumulation in onResponse starts
		// over.
		if (requestType[request] == 2) {
			StockRankScreen.totalCount = 0;
			paramStream = new ByteWriter(2955);
			paramStream.writeShort(107);
			paramStream.writeShort(2176);
			paramStream.writeVector(AppState.watchList);

		} else if (requestType[request] == 3) {
			paramStream = new ByteWriter(2955);
			paramStream.writeShort(106);
			paramStream.writeShort(2176);
			// The recent list is written in reverse order.
			paramStream.writeVectorReversed(AppState.recentList);

		} else {
			// Ranked path. For example, sort 7, order 0, offset 20 and pagesize 10 write
			// arrRequest[request], 2176, byte 1, byte 0, short 20 and short 10.
			paramStream = new ByteWriter(2955);
			paramStream.writeShort(arrRequest[request]);
			paramStream.writeShort(2176);
			paramStream.writeByte(arrRequestFlag1[sort]);
			paramStream.writeByte(order);
			paramStream.writeShort(offset);
			paramStream.writeShort(pagesize);
		}
		p = new PacketBuilder(paramStream, this.state);
		this.sendMessage(p);
		this.registerRequest(p);
		paramStream.close();
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * Dispatches on event type. Category changes and exits build a new scene, while paging and
	 * sort changes update fields and call requestQuotes on this screen.
	 */
	public final void onResult(Message evt) {
		if (evt.getType() == 1006
				|| evt.getType() == 2006) {
			// Nothing can be opened before a response has filled code.
			if (code == null || code.length == 0)
				return;
			// selectedName receives the code-array entry for the selected row, and selectedCode
			// receives that row's column 0. areaNames receives the whole code array in display
			// order.
			int selectedRow = itemList.getSelectedIndex();
			AppState.selectedName=code[selectedRow];
			AppState.selectedCode= itemList.getSelectedRow()[0];
			AppState.areaNames=code;
			canvas.setScene(new StockDetailPage((byte) 0));
			return;
		} else if (evt.getType() == 1008
				|| evt.getType() == 2008
				|| evt.getType() == 4008) {
			canvas.removeScene(this, true);
		} else if (evt.getType() == 1007) {
			// On the category list, the access level depends on the chosen index: 5 to 8 need 7,
			// and all other indexes need 8.
			if (this.state == 4700) {
				request = detailPage.getSelectedIndex();
				switch (request) {
				case 3:
				case 4:
					if(!checkAccess(8))
						return;
					break;
				case 5:
				case 6:
				case 7:
				case 8:
					if(!checkAccess(7))
						return;
					break;
				default:
					if(!checkAccess(8))
						return;
					break;
				}
				canvas.setScene(new StockRankScreen(FlowID[request]));
			} else
				canvas.setScene(this.optPage);
		} else if (evt.getType() == 2007) {
			canvas.setScene(this.optPage);
			return;
		} else if (evt.getType() == 2002) {
			// Up on the first row of the first page flips order and requests the same page again,
			// so the list is re-sorted the other way.
			if (this.offset == 0 && itemList.getSelectedIndex() == 0) {
				scroll -= pagesize;
				if (order == 1)
					order = 0;
				else
					order = 1;
				requestQuotes();
			} else if (this.offset > 0 && itemList.getSelectedIndex() == 0) {
				// When scroll equals the watch-list size, the partial last page is taken off
				// first: a size of 25 with pagesize 10 gives 25 - 5 - 10 = 10. Otherwise two whole
				// pages are taken off.
				if (scroll == AppState.watchList.size()) {
					if (AppState.watchList.size() % pagesize > 0)
						scroll -= AppState.watchList.size() % pagesize;
					else
						scroll -= pagesize;
					scroll -= pagesize;
				} else
					scroll -= pagesize * 2;
				offset -= pagesize;
				offset = offset < 0 ? 0 : offset;
				this.requestQuotes();
				// isPage is set after the request goes out; the matching response clamps the table
				// offsets.
				isPage = true;
			}
		} else if (evt.getType() == 2003) {
			// Page down always asks the server for the next pagesize rows, with no check against
			// totalCount.
			this.offset += this.pagesize;
			itemList.scrollToTop();
			this.requestQuotes();
		} else if (evt.getType() == 3000) {
			// Tag -1 marks a top-level entry. Indexes 2 to 8 replace this scene with another
			// screen, and any other index does nothing here.
			if (this.optPage.getTag() == -1) {
				switch (this.optPage.getSelectedIndex()) {
				case 2:
					canvas.removeScene(this, true);
					canvas.setScene(new MarketScreen(1200));
					break;
				case 3:
					canvas.removeScene(this, true);
					canvas.setScene(new StockIndexPage(5012));
					break;
				case 4:// 全球指数
					canvas.removeScene(this, true);
					canvas.setScene(new QuoteMarketScreen(5001));
					break;
				case 5:
					canvas.removeScene(this, true);
					canvas.setScene(new StockListScreen());
					break;
				case 6:
					canvas.removeScene(this, true);
					canvas.setScene(new FundPage(2601));
					break;
				case 7:
					canvas.removeScene(this, true);
					canvas.setScene(new QuoteMarketScreen(5006));
					break;
				case 8:
					canvas.removeScene(this, true);
					canvas.setScene(new QuoteMarketScreen(5002));
					break;
				}
			} else if (this.optPage.getTag() == 0) {
				// Tag 0 picks a category. Indexes outside 3 to 8 pass with no access check on this
				// path.
				request = this.optPage.getSelectedIndex();
				switch (request) {
				case 3:
				case 4:
					if (!checkAccess(8))
						return;
					break;
				case 5:
				case 6:
				case 7:
				case 8:
					if (!checkAccess(7))
						return;
					break;
				}
				canvas.removeScene(this, true);

				canvas.setScene(new StockRankScreen(FlowID[request]));
			} else if (this.optPage.getTag() == 1) {
				// Tag 1 picks a sort key. The table's column offset follows it, and the data is
				// requested again with the new flag byte.
				sort = this.optPage.getSelectedIndex();
				itemList.setColumnOffset(sort);
				requestQuotes();

			}
			return;
		} else if (evt.getType() == 4007
				|| evt.getType() == 4006) {
			// The same category switch for list events 4007 and 4006, removing this scene before
			// the new one opens.
			request = detailPage.getSelectedIndex();
			switch (request) {
			case 3:
			case 4:
				if(!checkAccess(8))
					return;
				break;
			case 5:
			case 6:
			case 7:
			case 8:
				if(!checkAccess(7))
					return;
				break;
			}
			canvas.removeScene(this, true);

			canvas.setScene(new StockRankScreen(FlowID[request]));
			return;
		} else if (evt.getType() == 7004) {

			// Left and right scroll the table columns without sending a new request.
			itemList.scrollLeft();
			this.setActiveChild(itemList);
		} else if (evt.getType() == 7005) {

			itemList.scrollRight();
			this.setActiveChild(itemList);
		} else if (evt.getType() == 7003) {

			// When pageDown reports true, the next server page is fetched and the table returns to
			// its top. Otherwise focus simply goes back to the table.
			if (itemList.pageDown()) {

				this.offset += this.pagesize;
				itemList.scrollToTop();
				this.requestQuotes();
			} else
				this.setActiveChild(itemList);
		} else if (evt.getType() == 7002) {

			// Same page-up logic as event 2002, except that scroll is clamped at 0 and isPage is
			// not set.
			if (itemList.pageUp()) {
				if (offset == 0 && itemList.getSelectedIndex() == 0) {
					scroll -= pagesize;
					if(scroll<0)
						scroll=0; 
					if (order == 1)
						order = 0;
					else
						order = 1;
					requestQuotes();

				} else if (offset > 0 && itemList.getSelectedIndex() == 0) {
					if (scroll == AppState.watchList.size()) {
						if (AppState.watchList.size() % pagesize > 0)
							scroll -= AppState.watchList.size() % pagesize;
						else
							scroll -= pagesize;
						scroll -= pagesize;
					} else
						scroll -= pagesize * 2;
					offset -= pagesize;
					offset = offset < 0 ? 0 : offset;
					this.requestQuotes();
				}
			} else
				this.setActiveChild(itemList);
		}
	}

	/**
	 * Keys 9 and 10 repeat the 7003 and 7002 logic and then force a redraw. The key array is still
	 * passed to the superclass afterwards.
	 */
	public final void handleKeys(boolean[] keys) {
		if (keys[9]) {
			if (this.itemList.pageDown()) {
				this.offset += this.pagesize;

				itemList.scrollToTop();
				this.requestQuotes();
			} else
				this.setActiveChild(itemList);
			this.canvas.requestRedraw();
		} else if (keys[10]) {
			if (this.itemList.pageUp()) {

				if (offset == 0 && itemList.getSelectedIndex() == 0) {
					scroll -= pagesize;
					if(scroll<0)
						scroll=0; 
					if (order == 1)
						order = 0;
					else
						order = 1;
					requestQuotes();

				} else if (offset > 0 && itemList.getSelectedIndex() == 0) {
					if (scroll == AppState.watchList.size()) {
						if (AppState.watchList.size() % pagesize > 0)
							scroll -= AppState.watchList.size() % pagesize;
						else
							scroll -= pagesize;
						scroll -= pagesize;
					} else
						scroll -= pagesize * 2;
					offset -= pagesize;
					offset = offset < 0 ? 0 : offset;
					this.requestQuotes();
				}
			} else
				this.setActiveChild(itemList);
			this.canvas.requestRedraw();
		}
		super.handleKeys(keys);
	}

	/**
	 * Parses record 2955: request id, flag short, one skipped short, row count n, then n rows,
	 * then a trailing short. State 4701 merges the rows into the accumulated vectors; every other
	 * state replaces the table. Exceptions are printed, and the progress popup is removed either
	 * way.
	 */
	public final void onResponse(ResponseData resp) {
		super.onResponse(resp);
		if (this.state == 4701) {
			super.onResponse(resp);
			try {
				byte[] result = null;
				DataReader p = null;
				if ((result = resp.getRecord(2955)) != null) {

					p = new DataReader(result);

					int requestID = p.readUnsignedShort();
					int respFlag = p.readUnsignedShort();

					p.readUnsignedShort();
					int n = p.readUnsignedShort();
					// totalCount sums rows over every response until the watch-list request resets
					// it.
					totalCount += n;
					String[][] table = new String[n][columnNames.length];
					String[] codes = new String[n];
					int[][] color = new int[n][columnNames.length];

					int sortNum[] = null;

					for (int i = 0; i < n; i++) {
						// Each row starts with the code and column 0, then a precision byte, a
						// skipped byte, lastClose, a skipped int, price and three skipped ints.
						// requestID 105 adds one more short.
						codes[i] = p.readUtf();
						table[i][0] = p.readUtf();
						color[i][0] = 0xffff00;

						int prec = p.readByte();
						p.readByte();
						int lastClose = p.readIntLittle();
						p.readIntLittle();
						int price = p.readIntLittle();
						p.readIntLittle();
						p.readIntLittle();
						p.readIntLittle();
						if (requestID == 105) {
							p.readUnsignedShort();
						}
						// Bits 0 to 10 of respFlag only decide which optional fields are skipped.
						// Their order must match the sender, or every later field is read out of
						// place.
						if ((respFlag & 1) == 1) {
							p.readUnsignedShort();
							p.readIntLittle();
						}

						if ((respFlag >> 1 & 1) == 1) {
							p.readIntLittle();
						}
						if ((respFlag >> 2 & 1) == 1) {
							p.readIntLittle();
						}
						if ((respFlag >> 3 & 1) == 1) {
							p.readUnsignedShort();
						}
						if ((respFlag >> 4 & 1) == 1) {
							p.readUnsignedShort();
						}
						if ((respFlag >> 5 & 1) == 1) {
							p.readShort();
						}
						if ((respFlag >> 6 & 1) == 1) {
							p.readShort();
						}

						int isST;
						// Bit 7: a positive byte turns column 0 from RGB yellow to white.
						if ((respFlag >> 7 & 1) == 1) {
							isST = p.readByte();
							if (isST > 0)
								color[i][0] = 0xffffff;

						}
						if ((respFlag >> 8 & 1) == 1) {
							p.readIntLittle();
							p.readIntLittle();
						}
						if ((respFlag >> 9 & 1) == 1) {
							p.readIntLittle();
							p.readIntLittle();
						}
						if ((respFlag >> 10 & 1) == 1) {
							p.readIntLittle();
							p.readIntLittle();
							p.readIntLittle();
							p.readIntLittle();
						}

						int ddx = 0, ddy = 0, ddz = 0, ddx60 = 0, ddy60 = 0, ddApha90 = 0, ddadv90 = 0;
						// Bit 11 carries the seven metrics: two shorts, three ints read with
						// readInt rather than readIntLittle, and two bytes. Without this bit,
						// columns 1 to 7 stay null.
						if ((respFlag >> 11 & 1) == 1) {
							ddx = p.readShort();
							table[i][1] = TextUtil.formatOrDash(ddx,3);
							ddy = p.readShort();
							table[i][2] = TextUtil.formatOrDash(ddy,3);
							ddz = p.readInt();
							table[i][3] = TextUtil.formatOrDash(ddz,3);
							ddx60 = p.readInt();
							table[i][4] = TextUtil.formatOrDash(ddx60,3);
							ddy60 = p.readInt();
							table[i][5] = TextUtil.formatOrDash(ddy60,3);
							ddApha90 = p.readByte();
							table[i][6] = TextUtil.formatOrDash(ddApha90,0);
							ddadv90 = p.readByte();
							table[i][7] = TextUtil.formatOrDash(ddadv90,0);
						}
						// Metric columns are grey whatever their value. Price and percent share
						// the color that diffColor gives for price against lastClose.
						for (int j = 1; j < 8; j++) {
							color[i][j] = 0xC0C0C0;
						}
						table[i][8] = TextUtil.formatOrDash(price, prec);
						color[i][8] = TextUtil.diffColor(price, lastClose);
						table[i][9] = TextUtil.formatPercentValue(price, lastClose);
						color[i][9] = color[i][8];
						table[i][10] = codes[i];
						color[i][10] = 0xffff00;
					}
					// This local code array holds only this response's codes; it is not the field.
					String[] code = codes;

					Vector tmp1 = this.qrrMsg;

					// While fewer rows than watch-list entries have arrived in total, the missing
					// codes are requested again in a 107 request, built like the watch-list path.
					// It is sent but not registered.
					if (totalCount < AppState.watchList.size()) {
						if (tmp1.size() == 0) {
							for (int i = 0; i < AppState.watchList.size(); i++) {
								String s = (String) AppState.watchList
										.elementAt(i);
								tmp1.addElement(s);
							}

						}

						// Codes received in this response are dropped from the pending list.
						for (int i = 0; i < code.length; i++) {
							for (int j = 0; j < tmp1.size(); j++) {
								String s = (String) tmp1.elementAt(j);
								if (s.equals(code[i])) {
									tmp1.removeElement(s);
								}
							}
						}
						// request the watch-list codes that have not arrived yet
						if (tmp1.size() > 0) {
							this.pendingPage.startAnimation();
							addPopup(this.pendingPage);
							removeChild(itemList);
							PacketBuilder p2 = null;
							ByteWriter paramStream = null;
							paramStream = new ByteWriter(2955);
							paramStream.writeShort(107);
							paramStream.writeShort(2176);
							paramStream.writeVector(tmp1);

							p2 = new PacketBuilder(paramStream, this.state);
							this.sendMessage(p2);
						}
					}

					int[][] m = color;
					String[][] k = table;
					Vector result2 = this.rowsColor;
					Vector result3 = this.rows;

					// An empty response leaves rows, table and color unchanged, so the previous
					// table is set again.
					if (k.length != 0) {
						// The first batch is copied in as is. Later batches replace the row whose
						// column 10 matches, or are appended once the scan reaches the last stored
						// row.
						if (result3.size() == 0) {
							for (int i = 0; i < k.length; i++) {
								result3.addElement(k[i]);
								result2.addElement(m[i]);
							}

						} else {
							String[] combile = null;
							for (int i = 0; i < k.length; i++) {
								for (int j = 0; j < result3.size(); j++) {
									combile = (String[]) result3.elementAt(j);
									result2.elementAt(j);

									if (k[i][10].equals(combile[10])) {

										result3.setElementAt(k[i], j);
										result2.setElementAt(m[i], j);
										break;

									} else {
										if (j == result3.size() - 1) {
											result3.addElement(k[i]);
											result2.addElement(m[i]);

										}
									}
								}
							}

						}

						// The sort key is parsed back from the formatted text: sort 0 to 6 read
						// columns 1 to 7, and sort 7 reads column 9.
						String str[] = null;
						sortNum = new int[result3.size()];
						for (int i = 0; i < result3.size(); i++) {

							str = (String[]) result3.elementAt(i);
							switch (sort) {
							case 0:
								sortNum[i] = TextUtil.parseDecimal(str[1]);
								break;
							case 1:
								sortNum[i] = TextUtil.parseDecimal(str[2]);
								break;
							case 2:
								sortNum[i] = TextUtil.parseDecimal(str[3]);
								break;
							case 3:
								sortNum[i] = TextUtil.parseDecimal(str[4]);
								break;
							case 4:
								sortNum[i] = TextUtil.parseDecimal(str[5]);
								break;
							case 5:
								sortNum[i] = TextUtil.parseDecimal(str[6]);
								break;
							case 6:
								sortNum[i] = TextUtil.parseDecimal(str[7]);
								break;
							case 7:
								sortNum[i] = TextUtil.parseDecimal(str[9]);
								break;
							}
						}
						// copyInto places references to the stored row arrays, so the swaps below
						// also change the contents of the rows held in rows and rowsColor.
						String[][] tmpk = new String[result3.size()][11];
						result3.copyInto(tmpk);
						table = tmpk;
						tmpk = null;

						int mm[][] = new int[result2.size()][11];
						result2.copyInto(mm);
						color = mm;
						mm = null;

						// Exchange sort over all rows: each i is compared with every later j and
						// swapped when j's key is larger (order 0) or smaller. For example, keys
						// 3, 7, 5 become 7, 3, 5 and then 7, 5, 3.
						for (int i = 0; i < sortNum.length; i++) {

							for (int j = i; j < sortNum.length; j++) {
								if (this.order == 0) {

									if (sortNum[j] > sortNum[i]) {
										int tmp = sortNum[j];
										sortNum[j] = sortNum[i];
										sortNum[i] = tmp;

										String ktp = null;
										int mp = 0;
										for (int h = 0; h < columnNames.length; h++) {
											ktp = table[j][h];
											table[j][h] = table[i][h];
											table[i][h] = ktp;

											mp = color[j][h];
											color[j][h] = color[i][h];
											color[i][h] = mp;
										}
									}
								} else {
									if (sortNum[j] < sortNum[i]) {
										int tmp = sortNum[j];
										sortNum[j] = sortNum[i];
										sortNum[i] = tmp;

										String ktp = null;
										int ns = 0;
										for (int h = 0; h < columnNames.length; h++) {
											ktp = table[j][h];
											table[j][h] = table[i][h];
											table[i][h] = ktp;

											ns = color[j][h];
											color[j][h] = color[i][h];
											color[i][h] = ns;
										}
									}
								}
							}
						}

						this.table = table;
						this.color = color;

						// code is rebuilt from column 10 after sorting, so its indexes line up
						// with the table.
						this.code = new String[table.length];
						for (int i = 0; i < table.length; i++)
							this.code[i] = table[i][10];

					}

					// Consumes the trailing short that follows the rows.
					p.readUnsignedShort();

					this.removeChild(itemList);
					itemList.setHeaders(this.columnNames, false);
					itemList.setData(this.table, this.color);
					if (isPage) {
						isPage = false;
						itemList.clampOffsets();
					}
					this.addAndActivateChild(itemList);
					topMenu.setTitle(flowText[request]);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The 4701 branch returns here, so the general parser below never reads the same
			// record again.
			this.pendingPage.stopAnimation();
			removePopup(this.pendingPage);
			return;
		}

		try {
			byte[] result = null;
			DataReader p = null;
			if ((result = resp.getRecord(2955)) != null) {

				String[][] table;
				int[][] color;
				p = new DataReader(result);

				int requestID = p.readUnsignedShort();
				int respFlag = p.readUnsignedShort();

				p.readUnsignedShort();
				int n = p.readUnsignedShort(), m = n;
				table = new String[n][columnNames.length];
				this.code = new String[m];
				color = new int[m][columnNames.length];

				int sortNum[] = null;
				// Local sorting happens only for request 0; other categories keep the order in
				// which rows arrive.
				if (request == 0)
					sortNum = new int[m];

				for (int i = 0; i < m; i++) {
					this.code[i] = p.readUtf();
					table[i][0] = p.readUtf();
					color[i][0] = 0xffff00;

					int prec = p.readByte();
					p.readByte();
					int lastClose = p.readIntLittle();
					p.readIntLittle();
					int price = p.readIntLittle();
					p.readIntLittle();
					p.readIntLittle();
					p.readIntLittle();
					if (requestID == 105) {
						p.readUnsignedShort();
					}
					if ((respFlag & 1) == 1) {
						p.readUnsignedShort();
						p.readIntLittle();
					}

					if ((respFlag >> 1 & 1) == 1) {
						p.readIntLittle();
					}
					if ((respFlag >> 2 & 1) == 1) {
						p.readIntLittle();
					}
					if ((respFlag >> 3 & 1) == 1) {
						p.readUnsignedShort();
					}
					if ((respFlag >> 4 & 1) == 1) {
						p.readUnsignedShort();
					}
					if ((respFlag >> 5 & 1) == 1) {
						p.readShort();
					}
					if ((respFlag >> 6 & 1) == 1) {
						p.readShort();
					}

					int isST;
					if ((respFlag >> 7 & 1) == 1) {
						isST = p.readByte();
						if (isST > 0)
							color[i][0] = 0xffffff;

					}
					if ((respFlag >> 8 & 1) == 1) {
						p.readIntLittle();
						p.readIntLittle();
					}
					if ((respFlag >> 9 & 1) == 1) {
						p.readIntLittle();
						p.readIntLittle();
					}
					if ((respFlag >> 10 & 1) == 1) {
						p.readIntLittle();
						p.readIntLittle();
						p.readIntLittle();
						p.readIntLittle();
					}

					int ddx = 0, ddy = 0, ddz = 0, ddx60 = 0, ddy60 = 0, ddApha90 = 0, ddadv90 = 0;
					if ((respFlag >> 11 & 1) == 1) {
						ddx = p.readShort();
						table[i][1] = TextUtil.formatOrDash(ddx,3);
						ddy = p.readShort();
						table[i][2] = TextUtil.formatOrDash(ddy,3);
						ddz = p.readInt();
						table[i][3] = TextUtil.formatOrDash(ddz,3);
						ddx60 = p.readInt();
						table[i][4] = TextUtil.formatOrDash(ddx60,3);
						ddy60 = p.readInt();
						table[i][5] = TextUtil.formatOrDash(ddy60,3);
						ddApha90 = p.readByte();
						table[i][6] = TextUtil.formatOrDash(ddApha90,0);
						ddadv90 = p.readByte();
						table[i][7] = TextUtil.formatOrDash(ddadv90,0);
					}
					for (int j = 1; j < 8; j++) {
						color[i][j] = 0xC0C0C0;
					}
					table[i][8] = TextUtil.formatOrDash(price, prec);
					color[i][8] = TextUtil.diffColor(price, lastClose);
					table[i][9] = TextUtil.formatPercentValue(price, lastClose);
					color[i][9] = color[i][8];
					table[i][10] = this.code[i];
					color[i][10] = 0xffff00;
					if (request == 0) {
						switch (sort) {
						case 0:
							sortNum[i] = ddx;
							break;
						case 1:
							sortNum[i] = ddy;
							break;
						case 2:
							sortNum[i] = ddz;
							break;
						case 3:
							sortNum[i] = ddx60;
							break;
						case 4:
							sortNum[i] = ddy60;
							break;
						case 5:
							sortNum[i] = ddApha90;
							break;
						case 6:
							sortNum[i] = ddadv90;
							break;
						case 7:
							// Change in hundredths of a percent. For example, price 1050 and
							// lastClose 1000 give 50 * 10000 / 1000 = 500.
							sortNum[i] = (price - lastClose) * 10000 / lastClose;
							break;
						}
					}
				}
				if (request == 0) {
					// Same exchange sort as the 4701 branch, but it also swaps the code entries so
					// that the field keeps following the rows.
					for (int i = 0; i < sortNum.length; i++) {

						for (int j = i; j < sortNum.length; j++) {
							if (this.order == 0) {

								if (sortNum[j] > sortNum[i]) {
									int tmp = sortNum[j];
									sortNum[j] = sortNum[i];
									sortNum[i] = tmp;

									String ktp = null;
									int mp = 0;
									for (int h = 0; h < this.columnNames.length; h++) {
										ktp = table[j][h];
										table[j][h] = table[i][h];
										table[i][h] = ktp;

										mp = color[j][h];
										color[j][h] = color[i][h];
										color[i][h] = mp;
									}
									// After a swap, `code[i]` and `code[j]` are refreshed from the
									// code column of the rows now at i and j.
									this.code[i] = table[i][columnNames.length - 1];
									this.code[j] = table[j][columnNames.length - 1];
								}
							} else {
								if (sortNum[j] < sortNum[i]) {
									int tmp = sortNum[j];
									sortNum[j] = sortNum[i];
									sortNum[i] = tmp;

									String ktp = null;
									int ns = 0;
									for (int h = 0; h < this.columnNames.length; h++) {
										ktp = table[j][h];
										table[j][h] = table[i][h];
										table[i][h] = ktp;

										ns = color[j][h];
										color[j][h] = color[i][h];
										color[i][h] = ns;
									}
									this.code[i]=table[i][columnNames.length - 1];
									this.code[j]=table[j][columnNames.length - 1];
								}
							}
						}
					}
				}
				p.readUnsignedShort();

				this.removeChild(itemList);
				// A response exactly pagesize rows long turns wrap-around on; any other count
				// turns it off.
				if(n==pagesize){	
					itemList.setWrapAround(true);
				}
				else
					itemList.setWrapAround(false);
				itemList.setHeaders(this.columnNames, false);
				// Unlike the 4701 branch, the local matrices are passed straight to the table and
				// the table and color fields are not updated.
				itemList.setData(table, color);
				if (isPage) {
					isPage = false;
					itemList.clampOffsets();
				}
				this.addAndActivateChild(itemList);
				topMenu.setTitle(flowText[request]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.pendingPage.stopAnimation();
		
		removePopup(this.pendingPage);
	}

	/**
	 * Nothing is released on exit.
	 */
	public final void onExit() {
	}
}
