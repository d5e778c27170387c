/*
 * Draws a line chart of two value series taken from a binary sample list, with a cursor driven by
 * keys and touch that shows one sample's fields in a floating box. loadData decodes the samples
 * and fills zero gaps. paint rescans the samples on every call to find a shared minimum and
 * maximum, then draws the axis labels, both polylines, the first and last date fields and, when a
 * sample is selected, the cursor line and the box. Keys, taps and drags all go through
 * setSelected, which keeps selectedIndex inside the sample range or at -1 for no selection; other
 * input posts events offset from commandBase.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChartPanel
  extends ScreenBase
{
  /**
   * Scale code passed to TextUtil.formatFixed and formatOrDash whenever a value is rendered.
   */
  private byte unit;
  /**
   * Each row holds three ints read from the data: a field shown as plain text under the axis and
   * in the box's first row, then the two plotted values.
   */
  private int[][] samples = null;
  private int sampleCount = 0;
  private int selectedIndex = -1;
  /**
   * chartArea covers the whole plot and receives taps; touchArea is a 50 by 50 square at the
   * plot's top-left corner where drags are ignored.
   */
  private Rect chartArea, touchArea;
  private int leftMargin, chartWidth;
  private int topMargin, chartHeight;
  private int maxValue = 0;
  private int minValue = 0;
  private int reserved = 0;
  private String[] columnTitles = { "日期", "净值", "累计" };
  private String[] columnValues = { "", "", "", "", "" };
  private int[] columnColors = new int[5];
  private int commandBase = 5000;
  private long lastTapTime = 0L;

  public ChartPanel(int parentScreenId, Rect bounds) {
    super(bounds);
    // The left margin is eight character widths, which leaves room for the right-aligned value
    // labels drawn against it.
    this.leftMargin = TextUtil.charWidth << 3;
    this.chartWidth = this.width - this.leftMargin - 1;

    this.topMargin = TextUtil.charHeight + 8;
    // This is the height left after the top title strip (one text line plus 8) and the bottom row
    // of first and last field labels (one text line plus 5).
    this.chartHeight = this.height - this.topMargin - TextUtil.charHeight - 5;

    this.chartArea = new Rect(this.x + this.leftMargin, this.y + this.topMargin, this.chartWidth, this.chartHeight);
    this.touchArea = new Rect(this.x + this.leftMargin, this.y + this.topMargin, 50, 50);
  }

  public final void loadData(byte[] rawData, byte unit) {
    DataReader reader = new DataReader(rawData);
    this.unit = unit;
    // Layout: an unsigned 16-bit count, then that many rows of three little-endian ints.
    this.sampleCount = reader.readUnsignedShort();
    this.samples = new int[this.sampleCount][3];

    for (int i = 0; i < this.samples.length; i++) {
      this.samples[i][0] = reader.readIntLittle();
      this.samples[i][1] = reader.readIntLittle();
      this.samples[i][2] = reader.readIntLittle();
    }

    // fill zero values from the previous sample
    try {
      // The forward pass copies a zero value from the row before, so a run of zeros inside or at
      // the end takes the last non-zero value; column 0 is left as read.
      for (int i = 1; i < this.samples.length; i++) {
        if (this.samples[i] != null) {
          if (this.samples[i][1] == 0) {
            this.samples[i][1] = this.samples[i - 1][1];
          }
          if (this.samples[i][2] == 0) {
            this.samples[i][2] = this.samples[i - 1][2];
          }
        }
      }
    } catch (Exception ex) {
    }

    // fill remaining zero values from the next sample
    try {
      // The backward pass copies from the row after, which fills zeros at the start: values 0, 0,
      // 3 stay 0, 0, 3 after the forward pass and become 3, 3, 3 here.
      for (int i = this.samples.length - 1; i >= 0; i--) {
        if (this.samples[i] != null) {
          if (this.samples[i][1] == 0) {
            this.samples[i][1] = this.samples[i + 1][1];
          }
          if (this.samples[i][2] == 0) {
            this.samples[i][2] = this.samples[i + 1][2];
          }
        }
      }
    } catch (Exception ex) {
    }
  }

  public final void paint(Graphics gfx) {
    gfx.setFont(AppState.baseFont);
    gfx.setClip(this.x, this.y, this.width, this.height);
    gfx.setColor(0);
    gfx.fillRect(this.x, this.y, this.width, this.height);
    gfx.setColor(12582912);

    gfx.drawRect(this.x + 1, this.y + this.topMargin - 1, this.width - 2, this.chartHeight);

    gfx.drawRect(this.x + this.leftMargin + 1, this.y + this.topMargin - 1, this.chartWidth - 1, this.chartHeight);

    gfx.setColor(10485760);
    // Three horizontal gridlines sit at a quarter, half and three quarters of the chart height,
    // drawn as single pixels every third column to give a dotted look.
    for (int i = 0; i < 3; i++) {
      for (int j = this.x + this.leftMargin + 1; j < this.width - 1; j += 3)
      {
        gfx.drawLine(j, this.y + this.topMargin + this.chartHeight / 4 * (i + 1), j, this.y + this.topMargin + this.chartHeight / 4 * (i + 1));
      }
    }
    // With no samples, only the frame and grid are drawn.
    if (this.sampleCount == 0) {
      return;
    }

    // Both series feed one minimum and maximum, so the two lines share a single vertical scale.
    this.maxValue = Integer.MIN_VALUE;
    this.minValue = Integer.MAX_VALUE;
    int i;
    for (i = 0; i < this.sampleCount; i++) {
      if (this.samples[i][1] > this.maxValue) {
        this.maxValue = this.samples[i][1];
      }
      if (this.samples[i][1] < this.minValue) {
        this.minValue = this.samples[i][1];
      }
      if (this.samples[i][2] > this.maxValue) {
        this.maxValue = this.samples[i][2];
      }
      if (this.samples[i][2] < this.minValue) {
        this.minValue = this.samples[i][2];
      }
    }
    i = this.maxValue;
    int min = this.minValue;
    byte unit = this.unit;

    for (int j = 0; j < 5; j++) {
      int labelValue;
      // Five labels step evenly from the maximum down to the minimum; with max 1200 and min 1000
      // they read 1200, 1150, 1100, 1050 and 1000. A label below zero is skipped.
      if ((labelValue = i - (i - min) * j / 4) < 0) {
        continue;
      }
      // Label rows are spread over the chart height minus one text line and 4 pixels, so the
      // lowest label still fits inside the frame.
      int labelY = this.topMargin + 2 + (this.chartHeight - TextUtil.charHeight - 4) * j / 4;

      gfx.setColor(0xFF0000);
      TextUtil.drawText(gfx, TextUtil.formatFixed(labelValue, unit),
        this.x + this.leftMargin - 3, this.y + labelY, 24);
    }

    gfx.setColor(0xFFFFFF);
    // The last sample's first value is shown as a heading just above the plot's left edge.
    TextUtil.drawText(gfx, 
      TextUtil.formatFixed(this.samples[this.sampleCount - 1][1], unit),
      this.x + this.leftMargin, this.y + this.topMargin - 3, 36);

    int prevX = this.leftMargin + 1;
    // When every value is equal, maxValue - minValue is 0 and every point sits on the bottom line.
    int prevY1 = scaleY(this.samples[0][1] - this.minValue, this.maxValue - this.minValue);
    int prevY2 = scaleY(this.samples[0][2] - this.minValue, this.maxValue - this.minValue);

    for (int k = 0; k < this.sampleCount; k++) {
      // The x position is spread over chartWidth by index; with chartWidth 200 and 50 samples,
      // sample 25 lands 100 pixels into the plot. At k equal to 0 the segment starts and ends at
      // the same point.
      int currX = this.leftMargin + 1 + this.chartWidth * k / this.samples.length;
      int currY1 = scaleY(this.samples[k][1] - this.minValue, this.maxValue - this.minValue);
      int currY2 = scaleY(this.samples[k][2] - this.minValue, this.maxValue - this.minValue);

      gfx.setColor(0xFFFF00);
      // The second series is drawn first, so the first series' line is drawn over it where they
      // cross.
      gfx.drawLine(this.x + prevX, this.y + prevY2, this.x + currX, this.y + currY2);

      gfx.setColor(0xFFFFFF);
      gfx.drawLine(this.x + prevX, this.y + prevY1, this.x + currX, this.y + currY1);

      prevX = currX;
      prevY1 = currY1;
      prevY2 = currY2;
    }

    gfx.setClip(this.x, this.y, this.width, this.height);
    gfx.setColor(0xDDDDDD);
    
    TextUtil.drawText(gfx, String.valueOf(this.samples[0][0]), this.x + this.leftMargin, this.y + this.topMargin + this.chartHeight + 2, 17);

    TextUtil.drawText(gfx, String.valueOf(this.samples[this.samples.length - 1][0]),
      this.x + this.width - 2, this.y + this.topMargin + this.chartHeight + 2, 24);

    if (this.selectedIndex != -1) {
      // Same x formula as the polyline, so the cursor line sits on the selected sample.
      int selX = this.leftMargin + 1 + this.chartWidth * this.selectedIndex / this.samples.length;
      gfx.setColor(10526880);
      gfx.drawLine(this.x + selX, this.y + this.topMargin, this.x + selX, this.y + this.topMargin + this.chartHeight - 2);
    }
    
    if (this.selectedIndex != -1) {
      // A zero in the first field shows dashes in all three rows instead of the values.
      if (this.samples[this.selectedIndex][0] == 0) {
        this.columnValues[0] = "-";
        this.columnValues[1] = "-";
        this.columnValues[2] = "-";
        this.columnColors[0] = 0xFFFFFF;
        this.columnColors[1] = 0xFFFFFF;
        this.columnColors[2] = 0xFFFF00;
      } else {
        this.columnValues[0] = String.valueOf(this.samples[this.selectedIndex][0]);
        this.columnValues[1] = TextUtil.formatOrDash(this.samples[this.selectedIndex][1], this.unit);
        this.columnValues[2] = TextUtil.formatOrDash(this.samples[this.selectedIndex][2], this.unit);
        this.columnColors[0] = 0xFFFFFF;
        this.columnColors[1] = 0xFFFFFF;
        this.columnColors[2] = 0xFFFF00;
      }

      int boxX = this.chartWidth * this.selectedIndex / this.samples.length + 1;
      int boxWidth = TextUtil.charWidth * 9;
      // The box goes on the side away from the cursor: a selection in the right half of the plot
      // puts it at the left margin, otherwise it is flush with the right edge.
      boxX = (boxX > this.chartWidth / 2) ? this.leftMargin : (this.width - boxWidth);
      int boxY = this.y + this.topMargin;

      // Each row holds a title line of font height and a value line of one text line plus 2
      // pixels.
      int lineHeight = AppState.fontHeight + TextUtil.charHeight + 2;

      int boxHeight = lineHeight * this.columnTitles.length;

      boxHeight += 4;

      gfx.setColor(0x404040);
      gfx.fillRect(boxX, boxY, boxWidth - 1, boxHeight + 1);
 
      gfx.setColor(10526880);
      gfx.drawRect(boxX, boxY - 1, boxWidth - 1, boxHeight + 2);

      boxY += 2;

      for (int row = 0; row < this.columnTitles.length; row++) {
        gfx.setColor(0xFFFFFF);
        // Anchor 20 is TOP|LEFT in MIDP Graphics.
        gfx.drawString(this.columnTitles[row], boxX + 2, boxY, 20);

        boxY += AppState.fontHeight;

        gfx.setColor(this.columnColors[row]);
        TextUtil.drawText(gfx, this.columnValues[row], boxX + boxWidth - 3, boxY, 24);
        boxY += TextUtil.charHeight + 2;
      }
    }
  }

  // maps a value within the given range to a y offset inside the chart
  private int scaleY(int value, int range) {
    // Value 0 maps to the bottom row and a value equal to range maps to topMargin; with topMargin
    // 20, chartHeight 100 and range 50, value 25 gives 20 + 99 - 49 = 70. A range of 0 is raised
    // to 1 so the division cannot fail.
    return this.topMargin + this.chartHeight - 1 - value * (this.chartHeight - 1) / Math.max(range, 1);
  }

  private void setSelected(int index) {
    if (this.sampleCount == 0) {
      return;
    }
    // Stepping wraps around. Moving back from -1 gives -2, which jumps to the last sample, and
    // moving forward past the last sample gives -1, which clears the selection. Moving back from 0
    // also reaches -1.
    if (index < -1) {
      index = this.sampleCount - 1;
    } else if (index >= this.sampleCount) {
      index = -1;
    }
    this.selectedIndex = index;
  }

  public final void handleKeys(boolean[] keyStates) {
    // Indices 2 and 3 of keyStates move the selection back and forward and repaint at once;
    // indices 5 and 6 post commandBase + 7 and + 8.
    if (keyStates[2]) {
      setSelected(this.selectedIndex - 1);
      this.dispatcher.getCanvas().repaint();
      return;
    }
    if (keyStates[3]) {
      setSelected(this.selectedIndex + 1);
      this.dispatcher.getCanvas().repaint();
      return;
    }
    if (keyStates[5]) {
      postEvent(this.commandBase + 7);
    } else if (keyStates[6]) {
      postEvent(this.commandBase + 8);
    }
  }

  public final void pointerReleased(int x, int y) {
    // A second tap on the plot within 1000 ms of the last recorded tap posts commandBase + 6 and
    // returns without resetting lastTapTime.
    if (this.chartArea.contains(x, y) && System.currentTimeMillis() - this.lastTapTime < 1001L)
    {
      postEvent(this.commandBase + 6);
      return;
    }
    
    this.lastTapTime = System.currentTimeMillis();
    
    if (this.chartArea.contains(x, y) && this.samples != null) {
      // The tap's x is scaled back to an index: with chartWidth 200 and 50 samples, an offset of
      // 100 gives 25. An index at or beyond the sample count clears the selection through
      // setSelected.
      setSelected((x - this.leftMargin + 1) * this.samples.length / this.chartWidth);
    } else {
      // A tap outside the plot, or before any data is loaded, clears the selection.
      setSelected(-1);
    }
  }

  public final void pointerDragged(int x, int y) {
    // Drags inside touchArea leave the selection unchanged.
    if (this.touchArea.contains(x, y)) {
      return;
    }

    if (this.chartArea.contains(x, y) && this.samples != null)
      setSelected((x - this.leftMargin + 1) * this.samples.length / this.chartWidth);
  }

  public final void init() {
  }
}
