/*
 * Adds a TheodolitePanel to the protection panel and forwards each of the four panel operations to
 * both parts.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

/**
 * Panel of the astronomical clock: the location (city, longitude, latitude, time zone and, where
 * the hardware supports them, the sunrise and sunset offsets) in a TheodolitePanel, and the
 * protection check box. In simulation mode the current parameter text shows the sunrise and
 * sunset times.
 */
public class AstronomicalClockPanel extends AbstractProtectionPanel {

	private static final long serialVersionUID = 1L;

	private TheodolitePanel fTheodolitePanel;

	public AstronomicalClockPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		fTheodolitePanel = new TheodolitePanel((AstronomicalClockParameter) parameterReference);
		addParameterPane(fTheodolitePanel);
	}

	public boolean checkChanged() {
		// The || stops early, so when the location part reports a change the inherited check is
		// skipped.
		return fTheodolitePanel.checkChanged() || super.checkChanged();
	}

	public boolean checkFieldContents() {
		// With &&, a failing location check returns false before the inherited fields are checked.
		return fTheodolitePanel.checkFieldContents() && super.checkFieldContents();
	}

	public void loadFieldContents() {
		super.loadFieldContents();
		// Inherited fields load first and the location last; storing runs in the opposite order,
		// location first.
		fTheodolitePanel.loadFieldContents();
	}

	public void storeFieldContents() {
		fTheodolitePanel.storeFieldContents();
		super.storeFieldContents();
	}
}
