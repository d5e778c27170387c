/*
 * Stand-in for the phone's SMS service (JSR-120 "sms://" connections), which MicroEmulator's
 * jsr-120 jar does not provide: every text message the MIDlet sends is handed to the stand-in
 * server (HTTP POST http://127.0.0.1:<port>/sms, form fields "to" and "text"), which plays the
 * operator's SMS centre.
 */
package stubs;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.microedition.io.Connection;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/** GCF factory for the "sms" scheme; {@link #register(int)} installs it in MicroEmulator. */
public final class SmsStandIn extends ConnectorAdapter {

    private final int port;

    public SmsStandIn(int port) {
        this.port = port;
    }

    /** Registers the factory for "sms://" with MicroEmulator's connector. */
    public static void register(int port) {
        ImplFactory.registerGCF("sms", new SmsStandIn(port));
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        // "sms://+8613900000000" or "sms://10690000:5000": the part after // is the default address.
        String address = name.startsWith("sms://") ? name.substring("sms://".length()) : name;
        // JSR-120 address grammar: [+]digits with an optional :port, or :port alone (server mode).
        if (!address.matches("\\+?[0-9]+(:[0-9]+)?|:[0-9]+")) throw new IllegalArgumentException("invalid SMS address: " + name);
        return new Conn(address);
    }

    /** Sends one text to the stand-in server, on a direct (proxy-less) loopback connection. */
    void deliver(String address, String text) throws IOException {
        URL url = new URL("http://127.0.0.1:" + port + "/sms");
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            byte[] body = ("to=" + URLEncoder.encode(address, "UTF-8") + "&text="
                    + URLEncoder.encode(text == null ? "" : text, "UTF-8")).getBytes("UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            if (c.getResponseCode() != 200) {
                throw new IOException("SMS centre answered " + c.getResponseCode());
            }
        } finally {
            c.disconnect();
        }
    }

    /** A client-mode message connection: send only; receive blocks are not offered. */
    private final class Conn implements MessageConnection {
        private final String address;
        private boolean closed;

        Conn(String address) {
            this.address = address;
        }

        public Message newMessage(String type) {
            return newMessage(type, "sms://" + address);
        }

        public Message newMessage(String type, String addr) {
            if (TEXT_MESSAGE.equals(type)) {
                return new Text(addr);
            }
            if (BINARY_MESSAGE.equals(type)) {
                return new Binary(addr);
            }
            throw new IllegalArgumentException("message type " + type);
        }

        /**
         * Always 1, whatever the message, unlike JSR-120, which counts the segments the payload
         * needs.
         */
        public int numberOfSegments(Message m) {
            return 1;
        }

        public Message receive() throws IOException, InterruptedIOException {
            throw new IOException("receiving is not supported by the SMS stand-in");
        }

        public void send(Message m) throws IOException, InterruptedIOException {
            if (closed) {
                throw new IOException("connection closed");
            }
            if (m == null) {
                throw new NullPointerException();
            }
            String to = m.getAddress() == null ? address : m.getAddress();
            if (to.startsWith("sms://")) {
                to = to.substring("sms://".length());
            }
            // A binary message goes out as empty text, unlike JSR-120, which sends its payload
            // bytes.
            String text = m instanceof TextMessage ? ((TextMessage) m).getPayloadText() : "";
            deliver(to, text);
        }

        /**
         * The listener is ignored and never called.
         */
        public void setMessageListener(MessageListener l) throws IOException {
        }

        public void close() {
            closed = true;
        }
    }

    private static class Base implements Message {
        private String address;
        private final Date time = new Date();

        Base(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public Date getTimestamp() {
            return time;
        }

        public void setAddress(String a) {
            address = a;
        }
    }

    private static final class Text extends Base implements TextMessage {
        private String payload;

        Text(String address) {
            super(address);
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String s) {
            payload = s;
        }
    }

    private static final class Binary extends Base implements BinaryMessage {
        private byte[] payload;

        Binary(String address) {
            super(address);
        }

        public byte[] getPayloadData() {
            return payload;
        }

        public void setPayloadData(byte[] b) {
            payload = b;
        }
    }
}
