/*
 * Computes an MD5 digest of a whole byte array in one static call, returning either raw bytes or a
 * 32-character lowercase hex string. digest creates a fresh instance and seeds its state. It then
 * feeds the input through update, which buffers partial 64-byte blocks and runs transformBlock on
 * each full one, and finally appends padding and the bit length before encoding the state. Words
 * are held in longs, but only their low 32 bits matter: addition, the bitwise mixes and the
 * int-cast rotation depend only on those bits, and encodeWords drops the rest.
 */
package unnamed;

/**
 * MD5 message digest.
 */
public final class Md5 {
   /**
    * Four chaining words A to D, updated by every transformBlock call.
    */
   private long[] state = new long[4];
   /**
    * Message length in bits: low word in count[0], high word in count[1].
    */
   private long[] count = new long[2];
   /**
    * Holds input bytes that do not yet form a full block; count[0] / 8 mod 64 says how many are
    * filled.
    */
   private byte[] buffer = new byte[64];
   private byte[] digest = new byte[16];
   private static final byte[] PADDING;

   public static byte[] digest(byte[] input) {
      Md5 md5;
      (md5 = new Md5()).count[0] = 0L;
      md5.count[1] = 0L;
      // Standard MD5 initial values of the four chaining words.
      md5.state[0] = 1732584193L;
      md5.state[1] = 4023233417L;
      md5.state[2] = 2562383102L;
      md5.state[3] = 271733878L;
      md5.update(input, input.length);
      byte[] bitCount = new byte[8];
      // The length is encoded before padding so it counts only message bits, not the pad bytes
      // added next.
      encodeWords(bitCount, md5.count, 8);
      // Pads until the buffered total is 56 mod 64, leaving room for the 8 length bytes: a 3-byte
      // input gets 53 pad bytes (3 + 53 + 8 = 64), a 60-byte input gets 60 (60 + 60 + 8 = 128).
      // padLength is therefore 1 to 64.
      int padLength = (int)(md5.count[0] >>> 3) & 63;
      padLength = padLength < 56?56 - padLength:120 - padLength;
      md5.update(PADDING, padLength);
      md5.update(bitCount, 8);
      encodeWords(md5.digest, md5.state, 16);
      return md5.digest;
   }

   public static String digestHex(byte[] input) {
      char[] hexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
      input = digest(input);
      char[] out = new char[32];
      int pos = 0;

      for(int i = 0; i < 16; ++i) {
         // value keeps the byte's sign, but >>> 4 & 15 still yields the high nibble: -1 shifts to
         // 0x0FFFFFFF and masks to 15.
         int value = input[i];
         int next = pos + 1;
         out[pos] = hexChars[value >>> 4 & 15];
         pos = next + 1;
         out[next] = hexChars[value & 15];
      }

      return new String(out);
   }

   private Md5() {
   }

   /**
    * roundF, roundG, roundH and roundI each add their own bitwise mix of b, c and d plus the
    * message word and constant to a, rotate the low 32 bits left by shift through an int cast, and
    * add b; only the mix differs.
    */
   private long roundF(long a, long b, long c, long d, long x, long shift, long constant) {
      a += (b & c | ~b & d) + x + constant;
      a = (long)((int)a << (int)shift | (int)a >>> (int)(32L - shift));
      return a + b;
   }

   private long roundG(long a, long b, long c, long d, long x, long shift, long constant) {
      a += (b & d | c & ~d) + x + constant;
      a = (long)((int)a << (int)shift | (int)a >>> (int)(32L - shift));
      return a + b;
   }

   private long roundH(long a, long b, long c, long d, long x, long shift, long constant) {
      a += (b ^ c ^ d) + x + constant;
      a = (long)((int)a << (int)shift | (int)a >>> (int)(32L - shift));
      return a + b;
   }

   private long roundI(long a, long b, long c, long d, long x, long shift, long constant) {
      a += (c ^ (b | ~d)) + x + constant;
      a = (long)((int)a << (int)shift | (int)a >>> (int)(32L - shift));
      return a + b;
   }

