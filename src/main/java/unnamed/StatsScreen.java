/*
 * Paints a stats panel on a cleared, framed area, picking one of many fixed layouts from mode,
 * subMode and AppState.isBusy and filling it with the texts, colours and cells that callers
 * supplied through the set methods. The setters store array references as given and paint reads
 * them at fixed indices, so each array must be long enough for the layout that shows it, and later
 * changes by the caller appear on the next paint. Mode 0 and modes 7/27 draw label or item
 * columns; every other mode needs labels and then, by subMode, draws ranked pairs, a split chart,
 * a table, caption grids or score rows. Some layout state is shared across helpers: drawChartLeft
 * writes chartRowHeight for drawChartValues, and the chart panels rewrite chartStep while fitting
 * lines. Key flags and taps inside the configured area post events offset from actionBase and ask
 * the canvas to redraw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatsScreen extends ScreenBase
{

   /**
    * Base id for posted events; the constructor sets it to 2000, and taps, first-key presses and
    * second-key presses post base + 1, + 2 and + 3.
    */
   private int actionBase;
   /**
    * Row pitch for the label and item columns; the constructor replaces this initial value with a
    * height-based size.
    */
   private int rowHeight = AppState.mediumFontSize + 2;
   /**
    * Row pitch for the subMode 6 grid layouts; the constructor likewise recomputes it.
    */
   private int rowSpacing = AppState.mediumFontSize + 2;
   /**
    * Top-level layout selector read by paint: 0 and the pair 7/27 have their own branches, and
    * every other value goes to the subMode switch that requires labels.
    */
   private int mode = 0;
   /**
    * Sub-layout selector whose meaning depends on mode; values with no matching case leave only
    * the cleared, framed area.
    */
   private int subMode = 0;
   /**
    * Label strings read at fixed indices 0 to 12 by the mode-0 layouts and by subMode 2, so the
    * array needs at least 13 entries there; labelColors is read at the same indices.
    */
   private String labels[] = null;
   private int labelColors[] = null;
   /**
    * Interleaved texts for subMode 0: entry 2i is the name drawn in pairColors[i] and entry 2i+1
    * is its value anchored on the right, so it holds two entries per colour.
    */
   private String pairTexts[] = null;
   private int pairColors[] = null;
   /**
    * Vertical gap between rank rows in subMode 0, recomputed on every paint from the half-panel
    * height.
    */
   private int rowStep = 0;
   /**
    * Rows of three strings for subMode 3: a label, a middle text coloured by tableColorsA and a
    * right-hand text coloured by tableColorsB, both colour arrays indexed by absolute row.
    */
   private String tableRows[][] = null;
   private int tableColorsA[] = null;
   private int tableColorsB[] = null;
   private String captions[] = null;
   private int captionColors[] = null;
   /**
    * Interleaved name/value texts paired with leftColors (the first two arguments of
    * setChartData); drawChartValues and the bottom chart halves read them.
    */
   private String leftPairs[];
   /**
    * Interleaved name/value texts paired with rightColors; drawChartLeft reads them, and the top
    * chart halves read entry 19, so they need at least 20 entries there.
    */
   private String leftValues[];
   private int leftColors[];
   private int rightColors[];
   /**
    * Per-row spacing for the chart lists, written by drawChartLeft and reused by drawChartValues
    * within the same paint.
    */
   private int chartRowHeight = 0;
   /**
    * Numbers for the left-hand texts of drawGridLeft, read at indices 0 to 5 and passed through
    * TextUtil.formatRatePercent.
    */
   private int levelValues[];
   /**
    * Rows of three strings for subMode 5: a left text, an integer code 0 to 3 written as text that
    * picks a cell and a colour, and a right-hand text.
    */
   private String scoreRows[][];
   /**
    * Label pair for the top chart half: entry 0 is the title beside the rank mark and entry 1 is a
    * total that ratioText and the overflow check parse as an integer.
    */
   private String topLabels[];
   /**
    * Short texts laid out in a grid next to the top chart title in a fixed colour; bottomExtras
    * play the same role in the lower or right chart area.
    */
   private String topExtras[];
   private String bottomLabels[];
   private String bottomExtras[];
   /**
    * Gap in pixels between chart text lines, rewritten by each fitting loop in the chart panel
    * methods before it is used.
    */
   private int chartStep = 1;
   /**
    * Four texts for the first two rows of modes 7 and 27, read as pairs 0/1 and 2/3, with
    * itemColors giving one colour per pair.
    */
   private String itemTexts[];
   private int itemColors[];
   /**
    * Per-row labels for mode 7/27 subMode 0; valueTexts and valueColors fill the same places in
    * subMode 1.
    */
   private String itemLabels[];
   private int itemLabelColors[];
   private String valueTexts[];
   private int valueColors[];
   /**
    * Width of the right-hand panel in subMode 1; it starts at 100 and becomes 15 character widths
    * once paint sees AppState.isConnected, and nothing here sets it back.
    */
   private int panelWidth = 100;

   /**
    * Sizes rows from the configured height with a floor tied to the medium font, then lets
    * AppState.isBusy override both pitches. With config.height 260 and mediumFontSize 16,
    * rowHeight is 260/13 = 20 (floor 18) and rowSpacing is 260/12 - 1 = 20 (floor 19); when busy
    * they become 37 and 43.
    */
   public StatsScreen(int i)
   {
      super(AppState.navButtonF);
      actionBase = 2000;
      subMode = 0;
      mode = 0;
      rowHeight = config.height / 13;
      if(rowHeight < AppState.mediumFontSize + 2)
         rowHeight = AppState.mediumFontSize + 2;
      // The busy override comes after the floor, so a small height can give a busy pitch below the
      // floor: config.height 100 gives rowHeight 14.
      if(AppState.isBusy)
         rowHeight = config.height / 7;
      rowSpacing = config.height / 12 - 1;
      if(rowSpacing < AppState.mediumFontSize + 3)
         rowSpacing = AppState.mediumFontSize + 3;
      if(AppState.isBusy)
         rowSpacing = config.height / 6;
   }

   public final void setMode(int i)
   {
      mode = i;
   }

   public final void setSubMode(int i)
   {
      subMode = i;
   }

   public final int getSubMode()
   {
      return subMode;
   }

   /**
    * Setters keep the caller's array references and check no lengths, so any later change to those
    * arrays shows on the next paint.
    */
   public final void setLabels(String texts[], int colors[])
   {
      labels = texts;
      labelColors = colors;
   }

   public final void setPairs(String texts[], int colors[])
   {
      pairTexts = texts;
      pairColors = colors;
   }

   /**
    * The first pair of arguments becomes leftPairs/leftColors, read by drawChartValues, and the
    * second becomes leftValues/rightColors, read by drawChartLeft.
    */
   public final void setChartData(String pairs[], int pairColorsIn[], String values[], int valueColorsIn[])
   {
      leftPairs = pairs;
      leftColors = pairColorsIn;
      leftValues = values;
      rightColors = valueColorsIn;
   }

   /**
    * Title and overflow texts for the two chart halves; topLabels and bottomLabels each need two
    * entries once their chart half draws.
    */
   public final void setChartTexts(String topLabelsIn[], String topExtrasIn[], String bottomLabelsIn[], String bottomExtrasIn[])
   {
      topLabels = topLabelsIn;
      topExtras = topExtrasIn;
      bottomLabels = bottomLabelsIn;
      bottomExtras = bottomExtrasIn;
   }

   /**
    * The table is kept by reference, and drawTable may copy a label into the first visible row,
    * which changes the caller's array.
    */
   public final void setTableData(String rows[][], int colorsA[], int colorsB[])
   {
      tableRows = rows;
      tableColorsA = colorsA;
      tableColorsB = colorsB;
   }

   /**
    * Captions are read at indices 0 to 11 by the grid and score layouts; captionColors supplies
    * colours only for captions 1 and 3.
    */
   public final void setCaptions(String texts[], int colors[])
   {
      captions = texts;
      captionColors = colors;
   }

   /**
    * Supplies the mode 7/27 texts: itemTexts and itemColors for the top two rows, itemLabels for
    * subMode 0 and valueTexts for subMode 1, each label array with a parallel colour array.
    */
   public final void setItems(String texts[], int colors[], String labelTexts[], int labelColorsIn[], String values[], int valueColorsIn[])
   {
      itemTexts = texts;
      itemColors = colors;
      itemLabels = labelTexts;
      itemLabelColors = labelColorsIn;
      valueTexts = values;
      valueColors = valueColorsIn;
   }

   /**
    * Needs at least six entries once drawGridLeft shows the level texts.
    */
   public final void setLevels(int levels[])
   {
      levelValues = levels;
   }

   /**
    * Score rows for subMode 5; they must be set before the busy form of that layout is shown.
    */
   public final void setScoreRows(String rows[][])
   {
      scoreRows = rows;
   }

   /**
    * Clears the area to colour 0, draws the frame, then picks a layout from mode, subMode and
    * AppState.isBusy; each branch returns when its layout is done, so one call draws only one
    * layout.
    */
   public final void paint(Graphics g)
   {
      g.setFont(AppState.baseFont);
      // The clip is set to this screen's own rectangle first so the fill and the frame stay inside
      // it; later layouts that reset the clip use the same box.
      g.setClip(x, y, width, height);
      g.setColor(0);
      g.fillRect(x, y, width, height);
      g.setColor(12582912);
      // drawRect covers one pixel more than its size, so width - 2 and height - 1 put the right
      // edge one pixel inside the fill and the bottom edge on the fill's last row.
      g.drawRect(x, y, width - 2, height - 1);
      if(mode == 0)
      {
         // Mode 0 shows nothing beyond the frame until setLabels has been called.
         if(labels == null)
            return;
         // Only subMode 0 has a mode-0 layout; any other subMode reaches the return after this
         // block with just the frame.
         if(subMode == 0)
            if(AppState.isBusy)
            {
               // Busy form: a divider at mid-width splits the labels into a left column of six
               // rows and a right column of seven.
               g.setColor(16711680);
               g.drawLine(x + width / 2 - 1, y, x + width / 2 - 1, y + height);
               int i = 0;
               StockUtils.drawTableCell(g, x + 1, y + 2, 7, 14, 2);
               // The left column steps rowHeight + 4 per row while the right column steps plain
               // rowHeight; the label loops use the same steps so each text lines up with its
               // cell. With rowHeight 20 the left rows start at 2, 26, 50, 74, 98 and 122.
               int rowY = 2 + (rowHeight + 4);
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 3, 2);
               rowY += rowHeight + 4;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 5, 2);
               rowY += rowHeight + 4;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 7, 3);
               rowY += rowHeight + 4;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 2);
               rowY += rowHeight + 4;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 1, 12, 1);
               // Right column: three cells side by side in its first row, each one smallFontSize
               // further right, then one row per rowHeight.
               StockUtils.drawTableCell(g, x + width / 2 + 1, y + 2, 1, 13, 1);
               StockUtils.drawTableCell(g, x + width / 2 + 1 + AppState.smallFontSize, y + 2, 2, 3, 1);
               StockUtils.drawTableCell(g, x + width / 2 + 1 + (AppState.smallFontSize << 1), y + 2, 1, 14, 1);
               rowY = 2 + rowHeight;
               StockUtils.drawTableCell(g, x + width / 2 + 1, y + rowY, 2, 1, 3);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + width / 2 + 1, y + rowY, 2, 6, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + width / 2 + 1, y + rowY, 2, 4, 4);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + width / 2 + 1, y + rowY, 2, 8, 2);
               // The last three right-column rows also get a cell at the far right, which is why
               // labels 10 to 12 below end smallFontSize further left.
               StockUtils.drawTableCell(g, (x + width) - AppState.smallFontSize - 2, y + rowY, 2, 14, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + width / 2 + 1, y + rowY, 2, 10, 2);
               StockUtils.drawTableCell(g, (x + width) - AppState.smallFontSize - 2, y + rowY, 2, 14, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + width / 2 + 1, y + rowY, 2, 12, 2);
               StockUtils.drawTableCell(g, (x + width) - AppState.smallFontSize - 2, y + rowY, 2, 14, 1);
               if(labels != null)
               {
                  g.setClip(x, y, width, height);
                  // Text starts at 4 while cells start at 2, so labels sit two pixels lower than
                  // their cells; the anchors passed are the MIDP Graphics values TOP|RIGHT (24)
                  // and TOP|LEFT (20).
                  int textY = 4;
                  for(int idx = 0; idx < 6; idx++)
                  {
                     g.setColor(labelColors[idx]);
                     // Label 3 ends smallFontSize further left to make room for a cell drawn after
                     // it; labels of seven or more characters are shortened with truncateText and
                     // get a different cell from shorter ones.
                     if(idx == 3)
                        if(labels[idx].length() >= 7)
                        {
                           TextUtil.drawText(g, truncateText(labels[idx]), (x + width / 2) - 4 - AppState.smallFontSize, y + textY, 24);
                           StockUtils.drawTableCell(g, (x + width / 2) - 4 - AppState.smallFontSize, y + textY - 2, 3, 14, 1);
                        } else
                        {
                           TextUtil.drawText(g, labels[idx], (x + width / 2) - 4 - AppState.smallFontSize, y + textY, 24);
                           StockUtils.drawTableCell(g, (x + width / 2) - 4 - AppState.smallFontSize, y + textY - 2, 3, 13, 1);
                        }
                     else
                        TextUtil.drawText(g, labels[idx], (x + width / 2) - 4, y + textY, 24);
                     textY += rowHeight + 4;
                  }

                  // The right column restarts at the top: labels 6 to 9 fill its first four rows
                  // and labels 10 to 12 the last three.
                  textY = 4;
                  for(int idx = 6; idx < 10; idx++)
                  {
                     g.setColor(labelColors[idx]);
                     TextUtil.drawText(g, labels[idx], (x + width) - 4, y + textY, 24);
                     textY += rowHeight;
                  }

                  textY++;
                  for(int idx = 10; idx < 13; idx++)
                  {
                     g.setColor(labelColors[idx]);
                     TextUtil.drawText(g, labels[idx], ((x + width) - AppState.smallFontSize) - 4, y + textY, 24);
                     textY += rowHeight;
                  }

               }
               return;
            } else
            {
               // Single-column form: the same cells as the busy left and right columns are stacked
               // in one column, split into groups of 6, 4 and 3 rows by two dotted rules, and each
               // later row is drawn only while its top stays within height.
               int i = 0;
               StockUtils.drawTableCell(g, x + 1, y + 2, 7, 14, 2);
               int rowY = 2 + rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 3, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 5, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 7, 3);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 1, 12, 1);
               // The nested checks stop the cell rows at the first one whose top would pass the
               // panel height; the label loops below do not check, and the clip set before them
               // hides any text past the bottom.
               if((rowY += rowHeight) <= height)
               {
                  g.setColor(12582912);
                  // A dotted rule made of one-pixel lines every third pixel across the inner
                  // width; rowY then moves one pixel past it, and the label loops add the same
                  // pixel so text stays level with its cells.
                  for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
                     g.drawLine(dotX, y + rowY, dotX, y + rowY);

                  rowY++;
                  if(rowY <= height)
                  {
                     StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 13, 1);
                     StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 2, 3, 1);
                     StockUtils.drawTableCell(g, x + 1 + (AppState.smallFontSize << 1), y + rowY, 1, 14, 1);
                     if((rowY += rowHeight) <= height)
                     {
                        StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 1, 3);
                        if((rowY += rowHeight) <= height)
                        {
                           StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 6, 2);
                           if((rowY += rowHeight) <= height)
                           {
                              StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 4, 4);
                              if((rowY += rowHeight) <= height)
                              {
                                 g.setColor(12582912);
                                 for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
                                    g.drawLine(dotX, y + rowY, dotX, y + rowY);

                                 rowY++;
                                 if(rowY <= height)
                                 {
                                    StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 8, 2);
                                    StockUtils.drawTableCell(g, (x + width) - AppState.smallFontSize - 2, y + rowY, 2, 14, 1);
                                    if((rowY += rowHeight) <= height)
                                    {
                                       StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 10, 2);
                                       StockUtils.drawTableCell(g, (x + width) - AppState.smallFontSize - 2, y + rowY, 2, 14, 1);
                                       if((rowY += rowHeight) <= height)
                                       {
                                          StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 12, 2);
                                          StockUtils.drawTableCell(g, (x + width) - AppState.smallFontSize - 2, y + rowY, 2, 14, 1);
                                          int nextY;
                                          if((nextY = rowY + rowHeight) <= height)
                                             ;
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
               // Same grouping as the cells: labels 0 to 5, 6 to 9 and 10 to 12, with textY++
               // between groups matching the one-pixel rules; label 3 again gets truncation and a
               // trailing cell.
               if(labels != null)
               {
                  g.setClip(x, y, width, height);
                  int textY = 4;
                  for(int idx = 0; idx < 6; idx++)
                  {
                     g.setColor(labelColors[idx]);
                     if(idx == 3)
                        if(labels[idx].length() >= 7)
                        {
                           TextUtil.drawText(g, truncateText(labels[idx]), ((x + width) - 4) - AppState.smallFontSize, y + textY, 24);
                           StockUtils.drawTableCell(g, ((x + width) - 4) - AppState.smallFontSize, y + textY - 2, 3, 14, 1);
                        } else
                        {
                           TextUtil.drawText(g, labels[idx], ((x + width) - 4) - AppState.smallFontSize, y + textY, 24);
                           StockUtils.drawTableCell(g, ((x + width) - 4) - AppState.smallFontSize, y + textY - 2, 3, 13, 1);
                        }
                     else
                        TextUtil.drawText(g, labels[idx], (x + width) - 4, y + textY, 24);
                     textY += rowHeight;
                  }

                  textY++;
                  for(int idx = 6; idx < 10; idx++)
                  {
                     g.setColor(labelColors[idx]);
                     TextUtil.drawText(g, labels[idx], (x + width) - 4, y + textY, 24);
                     textY += rowHeight;
                  }

                  textY++;
                  for(int idx = 10; idx < 13; idx++)
                  {
                     g.setColor(labelColors[idx]);
                     TextUtil.drawText(g, labels[idx], ((x + width) - AppState.smallFontSize) - 4, y + textY, 24);
                     textY += rowHeight;
                  }

               }
               return;
            }
         return;
      }
      // Modes 7 and 27 share one layout, chosen by subMode 0 or 1 and then by AppState.isBusy;
      // they do not read labels, and any other subMode draws only the frame.
      if(mode == 7 || mode == 27)
         switch(subMode)
         {
         case 0: // '\0'
            // Busy form: a left column of six rows stepping rowHeight + 3 and a right column of
            // seven rows stepping rowHeight from mid-width.
            if(AppState.isBusy)
            {
               int i = 0;
               StockUtils.drawTableCell(g, x + 1, y + 2, 3, 10, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + 2, 7, 9, 1);
               int rowY = 2 + (rowHeight + 3);
               StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 9, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 7, 10, 1);
               rowY += rowHeight + 3;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 1, 2, 1);
               rowY += rowHeight + 3;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 5, 2);
               rowY += rowHeight + 3;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 3, 2);
               rowY += rowHeight + 3;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 6, 2);
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + 2, 3, 1, 2);
               rowY = 2 + rowHeight;
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + rowY, 2, 16, 1);
               StockUtils.drawTableCell(g, x + 1 + width / 2 + AppState.smallFontSize, y + rowY, 3, 2, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + rowY, 7, 1, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + rowY, 7, 3, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + rowY, 7, 11, 1);
               StockUtils.drawTableCell(g, x + 1 + width / 2 + AppState.smallFontSize, y + rowY, 7, 3, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + rowY, 7, 5, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + rowY, 7, 7, 2);
               // The first two rows each show a pair: itemTexts[2i] anchored five character widths
               // left of itemTexts[2i+1], both in itemColors[i]. itemLabels 0 to 3 fill the rest
               // of the left column and index 4 onward runs down the right column, so itemLabels
               // needs at least four entries and itemLabelColors must be as long as itemLabels.
               if(itemTexts != null)
               {
                  int textY = 4;
                  for(int idx = 0; idx < 2; idx++)
                  {
                     g.setColor(itemColors[idx]);
                     TextUtil.drawText(g, itemTexts[idx << 1], ((x + width / 2) - 4) - TextUtil.charWidth * 5, y + textY, 24);
                     TextUtil.drawText(g, itemTexts[(idx << 1) + 1], (x + width / 2) - 4, y + textY, 24);
                     textY += rowHeight + 3;
                  }

                  for(int idx = 0; idx < 4; idx++)
                  {
                     g.setColor(itemLabelColors[idx]);
                     TextUtil.drawText(g, itemLabels[idx], (x + width / 2) - 4, y + textY, 24);
                     textY += rowHeight + 3;
                  }

                  int rightY = 4;
                  for(int idx = 4; idx < itemLabels.length; idx++)
                  {
                     g.setColor(itemLabelColors[idx]);
                     TextUtil.drawText(g, itemLabels[idx], (x + width) - 4, y + rightY, 24);
                     rightY += rowHeight;
                  }

               }
               return;
            } else
            {
               // Single-column form: rows grouped 4, 5 and 4 by two dotted rules, with no height
               // check, so the clip set with the frame hides rows past the bottom.
               int i = 0;
               StockUtils.drawTableCell(g, x + 1, y + 2, 3, 10, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + 2, 7, 9, 1);
               int rowY = 2 + rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 9, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 7, 10, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 1, 2, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 5, 2);
               rowY += rowHeight;
               g.setColor(12582912);
               for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
                  g.drawLine(dotX, y + rowY, dotX, y + rowY);

               rowY++;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 3, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 6, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 1, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 16, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 3, 2, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 7, 1, 2);
               rowY += rowHeight;
               g.setColor(12582912);
               for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
                  g.drawLine(dotX, y + rowY, dotX, y + rowY);

               rowY++;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 7, 3, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 7, 11, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 7, 3, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 7, 5, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 7, 7, 2);
               // Rows 0 and 1 each show itemTexts anchored left after two small-font cells and
               // anchored right at the far edge; itemLabels then take one row each, and the extra
               // pixel after index 1 and 6 matches the dotted rules after the 4th and 9th rows.
               if(itemTexts != null)
               {
                  g.setColor(itemColors[0]);
                  TextUtil.drawText(g, itemTexts[0], x + (AppState.smallFontSize << 1) + 3, y + 4, 20);
                  TextUtil.drawText(g, itemTexts[1], (x + width) - 4, y + 4, 24);
                  int textY = 4 + rowHeight;
                  g.setColor(itemColors[1]);
                  TextUtil.drawText(g, itemTexts[2], x + (AppState.smallFontSize << 1) + 3, y + textY, 20);
                  TextUtil.drawText(g, itemTexts[3], (x + width) - 4, y + textY, 24);
                  textY += rowHeight;
                  for(int idx = 0; idx < itemLabels.length; idx++)
                  {
                     g.setColor(itemLabelColors[idx]);
                     TextUtil.drawText(g, itemLabels[idx], (x + width) - 4, y + textY, 24);
                     textY += rowHeight;
                     if(idx == 1 || idx == 6)
                        textY++;
                  }

               }
               return;
            }

         // Same frames as subMode 0 with different cells, and valueTexts/valueColors take the
         // place of itemLabels/itemLabelColors.
         case 1: // '\001'
            if(AppState.isBusy)
            {
               int i = 0;
               StockUtils.drawTableCell(g, x + 1, y + 2, 3, 10, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + 2, 7, 9, 1);
               int rowY = 2 + (rowHeight + 3);
               StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 9, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 7, 10, 1);
               rowY += rowHeight + 3;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 1, 2, 1);
               rowY += rowHeight + 3;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 5, 2);
               rowY += rowHeight + 3;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 2);
               rowY += rowHeight + 3;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 1, 12, 1);
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + 2, 3, 11, 2);
               rowY = 2 + rowHeight;
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + rowY, 7, 12, 1);
               StockUtils.drawTableCell(g, x + 1 + width / 2 + AppState.smallFontSize, y + rowY, 1, 6, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + rowY, 3, 5, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + rowY, 3, 7, 1);
               StockUtils.drawTableCell(g, x + 1 + width / 2 + AppState.smallFontSize, y + rowY, 2, 11, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + rowY, 3, 8, 1);
               StockUtils.drawTableCell(g, x + 1 + width / 2 + AppState.smallFontSize, y + rowY, 2, 11, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + rowY, 1, 3, 1);
               StockUtils.drawTableCell(g, x + 1 + width / 2 + AppState.smallFontSize, y + rowY, 7, 13, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1 + width / 2, y + rowY, 1, 4, 1);
               StockUtils.drawTableCell(g, x + 1 + width / 2 + AppState.smallFontSize, y + rowY, 7, 13, 1);
               // Left column: pairs for rows 0 and 1, then valueTexts 0 to 3; valueTexts from
               // index 4 on run down the right column, so valueTexts needs at least four entries.
               if(itemTexts != null)
               {
                  int textY = 4;
                  for(int idx = 0; idx < 2; idx++)
                  {
                     g.setColor(itemColors[idx]);
                     TextUtil.drawText(g, itemTexts[idx << 1], ((x + width / 2) - 4) - TextUtil.charWidth * 5, y + textY, 24);
                     TextUtil.drawText(g, itemTexts[(idx << 1) + 1], (x + width / 2) - 4, y + textY, 24);
                     textY += rowHeight + 3;
                  }

                  for(int idx = 0; idx < 4; idx++)
                  {
                     g.setColor(valueColors[idx]);
                     TextUtil.drawText(g, valueTexts[idx], (x + width / 2) - 4, y + textY, 24);
                     textY += rowHeight + 3;
                  }

                  int rightY = 4;
                  for(int idx = 4; idx < valueTexts.length; idx++)
                  {
                     g.setColor(valueColors[idx]);
                     TextUtil.drawText(g, valueTexts[idx], (x + width) - 4, y + rightY, 24);
                     rightY += rowHeight;
                  }

               }
               return;
            } else
            {
               int i = 0;
               StockUtils.drawTableCell(g, x + 1, y + 2, 3, 10, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + 2, 7, 9, 1);
               int rowY = 2 + rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 9, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 7, 10, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 1, 2, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 5, 2);
               rowY += rowHeight;
               g.setColor(12582912);
               for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
                  g.drawLine(dotX, y + rowY, dotX, y + rowY);

               rowY++;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 1, 12, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 11, 2);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 7, 12, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 1, 6, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 5, 2);
               rowY += rowHeight;
               g.setColor(12582912);
               for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
                  g.drawLine(dotX, y + rowY, dotX, y + rowY);

               rowY++;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 7, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 2, 11, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 8, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 2, 11, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 3, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 7, 13, 1);
               rowY += rowHeight;
               StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 4, 1);
               StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 7, 13, 1);
               // Same row walk as subMode 0: one extra pixel after valueTexts 1 and 6 keeps the
               // texts level with the cells past each dotted rule.
               if(itemTexts != null)
               {
                  g.setColor(itemColors[0]);
                  TextUtil.drawText(g, itemTexts[0], x + (AppState.smallFontSize << 1) + 3, y + 4, 20);
                  TextUtil.drawText(g, itemTexts[1], (x + width) - 4, y + 4, 24);
                  int textY = 4 + rowHeight;
                  g.setColor(itemColors[1]);
                  TextUtil.drawText(g, itemTexts[2], x + (AppState.smallFontSize << 1) + 3, y + textY, 20);
                  TextUtil.drawText(g, itemTexts[3], (x + width) - 4, y + textY, 24);
                  textY += rowHeight;
                  for(int idx = 0; idx < valueTexts.length; idx++)
                  {
                     g.setColor(valueColors[idx]);
                     TextUtil.drawText(g, valueTexts[idx], (x + width) - 4, y + textY, 24);
                     textY += rowHeight;
                     if(idx == 1 || idx == 6)
                        textY++;
                  }

               }
               return;
            }

         default:
            return;
         }
      // Every remaining layout needs labels to be set, including those that read other arrays,
      // such as the table and the score rows.
      if(labels == null)
         return;
      switch(subMode)
      {
      // Two ranked lists, one per half: a midline and a vertical rule after the rank column, four
      // cells down the left edge, then the pair texts.
      case 0: // '\0'
         g.setColor(12582912);
         g.setClip(x + 1, y + height / 2, (x + width) - 2, y + height / 2);
         g.drawLine(x + 1, y + height / 2, (x + width) - 2, y + height / 2);
         g.setClip(x + 2 + AppState.smallFontSize, y, x + 2 + AppState.smallFontSize, y + height);
         g.drawLine(x + 2 + AppState.smallFontSize, y, x + 2 + AppState.smallFontSize, y + height - 1);
         // Cells are spaced by the configured height left after four medium-font rows, split five
         // ways. With config.height 260 and mediumFontSize 16, cellStep is (260-64)/5 = 39 and the
         // cells sit at 39, 94, 149 and 204.
         int cellStep = (config.height - (AppState.mediumFontSize << 2)) / 5;
         int cellY = cellStep;
         StockUtils.drawTableCell(g, x + 1, y + cellY, 3, 10, 1);
         cellY += cellStep + AppState.mediumFontSize;
         StockUtils.drawTableCell(g, x + 1, y + cellY, 2, 11, 1);
         cellY += cellStep + AppState.mediumFontSize;
         StockUtils.drawTableCell(g, x + 1, y + cellY, 3, 9, 1);
         cellY += cellStep + AppState.mediumFontSize;
         StockUtils.drawTableCell(g, x + 1, y + cellY, 2, 11, 1);
         // Without pairColors only the rules and cells are shown; pairTexts is not checked on its
         // own and must hold two entries per colour.
         if(pairColors == null)
            return;
         g.setClip(x, y, width, height);
         int rankX = x + 4 + AppState.smallFontSize;
         // Spreads five text lines over each half: rowStep is the spare height split five ways and
         // topPad centres what is left after four gaps, with a floor of 1. With height 200 and
         // charHeight 14 the half is 100, rowStep is (100-70)/5 = 6 and topPad is (30-24)/2 = 3.
         rowStep = (height / 2 - 5 * TextUtil.charHeight) / 5;
         int topPad;
         if((topPad = (height / 2 - 5 * TextUtil.charHeight - 4 * rowStep) / 2) <= 0)
            topPad = 1;
         // The upper half takes the first half of pairColors with ranks counting down: for 10
         // colours the ranks shown are 5, 4, 3, 2, 1.
         for(int idx = 0; idx < pairColors.length / 2; idx++)
         {
            g.setColor(12632256);
            TextUtil.drawText(g, (new StringBuffer()).append(pairColors.length / 2 - idx).toString(), rankX, y + (rowStep + TextUtil.charHeight) * idx + topPad, 20);
            TextUtil.drawText(g, (new StringBuffer()).append(pairTexts[(idx << 1) + 1]).toString(), (x + width) - 4, y + (rowStep + TextUtil.charHeight) * idx + topPad, 24);
            g.setColor(pairColors[idx]);
            TextUtil.drawText(g, pairTexts[idx << 1], rankX + TextUtil.charWidth + 5, y + (rowStep + TextUtil.charHeight) * idx + topPad, 20);
         }

         // The lower half takes the rest with ranks counting up from 1; each row is placed by idx
         // - 5, which starts at the lower half's first row when pairColors has 10 entries.
         for(int idx = pairColors.length / 2; idx < pairColors.length; idx++)
         {
            g.setColor(12632256);
            TextUtil.drawText(g, (new StringBuffer()).append(idx - pairColors.length / 2 + 1).toString(), rankX, y + height / 2 + (rowStep + TextUtil.charHeight) * (idx - 5) + topPad, 20);
            TextUtil.drawText(g, (new StringBuffer()).append(pairTexts[(idx << 1) + 1]).toString(), (x + width) - 4, y + height / 2 + (rowStep + TextUtil.charHeight) * (idx - 5) + topPad, 24);
            g.setColor(pairColors[idx]);
            TextUtil.drawText(g, pairTexts[idx << 1], rankX + TextUtil.charWidth + 5, y + height / 2 + (rowStep + TextUtil.charHeight) * (idx - 5) + topPad, 20);
         }

         return;

      // Split chart: the ranked lists go in a right-hand panel (not busy) or in the middle columns
      // under a header (busy), and the chart panels hold titles, totals, ratios and overflow
      // texts.
      case 1: // '\001'
         // Once isConnected is seen, panelWidth stays at 15 character widths for the rest of this
         // screen's life.
         if(AppState.isConnected)
            panelWidth = TextUtil.charWidth * 15;
         g.setClip(x, y, width, height);
         g.setColor(12582912);
         if(!AppState.isBusy)
         {
            g.drawLine(((x + width) - panelWidth + 2) + AppState.smallFontSize, y, ((x + width) - panelWidth + 2) + AppState.smallFontSize, (y + height) - 1);
            g.drawLine((x + width) - panelWidth, y, (x + width) - panelWidth, (y + height) - 1);
            g.drawLine(x + 1, y + height / 2, (x + width) - 2, y + height / 2);
            // In MIDP Graphics stroke style 1 is DOTTED and 0 is SOLID; the two dotted lines sit
            // one medium-font row above and below the midline across the chart area, and the style
            // is restored so later lines are solid.
            g.setStrokeStyle(1);
            g.drawLine(x + 1, (y + height / 2 - AppState.mediumFontSize) - 4, (x + width) - panelWidth, (y + height / 2 - AppState.mediumFontSize) - 4);
            g.drawLine(x + 1, y + height / 2 + AppState.mediumFontSize + 3, (x + width) - panelWidth, y + height / 2 + AppState.mediumFontSize + 3);
            g.setStrokeStyle(0);
         } else
         {
            // Busy frame: a header line mediumFontSize down, a mid-width divider, and dividers at
            // x + 80 and 82 pixels in from the right edge.
            g.drawLine(x, y + AppState.mediumFontSize, (x + width) - 1, y + AppState.mediumFontSize);
            g.drawLine(x + width / 2, y, x + width / 2, y + height);
            g.drawLine(x + 80, y + AppState.mediumFontSize, x + 80, y + height);
            g.drawLine(((x + width) - 80) - 2, y + AppState.mediumFontSize, ((x + width) - 80) - 2, y + height);
         }
         // The clip is opened to the whole screen here; each helper then sets its own clip, except
         // drawRightPanel, which runs after drawMidPanel and draws within the clip that method
         // left.
         g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
         // drawChartLeft must run first: it computes chartRowHeight, which drawChartValues reads
         // without recomputing.
         drawChartLeft(g);
         drawChartValues(g);
         if(!AppState.isBusy)
            drawBottomPanel(g);
         else
         {
            drawMidPanel(g);
            drawRightPanel(g);
         }
         return;

      case 3: // '\003'
         drawTable(g);
         return;

      // Busy puts the labels in two columns through drawCaptionColumn; otherwise drawItemColumn
      // lays out the cells and drawValueColumn the matching texts.
      case 2: // '\002'
         if(AppState.isBusy)
            drawCaptionColumn(g);
         else
         {
            drawItemColumn(g);
            drawValueColumn(g);
         }
         return;

      // Score rows: the busy form fills the whole panel, the other form puts them below six
      // caption rows.
      case 5: // '\005'
         if(AppState.isBusy)
            drawScoreColumnB(g);
         else
            drawScoreColumnA(g);
         return;

      case 6: // '\006'
         if(AppState.isBusy)
            drawGridRight(g);
         else
            drawGridLeft(g);
         return;

      // SubMode 4 shows only the frame.
      case 4: // '\004'
         return;
      }
   }

   /**
    * Draws the cells for the non-busy subMode 2 column in groups of 6, 4 and 3 rows split by two
    * dotted rules, stopping at the first row whose top would pass the panel height;
    * drawValueColumn draws the texts at the same pitch.
    */
   private void drawItemColumn(Graphics g)
   {
      int i = 0;
      StockUtils.drawTableCell(g, x + 1, y + 2, 7, 14, 2);
      int rowY = 2 + rowHeight;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 6, 2);
      rowY += rowHeight;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 3, 2);
      rowY += rowHeight;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 5, 2);
      rowY += rowHeight;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 1, 2);
      rowY += rowHeight;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 16, 1);
      StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 3, 2, 1);
      // Each check returns at the first overflow, so every later rule and cell is skipped as well.
      if((rowY += rowHeight) > height)
         return;
      g.setColor(12582912);
      for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
         g.drawLine(dotX, y + rowY, dotX, y + rowY);

      rowY++;
      if(rowY > height)
         return;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 3, 2);
      if((rowY += rowHeight) > height)
         return;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 5, 2);
      if((rowY += rowHeight) > height)
         return;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 7, 1);
      StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 2, 11, 1);
      if((rowY += rowHeight) > height)
         return;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 8, 1);
      StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 2, 11, 1);
      if((rowY += rowHeight) > height)
         return;
      g.setColor(12582912);
      for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
         g.drawLine(dotX, y + rowY, dotX, y + rowY);

      rowY++;
      if(rowY > height)
         return;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 2);
      if((rowY += rowHeight) > height)
         return;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 10, 1);
      StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 1, 12, 1);
      if((rowY += rowHeight) > height)
         return;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 11, 2);
   }

   /**
    * Busy subMode 2: six cells down the left half stepping rowHeight + 4 and seven down the right
    * half stepping rowHeight, with labels in the same rows; it reads labels and labelColors, not
    * captions.
    */
   private void drawCaptionColumn(Graphics g)
   {
      int i = 0;
      StockUtils.drawTableCell(g, x + 1, y + 2, 7, 14, 2);
      int rowY = 2 + (rowHeight + 4);
      StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 6, 2);
      rowY += rowHeight + 4;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 3, 2);
      rowY += rowHeight + 4;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 1, 5, 2);
      rowY += rowHeight + 4;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 1, 2);
      rowY += rowHeight + 4;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 16, 1);
      StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 3, 2, 1);
      g.setColor(16711680);
      g.drawLine(x + width / 2 - 1, y, x + width / 2 - 1, y + height);
      StockUtils.drawTableCell(g, x + width / 2 + 1, y + 2, 3, 3, 2);
      rowY = 2 + rowHeight;
      StockUtils.drawTableCell(g, x + width / 2 + 1, y + rowY, 3, 5, 2);
      rowY += rowHeight;
      StockUtils.drawTableCell(g, x + width / 2 + 1, y + rowY, 3, 7, 1);
      StockUtils.drawTableCell(g, x + width / 2 + 1 + AppState.smallFontSize, y + rowY, 2, 11, 1);
      rowY += rowHeight;
      StockUtils.drawTableCell(g, x + width / 2 + 1, y + rowY, 3, 8, 1);
      StockUtils.drawTableCell(g, x + width / 2 + 1 + AppState.smallFontSize, y + rowY, 2, 11, 1);
      rowY += rowHeight;
      StockUtils.drawTableCell(g, x + width / 2 + 1, y + rowY, 1, 10, 2);
      rowY += rowHeight;
      StockUtils.drawTableCell(g, x + width / 2 + 1, y + rowY, 1, 10, 1);
      StockUtils.drawTableCell(g, x + width / 2 + 1 + AppState.smallFontSize, y + rowY, 1, 12, 1);
      rowY += rowHeight;
      StockUtils.drawTableCell(g, x + width / 2 + 1, y + rowY, 3, 11, 2);
      // The cells are drawn even without labels; only the texts are skipped.
      if(labels == null)
         return;
      g.setClip(x, y, width, height);
      int textY = 4;
      for(int idx = 0; idx < 6; idx++)
      {
         g.setColor(labelColors[idx]);
         TextUtil.drawText(g, labels[idx], (x + width / 2) - 4, y + textY, 24);
         textY += rowHeight + 4;
      }

      // Labels 6 to 12 share one right-column walk with no extra pixel, since this column has no
      // dotted rules.
      int rightY = 4;
      for(int idx = 6; idx < 10; idx++)
      {
         g.setColor(labelColors[idx]);
         TextUtil.drawText(g, labels[idx], (x + width) - 4, y + rightY, 24);
         rightY = rightY + rowHeight;
      }

      for(int idx = 10; idx < 13; idx++)
      {
         g.setColor(labelColors[idx]);
         TextUtil.drawText(g, labels[idx], (x + width) - 4, y + rightY, 24);
         rightY = rightY + rowHeight;
      }

   }

   /**
    * Draws the list pairing leftValues with rightColors. Both forms give rank 1 to the last entry:
    * busy lists it first with ranks counting up, and the right panel lists entries in order with
    * ranks counting down. leftColors must be set too, because the row height is divided by its
    * length, and a zero length throws ArithmeticException.
    */
   private void drawChartLeft(Graphics g)
   {
      if(rightColors == null)
         return;
      g.setClip(x, y, width, height);
      if(AppState.isBusy)
      {
         int left = x + 82;
         int top = y + AppState.mediumFontSize;
         int i = 0;
         // Row height is the space below the header after one text line per entry, split evenly;
         // each row then sits at chartRowHeight*idx + chartRowHeight/2 + charHeight*idx, centring
         // the text in its share.
         chartRowHeight = (height - AppState.mediumFontSize - leftColors.length * TextUtil.charHeight) / leftColors.length;
         int third;
         // Header cells sit one third and two thirds of the way across the left half less two
         // small-font widths.
         int headerX = third = (width / 2 - (AppState.smallFontSize << 1)) / 3;
         StockUtils.drawTableCell(g, x + headerX, y, 3, 10, 1);
         int secondHeaderX = (third << 1) + AppState.smallFontSize;
         StockUtils.drawTableCell(g, x + secondHeaderX, y, 2, 11, 1);
         for(int idx = 0; idx < rightColors.length; idx++)
         {
            g.setColor(12632256);
            TextUtil.drawText(g, (new StringBuffer()).append(idx + 1).toString(), left + 78 - 3, top + chartRowHeight * idx + chartRowHeight / 2 + TextUtil.charHeight * idx, 24);
            // Reads pairs from the end: with 10 colours, idx 0 shows leftValues[18] and [19] in
            // rightColors[9]; the shift binds looser than the subtraction, so (10-1)<<1 = 18.
            TextUtil.drawText(g, (new StringBuffer()).append(leftValues[(rightColors.length - (idx + 1) << 1) + 1]).toString(), left, top + chartRowHeight * idx + chartRowHeight / 2 + TextUtil.charHeight * idx, 20);
            g.setColor(rightColors[rightColors.length - idx - 1]);
            TextUtil.drawText(g, leftValues[rightColors.length - (idx + 1) << 1], (left + 78) - (TextUtil.charWidth << 1) - 5, top + chartRowHeight * idx + chartRowHeight / 2 + TextUtil.charHeight * idx, 24);
         }

         return;
      }
      // Right-panel form: the upper half of the panel, with a vertical rule after the rank column.
      int left = (x + width) - panelWidth;
      int top = y + 2;
      int panel = panelWidth;
      int half = height / 2;
      // With half 100, 10 entries and charHeight 8, chartRowHeight is (100-80)/10 = 2 and row 3
      // starts at top + 6 + 1 + 24 = top + 31.
      chartRowHeight = (half - leftColors.length * TextUtil.charHeight) / leftColors.length;
      g.setColor(12582912);
      g.drawLine(left + 2 + AppState.smallFontSize, top, left + 2 + AppState.smallFontSize, (top + half) - 1);
      int cellStep;
      // cellStep splits the half height left after four medium rows five ways; the first cell sits
      // cellStep plus two medium rows down, the second two cellSteps plus one medium row below it.
      int cellY = (cellStep = (half - (AppState.mediumFontSize << 2)) / 5) + (AppState.mediumFontSize << 1);
      StockUtils.drawTableCell(g, left + 1, top + cellY, 3, 10, 1);
      StockUtils.drawTableCell(g, left + 1, top + (cellY + ((cellStep << 1) + AppState.mediumFontSize)), 2, 11, 1);
      int textX = left + 4 + (AppState.smallFontSize << 1);
      for(int idx = 0; idx < rightColors.length; idx++)
      {
         g.setColor(12632256);
         TextUtil.drawText(g, (new StringBuffer()).append(rightColors.length - idx).toString(), textX, top + chartRowHeight * idx + chartRowHeight / 2 + TextUtil.charHeight * idx, 24);
         TextUtil.drawText(g, (new StringBuffer()).append(leftValues[(idx << 1) + 1]).toString(), left + panel - 4, top + chartRowHeight * idx + chartRowHeight / 2 + TextUtil.charHeight * idx, 24);
         g.setColor(rightColors[idx]);
         TextUtil.drawText(g, leftValues[idx << 1], textX + TextUtil.charWidth - 2, top + chartRowHeight * idx + chartRowHeight / 2 + TextUtil.charHeight * idx, 20);
      }

   }

   /**
    * Draws the list pairing leftPairs with leftColors, ranks counting up from 1 in entry order, in
    * the lower half of the right panel or, when busy, in the column right of mid-width; it uses
    * chartRowHeight as drawChartLeft left it.
    */
   private void drawChartValues(Graphics g)
   {
      if(leftColors == null)
         return;
      g.setClip(x, y, width, height);
      int left = (x + width) - panelWidth;
      int top = y + height / 2 + 2;
      int panel = panelWidth;
      int half = height / 2;
      int i = 0;
      int textX;
      if(AppState.isBusy)
      {
         // Busy form: the list sits right of mid-width below the header with a fixed 80-pixel
         // panel, and its header cells mirror those of drawChartLeft one half-width over.
         left = x + width / 2;
         top = y + AppState.mediumFontSize;
         panel = 80;
         int third = (width / 2 - (AppState.smallFontSize << 1)) / 3;
         int headerX = width / 2 + third;
         StockUtils.drawTableCell(g, x + headerX, y, 3, 9, 1);
         int secondHeaderX = width / 2 + (third << 1) + AppState.smallFontSize;
         StockUtils.drawTableCell(g, x + secondHeaderX, y, 2, 11, 1);
         textX = width / 2 + (TextUtil.charWidth << 1);
      } else
      {
         // Right-panel form: the lower half, with the same rule and two cells as the upper half.
         g.setColor(12582912);
         g.drawLine(left + 2 + AppState.smallFontSize, top, left + 2 + AppState.smallFontSize, (top + half) - 1);
         int cellStep;
         int cellY = (cellStep = (half - (AppState.mediumFontSize << 2)) / 5) + (AppState.mediumFontSize << 1);
         StockUtils.drawTableCell(g, left + 1, top + cellY, 3, 9, 1);
         StockUtils.drawTableCell(g, left + 1, top + (cellY + ((cellStep << 1) + AppState.mediumFontSize)), 2, 11, 1);
         textX = left + 4 + (AppState.smallFontSize << 1);
      }
      for(int idx = 0; idx < leftColors.length; idx++)
      {
         g.setColor(12632256);
         TextUtil.drawText(g, (new StringBuffer()).append(idx + 1).toString(), textX, top + chartRowHeight * idx + chartRowHeight / 2 + TextUtil.charHeight * idx, 24);
         TextUtil.drawText(g, (new StringBuffer()).append(leftPairs[(idx << 1) + 1]).toString(), left + panel - 4, top + chartRowHeight * idx + chartRowHeight / 2 + TextUtil.charHeight * idx, 24);
         g.setColor(leftColors[idx]);
         TextUtil.drawText(g, leftPairs[idx << 1], textX + TextUtil.charWidth - 2, top + chartRowHeight * idx + chartRowHeight / 2 + TextUtil.charHeight * idx, 20);
      }

   }

   /**
    * Non-busy chart area left of the panel: an icon in each half and a midline, then the top half
    * laid upward from the midline and the bottom half downward, each with a title row, a value and
    * total, a ratio row at the far end and a grid of extra texts.
    */
   private void drawBottomPanel(Graphics g)
   {
      g.setClip(x, y, width, height);
      g.setColor(38, 38, 38);
      int chartWidth = width - panelWidth;
      // Both icons reach 69 pixels across and about 32 down from their corner, so the -35 and -18
      // offsets put them about centred in the chart width and in each half.
      drawTitleIcon(g, (x - 35) + chartWidth / 2, (y + height / 4) - 18);
      drawLogoIcon(g, (x - 35) + chartWidth / 2, (y + height / 2 + height / 4) - 18);
      g.setColor(16711680);
      g.drawLine(x, y + height / 2, (x + chartWidth) - 2, y + height / 2);
      int i = 0;
      int j = 0;
      if(topLabels != null)
      {
         chartStep = 1;
         // rows is fixed from a one-pixel gap before chartStep is widened. With half 100 and
         // mediumFontSize 16, rows is 100/17 = 5, step 4 gives 100-24-80 = -4, so chartStep ends
         // at 3, pad at (100-18-80)/2 = 1 and lineStep at 19.
         int rows = (height / 2) / (chartStep + AppState.mediumFontSize);
         while(true)
         {
            // grow the line gap until the rows no longer fit, then step back one
            if(height / 2 - chartStep * (rows + 1) - rows * AppState.mediumFontSize < 0)
            {
               chartStep--;
               int pad = (height / 2 - chartStep * (rows + 1) - rows * AppState.mediumFontSize) / 2;
               int lineStep = chartStep + AppState.mediumFontSize;
               // The title row is one lineStep above the midline, in rightColors[9]: the rank, a
               // circle round it when not connected (drawArc over 0 to 360 degrees), topLabels[0],
               // then leftValues[19] ended at valueX by subtracting its length in character
               // widths, which treats every character as charWidth wide.
               g.setColor(rightColors[9]);
               TextUtil.drawText(g, "1", x + 6, (y + height / 2 - lineStep) + 2, 20);
               if(!AppState.isConnected)
               {
                  g.drawArc(x + 3, ((y + height / 2 - lineStep) + TextUtil.charHeight / 2) - 3, TextUtil.charHeight + 1, TextUtil.charHeight + 1, 0, 360);
                  TextUtil.drawText(g, topLabels[0], x + TextUtil.charWidth * 3, (y + height / 2 - lineStep) + 2, 20);
                  g.setColor(255, 255, 82);
                  // valueX depends on connection state: 11 character widths into a centred
                  // 15-character block, or 5 into a centred 8-character block.
                  int valueX = x + (chartWidth - TextUtil.charWidth * 15 - AppState.smallFontSize) / 2 + TextUtil.charWidth * 11;
                  TextUtil.drawText(g, leftValues[19], valueX - leftValues[19].length() * TextUtil.charWidth, (y + height / 2 - lineStep) + 2, 20);
               } else
               {
                  g.setColor(255, 255, 82);
                  int valueX = x + (chartWidth - (TextUtil.charWidth << 3) - AppState.smallFontSize) / 2 + TextUtil.charWidth * 5;
                  TextUtil.drawText(g, leftValues[19], valueX - leftValues[19].length() * TextUtil.charWidth, (y + height / 2 - lineStep) + 2, 20);
               }
               g.setColor(138, 138, 138);
               // topLabels[1] is anchored on its right just before a small cell at the chart
               // area's right edge.
               TextUtil.drawText(g, topLabels[1], (x + chartWidth) - 6 - AppState.smallFontSize, (y + height / 2 - lineStep) + 2, 24);
               StockUtils.drawTableCell(g, (x + chartWidth) - 3 - AppState.smallFontSize, y + height / 2 - lineStep, 1, 1, 1);
               // The ratio row sits at the far end of the half, rows line steps above the midline
               // less pad, followed by a cell, a slash and another cell.
               TextUtil.drawText(g, ratioText(leftValues[19], topLabels[1]), (x + chartWidth) - (AppState.smallFontSize << 1) - 4 - TextUtil.charWidth, ((y + height / 2 - rows * lineStep) - pad) + 2, 24);
               StockUtils.drawTableCell(g, (x + chartWidth) - (AppState.smallFontSize << 1) - 2 - TextUtil.charWidth, (y + height / 2 - rows * lineStep) - pad, 3, 2, 1);
               TextUtil.drawText(g, "/", (x + chartWidth) - AppState.smallFontSize - 3, ((y + height / 2 - rows * lineStep) - pad) + 2, 24);
               StockUtils.drawTableCell(g, (x + chartWidth) - AppState.smallFontSize - 2, (y + height / 2 - rows * lineStep) - pad, 1, 1, 1);
               if(topExtras != null)
               {
                  // Extra texts fill a grid of perRow columns five character widths wide over rows
                  // - 1 lines, starting two lines above the midline, each anchored at the right
                  // end of its column.
                  int perRow = chartWidth / (TextUtil.charWidth * 5);
                  for(int idx = 0; idx < perRow * (rows - 1); idx++)
                  {
                     // When the extras run out, a trailing ellipsis appears only if the total in
                     // topLabels[1], parsed as an int, is larger than the count already shown.
                     if(idx >= topExtras.length)
                     {
                        if(Integer.parseInt(topLabels[1]) > idx)
                           TextUtil.drawText(g, "...", (x - 5) + (idx % perRow + 1) * (chartWidth / perRow), ((y - pad) + height / 2 + 2) - lineStep * (idx / perRow % rows + 2), 24);
                        break;
                     }
                     g.setColor(0, 255, 0);
                     // If the extras fill or nearly fill the grid (length at least capacity - 1),
                     // the last three slots become one ellipsis at slot capacity - 3. With perRow
                     // 4 and rows 5 the capacity is 16, so from 15 extras on, slots 13 to 15
                     // become a single ellipsis at 13.
                     if(topExtras.length >= perRow * (rows - 1) - 1 && idx >= perRow * (rows - 1) - 3)
                     {
                        if(idx == perRow * (rows - 1) - 3)
                           TextUtil.drawText(g, "...", (x - 5) + (idx % perRow + 1) * (chartWidth / perRow), ((y - pad) + height / 2 + 2) - lineStep * (idx / perRow % rows + 2), 24);
                     } else
                     {
                        TextUtil.drawText(g, topExtras[idx], (x - 5) + (idx % perRow + 1) * (chartWidth / perRow), ((y - pad) + height / 2 + 2) - lineStep * (idx / perRow % rows + 2), 24);
                     }
                  }

               }
               // Leaves the fitting loop; the bottom half is fitted again from chartStep 1.
               break;
            }
            chartStep++;
         }
      }
      if(bottomLabels != null)
      {
         // Mirror of the top half: the title row starts chartStep below the midline in
         // leftColors[0], the value is leftPairs[1], the ratio row is the last line and the extras
         // grid runs downward from the second line.
         chartStep = 1;
         int rows = (height / 2) / (chartStep + AppState.mediumFontSize);
         while(true)
         {
            if(height / 2 - chartStep * (rows + 1) - rows * AppState.mediumFontSize < 0)
            {
               chartStep--;
               int pad = (height / 2 - chartStep * (rows + 1) - rows * AppState.mediumFontSize) / 2;
               int lineStep = chartStep + AppState.mediumFontSize;
               g.setColor(leftColors[0]);
               TextUtil.drawText(g, "1", x + 6, y + height / 2 + chartStep + 2, 20);
               if(!AppState.isConnected)
               {
                  g.drawArc(x + 3, (y + height / 2 - 3) + chartStep + TextUtil.charHeight / 2, TextUtil.charHeight + 1, TextUtil.charHeight + 1, 0, 360);
                  TextUtil.drawText(g, bottomLabels[0], x + TextUtil.charWidth * 3, y + height / 2 + chartStep + 2, 20);
                  g.setColor(255, 255, 82);
                  int valueX = x + (chartWidth - TextUtil.charWidth * 15 - AppState.smallFontSize) / 2 + TextUtil.charWidth * 11;
                  TextUtil.drawText(g, leftPairs[1], valueX - leftPairs[1].length() * TextUtil.charWidth, y + height / 2 + chartStep + 2, 20);
               } else
               {
                  g.setColor(255, 255, 82);
                  int valueX = x + (chartWidth - (TextUtil.charWidth << 3) - AppState.smallFontSize) / 2 + TextUtil.charWidth * 5;
                  TextUtil.drawText(g, leftPairs[1], valueX - leftPairs[1].length() * TextUtil.charWidth, y + height / 2 + chartStep + 2, 20);
               }
               g.setColor(138, 138, 138);
               TextUtil.drawText(g, bottomLabels[1], (x + chartWidth) - 6 - AppState.smallFontSize, y + height / 2 + chartStep + 2, 24);
               StockUtils.drawTableCell(g, (x + chartWidth) - 3 - AppState.smallFontSize, y + height / 2 + chartStep, 1, 1, 1);
               TextUtil.drawText(g, ratioText(leftPairs[1], bottomLabels[1]), (x + chartWidth) - (AppState.smallFontSize << 1) - 4 - TextUtil.charWidth, y + height / 2 + (rows - 1) * lineStep + pad + 2, 24);
               StockUtils.drawTableCell(g, (x + chartWidth) - (AppState.smallFontSize << 1) - 2 - TextUtil.charWidth, y + height / 2 + (rows - 1) * lineStep + pad, 3, 2, 1);
               TextUtil.drawText(g, "/", (x + chartWidth) - AppState.smallFontSize - 3, y + height / 2 + (rows - 1) * lineStep + pad + 2, 24);
               StockUtils.drawTableCell(g, (x + chartWidth) - AppState.smallFontSize - 2, y + height / 2 + (rows - 1) * lineStep + pad, 1, 1, 1);
               if(bottomExtras != null)
               {
                  int perRow = chartWidth / (TextUtil.charWidth * 5);
                  for(int idx = 0; idx < perRow * (rows - 1); idx++)
                  {
                     if(idx >= bottomExtras.length)
                     {
                        if(Integer.parseInt(bottomLabels[1]) > idx)
                        {
                           TextUtil.drawText(g, "...", (x - 5) + (idx % perRow + 1) * (chartWidth / perRow), y + pad + height / 2 + 2 + lineStep * (idx / perRow % rows + 1), 24);
                           return;
                        }
                        return;
                     }
                     g.setColor(255, 82, 82);
                     if(bottomExtras.length >= perRow * (rows - 1) - 1 && idx >= perRow * (rows - 1) - 3)
                     {
                        if(idx == perRow * (rows - 1) - 3)
                           TextUtil.drawText(g, "...", (x - 5) + (idx % perRow + 1) * (chartWidth / perRow), y + pad + height / 2 + 2 + lineStep * (idx / perRow % rows + 1), 24);
                     } else
                     {
                        TextUtil.drawText(g, bottomExtras[idx], (x - 5) + (idx % perRow + 1) * (chartWidth / perRow), y + pad + height / 2 + 2 + lineStep * (idx / perRow % rows + 1), 24);
                     }
                  }

                  return;
               }
               return;
            }
            chartStep++;
         }
      }
   }

   private void drawMidPanel(Graphics g)
   {
      g.setClip(x, y, width, height);
      g.setColor(38, 38, 38);
      int left = x;
      int top = y;
      int chartWidth = width - panelWidth;
      int areaHeight = height;
      if(AppState.isBusy)
      {
         top = y + AppState.mediumFontSize;
         chartWidth = 80;
         areaHeight = height - AppState.mediumFontSize;
      }
      // A single icon centred in the column's height below the header.
      drawTitleIcon(g, (left - 35) + chartWidth / 2, (top + areaHeight / 2) - 18);
      if(topLabels != null)
      {
         chartStep = 1;
         int rows = areaHeight / (chartStep + AppState.mediumFontSize);
         while(true)
         {
            if(areaHeight - chartStep * (rows + 1) - rows * AppState.mediumFontSize < 0)
            {
               chartStep--;
               int pad = (areaHeight - chartStep * (rows + 1) - rows * AppState.mediumFontSize) / 2;
               int lineStep = chartStep + AppState.mediumFontSize;
               g.setColor(rightColors[9]);
               TextUtil.drawText(g, "1", left + 6, top + chartStep + 2, 20);
               if(!AppState.isConnected)
                  g.drawArc(left + 3, (top - 3) + chartStep + TextUtil.charHeight / 2, TextUtil.charHeight + 1, TextUtil.charHeight + 1, 0, 360);
               TextUtil.drawText(g, topLabels[0], left + TextUtil.charWidth * 3, top + chartStep + 2, 20);
               g.setColor(255, 255, 82);
               // The value row is one text height plus 4 pixels below the title row; here
               // leftValues[19] is anchored on its left rather than measured.
               int valueY = TextUtil.charHeight + 4;
               TextUtil.drawText(g, leftValues[19], left + 6, top + valueY + chartStep + 2, 20);
               g.setColor(138, 138, 138);
               TextUtil.drawText(g, topLabels[1], (left + chartWidth) - 6 - AppState.smallFontSize, top + valueY + chartStep + 2, 24);
               StockUtils.drawTableCell(g, (left + chartWidth) - 3 - AppState.smallFontSize, top + valueY + chartStep, 1, 1, 1);
               TextUtil.drawText(g, ratioText(leftValues[19], topLabels[1]), (left + chartWidth) - (AppState.smallFontSize << 1) - 4 - TextUtil.charWidth, top + (rows - 1) * lineStep + pad + 2, 24);
               StockUtils.drawTableCell(g, (left + chartWidth) - (AppState.smallFontSize << 1) - 2 - TextUtil.charWidth, top + (rows - 1) * lineStep + pad, 3, 2, 1);
               TextUtil.drawText(g, "/", (left + chartWidth) - AppState.smallFontSize - 3, top + (rows - 1) * lineStep + pad + 2, 24);
               StockUtils.drawTableCell(g, (left + chartWidth) - AppState.smallFontSize - 2, top + (rows - 1) * lineStep + pad, 1, 1, 1);
               if(topExtras != null)
               {
                  // perRow is 80/(5 charWidth): with charWidth 6 that is 2 columns of 40 pixels,
                  // and the title and value rows leave rows - 2 lines for the grid.
                  int perRow = chartWidth / (TextUtil.charWidth * 5);
                  for(int idx = 0; idx < perRow * (rows - 2); idx++)
                  {
                     if(idx >= topExtras.length)
                     {
                        if(Integer.parseInt(topLabels[1]) > idx)
                        {
                           TextUtil.drawText(g, "...", (left - 5) + (idx % perRow + 1) * (chartWidth / perRow), top + pad + 2 + lineStep * (idx / perRow % rows + 2), 24);
                           return;
                        }
                        return;
                     }
                     g.setColor(0, 255, 0);
                     if(topExtras.length >= perRow * (rows - 2) - 1 && idx >= perRow * (rows - 2) - 3)
                     {
                        if(idx == perRow * (rows - 2) - 3)
                           TextUtil.drawText(g, "...", (left - 5) + (idx % perRow + 1) * (chartWidth / perRow), top + pad + 2 + lineStep * (idx / perRow % rows + 2), 24);
                     } else
                     {
                        TextUtil.drawText(g, topExtras[idx], (left - 5) + (idx % perRow + 1) * (chartWidth / perRow), top + pad + 2 + lineStep * (idx / perRow % rows + 2), 24);
                     }
                  }

                  return;
               }
               return;
            }
            chartStep++;
         }
      }
   }

   /**
    * Busy chart column for the bottom-half texts at a fixed x + 240, 80 pixels wide; it mirrors
    * drawMidPanel with bottomLabels, leftPairs[1] and leftColors[0] and sets no clip of its own.
    */
   private void drawRightPanel(Graphics g)
   {
      int left = x + 240;
      int top = y + AppState.mediumFontSize;
      int areaHeight = height - AppState.mediumFontSize;
      // 40 is half the column width and 35 about half the icon's width, so the icon sits near the
      // column's centre.
      int iconX = (left - 35) + 40;
      int iconY = (top + areaHeight / 2) - 18;
      g.setColor(38, 38, 38);
      drawLogoIcon(g, iconX, iconY);
      if(bottomLabels != null)
      {
         chartStep = 1;
         int rows = areaHeight / (chartStep + AppState.mediumFontSize);
         while(true)
         {
            if(areaHeight - chartStep * (rows + 1) - rows * AppState.mediumFontSize < 0)
            {
               chartStep--;
               int pad = (areaHeight - chartStep * (rows + 1) - rows * AppState.mediumFontSize) / 2;
               int lineStep = chartStep + AppState.mediumFontSize;
               g.setColor(leftColors[0]);
               TextUtil.drawText(g, "1", left + 6, top + chartStep + 2, 20);
               if(!AppState.isConnected)
                  g.drawArc(left + 3, (top - 3) + chartStep + TextUtil.charHeight / 2, TextUtil.charHeight + 1, TextUtil.charHeight + 1, 0, 360);
               TextUtil.drawText(g, bottomLabels[0], left + TextUtil.charWidth * 3, top + chartStep + 2, 20);
               g.setColor(255, 255, 82);
               int valueY = TextUtil.charHeight + 4;
               TextUtil.drawText(g, leftPairs[1], left + 6, top + valueY + chartStep + 2, 20);
               g.setColor(138, 138, 138);
               TextUtil.drawText(g, bottomLabels[1], (left + 80) - 6 - AppState.smallFontSize, top + valueY + chartStep + 2, 24);
               StockUtils.drawTableCell(g, (left + 80) - 3 - AppState.smallFontSize, top + valueY + chartStep, 1, 1, 1);
               TextUtil.drawText(g, ratioText(leftPairs[1], bottomLabels[1]), (left + 80) - (AppState.smallFontSize << 1) - 4 - TextUtil.charWidth, top + (rows - 1) * lineStep + pad + 2, 24);
               StockUtils.drawTableCell(g, (left + 80) - (AppState.smallFontSize << 1) - 2 - TextUtil.charWidth, top + (rows - 1) * lineStep + pad, 3, 2, 1);
               TextUtil.drawText(g, "/", (left + 80) - AppState.smallFontSize - 3, top + (rows - 1) * lineStep + pad + 2, 24);
               StockUtils.drawTableCell(g, (left + 80) - AppState.smallFontSize - 2, top + (rows - 1) * lineStep + pad, 1, 1, 1);
               if(bottomExtras != null)
               {
                  int perRow = 80 / (TextUtil.charWidth * 5);
                  for(int idx = 0; idx < perRow * (rows - 2); idx++)
                  {
                     if(idx >= bottomExtras.length)
                     {
                        if(Integer.parseInt(bottomLabels[1]) > idx)
                        {
                           TextUtil.drawText(g, "...", (left - 5) + (idx % perRow + 1) * (80 / perRow), top + pad + 2 + lineStep * (idx / perRow % rows + 2), 24);
                           return;
                        }
                        return;
                     }
                     g.setColor(255, 82, 82);
                     if(bottomExtras.length >= perRow * (rows - 2) - 1 && idx >= perRow * (rows - 2) - 3)
                     {
                        if(idx == perRow * (rows - 2) - 3)
                           TextUtil.drawText(g, "...", (left - 5) + (idx % perRow + 1) * (80 / perRow), top + pad + 2 + lineStep * (idx / perRow % rows + 2), 24);
                     } else
                     {
                        TextUtil.drawText(g, bottomExtras[idx], (left - 5) + (idx % perRow + 1) * (80 / perRow), top + pad + 2 + lineStep * (idx / perRow % rows + 2), 24);
                     }
                  }

                  return;
               }
               return;
            }
            chartStep++;
         }
      }
   }

   /**
    * Formats value/total to one decimal place using integer tenths. A dash in either input or a
    * total of 0 gives a dash; otherwise both must parse as ints. 7 over 3 gives 70/3 = 23, shown
    * as 2.3; 1 over 4 gives 2, shown as 0.2; 250 over 2 gives 1250, past 999, so only the whole
    * part 125 is shown.
    */
   private static String ratioText(String value, String total)
   {
      if(value.equals("-"))
         return "-";
      if(total.equals("-"))
         return "-";
      if(total.equals("0"))
         return "-";
      int tenths;
      if((tenths = Integer.parseInt(value) * 10 / Integer.parseInt(total)) > 999)
         return String.valueOf(tenths / 10);
      if(tenths > 9)
      {
         StringBuffer stringbuffer;
         (stringbuffer = new StringBuffer()).append(tenths / 10).append(".").append(tenths % 10);
         return stringbuffer.toString();
      } else
      {
         StringBuffer stringbuffer1;
         (stringbuffer1 = new StringBuffer()).append("0.").append(tenths);
         return stringbuffer1.toString();
      }
   }

   /**
    * Texts for the non-busy subMode 2 column, anchored 4 pixels from the right edge in groups of
    * 6, 4 and 3, with one extra pixel between groups to match the dotted rules drawItemColumn
    * draws.
    */
   private void drawValueColumn(Graphics g)
   {
      if(labels == null)
         return;
      g.setClip(x, y, width, height);
      int textY = 4;
      for(int idx = 0; idx < 6; idx++)
      {
         g.setColor(labelColors[idx]);
         TextUtil.drawText(g, labels[idx], (x + width) - 4, y + textY, 24);
         textY = textY + rowHeight;
      }

      textY++;
      for(int idx = 6; idx < 10; idx++)
      {
         g.setColor(labelColors[idx]);
         TextUtil.drawText(g, labels[idx], (x + width) - 4, y + textY, 24);
         textY = textY + rowHeight;
      }

      textY++;
      for(int idx = 10; idx < 13; idx++)
      {
         g.setColor(labelColors[idx]);
         TextUtil.drawText(g, labels[idx], (x + width) - 4, y + textY, 24);
         textY = textY + rowHeight;
      }

   }

   /**
    * Table view: three header cells, a rule under a medium-font header row, then the last rows of
    * tableRows that fit, each with a label, a middle text and a right-hand text.
    */
   private void drawTable(Graphics g)
   {
      int i = 0;
      g.setColor(12582912);
      StockUtils.drawTableCell(g, x + 1 + (TextUtil.charWidth << 1), y + 2, 3, 15, 1);
      StockUtils.drawTableCell(g, x + 1 + TextUtil.charWidth * 7, y + 2, 2, 7, 1);
      StockUtils.drawTableCell(g, (x + width - 2) - (TextUtil.charWidth << 1), y + 2, 3, 5, 1);
      int headerY = 2 + (AppState.mediumFontSize + 2);
      g.drawLine(x + 1, y + headerY, (x + width) - 2, y + headerY);
      headerY += 3;
      // An empty or missing table leaves just the header.
      if(tableRows == null || tableRows.length == 0)
         return;
      int areaHeight = height - headerY;
      int gap = 2;
      // rows is fixed from the starting gap of 2; only the gap is then widened to spread those
      // rows.
      int rows = areaHeight / (2 + TextUtil.charHeight);
      int length = tableRows.length;
      while(true)
      {
         // Grows the gap between rows until the rows no longer fit, then steps back one. With
         // areaHeight 100, charHeight 12 and rows 7, gap 3 gives 100-18-84 = -2, so gap settles at
         // 2 and rowY starts a third of the 2 spare pixels below the header.
         if(areaHeight - gap * (rows - 1) - rows * TextUtil.charHeight < 0)
         {
            gap--;
            int rowY = headerY + (areaHeight - gap * (rows - 1) - rows * TextUtil.charHeight) / 3;
            int first;
            // Shows the tail of the table: with 30 rows and room for 7, first is 23 and rows 23 to
            // 29 are drawn; a table shorter than the room starts at 0 and the idx check stops at
            // its end.
            int labelRow = first = length - rows > 0 ? length - rows : 0;
            // the first visible row takes the nearest long label above it
            while(tableRows[labelRow][0].length() < 4 && --labelRow >= 0) ;
            // Labels of exactly four characters stop the search but are not copied; the copy
            // writes into tableRows, so the caller's array keeps the change.
            if(labelRow >= 0 && tableRows[labelRow][0].length() > 4)
               tableRows[first][0] = tableRows[labelRow][0];
            for(int idx = first; idx < rows + first; idx++)
               if(idx < tableRows.length)
               {
                  // Labels under four characters are anchored on the right against the middle
                  // column in one fixed colour, longer ones on the left from the edge in another.
                  if(tableRows[idx][0].length() < 4)
                  {
                     g.setColor(16776960);
                     TextUtil.drawText(g, tableRows[idx][0], x + 2 + TextUtil.charWidth * 5, y + rowY, 24);
                  } else
                  {
                     g.setColor(12632256);
                     TextUtil.drawText(g, tableRows[idx][0], x + 2, y + rowY, 20);
                  }
                  // Colours are read at the absolute row index, so tableColorsA and tableColorsB
                  // must be as long as tableRows.
                  g.setColor(tableColorsA[idx]);
                  TextUtil.drawText(g, tableRows[idx][1], x + 2 + TextUtil.charWidth * 5 + 3, y + rowY, 20);
                  g.setColor(tableColorsB[idx]);
                  TextUtil.drawText(g, tableRows[idx][2], (x + width) - 4, y + rowY, 24);
                  rowY += gap + TextUtil.charHeight;
               }

            return;
         }
         gap++;
      }
   }

   /**
    * Non-busy subMode 6: six cell rows in one centred column two pitches apart, eleven dotted
    * rules with a dotted vertical mid-line on alternate rules, then captions 6 to 11 on the right
    * and formatted levelValues on the left.
    */
   private void drawGridLeft(Graphics g)
   {
      // Rows start half the spare pitch down to centre a medium-font row; with rowSpacing 20 and
      // mediumFontSize 16 that is 2, and cells follow at 44, 86, 128, 170 and 212, each two
      // pitches plus 2 further.
      int rowY = (rowSpacing - AppState.mediumFontSize) / 2;
      int cellX = (x + 1 + width / 2) - (AppState.smallFontSize << 1);
      StockUtils.drawTableCell(g, cellX, y + rowY, 4, 15, 1);
      StockUtils.drawTableCell(g, cellX + AppState.smallFontSize, y + rowY, 5, 1, 3);
      rowY += (rowSpacing << 1) + 2;
      StockUtils.drawTableCell(g, cellX, y + rowY, 5, 4, 4);
      rowY += (rowSpacing << 1) + 2;
      StockUtils.drawTableCell(g, cellX, y + rowY, 5, 8, 3);
      rowY += (rowSpacing << 1) + 2;
      StockUtils.drawTableCell(g, cellX, y + rowY, 5, 11, 3);
      rowY += (rowSpacing << 1) + 2;
      StockUtils.drawTableCell(g, cellX, y + rowY, 5, 14, 3);
      rowY += (rowSpacing << 1) + 2;
      StockUtils.drawTableCell(g, cellX, y + rowY, 4, 16, 1);
      StockUtils.drawTableCell(g, cellX + AppState.smallFontSize, y + rowY, 1, 15, 2);
      // Rules are drawn rowSpacing + 1 apart, exactly half the cell step, each half the spare
      // pitch above lineY, so a rule falls between each cell row and the text row under it.
      int lineY = (rowSpacing - AppState.mediumFontSize) / 2 + rowSpacing - 1;
      g.setColor(137, 1, 1);
      for(int line = 0; line < 11; line++)
      {
         for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
            g.drawLine(dotX, y + lineY - (rowSpacing - AppState.mediumFontSize) / 2, dotX, y + lineY - (rowSpacing - AppState.mediumFontSize) / 2);

         // Even rules also start a dotted vertical segment one pitch long at mid-width.
         if(line % 2 == 0)
         {
            for(int dotY = 0; dotY < rowSpacing; dotY += 3)
               g.drawLine(x + width / 2, y + lineY + dotY, x + width / 2, y + lineY + dotY);

         }
         lineY += rowSpacing + 1;
      }

      if(captions == null)
         return;
      // Captions sit one pitch and two pixels below each cell row, in the row between cells, and
      // step two pitches plus two like the cells.
      int textY = (rowSpacing - AppState.mediumFontSize) / 2 + rowSpacing + 2;
      g.setColor(16711680);
      // Each caption ends just before a small cell at the right edge; the cell is raised by half
      // the difference between mediumFontSize and charHeight so it lines up with the text.
      TextUtil.drawText(g, captions[6], (x + width) - 6 - AppState.smallFontSize, y + textY, 24);
      StockUtils.drawTableCell(g, (x + width) - 4 - AppState.smallFontSize, y + textY - (AppState.mediumFontSize - TextUtil.charHeight) / 2, 1, 1, 1);
      // Caption 6 is drawn before this check, so it still shows when levelValues is missing.
      if(levelValues == null)
         return;
      // The left values are taken in the order 2, 5, 1, 4, 0, 3 against captions 6 to 11.
      TextUtil.drawText(g, TextUtil.formatRatePercent(levelValues[2]), x + 2, y + textY, 20);
      textY += (rowSpacing << 1) + 2;
      g.setColor(65280);
      TextUtil.drawText(g, captions[7], (x + width) - 6 - AppState.smallFontSize, y + textY, 24);
      StockUtils.drawTableCell(g, (x + width) - 4 - AppState.smallFontSize, y + textY - (AppState.mediumFontSize - TextUtil.charHeight) / 2, 1, 1, 1);
      TextUtil.drawText(g, TextUtil.formatRatePercent(levelValues[5]), x + 2, y + textY, 20);
      textY += (rowSpacing << 1) + 2;
      g.setColor(16664132);
      TextUtil.drawText(g, captions[8], (x + width) - 6 - AppState.smallFontSize, y + textY, 24);
      StockUtils.drawTableCell(g, (x + width) - 4 - AppState.smallFontSize, y + textY - (AppState.mediumFontSize - TextUtil.charHeight) / 2, 1, 1, 1);
      TextUtil.drawText(g, TextUtil.formatRatePercent(levelValues[1]), x + 2, y + textY, 20);
      textY += (rowSpacing << 1) + 2;
      g.setColor(66, 255, 70);
      TextUtil.drawText(g, captions[9], (x + width) - 6 - AppState.smallFontSize, y + textY, 24);
      StockUtils.drawTableCell(g, (x + width) - 4 - AppState.smallFontSize, y + textY - (AppState.mediumFontSize - TextUtil.charHeight) / 2, 1, 1, 1);
      TextUtil.drawText(g, TextUtil.formatRatePercent(levelValues[4]), x + 2, y + textY, 20);
      textY += (rowSpacing << 1) + 2;
      g.setColor(254, 135, 137);
      TextUtil.drawText(g, captions[10], (x + width) - 6 - AppState.smallFontSize, y + textY, 24);
      StockUtils.drawTableCell(g, (x + width) - 4 - AppState.smallFontSize, y + textY - (AppState.mediumFontSize - TextUtil.charHeight) / 2, 1, 1, 1);
      TextUtil.drawText(g, TextUtil.formatRatePercent(levelValues[0]), x + 2, y + textY, 20);
      textY += (rowSpacing << 1) + 2;
      g.setColor(137, 254, 137);
      TextUtil.drawText(g, captions[11], (x + width) - 6 - AppState.smallFontSize, y + textY, 24);
      StockUtils.drawTableCell(g, (x + width) - 4 - AppState.smallFontSize, y + textY - (AppState.mediumFontSize - TextUtil.charHeight) / 2, 1, 1, 1);
      TextUtil.drawText(g, TextUtil.formatRatePercent(levelValues[3]), x + 2, y + textY, 20);
   }

   /**
    * Busy subMode 6: left of a vertical rule, captions 0 to 5 end against the rule beside their
    * cells, split into pairs by dotted rules; right of it, a cell column and captions 6 to 11.
    * Rows step one rowSpacing, with two extra pixels after every second row on both sides so the
    * columns stay level.
    */
   private void drawGridRight(Graphics g)
   {
      int rowY = (rowSpacing - AppState.mediumFontSize) / 2;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 1, 1);
      StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 3, 10, 1);
      rowY += rowSpacing;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 6, 2);
      rowY += rowSpacing;
      g.setColor(16711680);
      // The dotted rule sits half the spare pitch above the next row's top, midway between the
      // rows.
      for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
         g.drawLine(dotX, y + rowY - (rowSpacing - AppState.mediumFontSize) / 2, dotX, y + rowY - (rowSpacing - AppState.mediumFontSize) / 2);

      rowY += 2;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 1, 1);
      StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 3, 9, 1);
      rowY += rowSpacing;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 6, 2);
      rowY += rowSpacing;
      for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
         g.drawLine(dotX, y + rowY - (rowSpacing - AppState.mediumFontSize) / 2, dotX, y + rowY - (rowSpacing - AppState.mediumFontSize) / 2);

      rowY += 2;
      // Three cells side by side, spaced charWidth + 3 apart when connected and 7 pixels
      // otherwise.
      if(AppState.isConnected)
      {
         StockUtils.drawTableCell(g, x + 1, y + rowY, 4, 4, 1);
         StockUtils.drawTableCell(g, x + 1 + TextUtil.charWidth + 3, y + rowY, 4, 5, 1);
         StockUtils.drawTableCell(g, x + 1 + (TextUtil.charWidth << 1) + 6, y + rowY, 4, 6, 1);
      } else
      {
         StockUtils.drawTableCell(g, x + 1, y + rowY, 4, 4, 1);
         StockUtils.drawTableCell(g, x + 1 + 7, y + rowY, 4, 5, 1);
         StockUtils.drawTableCell(g, x + 1 + 14, y + rowY, 4, 6, 1);
      }
      rowY += rowSpacing;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 4, 1, 3);
      rowY += rowSpacing;
      for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
         g.drawLine(dotX, y + rowY - (rowSpacing - AppState.mediumFontSize) / 2, dotX, y + rowY - (rowSpacing - AppState.mediumFontSize) / 2);

      // Vertical rule one character width left of mid-width; the right-hand cell column and the
      // left captions are placed from that same x.
      g.drawLine(((x + width / 2) - TextUtil.charWidth) - 1, y, ((x + width / 2) - TextUtil.charWidth) - 1, y + height);
      rowY = (rowSpacing - AppState.mediumFontSize) / 2;
      int columnX = (x + width / 2) - TextUtil.charWidth;
      StockUtils.drawTableCell(g, columnX + 1, y + rowY, 4, 15, 1);
      StockUtils.drawTableCell(g, columnX + 1 + AppState.smallFontSize, y + rowY, 5, 1, 3);
      rowY += rowSpacing;
      StockUtils.drawTableCell(g, columnX + 1, y + rowY, 5, 4, 4);
      rowY += rowSpacing;
      rowY += 2;
      StockUtils.drawTableCell(g, columnX + 1, y + rowY, 5, 8, 3);
      rowY += rowSpacing;
      StockUtils.drawTableCell(g, columnX + 1, y + rowY, 5, 11, 3);
      rowY += rowSpacing;
      rowY += 2;
      StockUtils.drawTableCell(g, columnX + 1, y + rowY, 5, 14, 3);
      rowY += rowSpacing;
      StockUtils.drawTableCell(g, columnX + 1, y + rowY, 4, 16, 1);
      StockUtils.drawTableCell(g, columnX + 1 + AppState.smallFontSize, y + rowY, 1, 15, 2);
      if(captions == null)
         return;
      int textX = (x + width / 2) - TextUtil.charWidth;
      int textY = (rowSpacing - AppState.mediumFontSize) / 2;
      // Moves text down by half the difference between mediumFontSize and charHeight, plus 1, to
      // centre it in the row.
      textY += (AppState.mediumFontSize - TextUtil.charHeight) / 2 + 1;
      g.setColor(16776960);
      TextUtil.drawText(g, captions[0], textX - 4, y + textY, 24);
      textY += rowSpacing;
      // Captions 1 and 3 take captionColors 0 and 1; the other captions use fixed colours.
      g.setColor(captionColors[0]);
      TextUtil.drawText(g, captions[1], textX - 4, y + textY, 24);
      textY += rowSpacing;
      g.setColor(16776960);
      TextUtil.drawText(g, captions[2], textX - 4, y + textY, 24);
      textY += rowSpacing;
      g.setColor(captionColors[1]);
      TextUtil.drawText(g, captions[3], textX - 4, y + textY, 24);
      textY += rowSpacing;
      textY += 2;
      g.setColor(16777215);
      TextUtil.drawText(g, captions[4], textX - 4, y + textY, 24);
      textY += rowSpacing;
      TextUtil.drawText(g, captions[5], textX - 4, y + textY, 24);
      textY = (rowSpacing - AppState.mediumFontSize) / 2;
      textY += (AppState.mediumFontSize - TextUtil.charHeight) / 2 + 1;
      g.setColor(16711680);
      TextUtil.drawText(g, captions[6], (x + width) - 6 - AppState.smallFontSize, y + textY, 24);
      StockUtils.drawTableCell(g, (x + width) - 4 - AppState.smallFontSize, y + textY - (AppState.mediumFontSize - TextUtil.charHeight) / 2, 1, 1, 1);
      textY += rowSpacing;
      g.setColor(65280);
      TextUtil.drawText(g, captions[7], (x + width) - 6 - AppState.smallFontSize, y + textY, 24);
      StockUtils.drawTableCell(g, (x + width) - 4 - AppState.smallFontSize, y + textY - (AppState.mediumFontSize - TextUtil.charHeight) / 2, 1, 1, 1);
      textY += rowSpacing;
      textY += 2;
      g.setColor(16664132);
      TextUtil.drawText(g, captions[8], (x + width) - 6 - AppState.smallFontSize, y + textY, 24);
      StockUtils.drawTableCell(g, (x + width) - 4 - AppState.smallFontSize, y + textY - (AppState.mediumFontSize - TextUtil.charHeight) / 2, 1, 1, 1);
      textY += rowSpacing;
      g.setColor(66, 255, 70);
      TextUtil.drawText(g, captions[9], (x + width) - 6 - AppState.smallFontSize, y + textY, 24);
      StockUtils.drawTableCell(g, (x + width) - 4 - AppState.smallFontSize, y + textY - (AppState.mediumFontSize - TextUtil.charHeight) / 2, 1, 1, 1);
      textY += rowSpacing;
      textY += 2;
      g.setColor(254, 135, 137);
      TextUtil.drawText(g, captions[10], (x + width) - 6 - AppState.smallFontSize, y + textY, 24);
      StockUtils.drawTableCell(g, (x + width) - 4 - AppState.smallFontSize, y + textY - (AppState.mediumFontSize - TextUtil.charHeight) / 2, 1, 1, 1);
      textY += rowSpacing;
      g.setColor(137, 254, 137);
      TextUtil.drawText(g, captions[11], (x + width) - 6 - AppState.smallFontSize, y + textY, 24);
      StockUtils.drawTableCell(g, (x + width) - 4 - AppState.smallFontSize, y + textY - (AppState.mediumFontSize - TextUtil.charHeight) / 2, 1, 1, 1);
   }

   /**
    * Non-busy subMode 5: six caption rows with cells on the left and texts on the right, split
    * into pairs by dotted rules at a fixed pitch of mediumFontSize + 2, then as many scoreRows as
    * fit below.
    */
   private void drawScoreColumnA(Graphics g)
   {
      int step = AppState.mediumFontSize + 2;
      int rowY = (step - AppState.mediumFontSize) / 2;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 1, 1);
      StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 3, 10, 1);
      rowY += step;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 6, 2);
      rowY += step;
      g.setColor(16711680);
      for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
         g.drawLine(dotX, y + rowY - (step - AppState.mediumFontSize) / 2, dotX, y + rowY - (step - AppState.mediumFontSize) / 2);

      rowY += 2;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 3, 1, 1);
      StockUtils.drawTableCell(g, x + 1 + AppState.smallFontSize, y + rowY, 3, 9, 1);
      rowY += step;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 2, 6, 2);
      rowY += step;
      for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
         g.drawLine(dotX, y + rowY - (step - AppState.mediumFontSize) / 2, dotX, y + rowY - (step - AppState.mediumFontSize) / 2);

      rowY += 2;
      // Three cells side by side, 13 pixels apart when connected and 7 otherwise.
      if(AppState.isConnected)
      {
         StockUtils.drawTableCell(g, x + 1, y + rowY, 4, 4, 1);
         StockUtils.drawTableCell(g, x + 1 + 13, y + rowY, 4, 5, 1);
         StockUtils.drawTableCell(g, x + 1 + 26, y + rowY, 4, 6, 1);
      } else
      {
         StockUtils.drawTableCell(g, x + 1, y + rowY, 4, 4, 1);
         StockUtils.drawTableCell(g, x + 1 + 7, y + rowY, 4, 5, 1);
         StockUtils.drawTableCell(g, x + 1 + 14, y + rowY, 4, 6, 1);
      }
      rowY += step;
      StockUtils.drawTableCell(g, x + 1, y + rowY, 4, 1, 3);
      rowY += step;
      for(int dotX = x + 1; dotX < (x + width) - 1; dotX += 3)
         g.drawLine(dotX, y + rowY - (step - AppState.mediumFontSize) / 2, dotX, y + rowY - (step - AppState.mediumFontSize) / 2);

      if(captions == null)
         return;
      // Centres text of TextUtil.charHeight inside a medium-font row, with 1 px of extra drop.
      int textY = (step - AppState.mediumFontSize) / 2 + (AppState.mediumFontSize - TextUtil.charHeight) / 2 + 1;
      g.setColor(16776960);
      TextUtil.drawText(g, captions[0], (x + width) - 4, y + textY, 24);
      textY += step;
      g.setColor(captionColors[0]);
      TextUtil.drawText(g, captions[1], (x + width) - 4, y + textY, 24);
      textY += step;
      g.setColor(16776960);
      TextUtil.drawText(g, captions[2], (x + width) - 4, y + textY, 24);
      textY += step;
      g.setColor(captionColors[1]);
      TextUtil.drawText(g, captions[3], (x + width) - 4, y + textY, 24);
      textY += step;
      textY += 2;
      g.setColor(16777215);
      TextUtil.drawText(g, captions[4], (x + width) - 4, y + textY, 24);
      textY += step;
      TextUtil.drawText(g, captions[5], (x + width) - 4, y + textY, 24);
      textY += step;
      textY += 2;
      // Score rows fill the height left under the captions; without scoreRows the captions stand
      // alone.
      if(scoreRows == null)
         return;
      int areaHeight = height - textY;
      int gap = 2;
      // rows is fixed from gap 2; the gap then grows until rows lines and rows - 1 gaps overflow
      // and steps back. With areaHeight 100 and mediumFontSize 16, rows is 5, gap 6 gives
      // 100-24-80 = -4, so gap is 5, lineStep 21 and count 100/21 = 4 rows drawn.
      int rows = areaHeight / (2 + AppState.mediumFontSize);
      while(true)
      {
         if(areaHeight - gap * (rows - 1) - rows * AppState.mediumFontSize < 0)
         {
            gap--;
            int lineStep = gap + AppState.mediumFontSize;
            int count = areaHeight / lineStep;
            if(scoreRows.length < count)
               count = scoreRows.length;
            for(int idx = 0; idx < count; idx++)
            {
               // The code in column 1 must parse as an int; 0 to 3 each set a colour and draw a
               // different cell, and any other value draws no cell and leaves the previous colour
               // for the texts.
               switch(Integer.parseInt(scoreRows[idx][1]))
               {
               case 0: // '\0'
                  g.setColor(255, 82, 84);
                  StockUtils.drawTableCell(g, x + 2 + TextUtil.charWidth * 6, y + textY, 6, 2, 2);
                  break;

               case 1: // '\001'
                  g.setColor(82, 255, 82);
                  StockUtils.drawTableCell(g, x + 2 + TextUtil.charWidth * 6, y + textY, 6, 10, 2);
                  break;

               case 2: // '\002'
                  g.setColor(255, 82, 84);
                  StockUtils.drawTableCell(g, x + 2 + TextUtil.charWidth * 6, y + textY, 6, 7, 2);
                  break;

               case 3: // '\003'
                  g.setColor(82, 255, 82);
                  StockUtils.drawTableCell(g, x + 2 + TextUtil.charWidth * 6, y + textY, 6, 15, 2);
                  break;

               default:
                  break;
               }
               // Texts are moved down by half the difference between mediumFontSize and charHeight
               // to centre them in the row.
               TextUtil.drawText(g, scoreRows[idx][0], x + 2, y + textY + (AppState.mediumFontSize - TextUtil.charHeight) / 2, 20);
               TextUtil.drawText(g, scoreRows[idx][2], (x + width) - 4, y + textY + (AppState.mediumFontSize - TextUtil.charHeight) / 2, 24);
               textY = textY + lineStep;
            }

            return;
         }
         gap++;
      }
   }

   /**
    * Busy subMode 5: the same score rows as drawScoreColumnA, filling the whole panel from the top
    * with no captions; scoreRows must be set before this layout is shown.
    */
   private void drawScoreColumnB(Graphics g)
   {
      int rowY = 0;
      int areaHeight = height;
      int gap = 2;
      int rows = areaHeight / (2 + AppState.mediumFontSize);
      while(true)
      {
         if(areaHeight - gap * (rows - 1) - rows * AppState.mediumFontSize < 0)
         {
            gap--;
            int lineStep = gap + AppState.mediumFontSize;
            int count = areaHeight / lineStep;
            if(scoreRows.length < count)
               count = scoreRows.length;
            for(int idx = 0; idx < count; idx++)
            {
               switch(Integer.parseInt(scoreRows[idx][1]))
               {
               case 0: // '\0'
                  g.setColor(255, 82, 84);
                  StockUtils.drawTableCell(g, x + 2 + TextUtil.charWidth * 6, y + rowY, 6, 2, 2);
                  break;

               case 1: // '\001'
                  g.setColor(82, 255, 82);
                  StockUtils.drawTableCell(g, x + 2 + TextUtil.charWidth * 6, y + rowY, 6, 10, 2);
                  break;

               case 2: // '\002'
                  g.setColor(255, 82, 84);
                  StockUtils.drawTableCell(g, x + 2 + TextUtil.charWidth * 6, y + rowY, 6, 7, 2);
                  break;

               case 3: // '\003'
                  g.setColor(82, 255, 82);
                  StockUtils.drawTableCell(g, x + 2 + TextUtil.charWidth * 6, y + rowY, 6, 15, 2);
                  break;

               default:
                  break;
               }
               TextUtil.drawText(g, scoreRows[idx][0], x + 2, y + rowY + (AppState.mediumFontSize - TextUtil.charHeight) / 2, 20);
               TextUtil.drawText(g, scoreRows[idx][2], (x + width) - 4, y + rowY + (AppState.mediumFontSize - TextUtil.charHeight) / 2, 24);
               rowY = rowY + lineStep;
            }

            return;
         }
         gap++;
      }
   }

   /**
    * Shortens a label for the narrow slot: drop the last four characters, and if fewer than six
    * remain, add a dot and the original's characters from there up to index 6, then cut to the
    * width budget. Called only for labels of seven or more characters, so both cuts stay in range:
    * ABCDEFGH becomes ABCD, then ABCD.EF, while an 11-character label keeps its first 7.
    */
   private String truncateText(String s)
   {
      int length = s.length();
      StringBuffer stringbuffer;
      (stringbuffer = new StringBuffer(s)).delete(length - 4, length);
      int kept;
      if((kept = stringbuffer.length()) < 6)
      {
         stringbuffer.append(".");
         stringbuffer.append(s.substring(kept, 6));
      }
      int maxChars;
      // The budget is the panel width less 4 pixels and four small-font widths, counted in
      // character widths: with width 120, smallFontSize 12 and charWidth 6 that is (120-4-48)/6 =
      // 11 characters.
      if((maxChars = (width - 4 - (AppState.smallFontSize << 2)) / TextUtil.charWidth) < stringbuffer.length())
         stringbuffer.delete(maxChars, stringbuffer.length());
      return stringbuffer.toString();
   }

   /**
    * Handles one key per call: the first flag wins and posts actionBase + 2 (2002 with the
    * constructor's base), otherwise the second posts actionBase + 3 (2003); each posted event asks
    * the canvas to redraw.
    */
   public final void handleKeys(boolean keys[])
   {
      if(keys[0])
      {
         postEvent(actionBase + 2);
         dispatcher.getCanvas().requestRedraw();
      } else
      if(keys[1])
      {
         postEvent(actionBase + 3);
         dispatcher.getCanvas().requestRedraw();
      }
   }

   /**
    * A press inside the configured area posts actionBase + 1, which is 2001 with the constructor's
    * base, and requests a redraw; presses outside are ignored.
    */
   public final void pointerPressed(int px, int py)
   {
      if(config.contains(px, py))
      {
         postEvent(actionBase + 1);
         dispatcher.getCanvas().requestRedraw();
      }
   }

   public final void init()
   {
   }

   /**
    * Paints a fixed shape from filled rectangles in the current colour relative to its top-left
    * point, reaching left + 69 across and top + 32 down; callers set the colour first.
    */
   private static void drawTitleIcon(Graphics g, int left, int top)
   {
      g.fillRect(left + 3, top + 3, 27, 4);
      g.fillRect(left + 14, top, 5, 12);
      g.fillRect(left + 2, top + 9, 29, 3);
      g.fillRect(left + 7, top + 9, 3, 7);
      g.fillRect(left + 6, top + 14, 9, 1);
      g.fillRect(left + 10, top + 13, 3, 4);
      g.fillRect(left + 7, top + 14, 8, 2);
      g.fillRect(left + 9, top + 13, 4, 3);
      g.fillRect(left + 12, top + 12, 1, 5);
      g.fillRect(left + 25, top + 12, 5, 4);
      g.fillRect(left + 24, top + 15, 6, 1);
      g.fillRect(left + 26, top + 9, 3, 8);
      g.fillRect(left, top + 21, 32, 4);
      g.fillRect(left + 15, top + 14, 5, 6);
      g.fillRect(left + 15, top + 20, 4, 1);
      g.fillRect(left + 5, top + 16, 2, 4);
      g.fillRect(left + 4, top + 17, 5, 3);
      g.fillRect(left + 3, top + 18, 8, 1);
      g.fillRect(left + 4, top + 19, 9, 1);
      g.fillRect(left + 6, top + 20, 6, 1);
      g.fillRect(left + 13, top + 25, 6, 1);
      g.fillRect(left + 11, top + 26, 7, 1);
      g.fillRect(left + 9, top + 27, 8, 1);
      g.fillRect(left + 6, top + 28, 10, 1);
      g.fillRect(left + 1, top + 29, 14, 1);
      g.fillRect(left + 2, top + 30, 11, 1);
      g.fillRect(left + 3, top + 31, 8, 1);
      g.fillRect(left + 20, top + 26, 5, 1);
      g.fillRect(left + 19, top + 27, 8, 1);
      g.fillRect(left + 18, top + 28, 12, 1);
      g.fillRect(left + 21, top + 29, 10, 1);
      g.fillRect(left + 23, top + 30, 7, 1);
      g.fillRect(left + 25, top + 31, 4, 1);
      g.fillRect(left + 36, top + 13, 33, 5);
   }

   /**
    * A second fixed shape built the same way, reaching left + 69 across and top + 32 down;
    * drawBottomPanel and drawRightPanel call it after setting the colour.
    */
   private static void drawLogoIcon(Graphics g, int left, int top)
   {
      g.fillRect(left + 2, top + 2, 28, 4);
      g.fillRect(left + 24, top + 2, 5, 8);
      g.fillRect(left + 1, top + 19, 30, 3);
      g.fillRect(left + 16, top + 7, 4, 12);
      g.fillRect(left + 16, top + 7, 5, 7);
      g.fillRect(left + 15, top + 18, 1, 1);
      g.fillRect(left + 26, top + 10, 2, 1);
      g.fillRect(left + 9, top + 7, 2, 1);
      g.fillRect(left + 8, top + 8, 4, 1);
      g.fillRect(left + 7, top + 9, 7, 1);
      g.fillRect(left + 8, top + 10, 7, 1);
      g.fillRect(left + 9, top + 11, 6, 1);
      g.fillRect(left + 10, top + 12, 4, 1);
      g.fillRect(left + 5, top + 12, 3, 1);
      g.fillRect(left + 4, top + 13, 6, 1);
      g.fillRect(left + 4, top + 14, 7, 1);
      g.fillRect(left + 5, top + 15, 7, 1);
      g.fillRect(left + 7, top + 16, 5, 1);
      g.fillRect(left + 8, top + 17, 3, 1);
      g.fillRect(left + 14, top + 22, 5, 1);
      g.fillRect(left + 13, top + 23, 6, 1);
      g.fillRect(left + 12, top + 24, 6, 1);
      g.fillRect(left + 10, top + 25, 7, 1);
      g.fillRect(left + 9, top + 26, 7, 1);
      g.fillRect(left + 6, top + 27, 9, 1);
      g.fillRect(left + 3, top + 28, 10, 1);
      g.fillRect(left + 2, top + 29, 10, 1);
      g.fillRect(left + 3, top + 30, 6, 1);
      g.fillRect(left + 4, top + 31, 3, 1);
      g.fillRect(left + 19, top + 24, 5, 1);
      g.fillRect(left + 19, top + 25, 7, 1);
      g.fillRect(left + 18, top + 26, 10, 1);
      g.fillRect(left + 20, top + 27, 10, 1);
      g.fillRect(left + 22, top + 28, 10, 1);
      g.fillRect(left + 24, top + 29, 7, 1);
      g.fillRect(left + 26, top + 30, 4, 1);
      g.fillRect(left + 27, top + 21, 2, 1);
      g.fillRect(left + 36, top + 13, 33, 5);
   }
}
