/*
 * Draws a network link as an orthogonal polyline between two device interface figures, routing its
 * corner points around device boxes laid out in fixed columns. updateConnection, layoutConnection
 * and draw all lead to updatePoints. updatePoints builds a fresh route with initConnectionPoints
 * when the line has two points, or when the route's point count no longer fits how the two devices
 * sit. Otherwise it clamps the existing corners into allowed bands and lets moveDependentPoints
 * keep the first and last segments vertical. Selection and focus changes recolour the line and
 * pass the new status on to the figures at both ends. Observed EthernetConnection changes recolour
 * it through update.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.ConnectionLineNetHandle;
import CH.ifa.draw.figures.LineConnection;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraintNet;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.AbsoluteConnector;
import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;

/**
 * The inherited fPoints list holds the start point, the corner points and the end point, in that
 * order. Implementing ZoomableFigure lets zoom changes rescale the inner corner points.
 */
public class FixedElbowConnectionNet extends LineConnection implements ZoomableFigure {
	/**
	 * UID verification
	 */
	private static final long serialVersionUID = 3583813491801145680L;

	/**
	 * Both updateConnection and updatePoints check this flag; while it is false neither recomputes
	 * the route.
	 */
	private boolean fUpdatePoints = true;

	/**
	 * Zoom percentage the stored corner coordinates belong to, where 100 is unscaled. zoomChanged
	 * divides by it.
	 */
	protected int fCurrentZoom = 100;

	public static final int SECOND_SECTION = 1;
	public static final int THIRD_SECTION = 2;
	public static final int FORTH_SECTION = 3;
	/**
	 * update recolours a line only when its frame colour is this exact instance or
	 * READ_ONLY_COLOR, because it compares by reference.
	 */
	public static final Color DEFAULT_COLOR = new Color(0, 191, 255);
	public static final Color READ_ONLY_COLOR = new Color(94, 105, 126);
	public static final Color ACTIVE_COLOR = Color.BLUE;
	public static final Color INACTIVE_COLOR = Color.GRAY;

	protected static final boolean HORIZONTAL = true;
	protected static final boolean VERTICAL = false;
	/**
	 * Set through setNeedsUpdate after a zoom change. draw recomputes the route while it is true,
	 * and updateConnection clears it.
	 */
	protected boolean needsUpdate = false;

	private boolean isOnFocus = true;
	private boolean isSelected = false;
	
	/**
	 * Rebuilt from scratch on every handles() call.
	 */
	private java.util.Vector handles;

	/**
	 * Filled lazily by EthernetConnectionLineUtil when isEditable first finds it null.
	 * setClientConn also registers this line as an observer of it.
	 */
	private EthernetConnection clientConn;
	private EthernetConnection serverConn;

	/**
	 * Not serialized. connectorAt creates it on first use and reuses it afterwards.
	 */
	protected transient AbsoluteConnector fAbsoluteConnector;

	/**
	 * A line counts as editable only when its client connection was not marked as not created by
	 * the user.
	 */
	public boolean isEditable() {
		if (clientConn == null) {
			EthernetConnectionLineUtil.setConnectionsForConnectionLine(this);
		}
		return !clientConn.isNotCreateByUser();
	}

	public boolean isOnFocus() {
		return isOnFocus;
	}

	public void setOnFocus(boolean isOnFocus) {
		this.isOnFocus = isOnFocus;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Selecting turns the line ACTIVE_COLOR and marks both end figures selected and focused.
	 * Deselecting restores the default or read-only colour and clears both ends.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		if (isSelected()) {
			setFrameColor(ACTIVE_COLOR);
			changeLinkedConnectorStatus(true, true);
		} else {
			setFrameColor(isEditable() ? DEFAULT_COLOR : READ_ONLY_COLOR);
			changeLinkedConnectorStatus(false, false);
		}
	}

	/**
	 * Constructs a fixedelbowconnection.
	 */
	public FixedElbowConnectionNet() {
		// clone sets the same ArrowMode value again on each copy.
		setAttribute("ArrowMode", new Integer(0));
	}

	/**
	 * Returns the initial points of the connection.
	 */
	public Point[] initialPoints() {
		// updatePoints reads the old coordinates from this array before it swaps list entries with
		// setElementAt, so later reads of the array still see the values from before the change.
		int pointCount = pointCount();
		Point[] points = new Point[pointCount];

		for (int loop = 0; loop < pointCount; loop++) {
			points[loop] = pointAt(loop);
		}
		return points;
	}

