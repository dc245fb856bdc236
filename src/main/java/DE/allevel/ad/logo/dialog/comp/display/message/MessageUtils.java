/*
 * Converts a message's display content between its forms: display models of placed elements,
 * rich-text message lines, binary message lines and element grids. It also maps device character
 * codes to the Unicode strings that are shown on screen. Most model-to-line and transfer methods
 * walk each row from left to right and step the column by each element's width, so a wide element
 * is handled once, at its leftmost cell. The transfer methods copy content between displays of
 * different sizes and drop elements that would cross the destination's right or bottom edge.
 * transferInfo also adapts character widths to the destination character set. The
 * special-character table is rebuilt on every call and feeds the lookup and replacement helpers.
 */
package DE.allevel.ad.logo.dialog.comp.display.message;

import DE.allevel.ad.logo.dialog.comp.display.AIDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.BarDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelPlain;
import DE.allevel.ad.logo.dialog.comp.display.NullDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.RectangleElementsDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.ScaleTimeDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SpecialCharacterDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SpecialDrawableDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.TextDisplayElement;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.MessageLineRTF;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Iterator;
import javax.swing.JOptionPane;

/**
 * Static helpers for converting message display models, message lines and
 * special characters.
 */
public abstract class MessageUtils
{

    /**
     * Device codes of the block characters; isSpecialDrawable tests against these five, and
     * getSpecialCharactersTable maps each to its displayed glyph.
     */
    public static final int SPECIAL_CHARBLOCK_FULL = 0xe4;

    public static final int SPECIAL_CHARBLOCK_TL = 0xe3;

    public static final int SPECIAL_CHARBLOCK_TR = 0xe2;

    public static final int SPECIAL_CHARBLOCK_BL = 0xe1;

    public static final int SPECIAL_CHARBLOCK_BR = 0xe0;

    /**
     * Returned by getDisplayElementTypeString for any element outside the five recognised kinds,
     * text elements included.
     */
    public static final String UNKNOWN_ELEMENT = "UnknownDisplayElementType";

    /**
     * Maps an element to its rich-text item name by testing the kinds in this order; a
     * ParameterItem is split further by isBlockParameter, so the first two names depend on the
     * parameter's type, not on the element's class.
     */
    public static String getDisplayElementTypeString(final DisplayElement e)
    {
        String ret = null;

         if(e instanceof ParameterItem)
        {
            if(isBlockParameter(e))
            {
                ret = "RTFMaxMessageParameterItem";
            }
            else
            {
                ret = "RTFMaxDataTimeItem";
            }
        }
        else if(e instanceof BarDisplayElement)
        {
            ret = "RTFMaxBarGraphItem";
        }
        else if(e instanceof AIDisplayElement)
        {
            ret = "RTFMaxAIFilterItem";
        }
        else if(e instanceof IONameDisplayElement)
        {
            ret = "RTFMaxIOStatusItem";
        }
        else if(e instanceof ScaleTimeDisplayElement)
        {
            ret = "RTFMaxTimeScale"; 
        }
        else
        {
            ret = UNKNOWN_ELEMENT;
        }

        return ret;
    }

    /**
     * True only for a ParameterItem whose parameter is not a MessageParameter; anything that is
     * not a ParameterItem gives false.
     */
    public static boolean isBlockParameter(final DisplayElement e)
    {
        return (e instanceof ParameterItem) && (!(((ParameterItem) e).getParameter() instanceof MessageParameter));
    }

    public static boolean isSpecialDrawable(int ch)
    {
        return ((ch == SPECIAL_CHARBLOCK_FULL)
                || (ch == SPECIAL_CHARBLOCK_BL) || (ch == SPECIAL_CHARBLOCK_BR)
                || (ch == SPECIAL_CHARBLOCK_TL) || (ch == SPECIAL_CHARBLOCK_TR));
    }

    /**
     * Looks up the character's code in the special-character table. A code with no entry becomes a
     * 1x1 DefaultDisplayElement showing "?". A block code, for example SPECIAL_CHARBLOCK_FULL,
     * gives a SpecialDrawableDisplayElement. Any other listed code, such as the celsius entry
     * 0x8f, gives a SpecialCharacterDisplayElement. All three results are one cell wide and one
     * row high.
     */
    public static DisplayElement getSpecialCharacterDisplayElement(final char c)
    {
        Integer code = new Integer(c);
        String displayedText = (String) getSpecialCharactersTable().get(code);

        if(null == displayedText)
        {
            return new DefaultDisplayElement("?", 1, 1);
        }

        // The Integer is unboxed for the int comparison; this branch is reached only for codes
        // that have a table entry.
        if(isSpecialDrawable(code))
        {
            return new SpecialDrawableDisplayElement(displayedText, code
                    .intValue(), 1, 1);
        }
        else
        {
            return new SpecialCharacterDisplayElement(displayedText, code
                    .intValue(), 1, 1);
        }
    }

