/*
 * Draws one line of text on a MIDP Graphics with one of four frame-driven effects: scrolling in
 * from the right, rising into place from below, dropping into place from above, or staying still
 * for a fixed number of ticks. Callers set level, then call setMode, which picks the step or
 * duration from that level's table entry. They then call animate once per tick. Each call advances
 * frame, draws, and returns true when the effect ends, resetting frame to 0 so the next call
 * starts it over.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextEffect extends Widget2 {

    // Animation mode constants
    private static final int SCROLL_LEFT    = 0;
    private static final int SCROLL_UP      = 1;
    private static final int SCROLL_DOWN    = 2;
    private static final int AUTO_HIDE      = 3;

    // Text to display
    public String text;

    // Current animation mode
    private int mode;

    // Intensity level index (0-2) used to look up timing values
    public int level;

    // Frame counter for animation progress
    private int frame;

    // Active speed/duration value selected from the lookup tables
    private int speed;

    // Per-level timing tables: fast, medium, slow, and duration (ticks)
    private int[] fastSpeeds;
    private int[] mediumSpeeds;
    private int[] slowSpeeds;
    private int[] durations;

    /**
     * The arguments are not used. Every table is indexed by level, so entry 1 gives step 5, 2 or
     * 2, or a 40-tick duration.
     */
    public TextEffect(boolean x, int y, int fontSize, byte mode) {
        super(false, 0, 0, (byte) 3);
        this.mode   = 0;
        this.level  = 0;
        this.frame  = 0;
        this.speed  = 0;
        this.fastSpeeds   = new int[]{ 7, 5, 3 };
        this.mediumSpeeds = new int[]{ 3, 2, 1 };
        this.slowSpeeds   = new int[]{ 3, 2, 1 };
        this.durations    = new int[]{ 30, 40, 50 };
    }

    // Set the animation mode, updating speed to match the current level
    public final void setMode(int mode) {
        this.mode = mode;
        switch (this.mode) {
            case SCROLL_LEFT:
                this.speed = this.fastSpeeds[this.level];
                break;
            case SCROLL_UP:
                this.speed = this.mediumSpeeds[this.level];
                break;
            case SCROLL_DOWN:
                this.speed = this.slowSpeeds[this.level];
                break;
            case AUTO_HIDE:
                this.speed = this.durations[this.level];
                break;
        }
    }

    // Return the current animation mode
    public final int getMode() {
        return this.mode;
    }

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final int getHeight() {
        return 0;
    }

    @Override
    public final void draw(int ox, int oy, Graphics g) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (ox, oy) is the text's top-left corner.
        g.setColor(this.color);
        g.drawString(this.text, ox, oy, 20);
    }

    @Override
    public final void drawSelected(int ox, int oy, int cx, int cy, Graphics g) {
        g.setColor(this.color);
        g.drawString(this.text, ox, oy, 20);
    }

    // Advance the animation by one frame and draw the text.
    // Returns true when the animation has completed
    public final boolean animate(int ox, int oy, Graphics g) {
        int drawX;
        switch (this.mode) {
            case SCROLL_LEFT:
                this.frame++;
                g.setColor(this.color);
                if (this.text != null && this.text.length() != 0) {
                    // The text moves left speed pixels per frame from the right screen edge; with
                    // width 240, speed 7 and frame 10 it is drawn at ox + 170.
                    drawX = ox + AppState.screenWidth - this.frame * this.speed;
                    g.drawString(this.text, drawX, oy, 20);
                    // Ends once the string, estimated as length times chineseCharWidth, is past
                    // the left edge; null or empty text never ends this mode.
                    if (drawX < -(this.text.length() * AppState.chineseCharWidth)) {
                        this.frame = 0;
                        return true;
                    }
                }
                return false;

            case SCROLL_UP:
                this.frame++;
                g.setColor(this.color);
                if (this.text != null && this.text.length() != 0) {
                    // The offset grows speed pixels per frame and is capped at fontHeight, so the
                    // text rises from one line below oy and rests at oy.
                    drawX = this.frame * this.speed > AppState.fontHeight
                            ? AppState.fontHeight
                            : this.frame * this.speed;
                    // After (5 - speed) * 16 frames the text moves on upward; at speed 2 it rests
                    // until frame 48, then the offset is fontHeight + (frame - 48) * 2.
                    if (this.frame > (5 - this.speed) << 4) {
                        drawX = AppState.fontHeight + (this.frame - ((5 - this.speed) << 4)) * this.speed;
                    }
                    g.drawString(this.text, ox, (oy + AppState.fontHeight) - drawX, 20);
                }
                // The end depends only on the frame count, 63 frames at speed 2, whether or not
                // text was drawn.
                if (this.frame >= 21 * (5 - this.speed)) {
                    this.frame = 0;
                    return true;
                }
                return false;

            case SCROLL_DOWN:
                this.frame++;
                g.setColor(this.color);
                if (this.text != null && this.text.length() != 0) {
                    // Uses the same rest-and-leave timing as SCROLL_UP, but the step is fixed at 2
                    // pixels and the text drops from one line above oy. Speed only sets the
                    // thresholds: at speed 3 the text rests after frame 32 and the effect ends at
                    // 42.
                    drawX = this.frame << 1 > AppState.fontHeight
                            ? AppState.fontHeight
                            : this.frame << 1;
                    if (this.frame > (5 - this.speed) << 4) {
                        drawX = AppState.fontHeight + ((this.frame - ((5 - this.speed) << 4)) << 1);
                    }
                    g.drawString(this.text, ox, (oy - AppState.fontHeight) + drawX, 20);
                }
                if (this.frame >= 21 * (5 - this.speed)) {
                    this.frame = 0;
                    return true;
                }
                return false;

            case AUTO_HIDE:
                this.frame++;
                g.setColor(this.color);
                if (this.text != null && this.text.length() != 0) {
                    g.drawString(this.text, ox, oy, 20);
                }
                // Here speed holds a tick count, 30, 40 or 50 by level.
                if (this.frame >= this.speed) {
                    this.frame = 0;
                    return true;
                }
                return false;

            default:
                return false;
        }
    }
}
