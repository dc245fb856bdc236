/*
 * Closes every view of the owner Application, then opens a 450 by 500 wizard dialog on the window
 * of the active application surface. The dialog is driven by a fresh UpdateWizardModel each time.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.wizard.WizardDialog;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.update.UpdateWizardModel;

public class ShowUpdateWizardAction extends LogoAction
{
	public ShowUpdateWizardAction()
	{
		putValue( SMALL_ICON, getPlaceholder() );
		putValue( NAME, "Update Wizard" ); //$NON-NLS-1$
		putValue( TEXT_KEY, "help.update" ); //$NON-NLS-1$
	}

	public boolean doIt()
	{
		Application application = ( Application ) getOwner();

		application.closeAllViews();

		WizardDialog wd = WizardDialog.createWizardDialog(
			application.getActiveApplicationSurface().getWindow(), true );

		wd.setSize( 450, 500 );

		WizardModel updateModel = new UpdateWizardModel();
		wd.setWizardModel( updateModel );
		wd.showWizardDialog();

		// No result from the wizard is read, so the action always reports success.
		return true;
	}
}
