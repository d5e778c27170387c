package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Start-up against the stand-in server ends on the home screen with the stand-in's portal. */
public class StartTest {

    @Test
    public void startReachesHomeScreenWithStandInPortal() throws Exception {
        // Other test classes may have run first in this JVM: home() waits for the start to reach the
        // home screen and returns to it.
        Harness.home();
        // findEvent is checked once with no timeout, so the start-up bundle must already be logged
        // by the time home() returns.
        assertTrue("start-up bundle not sent: " + Harness.events(), Harness.findEvent("2936") != null);
        assertTrue("portal not fetched: " + Harness.events(), Harness.waitForEvent("index.wml 200", 20000));

        // The home screen's web panel holds the page served from stubs/wml/index.wml.
        BaseScreen home = Harness.currentScene();
        // The fetch can be logged before the panel's document shows the page, so the title is
        // polled for up to 10 s instead of read once.
        long end = System.currentTimeMillis() + 10000;
        String text = "";
        while (System.currentTimeMillis() < end) {
            // Both fields are read again on every pass, so a panel or document replaced while
            // loading is still seen.
            Object viewer = Harness.field(home, "webPage");
            assertNotNull("home screen has no web panel", viewer);
            WmlPage page = (WmlPage) Harness.field(viewer, "document");
            text = String.valueOf(page.getTitle());
            if (text.contains("Stand-in portal")) {
                assertTrue(String.valueOf(Harness.field(page, "currentUrl")).startsWith("http://mnews.example/wap/"));
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("web panel shows \"" + text + "\", not stubs/wml/index.wml");
    }

    /** A key that moves the 功能 grid's selection is drawn on the next frame the canvas paints. */
    @Test
    public void gridKeyShowsOnNextFrame() throws Exception {
        Harness.home();
        Harness.press(-7);
        Harness.await(1001);
        Thread.sleep(500); // the page's own request is answered, and redrawn, first
        // Frames are compared as whole pixel arrays; any redrawn pixel counts as a change.
        int[] before = frame();
        Harness.press(-2); // Down: the enlarged icon moves one row
        assertFalse("the grid still shows the old selection", Arrays.equals(before, frame()));
    }

    /** Paints the canvas as its loop does and returns the pixels. */
    private static int[] frame() {
        BaseCanvas c = BaseCanvas.getInstance();
        int w = c.getWidth(), h = c.getHeight();
        Image image = Image.createImage(w, h);
        // Painting into an off-screen image takes the frame at once, without depending on when the
        // canvas loop next runs.
        c.paint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }
}
