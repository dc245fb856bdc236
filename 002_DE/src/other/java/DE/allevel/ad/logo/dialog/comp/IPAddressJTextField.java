/*
 * A text field for IPv4 addresses that keeps a fixed mask of four three-character segments joined
 * by dots and lets the user change only the digits. The nested document intercepts every insert
 * and remove. Digits go into the segment to the left of the offset, are range-checked,
 * right-aligned with spaces and written back, while a typed dot jumps to the next segment. A caret
 * listener keeps the caret on a dot or at the end, which is the offset the document then edits.
 * getIP and setIP convert between the masked text and a plain dotted string.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Bsp:  
 *     IPAddressJTextField ip = new IPAddressJTextField();
 *     panel.add(ip, 0);
 *     ip.setMaxFirstSegmentValue(223);
 *     ip.setLoopBackAddrAccepted(false);
 *     ip.setIP("203.0.113.176");
 */
public class IPAddressJTextField extends JTextField {

    /**
     * The mask is 15 characters long with dots at indexes 3, 7 and 11, so each segment starts at a
     * multiple of 4, and offset - offset%4 gives the start of the segment an offset lies in.
     */
    public static final String INIT_STRING = "   .   .   .   ";
	public static final char SEPARATOR = '.';
	/**
	 * Derived from the mask: the first dot is at index 3, so every segment holds three characters.
	 */
	public int SEGMENT_LEGTH = INIT_STRING.indexOf(SEPARATOR);
	public static final int MAX_SEGMENT_VALUE = 255;
	
	private int fMaxFirstSegmentValue = 223; // 192~223 ip Addr: ClassC
	public static final int LOOP_BACK_ADDR_SEGMENT = 127;
	private boolean fLoopBackAddrAccepted = true;

	public IPAddressJTextField() {
		super();
		setDocument(new IPMASKDocument());
		setText(INIT_STRING);
		
		
		
		// Moves any caret not at the end onto the next dot of the mask, or to the end when none
		// follows; e.g. a click at index 5 lands on 7, and one at 13 goes to 15. Inserts therefore
		// arrive at 3, 7, 11 or 15, and each of these falls into the segment on its left. The end
		// position is skipped because charAt would run past the mask.
		addCaretListener(new CaretListener() {

            @Override
            public void caretUpdate(CaretEvent e) {
            	int dot = e.getDot();
                if (dot != getDocument().getLength()) {
                    if (INIT_STRING.charAt(dot) != '.') {
                        int dotIndex = INIT_STRING.indexOf('.',dot);
                        setCaretPosition((dotIndex == -1) ? getDocument().getLength() : dotIndex);
                    }
                }
            }
            
        });
		
	}
	
