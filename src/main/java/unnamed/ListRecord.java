/*
 * Plain holder of a type byte, an integer code and a text label.
 */
package unnamed;

public final class ListRecord {
   byte type;
   int code;
   String label;
}