   private void update(byte[] input, int length) {
      byte[] block = new byte[64];
      // Count of bytes already waiting in buffer, taken from the bit count before this input is
      // added.
      int index = (int)(this.count[0] >>> 3) & 63;
      // A wrapped low counter carries into count[1]; length >>> 29 then adds the part of length *
      // 8 that lies above 32 bits.
      if((this.count[0] += (long)(length << 3)) < (long)(length << 3)) {
         ++this.count[1];
      }

      this.count[1] += (long)(length >>> 29);
      int partLength = 64 - index;
      int i = 0;
      // If the input can complete the buffer, the buffer is filled and transformed, whole 64-byte
      // chunks then go through a scratch block, and the rest lands at the buffer's start. Example:
      // 10 buffered bytes plus 100 new ones fill the buffer with 54, transform it, find no further
      // full chunk, and leave 46 bytes at index 0.
      if(length >= partLength) {
         copyBytes(this.buffer, input, index, 0, partLength);
         this.transformBlock(this.buffer);
         for(i = partLength; i + 63 < length; i += 64) {
            copyBytes(block, input, 0, i, 64);
            this.transformBlock(block);
         }

         index = 0;
      }

      copyBytes(this.buffer, input, index, i, length - i);
   }

   private static void copyBytes(byte[] dest, byte[] src, int destOffset, int srcOffset, int length) {
      for(int i = 0; i < length; ++i) {
         dest[destOffset + i] = src[srcOffset + i];
      }

   }

