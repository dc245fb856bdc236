/*
 * Edits a counter block with an on limit, an off limit and a start value. The on and off panels
 * each accept either a number or a reference to another block. Their reference choices are rebuilt
 * from the wiring diagram on every load. The start value spinner is hidden on hardware without
 * "counter_startValue" but still takes part in change checks, validation, loading and storing.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;

public class CounterTwoLimesPanel extends AbstractProtectionPanel {
	protected IntegerOrReferenceRasterGroupPanel fOn;
	protected IntegerOrReferenceRasterGroupPanel fOff;
	private JLabel fStartValueLabel;
	private EditableNumericSpinner fStartValue;

	/** Reference to the wiring diagram */
	protected WiringDiagram fWiringDiagram;
	    
    /**
     * Create a new counter panel with on and off limits.
     *
     * @param parameterReference       reference to the choosen parameter object
     * @param simulationMode           flag whether the simulation mode is enabled or not
     */
    public CounterTwoLimesPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
        // The wiring diagram is kept before initialize runs, because loadFieldContents later reads
        // it to build the reference lists.
        fWiringDiagram = ((BlockParameter)parameterReference).getBlock().getWiringDiagram();
        initialize((CounterParameter) parameterReference);
    }
    
    private void initialize(CounterParameter parameterReference) {
        VerticalRasterPanel varPanel = new VerticalRasterPanel();
        addParameterPane(varPanel);
        
        HorizontalRasterPanel starValue = new HorizontalRasterPanel();
        fStartValueLabel = new JLabel();
		fStartValue = new EditableNumericSpinner();
        fStartValue.setSpinnerWidth(5);
		// The start value row is indented by two raster gaps and followed by one vertical gap.
		starValue.addHorizontalRasterGaps(2);
        starValue.add(fStartValueLabel);
        starValue.add(fStartValue);
		varPanel.add(starValue);
		varPanel.addVerticalRasterGaps(1);

        fOn = new IntegerOrReferenceRasterGroupPanel("raster.titlepanel.on", "On");
        // Both limit panels get the same size: 15 raster units wide and two units plus 12 high.
        fOn.setPreforSize(RasterConstants.RASTER_SIZE * 15,RasterConstants.RASTER_SIZE * 2 + 12);
        varPanel.add(fOn.getSecondLevelRasterGroupPanel());
         
        fOff = new IntegerOrReferenceRasterGroupPanel("raster.titlepanel.off", "Off");   
        fOff.setPreforSize(RasterConstants.RASTER_SIZE * 15,RasterConstants.RASTER_SIZE * 2 + 12);
		varPanel.add(fOff.getSecondLevelRasterGroupPanel());

		fOn.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		fOff.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		// Only the label and spinner are hidden; fStartValue is still checked, loaded and stored
		// below.
		if(!parameterReference.getBlock().getWiringDiagram().getHardware().supports("counter_startValue")) {   
			fStartValueLabel.setVisible(false);
			fStartValue.setVisible(false);
		}
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.model.panel.AbstractProtectionPanel#checkChanged()
     */
    @Override
	public boolean checkChanged() {
        
        // Short-circuits in the order inherited, on, off, start value, so the first change found
        // ends the check.
        return super.checkChanged() || fOn.checkChanged() 
          || fOff.checkChanged()|| fStartValue.checkChanged();
    }

    @Override
    public boolean checkFieldContents() {
       // Fields are validated in the order on, off, start value. The first failing one gets focus,
       // and false is returned before the inherited checks run.
       if(!fOn.checkValue(true)){
           fOn.requestFocus();
           return false;
       }
       
       if(!fOff.checkValue(true)){
           fOff.requestFocus();
           return false;
       }

		if(!fStartValue.checkValue(true)){
			fStartValue.requestFocus();
            return false;
        }

        return super.checkFieldContents();
    }
    
    @Override
    public void loadFieldContents() {
		super.loadFieldContents();
		Block notIncluded = ((BlockParameter) fParameterReference).getBlock();
		// The list is rebuilt on each load by passing this block and true, so it reflects the
		// diagram at load time.
		ArrayList blocksForReference = fWiringDiagram.getBlocksForReference(notIncluded, true);

		// Both limit panels share one list instance and receive it before their values are
		// applied.
		fOn.setReferenceList(blocksForReference);
		fOff.setReferenceList(blocksForReference);

		fOn.setProperties(((CounterParameter) fParameterReference).getOn());

		fOff.setProperties(((CounterParameter) fParameterReference).getOff());
		
		// The start value is applied as a properties object, the same form in which it is stored.
		fStartValue.setProperties(((CounterParameter) fParameterReference).getStartValue());
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.model.panel.AbstractProtectionPanel#setLabels()
     */
    @Override
    public void setLabels() {
        super.setLabels();
      
        fOn.setTitle(Language.getString("dialog.parameter.counter.onLimes", "On"));
        fOff.setTitle(Language.getString("dialog.parameter.counter.offLimes", "Off"));
        // A colon is appended to the localised start value text.
        fStartValueLabel.setText(Language.getString("dialog.parameter.counter.startValue", "start value") + ":");
    }

    @Override
    public void storeFieldContents() {
      // Inherited fields are stored first. On and off are stored as values, and the start value as
      // its properties object.
      super.storeFieldContents();
      ((CounterParameter) fParameterReference).setOn(fOn.getValue());
      ((CounterParameter) fParameterReference).setOff(fOff.getValue());
      ((CounterParameter) fParameterReference).setStartValue(fStartValue.getValueProperties());
    }
}
