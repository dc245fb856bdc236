package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.ZoomPanel;
import DE.allevel.ad.logo.model.ZoomIfc;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Die Verwendung dieses ZoomManagers ermîglicht es, in einem 
 * View zu zoomen.
 * Gezoomt wird hierbei um den Zoom-Anker.
 */
public class ZoomManager implements ZoomIfc {
    /**
     * This property name is used for every zoom change sent to the listeners.
     */
    public static final String ZOOM_CHANGED_PROPERTY_NAME = "zoom";
    /*MÎgliche Zoomwerte des ZoomManagers.*/
    protected static int[] zoomValues = new int[] {25, 50, 75, 100, 150, 200, 250, 300, 400};    
    /*MinimalToleranz und MaximalToleranz fÅr gÅltige Zoomwerte.*/
    public static int MIN_ZOOM = zoomValues[0];
    /**
     * Both bounds come from the ends of zoomValues, giving 25 and 400. zoomIn, zoomOut and these
     * bounds rely on the table staying ascending.
     */
    public static int MAX_ZOOM = zoomValues[zoomValues.length-1];
    
    /**
     * We must support change-listeners ourself because ZoomManager is not a subclass of JComponent. 
	 */
	private PropertyChangeSupport fPropertyChangeSupport;
	/**
	 * The point at which the view should be centered when zooming. 
	 */
	private Point fZoomAnchor;
	
	/*Attribut: Aktueller Zoom*/
	public int fCurrentZoom;
	/*Attribut: Ausgewaehlter View*/
	public LogoDrawingView view;

	/**
	 * Creates a ZoomManager for one view only.
	 * Throws a NULL-Pointer-Exception if the LogoDrawingView is NULL.
	 * 
	 * @param view das View, fÅr das navigiert werden soll.
	 */
	public ZoomManager(LogoDrawingView view) {
		this.view = view;
		LogoComfort editor = (LogoComfort)view.editor();
		// At 100 the model and display coordinates coincide.
		fCurrentZoom = 100;
		fPropertyChangeSupport = new PropertyChangeSupport(this);
	}

	protected void activateDeactivateZoomActions() {
		ActionFactory af = ((LogoComfort)view.editor()).getActionManager().getActionFactory();
		// Each action is disabled only at exactly its bound. Any other in-range value, even one
		// not in the table, enables both.
		af.getAction("ZoomOutAction").setActivated(getZoom()!=MIN_ZOOM);
		af.getAction("ZoomInAction").setActivated(getZoom()!=MAX_ZOOM);
	}
	
	/**
	 * The editor gets the new value before the view is invalidated, so the re-layout sees the new
	 * zoom. The window is revalidated only when the view has a Window ancestor.
	 */
	private void changeZoom() {
		LogoComfort editor = (LogoComfort)view.editor();
		editor.setZoomValue(fCurrentZoom);
		// the view has to be laid out again after the zoom changed
		view.invalidate();
		
		Window w = (Window)SwingUtilities.getAncestorOfClass(Window.class,view);
		if(w != null)
			w.validate();
	}
	
	/**
	 * @return zoomFactor in %
	 */
	public int getZoom() {
		return fCurrentZoom;
	}
	
	/**
	 * zoomFactor is in %
	 * @param zoomFactor
	 */
	public void setZoom(int zoomFactor) {
		// An out-of-range value is ignored silently: no event is fired and no action state
		// changes. Any in-range value is accepted, not just values from the table.
		if (zoomFactor<MIN_ZOOM || zoomFactor>MAX_ZOOM)
			return;
		double oldZoomFator = fCurrentZoom/100.;
		
		// calculate a rectangle (in Drawing-Coordinates) that will be the new view 
		Point p = getZoomAnchor();
		// The anchor must be converted with the old factor before fCurrentZoom changes. For
		// example, an anchor x of 300 at 150% is drawing x 200, which becomes 400 at 200%.
		Point zoomAnchorInDrawing = new Point((int)(p.x / oldZoomFator), (int)(p.y / oldZoomFator));
		Rectangle visibleViewRect = view.getVisibleRect();
		// This offset is kept unchanged across the zoom, so the anchor stays at the same screen
		// spot inside the visible area.
		Dimension anchorOffsetInVisibleRect = new Dimension(p.x - visibleViewRect.x, p.y - visibleViewRect.y);
				 
		int oldZoom = fCurrentZoom;
		fCurrentZoom = zoomFactor;
		changeZoom();
		activateDeactivateZoomActions();
		// PropertyChangeSupport sends nothing when oldZoom equals zoomFactor.
		firePropertyChange(ZOOM_CHANGED_PROPERTY_NAME, oldZoom, zoomFactor);
		
		// scroll the visible rect to the new position, calculated with the new zoom factor
		double newZoomFactor = zoomFactor/100.;
		// The target rectangle keeps the old visible size and is computed after the layout change.
		Rectangle rect = new Rectangle((int)(zoomAnchorInDrawing.x*newZoomFactor-anchorOffsetInVisibleRect.width), (int)(zoomAnchorInDrawing.y*newZoomFactor-anchorOffsetInVisibleRect.height), visibleViewRect.width, visibleViewRect.height);
	    view.scrollRectToVisible(rect);		
	}
    
