package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.InputNamesPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import javax.swing.Action;

/**
 * Calls the dialog to edit the input names of a drawing.
 */
public class EditInputnamesAction extends LogoAction {
	
    /**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 1L;

    public EditInputnamesAction() {
		// name is used if action appears in a menu
		putValue(Action.NAME, "Edit Inputnames");
		putValue("textKey", "edit.inputnames");
		putValue(Action.SMALL_ICON, getPlaceholder());
	}
    
	/**
	 * Shows the dialog to edit the input names.
	 */
	public boolean doIt() 
    { 
        LogoComfort app = (LogoComfort)getOwner();
        // The panel edits the drawing's InputNamesManager directly. The drawing must be a
        // LogoDrawing.
        InputNamesPanel comp = new InputNamesPanel(((LogoDrawing)app.drawing()).getInputNamesManager());  
        SplittedDlg dlg = SplittedDlg.create(app.getApplicationSurface().getWindow(), comp, 11);
        // Must precede show(), which may not return until the dialog closes.
        dlg.disableEscKey();
        dlg.show();
        return true;
	}

}
