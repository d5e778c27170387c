/*
 * Shows a horizontal strip of icons, one per label, through a window of visibleCount slots. The
 * window starts at firstIndex, and offset is the focused slot inside it, so the selected item is
 * firstIndex + offset. Keys, taps and drags move offset, and clampOffset turns an offset that ran
 * past either edge into a one-step scroll of firstIndex. Other keys and taps are sent through
 * postEvent as codes keyBase + 2 to keyBase + 8. paint draws the focus marker, the visible icons
 * and the edge arrows from this same window state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageStripPanel extends ScreenBase {
    private int cellWidth = 0; // 图片宽度
    private int itemWidth = 0; // 每个图片宽度
    /**
     * Focused slot within the visible window, brought back into 0..visibleCount-1 by clampOffset
     * after each move.
     */
    private int offset = 0;
    private int firstIndex = 0;//面板中第一项的索引
    private int visibleCount = 0;//屏幕中显示条目数目
    private String[] labels;
    /**
     * Left and right 20-pixel edge hit areas. Both stay null unless there are more labels than
     * slots, and the pointer handlers only test them under that same condition.
     */
    private Rect leftButton = null;
    private Rect rightButton = null;
    private Image[] icons = null;// 图片数组
    private Image leftArrowImage = null;
    private Image rightArrowImage = null;
    /**
     * Base for posted event codes, so the codes sent range from 1002 to 1008.
     */
    private int keyBase = 1000;


    public ImageStripPanel(Image[] sprites, Image[] p_icons, String[] caption,
                           int maxLength) {
        super(AppState.navButtonU);
        this.icons = sprites;
        this.leftArrowImage = StockUtils.loadImage("/screen/a1.png");
        this.rightArrowImage = StockUtils.loadImage("/screen/a2.png");
        this.labels = caption;
        this.cellWidth = AppState.logoImage.getWidth();
        int h = this.icons[0].getHeight();
        this.itemWidth = this.cellWidth;
        // Number of slots across the panel: a 240-pixel panel with a 60-pixel logo gives 4. A logo
        // wider than the panel gives 0, and paint divides by this count.
        this.visibleCount = (this.width / this.itemWidth);
        this.firstIndex = 0;
        this.offset = 0;
        if (this.labels.length > this.visibleCount) {
            this.leftButton = new Rect(0, this.y, 20, this.height);
            this.rightButton = new Rect(this.width - 20,
                    this.y, 20, this.height);
        }
    }

    public final void paint(Graphics g) {
        g.setFont(AppState.baseFont);

        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(0);
        g.fillRect(this.x, this.y, this.width, this.height);
        // Half of one drawing slot. With width 240 and 4 slots, (240 - 10) / 4 = 57 and 57 / 2 =
        // 28, so slot centres fall at x + 8 + i * 56 + 28.
        int w2 = (this.width - 10) / this.visibleCount;
        w2 /= 2;
        int startX = this.x + 8 + this.offset * (w2 + w2) + w2;
        // The logo image marks the focused slot and is drawn only while the panel is active.
        if (this.active) {
            g.drawImage(AppState.logoImage, startX, this.y - 2,
                    Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; (i < this.visibleCount)
                && (i + this.firstIndex < this.labels.length); i++) {
            w2 = (this.width - 10) / this.visibleCount;
            w2 /= 2;
            // The icon is chosen from the absolute value of the item's AppState.palette entry
            // minus one, so an entry of 3 or -3 picks icons[2].
            g.drawImage(this.icons[(Math.abs(AppState.palette[(this.firstIndex + i)]) - 1)], this.x + 8 + i * (w2 + w2) + w2,
                    this.y, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.labels.length > this.visibleCount) {
            if (this.firstIndex > 0) {
                g.drawImage(this.leftArrowImage, 2, this.y + this.height / 2 - 5,
                        Graphics.TOP | Graphics.LEFT);
            }
            // The right arrow is hidden once the window shows the last visibleCount labels.
            if (this.firstIndex != this.labels.length - this.visibleCount) {
                g.drawImage(this.rightArrowImage, this.config.width - 6, this.y + this.height / 2 - 5,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void handleKeys(boolean[] keys) {
        if (keys[0]) {
            postEvent(this.keyBase + 2);
            this.dispatcher.getCanvas().repaint();
        } else if (keys[1]) {
            postEvent(this.keyBase + 3);
            this.dispatcher.getCanvas().repaint();
        } else if (keys[2]) {
            // Moving left past slot 0 of the first window posts keyBase + 4 before clampOffset
            // pulls offset back to 0.
            this.offset -= 1;
            this.dispatcher.getCanvas().repaint();
            AppState.flagThree = 0;
            if ((this.offset < 0) && (this.firstIndex == 0))
                postEvent(this.keyBase + 4);
        } else if (keys[3]) {
            this.offset += 1;
            this.dispatcher.getCanvas().repaint();
            AppState.flagThree = 0;
            // On the first window, moving right past the last slot undoes the step, posts keyBase
            // + 5 and returns before clampOffset, so firstIndex does not advance from 0 here.
            if ((this.offset >= this.visibleCount) && (this.firstIndex == 0)) {
                this.offset -= 1;
                postEvent(this.keyBase + 5);
                return;
            }
        } else if (keys[4]) {
            postEvent(this.keyBase + 6);
            this.dispatcher.getCanvas().repaint();
        } else if (keys[5]) {
            postEvent(this.keyBase + 7);
            this.dispatcher.getCanvas().repaint();
        } else if (keys[6]) {
            postEvent(this.keyBase + 8);
            this.dispatcher.getCanvas().repaint();
        }
        // Every branch except the early return above ends here, so offset is brought back into
        // range.
        clampOffset();
    }

    private void clampOffset() {
        // A negative offset is undone on the first window; otherwise the window scrolls back by
        // one item with focus on its first slot.
        if (this.offset < 0) {
            if (this.firstIndex == 0) {
                this.offset += 1;
                return;
            }
            this.firstIndex -= 1;
            this.offset = 0;
            return;
        }
        // Reaching visibleCount scrolls forward by one while an item remains beyond the window,
        // keeping focus on the last slot; if none remains, the step is undone. Example: with 10
        // labels, 4 slots, firstIndex 2 and offset 4, 4 + 2 < 10, so firstIndex becomes 3 and
        // offset becomes 3.
        if (this.offset == this.visibleCount) {
            if (this.offset + this.firstIndex < this.labels.length) {
                this.firstIndex += 1;
                this.offset = (this.visibleCount - 1);
                return;
            }
            this.offset -= 1;
        }
        // With fewer labels than slots, focus is capped at the last label: 3 labels and offset 3
        // give offset 2.
        if ((this.labels.length < this.visibleCount)
                && (this.offset >= this.labels.length))
            this.offset = this.labels.length - 1;
    }


    public final void pointerPressed(int x, int y) {
        AppState.flagThree = 0;
        if (this.labels.length > this.visibleCount) {
            if (this.leftButton.contains(x, y)) {
                // Setting offset to -1 and clamping scrolls back one item, or just focuses slot 0
                // when the window is already at the start. Nothing happens when item 0 is already
                // selected.
                if (this.offset + this.firstIndex > 0) {
                    this.offset = 0;
                    this.offset -= 1;
                    clampOffset();
                }
            } else if (!this.rightButton.contains(x, y)) {
                if (this.config.contains(x, y)) {
                    // The tapped slot is the x distance from the panel's left edge divided by
                    // itemWidth; for example, 130 / 60 gives slot 2.
                    this.offset = ((x - this.config.x) / this.itemWidth);
                    clampOffset();
                }
            }
        } else if (this.config.contains(x, y)) {
            this.offset = ((x - this.config.x) / this.itemWidth);
            clampOffset();
        }
    }

    public final void pointerReleased(int x, int y) {
        if (this.labels.length > this.visibleCount) {
            if (!this.leftButton.contains(x, y)) {
                if (this.rightButton.contains(x, y)) {
                    // The right arrow acts only on release, posting the same code as moving right
                    // at the end of the first window.
                    postEvent(this.keyBase + 5);
                } else if (this.config.contains(x, y)) {
                    this.offset = ((x - this.config.x) / this.itemWidth);
                    clampOffset();
                    // Releasing on an item selects it and posts keyBase + 6, the same code as
                    // keys[4].
                    postEvent(this.keyBase + 6);
                }
            }
        } else if (this.config.contains(x, y)) {
            this.offset = ((x - this.config.x) / this.itemWidth);
            clampOffset();
            postEvent(this.keyBase + 6);
        }
    }

    public final void pointerDragged(int x, int y) {
        AppState.flagThree = 0;
        // Dragging moves focus to the slot under the pointer without posting any event.
        if (this.labels.length > this.visibleCount) {
            if ((!this.leftButton.contains(x, y))
                    && (!this.rightButton.contains(x, y)) &&
                    (this.config.contains(x, y))) {
                this.offset = ((x - this.config.x) / this.itemWidth);
                clampOffset();
            }
        } else if (this.config.contains(x, y)) {
            this.offset = ((x - this.config.x) / this.itemWidth);
            clampOffset();
        }
    }

    /**
     * Drops the reference to the icon array.
     */
    public final void init() {
        this.icons = null;
    }

    public final void reset() {
        // Returns focus to the first item of the first window.
        this.firstIndex = 0;
        this.offset = 0;
    }

    /**
     * Absolute label index of the focused item; for example, firstIndex 5 and offset 2 give 7.
     */
    public final int getIndex() {
        return this.firstIndex + this.offset;
    }
}
