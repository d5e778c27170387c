/*
 * Shows a paged, sortable quote table for one or more items and, in state 4100, first fetches an
 * item tree and lets the user pick from it. The 4100 screen sends request 2937, parses the reply
 * recursively into allItems through readItems, fills sortSelector with the children of marketId,
 * and on a pick opens another StockListScreen for either a group's children or a single leaf.
 * Every other state builds a table and menu in onEnter and calls refreshRows, which sends request
 * 2938; onResponse decodes the reply into the table. Input reaches onResult and handleKeys, which
 * change rowOffset, sortOrder, periodIndex or selectedIndex and then call refreshRows again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Quote list screen for index futures and the items of a market category.
 */
public final class StockListScreen extends StockPage {

    /**
     * Created only in state 4100, so every branch that uses it is guarded by that state; its rows
     * are added in the same order as filteredItems, so a selected row index is also an index into
     * filteredItems.
     */
    private SelectableListPanel sortSelector;

    private StatusBar stockPicker;

    private ButtonBar priceBar;

    /**
     * Created in onEnter for every state except 4100, which leaves it null there; the null checks
     * in onResult and handleKeys depend on this.
     */
    private TableView quoteTable;

    /**
     * Its third constructor argument, 3000 or 5000, matches the message type that onResult handles
     * for that menu layout.
     */
    private SelectMenu menu;

    /**
     * Holds the items whose parent id (width) equals marketId, in the order they appear in
     * allItems.
     */
    private Vector filteredItems;

    private SoftKeyBar titleBar;

    /**
     * Per-row keys from the last 2938 reply, stored in arrival order; it stays null until the
     * first page arrives, which is why hasToolbar checks it before indexing.
     */
    private String[] rowKeys = null;

    private String[] columnNames = {"\u540d\u79f0", "\u6700\u65b0", "\u6da8\u8dcc", "\u6da8\u5e45%", "\u65e5\u589e",
            "\u603b\u624b", "\u6301\u4ed3", "\u7ed3\u7b97", "\u4eca\u5f00", "\u6700\u9ad8", "\u6700\u4f4e",
            "\u6628\u6536", "\u4ee3\u7801"};

    /**
     * These entries line up one-to-one with the first four periodValues and are also matched
     * against columnNames by indexOfColumn.
     */
    private String[] sortNames = {"\u6da8\u5e45", "\u65e5\u589e", "\u603b\u624b", "\u6301\u4ed3"};


    /**
     * The first entry is overwritten by the three-argument constructor. The field is per instance,
     * so one screen's change does not affect another's.
     */
    private String[] categoryNames = {"\u80a1\u6307/\u671f\u8d27", "\u6392\u5e8f\u65b9\u5f0f", "\u6caa\u6df1\u5e02\u573a",
            "\u5927\u76d8\u6307\u6570", "\u4e0a\u8bc1\u91cd\u6307", "\u5168\u7403\u6307\u6570",
            "\u5f00\u653e\u57fa\u91d1", "\u6e2f\u80a1\u884c\u60c5", "\u5916\u6c47\u5e02\u573a"};
    
    /**
     * Equals categoryNames without its first entry, so each index here is one less than the same
     * entry's index in categoryNames; the 5000 switch in onResult is therefore shifted by one
     * against the 3000 switch.
     */
    private String[] sortOptionNames = {"\u6392\u5e8f\u65b9\u5f0f", "\u6caa\u6df1\u5e02\u573a", "\u5927\u76d8\u6307\u6570",
            "\u4e0a\u8bc1\u91cd\u6307", "\u5168\u7403\u6307\u6570", "\u5f00\u653e\u57fa\u91d1",
            "\u6e2f\u80a1\u884c\u60c5", "\u5916\u6c47\u5e02\u573a"};

