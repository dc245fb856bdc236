package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;

import java.awt.Dimension;
import java.awt.Font;
import java.io.UnsupportedEncodingException;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class LengthRestrictedJTextField extends JTextField {

	/**
	 * The JTextField doesn't allow to define a maximum length. Use a special
	 * Document to restrict that.
	 */
	public class LengthRestrictedDocument extends PlainDocument {
		/**
		 * The provided string will be inserted at the offset index of the
		 * document if the resulting text is valid; otherwise a beep sounds.
		 */
		public void insertString(int offset, String str, AttributeSet attr)
				throws BadLocationException {
			// The whole resulting text is validated, not just the inserted piece. Only insertions
			// pass through this check.
			String currentString = getText(0, getLength());
			String tempString = currentString.substring(0, offset) + str
					+ currentString.substring(offset);
			if (isValidString(tempString)) {
				super.insertString(offset, str, attr);
			} else {
				// A rejected insertion leaves the document unchanged.
				getToolkit().beep();
			}
		}
	} 

	/** initial value, default is "" */
	protected String initialValue = getDefaultInitialValue();

	/** maximum number of characters */
	protected int maxLength;

	/**
	 * Width in raster units used for the preferred size; 0 or less uses the
	 * default width.
	 */
	protected int rasterLength;
	protected static final int DEFAULT_RASTER_WIDTH = 4;
	
	/** Value returned by getText() while setText() is in progress. */
	protected String prevValue = initialValue;
	
	/** True while setText() is in progress and false otherwise  */
	private boolean fWriteActive;

	/** no masking */
	public static int NONE = 0;

	/** mask all non-[32, 127] characters */
	public static int ASCII = 1;

	/** current validation mask */
	public int fMask = NONE;

	/** Construct a text field. */
	public LengthRestrictedJTextField() {
		this(60);
	}

	/** Overrides superclass method. */
	public Font getFont() {
		return RasterConstants.LABEL_FONT;
	}
	/** Construct a text field. */
	public LengthRestrictedJTextField(int nrOfColumns) {
		super(nrOfColumns);

		maxLength = nrOfColumns;
		// Characters typed with Alt and Shift held are inserted directly and the event is
		// consumed, so that key gets no further handling.
		addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                if(evt.isAltDown() && evt.isShiftDown()) {
                        replaceSelection(String.valueOf(evt.getKeyChar()));
                        evt.consume();
                        return;
                    }                  
                                  
            }
		});
	}

	/** Returns true if the value has changed. */
	public boolean checkChanged() {
		return ! initialValue.equals(getText());
	}

	/** Create the default document providing that it has a max length. */
	protected Document createDefaultModel() {
		return new LengthRestrictedDocument();
	}

	/** Return the default initial value. */
	public String getDefaultInitialValue() {
		return "";
	}

	/** Returns the last-assigned initial value. */
	public String getInitialValue() {
		return initialValue;
	}

	/** Get the current validation mask. */
	public int getMask() {
		return fMask;
	}

	/** Get the maximum number of characters. */
	public int getMaxLength() {
		return maxLength;
	}

	/** Overrides JTextField.getText(). */
	public String getText() {
		// setText replaces the document in steps. Meanwhile readers such as validators or document
		// listeners get the text being written, not the intermediate content.
		if (fWriteActive) {
			return prevValue;
		} else {
			prevValue = super.getText();					
			return prevValue;
		}		
	}

	/**
	 * Returns true iff this string is no longer than the maximum length and
	 * matches the validation mask.
	 */
	public boolean isValidString(String str) {
		if (str.length() > maxLength)
			return false;

		if (getMask() == ASCII) {
			try {
				// Java bytes are signed, so every byte of a multi-byte UTF-8 character is negative
				// and fails the first test. The allowed range is 32..127 inclusive.
				byte[] bytes = str.getBytes("UTF-8");
				for (int i = 0; i < bytes.length; i++) {
					if (bytes[i] < 32 || bytes[i] > 127)
						return false;
				}
				return true;
			} catch (UnsupportedEncodingException uee) {
				return false;
			}
		} else {
			return true;
		}
	}

	/** Assign the initial value for checkChanged(). */
	public void setInitialValue(String v) {
		initialValue = v;
		// setText goes through insertString. Text failing isValidString does not appear in the
		// field, though initialValue still holds it.
		setText(initialValue);
	}

	/** Set the validation mask. */
	public void setMask(int mask) {
		fMask = mask;
	}

	/** Set the maximum number of characters and the number of columns. */
	public void setMaxLength(int nrOfColumns) {
		maxLength = nrOfColumns;
		setColumns(maxLength);
	}

	/** Overrides JTextField.setText(). */
	public void setText(String text) {
		prevValue = text;
		fWriteActive = true;
		super.setText(text);
		fWriteActive = false;
	}   
	
	/**
     * The preferred size of this component. The width follows the raster
     * length, the height is fixed.
     */
	
    public Dimension getPreferredSize() {
    	Dimension preferSize=super.getPreferredSize();
    	
    	// Each raster unit is 24 pixels wide. The default of 96 equals DEFAULT_RASTER_WIDTH units.
    	// The height is always 20, and the superclass size is not used.
    	if (rasterLength>0)
    	    preferSize= new Dimension(rasterLength * 24, 20);
    	else
    		preferSize= new Dimension(96, 20);
    	return preferSize;
    }

	public void setRasterLength(int rasterLength) {
		this.rasterLength = rasterLength;
	}
}
