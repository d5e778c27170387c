/*
 * Decodes deflate blocks into a circular window of decoded bytes and copies them out to the caller
 * through flush. inflate is a resumable state machine over mode: when input runs out mid-header or
 * mid-block it returns, and the next call carries on from the same mode, index and bit buffer.
 * Input comes from frame.payload at payloadOffset, with frame.sequence counting bytes left and
 * frame.timestamp bytes used. Output goes to frame.key at frame.flags, limited by frame.retries,
 * with frame.sessionId counting bytes out and frame.deadline the running Adler-32 when check is
 * set. reset must run before the first inflate; the fixed tables are static and shared by every
 * instance.
 */
package unnamed;

/**
 * Block layer of the inflater (RFC 1951): reads the block headers, copies stored blocks, builds the
 * fixed and dynamic Huffman tables that InflateCodeDecoder walks, and owns the sliding window that
 * flush copies out to the caller.
 *
 * A table is an int[] of {op, bits, val} triples: op 0 is a literal val; op 0x10|n is a length or
 * distance base val with n extra bits; op 0x60 is the end of the block; op 0x40 is an invalid code;
 * any other op links to a sub-table of op index bits starting val entries after the link entry.
 */
final class InflateWindow {

    /**
     * TYPE reads a block header, LENS the stored-block lengths, STORED copies raw bytes, TABLE,
     * BTREE and DTREE read a dynamic header, CODES decodes through InflateCodeDecoder, and DRY
     * empties the window after the last block.
     */
    private static final int TYPE = 0;
    private static final int LENS = 1;
    private static final int STORED = 2;
    private static final int TABLE = 3;
    private static final int BTREE = 4;
    private static final int DTREE = 5;
    private static final int CODES = 6;
    private static final int DRY = 7;
    private static final int DONE = 8;
    private static final int BAD = 9;

    /**
     * MASK[n] has the low n bits set, for example MASK[5] is 31, which picks n bits off the bottom
     * of bitBuf.
     */
    private static final int MASK[] = {
        0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535
    };

    // Order of the code length code lengths in a dynamic block header
    private static final int ORDER[] = {
        16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15
    };

    // Length codes 257..285: base lengths and extra bits
    private static final int LENGTH_BASE[] = {
        3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
        35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258
    };
    /**
     * For example, code 265 (index 8) has base 11 with one extra bit, giving 11 or 12; code 285 is
     * exactly 258.
     */
    private static final int LENGTH_EXTRA[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
        3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0
    };

    // Distance codes 0..29: base distances and extra bits
    private static final int DIST_BASE[] = {
        1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
        257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577
    };
    /**
     * For example, distance code 4 has base 5 and one extra bit, giving 5 or 6; code 29 has base
     * 24577 and 13 bits, reaching 32768.
     */
    private static final int DIST_EXTRA[] = {
        0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
        7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13
    };

    // Table kinds for buildTable
    private static final int CODE_LENGTHS = 0;
    private static final int LITERALS = 1;
    private static final int DISTANCES = 2;

    // Fixed tables (RFC 1951 3.2.6), built on first use
    private static volatile int fixedLit[];
    /**
     * fixedLit is volatile and written last in buildFixed, so code that sees it non-null at the
     * TYPE step also sees these three fields set.
     */
    private static int fixedDist[];
    private static int fixedLitBits;
    private static int fixedDistBits;

    /**
     * Bits are held least significant first; bitCount says how many low bits of bitBuf are valid.
     */
    int bitBuf;
    int bitCount;
    /**
     * The bytes from readPos up to writePos are decoded but not yet flushed; writePos may sit at
     * windowSize until it is wrapped to 0.
     */
    byte buffer[];
    int windowSize;
    int readPos;
    int writePos;

    /**
     * Set for zlib-wrapped streams; only then is the Adler-32 in frame.deadline kept.
     */
    private final boolean check;
    private int mode;
    private boolean last;
    /**
     * The code to return; it is set to 0 whenever input is used, so a -5 (no progress) only
     * survives a call that used nothing.
     */
    private int status;
    /**
     * Bytes of the current stored block still to copy.
     */
    private int left;
    private int litCount;
    private int distCount;
    private int codeCount;
    /**
     * Next slot to fill in lengths; keeping it in a field lets a dynamic header split across input
     * chunks resume where it stopped.
     */
    private int index;
    private int lengths[];
    private int clTable[];
    private int clBits;
    private final InflateCodeDecoder codes = new InflateCodeDecoder();

