/*
 * Uploads a wiring diagram from a real device into the network project, replacing the diagram a
 * project device holds and rewiring its Ethernet connections to match. prepareAction checks the
 * device, asks the user to confirm, and then calls doUpload, which reads the diagram over a
 * DataTransfer into a new editor view and keeps that view's drawing as targetDrawing. doIt copies
 * targetDrawing into the device's editor and drops or removes the old connections. It then passes
 * the old and new hardware to the project, re-adds the new connections and fires device events.
 * Undo and redo swap sourceDrawing and targetDrawing and then run doIt again, so the same path
 * installs the other drawing. removedConn carries remote-side connections removed in one run into
 * the next run, which restores those that still match.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.DeviceNameUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class UploadDeviceAction extends UndoableAction
{
    private static final long serialVersionUID = 1L;

    /**
     * A demo version keeps the action disabled whatever value is requested; otherwise the
     * requested value is applied.
     */
    @Override
    synchronized public void setEnabled(boolean newValue)
    {
        if (Version.getCurrentVersion().isDemoVersion())
        {
            super.setEnabled(false);
        }
        else
        {
            super.setEnabled(newValue);
        }
    }
    
    /**
     * Device being uploaded, set through setLogoDevice; doIt replaces it with the project's
     * current instance and then with the device returned by deviceChanged.
     */
    private LogoDevice fUploadDevice = null;
    /**
     * Drawing to install: the uploaded one after doUpload, the pre-upload one after prepareUndo
     * swaps the two.
     */
    private LogoDrawing targetDrawing = null;
    /**
     * The device's drawing before the upload; its file is given to the uploaded drawing and to the
     * copy made in doIt.
     */
    private LogoDrawing sourceDrawing = null;
    /**
     * When null, doUpload opens a transfer from the device's IP address and subnet mask; it is
     * always closed and reset in doUpload's finally block, so a transfer given through
     * setDataTransfer serves one upload.
     */
    private DataTransfer fDt = null;
    /**
     * Keyed by remote device ID, it holds remote-side connections recorded by the previous doIt
     * run so that the next run can add them back.
     */
    private HashMap<String, List<EthernetConnection>> removedConn = new HashMap<String, List<EthernetConnection>>();
    /**
     * Set only by clone, from the device figure's position; doIt moves a re-added figure here.
     */
    private Point insertLocation;

    public UploadDeviceAction()
    {
        // NAME is the action's internal name, textKey the key for its localized label.
        putValue(NAME, "UploadDevice");
        putValue("textKey", "palette.project.device.upload");
        putValue(SHORT_DESCRIPTION,
                Language.getString("palette.project.device.upload", "Upload"));
    }

    @Override
    public boolean doIt()
    {
        // An earlier run may have replaced the device object through deviceChanged, so the current
        // one is fetched again by ID and the source drawing takes its IP address.
        IEthernetDevice currentDevice = NetworkProject.getInstance().findDeviceByID(fUploadDevice.getID());
        if (currentDevice != null && currentDevice instanceof LogoDevice)
        {
            fUploadDevice = (LogoDevice)currentDevice;
            sourceDrawing.getWiringDiagram().getNetworkInfo().setIPAddress(fUploadDevice.getIpAddress());
        }

        // Kept from before deviceChanged so that an IP change can be detected further down.
        NetworkConfiguration oldNetConfig = fUploadDevice.getNetworkConfiguration();

         Vector<EthernetConnection> delEthConns = fUploadDevice.getWiringDiagram().getNetworkInfo().getEthernetConnections();
         DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(NetworkProject.getInstance().getNetEditor().drawing() , fUploadDevice);
         // The figure is missing when an earlier run removed the device, for example as an unknown
         // device; the device is then added again and its figure placed at insertLocation.
         if (null == figure) {
         	NetworkProject.getInstance().addNewDevice(fUploadDevice);
            figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(NetworkProject.getInstance().getNetEditor().drawing() , fUploadDevice);
            figure.moveTo(insertLocation);
         } 
         
        // Collects the remote-side connections this run takes out; it becomes removedConn once the
        // new connections are handled.
        HashMap<String, List<EthernetConnection>> connsToRemove = new HashMap<String, List<EthernetConnection>>();
         // Each old connection takes one of three paths: a remote LOGO device gets a disconnect;
         // another project device gets a disconnect when the target drawing holds a matching
         // connection; otherwise the remote side's counterpart is recorded and the connection is
         // removed.
         for (EthernetConnection conn : delEthConns) {
        	 IEthernetDevice remoteDevice = conn.getRemoteDevice();

        	 if(remoteDevice instanceof LogoDevice)
        	 {
        		 // A remote device whose diagram link is not initialized gets its diagram loaded
        		 // before the event is processed.
        		 if(!((LogoDevice)remoteDevice).isDiagramLinkInitialed())
        		 {
        			 ((LogoDevice)remoteDevice).loadDiagram(false);
        		 }
        		 
        		DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(fUploadDevice, 
     					NetworkEventType.CONNECTION_DISCONNECT, 
     					conn));
        	 }
        	 // the first case, the connection between remote device and current device will be removed
        	 else if(!(remoteDevice instanceof NonProjectDevice) && checkMartchConnectionInDrawing(conn,targetDrawing,fUploadDevice ))
        	 {
        		 DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(fUploadDevice, 
        				NetworkEventType.CONNECTION_DISCONNECT, 
        				conn));
        	 }
        	 else{
            	 // The remote side's counterpart is found by the remote connection ID; when it is
            	 // null, nothing is recorded and no event is fired for this connection.
            	 EthernetConnection remoteConn = remoteDevice.getNetworkConfiguration().getConnectionById(conn.getRemoteConnectionID());
            		 
            	 List<EthernetConnection> connList = connsToRemove.get(remoteDevice.getID());
                 if(remoteConn != null)
                 {
                	 if(connList == null) {
                		 connList = new ArrayList<EthernetConnection>();
                		 connsToRemove.put(remoteDevice.getID(), connList);
                	 }
                	 connList.add(remoteConn);
                	 // the second case, only current device will be removed
                	 DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(fUploadDevice, 
                     				NetworkEventType.CONNECTION_REMOVE, 
                     				conn));
                 }
        	 }

        }
        
        Hardware oldHw = null;
        oldHw = fUploadDevice.getWiringDiagram().getHardware();
        
        Hardware newHw = targetDrawing.getWiringDiagram().getHardware();

        // A deep copy is installed so that targetDrawing itself stays unchanged and can be swapped
        // back for undo or redo.
        LogoDrawing drawing = (LogoDrawing) Util.deepCopy((Serializable) targetDrawing);
        drawing.setFile(sourceDrawing.getFile());
        LogoComfort logoComfort = fUploadDevice.getDiagramLink().editor();
        logoComfort.setDrawing(drawing);

        fUploadDevice.setDiagramLink(logoComfort.getView());
 
        // deviceChanged may return a different device object, UnknownDevice among them, so all
        // later steps use its result.
        fUploadDevice = NetworkProject.getInstance().deviceChanged(fUploadDevice, newHw,oldHw);

        if(!(fUploadDevice instanceof UnknownDevice))
        {
            if (!oldNetConfig.getIPAddress().equals(fUploadDevice.getIpAddress())){
                DeviceIpAddrUtil.removeDeviceIpInfo(oldNetConfig.getIPAddress());
            }
           Application.getInstance().registerNetworkListners(fUploadDevice.getWiringDiagram());
        } 
        // Every connection of the new diagram fires CONNECTION_ADD; before that, a remote
        // counterpart missing from the remote configuration is restored from removedConn.
        Vector<EthernetConnection> addedEthConns = fUploadDevice.getWiringDiagram().getNetworkInfo().getEthernetConnections();
        for (EthernetConnection conn : addedEthConns) {
        	IEthernetDevice remoteDevice = conn.getRemoteDevice();
        	if(remoteDevice instanceof LogoDevice)
        	{
        		if(!((LogoDevice)remoteDevice).isDiagramLinkInitialed())
        		{
        			((LogoDevice)remoteDevice).loadDiagram(false);
        		}
        	}
        	if(remoteDevice != null){
            	 EthernetConnection remoteConn = remoteDevice.getNetworkConfiguration().getConnectionById(conn.getRemoteConnectionID());
            	 if(remoteConn == null) {
            		 // restore the remote side's connection removed by the previous run
            		 List<EthernetConnection> connsRemoved = removedConn.get(remoteDevice.getID());
            		 if(connsRemoved != null){
            			 for(EthernetConnection c : connsRemoved) {
            				 // Only the first stored connection that matches this connection and
            				 // both IP addresses is added back; the loop stops there.
            				 if(c != null && EthernetConnectionUtil.isMatchingConnection(conn, c, fUploadDevice.getIpAddress(), remoteDevice.getIpAddress())){
            					 remoteDevice.getNetworkConfiguration().addConnection(c);
            					 break;
            				 }
            			 }
            		 }
            	 } 
        	 }
        	DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(fUploadDevice, 
					NetworkEventType.CONNECTION_ADD, 
					conn));  
         }
        // Replaced only after the restore loop has read the previous run's entries, so the next
        // undo or redo restores what this run removed.
        removedConn = connsToRemove;

        // A known device gets its editor view opened or brought to front; an unknown device is
        // removed from the project with its name, IP and figure unless the project is online.
        if (!(fUploadDevice instanceof UnknownDevice))
        {
            if(!Application.getInstance().getMdiManager().getViews().contains(fUploadDevice.getDiagramLink()))
            {
                Application.getInstance().addDocument(fUploadDevice.getDiagramLink());
                fUploadDevice.getDiagramLink().editor().addView(fUploadDevice.getDiagramLink());
            } else{
            	Application.getInstance().getMdiManager().activateSelectedView(fUploadDevice.getDiagramLink());
            }
        }
        else
        {
            if (!NetworkProject.getInstance().isGoOnline()) {
                DeviceNameUtil.removeDeviceName(fUploadDevice.getName());
                DeviceIpAddrUtil.removeDeviceIpInfo(fUploadDevice.getNetworkConfiguration().getIPAddress());
                DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(fUploadDevice, NetworkEventType.DEVICE_REMOVE));
                DeviceFigure df = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(NetworkProject.getInstance().getNetEditor().drawing() , fUploadDevice);
                df.getConstraint().doDelete();
            }
        }
        // DEVICE_ADD is fired on both paths, including right after an unknown device was removed.
        DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(fUploadDevice, NetworkEventType.DEVICE_ADD));
        Application.getInstance().getActiveApplicationSurface().updateUI();
        return true;
    }
    
    /**
     * Returns true when the target drawing has a connection with the same remote IP and local TSAP
     * and the remote device's matching connection also matches that target connection under the
     * target drawing's IP; the first candidate whose remote match is non-null decides, and a null
     * connection gives false.
     */
    private boolean checkMartchConnectionInDrawing(EthernetConnection localConn, LogoDrawing targetDrawing, LogoDevice localDevice)
    {
    	if(localConn == null)
    	{
    		return false;
    	}
    	 
		NetworkConfiguration targetConfig = targetDrawing.getWiringDiagram().getNetworkInfo();
		Vector<EthernetConnection> targetConnections= targetConfig.getEthernetConnections();
		for(EthernetConnection targetConn:targetConnections)
		{
			// A candidate with equal IP and TSAP but no remote match is passed over, and the loop
			// goes on to the next one.
			if(localConn.getRemoteIP().equals(targetConn.getRemoteIP())
				&&localConn.getLocalTsap().equals(targetConn.getLocalTsap()) )
			{
				EthernetConnection remoteConn = EthernetConnectionUtil.getMatchedConnection(localConn.getRemoteDevice(),localDevice,localConn);
				if(remoteConn != null)
				{
				    return EthernetConnectionUtil.isMatchingConnection(targetConn, remoteConn, targetConfig.getIPAddress(), targetConn.getRemoteIP());
				}
			}
		}
    	return false;    	
    }
    
    /**
     * Reports an IP conflict: two or more unknown devices with the device's IP give true, as does
     * one project device plus exactly one unknown device; one project device and no unknown
     * devices, or a single unknown device alone, give false.
     */
    private boolean checkCoexistedIP()
    {  		
        NetworkProject instance = NetworkProject.getInstance();
        EthernetDevice inProjectDevice = instance.findDeviceByIp( fUploadDevice.getIpAddress() );
        List<EthernetDevice>  list_unkownDevices = instance.findUnknownDeviceByIp( fUploadDevice.getIpAddress() );
        // The IP address is shared by two unknown devices, or by a project device and an unknown one.
        if( list_unkownDevices.size() >=2 )
        {
            return true;
        }
       
        if( inProjectDevice != null && list_unkownDevices.size() == 1 )
        {
            return true;
        }
        return false;
    }
    
    /**
     * Reads the diagram from the device into a newly created editor view while showing progress;
     * returns true only when a diagram was received.
     */
    private boolean doUpload() 
    {
    	boolean result = false; 
        LogoComfort logoComfort = ((LogoDrawingView) Application.getInstance().createView(
                new FupEditorInfo().getEditorClassName(), false)).editor();
        String portType = "Socket";
        String addressName = fUploadDevice.getNetworkConfiguration().getIPAddress();
        String portMsk = fUploadDevice.getNetworkConfiguration().getSubnetMask();
        logoComfort.showStatus(Log.printStartSequence(
                Language.getString("msg.com.uploadFrom", "LOGO! --> ",
                        Language.getString("hardware.family.name", "Device"))));
        ProgressIndicator progressListener = new ProgressIndicator(logoComfort.getApplicationSurface().getWindow());
        progressListener.setTitle(Language.getString("msg.com.uploadFrom",
                "Device --> PC",
                Language.getString("hardware.family.name", "Device")));
        progressListener.setNote(Language.getString("msg.datatransfer", "Tranfering data..."));
    	
    	try{
            // A transfer supplied through setDataTransfer is used as is; otherwise a socket
            // transfer to the device's address is opened.
            if (fDt == null)
            {
                fDt = DataTransferManager.getDataTransfer(addressName, portMsk, portType);
            }        
            // The hardware IDs are compared only when the device already has a diagram with known
            // hardware; a mismatch needs the user's consent, and refusing ends the upload through
            // the catch block.
            if (fUploadDevice.getWiringDiagram() != null && 
            		!(fUploadDevice.getWiringDiagram().getHardware() instanceof Unknown) && 
            		fDt.getHardware().getID() != fUploadDevice.getWiringDiagram().getHardware().getID()){
                int rv = JOptionPane.showConfirmDialog(Application.getInstance().getActiveApplicationSurface(),
                        Language.getString("error.upload.wddevicenotmatch", "Comfirm to continue?"),
                        Language.getString("panel.upload.title", "Upload"),
                        JOptionPane.YES_NO_OPTION);
                if(rv != JOptionPane.YES_OPTION){
                    throw new ExceptionAlreadyHandledException();
                }
            }
            progressListener.setVisible(true);
            WiringDiagram wd = logoComfort.uploadWiringDiagram(progressListener,fDt);              
            // targetDrawing is still taken from the view below even when no diagram was received,
            // though the result stays false.
            if (wd == null)
            {
                result = false;
            }
            else
            {
                // The new view's figures are cleared first so that it holds only the uploaded
                // content.
                logoComfort.getView().drawing().getFigures().clear();
                logoComfort.processUploadedWiringDiagram(wd, progressListener);

                result = true;
            }
	    	
            targetDrawing = logoComfort.getView().drawing();
            targetDrawing.setFile(sourceDrawing.getFile());
            if(Global.fun)
                SoundProxy.getInstance().getClip("TransferOk.wav").play();
        } catch (ExceptionAlreadyHandledException e) {
            if (Global.debug) {
                e.printStackTrace();
            }
            result = false;
            targetDrawing = null;
            sourceDrawing = null;
        } finally {
            // The port is closed and the transfer reset on every exit, so the next upload opens a
            // new one.
            if (null != fDt) {
                fDt.closePort();
                fDt = null;
            }
            progressListener.dispose();
        }
        
        return result;    	
    }

    public void setLogoDevice(LogoDevice dev)
    {
        fUploadDevice = dev;
    }

    public void setDataTransfer(DataTransfer dt)
    {
        fDt = dt;
    }

    @Override
    public boolean prepareAction()
    {
        // The checks run in order and each refusal returns false before anything is transferred.
        if (fUploadDevice == null) return false;

        if (NetworkProject.getInstance().isSimulatingOrOnlinetest(fUploadDevice)) {
            String message = Language.getString("msg.uploadDev.devOnlinetestOrSimulation",
                    "Can not upload to a device (IP address: %), which is online testing or simulating.",
                    fUploadDevice.getIpAddress());
            JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(), message);
            return false;
        }

        if(checkCoexistedIP())
        {
            String message = Language.getString("msg.uploadDev.devExisted",
                    "A device with the IP address % exists in the Network Project.",
                    fUploadDevice.getIpAddress());
            JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(), message);
            return false;
        }
        // sourceDrawing must be set before doUpload, which copies its file into targetDrawing.
        sourceDrawing = fUploadDevice.getDiagramLink().drawing();
        if (!sourceDrawing.getFigures().isEmpty()) {
            int rv = JOptionPane.showConfirmDialog(Application.getInstance().getActiveApplicationSurface(),
                    Language.getString("msg.upload.viewnotempty", "Comfirm to overwrite?"),
                    Language.getString("panel.upload.title", "Upload"),
                    JOptionPane.YES_NO_OPTION);

            if (rv != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        if(!doUpload())
        {
            return false;
        }        
        return true;
    }

    @Override
    public boolean destroysUndo() {
        return true;
    }
    
    /**
     * Swaps the drawings so that a redo installs the uploaded drawing again.
     */
    @Override
    public boolean prepareRedo() {
        LogoDrawing swapDrawing = targetDrawing;
        targetDrawing = sourceDrawing;
        sourceDrawing = swapDrawing;
        return super.prepareRedo();
    }
    
    /**
     * After prepareUndo the drawings are swapped, so rerunning doIt installs the pre-upload
     * drawing and reverses the connection changes through removedConn.
     */
    @Override
    public void undoIt() {
        doIt();
    }
    
    /**
     * Swaps the drawings so that undoIt's call to doIt installs the drawing held before the
     * upload.
     */
    @Override
    public boolean prepareUndo() {
        LogoDrawing swapDrawing = sourceDrawing;
        sourceDrawing = targetDrawing;
        targetDrawing = swapDrawing;
        return super.prepareUndo();
    }
    
    /**
     * The clone gets its own map with copied lists, though the connection objects are shared, plus
     * the current figure position as insertLocation; the original map is then cleared so that only
     * the clone carries the removed connections.
     */
    @Override
    public UndoableAction clone(){
    	UploadDeviceAction action = (UploadDeviceAction)super.clone();
    	
    	action.removedConn = new HashMap<String, List<EthernetConnection>>();
    	for(Iterator<String> it = removedConn.keySet().iterator(); it.hasNext(); ){
    		String deviceId = it.next();
    		List<EthernetConnection> connsRemoved = new ArrayList<EthernetConnection>(removedConn.get(deviceId));
    		action.removedConn.put(deviceId, connsRemoved);
    	}
    	
    	action.insertLocation = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
    			NetworkProject.getInstance().getNetEditor().drawing(), fUploadDevice).displayBox().getLocation();
    	removedConn.clear();
    	return action;
    }
}
