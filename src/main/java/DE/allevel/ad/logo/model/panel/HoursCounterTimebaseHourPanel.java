/*
 * Builds the hours-counter parameter panel, where the maintenance interval (MI) and the operating
 * time start are entered as whole-hour numbers. The panel has three rows: the MI spinner, the
 * operating-time-start spinner, and an output-behaviour checkbox. If the hardware lacks the
 * "extHourscounter" feature, only the MI row is shown. Load, check and store compare or copy the
 * spinner values against the HoursCounterParameter, scaling hours by 60 for the minute-based
 * values. Load, store and setLabels run the superclass step first. checkChanged and
 * checkFieldContents test this panel's fields first and only then defer to the superclass.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * This implements the Parameter window for Hours Counter if the MI input is specified as a value.
 */
public class HoursCounterTimebaseHourPanel extends AbstractProtectionPanel {

	private BorderJPanel fBorderPanel;

	/**
	  * Holds ParameterField for MaintenanceInterval
	  */
	private EditableNumericSpinner fTimeInterval;

	private JLabel fTimeIntervalLabel;
	
	/**
	  * Holds the checkbox for the output behaviour
	  */
	private JCheckBox fOutputBehavior;

	private JLabel fOperatingTimeLabel;
	private EditableNumericSpinner fOperatingTimeStart;
	private JLabel fTimeIntervalUnitLabel;
	private JLabel fOperatingTimeUnitLabel;

    public HoursCounterTimebaseHourPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		// The cast requires the parameter to be a HoursCounterParameter, so any other Parameter
		// type fails here with a ClassCastException.
		initialize((HoursCounterParameter)parameterReference);
	}

 	private void initialize(HoursCounterParameter parameterReference){

       // init sub rasterpanel
		RasterGroupPanel  panel = new RasterGroupPanel(Language.getString("raster.titlepanel.info"));
		VerticalRasterPanel vPanel = new VerticalRasterPanel();
		HorizontalRasterPanel h1Panel = new HorizontalRasterPanel();
		HorizontalRasterPanel h2Panel = new HorizontalRasterPanel();
		HorizontalRasterPanel h3Panel = new HorizontalRasterPanel();
		panel.add(vPanel);
		vPanel.add(h1Panel);
		vPanel.add(h2Panel);
		vPanel.add(h3Panel);
		
		// The three rows are nested as panel, then vPanel, then h1Panel to h3Panel before
		// registering, so all rows appear inside the registered group.
		addParameterPane( panel.getSecondLevelRasterGroupPanel() );
		

		//MI
		fTimeIntervalLabel = new JLabel();
		// Both row labels get the same 7-raster width so the MI and operating-time spinners in
		// rows 1 and 2 start at the same horizontal position.
		fTimeIntervalLabel.setPreferredSize( new Dimension(RasterConstants.RASTER_SIZE* 7 , RasterConstants.LABEL_HEIGHT));
		h1Panel.add(fTimeIntervalLabel );
		
		fTimeInterval = new EditableNumericSpinner();
		h1Panel.add( fTimeInterval );
		
		fTimeIntervalUnitLabel = new JLabel();
		h1Panel.add(fTimeIntervalUnitLabel );

		//OT start
		fOperatingTimeLabel = new JLabel();
		fOperatingTimeLabel.setPreferredSize( new Dimension(RasterConstants.RASTER_SIZE* 7 , RasterConstants.LABEL_HEIGHT));
		h2Panel.add(fOperatingTimeLabel);
		
		fOperatingTimeStart = new EditableNumericSpinner();
		h2Panel.add(fOperatingTimeStart);
		
		fOperatingTimeUnitLabel = new JLabel();
		h2Panel.add(fOperatingTimeUnitLabel);

		//Outbehaviour
		HorizontalRasterPanel checkBoxHPanel = new HorizontalRasterPanel();
		fOutputBehavior = new JCheckBox();
		fOutputBehavior.setPreferredSize( new Dimension(RasterConstants.RASTER_SIZE* 10 , RasterConstants.JCHECK_BOX_HEIGHT));
		
		//add a slight horizontal gap before the checkbox
		checkBoxHPanel.addHorizontalRasterGap();
		checkBoxHPanel.add(fOutputBehavior);
		h3Panel.add(checkBoxHPanel);

		
		//resize the main panel
		panel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE* 16 ,(int)( RasterConstants.RASTER_SIZE* 4.5f)));

		// Hidden controls are still loaded, compared in checkChanged and written back in
		// storeFieldContents, so hiding changes only what the user sees.
		if ( !parameterReference.getBlock().getWiringDiagram().getHardware().supports(
				"extHourscounter" ) )
		{
			fOperatingTimeLabel.setVisible(false);
			fOperatingTimeStart.setVisible(false);
			fOperatingTimeUnitLabel.setVisible(false);
			fOutputBehavior.setVisible(false);
			
			//shrink the main panel to the remaining MI row
			panel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE* 16 ,(int)( RasterConstants.RASTER_SIZE* 2.5f)));
		}

		h1Panel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		h2Panel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		h3Panel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		fOutputBehavior.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		checkBoxHPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

	}

	public boolean checkChanged(){
    	HoursCounterParameter param = (HoursCounterParameter)fParameterReference;
    	//MI
    	if ( fTimeInterval.getValue() * 60 != param.getMI_Minute() )
			return true;

    	//OTStart
    	if ( fOperatingTimeStart.getValue() * 60 != param.getOTStart_Minute() )
			return true;

    	//Out behaviour
    	if ( fOutputBehavior.isSelected() != param.isOutputIndependentOfEn().booleanValue() )
			return true;

		return super.checkChanged();
    }
	
    /**
     * Check the maintenance interval for valid value
     * Check the operating start time for valid value
     * Call the checkFieldContents from the superClass
     */
    public boolean checkFieldContents(){
	   // Fields are validated in on-screen order; the first invalid spinner gets focus and stops
	   // the check, so the superclass check runs only when both spinners are valid.
	   if (!fTimeInterval.checkValue(true)) {
		  fTimeInterval.requestFocus();
		  return false;
	   }
	   
	   if (!fOperatingTimeStart.checkValue(true)) {
		  fOperatingTimeStart.requestFocus();
		  return false;
	   }

	   return super.checkFieldContents();
    }
    /**
     * load the parameter with the content of the HoursCounterParametr and calls
     * the loadFieldContents()-method of the superclass
     */
    public void loadFieldContents() {
		// The superclass fields are loaded before this panel's own fields.
		super.loadFieldContents(); 

		HoursCounterParameter param = (HoursCounterParameter)fParameterReference;

		// Each spinner takes its limits and value from the high part of the parameter's current
		// time value (see getIntProp).
		IntValueProperties MIProp = getIntProp(param.getMIProperties());
		fTimeInterval.setProperties( MIProp );
		
		IntValueProperties OTStartProp = getIntProp(param.getOperatingTimeStart());
		fOperatingTimeStart.setProperties(OTStartProp);
		
		fOutputBehavior.setSelected(param.isOutputIndependentOfEn());

		// The remanence field is disabled after the superclass load, so it stays uneditable in
		// this panel.
		getRemanenceField().setEnabled(false);
    }
   
   
    /**
     * Calls the setLabels()-method of the superClass and then sets
     * the additional Labels for HoursCounterParameter
     */
	public void setLabels() {
		super.setLabels();
		
		fTimeIntervalLabel.setText( Language.getString("dialog.parameter.hoursCounter.maintenanceInterval",
  			    "Maintenance interval")); 
		
		fOutputBehavior.setText(Language.getString("dialog.parameter.hoursCounter.outputBehavior",
			 "Reset output on En==0"));
		
		fOperatingTimeLabel.setText( Language.getString("dialog.parameter.hoursCounter.totalTimeStart" ,"OperatingStartTime"));
		
		// One localized "Hours" string serves as the unit label for both rows.
		String hours = Language.getString("dialog.hoursCounter.hours", "Hours");
		
		fTimeIntervalUnitLabel.setText(hours);
		fOperatingTimeUnitLabel.setText(hours);
	}

	public void storeFieldContents() {
		super.storeFieldContents();

    	((HoursCounterParameter)fParameterReference).setMaintenanceInterval( fTimeInterval.getValue() );
		((HoursCounterParameter)fParameterReference).setOutputIndependentOfEn( fOutputBehavior.isSelected());
		((HoursCounterParameter)fParameterReference).setOperatingTimeStart(fOperatingTimeStart.getValue() * 60);
    }

	/**
	 * Returns the high part of the current value of a time property. This is the part the spinners
	 * show and edit.
	 */
	private IntValueProperties getIntProp(TimeValueProperties prop)
	{
		return prop.getCurrentValue().getHigh();
	}
}
