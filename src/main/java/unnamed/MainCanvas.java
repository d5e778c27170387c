/*
 * Routes input to the current StockPage scene and carries data requests between screens and the
 * network. handleRequest records the request's mode and variant in pendingIds. It then either
 * sends the request over a SocketClient (when AppState.marginTop is 1 and the kind is 0) or queues
 * it on a RequestSender. Replies arrive through onPacket and failures through onError, and both go
 * to the scene whose id is pendingIds[0]. Requests registered under their mode are re-sent from
 * paint when idleTicks reaches the refresh interval of the page shown, and paint also sends a
 * heartbeat on an open socket.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends BaseCanvas {
    public RequestSender packetDispatcher;
    public SocketClient connection;
    /**
     * Mode and variant of the last request from handleRequest or routeRequest. The mode picks the
     * scene that receives replies; onError clears it, so nothing is routed until the next request.
     */
    private int[] pendingIds;
    /**
     * Paints since the last delivered reply, error or resetIdle; compared with lineSpacing *
     * interval() to time retries.
     */
    private int idleTicks;
    /**
     * Last request taken by the socket path; sendRequest sends it on whichever client it is given.
     */
    private PacketBuilder pendingRequest;
    /**
     * Registered retry requests keyed by the decimal string of their mode; created on first use by
     * requests().
     */
    private Hashtable requestsById;

    public MainCanvas(MIDlet midlet) {
        super(true, false, midlet);
        super.setFrameRate(AppState.lineSpacing);
    }

    public final void initScenes() {
        this.packetDispatcher = new RequestSender(this);
    }

    public final BaseScreen createStartScene() {
        return new StartupScreen();
    }

    public final void onExit() {
        super.pause();
    }

    public final void onResume() {
        super.resume();
    }

    /** Drops keys held across an interruption and repaints the whole screen on the next frame. */
    public final void flushState() {
        super.clearKeys();
        super.requestRedraw();
    }

    public final void pauseSession() {
        this.onExit();
    }

    public final void resumeSession() {
        this.onResume();
        super.requestRedraw();
    }

    /**
     * Finds the scene whose id equals the pending mode, which need not be the scene on top.
     * Returns null when nothing is pending or that scene is not a StockPage.
     */
    private StockPage currentScreen() {
        BaseScreen screen;
        if(this.pendingIds != null) {
            screen = this.findScene(this.pendingIds[0]);
            if(screen instanceof StockPage) {
                return ((StockPage)screen);
            }

            return null;
        }
        else {
            return null;
        }


    }

    public final void paint(Graphics g) {
        ++this.idleTicks;
        // When the tick count reaches lineSpacing*interval(), the request stored for the active
        // screen's state is re-sent. markIdle sets the count one tick short so the next paint
        // fires it.
        if(this.idleTicks ==  AppState.lineSpacing * this.interval()) {
            this.retryPending();
        }
        // When the interval is below 10, the counter wraps at lineSpacing*13, so the retry repeats.
        if(this.interval() < 10) {
            // With lineSpacing 10 and interval 5, the retry fires at tick 50 and the counter wraps
            // at 130, so retries come every 130 paints unless a reply resets the count sooner.
            // With an interval of 10 or more there is no wrap, and the retry fires once per reset.
            if(this.idleTicks >=  AppState.lineSpacing * 13) {
                this.idleTicks = 0;
            }
        }
        // periodic heartbeat while the socket is connected
        if(AppState.marginTop == 1 && (this.connection != null) && (this.connection.isConnected())
                && ( AppState.flagFour -  AppState.hitCount >  AppState.lineSpacing * 30)) {
             // hitCount catches up with flagFour even when the packet is held back below, so the
             // next attempt waits for another gap of more than lineSpacing * 30.
             AppState.hitCount =  AppState.flagFour;
            ByteWriter collector = new ByteWriter(2207);
            PacketBuilder heartbeat = new PacketBuilder(collector);
            heartbeat.mode = 100;

            // Skipped while the socket still has queued packets.
            if(this.connection.getQueueSize() == 0) {
                StockUtils.placeholder("心跳包 length = " +heartbeat.selectPacket().length);
                this.connection.send(heartbeat.selectPacket());

            }
        }

        super.paint(g);
    }

    protected final void keyPressed(int keyCode) {


        try {
            // The base class updates keyFlags before a StockPage scene reads them. Exceptions from
            // either are printed and swallowed, so the redraw below still happens.
            super.keyPressed(keyCode);
            if((super.currentScene != null) && (super.currentScene instanceof StockPage)) {
                ((StockPage)super.currentScene).handleKeys(super.keyFlags);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        super.requestRedraw();
    }

    protected final void keyReleased(int keyCode) {
        try {
            // The base class sees a release only when a StockPage is on top, and then before
            // handleCommand reads keyFlags.
            if((super.currentScene == null) || !(super.currentScene instanceof StockPage)) {
                return;
            }

            super.keyReleased(keyCode);
            ((StockPage)super.currentScene).handleCommand(super.keyFlags);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    protected final void keyRepeated(int keyCode) {
        try {
            super.keyRepeated(keyCode);
            if((super.currentScene != null) && (super.currentScene instanceof StockPage)) {
                ((StockPage)super.currentScene).handleKeysDelegate(super.keyFlags);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        super.requestRedraw();
    }

    protected final void pointerPressed(int px, int py) {


        try {
            super.pointerPressed(px, py);
            if((super.currentScene != null) && (super.currentScene instanceof StockPage)) {
                ((StockPage)super.currentScene).handlePointerPressed(px, py);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        super.requestRedraw();
    }

    protected final void pointerReleased(int px, int py) {
        try {
            // Unlike press and drag, the scene handles a release before the base class does.
            if((super.currentScene != null) && (super.currentScene instanceof StockPage)) {
                ((StockPage)super.currentScene).handlePointerReleased(px, py);
            }

            super.pointerReleased(px, py);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        super.requestRedraw();
    }

    protected final void pointerDragged(int px, int py) {
        try {
            super.pointerDragged(px, py);
            if((super.currentScene != null) && (super.currentScene instanceof StockPage)) {
                ((StockPage)super.currentScene).handlePointerDragged(px, py);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        super.requestRedraw();
    }

    protected final boolean applyPendingScene() {
        // Repaints only when the base class reports that a pending scene was applied.
        if(super.applyPendingScene()) {
            super.requestRedraw();
            return true;
        }
        else {

            return false;
        }
    }

    private void retryPending() {
        PacketBuilder request;

        request = null;

        try {
            // Zeroed before the lookup, whether or not a request is found.
            StockRankScreen.totalCount = 0;
            // Keyed by the current scene's state. Any exception during the lookup leaves request
            // null, and nothing is sent.
            request = (PacketBuilder)this.requests().get(new StringBuffer().append(super.currentScene.getState()).toString());
        }
        catch(Exception e) {
        }

        // The scene runs runPendingPage before the request goes out through the normal
        // handleRequest path.
        if(request != null) {
            ((StockPage)super.currentScene).runPendingPage();
            this.handleRequest(request);
        }
    }

    public final void registerRequest(PacketBuilder request) {
        Hashtable requests = this.requests();
        StringBuffer key = new StringBuffer();
        // Keyed by mode, so a second request with the same mode replaces the first. retryPending
        // finds it only while the current scene's state equals that mode.
        requests.put(key.append(request.mode).toString(), request);

    }

    public final void unregisterRequest(PacketBuilder request) {
        Hashtable requests = this.requests();
        StringBuffer key = new StringBuffer();
        requests.remove(key.append(request.mode).toString());

    }

    public final void removeRequest(int id) {
        // Takes a bare mode number; the key is the same as in registerRequest.
        this.requests().remove(new StringBuffer().append(id).toString());

    }

    public final void handleRequest(PacketBuilder request) {

        // Set before anything is sent, so the reply is routed to the scene with this request's
        // mode.
        this.pendingIds = new int[]{
                request.mode, request.variant};

        if(AppState.marginTop == 1 && (request.kind == 0)) {
            // Kept first so sendRequest can send it after a new connection. A connection with
            // status -1 drops the request unsent, and an unconnected one only reconnects.
            this.pendingRequest = request;
            if(this.connection == null) {
                this.connection = new SocketClient(this);
                this.connection.connect();
                return;
            }
            else if(this.connection.status == -1) {
                return;
            }
            else if(!this.connection.isConnected()) {
                this.connection.connect();
                return;
            }
            else {
                this.connection.send(request.selectPacket());
                return;
            }
        }
        else if((this.connection != null) && (this.connection.isConnected())) {
            // Any other request closes an open socket and goes through the RequestSender queue,
            // which is created here if initScenes has not run.
            this.connection.close();
        }

        if(this.packetDispatcher == null) {
            this.packetDispatcher = new RequestSender(this);
        }

        this.packetDispatcher.enqueue(request);

    }

    private Hashtable requests() {
        if(this.requestsById == null) {
            this.requestsById = new Hashtable();
        }
        return this.requestsById;
    }

    public final void sendRequest(SocketClient client) {
        client.send(this.pendingRequest.selectPacket());

    }


    public final void onPacket(ResponseData response) {
        byte[] record;
        // Record 2907 carries a session status byte. Value 1 shows the notice that the account
        // signed in elsewhere and 2 the notice that the server connection failed, both as
        // MessageScreen 914; other values show nothing.
        record = response.getRecord(2907);
        if(record != null) {
            DataReader reader = new DataReader(record);
            int status = reader.readByte();
            if(status == 1) {
                this.setScene(new MessageScreen(914, "很抱歉,该账号已从其他位置登录,如有疑问可拨打客服热线:021-55550100"));
            }
            else if(status == 2) {
                this.setScene(new MessageScreen(914, "你未正常连接服务器，请重新登录连接。如有疑问可拨打客服热线:021-55550100"));
            }
        }

        try {
            StockPage screen;
            if((this.pendingIds != null) && ((screen = this.currentScreen()) != null)) {
                // For modes 3000 to 3999 a reply with state 0 is dropped, and this return also
                // skips the alarm check, the idle reset and the redraw below.
                if((this.pendingIds[0] >= 3000) && (this.pendingIds[0] < 4000)
                        && (response.getState() == 0)) {
                    return;
                }

                screen.onResponse(response);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Runs even when the scene's handler threw.
        this.showAlarm(response);
        this.idleTicks = 0;
        super.requestRedraw();
    }

    public final void onError(Exception error) {
        try {
            StockPage screen;
            if((this.pendingIds != null) && ((screen = this.currentScreen()) != null)) {
                screen.onError(error);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            // Cleared even when the scene's handler throws.
            this.pendingIds = null;
        }

        this.idleTicks = 0;
        super.requestRedraw();
    }

    public final void onTimeout(SocketClient client) {
        // Both timeouts close the client and reach the scene as an ordinary error; only the
        // message text tells them apart.
        client.close();
        this.onError(new Exception("timeout"));
    }

    public final void onSocketTimeout(SocketClient client) {
        client.close();
        this.onError(new Exception("sockettimeout"));
    }

    public final void resetIdle() {
        // Puts the next retry a full interval away.
        this.idleTicks = 0;
    }

    public final void markIdle() {
        this.idleTicks =  AppState.lineSpacing *  this.interval() - 1;
    }

    /** Refresh seconds of the page shown: time-share, K-line, else ranking (系统设置 › 刷新间隔). */
    private int interval() {
        return super.currentScene instanceof StockDetailPage ? AppState.padding
                : super.currentScene instanceof KlineScreen ? AppState.rowGap : AppState.itemHeight;
    }

    public final void routeRequest(PacketBuilder request, int priority) {
        // pendingIds always follows the request, but only kind 3 is queued, with the given
        // priority; other kinds are not sent from here.
        this.pendingIds = new int[]{
                request.mode, request.variant};
        if(request.kind == 3) {
            this.packetDispatcher.enqueueWithPriority(request, priority);
        }
    }

    /**
     * Reply record 2952, the answer to the 2952 entry PacketBuilder appends under rights bit 11:
     * a stock-pool alarm, i32 alarm id, u16 pool code, str text. The id is kept (RMS
     * "STOCK_POND_ID", sent back with later requests); pool code and text wait in
     * AppState.pageIndex and notice, and AlarmDialog shows them at once when that pool's alarm
     * choice (the bit of AppState.pageCount at the pool's first place in AppState.pendingQueue) is
     * clear, "pop up automatically".
     */
    private void showAlarm(ResponseData response) {
        byte[] record = response.getRecord(2952);
        if (record == null) {
            return;
        }
        DataReader reader = new DataReader(record);
        AppState.listPosition = reader.readIntLittle();
        new RmsStore("dazhihui").putInt("STOCK_POND_ID", AppState.listPosition);
        AppState.pageIndex = reader.readUnsignedShort();
        AppState.notice = reader.readUtf();
        // Only the first pool whose height equals the code decides; its position i is the bit
        // tested in pageCount. For example, a match at position 2 with pageCount 4 has that bit
        // set, so no dialog appears. A code matching no pool only stores the values.
        for (int i = 0; i < AppState.pendingQueue.size(); i++) {
            if (((GameConfig) AppState.pendingQueue.elementAt(i)).height == AppState.pageIndex) {
                if ((AppState.pageCount >> i & 1) == 0) {
                    this.setScene(new AlarmDialog(AppState.pageIndex, AppState.notice));
                }
                return;
            }
        }
    }
}
