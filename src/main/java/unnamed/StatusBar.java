/*
 * Draws a one-line status strip with a tiled background, an optional icon, a title and a clock.
 * The clock is the device time shifted by AppState.tabIndex minutes. Each paint recomputes the
 * clock and writes the shifted minute-of-day into AppState.minuteOfDay, so other code reads the
 * value from the last paint. getRoundedTime applies the same shift but floors minutes to a
 * multiple of five.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

public final class StatusBar extends ScreenBase {
    
    private String timeText;
    private String title;
    private int titleX;
    private int iconY;
    private boolean showIcon;
    private Calendar calendar;
    
    public StatusBar(Rect rect, String title) {
	super(rect);
	this.timeText = "";
	this.showIcon = true;
	this.title = title;
	// The title starts 8 pixels plus the icon width from the left, so it clears the icon drawn at
	// x+5.
	this.titleX = 8 + AppState.downArrowImage.getWidth();
	// Centres the icon vertically within the bar's height.
	this.iconY = (this.height - AppState.downArrowImage.getHeight()) / 2;
	this.calendar = Calendar.getInstance();
    }
    
    /**
     * This form always hides the icon, whatever boolean is passed, so the title is drawn at x+3.
     */
    public StatusBar(Rect rect, String title, boolean showIcon) {
	super(rect);
	this.timeText = "";
	this.showIcon = true;
	this.title = title;
	this.showIcon = false;
	this.titleX = 8 + AppState.downArrowImage.getWidth();
	this.iconY = (this.height - AppState.downArrowImage.getHeight()) / 2;
	this.calendar = Calendar.getInstance();
    }
    
    public final void init() {
    }
    
    public final void setTitle(String newTitle) {
	this.title = newTitle;
    }
    
    public final String getTitle() {
	return this.title;
    }
    
    public final void paint(Graphics gfx) {
	gfx.setFont(AppState.baseFont);
	gfx.setClip(this.x, this.y, this.width, this.height);
	// Tiles upArrowImage across the full screen width as the bar background; anchor 20 is
	// TOP|LEFT.
	for (int i = 0; i < AppState.screenWidth; i += AppState.upArrowImage
		.getWidth()) {
	    gfx.drawImage(AppState.upArrowImage, this.x + i, this.y, 20);
	}
	if (this.showIcon) {
	    gfx.drawImage(AppState.downArrowImage, this.x + 5, this.y + this.iconY,
		    20);
	}
	if (this.title != null) {
	    gfx.setColor(0);
	    // The title clip stops six digit-widths short of the right edge, leaving room for the
	    // clock.
	    gfx.setClip(this.x, this.y, this.width - 6 * AppState.digitWidth,
		    this.height);
	    if (this.showIcon) {
		gfx.drawString(this.title, this.x + this.titleX,
			this.y + (this.height - AppState.fontHeight) / 2, 20);
	    } else {
		gfx.drawString(this.title, this.x + 3,
			this.y + (this.height - AppState.fontHeight) / 2, 20);
	    }
	}
	this.calendar = Calendar.getInstance();
	// Calendar field 11 is HOUR_OF_DAY and 12 is MINUTE; tabIndex is added as a minute offset. For
	// example, 23:50 with an offset of 15 gives 1445 minutes, so hours 24 and minutes 5, which
	// wraps to "00:05".
	int totalMinutes = this.calendar.get(11) * 60 + this.calendar.get(12)
		+ AppState.tabIndex;
	int hours = totalMinutes / 60;
	int minutes = totalMinutes % 60;
	if (hours >= 24) {
	    hours -= 24;
	}
	if (minutes >= 60) {
	    minutes -= 60;
	}
	String hourStr = Integer.toString(hours);
	if (hourStr.length() < 2) {
	    hourStr = "0".concat(hourStr);
	}
	String minuteStr = Integer.toString(minutes);
	if (minuteStr.length() < 2) {
	    minuteStr = "0".concat(minuteStr);
	}
	// Publishes the shifted time as a minute-of-day through shared AppState.
	AppState.minuteOfDay = hours * 60 + minutes;
	this.timeText = hourStr.concat(":").concat(minuteStr);
	gfx.setColor(0);
	gfx.setClip(this.x, this.y, this.width, this.height);
	// Anchor 24 is TOP|RIGHT, so the clock's right edge sits 5 pixels inside the bar.
	gfx.drawString(this.timeText, this.x + this.width - 5,
		this.y + (this.height - AppState.fontHeight) / 2, 24);
	// With layoutType 1, backgroundImage is placed just left of the clock area and centred
	// vertically.
	if (AppState.layoutType == 1) {
	    gfx.drawImage(AppState.backgroundImage, this.x + this.width - 10
		    - 7 * AppState.digitWidth,
		    this.y + (this.height - AppState.backgroundImage.getHeight()) / 2,
		    20);
	}
	// Restores a full-screen clip so painting after this bar is not confined to it.
	gfx.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
    }
    
    /**
     * Returns "HHMM" with no colon, and minutes floored to a multiple of five. For example, 09:37
     * after the offset yields "0935".
     */
    public final String getRoundedTime() {
	this.calendar = Calendar.getInstance();
	int totalMinutes = this.calendar.get(11) * 60 + this.calendar.get(12)
		+ AppState.tabIndex;
	int hours = totalMinutes / 60;
	int minutes = totalMinutes % 60;
	if (hours >= 24) {
	    hours -= 24;
	}
	if (minutes >= 60) {
	    minutes -= 60;
	}
	String hourStr = Integer.toString(hours);
	if (hourStr.length() < 2) {
	    hourStr = "0".concat(hourStr);
	}
	int roundedMinutes = minutes - minutes % 5;
	String minuteStr = Integer.toString(roundedMinutes);
	if (minuteStr.length() < 2) {
	    minuteStr = "0".concat(minuteStr);
	}
	return hourStr.concat(minuteStr);
    }
}
