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
 * A connection with a fixed elbow shape.<br>
 * Sets attribute "ArrowMode" to 0, so no arrows are drawn.
 */
public class FixedElbowConnectionBus extends LineConnection
									 implements ZoomableFigure {
	// to prevent warning
	private static final long serialVersionUID = -4227361644241275176L;
	
	public static final Color DEFAULT_COLOR = new Color(32, 209, 92);
 	
	/**
	 * Nothing in this class sets this to false, so updateConnection and updatePoints always do
	 * their work.
	 */
	private boolean fUpdatePoints = true;

	/**
	 * Zoom in percent; 100 means unscaled, and initConnectionPoints divides by 100 accordingly.
	 */
	protected int fCurrentZoom = 100;

	protected boolean needsUpdate = false;

	/**
	 * Offset applied to the start point by the next updatePoints; updateConnection clears it
	 * afterwards, so each vector is used once.
	 */
	private Dimension moveVector;

 	/**
 	 * Must be set before any six-point route is built, since getCentralX reads the device through
 	 * it.
 	 */
 	private EthernetPortFigure ethernetPortFigure;
 	
 	public Dimension getMoveVector() {
		return moveVector;
	}

	public void setMoveVector(Dimension moveVector) {
		this.moveVector = moveVector;
	}

	public EthernetPortFigure getEthernetPortFigure() {
		return ethernetPortFigure;
	}

	public void setEthernetPortFigure(EthernetPortFigure ethernetPortFigure) {
		this.ethernetPortFigure = ethernetPortFigure;
	}

	public FixedElbowConnectionBus() {
		// -- no arrows
		setAttribute("ArrowMode", new Integer(0));
    }
    
    /**
	 * Returns the current points composing this connection.
	 */
    public Point[] initialPoints() {
		// -- get the number of points composing this connection 
		int pointCount = pointCount();
		// -- create a list that will be returned
		Point[] points = new Point[pointCount];
		for (int loop = 0; loop < pointCount; loop++) {
			points[loop] = pointAt(loop);
		}
    	return points;
    }
    
    /**
     * The horizontal segment of a four-point route lies 1 above the midpoint of start and end y.
     */
    private static final int VERTICAL_SEGMENT_GENERAL_OFFSET_4 = 1;
	/**
	 * The upper horizontal segment of a six-point route lies 46 above the start point.
	 */
	private static final int VERTICAL_SEGMENT_GENERAL_OFFSET_4_6 = 46;
	/**
	 * The lower horizontal segment of a six-point route lies 20 below the end point.
	 */
	private static final int TOP_MARGIN_OFFSET = 20;
    
    // x position of the vertical middle segment, left of the device owning the port
    private int getCentralX() {
    
    // The port's container figure must be a DeviceFigure, or the cast throws. A device at x = 200
    // gives centralX 165.
    DeviceFigure figure = (DeviceFigure)ethernetPortFigure.getConstraint().getContainer().getFigure();
	int centralX = figure.getDisplayBox().x - 35;
	
	return centralX; 
    }
    
    /**
     * Computes the initial points of the connection. 
     * @param s the start point
     * @param e the end point
     */
	public void initConnectionPoints(Point s, Point e) {
		
		// More than 85 (scaled by zoom) between the lower start and the higher end gives a
		// six-point detour left of the device. At zoom 100 with s = (300,300), e = (400,200) and
		// centralX 165 the inner points are (300,254), (165,254), (165,220), (400,220). Only the
		// vertical offsets are multiplied by the zoom.
		if((s.y-e.y) > 85*fCurrentZoom/100){
			fPoints.removeAllElements();
			
			// new starting point 
			fPoints.addElement(s);
			
			fPoints.addElement(new Point(
					(int)(s.x), 
					(int)(s.y - VERTICAL_SEGMENT_GENERAL_OFFSET_4_6*fCurrentZoom/100)));
			fPoints.addElement(new Point(
					(int)(getCentralX()), 
					(int)(s.y - VERTICAL_SEGMENT_GENERAL_OFFSET_4_6*fCurrentZoom/100)));
			fPoints.addElement(new Point(
					(int)(getCentralX()), 
					(int)(e.y + TOP_MARGIN_OFFSET*fCurrentZoom/100)));
			fPoints.addElement(new Point(
					(int)(e.x), 
					(int)(e.y + TOP_MARGIN_OFFSET*fCurrentZoom/100)));

			// new ending point
			fPoints.addElement(e);
		} else {
		
	        if (s.x == e.x) {
	        		fPoints.removeAllElements();
	        		// new starting point 
					fPoints.addElement(s);
					// new ending point
					fPoints.addElement(e);
	        } else {
					
        				fPoints.removeAllElements();
        				// new starting point 
        				fPoints.addElement(s);

        				// s = (100,300) and e = (200,200) give inner points (100,249) and
        				// (200,249).
        				fPoints.add(new Point((int)s.x, (int)(s.y+e.y)/2-VERTICAL_SEGMENT_GENERAL_OFFSET_4));
        				fPoints.add(new Point((int)e.x, (int)(s.y+e.y)/2-VERTICAL_SEGMENT_GENERAL_OFFSET_4));
        				
        				// new ending point
        				fPoints.addElement(e);
	        }
		}
	}


	 /**
     * Sets new zoom for this figure.
     */
	public void zoomChanged(int newZoom){
		// Start and end are skipped because they follow the connectors. Going from 100 to 200
		// turns (120,250) into (240,500); the int casts truncate, so zooming out and back can
		// shift a point by a pixel.
		int pointCount = pointCount();
		Point p = null;

		// calculates the zoom factor by comparing new zoom with current zoom
		double zoomFactor = (double)newZoom/(double)fCurrentZoom;
		// convert all points within connection-segments for maintaining scale-consistency
		for(int i = 1; i < pointCount -1; i++){
			p = pointAt(i);
			p.x = (int)(p.x*zoomFactor);
			p.y = (int)(p.y*zoomFactor);	
		}
		
		// Updated only after scaling, because the factor above is relative to the old zoom.
		fCurrentZoom = newZoom;
		
		setNeedsUpdate(true);
	}
	
	 /**
     * Marks whether the points of this Figure need to be updated. 
     * 
     * @param newValue true if the points need to be updated
     */
	public void setNeedsUpdate(boolean newValue){
		// notify figurelistenes
		if(newValue == true && !needsUpdate){
			// Listeners are notified only on the change from false to true, so repeated calls do
			// not cause repeated repaints.
			invalidate();
			setChanged();
		}
		needsUpdate = newValue;
	}
	
	@Override
	public void updateConnection() {
		if(fUpdatePoints){
			updatePoints();
			needsUpdate = false;

		    // reset the move vector
			setMoveVector(null);
		}
	}
	
	@Override
	public FigureConstraint createConstraint() {
		return new ConnectionLineConstraintBus(this);
	}
	
	
	@Override
	public void layoutConnection(){
		updateConnection();
	}

	/**
     * Updates all points of this connection.
     */
	public void updatePoints(){
		if(fUpdatePoints){

			// willChange here and changed at the end bracket the point edits so both the old and
			// new extent are invalidated.
			willChange();

			Point s = startPoint();
			Point e = endPoint();
			
			// to be sure that start point and end point won't become upside down
			// if a connection-end-point is moved higher then initial y-pos 
			// of the port
			if (s.y < e.y) {
				Point tPoint = s;
				s = e;
				e = tPoint;
			}
		
			// -- if a move vector is set for this connection, the initial starting
			// -- point will be moved according to this vector
			if(moveVector != null) {
				s.x = s.x + moveVector.width;
				s.y = s.y + moveVector.height;
			}
			
			//-- there are 3 cases to distinguish: 2, 4 or 6 points
			int pointCount = pointCount();
			if(pointCount == 2){
				
				if (moveVector == null)
					// no move vector set so far, so we can compute
					// a first guess
					initConnectionPoints(s, e);
				else if (moveVector.height == 0) {
					// only horizontal move.
					// alter middle segment and move the end
					Point[] points = initialPoints();
					fPoints.removeAllElements();
					
					// new starting point 
					fPoints.addElement(new Point((int)(points[0].x + moveVector.width), (int)points[0].y));
					
					// middle points
					fPoints.addElement(new Point((int)(points[0].x + moveVector.width), (int)(points[0].y+points[1].y)/2-VERTICAL_SEGMENT_GENERAL_OFFSET_4));
					fPoints.addElement(new Point((int)(points[1].x), (int)(points[0].y+points[1].y)/2-VERTICAL_SEGMENT_GENERAL_OFFSET_4));
					
					// new ending point
					fPoints.addElement(points[1]);
				}
				else {
					// A move up, with negative height, leaves the two points unchanged.
					if (moveVector.height > 0) {
						// move down
						Point[] points = initialPoints();
						fPoints.removeAllElements();
						
						// new starting point 
						fPoints.addElement(new Point((int)(points[0].x + moveVector.width), (int)(points[0].y + moveVector.height)));
						
						// middle points
						fPoints.addElement(new Point((int)(points[0].x + moveVector.width), (int)(points[0].y + moveVector.height - VERTICAL_SEGMENT_GENERAL_OFFSET_4_6)));
						fPoints.addElement(new Point((int)(getCentralX()), (int)(points[0].y + moveVector.height - VERTICAL_SEGMENT_GENERAL_OFFSET_4_6)));
						fPoints.addElement(new Point((int)(getCentralX()), (int)(points[1].y + TOP_MARGIN_OFFSET)));
						fPoints.addElement(new Point((int)(points[1].x), (int)(points[1].y + TOP_MARGIN_OFFSET)));

						
						// new ending point
						fPoints.addElement(points[1]);				
					}

				}
				
			}else if(pointCount == 4) {
				// -- it has initially 4 points
				
				Point[] points = initialPoints();

				// -- move the object
				if(moveVector != null) {
					if (moveVector.height == 0) {
						// -- only horizontal move
						// a move vector is available, check if point was left or right of it's initial position
						if (points[0].x + moveVector.width == points[3].x) {
							// point has been dragged back to initial position
							// remove all points and reset original connection
							fPoints.removeAllElements();
							
							// Only a start point and an end point
							fPoints.addElement(new Point((int)(points[3].x), (int)points[0].y));
							fPoints.addElement(points[3]);
							
						} else {
						
							// new starting point 
							fPoints.removeAllElements();
							fPoints.addElement(new Point((int)(points[0].x + moveVector.width), (int)points[0].y));
							
							// middle points
							fPoints.addElement(new Point((int)(points[0].x + moveVector.width), (int)(points[0].y+points[3].y)/2-VERTICAL_SEGMENT_GENERAL_OFFSET_4));
							fPoints.addElement(new Point((int)(points[3].x), (int)(points[0].y+points[3].y)/2-VERTICAL_SEGMENT_GENERAL_OFFSET_4));
							
							// new ending point
							fPoints.addElement(points[3]);
						}
					}
					else {
						// vertical move.
						fPoints.removeAllElements();

						// A vertical move on four points turns the route into the six-point
						// detour; points[0] is moved in place first.
						points[0].x = points[0].x + moveVector.width;
						points[0].y = points[0].y + moveVector.height;
						
						// new starting point 
						fPoints.addElement(points[0]);
						
						// middle points
						fPoints.addElement(new Point((int)points[0].x, (int)(points[0].y - VERTICAL_SEGMENT_GENERAL_OFFSET_4_6)));
						fPoints.addElement(new Point((int)(getCentralX()), (int)points[0].y - VERTICAL_SEGMENT_GENERAL_OFFSET_4_6));
						fPoints.addElement(new Point((int)(getCentralX()), (int)points[3].y + TOP_MARGIN_OFFSET));
						fPoints.addElement(new Point((int)(points[3].x), (int)(points[3].y + TOP_MARGIN_OFFSET)));
						
						// new ending point
						fPoints.addElement(points[3]);
					}
				}	
				
			}else if(pointCount == 6){
				// -- it has initially 6 points
				
				Point[] points = initialPoints();
				
				if(moveVector != null){
					// The 85 here is not scaled by zoom. While the moved start stays more than 85
					// below the end, the detour is kept: the first three points follow the move,
					// points[2] and points[3] take the current centralX, and points[4] and
					// points[5] stay. Otherwise the route becomes a straight line or a four-point
					// route.
					if (points[0].y + moveVector.height - points[5].y > 85) {
						// new point coordinates have to be saved
						points[0].x += moveVector.width;
						points[0].y += moveVector.height;
						
						points[1].x += moveVector.width;
						points[1].y += moveVector.height;
						
						// so do the middle points
						points[2].x = getCentralX();
						points[2].y += moveVector.height;
						
						points[3].x = getCentralX();
						
						// want the line redrawn with these new points now
						fPoints.removeAllElements();
						
						// new points
						fPoints.addElement(points[0]);
						fPoints.addElement(points[1]);
						fPoints.addElement(points[2]);
						fPoints.addElement(points[3]);
						fPoints.addElement(points[4]);
						fPoints.addElement(points[5]);						
					} else {
						// a move vector is available, check if point was left or right of it's initial position
						if (points[0].x + moveVector.width == points[5].x) {
							// point has been dragged to the x position of the end point
							// remove all points and use a straight connection
							fPoints.removeAllElements();
							
							// Only a start point and an end point
							fPoints.addElement(new Point((int)(points[0].x + moveVector.width), (int)points[0].y + moveVector.height));
							fPoints.addElement(points[5]);
							
						} else {
							// new starting point 
							fPoints.removeAllElements();
							fPoints.addElement(new Point((int)(points[0].x + moveVector.width), (int)points[0].y + moveVector.height));
							
							// middle points
							fPoints.addElement(new Point((int)(points[0].x + moveVector.width), (int)(points[5].y+points[0].y + moveVector.height) / 2 - VERTICAL_SEGMENT_GENERAL_OFFSET_4));
							fPoints.addElement(new Point((int)(points[5].x), (int)(points[5].y+points[0].y + moveVector.height) / 2 - VERTICAL_SEGMENT_GENERAL_OFFSET_4));
							
							// new ending point
							fPoints.addElement(points[5]);
						}
					}
				}					
		}
			changed();
		}
	}
	/**
	 * Adjust the x coordinates of the nested points. 
	 * @param pointNumber
	 */
	private void moveDependentPoints (int pointNumber) {
		Point p = null;
		Point helpPoint = null;

		// move dependent points
		Enumeration k = fPoints.elements();
		int counter = 0;
		while (k.hasMoreElements()) {
			p = (Point)k.nextElement();
			if (counter == 1)
				p.x = helpPoint.x;
			else if (counter == pointNumber - 1)
				helpPoint. x = p.x;
			
			helpPoint = p;
			counter++;
		}	
	}
	

	@Override
	public boolean canConnect() {
		return true;
	}

	@Override
	public Object clone() {		 
		// The copy starts at zoom 100 with arrows off; its points are not rescaled.
		FixedElbowConnectionBus figure = (FixedElbowConnectionBus) super.clone();		 
		figure.setAttribute("ArrowMode", new Integer(0));		 
		figure.fCurrentZoom = 100;

		return figure;
	}
 
	@Override
	public void draw(Graphics g) {
		
		
		if(needsUpdate) {
			updateConnection();
		}
			
		// before drawing, set the color
		g.setColor(getFrameColor ());
		
		super.draw(g);
	}
	

	 /**
	   * Returns the point used to move the figure.
	   */
	  @Override
	  public Point getSnatchPoint(Point cursorPosition) {
	    return cursorPosition;
	  }
	  
		@Override
		public Stroke getStroke() {
			
			// check out if any of the endpoints are an ethernet port
			// if so, return the corresponding stroke. this is necessary,
			// because a connection CAN be connected to a device instead
			// of a port, which is innaccuratem but could really happen
			if (fStart != null && fStart.owner() instanceof EthernetPortFigure) {
				// Ports supply a 2-pixel stroke; a connection with no port at either end is drawn
				// 1 pixel wide.
				return ((EthernetPortFigure)fStart.owner()).getStroke();
			}
			else if (fEnd != null && fEnd.owner() instanceof EthernetPortFigure) {
				return ((EthernetPortFigure)fEnd.owner()).getStroke();
			}
			else
				return new BasicStroke(1);
		}
	  
		/**
		 * Enlarges the display box by 2 pixels on each side. 
		 */
		@Override
		public Rectangle displayBox() {
			Rectangle r = super.displayBox();
			// The extra 2 on each side covers the wider stroke; (10,10,100,50) becomes
			// (8,8,104,54).
			r.grow(2,2);
			return r;
		}

	  @Override
	  public Vector handles() {
			// Always empty, so points of this connection cannot be dragged individually.
			Vector handles = new Vector(fPoints.size() * 2);
			// no handles for this connection
		    return handles;
	  }  
}
