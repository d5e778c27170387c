/*
 * Draws and drives a vertically scrolling list of strings with one highlighted row, using key,
 * soft-key and touch input. The selected item is read as topIndex + selectedRow. Movement methods
 * change selectedRow first, and clampSelection then scrolls the window or wraps around the ends.
 * The ScrollBar and the row and scroll hit rectangles are built lazily by selectIndex or paint.
 * displayStyle picks the row layout in drawRow, from plain text to table rows read from tableRows,
 * detailRows and rowColors. User actions are reported as events offset from commandBase.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SelectableListPanel extends ScreenBase {
    private Vector items;

    private Vector subItems;

    private ScrollBar scrollBar;

    private Vector spareItems;

    /**
     * Where rows are drawn. A pointer tap becomes a row by subtracting this rectangle's y and
     * dividing by rowHeight.
     */
    private Rect rowArea;

    private Rect scrollTrack;

    /**
     * Row tap target. It stops 20 pixels short of the right edge, where scrollHitArea takes taps
     * for the scroll strip.
     */
    private Rect rowHitArea;

    private Rect scrollHitArea;

    /**
     * Position of the highlight inside the visible window. It is briefly -1 or visibleRows right
     * after a step, and clampSelection resolves that.
     */
    private int selectedRow;

    /**
     * Index of the item shown in the first visible row.
     */
    private int topIndex;

    private int visibleRows;

    private int rowHeight;

    private int textWidth;

    /**
     * Horizontal scroll of the selected row's text, in pixels. It is reset to 0 on every selection
     * change.
     */
    private int marqueeOffset;

    private int scrollBarWidth;

    private int extraSpacing;

    private int extraPadding;

    private int rowPadding;

    private int listOffset;

    private int titleHeight;

    private boolean marqueeEnabled;

    private String hintText;

    private String titleText;

    /**
     * Events are posted as commandBase plus 2 for up, 6 for select, and 7 or 8 for the other soft
     * keys.
     */
    private int commandBase;

    private int pendingCommand;

    private int displayStyle;

    private boolean showNumbers;

    /**
     * Counts paint calls. The marquee advances only on frames where this count is 2 modulo 4.
     */
    private long tickCount;

    /**
     * Rows for style 0. Column 0 is the item text, column 1 a middle value, column 2 a numeric
     * code that picks a coloured label, and column 3 a right-aligned value.
     */
    private String[][] tableRows;

    /**
     * Rows for styles 2 and 8. Style 2 reads column 1 as the label code and column 2 as the
     * right-aligned value.
     */
    private String[][] detailRows;

    /**
     * Per-row colours for the three columns of style 8.
     */
    private int[][] rowColors;

    private int colLeftX;

    private int colLeftX2;

    private int colWidth;

    /**
     * Together with baseWidth, this holds the y and height given to the constructor. setTableRows
     * and setDetailRows use them to undo earlier vertical centring before recomputing it.
     */
    private int baseX;

    private int baseWidth;

    /**
     * When set, stepping down from the last item posts event 10000 before the selection wraps.
     * wrapBackward does the same for stepping up from the first item.
     */
    public boolean wrapForward;

    public boolean wrapBackward;

    private String footerText;

    /**
     * Row height starts as the font height plus half of it. With fontHeight 16 and height 200,
     * rowHeight is 24 and visibleRows is 8.
     */
    public SelectableListPanel(int commandBase, Rect rect) {
        super(rect);
        this.items = null;
        this.subItems = null;
        this.scrollBar = null;
        this.spareItems = null;
        this.rowArea = null;
        this.scrollTrack = null;
        this.rowHitArea = null;
        this.scrollHitArea = null;
        this.selectedRow = 0;
        this.topIndex = 0;
        this.visibleRows = 0;
        this.rowHeight = 0;
        this.textWidth = 0;
        this.marqueeOffset = 0;
        this.scrollBarWidth = 0;
        this.extraSpacing = 0;
        this.extraPadding = 0;
        this.rowPadding = AppState.fontHeight / 2;
        this.listOffset = 0;
        this.titleHeight = 0;
        this.marqueeEnabled = true;
        this.hintText = null;
        this.titleText = null;
        this.displayStyle = 0;
        this.showNumbers = false;
        this.tickCount = 0L;
        this.tableRows = null;
        this.detailRows = null;
        this.rowColors = null;
        this.colLeftX = 0;
        this.colLeftX2 = 0;
        this.colWidth = 0;
        this.baseX = 0;
        this.baseWidth = 0;
        this.footerText = null;
        this.baseX = super.y;
        this.baseWidth = super.height;
        this.items = new Vector();
        this.subItems = new Vector();
        this.spareItems = new Vector();
        this.commandBase = commandBase;
        this.pendingCommand = 0;
        this.rowHeight = AppState.fontHeight + this.rowPadding;
        this.visibleRows = super.height / this.rowHeight;
        this.scrollBarWidth = 4;
        this.displayStyle = 4;
    }

    /**
     * A title reserves 25 pixels at the top, so fewer whole rows fit. A null title leaves the list
     * untitled.
     */
    public final void setTitle(String title) {
        if (title == null)
            return;
        this.titleText = title;
        this.titleHeight = 25;
        this.visibleRows = (super.height - this.titleHeight) / this.rowHeight;
    }

    /**
     * Resets the area to its original bounds, takes column 0 as the item text, stretches the rows,
     * then centres them by moving y down by half the unused height. With height 200, rowHeight 18
     * and 11 rows, 2 pixels are left over, so y grows by 1 and height shrinks by 1.
     */
    public final void setTableRows(String[][] rows) {
        setDisplayStyle(0);
        this.tableRows = rows;
        super.y = this.baseX;
        super.height = this.baseWidth;
        this.rowPadding = 2;
        this.rowHeight = AppState.fontHeight + this.rowPadding;
        this.visibleRows = super.height / this.rowHeight;
        this.items = new Vector();
        for (int i = 0; i < rows.length; i++)
            this.items.addElement(rows[i][0]);
        recalcRowHeight();
        super.y += (super.height - this.visibleRows * this.rowHeight) / 2;
        super.height -= (super.height - this.visibleRows * this.rowHeight) / 2;
        int i;
        // On wide screens the middle column and the label sit at a quarter and a half of the
        // width. Narrower screens fall back to offsets measured in TextUtil.charWidth.
        if ((i = this.width / 4) >= (AppState.chineseCharWidth << 2) + 5) {
            this.colLeftX = i;
            this.colLeftX2 = i << 1;
        } else {
            this.colLeftX = TextUtil.charWidth * 5 + 5;
            this.colLeftX2 = this.colLeftX + (
                    this.width - this.colLeftX - 10 - TextUtil.charWidth * 7) / 2;
        }
    }

    public final void setColoredRows(String[][] rows, int[][] colors) {
        setDetailRows(rows);
        this.rowColors = colors;
    }

    /**
     * Same reset, stretch and centring as setTableRows, but with no padding, and the width is
     * split into three equal columns. Unlike setTableRows, it leaves displayStyle unchanged.
     */
    public final void setDetailRows(String[][] rows) {
        this.detailRows = rows;
        super.y = this.baseX;
        super.height = this.baseWidth;
        this.rowPadding = 0;
        this.rowHeight = AppState.fontHeight + this.rowPadding;
        this.visibleRows = super.height / this.rowHeight;
        this.items = new Vector();
        for (int i = 0; i < rows.length; i++)
            this.items.addElement(rows[i][0]);
        recalcRowHeight();
        super.y += (super.height - this.visibleRows * this.rowHeight) / 2;
        super.height -= (super.height - this.visibleRows * this.rowHeight) / 2;
        this.colWidth = this.width / 3;
    }

    /**
     * Style 32 moves x to 15, leaving room on the left for the check box that paint draws there.
     */
    public final void setDisplayStyle(int style) {
        this.displayStyle = style;
        if (this.displayStyle == 32)
            this.x = 15;
    }

    public final void setNumbered(boolean numbered) {
        this.showNumbers = numbered;
    }

    public final void addItem(String item) {
        this.items.addElement(item);
        recalcRowHeight();
    }

    /**
     * The rows are restretched once after the whole batch is added. Items already present keep
     * their places.
     */
    public final void addItems(String[] newItems) {
        for (int i = 0; i < newItems.length; i++)
            this.items.addElement(newItems[i]);
        recalcRowHeight();
    }

    // Spreads the rows over the available height once the list fills the view
    private void recalcRowHeight() {
        // Runs only once the items fill the window. Padding grows until visibleRows rows no longer
        // fit below the title, then steps back one. With height 200, no title, fontHeight 16,
        // padding 8 and 8 rows: rowHeight 25 fits exactly and 26 overflows, so it ends at 25 with
        // padding 9.
        if (this.items.size() >= this.visibleRows) {
            do {
                this.rowPadding++;
                this.rowHeight = AppState.fontHeight + this.rowPadding;
            } while (super.height - this.titleHeight - this.rowHeight * this.visibleRows >= 0);
            this.rowHeight--;
            this.rowPadding--;
        }
    }

    public final void addSubItem(String subItem) {
        this.subItems.addElement(subItem);
    }

    /**
     * Only the items are replaced. Selection, subItems and the scroll bar stay as they were.
     */
    public final void clearItems() {
        this.items = null;
        this.items = new Vector();
    }

    /**
     * Out-of-range indices are ignored, which includes every index on an empty list. When the list
     * overflows, an index on the last page pins the window to the end; otherwise that index
     * becomes the top row. With 10 items, 4 rows and index 8: 8 exceeds 5, so topIndex is 6 and
     * selectedRow is 4 - 2 = 2.
     */
    public final void selectIndex(int index) {
        if (index < 0 || index > this.items.size() - 1)
            return;
        if (this.items.size() > this.visibleRows) {
            if (index > this.items.size() - 1 - this.visibleRows) {
                this.topIndex = this.items.size() - 1 - this.visibleRows + 1;
                this.selectedRow = this.visibleRows - (this.items.size() - 1 - index + 1);
            } else {
                this.selectedRow = 0;
                this.topIndex = index;
            }
        } else {
            this.selectedRow = index;
            this.topIndex = 0;
        }
        if (this.items.size() == 0)
            return;
        // The first call builds the scroll bar: a track scrollBarWidth wide against the right
        // edge, with a 20-pixel touch strip over it.
        if (this.scrollBar == null) {
            this.scrollTrack = new Rect(
                    this.x+this.width-this.scrollBarWidth, super.y + this.titleHeight, this.scrollBarWidth, this.visibleRows * this.rowHeight - this.rowPadding);
            this.scrollBar = new ScrollBar(this.scrollTrack, this.items.size());
            this.scrollHitArea = new Rect(
                    this.x+this.width-19, super.y + this.titleHeight, 20, this.visibleRows * this.rowHeight - this.rowPadding);
        }
        this.scrollBar.setPosition(index);
    }

    public final int getSelectedIndex() { return this.topIndex + this.selectedRow; }

    public final String getSelectedItem() { return this.items.isEmpty() ? "" : (String)this.items.elementAt(getSelectedIndex()); }

    /**
     * Assumes subItems is filled in step with items, one entry per row.
     */
    public final String getSelectedSubItem() { return this.subItems.isEmpty() ? "" : (String)this.subItems.elementAt(getSelectedIndex()); }

    private String getItemAt(int index) { return this.items.isEmpty() ? "" : (String)this.items.elementAt(index); }

    /**
     * Each frame clears the area to black and draws the optional title and separator. It then
     * builds the scroll bar if needed, draws every visible row, and finally draws the scroll bar
     * and footer.
     */
    public final void paint(Graphics graphics) {
        this.tickCount++;
        graphics.setFont(AppState.baseFont);
        if (this.displayStyle == 32) {
            graphics.setClip(this.x - 15, super.y, this.width+15, super.height);
            graphics.setColor(0);
            graphics.fillRect(this.x - 15, super.y, this.width+15, super.height);
        } else {
            graphics.setClip(this.x, super.y, this.width, super.height);
            graphics.setColor(0);
            graphics.fillRect(this.x, super.y, this.width, super.height);
        }
        graphics.setColor(16777215);
        if (this.titleText != null) {
            graphics.drawString(this.titleText, this.x+this.width/2, super.y, 17);
            graphics.setColor(192, 192, 192);
            graphics.drawLine(this.x, super.y + AppState.fontHeight, this.x+this.width, super.y + AppState.fontHeight);
            graphics.setColor(16777215);
        }
        // This lazy build uses a fixed 4-pixel track set one pixel in from the edge, unlike the
        // one in selectIndex. Whichever of the two runs first decides the track.
        if (this.scrollBar == null && this.items.size() != 0) {
            this.scrollTrack = new Rect(
                    this.x+this.width-5, super.y + this.titleHeight, 4, this.visibleRows * this.rowHeight - this.rowPadding);
            this.scrollBar = new ScrollBar(this.scrollTrack, this.items.size());
            this.scrollHitArea = new Rect(
                    this.x+this.width-19, super.y + this.titleHeight, 20, this.visibleRows * this.rowHeight - this.rowPadding);
        }
        // The row rectangles are rebuilt on every frame, so they follow any change to y, height or
        // rowHeight.
        if (this.scrollBar != null) {
            this.rowArea = new Rect(this.x, super.y + this.titleHeight, this.width-this.scrollBarWidth, this.visibleRows * this.rowHeight);
            this.rowHitArea = new Rect(this.x, super.y + this.titleHeight, this.width-20, this.visibleRows * this.rowHeight);
        }
        if (this.rowArea == null) {
            if (this.scrollBar != null) {
                this.rowArea = new Rect(this.x, super.y + this.titleHeight, this.width-this.scrollBarWidth, this.visibleRows * this.rowHeight);
            } else {
                this.rowArea = new Rect(this.x, super.y + this.titleHeight, this.width, this.visibleRows * this.rowHeight);
            }
        }
        if (!this.items.isEmpty()) {
            int top = this.titleHeight;
            for (int row = 0; row < this.visibleRows && row + this.topIndex < this.items.size(); row++) {
                int indent = AppState.chineseCharWidth;
                if (this.selectedRow == row && this.marqueeEnabled) {
                    // Scroll the selected text horizontally when it is wider than the row
                    this.textWidth = AppState.baseFont.stringWidth(getItemAt(this.topIndex + row)) + 15;
                    // The text scrolls only when it is too wide for the row. When the list
                    // overflows, the thumb length is also taken off the available room.
                    if (this.items.size() > this.visibleRows) {
                        if (this.textWidth >= this.width-this.scrollBarWidth - this.scrollBar.getThumbLength() &&
                                this.tickCount % 4L == 2L) {
                            this.marqueeOffset += AppState.digitWidth;
                            // Past the text's width, the offset jumps to minus half of that width.
                            // drawRow only receives offset - 20 from 20 upward, so the text rests
                            // at its start while the offset climbs back. With textWidth 120 and
                            // digitWidth 6, the offset runs 0, 6, ... 120; then 126 exceeds 120
                            // and it restarts at -60.
                            this.marqueeOffset = (this.marqueeOffset > this.textWidth) ? (-this.textWidth / 2) : this.marqueeOffset;
                        }
                    } else if (this.textWidth >= this.width-this.scrollBarWidth && this.tickCount % 4L == 2L) {
                        this.marqueeOffset += AppState.digitWidth;
                        this.marqueeOffset = (this.marqueeOffset > this.textWidth) ? (-this.textWidth / 2) : this.marqueeOffset;
                    }
                    graphics.setColor(96, 96, 96);
                    // The highlight bar spans the full screen width and is one font height tall.
                    graphics.fillRect(0, super.y + row * this.rowHeight + top, AppState.screenWidth, AppState.fontHeight);
                    graphics.setColor(128, 128, 128);
                    graphics.drawRect(0, super.y + row * this.rowHeight + top, AppState.screenWidth, AppState.fontHeight);
                    graphics.setColor(16776960);
                    if (this.marqueeOffset < 20) {
                        drawRow(0, row, top, indent, graphics);
                    } else {
                        drawRow(this.marqueeOffset - 20, row, top, indent, graphics);
                    }
                    // In style 32 the selected row gets a ticked box, and the other rows get an
                    // empty one.
                    if (this.displayStyle == 32) {
                        graphics.setClip(0, super.y + row * this.rowHeight + top, 50, 50);
                        graphics.drawRect(3, super.y + row * this.rowHeight + top + (AppState.fontHeight - 10) / 2 - 1, 10, 10);
                        // Check mark inside the box
                        int markY = super.y + row * this.rowHeight + top + (AppState.fontHeight - 10) / 2 + 4;
                        graphics.drawLine(4, markY, 6, markY + 6 - 2);
                        graphics.drawLine(5, markY, 7, markY + 6 - 2);
                        graphics.drawLine(6, markY + 6 - 2, 12, markY - 6 + 3);
                        graphics.drawLine(7, markY + 6 - 2, 12, markY - 6 + 4);
                    }
                } else {
                    graphics.setColor(16777215);
                    drawRow(0, row, top, indent, graphics);
                    if (this.displayStyle == 32) {
                        graphics.setClip(3, super.y + row * this.rowHeight + top, 50, 50);
                        graphics.drawRect(3, super.y + row * this.rowHeight + top + (AppState.fontHeight - 10) / 2 - 1, 10, 10);
                    }
                }
                // drawRow narrows the clip to a single row, so the full-screen clip is restored
                // before the next row.
                graphics.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
            }
        }
        // The scroll bar is drawn only when there are more items than rows, which is also the case
        // in which the marquee reads its thumb length.
        if (this.items.size() > this.visibleRows)
            this.scrollBar.paint(graphics);
        if (this.footerText != null) {
            graphics.setColor(16777215);
            graphics.drawString(this.footerText, this.width / 2, super.y + 22, 17);
        }
    }

    /**
     * Clips to the row minus the scroll track, optionally prefixes a 1-based number, and lays out
     * the text by displayStyle. Anchors 20, 17 and 24 are the Graphics TOP|LEFT, TOP|HCENTER and
     * TOP|RIGHT combinations. A style not handled below draws nothing.
     */
    private void drawRow(int scrollOffset, int row, int top, int indent, Graphics graphics) {
        graphics.setClip(0, super.y + row * this.rowHeight + top, AppState.screenWidth - this.scrollBarWidth, AppState.fontHeight);
        StringBuffer stringBuffer = new StringBuffer();
        if (this.showNumbers)
            stringBuffer.append(this.topIndex + row + 1).append(". ");
        stringBuffer.append(getItemAt(this.topIndex + row));
        if (this.displayStyle == 4) {
            graphics.drawString(stringBuffer.toString(), this.x+indent - scrollOffset, super.y + row * this.rowHeight + top, 20);
            return;
        }
        if (this.displayStyle == 100) {
            // The text starts at x + width, less five Chinese character widths, halved.
            graphics.drawString(stringBuffer.toString(), (
                    this.x+this.width - 5 * AppState.chineseCharWidth) / 2, super.y + row * this.rowHeight + top, 20);
            return;
        }
        if (this.displayStyle == 1) {
            graphics.drawString(stringBuffer.toString(), (
                    this.x+this.width) / 2, super.y + row * this.rowHeight + top, 17);
            return;
        }
        if (this.displayStyle == 64) {
            graphics.drawString(stringBuffer.toString(), this.x+indent - scrollOffset, super.y + row * this.rowHeight + top, 20);
            int index = this.topIndex + row;
            // Style 64 adds the row's sub-item, right-aligned 10 pixels from the edge.
            graphics.drawString(this.subItems.isEmpty() ? "" : (String)this.subItems.elementAt(index), this.x+this.width-10, super.y + row * this.rowHeight + top, 24);
            return;
        }
        if (this.displayStyle == 32) {
            graphics.drawString(stringBuffer.toString(), this.x+indent - scrollOffset, super.y + row * this.rowHeight + top, 20);
            return;
        }
        if (this.displayStyle == 0) {
            // Codes 0 and 2 draw a fixed label in red, codes 1 and 3 one in green, and any other
            // code draws no label. A non-numeric code makes parseInt throw NumberFormatException.
            switch (Integer.parseInt(this.tableRows[this.topIndex + row][2])) {
                case 0:
                    graphics.setColor(255, 82, 84);
                    graphics.drawString("大笔买入", this.x + 5 + this.colLeftX2, super.y + row * this.rowHeight + top, 20);
                    break;
                case 1:
                    graphics.setColor(82, 255, 82);
                    graphics.drawString("大笔卖出", this.x + 5 + this.colLeftX2, super.y + row * this.rowHeight + top, 20);
                    break;
                case 2:
                    graphics.setColor(255, 82, 84);
                    graphics.drawString("机构吃货", this.x + 5 + this.colLeftX2, super.y + row * this.rowHeight + top, 20);
                    break;
                case 3:
                    graphics.setColor(82, 255, 82);
                    graphics.drawString("机构吐货", this.x + 5 + this.colLeftX2, super.y + row * this.rowHeight + top, 20);
                    break;
            }
            // The colour set in the switch stays in effect, so for codes 0 to 3 the item text and
            // the other columns share the label's colour.
            TextUtil.drawText(graphics, stringBuffer.toString(), this.x+5, super.y + row * this.rowHeight + top + (this.rowHeight - TextUtil.charHeight) / 2, 20);
            graphics.drawString(this.tableRows[this.topIndex + row][1], this.x + 5 + this.colLeftX, super.y + row * this.rowHeight + top, 20);
            TextUtil.drawText(graphics, this.tableRows[this.topIndex + row][3], this.x+this.width-10,
                    super.y + row * this.rowHeight + top + (this.rowHeight - TextUtil.charHeight) / 2, 24);
            return;
        }
        if (this.displayStyle == 2) {
            switch (Integer.parseInt(this.detailRows[this.topIndex + row][1])) {
                case 0:
                    graphics.setColor(255, 82, 84);
                    graphics.drawString("大笔买入", this.x + 5 + this.colWidth * 3 / 2, super.y + row * this.rowHeight + top, 17);
                    break;
                case 1:
                    graphics.setColor(82, 255, 82);
                    graphics.drawString("大笔卖出", this.x + 5 + this.colWidth * 3 / 2, super.y + row * this.rowHeight + top, 17);
                    break;
                case 2:
                    graphics.setColor(255, 82, 84);
                    graphics.drawString("机构吃货", this.x + 5 + this.colWidth * 3 / 2, super.y + row * this.rowHeight + top, 17);
                    break;
                case 3:
                    graphics.setColor(82, 255, 82);
                    graphics.drawString("机构吐货", this.x + 5 + this.colWidth * 3 / 2, super.y + row * this.rowHeight + top, 17);
                    break;
            }
            TextUtil.drawText(graphics, stringBuffer.toString(), this.x+5 + this.colWidth / 2,
                    super.y + row * this.rowHeight + top + (this.rowHeight - TextUtil.charHeight) / 2, 17);
            TextUtil.drawText(graphics, this.detailRows[this.topIndex + row][2], this.x+this.width-10 - (this.colWidth - TextUtil.charWidth * 7) / 2,
                    super.y + row * this.rowHeight + top + (this.rowHeight - TextUtil.charHeight) / 2, 24);
            return;
        }
        if (this.displayStyle == 8) {
            // Style 8 centres the three columns at one sixth, one half and five sixths of the
            // width, each in its row colour. With width 240 that is x + 40, x + 120 and x + 200.
            graphics.setColor(this.rowColors[this.topIndex + row][0]);
            graphics.drawString(this.detailRows[this.topIndex + row][0],
                    this.x+this.width/3/2, super.y + row * this.rowHeight + top, 17);
            graphics.setColor(this.rowColors[this.topIndex + row][1]);
            graphics.drawString(this.detailRows[this.topIndex + row][1],
                    this.x+this.width*3/3/2, super.y + row * this.rowHeight + top, 17);
            graphics.setColor(this.rowColors[this.topIndex + row][2]);
            graphics.drawString(this.detailRows[this.topIndex + row][2],
                    this.x+this.width*5/3/2, super.y + row * this.rowHeight + top, 17);
            return;
        }
    }

    /**
     * keys[0] and keys[1] move the highlight up or down, and keys[2] and keys[3] only redraw.
     * After clamping, keys[5], keys[4] and keys[6] post commandBase + 7, + 6 and + 8, checked in
     * that order. Only the up step posts commandBase + 2.
     */
    public final void handleKeys(boolean[] keys) {
        if (keys[0]) {
            this.marqueeOffset = 0;
            this.selectedRow--;
            postEvent(this.commandBase + 2);
            this.dispatcher.getCanvas().requestRedraw();
            // The scroll bar is stepped without a null check, so paint or selectIndex must already
            // have built it.
            if (!this.items.isEmpty())
                this.scrollBar.stepUp();
            // An index of -1 is possible only when topIndex is 0. Event 10000 is posted before
            // clampSelection wraps the highlight to the end.
            if (this.wrapBackward && getSelectedIndex() == -1) {
                postEvent(10000);
                this.dispatcher.getCanvas().requestRedraw();
            }
        } else if (keys[1]) {
            this.marqueeOffset = 0;
            this.selectedRow++;
            this.dispatcher.getCanvas().requestRedraw();
            if (!this.items.isEmpty())
                this.scrollBar.stepDown();
            if (this.wrapForward && getSelectedIndex() == this.items.size()) {
                postEvent(10000);
                this.dispatcher.getCanvas().requestRedraw();
            }
        } else if (keys[2]) {
            this.dispatcher.getCanvas().requestRedraw();
        } else if (keys[3]) {
            this.dispatcher.getCanvas().requestRedraw();
        }
        clampSelection(false);
        if (keys[5]) {
            postEvent(this.commandBase + 7);
            this.dispatcher.getCanvas().requestRedraw();
            return;
        }
        if (keys[4]) {
            postEvent(this.commandBase + 6);
            this.dispatcher.getCanvas().requestRedraw();
            return;
        }
        if (keys[6]) {
            postEvent(this.commandBase + 8);
            this.dispatcher.getCanvas().requestRedraw();
            return;
        }
    }

    /**
     * Moves back one page less a row, so the old top row stays in view, and highlights the new top
     * row. With 8 rows, topIndex 10 becomes 3. The scroll bar position is not updated here.
     */
    public final void pageUp() {
        if (this.items.isEmpty())
            return;
        this.selectedRow = 0;
        this.topIndex -= this.visibleRows - 1;
        if (this.topIndex < 0)
            this.topIndex = 0;
    }

    /**
     * Highlights the last visible row, moves forward one page less a row, then pins the window so
     * the last item is on the bottom row. With 5 items and 8 rows: selectedRow is 7 and topIndex
     * 7, pinned to 4 - 7 = -3. That negative top is folded into selectedRow 4 and topIndex 0.
     */
    public final void pageDown() {
        if (this.items.isEmpty())
            return;
        this.selectedRow = this.visibleRows - 1;
        this.topIndex += this.visibleRows - 1;
        if (this.topIndex + this.selectedRow >= this.items.size() - 1)
            this.topIndex = this.items.size() - 1 - this.selectedRow;
        if (this.topIndex < 0) {
            this.selectedRow += this.topIndex;
            this.topIndex = 0;
        }
    }

    /**
     * Same as the up key in handleKeys, except the wrap event is checked only when the list has
     * items.
     */
    public final void moveUp() {
        this.marqueeOffset = 0;
        this.selectedRow--;
        postEvent(this.commandBase + 2);
        this.dispatcher.getCanvas().requestRedraw();
        if (!this.items.isEmpty()) {
            this.scrollBar.stepUp();
            if (this.wrapBackward && getSelectedIndex() == -1) {
                postEvent(10000);
                this.dispatcher.getCanvas().requestRedraw();
            }
        }
        clampSelection(false);
    }

    /**
     * Same steps as the down key in handleKeys.
     */
    public final void moveDown() {
        this.marqueeOffset = 0;
        this.selectedRow++;
        this.dispatcher.getCanvas().requestRedraw();
        if (!this.items.isEmpty())
            this.scrollBar.stepDown();
        if (this.wrapForward && getSelectedIndex() == this.items.size()) {
            postEvent(10000);
            this.dispatcher.getCanvas().requestRedraw();
        }
        clampSelection(false);
    }

    /**
     * Turns the tap's height into a visible row and clamps it. A tap below the last item selects
     * that last item and resets topIndex to 0.
     */
    public final void pointerPressed(int pointerX, int pointerY) {
        if (this.rowHitArea != null && this.rowHitArea.contains(pointerX, pointerY)) {
            this.marqueeOffset = 0;
            this.selectedRow = (pointerY - this.rowArea.y) / this.rowHeight;
            clampSelection(true);
            if (this.scrollBar != null)
                this.scrollBar.setPosition(this.selectedRow + this.topIndex);
        }
    }

    public final void pointerDragged(int pointerX, int pointerY) { pointerPressed(pointerX, pointerY); }

    /**
     * Releasing on the thumb itself does nothing. Releasing on a row selects it and posts
     * commandBase + 6, the same event as keys[4].
     */
    public final void pointerReleased(int pointerX, int pointerY) {
        if (this.scrollHitArea != null && this.scrollHitArea.contains(pointerX, pointerY)) {
            // A tap above or below the thumb acts like an up or down key
            int offset = pointerY - this.scrollHitArea.y;
            if (offset < this.scrollBar.getThumbPosition()) {
                // Sets the shared key flag and reuses handleKeys, so a tap above the thumb scrolls
                // exactly like the up key.
                this.dispatcher.getCanvas().keyFlags[0] = true;
                handleKeys(this.dispatcher.getCanvas().keyFlags);
                return;
            }
            if (offset > this.scrollBar.getThumbPosition() + this.scrollBar.getThumbLength()) {
                this.dispatcher.getCanvas().keyFlags[1] = true;
                handleKeys(this.dispatcher.getCanvas().keyFlags);
                return;
            }
        } else if (this.rowHitArea != null && this.rowHitArea.contains(pointerX, pointerY)) {
            this.marqueeOffset = 0;
            this.selectedRow = (pointerY - this.rowArea.y) / this.rowHeight;
            clampSelection(true);
            postEvent(this.commandBase + 6);
            if (this.scrollBar != null)
                this.scrollBar.setPosition(this.selectedRow + this.topIndex);
        }
    }

    /**
     * Drops the items and the scroll bar. Afterwards, clampSelection is the only member that
     * checks for a null item list.
     */
    public final void init() {
        this.items = null;
        this.spareItems = null;
        if (this.scrollBar != null)
            this.scrollBar.init();
        this.scrollBar = null;
    }

    public final void setFooterText(String text) { this.footerText = text; }

    /**
     * Brings selectedRow back into the window after a step. Stepping above the first row scrolls
     * up one row, or wraps to the last item when already at the top. Stepping past the last
     * visible row scrolls down one row, or wraps to the first item at the end. fromPointer covers
     * taps below the last item.
     */
    private void clampSelection(boolean fromPointer) {
        if (this.items == null)
            return;
        if (!this.items.isEmpty()) {
            if (this.selectedRow > this.items.size() - 1 && fromPointer) {
                this.selectedRow = this.items.size() - 1;
                this.topIndex = 0;
                return;
            }
            if (this.selectedRow < 0) {
                if (this.topIndex == 0) {
                    if (this.items.size() < this.visibleRows) {
                        this.selectedRow = this.items.size() - 1;
                        this.topIndex = 0;
                        this.scrollBar.setPosition(this.items.size() - 1);
                        return;
                    }
                    this.selectedRow = this.visibleRows - 1;
                    // topIndex = size - visibleRows puts the last item on the bottom row. With 10
                    // items and 4 rows, that gives topIndex 6 and selectedRow 3.
                    this.topIndex = this.items.size() - this.visibleRows;
                    if (this.topIndex < 0)
                        this.topIndex = 0;
                    this.scrollBar.setPosition(this.items.size() - 1);
                    return;
                }
                // With topIndex 3 and selectedRow -1, the window moves to topIndex 2 and row 0, so
                // index 2 is selected.
                this.topIndex--;
                this.selectedRow = 0;
                return;
            }
            // With 10 items, 4 rows and topIndex 6, row 4 would be index 10, past the end, so the
            // highlight wraps to item 0.
            if (this.selectedRow == this.visibleRows) {
                if (this.selectedRow + this.topIndex < this.items.size()) {
                    this.topIndex++;
                    this.selectedRow = this.visibleRows - 1;
                    return;
                }
                this.selectedRow = 0;
                this.topIndex = 0;
                this.scrollBar.setPosition(0);
                return;
            }
            // Short lists never reach selectedRow == visibleRows, so stepping past their last item
            // is caught here and wraps to the first.
            if (this.items.size() < this.visibleRows &&
                    this.selectedRow == this.items.size()) {
                this.selectedRow = 0;
                this.topIndex = 0;
                this.scrollBar.setPosition(0);
            }
        } else {
            // An empty list always sits at row 0 with topIndex 0.
            this.selectedRow = 0;
            this.topIndex = 0;
        }
    }
}
