/*
 * Shows a numbered pop-up menu made of a main list and optional sub-lists, each a ListLayout. page
 * is the main list; selected is the list that takes keys and pointer events. Sub-lists are stored
 * in savedSelections under the main-row index as a string, and the code treats a selectedIndex of
 * -1 as meaning selected is the main list. Callers fill the menu with setItems and then addItem or
 * addItemWithFocus. Confirming sends a Message carrying command to parent, which can then read
 * getSelectedIndex, getSelectedText or getTag, and the menu removes itself.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class SelectMenu extends StockPage {

	// 选择菜单
	private ListLayout selected;

	// 主菜单
	private ListLayout page;

	/**
	 * The message type sent to parent when the user confirms an entry.
	 */
	private int command = 0;

	// 菜单底部可用的最大坐标
	private final int height = AppState.screenHeight
			- (AppState.navButtonB.height - 2);

	// 主菜单的基础X坐标
	private int scrollTop = 5;

	// 按主菜单项索引保存对应的子菜单
	private Hashtable savedSelections = new Hashtable();

	private StockPage parent;

	/**
	 * Both lists start as new ListLayouts so selected is non-null before setItems replaces them.
	 */
	public SelectMenu(StockPage parent, int state, int command) {
		super(state);
		this.parent = parent;
		this.command = command;
		page = new ListLayout();
		selected = new ListLayout();
	}

	public final void onEnter() {
	}

	/**
	 * Numbers each entry as "n．text". Passing height as startY makes layoutMenu always move the
	 * menu up until its bottom sits on the soft-key area; enableMarking widens rows by one digit
	 * plus 7 pixels.
	 */
	public final void setItems(String[] items, boolean enableMarking) {
		String[] temp = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			temp[i] = new StringBuffer(String.valueOf(i + 1)).append("．")
					.append(items[i]).toString();
		}

		page = layoutMenu(temp, enableMarking, scrollTop, height);
		selected = page;
	}

	// 重置基础X坐标
	public final void resetScroll(int pos) {
		// pos is ignored; this only moves later layouts to x 0, so it must come before setItems to
		// take effect.
		scrollTop = 0;
	}

	// 修改childLayout,layOut，保存子table
	public final void addItem(String[] items, int index) {
		String[] temp = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			temp[i] = new StringBuffer(String.valueOf(i + 1)).append("．")
					.append(items[i]).toString();
		}
		ListLayout childList = layoutMenu(temp, false, page.getContentLeft()
				+ page.width - 8, page.getRowY(index));
		childList.selectedIndex = index;
		page.itemSelected[index] = true;
		savedSelections.put((new StringBuffer()).append(index).toString(),
				childList);
		selected = page;
	}

	// 有焦点的子菜单
	public final void addItemWithFocus(String[] items, int y, int focus) {
		String[] temp = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			temp[i] = new StringBuffer(String.valueOf(i + 1)).append("．")
					.append(items[i]).toString();
		}
		ListLayout childList = layoutMenu(temp, false, page.getContentLeft()
				+ page.width - 8, page.getRowY(0));
		childList.selectedIndex = 0;
		if (focus >= ListLayout.maxRows) {
			childList.pageIndex = focus - ListLayout.maxRows + 1;
			childList.scrollPos = ListLayout.maxRows - 1;
		} else {
			childList.scrollPos = focus;
		}
		savedSelections.put((new StringBuffer()).append(0).toString(), childList);
		page.itemSelected[0] = true;
		selected = page;
	}

	/**
	 * Height is rows times rowHeight plus 5, capped at maxRows rows plus two header bands for the
	 * scroll arrows. Width is the widest entry plus one Chinese character. The box is moved up
	 * when its bottom reaches height and moved left when it passes the screen's right edge. When
	 * selected has the same selectedIndex, the new list keeps its scroll position.
	 */
	private ListLayout layoutMenu(String[] items, boolean enableMarking,
			int startX, int startY) {
		ListLayout ll = new ListLayout();
		ll.setItems(items);
		int layoutX = startX;
		int padding = 0;
		int padding1 = 0;
		int chinese = 0;
		int padding2 = 0;
		int layoutHeight;
		int layoutY;
		if (ll.items.length > ListLayout.maxRows)
			layoutHeight = ListLayout.maxRows * ListLayout.rowHeight
					+ 5
					+ ListLayout.headerHeight * 2;
		else
			layoutHeight = ll.items.length * ListLayout.rowHeight
					+ 5;
		layoutY = startY;
		if (layoutY + layoutHeight >= height)
			layoutY = height - layoutHeight;
		StringBuffer pointStr = new StringBuffer();
		for (int i = 0; i < ll.items.length; i++) {
			int width = AppState.baseFont.stringWidth(ll.items[i])
					+ AppState.chineseCharWidth;
			if (enableMarking)
				width += AppState.digitWidth + 7;
			if (padding1 < width)
				padding1 = width;
		}
		if (layoutX + padding1 > AppState.screenWidth)
			layoutX = AppState.screenWidth - 1 - padding1;
		ll.left = layoutX;
		ll.top = layoutY;
		ll.width = padding1;
		ll.height = layoutHeight;
		ll.layoutAreas();
		if (selected != null && selected.selectedIndex == ll.selectedIndex) {
			ll.scrollPos = selected.scrollPos;
			ll.pageIndex = selected.pageIndex;
		}
		return ll;
	}

	/**
	 * Draws the box with a dark outer border and a white inner border, then at most maxRows
	 * entries starting at pageIndex. Rows with a sub-list get an arrow, and the row at scrollPos
	 * is redrawn in white on blue.
	 */
	private void paintPanel(Graphics g, ListLayout ll) {
		g.setClip(ll.left, ll.top, ll.width, ll.height);
		g.setColor(0xDFE3DD);
		g.fillRect(ll.left, ll.top, ll.width, ll.height);
		g.setColor(0x55606C);
		g.drawRect(ll.left, ll.top, ll.width - 1, ll.height - 1);
		g.setColor(0xffffff);
		g.drawRect(ll.left + 1, ll.top + 1, ll.width - 3, ll.height - 3);
		int len;
		if (ll.items.length > ListLayout.maxRows)
			len = ListLayout.maxRows;
		else
			len = ll.items.length;
		for (int i = 0; i < len; i++) {
			g.setColor(0);
			g
					.drawString(ll.items[i + ll.pageIndex], ll.getContentLeft(),
							ll.getRowY(i), Graphics.LEFT | Graphics.TOP);
			if (ll.itemSelected[i + ll.pageIndex]) {
				g.setColor(0);
				int itemX = ll.getContentLeft() + ll.width - 17;
				int itemY = ll.getRowY(i)
						+ (AppState.fontHeight + 2) / 2;
				drawSelectionMark(g, itemX, itemY);
			}
			// A panel with the same items as selected copies its scroll state before the highlight
			// row is compared.
			if (ll.hasSameItems(selected)) {
				ll.scrollPos = selected.scrollPos;
				ll.pageIndex = selected.pageIndex;
			}
			if (i == ll.scrollPos) {
				g.setColor(0x00a2ff);
				g.fillRect(ll.getContentLeft() - 2, ll.getRowY(i) - 1, ll.width
						- 8, AppState.fontHeight + 2);
				g.setColor(0xffffff);
				g.drawString(ll.items[i + ll.pageIndex], ll.getContentLeft(),
						ll.getRowY(i), Graphics.LEFT | Graphics.TOP);
				if (ll.itemSelected[i + ll.pageIndex]) {
					g.setColor(0xffffff);
					int itemX = ll.getContentLeft() + ll.width - 17;
					int itemY = ll.getRowY(i)
							+ (AppState.fontHeight + 2) / 2;
					drawSelectionMark(g, itemX, itemY);
				}
			}
		}
		// A scrolling list gets a downward triangle in the bottom header band and an upward
		// triangle in the top one, each 11 pixels wide.
		if (ll.items.length > ListLayout.maxRows) {
			g.setColor(0);
			ListLayout temp = ll;
			int sample = temp.left + temp.width / 2 - 6;
			int dataX = temp.top + temp.height
					- ListLayout.headerHeight + 3;
			for (int i = 0; i < 6; i++)
				g.fillRect(sample + i, dataX, 11 - 2 * i, i + 1);
			g.setColor(0);
			temp = ll;
			sample = temp.left + temp.width / 2 - 6;
			dataX = temp.top + ListLayout.headerHeight / 2;
			for (int i = 0; i < 6; i++)
				g.fillRect(sample + (5 - i), dataX + i, i + i + 1, 1);
		}
	}

	/**
	 * Stacks six columns, each one shorter by 2 pixels, into a right-pointing triangle 6 pixels
	 * wide and 11 tall, centred near y.
	 */
	private static void drawSelectionMark(Graphics g, int x, int y) {
		int tips = x;
		int footer = y - 6;
		for (int i = 0; i < 6; i++)
			g.fillRect(tips, footer + i, i + 1, 11 - 2 * i);

	}

	/**
	 * Without an items array on the main list the menu removes itself; otherwise an open sub-list
	 * is painted over the main list.
	 */
	public final void paint(Graphics g) {
		g.setFont(AppState.baseFont);
		if (page.items == null) {
			canvas.removeScene(this, true);
			return;
		}
		paintPanel(g, page);
		if (selected.selectedIndex != -1)
			paintPanel(g, selected);
	}

	/**
	 * The absolute index in the active list is the visible row plus the page offset.
	 */
	public final int getSelectedIndex() {
		return selected.scrollPos + selected.pageIndex;
	}

	public final String getSelectedItem() {
		return selected.items[selected.scrollPos + selected.pageIndex];
	}

	/**
	 * Drops the "n．" prefix added at layout, up to the first full-width period.
	 */
	public final String getSelectedText() {
		String temp = selected.items[selected.scrollPos + selected.pageIndex];
		int index;
		if ((index = temp.indexOf("．")) != -1)
			temp = temp.substring(index + 1);
		return temp;
	}

	/**
	 * Only the visible row changes; pageIndex is kept.
	 */
	public final void setSelectedIndex(int index) {
		selected.scrollPos = index;
	}

	public final int getMaxIndex() {
		return selected.getItemCount();
	}

	/**
	 * For an open sub-list, this is the main-row index that owns it.
	 */
	public final int getTag() {
		return selected.selectedIndex;
	}

	/**
	 * Flags 0 and 1 move the highlight, then scrollToFit wraps it. Flag 2 stores an open sub-list
	 * and returns to the main list. Flag 3 opens the current row's sub-list beside that row. Flags
	 * 4 and 5 open a sub-list, or otherwise report to parent and close. Flag 6 just closes.
	 */
	public final void handleKeys(boolean[] keyStates) {
		if (keyStates[0]) {
			selected.scrollPos--;
			scrollToFit();
		} else if (keyStates[1]) {
			selected.scrollPos++;
			scrollToFit();
		} else if (keyStates[2]) {
			if (selected.selectedIndex != -1) {
				savedSelections.put(
						new StringBuffer().append(
								page.scrollPos + page.pageIndex).toString(),
						selected);
				selected = page;
				if (state == 1003)
					canvas.requestRedraw();
				else
					canvas.requestRedraw();
			}
		} else if (keyStates[3]) {
			if (selected.selectedIndex == -1
					&& selected.itemSelected[page.scrollPos + page.pageIndex]) {
				selected = (ListLayout) savedSelections.get(new StringBuffer()
						.append(page.scrollPos + page.pageIndex).toString());
				ListLayout ll = selected;
				int x = page.getContentLeft() + page.width - 8;
				int y = page.getRowY(page.scrollPos);
				int left = x ;
				int top = y;
				int width = ll.width;
				int height = ll.height;
				// Repositioning is done only for a sub-list shorter than maxRows rows, keeping it
				// inside the screen's right edge.
				if (ll.height < ListLayout.maxRows
						* ListLayout.rowHeight) {
					if (left + width > AppState.screenWidth)
						left = AppState.screenWidth - 1 - width;
					ll.left = left;
					ll.top = top;
					ll.width = width;
					ll.height = height;
					if (ll.items.length > ListLayout.maxRows)
						ll.top -= ListLayout.headerHeight / 2;
					ll.layoutAreas();
				}
				selected = ll;
				selected.selectedIndex = page.scrollPos + page.pageIndex;
				page.itemSelected[page.scrollPos + page.pageIndex] = true;
			}
		} else if (keyStates[4] || keyStates[5]) {
			if (selected.selectedIndex == -1) {
				if (selected.itemSelected[page.scrollPos + page.pageIndex]) {
					selected = (ListLayout) savedSelections.get(new StringBuffer()
							.append(page.scrollPos + page.pageIndex).toString());
					selected.selectedIndex = page.scrollPos + page.pageIndex;
					page.itemSelected[page.scrollPos + page.pageIndex] = true;
				} else {
					// On a main row with no sub-list, confirming reports the choice and closes the
					// menu.
					parent.onResult(new Message(command, 0, this));
					canvas.removeScene(this, true);
				}
			} else {
				parent.onResult(new Message(command, 0, this));
				canvas.removeScene(this, true);
				if (selected.selectedIndex != -1) {
					savedSelections.put(
							new StringBuffer().append(
									page.scrollPos + page.pageIndex).toString(),
							selected);
					selected = page;
				}
			}
		} else if (keyStates[6])
			canvas.removeScene(this, true);
		canvas.requestRedraw();
		super.handleKeys(keyStates);
		canvas.repaint();
	}

	/**
	 * Only the movement flags are passed on.
	 */
	public final void handleKeysDelegate(boolean[] keyStates) {
		if (keyStates[0] || keyStates[1])
			handleKeys(keyStates);
	}

	/**
	 * A tap in the rows highlights that row, and a tap on a scroll band moves by a page before
	 * scrollToFit corrects the range. A tap elsewhere closes the menu only from the main list, and
	 * any exception also closes it.
	 */
	public final void handlePointerPressed(int x, int y) {
		try {
			if (selected.contentArea.contains(x, y)) {
				selected.scrollPos = selected.getRowIndex(y);
				scrollToFit();
			} else if (selected.scrollUpArea != null
					&& selected.scrollUpArea.contains(x, y)) {
				selected.scrollPos = selected.scrollPos
						- ListLayout.maxRows;
				scrollToFit();
			} else if (selected.scrollDownArea != null
					&& selected.scrollDownArea.contains(x, y)) {
				selected.scrollPos = selected.scrollPos
						+ ListLayout.maxRows;
				scrollToFit();
			} else {
				if (selected.selectedIndex == -1)
					canvas.removeScene(this, true);
			}
		} catch (Exception exception) {
			canvas.removeScene(this, true);
		}
		canvas.requestRedraw();
		canvas.repaint();
	}

	public final void handlePointerDragged(int x, int y) {
		if (selected.contentArea.contains(x, y)) {
			selected.scrollPos = selected.getRowIndex(y);
			scrollToFit();
		}
		canvas.requestRedraw();
		canvas.repaint();
	}

	/**
	 * A release on a scroll band does nothing; a release elsewhere outside the rows, while a
	 * sub-list is open, stores it and returns to the main list.
	 */
	public final void handlePointerReleased(int x, int y) {
		if (selected.contentArea.contains(x, y)) {
			// A release inside the list confirms through the same path as key 4.
			canvas.keyFlags[4] = true;
			handleKeys(canvas.keyFlags);
		} else if ((selected.scrollUpArea != null && selected.scrollUpArea
				.contains(x, y))
				|| (selected.scrollDownArea != null && selected.scrollDownArea
						.contains(x, y)))
			;
		else if (selected.selectedIndex != -1) {
				savedSelections.put(
						new StringBuffer().append(
								page.scrollPos + page.pageIndex).toString(),
						selected);
				selected = page;
			if (state == 1003)
				canvas.requestRedraw();
			else
				canvas.requestRedraw();
		}
		canvas.requestRedraw();
		canvas.repaint();
	}

	/**
	 * Keeps scrollPos within the visible rows, wrapping at both ends. Moving up from row 0 of page
	 * 0 with 8 items and maxRows 5 gives scrollPos 4 and pageIndex 3, the last item. From a later
	 * page it moves up one row instead.
	 */
	private void scrollToFit() {
		if (selected.scrollPos < 0) {
			if (selected.pageIndex == 0)
				if (selected.getItemCount() < ListLayout.maxRows) {
					selected.scrollPos = selected.getItemCount() - 1;
					return;
				} else {
					selected.scrollPos = ListLayout.maxRows - 1;
					selected.pageIndex = selected.items.length
							- selected.scrollPos - 1;
					return;
				}
			selected.pageIndex--;
			selected.scrollPos = 0;
			return;
		}
		// Past the last visible row: if the absolute index is still in range, the list scrolls one
		// row, so pageIndex 2 and scrollPos 5 out of 8 items becomes 3 and 4. Landing exactly at
		// the end wraps to the top.
		if (selected.scrollPos >= ListLayout.maxRows) {
			if (selected.scrollPos + selected.pageIndex < selected.items.length) {
				selected.pageIndex++;
				selected.scrollPos = ListLayout.maxRows - 1;
				return;
			}
			if (selected.scrollPos + selected.pageIndex == selected.items.length) {
				selected.scrollPos = 0;
				selected.pageIndex = 0;
				return;
			}
			// For page jumps that go past the end, the list wraps to the top when already on the
			// last page and otherwise scrolls one row.
			if (selected.pageIndex >= selected.items.length
					- ListLayout.maxRows) {
				selected.scrollPos = 0;
				selected.pageIndex = 0;
			} else {
				selected.pageIndex++;
				selected.scrollPos = ListLayout.maxRows - 1;
			}
		} else if (selected.items.length < ListLayout.maxRows
				&& selected.scrollPos == selected.getItemCount()) {
			selected.scrollPos = 0;
			selected.pageIndex = 0;
		}
	}
}
