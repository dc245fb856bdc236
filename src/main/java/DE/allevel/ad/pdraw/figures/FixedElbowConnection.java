/*
 * Routes a connection between two figures as a right-angled line of either four points (three
 * segments) or six points (five segments). updateConnection lets the superclass place the
 * endpoints, then updatePoints picks the shape: six points when the end figure does not lie fully
 * right of the start figure, four points otherwise. After a rebuild, checkPoints asks check4Points
 * or check6Points to probe the drawing for free positions for the inner segments and shift them
 * with movePoints; constrainerPoints then snaps the inner points to the active view's grid. The
 * needsUpdate flag, set by zoomChanged, setNeedsUpdate and readObject, makes the next draw
 * recompute the points. Connecting and disconnecting add and remove two-way links between this
 * figure's constraint and the constraints of the connected figures.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.ElbowHandle;
import CH.ifa.draw.figures.LineConnection;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Locator;
import CH.ifa.draw.framework.PointConstrainer;
import CH.ifa.draw.standard.NullHandle;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IntSequence;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.InputLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.OutputLineConstraint;
import DE.allevel.ad.pdraw.standard.AbsoluteConnector;
import DE.allevel.ad.pdraw.standard.AdvancedConnectionSplitter;
import DE.allevel.ad.pdraw.standard.CCRightConnector;
import DE.allevel.ad.pdraw.standard.ChangeInputIfcHandle;
import DE.allevel.ad.pdraw.standard.ChangeOutputIfcHandle;
import DE.allevel.ad.pdraw.standard.ConnectionSplitter;
import DE.allevel.ad.pdraw.standard.LogoConnectionGridConstrainer;
import DE.allevel.ad.pdraw.standard.LogoGridConstrainer;
import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A connection figure that behaves like a LineConnection but that has
 * optimized points. This connection is used for LOGO!.
 */

