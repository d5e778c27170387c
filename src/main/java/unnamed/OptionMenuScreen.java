/*
 * Shows a titled message with optional choice boxes and soft keys. onEnter builds the title bar,
 * the soft-key bar and, for layout type 1, a button bar; it wraps the message and each option into
 * screen-width lines and sets the scroll bounds. paint draws the lines from offsetY and records
 * where each option box lands. onResult turns key events into scrolling, selection moves, confirm
 * or dismissal, and handlePointerPressed picks an option from the recorded positions. Scroll and
 * selection changes set bScroll so the next paintOverlay repaints the content.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OptionMenuScreen extends StockPage
{
    private StatusBar statusBar;
    private SoftKeyBar softKeyBar;
    private String leftLabel;
    private String msg = null;
    private String rightLabel;
    private final int lineHeight;
    private String[] lines;
    private String title;
    private StockPage listener;
    private ButtonBar scrollBar;
    private boolean bScroll = false;
    private String[] optionTexts;
    private String[][] optionLabels;
    private int offsetY;
    private final int defaultY;
    private int selectedIndex;
    private int minOffsetY;
    private PhoneRegisterScreen baseScreen;
    private int[][] optionAreas;
    private boolean flagTwo;

    /**
     * Message-only form: optionTexts stays null, so no option boxes are drawn.
     */
    public OptionMenuScreen(String title, String msg, StockPage listener, String leftLabel, String rightLabel)
    {
        super(3064);
        // Row pitch is the font height plus 5 pixels, for example 17 for a 12-pixel font, and it
        // is used both for drawing and for each scroll step.
        this.lineHeight = AppState.fontHeight + 5;
        // Text starts just below the title bar, and this is also the highest value scrolling lets
        // offsetY reach.
        this.defaultY = AppState.navButtonA.height;
        this.selectedIndex = 0;
        this.msg = msg;
        this.title = title;
        this.listener = listener;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
    }

    public OptionMenuScreen(String title, String msg, String[] items, StockPage listener, String leftLabel, String rightLabel)
    {
        super(3064);
        this.lineHeight = AppState.fontHeight + 5;
        this.defaultY = AppState.navButtonA.height;
        this.selectedIndex = 0;
        this.msg = msg;
        this.optionTexts = items;
        this.title = title;
        this.listener = listener;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
    }

    /**
     * When this is set, the up and down keys move the selected option instead of scrolling, the
     * 1004/1005 keys scroll instead, and confirm passes selectedIndex to sendSmsToCarrier.
     */
    public final void setSelectionListener(PhoneRegisterScreen screen)
    {
        this.baseScreen = screen;
    }

    public final void onEnter()
    {
        // Crear el contenedor del titulo (navButtonA)
        this.statusBar = new StatusBar(AppState.navButtonA, this.title, false);
        this.addChild(this.statusBar);
        
        // Crear contenedor de leftsoft y rightSoft (navButtonB)
        this.softKeyBar = new SoftKeyBar(1000, AppState.navButtonB, this.leftLabel, this.rightLabel);
        // The bar posts events numbered from 1000, which onResult reads as 1002 to 1008.
        this.addAndActivateChild(this.softKeyBar);
        
        // Crear barra de botones (navButtonS)
        if (AppState.layoutType == 1) {
            this.scrollBar = new ButtonBar(AppState.navButtonS, 7000);
            this.addChild(this.scrollBar);
        }

        // Wrapping runs only while msg is still set or no lines exist yet. msg is cleared
        // afterwards, so a second onEnter keeps the first result. A null message still yields an
        // empty array, so later reads of lines.length work.
        if (this.msg != null || this.lines == null)
        {
            String msg = this.msg;
            OptionMenuScreen base = this;

            if (msg != null)
            {
                // The trailing newline forces the last line out, since a line is stored only on a
                // newline or when the next character would not fit.
                msg = new StringBuffer(String.valueOf(msg)).append("\n").toString();

                // partir el texto en lineas que caben en el ancho de pantalla
                Font font = AppState.baseFont;
                Vector lines = new Vector();
                int lastLineEnd = 0;
                int pixelWidthCount = 0;
                for (int i = 0; i < msg.length(); i++)
                {
                    char letter = msg.charAt(i);
                    if (letter != '\r')
                    {
                        int pixelWidth = font.charWidth(letter);
                        // Example: with 8-pixel characters on a 100-pixel screen, twelve
                        // characters sum to 96 and the thirteenth would make 104, so the first
                        // twelve become a line.
                        if (letter == '\n' || pixelWidthCount + pixelWidth > AppState.screenWidth)
                        {
                            // procesamos lineas "extras"
                            String extraLine;
                            // A carriage return is skipped when measuring but stays in the
                            // substring, so one trailing carriage return is cut off here.
                            if ((extraLine = msg.substring(lastLineEnd, i)).endsWith("\r"))
                                extraLine = extraLine.substring(0, extraLine.length() - 1);
                            lines.addElement(extraLine);

                            lastLineEnd = i;
                            if (letter == '\n')
                            {
                                lastLineEnd++;
                            }
                            else
                            {
                                // Stepping back makes the loop's i++ revisit the character that
                                // did not fit, so that character opens the next line with a zero
                                // width count.
                                i--;
                            }
                            pixelWidthCount = 0;
                        }
                        else
                        {
                            pixelWidthCount += pixelWidth;
                        }
                    }
                }

                msg.substring(0, msg.length() - 1);

                base.lines = new String[lines.size()];

                for (int i = 0; i < base.lines.length; i++)
                    base.lines[i] = (String) lines.elementAt(i);

            } else {
                base.lines = new String[0];
            }

            this.msg = null;
        }

        // optionAmount counts every drawn row: the message lines plus each wrapped line of every
        // option.
        int optionAmount = this.lines.length;
        if (this.optionTexts != null)
        {
            optionLabels = new String[optionTexts.length][];
            
            for (int i = 0; i < optionTexts.length; i++)
            {
                optionLabels[i] = wrapText(optionTexts[i]);
                optionAmount += this.optionLabels[i].length;
            }
            // Clearing optionTexts makes the option wrapping happen once.
            optionTexts = null;
        }

        this.offsetY = this.defaultY;
        // The lowest offset lets the last row scroll up to the top of the text area. For example,
        // defaultY 20, five rows and 17-pixel lines give 20 - 4*17 = -48.
        this.minOffsetY = this.defaultY - (optionAmount - 1) * this.lineHeight;
    }

    /**
     * Wraps the same way as onEnter, but lines break 15 pixels short of the screen width because
     * labels are drawn at x 15, after the check box. A null string gives an empty array.
     */
    private static String[] wrapText(String msg)
    {
        int pixelWidthCount = 0;

        if (msg != null)
        {
            msg = new StringBuffer(String.valueOf(msg)).append("\n").toString();

            Font font = AppState.baseFont;
            Vector lines = new Vector();
            int lastLineEnd = 0;

            for (int i = 0; i < msg.length(); i++)
            {
                char letter = msg.charAt(i);
                if (letter != '\r')
                {
                    int pixelWidth = font.charWidth(letter);
                    if (letter == '\n' || pixelWidthCount + pixelWidth > AppState.screenWidth - 15)
                    {
                        // procesamos lineas "extras"
                        String extraLine;
                        if ((extraLine = msg.substring(lastLineEnd, i)).endsWith("\r"))
                            extraLine = extraLine.substring(0, extraLine.length() - 1);
                        lines.addElement(extraLine);
                        lastLineEnd = i;
                        if (letter == '\n')
                        {
                            lastLineEnd++;
                        }
                        else
                        {
                            i--;
                        }
                        pixelWidthCount = 0;
                    }
                    else
                    {
                        pixelWidthCount += pixelWidth;
                    }
                }
            }

            msg.substring(0, msg.length() - 1);

            String[] etc = new String[lines.size()];
            for (int i = 0; i < etc.length; i++)
                etc[i] = (String) lines.elementAt(i);

            return etc;
        }
        else
        {
            return new String[0];
        }
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        // The clip and black fill cover only the band below the title and above the soft-key and
        // button bars, less 5 pixels, so scrolled text never draws over those bars.
        g.setClip(0, this.defaultY, AppState.screenWidth, AppState.screenHeight - this.defaultY - AppState.navButtonB.height - AppState.navButtonS.height - 5);
        g.setColor(0);
        g.fillRect(0, this.defaultY, AppState.screenWidth, AppState.screenHeight - this.defaultY - AppState.navButtonB.height - AppState.navButtonS.height - 5);
        // 16777215 is 0xFFFFFF, white text. Anchor 20 is TOP | LEFT.
        g.setColor(16777215);
        int drawY = this.offsetY;
        int overflow = 0;

        int i;
        for (i = 0; i < this.lines.length; i++)
        {
            g.drawString(this.lines[i], 0, drawY, 20);

            // Drawing stops after the first row whose next y passes the screen height, and
            // overflow then also suppresses the options.
            if ((drawY += this.lineHeight) > AppState.screenHeight)
            {
                overflow = 1;
                break;
            }
        }

        // Option boxes are laid out afresh on every paint that reaches them. flagTwo is false
        // while optionAreas is rebuilt, and handlePointerPressed reads the areas only when it is
        // true.
        if (this.optionLabels != null && overflow == 0)
        {
            this.flagTwo = false;
            this.optionAreas = null;
            this.optionAreas = new int[this.optionLabels.length][4];

            for (i = 0; i < this.optionLabels.length; i++)
            {
                g.setColor(16777215);
                if (i == this.selectedIndex)
                {
                    g.setColor(16776960);
                    // (fontHeight - 10) >> 1 centres the 10-pixel box in the row, for example 3
                    // pixels down for a 16-pixel font. The selected box gets a yellow (0xFFFF00)
                    // 7x7 fill inset by 2.
                    g.fillRect(2, drawY + (AppState.fontHeight - 10 >> 1) + 2, 7, 7);
                }

                g.drawRect(0, drawY + (AppState.fontHeight - 10 >> 1), 10, 10);
                // Each entry is the {x, y, width, height} of the box; the pointer test uses only y
                // and height.
                this.optionAreas[i][0] = 0;
                this.optionAreas[i][1] = drawY + (AppState.fontHeight - 10 >> 1);
                this.optionAreas[i][2] = 10;
                this.optionAreas[i][3] = 10;

                for (int j = 0; j < this.optionLabels[i].length; j++)
                {
                    g.drawString(this.optionLabels[i][j], 15, drawY, 20);

                    if ((drawY += this.lineHeight) > AppState.screenHeight)
                    {
                        overflow = 1;
                        break;
                    }
                }

                // The inner break leaves only the label loop, so this ends the option loop too.
                if (overflow != 0)
                    break;
            }

            this.flagTwo = true;
        }
    }

    public final void paintOverlay(Graphics g)
    {
        // The whole content is repainted only when a scroll or selection change is pending, and
        // the flag is cleared first.
        if (this.bScroll)
        {
            this.bScroll = false;
            this.paint(g);
        }
        super.paintOverlay(g);
    }

    private void scrollUp()
    {
        // Moves the text down one row, never past the defaultY start.
        if (this.offsetY < this.defaultY)
        {
            this.offsetY += this.lineHeight;
            this.bScroll = true;
        }
    }

    private void scrollDown()
    {
        // Moves the text up one row while offsetY is still above minOffsetY.
        if (this.offsetY > this.minOffsetY)
        {
            this.offsetY -= this.lineHeight;
            this.bScroll = true;
        }
    }

    public final void onResult(Message msg)
    {
        // 1006 and 1007 go to the confirm branch at the end, and 1008 dismisses. Each direction
        // accepts both the soft-key bar code (100x) and the button bar code (700x).
        if (msg.getType() != 1007 && msg.getType() != 1006)
        {
            if (msg.getType() == 1008)
            {
                // An empty right label disables this key. Otherwise the listener gets 6008 before
                // the screen is removed.
                if (this.rightLabel.length() == 0)
                    return;
                if (this.listener != null)
                {
                    this.listener.onResult(new Message(6008, 0, this));
                }
                this.canvas.removeScene(this, true);
            }
            else if ((msg.getType() == 1002 || msg.getType() == 7002))
            {
                if (this.baseScreen == null)
                {
                    this.scrollUp();
                    return;
                }

                // At the first option, or with no options, the key does nothing.
                if (this.optionLabels != null && this.selectedIndex > 0)
                {
                    this.selectedIndex--;
                    this.bScroll = true;
                    return;
                }
            }
            else if ((msg.getType() == 1003 || msg.getType() == 7003))
            {
                if (this.baseScreen == null)
                {
                    this.scrollDown();
                    return;
                }
                if (this.optionLabels != null && this.selectedIndex < this.optionLabels.length - 1)
                {
                    this.selectedIndex++;
                    this.bScroll = true;
                    return;
                }
            }
            else if ((msg.getType() == 1004 || msg.getType() == 7004))
            {
                if (this.baseScreen != null)
                {
                    this.scrollUp();
                    return;
                }
            }
            else if ((msg.getType() == 1005 || msg.getType() == 7005))
            {
                if (this.baseScreen != null)
                {
                    this.scrollDown();
                    return;
                }
            }

        }
        else
        {
            // An empty left label disables confirm. When both baseScreen and listener are set,
            // both branches run.
            if (this.leftLabel.length() == 0)
                return;
            if (this.baseScreen != null)
            {
                this.baseScreen.sendSmsToCarrier(this.selectedIndex);
                this.canvas.removeScene(this, true);
            }
            if (this.listener != null)
            {
                this.listener.onResult(new Message(6007, 0, this));
                this.canvas.removeScene(this, true);
            }
        }
    }

    /**
     * Only the vertical band of each 10-pixel box is tested, so a press at any x on that band
     * selects the option. The areas come from the last paint.
     */
    public final void handlePointerPressed(int x, int y)
    {
        super.handlePointerPressed(x, y);
        if (this.flagTwo && this.optionAreas != null)
        {
            for (int i = 0; i < this.optionAreas.length; i++)
            {
                if (y >= this.optionAreas[i][1] && y <= this.optionAreas[i][1] + this.optionAreas[i][3])
                {
                    this.selectedIndex = i;
                    return;
                }
            }
        }
    }
}
