/*
 * Draws a framed strip in one of two modes and turns taps into events. In mode 0 it runs a ticker:
 * each paint advances the current TextEffect from AppState.favoriteList and moves to the next one
 * when animate reports it has finished. In any other mode it splits the strip into four equal
 * cells, each showing one quarter-slice of AppState.stockDownImage. In that mode pointerPressed
 * posts mode plus 4, 5, 2 or 3 for the tapped cell.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ButtonBar extends ScreenBase {
   private int frameCount;
   private String label;
   private TextEffect currentItem;
   /**
    * Zero selects the ticker; any other value is the base that pointerPressed adds to the tapped
    * cell's offset.
    */
   private int mode;
   /**
    * Width of one of the four slices the image is cut into, (image width + 2) / 4, so a 78-pixel
    * image gives 20-pixel slices.
    */
   private int cellWidth;
   private int imageHeight;
   private int itemIndex;
   public int selectedCell;

   public ButtonBar(Rect area, Vector items) {
      super(area);
      this.label = null;
      this.mode = 0;
      this.itemIndex = 0;
      this.selectedCell = 0;
      if(items != null && items.size() != 0) {
         AppState.downArrowImage2.getWidth();
      }

   }

   public ButtonBar(Rect area, int mode) {
      super(area);
      this.label = null;
      this.mode = 0;
      this.itemIndex = 0;
      this.selectedCell = 0;
      this.mode = mode;
      this.cellWidth = (AppState.stockDownImage.getWidth() + 2) / 4;
      this.imageHeight = AppState.stockDownImage.getHeight();
      AppState.downArrowImage2.getWidth();
   }

   public final void paint(Graphics graphics) {
      if(this.mode == 0) {
         ++this.frameCount;
         graphics.setFont(AppState.baseFont);
         graphics.setClip(this.x, super.y, super.width, super.height);
         graphics.setColor(0);
         graphics.fillRect(this.x, super.y, super.width, super.height);
         if(AppState.favoriteList != null && AppState.favoriteList.size() > 0) {
            if(this.currentItem == null) {
               this.currentItem = (TextEffect)AppState.favoriteList.elementAt(0);
            }

            // move on to the next item once the current one has finished
            if(this.currentItem.animate(this.x + 5, super.y + (super.height - AppState.fontHeight) / 2, graphics)) {
               // After the last entry the index wraps back to 0, so the ticker cycles through the
               // list.
               ++this.itemIndex;
               this.itemIndex = this.itemIndex > AppState.favoriteList.size() - 1?0:this.itemIndex;
               this.currentItem = (TextEffect)AppState.favoriteList.elementAt(this.itemIndex);
            }
         }

         graphics.setColor(173, 173, 173);
         graphics.drawRect(this.x, super.y, super.width - 1, super.height - 1);
      } else {
         graphics.setClip(this.x, super.y, super.width, super.height);
         graphics.setColor(0);
         graphics.fillRect(this.x, super.y, super.width, super.height);
         graphics.setColor(173, 173, 173);
         graphics.drawRect(this.x, super.y, super.width - 1, super.height - 1);
         // The first passes draw separators at one, two and three quarters of the width; once i
         // reaches 4 the inner loop paints the cells and the outer loop exits.
         int i = 1;

         while(true) {
            if(i >= 4) {
               int cell = 0;

               while(true) {
                  if(cell >= 4) {
                     break;
                  }

                  // Centers a slice-wide clip in its quarter and draws the image shifted left by
                  // cell * cellWidth so only that cell's slice shows: with width 160 and cellWidth
                  // 20, cell 1 clips from x + 50 and draws at x + 30, exposing image columns 20 to
                  // 39. Anchor 20 is TOP | LEFT.
                  i = this.x + cell * super.width / 4 + (super.width / 4 - this.cellWidth) / 2;
                  int cellY = super.y + (super.height - this.imageHeight) / 2;
                  graphics.setClip(i, cellY, this.cellWidth, this.imageHeight);
                  graphics.drawImage(AppState.stockDownImage, i - cell * this.cellWidth, cellY, 20);
                  ++cell;
               }
               break;
            }

            graphics.drawLine(this.x + i * super.width / 4, super.y, this.x + i * super.width / 4, super.y + super.height - 1);
            ++i;
         }
      }

   }

   public final void init() {
   }

   public final void pointerPressed(int pointerX, int pointerY) {
      // The cell is found by integer division by a quarter of the width; results outside 0 to 3
      // post nothing. With mode 7000 the cells post 7004, 7005, 7002 and 7003, which
      // TransferQueryPage treats as scroll left, right, up and down.
      this.selectedCell = (pointerX / (super.width / 4));
      switch(this.selectedCell) {
      case 0:
         this.postEvent(this.mode + 4);
         break;
      case 1:
         this.postEvent(this.mode + 5);
         break;
      case 2:
         this.postEvent(this.mode + 2);
         break;
      case 3:
         this.postEvent(this.mode + 3);
      }

   }
}
