/*
 * Runs the friend recommendation screen: the user enters a phone number, and it is sent to the
 * server as record 2908. onEnter shows the number field and a pair of soft keys, and prepares a
 * status panel and a second soft-key bar without adding them. Confirming an 11-character number
 * puts the status panel and second bar in place of the first bar, then sends the request.
 * onResponse writes the outcome into the status panel, and messages 2007 or 2008 bring back the
 * input state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FriendRecommendForm extends StockPage {
    private PhoneInputScreen2 nameField;
    private StatusBar titleText;
    private SoftKeyBar tipInfo;
    private NoticePanel statusText;
    private SoftKeyBar confirmButton;

    public FriendRecommendForm() {
        super(2003);
    }

    public final void onEnter() {
        titleText = new StatusBar(AppState.navButtonA, "推荐好友");
        addChild(titleText);

        pendingPage = new ProgressBar();
        addChild(pendingPage);
        tipInfo = new SoftKeyBar(1000, AppState.navButtonB, "确定", "返回");
        addChild(tipInfo);
        nameField = new PhoneInputScreen2(1000, AppState.navButtonP);
        addAndActivateChild(nameField);
        statusText = new NoticePanel(2000, AppState.navButtonP);
        statusText.close(1);

        // Added only while the status panel is shown, in place of tipInfo; both use id 2000.
        confirmButton = new SoftKeyBar(2000, AppState.navButtonB, "确定", "返回");
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void handleKeys(boolean[] keys) {
        super.handleKeys(keys);
    }

    public final void handleKeysDelegate(boolean[] keys) {
    }

    public final void onResult(Message message) {
        int type = message.getType();
        switch (type) {
            case 1007:
                // Only text of exactly 11 characters is sent; any other length breaks out and does
                // nothing.
                if (nameField.getText().length() == 11) {
                    statusText.setMessage("正在推荐好友，请稍后...");
                    statusText.setState(1);
                    addChild(statusText); setActiveChild(statusText);
                    removeChild(tipInfo);
                    addChild(confirmButton);

                    pendingPage.startAnimation();
                    addPopup(this.pendingPage);
                    ByteWriter bw = new ByteWriter(2908);
                    // A serverHost shorter than 11 characters is sent as an empty string, with the
                    // entered number written after it.
                    if (AppState.serverHost.length() < 11) {
                        bw.writeString("");
                    } else {
                        bw.writeString(AppState.serverHost);
                    }
                    bw.writeStrings(new String[]{nameField.getText()});
                    sendMessage(new PacketBuilder(bw, this.state));
                    bw.close();
                    return;
                }
                break;
            case 2007:
            // Undoes the changes made on send: the status panel and its keys go away, and the
            // input field gets focus again.
            case 2008:
                removeChild(statusText);
                removeChild(confirmButton);
                addChild(tipInfo);
                setActiveChild(nameField);
                pendingPage.stopAnimation();
                removePopup(pendingPage);
                canvas.requestRedraw();
                return;
            case 1008:
                canvas.removeScene(this, true);
                return;
            case 6010:
                canvas.removeScene(this, true);
                return;
        }
    }

    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        pendingPage.stopAnimation();
        removePopup(pendingPage);
        byte[] data = response.getRecord(2908);
        if (data != null) {
            DataReader dr = new DataReader(data);
            // The first byte of the 2908 record is the result code: 0 means success, and any other
            // value gives the failure text.
            if (dr.readByte() == 0) {
                statusText.setMessage("推荐成功，系统会用短信息形式通知您的好友。");
            } else {
                statusText.setMessage("推荐失败，您的号码有误，或者您还不是注册用户。");

            }
        }
    }
}
