/*
 * Stand-in for the phone and its network: starts the stand-in server, makes it the JVM's HTTP
 * proxy (so every http:// URL of the MIDlet, gateway 10.0.0.172 included, is answered on
 * 127.0.0.1), points "socket://" connections (network mode 1) at the server's socket port and
 * "sms://" at the SMS stand-in, then runs the MIDlet in MicroEmulator.
 */
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Usage: {@code java stubs.Launcher [--headless] [--port N] [MicroEmulator options]}.
 * Window mode (org.microemu.app.Main) by default; --headless runs org.microemu.app.Headless.
 */
public final class Launcher {

    public static final String MIDLET = "app.midlet.dazhihui";

    private Launcher() {
    }

    /**
     * Starts the server on port and installs the proxy settings and the socket/SMS stand-ins.
     * Everything here is JVM-wide, so call it once before the MIDlet opens any connection.
     */
    public static StandInServer startStandIns(int port) throws IOException {
        // port 0: any free port (the client's own addresses are all caught by the proxy)
        StandInServer server = new StandInServer(port, StandInServer.stubsDir());
        server.start();
        String p = String.valueOf(server.port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", p);
        // The JDK's default selector exempts loopback hosts whatever http.nonProxyHosts says, so a
        // selector of our own sends every http(s) URL, 127.0.0.1:18080 from /screen/c included, to
        // this server; other schemes (sockets) stay direct.
        final List<Proxy> viaStandIn = Collections.singletonList(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port)));
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                String s = uri.getScheme();
                return "http".equalsIgnoreCase(s) || "https".equalsIgnoreCase(s) ? viaStandIn
                        : Collections.singletonList(Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        SmsStandIn.register(server.port);
        ImplFactory.registerGCF("socket", new SocketRedirect(server.socketPort));
        return server;
    }

    /** MicroEmulator arguments running the MIDlet from the class path, in-process class loader. */
    public static String[] emulatorArgs(List<String> extra) {
        List<String> a = new ArrayList<String>(extra);
        a.add("--usesystemclassloader");
        a.add(MIDLET);
        return a.toArray(new String[0]);
    }

    public static void main(String[] args) throws Exception {
        boolean headless = false;
        int port = Integer.getInteger("stubs.port", StandInServer.DEFAULT_PORT);
        List<String> extra = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--headless")) {
                headless = true;
            } else if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else {
                extra.add(args[i]);
            }
        }
        startStandIns(port);
        if (headless) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(emulatorArgs(extra));
        } else {
            org.microemu.app.Main.main(emulatorArgs(extra));
        }
    }

    /**
     * "socket://host:port" from the MIDlet (network mode 1 and its probe): whatever the host, the
     * connection goes to the stand-in's socket port on 127.0.0.1.
     */
    static final class SocketRedirect extends ConnectorAdapter {
        private final int port;

        SocketRedirect(int port) {
            this.port = port;
        }

        public Connection open(String name, int mode, boolean timeouts) throws IOException {
            StandInServer.log("socket " + name + " -> 127.0.0.1:" + port);
            return new org.microemu.cldc.socket.Connection().open("socket://127.0.0.1:" + port);
        }
    }
}
