/*
 * Draws a one-line quote strip near the bottom of the screen: a title, then the price, the change
 * from the previous price, the volume and a volume icon. The constructor does all the formatting
 * once, filling texts and colors and working out the gap between fields. paint then only draws
 * those strings. Prices are integers whose last decimalDigits digits are cut off for display, not
 * rounded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuoteRow extends ScreenBase {
    public final void init() {
    }

    /**
     * Pixels placed after the price and after the change, worked out in the constructor from the
     * space left.
     */
    private int gap = 0;
    private String title;
    private int price, prevPrice, volume, decimalDigits;
    private String[] texts = null;
    private int[] colors = null;

    public QuoteRow(String title, int decimalDigits, int price, int prevPrice, int volume) {
        super(new Rect(61, AppState.screenHeight - 25, AppState.screenWidth - 125, 25));
        this.title = title;
        this.decimalDigits = decimalDigits;
        this.price = price;
        this.prevPrice = prevPrice;
        if (this.price == 0) this.prevPrice = 0;
        this.volume = volume;
        // When connected, a taller and wider-inset rectangle is applied in place of the one given
        // to super.
        if (AppState.isConnected) applyConfig(new Rect(80, AppState.screenHeight - 50, (AppState.screenWidth - 170), 49));
        // Width left for the numeric fields after the title and a small-font-size margin.
        int i = width - AppState.baseFont.stringWidth(this.title) - AppState.smallFontSize;

        texts = new String[4];
        colors = new int[4];
        // 设置项目名
        texts[0] = this.title;
        colors[0] = 16776960;
        // 设置成交价和成交价差
        if (this.price != 0) {
            texts[1] = String.valueOf(this.price);
            // E.g. price 12345 with decimalDigits 2 gives "123"; a price of no more than
            // decimalDigits digits, such as 45, shows "0".
            texts[1] = texts[1].length() <= this.decimalDigits ? "0" : texts[1].substring(0, texts[1].length() - this.decimalDigits);
            colors[1] = TextUtil.diffColor(this.price, this.prevPrice);

            // The change is cut the same way: 12345 - 12000 = 345 gives "3". A change of -45 with
            // 2 digits cuts to "-", which is then shown as "0" in white.
            texts[2] = String.valueOf(this.price - this.prevPrice);
            colors[2] = colors[1];
            if (texts[2].length() <= this.decimalDigits) {
                texts[2] = TextUtil.formatOrDash(this.price - this.prevPrice, this.decimalDigits);
            } else {
                texts[2] = texts[2].substring(0, texts[2].length() - this.decimalDigits);
            }
            if (texts[2].equals("-")) {
                texts[2] = "0";
                colors[2] = 16777215;
            }
        } else {
            texts[1] = "-";
            texts[2] = "-";
            colors[1] = 65535;
            colors[2] = colors[1];
        }
        // 设置总量
        if (this.volume == 0) {
            texts[3] = "-";
            colors[3] = 65535;
        } else {
            texts[3] = String.valueOf(this.volume);
            colors[3] = 65535;
            if (texts[3].length() <= 4) {
                StringBuffer sb = new StringBuffer();
                sb.append("0.").append(texts[3]);
                texts[3] = sb.toString();
            } else {
                texts[3] = texts[3].substring(0, texts[3].length() - 4);
            }
        }
        // 计算间隙
        int i2 = (i - 3) - (texts[1].length() + texts[2].length() + texts[3].length()) * TextUtil.charWidth;
        if (i2 < 0) {
            gap = ((i - 3) - (texts[1].length() + texts[2].length()) * TextUtil.charWidth);
            texts[3] = "";
        } else {
            gap = i2 / 2;
        }

    }

    public final void paint(Graphics g) {
        // Clears and frames a box 5 pixels left of x and 10 pixels past the right edge, so the
        // frame sits outside the text area.
        g.setClip(x - 5, y, width + 15, height);
        g.setColor(0);
        g.fillRect(x - 5, y, width + 15, height);
        g.setColor(16777215);
        g.drawRect(x - 4, y, width + 12, height - 1);

        int textX = x;
        int textY = y + (height - AppState.fontHeight) / 2;

        if (texts == null) return;
        // 画项目名
        g.setColor(colors[0]);
        g.drawString(texts[0], textX, textY, Graphics.TOP | Graphics.LEFT);
        textX = textX + AppState.baseFont.stringWidth(title);
        // These 3 pixels match the 3 subtracted from i when the gap was computed.
        textX = textX + 3;

        // Numbers are drawn by TextUtil and centred on its character height, not on the font
        // height.
        textY = y + (height - TextUtil.charHeight) / 2;

        // 画成交价
        g.setColor(colors[1]);
        TextUtil.drawText(g, texts[1], textX, textY, Graphics.TOP | Graphics.LEFT);
        textX = textX + texts[1].length() * TextUtil.charWidth;
        textX = textX + gap;

        // 画成交价差
        g.setColor(colors[2]);
        TextUtil.drawText(g, texts[2], textX, textY, Graphics.TOP | Graphics.LEFT);
        textX = textX + texts[2].length() * TextUtil.charWidth;
        textX = textX + gap;

        // 画总量文本
        if (texts[3].length() != 0) {
            g.setColor(colors[3]);
            TextUtil.drawText(g, texts[3], textX, textY, Graphics.TOP | Graphics.LEFT);
            textX = textX + TextUtil.charWidth * texts[3].length();

            // 画总量图标
            int iconX = textX;
            int iconY = y + (height - AppState.mediumFontSize) / 2;
            // The icon is left out when the volume is shown as "-".
            if (!texts[3].equals("-")) StockUtils.drawTableCell(g, iconX, iconY, 3, 14, 1);
        }
    }

    public final String getTitle() {
        return title;
    }
}
