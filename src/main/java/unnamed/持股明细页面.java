/*
 * Shows holdings in a paged, scrollable table. onEnter builds the UI, and requestPage asks for
 * maxRows rows starting at offset. onResponse fills the table and adds a previous or next marker
 * row when more data lies before or after the page. Choosing a marker row moves offset by maxRows
 * and requests again, while choosing a data row opens an EntrustPage with that row's stock code.
 * headers and keys are parallel arrays, and keys[i] names the field shown in column i.
 */
package unnamed;

public final class 持股明细页面 extends StockPage {
   private StatusBar 顶栏;
   private SoftKeyBar 底栏;
   private ScrollTable 持股表格;
   private AlertScreen 提示框;
   private ButtonBar 按钮栏;
   /**
    * Total row count from reply field 1289, compared with offset + maxRows to decide whether a
    * next marker row is shown.
    */
   private int ptr = 0;
   private String[] headers;
   private String[] keys;
   /**
    * Number of data rows in the last reply; while it is 0, confirm does nothing.
    */
   private int length;
   /**
    * The last parsed reply, used to look up the stock code of the selected row.
    */
   private DataRecord result;
   private int maxRows;
   private int offset;

   public 持股明细页面() {
      super(3012);
      // Server-supplied headers and keys replace the defaults when present; keys must have at
      // least as many entries as headers, since rows are filled by header index.
      this.headers = LoginPage.serverValuesC == null ? new String[]{"股票名称", "股票余额", "可用股数", "最新价", "成本价", "买卖盈亏", "股票市值", "股票代码"} : LoginPage.serverValuesC;
      this.keys = LoginPage.serverKeysC == null ? new String[]{"1037", "1060", "1061", "1181", "1062", "1064", "1065", "1036"} : LoginPage.serverKeysC;
      this.length = 0;
      this.maxRows = AppState.defaultRows;
      this.offset = 0;
   }

   public final void onEnter() {
      this.底栏 = new SoftKeyBar(1000, AppState.navButtonB, "卖出", "返回");
      this.addAndActivateChild(this.底栏);
      this.pendingPage = new ProgressBar();
      this.addChild(this.pendingPage);
      this.顶栏 = new StatusBar(AppState.navButtonA, "持股明细", false);
      this.addChild(this.顶栏);
      this.持股表格 = new ScrollTable(1000, 2);
      this.持股表格.setHeaders(this.headers, false);
      this.持股表格.setCaption(" 读取中...... ");
      this.addAndActivateChild(this.持股表格);
      if (AppState.layoutType == 1) {
         this.按钮栏 = new ButtonBar(AppState.navButtonS, 7000);
         this.addChild(this.按钮栏);
      }

      this.requestPage();
   }

   private void requestPage() {
      // Stopping before starting restarts the progress animation if an earlier request left it
      // running.
      this.pendingPage.stopAnimation();
      this.pendingPage.startAnimation();
      this.addPopup(this.pendingPage);
      // Field 1206 carries offset and 1277 carries maxRows, while 1019 and 1036 are sent empty.
      DataRecord request = AccountUtil.buildSession("11146").put("1019", "").put("1036", "").putInt("1206", this.offset).putInt("1277", this.maxRows);
      Packet[] packets = new Packet[]{new Packet(request.toBytes())};
      PacketBuilder builder = new PacketBuilder(packets, 21000, this.state);
      // onResponse processes replies only when RequestSender.getPriority() is 2, the same value
      // passed here.
      this.sendWithCode(builder, 2);
   }

   public final void onResult(Message msg) {
      if (msg.getType() != 1007 && msg.getType() != 1006) {
         if (msg.getType() == 1008) {
            this.canvas.removeScene(this, true);
         } else if (msg.getType() == 7004) {
            this.持股表格.scrollColumnLeft();
            this.setActiveChild(this.持股表格);
         } else if (msg.getType() == 7005) {
            this.持股表格.scrollColumnRight();
            this.setActiveChild(this.持股表格);
         } else if (msg.getType() == 7002) {
            this.持股表格.scrollUp();
            this.setActiveChild(this.持股表格);
         } else if (msg.getType() == 7003) {
            this.持股表格.scrollDown();
            this.setActiveChild(this.持股表格);
         }

      } else if (this.length == 0) {
         ;
      } else if (this.持股表格.getSelectedRow()[0].equals("下二十条")) {
         this.offset += this.maxRows;
         this.requestPage();
      } else if (this.持股表格.getSelectedRow()[0].equals("上二十条")) {
         this.offset -= this.maxRows;
         this.requestPage();
      } else {
         // For a data row, EntrustPage(1) is shown and given the 1036 value of the result row at
         // the table's selected index.
         int selected = this.持股表格.getSelectedIndex();
         EntrustPage tradeScreen = new EntrustPage(1);
         this.canvas.setScene(tradeScreen);
         String stockCode = this.result.getRowValue(selected, "1036");
         tradeScreen.setStockCode(stockCode);
      }
   }

