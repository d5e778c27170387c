package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The form of the trading and registration pages: one labelled row per field. Row types: 0 text,
 * 1 password (shown masked), 2 display only, 3 choice, whose value is a String[] of options and
 * whose pick is kept in selections. The types and values arrays are the page's own, so changes the
 * page makes show on the next paint. Digits (and '*' for the point) are typed into the focused text
 * or password row in place (LEFT or the clear key takes one back), and every edit goes through the
 * owner's mapString; left/right step a choice row through the owner's filterValue. FIRE on an editable text row posts commandBase+11 so
 * the page can open its picker; otherwise FIRE and the soft keys post commandBase+6/7/8.
 */
public final class ChoiceList extends ScreenBase {
    private StockPage owner;
    private String[] labels;
    public int[] types;
    public Object[] values;
    /** The chosen option of each choice row. */
    public int[] selections;
    /** Rows that cannot be edited. */
    public boolean[] locked;
    public int focusIndex = 0;
    /** Password rows also open the page's picker on FIRE. */
    public boolean inputEnabled = false;
    /** 1 while the prompt under the rows has the focus. */
    public int mode = 0;
    /** Width of the label column; the values start here. */
    public int top = (AppState.chineseCharWidth << 2) + 4;
    /** Colour of display-only and locked values. */
    public int valueColor = 0xffffff;
    private int commandBase;
    private String prompt;
    private boolean promptSelectable = false;
    private boolean promptEnabled = false;
    /**
     * The value box is drawn rowHeight - 3 tall, which leaves a gap between rows.
     */
    private int rowHeight = AppState.fontHeight + 8;
    private int firstRow = 0;
    /**
     * This is recomputed on every paint. pointerPressed maps taps with the value from the last
     * paint.
     */
    private int visibleRows = 1;

    public ChoiceList(StockPage owner, String[] labels, int[] types, Object[] values, int commandBase) {
        this(AppState.navButtonP, owner, labels, types, values, commandBase);
    }

    public ChoiceList(Rect area, StockPage owner, String[] labels, int[] types, Object[] values, int commandBase) {
        super(area);
        this.owner = owner;
        this.labels = labels;
        this.types = types;
        this.values = values;
        this.commandBase = commandBase;
        // selections and locked are sized by the labels, so types and values must hold at least as
        // many entries as there are labels.
        this.selections = new int[labels.length];
        this.locked = new boolean[labels.length];
    }

    /** A form with a text shown under the rows. */
    public ChoiceList(StockPage owner, String[] labels, int[] types, Object[] values, int commandBase, String prompt) {
        this(owner, labels, types, values, commandBase);
        this.prompt = prompt;
    }

    /**
     * A form whose prompt can take the focus (mode 1) once setEnabled(true) is called. The last
     * argument is the owner again and is not kept.
     */
    public ChoiceList(StockPage owner, String[] labels, int[] types, Object[] values, int commandBase, String prompt,
            boolean selectable, StockPage listener) {
        this(owner, labels, types, values, commandBase, prompt);
        this.promptSelectable = selectable;
    }

    public final void init() {
    }

    public final void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public final void setEnabled(boolean enabled) {
        this.promptEnabled = enabled;
    }

    public final void setInitialSelection(int row) {
        // The row is not range-checked and the mode is not reset. The next paint scrolls so that
        // this row is shown.
        this.focusIndex = row;
    }

    /** Sets a choice row's option without asking the owner. */
    public final void select(int row, int option) {
        this.selections[row] = option;
    }

    private boolean promptFocusable() {
        return this.promptSelectable && this.promptEnabled && this.prompt != null;
    }

    /**
     * Wraps from the first row to the prompt when the prompt can take the focus, otherwise to the
     * last row. From the prompt, the focus goes back to the last row.
     */
    public final void moveUp() {
        if (this.mode == 1) {
            this.mode = 0;
            this.focusIndex = this.labels.length - 1;
        } else if (this.focusIndex > 0) {
            this.focusIndex--;
        } else if (promptFocusable()) {
            this.mode = 1;
        } else {
            this.focusIndex = this.labels.length - 1;
        }
    }

    /**
     * Mirror of moveUp: from the last row the focus goes to the prompt when it can take the focus,
     * otherwise to the first row.
     */
    public final void moveDown() {
        if (this.mode == 1) {
            this.mode = 0;
            this.focusIndex = 0;
        } else if (this.focusIndex < this.labels.length - 1) {
            this.focusIndex++;
        } else if (promptFocusable()) {
            this.mode = 1;
        } else {
            this.focusIndex = 0;
        }
    }

    /**
     * Steps the focused choice row: game action 2 (LEFT) to the previous option, 5 (RIGHT) to the
     * next, wrapping; the owner's filterValue gives the option kept. The key code is not used.
     */
    public final void handleKey(int keyCode, int gameAction) {
        int row = this.focusIndex;
        if (this.mode == 1 || this.types[row] != 3 || this.locked[row] || !(this.values[row] instanceof String[])) {
            return;
        }
        int count = ((String[]) this.values[row]).length;
        // An empty option list has nothing to step through, and returning here also keeps the
        // modulo below from dividing by zero.
        if (count == 0) {
            return;
        }
        int next = this.selections[row];
        if (gameAction == 2) {
            // Adding count before subtracting keeps the result non-negative. For example, option 0
            // of 3 steps back to 2.
            next = (next + count - 1) % count;
        } else if (gameAction == 5) {
            next = (next + 1) % count;
        } else {
            return;
        }
        // The owner may return a different option than the one stepped to, and its answer is the
        // one kept.
        this.selections[row] = this.owner.filterValue(row, next);
    }

