package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Handles the block parameter panel, where the View memory (VM) and the remote Ip
 * of the devices are shown. Also the diagnostic options are given
 */
public class NetworkNodePanel extends BlockParameterPanel {

        //parameter view selection panel
    protected CardLayout fParameterPanelLayout;

    protected JPanel fParameterPanel;
    protected NetworkBlockRemoteDevicePanel fRemoteDevicePanel;
    protected RasterGroupPanel fVMPanel;
    private RasterGroupPanel fDiagnosticPanel;
    protected RasterGroupPanel fParameterTypePanel;

    protected JRadioButton fRemoteDeviceButton;
    protected JRadioButton fVMButton;
    protected JRadioButton fDiagnosticButton;

    protected EditableNumericSpinner fBitSpinner;
    protected EditableNumericSpinner fVBSpinner;


    protected JComboBox fDiagnosticList;
    
    /**
     * Field initializers run after the superclass constructor returns, so fParameterReference is
     * already set here. This cast makes fParameter available to initialize().
     */
    protected NetworkNodeParameter fParameter = (NetworkNodeParameter) fParameterReference;

    /**
     * For hardware without V8 diagnostic info support
     */
    private static final String NETWORK_ERROR_V7 = Language.getString("panel.diagnostic.networkAccessErr"); //$NON-NLS-1$
    private static final String EM_BUS_ERROR_V7 = Language.getString("panel.diagnostic.emBusErr"); //$NON-NLS-1$
    /**
     * For hardware with V8 diagnostic info support
     */
    private static final String NETWORK_ERROR_V8 = Language.getString("panel.diagnostic.networkAccessErrV8"); //$NON-NLS-1$
    private static final String EM_BUS_ERROR_V8 = Language.getString("panel.diagnostic.emBusErrV8"); //$NON-NLS-1$

    /**
     * For both               
     */
    private static final String SD_WR_ERROR = Language.getString("panel.diagnostic.sdCardRWErr"); //$NON-NLS-1$
    private static final String SD_WP_ERROR = Language.getString("panel.diagnostic.sdCardWriteProtectionErr"); //$NON-NLS-1$
    private static final String SD_NOCARD_ERROR = Language.getString("panel.diagnostic.sdnotexist", "SD card doesn't exist");
    private static final String SD_MEMFULL_ERROR = Language.getString("panel.diagnostic.sdfull", "SD card is full");
    

    public NetworkNodePanel(Vector aPanels, Parameter aParameterReference, boolean aSimulationMode) {
        super(aPanels, aParameterReference, aSimulationMode);
        initialize();
    }

    /**
     * Construct the view for the Parameter panel.
     */
    protected void initialize() {
                //set up the main parameter panel
        TopRasterTitlePanel title = new TopRasterTitlePanel("raster.titlepanel.parameter", "Parameter");//NOI18N
        VerticalRasterPanel v = new VerticalRasterPanel();
        title.getContentPane().add(v);

        //setup the add panel to display the local VM info or  remote Device information.
        add(title);

                //setup the parameter view    
                //setup the view memory panel
        fParameterPanelLayout = new CardLayout();
        fParameterPanel = new JPanel(fParameterPanelLayout);
        // The card names "Block", "VM" and "Diagnostic" must match the show() calls in the radio
        // button listeners.
        fParameterPanel.add(getEthernetPanel(), "Block"); //NetworkBlockRemoteDevicePanel
        fParameterPanel.add(getVMPanel(), "VM");
        fParameterPanel.add(getDiagnosticPanel(),"Diagnostic");//NOI18N
        // getEthernetPanel() must run before this line because it creates fRemoteDeviceButton.
        // getParameterTypePanel() adds a listener to that button and puts it into the button
        // group.
        v.add(getParameterTypePanel());
        v.add(fParameterPanel);

        //set the preferred size                
        fParameterTypePanel.setPreferredSize(
                new Dimension( RasterConstants.RASTER_SIZE * 19, RasterConstants.RASTER_SIZE * 4 + 12 )); //12 to allow the titles to draw.
        fParameterPanel.setPreferredSize(
                new Dimension( RasterConstants.RASTER_SIZE * 19, fParameterPanel.getPreferredSize().height + 12)); //12 to allow the titles to draw


        //set the background color
        fParameterPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    }


