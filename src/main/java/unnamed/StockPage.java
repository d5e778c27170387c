package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The application page. It holds its widgets (painted in order), the active ones (which receive
 * keys and pointer input) and the popups (painted again on every frame), and it is each widget's
 * dispatcher, so widget events come back as onResult. Requests go out through the host canvas;
 * replies come back as onResponse or onError.
 */
public abstract class StockPage extends BaseScreen implements ResultListener {
    /**
     * Children are painted in the order they were added; a child that is also a popup is skipped
     * there and painted in the overlay pass instead.
     */
    private final Vector children = new Vector();
    private final Vector popups = new Vector();
    public ProgressBar pendingPage;
    public ScreenBase activeChild;

    /**
     * The state number is kept on the page; TradeResult, for one, passes it with every request it
     * sends.
     */
    public StockPage(int state) {
        this.state = state;
    }

    /**
     * A repeated add keeps a single entry but still sets the dispatcher. The child gets no input
     * until it is activated.
     */
    public final void addChild(ScreenBase child) {
        if (!this.children.contains(child)) {
            this.children.addElement(child);
        }
        child.setDispatcher(this);
    }

    /**
     * The previous activeChild is not deactivated here, so it keeps receiving keys alongside the
     * new one.
     */
    public final void addAndActivateChild(ScreenBase child) {
        addChild(child);
        child.activate();
        this.activeChild = child;
    }

    /**
     * The child leaves both lists but is not deactivated. Clearing activeChild keeps it from
     * pointing at a removed child.
     */
    public final void removeChild(ScreenBase child) {
        this.children.removeElement(child);
        this.popups.removeElement(child);
        if (this.activeChild == child) {
            this.activeChild = null;
        }
    }

    public final boolean containsChild(ScreenBase child) {
        return this.children.contains(child);
    }

    /**
     * A popup is painted on top, but it receives input only if it was also added with addChild.
     */
    public final void addPopup(ScreenBase child) {
        if (!this.popups.contains(child)) {
            this.popups.addElement(child);
        }
    }

    public final void removePopup(ScreenBase child) {
        this.popups.removeElement(child);
        // addPopup does not redraw, but a removed popup has to vanish from the screen at once.
        requestRedraw();
    }

    /** Gives the key focus to the child; a child that had no keys takes them over from the focused one. */
    public final void setActiveChild(ScreenBase child) {
        // Focusing a child that is already active deactivates nothing, so the previous activeChild
        // may stay active too.
        if (!child.isActive()) {
            if (this.activeChild != null) {
                this.activeChild.deactivate();
            }
            child.activate();
        }
        this.activeChild = child;
        requestRedraw();
    }

    private void requestRedraw() {
        // The canvas is null until the page is shown; a redraw asked for before then is dropped.
        if (this.canvas != null) {
            this.canvas.requestRedraw();
        }
    }

    /**
     * These four calls cast the host canvas, so the page must be shown on a MainCanvas.
     */
    public final void sendMessage(PacketBuilder request) {
        ((MainCanvas) this.canvas).handleRequest(request);
    }

    public final void sendWithCode(PacketBuilder request, int code) {
        ((MainCanvas) this.canvas).routeRequest(request, code);
    }

    public final void registerRequest(PacketBuilder request) {
        ((MainCanvas) this.canvas).registerRequest(request);
    }

    public final void cancelRequest(PacketBuilder request) {
        ((MainCanvas) this.canvas).unregisterRequest(request);
    }

    /**
     * Tests one bit of the paid-rights mask from the login reply; without the right the user is
     * told so.
     */
    public final boolean checkAccess(int bit) {
        // Bit 0 is the lowest bit of the mask; bit 3 tests the value 8. For a long, Java shifts by
        // the bit number modulo 64.
        if ((AppState.lastUpdateTime >>> bit & 1L) == 1L) {
            return true;
        }
        this.canvas.setScene(new MessageScreen(912, "\u5bf9\u4e0d\u8d77,\u60a8\u6ca1\u6709\u4f7f\u7528\u8be5\u529f\u80fd\u7684\u6743\u9650\u3002"));
        return false;
    }

