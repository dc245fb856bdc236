package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field whose document refuses any insert that would make the text longer than maxLength or,
 * with the ASCII mask, fail the byte check. A refused insert beeps and leaves the text unchanged.
 */
public class LogoDisplayLengthRestrictedJTextField extends JTextField {

    /**
     * maximum length of the text contained in this instance
     */
    protected int maxLength;

    protected int rasterLength;

    public class LengthRestrictedDocument extends PlainDocument {

        @Override
        public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {
            // The check runs on the text as it would look after the insert, not on the inserted
            // piece alone. With maxLength 3 and text "ab", inserting "cd" at offset 1 gives "acdb"
            // (4 chars), so nothing is inserted.
            final String oldString = getText(0, getLength());
            final String newString = oldString.substring(0, offs) + str
                    + oldString.substring(offs);

            if (isValidString(newString))
                super.insertString(offs, str, a);
            else
                getToolkit().beep();
        }
    }

    /**
     * the initial value of this text field, used to detect changes
     */
    protected String initialValue = getDefaultInitialValue();

    /**
     * the value returned by getText while the text is being written
     */
    protected String prevValue = initialValue;

    /**
     * to handle the writing access to the text of this instance
     */
    private boolean fWriteActive;

    /**
     * With NONE, only the length is checked.
     */
    public int fMask = NONE;

    public static int NONE = 0;

    public static int ASCII = 1;

    public LogoDisplayLengthRestrictedJTextField() {
        // Both the column count and the length limit default to 60.
        this(60);
    }

    public Font getFont() {
        // Always returns the scaled font, whatever was passed to setFont.
        return FontScaleUtil.getScaleFont();
    }

    public LogoDisplayLengthRestrictedJTextField(int nrOfColumns) {
        super(nrOfColumns);
        // The length limit starts equal to the column count. setMaxLength keeps the two in step.
        maxLength = nrOfColumns;

        this.addKeyListener(new KeyAdapter() {
            /* (non-Javadoc)
             * @see java.awt.event.KeyAdapter#keyTyped(java.awt.event.KeyEvent)
             */
            public void keyTyped(KeyEvent evt) {

                // Alt+Shift characters are inserted here directly. They go through the same
                // document, so the length limit still applies.
                if ((evt.isAltDown()) && (evt.isShiftDown())) {

                    replaceSelection(String.valueOf(evt.getKeyChar()));

                    // consume this event so the parent class listener does not get it
                    evt.consume();
                }
            }
});
    }

    public boolean checkChanged() {
        return !initialValue.equals(getText());
    }

    /* (non-Javadoc)
     * @see javax.swing.text.JTextComponent#createDefaultModel()
     */
    protected Document createDefaultModel() {
        return new LengthRestrictedDocument();
    }

    /**
     * @return "" to create this text field with the nr of columns as set in
     *         constructor or super constructor use
     */
    public String getDefaultInitialValue() {
        return "";
    }

    public String getInitialValue() {
        return initialValue;
    }

    public int getMask() {
        return fMask;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /* (non-Javadoc)
     * @see javax.swing.text.JTextComponent#getText()
     */
    public String getText() {
        // While setText is running, the document removes and then inserts, so it is briefly empty.
        // Listeners calling getText in that window get the value being written instead.
        if (fWriteActive) {
            return prevValue;
        }

        prevValue = super.getText();

        return prevValue;
    }

    public boolean isValidString(String str) {
        // Length is counted in chars, not bytes.
        if (str.length() > maxLength)
            return false;

        if (getMask() == ASCII) {
            byte[] b = str.getBytes();
            for (int i = 0; i < b.length; i++)
                if ((b[i] < 0x20) || (b[i] > 0x7F))
                    return false;
        }

        return true;
    }

    public void setInitialValue(String newValue) {
        // The value passed here is the baseline for checkChanged. It must pass isValidString to be
        // shown; otherwise the field differs from the baseline at once.
        initialValue = newValue;
        setText(initialValue);
    }

    public void setMask(int newMask) {
        fMask = newMask;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        // Existing text is not shortened. Only later inserts are checked against the new limit.
        setColumns(length);
    }

    /* (non-Javadoc)
     * @see javax.swing.text.JTextComponent#setText(java.lang.String)
     */
    public void setText(String newText) {
        // prevValue must be set before the flag is raised, so reads during the write already see
        // the new text.
        prevValue = newText;
        fWriteActive = true;
        super.setText(newText);
        fWriteActive = false;
    }
}
