package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.TimeParameterJPanel;
import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.UnlimitedHours;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JCheckBox;

/**
 * This implements the Parameter window for Hours Counter if the MI input is specified as a Node.
 */
public class HoursCounterTimebaseMinutePanel extends AbstractProtectionPanel {
	/**
	  * Holds ParameterField for MaintenanceInterval
	  */
	private TimeValueOrReferencePanel fTimeInterval;

	/**
	  * Holds ParameterField for OperatingTimeStart
	  */
	TimeParameterJPanel fOperatingTimeStart;
	
	private JCheckBox fOutputBehavior;
	

     public HoursCounterTimebaseMinutePanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		// initialize() reads fParameterReference, which the superclass constructor sets. That
		// parameter must be both an HoursCounterParameter and a BlockParameter.
		initialize();
	}

 	private void initialize(){
 		
 		VerticalRasterPanel panel = new VerticalRasterPanel();
 		
 		Timer maintenanceIntervalTimer = ((HoursCounterParameter) fParameterReference).getMITimer();
 		Timer operatingTimeStartTimer = ((HoursCounterParameter) fParameterReference).getOTStartTimer();
 		
 		//create MI time panel
 		fTimeInterval = createMITimePanel(maintenanceIntervalTimer);
 		
 		//OT start
 		fOperatingTimeStart = new TimeParameterJPanel(  operatingTimeStartTimer );
 		
 		panel.add( fTimeInterval.getSecondLevelRasterGroupPanel() );
 		panel.add( fOperatingTimeStart.getSecondLevelRasterGroupPanel() );
 		
 		//Output
 		LogoSettingTitlePanel outputPanel = new LogoSettingTitlePanel("raster.titlepanel.output","Output");
 		HorizontalRasterPanel horPanel = new HorizontalRasterPanel();
 		fOutputBehavior = new JCheckBox();
 		fOutputBehavior.setPreferredSize( new Dimension(RasterConstants.RASTER_SIZE* 10 , RasterConstants.JCHECK_BOX_HEIGHT));
 		horPanel.add(fOutputBehavior);
    	outputPanel.getContentPane().add(horPanel);
 		panel.add( outputPanel );
 		
 		//resize the time panels (height of two raster rows plus a margin)
 		fTimeInterval.setPreferredSize(new Dimension (RasterConstants.RASTER_SIZE* 19 ,RasterConstants.RASTER_SIZE*2 +12));
 		fOperatingTimeStart.setPreferredSize(new Dimension (RasterConstants.RASTER_SIZE* 19 ,RasterConstants.RASTER_SIZE*2 +12));

 		fTimeInterval.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND );
 		fOperatingTimeStart.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND );
 		
 		addParameterPane( panel );
		
	}
 	
 	
 	private TimeValueOrReferencePanel createMITimePanel(Timer timer){
 		
 		TimeValueOrReferencePanel timePanel = new TimeValueOrReferencePanel(timer)
 		{
			 //Override to return only hours, limited to 9999, for the MI reference
			 protected TimeUnit[] getTimeUnitsForReference()
			 {
				 return new TimeUnit[] { new UnlimitedHours(9999)};
			 };
 		};

    	Block block = ((BlockParameter)fParameterReference).getBlock();
    	// MI may reference another block. The candidate list comes from this block's wiring
    	// diagram.
    	timePanel.setReferenceList( block.getWiringDiagram().getBlocksForReference(block, true) ); 
    	// The reference choice is shown only when the parameter allows a value or a reference.
    	timePanel.setReferenceVisability(fParameterReference.isValueOrReference());
    	timePanel.setLabels();
 		
		return timePanel;
 		
 	}

	public boolean checkChanged(){
    	HoursCounterParameter param = (HoursCounterParameter)fParameterReference;
    	
    	// Because of short-circuit evaluation, later parts are skipped once an earlier one reports
    	// a change.
    	return super.checkChanged() 
			|| fTimeInterval.checkChanged() 
    		|| fOperatingTimeStart.checkChanged() 
    		|| ( fOutputBehavior.isSelected() != param.isOutputIndependentOfEn().booleanValue() );
    }
	
    /**
     * Call the checkFieldContents from the superClass, then
     * check the maintenance interval and the operating start time
     */
    public boolean checkFieldContents(){
		// The checks run in order and stop at the first failure, so a later field is not validated
		// while an earlier one is invalid.
		return super.checkFieldContents() 
			&& fTimeInterval.checkFieldContents() 
			&& fOperatingTimeStart.checkFieldContents() 
			;
    }
    /**
     * load the parameter with the content of the HoursCounterParameter and calls
     * the loadFieldContents()-method of the superclass
     */
    public void loadFieldContents() {
		super.loadFieldContents(); 
		fTimeInterval.loadFieldContents();
		fOperatingTimeStart.loadFieldContents();
		
		HoursCounterParameter param = (HoursCounterParameter)fParameterReference;
		fOutputBehavior.setSelected(param.isOutputIndependentOfEn());

		// The remanence field is disabled after the superclass load, so this setting is the one
		// that stays.
		getRemanenceField().setEnabled(false);
    }
    
    /**
     * Calls the setLabels()-method of the superClass and then sets
     * the additional Labels for HoursCounterParameter
     */
	public void setLabels() {
		super.setLabels();
		
		fOutputBehavior.setText( 
	    		Language.getString("dialog.parameter.hoursCounter.outputBehavior",
				 "Set output even when En is 0")) ;
	} 

	public void storeFieldContents() {
		super.storeFieldContents();
		
		// MI must be stored before updateMNAcordingToMI is called, so that the update works from
		// the new interval.
		fTimeInterval.storeFieldContents();
		((HoursCounterParameter)fParameterReference).updateMNAcordingToMI();
		fOperatingTimeStart.storeFieldContents();
		
		((HoursCounterParameter)fParameterReference).setOutputIndependentOfEn( fOutputBehavior.isSelected());
    }
}
