/*
 * A confirmation screen for leaving the trading session. Confirming (1006 or 1007) stops the idle
 * monitor and keep-alive task, resets the account, clears the scene stack and opens HomeScreen.
 * Back (1008) only removes this screen. paint fills the area between the two bars black and draws
 * the prompt in white.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 委托退出页面
 * 
 */
public final class ExitEntrustScreen extends StockPage {
	private StatusBar titleBar;
	private SoftKeyBar buttonBar;
	private String message;

	public final void onEnter() {
		this.titleBar = new StatusBar(AppState.navButtonA, "退出委托", false);
		this.addChild(this.titleBar);
		this.pendingPage = new ProgressBar();
		this.addChild(this.pendingPage);
		this.buttonBar = new SoftKeyBar(1000, AppState.navButtonB, "确定", "取消");
		this.addAndActivateChild(this.buttonBar);
	}

	public ExitEntrustScreen() {
		super(3030);
	}

	/**
	 * @see BaseScreen#onResult
	 */
	public final void onResult(final Message result) {
		// The order matters: background tasks and account state are cleared before every scene is
		// replaced.
		if (result.getType() == 1007 || result.getType() == 1006) {
			IdleTimeoutMonitor.getInstance().stop();
			KeepAliveTask.getInstance().stop();
			AccountUtil.reset();
			this.canvas.replaceAllScenes(1000, false);
			this.canvas.setScene(new HomeScreen(1001));
		} else if (result.getType() == 1008) {
			this.canvas.removeScene(this, true);
		}
	}

	/**
	 * @param g
	 * @see BaseScreen#paint
	 */
	public final void paint(final Graphics g) {
		super.paint(g);
		// An empty or unset message falls back to the default question.
		if (this.message == null || this.message.length() == 0) {
			this.message = "确认退出委托？";
		}
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		g.setColor(0);
		g.fillRect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.screenHeight
				- AppState.navButtonA.height - AppState.navButtonB.height);
		//绘文本
		g.setColor(16777215);
		// Anchor 17 is HCENTER|TOP in MIDP, so the text is centred on the screen's middle column,
		// 40 pixels above the vertical centre.
		g.drawString(this.message, AppState.screenWidth / 2, AppState.screenHeight / 2 - 40, 17);
	}
}
