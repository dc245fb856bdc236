/*
 * Runs the update wizard after closing all open views. doIt picks a closer that matches the
 * application's mode, device views when a project model is active and diagram views otherwise. It
 * closes all of them, then creates a wizard dialog on the application surface's window, gives it
 * an UpdateWizardModel and shows it.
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
    putValue(SMALL_ICON, getPlaceholder());
    putValue(NAME, "Update Wizard");
    putValue("textKey", "help.update");
  }

  @Override
  public boolean doIt() {
    Application application = (Application) getOwner();

    //Alle Views schliessen
    ViewCloser<View> viewCloser;
    if(Application.getInstance().isProjectModel()) {
      viewCloser = new DeviceViewCloser<>();
    } else {
      viewCloser = new DiagramViewCloser<>();
    }
    // The views are closed before the dialog is created, so the wizard opens with none of them
    // left open.
    viewCloser.closeAll();

    WizardDialog wd = WizardDialog.createWizardDialog(application.getApplicationSurface().getWindow(), true);

    WizardModel updateModel = new UpdateWizardModel();
    // The model is set before showWizardDialog, so the dialog is shown with the update model in
    // place.
    wd.setWizardModel(updateModel);
    wd.showWizardDialog();

    return true;
  }
}
