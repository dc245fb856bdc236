/*
 * Shows the connection between a logo device and a device outside the project, starting from a
 * selected NonProjectDeviceFigure. The caller sets the view with setfView and prepareAction stores
 * the first such figure of the view's selection. doIt finds the logo device through that figure's
 * interface figure and loads its diagram. It pairs the non-project device's first connection with
 * the logo connection whose ID matches its remote connection ID. Depending on whether the client
 * connection was created by the user, it opens an editable logo-to-non-logo panel or a read-only
 * query panel.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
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
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.List;
import java.util.Vector;

public class ConfigNonProjectConnectionAction extends LogoAction {
	private static final long serialVersionUID = 1L;
	private DrawingView fView;
	protected NonProjectDeviceFigure fConnectionFigureNet;

	public ConfigNonProjectConnectionAction() {
	}

	public DrawingView getfView() {
		return fView;
	}

	public void setfView(DrawingView fView) {
		this.fView = fView;
	}

	/**
	 * Returns false when the selection holds no non-project device figure, leaving the field null
	 * so no earlier figure is reused.
	 */
	@Override
	public boolean prepareAction() {
		// Clear the last one
		fConnectionFigureNet = null;

		// Record the selected non-project device figure
		NonProjectDeviceFigure connectionFigure = null;
		Vector selectedFigures = fView.selection();
		for (int i = 0; i < selectedFigures.size(); ++i) {
			if (selectedFigures.elementAt(i) instanceof NonProjectDeviceFigure) {
				connectionFigure = (NonProjectDeviceFigure) selectedFigures
						.elementAt(i);
				break;
			}
		}

		if (null != connectionFigure) {
			fConnectionFigureNet = connectionFigure;
		}

		return null != fConnectionFigureNet;
	}

	@Override
	public boolean doIt() {
		// Logo to non-Logo
		DeviceFigure startDeviceFigure = (DeviceFigure) fConnectionFigureNet
				.getIfcFigure().getConstraint().getContainer().getFigure();
		IEthernetDevice logoDevice = startDeviceFigure.getEthernetDevice();

		if (logoDevice instanceof LogoDevice) {
			LogoDevice para = (LogoDevice) logoDevice;
			if (!LoadNetworkDiagramUtil.loadDiagram(para)) {
				return false;
			}
		}

		// The EthernetConnection of the non-project device is not necessarily
		// the client, so the matching EthernetConnection on the logo device is
		// looked up as well
		IEthernetDevice nonProjectDevice = fConnectionFigureNet
				.getEthernetDevice();

		// Only the first connection of the non-project device is used; an empty list makes get(0)
		// throw.
		EthernetConnection nonProjectConnection = nonProjectDevice
				.getNetworkConfiguration().getEthernetConnections().get(0);

		EthernetConnection logoConnection = null;
		Vector<EthernetConnection> logoConnections = logoDevice
				.getNetworkConfiguration().getEthernetConnections();
		// logo device must only have one connection that meets non-logo
		for (EthernetConnection conn : logoConnections) {
			// For example, a remote connection ID of 3 selects the logo connection whose ID is 3;
			// the first match ends the search.
			if (nonProjectConnection.getRemoteConnectionID() == conn.getID()) {
				logoConnection = conn;
				break;
			}
		}

		if (logoConnection == null) {
			return false;
		}

		// Transfers are always read from whichever side is the client, the logo connection when it
		// reports isClient, otherwise the non-project one.
		EthernetConnection clientConnection = logoConnection.isClient() ? logoConnection
				: nonProjectConnection;

		List<EthernetConnection.Transfer> tranfers = clientConnection
				.getVMTransactions();

		// normal connection or query connection information
		boolean isNormalConnection = !clientConnection.isNotCreateByUser();

		// Construct the transaction information of data transFer
		Vector<String[]> transactions = new Vector<String[]>(10);
		for (final EthernetConnection.Transfer transfer : tranfers) {

			final NetworkParameter np = NetworkBlockUtil.getNetworkParameter(
					((LogoDevice) logoDevice).getWiringDiagram(),
					clientConnection, transfer);

			// A transfer without a network parameter is skipped; the transfers after it are still
			// shown.
			if (np == null) {
				continue;
			}
			String localBlock = NetworkBlockUtil.getLocalAddress(np);
			String remoteBlock = NetworkBlockUtil.getRemoteAddress(np);
			String unitId = String.valueOf(transfer.remoteUnitId);

			// Operate code 0 is listed as READ and any other value as WRITE.
			if (transfer.fOperateCode == 0) {
				transactions.add(new String[] { localBlock,
						DataTransferAddressHandler.READ, remoteBlock, unitId });
			} else {
				transactions.add(new String[] { localBlock,
						DataTransferAddressHandler.WRITE, remoteBlock, unitId });
			}
		}

		// A non-null accepted IP on the client connection marks the logo device as the server in
		// the query panel.
		boolean isLogoDeviceServer = false;
		if (clientConnection.getAcceptedIP() != null) {
			isLogoDeviceServer = true;
		}

		DataInputPanel configurePanel = null;
		if (isNormalConnection) {
			// The editable panel receives the two connections directly; the transactions list is
			// only passed to the query panel.
			configurePanel = Logo2NonLogoConnectionConfigurePanelFactory
					.createConnectionConfigurePanel(false, (LogoDevice) logoDevice, (EthernetDevice) nonProjectDevice,
							logoConnection, nonProjectConnection);
		} else {
			// can't be editable, only does query
			configurePanel = new UnEditableConnectionConfigQueryPanel(
					logoDevice, nonProjectDevice, logoConnection,
					transactions, (nonProjectDevice instanceof SlaveDevice),
					isLogoDeviceServer);
			
		}
		SplittedDlg dialog = SplittedDlg.create(null, configurePanel, ControlPanel.OK_CANCEL_HELP);

		dialog.setConsiderPreferedSize(true);
		dialog.show();

		// References are released only on this path; the early false returns keep them.
		fView = null;
		fConnectionFigureNet = null;

		return true;
	}
}