    InflateWindow(boolean check, int size) {
        this.check = check;
        this.buffer = new byte[size];
        this.windowSize = size;
        this.mode = TYPE;
    }

    final void reset(Frame frame) {
        mode = TYPE;
        bitBuf = 0;
        bitCount = 0;
        readPos = 0;
        writePos = 0;
        if (check) {
            // Starts the check from updateAdler32 over no data.
            frame.deadline = Adler32Checksum.updateAdler32(0L, null, 0, 0);
        }
    }

    // Pulls input bytes into the bit buffer until n bits are there; false when the input runs out.
    private boolean need(Frame frame, int n) {
        while (bitCount < n) {
            if (frame.sequence == 0) {
                return false;
            }
            // Input was used, so the call has made progress.
            status = 0;
            frame.sequence--;
            frame.timestamp++;
            // Each byte goes in above the bits already held; with 3 bits held, the new byte fills
            // bits 3 to 10.
            bitBuf |= (frame.payload[frame.payloadOffset++] & 0xff) << bitCount;
            bitCount += 8;
        }
        return true;
    }

    private void drop(int n) {
        bitBuf >>>= n;
        bitCount -= n;
    }

    /**
     * Free contiguous room at writePos: when the writer is behind the reader it stops one short of
     * readPos, so a full window never looks empty; for example, readPos 10 and writePos 4 give 5.
     */
    private int space() {
        return writePos < readPos ? readPos - writePos - 1 : windowSize - writePos;
    }

    private int fail(Frame frame, String message) {
        // BAD is sticky: later calls return -3 through the BAD case, after flushing whatever was
        // decoded.
        mode = BAD;
        frame.address = message;
        return flush(frame, -3);
    }

