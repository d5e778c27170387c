/*
 * Runs a full-screen game canvas that keeps a stack of scenes and one worker thread, which draws
 * the scenes and applies scene changes between frames. Scenes are pushed with setScene and removed
 * by reference, by id, or all but two fixed ids. A pending scene, once applied, replaces the whole
 * stack. Each loop pass repaints; after a requested redraw it then flushes queued removals and
 * applies any pending scene, and every pass sleeps so it lasts at least frameDelayMs. Key and
 * pointer callbacks turn raw input into the public keyFlags array, which scenes read and reset
 * through clearKeys, while stack edits and painting lock the scene vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class BaseCanvas extends GameCanvas implements Runnable {
    /**
     * The most recently constructed canvas, assigned only after its worker thread has been
     * started.
     */
    private static BaseCanvas instance;

    private MIDlet midlet;
    private boolean running;
    /**
     * Scenes from bottom to top; after updateSceneIndices each scene's draw mode equals its index
     * here.
     */
    private Vector sceneStack;
    /**
     * Scene treated as the top one; setScene sets it, and removals or an applied pending scene
     * recompute it.
     */
    protected BaseScreen currentScene;
    private BaseScreen drawingScene;
    /**
     * A pending scene is applied only when this flag is set and pendingScene is non-null;
     * applyPendingScene clears both.
     */
    private boolean hasPendingScene;
    private BaseScreen pendingScene;
    /**
     * Pressed flags indexed 0 to 20, allocated in run, so null until the worker thread starts: 0
     * to 4 for up, down, left, right and fire, 5 to 10 for mapped actions -1 to -6, 11 to 19 for
     * number keys, 20 for key code 8 or -8.
     */
    public boolean[] keyFlags;
    /**
     * Key state mask saved by clearKeys; getKeyStates reports 0 while the current mask still
     * equals it.
     */
    private int lastKeyStates;
    private int keyCode;
    private int gameAction;
    /**
     * Last touch position during a press or drag; null after a release or clearKeys.
     */
    private IntPoint pointer;
    /**
     * Raw key code and unmapped platform action of the latest press, kept for getLastKeyCode and
     * getLastGameAction.
     */
    private int lastKeyCode;
    private int lastGameAction;
    /**
     * super(false) keeps key events flowing to keyPressed and the other key callbacks.
     */
    public BaseCanvas(boolean suppressKeys, boolean showStatus, MIDlet midlet) {
        super(false);
        this.running = false;
        this.sceneStack = new Vector();
        this.currentScene = null;
        this.drawingScene = null;
        this.hasPendingScene = false;
        this.pendingScene = null;
        this.keyFlags = null;
        this.frameDelayMs = 0L;
        this.sceneListDirty = false;
        this.scenesToRemove = new Vector();
        this.paused = false;
        this.suspended = false;
        this.needsRepaint = true;
        this.forceRepaint = false;
        this.hideKeys = false;
        this.firstPaint = true;
        this.midlet = midlet;
        setFullScreenMode(true);
        // run begins on this thread and calls initScenes and createStartScene, so subclass setup
        // can run before the constructor has returned.
        Thread thread = new Thread(this);
        thread.start();
        instance = this;
    }

    public final MIDlet getMidlet() {
        return this.midlet;
    }

    public final BaseScreen getCurrentScene() {
        return this.currentScene;
    }

    public final int getSceneCount() {
        return this.sceneStack.size();
    }

    /**
     * Pushes a scene and makes it current; any scene already holding the same state id is removed
     * first, so each id sits in the stack at most once. The draw mode is the stack size before the
     * push, which is the new scene's index; an exception from setCanvas or onEnter is printed and
     * the scene stays pushed. A null scene only requests a redraw.
     */
    public final void setScene(BaseScreen scene) {
        requestRedraw();
        if (scene == null) {
            return;
        }
        BaseScreen existing = null;
        // Loops until no match remains, so duplicates of the id are all removed, each with onExit.
        while ((existing = findScene(scene.state)) != null) {
            removeScene(existing, true);
        }
        // Drops held input so the press that opened this scene is not seen again by it.
        clearKeys();
        synchronized (this.sceneStack) {
            this.currentScene = scene;
            BaseScreen screen = scene;
            BaseCanvas canvas = this;
            if (screen != null) {
                try {
                    synchronized (canvas.sceneStack) {
                        int mode = canvas.sceneStack.size();
                        canvas.sceneStack.addElement(screen);
                        screen.setDrawMode(mode);
                        screen.setCanvas(canvas);
                        screen.onEnter();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs after removals so draw modes stay equal to stack positions; for example, removing index
     * 1 from three scenes renumbers the old index 2 to 1.
     */
    private void updateSceneIndices() {
        for (int i = 0; i < this.sceneStack.size(); i++) {
            BaseScreen scene = (BaseScreen) this.sceneStack.elementAt(i);
            scene.setDrawMode(i);
        }
    }

    /**
     * Collapses the stack to the scene with state 1000 on top and the scene with state 3999
     * beneath it, if one exists; every other scene gets onExit. Nothing happens when no scene has
     * state 1000. Example: [3999, A, 1000, B] calls onExit on A and B and leaves [3999, 1000]. If
     * the kept scene was not current, it becomes current when keepExists is true, else
     * currentScene becomes null.
     */
    public final void replaceAllScenes(int keepId, boolean keepExists) {
        BaseScreen keepScene = findScene(1000);
        BaseScreen guideScene = findScene(3999);
        if (keepScene == null) {
            return;
        }
        requestRedraw();
        try {
            synchronized (this.sceneStack) {
                for (int i = 0; i < this.sceneStack.size(); i++) {
                    BaseScreen scene = (BaseScreen) this.sceneStack.elementAt(i);
                    if (scene != keepScene && scene != guideScene) {
                        try {
                            scene.onExit();
                        } catch (Exception ignored) {
                        }
                    }
                }
                this.sceneStack.removeAllElements();
                if (guideScene != null) {
                    this.sceneStack.addElement(guideScene);
                }
                this.sceneStack.addElement(keepScene);
                // Makes the worker renumber and collect garbage after the next redraw pass.
                this.sceneListDirty = true;
                if (keepScene != this.currentScene) {
                    BaseCanvas canvas = this;
                    if (canvas.sceneStack.size() > 0 && keepExists) {
                        canvas.currentScene = (BaseScreen) canvas.sceneStack
                                .elementAt(canvas.sceneStack.size() - 1);
                    } else {
                        canvas.currentScene = null;
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            updateSceneIndices();
        }
    }

    /**
     * Removes a scene and calls its onExit. When that scene is current, or nothing is current, a
     * new current scene is chosen before removal: the second from the top when two or more remain,
     * otherwise null. Example: [A, B, C] with C current; removing C leaves [A, B] with B current.
     */
    public final void removeScene(BaseScreen scene, boolean keepExists) {
        if (scene == null) {
            return;
        }
        requestRedraw();
        try {
            synchronized (this.sceneStack) {
                // A null current scene counts as current, so any removal then reselects a top.
                boolean isCurrent = this.currentScene == null || scene == this.currentScene;
                int index = this.sceneStack.indexOf(scene);
                if (index >= 0 && isCurrent) {
                    BaseCanvas canvas = this;
                    if (canvas.sceneStack.size() > 1) {
                        // Chosen by position, size minus two, while the removed scene is still in
                        // the stack.
                        BaseScreen next = (BaseScreen) canvas.sceneStack
                                .elementAt(canvas.sceneStack.size() - 2);
                        BaseCanvas holder = canvas;
                        if (next == null) {
                            holder.currentScene = null;
                        } else {
                            int nextIndex = holder.sceneStack.indexOf(next);
                            if (nextIndex != -1) {
                                holder.currentScene = next;
                            }
                        }
                    } else {
                        this.currentScene = null;
                    }
                }
                try {
                    scene.onExit();
                } catch (Exception ignored) {
                }
                this.sceneStack.removeElement(scene);
                this.sceneListDirty = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            updateSceneIndices();
        }
    }

    /**
     * Removes the lowest scene with the given state id, then calls its onExit. If it was current,
     * the new top becomes current when keepExists is true, else currentScene becomes null. An id
     * that matches nothing only requests a redraw.
     */
    public final void removeSceneById(int id, boolean keepExists) {
        BaseScreen scene = findScene(id);
        requestRedraw();
        try {
            synchronized (this.sceneStack) {
                if (scene != null) {
                    int index = this.sceneStack.indexOf(scene);
                    this.sceneStack.removeElement(scene);
                    this.sceneListDirty = true;
                    if (index >= 0) {
                        if (scene == this.currentScene) {
                            BaseCanvas canvas = this;
                            if (canvas.sceneStack.size() > 0 && keepExists) {
                                canvas.currentScene = (BaseScreen) canvas.sceneStack
                                        .elementAt(canvas.sceneStack.size() - 1);
                            } else {
                                canvas.currentScene = null;
                            }
                        }
                        try {
                            scene.onExit();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            updateSceneIndices();
        }
    }

    /**
     * Linear search from the bottom; returns the lowest scene whose state equals id, or null.
     */
    public final BaseScreen findScene(int id) {
        BaseScreen found = null;
        for (int i = 0; i < this.sceneStack.size(); i++) {
            BaseScreen scene = (BaseScreen) this.sceneStack.elementAt(i);
            if (scene.getState() == id) {
                found = scene;
                break;
            }
        }
        return found;
    }

    /**
     * Called on the worker thread between frames: exits and drops every scene, then installs the
     * pending scene alone at index 0 and calls its onEnter. Returns true when a pending scene was
     * applied, false when none was waiting.
     */
    protected boolean applyPendingScene() {
        if (this.hasPendingScene && this.pendingScene != null) {
            synchronized (this.sceneStack) {
                if (this.sceneStack.size() > 0) {
                    this.currentScene = null;
                    BaseScreen scene = null;
                    for (int i = 0; i < this.sceneStack.size(); i++) {
                        try {
                            scene = (BaseScreen) this.sceneStack.elementAt(i);
                            scene.onExit();
                        } catch (Exception ignored) {
                        }
                    }
                    this.sceneStack.removeAllElements();
                    // Requests collection and yields after dropping the old scenes, before the new
                    // scene's onEnter runs.
                    System.gc();
                    Thread.yield();
                }
            }

            try {
                this.pendingScene.setCanvas(this);
                this.pendingScene.setDrawMode(0);
                this.currentScene = this.pendingScene;
                this.sceneStack.addElement(this.currentScene);
                this.currentScene.onEnter();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            this.pendingScene = null;
            this.hasPendingScene = false;
            return true;
        }
        return false;
    }

    /**
     * Removes queued scenes and makes the new top current, or null if the stack emptied. When
     * anything marked the stack dirty, draw modes are renumbered and the collector runs once. The
     * queue is emptied in finally, so a failed removal is not retried on later passes.
     */
    private void flushRemovedScenes() {
        if (this.scenesToRemove.size() > 0) {
            try {
                synchronized (this.sceneStack) {
                    this.sceneListDirty = true;
                    BaseScreen scene = null;
                    for (int i = 0; i < this.scenesToRemove.size(); i++) {
                        scene = (BaseScreen) this.scenesToRemove.elementAt(i);
                        this.sceneStack.removeElement(scene);
                    }
                    if (this.sceneStack.size() > 0) {
                        this.currentScene = (BaseScreen) this.sceneStack
                                .elementAt(this.sceneStack.size() - 1);
                    } else {
                        this.currentScene = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                this.scenesToRemove.removeAllElements();
            }
        }

        if (this.sceneListDirty) {
            this.sceneListDirty = false;
            updateSceneIndices();
            System.gc();
            Thread.yield();
        }
    }

    /**
     * Only sets suspended: scenes are still drawn each pass, but paint skips copying the buffer to
     * the screen.
     */
    public void pause() {
        this.suspended = true;
    }

    public void resume() {
        this.suspended = false;
    }

    /**
     * Worker thread body: allocates keyFlags, lets the subclass build scenes, stores layout type
     * and screen size in AppState, installs the start scene, then loops until running is cleared.
     * Each pass repaints synchronously; only passes after requestRedraw also flush removals and
     * apply a pending scene. After the loop, scenes get onExit from the top down and the MIDlet is
     * destroyed.
     */
    public void run() {
        BaseCanvas canvas = this;
        canvas.keyFlags = new boolean[21];
        canvas.initScenes();
        // Layout type 1 is chosen when the device reports pointer events, 2 when it does not.
        boolean pointerEnabled = canvas.hasPointerEvents();
        if (pointerEnabled) {
            AppState.layoutType = 1;
        } else {
            AppState.layoutType = 2;
        }

        AppState.screenWidth = canvas.getWidth();
        AppState.screenHeight = canvas.getHeight();

        BaseScreen initialScene = canvas.createStartScene();
        BaseCanvas target = canvas;
        if (initialScene != null) {
            target.hasPendingScene = true;
            target.pendingScene = initialScene;
        }

        canvas.applyPendingScene();
        canvas.running = true;
        canvas.needsRepaint = true;

        while (canvas.running) {
            try {
                long start = System.currentTimeMillis();
                // needsRepaint is cleared only after painting, because paint reads it to choose a
                // full scene repaint over an overlay.
                if (canvas.needsRepaint) {
                    canvas.repaint();
                    canvas.serviceRepaints();

                    BaseCanvas next = canvas;
                    next.flushRemovedScenes();
                    next.applyPendingScene();
                    canvas.needsRepaint = false;

                    long elapsed = System.currentTimeMillis() - start;
                    // Example: after setFrameRate(20) frameDelayMs is 50, so a pass that took 30
                    // ms sleeps 20 ms; with the default of 0 there is no sleep.
                    if (elapsed < canvas.frameDelayMs) {
                        try {
                            Thread.sleep(canvas.frameDelayMs - elapsed);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    canvas.repaint();
                    canvas.serviceRepaints();
                    long elapsed = System.currentTimeMillis() - start;
                    if (elapsed < canvas.frameDelayMs) {
                        try {
                            Thread.sleep(canvas.frameDelayMs - elapsed);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error ex) {
                ex.printStackTrace();
            }
        }

        BaseCanvas finisher = canvas;
        try {
            finisher.destroyScenes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        canvas.destroyMidlet();
    }

    /**
     * Stops the loop and destroys the MIDlet at once; when run leaves its loop it calls
     * destroyScenes and destroyMidlet again.
     */
    public final void quit() {
        AppState.flagFour = 0;
        BaseCanvas canvas = this;
        canvas.running = false;
        canvas.destroyMidlet();
    }

    private void destroyMidlet() {
        try {
            Display.getDisplay(this.midlet).setCurrent(null);
            this.midlet.notifyDestroyed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public abstract void initScenes();

    public abstract BaseScreen createStartScene();

    /**
     * Minimum milliseconds per loop pass; 0 disables pacing.
     */
    private long frameDelayMs;
    /**
     * Set by stack edits; flushRemovedScenes clears it after renumbering draw modes.
     */
    private boolean sceneListDirty;
    private Vector scenesToRemove;
    private boolean paused;
    /**
     * When true, paint skips super.paint and the screen is not updated.
     */
    private boolean suspended;
    /**
     * Set by requestRedraw; selects full scene paints and lets the worker apply stack changes
     * after drawing.
     */
    private boolean needsRepaint;
    private int paintIndex;
    /**
     * Together with hideKeys, makes the next paint draw every scene instead of only the top one.
     */
    private boolean forceRepaint;
    private boolean hideKeys;
    private boolean firstPaint;

    /**
     * Asks for a full repaint on the next pass, after which the worker also applies queued stack
     * changes.
     */
    public final void requestRedraw() {
        this.needsRepaint = true;
        this.firstPaint = true;
    }

    /**
     * Integer division, so 30 fps gives 33 ms per frame; fps must be positive, since 0 throws
     * ArithmeticException.
     */
    public final void setFrameRate(int fps) {
        this.frameDelayMs = 1000 / fps;
    }

    /**
     * Forces the next paint to draw every scene, skipping those with state 1000 or 1001.
     */
    public final void beginKeyInput() {
        this.forceRepaint = true;
        this.hideKeys = false;
    }

    /**
     * Forces the next paint to draw every scene, including those with state 1000 or 1001.
     */
    public final void endKeyInput() {
        this.forceRepaint = true;
        this.hideKeys = true;
    }

    /**
     * Draws scenes bottom up while holding the stack lock, into the buffer from getGraphics;
     * super.paint then copies that buffer to g unless suspended is set. An active scene gets
     * paintAll and paint when a redraw was requested or on a first paint, otherwise only
     * paintOverlay.
     */
    public void paint(Graphics g) {
        if (this.sceneStack.size() == 0) {
            return;
        }
        try {
            synchronized (this.sceneStack) {
                this.paintIndex = 0;
                while (this.paintIndex < this.sceneStack.size()) {
                    // Stops mid-stack once quit has cleared running.
                    if (!this.running) {
                        return;
                    }
                    int topIndex = this.sceneStack.size() - 1;
                    // Normally only the top scene is drawn
                    if (this.forceRepaint
                            || this.sceneStack.size() <= 1
                            || this.paintIndex >= topIndex) {
                        this.drawingScene = (BaseScreen) this.sceneStack
                                .elementAt(this.paintIndex);
                        if (this.drawingScene != null) {
                            if (this.forceRepaint
                                    && !this.hideKeys
                                    && (this.drawingScene.state == 1000
                                            || this.drawingScene.state == 1001)) {
                                this.paintIndex++;
                                continue;
                            }

                            if (this.drawingScene.isActive()) {
                                // Counts drawn scene frames and wraps to 0; quit also resets it.
                                AppState.flagFour++;
                                if (AppState.flagFour >= Integer.MAX_VALUE) {
                                    AppState.flagFour = 0;
                                }
                                if (this.needsRepaint || this.firstPaint) {
                                    // firstPaint is cleared by the first scene drawn, but
                                    // needsRepaint stays set until run clears it, so during a
                                    // forced repaint every scene still gets a full paint.
                                    this.firstPaint = false;
                                    this.drawingScene.paintAll(this.getGraphics());
                                    this.drawingScene.paint(this.getGraphics());
                                } else {
                                    this.drawingScene.paintOverlay(this.getGraphics());
                                }
                            }
                            this.drawingScene = null;
                        }
                    }
                    this.paintIndex++;
                }
                // A forced repaint lasts for one paint only.
                this.forceRepaint = false;
            }

            if (!this.suspended) {
                super.paint(g);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forgets all input (flags, stored code and action, pointer), then refreshes the snapshot that
     * getKeyStates compares against. keyFlags may still be null before run starts, hence the
     * check.
     */
    public final void clearKeys() {
        this.gameAction = 0;
        this.keyCode = 0;
        if (this.keyFlags != null) {
            for (int i = 0; i < 21; i++) {
                this.keyFlags[i] = false;
            }
        }
        this.lastKeyStates = getKeyStates();
        BaseCanvas canvas = this;
        canvas.pointer = null;
    }

    /**
     * Returns 0 while the device mask equals the snapshot, so keys held when clearKeys ran are not
     * reported again; any change returns the full current mask. Example: snapshot 0x20 with mask
     * 0x20 gives 0, with mask 0x22 gives 0x22.
     */
    public int getKeyStates() {
        return this.lastKeyStates == super.getKeyStates() ? 0 : super.getKeyStates();
    }

    /**
     * Maps a key to this canvas's action codes. The first checks read the stored field keyCode,
     * not the argument, so the caller's last stored code decides them: magnitude 6 gives 6 when
     * the platform action is also 6, else -1; magnitude 7 gives -2; 21 and 22 give -1 and -2. The
     * character codes for star, 0 and hash give -5, -4 and -6, and anything else falls to the
     * platform action.
     */
    public int getGameAction(int keyCode) {
        if (Math.abs(this.keyCode) == Math.abs(-6)
                && Math.abs(super.getGameAction(keyCode)) == 6) {
            return 6;
        }
        if (Math.abs(this.keyCode) == Math.abs(-6)) {
            return -1;
        }
        if (Math.abs(this.keyCode) == Math.abs(-7)) {
            return -2;
        }
        if (Math.abs(this.keyCode) == 21) {
            return -1;
        }
        if (Math.abs(this.keyCode) == 22) {
            return -2;
        }
        // Number keys 1-9 map to actions -11 to -19
        if (keyCode >= 49 && keyCode <= 57) {
            // Example: '1' is 49, so 38 - 49 = -11; '9' is 57, giving -19.
            return 38 - keyCode;
        }
        switch (keyCode) {
            case 42:
                return -5;
            case 48:
                return -4;
            case 35:
                return -6;
            default:
                return super.getGameAction(keyCode);
        }
    }

    /**
     * Tells the idle monitor of activity, records the raw code and platform action, stores the
     * code so getGameAction can see it, then sets the single keyFlags entry for the mapped action.
     */
    protected void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        IdleTimeoutMonitor.getInstance().onScreenChanged(this);
        int keystone = 0;
        keystone = super.getGameAction(keyCode);
        BaseCanvas next = this;
        int latestKeyCode = keyCode;
        next.lastKeyCode = latestKeyCode;
        next.lastGameAction = keystone;
        this.keyCode = keyCode;
        this.gameAction = getGameAction(keyCode);
        // Number key actions index the flags directly
        if (-this.gameAction >= 11) {
            // Example: '3' maps to -13, which sets keyFlags[13].
            this.keyFlags[-this.gameAction] = true;
            return;
        }
        if (this.keyCode == -8 || this.keyCode == 8) {
            this.keyFlags[20] = true;
        }
        // A code of -53 with mapped action 12 also sets flag 9, and the switch below still runs.
        if (this.keyCode == -53 && this.gameAction == 12) {
            this.keyFlags[9] = true;
        }
        switch (this.gameAction) {
            case -6:
                this.keyFlags[10] = true;
                return;
            case -5:
                this.keyFlags[9] = true;
                return;
            case -4:
                this.keyFlags[8] = true;
                return;
            case -3:
                this.keyFlags[7] = true;
                return;
            case -2:
                this.keyFlags[6] = true;
                return;
            case -1:
                this.keyFlags[5] = true;
                return;
            case 1:
                this.keyFlags[0] = true;
                return;
            case 2:
                this.keyFlags[2] = true;
                return;
            case 5:
                this.keyFlags[3] = true;
                return;
            case 6:
                this.keyFlags[1] = true;
                return;
            case 8:
                this.keyFlags[4] = true;
                return;
            default:
                break;
        }
    }

    /**
     * A repeat sets flags only for number keys and for up, down, left and right, and is ignored
     * while needsRepaint is set.
     */
    protected void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
        IdleTimeoutMonitor.getInstance().onScreenChanged(this);
        if (this.needsRepaint) {
            return;
        }
        this.keyCode = keyCode;
        this.gameAction = getGameAction(keyCode);
        if (-this.gameAction >= 11) {
            this.keyFlags[-this.gameAction] = true;
            return;
        }
        switch (this.gameAction) {
            case 1:
                this.keyFlags[0] = true;
                return;
            case 2:
                this.keyFlags[2] = true;
                return;
            case 5:
                this.keyFlags[3] = true;
            case 3:
            case 4:
            default:
                break;
            case 6:
                this.keyFlags[1] = true;
                return;
        }
    }

    /**
     * Clears the flag the matching press set, then resets the stored code, action and key state
     * snapshot. Because the field keyCode still holds the last pressed code when getGameAction
     * runs, that code decides the soft-key cases here.
     */
    protected void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        IdleTimeoutMonitor.getInstance().onScreenChanged(this);
        this.gameAction = getGameAction(keyCode);
        if (this.keyCode == -53 && this.gameAction == 12) {
            this.keyFlags[9] = false;
        }
        if (-this.gameAction >= 11) {
            this.keyFlags[-this.gameAction] = false;
        } else {
            switch (this.gameAction) {
                case -6:
                    this.keyFlags[10] = false;
                    break;
                case -5:
                    this.keyFlags[9] = false;
                    break;
                case -4:
                    this.keyFlags[8] = false;
                    break;
                case -3:
                    this.keyFlags[7] = false;
                    break;
                case -2:
                    this.keyFlags[6] = false;
                    break;
                case -1:
                    this.keyFlags[5] = false;
                    break;
                case 1:
                    this.keyFlags[0] = false;
                    break;
                case 2:
                    this.keyFlags[2] = false;
                    break;
                case 5:
                    this.keyFlags[3] = false;
                    break;
                case 6:
                    this.keyFlags[1] = false;
                    break;
                case 8:
                    this.keyFlags[4] = false;
                    break;
                default:
                    break;
            }

            if (this.keyCode == -8 || this.keyCode == 8) {
                this.keyFlags[20] = false;
            }
        }
        this.gameAction = 0;
        this.keyCode = 0;
        this.lastKeyStates = 0;
    }

    /**
     * Stores the touch position, reusing the existing point object when there is one.
     */
    protected void pointerPressed(int x, int y) {
        IdleTimeoutMonitor.getInstance().onScreenChanged(this);
        if (this.pointer == null) {
            this.pointer = new IntPoint(x, y);
        } else {
            this.pointer.set(x, y);
        }
    }

    /**
     * Release drops the position, so the pointer reads as idle afterwards.
     */
    protected void pointerReleased(int x, int y) {
        IdleTimeoutMonitor.getInstance().onScreenChanged(this);
        this.pointer = null;
    }

    /**
     * Drag updates or creates the position but, unlike press and release, does not notify the idle
     * monitor.
     */
    protected void pointerDragged(int x, int y) {
        if (this.pointer == null) {
            this.pointer = new IntPoint(x, y);
        } else {
            this.pointer.set(x, y);
        }
    }

    /**
     * Calls onExit from the top scene down; an exception stops the remaining calls.
     */
    private void destroyScenes() {
        try {
            if (this.sceneStack.size() > 0) {
                BaseScreen scene = null;
                for (int i = this.sceneStack.size() - 1; i >= 0; i--) {
                    scene = (BaseScreen) this.sceneStack.elementAt(i);
                    scene.onExit();
                }
            }
            System.gc();
            Thread.yield();
        } catch (Exception ignored) {
        }
    }

    public final int getLastKeyCode() {
        return this.lastKeyCode;
    }

    public final int getLastGameAction() {
        return this.lastGameAction;
    }

    public static BaseCanvas getInstance() {
        return instance;
    }
}
