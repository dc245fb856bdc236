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

/**
 * 
 * GOTO partner label
 */
public class GotoPartnerLabelAction extends LogoAction {

	public GotoPartnerLabelAction() {
		putValue(Action.NAME, "edit.gotoPartnerLabel");
		putValue("textKey", "edit.gotoPartnerLabel");
	}

	/**
	 * Executes the action and scrolls to the partner-figure of the selected
	 * cut-connect-figure.
	 */
	public boolean doIt() {
		LogoDrawingView view = (LogoDrawingView) getDrawingView();
		LogoDrawing drawing = (LogoDrawing) ((LogoComfort) getOwner())
				.drawing();

		// Exactly one figure must be selected.
		if (view.selection().isEmpty() || view.selection().size() > 1 )
			return false;

		Figure figure = (Figure) view.selection().elementAt(0);
		if (!(figure instanceof CutConnectFigure))
			return false;

		CutConnectFigure partner = ((CutConnectFigure) figure).getPartner();
		if (partner == null)
			return false;

		/*
		 * partner.displayBox() is always the height with 100% zoom factor,
		 * because all measures in this class use this zoom-factor. The white
		 * grid inside the paint area is enlarged/reduced if used. So the rect
		 * must be scaled with the current zoom factor to display the same part
		 * of the paint area before zooming.
		 */

		Rectangle displayBox = partner.displayBox();
		// Zoom is in percent. At 150 the factor is 1.5, and a box at x=200 lands at x=300. The int
		// casts truncate.
		double zoomFactor = view.getZoomManager().getZoom() / 100.0;
		Rectangle afterZoomRealDisplayBox = new Rectangle((int) (displayBox.x * zoomFactor),
				(int) (displayBox.y * zoomFactor), (int) (displayBox.width * zoomFactor),
				(int) (displayBox.height * zoomFactor));

		Dimension viewportSize = view.getParent().getParent().getSize();
		// Growing by half the viewport on each side makes the rectangle one viewport larger than
		// the box. With an 800x600 viewport and a 40x20 box, the rectangle is 840x620, which tends
		// to bring the partner near the centre.
		afterZoomRealDisplayBox.grow(viewportSize.width / 2,
				viewportSize.height / 2);

		view.scrollRectToVisible(afterZoomRealDisplayBox);
		// Selection moves from the cut-connect figure to its partner.
		view.clearSelection();
		view.addToSelection(partner);
		return true;

	}
}