    /** The community page for the given date token. */
    public static String buildUrl(String token) {
        return new StringBuffer("http://mnews.example/wap/").append(AppState.themeIndex).append("/bbs/index.wml?d=").append(token).toString();
    }

    public void onExit() {
    }

    public void onResult(Message msg) {
    }

    /**
     * Record 2600, the commentary the once-a-minute request carries while 实时解盘 is on
     * (AppState.refreshCount 0), pops up over the page (StockIndexPage shows its own 2600).
     */
    public void onResponse(ResponseData response) {
        byte[] record = response.getRecord(2600);
        if (record != null && AppState.refreshCount == 0 && !(this instanceof StockIndexPage)) {
            DataReader reader = new DataReader(record);
            reader.readIntLittle(); // the index of the next entry
            this.canvas.setScene(new MessageScreen(916, reader.readUtf()));
        }
    }

    /** A failed request: the loading indicator stops and the user is told. */
    public void onError(Exception e) {
        // Pages that never set pendingPage have no indicator to stop.
        if (this.pendingPage != null) {
            this.pendingPage.stopAnimation();
            removePopup(this.pendingPage);
        }
        this.canvas.setScene(new MessageScreen(911, ""));
    }

    public void paint(Graphics g) {
        for (int i = 0; i < this.children.size(); i++) {
            ScreenBase child = (ScreenBase) this.children.elementAt(i);
            // A popup is painted only in paintOverlay, after every child, so it stays on top and
            // is drawn once.
            if (child.visible && !this.popups.contains(child)) {
                child.paint(g);
            }
        }
        paintOverlay(g);
    }

    public void paintOverlay(Graphics g) {
        for (int i = 0; i < this.popups.size(); i++) {
            ScreenBase child = (ScreenBase) this.popups.elementAt(i);
            if (child.visible) {
                child.paint(g);
            }
        }
    }

    /** Only the children active before the key (and still active) get it: a key that moves the focus is not handled twice. */
    public void handleKeys(boolean[] keys) {
        // This is a snapshot of the children active before the key, so a child activated while the
        // key is being handled does not get the same key.
        Vector active = new Vector();
        for (int i = 0; i < this.children.size(); i++) {
            if (((ScreenBase) this.children.elementAt(i)).isActive()) {
                active.addElement(this.children.elementAt(i));
            }
        }
        for (int i = 0; i < active.size(); i++) {
            ScreenBase child = (ScreenBase) active.elementAt(i);
            // A child deactivated by an earlier child's handling of this key is skipped.
            if (child.isActive()) {
                child.handleKeys(keys);
            }
        }
    }

    public void handleCommand(boolean[] keys) {
    }

    public void handleKeysDelegate(boolean[] keys) {
    }

    public void handlePointerPressed(int x, int y) {
        // Pointer events take no snapshot. A child later in the list that an earlier child
        // activates gets the same event.
        for (int i = 0; i < this.children.size(); i++) {
            ScreenBase child = (ScreenBase) this.children.elementAt(i);
            if (child.isActive()) {
                child.pointerPressed(x, y);
            }
        }
    }

    public void handlePointerDragged(int x, int y) {
        for (int i = 0; i < this.children.size(); i++) {
            ScreenBase child = (ScreenBase) this.children.elementAt(i);
            if (child.isActive()) {
                child.pointerDragged(x, y);
            }
        }
    }

    public void handlePointerReleased(int x, int y) {
        for (int i = 0; i < this.children.size(); i++) {
            ScreenBase child = (ScreenBase) this.children.elementAt(i);
            if (child.isActive()) {
                child.pointerReleased(x, y);
            }
        }
    }

    /** Shows the loading indicator before a registered request is sent again. */
    public void runPendingPage() {
        // addPopup ignores a popup that is already listed, so calling this again adds no second
        // entry.
        if (this.pendingPage != null) {
            this.pendingPage.startAnimation();
            addPopup(this.pendingPage);
        }
    }

    /**
     * These hooks return their input unchanged; subclasses override them to map or filter field
     * values.
     */
    public String mapString(int field, String value) {
        return value;
    }

    public int filterValue(int field, int value) {
        return value;
    }

    public void onFocusChanged(int index, boolean focused) {
    }
}
