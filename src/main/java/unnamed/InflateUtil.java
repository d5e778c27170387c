/*
 * Decompresses a byte array through InflateInputStream into a buffer twice the size hint, then
 * returns a trimmed copy, or null if any exception occurs.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public final class InflateUtil {

	/**
	 * 字节数组解压缩
	 */
	public static byte[] inflate(byte[] buffer, int inflatebufsize) {
		try {

			byte[] result = new byte[inflatebufsize << 1];
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			InflateInputStream decompressor = new InflateInputStream(bais);

			int curlen;
			int offset = 0;
			while ((curlen = decompressor.read(result, offset, offset + 1024)) != -1) {
				offset += curlen;
			}
			// Copying out only offset bytes drops the unused tail of the oversized buffer.
			byte[] newbuf = new byte[offset];
			System.arraycopy(result, 0, newbuf, 0, offset);

			decompressor.close();
			bais.close();
			return newbuf;
		} catch (Exception e) {
		}
		return null;
	}

}
