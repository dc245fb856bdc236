/*
 * Draws a network link between two device interface figures as an orthogonal polyline and keeps
 * its bends in legal places as devices move, the zoom changes or handles are dragged.
 * updateConnection, also reached from layoutConnection and from draw while needsUpdate is set,
 * calls updatePoints. updatePoints either builds a fresh route through initConnectionPoints or
 * clamps the existing bends into device columns 230 pixels apart, starting at x 44. Selection and
 * focus pick the frame color from colors fixed by setClientConn and connectionType, and pass the
 * same state to the interface figures at both ends.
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

public class FixedElbowConnectionNet extends LineConnection implements
		ZoomableFigure {
	private static final long serialVersionUID = 3583813491801145680L;

	/**
	 * Gate checked by updateConnection and updatePoints; while false, both leave the points
	 * untouched.
	 */
	private boolean fUpdatePoints = true;

	protected int fCurrentZoom = 100;

	public final static int SECOND_SECTION = 1;

	public final static int THIRD_SECTION = 2;

	public final static int FORTH_SECTION = 3;

	/**
	 * DEFAULT and MODBUS_DEFAULT are idle colors and ACTIVE and MODBUS_ACTIVE are selected colors,
	 * chosen per link by setClientConn; READ_ONLY marks a non-editable link and INACTIVE a line
	 * that lost focus.
	 */
	public static final Color DEFAULT_COLOR = new Color(0, 191, 255),
			READ_ONLY_COLOR = new Color(94, 105, 126), ACTIVE_COLOR = Color.BLUE,
			INACTIVE_COLOR = Color.GRAY, MODBUS_DEFAULT_COLOR = new Color(255,
					215, 0), MODBUS_ACTIVE_COLOR = new Color(184, 134, 11);

	protected static final boolean HORIZONTAL = true, VERTICAL = false;

	// flag that indicates that the points have changed
	// this change is not indicated
	// to the drawing until updateConnection is called
	protected boolean needsUpdate = false;

	// flag that indicate that the elbow figure is on focus
	private boolean isOnFocus = true;

	// flag that indicate that the elbow figure is chosen
	private boolean isSelected = false;

	// handles of the elbow
	private Vector handles;

	// the client and server parts of the data link this figure stands for, note
	// that
	// the two objects maybe are the same one!
	private EthernetConnection clientConn, serverConn;

	// color for the elbow connection board is set when the client connection is set
	private Color defaultColor, activeColor;
	
	// 0 selects the Ethernet and 1 the Modbus highlight color, -1 when unset
	private transient int connectionType = -1;

	/**
	 * One connector reused by connectorAt for every position query; it is transient, so it is not
	 * serialized and is created again lazily.
	 */
	protected transient AbsoluteConnector fAbsoluteConnector;

	/**
	 * On first use, fills in the client and server connections through EthernetConnectionLineUtil,
	 * then reports the line editable unless the client connection says it was not created by the
	 * user.
	 */
	public boolean isEditable() {
		if (clientConn == null)
			EthernetConnectionLineUtil.setConnectionsForConnectionLine(this);
		return (!clientConn.isNotCreateByUser());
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

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		// Selecting also highlights both end interface figures; deselecting falls back to the idle
		// or read-only color and clears their highlight.
		if (isSelected()) {
			setSelectedColor();
			changeLinkedConnectorStatus(true, true);
		} else {
			setFrameColor((isEditable()) ? defaultColor : READ_ONLY_COLOR);
			changeLinkedConnectorStatus(false, false);
		}
	}

	private void setSelectedColor() {
		// Value 0 or 1 forces the Ethernet or Modbus highlight; any other value, including the
		// unset -1, uses the highlight chosen by setClientConn.
		if (0 == connectionType) {
			setFrameColor(ACTIVE_COLOR);
		} else if (1 == connectionType) {
			setFrameColor(MODBUS_ACTIVE_COLOR);
		} else {
			setFrameColor(activeColor);
		}		
	}
	/**
	 * constructs an empty line
	 */
	public FixedElbowConnectionNet() {
		// by default, the fixed elbow connection line has no arrow
		setAttribute("ArrowMode", new Integer(0));
	}

	/**
	 * @return the points of this line
	 */
	public Point[] initialPoints() {
		int pointCount = pointCount();
		Point points[] = new Point[pointCount];
		for (int loop = 0; loop < pointCount; loop++)
			points[loop] = pointAt(loop);
		return points;
	}

	/**
	 * Expects the connector's owner to be a DeviceIfcFigure; the result is the position of its
	 * DeviceConnector within the owning device, which updatePoints turns into the length of the
	 * leg leaving that connector.
	 */
	public int getDeviceConnectorIndex(Connector connector) {
		DeviceIfcFigure connectorFigure = (DeviceIfcFigure) connector.owner();
		DeviceConnector deviceConnector = connectorFigure.getDeviceConnector();
		EthernetDevice device = deviceConnector.getOwner();
		return device.getDeviceConnectorIndex(deviceConnector);
	}

	/**
	 * Replaces all points with a fresh route: four points when both devices share a display box y,
	 * otherwise six. Each route first drops straight down from start by startLength; in the
	 * six-point route a vertical segment at centralX joins a run at start.y+startLength to one at
	 * end.y+endLength, which then reaches end.
	 */
	public void initConnectionPoints(Point start, Point end, int startLength,
			int endLength) {
		DeviceFigure startDeviceFigure = (DeviceFigure) start().owner()
				.getConstraint().getContainer().getFigure();
		DeviceFigure endDeviceFigure = (DeviceFigure) end().owner()
				.getConstraint().getContainer().getFigure();

		fPoints.removeAllElements();
		fPoints.addElement(start);

		// Devices side by side: one horizontal run at start.y+startLength joins the two downward
		// legs.
		if (endDeviceFigureIsHorizonOfStartDeviceFigure()) {
			fPoints.addElement(new Point(start.x, start.y + startLength));
			fPoints.addElement(new Point(end.x, start.y + startLength));
		} else if (endDeviceFigureIsVerticalOfStartDeviceFigure()) {
			// Devices stacked in one column: the detour passes left of the start device when the
			// connectors' mid x is below its x+80. Example: device at x 44 with connectors at x
			// 100 and 150 gives a mid of 125, not below 124, so the detour goes right at x + width
			// + 35.
			boolean isAlignLeft = (start.x + end.x) / 2 < (startDeviceFigure
					.displayBox().x + 80) ? true : false;
			// end connector is aligned left of start connector
			if (isAlignLeft) {
				int centralX = startDeviceFigure.displayBox().x - 35;
				fPoints.addElement(new Point(start.x, start.y + startLength));
				fPoints.addElement(new Point(centralX, start.y + startLength));
				fPoints.addElement(new Point(centralX, end.y + endLength));
				fPoints.addElement(new Point(end.x, end.y + endLength));
			} else {
				int centralX = startDeviceFigure.displayBox().x
						+ startDeviceFigure.displayBox().width + 35;
				fPoints.addElement(new Point(start.x, start.y + startLength));
				fPoints.addElement(new Point(centralX, start.y + startLength));
				fPoints.addElement(new Point(centralX, end.y + endLength));
				fPoints.addElement(new Point(end.x, end.y + endLength));
			}
		} else {
			// Devices in different columns: the vertical segment goes into the gap between columns
			// picked by getCentralXByDeviceFigurePairs.
			int centralX = getCentralXByDeviceFigurePairs(startDeviceFigure,
					endDeviceFigure);
			fPoints.addElement(new Point(start.x, start.y + startLength));
			fPoints.addElement(new Point(centralX, start.y + startLength));
			fPoints.addElement(new Point(centralX, end.y + endLength));
			fPoints.addElement(new Point(end.x, end.y + endLength));
		}

		fPoints.addElement(end);
	}

	/**
	 * Scales only the interior bends by newZoom/fCurrentZoom, truncating to int; the endpoints
	 * follow their connectors. Example: from 100 to 150, a bend at (200, 81) moves to (300, 121).
	 */
	public void zoomChanged(int newZoom) {
		int pointCount = pointCount();
		double zoomFactor = (double) newZoom / fCurrentZoom;
		Point p = null;
		for (int i = 1; i < pointCount - 1; i++) {
			p = pointAt(i);
			p.x = (int) (p.x * zoomFactor);
			p.y = (int) (p.y * zoomFactor);
		}
		fCurrentZoom = newZoom;
		setNeedsUpdate(true);
	}

	public void setNeedsUpdate(boolean newValue) {
		// Invalidates and flags the observable only on the false-to-true transition, so repeated
		// requests before the next update do nothing more.
		if (newValue && !needsUpdate) {
			invalidate();
			setChanged();
		}
		needsUpdate = newValue;
	}

	/*
	 * Updates the points on the line and notifies dependents that the connected
	 * geometry has changed
	 */
	@Override
	public void updateConnection() {
		// A line that lost either connector removes itself from its drawing instead of routing.
		if (fUpdatePoints) {
			if ((start() == null) || (end() == null)) {
				container().removeFromDrawing(this);
				return;
			}
			super.updateConnection();
			updatePoints();
			needsUpdate = false;
		}
	}

	/**
	 * True only when both ends sit in DeviceFigures whose display boxes share the same x, that is,
	 * devices stacked in one column.
	 */
	private boolean endDeviceFigureIsVerticalOfStartDeviceFigure() {
		boolean retValue = false;
		Figure startDeviceFigure = (Figure) ((DeviceConstraint) start()
				.owner().getConstraint().getContainer()).getFigure();
		Figure endDeviceFigure = (Figure) ((DeviceConstraint) end()
				.owner().getConstraint().getContainer()).getFigure();

		if ((startDeviceFigure instanceof DeviceFigure)
				&& (endDeviceFigure instanceof DeviceFigure)
				&& (startDeviceFigure.displayBox().x == endDeviceFigure
						.displayBox().x))
			retValue = true;
		return retValue;
	}

	/**
	 * True only when both ends sit in DeviceFigures whose display boxes share the same y, that is,
	 * devices side by side in one row.
	 */
	private boolean endDeviceFigureIsHorizonOfStartDeviceFigure() {
		boolean retValue = false;
		Figure startDeviceFigure = (Figure) ((DeviceConstraint) start()
				.owner().getConstraint().getContainer()).getFigure();
		Figure endDeviceFigure = (Figure) ((DeviceConstraint) end()
				.owner().getConstraint().getContainer()).getFigure();

		if ((startDeviceFigure instanceof DeviceFigure)
				&& (endDeviceFigure instanceof DeviceFigure)
				&& (startDeviceFigure.displayBox().y == endDeviceFigure
						.displayBox().y))
			retValue = true;
		return retValue;
	}

	/**
	 * Maps an x to a 1-based column 230 pixels wide starting at 44; example: x 274 gives 230/230 +
	 * 1 = 2. getXByColumnIndex inverts this, giving 274 for column 2.
	 */
	private int calculateDeviceFigureColumnIndex(int x) {
		return ((x - 44) / 230 + 1);
	}

	private int getXByColumnIndex(int columnIndex) {
		return 44 + 230 * (columnIndex - 1);
	}

	/**
	 * Picks the x of the vertical middle segment for devices in different columns. When the
	 * columns are more than one apart, the segment goes 35 left of the middle column, or 195 right
	 * of its start when the connectors' mid x is at or past the mid x between the start device's
	 * right edge and the end device's x. Example: columns 1 and 3 give middle column 2 at 274, so
	 * 239 or 469. Adjacent columns 1 and 2 give getXByColumnIndex(2) - 35 = 239.
	 */
	private int getCentralXByDeviceFigurePairs(
			DeviceFigure startDeviceFigure, DeviceFigure endDeviceFigure) {
		int centralXOfStartAndEndDevice = (startDeviceFigure.displayBox().x
				+ startDeviceFigure.displayBox().width + endDeviceFigure
				.displayBox().x) / 2;
		int centralXOfStartAndEndPoint = (start().owner()
				.getSnatchPoint(null).x
				+ end().owner().getSnatchPoint(null).x) / 2;

		int i_m = calculateDeviceFigureColumnIndex(startDeviceFigure.displayBox().x);
		int i_n = calculateDeviceFigureColumnIndex(endDeviceFigure.displayBox().x);
		int i_central_culumn = (i_m + i_n) / 2;
		int centralX = 0;
		if (Math.abs(i_m - i_n) > 1) {
			centralX = (centralXOfStartAndEndPoint >= centralXOfStartAndEndDevice) ? (getXByColumnIndex(i_central_culumn)
					+ 160 + 35)
					: (getXByColumnIndex(i_central_culumn) - 35);
		} else {
			centralX = getXByColumnIndex(i_central_culumn + 1) - 35;
		}

		return centralX;
	}

	/**
	 * Keeps the end legs vertical: the point at index 1 takes the start point's x, and the point
	 * at index pointNumber-2 takes the x of the point at pointNumber-1, which is the end when
	 * pointNumber equals the current count.
	 */
	private void moveDependentPoints(int pointNumber) {
		Point p = null;
		Point helpPoint = null;
		Enumeration pointEnum = fPoints.elements();
		int counter = 0;
		while (pointEnum.hasMoreElements()) {
			p = (Point) pointEnum.nextElement();
			if (counter == 1)
				p.x = helpPoint.x;
			else if (counter == pointNumber - 1)
				helpPoint.x = p.x;

			helpPoint = p;
			counter++;
		}
	}

	@Override
	public void layoutConnection() {
		updateConnection();
	}

	@SuppressWarnings("null")
	protected void updatePoints() {
		if (fUpdatePoints) {
			if ((start() == null) || (end() == null)) {
				container().removeFromDrawing(this);
				return;
			}
			// Notifies observers of the old geometry before any point moves.
			willChange();
			Point start = startPoint();
			Point end = endPoint();
			int pointCount = pointCount();
			int CONNECTION_LINE_HEIGHT = 81;
			int startLength = 0;
			int endLength = 0;
			int startIndex = 0;
			int endIndex = 0;
			int minStartLength = 0;
			int maxStartLength = 0;
			int minEndLength = 0;
			int maxEndLength = 0;
			int columnNum = 0;
			int minCellNum = 0;
			int maxCellNum = 0;
			int minX = 0;
			int maxX = 0;
			Point[] points = null;

			startIndex = getDeviceConnectorIndex(fStart);
			endIndex = getDeviceConnectorIndex(fEnd);

			// Each leg is index*8 + 12 pixels long, or index*8 + 5 for index 100; example: index 2
			// gives 28.
			if (startIndex != 100)
				startLength = startIndex * 8 + 3 + 1 + 8;
			else
				startLength = startIndex * 8 + 3 + 1 + 1;

			if (endIndex != 100)
				endLength = endIndex * 8 + 3 + 1 + 8;
			else
				endLength = endIndex * 8 + 3 + 1 + 1;
			// A bend's allowed band below its connector starts at the leg length mod 8 and reaches
			// CONNECTION_LINE_HEIGHT-1 further. Index 2 gives 28 mod 8 = 4, so the band is 4 to
			// 84; index 100 gives 805 mod 8 = 5, so the band is 5 to 85.
			minStartLength = startLength % 8;
			maxStartLength = startLength % 8 + CONNECTION_LINE_HEIGHT - 1;
			minEndLength = endLength % 8;
			maxEndLength = endLength % 8 + CONNECTION_LINE_HEIGHT - 1;

			// A plain two-point line has no route yet, so one is built.
			if (pointCount == 2) {
				initConnectionPoints(start, end, startLength, endLength);
			} else {
				if (endDeviceFigureIsHorizonOfStartDeviceFigure()) {
					// A six-point route left from a non-row layout collapses to the four-point row
					// route once the devices share a y.
					if (pointCount == 6) {
						fPoints.removeAllElements();
						fPoints.addElement(start);
						fPoints.addElement(new Point(start.x, start.y
								+ startLength));
						fPoints.addElement(new Point(end.x, start.y
								+ startLength));
						fPoints.addElement(end);
					} else {
						// A bend above the start connector snaps to the top of the band, and one
						// more than CONNECTION_LINE_HEIGHT below snaps to its bottom;
						// moveDependentPoints then realigns the legs' x.
						points = initialPoints();
						if (points[1].y < points[0].y)
							fPoints.setElementAt(new Point(points[1].x, start.y
									+ minStartLength), 1);
						else if ((points[1].y - points[0].y) > CONNECTION_LINE_HEIGHT)
							fPoints.setElementAt(new Point(points[1].x, start.y
									+ maxStartLength), 1);
						if (points[2].y < points[0].y)
							fPoints.setElementAt(new Point(points[2].x, start.y
									+ minStartLength), 2);
						else if ((points[2].y - points[3].y) > CONNECTION_LINE_HEIGHT)
							fPoints.setElementAt(new Point(points[2].x, start.y
									+ maxStartLength), 2);
						moveDependentPoints(pointCount);
					}
				} else {
					// A four-point row route no longer fits once the devices leave the row, so a
					// six-point route is built again.
					if (pointCount == 4) {
						initConnectionPoints(start, end, startLength, endLength);
					} else {
						// Clamps the start-side bends to the band below start and the end-side
						// bends to the band below end, which is points[5]; points is read again
						// afterwards because the clamps replaced elements.
						points = initialPoints();
						if (points[1].y < points[0].y)
							fPoints.setElementAt(new Point(points[1].x, start.y
									+ minStartLength), 1);
						else if ((points[1].y - points[0].y) > CONNECTION_LINE_HEIGHT)
							fPoints.setElementAt(new Point(points[1].x, start.y
									+ maxStartLength), 1);
						if (points[2].y < points[0].y)
							fPoints.setElementAt(new Point(points[2].x, start.y
									+ minStartLength), 2);
						else if ((points[2].y - points[0].y) > CONNECTION_LINE_HEIGHT)
							fPoints.setElementAt(new Point(points[2].x, start.y
									+ maxStartLength), 2);
						if (points[3].y < points[5].y)
							fPoints.setElementAt(new Point(points[3].x, end.y
									+ minEndLength), 3);
						else if ((points[3].y - points[5].y) > CONNECTION_LINE_HEIGHT)
							fPoints.setElementAt(new Point(points[3].x, end.y
									+ maxEndLength), 3);
						if (points[4].y < points[5].y)
							fPoints.setElementAt(new Point(points[4].x, end.y
									+ minEndLength), 4);
						else if ((points[4].y - points[5].y) > CONNECTION_LINE_HEIGHT)
							fPoints.setElementAt(new Point(points[4].x, end.y
									+ maxEndLength), 4);
						points = initialPoints();
						if (endDeviceFigureIsVerticalOfStartDeviceFigure()) {
							// Stacked devices: the detour at point 2 is held near the column, and
							// point 3 then takes the same x. Column 1 at 44: an x below 4 becomes
							// 1 and an x above 274 becomes 271. Column 2 at 274: an x below 204
							// becomes 207 and an x above 504 becomes 501.
							columnNum = calculateDeviceFigureColumnIndex(points[0].x);
							if (columnNum == 1) {
								if (points[2].x < getXByColumnIndex(columnNum)
										- 40) {
									fPoints.setElementAt(
											new Point(getXByColumnIndex(columnNum)
													- 40 - 3, points[2].y), 2);
								}

								else if (points[2].x > (getXByColumnIndex(columnNum)
										+ 160 + 70))
									fPoints.setElementAt(new Point(
											getXByColumnIndex(columnNum) + 160
													+ 70 - 3, points[2].y), 2);
								if (points[3].x != pointAt(2).x)
									fPoints.setElementAt(new Point(
											pointAt(2).x, points[3].y), 3);
							} else {
								if (points[2].x < getXByColumnIndex(columnNum)
										- 70) {
									fPoints.setElementAt(
											new Point(getXByColumnIndex(columnNum)
													- 70 + 3, points[2].y), 2);
								}
								else if (points[2].x > (getXByColumnIndex(columnNum)
										+ 160 + 70))
									fPoints.setElementAt(new Point(
											getXByColumnIndex(columnNum) + 160
													+ 70 - 3, points[2].y), 2);
								if (points[3].x != pointAt(2).x)
									fPoints.setElementAt(new Point(
											pointAt(2).x, points[3].y), 3);
							}

						} else {
							
							 // Devices in different columns: point 2 is kept right of the leftmost
							 // device's 160-pixel body, at that column's x + 163, and left of the
							 // rightmost column's start, at its x - 3; point 3 follows point 2's
							 // x.
							 minX = Math.min(points[0].x, points[5].x); 
							 maxX = Math.max(points[0].x, points[5].x);
							 minCellNum = calculateDeviceFigureColumnIndex(minX);
							 maxCellNum = calculateDeviceFigureColumnIndex(maxX);
							if (points[2].x < getXByColumnIndex(minCellNum)+ 160)
								fPoints.setElementAt(new Point(
										getXByColumnIndex(minCellNum) + 160
												+ 3, points[2].y), 2);
							else if (points[2].x > getXByColumnIndex(maxCellNum))
								fPoints.setElementAt(new Point(
										getXByColumnIndex(maxCellNum) - 3,
										points[2].y), 2);
							if (points[3].x != pointAt(2).x)
								fPoints.setElementAt(new Point(pointAt(2).x,points[3].y), 3);
							
						}
						moveDependentPoints(pointCount);
					}
				}
				// Reports the new geometry to observers, pairing with willChange above.
				changed();
			}
		}
	}

	/**
	 * Pushes the vertical segment at point 2 out of a column's 160-pixel device body to the nearer
	 * side, 3 pixels clear, and makes point 3 follow. Example: x 300 lies in column 2, which
	 * starts at 274, and is before 354, so it moves to 271. Needs at least four points.
	 */
	public void restrictVerticalSegment() {
		Point[] points = initialPoints();
		int x_d = 0;
		int verticalX = points[2].x;
		int columnIndex = calculateDeviceFigureColumnIndex(verticalX);
		x_d = getXByColumnIndex(columnIndex);
		if (verticalX >= x_d) {
			if (verticalX <= x_d + 160) {
				if (verticalX < x_d + 80)
					fPoints.setElementAt(new Point(x_d - 3, points[2].y), 2);
				else
					fPoints.setElementAt(new Point(x_d + 160 + 3, points[2].y),
							2);
			}
		}
		if (points[3].x != pointAt(2).x)
			fPoints.setElementAt(new Point(pointAt(2).x, points[3].y), 3);
	}
	
	@Override
	public boolean canConnect() {
		return true;
	}

	/**
	 * Copies reset the arrow mode and the zoom base, so a clone starts at 100 percent.
	 */
	@Override
	public Object clone() {
		FixedElbowConnectionNet figure = (FixedElbowConnectionNet) super
				.clone();
		figure.setAttribute("ArrowMode", new Integer(0));
		figure.fCurrentZoom = 100;
		return figure;
	}

	/**
	 * Applies pending zoom or geometry changes lazily before painting.
	 */
	public void draw(Graphics g) {
		if (needsUpdate)
			updateConnection();
		super.draw(g);

		if (fConnectorVisibility && (this.fAbsoluteConnector != null))
			this.fAbsoluteConnector.draw(g);
	}

	@Override
	public FigureConstraint createConstraint() {
		return new ConnectionLineConstraintNet(this);
	}

	/**
	 * Registers a two-way link between the line's constraint and the start figure's constraint,
	 * unless the line's constraint is already deleted.
	 */
	@Override
	public void connectStart(Connector start) {
		super.connectStart(start);
		if (!getConstraint().isDeleted()) {
			start.owner().getConstraint()
					.addBidirectionalLink(getConstraint());
		}
	}

	/**
	 * Stores the end connector directly in fEnd instead of calling the superclass, then links
	 * constraints as connectStart does.
	 */
	@Override
	public void connectEnd(Connector end) {
		fEnd = end;
		if (!getConstraint().isDeleted()) {
			end.owner().getConstraint()
					.addBidirectionalLink(getConstraint());
		}
	}

	/**
	 * The line has no fixed snap point; the cursor position is returned unchanged.
	 */
	@Override
	public Point getSnatchPoint(Point cursorPosition) {
		return cursorPosition;
	}

	/**
	 * Every call returns the same connector object moved to (x, y), so a caller that keeps an
	 * earlier result sees it move.
	 */
	public Connector connectorAt(int x, int y) {
		if (this.fAbsoluteConnector == null)
			this.fAbsoluteConnector = new AbsoluteConnector(this, new Point(x,
					y));
		this.fAbsoluteConnector.setLocation(new Point(x, y));
		return this.fAbsoluteConnector;
	}

	/**
	 * Uses the start interface figure's stroke, else the end's, else a 1-pixel stroke.
	 */
	public Stroke getStroke() {
		if (fStart != null && fStart.owner() instanceof DeviceIfcFigure) {
			return ((DeviceIfcFigure) fStart.owner()).getStroke();
		}
		if (fEnd != null && fEnd.owner() instanceof DeviceIfcFigure) {
			return ((DeviceIfcFigure) fEnd.owner()).getStroke();
		}
		return new BasicStroke(1.0f);
	}

	/**
	 * Grows the box by 2 pixels above and below, 4 in total height.
	 */
	public Rectangle displayBox() {
		Rectangle r = super.displayBox();
		r.grow(0, 2);
		return r;
	}

	/**
	 * Rebuilds the handle list on every call, with one handle per point from index 1 up to size-3;
	 * even indexes are marked vertical and odd ones are not. A six-point route gets handles at 1,
	 * 2 and 3.
	 */
	public Vector handles() {
		handles = new Vector(fPoints.size() * 2);

		for (int i = 1; i < fPoints.size() - 2; i++) {
			ConnectionLineNetHandle handle = new ConnectionLineNetHandle(this,
					i);
			if (i % 2 == 0)
				handle.setVertical(true);
			else
				handle.setVertical(false);

			handles.addElement(handle);
		}
		return handles;
	}

	/**
	 * Colors the line with its selected color or with gray according to focus, and marks both end
	 * figures selected with the given focus.
	 */
	public void changeSelectedConnectionLineOnFocus(boolean isOnFocus) {
		Color lineColor = null;
		setOnFocus(isOnFocus);
		if (isOnFocus) {
			lineColor = activeColor;
		} else {
			lineColor = INACTIVE_COLOR;
		}
		setFrameColor(lineColor);
		changeLinkedConnectorStatus(true, isOnFocus);
	}

	/**
	 * Both end figures must be DeviceIfcFigures; an end whose connector is a DynamicConnector is
	 * left unchanged.
	 */
	private void changeLinkedConnectorStatus(boolean isSelected,
			boolean isOnFocus) {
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
	 * Only an idle-colored line is recolored, so selected and focus colors survive model
	 * notifications; colors are compared by identity, which matches the shared constants and
	 * defaultColor.
	 */
	@Override
	public void update(Observable o, Object arg) {
		Color c = getFrameColor();
		if (c == defaultColor || c == READ_ONLY_COLOR)
			setFrameColor((isEditable()) ? defaultColor : READ_ONLY_COLOR);
		changed();
		super.update(o, arg);
	}

	public EthernetConnection getClientConn() {
		return clientConn;
	}

	/**
	 * The connection must not be null; this figure is registered as its observer, and the idle and
	 * selected colors are fixed by whether the connection is Modbus.
	 */
	public void setClientConn(EthernetConnection clientConn) {
		this.clientConn = clientConn;
		clientConn.addObserver(this);
		activeColor = (clientConn.isModBusConnection()) ? 
			MODBUS_ACTIVE_COLOR : ACTIVE_COLOR;
		defaultColor = (clientConn.isModBusConnection()) ? 
				MODBUS_DEFAULT_COLOR : DEFAULT_COLOR;
	}

	public EthernetConnection getServerConn() {
		return serverConn;
	}

	/**
	 * A null argument is ignored, keeping any earlier server connection.
	 */
	public void setServerConn(EthernetConnection serverConn) {
		if (serverConn != null) {
			this.serverConn = serverConn;
			serverConn.addObserver(this);
		}
	}

	public int getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(int type) {
		this.connectionType = type;
	}
}