	/**
	 * Returns the device connector line index
	 * 
	 * @param Connector, used for index the device index
	 */
	public int getDeviceConnectorIndex(Connector connector) {
		// Get the DeviceIfcFigure instance
		DeviceIfcFigure connectorFigure = (DeviceIfcFigure) connector.owner();
		// The connector's owner is cast to DeviceIfcFigure, so any other owner throws
		// ClassCastException. The index is looked up on the device that owns the device connector.
		DeviceConnector deviceConnector = connectorFigure.getDeviceConnector();

		EthernetDevice device = deviceConnector.getOwner();

		return device.getDeviceConnectorIndex(deviceConnector);

	}

	/**
	 * Initialize the connection point
	 * 
	 * @param s
	 *            , start point of the connection line
	 * @param e
	 *            , end point of the connection line
	 * @param startLength
	 *            , starts y value coordinate
	 * @param endLength
	 *            , the end point y value coordinate
	 */
	public void initConnectionPoints(Point s, Point e, int startLength,
			int endLength) {

		// Both containers are cast to DeviceFigure.
		DeviceFigure startDeviceFigure = (DeviceFigure) start().owner()
				.getConstraint().getContainer().getFigure();
		DeviceFigure endDeviceFigure = (DeviceFigure) end().owner()
				.getConstraint().getContainer().getFigure();

		// The old route is discarded. Devices at the same y get the four-point route s, two
		// corners, e, which uses startLength only. Any other pair gets the six-point route s, four
		// corners, e, which detours through a vertical segment at centralX.
		fPoints.removeAllElements();
		fPoints.addElement(s);

		if (endDeviceFigureIsHorizonOfStartDeviceFigure()) {
			fPoints.addElement(new Point(s.x, s.y + startLength));
			fPoints.addElement(new Point(e.x, s.y + startLength));
		} else if (endDeviceFigureIsVerticalOfStartDeviceFigure()) {
			// Compares the midpoint of the two end x values with the centre of a 160-wide start
			// box. For example, with box x 274, s.x 300 and e.x 320, 310 < 354, so the detour runs
			// at 274 - 35 = 239 on the left.
			boolean isAlignLeft = (s.x + e.x) / 2 < (startDeviceFigure
					.displayBox().x + 80);

			if (isAlignLeft) {
				int centralX = (startDeviceFigure.displayBox().x - 35);

				fPoints.addElement(new Point(s.x, s.y + startLength));
				fPoints.addElement(new Point(centralX, s.y + startLength));
				fPoints.addElement(new Point(centralX, e.y + endLength));
				fPoints.addElement(new Point(e.x, e.y + endLength));
			} else {
				int centralX = (startDeviceFigure.displayBox().x
						+ startDeviceFigure.displayBox().width + 35);

				fPoints.addElement(new Point(s.x, s.y + startLength));
				fPoints.addElement(new Point(centralX, s.y + startLength));
				fPoints.addElement(new Point(centralX, e.y + endLength));
				fPoints.addElement(new Point(e.x, e.y + endLength));
			}

		} else {
			int centralX = getCentralXByDeviceFigurePairs(startDeviceFigure,
					endDeviceFigure);
			fPoints.addElement(new Point(s.x, s.y + startLength));
			fPoints.addElement(new Point(centralX, s.y + startLength));
			fPoints.addElement(new Point(centralX, e.y + endLength));
			fPoints.addElement(new Point(e.x, e.y + endLength));
		}

		fPoints.addElement(e);

	}

	/**
	 * Only the inner points are scaled, because the end points follow their connectors. For
	 * example, going from 100 to 150 gives a factor of 1.5, and (200, 80) becomes (300, 120),
	 * truncated toward zero by the int cast.
	 */
	public void zoomChanged(int newZoom) {
		int pointCount = pointCount();
		double zoomFactor = (double) newZoom / (double) fCurrentZoom;
		Point p = null;

		for (int i = 1; i < pointCount - 1; i++) {
			p = pointAt(i);
			p.x = (int) ((double) p.x * zoomFactor);
			p.y = (int) ((double) p.y * zoomFactor);
		}
		fCurrentZoom = newZoom;
		setNeedsUpdate(true);
	}

