/*
 * A mutable record of fields with no methods; callers read and write the fields directly.
 */
package unnamed;

public final class Frame {
    Adler32Checksum buffer = new Adler32Checksum();
    public String address;
    public long sessionId;
    public byte[] payload;
    public int payloadOffset;
    public long timestamp;
    public int sequence;
    public int flags;
    public byte[] key;
    public int retries;
    public long deadline;
    InflateEngine listener;
}
