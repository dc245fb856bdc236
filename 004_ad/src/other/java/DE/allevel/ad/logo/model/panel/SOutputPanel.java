/*
 * Edits where an s output block writes its value. On Logo8 hardware a pair of radio buttons
 * switches a card layout between a local V memory card (VB address and bit) and a remote device
 * card; on other hardware only the remote device panel is shown. The radio buttons and card
 * components therefore exist only for Logo8, and every method branches on the hardware type before
 * touching them. When validation finds that a block stored for a remote device is now set to local
 * VM, it first removes the block's network connection or VM transfer.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.handler.NetworkConnectionManager;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Base panel for s output panels
 *
 */
public class SOutputPanel extends BlockParameterPanel {

	/**
	 * Field initializers run after the superclass constructor returns and before initialize() is
	 * called, so this typed view of the parameter reference is ready for initialize().
	 */
	protected SOutputParameter fParameter = (SOutputParameter) fParameterReference;
	protected EditableNumericSpinner fBitSpinner;;
	protected EditableNumericSpinner fVBSpinner;
	
	/**
	 * The layout, card panel, type panel and radio buttons are created only for Logo8 hardware and
	 * stay null otherwise.
	 */
	protected CardLayout fParameterPanelLayout;
	protected JPanel     fParameterPanel;
	protected RasterGroupPanel fParameterTypePanel;
	protected JRadioButton fVMButton;
	protected JRadioButton fRemoteDeviceButton;
	
	protected RasterGroupPanel fVMPanel;
	protected NetworkBlockRemoteDevicePanel fRemoteDevicePanel;
	
