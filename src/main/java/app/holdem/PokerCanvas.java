package app.holdem;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/** Canvas base with double buffered drawing, multi-tap text input and slide transitions.

 ######
 ## drawText()
 The important part here is the drawText function.
 It draws text from an image containing all the letters that may occur in the text.
 Characters missing from the image are drawn as '?'.

 The font image holds 22 characters per row in two rows, in the order of the characters table.


 ######
 ## drawButton()
 - draws a button with a given width and text

 ######
 ## drawLabel()
 - draws a label in a rounded box at a given position


 */
public class PokerCanvas extends Canvas {

    // double buffered drawing
    private boolean     dirty           = true;
    private Image       buffer          = null;


    // multi-tap text input
    private int tapIndex = 0;
    private boolean inputEnabled = true;
    /**
     * Indexed by digit key code minus KEY_NUM0. Each group ends with its own digit, so repeated
     * taps reach the number before wrapping back to the first letter.
     */
    private String[] tapLetters = {" -_0", ".:?@1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
    /**
     * Glyph order in the font image: index % 22 is the column and index / 22 the row. The 44
     * entries fill exactly two rows of 22, and '?' sits at index 6.
     */
    private String characters  =  ".:/-_*?@0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    protected  long lastKeyTime = 0;
    protected  int lastKeyCode = 0;
    protected   boolean             silent                  = false;
    protected   boolean             vibrateEnabled          = true;


    protected   Graphics            graphics                =   null;

    protected   boolean             running                 =   true;

    /**  current screen width    */
    protected   int                 width, height;
    /**  design area, in design coordinates */
    protected   int                 designWidth     = 100, designHeight = 100;
    /**  true if the screen is at least 176 pixels wide */
    protected   boolean             wideScreen      = true;

    /**  the owning MIDlet    */
    protected   Poker                 game;

    // state shared with the animation thread
    /**  current screen   */
    protected   int                 currentTarget   = 1;
    /**  argument of the current screen */
    protected   int                 currentArg      = 1;
    /**  resized or updated large Canvas. */
    protected   boolean             needsRepaint    = false;
    /**  slide position, 1..151 */
    protected   int                 slidePos        = 1;
    /**  0 = idle, 1 = closing over the screen, -1 = opening again */
    protected   int                 slideState      = 0;
    /**  after the next complete slide close this will open */
    protected   int                 pendingTarget   = 0;
    /**  argument of the pending screen */
    protected   int                 pendingArg      = 0;

    /**  features a full graphics buffer, and animate thread. */
    protected PokerCanvas( Poker _m ) {

        // ui
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);

        game = _m;

        if ( graphics == null ) {
            width = getWidth();
            height = getHeight();

            buffer = Image.createImage( width, height );

            // prep for using buffer, since not always called
            graphics    = buffer.getGraphics();
        }
        else {
            width   = buffer.getWidth();
            height = buffer.getHeight();
        }

        //check if is wide resolution
        if ( width < 176) {
            // Same 176 px threshold as sizeChanged, so both paths classify the screen the same
            // way.
            wideScreen    = false;
        }else{
            wideScreen = true;
        }

        needsRepaint    = true;

        // slide animation thread
        new AnimationThread(this);

        // start repaint loop
        new RepaintThread(this);
    }



    /**
     * Convenience method for handling user input of a text.
     * @param text      the text to edit
     * @param clearLast true: replace the last character, false: append
     * @param key       the character code to add, or -8 to delete the last character
     * @param maxLength the maximum length of the text
     * @return the edited text
     *
     */


    protected static String editText(String text, boolean clearLast, int key, int maxLength){
        // Positive keys are characters and -8 deletes. Any other value returns the text unchanged.
        if(key > 0){
            //append or replace at the end
            if(clearLast){
                // Replacing needs an existing last character. Text already longer than maxLength
                // is left as is.
                if(text.length() > 0 && text.length() <= maxLength){
                    text = text.substring(0, text.length()-1) + String.valueOf((char) key);
                }

            }else{
                if(text.length() < maxLength){
                    text+= String.valueOf((char) key);
                }
            }
        }else if(key == -8 && text.length() > 0){
            // Delete on empty text returns the empty text.
            text = text.substring(0, text.length()-1);
        }
        return text;
    }





