package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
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

/**
 * The Class AbstractOnlineSettingPanel.
 */
public abstract class AbstractOnlineSettingPanel extends DataInputPanel {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 2368937405003740549L;

    /** The f apply button. */
    protected JButton fApplyButton;

    /** The f socket ip addr. */
    protected String fSocketIpAddr = null;

    /** The f socket msk addr. */
    protected String fSocketMskAddr = null;
    protected String fGatewayAddr = null;

    /** The f connection type. */
    protected String fConnectionType = "Socket";

    /** The f dt. */
    protected DataTransfer fDT = null;

	/**
	 * the type of the picked out device, used to decide if the target Logo
	 * matches the drawing or not.
	 */
	protected DeviceType deviceType = DeviceType.BM;

    /**
     * Instantiates a new abstract online setting panel.
     * 
     * @param connectType the connect type
     * @param ip the ip
     * @param msk the msk
     * @param deviceType the device type
     */
    public AbstractOnlineSettingPanel(String connectType, String ip, String msk, DeviceType deviceType) {
        // Constructors without a device type keep the default BM, which is what the device check
        // compares against.
        this(connectType, ip, msk);
        this.deviceType = deviceType;
    }

    /**
     * Instantiates a new abstract online setting panel.
     * 
     * @param connectType the connect type
     * @param ip the ip
     * @param msk the msk
     */
    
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
     * This goes through the device-type constructor, so the layout, address, mask and device type
     * are all set before the gateway.
     */
    public AbstractOnlineSettingPanel(String connectType, String ip, String msk, String gateway, DeviceType deviceType) {
        this(connectType, ip, msk, deviceType);
        fGatewayAddr = gateway;
    }
    
    /**
     * Gets the data transfer.
     * 
     * @return the data transfer
     * @throws ExceptionAlreadyHandledException the exception already handled
     *             exception
     */
    public DataTransfer getDataTransfer() throws ExceptionAlreadyHandledException {
        // An address starting with "COM" or "/DEV", in any letter case, is a serial port, so the
        // connection type is forced to serial before the lookup.
        if (fSocketIpAddr != null
                && (fSocketIpAddr.toUpperCase().startsWith("COM") || fSocketIpAddr.toUpperCase().startsWith("/DEV"))) {
            fConnectionType = "SerialPortType";
        }
        // A null or empty address asks the manager for its default transfer instead of one built
        // from the stored address, mask and type.
        if (fSocketIpAddr != null && !fSocketIpAddr.equals("")) {
            fDT = DataTransferManager.getDataTransfer(fSocketIpAddr, fSocketMskAddr, fConnectionType);
        } else {
            fDT = DataTransferManager.getDataTransfer();
        }

        // A null transfer is returned as is, with the stored address and type left unchanged.
        if (fDT != null) {
            // The stored address and type are overwritten from the transfer actually obtained. An
            // address containing ":" counts as DynDNS and anything else not serial counts as a
            // plain socket.
            fSocketIpAddr = fDT.getRemoteAddress();
            if (fSocketIpAddr.toUpperCase().startsWith("COM") || fSocketIpAddr.toUpperCase().startsWith("/DEV")) {
                fConnectionType = "SerialPortType";
            } else if (fSocketIpAddr.contains(":")) {
                fConnectionType = "DynDNSType";
            } else {
                fConnectionType = "Socket";
            }
            // The error is shown here before throwing, so callers catching
            // ExceptionAlreadyHandledException must not report it again. fDT already holds the
            // mismatched transfer at this point.
            if (fDT.getDeviceType() != deviceType) {
                new LogoError(Application.getInstance().getWindow(), "error.wrongDevice", "The target device is not matched!", 0).display();
                throw new ExceptionAlreadyHandledException();
            }
        }
        return fDT;
    }

    /**
     * Sets the connection parameters.
     * 
     * @param connectType the connect type
     * @param ip the ip
     * @param msk the msk
     */
    public void setConnectionParameters(String connectType, String ip, String msk) {
        fConnectionType = connectType;
        fSocketIpAddr = ip;
        fSocketMskAddr = msk;
    }

