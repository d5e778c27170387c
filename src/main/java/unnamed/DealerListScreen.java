/*
 * Runs a two-step list screen. In state 5500 it requests and shows a list of names. In state 5501
 * it requests the entries for the name chosen there; each entry is a web link or a phone number,
 * which confirming opens through the MIDlet's platformRequest. Both states send a request tagged
 * 2935 while a progress popup spins, and onResponse fills the list from the reply and removes the
 * popup. Confirming in state 5500 shows an alert whose next screen is a new 5501 screen carrying
 * the selected index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DealerListScreen extends StockPage {
    private StatusBar titleBar;
    private SoftKeyBar actionButton;
    private SelectableListPanel itemList;
    /**
     * One row per usable entry in state 5501. Slot [0] holds the kind as a string, "1" for a link
     * opened as given or "2" for a number dialled with "tel:". Slot [1] holds the link or number.
     */
    private String[][] links;
    /**
     * Index chosen on the 5500 screen, sent in the 5501 request.
     */
    private int mode = 0;
    private ButtonBar statusBar;

    public DealerListScreen(int mode) {
        super(5500);
    }

    /**
     * Builds the state-5501 screen; toggle is the row that was selected in the state-5500 list.
     */
    private DealerListScreen(int mode, int toggle) {
        super(5501);
        this.mode = toggle;
    }

    public final void onEnter() {
        this.titleBar = new StatusBar(AppState.navButtonA, "");
        addChild(this.titleBar);
        this.actionButton = new SoftKeyBar(1000, AppState.navButtonB, "\u786e\u5b9a", "\u8fd4\u56de");
        addChild(this.actionButton);
        this.pendingPage = new ProgressBar();
        addChild(this.pendingPage);
        // Layout type 1 adds a button bar based at 7000, whose 7002 to 7005 events onResult turns
        // into list moves. It also places the list in the backButton area instead of navButtonQ.
        if (AppState.layoutType == 1) {
            this.statusBar = new ButtonBar(AppState.navButtonS, 7000);
            addChild(this.statusBar);
            this.itemList = new SelectableListPanel(1000, AppState.backButton);
        } else {
            this.itemList = new SelectableListPanel(1000, AppState.navButtonQ);
        }
        // Only the name list wraps when moving backward.
        if (this.state == 5500) {
            this.itemList.wrapBackward = true;
        }
        addAndActivateChild(this.itemList);
        switch (this.state) {
            case 5500: {
                this.titleBar.setTitle("\u5238\u5546\u5217\u8868");
                this.itemList.setDisplayStyle(1);
                this.pendingPage.startAnimation();
                addPopup(this.pendingPage);
                // The request body is a selector byte, 0 for the name list, followed by a short
                // index that is 0 here.
                ByteWriter body = new ByteWriter(2935);
                body.writeByte(0);
                body.writeShort(0);
                sendMessage(new PacketBuilder(body, this.state));
                // The body is closed only after the packet has been built and sent.
                body.close();
                break;
            }
            case 5501: {
                this.titleBar.setTitle("\u8425\u4e1a\u90e8\u5217\u8868");
                this.actionButton.setLeftLabel("\u62e8\u6253");
                this.itemList.setDisplayStyle(64);
                int selectedIndex = this.mode;
                this.pendingPage.startAnimation();
                addPopup(this.pendingPage);
                // Selector 1 asks for the entries of the name at this index.
                ByteWriter body = new ByteWriter(2935);
                body.writeByte(1);
                body.writeShort(selectedIndex);
                sendMessage(new PacketBuilder(body, this.state));
                body.close();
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

    public final void paintOverlay(Graphics g) {
        super.paintOverlay(g);
    }

    public final void onResult(Message event) {
        if (event.getType() == 1006 || event.getType() == 1007) {
            switch (this.state) {
                case 5500: {
                    // Confirming a name leads through this alert to a 5501 screen for the same
                    // list index.
                    AlertScreen alert = new AlertScreen("\u6682\u4e0d\u652f\u6301\uff0c\u5982\u9700\u8fdb\u884c\u624b\u673a\u59d4\u6258\u8bf7\u4e0e\u60a8\u7684\u5f00\u6237\u8425\u4e1a\u90e8\u8054\u7cfb\uff1b\u662f\u5426\u8fdb\u5165WAP\u548c\u7535\u8bdd\u59d4\u6258\u754c\u9762\uff1f");
                    alert.setSimple(true);
                    alert.setLabels("\u786e\u5b9a", "\u8fd4\u56de");
                    alert.setNextScreen(new DealerListScreen(5501, this.itemList.getSelectedIndex()));
                    this.canvas.setScene(alert);
                    break;
                }
                case 5501: {
                    try {
                        // Kind "1" passes the stored value straight to platformRequest. Kind "2"
                        // prefixes it with "tel:". Any other kind does nothing.
                        if (this.links[this.itemList.getSelectedIndex()][0].equals("1")) {
                            ((BaseCanvas) getCanvas()).getMidlet().platformRequest(this.links[this.itemList.getSelectedIndex()][1]);
                        } else if (this.links[this.itemList.getSelectedIndex()][0].equals("2")) {
                            ((BaseCanvas) getCanvas()).getMidlet().platformRequest(new StringBuffer().append("tel:").append(this.links[this.itemList.getSelectedIndex()][1]).toString());
                        }
                    } catch (Exception e) {
                        // If platformRequest throws, the link or number is shown as text instead,
                        // with wording chosen by kind.
                        if (this.links[this.itemList.getSelectedIndex()][0].equals("1")) {
                            this.canvas.setScene(new MessageScreen(912, new StringBuffer().append("\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301\u8c03\u7528\u6d4f\u89c8\u5668\u3002\u8bf7\u5230\u4e0b\u9762\u7f51\u5740\u8fdb\u884c\u59d4\u6258\u4ea4\u6613\uff0c\u8c22\u8c22\u3002\n\u7f51\u5740\uff1a").append(this.links[this.itemList.getSelectedIndex()][1]).toString()));
                        } else if (this.links[this.itemList.getSelectedIndex()][0].equals("2")) {
                            this.canvas.setScene(new MessageScreen(912, new StringBuffer().append("\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301\u62e8\u6253\u7535\u8bdd\u3002\u8bf7\u6309\u7167\u4e0b\u9762\u7535\u8bdd\u53f7\u7801\u8fdb\u884c\u59d4\u6258\u4ea4\u6613\uff0c\u8c22\u8c22\u3002\n\u7535\u8bdd\uff1a").append(this.links[this.itemList.getSelectedIndex()][1]).toString()));
                        } else {
                            this.canvas.setScene(new MessageScreen(912, new StringBuffer().append("\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301\u8be5\u529f\u80fd\u3002\u8bf7\u6309\u7167\u4e0b\u9762\u63d0\u793a\u8fdb\u884c\u59d4\u6258\u4ea4\u6613\uff0c\u8c22\u8c22\u3002\n").append(this.links[this.itemList.getSelectedIndex()][1]).toString()));
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (event.getType() == 1008) {
            // Event 1008 closes this screen.
            this.canvas.removeScene(this, true);
        } else if (event.getType() == 7004) {
            // After each button-bar move, focus goes back to the list.
            this.itemList.moveUp();
            this.setActiveChild(this.itemList);
        } else if (event.getType() == 7005) {
            this.itemList.moveDown();
            this.setActiveChild(this.itemList);
        } else if (event.getType() == 7002) {
            this.itemList.pageUp();
            this.setActiveChild(this.itemList);
        } else if (event.getType() == 7003) {
            this.itemList.pageDown();
            this.setActiveChild(this.itemList);
        } else if (event.getType() == 10000) {
            // Event 10000 replaces this screen with a coupon list in state 5500.
            this.canvas.removeScene(this, true);
            this.canvas.setScene(new CouponListScreen(5500));
        }
    }

    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        byte[] recordData;
        if ((recordData = response.getRecord(2935)) != null) {
            DataReader reader = new DataReader(recordData);
            // Selector byte 0 means a count followed by that many names. Any other selector means
            // a count of entries, each a kind byte followed by strings.
            if (reader.readByte() == 0) {
                int count = reader.readUnsignedShort();
                for (int i = 0; i < count; ++i) {
                    this.itemList.addItem(reader.readUtf());
                }
            } else {
                int count = reader.readUnsignedShort();
                this.links = new String[count][2];
                int row = 0;
                for (int i = 0; i < count; ++i) {
                    // Kinds other than 1 or 2 add no list row and keep no links slot, so list
                    // positions and links indices stay aligned.
                    int kind = reader.readByte();
                    this.links[row][0] = String.valueOf(kind);
                    if (kind == 1) {
                        // Kind 1 reads a name and then a link. The sub-item is a fixed label, not
                        // the link.
                        this.itemList.addItem(reader.readUtf());
                        this.itemList.addSubItem("\u7f51\u9875\u59d4\u6258");
                        this.links[row][1] = reader.readUtf();
                        ++row;
                    } else if (kind == 2) {
                        // Kind 2 reads a name and a number, and shows the number as the sub-item.
                        // For example, entries (1, A, u) and (2, B, n) give links {"1", u} and
                        // {"2", n} at rows 0 and 1.
                        this.itemList.addItem(reader.readUtf());
                        this.links[row][1] = reader.readUtf();
                        this.itemList.addSubItem(this.links[row][1]);
                        ++row;
                    }
                }
            }
        }
        // The popup is removed whether or not the 2935 record was present.
        this.pendingPage.stopAnimation();
        removePopup(this.pendingPage);
    }

    public final void onError(Exception e) {
    }

    public final void handleKeys(boolean[] keEvent) {
        super.handleKeys(keEvent);
    }
}
