package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One network probe of the start screen. On its own thread it sends the version-check record 1000
 * (built as StartupScreen.hasToolbar builds it) to AppState.loginName over the connection of its
 * mode: 1 socket, 2 HTTP through the 10.0.0.172 gateway, 3 direct HTTP, 4 HTTP through the
 * 10.0.0.200 gateway. A reply carrying record 1000 makes it done; any failure makes it cancelled.
 */
public final class NetworkProbe implements Runnable {

    public int mode;
    private String deviceId;
    private ResponseData result;
    /**
     * Each run ends with exactly one of done or cancelled set, because any Throwable falls through
     * to cancelled.
     */
    private boolean done = false;
    private boolean cancelled = false;
    private boolean handled = false;

    public NetworkProbe() {
    }

    /**
     * Every call starts a new thread. The flags are never reset, so a second call on a finished
     * probe keeps the earlier flags.
     */
    public final void start3(String deviceId, int mode) {
        this.deviceId = deviceId;
        this.mode = mode;
        new Thread(this).start();
    }

    public final void run() {
        try {
            ByteWriter writer = new ByteWriter(1000);
            writer.writeString("5.90");
            // The device id is used only when no value is set yet, and it is then kept in AppState
            // for later requests.
            if (AppState.currentChange == null || AppState.currentChange.length() == 0) {
                AppState.currentChange = this.deviceId;
            }
            writer.writeString(AppState.currentChange);
            writer.writeString(AppState.statusText);
            writer.writeByte(AppState.loginType);
            byte[] packet = new PacketBuilder(writer, 100).selectPacket();
            // Any mode other than 1 goes over HTTP. Values outside 1-4 take the direct HTTP path.
            byte[] data = this.mode == 1 ? sendSocket(packet) : sendHttp(packet);
            if (data != null) {
                ResponseData response = new ResponseData();
                response.load(data);
                if (response.getRecord(1000) != null) {
                    this.result = response;
                    this.done = true;
                    return;
                }
            }
        } catch (Throwable t) {
            StockUtils.placeholder("probe " + this.mode + " failed: " + t);
        }
        this.cancelled = true;
    }

    // Mode 1: the socket framing of SocketClient2, one request and one reply
    private byte[] sendSocket(byte[] packet) throws Exception {
        SocketClient2 socket = new SocketClient2();
        try {
            socket.connect();
            socket.send(packet, packet.length);
            return socket.readResponse();
        } finally {
            // close2 runs on every path, including a failed connect or send.
            socket.close2();
        }
    }

    // Modes 2-4: one POST as HttpTransport sends a kind-0 request, read to the end of the stream
    private byte[] sendHttp(byte[] packet) throws Exception {
        HttpConnection connection = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            if (this.mode == 2 || this.mode == 4) {
                // Gateway form: the request goes to the gateway, and X-Online-Host names the real
                // server.
                connection = (HttpConnection) Connector.open(this.mode == 2 ? "http://10.0.0.172:80" : "http://10.0.0.200:80", Connector.READ_WRITE, true);
                connection.setRequestProperty("X-Online-Host", AppState.loginName);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
            } else {
                connection = (HttpConnection) Connector.open("http://" + AppState.loginName, Connector.READ_WRITE, true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
            }
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Length", String.valueOf(packet.length));
            output = connection.openOutputStream();
            output.write(packet);
            input = connection.openInputStream();
            // The status is read only after the body is written and the input stream is opened. A
            // non-200 reply returns null, which run treats as failure.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int read;
            // The body length is not known ahead, so it is collected in 2048-byte reads until -1.
            while ((read = input.read(buf, 0, buf.length)) != -1) {
                bytes.write(buf, 0, read);
            }
            return bytes.toByteArray();
        } finally {
            try {
                // Close errors are swallowed so they cannot replace the returned data or the
                // exception already thrown.
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * True once the reply arrived, until cancel is called.
     */
    public final boolean isDone() {
        return this.done && !this.handled;
    }

    public final ResponseData getResult() {
        return this.result;
    }

    /**
     * Called on the probe whose reply was applied, so it is not handled twice.
     */
    public final void cancel() {
        this.handled = true;
    }

    /**
     * True when the probe gave up: no connection, no reply, or no record 1000 in it.
     */
    public final boolean isCancelled() {
        return this.cancelled;
    }
}
