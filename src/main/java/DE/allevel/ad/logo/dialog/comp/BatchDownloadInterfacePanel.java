/*
 * Interface panel for batch download that narrows the inherited connection choice to Ethernet,
 * adds a top spacer and supplies a target panel in single-to-multi transfer mode. Devices the user
 * checks in the target panel's table are turned into BatchDownloadSocketParams by
 * getAllSelectDevices, and loading field contents reselects Ethernet after the base load.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.DownloadTransferType;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.BatchDownloadSocketParams;
import DE.allevel.ad.net.SocketParams;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;

public class BatchDownloadInterfacePanel extends AbstractInterfacePanel {

  private static final long serialVersionUID = 1L;

  private ConnectTypePanel connectTypePanel;

  public BatchDownloadInterfacePanel(boolean displayCopy2SD, SocketParams socketParams) {
    super(displayCopy2SD, socketParams, null);
    // The combo is built by the super constructor, so the cable and DDNS entries can only be
    // removed after it returns, leaving Ethernet as the remaining channel.
    super.getConnectTypePanel().getCbConnectType().removeItem(CHANLE_CABLE);
    super.getConnectTypePanel().getCbConnectType().removeItem(CHANLE_DDNS);

    // Kept so loadFieldContents can reselect Ethernet.
    this.connectTypePanel = super.getConnectTypePanel();
  }

  @Override
  protected void initComponent(boolean displayCopy2SD, SocketParams socketParams) {
    super.initComponent(displayCopy2SD, socketParams);
    // Adds a 12-pixel vertical gap above the inherited content.
    add(Box.createVerticalStrut(12), BorderLayout.NORTH);
  }



  @Override
  protected TargetPanel initTargetPanel(SocketParams socketParams) {
    return new TargetPanel(this, false, socketParams, DownloadTransferType.SINGLE_TO_MULTI);
  }

  /**
   * Collects the socket parameters of all checked devices.
   *
   * @return List<BatchDownloadSocketParams>
   */
  public List<BatchDownloadSocketParams> getAllSelectDevices() {
    List<BatchDownloadSocketParams> allIPs = new ArrayList<BatchDownloadSocketParams>();
    TargetPanel targetPanel = getTargetPanel();
    AccessibleDeviceTablePanel deviceTablePanel = targetPanel.getDeviceTablePanel();
    // Each checked row holds name, IP, mask and gateway in columns 0 to 3; spaces are stripped
    // from IP and mask but the gateway is kept as is, and no checked rows give an empty list.
    Object[][] selectedDevices = deviceTablePanel.getCheckedRows();
    for (int i = 0; i < selectedDevices.length; i++) {
      String name = (String) selectedDevices[i][0];
      String ip = ((String) selectedDevices[i][1]).replaceAll(" ", "");
      String mask = ((String) selectedDevices[i][2]).replaceAll(" ", "");
      String gateway = (String) selectedDevices[i][3];
      BatchDownloadSocketParams socketParams = new BatchDownloadSocketParams(name, ip, mask,
              gateway);
      allIPs.add(socketParams);
    }
    return allIPs;
  }


  @Override
  public String getHelpIdString() {
    return "extra.transfer.diagramBatchDownload";
  }



  @Override
  public void loadFieldContents() throws ProgramException {
    super.loadFieldContents();
    // The base load may select another channel, so Ethernet is forced afterwards.
    connectTypePanel.getCbConnectType().setSelectedItem(CHANLE_ETHERNET);
  }
}
