package unnamed;

/**
 * One item of a kind-1 request or reply (PacketBuilder kind 1, ResponseData types 1902/1904): an
 * item id and its payload, which the callers fill and read with DataBuffer.
 *
 * Wire form of a batch, little-endian like DataBuffer:
 *   u16 count, then per item: u16 id, i32 length, length payload bytes.
 */
public final class ItemParser {

   private int id;
   private byte[] payload;

   public ItemParser(int id, byte[] payload) {
      this.id = id;
      this.payload = payload;
   }

   public final int getId() {
      return this.id;
   }

   public final byte[] getPayload() {
      return this.payload;
   }

   /**
    * Count and ids go out as u16 and lengths as i32, matching decodeItems. A null payload throws
    * NullPointerException at the length write.
    */
   public static byte[] encodeItems(ItemParser[] items) {
      DataBuffer buffer = new DataBuffer();
      buffer.writeShort(items.length);
      for (int i = 0; i < items.length; ++i) {
         buffer.writeShort(items[i].id);
         buffer.writeInt(items[i].payload.length);
         buffer.writeBytes(items[i].payload);
      }
      return buffer.toByteArray();
   }

   public static ItemParser[] decodeItems(byte[] data) {
      DataBuffer buffer = new DataBuffer(data);
      // The count is masked to read as unsigned, so 0 to 65535 items.
      ItemParser[] items = new ItemParser[buffer.readShort() & 0xffff];
      for (int i = 0; i < items.length; ++i) {
         // Ids are unsigned too. The payload length is taken as sent.
         int id = buffer.readShort() & 0xffff;
         items[i] = new ItemParser(id, buffer.readBytes(buffer.readInt()));
      }
      return items;
   }
}