    /**
     * Decodes blocks until the input runs out, the window is full, the last block has been
     * flushed (returns 1) or the data is bad (returns -3). r is -5 until some input was used.
     */
    final int inflate(Frame frame, int r) {
        status = r;
        while (true) {
            switch (mode) {
            case TYPE:
                if (!need(frame, 3)) {
                    return flush(frame, status);
                }
                // Bit 0 is the last-block flag and bits 1 and 2 the block type; low bits 101 give
                // a last, dynamic (type 2) block.
                last = (bitBuf & 1) != 0;
                int type = (bitBuf >>> 1) & 3;
                drop(3);
                if (type == 0) {
                    // Stored data starts on a byte boundary, so the rest of the partly used byte
                    // is dropped.
                    drop(bitCount & 7);
                    mode = LENS;
                } else if (type == 1) {
                    if (fixedLit == null) {
                        buildFixed();
                    }
                    codes.configure(fixedLitBits, fixedDistBits, fixedLit, 0, fixedDist, 0);
                    mode = CODES;
                } else if (type == 2) {
                    mode = TABLE;
                } else {
                    return fail(frame, "invalid block type");
                }
                break;

            case LENS:
                if (!need(frame, 32)) {
                    return flush(frame, status);
                }
                // The low 16 bits are LEN and the high 16 must be its complement; LEN 0x0005 needs
                // 0xFFFA.
                if (((~bitBuf >>> 16) & 0xffff) != (bitBuf & 0xffff)) {
                    return fail(frame, "invalid stored block lengths");
                }
                left = bitBuf & 0xffff;
                // Stored bytes are copied straight from the payload, so the bit buffer must be
                // empty; after the byte-align drop it held exactly 32 bits.
                bitBuf = 0;
                bitCount = 0;
                // A zero-length stored block copies nothing and goes straight to the next step.
                mode = left != 0 ? STORED : (last ? DRY : TYPE);
                break;

            case STORED:
                if (frame.sequence == 0) {
                    return flush(frame, status);
                }
                int room = space();
                if (room == 0) {
                    // The writer is at the end of the window while the reader has moved on, so
                    // writing can go on from the start.
                    if (writePos == windowSize && readPos != 0) {
                        writePos = 0;
                        room = space();
                    }
                    if (room == 0) {
                        // Flushing to the caller frees window room; if the caller's output is full
                        // too, there is nothing to do but return.
                        status = flush(frame, status);
                        room = space();
                        if (writePos == windowSize && readPos != 0) {
                            writePos = 0;
                            room = space();
                        }
                        if (room == 0) {
                            return flush(frame, status);
                        }
                    }
                }
                status = 0;
                // The copy is the smallest of what the block has left, the input available and the
                // room; left 1000, input 300 and room 4096 give 300.
                int n = left;
                if (n > frame.sequence) {
                    n = frame.sequence;
                }
                if (n > room) {
                    n = room;
                }
                System.arraycopy(frame.payload, frame.payloadOffset, buffer, writePos, n);
                frame.payloadOffset += n;
                frame.sequence -= n;
                frame.timestamp += n;
                writePos += n;
                left -= n;
                if (left == 0) {
                    mode = last ? DRY : TYPE;
                }
                break;

            case TABLE:
                if (!need(frame, 14)) {
                    return flush(frame, status);
                }
                // HLIT gives 257 to 288, HDIST 1 to 32 and HCLEN 4 to 19 lengths; all-zero fields
                // give 257, 1 and 4.
                litCount = 257 + (bitBuf & 0x1f);
                distCount = 1 + ((bitBuf >>> 5) & 0x1f);
                codeCount = 4 + ((bitBuf >>> 10) & 0xf);
                drop(14);
                if (litCount > 286 || distCount > 30) {
                    return fail(frame, "too many length or distance symbols");
                }
                lengths = new int[19];
                index = 0;
                mode = BTREE;
                // fall through

            case BTREE:
                while (index < codeCount) {
                    if (!need(frame, 3)) {
                        return flush(frame, status);
                    }
                    // Code-length code lengths arrive 3 bits each in ORDER order; the ones not
                    // sent are zero.
                    lengths[ORDER[index++]] = bitBuf & 7;
                    drop(3);
                }
                while (index < 19) {
                    lengths[ORDER[index++]] = 0;
                }
                int bits[] = new int[1];
                // Lengths are at most 7, so buildTable clamps the root to the longest code and the
                // table has one level; DTREE relies on that by failing on any non-zero op.
                clTable = buildTable(lengths, 0, 19, CODE_LENGTHS, 7, bits);
                if (clTable == null) {
                    return fail(frame, "invalid code lengths set");
                }
                clBits = bits[0];
                lengths = new int[litCount + distCount];
                index = 0;
                mode = DTREE;
                // fall through

            case DTREE:
                while (index < litCount + distCount) {
                    if (!need(frame, clBits)) {
                        return flush(frame, status);
                    }
                    // clBits bits index the table directly, and the entry's bits field says how
                    // many of them the code really used.
                    int entry = (bitBuf & MASK[clBits]) * 3;
                    int len = clTable[entry + 1];
                    int sym = clTable[entry + 2];
                    if (clTable[entry] != 0) {
                        return fail(frame, "invalid code lengths set");
                    }
                    if (sym < 16) {
                        drop(len);
                        lengths[index++] = sym;
                        continue;
                    }
                    // Symbol 16 repeats the previous length 3 to 6 times (2 extra bits), 17 writes
                    // 3 to 10 zeros (3 bits), 18 writes 11 to 138 zeros (7 bits); 17 with extra
                    // value 5 gives 8 zeros.
                    int extra = sym == 18 ? 7 : sym - 14;
                    if (!need(frame, len + extra)) {
                        return flush(frame, status);
                    }
                    drop(len);
                    int repeat = (sym == 18 ? 11 : 3) + (bitBuf & MASK[extra]);
                    drop(extra);
                    // A repeat may not run past the total, and 16 needs a previous length to copy.
                    if (index + repeat > litCount + distCount || (sym == 16 && index == 0)) {
                        return fail(frame, "invalid bit length repeat");
                    }
                    int value = sym == 16 ? lengths[index - 1] : 0;
                    while (repeat-- > 0) {
                        lengths[index++] = value;
                    }
                }
                // Without a code for symbol 256 the block could never end.
                if (lengths[256] == 0) {
                    return fail(frame, "invalid code -- missing end-of-block");
                }
                int litBits[] = new int[1];
                int lit[] = buildTable(lengths, 0, litCount, LITERALS, 9, litBits);
                if (lit == null) {
                    return fail(frame, "invalid literal/lengths set");
                }
                int distBits[] = new int[1];
                int dist[] = buildTable(lengths, litCount, distCount, DISTANCES, 6, distBits);
                if (dist == null) {
                    return fail(frame, "invalid distances set");
                }
                codes.configure(litBits[0], distBits[0], lit, 0, dist, 0);
                // The length arrays are not needed once the tables are built.
                lengths = null;
                clTable = null;
                mode = CODES;
                // fall through

            case CODES:
                // InflateCodeDecoder returns 1 at the end of the block; any other code is passed
                // on after a flush.
                int rc = codes.inflate(this, frame, status);
                if (rc != 1) {
                    return flush(frame, rc);
                }
                status = 0;
                if (!last) {
                    mode = TYPE;
                    break;
                }
                mode = DRY;
                // fall through

            case DRY:
                // If the caller's output filled before the window emptied, the call returns and
                // the next one resumes here.
                status = flush(frame, status);
                if (readPos != writePos) {
                    return flush(frame, status);
                }
                mode = DONE;
                // fall through

            case DONE:
                // Once done, every further call just flushes and returns 1.
                return flush(frame, 1);

            case BAD:
                return flush(frame, -3);

            default:
                return flush(frame, -2);
            }
        }
    }

