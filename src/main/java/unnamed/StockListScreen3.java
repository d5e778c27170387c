/*
 * A panel that draws a page of stock records as bordered rows, tracks the selected row, and turns
 * keys and taps into events posted as 1000 plus an offset. The owner fills it with setStocks and
 * shows the paging arrows with setTopArrow and setBottomArrow, which also create the tap areas
 * that request another page. It reads the chosen row with getSelected. Field labels are drawn as
 * strings when AppState.isConnected is set; otherwise they are cut from the words sprite image.
 * clear drops the list, so paint shows only the black panel until new data arrives.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StockListScreen3 extends ScreenBase {
   /**
    * Null means nothing is loaded; paint and both pointer handlers check for this, but getSelected
    * does not.
    */
   private GameConfig[] stocks;
   /**
    * Index 0 is the top-arrow tap area and index 1 the bottom-arrow one. Each is 30x30 at its
    * right-hand corner, or null while that arrow is hidden.
    */
   private Rect[] hitAreas;
   private int eventCode = 0;
   private int selectedIndex = 0;
   /**
    * 88 px by default; when connected it is 12 + 4 * fontHeight, for example 76 with a 16 px font.
    */
   private int rowHeight = 88;
   private boolean showTopArrow = false;
   private boolean showBottomArrow = false;
   private boolean showEmptyHint = false;
   private Image wordsImage;
   private Image selectImage;
   /**
    * A 4x6 grid of single characters that drawGlyphs addresses by 1-based row and column, the same
    * cell indexing it uses to cut wordsImage.
    */
   private String[][] labelTexts = new String[][]{{"时", "间", "进", "入", "价", "涨"}, {"幅", "收", "益", "时", "间", "进"}, {"入", "价", "涨", "幅", "收", "益"}, {"最", "大", "最", "大", "", ""}};

   public StockListScreen3(int id, Rect area) {
      super(area);
      this.eventCode = 1000;
      this.wordsImage = StockUtils.loadImage("/screen/spwords.png");
      if (AppState.isConnected) {
         this.rowHeight = 12 + (AppState.fontHeight << 2);
      }

      this.selectImage = StockUtils.loadImage("/screen/spselect.png");
      // The highlight image is rescaled to the row size on any screen not 240 px wide.
      if (AppState.screenWidth != 240) {
         this.selectImage = StockUtils.scaleImage(this.selectImage, AppState.screenWidth - 2, this.rowHeight);
      }

      this.hitAreas = new Rect[2];
      StockUtils.loadImage("/screen/table.png");
   }

   /**
    * Null turns on the empty hint, which nothing shown turns off again. A selection past the end
    * of the new list resets to 0; an empty array always resets it to 0.
    */
   public final void setStocks(GameConfig[] newStocks) {
      if (newStocks == null) {
         this.showEmptyHint = true;
      }

      if (newStocks != null && this.selectedIndex > newStocks.length - 1) {
         this.selectedIndex = 0;
      }

      this.stocks = newStocks;
   }

   public final void init() {
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(this.x, this.y, this.width, this.height);
      graphics.setColor(0);
      graphics.fillRect(this.x, this.y, this.width, this.height);
      if (this.stocks == null) {
         if (this.showEmptyHint) {
            graphics.setColor(139, 139, 139);
            graphics.drawString("暂时该池没有股票进入", this.x + this.width / 2, this.y + 3, 17);
         }

      } else {
         for(int index = 0; index < this.stocks.length; ++index) {
            if (index == this.selectedIndex) {
               // The clip is limited to the selected row so the highlight image cannot spill onto
               // neighbouring rows.
               graphics.setClip(this.x, this.y + 2 + this.selectedIndex * this.rowHeight, this.width, this.rowHeight - 2);
               graphics.drawImage(this.selectImage, this.x + 1, this.y + 2 + this.selectedIndex * this.rowHeight, 20);
               graphics.setClip(this.x, this.y, this.width, this.height);
            }

            int rowX = this.x;
            int rowY = this.y + 2 + index * this.rowHeight;
            int rowWidth = this.width;
            GameConfig stock = this.stocks[index];
            graphics.setColor(12632256);
            int lineY = 1;
            // Splits the row at 3/7 of its width. The left part holds the three text lines and the
            // right part holds four label/value lines. Example: width 238 gives split 102, and the
            // divider sits at x + 97.
            int split = rowWidth * 3 / 7;
            graphics.drawRect(rowX + 1, rowY + 1, rowWidth - 3, this.rowHeight - 2 - 2);
            graphics.drawLine(rowX + split - 5, rowY + 1, rowX + split - 5, rowY + 1 + (this.rowHeight - 2 - 2));
            if (AppState.isConnected) {
               ++lineY;
            } else {
               lineY += 5;
            }

            // stock.rows == 1 picks one label set and the hour:minute date form; any other value
            // picks the second set and the month/day form.
            if (stock.rows == 1) {
               this.drawGlyphs(graphics, rowX + split, rowY + lineY, 2, 4, 2);
            } else {
               this.drawGlyphs(graphics, rowX + split, rowY + lineY, 1, 1, 2);
            }

            graphics.setColor(stock.ids[0]);
            // packed date: minute, hour, day, month, year
            int packed = Integer.parseInt(stock.names[0]);
            int[] dateParts = new int[5];
            dateParts[0] = packed & 0x3f;
            dateParts[1] = packed >>> 6 & 0x1f;
            dateParts[2] = packed >>> 11 & 0x1f;
            dateParts[3] = packed >>> 16 & 0xf;
            dateParts[4] = packed >>> 20 & 0xfff;
            StringBuffer buffer = new StringBuffer();
            if (stock.rows == 1) {
               buffer.append(padTwo(dateParts[1])).append(":").append(padTwo(dateParts[0]));
            } else {
               buffer.append(padTwo(dateParts[3])).append("/").append(padTwo(dateParts[2]));
            }

            // Anchor 17 (HCENTER|TOP) centres each value on the point 50 px left of the row's
            // right edge.
            TextUtil.drawText(graphics, buffer.toString(), rowX + rowWidth - 50, rowY + lineY + 1, 17);
            graphics.setColor(12632256);
            // Lines are spaced rowHeight / 4 when connected and 20 px otherwise (21 before the
            // fourth line). Each separator is drawn 6 px above the new line.
            lineY = lineY + (AppState.isConnected ? this.rowHeight / 4 : 20);
            graphics.drawLine(rowX + split - 5, rowY + lineY - 6, rowX + rowWidth - 2, rowY + lineY - 6);
            if (stock.rows == 1) {
               this.drawGlyphs(graphics, rowX + split, rowY + lineY, 2, 6, 1);
               this.drawGlyphs(graphics, rowX + split + AppState.smallFontSize, rowY + lineY, 3, 1, 2);
            } else {
               this.drawGlyphs(graphics, rowX + split, rowY + lineY, 1, 3, 3);
            }

            graphics.setColor(stock.ids[1]);
            TextUtil.drawText(graphics, stock.names[1], rowX + rowWidth - 50, rowY + lineY + 1, 17);
            graphics.setColor(12632256);
            lineY = lineY + (AppState.isConnected ? this.rowHeight / 4 : 20);
            graphics.drawLine(rowX + split - 5, rowY + lineY - 6, rowX + rowWidth - 2, rowY + lineY - 6);
            if (stock.rows == 1) {
               this.drawGlyphs(graphics, rowX + split, rowY + lineY, 3, 3, 2);
            } else {
               this.drawGlyphs(graphics, rowX + split, rowY + lineY, 1, 6, 1);
               this.drawGlyphs(graphics, rowX + split + AppState.smallFontSize, rowY + lineY, 2, 1, 1);
            }

            graphics.setColor(stock.ids[2]);
            TextUtil.drawText(graphics, stock.names[2], rowX + rowWidth - 50, rowY + lineY + 1, 17);
            graphics.setColor(12632256);
            lineY = lineY + (AppState.isConnected ? this.rowHeight / 4 : 21);
            graphics.drawLine(rowX + split - 5, rowY + lineY - 6, rowX + rowWidth - 2, rowY + lineY - 6);
            // Entries whose height is 105 get a two-part label on the last line, with the second
            // part starting two glyph widths to the right.
            if (stock.height == 105) {
               if (stock.rows == 1) {
                  this.drawGlyphs(graphics, rowX + split, rowY + lineY, 4, 3, 2);
                  this.drawGlyphs(graphics, rowX + split + (AppState.smallFontSize << 1), rowY + lineY, 3, 5, 2);
               } else {
                  this.drawGlyphs(graphics, rowX + split, rowY + lineY, 4, 1, 2);
                  this.drawGlyphs(graphics, rowX + split + (AppState.smallFontSize << 1), rowY + lineY, 2, 2, 2);
               }
            } else if (stock.rows == 1) {
               this.drawGlyphs(graphics, rowX + split, rowY + lineY, 3, 5, 2);
            } else {
               this.drawGlyphs(graphics, rowX + split, rowY + lineY, 2, 2, 2);
            }

            graphics.setColor(stock.ids[3]);
            TextUtil.drawText(graphics, stock.names[3], rowX + rowWidth - 50, rowY + lineY + 1, 17);
            graphics.setColor(12632256);
            // getFont(0, 0, 0) is the system face, plain style, medium size. The getFont call with
            // size 16 below selects the large size for the host line.
            graphics.setFont(Font.getFont(0, 0, 0));
            graphics.setColor(stock.ids[0]);
            graphics.drawString(stock.suffix, rowX + rowWidth * 3 / 7 / 2, rowY + 5, 17);
            // Drops the first two characters of url; a string shorter than two throws.
            graphics.drawString(stock.url.substring(2), rowX + rowWidth * 3 / 7 / 2, rowY + 25, 17);
            graphics.setColor(stock.port);
            graphics.setFont(Font.getFont(0, 0, 16));
            graphics.drawString(stock.host, rowX + rowWidth * 3 / 7 / 2, rowY + 53, 17);
            // Restores the base font so that the next row's values and the arrows use it.
            graphics.setFont(AppState.baseFont);
         }

         if (this.showTopArrow) {
            // Anchor 24 is RIGHT|TOP and 40 is RIGHT|BOTTOM, so the arrows sit in the right
            // corners where the tap areas are.
            graphics.drawImage(AppState.tabIcons[0], this.x + this.width - 2, this.y + 2, 24);
         }

         if (this.showBottomArrow) {
            graphics.drawImage(AppState.tabIcons[1], this.x + this.width - 2, this.y + this.height - 2, 40);
         }

      }
   }

   /**
    * Draws count neighbouring labels starting at 1-based (row, column). When connected, each label
    * is a white string placed smallFontSize apart. Otherwise the clip is narrowed to count cells
    * and the sprite is shifted so that cell lands at drawX, drawY. Example: row 2, column 4, count
    * 2 draws the image at drawX - 3 * smallFontSize, drawY - (mediumFontSize - 1). column + count
    * - 1 must not exceed 6 for the string path.
    */
   private void drawGlyphs(Graphics graphics, int drawX, int drawY, int row, int column, int count) {
      if (AppState.isConnected) {
         graphics.setColor(16777215);

         for(int offset = 0; offset < count; ++offset) {
            graphics.drawString(this.labelTexts[row - 1][column + offset - 1], drawX + offset * AppState.smallFontSize, drawY, 20);
         }

      } else {
         graphics.setClip(drawX, drawY, AppState.smallFontSize * count, AppState.mediumFontSize - 1);
         drawX -= (column - 1) * AppState.smallFontSize;
         drawY -= (row - 1) * (AppState.mediumFontSize - 1);
         graphics.drawImage(this.wordsImage, drawX, drawY, 20);
         // Restores the panel clip for the drawing that follows.
         graphics.setClip(this.x, this.y, this.width, this.height);
      }
   }

   /**
    * Pads single digits for the date: 5 gives "05" and 12 gives "12".
    */
   private static String padTwo(int value) {
      if (value < 10) {
         StringBuffer buffer;
         return (buffer = new StringBuffer("0")).append(value).toString();
      } else {
         return Integer.toString(value);
      }
   }

   /**
    * Requires a loaded, non-empty list; setStocks and the handlers keep selectedIndex within it.
    */
   public final GameConfig getSelected() {
      return this.stocks[this.selectedIndex];
   }

   public final void setTopArrow(boolean visible) {
      this.showTopArrow = visible;
      if (visible) {
         this.hitAreas[0] = new Rect(this.x + this.width - 30, this.y, 30, 30);
      } else {
         this.hitAreas[0] = null;
      }
   }

   public final void setBottomArrow(boolean visible) {
      this.showBottomArrow = visible;
      if (visible) {
         this.hitAreas[1] = new Rect(this.x + this.width - 30, this.y + this.height - 30, 30, 30);
      } else {
         this.hitAreas[1] = null;
      }
   }

   /**
    * Only the first pressed key is handled, in the order 0, 1, 4, 5, 6. Keys 4, 5 and 6 post 1006,
    * 1007 and 1008. Moving before the first row while the top arrow shows posts 1002. Moving past
    * the last row while the bottom arrow shows posts 1003.
    */
   public final void handleKeys(boolean[] keys) {
      if (keys[0]) {
         --this.selectedIndex;
         if (this.hitAreas[0] != null && this.selectedIndex < 0) {
            this.postEvent(this.eventCode + 2);
            this.dispatcher.getCanvas().requestRedraw();
         }

         // Clamping to 0 keeps the selection on the first row after a page request.
         this.selectedIndex = this.selectedIndex < 0 ? 0 : this.selectedIndex;
      } else if (keys[1]) {
         ++this.selectedIndex;
         // With no list (cleared while the next page loads) there is nothing to page, as for a tap.
         if (this.hitAreas[1] != null && this.stocks != null && this.selectedIndex > this.stocks.length - 1) {
            this.postEvent(this.eventCode + 3);
            this.dispatcher.getCanvas().requestRedraw();
         }

         // Clamps to the last row; with no list, or an empty one, the index is left as it is.
         if (this.stocks != null && this.stocks.length != 0) {
            this.selectedIndex = this.selectedIndex > this.stocks.length - 1 ? this.stocks.length - 1 : this.selectedIndex;
         }
      } else {
         if (keys[4]) {
            this.postEvent(this.eventCode + 6);
            this.dispatcher.getCanvas().requestRedraw();
         } else if (keys[5]) {
            this.postEvent(this.eventCode + 7);
            this.dispatcher.getCanvas().requestRedraw();
         } else if (keys[6]) {
            this.postEvent(this.eventCode + 8);
            this.dispatcher.getCanvas().requestRedraw();
         }
      }
   }

   /**
    * Selects the row under a press inside the panel that is not on an arrow area. The row is
    * (pointerY - y) / rowHeight, clamped to the list; for example, with rowHeight 88, a press 100
    * px below the top selects row 1.
    */
   public final void pointerPressed(int pointerX, int pointerY) {
      if (this.stocks != null && this.stocks.length != 0) {
         if (this.config.contains(pointerX, pointerY) && (this.hitAreas[0] == null || !this.hitAreas[0].contains(pointerX, pointerY)) && (this.hitAreas[1] == null || !this.hitAreas[1].contains(pointerX, pointerY))) {
            this.selectedIndex = (pointerY - this.y) / this.rowHeight;
            this.selectedIndex = this.selectedIndex < 0 ? 0 : this.selectedIndex;
            this.selectedIndex = this.selectedIndex > this.stocks.length - 1 ? this.stocks.length - 1 : this.selectedIndex;
         }

      }
   }

   /**
    * A release on an arrow posts 1002 or 1003. Anywhere else in the panel, including empty space
    * below the rows, it posts 1006.
    */
   public final void pointerReleased(int pointerX, int pointerY) {
      if (this.stocks != null && this.stocks.length != 0) {
         if (this.config.contains(pointerX, pointerY)) {
            if (this.hitAreas[0] != null && this.hitAreas[0].contains(pointerX, pointerY)) {
               this.postEvent(this.eventCode + 2);
               this.dispatcher.getCanvas().requestRedraw();
            } else if (this.hitAreas[1] != null && this.hitAreas[1].contains(pointerX, pointerY)) {
               this.postEvent(this.eventCode + 3);
               this.dispatcher.getCanvas().requestRedraw();
            } else {
               this.postEvent(this.eventCode + 6);
               this.dispatcher.getCanvas().requestRedraw();
            }
         }

      }
   }

   /**
    * showEmptyHint is not changed here, so the hint appears only if an earlier setStocks(null)
    * turned it on.
    */
   public final void clear() {
      this.stocks = null;
   }
}
