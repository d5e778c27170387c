package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lays out and draws the items of one WML page inside its WmlPage view: text wrapped into lines
 * below the card title, scrolling by lines, the focus moving between links and form controls,
 * the form values (inputs, selects, checkboxes, radios, postfields) and the images still to be
 * fetched.
 */
public final class PageRenderer {

    /**
     * Focus highlight colour; drawSelected receives it for every piece of the focused group.
     */
    private static final int FOCUS_COLOR = 0x003c7fb1;
    private static final int TITLE_COLOR = 0x00ffffff;
    private static final int MARGIN = 2;

    /** True while the page is not a WML card (the error page or raw tokens), see WmlPage.hasFocusItem. */
    public boolean showFocus;
    /** The drawable items of the page, in page order. */
    public Vector items = new Vector();

    private WmlPage page;
    private Vector content = new Vector(); // items and the ListRecord structure, in page order
    private String cardTitle;
    private Vector targets = new Vector(); // ListRecord link/form target per group
    private Vector postfields = new Vector(); // ListRecord postfields of all groups
    private Vector images = new Vector(); // LabelWidgets whose picture is still to be fetched
    private int requestedImages;

    // layout: per line its pieces, their x positions and the line height
    private Vector lineItems = new Vector();
    private Vector lineXs = new Vector();
    private Vector lineHeights = new Vector();
    private Vector focusOrder = new Vector(); // group ids in page order
    private int top;
    private int maxTop;
    private int focusGroup = -1;
    private String shownUrl; // the URL last laid out

    public PageRenderer(WmlPage page) {
        this.page = page;
    }

    public final void clearContent() {
        content.removeAllElements();
        items.removeAllElements();
        targets.removeAllElements();
        postfields.removeAllElements();
        images.removeAllElements();
        requestedImages = 0;
        cardTitle = null;
        showFocus = false;
    }

    /** Takes the converted items; plain Strings (the raw tokens when conversion failed) are shown one per line. */
    public final void setContent(Vector source) {
        boolean card = false;
        for (int i = 0; i < source.size(); i++) {
            Object o = source.elementAt(i);
            if (o instanceof String) {
                // Raw tokens get group -1 and are not selectable, so they never join focusOrder or
                // take the focus.
                ColoredTextItem text = new ColoredTextItem((String) o, false, -1, 0, (byte) 0, AppState.fontHeight + 2);
                content.addElement(text);
                items.addElement(text);
                // A break after every token puts each token on its own line.
                ListRecord br = new ListRecord();
                br.type = WmlParser.BREAK;
                // Breaks go only into content, never into items, so items holds drawable widgets
                // alone.
                content.addElement(br);
            } else if (o instanceof ListRecord) {
                ListRecord r = (ListRecord) o;
                content.addElement(r);
                if (r.type == WmlParser.TITLE) {
                    // Only the first TITLE becomes the card title; any TITLE at all marks the page
                    // as a card.
                    if (!card)
                        cardTitle = r.label;
                    card = true;
                } else if (r.type == WmlParser.POSTFIELD) {
                    // Postfields are kept apart from the links and matched to their submit by code
                    // in getTargetName.
                    postfields.addElement(r);
                } else if (r.type != WmlParser.BREAK) {
                    // Every other non-break record is a link or form target, looked up by its code
                    // in target().
                    targets.addElement(r);
                }
            } else {
                content.addElement(o);
                items.addElement(o);
                if (o instanceof LabelWidget)
                    images.addElement(o);
            }
        }
        showFocus = !card;
    }

    /**
     * Lays a new page out from its start, with the focus on the first control in view; a reload of
     * the page shown (same URL, as the home portal's periodic one) keeps its scroll and focus.
     */
    public final void layout() {
        // A new URL starts at the first line with no focus; a reload of the same URL keeps top and
        // focusGroup for doLayout.
        String url = page.resolveUrl("#"); // the URL of the page being loaded
        if (!url.equals(shownUrl)) {
            top = 0;
            focusGroup = -1;
        }
        shownUrl = url;
        doLayout();
        // focusOrder never holds -1, so a new page always picks a focus here, as does a reload
        // whose focused control is gone.
        if (!focusOrder.contains(new Integer(focusGroup))) {
            focusGroup = -1;
            focusFirstVisible();
        }
    }

