/*
 * Notified when a display's selection range changes.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.util.EventListener;

public interface DisplaySelectionListener extends EventListener {
	public void displaySelectionChanged(DisplaySelectionEvent e);
}
