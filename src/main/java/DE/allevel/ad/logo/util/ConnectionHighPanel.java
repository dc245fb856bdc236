/*
 * Connection color preview for the high simulation state, overriding its default color (red), key
 * and preview name from Language.
 */
package DE.allevel.ad.logo.util;

import java.awt.Color;

public class ConnectionHighPanel extends ConnectionPanel
{
	public static final String CONNECTION_HIGH = "Connection_High";

public Color getDefaultColor() {
	return Color.red;
}
public String getKey() {
	return CONNECTION_HIGH;
}
public String getPreviewName() {
	return Language.getString("dialog.options.color.simulation.high", "Simulation High");
}
}
