/*
 * Shows the two ends of an Ethernet connection side by side, with an info panel for each device
 * and a device image between them. The constructor resolves the remote end's connection: it is
 * looked up by id on the remote device, or created by EthernetConnectionUtil when the local
 * connection is dynamic. Each info panel registers the other's client/server listener, so a role
 * change on one side reaches the opposite side. Storing writes both panels and then links each
 * side's remote TSAP and peer IP to the other side's values. It also marks the drawing as modified
 * and fires an update event for connections that already exist.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;

public class ConnectionSettingPanel extends DataInputPanel {

	private static final long serialVersionUID = 1L;

    private IEthernetDevice localDevice;
    private IEthernetDevice remoteDevice;
    /**
     * Connection object for the remote end; it comes from the remote device, or is built from
     * localConn when that is dynamic.
     */
    private EthernetConnection remoteConn;
    private EthernetConnection localConn;

    private BasicConnectionInfoPanel localInfoPanel;
    private DeviceImagePanel deviceImagePanel;
    private BasicConnectionInfoPanel remoteInfoPanel;

    private Color bgColor = new Color(0xE2,0xE2, 0xE2);
    
    public ConnectionSettingPanel(IEthernetDevice loc, IEthernetDevice rem, EthernetConnection locConn){
        localDevice = loc;
        remoteDevice = rem;
        localConn = locConn;
        if(!localConn.isForDynamic()) {
        	this.remoteConn = remoteDevice.getNetworkConfiguration()
			.getConnectionById(localConn.getRemoteConnectionID());
        } else {
        	remoteConn = EthernetConnectionUtil.createFakeConnection(localConn, loc);
        }
        initUI();
    }
    
    private void initUI(){
        setBackground(bgColor);
        GridBagLayout gb = new GridBagLayout();
        this.setLayout(gb);
        GridBagConstraints gbc = new GridBagConstraints();
        localInfoPanel = new BasicConnectionInfoPanel(localConn, localDevice);
        remoteInfoPanel = new BasicConnectionInfoPanel(remoteConn, remoteDevice);
        deviceImagePanel = new DeviceImagePanel(localDevice, remoteDevice);

        localInfoPanel.setBorder(BorderFactory.createEmptyBorder(12, 24, 0, 24));
        deviceImagePanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        remoteInfoPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 24));
        
        gbc.anchor = GridBagConstraints.EAST;
        // All three parts sit in row 0. The east, centre and west anchors keep both info panels
        // pressed against the image in the middle.
        gbc.gridy = 0;gbc.gridx = 0;
        this.add(localInfoPanel, gbc);
        gbc.gridx ++;
        gbc.anchor = GridBagConstraints.CENTER;
        this.add(deviceImagePanel, gbc);
        gbc.gridx ++;
        gbc.anchor = GridBagConstraints.WEST;
        this.add(remoteInfoPanel, gbc);
        
        // Cross-registration: a client/server change on either panel is passed to the opposite
        // panel's listener.
        localInfoPanel.addClientServerChangeListner(remoteInfoPanel.getClientServerChangeListner());
        remoteInfoPanel.addClientServerChangeListner(localInfoPanel.getClientServerChangeListner());
    }
    
    /**
     * The extra listener is added to both panels, so the caller hears a change on either end.
     */
    protected void addClientServerOptionListner(BasicConnectionInfoPanel.ClientServerChangeListner lst){
        localInfoPanel.addClientServerChangeListner(lst);
        remoteInfoPanel.addClientServerChangeListner(lst);
    }
    
    
    public boolean checkChanged() {
    	// True if either side reports a change; the remote panel is not asked once the local one
    	// returns true.
    	return localInfoPanel.checkChanged() || remoteInfoPanel.checkChanged();
    }

    public boolean checkFieldContents() {
       // Both sides must pass; a failing local panel stops the remote check.
       return localInfoPanel.checkFieldContents() && remoteInfoPanel.checkFieldContents();
    }

    public void storeFieldContents() {
    	// The change flag is taken before anything is written, so the event decision below uses
    	// the state from before this store.
    	boolean isChanged = checkChanged();
    	
    	localInfoPanel.storeFieldContents();
    	remoteInfoPanel.storeFieldContents();
        // TSAPs are linked after both panels have stored, so each side gets the other's newly
        // entered local TSAP.
        localConn.setRemoteTsap(remoteConn.getLocalTsap());
        // A server side records the peer as its accepted IP, and a client side records it as the
        // remote IP to connect to. The same applies to the remote end below.
        if (!localConn.isClient()) {
            localConn.setAcceptedIP(remoteDevice.getIpAddress());
        }else{
            localConn.setRemoteIP(remoteDevice.getIpAddress());
        }
        
        remoteConn.setRemoteTsap(localConn.getLocalTsap());
        if (!remoteConn.isClient()) {
            remoteConn.setAcceptedIP(localDevice.getIpAddress());
        }else{
            remoteConn.setRemoteIP(localDevice.getIpAddress());
        }
        
    	// The drawing is marked through the local device when it is a LogoDevice, and through the
    	// remote device otherwise.
    	if(localDevice instanceof LogoDevice) {
            ((LogoDevice) localDevice).getDrawing().setModified(true);
    	} else {
    	   ((LogoDevice) remoteDevice).getDrawing().setModified(true);
    	}
        
    	 //only fire connection event when connection already exists and changed
    	 if(isChanged && localDevice.getNetworkConfiguration().getEthernetConnections().contains(localConn))   {
    		 // The event names the local device and connection as its source.
    		 DefaultNetworkEventManager.getInstance().processNetworkEvent(
                         new EthernetConnectionEvent(
                                 localDevice, NetworkEventType.CONNECTION_UPDATE, 
                                 localConn));
    	 }
    }

    public void loadFieldContents() throws ProgramException {
      localInfoPanel.loadFieldContents();
      remoteInfoPanel.loadFieldContents();
    }
    
    public void updateModbusStatus(){
        localInfoPanel.updateModbusStatus();
        remoteInfoPanel.updateModbusStatus();
    }
}
