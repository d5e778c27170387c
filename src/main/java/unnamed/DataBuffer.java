/*
 * Growable byte buffer that writes and reads primitives, length-prefixed strings and nested string
 * arrays, little-endian unless setBigEndian(true) is called. Every write goes through
 * ensureCapacity, which grows the backing array and raises limit as a high-water mark. Every read
 * goes through checkAvailable, which throws a RuntimeException once position would pass limit. One
 * position cursor serves both reads and writes, and patchInt/patchBytes temporarily move it to
 * overwrite earlier bytes. Strings carry a 16-bit byte count and use the static
 * encodeUtf8/decodeUtf8 helpers, while nested arrays carry a count, with -1 marking a null matrix
 * or tensor.
 */
package unnamed;

public final class DataBuffer {
   private static boolean enabled = false;
   /**
    * Backing array; the byte[] constructor uses the caller's array itself, and ensureCapacity
    * swaps in a larger copy when a write would overrun it.
    */
   private byte[] buffer;
   private int position;
   /**
    * High-water mark of written bytes, or the wrapped array's length; reads may not pass it and
    * toByteArray copies up to it.
    */
   private int limit;
   /**
    * Byte order for shorts and ints; false stores the low byte first, e.g. writeInt(0x12345678)
    * stores 78 56 34 12.
    */
   private boolean bigEndian = false;

   public DataBuffer() {
      this(256);
   }

   private DataBuffer(int capacity) {
      this.buffer = new byte[256];
      this.position = 0;
      this.limit = 0;
   }

   /**
    * Wraps the given array without copying it, with the whole array readable from position 0.
    */
   public DataBuffer(byte[] buffer) {
      this.buffer = buffer;
      this.position = 0;
      this.limit = buffer.length;
   }

   public final void setBigEndian(boolean bigEndian) {
      this.bigEndian = bigEndian;
   }

   public final byte[] toByteArray() {
      return this.copyRange(0, this.limit);
   }

   /**
    * Copies from offset up to limit; an offset past limit gives a negative length and new byte[]
    * throws NegativeArraySizeException.
    */
   public final byte[] copyFrom(int offset) {
      return this.copyRange(offset, this.limit - offset);
   }

   public final byte[] copyRange(int offset, int length) {
      byte[] data = new byte[length];
      System.arraycopy(this.buffer, offset, data, 0, length);
      return data;
   }

   public final int getPosition() {
      return this.position;
   }

   public final boolean hasRemaining() {
      return this.position < this.buffer.length;
   }

   /**
    * Reserves needed bytes at position: raises limit if the write will end beyond it, and when the
    * array is too short replaces it with one of length old + needed + 256, e.g. 256 bytes,
    * position 250, needed 10 gives 522.
    */
   private void ensureCapacity(int needed) {
      if(this.position + needed > this.limit) {
         this.limit = this.position + needed;
      }

      if(this.position + needed <= this.buffer.length) {
         return;
      }

      byte[] newBuffer = new byte[this.buffer.length + needed + 256];
      System.arraycopy(this.buffer, 0, newBuffer, 0, this.buffer.length);
      this.buffer = newBuffer;
   }

   /**
    * Checks against limit rather than the array length, so bytes beyond the written high-water
    * mark are never returned.
    */
   private void checkAvailable(int required) {
      if(this.position + required > this.limit) {
         throw new RuntimeException("Out of DataBuffer's Length");
      }
   }

   /**
    * Skipping goes through ensureCapacity, so it also grows the array and moves limit, leaving a
    * gap that patchInt or patchBytes can fill later.
    */
   public final void skip(int offset) {
      this.ensureCapacity(offset);
      this.position += offset;
   }

   public final void writeByte(int value) {
      this.ensureCapacity(1);
      this.buffer[this.position++] = (byte)value;
   }

   /**
    * Returns the byte sign-extended, so a stored 0xFF reads back as -1.
    */
   public final int readByte() {
      this.checkAvailable(1);
      return this.buffer[this.position++];
   }

   public final void writeShort(int value) {
      this.ensureCapacity(2);
      if(this.bigEndian) {
         this.buffer[this.position++] = (byte)(value >>> 8);
         this.buffer[this.position++] = (byte)value;
      } else {
         this.buffer[this.position++] = (byte)value;
         this.buffer[this.position++] = (byte)(value >>> 8);
      }
   }

