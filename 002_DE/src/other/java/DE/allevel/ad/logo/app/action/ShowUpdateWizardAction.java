/*
 * Closes all open views, then shows the update wizard. The device-view closer is used in project
 * mode and the diagram-view closer otherwise. The wizard dialog is sized 450 by 500 and runs an
 * UpdateWizardModel.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.persistance.DeviceViewCloser;
import DE.allevel.ad.logo.app.persistance.DiagramViewCloser;
import DE.allevel.ad.logo.app.persistance.ViewCloser;
import DE.allevel.ad.logo.dialog.wizard.WizardDialog;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.update.UpdateWizardModel;

public class ShowUpdateWizardAction extends LogoAction {

    public ShowUpdateWizardAction() {
        super();
        putValue("SmallIcon", getPlaceholder());
        putValue("Name", "Update Wizard");
        putValue("textKey", "help.update");
    }

    @Override
    public boolean doIt() {

        // The owner must be an Application, because its application surface supplies the parent
        // window for the dialog.
        Application app = (Application) getOwner();

        ViewCloser<View> closer;
        if (Application.getInstance().isProjectModel()) {
            closer = new DeviceViewCloser<View>();
        } else {
            closer = new DiagramViewCloser<View>();
        }
        // Closing happens before the dialog is created, so no views are left open while the wizard
        // runs.
        closer.closeAll();

        WizardDialog wd = WizardDialog.createWizardDialog(app.getApplicationSurface().getWindow(), true);
        wd.setSize(450, 500);
        WizardModel updateModel = new UpdateWizardModel();
        wd.setWizardModel(updateModel);
        wd.showWizardDialog();

        return true;
    }
}
