/*
 * Keeps an IPv4 address in a fixed 15-character mask made of four three-character segments
 * separated by dots, with each segment's digits right-aligned behind leading spaces. The custom
 * document intercepts every insert and removal: digits fill the segment at the caret, dots jump to
 * the next segment, and out-of-range values are clamped after a warning. Deletions put mask
 * characters back and then realign the segment. A caret listener keeps the caret on a separator or
 * at the end, which is the offset insertString works from. getIP and setIP convert between the
 * mask and dotted text, and isIPAddressLegal checks any string without involving the field.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 
 *         IPAddressJTextField.java. A JTextField for IP address.
 * 
 * 
 */
public class IPAddressJTextField extends JTextField implements InputMethodListener {
    public static final String INIT_STRING = "   .   .   .   ";

    public static final char SEPARATOR = '.';

    /**
     * Computed in the constructor as the index of the first separator in INIT_STRING, which is 3.
     * Segments therefore start at 0, 4, 8 and 12, which is why offsets are rounded down with
     * offset % 4.
     */
    public int SEGMENT_LEGTH;

    public static final int MAX_SEGMENT_VALUE = 255;

    /**
     * Upper bound for the first segment only, applied in insertChar; the other segments use
     * MAX_SEGMENT_VALUE.
     */
    private int fMaxFirstSegmentValue = 223; 
    public static final int LOOP_BACK_ADDR_SEGMENT = 127;

    private boolean fLoopBackAddrAccepted = true;

    public IPAddressJTextField() {
        super();

        SEGMENT_LEGTH = INIT_STRING.indexOf(SEPARATOR);
        setDocument(new IPMASKDocument());
        setText(INIT_STRING);

        addCaretListener(new CaretListener() {

            public void caretUpdate(CaretEvent e) {
                int dot = e.getDot();

                // Moves the caret forward to the next separator, or to the end after the last
                // segment. Example: a click at 1 lands on 3; a click at 13 finds no later
                // separator and lands on 15.
                if ((dot != getDocument().getLength()) && (INIT_STRING.charAt(dot) != SEPARATOR)) {
                    int dotIndex = INIT_STRING.indexOf(SEPARATOR, dot);
                    setCaretPosition((dotIndex == -1) ? getDocument().getLength() : dotIndex);
                }
            }
        });
        addInputMethodListener(this);
    }

    public static void main(String[] args) {
        final JFrame frame = new JFrame();
        frame.setLayout(new BorderLayout());

        final JPanel panel = new JPanel(new FlowLayout());

        final IPAddressJTextField ip = new IPAddressJTextField();
        ip.setMaxFirstSegmentValue(223);
        ip.setLoopBackAddrAccepted(false);

        ip.setIP("192.036.1.176");
        panel.add(ip, 0);
        frame.add(panel);
        frame.setSize(800, 300);
        frame.setVisible(true);
    }

    class IPMASKDocument extends PlainDocument {

        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
            /**
             * <li>The whole empty mask is inserted at once (for example by setText or resetIP), so this case is handled separately.</li>
             */
            if (text.equals(INIT_STRING)) {
                if (getLength() == 0) {
                    super.insertString(offset, text, attributes);
                } else {
                    replaceString(offset, text, attributes);
                }

                return;
            }

            /**
             * <li>Otherwise the text is processed one character at a time; anything other than digits, separators and spaces is rejected</li>
             */
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);

                /**
                 * <li>Get rid off the space character if one exists</li>
                 */
                if (c == ' ') {
                    continue;
                }

                // The return drops the rest of the text, not only this character, when the offset
                // is past the mask or a character is neither a digit nor a separator.
                if ((offset > INIT_STRING.length()) || ((Character.isDigit(c) == false) && (c != SEPARATOR))) {
                    return;
                }

