/*
 * Drives one buy or sell order-entry page: a tradeType of 0 gives buy labels and any other value
 * gives sell labels. onEnter builds a status bar, a soft-key bar, an eight-column ChoiceList and a
 * progress popup. mapString checks each edit, and a complete 6-character code clears the dependent
 * fields and sends a quote request. The reply to that request fills the name, price and limit
 * fields, then sends a quantity request. A confirm message in onResult validates the fields and
 * sends the order. The steps share shareholderCode, accountInfo, sessionKey and priceEdited, so a
 * quote reply should come before submission.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EntrustPage extends StockPage {
    private StatusBar entrustForm;
    private SoftKeyBar backButton;
    private ChoiceList stockTable;
    private AlertScreen messageBox;
    private String actionName;
    /**
     * Entries 2, 3 and 5 get the action name in onEnter, and entry 4 holds the stock name after a
     * quote reply until mapString resets it.
     */
    private String[] columnTitles = new String[] {"股东账号", "股票代码", "价格", "数量", "股票名称", "数量", "涨停价格", "跌停价格"};
    /**
     * Parallel to columnTitles: index 0 holds a String[] of account names, and the other indices
     * hold Strings.
     */
    private Object[] columnValues = new Object[this.columnTitles.length];
    private int[] columnTypes = new int[this.columnTitles.length];
    private String shareholderCode;
    private String stockCode = "";
    private String[] accountInfo;
    /**
     * Set while the user has typed a non-empty price, so that quote replies stop overwriting the
     * price field.
     */
    private boolean priceEdited = false;
    private int tradeType;
    /**
     * 16777215 is 0xFFFFFF; a quote reply replaces it with the result of comparing price to
     * reference, and the list uses it as valueColor.
     */
    private int backColor = 16777215;
    /**
     * Despite its name, this holds the formatted price from the last quote reply; the buy quantity
     * request sends it, and it refills the price field.
     */
    private String sessionKey = "";

    public EntrustPage(int tradeType) {
        super(3007);
        this.tradeType = tradeType;
        this.actionName = tradeType == 0 ? "买入" : "卖出";
    }

    @Override
    public final void onEnter() {
        this.entrustForm = new StatusBar(AppState.navButtonA, new StringBuffer().append("委托").append(this.actionName).toString(), false);
        this.addChild(this.entrustForm);
        this.backButton = new SoftKeyBar(1000, AppState.navButtonB, this.actionName, "返回");
        this.addChild(this.backButton);
        // These rewrites must come before the ChoiceList is built, since that list is given this
        // same titles array.
        this.columnTitles[2] = new StringBuffer().append(this.actionName).append("价格").toString();
        this.columnTitles[3] = new StringBuffer().append(this.actionName).append("数量").toString();
        this.columnTitles[5] = new StringBuffer().append(this.tradeType == 0 ? "可买" : "可卖").append("数量").toString();
        // Type 3 marks column 0 as a String[] whose shown entry is chosen by
        // stockTable.selections, as getFieldValue and findAccountIndex read it.
        this.columnTypes[0] = 3;
        int[] types = this.columnTypes;
        types[3] = 0;
        types[2] = 0;
        types[1] = 0;
        types = this.columnTypes;
        types[7] = 2;
        types[6] = 2;
        types[5] = 2;
        types[4] = 2;

        try {
            // Account names come from column 1 of each AccountUtil.rows entry; on an exception
            // column 0 stays null, and getFieldValue then returns "".
            String[] names = new String[AccountUtil.rows.length];

            for(int i = 0; i < names.length; ++i) {
                names[i] = AccountUtil.rows[i][1];
            }

            this.columnValues[0] = names;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.stockTable = new ChoiceList(this, this.columnTitles, this.columnTypes, this.columnValues, 1000);
        this.addAndActivateChild(this.stockTable);
        this.pendingPage = new ProgressBar();
        this.addChild(this.pendingPage);
    }

    public final void setStockCode(String code) {
        this.columnValues[1] = this.mapString(1, code);
    }

    /**
     * Returns "" for a null value, the selected name (or "" for an empty array) for type 3, and
     * otherwise the value cast to String.
     */
    private String getFieldValue(int index) {
        return this.columnValues[index] == null ? "" : (this.columnTypes[index] == 3 ? ((String[])this.columnValues[index]).length == 0 ? "" : ((String[])this.columnValues[index])[this.stockTable.selections[index]] : (String)this.columnValues[index]);
    }

    @Override
    public final String mapString(int index, String value) {
        if (index == 1 && value.length() > 6) {
            return null;
        } else if ((index == 2 || index == 3) && value.length() > 10) {
            return null;
        } else {
            if (index == 1) {
                if (value.length() == 6) {
                    this.stockCode = value;

                    // Clears indices 2 to 7, so the old price, quantity, name, available quantity
                    // and limits vanish before the new quote arrives.
                    for(int i = 2; i < this.columnTitles.length; ++i) {
                        this.columnValues[i] = "";
                    }

                    EntrustPage page = this;
                    // Stopping before starting restarts the animation even when a previous request
                    // left it running.
                    page.pendingPage.stopAnimation();
                    page.pendingPage.startAnimation();
                    page.addPopup(page.pendingPage);
                    // quote lookup for the complete stock code
                    DataRecord record = AccountUtil.buildSession("11102").put("1003", "0").put("1036", page.stockCode);
                    Packet[] packets = new Packet[]{new Packet(record.toBytes())};
                    // Code 2 is what onResponse later reads back through RequestSender.getPriority
                    // to route the reply.
                    page.sendWithCode(new PacketBuilder(packets, 21000, page.state), 2);
                } else {
                    // For a partial code, the quote-derived state is dropped and indices 4 to 7
                    // are cleared, but the quantity at index 3 is kept.
                    this.shareholderCode = null;
                    this.priceEdited = false;
                    this.columnValues[2] = "";
                    this.columnTitles[4] = "股票名称";

                    for(int i = 4; i < this.columnTitles.length; ++i) {
                        this.columnValues[i] = "";
                    }
                }
            }

            // A price is accepted only when TextUtil.hasAtMostThreeDecimals approves it with 3.
            if (index == 2 && !TextUtil.hasAtMostThreeDecimals(value, 3)) {
                return null;
            } else {
                if (index == 2) {
                    // Emptying the price clears the flag, so the next quote refills the field.
                    this.priceEdited = value.length() > 0;
                }

                if (index == 3 && value.length() > 0) {
                }

                return value;
            }
        }
    }

    /**
     * Reads the selection from stockTable's own arrays and returns -1 when column 0 is not a
     * non-empty type-3 array; the argument is not used.
     */
    private int findAccountIndex(int rowIndex) {
        return this.stockTable.values[0] != null && this.stockTable.types[0] == 3 ? (((String[])this.stockTable.values[0]).length == 0 ? -1 : this.stockTable.selections[0]) : -1;
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Removes each ' ' character and keeps other whitespace; for example, " 12.5 0" becomes
     * "12.50".
     */
    private static String stripSpaces(String s) {
        String result = "";

        for(int i = 0; i < s.length(); ++i) {
            String ch;
            if (!(ch = s.substring(i, i + 1)).equals(" ")) {
                result = new StringBuffer().append(result).append(ch).toString();
            }
        }

        return result;
    }

    @Override
    public final void onResponse(ResponseData data) {
        super.onResponse(data);
        Packet[] packets;
        // A reply without packets raises an alert only for an order submission, since its outcome
        // is then unknown and the user is told to check today's orders.
        if ((packets = data.getFoItems()) == null) {
            this.pendingPage.stopAnimation();
            this.removePopup(this.pendingPage);
            if (RequestSender.getPriority() == 4) {
                this.messageBox = new AlertScreen("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
                this.messageBox.setSimple(true);
                this.canvas.setScene(this.messageBox);
            }

        } else {
            DataRecord record = DataRecord.parse(packets[0].getData());
            // 2: quote lookup, 3: available quantity, 4: order submission
            if (RequestSender.getPriority() == 2) {
                // Zero rows means the code is unknown, so the method returns before any follow-up
                // request.
                if (record.getRowCount() == 0) {
                    this.pendingPage.stopAnimation();
                    this.removePopup(this.pendingPage);
                    this.messageBox = new AlertScreen("　　无此证券代码。");
                    this.messageBox.setSimple(true);
                    this.canvas.setScene(this.messageBox);
                    return;
                }

                // When this value differs from column 0 of the selected account row, the first row
                // whose column 0 matches becomes selected; if none matches, the selection is kept.
                String market = record.getRowValue(0, "1021");
                if (AccountUtil.rows.length > 0 && !market.equals(AccountUtil.rows[this.findAccountIndex(0)][0])) {
                    for(int i = 0; i < AccountUtil.rows.length; ++i) {
                        if (market.equals(AccountUtil.rows[i][0])) {
                            this.stockTable.selections[0] = i;
                            break;
                        }
                    }
                }

                this.shareholderCode = record.getRowValue(0, "1003");
                String price = stripSpaces(record.getRowValue(0, "1181"));
                String reference = stripSpaces(record.getRowValue(0, "1178"));
                // The color comes from the raw price and reference, before formatAmount changes
                // the price text.
                this.backColor = TextUtil.compareDecimalColor(price, reference);
                price = AccountUtil.formatAmount(price, reference);
                this.stockTable.valueColor = this.backColor;
                this.columnTitles[4] = record.getRowValue(0, "1037");
                this.columnValues[4] = AccountUtil.truncateDecimals(price, 3);
                this.columnValues[6] = record.getRowValue(0, "1172");
                this.columnValues[7] = record.getRowValue(0, "1173");
                this.sessionKey = price;
                EntrustPage page = this;
                DataRecord request;
                // Without accounts, an empty pair lets the follow-up request still be built.
                if (AccountUtil.rows.length == 0) {
                    page.accountInfo = new String[]{"", ""};
                } else {
                    page.accountInfo = AccountUtil.rows[page.findAccountIndex(0)];
                }

                // Only the buy request carries the quoted price and column 0 of the account; the
                // sell request uses a different session code and flags.
                if (page.tradeType == 0) {
                    request = AccountUtil.buildSession("11110").put("1021", page.accountInfo[0]).put("1019", page.accountInfo[1]).put("1003", page.shareholderCode == null ? "0" : page.shareholderCode).put("1036", page.stockCode).put("1041", page.sessionKey).put("1078", "0").put("1247", "0");
                } else {
                    request = AccountUtil.buildSession("11146").put("1019", page.accountInfo[1]).put("1036", page.stockCode).put("1206", "0").put("1277", "1");
                }

                Packet[] requestPackets = new Packet[]{new Packet(request.toBytes())};
                page.sendWithCode(new PacketBuilder(requestPackets, 21000, page.state), 3);
                // The price is filled now and, for buy, again after the quantity reply, unless the
                // user has typed one.
                if (!this.priceEdited) {
                    this.columnValues[2] = AccountUtil.trimZeros(price);
                }

            } else {
                if (RequestSender.getPriority() == 3) {
                    this.pendingPage.stopAnimation();
                    this.removePopup(this.pendingPage);
                    // No rows in the reply is shown as an available quantity of "0".
                    if (record.getRowCount() == 0) {
                        this.columnValues[5] = "0";
                    } else {
                        this.columnValues[5] = record.getRowValue(0, "1061");
                    }

                    if (!this.priceEdited && this.tradeType == 0) {
                        this.columnValues[2] = AccountUtil.trimZeros(this.sessionKey);
                    }

                } else {
                    if (RequestSender.getPriority() == 4) {
                        this.pendingPage.stopAnimation();
                        this.removePopup(this.pendingPage);
                        if (record.isEmpty()) {
                            String contractNo = record.getRowValue(0, "1042");
                            this.messageBox = new AlertScreen(new StringBuffer().append("　　委托请求提交成功。合同号为：").append(contractNo).toString());
                            this.messageBox.setSimple(true);
                            this.canvas.setScene(this.messageBox);
                            // On success the alert is shown and this page is removed from the
                            // canvas.
                            this.canvas.removeScene(this, true);
                        } else {
                            // Otherwise the reply's getDefault text is shown, and the page stays
                            // for correction.
                            this.messageBox = new AlertScreen(record.getDefault());
                            this.messageBox.setSimple(true);
                            this.canvas.setScene(this.messageBox);
                        }
                    }

                }
            }
        }
    }

    @Override
    public final void onResult(Message message) {
        // Messages 1006 and 1007 submit the order, 1008 closes the page, and others are ignored.
        if (message.getType() != 1006 && message.getType() != 1007) {
            if (message.getType() == 1008) {
                this.canvas.removeScene(this, true);
            }

        } else {
            // Checks indices 1 to 3 in order; the first empty one shows a single alert for all
            // three and stops.
            for(int i = 1; i < 4; ++i) {
                if (this.getFieldValue(i).length() == 0) {
                    this.messageBox = new AlertScreen("　　股票代码、价格、数量都必须填写。");
                    this.messageBox.setSimple(true);
                    this.canvas.setScene(this.messageBox);
                    return;
                }
            }

            // A code must be exactly 6 characters, so a partial code that never triggered a quote
            // cannot be submitted.
            if (this.getFieldValue(1).length() != 6) {
                this.messageBox = new AlertScreen("　　股票代码须为完整 6 位。");
                this.messageBox.setSimple(true);
                this.canvas.setScene(this.messageBox);
            } else {
                // The waiting alert is set as the scene first, and the progress popup then covers
                // it while the order is sent with code 4.
                this.messageBox = new AlertScreen("　　委托请求提交中，请稍候……");
                this.canvas.setScene(this.messageBox);
                EntrustPage page = this;
                page.pendingPage.stopAnimation();
                page.pendingPage.startAnimation();
                page.addPopup(page.pendingPage);
                // accountInfo is normally set by a quote reply. When no reply has set it, it is
                // taken from the selected account here in the same way.
                if (page.accountInfo == null) {
                    page.accountInfo = AccountUtil.rows.length == 0 ? new String[]{"", ""} : AccountUtil.rows[page.findAccountIndex(0)];
                }
                // The order takes the current field values, tradeType as a number and "0" as the
                // shareholder code when no quote reply has set one.
                DataRecord record = AccountUtil.buildSession("11116").put("1026", String.valueOf(page.tradeType)).put("1021", page.accountInfo[0]).put("1019", page.accountInfo[1]).put("1003", page.shareholderCode == null ? "0" : page.shareholderCode).put("1036", page.getFieldValue(1)).put("1041", page.getFieldValue(2)).put("1029", "1").put("1040", page.getFieldValue(3));
                Packet[] packets = new Packet[]{new Packet(record.toBytes())};
                page.sendWithCode(new PacketBuilder(packets, 21000, page.state), 4);
            }
        }
    }
}
