/*
 * Draws a price chart with a candle pane on top and an indicator pane below, plus a boxed info
 * panel for the selected bar. loadKlines parses bar records into bars, volumes and timeLabels,
 * then calls recalcAll for the moving averages and bands. computeIndicator fills the array for the
 * chosen sub-pane mode; loadDdx, loadDdy, loadDdz, loadSupl and loadSignals fill the other modes
 * from their own streams, aligned to the newest bars, so they need bars loaded first. paint
 * rescales prices over the bars from firstVisible onward and dispatches to one draw method per
 * mode. Key, pointer and zoom handlers change selectedIndex, firstVisible and barWidth, and post
 * scrollStep-based events when the view hits either end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor fixes the layout fields from the component size. After that only barWidth,
 * visibleBars, barOffset and firstVisible change, through layoutChart and the input handlers.
 */
public final class IndicatorChart extends ScreenBase {
  /**
   * Icons for signal types 1 and 2, loaded on the first loadSignals call.
   */
  private Image bPointIcon;
  private Image sPointIcon;
  /**
   * Sub-pane captions: entries 0 to 5 are shown for modes 0 to 5, entry 6 for mode 11 and entry 7
   * for mode 12.
   */
  private String indicatorNames[] = {
    "VOL", "MACD", "KDJ", "RSI", "BIAS", "CCI", "WR", "DMA"
  };
  /**
   * Pointer hit area covering both panes, from chartTop to the bottom of the sub pane, to the
   * right of the price-label margin.
   */
  private Rect plotArea;
  /**
   * Sub-pane mode: 0 volume, 1 MACD, 2 KDJ, 3 RSI, 4 BIAS, 5 CCI, 6 DDX, 7 DDY, 8 DDZ, 9 signal
   * text and B/S icons, 10 SUPL, 11 WR, 12 DMA. paint dispatches on it.
   */
  private int mode;
  /**
   * 0 draws moving averages on the price pane and 1 draws the bands; other values draw neither.
   * The value also decides which of the two widens the price range in paint.
   */
  private int overlayMode;
  /**
   * One row per bar. Column 0 is the time key and columns 1 to 4 are open, high, low and close as
   * scaled integers. Column 5 is the decoded volume divided by 10000 and column 6 a second decoded
   * value divided by 100. Column 7 exists only when dataKind is 1.
   */
  private int[][] bars;
  /**
   * Full decoded volume per bar, index-aligned with bars. Volume bars and volume averages use
   * this, not column 5.
   */
  private long[] volumes;
  private int[] maPeriods;
  private int[] maColors;
  /**
   * Per bar, one average of close for each entry in maPeriods. It stays 0 until that period has
   * filled.
   */
  private int[][] maValues;
  /**
   * Per bar, one average of volumes for each entry in maPeriods, unscaled and 0 until the period
   * has filled.
   */
  private long[][] volumeMaValues;
  private int chartX;
  private int chartWidth;
  private int chartTop;
  private int mainHeight;
  private int subTop;
  private int subHeight;
  /**
   * Horizontal pixels per bar slot; the zoom methods change it in steps of 2.
   */
  private int barWidth;
  /**
   * Selected slot counted from firstVisible, not an absolute bar index. -1 means nothing is
   * selected, which hides the crosshair, readouts and info panel.
   */
  private int selectedIndex;
  private int visibleBars;
  /**
   * Index of the bar drawn in the leftmost slot; every draw loop runs from here to the last bar.
   */
  private int firstVisible;
  /**
   * Pixel offset of a bar's centre line inside its slot, barWidth / 2 - 1.
   */
  private int barOffset;
  /**
   * maxPrice, minPrice and maxVolume are recomputed by each paint over the visible bars. valueToY
   * and volumeToY callers scale against them.
   */
  private int maxPrice;
  private int minPrice;
  private long maxVolume;
  private String[] timeLabels;
  /**
   * Base added to small codes (4 to 8) in postEvent calls; the constructor ends by setting it to
   * 1000.
   */
  private int scrollStep;
  /**
   * Per bar: [0] and [1] are fast and slow averages of close times 10, [2] their difference, [3]
   * its smoothed average, and [4] twice the gap between [2] and [3].
   */
  private int[][] macdValues;
  private int maxOsc;
  private int minOsc;
  /**
   * Per bar K, D and J, scaled so 1000 maps to the top of the pane.
   */
  private int[][] kdjValues;
  /**
   * Per bar ratios over 6, 12 and 24 close-to-close changes, scaled 0 to 1000.
   */
  private int[][] rsiValues;
  /**
   * Per bar deviation of close from its 6, 12 and 24 bar averages, in thousandths.
   */
  private int[][] biasValues;
  private int biasMax;
  private int biasMin;
  private int[] cciValues;
  private int cciMax;
  private int cciMin;
  /**
   * These ranges only widen during loads. drawDdx and drawDdy reset and recompute theirs over the
   * visible bars, but drawDdz uses the loaded ddz range.
   */
  private int ddxMax;
  private int ddxMin;
  private int ddyMax;
  private int ddyMin;
  private int ddzMin;
  private int ddzMax;
  /**
   * Time keys read by the most recent loadDdx, loadDdy or loadDdz call; each load replaces the
   * array.
   */
  private int[] dates;
  /**
   * Only row 0 is filled; its positions match bar indices.
   */
  private int ddxValues[][];
  private int ddyValues[][];
  /**
   * Row 0 holds the 24-bit value and row 1 the trailing byte of each record.
   */
  private int ddzValues[][];
  /**
   * Seven display strings per record, drawn as three lines in the sub pane in mode 9.
   */
  private String signalTexts[][];
  /**
   * Per record, 0 draws no icon, 1 draws bPointIcon below the candle, and 2 draws sPointIcon above
   * it. Record n is matched to bar n.
   */
  private int[] signalTypes;
  /**
   * Per bar, [0] is the value plus 5000 and [1] a signed tick size from the change against the
   * previous row.
   */
  private int[][] suplValues;
  private int suplMax;
  private int suplMin;
  /**
   * First byte of the kline stream. A value of 1 adds column 7 and switches shortLabels to
   * longLabels.
   */
  private int dataKind;
  /**
   * Rows of time key, multiplier and offset. Prices are adjusted as (p * multiplier + offset *
   * 100) / 10000.
   */
  private int rightsFactors[][];
  /**
   * Per bar, the rightsFactors row applied to it, or -1 when none applies.
   */
  private int rightsIndex[];
  public int adjustType;
  /**
   * Copy of bars taken before forward adjustment so restoreRawBars can put the values back; null
   * when no adjustment is active.
   */
  private int rawBars[][];
  public boolean forwardAdjusted;
  /**
   * Close compared with the only bar's close to colour its volume bar when exactly one bar is
   * loaded.
   */
  private int prevClose;
  /**
   * Denominator for the info panel's last row when dataKind is 0; a value of 0 shows a dash.
   */
  private int baseVolume;
  /**
   * [0] is the 10-bar minus 50-bar average of close; [1] is the 10-row average of [0].
   */
  private int[][] dddValues;
  /**
   * [0] is the 14-bar and [1] the 28-bar position of close inside its range, scaled to 10000.
   */
  private int[][] wrValues;
  /**
   * [0] is the 26-bar mean, [1] the upper band and [2] the lower band, all ten times the close
   * scale. Rows 0 to 25 are 0.
   */
  private int[][] bollingerValues;
  /**
   * Row captions for the info panel. Its value and colour arrays take their length from this
   * field, so after longLabels is swapped in the panel has a tenth row.
   */
  private String shortLabels[];
  private String longLabels[];
  /**
   * Set by clearForReset. The next layoutChart then shows bar 0 at the left instead of the newest
   * bars, and clears the flag.
   */
  private boolean resetOnLoad;
  private int dragStartX;
  /**
   * Time of the last recorded pointer release, used to ignore quick repeat releases inside the
   * plot.
   */
  private long lastClickTime;

  /**
   * Only the layout is derived here. No data is loaded, so paint draws just the frame until
   * loadKlines runs.
   */
  public IndicatorChart(int i, Rect rect) {
    super(rect);
    maPeriods = new int[] {
      5, 10, 20, 30
    };
    maColors = new int[] {
      0xffffff, 0xffff00, 0xff00ff, 0x00ff00
    };
    barWidth = 4;
    selectedIndex = -1;
    maxPrice = 0;
    minPrice = 0;
    maxVolume = 0L;
    timeLabels = null;
    scrollStep = 0;
    macdValues = null;
    maxOsc = 0;
    minOsc = 0;
    kdjValues = null;
    rsiValues = null;
    biasValues = null;
    biasMax = 0;
    biasMin = 0;
    cciValues = null;
    cciMax = 0;
    cciMin = 0;
    ddxMax = 0;
    ddxMin = 0;
    ddyMax = 0;
    ddyMin = 0;
    ddzMin = 0;
    ddzMax = 0;
    dates = null;
    ddxValues = (int[][]) null;
    ddyValues = (int[][]) null;
    ddzValues = (int[][]) null;
    signalTexts = (String[][]) null;
    signalTypes = null;
    suplValues = (int[][]) null;
    suplMax = 0;
    suplMin = 0;
    dataKind = 0;
    rightsFactors = (int[][]) null;
    rightsIndex = null;
    adjustType = 0;
    rawBars = (int[][]) null;
    forwardAdjusted = false;
    prevClose = 0;
    baseVolume = 0;
    shortLabels = new String[] {
      "\u65F6", "\u5F00", "\u9AD8", "\u4F4E", "\u6536", "\u91CF", "\u989D", "\u5E45", "\u6362"
    };
    longLabels = new String[] {
      "\u65F6", "\u5F00", "\u9AD8", "\u4F4E", "\u6536", "\u91CF", "\u6DA8", "\u6301\u4ED3", "\u589E\u4ED3",
      "\u589E\u91CF"
    };
    resetOnLoad = false;
    dragStartX = 0;
    lastClickTime = 0L;
    scrollStep = 1000;
    // Left margin for price labels: six characters plus 5 px. Both panes start to the right of it.
    chartX = TextUtil.charWidth * 6 + 5;
    chartWidth = width - chartX - 2;
    chartTop = TextUtil.charHeight + 8;
    // Two thirds of the height left after chartTop and a footer of fontHeight plus 5; the shift
    // binds after the subtractions. Example: height 300, chartTop 20 and fontHeight 15 give (260
    // << 1) / 3 = 173, then subTop 194 and subHeight 86.
    mainHeight = (super.height - chartTop - AppState.fontHeight - 5 << 1) / 3;
    subTop = chartTop + mainHeight + 1;
    subHeight = super.height - subTop - AppState.fontHeight - 5;
    // Built from the same offsets that paint adds, so pointer coordinates are tested against the
    // drawn panes.
    plotArea = new Rect(x + chartX, y + chartTop, chartWidth, subTop + subHeight - chartTop);
    mode = 0;
    useTimeText = false;
    // With bars still null, this only sets visibleBars and barOffset.
    layoutChart(true);
  }

  private boolean useTimeText;
  private int decimals;

