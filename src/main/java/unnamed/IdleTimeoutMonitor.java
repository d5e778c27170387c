/*
 * Singleton background watcher that ends a logged-in session after a stretch with no screen
 * changes. Each onScreenChanged call stamps lastActivityTime and starts the polling thread if it
 * is not running. run checks once per second against AccountTable.pageSize minutes; when that is
 * exceeded it resets the account, stops KeepAliveTask, replaces all scenes and shows a timeout
 * alert. A zero pageSize, or stop(), ends the loop.
 */
package unnamed;

/**
 * 闲置超时监控器
 * 作为后台线程监控操作间隔，超时后重置会话并显示超时提示
 */
public final class IdleTimeoutMonitor implements Runnable {
    private static IdleTimeoutMonitor instance = new IdleTimeoutMonitor();

    private boolean running = false;
    private BaseCanvas screenManager;
    private long lastActivityTime;
    private AlertScreen timeoutDialog;

    private IdleTimeoutMonitor() {
    }

    public final void run() {
        while (running) {
            int timeoutMs;
            if (AccountTable.pageSize == 0) {
                running = false;
                return;
            }

            // pageSize is read as minutes: 5 gives 5*60*1000 = 300000 ms.
            timeoutMs = AccountTable.pageSize * 60 * 1000;
            if (System.currentTimeMillis() - lastActivityTime > timeoutMs) {
                AccountUtil.reset();
                KeepAliveTask.getInstance().stop();
                screenManager.replaceAllScenes(1000, false);
                timeoutDialog = new AlertScreen("　　超时保护，已自动退出委托。");
                timeoutDialog.setSimple(true);
                timeoutDialog.setLabels("", "返回");
                screenManager.setScene(timeoutDialog);
                running = false;
                return;
            }

            try {
                Thread.sleep(1000L);
            } catch (Throwable e) {
                // 忽略
            }
        }
    }

    /**
     * 屏幕切换时的回调
     * 记录当前屏幕，并决定是否启动监控
     */
    public final void onScreenChanged(BaseCanvas screen) {
        int screenState;

        // 页面状态在 3000~3064 范围内时通知保活任务
        if ((screenState = screen.getCurrentScene().getState()) >= 3000 && screenState <= 3064) {
            KeepAliveTask.getInstance().hasToolbar();
        }

        this.screenManager = screen;

        // 未开启超时规则或未登录则不监控
        if (AccountTable.pageSize != 0 && AccountUtil.hasSession()) {
            lastActivityTime = System.currentTimeMillis();
            // The running flag keeps a second thread from starting while one is already polling.
            if (!running) {
                running = true;
                new Thread(this).start();
            }
            return;
        }
    }

    /**
     * 停止监控
     */
    public final void stop() {
        running = false;
    }

    public static IdleTimeoutMonitor getInstance() {
        return instance;
    }
}
