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

/**
 * This class can be used as split pane to show drawing views, and it supports the drag and drop
 * part by drawing a line from the drag source to the current mouse location.
 *
 * @param <T> type of the drawing view
 */
public class DrawingViewSplitPane<T extends LogoDrawingView> extends JSplitPane implements LogoDragSourceLisetner,LogoDropTargetListener {
	private static final long serialVersionUID = -1522724353140673684L;
	/** start point for drag, it will be used to get original start point from component */
	private Point startPointOnDrag;
	/** point on screen of current mouse */
	private Point currentMousePointOnScreen;
	/** last mouse location,it will be used to judge if repaint */
	private Point lastMouseLocation;
	/** source component who be dragged */
	private T sourceComponent;
	/** it will control the paint method,only when it is true will paint something. */
	private boolean drawLine;

	/**
	 * Just called as drag source
	 *  
	 */
	public void onDrag(Object comp, Point dragLocationOnComponent) {
		// The cast is unchecked and erases to LogoDrawingView, so any other object fails here with
		// a ClassCastException. The start point is stored in display coordinates relative to the
		// source component.
		sourceComponent = (T) comp;
		startPointOnDrag = sourceComponent.getZoomManager().convertModelToDisplayCoordinates(dragLocationOnComponent);		
	}
	
	
	
	
	public DrawingViewSplitPane() {
		super();
	}
	/**
	 * @param newOrientation
	 */
	public DrawingViewSplitPane(int newOrientation) {
		super(newOrientation);
	}
	/**
	 * @param newOrientation
	 * @param newContinuousLayout
	 */
	public DrawingViewSplitPane(int newOrientation, boolean newContinuousLayout) {
		super(newOrientation, newContinuousLayout);
	}
	/**
	 * @param newOrientation
	 * @param newLeftComponent
	 * @param newRightComponent
	 */
	public DrawingViewSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent) {
		super(newOrientation, newLeftComponent, newRightComponent);
	}
	/**
	 * @param newOrientation
	 * @param newContinuousLayout
	 * @param newLeftComponent
	 * @param newRightComponent
	 */
	public DrawingViewSplitPane(int newOrientation, boolean newContinuousLayout, Component newLeftComponent, Component newRightComponent) {
		super(newOrientation, newContinuousLayout, newLeftComponent, newRightComponent);
	}

	// **************************** about drag source start **********************************************
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DragSourceListener#dragDropEnd(java.awt.dnd.DragSourceDropEvent)
	 */
	public void dragDropEnd(DragSourceDropEvent dsde) {
		drawLine = false;
		repaint();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DragSourceListener#dragEnter(java.awt.dnd.DragSourceDragEvent)
	 */
	public void dragEnter(DragSourceDragEvent dsde) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DragSourceListener#dragExit(java.awt.dnd.DragSourceEvent)
	 */
	public void dragExit(DragSourceEvent dse) {
		drawLine = false;
		repaint();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DragSourceListener#dragOver(java.awt.dnd.DragSourceDragEvent)
	 */
	public void dragOver(DragSourceDragEvent dsde) {
		currentMousePointOnScreen = dsde.getLocation();
		// dragOver keeps firing while the mouse rests, so repaint only when the screen position
		// changes. On the first event lastMouseLocation is null, which always repaints.
		if (!currentMousePointOnScreen.equals(lastMouseLocation)) {
			repaint();
		}
		lastMouseLocation = currentMousePointOnScreen;
	}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dropActionChanged(java.awt.dnd.DragSourceDragEvent)
	 */
	public void dropActionChanged(DragSourceDragEvent dsde) {
		drawLine = false;
		repaint();
	}
	
	

	// **************************** about drag source end **********************************************

	/**
	 * calculate original start point on screen.
	 * 
	 * @return
	 */
	private Point getOriginalStartPointOnScreen() {
		// Recomputed on every paint, so the start point follows the source component if its screen
		// position changes during the drag.
		Point currentSourceLocation = sourceComponent.getLocationOnScreen();
		Point startPointOnScreen = new Point(
				startPointOnDrag.x + currentSourceLocation.x,
				startPointOnDrag.y + currentSourceLocation.y);
		
		return startPointOnScreen;
	}
	
	/**
	 * @return
	 */
	private Rectangle getCompVisibleAreaOnScreen(){
		Point compLocationOnScreen = sourceComponent.getLocationOnScreen();
		// getVisibleRect is in component coordinates. Translating it by the screen location puts
		// it in the same space as the drag line.
		Rectangle visibleArea = sourceComponent.getVisibleRect();
		Rectangle visibleAreaOnScreen = new Rectangle(visibleArea);
		visibleAreaOnScreen.translate(compLocationOnScreen.x, compLocationOnScreen.y);
		return visibleAreaOnScreen;
	}
	
	/**
	 * @param line
	 * @param visibleAreaOnScreen
	 * @return
	 */
	private List<Point2D> getIntersectPoints(Line2D line,Rectangle visibleAreaOnScreen){
		
		// The four edges of the visible area become segments. A line crossing the area meets at
		// most two of them, except where it passes through a corner.
		Point topLeft = new Point(visibleAreaOnScreen.x,visibleAreaOnScreen.y);
		Point bottomLeft = new Point(visibleAreaOnScreen.x,visibleAreaOnScreen.y + visibleAreaOnScreen.height);
		Point topRight = new Point(visibleAreaOnScreen.x + visibleAreaOnScreen.width,visibleAreaOnScreen.y);
		Point bottomRight = new Point(visibleAreaOnScreen.x + visibleAreaOnScreen.width,visibleAreaOnScreen.y + visibleAreaOnScreen.height);
		List<Line2D> linesToCheck = new ArrayList<Line2D>();
		
		Line2D topLine = new Line2D.Float(topLeft,topRight);
		Line2D bottomLine = new Line2D.Float(bottomLeft,bottomRight);
		Line2D leftLine = new Line2D.Float(topLeft,bottomLeft);
		Line2D rightLine = new Line2D.Float(topRight,bottomRight);
		
		linesToCheck.add(topLine);
		linesToCheck.add(bottomLine);
		linesToCheck.add(leftLine);
		linesToCheck.add(rightLine);
		
		List<Point2D> intetsectPoints = new ArrayList<Point2D>();
		
		for (Line2D l : linesToCheck) {
			if (l.intersectsLine(line)) {
				intetsectPoints.add(getIntersetPoint(l, line));
			}
		}
		
		return intetsectPoints;
	}
	
	 private Point2D getIntersetPoint(Line2D Line1, Line2D Line2){
		  Point2D cp = null;
		  
		  // Each segment becomes a*x + b*y + c = 0. For (0,0)-(2,2) and (0,2)-(2,0): a1=2, b1=-2,
		  // c1=0, a2=-2, b2=-2, c2=4, denom=-8, which gives (1,1).
		  double a1 = Line1.getY2() - Line1.getY1();
		  double b1 = Line1.getX1() - Line1.getX2();
		  double c1 = Line1.getX2()*Line1.getY1() - Line1.getX1()*Line1.getY2();
		  
		  double a2 = Line2.getY2() - Line2.getY1();
		  double b2 = Line2.getX1() - Line2.getX2();
		  double c2 = Line2.getX2()*Line2.getY1() - Line2.getX1()*Line2.getY2();
		  
		  double denom = a1*b2 - a2*b1;
		  
		  // parallel or coincident lines have no single intersection point
		  if (denom != 0d){
		    cp = new Point2D.Double( (b1*c2 - b2*c1)/denom,              //x
		              (a2*c1 - a1*c2)/denom);              //y
		  }
		  
		  return cp;
	 }
	
	
	public void paint(Graphics g) {		
		super.paint(g);	
		
		// drawLine is set only by drop-target events on a component other than the source.
		if ((sourceComponent != null) && drawLine) {
			
			Point orignalStartPointOnScreen = getOriginalStartPointOnScreen();
			Rectangle visibleAreaOnScreen = getCompVisibleAreaOnScreen();
			Line2D line = new Line2D.Float(orignalStartPointOnScreen,currentMousePointOnScreen);
			
			
			// The line is drawn only when it touches the visible part of the source.
			if (line.intersects(visibleAreaOnScreen)) {
				Point p = getLocationOnScreen();
				List<Point2D> intersectPoints = getIntersectPoints(line, visibleAreaOnScreen);
				
				Point2D start = orignalStartPointOnScreen;
				// With two crossings, the start point lies outside the visible area. The crossing
				// nearest to it is where the line enters, so drawing begins at the visible edge.
				// Distances are truncated to int, and ties keep the first edge checked.
				if (intersectPoints.size() > 1) {
					int dis = Integer.MAX_VALUE;
					for (Point2D point : intersectPoints) {
						int disp =(int) point.distance(orignalStartPointOnScreen);
						
						if (dis > disp) {
							start = point;
							dis = disp;
						}
					}	
					
				}
							
				
				// The Graphics uses this pane's coordinates, so the pane's screen location is
				// subtracted from both screen points.
				g.drawLine((int) start.getX() - p.x,
						(int) start.getY() - p.y,
						currentMousePointOnScreen.x - p.x,
						currentMousePointOnScreen.y - p.y);
			}
			
			
		}
	}
	

	//***************************************** about drop target start **************************************

	public void dragEnter(DropTargetDragEvent dtde) {
		Component comp = dtde.getDropTargetContext().getComponent();
		// Hovering over the source itself never turns the line on.
		if (comp != sourceComponent) {
			drawLine = true;
		}
	}

	public void dragExit(DropTargetEvent dte) {
		// Unlike the drag-source exit, this does not repaint, so the line stays until the next
		// paint.
		drawLine = false;
	}

	public void dragOver(DropTargetDragEvent dtde) {
		Component comp = dtde.getDropTargetContext().getComponent();
		if (comp != sourceComponent) {
			drawLine = true;
		}
	}

	public void drop(DropTargetDropEvent dtde) {
		Component comp = dtde.getDropTargetContext().getComponent();
		if (comp != sourceComponent) {
			// A drop onto the source leaves drawLine unchanged.
			drawLine = false;
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		drawLine = false;
	}

	public boolean acceptDropTargetDragEvent(DropTargetDragEvent dtde) {		
		DataFlavor FLAVOR = new DataFlavor("application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector","TwoSidesProgramming");
		boolean accept = false;
		DataFlavor[] flavors = dtde.getTransferable().getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			// isMimeTypeEqual compares only primary and sub type. The class parameter and the
			// human-readable name do not affect acceptance.
			if (flavors[i].isMimeTypeEqual(FLAVOR)) {
				accept = true;
				break;
			}
		}				
		return accept;
	}	
	
	//***************************************** about drop target end **************************************
	
}
