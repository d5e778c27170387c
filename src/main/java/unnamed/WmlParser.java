/*
 * Converts a WML or similar markup page in two passes. parse reads the whole stream and cuts it
 * into tag and text tokens. convert walks the tokens once, tracking the open link or form group,
 * bold depth, skipped-element depth and the select and do being read, and emits widgets and
 * ListRecord entries in page order. Group ids come from one counter: they tie a link's text,
 * images and postfields to its LINK, FORM or PREV record and give each input, select and do button
 * an id of its own. Entities are decoded and white space collapsed while text and attributes are
 * read, and no state is kept between calls.
 */
package unnamed;

import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a WML page (or the small HTML-like error page WmlPage builds) into tokens, and turns the
 * tokens into the display items of PageRenderer: Widget2 objects (ColoredTextItem text and links,
 * LabelWidget images, FormField inputs and buttons, ComboBox selects) in page order, with
 * ListRecord entries for the structure (line breaks, card title, link targets, postfields).
 * Only the first card of a deck is shown.
 */
public final class WmlParser {

    /** ListRecord types made by convert. */
    static final byte BREAK = 0;
    /**
     * TITLE carries the card title in label. LINK and FORM carry a target in label for the group
     * in code. POSTFIELD carries a name=value pair for its group, and PREV marks a back link.
     * BREAK has code -1.
     */
    static final byte TITLE = 1;
    static final byte LINK = 2;
    static final byte FORM = 3;
    static final byte POSTFIELD = 4;
    static final byte PREV = 5;

    /**
     * In convert, text inside a link group takes LINK_COLOR, text inside b or strong takes
     * BOLD_COLOR, and any other text takes TEXT_COLOR.
     */
    static final int TEXT_COLOR = 0x00adadad;
    static final int LINK_COLOR = 0x0066ccff;
    static final int BOLD_COLOR = 0x00ffffff;

