/*
 * Collects a start and end date in a two-field ChoiceList, prefilled with the date thirty days
 * back and today from AccountUtil, and on a query key opens a DateRangeQuery once both values pass
 * the checks in onResult; back keys close the screen. mapString rejects any value
 * TextUtil.isValidDate refuses by returning null.
 */
package unnamed;

/**
 * 一个日期范围是否正确性的查询页面
 *
 */
public final class DateRangeScreen extends StockPage {
    private AlertScreen errorDialog;
    private StatusBar queryTitle;
    private SoftKeyBar queryButton;
    private int[] selectedIndexes;
    private Object[] fieldValues;
    private ChoiceList dateSelector;

    public DateRangeScreen() {
        super(3034);
    }

    public final void onEnter() {
        queryButton = new SoftKeyBar(1000, AppState.navButtonB, "查询", "返回");
        addAndActivateChild(queryButton);

        // 标题
        queryTitle = new StatusBar(AppState.navButtonA, "新股配号查询", false);
        addChild(queryTitle);

        String[] names = {"起始日期", "结束日期",};

        selectedIndexes = new int[names.length];
        selectedIndexes[1] = selectedIndexes[0] = 0;

        fieldValues = new Object[names.length];
        fieldValues[0] = AccountUtil.getDateThirtyDaysAgo();
        fieldValues[1] = AccountUtil.getToday();

        dateSelector = new ChoiceList(this, names, selectedIndexes, fieldValues, 2000);
        addAndActivateChild(dateSelector);
    }

    /**
     * 获取某一个值输入的值
     */
    private String getFieldValue(int index) {
        // Returns "" for an empty field; a type 3 field holds a String array and yields the entry
        // at the list's current selection, or "" when the array is empty; other fields hold the
        // String itself.
        if (fieldValues[index] == null) {
            return "";
        } else {
            if (dateSelector.types[index] == 3) {
                String[] values = ((String[]) fieldValues[index]);
                if (values.length == 0)
                    return "";
                else
                    return values[dateSelector.selections[index]];
            } else {
                return ((String) fieldValues[index]);
            }
        }
    }

    public final int filterValue(int index, int style) {
        return style;
    }

    public final String mapString(int index, String value) {
        if (!TextUtil.isValidDate(value)) {
            return null;
        } else {
            return value;
        }
    }

    public final void onResult(Message message) {
        // Both values are read for every message, including back keys.
        String beginDate = getFieldValue(0);
        String endDate = getFieldValue(1);

        if (message.getType() == 1008 ||
                message.getType() == 2008) {
            canvas.removeScene(this, true);
        } else if (message.getType() == 1007 || message.getType() == 2007) {
            if (beginDate.length() == 0 || endDate.length() == 0) {
                errorDialog = new AlertScreen("　　起始日期和结束日期都必须填写。");
                errorDialog.setSimple(true);
                canvas.setScene(errorDialog);
                return;
            }

            if (beginDate.length() != 8 || endDate.length() != 8) {
                errorDialog = new AlertScreen("　　起始日期、结束日期未填写完整。");
                errorDialog.setSimple(true);
                canvas.setScene(errorDialog);
                return;
            }

            // compareTo compares character by character, so for two 8-character digit strings with
            // the year first this matches date order; equal dates pass.
            if (beginDate.compareTo(endDate) > 0) {
                errorDialog = new AlertScreen("　　起始日期,不能比结束日期晚。");
                errorDialog.setSimple(true);
                canvas.setScene(errorDialog);
                return;
            }

            // 查询
            canvas.setScene(new DateRangeQuery(beginDate, endDate));
        }
    }
}
