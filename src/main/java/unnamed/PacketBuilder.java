package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * 请求包构造与缓存。
 * 由字段列表创建时序列化四种变体：
 *   packet          — 标准请求
 *   timedPacket     — 附加 2945 字段的请求
 *   secondaryPacket — 附加 2948 字段(searchText)的请求
 *   sessionPacket   — 附加 2600 字段("SH000001")的请求
 * 选择逻辑在 selectPacket() 中按优先级排列。
 */
public final class PacketBuilder {

    // --- Cached serialized packets ---
    public byte[] packet;
    public byte[] timedPacket;
    public byte[] secondaryPacket;
    public byte[] sessionPacket;

    public int mode;

    public int variant;
    public String label;
    public String suffix;
    public int kind; // 0=field list, 1=ItemParser batch, 2=string, 3=Packet batch

    private Vector items;

    public PacketBuilder() {
        packet = null;
        timedPacket = null;
        secondaryPacket = null;
        sessionPacket = null;
        mode = 0;
    }

    // ----------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------

    public PacketBuilder(ByteWriter b) {
        Vector v = new Vector();
        v.addElement(b);
        packet = serialize(v);
    }

    public PacketBuilder(ByteWriter b, int v) {
        Vector vec = new Vector();
        vec.addElement(b);
        configure(vec, v);
    }

    public PacketBuilder(ByteWriter[] arr, int v) {
        Vector vec = new Vector();
        for (int i = 0; i < arr.length; i++) {
            vec.addElement(arr[i]);
        }
        configure(vec, v);
    }

    public PacketBuilder(Vector vec, int v) {
        configure(vec, v);
    }

    public PacketBuilder(String str, int k, int m) {
        kind = 2;
        label = str;
        suffix = null;
        variant = k;
        mode = m;
    }

    public PacketBuilder(String str, int k, int m, String sfx) {
        kind = 2;
        label = str;
        suffix = sfx;
        variant = 999;
        mode = m;
    }

    // ----------------------------------------------------------------
    // Packet construction
    // ----------------------------------------------------------------

    private void configure(Vector items, int version) {
        this.items = items;

        // If lastRequestTime is set, prepend it
        if (version != 0x64 && AppState.lastRequestTime != 0L) {
            // Runs before the trailing entries are appended, so the timestamp entry always lands
            // at index 0 and every cached variant shares it.
            ByteWriter bw = new ByteWriter(0xb6d);
            bw.writeLong(AppState.lastRequestTime);
            items.insertElementAt(bw, 0);
        }

        // Version 0x64 (mode 100) gets no trailing state entries; selectPacket also keeps mode 100
        // on the plain packet.
        if (version != 0x64) {
            items.addElement(new ByteWriter(0x89f));
            // Selected index
            ByteWriter idx = new ByteWriter(0xb82);
            idx.writeInt(AppState.selectedIndex);
            items.addElement(idx);

            // Flag bit 11 of lastUpdateTime
            if ((AppState.lastUpdateTime >>> 11 & 1L) == 1L) {
                ByteWriter posW = new ByteWriter(0xb88);
                posW.writeInt(AppState.listPosition);
                items.addElement(posW);
            }
        }
        kind = 0;

        this.mode = version;
        // All four variants reuse the same ByteWriter objects, so each later copy must append to a
        // fresh array and never mutate an entry already in items.
        this.packet = serialize(items);

        // Timed version: same items + empty 2945 entry
        ByteWriter[] timedItems = new ByteWriter[items.size() + 1];
        for (int i = 0; i < items.size(); i++) {
            timedItems[i] = (ByteWriter) items.elementAt(i);
        }
        timedItems[timedItems.length - 1] = new ByteWriter(0xb81);
        this.timedPacket = serializeArray(timedItems);

        // Search version: items + 2948 entry with byte 2 and searchText
        if (AppState.searchText.length() > 10 && AppState.serverPort.length() < 2) {
            ByteWriter[] searchItems = new ByteWriter[items.size() + 1];
            for (int i = 0; i < items.size(); i++) {
                searchItems[i] = (ByteWriter) items.elementAt(i);
            }
            searchItems[searchItems.length - 1] = new ByteWriter(0xb84);
            searchItems[searchItems.length - 1].writeByte(2);
            searchItems[searchItems.length - 1].writeString(AppState.searchText);
            this.secondaryPacket = serializeArray(searchItems);
        }

        // Session version: items + 2600 entry with "SH000001"
        ByteWriter[] sessionItems = new ByteWriter[items.size() + 1];
        for (int i = 0; i < items.size(); i++) {
            sessionItems[i] = (ByteWriter) items.elementAt(i);
        }
        sessionItems[sessionItems.length - 1] = new ByteWriter(0xa28);
        sessionItems[sessionItems.length - 1].writeString("SH000001");
        // The zero short and zero int follow the string as fixed trailing fields of this entry.
        sessionItems[sessionItems.length - 1].writeShort(0);
        sessionItems[sessionItems.length - 1].writeInt(0);
        this.sessionPacket = serializeArray(sessionItems);
    }

