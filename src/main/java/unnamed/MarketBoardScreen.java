/*
 * Shows a paged quote table for a market board screen and, for the fund-flow screens, a ranking
 * table, all chosen by the inherited state number. Below 5000, 4500 lists boards and 4500 plus n
 * lists board n, while 7000 and 7000 plus n show fund-flow rankings. onEnter builds the children
 * and sends the first request. onResponse parses the records that come back into cells and colour
 * arrays for the TableView. onResult and handleKeys change the page offset, sort order or period
 * and send the matching request again. The column headings, the parallel code, name and key
 * arrays, and the paging fields are shared by all of these steps.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MarketBoardScreen extends StockPage
{
    /**
     * Options menu for ranking pages. onEnter creates it only when state is 5000 or more, and only
     * the ranking branches of onResult read it.
     */
    private SelectMenu optionList;
    private StatusBar statusLabel;
    private SoftKeyBar buttonBar;
    /**
     * On layout type 1 it is built with the fixed value 7000; otherwise it is built from the
     * favourites list and also added as a popup.
     */
    private ButtonBar chart;
    /**
     * Created in onEnter but added only when a response arrives. Paging replaces it with a fresh
     * instance so no rows from the old page remain.
     */
    private TableView listView;
    /**
     * One key per table row. It is read from monitor rows and from ranking rows when the record's
     * first short is 105. Selecting a row adds its key to 4500 or 7000 to build the id of the next
     * screen.
     */
    private int[] rankSortKeys = null;
    /**
     * Parallel to the table rows and filled from each row's first string. It becomes
     * AppState.areaNames when a stock detail page is opened.
     */
    private String[] stockCodes = null;
    /**
     * Parallel to stockCodes and holds the text shown in column 0 of each row.
     */
    private String[] stockNames = null;
    /**
     * onEnter replaces it with one of the eight-column fund sets on ranking pages, so the ranking
     * arrays in onResponse are sized from whichever set is active.
     */
    private String[] boardColumnNames = {"\u677F\u5757\u540D\u79F0", "\u6700\u65B0", "\u6DA8\u5E45%", "\u6DA8\u8DCC", "\u6628\u6536", "\u6210\u4EA4\u91CF", "\u6210\u4EA4\u989D", "\u6700\u9AD8", "\u6700\u4F4E", "\u4EE3\u7801"};
    /**
     * Ten headings that match the ten cells each board row fills in onResponse.
     */
    private String[] stockColumnNames = {"\u80A1\u7968\u540D\u79F0", "\u6700\u65B0", "\u6DA8\u5E45%", "\u6DA8\u8DCC", "\u6628\u6536", "\u6210\u4EA4\u91CF", "\u6210\u4EA4\u989D", "\u6700\u9AD8", "\u6700\u4F4E", "\u4EE3\u7801"};
    private String[] fundBoardColumnNames = {"\u677F\u5757\u540D\u79F0", "\u51C0\u989D", "\u5360\u6210\u4EA4\u989D", "\u6D41\u5165", "\u6D41\u51FA", "\u6210\u4EA4\u989D", "\u6DA8\u5E45", "\u6362\u624B\u7387"};
    private String[] fundStockColumnNames = {"\u80A1\u7968\u540D\u79F0", "\u51C0\u989D", "\u5360\u6210\u4EA4\u989D", "\u6D41\u5165", "\u6D41\u51FA", "\u6210\u4EA4\u989D", "\u6DA8\u5E45", "\u6362\u624B\u7387"};
    /**
     * Top entries of the ranking menu. A menu choice with tag 0 or tag 1 reaches onResult as event
     * 3000.
     */
    private String[] sortOptions = {"\u6392\u5E8F\u65B9\u5F0F", "\u6392\u5E8F\u5468\u671F"};
    /**
     * The index chosen here, 0 or 1, is stored directly as sortOrder.
     */
    private String[] fundFlowOptions = {"\u51C0\u989D\u6D41\u5165\u524D\u4E94", "\u51C0\u989D\u6D41\u51FA\u524D\u4E94 "};
    /**
     * The index chosen here becomes periodIndex, which selects both the rankTypes value sent and
     * the period slot read back.
     */
    private String[] periodOptions = {"\u6700\u8FD1\u4E00\u65E5", "\u6700\u8FD1\u4E00\u5468", "\u6700\u8FD1\u4E00\u6708"};
    /**
     * Indexed by periodIndex, so the three period options map to 17, 18 and 19 in the ranking
     * request.
     */
    private int[] rankTypes = {17, 18, 19};
    private int periodIndex = 0;
    /**
     * Reset by every paged request: the monitor list uses the full defaultRows, and board lists
     * use one fewer to leave room for the board's own row.
     */
    private int pageSize = AppState.defaultRows;
    /**
     * Zero-based index of the first row on the current page. It never goes below 0 because moving
     * back clamps it.
     */
    private int pageOffset = 0;
    private String title;
    /**
     * Sent with every request. Toggling switches it between 0 and 1.
     */
    private int sortOrder = 0;
    /**
     * Set when paging backwards through onResult event 1002, so that the next list response calls
     * clampOffsets exactly once.
     */
    private boolean needsRefresh = false;

    public MarketBoardScreen(int pageId)
    {
        // The rest of the class branches on super.state. The title starts as the code that was
        // current when the screen was built and is overwritten for pages 4500 and 7000.
        super(pageId);
        this.title = AppState.selectedCode;
    }

    public final void onEnter()
    {
        // The soft-key bar is added first and made active. It is also the source that the 1002 and
        // 1003 branches of onResult ignore.
        this.buttonBar = new SoftKeyBar(1000, AppState.navButtonB, "\u786E\u5B9A", "\u8FD4\u56DE");
        this.addAndActivateChild(this.buttonBar);

        if (AppState.layoutType == 1)
        {
            this.chart = new ButtonBar(AppState.navButtonS, 7000);
            this.addChild(this.chart);
        }
        else
        {
            this.chart = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
            this.addChild(this.chart);
            this.addPopup(this.chart);
        }

        // The progress popup is started only for pages 4500 and 7000. onResponse always stops it
        // and removes it.
        this.pendingPage = new ProgressBar();
        this.addChild(this.pendingPage);
        this.listView = new TableView(1000, (byte)0);
        // The status label starts empty and gets its title at the end of this method.
        this.statusLabel = new StatusBar(AppState.navButtonA, "");
        this.addChild(this.statusLabel);

        // Pages below 5000 show board quotes; pages from 7000 on show fund flow rankings
        if (super.state < 5000)
        {
            // 4500 is the board monitor. Any other state below 5000 is a board whose id is the
            // state minus 4500, so 4503 requests board 3.
            switch (super.state)
            {
                case 4500:
                    this.title = "\u677F\u5757\u76D1\u6D4B";
                    this.sendMonitorRequest();
                    this.pendingPage.startAnimation();
                    this.addPopup(this.pendingPage);
                    break;

                default:
                    this.sendBoardRequest(super.state - 4500);
            }
        }
        else
        {
            // Ranking pages relabel the left soft key and build a two-level menu: each top entry
            // gets its own sub-list, with sort choices under entry 0 and period choices under
            // entry 1.
            this.buttonBar.setLeftLabel("\u83DC\u5355");
            this.optionList = new SelectMenu(this, 2101, 3000);
            this.optionList.setItems(this.sortOptions, true);
            this.optionList.addItem(this.fundFlowOptions, 0);
            this.optionList.addItem(this.periodOptions, 1);

            // The column set is chosen before the request is sent, so the response is laid out
            // against eight headings. 7000 is the overview, and any other state ranks board state
            // minus 7000.
            switch (super.state)
            {
                case 7000:
                    this.title = "SV\u8D44\u91D1\u6D41";
                    this.boardColumnNames = this.fundBoardColumnNames;
                    this.sendFundFlowRequest();
                    this.pendingPage.startAnimation();
                    this.addPopup(this.pendingPage);
                    break;

                default:
                    this.boardColumnNames = this.fundStockColumnNames;
                    this.sendRankRequest(super.state - 7000);
            }
        }

        // onResponse later appends the visible row range to this title.
        this.statusLabel.setTitle(this.title);
    }

    private void sendMonitorRequest()
    {
        // The monitor list has no board row on top, so it takes the full row count.
        this.pageSize = AppState.defaultRows;
        ByteWriter packet;
        (packet = new ByteWriter(2100)).writeByte(1);
        packet.writeByte(105);
        packet.writeByte(1);
        packet.writeByte(this.sortOrder);
        packet.writeShort(this.pageOffset);
        packet.writeShort(this.pageSize);
        PacketBuilder request = new PacketBuilder(packet, super.state);
        // The request is registered after it is sent and the packet is closed last, so the builder
        // still holds an open writer while it sends.
        this.sendMessage(request);
        this.registerRequest(request);
        packet.close();
    }

    private void sendBoardRequest(int boardId)
    {
        // One row fewer than defaultRows because onResponse puts the board itself in row 0. With
        // defaultRows 10, nine stocks are requested and ten rows are shown.
        this.pageSize = AppState.defaultRows - 1;
        ByteWriter[] packets;
        (packets = new ByteWriter[3])[0] = new ByteWriter(2101);
        packets[0].writeShort(boardId);
        packets[0].writeByte(1);
        packets[0].writeByte(this.sortOrder);
        packets[0].writeShort(this.pageOffset);
        packets[0].writeShort(this.pageSize);
        packets[1] = new ByteWriter(2203);
        packets[1].writeString(AppState.selectedName);
        packets[2] = new ByteWriter(2200);
        packets[2].writeString(AppState.selectedName);
        PacketBuilder request = new PacketBuilder(packets, super.state);
        this.sendMessage(request);
        this.registerRequest(request);
    }

    private void sendFundFlowRequest()
    {
        // The ranking packet writes fixed 0 and 10 where the paged requests write offset and size,
        // so pageOffset plays no part on ranking pages.
        Vector packets = new Vector();
        ByteWriter packet;
        (packet = new ByteWriter(2955)).writeShort(105);
        packet.writeShort(4113);
        // periodIndex must stay within 0 to 2 to index rankTypes.
        packet.writeByte(this.rankTypes[this.periodIndex]);
        packet.writeByte(this.sortOrder);
        packet.writeShort(0);
        packet.writeShort(10);
        packets.addElement(packet);
        PacketBuilder request = new PacketBuilder(packets, super.state);
        this.sendMessage(request);
        this.registerRequest(request);
        packet.close();
    }

    /** Pages from 5000 up have no paging: flips the sort order and requests the ranking again. */
    private void flipRankingOrder()
    {
        // Any value other than 1 becomes 1, so a sortOrder of 0 becomes 1 and 1 becomes 0.
        this.sortOrder = this.sortOrder == 1 ? 0 : 1;

        // The same split as in onEnter: 7000 resends the overview, and other states resend the
        // ranking of board state minus 7000.
        switch (super.state)
        {
            case 7000:
                this.sendFundFlowRequest();
                break;

            default:
                this.sendRankRequest(super.state - 7000);
        }
    }

    private void sendRankRequest(int boardId)
    {
        // Two packets share id 2955. The first asks for the board's ranking and the second carries
        // 106 plus the selected name.
        Vector packets = new Vector();
        ByteWriter rankPacket;
        (rankPacket = new ByteWriter(2955)).writeShort(boardId);
        rankPacket.writeShort(4113);
        rankPacket.writeByte(this.rankTypes[this.periodIndex]);
        rankPacket.writeByte(this.sortOrder);
        rankPacket.writeShort(0);
        rankPacket.writeShort(10);
        // The ranking packet is added before the name packet, so the two are sent in that order.
        packets.addElement(rankPacket);
        ByteWriter boardPacket;
        (boardPacket = new ByteWriter(2955)).writeShort(106);
        boardPacket.writeShort(4113);
        boardPacket.writeStrings(new String[] {AppState.selectedName});
        packets.addElement(boardPacket);
        PacketBuilder request = new PacketBuilder(packets, super.state);
        this.sendMessage(request);
        this.registerRequest(request);
        boardPacket.close();
    }

    public final void paint(Graphics g)
    {
        // Drawing is left entirely to StockPage and its children.
        super.paint(g);
    }

    public final void onResult(Message event)
    {
        // Types 1006 and 1007 skip this chain and fall to the selection branches at the end. Every
        // other type is matched here, and unmatched types do nothing.
        if (event.getType() != 1007 && event.getType() != 1006)
        {
            if (event.getType() == 1008)
            {
                // Closes this screen. Leaving the monitor page resets flagTwo to 0, and other
                // pages ask the canvas to redraw what is now shown.
                this.canvas.removeScene(this, true);

                if (super.state == 4500)
                {
                    AppState.flagTwo = 0;
                }
                else
                {
                    this.getCanvas().requestRedraw();
                }
            }
            else if (event.getType() == 1002 && event.getSource() != this.buttonBar)
            {
                // Ranking pages have no paging, so this event only reverses their order.
                if (super.state >= 5000)
                {
                    this.flipRankingOrder();
                }
                else if (this.pageOffset == 0 && this.listView.getSelectedIndex() == 0)
                {
                    if (this.sortOrder == 1)
                    {
                        this.sortOrder = 0;
                    }
                    else
                    {
                        this.sortOrder = 1;
                    }

                    switch (super.state)
                    {
                        case 4500:
                            this.sendMonitorRequest();
                            break;

                        default:
                            this.sendBoardRequest(super.state - 4500);
                    }
                }
                else if (this.pageOffset > 0 && this.listView.getSelectedIndex() == 0)
                {
                    // Steps back one page and clamps at zero. With pageSize 9, an offset of 9 goes
                    // to 0 and an offset of 4 goes to -5, which becomes 0.
                    this.pageOffset -= this.pageSize;
                    this.pageOffset = this.pageOffset < 0 ? 0 : this.pageOffset;
                    this.removeChild(this.listView);
                    this.listView = new TableView(1000, (byte)0);

                    switch (super.state)
                    {
                        case 4500:
                            this.listView.setHeaders(this.boardColumnNames, false);
                            this.sendMonitorRequest();
                            break;

                        default:
                            this.listView.setHeaders(this.stockColumnNames, false);
                            this.sendBoardRequest(super.state - 4500);
                    }

                    // Tells onResponse to clamp the new table's offsets once the earlier page
                    // arrives.
                    this.needsRefresh = true;
                }
            }
            else if (event.getType() == 1003 && event.getSource() != this.buttonBar)
            {
                if (super.state < 5000)
                {
                    // Moves forward one page, for example from 0 to 9 when pageSize is 9. Ranking
                    // pages ignore this event.
                    this.pageOffset += this.pageSize;
                    this.removeChild(this.listView);
                    this.listView = new TableView(1000, (byte)0);

                    switch (super.state)
                    {
                        case 4500:
                            this.listView.setHeaders(this.boardColumnNames, false);
                            this.listView.scrollToTop();
                            this.sendMonitorRequest();
                            break;

                        default:
                            this.listView.setHeaders(this.stockColumnNames, false);
                            this.listView.scrollToTop();
                            this.sendBoardRequest(super.state - 4500);
                    }
                }
            }
            else if (event.getType() == 7004)
            {
                // Horizontal scrolling moves between columns, and focus returns to the table.
                this.listView.scrollLeft();
                this.setActiveChild(this.listView);
            }
            else if (event.getType() == 7005)
            {
                this.listView.scrollRight();
                this.setActiveChild(this.listView);
            }
            else if (event.getType() == 7002)
            {
                // When pageUp returns false, only focus changes. When it returns true, the same
                // three cases as event 1002 follow, without setting needsRefresh.
                if (!this.listView.pageUp())
                {
                    this.setActiveChild(this.listView);
                }
                else if (super.state >= 5000)
                {
                    this.flipRankingOrder();
                }
                else if (this.pageOffset == 0 && this.listView.getSelectedIndex() == 0)
                {
                    if (this.sortOrder == 1)
                    {
                        this.sortOrder = 0;
                    }
                    else
                    {
                        this.sortOrder = 1;
                    }

                    switch (super.state)
                    {
                        case 4500:
                            this.sendMonitorRequest();
                            break;

                        default:
                            this.sendBoardRequest(super.state - 4500);
                    }

                    this.setActiveChild(this.listView);
                }
                else if (this.pageOffset > 0 && this.listView.getSelectedIndex() == 0)
                {
                    this.pageOffset -= this.pageSize;
                    this.pageOffset = this.pageOffset < 0 ? 0 : this.pageOffset;
                    this.removeChild(this.listView);
                    this.listView = new TableView(1000, (byte)0);

                    switch (super.state)
                    {
                        case 4500:
                            this.listView.setHeaders(this.boardColumnNames, false);
                            this.sendMonitorRequest();
                            break;

                        default:
                            this.listView.setHeaders(this.stockColumnNames, false);
                            this.sendBoardRequest(super.state - 4500);
                    }
                }
            }
            else if (event.getType() == 7003)
            {
                // When pageDown returns true on a board page, the next page is loaded as for event
                // 1003. Otherwise focus returns to the table.
                if (!this.listView.pageDown())
                {
                    this.setActiveChild(this.listView);
                }
                else if (super.state < 5000)
                {
                    this.pageOffset += this.pageSize;
                    this.removeChild(this.listView);
                    this.listView = new TableView(1000, (byte)0);

                    switch (super.state)
                    {
                        case 4500:
                            this.listView.setHeaders(this.boardColumnNames, false);
                            this.listView.scrollToTop();
                            this.sendMonitorRequest();
                            break;

                        default:
                            this.sendBoardRequest(super.state - 4500);
                            this.listView.scrollToTop();
                            this.listView.setHeaders(this.stockColumnNames, false);
                    }
                }
            }
            else if (event.getType() == 3000)
            {
                // Tag 0 means a sort choice and tag 1 a period choice. Either way the ranking is
                // requested again with the new values.
                if (this.optionList.getTag() == 0)
                {
                    this.sortOrder = this.optionList.getSelectedIndex();
                }
                else if (this.optionList.getTag() == 1)
                {
                    this.periodIndex = this.optionList.getSelectedIndex();
                }

                switch (super.state)
                {
                    case 7000:
                        this.sendFundFlowRequest();
                        break;

                    default:
                        this.sendRankRequest(super.state - 7000);
                }
            }
        }
        else if (super.state < 5000)
        {
            // A row was selected on a board page. The arrays read here are indexed by the table's
            // selected row, so they must be in step with the data last given to listView.
            switch (super.state)
            {
                case 4500:
                    // The monitor row's key picks the next board, so a key of 3 opens
                    // MarketBoardScreen(4503), which onEnter turns into board 3.
                    AppState.selectedName = this.stockCodes[this.listView.getSelectedIndex()];
                    AppState.selectedCode = this.stockNames[this.listView.getSelectedIndex()];
                    AppState.flagTwo = this.rankSortKeys[this.listView.getSelectedIndex()];
                    this.canvas.setScene(new MarketBoardScreen(4500 + AppState.flagTwo));
                    break;

                default:
                    // Row 0 is the board itself. Opening it closes this screen first, while the
                    // other rows leave it on the stack beneath the detail page.
                    if (this.listView.getSelectedIndex() == 0)
                    {
                        AppState.selectedName = this.stockCodes[this.listView.getSelectedIndex()];
                        AppState.selectedCode = this.stockNames[this.listView.getSelectedIndex()];
                        AppState.flagTwo = 0;
                        this.canvas.removeScene(this, true);
                        AppState.areaNames = this.stockCodes;
                        this.canvas.setScene(new StockDetailPage((byte)0));
                    }
                    else
                    {
                        AppState.selectedName = this.stockCodes[this.listView.getSelectedIndex()];
                        AppState.selectedCode = this.stockNames[this.listView.getSelectedIndex()];
                        AppState.flagTwo = 0;
                        AppState.areaNames = this.stockCodes;
                        this.canvas.setScene(new StockDetailPage((byte)0));
                    }
            }
        }
        else if (event.getType() == 1007)
        {
            // On ranking pages type 1007 opens the options menu.
            this.canvas.setScene(this.optionList);
        }
        else
        {
            // Type 1006 on ranking pages: on the overview, the row's key opens that board's
            // ranking as 7000 plus the key. Other pages open the stock detail.
            switch (super.state)
            {
                case 7000:
                    AppState.selectedName = this.stockCodes[this.listView.getSelectedIndex()];
                    AppState.selectedCode = this.stockNames[this.listView.getSelectedIndex()];
                    AppState.flagTwo = this.rankSortKeys[this.listView.getSelectedIndex()];
                    this.canvas.setScene(new MarketBoardScreen(7000 + AppState.flagTwo));
                    break;

                default:
                    AppState.selectedName = this.stockCodes[this.listView.getSelectedIndex()];
                    AppState.selectedCode = this.stockNames[this.listView.getSelectedIndex()];
                    AppState.flagTwo = 0;
                    AppState.areaNames = this.stockCodes;
                    this.canvas.setScene(new StockDetailPage((byte)0));
            }
        }
    }

    public final void onResponse(ResponseData response)
    {
        // StockPage handles the response first. Each record id below is optional and is handled
        // independently.
        super.onResponse(response);
        byte[] listData;

        // The list comes under 2100 from the monitor request or under 2101 from a board request.
        if ((listData = response.getRecord(2100)) == null)
        {
            listData = response.getRecord(2101);
        }

        String[][] cells = null;
        int[][] colors = null;

        if (listData != null)
        {
            DataReader reader;
            int count;
            // count is the number of rows in the record. rowCount grows by one on board pages for
            // the board row.
            int rowCount = count = (reader = new DataReader(listData)).readUnsignedShort();
            int firstRow = 0;
            int lastIndex = count - 1;

            // Wrap-around is enabled only when a full page arrived, which is the case where a
            // further page may exist.
            if (count == this.pageSize)
            {
                this.listView.setWrapAround(true);
            }
            else
            {
                this.listView.setWrapAround(false);
            }

            // The monitor page shows the rows as they come. Board pages keep row 0 for the board
            // and fill it with dashes until records 2200 and 2203 are read.
            if (super.state == 4500)
            {
                cells = new String[rowCount][this.boardColumnNames.length];
                colors = new int[rowCount][this.boardColumnNames.length];
                this.rankSortKeys = new int[rowCount];
                this.stockNames = new String[rowCount];
                this.stockCodes = new String[rowCount];
            }
            else
            {
                // Row 0 is reserved for the board itself
                rowCount++;
                cells = new String[rowCount][this.boardColumnNames.length];
                colors = new int[rowCount][this.boardColumnNames.length];
                this.rankSortKeys = new int[rowCount];
                this.stockNames = new String[rowCount];
                this.stockCodes = new String[rowCount];
                this.stockCodes[0] = " ";
                cells[0][0] = "-";
                cells[0][1] = "-";
                cells[0][2] = "-";
                cells[0][3] = "-";
                cells[0][4] = "-";
                cells[0][5] = "-";
                cells[0][6] = "-";
                cells[0][7] = "-";
                cells[0][8] = "-";
                cells[0][9] = "-";
                firstRow = 1;
                lastIndex = count;
            }

            // The index counts down, but the target row, |index - lastIndex| + firstRow, counts
            // up. On a board page with count 3, indexes 3, 2 and 1 fill rows 1, 2 and 3 in read
            // order.
            for (int index = lastIndex; index >= firstRow; --index)
            {
                // Fields are read in a fixed order: code, name, decimals byte, price and previous
                // close, volume, amount, high, low and a flag byte, plus a key on the monitor
                // page. Reading them out of order would shift every later row.
                this.stockCodes[Math.abs(index - lastIndex) + firstRow] = reader.readUtf();
                cells[Math.abs(index - lastIndex) + firstRow][0] = reader.readUtf();
                this.stockNames[Math.abs(index - lastIndex) + firstRow] = cells[Math.abs(index - lastIndex) + firstRow][0];
                colors[Math.abs(index - lastIndex) + firstRow][0] = 16776960;
                int decimals = reader.readByte();
                int price = reader.readIntLittle();
                int prevClose = reader.readIntLittle();
                cells[Math.abs(index - lastIndex) + firstRow][1] = TextUtil.formatOrDash(price, decimals);
                // Columns 1 to 3 share one colour, taken from comparing price with the previous
                // close.
                colors[Math.abs(index - lastIndex) + firstRow][1] = TextUtil.diffColor(price, prevClose);
                cells[Math.abs(index - lastIndex) + firstRow][2] = TextUtil.formatPercentValue(price, prevClose);
                colors[Math.abs(index - lastIndex) + firstRow][2] = colors[Math.abs(index - lastIndex) + firstRow][1];
                cells[Math.abs(index - lastIndex) + firstRow][3] = TextUtil.formatDifference(price, prevClose, decimals);
                colors[Math.abs(index - lastIndex) + firstRow][3] = colors[Math.abs(index - lastIndex) + firstRow][1];
                cells[Math.abs(index - lastIndex) + firstRow][4] = TextUtil.formatOrDash(prevClose, decimals);
                colors[Math.abs(index - lastIndex) + firstRow][4] = 16777215;
                cells[Math.abs(index - lastIndex) + firstRow][5] = StockUtils.formatAmount(TextUtil.decodePacked(reader.readIntLittle()));
                colors[Math.abs(index - lastIndex) + firstRow][5] = 16776960;
                // The amount is decoded and multiplied by 10000 before formatting, and the volume
                // is not.
                cells[Math.abs(index - lastIndex) + firstRow][6] = StockUtils.formatAmount(TextUtil.decodePacked(reader.readIntLittle()) * 10000L);
                colors[Math.abs(index - lastIndex) + firstRow][6] = 65535;
                int high = reader.readIntLittle();
                cells[Math.abs(index - lastIndex) + firstRow][7] = TextUtil.formatOrDash(high, decimals);
                colors[Math.abs(index - lastIndex) + firstRow][7] = TextUtil.diffColor(high, prevClose);
                int low = reader.readIntLittle();
                cells[Math.abs(index - lastIndex) + firstRow][8] = TextUtil.formatOrDash(low, decimals);
                colors[Math.abs(index - lastIndex) + firstRow][8] = TextUtil.diffColor(low, prevClose);

                // A flag byte of 1 replaces the name column's colour with the value used for
                // column 4.
                if (reader.readByte() == 1)
                {
                    colors[Math.abs(index - lastIndex) + firstRow][0] = 16777215;
                }

                cells[Math.abs(index - lastIndex) + firstRow][9] = this.stockCodes[Math.abs(index - lastIndex) + firstRow];
                colors[Math.abs(index - lastIndex) + firstRow][9] = 16776960;

                // Only monitor rows carry the extra short that later picks the board to open.
                if (super.state == 4500)
                {
                    this.rankSortKeys[Math.abs(index - lastIndex) + firstRow] = reader.readUnsignedShort();
                }
            }

            // A trailing short after the rows is read and discarded.
            reader.readUnsignedShort();

            if (super.state == 4500)
            {
                this.listView.setHeaders(this.boardColumnNames, false);
            }
            else
            {
                this.listView.setHeaders(this.stockColumnNames, false);
            }

            this.listView.setData(cells, colors);

            // Clamping runs once, only after paging back through event 1002.
            if (this.needsRefresh)
            {
                this.needsRefresh = false;
                this.listView.clampOffsets();
            }

            this.addAndActivateChild(this.listView);
            // The range counts only listed rows, not the board row. A title T at offset 9 with 9
            // rows gives T[10-18].
            this.statusLabel.setTitle(new StringBuffer(String.valueOf(this.title)).append("[").append(this.pageOffset + 1).append("-").append(this.pageOffset + count).append("]").toString());
        }

        byte[] record;

        // Writes into the cells and stockCodes built above from the list record, so it relies on
        // that record being in the same response. It sets row 0's code and name.
        if ((record = response.getRecord(2200)) != null)
        {
            DataReader nameReader = new DataReader(record);
            cells[0][9] = nameReader.readUtf();
            this.stockCodes[0] = cells[0][9];
            cells[0][0] = nameReader.readUtf();
        }

        // The board's quote uses fixed two-decimal prices, skips the sixth int, and colours row 0
        // the same way as list rows. setData runs again so row 0 shows the new values.
        if ((record = response.getRecord(2203)) != null)
        {
            DataReader quoteReader = new DataReader(record);
            int price = quoteReader.readIntLittle();
            long volume = TextUtil.decodePacked(quoteReader.readIntLittle());
            long amount = TextUtil.decodePacked(quoteReader.readIntLittle());
            int high = quoteReader.readIntLittle();
            int low = quoteReader.readIntLittle();
            quoteReader.readIntLittle();
            int prevClose = quoteReader.readIntLittle();
            cells[0][1] = TextUtil.formatOrDash(price, 2);
            cells[0][2] = TextUtil.formatPercentValue(price, prevClose);
            cells[0][3] = TextUtil.formatDifference(price, prevClose, 2);
            cells[0][4] = TextUtil.formatOrDash(prevClose, 2);
            cells[0][5] = StockUtils.formatAmount(volume);
            cells[0][6] = StockUtils.formatAmount(amount * 10000L);
            cells[0][7] = TextUtil.formatOrDash(high, 2);
            cells[0][8] = TextUtil.formatOrDash(low, 2);
            colors[0][0] = 16776960;
            colors[0][1] = TextUtil.diffColor(price, prevClose);
            colors[0][2] = colors[0][1];
            colors[0][3] = colors[0][1];
            colors[0][4] = 16777215;
            colors[0][5] = 16776960;
            colors[0][6] = 65535;
            colors[0][7] = TextUtil.diffColor(high, prevClose);
            colors[0][8] = TextUtil.diffColor(low, prevClose);
            colors[0][9] = 16776960;
            this.listView.setData(cells, colors);
        }

        if ((record = response.getRecord(2955)) != null)
        {
            DataReader rankReader;
            // The header holds the type value, a field mask, one skipped short and the row count.
            // A type of 105 means every row carries a sort key.
            int marketType = (rankReader = new DataReader(record)).readUnsignedShort();
            int fieldMask = rankReader.readUnsignedShort();
            rankReader.readUnsignedShort();
            int rankCount = rankReader.readUnsignedShort();
            // Sized from boardColumnNames, which onEnter set to an eight-column fund set.
            String[][] rankCells = new String[rankCount][this.boardColumnNames.length];
            int[][] rankColors = new int[rankCount][this.boardColumnNames.length];
            this.rankSortKeys = new int[rankCount];
            this.stockCodes = new String[rankCount];
            this.stockNames = new String[rankCount];
            byte[] summaryData;

            // An optional summary record of the board takes row 0
            if ((summaryData = response.getRecord(2002955)) != null && summaryData.length > 10)
            {
                // The arrays are rebuilt one row larger, so the ranked rows shift down by one.
                rankCount++;
                rankCells = new String[rankCount][this.boardColumnNames.length];
                rankColors = new int[rankCount][this.boardColumnNames.length];
                this.rankSortKeys = new int[rankCount];
                this.stockCodes = new String[rankCount];
                this.stockNames = new String[rankCount];
                DataReader summaryReader;
                (summaryReader = new DataReader(summaryData)).readUnsignedShort();
                summaryReader.readUnsignedShort();
                summaryReader.readUnsignedShort();
                summaryReader.readUnsignedShort();
                this.stockCodes[0] = summaryReader.readUtf();
                this.stockNames[0] = summaryReader.readUtf();
                summaryReader.readByte();
                summaryReader.readByte();
                int prevClose = summaryReader.readIntLittle();
                summaryReader.readIntLittle();
                int price = summaryReader.readIntLittle();
                summaryReader.readIntLittle();
                summaryReader.readIntLittle();
                int todayAmount = summaryReader.readIntLittle();

                if (marketType == 105)
                {
                    this.rankSortKeys[0] = summaryReader.readUnsignedShort();
                }

                // Mask bits decide which optional fields follow, in this order: bit 0 is a skipped
                // short and int, bit 4 the turnover, bit 7 a state byte and bit 12 the period
                // amounts. Reading must follow the same order.
                if ((fieldMask & 1) == 1)
                {
                    summaryReader.readUnsignedShort();
                    summaryReader.readIntLittle();
                }

                int turnover = 0;

                if ((fieldMask >> 4 & 1) == 1)
                {
                    turnover = summaryReader.readUnsignedShort();
                }

                int stateFlag = 0;

                if ((fieldMask >> 7 & 1) == 1)
                {
                    stateFlag = summaryReader.readByte();
                }

                long netAmount = 0L;
                long totalAmount = 0L;

                if ((fieldMask >> 12 & 1) == 1)
                {
                    // Three period slots, where slot 0's amount is today's amount read earlier.
                    // periodIndex 1 takes the second net and amount values.
                    int[] netValues = new int[3];
                    int[] amountValues = new int[3];
                    netValues[0] = summaryReader.readIntLittle();
                    amountValues[0] = todayAmount;
                    netValues[1] = summaryReader.readIntLittle();
                    amountValues[1] = summaryReader.readIntLittle();
                    netValues[2] = summaryReader.readIntLittle();
                    amountValues[2] = summaryReader.readIntLittle();
                    netAmount = TextUtil.decodeSignedPacked(netValues[this.periodIndex]);
                    totalAmount = TextUtil.decodePacked(amountValues[this.periodIndex]);
                }

                rankCells[0][0] = this.stockNames[0];
                rankColors[0][0] = 16776960;

                if (stateFlag != 0)
                {
                    rankColors[0][0] = 16777215;
                }

                rankCells[0][1] = StockUtils.formatVolume(netAmount * 10000L);
                rankColors[0][1] = TextUtil.signColorLong(netAmount);
                rankCells[0][2] = new StringBuffer(String.valueOf(TextUtil.formatPercentLong(netAmount + totalAmount, totalAmount))).append("%").toString();
                rankColors[0][2] = TextUtil.signColorLong(netAmount);
                // Inflow and outflow are derived from the total and the net. A total of 100 with
                // net 30 gives 65 in and 35 out, and net 31 gives 65 and 34 because the divisions
                // truncate.
                long inflow = (totalAmount + netAmount) / 2L;
                long outflow = (totalAmount - netAmount) / 2L;
                rankCells[0][3] = StockUtils.formatVolume(inflow * 10000L);
                rankColors[0][3] = TextUtil.signColorLong(inflow);
                rankCells[0][4] = StockUtils.formatVolume(outflow * 10000L);
                rankColors[0][4] = TextUtil.signColorLong(outflow);
                rankCells[0][5] = StockUtils.formatAmount(totalAmount * 10000L);
                rankColors[0][5] = 65535;
                int changeColor = TextUtil.diffColor(price, prevClose);
                rankCells[0][6] = TextUtil.formatPercent(price, prevClose);
                rankColors[0][6] = changeColor;
                // Turnover is passed as turnover plus 10000 against 10000.
                rankCells[0][7] = TextUtil.formatPercent(turnover + 10000, 10000);
                rankColors[0][7] = 16776960;
            }

            int row = 0;

            // Uses the same test as above, so the summary row is never overwritten. Because
            // rankCount was raised by one, the loop still reads exactly the number of rows in the
            // header.
            if (summaryData != null && summaryData.length > 10)
            {
                row = 1;
            }

            for (; row < rankCount; ++row)
            {
                this.stockCodes[row] = rankReader.readUtf();
                this.stockNames[row] = rankReader.readUtf();
                rankReader.readByte();
                rankReader.readByte();
                int prevClose = rankReader.readIntLittle();
                rankReader.readIntLittle();
                int price = rankReader.readIntLittle();
                rankReader.readIntLittle();
                rankReader.readIntLittle();
                int todayAmount = rankReader.readIntLittle();

                if (marketType == 105)
                {
                    this.rankSortKeys[row] = rankReader.readUnsignedShort();
                }

                if ((fieldMask & 1) == 1)
                {
                    rankReader.readUnsignedShort();
                    rankReader.readIntLittle();
                }

                int turnover = 0;

                if ((fieldMask >> 4 & 1) == 1)
                {
                    turnover = rankReader.readUnsignedShort();
                }

                int stateFlag = 0;

                if ((fieldMask >> 7 & 1) == 1)
                {
                    stateFlag = rankReader.readByte();
                }

                long netAmount = 0L;
                long totalAmount = 0L;
                long inflow = 0L;
                long outflow = 0L;

                // Ranked rows carry inflow, outflow and amount in each period slot, and the net is
                // their difference. For example, 80 in and 50 out gives a net of 30.
                if ((fieldMask >> 12 & 1) == 1)
                {
                    int[] inflowValues = new int[3];
                    int[] outflowValues = new int[3];
                    int[] amountValues = new int[3];
                    inflowValues[0] = rankReader.readIntLittle();
                    outflowValues[0] = rankReader.readIntLittle();
                    amountValues[0] = todayAmount;
                    inflowValues[1] = rankReader.readIntLittle();
                    outflowValues[1] = rankReader.readIntLittle();
                    amountValues[1] = rankReader.readIntLittle();
                    inflowValues[2] = rankReader.readIntLittle();
                    outflowValues[2] = rankReader.readIntLittle();
                    amountValues[2] = rankReader.readIntLittle();
                    inflow = TextUtil.decodeSignedPacked(inflowValues[this.periodIndex]);
                    outflow = TextUtil.decodeSignedPacked(outflowValues[this.periodIndex]);
                    totalAmount = TextUtil.decodePacked(amountValues[this.periodIndex]);
                    netAmount = inflow - outflow;
                }

                rankCells[row][0] = this.stockNames[row];
                rankColors[row][0] = 16776960;

                if (stateFlag != 0)
                {
                    rankColors[row][0] = 16777215;
                }

                rankCells[row][1] = StockUtils.formatVolume(netAmount * 10000L);
                rankColors[row][1] = TextUtil.signColorLong(netAmount);
                rankCells[row][2] = new StringBuffer(String.valueOf(TextUtil.formatPercentLong(netAmount + totalAmount, totalAmount))).append("%").toString();
                rankColors[row][2] = TextUtil.signColorLong(netAmount);
                rankCells[row][3] = StockUtils.formatVolume(inflow * 10000L);
                // Stock rows use fixed colours for inflow and outflow, while the summary row
                // colours them by sign.
                rankColors[row][3] = 16711680;
                rankCells[row][4] = StockUtils.formatVolume(outflow * 10000L);
                rankColors[row][4] = 65280;
                rankCells[row][5] = StockUtils.formatVolume(totalAmount * 10000L);
                rankColors[row][5] = 65535;
                int changeColor = TextUtil.diffColor(price, prevClose);
                rankCells[row][6] = TextUtil.formatPercent(price, prevClose);
                rankColors[row][6] = changeColor;
                rankCells[row][7] = TextUtil.formatPercent(turnover + 10000, 10000);
                rankColors[row][7] = 16776960;
            }

            // Headings come from the fund set chosen in onEnter.
            this.listView.setHeaders(this.boardColumnNames, false);
            this.listView.setData(rankCells, rankColors);
            this.addAndActivateChild(this.listView);
        }

        // Runs for every response, even one with none of the records above, so the progress popup
        // never stays up.
        this.pendingPage.stopAnimation();
        this.removePopup(this.pendingPage);
    }

    public final void onExit()
    {
    }

    public final void handleKeys(boolean[] keys)
    {
        if (keys[9])
        {
            // pageDown runs on every press of key 9, even on ranking pages, before the state test.
            // Only board pages then load the next page.
            if (this.listView.pageDown() && super.state < 5000)
            {
                this.pageOffset += this.pageSize;
                this.removeChild(this.listView);
                this.listView = new TableView(1000, (byte)0);

                switch (super.state)
                {
                    case 4500:
                        this.listView.setHeaders(this.boardColumnNames, false);
                        this.listView.scrollToTop();
                        this.sendMonitorRequest();
                        break;

                    default:
                        this.sendBoardRequest(super.state - 4500);
                        this.listView.scrollToTop();
                        this.listView.setHeaders(this.stockColumnNames, false);
                }
            }
            else
            {
                this.setActiveChild(this.listView);
            }

            // A redraw is requested whichever branch ran.
            this.canvas.requestRedraw();
        }
        else if (keys[10])
        {
            // Key 10 repeats the previous-page logic of event 7002, again without setting
            // needsRefresh.
            if (this.listView.pageUp())
            {
                if (super.state >= 5000)
                {
                    this.flipRankingOrder();
                }
                else if (this.pageOffset == 0 && this.listView.getSelectedIndex() == 0)
                {
                    if (this.sortOrder == 1)
                    {
                        this.sortOrder = 0;
                    }
                    else
                    {
                        this.sortOrder = 1;
                    }

                    switch (super.state)
                    {
                        case 4500:
                            this.sendMonitorRequest();
                            break;

                        default:
                            this.sendBoardRequest(super.state - 4500);
                    }

                    this.setActiveChild(this.listView);
                }
                else if (this.pageOffset > 0 && this.listView.getSelectedIndex() == 0)
                {
                    this.pageOffset -= this.pageSize;
                    this.pageOffset = this.pageOffset < 0 ? 0 : this.pageOffset;
                    this.removeChild(this.listView);
                    this.listView = new TableView(1000, (byte)0);

                    switch (super.state)
                    {
                        case 4500:
                            this.listView.setHeaders(this.boardColumnNames, false);
                            this.sendMonitorRequest();
                            break;

                        default:
                            this.listView.setHeaders(this.stockColumnNames, false);
                            this.sendBoardRequest(super.state - 4500);
                    }
                }
            }
            else
            {
                this.setActiveChild(this.listView);
            }

            this.canvas.requestRedraw();
        }

        // The base class still sees every key after the paging handled here.
        super.handleKeys(keys);
    }
}
