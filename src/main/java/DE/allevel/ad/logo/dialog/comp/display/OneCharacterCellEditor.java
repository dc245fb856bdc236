package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.MessageGlobalInfo;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;

/**
 * Edits one display cell from a single typed character. A key is accepted only if it is visible,
 * allowed by the character set and encodable in it. The accepted character is committed at once
 * and focus moves on.
 */
public class OneCharacterCellEditor extends AbstractCellEditor implements DisplayCellEditor {

    private Object fValue;
    private JLabel fLabel;
    protected LogoDisplay fLogoDisplay;

    /**
     * Character set 1 applies until setCharSet is called.
     */
    protected int fCharSet = 1;
    // Record the input time for the single character cell editor
    private transient long lastInputTime = 0L;

    protected class KeyHandler extends KeyAdapter
    {
        /**
         * Invoked when a key has been typed.
         * See the class description for {@link KeyEvent} for a definition of
         * a key typed event.
         */
        public void keyTyped(KeyEvent e)
        {
            super.keyTyped(e);

            char c = e.getKeyChar();

            // ignore invisible character
            if (c < 0x20)
                return;

            // charset 0 accepts only 7-bit characters
            if (fCharSet == 0 && c > 0x7f)
            {
                return;
            }

            // Characters the current character set cannot encode are ignored.
            if (MessageGlobalInfo.getCharsetEncoding(fCharSet, c) == null)
            {
                return;
            }

            // The value is stored before stopCellEditing, which reads it through
            // getCellEditorValue. Focus moves only after the cell is committed.
            fValue = Character.toString(e.getKeyChar());
            // Record the input time for the single character cell editor
            lastInputTime = e.getWhen();
            stopCellEditing();
            fLogoDisplay.moveFocus(1, 0, false);
        }
    }

    public OneCharacterCellEditor()
    {
        fLabel = new JLabel();
        fLabel.setFocusable(false);
        fLabel.addKeyListener(new KeyHandler());
    }

    /**
     * Sets an initial <code>value</code> for the editor and returns the
     * component used for editing.
     *
     * @param logoDisplay the <code>LogoDisplay</code> that is asking the
     *               editor to edit
     * @param value  the value of the cell to be edited; <code>null</code>
     *               is a valid value
     * @param isSelected true if the cell is to be rendered with
     *               highlighting
     * @param row    the row of the cell being edited
     * @param column the column of the cell being edited
     * @return the component for editing
     */
    public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object value, boolean isSelected,
                                                   int row, int column)
    {
        fLogoDisplay = logoDisplay;
        // The incoming value is kept until a key is accepted; null is allowed.
        fValue = value;

        return fLabel;
    }

    /**
     * Returns the value contained in the editor.
     *
     * @return the value contained in the editor
     */
    public Object getCellEditorValue()
    {
        // A null value produces no display element.
        if (fValue == null)
        {
            return null;
        }
        // An empty string becomes a space so charAt(0) below has a character to read. fValue
        // itself is replaced.
        if (fValue.toString().length() == 0)
        {
            fValue = " ";
            System.out.println("getCellEditorValue: string len = 0");
        }
        // The width depends only on the first character; the height is always 1.
        return new DefaultDisplayElement(fValue, getCellWidth(fValue.toString().charAt(0)), 1);
    }

    /**
     * Asks the editor if it can start editing using <code>anEvent</code>.
     * Editing can always be started.
     *
     * @param anEvent the event the editor should use to consider
     *                whether to begin editing or not
     * @return true
     */
    public boolean isCellEditable(EventObject anEvent)
    {
        return true;
    }

    /**
     * Set the character set for the editing cell
     *
     * @param charSet the character set
     */
    public void setCharSet(int charSet)
    {
        this.fCharSet = charSet;
    }

    protected int getCellWidth(char ch)
    {
        // Only non-ASCII characters in a double-width character set take two cells.
        if (MessageGlobalInfo.isBiWidthCharSet(fCharSet) && ch > 0x7f)
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    /**
     * Returns 0 until the first character is accepted.
     */
    long getLastInputTime() {
        return lastInputTime;
    }
}
