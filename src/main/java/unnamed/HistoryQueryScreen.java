/*
 * Collects a start and an end date in a two-field ChoiceList, pre-filled with the date thirty days
 * ago and today, and opens EntrustQueryPage for that range once the dates pass validation.
 * mapString keeps typed text only when TextUtil.isValidDate accepts it, and onResult runs the
 * checks when the query result message arrives.
 */
package unnamed;

/**
 * 历史委托查询页面界面
 * 功能：提供历史委托的查询条件设置，支持按日期范围查询
 * 使用：用户设置查询条件后进入查询结果页面
 */
public final class HistoryQueryScreen extends StockPage {
	// 状态栏标题标签
	private StatusBar titleLabel;
	// 查询按钮软键栏
	private SoftKeyBar queryButton;
	// 查询条件列表选择组件
	private ChoiceList fieldList;
	// 选中的列表项索引数组
	private int[] selectedIndices;
	// 查询字段值数组
	private Object[] fieldValues;
	// 提示对话框
	private AlertScreen alert;

	/**
	 * 构造函数
	 * 初始化历史委托查询页面，设置页面状态为历史委托查询
	 */
	public HistoryQueryScreen() {
		super(3057);
	}

	/**
	 * 进入页面时的初始化函数
	 * 设置查询按钮、标题栏和查询条件列表，初始化字段值
	 */
	public final void onEnter() {
		queryButton = new SoftKeyBar(1000, AppState.navButtonB,
				"查询", "返回");
		addAndActivateChild(queryButton);
		titleLabel = new StatusBar(AppState.navButtonA, "历史委托查询", false);
		addChild(titleLabel);

		String[] titles = new String[] { "起始日期", "结束日期" };
		selectedIndices = new int[titles.length];
		// Both fields start with selection 0, which getFieldText uses only for type-3 fields.
		selectedIndices[1] = selectedIndices[0] = 0;
		fieldValues = new Object[] { AccountUtil.getDateThirtyDaysAgo(),
				AccountUtil.getToday() };
		fieldList = new ChoiceList(this, titles, selectedIndices, fieldValues,
				2000);
		addAndActivateChild(fieldList);
	}

	/**
	 * 获取指定索引的字段文本
	 * 根据字段类型返回相应的文本值
	 * @param index 字段索引
	 * @return 字段的文本值
	 */
	private String getFieldText(int index) {
		// Returns an empty string for a null value or an empty choice array, so onResult can treat
		// both as not filled.
		String text = "";
		if (fieldValues[index] == null)
			return text;
			// Type-3 fields hold a String array and yield the selected entry; every other type
			// holds the string itself.
			if (fieldList.types[index] == 3) {
				String[] values = (String[]) fieldValues[index];
				if (values.length == 0)
					return text;
				text = values[fieldList.selections[index]];
			} else {
				text = (String) fieldValues[index];
			}
		return text;
	}

	/**
	 * 不作过滤，直接返回第二个参数
	 * @param keyCode 按键编码
	 * @param availables 返回的值
	 * @return availables
	 */
	public final int filterValue(int keyCode, int availables) {
		return availables;
	}

	/**
	 * 映射过滤后的字符串值
	 * 验证输入是否为有效的日期格式
	 * @param value 输入值
	 * @return 验证通过的值或null
	 */
	public final String mapString(int index, String value) {
		return TextUtil.isValidDate(value) ? value : null;
	}

	/**
	 * 处理操作结果消息
	 * 当用户点击查询按钮时，验证日期范围并进入查询结果页面
	 * @param message 操作结果消息
	 */
	public final void onResult(Message message) {
		// Types 1007 and 2007 start the query. The checks run in order: both dates present, both
		// exactly eight characters, and the start not sorting after the end; the first failure
		// shows its alert and stops.
		if (message.getType() == 1007
				|| message.getType() == 2007) {
			String beginDate = getFieldText(0);
			String endDate = getFieldText(1);
			if (beginDate.length() == 0 || endDate.length() == 0) {
				alert = new AlertScreen("　　起始日期和结束日期都必须填写。");
				alert.setSimple(true);
				canvas.setScene(alert);
				return;
			}
			if (beginDate.length() != 8 || endDate.length() != 8) {
				alert = new AlertScreen("　　起始日期、结束日期未填写完整。");
				alert.setSimple(true);
				canvas.setScene(alert);
				return;
			}
			// Because both strings have length eight, compareTo orders them character by
			// character, so a positive result means the start string sorts after the end string.
			if (beginDate.compareTo(endDate) > 0) {
				alert = new AlertScreen("　　起始日期,不能比结束日期晚。");
				alert.setSimple(true);
				canvas.setScene(alert);
				return;
			}
			StockPage page = new EntrustQueryPage(beginDate, endDate);
			canvas.setScene(page);
			return;
		}
		// Types 1008 and 2008 close the page without querying.
		if (message.getType() == 1008
				|| message.getType() == 2008)
			canvas.removeScene(this, true);
	}
}
