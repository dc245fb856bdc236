/*
 * Wizard step where the user picks what to configure. The panel sets selection flags on this
 * model, and process turns them into the next step: remote modem, then local modem, otherwise
 * telephone number.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class SelectConfigModemModel extends WizardPanelModel {

    /**
     * Built during field initialization and handed this model, so it exists before the constructor
     * body runs.
     */
    protected SelectConfigModemPanel selectConfigModemPanel = new SelectConfigModemPanel(this);
    private boolean localModemSelected;
    private boolean remoteModemSelected;
    private boolean telNumberSelected;

    public SelectConfigModemModel(WizardModel wizardModel) {
        super(wizardModel);
        // Pointing at itself gives canNext a non-null next step before any selection is made.
        this.nextPanelModel = this;
    }

    @Override
    public WizardInputPanel getWizardInputPanel() {
        return selectConfigModemPanel;
    }

    @Override
    public Object process() throws Exception {

        // The remote choice wins over the local one. For example, with both flags true the remote
        // configuration step follows, and with neither true the telephone number step follows.
        if (isRemoteModemSelected()) {
            this.nextPanelModel = new SelectRemoteConfigurationModel(wizardModel);
        } else if(isLocalModemSelected()) {
            this.nextPanelModel = new SelectLocalConfigurationModel(wizardModel);
        } else {
            this.nextPanelModel = new ConfigTelNumberModel(wizardModel);
        }
        return Boolean.TRUE;
    }

    public boolean isLocalModemSelected() {
        return localModemSelected;
    }

    public void setLocalModemSelected(boolean localModemSelected) {
        this.localModemSelected = localModemSelected;
    }

    public boolean isRemoteModemSelected() {
        return remoteModemSelected;
    }

    public void setRemoteModemSelected(boolean remoteModemSelected) {
        this.remoteModemSelected = remoteModemSelected;
    }

}