	/**
	 * invalidate and setChanged run only when the flag goes from false to true, so repeated
	 * requests do not repeat them.
	 */
	public void setNeedsUpdate(boolean _newValue) {
		if (_newValue && !this.needsUpdate) {
			invalidate();
			setChanged();
		}
		this.needsUpdate = _newValue;
	}

	/**
	 * Update the connection
	 */
	public void updateConnection() {
		if (fUpdatePoints) {
			// A line that has lost either end is removed from its drawing instead of being laid
			// out.
			if (start() == null || end() == null) {
				container().removeFromDrawing(this);
				return;
			}

			super.updateConnection();
			updatePoints();

			needsUpdate = false;

		}

	}

	/**
	 * The end device figure is vertical of the start device figure
	 * 
	 * @return
	 */
	private boolean endDeviceFigureIsVerticalOfStartDeviceFigure() {
		// True when both containers hold DeviceFigures with the same display-box x, meaning the
		// devices share a column. The containers are cast to DeviceConstraint.
		boolean retValue = false;

		Figure startDeviceFigure = ((DeviceConstraint) start().owner()
				.getConstraint().getContainer()).getFigure();
		Figure endDeviceFigure = ((DeviceConstraint) end().owner()
				.getConstraint().getContainer()).getFigure();

		if ((startDeviceFigure instanceof DeviceFigure)
				&& (endDeviceFigure instanceof DeviceFigure)) {
			if (startDeviceFigure.displayBox().x == endDeviceFigure
					.displayBox().x) {
				retValue = true;
			}
		}

		return retValue;
	}

	/**
	 * The end device figure is horizon of start device figure
	 * 
	 * @return
	 */
	private boolean endDeviceFigureIsHorizonOfStartDeviceFigure() {
		// True when both devices have the same display-box y, meaning they sit on the same row.
		boolean retValue = false;

		Figure startDeviceFigure = ((DeviceConstraint) start().owner()
				.getConstraint().getContainer()).getFigure();
		Figure endDeviceFigure = ((DeviceConstraint) end().owner()
				.getConstraint().getContainer()).getFigure();

		if ((startDeviceFigure instanceof DeviceFigure)
				&& (endDeviceFigure instanceof DeviceFigure)) {
			if (startDeviceFigure.displayBox().y == endDeviceFigure
					.displayBox().y) {
				retValue = true;
			}
		}

		return retValue;
	}

	/**
	 * Return Device figure column index
	 * 
	 * @param _x
	 *            , if the given x is at (0,0) position we consider it is at the
	 *            second cell and the index is 1
	 * @return
	 */
	private int calculateDeviceFigureColumnIndex(int _x) {
		// Integer division truncates toward zero. x 44 gives 1, x 274 gives 2, x 503 gives (459 /
		// 230) + 1 = 2, and x 0 gives 0 + 1 = 1.
		return (_x - 44) / 230 + 1;
	}

	/**
	 * Calculate the x coordinate by device figure column index
	 * 
	 * @param _n
	 *            , device figure index
	 * @return
	 */
	private int getXByColumnIndex(int _n) {
		// Inverse of the column lookup for column starts: column 3 gives 44 + 460 = 504.
		return 44 + 230 * (_n - 1);
	}

	/**
	 * calculate the central x of start device figure and end device figure
	 * 
	 * @param _startDeviceFigure
	 * @param _endDeviceFigure
	 * @return
	 */
	private int getCentralXByDeviceFigurePairs(
			DeviceFigure _startDeviceFigure, DeviceFigure _endDeviceFigure) {

		// Midpoint between the start box's right edge and the end box's left x.
		int centralXOfStartAndEndDevice = (_startDeviceFigure.displayBox().x
				+ _startDeviceFigure.displayBox().width + _endDeviceFigure
				.displayBox().x) / 2;
		// Midpoint of the two owners' snatch points, each requested with a null argument.
		int centralXOfStartAndEndPoint = (start().owner().getSnatchPoint(null).x + end()
				.owner().getSnatchPoint(null).x) / 2;

		final int i_m = calculateDeviceFigureColumnIndex(_startDeviceFigure
				.displayBox().x);
		final int i_n = calculateDeviceFigureColumnIndex(_endDeviceFigure
				.displayBox().x);
		// For columns 1 and 4 this gives middle column 2 (x 274). The detour sits at 274 + 195 =
		// 469 when the point midpoint lies at or right of the device midpoint, and at 239
		// otherwise.
		final int i_central_culumn = (i_m + i_n) / 2;

		int centralX = 0;

		if (Math.abs(i_m - i_n) > 1) { // the two device is not adjacent
			centralX = (centralXOfStartAndEndPoint >= centralXOfStartAndEndDevice) ? getXByColumnIndex(i_central_culumn)
					+ 160 + 35
					: getXByColumnIndex(i_central_culumn) - 35;
		} else { // the two device is adjacent
			// For adjacent or equal columns, such as 1 and 2 in either order, the middle is column
			// 1, and the detour sits at 274 - 35 = 239, just left of column 2.
			centralX = getXByColumnIndex(i_central_culumn + 1) - 35;
		}

		return centralX;
	}

