/*
 * Holds the grid settings of one drawing view: spacing, visibility, and attraction for figures and
 * for connections. They are loaded at construction from LogoProperties under keys prefixed with
 * the editor class name and written back by saveAsDefault. Changing spacing or visibility sets a
 * flag that gridModified reports once and then clears.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.LogoGridConstrainer;

public class GridInfo implements GridIfc {
	private DrawingView fView;
	int fHorizontalDistance = 10;
	int fVerticalDistance = 10;
	boolean fAttraction = true;
	boolean fConnectionAttraction = true;
	boolean fVisibility = true;
	/**
	 * Starts true so the first gridModified call reports a change.
	 */
	boolean fModified = true;

	public GridInfo(DrawingView view) {
		fView = view;
		loadValuesFromIni();
	}

	/**
	 * These spacings override the ones just loaded by this().
	 */
	public GridInfo(DrawingView view, int horizontalDistance, int verticalDistance) {
		this(view);
		fHorizontalDistance = horizontalDistance;
		fVerticalDistance = verticalDistance;
	}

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
	 * Reading clears the flag: after a spacing change the first call returns true, and later calls
	 * return false until the next change.
	 */
	public boolean gridModified() {
		if (fModified) {
			fModified = false;
			return true;
		}
		return fModified;
	}

	/**
	 * Both spacings take the one distance, and nothing changes, the flag included, when it equals
	 * the current horizontal spacing.
	 */
	public void setDistance(int distance) {
		if (fHorizontalDistance != distance) {
			fModified = true;
			fHorizontalDistance = distance;
			fVerticalDistance = distance;
		}
	}

	/**
	 * The attraction setters leave the modified flag alone.
	 */
	public void setGridAttraction(boolean mode) {
		fAttraction = mode;
	}

	public void setGridConnectionAttraction(boolean mode) {
		fConnectionAttraction = mode;
	}

	public void setGridVisibility(boolean mode) {
		if (fVisibility != mode) {
			fModified = true;
		}
		fVisibility = mode;
	}

	/**
	 * Lädt die angezeigten, die anzuwendenen oder magnetischen Gitternetzlinien
	 * und die Art des Magnetismus aus der LogoProperties
	 */
	private void loadValuesFromIni() {
		LogoProperties logoProperties = LogoProperties.instance();
		// The view must be a LogoDrawingView with an editor, and its editor class name X gives
		// keys such as X.grid.distance.
		String editorClassName = ((LogoDrawingView) fView).getEditor().getEditorInfo().getEditorClassName();
		// The single stored distance, default 10, sets both spacings, and the three flags default
		// to true when their keys are missing.
		fVerticalDistance =
			logoProperties.getIntProperty(editorClassName + ".grid.distance", 10);
		fHorizontalDistance = fVerticalDistance;
		fAttraction =
			logoProperties.getBooleanProperty(editorClassName +  ".grid.attraction", true);
		fConnectionAttraction =
			logoProperties.getBooleanProperty(
				editorClassName + ".grid.connectionAttraction",
				true);
		fVisibility =
			logoProperties.getBooleanProperty(
				editorClassName + ".grid.visibility",
				true);
	}
	
	/** 
	 * Saves current grid settings to the LogoProperties
	 */
	public void saveAsDefault() {
		LogoProperties logoProperties = LogoProperties.instance();
		String editorClassName = ((LogoDrawingView) fView).getEditor().getEditorInfo().getEditorClassName();

		logoProperties.setIntProperty(editorClassName +".grid.distance", 
									  fHorizontalDistance);
		logoProperties.setBooleanProperty(editorClassName +".grid.attraction", 
										  fAttraction);
		logoProperties.setBooleanProperty(
			editorClassName +".grid.connectionAttraction",
			fConnectionAttraction);
		logoProperties.setBooleanProperty(editorClassName +".grid.visibility", 
										  fVisibility);
	}

	/**
	 * Aktualisiert die Drawing View mit den aktuellen Grideinstellungen.
	 */
	private void updateDrawingView() {
		((LogoDrawingView) fView).setConstrainer(new LogoGridConstrainer(this));
		((LogoDrawing) fView.drawing()).updateConnections();
	}
}