public class FixedElbowConnection extends LineConnection implements
		ZoomableFigure, BlockConnectorOwner {

	private final static long serialVersionUID = -3298865392783297204L;
	
	private final static Color DEFAULT_COLOR_EDIT = Color.BLACK;
	/**
	 * Holds the frame color used by the last draw, so drawSimulation1 can skip repainting when the
	 * simulated color has not changed. Being transient, it is null after deserialization until the
	 * first draw, and Color.equals(null) is false, so the first simulation pass always repaints.
	 */
	private transient Color lastPrintColor = DEFAULT_COLOR_EDIT;

	/**
	 * Serialized with the object; readObject upgrades older values, migrating connectors when it
	 * is 1 and requesting a point update when it is below 4. New instances start at 4, so nothing
	 * is migrated for them.
	 */
	private int fixedElbowConnectionSerializedDataVersion = 4; 

	/**
	 * When false, updateConnection and updatePoints do nothing, which freezes the current points;
	 * set through setUpdateMode.
	 */
	private boolean fUpdatePoints = true;

	/**
	 * Zoom in percent that the stored inner point coordinates match; zoomChanged scales by newZoom
	 * / fCurrentZoom. It is saved by write, restored by read and reset to 100 by clone.
	 */
	protected int fCurrentZoom = 100;

	/**
	 * One splitter shared by all instances, created on first use in splitConnection.
	 */
	protected static ConnectionSplitter cConnectionSplitter;

	/**
	 * sections of the connection that can be shifted by movePoints
	 */
	public static final int SECOND_SECTION = 1;
	/**
	 * movePoints maps SECOND_SECTION to points 1 and 2, THIRD_SECTION to points 2 and 3, and
	 * FORTH_SECTION to points 3 and 4.
	 */
	public static final int THIRD_SECTION = 2;
	public static final int FORTH_SECTION = 3;

	// the movement-direction parameters
	protected static final boolean HORIZONTAL = true;
	/**
	 * In movePoints the default direction VERTICAL (false) shifts x, which moves a vertical
	 * segment sideways; HORIZONTAL shifts y.
	 */
	protected static final boolean VERTICAL = false;

	/**
	 * When true, the next draw calls updateConnection before painting.
	 */
	protected boolean needsUpdate = false;

	/**
	 * The single connector handed out by connectorAt; it is drawn only while connector visibility
	 * is on.
	 */
	protected transient AbsoluteConnector fAbsoluteConnector;

	public FixedElbowConnection() {

		// clone sets the same attribute value again on copies.
		setAttribute("ArrowMode", new Integer(0));
	}

	/**
	 * this method checks the three-line-connection and moves its vertical
	 * middle line to a free position
	 */
	public void check4Points(Drawing drawing, Point[] points) {

		// Works on the four-point shape: point 0 is the start, points 1 and 2 are the ends of the
		// vertical middle segment, and point 3 is the end.
		int pointCount = points.length;

		int leftX = 0;
		int rightX = 0;

		if (pointCount != 4) {
			return;
		}

		// leftX and rightX begin at the start and end x and are then narrowed to the gap where the
		// middle segment can sit. Obstacles on the start row cap rightX, and obstacles on the end
		// row raise leftX.
		if (drawing != null) {
			leftX = points[0].x;
			rightX = points[3].x;
			// Each horizontal probe stays 6 px clear of both endpoints and leaves this connection
			// out, so the figures at the ends do not count as obstacles.
			Vector intersectionFigures1 = drawing.findMultiFigureWithout(
					points[0].x + 6, points[0].y, points[3].x - 6,
					points[0].y, this);
			Vector intersectionFigures2 = drawing.findMultiFigureWithout(
					points[0].x + 6, points[3].y, points[3].x - 6,
					points[3].y, this);
			int count = intersectionFigures1.size();
			Figure figure;
			Rectangle displayBox = new Rectangle(points[3].x, points[0].y, 1, 1);
			for (int loop = 0; loop < count; loop++) {
				figure = (Figure) intersectionFigures1.elementAt(loop);
				// A block on the start row caps rightX at the left edge of its image, so the
				// middle segment stays left of that block.
				if (figure instanceof BlockFigure) {       
					displayBox = ((BlockFigure) figure).getImageFigure()
							.displayBox();
					if (displayBox.x < rightX) {
						rightX = displayBox.x;
					}
				} else if (figure instanceof FixedElbowConnection) {
					// For another connection, the corner that sits on this row (point 2 of a
					// four-point line, point 3 or 4 of a six-point line) caps rightX when it lies
					// further left.
					FixedElbowConnection feC = (FixedElbowConnection) figure;           

                    // 4 - Points
                    if (feC.pointCount()==4) {
                        if (points[0].y == feC.pointAt(2).y 
                        	&& 
                        	feC.pointAt(2).x < rightX) {
                       
                       		rightX = feC.pointAt(2).x;
                        } 
                    } else {  
					if (points[0].y == feC.pointAt(3).y
							&& points[0].x < feC.pointAt(3).x) {
						if (feC.pointAt(3).x < rightX) {
							rightX = feC.pointAt(3).x;
						}
                    // 6 - Points
					} else {
						if (points[0].y == feC.pointAt(4).y
								&& points[0].x < feC.pointAt(4).x) {
							if (feC.pointAt(4).x < rightX) {
								rightX = feC.pointAt(4).x;
							}
                        }
					}
                    }
				} 
			}
			count = intersectionFigures2.size();
			displayBox = new Rectangle(points[0].x, points[3].y, 1, 1);
			for (int loop = 0; loop < count; loop++) {
				figure = (Figure) intersectionFigures2.elementAt(loop);
				// A block on the end row raises leftX to the right edge of its image.
				if (figure instanceof BlockFigure) {
					displayBox = ((BlockFigure) figure).getImageFigure()
							.displayBox();
					if (displayBox.x + displayBox.width > leftX) {
						leftX = displayBox.x + displayBox.width;
					}
				} else if (figure instanceof FixedElbowConnection) {
					// Mirrors the start-row test: the other connection's corner on the end row
					// (point 1, or point 2 for the six-point case) raises leftX when it lies
					// further right.
					FixedElbowConnection feC = (FixedElbowConnection) figure;
                    // 4 - Points
                    if (feC.pointCount() ==4) {
                        if (points[2].y == feC.pointAt(1).y 
							&& 
							feC.pointAt(1).x > leftX) {
						leftX = feC.pointAt(1).x;
						}                        
                    } else {                                  
					if (points[2].y == feC.pointAt(1).y
							&& points[3].x > feC.pointAt(1).x) {
						if (feC.pointAt(1).x > leftX) {
							leftX = feC.pointAt(1).x;
						}
                    // 6 - Points
					} else {
						if (points[2].y == feC.pointAt(2).y
								&& points[3].x > feC.pointAt(2).x) {
							if (feC.pointAt(2).x > leftX) {
								leftX = feC.pointAt(2).x;
							}
                        }
					}
                    }
				}
			} 
			
			int value;
			// Searches only when a gap exists. Candidate x values come from an IntSequence seeded
			// with the current middle x, bounded by leftX and rightX, in steps of 5.
			if (leftX <= rightX) {
				IntSequence sequence = new IntSequence(
						points[1].x, leftX, rightX, 5);
				while (sequence.hasMoreInts()) {
					value = sequence.nextInt();
					// Probes a vertical line at the candidate x over the middle segment's height.
					// If nothing is hit, the segment moves there; for example points[1].x 100 and
					// value 105 give movePoints(SECOND_SECTION, 5), which shifts the x of points 1
					// and 2 by 5.
					Vector tempIntersectionFigures = drawing
							.findMultiFigureWithout(value, points[1].y,
									value, points[2].y, this);
					if (tempIntersectionFigures.size() == 0) {
						movePoints(SECOND_SECTION, value - points[1].x);
						return;
					}
					else{                      
                        // only lines sharing the start or end figure may be crossed
                        boolean move = true;
                        // A hit is tolerated only if it is another FixedElbowConnection sharing
                        // this connection's start owner or end owner. Any other figure, or an
                        // unrelated connection, rejects the candidate. If no candidate passes, the
                        // points stay as they were built.
                        for(int j=0; j < tempIntersectionFigures.size();j++){
                            if (tempIntersectionFigures.elementAt(j) instanceof FixedElbowConnection){
                              if (!(this.start().owner().
                                            equals(((FixedElbowConnection) 
			                                    tempIntersectionFigures.elementAt(j)).start().
                                    		                 owner()) || 
                                    this.end().owner().
									                   equals(((FixedElbowConnection) 
			                                    tempIntersectionFigures.elementAt(j)).end().
                                    		                owner()) ))                              
                                         move = false;                                
                              }else{
                                    move = false;
                              }                                   
                        }                      
                        if(move){
                            movePoints(SECOND_SECTION, value - points[1].x);                          
                            return;
                        }
                    }
				}
			}
		}
	}

	/**
	 * this method checks the five-line-connection and moves its inner
	 * lines to free positions
	 */
	public void check6Points(Drawing drawing, Point[] points) {

		// Works on the six-point shape: points 1 and 2 form the vertical leg near the start,
		// points 2 and 3 the horizontal middle, points 3 and 4 the vertical leg near the end.
		int pointCount = points.length;

		int leftX = 0;
		int rightX = 0;

		if (pointCount != 6) {
			return;
		}

		if (drawing != null) {
			leftX = 0;
			// Unlike check4Points, the bounds start at fixed coordinates. The start-row probe runs
			// right from the start up to x 5000, and the end-row probe runs from x 0 up to the
			// end.
			rightX = 1000;
			Vector intersectionFigures1 = drawing.findMultiFigureWithout(
					points[0].x + 6, points[0].y, 5000, points[0].y, this);
			Vector intersectionFigures2 = drawing.findMultiFigureWithout(0,
					points[5].y, points[5].x - 6, points[5].y, this);
			int count = intersectionFigures1.size();
			Figure figure;
			Rectangle displayBox = new Rectangle(points[0].x, points[0].y, 1, 1);
			for (int loop = 0; loop < count; loop++) {
				figure = (Figure) intersectionFigures1.elementAt(loop);
				// Narrows rightX from blocks and connection corners on the start row, as in
				// check4Points.
				if (figure instanceof BlockFigure) {
					displayBox = ((BlockFigure) figure).getImageFigure()
							.displayBox();
					if (displayBox.x < rightX) {
						rightX = displayBox.x;
					}
				} else if (figure instanceof FixedElbowConnection) {
					FixedElbowConnection feC = (FixedElbowConnection) figure;
                    // 4 - Points                                       
                    if (feC.pointCount() == 4) {
                        if (points[0].y == feC.pointAt(2).y 
                            && 
                        	feC.pointAt(2).x < rightX) {
                        rightX = feC.pointAt(2).x;
                        }                        
                    } else {
                     //6 - Points     
					if (points[0].y == feC.pointAt(3).y
							&& points[0].x < feC.pointAt(3).x) {
						if (feC.pointAt(3).x < rightX) {
							rightX = feC.pointAt(3).x;
						}
					} else {
						if (points[0].y == feC.pointAt(4).y
								&& points[0].x < feC.pointAt(4).x) {
							if (feC.pointAt(4).x < rightX) {
								rightX = feC.pointAt(4).x;
							}

                        }
					}
                    }
				}
			} 
			count = intersectionFigures2.size();
			displayBox = new Rectangle(points[4].x, points[3].y, 1, 1);
			for (int loop = 0; loop < count; loop++) {
				figure = (Figure) intersectionFigures2.elementAt(loop);
				// Raises leftX from blocks and connection corners on the end row, as in
				// check4Points.
				if (figure instanceof BlockFigure) {
					displayBox = ((BlockFigure) figure).getImageFigure()
							.displayBox();
					if (displayBox.x + displayBox.width > leftX) {
						leftX = displayBox.x + displayBox.width;
					}
				} else if (figure instanceof FixedElbowConnection) {
					FixedElbowConnection feC = (FixedElbowConnection) figure;
					// 4 - Punkte
                    if (feC.pointCount() == 4) {
                        if (points[4].y == feC.pointAt(1).y 
							&&
							feC.pointAt(1).x > leftX) {
                            leftX = feC.pointAt(1).x;
					    }                        
                    } else {
					if (points[4].y == feC.pointAt(1).y
							&& points[3].x > feC.pointAt(1).x) {
						if (feC.pointAt(1).x > leftX) {
							leftX = feC.pointAt(1).x;
						}
                    // 6 - Punkte
					} else {
						if (points[4].y == feC.pointAt(2).y
								&& points[5].x > feC.pointAt(2).x) {
							if (feC.pointAt(2).x > leftX) {
								leftX = feC.pointAt(2).x;
							}
						}

					}
                    }
				}
			} 

			boolean rightOk = false;
			boolean leftOk = false;
			int value2 = 0;
			int value3 = 0;
			// Outer search for the middle row: candidate y values start from the current middle y
			// and range from 150 above point 1 to 150 below point 4, in steps of 5. Each row is
			// first probed between the current x of the two vertical legs.
			IntSequence sequence = new IntSequence(points[2].y, points[1].y
					- 150,
					points[4].y + 150,
					5);
			while (sequence.hasMoreInts()) {
				int value = sequence.nextInt();
				figure = drawing.findFigureWithout(points[3].x, value,
						points[2].x, value, this);
				if (figure == null) {
					rightOk = false;
					// Überprüfen ob die Striche auch unabhängig in sich in der
					// Formation verschoben werden können.
					IntSequence seq2 = new IntSequence(points[1].x,
							points[0].x + 6 + 2, rightX,
							5);
					while (seq2.hasMoreInts()) {
						value2 = seq2.nextInt();
						figure = drawing.findFigureWithout(value2,
								points[1].y, value2, points[2].y, this);
						if (figure == null) {
							rightOk = true;
							break;
						}
					}
					if (rightOk) {
						leftOk = false;
						// The second leg's x is searched within leftX and end x - 8 only once the
						// first leg has a free spot.
						IntSequence seq3 = new IntSequence(points[4].x,
								leftX, points[5].x - 6 - 2,
								5);
						while (seq3.hasMoreInts()) {
							value3 = seq3.nextInt();
							figure = drawing.findFigureWithout(value3,
									points[3].y, value3, points[4].y, this);
							if (figure == null) {
								leftOk = true;
								break;
							}
						}
					}
					// Wenn alle Striche unabhängig verschoben und gesetzt
					// werden können.
					if (leftOk && rightOk) {
						// Before moving anything, the middle row is probed again between the two
						// chosen leg positions, since the legs may now stand elsewhere. Only then
						// are all three sections shifted together.
						figure = drawing.findFigureWithout(value3, value,
								value2, value, this);
						if (figure == null) {
							// Each distance is measured against a coordinate the earlier moves
							// leave untouched: x for the two legs, y for the middle. For example
							// value2 125 against points[1].x 120 moves points 1 and 2 right by 5.
							movePoints(SECOND_SECTION, value2 - points[1].x);
							movePoints(THIRD_SECTION, value - points[2].y);
							movePoints(FORTH_SECTION, value3 - points[4].x);
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Checks if the drawn lines are correct.
	 */
	public void checkPointOrder() {

		// Adjusts the Point objects returned by pointAt for routes with more than two points.
		int pointCount = pointCount();

		if (pointCount > 2) {
			// get all points into a point array
			Point[] points = new Point[pointCount];
			for (int loop = 0; loop < pointCount; loop++) {
				points[loop] = pointAt(loop);
			}

			// points[1].x <= points[0].x means that a line goes
			// straight down to the connected inputblock
			// points[2].x <= points[0].x means that a line goes
			// first down, than horizontal, and than up to the
			// connected inputblock
			if (points[0].x > points[1].x - 2
					|| points[0].x > points[2].x - 2) {
				points[1].x = points[0].x + 2;
				points[2].x = points[0].x + 2;
			}

			// points[pointCount-2] >= points[pointCount-1].x
			// means that a line goes
			// first down, than horizontal, and than up to the
			// connected inputblock
			if (points[pointCount - 1].x < points[pointCount - 2].x + 2) {
				points[pointCount - 2].x = points[pointCount - 1].x - 2;
				points[pointCount - 3].x = points[pointCount - 1].x - 2;
			}

		}
	}

	/**
	 * Checks the points of a 4 or 6 points line.
	 */
	public void checkPoints() {

		int pointCount = pointCount();
		// Only the four- and six-point shapes are checked, and only when the figure belongs to a
		// drawing; other counts are left as they are.
		Drawing drawing = drawing();

		// get all points into a point array
		Point[] points = new Point[pointCount];

		for (int loop = 0; loop < pointCount; loop++) {
			points[loop] = pointAt(loop);
		}

		if (drawing != null) {
			if (pointCount == 4) {
				check4Points(drawing, points);
			} else if (pointCount == 6) {
				check6Points(drawing, points);
			}
		}
	}

	public Object clone() {
		// The copy gets the arrow mode again and zoom 100, so a later zoomChanged scales its inner
		// points from 100 percent.
		FixedElbowConnection figure = (FixedElbowConnection) super.clone();
		figure.setAttribute("ArrowMode", new Integer(0));
		figure.fCurrentZoom = 100;
		return figure;
	}

	public Locator connectedTextLocator(Figure f) {
		// Returns a new ElbowTextLocator on every call, whatever figure is passed.
		return new ElbowTextLocator();
	}

	public void connectEnd(Connector end) {
		// Once the connector is stored, this connection's constraint is linked both ways with the
		// end figure's constraint, unless it is marked deleted; disconnectEnd removes that link.
		fEnd = end;
		if (!getConstraint().isDeleted()) {
			end.owner().getConstraint().addBidirectionalLink(
					getConstraint());
		}
	}

	public void connectStart(Connector start) {
		super.connectStart(start);
		if (!getConstraint().isDeleted()) {
			start.owner().getConstraint().addBidirectionalLink(
					getConstraint());
		}
	}

	public FigureConstraint createConstraint() {

		// The constraint type depends on the attached figures. An end on an InputCutConnectFigure
		// wins over a start on an OutputCutConnectFigure when both apply.
		if (fEnd != null && fEnd.owner() instanceof InputCutConnectFigure) {
			return new OutputLineConstraint(this);
		}
		if (fStart != null
				&& fStart.owner() instanceof OutputCutConnectFigure) {

			return new InputLineConstraint(this);
		}

		return new ConnectionLineConstraint(this);
	}

	public void disconnectEnd() {
		((ConnectionLineConstraint) getConstraint()).removeReference();
		// fEnd is cleared only after the steps that look up the end figure through endFigure().
		handleDisconnect(startFigure(), endFigure());
		getConstraint().removeBirectionalLink(endFigure().getConstraint());
		fEnd = null;

	}

	public void disconnectStart() {
		((ConnectionLineConstraint) getConstraint()).removeReference();
		// Removes the link that connectStart added before clearing fStart.
		getConstraint().removeBirectionalLink(startFigure().getConstraint());
		fStart = null;
	}

	public Rectangle displayBox() {
		Rectangle r = super.displayBox();
		// Adds 2 px above and below, so a box of height h becomes h + 4 and starts 2 px higher,
		// giving flat horizontal runs an area to repaint.
		r.grow(0, 2);
		return r;
	}

	public void draw(Graphics g) {
		// recalculate the points if an update was requested
		if (needsUpdate) {
			// Recomputes the points lazily, so changes from zoom or deserialization take effect at
			// the next paint.
			updateConnection();
		}

		// we want the PARAMTERBOX_LINE_COLOR, not the NORMAL_LINE_COLOR !
		if (fStart != null
				&& fStart.owner() instanceof ParamOutputIfcFigure
				&& fEnd != null
				&& fEnd.owner() instanceof ParamInputIfcFigure) {
			// Sets the frame color field itself, so the parameter-box color stays for later draws.
			fFrameColor = Global.PARAMTERBOX_LINE_COLOR;
		}

		super.draw(g);

		// The absolute connector exists only after connectorAt has been called.
		if (fConnectorVisibility && fAbsoluteConnector != null) {
			fAbsoluteConnector.draw(g);
		}
		
		// drawSimulation1 compares against this value to decide whether a repaint is needed.
		lastPrintColor = getFrameColor();
	}
	
	public Color getFrameColor() {   
		return super.getFrameColor();
	}
	
	/**
	 * Return the stroke style to draw the figure with.
	 */
	public Stroke getStroke() {
		// The start figure's interface stroke takes precedence over the end figure's; with
		// neither, the default stroke applies.
		if (fStart != null && fStart.owner() instanceof BlockIfcFigure) {
			return ((BlockIfcFigure) fStart.owner()).getStroke();
		}

		if (fEnd != null && fEnd.owner() instanceof BlockIfcFigure) {
			return ((BlockIfcFigure) fEnd.owner()).getStroke();
		}

		return super.getStroke();
	}
	
	public void drawSimulation1(Graphics g) {

		boolean value = false;
		boolean binaryConnector = true;

		// Wir checken ob return starfigure oder endfigure...
		// wenn der startpunkt des connection ein blockconnectorowner ist, dann
		// nehmen
		// wir diesen sonst wird vom endpunkt ausgegangen daher wird der
		// outputconnector vom
		// inputconnector geholt
		if (startFigure() instanceof BlockConnectorOwner) {

			// The simulated value comes from the start figure's output connector when the start
			// owns a block connector. Otherwise it comes from the output connector linked to the
			// end figure's input connector.
			BlockConnectorOwner oif = (BlockConnectorOwner) startFigure();
			OutBlockConnector outBlockConnector = 
					(OutBlockConnector) oif.getBlockConnector();

			if (outBlockConnector instanceof BinaryOutBlockConnector) {
				value = ((BinaryOutBlockConnector) outBlockConnector)
						.getBinaryValue();
			} else {
				binaryConnector = false;
			}

		} else {

			InputIfcFigure iif = (InputIfcFigure) endFigure();
			OutBlockConnector outBlockConnector = 
				((InBlockConnector) iif.getBlockConnector())
					.getLinkedConnector();

			if (outBlockConnector instanceof BinaryOutBlockConnector) {
				value = ((BinaryOutBlockConnector) outBlockConnector)
						.getBinaryValue();
			} else {
				binaryConnector = false;
			}
		}

		// Connectors that carry no binary value are not repainted here.
		if (binaryConnector) {
			Color newColor = null;

			if (value) {
				newColor = Global.SIMULATION_COLOR_HIGH;
			} else {
				newColor = Global.SIMULATION_COLOR_LOW;
			}

			// Repaints only when the high or low color differs from the last drawn color. draw
			// records the new color in lastPrintColor, and the frame color is then reset to the
			// edit default, so ordinary draws stay black while repeated simulation calls with the
			// same value skip painting.
			if (!newColor.equals(lastPrintColor)) {
				fFrameColor = newColor;
				draw(g);
				// only change the real framecolor back to default if
				// an update really took place
				fFrameColor = DEFAULT_COLOR_EDIT; 
			}
		}
	}

	/**
	 * Returns true unless the end figure lies completely to the right of
	 * the start figure.
	 *
	 * @return boolean
	 */
	private boolean endFigureIsLeftOfStartFigure() {

		Figure start = start().owner();
		Figure end = end().owner();

		Rectangle rStart = start.displayBox();
		Rectangle rEnd = end.displayBox();

		boolean retValue;
			
		// Returns false only when the start box's right edge lies strictly left of the end box.
		// For example a start at x 10, width 40 (right edge 50) and an end at x 50 gives 50 < 50
		// false, so touching boxes still get the six-point shape.
		if ((rStart.x + rStart.width) < rEnd.x) {
			retValue = false;		
		} else {
			retValue = true;			
		}

		return retValue;
	}

	public Vector handles() {
		// Handle order: the output-interface handle, a NullHandle for each inner point, the
		// input-interface handle, then an ElbowHandle for indexes 1 to size - 3. Four points give
		// 1 + 2 + 1 + 1 = 5 handles, and six points give 1 + 4 + 1 + 3 = 9.
		Vector handles = new Vector(fPoints.size() * 2);
		
		// handle to change the output interface at the start
		handles.addElement(new ChangeOutputIfcHandle(this));

		// inactive handles on the inner points
		for (int i = 1; (i) < fPoints.size() - 1; i++) {
			handles.addElement(new NullHandle(this, locator(i)));
		}

		// handle to change the input interface at the end
		handles.addElement(new ChangeInputIfcHandle(this));
		
		for (int i = 1; (i) < fPoints.size() - 2; i++) {
			handles.addElement(new ElbowHandle(this, i));
		}
		return handles;
	}

	public boolean intersectsLine(int x1, int y1, int x2, int y2) {

		// The probe rectangle spans both probe points with a 1 px margin. Only four- and six-point
		// shapes are tested; other counts return false.
		Rectangle r = new Rectangle(new Point(x1, y1));
		r.add(x2, y2);
		r.grow(1, 1);

		int pointCount = pointCount();
		if (pointCount == 4 || pointCount == 6) {
			// A horizontal probe is matched only against the horizontal runs (points 0-1, 2-3 and,
			// for six points, 4-5). A vertical probe is matched only against the vertical runs
			// (1-2 and, for six points, 3-4). A probe that is neither horizontal nor vertical
			// returns false.
			if (y1 == y2) {
				Rectangle figureRect = new Rectangle(pointAt(0));
				figureRect.add(pointAt(1));
				figureRect.grow(1, 1);
				if (figureRect.intersects(r)) {
					return true;
				}
				figureRect = new Rectangle(pointAt(3));
				figureRect.add(pointAt(2));
				figureRect.grow(1, 1);
				if (figureRect.intersects(r)) {
					return true;
				}
				if (pointCount == 6) {
					figureRect = new Rectangle(pointAt(4));
					figureRect.add(pointAt(5));
					figureRect.grow(1, 1);
					if (figureRect.intersects(r)) {
						return true;
					}
				}
			} else if (x1 == x2) {
				Rectangle figureRect = new Rectangle(pointAt(1));
				figureRect.add(pointAt(2));
				figureRect.grow(1, 1);
				if (figureRect.intersects(r)) {
					return true;
				}
				if (pointCount == 6) {
					figureRect = new Rectangle(pointAt(3));
					figureRect.add(pointAt(4));
					figureRect.grow(1, 1);
					if (figureRect.intersects(r)) {
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * Tests if a segment of this connection intersects a rectangle.
	 */
	public boolean intersectsRectangle(Rectangle r) {
		for (int i = 0; i < pointCount() - 1; i++) {
			Rectangle lineRectangle = new Rectangle(Math.min(pointAt(i).x,
					pointAt(i + 1).x), Math.min(pointAt(i).y,
					pointAt(i + 1).y), Math.abs(pointAt(i + 1).x
					- pointAt(i).x), Math.abs(pointAt(i + 1).y
					- pointAt(i).y));
			// The 1 px margin gives zero-width or zero-height segment boxes an area so that
			// intersects can match.
			lineRectangle.grow(1, 1);
			if (lineRectangle.intersects(r)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the first and last segments horizontal after the endpoints have moved. Point 1 takes
	 * the y of point 0, and when the loop reaches the last point its y is copied into the point
	 * before it. With four points, point 1 gets the start y and point 2 gets the end y.
	 */
	private void moveDependentPoints(int pointNumber) {
		Point p = null;
		Point helpPoint = null;

		Enumeration elements = fPoints.elements();
		int counter = 0;

		while (elements.hasMoreElements()) {
			p = (Point) elements.nextElement();
			if (counter == 1) {
				p.y = helpPoint.y;
			} else if (counter == pointNumber - 1) {
				helpPoint.y = p.y;
			}
			helpPoint = p;
			counter++;
		}
	}

	/**
	 * Moves the two points of the given section of the connection by the
	 * given distance.
	 * 
	 * @param section
	 *            the section which is assumed to be moved
	 * @param distance
	 *            the amount to move the section by.
	 */

	public void movePoints(int section, int distance) {

		int counter = 0;
		// 99 is the default for an unknown section, which leaves the points unmoved unless the
		// line has 99 or more points.
		int modificationPoint = 99;
		Point p = null;
		boolean direction = false;

		Enumeration elements = fPoints.elements();

		switch (section) {

		case SECOND_SECTION:
			modificationPoint = 1;
			break;

		case THIRD_SECTION:
			modificationPoint = 2;
			direction = HORIZONTAL;
			break;

		case FORTH_SECTION:
			modificationPoint = 3;
			break;
		}

		while (elements.hasMoreElements()) {
			p = (Point) elements.nextElement();
			// Changes the Point objects in fPoints in place, without willChange or changed. For
			// example movePoints(THIRD_SECTION, -10) lowers the y of points 2 and 3 by 10.
			if (counter == modificationPoint
					|| counter == modificationPoint + 1) {
				if (direction == VERTICAL) {
					p.x += distance;

				} else {
					p.y += distance;
				}
			}
			counter++;
		}
	}

	public void read(StorableInput input) throws IOException {
		super.read(input);
		// The zoom follows the superclass data, in the same order write uses.
		fCurrentZoom = input.readInt();
	}

	private void readObject(ObjectInputStream stream) 
			throws ClassNotFoundException, IOException {
		
		stream.defaultReadObject();
		
		// Version 1 data gets its cut-connect endpoints replaced by CCRightConnector instances.
		// Going through disconnect and connect also rebuilds the constraint links.
		if (fixedElbowConnectionSerializedDataVersion == 1) {
			fixedElbowConnectionSerializedDataVersion = 2;
			// migrate outputconnection to cc-right outputconnection
			if (fStart!=null) {
				Figure f = fStart.owner();
				if (f instanceof OutputCutConnectFigure) {
					disconnectStart();        				
					connectStart(new CCRightConnector(f));
				}  				
			}
			if (fEnd!=null) {
				Figure f = fEnd.owner();
				if (f instanceof InputCutConnectFigure) {
					disconnectEnd();        					
					connectEnd(new CCRightConnector(f));
				}        				    				
			}
		}

		// Any version below 4 gets needsUpdate, so the first draw rebuilds the shape under the
		// current rules.
		if (fixedElbowConnectionSerializedDataVersion < 4) {
			fixedElbowConnectionSerializedDataVersion = 4;
			needsUpdate = true;
		}
		
		// reset the frame color to the edit default
		setFrameColor(DEFAULT_COLOR_EDIT); 
	}

	public void setNeedsUpdate(boolean newValue) {
		// Only a change from false to true invalidates the figure and marks it changed, so
		// repeated requests do not repaint again.
		if (newValue) {
			if (!needsUpdate) {
				invalidate();
				setChanged();
			}
		}
		needsUpdate = newValue;
	}

	public void setUpdateMode(boolean newMode) {
		fUpdatePoints = newMode;
	}

	public CuttedConnectionConstraint splitConnection(DrawingView drawingView) {

		CuttedConnectionConstraint ccc = null;

		if (cConnectionSplitter == null) {
			cConnectionSplitter = new AdvancedConnectionSplitter();
		}

		// The splitter builds the cut-connection constraint, which is then inserted into the
		// view's drawing before being returned.
		ccc = cConnectionSplitter.splittConnection(this, drawingView);
		ccc.insert(drawingView.drawing());

		return ccc;
	}

	/**
	 * Returns the string representation of this figure.
	 */
	public String toString() {
		return super.toString() + ": fStart=" + fStart + "; fEnd=" + fEnd;
	}

	public void updateConnection() {
		// While point updates are off, needsUpdate stays set, so draw keeps calling this method.
		if (fUpdatePoints) {

			super.updateConnection();
			int prePointCount = pointCount();
			updatePoints();

			// updatePoints rebuilds only from 2 or 4 points to 6, or from 2 or 6 points to 4. The
			// count therefore changes exactly when the shape was rebuilt, and only rebuilt shapes
			// are snapped to the grid.
			if (prePointCount != pointCount()) {
				constrainerPoints();
			}

			needsUpdate = false;
		}
	}

	protected void constrainerPoints() {

		DrawingView view = null;
		try {
			// Any failure looking up the active view leaves view null, and the method then returns
			// without snapping.
			view = (DrawingView) Application.getInstance().getActiveMDIManager()
					.getActiveTopLevelView();
		} catch (Exception e) {
		}

		PointConstrainer c = null;
		if (view != null) {
			c = view.getConstrainer();
		}

		// Snapping happens only with a LOGO grid constrainer whose connection attraction is on.
		if (!(c instanceof LogoGridConstrainer) 
				||
			!((LogoGridConstrainer)c).getGridIfc().gridConnectionAttractionIsOn()) {
			return;
		}
				
		// constraint line to positions!
		c = new LogoConnectionGridConstrainer(c);
		
		boolean isVertical = false;

		Point p;
		Point startPoint = startPoint();
		Point endPoint = endPoint();

		// Odd inner points snap x and copy y from the previous point; even ones snap y and copy x.
		// Because each point is stored before the next one is handled, every corner lines up with
		// the already snapped previous point, keeping segments at right angles.
		for (int i = 1; i < pointCount() - 1; i++) {
			if (isVertical) {
				p = c.constrainY(pointAt(i));
				p.x = pointAt(i - 1).x;
			} else {
				p = c.constrainX(pointAt(i));
				p.y = pointAt(i - 1).y;
			}
			isVertical = !isVertical;

			// If snapping puts the four-point middle segment at or past the end x, it falls back
			// to the midpoint. For example a start at 100, an end at 140 and a snapped x of 140
			// give 120. For six points, point 3 moves one grid step left in the same case.
			if (i == SECOND_SECTION && this.pointCount() == 4) {
				if (endPoint.x - p.x <= 0) {
					p.x = (startPoint.x + endPoint.x) / 2;
				}
			}
			else if(i == 3 && this.pointCount() == 6) {
				if (endPoint.x - p.x <= 0) {
					p.x -= c.getStepX();
				}
			}

			fPoints.setElementAt(p, i);
		}

		// pre-end-point always horizontal to endpoint
		p = pointAt(pointCount() - 2);
		// The alternation leaves the point before the end with a snapped y, so it is reset to the
		// end y to keep the last run horizontal.
		fPoints.setElementAt(new Point(p.x, endPoint.y), pointCount() - 2);
	}

	/**
	 * Updates the points of the connection. The general update procedure
	 * is outlined in updateConnection()
	 * 
	 * @see #updateConnection()
	 */
	protected void updatePoints() {

		if (fUpdatePoints) {
			// With a missing connector the connection removes itself from its container and stops.
			if (start() == null || end() == null) {
				container().removeFromDrawing(this);
				return;
			}

			checkPointOrder();

			// willChange and changed bracket all point edits so the old and new areas are
			// repainted.
			willChange();

			Point start = startPoint();
			Point end = endPoint();
			// Horizontal offset of the vertical legs from the start and end in the six-point
			// shape.
			int DIFF = 20;
					
			int count = fPoints.size();

			if (endFigureIsLeftOfStartFigure()) {

				if (count == 2 || count == 4) {

					// rebuild as a six points line
					fPoints.removeAllElements();
					// Example: start (100,50) and end (60,130) give (100,50), (120,50), (120,90),
					// (40,90), (40,130), (60,130), with the middle row halfway between the
					// endpoint rows.
					fPoints.addElement(start);
					fPoints.addElement(new Point(start.x + DIFF, start.y));
					fPoints.addElement(new Point(start.x + DIFF, start.y
							+ (end.y - start.y) / 2));
					fPoints.addElement(new Point(end.x - DIFF, start.y
							+ (end.y - start.y) / 2));
					fPoints.addElement(new Point(end.x - DIFF, end.y));
					fPoints.addElement(end);

					checkPoints();
				} else {
					// An existing shape of the right kind is kept, and only its first and last
					// runs are realigned with the moved endpoints.
					moveDependentPoints(count);
				}
			} else {          

				if (count == 2 || count == 6) {
					// rebuild as a four points line
					fPoints.removeAllElements();

					// Example: start (100,50) and end (200,130) give (100,50), (150,50),
					// (150,130), (200,130). checkPoints then tries to move the middle segment to a
					// free x.
					fPoints.addElement(start);
					fPoints.addElement(new Point((start.x + end.x) / 2, 
							                     start.y));
					fPoints.addElement(new Point((start.x + end.x) / 2,
							                     end.y));
					fPoints.addElement(end);

					checkPoints();
				} else {
					moveDependentPoints(count);
				}
			}

			changed();
		}
	}

	public void write(StorableOutput output) {
		super.write(output);
		// Written after the superclass data, matching the order in read.
		output.writeInt(fCurrentZoom);
	}

	/**
	 * Scales the inner points of the connection to the new zoom.
	 *
	 * @param newZoom the new zoom in percent
	 */
	public void zoomChanged(int newZoom) {

		int pointCount = pointCount();
		// Only inner points are scaled; the endpoints follow their connectors at the next update.
		// For example going from 100 to 150 gives a factor of 1.5, turning (101,40) into (151,60),
		// with the cast truncating fractions.
		double zoomFactor = (double) newZoom / (double) fCurrentZoom;
		Point p = null;

		for (int i = 1; i < pointCount - 1; i++) {
			p = pointAt(i);
			p.x = (int) (p.x * zoomFactor);
			p.y = (int) (p.y * zoomFactor);			
		}

		fCurrentZoom = newZoom;
		// Marks the connection for recomputation at the next draw.
		setNeedsUpdate(true);
	}

	/**
	 * Allows to use connectors on absolute positions in the drawingview.
	 */
	public boolean canConnect() {
		return true;
	}

	/**
	 * Allows to use connectors on absolute positions in the drawingview.
	 */
	public Connector connectorAt(int x, int y) {
		// One connector is reused and moved on every call, so references returned earlier report
		// the new location too.
		if (fAbsoluteConnector == null) {
			fAbsoluteConnector = new AbsoluteConnector(this, new Point(x, y));
		}

		fAbsoluteConnector.setLocation(new Point(x, y));
		return fAbsoluteConnector;
	}

	/* Methods for BlockConnectorOwner */

	/**
	 * @see BlockConnectorOwner#getBlockConnector()
	 */
	public BlockConnector getBlockConnector() {
		// Delegates to the start figure only; the end figure is not consulted, and null is
		// returned otherwise.
		if (startFigure() instanceof BlockConnectorOwner) {
			return ((BlockConnectorOwner) startFigure()).getBlockConnector();
		}
		return null;
	}

	/**
	 * Returns the cursor position unchanged.
	 */
	public Point getSnatchPoint(Point cursorPosition) {

		return cursorPosition;
	}

} // class FixedElbowConnection
