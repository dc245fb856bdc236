package DE.allevel.ad.logo.app.comp;

import java.util.EventListener;

/**
 * Listener der auf Button-Aktionen auf einem Panel reagiert.
 */

public interface ControlPanelListener extends EventListener {

	/**
	 * Ein Button auf dem Panel wurde gedrueckt.
	 * 
	 * @param event
	 *            das Ereignis, das diesen Aufruf ausgeloest hat.
	 */
	public void controlPanelButtonPressed(ControlPanelEvent event);
}
