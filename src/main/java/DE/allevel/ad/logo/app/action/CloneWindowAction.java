/*
 * Opens a second window on the active document. It clones the view of the active top-level view's
 * editor and registers the clone with the active MDI manager.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

public class CloneWindowAction extends LogoAction {

	public CloneWindowAction() {
		super();
		putValue( NAME, "cloneWindow" );
		putValue( "textKey", "window.clone" );
		putValue( SMALL_ICON, getPlaceholder() );
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		cloneWindow();
		// Always reports success.
		return true;
	}

	public void cloneWindow() {
		
		final View v = (View)Application.getInstance().
			getActiveMDIManager().getActiveTopLevelView().getEditor().getView().clone();

		// A new LogoComfort gets a fresh document first, then the cloned view as its active view.
		LogoComfort comfort = new LogoComfort();
		comfort.newDocument();
		comfort.setActiveView( (LogoDrawingView) v);
		
		Application.getInstance().getActiveMDIManager().addView( v );
	}
}
