/*
 * Static helpers: wrapping text to a pixel width, keeping and saving a watch list of at most 100
 * codes in AppState, and shortening large counts with the 万 or 亿 suffix. Drawing helpers clip to a
 * cell grid sized by AppState's font sizes, and scaleImage resizes an image through per-row and
 * per-column index maps. The rest are small conversions: a fixed shift of every char by 20, an
 * &-terminated int list format, price text to an int without its dot, and key codes to letters or
 * digits.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StockUtils {
   // Single-character labels, indexed by row and column in drawTableCell
   private static String[][] textTable = {{"\u7b14", "\u65b0", "\u6da8", "\u8dcc", "\u6da8", "\u5e45", "\u6210", "\u4ea4",
         "\u989d", "\u6700", "\u9ad8", "\u4f4e", "\u603b", "\u503c", "\u5356", "\u5355"},
         {"\u6d41", "\u901a", "\u5e02", "\u52a0", "\u6743", "\u5747", "\u4ef7", "\u4e0a", "\u6da8", "\u5e73",
         "\u76d8", "\u4e0b", "\u8dcc", "\u5bb6", ":", "\u73b0"},
         {"\u603b", "\u624b", "\u6362", "\u624b", "\u91cf", "\u6bd4", "\u5185", "\u5916", "\u4e70", "\u5356",
         "\u6628", "\u6536", "\u4e07", "\u4ebf", "\u65f6", "\u95f4"},
         {"\u5355", "\u6570", "\u5dee", "D", "D", "X", "\u603b", "\u4e70", "\u91cf", "\u603b", "\u5356", "\u91cf",
         "\u7d2f", "\u79ef", "\u7279", "\u4e2d"},
         {"\u5927", "\u4e70", "\u5355", "\u7279", "\u5927", "\u5356", "\u5355", "\u5927", "\u4e70", "\u5355",
         "\u5927", "\u5356", "\u5355", "\u4e2d", "\u4e70", "\u5355"},
         {"\u5927", "\u7b14", "\u4e70", "\u5165", "\u673a", "\u6784", "\u5403", "\u8d27", "\u5927", "\u7b14",
         "\u5356", "\u51fa", "\u673a", "\u6784", "\u5410", "\u8d27"},
         {"\u6301", "\u4ed3", "\u589e", "\u4ed3", "\u7ed3", "\u7b97", "\u524d", "\u7ed3", "\u51fa", "\u5165",
         "\u65e5", "\u632f", "\u505c", "\u4eca", "\u5f00"}};

   /**
    * Splits pb into lines no wider than i pixels in font: NUL, tab and CR are removed, LF forces a
    * break, and a line closes when its first j chars plus the sample char's width would exceed i;
    * the unbroken remainder is always added last, and null input gives null.
    */
   public static final Vector wrapText(String pb, int i, Font font) {
      if(pb == null) {
         return null;
      } else {
         int charWidth = font.charWidth('哈');
         // Clamping i to at least one sample-char width lets every line take at least one char, so
         // the loop cannot keep emitting empty lines.
         if(i < charWidth) {
            i = charWidth;
         }

         int j = 0;
         Vector v = new Vector(89, 89);

         while(true) {
            if(pb.length() <= j) {
               v.addElement(pb);
               return v;
            }

            String line;
            switch(pb.charAt(j)) {
            // Deletes the char at j and rescans the same index without advancing, so runs of these
            // chars all vanish.
            case 0:
            case 9:
               StringBuffer key = new StringBuffer(pb);
               key.deleteCharAt(j);
               key.insert(j, "");
               pb = key.toString();
               continue;
            // Emits the text before the LF and restarts scanning after it; the LF itself is
            // dropped.
            case 10:
               v.addElement(pb.substring(0, j));
               pb = pb.substring(j + 1);
               j = 0;
               continue;
            case 13:
               StringBuffer buf = new StringBuffer(pb);
               buf.deleteCharAt(j);
               buf.insert(j, "");
               pb = buf.toString();
               continue;
            }

            line = pb.substring(0, j);
            if(font.stringWidth(line) + charWidth > i) {
               v.addElement(line);
               pb = pb.substring(j);
               j = 0;
            } else {
               ++j;
            }
         }
      }
   }

   /**
    * Adds code to AppState.watchList unless it is already present or the list already holds 100
    * entries; both refusals are silent.
    */
   public static void addUnique(String code) {
      if(AppState.watchList.size() < 100) {
         for(int i = 0; i < AppState.watchList.size(); ++i) {
            String existing;
            if((existing = (String)AppState.watchList.elementAt(i)).equals(code)) {
               return;
            }
         }

         AppState.watchList.addElement(code);
         return;
      }
   }

   /**
    * Serializes the watch list with ByteWriter.writeVector and stores the bytes under the
    * STOCK_FREE key.
    */
   public static void saveFreeStock() {
      RmsStore store = new RmsStore("dazhihui");
      ByteWriter writer;
      (writer = new ByteWriter()).writeVector(AppState.watchList);
      store.putBytes("STOCK_FREE", writer.toBytes());
   }

   /**
    * Zero shows as a dash; other values go through formatAmountString.
    */
   public static String formatAmount(long lx) {
      return lx == 0L?"-":formatAmountString(String.valueOf(lx));
   }

   /**
    * Up to 7 digits are returned as is. For 8-9 digits the text is split before its last four
    * digits and cut to five chars, e.g. 12345678 gives 1234.5678, head 1234., and the trailing dot
    * is dropped for 1234万. From 10 digits the split is before the last eight, e.g. 1234567890
    * gives 12.34亿.
    */
   public static String formatAmountString(String pb) {
      pb = pb.trim();
      int length;
      if((length = pb.length()) <= 7) {
         return pb;
      } else if(length < 10) {
         StringBuffer sb;
         (sb = new StringBuffer()).append(pb.substring(0, length - 4)).append(".");
         sb.append(pb.substring(length - 4, length));
         pb = sb.toString();
         (sb = new StringBuffer()).append(pb.substring(0, 5));
         String head;
         if((head = sb.toString()).charAt(4) != 46) {
            if(head.charAt(4) != 48) {
               sb.append("万");
            } else {
               (sb = new StringBuffer()).append(head.substring(0, 4)).append("1").append("万");
            }
         } else {
            (sb = new StringBuffer()).append(head.substring(0, 4)).append("万");
         }
         return sb.toString();
      } else {
         StringBuffer sb;
         (sb = new StringBuffer()).append(pb.substring(0, length - 8)).append(".");
         sb.append(pb.substring(length - 8, length));
         pb = sb.toString();
         (sb = new StringBuffer()).append(pb.substring(0, 5));
         String head;
         if((head = sb.toString()).charAt(4) != 46) {
            if(head.charAt(4) != 48) {
               sb.append("亿");
            } else {
               (sb = new StringBuffer()).append(head.substring(0, 4)).append("1").append("亿");
            }
         } else {
            (sb = new StringBuffer()).append(head.substring(0, 4)).append("亿");
         }
         return sb.toString();
      }
   }

   /**
    * Like formatAmountString, but the 万 range starts at 5 digits and keeps only the whole part,
    * e.g. 123456 gives 12.34 and then 12万; 4 or fewer digits are returned unchanged.
    */
   public static String formatVolume(long lx) {
      if(lx == 0L) {
         return "-";
      } else {
         String pb = String.valueOf(lx);
         pb = pb.trim();
         int length;
         if((length = pb.length()) <= 4) {
            return pb;
         } else if(length < 10) {
            String head;
            StringBuffer sb = (new StringBuffer()).append(pb.substring(0, length - 4)).append(".");
            sb.append(pb.substring(length - 4, length));
            pb = sb.toString();
            sb = (new StringBuffer()).append(pb.substring(0, 5));
            int dot = (head = sb.toString()).indexOf(".");
            if(dot > 0) {
               sb = (new StringBuffer()).append(head.substring(0, dot)).append("万");
               head = sb.toString();
            } else {
               sb.append("万");
               head = sb.toString();
            }

            return head;
         } else {
            StringBuffer sb = (new StringBuffer()).append(pb.substring(0, length - 8)).append(".");
            sb.append(pb.substring(length - 8, length));
            pb = sb.toString();
            sb = (new StringBuffer()).append(pb.substring(0, 5));
            String head;
            if((head = sb.toString()).charAt(4) != 46) {
               if(head.charAt(4) != 48) {
                  sb.append("亿");
               } else {
                  sb = (new StringBuffer()).append(head.substring(0, 4)).append("1").append("亿");
               }
            } else {
               sb = (new StringBuffer()).append(head.substring(0, 4)).append("亿");
            }

            return sb.toString();
         }
      }
   }

   /**
    * Returns null instead of throwing when the image cannot be created from path.
    */
   public static Image loadImage(String path) {
      Image img;
      try {
         img = Image.createImage(path);
      } catch (Exception e) {
         StringBuffer msg = new StringBuffer("no Image in this path: ");
         msg.append(path).toString();
         return null;
      }

      return img;
   }

   // Draws count labels from textTable, either as text or cut out of a pre-rendered image
   public static void drawTableCell(Graphics g, int x, int y, int row, int col, int count) {
      // Row and col are 1-based; the clip limits drawing to count cells, each smallFontSize wide
      // and mediumFontSize high.
      g.setClip(x, y, AppState.smallFontSize * count, AppState.mediumFontSize);
      if(AppState.isConnected) {
         // White text (0xFFFFFF), anchored top-left (Graphics.TOP | Graphics.LEFT = 20).
         g.setColor(16777215);

         for(int n = 0; n < count; ++n) {
            g.drawString(textTable[row - 1][col + n - 1], x + n * AppState.smallFontSize, y, 20);
         }
      } else {
         // Shifts the whole image so the cell at (row, col) lands on (x, y) and the clip hides the
         // rest, e.g. row 2, col 3 draws it at x - 2 * smallFontSize, y - mediumFontSize.
         g.drawImage(AppState.stockUpImage, x - (col - 1) * AppState.smallFontSize, y - (row - 1) * AppState.mediumFontSize, 20);
      }

      // Restores a full-screen clip for later drawing.
      g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
   }

   public static void placeholder(String msg) {
   }

   /**
    * Adds 20 to every char; decodeText subtracts it, so the two round-trip, with char arithmetic
    * wrapping modulo 65536.
    */
   public static String encodeText(String pb) {
      char[] chars;
      int count = (chars = pb.toCharArray()).length;

      for(int i = 0; i < count; ++i) {
         char c;
         chars[i] = c = chars[i];
         chars[i] = (char)(c + 20);
      }

      return new String(chars);
   }

   public static String decodeText(String pb) {
      // Unlike encodeText, accepts null and returns null.
      if(pb == null) {
         return null;
      } else {
         char[] chars;
         int count = (chars = pb.toCharArray()).length;

         for(int i = 0; i < count; ++i) {
            char c;
            chars[i] = c = chars[i];
            chars[i] = (char)(c - 20);
         }

         return new String(chars);
      }
   }

   /**
    * Resizes by picking source pixels: rowMap and colMap give a source index for each target row
    * and column, and a target row mapping to the same source row as the row before is copied
    * rather than rebuilt. The result keeps alpha.
    */
   public static Image scaleImage(Image image, int width, int height) {
      int srcWidth = image.getWidth();
      int srcHeight = image.getHeight();
      int[] imgPix = new int[srcWidth * srcHeight];
      image.getRGB(imgPix, 0, srcWidth, 0, 0, srcWidth, srcHeight);
      int[] rowMap = new int[height];
      int[] colMap = new int[width];
      int srcIndex = 0;
      int dstIndex = 0;
      int srcAcc = 0;
      int dstAcc = 0;
      // Bresenham-style stepping over max(srcHeight, height) steps: the source index advances
      // whenever srcHeight has accumulated past steps, the target index whenever height has. For 4
      // source rows into 2, rowMap ends as [1, 3].
      int steps = srcHeight > height?srcHeight:height;

      // map every target row to a source row
      for(int n = 0; n <= steps; ++n) {
         rowMap[dstIndex] = srcIndex;
         srcAcc += srcHeight;
         dstAcc += height;
         if(srcAcc > steps) {
            srcAcc -= steps;
            ++srcIndex;
         }

         if(dstAcc > steps) {
            dstAcc -= steps;
            ++dstIndex;
         }
      }

      srcIndex = 0;
      dstIndex = 0;
      srcAcc = 0;
      dstAcc = 0;
      steps = srcWidth > width?srcWidth:width;

      // map every target column to a source column
      for(int n = 0; n <= steps; ++n) {
         colMap[dstIndex] = (short)srcIndex;
         srcAcc += srcWidth;
         dstAcc += width;
         if(srcAcc > steps) {
            srcAcc -= steps;
            ++srcIndex;
         }

         if(dstAcc > steps) {
            dstAcc -= steps;
            ++dstIndex;
         }
      }

      int[] scaledPix = new int[width * height];
      int dstOffset = 0;
      int srcOffset = 0;
      // Starts at -1 so the first target row never counts as a repeat.
      int lastRow = -1;

      for(int y = 0; y < height; ++y) {
         if(lastRow != rowMap[y]) {
            int k = 0;

            for(int x = 0; x < width; ++x) {
               scaledPix[dstOffset + k] = imgPix[srcOffset + colMap[x]];
               ++k;
            }

            // Moves srcOffset forward by the number of source rows between this row's mapping and
            // the previous one.
            srcOffset += (rowMap[y] - lastRow) * srcWidth;
         } else {
            // same source row as before: repeat the previous target row
            System.arraycopy(scaledPix, dstOffset - width, scaledPix, dstOffset, width);
         }

         lastRow = rowMap[y];
         dstOffset += width;
      }

      return Image.createRGBImage(scaledPix, width, height, true);
   }

   /**
    * Every value is followed by &, e.g. {3, -4} gives 3&-4&.
    */
   public static String intArrayToString(int[] values) {
      StringBuffer sb = new StringBuffer();

      for(int i = 0; i < values.length; ++i) {
         sb.append(values[i]).append("&");
      }

      return sb.toString();
   }

   /**
    * Inverse of intArrayToString: each value must end with &, an empty string gives an empty
    * array, and a non-numeric field makes Integer.parseInt throw NumberFormatException.
    */
   public static int[] parseIntArray(String pb) {
      Vector v = new Vector();

      while(pb.length() > 0) {
         int idx = pb.indexOf("&");
         v.addElement(pb.substring(0, idx));
         pb = pb.substring(idx + 1);
      }

      int[] ret = new int[v.size()];

      for(int i = 0; i < v.size(); ++i) {
         ret[i] = Integer.parseInt((String)v.elementAt(i));
      }

      return ret;
   }

   /**
    * Drops the dot and reads the digits as an int, appending a 0 when the text is three chars
    * long: 1.5 gives 150, 12.34 gives 1234. Text without a dot makes substring throw.
    */
   public static int parsePrice(String text) {
      text = text.toLowerCase().trim();
      int i = text.indexOf(".");
      StringBuffer sb = (new StringBuffer()).append(text.substring(0, i)).append(text.substring(i + 1, text.length()));
      if(text.length() == 3) {
         sb.append("0");
      }

      return Integer.parseInt(sb.toString());
   }

   /**
    * Only codes 97..122 are handled. With flag 2 the ten codes in keycodes map, in order, to 1..9
    * then 0; flag 1 gives the lowercase letter (99 gives c) and any other flag the uppercase one;
    * everything else, including an unlisted code under flag 2, returns an empty string.
    */
   public static String keyToLetter(int type, int flag) {
      String[] numbers = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
      String[] letters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
      int[] keycodes = new int[]{114, 116, 121, 102, 103, 104, 118, 98, 110, 109};
      if(type > 96 && type < 123) {
         if(flag == 2) {
            for(int i = 0; i < keycodes.length; ++i) {
               if(type == keycodes[i]) {
                  return numbers[i];
               }
            }
         } else {
            if(flag == 1) {
               return letters[type - 97];
            }

            return letters[type - 97].toUpperCase();
         }
      }

      return "";
   }

   /**
    * Divides by ten, rounding halves up for non-negative n: 25 gives 3, 24 gives 2; truncating
    * division makes -25 give -2.
    */
   public static int roundToTens(int n) {
      return (n + 5) / 10;
   }
}
