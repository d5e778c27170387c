/*
 * Shows a menu for one of two market categories, chosen by this.state: 1150 and 1151 each set a
 * title and load a ScrollListPanel built with that same number. On a select result (1006 or 1007),
 * the chosen row opens a new scene through canvas.setScene, and 1008 removes this screen. Two rows
 * under 1150 open only if checkAccess passes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//市场分类
public final class CategoryScreen extends StockPage {
    private StatusBar header;
    private SoftKeyBar selectButton;
    private ButtonBar banner;
    private ScrollListPanel menuList;

    public CategoryScreen(int id) {
        super(id);
    }

    /**
     * The header, soft keys, banner and progress bar are added in every state; the banner is also
     * registered as a popup.
     */
    public final void onEnter() {
        this.header = new StatusBar(AppState.navButtonA, "");
        this.addChild(this.header);
        this.selectButton = new SoftKeyBar(1000, AppState.navButtonB, "选择", "返回");
        this.addChild(this.selectButton);
        this.banner = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
        this.addChild(this.banner);
        this.addPopup(this.banner);
        this.pendingPage = new ProgressBar();
        this.addChild(this.pendingPage);
        // Any other state leaves menuList null, but onResult checks the state before it reads the
        // list, so a select result there does nothing.
        switch (this.state) {
            case 1150:
                this.header.setTitle("决策系统");
                this.menuList = new ScrollListPanel(1000, AppState.navButtonR, 1150);
                this.addAndActivateChild(this.menuList);
                break;
            case 1151:
                this.header.setTitle("全球市场");
                this.menuList = new ScrollListPanel(1000, AppState.navButtonR, 1151);
                this.addAndActivateChild(this.menuList);
                break;
            default:
                break;
        }

    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onResult(Message message) {
        switch (message.getType()) {
            case 1006:
            case 1007:
                if (this.state == 1150) {
                    // State 1150 switches on getSelectedTitleIndex, while 1151 uses
                    // getSelectedIndex.
                    switch (this.menuList.getSelectedTitleIndex()) {
                        case 0:
                            canvas.setScene(new StockPoolPage());
                            return;
                        case 1:
                            canvas.setScene(new StockRankScreen(4702));
                            return;
                        case 2:
                            canvas.setScene(new StockRankPage(4602));
                            return;
                        case 3:
                            canvas.setScene(new MarketBoardScreen(4500));
                            return;
                        case 4:
                            // Rows 4 and 6 open their scene only when checkAccess passes for 13
                            // and for 12; if it fails, the selection does nothing.
                            if (this.checkAccess(13)) {
                                canvas.setScene(new BrowserPage(6000, "http://news.example/wap/1/ztjk/index.wml", null));
                            }
                            return;
                        case 5:
                            canvas.setScene(new RankListPage(4002, true));
                            return;
                        case 6:
                            if (this.checkAccess(12)) {
                                canvas.setScene(new MarketBoardScreen(7000));
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if (this.state == 1151) {
                    // Rows past 5 fall to the default case and open nothing.
                    switch (this.menuList.getSelectedIndex()) {
                        case 0:
                            canvas.setScene(new QuoteMarketScreen(5001));
                            return;
                        case 1:
                            canvas.setScene(new StockListScreen());
                            return;
                        case 2:
                            canvas.setScene(new QuoteMarketScreen(5006));
                            return;
                        case 3:
                            canvas.setScene(new QuoteMarketScreen(5002));
                            return;
                        case 4:
                            canvas.setScene(new FundPage(2601));
                            return;
                        case 5:
                            canvas.setScene(new RankListPage(4013));
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 1008:
                canvas.removeScene(this, true);
                break;
            default:
                break;
        }
    }

    public final void handleKeys(boolean[] keys) {
        super.handleKeys(keys);
    }
}
