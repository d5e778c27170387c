package unnamed;

import java.util.Vector;

/**
 * socket 网络处理
 * 
 */
public final class SocketClient implements Runnable {
	/**
	 * @see SocketClient2
	 */
	private SocketClient2 socket = null;
	/**
	 * 时间间隔
	 * 
	 */
	private int heartbeatInterval = 40;
	/**
	 * 最大超时次数
	 */
	private int maxRetries = 10;
	/**
	 * 事件回调监听器 主要用于 timeout 和 监听状态 判断用 
	 */
	private MainCanvas listener = null;
	/**
	 * socket 的超时次数
	 */
	private int retryCount;
	/**
	 * socket 的连接状态
	 */
	public int status;
	/**
	 * 心跳监听器
	 */
	private WatchdogThread heartbeat = null;
	/**
	 * 是否运行
	 */
	private boolean running = false;
	/**
	 * 发送队列
	 */
	private Vector sendQueue = new Vector();

	public SocketClient(MainCanvas listener) {
		this(40, 10, listener);// 时间间隔 和 超时次数
	}

	/**
	 * 构造方法
	 * 
	 * @param heartbeatInterval
	 * @param maxRetries
	 * @param listener 事件监听器
	 */
	private SocketClient(int heartbeatInterval, int maxRetries,
			MainCanvas listener) {
		this.heartbeatInterval = heartbeatInterval;
		this.maxRetries = maxRetries;
		this.listener = listener;
		// -2 is the idle value, set again by close() and by a failed send. checkConnection treats
		// -1 as a connect timeout.
		this.status = -2;
	}

	/**
	 * 在队列中取出 byte[] 发送 获取 byte[]
	 */
	public final void run() {
		while (running) {
			try {
				// check send queue
				if (sendQueue.size() > 0) {
					// get data from pool
					byte[] bytes = null;
					// The head stays queued until a non-empty reply arrives. If the read gives
					// nothing, the same request is sent again on the next pass.
					synchronized (sendQueue) {
						bytes = (byte[]) sendQueue.firstElement();
						// send it
						sendBytes(bytes, bytes.length);
					}
					// read data
					bytes = readMessage();
					// if data is available
					if (bytes != null && bytes.length > 0) {
						System.currentTimeMillis();
						// if `listener` is available
						if (listener != null) {
							// parse it
							ResponseData response = new ResponseData();
							response.load(bytes);
							listener.onPacket(response);
						}
						// reset retry count
						retryCount = 0;
						// Only a successful reply resets the retry count.
						AppState.hitCount = AppState.flagFour;
						synchronized (sendQueue) {
							sendQueue.removeElementAt(0);
						}
					}
				}
				Thread.sleep(100);
			} catch (Exception ex) {
				// Any failure closes the client, which clears running and ends this loop.
				close();
			}
		}
	}

	/**
	 * 错误报告
	 * 
	 * @param text
	 */
	private void reportError(String text) {
		if (listener != null) {
			new Exception(text);
			listener.onTimeout(this);
		}
	}

	/**
	 * 连接成功发送信息
	 */
	private void notifyConnected() {
		if (listener != null) {
			listener.sendRequest(this);
		}
	}

	/**
	 * 连接方法 关闭旧连接后启动连接线程
	 */
	public final void connect() {
		// Any previous socket is closed before a new ConnectThread starts, so only one socket is
		// held.
		if (socket != null) {
			socket.close2();
			socket = null;
		}
		ConnectThread connect = new ConnectThread(this, this);
		connect.start();
	}

	public final boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	/**
	 * 读数据
	 * 
	 * @return byte[]
	 */
	private byte[] readMessage() {
		// check if socket is available
		if (!isConnected()) {
			return null;
		}
		byte[] bytes = null;
		try {
			// mark reading
			this.status += 2;

			bytes = socket.readResponse();
			resetHeartbeat();
		} catch (Exception ex) {
			resetHeartbeat();
			close();
		} finally {
			// unmark reading
			this.status -= 2;
		}
		return bytes;
	}

	/**
	 *@return int 返回队列大小
	 */
	public final int getQueueSize() {
		synchronized (sendQueue) {
			return sendQueue.size();
		}
	}

