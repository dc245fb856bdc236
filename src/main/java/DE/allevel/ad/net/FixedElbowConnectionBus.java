package DE.allevel.ad.net;

import CH.ifa.draw.figures.LineConnection;

import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraintBus;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Fixed elbow connection for bus figures
 * 
 */
public class FixedElbowConnectionBus extends LineConnection implements ZoomableFigure {

	private static final long serialVersionUID = -4227361644241275176L;

	public static final Color DEFAULT_COLOR = new Color(32, 209, 92); // Green
																		// color
																		// for
																		// connection

	/*
	 * insert small offset to have a horizontal subnet-bus even with numerical
	 * rounding
	 */
	private static final int VERTICAL_SEGMENT_GENERAL_OFFSET_4 = 1;

	/*
	 * vertical offset between the horizontal parts of a polygon for
	 * initConnectionPoints(Point,Point)
	 */
	private static final int VERTICAL_SEGMENT_GENERAL_OFFSET_4_6 = 46;

	/* offset of the points shown at top of the device */
	private static final int TOP_MARGIN_OFFSET = 20;

	/*
	 * unfortunately. all points of the connection are stored in the attribute
	 * fPoints of the superclass. These can differ from the points of the moved
	 * port when -> a subnet bus figure is moved absolutely -> the number of the
	 * connections attached to the figures is different at the moment of moving
	 * the vector means the difference of the current position of the device
	 * with that from before the move event of this device figure
	 */
	private Dimension moveVector;

	public Dimension getMoveVector() {
		return moveVector;
	}

	public void setMoveVector(Dimension moveVector) {
		this.moveVector = moveVector;
	}

	private EthernetPortFigure ethernetPortFigure;

	public EthernetPortFigure getEthernetPortFigure() {
		return ethernetPortFigure;
	}

	public void setEthernetPortFigure(EthernetPortFigure ethernetPortFigure) {
		this.ethernetPortFigure = ethernetPortFigure;
	}

	public FixedElbowConnectionBus() {
		setAttribute("ArrowMode", new Integer(0));
	}

	/**
	 * copy all points of this connection to a new array
	 */
	public Point[] initialPoints() {
		// create a new initial pointlist
		int pointCount = pointCount();

		Point[] points = new Point[pointCount];
		for (int loop = 0; loop < pointCount; loop++) {
			points[loop] = pointAt(loop);
		}
		return points;
	}

	/**
	 * x coordinate of the vertical bus segment, left of the display box of
	 * the device
	 */
	private int getCentralX() {
		// Requires ethernetPortFigure to be set and its container figure to be a DeviceFigure.
		// Otherwise this fails with a NullPointerException or ClassCastException.
		DeviceFigure figure = (DeviceFigure) ethernetPortFigure.getConstraint().getContainer().getFigure();
		// The vertical bus segment runs 35 pixels left of the device box.
		int centralX = figure.getDisplayBox().x - 35;
		return centralX;
	}

	/**
	 * Initialize the connection points (two, four or six points).
	 */
	public void initConnectionPoints(Point start, Point end) {
		// if the new connection points have a notable vertical distance,
		// set 6 points
		if (start.y - end.y > 85 * fCurrentZoom / 100)
		// start far below end
		{
			fPoints.removeAllElements();
			fPoints.addElement(start);
			/*
			 * start: point 1st, connected, maximal at top of device first down
			 * then right
			 */
			fPoints.addElement(new Point(start.x, start.y - VERTICAL_SEGMENT_GENERAL_OFFSET_4_6));
			fPoints
					.addElement(new Point(getCentralX(), start.y
							- VERTICAL_SEGMENT_GENERAL_OFFSET_4_6));
			// 2 additional points near the end point
			fPoints.addElement(new Point(getCentralX(), end.y + TOP_MARGIN_OFFSET));
			fPoints.addElement(new Point(end.x, end.y + TOP_MARGIN_OFFSET));
			// end: point of device well above in direction to the bus
			fPoints.addElement(end);
		} else if (start.x == end.x)
		// same X
		{
			fPoints.removeAllElements();
			fPoints.addElement(start);
			/*
			 * start: point 1st, connected, maximal at top of device first down
			 * then right
			 */
			fPoints.addElement(end);
		} else
		// default
		{
			// The horizontal middle segment sits one pixel above the midpoint, e.g. start y 300
			// and end y 200 give y 249.
			fPoints.removeAllElements();
			fPoints.addElement(start);
			/*
			 * start: point on top port, maximal at top of device first down
			 * then right
			 */
			fPoints.add(new Point(start.x, (start.y + end.y) / 2 - VERTICAL_SEGMENT_GENERAL_OFFSET_4));
			/*
			 * shift points perpendicular to user can correct bus easily
			 */
			fPoints.add(new Point(end.x, (start.y + end.y) / 2 - VERTICAL_SEGMENT_GENERAL_OFFSET_4));
			/*
			 * end: point of bus, maximal at top of device first down then right
			 */
			fPoints.addElement(end);
		}
	}