	/**
	 * Move the dependent point
	 * 
	 * @param pointNumber
	 */
	private void moveDependentPoints(int pointNumber) {
		// Walks the points while helpPoint holds the previous one. Point 1 takes point 0's x, and
		// the point before the last takes the last point's x, which keeps the first and last
		// segments vertical. With six points, point 1.x becomes point 0.x and point 4.x becomes
		// point 5.x. The counter == 1 test is checked first, so with two points only the first
		// rule applies.
		Point p = null;
		Point helpPoint = null;
		Enumeration k = fPoints.elements();
		int counter = 0;

		while (k.hasMoreElements()) {
			p = (Point) k.nextElement();

			if (counter == 1) {
				p.x = helpPoint.x;
			} else if (counter == pointNumber - 1) {

				helpPoint.x = p.x;
			}
			helpPoint = p;
			++counter;
		}

	}

	public void layoutConnection() {
		updateConnection();
	}

	protected void updatePoints() {
		if (fUpdatePoints) {
			if (start() == null || end() == null) {
				container().removeFromDrawing(this);
				return;
			}

			willChange();

			Point start = startPoint();
			Point end = endPoint();

			int pointCount = pointCount();

			// Largest allowed drop, 81, below an end point for a corner's y.
			final int CONNECTION_LINE_HEIGHT = 9 * 9;

			int startLength = 0;
			int endLength = 0;

			// Get the segment length for CONNECTION line
			// Bas on the start segment length alignment

			int startIndex = getDeviceConnectorIndex(fStart);
			int endIndex = getDeviceConnectorIndex(fEnd);

			// Each connector index step adds 8 to the drop. Index 0 gives 12, index 1 gives 20,
			// and index 100 gives 100 * 8 + 5 = 805.
			if (startIndex != 100) {
				startLength = (startIndex + 1) * 8 + 3 + 1;
			} else {
				startLength = startIndex * 8 + 3 + 2;
			}

			if (endIndex != 100) {
				endLength = (endIndex + 1) * 8 + 3 + 1;
			} else {
				endLength = endIndex * 8 + 3 + 2;
			}

			// The band keeps the offset within an 8-pixel step. A length of 12 gives the band 4 to
			// 84, and 805 gives 5 to 85.
			int minStartLength = startLength % 8;
			int maxStartLength = startLength % 8 + CONNECTION_LINE_HEIGHT - 1;

			int minEndLength = endLength % 8;
			int maxEndLength = endLength % 8 + CONNECTION_LINE_HEIGHT - 1;

			if (pointCount == 2) {
				initConnectionPoints(start, end, startLength, endLength);
			} else {

				// the end device figure is horizon of it's start device figure
				if (endDeviceFigureIsHorizonOfStartDeviceFigure()) {

					// A six-point route between devices now on the same row is rebuilt as the
					// four-point form.
					if (pointCount == 6) { // first create case

						fPoints.removeAllElements();
						fPoints.addElement(start);

						fPoints.addElement(new Point(start.x, start.y
								+ startLength));
						fPoints.addElement(new Point(end.x, start.y
								+ startLength));

						fPoints.addElement(end);

					} else {

						// A corner above the start is pulled down to start.y + min, and one more
						// than 81 below is pulled up to start.y + max. For point 2 the lower check
						// measures from points[3].
						Point[] points = initialPoints();

						if (points[1].y < points[0].y) {
							fPoints.setElementAt(new Point(points[1].x, start.y
									+ minStartLength), 1);
						} else if ((points[1].y - points[0].y) > CONNECTION_LINE_HEIGHT) {
							fPoints.setElementAt(new Point(points[1].x, start.y
									+ maxStartLength), 1);
						}

						if (points[2].y < points[0].y) {
							fPoints.setElementAt(new Point(points[2].x, start.y
									+ minStartLength), 2);
						} else if ((points[2].y - points[3].y) > CONNECTION_LINE_HEIGHT) {
							fPoints.setElementAt(new Point(points[2].x, start.y
									+ maxStartLength), 2);
						}

						moveDependentPoints(pointCount);
					}

				} else {

					// A four-point route between devices not on one row is rebuilt as six points.
					if (pointCount == 4) { // first create case
						initConnectionPoints(start, end, startLength,
								endLength);
					} else {
						// Corners 1 and 2 are held in the band below the start point, and corners
						// 3 and 4 in the band below the end point (points[5]).
						Point[] points = initialPoints();

						if (points[1].y < points[0].y) {
							fPoints.setElementAt(new Point(points[1].x, start.y
									+ minStartLength), 1);
						} else if ((points[1].y - points[0].y) > CONNECTION_LINE_HEIGHT) {
							fPoints.setElementAt(new Point(points[1].x, start.y
									+ maxStartLength), 1);
						}

						if (points[2].y < points[0].y) {
							fPoints.setElementAt(new Point(points[2].x, start.y
									+ minStartLength), 2);
						} else if ((points[2].y - points[0].y) > CONNECTION_LINE_HEIGHT) {
							fPoints.setElementAt(new Point(points[2].x, start.y
									+ maxStartLength), 2);
						}

						if (points[3].y < points[5].y) {
							fPoints.setElementAt(new Point(points[3].x, end.y
									+ minEndLength), 3);
						} else if ((points[3].y - points[5].y) > CONNECTION_LINE_HEIGHT) {
							fPoints.setElementAt(new Point(points[3].x, end.y
									+ maxEndLength), 3);
						}

						if (points[4].y < points[5].y) {
							fPoints.setElementAt(new Point(points[4].x, end.y
									+ minEndLength), 4);
						} else if ((points[4].y - points[5].y) > CONNECTION_LINE_HEIGHT) {
							fPoints.setElementAt(new Point(points[4].x, end.y
									+ maxEndLength), 4);
						}

						// The two vertical line should be correspond

						points = initialPoints();

						if (endDeviceFigureIsVerticalOfStartDeviceFigure()) {
							int columnNum = calculateDeviceFigureColumnIndex(points[0].x);

							// In column 1 the detour x is kept between x - 40 and x + 230, snapped
							// 3 pixels inside when exceeded. Other columns use x - 70 as the left
							// limit. For column 2 (x 274), that means 204 becomes 207 and 504
							// becomes 501. Point 3 then copies point 2's x to keep the middle
							// segment vertical.
							if (columnNum == 1) {
								if (points[2].x < getXByColumnIndex(columnNum) - 40) {
									fPoints.setElementAt(new Point(
											getXByColumnIndex(columnNum) - 40 - 3,
											points[2].y), 2);
								} else if (points[2].x > getXByColumnIndex(columnNum) + 160 + 70) {
									fPoints.setElementAt(new Point(
											getXByColumnIndex(columnNum) + 160 + 70 - 3,
											points[2].y), 2);
								}

								if (points[3].x != pointAt(2).x) {
									fPoints.setElementAt(new Point(
											pointAt(2).x, points[3].y), 3);
								}

							} else {

								if (points[2].x < getXByColumnIndex(columnNum) - 70) {
									fPoints.setElementAt(new Point(
											getXByColumnIndex(columnNum) - 70 + 3,
											points[2].y), 2);
								} else if (points[2].x > getXByColumnIndex(columnNum) + 160 + 70) {
									fPoints.setElementAt(new Point(
											getXByColumnIndex(columnNum) + 160 + 70 - 3,
											points[2].y), 2);
								}

								if (points[3].x != pointAt(2).x) {
									fPoints.setElementAt(new Point(
											pointAt(2).x, points[3].y), 3);
								}
							}
						} else {
							// Between different columns the detour must stay in the gap after the
							// left column's 160-wide box and before the right column's start. For
							// columns 1 and 3 that gap is 207 to 501 after the 3-pixel inset.
							int minX = Math.min(points[0].x, points[5].x);
							int maxX = Math.max(points[0].x, points[5].x);

							int minCellNum = calculateDeviceFigureColumnIndex(minX);
							int maxCellNum = calculateDeviceFigureColumnIndex(maxX);

							if (points[2].x < getXByColumnIndex(minCellNum) + 160) {
								fPoints.setElementAt(new Point(
										getXByColumnIndex(minCellNum) + 160 + 3,
										points[2].y), 2);
							} else if (points[2].x > getXByColumnIndex(maxCellNum)) {
								fPoints.setElementAt(new Point(
										getXByColumnIndex(maxCellNum) - 3,
										points[2].y), 2);
							}

							if (points[3].x != pointAt(2).x) {
								fPoints.setElementAt(new Point(pointAt(2).x,
										points[3].y), 3);
							}
						}

						moveDependentPoints(pointCount);
					}
				}

				// Reached only for routes with more than two points.
				changed();
			}
		}

	}

