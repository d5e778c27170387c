/*
 * A shortcut entry screen. onEnter builds a title bar, a soft-key bar and an input field set to
 * the constructor's mode. On a confirm message onResult reads the input and maps fixed codes to
 * screens, writing the shared selection fields in AppState where a quote page follows. Any other
 * text is treated as a stock symbol for the detail page. Most branches clear the scene stack down
 * to scene 1000 before pushing the new screen. Key and pointer handling is passed straight to
 * StockPage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PinyinQueryScreen extends StockPage {

	private StatusBar pinyinQuery;

	private SoftKeyBar okCancelBar;

	private NumberField inputField;

	private int mode;

	/**
	 * 1400 is passed to StockPage. The mode is kept until onEnter applies it to the input field.
	 */
	public PinyinQueryScreen(int mode) {
		super(1400);
		this.mode = 1;
		this.mode = mode;
	}

	/**
	 * Children are built on entry rather than in the constructor. The input is added last and also
	 * registered as a popup.
	 */
	public final void onEnter() {
		pinyinQuery = new StatusBar(AppState.navButtonA, "拼音查询");
		addChild(pinyinQuery);
		okCancelBar = new SoftKeyBar(1000,AppState.navButtonB, "确定", "返回");
		addChild(okCancelBar);
		inputField = new NumberField(1000, 6);
		inputField.setMode(mode);
		
		addAndActivateChild(inputField);
		addPopup(inputField);
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
	}

	public final void onResult(Message message) {
		// Types 1006 and 1007 both confirm, and 1008 closes this screen. An empty input is
		// ignored.
		if (message.getType() == 1006 || message.getType() == 1007) {
			if (inputField.getText().length() == 0) {
				return;
			}
			
			// Trimmed and uppercased, so "max911" or " 05 " still match.
			String input = inputField.getText().toString().trim().toUpperCase();

			// "05" depends on this page's state. At 2100 it snapshots the recent list and swaps
			// scene 2100 for a detail page; at 2000 it swaps for a K-line screen; in any other
			// state it does nothing.
			if (input.equals("05")) {
				if (state == 2100) {
					AppState.areaNames = new String[AppState.recentList.size()];
					AppState.recentList.copyInto(AppState.areaNames);
					canvas.removeSceneById(2100, true);
					canvas.setScene(new StockDetailPage((byte) 0));
				} else if (state == 2000) {
					canvas.removeSceneById(2000, true);
					canvas.setScene(new KlineScreen());
				}
			} else if (input.equals("03")) {
				// "03" and "04" select fixed index symbols and snapshot recentList into areaNames
				// before opening the detail page.
				AppState.selectedName = "SH000001";
				AppState.selectedCode = "上证指数";
				AppState.areaNames = new String[AppState.recentList.size()];
				AppState.recentList.copyInto(AppState.areaNames);
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new StockDetailPage((byte) 0));
			} else if (input.equals("04")) {
				AppState.selectedName = "SZ399001";
				AppState.selectedCode = "深证成指";
				AppState.areaNames = new String[AppState.recentList.size()];
				AppState.recentList.copyInto(AppState.areaNames);
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new StockDetailPage((byte) 0));
			} else if (input.equals("06")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new SelfStockPage());
			} else if (input.equals("08")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new MarketScreen(1110));
			} else if (input.equals("31")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new MarketBoardScreen(4500));
			} else if (input.equals("33")) {
				// "33" pushes a fresh copy of this screen in mode 1 without clearing the stack.
				// "59" below also pushes without clearing.
				canvas.setScene(new PinyinQueryScreen(1));
			} else if (input.equals("41")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new FundPage(2601));
			} else if (input.equals("42")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new FundPage(2602));
			} else if (input.equals("59")) {
				canvas.setScene(new StockIndexPage(2200));
			} else if (input.equals("60")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new RankListPage(4002));
			} else if (input.equals("61")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new RankListPage(4003));
			} else if (input.equals("62")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new RankListPage(4004));
			} else if (input.equals("63")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new RankListPage(4005));
			} else if (input.equals("64")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new RankListPage(4006));
			} else if (input.equals("65")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new RankListPage(4007));
			} else if (input.equals("66")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new RankListPage(4008));
			} else if (input.equals("67")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new RankListPage(4012));
			} else if (input.equals("69")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new RankListPage(4011));
			} else if (input.equals("71")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new MarketScreen(1200));
			} else if (input.equals("72")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new QuoteMarketScreen(5001));
			} else if (input.equals("73")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new StockListScreen(65533));
			} else if (input.equals("74")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new QuoteMarketScreen(5006));
			} else if (input.equals("75")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new QuoteMarketScreen(5002));
			} else if (input.equals("76")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new FundPage(2601));
			} else if (input.equals("77")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new RankListPage(4013));
			} else if (input.equals("51")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new StockPoolPage());
			} else if (input.equals("52")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new StockRankScreen(4702));
			} else if (input.equals("53")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new StockRankPage(4602));
			} else if (input.equals("54")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new MarketBoardScreen(4500));
			} else if (input.equals("MAX911")) {
				canvas.replaceAllScenes(1000, true);
				canvas.setScene(new MessageScreen(910, new StringBuffer("地址:").append(AppState.loginName).append("\n平台:").append(AppState.statusText).append("\n号码:").append(AppState.serverHost).append("\n渠道:").append(AppState.channelCode).append("\n权限:").append(AppState.lastUpdateTime).append("\n版本:").append("5.90").append("\n").append(AppState.copyrightText).toString()));
			} else {
				// The fallback uses the untrimmed text and an empty name, and opens the detail
				// page through its no-argument constructor.
				AppState.selectedName = inputField.getText().toString().toUpperCase();
				AppState.selectedCode = "";
				AppState.areaNames = new String[AppState.recentList.size()];
				AppState.recentList.copyInto(AppState.areaNames);
				canvas.replaceAllScenes(1000,true);
				canvas.setScene(new StockDetailPage());
			}
		} else if (message.getType() == 1008) {
			canvas.removeScene(this, true);
		}
	}

	/**
	 * The input and pointer handlers only delegate to StockPage.
	 */
	public final void handleKeys(boolean[] keyState) {
		super.handleKeys(keyState);
	}

	public final void handleCommand(boolean[] keyState) {
		super.handleCommand(keyState);
	}

	public final void handlePointerPressed(int x, int y) {
		super.handlePointerPressed(x, y);
	}

	public final void handlePointerDragged(int x, int y) {
		super.handlePointerDragged(x, y);
	}
}
