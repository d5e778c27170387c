/*
 * Base screen widget that takes its position and size from a Rect, keeps an active flag and
 * reports events to a ResultListener; key and pointer hooks do nothing unless a subclass overrides
 * them.
 */
package unnamed;

/*
 * 屏幕的抽象基类
 */

public abstract class ScreenBase extends Widget {

	protected boolean		active  = false;
	protected ResultListener	dispatcher;

	// 屏幕的位置与尺寸
	public Rect			config = null;

	public ScreenBase(Rect config) {
		super(config.width, config.height);

		super.x = config.x;
		super.y = config.y;

		this.config = config;
	}

	/**
	 * Copies the Rect into the widget fields the same way the constructor does, so an existing
	 * screen can be moved or resized.
	 */
	public void applyConfig(Rect config) {
		super.width = config.width;
		super.height = config.height;
		super.x = config.x;
		super.y = config.y;

		this.config = config;

	}

	public final void setDispatcher(ResultListener msgProcessor) {
		this.dispatcher = msgProcessor;
	}

	public abstract void init();

	public void handleKeys(boolean[] keyStatus) {
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}

	public final void activate() {
		this.active = true;
	}

	public final void deactivate() {
		this.active = false;
	}

	public final boolean isActive() {
		return this.active;
	}

	/**
	 * setDispatcher must be called first, or dispatcher is null and this throws
	 * NullPointerException; the message carries 0 and this screen besides the type.
	 */
	public final void postEvent(int msgType) {
		this.dispatcher.onResult(new Message(msgType, 0, this));
	}
}
