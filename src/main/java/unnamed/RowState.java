/*
 * Holds a short weight and a Vector of items; maxRows is shared.
 */
package unnamed;

import java.util.Vector;

final class RowState {

    public static int maxRows = 4;

    public short weight;

    public Vector items = new Vector();

    public RowState() {}

}