    /**
     * Copies the decoded bytes between readPos and writePos (wrapping at windowSize) to the
     * caller's output, updating the output counters and the Adler-32 check. A -5 becomes 0 once
     * something was copied.
     */
    final int flush(Frame frame, int r) {
        int p = frame.flags;
        int q = readPos;
        // At most two runs: up to the end of the window, then, after it wrapped, from its start.
        for (int pass = 0; pass < 2; pass++) {
            // The first run ends at writePos if the window has not wrapped, else at windowSize;
            // the copy is capped by frame.retries.
            int n = (q <= writePos ? writePos : windowSize) - q;
            if (n > frame.retries) {
                n = frame.retries;
            }
            if (n != 0 && r == -5) {
                r = 0;
            }
            frame.retries -= n;
            frame.sessionId += n;
            if (check) {
                frame.deadline = Adler32Checksum.updateAdler32(frame.deadline, buffer, q, n);
            }
            System.arraycopy(buffer, q, frame.key, p, n);
            p += n;
            q += n;
            // A second run is made only when the first reached the window end; with window 32768,
            // readPos 32000, writePos 500 and room for 2000, 768 bytes then 500 are copied.
            if (q != windowSize || pass == 1) {
                break;
            }
            q = 0;
            // The writer was also at the end, so both restart at 0.
            if (writePos == windowSize) {
                writePos = 0;
            }
        }
        frame.flags = p;
        readPos = q;
        return r;
    }

    private static synchronized void buildFixed() {
        if (fixedLit != null) {
            return;
        }
        // The fixed lengths are 8 for symbols 0 to 143, 9 for 144 to 255, 7 for 256 to 279 and 8
        // for 280 to 287; 286 and 287 get invalid entries.
        int len[] = new int[288];
        int i = 0;
        while (i < 144) {
            len[i++] = 8;
        }
        while (i < 256) {
            len[i++] = 9;
        }
        while (i < 280) {
            len[i++] = 7;
        }
        while (i < 288) {
            len[i++] = 8;
        }
        int bits[] = new int[1];
        // All 32 distance codes are 5 bits; codes 30 and 31 become invalid entries.
        int dist[] = new int[32];
        for (i = 0; i < 32; i++) {
            dist[i] = 5;
        }
        fixedDist = buildTable(dist, 0, 32, DISTANCES, 5, bits);
        fixedDistBits = bits[0];
        int lit[] = buildTable(len, 0, 288, LITERALS, 9, bits);
        fixedLitBits = bits[0];
        fixedLit = lit;
    }

