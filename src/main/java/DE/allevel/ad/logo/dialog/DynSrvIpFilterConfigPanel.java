/*
 * Shows and edits the dynamic-server IP filter of a connected device: a choice between accepting
 * all requests or specific ones, plus IP_NUM address slots, each paired with a check box.
 * loadFieldContents opens a data transfer, rejects hardware lacking supportDynamicServer, and
 * reads the current filter into fIpAddresses and the widgets. The Apply button runs checkChanged
 * and then checkFieldContents, which turns the widgets into the int array, and storeFieldContents
 * sends that array to the device. fIpAddresses links widgets and device, with 0 marking an unused
 * slot. Each read or write closes the port and clears fDT when done.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * ip Filter Configuration panel.
 * used to display the ip filter setting for
 * dynamic Server.
 */
public class DynSrvIpFilterConfigPanel extends AbstractOnlineSettingPanel {
    		
	/**
	 *  Number of ip entries
	 */
	private static final int IP_NUM = 8;
	/**
	 * Button "accept all"
	 */
	private JRadioButton fRadioAcceptAll;
	/**
	 * Button "accept specific"
	 */
	private JRadioButton fRadioAcceptSpec;
	/**
	 * Button Group
	 */
	private ButtonGroup fBgAcceptSelection;
	/**
	 * Ip item check box array
	 */
	private JCheckBox[] fIpItemCheckBoxes;
	/**
	 *  Ip address field array
	 */
	private IPAddressJTextField[] fIpAddressesFields;
	/**
	 * Accept all checker flag
	 */
	private boolean fAcceptAll = true;
	/**
	 *  Ip address array
	 */
	private int[] fIpAddresses;
	/**
	 * dynamic Server config panel
	 */
	private JPanel fDynSrvIpFilterConfigPanel;
	/**
	 * IP Filters Panel
	 */
	private JPanel fIpFiltersPanel;
	/**
	 * IP Filter content panel
	 */
	private JPanel fIpFiltersContent;
	
	/**
	 * Set from the data transfer in loadFieldContents, where it is checked for
	 * supportDynamicServer and supplies the device name for the error.
	 */
	private Hardware hardware = null;
	/**
	 * apply button for ip filter panel
	 */
	private JButton applyBtn;
	
	/**
	 * Constructor of DynSrv Panel
	 * @param ip	IP address of the LOGO
     * @param msk	Subnet mask of the LOGO
	 */
	public DynSrvIpFilterConfigPanel(String compName, String ip, String msk) {
		// Construction only builds widgets; nothing is read from the device until
		// loadFieldContents runs.
		super(compName, ip, msk);
		initComponents();
				
	}
	
	private void initComponents() {
			    
	    // The whole settings group sits in a borderless scroll pane.
	    JScrollPane scrollPanel = new JScrollPane( getDynSrvIpFilterConfigPanel() );
	    scrollPanel.setBorder( null );
	    add( scrollPanel );  
	}
	
	
	
