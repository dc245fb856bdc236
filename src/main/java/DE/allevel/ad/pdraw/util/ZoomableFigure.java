/*
 * Declares one callback, zoomChanged, which receives a new zoom as an int.
 */
package DE.allevel.ad.pdraw.util;

public interface ZoomableFigure {
	public void zoomChanged(int newZoom);
}
