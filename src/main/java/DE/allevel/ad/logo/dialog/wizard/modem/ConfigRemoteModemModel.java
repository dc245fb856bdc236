package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.dialog.wizard.WizardDialog;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class implements the model for a remote modem
 */
public class ConfigRemoteModemModel extends WizardPanelModel
{

  //ConfigRemoteModemPanel GUI object
  private ConfigRemoteModemPanel confgiRemoteModemPanel;
  //Hashtable which store the AT commands to configure the mdoem
  private Hashtable atCommand;

  /**
   * Returns the input panel for this WizardPanelModel.
   *
   * @return the input panel
   */
  public WizardInputPanel getWizardInputPanel() {
    return confgiRemoteModemPanel;
  }

  /**
   * Calculate the next wizard panel model. This method is called when the "Next" -> button is pressed.<br>
   *
   * @return a <code>Boolean.TRUE</code> object (for compliance with the super class)
   * @throws Exception
   */
  public Object process() throws Exception
  {

    // The model at index 1 of the modem wizard is cast to SelectConfigModemModel, so reordering
    // the wizard's models breaks this cast. The radio choice made there decides the next page.
    SelectConfigModemModel configModemModel = (SelectConfigModemModel)((ModemWizardModel)wizardModel).getPanelModel(1);
    //Cheack the selection of SelectConfigModemModel
    if (configModemModel.isLocalModemSelected()) {
      //Go next wizard panel
      this.nextPanelModel = new SelectLocalConfigurationModel(this.wizardModel);
    }
    else {
      //Go next wizard panel
      this.nextPanelModel = new ConfigTelNumberModel(this.wizardModel);
    }
    return Boolean.TRUE;

  }

  /**
   * Constructor
   * Initialize the parameter
   *
   * @param atCommand Hashtable which store the AT command to configure the remote modem
   * @param wizardModel WizardModel
   */
  public ConfigRemoteModemModel(Hashtable atCommand, WizardModel wizardModel)
  {
    super(wizardModel);
    this.atCommand = atCommand;
    this.confgiRemoteModemPanel = new ConfigRemoteModemPanel(this);
    // The next page is left unset until process() runs.
    this.nextPanelModel = null;
  }

  /**
   * Combine the AT command to a String
   *
   * @return String AT command String
   */
  public String getRemoteATCommandString()
  {
    // The result is "AT", then reset, then every other non-empty command, then saveConfig, all
    // separated by single spaces. For example, {reset:"&F", x:"S0=1", saveConfig:"&W"} gives "AT&F
    // S0=1 &W". With a null table the result is just "AT".
    StringBuffer stringATCommand = new StringBuffer("AT");
    if (atCommand != null) {
      stringATCommand.append(atCommand.get("reset")).append(" ");

      // Hashtable keys come in no defined order, so only reset (first) and saveConfig (last) have
      // fixed positions.
      Enumeration commandKey = atCommand.keys();
      while (commandKey.hasMoreElements())
      {
        String name = (String) commandKey.nextElement();
        // Commands with an empty value are left out, so no extra spaces appear.
        if ((!name.equals("reset")) && (!name.equals("saveConfig")) && (!atCommand.get(name).equals(""))) {
          stringATCommand.append(atCommand.get(name)).append(" ");
        }
      }
      stringATCommand.append(atCommand.get("saveConfig"));
    }
    return stringATCommand.toString();
  }

  /**
   * Get the wizard dialog
   * and then enable or disable its next button by parameter canNext
   *
   * @param canNext boolean parameter to enable or disable the next button
   */
  public void setCanNext(boolean canNext)
  {
    // This assumes the owning wizard is a ModemWizardModel.
    WizardDialog wd = ((ModemWizardModel)this.wizardModel).getWizardDialog();
    wd.setNextEnabled(canNext);
  }
  
}
