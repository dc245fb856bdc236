/*
 * Edits a counter block's single limit through one numeric spinner inside a titled raster group.
 * The spinner loads from and stores to the parameter's limit. The change, validation, load and
 * store overrides each combine it with the inherited protection handling.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.util.Vector;

/**
 * Parameter panel for a counter with a single limit value.
 */
public class CounterPanelLimes extends AbstractProtectionPanel {
	HorizontalRasterPanel borderJPanel1;
	/**
	 * Created with its title when the field is initialised; setLabels sets the title again, so a
	 * language change is picked up.
	 */
	RasterGroupPanel panel = new RasterGroupPanel(Language.getString("dialog.parameter.counter.limes", "Counter parameter"));
	EditableNumericSpinner limes;
    
    /**
     * Create a new counter limit panel.
     *
     * @param parameterReference       reference to the choosen parameter object
     * @param simulationMode           flag whether the simulation mode is enabled or not
     */
    public CounterPanelLimes(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
        panel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 12,(int)(RasterConstants.RASTER_SIZE *2.5f)));
        addParameterPane(panel.getSecondLevelRasterGroupPanel());
        borderJPanel1 = new HorizontalRasterPanel();
		panel.add(borderJPanel1);
		limes = new EditableNumericSpinner();
		borderJPanel1.add(limes);
        // Called last, once the group and the spinner exist.
        setLabels();
    }
    
    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.model.panel.AbstractProtectionPanel#checkChanged()
     */
    public boolean checkChanged() {
	  // Any difference between the spinner value and the limit's current value counts as a change
	  // before the inherited check runs.
	  if (limes.getValue() != ((CounterParameter)fParameterReference).getLim().getCurrentValue()) {
	    return true;
	  }

	  return super.checkChanged();
    }

    @Override
    public boolean checkFieldContents() {
       // An invalid limit gets keyboard focus and ends validation before the inherited checks.
       if(!limes.checkValue(true)){
           limes.requestFocus();
           return false;
       }
       
       return super.checkFieldContents();
    }

    @Override
    public void loadFieldContents() {
		super.loadFieldContents();
		IntValueProperties ti = ((CounterParameter) fParameterReference).getLim();
		// The spinner receives the limit's whole properties object, not just the number.
		limes.setProperties(ti);
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.model.panel.AbstractProtectionPanel#setLabels()
     */
    @Override
    public void setLabels() {
        super.setLabels();
		panel.setTitle(Language.getString("dialog.parameter.counter.limes", "Counter parameter"));
    }

    @Override
    public void storeFieldContents() {
	  // Inherited fields are stored first, then the limit value.
	  super.storeFieldContents();
	  ((CounterParameter)fParameterReference).setLim(limes.getValue());
    }
    
}
