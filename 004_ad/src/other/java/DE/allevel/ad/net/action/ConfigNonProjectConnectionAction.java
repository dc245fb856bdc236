/*
 * Shows the connection settings for a selected non-project device figure and the Logo device it is
 * attached to. prepareAction stores the first NonProjectDeviceFigure in the view's selection, and
 * doIt then pairs the non-project device's first connection with the Logo connection whose ID it
 * names. Connections created by the user get an editable Logo-to-non-Logo panel. Other connections
 * get a read-only panel listing their transfers. setfView must be called before prepareAction.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.DataTransferAddressHandler;
import DE.allevel.ad.logo.dialog.comp.Logo2NonLogoConnectionConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.UnEditableConnectionConfigQueryPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;

import java.util.List;
import java.util.Vector;

public class ConfigNonProjectConnectionAction extends LogoAction {
    private static final long serialVersionUID = 1L;
    /**
     * Despite its name, this holds the selected device figure, not a connection line.
     */
    protected NonProjectDeviceFigure fConnectionFigureNet;
    private DrawingView fView;

    public DrawingView getfView() {
        return fView;
    }

    public void setfView(DrawingView fView) {
        this.fView = fView;
    }

    @Override
    public boolean prepareAction() {
        // Cleared so a figure from an earlier run cannot survive an unrelated selection.
        fConnectionFigureNet = null;
        NonProjectDeviceFigure connectionFigure = null;
        Vector selectedFigures = fView.selection();
        for (int i = 0; i < selectedFigures.size(); i++) {
            if (selectedFigures.elementAt(i) instanceof NonProjectDeviceFigure) {
                connectionFigure = (NonProjectDeviceFigure) selectedFigures.elementAt(i);
                break;
            }
        }
        if (connectionFigure != null) {
            fConnectionFigureNet = connectionFigure;
        }
        return (fConnectionFigureNet != null);
    }

    @Override
    public boolean doIt() {
        // The Logo device is the one owning the interface figure this device hangs on, reached
        // through that figure's constraint container.
        DeviceFigure startDeviceFigure = (DeviceFigure) fConnectionFigureNet.getIfcFigure().getConstraint().getContainer().getFigure();
        IEthernetDevice logoDevice = startDeviceFigure.getEthernetDevice();
        IEthernetDevice nonProjectDevice = fConnectionFigureNet.getEthernetDevice();
        // Only the first connection of the non-project device is considered, so its list must not
        // be empty.
        EthernetConnection nonProjectConnection = (EthernetConnection) nonProjectDevice.getNetworkConfiguration().getEthernetConnections().get(0);
        EthernetConnection logoConnection = null;
        Vector<EthernetConnection> logoConnections = logoDevice.getNetworkConfiguration().getEthernetConnections();

        for (EthernetConnection conn : logoConnections) {
            // The non-project entry names its Logo partner by remote connection ID, which is
            // matched against the Logo device's connection IDs.
            if (nonProjectConnection.getRemoteConnectionID() == conn.getID()) {
                logoConnection = conn;
                break;
            }

        }
        // Without a partner, no dialog opens and the view and figure stay set.
        if (logoConnection == null) {
            return false;
        }
        // Whichever side reports isClient on the Logo entry owns the transfers: a Logo client uses
        // its own entry, otherwise the non-project entry is used.
        EthernetConnection clientConnection = logoConnection.isClient() ? logoConnection : nonProjectConnection;
        List<EthernetConnection.Transfer> tranfers = clientConnection.getVMTransactions();
        boolean isNormalConnection = !clientConnection.isNotCreateByUser();

        // Built for both paths, but only the read-only panel uses these rows.
        Vector<String[]> transactions = new Vector<String[]>(10);
        for (EthernetConnection.Transfer transfer : tranfers) {
            NetworkParameter np = EthernetConnectionLineUtil.getNetworkParameter(((LogoDevice) logoDevice).getWiringDiagram(), clientConnection.getID(), transfer.id);
            if (np != null) {
                String localBlock = EthernetConnectionLineUtil.getLocalAddress(np);
                String remoteBlock = EthernetConnectionLineUtil.getRemoteAddress(np);
                if (transfer.fOperateCode == 0) {
                    transactions.add(new String[] { localBlock, DataTransferAddressHandler.READ, remoteBlock });
                } else {
                    transactions.add(new String[] { localBlock, DataTransferAddressHandler.WRITE, remoteBlock });
                }
            }
        }

        // Set whenever the client connection has an accepted IP, and passed only to the read-only
        // panel.
        boolean isLogoDeviceServer = false;
        if (clientConnection.getAcceptedIP() != null) {
            isLogoDeviceServer = true;
        }

        DataInputPanel configurePanel = null;
        if (isNormalConnection) {
            // The client flag comes from the chosen client connection, so a Logo client gives true
            // here.
            configurePanel = new Logo2NonLogoConnectionConfigurePanel((LogoDevice) logoDevice, (EthernetDevice) nonProjectDevice, logoConnection, nonProjectConnection,
                    clientConnection.isClient(), false);

        } else {
            configurePanel = new UnEditableConnectionConfigQueryPanel(logoDevice, nonProjectDevice, logoConnection, transactions, nonProjectDevice instanceof SlaveDevice,
                    isLogoDeviceServer);
        }
        SplittedDlg dialog = SplittedDlg.create(null, configurePanel, 11);
        dialog.setConsiderPreferedSize(true);

        dialog.setVisible(true);
        // Cleared only on success, so each later run needs setfView and prepareAction again.
        fView = null;
        fConnectionFigureNet = null;

        return true;
    }
}