    /**
     * @return Hashtable key: Integer (the code) value: String (the letter(s) to
     *         be displayed)
     */
    public static synchronized Hashtable getSpecialCharactersTable()
    {
        // A new table is built on each call, so a caller that changes the returned table does not
        // affect other callers; keys are Integer codes and values are one-character Strings.
        Hashtable specialCharactersTable = new Hashtable();
        // celsius
        specialCharactersTable.put(new Integer(0x8f), Character.toString('\u2103'));

        // fahrenheit
        specialCharactersTable.put(new Integer(0x9f), Character.toString('\u2109'));

        // degree
        specialCharactersTable.put(new Integer(0xcc), new String("\u00b0"));
        
        // arrows
        specialCharactersTable.put(new Integer(0x80), Character.toString('\u25b2'));
        specialCharactersTable.put(new Integer(0x81), Character.toString('\u25bc'));
        specialCharactersTable.put(new Integer(0x82), Character.toString('\u25c0'));
        specialCharactersTable.put(new Integer(0x83), Character.toString('\u25b6'));

        // plus minus
        specialCharactersTable.put(new Integer(0xba), Character.toString('\u00b1'));

        // euro
        specialCharactersTable.put(new Integer(0x88), new String("\u20ac"));

        // block chars
        specialCharactersTable.put(new Integer(SPECIAL_CHARBLOCK_BR), Character
                .toString('\u25e2'));
        specialCharactersTable.put(new Integer(SPECIAL_CHARBLOCK_BL), Character
                .toString('\u25e3'));
        specialCharactersTable.put(new Integer(SPECIAL_CHARBLOCK_TL), Character
                .toString('\u25e4'));
        specialCharactersTable.put(new Integer(SPECIAL_CHARBLOCK_TR), Character
                .toString('\u25e5'));
        specialCharactersTable.put(new Integer(SPECIAL_CHARBLOCK_FULL), Character
                .toString('\u2588'));
        
        

        return specialCharactersTable;
    }

    /**
     * @param ch the displayed character
     * @return the special character code of <code>ch</code>, or -1 if it has none
     */
    public static int getSpecialCharacterCode(final char ch)
    {
        // Reverse lookup from a displayed character to its device code. The values in the table
        // are all distinct, so Hashtable's unspecified key order cannot change the result. For
        // example, the degree string gives 0xcc, and any character not in the table gives -1.
        String character = Character.toString(ch);
        Iterator specialCharsIterator = getSpecialCharactersTable().keySet()
                .iterator();
        for(; specialCharsIterator.hasNext();)
        {
            int code = ((Integer) specialCharsIterator.next()).intValue();
            // Rebuilds the table for every key tested; the value is never null here because the
            // key was just taken from the same table contents.
            if(getSpecialCharactersTable().get(new Integer(code)).equals(character))
            {
                return code;
            }
        }
        return -1;
    }

    /**
     * Copies the string one char at a time. Each char whose numeric value is a key in the table is
     * replaced by that key's display string, and every other char is kept as it is. For example, a
     * char with value 0x88 becomes the euro entry. s must not be null, because s.length() is
     * called on it.
     */
    public static String replaceSpecialCharacters(final String s)
    {
        Hashtable specialCharacters = getSpecialCharactersTable();
        StringBuffer returnString = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
        {
            char currentCharacter = s.charAt(i);
            if(specialCharacters.containsKey(new Integer(currentCharacter)))
            {
                String displayedString = (String) specialCharacters.get(new Integer(currentCharacter));
                if(null == displayedString)
                {
                    returnString.append("!!!unknown special character!!!");
                }
                else
                {
                    returnString.append(displayedString);
                }
            }
            else
            {
                returnString.append(currentCharacter);
            }
        }
        return returnString.toString();
    }

