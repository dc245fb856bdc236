package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Icon;

/**
 * Action for selecting a BlockTool.
 */
public class BlockToolAction extends ToolSelectionAction {

	/**
	 * Stays null until setTool is called; doIt passes it on unchanged.
	 */
	public Tool tool;
	
	/**This key is used to get the lozalized text for the menuitem. textKey in properties.*/
	protected String textKey;

	/**This String is shown, when no 'textKey' property find nothing.*/
	protected String defaultText;

	/**The Icon shown for this action.*/
	protected Icon icon;

	public boolean doIt() {

		// When selected, the tool is handed to the owner with a localized label, falling back to
		// defaultText. Otherwise the superclass handles it.
		if (isSelected()) {
			((LogoComfort) getOwner()).setTool(tool, Language.getString(textKey, defaultText), this);
		} else {
			super.doIt();
		}
		return true;
	}

	/**
	 * Sets the default text.
	 * @param newDefaultText the default text
	 */
	public void setDefaultText(String newDefaultText) {
		defaultText = newDefaultText;
	}

	/**
	 * Sets the icon from a name.
	 * @param iconPath Absolut path to the icon, w/o extension e.g. "image/icon"
	 */
	public void setIcon(String iconPath) {
		// The path must come without an extension, because ".gif" is always appended.
		icon = Global.getIcon(iconPath + ".gif"); //$NON-NLS-1$
		putValue("SmallIcon", icon);
	}

	/**
	 * Sets the Textkey for the Text.
	 * @param newTextKey
	 */
	public void setTextKey(String newTextKey) {
		textKey = newTextKey;
		putValue("textKey", textKey);
	}

	/**
	 * Sets the tool.
	 * @param newTool The tool to set
	 */
	public void setTool(Tool newTool) {
		tool = newTool;
	}

	/**
	 * 
	 * @return The state as an string.
	 */
	public String toString() {
		return super.toString() + ": " + tool; //$NON-NLS-1$
	}
}
