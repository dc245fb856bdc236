package DE.allevel.ad.logo.app.comp;

import javax.swing.JPasswordField;
import javax.swing.text.Document;

/**
 * LogoJPasswordField
 */
public class LogoJPasswordField extends JPasswordField {

    /**
     * Constructor for LogoJPasswordField
     */
    public LogoJPasswordField() {
        // All constructors defer to JPasswordField. The only change in behaviour is paste(), which
        // does nothing, so text can be typed but never pasted, including from the context menu.
        super();
    }

    /**
     * Constructor for LogoJPasswordField
     */
    public LogoJPasswordField(String text) {
        super(text);
    }
    /**
     * Constructor for LogoJPasswordField
     */
    public LogoJPasswordField(int columns) {
        super(columns);
    }

    /**
     * Constructor for LogoJPasswordField
     */
    public LogoJPasswordField(String text, int columns) {
        super(text, columns);
    }

    /**
     * Constructor for LogoJPasswordField
     */
    public LogoJPasswordField(Document doc, String text, int columns) {
        super(doc, text, columns);
    }

    /* (non-Javadoc)
     * @see javax.swing.text.JTextComponent#paste()
     */
    public void paste() {
        // dont allow any paste, so even the contextmenu paste action has no effect
    }

}