	/**
	 * Restrict the vertical segment 
	 * Only one column cell can hold a vertical segment
	 */
	public void restrictVerticalSegment() {

		// A detour x lying inside its column's 160-wide box is pushed 3 pixels outside the nearer
		// side. In column 2, x 300 is below 354, so it becomes 271; x 400 becomes 437. Point 3
		// then follows point 2. Needs at least four points.
		Point[] points = initialPoints();
		int verticalX = points[2].x;

		int columnIndex = calculateDeviceFigureColumnIndex(verticalX);

		int x_d = getXByColumnIndex(columnIndex);

		if (verticalX >= x_d && verticalX <= x_d + 160) {

			if (verticalX < x_d + 80) {
				fPoints.setElementAt(new Point(x_d - 3, points[2].y), 2);
			} else {
				fPoints.setElementAt(new Point(x_d + 160 + 3, points[2].y), 2);
			}
			
			
		}

		if (points[3].x != pointAt(2).x) {
			fPoints.setElementAt(new Point(pointAt(2).x, points[3].y), 3);
		}
	}

	/**
	 * Returns whether this figure can be connected.
	 */
	public boolean canConnect() {
		return true;
	}

	/**
	 * Clones this connection. (Overrides <I>Figure.clone().</I>)
	 */
	public Object clone() {
		FixedElbowConnectionNet figure = (FixedElbowConnectionNet) super.clone();
		figure.setAttribute("ArrowMode", new Integer(0));

		// The copy treats its coordinates as unscaled, whatever zoom the source had.
		figure.fCurrentZoom = 100;

		return figure;
	}

