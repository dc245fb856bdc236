/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Creates a copy of a prototype figure where the mouse is pressed and sizes it while the mouse
 * is dragged.
 */
public class CreationTool extends AbstractTool {

	private final Figure fPrototype;

	private Figure fCreatedFigure;

	private Point fAnchorPoint;

	public CreationTool(Figure prototype) {
		fPrototype = prototype;
	}

	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		fAnchorPoint = new Point(x, y);
		fCreatedFigure = createFigure(view);
		fCreatedFigure.displayBox(fAnchorPoint, fAnchorPoint);
		fCreatedFigure = view.add(fCreatedFigure);
	}

	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
		if (fCreatedFigure != null) {
			fCreatedFigure.displayBox(fAnchorPoint, new Point(x, y));
		}
	}

	/**
	 * The interaction is over; the editor is told so.
	 */
	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
		// Unlike the framework's creation tool, which removes a created figure that is still empty
		// on release, this stub leaves it in the drawing.
		fCreatedFigure = null;
		if (view.editor() != null) {
			view.editor().toolDone();
		}
	}

	/**
	 * Makes the figure to add: a copy of the prototype.
	 */
	protected Figure createFigure(DrawingView view) {
		return (Figure) fPrototype.clone();
	}

	/**
	 * The figure made by the last mouse press, null after the mouse was released.
	 */
	protected Figure createdFigure() {
		return fCreatedFigure;
	}
}