    /**
     * displayNames, labels and itemIds are parallel arrays indexed by selectedIndex: displayNames
     * feed the menu, labels become the picker title after a page loads, and itemIds supply the id
     * sent in each request.
     */
    private String[] displayNames = null;
    private String[] labels = null;
    private int[] itemIds = null;

    /**
     * Index into the three parallel arrays above; it stays 0 unless the menu chooses another entry
     * under tag 0.
     */
    private int selectedIndex;

    /**
     * periodIndex selects the sort-field byte sent by refreshRows; the default index 4 sends 0,
     * and picking sort entry 1 sends 5.
     */
    private int[] periodValues = {1, 5, 3, 4, 0};
    private int periodIndex = 4;

    /**
     * Sent as the sort-order byte; it is toggled between 0 and 1 by re-choosing the same sort
     * entry, or by paging up on the first row of the first page.
     */
    private int sortOrder = 1;

    /**
     * Rows requested per page; it is also the step for rowOffset and the count that decides
     * wrap-around in onResponse.
     */
    private int pageSize = AppState.defaultRows;

    /** Row offset of the requested page */
    private int rowOffset = 0;

    /** Parent id whose items are listed */
    private int marketId = 10000000;

    /** Clamp the table offsets once the next page has arrived */
    private boolean needsRefresh = false;

    /**
     * The same Vector is handed to each child screen, so every screen opened from the tree reads
     * one shared list.
     */
    private Vector allItems = new Vector();

    private int nestingDepth = 0;

    /**
     * Ids for items read by readItems start here, so the first item read, leaf or group, gets
     * 10000000, the default marketId; the 4100 screen therefore lists the children of that first
     * item.
     */
    private int nextItemId = 10000000;

    public StockListScreen() {
        super(4100);
    }

    /**
     * Lists the items below one parent item.
     * @param state         screen state
     * @param stratageId    id of the parent item
     * @param subItem       all items read so far
     */
    private StockListScreen(int state, int stratageId, Vector subItem) {
        // Builds a screen for the children of one group: the parent id is matched against each
        // item's width, and the prefix of the last matching item becomes the menu's first category
        // name.
        super(state);
        this.allItems = subItem;
        this.marketId = stratageId;
        String prefix = "";
        filteredItems = new Vector();

        int i = 0;
        StockListItem item;
        // Items that share a parent are kept in the order of allItems; the prefix is overwritten
        // each time, so the last match wins.
        for (i = 0; i < allItems.size(); i++) {
            item = (StockListItem) allItems.elementAt(i);
            if (item.width == marketId) {
                filteredItems.addElement(item);
                prefix = item.prefix;
            }
        }

        // The category name is only replaced when there is more than one child, because only then
        // does onEnter show the category menu with this entry.
        if (filteredItems.size() > 1) { 
            if (prefix.startsWith("\u7ebd\u7ea6"))
                categoryNames[0] = "\u7ebd\u7ea6";
            else if (prefix.startsWith("\u4f26\u6566"))
                categoryNames[0] = "\u4f26\u6566";
            else if (prefix.startsWith("\u829d\u52a0\u54e5"))
                categoryNames[0] = "\u829d\u52a0\u54e5";
            else if (prefix.startsWith("\u4e1c\u4eac"))
                categoryNames[0] = "\u4e1c\u4eac";
            else categoryNames[0] = prefix;
        }

        // The three arrays are sized to the number of children; with no children they are empty,
        // and onEnter would then fail when it reads displayNames[selectedIndex].
        displayNames = new String[filteredItems.size()];
        labels = new String[filteredItems.size()];
        itemIds = new int[filteredItems.size()];

        for (i = 0; i < filteredItems.size(); i++) {
            item = (StockListItem) filteredItems.elementAt(i);
            displayNames[i] = item.title;
            labels[i] = item.title;
            // item.y holds the id read from the wire for leaves, and this id is what refreshRows
            // sends.
            itemIds[i] = item.y;
            System.out.println("name = " + item.title  + "  id = " + item.y);

            // For items whose prefix starts with one of these three strings, the label shown after
            // loading becomes the first two characters of the prefix, a dash and the title; other
            // labels keep the plain title.
            if (item.prefix.startsWith("\u4e0a\u6d77") || item.prefix.startsWith("\u5927\u8fde") || item.prefix.startsWith("\u90d1\u5dde")) {
                labels[i] = item.prefix.substring(0, 2) + "-" + item.title;
            }
        }
    }


