package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The editable code/name list of the batch watchlist page (1101 批量处理自选). Rows can be selected,
 * moved and deleted; the last row takes a code typed with the digit keys, which the page looks up
 * and fills in with setEntry. FIRE and the soft keys post commandBase+6/+7/+8.
 */
public final class WatchlistView extends ScreenBase {
    /**
     * paint greys a row whose name equals this text, so a real name with the same text would be
     * grey too.
     */
    private static final String PLACEHOLDER_NAME = "股票名称";

    private static final String DUPLICATE_NAME = "重复代码";

    /**
     * The limit counts filled rows only; with the new-code row the list holds up to 101 rows.
     */
    private static final int MAX_ENTRIES = 100;

    private static final int CODE_LENGTH = 6;

    private int commandBase;

    private Vector codes;

    private Vector names;

    private int selectedIndex;

    private int topIndex;

    private int visibleRows;

    private int rowHeight;

    public WatchlistView(int commandBase, Rect bounds, Vector codes, Vector names) {
        super(bounds);
        this.commandBase = commandBase;
        // The given vectors are stored as they are, so edits here show in the caller's vectors and
        // in getCodes/getNames.
        this.codes = codes != null ? codes : new Vector();
        this.names = names != null ? names : new Vector();
        this.selectedIndex = 0;
        this.topIndex = 0;
        this.rowHeight = AppState.fontHeight + 4;
        // This stays 1 until layoutItems measures the bounds.
        this.visibleRows = 1;
    }

    public final void init() {
    }

    public final void addEntry(String code, String name) {
        this.codes.addElement(code);
        this.names.addElement(name);
    }

    /** Adds the trailing row for a new code and sizes the rows to the bounds. */
    public final void layoutItems() {
        // Call this once, after the initial entries are added; each call appends another empty
        // row.
        addEntry("", PLACEHOLDER_NAME);
        // With fontHeight 12 the rows are 16 high, so a height of 100 gives 6 visible rows.
        this.visibleRows = super.height / this.rowHeight;
        if (this.visibleRows < 1) {
            this.visibleRows = 1;
        }
        this.selectedIndex = 0;
        this.topIndex = 0;
    }

    public final int getSize() {
        return this.codes.size();
    }

    public final Vector getCodes() {
        return this.codes;
    }

    public final Vector getNames() {
        return this.names;
    }

    /** True when the list already holds the most entries the watchlist keeps, not counting the new-code row. */
    public final boolean isFull() {
        // With 100 codes plus the new-code row, the size is 101 and the list counts as full.
        return this.codes.size() - 1 >= MAX_ENTRIES;
    }

    /** The code typed into the last row, or null when that row is not selected or holds none. */
    public final String getPendingCode() {
        int last = this.codes.size() - 1;
        if (last < 0 || this.selectedIndex != last) {
            return null;
        }
        String code = (String) this.codes.elementAt(last);
        return code.length() == 0 ? null : code;
    }

    public final boolean containsCode(String code) {
        return this.codes.indexOf(code) >= 0;
    }

    public final int indexOfCode(String code) {
        return this.codes.indexOf(code);
    }

    /**
     * Fills a row. A code that another row already holds marks the row as a duplicate; a filled
     * last row gets a new empty row after it.
     */
    public final void setEntry(int index, String code, String name) {
        if (index < 0 || index >= this.codes.size()) {
            return;
        }
        // A duplicate leaves the row's code unchanged and only marks its name. Writing the code
        // the same row already holds is not a duplicate.
        int other = this.codes.indexOf(code);
        if (other >= 0 && other != index) {
            this.names.setElementAt(DUPLICATE_NAME, index);
            return;
        }
        this.codes.setElementAt(code, index);
        this.names.setElementAt(name, index);
        // Filling the new-code row appends a fresh one and selects it, so typing can go on.
        if (index == this.codes.size() - 1) {
            addEntry("", PLACEHOLDER_NAME);
            select(this.codes.size() - 1);
        }
    }

    public final void setLastName(String name) {
        if (this.names.size() > 0) {
            this.names.setElementAt(name, this.names.size() - 1);
        }
    }

    /** Swaps the selected row with the one above or below; the new-code row stays last. */
    public final void moveSelected(boolean up) {
        int last = this.codes.size() - 1;
        int target = up ? this.selectedIndex - 1 : this.selectedIndex + 1;
        // The new-code row never moves and nothing moves into it. With rows 0..2 and row 2 last,
        // moving row 1 down is refused.
        if (this.selectedIndex >= last || target < 0 || target >= last) {
            return;
        }
        Object code = this.codes.elementAt(this.selectedIndex);
        Object name = this.names.elementAt(this.selectedIndex);
        this.codes.setElementAt(this.codes.elementAt(target), this.selectedIndex);
        this.names.setElementAt(this.names.elementAt(target), this.selectedIndex);
        this.codes.setElementAt(code, target);
        this.names.setElementAt(name, target);
        select(target);
    }

    /** Removes the selected row; on the new-code row it only clears what was typed. */
    public final void deleteSelected() {
        int last = this.codes.size() - 1;
        if (this.selectedIndex < 0 || this.selectedIndex > last) {
            return;
        }
        // The new-code row is never removed, so the list always keeps its trailing input row.
        if (this.selectedIndex == last) {
            this.codes.setElementAt("", last);
            this.names.setElementAt(PLACEHOLDER_NAME, last);
            return;
        }
        this.codes.removeElementAt(this.selectedIndex);
        this.names.removeElementAt(this.selectedIndex);
        // The same index now holds the following row. Deleting the row before the new-code row
        // selects the new-code row.
        select(this.selectedIndex);
    }