	/**
	 * 发送 socket 数据
	 * 
	 * @param bytes
	 */
	public final void send(byte[] bytes) {
		// check if socket is available
		if (!isConnected()) {
			StockUtils.placeholder("Socket is not available.");
			return;
		}
		if (bytes == null) {
			return;
		}
		// put `bytes` into internal tail
		synchronized (sendQueue) {
			if (sendQueue.size() > 0) {
				// clear all but the first element
				for (int i = sendQueue.size() - 1; i > 0; --i) {
					sendQueue.removeElementAt(i);
				}
			}
			sendQueue.addElement((byte[]) bytes);
		}
	}

	/**
	 * 发送 byte[] 数据
	 * 
	 * @param bytes
	 * @return
	 */
	private boolean sendBytes(byte[] bytes, int len) {
		// check if socket is available
		if (!isConnected()) {
			StockUtils.placeholder("Socket is not available.");
			return false;
		}
		try {
			// setup heartbeat
			startHeartbeat(20);
			// mark sending
			status += 4;
			// send data
			socket.send(bytes, len);
			StockUtils.placeholder(new StringBuffer("Socket sent data ").append(len).append(" bytes.").toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			status = -2;
			resetHeartbeat();
			reportError("SOCKET_ABNORMITY");
			StockUtils.placeholder("Socket send data failed.");
			return false;
		} finally {
			// unmark sending
			if (status > -2) {
				status -= 4;
			}
		}
		return true;
	}

	/**
	 *  关闭连接
	 */
	public final void close() {
		try {
			StockUtils.placeholder("...Socket cleanup");
			// close() empties the queue, stops the watchdog and the run loop, and always leaves
			// status at -2.
			synchronized (sendQueue) {
				if (sendQueue.size() > 0) {
					sendQueue.lastElement();
					sendQueue.removeAllElements();
				}
			}
			if (heartbeatInterval > 0 && heartbeat != null) {
				heartbeat.shutdown();
			}
			heartbeat = null;
			running = false;
			if (socket != null) {
				socket.close2();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			status = -2;
		}
	}

	/**
	 * 启动心跳计时
	 * 
	 * @param timeout
	 */
	public final void startHeartbeat(int timeout) {
		// A heartbeatInterval of 0 or less turns the watchdog off entirely. Otherwise one thread
		// is created once and re-armed on each call.
		if (heartbeatInterval > 0) {
			if (heartbeat == null) {
				heartbeat = new WatchdogThread(this, heartbeatInterval);
				heartbeat.start();
			}
			heartbeat = heartbeat;
			heartbeat.arm(timeout);
		}
	}

	/**
	 * 取消心跳计时
	 */
	public final void resetHeartbeat() {
		if (heartbeatInterval > 0 && heartbeat != null) {
			heartbeat.disarm();
		}
	}

	/**
	 * 检查连接状态
	 */
	public final void checkConnection() {
		// available
		if (isConnected()) {
			if (listener != null) {
				listener.onSocketTimeout(this);
			}
			notifyConnected();
			return;
		}

		// timeout
		if (status == -1) {
			// On timeout the note is appended to channelName and the client is closed. The
			// listener is told once retryCount reaches maxRetries, and a reconnect follows
			// regardless. retryCount is not changed here.
			String channel = AppState.channelName;
			AppState.channelName = new StringBuffer(String.valueOf(channel))
					.append("connect socket timeout!\n").toString();
			close();
			// overflow
			if (retryCount >= maxRetries) {
				if (listener != null) {
					listener.onSocketTimeout(this);
				}
			}
			// reconnect
			connect();
			return;
		}
		// notify
		notifyConnected();
	}

	// Access helpers for ConnectThread over the private fields and methods above.
	static int getRetryCount(SocketClient c) {
		return c.retryCount;
	}

	static void setRetryCount(SocketClient c, int count) {
		c.retryCount = count;
	}

	static int getMaxRetries(SocketClient c) {
		return c.maxRetries;
	}

	static SocketClient2 getSocket(SocketClient c) {
		return c.socket;
	}

	static void setSocket(SocketClient c, SocketClient2 socket) {
		c.socket = socket;
	}

	static void startRunning(SocketClient c, boolean running) {
		c.running = running;
	}

	static void reportErrorOf(SocketClient c, Exception e, String text) {
		c.reportError(text);
	}

	static void callNotifyConnected(SocketClient c) {
		c.notifyConnected();
	}
}