    /**
     * Function disable.
     * 
     * @return true, if successful
     */
    public abstract boolean functionDisable();

    /**
     * Function enable.
     * 
     * @return true, if successful
     */
    public abstract boolean functionEnable();

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // The alignment grid is drawn only when this flag is true. Lines run every 24 pixels from
        // 0 and stop before passing the clip size, so a width of 50 gives lines at 0, 24 and 48.
        boolean debug = false;

        if (debug) {
            g.setColor(Color.BLUE);

            Rectangle rect = g.getClipBounds();
            for (int i = 0;; i++) {

                g.drawLine(i * 24, 0, i * 24,
                        rect.height);

                if ((i + 1) * 24 > rect.width) {
                    break;
                }
            }

            for (int i = 0;; i++) {

                g.drawLine(0, i * 24, rect.width, i
                        * 24);

                if ((i + 1) * 24 > rect.height) {
                    break;
                }
            }
        }
    }

    /**
     * This function will check the start state of the given data transfer, and
     * if the state is stopped, it will ask the user if he wants to change it to
     * be run.
     * 
     * @param dt the dt
     * @throws ExceptionAlreadyHandledException the exception already handled
     *             exception
     */
    protected void checkStart(DataTransfer dt) throws ExceptionAlreadyHandledException {
        // States 1 and 3 need no prompt, and every other state asks to switch to RUN.
        int state = 1;

        // A failed state read is retried once after rebuilding the connection. A second failure
        // becomes ExceptionAlreadyHandledException.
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

        if (state != 1 && state != 3) {

            int rv = JOptionPane.showConfirmDialog(null, Language.getString(
                            "onlineTestControl.changeToRunQuestion", "The device is in STOP mode.\nChange to RUN?"),
                    Language.getString("hardware.family.name", "Device"), JOptionPane.YES_NO_OPTION);

            // Answering No leaves the device as it is and returns normally.
            if (rv == JOptionPane.YES_OPTION) {
                // The connection is rebuilt before starting, even when the state read succeeded
                // the first time.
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
     * The Class TargetDevicePanel.
     */
    public static class TargetDevicePanel extends JPanel {

        /** The Constant serialVersionUID. */
        private static final long serialVersionUID = 1L;
        
        /** The txt_ip. */
        private IPAddressJTextField txt_ip;
        
        /**
         * Instantiates a new target devicepanel.
         */
        public TargetDevicePanel() {
            
            initComponent(); 
            setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
        }
        
        /**
         * Inits the component.
         */
        private void initComponent() {
            RasterGroupPanel panel = new RasterGroupPanel("panel.targetdevice.title","Target device");
            panel.setPreferredSize(new Dimension(312,60));
            HorizontalRasterPanel container = new HorizontalRasterPanel();
            
            
            VerticalRightRasterPanel labels = new VerticalRightRasterPanel();
            
            JLabel lbl_ip = new JLabel(Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel", "IP address:"));
            labels.add(lbl_ip);
            
            VerticalRasterPanel inputs = new VerticalRasterPanel();
            txt_ip = new IPAddressJTextField();
            txt_ip.setPreferredSize(new Dimension(168,20));
            // The field is display-only and is filled through setIpAddr.
            txt_ip.setEnabled(false);
            inputs.add(txt_ip);
            
            container.add(labels);
            container.add(inputs);
            panel.getContentPane().add(container);
            panel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
            add(panel);
        }
        
        /**
         * Sets the ip addr.
         * 
         * @param ip the new ip addr
         */
        public void setIpAddr(String ip) {
            // An address that fails the check clears the field rather than keeping the previous
            // value.
            if(IPAddressJTextField.isIPAddressLegal(ip)) {
                txt_ip.setIP(ip);
            }else {
                txt_ip.setIP("");
            }
        }
    }
    
    /**
     * Only HTTP transfers need preparation, so every other transfer, including null, yields true.
     */
    public boolean refreshDataTransfer(final DataTransfer dt) {
        boolean retValue = true;
        
        if ( dt instanceof HttpDataTransfer ) {
            if(!((HttpDataTransfer) dt).prepareDt()) {  
                retValue = false;
            }
        }
        
        return retValue;
        
    }
}