	/**
	 * Draws the connection.
	 */
	public void draw(Graphics g) {
		// Zoom changes are only flagged, so the route is recomputed here, before painting.
		if (needsUpdate) {
			updateConnection();
		}
		super.draw(g);

		// Only drawn once connectorAt has created the connector.
		if (fConnectorVisibility && fAbsoluteConnector != null) {
			// Draw the connector
			fAbsoluteConnector.draw(g);
		}
	}

	/**
	 * Gets the figure's Constraint.
	 */
	public FigureConstraint createConstraint() {
		return new ConnectionLineConstraintNet(this);
	}

	/**
	 * Connects a Connector to this ConnectionLine
	 */
	public void connectStart(Connector start) {

		super.connectStart(start);

		// Link the two bidirectional constraint
		if (!getConstraint().isDeleted()) {
			// The owner's constraint is linked only while this line's constraint is not deleted.
			start.owner().getConstraint().addBidirectionalLink(getConstraint());
		}
	}

	/**
	 * Connects a Connector to this ConnectionLine
	 */
	public void connectEnd(Connector end) {

		// Assigns fEnd directly rather than through super.connectEnd.
		fEnd = end;

		// Link the two bidirectional constraint
		if (!getConstraint().isDeleted()) {
			end.owner().getConstraint().addBidirectionalLink(getConstraint());
		}
	}

	/**
	 * Returns the given point unchanged.
	 */
	public Point getSnatchPoint(Point p) {

		return p;
	}

	public Connector connectorAt(int x, int y) {
		// Every call returns the same connector moved to the new location, so a reference taken
		// earlier moves too.
		if (fAbsoluteConnector == null) {
			fAbsoluteConnector = new AbsoluteConnector(this,
					new Point(x, y));
		}
		fAbsoluteConnector.setLocation(new Point(x, y));

		return fAbsoluteConnector;
	}

