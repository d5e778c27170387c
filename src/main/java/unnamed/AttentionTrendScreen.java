/*
 * Requests attention-trend data for the selected stock and draws it in three parts: a small header
 * table, a five-day/five-week tab row, and a scrollable date/attention/price table. onEnter builds
 * the bars and the progress popup, sets the scroll start and row height, then calls reloadData(5).
 * onResponse turns the 0xb90 and 0x898 records into valueLabels and rows and then hides the popup.
 * paint draws everything offset by scrollY and stores contentHeight, which both down-scroll
 * handlers read to bound scrolling. Keys and pointer presses either change the period, only when
 * it differs from the current one, or shift scrollY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 个股关注趋势
 * 显示个股排名、关注度、最新价格，
 * 下方显示五天/五周的关注度与价格表。
 */
public final class AttentionTrendScreen extends StockPage {

    private StatusBar    tabBar;
    /**
     * Top edge of the header table. It starts at 2 plus the tab bar height, and scrolling up is
     * clamped back to that value, so it never rises above it.
     */
    private int          scrollY;     // scroll offset
    private int          rowHeight;
    private String[]     headerLabels = {"排        名", "关 注 度", "最新价格"};
    /**
     * Stays null until the first 0xb90 record arrives, and paint skips the value column while it
     * is null.
     */
    private String[]     valueLabels = null;
    private String[]     columnLabels = {"日期", "关注度", "价格"};
    private String[][]   rows = null;   // 日期/关注度/价格 rows
    /**
     * Written only by paint and read by the down-scroll handlers. Before the first paint it is 0,
     * which makes their max non-negative, so no downward scroll happens.
     */
    private int          contentHeight;
    private String       title = "个股关注趋势";
    private String[]     periodLabels = {"五天", "五周"};
    /**
     * reloadData sets this from its argument before any data arrives, so the tab highlight changes
     * at once.
     */
    private boolean      fiveDayMode; // true = 五周, false = 五天

    /**
     * Rebuilt on every pointer press from the current scrollY so that it lines up with the tab
     * boxes drawn in paint.
     */
    private Rect[] hitAreas;

    public AttentionTrendScreen() {
        super(0x866);
    }

    public final void onEnter() {
        tabBar = new StatusBar(AppState.navButtonA, "关注度");
        addChild(tabBar);
        SoftKeyBar bar = new SoftKeyBar(1000, AppState.navButtonB, "确定", "返回");
        addAndActivateChild(bar);

        pendingPage = new ProgressBar();
        addChild(pendingPage);

        scrollY = 2 + AppState.navButtonA.height;
        // Row height is 22 when fontHeight + 2 is below 25, otherwise fontHeight + 2. For example,
        // fontHeight 16 gives 22 and fontHeight 24 gives 26, so 23 and 24 never occur.
        if (AppState.fontHeight + 2 < 25) {
            rowHeight = 22;
        } else {
            rowHeight = AppState.fontHeight + 2;
        }

        hitAreas = new Rect[2];
        fiveDayMode = false;
        reloadData(5);
    }

    /**
     * 重新加载数据（参数: 5=五天, 25=五周）
     */
    private void reloadData(int period) {
        // Any period other than 5 selects week mode.
        if (period == 5) {
            fiveDayMode = false;
        } else {
            fiveDayMode = true;
        }
        // The popup is shown before the request goes out; onResponse removes it.
        pendingPage.startAnimation();
        addPopup(pendingPage);

        // One packet carries two records: 0xb90 with the name and period, and 0x898 with the name
        // alone, whose reply refreshes the shared name and code.
        ByteWriter[] items = new ByteWriter[2];
        items[0] = new ByteWriter(0xb90);
        items[0].writeString(AppState.selectedName);
        items[0].writeShort(period);
        items[1] = new ByteWriter(0x898);
        items[1].writeString(AppState.selectedName);
        PacketBuilder pb = new PacketBuilder(items, state);
        sendMessage(pb);
        registerRequest(pb);
    }