    /**
     * Rebuild without the 2952 entry when flag bit 11 is set.
     */
    public final byte[] buildFilteredPacket() {
        if (items == null) return null;
        boolean flag = (AppState.lastUpdateTime >>> 11 & 1L) == 1L;
        if (!flag) {
            return packet;
        }
        // Rebuild with the 2952 entry excluded
        Vector filtered = new Vector();
        for (int i = 0; i < items.size(); i++) {
            ByteWriter bw = (ByteWriter) items.elementAt(i);
            // Entries are matched by their type value, so any other entry created with 0xb88 would
            // be dropped too.
            if (bw.getVersion() == 0xb88) continue;
            filtered.addElement(bw);
        }
        return serialize(filtered);
    }

    private byte[] serializeArray(ByteWriter[] arr) {
        Vector v = new Vector();
        for (int i = 0; i < arr.length; i++) {
            v.addElement(arr[i]);
        }
        return serialize(v);
    }

    /**
     * Serialize a Vector of ByteWriter into a buffer.
     *
     * Format per entry:
     *   2 bytes: type (LE short)
     *   1 byte:  type code (2 for types 2933, 2942, 2944, 2951, 0 otherwise)
     *   1 byte:  0x00
     *   2 bytes: data length (LE short)
     *   N bytes: data
     *
     * Entries separated by ':' (0x3A).
     * Whole buffer wrapped in '{' ... '}'.
     */
    private static byte[] serialize(Vector v) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            os.write('{');
            for (int i = 0; i < v.size(); i++) {
                ByteWriter bw = (ByteWriter) v.elementAt(i);
                // Type (2 bytes LE)
                os.write(bw.getVersion() & 0xff);
                // Type is written low byte first; for example 0xb82 goes out as 0x82, 0x0b.
                os.write((bw.getVersion() >>> 8) & 0xff);
                // Type code byte
                switch (bw.getVersion()) {
                    // These four types carry type code 2; every other type is written with 0.
                    case 0xb75:
                    case 0xb7e:
                    case 0xb80:
                    case 0xb87:
                        os.write(2);
                        break;
                    default:
                        os.write(0);
                        break;
                }
                // Zero byte
                os.write(0);
                // Data length (2 bytes LE)
                os.write(bw.toBytes().length & 0xff);
                // The length field is two bytes, so data beyond 65535 bytes gets a truncated
                // length while the full data is still written.
                os.write((bw.toBytes().length >>> 8) & 0xff);
                // Data
                os.write(bw.toBytes());
                // Separator
                if (i < v.size() - 1) os.write(':');
            }
            os.write('}');
            return os.toByteArray();
        } catch (Exception e) {
            // Any write failure yields null rather than a partial buffer, so callers must expect
            // null here.
            return null;
        }
    }

    // ----------------------------------------------------------------
    // Packet selection
    // ----------------------------------------------------------------

    /**
     * Select which cached packet to return based on current state.
     * Priority:
     *   1. kind == 1 or 3 -> packet
     *   2. every 5 minutes -> timedPacket
     *   3. every 5 minutes while searchText is set -> secondaryPacket
     *   4. every minute while refreshCount is 0 -> sessionPacket
     *   5. Default -> packet
     * Mode 100 never gets 2-4.
     */
    public final byte[] selectPacket() {
        // Batch, ItemParser and single-writer builders only ever fill packet, so the other variants
        // would be null for them.
        if (kind == 1 || kind == 3 || items == null) {
            return packet;
        }

        // Every 5 minutes
        if (mode != 100 && System.currentTimeMillis() - AppState.lastClickTime > 300000L) {
            // Resetting the timestamp on return makes each branch fire at most once per interval
            // across all builders, since the timers live in AppState.
            AppState.lastClickTime = System.currentTimeMillis();
            return timedPacket;
        }

        // Every 5 minutes, when searchText is set
        if (mode != 100 && System.currentTimeMillis() - AppState.sessionStart > 300000L
                && AppState.serverPort.length() < 2
                && AppState.searchText.length() > 10) {
            AppState.sessionStart = System.currentTimeMillis();
            return secondaryPacket;
        }

        // Every minute while refreshCount is 0, except modes 2200-2500
        if (AppState.refreshCount == 0 && mode != 100
                && System.currentTimeMillis() - AppState.startTime > 60000L
                && mode != 2200 && mode != 2300 && mode != 2400 && mode != 2500) {
            // The four excluded modes and mode 100 never receive the session entry.
            AppState.startTime = System.currentTimeMillis();
            return sessionPacket;
        }

        return packet;
    }

    // ----------------------------------------------------------------
    // Alternative constructors for batch encoding
    // ----------------------------------------------------------------

    public PacketBuilder(ItemParser[] arr, int k, int m) {
        this.kind = 1;
        this.variant = 0x770;
        this.mode = m;
        // The k argument is ignored here; variant is fixed at 0x770.
        this.packet = ItemParser.encodeItems(arr);
    }

    public PacketBuilder(Packet[] arr, int k, int m) {
        this.kind = 3;
        this.variant = k;
        this.mode = m;
        this.packet = Packet.pack(arr);
    }
}
