/*
 * Frames a list of payloads into one byte array and parses such arrays back. Each record is a
 * 4-byte CRC over the rest of the record, then a compression flag byte, a method byte, timestamp,
 * extra, data size, data length and the data. Method 12 payloads are also wrapped: a 16-byte
 * digest, salt, flag and two sizes are placed before the data, it is padded to a multiple of 16,
 * and the result is encrypted with the static key. Key, salt and lastTimestamp are static and
 * shared, so setKey must come before method 12 records are packed or unpacked, and pack stamps
 * records with the timestamp of the last unpacked record.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class Packet {

    private static byte cryptKey[];
    private static int salt;
    /**
     * Written by unpack and copied into every record pack writes.
     */
    private static int lastTimestamp;
    private static final Random random = new Random();
    private int method;
    private int compressionFlag;
    private int timestamp;
    private int extra;
    private int dataSize;
    private byte data[];

    public static void setKey(byte key[], int salt) {
        cryptKey = key;
        Packet.salt = salt;
    }

    public static void reset() {
        cryptKey = null;
        salt = 0;
        lastTimestamp = 0;
    }

    private Packet() {
    }

    /**
     * Method 12 selects the digest-and-encrypt wrapping in pack.
     */
    public Packet(byte data[]) {
        this(12, data);
    }

    public Packet(int method, byte data[]) {
        this.method = method;
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    public static byte[] pack(Packet packets[]) {
        DataBuffer dataOut = new DataBuffer();
        // The salt advances once per call and is shared by every packet in that call.
        salt++;
        for (int j = 0; j < packets.length; j++) {
            Packet p = packets[j];
            if (p.method == 12) {
                byte data[] = p.data;
                DataBuffer dataOut2 = new DataBuffer();
                // Reserve 16 bytes for the digest, patched in once the rest is written.
                dataOut2.skip(16);
                dataOut2.writeInt(salt);
                dataOut2.writeByte(0);
                dataOut2.writeInt(data.length);
                dataOut2.writeInt(data.length);
                dataOut2.writeBytes(data);
                // 13 is the salt, flag and two length fields. Padding rounds up to a multiple of
                // 16; for example, 20 data bytes give size 33, so 15 bytes are skipped to reach
                // 48.
                int size = 13 + data.length;
                if (size % 16 != 0)
                    dataOut2.skip(((size / 16 + 1) << 4) - size);
                // The digest covers everything after its own 16-byte slot.
                byte hash[] = Md5.digest(dataOut2.copyFrom(16));
                dataOut2.patchBytes(0, hash);
                data = Crypto.encrypt(dataOut2.toByteArray(), cryptKey);
                // The packet's data is replaced by the encrypted bytes.
                p.data = data;
            }
            p.timestamp = lastTimestamp;
            p.dataSize = p.data.length;
            int start = dataOut.getPosition();
            dataOut.skip(4);
            dataOut.writeByte(p.compressionFlag);
            dataOut.writeByte(p.method);
            dataOut.writeInt(p.timestamp);
            dataOut.writeInt(p.extra);
            dataOut.writeInt(p.dataSize);
            dataOut.writeInt(p.data.length);
            dataOut.writeBytes(p.data);
            // The CRC covers everything written after its slot, up to the end of this record.
            dataOut.patchInt(start, Crc32.crc32(dataOut.copyFrom(start + 4)));
        }

        return dataOut.toByteArray();
    }

    /**
     * Returns null if a length is out of range, a CRC or digest does not match, or a size is
     * negative; otherwise it returns every record up to the end of the buffer.
     */
    public static Packet[] unpack(byte pkt[]) {
        DataBuffer dataIn = new DataBuffer(pkt);
        Vector v = new Vector(1);
        do {
            Packet p = new Packet();
            int crc = dataIn.readInt();
            int offset = dataIn.getPosition();
            p.compressionFlag = dataIn.readByte();
            p.method = dataIn.readByte();
            p.timestamp = dataIn.readInt();
            p.extra = dataIn.readInt();
            p.dataSize = dataIn.readInt();
            int dataLength = dataIn.readInt();
            if (dataLength < 0 || dataLength > pkt.length - dataIn.getPosition()) return null;
            byte data[] = dataIn.readBytes(dataLength);
            int length = dataIn.getPosition() - offset;
            int crc2 = Crc32.crc32(dataIn.copyRange(offset, length));
            if (crc2 != crc) return null;
            lastTimestamp = p.timestamp;
            // A nonzero flag means the data is inflated to dataSize bytes before any decryption.
            if (p.compressionFlag != 0) {
                if (p.dataSize < 0) return null;
                data = InflateUtil.inflate(data, p.dataSize);
            }
            if (p.method == 12) {
                data = Crypto.decrypt(data, cryptKey);
                DataBuffer dataIn2 = new DataBuffer(data);
                byte hash[] = dataIn2.readBytes(16);
                // After decryption, the first 16 bytes must match the digest of the rest; then the
                // salt is skipped and the inner flag and sizes are read.
                if (!arraysEqual(hash, Md5.digest(dataIn2.copyFrom(16)))) return null;
                dataIn2.readInt();
                int ofs = dataIn2.readByte();
                int ds = dataIn2.readInt();
                int innerLength = dataIn2.readInt();
                if (innerLength < 0 || innerLength > data.length - dataIn2.getPosition()) return null;
                data = dataIn2.readBytes(innerLength);
                if (ofs != 0) {
                    if (ds < 0) return null;
                    data = InflateUtil.inflate(data, ds);
                }
            }
            p.data = data;
            v.addElement(p);
        } while (dataIn.hasRemaining());
        Packet packets[] = new Packet[v.size()];
        for (int i = 0; i < packets.length; i++)
            packets[i] = (Packet) v.elementAt(i);

        return packets;
    }

    public static boolean arraysEqual(byte arr1[], byte arr2[]) {
        for (int j = 0; j < arr1.length; j++)
            if (arr1[j] != arr2[j]) return false;

        return true;
    }

    public static int randomId() {
        // For example, 123456789 becomes 3456789 after the modulo, then 13456789.
        int rand = Math.abs(random.nextInt());
        if (rand >= 10000000) rand %= 10000000;
        if (rand <= 10000000) rand += 10000000;
        return rand;
    }

    public static byte[] randomBytes(int length) {
        // Fills 16 bytes, each taken from a random int reduced modulo 256.
        byte data[] = new byte[16];
        for (int i = 0; i < 16; i++)
            data[i] = (byte) (Math.abs(random.nextInt()) % 256);

        return data;
    }

    public static byte[] keyFromString(String key, int length) {
        // Takes the UTF-8 bytes of the string, truncated to 20 bytes or left zero-filled up to 20.
        byte bytes[] = DataBuffer.encodeUtf8(key);
        byte keyBytes[] = new byte[20];
        System.arraycopy(bytes, 0, keyBytes, 0, Math.min(bytes.length, 20));
        return keyBytes;
    }

}
