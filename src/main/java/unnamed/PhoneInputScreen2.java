/*
 * A phone-number entry screen that keeps up to 11 characters of text, edited by hardware keys or
 * by touching a 12-key on-screen pad whose sixth key (index 5) deletes the last character. paint
 * draws the title, the input field, a cursor and the text, a scrollable block of wrapped text from
 * AppState.menuLabels[6], and the pad when AppState.layoutType is 1. The scroll offset scrollY is
 * shared by paint, handleKeys and pointerDragged, but contentHeight and the scroll area buttons[3]
 * are only set by paint, so scrolling limits and touch dragging depend on at least one prior
 * paint. The two soft buttons and keys 5 and 6 post baseCode+7 and baseCode+8.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhoneInputScreen2 extends ScreenBase {
    private String text;
    private Image inputBackground;
    private int imageHeight;
    private int baseCode;
    private Rect[] buttons;
    private String[] keyLabels;
    private int dragStartY;
    private Rect[] keyRects;
    private int contentHeight;
    private int scrollY;

    public PhoneInputScreen2(final int code, final Rect bounds) {
        super(bounds);
        text = "";
        buttons = new Rect[4];
        keyLabels = new String[] {"1", "2", "3", "4", "5", "\u2190","6", "7", "8", "9", "0", "."};
        keyRects = null;
        inputBackground = null;
        imageHeight = 0;
        contentHeight = 0;
        scrollY = 0;
        dragStartY = 0;

        baseCode = 1000;
        // Touches inside this region are ignored by pointerPressed; no other code here reads it.
        buttons[0] = new Rect(x + 10 , 120, width - 20, 34);
        // Bottom-left and bottom-right soft buttons, each four Chinese characters wide and 24 px
        // tall.
        buttons[1] = new Rect(x , AppState.screenHeight - 24, AppState.chineseCharWidth<<2, 24);
        buttons[2] = new Rect(x + width - (AppState.chineseCharWidth<<2), AppState.screenHeight - 24, AppState.chineseCharWidth<<2, 24);
        keyRects = new Rect[keyLabels.length];
        
        // Six keys per row, so the 12 labels fill two rows.
        final int keyWidth = width/6;
        final int keyHeight;
        
        keyHeight = AppState.isConnected ? 40 : 22;
        for (int i = 0; i < keyRects.length; i++) {
            // i/6 is 0 for the top row and 1 for the bottom row, so rows sit keyHeight*2 and
            // keyHeight above the bottom edge; e.g. y 0, height 300, keyHeight 22: key 7 is at
            // column 1, y 278.
            keyRects[i] = new Rect((i%6)*keyWidth, this.y + height - keyHeight*(2-i/6) , keyWidth, keyHeight);
        }
        
        inputBackground = StockUtils.loadImage("/screen/input.png");
        if (AppState.isConnected) {
            // When connected the field image is resized to 20 digit widths by fontHeight+25.
            inputBackground = StockUtils.scaleImage(inputBackground, AppState.digitWidth*20, AppState.fontHeight + 25);
        }
        // Used by paint to place the field below the title.
        imageHeight = inputBackground.getHeight();
    }

    public final void paint(final Graphics g) {
        int fullHeight = 0;
        int titleY = 0;
        
        final PhoneInputScreen2 self = this;
        
        g.setClip(config.x, config.y - 1, config.width, config.height);
        g.setColor(0x000000);
        g.fillRect(config.x, config.y - 1, config.width, config.height);
        titleY = y + 5;
        g.setColor(0xffffff);
        g.drawString("请输入好友手机号码", x + width/2, titleY, Graphics.TOP | Graphics.HCENTER);
        
        final int imageWidth;
        int inputRectDrawX = 0;
        
        imageWidth = AppState.digitWidth*24;
        // The field is 24 digit widths wide, or the screen width less 60 when that would not fit.
        inputRectDrawX = imageWidth > width ? (width - 60) : imageWidth;
        
        final int inputRectDrawY = titleY + self.imageHeight; 
        final Image lefthandImg = self.inputBackground;
        final Rect innerRect = new Rect((width - inputRectDrawX)/2, inputRectDrawY, inputRectDrawX, self.height);
        
        // The image is drawn twice: once left-aligned across the whole field, then right-aligned
        // and clipped to the right half, so its two ends frame a field wider than the image.
        g.setClip(innerRect.x, self.y, innerRect.width, self.height);
        g.drawImage(lefthandImg, innerRect.x, innerRect.y + AppState.fontHeight/2, Graphics.VCENTER|Graphics.LEFT);
        g.setClip(innerRect.x + innerRect.width / 2, self.y, innerRect.width, self.height);
        g.drawImage(lefthandImg, innerRect.x + innerRect.width, innerRect.y + AppState.fontHeight/2, Graphics.VCENTER|Graphics.RIGHT);
        g.setClip(self.x, self.y, self.width, self.height);

        final int drawX = (width - inputRectDrawX)/2 + 25;
        
        // The cursor is shown only while another character can still be appended.
        if (self.text.length() < 11) {
            final int width = AppState.baseFont.stringWidth(self.text.toString());

            g.setColor(127, 127, 127);
            // Two adjacent 1 px lines make a 2 px cursor, 14 px tall, just after the text's pixel
            // width.
            g.drawLine(drawX + width, inputRectDrawY + AppState.fontHeight/2 - 7, drawX + width, inputRectDrawY + AppState.fontHeight/2 + 7);
            g.drawLine(drawX + 1 + width, inputRectDrawY + AppState.fontHeight/2 - 7, drawX + width + 1, inputRectDrawY + AppState.fontHeight/2 + 7);
            
        }
 
        if (self.text.length() != 0) {
            g.setColor(0x000000);
            g.drawString(self.text,
                    drawX,
                    inputRectDrawY,
                    Graphics.TOP | Graphics.LEFT);
        }
 
        // The scrollable text area starts 35 px below the field's top.
        fullHeight = inputRectDrawY + 35;

        Rect rect;

        // The scroll area is created once, spanning from here down to the top of the keypad's
        // first row.
        if (self.buttons[3] == null && self.keyRects != null) {
            self.buttons[3] = new Rect(0, fullHeight, self.width, self.keyRects[0].y -  fullHeight);
        }
        g.setClip(0, fullHeight, self.width, self.y + self.height - fullHeight);
        final String keyStr = AppState.menuLabels[6];
        int drawHeight = 0;
        // Shifting the text block up by scrollY scrolls it; the clip set above hides what moves
        // out.
        rect = new Rect(self.x + 5, fullHeight - self.scrollY, self.width - 8, self.keyRects[0].y -  fullHeight);
        final Vector lines = StockUtils.wrapText(keyStr, rect.width, AppState.baseFont);
        if (lines == null) {
            // No lines means zero content height, which keeps both scroll limits at or below zero.
            drawHeight = 0;
        }
        else {
            int drawedHeight = 0;
            for (int l = 0; l < lines.size(); ++l) {
                g.setColor(0xffffff);
                g.drawString((String) lines.elementAt(l), rect.x, rect.y + (AppState.fontHeight + 2) * l, Graphics.TOP | Graphics.LEFT);
                drawedHeight += AppState.fontHeight + 2;
            }
            drawHeight = drawedHeight;
        }
        // Stored for the scroll limits in handleKeys and pointerDragged.
        self.contentHeight = drawHeight;
        // The on-screen keypad is drawn only in layout type 1; touches on key areas are still
        // handled otherwise.
        if (AppState.layoutType == 1) {
            for (int i = 0; i < self.keyRects.length; ++i) {
                TextUtil.drawButton(g, self.keyLabels[i], self.keyRects[i].x, self.keyRects[i].y, self.keyRects[i].width, self.keyRects[i].height, false);
            }
            return;
        }
    }

    public final void handleKeys(final boolean[] keys) {
        String text = "";
        
        if (keys[5]) {
            postEvent(this.baseCode + 7);
            super.dispatcher.getCanvas().repaint();
            return;
        }
        if (keys[6]) {
            postEvent(this.baseCode + 8);
            super.dispatcher.getCanvas().repaint();
        }
        else if (keys[0]) {
            if (scrollY > 0) {
                scrollY -= (AppState.fontHeight + 2);
            }
            super.dispatcher.getCanvas().repaint();
        }
        else if (keys[1]) {
            if (scrollY < contentHeight - (AppState.fontHeight + 2)*3) {
                scrollY += (AppState.fontHeight + 2);
            }
            super.dispatcher.getCanvas().repaint();
        }
        else if ((text = StockUtils.keyToLetter(super.dispatcher.getCanvas().getLastKeyCode(), 2)).length() > 0) {
            this.appendText(text);
            super.dispatcher.getCanvas().requestRedraw();
        }
        else if (keys[11]) {
            // keys 11 to 19 map to labels 0 to 4 and 6 to 9, skipping index 5, the delete key; the
            // "." label is reachable only by touch.
            this.appendText(keyLabels[0]);
        }
        else if (keys[12]) {
            this.appendText(keyLabels[1]);
        }
        else if (keys[13]) {
            this.appendText(keyLabels[2]);
        }
        else if (keys[14]) {
            this.appendText(keyLabels[3]);
        }
        else if (keys[15]) {
            this.appendText(keyLabels[4]);
        }
        else if (keys[16]) {
            this.appendText(keyLabels[6]);
        }
        else if (keys[17]) {
            this.appendText(keyLabels[7]);
        }
        else if (keys[18]) {
            this.appendText(keyLabels[8]);
        }
        else if (keys[19]) {
            this.appendText(keyLabels[9]);
        }
        else if (keys[8]) {
            this.appendText(keyLabels[10]);
        }
        else if ((keys[10] || keys[20]) && this.text.length() > 0) {
            this.text = this.text.substring(0, this.text.length() - 1);
        }
    }

    private void appendText(final String string) {
        // The length is checked before appending, so a string longer than one character can take
        // the text past 11.
        if (this.text.length() < 11) {
            final StringBuffer buffer = new StringBuffer(this.text);
            buffer.append(string);
            this.text = buffer.toString();
        }
    }

    public final String getText() {
        return this.text;
    }

    public final void pointerPressed(final int x, final int y) {
        if (!this.buttons[0].contains(x, y)) {
            if (this.buttons[1].contains(x, y)) {
                super.dispatcher.getCanvas().repaint();
                this.postEvent(this.baseCode + 7);
                return;
            }
            if (this.buttons[2].contains(x, y)) {
                super.dispatcher.getCanvas().repaint();
                this.postEvent(this.baseCode + 8);
                return;
            }
            // A press in the scroll area only records the start point for pointerDragged.
            if (this.buttons[3] != null && this.buttons[3].contains(x, y)) {
                this.dragStartY = y;
                return;
            }
            for (int i = 0; i < this.keyRects.length; ++i) {
                if (this.keyRects[i].contains(x, y)) {
                    // Key 5 deletes instead of appending its label.
                    if (i == 5) {
                        if (this.text.length() > 0) {
                            this.text = this.text.substring(0, this.text.length() - 1);
                        }
                        return;
                    }
                    this.appendText(this.keyLabels[i]);
                    return;
                }
            }
        }
    }

    public final void pointerDragged(final int x, final int y) {
        if (buttons[3] != null && buttons[3].contains(x, y)) {
            // The direction comes from the distance to the press point, which is not updated while
            // dragging, so each drag event keeps scrolling the same way.
            final int scrollDeltaY = y - dragStartY;
            if (scrollDeltaY > 0) {
                if (scrollY > 0) {
                    if (AppState.isConnected) {
                        // Steps are 8 px, or 16 px when connected; the lower limit matches the key
                        // scrolling in handleKeys.
                        scrollY -= 8;
                    }
                    scrollY -= 8;
                }
            }
            else if (scrollY < contentHeight - (AppState.fontHeight + 2)*3) {
                if (AppState.isConnected) {
                    scrollY += 8;
                }
                scrollY += 8;
            }
        }
    }
    
    public final void pointerReleased(final int x, final int y) {/*Do nothing*/}

    public final void init() { /*Nothing to init*/ }
}
