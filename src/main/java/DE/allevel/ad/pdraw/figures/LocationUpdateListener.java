package DE.allevel.ad.pdraw.figures;

import java.awt.Point;

/**
 * Follows the position of the parameter text of a block figure.
 */
public interface LocationUpdateListener {

	/**
	 * Called when the parameter text of the block has moved to the given point.
	 */
	void onLocationUpdated(Point p);

	/**
	 * @return the point the listener was placed at originally
	 */
	Point getOriginalReference();
}
