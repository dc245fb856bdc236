package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A <CODE>JTextField</CODE> which provides tools to restrict the number of allowed
 * characters in this text component. By default the length is restricted to 60
 * characters.
 */
public class LengthRestrictedJTextField extends JTextField {
	
	//The maximum number of characters that may be typed into this field.
	protected int maxLength;
	
	//The preferred width in raster units.
	protected int rasterLength;
	
	//the default width in raster units
	protected static final int DEFAULT_RASTER_WIDTH=4;
	/**
	 * Customised document which checks, if the requested enlarging of the
	 * document would be allowed.
	 *
	 *
	 */
	public class LengthRestrictedDocument extends PlainDocument {

        /**
         * Validates the text as it would read after the insertion. A paste that would make it too
         * long is rejected whole with a beep, not truncated. Removals are never checked.
         */
        public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException
        {
            String currentString = getText(0, getLength());
            // E.g. "ac" with "b" inserted at offset 1 is checked as "abc".
            String tempString = currentString.substring(0, offs) + str
                    + currentString.substring(offs);
            if (isValidString(tempString) == true)
                super.insertString(offs, str, a);
            else
                getToolkit().beep();
        }
    }

    protected String initialValue = getDefaultInitialValue();
    protected String prevValue = initialValue;
    /**
     * True only while setText runs. Meanwhile getText returns the new text, so listeners fired
     * between the document's removal and insertion do not see a blank field.
     */
    private boolean fWriteActive;

    /**
     * Masks for the permitted input characters.
     */
    public int fMask = NONE;
    /**
     * Values for fMask. NONE allows any character; ASCII allows only characters 32 to 127.
     */
    public static int NONE = 0;
    public static int ASCII = 1;


    public LengthRestrictedJTextField() {
    	// 60 is both the column count and the maximum length.
    	this(60);
    }
 
	/**
	 * @see javax.swing.JComponent#getFont()
	 */
	@Override
	public Font getFont() {
		// get the appropriate font for the current zoom scale value.
		return FontScaleUtil.getScaleFont();
	}

    /**
     * Constructs the component
     *
     * @param nrOfColumns The number of columns and the maximum length.
     */
    public LengthRestrictedJTextField(int nrOfColumns) {
    	super(nrOfColumns);
    	
    	maxLength = nrOfColumns;
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                // Only keys typed with Alt and Shift held are handled here. The character is
                // inserted at the selection and the event is consumed; all other keys pass through
                // unchanged.
                if (!((evt.isAltDown()) && (evt.isShiftDown()))) {

                    return;
                }

                replaceSelection(String.valueOf(evt.getKeyChar()));
                evt.consume();

                return;
            }
        });
    }

    /**
     * Returns true, if a change was made in the text field, otherwise false.
     * @return true, if change was made, otherwise false.
     */
    public boolean checkChanged() {
        // Compares against initialValue, not against the text of the last setText.
        return (!initialValue.equals(getText())) ? true : false;
    }

    /**
     * Gets the default document for this field.
     *
     * @return The default document.
     */
    protected Document createDefaultModel() {
        return new LengthRestrictedDocument();
    }

    /**
     * Gets the default initial value.
     * @return The default initial value.
     */
    public String getDefaultInitialValue() {
        return "";
    }

    /**
     * Gets the initial  value.
     * @return The initial value.
     */
    public String getInitialValue() {
        return initialValue;
    }

    /**
     * Returns the mask of this field.
     * @returns The mask of the permitted input characters.
     */
    public int getMask() {
        return fMask;
    }

    /**
     * Returns the maximum number of characters that may be typed into this
     * field.
     * 
     * @return the maximum number of characters.
     */
    public int getMaxLength() {
    	return maxLength;
    }

    /**
     * Gets the current text
     */
    public String getText() {
        if (fWriteActive) {
            return prevValue;
        }

        prevValue = super.getText();

        return prevValue;
    }

    /**
     * Checks if the string is valid or not.
     *
     * @param str The string to check.
     * @returns <CODE>true</CODE> if the <CODE>str</CODE> is valid, otherwise
     *          <CODE>false</CODE>.
     */
    public boolean isValidString(String str) {
    	// Validation for number of characters.
    	if (str.length() > maxLength) {
    		return false;
    	}
    	
    	// Validate for valid characters.
        if (getMask() == ASCII) {
            try {
                byte bytes[] = str.getBytes("UTF-8");

                for (int i = 0; i < bytes.length; i++) {
                    // Java bytes are signed, so every byte of a multibyte UTF-8 sequence is
                    // negative and fails the lower bound: "é" encodes as -61, -87. Tab, newline
                    // and other control characters are rejected too; 127 is allowed.
                    if ((bytes[i] < 32) || (bytes[i] > 127)) {
                        return false;
                    }
                }

                return true;
            } catch (java.io.UnsupportedEncodingException e) {
            }

            // Reached only if UTF-8 encoding is unavailable, in which case the string is rejected.
            return false;
        }

        return true;
    }

    /**
     * Sets the default value.
     *
     * @param newValue The new default value
     */
    public void setInitialValue(String newValue) {
        this.initialValue = newValue;
        // The text passes the document check, so a value longer than maxLength is rejected with a
        // beep. initialValue still keeps it, and checkChanged then reports a change.
        setText(this.initialValue);
    }

    /**
     * Sets a mask for the allowed characters
     */
    public void setMask(int newMask) {
        this.fMask = newMask;
    }
    
    /**
     * Sets the maximum number of characters that may be typed into this field.
     * 
     * @param length The maximum number of characters, also used as column count.
     */
    public void setMaxLength(int length) {
    	this.maxLength = length;
    	// The column count follows the limit, but getPreferredSize below sizes the field by raster
    	// units instead.
    	this.setColumns(length);
    }

    /**
     * Sets a new text in the text field.
     *
     * @param newText The new text
     */
    public void setText(String newText) {
        // Set before the write, so getText returns the new text while the write is in progress.
        prevValue = newText;
        fWriteActive = true;
        super.setText(newText);
        fWriteActive = false;
    }
    

    
    /* (non-Javadoc)
     * @see java.awt.Component#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize(){
    	Dimension preferSize = super.getPreferredSize();
		// The width comes from rasterLength, not from the column count. Zero or less falls back to
		// 4 raster units.
		if(rasterLength>0){
			preferSize = new Dimension(rasterLength*RasterConstants.RASTER_SIZE,RasterConstants.JTEXT_FIELD_HEIGHT);
		}else{
			preferSize = new Dimension(DEFAULT_RASTER_WIDTH*RasterConstants.RASTER_SIZE,RasterConstants.JTEXT_FIELD_HEIGHT);
		}
    	return preferSize;
    	
    }
    
public void setRasterLength(int rasterLength){
    	
    	// Only read by getPreferredSize. Nothing is revalidated here.
    	this.rasterLength=rasterLength;
    	
    }

   
}