    /**
     * Builds a screen for exactly one leaf item, so onEnter takes its single-entry menu branch.
     */
    private StockListScreen(int state, StockListItem menuItem) {
        super(state);
        displayNames = new String[1];
        labels = new String[1];
        itemIds = new int[1];

        displayNames[0] = menuItem.title;
        labels[0] = menuItem.title;
        itemIds[0] = menuItem.y;

        // Leaves whose flags byte is 0x7f start with sort field periodValues[0] (1) and sort order
        // 0 instead of the defaults 4 and 1.
        if (menuItem.flags == 0x7f) {
            periodIndex = 0;
            sortOrder = 0;
        }
    }

/**
 * Opens state 4101 directly with one fixed entry and id 0xfffd, starting from sort field 1 and
 * sort order 0; stratageId is not read.
 */
public StockListScreen(int stratageId) {
        super(4101);
       
             displayNames = new String[1];
             labels = new String[1];
             itemIds = new int[1];

             displayNames[0] = "\u80a1\u6307\u671f\u8d27";
             labels[0] = "\u80a1\u6307\u671f\u8d27";
             itemIds[0] = 0xfffd;
         	
             periodIndex = 0;
             sortOrder = 0;
}  

    public final void onEnter() {
        // Added and activated first so that it receives the soft-key input before the other
        // children are added.
        titleBar = new SoftKeyBar(1000, AppState.navButtonB, "\u9009\u62e9", "\u8fd4\u56de");

        addAndActivateChild(titleBar);

        // The progress bar is a shared field from StockPage; it is shown as a popup while a
        // request is pending and removed at the end of onResponse.
        pendingPage = new ProgressBar();
        addChild(pendingPage);

        stockPicker = new StatusBar(AppState.navButtonA, "\u80a1\u6307/\u671f\u8d27");
        addChild(stockPicker);

        // With layout type 1 the price bar is built from the fixed value 7000; otherwise it is
        // built from the favorites list and also registered as a popup.
        if (AppState.layoutType == 1) {
            priceBar = new ButtonBar(AppState.navButtonS, 7000);
            addChild(priceBar);
        } else {
            priceBar = new ButtonBar(AppState.navButtonS, AppState.favoriteList);
            addChild(priceBar);
            addPopup(priceBar);
        }

        // State 4100 only asks for the item tree; any other state has its items already and asks
        // for the first page of quotes.
        switch (state) {
            case 4100:
                if (AppState.layoutType == 1) {
                    sortSelector = new SelectableListPanel(4000, AppState.backButton);
                } else {
                    sortSelector = new SelectableListPanel(4000, AppState.navButtonQ);
                }
                sortSelector.setDisplayStyle(1);
                // request the item tree
                pendingPage.startAnimation();
                addPopup(pendingPage);
                // An empty 2937 request; the reply is handled by the second branch of onResponse,
                // which fills sortSelector.
                ByteWriter request = new ByteWriter(2937);
                sendMessage(new PacketBuilder(request, state));
                request.close();

                break;
            default:
                // selectedIndex is still 0 here, so the picker first shows the first display name;
                // labels replace it once data arrives.
                stockPicker.setTitle(displayNames[selectedIndex]);
                quoteTable = new TableView(2000, (byte) 0);

                // Several children get the category menu with the child list under tag 0 and the
                // sort list under tag 1; a single item gets the shorter menu whose sort list uses
                // tag 0.
                if (displayNames.length > 1) {
                    titleBar.setLeftLabel("\u83dc\u5355");
                    menu = new SelectMenu(this, 2101, 3000);
                    menu.setItems(categoryNames, true);
                    menu.addItemWithFocus(displayNames, 0, selectedIndex);
                    menu.addItem(sortNames, 1);
                } else {
                    titleBar.setLeftLabel("\u83dc\u5355");
                    menu = new SelectMenu(this, 2101, 5000);
                    menu.setItems(sortOptionNames, true);
                    menu.addItem(sortNames, 0);
                }
                refreshRows();
                break;
        }
    }

