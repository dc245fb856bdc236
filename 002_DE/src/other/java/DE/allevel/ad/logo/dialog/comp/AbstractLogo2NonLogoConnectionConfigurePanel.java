/*
 * Builds a resizable dialog panel for an Ethernet connection between a LOGO device and another
 * device. It has connection settings at the top, a data transfer table with an enabling checkbox
 * in the center and, for Modbus, a sync interval panel at the bottom. The constructor stores both
 * devices and both connections, then lets the subclass create dataTransferTablePanel before initUI
 * lays everything out. ClientServerChangeHandle turns client/server events into opposite roles on
 * the two connections and shows, hides or enables the checkbox, table and sync panel to match.
 * Storing persists the device's temporary connection and the sync interval; closing clears the
 * temporary connection.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.GradientBackgroundPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractLogo2NonLogoConnectionConfigurePanel extends DataInputPanel
{

	/**
	 * Package-private fields, shared with the inner ClientServerChangeHandle; several stay null
	 * until initUI builds the part they hold.
	 */
	LogoDevice logoDevice 						= null;
	EthernetDevice nonLogoDevice 				= null;
	EthernetConnection logoEthernetConnection	= null;
	EthernetConnection nonLogoEthernetConnection= null;
	ConnectionSettingPanel connectionPanel = null;
	SyncIntervalSettingPanel syncSettingPanel = null;
	AbstractDataTransferTablePanel dataTransferTablePanel = null;
	JCheckBox cbAddTransfer = null;
	GradientBackgroundPanel checkBoxPanel = null;
	
	public AbstractLogo2NonLogoConnectionConfigurePanel(LogoDevice logoDevice
            ,EthernetDevice nonLogoDevice
            ,EthernetConnection logoEthernetConnection
			,EthernetConnection nonLogoEthernetConnection )
	{
		super();
		this.logoDevice = logoDevice;
		this.nonLogoDevice = nonLogoDevice;
		this.logoEthernetConnection = logoEthernetConnection;
		this.nonLogoEthernetConnection = nonLogoEthernetConnection;
		// Order matters. initUI dereferences and adds dataTransferTablePanel, so the subclass must
		// assign it in initDataTransferTablePanel. That call runs inside this constructor, before
		// the subclass's own field initializers have run.
		initDataTransferTablePanel();
		initUI();
	}
		
	protected abstract void initDataTransferTablePanel();
	
	//init UI
	private void initUI()
	{
		
		setPanelTitle();
		setLayout(new BorderLayout());
		add(getHeadPanel(), BorderLayout.NORTH);
		add(getDataTransferPanel(), BorderLayout.CENTER);
		add(getControlPanel(), BorderLayout.SOUTH);
	}

    private void setPanelTitle()
    {
        // S7 is checked before Modbus; any other connection gets the generic title.
        // nonLogoEthernetConnection must not be null here.
        if (nonLogoEthernetConnection.isS7Connection())
        {
            setName(Language.getString("Logo2NonLogoConnectionConfigurePanel.connection.s7type", "S7 Connection"));     
        }
        else if (nonLogoEthernetConnection.isModBusConnection())
        {
            setName(Language.getString("Logo2NonLogoConnectionConfigurePanel.connection.modbustype", "Modbus Connection"));            
        }
        else
        {
            setName(Language.getString("Logo2NonLogoConnectionConfigurePanel.connection", "Connection"));
        }
    }
	
    private JComponent getControlPanel()
    {
        VerticalRasterPanel newPanel = new VerticalRasterPanel();
        
        // The sync panel exists only for a Modbus LOGO connection and starts visible only when the
        // LOGO side is the client. Otherwise syncSettingPanel stays null, and the load, store and
        // role-change code all test for that.
        if(logoEthernetConnection.isModBusConnection())
        {
            newPanel.addVerticalRasterGap();
            syncSettingPanel = new SyncIntervalSettingPanel(logoEthernetConnection);
            newPanel.add(syncSettingPanel);
            if(logoEthernetConnection.isClient())
            {
                syncSettingPanel.setVisible(true);
            }
            else
            {
                syncSettingPanel.setVisible(false);
            }
                
        }  
        
        return newPanel;
    }

    
	private JPanel getHeadPanel()
	{
		connectionPanel = new ConnectionSettingPanel(logoDevice, nonLogoDevice, logoEthernetConnection);
		return connectionPanel;
	}

    private JPanel getDataTransferPanel()
    {
        JPanel dataTransferPanel = new JPanel();
        dataTransferPanel.setLayout(new BorderLayout());

        updateDataTransferTablePanel();

        dataTransferPanel.add(getDatatransferTitlePanel(), BorderLayout.NORTH);
        dataTransferPanel.add(dataTransferTablePanel, BorderLayout.CENTER);

        return dataTransferPanel;
    }
    
    
    private void updateDataTransferTablePanel()
    {
        // For a Simatic panel, the headers of columns 4 and 6 are renamed and column 4 is widened
        // to 200, so the table must have at least seven columns.
        if(nonLogoDevice instanceof SimaticPanelDevice)
        {
            dataTransferTablePanel.getTable().getColumnModel().getColumn(4).setHeaderValue("HMI tag");
            dataTransferTablePanel.getTable().getColumnModel().getColumn(6).setHeaderValue("Data type");
            dataTransferTablePanel.setColumnWidth(4, 200);
        }
    }
	

    private JPanel getDatatransferTitlePanel()
    {
        // The checkbox is created only here, so cbAddTransfer is null until getDataTransferPanel
        // has run; the role handler checks for that.
        initAddTranferCheckBox();
        // DataInformation Label
        JLabel dataInformation = new JLabel(
            "    "
                + Language
                    .getString("ethernet.ethernetConfigurePanel.dataTransfer.title", "Data transfer"));
        dataInformation.setFont(RasterConstants.LABEL_FONT);

        GradientBackgroundPanel dataInfoPanel = new GradientBackgroundPanel(new BorderLayout());
        dataInfoPanel.setOrientation(1);
        dataInfoPanel.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
        dataInfoPanel.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
        dataInfoPanel.setBorder(new MatteBorder(1, 1, 0, 1, Global.LINE_BORDER_COLOR_PALETTE));

        dataInfoPanel.add(dataInformation, BorderLayout.WEST);
        checkBoxPanel = new GradientBackgroundPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
        checkBoxPanel.setOrientation(1);
        checkBoxPanel.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
        checkBoxPanel.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
        checkBoxPanel.setBorder(new MatteBorder(0, 0, 0, 0, Global.LINE_BORDER_COLOR_PALETTE));

        checkBoxPanel.add(cbAddTransfer);
        checkBoxPanel.add(new JLabel(Global.getIcon("About.png")));

        dataInfoPanel.add(checkBoxPanel, BorderLayout.EAST);
        return dataInfoPanel;
    }
	
	private void initAddTranferCheckBox(){
		cbAddTransfer = new JCheckBox(Language.getString("Logo2NonLogoConnectionConfigurePanel.addTransInfo", "Add data transfer information"));
		GradientBackgroundCheckBoxUI ui = new GradientBackgroundCheckBoxUI();
		ui.setOrientation(1);
		ui.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
		ui.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
		cbAddTransfer.setUI(ui);
		cbAddTransfer.setBorder(new MatteBorder(0, 0, 0, 0, Global.LINE_BORDER_COLOR_PALETTE));
		registerAddTransferCheckBoxListener();
	}
	
	private void registerAddTransferCheckBoxListener(){
		cbAddTransfer.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				// Checking enables the table. Unchecking clears the selection and ends any cell
				// edit in progress before disabling the table, so no editor stays open on a
				// disabled table.
				if (cbAddTransfer.isSelected()){
					dataTransferTablePanel.getTable().setEnabled(true);
				}else {
					dataTransferTablePanel.getTable().clearSelection();
					if (dataTransferTablePanel.getTable().isEditing()) {
						dataTransferTablePanel.getTable().getCellEditor().stopCellEditing();
					}
					dataTransferTablePanel.getTable().setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * Translates each client/server event into whether the LOGO is client. A client event from the
	 * LOGO, or a server event from the other device, makes the LOGO the client; the other two
	 * cases make it the server.
	 */
	class ClientServerChangeHandle extends BasicConnectionInfoPanel.ClientServerChangeListner
	{
	    
	    private void logoClientEnabled()
		{
			// The two connection objects are always given opposite roles.
			logoEthernetConnection.setClient(true);
			nonLogoEthernetConnection.setClient(false);
			//connect button and cb transinfo 
			if(cbAddTransfer != null && cbAddTransfer.isEnabled())
			{
				cbAddTransfer.setEnabled(false);
				checkBoxPanel.setVisible(false);
			}
			
			//if dataTransferTablePanel has been initialed
			if(dataTransferTablePanel != null)
			{
				dataTransferTablePanel.getTable().setEnabled(true);
			}
            
            if(syncSettingPanel != null)
            {
                syncSettingPanel.setVisible(true);
            }
		}

		private void logoClientDisabled()
		{
			logoEthernetConnection.setClient(false);
			nonLogoEthernetConnection.setClient(true);
            
            // With the LOGO as server, the checkbox reappears unchecked and the table is disabled
            // until the user checks it again.
            if(cbAddTransfer != null && !cbAddTransfer.isEnabled())
            {
            	checkBoxPanel.setVisible(true);
                cbAddTransfer.setEnabled(true);
                cbAddTransfer.setSelected(false);
            }
            
            //if dataTransferTablePanel has been initialed
            if(dataTransferTablePanel != null)
            {
                dataTransferTablePanel.getTable().clearSelection();
                if(dataTransferTablePanel.getTable().isEditing())
                {
                	dataTransferTablePanel.getTable().getCellEditor().stopCellEditing();
                }
                dataTransferTablePanel.getTable().setEnabled(false);
            }
            
            if(syncSettingPanel != null)
            {
                syncSettingPanel.setVisible(false);
            }
		}
		

		
		public void stateChanged(BasicConnectionInfoPanel.ClientServerChangeEvent event)
		{
		    
		    BasicConnectionInfoPanel.ClientServerChangeSource eventSource = event.getSource();
		    String sourceId = eventSource.getDeviceId();
		    boolean isClient = eventSource.isClient();
		    
		    // Any source id other than the LOGO's id is treated as the other device.
		    boolean isLogoDeviceSource = (logoDevice.getID().equals(sourceId));
			// Runs for every event, before the roles are updated.
			connectionPanel.updateModbusStatus();
		    
			if(isLogoDeviceSource)
			{
				if (isClient) {
					logoClientEnabled();
				} else {
					logoClientDisabled();
				}
			}
			else if (! isLogoDeviceSource)
			{
				if (isClient) {
					logoClientDisabled();
				} else {
					logoClientEnabled();
				}
			}// end elseif
		}// end stateChanged
	}

	//@override
	public boolean checkFieldContents()
	{	
		// Both parts must pass; because && short-circuits, the connection panel is not checked
		// once the table check fails.
		return dataTransferTablePanel.checkFieldContents() && connectionPanel.checkFieldContents();
	}


	//@override
	public String getHelpIdString()
	{
		StringBuffer s = new StringBuffer("dialog.connectionConfigure.logo2nonlogo"); //$NON-NLS-1$
		return s.toString();
	}
	
	//@override
	public String getBoundsID()
	{
		// The id combines the help id, both device types and the LOGO client flag, so for example
		// the same device pair gives different ids as client and as server.
		return getHelpIdString() + logoDevice.getType() 
			+ nonLogoDevice.getType()+String.valueOf(logoEthernetConnection.isClient());
	}
	
	//@override
	public boolean isResizable()
	{
		return true;
	}


	/**
	 * abort selection of connection
	 */
	//@override
	public void closeEvent()
	{
		if (logoDevice != null)
		{
			// Discards the device's temporary connection when the dialog is aborted, before the
			// parent close handling runs.
			logoDevice.getNetworkConfiguration().clearTempConnection();
		}
		super.closeEvent();
	}

	//@override
	public void loadFieldContents() throws ProgramException {
		if (syncSettingPanel != null) {
			// Only the sync interval is initialised, to 0, and only when a sync panel exists; the
			// checkbox state is not loaded from the connection.
			logoEthernetConnection.setSyncInterval(0);
		}
		//cbAddTransfer not notice connection yet, just UI control
	}

	/**
     * call this method after successfull call of checkFieldContents() to
     * persistent temp connection
     */
    //@override
	public void storeFieldContents()
	{
		// The parent store runs first, then the temporary connection is made persistent, then the
		// interval and the customized flag are copied from the sync panel if one exists. Nothing
		// is stored when logoDevice is null.
		super.storeFieldContents();
		if (logoDevice != null)
        {
			logoDevice.getNetworkConfiguration().persistentTempConnection();

			if (syncSettingPanel != null) {
				logoEthernetConnection.setSyncInterval(syncSettingPanel.getInterval());
				logoEthernetConnection.setCustomizedInterval(syncSettingPanel.isCustomizedInterval());
			}			
        }
    }
	

}
