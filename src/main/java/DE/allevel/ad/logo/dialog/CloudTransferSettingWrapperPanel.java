package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.comp.CloudTransferSetting84Panel;
import DE.allevel.ad.logo.dialog.comp.CloudTransferSettingPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Language;

/**
 * Data transfer setting wrapper panel class,
 * this panel contains different panel for different hardware version.
 *
 */
public class CloudTransferSettingWrapperPanel extends OnlineSettingWrapperPanel {

    /**
     * the unique id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * constructor.
     * @param connectType connect type
     * @param ip ip address
     * @param msk network mask address
     */
    public CloudTransferSettingWrapperPanel(String connectType, String ip, String msk) {
        super(connectType, ip, msk);
        setName(Language.getString("dialog.logoSetting.online.cloudDataTransferSettings",
                "Cloud Data Transfer Settings"));

    }

    @Override
    protected AbstractOnlineSettingPanel createRealPanel(DataTransfer dt, String ipAddr) {
            Hardware remoteHardware = dt.getHardware();
            // The inner panel type depends on the device, and the 84 panel receives the
            // still-open fDT.
            if (remoteHardware.supports("supportVMemoryExtension")) {
                return new CloudTransferSetting84Panel(fConnectionType, ipAddr, fSocketMskAddr, dt);
            } else {
                return new CloudTransferSettingPanel(fConnectionType, ipAddr, fSocketMskAddr);
            }
    }

    @Override
    public String getTitle() {
        return Language.getStringNoTilde("dialog.logoSetting.online.cloudDataTransferSettings",
                "Cloud Data Transfer Settings");

    }
}
