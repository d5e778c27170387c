/*
 * Shows one input field on its own page and hands the entered text back to the page that opened
 * it. On confirm the trimmed text is stored, the parent gets a message of type 2000 with this page
 * as source and can read the text through getValue, and the page then removes itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInputPage extends StockPage {

	private StockPage	parentForm;
	private StatusBar	titleBar;
	private SoftKeyBar	softKeys;
	private NumberField	inputField;

	private int		resultEvent;
	private String	title;
	private String	value;

	private int		maxLength	= 0;
	private int		inputMode	= 1;
	private int		inputFlags	= 0;

	/**
	 * The page id is always 1400 and the result event always 2000, whatever the arguments.
	 */
	public TextInputPage(StockPage zform, int stage_id, String title, String value, int types, int max_input_len) {
		super(1400);

		this.parentForm = zform;
		this.resultEvent = 2000;
		this.title = title;
		this.value = value;
		this.inputFlags = types;
		this.maxLength = max_input_len;
	}

	public final void onEnter() {
		this.titleBar = new StatusBar(AppState.navButtonA, this.title);
		this.addChild(this.titleBar);

		this.softKeys = new SoftKeyBar(1000, AppState.navButtonB, "确定", "返回");
		this.addChild(this.softKeys);

		this.inputField = new NumberField(1000, this.maxLength);
		this.inputField.setMode(this.inputMode);
		this.inputField.setInputFlags(this.inputFlags);
		this.inputField.setText(this.value, this.inputFlags);

		this.addAndActivateChild(this.inputField);
		this.addPopup(this.inputField);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final String getValue() {
		return this.value;
	}

	/**
	 * Empty input keeps the page open; the length check runs before trimming, so spaces alone give
	 * an empty value. The parent is notified before removal, while 1008 closes without notifying.
	 */
	public final void onResult(Message result) {
		if (result.getType() == 1006 || result.getType() == 1007) {

			if (this.inputField.getText().length() == 0) {
				return;
			}

			this.value = this.inputField.getText().toString().trim();

			this.parentForm.onResult(new Message(this.resultEvent, 0, this));
			this.canvas.removeScene(this, true);
		} else if (result.getType() == 1008) {
			this.canvas.removeScene(this, true);
		}
	}

	public final void handleKeys(boolean[] event) {
		super.handleKeys(event);
	}

	public final void handleCommand(boolean[] event) {
		super.handleCommand(event);
	}

	public final void handlePointerPressed(int x, int y) {
		super.handlePointerPressed(x, y);
	}

	public final void handlePointerDragged(int x, int y) {
		super.handlePointerDragged(x, y);
	}
}
