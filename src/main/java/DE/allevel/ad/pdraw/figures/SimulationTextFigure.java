/*
 * A text figure whose constructor gives it a plain 12-point DialogInput font and black text
 * through the figure's named attributes.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.TextFigure;

import java.awt.Color;
import java.awt.Font;

public class SimulationTextFigure extends TextFigure {

	public SimulationTextFigure() {
		super();
		setAttribute("FontName", "DialogInput");
		setAttribute("FontSize", new Integer(12));
		setAttribute("FontStyle", new Integer(Font.PLAIN));
		setAttribute("TextColor", Color.black);
	}

}
