/*
 * Opens a connection on a background thread, retrying until an attempt succeeds, the peer already
 * has a connected socket or the retry count passes its limit. Each attempt sets status to -1 and
 * raises the retry count kept on connection. When an attempt throws at the limit, the error is
 * reported and status becomes -2. On success the new worker becomes the peer's socket, the peer
 * runs as its own thread and connection is told it is connected; if the peer already holds a
 * connected socket, the new worker is closed instead.
 */
package unnamed;

final class ConnectThread extends Thread {

  private SocketClient peer;

  private boolean running;

  private SocketClient connection;

  public ConnectThread(SocketClient connection, SocketClient peer) {

    this.connection = connection;

    this.peer = null;

    this.running = true;

    this.peer = peer;
  }

  public final void run() {

    SocketClient2 worker = new SocketClient2();

    this.connection.startHeartbeat(10);

    while (SocketClient.getRetryCount(this.connection) <= SocketClient.getMaxRetries(this.connection) && this.running) {

      try {

        // -1 marks an attempt in progress; if it is still -1 after connect returns, nothing
        // changed it and the attempt counts as a success (status 0).
        this.connection.status = -1;
        SocketClient.setRetryCount(this.connection, SocketClient.getRetryCount(this.connection) + 1);

        worker.connect();

        StockUtils.placeholder("Now end connect");

        if (this.connection.status == -1) {

          this.connection.status = 0;

          break;

        }

        // Status was changed during the attempt: stop if the peer already has a live socket,
        // otherwise try again.
        if (SocketClient.getSocket(this.peer) != null && SocketClient.getSocket(this.peer).isConnected()) {

          break;

        }

        continue;

      } catch (Exception e) {

        StockUtils.placeholder("connect error : " + e.getMessage()+" Times: "+SocketClient.getRetryCount(this.connection));

        if (SocketClient.getSocket(this.peer) != null && SocketClient.getSocket(this.peer).isConnected()) {
          break;

        }

        // With a count starting at 0 and a maximum of 3, the third throwing attempt gives up here;
        // the count is reset so a later run starts from 0. Returning here skips resetHeartbeat
        // below.
        if (SocketClient.getRetryCount(this.connection) >= SocketClient.getMaxRetries(this.connection) && this.running) {
          this.connection.status = -2;
          SocketClient.reportErrorOf(this.connection, e, "SOCKET_ABNORMITY");
          SocketClient.setRetryCount(this.connection, 0);
          StockUtils.placeholder("Socket Connect Failed!");


          return;

        }
        try {

          // Waits 1.5 seconds between failed attempts.
          Thread.sleep(1500L);

        } catch (Exception ignored) {
        }
      }

    }
    this.connection.resetHeartbeat();

    if (this.running) {

      if (this.connection.status == 0) {

        // The worker is handed to the peer only if the peer has no connected socket yet; otherwise
        // it is closed so only one connection stays open.
        if (SocketClient.getSocket(this.peer) == null || !SocketClient.getSocket(this.peer).isConnected()) {

          SocketClient.setSocket(this.peer, worker);

          System.currentTimeMillis();

          SocketClient.startRunning(this.connection, true);

          Thread thread = new Thread(this.peer);

          thread.start();

          SocketClient.callNotifyConnected(this.connection);

        } else {

          worker.close2();
        }
      } else {

        StockUtils.placeholder("Socket Connect Failed.");
      }
    } else {
      worker.close2();
    }
  }
}
