/*
 * Connection color preview for the low simulation state, overriding its default color (blue), key
 * and preview name.
 */
package DE.allevel.ad.logo.util;

import java.awt.Color;

public class ConnectionLowPanel extends ConnectionPanel 
{
	public static final String CONNECTION_LOW = "Connection_Low";

public Color getDefaultColor() {
	return Color.blue;
}
public String getKey() {
	return CONNECTION_LOW;
}
public String getPreviewName() {
	return Language.getString("dialog.options.color.simulation.low", "Simulation Low");
}
}
