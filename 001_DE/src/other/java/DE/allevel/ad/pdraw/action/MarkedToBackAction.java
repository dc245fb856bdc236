/*
 * Moves the selected figures to the back of the drawing as an undoable step and can restore their
 * former stacking. prepareAction copies the selection in reversed z order into selectedFigures.
 * doIt walks that list; for each figure it records the current index in the parallel
 * indicesOfFigures, then sends the figure to back. undoIt walks both lists from the end, putting
 * each figure back at its recorded index. Calls must come as prepareAction, doIt, undoIt, since
 * each reads what the one before filled.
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
 *  Implements the sending to back action
 */
public class MarkedToBackAction
    extends	UndoableAction
{
    //---------------------------------------------------------------------------------------
    //---instance variables------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    protected Vector selectedFigures = new Vector();
    /**
     * Entry i is the index figure i of selectedFigures had right before doIt moved it.
     */
    protected Vector indicesOfFigures = new Vector();
    //---------------------------------------------------------------------------------------
    //--Constructor-------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    public MarkedToBackAction ()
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
            Language.getStringNoTilde ("edit.marktoback", "markedToBack"));
    }
    //---------------------------------------------------------------------------------------
    //------doIt--------------------------------------------------------------------doIt------
    //---------------------------------------------------------------------------------------
    @Override
    public 	boolean doIt()
    {
        super.doIt();
        DrawingView view = ((LogoComfort) getOwner()).view();
        LogoDrawing drawing = (LogoDrawing) view.drawing();
        Figure f = null;
        // Cleared each time so a repeated doIt records fresh indices instead of appending, which
        // would break the pairing with selectedFigures.
        indicesOfFigures.removeAllElements();
        Enumeration selectedFiguresEnumeration = selectedFigures.elements();
        while (selectedFiguresEnumeration.hasMoreElements())
        {
            f = (Figure) selectedFiguresEnumeration.nextElement();
            // Read after the earlier figures of this loop have already moved, so it describes that
            // intermediate stacking; this is why undo runs in reverse.
            indicesOfFigures.add
                (new Integer(drawing.getIndexOfFigure(f)));
            drawing.sendToBack(f);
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
        // Emptied first so only the current selection is moved.
        selectedFigures.removeAllElements();
        // inverted z-selection ensures correct reinsertion
        FigureEnumeration k = new ReverseFigureEnumerator
            (view.selectionZOrdered());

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
        // Example: A at index 1, B at 3, so the list is B, A; doIt records 3 for B, then 2 for A
        // once B sits at the back, and undo restores A before B, each into the stacking its index
        // was read from.
        for (int i = selectedFigures.size()-1; i >= 0 ; i--)
            drawing.setIndexOfFigure
                ((Figure) selectedFigures.elementAt(i),
                 (Integer) indicesOfFigures.elementAt(i));
        // synchronize selection
        view.checkDamage();
    }
}
