/*
 * Collects a code of up to six characters from three sources: a mapping of the device's last key
 * code, number-key flags, or taps on a 2x6 on-screen keypad. It paints a title, an input box with
 * a caret, wrapped help text and a bottom bar labelled 验证 and 返回. Input only edits the text field.
 * Submitting or leaving is reported by posting an event code to the dispatcher, and the owner then
 * reads the value through getText. paint and paintCursor compute the same text origin, so the
 * caret sits right after the drawn characters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * SMS verification-code entry for manual phone binding: the same on-screen 2x6 keypad as
 * PhoneInputScreen, capped at 6 digits, posting its id plus 6/7 (submit) and 8 (back).
 */
public final class PinInputScreen extends ScreenBase {
  /**
   * The offsets 6, 7 and 8 are added to this for posted events, so a base of 500 posts 506, 507
   * and 508.
   */
  private int baseCode;

  /**
   * Never longer than six characters, because every path that adds a character goes through
   * appendDigit.
   */
  private String text = "";

  /**
   * Tap areas. The first is a 34px-high band at y 180 spanning the width less 10px margins. The
   * other two are four Chinese-character widths wide in the navButtonB band at the screen bottom,
   * on the left (posts +7) and on the right (posts +8).
   */
  private Rect[] actionButtons = new Rect[3];

  /**
   * Keypad labels in grid order, with indexes 0-5 in the top row and 6-11 in the bottom row. Index
   * 5 is delete, so the digits are not at their own index and number keys are mapped around that
   * slot.
   */
  private String[] KEY_LABELS = {
    "1", "2", "3", "4", "5", "←", "6", "7", "8", "9", "0", "." };

  private Rect[] keyButtons = null;

  private Image keyboardImage = null;

  public PinInputScreen(int id, Rect frame) {
    super(frame);
    this.baseCode = id;

    this.actionButtons[0] = new Rect(this.x + 10, 180, width - 20, 34);
    this.actionButtons[1] = new Rect(this.x, AppState.screenHeight - AppState.navButtonB.height, 4 * AppState.chineseCharWidth, AppState.navButtonB.height);
    this.actionButtons[2] = new Rect(this.x + width - 4 * AppState.chineseCharWidth, AppState.screenHeight - AppState.navButtonB.height, 4 * AppState.chineseCharWidth, AppState.navButtonB.height);

    // The keypad grid sits at the bottom of the frame, with x measured from 0. Row 0 is at
    // y+height-2*row_height and row 1 at y+height-row_height. With width 240 each column is 40px,
    // so key 7 ("7") gets x 40 in the lower row.
    this.keyButtons = new Rect[KEY_LABELS.length];
    int col_width = width / 6;
    // Keys are 40px tall when AppState.isConnected is set and 22px otherwise.
    int row_height = AppState.isConnected ? 40 : 22;
    for (int i = 0; i < this.keyButtons.length; i++) {
      this.keyButtons[i] = new Rect(i % 6 * col_width, this.y + height - row_height * (2 - i / 6), col_width, row_height);
    }

    this.keyboardImage = StockUtils.loadImage("/screen/input.png");
    if (AppState.isConnected) {
      // Under the same flag the box image is scaled to 20 digit widths by fontHeight+25 pixels.
      this.keyboardImage = StockUtils.scaleImage(this.keyboardImage, 20 * AppState.digitWidth, AppState.fontHeight + 25);
    }
  }