	/**
	 * Zooms all points except first and last point according to given
	 * percentage value.
	 * 
	 * @param newZoom
	 *            The new zoom value in percent
	 * */
	public void zoomChanged(int newZoom) {
		int pointCount = pointCount();
		double zoomFactor = (double) newZoom / fCurrentZoom;
		Point p = null;
		// The first and last points follow their connectors and are left alone. Coordinates are
		// truncated, e.g. x 101 going from zoom 100 to 50 becomes 50, so zooming back does not
		// restore 101.
		for (int i = 1; i < pointCount - 1; i++) {
			p = pointAt(i);
			p.x = (int) (p.x * zoomFactor);
			p.y = (int) (p.y * zoomFactor);
		}
		fCurrentZoom = newZoom;
		setNeedsUpdate(true);
	}

	/** Flag if some of the points need to be synchronized with the connectors' ones */
	private boolean fUpdatePoints = true;
	protected int fCurrentZoom = 100;
	protected boolean needsUpdate = false;

	/* Indicates whether this connection has to be updated */
	public void setNeedsUpdate(boolean newValue) {
		// Invalidates and notifies only on the false-to-true change, so repeated requests before
		// the next update trigger no further repaints.
		if (newValue && !needsUpdate) {
			invalidate();
			setChanged();
		}
		needsUpdate = newValue;
	}

	public void updateConnection() {
		if (fUpdatePoints) {
			updatePoints();
			// Clearing the move vector makes each move offset apply exactly once. A second update
			// without a new vector would otherwise shift the start again.
			needsUpdate = false;
			setMoveVector(null);
		}
	}

	/*
	 * Creates a Polypoint constraint for this connection. The points of the
	 * connection are adapted if move operations for the starting or ending
	 * points happen.
	 */
	public FigureConstraint createConstraint() {
		return new ConnectionLineConstraintBus(this);
	}

	/**
	 * layouts the connection
	 */
	public void layoutConnection() {
		updateConnection();
	}

