/*
 * Displays word-wrapped text in a box one page at a time, with an optional centred header, a
 * scroll bar when the text overflows, and key and pointer paging. layout wraps the text and
 * derives the page size, scroll limit, touch rectangles and scroll bar, so it must run again
 * whenever the text changes, as setTitle does. handleKeys moves by whole pages or posts
 * baseCommand plus 4 to 8. The pointer handlers set the canvas's key flags and call handleKeys.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends ScreenBase {
    /**
     * Events from this form are based at 1000, and x keeps its value from bounds.
     */
    public ScrollList(int baseCommand, String title, Rect bounds, boolean flag) {
        super(bounds);
        this.title = title;
        this.baseCommand = 1000;
        layout();
    }

    private void layout() {
        // Counters are reset so new text starts at the top.
        this.totalLines = 0;
        this.linesPerPage = 0;
        this.scrollOffset = 0;
        this.maxScroll = 0;
        // The title field holds the body text, wrapped 5 pixels narrower than the box; message
        // supplies the header lines.
        this.lines = StockUtils.wrapText(this.title, this.width - 5, AppState.baseFont);
        this.headerLines = StockUtils.wrapText(this.message, this.width, AppState.baseFont);
        // height must be at least lineHeight, or the page count below divides by zero.
        this.linesPerPage = this.height / lineHeight;
        this.totalLines = this.message.equals("") ? this.lines.size() : this.headerLines.size() + this.lines.size();
        // Example: height 100 and fontHeight 12 give lineHeight 14 and 7 lines per page. Twenty
        // lines then give maxScroll 13 and 3 pages (20/7 = 2, remainder 6).
        this.maxScroll = this.totalLines - this.linesPerPage > 0 ? this.totalLines - this.linesPerPage : 0;
        // topButton covers all but the right 18 pixels. scrollArea is a strip 3 pixels in from the
        // right edge, 2 pixels down and 7 pixels shorter than the box.
        this.topButton = new Rect(this.x, super.y, this.width - 18, this.height);
        this.scrollArea = new Rect(this.x + this.width - this.scrollBarWidth - 3, super.y + 2, this.scrollBarWidth, this.height - 7);
        int pages = this.totalLines / this.linesPerPage;
        pages = this.totalLines % this.linesPerPage > 0 ? pages + 1 : pages;
        // A new scroll bar is built each time, so its position starts over.
        this.scrollBar = new ScrollBar(this.scrollArea, pages);
    }

    public ScrollList(int baseCommand, String title, Rect bounds) {
        super(bounds);
        this.x += 2;
        this.title = title;
        this.baseCommand = baseCommand;
        layout();
    }

    /**
     * Releases the wrapped lines, so layout must run again, for example through setTitle, before
     * paint can draw.
     */
    public final void init() {
        this.lines = null;
        this.headerLines = null;
        this.scrollBar.init();
    }

    public final void paint(Graphics g) {
        g.setFont(AppState.baseFont);
        // Only the alignment-64 branch keeps this one-page clip; the other branches reset it to
        // the full box.
        g.setClip(this.x, super.y, this.width, this.linesPerPage * lineHeight);
        if (!this.message.equals("")) {
            // With a header, the box is cleared to black, header rows are centred in
            // highlightColor above a separator line, and text rows start below them.
            g.setClip(this.x, super.y, this.width, this.height);
            g.setColor(0);
            g.fillRect(this.x, super.y, this.width, this.height);
            for (int row = 0; row < this.headerLines.size(); ++row) {
                g.setColor(this.highlightColor);
                g.drawString((String) this.headerLines.elementAt(row), (this.x + this.x + this.width) / 2, 0 + row * lineHeight + super.y, 17);
                g.drawLine(this.x, this.headerLines.size() * lineHeight + super.y, this.x + this.width - 12, this.headerLines.size() * lineHeight + super.y);
            }
            // Row r is drawn at y + 2 + (r - scrollOffset) * lineHeight, shifted down by the
            // header height.
            for (int row = this.scrollOffset; row < this.lines.size(); ++row) {
                g.setColor(this.textColor);
                if (this.alignment == Graphics.LEFT) {
                    g.drawString((String) this.lines.elementAt(row), this.x, this.headerLines.size() * lineHeight + lineHeight * row + 2 - this.scrollOffset * lineHeight + super.y, 20);
                } else if (this.alignment == Graphics.HCENTER) {
                    g.drawString((String) this.lines.elementAt(row), this.x + this.width / 2, this.headerLines.size() * lineHeight + lineHeight * row + 2 - this.scrollOffset * lineHeight + super.y, 17);
                }
                // Stops once the rows fill the page below the header.
                if (row == this.linesPerPage - this.headerLines.size() + this.scrollOffset) break;
            }
        } else if (this.alignment == 64) {
            // centred text drawn without clearing the background
            for (int row = this.scrollOffset; row < this.lines.size(); ++row) {
                g.setColor(this.textColor);
                g.drawString((String) this.lines.elementAt(row), this.x + this.width / 2, lineHeight * row + 2 - this.scrollOffset * lineHeight + super.y, 17);
                // Drawing stops after row linesPerPage + scrollOffset, one row beyond a full page,
                // which falls outside the one-page clip.
                if (row == this.linesPerPage + this.scrollOffset) break;
            }
        } else {
            // Without a header, alignment Graphics.LEFT or HCENTER draws on a cleared black box;
            // any other value leaves the box black and draws no text.
            g.setClip(this.x, super.y, this.width, this.height);
            g.setColor(0);
            g.fillRect(this.x, super.y, this.width, this.height);
            for (int row = this.scrollOffset; row < this.lines.size(); ++row) {
                g.setColor(this.textColor);
                if (this.alignment == Graphics.LEFT) {
                    g.drawString((String) this.lines.elementAt(row), this.x, lineHeight * row + 2 - this.scrollOffset * lineHeight + super.y, 20);
                } else if (this.alignment == Graphics.HCENTER) {
                    g.drawString((String) this.lines.elementAt(row), this.x + this.width / 2, lineHeight * row + 2 - this.scrollOffset * lineHeight + super.y, 17);
                }
                if (row == this.linesPerPage + this.scrollOffset) break;
            }
        }
        // The bar appears only when the text runs past one page.
        if (this.totalLines > this.linesPerPage) {
            this.scrollBar.paint(g);
        }
        g.setColor(0);
    }

    public final void setTitle(String title) {
        this.title = title;
        layout();
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public final void handleKeys(boolean[] keEvent) {
        // Up moves a whole page back while scrollOffset is above 0, and the bar steps either way.
        // Offsets change only in page-sized steps from 0, so they stay multiples of linesPerPage.
        if (keEvent[0]) {
            if (this.scrollOffset > 0) {
                this.scrollOffset = this.scrollOffset - this.linesPerPage;
            }
            this.scrollBar.stepUp();
            this.dispatcher.getCanvas().requestRedraw();
            return;
        }
        if (keEvent[1]) {
            // Down moves a page while below maxScroll, so it can pass it: with 7-line pages and
            // maxScroll 13, offsets go 0, 7, 14, and the last page shows rows 14 to 19.
            if (this.scrollOffset < this.maxScroll) {
                this.scrollOffset = this.scrollOffset + this.linesPerPage;
            }
            this.scrollBar.stepDown();
            this.dispatcher.getCanvas().requestRedraw();
            return;
        }
        // Flags 2 to 6 post baseCommand + 4 to + 8. Only the first true flag, checked from index
        // 0, is acted on in each call.
        if (keEvent[2]) {
            super.postEvent(this.baseCommand + 4);
            this.dispatcher.getCanvas().requestRedraw();
            return;
        }
        if (keEvent[3]) {
            super.postEvent(this.baseCommand + 5);
            this.dispatcher.getCanvas().requestRedraw();
            return;
        }
        if (keEvent[4]) {
            super.postEvent(this.baseCommand + 6);
            this.dispatcher.getCanvas().requestRedraw();
            return;
        }
        if (keEvent[5]) {
            super.postEvent(this.baseCommand + 7);
            this.dispatcher.getCanvas().requestRedraw();
            return;
        }
        if (keEvent[6]) {
            super.postEvent(this.baseCommand + 8);
            this.dispatcher.getCanvas().requestRedraw();
        }
    }

    /**
     * A tap in the upper half of topButton pages up and one in the lower half pages down, by
     * setting the canvas's key flag and calling handleKeys. A tap exactly at mid-height does
     * nothing.
     */
    public final void pointerPressed(int x, int y) {
        if (this.topButton != null && this.topButton.contains(x, y)) {
            y -= this.topButton.y;
            if (y < this.height / 2) {
                super.dispatcher.getCanvas().keyFlags[0] = true;
                handleKeys(super.dispatcher.getCanvas().keyFlags);
            } else if (y > this.height / 2) {
                super.dispatcher.getCanvas().keyFlags[1] = true;
                handleKeys(super.dispatcher.getCanvas().keyFlags);
            }
        }
        // In the scroll strip, a tap above the thumb pages up and one below it pages down; a tap
        // on the thumb itself does nothing.
        if (this.scrollArea != null && this.scrollArea.contains(x, y) && !this.topButton.contains(x, y)) {
            y -= this.scrollArea.y;
            if (y < this.scrollBar.getThumbPosition()) {
                super.dispatcher.getCanvas().keyFlags[0] = true;
                handleKeys(super.dispatcher.getCanvas().keyFlags);
                return;
            }
            if (y > this.scrollBar.getThumbPosition() + this.scrollBar.getThumbLength()) {
                super.dispatcher.getCanvas().keyFlags[1] = true;
                handleKeys(super.dispatcher.getCanvas().keyFlags);
            }
        }
    }

    /**
     * Dragging pages like a tap in the scroll strip, one page per call, and ignores topButton.
     */
    public final void pointerDragged(int x, int y) {
        if (this.scrollArea != null && this.scrollArea.contains(x, y)) {
            y -= this.scrollArea.y;
            if (y < this.scrollBar.getThumbPosition()) {
                super.dispatcher.getCanvas().keyFlags[0] = true;
                handleKeys(super.dispatcher.getCanvas().keyFlags);
                return;
            }
            if (y > this.scrollBar.getThumbPosition() + this.scrollBar.getThumbLength()) {
                super.dispatcher.getCanvas().keyFlags[1] = true;
                handleKeys(super.dispatcher.getCanvas().keyFlags);
            }
        }
    }
    private ScrollBar scrollBar = null;
    private Rect scrollArea = null;
    private Rect topButton = null;
    /**
     * White (0xFFFFFF), used for the body text; highlightColor below is used for the header.
     */
    private int textColor = 16777215;
    private int highlightColor = 16777215;
    /**
     * Header text; header lines are drawn only when it is not empty.
     */
    private String message = "";
    private String title = "";
    private int baseCommand = 0;
    private int totalLines = 0;
    private Vector lines = null;
    private Vector headerLines = null;
    /**
     * Static, so it is read from AppState.fontHeight once when the class loads; fontHeight must be
     * set up before then.
     */
    private static int lineHeight = AppState.fontHeight + 2;
    private int linesPerPage = 0;
    private int scrollOffset = 0;
    private int maxScroll = 0;
    /**
     * Width of the scroll strip in pixels.
     */
    private int scrollBarWidth = 4;
    private int alignment = Graphics.LEFT;

}
