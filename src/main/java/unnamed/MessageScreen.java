/*
 * Shows a message or prompt screen whose layout and handling depend on the page code in state.
 * Codes 910, 912 and 914 put the text in a scroll list, 911 and 913 draw a single centred line,
 * and 916 paints a bordered panel over the lower half of the screen. onEnter builds the child
 * widgets and paint draws according to the code. onResult decides whether a soft key closes the
 * screen, quits the program or just repaints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends StockPage {
    private StatusBar titleBar;
    private SoftKeyBar buttons;
    private ScrollList textBox;
    private String message;

    public MessageScreen(int pageCode, String msg) {
        super(pageCode);
        this.message = msg;
    }

    public final void onEnter() {
        this.titleBar = new StatusBar(AppState.navButtonA, "掌上行情");
        addChild(this.titleBar);

        this.pendingPage = new ProgressBar();
        addChild(this.pendingPage);

        this.buttons = new SoftKeyBar(1000, AppState.navButtonB, "确定", "返回");
        addAndActivateChild(this.buttons);
        // Each list-based code gets its own display area. For 916 the list is created but not
        // added as a child, because paint draws it directly.
        if (this.state == 910) {
            this.textBox = new ScrollList(0, this.message,
                    AppState.navButtonP);
            addAndActivateChild(this.textBox);
            // The text now lives in the list, and paint returns early for these codes, so the
            // field is cleared.
            this.message = "";
        } else if (this.state == 912) {
            this.textBox = new ScrollList(0, this.message,
                    AppState.navButtonP);
            addAndActivateChild(this.textBox);
            this.message = "";
        } else if (this.state == 914) {
            this.textBox = new ScrollList(0, this.message,
                    AppState.navButtonQ);

            this.textBox.setAlignment(1);
            addAndActivateChild(this.textBox);
            this.message = "";
        } else if (this.state == 916)
            this.textBox = new ScrollList(0, this.message,
                    AppState.navButtonZ);
    }

    public final void paint(Graphics g) {
        // Code 916 skips super.paint and draws only a black panel from mid-screen down to the soft
        // key bar, then the list on it, then a white border. The clip is reset after the list
        // paints.
        if (this.state == 916) {
            g.setClip(0, AppState.screenHeight / 2, AppState.screenWidth,
                    AppState.screenHeight / 2 - AppState.navButtonB.height);
            g.setColor(0x000000);
            g.fillRect(0, AppState.screenHeight / 2, AppState.screenWidth, AppState.screenHeight / 2
                    - AppState.navButtonB.height);

            this.textBox.paint(g);
            g.setClip(0, AppState.screenHeight / 2, AppState.screenWidth,
                    AppState.screenHeight / 2 - AppState.navButtonB.height);
            g.setColor(0xFFFFFF);
            g.drawRect(0, AppState.screenHeight / 2, AppState.screenWidth - 1, AppState.screenHeight / 2
                    - AppState.navButtonB.height - 2);
            return;
        }

        super.paint(g);
        // These codes already show their text through the list child painted by super.paint.
        if ((this.state == 910) || (this.state == 912) || (this.state == 914))
            return;
        if (this.state == 911) {
            // An empty message falls back to a default text for the timeout and exit-confirmation
            // codes.
            if ((this.message == null) || (this.message.length() == 0))
                this.message = "连接超时，请重试，谢谢！";
        } else if (this.state == 913) {
            if ((this.message == null) || (this.message.length() == 0)) {
                this.message = "您真的要退出程序吗？";
            }
        }
        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
        g.setColor(0x000000);
        // Clears the area between the title bar and the soft key bar, then draws the message 40
        // pixels above the screen centre.
        g.fillRect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.screenHeight
                - AppState.navButtonA.height
                - AppState.navButtonB.height);

        g.setColor(0xFFFFFF);

        g.drawString(this.message, AppState.screenWidth / 2,
                AppState.screenHeight / 2 - 40, Graphics.TOP | Graphics.HCENTER);
    }

    public final void onResult(Message message) {
        // These codes close the screen on any soft key result.
        if ((this.state == 911) || (this.state == 910)
                || (this.state == 912) || (this.state == 916))
            this.canvas.removeScene(this, true);
        else if (this.state == 913) {
            // For 913, types 1006 and 1007 (OK) quit the program, while 1008 closes this screen.
            if ((message.getType() == 1007)
                    || (message.getType() == 1006)) {
                this.canvas.quit();
            } else if (message.getType() == 1008) {
                this.canvas.removeScene(this, true);
            }
        } else if (this.state == 914) {
            // Code 914 only repaints and keeps the screen open.
            this.canvas.repaint();
        }
    }

    public final void handlePointerPressed(int x, int y) {
        // While connected, a tap inside the 916 panel's list closes the screen. The tap is still
        // passed to the base handler afterwards.
        if ((this.state == 916) && (AppState.isConnected)) {
            if (this.textBox.config.contains(x, y)) {
                this.canvas.removeScene(this, true);
            }
        }
        super.handlePointerPressed(x, y);
    }
}
