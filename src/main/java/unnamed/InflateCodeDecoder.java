/*
 * Decodes the Huffman-coded literal/length and distance codes of a DEFLATE block into an
 * InflateWindow's circular byte buffer, reading compressed bytes from a Frame's payload. configure
 * must run first: it installs the two lookup tables and their root bit widths and resets the state
 * to 0. inflate is a resumable state machine whose fields keep a half-decoded code, so it can
 * return when input or window space runs out and pick up in the same state on the next call. While
 * at least 258 bytes of space and 10 input bytes remain, it hands off to inflateFast, which
 * decodes without per-byte input checks. Both methods copy the bit buffer, positions and counts
 * into locals and write them back to the window and frame before every return.
 */
package unnamed;

final class InflateCodeDecoder {

    /**
     * Returned by inflateFast and passed to flush when the end-of-block code is decoded; inflate
     * maps it to state 7.
     */
    private static final int INFLATE_GOTO_NEXT_BLOCK = 1;

    /**
     * maskTable[n] equals (1 << n) - 1 and keeps the low n bits of the bit buffer; for example,
     * maskTable[5] = 31 takes 5 bits. Entries run from 0 to 16 bits.
     */
    private static final int maskTable[] = {
        0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535
    };

    /**
     * 0 starts a code, 1 looks up literal/length, 2 reads length extra bits, 3 looks up distance,
     * 4 reads distance extra bits, 5 copies, 6 writes a literal, 7 ends the block, 8 reports block
     * done, and 9 reports an error; any other value makes inflate return -2.
     */
    private int state;

    /**
     * Number of bits the next lookup indexes with: the root width at first, then the width taken
     * from an entry that links to a sub-table.
     */
    private int lookupBits;

    /**
     * Base entry number of the table currently searched; entry numbers are multiplied by 3 to get
     * array positions.
     */
    private int tableIndex;

    private byte litLookupBits;

    private byte distLookupBits;

    /**
     * Bytes still to copy for the pending match: the table's base length plus the extra bits,
     * counted down in state 5.
     */
    private int copyRemaining;

    /**
     * Extra-bit count, taken from the low 4 bits of a length or distance entry's op.
     */
    private int extraBits;

    private int literal;

    private int copyDistance;

    /**
     * Each table entry takes three ints: op, the number of bits the code uses, and a value that is
     * a literal byte, a base length or distance, or a sub-table offset.
     */
    private int litTable[];

    private int litTableOffset;

    private int distTable[];

    private int distTableOffset;

    /**
     * Table searched by states 1 and 3; null after configure until state 0 or 2 selects one.
     */
    private int table[];

    InflateCodeDecoder() { tableIndex = 0; }

    final void configure(int litNumBits, int distNumBits, int litTable[], int litTableOffset, int distTable[], int distTableOffset)
    {
        state = 0;
        litLookupBits = (byte)litNumBits;
        distLookupBits = (byte)distNumBits;
        this.litTable = litTable;
        this.litTableOffset = litTableOffset;
        this.distTable = distTable;
        this.distTableOffset = distTableOffset;
        table = null;
    }

