package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.ZoomPanel;
import DE.allevel.ad.logo.model.ZoomIfc;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
* The zoom manager of a drawing view
*/
public class ZoomManager implements ZoomIfc {

	/** Event Argument for the change of the zoom */
	public static final java.lang.String ZOOM_CHANGED_PROPERTY_NAME = "zoom";

	/** currently selectable integer values of zoom level */
	protected static int [] zoomValues = { 25, 50, 75, 100, 150, 200, 250, 300, 400 };
    /**
     * These are read from zoomValues once, at class initialisation, so the array must stay sorted
     * ascending: 25, 400 and 100. Later changes to the array do not update them.
     */
    public static int MIN_ZOOM = zoomValues[0];
    public static int MAX_ZOOM = zoomValues[zoomValues.length - 1];
    public static int DEFAULT_ZOOM = zoomValues[3];

	/** holds a list of its listeners */
	private PropertyChangeSupport fPropertyChangeSupport;
	/**
	* Point at which the zoom has to be centered. null equals
	* the center of the visible area
	*/
	private Point fZoomAnchor;

    public AbstractLogoDrawingView view;
    
    /** current zoom value in percent */
    public int fCurrentZoom;

	public ZoomManager(AbstractLogoDrawingView view) {
		this.view = view;
        // The start value 100 equals DEFAULT_ZOOM.
        fCurrentZoom = 100;
		fPropertyChangeSupport = new PropertyChangeSupport(this);
	}

	/**
	* Sets the state (activated, deactivated) of the actions to change the zoom
	* (in, out).
	*/
	protected void activateDeactivateZoomActions() {
		// get the ActionFactory
		ActionFactory actionFactory = view.editor().getActionManager().getActionFactory();
		// activate / deactivate the available zoom actions by the current zoom value
		actionFactory.getAction("ZoomOutAction").setActivated(getZoom() != MIN_ZOOM);
		// The checks use equality with the bounds, which relies on setZoom keeping the zoom within
		// MIN_ZOOM..MAX_ZOOM.
		actionFactory.getAction("ZoomInAction").setActivated(getZoom() != MAX_ZOOM);
	}

