/*
 * Lets a LogoDisplay cell be replaced by typing a single character. getDisplayCellEditorComponent
 * records the display and the current value and returns a non-focusable label that carries a key
 * listener. A typed key that passes the control-character, char set 0 and encoding checks becomes
 * the new value; editing then stops and focus moves on. getCellEditorValue wraps the value's first
 * character in a DefaultDisplayElement one row high and one or two columns wide, depending on the
 * char set.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.MessageGlobalInfo;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;

/**
 * Editor for Display that supports editing with key presses.
 *
 */
public class OneCharacterCellEditor extends AbstractCellEditor implements
        DisplayCellEditor {

    private Object fValue;

    private JLabel fLabel;

    protected LogoDisplay fLogoDisplay;
    
    /**
     * Char set used for every check: 0 limits input to 7-bit characters, and the value also goes
     * to MessageGlobalInfo for encoding and width lookups.
     */
    protected int fCharSet = 1;

    /**
     * Key handler.
     *
     */
    protected class KeyHandler extends KeyAdapter {

        /* (non-Javadoc)
         * @see java.awt.event.KeyAdapter#keyTyped(java.awt.event.KeyEvent)
         */
        public void keyTyped(KeyEvent e) {
            super.keyTyped(e);
            char ch = e.getKeyChar();
            // Control characters below space, such as backspace 0x08 or line feed 0x0A, are
            // dropped and the value stays unchanged.
            if (ch < 0x20)
                return;
            
            // Char set 0 only accepts 7-bit characters
            if (fCharSet == 0
                    && ch > 0x7f)
                    return;
                
            String encoding = 
                MessageGlobalInfo.getCharsetEncoding(fCharSet, ch);
            // A null encoding means the char set has no encoding for this character, so the key is
            // ignored.
            if (encoding == null)
                return;
            
            fValue = Character.toString(e.getKeyChar());
            // The new value must be stored before editing stops, so anything reacting to the stop
            // reads the typed character and not the old one.
            stopCellEditing();
            
            fLogoDisplay.moveFocus(1, 0, false);
        }
    }

    /**
     * Constructor.
     *
     */
    public OneCharacterCellEditor() {
        super();
        fLabel = new JLabel();
        fLabel.setFocusable(false);
        fLabel.addKeyListener(new KeyHandler());
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.dialog.comp.display.DisplayCellEditor#getDisplayCellEditorComponent(DE.allevel.ad.logo.dialog.comp.display.LogoDisplay, java.lang.Object, boolean, int, int)
     */
    public Component getDisplayCellEditorComponent(LogoDisplay display,
            Object value, boolean isSelected, int row, int column) {
        fLogoDisplay = display;
        // Kept so that getCellEditorValue returns the existing value if editing ends without an
        // accepted key.
        fValue = value;
        return fLabel;
    }

    /* (non-Javadoc)
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue() {
        if (fValue == null)
            return null;

        // An empty string is replaced by a single space so that charAt(0) below has a character;
        // "" becomes " " with width 1.
        if (fValue.toString().length() == 0) {
            // Empty strings are not allowed
            fValue = " ";
            System.out.println("getCellEditorValue: string len = 0");
        }

        String string = fValue.toString();
        // Only the first character decides the cell width; the element wraps the whole value.
        char ch = string.charAt(0);
        return new DefaultDisplayElement(
                fValue,
                getCellWidth(ch),
                1);
    }

    /* (non-Javadoc)
     * @see javax.swing.AbstractCellEditor#isCellEditable(java.util.EventObject)
     */
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    /**
     * @param i the character set used to validate typed characters
     */
    public void setCharSet(int i) {
        fCharSet = i;
    }

    protected int getCellWidth(char ch) {
        // A character above 0x7f in a double-width char set takes two columns, e.g. 0xC4 gives 2;
        // 'A' (0x41) always gives 1.
        if (MessageGlobalInfo.isBiWidthCharSet(fCharSet) && ch > 0x7f)
            return 2;
        return 1;
    }
    
}