    /**
     * Splits the text into tags ("<...>", quotes inside a tag respected) and text runs; comments
     * and declarations are dropped, and a whitespace-only run becomes a single space.
     */
    public final Vector parse(InputStreamReader reader) {
        Vector tokens = new Vector();
        StringBuffer sb = new StringBuffer();
        // The whole stream is read into memory first. A read error prints its trace, and parsing
        // goes on with the characters read so far.
        try {
            int c;
            while ((c = reader.read()) != -1) {
                sb.append((char) c);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String src = sb.toString();
        int pos = 0;
        int len = src.length();
        while (pos < len) {
            if (src.charAt(pos) == '<') {
                if (src.startsWith("<!--", pos)) {
                    // A comment with no closing "-->" discards the rest of the page.
                    int end = src.indexOf("-->", pos + 4);
                    pos = end < 0 ? len : end + 3;
                    continue;
                }
                int end = pos + 1;
                char quote = 0;
                // While inside quotes a '>' does not end the tag, so <go href="a>b"/> stays one
                // token.
                while (end < len) {
                    char ch = src.charAt(end);
                    if (quote != 0) {
                        if (ch == quote)
                            quote = 0;
                    } else if (ch == '"' || ch == '\'') {
                        quote = ch;
                    } else if (ch == '>') {
                        break;
                    }
                    end++;
                }
                // An unterminated tag runs to the end of the text, and pos becomes len+1, which
                // ends the loop.
                String tag = src.substring(pos, end < len ? end + 1 : len);
                pos = end + 1;
                // <?xml ...?> and <!DOCTYPE ...> carry nothing to show.
                if (tag.startsWith("<?") || tag.startsWith("<!"))
                    continue;
                tokens.addElement(tag);
            } else {
                // A text run extends to the next '<' or to the end.
                int end = src.indexOf('<', pos);
                if (end < 0)
                    end = len;
                String text = src.substring(pos, end);
                pos = end;
                // A run of white space only still separates the inline items around it.
                tokens.addElement(text.trim().length() > 0 ? text : " ");
            }
        }
        return tokens;
    }

    /**
     * Turns the tokens of parse into display items. Tags outside the supported set are skipped
     * with their text kept; the content of template, head and the cards after the first is
     * dropped.
     */
    public final Vector convert(Vector tokens) {
        Vector result = new Vector();
        // Every text item gets this row height.
        int rowHeight = AppState.fontHeight + 2;
        int group = -1; // the open link or form group, -1 outside one
        // One counter serves a, anchor, do, input and select, so ids are unique within one convert
        // call.
        int nextGroup = 0;
        boolean anchor = false; // the open group is an <anchor> (its target comes from <go>)
        boolean hasPostfields = false;
        String anchorHref = null;
        int bold = 0;
        int skip = 0; // depth of template/head elements whose content is not shown
        int cards = 0;
        // Starts true so that the leading spaces of the first text are trimmed.
        boolean lastBreak = true;
        // <select> being read
        ComboBox select = null;
        String selectValue = null;
        Vector optionLabels = null;
        Vector optionValues = null;
        String optionValue = null;
        StringBuffer optionText = null;
        int selectedOption = 0;
        // <do> being read
        FormField doButton = null;

        for (int i = 0; i < tokens.size(); i++) {
            String token = (String) tokens.elementAt(i);
            if (!token.startsWith("<")) {
                if (skip > 0)
                    continue;
                // Decoding comes before collapsing, so an &nbsp; (decoded to a plain space) merges
                // with the white space next to it.
                String text = collapse(decode(token));
                // Inside an option, text accumulates as its label. Other text inside a select is
                // dropped.
                if (optionText != null) {
                    optionText.append(text);
                    continue;
                }
                if (select != null)
                    continue;
                if (lastBreak)
                    text = trimStart(text);
                if (text.length() == 0)
                    continue;
                // Text inside a group is marked as part of that group's link.
                ColoredTextItem item = new ColoredTextItem(text, group >= 0, group, 0, (byte) 0, rowHeight);
                item.color = group >= 0 ? LINK_COLOR : (bold > 0 ? BOLD_COLOR : TEXT_COLOR);
                result.addElement(item);
                lastBreak = false;
                continue;
            }
            boolean end = token.startsWith("</");
            String name = tagName(token);
            Hashtable attrs = end ? null : attributes(token);

            if (name.equals("template") || name.equals("head")) {
                // Counts nesting, e.g. <head><meta/></head> goes 1 then back to 0. A self-closing
                // template or head never raises the count.
                if (end)
                    skip--;
                else if (!token.endsWith("/>"))
                    skip++;
                continue;
            }
            if (skip > 0)
                continue;
            // Empty elements: an end tag of one of these carries nothing.
            if (end && (name.equals("br") || name.equals("img") || name.equals("input") || name.equals("postfield")
                    || name.equals("go") || name.equals("prev")))
                continue;

            if (name.equals("card")) {
                // A second card start stops the whole conversion, so nothing after it is shown.
                if (end)
                    continue;
                cards++;
                if (cards > 1)
                    break;
                ListRecord title = new ListRecord();
                title.type = TITLE;
                // A card with no title attribute gets an empty title.
                title.label = attr(attrs, "title");
                result.addElement(title);
            } else if (name.equals("br")) {
                result.addElement(record(BREAK, -1, null));
                lastBreak = true;
            } else if (name.equals("p")) {
                // A paragraph starts and ends on a line of its own.
                if (!lastBreak) {
                    // Both <p> and </p> reach this branch; a break is added only when the line is
                    // not already at its start.
                    result.addElement(record(BREAK, -1, null));
                    lastBreak = true;
                }
            } else if (name.equals("b") || name.equals("strong")) {
                // An unmatched </b> at depth 0 leaves the depth at 0 instead of going negative.
                bold += end ? (bold > 0 ? -1 : 0) : 1;
            } else if (name.equals("a")) {
                if (end) {
                    group = -1;
                } else {
                    // An <a> emits its LINK at the opening tag, with an empty target when href is
                    // missing. Its closing tag makes later text plain.
                    group = nextGroup++;
                    anchor = false;
                    result.addElement(record(LINK, group, attr(attrs, "href")));
                }
            } else if (name.equals("anchor")) {
                if (end) {
                    // The record is emitted at the close because the target comes from an inner
                    // <go>. It is FORM when postfields were seen, LINK otherwise, and none at all
                    // after a <prev> has cleared the anchor flag.
                    if (group >= 0 && anchor)
                        result.addElement(record(hasPostfields ? FORM : LINK, group, anchorHref));
                    group = -1;
                    anchor = false;
                } else {
                    group = nextGroup++;
                    anchor = true;
                    hasPostfields = false;
                    // An anchor with no <go> still produces a LINK, with an empty target.
                    anchorHref = "";
                }
            } else if (name.equals("go")) {
                // A <go> sets the anchor's target, or else emits a FORM record for the open do
                // button; outside both it is ignored.
                if (anchor) {
                    anchorHref = attr(attrs, "href");
                } else if (doButton != null) {
                    result.addElement(record(FORM, doButton.groupId, attr(attrs, "href")));
                }
            } else if (name.equals("prev")) {
                if (anchor) {
                    result.addElement(record(PREV, group, null));
                    anchor = false; // no other target for this anchor
                }
            } else if (name.equals("postfield")) {
                // A postfield belongs to the open do button first, then to the open group; outside
                // both it is dropped.
                int owner = doButton != null ? doButton.groupId : group;
                if (owner >= 0) {
                    result.addElement(record(POSTFIELD, owner,
                            new StringBuffer(attr(attrs, "name")).append('=').append(attr(attrs, "value")).toString()));
                    // Only read when an anchor closes and reset when one opens, but also set by
                    // postfields of a do button.
                    hasPostfields = true;
                }
            } else if (name.equals("do")) {
                if (end) {
                    doButton = null;
                } else if (!"prev".equals(attr(attrs, "type"))) {
                    // A <do> with a <go> is shown as a button that submits its postfields.
                    doButton = new FormField(false, nextGroup++, 0);
                    // A <do type="prev"> makes no button. Any other do becomes a submit button
                    // with its own group.
                    doButton.type = "submit";
                    String label = attr(attrs, "label");
                    // The label falls back to the type, so <do type="accept"> with no label shows
                    // "accept".
                    doButton.setCaption(label.length() > 0 ? label : attr(attrs, "type"));
                    // The button always ends up on a line of its own: a break before it unless
                    // already at a line start, and one after it.
                    if (!lastBreak)
                        result.addElement(record(BREAK, -1, null));
                    result.addElement(doButton);
                    result.addElement(record(BREAK, -1, null));
                    lastBreak = true;
                    // A self-closing do has no children, so no <go> or postfield can attach to it.
                    if (token.endsWith("/>"))
                        doButton = null;
                }
            } else if (name.equals("img")) {
                // An image inside a link group joins that group. The icon comes from
                // WmlPage.getIconFor, and the src and alt are kept on the widget.
                LabelWidget image = new LabelWidget(group >= 0, group, 0, (byte) 1);
                String src = attr(attrs, "src");
                image.setImage(WmlPage.getIconFor(src));
                image.setLabel(src);
                image.hint = attr(attrs, "alt");
                result.addElement(image);
                lastBreak = false;
            } else if (name.equals("input")) {
                // Each input gets its own group id, not that of an enclosing link.
                FormField field = new FormField(false, nextGroup++, 0);
                String type = attr(attrs, "type").toLowerCase().trim();
                // A missing type attribute becomes "text".
                field.type = type.length() == 0 ? "text" : type;
                field.name = attr(attrs, "name");
                if (field.type.equals("checkbox") || field.type.equals("radio")) {
                    field.size = AppState.fontHeight - 4;
                    // Only the presence of checked counts; its value is ignored.
                    field.checked = attrs.containsKey("checked");
                    field.selected2 = field.checked;
                    field.setCaption(attr(attrs, "value"));
                } else {
                    int chars = 10;
                    try {
                        // A missing or non-numeric size keeps 10, because parseInt of "" throws.
                        chars = Integer.parseInt(attr(attrs, "size"));
                    } catch (Exception e) {
                    }
                    // With size="30" and digitWidth 8 the width is 244px; on a 240px screen it is
                    // capped at 220.
                    field.size = chars * AppState.digitWidth + 4;
                    if (field.size > AppState.screenWidth - 20)
                        field.size = AppState.screenWidth - 20;
                    field.setCaption(attr(attrs, "value"));
                }
                result.addElement(field);
                lastBreak = false;
            } else if (name.equals("select")) {
                if (end) {
                    // The last option has no following <option> tag to flush it, so the select end
                    // does that.
                    if (select != null && optionText != null) {
                        optionLabels.addElement(optionText.toString().trim());
                        optionValues.addElement(optionValue);
                        optionText = null;
                    }
                    // A select with no options is dropped.
                    if (select != null && optionLabels.size() > 0) {
                        select.setItems(optionLabels, optionValues);
                        select.setSelectedIndex(selectedOption);
                        result.addElement(select);
                        lastBreak = false;
                    }
                    select = null;
                } else {
                    // The select's value is kept so that a matching option can be preselected.
                    select = new ComboBox(false, nextGroup++, 0);
                    select.title = attr(attrs, "name");
                    selectValue = attr(attrs, "value");
                    select.value = selectValue;
                    optionLabels = new Vector();
                    optionValues = new Vector();
                    selectedOption = 0;
                }
            } else if (name.equals("option")) {
                // An option outside a select is ignored.
                if (select == null)
                    continue;
                // Both <option> and </option> flush the label gathered so far.
                if (optionText != null) {
                    optionLabels.addElement(optionText.toString().trim());
                    optionValues.addElement(optionValue);
                    optionText = null;
                }
                if (!end) {
                    optionValue = attr(attrs, "value");
                    // The index is that of the option being opened. A later match replaces an
                    // earlier one, so with value="b" and a second option marked selected, the
                    // later of the two wins.
                    if ((selectValue.length() > 0 && selectValue.equals(optionValue)) || attrs.containsKey("selected"))
                        selectedOption = optionLabels.size();
                    optionText = new StringBuffer();
                    // A self-closing option has no text, so it is stored at once with an empty
                    // label.
                    if (token.endsWith("/>")) {
                        optionLabels.addElement("");
                        optionValues.addElement(optionValue);
                        optionText = null;
                    }
                }
            }
            // wml, onevent, timer, setvar, noop, refresh, fieldset, font tags and the rest carry
            // nothing the renderer draws.
        }
        return result;
    }

    private static ListRecord record(byte type, int code, String label) {
        ListRecord r = new ListRecord();
        r.type = type;
        r.code = code;
        r.label = label;
        return r;
    }

    private static String tagName(String tag) {
        // The name starts after "<" or "</" and ends at white space, '/' or '>', so "<BR/>" gives
        // "br".
        int start = tag.startsWith("</") ? 2 : 1;
        int end = start;
        while (end < tag.length()) {
            char c = tag.charAt(end);
            if (c == ' ' || c == '/' || c == '>' || c == '\t' || c == '\r' || c == '\n')
                break;
            end++;
        }
        return tag.substring(start, end).toLowerCase();
    }

    /** Attribute names are lower-cased; values are entity-decoded. A bare name maps to "". */
    private static Hashtable attributes(String tag) {
        Hashtable attrs = new Hashtable();
        int len = tag.length();
        int pos = 1;
        // Skips the tag name so it is not read as an attribute.
        while (pos < len && " \t\r\n/>".indexOf(tag.charAt(pos)) < 0)
            pos++;
        while (pos < len) {
            // '/' and '>' count as separators here, so a closing "/>" is passed over.
            while (pos < len && " \t\r\n/>".indexOf(tag.charAt(pos)) >= 0)
                pos++;
            int start = pos;
            while (pos < len && " \t\r\n/>=".indexOf(tag.charAt(pos)) < 0)
                pos++;
            // Nothing left that forms a name, so parsing stops.
            if (pos == start)
                break;
            String key = tag.substring(start, pos).toLowerCase();
            String value = "";
            while (pos < len && (tag.charAt(pos) == ' ' || tag.charAt(pos) == '\t'))
                pos++;
            if (pos < len && tag.charAt(pos) == '=') {
                pos++;
                while (pos < len && (tag.charAt(pos) == ' ' || tag.charAt(pos) == '\t'))
                    pos++;
                if (pos < len && (tag.charAt(pos) == '"' || tag.charAt(pos) == '\'')) {
                    char quote = tag.charAt(pos);
                    // An unclosed quote takes the rest of the tag as the value.
                    int end = tag.indexOf(quote, pos + 1);
                    if (end < 0)
                        end = len;
                    value = tag.substring(pos + 1, end);
                    pos = end + 1;
                } else {
                    start = pos;
                    // An unquoted value stops at white space or '>' but not at '/', so href=a/b
                    // keeps "a/b".
                    while (pos < len && " \t\r\n>".indexOf(tag.charAt(pos)) < 0)
                        pos++;
                    value = tag.substring(start, pos);
                }
            }
            // A repeated attribute name keeps its last value.
            attrs.put(key, decode(value));
        }
        return attrs;
    }

    private static String attr(Hashtable attrs, String key) {
        String value = (String) attrs.get(key);
        // A missing attribute reads as "".
        return value == null ? "" : value;
    }

    /** Replaces the character entities WML pages use (&amp; &lt; &gt; &quot; &apos; &nbsp; &#n; &#xh;). */
    static String decode(String s) {
        if (s.indexOf('&') < 0)
            return s;
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        while (pos < s.length()) {
            char c = s.charAt(pos);
            int semi = c == '&' ? s.indexOf(';', pos) : -1;
            // An '&' with no ';' within 8 characters is kept as text, as in "a & b".
            if (semi < 0 || semi - pos > 8) {
                sb.append(c);
                pos++;
                continue;
            }
            String name = s.substring(pos + 1, semi);
            String value = null;
            if (name.equals("amp"))
                value = "&";
            else if (name.equals("lt"))
                value = "<";
            else if (name.equals("gt"))
                value = ">";
            else if (name.equals("quot"))
                value = "\"";
            else if (name.equals("apos"))
                value = "'";
            else if (name.equals("nbsp"))
                value = " ";
            else if (name.startsWith("#")) {
                try {
                    // Both &#65; and &#x41; give 'A'. A number that does not parse leaves the text
                    // unchanged.
                    int code = name.startsWith("#x") || name.startsWith("#X")
                            ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                    // The cast keeps only the low 16 bits of the number.
                    value = String.valueOf((char) code);
                } catch (Exception e) {
                }
            }
            // For an unknown name only the '&' is consumed and the scan goes on from the next
            // character, so "&copy;" comes out unchanged.
            if (value == null) {
                sb.append(c);
                pos++;
            } else {
                sb.append(value);
                pos = semi + 1;
            }
        }
        return sb.toString();
    }

    /** White space runs become one space, as WML shows text. */
    private static String collapse(String s) {
        StringBuffer sb = new StringBuffer();
        boolean space = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // "a \n\t b" becomes "a b".
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                if (!space)
                    sb.append(' ');
                space = true;
            } else {
                sb.append(c);
                space = false;
            }
        }
        return sb.toString();
    }

    private static String trimStart(String s) {
        int i = 0;
        // Only ' ' is trimmed, which is enough because collapse has already turned all white space
        // into spaces.
        while (i < s.length() && s.charAt(i) == ' ')
            i++;
        return s.substring(i);
    }
}
