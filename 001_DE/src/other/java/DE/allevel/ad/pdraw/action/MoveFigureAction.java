/*
 * Moves one figure by a stored offset as an undoable step, using the figure's constraint for the
 * move. setFigure and setMoveVector must both be called before doIt or undoIt, as both use these
 * fields. undoIt moves the figure by the negated offset, so a move of (5, -3) is undone by a move
 * of (-5, 3). prepareAction has no checks and always returns true.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;

/**
 *  Implements the move figure action
 */
public class MoveFigureAction
    extends UndoableAction
{
    //---------------------------------------------------------------------------------------
    //---instance variables------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    protected Dimension moveVector;
    protected Figure figure; //!< figure which is moved
    protected int     zoom;

    //------------------------------------------------------------------------------------ctor
    /**
     * Default Constructor
     */
    public MoveFigureAction()
    {
        super();
        putValue (NAME, "Marked to back");
        putValue ("textKey", "edit.marktoback");
        putValue (
            SMALL_ICON,
            getPlaceholder());
    	// put token name from localizable StringName class
        putValue (
            SHORT_DESCRIPTION, 
            Language.getStringNoTilde ("pdraw.standard.move", "Move"));
    }

    //---------------------------------------------------------------------------------------
    //------doIt-----------------------------------------------------------------------doIt--
    //---------------------------------------------------------------------------------------
    /**
     * move the figure
     */
    @Override
    public boolean doIt()
    {
        // get view
        LogoDrawingView view = (LogoDrawingView) ((LogoComfort) getOwner()).view();
        // The offset is applied as given, relative to the figure's current position.
        figure.getConstraint().move (moveVector);
        return true;
    }
    //---------------------------------------------------------------------------------------
    //------prepareAction----------------------------------------------prepareAction-------
    //---------------------------------------------------------------------------------------
    /**
     * nothing to prepare
     * @return always true
     */
    @Override
    public boolean prepareAction()
    {
        // Nothing is validated, so a zero offset still counts as a successful action.
        return true;
    }
    //---------------------------------------------------------------------------------------
    /**
     * set the move figure
     */
    public void setFigure (Figure f)
    {
        // A null figure makes doIt and undoIt throw a NullPointerException.
        figure = f;
    }
    //---------------------------------------------------------------------------------------
    /**
     * set the move amount
     */
    public void setMoveVector (Dimension moveAmount)
    {
        // Only the reference is kept, so changing this Dimension afterwards changes the offset
        // both doIt and undoIt use.
        moveVector = moveAmount;
    }
    //---------------------------------------------------------------------------------------
    //------undoIt--------------------------------------------------------------------undoIt-
    //---------------------------------------------------------------------------------------
    @Override
    public void undoIt()
    {
        LogoDrawingView view = (LogoDrawingView)((LogoComfort) getOwner()).view();
        //moving back to old position
        figure.getConstraint().move (new Dimension (-moveVector.width, -moveVector.height));
    }
}
