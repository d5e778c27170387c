/*
 * Acts as a one-shot inactivity watchdog for a SocketClient. Once armed, a once-per-second check
 * calls owner.checkConnection when more than the timeout has passed since the last arm, and then
 * the thread stops.
 */
package unnamed;

/**
 * 不活跃线程监视
 */
public final class WatchdogThread extends Thread
{
	private long timeoutMillis;
	private SocketClient owner;
	private long lastActivity;
	private volatile boolean running = false;
	private volatile boolean armed = false;
	private boolean expired = false;

	public WatchdogThread(SocketClient owner, int timeoutSeconds)
	{
		timeoutMillis = timeoutSeconds * 1000;
		this.owner = owner;
	}

	public final void run()
	{
		running = true;
		lastActivity = System.currentTimeMillis();
		while (running)
		{
			if (armed)
			{
				if (System.currentTimeMillis() - touch(0L) > timeoutMillis)
				{
					owner.checkConnection();
					armed = false;
					running = false;
				}
				// Past half the timeout, diagnostic text is appended to AppState.channelName each
				// second; for example, arm(10) logs from about 5 s and triggers after 10 s.
				if (System.currentTimeMillis() - touch(0L) > timeoutMillis / 2L)
					AppState.channelName += "timeout=" + timeoutMillis + "  time = "
					+ (System.currentTimeMillis() - touch(0L)) + "\n";
			}
			try
			{
				Thread.sleep(1000L);
			} catch (InterruptedException ie)
			{
			}
		}
	}

	/**
	 * 0 reads the last-activity time and any other value stores it, under the object's lock.
	 */
	private synchronized long touch(long v)
	{
		if (v != 0L)
		{
			this.lastActivity = v;
		}
		return this.lastActivity;
	}

	public final void arm(int seconds)
	{
		if (!armed)
		{
			armed = true;
		}
		touch(System.currentTimeMillis());
		timeoutMillis = seconds * 1000;
	}

	public final void disarm()
	{
		armed = false;
	}

	public final void shutdown()
	{
		running = false;
	}
}