    private void select(int index) {
        // The index is clamped to 0..size-1. topIndex then scrolls just enough to show it: with 5
        // visible rows and topIndex 0, selecting 7 sets topIndex 3.
        if (index > this.codes.size() - 1) {
            index = this.codes.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        this.selectedIndex = index;
        if (this.selectedIndex < this.topIndex) {
            this.topIndex = this.selectedIndex;
        } else if (this.selectedIndex >= this.topIndex + this.visibleRows) {
            this.topIndex = this.selectedIndex - this.visibleRows + 1;
        }
    }

    // Typing on the new-code row edits its code; the row's name goes back to the placeholder.
    private void editCode(String digit) {
        int last = this.codes.size() - 1;
        if (last < 0 || this.selectedIndex != last) {
            return;
        }
        String code = (String) this.codes.elementAt(last);
        // A null digit is a backspace. Digits past CODE_LENGTH are ignored, so a code never
        // exceeds 6 characters.
        if (digit == null) {
            if (code.length() == 0) {
                return;
            }
            code = code.substring(0, code.length() - 1);
        } else if (code.length() < CODE_LENGTH) {
            code = code + digit;
        }
        this.codes.setElementAt(code, last);
        // Any edit makes an earlier lookup result (a name or the duplicate mark) stale, so the
        // name goes back to the placeholder.
        this.names.setElementAt(PLACEHOLDER_NAME, last);
    }

    public final void handleKeys(boolean[] keys) {
        if (keys[0]) {
            // Up and down wrap around the ends of the list. Only the first pressed key in this
            // order is handled.
            select(this.selectedIndex > 0 ? this.selectedIndex - 1 : this.codes.size() - 1);
        } else if (keys[1]) {
            select(this.selectedIndex < this.codes.size() - 1 ? this.selectedIndex + 1 : 0);
        } else if (keys[4]) {
            postEvent(this.commandBase + 6);
        } else if (keys[5]) {
            postEvent(this.commandBase + 7);
        } else if (keys[6]) {
            postEvent(this.commandBase + 8);
        } else if (keys[8]) {
            // keys[8] types 0, and keys[11]..keys[19] type 1..9 (i - 10).
            editCode("0");
        } else if (keys[10] || keys[20]) {
            editCode(null);
        } else {
            for (int i = 11; i <= 19; i++) {
                if (keys[i]) {
                    editCode(String.valueOf(i - 10));
                    break;
                }
            }
        }
        // The canvas redraws after every key, even one nothing handled.
        this.dispatcher.getCanvas().requestRedraw();
    }

    /** A tap selects a row; a tap on the selected row acts like FIRE. */
    public final void pointerPressed(int x, int y) {
        if (!this.config.contains(x, y)) {
            return;
        }
        // With rowHeight 16 and topIndex 2, a tap 40 pixels below the top picks row 2 + 2 = 4.
        int index = this.topIndex + (y - super.y) / this.rowHeight;
        // A tap below the last row does nothing.
        if (index >= this.codes.size()) {
            return;
        }
        if (index == this.selectedIndex) {
            postEvent(this.commandBase + 6);
        } else {
            select(index);
        }
        this.dispatcher.getCanvas().requestRedraw();
    }

    public final void paint(Graphics g) {
        g.setFont(AppState.baseFont);
        g.setClip(this.x, super.y, this.width, super.height);
        g.setColor(0);
        g.fillRect(this.x, super.y, this.width, super.height);
        int last = this.codes.size() - 1;
        // The loop stops at the last row even when fewer rows than visibleRows remain.
        for (int row = 0; row < this.visibleRows && this.topIndex + row <= last; row++) {
            int index = this.topIndex + row;
            int rowY = super.y + row * this.rowHeight;
            if (index == this.selectedIndex) {
                g.setColor(96, 96, 96);
                g.fillRect(this.x, rowY, this.width, this.rowHeight);
            }
            String code = (String) this.codes.elementAt(index);
            String name = (String) this.names.elementAt(index);
            g.setColor(0xFFFFFF);
            g.drawString(String.valueOf(index + 1) + ".", this.x + 2, rowY + 2, Graphics.TOP | Graphics.LEFT);
            // The code column starts four digit widths in, leaving room for the row number and its
            // dot.
            int codeX = this.x + AppState.digitWidth * 4;
            g.drawString(code, codeX, rowY + 2, Graphics.TOP | Graphics.LEFT);
            // The caret shows only on the selected new-code row while another digit still fits.
            if (index == last && index == this.selectedIndex && code.length() < CODE_LENGTH) {
                int caretX = codeX + AppState.baseFont.stringWidth(code) + 1;
                g.drawLine(caretX, rowY + 2, caretX, rowY + AppState.fontHeight);
            }
            // Placeholder and marker names are drawn in grey.
            if (name.equals(PLACEHOLDER_NAME) || name.equals(DUPLICATE_NAME) || name.equals("未知股票")) {
                g.setColor(0x808080);
            }
            g.drawString(name, this.x + this.width - 4, rowY + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
