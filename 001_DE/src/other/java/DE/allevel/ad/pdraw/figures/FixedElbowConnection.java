/*
 * Routes a connection between two figures as a chain of horizontal and vertical segments and keeps
 * that route up to date as the figures move or the view zooms. When the end figure lies clearly to
 * the right of the start figure, updatePoints lays out four points with one vertical segment at
 * the midpoint x. Otherwise it lays out six points that leave the start rightwards, cross back
 * along a middle horizontal, and enter the end from the left. After a fresh layout, checkPoints
 * searches the drawing for nearby positions where the vertical (and, for six points, horizontal)
 * segments do not run through other figures. Redrawing is lazy: setNeedsUpdate marks the route
 * stale and draw recomputes it before painting.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.ElbowHandle;
import CH.ifa.draw.figures.LineConnection;
import CH.ifa.draw.figures.PolyLineFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Locator;
import CH.ifa.draw.standard.NullHandle;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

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
import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements ZoomableFigure through zoomChanged and BlockConnectorOwner through getBlockConnector,
 * which passes on the start figure's block connector.
 */
public class FixedElbowConnection extends LineConnection implements ZoomableFigure, BlockConnectorOwner {
	private static final long serialVersionUID = -3298865392783297204L;

	/**
	 * Serialized version marker; readObject migrates only objects whose stream value is 1.
	 */
	private int fixedElbowConnectionSerializedDataVersion = 3; 

	/**
	 * Set through setUpdateMode; when false, updateConnection leaves the points untouched.
	 */
	private boolean fUpdatePoints = true;
	/**
	 * Zoom percentage the interior points are currently scaled to; zoomChanged scales by the ratio
	 * of the new value to this one.
	 */
	protected int fCurrentZoom	= 100;
	
	/**
	 * Shared by all instances and created lazily on the first splitConnection call.
	 */
	protected static ConnectionSplitter cConnectionSplitter;
	
	
	/**
	 * Section indexes for movePoints: SECOND_SECTION shifts the x of points 1 and 2, THIRD_SECTION
	 * the y of points 2 and 3, FORTH_SECTION the x of points 3 and 4.
	 */
	public static final int SECOND_SECTION	= 1;
	public static final int THIRD_SECTION = 2;
	public static final int FORTH_SECTION = 3;
	/**
	 * Orientation of the segment being moved in movePoints: a VERTICAL segment is shifted along x,
	 * a HORIZONTAL one along y.
	 */
	protected final static boolean HORIZONTAL = true;
	protected final static boolean VERTICAL	= false;
	 /**
	  * Set by setNeedsUpdate and cleared by updateConnection; draw recomputes the route while it
	  * is true.
	  */
	 protected boolean	needsUpdate = false;
	
	/**
	 * Single connector reused by connectorAt for every query point, and drawn when connectors are
	 * visible.
	 */
	protected transient AbsoluteConnector fAbsoluteConnector;
	
	public FixedElbowConnection() { 
		super();
		// ArrowMode 0 clears the arrow tips that LineConnection would otherwise draw.
		setAttribute("ArrowMode", new Integer(0));
	}

