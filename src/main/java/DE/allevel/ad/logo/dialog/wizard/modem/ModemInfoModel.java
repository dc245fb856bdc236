/*
 * Opens the modem wizard: it pairs the intro panel with a model, marks the wizard as not yet
 * finishable, and switches to the modem-selection step once processed.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class ModemInfoModel extends WizardPanelModel {

    private ModemInfoPanel modemInfoPanel = null;

    public ModemInfoModel(WizardModel wizard) {
        super(wizard);
        this.modemInfoPanel = new ModemInfoPanel(this);
        // This next step lasts only until process runs, which replaces it with
        // SelectConfigModemModel.
        this.nextPanelModel = new ConfigTelNumberModel(this.wizardModel);
        ((ModemWizardModel) this.wizardModel).setFinishable(false);
    }

    @Override
    public WizardInputPanel getWizardInputPanel() {
        return this.modemInfoPanel;
    }

    @Override
    public Object process() throws Exception {
        this.nextPanelModel = new SelectConfigModemModel(this.wizardModel);
        return Boolean.TRUE;
    }

}
