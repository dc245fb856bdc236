package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;

import javax.swing.JPopupMenu;

/**
 *  Provides popup-menu for interaction elements.
 */
public class InputIfcFigureMenuInfo extends MenuInfo {

    public InputIfcFigureMenuInfo(Editor editor) {
        super(editor);
    }

    /** This method is used to get the popupmenu for the given object.
     * @param obj the object the popupmenu should be retrieved for.
     * @return the popupmenu for the given object
     */
    public JPopupMenu getPopupMenu(Object obj) {
        // obj must be a BlockIfcFigure, otherwise ClassCastException.
        BlockConnector conn = ((BlockIfcFigure) obj).getBlockConnector();
        ActionFactory af = fEditor.getActionManager().getActionFactory();

        // Rebuilt on every call because the negate entry depends on the clicked connector.
        fPopupMenu = new LogoJPopupMenu();
        if (conn.isNegatable()) {
            fPopupMenu.add(af.getAction("NegateConnectorAction"));
        }
        fPopupMenu.add(af.getAction("ConnectInConnectorWithAction"));

        // Must follow the assignment above, since help is appended to the current fPopupMenu.
        addDefaultHelp();

        return fPopupMenu;
    }

}