	/**
	 * Returns the stroke of the connected DeviceIfcFigure size
	 * 
	 * @return
	 */
	public Stroke getStroke() {
		// Uses the start figure's stroke when it is a DeviceIfcFigure, then the end figure's,
		// otherwise a 1-pixel stroke.
		if (fStart != null && fStart.owner() instanceof DeviceIfcFigure) {
			return ((DeviceIfcFigure) fStart.owner()).getStroke();
		} else if (fEnd != null && fEnd.owner() instanceof DeviceIfcFigure) {
			return ((DeviceIfcFigure) fEnd.owner()).getStroke();
		}

		return new BasicStroke(1);
	}

	/**
	 * Returns the bounding box of the figure.
	 */
	public Rectangle displayBox() {
		Rectangle r = super.displayBox();
		// Grows the box by 2 pixels above and below, so the height increases by 4.
		r.grow(0, 2);
		return r;
	}

	/**
	 * Return the handles to manipulate the figure
	 */
	public Vector handles() {
		handles = new Vector(fPoints.size() * 2);
		// one handle for each point from the second up to the third-last
		for (int i = 1; i < fPoints.size() - 2; i++) {
			ConnectionLineNetHandle handle = new ConnectionLineNetHandle(
					this, i);
			// Handles at even indexes are flagged vertical. For six points, handle 1 is not
			// vertical, 2 is, and 3 is not.
			if (i % 2 == 0)
				handle.setVertical(true);
			else
				handle.setVertical(false);
			handles.addElement(handle);
		}

		return handles;
	}

	// change the connection line color based on the line
	// on-focus/unfocused status
	public void changeSelectedConnectionLineOnFocus(boolean isOnFocus) {
		// Focus gives ACTIVE_COLOR and no focus gives INACTIVE_COLOR. Both ends are always
		// reported as selected.
		Color lineColor = null;
		setOnFocus(isOnFocus);
		if (isOnFocus) {
			lineColor = ACTIVE_COLOR;
		} else {
			lineColor = INACTIVE_COLOR;
		}
		setFrameColor(lineColor);

		changeLinkedConnectorStatus(true, isOnFocus);
	}

	/**
	 * Change the linked DeviceIfcFigure on-focus/unfocused status if the
	 * current connection line status is selected/non-select.
	 * 
	 * @param isSelected
	 * @param isOnFocus
	 */
	private void changeLinkedConnectorStatus(boolean isSelected,
			boolean isOnFocus) {
		// Both ends are cast to DeviceIfcFigure. An end whose device connector is a
		// DynamicConnector is left unchanged.
		DeviceIfcFigure startFigure = (DeviceIfcFigure) startFigure();
		DeviceConnector startConnector = startFigure.getDeviceConnector();
		DeviceIfcFigure endFigure = (DeviceIfcFigure) endFigure();
		DeviceConnector endConnector = endFigure.getDeviceConnector();

		if (!(startConnector instanceof DynamicConnector)) {
			startFigure.changeSelectedIfcFigure(isSelected, isOnFocus);
		}

		if (!(endConnector instanceof DynamicConnector)) {
			endFigure.changeSelectedIfcFigure(isSelected, isOnFocus);
		}
	}

	/**
	 * Refreshes the line color when an observed connection changes.
	 */
	public void update(Observable o, Object arg) {
		// only set new color for current connection color if in default color
		Color c = getFrameColor();
		// Reference comparison: a line recoloured to any other colour, such as ACTIVE_COLOR, keeps
		// it.
		if (c == DEFAULT_COLOR || c == READ_ONLY_COLOR) {
			setFrameColor(isEditable() ? DEFAULT_COLOR : READ_ONLY_COLOR);
		}

		changed();
		super.update(o, arg);
	}

	public EthernetConnection getClientConn() {
		return clientConn;
	}

	public void setClientConn(EthernetConnection clientConn) {
		this.clientConn = clientConn;
		// Needs a non-null connection, since addObserver is called on it directly.
		clientConn.addObserver(this);
	}

	public EthernetConnection getServerConn() {
		return serverConn;
	}

	public void setServerConn(EthernetConnection serverConn) {
		// A null argument is ignored and the previous server connection stays.
		if (serverConn != null) {
			this.serverConn = serverConn;
			serverConn.addObserver(this);
		}
	}

}
