/*
 * Draws and formats numeric text on a MIDP Graphics. drawText lays a string out as fixed-width
 * cells and hands each character to one of two hand-drawn glyph sets; initMetrics picks the set
 * and the cell size from AppState.isConnected, so it must run before any drawing. Other helpers
 * turn scaled integers into fixed-point, percent and time strings, with dashes for zero. Colour
 * helpers map the sign of a difference to an RGB value. The rest decode packed integers into longs
 * and check decimal and date strings.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextUtil {
    private static int digitStyle;
    public static int charWidth;
    public static int charHeight;

    /**
     * Until this runs, charWidth and charHeight are 0 and digitStyle is 0. drawText then uses the
     * small glyphs and stacks every character at the same x.
     */
    public static void initMetrics() {
        if (AppState.isConnected) {
            digitStyle = 3;
            charWidth = 13;
            charHeight = 22;
            return;
        }
        digitStyle = 2;
        charWidth = 6;
        charHeight = 9;
    }

    /**
     * The anchor bits follow the Graphics constants: RIGHT 8, HCENTER 1, BOTTOM 32, VCENTER 2. Any
     * other bits leave x or y at the top-left. Null prints as "-".
     */
    public static void drawText(Graphics graphics, String str, int x, int y, int anchor) {
        if (str == null) {
            str = "-";
        }
        // A trailing '%' glyph is wider than one cell, so 4 pixels are added. For "12.5%" in the
        // small style: 6*5-1 = 29, plus 4 = 33, so a RIGHT anchor moves x left by 33.
        int totalWidth = charWidth * str.length() - 1;
        if (str.length() > 0 && str.charAt(str.length() - 1) == '%') {
            totalWidth += 4;
        }
        if ((anchor & 8) != 0) {
            x -= totalWidth;
        } else if ((anchor & 1) != 0) {
            x -= totalWidth / 2;
        }
        if ((anchor & 32) != 0) {
            y -= charHeight;
        } else if ((anchor & 2) != 0) {
            y -= charHeight / 2;
        }
        // Characters without a glyph draw nothing but still take up a cell.
        for (int i = 0; i < str.length(); i++) {
            if (digitStyle == 3) {
                drawStyle3Char(graphics, str.charAt(i), x + (i * charWidth), y);
            } else {
                drawStyle2Char(graphics, str.charAt(i), x + (i * charWidth), y);
            }
        }
    }

    /**
     * Small glyphs are built from one-pixel lines, rows 0 to 8. '%' reaches x 8, past the 6-pixel
     * cell. The translate pair restores the caller's origin, so glyph coordinates are relative to
     * the cell.
     */
    private static void drawStyle2Char(Graphics g, char c, int x, int y) {
        g.translate(x, y);
        switch (c) {
            case '%':
                g.drawLine(0, 1, 0, 2);
                g.drawLine(0, 7, 0, 8);
                g.drawLine(1, 0, 1, 3);
                g.drawLine(1, 6, 1, 7);
                g.drawLine(2, 0, 2, 0);
                g.drawLine(2, 3, 2, 3);
                g.drawLine(2, 5, 2, 6);
                g.drawLine(3, 0, 3, 5);
                g.drawLine(4, 1, 4, 7);
                g.drawLine(5, 3, 5, 8);
                g.drawLine(6, 2, 6, 3);
                g.drawLine(6, 5, 6, 5);
                g.drawLine(6, 8, 6, 8);
                g.drawLine(7, 1, 7, 2);
                g.drawLine(7, 5, 7, 8);
                g.drawLine(8, 0, 8, 1);
                g.drawLine(8, 6, 8, 7);
                break;
            case '+':
                g.drawLine(2, 1, 2, 7);
                g.drawLine(3, 1, 3, 7);
                g.drawLine(1, 4, 4, 4);
                break;
            case '-':
                g.drawLine(1, 3, 4, 3);
                g.drawLine(1, 4, 4, 4);
                break;
            case '.':
                g.drawLine(1, 7, 2, 7);
                g.drawLine(1, 8, 2, 8);
                break;
            case '/':
                g.drawLine(0, 8, 0, 8);
                g.drawLine(1, 5, 1, 8);
                g.drawLine(2, 2, 2, 7);
                g.drawLine(3, 0, 3, 4);
                g.drawLine(4, 0, 4, 1);
                break;
            case '0':
                g.drawLine(0, 1, 0, 7);
                g.drawLine(4, 1, 4, 7);
                g.drawRect(1, 0, 2, 8);
                break;
            case '1':
                g.drawLine(1, 1, 1, 2);
                g.drawLine(0, 2, 0, 2);
                g.drawLine(2, 0, 2, 8);
                g.drawLine(3, 0, 3, 8);
                break;
            case '2':
                g.drawLine(0, 1, 1, 1);
                g.drawLine(1, 0, 2, 0);
                g.drawLine(3, 0, 3, 4);
                g.drawLine(4, 1, 4, 3);
                g.drawLine(2, 4, 2, 5);
                g.drawLine(1, 5, 1, 7);
                g.drawLine(0, 6, 0, 7);
                g.drawLine(0, 8, 4, 8);
                break;
            case '3':
                g.drawLine(0, 1, 1, 1);
                g.drawLine(0, 7, 1, 7);
                g.drawLine(1, 0, 2, 0);
                g.drawLine(1, 4, 2, 4);
                g.drawLine(1, 8, 2, 8);
                g.drawLine(3, 0, 3, 8);
                g.drawLine(4, 1, 4, 3);
                g.drawLine(4, 5, 4, 7);
                break;
            case '4':
                g.drawLine(0, 5, 0, 6);
                g.drawLine(1, 3, 1, 6);
                g.drawLine(2, 1, 2, 3);
                g.drawLine(2, 6, 2, 6);
                g.drawLine(3, 0, 3, 8);
                g.drawLine(4, 0, 4, 8);
                break;
            case '5':
                g.drawLine(0, 0, 0, 4);
                g.drawLine(1, 0, 1, 4);
                g.drawLine(2, 0, 4, 0);
                g.drawLine(2, 3, 2, 3);
                g.drawLine(3, 3, 3, 8);
                g.drawLine(4, 4, 4, 7);
                g.drawLine(0, 7, 1, 7);
                g.drawLine(1, 8, 2, 8);
                break;
            case '6':
                g.drawLine(2, 0, 3, 0);
                g.drawLine(3, 1, 4, 1);
                g.drawLine(0, 1, 0, 7);
                g.drawLine(1, 0, 1, 8);
                g.drawLine(2, 4, 3, 4);
                g.drawLine(2, 8, 3, 8);
                g.drawLine(3, 5, 3, 7);
                g.drawLine(4, 5, 4, 7);
                break;
            case '7':
                g.drawLine(0, 0, 2, 0);
                g.drawLine(3, 0, 3, 5);
                g.drawLine(4, 0, 4, 2);
                g.drawLine(2, 3, 2, 8);
                g.drawLine(1, 6, 1, 8);
                break;
            case '8':
                g.drawRect(1, 0, 2, 8);
                g.drawLine(2, 4, 2, 4);
                g.drawLine(0, 1, 0, 3);
                g.drawLine(0, 5, 0, 7);
                g.drawLine(4, 1, 4, 3);
                g.drawLine(4, 5, 4, 7);
                break;
            case '9':
                g.drawLine(0, 1, 0, 3);
                g.drawLine(1, 0, 1, 4);
                g.drawLine(2, 0, 2, 0);
                g.drawLine(2, 4, 2, 4);
                g.drawLine(3, 0, 3, 8);
                g.drawLine(4, 1, 4, 7);
                g.drawLine(0, 7, 1, 7);
                g.drawLine(1, 8, 2, 8);
                break;
            case ':':
                g.drawLine(1, 1, 2, 1);
                g.drawLine(1, 2, 2, 2);
                g.drawLine(1, 6, 2, 6);
                g.drawLine(1, 7, 2, 7);
                break;
        }
        g.translate(-x, -y);
    }

    /**
     * Large glyphs are filled rectangles about 10 pixels wide and rows 0 to 18. Each y is written
     * as a row number minus one, so the top row is 0. Digits are made of 3-pixel bars.
     */
    private static void drawStyle3Char(Graphics graphics, char ch, int x, int y) {
        graphics.translate(x, y);
        switch (ch) {
            case '%':
                graphics.fillRect(2, 1 - 1, 4, 1);
                graphics.fillRect(2, 5 - 1, 4, 1);
                graphics.fillRect(1, 2 - 1, 2, 3);
                graphics.fillRect(5, 2 - 1, 2, 3);
                graphics.fillRect(5, 12 - 1, 4, 1);
                graphics.fillRect(5, 16 - 1, 4, 1);
                graphics.fillRect(4, 13 - 1, 2, 3);
                graphics.fillRect(8, 13 - 1, 2, 3);
                graphics.fillRect(9, 4 - 1, 1, 2);
                graphics.fillRect(8, 5 - 1, 1, 2);
                graphics.fillRect(7, 6 - 1, 1, 2);
                graphics.fillRect(6, 7 - 1, 1, 2);
                graphics.fillRect(5, 8 - 1, 1, 2);
                graphics.fillRect(4, 9 - 1, 1, 2);
                graphics.fillRect(3, 10 - 1, 1, 2);
                graphics.fillRect(2, 11 - 1, 1, 2);
                graphics.fillRect(1, 12 - 1, 1, 2);
                graphics.fillRect(0, 13 - 1, 1, 2);
                break;
            case '+':
                graphics.fillRect(4, 5 - 1, 3, 9);
                graphics.fillRect(1, 8 - 1, 9, 3);
                break;
            case '-':
                graphics.fillRect(1, 8 - 1, 9, 3);
                break;
            case '.':
                graphics.fillRect(4, 15 - 1, 3, 3);
                break;
            case '/':
                graphics.fillRect(5, 3 - 1, 2, 5);
                graphics.fillRect(4, 8 - 1, 2, 5);
                graphics.fillRect(3, 13 - 1, 2, 5);
                break;
            case '0':
                graphics.fillRect(0, 1 - 1, 10, 3);
                graphics.fillRect(0, 17 - 1, 10, 3);
                graphics.fillRect(0, 1 - 1, 3, 19);
                graphics.fillRect(7, 1 - 1, 3, 19);
                break;
            case '1':
                graphics.fillRect(3, 1 - 1, 5, 3);
                graphics.fillRect(5, 1 - 1, 3, 19);
                break;
            case '2':
                graphics.fillRect(0, 1 - 1, 10, 3);
                graphics.fillRect(0, 9 - 1, 10, 3);
                graphics.fillRect(0, 17 - 1, 10, 3);
                graphics.fillRect(7, 1 - 1, 3, 11);
                graphics.fillRect(0, 9 - 1, 3, 11);
                break;
            case '3':
                graphics.fillRect(0, 1 - 1, 10, 3);
                graphics.fillRect(0, 9 - 1, 10, 3);
                graphics.fillRect(0, 17 - 1, 10, 3);
                graphics.fillRect(7, 1 - 1, 3, 19);
                break;
            case '4':
                graphics.fillRect(0, 1 - 1, 3, 16);
                graphics.fillRect(7, 1 - 1, 3, 19);
                graphics.fillRect(0, 14 - 1, 10, 3);
                break;
            case '5':
                graphics.fillRect(0, 1 - 1, 10, 3);
                graphics.fillRect(0, 9 - 1, 10, 3);
                graphics.fillRect(0, 17 - 1, 10, 3);
                graphics.fillRect(0, 1 - 1, 3, 11);
                graphics.fillRect(7, 9 - 1, 3, 11);
                break;
            case '6':
                graphics.fillRect(0, 1 - 1, 10, 3);
                graphics.fillRect(0, 9 - 1, 10, 3);
                graphics.fillRect(0, 17 - 1, 10, 3);
                graphics.fillRect(0, 1 - 1, 3, 19);
                graphics.fillRect(7, 9 - 1, 3, 10);
                break;
            case '7':
                graphics.fillRect(0, 1 - 1, 10, 3);
                graphics.fillRect(7, 1 - 1, 3, 6);
                graphics.fillRect(5, 7 - 1, 3, 3);
                graphics.fillRect(3, 10 - 1, 3, 10);
                break;
            case '8':
                graphics.fillRect(0, 1 - 1, 10, 3);
                graphics.fillRect(0, 9 - 1, 10, 3);
                graphics.fillRect(0, 17 - 1, 10, 3);
                graphics.fillRect(0, 1 - 1, 3, 19);
                graphics.fillRect(7, 1 - 1, 3, 19);
                break;
            case '9':
                graphics.fillRect(0, 1 - 1, 10, 3);
                graphics.fillRect(0, 9 - 1, 10, 3);
                graphics.fillRect(0, 17 - 1, 10, 3);
                graphics.fillRect(0, 1 - 1, 3, 9);
                graphics.fillRect(7, 1 - 1, 3, 19);
                break;
            case ':':
                graphics.fillRect(4, 6 - 1, 3, 3);
                graphics.fillRect(4, 12 - 1, 3, 3);
                break;
        }
        graphics.translate(-x, -y);
    }

    /**
     * The fill is inset by one pixel on each side and is white when selected, 0x404040 when not.
     * The four gray border lines stop one pixel short of each corner. The label uses the opposite
     * colour and anchor 17 (HCENTER|TOP), and sits vertically centred using AppState.fontHeight.
     */
    public static void drawButton(Graphics graphics, String label, int x, int y, int width, int height, boolean selected) {
        graphics.setColor(selected ? 16777215 : 4210752);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(8421504);
        graphics.drawLine(x + 1, y, (x + width) - 2, y);
        graphics.drawLine((x + width) - 1, y + 1, (x + width) - 1, (y + height) - 2);
        graphics.drawLine((x + width) - 2, (y + height) - 1, x + 1, (y + height) - 1);
        graphics.drawLine(x, y + 1, x, (y + height) - 2);
        graphics.setColor(selected ? 0 : 16777215);
        graphics.drawString(label, x + (width / 2), y + ((height - AppState.fontHeight) / 2), 17);
    }

    /**
     * The value is a scaled integer. The loop pads with zeros until there is at least one integer
     * digit. Examples: (5, 2) goes "5" to "005" to "0.05", and (-1234, 2) gives "-12.34". With
     * decimals 0 the digits come back unchanged, with the sign.
     */
    public static String formatFixed(int value, int decimals) {
        String str = String.valueOf(Math.abs(value));
        while (str.length() <= decimals) {
            str = new StringBuffer("0").append(str).toString();
        }
        if (value < 0) {
            str = new StringBuffer("-").append(str).toString();
        }
        return decimals == 0 ? str : new StringBuffer(String.valueOf(str.substring(0, str.length() - decimals))).append(".").append(str.substring(str.length() - decimals)).toString();
    }

    public static String integerPart(int value, int i2) {
        String str = String.valueOf(Math.abs(value));
        // Drops the last i2 digits of the absolute value: (12345, 2) gives "123". If there are
        // fewer digits than i2, all of them are returned; if there are exactly i2, the result is
        // empty.
        return str.length() < i2 ? str : str.substring(0, str.length() - i2);
    }

    /**
     * Positive maps to 0xFF0000, negative to 0x00FF00 and zero to 0xFFFFFF.
     */
    public static int signColor(int value) {
        if (value == 0) {
            return 16777215;
        }
        if (value > 0) {
            return 16711680;
        }
        return 65280;
    }

    public static int signColorLong(long value) {
        if (value == 0) {
            return 16777215;
        }
        if (value > 0) {
            return 16711680;
        }
        return 65280;
    }

    public static int diffColor(int toValue, int fromValue) {
        int result = 0;
        // A zero on either side counts as no data, so the colour stays neutral. (105, 100) gives
        // +5, which is the positive colour.
        if (toValue != 0 && fromValue != 0) {
            result = toValue - fromValue;
        }
        return signColor(result);
    }

    /**
     * Left-pads the shorter integer part with zeros so that a string compare orders the digits by
     * value. For "9.5" against "10.25", strA becomes "09.5", which sorts first, so the result is
     * the negative colour. Only the sign of compareTo matters.
     */
    public static int compareDecimalColor(String a, String b) {
        if (a == null || b == null) {
            return signColor(0);
        }
        int dotA = a.indexOf(".");
        int dotB = b.indexOf(".");
        if (dotA == -1) {
            dotA = a.length();
        }
        if (dotB == -1) {
            dotB = b.length();
        }
        String strA = a;
        String strB = b;
        int max = Math.max(dotA, dotB);
        for (int i = dotA; i < max; i++) {
            strA = new StringBuffer("0").append(strA).toString();
        }
        for (int i2 = dotB; i2 < max; i2++) {
            strB = new StringBuffer("0").append(strB).toString();
        }
        return signColor(strA.compareTo(strB));
    }

    /**
     * Returns (i - i2) / i2 in hundredths of a percent, rounded half away from zero. For (105,
     * 100): 5 * 1000000 / 100 = 50000, plus 50 is 50050, divided by 100 is 500, which is "5.00"
     * with two decimals. A zero on either side gives 0.
     */
    public static int percentChange(int i, int i2) {
        if (i == 0 || i2 == 0) {
            return 0;
        }
        long diff = i - i2;
        long ratio = (diff * 1000000) / i2;
        return (int) ((ratio + (ratio >= 0 ? 50 : -50)) / 100);
    }

    public static String formatOrDash(int value, int i2) {
        if (value == 0) {
            return "-";
        }
        return formatFixed(value, i2);
    }

    /**
     * Removes the first '.' only when it is not at index 0, so the scale is implied by the digit
     * count: "12.34" gives 1234 and "1.5" gives 15. A leading ".5" is left as is, and parseInt
     * throws NumberFormatException.
     */
    public static int parseDecimal(String s) {
        int dot;
        if (s.equals("-")) {
            return 0;
        }
        if (s.indexOf(".") > 0) {
            int dp = s.indexOf(".");
            dot = dp;
            s = new StringBuffer(String.valueOf(s.substring(0, dot))).append(s.substring(dot + 1, s.length())).toString();
        }
        return Integer.parseInt(s);
    }

    /**
     * Zero returns a literal string. Any i other than 1 or 2 gives "0.000" for zero whatever its
     * value, and formatFixed(value, i) otherwise.
     */
    public static String formatFixedOrZero(int value, int i) {
        String str;
        if (i == 1) {
            str = value == 0 ? "0.0" : formatFixed(value, 1);
        } else if (i == 2) {
            str = value == 0 ? "0.00" : formatFixed(value, 2);
        } else {
            str = value == 0 ? "0.000" : formatFixed(value, i);
        }
        return str;
    }

    public static String intOrDash(int value) {
        return value == 0 ? "-" : String.valueOf(value);
    }

    public static String longOrDash(long value) {
        return value == 0 ? "-" : String.valueOf(value);
    }

    /**
     * (1250, 1200, 2) formats 50 as "0.50". A zero on either side gives "-".
     */
    public static String formatDifference(int i, int i2, int i3) {
        if (i == 0 || i2 == 0) {
            return "-";
        }
        return new StringBuffer().append(formatFixed(i - i2, i3)).toString();
    }

    /**
     * Equal inputs, or a zero on either side, give "-" rather than "0.00%".
     */
    public static String formatPercent(int i, int i2) {
        if (i == 0 || i2 == 0 || i - i2 == 0) {
            return "-";
        }
        return new StringBuffer().append(formatFixed(percentChange(i, i2), 2)).append("%").toString();
    }

    public static String formatPercentValue(int i, int i2) {
        if (i == 0 || i2 == 0 || i - i2 == 0) {
            return "-";
        }
        return new StringBuffer().append(formatFixed(percentChange(i, i2), 2)).toString();
    }

    /**
     * Uses the same rounding as percentChange, done inline on longs; the hundredths are then cast
     * to int for formatFixed.
     */
    public static String formatPercentLong(long j, long j2) {
        if (j == 0 || j2 == 0 || j - j2 == 0) {
            return "-";
        }
        StringBuffer append = new StringBuffer();
        long j3 = j2;
        long ratio;
        return append.append(formatFixed(j != 0 && j3 != 0 ? (int) (((ratio = ((j - j3) * 1000000) / j3) + (ratio >= 0 ? 50 : -50)) / 100) : 0, 2)).toString();
    }

    /**
     * Treats value as a change on a base of 10000, which gives the value itself back in hundredths
     * of a percent: 250 gives ratio 25000, then (25000 + 50) / 100 = 250, which is "2.50%".
     */
    public static String formatRatePercent(int value) {
        if (value == 0) {
            return "--";
        }
        return new StringBuffer().append(formatFixed(percentChange(value + 10000, 10000), 2)).append("%").toString();
    }

    /**
     * The value is read as HHMM digits. 930 is padded to "0930" and gives "09:30". Digits past the
     * fourth are dropped. Inputs under three characters, such as 5 or -5, make substring throw,
     * and the catch leaves "-".
     */
    public static String formatTime(int value) {
        String result = "-";
        try {
            String str = String.valueOf(value);
            if (str.length() < 4) {
                str = new StringBuffer("0").append(str).toString();
            }
            result = new StringBuffer(String.valueOf(str.substring(0, 2))).append(":").append(str.substring(2, 4)).toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reports i as a change on top of i2: (5, 100) gives percentChange(105, 100) = 500, which is
     * "5.00%". If i + i2 is 0, the result is "0.00%".
     */
    public static String formatGrowth(int i, int i2) {
        return i2 == 0 ? "-" : new StringBuffer(String.valueOf(formatFixed(percentChange(i + i2, i2), 2))).append("%").toString();
    }

    // The top two bits hold a shift count in nibbles, the low 30 bits the mantissa.
    public static long decodePacked(int value) {
        // With a shift count of 0 the int is returned unchanged. Otherwise the shift is 4, 8 or 12
        // bits: (1 << 30) | 5 gives 5 << 4 = 80.
        int exponent = (value >>> 30) & 3;
        if (exponent == 0) {
            return value;
        }
        long mantissa = value & 1073741823;
        return mantissa << (exponent << 2);
    }

    // Like decodePacked, with bit 29 as a flag that sign-extends the value.
    public static long decodeSignedPacked(int value) {
        // The shift count is read before value is rewritten below. Sign extension sets the top two
        // bits, which would otherwise read as 3.
        int exponent = (value >>> 30) & 3;
        boolean isNegative = ((value >>> 29) & 1) == 1;
        if (isNegative) {
            // OR-ing in the top two bits sign-extends the 30-bit field. The two negations cancel,
            // so value becomes that negative number, e.g. low bits 0x3FFFFFFE become -2.
            value = -((~(value | -1073741824)) + 1);
        }
        if (exponent == 0) {
            return value;
        }
        // The magnitude is shifted and the sign reapplied: -2 with shift count 1 gives -(2 << 4) =
        // -32.
        long mantissa = isNegative ? -(long) value : (value & 1073741823L);
        long multiplier = isNegative ? -1L : 1L;
        return multiplier * (mantissa << (exponent << 2));
    }

    /**
     * No dot passes. A second dot anywhere after the first fails. Otherwise at most three
     * characters may follow the dot: "1.234" passes and "1.2345" fails.
     */
    public static boolean hasAtMostThreeDecimals(String s, int i) {
        int dot = s.indexOf(".");
        if (dot == -1) {
            return true;
        }
        if (s.indexOf(".", dot + 1) > 0) {
            return false;
        }
        return dot + 1 + 3 >= s.length();
    }

    /**
     * Accepts a yyyyMMdd date or any prefix of one. Zeros pad it to 8 characters, so "20" checks
     * as year 2000 and passes, "3" becomes 3000 and fails, and the empty string becomes year 0 and
     * fails. Non-digit characters make parseInt throw.
     */
    public static boolean isValidDate(String str) {
        int length = str.length();
        if (length > 8) {
            return false;
        }
        String t = new StringBuffer(String.valueOf(str)).append("00000000".substring(length)).toString();
        int y = Integer.parseInt(t.substring(0, 4));
        if (y < 2000 || y >= 3000) {
            return false;
        }
        if (length <= 4) {
            return true;
        }
        int m = Integer.parseInt(t.substring(4, 6));
        // A lone month digit of 0, as in "20240", passes because its second digit is still to be
        // typed. The same rule applies to the day at length 7.
        if (m == 0 && length == 5) {
            return true;
        }
        if (m < 1 || m > 12) {
            return false;
        }
        if (length <= 6) {
            return true;
        }
        int d = Integer.parseInt(t.substring(6, 8));
        if (d == 0 && length == 7) {
            return true;
        }
        if (d < 1) {
            return false;
        }
        int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        // Gregorian leap rule: 2024 and 2000 give February 29 days, 2100 does not, so "20240229"
        // passes and "20230229" fails.
        if ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0) {
            daysInMonth[1] = 29;
        }
        return d <= daysInMonth[m - 1];
    }
}
