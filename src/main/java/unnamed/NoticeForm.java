/*
 * Shows a notice page: a title bar, a two-key soft-key bar and a scrolling text list, with labels
 * chosen by the state code 101 to 104. For state 104 the text is not passed in; it is requested
 * from the server, and onResponse builds the list when record 2954 arrives. onResult turns each
 * result type (1006, 1007, 1008, 2006/2007, 2008) into navigation for the current state. Depending
 * on the case it goes to HomeScreen, opens a URL through the MIDlet, quits, or saves a
 * two-character flag string from AppState.userId to the record store under "CRM".
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NoticeForm extends StockPage {

    private StatusBar titleLabel;
    private SoftKeyBar buttons;
    private ScrollList messageBox;
    private String content;

    public NoticeForm(int state, String content) {
        super(state);
        this.content = content;
    }

    public final void onEnter() {
        // States 101 to 103 show the constructor's content at once. State 104 builds only the
        // title and keys here; the list is added later in onResponse.
        switch (state) {
            case 101:
                titleLabel = new StatusBar(AppState.navButtonA, "星海公告");
                addChild(titleLabel);
                buttons = new SoftKeyBar(1000, AppState.navButtonB, "确定", "退出");
                addChild(buttons);
                messageBox = new ScrollList(1000, content, AppState.navButtonX);
                addAndActivateChild(messageBox);
                break;
            case 102:
                titleLabel = new StatusBar(AppState.navButtonA, "提醒升级");
                addChild(titleLabel);
                buttons = new SoftKeyBar(1000, AppState.navButtonB, "升级", "取消");
                addChild(buttons);
                messageBox = new ScrollList(1000, content, AppState.navButtonX);
                addAndActivateChild(messageBox);
                break;
            case 103:
                titleLabel = new StatusBar(AppState.navButtonA, "免责提醒");
                addChild(titleLabel);
                buttons = new SoftKeyBar(1000, AppState.navButtonB, "同意", "退出");
                addChild(buttons);
                messageBox = new ScrollList(1000, content, AppState.navButtonX);
                addAndActivateChild(messageBox);
                break;
            case 104:
                titleLabel = new StatusBar(AppState.navButtonA, "风险提示");
                addChild(titleLabel);
                buttons = new SoftKeyBar(2000, AppState.navButtonB, "确定", "返回");
                addChild(buttons);
                // request the risk notice text (record 2954)
                Vector request = new Vector();
                // The reply to this request comes back through onResponse, which looks for the
                // same record id 2954.
                ByteWriter writer = new ByteWriter(2954);
                writer.writeShort(1);
                writer.writeShort(0);
                request.addElement(writer);
                // The request is tagged with the page state.
                sendMessage(new PacketBuilder(request, state));
                break;
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void paintOverlay(Graphics g) {
        super.paintOverlay(g);
    }

    public final void onResult(Message msg) {
        if (msg.getType() == 1006) {
            switch (state) {
                case 101:
                    canvas.removeScene(this, true);
                    canvas.setScene(new HomeScreen());
                    break;
                case 103:
                    RmsStore store = new RmsStore("dazhihui");
                    // Keeps the second character of userId and sets the first to "1", so "05"
                    // becomes "15". userId must hold at least two characters or substring throws.
                    AppState.userId = new StringBuffer("1").append(AppState.userId.substring(1, 2)).toString();
                    store.putString("CRM", AppState.userId);
                    canvas.removeScene(this, true);
                    canvas.setScene(new HomeScreen());
                    break;
            }
        } else if (msg.getType() == 1007) {
            switch (state) {
                case 101:
                    canvas.removeScene(this, true);
                    canvas.setScene(new HomeScreen());
                    break;
                case 102:
                    try {
                        // The string in AppState.currentPrice is handed to platformRequest as the
                        // URL. The MIDlet is then destroyed so the platform can act on the
                        // request.
                        String url = AppState.currentPrice;
                        ((BaseCanvas) getCanvas()).getMidlet().platformRequest(url);
                        ((BaseCanvas) getCanvas()).getMidlet().notifyDestroyed();
                    } catch (Exception e) {
                        // If either platform call throws, the page stays alive and a MessageScreen
                        // shows the same address as text.
                        canvas.setScene(new MessageScreen(912,
                            ("您的手机不支持调用浏览器。请到下面网址下载，谢谢。\n" +
                            "下载地址：" + AppState.currentPrice)));
                    }
                    break;
                case 103:
                    RmsStore store = new RmsStore("dazhihui");
                    AppState.userId = new StringBuffer("1").append(AppState.userId.substring(1, 2)).toString();
                    store.putString("CRM", AppState.userId);
                    canvas.removeScene(this, true);
                    canvas.setScene(new HomeScreen());
                    break;
            }
        } else if (msg.getType() == 1008) {
            switch (state) {
                case 101:
                    // Unlike the other branches, this pushes MessageScreen 913 without removing
                    // this page first.
                    canvas.setScene(new MessageScreen(913, ""));
                    break;
                case 102:
                    canvas.removeScene(this, true);
                    canvas.setScene(new HomeScreen());
                    break;
                case 103:
                    // Refusing the state 103 notice ends the application.
                    canvas.quit();
                    break;
            }
        } else if ((msg.getType() == 2007) || (msg.getType() == 2006)) {
            // In state 104, content is set only once onResponse has loaded the text. So this
            // branch waits for that load when the page was built with null content.
            if (content != null) {
                RmsStore store = new RmsStore("dazhihui");
                // The mirror of the 103 case: it keeps the first character and sets the second to
                // "1", so "05" becomes "01".
                AppState.userId = new StringBuffer(String.valueOf(AppState.userId.substring(0, 1))).append("1").toString();
                store.putString("CRM", AppState.userId);
                canvas.removeScene(this, true);
                canvas.setScene(new StockPoolPage());
            }
        } else if (msg.getType() == 2008) {
            // Only removes this page; no new scene is set.
            canvas.removeScene(this, true);
        }
    }

    public final void onResponse(ResponseData obj) {
        super.onResponse(obj);
        byte[] recordData = obj.getRecord(2954);

        if (recordData != null) {
            DataReader reader = new DataReader(recordData);
            // Skips a leading unsigned short before the UTF string that holds the notice markup.
            reader.readUnsignedShort();
            String title = reader.readUtf();
            // The markup starts at the first "<wml>" or "<WML>". If neither is present, i stays -1
            // and substring throws.
            int i = title.indexOf("<wml>");
            if (i < 0) {
                i = title.indexOf("<WML>");
            }
            title = title.substring(i);

            WmlPage page = new WmlPage(AppState.navButtonW);
            page.loadText(title);
            // The list shows what WmlPage reports as the title after loading, and content takes
            // that value for the 2006/2007 check in onResult.
            title = page.getTitle();
            content = title;
            messageBox = new ScrollList(2000, content, AppState.navButtonX);
            addAndActivateChild(messageBox);
        }
    }

    public final void onError(Exception error) {
    }

    public final void handleKeys(boolean[] keys) {
        super.handleKeys(keys);
    }
}
