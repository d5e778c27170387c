/*
 * Shows a wrapped message for one order and sends a cancel request built from that order, then
 * reports the server's answer in an alert. The constructor only stores the previous page, the
 * order and the message. onEnter builds the title bar, the progress bar and the soft keys, and
 * breaks the message into screen-width lines that paint draws. submit shows a "submitting" alert,
 * starts the progress bar and sends the order bytes with code 21000. The reply reaches onResponse,
 * which stops the progress bar, shows the result and removes this screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 委托撤单页面界面
 * 功能：显示委托详情，支持撤单操作，处理服务器响应
 */
public final class CancelScreen extends StockPage {
	// 状态栏和标题标签
	private StatusBar titleLabel;
	// 软键栏
	private SoftKeyBar actionBar;
	// 左右软键标签文本
	private String leftLabel, rightLabel;

	// 上一页引用
	private StockPage previous = null;
	// 要撤单的委托数据记录
	private DataRecord order;

	// 提示对话框
	private AlertScreen alert;
	// 消息文本
	private String message = null;
	// 消息行数组
	private String[] lines = new String[0];
	// 滚动偏移量
	private int scrollOffset2;

	/**
	 * 构造函数
	 * 初始化撤单页面，设置上一页引用、委托数据和消息内容
	 * @param previous 上一页引用
	 * @param order 委托数据记录
	 * @param message 显示的消息文本
	 */
	public CancelScreen(StockPage previous, DataRecord order, String message) {
		super(3047);
		this.previous = previous;
		this.order = order;
		this.message = message;
	}

	/**
	 * 进入页面时的初始化函数
	 * 设置标题栏、进度条、软键栏，并对消息文本进行换行处理
	 */
	public final void onEnter() {
		titleLabel = new StatusBar(AppState.navButtonA, "委托信息", false);
		addChild(titleLabel);
		pendingPage = new ProgressBar();
		addChild(pendingPage);
		// With a previous page, the soft keys use leftLabel and rightLabel, so setButtonLabels
		// must be called before onEnter or both labels are null; without one, the left key reads
		// 撤单 only when an order exists.
		if (previous != null)
			// 设置左右软键标签
			actionBar = new SoftKeyBar(1000, AppState.navButtonB,
					leftLabel, rightLabel);
		else
			// 设置左右软键标签（撤单和返回）
			actionBar = new SoftKeyBar(1000, AppState.navButtonB,
					null == order ? "　　" : "撤单", "返回");
		addAndActivateChild(actionBar);
		// Wrapping runs only when a message was given; otherwise lines keeps its empty array and
		// paint draws nothing.
		if (message != null) {
			Font textFont = AppState.baseFont;
			String text = message;
			// 按屏幕宽度换行
			int width = AppState.screenWidth;
			Vector lines = new Vector();
			int lastTextPos = 0, lastLineWidth = 0;
			if (text != null) {
				// 添加结束符，确保最后一段文本被正确处理
				text = new StringBuffer(String.valueOf(text)).append("\n")
						.toString();
				for (int i = 0; i < text.length(); i++) {
					// 获取当前字符
					char ch = text.charAt(i);
					// 跳过回车符
					if (ch == '\r')
						continue;
					// 使lastLineWidth不超过width
					int charWidth = textFont.charWidth(ch);
					// A line ends at a newline or when the next character would pass the width.
					// With width 100 and 12-pixel characters, eight characters fill 96 pixels and
					// the ninth would make 108, so eight are emitted and i-- makes the ninth start
					// the next line.
					if (ch == '\n' || lastLineWidth + charWidth > width) {
						String s = text.substring(lastTextPos, i);
						if (s.endsWith("\r"))
							s = s.substring(0, s.length() - 1);
						lines.addElement(s);
						// For a newline the start moves past it so the '\n' is not copied into the
						// next line; for a width break it stays on the character that did not fit.
						lastTextPos = i;
						if (ch == '\n')
							lastTextPos++;
						else
							i--;
						lastLineWidth = 0;
					} else {
						lastLineWidth += charWidth;
					}
				}
				String s = text.substring(0, text.length() - 1);
				this.lines = new String[lines.size()];
				for (int i = 0; i < this.lines.length; i++)
					this.lines[i] = (String) lines.elementAt(i);
			} else {
				this.lines = new String[0];
			}
			scrollOffset2 = 0;
		}

	}

