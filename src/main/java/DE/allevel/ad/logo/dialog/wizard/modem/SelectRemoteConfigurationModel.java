/*
 * Holds the configuration name picked on a SelectRemoteConfigurationPanel, which the constructor
 * creates with this model. The next model starts as a ConfigTelNumberModel. process replaces it
 * with a SetRemoteModemCommandModel for the stored name, where an empty name means a new
 * configuration.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class SelectRemoteConfigurationModel extends WizardPanelModel
{

	private SelectRemoteConfigurationPanel configRemoteModemPanel;

	private String modemName;

	public String getModemName()
	{
		return modemName;
	}

	public void setModemName(String modemName)
	{
		this.modemName = modemName;
	}

	public WizardInputPanel getWizardInputPanel()
	{
		return configRemoteModemPanel;
	}

	public Object process() throws Exception
	{
		// modemName is whatever storeFieldContents last set, or null if it never ran.
		nextPanelModel = new SetRemoteModemCommandModel(modemName, wizardModel);
		return Boolean.TRUE;
	}

	public SelectRemoteConfigurationModel(WizardModel wizardModel)
	{
		super(wizardModel);
		this.nextPanelModel = new ConfigTelNumberModel(wizardModel);
		configRemoteModemPanel = new SelectRemoteConfigurationPanel(this);

	}

}