    /**
     * Starts a page request and shows progress; the table is removed until onResponse rebuilds and
     * re-adds it.
     */
    private void refreshRows() {
        pendingPage.startAnimation();
        addPopup(pendingPage);
        removeChild(quoteTable);

        // The body is a short item id, a byte sort order, a byte sort field, a short first row and
        // a short row count, written in that order.
        ByteWriter outgoing = new ByteWriter(2938);
        // id of the selected item
        outgoing.writeShort(itemIds[selectedIndex]);
        // sort order
        outgoing.writeByte(sortOrder);
        // sort field
        outgoing.writeByte(periodValues[periodIndex]);
        // first row
        outgoing.writeShort(rowOffset);
        // row count
        outgoing.writeShort(pageSize);

        PacketBuilder message = new PacketBuilder(outgoing, state);
        sendMessage(message);
        // The message is both sent and registered, after which the writer is closed.
        registerRequest(message);

        outgoing.close();
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onResult(Message msg) {
        // Selecting a row only opens the detail page once a table exists; on the 4100 screen the
        // same messages fall through to the branches below.
        if ((msg.getType() == 1006 || msg.getType() == 2006) && quoteTable != null) { // 4100 has no table: its list takes FIRE (4006)
            hasToolbar();
        } else {
            if (msg.getType() == 1008 || msg.getType() == 2008 || msg.getType() == 4008) {
                canvas.removeScene(this, true);
            } else if (msg.getType() == 1007) {
                // On the tree screen this opens the children of marketId in state 4101; on other
                // screens it shows the menu, or opens the selected row when there is no menu.
                if (state == 4100) {
                int nextId = state + 1;
                    canvas.setScene(new StockListScreen(nextId, marketId, allItems));
                } else {
                    if (menu != null) {
                        canvas.setScene(menu);
                    } else hasToolbar();
                }
            } else if (msg.getType() == 2007) {
                if (menu != null) {
                    canvas.setScene(menu);
                } else hasToolbar();
            } else if (msg.getType() == 2002) {
                // On the first row of the first page this reverses the sort order and reloads;
                // further down, it steps back one page. With pageSize 10 and rowOffset 5 the
                // offset drops to -5 and is clamped to 0.
                if (rowOffset == 0 && quoteTable.getSelectedIndex() == 0) {
                    if (sortOrder == 1) {
                        sortOrder = 0;
                    } else sortOrder = 1;

                    refreshRows();
                } else if (rowOffset > 0 && quoteTable.getSelectedIndex() == 0) {
                    rowOffset -= pageSize; 
                    rowOffset = (rowOffset < 0 ? 0 : rowOffset);
                    refreshRows();
                    // Only this path asks onResponse to call clampOffsets after the earlier page
                    // arrives.
                    needsRefresh = true;
                }
            } else if (msg.getType() == 2003) {
                // No upper bound is checked here; the server reply decides how many rows the next
                // page holds.
                rowOffset += pageSize;
                quoteTable.scrollToTop();
                refreshRows();

            } else if (msg.getType() == 3000) {
                // Tag -1 selects the top-level entries, which replace this screen with another
                // screen; indices 0 and 1 have no case because they hold the sub-lists handled
                // under tags 0 and 1.
                if (menu.getTag() == -1) { 
                    switch (menu.getSelectedIndex()) {
                        case 2:  
                            canvas.removeScene(this, true);
                            canvas.setScene(new RankListPage(4002));
                            break;
                        case 3:
                            canvas.removeScene(this, true);
                            canvas.setScene(new MarketScreen(1200));
                            break;
                        case 4: 
                            canvas.removeScene(this, true);
                            canvas.setScene(new StockIndexPage(5012));
                            break;
                        case 5: 
                            canvas.removeScene(this, true);
                            canvas.setScene(new QuoteMarketScreen(5001));
                            break;
                        case 6: 
                            canvas.removeScene(this, true);
                            canvas.setScene(new FundPage(2601));
                            break;
                        case 7: 
                            canvas.removeScene(this, true);
                            canvas.setScene(new QuoteMarketScreen(5006));
                            break;
                        case 8: 
                            canvas.removeScene(this, true);
                            canvas.setScene(new QuoteMarketScreen(5002));
                            break;
                    }
                } else if (menu.getTag() == 0) {
                    // Switching child only changes the id sent by refreshRows; rowOffset and
                    // sorting stay as they were.
                    selectedIndex = menu.getSelectedIndex();
                    refreshRows();
                } else if (menu.getTag() == 1) {
                    int lastPeriod = periodIndex;
                    periodIndex = menu.getSelectedIndex();
                    // Choosing a different sort field starts at order 0, and choosing the same one
                    // again flips the order: from 1 it becomes 0, from 0 it becomes 1.
                    sortOrder = lastPeriod != periodIndex ? 0 : (sortOrder == 1 ? 0 : 1);
                    refreshRows();
                    quoteTable.scrollToTop();
                    // Scrolls the table horizontally so that the sorted column is in view.
                    quoteTable.setColumnOffset(indexOfColumn(sortNames[periodIndex]));
                }
            } else if (msg.getType() == 5000) {
                // Same targets as the 3000 menu, each reached at an index one lower because
                // sortOptionNames lacks the first category entry.
                if (menu.getTag() == -1) {
                    switch (menu.getSelectedIndex()) {
                        case 1: 
                            canvas.removeScene(this, true);
                            canvas.setScene(new RankListPage(4002));
                            break;
                        case 2: 
                            canvas.removeScene(this, true);
                            canvas.setScene(new MarketScreen(1200));
                            break;
                        case 3: 
                            canvas.removeScene(this, true);
                            canvas.setScene(new StockIndexPage(5012));
                            break;
                        case 4: 
                            canvas.removeScene(this, true);
                            canvas.setScene(new QuoteMarketScreen(5001));
                            break;
                        case 5: 
                            canvas.removeScene(this, true);
                            canvas.setScene(new FundPage(2601));
                            break;
                        case 6: 
                            canvas.removeScene(this, true);
                            canvas.setScene(new QuoteMarketScreen(5006));
                            break;
                        case 7: 
                            canvas.removeScene(this, true);
                            canvas.setScene(new QuoteMarketScreen(5002));
                            break;
                    }
                } else if (menu.getTag() == 0) {
                    // The same sort rule as under tag 1 of the 3000 menu, except that the table is
                    // scrolled before the request is sent rather than after.
                    int lastPeriod = periodIndex;
                    periodIndex = menu.getSelectedIndex();
                    sortOrder = lastPeriod != periodIndex ? 0 : (sortOrder == 1 ? 0 : 1);
                    quoteTable.scrollToTop();
                    quoteTable.setColumnOffset(indexOfColumn(sortNames[periodIndex]));
                    refreshRows();
                }
            } else if (msg.getType() == 4007|| msg.getType() == 4006) {
                // The selector row index picks the item from filteredItems, because both were
                // filled in the same order.
                StockListItem item = (StockListItem) filteredItems.elementAt(sortSelector.getSelectedIndex());
                int nextId = state + 1;

                // A group (visible) opens a list of its children, keyed by its generated id in
                // height; a leaf opens a single-item screen for its wire id.
                if (item.visible) {
                    canvas.setScene(new StockListScreen(nextId, item.height, allItems));
                } else {
                    canvas.setScene(new StockListScreen(nextId, item));
                }
            } else if (msg.getType() == 7004) {
                if (state == 4100) {
                    setActiveChild(sortSelector);
                    return;
                } else {
                    quoteTable.scrollLeft();
                    setActiveChild(quoteTable);
                }
            } else if (msg.getType() == 7005) {
                if (state == 4100) {
                    setActiveChild(sortSelector);
                    return;
                } else {
                    quoteTable.scrollRight();
                    setActiveChild(quoteTable);
                }
            } else if (msg.getType() == 7002) {
                if (state == 4100) {
                    sortSelector.pageUp();
                    setActiveChild(sortSelector);
                    return;
                } else {
                    // The table's pageUp result decides whether the top was reached; only then is
                    // the sort order toggled or the previous page requested, as under message
                    // 2002.
                    if (quoteTable.pageUp()) {
                        if (rowOffset == 0 && quoteTable.getSelectedIndex() == 0) {
                            if (sortOrder == 1) {
                                sortOrder = 0;
                            } else sortOrder = 1;

                            refreshRows();
                            return;
                        } else if (rowOffset > 0 && quoteTable.getSelectedIndex() == 0) {
                            rowOffset -= pageSize;
                            rowOffset = (rowOffset < 0 ? 0 : rowOffset);
                            refreshRows();
                        }
                    } else {
                        setActiveChild(quoteTable);
                    }
                }
            } else if (msg.getType() == 7003) {
                if (state == 4100) {
                    sortSelector.pageDown();
                    setActiveChild(sortSelector);
                    return;
                } else {
                    // When the table reports the bottom was passed, the next page is requested and
                    // the table is scrolled to its first row; otherwise focus returns to the
                    // table.
                    if (quoteTable.pageDown()) {
                        rowOffset += pageSize;
                        quoteTable.scrollToTop();
                        refreshRows();
                        return;
                    }
                    setActiveChild(quoteTable);
                }
            }
        }
    }

    /**
     * Returns one less than the index of the first column whose name starts with the given text,
     * or 0 when none matches; the first sort name matches column 3 and so yields 2, and the fourth
     * yields 5.
     */
    private int indexOfColumn(String searchString) {
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].startsWith(searchString)) {
                return i - 1;
            }
        }
        return 0;
    }

    /**
     * Does nothing until a page has loaded; otherwise it publishes the selected row to AppState
     * and opens the detail page.
     */
    private void hasToolbar() {
        if (rowKeys == null || rowKeys.length == 0) {
            return;
        }
        // The name comes from rowKeys and the code from the first cell of the selected row, both
        // at the table's selected index.
        AppState.selectedName = rowKeys[quoteTable.getSelectedIndex()];
        AppState.selectedCode = quoteTable.getSelectedRow()[0];
        // areaNames shares the rowKeys array itself.
        AppState.areaNames = rowKeys;
        canvas.setScene(new StockDetailPage((byte) 0));
    }
    
    /**
     * Handles the quote page and the item tree independently, so one response may carry either or
     * both. A parse exception is printed and swallowed, and the progress popup is removed in every
     * case.
     */
    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        try {
            byte[] data = null;
            if ((data = response.getRecord(2938)) != null) {
                DataReader ds = new DataReader(data);
                String[][] tableData = null; 
                ds.readUnsignedShort();
                // The first short is skipped, and the second gives the number of rows that follow.
                int tbCount = ds.readUnsignedShort();
                int row = tbCount;

                tableData = new String[row][columnNames.length];
                rowKeys = new String[row];

                int[][] colors = new int[row][columnNames.length];

                // The loop counts i down while Math.abs(i - row + 1) counts up: with 3 rows, i =
                // 2, 1, 0 gives slots 0, 1, 2, so rows are stored in arrival order.
                for (int i = row - 1; i >= 0; i--) {
                    // code
                    rowKeys[Math.abs(i - row + 1)] = ds.readUtf();
                    // name
                    tableData[Math.abs(i - row + 1)][0] = ds.readUtf();
                    colors[Math.abs(i - row + 1)][0] = 0xffff00;

                    // All prices of a row are scaled integers, and this byte gives the number of
                    // decimal places used to format them.
                    int point = ds.readByte();      // decimal places
                    ds.readUnsignedShort();
                    // Twelve little-endian ints follow; the seventh is read only to skip it.
                    int latestPrice = ds.readIntLittle();
                    int previousClose = ds.readIntLittle();
                    int amount = ds.readIntLittle();
                    int highest = ds.readIntLittle();
                    int lowest = ds.readIntLittle();
                    int currentOpen = ds.readIntLittle();
                    ds.readIntLittle();
                    int buyPrice = ds.readIntLittle();
                    int sellPrice = ds.readIntLittle();
                    int preStocks = ds.readIntLittle();
                    int buyAmount = ds.readIntLittle();
                    // price the change is measured against
                    int referencePrice = sellPrice == 0 && buyPrice == 0 ? previousClose : sellPrice;
                
                    // latest price
                    tableData[Math.abs(i - row + 1)][1] = TextUtil.formatOrDash(latestPrice, point);
                    // The latest-price color is reused for the change, percent and settlement
                    // columns.
                    colors[Math.abs(i - row + 1)][1] = TextUtil.diffColor(latestPrice, referencePrice);

                    // change
                    tableData[Math.abs(i - row + 1)][2] = TextUtil.formatDifference(latestPrice, referencePrice, point);
                    colors[Math.abs(i - row + 1)][2] = colors[Math.abs(i - row + 1)][1];

                    // change percent
                    tableData[Math.abs(i - row + 1)][3] = TextUtil.formatPercentValue(latestPrice, referencePrice);
                    colors[Math.abs(i - row + 1)][3] = colors[Math.abs(i - row + 1)][1];

                    // daily increase
                    tableData[Math.abs(i - row + 1)][4] = String.valueOf(preStocks - buyAmount);
                    colors[Math.abs(i - row + 1)][4] = 0xffffff;

                    // volume
                    tableData[Math.abs(i - row + 1)][5] = String.valueOf(amount);
                    colors[Math.abs(i - row + 1)][5] = 0xffff00;

                    // open interest
                    tableData[Math.abs(i - row + 1)][6] = String.valueOf(preStocks);
                    colors[Math.abs(i - row + 1)][6] = 0xffffff;

                    // settlement
                    tableData[Math.abs(i - row + 1)][7] = TextUtil.formatOrDash(buyPrice, point);
                    colors[Math.abs(i - row + 1)][7] = colors[Math.abs(i - row + 1)][1];

                    // open
                    tableData[Math.abs(i - row + 1)][8] = TextUtil.formatOrDash(currentOpen, point);
                    colors[Math.abs(i - row + 1)][8] = 0xffffff;

                    // high
                    tableData[Math.abs(i - row + 1)][9] = TextUtil.formatOrDash(highest, point);
                    // High and low are colored against previousClose rather than against the
                    // reference price used for the change.
                    colors[Math.abs(i - row + 1)][9] = TextUtil.diffColor(highest, previousClose);

                    // low
                    tableData[Math.abs(i - row + 1)][10] = TextUtil.formatOrDash(lowest, point);
                    colors[Math.abs(i - row + 1)][10] = TextUtil.diffColor(lowest, previousClose);

                    // previous close
                    tableData[Math.abs(i - row + 1)][11] = TextUtil.formatOrDash(previousClose, point);
                    colors[Math.abs(i - row + 1)][11] = 0xffffff;

                    // code
                    tableData[Math.abs(i - row + 1)][12] = rowKeys[Math.abs(i - row + 1)];
                    colors[Math.abs(i - row + 1)][12] = 0xffff00;
                }

                removeChild(quoteTable);
                // A full page turns wrap-around on and a short page turns it off.
                if (tbCount == pageSize) {
                    quoteTable.setWrapAround(true);
                } else {
                    quoteTable.setWrapAround(false);
                }
                quoteTable.setHeaders(columnNames, false);
                quoteTable.setData(tableData, colors);

                // Only set by the page-back path of message 2002; the flag is cleared once it has
                // been used.
                if (needsRefresh) {
                    needsRefresh = false;
                    quoteTable.clampOffsets();
                }

                addAndActivateChild(quoteTable);
                // The picker title switches from the display name to the label only after a page
                // has arrived.
                stockPicker.setTitle(labels[selectedIndex]);
            }
            if ((data = response.getRecord(2937)) != null) {
                // The tree is read from parent id 0 with an empty prefix; new items are appended
                // to allItems.
                readItems(new DataReader(data), 0, "");

                // filteredItems and the selector rows are rebuilt together so that their indices
                // stay aligned.
                filteredItems = new Vector();
                StockListItem item;
                for (int i = 0; i < allItems.size(); i++) {
                    item = (StockListItem) allItems.elementAt(i);
                    if (item.width == marketId) {
                        filteredItems.addElement(item);
                        sortSelector.addItem(item.title);
                    }

                }

                addAndActivateChild(sortSelector);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after both the success and the exception paths.
        pendingPage.stopAnimation();
        removePopup(pendingPage);
    }

    /**
     * Reads count items; each one records its parent id in width and its parent's title in prefix,
     * and takes the next generated id in height.
     */
    private void readItems(DataReader ds, int parentId, String prefix) {
        int count = ds.readUnsignedShort();

        for (int i = 0; i < count; i++) {
            StockListItem item = new StockListItem();
            item.width = parentId;
            item.prefix = prefix;
            item.title = ds.readUtf();
            item.x = ds.readByte();
            item.flags = ds.readByte();
            // The kind byte decides what follows the item: 0 means a short wire id, 1 means a
            // nested list of children; an item of any other kind is not added.
            int type = ds.readByte();

            if (type == 0) { // leaf item
                item.height = nextItemId++;
                item.y = ds.readUnsignedShort();
                allItems.addElement(item);
            } else if (type == 1) { // group with child items
                // A group is appended before its children are read, so allItems holds each parent
                // ahead of its own children, and the children carry the group's generated id as
                // parent.
                nestingDepth++;
                item.visible = true;
                item.height = nextItemId++;
                allItems.addElement(item);
                readItems(ds, item.height, item.title);
            }
        }
        nestingDepth--;
    }

    public final void onExit() {
    }

    /**
     * Keys 9 and 10 page the table only once it exists; the parent's key handling always runs
     * afterwards.
     */
    public final void handleKeys(boolean keyArray[]) {
        if (quoteTable != null && keyArray[9]) {
            if (quoteTable.pageDown()) {
                rowOffset += pageSize;
                quoteTable.scrollToTop();
                refreshRows();
            } else {
                setActiveChild(quoteTable);
            }
            canvas.repaint();
        } else if (quoteTable != null && keyArray[10]) {
            // Paging up at the top follows the same rule as message 2002: toggle the sort order on
            // the first page, or step back one page and clamp at 0.
            if (quoteTable.pageUp()) {
                if (rowOffset == 0 && quoteTable.getSelectedIndex() == 0) {
                    if (sortOrder == 1) {
                        sortOrder = 0;
                    } else sortOrder = 1;

                    refreshRows();
                } else if (rowOffset > 0 && quoteTable.getSelectedIndex() == 0) {
                    rowOffset -= pageSize;
                    rowOffset = (rowOffset < 0 ? 0 : rowOffset);
                    refreshRows();
                }
            } else {
                setActiveChild(quoteTable);
            }
            canvas.repaint();

        }
        super.handleKeys(keyArray);
    }
}
