package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Login method picker: two image buttons (一键 / 手动) labelled with the
// given name, plus a customer-service phone footer from AppState.menuLabels[8].

public final class LoginMethodPanel extends ScreenBase {

    private int pageId;
    private Rect[] hitAreas = new Rect[2];
    private Image[] icons = null;
    private String bankName = null;
    private int iconWidth = 0;
    private int iconHeight = 0;
    private int selected = 0; // 0 = 一键, 1 = 手动

    // ================= constructor(eventBase, rect, bankName) =================
    // - pageId = 1000 (event base); the first argument is ignored.
    // - Loads 2 PNG icons: icons[0] = login_1.png (unselected);
    //   icons[1] = login_2.png (selected). When AppState.isConnected is set,
    //   rescales them to (6*chineseCharWidth, fontHeight+10).
    // - iconWidth/iconHeight set from icons[0].
    // - bankName = caller's passed string.

    public LoginMethodPanel(int eventBase, Rect rect, String bankName) {
        super(rect);
        // Events posted from this panel are offsets from 1000: 1006, 1007 and 1008. Those match
        // what the owning page handles.
        this.pageId = 1000;
        this.icons = new Image[2];
        for (int i = 0; i < 2; i++) {
            this.icons[i] = StockUtils.loadImage("/screen/login_" + (i + 1) + ".png");
            // The icons are rescaled only when isConnected is set, so their size, and the layout
            // that depends on it, changes with that flag.
            if (AppState.isConnected) {
                this.icons[i] = StockUtils.scaleImage(this.icons[i], 6 * AppState.chineseCharWidth, AppState.fontHeight + 10);
            }
        }
        // Both icons are assumed to be the same size, so icons[0] sets the size used for drawing
        // and for the hit boxes.
        this.iconWidth = this.icons[0].getWidth();
        this.iconHeight = this.icons[0].getHeight();
        this.bankName = bankName;
    }

    // ================= paint(g) =================
    // - Black bg + fillRect.
    // - "<bank>方式一" in white at x=20; if not busy, the wrapped hint
    //   menuLabels[9] below it; then the 一键 button with label "一键<bank>".
    // - "<bank>方式二" label and the 手动 button with label "手动<bank>".
    // - Lazily computes hitAreas[0] (一键 button) and hitAreas[1] (手动 button)
    //   for pointer events.
    // - Footer: "客服电话: <phone>" from menuLabels[8].

