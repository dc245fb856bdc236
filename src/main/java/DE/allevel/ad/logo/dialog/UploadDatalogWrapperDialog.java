/*
 * Data log upload page that, when loaded, picks its upload panel by the kind of connection and
 * shows it. Its component name and its title come from the same language key; the title is fetched
 * through getStringNoTilde instead of getString.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.util.Language;

/**
 * Upload data log wrapper panel class,
 * this panel contains different panel for different hardware version.
 */
public class UploadDatalogWrapperDialog extends OnlineSettingWrapperPanel {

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
    public UploadDatalogWrapperDialog(String connectType, String ip, String msk) {
        super(connectType, ip, msk);
        setName(Language.getString("dialog.logoSetting.online.uploadDataLog",
                "Upload data log"));
    }

    @Override
    protected AbstractOnlineSettingPanel createRealPanel(DataTransfer dt, String ipAddr) {
        // The inner panel type depends on the connection: the 84 panel uploads over
        // HttpDataTransfer84 and receives the still-open connection.
        if (dt instanceof HttpDataTransfer84) {
            // Both panels get the cleaned address without port and the unchanged mask address.
            return new UploadDatalog84Panel(fConnectionType, ipAddr, fSocketMskAddr, dt);
        }
        // Any other connection gives UploadDatalogPanel, which is not handed the connection.
        return new UploadDatalogPanel(fConnectionType, ipAddr, fSocketMskAddr);
    }

    @Override
    public String getTitle() {
        return Language.getStringNoTilde("dialog.logoSetting.online.uploadDataLog",
                "Upload data log");
    }
}
