/*
 * Lets the user pick one stock from a list, where each entry is a name with its code stored as a
 * sub-item. The caller fills the list with addItems and later reads the pick with getSelected. On
 * confirm or cancel, the form sends a message to the parent page and removes itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StockPickForm extends StockPage {
    private SelectableListPanel listBox;
    private StatusBar titleLabel;
    private SoftKeyBar buttons;
    private int state4;
    private StockPage parent;
    private int resultCode;

    public StockPickForm(int state, int caption, int items, StockPage _parent) {
        super(1102);
        this.state4 = 0;
        // Base for the result codes sent to parent: confirm sends 5006 and cancel sends 5008, each
        // with this form as the message object.
        this.resultCode = 5000;
        this.parent = _parent;
        titleLabel = new StatusBar(AppState.navButtonA, "选取需要股票");
        buttons = new SoftKeyBar(1000, AppState.navButtonB, "确定", "取消");
        listBox = new SelectableListPanel(1000, AppState.navButtonP);
        listBox.setDisplayStyle(64);
    }

    public final void onEnter() {
        // state4 is set to 0 in the constructor and not changed in this class, so the case 0
        // layout is the one used.
        switch (state4) {
            case 0:
                addChild(titleLabel);
                addChild(buttons);
                addAndActivateChild(listBox);
                break;
            default:
                break;
        }
    }

    /**
     * codes must be at least as long as items; each code is added as the sub-item of the entry
     * just added.
     */
    public final void addItems(String[] items, String[] codes) {
        for (int i = 0; i < items.length; i++) {
            listBox.addItem(items[i]);
            listBox.addSubItem(codes[i]);
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Returns {name, code} for the highlighted entry.
     */
    public final String[] getSelected() {
        return new String[]{listBox.getSelectedItem(), listBox.getSelectedSubItem()};
    }

    public final void handleKeys(boolean[] keys) {
        super.handleKeys(keys);
    }

    public final void onResult(Message message) {
        switch (message.getType()) {
            case 1006:
                // Both 1006 and 1007 count as confirm; parent is told before this form is removed.
                parent.onResult(new Message(this.resultCode + 6, 0, this));
                canvas.removeScene(this, true);
                return;
            case 1007:
                parent.onResult(new Message(this.resultCode + 6, 0, this));
                canvas.removeScene(this, true);
                break;
            case 1008:
                parent.onResult(new Message(this.resultCode + 8, 0, this));
                canvas.removeScene(this, true);
                return;
        }
    }
}
