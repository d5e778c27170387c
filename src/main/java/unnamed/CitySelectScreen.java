/*
 * Fetches the top level of the branch-office area list and lets the user open one area. onEnter
 * builds the bars and list, shows a progress popup and sends request 12056. onResponse hides the
 * popup and either shows an error scene or fills the list and keeps the reply in resultTable.
 * onResult reads resultTable and the list's selected index to open the chosen area, so choosing
 * does nothing until a reply with rows has arrived.
 */
package unnamed;

/**
 * The first step of 选营业部: the areas that have branch offices. It asks for the top level of the
 * branch-office list (12056 with no parent code in 1295); each row gives a name (1006) and its
 * area code (1295), and choosing one opens that area's SalesDeptListPage.
 */
public final class CitySelectScreen extends StockPage {
    private StatusBar titleBar;
    private SoftKeyBar commandBar;
    private SelectableListPanel areaList;
    private AlertScreen errorDialog;
    private DataRecord resultTable;

    public CitySelectScreen() {
        super(3003);
    }

    public final void onEnter() {
        this.commandBar = new SoftKeyBar(1000, AppState.navButtonB, "\u9009\u5b9a", "\u8fd4\u56de");
        this.addAndActivateChild(this.commandBar);
        this.pendingPage = new ProgressBar();
        this.addChild(this.pendingPage);
        this.titleBar = new StatusBar(AppState.navButtonA, "\u9009\u8425\u4e1a\u90e8", false);
        this.addChild(this.titleBar);
        this.areaList = new SelectableListPanel(1000, AppState.navButtonQ);
        this.areaList.setDisplayStyle(4);
        // The list's own numbering is off because onResponse puts the number into each item's
        // text.
        this.areaList.setNumbered(false);
        // The progress popup stays up until onResponse stops and removes it, whatever the reply.
        this.pendingPage.startAnimation();
        this.addPopup(this.pendingPage);
        // An empty 1295 asks for the top level, with no parent area; the account's first watchlist
        // entry goes in 1203.
        DataRecord request = new DataRecord("12056").put("1203", AccountTable.watchlists[AppState.accountIndex][0]).put("1295", "").putInt("1206", 0).putInt("1277", 50).put("1205", "7");
        Packet[] packets = new Packet[]{new Packet(request.toBytes())};
        this.sendWithCode(new PacketBuilder(packets, 21000, this.state), 1);
    }

    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        this.pendingPage.stopAnimation();
        this.removePopup(this.pendingPage);
        Packet[] packets;
        // No packets in the reply means the request failed, and a fixed message is shown instead
        // of the list.
        if ((packets = response.getFoItems()) == null) {
            this.errorDialog = new AlertScreen("\u3000\u3000\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u3002");
            this.errorDialog.setSimple(true);
            this.canvas.setScene(this.errorDialog);
            return;
        }
        DataRecord record;
        // A parsed record whose isEmpty() is false is treated as an error reply, and its
        // getDefault() text is shown.
        if (!(record = DataRecord.parse(packets[0].getData())).isEmpty()) {
            this.errorDialog = new AlertScreen(record.getDefault());
            this.errorDialog.setSimple(true);
            this.canvas.setScene(this.errorDialog);
            return;
        }
        int count = record.getRowCount();
        String[] items = new String[count];
        for (int i = 0; i < count; ++i) {
            // Row i is shown as i+1, a separator and its 1006 name, so the first row starts with
            // 1.
            items[i] = new StringBuffer(String.valueOf(i + 1)).append("\u3001").append(record.getRowValue(i, "1006")).toString();
        }
        // An empty reply still adds the list, with only a footer, and onResult then ignores
        // selection.
        if (count == 0) {
            this.areaList.setFooterText(" - \u65e0\u8bb0\u5f55 - ");
        }
        this.resultTable = record;
        this.areaList.addItems(items);
        this.addAndActivateChild(this.areaList);
    }

    public final void onResult(Message msg) {
        if (msg.getType() == 1007 || msg.getType() == 1006) {
            // Nothing to open until the list has arrived with at least one area.
            if (this.resultTable == null || this.resultTable.getRowCount() == 0) {
                return;
            }
            // The list index matches the row index, because the items were built in row order.
            this.canvas.setScene(new SalesDeptListPage(this.resultTable.getRowValue(this.areaList.getSelectedIndex(), "1295")));
        } else if (msg.getType() == 1008) {
            this.canvas.removeScene(this, true);
        }
    }
}
