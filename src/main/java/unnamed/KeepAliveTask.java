/*
 * Sends a keep-alive request after two minutes without activity, using a single background thread
 * that checks once a second. onEnter and hasToolbar reset the activity time, and onEnter also
 * starts the thread if it is not already running. stop ends the loop after its current sleep.
 */
package unnamed;

/**
 * 一个活跃任务类，实现Runnable
 * 远程通讯心跳频率为2分钟
*/
public final class KeepAliveTask extends StockPage implements Runnable {
    private static KeepAliveTask instance = new KeepAliveTask();

    private boolean running = false;
    private long lastActivity;// 上次活跃时间

    public static KeepAliveTask getInstance() {
        return instance;
    }

    public KeepAliveTask() {
        super(3999);
    }

    public final void run() {
        while (this.running) {
            // The heartbeat carries one packet built from an empty DataRecord with request code
            // 21000. Sending it restarts the two-minute count.
            if (System.currentTimeMillis() - this.lastActivity >= 120000L) {
                DataRecord record = new DataRecord("");
                Packet[] pks = {new Packet(record.toBytes())};
                sendWithCode(new PacketBuilder(pks, 21000, this.state), 2);
                this.lastActivity = System.currentTimeMillis();
            }
            try {
                Thread.sleep(1000L);
            } catch (Throwable t) {
            }
        }
    }

    public final void onResponse(ResponseData response) {
        Packet[] items = response.getFoItems();
        if (items == null)
            return;
        // Only the first returned packet is parsed.
        Packet packet = items[0];
        DataRecord dt = DataRecord.parse(packet.getData());
        if (dt.isEmpty()) {
        }
    }

    public final void stop() {
        this.running = false;
    }

    public final void onEnter() {
        this.lastActivity = System.currentTimeMillis();
        if (!this.running) {
            this.running = true;
            new Thread(this).start();
        }
    }

    public final void hasToolbar() {
        this.lastActivity = System.currentTimeMillis();
    }
}
