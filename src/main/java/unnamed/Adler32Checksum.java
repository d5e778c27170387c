/*
 * Computes an Adler-32 checksum over len bytes of buf from off, continuing from a prior checksum.
 * s1 sums the bytes and s2 sums the successive s1 values, both modulo 65521, and the result packs
 * s2 above s1. Example: starting from 1, the single byte 97 gives s1 98 and s2 98, so the result
 * is 0x00620062.
 */
package unnamed;

final class Adler32Checksum {
    static long updateAdler32(long checksum, byte[] buf, int off, int len) {
        // A null buffer returns 1, the Adler-32 starting value, whatever checksum was passed in.
        if (buf == null) {
            return 1;
        }
        long s1 = checksum & 0xffff;
        long s2 = (checksum >> 16) & 0xffff;
        while (len > 0) {
            // At most 5552 bytes are summed before reducing, the usual Adler-32 bound that keeps
            // s2 within 32 bits between reductions.
            int k = len < 5552 ? len : 5552;
            len -= k;
            // Sixteen bytes per pass; the do-while below finishes the remaining fewer than 16.
            while (k >= 16) {
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                s1 += buf[off++] & 0xff;
                s2 += s1;
                k -= 16;
            }
            if (k != 0) {
                do {
                    s1 += buf[off++] & 0xff;
                    s2 += s1;
                } while (--k != 0);
            }
            s1 %= 65521;
            s2 %= 65521;
        }
        return (s2 << 16) | s1;
    }
}