    /**
     * Handles generic key input, translates to custom internal menu commands, including multi-tap letters.
     * @param keycode F1,F2 and arrow keys
     */


    protected void keyPressed( int keycode ) {

        // map vendor key names to the standard negative key codes
        String keyString = getKeyName(keycode);
        // 0 means no known key name matched, so the raw key code is kept.
        int key = 0;

        if(keyString.startsWith("UP") || keyString.startsWith("NAVI-UP") ){
            key = -1;
        }
        if(keyString.startsWith("DOWN") || keyString.startsWith("NAVI-DOWN")){
            key = -2;
        }
        if(keyString.startsWith("LEFT") || keyString.startsWith("NAVI-LEFT")){
            key = -3;
        }
        if(keyString.startsWith("RIGHT") || keyString.startsWith("NAVI-RIGHT")){
            key = -4;
        }
        if(keyString.startsWith("SELECT") || keyString.startsWith("NAVI-CENTER")){
            key = -5;
        }
        if(keyString.startsWith("CLEAR")){
            key = -8;
        }
        if(keyString.startsWith("SOFT1") || keyString.startsWith("Softkey 1") ){
            key = -6; //ok
        }
        if(keyString.startsWith("SOFT2") || keyString.startsWith("Softkey 4")){
            key = -7; //cancel
        }
        keycode = key != 0?key:keycode;

        //value fixes
        if(keycode == -6){ //soft key 1 = select
            // Soft key 1 is folded into select, so onCharInput never receives -6.
            keycode = -5;
        }
        // Soft key 2 and the backspace character (8) both become -8, the delete code editText
        // handles.
        if(keycode == -7 || keycode == 8){ //cancel = delete
            keycode = -8;
        }

        int charInput = keycode;
        boolean replaceLast = false;
        //handle reappearing characters
        if(keycode >= KEY_NUM0 && keycode <= KEY_NUM9){ //number
            // A same-digit press within 1000 ms advances through that key's group and replaces the
            // last character. Pressing 2 quickly three times gives A, B, C, a fourth gives '2',
            // and a fifth wraps to 'A'.
            if(System.currentTimeMillis() - this.lastKeyTime  < 1000 && this.lastKeyCode == keycode){
                this.tapIndex++;
                if(this.tapIndex >= tapLetters[keycode-KEY_NUM0].length()){
                    this.tapIndex = 0;
                }
                replaceLast = true;
            }else{
                this.tapIndex = 0;
            }
            charInput = this.tapLetters[keycode-KEY_NUM0].charAt(this.tapIndex);
        }
        // Updated for every key, so any other key in between starts a fresh tap sequence.
        this.lastKeyTime = System.currentTimeMillis();
        this.lastKeyCode = keycode;

        // input can be disabled
        if(this.inputEnabled == true){
            // The tap state above still advances while input is disabled.
            this.onCharInput(charInput, replaceLast);
        }

    }



    /**  called for continuous pressing. */
    protected void keyRepeated(int i) {
    }

    public void pointerPressed(int x, int y) {
        // local override
    }




    /*
    +-----------------------------------------------------------------------------------+
    |  Handles orientation changes, and initiates our double buffered graphics.         |
    +-----------------------------------------------------------------------------------+
     */

    /**  recreates the back buffer for the new screen size.  */

    @Override
    protected void sizeChanged(int w, int h) {

        // An unchanged size keeps the existing buffer and its contents.
        if(this.width == w && this.height == h) return;
        this.width = w;
        this.height = h;
        //prepare for double buffering
        this.buffer = Image.createImage(this.width, this.height);
        this.graphics = this.buffer.getGraphics();
        //define if it is a wide screen device
        if(this.width < 176){
            this.wideScreen = false;
        }else{
            this.wideScreen = true;
        }

        needsRepaint = true;
    }

