/*
 * Flow layout variant that sizes each component at its preferred width and left-aligns labels,
 * placing them 1 pixel lower; every other component goes exactly at the computed location.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class LeftRasterFlowLayout extends RasterFlowLayout {

	private static final long serialVersionUID = 7709963047410268966L;

	public LeftRasterFlowLayout(LayoutRule rule) {
		super(rule);
	}

	@Override
	protected void setComponentLocation(Component comp, int locationX,
			int locationY) {

		if (comp instanceof JLabel) {
			((JLabel) comp).setHorizontalAlignment(SwingConstants.LEFT);
			comp.setLocation(locationX, locationY + 1);
		} else {
			comp.setLocation(locationX, locationY);
		}
	}

	@Override
	protected int calculateComponentWidth(Component comp) {
		return comp.getPreferredSize().width;
	}

	
}
