/*
 * Draws a scrollable grid of strings on a MIDP Graphics canvas and tracks one selected row. A
 * fixed header row sits on top and a fixed label column on the left, filled from column 0 of the
 * data. setHeaders is expected to run first, because it sets the column width, row height, page
 * size and touch areas that setData, paint and the pointer handlers read. The selection is held as
 * rowOffset, the first data row of the current page, plus visibleRowCount, the 1-based position of
 * the selected row within that page. Key and pointer handlers move these two values and
 * columnOffset, and report edges or actions by posting delay plus a small code through postEvent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TableView extends ScreenBase {
    /**
     * When set, pressing down on the last row posts delay + 3, pageDown returns true at the end
     * instead of moving, and paint draws tableImage below the last row.
     */
    private boolean wrapAround;
    private String[] headers;
    private String[][] cells;
    /**
     * Column 0 of each row, shortened to fit columnWidth; its length is the row count that
     * navigation and touch code measure against.
     */
    private String[] rowLabels;
    /**
     * Anchor per column for drawText: 4 (Graphics.LEFT) for column 0 and 8 (Graphics.RIGHT) for
     * the rest.
     */
    private int[] headerAligns;
    /**
     * One colour per cell, indexed like cells and passed straight to Graphics.setColor; column 0
     * colours the row label.
     */
    private int[][] cellColors;
    private ScrollBar scrollBar;
    /**
     * Touch regions built by setHeaders: listArea is the whole grid including the header row, and
     * scrollArea is a 15-pixel strip at the right below the header. leftArea and rightArea are the
     * two halves of the header row.
     */
    private Rect listArea;
    private Rect scrollArea;
    private Rect leftArea;
    private Rect rightArea;
    private Image leftArrow;
    private Image rightArrow;
    private Image tableImage;
    /**
     * Index of the data column placed in the first slot, which paint clips away behind the label
     * column, so the visible data columns are columnOffset + 1 through columnOffset +
     * visibleColumns - 1. Kept between 0 and headers.length - visibleColumns.
     */
    private int columnOffset;
    /**
     * Index of the first data row on the current page; paging moves it in steps of visibleRows -
     * 1.
     */
    private int rowOffset;
    /**
     * Position of the selected row within the page, starting at 1, not a count; 1 selects the row
     * at rowOffset.
     */
    private int visibleRowCount;
    /**
     * Base value added to every event code this view posts.
     */
    private int delay;
    private int alignMode;
    private int columnWidth;
    private int rowHeight;
    /**
     * Rows that fit including the header row, so a page holds visibleRows - 1 data rows.
     */
    private int visibleRows;
    /**
     * Column slots across the view including the label slot.
     */
    private int visibleColumns;
    /**
     * Like wrapAround for the down key only: pressing down on the last row also posts delay + 3.
     */
    public boolean scrollWrap;
    /**
     * When true, paint shows a placeholder text instead of the cells.
     */
    public boolean empty;

    /**
     * Takes its bounds from AppState.navButtonT and uses 2000 as the event base.
     */
    public TableView(final int value) {
        super(AppState.navButtonT);
        this.delay = 0;
        this.headers = null;
        this.cells = null;
        this.rowLabels = null;
        this.headerAligns = null;
        this.cellColors = null;
        this.scrollBar = null;
        this.listArea = null;
        this.scrollArea = null;
        this.leftArea = null;
        this.rightArea = null;
        this.columnWidth = 0;
        this.rowHeight = 0;
        this.visibleRows = 0;
        this.columnOffset = 0;
        this.rowOffset = 0;
        // Starting at 1 selects the first row; 0 would put the selected index at rowOffset - 1.
        this.visibleRowCount = 1;
        this.visibleColumns = 2;
        this.alignMode = 0;
        this.wrapAround = false;
        this.scrollWrap = false;
        this.empty = false;
        this.delay = 2000;
    }

    /**
     * Same as the first constructor but with an event base chosen by the caller.
     */
    public TableView(final int delay, final byte variant) {
        super(AppState.navButtonT);
        this.delay = 0;
        this.headers = null;
        this.cells = null;
        this.rowLabels = null;
        this.headerAligns = null;
        this.cellColors = null;
        this.scrollBar = null;
        this.listArea = null;
        this.scrollArea = null;
        this.leftArea = null;
        this.rightArea = null;
        this.columnWidth = 0;
        this.rowHeight = 0;
        this.visibleRows = 0;
        this.columnOffset = 0;
        this.rowOffset = 0;
        this.visibleRowCount = 1;
        this.visibleColumns = 2;
        this.alignMode = 0;
        this.wrapAround = false;
        this.scrollWrap = false;
        this.empty = false;
        this.delay = delay;
    }

    /**
     * Lays the view out in the given rect instead of AppState.navButtonT.
     */
    public TableView(final Rect rect, final int delay) {
        super(rect);
        this.delay = 0;
        this.headers = null;
        this.cells = null;
        this.rowLabels = null;
        this.headerAligns = null;
        this.cellColors = null;
        this.scrollBar = null;
        this.listArea = null;
        this.scrollArea = null;
        this.leftArea = null;
        this.rightArea = null;
        this.columnWidth = 0;
        this.rowHeight = 0;
        this.visibleRows = 0;
        this.columnOffset = 0;
        this.rowOffset = 0;
        this.visibleRowCount = 1;
        this.visibleColumns = 2;
        this.alignMode = 0;
        this.wrapAround = false;
        this.scrollWrap = false;
        this.empty = false;
        this.delay = delay;
    }

    public final void init() {
    }

    /**
     * Derives the grid layout from the header texts. Each slot is as wide as the widest header
     * plus 5 pixels. For example, a width of 240 and a widest header of 50 give 240 / 55 = 4 slots
     * of 60 pixels. Rows are the font height plus 5 pixels, and visibleRows is how many of them
     * fit.
     */
    public final void setHeaders(final String[] headers, final boolean flag) {
        this.headers = headers;
        this.headerAligns = new int[this.headers.length];
        final TableView tableView = this;
        if (tableView.headers != null) {
            // Lower bound for the width measure: a header only decides the column width if it is
            // wider than this sample string.
            int max = AppState.baseFont.stringWidth("\u81f3\u5c11\u5bbd\u5ea6");
            for (int i = 0; i < tableView.headers.length; ++i) {
                max = Math.max(max, AppState.baseFont.stringWidth(tableView.headers[i]));
            }
            tableView.visibleColumns = tableView.width / (max + 5);
            // At least two slots, one for row labels and one for data.
            tableView.visibleColumns = ((tableView.visibleColumns < 2) ? 2 : tableView.visibleColumns);
            tableView.columnWidth = tableView.width / tableView.visibleColumns;
            // Widest column that still lets all visible columns fit
            while (tableView.width - tableView.columnWidth * tableView.visibleColumns >= 0) {
                final TableView tableView2 = tableView;
                ++tableView2.columnWidth;
            }
            final TableView tableView3 = tableView;
            --tableView3.columnWidth;
            tableView.rowHeight = AppState.fontHeight + 5;
            tableView.visibleRows = tableView.height / tableView.rowHeight;
            // Tallest row that still lets all visible rows fit
            while (tableView.height - tableView.rowHeight * tableView.visibleRows >= 0) {
                final TableView tableView4 = tableView;
                ++tableView4.rowHeight;
            }
            final TableView tableView5 = tableView;
            --tableView5.rowHeight;
            // listArea covers only whole columns and rows, so leftover pixels at the right and
            // bottom lie outside it.
            tableView.listArea = new Rect(tableView.x, tableView.y, tableView.columnWidth * tableView.visibleColumns, tableView.rowHeight * tableView.visibleRows);
            tableView.scrollArea = new Rect(tableView.x + tableView.width - 15, tableView.y + AppState.fontHeight + 3, 15, tableView.height - 5 - AppState.fontHeight);
            // The two header halves are what pointerReleased uses to shift columns left or right.
            tableView.leftArea = new Rect(0, tableView.y, tableView.columnWidth * tableView.visibleColumns / 2, tableView.rowHeight);
            tableView.rightArea = new Rect(tableView.x + tableView.columnWidth * tableView.visibleColumns / 2, tableView.y, tableView.columnWidth * tableView.visibleColumns / 2, tableView.rowHeight);
            // Images are loaded only on the first call; later calls reuse them.
            if (tableView.leftArrow == null) {
                tableView.leftArrow = StockUtils.loadImage("/screen/a1.png");
                tableView.rightArrow = StockUtils.loadImage("/screen/a2.png");
                tableView.tableImage = StockUtils.loadImage("/screen/table.png");
            }
        }
        // With fewer headers than slots, use one slot per header and widen the columns to fill the
        // width; for example, 3 headers on a width of 240 give 80-pixel columns.
        if (this.headers.length < this.visibleColumns) {
            this.visibleColumns = this.headers.length;
            this.columnWidth = this.width / this.visibleColumns;
            while (this.width - this.columnWidth * this.visibleColumns >= 0) {
                final TableView tableView6 = this;
                ++tableView6.columnWidth;
            }
            final TableView tableView7 = this;
            --tableView7.columnWidth;
        }
        // drawText turns these Graphics anchor values into an x position inside the cell.
        this.headerAligns[0] = 4;
        for (int i = 1; i < this.headerAligns.length; ++i) {
            this.headerAligns[i] = 8;
        }
    }

    /**
     * Switches to mode 1, where paint centres the corner header and right-anchors row labels so
     * they end 8 pixels short of the label slot's right edge.
     */
    public final void setAlignMode(final int alignMode) {
        this.alignMode = 1;
    }

    /**
     * Installs new rows and colours and keeps the current selection when it is still in range. A
     * null cells array is ignored and the previous data stays.
     */
    public final void setData(final String[][] cells, final int[][] cellColors) {
        if (cells == null) {
            return;
        }
        if (this.cells != null && cells.length > 0 && this.cells.length > 0 && cells[0] != null && this.cells[0].length != cells[0].length) {
            this.cells = null;
        }
        this.cells = cells;
        this.cellColors = cellColors;
        // If the old selection lies past the new last row, go back to the first row so that
        // getSelectedRow stays inside the array.
        if (this.getSelectedIndex() >= this.cells.length) {
            this.rowOffset = 0;
            this.visibleRowCount = 1;
        }
        // Labels lose one character at a time until they fit columnWidth, but never drop below 4
        // characters, so a long label can still overflow and is then cut by the clip in paint.
        this.rowLabels = new String[this.cells.length];
        for (int i = 0; i < this.rowLabels.length; ++i) {
            this.rowLabels[i] = this.cells[i][0];
            while (AppState.baseFont.stringWidth(this.rowLabels[i]) > this.columnWidth && this.rowLabels[i].length() > 4) {
                this.rowLabels[i] = this.rowLabels[i].substring(0, this.rowLabels[i].length() - 1);
            }
        }
        // The scroll bar exists only when the rows exceed visibleRows, which counts the header
        // row. A new bar is built only while the first row and first column are showing; otherwise
        // an existing bar keeps its position.
        if (this.cells.length > this.visibleRows) {
            if (this.getSelectedIndex() == 0 && this.columnOffset == 0) {
                this.scrollBar = new ScrollBar(new Rect(this.x + this.width - 3, super.y + AppState.fontHeight + 3, 3, super.height - 5 - AppState.fontHeight), this.cells.length);
            }
        }
        else {
            this.scrollBar = null;
        }
    }

    /**
     * Stores the value as given; paint and scrollRight expect it to lie between 0 and
     * headers.length - visibleColumns.
     */
    public final void setColumnOffset(final int columnOffset) {
        this.columnOffset = columnOffset;
    }

    /**
     * Jumps to the second page and selects a row there, or selects the last row when the data fits
     * on one page. With 5 rows per page (visibleRows 6), 8 rows give rowOffset 5 and
     * visibleRowCount 3, selecting row 7. 12 rows give a count of 7, capped to 5, selecting row 9.
     * 3 rows give rowOffset 0 and a count of -2, replaced by 3, selecting row 2.
     */
    public final void clampOffsets() {
        this.rowOffset = this.visibleRows - 1;
        if (this.cells.length <= this.visibleRows - 1) {
            this.rowOffset = 0;
        }
        this.visibleRowCount = this.cells.length - (this.visibleRows - 1);
        if (this.visibleRowCount > this.visibleRows - 1) {
            this.visibleRowCount = this.visibleRows - 1;
        }
        if (this.visibleRowCount < 1) {
            this.visibleRowCount = this.cells.length;
        }
    }

    public final void setWrapAround(final boolean wrapAround) {
        this.wrapAround = wrapAround;
    }

    /**
     * Draws in layers: black background, selection bar, corner header, row labels, header row with
     * column arrows, separator line, then cells and the scroll bar on top. Each section sets its
     * own clip and restores the view bounds afterwards.
     */
    public final void paint(final Graphics graphics) {
        graphics.setFont(AppState.baseFont);
        graphics.setClip(this.x, super.y, this.width, super.height);
        graphics.setColor(0);
        graphics.fillRect(this.x, super.y, this.width, super.height);
        final Graphics graphics2 = graphics;
        final TableView tableView = this;
        graphics2.setColor(153, 102, 102);
        // The bar sits at row visibleRowCount, with the header counted as row 0, so it marks the
        // selected row's place on the page.
        if (tableView.cells != null && tableView.cells.length > 0) {
            graphics2.setColor(96, 96, 96);
            graphics2.fillRect(tableView.x + 1, tableView.y + tableView.rowHeight * tableView.visibleRowCount + 1, tableView.width - 2, tableView.rowHeight - 1);
            graphics2.setColor(128, 128, 128);
            graphics2.drawRect(tableView.x, tableView.y + tableView.rowHeight * tableView.visibleRowCount, tableView.width - 2, tableView.rowHeight - 1);
        }
        if (tableView.alignMode == 0) {
            // 65535 is the RGB value 0x00FFFF.
            tableView.drawText(graphics2, tableView.headers[0], tableView.x + 2, tableView.y, tableView.headerAligns[0], 65535);
        }
        else if (tableView.alignMode == 1) {
            tableView.drawText(graphics2, tableView.headers[0], tableView.x + 2, tableView.y, 1, 65535);
        }
        if (tableView.rowLabels != null && tableView.rowLabels.length > 0) {
            // The label clip is at least four Chinese character widths wide, so with narrow
            // columns labels may spill into the first data slot.
            if (tableView.columnWidth < AppState.chineseCharWidth << 2) {
                graphics2.setClip(tableView.x, tableView.y + tableView.rowHeight, AppState.chineseCharWidth << 2, tableView.rowHeight * (tableView.visibleRows - 1));
            }
            else {
                graphics2.setClip(tableView.x, tableView.y + tableView.rowHeight, tableView.columnWidth, tableView.rowHeight * (tableView.visibleRows - 1));
            }
            // The loop runs to the end of the data; rows below the page fall outside the clip and
            // are not visible.
            for (int row = tableView.rowOffset; row < tableView.rowLabels.length; ++row) {
                if (tableView.alignMode == 0) {
                    tableView.drawText(graphics2, tableView.rowLabels[row], tableView.x + 2, tableView.y + tableView.rowHeight * (row + 1 - tableView.rowOffset), tableView.headerAligns[0], tableView.cellColors[row][0]);
                }
                else if (tableView.alignMode == 1) {
                    tableView.drawText(graphics2, tableView.rowLabels[row], tableView.x - 8, tableView.y + tableView.rowHeight * (row + 1 - tableView.rowOffset), 8, tableView.cellColors[row][0]);
                }
            }
            graphics2.setClip(tableView.x, tableView.y, tableView.width, tableView.height);
        }
        // The clip starts after the label slot, so the header at columnOffset, drawn in slot 0, is
        // hidden and only the following visibleColumns - 1 headers show.
        graphics2.setClip(tableView.x + tableView.columnWidth, tableView.y, tableView.width, tableView.rowHeight);
        for (int i = tableView.columnOffset; i < tableView.headers.length && i <= tableView.columnOffset + tableView.visibleColumns - 1; ++i) {
            // The header in the last slot moves 12 pixels left instead of 2, keeping it clear of
            // the right arrow drawn 6 pixels inside the grid's right edge.
            if (i == tableView.columnOffset + tableView.visibleColumns - 1) {
                tableView.drawText(graphics2, tableView.headers[i], tableView.x + tableView.columnWidth * (i - tableView.columnOffset) - 12, tableView.y, tableView.headerAligns[i], 65535);
            }
            else {
                tableView.drawText(graphics2, tableView.headers[i], tableView.x + tableView.columnWidth * (i - tableView.columnOffset) - 2, tableView.y, tableView.headerAligns[i], 65535);
            }
        }
        graphics2.setClip(tableView.x, tableView.y, tableView.width, tableView.height);
        // An arrow shows on each side where more columns lie beyond the current offset.
        if (tableView.columnOffset != 0) {
            graphics2.drawImage(tableView.leftArrow, tableView.x + tableView.columnWidth, tableView.y + (tableView.rowHeight - 9) / 2, 20);
        }
        if (tableView.columnOffset != tableView.headers.length - tableView.visibleColumns) {
            graphics2.drawImage(tableView.rightArrow, tableView.x + tableView.columnWidth * tableView.visibleColumns - 6, tableView.y + (tableView.rowHeight - 9) / 2, 20);
        }
        // 32896 is the RGB value 0x008080, used for the line under the header row.
        graphics2.setColor(32896);
        graphics2.drawLine(tableView.x, tableView.y + tableView.rowHeight - 1, tableView.x + tableView.width - 1, tableView.y + tableView.rowHeight - 1);
        if (this.empty) {
            // Anchor 20 is TOP | LEFT, which drawText leaves at the given x.
            this.drawText(graphics, "- \u65e0 -", this.x + AppState.screenWidth / 2 - AppState.chineseCharWidth, super.y + this.rowHeight, 20, 65535);
        }
        else if (this.cells != null) {
            final Graphics graphics3 = graphics;
            final TableView tableView2 = this;
            // Clip to the data area, excluding the label slot and the header row.
            graphics3.setClip(tableView2.x + tableView2.columnWidth, tableView2.y + tableView2.rowHeight, tableView2.columnWidth * (tableView2.visibleColumns - 1), tableView2.rowHeight * (tableView2.visibleRows - 1));
            for (int col = tableView2.columnOffset; col < tableView2.headers.length && col <= tableView2.columnOffset + tableView2.visibleColumns - 1; ++col) {
                if (col != 0) {
                    // One page of rows, from rowOffset to rowOffset + visibleRows - 2, stopping at
                    // the last data row.
                    for (int row = tableView2.rowOffset; row < tableView2.rowLabels.length && row <= tableView2.rowOffset + tableView2.visibleRows - 2; ++row) {
                        tableView2.drawText(graphics3, tableView2.cells[row][col], tableView2.x + tableView2.columnWidth * (col - tableView2.columnOffset) - 4, tableView2.y + tableView2.rowHeight * (row + 1 - tableView2.rowOffset), tableView2.headerAligns[col], tableView2.cellColors[row][col]);
                    }
                    graphics3.setClip(tableView2.x, tableView2.y, tableView2.width, tableView2.height);
                    if (tableView2.wrapAround) {
                        // Anchor 17 is HCENTER | TOP, placing the image centred 5 pixels below the
                        // last data row.
                        graphics3.drawImage(tableView2.tableImage, tableView2.x + tableView2.width / 2, tableView2.y + tableView2.rowHeight * (tableView2.rowLabels.length + 1 - tableView2.rowOffset) + 5, 17);
                    }
                }
            }
            graphics3.setClip(tableView2.x, tableView2.y, tableView2.width, tableView2.height);
        }
        if (this.scrollBar != null) {
            this.scrollBar.paint(graphics);
        }
    }

    /**
     * Places text in a cell whose left edge is x: anchor 1 centres it at x + columnWidth / 2,
     * anchor 8 right-aligns it at x + columnWidth, and other anchors keep x. TOP (0x10) is added
     * and the text is centred vertically in the row; for example, a rowHeight of 20 and a
     * fontHeight of 15 put the text top at y + 2.
     */
    private void drawText(final Graphics graphics, String text, final int x, final int y, final int anchor, final int color) {
        graphics.setColor(color);
        int drawX = x;
        if (anchor == 1) {
            drawX = x + this.columnWidth / 2;
        }
        else if (anchor == 8) {
            drawX = x + this.columnWidth;
        }
        int drawAnchor = anchor | 0x10;
        // Drop the two-letter prefix of known codes before drawing
        if (text.length() == 8 && (text.startsWith("SH") || text.startsWith("SZ") || text.startsWith("BI") || text.startsWith("OF"))) {
            text = text.substring(2);
        }
        // Text of any length that starts with these prefixes loses its first two characters.
        if (text.startsWith("SC") || text.startsWith("DC") || text.startsWith("ZC") || text.startsWith("SF") || text.startsWith("SG")) {
            text = text.substring(2);
        }
        graphics.drawString(text, drawX, y + (this.rowHeight - AppState.fontHeight) / 2, drawAnchor);
    }

    public final String[] getSelectedRow() {
        // Same index as getSelectedIndex; for example, rowOffset 10 and visibleRowCount 3 give row
        // 12.
        return this.cells[this.rowOffset + this.visibleRowCount - 1];
    }

    public final int getSelectedIndex() {
        return this.rowOffset + this.visibleRowCount - 1;
    }

    public final int getRowCount() {
        // Reads cells directly, so it needs setData to have run with a non-null array.
        return this.cells.length;
    }

    /**
     * Returns to the first row and first column; unlike scrollToTop it leaves the scroll bar where
     * it is.
     */
    public final void reset() {
        this.rowOffset = 0;
        this.visibleRowCount = 1;
        this.columnOffset = 0;
    }

    public final void scrollToTop() {
        this.rowOffset = 0;
        this.visibleRowCount = 1;
        if (this.scrollBar != null) {
            this.scrollBar.setPosition(0);
        }
    }

    /**
     * Selects the last row as the bottom of a full page. With 23 rows in pages of 5, this gives
     * rowOffset 18 and visibleRowCount 5, selecting row 22, so the page may not start on a
     * boundary reached by stepping from the top. When all rows fit on one page, it stays on page 0
     * with the last row selected.
     */
    public final void scrollToBottom() {
        if (this.cells.length >= this.visibleRows) {
            this.rowOffset = this.cells.length - (this.visibleRowCount = this.visibleRows - 1);
        }
        else {
            this.rowOffset = 0;
            this.visibleRowCount = this.cells.length;
        }
        if (this.scrollBar != null) {
            this.scrollBar.setPosition(this.cells.length - 1);
        }
    }

    public final void alignToBottom() {
        if (this.cells.length >= this.visibleRows) {
            // Keeps the page boundaries that stepping down from the top would produce. For
            // example, 23 rows in pages of 5 gives visibleRowCount = 3 and rowOffset = 20. When
            // the count is an exact multiple of the page size, the last full page is selected.
            this.visibleRowCount = this.cells.length % (this.visibleRows - 1);
            if (this.visibleRowCount == 0) {
                this.visibleRowCount = this.visibleRows - 1;
            }
            this.rowOffset = this.cells.length - this.visibleRowCount;
        }
        else {
            this.rowOffset = 0;
            this.visibleRowCount = this.cells.length;
        }
        if (this.scrollBar != null) {
            this.scrollBar.setPosition(this.cells.length - 1);
        }
    }

    /**
     * Acts on the first flag set, checked in the order 0 (up), 1 (down), 2 (left), 3 (right), 5,
     * 6, 4, and repaints afterwards. Events posted: delay + 2 when up hits the first row; + 3 when
     * down hits the last row with wrapAround or scrollWrap set; + 4 or + 5 at the left or right
     * column edge; and + 7, + 8 and + 6 for flags 5, 6 and 4.
     */
    public final void handleKeys(final boolean[] keys) {
        if (keys[0]) {
            final TableView tableView = this;
            if (tableView.rowLabels != null && tableView.headers != null) {
                if (tableView.rowLabels.length > tableView.visibleRows - 1) {
                    // At the top of a page, go back one page and select its last row; for example,
                    // with pages of 5, rowOffset 10 becomes 5 and the count becomes 5, selecting
                    // row 9.
                    if (tableView.visibleRowCount == 1) {
                        tableView.rowOffset -= tableView.visibleRows - 1;
                        tableView.visibleRowCount = tableView.visibleRows - 1;
                        // A negative offset means the first page was already showing, so stay on
                        // the first row and report the edge.
                        if (tableView.rowOffset < 0) {
                            tableView.rowOffset = 0;
                            tableView.visibleRowCount = 1;
                            tableView.postEvent(tableView.delay + 2);
                        }
                    }
                    else {
                        --tableView.visibleRowCount;
                    }
                }
                else {
                    // All rows fit on one page, so just move up within it, stopping at the first
                    // row.
                    --tableView.visibleRowCount;
                    if (tableView.visibleRowCount < 1) {
                        tableView.visibleRowCount = 1;
                        tableView.postEvent(tableView.delay + 2);
                    }
                }
                if (tableView.scrollBar != null) {
                    tableView.scrollBar.stepUp();
                }
            }
            super.dispatcher.getCanvas().repaint();
        }
        else if (keys[1]) {
            final TableView tableView2 = this;
            if (tableView2.rowLabels != null && tableView2.headers != null) {
                // On the last data row the selection does not move; only the event may be posted.
                if (tableView2.visibleRowCount + tableView2.rowOffset == tableView2.rowLabels.length) {
                    if (tableView2.wrapAround) {
                        tableView2.postEvent(tableView2.delay + 3);
                    }
                    else if (tableView2.scrollWrap) {
                        tableView2.postEvent(tableView2.delay + 3);
                    }
                }
                else if (tableView2.rowLabels.length > tableView2.visibleRows - 1) {
                    // From the last row of a full page, start the next page on its first row; for
                    // example, rowOffset 5 and count 5 become rowOffset 10 and count 1.
                    if (tableView2.visibleRowCount >= tableView2.visibleRows - 1) {
                        tableView2.visibleRowCount = 1;
                        tableView2.rowOffset += tableView2.visibleRows - 1;
                    }
                    else {
                        ++tableView2.visibleRowCount;
                    }
                }
                else {
                    ++tableView2.visibleRowCount;
                    if (tableView2.visibleRowCount > tableView2.rowLabels.length) {
                        tableView2.visibleRowCount = tableView2.rowLabels.length;
                    }
                }
                if (tableView2.scrollBar != null) {
                    tableView2.scrollBar.stepDown();
                }
            }
            super.dispatcher.getCanvas().repaint();
        }
        else if (keys[2]) {
            // scrollLeft returns true when there is no data or the first column is already
            // showing.
            if (this.scrollLeft()) {
                this.postEvent(this.delay + 4);
            }
            super.dispatcher.getCanvas().repaint();
        }
        else if (keys[3]) {
            if (this.scrollRight()) {
                this.postEvent(this.delay + 5);
            }
            super.dispatcher.getCanvas().repaint();
        }
        else if (keys[5]) {
            this.postEvent(this.delay + 7);
            super.dispatcher.getCanvas().repaint();
        }
        else if (keys[6]) {
            this.postEvent(this.delay + 8);
            super.dispatcher.getCanvas().repaint();
        }
        else if (keys[4]) {
            this.postEvent(this.delay + 6);
            super.dispatcher.getCanvas().repaint();
        }
    }

    /**
     * Moves up one page and keeps the position within the page. It returns true only when already
     * on the first row, so nothing moves. For example, with pages of 5, rowOffset 5 and count 3
     * become rowOffset 0 and count 3. A move that would pass the top lands on the first row.
     */
    public final boolean pageUp() {
        if (this.rowLabels == null || this.headers == null) {
            return false;
        }
        if (this.rowLabels.length > this.visibleRows - 1) {
            if (this.visibleRowCount == 1 && this.rowOffset == 0) {
                return true;
            }
        }
        else if (this.visibleRowCount == 1) {
            return true;
        }
        this.rowOffset -= this.visibleRows - 1;
        if (this.rowOffset < 0) {
            this.rowOffset = 0;
            this.visibleRowCount = 1;
            return false;
        }
        return false;
    }

    /**
     * Moves down one page and keeps the position within the page where possible. With 12 rows in
     * pages of 5, rowOffset 5 and count 4 become rowOffset 10, and the count is cut to 2,
     * selecting the last row. From that last row the offset would pass the end, so it is undone
     * and the selection stays. It returns true only on the last row when wrapAround is set.
     */
    public final boolean pageDown() {
        if (this.rowLabels == null || this.headers == null) {
            return false;
        }
        // Exactly one page of rows: just select the last one.
        if (this.rowLabels.length == this.visibleRows - 1) {
            this.visibleRowCount = this.visibleRows - 1;
            return false;
        }
        if (this.visibleRowCount + this.rowOffset == this.rowLabels.length && this.wrapAround) {
            return true;
        }
        this.rowOffset += this.visibleRows - 1;
        if (this.rowLabels.length < this.rowOffset + this.visibleRowCount) {
            if (this.rowLabels.length <= this.rowOffset) {
                this.rowOffset = this.rowOffset - this.visibleRows + 1;
                this.visibleRowCount = this.rowLabels.length - this.rowOffset;
            }
            else {
                this.visibleRowCount = this.rowLabels.length - this.rowOffset;
            }
        }
        return false;
    }

    /**
     * Returns true when it cannot move, because there is no data yet or column 0 is already
     * showing; the offset is then clamped back to 0.
     */
    public final boolean scrollLeft() {
        if (this.rowLabels == null || this.headers == null) {
            return true;
        }
        boolean atEdge = false;
        if (--this.columnOffset < 0) {
            atEdge = true;
        }
        this.columnOffset = ((this.columnOffset < 0) ? 0 : this.columnOffset);
        return atEdge;
    }

    /**
     * The largest offset is headers.length - visibleColumns; for example, 8 headers and 4 slots
     * allow offsets 0 to 4, and a press at 4 returns true and stays at 4.
     */
    public final boolean scrollRight() {
        if (this.rowLabels == null || this.headers == null) {
            return true;
        }
        boolean atEdge = false;
        if (++this.columnOffset > this.headers.length - this.visibleColumns) {
            atEdge = true;
        }
        this.columnOffset = ((this.columnOffset > this.headers.length - this.visibleColumns) ? (this.headers.length - this.visibleColumns) : this.columnOffset);
        return atEdge;
    }

    /**
     * A press selects a row or works the scroll strip; the header halves act only on release.
     */
    public final void pointerPressed(final int x, final int y) {
        if (this.cells == null) {
            return;
        }
        if (this.leftArea.contains(x, y) || this.rightArea.contains(x, y)) {
            return;
        }
        // scrollArea is tested before listArea and overlaps its right edge, so presses in the
        // strip never select a row, even without a scroll bar.
        if (this.scrollArea.contains(x, y)) {
            if (this.scrollBar != null) {
                final Rect scrollArea = this.scrollArea;
                final int offset = y - scrollArea.y;
                // The offset from the top of the strip is compared with the thumb's span. A press
                // above the thumb raises flag 0, which handleKeys reads as up, and a press below
                // raises flag 1 for down. A press on the thumb does nothing.
                if (offset < this.scrollBar.getThumbPosition()) {
                    final BaseCanvas canvas = super.dispatcher.getCanvas();
                    canvas.keyFlags[0] = true;
                    return;
                }
                if (offset > this.scrollBar.getThumbPosition() + this.scrollBar.getThumbLength()) {
                    final BaseCanvas canvas2 = super.dispatcher.getCanvas();
                    canvas2.keyFlags[1] = true;
                    return;
                }
                return;
            }
        }
        else if (this.listArea.contains(x, y)) {
            final Rect listArea = this.listArea;
            // Row 0 is the header and row n selects page position n. For example, with a rowHeight
            // of 20, a press 65 pixels below the top gives row 3, selecting index rowOffset + 2.
            // Presses below the last row of a short page are ignored, and a press on the header
            // selects position 1.
            final int row = (y - listArea.y) / this.rowHeight;
            if (row > this.rowLabels.length - this.rowOffset) {
                return;
            }
            int visibleRowCount;
            if ((visibleRowCount = row) < 1) {
                visibleRowCount = 1;
            }
            this.visibleRowCount = ((visibleRowCount > this.rowLabels.length - this.rowOffset) ? (this.rowLabels.length - this.rowOffset) : visibleRowCount);
            if (this.scrollBar != null) {
                // Moves the scroll bar to the newly selected index.
                this.scrollBar.setPosition(this.visibleRowCount - 1 + this.rowOffset);
            }
        }
    }

    /**
     * Uses the same row picking as pointerPressed so the selection follows a drag, but ignores the
     * scroll strip and leaves the scroll bar alone.
     */
    public final void pointerDragged(final int x, final int y) {
        if (this.cells == null) {
            return;
        }
        if (this.listArea.contains(x, y)) {
            final Rect listArea = this.listArea;
            final int row = (y - listArea.y) / this.rowHeight;
            if (row > this.rowLabels.length - this.rowOffset) {
                return;
            }
            int visibleRowCount;
            if ((visibleRowCount = row) < 1) {
                visibleRowCount = 1;
            }
            this.visibleRowCount = ((visibleRowCount > this.rowLabels.length - this.rowOffset) ? (this.rowLabels.length - this.rowOffset) : visibleRowCount);
        }
    }

    /**
     * A release on a header half shifts the columns by one, clamped, without posting the edge
     * events the left and right keys post. A release on the grid selects the row and then raises
     * flag 4 to run the action branch of handleKeys.
     */
    public final void pointerReleased(final int x, final int y) {
        if (this.leftArea.contains(x, y)) {
            --this.columnOffset;
            this.columnOffset = ((this.columnOffset < 0) ? 0 : this.columnOffset);
            return;
        }
        if (this.rightArea.contains(x, y)) {
            ++this.columnOffset;
            this.columnOffset = ((this.columnOffset > this.headers.length - this.visibleColumns) ? (this.headers.length - this.visibleColumns) : this.columnOffset);
            return;
        }
        if (this.listArea.contains(x, y)) {
            if (this.cells == null) {
                return;
            }
            final Rect listArea = this.listArea;
            final int row = (y - listArea.y) / this.rowHeight;
            if (row > this.rowLabels.length - this.rowOffset) {
                return;
            }
            int visibleRowCount;
            if ((visibleRowCount = row) < 1) {
                visibleRowCount = 1;
            }
            this.visibleRowCount = ((visibleRowCount > this.rowLabels.length - this.rowOffset) ? (this.rowLabels.length - this.rowOffset) : visibleRowCount);
            // handleKeys checks flags 0–3, 5 and 6 before 4, so delay + 6 is posted only when none
            // of them is also set.
            final BaseCanvas canvas = super.dispatcher.getCanvas();
            canvas.keyFlags[4] = true;
            this.handleKeys(super.dispatcher.getCanvas().keyFlags);
        }
    }
}
