/*
 * Builds a popup menu for the MDI manager with close and close-all entries. The save entries are
 * added only when the "Diagrams" tab is active at construction time.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;

import javax.swing.JPopupMenu;

public class MDIManagerMenuInfo extends MenuInfo
{

	public MDIManagerMenuInfo(Editor editor) {
		super(editor);
		fPopupMenu = new LogoJPopupMenu();

        ActionFactory actionFactory = editor.getActionManager().getActionFactory();
        
        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.CloseAction"));
        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.CloseAllAction"));
        
        // The tab is checked once here, so a menu built while another tab was active never gains
        // the save entries.
        if ("Diagrams".equals(Application.getInstance().getActiveTabName()))
        {
            fPopupMenu.add(actionFactory.getAction("SaveDrawingAction"));
            fPopupMenu.add(actionFactory.getAction("SaveDrawingAsAction"));
        }
        
	}

	@Override
	public JPopupMenu getPopupMenu(Object object)
	{
	    // The same menu is returned whatever object was clicked.
	    return fPopupMenu;
	}

}
