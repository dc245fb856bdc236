/*
 * Listener callback for when an interpreter cycle finishes, passing a change flag.
 */
package DE.allevel.ad.logo.model;

import java.util.EventListener;

public interface InterpreterListener extends EventListener {

	public void interpreterCycleFinished(boolean somethingChanged);
}