	/**
	 * we do layout our starting/end points (by overwriting "updateConnection")
	 * <p>
	 * notify listener
	 * <p>
	 * rebuild the bus connection points depending on the current point count
	 * and the move vector
	 */
	public void updatePoints() {
		if (fUpdatePoints) {
			// save old state
			willChange();
			Point start = startPoint();
			Point end = endPoint();

			/* because user may exchange start and end-point and the following code DEPENDS ON THE ORDER OF POINTS ... swap them here */
			if (start.y < end.y) {
				// After this swap start is always the lower point (larger y). The move vector and
				// the route shapes below assume this.
				Point tPoint = start;
				start = end;
				end = tPoint;
			}

			// The move vector shifts only the lower point, because the upper end stays attached
			// where it is.
			if (moveVector != null) {
				start.x += moveVector.width;
				start.y += moveVector.height;
			}

			int pointCount = pointCount();
			// Without a move vector the route is rebuilt from scratch. A two-point connection that
			// moved upward (negative height) is left unchanged.
			if (pointCount == 2) { /* 2 point connection figure */
				if (moveVector == null) {
					/*
					 * if positions of the connection does not match the
					 * standard bus connection or if it does not start at
					 * port-figure (snap connect of one connection end to bus
					 * to e.g. feeder), recalibrate
					 */
					initConnectionPoints(start, end);
				} else if (moveVector.height == 0) {
					// the 2nd case: move L-connection exactly right or left:
					Point[] points = initialPoints();
					fPoints.removeAllElements();
					// go right:
					fPoints.addElement(new Point(points[0].x + moveVector.width, points[0].y));
					// Same one-pixel lift above the midpoint as in initConnectionPoints.
					fPoints.addElement(new Point(points[0].x + moveVector.width, (points[0].y + points[1].y) / 2 - 1));
					fPoints.addElement(new Point(points[1].x, (points[0].y + points[1].y) / 2 - 1));
					fPoints.addElement(points[1]);
				} else if (moveVector.height > 0) {
					// the 3rd case: move L-connection over and beyond the
					// device top:
					Point[] points = initialPoints();
					fPoints.removeAllElements();
					fPoints.addElement(new Point(points[0].x + moveVector.width, points[0].y + moveVector.height));
					fPoints.addElement(new Point(points[0].x + moveVector.width, points[0].y + moveVector.height
							- VERTICAL_SEGMENT_GENERAL_OFFSET_4_6));
					fPoints.addElement(new Point(getCentralX(), points[0].y + moveVector.height
							- VERTICAL_SEGMENT_GENERAL_OFFSET_4_6));
					fPoints.addElement(new Point(getCentralX(), points[1].y + TOP_MARGIN_OFFSET));
					fPoints.addElement(new Point(points[1].x, points[1].y + TOP_MARGIN_OFFSET));
					fPoints.addElement(points[1]);

				}

			} else if (pointCount == 4) {
				Point[] points = initialPoints();
				// A four-point connection without a move vector keeps its points unchanged.
				if (moveVector != null) {
					if (moveVector.height == 0) {
						// When the moved start lands on the end's x, the elbow collapses into a
						// straight vertical two-point line.
						if (points[0].x + moveVector.width == points[3].x) {
							fPoints.removeAllElements();

							fPoints.addElement(new Point(points[3].x, points[0].y));
							fPoints.addElement(points[3]);

						} else {
							fPoints.removeAllElements();

							fPoints.addElement(new Point(points[0].x + moveVector.width, points[0].y));
							fPoints
									.addElement(new Point(points[0].x + moveVector.width, (points[0].y + points[3].y)
											/ 2 - 1));
							fPoints.addElement(new Point(points[3].x, (points[0].y + points[3].y) / 2 - 1));
							fPoints.addElement(points[3]);
						}
					} else {
						// Any vertical move of a four-point route, up or down, turns it into a
						// six-point route around the device's left side.
						fPoints.removeAllElements();
						points[0].x += moveVector.width; // move the start point
															// by the move vector
						points[0].y += moveVector.height;
						fPoints.addElement(points[0]);

						fPoints.addElement(new Point(points[0].x, points[0].y - VERTICAL_SEGMENT_GENERAL_OFFSET_4_6));
						fPoints
								.addElement(new Point(getCentralX(), points[0].y
										- VERTICAL_SEGMENT_GENERAL_OFFSET_4_6));
						fPoints.addElement(new Point(getCentralX(), points[3].y + TOP_MARGIN_OFFSET));
						fPoints.addElement(new Point(points[3].x, points[3].y + TOP_MARGIN_OFFSET));
						fPoints.addElement(points[3]);
					}
				}
			} else if (pointCount == 6) {
				/* six point connection */
				Point[] points = initialPoints();
				if (moveVector != null) {
					// Keeps the six-point route only while the moved start stays more than 85
					// below the end, e.g. start y 300 moved by 10 against end y 200 gives 110.
					// This threshold is not scaled by the zoom, unlike the one in
					// initConnectionPoints.
					if (points[0].y + moveVector.height - points[5].y > 85) {
						points[0].x += moveVector.width;
						points[0].y += moveVector.height;
						points[1].x += moveVector.width;
						points[1].y += moveVector.height;
						// The vertical segment is re-snapped to the device's current left side,
						// while points 4 and 5 near the end stay unchanged.
						points[2].x = getCentralX();
						points[2].y += moveVector.height;
						points[3].x = getCentralX();
						fPoints.removeAllElements();
						fPoints.addElement(points[0]);
						fPoints.addElement(points[1]);
						fPoints.addElement(points[2]);
						fPoints.addElement(points[3]);
						fPoints.addElement(points[4]);
						fPoints.addElement(points[5]);
					} else if (points[0].x + moveVector.width == points[5].x) {
						fPoints.removeAllElements();

						fPoints.addElement(new Point(points[0].x + moveVector.width, points[0].y + moveVector.height));
						fPoints.addElement(points[5]);
					} else {
						fPoints.removeAllElements();
						fPoints.addElement(new Point(points[0].x + moveVector.width, points[0].y + moveVector.height));
						fPoints.addElement(new Point(points[0].x + moveVector.width,
								(points[5].y + points[0].y + moveVector.height) / 2 - 1));
						fPoints.addElement(new Point(points[5].x, (points[5].y + points[0].y + moveVector.height) / 2 - 1));
						fPoints.addElement(points[5]);

					}
				}
			}

			changed();
		}
	}

