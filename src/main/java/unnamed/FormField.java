/*
 * Draws one form input in a larger layout: a text or password box, a submit button, a checkbox or
 * a radio button, chosen by the type string compared ignoring case and surrounding spaces. draw
 * paints the normal look and drawSelected the highlighted look in a given colour. Both take the
 * first two arguments as x and y, and use a height fixed at the font height read at construction.
 * setCaption stores the label and, for text-like types, a visible copy trimmed to fit size pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FormField extends Widget2 {
    public String name = "", type = "";
    public String placeholder = "";
    private String  caption = "";

    /**
     * Width in pixels of a text or password box, and side length of a checkbox square or radio
     * circle.
     */
    public int size = 0;
    /**
     * checked decides whether a checkbox shows its tick; selected2 decides whether a radio circle
     * is filled.
     */
    public boolean checked = false, selected2 = false;
    private int captionWidth = 0;
    private  int height;

    /**
     * Visible copy of the caption for text and password types, cut so its width is at most size.
     */
    private String text = "";

    public FormField(boolean z, int index, int flipState) {
        super(true, index, flipState,(byte)4);
        height = AppState.fontHeight;
    }

     public final void draw(int col_y,int  command_y,Graphics g) {
        if(type.toLowerCase().trim().equals("text")||type.toLowerCase().trim().equals("password")){
            g.setColor(139,139,139);
            g.drawRect(col_y,command_y,size,height);
            g.setColor(super.color);
            if(text!=null){
                if(type.toLowerCase().trim().equals("password")){
                    // Password text is drawn as one asterisk per character, so only its length
                    // shows.
                    int i = text.length();
                    StringBuffer sb = new StringBuffer();
                    for(int j=0;j<i;j++){
                        sb.append("*");
                    }
                    g.drawString(sb.toString(),col_y+2,command_y,Graphics.LEFT|Graphics.TOP);
                }else{
                    g.drawString(text,col_y+2,command_y,Graphics.LEFT|Graphics.TOP);
                }
            }
        }else if(type.toLowerCase().trim().equals("submit")){
            g.setColor(11382189);
            g.fillRect(col_y,command_y,captionWidth,height);
            g.setColor(100,100,100);
            g.drawRect(col_y,command_y,captionWidth,height);
            g.setColor(0);
            g.drawString(caption,col_y,command_y,Graphics.LEFT|Graphics.TOP);
        }else if(type.toLowerCase().trim().equals("checkbox")){
            g.setColor(super.color);
            // (fontHeight - size) / 2 centres the square in the text line; font height 16 and size
            // 10 put its top 3 pixels below y.
            g.drawRect(col_y,command_y+((AppState.fontHeight-size)/2),size,size);
            if(checked){
                FormField.drawCross(g,col_y + size / 2, command_y +((AppState.fontHeight-size)/2)+ size/2, size / 2);
            }
        }else if(type.toLowerCase().trim().equals("radio")){
            g.setColor(super.color);
            g.drawArc(col_y,command_y+((AppState.fontHeight-size)/2),size,size,0,360);
            if(selected2){
                 // The dot is inset 2 pixels on every side, so it is size - 4 across.
                 g.fillArc(col_y + 2, command_y + 2+((AppState.fontHeight-size)/2), size - 4, size - 4, 0, 360);
            }
        }
    }

    public final void drawSelected(int col_y, int command_y, int len, int colorUnSelected , Graphics g) {
        if(type.toLowerCase().trim().equals("text")||type.toLowerCase().trim().equals("password")){
            g.setColor(139,139,139);
            g.drawRect(col_y,command_y,size,height);
            g.setColor(colorUnSelected);
            g.fillRect(col_y,command_y,size,height);
            // Text is black on a white (0xFFFFFF) highlight and white on any other highlight
            // colour.
            if (colorUnSelected == 16777215) {
                g.setColor(0);
            } else {
                g.setColor(16777215);
            }
            if(text!=null){
                if(type.toLowerCase().trim().equals("password")){
                    int i = text.length();
                    StringBuffer sb = new StringBuffer();
                    for(int j=0;j<i;j++){
                        sb.append("*");
                    }
                    g.drawString(sb.toString(),col_y+2,command_y,Graphics.LEFT|Graphics.TOP);
                }else{
                    g.drawString(text,col_y+2,command_y,Graphics.LEFT|Graphics.TOP);
                }
            }
        }else if(type.toLowerCase().trim().equals("submit")){
            g.setColor(colorUnSelected);
            // Width here is the character count times the wide-character width, not the measured
            // captionWidth used by draw.
            g.fillRect(col_y,command_y,(caption.length()*AppState.chineseCharWidth),height);
            if(colorUnSelected==16777215){
                g.setColor(0);
            }else{
                g.setColor(16777215);
            }
            g.drawString(caption,col_y,command_y,Graphics.LEFT|Graphics.TOP);
        }else if(type.toLowerCase().trim().equals("checkbox")){
            // On a white highlight the outline turns black; on any other highlight it takes the
            // highlight colour itself.
            if (colorUnSelected == 16777215) {
                g.setColor(0);
            } else {
                g.setColor(colorUnSelected);
            }
            g.drawRect(col_y,command_y+((AppState.fontHeight-size)/2),size,size);
            if(checked){
                FormField.drawCross(g,col_y + size / 2, command_y +((AppState.fontHeight-size)/2)+ size/2, size / 2);
            }
        }else if(type.toLowerCase().trim().equals("radio")){
            if (colorUnSelected == 16777215) {
                g.setColor(0);
            } else {
                g.setColor(colorUnSelected);
            }
            g.drawArc(col_y,command_y+((AppState.fontHeight-size)/2),size,size,0,360);
            if(selected2){
                 g.fillArc(col_y + 2, command_y + 2 +((AppState.fontHeight-size)/2), size - 4, size - 4, 0, 360);
            }
        }
    }

     /**
      * Draws a tick centred on x, y: a short stroke down to the lower middle, then a longer stroke
      * up to the right, each drawn twice one pixel apart to make it two pixels thick.
      */
     private static void drawCross(Graphics g, int x, int y, int halfSize) {
        g.drawLine((x - halfSize) + 2, y, (x - 2), (y + halfSize) - 2);
        g.drawLine((x - halfSize) + 3, y, (x - 1), (y + halfSize) - 2);
        g.drawLine((x - 2), (y + halfSize) - 2, (x + halfSize) - 2, (y - halfSize) + 3);
        g.drawLine((x - 1), (y + halfSize) - 2, (x + halfSize) - 2, (y - halfSize) + 4);
     }

    public final void setCaption(String cap){

        // A null caption is ignored and leaves the previous caption, width and text untouched.
        if(cap==null){
            return;
        }
        caption = cap;
        if(caption!=null&&caption.length()>0){
            captionWidth = AppState.baseFont.stringWidth(caption);
        }
        // An empty caption replaces caption but keeps the old captionWidth and text.
        if(caption.length()>0){
            if(type.toLowerCase().trim().equals("text")||type.toLowerCase().trim().equals("password")){
                text = caption;
                // Drops one character from the end until the text fits; with size 40 and 8-pixel
                // characters, a seven-character caption is trimmed to five.
                while(AppState.baseFont.stringWidth(text)>size){
                    text = text.substring(0,text.length()-1);
                }
            }
        }

    }

    public final String getCaption() {
        return caption;
    }

    public final int getWidth() {
		return size;
	}
    public final int getHeight() {
		return height;
	}

}
