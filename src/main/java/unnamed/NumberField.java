package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One-line text entry of the input pages (state 1400: 拼音查询, number and text entry). Digit keys
 * type digits; '*' switches the keypad between digits and multi-tap letters (2 = ABC ... 9 = WXYZ,
 * 1 = '.'), and letters typed on a full keyboard are taken as they come. '#' or the clear key
 * deletes. FIRE and the soft keys post commandBase+6/+7/+8 to the page, which reads getText().
 */
public final class NumberField extends ScreenBase {
    /**
     * Indexed by key - 1: key 1 gives '.', key 2 'A' to 'C', key 9 'W' to 'Z'. Key 0 has no group
     * and always types '0'.
     */
    private static final String[] LETTER_KEYS = { ".", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };

    /**
     * Presses of the same key closer than one second cycle the letter; a slower press starts a new
     * one.
     */
    private static final long MULTI_TAP_DELAY = 1000L;

    private int commandBase;

    private int maxLength;

    private StringBuffer text;

    /** Keypad input method: 1 = digits, 2 = letters; '*' switches between them. */
    private int mode;

    /** 0 = digits and '.' only ('*' types '.'), any other value also allows letters. */
    private int value;

    /** 1 = password, shown masked. */
    private int inputFlags;

    private int lastTapKey;

    private long lastTapTime;

    private Rect box;

    private Rect leftArea;

    private Rect rightArea;

    public NumberField(int commandBase, int maxLength) {
        super(AppState.navButtonP);
        this.commandBase = commandBase;
        this.maxLength = maxLength;
        this.text = new StringBuffer();
        this.mode = 1;
        this.value = 1;
        this.inputFlags = 0;
        // -1 matches no key, so the first tap always appends a letter.
        this.lastTapKey = -1;
        this.lastTapTime = 0L;
        // Example: width 240 and fontHeight 16 give a box 220 wide and 24 high, 26 below the field
        // top, inset 10 at each side.
        this.box = new Rect(this.x + 10, this.y + AppState.fontHeight + 10, this.width - 20, AppState.fontHeight + 8);
        // The soft-key touch areas are four CJK characters wide at each end of the bottom bar, as
        // in the keypad screens.
        this.leftArea = new Rect(0, AppState.screenHeight - AppState.navButtonB.height, AppState.chineseCharWidth << 2, AppState.navButtonB.height);
        this.rightArea = new Rect(AppState.screenWidth - (AppState.chineseCharWidth << 2), AppState.screenHeight - AppState.navButtonB.height, AppState.chineseCharWidth << 2, AppState.navButtonB.height);
    }

