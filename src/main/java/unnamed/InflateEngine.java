package unnamed;

/**
 * zlib stream driver (RFC 1950) behind InflateInputStream: checks the two-byte header, runs the
 * blocks through InflateWindow and checks the big-endian Adler-32 trailer against the output.
 * The engine is kept in frame.listener. inflate returns 0 (progress), 1 (end of stream), -2 (no
 * state), -3 (bad data, message in frame.address) or -5 (no progress possible).
 */
final class InflateEngine {

    private static final int METHOD = 0;
    private static final int FLAG = 1;
    private static final int BLOCKS = 2;
    private static final int CHECK4 = 3;
    private static final int CHECK3 = 4;
    private static final int CHECK2 = 5;
    private static final int CHECK1 = 6;
    private static final int DONE = 7;
    private static final int BAD = 8;

    private int mode;
    private boolean wrapped;
    private int windowBits;
    private int method;
    private long expected;
    private InflateWindow blocks;

    /**
     * w is the window size as a power of two; a negative w means a raw deflate stream with no
     * zlib header and no trailer.
     */
    final int init(Frame frame, int w) {
        // Clears any previous error message.
        frame.address = null;
        wrapped = w >= 0;
        if (w < 0) {
            w = -w;
        }
        // Window sizes run from 2^8 to 2^15. Anything else fails with -2 and no state is set up.
        if (w < 8 || w > 15) {
            return -2;
        }
        windowBits = w;
        // For example, w = 15 gives a 32768-byte window.
        blocks = new InflateWindow(wrapped, 1 << w);
        // Resets the counts of input bytes used (timestamp) and output bytes produced (sessionId).
        frame.timestamp = 0;
        frame.sessionId = 0;
        mode = wrapped ? METHOD : BLOCKS;
        blocks.reset(frame);
        return 0;
    }

    private int nextByte(Frame frame) {
        // sequence counts the input bytes left, and timestamp counts the bytes used so far.
        frame.sequence--;
        frame.timestamp++;
        return frame.payload[frame.payloadOffset++] & 0xff;
    }

    static int inflate(Frame frame, int flush) {
        InflateEngine state = frame.listener;
        if (state == null || state.blocks == null || frame.payload == null) {
            return -2;
        }
        // flush 4 (finish) reports a stall as -5; every other value as 0
        int f = flush == 4 ? -5 : 0;
        // r stays -5 until a byte is read, so a call that uses no input reports a stall.
        int r = -5;
        while (true) {
            switch (state.mode) {
            case METHOD:
                if (frame.sequence == 0) {
                    return r;
                }
                r = f;
                state.method = state.nextByte(frame);
                // The low nibble must be 8, which means deflate.
                if ((state.method & 0xf) != 8) {
                    state.mode = BAD;
                    frame.address = "unknown compression method";
                    break;
                }
                // The high nibble is the window size minus 8 as a power of two. For example, 7
                // means 2^15, and the stream must not need a bigger window than init set up.
                if ((state.method >> 4) + 8 > state.windowBits) {
                    state.mode = BAD;
                    frame.address = "invalid window size";
                    break;
                }
                state.mode = FLAG;
                // fall through

            case FLAG:
                if (frame.sequence == 0) {
                    return r;
                }
                r = f;
                int b = state.nextByte(frame);
                // The two header bytes read as one big-endian number must be a multiple of 31. For
                // example, 0x78 0x9C is 30876, which is 31 × 996.
                if (((state.method << 8) + b) % 31 != 0) {
                    state.mode = BAD;
                    frame.address = "incorrect header check";
                    break;
                }
                if ((b & 0x20) != 0) {
                    // A preset dictionary is not supported
                    state.mode = BAD;
                    frame.address = "need dictionary";
                    break;
                }
                state.mode = BLOCKS;
                // fall through

            case BLOCKS:
                // Returns -3 for bad data, 1 at the end of the last block, and otherwise 0 or -5
                // while waiting for input or output room.
                r = state.blocks.inflate(frame, r);
                if (r == -3) {
                    state.mode = BAD;
                    break;
                }
                if (r == 0) {
                    r = f;
                }
                if (r != 1) {
                    return r;
                }
                r = f;
                // Raw deflate streams have no trailer.
                if (!state.wrapped) {
                    state.mode = DONE;
                    break;
                }
                state.mode = CHECK4;
                // fall through

            case CHECK4:
                if (frame.sequence == 0) {
                    return r;
                }
                r = f;
                // The trailer is read one byte per state so that decoding can resume when the
                // input runs out mid-check. The first byte is cast to long before the shift so
                // that a byte of 0x80 or more does not make the value negative.
                state.expected = (long) state.nextByte(frame) << 24;
                state.mode = CHECK3;
                // fall through

            case CHECK3:
                if (frame.sequence == 0) {
                    return r;
                }
                r = f;
                state.expected |= state.nextByte(frame) << 16;
                state.mode = CHECK2;
                // fall through

            case CHECK2:
                if (frame.sequence == 0) {
                    return r;
                }
                r = f;
                state.expected |= state.nextByte(frame) << 8;
                state.mode = CHECK1;
                // fall through

            case CHECK1:
                if (frame.sequence == 0) {
                    return r;
                }
                r = f;
                state.expected |= state.nextByte(frame);
                // frame.deadline holds the running Adler-32 that InflateWindow.flush updates over
                // the output.
                if (state.expected != frame.deadline) {
                    state.mode = BAD;
                    frame.address = "incorrect data check";
                    break;
                }
                state.mode = DONE;
                // fall through

            case DONE:
                // DONE and BAD are final states, and later calls keep returning the same result.
                return 1;

            case BAD:
                return -3;

            default:
                return -2;
            }
        }
    }
}
