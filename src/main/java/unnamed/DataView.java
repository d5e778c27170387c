/*
 * Holds and draws one session's minute chart: a price pane with a price line and an average line,
 * a volume pane below it, and in layout modes 2 and 3 a third indicator pane. loadQuotes parses
 * the records into rows and sets rowOffset, the slot where the newest batch landed. Once their
 * arrays exist, loadBids, loadValues, loadRanges and loadOffsets write their own series at that
 * slot, so quotes must be loaded first in each update. paint has drawPriceAxis compute the price
 * and volume scale before drawLines uses it, then adds the header, indicator labels, cursor and a
 * tooltip for the selected row. Key, scroll and pointer input change selectedIndex through
 * selectIndex, or post events numbered from eventBase.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DataView extends ScreenBase{
	private byte decimals;
	/**
	 * focusKey is a row time to mark on the chart; basePrice is the reference for percent change,
	 * colours and the symmetric price scale; midY and topY are the tops of the volume and price
	 * panes, measured from this.y.
	 */
	private int focusKey,basePrice,lastPrice,lastVolume,maxPrice,minPrice,maxVolume,subHeight,midY,topY;
	/**
	 * volumeTop is the top of the indicator pane and already includes this.y, unlike topY and
	 * midY; volumeHeight is that pane's height. layoutCharts sets both only in modes 2 and 3.
	 */
	private int leftX, plotWidth, plotHeight,volumeTop,volumeHeight;
	/**
	 * rows holds one int[5] per slot: [0] time, [1] price, [2] average, [3] per-row volume after
	 * fillGaps, [4] extra column. deltas holds [value, step from previous value] pairs, and
	 * rangeSeries holds two-line pairs.
	 */
	private int[][] rows, deltas,rangeSeries;
	/**
	 * rowValues holds the received running totals, which fillGaps differences into rows[i][3];
	 * offsets holds signed heights for the bars drawn around the price midline.
	 */
	private int[] rowValues,values,offsets;
	/**
	 * The indicator extremes only widen as batches arrive and are never reset here. maxDelta,
	 * minDelta, maxValue and minValue start at 0, so their range always includes zero.
	 */
	private int rowCount,totalCount,maxDelta,minDelta,maxValue,minValue,maxRange,minRange;
	private String[] columnTitles, cellTexts;  private int[] cellColors;
	/**
	 * rowOffset is the index where the last quote batch was copied and where the other series are
	 * placed; selectedIndex is -1 when no row is selected; chartKind 0 means the price range is
	 * taken from the data.
	 */
	private int rowOffset,selectedIndex,chartKind,layoutMode,indicatorMode;
	
	private Rect chartArea;
	private Rect[] arrowButtons;
	private Rect markerRect;
	private boolean hasFocusRow;
	/**
	 * Set from the first byte of each quote packet. A value of 1 means every record carries a
	 * fifth int, and a sixth tooltip cell is filled.
	 */
	private int hasExtraColumn;

	
	public DataView(int id, Rect rect) {
		super(rect);
		this.totalCount = 0;
		// 241 slots are the default x-axis capacity. drawLines and the touch mapping scale by
		// rows.length, not by rowCount, so a partial session fills only the left part of the plot.
		this.rows = new int[241][];
		this.deltas = null;
		this.maxDelta = 0;
		this.minDelta = 0;
		this.rowCount = 0;
		this.hasFocusRow = false;
		this.selectedIndex = -1;
		this.maxPrice = 0;
		this.minPrice = 0;
		this.maxVolume = 0;
		this.rowOffset = 0;
		this.columnTitles = new String[] { "时间", "现价", "涨幅", "均价", "现量" };
		this.cellTexts = new String[] { "", "", "", "", "" };
		this.cellColors = new int[5];
		this.rowValues = new int[241];
		this.maxValue = 0;
		this.values = null;
		this.minValue = 0;
		this.rangeSeries = null;
		this.maxRange = 0;
		this.minRange = 0;
		focusKey = 0;
		layoutMode = 1;
		indicatorMode = 1;
		// Events posted by pointerReleased are eventBase plus 2, 3, 6 or 9.
		eventBase = 1000;
		offsets = null;//for red green vol lines
		layoutCharts();//for sizes
	}

	// 根据布局模式划分子窗口几何尺寸
	private void layoutCharts() {
		// Modes 0 and 2 reserve seven character widths on the left for axis labels, while modes 1
		// and 3 draw labels inside the plot. In mode 0, with height 300 and topY 20: plotHeight =
		// 275*2/3 = 183, midY = 204, subHeight = 95.
		if (layoutMode == 0 || layoutMode == 2) {//daychart and minuteschart separated
			leftX = TextUtil.charWidth * 7;
			plotWidth = this.width - leftX - 1;
			topY = TextUtil.charHeight + 8;
			if (layoutMode == 0) {
				plotHeight = (this.height - topY - 5)<<1;
				plotHeight = plotHeight / 3;
				midY = topY + plotHeight + 1;
				subHeight = this.height - midY - 1;
				this.chartArea = new Rect((this.x) + leftX, (this.y) + topY, plotWidth, midY + subHeight - topY);
			}
			else {
				// Stacked modes split the space roughly in half. With height 300 and topY 20:
				// plotHeight = 137+2 = 139, midY = 160, subHeight = 69, and the indicator pane
				// gets height 300-160-69-mediumFontSize.
				plotHeight = (this.height - topY - 5) / 2 + 2;
				midY = topY + plotHeight + 1;
				subHeight = plotHeight / 2;
				volumeTop = (this.y) + topY + plotHeight + subHeight + 1 + (AppState.mediumFontSize) ;
				volumeHeight = this.height - midY - subHeight - (AppState.mediumFontSize) ;
				this.chartArea = new Rect((this.x) + leftX, (this.y) + topY, plotWidth, volumeTop + volumeHeight - topY);
			}
		}
		else if (layoutMode == 1 || layoutMode == 3) {
			leftX = 2;
			plotWidth = this.width - leftX - 1;
			topY = TextUtil.charHeight + 8;
			if (layoutMode == 1) {
				plotHeight = (this.height - topY - 5);
				plotHeight = (plotHeight<<1) / 3;
				midY = topY + plotHeight + 1;
				subHeight = this.height - midY - 1;
				this.chartArea = new Rect((this.x) + leftX, (this.y) + topY, plotWidth, midY + subHeight - topY);
			}
			else {
				plotHeight = (this.height - topY - 5) / 2 + 2;
				midY = topY + plotHeight + 1;
				subHeight = plotHeight / 2;
				volumeTop = (this.y) + topY + plotHeight + subHeight + 1 + (AppState.mediumFontSize);
				volumeHeight = this.height - midY - subHeight - (AppState.mediumFontSize) ;
				this.chartArea = new Rect((this.x) + leftX, (this.y) + topY, plotWidth, volumeTop + volumeHeight - topY);
			}
		}
		// These two rectangles sit side by side around the horizontal centre of the plot, just
		// below midY. pointerReleased tests them, and they are larger when AppState.isConnected is
		// set.
		arrowButtons = new Rect[2];
		if(AppState.isConnected){
			arrowButtons[0] = new Rect(this.x + leftX + plotWidth/2-50, midY + 20, 50, 50);
			arrowButtons[1] = new Rect(this.x + leftX + plotWidth / 2, midY + 20, 50, 50);
		}else{
			arrowButtons[0] = new Rect(this.x + leftX + plotWidth/2-25, midY+10, 30, 30);
			arrowButtons[1] = new Rect(this.x + leftX + plotWidth / 2, midY+10, 30, 30);
		}
	}

	public final void applyConfig(Rect rect) {
		super.applyConfig(rect);
		this.layoutCharts();
	}
	
	public final void setLayoutMode(int mode) {
		this.layoutMode = mode;
		this.layoutCharts();
	}

	public final void setIndicatorMode(int mode) {
		this.indicatorMode = mode;
	}

	// -------- 数据接收与处理 --------
	public final void setTabMode(int e) {
		// Kinds 7 and 27 switch the tooltip to six columns, adding a holdings column. The sixth
		// cell that paint fills when hasExtraColumn is 1 exists only after one of these calls.
		this.chartKind = e;
		if (e == 7) {
			this.columnTitles = new String[] { "时间", "现价", "涨幅", "均价", "现量", "持仓" };
			this.cellTexts = new String[] { "", "", "", "", "", "" };
			this.cellColors = new int[6];
			return;
		}
		if(e==27){
			this.columnTitles = new String[] { "时间", "现价", "涨幅", "均价", "现量","持仓" };
			this.cellTexts = new String[] { "", "", "", "", "","" };
			this.cellColors = new int[6];
		}
	}

	/**
	 * Packet layout: a flag byte, two skipped bytes, an unsigned short total, an unsigned short
	 * record count, then records of four little-endian ints (five when the flag is 1). The third
	 * int read goes to slot [3] and the fourth to slot [2]. The first call (rowCount 0) fills rows
	 * from index 0. Later calls overwrite from the last row with the same time as the batch's
	 * first record, or append after rowCount if there is none.
	 */
	public final void loadQuotes(byte[] data, byte decimals, int lastPrice, int basePrice, int lastVolume, int focus, int maxPrice, int minPrice) {
		int len1,len2; DataReader r= new DataReader(data); int[][] ar=null;
		this.decimals = decimals; this.basePrice = basePrice; this.lastPrice = lastPrice; this.lastVolume = lastVolume;
		this.focusKey = focus; if(chartKind!=0) {this.maxPrice=maxPrice;this.minPrice=minPrice;}
		if(rowCount==0){
			// On the first load a positive AppState.marginLeft replaces the default 241-slot
			// capacity for rows and rowValues; the other series later size themselves from
			// rows.length.
			if(AppState.marginLeft>0){rows=new int[AppState.marginLeft][];  rowValues=new int[AppState.marginLeft];}
		}
		this.hasExtraColumn = r.readByte(); r.readByte(); r.readByte();
		this.totalCount=AppState.flagFive = r.readUnsignedShort();
		len1 = r.readUnsignedShort();
		// A later batch may restart at the current last row, so one slot before rowCount counts as
		// free. With capacity 241 and rowCount 240, room is 2, and a longer batch is cut to 2.
		int room = rowValues.length - (rowCount == 0 ? 0 : rowCount - 1);
		if (len1 > room) len1 = Math.max(room, 0);
		ar = new int[len1][5];
		for (int idx = 0; idx < ar.length; idx++) {
			ar[idx][0] = r.readIntLittle();
			ar[idx][1] = r.readIntLittle();
			ar[idx][3] = r.readIntLittle();
			ar[idx][2] = r.readIntLittle();
			if (this.hasExtraColumn == 1)
				ar[idx][4] = r.readIntLittle();
			if (rowCount == 0)// first update
				rowValues[idx] = ar[idx][3];
		}
		len2=ar.length;
		if (len2 > 0) {
			if (rowCount != 0) {
				int k=ar[0][0];
				rowOffset = rowCount; //where to copy fetched array to
				// Searches backward for a row whose time equals the batch's first time. For
				// example, with rowCount 10 and rows[9][0] == k, rowOffset becomes 9, and a
				// 3-record batch leaves rowCount at 12.
				for(int i=rowCount-1;i>=0;i--){if(rows[i][0]==k){rowOffset=i;break;}}//get var from row with same time
				if (len2 > rows.length - rowOffset) len2 = rows.length - rowOffset;
				System.arraycopy(ar, 0, rows, rowOffset, len2);
				for (int i = 0; i < len2; i++)
					rowValues[rowOffset + i] = ar[i][3];// APPEND existing quotes
				rowCount = rowOffset + len2;
				this.fillGaps();
			}else{//first received
				System.arraycopy(ar, 0, rows, 0, len2);
				rowCount = len2;
				this.fillGaps();
			}
		}
		this.hasFocusRow = false;
		for (int idx = 0; idx < rows.length; idx++) {
			if(rows[idx]!=null){
				if (focusKey != 0 && focusKey == rows[idx][0]) {
					this.hasFocusRow = true;
				}
			}
		}
		// If the marked time is not present in any row, the mark moves to the time of the last
		// record in this batch.
		if (focusKey != 0 && !this.hasFocusRow && len1 > 0) {
			focusKey = ar[len1 - 1][0];
			this.hasFocusRow = true;
		}
	}

	public final void loadBids(byte[] data) {
		DataReader r = new DataReader(data);
		int[][] temp=null;
		int len1 = r.readUnsignedShort();
		// Before deltas exists, the batch is placed at index 0 and limited to rows.length. After
		// that it goes at rowOffset, and the limit is the space left from there.
		int room = deltas == null ? rows.length : deltas.length - rowOffset;
		if (len1 > room) len1 = Math.max(room, 0);
		temp = new int[len1][2];
		int len2;
		int start = 0;
		for (int idx = 0; idx < temp.length; idx++){
			// Each value is read as a short into column [0]; column [1] is filled with the step
			// below.
			temp[idx][0] = r.readShort();
		}
		len2=temp.length;
		if (len2 > 0){
			if (deltas == null){
				deltas = new int[rows.length][2];
				System.arraycopy(temp, 0, deltas, 0, len2);
			}
			else{ System.arraycopy(temp, 0, deltas, rowOffset, len2); start = rowOffset; }
		}
		// compute derivative
		for (int idx = Math.max(start, 1); idx < start + len2; idx++) {
			// The step is the change from the previous slot. Slot 0 never gets one, and a batch
			// placed at rowOffset starts at rowOffset, so its first step uses the row before it.
			// Values 5, 8, 6 give steps 3 and -2, which widen maxDelta to 3 and minDelta to -2.
			deltas[idx][1] = deltas[idx][0] - deltas[idx - 1][0];
			maxDelta = Math.max(maxDelta, deltas[idx][1]);
			minDelta = Math.min(minDelta, deltas[idx][1]);
		}
	}

	
	public final void loadValues(byte[] data) {
		DataReader r = new DataReader(data);
		int[] temp = null;
		int len1 = r.readUnsignedShort();
		// Same placement rule as loadBids: index 0 on first allocation, rowOffset afterwards,
		// clipped to the remaining length.
		int room = values == null ? rows.length : values.length - rowOffset;
		if (len1 > room) len1 = Math.max(room, 0);
		temp = new int[len1];
		for (int idx = 0; idx < temp.length; idx++) {
			temp[idx] = r.readUnsigned24();
			maxValue = Math.max(maxValue, temp[idx]);
			minValue = Math.min(minValue, temp[idx]);
		}
		int len2 = temp.length;
		if (len2 > 0) {
			if (values == null) {
				values = new int[rows.length];
				System.arraycopy(temp, 0, values, 0, len2);}
			else{ System.arraycopy(temp, 0, values, rowOffset, len2);}
		}
		// Geometry is recomputed after the values arrive.
		this.layoutCharts();
	}

	public final void loadRanges(byte[] data) {
		DataReader r = new DataReader(data);
		int[][] temp = null;
		int len1 = r.readUnsignedShort();
		int room = rangeSeries == null ? rows.length : rangeSeries.length - rowOffset;
		if (len1 > room) len1 = Math.max(room, 0);
		temp = new int[len1][2];
		for (int idx = 0; idx < temp.length; idx++) {
			int a1 = r.readIntLittle();
			int a2 = r.readIntLittle();
			temp[idx][0] = a1;
			temp[idx][1] = a2;
			maxRange = Math.max(maxRange, temp[idx][0]);
			maxRange = Math.max(maxRange, temp[idx][1]);
			// minRange is taken from the first value of the first batch instead of staying at its
			// initial 0, so the range line is not stretched down to zero. Later records lower it
			// with both values.
			if (idx == 0 && rangeSeries == null) {
				minRange = temp[idx][0];
			}else {
				minRange = Math.min(minRange, temp[idx][0]);
				minRange = Math.min(minRange, temp[idx][1]);
			}
		}
		int len2 = temp.length;
		if (len2 > 0) {
			if (rangeSeries == null) {
				rangeSeries = new int[rows.length][2];
				System.arraycopy(temp, 0, rangeSeries, 0, len2);
			}
			else{ System.arraycopy(temp, 0, rangeSeries, rowOffset, len2); }
		}
	}

	/**
	 * Copies the caller's array. The first call writes at index 0 and later calls write at
	 * rowOffset, cut to fit.
	 */
	public final void loadOffsets(int[] src) {
		if (offsets == null) {
			offsets = new int[rows.length];
			System.arraycopy(src, 0, offsets, 0, Math.min(src.length, offsets.length));
		} else {
			int len = Math.min(src.length, offsets.length - rowOffset);
			if (len > 0)
				System.arraycopy(src, 0, offsets, rowOffset, len);
		}
	}
	
	private void fillGaps() {
		// fill zero prices and values from neighbouring rows
		try {
			// The forward pass copies a zero price, average or running total from the previous
			// slot. The whole pass sits in one try, so the first exception, such as a null
			// neighbour, ends it silently.
			for (int i = 1; i < rows.length; i++) {
				if (rows[i] != null) {
					if (rows[i][1] == 0)
						rows[i][1] = rows[i - 1][1];
					if (rows[i][2] == 0)
						rows[i][2] = rows[i - 1][2];
					if (rowValues[i] == 0)
						rowValues[i] = rowValues[i - 1];
				}
			}
		} catch (Exception e) {
		}
		try {
			// The backward pass fills zeros from the following slot. A zero in the last non-null
			// row reaches a null slot or the array end, throws, and ends this pass too.
			for (int i = rows.length - 1; i >= 0; i--) {
				if (rows[i] != null) {
					if (rows[i][1] == 0)
						rows[i][1] = rows[i + 1][1];
					if (rows[i][2] == 0)
						rows[i][2] = rows[i + 1][2];
					if (rowValues[i] == 0)
						rowValues[i] = rowValues[i + 1];
				}
			}
		} catch (Exception e) {
		}
		// remaining zero prices fall back to the base price; volume is the step between values
		if (rows[0][1] == 0) {
			// When both passes left rows[0] without a price, the base price stands in for both
			// price and average.
			rows[0][1] = basePrice;
			rows[0][2] = basePrice;
		}
		// Each slot has its own try, so null slots past rowCount are skipped one by one. Per-row
		// volume is the difference of running totals: rowValues 100, 130, 175 give rows[1][3] = 30
		// and rows[2][3] = 45, while rows[0][3] keeps the value received.
		for (int i = rows.length - 1; i > 0; i--) {
			try {
				if (rows[i][1] == 0)
					rows[i][1] = basePrice;
				if (rows[i][2] == 0) 
					rows[i][2] = basePrice;
				rows[i][3] = (rowValues[i] - rowValues[i - 1]);
			} catch (Exception e) {
			}
		}
		rows[0][3] = (rows[0][3]);

	}

	// -------- 绘制类 --------
	public final void paint(Graphics g) {
		// Paint order matters. drawPriceAxis sets maxPrice, minPrice and maxVolume, which
		// drawLines uses for scaling, so it must run first. With no rows, only the background and
		// grid are drawn.
		g.setFont(AppState.baseFont);
		g.setClip(this.x, this.y, this.width, this.height);
		g.setColor(0);
		g.fillRect(this.x, this.y, this.width, this.height);
		if (layoutMode == 0 || layoutMode == 2) {
			drawGrid(g);
			if (rowCount == 0)
				return;
			this.drawPriceAxis(g);
			this.drawLines(g);
			this.drawHeader(g);
			this.drawLabels(g);
			this.drawCursor(g);
			// SET cell text - curr selection
			if (selectedIndex != -1) {
				// The tooltip shows the selected row's time, price, percent change from basePrice,
				// average and per-row volume, plus the extra column when the packet had one.
				cellTexts[0] = TextUtil.formatTime(rows[selectedIndex][0]);
				cellTexts[1] = TextUtil.formatOrDash(rows[selectedIndex][1], decimals);
				cellTexts[2] = TextUtil.formatPercent(rows[selectedIndex][1], basePrice);
				cellTexts[3] = TextUtil.formatOrDash(rows[selectedIndex][2], decimals);
				cellTexts[4] = String.valueOf(rows[selectedIndex][3]);
				
				cellColors[0] = 16777215;
				cellColors[1] = TextUtil.diffColor(rows[selectedIndex][1],basePrice);
				cellColors[2] = cellColors[1];
				cellColors[3] = TextUtil.diffColor(rows[selectedIndex][2],basePrice);
				cellColors[4] = 0xFFFF00;
				if (hasExtraColumn == 1){
					cellTexts[5] = String.valueOf(rows[selectedIndex][4]);
					cellColors[5] = 0xFFFF00;
				}
				int x1,y1,y2,lineH;
				// The box goes on the opposite side from the cursor. With plotWidth 236, 241 slots
				// and selectedIndex 200, x1 = 196, which is past the midpoint, so the box is drawn
				// at leftX.
				x1 = plotWidth*selectedIndex/rows.length+1;
				if(x1>plotWidth/2) x1=this.leftX;
				else x1=this.width-TextUtil.charWidth * 9;
				y1=this.y+this.topY;
				lineH = AppState.fontHeight+TextUtil.charHeight+2;
				// Each column takes two lines: a left-aligned title and a right-aligned value
				// below it.
				y2 = lineH*columnTitles.length+4;//for columns
				g.setColor(4210752); g.fillRect(x1, y1, TextUtil.charWidth * 9, y2+1);
				g.setColor(0xA0A0A0); g.drawRect(x1,y1-1,TextUtil.charWidth * 9-1,y2+2);
				y1+=2;
				for (int j = 0; j < columnTitles.length; j++) {
					// Anchor 20 is Graphics.TOP | Graphics.LEFT.
					g.setColor(16777215); g.drawString(columnTitles[j], x1+2, y1, 20);
					y2=y1+AppState.fontHeight;
					g.setColor(cellColors[j]); TextUtil.drawText(g,cellTexts[j],TextUtil.charWidth * 9-3+x1,y2,24);
					y1=y2+TextUtil.charHeight+2;
				}
			}
		}
		else if (layoutMode == 1 || layoutMode == 3) {
			drawGrid(g);
			if (rowCount == 0)
				return;
			// Once the data reaches slot 121, the inside price labels move from the right edge to
			// the left. Nothing shown here sets rightAligned back to true.
			if (rows[121] != null)
				rightAligned = false;
			this.drawPriceAxis(g);
			this.drawLines(g);
			this.drawHeader(g);
			this.drawLabels(g);
			this.drawCursor(g);
			// SET cell text - curr selection
			if (selectedIndex != -1) {
				cellTexts[0] = TextUtil.formatTime(rows[selectedIndex][0]);
				cellTexts[1] = TextUtil.formatOrDash(rows[selectedIndex][1], decimals);
				cellTexts[2] = TextUtil.formatPercent(rows[selectedIndex][1], basePrice);
				cellTexts[3] = TextUtil.formatOrDash(rows[selectedIndex][2], decimals);
				cellTexts[4] = String.valueOf(rows[selectedIndex][3]);
				cellColors[0] = 16777215;
				cellColors[1] = TextUtil.diffColor(rows[selectedIndex][1],basePrice);
				cellColors[2] = cellColors[1];
				cellColors[3] = TextUtil.diffColor(rows[selectedIndex][2],basePrice);
				cellColors[4] = 0xFFFF00;
				if (hasExtraColumn == 1){
					cellTexts[5] = String.valueOf(rows[selectedIndex][4]);
					cellColors[5] = 0xFFFF00;
				}
				int x1,y1,y2,lineH;
				x1 = plotWidth*selectedIndex/rows.length+1;
				if(x1>plotWidth/2) x1=this.leftX;
				else x1=this.width-TextUtil.charWidth * 9;
				// In these modes the tooltip starts 25 pixels below the top of the price pane.
				y1=this.topY+25;
				// DRAW LAYOUT
				lineH = AppState.fontHeight+TextUtil.charHeight+2;
				y2 = lineH*columnTitles.length+4;//for columns
				g.setColor(4210752); g.fillRect(x1+1, y1, TextUtil.charWidth * 9 - 2, y2+1);
				g.setColor(0xA0A0A0); g.drawRect(x1,y1-1,TextUtil.charWidth * 9-1,y2+2);
				y1+=2;
				// show selection value
				for (int j = 0; j < columnTitles.length; j++) {
					g.setColor(16777215); g.drawString(columnTitles[j], x1+2, y1, 20);
					y2=y1+AppState.fontHeight;
					g.setColor(cellColors[j]); TextUtil.drawText(g,cellTexts[j],TextUtil.charWidth * 9-3+x1,y2,24);
					y1=y2+TextUtil.charHeight+2;
				}
			}
		}
		// The two tab icons are drawn at the horizontal centre below midY, next to where
		// arrowButtons are hit-tested, and both offsets double when AppState.isConnected is set.
		if(AppState.layoutType==1){
			int vert = 20;int horiz = 12;
			if(AppState.isConnected){
				vert = vert<<1;
				horiz = horiz<<1;
			}
			g.drawImage(AppState.tabIcons[0], this.x + leftX + plotWidth/2-vert, midY + horiz, 20);
			g.drawImage(AppState.tabIcons[1], this.x + leftX + plotWidth/2, midY + horiz, 20);
		}
	}

	private void drawGrid(Graphics g) {
		// draw border
		g.setColor(0xC00000);
		g.drawRect(this.x + 1, this.y + topY - 1, this.x + this.width - 1, this.height - topY);
		g.drawRect(this.x + 1, this.y + topY - 1, this.width - 1, plotHeight + 2 + subHeight);
		// 3 lines : upper and lower graph , then top vertical
		g.drawLine(this.x + 1, this.y + midY - 1, this.x + this.width, this.y + midY - 1);
		g.drawLine(this.x + leftX - 1, this.y + topY, this.x + leftX - 1, this.y
				+ midY + subHeight);
		// horizontal middle line of the price chart
		g.drawLine(this.x + leftX, this.y + topY + plotHeight / 2, this.x
				+ this.width - 1, this.y + topY + plotHeight / 2);
		// for screens with 2 upper graphs ..merged
		if (layoutMode == 3 || layoutMode == 2) {
			// In the stacked modes the axis line also runs down through the indicator pane.
			g.drawLine(this.x + leftX - 1, this.y + topY, this.x + leftX - 1,
					this.y + midY + subHeight + volumeHeight + (AppState.mediumFontSize));
		}
		g.setColor(10485760);
		// dotted horizontal guide lines
		int[] ys = { this.y + topY + plotHeight / 4,
				this.y + topY + plotHeight / 2,
				this.y + topY + plotHeight * 3 / 4, this.y + midY + subHeight/2,
				volumeTop + (volumeHeight - (AppState.mediumFontSize) )/2};
		for (int i = 0; i < ys.length; i++) {
			int yy = ys[i];
			for (int xx = this.x + leftX + 1; xx < this.width - 1; xx += 3)
				g.drawLine(xx, yy, xx, yy);
		}
		// vertical middle Y
		int midX = this.x + leftX + plotWidth / 2;
		for (int yy = this.y + topY + 1; yy <= this.y + topY + plotHeight + volumeHeight; yy += 3)
			g.drawLine(midX, yy, midX, yy);
		for (int yy = this.y + midY + 1; yy <= this.y + midY + subHeight + volumeHeight + (AppState.mediumFontSize); yy += 3)
			g.drawLine(midX, yy, midX, yy);
	}

	private void drawCursor(Graphics g) {
		if (selectedIndex != -1) {
			// Uses the same x mapping as drawLines, so the cursor sits on the selected point.
			int cursorX = leftX + plotWidth * selectedIndex / rows.length;
			g.setColor(0xA0A0A0);
			g.drawLine(this.x + cursorX, this.y + topY, this.x + cursorX, this.y
					+ midY + subHeight - 1 + volumeHeight + (AppState.mediumFontSize));
		}
	}

	private void drawPriceAxis(Graphics g) {
		// For chartKind 0 the range is scanned from the loaded prices and averages. Otherwise the
		// maxPrice and minPrice passed to loadQuotes are kept.
		if (chartKind == 0) {
			this.maxPrice = Integer.MIN_VALUE;
			this.minPrice = Integer.MAX_VALUE;
		}
		this.maxVolume = Integer.MIN_VALUE;
		// range
		for (int i = 0; i < rowCount; i++) {
			if (chartKind == 0) {
				if (rows[i][1] > this.maxPrice)
					this.maxPrice = rows[i][1];
				if (rows[i][1] < this.minPrice)
					this.minPrice = rows[i][1];
				if (rows[i][2] > this.maxPrice)
					this.maxPrice = rows[i][2];
				if (rows[i][2] < this.minPrice)
					this.minPrice = rows[i][2];
			}
			if (rows[i][3] > this.maxVolume)
				this.maxVolume = rows[i][3];
		}
		// The scale is symmetric around basePrice. With chartKind 0, basePrice 1000, max 1023 and
		// min 990: dif = 23, then 2300/1000 + 1 = 3 percent, giving 1030 to 970. With other kinds
		// and basePrice 5000, max 5003 and min 4998: dif 3 gives 5003 to 4997, and dif is never
		// below 2.
		int dif = Math.max(Math.abs(this.maxPrice - basePrice),
				Math.abs(this.minPrice - basePrice));
		if (chartKind == 0) {
			dif = 100 * dif / basePrice + 1;
			this.maxPrice = (basePrice * (100 + dif)) / 100;
			this.minPrice = (basePrice * (100 - dif)) / 100;
		}else {
			if (dif < 2)
				dif = 2;
			this.maxPrice = basePrice + dif;
			this.minPrice = basePrice - dif;
		}
		// A floor of 2 keeps the volume scaling and the half-level label away from division by
		// zero.
		if (this.maxVolume < 2)
			this.maxVolume = 2;
		// PRICE LEVELS
		int ref = this.maxPrice;
		int min = this.minPrice;
		byte dec = this.decimals;
		for (int i = 0; i < 5; i++) {
			// Five labels step from max to min in quarters; negative levels are skipped. The top
			// two are red, the middle one white and the bottom two green.
			int val = ref - (ref - min) * i / 4;
			if (val < 0)
				continue;
			int y = this.topY + 2 + (plotHeight - TextUtil.charHeight - 4) * i / 4;
			String disp = TextUtil.formatFixed(val, dec);
			// When AppState.flagOne is 0, only the integer part of each level is shown.
			if(AppState.flagOne==0) disp = TextUtil.integerPart(val, dec);
			g.setColor(i < 2 ? 0xFF0000 : (i == 2 ? 16777215 : 65280));
			if (layoutMode == 0 || layoutMode == 2) {
				TextUtil.drawText(g, disp, this.x + leftX-3, this.y + y, 24);
			} else if (layoutMode == 1 || layoutMode == 3) {
				if (rightAligned)
					TextUtil.drawText(g, disp, this.x + leftX + plotWidth-3, this.y + y, 24);
				else
					TextUtil.drawText(g, disp, this.x + leftX + 2, this.y + y, 20);
			}
		}
		// VOLUME LEVELS
		ref = this.maxVolume;
		g.setColor(16776960);
		for (int i = 0; i < 2; i++) {
			int y = this.midY + 2 + (subHeight - TextUtil.charHeight) * i / 2;
			// Volume labels show the maximum at the top of the volume pane and half of it at the
			// middle.
			int val = ref * (2 - i) / 2;
			String disp = String.valueOf(val);
			if (layoutMode == 0 || layoutMode == 2) {
				TextUtil.drawText(g, disp, this.x + leftX-3, this.y + y, 24);
			} else if (layoutMode == 1 || layoutMode == 3) {
				if (rightAligned)
					TextUtil.drawText(g, disp, this.x + leftX + plotWidth-3, this.y + y, 24);
				else
					TextUtil.drawText(g, disp, this.x + leftX + 2, this.y + y, 20);
			}
		}
	}

	private void drawLines(Graphics g) {
		// draw DIFF rows lines, volume and moving refs
		int prevX = leftX; // for joining previous / matched points // INIT with first 
		// Each segment joins the previous point to the current one, so the first point is seeded
		// from rows[0].
		int prevClose = toY(rows[0][1] - minPrice, maxPrice - minPrice);
		int prevAvg = toY(rows[0][2] - minPrice, maxPrice - minPrice);
		int prevY2 = 0, prevY3 = 0;// for diff charts
		if ((layoutMode == 3 || layoutMode == 2)) {// init second draw variables .. out of loop
			switch (indicatorMode) {
			case 0:
				if(this.deltas!=null) prevY2 = deltaY(this.deltas[0][0]);
				break;
			case 1:break;
			case 2:
				if(this.rangeSeries!=null){ prevY2 = rangeY(this.rangeSeries[0][0]);
					prevY3 = rangeY(this.rangeSeries[0][1]);
				}
				break;
			}
		}
		for (int idx = 0; idx < rowCount; idx++) {
			// With plotWidth 236 and 241 slots, row 120 lands at leftX + 117.
			int x1 = leftX + plotWidth * idx / rows.length;
			int y1 = toY(rows[idx][1] - minPrice, maxPrice - minPrice);
			int y2 = toY(rows[idx][2] - minPrice, maxPrice - minPrice);
			// Volume bars grow up from the bottom of the volume pane, and maxVolume fills the full
			// height.
			int dv=rows[idx][3];			int y3 = this.midY + this.subHeight-1 - dv * (this.subHeight-1) / maxVolume;
			if (this.focusKey == rows[idx][0]) {
				int x = this.x + x1;
				int y = this.topY - 4 + (plotHeight - TextUtil.charHeight - 4) * 3 / 4;
				if (hasFocusRow) {
					g.setColor(16777215);
					x = this.x + x1;
					y = this.topY - 4 + (plotHeight - TextUtil.charHeight - 4) * 3 / 4;
					// Keeps the 10-pixel marker inside the view. markerRect is set only here, so
					// pointerReleased can hit the marker only after a paint has drawn it.
					if (x + 10 > this.width)
						x = this.x + this.width - 10;
					markerRect = new Rect(x-15, y-15,30,30);
					g.drawLine(x + 1, y + 1, x + 1, y + 1);
					g.drawLine(x + 5, y + 1, x + 5, y + 1);
					g.drawLine(x + 9, y + 1, x + 9, y + 1);
					g.drawLine(x + 1, y + 5, x + 1, y + 5);
					g.drawLine(x + 9, y + 5, x + 9, y + 5);
					g.drawLine(x + 1, y + 9, x + 1, y + 9);
					g.drawLine(x + 5, y + 9, x + 5, y + 9);
					g.drawLine(x + 9, y + 9, x + 9, y + 9);
					g.drawRect(x + 2, y + 2, 6, 6);
					g.drawRect(x + 3, y + 3, 4, 4);
				}
			}
			
				// Offset bars start at the price midline, red when non-negative and cyan when
				// negative, and are drawn at the previous point's x. With plotHeight 200, an
				// offset of 60 gives 60*200/120/4 = 25 pixels.
				if(offsets!=null){
					if(offsets[idx]!=0){
						int h=offsets[idx]*plotHeight/120/4;
						if(h>=0) g.setColor(0xFF5454);else g.setColor(0x54FFFF);
						g.drawLine(this.x+prevX,this.y+topY+plotHeight/2-1,this.x+prevX,this.y+topY+plotHeight/2-h);
					}
				}
	
		//now lines
			g.setColor(0xC0C000); g.drawLine(this.x+prevX,this.y+prevAvg,this.x+x1,this.y+y2);
			// The white line is the price; the line just above it in olive is the average.
			g.setColor(16777215); g.drawLine(this.x + prevX, this.y + prevClose, this.x + x1, this.y + y1);
			//now vol
			g.setColor(16776960); 
			g.drawLine(this.x + x1, this.y + y3, this.x + x1, this.y + midY + subHeight - 1);
			// deltaY, barY and rangeY return absolute y values because volumeTop includes this.y,
			// so these calls add this.x but not this.y.
			if ((layoutMode == 3 || layoutMode == 2)) {//ONLY IN DOUBLED GRAPHS
				switch (indicatorMode) {
				case 0: if(deltas!=null){
					int y22 = deltaY(deltas[idx][0]);
					// Delta bars run from the zero level to the step value, red for a non-negative
					// step and cyan for a negative one.
					if (deltas[idx][1] >= 0)
						g.setColor(0xFF0000);
					else
						g.setColor(0x52FFFF);
					g.drawLine(this.x + x1, deltaY(0), this.x + x1,
							deltaY(deltas[idx][1]));
					prevY2 = y22;
				}
				break;
				case 1: if(values!=null){// draw from 0 bar
					int y22 = barY(values[idx]);
					if (values[idx] >= 0)
						g.setColor(16711680);//0xFF0000
					else
						g.setColor(0x52FFFF);
					g.drawLine(this.x + x1, barY(0), this.x + x1, y22);
				}
				break;
				// The two range series are drawn as continuous red and green lines, carried from
				// point to point in prevY2 and prevY3.
				case 2:if(rangeSeries!=null){
					// maintain last Y's
					int yc1 = rangeY(rangeSeries[idx][0]);
					int ya2 = rangeY(rangeSeries[idx][1]);
					g.setColor(0xFF0000);
					g.drawLine(this.x + prevX, prevY2, this.x + x1, yc1);
					prevY2 = yc1;
					g.setColor(65280);
					g.drawLine(this.x + prevX, prevY3, this.x + x1, ya2);
					prevY3 = ya2;
				}
				break;
				}
			}
			prevX = x1;
			prevClose = y1;
			prevAvg = y2;
		}
	}

	private void drawHeader(Graphics g) {
		// ref price
		int ref = this.lastPrice;
		// show current price
		int col = TextUtil.diffColor(this.lastPrice,basePrice);
		g.setColor(col);
		// The header is clipped to the strip above the price pane. It shows the last price, its
		// percent change one third across, and the last volume at the right edge, and the clip is
		// reset to the view bounds afterwards.
		g.setClip(this.x, this.y, AppState.screenWidth, this.topY - 3);
		TextUtil.drawText(g, TextUtil.formatOrDash(ref, decimals), this.x + 2, this.y + topY - 3,
				36);
		// show percentage
		TextUtil.drawText(g, TextUtil.formatPercent(ref, basePrice), this.x + 2 + AppState.screenWidth / 3,
				this.y + topY - 3, 36);
		g.setColor(16776960);
		TextUtil.drawText(g, TextUtil.intOrDash(lastVolume), this.x + AppState.screenWidth - 2, this.y
				+ topY - 3, 36 + 4);
		g.setClip(this.x, this.y, this.width, this.height);
	}

	private void drawLabels(Graphics g) {
		// add max-min values
		if (layoutMode == 3 || layoutMode == 2) {
			g.setColor(0xFF0000);
			String s1 = "", s2 = "";
			switch (indicatorMode) {
			case 0:
				s1 = TextUtil.formatOrDash(maxDelta, 3);s2 = TextUtil.formatOrDash(minDelta, 3);break;
			case 1:
				s1 = String.valueOf(maxValue);s2 = String.valueOf(minValue);
				break;
			case 2:
				s1 = String.valueOf(maxRange);s2 = String.valueOf(minRange);
				break;
			}
			if (layoutMode == 0 || layoutMode == 2) {// separated view
				//levels
				TextUtil.drawText(g, s1, this.x + leftX-3,
						volumeTop + 2 - AppState.mediumFontSize, 24);
				TextUtil.drawText(g, s2, this.x + leftX-3, volumeTop
						+ volumeHeight - 2, 40);
			}
			switch (indicatorMode) {
			case 0:
				if(AppState.isConnected){
					StockUtils.drawTableCell(g,this.x + leftX,volumeTop + 1 - AppState.mediumFontSize, 4, 4, 1);
					StockUtils.drawTableCell(g,this.x + leftX + 13,volumeTop + 1 - AppState.mediumFontSize, 4, 5, 1);
					StockUtils.drawTableCell(g,this.x + leftX + 26,volumeTop + 1 - AppState.mediumFontSize, 4, 6, 1);
				}else{
					StockUtils.drawTableCell(g,this.x + leftX,volumeTop + 1 - AppState.mediumFontSize, 4, 4, 1);
					StockUtils.drawTableCell(g,this.x + leftX + 7,volumeTop + 1 - AppState.mediumFontSize, 4, 5, 1);
					StockUtils.drawTableCell(g,this.x + leftX + 14,volumeTop + 1 - AppState.mediumFontSize, 4, 6, 1);					
				}
				if(!(AppState.isConnected && layoutMode == 3))
					StockUtils.drawTableCell(g,this.x + leftX + plotWidth / 2,volumeTop + 1 - AppState.mediumFontSize, 4, 13, 2);
				// The readout shows the last row while nothing is selected and the selected row
				// otherwise. When connected in mode 3, the right-hand half of the legend and its
				// value are left out.
				if ((deltas!=null) &&(deltas.length != 0)) {
					int off = 26;
					if (AppState.isConnected) off = 40;
					if (selectedIndex == -1) {
						g.setColor(0xFFFFFF);
						TextUtil.drawText(g,":"+TextUtil.formatFixedOrZero(deltas[rowCount - 1][1], 3),this.x + leftX + off, volumeTop+2 - AppState.mediumFontSize, 20);
						if(AppState.isConnected &&layoutMode == 3) return;
						g.setColor(16776960);
						TextUtil.drawText(g,":"+TextUtil.formatFixedOrZero(deltas[rowCount - 1][0], 3),this.x + leftX + plotWidth / 2 + (AppState.smallFontSize<<1), volumeTop+2- AppState.mediumFontSize, 20);
						return;
					}
					g.setColor(0xFFFFFF);
					TextUtil.drawText(g,":"+TextUtil.formatFixedOrZero(deltas[selectedIndex][1], 3),this.x + leftX + off, volumeTop+2- AppState.mediumFontSize, 20);
					if(AppState.isConnected && layoutMode == 3) return;
					g.setColor(0xFFFF00);
					TextUtil.drawText(g,":"+TextUtil.formatFixedOrZero(deltas[selectedIndex][0], 3),this.x + leftX + plotWidth /2 + (AppState.smallFontSize<<1), volumeTop+2- AppState.mediumFontSize, 20);
				}
				break;
			case 1:
				StockUtils.drawTableCell(g,this.x + leftX,volumeTop + 1 - AppState.mediumFontSize, 4, 1, 3);
				if ((values!=null) && (values.length != 0)) {
					if(selectedIndex==-1){
						g.setColor(16777215);
						TextUtil.drawText(g,":"+values[rowCount - 1],this.x + leftX + AppState.smallFontSize*3, volumeTop+2- AppState.mediumFontSize, 20);return;}
					g.setColor(16777215);
					TextUtil.drawText(g,":"+values[selectedIndex],this.x + leftX + AppState.smallFontSize*3, volumeTop+2- AppState.mediumFontSize, 20);
				}
				break;
			case 2:
				if(!(AppState.isConnected && layoutMode == 3))
					StockUtils.drawTableCell(g,this.x + leftX + plotWidth / 2,volumeTop + 1 - AppState.mediumFontSize, 4, 7, 2);
				StockUtils.drawTableCell(g,this.x + leftX,
						volumeTop + 1 - AppState.mediumFontSize,4, 10, 2);
				if (rangeSeries!=null && rangeSeries.length != 0) {
					if(selectedIndex==-1){
						if (!(AppState.isConnected && layoutMode == 3)){
							g.setColor(0xFF0000);
							TextUtil.drawText(g,":"+rangeSeries[rowCount - 1][0],this.x + leftX + plotWidth / 2 + (AppState.smallFontSize<<1), volumeTop+2- AppState.mediumFontSize, 20);
						}
						g.setColor(65280);
						TextUtil.drawText(g,":"+rangeSeries[rowCount - 1][1],this.x + leftX +  (AppState.smallFontSize<<1)+2, volumeTop+2  - AppState.mediumFontSize, 20);
						return;
					}
					if(!(AppState.isConnected&&layoutMode == 3)){
						g.setColor(0xFF0000);
						TextUtil.drawText(g,":"+rangeSeries[selectedIndex][0],this.x + leftX + plotWidth / 2 + (AppState.smallFontSize<<1), volumeTop+2- AppState.mediumFontSize, 20);
					}
					g.setColor(65280);
					TextUtil.drawText(g,":"+rangeSeries[selectedIndex][1],this.x + leftX +  (AppState.smallFontSize<<1)+2, volumeTop+2  - AppState.mediumFontSize, 20);
				}
				break;
			}

		}
	}

	// maps a price offset within the given span to a y position in the price chart
	private int toY(int price, int size) {
		// Maps a price offset from minPrice into the price pane. With topY 20, plotHeight 183 and
		// span 60: offset 0 maps to 202, offset 60 to 20, and offset 30 to 202 - 91 = 111.
		return topY + plotHeight - 1 - price * (plotHeight - 1) / size;
	}

	private int deltaY(int src) {
		// maxDelta maps to volumeTop and minDelta to volumeTop + volumeHeight. With max 10, min -5
		// and height 60, the band is 15, and zero lands 10*60/15 = 40 pixels down.
		int band = (maxDelta + Math.abs(minDelta));
		if (band == 0){ band = 1;}
		int yPos = 0;
		if (src < 0) {
			src = Math.abs(src) + maxDelta;
		} else {
			src = maxDelta - src;
		}
		yPos = src * volumeHeight / band;
		return volumeTop + yPos;
	}
	
	private int barY(int src) {
		int band = (maxValue + Math.abs(minValue));
		if (band == 0)
			band = 1;
		int yPos = 0;
		if (src < 0) {
			src = Math.abs(src) + maxValue;
		} else {
			src = maxValue - src;
		}
		// Same mapping as deltaY, but it leaves a 2-pixel margin at the top and bottom of the
		// pane.
		yPos = src * (volumeHeight-4) / band+2;
		return volumeTop + yPos ;
	}

	private int rangeY(int src) {
		// Linear mapping with minRange at the bottom of the indicator pane and maxRange at its
		// top; a band of 1 replaces a zero band.
		int band = (maxRange - minRange);
		if (band == 0)
			band = 1;
		int yPos = 0;
		src -= minRange;
		yPos = src * volumeHeight / band;
		return volumeTop + volumeHeight - yPos;
	}

	// ----------- Input Handling ----------
	
	public final void selectIndex(int index) {
		// Stepping below -1 wraps to the last row, and stepping past the last row clears the
		// selection. So moving back from -1 selects the last row, moving forward from -1 selects
		// row 0, and a scroll of -4 from row 2 also lands on the last row.
		if (this.rowCount == 0)
			return;
		if (index < -1) {
			index = rowCount - 1;
		} else {
			if (index >= this.rowCount)
				index = -1;
		}
		this.selectedIndex = index;
	}

	public final void init() {
	}

	public final int getCount() {
		return this.totalCount;
	}

	public final int getLastValue() {
		try {
			// Returns the average column of the last row, or 0 when there are no rows.
			return rows[rowCount - 1][2];
		} catch (Exception ex) {
		}
		return 0;
	}
	public final int[][] getDeltas() {
		return deltas;
	}
	private long lastTapMillis = 0L;
	private boolean rightAligned = true;
	private int eventBase;

	public final void handleKeys(boolean[] keys) {
		// Key index 2 steps one row back and takes precedence over index 3, which steps one row
		// forward; both repaint at once.
		if (keys[2]) {
			this.selectIndex(this.selectedIndex - 1);
			dispatcher.getCanvas().repaint();
		} else {
			if (keys[3]) {
				this.selectIndex(this.selectedIndex + 1);
				dispatcher.getCanvas().repaint();
			}
		}
	}

	public final void onScroll(int direction) {
		// Moves the selection four rows at a time using the same wrap rules, without requesting a
		// repaint.
		if (direction == 2) {
			this.selectIndex(this.selectedIndex - 4);
		} else if (direction == 3)
			this.selectIndex(this.selectedIndex + 4);
	}

	/**
	 * Checks run in priority order: a second release inside the chart within 400 ms posts
	 * eventBase+6; then the focus marker (+9); then the two arrow buttons (+2 and +3); then a tap
	 * in the chart selects a row, and a tap outside clears the selection. lastTapMillis is not
	 * refreshed when a double tap fires, so the 400 ms window is measured from the tap before it.
	 */
	public final void pointerReleased(int x, int y) {
		// double tap on the chart
		if (this.chartArea.contains(x, y)
				&& System.currentTimeMillis() - this.lastTapMillis < 400L) {
			this.postEvent(this.eventBase + 6);
			return;
		}
		this.lastTapMillis = System.currentTimeMillis();

		// tap on marker
		if (this.markerRect != null && this.markerRect.contains(x, y) && this.hasFocusRow) {
			this.postEvent(this.eventBase + 9);
			return;
		}

		// arrow buttons
		if (this.arrowButtons[0].contains(x, y)) {
			this.postEvent(this.eventBase + 2);
			return;
		}
		if (this.arrowButtons[1].contains(x, y)) {
			this.postEvent(this.eventBase + 3);
			return;
		}

		// chart select/deselect
		if (this.chartArea.contains(x, y)) {
			// Maps x back to a slot. With leftX 2, plotWidth 236 and 241 slots, x = 120 gives
			// 119*241/236 = 121, and an index past rowCount clears the selection.
			int xx = x - this.leftX + 1;
			this.selectIndex(xx * rows.length / this.plotWidth);
		} else {
			this.selectIndex(-1);
		}
	}

	public final void pointerDragged(int x, int y) {
		// A drag over the marker is ignored so the marker stays tappable. A drag outside the chart
		// leaves the selection as it is.
		if (this.markerRect != null && this.markerRect.contains(x, y))
			return;
		if (this.chartArea.contains(x, y)) {
			int xx = x - this.leftX + 1;
			this.selectIndex(xx * rows.length / plotWidth);
		}
	}
	
}