	/**
	 * Tries to move the single vertical segment of a four-point route to an x where it does not
	 * cross other figures. It first narrows the allowed range [leftX, rightX]: blocks and elbows
	 * of other connections on the start's horizontal line cap rightX, and those on the end's line
	 * raise leftX. For example, start (100,50), end (300,150) and a block image at x 180 on y 50
	 * give rightX 180, so the vertical is only tried at x values up to 180. If no candidate fits,
	 * the points stay as they are.
	 */
	public void check4Points(Drawing drawing, Point [] points){
	   int pointCount = points.length;
	      

	    if (pointCount != 4) {
	        return;
	    }

		int leftX 	= 0;
		int rightX	= 0;
	    // Without a drawing no search is possible and the route is left unchanged.
	    if (drawing != null)  {
		   
			leftX 	= points[0].x;
			rightX	= points[3].x;
		
	        // The 6-pixel inset keeps the start and end figures themselves out of the search.
	        Vector intersectionFigures1= drawing.findMultiFigureWithout(points[0].x + 6, 
				   points[0].y , 
				   points[3].x - 6, 
				   points[0].y ,this);
		   	Vector intersectionFigures2= drawing.findMultiFigureWithout(points[0].x + 6, 
		   	   points[3].y , 
		   	   points[3].x - 6, 
		   	   points[3].y ,this);
			int 	count;
			Rectangle displayBox;
			Figure figure;
			int loop;
			count = intersectionFigures1.size();
			displayBox =new Rectangle(points[3].x, points[0].y, 1,1);
			for (loop = 0; loop < count; loop++) {
				figure = (Figure) intersectionFigures1.elementAt(loop);
				// A block limits rightX by the left edge of its image, so the vertical stays in
				// front of the block.
				if (figure instanceof BlockFigure) {
					displayBox = ((BlockFigure)figure).getImageFigure().displayBox();
					if (displayBox.x < rightX) {
					   rightX = displayBox.x;
					}
				}
			    else if (figure instanceof FixedElbowConnection) {
				   FixedElbowConnection otherConnection=(FixedElbowConnection)figure;
				   // For another four-point connection, its point 2 is the lower end of its
				   // vertical; for longer routes its point 3 or 4 is compared when it lies on the
				   // same y and to the right of our start.
				   if(otherConnection.pointCount()==4){
					   if(points[0].y == otherConnection.pointAt(2).y 
						 &&otherConnection.pointAt(2).x<rightX){
								   rightX=otherConnection.pointAt(2).x;
					   }
				   }
				   else{
					   if(points[0].y == otherConnection.pointAt(3).y 
							 &&	(points[0].x < otherConnection.pointAt(3).x )){
									   if(otherConnection.pointAt(3).x < rightX){
										   rightX=otherConnection.pointAt(3).x;
									   }
					   }
					   else{
						   if(points[0].y ==otherConnection.pointAt(4).y 
								 && (points[0].x < otherConnection.pointAt(4).x )
								 && otherConnection.pointAt(4).x < rightX){
										   rightX=otherConnection.pointAt(4).x;
						   }    
					   }
				   }
				}
			}
			
			count = intersectionFigures2.size();
			displayBox = new Rectangle(points[0].x, points[3].y, 1,1);
			for (loop = 0; loop < count; loop++) {
				figure = (Figure) intersectionFigures2.elementAt(loop);
				if (figure instanceof BlockFigure) {
					displayBox = ((BlockFigure)figure).getImageFigure().displayBox();
					// On the end's line a block raises leftX to its image's right edge, keeping
					// the vertical behind the block.
					if ((displayBox.x + displayBox.width) > leftX) {
					   leftX = displayBox.x + displayBox.width;
					}
				}
			    else if (figure instanceof FixedElbowConnection) {
				   FixedElbowConnection otherConnection=(FixedElbowConnection)figure;
				   if(otherConnection.pointCount()==4){
					   if(points[2].y == otherConnection.pointAt(1).y
					   && otherConnection.pointAt(1).x>leftX){
							leftX=otherConnection.pointAt(1).x;
					   }
				   }
				   else{
					   if(points[2].y == otherConnection.pointAt(1).y 
							 && points[3].x > otherConnection.pointAt(1).x){
								    if(otherConnection.pointAt(1).x > leftX){
										   leftX=otherConnection.pointAt(1).x;
									}
					   }
					   else{
						   if(points[2].y == otherConnection.pointAt(2).y 
								 &&points[3].x > otherConnection.pointAt(2).x	
								 &&otherConnection.pointAt(2).x > leftX){
										   leftX=otherConnection.pointAt(2).x;
						   }    
					   }
				   }
				}
			}
		
		
		    // An empty range means no x can clear both lines, so no move is tried.
		    if (leftX <= rightX) {
		       // Candidate x values come from IntSequence, seeded with the current elbow x and
		       // bounded by leftX and rightX, in steps of 5.
		       IntSequence sequence = new IntSequence(points[1].x, 
			                       leftX, 
								   rightX, 
								   5);
               while (sequence.hasMoreInts()) {
                  int value=sequence.nextInt();
				  Vector tempIntersectionFigures = 
				    drawing.findMultiFigureWithout(
					   value   ,points[1].y ,
					   value   ,points[2].y ,this); 
				   // A candidate with nothing on the vertical from point 1 to point 2 is taken at
				   // once.
				   if(tempIntersectionFigures.size() == 0){ 
					   movePoints(SECOND_SECTION, 
					              value - points[1].x); 
						return;
				   }     
			       boolean move = true;
				   // Because && binds tighter than ||, a hit blocks the move unless it is another
				   // FixedElbowConnection sharing either our start owner or our end owner, so
				   // connections fanning out of one source or into one target may overlap.
				   for(int j = 0; j < tempIntersectionFigures.size(); j++){
					   if( !(tempIntersectionFigures.elementAt(j) instanceof FixedElbowConnection) 
						   || !((this.start().owner()).equals( ((FixedElbowConnection)tempIntersectionFigures.elementAt(j)).start().owner() ))
						   && !((this.end ().owner()).equals(((FixedElbowConnection)tempIntersectionFigures.elementAt(j)).end().owner() ))	  
					   ){
						   move = false;
					   }
				   }
				   if(move == true) {
					   movePoints(SECOND_SECTION, 
					              value   - points[1].x); 
						return;
				   }
				}
		    }
		}
	
	}

	
	/**
	 * Six-point counterpart of check4Points: it searches a y for the middle horizontal and then an
	 * x for each of the two verticals so that none crosses another figure. The horizontal bounds
	 * start at 0 and 1000 and are narrowed the same way as in check4Points, scanning rightwards
	 * from the start up to x 5000 and leftwards from x 0 to the end.
	 */
	public void check6Points(Drawing drawing, Point [] points){
	   int pointCount = points.length;
	      


	    if (pointCount != 6) {
	        return;
	    }

		int leftX 	= 0;
		int rightX	= 0;
	    if (drawing != null)  {
		   
			leftX 	= 0;
			rightX	= 1000;
		
	        Vector intersectionFigures1= drawing.findMultiFigureWithout(points[0].x + 6, 
				   points[0].y , 
				   5000, 
				   points[0].y ,this);
		   	Vector intersectionFigures2= drawing.findMultiFigureWithout(0, 
		   	   points[5].y , 
		   	   points[5].x - 6, 
		   	   points[5].y ,this);
			int 	count;
			Rectangle displayBox;
			Figure figure;
			int loop;
			count = intersectionFigures1.size();
			displayBox =new Rectangle(points[0].x, points[0].y, 1,1);
			for (loop = 0; loop < count; loop++) {
				figure = (Figure) intersectionFigures1.elementAt(loop);
				if (figure instanceof BlockFigure) {
					displayBox = ((BlockFigure)figure).getImageFigure().displayBox();
					if (displayBox.x < rightX) {
					   rightX = displayBox.x ;
					}
				}
			    else if (figure instanceof FixedElbowConnection) {
				   FixedElbowConnection otherConnection=(FixedElbowConnection)figure;
				   if(otherConnection.pointCount()==4){
					   if(points[0].y == otherConnection.pointAt(2).y 
						 &&otherConnection.pointAt(2).x<rightX){
								   rightX=otherConnection.pointAt(2).x;
					   }
				   }
				   else{
					   if(points[0].y == otherConnection.pointAt(3).y 
							 &&	(points[0].x < otherConnection.pointAt(3).x )){
									   if(otherConnection.pointAt(3).x < rightX){
										   rightX=otherConnection.pointAt(3).x;
									   }
					   }
					   else{
						   if(points[0].y ==otherConnection.pointAt(4).y 
								 && (points[0].x < otherConnection.pointAt(4).x )
								 && otherConnection.pointAt(4).x < rightX){
										   rightX=otherConnection.pointAt(4).x;
						   }    
					   }
				   }
				}
			}
			
			count = intersectionFigures2.size();
			displayBox = new Rectangle(points[4].x, points[3].y, 1,1);
			for (loop = 0; loop < count; loop++) {
				figure = (Figure) intersectionFigures2.elementAt(loop);
				if (figure instanceof BlockFigure) {
					displayBox = ((BlockFigure)figure).getImageFigure().displayBox();
					if ((displayBox.x + displayBox.width) > leftX) {
					   leftX = displayBox.x + displayBox.width;
					}
				}
			    else if (figure instanceof FixedElbowConnection) {
				   FixedElbowConnection otherConnection=(FixedElbowConnection)figure;
				   if(otherConnection.pointCount()==4){
					   if(points[4].y == otherConnection.pointAt(1).y
					   && otherConnection.pointAt(1).x>leftX){
							leftX=otherConnection.pointAt(1).x;
					   }
				   }
				   else{
					   if(points[4].y == otherConnection.pointAt(1).y 
							 && points[3].x > otherConnection.pointAt(1).x){
								    if(otherConnection.pointAt(1).x > leftX){
										   leftX=otherConnection.pointAt(1).x;
									}
					   }
					   else{
						   if(points[4].y == otherConnection.pointAt(2).y 
								 &&points[5].x > otherConnection.pointAt(2).x	
								 &&otherConnection.pointAt(2).x > leftX){
										   leftX=otherConnection.pointAt(2).x;
						   }    
					   }
				   }
				}
			}
			
	
		    int  st = 0;
		    int  nd = 0;
		    boolean lrGefunden = false;
		    
		    
		    // Candidate y values for the middle horizontal run from 150 above point 1 to 150 below
		    // point 4 in steps of 5, seeded with the current middle y.
		    IntSequence sequence = new IntSequence(points[2].y, 
                    points[1].y - 150,
			         points[4].y + 150,
			         5);              

		    while (sequence.hasMoreInts()) {
                 int value=sequence.nextInt();
					  Figure figure2 = drawing.findFigureWithout(
			             points[3].x   ,value ,
						 points[2].x   ,value ,this); 
				 if (  figure2  == null  ) {
					 
					 // Only once the horizontal at this y is free is an x sought for the first
					 // vertical, between start x + 8 and rightX; the first free candidate is kept
					 // in st.
					 IntSequence seq2 = new IntSequence(points[1].x, 
							 points[0].x + 6 + 2,
							 rightX, 
							 5);
					 boolean lrGefunden2 = false;
					 int value2 = 0;
					 
					 while (seq2.hasMoreInts()) {
		                  value2 = seq2.nextInt();
		                  figure2 = drawing.findFigureWithout(
					                   value2   ,points[1].y ,
									   value2   ,points[2].y ,this); 
		                  if(figure2 == null){
		                	  lrGefunden2 = true;
		                	  st = value2;
		                	  break;
		                  }
					 }
					 if(lrGefunden2){
						  lrGefunden = false;
						  int value3 = 0;
						  // The second vertical is sought between leftX and end x - 8; the first
						  // free candidate is kept in nd.
						  IntSequence seq3 = new IntSequence(points[4].x, 
								  		leftX, 
										points[5].x - 6 - 2,
										5);
						  while (seq3.hasMoreInts()) {
        		                   value3 = seq3.nextInt();   
        		                   figure2 = drawing.findFigureWithout(
					                   value3   ,points[3].y ,
									   value3   ,points[4].y ,this); 
        		                   if(figure2 == null){ 
        		                	   nd = value3; 
        		                	   lrGefunden = true;
        		                	   break   ;
        		                   }
						   }                                                              
					 }
					 if (lrGefunden2 &&  lrGefunden){
						   
						   			 // The middle horizontal is checked again over its new span
						   			 // from nd to st before anything moves.
						   			 figure2 = drawing.findFigureWithout(
		    	                			   nd   ,value ,
		    								   st   ,value ,this);
		    	             if (figure2 == null){
		    	                	 // Each delta is the gap between the found value and the
		    	                	 // current coordinate of that section.
		    	                	 movePoints(1,
			                        st- points[1].x);
		    	                	 movePoints(2,
					                        value- points[2].y );
		    	                	 movePoints(3,
					                        nd- points[4].x);
		    	       
		    	               	 return;
		    	             }
						   
					 
					 }
			  }
		    }
	    }
	} 	
	
	
	