	private JPanel getDynSrvIpFilterConfigPanel(){
		
	    // The panel is built once and cached, so later calls return the same instance. The three
	    // arrays are allocated first because getIpFiltersPanel fills them.
	    if ( fDynSrvIpFilterConfigPanel == null ) {
        
            fIpItemCheckBoxes = new JCheckBox[IP_NUM];
            fIpAddressesFields = new IPAddressJTextField[IP_NUM];
            //Ip item array is setup to zero in order to create a default ip filter
            fIpAddresses = new int[IP_NUM];
	    	fDynSrvIpFilterConfigPanel = new LogoSettingTitlePanel( 
		            "dialog.logoSetting.online.dynServFilter", //$NON-NLS-1$
		            "Dynamic server filter", true ); //$NON-NLS-1$
		    
		    VerticalRasterPanel content = new VerticalRasterPanel();
		    fRadioAcceptAll = new JRadioButton( Language.getString( "dialog.dynSrvConfig.acceptAll", "Accept all connection requests" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		    fRadioAcceptAll.setPreferredSize( new Dimension(
		            RasterConstants.RASTER_SIZE * 14, RasterConstants.JRADIO_BUTTON_HIEGHT ) );
		    fRadioAcceptSpec = new JRadioButton( Language.getString( "dialog.dynSrvConfig.acceptSpec", 
		            "Accept connection request from specific IP" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		    fRadioAcceptSpec.setPreferredSize( new Dimension(
		            RasterConstants.RASTER_SIZE * 14, RasterConstants.JRADIO_BUTTON_HIEGHT ) );
		    fBgAcceptSelection = new ButtonGroup();
		    fBgAcceptSelection.add( fRadioAcceptAll );
		    fBgAcceptSelection.add( fRadioAcceptSpec );
		    // The initial selection is applied before the listener is attached. At this point
		    // fIpFiltersContent does not exist yet, so a listener firing now would dereference
		    // null; the content is disabled by hand further down instead.
		    fRadioAcceptAll.setSelected( fAcceptAll );
		    fRadioAcceptAll.addItemListener( new ItemListener(){
		        public void itemStateChanged( ItemEvent e ) {
		            // The address list is enabled exactly when accept-all is deselected, that is,
		            // when accept specific is chosen.
		            fIpFiltersContent.setEnabled( e.getStateChange() != ItemEvent.SELECTED );
		        }
		    } );
		    
		    content.add( fRadioAcceptAll );
		    content.add( fRadioAcceptSpec );
		    
            if ( fIpFiltersPanel == null ) {
    		    fIpFiltersPanel = getIpFiltersPanel();
    		}
		    fIpFiltersContent.setEnabled( false );
		    HorizontalRasterPanel filterContainer = new HorizontalRasterPanel();
            filterContainer.addHorizontalRasterGap();
            filterContainer.add( fIpFiltersPanel );
            content.add( filterContainer );
            
            HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
            btnPanel.addHorizontalRasterGaps( 8 );
            
            applyBtn = new JButton( Language.getString( "dialog.okCancelPanel.apply2", "Apply" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            applyBtn.setPreferredSize( new Dimension(
                    ( RasterConstants.RASTER_SIZE * 3 + 1 ), RasterConstants.BUTTON_HEIGHT ) );
            // Apply writes only when checkChanged reports a change and every checked slot holds a
            // legal address. Otherwise nothing is sent and no message is shown here.
            applyBtn.addActionListener( new ActionListener() {
               
                public void actionPerformed( ActionEvent e ) {
                    if (checkChanged() && 
                        checkFieldContents()){
                        storeFieldContents();
                    }
                }                
            });
            btnPanel.add( applyBtn );
            
            content.add( btnPanel );
            
            HorizontalRasterPanel container = new HorizontalRasterPanel();
		    container.addHorizontalRasterGap();
		    container.add( content );
		    fDynSrvIpFilterConfigPanel.add( container );		    
		}
		
		   
		return fDynSrvIpFilterConfigPanel;
	}
	
	private JPanel getIpFiltersPanel(){
		RasterGroupPanel ipFiltersPanel = new RasterGroupPanel( 
				"dialog.dynSrvConfig.ipFilterTitle", "IP Filters" );
		ipFiltersPanel.setPreferredSize( new Dimension(
                RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 9
                + 12 ) );
		
		fIpFiltersContent = new HorizontalRasterPanel();
		
		VerticalRasterPanel chxes = new VerticalRasterPanel();
		VerticalRasterPanel inputs = new VerticalRasterPanel();
		
		// Slot i is the check box and the field at the same index in two parallel columns, and
		// read and write keep that pairing.
		for (int i=0; i < IP_NUM; i++){
			fIpItemCheckBoxes[i]=new JCheckBox();

			fIpItemCheckBoxes[i].setPreferredSize( new Dimension(
	                RasterConstants.RASTER_SIZE, RasterConstants.JCHECK_BOX_HEIGHT ) );
	        chxes.add( fIpItemCheckBoxes[i] );
	        fIpItemCheckBoxes[i].setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		}
		for (int i=0; i<IP_NUM; i++ ) {
		    fIpAddressesFields[i] = new IPAddressJTextField();
		    fIpAddressesFields[i].setPreferredSize( new Dimension(
		            RasterConstants.RASTER_SIZE * 7, RasterConstants.JTEXT_FIELD_HEIGHT ) );
		    fIpAddressesFields[i].setLoopBackAddrAccepted(false);
		    inputs.add( fIpAddressesFields[i] );
		}
		fIpFiltersContent.add( chxes );
        fIpFiltersContent.add( inputs );
        ipFiltersPanel.add( fIpFiltersContent );
        ipFiltersPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        
		return ipFiltersPanel;
	}
	
	
	public boolean checkFieldContents() {
	    	    
	    // Accept-all clears every slot to 0, so the array sent with the accept-all flag carries no
	    // addresses.
	    if ( fRadioAcceptAll.isSelected() ){
	        // all connection request accepted, so set IP all zero
	        Arrays.fill( fIpAddresses, 0 );
	        return true;
	    }
        
        // A checked slot must hold a legal address, which formatToInt converts; an unchecked slot
        // becomes 0 whatever its text. The first illegal checked slot returns false at once. For
        // example, slot 0 checked with a legal address, slot 1 unchecked and slot 2 checked with
        // an illegal address leaves slot 0 converted, slot 1 at 0 and later slots untouched.
        for (int i=0; i < IP_NUM; i++){
            boolean selected = fIpItemCheckBoxes[i].isSelected();
            String ipAddr =  fIpAddressesFields[i].getIP();
            if ( selected ){
                if( !IPAddressJTextField.isIPAddressLegal( ipAddr ) ){                
                    return false;
                } else {
                    fIpAddresses[i] = IPV4Utils.getInstance().formatToInt(ipAddr);
                }
            } else {
                fIpAddresses[i] = 0;
            }
        }        
	    
	    return true;
	}
	
	public void storeFieldContents() {
	    writeDynamicServerFilter();
	}
	
	/**
	 * A transfer failure already handled elsewhere becomes a ProgramException so loading stops. A
	 * null fDT skips the reading without error.
	 */
	public void loadFieldContents() throws ProgramException{
		super.loadFieldContents();
		try {
            fDT = getDataTransfer();
        } catch ( ExceptionAlreadyHandledException e1 ) {
        	throw new ProgramException();
        }
        
        // get hardware attributes
        if ( fDT != null) {
            hardware = fDT.getHardware();
            
            // Without supportDynamicServer the port is closed and fDT cleared before the controls
            // are disabled and the error is shown. ProgramException then ends loading.
            if ( !hardware.supports( "supportDynamicServer" ) ){
                //If the LOGO device doesn't support "dynamic server" function,
                //then close the connection
                fDT.closePort();
                fDT = null;
                functionDisable();
                new LogoError( Language.getString( "changeDeviceState.functionNotAvailable",
                		"Function not available",
                        hardware.getLocalizedName( true ) ) ).display();
                throw new ProgramException("not support.");
            }
            
            functionEnable();
            readDynamicServerFilter();
        }  
	    
	}
	
	private void readDynamicServerFilter() throws ProgramException{
		// Opens a transfer only if none is open. A handled failure or a null result returns
		// silently and leaves the widgets untouched.
		if ( null == fDT ) {
            try {
				fDT = getDataTransfer();
			} catch ( ExceptionAlreadyHandledException e4 ) {
				// already handled
			}
			if ( null == fDT ) {
	            return;
	        }  
		}
        
        
        try {
        	// The call returns the mode, and the code below shows what fIpAddresses holds
        	// afterwards. Mode 1 selects accept specific, mode 0 selects accept all, and any other
        	// value selects neither button. Slots are shown only when accept-all is not selected;
        	// each nonzero entry ticks its box, and a 0 entry leaves the box unticked.
        	int ret = ( ( TcpLogo8DataTransfer )fDT ).getDynamicServerFilter( IP_NUM , fIpAddresses );
        	//Select Acceptance Specified radio button if mode is 1(Specified acceptance)
        	fRadioAcceptSpec.setSelected( ret == 1 );
        	//Select Acceptance All radio button if mode is 0(All connections accepted)
        	fRadioAcceptAll.setSelected( ret == 0 );
        	if ( !fRadioAcceptAll.isSelected() ){
        	    for (int i=0; i < IP_NUM; i++){
                    fIpItemCheckBoxes[i].setSelected( fIpAddresses[i] != 0 );
                    fIpAddressesFields[i].setIP( IPV4Utils.getInstance().formatToString(fIpAddresses[i]) );
                }
        	}            	
            Log.println(
                    "log.msg.readDynamicFilter", //$NON-NLS-1$
                    "Read Dynamic Server Filter Successful" ); //$NON-NLS-1$
        } catch ( TransmissionFailedException e ) {            
            Log.println(
                    "log.err.readDynamicFilterNotOK", //$NON-NLS-1$
                    "Read Dynamic Server Filter Failed" ); //$NON-NLS-1$
            throw new ProgramException( Language.getString(
		                "log.err.readDynamicFilterNotOK", //$NON-NLS-1$
		                "Read Dynamic Server Filter Failed" ) ); //$NON-NLS-1$;
        } finally {
            // Runs on success and failure alike, so each read uses its own connection and leaves
            // fDT null for the next call.
            if ( fDT != null ) {
                fDT.closePort();
            }
            fDT = null;
        }
	}
	
	private void writeDynamicServerFilter() {
	    // A newly opened transfer must also pass refreshDataTransfer before anything is sent; an
	    // existing fDT is used as it is.
	    if ( null == fDT ) {
            try {
                fDT = getDataTransfer();
            } catch ( ExceptionAlreadyHandledException e4 ) {
                // already handled
            }
            if ( null == fDT ) {
                return;
            }
            if( !refreshDataTransfer( fDT ) ){
                return;
            }
        }
	    
	    try {
    	    //First to send data via data transfer
    	    boolean result = ( ( TcpLogo8DataTransfer )fDT ).sendDynamicServerFilter(
    		        fRadioAcceptAll.isSelected(), fIpAddresses);
    	    // A false result and a TransmissionFailedException both log the failure key and
    	    // display the same error.
    	    if (result){
                Log.println( "log.msg.writeDynamicFilter", "Write Dynamic Server Filter Successful" ); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                Log.println( "log.err.writeDynamicFilterNotOK", "Write Dynamic Server Filter Failed" ); //$NON-NLS-1$ //$NON-NLS-2$
                new LogoError( null, "log.err.writeDynamicFilterNotOK", "Write Dynamic Server Filter Failed" ).display();
            }
    	} catch ( TransmissionFailedException e ) {            
            Log.println(
                    "log.err.writeDynamicFilterNotOK", //$NON-NLS-1$
                    "Write Dynamic Server Filter Failed" ); //$NON-NLS-1$
            new LogoError( null, "log.err.writeDynamicFilterNotOK", "Write Dynamic Server Filter Failed" ).display();
        } finally {
    	    // checkStart receives the transfer before it is closed, whether sending worked or not.
    	    // Its handled exception is swallowed so the port is still closed.
    	    try {
				checkStart( fDT );
			} catch ( ExceptionAlreadyHandledException e1 ) {
				// nothing
			}
            if ( fDT != null ) {
                fDT.closePort();
            }
            fDT = null;
        }
	    
	}
	
	/** 
     * @see DataInputPanel#getTitle()
     */
    public String getTitle() { 
        return Language.getStringNoTilde( "dialog.dynSrvConfig.title", "Default Server" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
	
    public String toString() {
        // Uses the same key and default as the group title built in getDynSrvIpFilterConfigPanel.
        return (Language.getStringNoTilde("dialog.logoSetting.online.dynServFilter", "Dynamic server filter"));
    }
    
    /**
     * Turns off both radio buttons, the address list and Apply; always returns true.
     */
    public boolean functionDisable() {
        fRadioAcceptAll.setEnabled( false );
        fRadioAcceptSpec.setEnabled( false );
        fIpFiltersContent.setEnabled( false );
        applyBtn.setEnabled( false );
        return true;
    }
    
    /**
     * Turns the radio buttons and Apply back on but leaves the address list as it is, so its state
     * stays with the accept-all listener.
     */
    public boolean functionEnable() {
        fRadioAcceptAll.setEnabled( true );
        fRadioAcceptSpec.setEnabled( true );
        applyBtn.setEnabled( true );
        return true;
        
    }
}
