/*
 * Shows the connection between a LOGO device and a device outside the project, starting from the
 * selected non-project device figure. prepareAction stores the first NonProjectDeviceFigure in the
 * selection, and doIt finds the LOGO device through the container of that figure's interface
 * figure. doIt pairs the non-project device's first connection with the LOGO connection it refers
 * to. Connections created by the user open the editable LOGO-to-non-LOGO panel, and other
 * connections open a read-only panel that lists their transfers.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.DataTransferAddressHandler;
import DE.allevel.ad.logo.dialog.comp.Logo2NonLogoConnectionConfigurePanelFactory;
import DE.allevel.ad.logo.dialog.comp.UnEditableConnectionConfigQueryPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Action to show the connection to a device outside the project
 * 
 */
public class ConfigNonProjectConnectionAction extends LogoAction {
	private static final long serialVersionUID = 1L;
	private DrawingView fView;

	public DrawingView getfView() {
		return fView;
	}

	public void setfView(DrawingView fView) {
		this.fView = fView;
	}

	protected NonProjectDeviceFigure fConnectionFigureNet; // store the selected figure by focus change

	/**
	 * Returns false when no non-project figure is selected, so doIt is not meant to run then.
	 */
	@Override
	public boolean prepareAction() {
		fConnectionFigureNet = null;
		NonProjectDeviceFigure connectionFigure = null;
		Vector selectedFigures = fView.selection();

		Object figure = null;
		for (int i = 0; i < selectedFigures.size(); i++) {
			figure = selectedFigures.elementAt(i);
			if (figure instanceof NonProjectDeviceFigure) {
				connectionFigure = (NonProjectDeviceFigure)figure;
				break;
			}
		}

		if (connectionFigure != null) {
			fConnectionFigureNet = connectionFigure;
		}
		return fConnectionFigureNet != null;
	}

	@Override
	public boolean doIt() {
		DeviceFigure startDeviceFigure = (DeviceFigure)fConnectionFigureNet.getIfcFigure()
				.getConstraint().getContainer().getFigure();
		IEthernetDevice logoDevice = startDeviceFigure.getEthernetDevice();
		IEthernetDevice nonProjectDevice = fConnectionFigureNet.getEthernetDevice();

		// Only the first connection of the non-project device is used; an empty list throws here.
		EthernetConnection nonProjectConnection = (EthernetConnection)nonProjectDevice.getNetworkConfiguration()
				.getEthernetConnections().get(0);
		EthernetConnection logoConnection = null;
		
		Vector<EthernetConnection> logoConnections = logoDevice.getNetworkConfiguration().getEthernetConnections();
		// The pairing goes by ID: the LOGO connection whose ID equals the non-project connection's
		// remote connection ID.
		for (EthernetConnection conn : logoConnections) {
			if (nonProjectConnection.getRemoteConnectionID() == conn.getID()) {
				logoConnection = conn;
				break;
			}
		}
		if (logoConnection == null) {
			// This early return skips the reset at the end, so the view and the figure stay set.
			return false;
		}
		
		// Transfers are read from whichever side is the client: the LOGO connection when it
		// reports isClient, otherwise the non-project one.
		EthernetConnection clientConnection = logoConnection.isClient() ? logoConnection : nonProjectConnection;
		List<EthernetConnection.Transfer> tranfers = clientConnection.getVMTransactions();
		boolean isNormalConnection = clientConnection.isNotCreateByUser() ? false : true;

		Vector<String[]> transactions = new Vector<String[]>(10);

		for (Iterator<EthernetConnection.Transfer> it = tranfers.iterator(); it.hasNext();) {
			EthernetConnection.Transfer transfer = it.next();
			NetworkParameter np = NetworkBlockUtil.getNetworkParameter(((LogoDevice)logoDevice).getWiringDiagram(),
					clientConnection, transfer);
			if (np == null) {
				// A transfer without a network parameter is skipped; the transfers after it are
				// still listed.
				continue;
			}
			String localBlock = NetworkBlockUtil.getLocalAddress(np);
			String remoteBlock = NetworkBlockUtil.getRemoteAddress(np);
			String unitId = String.valueOf(transfer.remoteUnitId);
			if (transfer.fOperateCode == 0) {
				transactions.add(new String[] {
					localBlock, DataTransferAddressHandler.READ,
					remoteBlock, unitId
				});
			} else {
				transactions.add(new String[] {
					localBlock, DataTransferAddressHandler.WRITE,
					remoteBlock, unitId
				});
			}
		}
		
		boolean isLogoDeviceServer = false;
		// A non-null accepted IP on the client connection marks the LOGO device as the server for
		// the read-only panel.
		if (clientConnection.getAcceptedIP() != null) {
			isLogoDeviceServer = true;
		}

		DataInputPanel configurePanel = null;
		// This panel always uses the non-dynamic layout (false) and passes the LOGO connection and
		// the non-project connection as the pair.
		if (isNormalConnection) {
			configurePanel = Logo2NonLogoConnectionConfigurePanelFactory
					.createConnectionConfigurePanel(false, (LogoDevice)logoDevice, (EthernetDevice)nonProjectDevice,
							logoConnection, nonProjectConnection);
		} else {
		    configurePanel = new UnEditableConnectionConfigQueryPanel(logoDevice, nonProjectDevice, logoConnection, transactions, (nonProjectDevice instanceof SlaveDevice), isLogoDeviceServer);
		}

		SplittedDlg dialog = SplittedDlg.create(null, configurePanel, 11);
		dialog.setConsiderPreferedSize(true);
		dialog.setVisible(true);
		// recycling
		fView = null;
		fConnectionFigureNet = null;
		return true;
	}
}