    /**
     * Builds the decoding table for the n code lengths at lens[off..]. Codes up to root bits long
     * are looked up directly; longer codes go through one sub-table per root entry. bitsOut[0]
     * gets the root index bits. Returns null for an over-subscribed or incomplete set (a single
     * one-bit code is allowed).
     */
    private static int[] buildTable(int lens[], int off, int n, int kind, int root, int bitsOut[]) {
        // count[len] is how many symbols have that length; length 0 means unused.
        int count[] = new int[16];
        for (int s = 0; s < n; s++) {
            count[lens[off + s]]++;
        }
        // max is the longest length used and min the shortest, kept below max; the root is clamped
        // between them, and at least 1.
        int max = 15;
        while (max > 0 && count[max] == 0) {
            max--;
        }
        int min = 1;
        while (min < max && count[min] == 0) {
            min++;
        }
        if (root > max) {
            root = max;
        }
        if (root < min) {
            root = min;
        }
        if (root == 0) {
            root = 1;
        }
        // Check the set: left is the number of unused codes at each length
        int left = 1;
        for (int len = 1; len <= 15; len++) {
            left = (left << 1) - count[len];
            if (left < 0) {
                return null;
            }
        }
        // A set with codes left over is accepted only for a literal or distance set whose longest
        // code is one bit, or one with no codes at all.
        if (left > 0 && (kind == CODE_LENGTHS || max != 1) && max != 0) {
            return null;
        }
        // First canonical code of each length
        int next[] = new int[16];
        int code = 0;
        count[0] = 0;
        for (int len = 1; len <= 15; len++) {
            // Codes of each length start after the shorter ones, doubled; lengths {2,1,3,3} give
            // codes 0, 10, 110 and 111.
            code = (code + count[len - 1]) << 1;
            next[len] = code;
        }
        int rev[] = new int[n];
        for (int s = 0; s < n; s++) {
            int len = lens[off + s];
            if (len != 0) {
                int c = next[len]++;
                int r = 0;
                // The stream holds Huffman codes most significant bit first while bitBuf is read
                // from the low end, so each code is stored reversed; 110 becomes 011.
                for (int b = 0; b < len; b++) {
                    r = (r << 1) | (c & 1);
                    c >>>= 1;
                }
                rev[s] = r;
            }
        }
        // Sub-table size for each root entry: the longest code sharing that root prefix
        int rootSize = 1 << root;
        int subBits[] = new int[rootSize];
        for (int s = 0; s < n; s++) {
            int len = lens[off + s];
            if (len > root) {
                // subBits[j] is the most extra bits of any long code whose low root bits equal j,
                // which sizes that sub-table.
                int j = rev[s] & (rootSize - 1);
                if (len - root > subBits[j]) {
                    subBits[j] = len - root;
                }
            }
        }
        int total = rootSize;
        int subStart[] = new int[rootSize];
        // Sub-tables follow the root entries in one array, in root-entry order.
        for (int j = 0; j < rootSize; j++) {
            if (subBits[j] != 0) {
                subStart[j] = total;
                total += 1 << subBits[j];
            }
        }
        int table[] = new int[total * 3];
        for (int e = 0; e < total; e++) {
            // Every entry starts as invalid (0x40), so slots no code fills decode as errors.
            table[e * 3] = 0x40;
            table[e * 3 + 1] = root;
        }
        for (int j = 0; j < rootSize; j++) {
            if (subBits[j] != 0) {
                table[j * 3] = subBits[j];
                table[j * 3 + 1] = root;
                // A link entry's val is the distance from the link to its sub-table; j 3 with a
                // sub-table at 512 gives 509.
                table[j * 3 + 2] = subStart[j] - j;
                for (int e = subStart[j]; e < subStart[j] + (1 << subBits[j]); e++) {
                    table[e * 3 + 1] = subBits[j];
                }
            }
        }
        for (int s = 0; s < n; s++) {
            int len = lens[off + s];
            if (len == 0) {
                continue;
            }
            int op;
            int val;
            if (kind == CODE_LENGTHS) {
                op = 0;
                val = s;
            } else if (kind == LITERALS) {
                if (s < 256) {
                    op = 0;
                    val = s;
                } else if (s == 256) {
                    op = 0x60;
                    val = 0;
                } else if (s < 286) {
                    op = 0x10 | LENGTH_EXTRA[s - 257];
                    val = LENGTH_BASE[s - 257];
                } else {
                    op = 0x40;
                    val = 0;
                }
            } else if (s < 30) {
                op = 0x10 | DIST_EXTRA[s];
                val = DIST_BASE[s];
            } else {
                op = 0x40;
                val = 0;
            }
            int start;
            int bits;
            int step;
            int size;
            int first;
            // A short code fills every root entry whose low len bits match its reversed code,
            // stepping 2^len; root 9, length 7 and reversed code 5 fill 5, 133, 261 and 389.
            if (len <= root) {
                start = 0;
                bits = len;
                first = rev[s];
                size = rootSize;
            } else {
                // A long code's low root bits pick the sub-table and the bits above them index
                // within it.
                int j = rev[s] & (rootSize - 1);
                start = subStart[j];
                bits = len - root;
                first = rev[s] >>> root;
                size = 1 << subBits[j];
            }
            step = 1 << bits;
            for (int e = first; e < size; e += step) {
                table[(start + e) * 3] = op;
                table[(start + e) * 3 + 1] = bits;
                table[(start + e) * 3 + 2] = val;
            }
        }
        bitsOut[0] = root;
        return table;
    }
}
