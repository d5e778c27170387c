/*
 * Acts as the MIDlet entry point: the constructor records the device type in AppState.statusText,
 * and startApp creates one MainCanvas and shows it on the first start, while later starts reshow
 * it and call flushState then resumeSession. pauseApp calls notifyPaused and then flushes and
 * pauses the canvas session. Exceptions in startApp are printed and not rethrown.
 */
package app.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppState;
import unnamed.MainCanvas;

/**
 * MIDLET应用入口
 */
public class dazhihui extends MIDlet {
    private static Display display = null;
    private static MainCanvas mainScreen = null;

    /**
     * 构造函数
     */
    public dazhihui() {
        // The fields are static and so outlive any one instance; clearing them here makes the next
        // startApp build a new canvas and fetch the display again.
        display = null;
        mainScreen = null;

        // 判断机型
        AppState.statusText = "J2ME";
        String javaStr = null;

        // 存在诺基亚屏幕键盘属性时
        if ((javaStr = getAppProperty("Nokia-MIDlet-On-Screen-Keypad")) != null) {
            AppState.statusText = "JNAT";
        }

        Runtime runtime = Runtime.getRuntime();
        runtime.freeMemory();
    }

    /**
     * 获取显示
     */
    public static Display getDisplay() {
        return display;
    }

    /**
     * 通知系统启动应用程序
     */
    public void startApp() {
        try {
            if (mainScreen == null) {
                mainScreen = new MainCanvas(this);

                if (display == null) {
                    display = Display.getDisplay(this);
                }

                display.setCurrent(mainScreen);
            } else {
                display.setCurrent(mainScreen);
                mainScreen.flushState();
                mainScreen.resumeSession();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * 通知应用程序已进入暂停状态
     */
    public void pauseApp() {
        notifyPaused();
        if (mainScreen != null) {
            mainScreen.flushState();
            mainScreen.pauseSession();
        }
    }

    /**
     * 通知应用程序应清洁资源并进入销毁状态
     */
    public void destroyApp(boolean arg0) {
    }

}