    public final void init() {
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final void setInputFlags(int flags) {
        this.inputFlags = flags;
    }

    public final void setText(String text, int flags) {
        this.inputFlags = flags;
        this.text = new StringBuffer();
        if (text != null) {
            append(text);
        }
    }

    public final StringBuffer getText() {
        return this.text;
    }

    private void append(String s) {
        // Characters beyond maxLength are dropped without notice.
        for (int i = 0; i < s.length() && this.text.length() < this.maxLength; i++) {
            this.text.append(s.charAt(i));
        }
        // Any edit that is not a tap ends the current multi-tap cycle.
        this.lastTapKey = -1;
    }

    private void deleteLast() {
        if (this.text.length() > 0) {
            this.text.setLength(this.text.length() - 1);
        }
        this.lastTapKey = -1;
    }

    // A digit key in letter input: a second press of the same key within the delay replaces the
    // letter just typed with the next one of its group.
    private void tapLetter(int key) {
        String letters = LETTER_KEYS[key - 1];
        long now = System.currentTimeMillis();
        // Cycling replaces a character, so it still works at full length.
        if (key == this.lastTapKey && now - this.lastTapTime < MULTI_TAP_DELAY && this.text.length() > 0) {
            // If the last character is not from this group, indexOf gives -1 and the cycle
            // restarts at the first letter. Example: after 'C' on key 2, (2 + 1) % 3 = 0 gives
            // 'A'.
            int next = (letters.indexOf(this.text.charAt(this.text.length() - 1)) + 1) % letters.length();
            this.text.setCharAt(this.text.length() - 1, letters.charAt(next));
        } else if (this.text.length() < this.maxLength) {
            this.text.append(letters.charAt(0));
        } else {
            // At full length a new letter is refused and the tap state stays as it was.
            return;
        }
        this.lastTapKey = key;
        this.lastTapTime = now;
    }

    public final void handleKeys(boolean[] keys) {
        // Command keys are checked first and return at once, so a digit flag set in the same event
        // is ignored.
        if (keys[4]) {
            postEvent(this.commandBase + 6);
            this.dispatcher.getCanvas().requestRedraw();
            return;
        }
        if (keys[5]) {
            postEvent(this.commandBase + 7);
            this.dispatcher.getCanvas().requestRedraw();
            return;
        }
        if (keys[6]) {
            postEvent(this.commandBase + 8);
            this.dispatcher.getCanvas().requestRedraw();
            return;
        }
        int digit = -1;
        // Flag 8 is digit 0 and flags 11-19 are digits 1-9. The lowest set flag wins.
        if (keys[8]) {
            digit = 0;
        } else {
            for (int i = 11; i <= 19; i++) {
                if (keys[i]) {
                    digit = i - 10;
                    break;
                }
            }
        }
        // Digit 0 always types '0', even in letter mode.
        if (digit > 0 && this.mode == 2) {
            tapLetter(digit);
        } else if (digit >= 0) {
            append(String.valueOf(digit));
        } else if (keys[9]) {
            if (this.value == 0) {
                append(".");
            } else {
                this.mode = this.mode == 2 ? 1 : 2;
                this.lastTapKey = -1;
            }
        } else if (keys[10] || keys[20] || keys[2]) {
            deleteLast();
        } else {
            // A full keyboard delivers letters as their character codes, which set no key flag.
            int code = this.dispatcher.getCanvas().getLastKeyCode();
            // Because of operator precedence, a '.' from a full keyboard is taken whatever value
            // is. Letters are taken only when value is nonzero.
            if (this.value != 0 && (code >= 'a' && code <= 'z' || code >= 'A' && code <= 'Z') || code == '.') {
                append(String.valueOf((char) code));
            } else {
                // Unrecognised keys return without a redraw.
                return;
            }
        }
        this.dispatcher.getCanvas().requestRedraw();
    }

    public final void pointerPressed(int x, int y) {
        // Touch offers only the two soft keys; FIRE has no touch area here.
        if (this.leftArea.contains(x, y)) {
            postEvent(this.commandBase + 7);
            return;
        }
        if (this.rightArea.contains(x, y)) {
            postEvent(this.commandBase + 8);
        }
    }

    public final void paint(Graphics g) {
        g.setFont(AppState.baseFont);
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(0);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(0xFFFFFF);
        g.drawString(this.mode == 2 ? "ABC" : "123", this.x + this.width - 10, this.y + 5, Graphics.TOP | Graphics.RIGHT);
        g.fillRect(this.box.x, this.box.y, this.box.width, this.box.height);
        g.setColor(0x808080);
        g.drawRect(this.box.x, this.box.y, this.box.width - 1, this.box.height - 1);
        String shown = this.text.toString();
        if (this.inputFlags == 1) {
            StringBuffer mask = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) {
                mask.append('*');
            }
            shown = mask.toString();
        }
        int textX = this.box.x + 4;
        int textY = this.box.y + 4;
        // Long text keeps its end in view.
        int shownWidth = AppState.baseFont.stringWidth(shown);
        if (shownWidth > this.box.width - 10) {
            // Example: box width 100 and text 120 wide shift the text left by 30, so its end sits
            // at box.x + 94, inside the clip.
            textX -= shownWidth - (this.box.width - 10);
        }
        g.setClip(this.box.x + 2, this.box.y, this.box.width - 4, this.box.height);
        g.setColor(0);
        g.drawString(shown, textX, textY, Graphics.TOP | Graphics.LEFT);
        // The caret is hidden once the length limit is reached.
        if (this.text.length() < this.maxLength) {
            g.setColor(127, 127, 127);
            g.drawLine(textX + shownWidth + 1, textY, textX + shownWidth + 1, textY + AppState.fontHeight - 1);
        }
        // Restores the field clip so later drawing is not limited to the text box.
        g.setClip(this.x, this.y, this.width, this.height);
    }
}
