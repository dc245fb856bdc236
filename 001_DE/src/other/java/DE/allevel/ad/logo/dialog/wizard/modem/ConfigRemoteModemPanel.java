/*
 * Shows the wizard step that configures the remote modem. The user confirms the modem is connected
 * with a checkbox, picks a COM port and presses a button. That sends the model's AT command string
 * to the chosen port through Modem.configRemoteModem. Success enables the wizard's Next button
 * through the model. Failure disables it and shows an error. The sub-panels are built lazily by
 * their getters, which initialize calls once in row order.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.comm.PortManager;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class represents a panel to configure the remote modem
 */
public class ConfigRemoteModemPanel extends WizardInputPanel
{

  private static final long serialVersionUID = 1L;

  private JPanel connectRemoteModemPanel;

  private JPanel configPanel;

  private JCheckBox remoteModemDoneCheckBox;
  private JButton configButton;
  private ConfigRemoteModemModel model;

    private JPanel interfacePanel;
    private JLabel interfaceLabel;
    private JComboBox interfaceCombobox;

  /**
   * Get the Icon
   *
   * @return Icon
   */
  public Icon getIcon()
  {
    return Global.getIcon("ConfigRemoteModem.gif");
  }

  /**
   * Creat labels
   */
  public void setLabels()
  {
    title = Language.getString("dialog.options.connectionTab.testButtonText", "Configure remote modem");

  }

  /**
   * Constructor
   * Initialize GUI layout
   *
   * @param panelModel WizardPanelModel
   */
  public ConfigRemoteModemPanel(WizardPanelModel panelModel)
  {
    super(panelModel);
    // The constructor argument must be a ConfigRemoteModemModel or this cast throws;
    // ConfigRemoteModemModel's own constructor passes itself here.
    this.model = ((ConfigRemoteModemModel)panelModel);
    initialize();
  }

  /**
   * initialize
   * Create GUI layout
   */
  private void initialize()
  {
    setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.WEST;

    constraints.insets = new Insets(0, 8, 0, 0);
    constraints.gridwidth = 2;
    constraints.gridx = 0;
    constraints.gridy = 0;
    add(new JLabel(getIcon()), constraints);


    // Rows of the grid: icon, connect prompt with Done checkbox, port selection, configure button,
    // then an empty filler row.
    constraints.insets = new Insets(10, 8, 0, 0);
    constraints.gridx = 0;
    constraints.gridy = 1;
    add(getConnectRemoteModemPanel(), constraints);

    constraints.gridwidth = 1;

    constraints.insets = new Insets(5, 8, 0, 0);
    constraints.gridx = 0;
    constraints.gridy = 2;
    add(getInterfacePanel(), constraints);
    constraints.gridx = 0;
    constraints.gridy = 3;
    add(getConfigPanel(), constraints);
    constraints.gridwidth=2;
    constraints.gridx = 0;
    constraints.gridy = 4;
    // The filler panel takes all extra vertical space so the real rows stay packed at the top.
    constraints.weighty = 1.0;
    add(new JPanel(), constraints);
  }

    private JPanel getInterfacePanel() {
        
        if (interfacePanel == null)
        {
            interfacePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            
            interfaceLabel = new JLabel(
                Language.getString("wizard.modem.configRemoteModemPanel.selectInterface", "Select port"));
          
            // The port list is read once, when the panel is built; ports appearing later are not
            // listed.
            interfaceCombobox = new JComboBox(PortManager.getAvailableComPorts());
            
            interfacePanel.add(interfaceLabel);
            interfacePanel.add(interfaceCombobox);
        }
        return (interfacePanel);
    }
    
  private JPanel getConnectRemoteModemPanel()
  {
    if (connectRemoteModemPanel == null) {
      connectRemoteModemPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

      remoteModemDoneCheckBox = new JCheckBox(Language.getString("log.msg.done", "Done"));

      connectRemoteModemPanel.add(new JLabel(Language.getString(
        "wizard.modem.configRemoteModemPanel.connectModem", "Connect the remote modem to computer")));
      connectRemoteModemPanel.add(remoteModemDoneCheckBox);
    }
    return connectRemoteModemPanel;
  }

  private JPanel getConfigPanel()
  {
    if (configPanel == null) {
      configPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      configButton = new JButton(Language.getString("dialog.options.connectionTab.testButtonText", "Configure remote modem"));

      // The configuration attempt runs on a mouse click of the button.
      configButton.addMouseListener(new MouseAdapter()
      {
          @Override
        public void mouseClicked(MouseEvent e)
        {
          // Nothing is sent until Done is ticked; the error is shown and the Next state is left
          // unchanged.
          if (!remoteModemDoneCheckBox.isSelected())
            new LogoError(null, "wizard.modem.configRemoteModemPanel.doneNotSelected", "You must connect your remote modem to the computer and select \"Done\".", 0).display();
          else {
            // Get Port-Name:
              Object selectedPort = interfaceCombobox.getSelectedItem();
              // portName is null when the combo box is empty, which sends the click to the failure
              // branch below without calling the modem.
              String portName = selectedPort == null ? null : selectedPort.toString();

            // The command string is "AT", the "reset" value, every other non-empty value except
            // "saveConfig", then "saveConfig", each followed by a space. For example, reset "Z",
            // one extra "E0" and saveConfig "&W" give "ATZ E0 &W".
            if (portName != null && Modem.configRemoteModem(portName, ((ConfigRemoteModemModel)panelModel).getRemoteATCommandString()))
            {
              // Next stays enabled only after a successful configuration; any later failed attempt
              // disables it again.
              model.setCanNext(true);
              Log.println(Language.getString("modem.remoteConfigOK", "Remote modem configured."));
            }
            else {
              model.setCanNext(false);
              new LogoError(null, "modem.err.remoteConfigFailed", "Remote modem configure failed.", 0, 0).display();
            }
          }
        }
      });
      configPanel.add(configButton);
    }
    return configPanel;
  }

  public String getHelpIdString()
  {
    return "extras.configRemoteModem";
  }
}
