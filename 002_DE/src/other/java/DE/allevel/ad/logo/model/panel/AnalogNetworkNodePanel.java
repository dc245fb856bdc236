/*
 * Builds the parameter editor for an analog network input, where a pair of radio buttons chooses
 * whether the value is read from local V memory or from a remote device, and a card panel below
 * shows the settings for that choice. initialize assembles the layout. The getter methods share
 * fields and must run in the order initialize uses. Each radio button's listener switches the
 * shared CardLayout to the card named "VM" or "Block", so these names must match the ones used
 * when the cards were added.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AnalogNetworkNodePanel extends NetworkNodePanel {
    public AnalogNetworkNodePanel( Vector panels, Parameter reference, boolean helpMode ) {
        super( panels, reference, helpMode );
    }

    protected void initialize() {
        TopRasterTitlePanel tP = new TopRasterTitlePanel("raster.titlepanel.parameter", "Parameter");
        VerticalRasterPanel v = new VerticalRasterPanel();
        tP.getContentPane().add( v );
        this.add(tP);
        this.fParameterPanelLayout = new CardLayout();
        this.fParameterPanel = new JPanel(this.fParameterPanelLayout);
        // This must run before getParameterTypePanel, because it creates the remote-device radio
        // button that the type panel gives a listener and adds to its button group.
        this.fParameterPanel.add(this.getRemoteDevicePanel(), "Block");
        this.fParameterPanel.add(this.getVMPanel(), "VM");
        v.add( this.getParameterTypePanel() );
        v.add( this.fParameterPanel );
        this.fParameterTypePanel.setPreferredSize(new Dimension(456, 84));
        // CardLayout reports the preferred size of its largest card, so the height read here
        // already covers both cards. The width is fixed at 456 and the height gets 12 extra
        // pixels.
        this.fParameterPanel.setPreferredSize(new Dimension(456, this.fParameterPanel.getPreferredSize().height + 12));
        // fRemoteDevicePanel exists here only because getRemoteDevicePanel was called above.
        this.fRemoteDevicePanel.setBackground( RasterConstants.RASTER_GROUP_BACKGROUND);
    }

    
	protected JPanel getRemoteDevicePanel() {
		 // A new button is created on every call, while the panel below is built only once.
		 // initialize calls this once, before the listener is attached.
		 this.fRemoteDeviceButton = new JRadioButton();
		 this.fRemoteDeviceButton.setText(Language.getString("panel.networkNodePanel.remoteDeviceSelection", "Remote device"));
		 if (this.fRemoteDevicePanel == null) {
			 this.fRemoteDevicePanel = new NetworkBlockRemoteDevicePanel(this.fParameter, false, false);
		 }
		 
		 return ( this.fRemoteDevicePanel );
	}

	protected RasterGroupPanel getParameterTypePanel() {
		if (this.fParameterTypePanel == null) {
			this.fParameterTypePanel = new RasterGroupPanel(Language.getString("panel.networkNodePanel.readValueForm", "Read value from"));
			VerticalRasterPanel verPanel = new VerticalRasterPanel(); 
			this.fParameterTypePanel.getContentPane().add(verPanel);
			
			ButtonGroup connectionGroup = new ButtonGroup();
			
			this.fVMButton = new JRadioButton(Language.getString("block.NetworkNode.vm",
																  "Local V memory(VM)"));
			this.fVMButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Only the SELECTED event switches cards, so the DESELECTED event from the
					// other button in the group does nothing.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						AnalogNetworkNodePanel.this.fParameterPanelLayout.show(AnalogNetworkNodePanel.this.fParameterPanel,
																	"VM");
					}		
				} 
			});
			this.fRemoteDeviceButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						AnalogNetworkNodePanel.this.fParameterPanelLayout.show(AnalogNetworkNodePanel.this.fParameterPanel,
																	"Block");
					}		
				} 
			});

			
			this.fVMButton.setPreferredSize(new Dimension(216, 22));
			this.fRemoteDeviceButton.setPreferredSize(new Dimension(216, 22));
			connectionGroup.add(this.fVMButton);
			connectionGroup.add(this.fRemoteDeviceButton);
			verPanel.add(this.fVMButton);
			verPanel.add(this.fRemoteDeviceButton);
			// This strut is 240 pixels wide and 1 high, which makes the column wider than the
			// 216-pixel buttons.
			JPanel buffer = new JPanel();
			buffer.setPreferredSize(new Dimension(240,1));
			verPanel.add(buffer);
			this.fVMButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			this.fRemoteDeviceButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			this.fParameterTypePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		}

		return (this.fParameterTypePanel);

	}

	protected JPanel getVMPanel() {
		if (this.fVMPanel == null) {
			this.fVMPanel = new RasterGroupPanel(Language.getString("raster.titlepanel.localvmemoryvm",
														 "Local V memory(VM)",
														 "Local V memory(VM)"));
			HorizontalRasterPanel hPanel = new HorizontalRasterPanel(); 
			this.fVMPanel.getContentPane().add(hPanel);
			JLabel vmAddress = new JLabel(Language.getString("block.NetworkNode.vw",
													  "VW address:"));
			this.fVBSpinner = new EditableNumericSpinner();
			// The highest address is getVMSize() - 2, so the address and the byte after it stay
			// below the memory size. For a size of 400, the range is 0 to 398.
			this.fVBSpinner.setMinMax(0, this.getVMSize() - 2);
			this.fVBSpinner.setSpinnerWidth(2);
			this.fBitSpinner = new EditableNumericSpinner();
			this.fBitSpinner.setMinMax(0, 7);
			this.fBitSpinner.setSpinnerWidth(2);
			hPanel.add(vmAddress);
			hPanel.add(this.fVBSpinner);
		}

		// The background is set on every call, not only when the panel is first built.
		this.fVMPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		return (this.fVMPanel);
	}

	public String getHelpIdString(){
		return "block.AnalogNetworkNode";
	}
}
