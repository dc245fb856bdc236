/*
 * Lets the user pick the number of samples for an analog filter block from a fixed list in a combo
 * box. The selection is kept in step with the sample number of the referenced
 * AnalogFilterParameter, on top of the superclass's protection controls.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.model.AnalogFilterParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * This class implements the parameter panel of the analog filter block. The number of samples where the
 * measurement is based on can be set.
 */
public class AnalogFilterPanel extends AbstractProtectionPanel {

	private static final long serialVersionUID = 1L;

	private RasterGroupPanel titlePanel;
	private JComboBox fMaxTimeCombo;

	/**
	 * These are the choices in the combo box, in display order; only these counts can be selected.
	 */
	static public int[] fMaxTimeItem = { 8, 16, 32, 64, 128, 256 };


	/**
	 * Constructor of the class AnalogFilterPanel.
	 * 
	 * @param panels
	 * @param parameterReference
	 * @param simulationMode
	 */
	public AnalogFilterPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		if (titlePanel == null) {
			titlePanel = new RasterGroupPanel("block.AnalogFilter", "Filter");

			titlePanel.setPreferredSize(new Dimension(312, 60));
			fMaxTimeCombo = new JComboBox();
			fMaxTimeCombo.setPreferredSize(new Dimension(48, 20));
			for (int eachItem : fMaxTimeItem) {
				// Items are Integer objects, so load and checkChanged can match them with equals
				// against a new Integer of the stored sample number.
				fMaxTimeCombo.addItem(new Integer(eachItem));
			}
			HorizontalRasterPanel groupsPanel = new HorizontalRasterPanel();

			groupsPanel.add(new JLabel(Language.getString("dialog.parameter.averageValue.sampleNumber", "Numer of samples") + ":"));
			groupsPanel.add(fMaxTimeCombo);
			groupsPanel.addHorizontalRasterGaps(4);
			titlePanel.getContentPane().add(groupsPanel);
			// The second-level panel of titlePanel goes into the parameter pane, not titlePanel
			// itself.
			addParameterPane(titlePanel.getSecondLevelRasterGroupPanel());
			titlePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		}
	}

	public void loadFieldContents() {
		super.loadFieldContents();
		// A stored count not in the list, such as 20, leaves a non-editable combo box on its
		// current selection (8 on a fresh panel, since 8 is the first item added). checkChanged
		// then reports a change, because 8 is not 20.
		fMaxTimeCombo.setSelectedItem(new Integer(((AnalogFilterParameter) fParameterReference).getSampleNumber().intValue()));
	}

	public boolean checkChanged() {
		// If 64 is selected and 64 is stored, this finds no change, and the superclass then
		// decides.
		if (!fMaxTimeCombo.getSelectedItem().equals(new Integer(((AnalogFilterParameter) fParameterReference).getSampleNumber().intValue()))) {
			return true;
		}
		return super.checkChanged();
	}

	public void storeFieldContents() {
		((AnalogFilterParameter) fParameterReference).setSampleNumber(Integer.valueOf(fMaxTimeCombo.getSelectedItem().toString()));
		// The selected Integer is turned to text and parsed back, so 128 becomes "128" and then
		// 128. The sample number is set before the superclass store runs, whereas
		// loadFieldContents calls super first.
		super.storeFieldContents();
	}



	

}