    /**
     * Gets the etherent panel to manage Connections
     * @return the ethernet panel
     */
    protected JPanel getEthernetPanel() {
                        //Creating radio button group
        fRemoteDeviceButton = new JRadioButton();
        fRemoteDeviceButton.setText(Language.getString("panel.networkNodePanel.remoteDeviceSelection", "Remote device"));//NOI18N

                //Creating panel with label and button
        fRemoteDevicePanel = new NetworkBlockRemoteDevicePanel(fParameter,false, true);
        fRemoteDevicePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        return fRemoteDevicePanel;
    }


    /**
     * Constructs and returns the view memory (VM) summary panel
     * @return the view memory panel with fields
     */
    protected JPanel getVMPanel() {
        // Built once. Later calls return the same panel and only set the background again.
        if (fVMPanel == null) {
            fVMPanel = new RasterGroupPanel("raster.titlepanel.localvmemoryvm", "Local V memory(VM)");//NOI18N
            HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
            fVMPanel.getContentPane().add(hPanel);

            JLabel vbAddress = new JLabel(Language.getString("block.NetworkNode.vb", "VB:"));
            fVBSpinner = new EditableNumericSpinner();
            // The range runs from 0 to the hardware's vbAddress count minus one. For example, a
            // count of 400 allows 0 to 399.
            fVBSpinner.setMinMax(0, getVMSize() - 1);
            fVBSpinner.setSpinnerWidth(2);

            JLabel bitAddress = new JLabel(Language.getString("dialog.dataTable.bit", "Bit:"));//NOI18N
            fBitSpinner = new EditableNumericSpinner();
            // A byte has bits 0 to 7.
            fBitSpinner.setMinMax(0, 7);
            fBitSpinner.setSpinnerWidth(2);

            hPanel.add(vbAddress);
            hPanel.add(fVBSpinner);
            hPanel.add(bitAddress);
            hPanel.add(fBitSpinner);

        }
        fVMPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        return fVMPanel;
    }



    /**
     * Constructs and returns the diagnostic panel
     * @return the diagnostic panel with fields
     */
    protected RasterGroupPanel getDiagnosticPanel() {
        // Built once. Later calls reuse the same combo box instead of creating a new one.
        if (fDiagnosticPanel == null) {
            fDiagnosticPanel = new RasterGroupPanel(Language.getString("raster.titlepanel.diagnostic", "Diagnostic"));//NOI18N
            HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
            fDiagnosticPanel.getContentPane().add(hPanel);

            JLabel diagnosticLabel = new JLabel(Language.getString("panel.networkNodePanel.diagnosticType", "Diagnostic type:"));//NOI18N
            hPanel.add(diagnosticLabel);
            hPanel.add(getDiagnosticCombobox());
        }
        fDiagnosticPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        return fDiagnosticPanel;
    }
    
