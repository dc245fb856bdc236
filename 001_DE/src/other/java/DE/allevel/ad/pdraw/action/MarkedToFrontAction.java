/*
 * Brings the selected figures to the front of the drawing as an undoable step. prepareAction
 * stores the selection in reversed z order in selectedFigures. doIt takes those figures in turn;
 * it notes each one's current index in the parallel indicesOfFigures, then brings the figure to
 * front. undoIt goes through both vectors backwards and sets every figure to its noted index.
 * prepareAction must run before doIt and doIt before undoIt, as each works on the vectors the
 * previous one filled.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.ReverseFigureEnumerator;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  Implements the sending to front action
 */
public class MarkedToFrontAction
    extends	UndoableAction
{
    //---------------------------------------------------------------------------------------
    //---instance variables------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    protected Vector selectedFigures = new Vector();
    /**
     * Holds one Integer per entry of selectedFigures, at the same position, taken just before that
     * figure was moved.
     */
    protected Vector indicesOfFigures = new Vector();
    //---------------------------------------------------------------------------------------
    //--Constructor-------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    public MarkedToFrontAction ()
    {
        super();
        putValue (NAME, "Marked to front");
        putValue ("textKey", "edit.marktofront");
        putValue (
            SMALL_ICON,
            getPlaceholder());
        // put token name from localizable StringName class
        putValue (
            SHORT_DESCRIPTION, 
            Language.getStringNoTilde ("edit.marktofront", "markedToBack"));
    }
    //---------------------------------------------------------------------------------------
    //------doIt--------------------------------------------------------------------doIt------
    //---------------------------------------------------------------------------------------
    @Override
    public boolean doIt()
    {
        DrawingView view = ((LogoComfort) getOwner()).view();
        LogoDrawing drawing = (LogoDrawing) view.drawing();
        Figure f = null;
        // Emptied on every doIt so that on a repeat position i again matches selectedFigures.
        indicesOfFigures.removeAllElements();
        Enumeration selectedFiguresEnumeration = selectedFigures.elements();
        while (selectedFiguresEnumeration.hasMoreElements())
        {
            f = (Figure) selectedFiguresEnumeration.nextElement();
            // Recorded before bringToFront, after any earlier figure of this loop has already
            // moved.
            indicesOfFigures.add
                (new Integer(drawing.getIndexOfFigure(f)));
            drawing.bringToFront(f);
        }
        super.doIt();
        return true;
    }
    //---------------------------------------------------------------------------------------
    //------prepareAction----------------------------------------------prepareAction----------
    //---------------------------------------------------------------------------------------
    @Override
    public boolean prepareAction()
    {
        DrawingView view = ((LogoComfort) getOwner()).view();
        // invert z-order to ensure correct reinsertion
        FigureEnumeration k = new ReverseFigureEnumerator
            (view.selectionZOrdered());
        // Cleared after the enumerator is built and before filling, so only the current selection
        // is kept.
        selectedFigures.removeAllElements();
        while (k.hasMoreElements())
        {
            selectedFigures.add(k.nextElement());
        }
        return true;
    }

    //---------------------------------------------------------------------------------------
    //------undoIt--------------------------------------------------------------------undoIt--
    //---------------------------------------------------------------------------------------
    @Override
    public void undoIt()
    {
        DrawingView view = ((LogoComfort) getOwner()).view();
        LogoDrawing drawing = (LogoDrawing) view.drawing();
        // Backwards order undoes the moves last to first: with A at 1 and B at 3, doIt records B
        // as 3 and then A as 1, and undo sets A to 1 before B to 3, so each index is applied to
        // the stacking it was read from.
        for (int i = selectedFigures.size()-1; i >= 0 ; i--)
            drawing.setIndexOfFigure
                ((Figure) selectedFigures.elementAt(i),
                 (Integer) indicesOfFigures.elementAt(i));
        // synchronize selection
        view.checkDamage();
    }
}
