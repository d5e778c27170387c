/*
 * Draws one text cell of a row split into columnCount equal slices of the screen width, or, in
 * full-width mode, a cell placed at the caller's x. setColumn fixes the slice and its center and
 * must run before getWidth, draw or drawSelected, since with columnCount still 0 their divisions
 * throw ArithmeticException. The setters parse style strings for the outline, full-width mode,
 * colors and alignment, and both draw methods read them: text is centered on the slice, pinned
 * left or right with a 2-pixel inset, or started at the slice's left edge when too wide. Selected
 * cells get an underline, and drawSelected also fills a highlight when its groupId argument
 * matches the item's.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextColumnItem extends Widget2 {
    private String text;
    private int textWidth;
    private int textHeight;
    /**
     * Horizontal center of this cell's slice, set by setColumn and used as the anchor for all
     * column-mode drawing.
     */
    private int centerX;
    private int boldFlag = 0;
    private int fullWidthFlag = 0;
    private int selectedTextColor = 0xffffff; // 选中行的背景色
    /**
     * 0 means no background, so a parsed color of 0 leaves the slice unpainted.
     */
    private int backgroundColor = 0;
    /**
     * Stays 0, meaning centered, unless setAlign sees left or right; the draw methods test
     * alignFlag > 0 first, since Graphics.LEFT and Graphics.RIGHT are positive.
     */
    private int alignFlag;
    public int columnCount;
    public int columnIndex;

    /**
     * @param selected 是否选中
     * @param height   行高
     */
    public TextColumnItem(String text, boolean selected, int groupId, int shortcutKey, byte align, int height) {
        super(selected, groupId, shortcutKey, (byte) 2);

        this.text = text;
        // Measured once with AppState.baseFont; drawing uses it for underline and highlight widths
        // and for the wide-text test.
        this.textWidth = AppState.baseFont.stringWidth(text);
        this.textHeight = height;
    }

    /**
     * @param columnIndex 当前列号
     * @param columnCount 总共显示几列
     */
    public final void setColumn(int columnIndex, int columnCount) {
        this.columnIndex = columnIndex;
        this.columnCount = columnCount;
        // Slice left edge plus half a slice: with screenWidth 240, three columns and columnIndex
        // 1, centerX = 240 * 1 / 3 + 240 / 3 / 2 = 80 + 40 = 120.
        this.centerX = (AppState.screenWidth * columnIndex) / columnCount + AppState.screenWidth / columnCount / 2;
    }

    public final void setBold(String bold) {
        // Only a parsed value of 1 draws the gray outline in draw; a non-numeric string throws
        // NumberFormatException.
        if (bold != null)
            boldFlag = Integer.parseInt(bold);
    }

    public final void setFullWidth(String full) {
        if ((full == null) || (full.length() == 0)) return;
        fullWidthFlag = Integer.parseInt(full);
    }

    public final void setTextColor(String color) {
        if ((color == null) || (color.length() == 0)) return;

        // Parsed as hex, so "ff0000" gives 0xff0000; drawSelected fills the full-width highlight
        // with it.
        selectedTextColor = Integer.parseInt(color, 16);
    }

    public final void setBackgroundColor(String color) {
        if ((color == null) || (color.length() == 0)) return;

        backgroundColor = Integer.parseInt(color, 16);
    }

    public final int getWidth() {
        // Column mode reports the slice width, e.g. 240 / 3 = 80, whatever the text's width;
        // full-width mode reports the measured text width.
        if (fullWidthFlag == 0) return AppState.screenWidth / columnCount;

        return textWidth;
    }

    public final int getHeight() {
        return textHeight;
    }

    public final void setAlign(String align) {
        // Matching ignores case; any other value leaves alignFlag unchanged, and a null argument
        // throws NullPointerException.
        if (align.toLowerCase().equals("left")) {
            alignFlag = Graphics.LEFT;
        } else if (align.toLowerCase().equals("right")) {
            alignFlag = Graphics.RIGHT;
        }
    }

    public final void draw(int x, int y, Graphics graphics) {
        if (boldFlag == 1) {
            // The clip reaches one pixel above and a little past the outline so its right and
            // bottom edges still show; it stays set on graphics after this call.
            graphics.setClip((centerX - AppState.screenWidth / columnCount / 2),
                    (y - 1), (AppState.screenWidth / columnCount + 2), (textHeight + 3));

            graphics.setColor(139, 139, 139);
            graphics.drawRect((centerX - AppState.screenWidth / columnCount / 2),
                    (y - 1), (AppState.screenWidth / columnCount), (textHeight + 2));
        }

        // The fill covers the whole slice width and two pixels more than the row height.
        if (backgroundColor != 0) {
            graphics.setColor(backgroundColor);
            graphics.fillRect((centerX - AppState.screenWidth / columnCount / 2),
                    y, (AppState.screenWidth / columnCount), (textHeight + 2));
        }

        if (selected) {
            int width = textWidth;

            // Full-width cells draw at the caller's x with the underline two pixels above the
            // row's bottom; column cells place it four pixels up.
            if (fullWidthFlag != 0) {
                graphics.setColor(color);
                graphics.drawString(text, x, y, (Graphics.LEFT | Graphics.TOP));

                int lineY = (y + textHeight);

                graphics.drawLine(x, (lineY - 2), (x + width), (lineY - 2));
            } else {
                graphics.setColor(color);

                if (alignFlag > 0) {
                    if (alignFlag == Graphics.LEFT) {
                        graphics.drawString(text, centerX - AppState.screenWidth / columnCount / 2 + 2,
                                y, (Graphics.LEFT | Graphics.TOP));

                        int lineY = y + textHeight;
                        graphics.drawLine(
                                (centerX - AppState.screenWidth / columnCount / 2 + 2), (lineY - 4),
                                (centerX - AppState.screenWidth / columnCount / 2 + 2 + width), (lineY - 4)
                        );
                    } else if (alignFlag == Graphics.RIGHT) {
                        graphics.drawString(text, centerX + AppState.screenWidth / columnCount / 2 - 2,
                                y, (Graphics.RIGHT | Graphics.TOP));

                        int lineY = (y + textHeight);
                        graphics.drawLine(
                                (centerX + AppState.screenWidth / columnCount / 2 - 2 - width), (lineY - 4),
                                (centerX + AppState.screenWidth / columnCount / 2 - 2), (lineY - 4)
                        );
                    }
                } else if (textWidth > (AppState.screenWidth / columnCount + 8)) {
                    // Text more than 8 pixels wider than its slice starts at the slice's left edge
                    // instead of being centered: with an 80-pixel slice the cutoff is 88.
                    graphics.drawString(text, centerX - AppState.screenWidth / columnCount / 2,
                            y, (Graphics.LEFT | Graphics.TOP));

                    int lineY = (y + textHeight);
                    graphics.drawLine((centerX - width / 2), (lineY - 4),
                            (centerX + width / 2), (lineY - 4));
                } else {
                    graphics.drawString(text, centerX,
                            y, (Graphics.HCENTER | Graphics.TOP));

                    int lineY = (y + textHeight);
                    graphics.drawLine((centerX - width / 2), (lineY - 4),
                            (centerX + width / 2), (lineY - 4));
                }
            }
        } else {
            if (fullWidthFlag != 0) {
                graphics.setColor(color);
                graphics.drawString(text, x, y, (Graphics.LEFT | Graphics.TOP));
            } else {
                graphics.setColor(color);

                if (textWidth > (AppState.screenWidth / columnCount + 8)) {
                    graphics.drawString(text, centerX - AppState.screenWidth / columnCount / 2,
                            y, (Graphics.LEFT | Graphics.TOP));
                } else {
                    graphics.drawString(text, centerX, y, (Graphics.HCENTER | Graphics.TOP));
                }
            }
        }
    }

    public final void drawSelected(int x, int y, int groupId, int color, Graphics graphics) {
        if (selected) {
            int width = textWidth;
            int height = textHeight;

            if (fullWidthFlag != 0) {
                // The highlight is drawn only when the groupId argument matches this item's;
                // full-width rows fill the screen width less one pixel per side with
                // selectedTextColor and then draw black text.
                if (this.groupId == groupId) {
                    graphics.setColor(selectedTextColor);
                    graphics.fillRect(1, (y - 1), (AppState.screenWidth - 2), (height + 2));
                    graphics.setColor(0);
                }

                int lineY = (y + textHeight);

                graphics.drawString(text, x, y, (Graphics.LEFT | Graphics.TOP));
                graphics.drawLine(x, (lineY - 2), (x + width), (lineY - 2));
            } else {
                if (this.groupId == groupId) {
                    graphics.setColor(color);

                    if (alignFlag > 0) {
                        if (alignFlag == Graphics.LEFT)
                            graphics.fillRect(centerX - AppState.screenWidth / columnCount / 2 + 2,
                                    y, width, height);
                        else if (alignFlag == Graphics.RIGHT)
                            graphics.fillRect(centerX + AppState.screenWidth / columnCount / 2 - 2 - width,
                                    y, width, height);
                    } else {
                        graphics.fillRect((centerX - width / 2), y, width, height);
                    }

                    // The text color contrasts with the fill: black on white, white on any other
                    // color. When the groups differ no color is set here, so text and underline
                    // use whatever color graphics already holds.
                    if (color == 0xffffff)
                        graphics.setColor(0);
                    else
                        graphics.setColor(0xffffff);
                }

                if (alignFlag > 0) {
                    if (alignFlag == Graphics.LEFT) {
                        graphics.drawString(text, (centerX - AppState.screenWidth / columnCount / 2 + 2),
                                y, (Graphics.LEFT | Graphics.TOP));

                        int lineY = (y + textHeight);
                        graphics.drawLine(
                                (centerX - AppState.screenWidth / columnCount / 2 + 2), (lineY - 4),
                                (centerX - AppState.screenWidth / columnCount / 2 + 2 + width), (lineY - 4)
                        );
                    } else if (alignFlag == Graphics.RIGHT) {
                        graphics.drawString(text, centerX + AppState.screenWidth / columnCount / 2 - 2, y,
                                (Graphics.RIGHT | Graphics.TOP));

                        int lineY = (y + textHeight);
                        graphics.drawLine(
                                (centerX + AppState.screenWidth / columnCount / 2 - 2 - width), (lineY - 4),
                                (centerX + AppState.screenWidth / columnCount / 2 - 2), (lineY - 4)
                        );
                    }
                } else if (textWidth > (AppState.screenWidth / columnCount + 8)) {
                    graphics.drawString(text, (centerX - AppState.screenWidth / columnCount / 2), y,
                            (Graphics.LEFT | Graphics.TOP));

                    int lineY = (y + textHeight);
                    graphics.drawLine((centerX - width / 2), (lineY - 4),
                            (centerX + width / 2), (lineY - 4));
                } else {
                    graphics.drawString(text, centerX, y,
                            (Graphics.HCENTER | Graphics.TOP));

                    int lineY = (y + textHeight);
                    graphics.drawLine((centerX - width / 2), (lineY - 4),
                            (centerX + width / 2), (lineY - 4));
                }
            }
        } else {
            // Unselected cells in this method are drawn at centerX or at x, without the wide-text
            // or alignment handling that draw applies.
            if (fullWidthFlag == 0) {
                graphics.setColor(this.color);

                graphics.drawString(text, centerX, y,
                        (Graphics.HCENTER | Graphics.TOP));
                return;
            }

            graphics.setColor(this.color);
            graphics.drawString(text, x, y,
                    (Graphics.LEFT | Graphics.TOP));
        }
    }
}
