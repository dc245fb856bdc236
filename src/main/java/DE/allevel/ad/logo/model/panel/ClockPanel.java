/*
 * Builds the parameter page for a clock block and picks one of two layouts at construction,
 * depending on whether the hardware supports "anyDayClock". On such hardware each cam gets a
 * CamPanelInno2, kept in camPanelInno2s, and a pulse checkbox pushes its state into every one of
 * those cam panels. On other hardware plain CamPanel pages are added, and camPanelInno2s and
 * cbPulse both stay null. The change, validation, load and store overrides handle the pulse box
 * and the Inno2 cam panels behind these null checks and the hardware test, then combine the result
 * with the inherited behaviour.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;

/**
 * Parameter panel for clock blocks. The contents of this panel depend on
 * the features supported by the hardware.
 */
public class ClockPanel extends AbstractProtectionPanel {
    
    /** CheckBox for pulse mode */
    protected JCheckBox cbPulse;
    
    /**
     * Filled only on "anyDayClock" hardware, with one entry per cam in cam index order; otherwise
     * it stays null, and the methods below check for that before iterating.
     */
    private List<CamPanelInno2> camPanelInno2s = null;
    
    /**
     * Create a new clock panel.
     *
     * @param parameterReference       reference to the set parameter object
     * @param simulationMode           flag to determine wether we are in simulation mode
     */
    public ClockPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
        setPanelName(Language.getString("global.general", "General"));   
        
        // The hardware is reached through the block's wiring diagram, and each method below
        // repeats this lookup rather than caching it.
        Hardware hw = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram().getHardware();  
        if (hw.supports("anyDayClock")) {
        	camPanelInno2s = new ArrayList<CamPanelInno2>();
        	
        	VerticalRasterPanel camsPanel = new VerticalRasterPanel();
            // Cam i is titled with i + 1, so index 0 shows as "Cam 1" with the English fallback
            // text.
            for (int i = 0; i < ((ClockParameter) fParameterReference).getCamCount(); i++) {
                CamPanelInno2 camPanel = new CamPanelInno2(((ClockParameter) fParameterReference).getCam(i), simulationMode);
                camPanel.updateTitle(Language.getString("dialog.parameter.cam", "Cam") + " " + (i + 1));
                camPanel.setLabels();
                camsPanel.add(camPanel.getSecondLevelRasterGroupPanel());
                // The width is 18 raster units and the height 6.5 units truncated to int, so a
                // raster size of 9 gives 58.5, stored as 58.
                camPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 18, (int) (RasterConstants.RASTER_SIZE * 6.5)));
                camPanelInno2s.add(camPanel);
            }
            addParameterPane(camsPanel);
            
            // Pulse
            cbPulse = new JCheckBox();
            cbPulse.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));
            globalParamPane.add(cbPulse);
            // The checkbox is always created on this branch but is only shown when the hardware
            // also supports "pulseClock"; a hidden box still takes part in change checks, loading
            // and storing.
            cbPulse.setVisible(hw.supports("pulseClock"));
            cbPulse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// Each click forwards the new state to all cam panels at once, before anything
                	// is written to the parameter.
                	setPulseMode(cbPulse.isSelected());
                }
            });
        } else {
            VerticalRasterPanel cams = new VerticalRasterPanel();
            for (int i = 0; i < ((ClockParameter) fParameterReference).getCamCount(); i++) {
                CamPanel camPanel = new CamPanel(panels, ((ClockParameter) fParameterReference).getCam(i), simulationMode);
                camPanel.setPanelName(Language.getString("dialog.parameter.cam", "Cam") + " " + (i + 1));
                cams.add(camPanel);
            }
            addParameterPane(cams);
        }
        
        // Show the othersPanel only if required
        othersPanel.setVisible(isShowOtherPanel());
    }
    
    /**
     * Pushes the pulse flag into each Inno2 cam panel. Any exception is caught and only reported
     * on standard error, so the dialog stays open while the cam panels may be only partly updated.
     */
    private void setPulseMode(boolean pulseMode) {
    	try {
    		Hardware hw = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram().getHardware();
            if (hw.supports("anyDayClock") && camPanelInno2s != null) {
            	for (CamPanelInno2 cInno2 : camPanelInno2s) {
            		cInno2.setPulseMode(pulseMode);
            	}
            }
    	} catch (Exception e) {
    		System.err.println("Error in ClockPanel.setPulseMode(boolean)");
    	}
    }
    
    @Override
    public boolean checkChanged() {
        // Pulse is compared first, with getPulse() unboxed through booleanValue(). The check is
        // skipped when no checkbox exists.
        if (null != cbPulse && cbPulse.isSelected() != ((ClockParameter) fParameterReference).getPulse().booleanValue()) {
            return true;
        }                
        
        Hardware hw = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram().getHardware();
        if (hw.supports("anyDayClock") && camPanelInno2s != null) {
        	// Stops at the first cam panel that reports a change, so later cams are not queried.
        	for (CamPanelInno2 each : camPanelInno2s) {
        		if (each.checkChanged()) {
        			return true;
        		}
        	}
        }
        return super.checkChanged();
    }

    @Override
    public boolean checkFieldContents() {
        Hardware hw = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram().getHardware();
        if (hw.supports("anyDayClock") && camPanelInno2s != null) {
        	// The first cam with invalid input returns false before the inherited checks run.
        	for (CamPanelInno2 each : camPanelInno2s) {
        		if (!each.checkFieldContents()) {
        			return false;
        		}
        	}
        }
        return super.checkFieldContents();
    }
    
    @Override
    public void loadFieldContents() {
        super.loadFieldContents();
        if (cbPulse != null) {
            // JCheckBox.setSelected does not fire an ActionEvent, so the listener above does not
            // run here; the explicit setPulseMode call brings the cam panels in line with the
            // loaded flag.
            cbPulse.setSelected(((ClockParameter) fParameterReference).getPulse());
            setPulseMode(((ClockParameter) fParameterReference).getPulse());
        }
                
        Hardware hw = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram().getHardware();  
        if (hw.supports("anyDayClock") && camPanelInno2s != null) {
        	for (CamPanelInno2 each : camPanelInno2s) {
        		each.loadFieldContents();
        	}
        }        
    }
    
    @Override
    public void storeFieldContents() {
        super.storeFieldContents();
        // The pulse flag is written before the cam panels store their own fields.
        if (cbPulse != null) {
            ((ClockParameter) fParameterReference).setPulse(cbPulse.isSelected());
        }        

        Hardware hw = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram().getHardware();  
        if (hw.supports("anyDayClock") && camPanelInno2s != null) {
        	for (CamPanelInno2 each : camPanelInno2s) {
        		each.storeFieldContents();
        	}
        }
    }
    
    @Override
    public void setLabels() {
        super.setLabels();
        // The text is set only when the checkbox exists, which happens only on "anyDayClock"
        // hardware.
        if (cbPulse != null) {
            cbPulse.setText(Language.getString("dialog.parameter.output.pulse", "Pulse Output"));
        }
    }
    
    /**
     * Return the preferred size of this model panel.
     *
     * @return preferred size
     */
    @Override
    public Dimension getPreferredSize() {
    	Hardware hw = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram().getHardware();  
        if (hw.supports("anyDayClock")) {
        	// Returns a fixed size of 22 by 26 raster units for the Inno2 layout; other hardware
        	// keeps the inherited size.
        	return new Dimension(RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 26);
        } else {
        	return super.getPreferredSize();
        }
    }
}
