/*
 * Translates drag-and-drop events over drawing views into synthetic mouse events, so a view's own
 * mouse handling keeps running during a drag. onDrag records the source view and converts the
 * start point to display coordinates. The listener methods then dispatch pressed, dragged, moved
 * or released events to the view under the pointer. dragOver sends drags over the source view and
 * moves over other views. drop sends a release and clears the source view.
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

public class DrawingViewMouseOverHandler<T extends LogoDrawingView>
    implements LogoDropTargetListener, LogoDragGestureListener {

    private T sourceComponent;
    private Point startPointOnDrag;
    private Point lastMouseLocation;

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        Component comp = dtde.getDropTargetContext().getComponent();
        Point dropLocation = dtde.getLocation();
        int id = MouseEvent.MOUSE_DRAGGED;
        // On entering the source view, the view gets a release and a new press at the original
        // start point, so its drag resumes from where it began; any other view gets a drag event
        // at the entry point.
        if (comp == sourceComponent) {
            processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED,
                    startPointOnDrag);
            id = MouseEvent.MOUSE_PRESSED;
            dropLocation = startPointOnDrag;
        }
        processMouseEvent(comp, id, dropLocation);
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        Component comp = dte.getDropTargetContext().getComponent();
        if (comp == sourceComponent) {
            processMouseEvent(comp, MouseEvent.MOUSE_RELEASED, lastMouseLocation);
        }
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        Component comp = dtde.getDropTargetContext().getComponent();
        Point dropLocation = dtde.getLocation();
        // Without a preceding onDrag there is no source view, and the drag is rejected.
        if (!dropLocation.equals(lastMouseLocation)) {
            if (sourceComponent != null) {
                int id = MouseEvent.MOUSE_MOVED;
                if (comp == sourceComponent) {
                    id = MouseEvent.MOUSE_DRAGGED;
                }
                processMouseEvent(comp, id, dropLocation);
            } else {
                dtde.rejectDrag();
            }
        }
        // Updated on every event; dragExit releases the source view at this point.
        lastMouseLocation = dropLocation;
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        Component comp = dtde.getDropTargetContext().getComponent();
        Point dropLocation = dtde.getLocation();
        processMouseEvent(comp, MouseEvent.MOUSE_RELEASED, dropLocation);
        sourceComponent = null;
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        Component comp = dtde.getDropTargetContext().getComponent();
        Point dropLocation = dtde.getLocation();
        if (comp == sourceComponent) {
            processMouseEvent(comp, MouseEvent.MOUSE_DRAGGED, dropLocation);
        }
        lastMouseLocation = dropLocation;
    }

    /**
     * Builds an event with no modifiers and a click count of 1. Converting from comp to comp keeps
     * the given coordinates. dispatchEvent then delivers it to the view's listeners straight away.
     */
    private void processMouseEvent(Component comp, int eventId, Point location) {
        MouseEvent e = new MouseEvent(comp, eventId, System.currentTimeMillis(),
                0, location.x, location.y, 1, false);
        e = SwingUtilities.convertMouseEvent(comp, e, comp);
        comp.dispatchEvent(e);
    }

    @Override
    public void onDrag(Object comp, Point dragLocationOnComponent) {
        // Synthetic events use component pixels, so the model-space start point is converted to
        // display coordinates.
        sourceComponent = (T)comp;
        startPointOnDrag = sourceComponent.getZoomManager()
        .convertModelToDisplayCoordinates(dragLocationOnComponent);
    }

    @Override
    public boolean acceptDropTargetDragEvent(DropTargetDragEvent dtde) {
        // Uses the same MIME-type-only flavor test as the drop handler.
        final DataFlavor FLAVOR =
            new DataFlavor("application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector",
                    "TwoSidesProgramming");
        boolean accept = false;
        DataFlavor[] flavors = dtde.getTransferable().getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].isMimeTypeEqual(FLAVOR)) {
                accept = true;
                break;
            }
        }
        return accept;
    }

}