    final int inflate(InflateWindow inflateWindow, Frame frame, int flush)
    {
        // nbytes starts as the caller's flush code and is handed to flush when input runs out. It
        // is set to 0 once a byte is consumed or a literal is written, and replaced by each flush
        // result.
        int nbytes = flush;
        int need = 0;
        int op = 0;
        int inPos = frame.payloadOffset;
        int availIn = frame.sequence;
        int bitBuf = inflateWindow.bitBuf;
        int bitCount = inflateWindow.bitCount;
        int writePos = inflateWindow.writePos;
        // Contiguous free bytes for writing: up to the window end when writing is at or past the
        // read position, otherwise up to one byte before readPos, so the writer never reaches the
        // reader. For example, readPos 100 and writePos 50 give 49.
        int space = writePos >= inflateWindow.readPos ? inflateWindow.windowSize - writePos : (inflateWindow.readPos - writePos) - 1;
        do
            switch(state)
            {
            // Unknown state: save everything and report -2.
            default:
                inflateWindow.bitBuf = bitBuf;
                inflateWindow.bitCount = bitCount;
                frame.sequence = availIn;
                // timestamp grows by the bytes consumed in this call, so it must be updated before
                // payloadOffset is overwritten.
                frame.timestamp += inPos - frame.payloadOffset;
                frame.payloadOffset = inPos;
                inflateWindow.writePos = writePos;
                return inflateWindow.flush(frame, -2);

            case 0: // '\0'
                // 258 is the longest DEFLATE match, so the fast path never runs out of window
                // space within one code. The 10 input bytes cover its bit refills, which do not
                // check for end of input.
                if(space >= 258 && availIn >= 10)
                {
                    // inflateFast reads its state from the window and frame, so the locals are
                    // stored first and reloaded afterwards, with space recomputed.
                    inflateWindow.bitBuf = bitBuf;
                    inflateWindow.bitCount = bitCount;
                    frame.sequence = availIn;
                    frame.timestamp += inPos - frame.payloadOffset;
                    frame.payloadOffset = inPos;
                    inflateWindow.writePos = writePos;
                    nbytes = inflateFast(litLookupBits, distLookupBits, litTable, litTableOffset, distTable, distTableOffset, inflateWindow, frame);
                    inPos = frame.payloadOffset;
                    availIn = frame.sequence;
                    bitBuf = inflateWindow.bitBuf;
                    bitCount = inflateWindow.bitCount;
                    writePos = inflateWindow.writePos;
                    space = writePos >= inflateWindow.readPos ? inflateWindow.windowSize - writePos : (inflateWindow.readPos - writePos) - 1;
                    if(nbytes != 0)
                    {
                        // 1 (end of block) goes to state 7; any other nonzero result (-3, invalid
                        // code) goes to state 9.
                        state = nbytes == INFLATE_GOTO_NEXT_BLOCK ? 7 : 9;
                        continue;
                    }
                }
                lookupBits = litLookupBits;
                table = litTable;
                tableIndex = litTableOffset;
                state = 1;
                // fall through

            case 1: // '\001'
                // Pull whole bytes until the lookup has enough bits. If input runs out, save and
                // return; the next call re-enters state 1 with the same table and tableIndex.
                need = lookupBits;
                do
                {
                    if(bitCount >= need)
                        break;
                    if(availIn == 0)
                    {
                        inflateWindow.bitBuf = bitBuf;
                        inflateWindow.bitCount = bitCount;
                        frame.sequence = availIn;
                        frame.timestamp += inPos - frame.payloadOffset;
                        frame.payloadOffset = inPos;
                        inflateWindow.writePos = writePos;
                        return inflateWindow.flush(frame, nbytes);
                    }
                    nbytes = 0;
                    availIn--;
                    // New bytes go above the bits already buffered, so codes are read from the
                    // least significant bit up.
                    bitBuf |= (frame.payload[inPos++] & 0xff) << bitCount;
                    bitCount += 8;
                } while(true);
                // For example, tableIndex 0, need 9 and low bits 0x105 select entry 261 at array
                // position 783.
                int i = (tableIndex + (bitBuf & maskTable[need])) * 3;
                bitBuf >>>= table[i + 1];
                bitCount -= table[i + 1];
                op = table[i];
                // op 0 is a literal; bit 0x10 marks a length base whose low 4 bits count extra
                // bits; bit 0x40 clear means a link to a sub-table indexed by op bits; 0x40 with
                // 0x20 is end of block; 0x40 alone is invalid.
                if(op == 0)
                {
                    literal = table[i + 2];
                    state = 6;
                } else
                if((op & 0x10) != 0)
                {
                    extraBits = op & 0xf;
                    copyRemaining = table[i + 2];
                    state = 2;
                } else
                if((op & 0x40) == 0)
                {
                    // Sub-table link: state stays 1, so the loop runs another lookup at this
                    // entry's position plus the stored offset, using op bits.
                    lookupBits = op;
                    tableIndex = i / 3 + table[i + 2];
                } else
                if((op & 0x20) != 0)
                {
                    state = 7;
                } else
                {
                    state = 9;
                    // Record the message on the frame. State 9 makes every later call report -3 as
                    // well.
                    frame.address = "invalid literal/length code";
                    inflateWindow.bitBuf = bitBuf;
                    inflateWindow.bitCount = bitCount;
                    frame.sequence = availIn;
                    frame.timestamp += inPos - frame.payloadOffset;
                    frame.payloadOffset = inPos;
                    inflateWindow.writePos = writePos;
                    return inflateWindow.flush(frame, -3);
                }
                // Leaves the switch; the outer do-while then dispatches on the new state.
                break;

            case 2: // '\002'
                op = extraBits;
                do
                {
                    if(bitCount >= op)
                        break;
                    if(availIn == 0)
                    {
                        inflateWindow.bitBuf = bitBuf;
                        inflateWindow.bitCount = bitCount;
                        frame.sequence = availIn;
                        frame.timestamp += inPos - frame.payloadOffset;
                        frame.payloadOffset = inPos;
                        inflateWindow.writePos = writePos;
                        return inflateWindow.flush(frame, nbytes);
                    }
                    nbytes = 0;
                    availIn--;
                    bitBuf |= (frame.payload[inPos++] & 0xff) << bitCount;
                    bitCount += 8;
                } while(true);
                // Add the extra bits to the base length; for example, base 11 with one extra bit
                // set gives 12.
                copyRemaining += bitBuf & maskTable[op];
                bitBuf >>= op;
                bitCount -= op;
                // The length is complete, so the next lookup starts at the distance table's root.
                lookupBits = distLookupBits;
                table = distTable;
                tableIndex = distTableOffset;
                state = 3;
                // fall through

            case 3: // '\003'
                need = lookupBits;
                do
                {
                    if(bitCount >= need)
                        break;
                    if(availIn == 0)
                    {
                        inflateWindow.bitBuf = bitBuf;
                        inflateWindow.bitCount = bitCount;
                        frame.sequence = availIn;
                        frame.timestamp += inPos - frame.payloadOffset;
                        frame.payloadOffset = inPos;
                        inflateWindow.writePos = writePos;
                        return inflateWindow.flush(frame, nbytes);
                    }
                    nbytes = 0;
                    availIn--;
                    bitBuf |= (frame.payload[inPos++] & 0xff) << bitCount;
                    bitCount += 8;
                } while(true);
                i = (tableIndex + (bitBuf & maskTable[need])) * 3;
                bitBuf >>= table[i + 1];
                bitCount -= table[i + 1];
                op = table[i];
                // Distance entries have no literal or end-of-block form: 0x10 gives a base
                // distance, 0x40 clear links to a sub-table, and anything else is invalid.
                if((op & 0x10) != 0)
                {
                    extraBits = op & 0xf;
                    copyDistance = table[i + 2];
                    state = 4;
                } else
                if((op & 0x40) == 0)
                {
                    lookupBits = op;
                    tableIndex = i / 3 + table[i + 2];
                } else
                {
                    state = 9;
                    frame.address = "invalid distance code";
                    inflateWindow.bitBuf = bitBuf;
                    inflateWindow.bitCount = bitCount;
                    frame.sequence = availIn;
                    frame.timestamp += inPos - frame.payloadOffset;
                    frame.payloadOffset = inPos;
                    inflateWindow.writePos = writePos;
                    return inflateWindow.flush(frame, -3);
                }
                break;

            case 4: // '\004'
                op = extraBits;
                do
                {
                    if(bitCount >= op)
                        break;
                    if(availIn == 0)
                    {
                        inflateWindow.bitBuf = bitBuf;
                        inflateWindow.bitCount = bitCount;
                        frame.sequence = availIn;
                        frame.timestamp += inPos - frame.payloadOffset;
                        frame.payloadOffset = inPos;
                        inflateWindow.writePos = writePos;
                        return inflateWindow.flush(frame, nbytes);
                    }
                    nbytes = 0;
                    availIn--;
                    bitBuf |= (frame.payload[inPos++] & 0xff) << bitCount;
                    bitCount += 8;
                } while(true);
                // Base distance plus extra bits gives the full distance back from writePos.
                copyDistance += bitBuf & maskTable[op];
                bitBuf >>= op;
                bitCount -= op;
                state = 5;
                // fall through

            case 5: // '\005'
                int copyFrom;
                // Wrap the source into the window; for example, windowSize 32768, writePos 10 and
                // distance 30 give -20, then 32748. It is recomputed on each entry to state 5, so
                // a copy resumed after a return still starts at the right byte.
                for(copyFrom = writePos - copyDistance; copyFrom < 0; copyFrom += inflateWindow.windowSize);
                // Copies one byte at a time, because when the distance is shorter than the length
                // the source reads bytes this loop just wrote, and either position can wrap.
                while(copyRemaining != 0) 
                {
                    if(space == 0)
                    {
                        // The write position reached the window end and the reader has moved off
                        // 0, so writing wraps to the start.
                        if(writePos == inflateWindow.windowSize && inflateWindow.readPos != 0)
                        {
                            writePos = 0;
                            space = writePos >= inflateWindow.readPos ? inflateWindow.windowSize - writePos : (inflateWindow.readPos - writePos) - 1;
                        }
                        if(space == 0)
                        {
                            // No space even after wrapping: flush drains the window, which can
                            // move readPos and writePos, so space is recomputed and the wrap check
                            // repeated.
                            inflateWindow.writePos = writePos;
                            nbytes = inflateWindow.flush(frame, nbytes);
                            writePos = inflateWindow.writePos;
                            space = writePos >= inflateWindow.readPos ? inflateWindow.windowSize - writePos : (inflateWindow.readPos - writePos) - 1;
                            if(writePos == inflateWindow.windowSize && inflateWindow.readPos != 0)
                            {
                                writePos = 0;
                                space = writePos >= inflateWindow.readPos ? inflateWindow.windowSize - writePos : (inflateWindow.readPos - writePos) - 1;
                            }
                            // Still full: return with copyRemaining and copyDistance kept, so the
                            // next call continues the copy.
                            if(space == 0)
                            {
                                inflateWindow.bitBuf = bitBuf;
                                inflateWindow.bitCount = bitCount;
                                frame.sequence = availIn;
                                frame.timestamp += inPos - frame.payloadOffset;
                                frame.payloadOffset = inPos;
                                inflateWindow.writePos = writePos;
                                return inflateWindow.flush(frame, nbytes);
                            }
                        }
                    }
                    inflateWindow.buffer[writePos++] = inflateWindow.buffer[copyFrom++];
                    space--;
                    // The source wraps at the window end independently of the write position.
                    if(copyFrom == inflateWindow.windowSize)
                        copyFrom = 0;
                    copyRemaining--;
                }
                state = 0;
                break;

            case 6: // '\006'
                // Same space handling as the copy loop: wrap, then flush, then return in state 6
                // with the literal kept if the window is still full.
                if(space == 0)
                {
                    if(writePos == inflateWindow.windowSize && inflateWindow.readPos != 0)
                    {
                        writePos = 0;
                        space = writePos >= inflateWindow.readPos ? inflateWindow.windowSize - writePos : (inflateWindow.readPos - writePos) - 1;
                    }
                    if(space == 0)
                    {
                        inflateWindow.writePos = writePos;
                        nbytes = inflateWindow.flush(frame, nbytes);
                        writePos = inflateWindow.writePos;
                        space = writePos >= inflateWindow.readPos ? inflateWindow.windowSize - writePos : (inflateWindow.readPos - writePos) - 1;
                        if(writePos == inflateWindow.windowSize && inflateWindow.readPos != 0)
                        {
                            writePos = 0;
                            space = writePos >= inflateWindow.readPos ? inflateWindow.windowSize - writePos : (inflateWindow.readPos - writePos) - 1;
                        }
                        if(space == 0)
                        {
                            inflateWindow.bitBuf = bitBuf;
                            inflateWindow.bitCount = bitCount;
                            frame.sequence = availIn;
                            frame.timestamp += inPos - frame.payloadOffset;
                            frame.payloadOffset = inPos;
                            inflateWindow.writePos = writePos;
                            return inflateWindow.flush(frame, nbytes);
                        }
                    }
                }
                nbytes = 0;
                inflateWindow.buffer[writePos++] = (byte)literal;
                space--;
                state = 0;
                break;

            case 7: // '\007'
                // Return one whole unused byte from the bit buffer to the input, so reading after
                // this block resumes at that byte.
                if(bitCount > 7)
                {
                    bitCount -= 8;
                    availIn++;
                    inPos--;
                }
                inflateWindow.writePos = writePos;
                // Flush the block's output. If the window is not empty afterwards, return and stay
                // in state 7, so a later call flushes again before the block counts as done.
                nbytes = inflateWindow.flush(frame, nbytes);
                writePos = inflateWindow.writePos;
                if(inflateWindow.readPos != inflateWindow.writePos)
                {
                    inflateWindow.bitBuf = bitBuf;
                    inflateWindow.bitCount = bitCount;
                    frame.sequence = availIn;
                    frame.timestamp += inPos - frame.payloadOffset;
                    frame.payloadOffset = inPos;
                    inflateWindow.writePos = writePos;
                    return inflateWindow.flush(frame, nbytes);
                }
                // State 8 reports end of block on this and every later call until configure resets
                // the state.
                state = 8;
                // fall through

            case 8: // '\b'
                inflateWindow.bitBuf = bitBuf;
                inflateWindow.bitCount = bitCount;
                frame.sequence = availIn;
                frame.timestamp += inPos - frame.payloadOffset;
                frame.payloadOffset = inPos;
                inflateWindow.writePos = writePos;
                return inflateWindow.flush(frame, INFLATE_GOTO_NEXT_BLOCK);

            case 9: // '\t'
                // Error state: report -3 each time it is entered.
                inflateWindow.bitBuf = bitBuf;
                inflateWindow.bitCount = bitCount;
                frame.sequence = availIn;
                frame.timestamp += inPos - frame.payloadOffset;
                frame.payloadOffset = inPos;
                inflateWindow.writePos = writePos;
                return inflateWindow.flush(frame, -3);
            }
        while(true);
    }

