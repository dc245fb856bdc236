/*
 * Shows the two ends of an Ethernet connection side by side: the local device's connection and its
 * counterpart on the remote device, with a picture of both devices between them. Input checks,
 * change detection, loading and storing are all forwarded to the two info panels. Storing then
 * cross-writes each side's remote TSAP and IP from the other side and marks the drawing as
 * modified. It also posts a connection-update event when something changed.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;

public class ConnectionSettingPanel extends DataInputPanel	{

	private static final long serialVersionUID = 1L;
	private IEthernetDevice localDevice;
	private IEthernetDevice remoteDevice;
	private EthernetConnection remoteConn;
	private EthernetConnection localConn;
	private BasicConnectionInfoPanel localInfoPanel;
	private DeviceImagePanel deviceImagePanel;
	private BasicConnectionInfoPanel remoteInfoPanel;
	//Please add bgColor to Constants class, if you think we need it.
	private Color bgColor = new Color(226,226,226);
	
	public ConnectionSettingPanel(IEthernetDevice loc, IEthernetDevice rem, EthernetConnection locConn)	{
		localDevice = loc;
		remoteDevice = rem;
		localConn = locConn;
		// A normal connection's counterpart is looked up on the remote device by the stored remote
		// connection ID. A dynamic connection has no stored counterpart, so EthernetConnectionUtil
		// builds one from the local connection and device.
		if (!localConn.isForDynamic())
			remoteConn = remoteDevice.getNetworkConfiguration().getConnectionById(localConn.getRemoteConnectionID());
		else
			remoteConn = EthernetConnectionUtil.createFakeConnection(localConn, loc);
		initUI();
	}
	
	private void initUI()	{
		this.setBackground(bgColor);
		this.setLayout(new BorderLayout());
		localInfoPanel = new BasicConnectionInfoPanel(localConn, localDevice);
		remoteInfoPanel = new BasicConnectionInfoPanel(remoteConn, remoteDevice);
		deviceImagePanel = new DeviceImagePanel(localDevice, remoteDevice);
		
		localInfoPanel.setBorder(BorderFactory.createEmptyBorder(12,RasterConstants.RASTER_SIZE,0,RasterConstants.RASTER_SIZE));
		deviceImagePanel.setBorder(BorderFactory.createEmptyBorder(12,0,0,0));
		remoteInfoPanel.setBorder(BorderFactory.createEmptyBorder(12,0,0,RasterConstants.RASTER_SIZE));
		HorizontalRasterPanel horizontalRasterPanel = new HorizontalRasterPanel();
		horizontalRasterPanel.add(localInfoPanel);
		horizontalRasterPanel.addHorizontalRasterGap();
		horizontalRasterPanel.add(deviceImagePanel);
		horizontalRasterPanel.addHorizontalRasterGap();
		horizontalRasterPanel.add(remoteInfoPanel);
		this.add(horizontalRasterPanel);
		// The two info panels listen to each other, so a client/server switch on one side can be
		// reflected on the other.
		localInfoPanel.addClientServerChangeListner(remoteInfoPanel.getClientServerChangeListner());
		remoteInfoPanel.addClientServerChangeListner(localInfoPanel.getClientServerChangeListner());
	}
	
	/**
	 * Registers an outside listener on both sides, so it hears a client/server change whichever
	 * panel it comes from.
	 */
	protected void addClientServerOptionListner(BasicConnectionInfoPanel.ClientServerChangeListner lst)	{
		localInfoPanel.addClientServerChangeListner(lst);
		remoteInfoPanel.addClientServerChangeListner(lst);
	}
	
	@Override
	public boolean checkChanged() {
		// Short-circuits: if the local side reports a change, the remote side is not asked.
		return localInfoPanel.checkChanged() || remoteInfoPanel.checkChanged();
	}

	@Override
	public boolean checkFieldContents() {
		// Also short-circuits, so when the local side fails, the remote side is not validated.
		return localInfoPanel.checkFieldContents() && remoteInfoPanel.checkFieldContents();
	}

	@Override
	public void storeFieldContents() {
		// Captured before the panels store their values, so the event decision below reflects the
		// edits made in this panel rather than the state after writing back.
		boolean isChanged = checkChanged();
		localInfoPanel.storeFieldContents();
		remoteInfoPanel.storeFieldContents();
		//set the remote TSAP and IP
		localConn.setRemoteTsap(remoteConn.getLocalTsap());
		if (!localConn.isClient())
			localConn.setAcceptedIP(remoteDevice.getIpAddress());
		else
			localConn.setRemoteIP(remoteDevice.getIpAddress());
		remoteConn.setRemoteTsap(localConn.getLocalTsap());
		if (!remoteConn.isClient())
			remoteConn.setAcceptedIP(localDevice.getIpAddress());
		else
			remoteConn.setRemoteIP(localDevice.getIpAddress());
		// At least one of the two devices must be a LogoDevice. If the local one is not, the
		// remote one is cast, and a remote that is not a LogoDevice would throw
		// ClassCastException.
		if (localDevice instanceof LogoDevice)
			((LogoDevice)localDevice).getDrawing().setModified(true);
		else
			((LogoDevice)remoteDevice).getDrawing().setModified(true);
		//notify listeners about the changed connection of the local device
		if(isChanged && localDevice.getNetworkConfiguration().getEthernetConnections().contains(localConn)) 	{
			DefaultNetworkEventManager.getInstance().processNetworkEvent(
					new EthernetConnectionEvent(localDevice,NetworkEventType.CONNECTION_UPDATE,localConn));
		}
	}

	@Override
	public void loadFieldContents() throws ProgramException {
		localInfoPanel.loadFieldContents();
		remoteInfoPanel.loadFieldContents();
	}
	
	public void updateModbusStatus()	{
		localInfoPanel.updateModbusStatus();
		remoteInfoPanel.updateModbusStatus();
	}
	
}