    private void doLayout() {
        lineItems.removeAllElements();
        lineXs.removeAllElements();
        lineHeights.removeAllElements();
        focusOrder.removeAllElements();
        int width = page.viewWidth - 6; // the scroll bar takes the right edge
        // The default line height; a taller widget on the line raises it to its own height plus 4.
        int rowHeight = AppState.fontHeight + 4;
        Vector pieces = new Vector();
        Vector xs = new Vector();
        int x = MARGIN;
        int height = rowHeight;
        for (int i = 0; i < content.size(); i++) {
            Object o = content.elementAt(i);
            if (o instanceof ListRecord) {
                if (((ListRecord) o).type == WmlParser.BREAK) {
                    endLine(pieces, xs, height);
                    pieces = new Vector();
                    xs = new Vector();
                    x = MARGIN;
                    height = rowHeight;
                }
                continue;
            }
            Widget2 w = (Widget2) o;
            if (w instanceof ColoredTextItem) {
                ColoredTextItem item = (ColoredTextItem) w;
                String text = item.getText();
                int fit = fitChars(text, width - x);
                // Nothing fits after the pieces already on the line, so the text starts a fresh
                // line and is measured again from the margin.
                if (fit == 0 && x > MARGIN) {
                    endLine(pieces, xs, height);
                    pieces = new Vector();
                    xs = new Vector();
                    x = MARGIN;
                    height = rowHeight;
                    fit = fitChars(text, width - x);
                }
                if (fit == text.length()) {
                    place(pieces, xs, item, x);
                    x += item.getWidth();
                    continue;
                }
                // At the margin at least one character is placed, so a character wider than the
                // line cannot stall the loop.
                if (fit == 0)
                    fit = 1;
                place(pieces, xs, piece(item, text.substring(0, fit)), x);
                // The rest goes on full lines; the last one stays open for what follows.
                Vector wrapped = page.wrapText(text.substring(fit), width - MARGIN);
                for (int j = 0; j < wrapped.size(); j++) {
                    // Each wrapped line closes the one before it; the first closed line keeps the
                    // height it had grown to.
                    endLine(pieces, xs, height);
                    pieces = new Vector();
                    xs = new Vector();
                    height = rowHeight;
                    ColoredTextItem rest = piece(item, (String) wrapped.elementAt(j));
                    place(pieces, xs, rest, MARGIN);
                    x = MARGIN + rest.getWidth();
                }
            } else {
                // A widget wraps only when the line already holds something, so one wider than the
                // view still gets a line of its own.
                if (x > MARGIN && x + w.getWidth() > width) {
                    endLine(pieces, xs, height);
                    pieces = new Vector();
                    xs = new Vector();
                    x = MARGIN;
                    height = rowHeight;
                }
                place(pieces, xs, w, x);
                // Widgets are followed by a 2-pixel gap; text pieces are not.
                x += w.getWidth() + 2;
                if (w.getHeight() + 4 > height)
                    height = w.getHeight() + 4;
            }
        }
        // Trailing pieces close the last line, and an empty page still gets one line, so
        // lineHeight(0) is always valid after layout.
        if (pieces.size() > 0 || lineItems.size() == 0)
            endLine(pieces, xs, height);
        // The last top line is the one from which the rest of the page just fills the view.
        int available = page.viewHeight - page.topOffset;
        maxTop = lineItems.size() - 1;
        int sum = lineHeight(maxTop);
        while (maxTop > 0 && sum + lineHeight(maxTop - 1) <= available) {
            maxTop--;
            sum += lineHeight(maxTop);
        }
        // Keeps top valid when the page got shorter or the view taller since the last layout.
        if (top > maxTop)
            top = maxTop;
    }

