/*
 * Shows a numbered four-entry list under a title bar and a soft-key bar. On a confirm event it
 * opens the screen for the highlighted entry, and a back event removes this scene. Entries 0 and 1
 * both open a TransferPage, told apart by the index passed along with the label.
 */
package unnamed;

// Bank-securities transfer menu: menuList offers 4 entries;
// A button = "选定", B button = "返回".
public final class BankTransferMenu extends StockPage {

    private StatusBar titleBar;
    private SoftKeyBar buttons;
    private SelectableListPanel menuList;
    private String[] menuItems = {
        "\u94f6\u884c\u8f6c\u8bc1\u5238", // [0] bank -> securities
        "\u8bc1\u5238\u8f6c\u94f6\u884c", // [1] securities -> bank
        "\u8f6c\u8d26\u67e5\u8be2", // [2] transfer query
        "\u94f6\u884c\u4f59\u989d" // [3] bank balance
    };

    public BankTransferMenu() {
        // The state code 3029 is the value onResult checks before acting on a selection, so it
        // must stay in step with that check.
        super(3029);
    }

    public final void onEnter() {
        buttons = new SoftKeyBar(1000, AppState.navButtonB, "\u9009\u5b9a" /* 选定 */, "\u8fd4\u56de" /* 返回 */);
        addAndActivateChild(buttons);
        titleBar = new StatusBar(AppState.navButtonA, "\u94f6\u8bc1\u8f6c\u8d26"/* 银证转账 */, false);
        addChild(titleBar);
        menuList = new SelectableListPanel(1000, AppState.navButtonQ);
        menuList.setNumbered(true);
        menuList.setDisplayStyle(100);
        menuList.addItems(menuItems);
        addAndActivateChild(menuList);
    }

    public final void onResult(Message message) {
        // Events 1006 and 1007 both mean "open the highlighted entry". Event 1008 closes this
        // menu, and any other event is ignored.
        if (message.getType() != 1007 && message.getType() != 1006) {
            if (message.getType() == 1008) {
                canvas.removeScene(this, true);
            }
        } else if (state == 3029) {
            // Each entry's own label becomes the title of the screen it opens. For example, index
            // 1 opens TransferPage(menuItems[1], 1), so reordering menuItems changes both the
            // title and the direction index.
            switch (menuList.getSelectedIndex()) {
                case 0:
                    canvas.setScene(new TransferPage(menuItems[0], 0));
                    return;
                case 1:
                    canvas.setScene(new TransferPage(menuItems[1], 1));
                    return;
                case 2:
                    canvas.setScene(new BankListForm(menuItems[2]));
                    return;
                case 3:
                    canvas.setScene(new BankTransferScreen(menuItems[3]));
                    break;
                default:
                    break;
            }
        }
    }
}
