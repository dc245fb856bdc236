/*
 * Three reusable Swing panels for entering network settings, each laid out once in initComponents
 * and offering getters plus a checkFieldContents check that shows a LogoError warning and returns
 * false on the first bad field. SetSlaveModePanel picks normal or slave mode and enables its
 * master IP field only while slave mode is selected. SelectIPAddressPanel holds one address that
 * is read from the LOGOIpAddress property when built and again after a TCPSettingPanel dialog
 * closes with OK. InputIPAddressPanel edits address, subnet mask and gateway, filled from a dialog
 * selection or from setIPConfig. Getters return field text unchecked; checking happens only in
 * checkFieldContents.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Util;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Only a holder for the nested panel classes; it keeps no state of its own.
 */
public class NetworkReusablePanels {
  
  public static class SetSlaveModePanel extends BorderJPanel {

    private static final long serialVersionUID = 1L;

    private JRadioButton fNormalModeButton;

    private JRadioButton fSlaveModeButton;

    private IPAddressJTextField fMasterIP;

    /**
     * Field initializers run before the constructor body, so both labels are already resolved when
     * initComponents builds the radio buttons.
     */
    private String slaveModeString = Language.getString("tool.ipConfigurePanel.slaveMode", "Slave mode");

    private String masterModeString = Language.getString("tool.ipConfigurePanel.masterMode", "Normal mode");

    public SetSlaveModePanel() {
      initComponents();
    }

