/*
 * Builds a byte packet in memory. The constructor writes a fixed header of four-byte zero fields
 * and length-prefixed UTF-8 strings from AppState plus two literals, and toByteArray returns
 * everything written so far.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class PacketWriter {
   private ByteArrayOutputStream buffer;
   private DataOutputStream out;
   private int header = 104;

   public PacketWriter(int header) {
      this.buffer = new ByteArrayOutputStream();
      this.out = new DataOutputStream(this.buffer);
      // The switch tests the field, not the parameter; the field starts at 104, so this header is
      // written on every construction.
      switch(this.header) {
      case 104:
         this.writePadding(0);
         this.writeString(AppState.appVersion);
         this.writeString(AppState.serverHost);
         this.writePadding(0);
         this.writeString(AppState.statusText);
         this.writeString("j2me");
         this.writeString("5.90");
         this.writePadding(0);
      default:
      }
   }

   public final byte[] toByteArray() {
      return this.buffer.toByteArray();
   }

   // always writes four zero bytes, whatever the value
   private void writePadding(int value) {
      try {
         this.out.write(0);
         this.out.write(0);
         this.out.write(0);
         this.out.write(0);
      } catch (Exception e) {
         throw new RuntimeException();
      }
   }

   // UTF-8 bytes prefixed by a little-endian 16-bit length
   private void writeString(String value) {
      try {
         byte[] bytes = value.getBytes("UTF-8");
         int length = bytes.length;

         try {
            // Length goes low byte first, so a 300-byte string is prefixed 0x2C 0x01.
            this.out.write(length & 255);
            this.out.write(length >>> 8 & 255);
         } catch (Exception e) {
            throw new RuntimeException();
         }

         this.out.write(bytes);
      } catch (Exception e) {
      }
   }
}
