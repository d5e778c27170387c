/*
 * Loads a list of sales departments for one department code and lets the user pick one. onEnter
 * builds the soft key bar, progress popup, title bar and list panel, then sends one request
 * carrying the current account's first watchlist value, the department code and a row count.
 * onResponse hides the progress popup and either shows an alert or fills the list with numbered
 * names from each row. onResult uses the stored record to turn the selected list index into the
 * value handed to LoginPage, so it only acts after a response with rows has arrived.
 */
package unnamed;

public final class SalesDeptListPage extends StockPage {
    private StatusBar deptList;
    private SoftKeyBar toolbar2;
    private SelectableListPanel deptChooser;
    private AlertScreen errorDialog;
    private boolean loaded = false;
    private String deptCode;
    private int selectedCount = 0;
    /**
     * Row cap from the last response's field "1289"; it is 0 until then, and only a positive value
     * narrows the size of a request.
     */
    private int pendingSelect = 0;
    private String[] columnNames = {"名称"};
    /**
     * Record keys read for each column, matched to columnNames by index, so both arrays must keep
     * the same length.
     */
    private String[] columnKeys = {"1006"};
    /**
     * Last record that had rows; it stays null when the response has none, and selection in
     * onResult then does nothing.
     */
    private DataRecord resultTable;

    public SalesDeptListPage(String deptCode) {
        super(3004);
        this.deptCode = deptCode;
    }

    @Override
    public final void onEnter() {
        this.toolbar2 = new SoftKeyBar(1000, AppState.navButtonB, "\u9009\u5b9a", "\u8fd4\u56de");
        this.addAndActivateChild(this.toolbar2);
        this.pendingPage = new ProgressBar();
        this.addChild(this.pendingPage);
        this.deptList = new StatusBar(AppState.navButtonA, "\u8425\u4e1a\u90e8\u5217\u8868", false);
        this.addChild(this.deptList);
        this.deptChooser = new SelectableListPanel(1000, AppState.navButtonQ);
        this.deptChooser.setDisplayStyle(4);
        this.deptChooser.setNumbered(false);
        SalesDeptListPage self = this;
        self.pendingPage.startAnimation();
        self.addPopup(self.pendingPage);
        int pageSize = 50;
        DataRecord request = new DataRecord("12056").put("1203", AccountTable.watchlists[AppState.accountIndex][0]).put("1295", self.deptCode).putInt("1206", 0);
        SalesDeptListPage alias;
        // The request size is capped at 50, otherwise ten rows per 26 pixels of list height: a
        // height of 104 gives 4 * 10 = 40, and a height of 260 gives 100, which the cap cuts to
        // 50.
        int maxItems = Math.min(pageSize, ((Widget)(alias = self).deptChooser).height / 26 * 10);
        int fetchCount = alias.pendingSelect > 0 ? Math.min(maxItems, alias.pendingSelect) : maxItems;
        DataRecord built;
        if ((built = request.putInt("1277", fetchCount).put("1205", "7")) != null) {
            Packet[] packets = new Packet[]{new Packet(built.toBytes())};
            self.sendWithCode(new PacketBuilder(packets, 21000, self.state), 1);
        }
    }

    @Override
    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        this.pendingPage.stopAnimation();
        SalesDeptListPage self = this;
        self.removePopup(self.pendingPage);
        Packet[] pkts;
        // No packets at all means the request failed, so an alert replaces the page and the list
        // is never added.
        if ((pkts = response.getFoItems()) == null) {
            self.errorDialog = new AlertScreen("\u3000\u3000\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u3002");
            self.errorDialog.setSimple(true);
            ((BaseScreen)self).canvas.setScene(self.errorDialog);
            return;
        }
        if (RequestSender.getPriority() == 1) {
            int count = 0;
            if (pkts == null) {
                self.errorDialog = new AlertScreen("\u8bfb\u53d6\u5931\u8d25");
                self.errorDialog.setSimple(true);
                ((BaseScreen)self).canvas.setScene(self.errorDialog);
                return;
            }
            DataRecord record;
            // When isEmpty() reports false for the parsed first packet, an alert is shown and the
            // list is left out.
            if (!(record = DataRecord.parse(pkts[0].getData())).isEmpty()) {
                self.errorDialog = new AlertScreen(record.getDefault());
                self.errorDialog = new AlertScreen("\u8bfb\u53d6\u5931\u8d25");
                self.errorDialog.setSimple(true);
                ((BaseScreen)self).canvas.setScene(self.errorDialog);
                return;
            }
            count = record.getRowCount();
            int[][] colors = new int[count][self.columnNames.length];
            String[] items = new String[count];
            if (count > 0) {
                self.pendingSelect = record.getInt("1289");
                String[][] values = new String[count][self.columnNames.length];
                for (int i = 0; i < count; ++i) {
                    for (int j = 0; j < self.columnNames.length; ++j) {
                        values[i][j] = record.getRowValue(i, self.columnKeys[j]);
                    }
                }
                self.resultTable = record;
                for (int i = 0; i < count; ++i) {
                    colors[i][0] = AccountUtil.getColorForFlag(0);
                    for (int j = 1; j < self.columnNames.length; ++j) {
                        colors[i][j] = AccountUtil.getColorForFlag(j);
                    }
                    // The numbering is one-based: row 0 is shown as "1", then a separator, then
                    // the name.
                    StringBuffer buf = new StringBuffer(String.valueOf(i + 0 + 1));
                    values[i][0] = buf.append("\u3001").append(values[i][0]).toString();
                    items[i] = values[i][0];
                }
            } else {
                // With zero rows the footer text is set and addItems still receives an empty
                // array, so the list is shown empty.
                self.deptChooser.setFooterText(" - \u65e0\u8bb0\u5f55 - ");
            }
            self.deptChooser.addItems(items);
            self.addAndActivateChild(self.deptChooser);
        }
    }

    @Override
    public final void onResult(Message msg) {
        switch (msg.getType()) {
            default: {
                break;
            }
            case 1007:
            case 1006: {
                if (this.resultTable == null) {
                    break;
                }
                this.canvas.replaceAllScenes(1000, true);
                // Items were added in record row order, so the selected list index also selects
                // the matching record row, and its "1005" value is passed on.
                String[] parts = {this.resultTable.getRowValue(this.deptChooser.getSelectedIndex(), "1005")};
                this.canvas.setScene(new LoginPage(null, null, parts, 2, true));
                break;
            }
            case 1008: {
                this.canvas.removeScene(this, true);
            }
        }
    }
}