	/**
	 * 设置按钮标签
	 * @param left 左软键标签
	 * @param right 右软键标签
	 */
	public final void setButtonLabels(String left, String right) {
		leftLabel = left;
		rightLabel = right;
	}

	/**
	 * 绘制页面内容
	 * 显示已换行的消息文本
	 * @param g 图形上下文
	 */
	public final void paint(Graphics g) {
		super.paint(g);
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		g.setColor(0);
		// Fills the area between a 25-pixel top band and a 25-pixel bottom band in black, then
		// draws white text in 22-pixel rows.
		g.fillRect(0, 25, AppState.screenWidth,
				AppState.screenHeight - 25 * 2);
		g.setColor(0xffffff);
		int rowHeight = 22;
		for (int i = 0; i < lines.length; i++) {
			int startY = 25 + i * rowHeight;
			// Rows stop at the first one that would pass the screen height, so long text is cut
			// off with no scrolling; at height 320, rows 0 to 12 fit.
			if (startY + rowHeight > AppState.screenHeight)
				break;
			g.drawString(lines[i], 0, startY
					+ (rowHeight - AppState.fontHeight) / 2,
					Graphics.LEFT | Graphics.TOP);

		}
	}

	/**
	 * 处理服务器响应
	 * 根据返回的记录显示撤单结果
	 * @param response 服务器响应数据
	 */
	public final void onResponse(ResponseData response) {
		super.onResponse(response);
		pendingPage.stopAnimation();
		removePopup(pendingPage);
		Packet[] packets = response.getFoItems();
		// No packets means no usable reply, so the user is told to check today's orders rather
		// than being given a result.
		if (packets == null) {
			alert = new AlertScreen("　　网络连接异常，请查询今日"
					+ "委托，检查本次撤单是"
					+ "否提交成功。");
			canvas.setScene(alert);
			return;
		}
		// Only the first packet is read; an empty record shows field "1208" of row 0, otherwise
		// the record's default text.
		DataRecord record = DataRecord.parse(packets[0].getData());
		if (record.isEmpty()) {
			alert = new AlertScreen(record.getRowValue(0, "1208"));
			alert.setSimple(true);
			canvas.setScene(alert);
		} else {
			alert = new AlertScreen(record.getDefault());
			alert.setSimple(true);
			canvas.setScene(alert);
		}
		// This screen is removed after the alert is set, so closing the alert does not return to
		// the cancel page.
		canvas.removeScene(this, true);
	}

	/**
	 * 处理操作结果消息
	 * 停止进度条，返回类消息时重新显示本页面
	 * @param message 操作结果消息
	 */
	public final void onResult(Message message) {
		pendingPage.stopAnimation();
		removePopup(pendingPage);
		// Only message type 1008 closes this page; any other type just stops the progress bar.
		if (message.getType() == 1008) {
			canvas.removeScene(this, true);
		}
	}

	/**
	 * 提交撤单请求
	 * 显示提交中提示，发送撤单数据包到服务器
	 * @param index 未使用参数
	 */
	public final void submit(int index) {
		String message = "　　撤单请求提交中，请稍候……";
		alert = new AlertScreen(message);
		alert.setSimple(true);
		canvas.setScene(alert);
		// Stopping before starting restarts the animation even if an earlier request left it
		// running.
		pendingPage.stopAnimation();
		pendingPage.startAnimation();
		addPopup(pendingPage);
		// order must be non-null here, since its bytes form the only packet of the request.
		Packet[] packets = new Packet[] { new Packet(order.toBytes()) };
		PacketBuilder packetBuilder = new PacketBuilder(packets,
				21000, state);
		sendWithCode(packetBuilder, 0);
	}
}
