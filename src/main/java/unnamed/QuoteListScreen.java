/*
 * Base screen for a paged table of quote records. headers and columnKeys must be set before
 * onEnter and onResponse, because both index them. onEnter shows a loading table, and onResponse
 * fills it from the first reply packet, looking up each cell by its column key. onRowsLoaded lets
 * a subclass adjust the data, after which previous-page and next-page marker rows are added as
 * startIndex and totalCount require. Failures appear in a simple alert screen.
 */
package unnamed;

public class QuoteListScreen extends StockPage {

    private AlertScreen messageBox;

    public ScrollTable listView;

    protected DataRecord quoteData;

    public String[] headers;

    public String[] columnKeys;

    private boolean hasHeader = true;

    protected int rowCount = 0;

    private int offset = 0;

    private int totalCount = 0;

    public String[][] cells = null;

    public int[][] colors = null;

    protected int pageSize = AppState.defaultRows;

    protected int startIndex = 0;

    public QuoteListScreen(int screenId) {
        super(screenId);
    }

    public void onEnter() {
        this.listView = new ScrollTable(1000);
        this.listView.setHeaders(this.headers, false);
        this.listView.setCaption(" 读取中...... ");
        this.addAndActivateChild(this.listView);
        
    }

    /**
     * Shift binds after subtraction, so this is (height / 28 - header) << 2. For example, height
     * 280 with a header gives (10 - 1) << 2 = 36, capped at 20, then at totalCount when that is
     * known (12 gives 12).
     */
    protected final int getVisibleRows() {
        int rows = Math.min(20, this.listView.config.height / 28
                - (this.hasHeader ? 1 : 0) << 2);
        if (this.totalCount > 0) {
            return Math.min(rows, this.totalCount);
        }
        return rows;
    }

    @Override
    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        this.pendingPage.stopAnimation();
        this.removePopup(this.pendingPage);
        Packet[] packets = response.getFoItems();
        // With no packets, the alert is shown and the table keeps its loading caption.
        if (packets == null) {
            this.messageBox = new AlertScreen("\u3000\u3000连接失败，请重试。");
            this.messageBox.setSimple(true);
            this.canvas.setScene(this.messageBox);
            return;
        }

        // Rows are parsed only when RequestSender.getPriority() returns 2; otherwise nothing more
        // is done with the reply.
        if (RequestSender.getPriority() == 2) {
            if (packets == null) {
                this.messageBox = new AlertScreen("读取失败");
                this.messageBox.setSimple(true);
                this.canvas.setScene(this.messageBox);
                return;
            }

            DataRecord record;
            // A record whose isEmpty is false is shown as an alert with its default text, and this
            // screen is removed.
            if (!(record = DataRecord.parse(packets[0].getData())).isEmpty()) {
                this.messageBox = new AlertScreen(record.getDefault());
                this.messageBox.setSimple(true);
                this.canvas.setScene(this.messageBox);
                this.canvas.removeScene(this, true);
                return;
            }

            this.rowCount = record.getRowCount();
            this.cells = new String[this.rowCount][this.headers.length];
            this.colors = new int[this.rowCount][this.headers.length];
            if (this.rowCount > 0) {
                // The total across all pages comes from key 1289 and drives both the next-page
                // marker and getVisibleRows.
                this.totalCount = record.getInt("1289");

                this.cells = new String[this.rowCount][this.headers.length];
                for (int row = 0; row < this.rowCount; ++row) {
                    for (int col = 0; col < this.headers.length; ++col) {
                        cells[row][col] = record.getRowValue(row, columnKeys[col]);
                    }
                }

                this.quoteData = record;
                // The hook runs before any marker rows are added, so a subclass sees only data
                // rows; colors still holds zeros here unless the hook fills it.
                this.onRowsLoaded();
                
                // A nonzero start index adds a one-cell marker row at the top; colors is shifted
                // the same way so both arrays stay row-aligned.
                if (startIndex > 0) {
                    String[][] temp= cells;
                    cells = null;
                    cells = new String[temp.length+1][];
                    System.arraycopy(temp, 0, cells, 1, temp.length);
                    cells[0] = new String[1];
                    cells[0][0]="上二十条";
                    
                    int[][] tempColor = colors;
                    colors = null;
                    colors = new int[tempColor.length+1][];
                    System.arraycopy(tempColor, 0, colors, 1, tempColor.length);
                    colors[0] = new int[1];
                    colors[0][0] = 0XFFFFFF;
                }
                // For example, startIndex 20, pageSize 20 and totalCount 55 give 40 < 55, so a
                // marker row is added at the bottom. With 20 data rows the table then has 22 rows,
                // with markers at 0 and 21.
                if (startIndex+this.pageSize < totalCount) {
                   String[][] temp = cells;
                   cells = null;
                   this.cells = new String[temp.length+1][];
                   System.arraycopy(temp, 0, cells, 0, temp.length);
                   cells[cells.length-1] = new String[1];
                   cells[cells.length-1][0]="下二十条";
                   
                    int[][] tempColor = colors;
                    colors = null;
                    colors = new int[tempColor.length+1][];
                    System.arraycopy(tempColor, 0, colors, 0, tempColor.length);
                    colors[cells.length-1] = new int[1];
                    colors[cells.length-1][0] = 0XFFFFFF;

                }
                

            } else {

                this.listView.setCaption(" - 无记录 - ");
            }

            // Only a table with rows clears the caption; with no rows, the no-records caption
            // stays.
            if (this.cells.length != 0) {
                this.listView.setCaption("         ");
            }

            this.listView.setColumnTypes(this.columnKeys);
            this.listView.setData(this.cells, this.colors);
            this.addAndActivateChild(this.listView);
        }

    }

    /**
     * Empty hook for subclasses, called once cells and quoteData hold the current page.
     */
    protected void onRowsLoaded() {
    }
}
