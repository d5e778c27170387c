/*
 * Draws a black panel of label/value pairs, two per line, with an optional three-column trade list
 * below it. setMode picks one of two label sets and the line spacing. setRowData and setTradeRows
 * supply values and colours indexed in step with the labels, and paint only reads these.
 * handleKeys turns key flags into events offset from the command given to the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuoteTable extends ScreenBase {
  private String[] activeLabels = null;
  private String[] rowValues = null;
  private int[] rowColors = null;
  private String[][] tradeRows = null;
  private int[][] tradeRowColors = null;
  private String[] quoteColumnNames = { "最新", "均价", "涨跌", "昨收", "涨幅", "今开",
      "震幅", "换手", "总手", "最高", "现手", "最低", "总额", "量比", "涨停", "跌停", "内盘",
      "外盘", "总市值", "流通" };
  private String[] rankColumnNames = { "最新", "昨收", "涨跌", "开盘", "涨幅", "最高", "震幅",
      "最低", "量比", "上涨", "总手", "平盘", "总额", "下跌" };
  private int mode;
  private int baseCommand = 1000;
  /**
   * Extra pixels between lines and above the first line; both are 0 outside mode 0.
   */
  private int rowGap;
  private int topOffset;

  public QuoteTable(Rect rect, int command) {
    super(rect);
    this.baseCommand = command;
  }

  /**
   * Mode 0 uses the 14 rank labels as 7 lines and spreads spare height evenly. With height 160 and
   * fontHeight 16, the spare is 48, so rowGap is 48/7 = 6 and topOffset is (48 % 7)/2 = 3. Any
   * other mode uses the 20 quote labels as 10 lines with no gap.
   */
  public final void setMode(int mode) {
    this.mode = mode;
    if (this.mode == 0) {
      activeLabels = rankColumnNames;
      int pairCount = activeLabels.length / 2;
      rowGap = (super.height - AppState.fontHeight * pairCount) / pairCount;
      topOffset = (super.height - AppState.fontHeight * pairCount) % pairCount / 2;
      return;
    }

    activeLabels = quoteColumnNames;
    rowGap = 0;
    topOffset = 0;
  }

  public final void setRowData(String[] rowValues, int[] rowColors) {
    this.rowValues = rowValues;
    this.rowColors = rowColors;
  }

  public final void setTradeRows(String[][] tradeRows, int[][] tradeRowColors) {
    this.tradeRows = tradeRows;
    this.tradeRowColors = tradeRowColors;
  }

  /**
   * setMode must run first, and rowValues and rowColors need an entry for each label. Labels are
   * drawn white with anchor 20 (top-left) at the left edge and mid-width; values use anchor 24
   * (top-right) just inside the middle and right edge, each in its own colour.
   */
  public final void paint(Graphics graphics) {
    graphics.setFont(AppState.baseFont);
    graphics.setClip(this.x, super.y, this.width, super.height);
    graphics.setColor(0);
    graphics.fillRect(this.x, super.y, this.width, super.height);

    int rowY = super.y + topOffset;

    for (int pair = 0; pair < activeLabels.length / 2; ++pair) {
      graphics.setColor(16777215);
      graphics.drawString(activeLabels[pair << 1], this.x + 10, rowY, 20);
      graphics.drawString(activeLabels[(pair << 1) + 1], this.x + this.width / 2, rowY, 20);

      graphics.setColor(rowColors[pair << 1]);
      graphics.drawString(rowValues[pair << 1], this.x - 5 + this.width / 2, rowY, 24);
      graphics.setColor(rowColors[(pair << 1) + 1]);
      graphics.drawString(rowValues[(pair << 1) + 1], this.x - 10 + this.width, rowY, 24);
      rowY += rowGap + AppState.fontHeight;
    }

    // Trade columns are centred with anchor 17 at width/6, width/2 and 5*width/6; for width 240
    // that is 40, 120 and 200. Each trade row needs three strings and three colours.
    if (tradeRows != null) {
      graphics.setColor(16777215);
      graphics.drawString("时间", this.x + this.width / 3 / 2, rowY, 17);
      graphics.drawString("价格", this.x + this.width * 3 / 3 / 2, rowY, 17);
      graphics.drawString("成交量", this.x + this.width * 5 / 3 / 2, rowY, 17);
      int tradeY = rowY + (rowGap + AppState.fontHeight);

      for (int tradeIndex = 0; tradeIndex < tradeRows.length; ++tradeIndex) {
        graphics.setColor(tradeRowColors[tradeIndex][0]);
        graphics.drawString(tradeRows[tradeIndex][0], this.x + this.width / 3 / 2, tradeY, 17);

        graphics.setColor(tradeRowColors[tradeIndex][1]);
        graphics.drawString(tradeRows[tradeIndex][1], this.x + this.width * 3 / 3 / 2, tradeY, 17);

        graphics.setColor(tradeRowColors[tradeIndex][2]);
        graphics.drawString(tradeRows[tradeIndex][2], this.x + this.width * 5 / 3 / 2, tradeY, 17);
        tradeY += rowGap + AppState.fontHeight;
        // Compares against y plus height, so the stop point follows the table's bottom edge.
        if (tradeY > super.y + super.height + AppState.fontHeight) {
          break;
        }
      }
    }
  }

  /**
   * Flags 4, 5 or 6 post baseCommand + 6; otherwise flag 1 posts baseCommand + 3. With command
   * 1000 that is 1006 or 1003. At most one event is posted per call, and a redraw is requested
   * only when one is.
   */
  public final void handleKeys(boolean[] keys) {
    if (keys[4] || keys[5] || keys[6]) {
      postEvent(this.baseCommand + 6);
      super.dispatcher.getCanvas().requestRedraw();
    } else if (keys[1]) {
      postEvent(this.baseCommand + 3);
      super.dispatcher.getCanvas().requestRedraw();
    }
  }

  public final void init() {
  }
}
