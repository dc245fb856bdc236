/*
 * Edits where an output block writes its value. On Logo8 hardware, two radio buttons switch a
 * CardLayout between a local VM card and a remote-device card. The VM card holds an address type,
 * a VB address and a bit. On other hardware only the remote-device panel is shown, and loading,
 * checking and storing are delegated to it. Widgets are built lazily by getters and cached in
 * fields, so repeated calls return the same instance. Besides validating, checkFieldContents tears
 * down a stored remote configuration when the target switches to VM.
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
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.SOutputParameter;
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

public class SOutputPanel extends BlockParameterPanel {

    /**
     * Typed view of fParameterReference; every read and write of the edited values goes through
     * it.
     */
    protected SOutputParameter fParameter;
    /**
     * Created only by getVMPanel, so it stays null on hardware other than Logo8.
     */
    protected EditableNumericSpinner fBitSpinner;
    protected EditableNumericSpinner fVBSpinner;

    /**
     * Its card names "Local VM" and "Remote device" must match the strings used in the radio
     * button listeners.
     */
    protected CardLayout fParameterPanelLayout;
    protected JPanel fParameterPanel;
    protected RasterGroupPanel fParameterTypePanel;
    /**
     * Created only on Logo8 hardware; checkFieldContents relies on a null fRemoteDeviceButton to
     * skip the network cleanup.
     */
    protected JRadioButton fVMButton, fRemoteDeviceButton;
    protected RasterGroupPanel fVMPanel;
    protected NetworkBlockRemoteDevicePanel fRemoteDevicePanel;
    protected JComboBox<AddressTypeComboBoxEntry> addressTypeComboBox;
    
    public SOutputPanel(Vector panels, Parameter parameterReference,
            boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
        // This must come before initialize, which reads fParameter; a parameter of any other type
        // fails here with a ClassCastException.
        fParameter = (SOutputParameter) fParameterReference;
        initialize();
    }

    protected void initialize() {
        TopRasterTitlePanel title = new TopRasterTitlePanel(Language.getString(
                "block.network.output.parameter", "Parameter"));
        VerticalRasterPanel v = new VerticalRasterPanel();
        title.getContentPane().add(v);
        add(title);
        // Only Logo8 hardware offers the choice between local VM and a remote device.
        if (fParameter.getBlock().getHardware() instanceof Logo8) {
            fParameterPanelLayout = new CardLayout();
            fParameterPanel = new JPanel(fParameterPanelLayout);
            // Both cards are added up front, and the radio buttons later decide which one is
            // visible.
            fParameterPanel.add(getVMPanel(), "Local VM");
            fParameterPanel.add(getRemoteDevicePanel(), "Remote device");

            v.add(getParameterTypePanel());
            v.add(fParameterPanel);
            // Width of 19 raster cells; height of three cells plus 12 pixels.
            fParameterTypePanel.setPreferredSize(new Dimension(19
                    * RasterConstants.RASTER_SIZE, 3
                    * RasterConstants.RASTER_SIZE + 12));
        }
        else {
            v.add(getRemoteDevicePanel());
        }
        // This runs on both branches; the lazy getter returns the same panel that was added above.
        getRemoteDevicePanel().setPreferredSize(
                new Dimension(19 * RasterConstants.RASTER_SIZE,
                        getRemoteDevicePanel().getPreferredSize().height + 12));
        getRemoteDevicePanel()
                .setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    }

    protected JPanel getRemoteDevicePanel() {
        if (fRemoteDevicePanel == null) {
            fRemoteDevicePanel = new NetworkBlockRemoteDevicePanel(fParameter,
                    true, true);
        }

        return fRemoteDevicePanel;
    }

    protected RasterGroupPanel getParameterTypePanel() {
        if (fParameterTypePanel == null) {
            // The group keeps the two buttons mutually exclusive; neither is selected until
            // loadFieldContents picks one.
            ButtonGroup connectionGroup = new ButtonGroup();
            fVMButton = new JRadioButton(Language.getString(
                    "panel.networkNodePanel.localVMSelection",
                    "Local V memory(VM)"));
            fRemoteDeviceButton = new JRadioButton(
                    Language.getString("panel.networkNodePanel.remoteDeviceSelection", "Remote device"));
            fVMButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Deselection events are ignored, because the other button's selection event
                    // already switches the card.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        fParameterPanelLayout.show(fParameterPanel, "Local VM");
                    }
                }
            });
            fRemoteDeviceButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        fParameterPanelLayout.show(fParameterPanel,
                                "Remote device");
                    }
                }
            });
            fVMButton.setPreferredSize(new Dimension(
                    9 * RasterConstants.RASTER_SIZE,
                    RasterConstants.JRADIO_BUTTON_HIEGHT));
            fRemoteDeviceButton.setPreferredSize(new Dimension(
                    9 * RasterConstants.RASTER_SIZE,
                    RasterConstants.JRADIO_BUTTON_HIEGHT));

            connectionGroup.add(fVMButton);
            connectionGroup.add(fRemoteDeviceButton);

            // panel to contain buttons
            fParameterTypePanel = new RasterGroupPanel(
                    "panel.networkNodePanel.writeValueTo",
                    "Write value to");
            VerticalRasterPanel vPanel = new VerticalRasterPanel();
            fParameterTypePanel.getContentPane().add(vPanel);

            vPanel.add(fVMButton);
            vPanel.add(fRemoteDeviceButton);

            // set background color
            fVMButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
            fRemoteDeviceButton
                    .setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
            fParameterTypePanel
                    .setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        }
        return fParameterTypePanel;
    }

    /**
     * Picks the button from the stored isForVM flag; when that flag is false, the remote card is
     * chosen whatever isForRemoteDevice says.
     */
    @Override
    public void loadFieldContents() {
        if (fParameter.getBlock().getHardware() instanceof Logo8) {
            if (fParameter.isForVM()) {
                // The VM branch is queued on the Swing event thread and runs after the current
                // event, while the remote branch runs at once. The address type combo is not set
                // here; getVMPanel already set it from the block type.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fVMButton.setSelected(true);
                        fVBSpinner.setValue(fParameter.getVMAddress());
                        fBitSpinner.setValue(fParameter.getBitAddress());
                    }
                });
            }
            else {
                // Selecting the button fires its listener, which shows the remote card.
                fRemoteDeviceButton.setSelected(true);
                fRemoteDevicePanel.loadFieldContents();
            }
        }
        else {
            fRemoteDevicePanel.loadFieldContents();
        }
    }

    @Override
    public boolean checkFieldContents() {
        if (fParameter.getBlock().getHardware() instanceof Logo8) {
            if (fRemoteDeviceButton.isSelected()) {
                if (!fRemoteDevicePanel.checkFieldContents()) {
                    return false;
                }
            }
            if (fVMButton.isSelected()) {
                // info supplies the spinner's current minimum and maximum for the message, so a
                // bit of 9 with range 0 to 7 reports 0 and 7, and the method returns false.
                if (fBitSpinner.getValue() > fBitSpinner.getMax()
                        || fBitSpinner.getValue() < fBitSpinner.getMin()) {
                    Object[] info = { fBitSpinner.getMin(),
                            fBitSpinner.getMax() };
                    (new LogoError(null, "tool.vmConfigure.wrongBit",
                            "The \"Bit\" number must be between % and %", info, JOptionPane.ERROR_MESSAGE, LogoError.OK)).display();
                    return false;
                }

                // This is checked after the bit, so only the first failing spinner is reported.
                if (fVBSpinner.getValue() > fVBSpinner.getMax()
                        || fVBSpinner.getValue() < fVBSpinner.getMin()) {
                    Object[] info = { fVBSpinner.getMin(),
                            fVBSpinner.getMax() };
                    (new LogoError(null, "tool.vmConfigure.wrongAddress",
                            "The \"VB\" number must be between % and %", info, JOptionPane.ERROR_MESSAGE,
                            LogoError.OK)).display();
                    return false;
                }
            }
        } else {
        	if (!fRemoteDevicePanel.checkFieldContents()) {
                return false;
            }
        }
        
        // check if there is an existing network configuration
        if (fRemoteDeviceButton != null && 
	        		!fRemoteDeviceButton.isSelected() && 
	        		fParameter.isForRemoteDevice()) {
	        // Reached only when VM is selected while the stored parameter still says remote
	        // device, which means the user switched away from a remote target. storeFieldContents
	        // has not yet rewritten that flag, so the old configuration can only be found and
	        // removed here.
	        NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(fParameter);
	        
	        // Inside a project, the connection manager drops the block's connection; then the
	        // parameter's network settings are cleared and a parameter-set event is fired.
	        if (fParameter.getBlock().getWiringDiagram().isInProject()) {
	            NetworkConnectionManager ncm = NetworkConnectionManager
	                    .getInstance();
	            if (wrapper.getConnection() != null) {
	                ncm.deleteNetworkBlockConnection(wrapper.getConnection(),
	                        fParameter);
	                wrapper.removeNetworkConfig();
	                fParameter.fireParameterSetEvent();
	            }
	        }
	        else {
	            if (fParameter.getBlock().getHardware() instanceof Logo8) {
	            	EthernetConnection clientConn = wrapper.getConnection();
	    	        if (clientConn != null) {
	    	        	// Only this block's VM transfer is removed; the whole connection is
	    	        	// deleted from the diagram's network info once no transfers remain.
	    	        	clientConn.removeVMTransaction(wrapper.getTransfer());
	    	        	
	    	            if (clientConn.isTransferEmpty()) {
	    	                fParameter.getBlock().getWiringDiagram()
	    	                        .getNetworkInfo().deleteConnection("",
	    	                                clientConn.getID());				
	    	            }	    	            
	    	        }
	            } else {
	            	// Other hardware hands the parameter to the wiring diagram's connection
	            	// resource check.
	            	fParameter.getBlock().getWiringDiagram().verifyConnResource(fParameter, "", -1, -1, true);
	            }
	        }
        }
        
        // Any cleanup above has already taken effect by the time true is returned.
        return true;
    }

    /**
     * Only the remote-device panel tracks changes, so on Logo8 with VM selected the method always
     * reports a change.
     */
    @Override
    public boolean checkChanged() {
        if (fParameter.getBlock().getHardware() instanceof Logo8) {
            if (fRemoteDeviceButton.isSelected()) {
                return fRemoteDevicePanel.checkChanged();
            }
        }
        else {
            return fRemoteDevicePanel.checkChanged();
        }
        return true;
    }

    @Override
    public void storeFieldContents() {
        if (fParameter.getBlock().getHardware() instanceof Logo8) {
            // Both flags are written from the buttons, replacing the stored values that
            // checkFieldContents compared against.
            fParameter.setForVM(fVMButton.isSelected());
            fParameter.setForRemoteDevice(fRemoteDeviceButton.isSelected());
            if (fVMButton.isSelected()) {
                fParameter.setVMAddress(fVBSpinner.getValue());
                fParameter.setBitAddress(fBitSpinner.getValue());
                AddressTypeComboBoxEntry addressType = (AddressTypeComboBoxEntry)addressTypeComboBox.getSelectedItem();
                // The chosen entry's type value is converted to a block type number, so the
                // selected address type replaces the block type.
                fParameter.setBlockType(Global.getBlockTypeNumber(addressType.getTypeValue()));
            } else {
            	fRemoteDevicePanel.storeFieldContents();
            }            
        } else {
        	fRemoteDevicePanel.storeFieldContents();
        }
    }

    protected JPanel getVMPanel() {
        if (fVMPanel == null) {
            fVBSpinner = new EditableNumericSpinner();
            // The highest address is one below the hardware's VM size, so a size of 100 allows 0
            // to 99.
            fVBSpinner.setMinMax(0, getVMSize() - 1);
            fVBSpinner.setSpinnerWidth(2);
            JLabel bitAddress = new JLabel(Language.getString(
                    "dialog.dataTable.bit", "Bit"));
            fBitSpinner = new EditableNumericSpinner();
            fBitSpinner.setMinMax(0, 7);            
            fBitSpinner.setSpinnerWidth(2);
            // Runs when an address type is chosen and resizes the VB range for that type; the
            // returned 0 carries nothing. checkFieldContents later compares the value against
            // whatever range is current.
            Function<AddressTypeComboBoxEntry, Integer> selectFunction = (selectEntry)-> {
				fVBSpinner.setMinMax(0, getVMSize(selectEntry.getTypeValue()) - 1);
				fVBSpinner.repaint();	
				return 0;
			};
            addressTypeComboBox = initAddressTypeComboBox(fParameter.getBlockType(), true, selectFunction);
            fVMPanel = new RasterGroupPanel(Language.getString(
                    "raster.titlepanel.localvmemoryvm", "Local V memory (VM)"));
            HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
            fVMPanel.getContentPane().add(hPanel);
            hPanel.add(addressTypeComboBox);
            hPanel.add(fVBSpinner);
            hPanel.add(bitAddress);
            hPanel.add(fBitSpinner);
        }
        fVMPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        return fVMPanel;
    }

    protected int getVMSize() {
        // The VM size comes from the hardware's "vbAddress" integer property.
        return fParameter.getBlock().getHardware().getIntProperty("vbAddress");
    }

    public NetworkParameter getNetworkParameter() {
        // Exposes the same parameter object under its NetworkParameter type.
        return fParameter;
    }
}
