/*
 * A settings page that lets the user reorder and toggle a list of named entries, each held as one
 * int flag. Using the four-argument constructor, it edits the caller's flags and on confirm passes
 * itself back to the parent as a 6000 result, so the parent can read the public flags. Using the
 * one-argument constructor, which passes 939 to the superclass, the page edits the shared
 * AppState.palette in state 939. In that state it requires exactly four chosen entries, reorders
 * the palette and saves it to a record store. onEnter builds the bars, menu and list, and onResult
 * handles menu, selection and confirm messages.
 */
package unnamed;

public final class ColumnSettingsPage extends StockPage
{

    public ColumnSettingsPage(String [] names, int [] flags, int mode, StockPage parent)
	{
		super(1004);
		this.parent = parent;
		this.itemNames = names;
		this.resultType = 6000;
		if (flags == null || flags.length == 0) {
			// With no flags given, each entry gets its own index, e.g. three names give {0, 1, 2}.
			this.flags = new int[names.length];
			for (int i = 0; i < names.length; i++) {
				this.flags[i] = i;
			}
		} else {
			this.flags = flags;
		}
	}
    
	public ColumnSettingsPage(StockPage parent)
	{
		super(939);
		this.parent = parent;
		this.resultType = 0;
	}
    
	public final void onEnter()
	{
		this.titleBar = new StatusBar(AppState.navButtonA, "字段设置");
		this.addChild(this.titleBar);
		this.softKeyBar = new SoftKeyBar(1000, AppState.navButtonB, "菜单",
				"返回");
		this.addChild(this.softKeyBar);
		this.menu = new SelectMenu(this, 1003, 2000);
		if (this.state == 939) {
			this.titleBar.setTitle("快捷设置");
			this.menu.setItems(this.shortcutMenuItems, true);
			this.flags = new int[this.itemNames.length];
			// Row 0 is a header line, so flags[i] mirrors palette[i - 1] and flags[0] stays 0.
			for (int i = 1; i < this.itemNames.length; i++) {
				this.flags[i] = AppState.palette[i - 1];
			}
			this.listView = new ListView(1000,
					AppState.navButtonP);
			this.listView.setItems(this.itemNames, this.flags);
			this.listView.setMode(4);
			this.addAndActivateChild(this.listView);
		} else {
			this.menu.setItems(this.menuItems, true);
			this.listView = new ListView(1000,
					AppState.navButtonP);
			this.listView.setItems(this.itemNames, this.flags);
			this.addAndActivateChild(this.listView);
		}
	}
    
	public final void onResult(Message message)
	{
		switch (message.getType()) {
		case 1007:
			this.canvas.setScene(this.menu);
			break;
		case 2000:
			// The select-all branch takes absolute values, so a negative flag marks an unchosen
			// entry and its magnitude keeps the entry index.
			if (this.menu.getSelectedText().equals("上移"))
				this.listView.moveUp();
			else if (this.menu.getSelectedText().equals("下移"))
				this.listView.moveDown();
			else if (this.menu.getSelectedText().equals("全选"))
				for (int l3 = 0; l3 < this.flags.length; l3++)
					this.flags[l3] = Math.abs(this.flags[l3]);

			else if (this.menu.getSelectedText().equals("默认")) {
				// In state 939 the defaults enable indices 0 to 4 and negate the rest, e.g. index
				// 7 becomes -7. In any other state every entry is reset to its own index.
				for (int i4 = 0; i4 < this.flags.length; i4++) {
					if (this.state == 939) {
						if (i4 < 5) {
							this.flags[i4] = i4;
						} else {
							this.flags[i4] = -i4;
						}
						continue;
					}
					this.flags[i4] = i4;
				}

			}
			break;
		case 1008:
			if (this.state == 1004) {
				this.flags = this.listView.getFlags();
				this.canvas.removeScene(this, true);
				this.parent.onResult(new Message(this.resultType, 0, this));
			} else if (this.state == 939) {
				this.flags = this.listView.getFlags();
				// Confirm is refused with a message screen unless the list reports exactly four
				// enabled entries.
				if (this.listView.countEnabled() != 4) {
					this.canvas.setScene(new MessageScreen(912,
							"必须选择四个快捷图标"));
				} else {
					for (int i = 1; i < this.flags.length; i++) {
						AppState.palette[i - 1] = this.flags[i];
					}
					// Moves positive entries ahead of negative ones. The inner loop runs only
					// while palette[k] is negative and stops once a swap makes it positive. For
					// {-3, 5, -6, 2} this gives {5, -3, -6, 2}, then {5, 2, -6, -3}. Zeros are
					// never moved.
					for (int k = 0; k < AppState.palette.length; k++) {
						for (int j1 = k + 1; j1 < AppState.palette.length
								&& AppState.palette[k] < 0; j1++) {
							if (AppState.palette[j1] > 0) {
								int j2 = AppState.palette[k];

								AppState.palette[k] = AppState.palette[j1];

								AppState.palette[j1] = j2;
							}
						}
					}

					RmsStore globaldata = new RmsStore(
							"dazhihui");
					// Persists the reordered palette as a string under key MIS before the page
					// closes.
					globaldata.putString("MIS", StockUtils.intArrayToString(AppState.palette));

					this.canvas.removeScene(this, true);
				}
			}
			break;
		}
	}
    
	/**
	 * 标题栏与软键栏
	 */
    private StatusBar titleBar;
    private SoftKeyBar softKeyBar;
    
    /**
     * 字段选择
     */
    private ListView listView;
    
	/**
	 * 选择菜单
	 */
    private SelectMenu menu;
    private String menuItems[] = { "上移", "下移", "全选", "默认" };
    private String shortcutMenuItems[] = { "上移", "下移", "默认" };
    
    /**
     * 选项名称
     */
	private String itemNames[] = { 
			"只能选中四个选项", 
			"我的自选", "最新浏览", "涨跌排行", "大盘指数", 
			"决策系统", "全球市场", "委托交易", "  社     区  ", 
			"系统设置" };
    public int flags[];
    private StockPage parent;
    private int resultType;

}
