/*
 * Base for drawable items that can be highlighted within a numbered group, holding the shared
 * selection, group, position, alignment and color fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 可选中的绘制部件基类。
 * 
 * 
 */
public abstract class Widget2 {

	public boolean selected;
	public int groupId;
	public int index; // 在对应组中的第几个。
	public byte align;
	public Rect navigator;
	public int color;

	public final void setColor(String colorRef) {
		// Null or empty text leaves the default gray; other text is read as hex, so "ff0000" gives
		// 0xFF0000, and non-hex text throws NumberFormatException.
		if (colorRef != null && colorRef.length() != 0) {
			color = Integer.parseInt(colorRef, 16);
		}
	}

	public abstract void draw(int x, int y, Graphics graphics);

	public abstract int getWidth();

	protected Widget2(boolean selected, int groupId, int index, byte align) {
		this.color = 0x00adadad;
		this.groupId = -1;
		this.selected = selected;
		this.groupId = groupId;
		this.index = index;
		this.align = align;

	}

	public abstract void drawSelected(int x, int y, int groupId, int align,
			Graphics graphics);

	public abstract int getHeight();

}
