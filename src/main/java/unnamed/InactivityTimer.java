/*
 * Polling thread that calls IdleCallback.onIdle once, after timeoutMillis have passed since
 * startTiming, checking every 100 ms. The volatile flags are set from other threads. startTiming
 * does nothing while timing is already on, so repeated calls never push the deadline back, and
 * stopTiming cancels it. After a callback, timing stays off until startTiming runs again; shutdown
 * ends the loop.
 */
package unnamed;

/**
 * 闲置定时器
 * 后台线程，计时超过设定时长后触发回调
 */
public final class InactivityTimer extends Thread {
    // 回调接口
    private IdleCallback callback;

    // 状态标志
    private volatile boolean running = false;
    private volatile boolean timing = false;
    private volatile boolean stopped = false;

    // 时间相关
    private long lastStartTime;
    private long timeoutMillis;

    public InactivityTimer(IdleCallback callback, int timeoutSeconds) {
        // Seconds become milliseconds: 30 gives 30000, and onIdle fires at the first 100 ms poll
        // after elapsed time exceeds that.
        this.timeoutMillis = timeoutSeconds * 1000;
        this.callback = callback;
        this.timing = false;
    }

    public final void run() {
        running = true;
        long elapsed;

        while (running) {
            if (timing) {
                elapsed = System.currentTimeMillis() - lastStartTime;
                if (elapsed > timeoutMillis) {
                    timing = false;
                    callback.onIdle();
                } else {
                    // 短间隔检查, 10次/秒
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        running = false;
                    }
                }
            } else {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                    running = false;
                }
            }
        }
    }

    /**
     * 开始计时（已在计时中则不变）
     */
    public final void startTiming() {
        if (!timing) {
            this.lastStartTime = System.currentTimeMillis();
            this.timing = true;
        }
    }

    /**
     * 停止计时
     */
    public final void stopTiming() {
        this.timing = false;
    }

    /**
     * 关闭定时器
     */
    public final void shutdown() {
        running = false;
        timing = false;
        synchronized (this) {
            notifyAll();
        }
    }
}
