/*
 * Collects a start and end date for a trade query and, once both pass validation, opens
 * TradeResult with them. onEnter builds the soft keys, the title and a two-field ChoiceList
 * prefilled with the date thirty days back and today. When the view key arrives, onResult reads
 * the fields through fieldText. mapString returns null for text that is not a valid date, and
 * filterValue passes values through.
 */
package unnamed;

public final class TransactionQueryScreen extends StockPage {
    private ChoiceList form;
    private Object[] values;
    private int[] types;
    private SoftKeyBar commands;
    private AlertScreen alert;
    private StatusBar title;

    public TransactionQueryScreen() {
        super(3033);
    }

    public final void onEnter() {
        commands = new SoftKeyBar(1000, AppState.navButtonB, "查看", "返回");
        addAndActivateChild(commands);
        title = new StatusBar(AppState.navButtonA, "成交查询", false);
        addChild(title);
        String[] titles = {"起始日期", "结束日期"};
        // Both fields use type 0. The local array aliases the field, so writes through either name
        // set the same array.
        types = new int[titles.length];
        int[] types = TransactionQueryScreen.this.types;
        TransactionQueryScreen.this.types[1] = 0;
        types[0] = 0;
        values = new Object[]{AccountUtil.getDateThirtyDaysAgo(), AccountUtil.getToday()};
        form = new ChoiceList(this, titles, types, values, 2000);
        addAndActivateChild(form);
    }

    /**
     * Returns a field's text. It is empty when the value is unset. For type 3 it is the chosen
     * option from a string array, or empty if there are no options. Otherwise it is the value
     * itself as a string.
     */
    private String fieldText(int index) {
        String[] options;
        if (values[index] == null) {
            return "";
        } else if (form.types[index] == 3) {
            if ((options = (String[])values[index]).length == 0) {
                return "";
            } else {
                return options[form.selections[index]];
            }
        } else {
            return (String)values[index];
        }
    }

    public final int filterValue(int index, int value) {
        return value;
    }

    public final String mapString(int index, String text) {
        if (!TextUtil.isValidDate(text)) {
            return null;
        } else {
            return text;
        }
    }

    /**
     * Checks run in order: both dates present, both eight characters long, then start not after
     * end. Equal-length digit strings compare under String.compareTo in the same order as their
     * numbers, so the lexical check orders eight-digit dates correctly. Each failure shows a
     * simple alert and leaves this screen in place.
     */
    public final void onResult(Message msg) {
        String start;
        String end;
        if (msg.getType() == 1007 || msg.getType() == 2007) {
            start = fieldText(0);
            end = fieldText(1);
            if (start.length() == 0 || end.length() == 0) {
                alert = new AlertScreen("　　起始日期和结束日期都必须填写。");
                alert.setSimple(true);
                this.canvas.setScene(alert);
                return;
            }
            if (start.length() != 8 || end.length() != 8) {
                alert = new AlertScreen("　　起始日期、结束日期未填写完整。");
                alert.setSimple(true);
                this.canvas.setScene(alert);
                return;
            }
            if (start.compareTo(end) > 0) {
                alert = new AlertScreen("　　起始日期,不能比结束日期晚。");
                alert.setSimple(true);
                this.canvas.setScene(alert);
                return;
            }

            this.canvas.setScene(new TradeResult(start, end));
        } else if (msg.getType() == 1008 || msg.getType() == 2008) {
            this.canvas.removeScene(this, true);
        }
    }
}
