/*
 * Builds a byte array in memory by appending values in little-endian order. Strings and byte
 * arrays get a two-byte length prefix, and string lists get a two-byte count. Each write goes
 * through a DataOutputStream over a ByteArrayOutputStream. toBytes returns what has been written
 * so far, and close releases and drops both streams, so toBytes must be called before close.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 以小端字节序写入数据的 byte[] 构建工具
 */
public final class ByteWriter {
    /**
     * Internal buffer storing the data produced by the serializer.
     */
    private ByteArrayOutputStream buffer;

    /**
     * Output stream wrapping the buffer to allow writing primitive data types.
     */
    private DataOutputStream data;

    /**
     * Only read back through getVersion; no write method changes its output based on it.
     */
    private int version;

    public ByteWriter(int version) {
        buffer = new ByteArrayOutputStream();
        data = new DataOutputStream(buffer);
        this.version = version;
    }

    public ByteWriter(int version, boolean flag) {
        buffer = new ByteArrayOutputStream();
        data = new DataOutputStream(buffer);
        this.version = 0;
    }

    public ByteWriter() {
        buffer = new ByteArrayOutputStream();
        data = new DataOutputStream(buffer);
        this.version = 0;
    }

    /**
     * Writes only the low 8 bits of v. An IOException here, as in the other fixed-width writers,
     * is rethrown as an unchecked RuntimeException without the cause.
     */
    public void writeByte(int v) {
        try {
            data.writeByte(v);
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /**
     * Low byte first: writeShort(0x1234) emits 0x34 then 0x12. Bits above 16 are dropped, so
     * lengths over 65535 wrap.
     */
    public void writeShort(int v) {
        try {
            data.write(v & 0xFF);
            data.write(v >>> 8 & 0xFF);
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /**
     * Four bytes, least significant first: writeInt(1) emits 01 00 00 00. The top byte needs no
     * mask because >>> 24 leaves only 8 bits.
     */
    public void writeInt(int v) {
        try {
            data.write(v & 0xFF);
            data.write(v >>> 8 & 0xFF);
            data.write(v >>> 16 & 0xFF);
            data.write(v >>> 24);
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    public void writeLong(long v) {
        try {
            data.write((int)(v & 0xFF));
            data.write((int)(v >>> 8 & 0xFF));
            data.write((int)(v >>> 16 & 0xFF));
            data.write((int)(v >>> 24 & 0xFF));
            data.write((int)(v >>> 32 & 0xFF));
            data.write((int)(v >>> 40 & 0xFF));
            data.write((int)(v >>> 48 & 0xFF));
            data.write((int)(v >>> 56 & 0xFF));
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /**
     * The prefix counts UTF-8 bytes, not characters, so "é" becomes length 2 followed by two
     * bytes. Exceptions are swallowed, and a null v writes nothing at all, not even a prefix.
     */
    public void writeString(String v) {
        try {
            byte[] fit = v.getBytes("UTF-8");
            writeShort(fit.length);
            data.write(fit);
        } catch (Exception e) {
            return;
        }
    }

    public void writeStrings(String[] v) {
        writeShort(v.length);
        for (int i = 0; i < v.length; i++) {
            writeString(v[i]);
        }
    }

    /**
     * Two-byte length, then each byte through writeByte.
     */
    public void writeBytes(byte[] v) {
        writeShort(v.length);
        for (int i = 0; i < v.length; i++) {
            writeByte(v[i]);
        }
    }

    public int getVersion() {
        return version;
    }

    public byte[] toBytes() {
        return buffer.toByteArray();
    }

    /**
     * Every element must be a String, or the cast throws ClassCastException.
     */
    public void writeVector(Vector v) {
        int len = v.size();

        writeShort(len);

        for (int i = 0; i < len; i++) {
            String s = (String) v.elementAt(i);
            writeString(s);
        }
    }

    /**
     * Same count prefix as writeVector, but elements are written from the last index to the first.
     */
    public void writeVectorReversed(Vector v) {
        int len = v.size();

        writeShort(len);

        for (int i = len - 1; i >= 0; --i) {
            String s = (String) v.elementAt(i);
            writeString(s);
        }
    }

    /**
     * Closes the wrapper before the buffer and nulls both. Later writes then fail inside their try
     * and surface as RuntimeException, and toBytes throws NullPointerException.
     */
    public void close() {
        try {
            if (data != null) {
                data.close();
            }

            if (buffer != null) {
                buffer.close();
            }

            data = null;
            buffer = null;
        } catch (IOException e) {
            return;
        }
    }
}