    /**
     * This method translates a <code>DisplayModel</code> to a message line of a
     * RichTextFormat source <code>MessageText</code> element.
     * 
     * @param msg
     *            the MessageText element. */
    public static void fillMessageLineRTFsFromDisplayModel(
            final MessageParameter.MessageText msg, final DisplayModel model)
    {
        // The message text must already hold at least one line per model row, because
        // messageLine[y] is indexed up to the model height.
        MessageLineRTF[] messageLine = msg.getMessageLineRTF();
        int displayHeight = model.getDisplayDimension().height;
        int displayWidth = model.getDisplayDimension().width;

        for(int y = 0; y < displayHeight; y++)
        {
            for(int x = 0; x < displayWidth;)
            {
                Point location = new Point(x, y);
                DisplayElement e = model.getElementAt(location);
                // A cell is written as a 1x1 empty element when it is empty, or when the element
                // covering it starts on an earlier row. In the second case the element was already
                // written on its own top row and must not be repeated on the rows below.
                if((isNullDisplayElement(e))
                        || (model.getElementBounds(location).y != y))
                {
                    e = new NullDisplayElement(1,1);
                }
                // The element writes itself into the row's message line at this location. x then
                // jumps by its width, so an element 3 wide at column 2 next visits column 5.
                e.accept(messageLine[y], location);
                x += e.getWidth();
            }
        }
    }
    
    
    /**
     * Copies the show-destination setting, each row's ticker flag, and the elements that fit from
     * src into dest. Only the rows and columns that both sides have are visited, and the column
     * count is taken from row 0 of each side. Both line arrays must be non-empty.
     */
    public static void transferMessage(final MessageParameter.MessageText src, final MessageParameter.MessageText dest)
    {
        dest.setShowDest(src.getShowDest());

        MessageLineRTF[] newMsgLine = dest.getMessageLineRTF();
        MessageLineRTF[] oldMsgLine = src.getMessageLineRTF();

		int displayHeight = Math.min(newMsgLine.length, oldMsgLine.length);

        int displayWidth = Math.min(newMsgLine[0].getColumnSum(), oldMsgLine[0].getColumnSum());

        for(int y = 0; y < displayHeight; y++)
        {
            newMsgLine[y].setTickerLine(oldMsgLine[y].isTickerLine());

            for(int x = 0; x < displayWidth;)
            {

                DisplayElement e = oldMsgLine[y].getDisplayElement(x);
                // An element is replaced by a 1x1 empty element when it is missing, or when it
                // would pass the destination's right or bottom edge. For example, with a
                // destination 10 wide, an element 4 wide at column 8 gives 12 > 10 and is dropped.
                if((e == null) || (x + e.getWidth() > newMsgLine[0].getColumnSum() ) || (y + e.getHeight() > newMsgLine.length))
                {
                    // element missing or not fitting into the new message area
                	new NullDisplayElement(1,1).accept(newMsgLine[y], new Point(x, y));
                }
                else 
                {
                	e.accept(newMsgLine[y], new Point(x, y));
                }

                // A missing element advances one column. A dropped or copied element advances by
                // its full width, so the other cells it spanned are not written in dest.
                if(e == null)
                {
                    x++;
                }
                else
                {
                    x += e.getWidth();
                }
            }
        }
    }
    
    /**
     * Grid version of the copy: both arrays are indexed [column][row] and must be non-empty and
     * rectangular, because the second dimension is read from index 0. Only the anchor cell of each
     * element is copied, and the cells inside its width are skipped.
     */
    public static void transferMessage(	DisplayElement[][] oldDisplayElements,
    									DisplayElement[][] newDisplayElements)
    {
        int y_offset,x_offset;
        int displayHeight = Math.min(oldDisplayElements[0].length, newDisplayElements[0].length);
        int displayWidth = Math.min(oldDisplayElements.length, newDisplayElements.length);
        DisplayElement displayElement;
        
        for(y_offset = 0; y_offset < displayHeight; y_offset++)
        {
            for(x_offset = 0; x_offset < displayWidth;)
            {
                displayElement = oldDisplayElements[x_offset][y_offset];
                // A cell is cleared and the walk moves one column when the source cell is empty,
                // or when the element there would pass the new grid's width or height.
                if((displayElement == null) ||
                   (x_offset + displayElement.getWidth() > 
                   newDisplayElements.length ) || 
                   (y_offset + displayElement.getHeight() > 
                   newDisplayElements[0].length))
                {
                    newDisplayElements[x_offset][y_offset] = null;;
                    x_offset++;
                }
                else 
                {
                    newDisplayElements[x_offset][y_offset] = oldDisplayElements[x_offset][y_offset];
                    x_offset += displayElement.getWidth();
                }
            }
            // Clears the rest of the row in the new grid beyond the copied range. For example,
            // when an 8-wide grid is copied into a 12-wide one, columns 8 to 11 are set to null.
            for ( ; x_offset < newDisplayElements.length;x_offset++)
                    newDisplayElements[x_offset][y_offset] = null;
        }
    }

