/*
 * Holds one decoded server reply. setType must be called before load, because load chooses the
 * decoder from the type. Types 998/999 keep the raw bytes, and 1902/1904 are decoded into
 * ItemParser items. Types above 10000 become Packet objects, and all other types are parsed as a
 * chain of framed records. The records go into a table keyed by the decimal string of the record
 * id, with each record's flag kept in a parallel table. getRecord reads that table and, for flag
 * 2, passes three ids through ct.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class ResponseData {

    private Hashtable records = new Hashtable();
    private Hashtable recordFlags = new Hashtable();
    private byte[] rawData;
    public int dataType;

    private int type;
    private int state;

    public String title = null;
    public String subtitle = "";

    private ItemParser[] cyItems;
    private Packet[] foItems;

    /**
     * state is set to 1 after item or packet decoding and to 0 after record parsing. Types 998/999
     * leave it unchanged.
     */
    public final void load(byte[] data) {
        switch (type) {
            case 999:
            case 998:
                rawData = data;
                return;
            case 1902:
                cyItems = ItemParser.decodeItems(data);
                state = 1;
                return;
            case 1904:
                cyItems = ItemParser.decodeItems(data);
                state = 1;
                return;
            default:
                if (type > 10000) {
                    foItems = Packet.unpack(data);
                    state = 1;
                } else {
                    parse(data, true);
                    state = 0;
                }
                return;
        }
    }

    /**
     * Frame layout: an unsigned short id, an unsigned short flag, a body, then '}' to end or ':'
     * when another frame follows. An IOException is printed and parsing stops, but frames already
     * stored stay in the table.
     */
    private void parse(byte[] data, boolean skipToStart) {
        DataReader reader = new DataReader(data);
        try {
            int i;
            while (skipToStart) {
                // Only the first frame skips ahead to a '{' or ':' byte. Running out of data (-1)
                // before one is found aborts parsing.
                if ((i = reader.readByte()) == -1) {
                    throw new IOException(" DATA");
                } else if (i == '{' || i == ':') {
                    break;
                }
            }
            i = reader.readUnsignedShort();
            int flag = reader.readUnsignedShort();
            // Bit 3 of the flag selects an int length prefix for the body. For example, flag 8
            // gives (8>>>3)&1 = 1, while flag 2 gives 0 and the other length-prefixed read.
            int recordType = (flag >>> 3) & (byte) 1;
            byte[] recordData;
            if (recordType == 1) {
                recordData = reader.readIntLengthBytes();
            } else {
                recordData = reader.readLengthPrefixedBytes();
            }
            byte endMark;
            if ((endMark = (byte) reader.readByte()) == '}') {
                // A frame with id 0 is read but never stored.
                if (i != 0) {
                    store(i, recordData, flag);
                }
            } else if (endMark == ':') {
                if (i != 0) {
                    store(i, recordData, flag);
                }
                byte[] nextData = reader.readRemaining();
                // Each further frame is parsed by recursion on the remaining bytes, so the stack
                // depth grows by one per frame.
                parse(nextData, false);
            } else {
                throw new IOException("BAD DATA");
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    private void store(int key, byte[] value, int flag) {
        byte[] dup;
        // A second record 2955 is stored under 2002955 so it does not replace the first. A third
        // would overwrite 2002955, and repeats of any other id replace the earlier entry.
        if ((key == 2955) && ((dup = (byte[]) records.get(String.valueOf(key))) != null)) {
            key += 2000000;
            records.put(String.valueOf(key), value);
            recordFlags.put(String.valueOf(key), String.valueOf(flag));
        } else {
            records.put(String.valueOf(key), value);
            recordFlags.put(String.valueOf(key), String.valueOf(flag));
        }
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    public final int getState() {
        return state;
    }

    public final byte[] getRecord(int key) {
        byte[] record = (byte[]) records.get(Integer.toString(key));
        // Only records with flag 2 and ids 2933, 2942 or 2944 go through ct. Any exception there
        // makes the result null.
        if (getRecordFlag(key) == 2) {
            try {
                switch (key) {
                    case 2933:
                        record = ct.c(record);
                        break;
                    case 2942:
                        record = ct.a(record);
                        break;
                    case 2944:
                        record = ct.b(record);
                        break;
                }
            } catch (Exception exception) {
                record = null;
            }
        }
        return record;
    }

    public final int getRecordFlag(int key) {
        String flag = (String) recordFlags.get(Integer.toString(key));
        // An id that was never stored reads as flag 0.
        return (flag == null) ? 0 : Integer.parseInt(flag);
    }

    public final byte[] getRawData() {
        return rawData;
    }

    public final ItemParser[] getCyItems() {
        return cyItems;
    }

    public final Packet[] getFoItems() {
        return foItems;
    }
}