    private void place(Vector pieces, Vector xs, Widget2 w, int x) {
        pieces.addElement(w);
        xs.addElement(new Integer(x));
        // Only selectable widgets with a group take focus; a group split over pieces or lines is
        // listed once, at its first piece.
        if (w.selected && w.groupId >= 0 && !focusOrder.contains(new Integer(w.groupId)))
            focusOrder.addElement(new Integer(w.groupId));
    }

    private void endLine(Vector pieces, Vector xs, int height) {
        lineItems.addElement(pieces);
        lineXs.addElement(xs);
        lineHeights.addElement(new Integer(height));
    }

    private static ColoredTextItem piece(ColoredTextItem item, String text) {
        // The piece keeps selected, groupId and index, so a wrapped link stays one focus group
        // over all its lines.
        ColoredTextItem p = new ColoredTextItem(text, item.selected, item.groupId, item.index, (byte) 0, item.getHeight());
        p.color = item.color;
        return p;
    }

    /** How many leading characters of text fit into width. */
    private static int fitChars(String text, int width) {
        int n = 0;
        // Returns 0 when even the first character is wider than width, or when width is negative.
        while (n < text.length() && AppState.baseFont.substringWidth(text, 0, n + 1) <= width)
            n++;
        return n;
    }

    private int lineHeight(int line) {
        return ((Integer) lineHeights.elementAt(line)).intValue();
    }

    private int lastVisibleLine() {
        int available = page.viewHeight - page.topOffset;
        int line = top;
        int sum = lineHeight(line);
        // The result is never less than top, even if the top line alone is taller than the view.
        while (line + 1 < lineItems.size() && sum + lineHeight(line + 1) <= available) {
            line++;
            sum += lineHeight(line);
        }
        return line;
    }

    private int firstLineOf(int group) {
        for (int i = 0; i < lineItems.size(); i++) {
            Vector pieces = (Vector) lineItems.elementAt(i);
            for (int j = 0; j < pieces.size(); j++) {
                Widget2 w = (Widget2) pieces.elementAt(j);
                if (w.selected && w.groupId == group)
                    return i;
            }
        }
        return -1;
    }

    private int lastLineOf(int group) {
        for (int i = lineItems.size() - 1; i >= 0; i--) {
            Vector pieces = (Vector) lineItems.elementAt(i);
            for (int j = 0; j < pieces.size(); j++) {
                Widget2 w = (Widget2) pieces.elementAt(j);
                if (w.selected && w.groupId == group)
                    return i;
            }
        }
        return -1;
    }

    /** A group is visible while one of its lines is in the view. */
    public final boolean isVisibleCode(int code) {
        if (code < 0 || lineItems.size() == 0)
            return false;
        int first = firstLineOf(code);
        // A group counts as visible even when only part of it is in view, as long as it starts at
        // or before the last visible line and ends at or after top.
        return first >= 0 && first <= lastVisibleLine() && lastLineOf(code) >= top;
    }

    private void focusFirstVisible() {
        for (int i = 0; i < focusOrder.size(); i++) {
            int g = ((Integer) focusOrder.elementAt(i)).intValue();
            if (isVisibleCode(g)) {
                focusGroup = g;
                return;
            }
        }
    }

    private void focusLastVisible() {
        for (int i = focusOrder.size() - 1; i >= 0; i--) {
            int g = ((Integer) focusOrder.elementAt(i)).intValue();
            if (isVisibleCode(g)) {
                focusGroup = g;
                return;
            }
        }
    }

