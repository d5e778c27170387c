/*
 * A scrollable list panel that draws each row as a three-slice background, normal or selected,
 * with an icon and a word-wrapped label. It turns key and touch input into selection, paging and
 * posted events. The constructor loads images, fills icons and labels for type 1150 or 1151, and
 * sizes the rows so that visibleRows fit in the panel height. topIndex is the first shown item and
 * selectedRow is the offset within the visible window. paint, the key handler and the pointer
 * handlers all read and update these two values.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollListPanel extends ScreenBase
{

    public ScrollListPanel( int i, Rect r, int type )
    {
        super(r);
        commandBase = 1000;
        normalIcons = new Image[3];
        normalIcons[0] = StockUtils.loadImage("/screen/listBg1.png");
        normalIcons[1] = StockUtils.loadImage("/screen/listBg2.png");
        normalIcons[2] = StockUtils.loadImage("/screen/listBg3.png");
        selectedIcons = new Image[3];
        selectedIcons[0] = StockUtils.loadImage("/screen/listBg1s.png");
        selectedIcons[1] = StockUtils.loadImage("/screen/listBg2s.png");
        selectedIcons[2] = StockUtils.loadImage("/screen/listBg3s.png");
        // Row height is taken from the left slice alone.
        leftCapWidth = normalIcons[0].getWidth();
        midWidth = normalIcons[1].getWidth();
        rightCapWidth = normalIcons[2].getWidth();
        bgHeight = normalIcons[0].getHeight();
        switch(type)
        {
        default:
            break;

        case 1150: 
            {
                Vector vtLabels = new Vector();
                Vector vtIcons = new Vector();
                // Entries 0 and 4 are added only when their AppState flags are on, so list
                // positions can differ from menuTitles indices. getSelectedTitleIndex maps them
                // back.
                if(AppState.soundOn)
                {
                    vtLabels.addElement(menuTitles[0]);
                    vtIcons.addElement(StockUtils.loadImage("/screen/jcxt1.png"));
                }
                itemLabels = new String[0];
                for(int i1 = 0; i1 < 3; i1++)
                {
                    vtLabels.addElement(menuTitles[i1 + 1]);
                    vtIcons.addElement(StockUtils.loadImage(new StringBuffer()
                            .append("/screen/jcxt").append(i1 + 2).append(".png").toString()));
                }

                if(AppState.vibrateOn)
                {
                    vtLabels.addElement(menuTitles[4]);
                    vtIcons.addElement(StockUtils.loadImage("/screen/jcxt5.png"));
                }
                vtLabels.addElement(menuTitles[5]);
                vtIcons.addElement(StockUtils.loadImage("/screen/jcxt6.png"));
                vtLabels.addElement(menuTitles[6]);
                vtIcons.addElement(StockUtils.loadImage("/screen/jcxt7.png"));
                // Yields five to seven items, depending on the two flags.
                itemCount = vtLabels.size();
                itemLabels = new String[itemCount];
                vtLabels.copyInto(itemLabels);
                itemIcons = new Image[itemCount];
                vtIcons.copyInto(itemIcons);
                iconWidth = itemIcons[0].getWidth();
                break;
            }

        // Six fixed icons and labels; these labels are not drawn from menuTitles.
        case 1151: 
            itemCount = 6;
            itemIcons = new Image[itemCount];
            for(int j = 0; j < itemCount; j++)
                itemIcons[j] = StockUtils.loadImage(new StringBuffer().append("/screen/qqsc")
                        .append(j + 1).append(".png").toString());

            iconWidth = itemIcons[0].getWidth();
            itemLabels = (new String[] {
                "\u7EB3\u65AF\u8FBE\u514B \u9053\u743C\u65AF \u6807\u666E500...", 
                "\u80A1\u6307\u671F\u8D27 \u4E0A\u6D77\u671F\u8D27 \u5927\u8FDE\u671F\u8D27 \u90D1\u5DDE\u5546\u54C1...", 
                "\u9999\u6E2F\u6307\u6570 \u56FD\u4F01\u80A1 \u7EA2\u7B79\u80A1 \u84DD\u7B79\u80A1...", 
                "\u7F8E\u5143 \u82F1\u9551 \u6B27\u5143 \u5362\u5E03...", "\u80A1\u7968\u578B\u3001\u8D27\u5E01\u578B", "\u4E0A\u8BC1\u503A\u5238 \u6DF1\u8BC1\u503A\u5238"
            });
            break;
        }
        // visibleRows is fixed using the initial padding of 2. The loop then grows the padding
        // until the rows reach the height and steps back by one. E.g. height 100 and bgHeight 30
        // give visibleRows = 100 / 32 = 3; the padding climbs to 4 (102 >= 100) and ends at 3,
        // filling 99 pixels.
        visibleRows = height / (rowPadding + bgHeight);
        // 加大行距，直到可见行铺满整个高度
        do
        {
            if((rowPadding + bgHeight) * visibleRows >= height)
                break;
            rowPadding++;
        } while(true);
        rowPadding--;
        // Two 30-pixel touch zones at the right edge, over the first and the last visible row,
        // page the list.
        scrollButtons[0] = new Rect((x + width) - 30, y, 30, bgHeight);
        scrollButtons[1] = new Rect((x + width) - 30, y + (visibleRows - 1) * (rowPadding + bgHeight), 30, bgHeight);
    }

    public final void paint(Graphics g)
    {
        g.setClip(x, y, width, height);
        g.setColor(0);
        g.fillRect(x, y, width, height);
        // Draws at most visibleRows rows from topIndex and stops at the list end, so the last page
        // may be partly empty.
        for(int i = 0; i < itemCount && i <= visibleRows - 1 && i + topIndex < itemCount; i++)
        {
            if(i == selectedRow)
                drawRowBackground(selectedIcons, g, x, y + rowPadding / 2 + i * (rowPadding + bgHeight));
            else
                drawRowBackground(normalIcons, g, x, y + rowPadding / 2 + i * (rowPadding + bgHeight));
            g.drawImage(itemIcons[i + topIndex], x + 4, y + 3 + rowPadding / 2 + i * (rowPadding + bgHeight), 20);
            String label = itemLabels[i + topIndex];
            Rect labelRect = new Rect(x + 8 + iconWidth, y + 3 + rowPadding / 2 + i * (rowPadding + bgHeight), 
                    (width - 10) - iconWidth, bgHeight);
            Graphics g1 = g;
            String text = label;
            int lineY = 0;
            Vector lines = StockUtils.wrapText(text, labelRect.width, AppState.baseFont);
            // Lines stop once the next one would pass the row height, so long labels are cut off.
            // Drawn lines are spaced fontHeight + 2 apart.
            for(int lineIdx = 0; lineIdx < lines.size() && lineY + (AppState.fontHeight + 1) <= labelRect.height; 
                    lineY = (AppState.fontHeight + 1) * (lineIdx + 1), lineIdx++)
            {
                g1.setColor(0xffffff);
                g1.drawString((String)lines.elementAt(lineIdx), labelRect.x, labelRect.y + (AppState.fontHeight + 2) * lineIdx, 20);
            }

        }

        // Arrow icons appear only in a direction where more items remain.
        if(itemCount > visibleRows)
        {
            if(topIndex != 0)
                g.drawImage(AppState.tabIcons[0], (x + width) - 25, (y + 4) + rowPadding / 2, 20);
            if(topIndex + visibleRows < itemCount)
                g.drawImage(AppState.tabIcons[1], (x + width) - 25, (y - 23) - rowPadding / 2 + visibleRows * (rowPadding + bgHeight), 20);
        }
    }

    private void drawRowBackground(Image imgs[], Graphics g, int px, int py)
    {
        g.drawImage(imgs[0], px + 1, py, 20);
        // Middle tiles repeat from the left cap's width, and the right cap is drawn last so it
        // covers any overrun. E.g. with width 100, caps of 10 and a middle of 20, tiles start at
        // 10, 30, 50 and 70, and the right cap at px + 89.
        for(int xx = leftCapWidth; xx < (width - 2) - rightCapWidth; xx += midWidth)
            g.drawImage(imgs[1], px + xx, py, 20);

        g.drawImage(imgs[2], ((px + width) - 1) - rightCapWidth, py, 20);
    }

    public final int getSelectedIndex()
    {
        return topIndex + selectedRow;
    }

    public final int getSelectedTitleIndex()
    {
        // Labels are compared as strings, so the result stays correct when optional entries shift
        // positions. With no match, as with type 1151 labels, it returns 0.
        for(int i = 0; i < menuTitles.length; i++)
            if(itemLabels[topIndex + selectedRow].equals(menuTitles[i]))
                return i;

        return 0;
    }

    public final void init()
    {
    }

    public final void handleKeys(boolean p[])
    {
        if(p[0])
        {
            // In a short list the selection wraps to the last item. In a long list, moving above
            // the window pages back by visibleRows, clamped to 0, and selects the last row; at the
            // very first item the step is undone. E.g. topIndex 3, 3 rows and selectedRow 0 give
            // topIndex 0 and selectedRow 2.
            selectedRow--;
            if(itemCount <= visibleRows)
                selectedRow = selectedRow >= 0 ? selectedRow : itemCount - 1;
            else
            if(topIndex + selectedRow >= 0)
            {
                if(selectedRow < 0)
                {
                    topIndex -= visibleRows;
                    topIndex = topIndex >= 0 ? topIndex : 0;
                    selectedRow = visibleRows - 1;
                }
            } else
            {
                selectedRow++;
            }
        } else
        if(p[1])
        {
            // A short list wraps to item 0. In a long list, passing the bottom advances topIndex
            // by visibleRows with selectedRow 0, and stepping past the last item is undone. E.g.
            // with 7 items and 3 rows, from topIndex 3 and row 2 the next step gives topIndex 6
            // and row 0, and the step after that is reverted.
            selectedRow++;
            if(itemCount <= visibleRows)
                selectedRow = selectedRow <= itemCount - 1 ? selectedRow : 0;
            else
            if(selectedRow + topIndex != itemCount)
            {
                if(selectedRow >= visibleRows)
                {
                    topIndex += selectedRow;
                    selectedRow = 0;
                }
            } else
            {
                selectedRow--;
            }
        } else
        if(p[5])
        {
            // With commandBase 1000 these keys post 1007, 1006 and 1008, each followed by a redraw
            // request.
            postEvent(commandBase + 7);
            dispatcher.getCanvas().requestRedraw();
        } else
        if(p[4])
        {
            postEvent(commandBase + 6);
            dispatcher.getCanvas().requestRedraw();
        } else
        if(p[6])
        {
            postEvent(commandBase + 8);
            dispatcher.getCanvas().requestRedraw();
        }
    }

    public final void pointerPressed(int px, int py)
    {
        if(itemCount > visibleRows)
        {
            // The touched row is (py - y) / (rowPadding + bgHeight), e.g. y 20, padding 3,
            // bgHeight 30 and py 90 give row 2. Touches on an active scroll zone are left to
            // pointerReleased.
            if((topIndex == 0 || !scrollButtons[0].contains(px, py)) && (topIndex + visibleRows >= itemCount || !scrollButtons[1].contains(px, py)))
                selectedRow = (py - (y)) / (rowPadding + bgHeight);
        } else
        {
            selectedRow = (py - (y)) / (rowPadding + bgHeight);
        }
        // Keeps the selection from passing the last item when the final page is short.
        if(topIndex + selectedRow > itemCount - 1)
            selectedRow = itemCount - 1 - topIndex;
    }

    public final void pointerReleased(int px, int py)
    {
        if(itemCount > visibleRows)
        {
            if(topIndex != 0 && scrollButtons[0].contains(px, py))
            {
                // Pages by visibleRows - 1 so that one row stays in view, and selects the bottom
                // row.
                topIndex -= visibleRows - 1;
                topIndex = topIndex >= 0 ? topIndex : 0;
                selectedRow = visibleRows - 1;
            } else
            if((topIndex + visibleRows < itemCount) && scrollButtons[1].contains(px, py))
            {
                // E.g. with 7 items and 3 rows, topIndex goes 0, 2, 4; after that the down zone is
                // inactive, because 4 + 3 is not below 7.
                topIndex += visibleRows - 1;
                topIndex = topIndex <= itemCount - 1 ? topIndex : itemCount - visibleRows;
                selectedRow = 0;
            } else
            if(config.contains(px, py))
            {
                // A release inside config that misses the scroll zones posts the same event as key
                // p[4].
                postEvent(commandBase + 6);
                dispatcher.getCanvas().requestRedraw();
            }
        } else
        if(config.contains(px, py))
        {
            postEvent(commandBase + 6);
            dispatcher.getCanvas().requestRedraw();
        }
    }

    public final void pointerDragged(int px, int py)
    {
        // Dragging tracks the row under the pointer, using the same formula and clamp as
        // pointerPressed.
        if(itemCount > visibleRows)
        {
            if((topIndex == 0 || !scrollButtons[0].contains(px, py)) && (topIndex + visibleRows >= itemCount || !scrollButtons[1].contains(px, py)))
                selectedRow = (py - (y)) / (rowPadding + bgHeight);
        } else
        {
            selectedRow = (py - (y)) / (rowPadding + bgHeight);
        }
        if(topIndex + selectedRow > itemCount - 1)
            selectedRow = itemCount - 1 - topIndex;
    }

    /**
     * 事件编号基数
     */
    private int commandBase;

    /**
     * 行背景图（普通、选中），各3段
     */
    private Image normalIcons[];
    private Image selectedIcons[];

    /**
     * 各项显示的图标及说明文字
     */
    private Image itemIcons[];
    private String itemLabels[];

    /**
     * 各功能项的说明文字
     */
    private String menuTitles[] = {
        "\u4E94\u6B65\u9009\u597D\u80A1\n\u4F18\u8D28\u80A1\u6C60 \u4EF7\u503C\u6295\u8D44\n\u7814\u5224\u65B0\u80A1\u4E0A\u6DA8\u80FD\u91CF", 
        "\u8FFD\u8E2A\u76D8\u53E3\u8D44\u91D1\n\u5927\u5355\u76D1\u63A7 DDE\u9009\u80A1", 
        "\u6355\u6349\u6D3B\u8DC3\u80A1\n\u53D1\u6398\u9636\u6BB5\u6027\u6F5C\u80FD", 
        "\u5173\u6CE8\u5E02\u573A\u70ED\u70B9\n\u628A\u63E1\u677F\u5757\u52A8\u6001", 
        "\u5B9E\u65F6\u4E3B\u9898\u76D1\u63A7\n\u641C\u7F57\u5F3A\u52BF\u4E2A\u80A1 \u900F\u6790\u4E0A\u6DA8\u9898\u6750", 
        "5\u5206\u949F\u6DA8\u5E45\n\u76D1\u63A7\u4E2A\u80A1\u5F02\u52A8,\u5173\u6CE8\u77ED\u7EBF\u8D44\u91D1", "SV\u8D44\u91D1\u6D41\n\u52A8\u6001\u63ED\u5BC6SuperView\u5927\u8D44\u91D1\u6D41\u5411"
    };

    private Rect scrollButtons[];
    private int leftCapWidth;
    private int midWidth;
    private int rightCapWidth;
    private int bgHeight;
    private int iconWidth;
    private int rowPadding;
    private int visibleRows;
    private int itemCount;
    /**
     * Index of the item shown in the first visible row.
     */
    private int topIndex;
    /**
     * The absolute selected index is topIndex + selectedRow.
     */
    private int selectedRow;
    {
        // rowPadding starts at 2 because the constructor computes the row count with it before
        // adjusting the padding.
        scrollButtons = new Rect[2];
        leftCapWidth = 0;
        midWidth = 0;
        rightCapWidth = 0;
        bgHeight = 0;
        iconWidth = 0;
        rowPadding = 2;
        visibleRows = 0;
        itemCount = 0;
        topIndex = 0;
        selectedRow = 0;
    }
}