    private void initComponents() {
      setLayout(new GridBagLayout());

      fNormalModeButton = new JRadioButton(masterModeString);
      fNormalModeButton.setSelected(true);
      fSlaveModeButton = new JRadioButton(slaveModeString);
      // fMasterIP is assigned only after this listener is registered, which is fine because the
      // listener reads it only when an item event fires. Switching back to normal mode deselects
      // this button, which fires DESELECTED and disables the field again.
      fSlaveModeButton.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          fMasterIP.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
        }
      });
      fMasterIP = new IPAddressJTextField();
      // Starts disabled to match the preselected normal mode, since no item event fires for the
      // initial selection.
      fMasterIP.setEnabled(false);

      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;

      constraints.insets = new Insets(0, 2, 2, 4);
      constraints.gridx = 0;
      constraints.gridy = 0;
      // Both radio buttons span columns 0 and 1 so they sit above the label and the address field
      // in row 2.
      constraints.gridwidth = 2;
      add(fNormalModeButton, constraints);

      constraints.insets = new Insets(0, 2, 2, 4);
      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.gridwidth = 2;
      add(fSlaveModeButton, constraints);

      // The group makes the two buttons mutually exclusive; without it slave mode could stay
      // selected alongside normal mode and the IP field would never be disabled.
      ButtonGroup group = new ButtonGroup();
      group.add(fNormalModeButton);
      group.add(fSlaveModeButton);

      constraints.gridx = 0;
      constraints.gridy = 2;
      constraints.gridwidth = 1;
      constraints.insets = new Insets(0, 25, 4, 4); // indented below the radio buttons
      add(new JLabel(Language.getString("tool.ipConfigurePanel.masterIP", "Master IP")), constraints);
      constraints.gridx = 1;
      constraints.gridy = 2;
      constraints.insets = new Insets(0, 4, 4, 4);
      add(fMasterIP, constraints);

      // An empty panel in column 2 with weightx 1 takes all spare width, keeping the other
      // components pressed to the left.
      constraints.gridx = 2;
      constraints.gridy = 2;
      constraints.weightx = 1;
      add(new JPanel(), constraints);
    }

    public boolean isSlaveMode() {
      return fSlaveModeButton.isSelected();
    }

    /**
     * Returns the field text whatever the mode, even while disabled; it is only meaningful when
     * isSlaveMode is true.
     */
    public String getIPAddress() {
      return fMasterIP.getIP();
    }

    /**
     * In normal mode this is always true; the master address is validated only when slave mode is
     * selected.
     */
    public boolean checkFieldContents() {
      if (fSlaveModeButton.isSelected()) {
        if (!IPAddressJTextField.isIPAddressLegal(fMasterIP.getIP())) {
          new LogoError(null, "tool.ipConfigurePanel.incorrectMasterIP", "Please enter a valid master IP address.",
              JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
          return false;
        }
      }
      return true;
    }
  }
  
  public static class SelectIPAddressPanel extends BorderJPanel {

    private static final long serialVersionUID = 1L;

    /** IP address */
    private IPAddressJTextField fIPAddress;

    /** Select button */
    private JButton fSelectButton;

    public SelectIPAddressPanel() {
      initComponents();
    }

    /** Positions and initializes the child components */
    private void initComponents() {
      setLayout(new FlowLayout());
      fIPAddress = new IPAddressJTextField();
      // Prefilled from the stored LOGOIpAddress property, with a fixed default when the property
      // is unset.
      fIPAddress.setIP(LogoProperties.instance().getProperty("LOGOIpAddress", "192.168.1.1"));
      fSelectButton = new JButton(Language.getString("tool.ipConfigurePanel.Select", "Select"));
      fSelectButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          TCPSettingPanel tcpSetPanel = new TCPSettingPanel();
          // Fixed preferred size for the settings dialog content; the dialog in
          // InputIPAddressPanel does not set one.
          tcpSetPanel.setPreferredSize(new Dimension(480, 200));
          SplittedDlg dlg = SplittedDlg.create(null, tcpSetPanel, ControlPanel.OK_CANCEL);
          dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
          dlg.show();
          // Any result other than OK leaves the address field as it was.
          if (dlg.getControlPanel().getResult() != ControlPanel.OK) {
            return;
          }
          // The selection is not read from tcpSetPanel; it reaches this panel only through the
          // LOGOIpAddress property, and an unset property clears the field.
          fIPAddress.setIP(LogoProperties.instance().getProperty("LOGOIpAddress", ""));
        }
      });
      add(fIPAddress);
      add(fSelectButton);
    }

    /**
     * @return the IP address
     */
    public String getIPAddress() {
      return fIPAddress.getIP();
    }

    /**
     * Only the one address is validated; its text is passed as returned by getIP.
     */
    public boolean checkFieldContents() {
      if (!IPAddressJTextField.isIPAddressLegal(fIPAddress.getIP())) {

        new LogoError(null, "extra.ipConfigure.invalidDestination", "Please enter a valid destination IP address.",
            JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
        return false;
      }
      return true;
    }
  }
  
  public static class InputIPAddressPanel extends BorderJPanel {

    private static final long serialVersionUID = 1L;

    /** IP address */
    private IPAddressJTextField fIPAddressJTextField;

    /** Subnet mask jTextField */
    private IPAddressJTextField fSubnetMaskJTextField;

    /** Gateway jTextField */
    private IPAddressJTextField fGatewayJTextField;

    /** button to retrieve one of the logo configurations */
    private JButton fSelectConfigButton;

    /**
     * selectButtonVisible only hides or shows the Select button; the button is created, laid out
     * and wired up either way.
     */
    public InputIPAddressPanel(boolean selectButtonVisible) {
      initComponents(selectButtonVisible);
    }

    /** Positions and initializes the child components */
    private void initComponents(boolean selectButtonVisible) {
      setLayout(new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;

      // The one constraints object is reused for every cell, so these insets, fill and anchor
      // apply to all labels and fields; only gridx and gridy change per cell.
      constraints.insets = new Insets(0, 6, 4, 0);

      constraints.gridx = 0;
      constraints.gridy = 0;
      add(new JLabel(Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address") + ":"), constraints);
      constraints.gridx = 1;
      constraints.gridy = 0;
      fIPAddressJTextField = new IPAddressJTextField();
      add(fIPAddressJTextField, constraints);

      constraints.gridx = 0;
      constraints.gridy = 1;
      add(new JLabel(Language.getString("ethernet.ethernetConfigurePanel.subnetMask", "Subnet Mask:")), constraints);
      constraints.gridx = 1;
      constraints.gridy = 1;
      // The mask uses the SubnetMaskJTextField subclass so checkFieldContents can apply its own
      // isSubnetLegal check, while the field stays typed as IPAddressJTextField.
      fSubnetMaskJTextField = new SubnetMaskJTextField();
      fSubnetMaskJTextField.setMaxFirstSegmentValue(255);
      add(fSubnetMaskJTextField, constraints);

      constraints.gridx = 0;
      constraints.gridy = 2;
      add(new JLabel(Language.getString("ethernet.ethernetConfigurePanel.gatewayMask", "Gateway:")), constraints);
      constraints.gridx = 1;
      constraints.gridy = 2;
      fGatewayJTextField = new IPAddressJTextField();
      add(fGatewayJTextField, constraints);

      fSelectConfigButton = new JButton(Language.getString("tool.ipConfigurePanel.Select", "Select"));
      // The button goes in column 3 of the first row; column 2 is left empty.
      constraints.gridx = 3;
      constraints.gridy = 0;

      add(fSelectConfigButton, constraints);
      fSelectConfigButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          TCPSettingPanel panel = new TCPSettingPanel();

          SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL);
          dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
          dlg.show();
          if (dlg.getControlPanel().getResult() != ControlPanel.OK) {
            return;
          }
          // All three fields are overwritten from the chosen configuration, unlike
          // SelectIPAddressPanel, which reads a property instead.
          TCPSettingPanel.IPConfig config = panel.getSelectedIPConfig();
          fIPAddressJTextField.setIP(config.ip);
          fSubnetMaskJTextField.setIP(config.mask);
          fGatewayJTextField.setIP(config.gateway);
        }
      });
      fSelectConfigButton.setVisible(selectButtonVisible);
      constraints.gridx = 4;
      constraints.gridy = 0;
      // The filler spans all three rows and takes the spare width so the fields and button stay on
      // the left.
      constraints.gridheight = 3;
      constraints.weightx = 1;
      add(new JPanel(), constraints);
    }

    /**
     * A null config is ignored and the current field contents are kept.
     */
    public void setIPConfig(TCPSettingPanel.IPConfig config) {
      if (config != null) {
        fIPAddressJTextField.setIP(config.ip);
        fSubnetMaskJTextField.setIP(config.mask);
        fGatewayJTextField.setIP(config.gateway);
      }
    }

    /**
     * A new IPConfig is built on each call, so changes to it do not reach the fields.
     */
    public TCPSettingPanel.IPConfig getIPConfig() {
      // Only the addresses are filled; name and MAC stay null.
      TCPSettingPanel.IPConfig config = new TCPSettingPanel.IPConfig();
      config.ip = fIPAddressJTextField.getIP();
      config.mask = fSubnetMaskJTextField.getIP();
      config.gateway = fGatewayJTextField.getIP();
      return config;
    }

    /**
     * Checks run in order address, mask, gateway; only the first failure is reported, one warning
     * per call.
     */
    public boolean checkFieldContents() {
      if (!IPAddressJTextField.isIPAddressLegal(fIPAddressJTextField.getIP())) {
        new LogoError(null, "ethernet.ethernetConfigurePanel.wrongAddress", "Please enter a valid IP address.",
            JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
        return false;
      }
      if (!SubnetMaskJTextField.isSubnetLegal(fSubnetMaskJTextField.getIP())) {
        new LogoError(null, "panel.ip.msg.invalidSubnetMask",
            "The subnet mask is not valid. Check the value to make sure it was entered correctly.", JOptionPane.WARNING_MESSAGE,
            LogoError.OK).display();
        return false;
      }
      // an empty gateway is allowed
      if (Util.isEmptyString(fGatewayJTextField.getIP()) || fGatewayJTextField.getIP().equals("   .   .   .   "))
        ;
      else {
        if (!IPAddressJTextField.isIPAddressLegal(fGatewayJTextField.getIP())) {
          new LogoError(null, "ethernet.ethernetConfigurePanel.wrongGateway", "Please enter a valid gateway.",
              JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
          return false;
        }
      }
      return true;
    }
  }
}
