/*
 * Rebuilds the popup for an input connector on every request, so the entries always match the
 * clicked connector. The object passed in must be a BlockIfcFigure, and its BlockConnector decides
 * the entries. A go-to-remote entry may come first, then the negate entry for negatable
 * connectors, then connect-with, which is always present, and then the default help.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.pdraw.action.GotoRemoteBlockAction;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;

import javax.swing.JPopupMenu;

/**
 * Popup menu for input connector figures.
 */
public class InputIfcFigureMenuInfo extends MenuInfo {

    public InputIfcFigureMenuInfo(Editor editor) {
        super(editor);
    }

    public JPopupMenu getPopupMenu(Object fFigure) {

        BlockConnector blockConnector = ((BlockIfcFigure) fFigure).getBlockConnector();

        ActionFactory af = fEditor.getActionManager().getActionFactory();

        fPopupMenu = new LogoJPopupMenu();

        checkGotoRemoteBlockAction(fPopupMenu, blockConnector);

        if (blockConnector.isNegatable()) {
            fPopupMenu.add(af.getAction("NegateConnectorAction"));
        }
        fPopupMenu.add(af.getAction("ConnectInConnectorWithAction"));

        addDefaultHelp();
        return fPopupMenu;
    }

    /**
     * Adds the entry only when the connector's owner is a network block whose network parameter
     * has a remote parameter whose block belongs to a wiring diagram. The factory's
     * GotoRemoteBlockAction is pointed at this block before it is added, so its target is the
     * block from the most recent menu.
     */
    private void checkGotoRemoteBlockAction(JPopupMenu _Menu, BlockConnector blockConnector) {
        if (blockConnector.getOwner() instanceof INetworkBlock) {
            NetworkParameter np = ((INetworkBlock) blockConnector.getOwner()).getNetworkParameter();
            if (np.getRemoteNetworkParamter() == null || np.getRemoteNetworkParamter().getBlock().getWiringDiagram() == null) {
                return;
            }
            ActionFactory af = fEditor.getActionManager().getActionFactory();
            GotoRemoteBlockAction gotoRemote = (GotoRemoteBlockAction) af.getAction("GotoRemoteBlockAction");
            gotoRemote.setBlock((INetworkBlock) blockConnector.getOwner());
            _Menu.add(gotoRemote);
        }
    }

}
