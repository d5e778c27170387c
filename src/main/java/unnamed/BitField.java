/*
 * Holds a packed int whose low six bits carry a replaceable code.
 */
package unnamed;

final class BitField {
   public int bits;

   public final void setCode(int code) {
      int current = this.bits;
      int cleared = current & -64;
      this.bits = code | cleared;
   }
}
