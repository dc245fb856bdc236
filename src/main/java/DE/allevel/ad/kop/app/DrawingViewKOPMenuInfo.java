/*
 * Builds the right-click menu for the ladder drawing view once, in the constructor. The menu lists
 * the selection and connection tools, then every block tool from the editor, then the text,
 * cut-connect and simulation tools. Paste, mark-all and undo follow, then go-to-block and the
 * default help entries. getPopupMenu returns that same menu whatever object it is given.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.action.BlockToolAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.MenuInfo;

import javax.swing.JPopupMenu;

public class DrawingViewKOPMenuInfo extends MenuInfo {

    public DrawingViewKOPMenuInfo(Editor editor) {
        super(editor);

        fPopupMenu = new LogoJPopupMenu();
        ActionFactory aF = fEditor.getActionManager().getActionFactory();

        fPopupMenu.add(aF.getAction("SelectionToolAction"));
        fPopupMenu.add(aF.getAction("ConnectionToolAction"));
        // The editor must be a LogoComfort for its block tool actions to be listed.
        BlockToolAction[] actions = ((LogoComfort) fEditor).getBlockToolActions();
        for (int i = 0; i < actions.length; i++){
            fPopupMenu.add(actions[i]);
        }
        fPopupMenu.add(aF.getAction("ConnectedTextToolAction"));
        fPopupMenu.add(aF.getAction("CutConnectToolAction"));
        fPopupMenu.add(aF.getAction("SimulationToolAction"));
        
        fPopupMenu.addSeparator();
        fPopupMenu.add(aF.getAction("PasteAction"));
        fPopupMenu.add(aF.getAction("MarkAllFiguresAction"));
        fPopupMenu.add(aF.getAction("UndoAction"));
        fPopupMenu.addSeparator();
        fPopupMenu.add(aF.getAction("GotoBlockAction"));

        addDefaultHelp();
    }

    @Override
    public JPopupMenu getPopupMenu(Object obj) {
        return fPopupMenu;
    }

}
