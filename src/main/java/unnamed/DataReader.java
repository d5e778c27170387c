/*
 * Decodes binary data from a byte array or a stream. Multi-byte integers are read low byte first,
 * and arrays, strings and byte blocks carry an unsigned 16-bit or 32-bit little-endian count.
 * Every reader advances the same DataInputStream, so callers must read fields in exactly the order
 * they were written. Failure handling differs by method: some readers return 0 or null, some throw
 * an unchecked RuntimeException, and the bulk readers return whatever arrived before the stream
 * ended.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class DataReader {
   private ByteArrayInputStream byteStream;
   private DataInputStream input;

   public DataReader(byte[] data) {
      this.byteStream = new ByteArrayInputStream(data);
      this.input = new DataInputStream(this.byteStream);
   }

   /**
    * Wraps the given stream directly; byteStream stays null with this constructor.
    */
   public DataReader(InputStream is) {
      this.input = new DataInputStream(is);
   }

   /**
    * Returns a signed byte (-128..127) widened to int; end of stream becomes a RuntimeException
    * with no message.
    */
   public final int readByte() {
      try {
         return this.input.readByte();
      } catch (Exception e) {
         throw new RuntimeException();
      }
   }

   /**
    * A single read call may fill fewer than count bytes; any unfilled entries stay zero.
    */
   public final byte[] readBytes(int count) {
      try {
         byte[] bytes = new byte[count];
         this.input.read(bytes);
         return bytes;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Always allocates four bytes and fills them with one read call.
    */
   public final byte[] readFourBytes(int count) {
      try {
         byte[] bytes = new byte[4];
         this.input.read(bytes);
         return bytes;
      } catch (Exception e) {
         throw new RuntimeException();
      }
   }

   public final int readShort() {
      int value;
      // Values with bit 15 set come back negative, as value - 65536. Example: 0xFFFE gives ~v + 1
      // = -65534, masked to 2, result -2.
      return (value = this.readUnsignedShort()) >> 15 == 0 ? value : -((~value + 1) & '\uffff');
   }

   public final int readUnsignedShort() {
      try {
         int low = this.input.read();
         int high;
         // read() gives -1 at end of stream and 0..255 otherwise, so the OR is negative exactly
         // when either byte is missing.
         if (((high = this.input.read()) | low) < 0) {
            throw new EOFException();
         } else {
            // Low byte first: bytes 0x34, 0x12 give 0x1234 = 4660.
            return (high << 8) + low;
         }
      } catch (IOException e) {
         // End of stream and other I/O errors yield 0, which callers cannot tell from a real zero.
         return 0;
      }
   }

   public final int readInt() {
      int num = this.readIntLittle();
      // For every int, ~num + 1 equals -num, so both branches return the readIntLittle value
      // unchanged.
      return num >> 31 == 0 ? num : -(~num + 1);
   }

   public final int readIntLittle() {
      try {
         int b0 = this.input.read();
         int b1 = this.input.read();
         int b2 = this.input.read();
         int b3 = this.input.read();
         if ((b0 | b1 | b2 | b3) < 0) {
            throw new EOFException();
         } else {
            // When b3 is 128 or more, the shift sets the sign bit. For example, bytes 01 00 00 80
            // give 0x80000001, which is negative.
            return (b3 << 24) + (b2 << 16) + (b1 << 8) + b0;
         }
      } catch (IOException e) {
         return 0;
      }
   }

   public final int readUnsigned24() {
      try {
         int value = this.input.read();
         int middle = this.input.read();
         int high;
         if (((high = this.input.read()) | middle | value) < 0) {
            throw new EOFException();
         } else if ((value = (high << 16) + (middle << 8) + value) >> 23 != 0) {
            value = -((~value + 1) & 16777215);
         }

         return value;
      } catch (IOException e) {
         return 0;
      }
   }

   public final long readLongLittle() {
      try {
         // Bytes are held as longs so that shifts of up to 56 bits keep their value; if n8 is 128
         // or more, the result is negative.
         long n1 = this.input.read();
         long n2 = this.input.read();
         long n3 = this.input.read();
         long n4 = this.input.read();
         long n5 = this.input.read();
         long n6 = this.input.read();
         long n7 = this.input.read();
         long n8 = this.input.read();
         if ((n1 | n2 | n3 | n4 | n5 | n6 | n7 | n8) < 0L) {
            throw new EOFException();
         } else {
            return (n8 << 56) + (n7 << 48) + (n6 << 40) + (n5 << 32) + (n4 << 24) + (n3 << 16) + (n2 << 8) + n1;
         }
      } catch (IOException e) {
         return 0L;
      }
   }

   public final int[] readIntArray() {
      // The count is 0..65535, and each element takes four little-endian bytes.
      int[] integerArray = new int[this.readUnsignedShort()];

      for(int i = 0; i < integerArray.length; ++i) {
         integerArray[i] = this.readIntLittle();
      }

      return integerArray;
   }

   public final String readUtf() {
      try {
         int length;
         // The length is the 2-byte little-endian prefix, not the big-endian one used by
         // DataInputStream.readUTF. The bytes are decoded as UTF-8, and any exception yields null.
         byte[] bytes = new byte[length = this.readUnsignedShort()];
         this.input.read(bytes);
         return new String(bytes, "UTF-8");
      } catch (Exception e) {
         return null;
      }
   }

   public final String[] readStringArray() {
      String[] utfArray = new String[this.readUnsignedShort()];

      for(int j = 0; j < utfArray.length; ++j) {
         utfArray[j] = this.readUtf();
      }

      return utfArray;
   }

   /**
    * Loops until the array is full, because one read may return part of the data. If the stream
    * ends early, the array is returned with its tail left zero.
    */
   public final byte[] readLengthPrefixedBytes() {
      byte[] bytes = new byte[this.readUnsignedShort()];
      if (bytes.length == 0) {
         return bytes;
      } else {
         System.currentTimeMillis();
         int offset = 0;

         try {
            while(true) {
               int read;
               if (offset >= bytes.length) {
                  return bytes;
               }

               if ((read = this.input.read(bytes, offset, bytes.length - offset)) == -1) {
                  throw new IOException();
               }

               offset += read;
            }
         } catch (IOException e) {
            return bytes;
         }
      }
   }

   /**
    * The length is 32-bit little-endian, and a negative length throws. Data is copied in chunks of
    * at most 4096 bytes, so a large declared length is not allocated in full up front. Example:
    * length 10000 reads 4096, 4096 and 1808 when each read is full. An early end returns a shorter
    * array.
    */
   public final byte[] readIntLengthBytes() {
      int length = this.readIntLittle();
      if (length < 0) {
         throw new RuntimeException();
      } else if (length == 0) {
         return new byte[0];
      } else {
         System.currentTimeMillis();
         int chunkSize = Math.min(length, 4096);
         ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
         byte[] chunk = new byte[chunkSize];
         int offset = 0;

         try {
            while(offset < length) {
               int read;
               if ((read = this.input.read(chunk, 0, Math.min(chunk.length, length - offset))) == -1) {
                  throw new IOException();
               }

               out.write(chunk, 0, read);
               offset += read;
            }
         } catch (IOException e) {
         }

         return out.toByteArray();
      }
   }

   public final byte[] readRemaining() {
      try {
         // available() gives the bytes readable without blocking; for the byte-array constructor
         // that is exactly what remains.
         int available = this.input.available();
         byte[] bytes = new byte[available];

         for(int i = 0; i < available; ++i) {
            bytes[i] = this.input.readByte();
         }

         return bytes;
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * Same wire format as readStringArray, but collected into a Vector presized to the count.
    */
   public final Vector readStringVector() {
      int count;
      Vector strings = new Vector(count = this.readUnsignedShort());

      for(int i = 0; i < count; ++i) {
         strings.addElement(this.readUtf());
      }

      return strings;
   }
}
