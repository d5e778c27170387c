/*
 * Sends request packets over HTTP on a worker thread that the constructor starts. The thread polls
 * a queue every 200 ms, tries each packet up to maxRetries times, and passes the response to the
 * MainCanvas listener or reports an error. A timer created during sends calls onIdle on
 * inactivity, which closes the streams and reports a timeout. errorReported limits each request to
 * one error across the worker and timer threads.
 */
package unnamed;

import java.util.Vector;

/**
 * 请求管理
 */
public final class RequestSender implements IdleCallback, Runnable
{
	// 是否运行
	private boolean running = false;
	// HTTP传输
	private HttpTransport httpWorker = null;
	// 最大重试次数
	private int maxRetries;
	// 超时时间
	private int timeoutSeconds;
	// 消息监听
	private MainCanvas messageListener = null;
	// 定时器
	private InactivityTimer inactivityTimer = null;
	// 请求队列
	private Vector pendingRequests = new Vector();
	// 状态：0 = 空闲, 2 = 活跃
	private int state = 0;
	// 当前请求的错误是否已通知
	private volatile boolean errorReported = false;
	/**
	 * Shared by all instances and set by enqueueWithPriority even when its packet is null.
	 */
	private static int priority = 0;

	public RequestSender(MainCanvas listener)
	{
		this(20, 3, listener);
	}

	private RequestSender(int timeoutSec, int retries, MainCanvas listener)
	{
		timeoutSeconds = 20;
		maxRetries = 3;
		messageListener = listener;
		running = true;
		// 创建http
		httpWorker = new HttpTransport();
		Thread worker = new Thread(this);
		worker.start();
	}

	public final void run()
	{
		do
		{
			try
			{
				if (!running)
				{
					return;
				}
				if (pendingRequests.size() > 0)
				{
					// 从队列中取出数据
					PacketBuilder packet = null;
					synchronized (pendingRequests)
					{
						// Size is checked again under the lock because enqueue may empty the queue
						// between the first check and here.
						if (pendingRequests.size() > 0)
						{
							packet = (PacketBuilder) pendingRequests.elementAt(0);
							pendingRequests.removeElementAt(0);
						}
					}
					// 发送请求
					ResponseData response = null;
					// A null packet or failed sends reach here as null and, unless already
					// reported, are reported as "wrong send", regardless of the listener null check above.
					if((response = sendWithRetry(packet)) != null)
					{
						if (messageListener != null)
						{
							messageListener.onPacket(response);
						}
					} else if (!errorReported) {
						messageListener.onError(new Exception("wrong send"));
					}
				}
				// Any exception in the loop is swallowed and polling continues; the loop ends only
				// when running is false.
				Thread.sleep(200L);
			} catch (Exception e)
			{
			}
		} while (true);
	}

	private void notifyError(Exception error)
	{
		// Errors are reported only while a send is in progress (state 2), and once for each
		// request.
		if (messageListener != null && state == 2 && !errorReported)
		{
			errorReported = true;
			try
			{
				messageListener.onError(error);
			} catch (Exception x)
			{
				x.printStackTrace();
			}
		}
	}

	public final void onIdle()
	{
		// Clearing the timer here makes the next attempt create a new one; the timeout is reported
		// only if a send is still active.
		reset();
		notifyError(new Exception("timeout"));
	}

	public final void enqueue(PacketBuilder packet)
	{
		if (packet == null)
		{
			return;
		}
		synchronized (pendingRequests)
		{
			// Any waiting request is discarded, so at most one packet is pending and the newest
			// wins.
			if (pendingRequests.size()>0)
			{
				pendingRequests.removeAllElements();
			}
			pendingRequests.addElement(packet);
		}
	}

	private ResponseData sendWithRetry(PacketBuilder request)
	{
		ResponseData result = null;
		errorReported = false;
		int attempt = 1;
		while (true)
		{
			if (attempt <= maxRetries)
			{
				try
				{
					if (timeoutSeconds > 0)
					{
						if (inactivityTimer == null)
						{
							inactivityTimer = new InactivityTimer(this, timeoutSeconds);
							inactivityTimer.start();
						}
						inactivityTimer.startTiming();
					}
					state = 2;
					result = httpWorker.send(request);
					releaseTimer();
					state = 0;
				} catch (Exception e)
				{
					releaseTimer();
					if (state != 1)
					{
						// With maxRetries 3, failures on attempts 1 and 2 just retry. A failure on
						// attempt 3 resets and reports, and attempt 4 then exits and returns null;
						// errorReported keeps run from adding a second error.
						if (attempt >= maxRetries)
						{
							reset();
							notifyError(e);
						}
						state = 0;
						attempt++;
						continue;
					}
					state = 0;
				}
			}
			return result;
		}
	}

	public final void reset()
	{
		try
		{
			if (timeoutSeconds > 0 && inactivityTimer != null)
			{
				inactivityTimer.shutdown();
			}
			inactivityTimer = null;
			httpWorker.closeStreams();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void releaseTimer()
	{
		if (timeoutSeconds > 0 && inactivityTimer != null)
		{
			inactivityTimer.stopTiming();
		}
	}

	public final void enqueueWithPriority(PacketBuilder packet, int prio)
	{
		priority = prio;
		if (packet == null)
		{
			return;
		}
		synchronized (pendingRequests)
		{
			if (pendingRequests.size() > 0)
			{
				pendingRequests.removeAllElements();
			}
			pendingRequests.addElement(packet);
		}
	}

	public static int getPriority()
	{
		return priority;
	}
}
