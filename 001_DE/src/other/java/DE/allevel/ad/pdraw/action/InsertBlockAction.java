package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

/**
 * Add a block to the drawing.
 * @see CH.ifa.draw.framework.Drawing
 */
public class InsertBlockAction
    extends UndoableAction
{
    //---------------------------------------------------------------------------------------
    //---instance variables------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    public Figure insertedFigure; //!< saves the constructed figure
    //---------------------------------------------------------------------------------------
    /**
     * Default Constructor
     */
    public InsertBlockAction()
    {
        super();
        // put token name from localizable StringName class
        putValue (SHORT_DESCRIPTION,
            Language.getStringNoTilde ("pdraw.standard.creation", "Creation"));
    }
    //---------------------------------------------------------------------------------------
    /**
     * make action done; i.e., insert the figure which depends upon the success
     * of the prepare action.
     */
    @Override
    public boolean doIt()
    {
        Drawing drawing = (LogoDrawing) ((LogoComfort) getOwner()).view().drawing();
        // The figure is inserted through its constraint. It was already snapped in prepareAction,
        // so it lands on the grid.
        insertedFigure.getConstraint().insert (drawing);
        // play sound if fun mode is on
        super.doIt();
        // The clip plays only in fun mode, after the insertion has succeeded.
        if (Global.fun)
        {
            SoundProxy.getInstance().getClip ("TransferOk.au").play ();
        }
        return true;
    }
    //---------------------------------------------------------------------------------------
    /**
     * snap the inserted figure to the grid of the view
     *
     * @return always true
     */
    @Override
    public boolean prepareAction()
    {
        LogoDrawingView view = (LogoDrawingView) ((LogoComfort) getOwner()).view();
        // apply snap vector
        insertedFigure.getConstraint().doMove (view.getSnapVector (insertedFigure));
        return true;
    }
    //---------------------------------------------------------------------------------------
    /**
     * this method must be called immediately after the ctor
     */
    public void setBlockFigure (BlockFigure blockFigure)
    {
        // Without this call insertedFigure stays null, and prepareAction, doIt, undoIt and
        // toString would throw NullPointerException.
        insertedFigure = blockFigure;
    }

    //---------------------------------------------------------------------------------------
    /**
     * string representation of the action
     */
    @Override
    public String toString()
    {
        // Shows which figure this action inserted.
        return super.toString() + ": " + insertedFigure;
    }
    //---------------------------------------------------------------------------------------
    /**
     * undo inserting a block figure, i.e. delete it
     */
    @Override
    public void undoIt()
    {
        DrawingView view = ((LogoComfort) getOwner()).view();
        // first clear selection to avoid problems when figure is deleted
        view.clearSelection();
        // Undo deletes the same figure instance that doIt inserted.
        insertedFigure.getConstraint().delete();
        // Repaints the area the deleted figure left.
        view.checkDamage();
    }
}
