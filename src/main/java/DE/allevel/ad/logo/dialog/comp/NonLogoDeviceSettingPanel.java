/*
 * Edits one non-LOGO network device: its name, its IP settings and, depending on its type, an
 * engineering-tool link or a Modbus mapping section. It follows the DataInputPanel cycle.
 * loadFieldContents copies device values into the fields, checkChanged compares them back,
 * checkFieldContents validates them and shows warning dialogs, and storeFieldContents writes them
 * onto the device. The device object itself is the shared state, and the name, IP and tool
 * components are held in fields so every stage reads the same instances.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.StandardModbusConfigurationPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.InputIPAddressPanel;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NonLogoDeviceSettingPanel extends DataInputPanel {
  private static final long serialVersionUID = -185117314514517160L;

  /**
   * Device being edited; the form reads from it and writes back into it.
   */
  private NonLogoDevice fDevice;
  private DeviceNameTextField fDeviceNameTextField = new DeviceNameTextField();
  private EngineerToolPanel fToolPanel = new EngineerToolPanel();
  /**
   * The two false flags are constructor options of InputIPAddressPanel; subnet-mask checking is
   * switched on later, in getInputIpAddressPanel.
   */
  private InputIPAddressPanel fInputIPAddressPanel = new InputIPAddressPanel(false, false);

  public NonLogoDeviceSettingPanel(NonLogoDevice device) {
    fDevice = device;
    fDeviceNameTextField.setRasterLength(8);

    initComponents();
  }

  /**
   * Sections are stacked top to bottom: name, then network, then one type-specific section. A
   * Modbus device gets the mapping panel, an S7 or Simatic panel device gets the tool panel, and
   * any other type gets neither. A 12-pixel strut sits above the content.
   */
  private void initComponents() {
    setLayout(new BorderLayout(0, 0));
    setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

    add(Box.createVerticalStrut(12), BorderLayout.NORTH);

    final VerticalRasterPanel content = new VerticalRasterPanel();
    content.add(getDeviceNamePanel());
    content.add(getInputIpAddressPanel());

    if (fDevice instanceof ModbusDevice) {
      content.add(getModbusMappingPanel());
    } else if (fDevice instanceof S7Device || fDevice instanceof SimaticPanelDevice) {
      content.add(getEngineerToolPanel());
    }
    add(content, BorderLayout.CENTER);

  }

  private JPanel getDeviceNamePanel() {
    final LogoSettingTitlePanel title = new LogoSettingTitlePanel("raster.titlepanel.general", "General", true);
    final HorizontalRasterPanel deviceNamePanel = new HorizontalRasterPanel();
    final JLabel fDeviceNameLbl = new JLabel(Language.getString("nonLogoDeviceConfigPanel.devicename", "Device name:"));
    deviceNamePanel.add(fDeviceNameLbl);
    deviceNamePanel.add(fDeviceNameTextField);
    title.getContentPane().add(deviceNamePanel);
    return title;
  }

  private JPanel getInputIpAddressPanel() {
    final LogoSettingTitlePanel title = new LogoSettingTitlePanel("nonLogoDeviceConfigPanel.networkConfig", "Network Configuration", true);
    fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
    title.add(fInputIPAddressPanel);

    return title;
  }

  /**
   * The panel is created fresh and kept in no field, so this class neither loads, checks nor
   * stores its contents.
   */
  private JComponent getModbusMappingPanel() {
    return new StandardModbusConfigurationPanel();
  }

  private JPanel getEngineerToolPanel() {
    final LogoSettingTitlePanel title = new LogoSettingTitlePanel("engineerToolPanel.tool", "Engineering tool", true);
    title.add(fToolPanel);
    return title;
  }

  @Override
  public void loadFieldContents() throws ProgramException {
    fDeviceNameTextField.setText(fDevice.getName());

    final NetworkConfiguration netConfig = fDevice.getNetworkConfiguration();
    // The MAC address is passed for display only; it is not compared in checkChanged or written
    // back in storeFieldContents.
    final TCPSettingPanel.IPConfig ipConfig = new TCPSettingPanel.IPConfig("device", netConfig.getIPAddress(), netConfig.getSubnetMask(), netConfig.getGateWay(), netConfig.getMACAddress());
    fInputIPAddressPanel.setIPConfig(ipConfig);

    final EngineerToolPanel.EngineerToolInfo toolInfo = new EngineerToolPanel.EngineerToolInfo();
    toolInfo.setToolPath(fDevice.getEngineeringToolLink());
    toolInfo.setProjectFilePath(fDevice.getDiagramPath());
    toolInfo.setToolName(fDevice.getToolName());
    fToolPanel.setToolInfo(toolInfo);
  }

  @Override
  public boolean checkChanged() {
    final NetworkConfiguration prevConfig = fDevice.getNetworkConfiguration();
    final TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();

    // The name is compared after trimming, so edits that add only surrounding spaces do not count
    // as a change. The tool panel reports its own changes.
    return !fDevice.getName().equals(fDeviceNameTextField.getText().trim()) || !prevConfig.getIPAddress().equals(ipConfig.ip) || !prevConfig.getSubnetMask().equals(ipConfig.mask) || !prevConfig.getGateWay().equals(ipConfig.gateway)
        || fToolPanel.checkChanged();
  }

  @Override
  public boolean checkFieldContents() {

    // A name is validated only when it differs from the stored name, so an unchanged name always
    // passes.
    if (!fDeviceNameTextField.getText().equals(fDevice.getName()) && !fDeviceNameTextField.isDeviceNameValid()) {
      return false;
    }

    if (!fInputIPAddressPanel.checkFieldContents()) {
      return false;
    }

    final NetworkConfiguration prevConfig = fDevice.getNetworkConfiguration();
    final String ip = fInputIPAddressPanel.getIPConfig().ip;
    String gateway = fInputIPAddressPanel.getIPConfig().gateway;
    final String oldIpAddress = prevConfig.getIPAddress();

    // This reads as (changed and invalid) or (ip equals gateway). An unchanged IP skips the
    // validity check, but an IP equal to the gateway is rejected either way. For example, if both
    // are set to the same address, the dialog appears even though the IP was never edited.
    if (!oldIpAddress.equals(ip) && !DeviceIpAddrUtil.isIpAddressValid(ip, oldIpAddress) || ip.equals(gateway)) {
      new LogoError(null, "selectDevice.device.invalidIp", "The IP address is invalid.", JOptionPane.WARNING_MESSAGE, LogoError.OK) //$NON-NLS-1$
          .display();

      return false;
    }

    // The gateway is checked against the previous IP, not the newly entered one, and only when the
    // gateway itself changed.
    if (!prevConfig.getGateWay().equals(gateway) && !DeviceIpAddrUtil.isGatewayAddreeValid(gateway, oldIpAddress)) {
      new LogoError(null, "selectDevice.device.invalidGateway", "The Gateway address is invalid.", JOptionPane.WARNING_MESSAGE, LogoError.OK) //$NON-NLS-1$
          .display();

      return false;
    }
    if (!fToolPanel.checkFieldContents()) {
      return false;
    }

    return true;
  }

  @Override
  public void storeFieldContents() {

    // Assumes checkFieldContents has already passed; no validation is repeated here.
    final TCPSettingPanel.IPConfig ipConfig = fInputIPAddressPanel.getIPConfig();

    final NetworkConfiguration netConfig = fDevice.getNetworkConfiguration();
    netConfig.setIPAddress(ipConfig.ip);
    netConfig.setSubnetMask(ipConfig.mask);
    netConfig.setGateWay(ipConfig.gateway);

    // The tool panel stores its own fields first, so getToolInfo then returns the committed values
    // that are copied onto the device.
    fToolPanel.storeFieldContents();
    final EngineerToolPanel.EngineerToolInfo toolInfo = fToolPanel.getToolInfo();
    fDevice.setDiagramPath(toolInfo.getProjectFilePath());
    fDevice.setEngineeringToolLink(toolInfo.getToolPath());
    fDevice.setToolName(toolInfo.getToolName());

    // The name is written last, through the text field's own store method.
    fDeviceNameTextField.storeNameForDevice(fDevice);
    // Flags the shared network drawing as modified on every store, whether or not anything
    // changed.
    NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);
  }

  @Override
  public String getHelpIdString() {
    // The key is built from the runtime class's simple name, so each device subclass gets its own
    // help topic.
    return "dialog.device.properties." + fDevice.getClass().getSimpleName(); //$NON-NLS-1$
  }

}
