/*
 * Replays synthetic mouse events on the source drawing view while a drag from it moves near its
 * visible edge, so the view's own drag handling sees a drag to points just outside its visible
 * area. onDrag stores the view and the start point in display coordinates. dragOver, on the
 * drag-source side, compares the pointer's screen position with the visible area and with a
 * 15-pixel band around it. Ending, leaving or changing the drop action each send a release at the
 * start point.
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

public class DrawingViewScrollHandler<T extends LogoDrawingView> implements LogoDragSourceLisetner<T> {

    private T sourceComponent;
    private Point startPointOnDrag;
    private Point lastMouseLocation;
    /**
     * True while a synthetic press is held; keeps dragOver from pressing again on every move
     * inside the visible area.
     */
    private boolean isDragged;

    @Override
    public void onDrag(Object comp, Point dragLocationOnComponent) {
        this.sourceComponent = (T)comp;
        this.startPointOnDrag = sourceComponent.getZoomManager()
        .convertModelToDisplayCoordinates(dragLocationOnComponent);
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
        processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED, startPointOnDrag);
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
        processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED, startPointOnDrag);
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
        Point currentMousePointOnScreen = dsde.getLocation();
        // Only a new screen position is evaluated; lastMouseLocation is still updated afterwards.
        if (!currentMousePointOnScreen.equals(lastMouseLocation)) {
            // dropLocation is the view's top-left corner on screen; shifting the visible rectangle
            // by it gives the visible area in screen coordinates.
            Point dropLocation = sourceComponent.getLocationOnScreen();
            Rectangle visibleArea = sourceComponent.getVisibleRect();
            Rectangle visibleAreaOnScreen = new Rectangle(visibleArea);
            visibleAreaOnScreen.translate(dropLocation.x, dropLocation.y);
            // The band is the visible area grown by 15 pixels on each side. Example: a visible
            // rect at 0,0 of size 400x300 in a view at screen 100,50 gives a band at 85,35 of size
            // 430x330.
            Rectangle scrollArea = new Rectangle(visibleArea);
            int gapX = 15;
            int gapY = 15;
            scrollArea.translate(dropLocation.x - gapX, dropLocation.y - gapY);
            scrollArea.height = scrollArea.height + 2 * gapY;
            scrollArea.width = scrollArea.width + 2 * gapX;
            // Inside the band but outside the visible area, the view gets a release, a new press
            // at the start, and a drag to the pointer converted from screen to view coordinates.
            if (scrollArea.contains(currentMousePointOnScreen) 
                    && !visibleAreaOnScreen.contains(currentMousePointOnScreen)) {
                processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED, startPointOnDrag);
                processMouseEvent(sourceComponent, MouseEvent.MOUSE_PRESSED, startPointOnDrag);
                processMouseEvent(sourceComponent, MouseEvent.MOUSE_DRAGGED, 
                		new Point(currentMousePointOnScreen.x - dropLocation.x, 
                				currentMousePointOnScreen.y - dropLocation.y));
                isDragged = true;
            } else if (visibleAreaOnScreen.contains(currentMousePointOnScreen)) {
                if (!isDragged) {
                    processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED, startPointOnDrag);
                    processMouseEvent(sourceComponent, MouseEvent.MOUSE_PRESSED, startPointOnDrag);
                    isDragged = true;
                }
            } else if (isDragged) {
                processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED, startPointOnDrag);
                isDragged = false;
            }
        }
        lastMouseLocation = currentMousePointOnScreen;
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
        processMouseEvent(sourceComponent, MouseEvent.MOUSE_RELEASED, startPointOnDrag);
    }

    private void processMouseEvent(Component comp, int eventId, Point location) {
        MouseEvent e = new MouseEvent(comp, eventId, System.currentTimeMillis(),
                0, location.x, location.y, 1, false);
        e = SwingUtilities.convertMouseEvent(comp, e, comp);
        comp.dispatchEvent(e);
    }
}
