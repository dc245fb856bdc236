package DE.allevel.ad.pdraw.figures;

import java.awt.Graphics;

/**
 * Implemented by figures that show a value monitored during simulation or online test; the
 * drawing calls it after the figures have been drawn.
 */
public interface ISimulationValueMonitor {

	/**
	 * Draws the monitored value.
	 */
	void drawingMonitoringValue(Graphics g);
}
