/*
 * Draws a one-line drop-down style box that shows the selected entry of parallel label and value
 * arrays, with a down-arrow box at its right end. setItems must run before drawing, since it fills
 * the arrays and sizes the box. draw and drawSelected then paint the current label, and the index
 * setter and getters choose which entry is current.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ComboBox extends Widget2 {
    public ComboBox(boolean expanded, int x, int y) {
        super(true, x, y, (byte) 5);
    }

    public final void setItems(Vector labels, Vector values) {
        this.labels = new String[labels.size()];
        this.values = new String[values.size()];
        labels.copyInto(this.labels);
        values.copyInto(this.values);
        for (int i = 0; i < this.labels.length; i++) {
            // Each label's width plus fontHeight leaves room for the arrow box. For example, a
            // 40-pixel label with fontHeight 12 needs 52. itemWidth keeps the largest width seen,
            // including widths from earlier calls.
            int width = AppState.baseFont.stringWidth(this.labels[i]) + AppState.fontHeight;
            this.itemWidth = this.itemWidth < width ? width : this.itemWidth;
        }
        this.itemHeight = AppState.fontHeight + 1;
    }

    public final void draw(int x, int y, Graphics g) {
        g.setColor(this.color);
        // The background uses the inherited color. The border is drawn one pixel above y and is
        // one pixel wider and taller than the fill.
        g.fillRect(x, y, this.itemWidth + 2, this.itemHeight);
        g.setColor(60, 127, 177);
        g.drawRect(x, y - 1, this.itemWidth + 1, this.itemHeight + 1);
        g.setColor(0);
        // Anchor 20 is TOP|LEFT, so the label's top-left corner sits 2 pixels in and 1 pixel down.
        g.drawString(this.labels[this.selectedIndex], x + 2, y + 1, 20);
        // The arrow box starts fontHeight pixels in from the right edge of the box.
        drawArrow(x + this.itemWidth + 2 - AppState.fontHeight, y + 1, g);
    }

    private static void drawArrow(int x, int y, Graphics g) {
        g.setColor(175, 222, 248);
        // The box is fontHeight-3 wide and fontHeight-1 tall, and the 8-pixel-wide, 4-row triangle
        // is centred in it. With fontHeight 15, arrowX is x+3 and arrowY is y+5.
        g.fillRect(x + 1, y, AppState.fontHeight - 3, AppState.fontHeight - 1);
        int arrowX = x + 1 + (AppState.fontHeight - 3 - 7) / 2;
        int arrowY = y + (AppState.fontHeight - 1 - 4) / 2;
        g.setColor(0);
        // Rows 8, 6, 4 and 2 pixels long form a downward-pointing triangle.
        g.drawLine(arrowX, arrowY, arrowX + 7, arrowY);
        g.drawLine(arrowX + 1, arrowY + 1, arrowX + 6, arrowY + 1);
        g.drawLine(arrowX + 2, arrowY + 2, arrowX + 5, arrowY + 2);
        g.drawLine(arrowX + 3, arrowY + 3, arrowX + 4, arrowY + 3);
    }

    /**
     * Uses the same layout as draw, but the background colour comes from the caller.
     */
    public final void drawSelected(int x, int y, int w, int color, Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, this.itemWidth + 2, this.itemHeight);
        g.setColor(60, 127, 177);
        g.drawRect(x, y - 1, this.itemWidth + 1, this.itemHeight + 1);
        g.setColor(0);
        g.drawString(this.labels[this.selectedIndex], x + 2, y + 1, 20);
        drawArrow(x + this.itemWidth + 2 - AppState.fontHeight, y + 1, g);
    }

    public final int getHeight() {
        return this.itemHeight;
    }

    public final int getWidth() {
        return this.itemWidth;
    }

    /**
     * Returns the internal array itself, so callers share it with the box.
     */
    public final String[] getItems() {
        return this.labels;
    }

    public final String[] getValues() {
        return this.values;
    }

    public final String getSelectedValue() {
        return this.values[this.selectedIndex];
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * No range check is made here. An index outside the arrays makes draw and getSelectedValue
     * throw.
     */
    public final void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }

    public final void setItemWidth(int w) {
        // Overrides the width that setItems computed. A later setItems can only widen it further.
        this.itemWidth = w;
    }
    public String title = "";
    public String value = "";
    /**
     * Null until setItems runs.
     */
    private String[] labels = null;
    private String[] values = null;
    private int selectedIndex = 0;
    private int itemWidth;
    private int itemHeight;
}
