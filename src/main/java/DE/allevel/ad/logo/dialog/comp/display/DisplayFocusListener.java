/*
 * Notified when a display's focus cell changes.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.util.EventListener;

public interface DisplayFocusListener extends EventListener {
	public void displayFocusPositionChanged(DisplayFocusEvent e);
}
