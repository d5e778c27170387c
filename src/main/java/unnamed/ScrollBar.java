/*
 * Draws a vertical scroll indicator whose thumb tracks an item position. The constructor derives
 * the thumb length and a fixed-point pixels-per-item ratio from the height and item count.
 * setPosition, stepUp and stepDown update the position, recompute thumbOffset and pin the last
 * item to the track end. paint draws the frame, a grey track and a white thumb stretched by
 * pageSize.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends ScreenBase {
  private int thumbLength = 0;
  private int scrollRatio = 0;
  private int position = 0;
  private int itemCount = 0;
  private int thumbOffset = 0;
  private int trackLength = 0;
  private int pageSize = 1;
  private boolean dirty = false;

  public ScrollBar(Rect config, int itemCount) {
    super(config);
    this.itemCount = itemCount;
    this.position = 0;
    this.dirty = false;
    this.trackLength = this.height;


    this.trackLength -= 2;
    // Thumb length is the track divided by the item count, rounded up, with a minimum of 3. For
    // example, height 102 gives a track of 100, and 30 items give 100/30 = 3 remainder 10, so 4.
    this.thumbLength = this.trackLength / this.itemCount;
    this.thumbLength = this.trackLength % this.itemCount == 0 ? this.thumbLength : this.thumbLength + 1;
    this.thumbLength = this.thumbLength < 3 ? 3 : this.thumbLength;
    this.thumbOffset = this.thumbLength * this.position;

    if (this.itemCount - 1 > 0) {
      // The ratio is scaled by 10000 to keep fractions in integer math: (100 - 4) * 10000 / 29 =
      // 33103, so position 10 maps to 33 pixels. With one item it stays 0.
      this.scrollRatio = 10000 * (this.trackLength - this.thumbLength) / (this.itemCount - 1);
    }

  }

  public void init() {
  }

  public void paint(Graphics g) {
    g.setClip(this.x, this.y, this.width, this.height);
    g.setColor(0);
    g.fillRect(this.x, this.y, this.width, this.height);
    g.setColor(0x80, 0x80, 0x80);
    g.fillRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
    g.setColor(0xfefefe);
    g.fillRect(this.x + 1, y + thumbOffset + 1, width - 2, thumbLength * pageSize);
  }

  public final int getThumbPosition() {
    // Unlike thumbOffset, this value is not clamped, and it adds 2 to the scaled position.
    return position * scrollRatio / 10000 + 2;
  }

  public final int getThumbOffset() {
    return thumbOffset;
  }

  public final int getThumbLength() {
    return thumbLength;
  }



  public final int getPageSize() {
    return pageSize;
  }

  /**
   * A size of 0 becomes 1.
   */
  public final void setPageSize(int size) {
    pageSize = size;
    if (pageSize == 0) {
      pageSize = 1;
    }
  }

  public final void setPosition(int position) {
    this.position = position;
    this.thumbOffset = this.scrollRatio * this.position / 10000;
    this.thumbOffset = this.thumbOffset > this.trackLength - this.thumbLength ? this.trackLength - this.thumbLength : this.thumbOffset;
    // The last item always puts the thumb flush with the track end, whatever the rounding gave.
    this.thumbOffset = this.position + 1 == this.itemCount ? this.trackLength - this.thumbLength : this.thumbOffset;
  }

  public final void stepUp() {
    this.position--;
    this.position = this.position <= 0 ? 0 : this.position;
    this.thumbOffset = this.scrollRatio * this.position / 10000;
    this.thumbOffset = this.thumbOffset > this.trackLength - this.thumbLength ? this.trackLength - this.thumbLength : this.thumbOffset;
    this.thumbOffset = this.position + 1 == this.itemCount ? this.trackLength - this.thumbLength : this.thumbOffset;
  }

  public final void stepDown() {
    this.position++;
    this.position = this.position >= this.itemCount - 1 ? this.itemCount - 1 : this.position;
    this.thumbOffset = this.scrollRatio * this.position / 10000;
    this.thumbOffset = this.thumbOffset > this.trackLength - this.thumbLength ? this.trackLength - this.thumbLength : this.thumbOffset;
    this.thumbOffset = this.position + 1 == this.itemCount ? this.trackLength - this.thumbLength : this.thumbOffset;
  }
}
