/*
 * Shows one market's stock quotes as a paged, sortable table and lets the user switch market, sort
 * field, sort direction and visible columns. onEnter resolves the page id held in state to a
 * market, builds the menu, and calls requestData, which sends a 2955 request for one page starting
 * at startIndex. onResponse decodes the matching 2955 record into per-column text and colour
 * arrays, applies the saved column order, and puts the table back on screen. onResult and
 * handleKeys turn menu picks and paging input into changes of startIndex, sortIndex or sortOrder
 * followed by a new request, or into a switch to another scene. A five-minute mode swaps in
 * shorter headers, market lists and sort lists before any of these lookups run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Stock ranking page listing the quotes of one market, sorted by a chosen field.
 */
public final class RankListPage extends StockPage {
   /**
    * Built in onEnter. Its tag tells onResult which list a pick came from: -1 for the top-level
    * items, and 0 or 1 for the lists registered under those indices.
    */
   private SelectMenu menu;
   private ColumnSettingsPage columnSettings;
   private StatusBar statusBar;
   private SoftKeyBar softKeyBar;
   private ButtonBar buttonBar;
   /**
    * Removed from the page by every requestData call and added back only by onResponse, so it is
    * hidden while a request is outstanding.
    */
   private TableView table;
   

   /**
    * One string per row of the last response, in row order, so that a table row index picks the
    * matching entry.
    */
   private String[] codes = null;
   /**
    * The 17 entries match cell indices 0 to 16 as filled in onResponse. In five-minute mode they
    * are replaced by the four fiveMinuteHeaders.
    */
   private String[] headers;
   private String[] menuItems;
   /**
    * titles, marketNames, pageIds and marketCodes are parallel arrays indexed by marketIndex. For
    * example, index 2 gives page 4003, market code 11 and the name 上证Ａ股.
    */
   private String[] titles;
   private int[] pageIds;
   /**
    * Either 0 or 1. It is sent with each request, flipped by paging up from the very first row,
    * and reset to 0 when a new sort field is chosen.
    */
   private byte sortOrder;
   private int selectedIndex;

   /**
    * Sent as the first field of each request. A response whose market differs from this value is
    * ignored, so a late reply for another market does not overwrite the table.
    */
   private int marketCode;

   private int marketIndex;
   /**
    * Offset of the first row requested. It moves in steps of the page size held in selectedIndex
    * and is never allowed below 0.
    */
   private int startIndex;
   private String[] marketNames;
   private String[] bondTitles;
   private String[] bondMenuItems;
   private int[] marketCodes;
   /**
    * Parallel to sortNames. sortIndex picks the field byte that requestData sends.
    */
   private int[] sortFields;
   private int sortIndex;
   /**
    * For each display slot, the header index to show there. A negative entry hides that slot. When
    * null, all headers are shown in their natural order.
    */
   private int[] columnOrder;
   private String[] sortNames;
   /**
    * Set when paging back through message 2002, and cleared by the next onResponse after it calls
    * clampOffsets on the table.
    */
   private boolean clampPending;
   private boolean fiveMinuteMode;
   private String[] fiveMinuteHeaders;
   private String[] fiveMinuteMarketNames;
   private String[] fiveMinuteTitles;
   private String[] fiveMinuteSortNames;
   private int[] fiveMinuteSortFields;