	/**
	 * Zeigt den Dialog zum Einstellen des ZoomFaktors.
	 */
	public void showZoomDlg() {
		JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass(javax.swing.JFrame.class, view);
		ZoomPanel panel = new ZoomPanel(this);
		SplittedDlg zoomDlg = SplittedDlg.create(frame, panel, 11);
		zoomDlg.show();
	}
	
	/**
	 * Methode vergrîûert den gerade angezeigten Ausschnitt des Zeichenblattes.
	 * Falls der Zoomfaktor 100% (orginal Gre) ist bedeutet dies 
	 * daû der nachste mgliche Zoomfaktor die nachste GrÅûe aus der
	 * vorgegebenen Liste der GrÅûen ist.
	 */
	public void zoomIn() {
		// This chooses the first table value above the current zoom, so 120 goes to 150. At 400
		// nothing changes, but the action states are still refreshed.
		int i=0;
		for(i=0;i<zoomValues.length;i++) {
			if (zoomValues[i]>fCurrentZoom) {
				this.setZoom(zoomValues[i]);
				break;
			}
		}
		this.activateDeactivateZoomActions();
	}
	
    /**
     * Methode verkleinert den gerade angezeigten Ausschnitt des Zeichenblattes.
     * Falls der Zoomfaktor 100% (orginal Gre) ist bedeutet dies 
     * daû der nachste mgliche Zoomfaktor die nachste GrÅûe aus der
     * vorgegebenen Liste der GrÅûen ist.
     * Es darf aber keine kleinere GrÅûe gewÑhlt werden, als es die erste in der Liste ist.
     * Diese darf nicht unterschritten werden.
     *
     */
	public void zoomOut() {
		// This chooses the largest table value below the current zoom, so 120 goes to 100. At 25
		// nothing changes.
		int i=0;
		for(i=zoomValues.length-1;i>=0;i--) {
			if (zoomValues[i]<fCurrentZoom) {
				this.setZoom(zoomValues[i]);
				break;
			}
		}
		this.activateDeactivateZoomActions();
	}
	
	
	/**
	 * Diese Methode konvertiert die Koordinaten des Diagramm in
	 * die Ansichtskoordinaten (bezogen auf den aktuellen Zoomfaktor).
	 * @param p, die zu Konvertierende Koordinate (Int, Int)
	 * @return Point in Display-Koordinaten
	 */
	public Point convertModelToDisplayCoordinates(Point p) {
		// The result is truncated. At 150%, (10,7) becomes (15,10).
		double factor = fCurrentZoom/100.;
		Point pZoomed = new Point((int)(p.x*factor),(int)(p.y*factor));
		return(pZoomed);
	}

    /**
     * Diese Methode konvertiert die Koordinaten einer Ansicht (bezogen auf einen 
     * nicht 100% igen Zoomfaktor) in Koordinaten des Diagramms.
     * @param p, die zu Konvertierende Koordinate (Int, Int)
     * @return Point in Model-Koordinaten
     */
    public Point convertDisplayToModelCoordinates(Point p) {
        double factor = fCurrentZoom/100.;
        // The result is truncated, so a round trip can lose a unit. At 150%, (15,10) becomes
        // (10,6).
        Point pZoomed = new Point((int)(p.x/factor),(int)(p.y/factor));
        return(pZoomed);
    }

    /**
	 * Add a listener to listen to zoom-changes.
	 * @param l The new Listener
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		fPropertyChangeSupport.addPropertyChangeListener(l);
	}
	
	
	/**
	 * Report a bound property update to any registered listeners. 
	 * No event is fired if old and new are equal and non-null.
	 * @param propertyName The programmatic name of the property that was changed.
	 * @param oldValue The old value of the property.
	 * @param newValue The new value of the property.
	 */
	public void firePropertyChange(String propertyName, int oldValue, int newValue) {
		fPropertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
	
	/**
	 * Remove a PropertyChangeListener for a specific property.
	 * @param l The PropertyChangeListener to be removed
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		fPropertyChangeSupport.removePropertyChangeListener(l);
	}

	/**
	 * @return the point at which the view is centered when zooming.
	 * This so-called anchor-point is per default the center of the view if it is not explicitly set before. 
	 */
	public Point getZoomAnchor() {
		// Without an explicit anchor, the center of the visible rectangle is recomputed on every
		// call. Passing null to setZoomAnchor brings this default back.
		if(fZoomAnchor == null) {
			Rectangle visRect = view.getVisibleRect();
			return new Point((int)(visRect.x+visRect.width/2.), (int)(visRect.y+visRect.height/2.));
		}	
		return fZoomAnchor;
	}
	
	/**
	 * Sets the anchor-point at which the view is centered when zooming.
	 * @param point the new anchor-point
	 */
	public void setZoomAnchor(Point point) {
		fZoomAnchor = point;
	}


}
