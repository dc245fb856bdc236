/*
 * Builds the parameter editor for an analog network node: a "Read value from" group with two radio
 * buttons picks which card of a CardLayout panel is shown, either the remote device panel
 * ("Block") or a local VM address panel ("VM"). initialize puts the selector and the cards inside
 * a titled raster panel. The getters create their panels lazily and store them in inherited
 * fields, and the radio buttons' item listeners switch the card. The remote-device button is
 * created by getRemoteDevicePanel but wired by getParameterTypePanel, so that call order matters.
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

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AnalogNetworkNodePanel extends NetworkNodePanel {
    
    public AnalogNetworkNodePanel( Vector panels, Parameter parameterReference, boolean simulationMode ) {
        super( panels, parameterReference, simulationMode );
    }
    
    @Override
    protected void initialize() {
        // create border panel
        TopRasterTitlePanel title = new TopRasterTitlePanel( "raster.titlepanel.parameter", "Parameter" );
        VerticalRasterPanel v = new VerticalRasterPanel();
        title.getContentPane().add(v);
        this.add( title );

        // parameter panel
        this.fParameterPanelLayout = new java.awt.CardLayout();
        this.fParameterPanel = new JPanel( this.fParameterPanelLayout );
        this.fParameterPanel.add( this.getRemoteDevicePanel(), "Block" );
        this.fParameterPanel.add( this.getVMPanel(), "VM" );

        v.add( this.getParameterTypePanel() );
        v.add( this.fParameterPanel );
        
        
        // Both sizes rely on the getters above having assigned fParameterTypePanel and
        // fParameterPanel. The type selector is 19 raster units wide and three raster units plus
        // 12 pixels high.
        this.fParameterTypePanel.
                setPreferredSize( new Dimension( RasterConstants.RASTER_SIZE * 19, RasterConstants.RASTER_SIZE * 3 + 12 ));
        // The card panel keeps its own preferred height, which CardLayout takes from its tallest
        // card, and adds 12 pixels. For example, a tallest card of 100 gives 112.
        this.fParameterPanel.
                setPreferredSize( new Dimension( RasterConstants.RASTER_SIZE * 19, this.fParameterPanel.getPreferredSize().height + 12));
        this.fRemoteDevicePanel.setBackground( RasterConstants.RASTER_GROUP_BACKGROUND );


    }
    
    
    /**
     * Returns the RemoteDevicePanel property value.
     * @return JPanel The RemoteDevicePanel property value.
     */
    protected JPanel getRemoteDevicePanel() {
        // A new button replaces the field on every call, while the panel below is built only once.
        // Only the button present when getParameterTypePanel first runs gets the listener and
        // joins the group.
        this.fRemoteDeviceButton = new JRadioButton();
        this.fRemoteDeviceButton.setText( Language.getString( "panel.networkNodePanel.remoteDeviceSelection",
                                                               "Remote device" ) );
        if ( this.fRemoteDevicePanel == null ) {
            this.fRemoteDevicePanel = new NetworkBlockRemoteDevicePanel( this.fParameter, false, false );
        }
        return this.fRemoteDevicePanel;
    }
    
    
    
    /**
     * Gets the panel for choosing where the value is read from
     */
    @Override
    protected RasterGroupPanel getParameterTypePanel() {
        if ( this.fParameterTypePanel == null ) {
            this.fParameterTypePanel = new RasterGroupPanel(Language.getString("panel.networkNodePanel.readValueForm", "Read value from"));
            VerticalRasterPanel verPanel = new VerticalRasterPanel();
            this.fParameterTypePanel.getContentPane().add( verPanel );
            
            // The group makes the VM and remote device buttons mutually exclusive, and no button
            // is selected here.
            ButtonGroup connectionGroup = new ButtonGroup();
            this.fVMButton = new JRadioButton( Language.getString( "block.NetworkNode.vm", "Local V memory(VM)" ) );
            
            this.fVMButton.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged( java.awt.event.ItemEvent e) {
                    // Only SELECTED is acted on. Changing the choice also fires DESELECTED for the
                    // other button, which is ignored so that only the newly chosen button decides
                    // the card.
                    if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
                        AnalogNetworkNodePanel.this.fParameterPanelLayout.show(AnalogNetworkNodePanel.this.fParameterPanel, "VM" );
                    }
                };
            });
            
            this.fRemoteDeviceButton.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged( java.awt.event.ItemEvent e) {
                    if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
                        AnalogNetworkNodePanel.this.fParameterPanelLayout.show(AnalogNetworkNodePanel.this.fParameterPanel, "Block" );
                    }
                };
            });
            
            this.fVMButton.setPreferredSize( new Dimension(RasterConstants.RASTER_SIZE * 9, RasterConstants.JRADIO_BUTTON_HIEGHT ));
            this.fRemoteDeviceButton.setPreferredSize( new Dimension(RasterConstants.RASTER_SIZE * 9, RasterConstants.JRADIO_BUTTON_HIEGHT ));
            
            connectionGroup.add(this.fVMButton);
            connectionGroup.add(this.fRemoteDeviceButton);
            
            verPanel.add( this.fVMButton );
            verPanel.add( this.fRemoteDeviceButton );
            // An empty 240 by 1 pixel panel acts as a spacer that widens the vertical group while
            // adding almost no height.
            JPanel buffer = new JPanel();
            buffer.setPreferredSize(new Dimension(240, 1));
            verPanel.add(buffer);

            
            this.fVMButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
            this.fRemoteDeviceButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
            this.fParameterTypePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        }
        return this.fParameterTypePanel;
    }
    
    
    /**
     * Gets the VMPanel property 
     */
    @Override
    protected JPanel getVMPanel() {
        if ( this.fVMPanel == null ){
            this.fVMPanel = new RasterGroupPanel
                    ( Language.getString( "raster.titlepanel.localvmemoryvm", "Local V memory(VM)", "Local V memory(VM)" ) );
            HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
            
            this.fVMPanel.getContentPane().add( hPanel );
            
            JLabel vmAddress = new JLabel( Language.getString( "block.NetworkNode.vw", "VW address:" ) );

            this.fVBSpinner = new EditableNumericSpinner();
            // Addresses run from 0 to two below the VM size. If getVMSize returns 850, the highest
            // choice is 848.
            this.fVBSpinner.setMinMax( 0, getVMSize() - 2 );
            this.fVBSpinner.setSpinnerWidth( 2 );

            // The bit spinner gets a 0 to 7 range but, unlike the address spinner, is not added to
            // the row.
            this.fBitSpinner = new EditableNumericSpinner();
            this.fBitSpinner.setMinMax( 0, 7 );
            this.fBitSpinner.setSpinnerWidth( 2 );
            
            hPanel.add( vmAddress );
            hPanel.add( this.fVBSpinner );
        }
        // The background is reapplied on every call, outside the lazy creation.
        this.fVMPanel.setBackground( RasterConstants.RASTER_GROUP_BACKGROUND );
        return this.fVMPanel;
    }
    
    @Override
    public String getHelpIdString() {
        // Constant help key for this block type.
        return "block.AnalogNetworkNode";
    }
    
    
}
