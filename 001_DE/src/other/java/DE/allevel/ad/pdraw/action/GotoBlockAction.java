/*
 * Lets the user pick a block of the wiring diagram in a dialog, then scrolls the drawing view to
 * that block's figure and makes it the only selected figure. prepareAction builds the selection
 * panel and its dialog on the first call and reuses them later, refreshing the block list each
 * time. It registers this action as the panel's listener only around the show() call, and
 * afterwards stores the panel's selected block in fBlock. doIt reads fBlock, and selectionGained
 * handles each panel selection change in that span; both look up the block's figure, scroll to it,
 * select it and repaint.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.BlockSelectionPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Vector;

import javax.swing.JFrame;

/**
 *  Implements the go to block action with drawing
 */
public class GotoBlockAction
    extends LogoAction
    implements BlockSelectionPanel.BlockSelectionListener
{
    //---------------------------------------------------------------------------------------
    //---instance variables----------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    protected BlockSelectionPanel blockSelectionPanel;
    /**
     * Built on the first prepareAction and kept for later calls; while it is null,
     * blockSelectionPanel has not been created either.
     */
    protected SplittedDlg gotoBlockDialog;
    /**
     * Block the panel reported once show() last returned; doIt reads it, so prepareAction must run
     * first.
     */
    protected Block       fBlock;

    //---------------------------------------------------------------------------------------
    //---Constructor---------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    /**
     *  default constructor
     */
    public GotoBlockAction()
    {
        super();
        putValue (NAME, "edit.gotoBlock");
        putValue ("textKey", "edit.gotoBlock");
        putValue (
            SMALL_ICON,
            Global.getIcon( "Goto.gif"));
    }

    //---------------------------------------------------------------------------------------
    /**
     * get block number and type from a dialog
     * override default implementation
     */
    @Override
    public boolean prepareAction()
    {
        LogoDrawing drawing = (LogoDrawing) ((LogoComfort) getOwner()).drawing();
        // Read anew on each call so the reused panel lists the blocks the diagram holds now.
        Vector blockVector  = drawing.getWiringDiagram().getBlocks();
        if (gotoBlockDialog == null)
        {
            blockSelectionPanel = new BlockSelectionPanel (blockVector, drawing);
            gotoBlockDialog = SplittedDlg.create(
                (JFrame) ((LogoComfort) getOwner()).getWindow(),
                blockSelectionPanel,
                11);
        }
        blockSelectionPanel.setBlocks (blockVector);
        gotoBlockDialog.requestFocus();
        blockSelectionPanel.requestFocus();
        blockSelectionPanel.setFocus();
        blockSelectionPanel.addBlockSelectionListener (this);
        gotoBlockDialog.show();
        // Removed right after show() returns; because the panel is reused, leaving it registered
        // would add this action a second time on the next call and each selection change would be
        // handled twice.
        blockSelectionPanel.removeBlockSelectionListener (this);
        fBlock = blockSelectionPanel.getSelectedBlock();
        // Returns true whatever was picked; a block without a figure makes doIt return false
        // instead.
        return true;
    }

    //---------------------------------------------------------------------------------------
    /**
     * override default implementation
     */
    @Override
    public boolean doIt()
    {
        // get view
        LogoDrawingView view = getDrawingView();
        LogoDrawing drawing = (LogoDrawing) ((LogoComfort) getOwner()).drawing();
        // figure of block
        BlockFigure blockFigure =
            ((LogoDrawing) ((LogoComfort) getOwner()).drawing()).getBlockFigure (fBlock);
        // return, if no figure is found
        if (blockFigure == null)
        {
            return false;
        }
        // scroll to block figure
        view.scrollToFigure (blockFigure);

        // do the select
        view.clearSelection();
        // Clearing first leaves the block as the only selected figure.
        view.addToSelection (blockFigure);
        view.checkDamage();
        return true;
    }

    //---------------------------------------------------------------------------------------
    /**
     * method called when block selection changed
     */
    public void selectionGained (Block aBlock)
    {
        // get view
        LogoDrawingView view = getDrawingView();
        // figure of block
        BlockFigure blockFigure =
            ((LogoDrawing) view.drawing()).getBlockFigure (blockSelectionPanel.getSelectedBlock());
        // return, if no figure is found
        if (blockFigure == null)
        {
            // Uses the panel's current selection rather than the aBlock argument; a block with no
            // figure leaves view and selection unchanged.
            return;
        }
        // scroll to block figure
        view.scrollToFigure (blockFigure);

        view.clearSelection();
        view.addToSelection (blockFigure);
        view.checkDamage();
    }

    //---------------------------------------------------------------------------------------
    /**
     * method called when block selection changed
     */
    public void selectionLost (Block aBlock)
    {
    }
}
