/*
 * Source-side drag listener that drives auto-scrolling of the drawing view while a drag is in
 * progress. At each new screen position it compares the mouse with the view's visible rectangle
 * and a 15-pixel margin around it. It then replays release, press and drag mouse events at the
 * press point, so the view receives a drag toward a point beyond its visible area. isDragged
 * tracks whether a synthetic press is outstanding, so releases and presses stay paired.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class DrawingViewScrollHandler<T extends LogoDrawingView>  implements LogoDragSourceLisetner<T> {

    private T sourceComponent;
    
    private Point startPointOnDrag;
    private Point lastMouseLocation;
    
    /**
     * True while a synthetic press is outstanding; set in the margin or visible area, and cleared
     * once the mouse is beyond both.
     */
    private boolean isDragged;
    
	public void onDrag(Object comp, Point dragLocationOnComponent) {
	    sourceComponent = (T)comp;
	    // Stored in display coordinates, since the synthetic events use view pixel positions.
	    startPointOnDrag = sourceComponent.getZoomManager().convertModelToDisplayCoordinates(dragLocationOnComponent);
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
	    // Ending the drag, leaving the source or changing the drop action all release the mouse at
	    // the press point.
	    processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED, startPointOnDrag);
	}

	public void dragEnter(DragSourceDragEvent dsde) {

	}

	public void dragExit(DragSourceEvent dse) {
	    processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED, startPointOnDrag);
	}

	public void dragOver(DragSourceDragEvent dsde) {
	    Point currentMousePointOnScreen = dsde.getLocation();
	    if(!currentMousePointOnScreen.equals(lastMouseLocation)){
	        // Screen origin of the view; the visible rectangle is shifted by it so it can be
	        // compared with the screen-space mouse location.
	        Point dropLocation = sourceComponent.getLocationOnScreen();
	        Rectangle visibleArea = sourceComponent.getVisibleRect();
	        Rectangle visibleAreaOnScreen = new Rectangle(visibleArea); 
	        visibleAreaOnScreen.translate(dropLocation.x, dropLocation.y);
	        // visible area widened by a margin; the mouse in this margin triggers auto-scrolling
	        Rectangle scrollArea = new Rectangle(visibleArea);
	        int gapX = 15;
	        int gapY = 15;
	        // Example: a visible rectangle at (0,0) sized 400x300 in a view at screen (100,50)
	        // gives a scrollArea at (85,35) sized 430x330. Screen point (90,60) lies in that
	        // margin but outside the visible area (100,50)-(500,350).
	        scrollArea.translate(dropLocation.x-gapX, dropLocation.y-gapY);
	        scrollArea.height += (gapY*2);
	        scrollArea.width += (gapX*2);
	        
	        // In the margin: a release and press at the press point, then a drag to the mouse
	        // position in view coordinates, which lies outside the visible rectangle.
	        if(scrollArea.contains(currentMousePointOnScreen) && !visibleAreaOnScreen.contains(currentMousePointOnScreen)){
	            processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED, startPointOnDrag);
	            processMouseEvent(sourceComponent, MouseEvent.MOUSE_PRESSED, startPointOnDrag);
	            processMouseEvent(sourceComponent, MouseEvent.MOUSE_DRAGGED, 
	                    new Point(currentMousePointOnScreen.x-dropLocation.x, currentMousePointOnScreen.y-dropLocation.y));
	            isDragged = true;
	        }else if(visibleAreaOnScreen.contains(currentMousePointOnScreen)){
	            // Back inside the visible area: a press is re-established once, with no drag
	            // event.
	            if(!isDragged){
	                processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED, startPointOnDrag);
		            processMouseEvent(sourceComponent, MouseEvent.MOUSE_PRESSED, startPointOnDrag);
		            isDragged = true;
	            }

	        }else{
	            // Beyond the margin: any outstanding press is released once.
	            if(isDragged){
		            processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED, startPointOnDrag);
		            isDragged = false;
	            }
	        }
	    }
	    lastMouseLocation = currentMousePointOnScreen;
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	    processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED, startPointOnDrag);
	}

	/**
	 * Builds a single-click mouse event with no modifiers and dispatches it directly to the view;
	 * converting from comp to comp leaves the point unchanged.
	 */
	private void processMouseEvent(Component comp, int eventId, Point location) {
		MouseEvent e = new MouseEvent(comp, eventId, System
				.currentTimeMillis(), 0, location.x, location.y, 1, false);
		e = SwingUtilities.convertMouseEvent(comp, e, comp);
		comp.dispatchEvent(e);
	}
}