  public final void paint(Graphics g) {
    g.setClip(this.x, this.y - 1, width, height);
    g.setColor(0x0);
    g.fillRect(this.x, this.y - 1, width, height);
    g.setColor(0xFFFFFF);

    int actual_y = this.y + 10;
    g.drawString("请输入短信验证码", this.x + width / 2, actual_y, Graphics.TOP | Graphics.HCENTER);
    // After the title the text line is two font heights down, at y+10+2*fontHeight, the same y
    // paintCursor uses.
    actual_y += AppState.fontHeight << 1;

    // input box: left and right halves of the same image, as in PhoneInputScreen
    Rect rect = new Rect((width - 200) / 2, actual_y, 200, height);
    // The first draw shows the image's left end starting at rect.x. The second clip begins at the
    // box middle and draws the image right-aligned to rect.x+200, which shows its right end. The
    // result is a 200px box built from both ends of an image of any width.
    g.setClip(rect.x, this.y, rect.width, height);
    g.drawImage(this.keyboardImage, rect.x, rect.y + (AppState.fontHeight / 2), Graphics.VCENTER | Graphics.LEFT);
    g.setClip(rect.x + rect.width / 2, this.y, rect.width, height);
    g.drawImage(this.keyboardImage, rect.x + rect.width, rect.y + (AppState.fontHeight / 2), Graphics.VCENTER | Graphics.RIGHT);
    g.setClip(this.x, this.y, width, height);

    // Text is drawn in black from x (width-200)/2+25, the origin paintCursor adds the string width
    // to.
    if (this.text.length() != 0) {
      g.setColor(0);
      g.drawString(this.text, ((width - 200) / 2) + 25, actual_y, Graphics.TOP | Graphics.LEFT);
    }

    // help text from the server word table, the entry after the phone-entry hint
    actual_y += 10 + AppState.fontHeight;
    // The help area runs from just below the box to 30px above the screen bottom. Only its x, y
    // and width are used.
    rect = new Rect(this.x + 5, actual_y, width - 8, AppState.screenHeight - actual_y - 30);
    // When wrapText returns null no help is drawn. Each wrapped line sits fontHeight+2 pixels
    // below the previous one.
    Vector lines = StockUtils.wrapText(AppState.menuLabels[2], rect.width, AppState.baseFont);
    if (lines != null) {
      g.setColor(0xFFFFFF);
      for (int i = 0; i < lines.size(); i++) {
        g.drawString((String) lines.elementAt(i), rect.x, rect.y + (i * (AppState.fontHeight + 2)), Graphics.TOP | Graphics.LEFT);
      }
    }

    // The keypad is drawn only on screens taller than 300px.
    if (AppState.screenHeight > 300) {
      for (int i = 0; i < this.keyButtons.length; i++) {
        TextUtil.drawButton(g, KEY_LABELS[i], this.keyButtons[i].x, this.keyButtons[i].y, this.keyButtons[i].width, this.keyButtons[i].height, false);
      }
    }

    g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
    // Tiles upArrowImage across the full width, bottom-anchored 2px below the screen edge.
    for (int i = 0; i < AppState.screenWidth; i = i + AppState.upArrowImage.getWidth()) {
      g.drawImage(AppState.upArrowImage, i, AppState.screenHeight + 2, Graphics.BOTTOM | Graphics.LEFT);
    }
    g.setColor(0);
    // Both labels are centred vertically in the navButtonB band. With a 30px band and a 16px font,
    // their bottom is 7px above the screen edge.
    g.drawString("验证", this.x + 30, AppState.screenHeight - (AppState.navButtonB.height - AppState.fontHeight) / 2, Graphics.BOTTOM | Graphics.HCENTER);
    g.drawString("返回", this.x + AppState.screenWidth - 8, AppState.screenHeight - (AppState.navButtonB.height - AppState.fontHeight) / 2, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /** The caret after the typed digits; hidden once the 6-digit limit is reached. */
  public final void paintCursor(Graphics g2) {
    // The caret is two 1px lines, 14px tall and centred half a font height below the text line's
    // top.
    if (this.text.length() < 6) {
      int cx = ((width - 200) / 2) + 25 + AppState.baseFont.stringWidth(this.text);
      int cy = this.y + 10 + (AppState.fontHeight << 1);
      g2.setColor(127, 127, 127);
      g2.drawLine(cx, cy + AppState.fontHeight / 2 - 7, cx, cy + AppState.fontHeight / 2 + 7);
      g2.drawLine(cx + 1, cy + AppState.fontHeight / 2 - 7, cx + 1, cy + AppState.fontHeight / 2 + 7);
    }
  }

  public final void handleKeys(boolean[] keys) {
    // Keys 5, 6 and 4 are tested before any text input, so a press carrying one of them never also
    // types. They post +7, +8 and +6 respectively.
    if (keys[5]) {
      postEvent(this.baseCode + 7);
      this.dispatcher.getCanvas().repaint();
      return;
    } else if (keys[6]) {
      postEvent(this.baseCode + 8);
      this.dispatcher.getCanvas().repaint();
      return;
    } else if (keys[4]) {
      postEvent(this.baseCode + 6);
      this.dispatcher.getCanvas().repaint();
      return;
    }

    // Any non-empty mapping of the last raw key code is appended as it is, and the flag scan below
    // is skipped.
    String key_str = StockUtils.keyToLetter(this.dispatcher.getCanvas().getLastKeyCode(), 2);
    if (key_str.length() > 0) {
      appendDigit(key_str);
      this.dispatcher.getCanvas().repaint();
      return;
    }
    // number keys 1-9 are flags 11-19, '0' is flag 8; flags 10 and 20 delete
    for (int i = 11; i <= 19; i++) {
      if (keys[i]) {
        // Flags 11-15 map to indexes 0-4 and flags 16-19 to indexes 6-9, skipping the delete slot.
        // For example, flag 16 gives index 6, which is "6".
        appendDigit(KEY_LABELS[i <= 15 ? i - 11 : i - 10]);
        return;
      }
    }
    if (keys[8]) {
      appendDigit(KEY_LABELS[10]);
    } else if ((keys[10] || keys[20]) && this.text.length() > 0) {
      // Delete does nothing on empty text.
      this.text = this.text.substring(0, this.text.length() - 1);
    }
  }

  /**
   * Input past six characters is dropped silently.
   */
  private void appendDigit(String digit) {
    if (this.text.length() < 6) {
      this.text = this.text + digit;
    }
  }

  /**
   * Returns a trimmed copy; the stored text keeps any spaces.
   */
  public final String getText() {
    return this.text.trim();
  }

  public final void init() {
  }

  public final void pointerPressed(int x, int y) {
    if (this.actionButtons[0].contains(x, y)) {
      return;
    }
    // Both bottom areas repaint before posting their event.
    if (this.actionButtons[1].contains(x, y)) {
      this.dispatcher.getCanvas().repaint();
      postEvent(this.baseCode + 7);
      return;
    }
    if (this.actionButtons[2].contains(x, y)) {
      this.dispatcher.getCanvas().repaint();
      postEvent(this.baseCode + 8);
      return;
    }
    for (int i = 0; i < this.keyButtons.length; i++) {
      if (this.keyButtons[i].contains(x, y)) {
        // Keypad slot 5 deletes the last character. Every other slot appends its label through the
        // six-character cap.
        if (i == 5) {
          if (this.text.length() > 0) {
            this.text = this.text.substring(0, this.text.length() - 1);
          }
          return;
        }
        appendDigit(KEY_LABELS[i]);
        return;
      }
    }
  }
}
