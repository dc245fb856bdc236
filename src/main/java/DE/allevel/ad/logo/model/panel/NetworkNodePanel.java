/*
 * Edits a network-node block parameter by reading from one of three sources chosen by radio
 * buttons: a local V-memory address, a remote device, or a diagnostic code. initialize builds a
 * CardLayout panel with the cards "Block", "VM" and "Diagnostic", and each button's item listener
 * shows its card when that button becomes selected. loadFieldContents selects the button for the
 * stored mode and fills that card. checkFieldContents validates only the active card and, when the
 * parameter leaves remote-device mode, releases its old network connection. storeFieldContents
 * then writes the mode flags and the active card's values back, and the lazy getters share the
 * widget fields, so they must be called in the order initialize uses.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.AddressTypeComboBoxEntry;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * UI-Panel of the NetworkNode parameters with three different use cases:
 * vmemory (vm), data from another network node and diagnostic information
 */
@SuppressWarnings("serial")
public class NetworkNodePanel extends BlockParameterPanel
{
    /**
     * Switches among the three cards by name; the names passed to show in the listeners must match
     * those given to add in initialize.
     */
    protected CardLayout fParameterPanelLayout;
    /**
     * Holds the three cards; under CardLayout its preferred size is that of its largest card.
     */
    protected JPanel fParameterPanel;

    // external data panel
    protected NetworkBlockRemoteDevicePanel fRemoteDevicePanel;

    // vmemory panel
    protected RasterGroupPanel fVMPanel;
    /**
     * Built once by getDiagnosticPanel and reused on later calls.
     */
    private RasterGroupPanel fDiagnosticPanel;
    /**
     * Holds the three mode radio buttons; created once by getParameterTypePanel.
     */
    protected RasterGroupPanel fParameterTypePanel;
    
    // radio button group
    protected JRadioButton fRemoteDeviceButton;
    /**
     * Selecting it shows the "VM" card; grouped with the other two buttons, so only one can be
     * selected.
     */
    protected JRadioButton fVMButton;
    /**
     * Selecting it shows the "Diagnostic" card.
     */
    protected JRadioButton fDiagnosticButton;
    
    // spinner
    protected EditableNumericSpinner fBitSpinner;
    /**
     * Holds the V-memory address; its range follows the chosen address type.
     */
    protected EditableNumericSpinner fVBSpinner;
    
    /**
     * Raw combo whose selected index is stored as the diagnostic code; it starts with no selection
     * (index -1).
     */
    protected JComboBox fDiagnosticList;
    /**
     * Its entries pick the V-memory type; storeFieldContents turns the selected entry into the
     * parameter's block type.
     */
    protected JComboBox<AddressTypeComboBoxEntry> addressTypeComboBox;
    
    /**
     * Field initializers run after the superclass constructor returns, so this cast sees whatever
     * fParameterReference holds then, and it throws ClassCastException if that is not a
     * NetworkNodeParameter.
     */
    protected NetworkNodeParameter fParameter = (NetworkNodeParameter) fParameterReference;

    // fehlermeldungen für diagnose
    private static final String NETWORK_ERROR_V7 = Language.getString("panel.diagnostic.networkAccessErr");
    private static final String EM_BUS_ERROR_V7 = Language.getString("panel.diagnostic.emBusErr");
    private static final String NETWORK_ERROR_V8 = Language.getString("panel.diagnostic.networkAccessErrV8");
    private static final String EM_BUS_ERROR_V8 = Language.getString("panel.diagnostic.emBusErrV8");
    private static final String SD_WR_ERROR = Language.getString("panel.diagnostic.sdCardRWErr");
    private static final String SD_WP_ERROR = Language.getString("panel.diagnostic.sdCardWriteProtectionErr"); //V7
    private static final String SD_NOCARD_ERROR = Language.getString("panel.diagnostic.sdnotexist", "SD card doesn't exist");  //V8
    private static final String SD_MEMFULL_ERROR = Language.getString("panel.diagnostic.sdfull", "SD card is full");  //V8
    
    
    
