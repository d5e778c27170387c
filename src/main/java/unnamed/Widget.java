/*
 * Abstract drawable base that holds position, size and a visibility flag, and leaves painting to
 * subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible = true;

    public Widget() {
    }

    public Widget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void paint(Graphics g);
}