	/**
	 * gives the second point the x coordinate of the first point and the
	 * point before the given one the x coordinate of the given point
	 * 
	 * @param pointNumber
	 */
	private void moveDependentPoints(final int pointNumber) {
		// The first point at counter 0 is never changed. With pointNumber 1 the second branch
		// would be reached while helpPoint is still null.
		Point p = null;
		Point helpPoint = null;
		int counter = 0;
		final Enumeration elements = fPoints.elements();
		while (elements.hasMoreElements()) {
			p = (Point) elements.nextElement();
			// first after initial point
			if (counter == 1) {
				p.x = helpPoint.x;
			} else if (counter == pointNumber - 1) {
				helpPoint.x = p.x;
			}
			helpPoint = p;
			counter++;
		}
	}

	/**
	 * This connection can always be connected.
	 */
	public boolean canConnect() {
		return true;
	}

	/**
	 * Clones this connection.
	 */
	public Object clone() {
		FixedElbowConnectionBus figure = (FixedElbowConnectionBus) super.clone();
		figure.setAttribute("ArrowMode", new Integer(0));
		// The clone keeps the zoom of this connection, matching its copied points.
		figure.fCurrentZoom = fCurrentZoom;
		return figure;
	}

	/**
	 * Draws this connection.
	 */
	public void draw(Graphics g) {
		// Point updates are deferred until drawing, so several moves between repaints cost only
		// one rebuild.
		if (needsUpdate) {
			updateConnection();
		}
		g.setColor(getFrameColor());
		super.draw(g);
	}

	/**
	 * Ask a connection where to insert a vertex.
	 * 
	 * @param cursorPosition
	 *            The current mouse cursor position
	 * @return the connection point
	 * */
	public Point getSnatchPoint(Point cursorPosition) {
		// A vertex is inserted exactly at the cursor, with no snapping to the line.
		return cursorPosition;
	}

	/**
	 * Returns the stroke that is used to draw this line. The stroke of the
	 * EthernetPortFigure at the start is used, else that at the end, else a
	 * default stroke.
	 * 
	 * @return The stroke that is used to draw this line
	 * */
	public Stroke getStroke() {
		// The start port's stroke wins when both ends are Ethernet ports.
		if ((fStart != null) && (fStart.owner() instanceof EthernetPortFigure)) {
			return ((EthernetPortFigure) fStart.owner()).getStroke();
		} else if ((fEnd != null) && (fEnd.owner() instanceof EthernetPortFigure)) {
			return ((EthernetPortFigure) fEnd.owner()).getStroke();
		} else
			return new BasicStroke(1f);

	}

	/**
	 * Returns the display box of this figure.
	 */
	public Rectangle displayBox() {
		final Rectangle r = super.displayBox();
		/*
		 * grow the box so the margins stay visible, e.g. while zoomed out
		 */
		r.grow(2, 2);
		return r;
	}

	/**
	 * In order to provide the own getStroke() method, the figure needs to
	 * provide handles which do not implement this getStroke() method (e.g.
	 * ellipse handles)
	 * 
	 * @return empty vector of handles
	 */
	public Vector handles() {
		// The capacity only pre-sizes the vector. The result is always empty, so this connection
		// shows no handles.
		final Vector handles = new Vector(fPoints.size() * 2);
		return handles;
	}
}
