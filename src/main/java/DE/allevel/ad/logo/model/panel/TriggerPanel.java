package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

/**
 * Adds nothing to FrequencyPanel. Triggers get their own panel type that shows the same fields.
 */
public class TriggerPanel extends FrequencyPanel {
 	/** Konstruktor
	 * @param panels Verweis auf Liste aller Panel
	 * @param parameterReference Verweis auf Referenz auf den Parameter, der bearbeitet werden soll
	 * @param simulationMode Gibt an, ob das Panel im Simulationsmodus benutzt wird
	 */
	public TriggerPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
	}
}