    /** Down key: the next control in view takes the focus, else the page scrolls one line. */
    public final void focusNext() {
        if (lineItems.size() == 0)
            return;
        int index = focusOrder.indexOf(new Integer(focusGroup));
        // With no focus, or a focus out of view, the first control in view takes it; if that
        // changes nothing, the page scrolls instead.
        if (index < 0 || !isVisibleCode(focusGroup)) {
            // A focus out of view moves to the first control in view, if there is one.
            int old = focusGroup;
            focusFirstVisible();
            if (focusGroup != old)
                return;
        } else if (index + 1 < focusOrder.size()) {
            int next = ((Integer) focusOrder.elementAt(index + 1)).intValue();
            if (isVisibleCode(next)) {
                focusGroup = next;
                // A control cut at the bottom is scrolled fully into view.
                while (lastLineOf(next) > lastVisibleLine() && top < maxTop)
                    top++;
                return;
            }
        }
        // index still refers to the focus before this scroll.
        if (top < maxTop) {
            top++;
            // A control the line scrolled into view takes the focus at once; so does the first in view
            // when the focused one scrolled out.
            if (!isVisibleCode(focusGroup))
                focusFirstVisible();
            else if (index >= 0 && index + 1 < focusOrder.size()) {
                int next = ((Integer) focusOrder.elementAt(index + 1)).intValue();
                if (isVisibleCode(next))
                    focusGroup = next;
            }
        }
    }

    /** Up key: the previous control in view takes the focus, else the page scrolls one line; true at the top. */
    public final boolean isBusyState() {
        if (lineItems.size() == 0)
            return true;
        int index = focusOrder.indexOf(new Integer(focusGroup));
        // The mirror of focusNext, moving to the last control in view.
        if (index < 0 || !isVisibleCode(focusGroup)) {
            int old = focusGroup;
            focusLastVisible();
            if (focusGroup != old)
                return false;
        } else if (index > 0) {
            int previous = ((Integer) focusOrder.elementAt(index - 1)).intValue();
            if (isVisibleCode(previous)) {
                focusGroup = previous;
                // Scrolls up until the previous control's first line is the top line.
                while (firstLineOf(previous) < top && top > 0)
                    top--;
                return false;
            }
        }
        if (top > 0) {
            top--;
            if (!isVisibleCode(focusGroup))
                focusLastVisible();
            else if (index > 0) {
                int previous = ((Integer) focusOrder.elementAt(index - 1)).intValue();
                if (isVisibleCode(previous))
                    focusGroup = previous;
            }
            return false;
        }
        // True only with nothing above to focus or scroll to; an empty layout also returns true.
        return true;
    }

    /** Left key: one view up; true when already at the top. */
    public final boolean canScroll() {
        if (top == 0)
            return true;
        int lines = lastVisibleLine() - top + 1;
        top = top - lines < 0 ? 0 : top - lines;
        if (!isVisibleCode(focusGroup))
            focusFirstVisible();
        return false;
    }

    /** Right key: one view down. */
    public final void focusPrevious() {
        if (lineItems.size() == 0)
            return;
        int lines = lastVisibleLine() - top + 1;
        // Clamped to maxTop, so the last page shows as full a view as possible.
        top = top + lines > maxTop ? maxTop : top + lines;
        if (!isVisibleCode(focusGroup))
            focusFirstVisible();
    }

    /** One line down (pointer). */
    public final void scrollDown() {
        if (top < maxTop)
            top++;
    }

    /** One line up (pointer). */
    public final void reset() {
        if (top > 0)
            top--;
    }

    /** The scroll bar position plus one: the number of the first line in view. */
    public final int getContentHeight() {
        return top + 1;
    }

    /** The number of laid-out lines (at least one). */
    public final int getScrollPosition() {
        return lineItems.size() == 0 ? 1 : lineItems.size();
    }

    /** True while no page content has been set. */
    public final boolean isBusy() {
        return items.size() == 0;
    }

    /** A tap on a control in view focuses it. */
    public final boolean handlePointer(int px, int py) {
        if (lineItems.size() == 0)
            return false;
        // Lines are hit-tested from topOffset downward, adding each visible line's height.
        int y = page.topOffset;
        int last = lastVisibleLine();
        for (int i = top; i <= last; i++) {
            int h = lineHeight(i);
            if (py >= y && py < y + h) {
                Vector pieces = (Vector) lineItems.elementAt(i);
                Vector xs = (Vector) lineXs.elementAt(i);
                for (int j = 0; j < pieces.size(); j++) {
                    Widget2 w = (Widget2) pieces.elementAt(j);
                    int x = ((Integer) xs.elementAt(j)).intValue();
                    // A control is hit for px in [x, x + width) on the tapped line; only controls
                    // with a group can be focused.
                    if (w.selected && w.groupId >= 0 && px >= x && px < x + w.getWidth()) {
                        focusGroup = w.groupId;
                        return true;
                    }
                }
                // A tap on a line but off every control ends the search there.
                return false;
            }
            y += h;
        }
        return false;
    }