   /**
    * Same setup as the two-argument constructor, with five-minute mode off.
    */
   public RankListPage(int pageId) {
      super(pageId);
      this.headers = new String[]{"股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "振幅%", "涨速%", "换手%", "量比", "委比%", "市盈", "市净", "代码"};
      this.menuItems = new String[]{"沪深市场", "排序方式", "大盘指数", "上证重指", "全球指数", "股指/期货", "开放基金", "港股行情", "外汇市场", "字段设定"};
      this.titles = new String[]{"排行-沪深Ａ股", "排行-创业板股", "排行-上证Ａ股", "排行-上证Ｂ股", "排行-上证退市", "排行-上证风险", "排行-深证Ａ股", "排行-深证Ｂ股", "排行-深证H股", "排行-深证退市", "排行-深证三板", "排行-中关村三板", "排行-上证国债", "排行-深证国债", "排行-上证基金", "排行-深证基金", "排行-ETF基金", "排行-LOF基金", "排行-中小企业"};
      this.marketNames = new String[]{"沪深Ａ股", "创业板股", "上证Ａ股", "上证Ｂ股", "上证退市", "上证风险", "深证Ａ股", "深证Ｂ股", "深证H股", "深证退市", "深三板", "中关村三板", "上证国债", "深证国债", "上证基金", "深证基金", "ETF基金", "LOF基金", "中小企业"};
      // Page ids for the full market list. onEnter looks up state here to find marketIndex.
      this.pageIds = new int[]{4002, 4012, 4003, 4004, 4019, 4020, 4005, 4006, 4021, 4022, 4017, 4018, 4007, 4008, 4009, 4010, 4015, 4016, 4011};
      this.marketCodes = new int[]{0, 25, 11, 12, 4, 5, 21, 22, 111, 6, 28, 29, 13, 23, 14, 24, 15, 16, 1};
      this.bondTitles = new String[]{"上证国债 ", "深证国债 "};
      this.bondMenuItems = new String[]{"沪深国债", "排序方式", "字段设定"};
      this.sortNames = new String[]{"涨幅", "最新", "振幅", "涨速", "换手", "量比", "委比", "市盈", "市净"};
      // Parallel to sortNames. For example, sortIndex 3 (涨速) sends field 25.
      this.sortFields = new int[]{1, 4, 22, 25, 21, 20, 26, 23, 24};
      this.selectedIndex = AppState.defaultRows;
      this.fiveMinuteHeaders = new String[]{"股票名称", "最新", "5分钟%", "涨幅%"};
      this.fiveMinuteMarketNames = new String[]{"沪深Ａ股", "创业板股", "上证Ａ股", "上证Ｂ股", "深证Ａ股", "深证Ｂ股", "上证国债", "深证国债", "上证基金", "深证基金", "ETF基金", "LOF基金", "中小企业"};
      this.fiveMinuteTitles = new String[]{"5分钟-沪深Ａ股", "5分钟-创业板股", "5分钟-上证Ａ股", "5分钟-上证Ｂ股", "5分钟-深证Ａ股", "5分钟-深证Ｂ股", "5分钟-上证国债", "5分钟-深证国债", "5分钟-上证基金", "5分钟-深证基金", "5分钟-ETF基金", "5分钟-LOF基金", "5分钟-中小企业"};
      this.fiveMinuteSortNames = new String[]{"涨速", "涨幅"};
      // Parallel to fiveMinuteSortNames, so the five-minute menu offers only the two fields 25 and
      // 1.
      this.fiveMinuteSortFields = new int[]{25, 1};
      this.fiveMinuteMode = false;
   }

   /**
    * Stores fiveMinute for onEnter. The array swap it triggers happens there, not here.
    */
   public RankListPage(int pageId, boolean fiveMinute) {
      super(pageId);
      this.headers = new String[]{"股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "振幅%", "涨速%", "换手%", "量比", "委比%", "市盈", "市净", "代码"};
      this.menuItems = new String[]{"沪深市场", "排序方式", "大盘指数", "上证重指", "全球指数", "股指/期货", "开放基金", "港股行情", "外汇市场", "字段设定"};
      this.titles = new String[]{"排行-沪深Ａ股", "排行-创业板股", "排行-上证Ａ股", "排行-上证Ｂ股", "排行-上证退市", "排行-上证风险", "排行-深证Ａ股", "排行-深证Ｂ股", "排行-深证H股", "排行-深证退市", "排行-深证三板", "排行-中关村三板", "排行-上证国债", "排行-深证国债", "排行-上证基金", "排行-深证基金", "排行-ETF基金", "排行-LOF基金", "排行-中小企业"};
      this.marketNames = new String[]{"沪深Ａ股", "创业板股", "上证Ａ股", "上证Ｂ股", "上证退市", "上证风险", "深证Ａ股", "深证Ｂ股", "深证H股", "深证退市", "深三板", "中关村三板", "上证国债", "深证国债", "上证基金", "深证基金", "ETF基金", "LOF基金", "中小企业"};
      this.pageIds = new int[]{4002, 4012, 4003, 4004, 4019, 4020, 4005, 4006, 4021, 4022, 4017, 4018, 4007, 4008, 4009, 4010, 4015, 4016, 4011};
      this.marketCodes = new int[]{0, 25, 11, 12, 4, 5, 21, 22, 111, 6, 28, 29, 13, 23, 14, 24, 15, 16, 1};
      this.bondTitles = new String[]{"上证国债 ", "深证国债 "};
      this.bondMenuItems = new String[]{"沪深国债", "排序方式", "字段设定"};
      this.sortNames = new String[]{"涨幅", "最新", "振幅", "涨速", "换手", "量比", "委比", "市盈", "市净"};
      this.sortFields = new int[]{1, 4, 22, 25, 21, 20, 26, 23, 24};
      this.selectedIndex = AppState.defaultRows;
      this.fiveMinuteHeaders = new String[]{"股票名称", "最新", "5分钟%", "涨幅%"};
      this.fiveMinuteMarketNames = new String[]{"沪深Ａ股", "创业板股", "上证Ａ股", "上证Ｂ股", "深证Ａ股", "深证Ｂ股", "上证国债", "深证国债", "上证基金", "深证基金", "ETF基金", "LOF基金", "中小企业"};
      this.fiveMinuteTitles = new String[]{"5分钟-沪深Ａ股", "5分钟-创业板股", "5分钟-上证Ａ股", "5分钟-上证Ｂ股", "5分钟-深证Ａ股", "5分钟-深证Ｂ股", "5分钟-上证国债", "5分钟-深证国债", "5分钟-上证基金", "5分钟-深证基金", "5分钟-ETF基金", "5分钟-LOF基金", "5分钟-中小企业"};
      this.fiveMinuteSortNames = new String[]{"涨速", "涨幅"};
      this.fiveMinuteSortFields = new int[]{25, 1};
      this.fiveMinuteMode = fiveMinute;
   }

   public final void onEnter() {
      this.columnSettings = new ColumnSettingsPage(this.headers, this.columnOrder, 6000, this);
      this.softKeyBar = new SoftKeyBar(1000, AppState.navButtonB, "选择", "返回");
      this.addAndActivateChild(this.softKeyBar);
      // pendingPage is shown as a popup by requestData and removed by onResponse.
      this.pendingPage = new ProgressBar();
      this.addChild(this.pendingPage);
      this.statusBar = new StatusBar(AppState.navButtonA, "涨跌排行");
      // The swap must come before the pageIds lookup below. The five-minute lists have 13 entries
      // instead of 19, so the same page id can map to a different index.
      if (this.fiveMinuteMode) {
         this.statusBar.setTitle("5分钟涨幅");
         this.headers = this.fiveMinuteHeaders;
         this.titles = this.fiveMinuteTitles;
         this.sortNames = this.fiveMinuteSortNames;
         this.sortFields = this.fiveMinuteSortFields;
         this.marketNames = this.fiveMinuteMarketNames;
         this.pageIds = new int[]{4002, 4012, 4003, 4004, 4005, 4006, 4007, 4008, 4009, 4010, 4015, 4016, 4011};
         this.marketCodes = new int[]{0, 25, 11, 12, 21, 22, 13, 23, 14, 24, 15, 16, 1};
      }

      this.addChild(this.statusBar);
      if (AppState.layoutType == 1) {
         this.buttonBar = new ButtonBar(AppState.navButtonS, 7000);
      } else {
         this.buttonBar = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
      }

      // A missing or empty saved value leaves columnOrder as it is, which is null on first entry,
      // so every column is shown.
      RmsStore store = new RmsStore("dazhihui");
      String saved;
      if ((saved = store.getString("CASH_RF_SET")) != null && saved.length() > 0) {
         this.columnOrder = StockUtils.parseIntArray(saved);
      }

      // State 4000 stops here: no table, no menu and no request are built.
      switch(this.state) {
      case 4000:
         return;
      default:
         // If state matches no entry, marketIndex and marketCode keep their initial 0, which
         // selects the first market in both the full and the five-minute lists.
         for(int index = 0; index < this.pageIds.length; ++index) {
            if (this.pageIds[index] == this.state) {
               this.marketIndex = index;
               this.marketCode = this.marketCodes[this.marketIndex];
               break;
            }
         }

         if (AppState.layoutType == 1) {
            this.buttonBar = new ButtonBar(AppState.navButtonS, 7000);
            this.addChild(this.buttonBar);
         } else {
            this.buttonBar = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
            this.addChild(this.buttonBar);
            this.addPopup(this.buttonBar);
         }

         this.statusBar.setTitle(this.marketNames[this.marketIndex]);
         this.softKeyBar.setLeftLabel("菜单");
         // Created here but not added as a child. onResponse adds and activates it once data has
         // arrived.
         this.table = new TableView(2000, (byte)0);
         this.menu = new SelectMenu(this, 2101, 3000);
         this.menu.setItems(this.menuItems, true);
         // The market list is attached under index 0 with the current market focused. The sort
         // list goes under index 1. These indices come back as the menu tag in onResult.
         this.menu.addItemWithFocus(this.marketNames, 0, this.marketIndex);
         this.menu.addItem(this.sortNames, 1);
         this.requestData();
         break;
      // The two bond pages use the shorter three-item menu and fixed market codes, 13 for 4013 and
      // 23 for 4014, instead of the pageIds lookup.
      case 4013:
         if (AppState.layoutType == 1) {
            this.buttonBar = new ButtonBar(AppState.navButtonS, 7000);
            this.addChild(this.buttonBar);
         } else {
            this.buttonBar = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
            this.addChild(this.buttonBar);
            this.addPopup(this.buttonBar);
         }

         this.softKeyBar.setLeftLabel("菜单");
         this.table = new TableView(2000, (byte)0);
         this.menu = new SelectMenu(this, 2101, 3000);
         this.menu.setItems(this.bondMenuItems, true);
         this.menu.addItemWithFocus(this.bondTitles, 0, this.marketIndex);
         this.menu.addItem(this.sortNames, 1);
         this.statusBar.setTitle("上海国债");
         this.marketCode = 13;
         this.requestData();
         break;
      case 4014:
         if (AppState.layoutType == 1) {
            this.buttonBar = new ButtonBar(AppState.navButtonS, 7000);
            this.addChild(this.buttonBar);
         } else {
            this.buttonBar = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
            this.addChild(this.buttonBar);
            this.addPopup(this.buttonBar);
         }

         this.softKeyBar.setLeftLabel("菜单");
         this.table = new TableView(2000, (byte)0);
         this.menu = new SelectMenu(this, 2101, 3000);
         this.menu.setItems(this.bondMenuItems, true);
         this.menu.addItemWithFocus(this.bondTitles, 0, this.marketIndex);
         this.menu.addItem(this.sortNames, 1);
         this.statusBar.setTitle("深证国债");
         this.marketCode = 23;
         this.requestData();
      }

   }

   /** Requests one page of the ranking from the server. */
   private void requestData() {
      // The progress popup replaces the table until onResponse removes the popup and adds the
      // table back.
      this.pendingPage.startAnimation();
      this.addPopup(this.pendingPage);
      this.removeChild(this.table);
      ByteWriter writer;
      (writer = new ByteWriter(2955)).writeShort(this.marketCode);
      writer.writeShort(511);
      writer.writeByte(this.sortFields[this.sortIndex]);
      writer.writeByte(this.sortOrder);
      writer.writeShort(this.startIndex);
      // selectedIndex holds the page size taken from AppState.defaultRows. It is sent as the row
      // count and is also used as the paging step.
      writer.writeShort(this.selectedIndex);
      // The packet is tagged with state and registered before it is sent.
      PacketBuilder packet = new PacketBuilder(writer, this.state);
      this.registerRequest(packet);
      this.sendMessage(packet);
      writer.close();
   }

   public final void paint(Graphics g) {
      super.paint(g);
   }

   /** Called when this page receives a child widget result or screen response. */
   public final void onResult(Message m) {
      // Types 1006 and 2006 go to the detail page at the end of this method. Types 1008, 2008 and
      // 4008 remove this scene. All other types are handled in the chain below.
      if (m.getType() != 1006 && m.getType() != 2006) {
         if (m.getType() != 1008 && m.getType() != 2008 && m.getType() != 4008) {
            if (m.getType() == 1007) {
               if (this.state == 4000) {
                  super.canvas.setScene(new RankListPage(this.pageIds[((SelectableListPanel)null).getSelectedIndex()], this.fiveMinuteMode));
               } else {
                  super.canvas.setScene(this.menu);
               }
            } else if (m.getType() == 2007) {
               super.canvas.setScene(this.menu);
            } else if (m.getType() == 2002) {
               // Paging back from the first row of the first page flips the sort direction and
               // reloads instead of moving. From a later page it steps back one page. For example,
               // with 20 rows per page, 20 goes to 0 and 10 is clamped from -10 to 0.
               if (this.startIndex == 0 && this.table.getSelectedIndex() == 0) {
                  this.setActiveChild(this.table);
                  if (this.sortOrder == 1) {
                     this.sortOrder = 0;
                  } else {
                     this.sortOrder = 1;
                  }

                  this.requestData();
               } else if (this.startIndex > 0 && this.table.getSelectedIndex() == 0) {
                  this.startIndex -= this.selectedIndex;
                  this.startIndex = this.startIndex < 0 ? 0 : this.startIndex;
                  this.requestData();
                  this.clampPending = true;
               }
            } else if (m.getType() == 2003) {
               // Pages forward by one page size. For example, 0 becomes 20 with 20 rows per page.
               // The table scrolls to its top so the new page starts at its first row.
               this.startIndex += this.selectedIndex;
               this.requestData();
               this.table.scrollToTop();
            } else if (m.getType() == 3000) {
               if (this.menu.getTag() == -1) {
                  // The bond menu has three items, and only index 2 (字段设定) acts here. The market
                  // and sort lists return under tags 0 and 1.
                  if (this.state == 4013 || this.state == 4014) {
                     if (this.menu.getSelectedIndex() == 2) {
                        this.columnSettings = new ColumnSettingsPage(this.headers, this.columnOrder, 6000, this);
                        super.canvas.setScene(this.columnSettings);
                        return;
                     }

                     return;
                  }

                  // Indices 0 and 1 hold sub-lists and fall to the default case. Indices 2 to 8
                  // replace this scene with another screen, and 9 opens column settings.
                  switch(this.menu.getSelectedIndex()) {
                  case 2:
                     super.canvas.removeScene(this, true);
                     super.canvas.setScene(new MarketScreen(1200));
                     break;
                  case 3:
                     super.canvas.removeScene(this, true);
                     super.canvas.setScene(new StockIndexPage(5012));
                     break;
                  case 4:
                     super.canvas.removeScene(this, true);
                     super.canvas.setScene(new QuoteMarketScreen(5001));
                     break;
                  case 5:
                     super.canvas.removeScene(this, true);
                     super.canvas.setScene(new StockListScreen());
                     break;
                  case 6:
                     super.canvas.removeScene(this, true);
                     super.canvas.setScene(new FundPage(2601));
                     break;
                  case 7:
                     super.canvas.removeScene(this, true);
                     super.canvas.setScene(new QuoteMarketScreen(5006));
                     break;
                  case 8:
                     super.canvas.removeScene(this, true);
                     super.canvas.setScene(new QuoteMarketScreen(5002));
                     break;
                  case 9:
                     this.columnSettings = new ColumnSettingsPage(this.headers, this.columnOrder, 6000, this);
                     super.canvas.setScene(this.columnSettings);
                     break;
                  default:
                     break;
                  }
               } else if (this.menu.getTag() == 0) {
                  // This scene is removed before the new ranking page is set, so switching markets
                  // does not stack pages.
                  super.canvas.removeScene(this, true);
                  if (this.state == 4013 || this.state == 4014) {
                     if (this.menu.getSelectedIndex() == 0) {
                        super.canvas.setScene(new RankListPage(4013, this.fiveMinuteMode));
                        return;
                     }

                     if (this.menu.getSelectedIndex() == 1) {
                        super.canvas.setScene(new RankListPage(4014, this.fiveMinuteMode));
                        return;
                     }

                     return;
                  }

                  // pageIds is the five-minute list in that mode, so it lines up with the market
                  // names the menu showed.
                  super.canvas.setScene(new RankListPage(this.pageIds[this.menu.getSelectedIndex()], this.fiveMinuteMode));
               } else if (this.menu.getTag() == 1) {
                  // A new sort field always starts in order 0.
                  this.sortIndex = this.menu.getSelectedIndex();
                  this.sortOrder = 0;
                  this.requestData();
                  this.table.scrollToTop();
                  // Runs only with the full 17-column headers. The column offset is set to the
                  // index, minus one, of the first header starting with the sort name. For
                  // example, 涨幅 matches header 2 (涨幅%), giving offset 1, and 市盈 matches header 14,
                  // giving offset 13. No match gives 0.
                  if (this.headers.length != this.fiveMinuteHeaders.length) {
                     TableView view = this.table;
                     String sortName = this.sortNames[this.sortIndex];
                     int column = 0;
                     int sortColumn;
                     while (true) {
                        if (column >= this.headers.length) {
                           sortColumn = 0;
                           break;
                        }

                        if (this.headers[column].startsWith(sortName)) {
                           sortColumn = column - 1;
                           break;
                        }

                        ++column;
                     }

                     view.setColumnOffset(sortColumn);
                  }
               } else if (this.menu.getTag() == 10) {
                  // Tag 10 picks are matched by their visible text. Every branch except 设置 first
                  // resets the scene stack to scene 1000.
                  if (this.menu.getSelectedText().equals("首页")) {
                     super.canvas.replaceAllScenes(1000, true);
                  } else if (this.menu.getSelectedText().equals("功能表")) {
                     super.canvas.replaceAllScenes(1000, true);
                     super.canvas.setScene(new HomeScreen(1001));
                  } else if (this.menu.getSelectedText().equals("委托")) {
                     super.canvas.replaceAllScenes(1000, true);
                     if (AccountUtil.hasSession()) {
                        super.canvas.setScene(new TradeMenuScreen());
                     } else {
                        super.canvas.setScene(new CouponListScreen(5500));
                     }
                  } else if (this.menu.getSelectedText().equals("社区")) {
                     super.canvas.replaceAllScenes(1000, true);
                     super.canvas.setScene(new BrowserPage(6000, StockPage.buildUrl(AppState.token), null));
                  } else if (this.menu.getSelectedText().equals("设置")) {
                     super.canvas.removeScene(this, true);
                     super.canvas.setScene(new SettingsPage(920));
                  }
               }
            } else if (m.getType() != 4007 && m.getType() != 4006) {
               // 7004 and 7005 scroll the table sideways by one column and give it focus.
               if (m.getType() == 7004) {
                  this.table.scrollLeft();
                  this.setActiveChild(this.table);
               } else {
                  if (m.getType() == 7005) {
                     this.table.scrollRight();
                     this.setActiveChild(this.table);
                     return;
                  }

                  // This is the same page-back rule as message 2002, except that it runs only when
                  // table.pageUp() returns true. When pageUp() returns false the table just takes
                  // focus.
                  if (m.getType() == 7002) {
                     if (!this.table.pageUp()) {
                        this.setActiveChild(this.table);
                        return;
                     }

                     if (this.startIndex == 0 && this.table.getSelectedIndex() == 0) {
                        if (this.sortOrder == 1) {
                           this.sortOrder = 0;
                        } else {
                           this.sortOrder = 1;
                        }

                        this.requestData();
                        return;
                     }

                     if (this.startIndex > 0 && this.table.getSelectedIndex() == 0) {
                        this.startIndex -= this.selectedIndex;
                        this.startIndex = this.startIndex < 0 ? 0 : this.startIndex;
                        this.requestData();
                        return;
                     }

                     return;
                  }

                  // Advances to the next page only when table.pageDown() returns true. Otherwise
                  // the table just takes focus.
                  if (m.getType() == 7003) {
                     if (!this.table.pageDown()) {
                        this.setActiveChild(this.table);
                        return;
                     }

                     this.startIndex += this.selectedIndex;
                     this.requestData();
                     this.table.scrollToTop();
                     return;
                  }

                  // 6000 is the id given to ColumnSettingsPage. Its flags become the new column
                  // order, are saved under the same key that onEnter reads, and the table is reset
                  // and reloaded so the new layout takes effect.
                  if (m.getType() == 6000) {
                     this.columnOrder = this.columnSettings.flags;
                     (new RmsStore("dazhihui")).putString("CASH_RF_SET", StockUtils.intArrayToString(this.columnOrder));
                     this.removeChild(this.table);
                     this.table.reset();
                     this.requestData();
                  }
               }
            } else {
               super.canvas.setScene(new RankListPage(this.pageIds[((SelectableListPanel)null).getSelectedIndex()], this.fiveMinuteMode));
            }
         } else {
            super.canvas.removeScene(this, true);
         }
      } else {
         // codes is filled row by row in the same order as the table, so the selected table index
         // picks the matching code. areaNames is given this same array.
         AppState.selectedName = this.codes[this.table.getSelectedIndex()];
         // This is the first visible cell of the selected row. With a saved column order it is
         // whichever column is placed first.
         AppState.selectedCode = this.table.getSelectedRow()[0];
         AppState.areaNames = this.codes;
         super.canvas.setScene(new StockDetailPage((byte)0));
      }
   }

   /**
    * Handles the server response containing the ranking rows for this page.
    */
   public final void onResponse(ResponseData response) {
      // The popup is dismissed here, before parsing, so the early return for a foreign market or a
      // parse exception does not leave it on screen.
      super.onResponse(response);
      this.pendingPage.stopAnimation();
      this.removePopup(this.pendingPage);

      try {
         byte[] data;
         // Only record 2955 is handled. A response without it leaves the table unchanged.
         if ((data = response.getRecord(2955)) != null) {
            DataReader r = new DataReader(data);
            int market;
            if ((market = r.readUnsignedShort()) != this.marketCode) {
               return;
            }

            // Each response has four header shorts (field mask, total count, row count) before the
            // rows, and the market is checked first.
            int fieldMask = r.readUnsignedShort();
            int totalCount = r.readUnsignedShort();
            int rowCount = r.readUnsignedShort();
            // Sized to the current headers: 17 columns normally, or 4 in five-minute mode, where
            // only cells 0 to 3 are filled.
            String[][] cells = new String[rowCount][this.headers.length];
            this.codes = new String[rowCount];
            int[][] colors = new int[rowCount][this.headers.length];

            for(int row = 0; row < rowCount; ++row) {
               this.codes[row] = r.readUtf();
               cells[row][0] = r.readUtf();
               colors[row][0] = 16776960;
               // This gives the number of decimals for the price fields. The byte after it is read
               // only to advance the stream.
               int decimals = r.readByte();
               r.readByte();
               int prevClose = r.readIntLittle();
               int open = r.readIntLittle();
               int latest = r.readIntLittle();
               int high = r.readIntLittle();
               int low = r.readIntLittle();
               int amount = r.readIntLittle();
               // Rows for market 105 carry one more short, which is skipped.
               if (market == 105) {
                  r.readUnsignedShort();
               }

               int volume = 0;
               // Each mask bit gates a block of fields, in bit order. Blocks are read even when
               // their values are thrown away, because skipping one would shift every later read
               // in the row.
               if ((fieldMask & 1) == 1) {
                  r.readUnsignedShort();
                  volume = r.readIntLittle();
               }

               if ((fieldMask >> 1 & 1) == 1) {
                  r.readIntLittle();
               }

               if ((fieldMask >> 2 & 1) == 1) {
                  r.readIntLittle();
               }

               int volumeRatio = 0;
               if ((fieldMask >> 3 & 1) == 1) {
                  volumeRatio = r.readUnsignedShort();
               }

               int turnoverRate = 0;
               if ((fieldMask >> 4 & 1) == 1) {
                  turnoverRate = r.readUnsignedShort();
               }

               int riseSpeed = 0;
               if ((fieldMask >> 5 & 1) == 1) {
                  riseSpeed = r.readShort();
               }

               int orderRatio = 0;
               if ((fieldMask >> 6 & 1) == 1) {
                  orderRatio = r.readShort();
               }

               int highlight = 0;
               if ((fieldMask >> 7 & 1) == 1) {
                  highlight = r.readByte();
               }

               int priceEarnings = 0;
               int priceToBook = 0;
               if ((fieldMask >> 8 & 1) == 1) {
                  priceEarnings = r.readIntLittle();
                  priceToBook = r.readIntLittle();
               }

               if ((fieldMask >> 9 & 1) == 1) {
                  r.readIntLittle();
                  r.readIntLittle();
               }

               if ((fieldMask >> 10 & 1) == 1) {
                  r.readIntLittle();
                  r.readIntLittle();
                  r.readIntLittle();
                  r.readIntLittle();
               }

               if ((fieldMask >> 11 & 1) == 1) {
                  r.readUnsignedShort();
                  r.readUnsignedShort();
                  r.readIntLittle();
                  r.readIntLittle();
                  r.readIntLittle();
                  r.readByte();
                  r.readByte();
               }

               // A nonzero flag gives the name cell its second fixed colour in place of the
               // default set above.
               if (highlight != 0) {
                  colors[row][0] = 16777215;
               }

               cells[row][1] = TextUtil.formatOrDash(latest, decimals);
               // The colour comes from comparing latest with prevClose and is reused for the
               // change cells of the same row.
               colors[row][1] = TextUtil.diffColor(latest, prevClose);
               if (this.fiveMinuteMode) {
                  // The value is passed as riseSpeed plus 10000 over 10000, the same
                  // value-over-base form as the latest-over-previous-close call. For example,
                  // riseSpeed 150 becomes 10150 over 10000.
                  cells[row][2] = TextUtil.formatPercentValue(riseSpeed + 10000, 10000);
                  // A dash result is shown as "0" when the open price is nonzero.
                  if (cells[row][2].equals("-") && open != 0) {
                     cells[row][2] = "0";
                  }

                  colors[row][2] = TextUtil.signColor(riseSpeed);
                  cells[row][3] = TextUtil.formatPercentValue(latest, prevClose);
                  colors[row][3] = colors[row][1];
               } else {
                  cells[row][2] = TextUtil.formatPercentValue(latest, prevClose);
                  colors[row][2] = colors[row][1];
                  cells[row][3] = TextUtil.formatDifference(latest, prevClose, decimals);
                  colors[row][3] = colors[row][1];
                  cells[row][4] = TextUtil.formatOrDash(prevClose, decimals);
                  colors[row][4] = 16777215;
                  // The volume and amount integers are decoded with decodePacked before
                  // formatting. The amount is then scaled by 10000 as a long.
                  cells[row][5] = StockUtils.formatAmount(TextUtil.decodePacked(volume));
                  colors[row][5] = 16776960;
                  cells[row][6] = StockUtils.formatAmount(TextUtil.decodePacked(amount) * 10000L);
                  colors[row][6] = 65535;
                  cells[row][7] = TextUtil.formatOrDash(high, decimals);
                  colors[row][7] = TextUtil.diffColor(high, prevClose);
                  cells[row][8] = TextUtil.formatOrDash(low, decimals);
                  colors[row][8] = TextUtil.diffColor(low, prevClose);
                  // The day's range is added to prevClose so the same ratio formatter works on it.
                  // For example, high 1050, low 980 and prevClose 1000 give 1070 over 1000.
                  cells[row][9] = TextUtil.formatPercentValue(high - low + prevClose, prevClose);
                  colors[row][9] = 16777215;
                  cells[row][10] = TextUtil.formatPercentValue(riseSpeed + 10000, 10000);
                  colors[row][10] = TextUtil.signColor(riseSpeed);
                  cells[row][11] = TextUtil.formatPercentValue(turnoverRate + 10000, 10000);
                  colors[row][11] = 16776960;
                  cells[row][12] = TextUtil.formatPercentValue(volumeRatio + 10000, 10000);
                  colors[row][12] = 16777215;
                  cells[row][13] = TextUtil.formatPercentValue(orderRatio + 10000, 10000);
                  colors[row][13] = TextUtil.signColor(orderRatio);
                  cells[row][14] = TextUtil.formatOrDash(priceEarnings, 2);
                  colors[row][14] = 16776960;
                  cells[row][15] = TextUtil.formatOrDash(priceToBook, 2);
                  colors[row][15] = 16777215;
                  cells[row][16] = this.codes[row];
                  colors[row][16] = 16776960;
               }
            }

            // Wrap-around is turned on only for a full page that is not the whole list, that is,
            // when more rows may follow. For example, 20 rows of 120 enables it, and 20 of 20 does
            // not.
            if (rowCount == this.selectedIndex && rowCount != totalCount) {
               this.table.setWrapAround(true);
            } else {
               this.table.setWrapAround(false);
            }

            // Each non-negative entry of columnOrder names the source column for the next visible
            // slot. For example, 0, 2, 1 followed by negatives shows the name, then 涨幅%, then 最新.
            // columnOrder needs at least headers.length entries.
            if (this.columnOrder != null) {
               Vector visible = new Vector();

               for(int column = 0; column < this.headers.length; ++column) {
                  if (this.columnOrder[column] >= 0) {
                     visible.addElement(this.headers[this.columnOrder[column]]);
                  }
               }

               String[] visibleHeaders = new String[visible.size()];
               visible.copyInto(visibleHeaders);
               String[][] visibleCells = new String[cells.length][visibleHeaders.length];
               int[][] visibleColors = new int[cells.length][visibleHeaders.length];

               for(int row = 0; row < cells.length; ++row) {
                  int target = 0;

                  for(int column = 0; column < this.headers.length; ++column) {
                     if (this.columnOrder[column] >= 0) {
                        visibleCells[row][target] = cells[row][this.columnOrder[column]];
                        visibleColors[row][target] = colors[row][this.columnOrder[column]];
                        ++target;
                     }
                  }
               }

               this.table.setHeaders(visibleHeaders, false);
               this.table.setData(visibleCells, visibleColors);
            } else {
               this.table.setHeaders(this.headers, false);
               this.table.setData(cells, colors);
            }

            if (this.clampPending) {
               this.clampPending = false;
               this.table.clampOffsets();
            }

            // This returns the table that requestData removed and gives it focus.
            this.addAndActivateChild(this.table);
            // Bond pages take their title from bondTitles. All others use titles at marketIndex,
            // which follows the five-minute list in that mode.
            if (this.state == 4013) {
               this.statusBar.setTitle(this.bondTitles[0]);
            } else if (this.state == 4014) {
               this.statusBar.setTitle(this.bondTitles[1]);
            } else {
               this.statusBar.setTitle(this.titles[this.marketIndex]);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.pendingPage.stopAnimation();
      this.removePopup(this.pendingPage);
   }

   /**
    * Handles the paging keys for this page.
    */
   public final void handleKeys(boolean[] keys) {
      // Flag 9 runs the same page-forward step as message 7003, and flag 10 the same page-back and
      // sort-flip step as 7002. Both ask for a redraw, and all keys are then passed on to the
      // superclass.
      if (keys[9]) {
         if (this.table.pageDown()) {
            this.startIndex += this.selectedIndex;
            this.requestData();
            this.table.scrollToTop();
         } else {
            this.setActiveChild(this.table);
         }

         super.canvas.requestRedraw();
      } else if (keys[10]) {
         if (this.table.pageUp()) {
            if (this.startIndex == 0 && this.table.getSelectedIndex() == 0) {
               if (this.sortOrder == 1) {
                  this.sortOrder = 0;
               } else {
                  this.sortOrder = 1;
               }

               this.requestData();
            } else if (this.startIndex > 0 && this.table.getSelectedIndex() == 0) {
               this.startIndex -= this.selectedIndex;
               this.startIndex = this.startIndex < 0 ? 0 : this.startIndex;
               this.requestData();
            }
         } else {
            this.setActiveChild(this.table);
         }

         super.canvas.requestRedraw();
      }

      super.handleKeys(keys);
   }

   /**
    * Called when this page leaves the screen.
    */
   public final void onExit() {
   }
}
