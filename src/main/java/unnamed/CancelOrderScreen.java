/*
 * Lists open orders fetched with request 11132 and lets the user cancel the selected one. Column
 * names and data keys come from LoginPage's server arrays when present, otherwise from built-in
 * defaults. Rows are read through the superclass's cells, quoteData and rowCount. Confirming
 * builds a summary text and request 11114 for the selected row, hands both to a CancelScreen and
 * removes this screen.
 */
package unnamed;

public final class CancelOrderScreen extends QuoteListScreen {
  private StatusBar cancelPrompt;
  private SoftKeyBar cancelButtons;
  private ButtonBar adBanner;
  private int selectedIndex = 0;
  private String[] columnNames;
  private String[] columnCodes;

  /**
   * Names and keys are chosen independently, so a server override of one leaves the other at its
   * default.
   */
  public CancelOrderScreen() {
    super(3008);
    this.columnNames = LoginPage.serverValuesA == null
        ? new String[] { "股票名称", "委托数量", "委托价格", "买卖类别", "申报时间", "股票代码", "合同号" }
        : LoginPage.serverValuesA;
    this.columnCodes = LoginPage.serverKeysA == null
        ? new String[] { "1037", "1040", "1041", "1026", "1039", "1036", "1042" }
        : LoginPage.serverKeysA;
    super.headers = this.columnNames;
    super.columnKeys = this.columnCodes;
  }

  public final void onEnter() {
    super.onEnter();
    this.cancelButtons = new SoftKeyBar(1000, AppState.navButtonB, "撤单", "返回");
    this.addAndActivateChild(this.cancelButtons);
    super.pendingPage = new ProgressBar();
    this.addChild(super.pendingPage);
    this.cancelPrompt = new StatusBar(AppState.navButtonA, "交易撤单", false);
    this.addChild(this.cancelPrompt);
    if (AppState.layoutType == 1) {
      this.adBanner = new ButtonBar(AppState.navButtonS, 7000);
      this.addChild(this.adBanner);
    }

    CancelOrderScreen self = this;
    super.pendingPage.stopAnimation();
    self.pendingPage.startAnimation();
    self.addPopup(self.pendingPage);
    // Sets 1206 to 0 and 1277 to the number of visible rows, with empty 1036 and 1026 filters;
    // sent with code 2.
    DataRecord record = AccountUtil.buildSession("11132").putInt("1206", 0)
        .putInt("1277", self.getVisibleRows()).put("1036", "").put("1026", "");
    Packet[] packets = new Packet[] { new Packet(record.toBytes()) };
    self.sendWithCode(new PacketBuilder(packets, 21000, self.state), 2);
  }

  public final void onResult(Message message) {
    if (message.getType() == 1007 || message.getType() == 1006) {
      // With no rows there is nothing to cancel.
      if (super.rowCount == 0) {
        return;
      }

      int row = super.listView.getSelectedIndex();
      String[] rowCells = super.cells[row];
      StringBuffer buffer;
      (buffer = new StringBuffer()).append("合 同 号: ").append(this.quoteData.getRowValue(row, "1042"));

      for (int i = 0; i < 6; ++i) {
        buffer.append("\n").append(this.columnNames[i]).append(": ").append(rowCells[i]);
      }

      String[] fields = new String[] { "1036", "1037", "1026", "1042", "1019", "1003" };
      // Request 11114 carries 1212 set to "1" plus six fields copied from the selected row; it is
      // submitted with 2 before this screen is removed.
      DataRecord record = AccountUtil.buildSession("11114").put("1212", "1");

      for (int i = 0; i < fields.length; ++i) {
        record.put(fields[i], this.quoteData.getRowValue(row, fields[i]));
      }

      CancelScreen dialog = new CancelScreen(this, record, buffer.toString());
      super.canvas.setScene(dialog);
      dialog.submit(2);
      super.canvas.removeScene(this, true);
    } else if (message.getType() != 1008 && message.getType() != 2008) {
      if (message.getType() == 7004) {
        super.listView.scrollColumnLeft();
        this.setActiveChild(super.listView);
      } else if (message.getType() == 7005) {
        super.listView.scrollColumnRight();
        this.setActiveChild(super.listView);
      } else if (message.getType() == 7002) {
        super.listView.scrollUp();
        this.setActiveChild(super.listView);
      } else if (message.getType() == 7003) {
        super.listView.scrollDown();
        this.setActiveChild(super.listView);
      }
    } else {
      super.canvas.removeScene(this, true);
    }

  }

  /**
   * Colours each column col with getColorForFlag(col); column 0 is set separately but by the same
   * rule.
   */
  protected final void onRowsLoaded() {
    for (int row = 0; row < super.rowCount; ++row) {
      super.colors[row][0] = AccountUtil.getColorForFlag(0);

      for (int col = 1; col < this.columnNames.length; ++col) {
        super.colors[row][col] = AccountUtil.getColorForFlag(col);
      }
    }

  }
}