    public final void paint(Graphics g, boolean focus) {
        if (cardTitle != null && cardTitle.length() > 0) {
            g.setColor(TITLE_COLOR);
            // The title is drawn at the top of the view whatever the scroll; lines begin below it
            // at topOffset.
            g.drawString(cardTitle, page.viewWidth / 2, 1, Graphics.TOP | Graphics.HCENTER);
        }
        if (lineItems.size() == 0)
            return;
        int y = page.topOffset;
        // A line that starts above viewHeight is drawn even when it runs past the bottom.
        for (int i = top; i < lineItems.size() && y < page.viewHeight; i++) {
            int h = lineHeight(i);
            Vector pieces = (Vector) lineItems.elementAt(i);
            Vector xs = (Vector) lineXs.elementAt(i);
            for (int j = 0; j < pieces.size(); j++) {
                Widget2 w = (Widget2) pieces.elementAt(j);
                int x = ((Integer) xs.elementAt(j)).intValue();
                // Pieces are centred vertically: a 16-pixel widget on a 24-pixel line is drawn 4
                // pixels down.
                int wy = y + (h - w.getHeight()) / 2;
                // Every piece of the focused group is highlighted, so a wrapped link is marked on
                // all its lines.
                if (focus && w.selected && w.groupId >= 0 && w.groupId == focusGroup)
                    w.drawSelected(x, wy, focusGroup, FOCUS_COLOR, g);
                else
                    w.draw(x, wy, g);
            }
            y += h;
        }
    }

    /** The next picture to fetch, or null when all were asked for. */
    public final String getLinkHref() {
        if (requestedImages < images.size())
            return ((LabelWidget) images.elementAt(requestedImages++)).getLabel();
        return null;
    }

    /** The picture of the last image asked for by getLinkHref. */
    public final void addImage(Image image) {
        if (requestedImages == 0 || requestedImages > images.size())
            return;
        ((LabelWidget) images.elementAt(requestedImages - 1)).setImage(image);
        // A picture changes its widget's size; doLayout keeps top and focusGroup, with top clamped
        // to the new maxTop.
        doLayout();
    }