    /*
    +-----------------------------------------------------------------------------------+
    | Copies the back buffer to the screen.
    +-----------------------------------------------------------------------------------+
     */

    protected void paint(Graphics g) {

        if(this.buffer != null){
            g.drawImage(this.buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
        }else if(this.graphics == null){
            // Without a buffer, the drawing helpers render directly to the screen Graphics passed
            // in here.
            this.graphics = g;
        }
        // Set after every paint; isDirty and resetDirty read and clear it.
        dirty = true;

    }

    /**  update hook for subclasses. */
    protected synchronized void onIdle() {}

    /**  character input hook for subclasses. */
    protected void onCharInput(int i, boolean b) { }

    /**  shows messages starting with "instant_" as an alert. */
    public void handleMessage(String command) {

        if (command.startsWith("instant_")) {
            // 8 is the length of "instant_", so the rest of the command is used as title and text.
            String msg = command.substring(8);
            Display.getDisplay(game).setCurrent(new Alert(
                    msg, msg, null, AlertType.ERROR));
        }
    }

    /**  connection state hook for subclasses. */
    protected void onConnectionChanged( boolean connected ) {}

    /*
    +-----------------------------------------------------------------------------------+
    | Helpers -- may be better to keep them all here.  [sleep, loadRecord, uiAlert, ..]
    +-----------------------------------------------------------------------------------+
     */

    /**  milliseconds wait. */
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        }
        catch(Exception e){
            // ignore early-alive: SecurityException + IllegalArgumentException
        }
    }

    /**  draws a scrollable selection list. */
    protected final void drawList(int left, int top, int width, int height,
                                  ListView list, Image font) {

        if (list == null) return;

        // Row height in pixels is one glyph row (half the font image) plus 3. A 20 px high font
        // image gives 13.
        int tspacing = (font.getHeight() / 2 + 3);
        // Height converted to pixels, minus one row and 2 px, divided by row height. Design height
        // 50 on a 200 px screen with 13 px rows gives (100-13-2)/13 = 6.
        list.visibleRows = (height * this.height / this.designHeight - tspacing - 2) / tspacing;

        if (width > 20) {
            setColor(255, 255, 0);

            fillRoundRect(left + width - 4, top + 3 + (height-tspacing) *
                    (list.topRow-1) / Math.max(1, list.rows.length - list.visibleRows), 3, 10, 2);

            // topRow and selected are 1-based, so rows are read at i-1. The inclusive bound can
            // draw visibleRows+1 rows.
            for (int i=list.topRow;
                 i<=Math.min(list.rows.length, list.topRow+list.visibleRows); i++) {

                if (i == list.selected) {

                    setColor(200, 40, 40);
                    // Pixel offsets are converted back to design units, because the rect helpers
                    // scale again.
                    fillRoundRect(left + 2, top + (6 + (i-list.topRow)*tspacing) * this.designHeight / this.height, width-8, tspacing*this.designHeight/this.height, 4);
                    setColor(0, 0, 0);
                    drawRoundRect(left + 2, top + (6 + (i-list.topRow)*tspacing) * this.designHeight / this.height, width-8, tspacing*this.designHeight/this.height, 4);
                }

                drawText(left + 2, top  + (6 + (i-list.topRow)*tspacing) * this.designHeight / this.height, width-12, list.rows[i-1][list.column], font, 0);
            }
        }
    }

    /**  draws a text wrapped into lines, with a scroll bar for long texts. */

    protected final void drawWrappedText(int left,
                                         int top, int width, int height, Message message,
                                         Image font) {

        // The font image is 22 glyphs wide and 2 glyphs high.
        int charWidth = font.getWidth()/22;
        int charHeight = font.getHeight()/2;
        int lineSpacing = charHeight+ 2;
        // Narrower advance for these glyph widths, matching the offset drawText subtracts, so
        // wrapped lines fit what is drawn.
        switch(charWidth){
            case 8:
                charWidth -=2;
                break;
            case 10:
                charWidth -=2;
                break;
            case 15:
                charWidth -=4;
                break;
            default:
                break;
        }
        // Width 80 on a 176 px screen with 8 px glyphs (advance 6): (140-10)/6 = 21 columns.
        int columns		= (width * this.width / this.designWidth -  10)/charWidth;
        int rows 		= (height * this.height / this.designHeight - 14)/ lineSpacing;


        // Wrapped lines are cached in message.lines. Later calls, even after a resize, reuse
        // them without rewrapping.
        if (message.lines == null) { //create the content in an array of lines
            StringBuffer buff =  new StringBuffer();
            int begin = 0;
            int rindex = 0;

            while(begin < message.text.length()){
                // Breaks at the last space at or before index columns, unless the rest fits on
                // the line. A '|' in that window overrides it and forces a line break.
                rindex = message.text.length() - begin <= columns ? -1 : message.text.substring(begin).lastIndexOf(' ', columns);
                if(message.text.substring(begin).lastIndexOf('|', columns) != -1){
                    rindex =  message.text.substring(begin).lastIndexOf('|', columns);
                }
                int skip = 1;
                // No usable break point, so the line is cut hard at columns characters or at the
                // end of the text, with no space to skip.
                if(rindex == -1 || rindex == 0){
                    rindex = Math.min(columns, message.text.length() - begin);
                    skip = 0;
                }
                String lastWord = message.text.substring(begin, begin + rindex).trim();
                buff.append(lastWord+"|");
                begin += rindex + skip; //skip the space
            }
            // The buffer ends with '|', so split yields an empty last element. The loops below
            // therefore use lines.length-1.
            message.lines = split(buff.toString(),"|");
        }

        // message.topRow is the 1-based scroll row, clamped to at least 1.
        int topRow = Math.max(1, Math.min(message.topRow, message.lines.length - rows - 1));

        // Written back so later scrolling starts from the clamped row.
        message.topRow = topRow;

        // The scroll thumb appears only when the lines exceed the visible rows.
        if (message.lines.length-1 > rows) {

            setColor(255, 255, 0);
            fillRoundRect(left + width - 4, top + 3 + (height - 10) * topRow /
                    (message.lines.length - height/lineSpacing),
                    3, // width
                    10, // height
                    2); // corners
        }

        for (int i = topRow;
             i <= Math.min(message.lines.length-1, topRow+rows); i++) {

            // 5 px and 10 px margins are expressed in design units for the scaled helpers.
            drawText(left + 5*this.designWidth/this.width, top +
                (9 + (i - topRow) * lineSpacing) * this.designHeight / this.height,
                width - 10*this.designWidth/this.width, message.lines[i-1], font, 0);
        }


    }

    /**  draws a button. */
    protected final void drawButton(int x, int y, int buttonWidth,
                                    String text, boolean active,
                                    Image font) {

        setColor(200, 200, 200);

        if (active) {
            setColor(255, 255, 255);
        }

        // Button height is one glyph row plus 5 px, converted to design units below.
        int h = (font.getHeight() / 2 + 5);
        fillRect(x, y, buttonWidth,  h*this.designHeight/this.height);

        setColor(0, 0, 0);
        drawRect(x, y, buttonWidth, h*this.designHeight/this.height);
        // The text starts one fifth of the button height from the top.
        drawText(x + 4*this.designWidth/this.width, y + h*this.designHeight/5/this.height, buttonWidth-10, text, font, 0);
    }

    /**  draws a label in a rounded box. */
    protected final void drawLabel(
        int left, int top, String text, boolean active, Image font, int hAlignment, boolean isSelection) {

        setColor(120, 20, 20);
        if (active) {
            setColor(200, 40, 40);
        }
        int charWidth = font.getWidth()/22;

        int h = (font.getHeight() / 2 + 5);

        switch(charWidth){
            case 8:
                charWidth -=1;
                break;
            case 10:
                charWidth -=2;
                break;
            case 15:
                charWidth -=4;
                break;
            default:
                break;
        }
        int offset = 0;

        // Box width in design units. "FOLD" with 8 px glyphs (advance 7) on a 176 px screen gives
        // (28+8)*100/176 = 20.
        int w = (text.length() * charWidth + 8)*this.designWidth/this.width;
        // left is the anchor point: the centre for HCENTER, the right edge for RIGHT.
        switch(hAlignment){
            case Graphics.HCENTER:
                left = left-w/2;
                break;
            case Graphics.RIGHT:
                left = left-w;
                break;
            default:
                break;
        }
        // Selection labels get a box only while active; other labels are always boxed.
        if(active || !isSelection){
            fillRoundRect(left, top, w, h*this.designHeight/this.height, 4);
            setColor(0, 0, 0);
            drawRoundRect(left, top, w,
                    h * this.designHeight / this.height, 4);
        }

        drawText(left + 3 * this.designWidth / this.width, top + (h * this.designHeight)/5 / this.height,
                 text.length() * charWidth, text, font, 0);
    }

    /**  Text is rastered using a font/characters graphic. */
    protected final void drawText(int x, int y, int maxWidth, String text, Image font, int hAlignment) {
        // x, y and maxWidth are design units. Widths and glyph offsets inside are pixels.
        try {
            if(text.length() > 0 && maxWidth > 0){
                int charWidth = font.getWidth()/22;
                int charHeight = font.getHeight()/2;


                //Font spacing customizing part ###
                int offset = 0;

                switch(charWidth){
                    case 8:
                        offset = 2;
                        break;
                    case 10:
                        offset = 2;
                        break;
                    case 15:
                        offset = 4;
                        break;
                    default:
                        break;
                }

                int textWidth 	= Math.min(maxWidth*this.width/this.designWidth, text.length()*(charWidth-offset));
                // First 1-based character drawn. Long text drops leading characters so the end
                // stays visible. maxWidth 50 on 176 px allows 88/6 = 14 glyphs, so for 20
                // characters drawing starts at 6.
                int maxChar 	= Math.max(1, text.length() - (maxWidth*this.width/this.designWidth) /(charWidth-offset));

                //Horizontal Text Alignment
                switch(hAlignment){
                    case Graphics.HCENTER:
                        // x is scaled to pixels before the pixel text width is subtracted.
                        x = x*this.width/this.designWidth -  textWidth/2;
                        break;
                    case Graphics.RIGHT:
                        x = x*this.width/this.designWidth -  textWidth;
                        break;
                    default:
                        x = x*this.width/this.designWidth; //LEFT
                        break;
                }

                // Any exception aborts the rest of the text silently, including a zero advance
                // when the font image is under 22 px wide.
                for (int i = maxChar; i <= text.length(); i++) {

                    // Filter Chars by table
                    char c = text.toUpperCase().toCharArray()[i-1];
                    // Text is upper-cased first because the table holds capital letters only.
                    int charIndex	= characters.indexOf(String.valueOf(c));

                    // characters missing from the table, except space, are drawn as '?'
                    if(c != ' ' && charIndex == -1){
                        charIndex = 6;
                    }
                    // Space has no glyph but still takes a slot, since _x derives from i.
                    if(charIndex == -1){
                        continue;
                    }
                    int _x = x + (i-maxChar)*(charWidth-offset);
                    int _y = y*this.height/this.designHeight;

                    //check the input values are within the screen?
                    if(_x > -(charWidth) && _x < this.width+charWidth && _y > -charHeight && _y < this.height + charHeight){
                        // Source cell from the table index: 'A' (18) is column 18, row 0. 'Z' (43)
                        // is column 21, row 1.
                        graphics.drawRegion(font, charIndex%22*charWidth, charIndex/22*charHeight, charWidth, charHeight, 0, _x, _y, Graphics.TOP|Graphics.LEFT);
                    }

                }

            }
        }
        catch(Exception ex){}
    }

    /**  set draw color. */

    protected final void setColor( int   rgb_r, int   rgb_g, int   rgb_b  ) {
        try {
            graphics.setColor( rgb_r, rgb_g, rgb_b );
        }
        catch(Exception ex){}
    }

    /**  draw filled rectangle - inline?  */
    protected final void fillRect(int x, int y, int w, int h) {
        try {
            // Design to pixel with truncation: x 10 on a 176 px wide screen becomes 17.
            graphics.fillRect(x * this.width / this.designWidth, y * this.height / this.designHeight, w * this.width / this.designWidth, h * this.height / this.designHeight);
        }
        catch(Exception ex){}
    }

    protected final void fillRoundRect(int x, int y, int w, int h, int corner) {
        try {
            // The corner arc uses the larger of the two axis scale factors.
            graphics.fillRoundRect(x * this.width / this.designWidth, y * this.height / this.designHeight, w * this.width / this.designWidth, h * this.height / this.designHeight, Math.max(corner * this.width / this.designWidth, corner * this.height / this.designHeight), Math.max(corner * this.width / this.designWidth, corner * this.height / this.designHeight));
        }
        catch(Exception ex){}
    }

    protected final void drawRoundRect(int x, int y, int w, int h, int corner) {
        try {
            graphics.drawRoundRect(x * this.width / this.designWidth, y * this.height / this.designHeight, w * this.width / this.designWidth, h * this.height / this.designHeight, Math.max(corner * this.width / this.designWidth, corner * this.height / this.designHeight), Math.max(corner * this.width / this.designWidth, corner * this.height / this.designHeight));
        }
        catch(Exception ex){}
    }

    /**  draw rectangle outline */
    protected final void drawRect(int x, int y, int w, int h) {
        try {
            graphics.drawRect(x * this.width / this.designWidth, y * this.height / this.designHeight, w * this.width / this.designWidth, h * this.height / this.designHeight);
        }
        catch(Exception ex){}
    }

    /**  draw line */
    protected final void drawLine(int left, int top, int w, int h) {
        try {
            graphics.drawLine(left * this.width / this.designWidth, top * this.height / this.designHeight, 100 * this.width / this.designWidth, h * this.height / this.designHeight);
        }
        catch(Exception ex){}
    }

    /**  draw loaded image */
    protected final void drawImage(Image image, int x, int y, int anchor) {
        try {
            graphics.drawImage(image, x * this.width / this.designWidth, y * this.height / this.designHeight, anchor);
        }
        catch(Exception ex){}
    }

    /**  rich popup alert. */
    protected final void showMessage(String text, int ms, Image font) {

        // Subclasses can clear or prepare the buffer before the popup is drawn over it.
        onReset(0);

        setColor(20, 20, 20);
        fillRoundRect(10, 30, 80, 40, 4);
        setColor(255, 0, 0);
        drawRoundRect(10, 30, 80, 40, 4);
        // Priority 1 shows the wrapped message from its first line.
        drawWrappedText(10, 30, 80,40, new Message(this, text, null, 1), font);
        // Flushes synchronously, so the popup is visible before the calling thread sleeps for ms.
        repaint();
        serviceRepaints();

        sleep(ms);
    }

    /*
    +-----------------------------------------------------------------------------------+
    | other supported methods - vibrate + openUrl + loadResourceBytes..
    +-----------------------------------------------------------------------------------+
     */

    /**  vibrate for 400 ms if vibration is enabled. */
    protected final void vibrate(int ms) {
        if (vibrateEnabled) {
            Display.getDisplay(game).vibrate(400);
        }
    }

    /**  read a resource file or asset. */
    protected final byte[] loadResourceBytes(String filename) {

        byte[] bytes = null;
        try {
            // Resources resolve under /bbs/res/.
            InputStream in = getClass().getResourceAsStream("/bbs/res/" + filename);

            // available() is taken as the full size. A missing resource ends in the catch and
            // returns null.
            bytes = new byte[in.available()];
            new DataInputStream(in).readFully(bytes);
            in.close();
        }
        catch (Exception e) {}
        return bytes;
    }

    /**  loads an image resource, or returns a 1x1 image if that fails. */
    protected static Image loadImage(String filename) {
        // The 1x1 fallback means callers never receive null.
        Image image = Image.createImage(1, 1);
        try {
            image = Image.createImage("/bbs/res/" + filename);
        }
        catch (Exception e) {
        }
        return image;
    }

    /**  request application manager to load url, then exit. */
    protected final boolean openUrl(String u) {
        try {

            game.platformRequest(u);
            // ExitThread disconnects and quits 4 s later. false is returned only when
            // platformRequest throws.
            new ExitThread(this);
            return true;
        }
        catch (Exception e) {}

        return false;
    }

    /**
     * Always returns at least one element: split("a|b|", "|") gives {"a","b",""}. The separator
     * must be non-empty, or the loop never advances.
     */
    public static String[] split(String original, String separator) {
        Vector nodes = new Vector();
        // Parse nodes into vector
        int index = original.indexOf(separator);
        while(index>=0) {
            nodes.addElement( original.substring(0, index) );
            original = original.substring(index+separator.length());
            index = original.indexOf(separator);
        }
        // Get the last node
        nodes.addElement( original );
        // Create split string array
        String[] result = new String[ nodes.size() ];
        if( nodes.size()>0 ) {
            for(int loop=0; loop<nodes.size(); loop++)
            {
                result[loop] = (String)nodes.elementAt(loop);
            }

        }
        nodes.removeAllElements();
        nodes.setSize(0);
        return result;
    }

    /**  plays a sound in its own thread after a delay, unless sounds are off. */
    protected final void playSound(String name, byte[] data, int offset) {
        // Nothing is created while silent, so no thread is started.
        if (!silent) {
            new SoundPlayer(this, name, data, offset);
        }
    }

    /**  screen state hook for subclasses. */
    protected void onStateChanged(int s) {}

    /**  reset hook, called before a popup message is drawn. */
    protected void onReset(int s) {}

    /**  starts a slide transition to the given screen unless one is running. */
    protected final boolean requestState(int newTarget,int newArg){
        boolean ok = false;
        // Requests made during a running slide are dropped, and false is returned.
        if (this.slideState == 0) {
            this.pendingTarget = newTarget;
            this.pendingArg 	= newArg;
            this.slideState  	= 1;
            ok = true;
        }
        return ok;
    }

    protected void showNotify()  {
        if (graphics == null) {
            repaint();
            onStateChanged(0);
            // 151 with state -1 starts an opening slide from fully closed.
            slidePos = 151; slideState = -1;
        }
    }


    /**  stores a value under the given key in the "Poker" record store. */
    protected static void saveRecord(String header, String saveString, boolean unused) {

        // The "Poker" store is opened, created if absent, for each call and closed afterwards.
        RecordStore store = RecordStoreUtil.openStore("Poker", true);
        RecordStoreUtil.writeRecord(header, saveString, store, true);
        RecordStoreUtil.closeStore(store);
    }

    protected static String loadRecord(String header, boolean unused) {
        String loadString = null;
        RecordStore store = RecordStoreUtil.openStore("Poker", true);
        loadString        = RecordStoreUtil.readRecord(header, store, true);
        RecordStoreUtil.closeStore(store);
        return loadString;
    }

    /**  accessors for the dirty flag. */
    static boolean isDirty(PokerCanvas canvas) {
        return canvas.dirty;
    }

    /**
     * Clears the flag and always returns false.
     */
    static boolean resetDirty(PokerCanvas canvas, boolean unused) {
        canvas.dirty = false;
        return false;
    }

}
