/*
 * A Swing text field for entering an IPv6 address as eight right-aligned, four-character segments
 * separated by ':'. The nested document intercepts every insert and remove so the text always
 * keeps the blank template's shape, while a caret listener snaps the caret to the end of the
 * current segment, where new characters are appended. Typing ':' jumps to the next segment, a full
 * segment moves the caret on, and deleting re-right-aligns the segment. getIP strips the padding
 * spaces, and setIP feeds a whole address through the same document rules character by character.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * a Panel which displays a text-field for the input of a IPV6 address the text field is divided in
 * eight segments with a ':' between the segments.
 */
public class IPV6AddressJTextField extends JTextField implements InputMethodListener {

  /**
   * Blank template of 39 characters: eight segments of four spaces with a ':' after each of the
   * first seven, so segment k starts at offset 5 * k.
   */
  public static final String INIT_STRING = "    :    :    :    :    :    :    :    ";
  public static final char SEPARATOR = ':';

  /**
   * Evaluates to 4, the width of one segment; together with the separator it gives the stride of 5
   * used in the offset arithmetic.
   */
  public int SEGMENT_LEGTH = INIT_STRING.indexOf(SEPARATOR);
  public static final int MAX_SEGMENT_VALUE = 0xffff;
  
  private int fMaxFirstSegmentValue = MAX_SEGMENT_VALUE;
  private boolean fLoopBackAddrAccepted = true;

  /** Constructor */
  public IPV6AddressJTextField() {
    super();
    setDocument(new IPMASKDocument());
    setText(INIT_STRING);

    addCaretListener(new CaretListener() {

      @Override
      public void caretUpdate(CaretEvent e) {
        int dot = e.getDot();
        // A caret inside a segment is moved to that segment's trailing ':' (or the text end for
        // the last one), e.g. dot 2 goes to 4 and dot 36 goes to 39, so input always lands at the
        // right edge of a segment.
        if (dot != getDocument().getLength() && INIT_STRING.charAt(dot) != SEPARATOR) {
          int dotIndex = INIT_STRING.indexOf(SEPARATOR, dot);
          setCaretPosition(dotIndex == -1 ? getDocument().getLength() : dotIndex);
        }
      }
    });

    // Registers the listener below, which drops input-method events that carry no committed text.
    addInputMethodListener(this);
  }

  //just for testing
  public static void main(String[] args) {
    JFrame frame=new JFrame();
    frame.setLayout(new BorderLayout());
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    JPanel panel=new JPanel(new FlowLayout());
    IPV6AddressJTextField ipv6=new IPV6AddressJTextField();
    ipv6.setMaxFirstSegmentValue(0xffff);
    ipv6.setLoopBackAddrAccepted(false);
    ipv6.setIP("2001:db8:0:0:0:0:0:1");
    panel.add(ipv6,0);
    frame.add(panel);
    frame.setSize(800, 300);
    frame.setVisible(true);
    System.out.println("IPV6 address: "+ipv6.getIP());
  }

  /**
   * Plaindocument which manage the insert of characters into the TextField.
   */
  class IPMASKDocument extends PlainDocument {

    /**
     * Inserts a String into the document.
     */
    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {

      // The full blank template arrives when the field is cleared through setText or resetIP; it
      // is copied in as-is instead of being parsed per character.
      if (text.equals(INIT_STRING)) // set the IP from outside
      {
        if (getLength() == 0) {
          super.insertString(offset, text, attributes);
        } else {
          replaceString(offset, text, attributes);
        }

      } else { // is a normally inserted String
        // Any other text is processed character by character, e.g. setIP("2001:db8::") first fills
        // segment 0 with "2001", then ':' moves the offset to 5 and "db8" lands as " db8".
        for (int i = 0; i < text.length(); i++) {
          char ch = text.charAt(i);
          if (ch == ' ')
            continue;

          if (ch == SEPARATOR) {
            // A ':' at or past offset 39 has no next segment to move to, so the rest of the text
            // is ignored.
            if (offset >= INIT_STRING.length()) // end reached
              return;
            int start = offset - (offset % 5);
            // checken ob aktuelles Segment nicht leer ist
            String segmentText = getText(start, SEGMENT_LEGTH).replace(" ", "").trim();
            if (segmentText == null || segmentText.equals("")) {
              // A ':' typed in an empty segment stops processing, so a segment cannot be skipped
              // while still blank.
              return; // segment is empty (start is empty)
            }
            offset += 5;
            setCaretPosition(offset);

          } else {
            // The offset is not advanced here, because insertChar locates the segment from the
            // offset and appends to its end.
            insertChar(offset, ch, attributes);
          }
        } // for
      } // else
    }

