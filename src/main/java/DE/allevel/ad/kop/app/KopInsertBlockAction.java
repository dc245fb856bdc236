/*
 * Opens the properties dialog right after a contact block with a LadderDiagramParameter has been
 * inserted into a ladder drawing. Failed inserts, non-block figures and other blocks lead to no
 * further work here, and the parent's postAction is not called.
 */
package DE.allevel.ad.kop.app;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.kop.model.LadderDiagramParameter;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.pdraw.action.InsertBlockAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;

import java.util.Vector;

/**
 * Augments InsertBlockAction with immediate KOP-form block name dialogue
 * @see DE.allevel.ad.kop.model.LadderDiagramParameter
 */
public class KopInsertBlockAction extends InsertBlockAction {

    public void postAction(boolean actionExecuted) {

        LogoComfort logoComfort = (LogoComfort) getOwner();
        // insertedFigure is the inherited field holding the new figure; only block figures are
        // handled.
        if (actionExecuted && insertedFigure instanceof BlockFigure) {

            DrawingView view = logoComfort.view();

            BlockFigure bF = (BlockFigure) insertedFigure;
            Vector v = new Vector();

            Block block = bF.getBlock();

            // immediately after inserting a Contact block, the block name dialogue comes up
            if (!(block instanceof ContactBlock)) return;

            Parameter par = block.getParameter();
            if (par != null) {

                v.addElement(par);
                if (par instanceof LadderDiagramParameter) {

                    // register as block name changed listener
                    block.addBlockNameChangedListener(bF);
                    // Clearing and then adding makes the new figure the only selection when the
                    // edit-properties action is invoked.
                    view.clearSelection();
                    view.addToSelection(insertedFigure);
                    LogoAction editBlockPropertiesAction = logoComfort.getActionFactory().getAction("EditBlockPropertiesAction");
                    logoComfort.getActionManager().invokeAction(editBlockPropertiesAction);
                }
            }
        }
    }
}