    /**
     * Constructs and returns the Parameter type selection panel.
     * @return the parameter type panel
     */
    protected RasterGroupPanel getParameterTypePanel() {
        if (fParameterTypePanel == null) {
            fParameterTypePanel = new RasterGroupPanel(Language.getString("panel.networkNodePanel.readValueForm", "Read value from"));
            VerticalRasterPanel verPanel = new VerticalRasterPanel();
            fParameterTypePanel.getContentPane().add(verPanel);

                        //Creating radio button group
            ButtonGroup connectionGroup = new ButtonGroup();
            fVMButton = new JRadioButton(Language.getString("block.NetworkNode.vm", "VM"));//NOI18N
            fDiagnosticButton = new JRadioButton(Language.getString("panel.networkNodePanel.diagnosticSelection", "Diagnostic"));//NOI18N
            fVMButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e)  {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        fParameterPanelLayout.show(fParameterPanel, "VM");//NOI18N
                    }
                }
            });
            // fRemoteDeviceButton is not created here. It must already exist from
            // getEthernetPanel().
            fRemoteDeviceButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e)  {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        fParameterPanelLayout.show(fParameterPanel, "Block");//NOI18N
                    }
                }
            });
            fDiagnosticButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e)  {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        fParameterPanelLayout.show(fParameterPanel, "Diagnostic");//NOI18N
                    }
                }
            });

                        //set preferred size
            fVMButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
                                                     RasterConstants.JRADIO_BUTTON_HIEGHT));
            fRemoteDeviceButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
                                                     RasterConstants.JRADIO_BUTTON_HIEGHT));
            fDiagnosticButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
                    RasterConstants.JRADIO_BUTTON_HIEGHT));

                        //Adding radioButton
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



    /* ------------------------------ Helper Methods --------------------------------- */


     protected JComboBox getDiagnosticCombobox() {
     	// Read on every call, but the hardware only matters the first time, when the list is
     	// built.
     	Hardware hw = fParameter.getBlock().getHardware();
         if (fDiagnosticList == null) {
             String [] diagnosticType;
             // The stored diagnostic type is the index into this list. The order of the entries
             // therefore fixes what each index means. The same index can name different errors on
             // V8 and older hardware, which have five and four entries.
             if(hw.supports("supportDiagInfoV8")){
                 diagnosticType = new String [] {NETWORK_ERROR_V8, EM_BUS_ERROR_V8, SD_WR_ERROR, SD_NOCARD_ERROR, SD_MEMFULL_ERROR};            	 
            }else{
            	diagnosticType = new String [] {NETWORK_ERROR_V7, EM_BUS_ERROR_V7, SD_WR_ERROR, SD_WP_ERROR};
            }
             fDiagnosticList = new JComboBox(diagnosticType);
             fDiagnosticList.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.JTEXT_COMOBOX_HEIGHT));
             // Starting with no selection makes checkFieldContents force the user to choose a
             // type.
             fDiagnosticList.setSelectedItem(null);
         }
         return fDiagnosticList;
     }

    /**
     * For the input values to be reflected in the UI, after it has been
     * read from PG.
     *
     * @see DE.allevel.ad.logo.model.panel.BlockParameterPanel
     */
    public void loadFieldContents() {
        // The diagnostic flag is checked first, then the remote device flag. View memory is the
        // fallback when neither is set.
        if(fParameter.isForDiagnostic()){
            fDiagnosticButton.setSelected(true);
            fDiagnosticList.setSelectedIndex(fParameter.getDiagnosticType());
        }
        else if( fParameter.isForRemoteDevice() ) {
                        //set the path/file of the remote device, including ip address.
            fRemoteDeviceButton.setSelected(true);
            fRemoteDevicePanel.loadFieldContents();
        } else { //View Memory input
            fVMButton.setSelected(true);
            fVBSpinner.setValue(fParameter.getVMAddress());
            fBitSpinner.setValue(fParameter.getBitAddress());
        }
    }

    /**
     * To check the validity of the input.
     * For each tab selected, it checks the necessary value and returns accordingly.
     *
     * @see DE.allevel.ad.logo.model.panel.BlockParameterPanel#checkFieldContents()
     */
    public boolean checkFieldContents() {
        // Only the fields of the selected mode are validated.
        if (fRemoteDeviceButton.isSelected()) {
            return fRemoteDevicePanel.checkFieldContents();
        }
        else if(fVMButton.isSelected()) { //View Memory
            if (fBitSpinner.getValue() > fBitSpinner.getMax() || fBitSpinner.getValue() < fBitSpinner.getMin()) {
                Object[] info = {fBitSpinner.getMin(), fBitSpinner.getMax()};
                new LogoError(null, "tool.vmConfigure.wrongBit", "The \"Bit\" number must be between % and %" , info ,0,0).display();
                return false;
            }
            if (fVBSpinner.getValue() > fVBSpinner.getMax() || fVBSpinner.getValue() < fVBSpinner.getMin()) {
                Object[] info = {fVBSpinner.getMin(), fVBSpinner.getMax()};
                new LogoError(null, "tool.vmConfigure.wrongAddress", "The \"VB\" number must be between % and %", info, 0, 0).display();
                return false;
            }
        }// Diagnostic
        else if(fDiagnosticList.getSelectedItem() == null)
        {
                (new LogoError(Language.getString("block.NetworkNode.selectDiagnosticType", "Please choose a diagnostic " +
                "type"))).display();
            return false;
        }

        // The block was a remote device block and is now switched to VM or diagnostic, so its
        // network connection is released here, before storeFieldContents runs. Inside a project,
        // the connection is deleted through the manager and listeners are notified. Outside a
        // project, a Logo8 drops its VM transfer and deletes the connection once no transfers
        // remain. Other hardware re-checks its connection resources.
        if(!fRemoteDeviceButton.isSelected() && fParameter.isForRemoteDevice()){
        	NetworkConnectionManager ncm = NetworkConnectionManager.getInstance();
        	NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(fParameter);
        	if(fParameter.getBlock().getWiringDiagram().isInProject()){                				
			 	if(wrapper.getConnection() != null){
                    ncm.deleteNetworkBlockConnection(wrapper.getConnection(), fParameter);
                    wrapper.removeNetworkConfig();
                    fParameter.fireParameterSetEvent(); 							
                }
			}else{
				if(fParameter.getBlock().getHardware() instanceof Logo8){
					EthernetConnection clientConn = wrapper.getConnection();
				    if(clientConn != null){
				    clientConn.removeVMTransaction(wrapper.getTransfer());
                    }
                    if(clientConn != null && clientConn.isTransferEmpty()){
                        fParameter.getBlock().getWiringDiagram().getNetworkInfo().deleteConnection("", clientConn.getID()); 
                    }
                }else{
					fParameter.getBlock().getWiringDiagram().verifyConnResource(fParameter, "", -1, -1, true);// check the changed remote device
				}
			}
		}     
        
        return true;
    }

    /**
     * To set the values received from the UI to Block Parameter.
     * Based on the value of remote device checkbox, the value is set as remote device or View Memory.
     *
     * @see DE.allevel.ad.logo.model.panel.BlockParameterPanel#storeFieldContents()
     */
    public void storeFieldContents() {
        // All three mode flags are written, so switching modes clears the old flag.
        fParameter.setForVM(fVMButton.isSelected());
        fParameter.setForRemoteDevice(fRemoteDeviceButton.isSelected());
        if (fDiagnosticButton !=null){        	
        	fParameter.setForDiagnostic(fDiagnosticButton.isSelected());
        	// For diagnostic or remote mode, the bit address keeps the diagnostic index, which is
        	// -1 when nothing is selected. In VM mode the bit spinner value overwrites it at line
        	// 567.
        	fParameter.setBitAddress(fDiagnosticList.getSelectedIndex());
        }
        
        if (fVMButton.isSelected()) {
        	fParameter.setVMAddress(fVBSpinner.getValue());
        	fParameter.setBitAddress(fBitSpinner.getValue());
        } 
        else if (fRemoteDeviceButton.isSelected()){ //Remote Device
            fRemoteDevicePanel.storeFieldContents();
        }
        else{ // Diagnostic
        	fParameter.setDiagnosticType(fDiagnosticList.getSelectedIndex());
        }
    }

	@Override
	public boolean checkChanged() {
		// VM and diagnostic mode always report a change. Only remote device mode asks its panel.
		if(fRemoteDeviceButton.isSelected()){
			return fRemoteDevicePanel.checkChanged();
		}
		return true;
	}

    /**
     * To get the block specific help file ID for setting code pointer in help file.
     *
     * @see DE.allevel.ad.logo.model.panel.BlockParameterPanel#getHelpIdString()
     */
    public String getHelpIdString() {
        return "block.NetworkNode";
    }

    /**
     * To get the VM Size
     * @return the number of VB addresses of the hardware
     */
    protected int getVMSize() {
        // This is the number of VB addresses, so the highest valid VB is this value minus one.
        return fParameter.getBlock().getHardware().getIntProperty("vbAddress");
    }
}
