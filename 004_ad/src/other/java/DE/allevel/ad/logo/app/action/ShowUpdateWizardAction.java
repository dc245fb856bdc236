/*
 * Closes the open views, then opens the update wizard. In project mode it closes the "Project"
 * views, otherwise the "Diagrams" views. It then builds a wizard dialog over the active
 * application surface's window, sizes it to 450 by 500, gives it an UpdateWizardModel and shows
 * it. doIt returns true in every case.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.wizard.WizardDialog;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.update.UpdateWizardModel;

import javax.swing.Action;

/**
 * The action responsible for showing the update Wizard Dialog. 
 */

public class ShowUpdateWizardAction extends LogoAction {

    public ShowUpdateWizardAction() {
        super();
        putValue(Action.SMALL_ICON, getPlaceholder());
        putValue(Action.NAME, "Update Wizard");
        putValue("textKey", "help.update");
    }

	/**
	 * Main method for executing this action.
	 */
	public boolean doIt() {	
        // The owner must be an Application or this cast throws; closing views comes first, so the
        // wizard never opens over a view it left open.
        Application application = (Application)getOwner();
        
        // schliesse alle Views
        if(Application.getInstance().isProjectModel())
            application.closeAllViews("Project");
        else
            application.closeAllViews("Diagrams");
        
        WizardDialog wd = WizardDialog.createWizardDialog(application.getActiveApplicationSurface().getWindow(), true);
        wd.setSize(450,500);
        WizardModel updateModel = new UpdateWizardModel();
    
        wd.setWizardModel(updateModel);
        
        wd.showWizardDialog();
        
        
		return true;
	}
}
