/*
 * Opens a comparison dialog over a snapshot of the application's open MDI views and leaves the
 * undo history intact.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.ComparatorPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.util.ArrayList;
import java.util.List;

/**
 * This opens a ComparatorPanel in a non modal dialog.
 * 
 */
public class CompareWiringDiagramAction extends LogoAction {

	/**
	 * Constructor.
	 */
	public CompareWiringDiagramAction() {
		putValue("Name", "compareWd");
		putValue("textKey", "file.compare");
	}

	/**
	 * @see DE.allevel.ad.logo.app.action.LogoAction#destroysUndo()
	 */
	public boolean destroysUndo() {
		return false;
	}

	/**
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		LogoComfort editor = (LogoComfort) getOwner();

			// Copied into a new list, so the panel keeps a fixed set of views even if views open
			// or close later.
			List views = new ArrayList(Application.getInstance().getMdiManager().getViews());
			ComparatorPanel panel = new ComparatorPanel(editor, views);

			SplittedDlg dialog = SplittedDlg.create(((LogoComfort) getOwner()).getApplicationSurface().getWindow(), panel, 40);
		
		dialog.setModal(false);
		dialog.show(); //open non modal dialog here
		// Always returns false. show does not block here because the dialog was made non-modal.
		return false;

	}

}
