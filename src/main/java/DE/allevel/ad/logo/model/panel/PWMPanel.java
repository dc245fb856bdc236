/*
 * Edits a PWM block parameter: a measurement setting, a range min and max, a period time given as
 * a value or as a reference to another block, and decimal places. initComponents builds the
 * sub-panels, then the constructor fills the period pane's reference list, visibility and labels,
 * which needs fPeriodTimePane to exist already. loadFieldContents, storeFieldContents,
 * checkChanged, checkFieldContents and setLabels each call the superclass first and then delegate
 * to the sub-panels and the two range spinners.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.PWMParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;

public class PWMPanel extends AbstractProtectionPanel
{
	private static final long serialVersionUID = -8630107789200439630L;
	private MeasurementPanel fMeasurementPanel;
	private DecimalPlacePanel fDecimalPlacesPanel;
	private TimeValueOrReferencePanel fPeriodTimePane;
 	private JLabel fLblRangeMin;
	private EditableNumericSpinner fRangeMinSpinner;
	private JLabel fLblRangeMax;
	private EditableNumericSpinner fRangeMaxSpinner;

	public PWMPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
	{
		super(panels, parameterReference, simulationMode);

		initComponents();
		
		// The reference candidates come from the block's wiring diagram; this has to follow
		// initComponents, which creates fPeriodTimePane.
		Block block = ((BlockParameter) fParameterReference).getBlock(); 
		fPeriodTimePane.setReferenceList(block.getWiringDiagram().getBlocksForReference(block, true));
		fPeriodTimePane.setReferenceVisability(parameterReference.isValueOrReference());
		fPeriodTimePane.setLabels();
	}

	private void initComponents()
	{
		VerticalRasterPanel parameterPanel = new VerticalRasterPanel();

		// measurement pane
		fMeasurementPanel = new MeasurementPanel();
		parameterPanel.add(fMeasurementPanel);
		
		// range min, max
		fLblRangeMin = new JLabel("(default)Range Min:");

		fRangeMinSpinner = new EditableNumericSpinner();
		fRangeMinSpinner.setColumns(6);

		fLblRangeMax = new JLabel("(default)Range Max:");
		fRangeMaxSpinner = new EditableNumericSpinner();
		fRangeMaxSpinner.setColumns(6);

		fLblRangeMin.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,
			RasterConstants.LABEL_HEIGHT));
		fLblRangeMax.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,
				RasterConstants.LABEL_HEIGHT));
		
		LogoSettingTitlePanel triggerBorder = new LogoSettingTitlePanel(
			"raster.titlepanel.range", "Range");

		VerticalRasterPanel verpan = new VerticalRasterPanel();
		triggerBorder.getContentPane().add(verpan);
		HorizontalRasterPanel minPan = new HorizontalRasterPanel();
		HorizontalRasterPanel maxPan = new HorizontalRasterPanel();
		verpan.add(minPan);
		verpan.add(maxPan);

		minPan.add(fLblRangeMin);
		minPan.add(fRangeMinSpinner);

		maxPan.add(fLblRangeMax);
		maxPan.add(fRangeMaxSpinner);
		parameterPanel.add(triggerBorder);

		// time pane
		Timer timer = ((PWMParameter) fParameterReference).getTimer();
		Hardware hw = ((BlockParameter) fParameterReference).getBlock().getHardware();
		TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
		// The timer is converted to the hardware's available time units before the pane is built
		// on it, so the pane starts from the converted timer.
		timer.convertTimerTo(availableTimeUnits);
		fPeriodTimePane = new TimeValueOrReferencePanel(timer);
		fPeriodTimePane.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19,
			(int) (RasterConstants.RASTER_SIZE * 2.5)));
			parameterPanel.add(fPeriodTimePane.getSecondLevelRasterGroupPanel());
		fPeriodTimePane.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		// decimal places pane
		fDecimalPlacesPanel = new DecimalPlacePanel();
		parameterPanel.add(fDecimalPlacesPanel);

		addParameterPane(parameterPanel);

		this.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 22,
			RasterConstants.RASTER_SIZE * 30));
	}

	/**
	 * load field contents
	 */
	@Override
	public void loadFieldContents()
	{
		super.loadFieldContents();

		fPeriodTimePane.loadFieldContents();

		PWMParameter pwmParameter = (PWMParameter) fParameterReference;

		// The model has to be set before loadFieldContents reads it; a ProgramException from
		// loading is only printed, so the range and decimal fields below still load.
		fMeasurementPanel.setModel(pwmParameter.getMeasurement());
		try
		{
			fMeasurementPanel.loadFieldContents();
		}
		catch(ProgramException e)
		{
			e.printStackTrace();
		}
		
		fRangeMinSpinner.setProperties(pwmParameter.getRangeMinProperties());
		fRangeMaxSpinner.setProperties(pwmParameter.getRangeMaxProperties());
		// The parameter is cast to Analog, so it must implement that type, or this throws
		// ClassCastException.
		fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
		fDecimalPlacesPanel.loadFieldContents();

	}

	@Override
	public void storeFieldContents()
	{
		super.storeFieldContents();	
		fMeasurementPanel.storeFieldContents();
		fDecimalPlacesPanel.storeFieldContents();
		// notifyParamUpdated comes last, after the sub-panels and both range values are written,
		// so the notification follows the complete new state.
		fPeriodTimePane.storeFieldContents();
		
		((PWMParameter) fParameterReference).setRangeMin(fRangeMinSpinner.getValue());
		((PWMParameter) fParameterReference).setRangeMax(fRangeMaxSpinner.getValue());
		
		((PWMParameter) fParameterReference).notifyParamUpdated();
	}
	
	@Override
	public void setLabels()
	{
		super.setLabels();

		fMeasurementPanel.setLabels();
		fDecimalPlacesPanel.setLabels();
		fLblRangeMin.setText(Language.getString("dialog.parameter.PWM.RangeMin", "Range Min:"));
		fLblRangeMax.setText(Language.getString("dialog.parameter.PWM.RangeMax", "Range Max:"));

	}

	@Override
	public boolean checkChanged()
	{
		PWMParameter pwmParameter = (PWMParameter) fParameterReference;

		// Short-circuit OR: the first change found ends the check, so later sub-panels are not
		// asked; each range spinner is compared with the parameter's stored min or max.
		return ((super.checkChanged())
				|| (fRangeMinSpinner.getValue() != pwmParameter.getRangeMin())
				|| (fRangeMaxSpinner.getValue()!= pwmParameter.getRangeMax())
				|| (fPeriodTimePane.checkChanged())
				|| (fMeasurementPanel.checkChanged())
				|| (fDecimalPlacesPanel.checkChanged()));
	}

	@Override
	public boolean checkFieldContents()
	{	
		// Short-circuit AND in this order: the first failing check stops validation, so later
		// panels and the two range spinners are checked only once the earlier ones pass.
		return (super.checkFieldContents()  
				&& fPeriodTimePane.checkFieldContents()
				&& fMeasurementPanel.checkFieldContents()
				&& fDecimalPlacesPanel.checkFieldContents()
				&& fRangeMinSpinner.checkValue(true)
				&& fRangeMaxSpinner.checkValue(true));
	}
}
