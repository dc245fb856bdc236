/*
 * Paint callbacks, one for each display element kind. Each method receives the element and its
 * location, so an implementation can paint each kind of element differently.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.ParameterItem;

import java.awt.Point;

public interface PaintLayerVisitor {
	void paintParameterItem(ParameterItem parameterItem, Point location);
	void paintBarDisplayElement(BarDisplayElement barDisplayElement, Point location);
    void paintAIDisplayElement(AIDisplayElement aiDisplayElement, Point location);
	void paintDefaultDisplayElement(DefaultDisplayElement displayElement, Point location);
	void paintIONameDisplayElement(IONameDisplayElement ioNameDisplayElement, Point location);
	void paintScaleTimeDisplayElement(ScaleTimeDisplayElement scaleTimeDisplayElement, Point location);
	void paintSpecialDrawableDisplayElement(SpecialDrawableDisplayElement specialDrawableDisplayElement, Point location);
	void paintNullDisplayElement(NullDisplayElement nullDisplayElement, Point location);
}
