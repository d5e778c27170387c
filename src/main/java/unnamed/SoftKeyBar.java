/*
 * Paints a bottom bar with left and right soft-key labels and turns key flags and taps into events
 * numbered from baseAction. paint clears the bar, draws the background image either at both ends
 * or tiled, depending on barStyle, and then draws the labels. handleKeys and pointerPressed post
 * offsets from +2 to +8, and key presses also ask the canvas to redraw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar extends ScreenBase {

  private String leftLabel = null;
  private String rightLabel = null;
  public Rect leftArea = null;
  private Rect rightArea = null;
  private int barStyle;
  private int baseAction;

  public SoftKeyBar(int baseAction, Rect config, String leftLabel, String rightLabel) {
    super(config);
    String[] MSGS = { "\u6caa" };
    barStyle = 0;

    this.baseAction = baseAction;
    this.leftLabel = leftLabel;
    this.rightLabel = rightLabel;

    // Each tap area is four Chinese-character widths wide, one at each end of the bar.
    this.leftArea = new Rect(x, y, AppState.chineseCharWidth << 2, height);
    this.rightArea = new Rect(x + width - (AppState.chineseCharWidth << 2), y,
        AppState.chineseCharWidth << 2, height);
  }

  public void init() {
  }

  public void paint(Graphics g) {
    g.setFont(AppState.baseFont);
    g.setClip(this.x, this.y, this.width, this.height);
    g.setColor(0);
    g.fillRect(this.x, this.y, this.width, this.height);

    if (this.barStyle == 0) {
      g.setColor(0);
      // Style 0 blanks a 24-pixel strip and draws the image once at the left edge and once
      // right-anchored at the screen edge.
      g.fillRect(x, y, AppState.screenWidth, 24);
      g.drawImage(AppState.upArrowImage, x, y, Graphics.TOP | Graphics.LEFT);
      g.drawImage(AppState.upArrowImage, x + AppState.screenWidth, y, Graphics.TOP | Graphics.RIGHT);
    } else if (this.barStyle == 1) {
      int offsetX = 0;

      // Style 1 repeats the image from left to right until the screen width is covered.
      while (offsetX < AppState.screenWidth) {
        g.drawImage(AppState.upArrowImage, x + offsetX, y, Graphics.TOP | Graphics.LEFT);
        offsetX += AppState.upArrowImage.getWidth();
      }
    }

    String leftText = this.leftLabel;
    String rightText = this.rightLabel;
    String label = leftText;
    Graphics g2 = g;
    SoftKeyBar bar = this;

    if (this.leftLabel != null) {

      g2.setColor(0);
      // Two-character labels are centred at a fixed x, 40 when connected and 30 otherwise. Other
      // labels are centred at 3 plus half their width, which puts their left edge 3 pixels in.
      if (label.length() == 2) {

        if (AppState.isConnected) {
          g2.drawString(label, bar.x + 40, bar.y + (bar.height - AppState.fontHeight) / 2,
              Graphics.TOP | Graphics.HCENTER);
        } else {
          g2.drawString(label, bar.x + 30, bar.y + (bar.height - AppState.fontHeight) / 2,
              Graphics.TOP | Graphics.HCENTER);
        }

      } else {

        g2.drawString(label, 3 + bar.x + AppState.baseFont.stringWidth(label) / 2,
            bar.y + (bar.height - AppState.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
      }
    }

    if (bar.rightLabel != null) {
      g2.setColor(0);

      if (AppState.isConnected) {

        g2.drawString(rightText, bar.x + AppState.screenWidth - 40,
            bar.y + (bar.height - AppState.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
      } else {

        g2.drawString(rightText, bar.x + AppState.screenWidth - 30,
            bar.y + (bar.height - AppState.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
      }
    }

    // The clip is widened back to the whole screen for whatever draws next.
    g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
  }

  /**
   * Flags map to offsets 0:+2, 1:+3, 2:+4, 3:+5, 4:+6, 5:+7 and 6:+8. They are checked in the
   * order 1, 0, 4, 5, 6, 2, 3, so only the first pressed flag posts.
   */
  public void handleKeys(boolean[] keys) {
    if (keys[1]) {
      this.postEvent(this.baseAction + 3);
      this.dispatcher.getCanvas().requestRedraw();
      return;
    }
    if (keys[0]) {
      this.postEvent(this.baseAction + 2);
      this.dispatcher.getCanvas().requestRedraw();
      return;
    }

    if (keys[4]) {

      this.postEvent(this.baseAction + 6);
      this.dispatcher.getCanvas().requestRedraw();
      return;
    }

    if (keys[5]) {

      this.postEvent(this.baseAction + 7);
      this.dispatcher.getCanvas().requestRedraw();
      return;
    }

    if (keys[6]) {

      this.postEvent(this.baseAction + 8);
      this.dispatcher.getCanvas().requestRedraw();
      return;
    }

    if (keys[2]) {

      this.postEvent(this.baseAction + 4);
      this.dispatcher.getCanvas().requestRedraw();
      return;
    }

    if (keys[3]) {

      this.postEvent(this.baseAction + 5);
      this.dispatcher.getCanvas().requestRedraw();
      return;
    }
  }

  public void pointerPressed(int x, int y) {
    // A left tap posts the same +7 as flag 5 and a right tap the +8 of flag 6, without requesting
    // a redraw.
    if (this.leftArea.contains(x, y)) {

      this.postEvent(this.baseAction + 7);
      return;
    }

    if (this.rightArea.contains(x, y)) {

      this.postEvent(this.baseAction + 8);
      return;
    }
  }

  public void pointerReleased(int x, int y) {
  }

  public void setLeftLabel(String label) {
    this.leftLabel = label;
  }

  public void setRightLabel(String label) {
    this.rightLabel = label;
  }

  public void useTiledBar(int bpp) {

    // Switches paint to the tiled background.
    barStyle = 1;
  }

}
