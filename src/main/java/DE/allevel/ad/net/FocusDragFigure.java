package DE.allevel.ad.net;

import CH.ifa.draw.framework.Figure;

/**
 * A figure whose appearance follows the focus and drag flags set during mouse tracking.
 */
public interface FocusDragFigure extends Figure {

	/**
	 * Set the on-focus status
	 * 
	 * @param value
	 */
	void setOnFocus(boolean value);

	/**
	 * Set the begin-for-drag status
	 * @param value
	 */
	void setDragged(boolean value);

}