	/**
	 * Main method for testing
	 * @param args
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setLayout(new BorderLayout());
		JPanel panel = new JPanel(new FlowLayout());
		IPAddressJTextField ip = new IPAddressJTextField();
		ip.setMaxFirstSegmentValue(223);
		ip.setLoopBackAddrAccepted(false);
		ip.setIP("203.0.113.176");
		panel.add(ip, 0);
		frame.add(panel);
		frame.setSize(800, 300);
		frame.setVisible(true);
	}

	class IPMASKDocument extends PlainDocument {
		@Override
		public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException {
			// init 
			if (str.equals(INIT_STRING)) {
				if (getLength() == 0) {
					super.insertString(offset, str, attributes);
				} else {
					replaceString(offset, str, attributes);
				}
				return;
			}
			
			// further inserts
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c != ' ') {
					// do not allow offset out of range
					if (offset > INIT_STRING.length()) {
						return;
					}
					if ((Character.isDigit(c) || c == SEPARATOR)) {
						if (c == SEPARATOR) {
							// only add separator if segment change
							if (offset + 4 > INIT_STRING.length()) {
								return;
							}
							int start = offset - (offset%4);
							String segmentText = getText(start, SEGMENT_LEGTH).replace(" ", "").trim();
							if ((segmentText == null) || (segmentText.equals(""))) {
								return;
							}
							offset += 4;
							setCaretPosition(offset);
						} else {
							insertChar(offset, c, attributes);
						}
					} else {
						return;
					}
				} 
			}
		}

		@Override
		public void remove(int offset, int len) throws BadLocationException {
		    // nothing to remove
		    if (len == 0) {
	            return;
	        }
			// remove all
			if (len == INIT_STRING.length()) {
				super.remove(0, len);
				super.insertString(0, INIT_STRING, getAttributeContext().getEmptySet());
				offset = INIT_STRING.indexOf(SEPARATOR);
				setCaretPosition(offset);
				return;
			}
	
			int start = offset-(offset%4);
			// special cases for remove DOT
			if ((getText(start, SEGMENT_LEGTH).trim().length() == 0) && offset > SEGMENT_LEGTH) {
				offset -= SEGMENT_LEGTH;
				setCaretPosition(offset);
				return;
			} 
			
			// general case
			replaceString(offset, INIT_STRING.substring(offset , offset+len), getAttributeContext().getEmptySet());
			String segmentText = Util.addLeadingSpaces(getText(start, SEGMENT_LEGTH).replace(" ", ""), SEGMENT_LEGTH);
			replaceString(start, segmentText, getAttributeContext().getEmptySet());
			setCaretPosition(offset);
		}
		
		/**
		 * Insert a single numeric character at a allowed position
		 * This method checks for the correct input and sends error
		 * messages to <code> LogoError </code>if wrong input is inserted
		 * 
		 */
		protected void insertChar(int offset, char c, AttributeSet attributes) throws BadLocationException {
			int start = offset-(offset%4);
			String segmentText = getText(start, SEGMENT_LEGTH).replace(" ", "").trim();
			
			// A segment with three digits takes no more: the digit is dropped and, unless the
			// offset is already in the last segment, the caret moves to the next dot.
			if (segmentText.length() == SEGMENT_LEGTH) {
				if (offset <= INIT_STRING.lastIndexOf(SEPARATOR)) {
					setCaretPosition(offset + 4);
				}
				return;
			}
			
			// check if value is over the maximum
			segmentText = segmentText + c;
			// Limits are 0 to 255 for segments 2 to 4, and 1 to getMaxFirstSegmentValue() for the
			// first. A value too large, or 0 in the first segment, is reported and replaced by the
			// maximum, so typing 6 after 25 in segment 2 yields 255.
			int maxValue = MAX_SEGMENT_VALUE;
            
			int minFirstQuad = 0;
			if (start == 0) {
				minFirstQuad = 1;
				maxValue = getMaxFirstSegmentValue();
			}
			if ((Integer.valueOf(segmentText)) > maxValue || 
					(start == 0 && Integer.valueOf(segmentText) == 0)) {
				Object[] info = {segmentText, minFirstQuad, maxValue};
				new LogoError (
						null, 
						"panel.ip.msg.ipOutOfRange", 
						segmentText + " is not a valid entry. Please specify a value between "+ minFirstQuad +" and "+ maxValue, 
						info,
						2,
						0
				).display();
				segmentText = String.valueOf(maxValue);
			}
			// When loopback addresses are refused, a first segment of 127 is reported and cut back
			// to 12.
			if (start == 0 && !fLoopBackAddrAccepted  && (Integer.valueOf(segmentText)) == LOOP_BACK_ADDR_SEGMENT) {
				new LogoError (
						null, 
						"panel.ip.msg.ipLoopBack", 
						"IP Addresses staring with 127 are not valid because they are reserved for loopback address.", 
						2,
						0
				).display();
				segmentText = "12";
			}
			// Parsing and printing the number drops leading zeros, so typing 5 after 0 gives 5,
			// not 05.
			segmentText = Integer.valueOf(segmentText).toString();
			// A three-digit value moves the offset to the next dot (offset + 4), or to the end in
			// the last segment. Shorter values are padded on the left with the mask's leading
			// spaces, so 5 becomes two spaces followed by 5.
			if (segmentText.length() == SEGMENT_LEGTH) {
				if (offset <= INIT_STRING.lastIndexOf(SEPARATOR)) {
					offset = offset + SEGMENT_LEGTH + 1;
				} else {
					offset = INIT_STRING.length();
				}
			} else {
				segmentText = INIT_STRING.substring(0, SEGMENT_LEGTH - segmentText.length())+segmentText;
			}
			replaceString(start, segmentText, attributes);
			setCaretPosition(offset);
		}
		
		/**
		 * removes a String and replaces it with the new string given
		 * at the position offset
		 * 
		 * @param offset
		 * @param text
		 * @param attributes
		 * @throws BadLocationException
		 */
		private void replaceString(int offset, String text, AttributeSet attributes) throws BadLocationException {
			// Calls the PlainDocument methods directly so the mask rules of this class are
			// bypassed; since equal lengths are removed and inserted, the text stays 15 characters
			// long.
			super.remove(offset, text.length());
			super.insertString(offset, text, attributes);
		}
		
	}
		
	/**
	 * Restores the empty mask; the caret listener then moves the caret from 0 to the first dot.
	 */
	public void resetIP() {
		setText(INIT_STRING);
		setCaretPosition(0);		
	}

	public String getIP() {
		if (getText().equals(INIT_STRING)) {
			return "";
		}
		return getText().replace(" ", "");
	}

	/**
	 * Non-empty strings go through the document's insert rules, so values over the segment limits
	 * are clamped and reported just as if they had been typed.
	 */
	public void setIP(String ip) {
		if (ip == null || ip.equals("")) {
			resetIP();
		} else {
			setText(ip);
		}
	}

	public int getMaxFirstSegmentValue() {
		return fMaxFirstSegmentValue;
	}

	/**
	 * Applies only to later input; digits already in the first segment are not checked again.
	 */
	public void setMaxFirstSegmentValue(int fMaxFirstSegmentValue) {
		this.fMaxFirstSegmentValue = fMaxFirstSegmentValue;
	}

	public void setLoopBackAddrAccepted(boolean value) {
		this.fLoopBackAddrAccepted = value;
	}
	
	/**
	 * Checks a dotted string of four segments from 0 to 255 and accepts one- or two-digit forms
	 * such as 01. It ignores the first-segment limit and the loopback setting of any field.
	 */
	public static boolean isIPAddressLegal(String ip) {
		  String ipAddress = "((\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.){3}(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])";
		  Pattern pattern = Pattern.compile(ipAddress);
		  Matcher matcher = pattern.matcher(ip);
		  return matcher.matches();
	}
	
	
}
