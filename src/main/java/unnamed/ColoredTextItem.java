/*
 * A text widget that measures its string once with the shared base font and paints it at a given
 * point. draw uses the item's own color, with an optional full-width background band set from a
 * hex string and an underline when selected. drawSelected instead fills a box in the caller's
 * highlight color and switches to a contrasting text color when the item's group matches the
 * caller's group.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColoredTextItem extends Widget2
{

    public ColoredTextItem(String initText, boolean isSelected, int group, int fgColor, byte style, int height)
    {
        super(isSelected, group, fgColor, (byte)0);
        text = initText;
        // Measured once here, so later font changes do not update the width.
        textWidth = AppState.baseFont.stringWidth(initText);
        underlineOffset = height;
    }

    public final int getWidth()
    {
        return textWidth;
    }

    public final int getHeight()
    {
        return underlineOffset;
    }

    public final String getText()
    {
        return text;
    }

    public final void setHighlightColor(String colorStr)
    {
        if(colorStr == null || colorStr.length() == 0)
        {
            return;
        } else
        {
            // Parses hex digits, e.g. "ff0000" gives 0xff0000. A non-hex string throws
            // NumberFormatException and leaves the old value in place.
            highlightColor = Integer.parseInt(colorStr, 16);
            return ;
        }
    }

    public final void draw(int px, int py, Graphics g)
    {
        // The default of -1 and a color of 0 both fail this test, so no band is drawn until a
        // positive color is set.
        if(highlightColor > 0)
        {
            g.setColor(highlightColor);
            g.fillRect(px, py - 2, AppState.screenWidth - px, AppState.fontHeight + 4);
        }
        if(selected)
        {
            g.setColor(color);
            g.drawString(text, px, py, 20);
            int lineY = py + (underlineOffset - 2);
            g.drawLine(px, lineY, px + textWidth, lineY);
        } else
        {
            g.setColor(color);
            g.drawString(text, px, py, 20);
        }
    }

    public final void drawSelected(int px, int py, int group, int highlightColor, Graphics g)
    {
        int textW = textWidth;
        int underlineH = underlineOffset;
        if(selected)
        {
            if(groupId == group)
            {
                g.setColor(highlightColor);
                g.fillRect(px, py, textW, underlineH);
                // Black text on a white box, white text on any other box color. When the groups
                // differ, the text uses whatever color the Graphics already holds.
                if(highlightColor == 0xffffff)
                    g.setColor(0);
                else
                    g.setColor(0xffffff);
            }
            g.drawString(text, px, py, 20);
        } else
        {
            g.setColor(color);
            g.drawString(text, px, py, 20);
        }
    }

    private String text;
    private int textWidth;
    private int underlineOffset;
    private int highlightColor;
    {
        highlightColor = -1;
    }
}
