/*
 * Shows a message page with a title, an optional progress popup and soft keys, then routes the
 * user onward. Callers configure it with setSimple, setBackScreen, setNextScreen and setLabels
 * before onEnter builds the widgets. onResult sends confirm keys (1007, 1006) to the next page,
 * replaying any focus change recorded meanwhile, and sends key 1008 to the back page or simply
 * removes the alert.
 */
package unnamed;

public final class AlertScreen extends StockPage {
	private StatusBar titleBar;
	private SoftKeyBar actionBar;
	private ScrollList textView;

	private String message = "";
	private String leftLabel = null;
	private String rightLabel = null;
	private boolean simple = false;
	private StockPage backScreen = null;
	private StockPage nextScreen = null;

	// 记录操作。
	private int actionId;
	private boolean hasAction = false;

	public AlertScreen(String message) {
		super(3045);
		this.message = message;
	}

	public final void onEnter() {
		// 初始化标题栏。
		titleBar = new StatusBar(AppState.navButtonA, "提示信息", false);
		addChild(titleBar);

		if (!simple) {
			pendingPage = new ProgressBar();
			addChild(pendingPage);
			pendingPage.stopAnimation();
			pendingPage.startAnimation();
			addPopup(pendingPage);
		}

		// With no back page and no labels, only a right-hand 返回 key is offered; otherwise the
		// labels are used as given, null included.
		if (backScreen == null && leftLabel == null && rightLabel == null) {
			actionBar = new SoftKeyBar(1000, AppState.navButtonB, "", "返回");
		} else {
			actionBar = new SoftKeyBar(1000, AppState.navButtonB, leftLabel,
					rightLabel);
		}

		addAndActivateChild(actionBar);

		textView = new ScrollList(1000, message, AppState.navButtonP, false);
		addAndActivateChild(textView);
	}

	public final void setSimple(boolean simple) {
		this.simple = true;
	}

	public final void setBackScreen(StockPage back) {
		backScreen = back;
	}

	public final void setNextScreen(StockPage forward) {
		nextScreen = forward;
	}

	public final void setLabels(String leftLabel, String rightLabel) {
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
	}

	public final void onFocusChanged(int buttonFlag, boolean state) {
		// Kept so onResult can replay the last focus change on nextScreen after switching to it.
		actionId = buttonFlag;
		hasAction = true;
	}

	public final void onResult(Message action) {
		if (!simple) {
			pendingPage.stopAnimation();
			// 移除显示。
			this.removePopup(pendingPage);
		}
		if (action.getType() == 1007 || action.getType() == 1006) {
			// Without a next page the confirm key is consumed and the alert stays shown.
			if (nextScreen != null) {
				canvas.removeScene(this, true);
				canvas.setScene(nextScreen);

				if (hasAction) {
					nextScreen.onFocusChanged(actionId, true);
				}
			}
			return;
		}

		if (action.getType() == 1008) {
			if (backScreen != null) {
				canvas.removeScene(this, true);
				canvas.setScene(backScreen);
			} else {
				canvas.removeScene(this, true);
			}
			return;
		}
	}
}
