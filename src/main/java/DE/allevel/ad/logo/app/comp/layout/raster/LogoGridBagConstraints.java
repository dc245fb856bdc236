/*
 * Constraint holder read by LogoGridBagLayout: grid cell, span, a west or east anchor and a fill,
 * defaulting to a 1×1 cell at 0,0, anchored west and filling both ways.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.GridBagConstraints;

public class LogoGridBagConstraints {

	public static int LABEL_LEFT_PAD = 8;
	public static int COMP_BUTTOM_PAD = 12;
    public final static int NONE = GridBagConstraints.NONE;
    public static int HORIZONTAL = GridBagConstraints.HORIZONTAL;
    public static int VERTICAL = GridBagConstraints.VERTICAL;
    public static int BOTH = GridBagConstraints.BOTH;
	public enum Anchor {
		WEST, EAST
	}
	public int gridx = 0;
	public int gridy = 0;
	public int gridwidth = 1;
	public int gridheight = 1;
	public Anchor anchor = Anchor.WEST;
	public int fill = BOTH;
	
}