    /**
     * 绘制界面。
     *
     * 布局结构(自上而下)：
     *   顶部表格: 首行为代码/名称，其下三行为 排名/关注度/最新价格 及其数值
     *   标签行:   个股关注趋势 | 五天 | 五周
     *   底部表格: 日期 | 关注度 | 价格 (可滚动)
     */
    public final void paint(Graphics g) {
        super.paint(g);
        // 表格区域从 Tab 下方到 Softkey 上方，超出部分可滚动
        int tableHeight = AppState.screenHeight
                - AppState.navButtonA.height
                - AppState.navButtonB.height - 3;
        // The clip spans from below the tab bar to 3 px above the soft-key bar, so rows scrolled
        // outside that band are not drawn over the bars.
        g.setClip(0, AppState.navButtonA.height,
                AppState.screenWidth, tableHeight);
        g.setColor(0xffffff);
        g.fillRect(0, AppState.navButtonA.height,
                AppState.screenWidth, tableHeight);

        // Every y below derives from startY, so the whole layout moves together when scrollY
        // changes.
        int startY = this.scrollY;

        // --- 顶部小表格: 2列4行 ---
        int leftX  = AppState.screenWidth / 4;
        int rightX = AppState.screenWidth * 3 / 4;

        g.setColor(0);
        // 外框
        for (int r = 1; r < 5; r++) {
            // Stacking rectangles of height rowHeight * r for r = 1..4 draws the outer border plus
            // the lines between four rows.
            g.drawRect(2, startY, AppState.screenWidth - 4, this.rowHeight * r);
        }
        // 表头灰色条
        g.setColor(0x707070);
        g.fillRect(3, startY + 1, AppState.screenWidth - 5, this.rowHeight - 1);
        // 垂直分隔线
        g.setColor(0);
        // The divider runs only through rows 2 to 4, leaving the code/name row undivided.
        g.drawLine(AppState.screenWidth / 2, (startY + this.rowHeight),
                AppState.screenWidth / 2,
                 startY + (rowHeight << 2));

        // 第1行: 代码/名称
        // 2~4行: 排名/关注度/最新价格
        for (int r = 1; r < 4; r++) {
            g.setColor(0);
            // Anchor 17 is Graphics.HCENTER | TOP, so the text is centred on leftX. The y offset
            // (rowHeight - fontHeight) / 2 centres it vertically, for example (22 - 16) / 2 = 3.
            g.drawString(this.headerLabels[r - 1],
                    leftX, startY + this.rowHeight * r
                    + (this.rowHeight - AppState.fontHeight) / 2, 17);
            if (this.valueLabels != null) {
                // 关注度用蓝色
                if (r == 2) {
                    g.setColor(0x0073b5);
                } else {
                    g.setColor(0);
                }
                g.drawString(this.valueLabels[r - 1], rightX,
                        startY + this.rowHeight * r
                        + (this.rowHeight - AppState.fontHeight) / 2, 17);
            }
        }

        // 个股名称行
        g.setColor(0xffffff);
        g.drawString(AppState.selectedCode, leftX,
                startY + (this.rowHeight - AppState.fontHeight) / 2, 17);
        g.setColor(0xffc600);
        // Drops the first two characters of the name, so the name must be at least two characters
        // long.
        g.drawString(AppState.selectedName.substring(2), rightX,
                startY + (this.rowHeight - AppState.fontHeight) / 2, 17);

        // --- 标签行: 个股关注趋势 | 五天 | 五周 ---
        int labelY = startY + (rowHeight << 2) + 13;
        g.setColor(0x707070);
        g.fillRect(2, labelY, AppState.screenWidth - 4, this.rowHeight);

        // 右侧两个标签区域(蓝底)
        int labelW = AppState.chineseCharWidth * 3;
        g.setColor(0x0073b5);
        // The blue area is six Chinese characters wide with a 3 px right margin and is split into
        // two three-character boxes below.
        g.fillRect(AppState.screenWidth - AppState.chineseCharWidth * 6 - 3,
                labelY, AppState.chineseCharWidth * 6, this.rowHeight);
        g.setColor(0xffffff);
        g.drawRect(AppState.screenWidth - AppState.chineseCharWidth * 3 - 3,
                labelY + 1, labelW, this.rowHeight - 2);
        g.drawRect(AppState.screenWidth - AppState.chineseCharWidth * 6 - 3,
                labelY + 1, labelW, this.rowHeight - 2);

        // 外框
        g.setColor(0);
        g.drawRect(2, labelY, AppState.screenWidth - 4, this.rowHeight);
        g.setColor(0xffffff);
        // The title is centred in the grey space to the left of the blue boxes.
        g.drawString(title, (AppState.screenWidth - AppState.chineseCharWidth * 6 - 3) / 2,
                labelY + (this.rowHeight - AppState.fontHeight) / 2, 17);

        // 五天/五周标签
        if (this.fiveDayMode) {
            g.setColor(0);
        } else {
            g.setColor(0xffffff);
        }
        // This x value centres the label in the left box, and the next label's x centres it in the
        // right box.
        g.drawString(this.periodLabels[0],
                AppState.screenWidth - labelW - labelW / 2 - 3,
                labelY + (this.rowHeight - AppState.fontHeight) / 2, 17);
        if (this.fiveDayMode) {
            g.setColor(0xffffff);
        } else {
            g.setColor(0);
        }
        g.drawString(this.periodLabels[1],
                AppState.screenWidth - labelW / 2 - 3,
                labelY + (this.rowHeight - AppState.fontHeight) / 2, 17);

        // --- 大表格: 3列表格(可滚动) ---
        int tableY = startY + (this.rowHeight * 5) + 15;
        g.setColor(0);
        // rowCount is the data rows plus 2 because the loops stop at r < rowCount and the header
        // takes one row. With no data the table shows a header plus five empty rows.
        int rowCount = (this.rows == null) ? 7 : this.rows.length + 2;
        // Height from startY to the bottom of the big table. For example, rowHeight 22 with no
        // data gives 110 + 15 + 132 = 257.
        this.contentHeight = this.rowHeight * 5 + 0xf + this.rowHeight * (rowCount - 1);

        for (int r = 1; r < rowCount; r++) {
            g.drawRect(2, tableY, AppState.screenWidth - 4, rowHeight * r);
        }
        // 垂直分隔线
        g.drawLine(AppState.screenWidth / 3, tableY,
                AppState.screenWidth / 3,
                 tableY + rowHeight * (rowCount - 1));
        g.drawLine((AppState.screenWidth << 1) / 3, tableY,
                (AppState.screenWidth << 1) / 3,
                 tableY + rowHeight * (rowCount - 1));

        // 表头行
        g.setColor(0);
        for (int c = 0; c < 3; c++) {
            // The x value width * (2c + 1) / 6 is the centre of column c, for example 40, 120 and
            // 200 on a 240-pixel-wide screen.
            g.drawString(this.columnLabels[c],
                    (AppState.screenWidth * (1 + (c << 1))) / 3 / 2, tableY
                    + (this.rowHeight - AppState.fontHeight) / 2, 17);
        }
        // 数据行
        if (this.rows != null) {
            for (int r = 0; r < this.rows.length; r++) {
                // 计算单元格文字颜色
                for (int c = 0; c < 3; c++) {
                    if (c == 1) {
                        g.setColor(0x0073b5);
                    } else {
                        g.setColor(0);
                    }
                    g.drawString(this.rows[r][c],
                            (AppState.screenWidth * (1 + (c << 1))) / 3 / 2,
                            tableY + this.rowHeight * (r + 1)
                            + (this.rowHeight - AppState.fontHeight) / 2, 17);
                }
            }
        }
    }