   private void transformBlock(byte[] block) {
      long a = this.state[0];
      long b = this.state[1];
      long c = this.state[2];
      long d = this.state[3];
      long[] x = new long[16];
      int k = 0;

      // decode the 64-byte block into 16 little-endian words
      for(int i = 0; i < 64; i += 4) {
         x[k] = toUnsigned(block[i]) | toUnsigned(block[i + 1]) << 8 | toUnsigned(block[i + 2]) << 16 | toUnsigned(block[i + 3]) << 24;
         ++k;
      }

      // Four rounds of sixteen steps; each step updates one register, the roles rotate a, d, c, b,
      // and each round takes the message words in its own order.
      k = 0;
      a = this.roundF(a, b, c, d, x[k], 7L, 3614090360L);
      d = this.roundF(d, a, b, c, x[k + 1], 12L, 3905402710L);
      c = this.roundF(c, d, a, b, x[k + 2], 17L, 606105819L);
      b = this.roundF(b, c, d, a, x[k + 3], 22L, 3250441966L);
      a = this.roundF(a, b, c, d, x[k + 4], 7L, 4118548399L);
      d = this.roundF(d, a, b, c, x[k + 5], 12L, 1200080426L);
      c = this.roundF(c, d, a, b, x[k + 6], 17L, 2821735955L);
      b = this.roundF(b, c, d, a, x[k + 7], 22L, 4249261313L);
      a = this.roundF(a, b, c, d, x[k + 8], 7L, 1770035416L);
      d = this.roundF(d, a, b, c, x[k + 9], 12L, 2336552879L);
      c = this.roundF(c, d, a, b, x[k + 10], 17L, 4294925233L);
      b = this.roundF(b, c, d, a, x[k + 11], 22L, 2304563134L);
      a = this.roundF(a, b, c, d, x[k + 12], 7L, 1804603682L);
      d = this.roundF(d, a, b, c, x[k + 13], 12L, 4254626195L);
      c = this.roundF(c, d, a, b, x[k + 14], 17L, 2792965006L);
      b = this.roundF(b, c, d, a, x[k + 15], 22L, 1236535329L);
      a = this.roundG(a, b, c, d, x[k + 1], 5L, 4129170786L);
      d = this.roundG(d, a, b, c, x[k + 6], 9L, 3225465664L);
      c = this.roundG(c, d, a, b, x[k + 11], 14L, 643717713L);
      b = this.roundG(b, c, d, a, x[k], 20L, 3921069994L);
      a = this.roundG(a, b, c, d, x[k + 5], 5L, 3593408605L);
      d = this.roundG(d, a, b, c, x[k + 10], 9L, 38016083L);
      c = this.roundG(c, d, a, b, x[k + 15], 14L, 3634488961L);
      b = this.roundG(b, c, d, a, x[k + 4], 20L, 3889429448L);
      a = this.roundG(a, b, c, d, x[k + 9], 5L, 568446438L);
      d = this.roundG(d, a, b, c, x[k + 14], 9L, 3275163606L);
      c = this.roundG(c, d, a, b, x[k + 3], 14L, 4107603335L);
      b = this.roundG(b, c, d, a, x[k + 8], 20L, 1163531501L);
      a = this.roundG(a, b, c, d, x[k + 13], 5L, 2850285829L);
      d = this.roundG(d, a, b, c, x[k + 2], 9L, 4243563512L);
      c = this.roundG(c, d, a, b, x[k + 7], 14L, 1735328473L);
      b = this.roundG(b, c, d, a, x[k + 12], 20L, 2368359562L);
      a = this.roundH(a, b, c, d, x[k + 5], 4L, 4294588738L);
      d = this.roundH(d, a, b, c, x[k + 8], 11L, 2272392833L);
      c = this.roundH(c, d, a, b, x[k + 11], 16L, 1839030562L);
      b = this.roundH(b, c, d, a, x[k + 14], 23L, 4259657740L);
      a = this.roundH(a, b, c, d, x[k + 1], 4L, 2763975236L);
      d = this.roundH(d, a, b, c, x[k + 4], 11L, 1272893353L);
      c = this.roundH(c, d, a, b, x[k + 7], 16L, 4139469664L);
      b = this.roundH(b, c, d, a, x[k + 10], 23L, 3200236656L);
      a = this.roundH(a, b, c, d, x[k + 13], 4L, 681279174L);
      d = this.roundH(d, a, b, c, x[k], 11L, 3936430074L);
      c = this.roundH(c, d, a, b, x[k + 3], 16L, 3572445317L);
      b = this.roundH(b, c, d, a, x[k + 6], 23L, 76029189L);
      a = this.roundH(a, b, c, d, x[k + 9], 4L, 3654602809L);
      d = this.roundH(d, a, b, c, x[k + 12], 11L, 3873151461L);
      c = this.roundH(c, d, a, b, x[k + 15], 16L, 530742520L);
      b = this.roundH(b, c, d, a, x[k + 2], 23L, 3299628645L);
      a = this.roundI(a, b, c, d, x[k], 6L, 4096336452L);
      d = this.roundI(d, a, b, c, x[k + 7], 10L, 1126891415L);
      c = this.roundI(c, d, a, b, x[k + 14], 15L, 2878612391L);
      b = this.roundI(b, c, d, a, x[k + 5], 21L, 4237533241L);
      a = this.roundI(a, b, c, d, x[k + 12], 6L, 1700485571L);
      d = this.roundI(d, a, b, c, x[k + 3], 10L, 2399980690L);
      c = this.roundI(c, d, a, b, x[k + 10], 15L, 4293915773L);
      b = this.roundI(b, c, d, a, x[k + 1], 21L, 2240044497L);
      a = this.roundI(a, b, c, d, x[k + 8], 6L, 1873313359L);
      d = this.roundI(d, a, b, c, x[k + 15], 10L, 4264355552L);
      c = this.roundI(c, d, a, b, x[k + 6], 15L, 2734768916L);
      b = this.roundI(b, c, d, a, x[k + 13], 21L, 1309151649L);
      a = this.roundI(a, b, c, d, x[k + 4], 6L, 4149444226L);
      d = this.roundI(d, a, b, c, x[k + 11], 10L, 3174756917L);
      c = this.roundI(c, d, a, b, x[k + 2], 15L, 718787259L);
      b = this.roundI(b, c, d, a, x[k + 9], 21L, 3951481745L);
      // Adds this block's result into the chaining state, so each block's output depends on all
      // earlier blocks.
      this.state[0] += a;
      this.state[1] += b;
      this.state[2] += c;
      this.state[3] += d;
   }

   // writes the low 32 bits of each word as little-endian bytes
   private static void encodeWords(byte[] out, long[] words, int length) {
      int k = 0;

      for(int i = 0; i < length; i += 4) {
         out[i] = (byte)((int)(words[k] & 255L));
         out[i + 1] = (byte)((int)(words[k] >>> 8 & 255L));
         out[i + 2] = (byte)((int)(words[k] >>> 16 & 255L));
         out[i + 3] = (byte)((int)(words[k] >>> 24 & 255L));
         ++k;
      }

   }

   /**
    * Maps a signed byte to 0 to 255, so -1 becomes 255.
    */
   private static long toUnsigned(byte value) {
      return value >= 0?(long)value:(long)(value & 255);
   }

   static {
      byte[] padding = new byte[64];
      // A single 0x80 byte followed by zeros; update copies only the first padLength bytes of it.
      padding[0] = -128;
      PADDING = padding;
   }
}