    // Decodes codes directly while at least 258 bytes of output space and 10 input bytes remain
    private int inflateFast(int litBits, int distBits, int litTree[], int litTreeIndex, int distTree[], int distTreeIndex, InflateWindow inflateWindow, Frame frame)
    {
        int inPos = frame.payloadOffset;
        int availIn = frame.sequence;
        int bitBuf = inflateWindow.bitBuf;
        int bitCount = inflateWindow.bitCount;
        int writePos = inflateWindow.writePos;
        // Free contiguous space, computed as in inflate.
        int space = writePos < inflateWindow.readPos ? inflateWindow.readPos - writePos - 1 : inflateWindow.windowSize - writePos;
        // Masks for the root-table lookups of each code kind.
        int litMask = maskTable[litBits];
        int distMask = maskTable[distBits];
        do
        {
            // Refill to at least 20 bits: a literal/length code of up to 15 bits plus up to 5
            // extra length bits. There is no input check here; the 10-byte loop condition covers
            // it.
            while(bitCount < 20)
            {
                availIn--;
                bitBuf |= (frame.payload[inPos++] & 0xff) << bitCount;
                bitCount += 8;
            }
            int index = bitBuf & litMask;
            int entry = (litTreeIndex + index) * 3;
            int op = litTree[entry];
            // A literal found in the root table is written at once, and continue goes straight to
            // the loop condition.
            if(op == 0)
            {
                bitBuf >>= litTree[entry + 1];
                bitCount -= litTree[entry + 1];
                inflateWindow.buffer[writePos++] = (byte)litTree[entry + 2];
                space--;
                continue;
            }
            // Walks sub-table links until the entry is a length, a literal, end of block or
            // invalid.
            do
            {
                bitBuf >>= litTree[entry + 1];
                bitCount -= litTree[entry + 1];
                if((op & 0x10) != 0)
                {
                    op &= 0xf;
                    // Length is the base from the entry plus op extra bits.
                    int length = litTree[entry + 2] + (bitBuf & maskTable[op]);
                    bitBuf >>= op;
                    bitCount -= op;
                    // Refill to at least 15 bits for the distance code.
                    while(bitCount < 15)
                    {
                        availIn--;
                        bitBuf |= (frame.payload[inPos++] & 0xff) << bitCount;
                        bitCount += 8;
                    }
                    index = bitBuf & distMask;
                    entry = (distTreeIndex + index) * 3;
                    op = distTree[entry];
                    do
                    {
                        bitBuf >>= distTree[entry + 1];
                        bitCount -= distTree[entry + 1];
                        if((op & 0x10) != 0)
                        {
                            op &= 0xf;
                            // Distance extra bits can exceed what is left after the distance code,
                            // so the buffer is topped up again here.
                            while(bitCount < op)
                            {
                                availIn--;
                                bitBuf |= (frame.payload[inPos++] & 0xff) << bitCount;
                                bitCount += 8;
                            }
                            int distance = distTree[entry + 2] + (bitBuf & maskTable[op]);
                            bitBuf >>= op;
                            bitCount -= op;
                            // Space is charged for the whole match before the bytes are written.
                            space -= length;
                            int copyFrom;
                            // No wrap: the first two bytes are copied apart from the rest. When
                            // the distance is 1 they go byte by byte, so the second repeats the
                            // first; otherwise arraycopy moves both.
                            if(writePos >= distance)
                            {
                                copyFrom = writePos - distance;
                                if(writePos - copyFrom > 0 && 2 > writePos - copyFrom)
                                {
                                    inflateWindow.buffer[writePos++] = inflateWindow.buffer[copyFrom++];
                                    inflateWindow.buffer[writePos++] = inflateWindow.buffer[copyFrom++];
                                    length -= 2;
                                } else
                                {
                                    System.arraycopy(inflateWindow.buffer, copyFrom, inflateWindow.buffer, writePos, 2);
                                    writePos += 2;
                                    copyFrom += 2;
                                    length -= 2;
                                }
                            } else
                            {
                                // The source lies before the window start and wraps toward its
                                // end. tail is what remains up to the end; for example, windowSize
                                // 32768, writePos 5 and distance 20 give copyFrom 32753 and tail
                                // 15, so a 30-byte match takes 15 bytes from the end and 15 from
                                // position 0.
                                copyFrom = writePos - distance;
                                do
                                    copyFrom += inflateWindow.windowSize;
                                while(copyFrom < 0);
                                int tail = inflateWindow.windowSize - copyFrom;
                                if(length > tail)
                                {
                                    length -= tail;
                                    if(writePos - copyFrom > 0 && tail > writePos - copyFrom)
                                    {
                                        do
                                            inflateWindow.buffer[writePos++] = inflateWindow.buffer[copyFrom++];
                                        while(--tail != 0);
                                    } else
                                    {
                                        System.arraycopy(inflateWindow.buffer, copyFrom, inflateWindow.buffer, writePos, tail);
                                        writePos += tail;
                                    }
                                    copyFrom = 0;
                                }
                            }
                            // When the source trails the destination by less than the length,
                            // bytes are copied one at a time so each written byte can be read
                            // again; for example, distance 3 and length 9 repeat a 3-byte pattern
                            // three times. arraycopy copies as if through a temporary array and
                            // would not repeat the pattern.
                            if(writePos - copyFrom > 0 && length > writePos - copyFrom)
                            {
                                do
                                    inflateWindow.buffer[writePos++] = inflateWindow.buffer[copyFrom++];
                                while(--length != 0);
                            } else
                            {
                                System.arraycopy(inflateWindow.buffer, copyFrom, inflateWindow.buffer, writePos, length);
                                writePos += length;
                            }
                            break;
                        }
                        if((op & 0x40) != 0)
                        {
                            frame.address = "invalid distance code";
                            // Return whole bytes left in the bit buffer, but no more than this
                            // call read. For example, bitCount 19 with 5 bytes read gives back 2
                            // bytes and leaves bitCount 3.
                            int unused = frame.sequence - availIn;
                            unused = bitCount >> 3 < unused ? bitCount >> 3 : unused;
                            availIn += unused;
                            inPos -= unused;
                            bitCount -= unused << 3;
                            inflateWindow.bitBuf = bitBuf;
                            inflateWindow.bitCount = bitCount;
                            frame.sequence = availIn;
                            frame.timestamp += inPos - frame.payloadOffset;
                            frame.payloadOffset = inPos;
                            inflateWindow.writePos = writePos;
                            return -3;
                        }
                        // Distance sub-table: the next entry is found from the stored offset plus
                        // the next op bits, relative to distTreeIndex.
                        index += distTree[entry + 2];
                        index += bitBuf & maskTable[op];
                        entry = (distTreeIndex + index) * 3;
                        op = distTree[entry];
                    } while(true);
                    break;
                }
                if((op & 0x40) == 0)
                {
                    // Literal/length sub-table link, handled the same way as for distances.
                    index += litTree[entry + 2];
                    index += bitBuf & maskTable[op];
                    entry = (litTreeIndex + index) * 3;
                    op = litTree[entry];
                    // A literal in a sub-table ends this code; break leaves the inner loop and
                    // reaches the outer loop condition.
                    if(op == 0)
                    {
                        bitBuf >>= litTree[entry + 1];
                        bitCount -= litTree[entry + 1];
                        inflateWindow.buffer[writePos++] = (byte)litTree[entry + 2];
                        space--;
                        break;
                    }
                } else
                if((op & 0x20) != 0)
                {
                    // End of block: return unused bytes and report 1 so inflate enters state 7.
                    int unused = frame.sequence - availIn;
                    unused = bitCount >> 3 < unused ? bitCount >> 3 : unused;
                    availIn += unused;
                    inPos -= unused;
                    bitCount -= unused << 3;
                    inflateWindow.bitBuf = bitBuf;
                    inflateWindow.bitCount = bitCount;
                    frame.sequence = availIn;
                    frame.timestamp += inPos - frame.payloadOffset;
                    frame.payloadOffset = inPos;
                    inflateWindow.writePos = writePos;
                    return INFLATE_GOTO_NEXT_BLOCK;
                } else
                {
                    frame.address = "invalid literal/length code";
                    int unused = frame.sequence - availIn;
                    unused = bitCount >> 3 < unused ? bitCount >> 3 : unused;
                    availIn += unused;
                    inPos -= unused;
                    bitCount -= unused << 3;
                    inflateWindow.bitBuf = bitBuf;
                    inflateWindow.bitCount = bitCount;
                    frame.sequence = availIn;
                    frame.timestamp += inPos - frame.payloadOffset;
                    frame.payloadOffset = inPos;
                    inflateWindow.writePos = writePos;
                    return -3;
                }
            } while(true);
        } while(space >= 258 && availIn >= 10);
        // Normal exit once space or input falls below the fast-path limits: return unused whole
        // bytes and report 0 so inflate continues in its byte-checking states.
        int unused = frame.sequence - availIn;
        unused = bitCount >> 3 < unused ? bitCount >> 3 : unused;
        availIn += unused;
        inPos -= unused;
        bitCount -= unused << 3;
        inflateWindow.bitBuf = bitBuf;
        inflateWindow.bitCount = bitCount;
        frame.sequence = availIn;
        frame.timestamp += inPos - frame.payloadOffset;
        frame.payloadOffset = inPos;
        inflateWindow.writePos = writePos;
        return 0;
    }
}
