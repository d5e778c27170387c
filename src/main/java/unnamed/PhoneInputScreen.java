/*
 * Shows a phone-number entry screen: a prompt, an input box with the typed text and a cursor,
 * wrapped help text, an optional two-row on-screen keypad and a bottom bar with left and right
 * soft-key labels. Digits come from hardware keys in handleKeys or taps on the keypad in
 * pointerPressed, and both go through appendDigit, which caps the text at 11 characters. Soft keys
 * and the bottom-corner tap areas post events offset from timeout rather than acting here.
 * getPhoneNumber returns the collected text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhoneInputScreen extends ScreenBase {
  /**
   * Base for the posted event codes: 2006, 2007 and 2008.
   */
  private int timeout = 2000;

  private String phoneNumber = "";

  private Rect[] actionButtons = new Rect[3];

  /**
   * Twelve labels laid out as two rows of six; index 5 is backspace, so the hardware key mappings
   * skip it.
   */
  private String[] KEY_LABELS = {
    "1", "2", "3", "4", "5", "←", "6", "7", "8", "9", "0", "." };

  private Rect[] keyButtons = null;

  private Image keyboardImage = null;


  public PhoneInputScreen(int id, Rect frame) {
    super(frame);

    // Index 0 is a tap area consumed without action; 1 and 2 are the bottom-left and bottom-right
    // soft-key areas, each four chineseCharWidth wide.
    this.actionButtons[0] = new Rect(this.x + 10, 180, width - 20, 34);

    this.actionButtons[1] = new Rect(this.x, AppState.screenHeight - AppState.navButtonB.height, 4 * AppState.chineseCharWidth, AppState.navButtonB.height);

    this.actionButtons[2] = new Rect(this.x + width - 4 * AppState.chineseCharWidth, AppState.screenHeight - AppState.navButtonB.height, 4 * AppState.chineseCharWidth, AppState.navButtonB.height);

    this.keyButtons = new Rect[KEY_LABELS.length];

    int col_width = width / 6;

    int row_height = 22;

    // Keys are taller when AppState.isConnected is set, and the input image is scaled in that case
    // too.
    if(AppState.isConnected) {

      row_height = 40;

    }

    // two rows of six keys along the bottom of the screen
    for(int i = 0; i < this.keyButtons.length; i++) {

      // Keys 0-5 sit two row heights above the bottom and keys 6-11 one; with width 240, col_width
      // is 40 and key 7 starts at x 40 in the bottom row.
      this.keyButtons[i] = new Rect(i % 6 * col_width, this.y + height - row_height * (2 - i / 6), col_width, row_height);

    }

    this.keyboardImage = StockUtils.loadImage("/screen/input.png");

    if(AppState.isConnected) {

      this.keyboardImage = StockUtils.scaleImage(this.keyboardImage, 20 * AppState.digitWidth, AppState.fontHeight + 25);

    }
  }


  public final void paint(Graphics g) {
    g.setClip(this.x, this.y - 1, width, height);

    g.setColor(0x0);

    g.fillRect(this.x, this.y - 1, width, height);

    g.setColor(0xFFFFFF);

    int actual_y = this.y + 10;

    g.drawString("请输入手机号码", this.x + width / 2, actual_y, Graphics.TOP | Graphics.HCENTER);

    actual_y += AppState.fontHeight << 1;

    Image img = this.keyboardImage;

    // The box is 200 pixels wide and centred horizontally.
    Rect rect = new Rect((width - 200) / 2, actual_y, 200, height);

    // input box drawn as left and right halves of the same image
    g.setClip(rect.x, this.y, rect.width, height);

    // The first draw shows the image's left end; the second, clipped from the box middle and
    // right-aligned to the box end, overlays its right end, so the box is 200 wide when the image
    // is at least 100 wide.
    g.drawImage(img, rect.x, rect.y + (AppState.fontHeight / 2), Graphics.VCENTER | Graphics.LEFT);

    g.setClip(rect.x + rect.width / 2, this.y, rect.width, height);

    g.drawImage(img, rect.x + rect.width, rect.y + (AppState.fontHeight / 2), Graphics.VCENTER | Graphics.RIGHT);

    g.setClip(this.x, this.y, width, height);

    // Text starts 25 pixels into the box; paintCursor uses the same offset so the cursor lines up
    // after the text.
    int cx = ((width - 200) / 2) + 25;


    if(this.phoneNumber.length() != 0) {

      g.setColor(0);

      g.drawString(this.phoneNumber, cx, actual_y, Graphics.TOP | Graphics.LEFT);

    }

    actual_y += 10 + AppState.fontHeight;
    // Help text below the box, wrapped to the screen width less 8 and spaced fontHeight + 2 per
    // line.
    String str = AppState.menuLabels[1];

    rect = new Rect(this.x + 5, actual_y, width - 8, AppState.screenHeight - actual_y - 30);

    Graphics g2 = g;

    Vector lines = StockUtils.wrapText(str, rect.width, AppState.baseFont);

    if(lines != null) {

      for(int i = 0; i < lines.size(); i++) {

        g2.setColor(0xFFFFFF);

        g2.drawString((String) lines.elementAt(i), rect.x, rect.y + (i * (AppState.fontHeight + 2)), Graphics.TOP | Graphics.LEFT);

      }
    }
    // The keypad is drawn only on screens taller than 300 pixels.
    if(AppState.screenHeight > 300) {

      for(int i = 0; i < this.keyButtons.length; i++) {

        TextUtil.drawButton(g, KEY_LABELS[i], this.keyButtons[i].x, this.keyButtons[i].y, this.keyButtons[i].width, this.keyButtons[i].height, false);

      }
    }

    g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);

    // Tiles the bar image across the full width, its bottom edge 2 pixels below the screen.
    for(int i = 0; i < AppState.screenWidth; i = i + AppState.upArrowImage.getWidth()) {

      g.drawImage(AppState.upArrowImage, i, AppState.screenHeight + 2, Graphics.BOTTOM | Graphics.LEFT);

    }

    g.setColor(0);

    // Left and right soft-key labels, vertically centred in a bar as tall as navButtonB.
    g.drawString("绑定", this.x + 30, AppState.screenHeight - (AppState.navButtonB.height - AppState.fontHeight) / 2, Graphics.BOTTOM | Graphics.HCENTER);

    g.drawString("返回", this.x + AppState.screenWidth - 8, AppState.screenHeight - (AppState.navButtonB.height - AppState.fontHeight) / 2, Graphics.BOTTOM | Graphics.RIGHT);

  }


  public final void paintCursor(Graphics g2) {
    // Hidden once 11 characters are entered, since appendDigit accepts no more.
    if(this.phoneNumber.length() < 11) {

      int cx = ((width - 200) / 2) + 25;


      int cy = this.y + 10 + (AppState.fontHeight << 1);

      int offset = AppState.baseFont.stringWidth(this.phoneNumber.toString());

      g2.setColor(127, 127, 127);

      // Two adjacent 14-pixel grey lines form a 2-pixel cursor just after the drawn text width.
      g2.drawLine(cx + offset, cy + AppState.fontHeight / 2 - 7, cx + offset, cy + AppState.fontHeight / 2 + 7);

      g2.drawLine(cx + 1 + offset, cy + AppState.fontHeight / 2 - 7, cx + 1 + offset, cy + AppState.fontHeight / 2 + 7);

    }
  }


  public final void handleKeys(boolean[] keys) {
    // Soft keys take priority: keys 5, 6 and 4 post timeout + 7, + 8 and + 6 and skip digit input.
    if(keys[5]) {

      postEvent(this.timeout + 7);

      this.dispatcher.getCanvas().repaint();

      return;

    } else if(keys[6]) {

      postEvent(this.timeout + 8);

      this.dispatcher.getCanvas().repaint();

      return;

    }
    else if(keys[4]) {

      postEvent(this.timeout + 6);

      this.dispatcher.getCanvas().repaint();

      return;

    }


    int key_code = this.dispatcher.getCanvas().getLastKeyCode();

    // A key code that keyToLetter turns into text is appended directly; only otherwise are the key
    // flags below checked.
    String key_str = StockUtils.keyToLetter(key_code, 2);

    if(key_str.length() > 0) {

      appendDigit(key_str);

      this.dispatcher.getCanvas().repaint();

      return;

    }
    // Keys 11-19 give 1-9 (skipping label 5, backspace), key 8 gives 0 and keys 10 or 20 delete
    // the last character; the "." label can only be entered by tapping.
    if(keys[11]) {

      appendDigit(KEY_LABELS[0]);

    }
    else if(keys[12]) {

      appendDigit(KEY_LABELS[1]);

    }
    else if(keys[13]) {

      appendDigit(KEY_LABELS[2]);

    }
    else if(keys[14]) {

      appendDigit(KEY_LABELS[3]);

    }
    else if(keys[15]) {

      appendDigit(KEY_LABELS[4]);

    }
    else if(keys[16]) {

      appendDigit(KEY_LABELS[6]);

    }
    else if(keys[17]) {

      appendDigit(KEY_LABELS[7]);

    }
    else if(keys[18]) {

      appendDigit(KEY_LABELS[8]);

    }
    else if(keys[19]) {

      appendDigit(KEY_LABELS[9]);

    }
    else if(keys[8]) {

      appendDigit(KEY_LABELS[10]);

    }
    else if((keys[10] || keys[20]) && this.phoneNumber.length() > 0) {

      this.phoneNumber = this.phoneNumber.substring(0, this.phoneNumber.length() - 1);

    }
  }


  private void appendDigit(String digit) {
    // Input past 11 characters is dropped silently, so a twelfth digit leaves the text unchanged.
    if(this.phoneNumber.length() < 11) {

      StringBuffer sb = new StringBuffer(this.phoneNumber);

      sb.append(digit);

      this.phoneNumber = sb.toString();

    }
  }


  public final String getPhoneNumber() {
    return this.phoneNumber.trim();
  }


  public final void init() {

  }


  public final void pointerPressed(int x, int y) {
    // Action areas are tested before the keypad, so a tap inside one never reaches a key.
    if(this.actionButtons[0].contains(x, y)) {

      return;

    }
    if(this.actionButtons[1].contains(x, y)) {

      this.dispatcher.getCanvas().repaint();

      postEvent(this.timeout + 7);

      return;

    }
    if(this.actionButtons[2].contains(x, y)) {

      this.dispatcher.getCanvas().repaint();

      postEvent(this.timeout + 8);

      return;

    }
    for(int i = 0; i < this.keyButtons.length; i++) {

      if(this.keyButtons[i].contains(x, y)) {

        // key 5 is the backspace key
        if(i == 5) {

          // Backspace on empty text leaves it unchanged.
          if(this.phoneNumber.length() > 0) {

            this.phoneNumber = this.phoneNumber.substring(0, this.phoneNumber.length() - 1);

          }

          return;

        }

        appendDigit(KEY_LABELS[i]);

        return;

      }

    }
  }


  public final void pointerReleased(int x, int y) {

  }

}