	/**
	 * Keeps the first interior pair at least 2 pixels right of the start x and the last pair at
	 * least 2 pixels left of the end x. For example, with start x 100 and point 1 at x 101, points
	 * 1 and 2 both get x 102. Routes of two points or fewer are left alone.
	 */
	public void checkPointOrder() {
	    int pointCount = pointCount();
	
	    if (pointCount > 2) {
			Point[] points = new Point[pointCount];
			for (int loop = 0; loop < pointCount; loop++) {
				points[loop] = pointAt(loop);
			}
			if (points[0].x > (points[1].x - 2) || points[0].x > (points[2].x - 2)) {
				points[1].x = points[0].x + 2;
				points[2].x = points[0].x + 2;
			}
			if (points[pointCount - 1].x < (points[pointCount - 2].x + 2)) {
				points[pointCount - 2].x = points[pointCount - 1].x - 2;
				points[pointCount - 3].x = points[pointCount - 1].x - 2;
			}
		}
	}
	
	/**
	 * Runs the obstacle search that matches the route's shape; point counts other than 4 and 6, or
	 * a figure not in a drawing, leave the points as they are.
	 */
	public void checkPoints() {
	   int pointCount = pointCount();
		Drawing drawing = drawing();

		Point [] points = new Point[ pointCount];
		for(int loop = 0; loop < pointCount; loop++) {
			points[loop] = pointAt(loop);
		}
		if (drawing != null)  {
			if(pointCount == 4)check4Points(drawing, points);
			else if(pointCount == 6)check6Points(drawing, points);
	   }
	}
	 /**
	  * The clone gets the same cleared arrow tips as a new instance, and its zoom is reset to 100.
	  */
	 public Object clone() {
		FixedElbowConnection figure = (FixedElbowConnection)super.clone();
		figure.setAttribute("ArrowMode", new Integer(0));
		figure.fCurrentZoom=100;
		return figure;
	}
	
