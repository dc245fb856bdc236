/*
 * Edits one Ethernet connection between a local and a remote device, with a connection info panel
 * for each side and an image of both devices between them. The constructor finds the remote side's
 * connection: it looks it up by ID when the local connection's remote TSAP is not dynamic, and
 * otherwise builds one from the local connection. Loading, change detection and validation are
 * passed to both info panels. The two panels are linked, so a client/server change on one side
 * notifies the other. Storing writes both panels, cross-links the TSAPs and IP addresses of the
 * two connections, marks the drawing as modified and fires an update event.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.MatteBorder;

public class ConnectionSettingPanel extends DataInputPanel {

	private static final long serialVersionUID = 1L;

	private IEthernetDevice localDevice;
	private IEthernetDevice remoteDevice;
	private EthernetConnection remoteConn;
	private EthernetConnection localConn;
	private BasicConnectionInfoPanel localInfoPanel;
	private DeviceImagePanel deviceImagePanel;
	private BasicConnectionInfoPanel remoteInfoPanel;	
	
	private Color bgColor = new Color(226,226,226);

	/**
	 * Constructor.
	 * 
	 * @param loc Local device
	 * @param rem Remote device
	 * @param locConn Local connection
	 */
	public ConnectionSettingPanel(IEthernetDevice loc, IEthernetDevice rem, EthernetConnection locConn) {
		this.localDevice = loc;
		this.remoteDevice = rem;
		this.localConn = locConn;

		// A remote TSAP ending in the dynamic suffix means the remote device has no stored
		// counterpart to look up by ID.
		if (!this.localConn.getRemoteTsap().endsWith(NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP)) {
			this.remoteConn = remoteDevice.getNetworkConfiguration().getConnectionById(this.localConn.getRemoteConnectionID());			
		} else {
			this.remoteConn = EthernetConnectionUtil.createFakeConnection(locConn, loc);
		}

		this.initUI();
	}

	/**
	 * Initialize UI
	 */
	private void initUI() {
		
		// The matte border has no bottom edge (insets 1,1,0,1).
		setBorder(BorderFactory.createTitledBorder(new MatteBorder(1,1,0,1, 
				Global.LINE_BORDER_COLOR_PALETTE)));
		setBackground(this.bgColor);
		this.setLayout(new LogoGridBagLayout());
		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
		constraints.fill = LogoGridBagConstraints.VERTICAL;
		// The three panels share one row at gridx 0, 1 and 2: local info, device image, remote
		// info.
		constraints.gridwidth = 1;
		
		this.localInfoPanel = new BasicConnectionInfoPanel(this.localConn, this.localDevice);
		this.remoteInfoPanel = new BasicConnectionInfoPanel(this.remoteConn, this.remoteDevice);
		this.deviceImagePanel = new DeviceImagePanel(this.localDevice, this.remoteDevice);
		
		this.localInfoPanel.setBorder(BorderFactory.createEmptyBorder(12, 24, 0, 24));
		this.deviceImagePanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		this.remoteInfoPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 24));
		
		constraints.gridx = 0;
		add(this.localInfoPanel, constraints);
		constraints.gridx++;
		add(this.deviceImagePanel, constraints);
		constraints.gridx++;
		add(this.remoteInfoPanel, constraints);
		
		// Each panel's listener is registered on the other, so a client/server toggle on one side
		// reaches the opposite panel.
		this.localInfoPanel.addClientServerChangeListner(this.remoteInfoPanel.getClientServerChangeListner());
		this.remoteInfoPanel.addClientServerChangeListner(this.localInfoPanel.getClientServerChangeListner());
	}
	
	/**
	 * Adds a Client And Server Option Listener.
	 * 
	 * @param lst
	 *            The listener.
	 */
	protected void addClientServerOptionListner(BasicConnectionInfoPanel.ClientServerChangeListner lst) {
		// The given listener is added to both sides, so it hears changes from either panel.
		this.localInfoPanel.addClientServerChangeListner(lst);
		this.remoteInfoPanel.addClientServerChangeListner(lst);
	}

	/*
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkChanged()
	 */
	@Override
	public boolean checkChanged() {
		// True if either side reports an edit; the remote side is not asked when the local side
		// already has one.
		return this.localInfoPanel.checkChanged() || this.remoteInfoPanel.checkChanged();
	}

	/*
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkFieldContents()
	 */
	@Override
	public boolean checkFieldContents() {
		// The && stops at the first failing side, so the remote panel is not validated while the
		// local one fails.
		return this.localInfoPanel.checkFieldContents() && this.remoteInfoPanel.checkFieldContents();
	}

	/*
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
	 */
	@Override
	public void storeFieldContents() {
		// Captured before the panels store, because the update event at the end depends on whether
		// anything was edited.
		boolean isChanged = this.checkChanged();

		this.localInfoPanel.storeFieldContents();
		this.remoteInfoPanel.storeFieldContents();
		
		// Update localConn TSAP Entry
		this.localConn.setRemoteTsap(this.remoteConn.getLocalTsap());
		// A server-side connection records the peer's IP as its accepted IP, while a client
		// records it as the remote IP.
		if (!this.localConn.isClient()) {
			this.localConn.setAcceptedIP(this.remoteDevice.getIpAddress());
		} else {
			this.localConn.setRemoteIP(this.remoteDevice.getIpAddress());
		}
		
		// Update remoteConn TSAP Entry
		this.remoteConn.setRemoteTsap(this.localConn.getLocalTsap());
		if (!this.remoteConn.isClient()) {
			this.remoteConn.setAcceptedIP(this.localDevice.getIpAddress());
		} else {
			this.remoteConn.setRemoteIP(this.localDevice.getIpAddress());
		}
		
		// If the local device is not a LogoDevice, the remote one must be, or this cast throws
		// ClassCastException.
		if (this.localDevice instanceof LogoDevice) ((LogoDevice)this.localDevice).getDiagramLink().drawing().setModified(true);
		else ((LogoDevice)this.remoteDevice).getDiagramLink().drawing().setModified(true);

		/*
		 * Fire event about the updated connection.
		 */
		if (isChanged && this.localDevice.getNetworkConfiguration().getEthernetConnections().contains(localConn)) {
			// Fired only when something was edited and the local connection still belongs to the
			// local device's configuration.
			DefaultNetworkEventManager.getInstance().processNetworkEvent(
							new EthernetConnectionEvent(this.localDevice, NetworkEventType.CONNECTION_UPDATE, localConn));
		}
	}

	/*
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#loadFieldContents()
	 */
	@Override
	public void loadFieldContents() throws ProgramException {
		// The local side is loaded before the remote side.
		this.localInfoPanel.loadFieldContents();
		this.remoteInfoPanel.loadFieldContents();
	}
}
