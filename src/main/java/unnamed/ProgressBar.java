package unnamed;

import javax.microedition.lcdui.Graphics;

//===================== progress bar ====================
//   Indeterminate wait indicator: 9 bordered cells, filled step by step
//   according to `levels[]`. Animates between startAnimation() and
//   stopAnimation(); shown as a popup while requests are pending.

public final class ProgressBar extends ScreenBase {
    /**
     * Indeterminate progress bar drawn as 9 cells. It fills left to right, clears, then fills
     * right to left, and advances one step every 5 repaints.
     */
    private int cellWidth = 0;
    private int frame = 0;
    private boolean animating = false;
    private int[] levels;

    public ProgressBar() {
        super(AppState.navButtonC);
        levels = new int[20];
        // entries 1..9 ascending (left-to-right fill); entries 11..19 negative
        // (right-to-left fill); 0 and 10 are empty frames.
        levels[1] = 1; levels[2] = 2; levels[3] = 3; levels[4] = 4; levels[5] = 5;
        levels[6] = 6; levels[7] = 7; levels[8] = 8; levels[9] = 9;
        levels[11] = -1; levels[12] = -2; levels[13] = -3; levels[14] = -4; levels[15] = -5;
        levels[16] = -6; levels[17] = -7; levels[18] = -8; levels[19] = -9;
        // The width is divided by 10, with a 3-pixel gap per cell. Nine cells take about
        // 9*(w/10+2) plus 4 pixels, which leaves slack at the right edge.
        cellWidth = width / 10 - 1;
    }

    public final void init() {
        // empty; animation starts via startAnimation()
    }

    // ================= paint =================
    // - Clears the panel bounds with black.
    // - 9 outlined empty cells.
    // - The active level: levels[(frame/5) % length]: positive values fill
    //   left-to-right, negative fill right-to-left (mirror).
    // - If `animating`: increments `frame` each repaint.

    public final void paint(Graphics graphics) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(0x000000); // bg = black
        graphics.fillRect(x, y, width, height);

        // empty cells
        for (int i = 0; i < 9; i++) {
            graphics.setColor(0x996666);
            graphics.drawRect(x + 4 + i * (cellWidth + 3), y,
                              cellWidth, height - 1);
        }

        // active orange cells at the current level
        graphics.setColor(0xFF8000);
        // levels has 20 entries and each is shown for 5 frames, so one cycle is 100 repaints. The
        // bar moves only as often as something repaints it.
        int level = levels[frame / 5 % levels.length];
        if (level >= 0) {
            for (int i = 0; i < level; i++) { // ascending: left-to-right
                graphics.fillRect(x + 5 + i * (cellWidth + 3), y + 1,
                                  cellWidth - 1, height - 2);
            }
        } else {
            int abs = Math.abs(level);
            for (int i = 0; i < abs; i++) { // descending: right-to-left
                // Negative levels fill from the last cell, index 8, backwards. For example, -3
                // fills cells 8, 7 and 6.
                graphics.fillRect(x + 5 + (8 - i) * (cellWidth + 3), y + 1,
                                  cellWidth - 1, height - 2);
            }
        }

        if (animating) {
            // frame is incremented only while painting, so the animation stalls if nothing
            // repaints. frame could overflow only after about 2^31 repaints.
            frame++;
        }
    }

    // ================= startAnimation() / stopAnimation() / isAnimating() =================
    // Toggle the animation frame counter.
    //   startAnimation(): frame = 0; animating = true
    //   stopAnimation() : frame = 0; animating = false
    //   isAnimating()   -> animating

    public final void startAnimation() {
        this.frame = 0;
        this.animating = true;
    }

    public final void stopAnimation() {
        this.frame = 0;
        this.animating = false;
    }

    public final boolean isAnimating() {
        return this.animating;
    }
}