                if (c == SEPARATOR) {
                    // A dot in the last segment (offset above 11) cannot advance, and a dot after
                    // an empty segment is ignored, so no segment can be skipped.
                    if (offset + 4 > INIT_STRING.length()) {
                        return;
                    }

                    int start = offset - offset % 4;
                    String segmentText = getText(start, SEGMENT_LEGTH).replace(" ", "").trim();

                    if ((segmentText == null) || segmentText.equals("")) {
                        return;
                    }

                    offset += 4;
                    setCaretPosition(offset);
                } else {
                    // insertChar may move the caret but not this loop's offset, so in pasted or
                    // set text a segment is left only on a dot.
                    insertChar(offset, c, attributes);
                }
            }
        }

        public void remove(int offset, int len) throws BadLocationException {
            // zero length is no change
            if (len == 0) {
                return;
            }

            // whole string is being deleted, set it to INIT_STRING
            if (len == INIT_STRING.length()) {
                super.remove(0, len);
                super.insertString(0, INIT_STRING, getAttributeContext().getEmptySet());

                offset = INIT_STRING.indexOf(SEPARATOR);
                setCaretPosition(offset);

                return;
            }

            int start = offset - offset % 4;
            String segmentText = getText(start, SEGMENT_LEGTH).trim();

            // Deleting inside an already blank segment other than the first removes nothing and
            // steps the caret back one segment. Example: a backspace at 7 with positions 4 to 6
            // blank removes at 6, and the caret moves to 3.
            if ((segmentText.length() == 0) && (offset > SEGMENT_LEGTH)) {
                offset -= SEGMENT_LEGTH;
                setCaretPosition(offset);

                return;
            }

            // Puts the mask's own characters back over the removed range, so the text stays 15
            // characters long and the dots stay in place. The digits left in the segment are then
            // rebuilt into it. Example: ' 36' with the 6 deleted becomes ' 3 ' before the segment
            // is rebuilt from '3'.
            replaceString(offset, INIT_STRING.substring(offset, offset + len), getAttributeContext().getEmptySet());

            segmentText = Util.addLeadingSpaces(getText(start, SEGMENT_LEGTH).replace(" ", ""), SEGMENT_LEGTH);

            replaceString(start, segmentText, getAttributeContext().getEmptySet());

            setCaretPosition(offset);
        }

        protected void insertChar(int offset, char c, AttributeSet attributes) throws BadLocationException {
            int start = offset - offset % 4;
            String segmentText = getText(start, SEGMENT_LEGTH).replace(" ", "").trim();

            // segment is already full
            if (segmentText.length() == SEGMENT_LEGTH) {
                if (offset <= INIT_STRING.lastIndexOf(SEPARATOR)) {
                    // one segment has reached (octet), go to the start
                    // position of next segment
                    setCaretPosition(offset + 4);
                }

                return;
            }

            // add the new characters
            segmentText += c;

            // get maximum allowed value, for first segment this value is
            // different
            int maxValue = MAX_SEGMENT_VALUE;
            int minFirstQuad = 0;

            if (start == 0) {
                minFirstQuad = 1;
                maxValue = getMaxFirstSegmentValue();
            }

            // value out of allowed range
            if ((Integer.valueOf(segmentText).intValue() > maxValue) || ((start == 0) && (Integer.valueOf(segmentText).intValue() == 0))) {
                Object[] info = { segmentText, minFirstQuad, maxValue };
                new LogoError(null, "panel.ip.msg.ipOutOfRange", segmentText + " is not a valid entry. Please specify a value between " + minFirstQuad + " and "
                        + maxValue, info, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();

                // fix to the max allowed value
                segmentText = String.valueOf(maxValue);
            }

            // 127 case
            if (((start == 0) && (!fLoopBackAddrAccepted) && (Integer.valueOf(segmentText).intValue() == LOOP_BACK_ADDR_SEGMENT))) {
                new LogoError(null, "panel.ip.msg.ipLoopBack", "IP Addresses staring with 127 are not valid because they are reserved for loopback address.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK).display();

                // fall back to 12
                segmentText = "12";
            }

            // Parsing and printing drop leading zeros, so '03' becomes '3' and the segment stays
            // open for another digit.
            segmentText = Integer.valueOf(segmentText).toString();

            // ok, now set the one value
            if (segmentText.length() == SEGMENT_LEGTH) {
                // the value for this segment is set
                if (offset <= INIT_STRING.lastIndexOf(SEPARATOR)) {
                    offset += (SEGMENT_LEGTH + 1);
                } else {
                    offset = INIT_STRING.length();
                }
            } else {
                // pad the segment with leading spaces
                segmentText = "   ".substring(0, SEGMENT_LEGTH - segmentText.length()) + segmentText;
            }

            // Always rewrites the whole three-character segment from start, so the document length
            // stays 15.
            replaceString(start, segmentText, attributes);

            // move the caret
            setCaretPosition(offset);
        }

        /**
         * Removes and inserts through the superclass directly, so this document's own insert and
         * remove rules are bypassed.
         */
        private void replaceString(int offset, String text, AttributeSet attributes) throws BadLocationException {
            super.remove(offset, text.length());
            super.insertString(offset, text, attributes);
        }
    }

    /**
     * Set back to initial string.
     */
    public void resetIP() {
        setText(INIT_STRING);
        setCaretPosition(0);
    }

    /**
     * Get the IP text.
     * 
     * @return the IP without spaces, or an empty string if nothing was entered
     */
    public String getIP() {
        // An untouched mask yields an empty string, so callers can tell nothing entered from a
        // partial address. Example: a field holding only 192 in the first segment returns
        // '192...'.
        if (getText().equals(INIT_STRING)) {
            return "";
        } else {
            return getText().replace(" ", "");
        }
    }

    /**
     * Set the IP text.
     */
    public void setIP(String ip) {
        if ((ip == null) || (ip.equals(""))) {
            resetIP();
        } else {
            // The text goes through the document's insertString, so it is filtered and normalized
            // like typed input rather than stored as given.
            setText(ip);
        }
    }

    public int getMaxFirstSegmentValue() {
        return fMaxFirstSegmentValue;
    }

    public void setMaxFirstSegmentValue(int fMaxFirstSegmentValue) {
        this.fMaxFirstSegmentValue = fMaxFirstSegmentValue;
    }

    public void setLoopBackAddrAccepted(boolean value) {
        fLoopBackAddrAccepted = value;
    }

    /**
     * 检查IP地址是否合法
     * 
     * @param ip
     *            IP地址
     * @return boolean
     */
    public static boolean isIPAddressLegal(String ip) {

        String ipAddress = "((\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.){3}" + "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])";// IP地址正则
        Pattern pattern = Pattern.compile(ipAddress);
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();
    }

    /**
     * @see java.awt.event.InputMethodListener#inputMethodTextChanged(java.awt.event.InputMethodEvent)
     */
    public void inputMethodTextChanged(InputMethodEvent event) {
        // Events that commit no characters, such as text still being composed, are marked consumed
        // so they are not passed on to default handling.
        if (event.getCommittedCharacterCount() < 1) {
            event.consume();
        }
    }

    /**
     * Input method caret position has changed
     * 
     * @param event
     *            input method event
     */
    public void caretPositionChanged(InputMethodEvent event) {
    }
}
