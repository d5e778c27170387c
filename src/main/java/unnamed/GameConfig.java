package unnamed;

/**
 * A stock-pool entry. The login reply (record 2949) gives the pool groups (kept in
 * AppState.historyStack) and their pools (kept in AppState.pendingQueue); the pool page's reply
 * gives one entry per stock row, with its latest signal and mini chart.
 */
public final class GameConfig {
    /** Name of the group a pool belongs to. */
    public String prefix;
    /** Code of the group a pool belongs to. */
    public int width;
    /** Pool code; for a group its group code, for a stock row the pool it came from. */
    public int height;
    /** Pool or group name. */
    public String title;
    /** Pool kind: 1 shows stock rows, 2 shows the pool's own list. */
    public int x;
    /** Stock code with its two-letter market prefix. */
    public String url;
    /** Stock name. */
    public String suffix;
    /** Latest price, formatted. */
    public String host;
    /** Colour of the price. */
    public int port;
    /** 1 when the signal is from today, else 2; for a mini chart, its block type. */
    public int rows;
    /** Texts of the signal row: date, signal price, change, change since the signal. */
    public String[] names;
    /** Colours of the signal row's texts. */
    public int[] ids;
    /** Signals: {pool code, date, price}. */
    public int[][] grid;
    /** Mini-chart points: type 1 {time, price}, type 2 five ints per point. */
    public int[][] table;
    /** Highest value of the mini chart. */
    public int minValue;
    /** Lowest value of the mini chart. */
    public int maxValue;

    /**
     * Fields keep their Java defaults (null or 0) until set, and which fields are set depends on
     * whether the entry is a group, a pool or a stock row.
     */
    public GameConfig() {
    }
}