    /**
     * This method translates a <code>DisplayModel</code> to the message line of a binary
     * destination <code>MessageParameter</code> element.
     * 
     * @param msgParam
     *            the destination MessageParameter element.
     * @param model
     *            the display model.
     */
    public static void fillMessageLinesFromDisplayModel(
            final MessageParameter msgParam, final DisplayModel model)
    {
        // Builds one MessageLine per model row, then copies as many of them as the parameter has
        // message lines.
        int displayHeight = model.getDisplayDimension().height;
        int displayWidth = model.getDisplayDimension().width;

        MessageLine[] messageLine = new MessageLine[displayHeight];
        for(int zeile = 0; zeile < displayHeight; zeile++)
        {
            messageLine[zeile] = new MessageLine();
            StringBuffer lineText = new StringBuffer();
            for(int spalte = 0; spalte < displayWidth;)
            {
                DisplayElement displayElement = model
                        .getElementAt(new Point(spalte, zeile));
                // A ParameterItem adds no characters to the line text. Its parameter, identifier
                // and starting column are stored on the line instead, and a later item in the same
                // row overwrites them.
                if(displayElement instanceof ParameterItem)
                {
                    final ParameterItem parameterItem = (ParameterItem) displayElement;
                    messageLine[zeile].setBlockParameter(parameterItem
                            .getParameter());
                    messageLine[zeile].setParameterItemIdentifier(parameterItem
                            .getIdentifier());
                    messageLine[zeile].setParameterPosition(spalte);
                    spalte += displayElement.getWidth();
                }
                // Exact class checks are used here, so subclasses of these element types do not
                // match these branches.
                if(null != displayElement
                        && (displayElement.getClass() == DefaultDisplayElement.class))
                {
                    DefaultDisplayElement defaultDisplayElement = (DefaultDisplayElement) displayElement;
                    String text = defaultDisplayElement.getUserObject()
                            .toString();
                    if(null != text && text.length() > 0)
                    {

                        // Only the first character of the element's text is kept; an empty text
                        // counts as one space.
                        lineText.append(text.charAt(0));
                    }
                    else
                    {
                        lineText.append(' ');
                    }
                    spalte += displayElement.getWidth();
                }
                if(null != displayElement
                        && (displayElement.getClass() == SpecialCharacterDisplayElement.class))
                {
                    SpecialCharacterDisplayElement specialCharacterDisplayElement = (SpecialCharacterDisplayElement) displayElement;
                    // Special elements go back into the text as their raw device code, not as the
                    // glyph that is displayed, so the binary line keeps the device encoding.
                    char code = (char) specialCharacterDisplayElement
                            .getCharCode();
                    lineText.append(code);
                    spalte += displayElement.getWidth();
                    
                }
                if(null != displayElement
                   && (displayElement.getClass() == SpecialDrawableDisplayElement.class))
                {
                    SpecialDrawableDisplayElement specialDrawableDisplayElement = (SpecialDrawableDisplayElement) displayElement;
                    char code = (char)specialDrawableDisplayElement.getCharCode();
                    lineText.append(code);
                    spalte += displayElement.getWidth();
                }
                // An empty cell adds one space and moves one column.
                if(null == displayElement)
                {
                    lineText.append(' ');
                    spalte++;
                }
                // The text is stored again after every step, so the line keeps the full text once
                // the row has been walked.
                messageLine[zeile].setText(lineText.toString());
            }
        }

        // When the model has fewer rows than the parameter's message array, the extra existing
        // lines are left unchanged.
        int lineToCopy = Math.min(msgParam.getMessage().length, messageLine.length);
        for(int i = 0; i < lineToCopy; i++)
        {
            	msgParam.getMessage()[i].copyFrom(messageLine[i], true);
        }
    }
  
