/*
 * Builds the block popup once in the constructor and reuses it. Each getPopupMenu call sets the
 * help ID from the clicked block and reconfigures the remote parameter change action for that
 * block. The object passed in must be a BlockFigure.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.udf.UDFBlock;

import javax.swing.JPopupMenu;

/**
 * Popup menu for block figures.
 */
public class BlockMenuInfo extends MenuInfo {

    /**
     * Kept in a field so getPopupMenu can reconfigure this one menu entry on each request.
     */
    LogoAction fRemoteChangeParamAction = null;

    public BlockMenuInfo(Editor editor, boolean isMacroBlock) {
        super(editor);
        fPopupMenu = new LogoJPopupMenu();
        ActionFactory af = editor.getActionManager().getActionFactory();
        fPopupMenu.add(af.getAction("EditBlockPropertiesAction"));
        fRemoteChangeParamAction = af.getAction("RemoteChangeParamAction");
        fPopupMenu.add(fRemoteChangeParamAction);
        fPopupMenu.addSeparator();
        fPopupMenu.add(af.getAction("CutAction"));
        fPopupMenu.add(af.getAction("CopyAction"));
        fPopupMenu.add(af.getAction("DeleteFiguresAction"));
        fPopupMenu.addSeparator();
        // The macro flag adds the two UDF entries and an extra separator before select-all.
        // createDefaultPopupMenuAllocation passes true only for UDFBlockFigure.
        if (isMacroBlock) {
            fPopupMenu.add(af.getAction("NewDrawingFromUDFAction"));
            fPopupMenu.add(af.getAction("UpdateUDFAction"));
            fPopupMenu.addSeparator();
        }
        fPopupMenu.add(af.getAction("MarkAllFiguresAction"));
        addHelp(getHelpAction());
    }

    public JPopupMenu getPopupMenu(Object fFigure) {
        Block block = ((BlockFigure) fFigure).getBlock();
        getHelpAction().setHelpID(block.getHelpIDString());
        Hardware hw = block.getWiringDiagram().getHardware();
        // All three conditions must hold: the hardware supports "SupportParamSync", the block is a
        // SpecialBlock or UDFBlock, and it is not a MessageBlock. A MessageBlock that is also a
        // SpecialBlock therefore falls to the else branch.
        if (hw.supports("SupportParamSync") &&
                (block instanceof SpecialBlock
                    || block instanceof UDFBlock)
                && !(block instanceof MessageBlock)) {

            // The context is the class of the editor's current tool, or Object.class for editors
            // that are not LogoComfort.
            if (fEditor instanceof LogoComfort) {
                fRemoteChangeParamAction.changeContext(((LogoComfort) fEditor).tool().getClass());
            } else {
                fRemoteChangeParamAction.changeContext(Object.class);
            }
        } else {
            // Both flags are cleared, so the shared action stays off in its current context.
            fRemoteChangeParamAction.setActivated(false);
            fRemoteChangeParamAction.setActivatedInCurrentContext(false);
        }
        return fPopupMenu;
    }

}
