/*
 * Shows dashed outlines of the selected composite figures while the mouse is dragged and removes
 * them when it is released. The outlines are built on the first drag and then shifted on each drag
 * by the distance from the stored anchor. They are added and removed without marking the drawing
 * modified.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.figures.RectangleFigure;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.ColorMap;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.pdraw.figures.DashedRectangleFigure;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveAreaTracker extends MouseTracker {

	/**
	 * One outline per selected composite figure; null until the first drag calls init.
	 */
	private List<RectangleFigure> fRubberBands;

	private void init(DrawingView view) {

		// Only composite figures get an outline; other selected figures are left out.
		List<CompositeFigure> figures = getSelectMovableFigures(view);
		Iterator<CompositeFigure> mfIterator = figures.iterator();
		fRubberBands = new ArrayList<RectangleFigure>();

		while (mfIterator.hasNext()) {
			RectangleFigure fRubberBand = new DashedRectangleFigure();
			// Each outline starts on the figure's current display box.
			fRubberBand.basicDisplayBox(mfIterator.next().displayBox());
			fRubberBand.setAttribute("FillColor", ColorMap.color("color.none"));
			((AbstractLogoDrawing) view.drawing()).addWithoutModified(fRubberBand);
			fRubberBands.add(fRubberBand);
		}
	}

	private List<CompositeFigure> getSelectMovableFigures(DrawingView view) {

		List<CompositeFigure> movableFigures = new ArrayList<CompositeFigure>();
		List selectedFigures = view.selection();
		Figure f;
		for (Iterator i = selectedFigures.iterator(); i.hasNext();) {
			f = (Figure) i.next();
			if (f instanceof CompositeFigure) {
				movableFigures.add((CompositeFigure) f);
			}
		}
		return movableFigures;
	}

	@Override
	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {

		super.mouseDrag(e, x, y, view);
		// Builds the outlines only once per drag.
		if (fRubberBands == null) {
			init(view);
		}
		move(view, x, y);
	}

	private void move(DrawingView view, int x, int y) {

		if (fRubberBands != null) {
			Iterator<RectangleFigure> mfIterator = fRubberBands.iterator();
			while (mfIterator.hasNext()) {
				// Moves by the distance since the last event: anchor (10,10) and a drag to (15,12)
				// move every outline by (5,2).
				mfIterator.next().moveBy(x - fAnchor.x, y - fAnchor.y);
			}

			// Storing the new point keeps the next delta relative, so a later drag to (16,12)
			// moves by only (1,0).
			fAnchor.x = x;
			fAnchor.y = y;

			view.drawing().forceUpdate();
		}
	}

	@Override
	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {

		super.mouseUp(e, x, y, view);
		destroy(view);
	}

	private void destroy(DrawingView view) {

		// If no drag happened, no outlines exist and nothing is removed.
		if (fRubberBands != null) {
			Iterator<RectangleFigure> mfIterator = fRubberBands.iterator();
			while (mfIterator.hasNext()) {
				((AbstractLogoDrawing) view.drawing())
					.removeFromDrawingWithoutModified((Figure) mfIterator.next());
			}
		}
	}

}