    /** The text of the page, a line break for each break of the page. */
    public final String getTitle() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < content.size(); i++) {
            Object o = content.elementAt(i);
            if (o instanceof ColoredTextItem) {
                sb.append(((ColoredTextItem) o).getText());
            } else if (o instanceof ListRecord && ((ListRecord) o).type == WmlParser.BREAK) {
                // Runs of breaks give a single newline, and a leading break gives none.
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
                    sb.append('\n');
            }
        }
        return sb.toString().trim();
    }

    private Widget2 focusedWidget() {
        if (focusGroup < 0)
            return null;
        for (int i = 0; i < items.size(); i++) {
            Widget2 w = (Widget2) items.elementAt(i);
            // items holds the unsplit widgets, so a wrapped text yields its whole original item,
            // not a piece.
            if (w.selected && w.groupId == focusGroup)
                return w;
        }
        return null;
    }

    private ListRecord target(int group) {
        for (int i = 0; i < targets.size(); i++) {
            ListRecord r = (ListRecord) targets.elementAt(i);
            if (r.code == group)
                return r;
        }
        return null;
    }

    /**
     * The focused control: its label is the link target, or the control kind (text, password,
     * option, checkbox, radio, submit) for form controls. A prev anchor gets code -1, so it yields
     * no link.
     */
    public final ListRecord getFocusedItem() {
        Widget2 w = focusedWidget();
        if (w == null)
            return null;
        ListRecord r = new ListRecord();
        r.type = w.align;
        r.code = focusGroup;
        if (w instanceof FormField) {
            // Lowercased and trimmed so the kind compares the same as in valueOf.
            r.label = ((FormField) w).type.toLowerCase().trim();
        } else if (w instanceof ComboBox) {
            r.label = "option";
        } else {
            ListRecord t = target(focusGroup);
            // A missing target yields no link either.
            if (t == null || t.type == WmlParser.PREV) {
                r.code = -1;
                r.label = "";
            } else if (t.type == WmlParser.FORM) {
                r.label = "submit";
            } else {
                // Form variables are replaced with the values they hold at the moment the link is
                // taken.
                r.label = substitute(t.label);
            }
        }
        return r;
    }

    /** The value a form variable has now: the text of an input, the chosen option, a checked box. */
    private String valueOf(String name) {
        for (int i = 0; i < items.size(); i++) {
            Object o = items.elementAt(i);
            if (o instanceof FormField) {
                FormField f = (FormField) o;
                if (!f.name.equals(name))
                    continue;
                String type = f.type.toLowerCase().trim();
                if (type.equals("checkbox")) {
                    // An unchecked box or an unselected radio is passed over and the search
                    // continues with the next field of that name.
                    if (f.checked)
                        return f.getCaption();
                } else if (type.equals("radio")) {
                    if (f.selected2)
                        return f.getCaption();
                } else {
                    return f.getCaption();
                }
            } else if (o instanceof ComboBox && ((ComboBox) o).title.equals(name)) {
                // A select is matched by its title as the variable name.
                return ((ComboBox) o).getSelectedValue();
            }
        }
        // Unknown names and unset boxes or radios give an empty value.
        return "";
    }

    /** Replaces $(name), $(name:e) and $name with the current form values. */
    private String substitute(String s) {
        // Null and strings without '$' are returned unchanged.
        if (s == null || s.indexOf('$') < 0)
            return s;
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        while (pos < s.length()) {
            char c = s.charAt(pos);
            // A '$' at the very end is copied as is.
            if (c != '$' || pos + 1 >= s.length()) {
                sb.append(c);
                pos++;
                continue;
            }
            // "$$" gives one literal '$'.
            if (s.charAt(pos + 1) == '$') {
                sb.append('$');
                pos += 2;
                continue;
            }
            String name;
            if (s.charAt(pos + 1) == '(') {
                // Without a closing ')' the '$' is copied literally and what follows is read as
                // text.
                int end = s.indexOf(')', pos);
                if (end < 0) {
                    sb.append(c);
                    pos++;
                    continue;
                }
                name = s.substring(pos + 2, end);
                pos = end + 1;
                // A ':' suffix is dropped; the value is inserted the same way whatever the suffix.
                if (name.indexOf(':') >= 0)
                    name = name.substring(0, name.indexOf(':'));
            } else {
                int end = pos + 1;
                // A bare name runs over letters, digits and '_': "$user-x" takes the value of
                // "user" and keeps "-x".
                while (end < s.length() && (Character.isDigit(s.charAt(end)) || Character.isLowerCase(s.charAt(end))
                        || Character.isUpperCase(s.charAt(end)) || s.charAt(end) == '_'))
                    end++;
                name = s.substring(pos + 1, end);
                pos = end;
            }
            sb.append(valueOf(name));
        }
        return sb.toString();
    }

    /** InputScreen's text for the focused text or password input. */
    public final void setFocusTarget(String text) {
        Widget2 w = focusedWidget();
        if (w instanceof FormField)
            ((FormField) w).setCaption(text);
    }

    /** The current text of the focused input. */
    public final String getFocusedText() {
        Widget2 w = focusedWidget();
        if (w instanceof FormField)
            return ((FormField) w).getCaption();
        return "";
    }

    /** The body posted by the focused submit: its postfields as name=value pairs joined by '&'. */
    public final String getTargetName() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < postfields.size(); i++) {
            ListRecord r = (ListRecord) postfields.elementAt(i);
            // Only the postfields of the focused submit's group are sent.
            if (r.code != focusGroup)
                continue;
            // Each label is "name=value"; the name is copied as is, while the value is substituted
            // and then URL-encoded.
            int eq = r.label.indexOf('=');
            if (sb.length() > 0)
                sb.append('&');
            sb.append(r.label.substring(0, eq)).append('=').append(UrlUtils.encodeUrl(substitute(r.label.substring(eq + 1))));
        }
        return sb.toString();
    }

    /** The href of the focused submit. */
    public final String getTargetUrl() {
        ListRecord t = target(focusGroup);
        return t == null ? "" : substitute(t.label);
    }

    /** Toggles the focused checkbox. */
    public final void scrollToTop() {
        Widget2 w = focusedWidget();
        if (w instanceof FormField)
            ((FormField) w).checked = !((FormField) w).checked;
    }

    /** Selects the focused radio button and clears the others of its name. */
    public final void scrollToBottom() {
        Widget2 w = focusedWidget();
        if (!(w instanceof FormField))
            return;
        FormField radio = (FormField) w;
        for (int i = 0; i < items.size(); i++) {
            Object o = items.elementAt(i);
            // Radios are grouped by name; all of that name are cleared before the focused one is
            // set.
            if (o instanceof FormField && ((FormField) o).name.equals(radio.name)
                    && ((FormField) o).type.toLowerCase().trim().equals("radio"))
                ((FormField) o).selected2 = false;
        }
        radio.selected2 = true;
    }

    /** The option texts of the focused select. */
    public final String[] getLinkUrls() {
        Widget2 w = focusedWidget();
        // An empty array when the focus is not on a select.
        return w instanceof ComboBox ? ((ComboBox) w).getItems() : new String[0];
    }

    /** The option values of the focused select. */
    public final String[] getInputNames() {
        Widget2 w = focusedWidget();
        return w instanceof ComboBox ? ((ComboBox) w).getValues() : new String[0];
    }

    /** The chosen option of the focused select. */
    public final int getTotalWidth() {
        Widget2 w = focusedWidget();
        // 0 when the focus is not on a select.
        return w instanceof ComboBox ? ((ComboBox) w).getSelectedIndex() : 0;
    }

    /** Where the focused control is drawn, in view coordinates. */
    public final Rect getViewState() {
        int y = page.topOffset;
        int line = focusGroup >= 0 ? firstLineOf(focusGroup) : -1;
        if (line >= 0) {
            // y is moved from the top line to the control's first line; a control above the view
            // gets a y above topOffset.
            for (int i = top; i < line; i++)
                y += lineHeight(i);
            for (int i = line; i < top; i++)
                y -= lineHeight(i);
            Vector pieces = (Vector) lineItems.elementAt(line);
            Vector xs = (Vector) lineXs.elementAt(line);
            for (int j = 0; j < pieces.size(); j++) {
                Widget2 w = (Widget2) pieces.elementAt(j);
                if (w.selected && w.groupId == focusGroup) {
                    int h = lineHeight(line);
                    return new Rect(((Integer) xs.elementAt(j)).intValue(), y + (h - w.getHeight()) / 2, w.getWidth(), w.getHeight());
                }
            }
        }
        // With no focus, or no laid-out line for it, a full-width row at the top of the view is
        // returned.
        return new Rect(0, y, page.viewWidth, AppState.fontHeight);
    }

    /** Applies the option OptionList chose (AppState.pendingTitle) to the focused select. */
    public final void relayout() {
        Widget2 w = focusedWidget();
        if (w instanceof ComboBox && AppState.pendingTitle != null) {
            // pendingTitle holds the chosen index as decimal text; an index outside the options is
            // ignored.
            int index = Integer.parseInt(AppState.pendingTitle);
            if (index >= 0 && index < ((ComboBox) w).getItems().length)
                ((ComboBox) w).setSelectedIndex(index);
        }
    }
}
