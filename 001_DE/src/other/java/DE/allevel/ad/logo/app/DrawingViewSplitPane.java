/*
 * Split pane that paints a line over its children during a drag that starts in one drawing view
 * and moves over another component. onDrag records the source view and the start point. The
 * drag-source dragOver tracks the mouse on screen and repaints. The drop-target events turn the
 * drawLine flag on only while the pointer is over a component other than the source. paint then
 * builds the line in screen space, trims it to the source's visible area and draws it in this
 * pane's coordinates, so onDrag must run before any line appears.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;

public class DrawingViewSplitPane<T extends LogoDrawingView> extends JSplitPane
		implements LogoDragSourceLisetner, LogoDropTargetListener {

	private static final long serialVersionUID = -1522724353140673684L;

	/**
	 * Start point in the source's own display coordinates, so it has to be offset by the source's
	 * screen location at paint time.
	 */
	private Point startPointOnDrag;

	/**
	 * Latest pointer position in screen coordinates, fed only by the drag-source dragOver.
	 */
	private Point currentMousePointOnScreen;

	/**
	 * Previous pointer position, kept only to skip repaints while the pointer is still; it is null
	 * until the first dragOver.
	 */
	private Point lastMouseLocation;

	/**
	 * Null until onDrag runs, and paint draws nothing while it is null.
	 */
	private T sourceComponent;

	/**
	 * Set by the drop-target enter and over events and cleared by the exit, drop and action-change
	 * events.
	 */
	private boolean drawLine;

	@Override
	public void onDrag(Object comp, Point dragLocationOnComponent) {
		// The cast erases to LogoDrawingView, so any other object throws ClassCastException here.
		sourceComponent = (T) comp;
		// The location goes through the zoom manager's model-to-display conversion, so the line
		// follows the view's zoom.
		startPointOnDrag = sourceComponent.getZoomManager().convertModelToDisplayCoordinates(dragLocationOnComponent);
	}

	/**
	 * The constructors only delegate to JSplitPane and leave all drag state empty.
	 */
	public DrawingViewSplitPane() {
		super();
	}

	public DrawingViewSplitPane(int newOrientation) {
		super(newOrientation);
	}

	public DrawingViewSplitPane(int newOrientation, boolean newContinuousLayout) {
		super(newOrientation, newContinuousLayout);
	}

	public DrawingViewSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent) {
		super(newOrientation, newLeftComponent, newRightComponent);
	}

	public DrawingViewSplitPane(int newOrientation, boolean newContinuousLayout, Component newLeftComponent,
			Component newRightComponent) {
		super(newOrientation, newContinuousLayout, newLeftComponent, newRightComponent);
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		// Clearing the flag and repainting erases the line once the drag finishes.
		drawLine = false;
		this.repaint();
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
		drawLine = false;
		this.repaint();
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
		currentMousePointOnScreen = dsde.getLocation();
		// A null lastMouseLocation never equals a point, so the first dragOver always repaints.
		if (!currentMousePointOnScreen.equals(lastMouseLocation)) {
			this.repaint();
		}
		lastMouseLocation = currentMousePointOnScreen;
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
		drawLine = false;
		this.repaint();
	}

	private Point getOriginalStartPointOnScreen() {
		Point currentSourceLocation = sourceComponent.getLocationOnScreen();
		// Example: start (30,40) on a source at screen (100,200) gives (130,240).
		Point startPointOnScreen = new Point(startPointOnDrag.x + currentSourceLocation.x,
				startPointOnDrag.y + currentSourceLocation.y);
		return startPointOnScreen;
	}

	private Rectangle getCompVisibleAreaOnScreen() {
		Point compLocationOnScreen = sourceComponent.getLocationOnScreen();
		Rectangle visibleArea = sourceComponent.getVisibleRect();
		Rectangle visibleAreaOnScreen = new Rectangle(visibleArea);
		// Example: visible rect (0,50,200,100) on a source at (100,200) becomes (100,250,200,100)
		// on screen.
		visibleAreaOnScreen.translate(compLocationOnScreen.x, compLocationOnScreen.y);
		return visibleAreaOnScreen;
	}

	private List<Point2D> getIntersectPoints(Line2D line, Rectangle visibleAreaOnScreen) {
		Point topLeft = new Point(visibleAreaOnScreen.x, visibleAreaOnScreen.y);
		Point bottomLeft = new Point(visibleAreaOnScreen.x, visibleAreaOnScreen.y + visibleAreaOnScreen.height);
		Point topRight = new Point(visibleAreaOnScreen.x + visibleAreaOnScreen.width, visibleAreaOnScreen.y);
		Point bottomRight = new Point(visibleAreaOnScreen.x + visibleAreaOnScreen.width,
				visibleAreaOnScreen.y + visibleAreaOnScreen.height);

		List<Line2D> linesToCheck = new ArrayList<Line2D>();
		Line2D topLine = new Line2D.Float(topLeft, topRight);
		Line2D bottomLine = new Line2D.Float(bottomLeft, bottomRight);
		Line2D leftLine = new Line2D.Float(topLeft, bottomLeft);
		Line2D rightLine = new Line2D.Float(topRight, bottomRight);

		linesToCheck.add(topLine);
		linesToCheck.add(bottomLine);
		linesToCheck.add(leftLine);
		linesToCheck.add(rightLine);

		List<Point2D> intetsectPoints = new ArrayList<Point2D>();
		// Each edge the line crosses adds one point, so a line through a corner can yield the same
		// point twice.
		for (Line2D l : linesToCheck) {
			if (l.intersectsLine(line)) {
				intetsectPoints.add(getIntersetPoint(l, line));
			}
		}
		return intetsectPoints;
	}

	private Point2D getIntersetPoint(Line2D line1, Line2D line2) {
		Point2D cp = null;
		// Each line becomes a·x + b·y + c = 0, and Cramer's rule solves the pair; for (0,0)-(10,0)
		// against (5,-5)-(5,5), denom = 100 and the result is (5,0).
		double a1 = line1.getY2() - line1.getY1();
		double b1 = line1.getX1() - line1.getX2();
		double c1 = line1.getX2() * line1.getY1() - line1.getX1() * line1.getY2();

		double a2 = line2.getY2() - line2.getY1();
		double b2 = line2.getX1() - line2.getX2();
		double c2 = line2.getX2() * line2.getY1() - line2.getX1() * line2.getY2();

		double denom = a1 * b2 - a2 * b1;

		// A zero denominator means the lines are parallel, and the method then returns null.
		if (denom != 0) {
			cp = new Point2D.Double((b1 * c2 - b2 * c1) / denom, (a2 * c1 - a1 * c2) / denom);
		}
		return cp;
	}

	@Override
	public void paint(Graphics g) {
		// Painting the children first keeps the line on top of them.
		super.paint(g);
		if (sourceComponent != null && drawLine) {
			drawLine(g);
		}
	}

	private void drawLine(Graphics g) {
		Point orignalStartPointOnScreen = getOriginalStartPointOnScreen();
		Rectangle visibleAreaOnScreen = getCompVisibleAreaOnScreen();

		Line2D line = new Line2D.Float(orignalStartPointOnScreen, currentMousePointOnScreen);

		// A line that never touches the visible area is not drawn at all.
		if (line.intersects(visibleAreaOnScreen)) {
			Point p = getLocationOnScreen();

			List<Point2D> intersectPoints = getIntersectPoints(line, visibleAreaOnScreen);

			Point2D start = orignalStartPointOnScreen;
			// With one crossing the start lies inside the visible area and is kept; with two, the
			// start is off-screen, so the line begins at the crossing nearest to it.
			if (intersectPoints.size() > 1) {
				// Starting at Integer.MAX_VALUE makes the first point win; on a tie the earlier
				// edge is kept.
				int dis = Integer.MAX_VALUE;
				for (Point2D point : intersectPoints) {
					int disp = (int) point.distance(orignalStartPointOnScreen);
					if (dis > disp) {
						start = point;
						dis = disp;
					}
				}
			}

			// Subtracting this pane's screen location turns screen points into this pane's drawing
			// coordinates.
			g.drawLine((int) start.getX() - p.x, (int) start.getY() - p.y,
					currentMousePointOnScreen.x - p.x, currentMousePointOnScreen.y - p.y);
		}
	}

	/*
	 * CODE FOR DROP TARGET LISTENER
	 */
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * LogoDropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		// if its source component is not the dragSource's component then draw
		// line

		Component comp = dtde.getDropTargetContext().getComponent();
		if (comp != sourceComponent) {
			// No repaint happens here; the line shows on the next repaint from the drag-source
			// dragOver.
			drawLine = true;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see LogoDropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	@Override
	public void dragExit(DropTargetEvent dte) {
		drawLine = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * LogoDropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		// if its source component is not the dragSource's component then draw
		// line
		Component comp = dtde.getDropTargetContext().getComponent();
		if (comp != sourceComponent) {
			drawLine = true;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see LogoDropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {

		// if its target component is not the dragSource's component then stop
		// drawing the line
		Component comp = dtde.getDropTargetContext().getComponent();
		// A drop on the source itself leaves the flag unchanged.
		if (comp != sourceComponent) {
			drawLine = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * LogoDropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		drawLine = false;
	}

	@Override
	public boolean acceptDropTargetDragEvent(DropTargetDragEvent dtde) {
		// A new flavor is built on each call and compared with the offered flavors by MIME type.
		DataFlavor FLAVOR = new DataFlavor(
				"application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector","TwoSidesProgramming");
		boolean accept = false;
		DataFlavor[] flavors = dtde.getTransferable().getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].isMimeTypeEqual(FLAVOR)) {
				accept = true;
				break;
			}
		}
		// This stays false when the transferable offers no flavors or no matching one.
		return accept;
	}

}
