/*
 * Shows a paged table of stocks with the latest price, change, and 7-day and 30-day change and
 * turnover figures, for one of ten tabs: recently viewed, watchlist, or a market segment. onEnter
 * either builds a numbered tab chooser (state 4600) or picks the tab whose page id equals the
 * state, then calls loadData, which sends a record 2103 request that onResponse later parses into
 * table rows. Market tabs put the offset, page size, sort key and direction in the request. The
 * recent tab is sorted locally, and the watchlist is fetched whole in batches, sorted, then sliced
 * into pages through rowStart. onResult and handleKeys turn key and menu messages into paging,
 * sorting and navigation.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StockRankPage extends StockPage {
	private String columnNames[], marketNames[], sortNames[];
	/**
	 * Both arrays are indexed by periodIndex: sortKeys gives the sort byte written into market
	 * requests, and sortModes gives the column offset applied to the table once data arrives.
	 */
	private int sortKeys[], sortModes[];
	private String browseTabNames[], statsTabNames[];
	private int pageIds[]; // Data page IDs for each tab
	private int sortFieldIds[]; // Category id sent in the request for each tab
	private int viewTypes[]; // View types: 1=market query, 2=watchlist, 3=recently viewed
	/**
	 * 0 sorts descending and 1 ascending; loadData(true) flips it. It is sent in market requests
	 * and drives the local sorts of the recent and watchlist tabs.
	 */
	private byte sortAscending;
	/**
	 * Holds the first string of each returned row, in the same order as the table rows. It is
	 * shown in the last column and read by onResult for the selected row.
	 */
	private String stockNames[];
	private int selectedTab; // Currently selected tab index
	/**
	 * Index into sortNames, sortKeys and sortModes; starts at 1, the 7-day change option.
	 */
	private int periodIndex;
	private int pageSize;
	/**
	 * Row offset sent in market requests. Each page down adds pageSize, and page up lowers it but
	 * never below 0.
	 */
	private int scrollOffset;
	/**
	 * The whole watchlist table, one row per watchlist entry, filled in arrival order and then
	 * sorted. watchSortKeys and rowColors are kept parallel to it.
	 */
	private String rowData[][];
	private int rowColors[][];
	private int watchSortKeys[];
	/**
	 * Index in rowData of the next watchlist row to show; after a page is shown it points just
	 * past that page.
	 */
	private int rowStart;
	/**
	 * Watchlist codes already requested; the table counts as complete once its size equals the
	 * watchlist size.
	 */
	private Vector allRows;
	/**
	 * Set by the 2002 page-up path so the next displayed result calls clampOffsets once.
	 */
	private boolean refreshPending;
	private StatusBar titleBar;
	private SoftKeyBar commandBar; // Bottom command bar
	private ButtonBar stockList; // Button bar for stock list
	private TableView pageControl; // Table view for displaying stock data
	private SelectableListPanel tabBar; // List panel for tab selection (browse mode only)
	private SelectMenu menu;

	public StockRankPage(int pageId) {
		super(pageId);
		columnNames = (new String[] { "股票名称", "7日涨幅%", "7日换手%", "30日涨幅%", "30日换手%", "最新", "涨幅%", "股票代码" });
		marketNames = (new String[] { "沪深市场", "排序方式", "大盘指数", "全球指数", "股指/期货", "开放基金", "港股行情", "外汇市场" });
		sortNames = (new String[] { "最新涨幅", "7  日涨幅", "30日涨幅", "7  日换手", "30日换手" });
		sortKeys = new int[] { 1, 5, 7, 6, 8 };
		sortModes = new int[] { 5, 0, 2, 1, 3 };
		browseTabNames = (new String[] { "最新浏览", "我的自选", "沪深Ａ股", "上证Ａ股", "上证Ｂ股", "深证Ａ股", "深证Ｂ股", "中小板块", "板块市场", "创业板块" });
		statsTabNames = (new String[] { "阶段统计-浏览", "阶段统计-自选", "阶段统计-沪深Ａ", "阶段统计-上Ａ", "阶段统计-上Ｂ", "阶段统计-深Ａ", "阶段统计-深Ｂ", "阶段统计-中小", "阶段统计-板块", "阶段统计-创业" });
		pageIds = (new int[] { 4609, 4601, 4602, 4603, 4604, 4605, 4606, 4607, 4608, 4610 });
		sortFieldIds = new int[] { 0, 0, 0, 11, 12, 21, 22, 1, 105, 25 };
		viewTypes = (new int[] { 3, 2, 1, 1, 1, 1, 1, 1, 1, 1 });
		sortAscending = 0;
		stockNames = null;
		selectedTab = 0;
		periodIndex = 1;
		pageSize = AppState.defaultRows;
		scrollOffset = 0;
		rowStart = 0;
		allRows = null;
		refreshPending = false;
	}

	/**
	 * Builds the shared bars first; for state 4600 the page closes itself if access check 4 fails,
	 * otherwise it shows the tab chooser and loads nothing.
	 */
	public final void onEnter() {
		commandBar = new SoftKeyBar(1000, AppState.navButtonB, "选择", "返回");
		addAndActivateChild(commandBar);
		pendingPage = new ProgressBar();
		addChild(pendingPage);
		titleBar = new StatusBar(AppState.navButtonA, "阶段统计");
		addChild(titleBar);
		if (AppState.layoutType == 1)
			stockList = new ButtonBar(AppState.navButtonS, 7000);
		else
			stockList = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
		switch (super.state) {
		default:
			break;

		case 4600:
			if (!checkAccess(4)) {
				canvas.removeScene(this, true);
				return;
			}
			tabBar = new SelectableListPanel(4000, AppState.navButtonQ);
			tabBar.setNumbered(true);
			tabBar.setDisplayStyle(1);
			tabBar.addItems(browseTabNames);
			addAndActivateChild(tabBar);
			return;

		}
		// If no page id matches the state, selectedTab stays 0, the recently viewed tab.
		for (int idx = 0; idx < pageIds.length; idx++)
			if (pageIds[idx] == super.state) {
				selectedTab = idx;
				break;
			}

		if (AppState.layoutType == 1)
			addChild(stockList);
		else {
			addChild(stockList);
			addPopup(stockList);
		}
		titleBar.setTitle(browseTabNames[selectedTab]);
		commandBar.setLeftLabel("菜单");
		pageControl = new TableView(2000);
		menu = new SelectMenu(this, 2101, 3000);
		menu.setItems(marketNames, true);
		// Tab names are added under tag 0 with the current tab focused, and sort options under tag
		// 1; onResult tells the lists apart by menu.getTag().
		menu.addItemWithFocus(browseTabNames, 0, selectedTab);
		menu.addItem(sortNames, 1);
		loadData(false);
	}

	/**
	 * Shows the progress popup and drops the table until the reply arrives; sortToggle flips the
	 * direction before it is written into the request.
	 */
	private void loadData(boolean sortToggle) {
		pendingPage.startAnimation();
		addPopup(pendingPage);
		removeChild(pageControl);
		if (sortToggle)
			if (sortAscending == 1)
				sortAscending = 0;
			else
				sortAscending = 1;
		ByteWriter byteWriter = null;
		if (viewTypes[selectedTab] == 2) {
			Vector vector = new Vector();
			// On the first watchlist load, or after rowData was cleared, the arrays are sized to
			// the whole watchlist and paging restarts at row 0.
			if (rowData == null) {
				rowData = new String[AppState.watchList.size()][columnNames.length];
				watchSortKeys = new int[AppState.watchList.size()];
				rowColors = new int[AppState.watchList.size()][columnNames.length];
				allRows = new Vector();
				rowStart = 0;
			}
			// Large watchlists are requested in batches of 50
			if (AppState.watchList.size() > 50) {
				Object entry = null;
				// Resumes at allRows.size(), so each call asks for the next 50 codes not yet
				// requested. For example, 120 entries take three round trips of 50, 50 and 20,
				// because onResponse calls loadData again until allRows holds all 120.
				for (int j = allRows.size(); j < AppState.watchList.size(); j++) {
					String s = (String) AppState.watchList.elementAt(j);
					if (vector.size() >= 50)
						break;
					vector.addElement(s);
					allRows.addElement(s);
				}

			} else {
				// A small watchlist aliases the list itself, so the complete-table check in
				// onResponse holds after one reply.
				vector = AppState.watchList;
				allRows = AppState.watchList;
			}
			byteWriter = new ByteWriter(2103);
			byteWriter.writeByte(2);
			byteWriter.writeVectorReversed(vector);
		} else if (viewTypes[selectedTab] == 3) {
			byteWriter = new ByteWriter(2103);
			byteWriter.writeByte(2);
			byteWriter.writeVector(AppState.recentList);
		} else {
			byteWriter = new ByteWriter(2103);
			// Market request layout: type 1, category, sort key and direction as bytes, then
			// offset and page size as shorts.
			byteWriter.writeByte(1);
			byteWriter.writeByte(sortFieldIds[selectedTab]);
			byteWriter.writeByte(sortKeys[periodIndex]);
			byteWriter.writeByte(sortAscending);
			byteWriter.writeShort(scrollOffset);
			byteWriter.writeShort(pageSize);
		}
		PacketBuilder packetBuilder = new PacketBuilder(byteWriter, super.state);
		sendMessage(packetBuilder);
		registerRequest(packetBuilder);
		byteWriter.close();
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * Dispatches on message type; types the chain does not match are ignored.
	 */
	public final void onResult(Message msg) {
		if (msg.getType() == 1006 || msg.getType() == 2006) {
			// Open the selected stock, passing along the codes of all listed rows
			if (stockNames == null || stockNames.length == 0)
				return;
			// The table index also indexes stockNames, because every sort and page slice keeps the
			// two aligned.
			AppState.selectedName = stockNames[pageControl.getSelectedIndex()];
			AppState.selectedCode = pageControl.getSelectedRow()[0];
			AppState.areaNames = stockNames;
			canvas.setScene(new StockDetailPage((byte) 0));
		} else if (msg.getType() == 1008 || msg.getType() == 2008 || msg.getType() == 4008) {
			canvas.removeScene(this, true);
		} else if (msg.getType() == 1007) {
			// In chooser mode, a 1007 opens a fresh page for the chosen tab instead of showing the
			// menu.
			if (super.state == 4600) {
				selectedTab = tabBar.getSelectedIndex();
				canvas.setScene(new StockRankPage(pageIds[selectedTab]));
			} else {
				canvas.setScene(menu);
			}
		} else if (msg.getType() == 2007)
			canvas.setScene(menu);
		else if (msg.getType() == 7002) {
			// When pageUp() returns false, the table only takes focus and nothing is reloaded.
			if (pageControl.pageUp()) {
				// Paging up at the first row of the first page steps rowStart back and reloads
				// with the sort direction flipped; dropping below 0 clears rowData so the
				// watchlist is fetched whole again.
				if (scrollOffset == 0 && pageControl.getSelectedIndex() == 0) {
					rowStart -= pageSize;
					if (rowStart < 0) {
						rowData = null;
						rowStart = 0;
					}
					loadData(true);
				} else if (scrollOffset > 0 && pageControl.getSelectedIndex() == 0) {
					// After the last page, rowStart equals the list size. With 25 rows and
					// pageSize 10, the last page is rows 20 to 24, so 25 minus 5 gives 20, and
					// minus 10 gives 10, the start of the previous page. Otherwise rowStart is the
					// end of the current page, so showing rows 10 to 19 leaves 20, and subtracting
					// 2*pageSize gives 0.
					if (rowStart == AppState.watchList.size()) {
						if (AppState.watchList.size() % pageSize > 0)
							rowStart -= AppState.watchList.size() % pageSize;
						else
							rowStart -= pageSize;
						rowStart -= pageSize;
					} else {
						rowStart -= 2 * pageSize;
					}
					scrollOffset -= pageSize;
					scrollOffset = scrollOffset >= 0 ? scrollOffset : 0;
					loadData(false);
				}
			} else {
				setActiveChild(pageControl);
			}
		} else if (msg.getType() == 2002) {
			// Same as the 7002 path without the pageUp() check; it also marks refreshPending.
			if (scrollOffset == 0 && pageControl.getSelectedIndex() == 0) {
				rowStart -= pageSize;
				if (rowStart < 0) {
					rowData = null;
					rowStart = 0;
				}
				loadData(true);
			} else if (scrollOffset > 0 && pageControl.getSelectedIndex() == 0) {
				if (rowStart == AppState.watchList.size()) {
					if (AppState.watchList.size() % pageSize > 0)
						rowStart -= AppState.watchList.size() % pageSize;
					else
						rowStart -= pageSize;
					rowStart -= pageSize;
				} else {
					rowStart -= 2 * pageSize;
				}
				scrollOffset -= pageSize;
				scrollOffset = scrollOffset >= 0 ? scrollOffset : 0;
				loadData(false);
				refreshPending = true;
			}
			
		} else if (msg.getType() == 7003) {
			// A successful page down advances the offset by one page and reloads, then resets the
			// table to its top row.
			if (pageControl.pageDown()) {
				scrollOffset += pageSize;
				loadData(false);
				pageControl.scrollToTop();
				return;
			}
			setActiveChild(pageControl);
		} else if (msg.getType() == 2003) {
			scrollOffset += pageSize;
			pageControl.scrollToTop();
			loadData(false);
		} else if (msg.getType() == 3000) {
			// Top-level menu indexes 2 to 7 replace this page with the matching market screen;
			// indexes 0 and 1 are not handled here.
			if (menu.getTag() == -1) {
				switch (menu.getSelectedIndex()) {
				default:
					break;

				case 2:
					canvas.removeScene(this, true);
					canvas.setScene(new MarketScreen(1200));
					break;

				case 3:
					canvas.removeScene(this, true);
					canvas.setScene(new QuoteMarketScreen(5001));
					break;

				case 4:
					canvas.removeScene(this, true);
					canvas.setScene(new StockListScreen());
					break;

				case 5:
					canvas.removeScene(this, true);
					canvas.setScene(new FundPage(2601));
					break;

				case 6:
					canvas.removeScene(this, true);
					canvas.setScene(new QuoteMarketScreen(5006));
					break;

				case 7:
					canvas.removeScene(this, true);
					canvas.setScene(new QuoteMarketScreen(5002));
					break;
				}
			} else if (menu.getTag() == 0) {
				// Picking a tab replaces this page with a new one built for that tab's page id.
				selectedTab = menu.getSelectedIndex();
				canvas.removeScene(this, true);
				canvas.setScene(new StockRankPage(pageIds[selectedTab]));
			} else if (menu.getTag() == 1) {
				int i = menu.getSelectedIndex();
				// Maps each sort option to the table column it scrolls to.
				switch (i) {
				case 0:
					pageControl.setColumnOffset(4);
					break;

				case 1:
					pageControl.setColumnOffset(0);
					break;

				case 2:
					pageControl.setColumnOffset(2);
					break;

				case 3:
					pageControl.setColumnOffset(1);
					break;

				case 4:
					pageControl.setColumnOffset(3);
					break;
				}
				// Clearing rowData and scrollOffset restarts paging from the first row under the
				// new sort.
				rowData = null;
				scrollOffset = 0;
				// Choosing the current sort again flips its direction
				if (periodIndex == i) {
					loadData(true);
					return;
				}
				// A different option always starts descending.
				periodIndex = i;
				sortAscending = 0;
				loadData(false);
			}
		} else {
			// 4007 and 4006 come from the tab chooser, which exists only in state 4600.
			if (msg.getType() == 4007 || msg.getType() == 4006) {
				selectedTab = tabBar.getSelectedIndex();
				canvas.setScene(new StockRankPage(pageIds[selectedTab]));
				return;
			}
			// 7004 and 7005 scroll the table sideways and then focus it.
			if (msg.getType() == 7004)
				pageControl.scrollLeft();
			else
			if (msg.getType() == 7005)
				pageControl.scrollRight();
			else
				return;
			setActiveChild(pageControl);
		}
	}

	/**
	 * Reads record 2103: a row count, the rows, then one trailing short. Any parse failure is
	 * printed, and the progress popup is still removed afterwards.
	 */
	public final void onResponse(ResponseData response) {
		super.onResponse(response);
		try {
			byte data[];
			if ((data = response.getRecord(2103)) != null) {
				DataReader dataReader = new DataReader(data);
				Object first = null;
				Object second = null;
				int count = dataReader.readUnsignedShort();
				int rowCount = count;
				int arrayLength = count;
				String cells[][] = new String[count][columnNames.length];
				stockNames = new String[arrayLength];
				int colors[][] = new int[arrayLength][columnNames.length];
				int sortValues[] = null;
				// sortValues exists only for the recent tab, which is sorted from this reply
				// alone.
				if (selectedTab == 0)
					sortValues = new int[arrayLength];
				int firstFree = 0;
				// Finds the first watchlist row not yet filled. After a first batch of 50 out of
				// 120, rows 0 to 49 have column 0 set, so firstFree is 50 and the next batch fills
				// rows 50 to 99.
				if (selectedTab == 1) {
					for (firstFree = 0; firstFree < rowData.length && ( rowData[firstFree] == null || rowData[firstFree][0] != null); firstFree++) { }

				}
				for (int row = 0; row < rowCount; row++) {
					stockNames[row] = dataReader.readUtf();
					cells[row][0] = dataReader.readUtf();
					colors[row][0] = 0xffff00;
					// The decimals byte formats the latest price; the byte after it is skipped.
					int decimals = dataReader.readByte();
					dataReader.readByte();
					int skippedField = 0;
					// Latest and previous close come first, then five ints are skipped, then the
					// four period figures.
					int latest = dataReader.readIntLittle();
					int prevClose = dataReader.readIntLittle();
					dataReader.readIntLittle();
					dataReader.readIntLittle();
					dataReader.readIntLittle();
					int skippedValue = 0;
					dataReader.readIntLittle();
					int change7 = dataReader.readIntLittle();
					int turnover7 = dataReader.readIntLittle();
					int change30 = dataReader.readIntLittle();
					int turnover30 = dataReader.readIntLittle();
					// Each period figure is passed as itself plus 10000 against a base of 10000,
					// the same two-argument form column 6 uses for latest against previous close;
					// diffColor picks the colour the same way.
					cells[row][1] = TextUtil.formatPercentValue(change7 + 10000, 10000);
					colors[row][1] = TextUtil.diffColor(change7 + 10000, 10000);
					cells[row][2] = TextUtil.formatPercentValue(turnover7 + 10000, 10000);
					colors[row][2] = 0xffff;
					// Turnover columns drop a leading plus sign, unlike the change columns.
					if (cells[row][2].startsWith("+"))
						cells[row][2] = cells[row][2].substring(1);
					cells[row][3] = TextUtil.formatPercentValue(change30 + 10000, 10000);
					colors[row][3] = TextUtil.diffColor(change30 + 10000, 10000);
					cells[row][4] = TextUtil.formatPercentValue(turnover30 + 10000, 10000);
					colors[row][4] = 0xffff;
					if (cells[row][4].startsWith("+"))
						cells[row][4] = cells[row][4].substring(1);
					cells[row][5] = TextUtil.formatOrDash(latest, decimals);
					colors[row][5] = TextUtil.diffColor(latest, prevClose);
					cells[row][6] = TextUtil.formatPercentValue(latest, prevClose);
					colors[row][6] = colors[row][5];
					// A highlight byte of 1 turns the name column white.
					int highlight = dataReader.readByte();
					if (highlight == 1)
						colors[row][0] = 0xffffff;
					cells[row][7] = stockNames[row];
					colors[row][7] = 0xffff00;
					// Rows on page 4608 carry one extra short, which is skipped.
					if (super.state == 4608) {
						dataReader.readUnsignedShort();
					}
					// The recent tab only records its sort key; continue skips the watchlist
					// storage below.
					if (selectedTab == 0) {
						switch (periodIndex) {
						default:
							break;

						case 0:
							sortValues[row] = TextUtil.percentChange(latest, prevClose);
							break;

						case 1:
							sortValues[row] = change7;
							break;

						case 2:
							sortValues[row] = change30;
							break;

						case 3:
							sortValues[row] = turnover7;
							break;

						case 4:
							sortValues[row] = turnover30;
							break;

						}
						continue;
					}
					// Watchlist rows are copied into rowData at firstFree plus the row index, with
					// a sort key chosen by periodIndex.
					if (selectedTab == 1) {
						for (int col = 0; col < columnNames.length; col++) {
							rowData[row + firstFree][col] = cells[row][col];
							rowColors[row + firstFree][col] = colors[row][col];
						}

						switch (periodIndex) {
						default:
							break;

						case 0:
							watchSortKeys[row + firstFree] = TextUtil.percentChange(latest, prevClose);
							break;

						case 1:
							watchSortKeys[row + firstFree] = change7;
							break;

						case 2:
							watchSortKeys[row + firstFree] = change30;
							break;

						case 3:
							watchSortKeys[row + firstFree] = turnover7;
							break;

						case 4:
							watchSortKeys[row + firstFree] = turnover30;
							break;

						}
					}
				}

				// Sort rows by the chosen value, descending unless sortAscending is set
				if (selectedTab == 0) {
				  
					// Exchange sort: for each position outer, any later row with a larger value
					// (smaller when ascending) swaps in, so the position ends up holding the
					// extreme of the rest. Values 3, 7, 5 descending become 7, 3, 5, then 7, 5, 3.
					for (int outer = 0; outer < sortValues.length; outer++) {
						for (int inner = outer; inner < sortValues.length; inner++)
							if (sortAscending == 0) {
								if (sortValues[inner] > sortValues[outer]) {
									int valueTmp = sortValues[inner];
									sortValues[inner] = sortValues[outer];
									sortValues[outer] = valueTmp;
									Object swapped = null;
								boolean done =
											false;
											
									
									for (int col = 0; col < columnNames.length; col++) {
										String cellTmp = cells[inner][col];
										cells[inner][col] = cells[outer][col];
										cells[outer][col] = cellTmp;
										int colorTmp = colors[inner][col];
										colors[inner][col] = colors[outer][col];
										colors[outer][col] = colorTmp;
									}

									// stockNames is resynced from the last column after each swap
									// so it still matches the rows for selection.
									stockNames[outer] = cells[outer][columnNames.length - 1];
									stockNames[inner] = cells[inner][columnNames.length - 1];
								}
							} else if (sortValues[inner] < sortValues[outer]) {
								int valueTmp = sortValues[inner];
								sortValues[inner] = sortValues[outer];
								sortValues[outer] = valueTmp;
								Object swapped = null;
								boolean done =
									false;
								for (int col = 0; col < columnNames.length; col++) {
									String cellTmp = cells[inner][col];
									cells[inner][col] = cells[outer][col];
									cells[outer][col] = cellTmp;
									int colorTmp = colors[inner][col];
									colors[inner][col] = colors[outer][col];
									colors[outer][col] = colorTmp;
								}

								stockNames[outer] = cells[outer][columnNames.length - 1];
								stockNames[inner] = cells[inner][columnNames.length - 1];
							}

					}

				} else if (selectedTab == 1) {
					// The watchlist is sorted only once every batch has arrived, and then the
					// whole of rowData is sorted, not only this reply.
					if (allRows != null && allRows.size() == AppState.watchList.size()) {
						for (int outer = 0; outer < watchSortKeys.length; outer++) {
							for (int inner = outer; inner < watchSortKeys.length; inner++)
								if (sortAscending == 0) {
									if (watchSortKeys[inner] > watchSortKeys[outer]) {
										int valueTmp = watchSortKeys[inner];
										watchSortKeys[inner] = watchSortKeys[outer];
										watchSortKeys[outer] = valueTmp;
										Object swapped = null;
										boolean done =
											false;
										
										for (int col = 0; col < columnNames.length; col++) {
											String cellTmp = rowData[inner][col];
											rowData[inner][col] = rowData[outer][col];
											rowData[outer][col] = cellTmp;
											int colorTmp = rowColors[inner][col];
											rowColors[inner][col] = rowColors[outer][col];
											rowColors[outer][col] = colorTmp;
										}

									}
								} else if (watchSortKeys[inner] < watchSortKeys[outer]) {
									int valueTmp = watchSortKeys[inner];
									watchSortKeys[inner] = watchSortKeys[outer];
									watchSortKeys[outer] = valueTmp;
									Object swapped = null;
									boolean done =
										false;
									for (int col = 0; col < columnNames.length; col++) {
										String cellTmp = rowData[inner][col];
										rowData[inner][col] = rowData[outer][col];
										rowData[outer][col] = cellTmp;
										int colorTmp = rowColors[inner][col];
										rowColors[inner][col] = rowColors[outer][col];
										rowColors[outer][col] = colorTmp;
									}

								}

						}

					}
				}
				dataReader.readUnsignedShort();
				removeChild(pageControl);
				// A full page turns wrap-around on and a shorter one turns it off. The watchlist
				// branch overrides this below.
				if (rowCount == pageSize)
					pageControl.setWrapAround(true);
				else
					pageControl.setWrapAround(false);
				pageControl.setHeaders(columnNames, false);
				// Keep requesting until the whole watchlist has been loaded
				if (allRows != null && allRows.size() != AppState.watchList.size())
					loadData(false);
				else
				if (allRows != null && allRows.size() == AppState.watchList.size()) {
					String pageCells[][];
					int pageColors[][];
					// The slice holds pageSize rows or whatever remains. With 25 rows, pageSize 10
					// and rowStart 20, it holds 5 rows and rowStart ends at 25.
					if (AppState.watchList.size() - rowStart > pageSize) {
						pageCells = new String[pageSize][columnNames.length];
						pageColors = new int[pageSize][columnNames.length];
					} else {
						pageCells = new String[AppState.watchList.size() - rowStart][columnNames.length];
						pageColors = new int[AppState.watchList.size() - rowStart][columnNames.length];
					}
					int src = rowStart;
					stockNames = new String[pageCells.length];
					for (int dst = 0; dst < pageCells.length; dst++) {
						for (int col = 0; col < columnNames.length; col++) {
							pageCells[dst][col] = rowData[src][col];
							pageColors[dst][col] = rowColors[src][col];
							stockNames[dst] = rowData[src][columnNames.length - 1];
						}

						rowStart++;
						src++;
					}

					// Wrap-around stays on while rows remain after this slice.
					if (rowStart < AppState.watchList.size())
						pageControl.setWrapAround(true);
					else
						pageControl.setWrapAround(false);
					pageControl.setData(pageCells, pageColors);
					pageControl.setColumnOffset(sortModes[periodIndex]);
					if (refreshPending) {
						refreshPending = false;
						pageControl.clampOffsets();
					}
					addAndActivateChild(pageControl);
				} else {
					// Recent and market tabs show the parsed rows directly.
					pageControl.setData(cells, colors);
					pageControl.setColumnOffset(sortModes[periodIndex]);
					if (refreshPending) {
						refreshPending = false;
						pageControl.clampOffsets();
					}
					addAndActivateChild(pageControl);
				}
				// Once data is shown, the title switches to the statistics name of the tab.
				titleBar.setTitle(statsTabNames[selectedTab]);
			}
			
		} catch (Exception exception) {
			Exception caught =  exception;
			exception.printStackTrace();
		}
		pendingPage.stopAnimation();
		removePopup(pendingPage);
	}

	public final void onExit() {
	}

	/**
	 * Keys 9 and 10 repeat the 7003 page-down and 7002 page-up paths and request a redraw; every
	 * key state then goes to the base class.
	 */
	public final void handleKeys(boolean keys[]) {
		if (keys[9]) {
			if (pageControl.pageDown()) {
				scrollOffset += pageSize;
				loadData(false);
				pageControl.scrollToTop();
			} else {
				setActiveChild(pageControl);
			}
			canvas.requestRedraw();
		} else if (keys[10]) {
			if (pageControl.pageUp()) {
				if (scrollOffset == 0 && pageControl.getSelectedIndex() == 0) {
					rowStart -= pageSize;
					if (rowStart < 0) {
						rowData = null;
						rowStart = 0;
					}
					loadData(true);
				} else if (scrollOffset > 0 && pageControl.getSelectedIndex() == 0) {
					if (rowStart == AppState.watchList.size()) {
						if (AppState.watchList.size() % pageSize > 0)
							rowStart -= AppState.watchList.size() % pageSize;
						else
							rowStart -= pageSize;
						rowStart -= pageSize;
					} else {
						rowStart -= 2 * pageSize;
					}
					scrollOffset -= pageSize;
					scrollOffset = scrollOffset >= 0 ? scrollOffset : 0;
					loadData(false);
				}
			} else {
				setActiveChild(pageControl);
			}
			canvas.requestRedraw();
		}
		super.handleKeys(keys);
	}
}
