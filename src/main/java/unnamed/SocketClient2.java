/*
 * Wraps one socket to the host held in AppState.loginName. connect opens the streams. send writes
 * a request and restarts the timer. readResponse reads one reply and records its size and elapsed
 * time in AppState. close2 marks the client closed and releases each resource, after which send
 * swallows write errors. Calls go connect, send, readResponse; readResponse returns null when no
 * connection or input stream is open.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient2 {

	private SocketConnection connection;

	private OutputStream outputStream;

	private InputStream inputStream;

	public SocketClient2() {
		new ByteArrayOutputStream();
	}

	/**
	 * Cleared only by close2 and set again by connect. send reads it to decide whether a write
	 * failure is rethrown.
	 */
	private boolean connected = true;

	/**
	 * Set by connect and by each send. readResponse measures the elapsed time from it.
	 */
	private long connectStartTime = 0;

	public final void connect() throws IOException {
		connectStartTime = System.currentTimeMillis();		
		StockUtils.placeholder(new StringBuffer("Now Start connect: ").append(
				AppState.loginName).toString());
		this.connection = (SocketConnection) Connector
				.open("socket://" + AppState.loginName,
						Connector.READ_WRITE, true);
		// 1024-byte send buffer and 10240-byte receive buffer. A DELAY of 0 turns off Nagle
		// batching so small requests go out at once.
		this.connection.setSocketOption(SocketConnection.SNDBUF, 1024);
		this.connection.setSocketOption(SocketConnection.RCVBUF, 10240);
		this.connection.setSocketOption(SocketConnection.DELAY, 0);
		this.inputStream = this.connection.openInputStream();
		this.outputStream = this.connection.openOutputStream();
		this.connected = true;
		StockUtils.placeholder(new StringBuffer("Socket Connect OK. time = ").append(System.currentTimeMillis()-connectStartTime).toString());
	}

	/**
	 * Reads one response up to the closing '}'; after each '{' or ':' a
	 * 4-byte header and a length-prefixed block are copied as they are.
	 */
	public final byte[] readResponse() throws IOException {
		byte[] data = null;
		if (this.connection != null && this.inputStream != null) {
			DataReader reader = new DataReader(this.inputStream);
			ByteWriter writer = new ByteWriter();

			// Reads byte by byte. If the stream ends before the closing '}', the method returns
			// null.
			while (true) {
				int value = this.inputStream.read();
				if (value == -1) {
					// the peer closed the stream
					break;
				}
				writer.writeByte(value);
				if (value == 125) {
					data = writer.toBytes();
					break;
				}

				// On '{' or ':' the reader, which shares this stream's position, takes the next
				// four bytes and a block. The block is written back as a two-byte length followed
				// by its bytes, so any brace inside it never ends the loop.
				if (value == 123 || value == 58) {
					byte[] header = new byte[4];
					byte[] headerBytes = reader.readFourBytes(4);

					for (int i = 0; i < 4; ++i) {
						header[i] = headerBytes[i];
					}

					for (int i = 0; i < 4; ++i) {
						writer.writeByte(header[i]);
					}
					byte[] block = reader.readLengthPrefixedBytes();
					writer.writeShort(block.length);
					for (int i = 0; i < block.length; ++i) {
						writer.writeByte(block[i]);
					}
				}
			}

		} else {
			data = null;
		}

		if (data != null) {
			// Stores the response length in retryDelay and the time since the last connect or send
			// in lastSyncTime.
			AppState.retryDelay = data.length;
			StockUtils.placeholder(new StringBuffer("data.length = ").append(data.length).toString());
			AppState.lastSyncTime = System.currentTimeMillis() - connectStartTime;
		}
		return data;
	}

	/**
	 * Resets both AppState counters and restarts the timer before writing the first length bytes.
	 * A failure, including a null stream, is rethrown only while connected.
	 */
	public final void send(byte[] data, int length) throws IOException {
		try {
			AppState.retryDelay = 0;
			connectStartTime = System.currentTimeMillis();
			AppState.lastSyncTime = 0;
			this.outputStream.write(data, 0, length);
			this.outputStream.flush();
		} catch (Exception e) {
			if (this.connected) {
				throw e;
			}
		}
	}

	/**
	 * Closes input, then output, then the connection. Each step nulls its field and ignores its
	 * own IOException, so the later steps still run.
	 */
	public final void close2() {
		this.connected = false;

		try {
			if (this.inputStream != null) {
				this.inputStream.close();
				this.inputStream = null;
			}
		} catch (IOException e) {
		}

		try {
			if (this.outputStream != null) {
				this.outputStream.close();
				this.outputStream = null;
			}
		} catch (IOException e) {
		}

		try {
			if (this.connection != null) {
				this.connection.close();
				this.connection = null;
			}
		} catch (IOException e) {
		}

	}

	/**
	 * True only after connect and before close2, with all three resources present.
	 */
	public final boolean isConnected() {
		return this.connected && this.connection != null
				&& this.inputStream != null && this.outputStream != null;
	}
}
