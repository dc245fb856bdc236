package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * If only one cutConnectFigure is selected, scroll view to its partner.
 */
public class GotoPartnerLabelAction extends LogoAction
{
    //---------------------------------------------------------------------------------------
    /**
     * default constructor
     */
    public GotoPartnerLabelAction()
    {
        super();
        putValue (NAME, "edit.gotoPartnerLabel");
        putValue ("textKey", "edit.gotoPartnerLabel");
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

        // if selection is empty or not unique return
        if (view.selection().isEmpty() || view.selection().size() > 1)
            return false;

        // get unique selected element
        Figure selected = (Figure) view.selection().elementAt(0);
        // Only a CutConnectFigure has a partner, so any other single selection does nothing.
        if       (!(selected instanceof CutConnectFigure))
            return false;
        
        CutConnectFigure partner = ((CutConnectFigure)selected).getPartner();

        // if no partner, return
        if (partner == null)
            return false;
            
        // get the smallest rectangle containing the partner 
        Rectangle view1 = partner.displayBox();
        // enlarge this rectangle by half of view dim
        Dimension dim = view.getParent().getParent().getSize();
        // Adds half the size of the view's grandparent on every side. A 40x20 box in an 800x600
        // area grows by 400 and 300 each way, to 840x620. Scrolling that into view brings the
        // partner near the middle.
        view1.grow(dim.width/2,dim.height/2);
        // scroll view
        view.scrollRectToVisible(view1);
        
        // do the  select
        view.clearSelection();
        // The partner replaces the old selection, so calling again jumps back the other way.
        view.addToSelection(partner);
        return true;
    }
}
