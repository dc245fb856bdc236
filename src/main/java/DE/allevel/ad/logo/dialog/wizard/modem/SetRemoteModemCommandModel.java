/*
 * Model for the remote modem command page. The constructor creates the panel and sets
 * ConfigTelNumberModel as the next page. process then replaces that page with a
 * ConfigRemoteModemModel built from atCommand. If setAtCommand was never called before process,
 * null is passed on.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

import java.util.Hashtable;

public class SetRemoteModemCommandModel extends WizardPanelModel
{

    private SetRemoteModemCommandPanel setRemoteModemCommandPanel;

    private Hashtable atCommand;

    private boolean newSetting;

    public WizardInputPanel getWizardInputPanel()
    {

        return this.setRemoteModemCommandPanel;
    }

    public Object process() throws Exception
    {

        // Each call overrides the next page chosen in the constructor and uses the table as it
        // stands at that moment.
        this.nextPanelModel = new ConfigRemoteModemModel(this.atCommand,
                this.wizardModel);
        return Boolean.TRUE;
    }

    public SetRemoteModemCommandModel(final String modemName,
            final WizardModel wizardModelAParam)
    {

        super(wizardModelAParam);
        this.setRemoteModemCommandPanel = new SetRemoteModemCommandPanel(
                modemName, this);

        this.nextPanelModel = new ConfigTelNumberModel(wizardModelAParam);

    }

    public Hashtable getAtCommand()
    {

        return this.atCommand;
    }

    public void setAtCommand(final Hashtable atCommand)
    {

        this.atCommand = atCommand;
    }

}
