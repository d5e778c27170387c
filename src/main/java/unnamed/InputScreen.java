/*
 * Shows a native LCDUI form with one text field, prefilled with the constructor's string, in place
 * of the app's canvas, and returns to the canvas on either command. Only the OK command keeps the
 * edited text, in AppState.pendingUrl; both commands remove this scene from the canvas before
 * switching the display back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class InputScreen extends StockPage implements CommandListener {
    private Display display;
    private Form form;
    private TextField inputField;
    private Command okCommand;
    private Command backCommand;
    private String initialText;
    private int state3;

    public InputScreen(String str) {
        super(6999);
        this.initialText = str;
        state3 = 0;
    }

    /**
     * The Display comes from the canvas's MIDlet. The field accepts at most 50 characters of any
     * kind, and setCurrent hides the canvas until a command fires.
     */
    public final void onEnter() {
        display = Display.getDisplay(this.canvas.getMidlet());
        form = new Form("");
        okCommand = new Command("确定", Command.OK, 1);
        backCommand = new Command("返回", Command.EXIT, 2);
        inputField = new TextField("", this.initialText, 50, TextField.ANY);
        form.append(inputField);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public final void paint(Graphics graphics) {
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // The value is written before removeScene, so it is already set when the canvas takes
            // the display back.
            AppState.pendingUrl = inputField.getString();
            this.canvas.removeScene(this, true);
            display.setCurrent(this.canvas);
        } else if (c == backCommand) {
            try {
                this.canvas.removeScene(this, true);
                display.setCurrent(this.canvas);
            } catch (Exception e) {
                Exception exc = e;
                e.printStackTrace();
            }
        }
    }
}