	/**
	 * Every attached text gets a fresh ElbowTextLocator, whatever the text figure is.
	 */
	public Locator connectedTextLocator(Figure text) {
	    return new ElbowTextLocator();
	}
	
	/**
	 * The new end's owner gains a two-way constraint link to this connection unless this
	 * connection's constraint is already marked deleted.
	 */
	public void connectEnd(Connector newEnd) {
	   fEnd = newEnd;
	  
		if(!getConstraint().isDeleted()){
			newEnd.owner().getConstraint().addBidirectionalLink(getConstraint());
		}
	}
	public void connectStart(Connector newStart) {
	    super.connectStart(newStart);
	
		
	  if(!getConstraint().isDeleted()){
		  newStart.owner().getConstraint().addBidirectionalLink(getConstraint());
	  }
	}
	/**
	 * The end check comes first, so a connection whose end is an InputCutConnectFigure gets an
	 * OutputLineConstraint even if its start is an OutputCutConnectFigure.
	 */
	public FigureConstraint createConstraint(){
	    if(fEnd != null && fEnd.owner() instanceof InputCutConnectFigure ) return new OutputLineConstraint(this);
	    if(fStart != null && fStart.owner() instanceof OutputCutConnectFigure ) return new InputLineConstraint(this);
		return new ConnectionLineConstraint(this);
	}
	
	
	/**
	 * Needs a connected end, because endFigure() supplies the constraint to unlink before fEnd is
	 * cleared.
	 */
	public void disconnectEnd() {
		handleDisconnect(startFigure(), endFigure());
		
		getConstraint().removeBirectionalLink(endFigure().getConstraint());
		fEnd = null;
	}
	