    public final void onResult(Message event) {
        // Result types 1006, 1007 and 1008 all close this screen; any other type is ignored.
        switch (event.getType()) {
            case 1006:
            case 1007:
                this.canvas.removeScene(this, true);
                break;
            case 1008:
                this.canvas.removeScene(this, true);
                break;
        }
    }

    public final void handleKeys(boolean[] keys) {
        // Only the first set flag in the order 2, 3, 0, 1 is acted on, and super still receives
        // every key array.
        if (keys[2]) {
            // 五天
            if (this.fiveDayMode) {
                reloadData(5);
            }
        } else if (keys[3]) {
            // 五周
            if (!this.fiveDayMode) {
                reloadData(25);
            }
        } else if (keys[0]) {
            // 上滚
            scrollY += this.rowHeight;
            if (scrollY > 2 + AppState.navButtonA.height) {
                scrollY = 2 + AppState.navButtonA.height;
            }
            this.canvas.requestRedraw();
        } else if (keys[1]) {
            // 下滚
            int max = AppState.screenHeight - AppState.navButtonB.height
                    - AppState.navButtonA.height - contentHeight;
            if (max < 0 && scrollY > max) {
                scrollY -= rowHeight;
                if (scrollY < max) {
                    // This sets scrollY to max. For example, with max -100 and scrollY -90, one
                    // step gives -112, which is then raised back to -100.
                    scrollY += max - scrollY;
                }
            }
            this.canvas.requestRedraw();
        }
        super.handleKeys(keys);
    }

