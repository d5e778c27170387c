/*
 * A page that asks for a number, showing a status bar, a soft-key bar labelled confirm and back,
 * and a NumberField preset to defaultValue. onResult handles the field's messages. Types 1006 and
 * 1007 copy the trimmed text into value and close the page, while 1008 closes it without touching
 * value, so value stays null when the user backs out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumberInputForm extends StockPage {
    private StatusBar titleField;
    private SoftKeyBar commandBar;
    private NumberField numberField;
    /**
     * The constructor overwrites this before onEnter uses it.
     */
    private int defaultValue = 1;
    public String value;

    public NumberInputForm(int defaultValue) {
        super(1400);
        this.defaultValue = defaultValue;
    }

    public final void onEnter() {
        this.titleField = new StatusBar(AppState.navButtonA, "");
        this.addChild(this.titleField);
        this.commandBar = new SoftKeyBar(1000, AppState.navButtonB ,"确定",  "返回");
        this.addChild(this.commandBar);
        this.numberField = new NumberField(1000, 50);
        this.numberField.setValue(this.defaultValue);
        this.numberField.setMode(1);
        // The number field becomes the active child and is also registered as a popup.
        this.addAndActivateChild(this.numberField);
        this.addPopup(this.numberField);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onResult(Message message) {
        // Any message type other than 1006, 1007 and 1008 is ignored and the page stays open.
        if (message.getType() != 1006 && message.getType() != 1007) {
            if (message.getType() == 1008) {
                this.canvas.removeScene(this, true);
            }
        } else {
            this.value = this.numberField.getText().toString().trim();
            this.canvas.removeScene(this, true);
        }
    }

    public final void handleKeys(boolean[] keys) {
        super.handleKeys(keys);
    }

    public final void handleCommand(boolean[] keys) {
        super.handleCommand(keys);
    }

    public final void handlePointerPressed(int x, int y) {
        super.handlePointerPressed(x, y);
    }

    public final void handlePointerDragged(int x, int y) {
        super.handlePointerDragged(x, y);
    }
}