	public void disconnectStart() {
		getConstraint().removeBirectionalLink(startFigure().getConstraint());
		fStart = null;
	}
	
	
	/**
	 * Growing by 2 vertically gives a purely horizontal route a box of height 4 instead of 0, so
	 * it can still be hit and repainted.
	 */
	public Rectangle displayBox() {
		Rectangle r = super.displayBox();
		
		r.grow(0, 2);
		return r;
	}
	
	public void draw(Graphics g) 
	{
	    // The route is recomputed here rather than when it is marked stale, so several changes
	    // cost one update.
	    if( needsUpdate == true ) updateConnection();
	    
		super.draw(g);
		if (fConnectorVisibility && fAbsoluteConnector != null) {
			fAbsoluteConnector.draw(g);
		}
	}
	
	/**
	 * Paints the connection in the simulation colour of the signal it carries. The value comes
	 * from the start figure's output connector if the start owns a block connector; otherwise the
	 * end must be an InputIfcFigure, and the output linked to its input connector is used.
	 * Non-binary signals are drawn in the current colour. The frame colour is restored after
	 * drawing.
	 */
	public void drawSimulation1(Graphics g){
		boolean	value = false;
		boolean	binaryConnector = true;
		
		OutBlockConnector outBlockConnector;
		if(startFigure() instanceof BlockConnectorOwner){
			BlockConnectorOwner oif =(BlockConnectorOwner)startFigure();
			outBlockConnector = (OutBlockConnector)oif.getBlockConnector();
			if( outBlockConnector instanceof BinaryOutBlockConnector ){
				value = ((BinaryOutBlockConnector)outBlockConnector).getBinaryValue();
			}
			else {
				binaryConnector = false;
			}
		}
		else {
			InputIfcFigure iif = (InputIfcFigure)endFigure();
			outBlockConnector = ((InBlockConnector)iif.getBlockConnector()).getLinkedConnector();
			if( outBlockConnector instanceof BinaryOutBlockConnector ){
				value = ((BinaryOutBlockConnector)outBlockConnector).getBinaryValue();
			}
			else {
				binaryConnector = false;
			}
		}
		Color oldColor = getFrameColor();
		if(binaryConnector){
			Color	color = null;
			if(value){
				color = Global.SIMULATION_COLOR_HIGH;
			}
			else {
				color = Global.SIMULATION_COLOR_LOW;
			}
			// If the frame already has the signal colour, the method returns without drawing.
			if (getFrameColor().equals(color)) {
				return;
			} 
			else {
				setFrameColor(color);
			} 
		}
		draw(g);
		setFrameColor(oldColor);
	}
	
