/*
 * Adds one numeric spinner for the counter's limit to the inherited protection panel and ties it
 * to the CounterParameter's lim value: loading copies its properties into the spinner, checking
 * compares the spinner with the current value and storing writes the spinner value back.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.LinePanel;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;

import java.util.Vector;

import javax.swing.JPanel;

public class CounterPanelLimes extends AbstractProtectionPanel {

	BorderJPanel borderJPanel1;
	EditableNumericSpinner limes;

	public CounterPanelLimes(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);

		JPanel cont = new LinePanel();
		addParameterPane(cont);

		borderJPanel1 = new BorderJPanel();
		// This maintenance title is replaced by the counter parameter text once setLabels runs.
		borderJPanel1.setTitle(Language.getString("dialog.parameter.hoursCounter.maintenanceInterval", "Maintenanceinterval"));
		cont.add(borderJPanel1);

		limes = new EditableNumericSpinner();
		limes.setBounds(20, 24, 96, 24);
		borderJPanel1.add(limes);
	}

	public boolean checkChanged() {
		// checks the new limes
		if (limes.getValue() != ((CounterParameter) fParameterReference).getLim().getCurrentValue()) {
			return true;
		}
		
		return super.checkChanged();
	}

	public boolean checkFieldContents() {
		// The spinner is validated before the inherited fields; on failure it takes the focus and
		// the inherited check is skipped.
		if (!limes.checkValue(true)) { 
			limes.requestFocus();
			return false;
		}

		return super.checkFieldContents();
	}

	public void loadFieldContents() {
		super.loadFieldContents();

		IntValueProperties ti = ((CounterParameter) fParameterReference).getLim();
		limes.setProperties(ti);
	}

	public void setLabels() {
		super.setLabels();
		borderJPanel1.setTitle(Language.getString("dialog.parameter.counter.limes", "Counter parameter"));
	}

	public void storeFieldContents() {
		super.storeFieldContents();
		((CounterParameter) fParameterReference).setLim(limes.getValue());
	}
}
