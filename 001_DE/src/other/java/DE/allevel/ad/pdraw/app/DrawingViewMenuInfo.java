/*
 * Builds one fixed context menu for the drawing view in the constructor and hands out that same
 * menu every time. The menu starts with the tool actions, including the editor's block tools, then
 * paste, select-all and undo, then go-to-block. Separators divide these three parts, and the
 * default help entries are appended last.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.action.BlockToolAction;

import javax.swing.JPopupMenu;

public class DrawingViewMenuInfo extends MenuInfo {

    public DrawingViewMenuInfo(Editor editor) {
        super(editor);
        /*
        * Create the Popup menu
        */
        fPopupMenu = new LogoJPopupMenu();
        // Actions come from the editor's factory, so they are the same objects the menus and tool
        // bars use.
        ActionFactory actionFactory = fEditor.getActionManager().getActionFactory();

        fPopupMenu.add(actionFactory.getAction("SelectionToolAction"));
        fPopupMenu.add(actionFactory.getAction("ConnectionToolAction"));

        // The editor must be a LogoComfort, or this cast throws ClassCastException; the number of
        // block tool entries equals the length of its array.
        LogoComfort logoComfort = (LogoComfort) fEditor;
        BlockToolAction tools[] = logoComfort.getBlockToolActions();
        for (int i = 0; i < tools.length; i++)
            fPopupMenu.add(tools[i]);

        fPopupMenu.add(actionFactory.getAction("ConnectedTextToolAction"));
        fPopupMenu.add(actionFactory.getAction("CutConnectToolAction"));
        fPopupMenu.add(actionFactory.getAction("SimulationToolAction"));
        fPopupMenu.add(actionFactory.getAction("OnlineTestToolAction"));

        fPopupMenu.addSeparator();

        fPopupMenu.add(actionFactory.getAction("PasteAction"));
        fPopupMenu.add(actionFactory.getAction("MarkAllFiguresAction"));
        fPopupMenu.add(actionFactory.getAction("UndoAction"));

        fPopupMenu.addSeparator();

        fPopupMenu.add(actionFactory.getAction("GotoBlockAction"));

        // The help entries come from the MenuInfo base class and are added after every other
        // entry.
        addDefaultHelp();
    }

    /**
     * The argument is ignored; every call returns the menu built in the constructor.
     */
    public JPopupMenu getPopupMenu(Object o) {
        return fPopupMenu;
    }
}
