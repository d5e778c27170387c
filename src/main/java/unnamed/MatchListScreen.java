/*
 * Shows a list of codes with names as sub-items. On confirmation it stores the selected code and
 * name in AppState and opens a StockDetailPage. The public constructor fills the list from two
 * parallel arrays and uses state 1420, which onEnter just activates; state 1410 instead sends
 * request 2000 and waits. onResponse also accepts records 2700, 2701 and 2710, which add list rows
 * or a text panel built from the reply.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MatchListScreen extends StockPage {
    private SelectableListPanel itemList;
    private StatusBar titleBar;
    private SoftKeyBar actionButton;
    private ButtonBar statusBar;
    private ScrollList textPanel;
    /**
     * Holds the per-row numbers read from records 2700 and 2701; record 2000 only sizes the array.
     */
    private int[] indices = null;
    private String keyword = null;

    public MatchListScreen(int state, String[] itemCodes, String[] itemNames) {
        super(1420);
        this.itemList = new SelectableListPanel(4000, new Rect(AppState.navButtonR.x, AppState.navButtonR.y + 10, AppState.navButtonR.width, AppState.navButtonR.height));
        this.itemList.setDisplayStyle(64);
        // itemNames must have at least as many entries as itemCodes.
        for (int row = 0; row < itemCodes.length; ++row) {
            this.itemList.addItem(itemCodes[row]);
            this.itemList.addSubItem(itemNames[row]);
        }
    }

    public final void onEnter() {
        this.titleBar = new StatusBar(AppState.navButtonA, "ExampleApp");
        addChild(this.titleBar);
        this.pendingPage = new ProgressBar();
        // The progress bar is added and started in every state but shown as a popup only in state
        // 1410.
        this.pendingPage.startAnimation();
        addChild(this.pendingPage);
        this.actionButton = new SoftKeyBar(5000, AppState.navButtonB, "\u786e\u5b9a", "\u8fd4\u56de");
        addAndActivateChild(this.actionButton);
        // The button bar is both a child and a popup.
        this.statusBar = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
        addChild(this.statusBar);
        addPopup(this.statusBar);
        switch (this.state) {
            case 1410: {
                this.titleBar.setTitle("\u5339\u914d\u5217\u8868");
                // State 1410 replaces the constructor's list with an empty one that the reply
                // fills.
                this.itemList = new SelectableListPanel(4000, new Rect(AppState.navButtonR.x, AppState.navButtonR.y + 10, AppState.navButtonR.width, AppState.navButtonR.height));
                this.itemList.setDisplayStyle(64);
                this.pendingPage.startAnimation();
                addPopup(this.pendingPage);
                ByteWriter body = new ByteWriter(2000);
                // The request carries only a null string.
                body.writeString((String) null);
                sendMessage(new PacketBuilder(body, this.state));
                body.close();
                break;
            }
            case 1420: {
                this.titleBar.setTitle("\u5339\u914d\u5217\u8868");
                addAndActivateChild(this.itemList);
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onResult(Message event) {
        // Events 3004 and 3005 from the text panel match no branch below and are ignored.
        if (event.getType() != 3007 && event.getType() != 3008 && event.getType() != 3006) {
            if (event.getType() == 4007 || event.getType() == 4006) {
                // The sub-item holds the name and the item holds the code.
                AppState.selectedName = this.itemList.getSelectedSubItem();
                AppState.selectedCode = this.itemList.getSelectedItem();
                if (this.state == 1410 || this.state == 1420) {
                    // The screen is removed first so the detail page replaces it.
                    this.canvas.removeScene(this, true);
                }
                // areaNames receives a fresh array copied from recentList.
                AppState.areaNames = new String[AppState.recentList.size()];
                AppState.recentList.copyInto(AppState.areaNames);
                this.canvas.setScene(new StockDetailPage((byte) 0));
            } else if (event.getType() != 1008 && event.getType() != 2008 && event.getType() != 3008 && event.getType() != 4008 && event.getType() != 5008) {
                // Events 5006 and 5007 from the soft-key bar act like 4006 and 4007 in states 1410
                // and 1420, and are ignored in any other state.
                if (event.getType() == 5007 || event.getType() == 5006) {
                    switch (this.state) {
                        case 1410: case 1420: {
                            AppState.selectedName = this.itemList.getSelectedSubItem();
                            AppState.selectedCode = this.itemList.getSelectedItem();
                            AppState.areaNames = new String[AppState.recentList.size()];
                            AppState.recentList.copyInto(AppState.areaNames);
                            this.canvas.removeScene(this, true);
                            this.canvas.setScene(new StockDetailPage((byte) 0));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            } else {
                this.canvas.removeScene(this, true);
            }
        } else {
            this.canvas.removeScene(this, true);
        }
    }

    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        // The progress popup is taken down before any record is read.
        this.pendingPage.stopAnimation();
        removePopup(this.pendingPage);
        byte[] recordData;
        if ((recordData = response.getRecord(2700)) != null) {
            DataReader reader = new DataReader(recordData);
            int count = reader.readUnsignedShort();
            this.indices = new int[count];
            for (int i = 0; i < count; ++i) {
                // Each 2700 entry is a little-endian int followed by a name.
                this.indices[i] = reader.readIntLittle();
                this.itemList.addItem(reader.readUtf());
            }
            addAndActivateChild(this.itemList);
        }
        byte[] data;
        if ((data = response.getRecord(2701)) != null) {
            DataReader reader1 = new DataReader(data);
            int count = reader1.readUnsignedShort();
            this.indices = new int[count];
            for (int i = 0; i < count; ++i) {
                this.indices[i] = reader1.readIntLittle();
                this.itemList.addItem(reader1.readUtf());
            }
            addAndActivateChild(this.itemList);
            // Record 2701 has the same layout as 2700, but it also shows the list as a popup.
            addPopup(this.itemList);
        }
        byte[] recordData5;
        if ((recordData5 = response.getRecord(2710)) != null) {
            DataReader reader3;
            // Record 2710 holds the title-bar text followed by the panel's body, which
            // ScrollList.setTitle wraps into lines.
            this.titleBar.setTitle((reader3 = new DataReader(recordData5)).readUtf());
            // The text panel's events, 3006 to 3008, close the screen.
            this.textPanel = new ScrollList(3000, "", AppState.navButtonP);
            this.textPanel.setTitle(reader3.readUtf());
            addAndActivateChild(this.textPanel);
        }
        byte[] data3;
        if ((data3 = response.getRecord(2000)) != null) {
            DataReader reader4;
            int count = (reader4 = new DataReader(data3)).readUnsignedShort();
            this.indices = new int[count];
            for (int i = 0; i < count; ++i) {
                // Each 2000 entry carries the sub-item string before the item string.
                this.itemList.addSubItem(reader4.readUtf());
                this.itemList.addItem(reader4.readUtf());
            }
            addAndActivateChild(this.itemList);
        }
    }

    public final void handleKeys(boolean[] keEvent) {
        super.handleKeys(keEvent);
    }

}
