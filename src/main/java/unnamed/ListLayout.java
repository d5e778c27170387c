/*
 * Places rows of text inside a rectangle, turning row indices into y positions and back. When
 * items outnumber maxRows, header strips at the top and bottom are kept for scrolling and every
 * row shifts down.
 */
package unnamed;

final class ListLayout {

    public static int maxRows = 6;

    public static int headerHeight = 20;

    public int left;

    public int top;

    public int width;

    public int height;

    public String[] items;

    public boolean[] itemSelected;

    public int scrollPos;

    public int pageIndex;

    public int selectedIndex;
    
    public Rect contentArea;
    
    public Rect scrollUpArea;

    public Rect scrollDownArea;

    /**
     * With a 16-px font this is 16 + 8 = 24.
     */
    public static int rowHeight = AppState.fontHeight + AppState.fontHeight / 2;

    public ListLayout() {
	items = null;
	itemSelected = null;
	scrollPos = 0;
	pageIndex = 0;
	selectedIndex = -1;
	contentArea = null;
	scrollUpArea = null;
	scrollDownArea = null;
	// maxRows is static, so each new layout resets it for all layouts. A 320-px screen with 24-px
	// rows gives 960 / 4 / 24 - 1 = 9 (integer division).
	maxRows = AppState.screenHeight * 3 / 4 / rowHeight - 1;
    }

    public final void setItems(String[] list) {
	items = list;
	itemSelected = new boolean[items.length];
    }

    public final boolean hasSameItems(ListLayout other) {
	// Compares identity, not content.
	if (other.items == items)
	    return true;
	return false;
    }

    public final int getContentLeft() {
	return left + 5;
    }

    /**
     * Rows start 3 px below top, with the text centered in the row. For top 0, font 16 and row 2
     * with no overflow: 3 + 48 + 4 = 55.
     */
    public final int getRowY(int y) {
	if (items.length > maxRows) {
	    return top + 3 + headerHeight + y * rowHeight
		    + (rowHeight - AppState.fontHeight)
		    / 2;
	}
	return top + 3 + y * rowHeight
		+ (rowHeight - AppState.fontHeight)
		/ 2;
    }

    /**
     * Inverse of getRowY without the centering offset, so y 55 gives 52 / 24 = 2.
     */
    public final int getRowIndex(int y) {
	if (items.length > maxRows) {
	    return (y - top - 3 - headerHeight) / rowHeight;
	}
	return (y - top - 3) / rowHeight;
    }

    public final int getItemCount() {
	try {
	    return items.length;
	}
	catch (Exception arrayoutofboundsexception) {}
	return 0;
    }

    public final void layoutAreas() {
	contentArea = new Rect(left, top, width, height);
	// With overflow, a height of 200 leaves content 200 - 40 - 3 = 157.
	if (items.length > maxRows) {
	    contentArea = new Rect(left, top + headerHeight + 3,
		    width, height - (headerHeight << 1) - 3);
	    scrollUpArea = new Rect(left, top + 3, width, headerHeight);
	    scrollDownArea = new Rect(left, (top + height) - headerHeight,
		    width, headerHeight);
	}
    }

}
