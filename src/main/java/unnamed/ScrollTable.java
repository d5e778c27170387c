/*
 * Shows a table of strings with a header row and a fixed first column; the other columns scroll
 * sideways and the rows scroll up and down under a highlighted selection. The constructors call
 * layout to size columns and rows from the widget's bounds. setHeaders must run before paint, and
 * setData then stores the rows, turns typed columns into display names and builds the shortened
 * first-column labels. Key flags and pointer events move firstRow, selectedRow and firstColumn,
 * and paint draws from those same fields. Reaching either end of the rows, or choosing a row, is
 * reported to the dispatcher as a Message numbered from commandBase.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollTable extends ScreenBase
{

  /**
   * Lets layout choose the column count from the width, at most two, with commandBase offsetting
   * every Message this table sends.
   */
  public ScrollTable(int i)
  {
    super(AppState.navButtonT);
    commandBase = 0;
    scrollBar = null;
    listArea = null;
    scrollArea = null;
    upArea = null;
    downArea = null;
    headers = null;
    cells = null;
    rowLabels = null;
    columnAlign = null;
    changedCells = null;
    cellColors = null;
    columnWidth = 0;
    rowHeight = 0;
    visibleRows = 0;
    firstColumn = 0;
    firstRow = 0;
    selectedRow = 0;
    visibleColumns = 2;
    presetColumns = 0;
    caption = null;
    initialized = false;
    commandBase = i;
    layout();
  }

  /**
   * Same as the one-argument constructor, but presetColumns makes layout use two columns whatever
   * the width.
   */
  public ScrollTable(int i, int j)
  {
    super(AppState.navButtonT);
    commandBase = 0;
    scrollBar = null;
    listArea = null;
    scrollArea = null;
    upArea = null;
    downArea = null;
    headers = null;
    cells = null;
    rowLabels = null;
    columnAlign = null;
    changedCells = null;
    cellColors = null;
    columnWidth = 0;
    rowHeight = 0;
    visibleRows = 0;
    firstColumn = 0;
    firstRow = 0;
    selectedRow = 0;
    visibleColumns = 2;
    presetColumns = 0;
    caption = null;
    initialized = false;
    presetColumns = 2;
    commandBase = i;
    layout();
  }

  private void layout()
  {
    // Without a preset, each column needs room for four characters of AppState.chineseCharWidth
    // plus two pixels.
    if(presetColumns == 0)
      visibleColumns = this.width / ((AppState.chineseCharWidth << 2) + 2);
    else
      visibleColumns = presetColumns;
    if(visibleColumns > 2)
      visibleColumns = 2;
    // largest column width whose columns still fit into the width
    columnWidth = this.width / visibleColumns;
    do
    {
      if((this.width - columnWidth * visibleColumns) < 0)
        break;
      columnWidth++;
    } while(true);
    // Example: a width of 176 over two columns starts at 88, steps to 89 (178 > 176), then drops
    // back to 88; the result equals width / visibleColumns.
    columnWidth--;
    rowHeight = AppState.fontHeight + 5;
    // visibleRows includes the header row, so visibleRows - 1 data rows show at once.
    visibleRows = super.height / rowHeight;
    firstColumn = 0;
    firstRow = 0;
    // selectedRow counts display rows from 1, the first row under the header; the data index is
    // firstRow + selectedRow - 1.
    selectedRow = 1;
    // largest row height whose rows still fit into the height
    do
    {
      if((super.height - rowHeight * visibleRows) < 0)
        break;
      rowHeight++;
    } while(true);
    // Example: height 200 and font height 12 give rowHeight 17 and 11 rows; the loop stops at 19
    // (209 > 200) and settles on 18, spreading the spare pixels over the rows.
    rowHeight--;
    listArea = new Rect(this.x, super.y, columnWidth * visibleColumns, rowHeight * visibleRows);
    // A 15-pixel strip along the right edge, below the header, takes taps meant for the scroll
    // bar.
    scrollArea = new Rect((this.x + this.width) - 15, (super.y + AppState.fontHeight) + 3, 15, (super.height - 5) - AppState.fontHeight);
    // upArea and downArea split the header row into left and right halves; pointerReleased uses
    // them to shift columns.
    upArea = new Rect(0, super.y, (columnWidth * visibleColumns) / 2, rowHeight);
    downArea = new Rect(this.x + ((columnWidth * visibleColumns) / 2), super.y, (columnWidth * visibleColumns) / 2, rowHeight);
    StockUtils.loadImage("/screen/a1.png");
    StockUtils.loadImage("/screen/a2.png");
  }

  /**
   * The first column is anchored Graphics.LEFT (4) and all others Graphics.RIGHT (8). At least one
   * header is needed, since index 0 is written and the count may divide the width; with one
   * header, visibleColumns drops to one and columnWidth becomes the full width.
   */
  public final void setHeaders(String as[], boolean flag)
  {
    headers = as;
    columnAlign = new int[headers.length];
    int i;
    if(headers.length < visibleColumns)
    {
      visibleColumns = headers.length;
      columnWidth = this.width / visibleColumns;
      do
      {
        if((this.width - columnWidth * visibleColumns) < 0)
          break;
        columnWidth++;
      } while(true);
      columnWidth--;
    }
    columnAlign[0] = 4;
    for(i = 1; i < columnAlign.length; i++)
      columnAlign[i] = 8;

  }

  /**
   * Each entry is a type code for the column at the same index; setData reads them, so they must
   * be set before setData to take effect.
   */
  public final void setColumnTypes(String as[])
  {
    columnTypes = as;
  }

  /**
   * A null table is ignored. Otherwise the view returns to the first row with the top slot
   * selected, and the given array becomes the table itself, so the conversions below overwrite the
   * caller's cells.
   */
  public final void setData(String as[][], int ai[][])
  {
    if(as == null)
      return;
    firstColumn = 0;
    firstRow = 0;
    selectedRow = 1;
    // With the same row count as before, each old cell is compared with the new one across the
    // width of the old first row; a cell missing from either row counts as changed.
    if(cells != null && cells.length == as.length)
    {
      changedCells = new boolean[cells.length][cells[0].length];
      for(int i = 0; i < cells.length; i++)
      {
        for(int k = 0; k < cells[0].length; k++)
        {
          changedCells[i][k] = false;
          if(k >= cells[i].length || k >= as[i].length)
            changedCells[i][k] = true;
          else
          if(cells[i][k] == null ? as[i][k] != null : !cells[i][k].equals(as[i][k]))
            changedCells[i][k] = true;
        }

      }

    }
    cells = as;
    int j;
    if(columnTypes != null)
    {
      // replace codes in typed columns by their display names
      for(j = 0; j < columnTypes.length; j++)
        if(columnTypes[j].equals("1026"))
        {
          for(int i = 0; i < cells.length; i++)
            if(j < cells[i].length)
              cells[i][j] = AccountUtil.getBusinessName(cells[i][j]);

        } else
        if(columnTypes[j].equals("1028"))
        {
          for(int k = 0; k < cells.length; k++)
            if(j < cells[k].length)
              cells[k][j] = AccountUtil.getCurrencyName(cells[k][j]);

        } else
        if(columnTypes[j].equals("1214"))
        {
          for(int l = 0; l < cells.length; l++)
            if(j < cells[l].length)
              cells[l][j] = AccountUtil.getCancelableName(cells[l][j]);

        } else
        if(columnTypes[j].equals("1193"))
        {
          for(int i1 = 0; i1 < cells.length; i1++)
            if(j < cells[i1].length)
              cells[i1][j] = AccountUtil.getCapitalFlowName(cells[i1][j]);

        } else
        if(columnTypes[j].equals("1021"))
        {
          for(int j1 = 0; j1 < cells.length; j1++)
            if(j < cells[j1].length)
              cells[j1][j] = AccountUtil.getAccountTypeName(cells[j1][j]);

        }

    }
    // cellColors is indexed like cells and its entries go straight to Graphics.setColor, so each
    // row needs a color for every column paint draws.
    cellColors = ai;
    rowLabels = new String[cells.length];
    for(int i1 = 0; i1 < rowLabels.length; i1++)
    {
      rowLabels[i1] = cells[i1][0];
      if(rowLabels[i1] == null)
        rowLabels[i1] = "";
      // Labels wider than a column lose one trailing character at a time but never drop below four
      // characters, so a long label may still be clipped by paint.
      for(; AppState.baseFont.stringWidth(rowLabels[i1]) > columnWidth && rowLabels[i1].length() > 4; rowLabels[i1] = rowLabels[i1].substring(0, rowLabels[i1].length() - 1));
    }

    // The position test always holds here because the position was reset above, so a ScrollBar is
    // made whenever rows outnumber the visibleRows - 1 slots; otherwise any earlier bar is kept.
    if(cells.length > visibleRows - 1 && (firstRow + selectedRow - 1) == 0 && firstColumn == 0)
      scrollBar = new ScrollBar(new Rect((this.x + this.width) - 4, (super.y + AppState.fontHeight) + 3, 4, (super.height - 5) - AppState.fontHeight), cells.length);
  }

  /**
   * Puts the anchor at the left, centre or right of the column starting at i for k = LEFT, HCENTER
   * or RIGHT, centres the font vertically in the row at j, and always adds TOP (0x10).
   */
  private void drawCell(Graphics g, String s, int i, int j, int k, int l)
  {
    g.setColor(l);
    int i1;
    if(k == 1)
      i1 = i + columnWidth / 2;
    else
    if(k == 8)
      i1 = i + columnWidth;
    else
      i1 = i;
    g.drawString(s, i1, j + (rowHeight - AppState.fontHeight) / 2, k | 0x10);
  }

  public final String[] getSelectedRow()
  {
    // Needs data from setData; returns the row array itself.
    return cells[firstRow + selectedRow - 1];
  }

  /**
   * Same index as getSelectedRow, minus one when the first cell holds the marker, so rows after
   * the marker are numbered from zero.
   */
  public final int getSelectedIndex()
  {
    // a leading "previous twenty" row is not counted
    if("\u4e0A\u4E8C\u5341\u6761".equals(cells[0][0]))
      return (firstRow + selectedRow - 1) - 1;
    else
      return (firstRow + selectedRow - 1) - 0;
  }

  /**
   * Only the first set flag counts, in the order 0, 1, 2, 3, 5, 6, 4: up, down, column left,
   * column right, then Messages commandBase + 7, + 8 and + 6; each case repaints.
   */
  public final void handleKeys(boolean aflag[])
  {
    if(aflag[0])
    {
      scrollUp();
      super.dispatcher.getCanvas().repaint();
    } else
    if(aflag[1])
    {
      scrollDown();
      super.dispatcher.getCanvas().repaint();
    } else
    if(aflag[2])
    {
      scrollColumnLeft();
      super.dispatcher.getCanvas().repaint();
    } else
    if(aflag[3])
    {
      scrollColumnRight();
      super.dispatcher.getCanvas().repaint();
    } else
    if(aflag[5])
    {
      super.dispatcher.onResult(new Message(commandBase + 7, 0, this));
      super.dispatcher.getCanvas().repaint();
    } else
    if(aflag[6])
    {
      super.dispatcher.onResult(new Message(commandBase + 8, 0, this));
      super.dispatcher.getCanvas().repaint();
    } else
    if(aflag[4])
    {
      super.dispatcher.onResult(new Message(commandBase + 6, 0, this));
      super.dispatcher.getCanvas().repaint();
    }
  }

  /**
   * With more rows than fit, moving up from the top slot shifts firstRow; otherwise only the
   * selection moves. Passing the top reports commandBase + 2 and stays clamped. The scroll bar
   * steps up even when nothing moved.
   */
  public final void scrollUp()
  {
    if(rowLabels != null && headers != null)
    {
      if(rowLabels.length > visibleRows - 1)
      {
        if(selectedRow == 1)
        {
          firstRow--;
          if(firstRow < 0)
          {
            firstRow = 0;
            super.dispatcher.onResult(new Message(commandBase + 2, 0, this));
          }
        } else
        {
          selectedRow--;
        }
      } else
      {
        selectedRow--;
        if(selectedRow < 1)
        {
          selectedRow = 1;
          super.dispatcher.onResult(new Message(commandBase + 2, 0, this));
        }
      }
      if(scrollBar != null)
        scrollBar.stepUp();
    }
  }

  /**
   * Mirrors scrollUp: firstRow stops at rows - (visibleRows - 1), so 30 rows with 11 visible rows
   * stop at 20, showing rows 20 to 29, and passing the end reports commandBase + 3.
   */
  public final void scrollDown()
  {
    if(rowLabels != null && headers != null)
    {
      if(rowLabels.length > visibleRows - 1)
      {
        if(selectedRow >= visibleRows - 1)
        {
          firstRow++;
          if(firstRow > rowLabels.length - (visibleRows - 1))
          {
            firstRow = rowLabels.length - (visibleRows - 1);
            super.dispatcher.onResult(new Message(commandBase + 3, 0, this));
          }
        } else
        {
          selectedRow++;
        }
      } else
      {
        selectedRow++;
        if(selectedRow > rowLabels.length)
        {
          selectedRow = rowLabels.length;
          super.dispatcher.onResult(new Message(commandBase + 3, 0, this));
        }
      }
      if(scrollBar != null)
        scrollBar.stepDown();
    }
  }

  public final void scrollColumnLeft()
  {
    if(rowLabels != null && headers != null)
    {
      firstColumn--;
      firstColumn = firstColumn >= 0 ? firstColumn : 0;
    }
  }

  /**
   * firstColumn stops at headers.length - visibleColumns; with five headers and two visible
   * columns it stops at 3, so paint's scrolled slot shows the last column.
   */
  public final void scrollColumnRight()
  {
    if(rowLabels != null && headers != null)
    {
      firstColumn++;
      firstColumn = firstColumn <= headers.length - visibleColumns ? firstColumn : headers.length - visibleColumns;
    }
  }

  public final void pointerPressed(int i, int j)
  {
    if(cells == null)
      return;
    // Taps on the header halves do nothing here; pointerReleased handles them.
    if(!upArea.contains(i, j) && !downArea.contains(i, j))
    {
      if(scrollArea.contains(i, j))
      {
        // a tap above or below the thumb pages like the up/down keys
        if(scrollBar != null)
        {
          Rect rect;
          int k;
          // k is the tap's offset from the top of the strip, compared with the thumb's position
          // and length.
          if((k = j - (rect = scrollArea).y) < scrollBar.getThumbPosition())
          {
            BaseCanvas basecanvas;
            (basecanvas = super.dispatcher.getCanvas()).keyFlags[0] = true;
            return;
          }
          if(k > scrollBar.getThumbPosition() + scrollBar.getThumbLength())
          {
            BaseCanvas basecanvas1;
            (basecanvas1 = super.dispatcher.getCanvas()).keyFlags[1] = true;
            return;
          }
        }
      } else
      if(listArea.contains(i, j))
      {
        Rect rect1;
        int l;
        int i1;
        // Row from the tap's offset in listArea, clamped to 1 .. rowLabels.length; offset 40 with
        // rowHeight 18 gives 2, and a tap on the header gives 0, raised to 1. The scroll bar gets
        // the data index.
        selectedRow = (i1 = (l = (j - (rect1 = listArea).y) / rowHeight) >= 1 ? l : 1) <= rowLabels.length ? i1 : rowLabels.length;
        if(scrollBar != null)
          scrollBar.setPosition((selectedRow - 1) + firstRow);
      }
    }
  }

  public final void pointerDragged(int i, int j)
  {
    if(cells == null)
      return;
    if(listArea.contains(i, j))
    {
      Rect rect;
      // Dragging moves the selection with the same clamping as a press, without updating the
      // scroll bar.
      selectedRow = (j - (rect = listArea).y) / rowHeight;
      selectedRow = selectedRow >= 1 ? selectedRow : 1;
      selectedRow = selectedRow <= rowLabels.length ? selectedRow : rowLabels.length;
    }
  }

  public final void pointerReleased(int i, int j)
  {
    // Header halves shift columns like scrollColumnLeft and scrollColumnRight but read headers
    // unchecked, so headers must be set.
    if(upArea.contains(i, j))
    {
      firstColumn--;
      firstColumn = firstColumn >= 0 ? firstColumn : 0;
      return;
    }
    if(downArea.contains(i, j))
    {
      firstColumn++;
      firstColumn = firstColumn <= headers.length - visibleColumns ? firstColumn : headers.length - visibleColumns;
      return;
    }
    if(cells != null && listArea.contains(i, j))
    {
      int k;
      Rect rect;
      int l;
      int i1;
      // Raising flag 4 and calling handleKeys makes a release on the list act as the select key,
      // sending commandBase + 6 unless a flag earlier in handleKeys' order is also set.
      k = (i1 = (l = (j - (rect = listArea).y) / rowHeight) >= 1 ? l : 1) <= rowLabels.length ? i1 : rowLabels.length;
      BaseCanvas basecanvas;
      (basecanvas = super.dispatcher.getCanvas()).keyFlags[4] = true;
      BaseCanvas basecanvas1;
      handleKeys((basecanvas1 = super.dispatcher.getCanvas()).keyFlags);
      // selectedRow changes only after the Message is sent, so a receiver calling getSelectedRow
      // sees the row set by the press or drag.
      selectedRow = k;
    }
  }

  /**
   * Nothing to prepare; layout already ran in the constructor.
   */
  public final void init()
  {
  }

  public final void setCaption(String s)
  {
    caption = s;
  }

  public final void paint(Graphics g)
  {
    g.setFont(AppState.baseFont);
    g.setClip(this.x, super.y, this.width, super.height);
    g.setColor(0);
    g.fillRect(this.x, super.y, this.width, super.height);
    Graphics g1 = g;
    ScrollTable scrolltable = this;
    g1.setColor(153, 102, 102);
    if(scrolltable.cells != null && scrolltable.cells.length > 0)
    {
      g1.setColor(96, 96, 96);
      // The highlight sits selectedRow rows below the top, since row 0 of the widget is the
      // header.
      g1.fillRect(scrolltable.x + 1, ((Widget) (scrolltable)).y + scrolltable.rowHeight * scrolltable.selectedRow + 1, ((Widget) (scrolltable)).width - 2, scrolltable.rowHeight - 1);
      g1.setColor(128, 128, 128);
      g1.drawRect(scrolltable.x, ((Widget) (scrolltable)).y + scrolltable.rowHeight * scrolltable.selectedRow, ((Widget) (scrolltable)).width - 2, scrolltable.rowHeight - 1);
    }
    scrolltable.drawCell(g1, scrolltable.headers[0], scrolltable.x + 2, ((Widget) (scrolltable)).y, scrolltable.columnAlign[0], 0xffff);
    if(scrolltable.rowLabels != null && scrolltable.rowLabels.length > 0)
    {
      // The clip keeps labels within the visibleRows - 1 rows under the header; the loop runs to
      // the last row and relies on it.
      g1.setClip(scrolltable.x, ((Widget) (scrolltable)).y + scrolltable.rowHeight, scrolltable.columnWidth, scrolltable.rowHeight * (scrolltable.visibleRows - 1));
      for(int j = scrolltable.firstRow; j < scrolltable.rowLabels.length; j++)
        scrolltable.drawCell(g1, scrolltable.rowLabels[j], scrolltable.x + 2, ((Widget) (scrolltable)).y + scrolltable.rowHeight * ((j + 1) - scrolltable.firstRow), scrolltable.columnAlign[0], scrolltable.cellColors[j][0]);

      g1.setClip(scrolltable.x, ((Widget) (scrolltable)).y, ((Widget) (scrolltable)).width, ((Widget) (scrolltable)).height);
    }
    // left arrow when columns are hidden to the left
    if(scrolltable.firstColumn > 0)
    {
      // A triangle of four vertical lines, growing from a one-pixel tip at the first column's
      // right edge, points left about mid-height in the header row.
      int k = (scrolltable.x + scrolltable.columnWidth) - 0;
      int i1 = (scrolltable.rowHeight - 4) / 2 + ((Widget) (scrolltable)).y;
      g1.setColor(0xffff);
      for(int j1 = 0; j1 < 4; j1++)
        g1.drawLine(k + j1, i1 - j1, k + j1, i1 + j1);

    }
    // The clip starts after the fixed first column, so slot zero of this loop lies under it; with
    // two visible columns the header shown is firstColumn + 1, drawn 5 pixels in from its right
    // edge.
    g1.setClip((scrolltable.x + scrolltable.columnWidth) - 0, ((Widget) (scrolltable)).y, ((Widget) (scrolltable)).width, scrolltable.rowHeight);
    for(int l = scrolltable.firstColumn; l < scrolltable.headers.length && l <= (scrolltable.firstColumn + scrolltable.visibleColumns) - 1; l++)
      scrolltable.drawCell(g1, scrolltable.headers[l], (scrolltable.x + scrolltable.columnWidth * (l - scrolltable.firstColumn)) - 5, ((Widget) (scrolltable)).y, scrolltable.columnAlign[l], 0xffff);

    g1.setClip(scrolltable.x, ((Widget) (scrolltable)).y, ((Widget) (scrolltable)).width, ((Widget) (scrolltable)).height);
    // right arrow when columns are hidden to the right
    if(scrolltable.firstColumn < scrolltable.headers.length - scrolltable.visibleColumns)
    {
      // Mirrors the left arrow, with its tip at the widget's right edge.
      int i1 = ((Widget) (scrolltable)).width - 1;
      int i2 = (scrolltable.rowHeight - 4) / 2 + ((Widget) (scrolltable)).y;
      g1.setColor(0xffff);
      for(int k1 = 0; k1 < 4; k1++)
        g1.drawLine(i1 - k1, i2 - k1, i1 - k1, i2 + k1);

    }
    g1.setColor(32896);
    g1.drawLine(scrolltable.x, (((Widget) (scrolltable)).y + scrolltable.rowHeight) - 1, (scrolltable.x + ((Widget) (scrolltable)).width) - 1, (((Widget) (scrolltable)).y + scrolltable.rowHeight) - 1);
    if(cells != null)
    {
      Graphics g4 = g;
      ScrollTable scrolltable3 = this;
      // Cells use the same one-column offset as the headers, 4 pixels in from the right edge
      // instead of 5; column 0 is skipped because its labels are drawn above, and null or missing
      // cells are left blank.
      g4.setClip((scrolltable3.x + scrolltable3.columnWidth) - 0, (((Widget) (scrolltable3)).y + scrolltable3.rowHeight) - 0, scrolltable3.columnWidth * (scrolltable3.visibleColumns - 1), scrolltable3.rowHeight * (scrolltable3.visibleRows - 1));
      for(int l1 = scrolltable3.firstColumn; l1 < scrolltable3.headers.length && l1 <= (scrolltable3.firstColumn + scrolltable3.visibleColumns) - 1; l1++)
        if(l1 != 0)
          for(int l2 = scrolltable3.firstRow; l2 < scrolltable3.rowLabels.length && l2 <= (scrolltable3.firstRow + scrolltable3.visibleRows) - 2; l2++)
            if(scrolltable3.cells != null && l2 < scrolltable3.cells.length && l1 < scrolltable3.cells[l2].length && scrolltable3.cells[l2][l1] != null)
              scrolltable3.drawCell(g4, scrolltable3.cells[l2][l1], (scrolltable3.x + scrolltable3.columnWidth * (l1 - scrolltable3.firstColumn)) - 4, ((Widget) (scrolltable3)).y + scrolltable3.rowHeight * ((l2 + 1) - scrolltable3.firstRow), scrolltable3.columnAlign[l1], scrolltable3.cellColors[l2][l1]);

      g4.setClip(((Widget) (scrolltable3)).x, ((Widget) (scrolltable3)).y, ((Widget) (scrolltable3)).width, ((Widget) (scrolltable3)).height);
    }
    if(caption != null)
    {
      Graphics g5 = g;
      ScrollTable scrolltable4 = this;
      // The caption is centred at half the widget's width in the first row under the header, with
      // anchor 17 = HCENTER | TOP, over any cells there.
      drawCell(g5, scrolltable4.caption, ((Widget) (scrolltable4)).width / 2, ((Widget) (scrolltable4)).y + scrolltable4.rowHeight, 17, 0xffffff);
    }
  }

  /**
   * Added to offsets 2, 3, 6, 7 and 8 to form the ids of Messages sent to the dispatcher.
   */
  private int commandBase;
  private ScrollBar scrollBar;
  private Rect listArea;
  private Rect scrollArea;
  private Rect upArea;
  private Rect downArea;
  private String headers[];
  /**
   * Rows of cell text; column 0 feeds rowLabels, and typed columns hold display names after
   * setData.
   */
  private String cells[][];
  private String rowLabels[];
  /**
   * Graphics anchor per column, filled by setHeaders.
   */
  private int columnAlign[];
  private boolean changedCells[][];
  private int cellColors[][];
  private int columnWidth;
  private int rowHeight;
  private int visibleRows;
  /**
   * Leftmost column of the scrolled region, 0 .. headers.length - visibleColumns.
   */
  private int firstColumn;
  /**
   * Index of the data row shown first under the header.
   */
  private int firstRow;
  private int selectedRow;
  private int visibleColumns;
  /**
   * Zero lets layout size columns from the width; the two-argument constructor sets 2.
   */
  private int presetColumns;
  private String columnTypes[];
  private String caption;
  private boolean initialized;
}
