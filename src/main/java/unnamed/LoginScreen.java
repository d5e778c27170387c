/*
 * Draws a login form on a black region (a user-name field, a password field shown as asterisks,
 * two checkboxes and a wrapped hint) and turns key and pointer input into focus moves, checkbox
 * toggles or posted command events. focusIndex is the state shared by paint, handleKeys and
 * pointerReleased. On its first run, paint also records each control's touch rectangle. The two
 * checkbox flags start from AppState.screenMode and AppState.networkMode and are read back through
 * the getters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 登录界面绘制
 */
public final class LoginScreen extends ScreenBase
{
	/**
	 * Events are posted as offsets from this base: 1006 for select on a text field, 1007 and 1008
	 * for two other keys, and 1010 for a tap on a text field.
	 */
	private int commandBase = 1000;
	/**
	 * One touch rectangle per focus index, filled only on the first paint, so pointerReleased
	 * needs paint to have run at least once.
	 */
	private Rect[] hitAreas;
	public String userName = "";
	public String password = "";
	private Image inputImage = null;
	/**
	 * 0 is the user-name field, 1 the password field, and 2 and 3 the checkboxes; key handling
	 * keeps it within 0 to 3.
	 */
	public int focusIndex = 0;
	private int rememberFlag = 0;
	private int autoLoginFlag = 0;
	private StringBuffer maskedPassword = new StringBuffer();

	public LoginScreen(int screenType, Rect region)
	{
		super(region);
		inputImage = StockUtils.loadImage("/screen/input.png");
		if(AppState.isConnected)
		{
			// With a connection the field image is stretched to double height, matching the extra
			// row spacing paint adds in that case.
			inputImage = StockUtils.scaleImage(inputImage, inputImage.getWidth(), 2 * inputImage.getHeight());
		}
		inputImage.getHeight();
		hitAreas = new Rect[4];
		rememberFlag = AppState.screenMode;
		autoLoginFlag = AppState.networkMode;
	}

	public final void init()
	{
	}

