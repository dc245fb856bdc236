/*
 * Final wizard step that only shows the registration outcome. The constructor builds a
 * RegisterStatusPanel bound to this model, and getWizardInputPanel hands that panel to the wizard.
 * process has nothing to do because the result text is already stored in the wizard model.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

/**
 * Wizard panel to display registing result.
 */
public class RegisterStatusModel extends WizardPanelModel {

    /**
     * @wbp.parser.constructor
     */
    public RegisterStatusModel(WizardModel wizardModel) {
        super(wizardModel);

        registerDonePanel = new RegisterStatusPanel(this);
    }

    @Override
    public WizardInputPanel getWizardInputPanel() {
        return registerDonePanel;
    }

    @Override
    public Object process() throws Exception {
        // Nothing to do.
        return null;
    }

    // contents

    private RegisterStatusPanel registerDonePanel = null;
}
