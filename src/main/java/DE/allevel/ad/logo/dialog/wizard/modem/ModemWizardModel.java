/*
 * Wizard model for modem setup, starting at the info step. It tracks whether the wizard may finish
 * through a public flag that the steps set, and it refreshes a page's data when stepping back to
 * it. Next is allowed whenever the current step names a following step. Finishing stores the last
 * page's fields and reports completion to ModemManager.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.dialog.wizard.WizardDialog;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.ModemManager;

public class ModemWizardModel extends WizardModel {

    public static final int TEXT_FIELD_LENGTH = 10;
    /**
     * Public and set through setFinishable as well. The constructor of ModemInfoModel sets it to
     * false.
     */
    public boolean finishable = false;      // are we finishable yet?
    private WizardDialog wd;

    public ModemWizardModel() {
        super();
        title = Language.getString("wizard.modem.modemWizardModel.contactModem","Contact modem");
        // Fixed array with room for 20 step models, of which only slot 0 is filled here.
        panelModels = new WizardPanelModel[20];
        panelModels[0] = new ModemInfoModel(this);
    }

    /**
     * Overrides WizardModel.previous() to reset finishability and refresh the
     * panel that is about to be shown again.
     *
     * @return WizardPanelModel
     */
    @Override
    public WizardPanelModel previous() {
        // Clears the finish flag and refreshes the page at index currentPanelModel - 1 before the
        // parent moves back. From the first step that index is -1, which throws
        // ArrayIndexOutOfBoundsException.
        finishable = false;
        // refresh display
        panelModels[currentPanelModel - 1].getWizardInputPanel().refreshData();
        return super.previous();
    }

    /**
     * Returns the same earlier step as previous() would, but does not move, refresh or clear the
     * finish flag.
     */
    public WizardPanelModel getPrevious() {
        return panelModels[currentPanelModel-1];
    }
    public void setFinishable(boolean newFinishable) {
        this.finishable = newFinishable;
    }

    /**
     * Method canFinish
     *
     * @return boolean
     */
    @Override
    public boolean canFinish() {
        return this.finishable;
    }

    /**
     * Method finish
     *
     * @return Object
     */
    @Override
    public Object finish() {
        // Grab contents of the last panel...
        super.finish();
        // Runs after super.finish() and uses the current index to save the fields of the page
        // being finished.
        panelModels[currentPanelModel].getWizardInputPanel().storeFieldContents();
        ModemManager.setWizardFinished(true);
        return Boolean.TRUE;
    }

    @Override
    public boolean canNext() {
        // SelectConfigModemModel sets its next step to itself, so Next stays enabled on that page
        // until process assigns a real successor.
        return (this.getCurrentPanelModel().getNextPanelModel() != null);
    }

    public WizardDialog getWizardDialog() {
        return this.wd;
    }
    public void setWizardDialog( WizardDialog wd ) {this.wd = wd;}
    public WizardPanelModel getPanelModel( int panelModelIndex ) {
        return panelModels[panelModelIndex];
    }
}