   public final void onResponse(ResponseData response) {
      super.onResponse(response);
      Packet[] packets = response.getFoItems();
      // A null packet array shows a connection failure alert, and the page stays open.
      if (packets == null) {
         this.提示框 = new AlertScreen("　　连接失败，请重试。");
         this.提示框.setSimple(true);
         this.canvas.setScene(this.提示框);
      } else {
         if (RequestSender.getPriority() == 2) {
            this.pendingPage.stopAnimation();
            this.removePopup(this.pendingPage);
            if (packets == null) {
               this.提示框 = new AlertScreen("读取失败");
               this.提示框.setSimple(true);
               this.canvas.setScene(this.提示框);
            } else {
               DataRecord record;
               // When isEmpty is false, the record's default text is shown as an alert and the
               // page closes; rows are read only when isEmpty is true.
               if (!(record = DataRecord.parse(packets[0].getData())).isEmpty()) {
                  this.提示框 = new AlertScreen(record.getDefault());
                  this.提示框.setSimple(true);
                  this.canvas.setScene(this.提示框);
                  this.canvas.removeScene(this, true);
               } else {
                  this.length = record.getRowCount();
                  String[][] rows = new String[this.length][this.headers.length];
                  int[][] colors = new int[this.length][this.headers.length];
                  if (this.length > 0) {
                     this.ptr = record.getInt("1289");
                     rows = new String[this.length][this.headers.length];

                     for(int row = 0; row < this.length; ++row) {
                        for(int column = 0; column < this.headers.length; ++column) {
                           rows[row][column] = record.getRowValue(row, this.keys[column]);
                        }
                     }

                     this.result = record;

                     for(int row = 0; row < this.length; ++row) {
                        colors[row][0] = AccountUtil.getColorForFlag(0);

                        for(int column = 1; column < this.headers.length; ++column) {
                           colors[row][column] = AccountUtil.getColorForFlag(column);
                        }
                     }

                     String[][] oldRows;
                     int[][] oldColors;
                     // Prepend a "previous page" row
                     if (this.offset > 0) {
                        oldRows = rows;
                        rows = new String[rows.length + 1][];
                        System.arraycopy(oldRows, 0, rows, 1, oldRows.length);
                        rows[0] = new String[1];
                        rows[0][0] = "上二十条";
                        oldColors = colors;
                        colors = new int[colors.length + 1][];
                        System.arraycopy(oldColors, 0, colors, 1, oldColors.length);
                        colors[0] = new int[1];
                        colors[0][0] = 16777215;
                     }

                     // Append a "next page" row
                     if (this.offset + this.maxRows < this.ptr) {
                        oldRows = rows;
                        rows = new String[rows.length + 1][];
                        System.arraycopy(oldRows, 0, rows, 0, oldRows.length);
                        rows[rows.length - 1] = new String[1];
                        rows[rows.length - 1][0] = "下二十条";
                        oldColors = colors;
                        colors = new int[colors.length + 1][];
                        System.arraycopy(oldColors, 0, colors, 0, oldColors.length);
                        colors[rows.length - 1] = new int[1];
                        colors[rows.length - 1][0] = 16777215;
                     }
                  } else {
                     this.持股表格.setCaption(" - 无记录 - ");
                  }

                  // With no data rows, rows is empty, so the no-record caption set above stays.
                  if (rows.length != 0) {
                     this.持股表格.setCaption("         ");
                  }

                  this.持股表格.setColumnTypes(this.keys);
                  this.持股表格.setData(rows, colors);
                  this.addAndActivateChild(this.持股表格);
               }
            }
         }
      }

   }
}
