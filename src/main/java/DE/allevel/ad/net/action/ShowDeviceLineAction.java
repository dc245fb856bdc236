/*
 * Toggles whether the network drawing shows its device lines and keeps the action's label and text
 * key in step with that state.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.NetworkDrawingEditor;

import javax.swing.Action;

public class ShowDeviceLineAction extends UndoableAction {
	private static final long serialVersionUID = 5411870999093739843L;
	
	/**
	 * True while device lines are shown. The constructor sets it to true, so the first label
	 * offered is Hide.
	 */
	private boolean selected = false;
    private static String LANGUAGE_SHOW_LINE = "window.go.showConnection";
    private static String LANGUAGE_HIDE_LINE = "window.go.hideConnection";

    
    public ShowDeviceLineAction() {
        putValue(Action.NAME, Language.getString(LANGUAGE_HIDE_LINE,
                "Hide Device Line"));
        putValue("textKey", LANGUAGE_HIDE_LINE);
        putValue(Action.SMALL_ICON, Global.getIcon("ParameterReferenceLine.png"));
        setSelected(true);
    }
    
	@Override
	public boolean doIt() {
        // The label names the next step: while lines are shown, this call hides them and the label
        // becomes Show.
        String buttonString = isSelected() ? Language.getString(
                LANGUAGE_SHOW_LINE, "Show Device Line") : Language.getString(
                LANGUAGE_HIDE_LINE, "Hide Device Line");
        
        putValue(Action.NAME, buttonString);
        putValue("textKey", isSelected() ? LANGUAGE_SHOW_LINE : LANGUAGE_HIDE_LINE);
        
        // The owner must be a NetworkDrawingEditor. Visibility is set to the inverse of the flag
        // before the flag flips, so a true flag hides the lines and leaves the flag false.
        NetworkDrawingEditor ne = (NetworkDrawingEditor)getOwner();
        ne.drawing().setDeviceLineVisiable(!isSelected());
        setSelected(!isSelected());   
        
		return true;
	}

	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
