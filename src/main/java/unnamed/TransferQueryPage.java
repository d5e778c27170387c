/*
 * Shows a scrollable table of transfer records for an account and card over a date range; both
 * dates default to today. onEnter builds the soft keys, status bar, table and, in one layout, a
 * four-cell ButtonBar, then shows a progress popup and sends one request. onResponse fills
 * recordRows by looking up each column's field code in the returned record. onResult, depending on
 * the message type, shows a text detail of the selected row, scrolls the table or closes the page.
 * columnTitles and columnCodes are parallel: column i takes its header from the first and its
 * field from the second.
 */
package unnamed;

public final class TransferQueryPage extends StockPage {
   private StatusBar statusBar;
   private SoftKeyBar viewButton;
   private ScrollTable loadingView;
   private AlertScreen errorView;
   private ButtonBar progressBar;
   private String[] columnTitles;
   /**
    * Field code read for each column; it needs at least as many entries as columnTitles, because
    * rows are filled by indexing it with title positions.
    */
   private String[] columnCodes;
   private String accountNo;
   /**
    * Row count from the last response; while it is 0 onResult opens no detail view.
    */
   private int recordCount;
   private String[][] recordRows;
   private String cardNo;
   private String startDate;
   private String endDate;

   public TransferQueryPage(String accountNo, String cardNo) {
      super(3024);
      this.columnTitles = LoginPage.serverValuesH == null?new String[]{"流水号", "银行名称", "转账方向", "转账金额", "转账日期", "转账时间"}:LoginPage.serverValuesH;
      this.columnCodes = LoginPage.serverKeysH == null?new String[]{"1191", "1187", "1083", "1192", "1195", "1196"}:LoginPage.serverKeysH;
      this.recordCount = 0;
      this.recordRows = null;
      this.startDate = AccountUtil.getToday();
      this.endDate = AccountUtil.getToday();
      this.accountNo = accountNo;
      this.cardNo = cardNo;
   }

   public TransferQueryPage(String accountNo, String cardNo, String startDate, String endDate) {
      super(3024);
      this.columnTitles = LoginPage.serverValuesH == null?new String[]{"流水号", "银行名称", "转账方向", "转账金额", "转账日期", "转账时间"}:LoginPage.serverValuesH;
      this.columnCodes = LoginPage.serverKeysH == null?new String[]{"1191", "1187", "1083", "1192", "1195", "1196"}:LoginPage.serverKeysH;
      this.recordCount = 0;
      this.recordRows = null;
      this.startDate = AccountUtil.getToday();
      this.endDate = AccountUtil.getToday();
      this.accountNo = accountNo;
      this.cardNo = cardNo;
      this.startDate = startDate;
      this.endDate = endDate;
   }

   public final void onEnter() {
      this.viewButton = new SoftKeyBar(1000, AppState.navButtonB, "查看", "返回");
      this.addAndActivateChild(this.viewButton);
      this.pendingPage = new ProgressBar();
      this.addChild(this.pendingPage);
      this.statusBar = new StatusBar(AppState.navButtonA, "转账查询", false);
      this.addChild(this.statusBar);
      this.loadingView = new ScrollTable(2000);
      this.loadingView.setHeaders(this.columnTitles, false);
      this.loadingView.setCaption(" 读取中...... ");
      this.addAndActivateChild(this.loadingView);
      // Only layout type 1 gets the ButtonBar; with base 7000 its cells post 7002 to 7005, which
      // onResult turns into table scrolling.
      if(AppState.layoutType == 1) {
         this.progressBar = new ButtonBar(AppState.navButtonS, 7000);
         this.addChild(this.progressBar);
      }
      this.pendingPage.stopAnimation();
      this.pendingPage.startAnimation();
      this.addPopup(this.pendingPage);
      DataRecord request = AccountUtil.buildSession("11124").put("1186", this.accountNo).put("1028", this.cardNo).put("1022", this.startDate).put("1023", this.endDate).putInt("1206", 0).putInt("1277", 20);
      Packet[] packets = new Packet[]{new Packet(request.toBytes())};
      // onResponse fills the table only when RequestSender.getPriority() returns 2, the same value
      // passed here.
      this.sendWithCode(new PacketBuilder(packets, 21000, this.state), 2);
   }