	/**
	 * True unless the start box's right edge lies strictly left of the end box's x. For example, a
	 * start at x 10 with width 40 ends at 50, and an end at x 50 gives true, so at least one pixel
	 * of gap is needed for the four-point layout.
	 */
	private boolean endFigureIsLeftOfStartFigure(){
		Figure start = start().owner();
		Figure end = end().owner();
		Rectangle rStart = start.displayBox();
		Rectangle rEnd	 = end.displayBox();
		boolean	retValue;
		if (rStart.x + rStart.width < rEnd.x) {
			retValue = false;
		}
		else {
			retValue = true;
		}
		return retValue;
	}
	
	/**
	 * Handle order: the start handle, inert NullHandles on every interior point, the end handle,
	 * then one ElbowHandle per segment from 1 to size-3. A four-point route gets an ElbowHandle
	 * for segment 1 only, and a six-point route for segments 1 to 3.
	 */
	public Vector handles() {
		Vector handles = new Vector(fPoints.size() * 2);
		handles.addElement(new ChangeOutputIfcHandle(this));
		for (int i = 1; i < fPoints.size() - 1; i++) {
			handles.addElement(new NullHandle(this, PolyLineFigure.locator(i)));
		}
		handles.addElement(new ChangeInputIfcHandle(this));
		for (int i = 1; i < fPoints.size() - 2; i++) {
			handles.addElement(new ElbowHandle(this, i));
		}
		return handles;
	}

