/*
 * Shows the form for choosing a bank and currency before a transfer query, and fetches the bank
 * list from the server when the form is entered. onEnter builds a ChoiceList with two columns, or
 * four when LoginPage.sessionFlag is "1", and sends a request. onResponse turns the reply into the
 * bank choices, filling bankNames and values[0]. onResult reacts to soft keys and navigation: it
 * checks the choices and dates, then replaces this form with a TransferQueryPage. paint copies
 * back a value typed on a NumberInputForm opened by message 1011.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BankListForm extends StockPage {
    private String heading;
    private ChoiceList bankList;
    private AlertScreen alertMsg;
    /**
     * Set when message 1011 opens a number entry screen; the next paint copies its value into the
     * focused column and clears it, so each entry is copied once.
     */
    private NumberInputForm picker;
    private StatusBar inputForm;
    private SoftKeyBar queryCmd;

    /**
     * Bank codes from column 1186, parallel by index to the labels in values[0]; null until a
     * reply with rows arrives, which onResult checks before querying.
     */
    private String[] bankNames;
    /**
     * Parallel to currencyNames: selecting index 0 ("全部") sends code "9", and index 2 ("美元") sends
     * "1".
     */
    private String[] currencyCodes = new String[]{"9", "0",
            "1", "2"};
    private String[] currencyNames = new String[]{"全部", "人民币", "美元", "港币"};
    /**
     * Column kinds given to ChoiceList: 3 marks a choice column whose values entry is a String[],
     * and 0 marks a date column whose entry is a single String.
     */
    private int[] types;
    private Object[] values;
    private ButtonBar loadingBar;

    public BankListForm(String heading) {
        super(3054);
        this.heading = heading;
    }

    public final void onEnter() {
        inputForm = new StatusBar(AppState.navButtonA, heading, false);
        addChild(inputForm);
        queryCmd = new SoftKeyBar(1000, AppState.navButtonB, "查询", "返回");
        addChild(queryCmd);

        String[] titles = new String[]{"银行名称", "币种"};
        if (LoginPage.sessionFlag.equals("1")) {
            titles = new String[]{"银行名称", "币种", "起始日期", "结束日期"};
        }
        // Both arrays are sized from titles, so the date slots 2 and 3 exist only when the flag is
        // "1".
        types = new int[titles.length];
        types[0] = 3;
        types[1] = 3;
        if (LoginPage.sessionFlag.equals("1")) {
            types[3] = (types[2] = 0);
        }
        values = new Object[titles.length];
        // values[0] stays null here; the bank labels are filled in later by onResponse.
        values[1] = currencyNames;
        if (LoginPage.sessionFlag.equals("1")) {
            values[2] = AccountUtil.getDateThirtyDaysAgo();
            values[3] = AccountUtil.getToday();
        }

        pendingPage = new ProgressBar();
        addChild(pendingPage);
        bankList = new ChoiceList(AppState.backButton, this, titles, types, values, 1000);
        bankList.inputEnabled = true;
        addAndActivateChild(bankList);
        if (AppState.layoutType == 1) {
            loadingBar = new ButtonBar(AppState.navButtonS, 7000);
            addChild(loadingBar);
        }
        pendingPage.stopAnimation();
        pendingPage.startAnimation();
        addPopup(pendingPage);
        // Asks for the bank list: one packet holding the session record for "11130", sent with
        // code 21000 and priority 2, which onResponse checks before using the reply.
        DataRecord record = AccountUtil.buildSession("11130");
        Packet[] p = new Packet[]{new Packet(record.toBytes())};
        sendWithCode(new PacketBuilder(p, 21000, this.state), 2);
    }

    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        pendingPage.stopAnimation();
        removePopup(pendingPage);
        Packet[] result = response.getFoItems();
        // With no reply items, bankNames stays null, so a later query also ends at the same
        // failure alert.
        if (result == null) {
            alertMsg = new AlertScreen("　　获取可转账银行列表失败，请返回重试。");
            alertMsg.setSimple(true);
            canvas.setScene(alertMsg);
            return;
        }
        // Only the first packet is parsed; it holds one row per bank.
        DataRecord rec = DataRecord.parse(result[0].getData());
        if (RequestSender.getPriority() == 2) {
            // 设置 银行名称
            if (rec.isEmpty()) {
                // Each label is the name from column 1187, with the currency name for column 1028
                // added in brackets when that column is present, e.g. "name(港币)".
                String[] banks = new String[rec.getRowCount()];
                bankNames = new String[banks.length];
                // 存管币种
                rec.get("1028");
                Object cpr = null;
                for (int i = 0; i < banks.length; ++i) {
                    bankNames[i] = rec.getRowValue(i, "1186");
                    banks[i] = rec.getRowValue(i, "1187");
                    String currency = rec.getRowValue(i, "1028");
                    if (currency != null) {
                        banks[i] = banks[i] + "(" + AccountUtil.getCurrencyName(currency) + ")";
                    }
                }
                // bankNames and these labels share the row index, so the selected label's index
                // picks its bank code.
                values[0] = ((String[]) banks);
            } else {
                // Otherwise the text from rec.getDefault() is shown as an alert.
                alertMsg = new AlertScreen(rec.getDefault());
                alertMsg.setSimple(true);
                canvas.setScene(alertMsg);
            }
        }
    }

    public final void paint(Graphics g) {
        if (picker != null) {
            // The value goes into whichever column has focus in bankList at paint time.
            values[bankList.focusIndex] = picker.value;
            picker = null;
        }
        super.paint(g);
    }

    public final void onResult(Message message) {
        if (message.getType() == 1006 || message.getType() == 1007) {
            // 1006 and 1007 both start the query; selectedIndex returns -1 when the bank column
            // has no choices.
            if (bankNames == null || selectedIndex(0) < 0) {
                alertMsg = new AlertScreen("　　获取可转账银行列表失败，请返回重试。");
                alertMsg.setSimple(true);
                canvas.setScene(alertMsg);
                return;
            }
            if (LoginPage.sessionFlag.equals("1")) {
                String startDate = valueAt(2);
                String endDate = valueAt(3);
                // 如果未填写，或者填写不完整，则提示错误
                if (startDate.length() == 0 || endDate.length() == 0) {
                    alertMsg = new AlertScreen("　　起始日期和结束日期都必须填写。");
                    alertMsg.setSimple(true);
                    canvas.setScene(alertMsg);
                    return;
                }
                // Each date must be exactly 8 characters; the empty case was already reported
                // above with its own message.
                if (startDate.length() != 8 || endDate.length() != 8) {
                    alertMsg = new AlertScreen("　　起始日期、结束日期未填写完整。");
                    alertMsg.setSimple(true);
                    canvas.setScene(alertMsg);
                    return;
                }
                // 起始日期，不能比结束日期晚，否则提示错误
                if (startDate.compareTo(endDate) > 0) {
                    alertMsg = new AlertScreen("　　起始日期,不能比结束日期晚。");
                    alertMsg.setSimple(true);
                    canvas.setScene(alertMsg);
                    return;
                }
                // 设置转账查询
                canvas.setScene(new TransferQueryPage(bankNames[selectedIndex(0)], currencyCodes[selectedIndex(1)], startDate, endDate));
            } else {
                canvas.setScene(new TransferQueryPage(bankNames[selectedIndex(0)], currencyCodes[selectedIndex(1)]));
            }
            // The new query page is shown first, then this form is removed from the scene stack.
            canvas.removeScene(this, true);
            return;
        }
        if (message.getType() == 1008) {
            canvas.removeScene(this, true);
            return;
        }
        if (message.getType() == 1011) {
            picker = null;
            picker = new NumberInputForm(0);
            canvas.setScene(picker);
            return;
        }
        // Soft-key messages are passed on as key events; 7002 and 7003 below move the list focus
        // directly.
        if (message.getType() == 7004) {
            bankList.handleKey(-3, 2);
            return;
        }
        if (message.getType() == 7005) {
            bankList.handleKey(-4, 5);
            return;
        }
        if (message.getType() == 7002) {
            bankList.moveUp();
            return;
        }
        if (message.getType() == 7003) {
            bankList.moveDown();
            return;
        }
    }

    /**
     * Returns the current selection of a choice column, or -1 when the column is not type 3, has
     * no values, or its list is empty.
     */
    private int selectedIndex(int column) {
        if (bankList.values[column] != null && bankList.types[column] == 3) {
            String[] values = (String[]) bankList.values[column];
            if (values.length == 0) {
                return -1;
            }

            return bankList.selections[column];
        }
        return -1;
    }

    /**
     * Gives the selected label of a choice column or the text of a date column, and "" for a
     * missing value or an empty choice list.
     */
    private String valueAt(int row) {
        if (values[row] == null) {
            return "";
        }
        if (types[row] == 3) {
            String[] values = (String[]) this.values[row];
            if (values.length == 0) {
                return "";
            }
            return values[bankList.selections[row]];
        }
        return (String) values[row];
    }
}