    public final void paint(Graphics g) {
        // The clip starts one pixel above y. The full screen clip is restored at the end so later
        // painters are not clipped.
        g.setClip(x, y - 1, width, height);
        g.setColor(0);
        g.fillRect(x, y - 1, width, height);

        int py = y + 2;
        g.setColor(0xFFFFFF);
        g.drawString(bankName + "\u65b9\u5f0f\u4e00", 20, py, Graphics.LEFT | Graphics.TOP); // <bank>方式一
        int top = py + AppState.fontHeight;
        top += 5;

        // The hint is skipped while busy. That moves both buttons up, but the hit areas are cached
        // from the first paint and do not follow.
        if (!AppState.isBusy) {
            top += drawWrapped(g, AppState.menuLabels[9], new Rect(2, top, AppState.screenWidth - 4, 10));
            top += 10;
        }

        // The selected button uses icons[1] with white text. The unselected button uses icons[0]
        // with black text.
        if (selected == 0) {
            g.drawImage(icons[1], width / 2, top, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xFFFFFF);
            g.drawString("\u4e00\u952e" + bankName, width / 2, top + (iconHeight - AppState.fontHeight) / 2, // 一键<bank>
                Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawImage(icons[0], width / 2, top, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0);
            g.drawString("\u4e00\u952e" + bankName, width / 2, top + (iconHeight - AppState.fontHeight) / 2, // 一键<bank>
                Graphics.TOP | Graphics.HCENTER);
        }
        // The hit areas are computed once, on the first paint, and never updated. Later layout
        // changes leave pointer hits in the old positions.
        if (hitAreas[0] == null) {
            hitAreas[0] = new Rect(this.x + (width - iconWidth) / 2, top, iconWidth, iconHeight);
        }

        top += iconHeight;
        top += 10;
        g.setColor(0xFFFFFF);
        g.drawString(bankName + "\u65b9\u5f0f\u4e8c", 20, top, Graphics.LEFT | Graphics.TOP); // <bank>方式二
        top += AppState.fontHeight;
        top += 10;
        if (selected == 1) {
            g.drawImage(icons[1], width / 2, top, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xFFFFFF);
            g.drawString("\u624b\u52a8" + bankName, width / 2, top + (iconHeight - AppState.fontHeight) / 2, // 手动<bank>
                Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawImage(icons[0], width / 2, top, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0);
            g.drawString("\u624b\u52a8" + bankName, width / 2, top + (iconHeight - AppState.fontHeight) / 2, // 手动<bank>
                Graphics.TOP | Graphics.HCENTER);
        }
        if (hitAreas[1] == null) {
            hitAreas[1] = new Rect(this.x + (width - iconWidth) / 2, top, iconWidth, iconHeight);
        }

        top += iconHeight;
        top += 15;
        g.setColor(0xFFFFFF);
        g.drawString("\u5ba2\u670d\u7535\u8bdd: " + AppState.menuLabels[8], width / 2, top, Graphics.TOP | Graphics.HCENTER); // 客服电话:

        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
    }

    // ================= drawWrapped(g, text, rect) =================
    // Draws text wrapped to rect.width in rows. Returns total height drawn.
    // StockUtils.wrapText -> for each line drawString at
    // (rect.x, rect.y + i*(fontHeight+2)) in white.

    private static int drawWrapped(Graphics g, String text, Rect rect) {
        int totalHeight = 0;
        Vector lines = StockUtils.wrapText(text, rect.width, AppState.baseFont);
        // A null result from wrapText is drawn as nothing and uses no height.
        if (lines == null) {
            return 0;
        }
        for (int i = 0; i < lines.size(); i++) {
            g.setColor(0xFFFFFF);
            g.drawString((String) lines.elementAt(i), rect.x, rect.y + (AppState.fontHeight + 2) * i, Graphics.LEFT | Graphics.TOP);
            // Height = (fontHeight+2) per line. For example, 3 lines with fontHeight 12 give 42.
            totalHeight = (AppState.fontHeight + 2) * (i + 1);
        }
        return totalHeight;
    }

    // ================= getSelected() =================
    // 0 = 一键 (quick), 1 = 手动 (manual).

    public final int getSelected() {
        return selected;
    }

    // ================= handleKeys(keys) =================
    // - keys[5]: post pageId+7 (1007); redraw.
    // - keys[6]: post pageId+8 (1008); redraw.
    // - keys[4]: post pageId+6 (1006); redraw.
    // - keys[0]: selected = 0 (一键, no event).
    // - keys[1]: selected = 1 (手动, no event).

    public final void handleKeys(boolean[] keys) {
        // The soft keys are checked first, so a soft key and a direction key pressed together only
        // post the event.
        if (keys[5]) { // -> 1007
            postEvent(pageId + 7);
            super.dispatcher.getCanvas().requestRedraw();
            return;
        }
        if (keys[6]) { // -> 1008
            postEvent(pageId + 8);
            super.dispatcher.getCanvas().requestRedraw();
            return;
        }
        if (keys[4]) { // -> 1006
            postEvent(pageId + 6);
            super.dispatcher.getCanvas().requestRedraw();
            return;
        }
        // Direction keys change the selection without a redraw or an event. The change shows on
        // the next paint.
        if (keys[0]) { // 一键
            selected = 0;
            return;
        }
        if (keys[1]) { // 手动
            selected = 1;
        }
    }

    // ================= pointerPressed(x, y) =================
    // - Hit hitAreas[0] (一键) -> selected = 0; redraw; postEvent(1006).
    // - Hit hitAreas[1] (手动) -> selected = 1; redraw; postEvent(1006).

    public final void pointerPressed(int x, int y) {
        // A tap both selects a button and confirms it by posting 1006, unlike the key path, which
        // only changes the selection.
        if (hitAreas[0] != null && hitAreas[0].contains(x, y)) { // 一键
            selected = 0;
            super.dispatcher.getCanvas().requestRedraw();
            postEvent(pageId + 6);
            return;
        }
        if (hitAreas[1] != null && hitAreas[1].contains(x, y)) { // 手动
            selected = 1;
            super.dispatcher.getCanvas().requestRedraw();
            postEvent(pageId + 6);
        }
    }

    // pointerReleased(x, y) -- empty (no release semantics on this panel).

    public final void pointerReleased(int x, int y) {
    }

    // init() -- empty.

    public final void init() {
    }
}
