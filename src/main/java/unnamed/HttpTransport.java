/*
 * Sends one request per call over a MIDP HttpConnection and turns the reply into a ResponseData.
 * send picks how to connect from request.kind and AppState.marginTop: values 2 and 4 route through
 * a fixed gateway host with the real host in X-Online-Host, and any other value connects directly.
 * Kinds 0, 1 and 3 post the PacketBuilder's binary packet, while kind 2 requests request.label
 * with an optional form body and keeps cookies across calls. After the switch, kinds 1 and 3 read
 * the body with readBody using the declared length, and other kinds check the status code and read
 * with readStream. The finally block closes all streams and clears request after each attempt.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public final class HttpTransport {
    private HttpConnection connection = null;
    private SocketConnection socketconnection = null;
    private InputStream input = null;
    private OutputStream output = null;
    private PacketBuilder request = null;
    /**
     * Set from kind-2 responses and sent with later kind-2 requests. closeStreams leaves it alone,
     * so it carries across sends on the same instance.
     */
    private String cookie = null;
    private long timestamp = 0L;
    /**
     * Filled from getLength in kinds 1 and 3; a value of -1 or 0 makes readBody read until end of
     * stream.
     */
    private int contentLength = 0;
    private int reserved = 0;

    /**
     * Returns null only for a null request; otherwise it returns a response or throws. Checked I/O
     * exceptions escape undeclared through rethrow.
     */
    public final ResponseData send(PacketBuilder request) {
        byte[] packet = null;

        try {
            if (request == null) {
                return null;
            }

            try {
                // Both counters are cleared on every call; readStream adds each received byte
                // count to retryDelay.
                AppState.lastSyncTime = 0L;
                AppState.retryDelay = 0;
                // Held in a field only for the duration of the call; the finally block resets it
                // to null.
                this.request = request;
                ResponseData response = new ResponseData();
                switch (request.kind) {
                    case 0:
                        StockUtils.placeholder("Globe.serHangIP = " + AppState.loginName);
                        // When marginTop is 2 or 4, the request goes to a fixed gateway address
                        // and the real host travels in X-Online-Host. Any other value connects to
                        // loginName directly.
                        if (AppState.marginTop == 2) {
                            // Opens only when no connection is held. closeStreams in the finally
                            // block nulls it after every send, so each call normally starts fresh.
                            // Mode 3 is Connector.READ_WRITE, and true asks for timeout
                            // exceptions.
                            if (this.connection == null) {
                                this.connection = (HttpConnection) Connector.open("http://10.0.0.172:80", 3, true);
                                this.connection.setRequestProperty("X-Online-Host", AppState.loginName);
                                this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                                this.connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
                                this.connection.setRequestMethod("POST");
                            }
                        } else if (AppState.marginTop == 4) {
                            if (this.connection == null) {
                                this.connection = (HttpConnection) Connector.open("http://10.0.0.200:80", 3, true);
                                this.connection.setRequestProperty("X-Online-Host", AppState.loginName);
                                this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                                this.connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
                                this.connection.setRequestMethod("POST");
                            }
                        } else if (this.connection == null) {
                            String url = "http://" + AppState.loginName;
                            this.connection = (HttpConnection) Connector.open(url, 3, true);
                            this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                            this.connection.setRequestMethod("POST");
                        }

                        packet = this.request.selectPacket();
                        if (packet != null) {
                            // Request headers such as Content-Length must be set before the
                            // streams open, because the connection then leaves its setup state.
                            this.connection.setRequestProperty("Content-Length", String.valueOf(packet.length));
                            this.output = this.connection.openOutputStream();
                            this.output.write(packet);
                        }

                        StockUtils.placeholder("send length = " + packet.length);
                        // Opening the input stream completes the request; the status is checked
                        // after the switch.
                        this.input = this.connection.openInputStream();
                        break;
                    case 1:
                        if (AppState.marginTop == 2) {
                            if (this.connection == null) {
                                this.connection = (HttpConnection) Connector.open("http://10.0.0.172:80", 3, true);
                                this.connection.setRequestProperty("X-Online-Host", AppState.loginName);
                                this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                                this.connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
                                this.connection.setRequestMethod("POST");
                            }
                        } else if (AppState.marginTop == 4) {
                            if (this.connection == null) {
                                this.connection = (HttpConnection) Connector.open("http://10.0.0.200:80", 3, true);
                                this.connection.setRequestProperty("X-Online-Host", AppState.loginName);
                                this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                                this.connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
                                this.connection.setRequestMethod("POST");
                            }
                        } else if (this.connection == null) {
                            String url = "http://" + AppState.loginName;
                            this.connection = (HttpConnection) Connector.open(url, 3, true);
                            this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                            this.connection.setRequestMethod("POST");
                        }

                        // channelName collects a plain-text trace of the connection steps and is
                        // never cleared here, so it grows with each kind 1 or 3 send.
                        AppState.channelName = AppState.channelName + AppState.loginName + "\n";
                        AppState.channelName = AppState.channelName + "http connet ok ! Time = " + System.currentTimeMillis() + "\n";

                        if (this.request.selectPacket() != null) {
                            this.connection.setRequestProperty("Content-Length", String.valueOf(this.request.selectPacket().length));
                            this.output = this.connection.openOutputStream();
                            this.output.write(this.request.selectPacket());
                            new StringBuffer().append(this.request.selectPacket().length).toString();
                        }

                        AppState.channelName = AppState.channelName + "http send ok ! length = " + this.request.selectPacket().length + " Time = " + System.currentTimeMillis() + "\n";
                        // getLength gives the response Content-Length, or -1 when the server sends
                        // none; readBody depends on this value.
                        this.contentLength = (int) this.connection.getLength();
                        new StringBuffer().append(this.contentLength).toString();
                        this.input = this.connection.openInputStream();
                        break;
                    case 2:
                        if (AppState.marginTop == 2) {
                            // Kind 2 always closes first and opens a new connection, because the
                            // target URL changes with each request.
                            this.closeStreams();
                            String rest = this.request.label.substring("http://".length());
                            int index = rest.indexOf("/");
                            String host = rest.substring(0, index);
                            String path = rest.substring(index);
                            this.connection = (HttpConnection) Connector.open(new StringBuffer("http://10.0.0.172:80").append(path).toString(), 3, true);
                            this.connection.setRequestProperty("X-Online-Host", host);
                            this.connection.setRequestProperty("Content-Type", "text/xml");
                            this.connection.setRequestProperty("Accept", "text/vnd.sun.j2me.app-descriptor");
                        } else if (AppState.marginTop == 4) {
                            this.closeStreams();
                            String rest = this.request.label.substring("http://".length());
                            int index = rest.indexOf("/");
                            String host = rest.substring(0, index);
                            String path = rest.substring(index);
                            this.connection = (HttpConnection) Connector.open(new StringBuffer("http://10.0.0.200:80").append(path).toString(), 3, true);
                            this.connection.setRequestProperty("X-Online-Host", host);
                            this.connection.setRequestProperty("Content-Type", "text/xml");
                            this.connection.setRequestProperty("Accept", "text/vnd.sun.j2me.app-descriptor");
                        } else {
                            this.closeStreams();
                            // Connects directly to label as given.
                            this.connection = (HttpConnection) Connector.open(this.request.label, 3, true);
                            this.connection.setRequestProperty("Content-Type", "text/xml");
                            this.connection.setRequestProperty("Accept", "text/vnd.sun.j2me.app-descriptor");
                        }

                        StockUtils.placeholder("url = " + this.request.label);
                        // The stored cookie is sent under both header names.
                        if (this.cookie != null && this.cookie.length() > 0) {
                            this.connection.setRequestProperty("set-cookie", this.cookie);
                            this.connection.setRequestProperty("Cookie", this.cookie);
                        }

                        this.connection.setRequestMethod("POST");
                        // With no suffix the POST is empty with Content-Length 0. Otherwise suffix
                        // is posted as a URL-encoded form, replacing the text/xml Content-Type set
                        // above.
                        if (this.request.suffix == null) {
                            this.connection.setRequestProperty("Content-Length", "0");
                            this.input = this.connection.openInputStream();
                        } else {
                            this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            this.connection.setRequestProperty("Content-Length", String.valueOf(this.request.suffix.length()));
                            this.output = this.connection.openOutputStream();
                            this.output.write(this.request.suffix.getBytes());
                            this.input = this.connection.openInputStream();
                        }
                        break;
                    case 3:
                        // Type 3 always starts from a closed connection, so the null checks below
                        // always open a new one. It addresses emptyText instead of loginName.
                        this.closeStreams();
                        if (AppState.marginTop == 2) {
                            if (this.connection == null) {
                                this.connection = (HttpConnection) Connector.open("http://10.0.0.172:80", 3, true);
                                this.connection.setRequestProperty("X-Online-Host", AppState.emptyText);
                                this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                                this.connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
                                this.connection.setRequestMethod("POST");
                            }
                        } else if (AppState.marginTop == 4) {
                            if (this.connection == null) {
                                this.connection = (HttpConnection) Connector.open("http://10.0.0.200:80", 3, true);
                                this.connection.setRequestProperty("X-Online-Host", AppState.emptyText);
                                this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                                this.connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
                                this.connection.setRequestMethod("POST");
                            }
                        } else if (this.connection == null) {
                            String url = "http://" + AppState.emptyText;
                            this.connection = (HttpConnection) Connector.open(url, 3, true);
                            this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                            this.connection.setRequestMethod("POST");
                        }

                        AppState.channelName = AppState.channelName + AppState.emptyText + "\n";
                        AppState.channelName = AppState.channelName + "http connet ok ! Time = " + System.currentTimeMillis() + "\n";

                        if (this.request.selectPacket() != null) {
                            this.connection.setRequestProperty("Content-Length", String.valueOf(this.request.selectPacket().length));
                            this.output = this.connection.openOutputStream();
                            this.output.write(this.request.selectPacket());
                        }

                        AppState.channelName = AppState.channelName + "http send ok ! length = " + this.request.selectPacket().length + " Time = " + System.currentTimeMillis() + "\n";
                        this.contentLength = (int) this.connection.getLength();
                        this.input = this.connection.openInputStream();
                        AppState.lastSyncTime = 0L;
                        break;
                    default:
                        break;
                }

                byte[] data = null;
                // Kinds 1 and 3 skip the status check and read using contentLength; every other
                // kind goes through getResponseCode.
                if (request.kind != 3) {
                    if (request.kind != 1) {
                        // For these kinds dataType holds the HTTP status code.
                        response.dataType = this.connection.getResponseCode();
                        String headerField;
                        // On 301 or 302 the body is not read: the Location target goes into title
                        // and the response returns at once, and the finally block still closes the
                        // connection.
                        if (response.dataType == 302 || response.dataType == 301) {
                            headerField = this.connection.getHeaderField("Location");
                            // Turn a relative redirect target into an absolute URL
                            if (headerField != null && headerField.startsWith("/")) {
                                StringBuffer sb = new StringBuffer();
                                sb.append("http://");
                                sb.append(this.connection.getHost());
                                sb.append(':');
                                sb.append(this.connection.getPort());
                                sb.append(headerField);
                                headerField = sb.toString();
                            }

                            response.title = headerField;
                            response.setType(request.variant);
                            return response;
                        }

                        // The parsed value is not kept; a non-numeric header makes parseInt throw,
                        // which fails the whole send.
                        headerField = this.connection.getHeaderField("content-length");
                        StockUtils.placeholder("content-length = " + headerField);
                        if (headerField != null) {
                            Integer.parseInt(headerField);
                        }

                        // Only kind 2 records cookies. If both headers are present the Cookie
                        // header wins because it is checked second, and empty values never
                        // overwrite a stored cookie.
                        if (request.kind == 2) {
                            String setCookie = this.connection.getHeaderField("set-cookie");
                            if (setCookie != null && setCookie.length() > 0) {
                                this.cookie = setCookie;
                            }

                            String cookieHeader = this.connection.getHeaderField("Cookie");
                            if (cookieHeader != null && cookieHeader.length() > 0) {
                                this.cookie = cookieHeader;
                            }
                        }

                        // subtitle records the URL requested. readStream reads until end of
                        // stream, whatever length was declared.
                        response.subtitle = request.label;
                        response.setType(request.variant);
                        data = this.readStream();
                    } else {
                        response.setType(request.variant);
                        data = this.readBody();
                    }
                } else {
                    response.setType(request.variant);
                    data = this.readBody();
                }

                // data can be null when readStream failed or no stream was open.
                response.load(data);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                this.closeStreams();
                throw e;
            } finally {
                // Runs on every exit past the null-request check, including the redirect return.
                this.closeStreams();
                this.request = null;
            }
        } catch (Throwable t) {
            // Passes any throwable on unchanged; rethrow's generic cast lets checked exceptions
            // out although send declares none.
            throw rethrow(t);
        }
    }

    /**
     * Reads until end of stream in 2048-byte chunks and counts the bytes in
     * AppState.retryDelay. Returns null if nothing was opened or reading fails, so errors here
     * do not propagate.
     */
    private byte[] readStream() {
        byte[] arr = null;

        try {
            if (this.connection != null && this.input != null) {
                ByteArrayOutputStream bytebuffer = new ByteArrayOutputStream();
                byte[] buf = new byte[2048];

                int read;
                while ((read = this.input.read(buf, 0, buf.length)) != -1) {
                    bytebuffer.write(buf, 0, read);
                    AppState.retryDelay += read;
                }

                arr = bytebuffer.toByteArray();
                bytebuffer.close();
            }

            return arr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Closes input, output and connection in that order. Each close has its own try, so a failing
     * close still clears its field and the others are still attempted. Afterwards all three fields
     * are null, so calling again is harmless.
     */
    public final void closeStreams() {
        try {
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
        } catch (Exception e) {
            this.input = null;
        }

        try {
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
        } catch (Exception e) {
            this.output = null;
        }

        try {
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        } catch (Exception e) {
            this.connection = null;
        }
    }

    /**
     * Needs input to be open, or read throws NullPointerException. With a positive contentLength
     * it fills an array of exactly that size; otherwise it buffers byte by byte until end of
     * stream.
     */
    private byte[] readBody() throws IOException {
        byte[] data = null;
        if (this.contentLength > 0) {
            data = new byte[this.contentLength];

            // Read until the declared length is filled or the stream ends
            int offset;
            int readLen;
            // Example: contentLength 100 arriving as 60 then 40 bytes moves offset 0, 60, 100 and
            // the loop stops.
            for (offset = 0; offset < this.contentLength && (readLen = this.input.read(data, offset, this.contentLength - offset)) != -1; offset += readLen) {
            }

            // A stream that ends early throws, and the message shows received over expected, for
            // instance 60/100.
            if (offset != this.contentLength) {
                throw new IOException("数据未收全: " + offset + "/" + this.contentLength);
            }
        } else {
            // Covers -1 from getLength (unknown length) and 0, reading one byte at a time until
            // read returns -1.
            ByteArrayOutputStream bytebuffer = new ByteArrayOutputStream(1024);

            int readByte;
            while ((readByte = this.input.read()) != -1) {
                bytebuffer.write(readByte);
            }

            data = bytebuffer.toByteArray();
        }

        return data;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
