package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Decoders for keyed reply records sent with flag 2 (ResponseData.getRecord): c for 2933, a for
 * 2942, b for 2944, the records the request marks with type code 2 (PacketBuilder.serialize).
 * The encoded form is the plain record as one zlib stream (RFC 1950), the same codec Packet uses
 * for compressed data; the result is the record as it would come with flag 0.
 */
public final class ct {

   private ct() {
   }

   /**
    * The three record types share one encoding, so a, b and c differ only in which record they are
    * called for.
    */
   static byte[] a(byte[] data) throws IOException {
      return inflate(data);
   }

   static byte[] b(byte[] data) throws IOException {
      return inflate(data);
   }

   static byte[] c(byte[] data) throws IOException {
      return inflate(data);
   }

   /**
    * Inflates the whole input into memory in 1024-byte reads. The result is exactly the inflated
    * length, because each write copies only the n bytes that read returned.
    */
   private static byte[] inflate(byte[] data) throws IOException {
      InflateInputStream in = new InflateInputStream(new ByteArrayInputStream(data));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] chunk = new byte[1024];
      int n;
      while ((n = in.read(chunk, 0, chunk.length)) != -1) {
         out.write(chunk, 0, n);
      }
      in.close();
      return out.toByteArray();
   }
}