   /**
    * The (short) cast sign-extends the 16-bit value, so 0xFFFF reads as -1; the -1 null marker of
    * the matrix and tensor formats depends on this.
    */
   public final int readShort() {
      this.checkAvailable(2);
      return (short)(this.bigEndian?(this.buffer[this.position++] & 255) << 8 | this.buffer[this.position++] & 255:this.buffer[this.position++] & 255 | (this.buffer[this.position++] & 255) << 8);
   }

   public final void writeInt(int value) {
      this.ensureCapacity(4);
      if(this.bigEndian) {
         this.buffer[this.position++] = (byte)(value >>> 24);
         this.buffer[this.position++] = (byte)(value >>> 16);
         this.buffer[this.position++] = (byte)(value >>> 8);
         this.buffer[this.position++] = (byte)value;
      } else {
         this.buffer[this.position++] = (byte)value;
         this.buffer[this.position++] = (byte)(value >>> 8);
         this.buffer[this.position++] = (byte)(value >>> 16);
         this.buffer[this.position++] = (byte)(value >>> 24);
      }

   }

   public final int readInt() {
      this.checkAvailable(4);
      return this.bigEndian?(this.buffer[this.position++] & 255) << 24 | (this.buffer[this.position++] & 255) << 16 | (this.buffer[this.position++] & 255) << 8 | this.buffer[this.position++] & 255:this.buffer[this.position++] & 255 | (this.buffer[this.position++] & 255) << 8 | (this.buffer[this.position++] & 255) << 16 | (this.buffer[this.position++] & 255) << 24;
   }

   /**
    * Any non-zero byte reads as true.
    */
   public final boolean readBoolean() {
      return this.readByte() != 0;
   }

   public final void writeBytes(byte[] data) {
      this.ensureCapacity(data.length);
      System.arraycopy(data, 0, this.buffer, this.position, data.length);
      this.position += data.length;
   }

   public final byte[] readBytes(int length) {
      this.checkAvailable(length);
      byte[] data = new byte[length];
      System.arraycopy(this.buffer, this.position, data, 0, length);
      this.position += length;
      return data;
   }

   /**
    * Prefixes the encoded byte count as 16 bits; encodeUtf8 throws above 32767 bytes, which keeps
    * the prefix positive when readShort sign-extends it.
    */
   public final void writeString(String value) {
      byte[] data = encodeUtf8(value);
      this.writeShort(data.length);
      this.writeBytes(data);
   }

   public final String readString() {
      return decodeUtf8(this.readBytes(this.readShort()));
   }

   /**
    * Writes at the given position and then restores the position, leaving the current position
    * unchanged.
    */
   public final void patchInt(int position, int value) {
      int oldPosition = this.position;
      this.position = position;
      this.writeInt(value);
      this.position = oldPosition;
   }

   /**
    * Same save-and-restore as patchInt; if the patch ends past limit, ensureCapacity raises limit
    * even though position is restored.
    */
   public final void patchBytes(int position, byte[] data) {
      int oldPosition = this.position;
      this.position = position;
      this.writeBytes(data);
      this.position = oldPosition;
   }

   /**
    * Each element is written as 16 bits, so only values in -32768..32767 come back unchanged;
    * 40000 reads back as -25536.
    */
   public final void writeIntArray(int[] values) {
      this.writeShort(values.length);

      for(int i = 0; i < values.length; ++i) {
         this.writeShort(values[i]);
      }

   }

   public final int[] readIntArray() {
      int[] values = new int[this.readShort()];

      for(int i = 0; i < values.length; ++i) {
         values[i] = this.readShort();
      }

      return values;
   }

   public final void writeStringArray(String[] values) {
      this.writeShort(values.length);

      for(int i = 0; i < values.length; ++i) {
         this.writeString(values[i]);
      }

   }

   public final String[] readStringArray() {
      String[] values = new String[this.readShort()];

      for(int i = 0; i < values.length; ++i) {
         values[i] = this.readString();
      }

      return values;
   }

   /**
    * A null matrix is written as count -1 with no rows; the row arrays themselves must be
    * non-null, since writeStringArray reads their length.
    */
   public final void writeStringMatrix(String[][] values) {
      this.writeShort(values == null?-1:values.length);
      if(values != null) {
         for(int i = 0; i < values.length; ++i) {
            this.writeStringArray(values[i]);
         }
      }

   }

