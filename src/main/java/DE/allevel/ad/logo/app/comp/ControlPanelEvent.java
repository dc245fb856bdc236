package DE.allevel.ad.logo.app.comp;

import java.util.EventObject;

/**
 * Event fuer das Betaetigen eines Buttons.
 */
public class ControlPanelEvent extends EventObject {
	/**
	 * Stays 0 after the one-argument constructor until setButtonId is called.
	 */
	protected int fButtonId;

	/**
	 * Konstruktor.
	 * 
	 * @param source
	 *            die Komponente.
	 */
	public ControlPanelEvent(Object source) {
		super(source);
	}

	/**
	 * Konstruktor.
	 * 
	 * @param source
	 *            die Komponente
	 * @param buttonId
	 */
	public ControlPanelEvent(Object source, int buttonId) {
		super(source);
		fButtonId = buttonId;
	}

	/**
	 * @return Returns the buttonId.
	 */
	public int getButtonId() {
		return fButtonId;
	}

	/**
	 * @param buttonId
	 *            The buttonId to set.
	 */
	public void setButtonId(int buttonId) {
		fButtonId = buttonId;
	}
}
