/*
 * Callbacks that BorderPanel sends when it opens, closes or moves; the int constants are the event
 * types its dispatcher switches on to pick the callback.
 */
package DE.allevel.ad.logo.app.comp;

import java.util.EventListener;

public interface BorderPanelListener extends EventListener {

	public static final int BORDER_PANEL_OPENED = 1;
	public static final int BORDER_PANEL_CLOSED = 2;
	public static final int BORDER_PANEL_MOVED  = 3;
	
	public void borderPanelClosed(BorderPanel borderPanel);
	public void borderPanelOpened(BorderPanel borderPanel);
	public void borderPanelMoved (BorderPanel borderPanel);
	
}
