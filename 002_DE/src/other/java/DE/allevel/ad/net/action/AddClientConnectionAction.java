/*
 * Adds an S7 client connection to a Logo device in two steps, a dialog step and a commit step. The
 * caller first sets the device and the device connector. prepareAction then builds a client
 * connection, builds its mirrored counterpart on a temporary NonProjectDevice, shows a
 * configuration dialog, and keeps the client connection only when the dialog is confirmed. doIt
 * adds the stored connection to the device's network configuration and announces it, and undoIt
 * announces a disconnect and deletes it again. Subclasses change the connection that is built and
 * the device type code.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.AbstractLogo2NonLogoConnectionConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.Logo2NonLogoConnectionConfigurePanelFactory;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.Window;

/**
 * An action to add a client connection to a Logo device
 * 
 * 
 */
public class AddClientConnectionAction extends UndoableAction {
	private static final long serialVersionUID = -501368693626092183L;
	protected  LogoDevice fLogoDevice;
	/**
	 * Index of the chosen connector. It becomes the new connection's ID and remote connection ID,
	 * and undoIt uses it to find the connection again.
	 */
	protected int fFreeConnectionId;
	/**
	 * Must be set before prepareAction runs, which otherwise shows an error and returns false.
	 */
	protected DeviceConnector connector ;
	/**
	 * Set only when the dialog in prepareAction is confirmed, and read by doIt.
	 */
	private EthernetConnection conn ;
	
	
	/**
	 * Constructor
	 * 
	 */
	public AddClientConnectionAction() {
		putValue("Name", "CreateS7ClientConnection" );
		putValue("textKey","ethernetDevice.connection.S7");	
		putValue(SHORT_DESCRIPTION, 
				 Language.getString("palette.project.device.addS7ClientCon", "Add S7 Client Connection"));
		
	}

	/**
	 * Looks the device up in the project by ID, so the connection goes into the project's
	 * instance. The connection is added before the event fires, so listeners already find it in
	 * the configuration.
	 */
	public boolean doIt() {				
		IEthernetDevice device=NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
		//Put the now set-attributes into the NetworkConfiguration
		device.getNetworkConfiguration().addConnection(conn);
		//fire event info to other modules 
		DefaultNetworkEventManager.getInstance().processNetworkEvent(
				new EthernetConnectionEvent(device,NetworkEventType.CONNECTION_ADD,conn));
				
		
		
		return true;   
	}
	
	/**
	 * @param device The logo Device the client connection belongs to .
	 */
	public void setLogoDevice(LogoDevice device) {
		if(device==null){
			return ;
		}
		fLogoDevice = device;
		// The diagram is loaded only when isDrawingSet reports that none is set yet.
		if (!fLogoDevice.isDrawingSet()) {
			fLogoDevice.loadDiagram(true);
		} 		
	}
	/**
	 * @param conn The device connector in the graphic representation of the Logo Device
	 * that the client connections belongs to.    
	 */
    public void setDeviceConnector(DeviceConnector conn){
    	connector = conn; 	
    }
    @Override
    public boolean prepareAction() {
    	if ( connector==null) {
    		new LogoError(null,"error.addClientConn", "Insufficient resource to add server connection.").display();
    		return false;
    	}
    	// A null fLogoDevice falls through to the final return false without any message.
    	if(fLogoDevice!=null&& connector!=null){
    		DeviceConnector tmp_conn = connector;
    		if ( tmp_conn != null) {
    			// Example: a connector with index 3 gives fFreeConnectionId 3, so the new
    			// connection gets ID 3 and remote connection ID 3.
    			fFreeConnectionId = tmp_conn.getIndex();
    			Window window = Application.getInstance().getApplicationSurface().getWindow();
    			NonProjectDevice terminalDevice = new NonProjectDevice(getRealTypeCode());
    			
    			EthernetConnection clientConn=createClientConnection();
    			clientConn.setClient(true);
    			clientConn.setRemoteConnectionID(fFreeConnectionId);
    			
    			// The counterpart built from the client connection sits on the temporary terminal
    			// device, and the panel receives both ends.
    			EthernetConnection serverConn = EthernetConnectionUtil.createFakeConnection(clientConn,fLogoDevice);
    			terminalDevice.addConnection(serverConn);
    			AbstractLogo2NonLogoConnectionConfigurePanel panel = Logo2NonLogoConnectionConfigurePanelFactory
    							.createConnectionConfigurePanel(false, fLogoDevice, terminalDevice, clientConn, serverConn);
    			SplittedDlg dialog = SplittedDlg.create(window,panel, 11);
    			dialog.show();	
    			// Only a control-panel result of 1 keeps the connection; any other result discards
    			// it and returns false.
    			if ( dialog.getControlPanel().getResult() == 1) {
    				clientConn.setRemoteIP(terminalDevice.getIpAddress());
    				clientConn.setRemoteDevice(terminalDevice);
    				conn=clientConn;
    				return true;
    			}else{
    				return false;
    			}
    		}else {
    			new LogoError(null,"error.addClientConn", "Insufficient resource to add client connection.").display();
    		}
    	}
    		return false;   
    }   
    /**
     * The S7 version uses fFreeConnectionId as the ID, takes the local TSAP that the project
     * device's configuration returns for that ID, and leaves the remote TSAP empty.
     */
    protected EthernetConnection createClientConnection(){
    	EthernetConnection clientConn= new  EthernetConnection( fFreeConnectionId, 0); 
    	IEthernetDevice device=NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
    	clientConn.setLocalTsap(device.getNetworkConfiguration().getTsap(fFreeConnectionId));
    	clientConn.setRemoteTsap("");
    	return clientConn; 
    }
    protected int getRealTypeCode(){
    	return IEthernetDevice.TYPE_CODE_S7;
    }
	/**
	 * Fires the disconnect event while the connection is still in the configuration, then deletes
	 * it by its ID.
	 */
	public void undoIt() {			
	
		IEthernetDevice device = NetworkProject.getInstance().findDeviceByID(fLogoDevice.getID());
		EthernetConnection conn = device.getNetworkConfiguration().getConnectionById(fFreeConnectionId);
		//fire event info to other modules 
		DefaultNetworkEventManager.getInstance().processNetworkEvent(
				new EthernetConnectionEvent(device,NetworkEventType.CONNECTION_DISCONNECT, conn));
		device.getNetworkConfiguration().deleteConnection("", conn.getID());
	}	
	@Override
	public UndoableAction clone() {
		UndoableAction action = (UndoableAction) super.clone();
		fLogoDevice=null;
		connector=null;
		conn=null;
		return action; 
	}

}
