package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

/**
 * Implementation of the information holding class for the grid painter.
 */

public class GridInfo implements GridIfc {
	private DrawingView fView;
	/**
	 * These defaults are overwritten by loadValuesFromIni in every constructor.
	 */
	int fHorizontalDistance = 10;
	int fVerticalDistance = 10;
	boolean fAttraction = true;
	boolean fConnectionAttraction = true;
	boolean fVisibility = true;
	/**
	 * Starts true so the first gridModified call reports a change.
	 */
	boolean fModified = true; 
	/** 
	 * Constructor for grid shown with the painter; the values are loaded
	 * from the properties.
	 */
	public GridInfo(DrawingView view){
		fView = view;
		loadValuesFromIni();
	}
	
	/** 
	 * @param hdis horizontal distance between points
	 * @param vdis vertical distance between points
	 */
	public GridInfo(DrawingView view, int hdis, int vdis) {
		// Properties are loaded first, then the given distances override the loaded ones.
		this(view);
		fHorizontalDistance = hdis;
		fVerticalDistance = vdis;
	}
	
	/**
	 * Returns only the horizontal distance; setDistance keeps both distances equal.
	 */
	public int getDistance() {
		return fHorizontalDistance;
	}
	public int getHorizontalDistance() {
		return fHorizontalDistance;
	}
	
	public int getVerticalDistance() {
		return fVerticalDistance;
	}

	public boolean gridAttractionIsOn() {
		return fAttraction;
	}
	
	public boolean gridConnectionAttractionIsOn() {
		return fConnectionAttraction;
	}
	
	public boolean gridIsVisible() {
		return fVisibility;
	}
	
	/**
	 * Reports each change at most once, because the query clears the flag; a second call returns
	 * false.
	 */
	public boolean gridModified() {
		if (fModified){
			fModified = false; // the modified flag is reset once it has been queried
			return true;
		}
		return fModified;
	}
	
	/**
	 * set the horizontal and vertical distance to the same value
	 */
	public void setDistance(int dist) {
		// Only the horizontal distance is compared. If it already equals dist, the vertical
		// distance is left as it is.
		if (fHorizontalDistance != dist){
			fModified = true;
			fHorizontalDistance = dist;
			fVerticalDistance = dist;
		}
	}
	
	/**
	 * Attraction changes do not set the modified flag; only distance and visibility changes do.
	 */
	public void setGridAttraction(boolean mode) {
		fAttraction = mode;
	}
	
	public void setGridConnectionAttraction(boolean mode) {
		fConnectionAttraction = mode;
	}
	
	public void setGridVisibility(boolean mode) {
		if (fVisibility != mode) fModified = true;
		fVisibility = mode;
	}
	private void loadValuesFromIni(){
		LogoProperties logoProperties = LogoProperties.instance();
		// The view must be an AbstractLogoDrawingView, or a ClassCastException is thrown. Keys are
		// prefixed with the editor class name, e.g. "<editorClass>.grid.distance".
		String editorClassName = ((AbstractLogoDrawingView)fView).getEditor().getEditorInfo().getEditorClassName();
		// use also the vertical distance as dummy for reading horizontal distance (only one value is used)
		fVerticalDistance = logoProperties.getIntProperty(editorClassName + ".grid.distance", 10);
		fHorizontalDistance = fVerticalDistance;
		fAttraction = logoProperties.getBooleanProperty(editorClassName + ".grid.attraction", true);
		fConnectionAttraction = logoProperties.getBooleanProperty(editorClassName + ".grid.connectionAttraction", true);
		fVisibility = logoProperties.getBooleanProperty(editorClassName + ".grid.visibility", true);
	}
	
	public void saveAsDefault(){
        LogoProperties logoProperties = LogoProperties.instance();
        // Here the view must be a LogoDrawingView.
        String editorClassName = ((LogoDrawingView)fView).getEditor().getEditorInfo().getEditorClassName();
		// Only the horizontal distance is saved. Loading applies that one value to both distances.
		logoProperties.setIntProperty(editorClassName + ".grid.distance", fHorizontalDistance);
		logoProperties.setBooleanProperty(editorClassName + ".grid.attraction", fAttraction);
		logoProperties.setBooleanProperty(editorClassName + ".grid.connectionAttraction", fConnectionAttraction);
		logoProperties.setBooleanProperty(editorClassName + ".grid.visibility", fVisibility);
	}
}