  /**
   * Stores the mode even when no bars are loaded, so a later paint still dispatches to it. Arrays
   * are rebuilt only for modes 1 to 5, 11 and 12; modes 0 and 6 to 10 get their data from
   * recalcAll or the load methods. An exception thrown while computing is printed and leaves that
   * array partly filled.
   */
  public final void computeIndicator(int i) {
    mode = i;
    if (bars == null)
    {return;}
    try {
      switch (mode) {
        case 1: {
          macdValues = new int[bars.length][5];
          // The first row seeds both averages with the close times 10, so difference, signal and
          // histogram start at 0.
          macdValues[0][0] = bars[0][4] * 10;
          macdValues[0][1] = bars[0][4] * 10;
          macdValues[0][2] = macdValues[0][0] - macdValues[0][1];
          macdValues[0][3] = macdValues[0][2] * 10;
          macdValues[0][4] = macdValues[0][2] - macdValues[0][3];
          for (i = 1; i < bars.length; i++) {
            // The fast average has weight 2/13 and the slow one 2/27 on close times 10; the signal
            // j1 uses weight 2/10. Example: previous fast and slow 10000, signal 0, close 1013
            // give k = 130260 / 13 = 10020 and l = 270260 / 27 = 10009. Then i1 = 11, j1 = 22 / 10
            // = 2, and the stored histogram is (11 - 2) * 2 = 18.
            int k = (macdValues[i - 1][0] * 11 + (bars[i][4] * 10 << 1)) / 13;
            int l = (macdValues[i - 1][1] * 25 + (bars[i][4] * 10 << 1)) / 27;
            int i1 = k - l;
            int j1 = ((macdValues[i - 1][3] << 3) + (i1 << 1)) / 10;
            int k1 = i1 - j1;
            macdValues[i][0] = k;
            macdValues[i][1] = l;
            macdValues[i][2] = i1;
            macdValues[i][3] = j1;
            macdValues[i][4] = k1 << 1;
          }

          break;
        }

        case 2: {
          int k1 = 0;
          int j1 = 0;
          kdjValues = new int[bars.length][3];
          // K, D and J start at the midpoint 500.
          kdjValues[0][0] = 500;
          kdjValues[0][1] = 500;
          kdjValues[0][2] = 500;
          for (i = 1; i < bars.length; i++) {
            // Scans the current bar and up to eight earlier ones for the lowest low k1 and highest
            // high j1. Positions before bar 0 are skipped by the continue.
            for (int l = 0; l < 9; l++) {
              if (l == 0) {
                k1 = bars[i - l][3];
                j1 = bars[i - l][2];
              }
              if (i - l < 0)
                continue;
              if (k1 > bars[i - l][3])
              {k1 = bars[i - l][3];}
              if (j1 < bars[i - l][2])
              {j1 = bars[i - l][2];}
            }

            int j = bars[i][4] - k1;
            int k = j1 - k1;
            // A flat window would divide by zero, so the range is forced to 1.
            if (k == 0)
            {k = 1;}
            // Example: low 90, high 110 and close 105 give 15 * 1000 / 20 = 750. With previous K
            // and D at 500, K = 1750 / 3 = 583, D = 1583 / 3 = 527, and J = 1749 - 1054 = 695.
            int l = j * 1000 / k;
            int i2 = ((kdjValues[i - 1][0] << 1) + l) / 3;
            int j2 = ((kdjValues[i - 1][1] << 1) + i2) / 3;
            int k2 = i2 * 3 - j2 * 2;
            kdjValues[i][0] = i2;
            kdjValues[i][1] = j2;
            kdjValues[i][2] = k2;
          }

          break;
        }

        case 3: {
          int up6 = 0;
          int up12 = 0;
          int up24 = 0;
          int down6 = 0;
          int down12 = 0;
          int down24 = 0;
          rsiValues = new int[bars.length][3];
          rsiValues[0][0] = 0;
          rsiValues[0][1] = 0;
          rsiValues[0][2] = 0;
          // For each bar, walks back over up to 24 close-to-close changes, summing gains into l
          // and losses into i3_1. The snapshots taken while j3 is below 6, 12 and 24 give the
          // three window sums. The walk stops at the change from bar 0 to bar 1, so early bars use
          // shorter windows.
          for (i = 1; i < bars.length; i++) {
            int l = 0;
            int i3_1 = 0;
            for (int j3 = 0; j3 < 24; j3++) {
              if (i - j3 <= 0)
              {break;}
              int l3 = bars[i - j3][4] - bars[i - j3 - 1][4];
              if (l3 > 0)
              {l += l3;}
              else
              {i3_1 += l3;}
              if (j3 < 6) {
                up6 = l;
                down6 = Math.abs(i3_1);
              }
              if (j3 < 12) {
                up12 = l;
                down12 = Math.abs(i3_1);
              }
              if (j3 < 24) {
                up24 = l;
                down24 = Math.abs(i3_1);
              }
            }

            // Example: changes +3, -1, +2, 0, -2, +1 give up6 6 and down6 3, so 6000 / 9 = 666. A
            // window with no movement yields 0.
            if (up6 + down6 == 0)
            {rsiValues[i][0] = 0;}
            else
            {rsiValues[i][0] = up6 * 1000 / (up6 + down6);}
            if (up12 + down12 == 0)
            {rsiValues[i][1] = 0;}
            else
            {rsiValues[i][1] = up12 * 1000 / (up12 + down12);}
            if (up24 + down24 == 0)
            {rsiValues[i][2] = 0;}
            else
            {rsiValues[i][2] = up24 * 1000 / (up24 + down24);}
          }

          break;
        }

        case 4: {
          int l4 = 0;
          int k4 = 0;
          int j4 = 0;
          biasValues = new int[bars.length][3];
          biasValues[0][0] = 0;
          biasValues[0][1] = 0;
          biasValues[0][2] = 0;
          for (i = 1; i < bars.length; i++) {
            int i2 = bars[i][4];
            int j = 0;
            // Sums closes from the current bar backwards. The break at i - k <= 0 means bar 0
            // never enters the sum, so early averages cover fewer bars.
            for (int k = 0; k < 24; k++) {
              if (i - k <= 0)
              {break;}
              j += bars[i - k][4];
              if (k < 6)
              {l4 = j / (k + 1);}
              if (k < 12)
              {k4 = j / (k + 1);}
              if (k < 24)
              {j4 = j / (k + 1);}
            }

            // Per-thousand deviation of close from each average. Example: a close of 105 against
            // an average of 100 gives 1000 * 5 / 100 = 50.
            biasValues[i][0] = 1000 * (i2 - l4) / l4;
            biasValues[i][1] = 1000 * (i2 - k4) / k4;
            biasValues[i][2] = 1000 * (i2 - j4) / j4;
          }

          break;
        }

        case 5: {
          int f3 = 0;
          int j3 = 0;
          cciValues = new int[bars.length];
          for (i = 0; i < bars.length; i++) {
            int j = 0;
            int l = 0;
            // f3 is the mean close of up to 14 bars ending here. The second loop averages the
            // absolute deviations of close from that mean into j3.
            for (int i1 = 0; i1 < 14; i1++) {
              if (i - i1 < 0)
              {break;}
              j += bars[i - i1][4];
              f3 = j / (i1 + 1);
            }

            for (int j1 = 0; j1 < 14; j1++) {
              if (i - j1 < 0)
              {break;}
              l += Math.abs(f3 - bars[i - j1][4]);
              j3 = l / (j1 + 1);
            }

            // Typical price of the bar. The factor 2000 / 3 equals 1 / 0.015 times 10, so results
            // carry one extra decimal digit. Example: typical price 106, mean 100 and deviation 4
            // give 2000 * 6 / 3 / 4 = 1000. A zero deviation leaves 0.
            int k1 = (bars[i][2] + bars[i][3] + bars[i][4]) / 3;
            cciValues[i] = 0;
            if (j3 != 0)
            {cciValues[i] = (2000 * (k1 - f3)) / 3 / j3;}
          }

          break;
        }

        case 11: {
          // With fewer than 28 bars this returns without touching wrValues, so drawWr uses what
          // was there or draws nothing if it is null.
          if (bars.length < 28)
          {return;}
          wrValues = new int[bars.length][2];
          for (i = 0; i < bars.length; i++) {
            if (i >= 14) {
              int j = 0;
              // The running low starts at the largest int, so every low in the window counts.
              int k = 0x7fffffff;
              for (int i2 = (i - 14) + 1; i2 <= i; i2++) {
                if (j < bars[i2][2])
                {j = bars[i2][2];}
                if (k > bars[i2][3])
                {k = bars[i2][3];}
              }

              // Distance of close below the 14-bar high as a share of the 14-bar range, times
              // 10000. Example: high 110, low 90 and close 105 give 10000 * 5 / 20 = 2500. Rows
              // before 14 are 0.
              wrValues[i][0] = (10000 * (j - bars[i][4])) / (j - k);
            } else {
              wrValues[i][0] = 0;
            }
            // Same measure over the 28 bars ending here, from row 28 on.
            if (i >= 28) {
              int k = 0;
              int j2 = 0x7fffffff;
              for (int k2 = (i - 28) + 1; k2 <= i; k2++) {
                if (k < bars[k2][2])
                {k = bars[k2][2];}
                if (j2 > bars[k2][3])
                {j2 = bars[k2][3];}
              }

              wrValues[i][1] = (10000 * (k - bars[i][4])) / (k - j2);
            } else {
              wrValues[i][1] = 0;
            }
          }

          break;
        }

        case 12: {
          // Needs 50 bars; otherwise dddValues is left as it was.
          if (bars.length < 50)
          {return;}
          dddValues = new int[bars.length][2];
          for (i = 0; i < bars.length; i++) {
            int k3 = 0;
            // Both averages are filled only from bar 50 on, so rows below 50 store 0 - 0.
            if (i >= 50) {
              int j = 0;
              for (int i2 = (i - 10) + 1; i2 <= i; i2++)
              {j += bars[i2][4];}

              k3 = j / 10;
            }
            int i3 = 0;
            if (i >= 50) {
              int j = 0;
              for (int i2 = (i - 50) + 1; i2 <= i; i2++)
              {j += bars[i2][4];}

              i3 = j / 50;
            }
            // Example: a 10-bar average of 105 and a 50-bar average of 100 store 5.
            dddValues[i][0] = k3 - i3;
            // The smoothed column waits until bar 60, so its 10-row window (51 to 60 at the
            // earliest) holds only filled rows.
            if (i >= 60) {
              int j = 0;
              for (int i2 = (i - 10) + 1; i2 <= i; i2++)
              {j += dddValues[i2][0];}

              dddValues[i][1] = j / 10;
            } else {
              dddValues[i][1] = 0;
            }
          }

          break;
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public final int getMode() {
    return mode;
  }

  /**
   * Takes effect on the next paint. Nothing is recomputed, because recalcAll keeps bollingerValues
   * current whenever there are at least 26 bars.
   */
  public final void setOverlayMode(int i) {
    overlayMode = i;
  }

  /**
   * paint and drawInfoPanel read this directly, but timeLabels is built in loadKlines, so the info
   * panel text only changes for bars loaded afterwards.
   */
  public final void setUseTimeText(boolean flag) {
    useTimeText = flag;
  }

  /**
   * Derives the slot count and centre offset from barWidth, then picks firstVisible: bar 0 once
   * after clearForReset(true), otherwise the newest bars. Example: chartWidth 200 and barWidth 4
   * give 49 slots and offset 1. With 120 bars, firstVisible becomes 120 - 49 - 1 = 70.
   */
  private void layoutChart(boolean flag) {
    visibleBars = (chartWidth - 2) / barWidth;
    barOffset = barWidth / 2 - 1;
    if (resetOnLoad) {
      resetOnLoad = false;
      firstVisible = 0;
      return;
    }
    if (bars != null)
    {firstVisible = Math.max(0, bars.length - visibleBars - 1);}
  }

  /**
   * Restores the default slot width and re-scrolls through layoutChart.
   */
  public final void resetZoom() {
    barWidth = 4;
    layoutChart(true);
  }

  /**
   * Parses a bar stream: a kind byte and an unsigned short count. Each bar then holds
   * little-endian ints for time key, open, high, low and close, two packed values, and one more
   * int for kind 1. i becomes the decimals for price text, k becomes prevClose, and j chooses the
   * in-place update rule below. A null buffer is ignored, and a zero count leaves bars unchanged.
   */
  public final void loadKlines(byte[] abyte0, int i, int j, int k) {
    DataReader dataReader;
    int k3_1;
    if (abyte0 == null)
    {return;}
    dataReader = new DataReader(abyte0);
    decimals = i;
    prevClose = k;
    // Kind 1 swaps in the longer label set; nothing here swaps it back.
    dataKind = dataReader.readByte();
    if (dataKind == 1)
    {shortLabels = longLabels;}
    k3_1 = 0;
    int l = dataReader.readUnsignedShort();
    if (l > 0) {
      int ai[][] = new int[l][7];
      if (dataKind == 1)
      {ai = new int[l][8];}
      long al[] = new long[l];
      String as[] = new String[l];
      for (int i1 = 0; i1 < l; i1++) {
        ai[i1][0] = dataReader.readIntLittle();
        // The label text is the decimal time key, or formatDate's output when useTimeText is set
        // at load time.
        as[i1] = Integer.toString(ai[i1][0]);
        if (useTimeText)
        {as[i1] = formatDate(ai[i1][0]);}
        ai[i1][1] = dataReader.readIntLittle();
        ai[i1][2] = dataReader.readIntLittle();
        ai[i1][3] = dataReader.readIntLittle();
        ai[i1][4] = dataReader.readIntLittle();
        // The full decoded volume stays in volumes; the bar row keeps it divided by 10000.
        al[i1] = TextUtil.decodePacked(dataReader.readIntLittle());
        ai[i1][5] = (int) (al[i1] / 10000L);
        ai[i1][6] = (int) (TextUtil.decodePacked(dataReader.readIntLittle()) / 100L);
        if (dataKind == 1)
        {ai[i1][7] = dataReader.readIntLittle();}
        if (ai[i1][2] == 0)
        {ai[i1][2] = ai[i1][4];}
      }

      // First load: adopt the arrays and set k3_1 so recalcAll re-runs layoutChart and scrolls to
      // the newest bars.
      if (bars == null) {
        k3_1 = 1;
        bars = ai;
        volumes = al;
        timeLabels = as;
      } else {
        // For j from 2 to 5, a single incoming bar whose key is within 5, 15, 30 or 60 of the
        // second-to-last bar's key replaces the last bar instead of being appended. Example: j 3,
        // second-to-last key 1000, new key 1012. The difference 12 is at most 15, so the last row
        // is overwritten and the view keeps its scroll position.
        if (j < 6 && j > 1 && l == 1 && bars.length > 2) {
          int l1 = ai[0][0] - bars[bars.length - 2][0];
          if (l1 <= 5 && j == 2 || l1 <= 15 && j == 3 || l1 <= 30 && j == 4 || l1 <= 60 && j == 5) {
            // j is reused as the column index; it is not read again on this path.
            for (j = 0; j < bars[bars.length - 1].length; j++) {
              bars[bars.length - 1][j] = ai[0][j];
            }

            volumes[volumes.length - 1] = al[0];
            timeLabels[timeLabels.length - 1] = as[0];
            recalcAll(false);
            return;
          }
        }
        // Otherwise, search from the newest end for the last existing bar whose time key equals
        // the first incoming key. If none matches, i2 stays at bars.length and the new bars are
        // appended.
        int i1 = ai[0][0];
        int i2 = bars.length;
        for (int i2_1 = bars.length - 1; i2_1 >= 0; i2_1--) {
          if (bars[i2_1][0] != i1)
          {continue;}
          i2 = i2_1;
          break;
        }

        // Keeps the old bars before the match and puts all incoming bars from there on, so old
        // bars after the match are dropped. Example: old keys 1 to 10 and incoming 8 to 11 give i2
        // = 7, so the result is keys 1 to 7 followed by 8 to 11.
        int ai1[][] = new int[i2 + l][];
        System.arraycopy(bars, 0, ai1, 0, i2);
        System.arraycopy(ai, 0, ai1, i2, l);
        long al1[] = new long[i2 + l];
        System.arraycopy(volumes, 0, al1, 0, i2);
        System.arraycopy(al, 0, al1, i2, l);
        String as2[] = new String[i2 + l];
        System.arraycopy(timeLabels, 0, as2, 0, i2);
        System.arraycopy(as, 0, as2, i2, l);
        bars = ai1;
        volumes = al1;
        timeLabels = as2;
      }
    }
    // recalcAll re-lays out only on a first load; merges keep firstVisible where it was.
    if (bars != null)
    {recalcAll(k3_1 != 0);}
  }

  /**
   * Rebuilds the moving averages of close and volume and the bands from bars; arrays filled by
   * computeIndicator are left as they are. flag re-runs layoutChart.
   */
  private void recalcAll(boolean flag) {
    maValues = new int[bars.length][maPeriods.length];
    for (int i1 = 0; i1 < maPeriods.length; i1++) {
      int k1 = 0;
      for (int i = 0; i < bars.length; i++) {
        // Sliding sum: the close leaving the window is subtracted before the new one is added.
        // Example: period 5 and closes 10, 11, 12, 13, 14 give a sum of 60 at index 4, and 600 / 5
        // = 120 goes to StockUtils.roundToTens. Rows before index period - 1 stay 0; where a value
        // is stored, min(i + 1, period) equals the period.
        if (i >= maPeriods[i1])
        {k1 -= bars[i - maPeriods[i1]][4];}
        k1 += bars[i][4];
        if (i >= maPeriods[i1] - 1)
        {maValues[i][i1] = StockUtils.roundToTens((k1 * 10) / Math.min(i + 1, maPeriods[i1]));}
      }

    }

    // Volume averages use the same sliding sum on volumes, without the times-10 scaling or
    // rounding.
    volumeMaValues = new long[bars.length][maPeriods.length];
    for (int j1 = 0; j1 < maPeriods.length; j1++) {
      long l1 = 0L;
      for (int j = 0; j < bars.length; j++) {
        if (j >= maPeriods[j1])
        {l1 -= volumes[j - maPeriods[j1]];}
        l1 += volumes[j];
        if (j >= maPeriods[j1] - 1)
        {volumeMaValues[j][j1] = l1 / (long) Math.min(j + 1, maPeriods[j1]);}
      }

    }

    if (flag)
    {layoutChart(true);}
    try {
      // Fewer than 26 bars returns before any bands are built, leaving bollingerValues as it was.
      if (bars.length < 26)
      {return;}
      bollingerValues = new int[bars.length][3];
      // The first 26 rows are 0, which drawBollinger skips and paint ignores for the minimum.
      for (int k = 0; k < 26; k++) {
        bollingerValues[k][0] = 0;
        bollingerValues[k][1] = 0;
        bollingerValues[k][2] = 0;
      }

      for (int i3 = 26; i3 < bars.length; i3++) {
        long l2 = 0L;
        // Mean of the 26 closes ending at i3, times 10.
        for (int i = (i3 - 26) + 1; i <= i3; i++)
        {l2 += (long) bars[i][4];}

        int j4 = (int) l2 * 10 / 26;
        long sumSquares = 0L;
        for (int k1 = (i3 - 26) + 1; k1 <= i3; k1++)
        {sumSquares += (long) ((bars[k1][4] * 10 - j4) * (bars[k1][4] * 10 - j4));}

        boolean flag1 = sumSquares > 0L;
        // Variance times 100, so its square root is the standard deviation with one more decimal
        // digit than j4. Example: a sum of squares of 3200 gives 320000 / 26 = 12307.
        String s = String.valueOf(Math.abs(sumSquares) * 100L / 26);
        int l4 = 0;
        int i5 = s.indexOf(".");
        int i7 = 0;
        int k7 = 0;
        long l6;
        if (i5 >= 0) {
          String s33 = s.substring(0, i5);
          String s43 = s.substring(i5 + 1, s.length());
          l6 = Long.parseLong(s33);
          i7 = Integer.parseInt(s43);
          while ("0".equals(s.substring(i5 + 1 + k7, i5 + 2 + k7)))
          {k7++;}
        } else {
          l6 = Long.parseLong(s);
        }
        if (0 > (19 - computeRemainderPairs(l6)) / 2)
        {l4 = (19 - computeRemainderPairs(l6)) / 2;}
        // integer square root of the variance, taken two digits at a time
        long radicand = multiplyByPowerOfTen(l6, l4 << 1) + scaleDecimal((long) i7, (l4 << 1) - k7);
        // digits is the count from computeRemainderPairs. An odd count leaves a one-digit leading
        // group and an even count a two-digit one; k12 is the number of groups. Example: radicand
        // 12345 has count 5, so i12 = 1, k12 = 3 and leading = 1.
        int digits = computeRemainderPairs(radicand);
        int i12 = digits % 2 == 0 ? 2 : 1;
        int k12 = digits % 2 == 0 ? digits / 2 : digits / 2 + 1;
        int leading = (int) scaleDecimal(radicand, i12);
        int root;
        // Largest root whose square fits in the leading group; groups below 4 take 1.
        if (leading >= 4) {
          int i13;
          for (i13 = 2; leading >= i13 * i13; i13++)
          {}
          root = i13 - 1;
        } else {
          root = 1;
        }
        int remainder = leading - root * root;
        // Long-hand square root: each step brings down the next two digits, then finds the largest
        // digit d with (20 * root + d) * d <= current. Continuing 12345: 23 gives d 1, root 11,
        // remainder 2; then 245 gives d 1, root 111, remainder 24. The result is 111 for a root of
        // about 111.1.
        for (int pair = 1; pair < k12; pair++) {
          // scaleDecimal keeps the leading digits up to and including this group, and % 100
          // isolates the group.
          int current = remainder * 100 + (int) (scaleDecimal(radicand, (pair << 1) + i12) % 100L);
          int digit;
          for (digit = 1; current >= (root * 20 + digit) * digit; digit++)
          {}
          root = root * 10 + digit - 1;
          // root / 10 is the root before this step and root % 10 the new digit, so this subtracts
          // exactly the product tested in the loop above.
          remainder = current - (root / 10 * 20 + root % 10) * (root % 10);
        }

        int rootParts[] = new int[2];
        rootParts[0] = (int) (root / multiplyByPowerOfTen(1L, l4));
        rootParts[1] = (int) (root % multiplyByPowerOfTen(1L, l4));
        int i4 = 0;
        // A zero sum of squares leaves root at 1 and takes the negative branch. -2 / 10 then
        // truncates to 0, so both bands equal the mean.
        if (flag1)
        {i4 = rootParts[0];}
        else
        {i4 = -1 * rootParts[0];}
        // Bands at two standard deviations. root is ten times finer than j4, hence the / 10.
        // Example: mean 10000 and root 111 give an upper band of 10022 and a lower band of 9978.
        int j5 = j4 + (i4 * 2) / 10;
        int k5 = j4 - (i4 * 2) / 10;
        bollingerValues[i3][0] = j4;
        bollingerValues[i3][1] = j5;
        bollingerValues[i3][2] = k5;
      }

    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public final void setBaseVolume(int i) {
    baseVolume = i;
  }

  /**
   * Reads a count, then per record a little-endian int time key and a short value. Records are
   * right-aligned to bars: with fewer records than bars they fill the newest positions and older
   * positions stay 0. With more records, the oldest surplus ones are read and dropped. Example:
   * 100 bars and 80 records fill 20 to 99; 120 records skip 20 and fill 0 to 99. bars must already
   * be loaded.
   */
  public final void loadDdx(byte[] abyte0) {
    DataReader dataReader;
    int i, j;
    if (abyte0 == null)
    {return;}
    dataReader = new DataReader(abyte0);
    int k = dataReader.readUnsignedShort();
    if (k <= 0)
    {return;}
    i = bars.length - k;
    j = k;
    int l = 0;
    if (i < 0) {
      for (l = 0; l < Math.abs(i); l++) {
        dataReader.readIntLittle();
        dataReader.readShort();
      }

      i = 0;
      j = bars.length;
    }
    // j + i equals bars.length in both cases, so these arrays index like bars.
    dates = new int[j + i];
    ddxValues = new int[4][j + i];
    for (l = i; l < j + i; l++) {
      dates[l] = dataReader.readIntLittle();
      ddxValues[0][l] = dataReader.readShort();
      // Max and min only widen here, starting from 0 or from the previous load.
      ddxMax = Math.max(ddxValues[0][l], ddxMax);
      ddxMin = Math.min(ddxValues[0][l], ddxMin);
    }

  }

  /**
   * Same record layout and alignment as loadDdx, filling ddyValues and its range; it also replaces
   * dates.
   */
  public final void loadDdy(byte[] abyte0) {
    DataReader dataReader;
    int i, j;
    if (abyte0 == null)
    {return;}
    dataReader = new DataReader(abyte0);
    int k = dataReader.readUnsignedShort();
    if (k <= 0)
    {return;}
    i = bars.length - k;
    j = k;
    int l = 0;
    if (i < 0) {
      for (l = 0; l < Math.abs(i); l++) {
        dataReader.readIntLittle();
        dataReader.readShort();
      }

      i = 0;
      j = bars.length;
    }
    dates = new int[j + i];
    ddyValues = new int[4][j + i];
    for (l = i; l < j + i; l++) {
      dates[l] = dataReader.readIntLittle();
      ddyValues[0][l] = dataReader.readShort();
      ddyMax = Math.max(ddyValues[0][l], ddyMax);
      ddyMin = Math.min(ddyValues[0][l], ddyMin);
    }

  }

  /**
   * Same alignment as loadDdx, but each record is a time key, an unsigned 24-bit value and a byte;
   * the byte goes to row 1.
   */
  public final void loadDdz(byte[] abyte0) {
    DataReader dataReader;
    int i, j;
    if (abyte0 == null)
    {return;}
    dataReader = new DataReader(abyte0);
    int k = dataReader.readUnsignedShort();
    if (k <= 0)
    {return;}
    i = bars.length - k;
    j = k;
    int l = 0;
    if (i < 0) {
      for (l = 0; l < Math.abs(i); l++) {
        dataReader.readIntLittle();
        dataReader.readUnsigned24();
        dataReader.readByte();
      }

      i = 0;
      j = bars.length;
    }
    dates = new int[j + i];
    ddzValues = new int[2][j + i];
    for (l = i; l < j + i; l++) {
      dates[l] = dataReader.readIntLittle();
      ddzValues[0][l] = dataReader.readUnsigned24();
      ddzValues[1][l] = dataReader.readByte();
      ddzMax = Math.max(ddzValues[0][l], ddzMax);
      ddzMin = Math.min(ddzValues[0][l], ddzMin);
    }

    // Clamps the maximum to at least 0. drawDdz uses it as the share of height above the zero
    // line.
    ddzMax = ddzMax >= 0 ? ddzMax : 0;
  }

  /**
   * Parses signal records (flag byte, four little-endian ints, a short) into display strings and
   * an icon type per record, and switches the sub pane to mode 9. i is the decimals for the chosen
   * prices. Bit 0 of the flag chooses between the first two ints and the first text pair; bit 1
   * does the same for the last two ints.
   */
  public final void loadSignals(byte[] abyte0, int i) {
    DataReader dataReader;
    int j, j1;
    if (abyte0 == null)
    {return;}
    dataReader = new DataReader(abyte0);
    int k = dataReader.readUnsignedShort();
    if (k <= 0)
    {return;}
    if (bPointIcon == null) {
      bPointIcon = StockUtils.loadImage("/screen/B.png");
      sPointIcon = StockUtils.loadImage("/screen/S.png");
    }
    mode = 9;
    j = k;
    j1 = 0;
    signalTexts = new String[j][7];
    signalTypes = new int[j];
    for (j1 = 0; j1 < j; j1++) {
      int l = dataReader.readByte();
      int k1 = dataReader.readIntLittle();
      int i2 = dataReader.readIntLittle();
      int i3 = dataReader.readIntLittle();
      int j3 = dataReader.readIntLittle();
      int k3 = dataReader.readShort();
      // Each slot starts as a base string; the prefixes added below and the final captions are
      // prepended, so the last one added comes first.
      signalTexts[j1][0] = (l & 1) != 1 ? "\u660E\u6536>" : "\u660E\u6536<";
      signalTexts[j1][1] = (l & 1) != 1 ? TextUtil.formatOrDash(i2, i) : TextUtil.formatOrDash(
        k1, i);
      signalTexts[j1][2] = (l & 1) != 1 ? "\u51FA\u73B0B\u70B9" : "\u51FA\u73B0S\u70B9";
      signalTexts[j1][3] = (l >>> 1 & 1) != 1 ? "\u660E\u6536>" : "\u660E\u6536<";
      signalTexts[j1][4] = (l >>> 1 & 1) != 1 ? TextUtil.formatOrDash(j3, i) : TextUtil.formatOrDash(
        i3, i);
      signalTexts[j1][5] = (l >>> 1 & 1) != 1 ? "\u4E70\u5165\u673A\u4F1A" : "\u5356\u51FA\u673A\u4F1A";
      signalTexts[j1][6] = "\u80FD\u91CF\u7EA7\u522B:" +
        TextUtil.formatOrDash(k3, 2) +
        "\u7EA7";
      signalTypes[j1] = 0;
      // Type 1 (B icon) needs bits 0 and 2, and type 2 (S icon) needs bit 2 without bit 0.
      // Example: flag 5 gives 1, flag 4 gives 2, and flag 1 gives 0.
      if ((l & 1) == 1) {
        if ((l >>> 2 & 1) == 1) {
          signalTypes[j1] = 1;
          signalTexts[j1][0] = "B\u70B9," + signalTexts[j1][0];
        } else {
          signalTexts[j1][0] = "\u6301\u80A1," + signalTexts[j1][0];
        }
      } else if ((l >>> 2 & 1) == 1) {
        signalTypes[j1] = 2;
        signalTexts[j1][0] = "S\u70B9," + signalTexts[j1][0];
      } else {
        signalTexts[j1][0] = "\u6301\u5E01," + signalTexts[j1][0];
      }
      if ((l >>> 1 & 1) == 1) {
        signalTexts[j1][3] = "\u5411\u4E0A," + signalTexts[j1][3];
      } else {
        signalTexts[j1][3] = "\u5411\u4E0B," + signalTexts[j1][3];
      }
      signalTexts[j1][0] = "BS\u70B9:" + signalTexts[j1][0];
      signalTexts[j1][3] = "\u77ED\u7EBF:" + signalTexts[j1][3];
    }
  }

  /**
   * Same right alignment as loadDdx. Each record's time key is read and discarded, and its short
   * value is stored plus 5000.
   */
  public final void loadSupl(byte[] abyte0) {
    DataReader dataReader;
    int i, j;
    if (abyte0 == null)
    {return;}
    dataReader = new DataReader(abyte0);
    int k = dataReader.readUnsignedShort();
    if (k <= 0)
    {return;}
    i = bars.length - k;
    j = k;
    int l = 0;
    if (i < 0) {
      for (l = 0; l < Math.abs(i); l++) {
        dataReader.readIntLittle();
        dataReader.readShort();
      }

      i = 0;
      j = bars.length;
    }
    suplValues = new int[j + i][2];
    l = 0;
    for (l = i; l < j + i; l++) {
      dataReader.readIntLittle();
      suplValues[l][0] = dataReader.readShort() + 5000;
      int k1 = 0;
      if (l > 0)
      {k1 = suplValues[l][0] - suplValues[l - 1][0];}
      else
      {k1 = suplValues[l][0];}
      // The change from the previous row is doubled and bucketed into a signed tick height. For
      // integer changes: +1 gives 2 and tick 6, +2 or more gives 8, 0 gives -1, -1 gives -6, and
      // -2 or less gives -8. On the first loaded row the previous row is still 0, so the change is
      // the value itself.
      k1 <<= 1;
      if (k1 > 0 & k1 < 1) {
        suplValues[l][1] = 1;
      } else if (k1 >= 1 & k1 < 2) {
        suplValues[l][1] = 4;
      } else if (k1 >= 2 & k1 < 4) {
        suplValues[l][1] = 6;
      } else if (k1 >= 4) {
        suplValues[l][1] = 8;
      } else if (k1 <= 0 & k1 > -1) {
        suplValues[l][1] = -1;
      } else if (k1 <= -1 & k1 > -2) {
        suplValues[l][1] = -4;
      } else if (k1 <= -2 & k1 > -4) {
        suplValues[l][1] = -6;
      } else if (k1 <= -4) {
        suplValues[l][1] = -8;
      }
      // The range tracks absolute values of column 0.
      if (l == 0)
      {suplMax = suplMin = Math.abs(suplValues[l][0]);}
      suplMax = Math.max(suplMax, Math.abs(suplValues[l][0]));
      suplMin = Math.min(suplMin, Math.abs(suplValues[l][0]));
    }

    // Positions before the first record copy that record, so the line starts flat rather than at
    // 0.
    for (l = 0; l < i; l++) {
      suplValues[l][0] = suplValues[i][0];
      suplValues[l][1] = suplValues[i][1];
    }

  }

  /**
   * Reads adjustment rows (little-endian time key, then a big-endian multiplier and offset) and
   * stores the mode. Without forward adjustment only the rows are kept, which drawKlines uses for
   * markers. With it, each bar is matched to a row, its values are copied into rawBars, and prices
   * and volume are rescaled before recalcAll. bars must be loaded.
   */
  public final void loadRightsAdjust(byte[] abyte0, int i, boolean flag) {
    DataReader dataReader = new DataReader(abyte0);
    int j = dataReader.readUnsignedShort();
    rightsFactors = new int[j][3];
    adjustType = i;
    forwardAdjusted = flag;
    for (i = 0; i < j; i++) {
      rightsFactors[i][0] = dataReader.readIntLittle();
      rightsFactors[i][1] = dataReader.readInt();
      rightsFactors[i][2] = dataReader.readInt();
    }

    if (!forwardAdjusted)
    {return;}
    // Every bar starts at -1, meaning no adjustment row applies.
    rightsIndex = new int[bars.length];
    for (i = 0; i < rightsIndex.length; i++)
    {rightsIndex[i] = -1;}

    for (i = 0; i < bars.length; i++) {
      for (int k = 0; k < rightsFactors.length; k++) {
        // adjustType 0 matches rows whose time key is later than the bar's; 1 matches rows at or
        // before it. With several matches, the last in list order wins.
        if (adjustType == 0) {
          if (bars[i][0] < rightsFactors[k][0])
          {rightsIndex[i] = k;}
          continue;
        }
        if (adjustType == 1 && bars[i][0] >= rightsFactors[k][0])
        {rightsIndex[i] = k;}
      }

    }

    // The copy is taken bar by bar before that bar is changed, so rawBars holds the unadjusted
    // values.
    rawBars = new int[bars.length][bars[0].length];
    for (i = 0; i < bars.length; i++) {
      for (int l = 0; l < bars[i].length; l++)
      {rawBars[i][l] = bars[i][l];}

      if (rightsIndex[i] == -1)
      {continue;}
      // Example: multiplier 5000 and offset 0 turn a price of 2000 into 2000 * 5000 / 10000 =
      // 1000, and volume 100 into 100 * 10000 / 5000 = 200.
      bars[i][1] = (bars[i][1] * rightsFactors[rightsIndex[i]][1] + rightsFactors[rightsIndex[i]][2] * 100) /
        10000;
      bars[i][2] = (bars[i][2] * rightsFactors[rightsIndex[i]][1] + rightsFactors[rightsIndex[i]][2] * 100) /
        10000;
      bars[i][3] = (bars[i][3] * rightsFactors[rightsIndex[i]][1] + rightsFactors[rightsIndex[i]][2] * 100) /
        10000;
      bars[i][4] = (bars[i][4] * rightsFactors[rightsIndex[i]][1] + rightsFactors[rightsIndex[i]][2] * 100) /
        10000;
      // A zero multiplier leaves the volume as it is instead of dividing by zero.
      if (rightsFactors[rightsIndex[i]][1] != 0)
      {volumes[i] = (volumes[i] * (long)10000) / (long)
          rightsFactors[rightsIndex[i]][1];}
    }

    recalcAll(false);
  }

  /**
   * Copies rawBars back over bars column by column, recomputes the averages and bands, and drops
   * the copy so a second call does nothing. volumes is not touched here.
   */
  public final void restoreRawBars() {
    if (rawBars == null)
    {return;}
    for (int i = 0; i < bars.length; i++)
    {for (int j = 0; j < bars[i].length; j++)
      {bars[i][j] = rawBars[i][j];}}

    recalcAll(false);
    rawBars = (int[][]) null;
  }


  public final boolean isEmpty() {
    if (bars == null)
    {return true;}
    else
    {return false;}
  }

  /**
   * Draws in a fixed order: background and frame, guide dots, price and volume scales, MA legend,
   * candles, overlays, time labels, sub-pane indicator, crosshair, info panel and, in mode 9, the
   * signal text. Later steps set their own clip, and several draw methods clear the label margin
   * before writing, so the order matters.
   */
  public final void paint(Graphics g) {
    g.setFont(AppState.baseFont);
    g.setClip(x, y, width, super.height);
    g.setColor(0);
    g.fillRect(x, y, width, super.height);
    g.setColor(0);
    g.fillRect(x, y, width, height);
    g.setColor(0xc00000);
    g.drawRect(x, y + chartTop - 1, width - 1, mainHeight + 2 + subHeight);
    g.drawLine(x, y + subTop - 1, (x + width) - 1, y + subTop - 1);
    g.drawLine(x + chartX - 1, y + chartTop, x + chartX - 1, y + subTop + subHeight);
    g.setColor(0xa00000);
    int ai[] = {
      y + chartTop + mainHeight / 4, y + chartTop + mainHeight / 2, y + chartTop +
      mainHeight * 3 / 4, y + subTop + subHeight / 2
    };
    // Dotted guides: one pixel every 3 px along each row listed in ai.
    for (int i = 0; i < ai.length; i++)
    {for (int j = x + chartX + 1; j < width - 1; j += 3)
    {g.drawLine(j, ai[i], j, ai[i]);
    }}

    // With no bars only the empty frame and guides are drawn.
    if (bars == null)
    {return;}
    // The range starts inverted so the first visible bar sets both ends; lows of 0 are ignored.
    maxPrice = 0x80000000;
    minPrice = 0x7fffffff;
    maxVolume = 0L;
    for (int k = firstVisible; k < bars.length; k++) {
      if (bars[k][2] > maxPrice)
      {maxPrice = bars[k][2];}
      if (bars[k][3] < minPrice && bars[k][3] != 0)
      {minPrice = bars[k][3];}
      if (volumes[k] > maxVolume)
      {maxVolume = volumes[k];}
      // With overlay 1 the bands, stored at ten times the price scale, widen the range; with
      // overlay 0 the moving averages do. Zero entries mark unfilled rows and are ignored for the
      // minimum.
      if (overlayMode == 1 && bollingerValues != null) {
        for (int k2 = 0; k2 < 3; k2++) {
          if (maxPrice < bollingerValues[k][k2] / 10)
          {maxPrice = bollingerValues[k][k2] / 10;}
          if (minPrice > bollingerValues[k][k2] / 10 && bollingerValues[k][k2] != 0)
          {minPrice = bollingerValues[k][k2] / 10;}
        }

        continue;
      }
      if (overlayMode != 0 || maPeriods == null)
      {continue;}
      for (int l2 = 0; l2 < 4; l2++) {
        if (maxPrice < maValues[k][l2])
        {maxPrice = maValues[k][l2];}
        if (minPrice > maValues[k][l2] && maValues[k][l2] != 0)
        {minPrice = maValues[k][l2];}
      }

    }

    // A span below 4 is widened so valueToY never divides by zero. The floor of 2 on maxVolume
    // does the same for volumeToY and keeps the half-scale label above 0.
    if (maxPrice - minPrice < 4)
    {minPrice = maxPrice - 4;}
    if (maxVolume < 2L)
    {maxVolume = 2L;}
    int l1 = decimals;
    int i1 = minPrice;
    int k1 = maxPrice;
    // Five price labels from max down to min in quarter steps. Example: max 1200 and min 1000 give
    // 1200, 1150, 1100, 1050, 1000. Negative values are not drawn.
    for (int i = 0; i < 5; i++) {
      int j1 = k1 - (k1 - i1) * i / 4;
      if (j1 >= 0) {
        // Label rows step down by a quarter of the main pane less one text height, so the last
        // label stays inside the pane.
        int j = chartTop + 2 + (mainHeight - TextUtil.charHeight - 4) * i / 4;
        String s2 = TextUtil.formatFixed(j1, l1);
        if (AppState.flagOne == 0)
        {s2 = TextUtil.integerPart(j1, l1);}
        g.setColor(0xff0000);
        TextUtil.drawText(g, s2, x + chartX - 3, y + j, 24);
      }
    }

    // Volume labels at full and half scale. Values of 5 to 8 characters, and of 9 or more, are
    // shortened by shortenNumber and drawn beside a StockUtils.drawTableCell cell with code 13 or
    // 14.
    long l6 = maxVolume;
    g.setColor(0xff0000);
    for (int i6 = 0; i6 < 2; i6++) {
      int k3 = subTop + 2 + ((subHeight - TextUtil.charHeight) * i6) / 2;
      long l7 = (l6 * (long) (2 - i6)) / 2L;
      String s4 = String.valueOf(l7);
      if (s4.length() < 5)
      {TextUtil.drawText(g, s4, x + chartX, y + k3, 24);
      } else if (s4.length() < 9) {
        StockUtils.drawTableCell(g, ((x + chartX) - AppState.smallFontSize), (
          (y + k3) - 2), 3, 13, 1);
        TextUtil.drawText(g, shortenNumber(s4, 4), ((x + chartX) -
          AppState.smallFontSize), y + k3, 24);
      } else {
        StockUtils.drawTableCell(g, ((x + chartX) - AppState.smallFontSize), (
          (y + k3) - 2), 3, 14, 1);
        TextUtil.drawText(g, shortenNumber(s4, 4), ((x + chartX) -
          AppState.smallFontSize), y + k3, 24);
      }
    }

    // The legend comes from the selected bar, clamped to the last row, or from the last bar when
    // nothing is selected.
    int l2 = maValues.length - 1;
    if (selectedIndex != -1)
    {if ((l2 = selectedIndex + firstVisible) > maValues.length - 1)
        {l2 = maValues.length - 1;}}
    // Rough width of the four-entry legend: 17 characters plus the digits of each value. If it is
    // wider than the component, or the fourth average is still 0, only the first three entries are
    // drawn.
    int j5 = TextUtil.charWidth *
      (17 +
      String.valueOf(maValues[l2][0]).length() + String.valueOf(maValues[l2][1]).length() +
      String.valueOf(maValues[l2][2]).length() + String.valueOf(maValues[l2][3]).length());
    int k5 = 4;
    if (j5 > width)
    {k5 = 3;
    } else if (maValues[l2][3] == 0) {
      k5 = 3;
    }
    // Each legend entry gets an equal share of the width, with its value drawn right after its
    // period label.
    int i7 = width / k5;
    for (int i6 = 0; i6 < k5; i6++) {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(new StringBuffer(String.valueOf(maPeriods[i6])).append(":").
        toString());
      g.setColor(173, 173, 173);
      TextUtil.drawText(g, stringbuffer.toString(), (x + 2 + i7 * i6), y + 5, 20);
      int k = stringbuffer.toString().length() * TextUtil.charWidth;
      stringbuffer = new StringBuffer();
      stringbuffer.append(TextUtil.formatFixed(maValues[l2][i6], decimals));
      g.setColor(maColors[i6]);
      TextUtil.drawText(g, stringbuffer.toString(), (x + 2 + i7 * i6 + k), y + 5, 20);
    }

    // Moving averages are skipped in mode 9 and when overlayMode is anything but 0.
    drawKlines(g);
    if (mode != 9 && overlayMode == 0)
    {drawMa(g);}
    g.setClip(x, y, width, height);
    g.setColor(0xdddddd);
    // The time key is printed without its first four characters and with a slash after the next
    // two, so an eight-digit key abcdefgh becomes ef/gh. With useTimeText, formatDate is used
    // instead.
    String s1 = String.valueOf(bars[firstVisible][0]);
    s1 = s1.substring(4);
    s1 = s1.substring(0, 2) + "/" + s1.substring(2);
    if (useTimeText)
    {s1 = formatDate(bars[firstVisible][0]);}
    TextUtil.drawText(g, s1, x + chartX, y + subTop + subHeight + 5, 17);
    s1 = String.valueOf(bars[bars.length - 1][0]);
    s1 = s1.substring(4);
    s1 = s1.substring(0, 2) + "/" + s1.substring(2);
    if (useTimeText)
    {s1 = formatDate(bars[bars.length - 1][0]);}
    TextUtil.drawText(g, s1, (x + width) - 2, y + subTop + subHeight + 5, 24);
    // Modes 6 to 10 draw their own captions, so only these modes get a centred name here.
    if (mode < 6 || mode == 11 || mode == 12) {
      int i11 = y + subTop + subHeight + 2;
      int k8 = x + chartX + chartWidth / 2;
      g.setColor(0xffffff);
      if (mode < 6)
      {g.drawString(indicatorNames[mode], k8, i11, 17);
      } else if (mode == 11) {
        g.drawString(indicatorNames[6], k8, i11, 17);
      } else if (mode == 12) {
        g.drawString(indicatorNames[7], k8, i11, 17);
      }
    }
    // Mode 9 has no draw method in this chain; its text is drawn after the info panel below.
    if (mode == 0)
    {drawVolumeMa(g);
    } else if (mode == 1) {
      drawMacd(g);
    } else if (mode == 2) {
      drawKdj(g);
    } else if (mode == 3) {
      drawRsi(g);
    } else if (mode == 4) {
      drawBias(g);
    } else if (mode == 5) {
      drawCci(g);
    } else if (mode == 6) {
      drawDdx(g);
    } else if (mode == 7) {
      drawDdy(g);
    } else if (mode == 8) {
      drawDdz(g);
    } else if (mode == 10) {
      drawSupl(g);
    } else if (mode == 11) {
      drawWr(g);
    } else if (mode == 12)
    {drawDma(g);}
    // The bands are drawn after the candles and the sub pane, so they sit on top of the candles.
    if (overlayMode == 1)
    {drawBollinger(g);}
    // Crosshair: a vertical line through both panes at the selected slot, and a horizontal one at
    // that bar's close.
    if (selectedIndex != -1 && selectedIndex + firstVisible < bars.length)
    {
      g.setClip(x, y, width, height);
      int i9 = chartX + selectedIndex * barWidth + barOffset;
      int i12 = valueToY(bars[selectedIndex + firstVisible][4] - minPrice, maxPrice - minPrice);
      g.setColor(0xa0a0a0);
      g.drawLine(x + i9, y + chartTop, x + i9, (y + subTop + subHeight) - 1);
      g.drawLine(chartX, y + i12, chartX + chartWidth, y + i12);
    }
    drawInfoPanel(g);
    // Signal text covers the sub pane for the selected bar, or the last bar, when a record exists
    // at that index. Its three lines sit at 0, 1/3 and 2/3 of subHeight, and each coloured value
    // starts after the measured width of the text before it.
    if (mode == 9) {
      int j9 = 0;
      if (selectedIndex < 0)
      {j9 = bars.length - 1;
      } else {
        j9 = selectedIndex + firstVisible;
      }
      if (signalTexts != null && signalTexts.length > j9 && signalTexts[j9][0] != null) {
        g.setClip(x, y + subTop, width, subHeight);
        g.setColor(0);
        g.fillRect(x + 1, y + subTop, width - 2, subHeight);
        g.setColor(0xffffff);
        int j10 = 0;
        g.drawString(signalTexts[j9][0], x + 2, y + subTop + 1, 20);
        j10 += AppState.baseFont.stringWidth(signalTexts[j9][0]);
        g.setColor(255, 198, 0);
        g.drawString(signalTexts[j9][1], x + 2 + j10, y + subTop + 1, 20);
        j10 = j10 + AppState.baseFont.stringWidth(signalTexts[j9][1]);
        g.setColor(0xffffff);
        g.drawString(signalTexts[j9][2], x + 2 + j10, y + subTop + 1, 20);
        g.drawString(signalTexts[j9][3], x + 2, y + subTop + 1 + subHeight / 3, 20);
        j10 = 0;
        j10 += AppState.baseFont.stringWidth(signalTexts[j9][3]);
        g.setColor(255, 198, 0);
        g.drawString(signalTexts[j9][4], x + 2 + j10, y + subTop + 1 + subHeight / 3, 20);
        j10 = j10 + AppState.baseFont.stringWidth(signalTexts[j9][4]);
        g.setColor(0xffffff);
        g.drawString(signalTexts[j9][5], x + 2 + j10, y + subTop + 1 + subHeight / 3, 20);
        g.drawString(signalTexts[j9][6], x + 2, y + subTop + 1 + (subHeight / 3 << 1), 20);
      }
    }
  }

  /**
   * Draws one candle per bar from firstVisible on, at slot (i - firstVisible) * barWidth; bars
   * with an open of 0 are skipped. The same pass draws volume bars in mode 0, signal icons in mode
   * 9, and a gray marker at the bottom of the main pane on bars whose time key matches a
   * rightsFactors row.
   */
  private void drawKlines(Graphics g) {
    if (bars == null)
    {return;}
    for (int i = firstVisible; i < bars.length; i++) {
      if (bars[i][1] == 0)
      {continue;}
      int j = chartX + (i - firstVisible) * barWidth;
      // A bar is rising when close is at least open; when they are equal, the previous close
      // decides. Rising candles are outlined in red and falling ones filled in cyan.
      boolean flag = bars[i][1] <= bars[i][4];
      if (bars[i][1] == bars[i][4] && i > 0)
      {flag = bars[i - 1][4] < bars[i][4];}
      g.setColor(flag ? 0xff0000 : 0xffff);
      int ai[] = new int[4];
      int k = 0;
      int l = 99999;
      // Screen y of open, high, low and close. k ends as the lowest point on screen and l as the
      // highest; the signal icons are placed from them.
      for (int i1 = 0; i1 < 4; i1++) {
        ai[i1] = valueToY(bars[i][i1 + 1] - minPrice, maxPrice - minPrice);
        k = k >= ai[i1] ? k : ai[i1];
        l = l <= ai[i1] ? l : ai[i1];
      }

      int j1 = volumeToY(volumes[i], maxVolume);
      // Two vertical strokes, open to low and high to close, together cover the full high-low
      // range for either candle direction.
      g.drawLine(x + j + barOffset, y + ai[0], x + j + barOffset, y + ai[2]);
      g.drawLine(x + j + barOffset, y + ai[1], x + j + barOffset, y + ai[3]);
      if (flag)
      {g.drawRect(x + j, y + ai[3], barWidth - 2, ai[0] - ai[3]);
      } else {
        g.fillRect(x + j, y + ai[0], barWidth - 1, (ai[3] - ai[0]) + 1);
      }
      // The volume bar's colour compares the close with the previous close, or with prevClose when
      // only one bar is loaded. A first bar among several keeps the candle colour.
      if (i > 0) {
        flag = bars[i - 1][4] <= bars[i][4];
        g.setColor(flag ? 0xff0000 : 0xffff);
      } else if (i == 0 && bars.length == 1) {
        flag = prevClose <= bars[i][4];
        g.setColor(flag ? 0xff0000 : 0xffff);
      }
      if (mode == 0)
        if (flag)
        {g.drawRect(x + j, y + j1, barWidth - 2, subTop + subHeight - 1 - j1);
        } else {
          g.fillRect(x + j, y + j1, barWidth - 1, (subTop + subHeight - 1 - j1) + 1);
        }
      // The B icon goes 5 px below the candle and the S icon 21 px above its top.
      if (mode == 9 && signalTypes != null && i < signalTypes.length)
        if (signalTypes[i] == 1)
        {g.drawImage(bPointIcon, x + j + barOffset - 3, y + k + 5, 20);
        } else if (signalTypes[i] == 2) {
          g.drawImage(sPointIcon, x + j + barOffset - 3, (y + l) - 21, 20);
        }
      // Marker shape: without forward adjustment, a small upward triangle; with it, a wedge
      // pointing left for adjustType 0 and right for adjustType 1.
      if (rightsFactors == null)
      {continue;}
      for (int k1 = 0; k1 < rightsFactors.length; k1++) {
        if (rightsFactors[k1][0] != bars[i][0])
        {continue;}
        int l1 = x + j + barOffset;
        int i2 = y + chartTop + mainHeight;
        int j2 = l1;
        Graphics g1 = g;
        IndicatorChart kline = this;
        g1.setColor(128, 128, 128);
        if (!kline.forwardAdjusted) {
          j2 -= 4;
          i2 -= 6;
          g1.drawRect(j2 + 3, i2 + 0, 1, 6);
          g1.drawRect(j2 + 2, i2 + 2, 3, 4);
          g1.drawRect(j2 + 1, i2 + 3, 5, 2);
          g1.drawRect(j2 + 0, i2 + 5, 7, 1);
          continue;
        }
        if (kline.adjustType == 0) {
          j2 -= 3;
          i2 -= 7;
          g1.drawRect(j2 + 0, i2 + 3, 6, 1);
          g1.drawRect(j2 + 2, i2 + 2, 4, 3);
          g1.drawRect(j2 + 4, i2 + 1, 2, 5);
          g1.drawRect(j2 + 5, i2 + 0, 1, 7);
          continue;
        }
        j2 -= 3;
        i2 -= 7;
        g1.drawRect(j2 + 0, i2 + 3, 6, 1);
        g1.drawRect(j2 + 0, i2 + 2, 4, 3);
        g1.drawRect(j2 + 0, i2 + 1, 2, 5);
        g1.drawRect(j2 + 0, i2 + 0, 1, 7);
      }
    }

  }

  /**
   * Each average with enough bars is drawn from its first filled row or from firstVisible,
   * whichever is later. A segment is skipped when its end value is 0, but the previous point still
   * advances.
   */
  private void drawMa(Graphics g) {
    g.setClip(x + chartX, y + chartTop, chartWidth, mainHeight);
    for (int j = 0; j < maColors.length; j++) {
      if (bars.length < maPeriods[j])
      {continue;}
      g.setColor(maColors[j]);
      int i = Math.max(firstVisible, maPeriods[j] - 1);
      int k = x + chartX + (i - firstVisible) * barWidth + barOffset;
      int l = y +
        valueToY(maValues[i][j] - minPrice, maxPrice - minPrice);
      for (int i1 = i; i1 < bars.length; i1++) {
        int j1 = x + chartX + (i1 - firstVisible) * barWidth + barOffset;
        int k1 = y +
          valueToY(maValues[i1][j] - minPrice, maxPrice - minPrice);
        if (maValues[i1][j] > 0)
        {g.drawLine(k, l, j1, k1);}
        k = j1;
        l = k1;
      }

    }

  }

  /**
   * Same as drawMa on volumeMaValues, scaled by volumeToY against the maxVolume set in paint.
   */
  private void drawVolumeMa(Graphics g) {
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    for (int i = 0; i < maColors.length; i++) {
      if (bars.length < maPeriods[i])
      {continue;}
      g.setColor(maColors[i]);
      int j = Math.max(firstVisible, maPeriods[i] - 1);
      int k = x + chartX + (j - firstVisible) * barWidth + barOffset;
      int l = y +
        volumeToY(volumeMaValues[j][i], maxVolume);
      for (int i1 = j; i1 < bars.length; i1++) {
        int j1 = x + chartX + (i1 - firstVisible) * barWidth + barOffset;
        int k1 = y +
          volumeToY(volumeMaValues[i1][i], maxVolume);
        if (volumeMaValues[i1][i] > 0L)
        {g.drawLine(k, l, j1, k1);}
        k = j1;
        l = k1;
      }

    }

  }

  private void drawMacd(Graphics g) {
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    maxOsc = 0;
    minOsc = 0;
    for (int l = firstVisible; l < macdValues.length - 1; l++) {
      int j = Math.max(macdValues[l][2], macdValues[l][3]);
      maxOsc = Math.max(Math.max(j, macdValues[l][4] / 2), maxOsc);
      int k = Math.min(macdValues[l][2], macdValues[l][3]);
      minOsc = Math.min(Math.min(k, macdValues[l][4] / 2), minOsc);
    }

    int i = Math.abs(maxOsc) + Math.abs(minOsc);
    if (i == 0)
    {i = 1;}
    int i1 = 0;
    if (minOsc < 0)
    {i1 = subHeight - (subHeight * Math.abs(minOsc)) / i;}
    // Lines join each row to the next, so the loop stops one short; the last histogram stroke is
    // drawn separately after it.
    for (int l1 = firstVisible; l1 < macdValues.length - 1; l1++) {
      int i2 = x + chartX + (l1 - firstVisible) * barWidth + barOffset;
      int j2 = x + chartX + (l1 + 1 - firstVisible) * barWidth + barOffset;
      g.setColor(0xffffff);
      g.drawLine(i2, y + subTop + i1 - (subHeight * macdValues[l1][2]) / i, j2, y + subTop +
        i1 - (subHeight * macdValues[l1 + 1][2]) / i);
      g.setColor(0xffff00);
      g.drawLine(i2, y + subTop + i1 - (subHeight * macdValues[l1][3]) / i, j2, y + subTop +
        i1 - (subHeight * macdValues[l1 + 1][3]) / i);
      int j1 = y + subTop + i1;
      if (macdValues[l1][4] > 0)
      {g.setColor(0xff5252);
      } else {
        g.setColor(0x52ffff);
      }
      g.drawLine(i2, j1, i2, j1 - (subHeight * macdValues[l1][4]) / i);
    }

    try {
      int k2 = x + chartX +
        (macdValues.length - 1 - firstVisible) * barWidth + barOffset;
      int k1 = y + subTop + i1;
      if (macdValues[macdValues.length - 1][4] > 0)
      {g.setColor(0xff5252);
      } else {
        g.setColor(0x52ffff);
      }
      g.drawLine(k2, k1, k2, k1 - (subHeight * macdValues[macdValues.length - 1][4]) / i);
    } catch (Exception _ex) {
    }
    // Clears the left margin of the sub pane, then writes max, min and midpoint divided by 10 to
    // undo the times-10 scaling.
    g.setClip(x, y + subTop, (width - chartWidth) - 2, subHeight);
    g.setColor(0);
    g.fillRect(x + 1, y + subTop, (width - chartWidth) - 4, subHeight);
    g.setColor(0xffff00);
    int l2 = (y + subTop) - 0 + 2;
    TextUtil.drawText(g, TextUtil.formatOrDash(maxOsc / 10, 2), x + chartX - 3, l2, 24);
    l2 = subHeight - 2;
    l2 = (y + subTop + l2) - 0;
    TextUtil.drawText(g, TextUtil.formatOrDash(minOsc / 10, 2), x + chartX - 3, l2, 40);
    l2 = subHeight / 2 - 2;
    l2 = (y + subTop + l2) - 0;
    TextUtil.drawText(g, TextUtil.formatOrDash((maxOsc + minOsc) / 2 / 10, 2), x + chartX - 3, l2,
      10);
    // Readout row below the sub pane for the selected bar, with values divided by 10 like the
    // scale.
    if (selectedIndex != -1) {
      int k = selectedIndex + firstVisible;
      int l = (y + subTop) - 0 + subHeight + 2;
      int j1 = x + chartX;
      g.setClip(x, l, width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(x, l, width, AppState.fontHeight);
      g.setColor(0xffff00);
      g.drawString("DIFF: ", j1, l, 20);
      j1 += AppState.baseFont.stringWidth("DIFF: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(macdValues[k][2] / 10, 2), j1, l + AppState.fontHeight / 2, 6);
      j1 += TextUtil.charWidth * 10;
      g.drawString("DEA: ", j1, l, 20);
      j1 += AppState.baseFont.stringWidth("DEA: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(macdValues[k][3] / 10, 2), j1, l + AppState.fontHeight / 2, 6);
    }
  }

  /**
   * K and D map straight from 0..1000 onto the pane height; J, which can leave that range, is
   * pinned one pixel inside the top or bottom edge. Example: subHeight 80 and K 583 place K 46 px
   * above the bottom.
   */
  private void drawKdj(Graphics g) {
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    for (int j = firstVisible; j < kdjValues.length - 1; j++) {
      int i = x + chartX + (j - firstVisible) * barWidth + barOffset;
      int k = x + chartX + (j + 1 - firstVisible) * barWidth + barOffset;
      g.setColor(0xffffff);
      g.drawLine(i, y + subTop + subHeight - (subHeight * kdjValues[j][0]) / 1000, k, y +
        subTop + subHeight - (subHeight * kdjValues[j + 1][0]) / 1000);
      g.setColor(0xffff00);
      g.drawLine(i, y + subTop + subHeight - (subHeight * kdjValues[j][1]) / 1000, k, y +
        subTop + subHeight - (subHeight * kdjValues[j + 1][1]) / 1000);
      g.setColor(0xff00ff);
      int l = y + subTop + subHeight - (subHeight * kdjValues[j][2]) / 1000;
      if (kdjValues[j][2] > 1000) {
        l = (y + subTop) - 0 + 1;
      } else if (kdjValues[j][2] < 0) {
        l = ((y + subTop + subHeight) - 0) - 1;
      }
      int i1 = y + subTop + subHeight - (subHeight * kdjValues[j + 1][2]) / 1000;
      if (kdjValues[j + 1][2] > 1000) {
        i1 = (y + subTop) - 0 + 1;
      } else if (kdjValues[j + 1][2] < 0) {
        i1 = ((y + subTop + subHeight) - 0) - 1;
      }
      g.drawLine(i, l, k, i1);
    }

    // Fixed scale labels for 1000, 0 and 500, since this range does not depend on the data.
    g.setClip(x, y + subTop, (width - chartWidth) - 2, subHeight);
    g.setColor(0);
    g.fillRect(x + 1, y + subTop, (width - chartWidth) - 4, subHeight);
    g.setColor(255, 255, 82);
    int i1 = (y + subTop) - 0 + 2;
    TextUtil.drawText(g, TextUtil.formatOrDash(1000, 1), x + chartX - 3, i1, 24);
    i1 = subHeight - 2;
    i1 = (y + subTop + i1) - 0;
    TextUtil.drawText(g, TextUtil.formatFixed(0, 1), x + chartX - 3, i1, 40);
    i1 = subHeight / 2 - 2;
    i1 = (y + subTop + i1) - 0;
    TextUtil.drawText(g, TextUtil.formatOrDash(500, 1), x + chartX - 3, i1, 10);
    if (selectedIndex != -1) {
      int j = selectedIndex + firstVisible;
      int l = (y + subTop) - 0 + subHeight + 2;
      int k1 = x + chartX;
      g.setClip(x, l, width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(x, l, width, AppState.fontHeight);
      g.setColor(0xcccc41);
      g.drawString("K: ", k1, l, 20);
      k1 += AppState.baseFont.stringWidth("K: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(kdjValues[j][0], 1), k1, l + AppState.fontHeight / 2, 6);
      k1 += TextUtil.charWidth * 7;
      g.drawString("D: ", k1, l, 20);
      k1 += AppState.baseFont.stringWidth("D: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(kdjValues[j][1], 1), k1, l + AppState.fontHeight / 2, 6);
      k1 += TextUtil.charWidth * 7;
      g.drawString("J: ", k1, l, 20);
      k1 += AppState.baseFont.stringWidth("J: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(kdjValues[j][2], 1), k1, l + AppState.fontHeight / 2, 6);
    }
  }

  /**
   * Same mapping and edge clamping as drawKdj, applied to the three RSI series.
   */
  private void drawRsi(Graphics g) {
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    for (int j = firstVisible; j < rsiValues.length - 1; j++) {
      int i = x + chartX + (j - firstVisible) * barWidth + barOffset;
      int k = x + chartX + (j + 1 - firstVisible) * barWidth + barOffset;
      g.setColor(0xffffff);
      g.drawLine(i, y + subTop + subHeight - (subHeight * rsiValues[j][0]) / 1000, k, y +
        subTop + subHeight - (subHeight * rsiValues[j + 1][0]) / 1000);
      g.setColor(0xffff00);
      g.drawLine(i, y + subTop + subHeight - (subHeight * rsiValues[j][1]) / 1000, k, y +
        subTop + subHeight - (subHeight * rsiValues[j + 1][1]) / 1000);
      g.setColor(0xff00ff);
      int l = y + subTop + subHeight - (subHeight * rsiValues[j][2]) / 1000;
      if (rsiValues[j][2] > 1000) {
        l = (y + subTop) - 0 + 1;
      } else if (rsiValues[j][2] < 0) {
        l = ((y + subTop + subHeight) - 0) - 1;
      }
      int i1 = y + subTop + subHeight - (subHeight * rsiValues[j + 1][2]) / 1000;
      if (rsiValues[j + 1][2] > 1000) {
        i1 = (y + subTop) - 0 + 1;
      } else if (rsiValues[j + 1][2] < 0) {
        i1 = ((y + subTop + subHeight) - 0) - 1;
      }
      g.drawLine(i, l, k, i1);
    }

    g.setClip(x, y + subTop, (width - chartWidth) - 2, subHeight);
    g.setColor(0);
    g.fillRect(x + 1, y + subTop, (width - chartWidth) - 4, subHeight);
    g.setColor(255, 255, 82);
    int i1 = (y + subTop) - 0 + 2;
    TextUtil.drawText(g, TextUtil.formatOrDash(1000, 1), x + chartX - 3, i1, 24);
    i1 = subHeight - 2;
    i1 = (y + subTop + i1) - 0;
    TextUtil.drawText(g, TextUtil.formatFixed(0, 1), x + chartX - 3, i1, 40);
    i1 = subHeight / 2 - 2;
    i1 = (y + subTop + i1) - 0;
    TextUtil.drawText(g, TextUtil.formatOrDash(500, 1), x + chartX - 3, i1, 10);
    if (selectedIndex != -1) {
      int k = selectedIndex + firstVisible;
      int j = (y + subTop) - 0 + subHeight + 2;
      // The readout is right-aligned by starting it three label widths plus 15 characters left of
      // width.
      int l = width - AppState.baseFont.stringWidth("RSI1: ") * 3 -
        TextUtil.charWidth * 15;
      g.setClip(x, j, width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(x, j, width, AppState.fontHeight);
      g.setColor(0xcccc41);
      g.drawString("RSI1: ", l, j, 20);
      l += AppState.baseFont.stringWidth("RSI1: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(rsiValues[k][0], 1), l, j + AppState.fontHeight / 2, 6);
      l += TextUtil.charWidth * 5;
      g.drawString("RSI2: ", l, j, 20);
      l += AppState.baseFont.stringWidth("RSI2: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(rsiValues[k][1], 1), l, j + AppState.fontHeight / 2, 6);
      l += TextUtil.charWidth * 5;
      g.drawString("RSI3: ", l, j, 20);
      l += AppState.baseFont.stringWidth("RSI3: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(rsiValues[k][2], 1), l, j + AppState.fontHeight / 2, 6);
    }
  }

  /**
   * Same zero-line scaling as drawMacd, over all three series of the visible rows except the last.
   */
  private void drawBias(Graphics g) {
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    biasMax = 0;
    biasMin = 0;
    for (int j = firstVisible; j < biasValues.length - 1; j++) {
      int i = Math.max(biasValues[j][0], biasValues[j][1]);
      biasMax = Math.max(Math.max(i, biasValues[j][2]), biasMax);
      i = Math.min(biasValues[j][0], biasValues[j][1]);
      biasMin = Math.min(Math.min(i, biasValues[j][2]), biasMin);
    }

    int i = Math.abs(biasMax) + Math.abs(biasMin);
    if (i == 0)
    {i = 1;}
    int i1 = 0;
    if (biasMin < 0)
    {i1 = subHeight - (subHeight * Math.abs(biasMin)) / i;}
    for (int l = firstVisible; l < biasValues.length - 1; l++) {
      int j1 = x + chartX + (l - firstVisible) * barWidth + barOffset;
      int k1 = x + chartX + (l + 1 - firstVisible) * barWidth + barOffset;
      g.setColor(0xffffff);
      g.drawLine(j1, y + subTop + i1 - (subHeight * biasValues[l][0]) / i, k1, y + subTop +
        i1 - (subHeight * biasValues[l + 1][0]) / i);
      g.setColor(0xffff00);
      g.drawLine(j1, y + subTop + i1 - (subHeight * biasValues[l][1]) / i, k1, y + subTop +
        i1 - (subHeight * biasValues[l + 1][1]) / i);
      g.setColor(0xff00ff);
      g.drawLine(j1, y + subTop + i1 - (subHeight * biasValues[l][2]) / i, k1, y + subTop +
        i1 - (subHeight * biasValues[l + 1][2]) / i);
    }

    g.setClip(x, y + subTop, (width - chartWidth) - 2, subHeight);
    g.setColor(0);
    g.fillRect(x + 1, y + subTop, (width - chartWidth) - 4, subHeight);
    g.setColor(255, 255, 82);
    int k = (y + subTop) - 0 + 2;
    TextUtil.drawText(g, TextUtil.formatOrDash(biasMax, 1), x + chartX - 3, k, 24);
    k = subHeight - 2;
    k = (y + subTop + k) - 0;
    TextUtil.drawText(g, TextUtil.formatOrDash(biasMin, 1), x + chartX - 3, k, 40);
    k = subHeight / 2 - 2;
    k = (y + subTop + k) - 0;
    TextUtil.drawText(g, TextUtil.formatOrDash((biasMax + biasMin) / 2, 1), x + chartX - 3, k,
      10);
    if (selectedIndex != -1) {
      int l1 = selectedIndex + firstVisible;
      int i2 = (y + subTop) - 0 + subHeight + 2;
      int j2 = width - AppState.baseFont.stringWidth("BIAS1: ") * 3 -
        TextUtil.charWidth * 15;
      g.setClip(x, i2, width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(x, i2, width, AppState.fontHeight);
      g.setColor(0xcccc41);
      g.drawString("BIAS1: ", j2, i2, 20);
      j2 += AppState.baseFont.stringWidth("BIAS1: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(biasValues[l1][0], 1), j2, i2 + AppState.fontHeight / 2, 6);
      j2 += TextUtil.charWidth * 5;
      g.drawString("BIAS2: ", j2, i2, 20);
      j2 += AppState.baseFont.stringWidth("BIAS2: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(biasValues[l1][1], 1), j2, i2 + AppState.fontHeight / 2, 6);
      j2 += TextUtil.charWidth * 5;
      g.drawString("BIAS3: ", j2, i2, 20);
      j2 += AppState.baseFont.stringWidth("BIAS3: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(biasValues[l1][2], 1), j2, i2 + AppState.fontHeight / 2, 6);
    }
  }

  /**
   * Same zero-line scaling as drawMacd on the single CCI series.
   */
  private void drawCci(Graphics g) {
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    cciMax = 0;
    cciMin = 0;
    for (int i = firstVisible; i < cciValues.length - 1; i++) {
      cciMax = Math.max(cciValues[i], cciMax);
      cciMin = Math.min(cciValues[i], cciMin);
    }

    int i = Math.abs(cciMax) + Math.abs(cciMin);
    if (i == 0)
    {i = 1;}
    int l = 0;
    if (cciMin < 0)
    {l = subHeight - (subHeight * Math.abs(cciMin)) / i;}
    for (int j = firstVisible; j < cciValues.length - 1; j++) {
      int j1 = x + chartX + (j - firstVisible) * barWidth + barOffset;
      int k1 = x + chartX + (j + 1 - firstVisible) * barWidth + barOffset;
      g.setColor(0xffffff);
      g.drawLine(j1, y + subTop + l - (subHeight * cciValues[j]) / i, k1, y + subTop + l -
        (subHeight * cciValues[j + 1]) / i);
    }

    g.setClip(x, y + subTop, (width - chartWidth) - 2, subHeight);
    g.setColor(0);
    g.fillRect(x + 1, y + subTop, (width - chartWidth) - 4, subHeight);
    g.setColor(255, 255, 82);
    l = (y + subTop) - 0 + 2;
    TextUtil.drawText(g, TextUtil.formatOrDash(cciMax, 1), x + chartX - 3, l, 24);
    l = subHeight - 2;
    l = (y + subTop + l) - 0;
    TextUtil.drawText(g, TextUtil.formatOrDash(cciMin, 1), x + chartX - 3, l, 40);
    l = subHeight / 2 - 2;
    l = (y + subTop + l) - 0;
    TextUtil.drawText(g, TextUtil.formatOrDash((cciMax + cciMin) / 2, 1), x + chartX - 3, l,
      10);
    if (selectedIndex != -1) {
      int j = selectedIndex + firstVisible;
      l = (y + subTop) - 0 + subHeight + 2;
      int j2 = x + chartX;
      g.setClip(x, l, width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(x, l, width, AppState.fontHeight);
      g.setColor(0xcccc41);
      g.drawString("CCI: ", j2, l, 20);
      j2 += AppState.baseFont.stringWidth("CCI: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(cciValues[j], 1), j2, l + AppState.fontHeight / 2, 6);
    }
  }

  /**
   * Recomputes the range over the visible values, then places the zero line l1 pixels below the
   * top margin in proportion to the positive share, at least 12 px. Bars grow up in red for values
   * of 0 or more and down in cyan otherwise, each at least 1 px. Example: max 50, min -50 and
   * subHeight 82 give a span of 100 and l1 = 80 * 50 / 100 = 40; a value of 25 is 25 * 40 / 50 =
   * 20 px tall.
   */
  private void drawDdx(Graphics g) {
    if (ddxValues == null)
    {return;}
    ddxMin = 0;
    ddxMax = 0;
    for (int j = firstVisible; j < ddxValues[0].length; j++) {
      ddxMax = Math.max(ddxValues[0][j], ddxMax);
      ddxMin = Math.min(ddxValues[0][j], ddxMin);
    }

    int i = x + chartX;
    int l = y + subTop + 2;
    int i1 = subHeight - 2;
    int j1 = ddxMax + Math.abs(ddxMin);
    if (j1 == 0)
    {j1 = 1;}
    int l1 = (i1 * ddxMax) / j1;
    if (l1 < 12)
    {l1 = 12;}
    g.setClip(x, y + subTop, width - chartWidth - 2, subHeight);
    g.setColor(0);
    g.fillRect(x + 1, y + subTop, (width - chartWidth) - 4, subHeight);
    g.setColor(0xff0000);
    TextUtil.drawText(g, "0.00", x + chartX - 3, l + l1, 24);
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    g.setColor(0);
    g.fillRect(x + chartX, y + subTop, chartWidth, subHeight);
    if (ddxValues == null || ddxValues.length == 0)
    {return;}
    for (int k = firstVisible; k < ddxValues[0].length; k++) {
      int k1 = (k - firstVisible) * barWidth;
      // Divides by max when it is positive and by the whole span otherwise, so all-negative data
      // still scales.
      int i2 = (Math.abs(ddxValues[0][k]) * l1) / (ddxMax > 0 ? ddxMax : j1);
      if (i2 <= 0) {
        i2 = 1;
      }
      if (ddxValues[0][k] >= 0) {
        g.setColor(0xff0000);
        g.drawRect(i + k1, l + l1 - i2, barWidth - 2, i2);
        g.fillRect(i + k1, l + l1 - i2, barWidth - 2, i2);
      } else {
        g.setColor(0x52ffff);
        g.drawRect(i + k1, l + l1, barWidth - 2, i2);
        g.fillRect(i + k1, l + l1, barWidth - 2, i2);
      }
    }

    // Readout for the selected bar, or the last bar. Anchor 24 (TOP | RIGHT) right-aligns the
    // caption at j3 and the value follows a fixed advance; any exception from the lookup is
    // ignored so paint goes on.
    int j2;
    if (selectedIndex < 0)
    {j2 = bars.length - 1;
    } else {
      j2 = selectedIndex + firstVisible;
    }
    int k3 = y + subTop + subHeight + 2;
    int j3 = x + chartX + chartWidth / 2 - 10;
    g.setClip(x, k3, width, AppState.fontHeight);
    g.setColor(0xffffff);
    g.drawString("DDX:", j3, k3, 24);
    j3 += AppState.baseFont.stringWidth("DDDX: ");
    try {
      TextUtil.drawText(g, TextUtil.formatFixedOrZero(ddxValues[0][j2], 3), j3, k3 + AppState.fontHeight / 2, 10);
    } catch (Exception _ex) {
    }
  }

  /**
   * Same as drawDdx, for ddyValues and the ddy range.
   */
  private void drawDdy(Graphics g) {
    if (ddyValues == null)
    {return;}
    ddyMin = 0;
    ddyMax = 0;
    for (int j = firstVisible; j < ddyValues[0].length; j++) {
      ddyMax = Math.max(ddyValues[0][j], ddyMax);
      ddyMin = Math.min(ddyValues[0][j], ddyMin);
    }

    int i = x + chartX;
    int l = y + subTop + 2;
    int i1 = subHeight - 2;
    int j1 = ddyMax + Math.abs(ddyMin);
    if (j1 == 0)
    {j1 = 1;}
    int l1 = (i1 * ddyMax) / j1;
    if (l1 < 12)
    {l1 = 12;}
    g.setClip(x, y + subTop, width - chartWidth - 2, subHeight);
    g.setColor(0);
    g.fillRect(x + 1, y + subTop, (width - chartWidth) - 4, subHeight);
    g.setColor(0xff0000);
    TextUtil.drawText(g, "0.00", x + chartX - 3, l + l1, 24);
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    g.setColor(0);
    g.fillRect(x + chartX, y + subTop, chartWidth, subHeight);
    if (ddyValues == null || ddyValues.length == 0)
    {return;}
    for (int k = firstVisible; k < ddyValues[0].length; k++) {
      int k1 = (k - firstVisible) * barWidth;
      int i2 = (Math.abs(ddyValues[0][k]) * l1) / (ddyMax > 0 ? ddyMax : j1);
      if (i2 <= 0) {
        i2 = 1;
      }
      if (ddyValues[0][k] >= 0) {
        g.setColor(0xff0000);
        g.drawRect(i + k1, l + l1 - i2, barWidth - 2, i2);
        g.fillRect(i + k1, l + l1 - i2, barWidth - 2, i2);
      } else {
        g.setColor(0x52ffff);
        g.drawRect(i + k1, l + l1, barWidth - 2, i2);
        g.fillRect(i + k1, l + l1, barWidth - 2, i2);
      }
    }

    int j2;
    if (selectedIndex < 0)
    {j2 = bars.length - 1;
    } else {
      j2 = selectedIndex + firstVisible;
    }
    int k3 = y + subTop + subHeight + 2;
    int j3 = x + chartX + chartWidth / 2 - 10;
    g.setClip(x, k3, width, AppState.fontHeight);
    g.setColor(0xffffff);
    g.drawString("DDY:", j3, k3, 24);
    j3 += AppState.baseFont.stringWidth("DDDY: ");
    try {
      TextUtil.drawText(g, TextUtil.formatFixedOrZero(ddyValues[0][j2], 3), j3, k3 + AppState.fontHeight / 2, 10);
    } catch (Exception _ex) {
    }
  }

  /**
   * Uses the range from loadDdz instead of recomputing it; a zero range is widened by setting
   * ddzMax to 1. The zero line splits subHeight - 2 by the positive share: positive values scale
   * into the part above it, others into the part below. Example: max 300, min -100 and height 80
   * give 60 px above and 20 below, and a value of 150 sits 30 px above the line.
   */
  private void drawDdz(Graphics g) {
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    int j = x + chartX;
    int l = y + subTop + 2;
    int i1 = chartWidth;
    int j1 = subHeight - 2;
    if (ddzMax == 0 && ddzMin == 0)
    {ddzMax = 1;}
    int l1 = (ddzMax * j1) / (ddzMax + Math.abs(ddzMin));
    int i2 = j1 - l1;
    g.setClip(x, y + subTop, width - chartWidth - 2, subHeight);
    g.setColor(0);
    g.fillRect(x + 1, y + subTop, (width - chartWidth) - 4, subHeight);
    g.setColor(0xff0000);
    TextUtil.drawText(g, "0.00", x + chartX - 3, l + l1, 24);
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    g.setColor(0);
    g.fillRect(x + chartX, y + subTop, chartWidth, subHeight);
    g.setColor(0xc00000);
    g.drawLine(j, l + l1, j + i1, l + l1);
    if (ddzValues == null || ddzValues.length == 0)
    {return;}
    // As in drawMacd, pairs of rows are joined, so the last row appears only as an end point.
    for (int k = firstVisible; k < ddzValues[0].length - 1; k++) {
      int k1 = 0;
      int j2 = j + (k - firstVisible) * barWidth;
      if (ddzValues[0][k] > 0) {
        k1 = l1 - (ddzValues[0][k] * l1) / ddzMax;
      } else {
        k1 = (Math.abs(ddzValues[0][k]) * i2) / Math.max(1, Math.abs(ddzMin)) + l1;
      }
      k1 = l + k1;
      int l2 = j + (k + 1 - firstVisible) * barWidth;
      int k2 = 0;
      if (ddzValues[0][k + 1] > 0) {
        k2 = l1 - (ddzValues[0][k + 1] * l1) / ddzMax;
      } else {
        k2 = (Math.abs(ddzValues[0][k + 1]) * i2) / Math.max(1, Math.abs(ddzMin)) + l1;
      }
      k2 = l + k2;
      g.setColor(0xffffff);
      g.drawLine(j2, k1, l2, k2);
    }

    int j3;
    if (selectedIndex < 0)
    {j3 = bars.length - 1;
    } else {
      j3 = selectedIndex + firstVisible;
    }
    int l3 = y + subTop + subHeight + 2;
    int k3 = x + chartX + chartWidth / 2 - 10;
    g.setClip(x, l3, width, AppState.fontHeight);
    g.setColor(0xffffff);
    g.drawString("DDZ: ", k3, l3, 24);
    k3 += AppState.baseFont.stringWidth("DDZ:D");
    try {
      TextUtil.drawText(g, TextUtil.formatFixedOrZero(ddzValues[0][j3], 3), k3, l3 + AppState.fontHeight / 2, 10);
    } catch (Exception _ex) {
    }
  }

  /**
   * Draws the value line from suplValues with a tick at each next point: red and upward for
   * non-negative tick sizes, cyan and downward otherwise, at half the stored size.
   */
  private void drawSupl(Graphics g) {
    int i = x + chartX + barWidth / 2;
    int l = y + subTop + subHeight;
    int i1 = subHeight - 2;
    g.setClip(x, y + subTop, width - chartWidth - 2, subHeight);
    g.setColor(0);
    g.fillRect(x + 1, y + subTop, (width - chartWidth) - 4, subHeight);
    if (suplValues == null || suplValues.length == 0)
    {return;}
    g.setColor(0xff0000);
    // These labels show suplMax and suplMin as they stand before the visible-range recomputation
    // just below.
    TextUtil.drawText(g, TextUtil.formatFixedOrZero(suplMax, 2), x + chartX - 3,
      (l - i1) + 2, 24);
    TextUtil.drawText(g, TextUtil.formatFixedOrZero(suplMin, 2), x + chartX - 3, l - 4, 40);
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    // The range is then rebuilt from the visible rows for the line scaling.
    suplMax = suplMin = suplValues[firstVisible][0];
    for (int j = firstVisible; j < suplValues.length; j++) {
      suplMax = Math.max(suplValues[j][0], suplMax);
      suplMin = Math.min(suplValues[j][0], suplMin);
    }

    int j1 = suplMax - suplMin;
    for (int k = firstVisible; k < suplValues.length - 1; k++) {
      int k1 = i + (k - firstVisible) * barWidth;
      // A value's position is its offset above suplMin as a share of the visible range, measured
      // up from the pane bottom.
      int l1 = l - ((suplValues[k][0] - suplMin) * i1) / j1;
      int i2 = i + (k + 1 - firstVisible) * barWidth;
      int j2 = l - ((suplValues[k + 1][0] - suplMin) * i1) / j1;
      g.setColor(245, 147, 0);
      g.drawLine(k1, l1, i2, j2);
      if (suplValues[k + 1][1] >= 0) {
        g.setColor(255, 0, 0);
      } else {
        g.setColor(0, 255, 255);
      }
      g.drawLine(i2, j2, i2, j2 - suplValues[k + 1][1] / 2);
    }

    int k2;
    if (selectedIndex < 0)
    {k2 = bars.length - 1;
    } else {
      k2 = selectedIndex + firstVisible;
    }
    int k3 = y + subTop + subHeight + 2;
    int l2 = x + chartX + chartWidth / 2 - 10;
    g.setClip(x, k3, width, AppState.fontHeight);
    g.setColor(0xffffff);
    g.drawString("SUPL: ", l2, k3, 24);
    l2 += AppState.baseFont.stringWidth("SUPL:");
    try {
      TextUtil.drawText(g, TextUtil.formatFixedOrZero(suplValues[k2][0], 2), l2, k3 + AppState.fontHeight / 2, 10);
    } catch (Exception _ex) {
    }
  }

  /**
   * Draws the mean, upper and lower band, multiplying the price range by 10 to match the stored
   * scale; segments ending on a 0 entry are skipped. When a bar is selected, its three values are
   * written below the sub pane, spaced 7 or 8 characters depending on AppState.isConnected.
   */
  private void drawBollinger(Graphics g) {
    int ai[] = {
      0xffffff, 0xffff00, 0xff00ff
    };
    g.setClip(x + chartX, y + chartTop, chartWidth, mainHeight);
    for (int i = 0; i < ai.length; i++) {
      if (bars.length < 26)
      {continue;}
      g.setColor(ai[i]);
      // Row 26 is the first band row that recalcAll fills.
      int j = Math.max(firstVisible, 26);
      int k = x + chartX + (j - firstVisible) * barWidth + barOffset;
      int l = y +
        valueToY(bollingerValues[j][i] - minPrice * 10,
        maxPrice * 10 - minPrice * 10);
      for (int i1 = j; i1 < bars.length; i1++) {
        int j1 = x + chartX + (i1 - firstVisible) * barWidth + barOffset;
        int k1 = y +
          valueToY(bollingerValues[i1][i] - minPrice * 10,
          maxPrice * 10 - minPrice * 10);
        if (bollingerValues[i1][i] > 0)
        {g.drawLine(k, l, j1, k1);}
        k = j1;
        l = k1;
      }

    }

    if (selectedIndex != -1) {
      g.setClip(x, (y + subTop + subHeight) - 0 + 2, width,
        height - (subTop + subHeight));
      g.setColor(0);
      g.fillRect(x, (y + subTop + subHeight) - 0 + 2, width,
        height - (subTop + subHeight));
      String as[] = {
        "M:", "U:", "L:"
      };
      int l1 = x + 5;
      int i2 = (y + subTop + subHeight) - 0 + 2;
      for (int j2 = 0; j2 < 3; j2++) {
        g.setColor(ai[j2]);
        g.drawString(as[j2], l1, i2 + 1, 20);
        l1 += AppState.baseFont.stringWidth(as[j2]);
        TextUtil.drawText(g, TextUtil.formatOrDash(bollingerValues[selectedIndex + firstVisible][j2], 3), l1, i2 + (AppState.fontHeight - TextUtil.charHeight) / 2, 20);
        if (AppState.isConnected)
        {l1 += TextUtil.charWidth * 7;
        } else {
          l1 += TextUtil.charWidth << 3;
        }
      }

    }
  }

  /**
   * Normalises both series to one shared range over the visible rows except the last, so rows
   * still 0 count toward the minimum. Example: a range of 1000 to 9000, subHeight 80 and a value
   * of 5000 put the point 40 px above the bottom.
   */
  private void drawWr(Graphics g) {
    if (wrValues == null)
    {return;}
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    int i = 0;
    int k = 0x7fffffff;
    for (int l = firstVisible; l < wrValues.length - 1; l++) {
      if (i < wrValues[l][0])
      {i = wrValues[l][0];}
      if (i < wrValues[l][1])
      {i = wrValues[l][1];}
      if (k > wrValues[l][0])
      {k = wrValues[l][0];}
      if (k > wrValues[l][1])
      {k = wrValues[l][1];}
    }

    int l1 = i - k;
    if (l1 == 0)
    {l1 = 1;}
    for (int i2 = firstVisible; i2 < wrValues.length - 1; i2++) {
      int i1 = x + chartX + (i2 - firstVisible) * barWidth + barOffset;
      int j1 = x + chartX + (i2 + 1 - firstVisible) * barWidth + barOffset;
      g.setColor(0xffffff);
      g.drawLine(i1, y + subTop + subHeight - (subHeight * (wrValues[i2][0] - k)) / l1, j1, y +
        subTop + subHeight - (subHeight * (wrValues[i2 + 1][0] - k)) / l1);
      g.setColor(0xffff00);
      g.drawLine(i1, y + subTop + subHeight - (subHeight * (wrValues[i2][1] - k)) / l1, j1, y +
        subTop + subHeight - (subHeight * (wrValues[i2 + 1][1] - k)) / l1);
    }

    g.setClip(x, y + subTop, (width - chartWidth) - 2, subHeight);
    g.setColor(0);
    g.fillRect(x + 1, y + subTop, (width - chartWidth) - 4, subHeight);
    g.setColor(255, 255, 82);
    int j2 = (y + subTop) - 0 + 2;
    TextUtil.drawText(g, TextUtil.formatOrDash(i, 2), x + chartX - 3, j2, 24);
    j2 = subHeight - 2;
    j2 = (y + subTop + j2) - 0;
    TextUtil.drawText(g, TextUtil.formatFixed(k, 2), x + chartX - 3, j2, 40);
    j2 = subHeight / 2 - 2;
    j2 = (y + subTop + j2) - 0;
    TextUtil.drawText(g, TextUtil.formatOrDash((i + k) / 2, 2), x + chartX - 3, j2, 10);
    if (selectedIndex != -1) {
      int k2 = selectedIndex + firstVisible;
      int l2 = (y + subTop) - 0 + subHeight + 2;
      int j3 = x + chartX;
      g.setClip(x, l2, width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(x, l2, width, AppState.fontHeight);
      g.setColor(0xcccc41);
      g.drawString("WR1: ", j3, l2, 20);
      j3 += AppState.baseFont.stringWidth("WR1: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(wrValues[k2][0], 2), j3, l2 + AppState.fontHeight / 2, 6);
      j3 += TextUtil.charWidth * 7;
      g.drawString("WR2: ", j3, l2, 20);
      j3 += AppState.baseFont.stringWidth("WR2: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(wrValues[k2][1], 2), j3, l2 + AppState.fontHeight / 2, 6);
    }
  }

  /**
   * Uses the same shared-range scaling as drawWr, but draws column 0 only from bar 50 and column 1
   * only from bar 60, where computeIndicator starts filling them.
   */
  private void drawDma(Graphics g) {
    if (dddValues == null)
    {return;}
    g.setClip(x + chartX, y + subTop, chartWidth, subHeight);
    int i = 0;
    int k = 0x7fffffff;
    for (int l = firstVisible; l < dddValues.length - 1; l++) {
      if (i < dddValues[l][0])
      {i = dddValues[l][0];}
      if (i < dddValues[l][1])
      {i = dddValues[l][1];}
      if (k > dddValues[l][0])
      {k = dddValues[l][0];}
      if (k > dddValues[l][1])
      {k = dddValues[l][1];}
    }

    int l1 = i - k;
    if (l1 == 0)
    {l1 = 1;}
    for (int i2 = firstVisible; i2 < dddValues.length - 1; i2++) {
      int i1 = x + chartX + (i2 - firstVisible) * barWidth + barOffset;
      int j1 = x + chartX + (i2 + 1 - firstVisible) * barWidth + barOffset;
      if (i2 >= 50) {
        g.setColor(0xffffff);
        g.drawLine(i1, y + subTop + subHeight - (subHeight * (dddValues[i2][0] - k)) / l1,
          j1, y + subTop + subHeight - (subHeight * (dddValues[i2 + 1][0] - k)) / l1);
        if (i2 >= 60) {
          g.setColor(0xffff00);
          g.drawLine(i1, y + subTop + subHeight - (subHeight * (dddValues[i2][1] - k)) / l1,
            j1, y + subTop + subHeight - (subHeight * (dddValues[i2 + 1][1] - k)) / l1);
        }
      }
    }

    g.setClip(x, y + subTop, (width - chartWidth) - 2, subHeight);
    g.setColor(0);
    g.fillRect(x + 1, y + subTop, (width - chartWidth) - 4, subHeight);
    g.setColor(255, 255, 82);
    int j2 = (y + subTop) - 0 + 2;
    TextUtil.drawText(g, TextUtil.formatOrDash(i, 2), x + chartX - 3, j2, 24);
    j2 = subHeight - 2;
    j2 = (y + subTop + j2) - 0;
    TextUtil.drawText(g, TextUtil.formatFixed(k, 2), x + chartX - 3, j2, 40);
    j2 = subHeight / 2 - 2;
    j2 = (y + subTop + j2) - 0;
    TextUtil.drawText(g, TextUtil.formatOrDash((i + k) / 2, 2), x + chartX - 3, j2, 10);
    if (selectedIndex != -1) {
      int k2 = selectedIndex + firstVisible;
      int l2 = (y + subTop) - 0 + subHeight + 2;
      int j3 = x + chartX;
      g.setClip(x, l2, width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(x, l2, width, AppState.fontHeight);
      g.setColor(0xcccc41);
      g.drawString("DDD: ", j3, l2, 20);
      j3 += AppState.baseFont.stringWidth("DDD: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(dddValues[k2][0], 2), j3, l2 + AppState.fontHeight / 2, 6);
      j3 += TextUtil.charWidth * 7;
      g.drawString("AMA: ", j3, l2, 20);
      j3 += AppState.baseFont.stringWidth("AMA: ");
      TextUtil.drawText(g, TextUtil.formatOrDash(dddValues[k2][1], 2), j3, l2 + AppState.fontHeight / 2, 6);
    }
  }

  /**
   * Builds one value string and one colour per label row for the selected bar, then draws them as
   * a boxed list. Past row 5, the rows depend on dataKind. For 0 they are the scaled column 6, the
   * change percent and a percent against baseVolume. For 1 they are the price change, column 7,
   * its change and the volume change.
   */
  private void drawInfoPanel(Graphics g) {
    // Both arrays are sized from shortLabels, which has 10 entries only after dataKind 1 swapped
    // in longLabels, so s[9] exists only then.
    String s[] = new String[shortLabels.length];
    int ai[] = new int[shortLabels.length];
    if (selectedIndex == -1)
    {return;}
    int i = selectedIndex + firstVisible;
    if (i > maValues.length - 1)
    {i = maValues.length - 1;}
    // The time key loses its first two characters; with useTimeText the stored label is used
    // instead.
    s[0] = String.valueOf(bars[i][0]);
    s[0] = s[0].substring(2, s[0].length());
    if (useTimeText)
    {s[0] = timeLabels[i];}
    s[1] = TextUtil.formatOrDash(bars[i][1], decimals);
    s[2] = TextUtil.formatOrDash(bars[i][2], decimals);
    s[3] = TextUtil.formatOrDash(bars[i][3], decimals);
    s[4] = TextUtil.formatOrDash(bars[i][4], decimals);
    s[5] = String.valueOf(volumes[i]);
    ai[0] = 0xffffff;
    ai[1] = signalColor(i, 1);
    ai[2] = signalColor(i, 2);
    ai[3] = signalColor(i, 3);
    ai[4] = signalColor(i, 4);
    ai[5] = 0xffff00;
    if (dataKind == 0) {
      if (bars[i][6] == 0)
      {s[6] = "-";
      } else {
        s[6] = String.valueOf(bars[i][6]);
        // When column 6 is not 0, six zeros are appended to its text.
        s[6] += "000000";
      }
      ai[6] = 65535;
      if (i > 0) {
        if (bars[i][4] - bars[i - 1][4] == 0) {
          s[7] = "0.00%";
        } else {
          s[7] = TextUtil.formatPercent(bars[i][4], bars[i - 1][4]);
        }
        ai[7] = TextUtil.diffColor(bars[i][4], bars[i - 1][4]);
      } else {
        s[7] = "";
        ai[7] = 0;
      }
      if (baseVolume == 0) {
        s[8] = "-";
        ai[8] = 0xffffff;
      } else {
        s[8] = TextUtil.formatPercent((int) volumes[i] + baseVolume, baseVolume);
        ai[8] = 0xffffff;
      }
    } else {
      if (i > 0) {
        s[6] = TextUtil.formatOrDash(bars[i][4] - bars[i - 1][4], decimals);
        ai[6] = TextUtil.diffColor(bars[i][4], bars[i - 1][4]);
        s[7] = String.valueOf(bars[i][7]);
        ai[7] = 0xffff00;
        s[8] = String.valueOf(bars[i][7] - bars[i - 1][7]);
        ai[8] = TextUtil.signColor(bars[i][7] - bars[i - 1][7]);
        s[9] = String.valueOf(volumes[i] - volumes[i - 1]);
        ai[9] = TextUtil.signColor((int) (volumes[i] - volumes[i - 1]));
      } else {
        s[6] = "0";
        ai[6] = 0xffffff;
        s[7] = String.valueOf(bars[i][7]);
        ai[7] = 0xffff00;
        s[8] = "0";
        ai[8] = 0xffffff;
        s[9] = "0";
        ai[9] = 0xffffff;
      }
    }
    int j = chartTop;
    int k = AppState.fontHeight * shortLabels.length + 4;
    int l = TextUtil.charWidth * 10 + 3;
    int i1 = x + l + selectedIndex * barWidth + barOffset;
    int j1 = 0;
    // The panel goes to the left edge when the selected slot's position is past a third of
    // chartWidth beyond the panel width; otherwise it goes to the right edge.
    if (i1 > l + chartWidth / 3)
    {j1 = 0;
    } else {
      j1 = width - l;
    }
    // In mode 9 the panel is clipped to the main pane, because the sub pane holds the signal text.
    if (mode == 9) {
      g.setClip(x, y + chartTop, width, mainHeight);
    } else {
      g.setClip(x + j1, (y + chartTop) - 1, l, super.height);
    }
    g.setColor(0x404040);
    g.fillRect(x + 1 + j1, y + chartTop, l - 2, k + 1);
    g.setColor(0xa0a0a0);
    g.drawRect(x + j1, (y + chartTop) - 1, l - 1, k + 1);
    j += 2;
    for (int k1 = 0; k1 < shortLabels.length; k1++) {
      // Rows 5 and 6 can be long numbers. Below 7 characters they are drawn as they are; otherwise
      // they are shortened to 5 characters next to a table cell with code 13 (7 to 9 characters)
      // or 14.
      if (k1 != 5 && k1 != 6) {
        g.setColor(0xffffff);
        g.drawString(shortLabels[k1], j1 + 2, y + j, 20);
        g.setColor(ai[k1]);
        TextUtil.drawText(g, s[k1], l + j1 - 2, y + j + (AppState.fontHeight - TextUtil.charHeight) / 2, 24);
        j += AppState.fontHeight;
      } else {
        g.setColor(0xffffff);
        g.drawString(shortLabels[k1], j1 + 2, y + j, 20);
        g.setColor(ai[k1]);
        if (s[k1].length() < 7) {
          TextUtil.drawText(g, s[k1], l + j1 - 2, y + j + (AppState.fontHeight - TextUtil.charHeight) / 2, 24);
        } else if (s[k1].length() < 10) {
          StockUtils.drawTableCell(g, ((l + j1 - 2) + 3) - AppState.smallFontSize, ((y +
            j + (AppState.fontHeight - TextUtil.charHeight) / 2) - 2), 3, 13, 1);
          TextUtil.drawText(g, shortenNumber(s[k1], 5), ((l + j1 - 2) -
            AppState.smallFontSize) + 3, y + j + (AppState.fontHeight - TextUtil.charHeight) / 2, 24);
        } else {
          StockUtils.drawTableCell(g, ((l + j1 - 2) + 3) - AppState.smallFontSize, ((y +
            j + (AppState.fontHeight - TextUtil.charHeight) / 2) - 2), 3, 14, 1);
          TextUtil.drawText(g, shortenNumber(s[k1], 5), ((l + j1 - 2) -
            AppState.smallFontSize) + 3, y + j + (AppState.fontHeight - TextUtil.charHeight) / 2, 24);
        }
        j += AppState.fontHeight;
      }
      // Stops once rows run past the main pane in mode 9, or past the component height; & binds
      // before ||.
      if (mode == 9 & j >= mainHeight || j > super.height)
      {return;}
    }

  }

  /**
   * Rescales a digit string by inserting a decimal point: 4 digits from the end, or 8 once it has
   * i + 5 or more characters. It then keeps the first i characters and drops a trailing point or a
   * trailing .0. Examples with i = 4: 123456 becomes 12.3456 and then 12.3; 100000 becomes 10.0
   * and then 10; 1234567890 becomes 12.3. Callers pass at least 5 characters, which the 4-digit
   * split needs.
   */
  private static String shortenNumber(String s, int i) {
    s = s.trim();
    int j = s.length();
    if (j < i + 5) {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(s.substring(0, j - 4)).append(".").append(s.substring(j - 4, j));
      s = stringbuffer.toString();
      stringbuffer = new StringBuffer();
      stringbuffer.append(s.substring(0, i));
      s = stringbuffer.toString();
      // When neither trim applies, stringbuffer still holds the i-character prefix, and that is
      // what is returned.
      if (s.charAt(i - 1) == '.') {
        stringbuffer = new StringBuffer();
        stringbuffer.append(s.substring(0, i - 1));
      } else if (s.charAt(i - 1) == '0' && s.charAt(i - 2) == '.') {
        stringbuffer = new StringBuffer();
        stringbuffer.append(s.substring(0, i - 2));
      }
      return stringbuffer.toString();
    } else {
      StringBuffer stringbuffer1 = new StringBuffer();
      stringbuffer1.append(s.substring(0, j - 8)).append(".").append(s.substring(j - 8, j));
      s = stringbuffer1.toString();
      stringbuffer1 = new StringBuffer();
      stringbuffer1.append(s.substring(0, i));
      s = stringbuffer1.toString();
      if (s.charAt(i - 1) == '.') {
        stringbuffer1 = new StringBuffer();
        stringbuffer1.append(s.substring(0, i - 1));
      } else if (s.charAt(i - 1) == '0' && s.charAt(i - 2) == '.') {
        stringbuffer1 = new StringBuffer();
        stringbuffer1.append(s.substring(0, i - 2));
      }
      return stringbuffer1.toString();
    }
  }

  /**
   * Colour for bar i's column j, compared against the previous close, or against the bar's own
   * open for the first bar, via TextUtil.diffColor.
   */
  private int signalColor(int i, int j) {
    if (i == 0)
    {return TextUtil.diffColor(bars[i][j], bars[i][1]);
    } else {
      return TextUtil.diffColor(bars[i][j], bars[i - 1][4]);
    }
  }

  /**
   * Maps an offset above minPrice, out of span, into the main pane, leaving 8 px at the top and 9
   * at the bottom. Example: chartTop 20, mainHeight 173 and span 200 map offset 0 to 184, offset
   * 100 to 184 - 78 = 106 and offset 200 to 28. The result is relative; callers add y.
   */
  private int valueToY(int i, int j) {
    return chartTop + mainHeight - 8 - 1 - (i * (mainHeight - 16 - 1)) / j;
  }

  /**
   * Maps a volume against the maximum onto the sub pane, with 0 at its bottom row. Example: subTop
   * 194, subHeight 86, max 1000 and volume 500 give 279 - 500 * 85 / 1000 = 237. The product is
   * taken in long before the division.
   */
  private int volumeToY(long l, long l1) {
    return subTop + subHeight - 1 - (int) ((l * (long) (subHeight - 1)) / l1);
  }

  /**
   * Takes a target slot relative to firstVisible and either selects it, scrolls one bar, or
   * reports an edge by returning true. A target of -1 or -2 scrolls left and selects slot 0, or
   * returns true at bar 0. A target past the window scrolls right and selects slot visibleBars
   * while bars remain. With width below 160 or a target below -2 it changes nothing. Example: 120
   * bars, 49 slots, firstVisible 60, target 50: firstVisible becomes 61; from 70 it returns true.
   */
  private boolean moveSelection(int i) {
    if (bars == null || bars.length == 0)
    {return false;}
    int j = Math.max(0, bars.length - visibleBars);
    if (width < 160 || i < -2)
    {return false;}
    if (i == -1 || i == -2) {
      if (firstVisible == 0)
      {return true;}
      firstVisible--;
      i = 0;
    } else
    if (i > bars.length - j) {
      if (firstVisible + i < bars.length && i != visibleBars) {
        firstVisible++;
        i = visibleBars;
      } else
      if (i >= bars.length - j) {
        return true;
      }
    }
    selectedIndex = i;
    return false;
  }

  /**
   * Drops the bars so the next loadKlines is treated as a first load and re-lays out; indicator
   * arrays stay until recomputed.
   */
  public final void clearData() {
    bars = (int[][]) null;
    selectedIndex = -1;
  }

  /**
   * Like clearData; with flag true, the following layout starts once at bar 0.
   */
  public final void clearForReset(boolean flag) {
    bars = (int[][]) null;
    selectedIndex = -1;
    resetOnLoad = flag;
  }

  /**
   * With nothing selected, selects the newest bar's slot. From slot 0 the step is forced to 1, so
   * the target is -1, which scrolls left instead of being rejected as below -2. Returns true only
   * when moveSelection reports the left edge and at least 150 bars are loaded.
   */
  public final boolean moveCursorLeft(int i) {
    if (bars == null)
    {return false;}
    if (selectedIndex == 0)
    {i = 1;}
    if (selectedIndex < 0) {
      selectedIndex = bars.length - firstVisible - 1;
    } else
    if (moveSelection(selectedIndex - i)) {
      if (bars.length < 150)
      {return false;}
      return true;
    }
    return false;
  }

  /**
   * Returns true when moveSelection reports the right edge. From slot 0 the step is forced to 1;
   * with nothing selected, the target is counted from -1.
   */
  public final boolean moveCursorRight(int i) {
    if (bars == null)
    {return false;}
    if (selectedIndex == 0)
    {i = 1;}
    if (moveSelection(selectedIndex + i))
    {return true;}
    else
    {return false;}
  }

  /**
   * Sets the slot width without calling layoutChart, so visibleBars and barOffset keep their old
   * values until the next layout.
   */
  public final void setWideBars(int i) {
    barWidth = 8;
  }

  public final void init() {}

  /**
   * Clears the selection, widens slots by 2 up to a cap that depends on AppState.isConnected, and
   * re-lays out, which scrolls to the newest bars. Starting from 4, widths reach 16 when connected
   * and 8 otherwise.
   */
  public final void zoomIn() {
    if (bars == null)
    {return;}
    selectedIndex = -1;
    if (AppState.isConnected) {
      if (barWidth < 15)
      {barWidth += 2;}
    }
    else
    if (barWidth < 7)
    {barWidth += 2;}
    layoutChart(true);
  }

  /**
   * Clears the selection and narrows slots by 2. From 16, widths fall to 4 when connected;
   * otherwise, from 8 they fall to 2.
   */
  public final void zoomOut() {
    if (bars == null)
    {return;}
    selectedIndex = -1;
    if (AppState.isConnected) {
      if (barWidth > 5)
      {barWidth -= 2;}
    }
    else
    if (barWidth > 3)
    {barWidth -= 2;}
    layoutChart(true);
  }

  /**
   * Acts on the first set flag in the order 2, 3, 0, 1, 5, 6, 4. Flag 2 moves the selection one
   * slot left, selecting the newest bar when none is selected, and flag 3 moves it one slot right.
   * Flags 0 and 1 zoom, and 5, 6 and 4 post scrollStep + 7, + 8 and + 6. The left edge with at
   * least 150 bars posts scrollStep + 4, and the right edge posts scrollStep + 5.
   */
  public final void handleKeys(boolean aflag[]) {
    if (aflag[2]) {
      if (bars == null)
      {return;}
      if (selectedIndex == -1) {
        selectedIndex = bars.length - firstVisible - 1;
        return;
      }
      if (moveSelection(selectedIndex - 1)) {
        if (bars.length < 150)
        {return;} else
        {postEvent(scrollStep + 4);
          return;
        }
      }
    } else if (aflag[3]) {
      if (bars == null)
      {return;}
      if (moveSelection(selectedIndex + 1)) {
        postEvent(scrollStep + 5);
        return;
      }
    } else if (aflag[0])
    {zoomIn();
    } else if (aflag[1])
    {zoomOut();
    } else if (aflag[5])
    {postEvent(scrollStep + 7);
    } else if (aflag[6])
    {postEvent(scrollStep + 8);
    } else if (aflag[4])
    {postEvent(scrollStep + 6);
}
  }

  /**
   * Moves the selection two more slots in the released direction; edge results are ignored here.
   */
  public final void handleKeyRelease(boolean aflag[]) {
    if (aflag[2])
    {moveSelection(selectedIndex - 2);
    } else if (aflag[3])
    {moveSelection(selectedIndex + 2);
}
  }

  /**
   * Remembers the press x for pointerDragged and selects the slot under it, counted in barWidth
   * steps from chartX. Example: 10 px right of chartX with barWidth 4 gives slot 2.
   */
  public final void pointerPressed(int i, int j) {
    if (bars == null)
    {return;}
    if (plotArea.contains(i, j)) {
      dragStartX = i;
      moveSelection((i - chartX) / barWidth);
    }
  }

  /**
   * A release inside the plot within 400 ms of the last recorded release returns early without
   * updating lastClickTime; a release outside clears the selection.
   */
  public final void pointerReleased(int i, int j) {
    if (plotArea.contains(i, j) && System.currentTimeMillis() - lastClickTime < 400L)
    {return;}
    if (!plotArea.contains(i, j))
    {selectedIndex = -1;}
    lastClickTime = System.currentTimeMillis();
  }

  /**
   * Each drag event scrolls 3 bars: older when the pointer is right of the press point, newer
   * otherwise. dragStartX is not updated, so direction is judged against the press. Clamping at
   * bar 0 posts scrollStep + 4 when at least 150 bars exist, and otherwise returns early. Running
   * past the end clamps to bars.length - chartWidth / barWidth - 1 and posts scrollStep + 5.
   * Otherwise the selection is cleared.
   */
  public final void pointerDragged(int i, int j) {
    if (bars == null)
    {return;}
    if (plotArea.contains(i, j)) {
      int k = i - dragStartX;
      firstVisible -= k <= 0 ? -3 : 3;
      if (firstVisible < 0) {
        firstVisible = 0;
        if (bars.length < 150)
        {return;} else
        {postEvent(scrollStep + 4);
}
      }
      int l = chartWidth / barWidth;
      if (bars != null && firstVisible + l >= bars.length) {
        firstVisible = Math.max(0, (bars.length - l) - 1);
        postEvent(scrollStep + 5);
      }
      selectedIndex = -1;
    }
  }

  /**
   * Time key of the oldest bar, or 0 unless at least two bars are loaded.
   */
  public final int getFirstDate() {
    if (bars != null && bars.length > 1 && bars[1] != null)
    {return bars[0][0];
    } else
    {return 0;
}
  }

  /**
   * Splits the packed key into bit fields of 6, 5, 5, 4 and 12 bits from the low end. It prints
   * the second field, a colon and the first field, each padded to two digits. Example: (14 << 6) |
   * 5 = 901 prints 14:05.
   */
  private String formatDate(int i) {
    int ai[] = new int[5];
    ai[0] = i & 0x3f;
    ai[1] = i >>> 6 & 0x1f;
    ai[2] = i >>> 11 & 0x1f;
    ai[3] = i >>> 16 & 0xf;
    ai[4] = i >>> 20 & 0xfff;
    StringBuffer stringbuffer = new StringBuffer();
    stringbuffer.append(twoDigits(ai[1])).append(":").append(twoDigits(ai[0]));
    return stringbuffer.toString();
  }

  /**
   * Pads a single digit with a leading zero: 7 gives 07, and 12 stays 12.
   */
  private static String twoDigits(int i) {
    if (i < 10) {
      StringBuffer stringbuffer = new StringBuffer("0").append(i);
      return stringbuffer.toString();
    } else {
      return Integer.toString(i);
    }
  }

  /**
   * Keeps the leading i digits of l, as counted by computeRemainderPairs, or pads with zeros up to
   * i digits. Example: 12345 with i 3 gives 123, and with i 7 gives 1234500.
   */
  private long scaleDecimal(long l, int i) {
    int k = computeRemainderPairs(l);
    if (k > i) {
      long l1 = l;
      for (int j = k - i; j > 0; j--) {
        l1 /= 10L;
      }

      return l1;
    }
    if (k < i) {
      return multiplyByPowerOfTen(l, i - k);
    } else {
      return l;
    }
  }

  /**
   * Counts 1 for a positive value, then one more for each division by ten while the value is above
   * 10. Example: 12345 gives 5, through 1234, 123, 12 and 1. Zero and negative values give 0.
   */
  private static int computeRemainderPairs(long l) {
    int i = 0;
    if (l > 0L)
    {i++;}
    while (l > 10L) {
      l /= 10L;
      i++;
    }
    return i;
  }

  /**
   * Multiplies by ten i times. An i of 0 or less returns l unchanged, and overflow wraps as long
   * arithmetic does.
   */
  private static long multiplyByPowerOfTen(long l, int i) {
    for (int j = i; j > 0; j--)
    {l *= 10L;}

    return l;
  }
}
