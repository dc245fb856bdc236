/*
 * Model for the final telephone-number step: process sets no next panel. Constructing it disables
 * Finish until the panel's Done checkbox calls setFinish.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.dialog.wizard.WizardDialog;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class ConfigTelNumberModel extends WizardPanelModel
{
  /**
   * This field initializer runs after super and before the rest of the constructor body.
   */
  private ConfigTelNumberPanel configTelNumberPanel = new ConfigTelNumberPanel(this);

  @Override
    public WizardInputPanel getWizardInputPanel() {
    return configTelNumberPanel;
  }

  public Object process() throws Exception
  {
    this.nextPanelModel = null;
    return Boolean.TRUE;
  }

  public ConfigTelNumberModel(WizardModel wizard)
  {
    super(wizard);
    this.nextPanelModel = null;
    ((ModemWizardModel)this.wizardModel).setFinishable(false);
  }

  public void setFinish(boolean finishable)
  {
    WizardDialog wd = ((ModemWizardModel)this.wizardModel).getWizardDialog();
    wd.setFinishEnabled(finishable);
  }
}
