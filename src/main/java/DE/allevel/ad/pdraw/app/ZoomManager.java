package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.ZoomPanel;
import DE.allevel.ad.logo.model.ZoomIfc;
import DE.allevel.ad.logo.util.ZoomScaleUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Manages the zoom factor of an AbstractLogoDrawingView.
 */
public class ZoomManager implements ZoomIfc {
    /**
     * Name of property change fired if the zoom factor changes.
     */
    public static final String ZOOM_CHANGED_PROPERTY_NAME = "zoom";

    /**
     * array list containing the valid zoom values
     */
    protected static int[] zoomValues =
        { 25, 50, 75, 100, 150, 200, 250, 300, 400 };
    /**
     * min zoom setting, 25 %
     */
    public static int MIN_ZOOM = ZoomManager.zoomValues[0];
    /**
     * max zoom setting, 400 %
     */
    public static int MAX_ZOOM =
        ZoomManager.zoomValues[ZoomManager.zoomValues.length - 1];
    /**
     * default zoom setting
     */
    public static int DEFAULT_ZOOM =
        ZoomScaleUtil.getScaleIntValue(
            ZoomScaleUtil.ZoomScaleValueType.EDITOR_VIEW_DEFAULT_ZOOM);
    /**
     * the PropertyChangeSupport for propertyChangeListeners
     */
    private PropertyChangeSupport fPropertyChangeSupport;
    /**
     * the selected Point. With the setZoom Method the zoomFactor gets changed. The target visible Rectangle 
     * will be the Rectangle which contains this Point. 
     */
    private Point fZoomAnchor;

    /**
     * the current zoomFactor
     */
    public int fCurrentZoom;
    /**
     * the AbstractLogoDrawingView
     */
    public AbstractLogoDrawingView view;

