package DE.allevel.ad.udf;

import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.pdraw.standard.ImageBlockTool;
import DE.allevel.ad.pdraw.standard.LogoAbstractTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;

public class LogoDrawingViewUDF extends LogoDrawingView {
	/**
	 * @param editor
	 * @param width
	 * @param height
	 */
	public LogoDrawingViewUDF(DrawingEditor editor, int width, int height) {
		super(editor, width, height);

		// Set drop target for getting dragged block
		DropTarget dropTarget = new DropTarget(this, new UDFDrawingDropTargetHandler());
	}

	/**
	 * Snaps the edit figure by the location of its edit area instead of its whole frame.
	 */
	public Dimension getSnapVector(Figure f, int dx, int dy) {
		if (f instanceof EditUDFFigure) {
			// Snaps the edit area's corner and returns only the correction. For example, an area
			// at (53,50) moved by (10,10) becomes (63,60); a 10-pixel grid gives (60,60), so the
			// vector is (-3,0). Without a constrainer it is (0,0).
			Point p1 = ((EditUDFFigure) f).getEditArea().getLocation();
			p1.x += dx;
			p1.y += dy;
			Point p2 = null != getConstrainer() ? getConstrainer().constrainPoint(p1) : p1;
			return new Dimension(p2.x - p1.x, p2.y - p1.y);
		}
		return super.getSnapVector(f, dx, dy);
	}

	public EditUDFFigure getEditFigureAt(Point p) {
		FigureEnumeration fe = drawing().figures();
		while (fe.hasMoreElements()) {
			Figure figure = fe.nextFigure();
			if (figure instanceof EditUDFFigure) {
				if (figure.displayBox().contains(p))
					return (EditUDFFigure) figure;
			}
		}
		return null;
	}

	public boolean canHoldFiugre(Point p) {
		// True only inside the edit area, not on the frame around it.
		return ((LogoDrawingUDF) drawing()).getEditUDFFigure().getEditArea().contains(p);
	}

	/**
	 * DropTarget handler for the overall drawing pane. Installed as drawing target it handles dragged data from external sources, such as StartDragging results, when dropped in the pane.
	 */
	protected class UDFDrawingDropTargetHandler extends LogoDrawingView.DrawingDropTargetHandler {

		protected UDFDrawingDropTargetHandler() {
			super();
		}

		/**
		 * The method called when a draging object is over drawing view, where focus is not changed.
		 */
		public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
			// Is the current tool interested in the draged object.
			Tool currentTool = LogoDrawingViewUDF.this.getEditor().tool();
			if (currentTool instanceof LogoAbstractTool && ((LogoAbstractTool) currentTool).acceptDragAndDrop(dropTargetDragEvent)) {
				// The drag is accepted and re-entered only while no image block tool is receiving.
				// A drag the current tool declines is rejected only while an image block tool
				// holds it.
				if (fReceivingTool == null || !(fReceivingTool instanceof ImageBlockTool)) {
					dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY);
					this.dragEnter(dropTargetDragEvent);
				}
			}
			else {
				if (fReceivingTool != null && fReceivingTool instanceof ImageBlockTool) {
					dropTargetDragEvent.rejectDrag();
					this.dragExit(dropTargetDragEvent);
				}
			}
			super.dragOver(dropTargetDragEvent);
		}

	}

	public Object clone() {
		LogoDrawingViewUDF newView = new LogoDrawingViewUDF(getEditor(), getWidth(), getHeight());
		cloneAttribute(newView);
		return newView;
	}

}