   /**
    * Reverses writeStringMatrix: -1 gives null, otherwise the count of rows, each read by
    * readStringArray.
    */
   public final String[][] readStringMatrix() {
      int length;
      if((length = this.readShort()) == -1) {
         return null;
      } else {
         String[][] values = new String[length][];

         for(int i = 0; i < values.length; ++i) {
            values[i] = this.readStringArray();
         }

         return values;
      }
   }

   public final void writeStringTensor(String[][][] values) {
      this.writeShort(values == null?-1:values.length);
      if(values != null) {
         for(int i = 0; i < values.length; ++i) {
            this.writeStringMatrix(values[i]);
         }
      }

   }

   public final String[][][] readStringTensor() {
      int length;
      if((length = this.readShort()) == -1) {
         return null;
      } else {
         String[][][] values = new String[length][][];

         for(int i = 0; i < values.length; ++i) {
            values[i] = this.readStringMatrix();
         }

         return values;
      }
   }

   /**
    * Two passes: the first sizes the output, the second fills it. Chars 1..127 take one byte,
    * 128..2047 and char 0 take two (0 becomes C0 80), and everything above 2047, including each
    * half of a surrogate pair, takes three.
    */
   public static byte[] encodeUtf8(String value) {
      int length;
      char[] chars = new char[length = value.length()];
      value.getChars(0, length, chars, 0);
      int count = 0;

      for(int i = 0; i < length; ++i) {
         char c;
         if((c = chars[i]) >= 1 && c <= 127) {
            ++count;
         } else if(c > 2047) {
            count += 3;
         } else {
            count += 2;
         }
      }

      // Caps the result at 32767 bytes so it fits the signed 16-bit prefix of writeString; longer
      // input throws a RuntimeException.
      if(count > 32767) {
         throw new RuntimeException();
      } else {
         byte[] data = new byte[count];
         count = 0;

         for(int i = 0; i < length; ++i) {
            char c;
            if((c = chars[i]) >= 1 && c <= 127) {
               data[count++] = (byte)c;
            } else if(c > 2047) {
               data[count++] = (byte)(224 | c >> 12 & 15);
               data[count++] = (byte)(128 | c >> 6 & 63);
               data[count++] = (byte)(128 | c & 63);
            } else {
               data[count++] = (byte)(192 | c >> 6 & 31);
               data[count++] = (byte)(128 | c & 63);
            }
         }

         return data;
      }
   }

   /**
    * The first pass counts chars from each lead byte's high nibble (0-7 one byte, 12-13 two, 14
    * three) and throws on any other nibble, so the second pass only meets those lead forms; a
    * sequence cut off at the array's end makes the second pass index past it and throw
    * ArrayIndexOutOfBoundsException.
    */
   public static String decodeUtf8(byte[] value) {
      int i;
      int length = value.length;
      byte[] data = value;
      int numChars = 0;

      for(i = 0; i < length;) {
         int w;
         if((w = (data[i] & 255) >> 4) >= 0 && w <= 7) {
            ++i;
            ++numChars;
         } else if(w >= 12 && w <= 13) {
            i += 2;
            ++numChars;
         } else {
            if(w != 14) {
               throw new RuntimeException();
            }

            i += 3;
            ++numChars;
         }
      }

      char[] chars = new char[numChars];
      numChars = 0;

      for(i = 0; i < length;) {
         int w;
         int w2;
         if((w2 = (w = data[i] & 255) >> 4) >= 0 && w2 <= 7) {
            ++i;
            chars[numChars++] = (char)w;
         } else if(w2 >= 12 && w2 <= 13) {
            i += 2;
            // Continuation bytes must have the form 10xxxxxx; otherwise a RuntimeException is
            // thrown.
            if(((w2 = data[i - 1]) & 192) != 128) {
               throw new RuntimeException();
            }

            chars[numChars++] = (char)((w & 31) << 6 | w2 & 63);
         } else {
            if(w2 != 14) {
               continue;
            }

            i += 3;
            byte second = data[i - 2];
            byte third = data[i - 1];
            if((second & 192) != 128 || (third & 192) != 128) {
               throw new RuntimeException();
            }

            // Rebuilds the char from 4 + 6 + 6 payload bits, e.g. E4 B8 80 gives 0x4E00.
            chars[numChars++] = (char)((w & 15) << 12 | (second & 63) << 6 | third & 63);
         }
      }

      return new String(chars);
   }
}