    public static boolean confirmDestTickerSettingMissing()
    {
    	// Warns that the destination and ticker settings will be lost. The first string is a
    	// message key and the second its default text.
    	LogoError dlg = new LogoError(	null, 
    									"dialog.parameter.message.menu.clearDestTickInfo",
										"The Destination and Ticker settings will be lost. \nDo you want to continue?",
										JOptionPane.WARNING_MESSAGE, LogoError.YES_NO);
        dlg.setHelpKey("block.Message");
        // Returns true only when display() returns 2.
        return dlg.display() == 2;
    }

    
    /**
     * This method confirm the user's action 
     * 
     */
    public static boolean comfirmContentsDeletion()
    {
         // Same dialog pattern as confirmDestTickerSettingMissing, with a warning that message
         // contents will be removed; it returns true only when display() returns 2.
         LogoError dlg = new LogoError(	null, 
         		"dialog.parameter.message.menu.clearMsgContents",
				"Some Message contents will be removed!\nAre you sure to do that?",
				JOptionPane.WARNING_MESSAGE, LogoError.YES_NO);
         dlg.setHelpKey("block.Message");
         return dlg.display() == 2;
    }

    /**
     * Returns the hex String of the given bytes, two chars per byte, or
     * <code>null</code> if there are none.
     */
    public static String bytesToHexString(byte[] src)
    {
        // Each byte is masked to 0 to 255 and written as lowercase hex, with a leading zero where
        // needed. For example, the bytes 0x0A and 0xFF give "0aff".
        StringBuilder stringBuilder = new StringBuilder("");
        if(src == null || src.length <= 0)
        {
            return null;
        }
        for(int i = 0; i < src.length; i++)
        {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if(hv.length() < 2)
            {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    
    /** 
     * returns the unicode character of the given one byte. 
     */
    public static String getOneByteString(int curByte, int charSet)
    {
    	String ret = null;
	    // Byte 0 is shown as a space. Bytes 0x20 to 0x7f are used directly as characters, so 0x41
	    // gives "A". Bytes 0xa0 to 0xff are decoded through the character set. Bytes 0x01 to 0x1f
	    // and 0x80 to 0x9f give "?".
	    if(curByte == 0x00)
	    {//0x00
	        ret = " ";
	    }
	    else if((curByte >= 0x20) && (curByte <= 0x7f || curByte > 0x9f))
	    {// 32-127 160-255, exclude 128-159
	        if(curByte <= 0x7f)
	        {		
	            ret = Character.toString((char)curByte);
	        } else {
		        // In a bi-width character set, a single byte above 0x9f has no decoding here. It
		        // is reported on standard error and shown as "?".
		        if(MessageGlobalInfo.isBiWidthCharSet(charSet) )
		        {
		            System.err.println("Bad byte: " + curByte);
		        	ret = "?";
		        }
		        else
		        {
		        	ret = String.valueOf(MessageGlobalInfo.getUnicodeChar(charSet, new byte[] { (byte) curByte }));
		        }
	        }
	    }
	    else
	    {// other else, include 0-31 128-159
	        ret = "?";
	    }
	    
	    return ret;
	}
	
    public static String getTwoBytesString(int byte0, int byte1, int charSet)
    {
    	// Decodes the two bytes together in the given character set. A "?" result is widened to
    	// "??", so a failed pair still yields two characters, one per byte.
    	String ret = String.valueOf(MessageGlobalInfo.getUnicodeChar(charSet, new byte[] {(byte)byte0, (byte)byte1}));
        if( ret.equals("?") )
        {
        	return new String("??");
        }
        
        return ret;
    }
    
    
    /**
     * @return true if <code>displayElement</code> is <code>null</code> or an instance of <code>NullDisplayElement</code>
     */
    public static boolean isNullDisplayElement(final DisplayElement displayElement)
    {
        return displayElement == null || displayElement instanceof NullDisplayElement;
    }
    
    /**
     * <code>transferInfo</code> translate the information from <code>srcModel</code>
     * to <code>destModel</code>. The algorithm is:<br>
     * 1. adapt text elements to the character set of <code>destModel</code>,
     * skipping unsupported characters
     * <br> 2. check if <code>(x + width <= destModel width)&&
     * (y + height <= destModel Height)</code> 
     * @param srcModel rectangle display model or RTFMAX display model
     * @param destModel rectangle display model or RTFMax display model
     */
    public static void transferInfo(final RectangleElementsDisplayModel srcModel, final RectangleElementsDisplayModel destModel){
        
        // Walks each row with two cursors: x is the destination column and srcXCoordinate the
        // source column. The two can drift apart, because widths change on the way across. For
        // example, going from a single-width to a bi-width set, a supported character whose
        // destination encoding is two bytes moves the source cursor by 1 but the destination
        // cursor by 2.
        int maxWidth, maxHeight, x, y, srcXCoordinate;
        DisplayElement dispElement  = null;
        char i;
        Point destPoint  = new Point();
        Point srcPoint   = new Point();
        
        // max range
        maxWidth  = Math.min( srcModel.getDisplayDimension().width,
                              destModel.getDisplayDimension().width );
        maxHeight = Math.min( srcModel.getDisplayDimension().height,
                              destModel.getDisplayDimension().height );

        // for all points
        for( y = 0; y < maxHeight; y++ ){

            srcXCoordinate = 0;
            int parameterCountInOneLine = 0;
            for( x = 0; x < maxWidth; ){

                // stop when the source column runs past the source width
                if(srcXCoordinate >= srcModel.getDisplayDimension().width)
                    break;

                // set the source and destination coordinates
                destPoint.setLocation( x, y );
                srcPoint.setLocation( srcXCoordinate, y );
                dispElement = srcModel.getElementAt( srcPoint );

                // An empty source cell moves both cursors by one column.
                if( dispElement == null ){
                    x++;
                    srcXCoordinate++;
                    continue;
                }

                /* get the size of source, at the end of while, it will check,
                   weather the conversion can be done */
                srcXCoordinate += dispElement.getWidth();

                // adapt text elements to the destination character set
                if( dispElement instanceof TextDisplayElement ){
                    // Only the first character of the text element is tested for support in the
                    // destination.
                    i = ((TextDisplayElement)dispElement).getUserObject().toString().charAt(0);

                    // Special characters and drawables take the destination's cell width from
                    // getSpecialCharWidth and are placed whether or not the destination supports
                    // their code.
                    if( dispElement instanceof SpecialCharacterDisplayElement )
                    	((SpecialCharacterDisplayElement)dispElement).setWidth(getSpecialCharWidth(destModel));
                    else if( dispElement instanceof SpecialDrawableDisplayElement)
                        ((SpecialDrawableDisplayElement)dispElement).setWidth(getSpecialCharWidth(destModel));
                    else if( destModel.isCharacterSupported(i) ){

                        // Width changes happen only when the two sets differ in bi-width mode. A
                        // bi-width source going to a single-width destination always narrows to 1.
                        if( srcModel.isBiWidthCharacterset() != destModel.isBiWidthCharacterset() ){
// single-width source, bi-width destination: widen chars encoded with two bytes
                            if( !srcModel.isBiWidthCharacterset() && destModel.isBiWidthCharacterset() )
                            {
                                if( MessageGlobalInfo.getCharsetEncoding(destModel.getCharSet(),i).length == 2 )
                                {
                                    ((TextDisplayElement)dispElement).setWidth(2);
                                }
                            }
// bi-width source, single-width destination
                            else
                            {
                                ((TextDisplayElement)dispElement).setWidth(1);
                            }
                        }
                    }
                    else{
                        // A character the destination does not support is not placed, but its
                        // width is still skipped in the destination, leaving that space empty.
                        x += dispElement.getWidth();
                        continue;
                    } // end else
                } // end if TextDisplayElement

                // plain destination: only the first parameter item of a line
                else if( destModel instanceof MessageParameterDisplayModelPlain ){
                    // For a plain destination, only non-text elements reach this branch. Every one
                    // that is not a ParameterItem is skipped, and so is each ParameterItem after
                    // the first in a row.
                    if( !(dispElement instanceof ParameterItem ) ){
                        x += dispElement.getWidth();
                        continue;
                    }
                    else{
                        if( ++parameterCountInOneLine > 1){
                            x += dispElement.getWidth();
                            continue;
                        }
                    }
                }
		        else if( dispElement instanceof IONameDisplayElement ) 
        		{                                        
					IONameDisplayElement element = (IONameDisplayElement)dispElement; 
                	element.transferNameToCharset( destModel.getCharSet() ); 
                	element.setCharSet( destModel.getCharSet() );
		        }

                // An element is placed only if it fits inside the destination from its destination
                // column. Either way, x moves past its width.
                if( (x + dispElement.getWidth() <= destModel.getDisplayDimension().width)&&
                   (y + dispElement.getHeight() <= destModel.getDisplayDimension().height) ){
                    destModel.setElementAt( dispElement, destPoint );
                    x += dispElement.getWidth();
                } else {
                    x += dispElement.getWidth();
                }
            }
        }

    }

    /**
     * Cell width of a special character: 2 in a bi-width character set, otherwise 1.
     */
    public static int getSpecialCharWidth(RectangleElementsDisplayModel model)  
    {
    	return model.isBiWidthCharacterset()?2:1;
    }
}
