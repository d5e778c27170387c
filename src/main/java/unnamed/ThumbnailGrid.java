/*
 * A scrollable three-column grid of thumbnails with one selected item, driven by keys and by
 * touch. layout derives cell size from the thumbnail images and spacing from the screen size, and
 * resets selection and scroll; the constructor and setCompact call it. paint draws every item
 * except the selected one, then draws the selected one last: the enlarged image from
 * selectedThumbs normally, or the thumbnail over AppState.logoImage in compact mode. handleKeys
 * and selectAt move selected and scrollRow, and post commandBase+4, +6, +7 or +8.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ThumbnailGrid extends ScreenBase {
    private int itemCount, selected;
    private int columns, visibleRows, rowCount;
    private boolean compact;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private int colStride = 0;
    private int rowStride = 0;
    private int gapX = 0;
    private int gapY = 0;
    private int scrollRow = 0;  // first visible row
    private int anchor = 0;
    private int maxScrollRow = 0;
    /**
     * Fixed at 1 by layout; shifts compact drawing and the touch area down by one pixel.
     */
    private int selectOffset = 0;
    private Image[] thumbs;
    private Image[] selectedThumbs;
    private boolean[] itemEnabled;
    private int commandBase;
    private Rect hitArea;
    
    public ThumbnailGrid(final int itemCount, final Rect rect,
            final Image[] thumbs, final Image[] images, 
            final String[] labels, final int columns) {
        super(rect);
        this.itemCount = itemCount;
        this.thumbs = thumbs;
        this.selectedThumbs = images;
        this.commandBase = 1000;
        layout();
    }
    private void layout() {
       itemEnabled = new boolean[itemCount];
       for (int i = 0; i < itemCount; i++) {
              itemEnabled[i] = true; 
       }
       
       if (itemCount > 1) {
           // Cell size comes from the second image when there is more than one, else from the
           // first.
           itemWidth = thumbs[1].getWidth();
           itemHeight = thumbs[1].getHeight();
       }
       else {
           itemWidth = thumbs[0].getWidth();
           itemHeight = thumbs[0].getHeight();
       }
       columns = 3;
       // Spreads three columns over the screen width; e.g. width 240, item 60 gives gapX 20 and
       // colStride 80.
       gapX = AppState.screenWidth/columns - itemWidth;
       // Fits three rows into the screen height less both nav buttons and 3 px; e.g. 320 high with
       // 30 px buttons gives (320-63)/3 - 60 = 25.
       gapY = (AppState.screenHeight - AppState.navButtonA.height - AppState.navButtonB.height - 3)/3 - itemHeight;
       
       if (gapY < 0) {
           gapY = 2;
       }
       colStride = itemWidth + gapX;
       rowStride = itemHeight + gapY;
       // The gap after the last visible row is not needed, hence height+gapY; e.g. 255+25 over 85
       // gives 3 rows.
       visibleRows = (height + gapY)/rowStride;

       selectOffset = 1;
       selected = 0;
       
        // Ceiling division: 7 items in 3 columns gives 3 rows.
        rowCount = (itemCount%columns == 0) ? itemCount/columns : 
                itemCount/columns + 1;
       
       // Negative when every row fits; the scroll-down checks compare against it, so the grid then
       // never scrolls.
       maxScrollRow = rowCount - visibleRows;
       scrollRow = 0;
       anchor = 0;
       
       hitArea = new Rect(x, y+selectOffset, 
               width,visibleRows * rowStride);
    } //End layout
    
    /**
     * Releases the image arrays and flags, which paint, layout and selectAt all read.
     */
    public final void init() {
        itemEnabled = null;
        thumbs = null;
        selectedThumbs = null;
    }
    
    public final void paint(final Graphics g) {
        // Centres the columns, leaving out the trailing gap; with the numbers above (240-240+20)/2
        // = 10.
        int horizGap = (width-colStride*columns + gapX)/2;
        // Images are drawn vertically centred, so this puts the first row's centre half a cell
        // (plus 5 px) below the top.
        int vertGap = (itemHeight + 10)/2;
        final int scrolledRows = scrollRow;
        int r = 0;
        int row = scrolledRows;
        final int selectedThumb = selected;
        final int finalRow = rowCount;
        
        final int cols = columns; 
        final int rowHeight = rowStride;
        final int colWidth = colStride;
        final Image[] thumbs = this.thumbs;
        final int lastRowItemCount = itemCount%columns;
        
        int colOffset, rowOffset;
        
        int absoluteStartX = x;
        int absoluteStartY = y;
        
        g.setClip(x,y,width,height);
        g.setColor(0x171e28);
        g.fillRect(x,y,width,height);
        

        // Draws every row from the first visible one onwards; rows below the grid are cut off by
        // the clip.
        while (row < finalRow)  {     
            r++;
            for (int c = 0; c < cols; c++) {
                // r counts drawn rows from 1, so r+scrolledRows equals rowCount on the last row; a
                // partial last row stops after its items, e.g. 7 items draw only column 0 there.
                if (lastRowItemCount != 0 && (r+scrolledRows) == finalRow && c == lastRowItemCount) {
                    break;
                }
                
                // The selected item is skipped here and drawn last so it sits on top.
                if (selectedThumb == ((row*cols)+c)) {
                    continue;
                }                
                
                colOffset = absoluteStartX + (c*colWidth) + horizGap;
                // Subtracting the scrolled rows puts the first visible row at the top of the
                // widget.
                rowOffset = absoluteStartY + (row*rowHeight) + vertGap - scrolledRows*rowHeight;
                if (compact == false) {
                    g.setColor(0xffffff);
                    g.drawImage(thumbs[(row*cols) + c], colOffset, rowOffset,  Graphics.VCENTER|Graphics.LEFT);
                }
                else {
                    g.drawImage(thumbs[(row*cols) + c], colOffset, rowOffset + selectOffset,  Graphics.VCENTER|Graphics.LEFT);                    
                }
            }
            if (row == finalRow-1) {
                break;
            }
            row++;
        }
        
        // Row and column of the selected item, used to place its enlarged image.
        final int totalRowOffset = selectedThumb/cols;
        final int totalColOffset = selectedThumb%cols;
        
        if (compact == false) {
            
            // Needs selectedThumbs, the constructor's images, when not compact. The enlarged image
            // is shifted left by half its extra width so it stays centred on its cell.
            int selectedThumbWidth = selectedThumbs[0].getWidth();
            int croppedThumbWidth = thumbs[0].getHeight(); // the thumbnail height is used here, not its width
            int croppedThumbHeight = thumbs[0].getHeight();
            int cropDiff = (selectedThumbWidth - croppedThumbWidth)/2;

            // Unlike the other cells, the enlarged image sits 10 px lower.
            g.drawImage(selectedThumbs[selectedThumb], absoluteStartX + totalColOffset*colWidth + horizGap - cropDiff, absoluteStartY + totalRowOffset*rowHeight + vertGap - scrolledRows*rowHeight + 10, Graphics.VCENTER|Graphics.LEFT);
        }
        
        else {
            g.setColor(0xffffff);
            // The logo is centred on the cell by half its extra width, then the thumbnail is drawn
            // over it.
            g.drawImage(AppState.logoImage, absoluteStartX + totalColOffset*colWidth + horizGap  - (AppState.logoImage.getWidth()-itemWidth)/2, absoluteStartY + totalRowOffset*rowHeight + vertGap - scrolledRows*rowHeight + selectOffset, Graphics.VCENTER|Graphics.LEFT);
            g.drawImage(thumbs[selectedThumb], absoluteStartX + totalColOffset*colWidth + horizGap, absoluteStartY + totalRowOffset*rowHeight + vertGap - scrolledRows*rowHeight + selectOffset, Graphics.VCENTER|Graphics.LEFT);
            g.setColor(0x000000);
        }
    }
    
    public final void handleKeys(final boolean[] input) {
        final int cols = this.columns;
        final int intColumns = cols;
        
        if (input[0]) {       //UP
            if (selected-cols >= 0) 
                selected -= cols;
            // Scrolls up one row when the selection has moved above the first visible row.
            if (selected+1 <= scrollRow*cols && scrollRow > 0) {
                scrollRow--;
            }
            super.dispatcher.getCanvas().repaint();
            return;
        }
        else if (input[1]) {  //DOWN
            // Number of the selected item's row counted from 1, but only when the last row is
            // partial; otherwise it is the 0-based row.
            int r = (this.itemCount%intColumns)==0 ? selected/intColumns : selected/intColumns + 1;
            if (selected + cols < itemCount) {
                selected += cols;
            }
            else if (selected + cols >= itemCount && r != rowCount && itemCount%intColumns != 0) {
                selected = itemCount - 1;
            }
            // Scrolls down one row when the selection moves past the last visible row, as long as
            // scroll room remains.
            if (selected >= cols*visibleRows + scrollRow*cols && scrollRow < maxScrollRow) {
                scrollRow++;
            }
            
            super.dispatcher.getCanvas().repaint();
            return;
        }
        else if (input[2]) {  //LEFT
            if (selected > 0) {
                selected--;
                // Moving left from the first item of the top visible row scrolls up one row.
                if (selected == scrollRow*cols - 1) {
                    scrollRow--;
                }
            }
            else {
                // Left on the first item leaves the grid by posting commandBase+4.
                postEvent(commandBase + 4);
            }
            super.dispatcher.getCanvas().repaint();
            return;
        }
        else if (input[3]) {  //RIGHT
            if (selected < itemCount-1) {
                selected++;
                // Moving right into the first item below the visible rows scrolls down one row.
                if (selected == cols*visibleRows + scrollRow*cols && scrollRow < maxScrollRow) {
                    scrollRow++;
                }
            }
            super.dispatcher.getCanvas().repaint();
            return;
        }
        else if (input[4]) {
            // Same event that a tap on the already selected item posts.
            postEvent(commandBase + 6);
            super.dispatcher.getCanvas().repaint();
            return;
        }
        else if (input[5]) {
            postEvent(commandBase + 7);
            super.dispatcher.getCanvas().repaint();
            return;
        }
        else if (input[6]) {
            postEvent(commandBase + 8);
            super.dispatcher.getCanvas().repaint();
            return;
        }
    } //End method handleKeys
    
    public final int getSelected() {
        return selected;
    }
    
    public final void setCompact(final boolean compact) {
        this.compact = compact;
        // Relayout also resets selection and scroll to the first item.
        layout();
    }
    
    public final void pointerPressed(final int x, final int y) {
        selectAt(x,y,true);
    }
    
    public final void pointerReleased(final int x, final int y) {
        selectAt(x,y,false);
    }
    
    private void selectAt(final int x, final int y, final boolean over) {
        // Touches outside the visible rows are ignored.
        if (!hitArea.contains(x,y))
            return;
        
        Rect start;
        if (compact == false) {
            // In normal mode each hit box is the enlarged image, shifted left as paint shifts it
            // and starting 15 px down.
            start = new Rect(this.x + (width-columns*colStride + gapX)/2 - (selectedThumbs[0].getWidth()-thumbs[0].getHeight())/2,
                             selectOffset + this.y + 15,
                             selectedThumbs[0].getWidth(),
                             selectedThumbs[0].getHeight());
        }
        else {
        	// In compact mode each hit box is the thumbnail itself, nudged 2 px right and 3 px
        	// down.
        	start = new Rect(this.x + (width-columns*colStride + gapX)/2 + 2,
                 selectOffset + this.y + 3,
                 itemWidth,
                 itemHeight);
        }
        int index = 0;
        int row = 0;
        int c = 0;
        // Boxes are laid out from row 0 without the scroll offset; the scroll is added to the
        // index below.
        Rect[] rects = new Rect[itemCount];
        
        final int lastRowItemCount = itemCount%columns;
        
        for (int r = 0; r < rowCount; r++) {
            row++;
            for (c = 0; c < columns; c++) {
                index++;
                if (lastRowItemCount != 0 && row == rowCount && c == lastRowItemCount) {
                    break;
                }
                if (compact == false)
                    rects[index-1] = new Rect(start.x + colStride*c, start.y+rowStride*r, selectedThumbs[0].getWidth(), selectedThumbs[0].getHeight());
                else
                	rects[index-1] = new Rect(start.x + colStride*c, start.y+rowStride*r, itemWidth, itemHeight);
            }
        }
        
        index = 0;
        row = 0;
        int column;
        for (int r = 0; r < rowCount; r++) {
            row++;
            for (column = 0; column < columns; column++) {
                index++;
                if (lastRowItemCount != 0 && row == rowCount && column == lastRowItemCount) {
                    break;
                }
                // A hit on the i-th box maps to item scrollRow*columns + i; when boxes overlap,
                // the last match wins.
                if (rects[index-1].contains(x,y)) {
                    final int was = selected;
                    final int now = scrollRow*columns + index-1;
                    // Press and drag only select; release on the item already selected fires
                    // commandBase+6, so one tap both selects and activates.
                    if (was == now && over == false)
                       postEvent(commandBase + 6); //Fire button event
                    else
                        selected = now;
                }
            }
        }
    }
    
    public final void pointerDragged(final int x, final int y) {
        selectAt(x,y,true);//Same as press event, but don't fire button event
    }
}
