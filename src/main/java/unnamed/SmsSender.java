/*
 * Sends one text message on a background thread and reports the result as an event. start2 stores
 * the text and number and starts the thread; run calls sendSms and posts delay + 6 on success or
 * delay + 8 on failure, which with delay 8000 are 8006 and 8008.
 */
package unnamed;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// 短信发送器
public final class SmsSender extends ScreenBase implements Runnable {

	private int delay;
	private String message = null;
	private String phoneNumber = null;

	public SmsSender(int anInt) {
		super(AppState.navButtonJ);
		delay = 8000;
	}

	public final void init() {
	}

	public final void paint(Graphics graphics) {
	}

	public final void run() {
		if (sendSms(message, phoneNumber)) {
			postEvent(delay + 6);
			return;
		}
		postEvent(delay + 8);
	}

	public final void start2(String message, String phoneNumber) {
		this.message = message;
		this.phoneNumber = phoneNumber;
		new Thread(this).start();
	}

	/**
	 * 发送短信，需短信权限。
	 * 
	 * @param body 短信内容
	 * @param DesNo 目的电话号码
	 * @return 是否发送成功
	 */
	private static boolean sendSms(String body, String DesNo) {
		boolean successed = false;
		MessageConnection connection = null;
		try {
			String server = "sms://" + DesNo;
			connection = (MessageConnection) Connector.open(server);
			TextMessage message = (TextMessage) connection.newMessage("text");
			message.setPayloadText(body);
			connection.send(message);
			successed = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (connection != null)
					((Connection) connection).close();
			} catch (Exception e) {
			}
		}
		return successed;
	}
}