    /**
     * Constructor for ZoomManager.
     */
    public ZoomManager(AbstractLogoDrawingView view) {
        this.view = view;
        fCurrentZoom =
            ZoomScaleUtil.getScaleIntValue(
                ZoomScaleUtil.ZoomScaleValueType.EDITOR_VIEW_DEFAULT_ZOOM);
        fPropertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * activates or deactivates the Zoom actions depending on the currentZoomValue
     */
    protected void activateDeactivateZoomActions() {
        // The actions are compared with != against the ends of the range only. A zoom such as 30
        // still enables zoom out.
        ActionFactory actionFactory =
            view.editor().getActionManager().getActionFactory();
        actionFactory.getAction("ZoomOutAction").setActivated(
            getZoom() != ZoomManager.MIN_ZOOM);
        actionFactory.getAction("ZoomInAction").setActivated(
            getZoom() != ZoomManager.MAX_ZOOM);
    }

    /**
     * sets the Value of the zoomValue in the DrawingEditor on the new fCurrentZoom
     */
    private void changeZoom() {
        AbstractLogoDrawingEditor logoComfort = view.editor();
        logoComfort.setZoomValue(fCurrentZoom);
        // Invalidate the view and revalidate its window so layout and scroll sizes follow the new
        // zoom. The window is null while the view is not in a window.
        view.invalidate();
        Window window =
            (Window) SwingUtilities.getAncestorOfClass(Window.class, view);
        if (window != null) {
            window.validate();
        }

    }
    /**
     * returns the current ZoomFactor.
     * @return int
     */
    @Override
    public int getZoom() {
        return fCurrentZoom;
    }
    /**
     * sets/changes the current Zoom.
     * Therefore it changes the value of fCurrentZoom and calls changeZoom()
     * Sets the current Zoom to newZoom, if newZoom lies within the zoom range and
     * also changes the VisibleRect of the AbstractLogoDrawingView and scroll
     * to this new visible Rect
     * @see PropertyChangeEvent
     */
    @Override
    public void setZoom(int newZoom) {
        // Values outside MIN_ZOOM..MAX_ZOOM (25..400) are ignored and no event is fired. Values
        // inside the range but not in zoomValues, such as 120, are accepted as they are.
        if (newZoom < ZoomManager.MIN_ZOOM
            || newZoom > ZoomManager.MAX_ZOOM) {
            return;
        }
        double oldZoomFator = fCurrentZoom / 100.0;
        Point zoomAnchor = this.getZoomAnchor();
        // reset anchor relative to real size & unscaled coordinates
        Point modelZoomAnchor =
            new Point(
                (int) (zoomAnchor.x / oldZoomFator),
                (int) (zoomAnchor.y / oldZoomFator));
        // also get anchor view 'corner', zoom actually occurs 'from' 
        // this corner (in viewPort coordinates),
        // so we'll need to scroll that corner to the same location
        // (in viewPort coordinates) after zooming as well.
        Rectangle visibleViewRect = view.getVisibleRect();
        // This is the anchor's distance from the top-left of the viewport, so the same offset can
        // be applied after zooming. For example, anchor (300,200) in visible rect (100,50,400,300)
        // gives offset (200,150).
        Dimension anchorOffsetInVisibleRect =
            new Dimension(
                zoomAnchor.x - visibleViewRect.x,
                zoomAnchor.y - visibleViewRect.y);

        // Keep the old value before overwriting it. changeZoom() and
        // activateDeactivateZoomActions() both read the new fCurrentZoom, so it must be set first.
        int oldZoom = fCurrentZoom;
        fCurrentZoom = newZoom;
        changeZoom();
        activateDeactivateZoomActions();
        // PropertyChangeSupport sends nothing when oldZoom equals newZoom, so setting the current
        // zoom again notifies no listener.
        firePropertyChange(ZoomManager.ZOOM_CHANGED_PROPERTY_NAME, oldZoom, newZoom);

        // compute the new scroll location around the center of the selection
        double newZoomFactor = newZoom / 100.0;
        // With nothing selected, the target rectangle keeps the zoom anchor at the same offset
        // in the viewport.
        int valueX =
            (int) (modelZoomAnchor.x * newZoomFactor
                - anchorOffsetInVisibleRect.width);
        int valueY =
            (int) (modelZoomAnchor.y * newZoomFactor
                - anchorOffsetInVisibleRect.height);
        if (view.selectionCount() >= 1) {
        // The selection centre is truncated to int and then scaled. For example, centre x 200 at
        // 200% gives 400, minus offset 200, so the visible rect starts at x 200.
        valueX =
            (int) ((int) (view.getSelectionBounds().getCenterX())
                * newZoomFactor
                - anchorOffsetInVisibleRect.width);
        valueY =
                (int) ((int) (view.getSelectionBounds().getCenterY())
                    * newZoomFactor
                    - anchorOffsetInVisibleRect.height);
        }


        // The target keeps the old viewport size, so only its position changes.
        Rectangle newVisibleRect =
		new Rectangle(
                valueX,
                valueY, visibleViewRect.width, visibleViewRect.height);
        view.scrollRectToVisible(newVisibleRect);

        view.repaint();

    }

    /**
     * shows the zoom dialog
     */
    public void showZoomDlg() {

        JFrame frame =
            (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, view);

        ZoomPanel zoomPanel = new ZoomPanel(this);

        SplittedDlg zoomDialog = SplittedDlg.create(frame, zoomPanel, ControlPanel.OK_CANCEL_HELP);

        zoomDialog.show();

    }


    /**
     * called if the zoom should be increased one step
     */
    public void zoomIn() {
        //increase the zoom value
        for (int i = 0; i < ZoomManager.zoomValues.length; i++) {
            // Take the first listed value strictly above the current one, so 120 steps to 150. At
            // 400 nothing is larger and the zoom stays as it is.
            if (ZoomManager.zoomValues[i] > fCurrentZoom) {
                setZoom(ZoomManager.zoomValues[i]);
                break;
            }
        }
        // The actions are refreshed even when no step was taken.
        activateDeactivateZoomActions();
    }

    /**
     * called if the zoom should be reduced one step
     */
    public void zoomOut() {
        //decrease the zoom value
        for (int i = ZoomManager.zoomValues.length - 1; i >= 0; i--) {
            // Take the first listed value strictly below the current one, going from the top, so
            // 120 steps to 100. At 25 nothing changes.
            if (ZoomManager.zoomValues[i] < fCurrentZoom) {
                setZoom(ZoomManager.zoomValues[i]);
                break;
            }
        }
        activateDeactivateZoomActions();
    }
    /**
     * converts a given Model Point to a display coordinates depending on current zoom
     * @return java.awt.Point
     */
    public Point convertModelToDisplayCoordinates(Point modelPoint) {
        double zoomFactor = fCurrentZoom / 100.0;
        // The casts truncate. For example, model (101,33) at 150% becomes (151,49).
        Point displayPoint = new Point((int) ((modelPoint.x) * zoomFactor),(int) ((modelPoint.y) * zoomFactor));
        return displayPoint;
    }

    /**
     * converts a given display Point to model Coordinates depending on the current zoom
     * @return java.awt.Point
     */
    public Point convertDisplayToModelCoordinates(Point displayPoint) {
        double zoomFactor = fCurrentZoom / 100.0;
        // This does not exactly undo convertModelToDisplayCoordinates. For example, display x 151
        // at 150% gives 100, not 101.
        Point modelPoint = new Point((int) (displayPoint.x /zoomFactor ),(int) (displayPoint.y / zoomFactor));
        return modelPoint;
    }

    /**
     * Adds a property change listener.
     * This listener will later be notified.
     * @param listener the listener that wants to be notified 
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }
    /**
     * "fires" the PropertyChangeChange for the listener
     * @param propName the name of the property
     * @param oldVal the old Value of the property
     * @param newVal the new Value of the property
     */
    public void firePropertyChange(
        String propName,
        int oldVal,
        int newVal) {
        fPropertyChangeSupport.firePropertyChange(propName, oldVal, newVal);
    }
    /**
     * removes the PorpertyChangeListener.
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * @return the fZoomAnchor
     */
    public Point getZoomAnchor() {
        // With no anchor set, the centre of the visible rect is used. For example,
        // (100,50,400,300) gives (300,200).
        if (fZoomAnchor == null) {
            // no anchor set, take the center of the visible Rect.
            Rectangle visibleRect = view.getVisibleRect();
            return new Point((int) (visibleRect.x + visibleRect.width/2.0), (int) (visibleRect.y + visibleRect.height/2.0));
        }
        return this.fZoomAnchor;
    }

    /**
     * @param newZoomAnchor the fZoomAnchor to set
     */
    public void setZoomAnchor(Point newZoomAnchor) {
        // Passing null restores the default of the visible-rect centre.
        this.fZoomAnchor = newZoomAnchor;
    }

}
