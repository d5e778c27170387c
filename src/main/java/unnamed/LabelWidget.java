/*
 * Draws one inline piece of a line, either a text string or an image, at a given top-left point,
 * and keeps its size for layout. Text, when set, is drawn in place of any image, while setImage
 * clears the text so the image shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 提供一个类似于HTML中一个行内区域的作用。支持文本以及图片呈现。
 * 
 */
public final class LabelWidget extends Widget2 {

	private Image image; // 显示的图片。
	private int width; // 宽度。
	private int height; // 高度。
	private String text; // 显示文本。
	private String label;
	public String hint;

	public LabelWidget(boolean isButton, int groupId, int index, byte align) {
		super(isButton, groupId, index, (byte) 1);
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setImage(Image image) {
		this.image = image;
		text = null;
		width = image.getWidth();
		height = image.getHeight();
	}

	public final void setText(String text) {
		this.text = text;
		// Width is the string's pixel width in the base font; height takes AppState.screenHeight.
		width = AppState.baseFont.stringWidth(this.text);
		height = AppState.screenHeight;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return label;
	}

	public final void draw(int x, int y, Graphics graphics) {
		if (text != null) {
			graphics.drawString(text, x, y,
					Graphics.LEFT | Graphics.TOP);
			return;
		}
		graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
	}

	public final void drawSelected(int x, int y, int groupId, int align,
			Graphics graphics) {
		if (text != null) {
			graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
			return;
		}

		graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);

		// Only images get the green highlight, and only when selected and in the group being
		// drawn; the two rectangles, offset by one pixel, make a thicker frame.
		if (selected && this.groupId == groupId) {
			graphics.setColor(0x00ff00);
			graphics.drawRect(x + 1, y, width - 1, height);
			graphics.drawRect(x, y - 1, width - 1, height);
		}
	}

}
