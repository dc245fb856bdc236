/*
 * Turns drop-target events into synthetic mouse events dispatched to the drawing view under the
 * cursor, so the view's ordinary mouse handling follows a drag. onDrag records the source view and
 * converts the press point to display coordinates. Inside the source view, events become drags,
 * and re-entering it restarts the drag with a release and press at the press point. In other
 * views, events become moves, and a drop releases the mouse and forgets the source.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

//Transparent DropTargetListener that turns drop target events into mouse events
public class DrawingViewMouseOverHandler<T extends LogoDrawingView>
		implements LogoDropTargetListener, LogoDragGestureListener {
	
	private T sourceComponent;
	private Point startPointOnDrag;
	private Point lastMouseLocation;
	
	public DrawingViewMouseOverHandler() {
		
	}
	
	/*
	 * DropTarget
	 */

	public void dragEnter(DropTargetDragEvent dtde) {
		Component comp = dtde.getDropTargetContext().getComponent();
		Point dropLocation = dtde.getLocation();
		int id = MouseEvent.MOUSE_DRAGGED;
		// Re-entering the source view releases and re-presses at the original press point, so the
		// view restarts its drag from there instead of from the entry point.
		if (comp == sourceComponent) {
			processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED,
					startPointOnDrag);
			id = MouseEvent.MOUSE_PRESSED;
			dropLocation = startPointOnDrag;
		}
		processMouseEvent(comp, id, dropLocation);
	}

	public void dragExit(DropTargetEvent dte) {
		Component comp = dte.getDropTargetContext().getComponent();
		// Leaving the source view releases the mouse at the last seen location, ending the view's
		// drag there.
		if (comp == sourceComponent) {
			processMouseEvent(comp, MouseEvent.MOUSE_RELEASED, lastMouseLocation);
		}
	}

	public void dragOver(DropTargetDragEvent dtde) {
		Component comp = dtde.getDropTargetContext().getComponent();
		Point dropLocation = dtde.getLocation();
		if (!dropLocation.equals(lastMouseLocation)) {
			if (sourceComponent != null) {
				int id = MouseEvent.MOUSE_MOVED;
				if (comp == sourceComponent) {
					id = MouseEvent.MOUSE_DRAGGED;
				}
				processMouseEvent(comp, id, dropLocation);
			} else {
				// Without a recorded source view the drag is rejected.
				dtde.rejectDrag();
			}
		}
		// Stored even when unchanged or rejected, so only real movement produces events.
		lastMouseLocation = dropLocation;
	}

	public void drop(DropTargetDropEvent dtde) {
		Component comp = dtde.getDropTargetContext().getComponent();
		Point dropLocation = dtde.getLocation();
		processMouseEvent(comp, MouseEvent.MOUSE_RELEASED, dropLocation);
		sourceComponent = null;
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		Component comp = dtde.getDropTargetContext().getComponent();
		Point dropLocation = dtde.getLocation();
		if (sourceComponent != null) {
			int id = (comp == sourceComponent) ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_MOVED;
			processMouseEvent(comp, id, dropLocation);
		}
		lastMouseLocation = dropLocation;
	}

	/**
	 * Builds a single-click mouse event with no modifiers and dispatches it directly to the
	 * component; converting from comp to comp leaves the point unchanged.
	 */
	private void processMouseEvent(Component comp, int eventId, Point location) {
		MouseEvent e = new MouseEvent(comp, eventId, System
				.currentTimeMillis(), 0, location.x, location.y, 1, false);
		e = SwingUtilities.convertMouseEvent(comp, e, comp);
		comp.dispatchEvent(e);
	}


	/*
	 * DragGesture
	 */


	public void onDrag(Object comp, Point dragLocationOnComponent) {
		sourceComponent = (T)comp;
		// Stored in display coordinates to match the unconverted event locations used throughout
		// this class.
		startPointOnDrag = sourceComponent.getZoomManager().convertModelToDisplayCoordinates(dragLocationOnComponent);
	}
	
    
    /**
     * Accepts the drag only if a flavor has the same MIME type as the one built here; the class
     * parameter is not compared.
     */
    public boolean acceptDropTargetDragEvent(DropTargetDragEvent dtde) {
        DataFlavor FLAVOR = new DataFlavor(
                "application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector",
                "TwoSidesProgramming");
        boolean accept = false;
        DataFlavor[] flavors = dtde.getTransferable().getTransferDataFlavors();
        for(int i=0; i<flavors.length; i++){
            if(flavors[i].isMimeTypeEqual(FLAVOR)){
                accept = true;
                break;
            }
        }
        return accept;
    }

}
