/*
 * A popup scene with state 6998 that lists strings under an anchor rectangle, highlights one row
 * and stores the chosen index as a string in AppState.pendingTitle before removing itself from the
 * canvas. onEnter fixes the on-screen position and hit box, paint draws the box and rows, and the
 * key and pointer handlers move the selection, confirm it or close the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionList extends StockPage {
    private String[] items;
    private int selected;
    private int left;
    private int top;
    private int width;
    private int height;
    private Rect bounds;

    /**
     * Starts one pixel right of the anchor and one font line plus 2 pixels below its top, as wide
     * as the anchor and one font line tall per item.
     */
    public OptionList(String[] items, String[] labels, Rect anchor, int selectedIndex) {
        super(6998);
        this.items = items;
        this.selected = selectedIndex;
        this.left = anchor.x + 1;
        this.top = anchor.y + AppState.fontHeight + 2;
        this.width = anchor.width;
        this.height = AppState.fontHeight * items.length;
    }

    public final void onEnter() {
        // The selection always restarts at 0 here, replacing the index given to the constructor.
        this.selected = 0;
        // Keeps a 3-pixel margin from the right edge; example: screen 240, width 100, left 150
        // becomes left 137.
        if (this.left + this.width >= AppState.screenWidth) {
            this.left = AppState.screenWidth - this.width - 3;
        }
        // Open upwards when the list would run into the soft key bar
        if (this.top + this.height > AppState.screenHeight - AppState.navButtonB.height - 3) {
            // Example: font 16, anchor y 200, five items give top 218 and height 80; moved up, top
            // becomes 218 - 80 - 16 - 4 = 118, so the list ends 2 pixels above the anchor's top.
            this.top = this.top - this.height - AppState.fontHeight - 4;
        }
        // Built after both adjustments, because pointer hit tests use it.
        this.bounds = new Rect(this.left, this.top, this.width, this.height);
    }

    public final void paint(Graphics g) {
        g.setFont(AppState.baseFont);
        g.setColor(0xFFFFFF);
        g.fillRect(this.left, this.top, this.width, this.height);
        g.setColor(0x8B, 0x8B, 0x8B);
        g.drawRect(this.left, this.top, this.width, this.height);
        int y = this.top;
        for (int i = 0; i < this.items.length; i++) {
            if (i == this.selected) {
                g.setColor(0x8B, 0x8B, 0x8B);
                g.fillRect(this.left, y, this.width, AppState.fontHeight);
                g.setColor(0xFFFFFF);
                // Anchor 20 is TOP | LEFT.
                g.drawString(this.items[i], this.left, y, 20);
            } else {
                g.setColor(0x000000);
                g.drawString(this.items[i], this.left, y, 20);
            }
            y += AppState.fontHeight;
        }
    }

    /**
     * Flags 5 and 6 close without a choice, fire confirms the highlighted index, and up and down
     * move with wrap-around, for example up from row 0 goes to the last row. Keys are cleared
     * after every call, so a held key acts once.
     */
    public final void handleKeys(boolean[] keys) {
        if (keys[6]) {
            this.canvas.removeScene(this, true);
        } else if (keys[5]) {
            this.canvas.removeScene(this, true);
        } else if (keys[4]) {
            AppState.pendingTitle = String.valueOf(this.selected);
            this.canvas.removeScene(this, true);
        } else if (keys[0]) {
            this.selected--;
            this.selected = this.selected < 0 ? this.items.length - 1 : this.selected;
            this.canvas.requestRedraw();
        } else if (keys[1]) {
            this.selected++;
            this.selected = this.selected > this.items.length - 1 ? 0 : this.selected;
            this.canvas.requestRedraw();
        }
        this.canvas.clearKeys();
    }

    public final void handlePointerPressed(int x, int y) {
        if (this.bounds.contains(x, y)) {
            // Row index from the y offset: with font 16, a touch 40 pixels below the top gives row
            // 2.
            this.selected = (y - this.bounds.y) / AppState.fontHeight;
            AppState.pendingTitle = String.valueOf(this.selected);
        }
    }

    /**
     * A release inside the box picks the row under it before closing.
     */
    public final void handlePointerReleased(int x, int y) {
        if (this.bounds.contains(x, y)) {
            this.selected = (y - this.bounds.y) / AppState.fontHeight;
            AppState.pendingTitle = String.valueOf(this.selected);
        }
        // Any release closes the list, even one outside it.
        this.canvas.removeScene(this, true);
    }
}
