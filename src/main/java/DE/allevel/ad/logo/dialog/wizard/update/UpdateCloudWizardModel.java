package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

/**
 * Wizard model for the cloud update. Once the update has succeeded, the user can only finish.
 */
public class UpdateCloudWizardModel extends WizardModel {

    public boolean finishable = false;
    /**
     * 升级是否成功
     */
    private boolean isUpdateSucceed;

    /**
     * 描述升级状态
     */
    private String updateStatus;

    public UpdateCloudWizardModel() {
        title = "Update";
        // Twenty slots, of which only slot 0 is filled here.
        panelModels = new WizardPanelModel[20];
        panelModels[0] = new UpdateCloudInfoModel(this);
    }

    /**
     * Replaces the first step, so the wizard can start somewhere other than the info step.
     */
    public void setStartPanelModel(WizardPanelModel wizardModel) {
        panelModels[0] = wizardModel;
    }

    /* (non-Javadoc)
     * Methode 'WizardModel.canPrevious()'
     */
    public boolean canPrevious() {
        // Going back is blocked after a successful update, whatever the base class allows.
        return !(this.isUpdateSucceed()) && super.canPrevious();
    }

    /* (non-Javadoc)
     * Methode 'WizardModel.canCancel()'
     */
    public boolean canCancel() {
        // Cancel is allowed only while the update has not succeeded.
        return !(this.isUpdateSucceed()) && true;
    }

    /* (non-Javadoc)
     * Methode 'WizardModel.canFinish()'
     */
    public boolean canFinish() {
        // Finish is allowed only after success, the opposite of canCancel.
        return this.isUpdateSucceed() && true;
    }

    /**
     * Ueberprueft ob das Projekt beendet werden kann.
     * <p>
     *
     * @return true wenn das Projekt beendet werden kann.
     * @see #setFinishable
     */
    public boolean isFinishable() {
        return finishable;
    }

    /* (non-Javadoc)
     * Methode 'WizardModel.previous()'
     */
    public WizardPanelModel previous() {
        // Stepping back clears finishable, so it must be set again on the way forward.
        finishable = false;
        return super.previous();
    }

    /**
     * Setzt das Feld ob das Projekt beendet werden kann.
     */
    public void setFinishable(boolean newFinishable) {
        finishable = newFinishable;
    }

    public boolean isUpdateSucceed() {
        return this.isUpdateSucceed;
    }

    public void setUpdateSucceed(boolean isUpdateSucceed) {
        this.isUpdateSucceed = isUpdateSucceed;
    }

    public String getUpdateStatus() {
        return this.updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

}
