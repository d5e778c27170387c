/*
 * Draws a scrollable check list whose rows can be ticked and reordered, and turns keys and pointer
 * taps into cursor moves, ticks and posted events. Row order lives in the flags array. Each entry
 * is an index into the label vector, positive when ticked. moveUp and moveDown reorder rows by
 * swapping entries, and ticking flips an entry's sign. cursor is the row within the window and
 * offset is the first entry shown; clampCursor brings both back into range after a move. The
 * scroll bar and the pointer hit rectangles are built by the first paint that has items, so
 * pointer input and the key paths that step the scroll bar expect paint to have run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListView extends ScreenBase {
	
	
	
		/**
		 * Labels in the order setItems received them; rows reach them only through the absolute
		 * values in flags.
		 */
		private Vector items = null;
	private ScrollBar scrollBar = null;
	/**
	 * Area of the rows; its top is the origin for turning a pointer y into a row, and it is
	 * rebuilt on each paint.
	 */
	private Rect listRect = null;
	private Rect scrollRect = null;
	/**
	 * Row area minus the 20-pixel scroll track. It stays null until a scroll bar exists, and while
	 * it is null, pointer press, drag and release outside the track are ignored.
	 */
	private Rect viewRect = null;
	/**
	 * Pointer target for the scroll bar: 20 pixels wide at the right edge, wider than the 4-pixel
	 * bar that is drawn.
	 */
	private Rect scrollTrackRect = null;
	/**
	 * One signed entry per row position: the absolute value picks the label, and a positive value
	 * marks the row ticked. setItems stores the caller's array and getFlags hands back the same
	 * reference, so reordering and ticking show up in the caller's array.
	 */
	private int[] flags = null;
	
		/**
		 * Row within the visible window; the selected entry is offset + cursor.
		 */
		private int cursor = 0;
	private int offset = 0;
	/**
	 * Rows that fit, height / rowHeight, fixed in the constructor; setItems may widen rowHeight
	 * but never changes this count.
	 */
	private int visibleRows = 0;
	private int rowHeight = 0;
	private int leftInset = 0;
	/**
	 * Gap added to the font height for each row; the scroll bar's length leaves out the last row's
	 * gap.
	 */
	private int rowPadding = 6;
	private int extra = 0;
	private boolean focused = true;
	/**
	 * Events posted are cmdBase plus 2 (cursor up), 6 (row released), 7 (key 5) and 8 (key 6).
	 */
	private int cmdBase;
	private int zero;
	private boolean dirty = false;
	private long frameCount = 0L;
	/**
	 * Most entries that may be ticked at once: the label count after setItems, 4 after setMode.
	 * paint also draws entry 0's box only when this is not 4.
	 */
	private int limit = 0;
	
	public ListView(int index, Rect rect) {
		super(rect);
		this.items = new Vector();
		this.cmdBase = 1000;
		this.zero = 0;
		// With the default padding of 6 and a 14-pixel font, a row is 20 pixels, so a 100-pixel
		// view shows 5 rows.
		this.rowHeight = AppState.fontHeight + this.rowPadding;
		this.visibleRows = super.height / this.rowHeight;
		this.leftInset = 4;
	}
	
	public final void setItems(String[] labels, int[] itemFlags) {
		int index;
		// Labels are appended to any already held, while limit is reset to this call's label
		// count.
		this.limit = labels.length;
		for(index = 0; index < labels.length; ++index) {
			this.items.addElement(labels[index]);
		}
		
		this.flags = itemFlags;
		// With height 110 and a 14-pixel font, rowHeight starts at 20 and visibleRows is 5. The
		// loop tries 21 (105 fits), 22 (110 fits) and 23 (115 overflows), then steps back to 22,
		// so five rows end flush with the bottom.
		if(this.items.size() >= this.visibleRows) {
			// grow the padding until the visible rows overflow the height, then step back by one
			do {
				
				++this.rowPadding;
				this.rowHeight = AppState.fontHeight + this.rowPadding;
			}
			while(super.height - this.rowHeight * this.visibleRows >= 0);
			
			--this.rowHeight;
			--this.rowPadding;
		}
	}
	
	public final void setMode(int mode) {
				// Caps ticks at four; because paint tests limit against 4, this also hides entry
				// 0's box.
				this.limit = 4;
	}
	
	private int selectedIndex() {
		return this.offset + this.cursor;
	}
	
	public final int[] getFlags() {
		return this.flags;
	}
	
	/**
	 * Counts ticked (positive) entries; handleKeys and pointerPressed compare this with limit
	 * before ticking.
	 */
	public final int countEnabled() {
		int count = 0;
		for(int index = 0; index < this.flags.length; ++index) {
			if(this.flags[index] > 0) {
				++count;
			}
		}
		
		return count;
	}
	
	/**
	 * Swaps the selected entry with the one above and keeps the cursor on it. Indices 0 and 1
	 * never move up, and moveDown refuses index 0, so entry 0 never changes place.
	 */
	public final void moveUp() {
		if(this.cursor + this.offset > 1) {
			int saved = this.flags[this.cursor + this.offset];
			--this.cursor;
			if(!this.items.isEmpty()) {
				this.scrollBar.stepUp();
			}
			
			// Clamping before the swap lets a cursor that went to -1 scroll the window first: with
			// offset 5 and cursor 0, the result is offset 4 and cursor 0, and entries 4 and 5 are
			// swapped.
			this.clampCursor(false);
			this.flags[this.cursor + this.offset + 1] = this.flags[this.cursor + this.offset];
			this.flags[this.cursor + this.offset] = saved;
		}
		
	}
	
	public final void moveDown() {
		// The first entry and the last position are excluded, so the entry below always exists in
		// flags.
		if((this.cursor + this.offset > 0) && (this.cursor + this.offset < this.flags.length - 1)) {
			int saved = this.flags[this.cursor + this.offset];
			++this.cursor;
			if(!this.items.isEmpty()) {
				this.scrollBar.stepDown();
			}
			
			// If the cursor steps past the last visible row, clampCursor scrolls by one before the
			// swap indices are computed.
			this.clampCursor(false);
			this.flags[this.cursor + this.offset - 1] = this.flags[this.cursor + this.offset];
			this.flags[this.cursor + this.offset] = saved;
		}
		
	}
	
	
	public final void paint(Graphics g) {
		
				
		++this.frameCount;

		g.setFont(AppState.baseFont);
		// The clip and black fill start 15 pixels left of the view, so that strip is cleared too.
		g.setClip(super.x-15, super.y, super.width+15, super.height);
		g.setColor(0x000000); // black
		g.fillRect(super.x-15, super.y, super.width + 15,  super.height);
		g.setColor(0xFFFFFF); // white
		// Runs once, on the first paint with items. The 4-pixel bar is what is drawn; the 20-pixel
		// track is what pointerReleased tests.
		if(this.scrollBar == null && this.items.size() != 0) {
			this.scrollRect = new Rect(super.x + super.width - 5, super.y, 4, this.visibleRows * this.rowHeight - this.rowPadding);
			this.scrollBar = new ScrollBar(this.scrollRect, this.items.size());
			this.scrollTrackRect = new Rect(super.x + super.width - 19, super.y, 20, this.visibleRows * this.rowHeight - this.rowPadding);
		}
		
				

		// Once a scroll bar exists these are rebuilt on every paint, narrowing the rows by
		// leftInset and the hit area by the track width.
		if(this.scrollBar != null) {
			this.listRect = new Rect(super.x, super.y, super.width - this.leftInset, this.visibleRows * this.rowHeight);
			this.viewRect = new Rect(super.x, super.y, super.width - 20, this.visibleRows * this.rowHeight);
		}
		
		if(this.listRect == null) {
			this.listRect = new Rect(super.x, super.y, super.width, this.visibleRows * this.rowHeight);
		}
		
		if(!this.items.isEmpty()) {
			int rowOffset = 0;
			int row = 0;
			// Stops at the window's last row or the last label, whichever comes first.
			while(row < this.visibleRows && row + this.offset < this.items.size()) {
				// Text starts one Chinese character width plus 6 right of x, because drawItem
				// subtracts a textOffset of -6; the box and check mark use x 3 to 13.
				int charWidth = AppState.chineseCharWidth;
				// Entry 0 is drawn grey. Its highlight ignores focused, and when limit is not 4
				// its box always carries the check mark, whatever its flag.
				if(this.offset + row == 0) {
					if(this.cursor == row) {
						g.setColor(96, 96, 96);
						g.fillRect(0, super.y + row * this.rowHeight + rowOffset, AppState.screenWidth,  AppState.fontHeight );
						g.setColor(128, 128, 128);
						g.drawRect(0, super.y + row * this.rowHeight + rowOffset, AppState.screenWidth,  AppState.fontHeight	);
					}
					
					g.setColor(139, 139, 139);
					this.drawItem(-6, row, rowOffset, charWidth, g);
					
					if(this.limit != 4) {
						g.setClip(3, super.y + row * this.rowHeight + rowOffset
								, 50,  50);
						
						// The 10-pixel box is centred on the font height: with a 14-pixel font its
						// top is (14 - 10) / 2 - 1 = 1 pixel below the row top, and the check
						// mark's y is 6 below it.
						g.drawRect(3, super.y + row * this.rowHeight + rowOffset
								+  (AppState.fontHeight  - 10) / 2 - 1, 10, 10);
						
						drawArrow(g, 8, super.y + row * this.rowHeight + rowOffset
								+ (AppState.fontHeight  - 10) / 2 + 4, 6);
					}
				}
				else {
					// The selected row gets a grey band across the whole screen width and yellow
					// text; the check mark appears only for a positive entry.
					if(this.cursor == row && this.focused) {
						
						g.setColor(96, 96, 96);
						g.fillRect(0, super.y + row * this.rowHeight + rowOffset,
								AppState.screenWidth,  AppState.fontHeight );
						
						g.setColor(128, 128, 128);
						g.drawRect(0, super.y + row * this.rowHeight + rowOffset,
								AppState.screenWidth,  AppState.fontHeight);
						
						g.setColor(0xFFFF00); // 0xffff00
						this.drawItem(-6, row, rowOffset, charWidth, g);
						
						g.setClip(0, super.y + row * this.rowHeight + rowOffset
								, 50,  50);
						g.drawRect(3, super.y + row * this.rowHeight + rowOffset 
						+ (  AppState.fontHeight  - 10) / 2 - 1, 10, 10);
						
						if(this.flags[this.offset + row] > 0) {
							drawArrow(g, 8, super.y + row * this.rowHeight + rowOffset
									+  (  AppState.fontHeight  - 10) / 2 + 4, 6);
						}
						
					}
					else {
						
						g.setColor(0xFFFFFF); // White
						this.drawItem(-6, row, rowOffset, charWidth, g);
						g.setClip(3, super.y + row * this.rowHeight + rowOffset
								, 50,  50);
						
						g.drawRect(3, super.y + row * this.rowHeight + rowOffset
									+  (  AppState.fontHeight  - 10) / 2 - 1, 10, 10);
						
						if(this.flags[this.offset + row] > 0) {
							drawArrow(g, 8, super.y + row * this.rowHeight + rowOffset
									+  (  AppState.fontHeight  - 10) / 2 + 4, 6);
						}
						
					}
				}
				
				// drawItem and the box set narrow clips, so the full-screen clip is restored
				// before the next row and before the scroll bar.
				g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
				++row;
			}
			
		}
		
		// The bar is only drawn when there are more labels than rows, though it exists as soon as
		// there is one label.
		if(this.items.size() > this.visibleRows) {
			this.scrollBar.paint(g);
		}
		
	}
	
	private void drawItem(int textOffset, int row, int rowOffset, int indent, Graphics g) {
		// Clips to the row band so long labels are cut leftInset pixels short of the screen edge;
		// anchor 20 is Graphics.TOP | Graphics.LEFT.
		g.setClip(0, super.y + row * this.rowHeight + rowOffset, AppState.screenWidth - this.leftInset
				,  AppState.fontHeight );
		StringBuffer buffer = new StringBuffer();
		// The sign only marks the tick, so the absolute value picks the label and display order
		// follows flags, not items.
		int itemIndex = Math.abs(this.flags[this.offset + row]);
		buffer.append((this.items.isEmpty() ? "" : ((String)this.items.elementAt(itemIndex))));
		
			g.drawString(buffer.toString(), super.x + indent - textOffset, super.y + row * this.rowHeight + rowOffset
					, 20);
		
	}
	
	// check mark inside the row's box
	private static void drawArrow(Graphics g, int x, int y, int size) {
		// Strokes sit at fixed screen x 4 to 12, inside the box at x 3. Two short parallel strokes
		// fall 4 pixels and two longer ones rise to the right, giving a two-pixel-wide mark.
		g.drawLine(4, y, 4 + 2, y + 6 - 2);
		g.drawLine(5, y, 5 + 2, y + 6 - 2);
		g.drawLine(6, y + 6 - 2, 12, y - 6 + 3);
		g.drawLine(7, y + 6 - 2, 12, y - 6 + 4);
	}
	
	/**
	 * Indices 0 and 1 move the cursor, 2 and 3 reorder, 4 ticks, and 5 and 6 post events. Only one
	 * of 0 to 3 acts per call, and only index 0 posts an event for a cursor move.
	 */
	public final void handleKeys(boolean[] keys) {
		if(keys[0]) {
			--this.cursor;
			this.postEvent(this.cmdBase + 2);
			this.dispatcher.getCanvas().requestRedraw();
			if(!this.items.isEmpty()) {
				this.scrollBar.stepUp();
			}
		}
		else if(keys[1]) {
			++this.cursor;
			this.dispatcher.getCanvas().requestRedraw();
			if(!this.items.isEmpty()) {
				this.scrollBar.stepDown();
			}
		}
		else if(keys[2]) {
			this.moveUp();
			this.dispatcher.getCanvas().requestRedraw();
		}
		else if(keys[3]) {
			this.moveDown();
			this.dispatcher.getCanvas().requestRedraw();
		}
		
		// Wraps or scrolls after any of the moves above: from the top row with offset 0 and 10
		// labels in 5 rows, the cursor lands on row 4 with offset 5, the last label.
		this.clampCursor(false);
		if(keys[5]) {
			this.postEvent(this.cmdBase + 7);
			this.dispatcher.getCanvas().requestRedraw();
		}
		else if(keys[4]) {
			// While fewer than limit entries are ticked, the selected one flips either way. At the
			// limit only a ticked entry can be unticked, so with limit 4 and four ticks, pressing
			// on an unticked row does nothing.
			if(this.countEnabled() < this.limit) {
				this.flags[this.selectedIndex()] = -this.flags[this.selectedIndex()];
			}
			else if(this.flags[this.selectedIndex()] > 0) {
				this.flags[this.selectedIndex()] = -this.flags[this.selectedIndex()];
			}
			
			this.dispatcher.getCanvas().requestRedraw();
		}
		else if(keys[6]) {
			this.postEvent(this.cmdBase + 8);
			this.dispatcher.getCanvas().requestRedraw();
		}
		
	}
	
	/**
	 * A tap on the row already under the cursor toggles it under the same limit rule as key 4; any
	 * tap then moves the cursor to the tapped row and syncs the scroll bar to the absolute index.
	 */
	public final void pointerPressed(int px, int py) {
		if((this.viewRect != null) && (this.viewRect.contains(px, py))) {
			int relativeY = py - this.listRect.y;
			if(this.cursor == relativeY / this.rowHeight) {
				if(this.countEnabled() < this.limit) {
					this.flags[this.selectedIndex()] = -this.flags[this.selectedIndex()];
				}
				else if(this.flags[this.selectedIndex()] > 0) {
					this.flags[this.selectedIndex()] = -this.flags[this.selectedIndex()];
				}
				
			}
			
			// With 20-pixel rows, a tap 45 pixels below the list top selects row 2.
			this.cursor = relativeY / this.rowHeight;
			// clampToEnd pulls a tap below the last label back to the last label, with offset 0.
			this.clampCursor(true);
			if(this.scrollBar != null) {
				this.scrollBar.setPosition(this.cursor + this.offset);
			}
			
		}
		
	}
	
	public final void pointerDragged(int px, int py) {
		if((this.viewRect != null) && (this.viewRect.contains(px, py))) {
			this.cursor = (py - this.listRect.y) / this.rowHeight;
			this.clampCursor(true);
			if(this.scrollBar != null) {
				this.scrollBar.setPosition(this.cursor + this.offset);
			}
		}
	}
	
	public final void pointerReleased(int px, int py) {
		// A release on the track above the thumb acts like key 0 and below it like key 1, by
		// setting the canvas key flag and running handleKeys, so the same wrap rules apply; a
		// release on the thumb does nothing.
		if((this.scrollTrackRect != null) && (this.scrollTrackRect.contains(px, py))) {
			Rect track = this.scrollTrackRect;
			int trackY = py - track.y;
			if(trackY < this.scrollBar.getThumbPosition()) {
				this.dispatcher.getCanvas().keyFlags[0] = true;
				this.handleKeys(this.dispatcher.getCanvas().keyFlags);
			}
			else if(trackY > this.scrollBar.getThumbPosition() + this.scrollBar.getThumbLength()) {
				this.dispatcher.getCanvas().keyFlags[1] = true;
				this.handleKeys(this.dispatcher.getCanvas().keyFlags);
			}
			
		}
		else {
			if((this.viewRect == null) || !this.viewRect.contains(px, py)) {
				return;
			}
			
			// Elsewhere in the rows a release selects the row and posts cmdBase + 6.
			this.cursor = (py - this.listRect.y) / this.rowHeight;
			this.clampCursor(true);
			this.postEvent(this.cmdBase + 6);
			if(this.scrollBar != null) {
				this.scrollBar.setPosition(this.cursor + this.offset);
			}
			
		}
		
	}
	
	/**
	 * clampToEnd comes from the pointer paths, which can compute a row past the last label.
	 */
	private void clampCursor(boolean clampToEnd) {
		if(this.items == null) {
			return;
		}
		
		if(!this.items.isEmpty()) {
			if(this.cursor > this.items.size() - 1 && (clampToEnd)) {
				this.cursor = this.items.size() - 1;
				this.offset = 0;
				return;
			}
			else if(this.cursor < 0) {
				if(this.offset == 0) {
					// With fewer labels than rows, for example 3 labels and 5 rows, the wrap lands
					// on cursor 2 with offset 0.
					if(this.items.size() < this.visibleRows) {
						this.cursor = this.items.size() - 1;
						this.offset = 0;
						this.scrollBar.setPosition(this.items.size() - 1);
						return;
					}
					this.cursor = this.visibleRows - 1;
					this.offset = this.items.size() - this.visibleRows;
					if(this.offset < 0) {
						this.offset = 0;
					}
					
					this.scrollBar.setPosition(this.items.size() - 1);
					return;
				}
				else {
					// Scrolling up one entry keeps the cursor on the top row.
					--this.offset;
					this.cursor = 0;
				}
				
				return;
			}
			
			// Past the bottom row, the window scrolls by one while a label remains below;
			// otherwise it wraps to the top. With 10 labels and 5 rows, offset 4 scrolls to 5, and
			// offset 5 wraps to 0.
			if(this.cursor == this.visibleRows) {
				if(this.cursor + this.offset < this.items.size()) {
					++this.offset;
					this.cursor = this.visibleRows - 1;
				}
				else {
					this.cursor = 0;
					this.offset = 0;
					this.scrollBar.setPosition(0);
				}
				
				return;
			}
			
			// With fewer labels than rows the cursor never reaches visibleRows, so a step past the
			// last label is caught here and wraps to the top.
			if(this.items.size() < this.visibleRows && this.cursor == this.items.size()) {
				this.cursor = 0;
				this.offset = 0;
				this.scrollBar.setPosition(0);
			}
			
		}
		
	}
	
	public final void init() {
		// After this, clampCursor returns at once because items is null.
		this.items = null;
		this.scrollBar.init();
		this.scrollBar = null;
	}

}
