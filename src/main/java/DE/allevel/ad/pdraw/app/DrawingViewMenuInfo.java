/*
 * Builds the popup for the drawing view once: the tool actions, including the editor's block
 * tools, then paste, select-all, undo and go-to-block, then help. Only the paste entry's enabled
 * state changes per request, set from the clipboard's content type.
 */
package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.util.Clipboard;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.action.BlockToolAction;
import DE.allevel.ad.pdraw.action.PasteAction;

import javax.swing.JPopupMenu;

/**
 * PopupMenu for DrawingView
 */
public class DrawingViewMenuInfo extends MenuInfo {

    private PasteAction pastAction;

    public DrawingViewMenuInfo(Editor editor) {
        super(editor);
        fPopupMenu = new LogoJPopupMenu();

        ActionFactory af = fEditor.getActionManager().getActionFactory();

        fPopupMenu.add(af.getAction("SelectionToolAction"));
        fPopupMenu.add(af.getAction("ConnectionToolAction"));

        // The cast requires the editor to be a LogoComfort. Its block tool actions are added in
        // array order, between the connection tool and the connected text tool.
        BlockToolAction[] blockTools = ((LogoComfort) fEditor).getBlockToolActions();
        for (int i = 0; i < blockTools.length; i++) {
            fPopupMenu.add(blockTools[i]);
        }
        fPopupMenu.add(af.getAction("ConnectedTextToolAction"));
        fPopupMenu.add(af.getAction("CutConnectToolAction"));
        fPopupMenu.add(af.getAction("SimulationToolAction"));
        fPopupMenu.add(af.getAction("OnlineTestToolAction"));
        fPopupMenu.addSeparator();
        // Kept in a field so getPopupMenu can enable or disable it on every request.
        pastAction = (PasteAction) af.getAction("PasteAction");
        fPopupMenu.add(pastAction);
        fPopupMenu.add(af.getAction("MarkAllFiguresAction"));
        fPopupMenu.add(af.getAction("UndoAction"));
        fPopupMenu.addSeparator();
        fPopupMenu.add(af.getAction("GotoBlockAction"));

        addDefaultHelp();

    }

    public JPopupMenu getPopupMenu(Object fFigure) {
        pastAction.setEnabled(checkClipBoard());
        return fPopupMenu;
    }

    /**
     * True only when the clipboard's content type equals "FBS". The null test comes first, so
     * equals is never called on a null type; a null type yields false.
     */
    public boolean checkClipBoard() {
        return null != Clipboard.getClipboard().getContentType() && Clipboard.getClipboard().getContentType().equals("FBS");
    }


}
