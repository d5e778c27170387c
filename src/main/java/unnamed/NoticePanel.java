/*
 * Shows a full-screen notice. In state 3 it draws a fixed two-part text with a heading crossed by
 * three grey lines; in states 0, 1 and 2 it draws the current message wrapped and centred a third
 * of the way down. Until close is called, a row of tiled arrow images and a label run along the
 * bottom edge, and taps on the bottom button post mode + 8. Key presses post mode + 6, + 7 or + 8
 * and request a repaint even when no listed key is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NoticePanel
  extends ScreenBase
{
  private String message = "正在验证，请稍后...";
  /**
   * Base number added to the event codes this panel posts.
   */
  private int mode;
  /**
   * Single tap target spanning the width less 15 pixels on each side, 34 pixels tall, at the
   * bottom of the screen.
   */
  private Rect[] buttons = new Rect[1];
  private int state = 0;
  private int closed = 0;

  public NoticePanel(int x, Rect rect) {
    super(rect);
    this.mode = x;
    this.buttons[0] = new Rect(this.x + 15, AppState.screenHeight - 34, this.width - 30, 34);
    this.state = 0;
    this.closed = 0;
  }

  public final void setMessage(String message)
  {
    this.message = message;
  }

  public final String getMessage() {
    return this.message;
  }
  public final void setState(int state) {
    this.state = state;
  }
  public final int getState() {
    return this.state;
  }

  /**
   * The argument is ignored; after this call the bottom bar is no longer drawn and pointer presses
   * do nothing.
   */
  public final void close(int n) {
    this.closed = 1;
  }

  public final void paint(Graphics graphics) {
    graphics.setClip(this.x, this.y - 1, this.width, this.height);
    graphics.setColor(0);
    graphics.fillRect(this.x, this.y - 1, this.width, this.height);
    graphics.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
    graphics.setColor(0xFFFFFF);
    
    switch (this.state) {
      case 3:
        graphics.setColor(139, 139, 139);
        graphics.drawLine(1, AppState.screenHeight / 2 - 10 - AppState.fontHeight / 2 - 4, AppState.screenWidth - 2, 
        		AppState.screenHeight / 2 - 10 - AppState.fontHeight / 2 - 4);
        graphics.drawLine(1, AppState.screenHeight / 2 - 10 - AppState.fontHeight / 2, AppState.screenWidth - 2, AppState.screenHeight / 2 - 10 - AppState.fontHeight / 2);
        graphics.drawLine(1, AppState.screenHeight / 2 - 10 - AppState.fontHeight / 2 + 4, AppState.screenWidth - 2, AppState.screenHeight / 2 - 10 - AppState.fontHeight / 2 + 4);

        graphics.setColor(0);
        // A black box six Chinese character widths wide is cleared over the middle of the lines,
        // so the heading drawn next reads on a plain background.
        graphics.fillRect(AppState.screenWidth / 2 - AppState.chineseCharWidth * 3, AppState.screenHeight / 2 - 20 - 10, AppState.chineseCharWidth * 6, 40);

        graphics.setColor(0xFFFFFF);
        // Anchor 17 is TOP|HCENTER, so the rectangle's x of half the screen width becomes each
        // line's centre.
        drawWrappedText(graphics, "亲爱的用户,恭喜你注册成功!\n请重启软件,以便获取新的权限。", new Rect(AppState.screenWidth / 2, 50, AppState.screenWidth, 100), 17);

        String tip = "提示";
        graphics.drawString(tip, AppState.screenWidth / 2, AppState.screenHeight / 2 - AppState.fontHeight - 10, 17);

        drawWrappedText(graphics, "1.如果您是订购用户,注册后请选择\"账户登录\"。\n2.您已成为注册用户,可绑定积分,参与云帆更多惊喜活动!", 
        		new Rect(3, AppState.screenHeight / 2 + 5, AppState.screenWidth - 5, 100), 20);
        break;
      
      case 1:
        drawWrappedText(graphics, this.message, new Rect(AppState.screenWidth / 2, AppState.screenHeight / 3, AppState.screenWidth - 10, 100), 17);
        break;

      case 0:
        drawWrappedText(graphics, this.message, new Rect(AppState.screenWidth / 2, AppState.screenHeight / 3, AppState.screenWidth - 10, 100), 17);
        break;

      case 2:
        drawWrappedText(graphics, this.message, new Rect(AppState.screenWidth / 2, AppState.screenHeight / 3, AppState.screenWidth - 10, 100), 17);
        break;
    }
    
    if (this.closed == 0) {
      // Images are tiled from x 0 in steps of their own width, anchored BOTTOM|LEFT just below the
      // screen height.
      for (int x = 0; x < AppState.screenWidth ; x += AppState.upArrowImage.getWidth()) {
        graphics.drawImage(AppState.upArrowImage, x, AppState.screenHeight + 2, 36);
      }
      graphics.setColor(0);
      
      if (AppState.isConnected) {
        // Anchor 33 is BOTTOM|HCENTER, and the y offset centres the label within navButtonB's
        // height. The label sits further left when isConnected is set.
        graphics.drawString("返回", this.x + AppState.screenWidth - 40, AppState.screenHeight - (AppState.navButtonB.height - AppState.fontHeight) / 2, 33);
      } else {
        graphics.drawString("返回", this.x + AppState.screenWidth - 20, AppState.screenHeight - (AppState.navButtonB.height - AppState.fontHeight) / 2, 33);
      }
    }
  }

  /**
   * Text is wrapped to bounds.width and each line is drawn one step of font height plus 2 below
   * the last, with bounds.x as the anchor x for hAlign. The returned height adds one extra step:
   * three lines with font height 12 give 3 times 14 plus 14, which is 56.
   */
  private static int drawWrappedText(Graphics gfx, String text, Rect bounds, int hAlign) {
    Vector lines = StockUtils.wrapText(text, bounds.width, AppState.baseFont);
    int height = 0;
    for (int i = 0; i < lines.size(); i++) {
      gfx.setColor(0xFFFFFF);
      gfx.drawString((String)lines.elementAt(i), bounds.x, bounds.y + (AppState.fontHeight + 2) * i, hAlign);
      height += AppState.fontHeight + 2;
    }
    return height + AppState.fontHeight + 2;
  }

  public final void handleKeys(boolean[] keyStates) {
    // Keys 5, 6 and 4 post mode + 7, + 8 and + 6; a repaint is requested before the post and again
    // at the end, even when no key matched.
    if (keyStates[5]) {
      this.dispatcher.getCanvas().repaint();
      postEvent(this.mode + 7);
    } else if (keyStates[6]) {
      this.dispatcher.getCanvas().repaint();
      postEvent(this.mode + 8);
    } else if (keyStates[4]) {
      this.dispatcher.getCanvas().repaint();
      postEvent(this.mode + 6);
    }
    this.dispatcher.getCanvas().repaint();
  }

  public final void pointerPressed(int x, int y) {
    if (this.closed == 1) {
      return;
    }
    // A press on the bottom button posts the same event as key index 6.
    if (this.buttons[0].contains(x, y)) {
      this.dispatcher.getCanvas().repaint();
      postEvent(this.mode + 8);
    }
  }
  public final void pointerReleased(int x, int y) {
  }
  public final void init() {
  }
}
