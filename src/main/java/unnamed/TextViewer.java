/*
 * Shows a page in a WmlPage and routes key and pointer input to it, posting events numbered from
 * baseAction. After each move it resyncs an optional ScrollBar with document.getContentHeight() -
 * 1. loadText creates that bar only when the page has more rows than fit. Most of the remaining
 * methods pass the call straight to the document.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextViewer extends ScreenBase {
  private WmlPage document;
  private ScrollBar scrollBar;
  private Rect scrollArea;
  private boolean showScrollBar = true;
  private int baseAction;
  private boolean dragging = false;
  private int visibleRows;
  private int lastY = 0;

  public TextViewer(Rect config, int baseAction) {
    super(config);

    this.baseAction = baseAction;
    document = new WmlPage(new Rect(config.x, config.y, config.width, config.height));
    showScrollBar = true;
    // The touch strip is the right-most 15 pixels, in local coordinates. The pointer handlers
    // subtract config.x and config.y before testing it.
    scrollArea = new Rect(config.width - 15, 0, 15, config.height);
  }

  public final void paint(Graphics g) {
    if (document != null) {
      document.setShowFocus(isActive());
      document.paint(g);

      if (showScrollBar && scrollBar != null) {
        scrollBar.paint(g);
      }
    }
  }

  /**
   * Flag 0 posts +2 only in the busy state, and flag 2 only if the page can scroll. Flags 1 and 3
   * move focus and post +3, and flags 4 to 6 post +6 to +8.
   */
  public final void handleKeys(boolean[] keys) {
    if (keys[0]) {
      if (document.isBusyState()) {
        postEvent(baseAction + 2);
      }

      if (scrollBar != null) {
        scrollBar.setPosition(document.getContentHeight() - 1);
      }

      dispatcher.getCanvas().requestRedraw();
    } else if (keys[2]) {
      if (document.canScroll()) {
        postEvent(baseAction + 2);
      }

      if (scrollBar != null) {
        scrollBar.setPosition(document.getContentHeight() - 1);
      }

      dispatcher.getCanvas().requestRedraw();
    } else if (keys[1]) {
      document.focusNext();
      postEvent(baseAction + 3);

      if (scrollBar != null) {
        scrollBar.setPosition(document.getContentHeight() - 1);
      }

      dispatcher.getCanvas().requestRedraw();
    } else if (keys[3]) {
      document.focusPrevious();
      postEvent(baseAction + 3);

      if (scrollBar != null) {
        scrollBar.setPosition(document.getContentHeight() - 1);
      }

      dispatcher.getCanvas().requestRedraw();
    } else if (keys[4]) {
      postEvent(baseAction + 6);
      dispatcher.getCanvas().requestRedraw();
    } else if (keys[5]) {
      postEvent(baseAction + 7);
      dispatcher.getCanvas().requestRedraw();
    } else if (keys[6]) {
      postEvent(baseAction + 8);
      dispatcher.getCanvas().requestRedraw();
    }
   // flagThree is cleared on every call, whether or not a key was pressed.
   AppState.flagThree = 0;
  }

  public final void pointerPressed(int x, int y) {
    x -= config.x;
    y -= config.y;
   AppState.flagThree = 0;
    dragging = false;
    if (scrollArea.contains(x, y) && scrollBar != null) {
      // A tap below the thumb scrolls down and one above it resets. For example, with the thumb at
      // 20, length 4 and page size 5, the thumb ends at 40, so y 50 scrolls and y 10 resets. Taps
      // on the thumb only record lastY.
      int delta = y - scrollBar.getThumbPosition() - scrollBar.getPageSize() * scrollBar.getThumbLength();
      if (delta > 0) {
        document.scrollDown();
      } else if ((delta = y - scrollBar.getThumbPosition()) < 0) {
        document.reset();
      }

      lastY = y;

      if (scrollBar != null) {
        scrollBar.setPosition(document.getContentHeight() - 1);
      }

    } else if (!document.hasFocusable(x, y)) {
      // Outside the strip, lastY is set only when no focusable item lies under the tap.
      lastY = y;
    }
  }

  public final void pointerReleased(int x, int y) {
    // A release that ends a drag does nothing. Otherwise, a release on a focusable item outside
    // the strip posts +6, like flag 4.
    if (dragging) {

    } else {
      x -= config.x;
      y -= config.y;
     AppState.flagThree = 0;
      if (!scrollArea.contains(x, y)) {
        if (document.hasFocusable(x, y)) {
          postEvent(baseAction + 6);
          dispatcher.getCanvas().requestRedraw();
          return;
        }
      }

      lastY = y;
    }
  }

  public final void pointerDragged(int x, int y) {
    x -= config.x;
    y -= config.y;
   AppState.flagThree = 0;
    dragging = true;
    if (dragging) {
      int steps;
      if (scrollArea.contains(x, y)) {
        // Integer division by 5 ignores moves under 5 pixels, and lastY moves only when a step is
        // taken, so slow drags accumulate. Inside the strip only exactly one step counts: moving
        // up 5 to 9 pixels resets, and moving down that far scrolls down.
        if ((steps = (lastY - y) / 5) == 1) {
          lastY = y;
          document.reset();
        } else if (steps == -1) {
          lastY = y;
          document.scrollDown();
        }

        if (scrollBar != null) {
          scrollBar.setPosition(document.getContentHeight() - 1);
        }

      } else {

        // Outside the strip the direction is reversed, so dragging up scrolls down. A move under 5
        // pixels clears dragging, so the release counts as a tap.
        if ((steps = (lastY - y) / 5) > 0) {
          lastY = y;
          document.scrollDown();
        } else if (steps < 0) {
          lastY = y;
          document.reset();
        } else {
          dragging = false;
        }

        if (scrollBar != null) {
          scrollBar.setPosition(document.getContentHeight() - 1);
        }
      }
    }
  }

  /**
   * Failures from loadImage are discarded.
   */
  public final void loadBytes(byte[] bytes) {
    try {
      document.loadImage(bytes);
    } catch (Exception e) {
    }
  }

  public final void loadText(byte[] bytes, String url) {
    try {
      document.loadPage(bytes, url);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The bar gets getScrollPosition() as its item count. With height 200 and a 16-pixel font, 200
    // / 20 = 10 rows are visible, so the bar is dropped unless the count exceeds 10.
    scrollBar = new ScrollBar(new Rect((config.x + config.width) - 4, config.y, 4, config.height), document.getScrollPosition());
    visibleRows = config.height / (AppState.fontHeight + 4);
    if (document.getScrollPosition() <= visibleRows) {
      scrollBar = null;
    } else {
      scrollBar.setPageSize(visibleRows);
      scrollBar.setPosition(document.getContentHeight() - 1);
    }

  }

  public final String getText() {
    return document.getSelectedHref();
  }



  public final void init() {
  }

  public final void setShowScrollBar(boolean show) {
    showScrollBar = show;
  }

  public final void setKeyword(String keyword) {
    document.setFocusTarget(keyword);
  }




  public final String getStatus() {
    return document.getFocusedText();
  }

  public final String getValue() {
    return document.getTargetName();
  }

  public final boolean isEmpty() {
    return document.hasFocusItem();
  }

  public final void moveToStart() {
    document.scrollToTop();
  }

  public final void moveToEnd() {
    document.scrollToBottom();
  }

  public final String[] getLines() {
    return document.getLinkUrls();
  }

  public final String[] getVisibleLines() {
    return document.getInputNames();
  }

  public final int getLineCount() {
    return document.getTotalWidth();
  }

  /**
   * The view rectangle is local, so the config origin is added to return screen coordinates.
   */
  public final Rect getBounds() {
    Rect view = document.getViewState();
    return new Rect(view.x + config.x, view.y + config.y, view.width, view.height);
  }

  public final String getSummary() {
    return document.getLinkUrl();
  }

  public final void scrollToCursor() {
    document.relayout();
  }

  public final boolean isAtEnd() {
    return document.isBusy();
  }

  public final String getLabel() {
    return document.getBaseUrl();
  }

  public final String getInfo() {
    return document.getUrl();
  }
}
