/*
 * Holds one loaded page and turns a byte buffer plus its URL into renderer content. loadPage first
 * records the URL and derives rootUrl and baseUrl. It then decodes the bytes and runs WmlParser's
 * parse and convert, hands the resulting item vector to PageRenderer, and lays it out. Focus,
 * scrolling and link queries are forwarded to the renderer. Returned link strings go through
 * resolveUrl, which depends on the URLs set by the last loadPage. paint draws the renderer's
 * output inside the view rectangle given at construction.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WmlPage {
    
    /**
     * Starts at one font height plus 2 pixels.
     */
    public int topOffset;
    
    int viewX;
    private int viewY;
    int viewWidth;
    int viewHeight;
    
    private WmlParser parser;
    private PageRenderer renderer;
    private String currentUrl;
    
    String baseUrl;
    String rootUrl;
    private boolean showFocus;
    /**
     * The charset parseDocument uses to decode page bytes.
     */
    private String encoding = "UTF-8";
    
    public WmlPage(Rect rect) {
	this.viewX = rect.x;
	this.viewY = rect.y;
	this.viewWidth = rect.width;
	this.viewHeight = rect.height;
	this.topOffset = 2 + AppState.fontHeight;
	new Stack();
	this.parser = new WmlParser();
	this.renderer = new PageRenderer(this);
    }
    
    /**
     * Must run before any link is resolved, because it sets currentUrl, rootUrl and baseUrl. The
     * base is taken from the URL cut at its first '?', so the query string is left out of the
     * directory.
     */
    public final void loadPage(byte[] content, String url) {
	this.currentUrl = url;
	String urlValue = this.currentUrl;
	this.rootUrl = UrlUtils.getHost(urlValue);
	String baseUrl = urlValue;
	int queryIdx = baseUrl.indexOf('?');
	if (queryIdx != -1)
	    baseUrl = baseUrl.substring(0, queryIdx);
	this.baseUrl = UrlUtils.getDirectory(baseUrl);
	StockUtils.placeholder(new StringBuffer("[URL root]: ").append(this.rootUrl)
		.toString());
	StockUtils.placeholder(new StringBuffer("[URL base]: ").append(this.baseUrl)
		.toString());
	// With no content, an error page is built instead. It links back to the requested URL and goes
	// through loadText.
	if (content != null) {
	    this.parseDocument(content);
	} else {
	    String str = new StringBuffer("无法访问服务器<br>页面<a href=\"").append(this.currentUrl)
		    .append("\">").append(this.currentUrl).append("</a><br/>没有找到\n<br/>请尝试使用cmnet连接.")
		    .toString();
	    str = new StringBuffer(String.valueOf(str)).append("<br/>").toString();
	    this.loadText(str);
	}
	// Layout runs in both branches, after the renderer has new content.
	this.renderer.layout();
    }
    
    /**
     * Any decode exception is swallowed, and the renderer is left unchanged when no image results.
     */
    public final void loadImage(byte[] imageData) {
	Image image = null;
	try {
	    image = Image.createImage(imageData, 0, imageData.length);
	} catch (Exception ex) {
	}
	if (image == null)
	    return;
	this.renderer.addImage(image);
    }
    
    public final String getTitle() {
	return this.renderer.getTitle();
    }
    
    public final int getScrollPosition() {
	return this.renderer.getScrollPosition();
    }
    
    /**
     * Null passes through as null; otherwise the href is resolved against the page URLs.
     */
    public final String getLinkUrl() {
	String href = this.renderer.getLinkHref();
	if (href == null)
	    return href;
	String url = this.resolveUrl(href);
	url = UrlUtils.replaceAll(url, "&amp;", "&");
	return url;
    }
    
    public final boolean hasFocusItem() {
	return this.renderer.showFocus;
    }
    
    public final boolean hasFocusable(int px, int py) {
	return this.renderer.handlePointer(px, py);
    }
    
    /**
     * Encodes as UTF-8 bytes, which parseDocument decodes with the encoding field.
     */
    public final void loadText(String htmlText) {
	try {
	    this.parseDocument(htmlText.getBytes("UTF-8"));
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    public final void parseDocument(byte[] source) {     
	InputStreamReader reader = null;
	ByteArrayInputStream stream = new ByteArrayInputStream(source, 0, source.length);
	try {
	    // If the encoding is unsupported, the platform default charset is used instead.
	    reader = new InputStreamReader(stream, this.encoding);
	} catch (Exception e) {
	    e.printStackTrace();
	    reader = new InputStreamReader(stream);
	}
	// The raw parsed items are written through StockUtils.placeholder before conversion.
	Vector items = this.parser.parse(reader);
	StockUtils.placeholder("==============[WML Document]====================================");
	for (int i = 0; i < items.size(); i++)
        {
	    StockUtils.placeholder((String) items.elementAt(i));
        }
	StockUtils.placeholder("================================================================");
	Vector converted = null;
	// If convert throws, the renderer receives the unconverted items, so a page still shows.
	try {
	    converted = this.parser.convert(items);
	} catch (Exception e) {
	    e.printStackTrace();
	    this.renderer.clearContent();
	    this.renderer.setContent(items);
	    return;
	}
	this.renderer.clearContent();
	this.renderer.setContent(converted);
    }
    
    public final String resolveUrl(String url) {
	if (url.startsWith("l=1024&"))
	    return url;
	if (url.startsWith("l=8192&"))
	    return url;
	while (url.startsWith(" "))
	    url = url.substring(1);
	url = UrlUtils.replaceAll(url, "&amp;", "&");
	if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))
	    return url;
	if (url.startsWith("#"))
	    return this.currentUrl;
	if (url.startsWith("/") || url.startsWith("\\")) {
	    String path = url.substring(1);
	    return new StringBuffer(String.valueOf(this.rootUrl)).append(path)
		    .toString();
	}
	return new StringBuffer(String.valueOf(this.baseUrl)).append(url)
		.toString();
    }
    
    // Returns one less than the first prefix length wider than maxWidth, or 0 if the whole text fits.
    private int findBreakIndex(String text, int maxWidth) {
	String sub = null;
	// Each prefix is measured with the base font, so the cost grows with the square of the text
	// length.
	for (int i = 0; i <= text.length(); i++) {
	    sub = text.substring(0, i);
	    if (AppState.baseFont.stringWidth(sub) > maxWidth) {
		return i - 1;
	    }
	}
	return 0;
    }
    
    /**
     * Repeatedly cuts the longest prefix that fits, until findBreakIndex reports the rest fits.
     * For example, if four characters fit, "abcdefg" becomes "abcd" and "efg". A newline just
     * before the cut is left off the line and also skipped in the remainder. Any exception ends
     * wrapping and returns the lines gathered so far.
     */
    public final Vector wrapText(String source, int maxWidth) {
	Vector result = new Vector();
	try {
	    while (true) {
		int breakIdx = this.findBreakIndex(source, maxWidth);
		if (breakIdx == 0) {
		    result.addElement(source);
		    return result;
		}
		String line;
		if (source.charAt(breakIdx - 1) == '\n') {
		    line = source.substring(0, breakIdx - 1);
		} else {
		    line = source.substring(0, breakIdx);
		}
		result.addElement(line);
		source = source.substring(breakIdx, source.length());
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return result;
    }
    
    /**
     * Returns the shared downArrowImage for any URL.
     */
    public static Image getIconFor(String url) {
	try {
	    url = UrlUtils.replaceAll(url, "&amp;", "&");
	    return AppState.downArrowImage;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return AppState.downArrowImage;
    }
    
    public final boolean isBusy() {
	return this.renderer.isBusy();
    }
    
    public final boolean canScroll() {
	return this.renderer.canScroll();
    }
    
    public final void focusNext() {
	this.renderer.focusNext();
    }
    
    public final void focusPrevious() {
	this.renderer.focusPrevious();
    }
    
    public final void scrollDown() {
	this.renderer.scrollDown();
    }
    
    public final void reset() {
	this.renderer.reset();
    }
    
    public final int getContentHeight() {
	return this.renderer.getContentHeight();
    }
    
    /**
     * Resolves the focused item's label as a URL only when the renderer accepts its code;
     * otherwise returns null.
     */
    public final String getSelectedHref() {
	ListRecord item = this.renderer.getFocusedItem();
	if (item != null && this.renderer.isVisibleCode(item.code)) {
	    return this.resolveUrl(item.label);
	}
	return null;
    }
    
    public final String getBaseUrl() {
	return this.baseUrl;
    }
    
    public final void setShowFocus(boolean show) {
	this.showFocus = show;
    }
    
    /**
     * Moves the origin to the view corner and fills the view black, then lets the renderer paint.
     * The translation is undone afterwards so the caller's coordinates are unchanged.
     */
    public final void paint(Graphics gfx) {
	gfx.setFont(AppState.baseFont);
	gfx.translate(this.viewX, this.viewY);
	gfx.setClip(0, 0, this.viewWidth, this.viewHeight);
	gfx.setColor(0);
	gfx.fillRect(0, 0, this.viewWidth, this.viewHeight);
	this.renderer.paint(gfx, this.showFocus);
	gfx.translate(-this.viewX, -this.viewY);
    }
    
    /**
     * Items with a nonzero mode are split into lines that fit viewWidth. Each line becomes a new
     * TextEffect copying the level, mode and color; the color is read through a cast to Widget2.
     * Mode-0 items are passed through as the same objects.
     */
    public final Vector getWrappedItems() {
	TextEffect[] source = new TextEffect[this.renderer.items.size()];
	this.renderer.items.copyInto(source);
	Vector result = new Vector();
	for (int i = 0; i < source.length; i++) {
	    if (source[i].getMode() != 0) {
		Vector wrapped = StockUtils.wrapText(source[i].text, this.viewWidth, AppState.baseFont);
		for (int j = 0; j < wrapped.size(); j++) {
		    TextEffect item = new TextEffect(false, 0, 0, (byte) 3);
		    item.level = source[i].level;
		    item.setMode(source[i].getMode());
		    item.color = ((Widget2) source[i]).color;
		    item.text = (String) wrapped.elementAt(j);
		    result.addElement(item);
		}
	    } else {
		result.addElement(source[i]);
	    }
	}
	return result;
    }
    
    public final void setFocusTarget(String name) {
	this.renderer.setFocusTarget(name);
    }
    
    public final String getFocusedText() {
	return this.renderer.getFocusedText();
    }
    
    public final String getTargetName() {
	return this.renderer.getTargetName();
    }
    
    /**
     * Resolves the renderer's target URL with the same rules as links.
     */
    public final String getUrl() {
	return this.resolveUrl(this.renderer.getTargetUrl());
    }
    
    public final void scrollToTop() {
	this.renderer.scrollToTop();
    }
    
    public final void scrollToBottom() {
	this.renderer.scrollToBottom();
    }
    
    public final String[] getLinkUrls() {
	return this.renderer.getLinkUrls();
    }
    
    public final String[] getInputNames() {
	return this.renderer.getInputNames();
    }
    
    public final int getTotalWidth() {
	return this.renderer.getTotalWidth();
    }
    
    public final Rect getViewState() {
	return this.renderer.getViewState();
    }
    
    public final void relayout() {
	this.renderer.relayout();
    }
    
    public final boolean isBusyState() {
	return this.renderer.isBusyState();
    }
}