	public final void paint(Graphics g)
	{
		g.setClip(x, y - 1, width, height);
		g.setColor(0);
		g.fillRect(x, y - 1, width, height);
		g.setColor(0xffffff);
		int rowY = y + 10;
		if (AppState.isConnected)
		{
			rowY += 20;
		}

		int rowHeight = AppState.fontHeight << 1;
		String loginPrompt = "\u7528\u6237\u540D";
		// Labels are right-aligned at five character widths, so each field begins where its label
		// ends; with 12-pixel characters that edge is x = 60.
		g.drawString(loginPrompt, 5 * AppState.chineseCharWidth, rowY, Graphics.TOP | Graphics.RIGHT);
		drawArrows(g, inputImage, new Rect(5 * AppState.chineseCharWidth, rowY, AppState.screenWidth
				- 5 * AppState.chineseCharWidth - 20, height));
		if (hitAreas[0] == null)
		{
			hitAreas[0] = new Rect(5 * AppState.chineseCharWidth, rowY, AppState.screenWidth
					- 5 * AppState.chineseCharWidth - 20, rowHeight);
		}

		int textLeft = 5 * AppState.chineseCharWidth + 15;
		g.setClip(5 * AppState.chineseCharWidth, rowY, AppState.screenWidth - 5 * AppState.chineseCharWidth - 32,
				rowHeight);
		if (userName.length() != 0)
		{
			g.setColor(0);
			// A name too wide for the field is right-anchored so its end stays visible and its
			// start is clipped. With a 240-pixel screen and 12-pixel characters the limit is 130,
			// and the anchor is 75 + 130 = 205.
			if (AppState.baseFont.stringWidth(userName) > AppState.screenWidth - 5 * AppState.chineseCharWidth
					- 50)
			{
				g.drawString(userName,
						textLeft + AppState.screenWidth - 5 * AppState.chineseCharWidth - 50, rowY,
						Graphics.TOP | Graphics.RIGHT);
			} else
			{
				g.drawString(userName, textLeft, rowY, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (focusIndex == 0)
		{
			// The cursor sits after the text as a 14-pixel vertical span centred on the middle of
			// the first font line.
			drawUnderline(g, userName, textLeft, rowY + AppState.fontHeight / 2 - 7, textLeft, rowY
					+ AppState.fontHeight / 2 + 7);
		}

		g.setClip(x, y - 1, width, height);
		g.setColor(0xffffff);
		rowY += rowHeight;
		if (AppState.isConnected)
		{
			rowY += AppState.fontHeight;
		}
		g.drawString("\u5BC6    \u7801", 5 * AppState.chineseCharWidth, rowY, Graphics.TOP
				| Graphics.RIGHT);
		drawArrows(g, inputImage, new Rect(5 * AppState.chineseCharWidth, rowY, AppState.screenWidth
				- 5 * AppState.chineseCharWidth - 20, height));
		if (hitAreas[1] == null)
		{
			hitAreas[1] = new Rect(5 * AppState.chineseCharWidth, rowY, AppState.screenWidth
					- 5 * AppState.chineseCharWidth - 20, rowHeight);
		}
		textLeft = 5 * AppState.chineseCharWidth + 15;
		g.setClip(5 * AppState.chineseCharWidth, rowY, AppState.screenWidth - 5 * AppState.chineseCharWidth - 32,
				rowHeight);
		if (password.length() != 0)
		{
			g.setColor(0);
			// Rebuilt only when a password exists; its width also places the password cursor.
			maskedPassword = new StringBuffer();
			for (int i = 0; i < password.length(); i++)
			{
				maskedPassword.append("*");
			}
			g.drawString(maskedPassword.toString(), textLeft, rowY, Graphics.TOP | Graphics.LEFT);
		}
		if (focusIndex == 1)
		{
			drawUnderline(g, maskedPassword.toString(), textLeft, rowY + AppState.fontHeight / 2
					- 7, textLeft, rowY + AppState.fontHeight / 2 + 7);
		}
		g.setClip(x, y - 1, width, height);
		rowY += AppState.fontHeight + 10;
		if (AppState.isConnected)
		{
			rowY += 10;
		}
		g.setColor(0xffffff);
		g.drawString("\u8BB0\u4F4F\u7528\u6237\u540D\u548C\u5BC6\u7801", 3 * AppState.chineseCharWidth, rowY,
				Graphics.TOP | Graphics.LEFT);
		drawCheckbox(g, focusIndex == 2, rememberFlag, 2 * AppState.chineseCharWidth - 5, rowY
				+ (AppState.fontHeight - AppState.chineseCharWidth) / 2, AppState.chineseCharWidth,
				AppState.chineseCharWidth);
		if (hitAreas[2] == null)
		{
			// The touch rectangle spans six character widths, so tapping the start of the label
			// toggles the box as well.
			hitAreas[2] = new Rect(2 * AppState.chineseCharWidth - 5, rowY
					+ (AppState.fontHeight - AppState.chineseCharWidth) / 2, 6 * AppState.chineseCharWidth,
					AppState.chineseCharWidth);
		}
		rowY += AppState.fontHeight + 5;
		g.drawString("\u81EA\u52A8\u767B\u5F55", 3 * AppState.chineseCharWidth, rowY,
				Graphics.TOP | Graphics.LEFT);
		drawCheckbox(g, focusIndex == 3, autoLoginFlag, 2 * AppState.chineseCharWidth - 5, rowY
				+ (AppState.fontHeight - AppState.chineseCharWidth) / 2, AppState.chineseCharWidth,
				AppState.chineseCharWidth);
		if (hitAreas[3] == null)
		{
			hitAreas[3] = new Rect(2 * AppState.chineseCharWidth - 5, rowY
					+ (AppState.fontHeight - AppState.chineseCharWidth) / 2, 6 * AppState.chineseCharWidth,
					AppState.chineseCharWidth);
		}
		rowY += rowHeight;
		String bottomHint = AppState.menuLabels[4];
		// The hint from menuLabels[4] wraps into a box that ends 30 pixels above the screen
		// bottom.
		drawWrappedText(g, bottomHint, new Rect(x + 5, rowY, width - 3, AppState.screenHeight - rowY
				- 30));
	}

	/**
	 * Draws the cursor as two adjacent grey lines offset by the text's width. It is skipped when
	 * the text is wider than the field minus 25 pixels, and the colour is left white for the
	 * caller.
	 */
	private static void drawUnderline(Graphics g, String text, int x1, int y1, int x2, int y2)
	{
		int textWidth = 0;
		if ((textWidth = AppState.baseFont.stringWidth(text)) > AppState.screenWidth - 5
				* AppState.chineseCharWidth - 25)
		{
			return;
		}
		g.setColor(127, 127, 127);
		g.drawLine(x1 + textWidth, y1, x2 + textWidth, y2);
		g.drawLine(x1 + textWidth + 1, y1, x2 + textWidth + 1, y2);
		g.setColor(0xffffff);
	}

	/**
	 * Draws in the current colour. Focus adds outlines one pixel outside and inside the box, and a
	 * checked box gets a tick of doubled lines measured from its centre.
	 */
	private void drawCheckbox(Graphics g, boolean focused, int checked, int x, int y, int w, int h)
	{
		g.drawRect(x, y, w, h);
		if (focused)
		{
			g.drawRect(x - 1, y - 1, w + 2, h + 2);
			g.drawRect(x + 1, y + 1, w - 2, h - 2);
		}
		if (checked == 1)
		{
			int cx = x + AppState.chineseCharWidth / 2;
			int cy = y + AppState.chineseCharWidth / 2;
			int r = w / 2;
			g.drawLine(cx - r + 2, cy, cx - 2, cy + r - 2);
			g.drawLine(cx - r + 3, cy, cx - 1, cy + r - 2);
			g.drawLine(cx - 2, cy + r - 2, cx + r - 2, cy - r + 3);
			g.drawLine(cx - 1, cy + r - 2, cx + r - 2, cy - r + 4);
		}
	}

	/**
	 * Draws the image left-aligned at the field's start, then right-aligned at its end with the
	 * clip starting mid-field, so the second copy covers only the right half; the clip is then
	 * restored.
	 */
	private void drawArrows(Graphics g, Image img, Rect area)
	{
		g.setClip(area.x, y, area.width, height);
		g.drawImage(img, area.x, area.y + AppState.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		g.setClip(area.x + area.width / 2, y, area.width, height);
		g.drawImage(img, area.x + area.width, area.y + AppState.fontHeight / 2,
				Graphics.RIGHT | Graphics.VCENTER);
		g.setClip(x, y, width, height);
	}

	/**
	 * Returns the pixel height used (fontHeight + 2 per wrapped line), or 0 when wrapping yields
	 * nothing.
	 */
	private static int drawWrappedText(Graphics g, String text, Rect area)
	{
		Vector lines = StockUtils.wrapText(text, area.width, AppState.baseFont);
		if (lines == null)
		{
			return 0;
		}
		for (int h = 0; h < lines.size(); h++)
		{
			g.setColor(0xffffff);
			g.drawString((String) lines.elementAt(h), area.x, area.y + (AppState.fontHeight + 2) * h,
					Graphics.LEFT | Graphics.TOP);
		}
		return (AppState.fontHeight + 2) * lines.size();
	}

	public final int getRememberFlag()
	{
		return rememberFlag;
	}

	public final int getAutoLoginFlag()
	{
		return autoLoginFlag;
	}

	public final void handleKeys(boolean[] keys)
	{
		// Only the first pressed key is handled, checked in the order 5, 6, 4, 0, 1, and each
		// handled key requests a redraw.
		if (keys[5])
		{
			postEvent(commandBase + 7);
			dispatcher.getCanvas().requestRedraw();
		} else if (keys[6])
		{
			postEvent(commandBase + 8);
			dispatcher.getCanvas().requestRedraw();
		} else if (keys[4])
		{
			if (focusIndex == 2)
			{
				rememberFlag = rememberFlag == 0 ? 1 : 0;
			} else if (focusIndex == 3)
			{
				autoLoginFlag = autoLoginFlag == 0 ? 1 : 0;
			} else
			{
				postEvent(commandBase + 6);
			}
			dispatcher.getCanvas().requestRedraw();
		} else if (keys[0])
		{
			focusIndex--;
			focusIndex = focusIndex < 0 ? 0 : focusIndex;
			dispatcher.getCanvas().requestRedraw();
		} else if (keys[1])
		{
			focusIndex++;
			focusIndex = focusIndex > 3 ? 3 : focusIndex;
			dispatcher.getCanvas().requestRedraw();
		}
	}

	/**
	 * The first rectangle containing the point wins: text fields take focus and post 1010, while
	 * checkboxes take focus and toggle.
	 */
	public final void pointerReleased(int px, int py)
	{
		if (hitAreas[0].contains(px, py))
		{
			focusIndex = 0;
			postEvent(commandBase + 10);
		} else if (hitAreas[1].contains(px, py))
		{
			focusIndex = 1;
			postEvent(commandBase + 10);
		} else if (hitAreas[2].contains(px, py))
		{
			focusIndex = 2;
			rememberFlag = rememberFlag == 0 ? 1 : 0;
		} else if (hitAreas[3].contains(px, py))
		{
			focusIndex = 3;
			autoLoginFlag = autoLoginFlag == 0 ? 1 : 0;
		}
	}
}
