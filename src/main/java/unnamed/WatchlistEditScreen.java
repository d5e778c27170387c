/*
 * Lets the user reorder, delete and add stock codes in the saved watch list, then writes the
 * result back on exit. onEnter sends the stored codes in request 2100, at most 50 per request, and
 * onResponse fills a WatchlistView from each reply, showing it after the last batch. Adding a code
 * sends request 2000, whose reply names it, opens a StockPickForm for several matches, or marks it
 * unknown. Leaving rebuilds the saved list from named entries, saves it and opens a SelfStockPage.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WatchlistEditScreen extends StockPage {
  private SelectMenu actionMenu;
  private StockPickForm pickerDialog;
  private StatusBar batchDialog;
  private SoftKeyBar menuButtons;
  private WatchlistView watchlistView;
  /**
   * Codes after the first 50, waiting for the first reply; null once sent or when not needed.
   */
  private Vector overflowList;
  private String[] actionLabels;

  public WatchlistEditScreen() {
    super(1101);
    this.overflowList = null;
    this.actionLabels = new String[] { "上移", "下移", "删除" };
  }

  public final void onEnter() {
    this.menuButtons = new SoftKeyBar(1000, AppState.navButtonB, "菜单", "完成");
    this.addAndActivateChild(this.menuButtons);
    super.pendingPage = new ProgressBar();
    this.addChild(super.pendingPage);
    this.batchDialog = new StatusBar(AppState.navButtonA, "批量处理自选");
    this.addChild(this.batchDialog);
    this.actionMenu = new SelectMenu(this, 2101, 3000);
    this.actionMenu.setItems(this.actionLabels, true);
    // Created here but added as a child only after the last list reply, in onResponse.
    this.watchlistView = new WatchlistView(4000, AppState.navButtonX, null, null);
    if (AppState.watchList.size() <= 50) {
      this.sendWatchlist(AppState.watchList);
    } else {
      // Only 50 codes per request; the rest is sent after the first reply arrives.
      Vector vector = new Vector();
      this.overflowList = new Vector();

      for (int i = 0; i < AppState.watchList.size(); ++i) {
        String s = (String) AppState.watchList.elementAt(i);
        if (i < 50) {
          vector.addElement(s);
        } else {
          this.overflowList.addElement(s);
        }
      }

      this.sendWatchlist(vector);
    }
  }

  /**
   * Request 2100 is the byte 2 followed by the codes in vec.
   */
  private void sendWatchlist(Vector vec) {
    ByteWriter writer;
    (writer = new ByteWriter(2100)).writeByte(2);
    writer.writeVector(vec);
    this.sendMessage(new PacketBuilder(writer, this.state));
    writer.close();
  }

  public final void paint(Graphics graphics) {
    super.paint(graphics);
  }

  public final void onResult(Message message) {
    if (message.getType() == 1006 || message.getType() == 2006) {
      return;
    }
    if (message.getType() != 1008 && message.getType() != 2008 && message.getType() != 4008) {
      if (message.getType() == 1007) {
        this.canvas.setScene(this.actionMenu);
      } else if (message.getType() == 2007) {
        this.canvas.setScene(this.actionMenu);
      } else if (message.getType() == 4007) {
        this.canvas.setScene(this.actionMenu);
      } else if (message.getType() == 4006) {
        // Unless the view is full, 4006 looks up the view's pending code with request 2000;
        // nothing is sent when no code is pending.
        if (!this.watchlistView.isFull()) {
          String s = this.watchlistView.getPendingCode();
          WatchlistEditScreen self = this;
          if (s != null) {
            ByteWriter writer;
            (writer = new ByteWriter(2000)).writeString(s);
            self.sendMessage(new PacketBuilder(writer, self.state));
            writer.close();
          }
        } else {
          this.canvas.setScene(new MessageScreen(910, "您保存的自选股已经达到最大值100,如果添加新的股票,请删除已保存的股票"));
        }
      } else if (message.getType() == 3000) {
        // Menu items 0, 1 and 2 move the selected row up, move it down or delete it.
        switch (this.actionMenu.getSelectedIndex()) {
          case 0:
            this.watchlistView.moveSelected(true);
            break;
          case 1:
            this.watchlistView.moveSelected(false);
            break;
          case 2:
            this.watchlistView.deleteSelected();
        }
      } else if (message.getType() == 5006) {
        // A picker choice fills the last row with its code and name; if the code is already
        // listed, that row is named unknown instead, as a cancelled picker (5008) also does.
        String[] selected = this.pickerDialog.getSelected();
        int index = this.watchlistView.getSize() - 1;
        if (this.watchlistView.containsCode(selected[0])) {
          this.watchlistView.setLastName("未知股票");
          return;
        }

        this.watchlistView.setEntry(index, selected[0], selected[1]);
      } else if (message.getType() == 5008) {
        this.watchlistView.setLastName("未知股票");
      }

    } else {
      if (this.containsChild(this.watchlistView)) AppState.watchList = new Vector(); // left before the list arrived: keep it

      // Each entry whose name is not one of the placeholder names is passed to
      // StockUtils.addUnique in view order. Then the list is saved, scene 1100 and this scene are
      // removed, and a SelfStockPage is shown.
      for (int i = 0; i < this.watchlistView.getCodes().size(); ++i) {
        String s;
        if (!(s = (String) this.watchlistView.getNames().elementAt(i)).equals("未知股票")
            && !s.equals("重复代码") && !s.equals("股票名称")) {
          String s1;
          StockUtils.addUnique(s1 = (String) this.watchlistView.getCodes().elementAt(i));
        }
      }

      StockUtils.saveFreeStock();
      this.canvas.removeSceneById(1100, true);
      this.canvas.removeScene(this, true);
      this.canvas.setScene(new SelfStockPage());
    }
  }

  public final void onResponse(ResponseData response) {
    super.onResponse(response);
    super.pendingPage.stopAnimation();
    super.removePopup(super.pendingPage);
    byte[] listBytes;
    if ((listBytes = response.getRecord(2100)) != null) {
      DataReader reader;
      int count;
      int i;
      // Each entry is two strings passed to addEntry, then a byte, six little-endian ints and a
      // byte that are read only to move past them.
      for (i = 0, count = (reader = new DataReader(listBytes)).readUnsignedShort(); i < count; ++i) {
        this.watchlistView.addEntry(reader.readUtf(), reader.readUtf());
        reader.readByte();
        reader.readIntLittle();
        reader.readIntLittle();
        reader.readIntLittle();
        reader.readIntLittle();
        reader.readIntLittle();
        reader.readIntLittle();
        reader.readByte();
      }

      // The overflow goes out in one request whatever its size; the view is laid out and shown
      // only after a reply that leaves no overflow.
      if (this.overflowList != null) {
        this.sendWatchlist(this.overflowList);
        this.overflowList = null;
      } else {
        this.watchlistView.layoutItems();
        this.addAndActivateChild(this.watchlistView);
      }
    }

    byte[] sessionBytes;
    if ((sessionBytes = response.getRecord(2000)) != null) {
      DataReader reader;
      int count;
      // With one match, the row is updated only if the returned code minus its first two
      // characters is already in the view and the name is longer than one character. Several
      // matches open a picker whose answer comes back as 5006 or 5008; none marks the last row
      // unknown.
      if ((count = (reader = new DataReader(sessionBytes)).readUnsignedShort()) == 1) {
        String s = reader.readUtf();
        String s1;
        if ((s1 = reader.readUtf()).length() > 1 && this.watchlistView.containsCode(s.substring(2))) {
          int index = this.watchlistView.indexOfCode(s.substring(2, s.length()));
          this.watchlistView.setEntry(index, s, s1);
        }
      } else if (count > 1) {
        String[] names = new String[count];
        String[] names1 = new String[count];

        for (int i = 0; i < count; ++i) {
          names[i] = reader.readUtf();
          names1[i] = reader.readUtf();
        }

        this.pickerDialog = new StockPickForm(1102, 0, 5000, this);
        this.pickerDialog.addItems(names, names1);
        this.canvas.setScene(this.pickerDialog);
      } else if (count == 0) {
        this.watchlistView.setLastName("未知股票");
      }
    }

  }

  public final void handleKeys(boolean[] keys) {
    super.handleKeys(keys);
  }

  public final void onExit() {
  }

  /**
   * Only stops and hides the progress popup, and only when one exists.
   */
  public final void onError(Exception error) {
    if (super.pendingPage != null) {
      super.pendingPage.stopAnimation();
      super.removePopup(super.pendingPage);
    }

  }
}