    public final void handlePointerPressed(int x, int y) {
        // Both rectangles use the same y as the boxes drawn in paint (labelY + 1), recomputed from
        // the current scrollY.
        hitAreas[0] = new Rect(
                AppState.screenWidth - AppState.chineseCharWidth * 6 - 3,
                scrollY + (rowHeight << 2) + 13 + 1,
                AppState.chineseCharWidth * 3, rowHeight - 2);
        hitAreas[1] = new Rect(
                AppState.screenWidth - AppState.chineseCharWidth * 3 - 3,
                scrollY + (rowHeight << 2) + 13 + 1,
                AppState.chineseCharWidth * 3, rowHeight - 2);

        if (hitAreas[0].contains(x, y)) {
            if (fiveDayMode) reloadData(5);
        } else if (hitAreas[1].contains(x, y)) {
            if (!fiveDayMode) reloadData(25);
        } else if (y < AppState.screenHeight / 2 &&
                   y > AppState.navButtonA.height) {
            // A tap in the upper half scrolls up by a third of the screen height, clamped at the
            // starting position.
            scrollY += AppState.screenHeight / 3;
            if (scrollY > 2 + AppState.navButtonA.height) {
                scrollY = 2 + AppState.navButtonA.height;
            }
        } else if (y > AppState.screenHeight / 2 &&
                   y < AppState.navButtonB.y) {
            // This max subtracts only the soft-key bar height, and the downward step of a third of
            // the screen is not clamped to max.
            int max = AppState.screenHeight - AppState.navButtonB.height
                    - contentHeight;
            if (max < 0 && scrollY > max) {
                scrollY -= AppState.screenHeight / 3;
            }
        }
        super.handlePointerPressed(x, y);
    }

    public final void onResponse(ResponseData resp) {
        super.onResponse(resp);

        byte[] data;
        // 股品基本数据(名称/代码)
        if ((data = resp.getRecord(0x898)) != null) {
            DataReader dr = new DataReader(data);
            AppState.selectedName = dr.readUtf();
            AppState.selectedCode = dr.readUtf();
        }

        // 关注度数据
        if ((data = resp.getRecord(0xb90)) != null) {
            DataReader dr = new DataReader(data);
            // Layout: a decimals byte, an unsigned-short rank and count, then count triples of
            // little-endian ints.
            int decimals = dr.readByte();
            int rank = dr.readUnsignedShort();
            int count = dr.readUnsignedShort();

            rows = new String[count][3];
            valueLabels = new String[3];

            // Filling from the last index means the last triple read lands in rows[0], which also
            // supplies the header's attention and price values.
            for (int i = count - 1; i >= 0; i--) {
                int date  = dr.readIntLittle();
                int key   = dr.readIntLittle();
                int value = dr.readIntLittle();
                // The first four digits are dropped, so an eight-digit value keeps only its last
                // four.
                rows[i][0] = String.valueOf(date).substring(4);
                rows[i][1] = String.valueOf(key);
                rows[i][2] = TextUtil.formatOrDash(value, decimals);
            }

            // 排名及第1行数据填入顶部表格
            valueLabels[0] = String.valueOf(rank);
            // When count is 0, rows is empty and both values are left blank.
            valueLabels[1] = count > 0 ? rows[0][1] : "";
            valueLabels[2] = count > 0 ? rows[0][2] : "";
        }

        // The popup is removed after every response, even one that carries neither record.
        pendingPage.stopAnimation();
        removePopup(pendingPage);
    }
}
