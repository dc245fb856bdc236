/*
 * Builds the popup menu for a network diagram node once and, on each request, points the open
 * action at the drawing view of the device that owns the clicked diagram. The object passed in
 * must be a NetDiagramNodeInfo whose real user object is a LogoDrawing, and NetworkProject maps
 * that drawing back to its device. Cut and delete are disabled on every call.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.net.action.DeleteSingleDiagramAction;
import DE.allevel.ad.net.action.OpenNetDiagramAction;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.node.NetDiagramNodeInfo;
import DE.allevel.ad.pdraw.action.CutAction;
import DE.allevel.ad.pdraw.app.MenuInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import javax.swing.JPopupMenu;

/**
 * It will show the diagram menu.
 *
 */
public class NetDiagramNodeMenuInfo extends MenuInfo {
    public NetDiagramNodeMenuInfo(Editor editor) {
        super(editor);
    }

    @Override
    public JPopupMenu getPopupMenu(Object object) {
        if (fPopupMenu == null) {
            fPopupMenu = createPopupMenu();
        }

        // Both casts fail with ClassCastException if the node or its user object has another type.
        LogoDrawing drawing = (LogoDrawing) ((NetDiagramNodeInfo) object).getRealUserObject();
        LogoDevice device = (LogoDevice) NetworkProject.getInstance().getEthernetDevice(drawing);
        
        ActionFactory actionFactory = fEditor.getActionFactory();
        ((OpenNetDiagramAction) actionFactory
            .getAction(OpenNetDiagramAction.class.getName())).setView(
                                                                      device.getDrawingView());

        ((CutAction) actionFactory.getAction(CutAction.class.getName())).setEnabled(false);
        ((DeleteSingleDiagramAction) actionFactory
            .getAction(DeleteSingleDiagramAction.class.getName())).setEnabled(false);

        return fPopupMenu;
    }

    /**
     * Returns a new menu each time it is called. getPopupMenu keeps the first one, so the entries
     * below are set only once.
     */
    private JPopupMenu createPopupMenu() {
        LogoJPopupMenu menu = new LogoJPopupMenu();

        ActionFactory actionFactory = fEditor.getActionFactory();
        menu.add(actionFactory.getAction(OpenNetDiagramAction.class.getName()));

        menu.addSeparator();
        menu.add(actionFactory.getAction(CutAction.class.getName()));
        menu.add(actionFactory.getAction("DE.allevel.ad.net.action.CopyNetDiagramAction"));
        menu.add(actionFactory.getAction("DE.allevel.ad.net.action.PasteNetDiagramAction"));

        menu.addSeparator();
        menu.add(actionFactory.getAction(DeleteSingleDiagramAction.class.getName()));
        menu.add(actionFactory.getAction("DE.allevel.ad.net.action.RenameNetDiagramAction"));

        return menu;
    }

}