    private boolean editable(int row) {
        return (this.types[row] == 0 || this.types[row] == 1) && !this.locked[row];
    }

    private String textOf(int row) {
        return this.values[row] instanceof String ? (String) this.values[row] : "";
    }

    /** Appends to or (with null) shortens the focused row's text; an empty text needs no check. */
    private void edit(String ch) {
        int row = this.focusIndex;
        if (this.mode == 1 || !editable(row)) {
            return;
        }
        String text = textOf(row);
        if (ch != null) {
            text = text + ch;
        } else if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        } else {
            return;
        }
        // An emptied row is stored without asking the owner, so mapString never sees an empty
        // text.
        if (text.length() == 0) {
            this.values[row] = text;
            return;
        }
        // A null from mapString rejects the edit, and the row keeps its previous text.
        String accepted = this.owner.mapString(row, text);
        if (accepted != null) {
            this.values[row] = accepted;
        }
    }

    private void fire() {
        int row = this.focusIndex;
        // Only text rows post +11, or password rows when inputEnabled is set. The focused prompt,
        // choice rows and locked rows post +6 instead.
        if (this.mode != 1 && editable(row) && (this.types[row] == 0 || this.inputEnabled)) {
            this.postEvent(this.commandBase + 11);
        } else {
            this.postEvent(this.commandBase + 6);
        }
    }

    /** Only one key is handled per call, like SoftKeyBar. Flags 11-19 are keys 1-9, 8 is '0'. */
    public final void handleKeys(boolean[] keys) {
        if (keys[0]) {
            moveUp();
        } else if (keys[1]) {
            moveDown();
        } else if (keys[2]) {
            // LEFT on a text or password row takes back the last character.
            if (this.mode == 0 && editable(this.focusIndex)) {
                edit(null);
            } else {
                // On rows that cannot be edited, LEFT steps a choice row back one option.
                handleKey(0, 2);
            }
        } else if (keys[3]) {
            handleKey(0, 5);
        } else if (keys[4]) {
            fire();
        } else if (keys[5]) {
            this.postEvent(this.commandBase + 7);
        } else if (keys[6]) {
            this.postEvent(this.commandBase + 8);
        } else if (keys[8]) {
            edit("0");
        } else if (keys[9]) {
            // Flag 9 types the decimal point.
            edit(".");
        } else if (keys[20]) {
            edit(null);
        } else {
            for (int i = 11; i <= 19; i++) {
                if (keys[i]) {
                    edit(String.valueOf(i - 10));
                    break;
                }
            }
        }
        // The redraw is requested after every call, even when no flag was set.
        this.dispatcher.getCanvas().requestRedraw();
    }

    /**
     * A tap moves the focus to a row; a tap on the focused row acts like FIRE, or on a choice row
     * steps the option by the side tapped.
     */
    public final void pointerPressed(int px, int py) {
        // Taps beside the area or above it are ignored. Taps below the rows are handled as prompt
        // taps.
        if (px < this.x || px >= this.x + this.width || py < this.y) {
            return;
        }
        // The tap is mapped with firstRow and visibleRows as they were at the last paint.
        int row = this.firstRow + (py - this.y) / this.rowHeight;
        if (py - this.y >= this.visibleRows * this.rowHeight || row >= this.labels.length) {
            // The first tap below the rows moves the focus to the prompt, and a second tap fires
            // it.
            if (promptFocusable()) {
                if (this.mode == 1) {
                    fire();
                } else {
                    this.mode = 1;
                }
            }
        } else if (this.mode == 0 && row == this.focusIndex) {
            if (this.types[row] == 3) {
                // The left half of the value box steps a choice row back and the right half steps
                // it forward.
                handleKey(0, px < this.x + this.top + (this.width - this.top) / 2 ? 2 : 5);
            } else {
                fire();
            }
        } else {
            // A tap on another row, or on any row while the prompt has the focus, only moves the
            // focus.
            this.mode = 0;
            this.focusIndex = row;
        }
        this.dispatcher.getCanvas().requestRedraw();
    }

    public final void paint(Graphics g) {
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(0);
        g.fillRect(this.x, this.y, this.width, this.height);
        Vector lines = null;
        int promptHeight = 0;
        if (this.prompt != null) {
            // 10 pixels narrower than the area, because the lines are drawn 5 pixels in from each
            // side.
            lines = StockUtils.wrapText(this.prompt, this.width - 10, AppState.baseFont);
            if (lines != null) {
                // Each line takes fontHeight + 2, plus 6 for padding. For example, 2 lines at font
                // height 12 give 34.
                promptHeight = (AppState.fontHeight + 2) * lines.size() + 6;
            }
        }
        // The rows take what the prompt leaves, at least one; the first shown row follows the focus.
        this.visibleRows = Math.max(1, (this.height - promptHeight) / this.rowHeight);
        // There are never more visible rows than labels.
        if (this.visibleRows > this.labels.length) {
            this.visibleRows = this.labels.length;
        }
        // Scrolls just far enough to keep the focus in view. For example, focus 7 with 4 rows
        // visible and firstRow 0 moves firstRow to 4.
        if (this.focusIndex < this.firstRow) {
            this.firstRow = this.focusIndex;
        } else if (this.focusIndex >= this.firstRow + this.visibleRows) {
            this.firstRow = this.focusIndex - this.visibleRows + 1;
        }
        int boxX = this.x + this.top;
        int boxWidth = this.width - this.top - 6;
        int rowY = this.y + 2;
        for (int row = this.firstRow; row < this.labels.length && row < this.firstRow + this.visibleRows; row++) {
            boolean focused = this.mode == 0 && row == this.focusIndex;
            int textY = rowY + (this.rowHeight - 2 - AppState.fontHeight) / 2;
            g.setClip(this.x, rowY, this.width, this.rowHeight);
            g.setColor(focused ? 0xffcc00 : 0xffffff);
            // Labels are right-aligned and end 4 pixels before the value box.
            g.drawString(this.labels[row], boxX - 4, textY, Graphics.TOP | Graphics.RIGHT);
            String text;
            if (this.types[row] == 3) {
                text = "";
                if (this.values[row] instanceof String[]) {
                    String[] options = (String[]) this.values[row];
                    // An option index outside the list shows an empty value rather than failing.
                    if (this.selections[row] >= 0 && this.selections[row] < options.length) {
                        text = options[this.selections[row]];
                    }
                } else {
                    text = textOf(row);
                }
            } else {
                text = textOf(row);
            }
            // Editable password rows show one '*' per character. Locked password rows show their
            // text.
            if (this.types[row] == 1 && !this.locked[row]) {
                StringBuffer mask = new StringBuffer();
                for (int i = 0; i < text.length(); i++) {
                    mask.append("*");
                }
                text = mask.toString();
            }
            if (this.types[row] == 2 || this.locked[row]) {
                // Display-only and locked values are plain text in valueColor.
                if (focused) {
                    g.setColor(0x808080);
                    g.drawRect(boxX, rowY, boxWidth, this.rowHeight - 3);
                }
                g.setColor(this.valueColor);
                g.setClip(boxX, rowY, boxWidth, this.rowHeight);
                g.drawString(text, boxX + 3, textY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0xffffff);
                g.fillRect(boxX, rowY, boxWidth, this.rowHeight - 3);
                g.setColor(focused ? 0xffcc00 : 0x808080);
                g.drawRect(boxX, rowY, boxWidth, this.rowHeight - 3);
                if (focused) {
                    g.drawRect(boxX + 1, rowY + 1, boxWidth - 2, this.rowHeight - 5);
                }
                int textX = boxX + 4;
                int textWidth = boxWidth - 8;
                if (this.types[row] == 3) {
                    // Arrows at both ends of a choice row.
                    int mid = rowY + (this.rowHeight - 3) / 2;
                    g.setColor(0x3366cc);
                    g.fillTriangle(boxX + 3, mid, boxX + 8, mid - 4, boxX + 8, mid + 4);
                    g.fillTriangle(boxX + boxWidth - 3, mid, boxX + boxWidth - 8, mid - 4, boxX + boxWidth - 8, mid + 4);
                    textX = boxX + 11;
                    textWidth = boxWidth - 22;
                }
                g.setClip(textX, rowY, textWidth, this.rowHeight);
                g.setColor(0);
                // Text wider than the box is right-aligned so its end stays in view.
                int w = AppState.baseFont.stringWidth(text);
                int left = w > textWidth ? textX + textWidth - w : textX;
                g.drawString(text, left, textY, Graphics.TOP | Graphics.LEFT);
                // Choice rows have no caret. Other focused rows get a 2-pixel caret right after
                // the text.
                if (focused && this.types[row] != 3) {
                    g.setColor(127, 127, 127);
                    g.drawLine(left + w, textY, left + w, textY + AppState.fontHeight - 1);
                    g.drawLine(left + w + 1, textY, left + w + 1, textY + AppState.fontHeight - 1);
                }
            }
            rowY += this.rowHeight;
        }
        g.setClip(this.x, this.y, this.width, this.height);
        if (lines != null) {
            // The prompt starts 4 pixels below the last row shown.
            rowY += 4;
            if (this.mode == 1) {
                g.setColor(0xffcc00);
                g.drawRect(this.x + 2, rowY - 2, this.width - 5, promptHeight - 4);
            }
            g.setColor(0xffffff);
            for (int i = 0; i < lines.size(); i++) {
                g.drawString((String) lines.elementAt(i), this.x + 5, rowY + (AppState.fontHeight + 2) * i,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        // The clip is reset to the whole screen so that later painting is not cut off.
        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
    }
}