   public final void onResult(Message message) {
      // The detail view needs at least one record. It reads the table's selected row and joins
      // "title: value" pairs with newlines, so titles A, B and row x, y give "A: x\nB: y".
      if(message.getType() == 1007 || message.getType() == 2007 || message.getType() == 2006) {
         if(this.recordCount == 0) {
            return;
         }

         int i = this.loadingView.getSelectedIndex();
         String[] j = this.recordRows[i];
         StringBuffer detailBuf = new StringBuffer();

         for(int detail = 0; detail < this.columnTitles.length; ++detail) {
            if(detail == 0) {
               detailBuf.append(this.columnTitles[detail]).append(": ").append(j[detail]);
            } else {
               detailBuf.append("\n").append(this.columnTitles[detail]).append(": ").append(j[detail]);
            }
         }

         CancelScreen detailScreen;
         (detailScreen = new CancelScreen(this, (DataRecord) null, detailBuf.toString())).setButtonLabels("", "返回");
         this.canvas.setScene(detailScreen);
      } else if(message.getType() != 1008 && message.getType() != 2008) {
         if(message.getType() == 7004) {
            this.loadingView.scrollColumnLeft();
            this.setActiveChild(this.loadingView);
         } else if(message.getType() == 7005) {
            this.loadingView.scrollColumnRight();
            this.setActiveChild(this.loadingView);
         } else if(message.getType() == 7002) {
            this.loadingView.scrollUp();
            this.setActiveChild(this.loadingView);
         } else if(message.getType() == 7003) {
            this.loadingView.scrollDown();
            this.setActiveChild(this.loadingView);
         }
      } else {
         this.canvas.removeScene(this, true);
      }
   }

   public final void onResponse(ResponseData response) {
      super.onResponse(response);
      // The progress popup is dismissed on every response, whether it succeeds or fails.
      this.pendingPage.stopAnimation();
      this.removePopup(this.pendingPage);
      Packet[] packets;
      // A response with no packets is reported as a connection failure, and the page stays open
      // behind the alert.
      if((packets = response.getFoItems()) == null) {
         this.errorView = new AlertScreen("　　连接失败，请重试。");
         this.errorView.setSimple(true);
         this.canvas.setScene(this.errorView);
      } else {
         if(RequestSender.getPriority() == 2) {
            this.recordRows = null;
            int[][] colors = null;
            if(packets == null) {
               this.errorView = new AlertScreen("读取失败");
               this.errorView.setSimple(true);
               this.canvas.setScene(this.errorView);
               return;
            }

            DataRecord record;
            // If the parsed record's isEmpty is false, its default value is shown in an alert and
            // the page removes itself; the table is filled only when isEmpty is true.
            if(!(record = DataRecord.parse(packets[0].getData())).isEmpty()) {
               this.errorView = new AlertScreen(record.getDefault());
               this.errorView.setSimple(true);
               this.canvas.setScene(this.errorView);
               this.canvas.removeScene(this, true);
               return;
            }

            this.recordCount = 0;
            this.recordCount = record.getRowCount();
            // Both arrays are sized from the row count, so with zero rows recordRows is empty and
            // the no-records caption set below is not overwritten.
            this.recordRows = new String[this.recordCount][this.columnTitles.length];
            colors = new int[this.recordCount][this.columnTitles.length];
            if(this.recordCount > 0) {
               record.getInt("1289");

               this.recordRows = new String[this.recordCount][this.columnTitles.length];

               int row;
               int col;
               for(row = 0; row < this.recordCount; ++row) {
                  for(col = 0; col < this.columnTitles.length; ++col) {
                     this.recordRows[row][col] = record.getRowValue(row, this.columnCodes[col]);
                  }
               }

               for(row = 0; row < this.recordCount; ++row) {
                  for(col = 0; col < this.columnTitles.length; ++col) {
                     // Each cell takes the color getColorForFlag returns for its column index;
                     // column 0 passes 0 on either branch.
                     colors[row][col] = col == 0?AccountUtil.getColorForFlag(0):AccountUtil.getColorForFlag(col);
                  }
               }
            } else {
               this.loadingView.setCaption(" - 无记录 - ");
            }

            if(this.recordRows.length != 0) {
               // With rows present, the loading caption is replaced by blanks.
               this.loadingView.setCaption("         ");
            }

            this.loadingView.setColumnTypes(this.columnCodes);
            // recordRows and colors have the same shape, recordCount rows by the number of titles.
            this.loadingView.setData(this.recordRows, colors);
            this.addAndActivateChild(this.loadingView);
         }

      }
   }
}