    @Override
    public void remove(int offset, int len) throws BadLocationException {
      if (len == 0)
        return;
      // Deleting all 39 characters, as setText does before inserting, restores the blank template
      // instead of leaving an empty document, and parks the caret at the end of the first segment.
      if (len == INIT_STRING.length()) { // deletion of a complete IP
        super.remove(0, len);
        super.insertString(0, INIT_STRING, getAttributeContext().getEmptySet());
        offset = INIT_STRING.indexOf(SEPARATOR);
        setCaretPosition(offset);
        return;
      }
      int start = offset - (offset % 5);
      // Deleting inside an already blank segment other than the first deletes nothing and only
      // moves the caret back 4, e.g. a backspace at offset 8 sets the caret to 4, the end of the
      // previous segment.
      if (getText(start, SEGMENT_LEGTH).trim().length() == 0 && offset > SEGMENT_LEGTH){
        offset -= SEGMENT_LEGTH;
        setCaretPosition(offset);
        return; // segment is empty, move to the previous segment
      }
      // The deleted range is overwritten with the template's own characters, so spaces and
      // separators keep their positions.
      replaceString(offset, INIT_STRING.substring(offset, offset + len), getAttributeContext().getEmptySet());
      // Re-pads the segment to the right, e.g. "200 " after deleting the last digit becomes "
      // 200".
      String segmentText = addLeadingSpaces(getText(start, SEGMENT_LEGTH).replace(" ", ""), SEGMENT_LEGTH);

      replaceString(start, segmentText, getAttributeContext().getEmptySet());

      setCaretPosition(offset);
    }

    /** fügt ein Zeichen in ein Segment ein */
    protected void insertChar(int offset, char ch, AttributeSet attributes) throws BadLocationException {
      int start = offset - (offset % 5);
      String segmentText = getText(start, SEGMENT_LEGTH).replace(" ", "").trim();
      // A full segment accepts no more characters; the typed one is dropped and the caret moves to
      // the next segment unless this is the last one.
      if (segmentText.length() == SEGMENT_LEGTH) {
        // Cursor zum naechsten Segment positionieren
        if (offset <= INIT_STRING.lastIndexOf(SEPARATOR)) {
          setCaretPosition(offset + 5);
        }
        return;
      }
      segmentText += ch;
      int maxValue=MAX_SEGMENT_VALUE;
      int minFirstQuad=0;
      if(start==0){
        minFirstQuad =1;
        maxValue=getMaxFirstSegmentValue();
      }
      // Filling the fourth character moves the caret into the next segment (offset + 5), or to the
      // text end for the last segment; shorter input is left-padded with spaces instead.
      if (segmentText.length() == SEGMENT_LEGTH) {
        if (offset <= INIT_STRING.lastIndexOf(SEPARATOR))
          offset += SEGMENT_LEGTH + 1;
        else
          offset = INIT_STRING.length();
      } else {
        segmentText = ("    ").substring(0, SEGMENT_LEGTH - segmentText.length()) + segmentText;
      }
      replaceString(start, segmentText, attributes);
      setCaretPosition(offset);

    }

    /**
     * Overwrites a range of the same length by calling the PlainDocument methods directly,
     * bypassing the overridden segment rules above.
     */
    private void replaceString(int offset, String text, AttributeSet attributes) throws BadLocationException {
      super.remove(offset, text.length());
      super.insertString(offset, text, attributes);
    }

  }

  /**
   * clear the textfield
   */
  public void resetIP() {
    setText(INIT_STRING);
    // The caret listener then moves position 0 to the end of the first segment, offset 4.
    setCaretPosition(0);
  }

  /**
   * returns the IP of the textfield
   *
   * @return the IP
   */
  public String getIP() {
    // An untouched blank template yields an empty string rather than ":::::::".
    if (getText().equals(INIT_STRING)) {
      return "";
    }else
      return getText().replace(" ","");
  }

  /**
   * set the IP. The segments of the String are separated by ':'.
   *
   * @param ip the IP-adress
   */
  public void setIP(String ip) {
    if (ip == null || ip.equals("")) {
      resetIP();
    } else {
      // setText removes the whole text and inserts the new one, so both go through the document
      // rules above; blank segments show up as adjacent ':' in getIP.
      setText(ip);
    }
  }

  public int getMaxFirstSegmentValue() {
    return fMaxFirstSegmentValue;
  }

  public void setMaxFirstSegmentValue(int maxFirstSegmentValue) {
    fMaxFirstSegmentValue = maxFirstSegmentValue;
  }

  public void setLoopBackAddrAccepted(boolean value) {
    fLoopBackAddrAccepted = value;
  }

  /**
   * Accepts every address.
   *
   * @param ip the IP-address
   * @return always true
   */
  public static boolean isIPAddressLegal(String ip) {
    return true;
  }

  @Override
  public void caretPositionChanged(InputMethodEvent e) {
  }

  @Override
  public void inputMethodTextChanged(InputMethodEvent event) {
    // Input-method events without committed characters are consumed, so uncommitted composition
    // text is not passed on as input.
    if (event.getCommittedCharacterCount() < 1) {
      event.consume();
    }

  }

  /**
   * Left-pads with spaces up to the given length, e.g. "1" with length 4 becomes "   1"; longer
   * strings are returned unchanged.
   */
  private String addLeadingSpaces(String numberString, int length) {
    if (numberString.length() < length) {
      numberString = createFillingsByLength(length, " ").substring(0, length - numberString.length()) + numberString;
    }
    return numberString;
  }

  private String createFillingsByLength(int length, String fill) {
    String result = "";
    for (int i = 0; i < length; i++) {
      result += fill;
    }
    return result;
  }
}
