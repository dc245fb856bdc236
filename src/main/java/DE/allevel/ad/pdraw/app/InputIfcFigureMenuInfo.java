/*
 * Builds the popup menu for an input interface figure. The menu offers a jump to the remote block
 * when the connector's network block has a remote parameter in a wiring diagram. It adds a negate
 * entry when the connector allows it, then the connect entry and the default help.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.net.util.NetworkBlockUtil;
import DE.allevel.ad.pdraw.action.GotoRemoteBlockAction;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;

import javax.swing.JPopupMenu;

public class InputIfcFigureMenuInfo extends MenuInfo
{

    public InputIfcFigureMenuInfo(Editor editor)
    {
        super(editor);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public JPopupMenu getPopupMenu(Object object)
    {
        // The object is cast to BlockIfcFigure, so only such figures may be mapped to this menu.
        BlockIfcFigure fig = (BlockIfcFigure) object;

        BlockConnector blockConnector = fig.getBlockConnector();

        ActionFactory actionFactory = this.fEditor.getActionManager().getActionFactory();
        
        // A fresh menu is built on each call, so it reflects the connector's current state.
        fPopupMenu = new LogoJPopupMenu();
        
        this.checkGotoRemoteBlockAction(fPopupMenu, blockConnector);

        if (blockConnector.isNegatable())
        {
            fPopupMenu.add(actionFactory.getAction("NegateConnectorAction"));
        }

        fPopupMenu.add(actionFactory.getAction("ConnectInConnectorWithAction"));

        addDefaultHelp();
        
        return fPopupMenu;
    }
    
    /**
     * Adds the go-to-remote entry only for connectors owned by a network block. The entry is left
     * out when there is no remote parameter or its block is not in a wiring diagram.
     */
    private void checkGotoRemoteBlockAction(JPopupMenu popupMenu, BlockConnector blockConnector)
    {
        if (blockConnector.getOwner() instanceof INetworkBlock)
        {
            NetworkParameter np = ((INetworkBlock) blockConnector.getOwner()).getNetworkParameter();
            NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(np);
            NetworkParameter remotePara = wrapper.getRemoteNetworkParamter();
            if (remotePara == null || remotePara.getBlock().getWiringDiagram() == null)
            {
                return;
            }
            else {
                ActionFactory actionFactory = this.fEditor.getActionManager().getActionFactory();
                GotoRemoteBlockAction gotoRemote = (GotoRemoteBlockAction) actionFactory.getAction("GotoRemoteBlockAction");
                // The factory's shared action is retargeted to this block each time the menu is
                // built.
                gotoRemote.setBlock((INetworkBlock) blockConnector.getOwner());
                popupMenu.add(gotoRemote);
            }
        }
    }

}
