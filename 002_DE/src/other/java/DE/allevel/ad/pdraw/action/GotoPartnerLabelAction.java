/*
 * Jumps from a selected cut-connection figure to its partner figure. The action needs exactly one
 * selected figure, which must be a CutConnectFigure that has a partner; the view then scrolls to
 * the partner and selects it in place of the original. Any other selection leaves the view
 * unchanged and returns false.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Action;

public class GotoPartnerLabelAction  extends LogoAction {

	public GotoPartnerLabelAction() {
		super();
		
	    putValue(Action.NAME, "edit.gotoPartnerLabel");
	    // textsourcekey fuer Werkzeugleisten
	    putValue("textKey", "edit.gotoPartnerLabel");
	}

	public boolean doIt()
	{   
	    LogoDrawingView view = (LogoDrawingView)getDrawingView();
	    LogoDrawing drawing = (LogoDrawing)((LogoComfort)getOwner()).drawing();
	    if(view.selection().isEmpty() || view.selection().size() > 1)
	      return false;

	    Figure figure = (Figure)view.selection().elementAt(0);
	    if(!(figure instanceof CutConnectFigure))
	      return false;
	    
	    CutConnectFigure partnerFigure = ((CutConnectFigure)figure).getPartner();
	    if(partnerFigure == null)
	      return false;
	    
		Rectangle partnerBox = partnerFigure.displayBox();
		Dimension d = view.getParent().getParent().getSize();
		// The box is grown on every side by half the size of the view's grandparent container. For
		// example, a container of 800x600 adds 400 horizontally and 300 vertically, so scrolling
		// this rectangle into view tends to put the partner near the middle rather than at an
		// edge.
		partnerBox.grow(d.width/2,d.height/2);
	    view.scrollRectToVisible(partnerBox);
	    view.clearSelection();
	    view.addToSelection(partnerFigure);
	    return true;
	}

}
