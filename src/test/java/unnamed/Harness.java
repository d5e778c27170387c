package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import stubs.Launcher;
import stubs.StandInServer;

/**
 * Test harness: once per JVM starts the stand-in server (stubs.StandInServer, port from system
 * property stubs.port, default any free port; the proxy catches the client's own addresses) and the MIDlet headless in MicroEmulator
 * (memory RMS, so every JVM starts like a fresh install), in this class loader, so tests can read
 * the canvas and its scenes directly.
 */
public final class Harness {

    private static StandInServer server;

    private Harness() {
    }

    /** Starts server and MIDlet on the first call; later calls return the same server. */
    public static synchronized StandInServer start() throws Exception {
        if (server != null) {
            return server;
        }
        System.setProperty("java.awt.headless", "true");
        server = Launcher.startStandIns(Integer.getInteger("stubs.port", 0));
        final String[] args = Launcher.emulatorArgs(new ArrayList<String>());
        Thread t = new Thread("emulator-start") {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        };
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while (BaseCanvas.getInstance() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet built no canvas within 20 s");
            }
            Thread.sleep(50);
        }
        AppState.startTime = Long.MAX_VALUE; // the minute commentary (实时解盘 pop-up) is due only where a test sets it
        return server;
    }

    public static StandInServer server() {
        return server;
    }

    /** The scene on top of the canvas, or null. */
    public static BaseScreen currentScene() {
        BaseCanvas c = BaseCanvas.getInstance();
        return c == null ? null : c.getCurrentScene();
    }

    /** State of the current scene, -1 if none. */
    public static int currentState() {
        BaseScreen s = currentScene();
        return s == null ? -1 : s.getState();
    }

    /** Polls until the current scene has the state; false on timeout. */
    public static boolean waitForState(int state, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (currentState() == state) {
                synchronized (field(BaseCanvas.getInstance(), "sceneStack")) {
                    return true; // setScene holds the stack until the page's onEnter is done
                }
            }
            Thread.sleep(50);
        }
        return currentState() == state;
    }

    /** Polls until the server has logged an event containing text; false on timeout. */
    public static boolean waitForEvent(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (findEvent(text) != null) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public static String findEvent(String text) {
        synchronized (server.events) {
            for (String e : server.events) {
                if (e.contains(text)) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Presses and releases a key (MIDP key code, e.g. Canvas.KEY_NUM5 or -6 left soft key) on the current display. */
    public static void press(int keyCode) throws Exception {
        MIDletAccess ma = MIDletBridge.getMIDletAccess();
        DisplayAccess da = ma == null ? null : ma.getDisplayAccess();
        if (da != null) {
            da.keyPressed(keyCode);
            Thread.sleep(100);
            da.keyReleased(keyCode);
        } else {
            Object canvas = BaseCanvas.getInstance();
            call(canvas, "keyPressed", keyCode);
            Thread.sleep(100);
            call(canvas, "keyReleased", keyCode);
        }
        Thread.sleep(100);
    }

    /** Calls a method (any visibility, in the object's class or a superclass) that takes these ints. */
    static void call(Object target, String name, int... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                m.invoke(target, values);
                return;
            } catch (NoSuchMethodException e) {
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Reads a field (any visibility, declared in the object's class or a superclass). */
    public static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits for the page with this state and returns it; fails with what the server saw. */
    public static BaseScreen await(int state) throws Exception {
        if (!waitForState(state, 10000)) {
            throw new AssertionError("state " + state + " not reached; now " + currentState() + " " + currentScene()
                    + "; server saw " + events());
        }
        return currentScene();
    }

    /** Runs the scene's paint-driven steps (the headless emulator never paints). */
    public static void paint(BaseScreen s) throws Exception {
        Graphics g = Image.createImage(240, 320).getGraphics();
        ((StockPage) s).paint(g);
        ((StockPage) s).paintOverlay(g);
    }

    /** No trading session, saved broker account, watchlist, alarm rule or update link (as on a first start). */
    public static void forgetTradeAccounts() {
        AccountUtil.reset();
        AccountTable.watchlists = null;
        AccountTable.alarmRules = null;
        AccountTable.userIds = new String[] {"\u65e0"};
        AppState.updateUrl = null;
    }

    /** The title of the message page's text box, once its onEnter has built the box (the page is on top before). */
    public static Object messageText() throws Exception {
        Object box = null;
        for (int i = 0; i < 100 && (box = field(currentScene(), "textBox")) == null; i++) {
            Thread.sleep(50);
        }
        return field(box, "title");
    }

    /** Server events so far, for failure messages. */
    public static List<String> events() {
        synchronized (server.events) {
            return new ArrayList<String>(server.events);
        }
    }

    /**
     * Starts everything if needed, waits for the home screen and brings the stack back to it
     * (as the program's own "home" links do), so each test begins on the home screen.
     */
    public static void home() throws Exception {
        start();
        if (BaseCanvas.getInstance().findScene(1000) == null && !waitForState(1000, 60000)) {
            throw new AssertionError("home screen (1000) not reached; current state " + currentState() + ", server saw " + events());
        }
        BaseCanvas.getInstance().replaceAllScenes(1000, true);
        if (!waitForState(1000, 5000)) {
            throw new AssertionError("could not return to the home screen; current state " + currentState());
        }
        Thread.sleep(200);
    }
}
