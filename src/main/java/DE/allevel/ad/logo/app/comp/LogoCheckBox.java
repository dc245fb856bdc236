package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.plaf.LogoCheckBoxIcon;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * Standard LogoCheckBox, using the <code>LogoCheckBoxIcon</code> when no
 * icon is given.
 */

public class LogoCheckBox extends JCheckBox {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

    /**
     * Creates an initially unselected check box
     * button with no text, no icon.
     */
    public LogoCheckBox() {
        // LogoCheckBoxIcon is set after the delegated constructor, so it replaces the null icon
        // passed there.
        this(null, null, false);
        this.setIcon(new LogoCheckBoxIcon());
    }

    /**
     * Creates an initially unselected check box with an icon.
     *
     * @param icon  the Icon guraphic image to be used for this check box
     */
    public LogoCheckBox(Icon icon) {
        // No LogoCheckBoxIcon here. The given icon is used as is, and a null icon does not bring
        // in LogoCheckBoxIcon.
        this(null, icon, false);
    }

    /**
     * Creates a check box with an icon and specifies whether
     * or not it is initially selected.
     *
     * @param icon  the Icon image to be used for this check box
     * @param selected  a boolean value indicating the initial selection
     *        state. If <code>true</code> the check box is selected
     */
    public LogoCheckBox(Icon icon, boolean selected) {
        this(null, icon, selected);
    }

    /**
     * Creates an initially unselected check box with text.
     *
     * @param text  the text of the check box.
     */
    public LogoCheckBox(String text) {
        this(text, null, false);
        this.setIcon(new LogoCheckBoxIcon());
    }


    /**
     * Creates a check box where properties are taken from the
     * Action supplied.
     *
     * @param a the Action on which to base the check box
     */
    public LogoCheckBox(Action a) {
        // Goes through the no-argument constructor, so the box has LogoCheckBoxIcon before the
        // Action's properties are applied.
        this();
        setAction(a);
    }

    /**
     * Creates a check box with text and specifies whether
     * or not it is initially selected.
     *
     * @param text  the text of the check box
     * @param selected  a boolean value indicating the initial selection
     *        state. If <code>true</code> the check box is selected
     */
    public LogoCheckBox(String text, boolean selected) {
        this(text, null, selected);
        this.setIcon(new LogoCheckBoxIcon());
    }

    /**
     * Creates an initially unselected check box with
     * the specified text and icon.
     *
     * @param text  the text of the check box
     * @param icon  the Icon image to be used for this check box
     */
    public LogoCheckBox(String text, Icon icon) {
        // Like the other Icon constructors, this keeps the given icon and never installs
        // LogoCheckBoxIcon.
        this(text, icon, false);
    }

    /**
     * Creates a check box with the specified text, icon, and selection state.
     * All other constructors defer to this one.
     *
     * @param text the text of the check box
     * @param icon  the Icon image to be used for this check box
     * @param selected a boolean value indicating the initial selection
     *        state. If <code>true</code> the check box is selected
     */
    public LogoCheckBox(String text, Icon icon, boolean selected) {
        // Sets no icon of its own. Only the constructors without an Icon parameter add
        // LogoCheckBoxIcon afterwards.
        super(text, icon, selected);
    }

}