    /**
     * Constructor
     * @param panels
     * @param parameterReference
     * @param simulationMode
     */
    public NetworkNodePanel(Vector panels, Parameter parameterReference, boolean simulationMode)
    {
        super(panels, parameterReference, simulationMode);

        // Runs after the field initializers, so fParameter is already set when the sub-panels are
        // built from it.
        initialize();
    }

    /**
     * initialize the GUI of this panel 
     */
    protected void initialize()
    {
        TopRasterTitlePanel title = new TopRasterTitlePanel("raster.titlepanel.parameter",
            "Parameter");
        VerticalRasterPanel v = new VerticalRasterPanel();

        title.getContentPane().add(v);
        add(title);
        // The card names "Block", "VM" and "Diagnostic" are the keys the radio-button listeners
        // use to show a card.
        fParameterPanelLayout = new CardLayout();
        fParameterPanel = new JPanel(fParameterPanelLayout);
        // getEthernetPanel must run before getParameterTypePanel because it creates
        // fRemoteDeviceButton, which getParameterTypePanel then wires and groups; in the other
        // order that call would throw a NullPointerException.
        fParameterPanel.add(getEthernetPanel(), "Block");
        fParameterPanel.add(getVMPanel(), "VM");

        fParameterPanel.add(getDiagnosticPanel(), "Diagnostic");

        v.add(getParameterTypePanel());
        v.add(fParameterPanel);
        
        fParameterTypePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19,
                RasterConstants.RASTER_SIZE * 4 + 12));
        // Taken after all three cards are added, so the height is that of the tallest card plus 12
        // pixels, while the width is fixed at 19 raster units.
        fParameterPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19,
                fParameterPanel.getPreferredSize().height + 12));
        fParameterPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    }

    /**
     *  get the eternet panel, which contains the {@link NetworkBlockRemoteDevicePanel}
     * @return
     */
    protected JPanel getEthernetPanel()
    {
            // There is no null check here, unlike the other getters, so each call makes a new
            // button and sub-panel and replaces both fields; the button is placed in the type
            // panel, not in this one.
            fRemoteDeviceButton = new JRadioButton();
            fRemoteDeviceButton.setText(Language.getString("panel.networkNodePanel.remoteDeviceSelection",
                "Remote device"));
            fRemoteDevicePanel = new NetworkBlockRemoteDevicePanel(fParameter, false, true);
            fRemoteDevicePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        return fRemoteDevicePanel;
    }

    /**
     *  get the panel for vm value
     * @return
     */
    protected JPanel getVMPanel()
    {
        // Built once; later calls return the same panel and only reapply the background below.
        if (fVMPanel == null)
        {
            fVMPanel = new RasterGroupPanel("raster.titlepanel.localvmemoryvm",
                "Local V memory(VM)");

            HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
            fVMPanel.getContentPane().add(hPanel);
            fVBSpinner = new EditableNumericSpinner();
            // The address range is 0 to the hardware's size minus one; for example, a size of 851
            // allows 0 through 850.
            fVBSpinner.setMinMax(0, getVMSize() - 1); // min, max
            fVBSpinner.setSpinnerWidth(2);

            JLabel bitAddress = new JLabel(Language.getString("dialog.dataTable.bit", "Bit:"));
            fBitSpinner = new EditableNumericSpinner();
            // Bit positions within one byte, 0 through 7.
            fBitSpinner.setMinMax(0, 7); // min, max
            fBitSpinner.setSpinnerWidth(2);

            // Given the chosen address-type entry, it resets the spinner's maximum to that type's
            // V-memory size minus one and repaints; the returned 0 is a constant.
            Function<AddressTypeComboBoxEntry, Integer> selectFunction = (selectEntry)->{

            	fVBSpinner.setMinMax(0, getVMSize(selectEntry.getTypeValue()) -1);
            	fVBSpinner.repaint();
            	return 0;
            };

            // Passes the parameter's block type and the callback above to the shared combo
            // builder.
            addressTypeComboBox = initAddressTypeComboBox(fParameter.getBlockType(), true,  selectFunction);           

            hPanel.add(addressTypeComboBox);
            hPanel.add(fVBSpinner);
            hPanel.add(bitAddress);
            hPanel.add(fBitSpinner);
        }
        fVMPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
       

        return fVMPanel;
    }

    /**
     * get the diagnostic panel
     * @return
     */
    protected RasterGroupPanel getDiagnosticPanel()
    {
        // Lazy like the VM panel: the combo and label are added only on the first call.
        if (fDiagnosticPanel == null)
        {
            fDiagnosticPanel = new RasterGroupPanel(Language.getString("raster.titlepanel.diagnostic",
                "Diagnostic"));

            HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
            fDiagnosticPanel.getContentPane().add(hPanel);
            JLabel diagnosticLabel = new JLabel(Language.getString(
                "panel.networkNodePanel.diagnosticType", "Diagnostic type:"));

            hPanel.add(diagnosticLabel);
            // The combo is created on first use and kept in fDiagnosticList.
            hPanel.add(getDiagnosticCombobox());
        }
        fDiagnosticPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        return fDiagnosticPanel;
    }
    
    /**
     * get the parameter type panel
     * @return
     */
    protected RasterGroupPanel getParameterTypePanel()
    {
        // Built once; the three buttons and their listeners are created only on the first call.
        if (fParameterTypePanel == null)
        {
            fParameterTypePanel = new RasterGroupPanel(Language.getString(
                "panel.networkNodePanel.readValueForm", "Read value from"));
            VerticalRasterPanel verPanel = new VerticalRasterPanel();
            fParameterTypePanel.getContentPane().add(verPanel);
            // The group keeps the three buttons mutually exclusive; each listener reacts only to
            // SELECTED, so the deselect event of the previous button does nothing.
            ButtonGroup connectionGroup = new ButtonGroup();
            fVMButton = new JRadioButton(Language.getString("block.NetworkNode.vm", "VM"));
            fDiagnosticButton = new JRadioButton(Language.getString(
                "panel.networkNodePanel.diagnosticSelection", "Diagnostic"));

            fVMButton.addItemListener(new ItemListener()
            {

                public void itemStateChanged(ItemEvent e)
                {
                    if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                        fParameterPanelLayout.show(fParameterPanel, "VM");
                    }
                }
            });

            // fRemoteDeviceButton comes from getEthernetPanel and is only wired and grouped here.
            fRemoteDeviceButton.addItemListener(new ItemListener()
            {

                public void itemStateChanged(ItemEvent e)
                {
                    if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                        fParameterPanelLayout.show(fParameterPanel, "Block");
                    }
                }
            });
            fDiagnosticButton.addItemListener(new ItemListener()
            {

                public void itemStateChanged(ItemEvent e)
                {
                    if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                        fParameterPanelLayout.show(fParameterPanel, "Diagnostic");
                    }
                }
            });
            fVMButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
                RasterConstants.JRADIO_BUTTON_HIEGHT));
            fRemoteDeviceButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
                RasterConstants.JRADIO_BUTTON_HIEGHT));
            fDiagnosticButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
                RasterConstants.JRADIO_BUTTON_HIEGHT));
            connectionGroup.add(fVMButton);
            connectionGroup.add(fRemoteDeviceButton);
            connectionGroup.add(fDiagnosticButton);
            verPanel.add(fVMButton);
            verPanel.add(fRemoteDeviceButton);
            verPanel.add(fDiagnosticButton);
            fVMButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
            fRemoteDeviceButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
            fDiagnosticButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
            fParameterTypePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        }

        return fParameterTypePanel;
    }

    /**
     * get the combobox which holds possible diagnostic types
     * @return
     */
    protected JComboBox getDiagnosticCombobox()
    {
    	// Read on every call, even when the combo already exists.
    	Hardware hw = fParameter.getBlock().getHardware();    
    	
        if (fDiagnosticList == null)
        {
            String diagnosticType[];

            // Hardware with this capability gets five codes and other hardware four; because the
            // stored value is an index, code 3 means the missing-card message in the first list
            // but the write-protection message in the second.
            if (hw.supports("supportDiagInfoV8"))  //show different diagnostic information for version 8 and above
            {
            	diagnosticType = new String[] {NETWORK_ERROR_V8, EM_BUS_ERROR_V8, SD_WR_ERROR, SD_NOCARD_ERROR, SD_MEMFULL_ERROR};
            }
            else
            {
            	diagnosticType = new String[] {NETWORK_ERROR_V7, EM_BUS_ERROR_V7, SD_WR_ERROR, SD_WP_ERROR};
            }
            //diagnosticType from language file
            fDiagnosticList = new JComboBox(diagnosticType); 
            fDiagnosticList.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10,
                RasterConstants.JTEXT_COMOBOX_HEIGHT));
            // no selection for diagnosticType
            fDiagnosticList.setSelectedItem(null);
        }

        return fDiagnosticList;
    }

    /**
     * loads field contents
     */
    public void loadFieldContents()
    {

        // Modes are tested in the order diagnostic, then remote device, with VM as the fallback,
        // so a parameter with neither flag set opens on the VM card.
        if (fParameter.isForDiagnostic())
        {
            // Selecting the button fires its item listener, which shows the matching card.
            fDiagnosticButton.setSelected(true);

            // The stored type is used as an index into the list built for this hardware; JComboBox
            // throws IllegalArgumentException for an index outside -1 to size minus one.
            fDiagnosticList.setSelectedIndex(fParameter.getDiagnosticType());
        }
        else if (fParameter.isForRemoteDevice())
        {
            fRemoteDeviceButton.setSelected(true);
            fRemoteDevicePanel.loadFieldContents();
        }
        else
        // fParameter.isForVM()
        {
        	//will run in the event-dispatching thread
        	SwingUtilities.invokeLater(new Runnable()
        	{
    			public void run()
    			{
    				// This Runnable runs later on the event-dispatch thread, after
    				// loadFieldContents has returned, so right after the call the VM button and
    				// both spinners still hold their old state.
    				fVMButton.setSelected(true);

    				fVBSpinner.setValue(fParameter.getVMAddress());
    				fBitSpinner.setValue(fParameter.getBitAddress());
    			}		

        	});
        
        }
  
    }

    /**
     * checks field contents
     * @return
     */
    public boolean checkFieldContents()
    {
        // In remote-device mode the sub-panel's check decides alone, and the connection cleanup
        // below is skipped.
        if(fRemoteDeviceButton.isSelected()) 
        {
        	return fRemoteDevicePanel.checkFieldContents();
        }
        
        if (fVMButton.isSelected())
        {
            // An out-of-range value gives an error whose two % placeholders are filled from info
            // with the min and max, for example "between 0 and 7" for the bit.
            if (fBitSpinner.getValue() > fBitSpinner.getMax() || fBitSpinner.getValue() < fBitSpinner.getMin() )
            {
            	Object[] info =
                {   fBitSpinner.getMin(),
                	fBitSpinner.getMax()};

                new LogoError(null, "tool.vmConfigure.wrongBit", "The \"Bit\" number must be between % and %", info, JOptionPane.ERROR_MESSAGE ,LogoError.OK).display();

                return false;
            }
            if ( fVBSpinner.getValue() > fVBSpinner.getMax() || fVBSpinner.getValue() < fVBSpinner.getMin() )
            {
            	Object[] info =
                {   fVBSpinner.getMin(),
                	fVBSpinner.getMax()};

                new LogoError(null, "tool.vmConfigure.wrongAddress", "The \"VB\" number must be between % and %", info, JOptionPane.ERROR_MESSAGE ,LogoError.OK).display();

                return false;
            }
        }
        else
        {
            // Reached whenever VM is not selected, including when no button is selected at all; an
            // empty selection is rejected here.
            if (fDiagnosticList.getSelectedItem() == null)
            {
                new LogoError(Language.getString("block.NetworkNode.selectDiagnosticType",
                    "Please choose a diagnostic type")).display();

                return false;
            }
        }
        
        // falls Ethenet verbindung nicht ausgewählt wurde aber vorher ausgewählt war
        if ( ! fRemoteDeviceButton.isSelected() && fParameter.isForRemoteDevice())
        {
        
        	// Reached only when the dialog leaves remote-device mode while the stored parameter is
        	// still in it; storeFieldContents has not run yet, so isForRemoteDevice still shows
        	// the previous mode, and the old connection is released here as a side effect of the
        	// check.
        	NetworkConnectionManager ncm = NetworkConnectionManager.getInstance();
            NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(fParameter);
       
            
        	// Inside a project the connection is deleted through the manager, the wrapper's config
        	// is removed and a parameter-set event is fired; all three happen only when a
        	// connection exists.
        	if (fParameter.getBlock().getWiringDiagram().isInProject()) // just in project
            {
            	// delete the existing connection
            	if (wrapper.getConnection() != null)
            	{
            	  ncm.deleteNetworkBlockConnection(wrapper.getConnection(), fParameter);
                  wrapper.removeNetworkConfig();
                  fParameter.fireParameterSetEvent();
            	}
             
            }        
        	else
        	{
        		// Outside a project, Logo8 hardware drops this parameter's transfer and deletes
        		// the whole connection from the network info once it has no transfers left; other
        		// hardware hands the cleanup to verifyConnResource.
        		if (fParameter.getBlock().getHardware() instanceof Logo8)
        		{
        			// remove the transfer and drop the connection once it has no transfers left
        			EthernetConnection clientConn = wrapper.getConnection();
        			if (clientConn != null)
        			{
        				clientConn.removeVMTransaction(wrapper.getTransfer());
        				if (clientConn.isTransferEmpty() == true)
        				{
        					fParameter.getBlock().getWiringDiagram().getNetworkInfo().deleteConnection("", clientConn.getID());
        				}
        			}
        		}
        		else 
        		{
        		fParameter.getBlock().getWiringDiagram().verifyConnResource(fParameter, "", -1, -1, true);
        		}

        	}
        		        	
        }
        // Every non-remote path that passes validation ends here with true, whether or not cleanup
        // ran.
        return true;
    }

    /**
     * stores field contents
     */
    public void storeFieldContents()
    {
        // The flags come straight from the buttons, so at most one is true, and all are false when
        // no button is selected.
        fParameter.setForVM(fVMButton.isSelected());
        fParameter.setForRemoteDevice(fRemoteDeviceButton.isSelected());

        if (fDiagnosticButton != null)
        {
            fParameter.setForDiagnostic(fDiagnosticButton.isSelected());

            // The bit address first takes the diagnostic index (-1 with no selection); in VM mode
            // the branch below overwrites it with the bit spinner's value.
            fParameter.setBitAddress(fDiagnosticList.getSelectedIndex());

        }

        if (fVMButton.isSelected())
        {
            fParameter.setVMAddress(fVBSpinner.getValue());
            fParameter.setBitAddress(fBitSpinner.getValue());

            //which type of V memory should be mapped
            AddressTypeComboBoxEntry addressType = (AddressTypeComboBoxEntry) addressTypeComboBox.getSelectedItem();
           
            // The selected entry's type value is converted to a block type number and stored on
            // the parameter.
            fParameter.setBlockType(Global.getBlockTypeNumber(addressType.getTypeValue()));

        }
        else if (fRemoteDeviceButton.isSelected())
        {
            fRemoteDevicePanel.storeFieldContents();           
        }
        else
        {
            // Stores the index into the hardware-specific list from getDiagnosticCombobox, so the
            // same number can mean different codes on V7 and V8 hardware.
            fParameter.setDiagnosticType(fDiagnosticList.getSelectedIndex());
        }
    }

    /**
     * check if changed
     * @return
     */
    public boolean checkChanged()
    {
        // Only remote-device mode compares values; VM and diagnostic modes always report a change.
        if (fRemoteDeviceButton.isSelected())
        {
            return fRemoteDevicePanel.checkChanged();
        }
        
        return true;
    }

    /**
     * help dialog;
     * @return
     */
    public String getHelpIdString()
    {
        return "block.NetworkNode";
    }
    
    /**
     * get size of V memory. 
     * @return
     */
    protected int getVMSize()
    {
        // Read from the hardware's "vbAddress" property and used as a count, so the largest valid
        // address is this value minus one.
        return fParameter.getBlock().getHardware().getIntProperty( "vbAddress");
    }

}
