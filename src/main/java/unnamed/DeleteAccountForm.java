/*
 * Shows every stored account row as a numbered, masked list and deletes the row the user picks
 * through a server request. The constructor builds the labels from AccountTable.alarmRules.
 * onEnter places the soft keys, progress popup and list. onResult sends the request for the
 * highlighted row. onResponse either shows an error or removes that row from the table, saves it
 * and shows a completion alert. selectedIndex carries the chosen row from onResult to onResponse,
 * so those two calls must happen in that order.
 */
package unnamed;

public final class DeleteAccountForm extends StockPage {
    private StatusBar deleteAccountButton;

    private SoftKeyBar commandBar;

    private SelectableListPanel accountList;

    private AlertScreen messageBox;

    private int selectedIndex;

    private String[] accountLabels;

    /**
     * The labels are built here, before onEnter, because onEnter passes accountLabels to the list
     * when it creates it.
     */
    public DeleteAccountForm() {
        super(3005);
        String[] columnNames = new String[1];
        columnNames[0] = "名称";
        String[] columnIds = new String[1];
        columnIds[0] = "1006";
        buildAccountLabels();
    }

    /**
     * Children are added in this order: soft-key bar, progress popup, status bar, list. The list
     * uses style 4 without numbering because each label already begins with its own position
     * number.
     */
    public final void onEnter() {
        this.commandBar = new SoftKeyBar(1000, AppState.navButtonB, "删除", "返回");
        addAndActivateChild(this.commandBar);
        this.pendingPage = new ProgressBar();
        addChild(this.pendingPage);
        this.deleteAccountButton = new StatusBar(AppState.navButtonA, "删除旧账号", false);
        addChild(this.deleteAccountButton);
        this.accountList = new SelectableListPanel(1000, AppState.navButtonQ);
        this.accountList.setDisplayStyle(4);
        this.accountList.setNumbered(false);
        this.accountList.addItems(this.accountLabels);
        addAndActivateChild(this.accountList);
    }

    /**
     * Builds one label per table row: the 1-based position, a separator, then column 1 masked by
     * AccountUtil.maskMiddle. An empty table gives an empty array, and onResult then refuses to
     * send anything.
     */
    private void buildAccountLabels() {
        this.accountLabels = new String[AccountTable.alarmRules.length];
        for (int i = 0; i < AccountTable.alarmRules.length; i++)
            this.accountLabels[i] = (new StringBuffer(String.valueOf(i + 1))).append("、").append(AccountUtil.maskMiddle(AccountTable.alarmRules[i][1])).toString();
    }

    /**
     * Always stops and removes the progress popup first, then takes one of three paths. No packets
     * means a connection failure alert. A non-empty parse of the first packet is shown as the
     * server's message. An empty parse means the deletion succeeded.
     */
    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        this.pendingPage.stopAnimation();
        removePopup(this.pendingPage);
        Packet[] packets;
        if ((packets = response.getFoItems()) == null) {
            this.messageBox = new AlertScreen("　　连接失败，请重试。");
            this.canvas.setScene(this.messageBox);
            return;
        }
        DataRecord dataRecord;
        if (!(dataRecord = DataRecord.parse(packets[0].getData())).isEmpty()) {
            this.messageBox = new AlertScreen(dataRecord.getDefault());
            this.canvas.setScene(this.messageBox);
            return;
        }
        // Drop the deleted account from the stored table
        String[][] oldAccounts = AccountTable.alarmRules;
        int i = this.selectedIndex;
        AccountTable.alarmRules = new String[oldAccounts.length - 1][];
        // With 4 rows and selectedIndex 1, the new array has 3 slots. Row 0 is copied first, then
        // old rows 2 and 3 fill slots 1 and 2, since length - i = 2.
        System.arraycopy(oldAccounts, 0, AccountTable.alarmRules, 0, i);
        System.arraycopy(oldAccounts, i + 1, AccountTable.alarmRules, i, AccountTable.alarmRules.length - i);
        // The table is saved and the labels rebuilt before the scenes are replaced. The alert's
        // back screen is a new form, so going back lists the shortened table.
        AccountTable.saveField(25);
        buildAccountLabels();
        this.accountList.selectIndex(0);
        this.canvas.replaceAllScenes(1000, true);
        this.messageBox = new AlertScreen("　　账号删除完毕。");
        this.messageBox.setSimple(true);
        this.messageBox.setBackScreen(new DeleteAccountForm());
        this.messageBox.setLabels("", "返回");
        this.canvas.setScene(this.messageBox);
    }

    /**
     * Message types 1006 and 1007 both submit a delete for the highlighted row, and 1008 closes
     * this scene.
     */
    public final void onResult(Message message) {
        if (message.getType() == 1007 || message.getType() == 1006) {
            if (this.accountLabels.length == 0)
                return;
            // Stored now so that onResponse removes the same row that was sent, whatever the list
            // shows later.
            this.selectedIndex = this.accountList.getSelectedIndex();
            this.messageBox = new AlertScreen("　　请求提交中，请稍候……");
            this.canvas.setScene(this.messageBox);
            // Stopping before starting restarts the animation even if an earlier request left it
            // running.
            this.pendingPage.stopAnimation();
            this.pendingPage.startAnimation();
            addPopup(this.pendingPage);
            // The request carries the current account's first two watchlist values and the
            // selected row's columns 0, 1 and 2. Column 1 is sent under two keys.
            DataRecord dataRecord = (new DataRecord("13010")).put("2002", AccountTable.watchlists[AppState.accountIndex][0]).put("2007", AccountTable.watchlists[AppState.accountIndex][1]).put("1021", AccountTable.alarmRules[this.selectedIndex][0]).put("1016", AccountTable.alarmRules[this.selectedIndex][1]).put("1019", AccountTable.alarmRules[this.selectedIndex][1]).put("1005", AccountTable.alarmRules[this.selectedIndex][2]);
            Packet[] packets = { new Packet(dataRecord.toBytes()) };
            sendWithCode(new PacketBuilder(packets, 21000, this.state), 1);
        } else if (message.getType() == 1008) {
            this.canvas.removeScene(this, true);
        }
    }
}
