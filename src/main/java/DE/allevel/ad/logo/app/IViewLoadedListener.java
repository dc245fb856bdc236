/*
 * Listener that an Editor accepts through setViewLoadedListener; it receives a View to fill.
 */
package DE.allevel.ad.logo.app;

import java.util.EventListener;

public interface IViewLoadedListener extends EventListener {
    public void fillDrawingView(View view);
}