	/**
	 * Creates a new SOutputPanel object.
	 * 
	 * @param panels Actual set of tabs 
	 * @param parameterReference parameter to edit 
	 */
	public SOutputPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		initialize();
	}
	
	/**
	 * The card names "Local VM" and "Remote device" must match the names the radio button
	 * listeners pass to show(). The remote device panel is widened to 408 pixels and made 12
	 * pixels taller in both branches.
	 */
	protected void initialize(){
		//block parameter
		TopRasterTitlePanel title = new TopRasterTitlePanel(Language.getString("block.network.output.parameter", "Parameter"));
        VerticalRasterPanel v = new VerticalRasterPanel();
        title.getContentPane().add(v);
        add(title);
        
		if(fParameter.getBlock().getHardware() instanceof Logo8){
			fParameterPanelLayout = new CardLayout();
			fParameterPanel = new JPanel(fParameterPanelLayout);
			fParameterPanel.add(getVMPanel(), "Local VM");
			fParameterPanel.add(getRemoteDevicePanel(), "Remote device");		
			
			v.add(getParameterTypePanel());
			v.add(fParameterPanel);
			
			fParameterTypePanel.setPreferredSize(new Dimension(408, 84));
		}
		else 
			v.add(getRemoteDevicePanel());
		
		getRemoteDevicePanel().setPreferredSize(new Dimension( 408, getRemoteDevicePanel().getPreferredSize().height + 12 ) );
		getRemoteDevicePanel().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
	}
	
	/**
	 * Created on first call and cached, so initialize() can call it several times and get the same
	 * panel.
	 */
	protected JPanel getRemoteDevicePanel(){
		if(fRemoteDevicePanel == null)
			fRemoteDevicePanel =  new NetworkBlockRemoteDevicePanel(fParameter , true, true);
		return fRemoteDevicePanel;
	}
	
	/**
	 * The listeners react only to SELECTED, because a ButtonGroup also sends a DESELECTED event
	 * for the button losing the selection. They use fParameterPanelLayout, which initialize()
	 * creates before it calls this method.
	 */
	protected RasterGroupPanel getParameterTypePanel(){
		
		if(fParameterTypePanel == null){
			ButtonGroup connectionGroup = new ButtonGroup();			
			fVMButton = new JRadioButton(Language.getString("panel.networkNodePanel.localVMSelection", "Local V memory(VM)"));
			fRemoteDeviceButton = new JRadioButton(Language.getString("panel.networkNodePanel.remoteDeviceSelection", "Remote device"));
			
			fVMButton.addItemListener(new ItemListener(){
				 public void itemStateChanged(ItemEvent e){	
        			if(e.getStateChange() == ItemEvent.SELECTED)
        				fParameterPanelLayout.show(fParameterPanel, "Local VM");        			
	        	}
	        });
			
			fRemoteDeviceButton.addItemListener(new ItemListener(){
				 public void itemStateChanged(ItemEvent e){	
        			if(e.getStateChange() == ItemEvent.SELECTED)
        				fParameterPanelLayout.show(fParameterPanel, "Remote device");        			
	        	}
	        });
			
			fVMButton.setPreferredSize(new Dimension(216, 22));
			fRemoteDeviceButton.setPreferredSize(new Dimension(216, 22));
			
			connectionGroup.add(fVMButton);
			connectionGroup.add(fRemoteDeviceButton);
			
			fParameterTypePanel = new RasterGroupPanel("panel.networkNodePanel.writeValueTo", "Write value to");
			VerticalRasterPanel vPanel = new VerticalRasterPanel();
			fParameterTypePanel.getContentPane().add(vPanel);
			vPanel.add(fVMButton);		
			vPanel.add(fRemoteDeviceButton);
			
			fVMButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			fRemoteDeviceButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			fParameterTypePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		}
		return fParameterTypePanel;
	}
	
	/**
	 * Selecting a radio button fires its listener, so loading also flips the card to match the
	 * stored choice. Only the card that is shown gets its values loaded.
	 */
	public void loadFieldContents() {		
		if(fParameter.getBlock().getHardware() instanceof Logo8){
			if(fParameter.isForVM()){
				fVMButton.setSelected(true);
		        fVBSpinner.setValue(fParameter.getVMAddress());
		        fBitSpinner.setValue(fParameter.getBitAddress());
			}
			else{
				fRemoteDeviceButton.setSelected(true);
		        fRemoteDevicePanel.loadFieldContents();
			}
		}		
		else 
			fRemoteDevicePanel.loadFieldContents();	
	}
	
	/**
	 * On Logo8, only the chosen card is validated. The bit is checked before the VB address, and
	 * each check shows an error with the allowed minimum and maximum and stops at the first
	 * failure.
	 */
	public boolean checkFieldContents(){
		
		if(fParameter.getBlock().getHardware() instanceof Logo8){
			if(fRemoteDeviceButton.isSelected())
				if(!fRemoteDevicePanel.checkFieldContents())
					return false;
			if( fVMButton.isSelected()){		
				if(fBitSpinner.getValue() > fBitSpinner.getMax() || fBitSpinner.getValue() < fBitSpinner.getMin()){
					Object[] info = {fBitSpinner.getMin(), fBitSpinner.getMax()};
					(new LogoError(null, "tool.vmConfigure.wrongBit", "The \"Bit\" number must be between % and %",
							info, 0, 0)).display();
					return false;
				}
				if(fVBSpinner.getValue() > fVBSpinner.getMax() || fVBSpinner.getValue() < fVBSpinner.getMin()){
					Object[] info = {fVBSpinner.getMin(), fVBSpinner.getMax()};
					(new LogoError(null, "tool.vmConfigure.wrongAddress", "The \"VB\" number must be between % and %",
							info, 0, 0)).display();
					return false;
				}
			}
		}
		else
			if(!fRemoteDevicePanel.checkFieldContents())
				return false;
		
		// Runs when the remote device button exists but is not selected while the parameter is
		// still marked as remote. This must happen before storeFieldContents(), which would clear
		// that flag and hide the switch.
		if(fRemoteDeviceButton != null
				&& !fRemoteDeviceButton.isSelected()		      
				&& fParameter.isForRemoteDevice()){
			// Inside a project, the connection is deleted through the connection manager according
			// to its direction, and then the block's network configuration is removed.
			if( fParameter.getBlock().getWiringDiagram().isInProject()){
				NetworkConnectionManager ncm = NetworkConnectionManager.getInstance();				
				if (fParameter.getConnection() != null) {					
					if (fParameter.getConnection().IsSingleDirection())
						ncm.deleteSingleConnection(fParameter);
					else if (fParameter.getConnection().IsDoubleDirection())
						ncm.deleteDoubleConnection(fParameter);
					fParameter.removeNetworkConfig();
				}
			}
			else
				if(fParameter.getBlock().getHardware() instanceof Logo8){
					// Outside a project, only this block's VM transfer is taken off the Ethernet
					// connection, and the connection itself is dropped from the diagram once it
					// has no transfers left.
					EthernetConnection clientConn = fParameter.getConnection();
					clientConn.removeVMTransaction(clientConn.getTransferById(fParameter.getTransferID()));
					if(clientConn.isTransferEmpty())
						fParameter.getBlock().getWiringDiagram().
							getNetworkInfo().getEthernetConnections().remove(clientConn);
				}
				else
					fParameter.getBlock().getWiringDiagram().verifyConnResource(fParameter, "", -1, -1, true);		
		}
		
		return true;
	}

	/**
	 * With local VM chosen on Logo8 this always reports a change, so the VM values are stored
	 * every time.
	 */
	public boolean checkChanged() {
		if(fParameter.getBlock().getHardware() instanceof Logo8 ){
			if(fRemoteDeviceButton.isSelected())
				return fRemoteDevicePanel.checkChanged();
			return true;
		}
		else
			return fRemoteDevicePanel.checkChanged();	
	}

	/**
	 * Both flags are written from the buttons, so exactly one of them ends up true on Logo8. Only
	 * the values of the chosen target are stored.
	 */
	public void storeFieldContents() {
		if(fParameter.getBlock().getHardware() instanceof Logo8){
			fParameter.setForVM(fVMButton.isSelected());
			fParameter.setForRemoteDevice(fRemoteDeviceButton.isSelected());
			if(fVMButton.isSelected()){
				fParameter.setVMAddress(fVBSpinner.getValue());
				fParameter.setBitAddress(fBitSpinner.getValue());
			}
			else
				fRemoteDevicePanel.storeFieldContents();
		}
		else
			fRemoteDevicePanel.storeFieldContents();
	}
	
	/**
	 * VB ranges from 0 to memory size minus 1, for example 0..99 for a size of 100, and the bit
	 * ranges over 0..7 within that byte. The background is reapplied on every call, not only when
	 * the panel is created.
	 */
	protected JPanel getVMPanel(){
		if(fVMPanel == null){
			
			JLabel vbAddress = new JLabel(Language.getString("block.NetworkNode.vb", "VB"));
			fVBSpinner = new EditableNumericSpinner();
			fVBSpinner.setMinMax(0, getVMSize() - 1);
			fVBSpinner.setSpinnerWidth(2);
			
			JLabel bitAddress = new JLabel(Language.getString("dialog.dataTable.bit", "Bit"));
			
			fBitSpinner = new EditableNumericSpinner();		
			fBitSpinner.setMinMax(0, 7);
			fBitSpinner.setSpinnerWidth(2);
			
	        fVMPanel = new RasterGroupPanel(Language.getString("raster.titlepanel.localvmemoryvm", "Local V memory (VM)"));
	        HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
			fVMPanel.getContentPane().add(hPanel);
	        hPanel.add(vbAddress);
	        hPanel.add(fVBSpinner);
	        hPanel.add(bitAddress);     
	        hPanel.add(fBitSpinner); 
		}
		fVMPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		return fVMPanel;
	}
	
	/**
	 * Reads the memory size from the integer property "vbAddress" of the block's hardware.
	 */
	protected int getVMSize(){
		return fParameter.getBlock().getHardware().getIntProperty("vbAddress");
	}
	
	/**
	 * Returns the same object as fParameter, seen through its NetworkParameter type.
	 */
	public NetworkParameter getNetworkParameter(){
		return fParameter;
	}
}
