/*
 * Shows a notice over a background image, with a title line, a scrolling message and two soft
 * keys. The dialog can open the stock pool page for the entry in AppState.pendingQueue that
 * matches the id it was given. onEnter must run before paint, because onEnter loads the image and
 * builds the scroll list and key bar that paint draws. Both close paths reset the shared AppState
 * notice text and page index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlarmDialog extends StockPage {
   private ScrollList alarmInput;
   private SoftKeyBar buttons;
   private Image background2;
   private int backgroundWidth;
   private int backgroundHeight;
   private String message;
   private int stockId;

   public AlarmDialog(int stockId, String message) {
      super(915);
      this.message = message;
      this.stockId = stockId;
   }

   public final void onEnter() {
      this.background2 = StockUtils.loadImage("/screen/spalarm.png");
      if (AppState.isConnected) {
         // When connected, the image is stretched to full screen width and 200 px high. The sizes
         // read below are taken after this, so the layout follows the scaled image.
         this.background2 = StockUtils.scaleImage(this.background2, AppState.screenWidth, 200);
      }

      this.backgroundWidth = this.background2.getWidth();
      this.backgroundHeight = this.background2.getHeight();
      // The text box is inset 5 px from each side of the centred image. Its top sits fontHeight +
      // 10 below the image top, which leaves room for the title. Example: screen height 320, nav
      // bar 30, image 200 tall, font 16: image top = 320 - 30 - 4 - 200 = 86, box y = 112, box
      // height = 174.
      Rect rect = new Rect((AppState.screenWidth - this.backgroundWidth) / 2 + 5, AppState.screenHeight - AppState.navButtonB.height - 4 - this.backgroundHeight + AppState.fontHeight + 10, this.backgroundWidth - 10, this.backgroundHeight - AppState.fontHeight - 10);
      this.alarmInput = new ScrollList(1000, this.message, rect);
      this.alarmInput.setAlignment(64);
      this.buttons = new SoftKeyBar(1000, AppState.navButtonB, "进入", "返回");
   }

   public final void paint(Graphics graphics) {
      graphics.setFont(AppState.baseFont);
      graphics.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
      // Anchor 33 is HCENTER|BOTTOM, so the image bottom sits 4 px above the nav bar, matching the
      // box placement in onEnter.
      graphics.drawImage(this.background2, AppState.screenWidth / 2, AppState.screenHeight - AppState.navButtonB.height - 4, 33);
      graphics.setColor(16777215);
      // Anchor 17 is HCENTER|TOP; this y is 4 px below the image top.
      graphics.drawString("系统提示", AppState.screenWidth / 2, AppState.screenHeight - AppState.navButtonB.height - this.backgroundHeight, 17);
      this.alarmInput.paint(graphics);
      this.buttons.paint(graphics);
   }

   /**
    * Linear search for the first queued entry whose height equals the given id; null when none
    * match or the queue is empty.
    */
   private static GameConfig findStock(int height) {
      for(int index = 0; index < AppState.pendingQueue.size(); ++index) {
         GameConfig stock;
         if ((stock = (GameConfig)AppState.pendingQueue.elementAt(index)).height == height) {
            return stock;
         }
      }

      return null;
   }

   /**
    * Any key closes the dialog. Key 5 also opens the stock pool page, possibly with a null
    * stock, and the notice state is then reset.
    */
   public final void handleKeys(boolean[] keys) {
      this.canvas.removeScene(this, true);
      if (keys[5]) {
         this.canvas.setScene(new StockPoolPage(findStock(this.stockId)));
      }

      this.canvas.requestRedraw();
      AppState.notice = "";
      AppState.pageIndex = 0;
   }

   /**
    * A release over the left soft key opens the stock pool page. Any release closes the dialog.
    */
   public final void handlePointerReleased(int pointerX, int pointerY) {
      // Here the new page is set before this dialog is removed, the reverse of the order in
      // handleKeys.
      if (this.buttons.leftArea.contains(pointerX, pointerY)) {
         this.canvas.setScene(new StockPoolPage(findStock(this.stockId)));
      }

      this.canvas.removeScene(this, true);
      AppState.notice = "";
      AppState.pageIndex = 0;
   }
}