	/**
	 * Tests only routes of four or six points against an axis-parallel query line widened by 1
	 * pixel. A horizontal query is matched against the horizontal segments, a vertical query
	 * against the vertical segments, and a diagonal query always returns false.
	 */
	public boolean intersectsLine(int x1, int y1, int x2, int y2){
		Rectangle r = new Rectangle(new Point(x1, y1));
		r.add(x2,y2);
	    r.grow(1,1);

		Rectangle figureRect;
		
		
		int pointCount = pointCount();
		if(pointCount==4 || pointCount==6){
			if(y1 == y2){
				figureRect = new Rectangle(pointAt(0));
				figureRect.add(pointAt(1));
				figureRect.grow(1,1);
				if(figureRect.intersects(r)){
					return true;
				}
				// Points 2 to 3 are the last segment of a four-point route and the middle
				// horizontal of a six-point route.
				figureRect = new Rectangle(pointAt(3));
				figureRect.add(pointAt(2));
				figureRect.grow(1,1);
				if(figureRect.intersects(r)){
					return true;
				}
				if(pointCount==6){
					figureRect = new Rectangle(pointAt(4));
					figureRect.add(pointAt(5));
					figureRect.grow(1,1);
					if(figureRect.intersects(r)){
						return true;
					}
				}
			}
			else if(x1 != x2){
				return false;
			}
			else{
				figureRect = new Rectangle(pointAt(1));
				figureRect.add(pointAt(2));
				figureRect.grow(1,1);
				if(figureRect.intersects(r)){
					return true;
				}
				if(pointCount==6){
					figureRect = new Rectangle(pointAt(3));
					figureRect.add(pointAt(4));
					figureRect.grow(1,1);
					if(figureRect.intersects(r)){
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean intersectsRectangle(Rectangle r) {
								
	    // Each segment's bounding box is grown by 1 so zero-width or zero-height segments can
	    // intersect; for example, (0,5)-(10,5) becomes the box (-1,4,12,2).
	    for (int i = 0; i <pointCount()-1; i++) {
			Rectangle lineRectangle = new Rectangle(
			  Math.min(pointAt(i).x, pointAt(i + 1).x), 
			  Math.min(pointAt(i).y, pointAt(i + 1).y), 
			  Math.abs(pointAt(i+1).x-pointAt(i).x),
			  Math.abs(pointAt(i+1).y-pointAt(i).y)); 
			  lineRectangle.grow(1,1);
			  if(lineRectangle.intersects(r))return true;
	  	 }
	    return false;
	}
	
	 /**
	  * Keeps the first and last segments horizontal after the end points moved. Point 1 takes the
	  * start's y, and when the walk reaches the last index, the point before it takes the end's y.
	  * Called with the point count.
	  */
	 private void moveDependentPoints(int pointNumber){
		Point p = null;
		Point helpPoint = null;
		Enumeration	elements =	fPoints.elements();
		int	counter	= 0;
			
		while(elements.hasMoreElements()){
			p = (Point)elements.nextElement();
			if(counter==1){
				p.y=helpPoint.y;
			}
			else if(counter==pointNumber-1){
			 	helpPoint.y=p.y;
			}
	
			helpPoint =	p;	
			counter++;
		}
	}
	
	public void movePoints(int section, int distance) {
		int	counter						= 0;
		// 99 selects no point, so an unknown section number moves nothing.
		int	modificationPoint	= 99;
		Point p										= null;
		boolean direction				= VERTICAL;
		
		Enumeration	elements =	fPoints.elements();
		
		switch(section){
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
		while(elements.hasMoreElements()){
			p = (Point)elements.nextElement();
				 if(counter==modificationPoint	|| counter==modificationPoint+1){
				 	if(direction == VERTICAL) {
				 	   p.x = p.x + distance;
				 	}
					else {
						p.y += distance;
			 		}
			 	}
			counter++;
		}	
	}
	
	
	/**
	 * Zoom is read after the inherited data, in the same order write stores it.
	 */
	public void read(StorableInput dr) throws IOException {
	    super.read(dr);
	    fCurrentZoom		= dr.readInt();
	}
	
	/**
	 * Objects stored with version 1 are reconnected: a start on an OutputCutConnectFigure or an
	 * end on an InputCutConnectFigure is replaced by a CCRightConnector on the same figure.
	 */
	private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
		stream.defaultReadObject();
		if (fixedElbowConnectionSerializedDataVersion == 1) {
			fixedElbowConnectionSerializedDataVersion = 2;
			
			Figure figure;
			
			if (fStart != null) {
				figure = fStart.owner();
				if (figure instanceof OutputCutConnectFigure) {
					disconnectStart();
					connectStart(new CCRightConnector(figure));
				}
			}
			
			if (fEnd != null) {
				figure = fEnd.owner();
				if (figure instanceof InputCutConnectFigure) {
					disconnectEnd();
					connectEnd(new CCRightConnector(figure));
				}
			}
			
		}
	}
	
	
	public void setNeedsUpdate( boolean newValue ) {
	    // Only a change from clean to stale invalidates and reports the change; repeated calls
	    // while already stale do nothing extra.
	    if( newValue && !needsUpdate ) {
		invalidate();
		setChanged();
	    }
	    needsUpdate = newValue;
	}

	public void setUpdateMode(boolean newMode){
		fUpdatePoints = newMode;
	}
	
	public CuttedConnectionConstraint splitConnection(DrawingView drawingView) {
	    CuttedConnectionConstraint ccc = null;
	    
	    if(cConnectionSplitter == null) cConnectionSplitter = new AdvancedConnectionSplitter(); 
	    ccc = cConnectionSplitter.splittConnection(this, drawingView);
	    ccc.insert(drawingView.drawing());
	    
	    return ccc;
	}
	
	public String toString() {
	    return super.toString() + ": fStart=" + fStart + "; fEnd=" + fEnd;
	}

	/**
	 * needsUpdate is cleared even when updates are switched off, so draw does not retry on each
	 * paint.
	 */
	public void updateConnection(){
		if(fUpdatePoints) {
		  super.updateConnection();
			updatePoints();
		}
		needsUpdate = false;
	}

	/**
	 * Rebuilds the route whenever its point count does not fit the layout the figures now need,
	 * then runs the obstacle search. A route that already fits keeps its interior points, and only
	 * its first and last segments are re-levelled. Points are first pushed inside the ends by
	 * checkPointOrder, and the whole change is wrapped in willChange/changed.
	 */
	protected void updatePoints(){
		if(fUpdatePoints){
			checkPointOrder();
			willChange();
			
			Point start = startPoint();
			Point end = endPoint();
			Point p										= null;
			int	DIFF									= 20;
			
			int	count	= fPoints.size();
			
			if (endFigureIsLeftOfStartFigure())	{
				// Six-point layout with a 20-pixel stub at each end. For example, start (100,40)
				// and end (60,120) give mid y 80 and the points (100,40) (120,40) (120,80) (40,80)
				// (40,120) (60,120).
				if(count==2 || count==4){
					fPoints.removeAllElements();
					fPoints.addElement(start);
					fPoints.addElement(new Point(start.x+DIFF,start.y)); 
					fPoints.addElement(new Point(start.x+DIFF,(start.y+(end.y-start.y)/2))); 
					fPoints.addElement(new Point(end.x-DIFF,(start.y+(end.y-start.y)/2)));
					fPoints.addElement(new Point(end.x-DIFF,end.y));
					fPoints.addElement(end);
					checkPoints();
				}
				else{
				   moveDependentPoints(count);
				}
			}
			else {
				
			    
				// Four-point layout with the vertical at the midpoint x. For example, start
				// (100,40) and end (300,120) give elbows (200,40) and (200,120).
				if(count==2 || count==6){
					fPoints.removeAllElements();
					fPoints.addElement(start);
					fPoints.addElement(new Point((start.x+end.x)/2,start.y)); 
					fPoints.addElement(new Point((start.x+end.x)/2,end.y));
					fPoints.addElement(end);
					checkPoints();
					
					
				}
				else{
					
					moveDependentPoints(count);
				}
			}
		changed();
		}
		
	}

	public void write(StorableOutput dw) {
	    super.write(dw);
	    dw.writeInt(fCurrentZoom);
	}

	/**
	 * Scales only the interior points, since the ends follow their connectors. Coordinates are
	 * truncated to int. For example, going from 100 to 150 gives factor 1.5, so (200,40) becomes
	 * (300,60). The route is then marked stale so the ends are re-levelled on the next draw.
	 */
	public void zoomChanged(int newZoom) {
	    int 	pointCount						= pointCount();
	    double  zoomFactor					= (double)newZoom/this.fCurrentZoom;
		Point   p											= null;
		
		for(int	i=1; i < pointCount-1; i++){
			p = pointAt(i);
			p.x= (int)(p.x*zoomFactor);
			p.y = (int)(p.y*zoomFactor);
			
		}
	    this.fCurrentZoom = newZoom;
		setNeedsUpdate(true);
	}
	
	
	/**
	 * Lets other connections attach to this one through connectorAt.
	 */
	public boolean canConnect() {
		return true;
	}
	
	
	/**
	 * The same connector object is returned for every call and moved to the latest point, so
	 * earlier callers see the new location.
	 */
	public Connector connectorAt(int x, int y) {
		if (fAbsoluteConnector==null) {
			fAbsoluteConnector	= new AbsoluteConnector(this, new Point(x, y));
		}
		fAbsoluteConnector.setLocation(new Point(x, y));
		return fAbsoluteConnector;
	}
	
	public BlockConnector getBlockConnector(){
		if(startFigure() instanceof BlockConnectorOwner){
			return ( (BlockConnectorOwner)startFigure()).getBlockConnector();
		}
		return null;
	}
	
	/**
	 * No snapping: the cursor position is returned unchanged.
	 */
	public Point getSnatchPoint(Point cursorPosition) {
	    return cursorPosition;
	}
}
