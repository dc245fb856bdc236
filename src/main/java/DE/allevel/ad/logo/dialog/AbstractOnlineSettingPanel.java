/*
 * Provides the shared base for panels that edit settings on a connected device over a DataTransfer
 * link. getDataTransfer opens a link from the stored address, mask and connection type, rewrites
 * those fields from the remote address it actually reached, and rejects a device whose type
 * differs from deviceType. Subclasses reuse these protected fields when building child panels, and
 * call checkStart to make sure the device runs before they work on it. The nested
 * TargetDevicePanel shows a read-only IP address, and refreshDataTransfer prepares HTTP links
 * before reuse.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.HttpDataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class AbstractOnlineSettingPanel extends DataInputPanel {

    
	private static final long serialVersionUID = 2368937405003740549L;

	/**
	 * Left for subclasses to create and wire; nothing here assigns it.
	 */
	protected JButton fApplyButton;

    protected String fSocketIpAddr = null;
    protected String fSocketMskAddr = null;
    protected String fGatewayAddr = null;
    /**
     * Connection type passed to DataTransferManager; getDataTransfer overwrites it with
     * "SerialPortType", "DynDNSType" or "Socket".
     */
    protected String fConnectionType = "Socket";
    protected DataTransfer fDT = null;
    /**
     * Expected device type; getDataTransfer fails when the link reports any other type, so panels
     * built without a DeviceType argument accept only BM.
     */
    protected DeviceType deviceType = DeviceType.BM;
    
    
    public AbstractOnlineSettingPanel(String connectType, String ip, String msk, DeviceType deviceType) {
    	this(connectType, ip, msk);
    	this.deviceType = deviceType;
    	
    }
    
    public AbstractOnlineSettingPanel(String connectType, String ip, String msk) {
        setLayout(new BorderLayout(0, 0));
        fConnectionType = connectType;
        fSocketIpAddr = ip;
        fSocketMskAddr = msk;
    }
    
    public AbstractOnlineSettingPanel(String connectType, String ip, String msk, String gateway) {
        this(connectType, ip, msk); 
        fGatewayAddr = gateway; 
    }
    
    /**
     * Chains through the DeviceType constructor, so the gateway is set after the device type.
     */
    public AbstractOnlineSettingPanel(String connectType, String ip, String msk, String gateway, DeviceType deviceType){
    	this(connectType, ip, msk, deviceType);
    	fGatewayAddr = gateway; 
    }
    
    /**
     * Takes a serial port type before connecting when the address looks like a port name, for
     * example "COM3" or "/dev/ttyS0" (compared in upper case). A null or empty address falls back
     * to the manager's default link. On a device type mismatch, fDT stays set to the open link and
     * the error has already been shown to the user.
     */
    public DataTransfer getDataTransfer() throws ExceptionAlreadyHandledException {
        if (fSocketIpAddr != null && 
           (fSocketIpAddr.toUpperCase().startsWith("COM") || 
        		   fSocketIpAddr.toUpperCase().startsWith("/DEV"))) {
			fConnectionType = "SerialPortType";
		}
        if (fSocketIpAddr != null && !fSocketIpAddr.equals("")) {
        	fDT = DataTransferManager.getDataTransfer(fSocketIpAddr, fSocketMskAddr, fConnectionType);
        } else {
			fDT = DataTransferManager.getDataTransfer();
		}
        if (fDT != null){
        	fSocketIpAddr = fDT.getRemoteAddress();
        	if (fSocketIpAddr.toUpperCase().startsWith("COM") || 
             		   fSocketIpAddr.toUpperCase().startsWith("/DEV")) {
        		fConnectionType = "SerialPortType";
			} else if (fSocketIpAddr.contains(":")) {
				fConnectionType = "DynDNSType";
			} else {
				fConnectionType = "Socket";
			}
        	if(fDT.getDeviceType() != deviceType){
        		new LogoError(Application.getInstance().getWindow(),
                        "error.wrongDevice", 
                        "The target device is not matched!", JOptionPane.ERROR_MESSAGE).display();
                throw new ExceptionAlreadyHandledException();
        	}
        }
        return fDT;
    }
    
    /**
     * Only stores the values; a link is opened on the next getDataTransfer call.
     */
    public void setConnectionParameters(String connectType, String ip, String msk) {
        fConnectionType = connectType;
        fSocketIpAddr = ip;
        fSocketMskAddr = msk;
    }
    
    public abstract boolean functionDisable();
    public abstract boolean functionEnable();
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        boolean debug = false;
        if (debug) {
            g.setColor(Color.BLUE);
            Rectangle rect = g.getClipBounds();
            int i = 0;
            while (true) {
                g.drawLine(i*LayoutUtils.RASTER_SIZE, 0, i*LayoutUtils.RASTER_SIZE, rect.height);
                if ((i+1)*LayoutUtils.RASTER_SIZE > rect.width) break;
                i++;
            }
            i = 0;
            while (true) {
                g.drawLine(0, i*LayoutUtils.RASTER_SIZE, rect.width, i*LayoutUtils.RASTER_SIZE );
                if ((i+1)*LayoutUtils.RASTER_SIZE > rect.height) break;
                i++;
            }
        }
    }    
    
    /**
     * Asks the device for its state and retries once after rebuilding the connection. A second
     * failure ends with ExceptionAlreadyHandledException.
     */
    protected void checkStart(DataTransfer dt) throws ExceptionAlreadyHandledException {
    	// Starts as TS_RUN so that the stop prompt below can only appear after a successful read.
    	int state = DataTransfer.TS_RUN;
    	try {
			state = dt.getDeviceState();
		} catch (TransmissionFailedException e) {
			dt.rebuildConnection();
	    	try {
				state = dt.getDeviceState();
			} catch (TransmissionFailedException e1) {
				throw new ExceptionAlreadyHandledException();
			} 
		} 
    	// states 1 and 3 count as running
    	if(state != DataTransfer.TS_RUN && state != DataTransfer.TS_EDITING){
			// Answering No returns normally and leaves the device stopped.
			int rv = JOptionPane.showConfirmDialog(null, Language.getString("onlineTestControl.changeToRunQuestion", "The device is in STOP mode.\nChange to RUN?"), Language.getString("hardware.family.name", "Device"), JOptionPane.YES_NO_OPTION);
			if(rv == JOptionPane.YES_OPTION){
				// Rebuilds the connection before startLogo, as the confirmation dialog may have
				// kept the link idle.
				dt.rebuildConnection();
				try {
					dt.startLogo();
				} catch (TransmissionFailedException e) {
					throw new ExceptionAlreadyHandledException();
				}
			}
		}
	
    }
    
    /**
     * Holds one disabled IP field in a titled group that is 13 rasters wide and 2 rasters plus 12
     * pixels tall.
     */
    public static class TargetDevicePanel extends JPanel{
		private static final long serialVersionUID = 1L;
		private IPAddressJTextField txt_ip;
    	
    	public TargetDevicePanel(){
    		initComponent();
    		this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    	}
    	
    	
    	private void initComponent(){
    		RasterGroupPanel panel = new RasterGroupPanel("panel.targetdevice.title", "Target device");
    		panel.setPreferredSize(new Dimension(13 * RasterConstants.RASTER_SIZE, 2 * RasterConstants.RASTER_SIZE + 12));
    		
    		HorizontalRasterPanel container = new HorizontalRasterPanel();
    		
    		VerticalRightRasterPanel labels = new VerticalRightRasterPanel();
    		JLabel lbl_ip = new JLabel(Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel", "IP address:"));
    		labels.add(lbl_ip);
    		
    		VerticalRasterPanel inputs = new VerticalRasterPanel();
    		txt_ip = new IPAddressJTextField();
    		txt_ip.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.JTEXT_FIELD_HEIGHT));
    		txt_ip.setEnabled(false);
    		inputs.add(txt_ip);
    		
    		container.add(labels);
    		container.add(inputs);
    		
    		panel.getContentPane().add(container);
    		panel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    		add(panel);
    		
    		
    	}
    	
    	/**
    	 * An address that fails IPAddressJTextField.isIPAddressLegal clears the field instead of
    	 * showing invalid text.
    	 */
    	public void setIpAddr(String ip){
    		if(IPAddressJTextField.isIPAddressLegal(ip)){
    			txt_ip.setIP(ip);
    		} else {
    			txt_ip.setIP("");
    		}
    	}
    	
    	
    }
    
    /**
     * Only HttpDataTransfer needs preparing; any other type yields true. A false result from
     * prepareDt yields false.
     */
    public boolean refreshDataTransfer(DataTransfer dt){
    	 boolean retValue = true;
    	if(dt instanceof HttpDataTransfer){
				if(! ((HttpDataTransfer)dt).prepareDt()){
					retValue = false;
				}
    	}
    	return retValue;
    }
    
}
