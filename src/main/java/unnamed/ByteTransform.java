package unnamed;

/**
 * Unpacks a compressed mini-chart block of the stock-pool reply (record 2951, block type -127)
 * into the normal block form that StockPoolPage reads. The client code does not show the real
 * encoding; the form below is the one a server must use.
 * <p>
 * Compressed block (the len bytes after the type byte -127 and its u16 LE length):
 * <pre>
 *   type:1          the real block type (1 = time/price pairs, 2 = five ints per point)
 *   count:u16 LE    number of ints
 *   count values    each one as value - base in i16 LE; the i16 0x8000 (-32768) marks a value
 *                   that does not fit, and the full value follows as i32 LE
 * </pre>
 * base is the stock's previous close sent in the same row; len is the block length (a short block
 * throws, which the caller catches). The normal form returned is
 * type:1, length:u16 LE (count * 4), then the count values as i32 LE.
 */
public final class ByteTransform {

    /**
     * Returns a new array for a compressed block. Any other type gets back the same data array,
     * not a copy.
     */
    public static byte[] decode(byte[] data, byte type, int len, int base) {
        // Blocks of other types are already in the normal form.
        if (type != -127) {
            return data;
        }
        int pos = 0;
        byte realType = data[pos++];
        int count = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
        pos += 2;
        // The output is 3 header bytes plus 4 per value. For example, a count of 10 gives 43
        // bytes.
        byte[] out = new byte[3 + count * 4];
        out[0] = realType;
        out[1] = (byte) (count * 4);
        out[2] = (byte) ((count * 4) >>> 8);
        int o = 3;
        for (int i = 0; i < count; i++) {
            // The cast to short sign-extends, so deltas below the base work. For example, bytes FE
            // FF give -2, which with base 1000 yields 998.
            int delta = (short) ((data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8);
            pos += 2;
            int value;
            // The escape is followed by 4 more bytes holding the whole value, so the read position
            // moves by 6 in all for this value.
            if (delta == -32768) {
                value = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
                pos += 4;
            } else {
                value = base + delta;
            }
            // Each value is written little-endian, the same byte order used for the input.
            out[o++] = (byte) value;
            out[o++] = (byte) (value >>> 8);
            out[o++] = (byte) (value >>> 16);
            out[o++] = (byte) (value >>> 24);
        }
        return out;
    }
}
