/*
 * Event listener with one callback that receives a View.
 */
package DE.allevel.ad.logo.app;

import java.util.EventListener;

/**
 * Interface IViewLoadedListener
 */
public interface IViewLoadedListener extends EventListener {
	
	public void fillDrawingView(View view);
}
