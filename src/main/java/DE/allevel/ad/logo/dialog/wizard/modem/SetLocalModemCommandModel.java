/*
 * Model for the local modem command page. The constructor builds the panel for the given modem
 * name, passing itself as the panel's model, and fixes ConfigTelNumberModel as the next page.
 * process does no work and always returns null.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class SetLocalModemCommandModel extends WizardPanelModel
{

    private SetLocalModemCommandPanel setLocalModemCommandPanel;

    public WizardInputPanel getWizardInputPanel()
    {

        return setLocalModemCommandPanel;
    }

    public Object process() throws Exception
    {

        return null;
    }

    public SetLocalModemCommandModel(final String modemName,
            final WizardModel wizardModelAParam)
    {

        super(wizardModelAParam);
        this.setLocalModemCommandPanel = new SetLocalModemCommandPanel(modemName,
                this);

        this.nextPanelModel = new ConfigTelNumberModel(wizardModelAParam);

    }
}
