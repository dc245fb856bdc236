/*
 * Closes the view returned by getDrawingView, using a device-view closer in project model and a
 * diagram-view closer otherwise.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.persistance.DeviceViewCloser;
import DE.allevel.ad.logo.app.persistance.DiagramViewCloser;
import DE.allevel.ad.logo.app.persistance.ViewCloser;
import DE.allevel.ad.logo.util.Global;

/**
 * Close the Topmost View
 */
public class CloseAction extends LogoAction {

	public CloseAction() {
		super();
		// NAME is a fixed German label; textKey and defaultText both hold the same language key.
		putValue(NAME, "Schlie\u00dfen" );
		putValue("textKey", "file.diagram.close");
		putValue("defaultText", "file.diagram.close");
		putValue(LogoAction.SMALL_ICON, Global.getIcon("Close.png"));
	}

	public boolean doIt() {

		View view = null;
		view = getDrawingView();

        ViewCloser<View> viewCloser = (Application.getInstance().isProjectModel())
                ? new DeviceViewCloser<>()
                : new DiagramViewCloser<>();

		// Success is reported only when the closer returns 0.
		return ( viewCloser.close(view) == 0 );
	}
}
