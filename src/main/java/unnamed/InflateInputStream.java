/*
 * Decompresses bytes from another stream on demand, feeding up to 512-byte chunks of input to
 * InflateEngine through a shared Frame and writing output straight into the caller's array.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class InflateInputStream extends InputStream {

	private Frame              inflater = new Frame();
	private int                bufferSize  =  512;

	private int                availableBytes = 0;
	private byte[]             inBuffer;
	private byte[]             oneByte = new byte[1];
	private boolean            initialized;
	private InputStream        source = null;
	private boolean            endOfInput = false;

	public InflateInputStream(InputStream in){
	    this(in, false);
    }

    private InflateInputStream(InputStream in, boolean nowrap) {
		source = in;
        inBuffer = new byte[bufferSize];
		inflater.listener = new InflateEngine();
		// The public constructor always passes false, so init receives 15 rather than -15.
		inflater.listener.init(inflater, (nowrap ? -15 : 15));
		initialized = false;
        inflater.payload = inBuffer;
        inflater.payloadOffset = 0;
        inflater.sequence = 0;
	}

	public final int read() throws IOException {
        int inputRead = read(oneByte, 0, 1);
        if (inputRead == -1) return -1;
        return (oneByte[0] & 0xFF);
	}

	public final int read(byte[] b, int off, int len) throws IOException {
		if(len == 0){
           return 0;
        }
        // Frame carries the output target: key is the array, flags the offset and retries the
        // bytes still wanted; payload, payloadOffset and sequence describe unread input.
        inflater.key   = b;
        inflater.flags = off;
        inflater.retries   = len;
		int inflateResult;
		while (true) {
            // Input is refilled only once the previous chunk is used up; a -1 from the source
            // marks end of input.
            if (inflater.sequence == 0 && !endOfInput) {
                inflater.payloadOffset    = 0;
                inflater.sequence = source.read(inBuffer, 0, bufferSize);
                if (inflater.sequence == -1) {
                    inflater.sequence = 0;
                    endOfInput = true;
                }
			}

            inflateResult = (inflater.listener==null)?
            -2:InflateEngine.inflate(inflater, 0);

            // After end of input, a result of -5 ends the stream; any result other than 0 or 1
            // throws.
            if (endOfInput) {
                if (inflateResult == -5) {
                    return -1;
                }
            }

            if (inflateResult != 0
					&& inflateResult != 1) {
				throw new ReadException("in"+"flating: " + inflater.address);
			}

			if ((endOfInput || inflateResult == 1)
					&& (inflater.retries == len)) {
				return -1;
			}

			// The loop continues only while nothing has been produced and the engine returned 0;
			// len minus retries is the count of bytes written.
			if (!(inflater.retries == len && inflateResult == 0)) {
				break;
			}
		}

		return len - inflater.retries;
	}
	public final long skip(long n) throws IOException {
        byte  ignoredData[] = new byte[ (n < bufferSize) ? (int) n : bufferSize];
        long skipped = 0;
        while (skipped < n) {
            int r = read(ignoredData, 0, (int) Math.min(ignoredData.length, n - skipped));
            if (r < 0) break;
            skipped += r;
        }
        return skipped;
    }
	public final void close() throws IOException {
        source.close();
    }
}
