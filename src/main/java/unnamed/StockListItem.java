package unnamed;

/**
 * One node of the futures/index-futures category tree carried by reply record 2937: a group
 * (visible) holding child nodes, or a leaf holding the server item id that quote request 2938
 * asks for.
 */
public final class StockListItem {
    /** Node name, shown as the list label and the page title. */
    public String title;
    /** Title of the parent group. */
    public String prefix;
    /** Id of the parent node (0 at the top level). */
    public int width;
    /** This node's own id. */
    public int height;
    /** Server item id of a leaf. */
    public int y;
    public int x;
    public int flags;
    /** True for a group node. */
    public boolean visible;
}