	/**
	 * Passes the value to the editor, then invalidates the view and validates its window so the
	 * layout is recomputed for the new size.
	 */
	private void changeZoom() {
		AbstractLogoDrawingEditor logoComfort = view.editor();
        logoComfort.setZoomValue(fCurrentZoom);
       	view.invalidate();
        
		// Change the visual appearance, because the new zoom value requires
		// it
		// get the corresponding window object
		Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class, view);
		// The view may not be inside a window yet.
		if (window != null) {
			window.validate();
		}
	}

	/**
	* Return the zoom value.
	*/
    public int getZoom() {
		return fCurrentZoom;
	}

	/**
	* Set the zoom value.
	*/
	public void setZoom(int newZoom) {
		// Out-of-range values are ignored: no event is fired and no scrolling happens. Values
		// between the steps, e.g. 120, are accepted.
		if ( (newZoom>=MIN_ZOOM) && (newZoom<=MAX_ZOOM)) {
			// scale factor of the old zoom
			double oldZoomFator = fCurrentZoom / 100.0;

			// point, which should hold the coordinates by the zoom
			Point zoomAnchor = getZoomAnchor();
			Point newZoomAnchor = new Point((int) (zoomAnchor.x / oldZoomFator), (int) (zoomAnchor.y / oldZoomFator));

			// the visible surface of the window
			Rectangle visibleViewRect = view.getVisibleRect();
			// the distance between the point, which should hold the
			// coordinates by the zoom, and the upper left window corner
			Dimension anchorOffsetInVisibleRect =
				new Dimension(zoomAnchor.x - visibleViewRect.x, zoomAnchor.y - visibleViewRect.y);

			// store the old zoom level and set the new one
			int oldZoom = fCurrentZoom;
			// Must be set before changeZoom, which reads fCurrentZoom. Listeners are told only
			// after the view and the actions are updated.
			fCurrentZoom = newZoom;

			// change the view and inform the editor
			changeZoom();
            
			// inform the listeners about the changed zoom value
			// first disable/enable the corresponding editor actions
			activateDeactivateZoomActions();
			// now send the information to each listener
			firePropertyChange(ZOOM_CHANGED_PROPERTY_NAME, oldZoom, newZoom);

			// scale factor of the new zoom
			double newZoomFactor = newZoom / 100.0;

			// default coordinates: the zoom anchor stays at the same offset in the window
			int valueX = (int) (newZoomAnchor.x * newZoomFactor - anchorOffsetInVisibleRect.width);
			int valueY = (int) (newZoomAnchor.y * newZoomFactor - anchorOffsetInVisibleRect.height);

			// if there is a selection, scroll relative to its center
            StandardDrawingView sview = view;
			// The selection centre is scaled by the new factor, then shifted by the anchor's
			// offset so it lands where the anchor was. Example: centre x 200 at 150% gives 300;
			// with an offset of 100, valueX is 200.
			if (sview.selectionCount() >= 1) {	
				valueX =
					(int) (((int) sview.getSelectionBounds().getCenterX()) * newZoomFactor
						- anchorOffsetInVisibleRect.width);
				valueY =
					(int) (((int) sview.getSelectionBounds().getCenterY()) * newZoomFactor
						- anchorOffsetInVisibleRect.height);
			}

			// build up the visible view rectangle
			Rectangle newVisibleRect =
				new Rectangle(
					valueX,
					valueY,
					visibleViewRect.width,
					visibleViewRect.height);

			// scroll the window to the new visible view rectangle
			view.scrollRectToVisible(newVisibleRect);

			view.repaint();
		}
	}

	/**
	* Shows a Zoom dialog.
	*/
	public void showZoomDlg() {
		// find first the parent JFrame
		JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, view);
		// the zoom panel of the dialog
		ZoomPanel panel = new ZoomPanel(this);
		// build up the dialog object
		SplittedDlg dlg =
			SplittedDlg.create(
				frame,
				panel,
				11);
		// show the dialog
		dlg.show();
	}

	/**
	* Zooms in to the next larger zoom value.
	*/
	public void zoomIn() {
		// step over the zoom value array until the value is bigger
		for (int index = 0; index < zoomValues.length; index++) {
			// Takes the first value strictly greater than the current one, e.g. 120 becomes 150;
			// at 400 nothing changes.
			if (zoomValues[index] > fCurrentZoom) {
				// is the new value
				setZoom(zoomValues[index]);
				// end search loop
				break;
			} // end of value check
		} // end of array run
		// set the enable state of the Actions new
		activateDeactivateZoomActions();
	}

	/**
	* Zooms out to the next smaller zoom value.
	*/
	public void zoomOut() {
		// step backwards over the zoom value array until the
		// value is smaller
		for (int index = zoomValues.length - 1; index >= 0; index--) {
			// Takes the first value strictly smaller, scanning from the top, e.g. 120 becomes 100;
			// at 25 nothing changes.
			if (zoomValues[index] < fCurrentZoom) {
				// is the new value
				setZoom(zoomValues[index]);
				// end search loop
				break;
			} // end of value check
		} // end of array run
		// set the enable state of the actions new
		activateDeactivateZoomActions();
	}

	/**
	* Convert the model to the display coordinates
	*/
	public Point convertModelToDisplayCoordinates(Point modelPoint) {

		// calculate the scale
		double zoomFactor = fCurrentZoom / 100.0;

		// calculate the display point
		Point displayPoint = new Point((int) (modelPoint.x * zoomFactor), (int) (modelPoint.y * zoomFactor));

		// Values are truncated toward zero, e.g. at 75% (10,10) becomes (7,7).
		return displayPoint;
	}

	/**
	* Convert the display to the model coordinates
	*/
	public Point convertDisplayToModelCoordinates(Point displayPoint) {
		// calculate the scale factor
		double zoomFactor = fCurrentZoom / 100.0;
		// calculate the model point
		Point modelPoint = new Point((int) (displayPoint.x / zoomFactor), (int) (displayPoint.y / zoomFactor));

		// Truncation makes the round trip lossy: at 75%, 7 / 0.75 = 9.33 gives 9, not 10.
		return modelPoint;
	}

	/**
	* Add a PropertyChangeListener to the listener list. The listener is
	* registered for all properties.
	*
	* @param listener    The PropertyChangeListener to be added
	*/
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		// PropertyChangeSupport handles the listener list; synchronizing on this manager adds a
		// lock only around add and remove.
		fPropertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	* Report an int property change event to all listeners.
	*
	* @param name        The programmatic name of the property
	*                        that was changed.
	* @param oldValue    The old value of the property
	* @param newValue    The new value of the property
	*/
	public void firePropertyChange(String name, int oldValue, int newValue) {
		fPropertyChangeSupport.firePropertyChange(name, oldValue, newValue);
	}

	/**
	* Remove a PropertyChangeListener from the listener list. This
	* removes a PropertyChangeListener that was registered
	* for all properties.
	*
	* @param listener     The PropertyChangeListener to be removed
	*/
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		fPropertyChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Point at which the zoom has to be centered. If no point was stored with
	 * setZoomAnchor(), the center of the visible drawing area is returned
	 */
	public Point getZoomAnchor() {
		if (fZoomAnchor == null) {
			Rectangle visibleRect = view.getVisibleRect();
			// A fresh point is returned on each call when no anchor is stored; the centre is
			// truncated, e.g. x 0 and width 101 give 50.
			return new Point(
				(int) (visibleRect.x + visibleRect.width / 2.),
				(int) (visibleRect.y + visibleRect.height / 2.));
		} else {
			return fZoomAnchor;
		}
	}

	/**
	 * Store the point returned by getZoomAnchor() instead of the center of
	 * the visible drawing area.
	 * 
	 * @param point
	 *            the point at which the zoom has to be centered, or null
	 */
	public void setZoomAnchor(Point point) {
		// Passing null restores the centre of the visible area as the anchor.
		fZoomAnchor = point;
	}
}
