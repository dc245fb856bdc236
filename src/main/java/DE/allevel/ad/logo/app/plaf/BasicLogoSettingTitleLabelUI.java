/*
 * Overrides installUI to put one fixed font and the raster title colour on every label that uses
 * this UI instance.
 */
package DE.allevel.ad.logo.app.plaf;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * UI of the title labels of the block setting panels (LogoSettingStyledBorderPanel), which loads it
 * by name: the title is drawn in the given font and the raster title colour.
 */
public class BasicLogoSettingTitleLabelUI extends BasicLabelUI {

	protected Font fTitleFont;

	public BasicLogoSettingTitleLabelUI(Font titleFont) {
		fTitleFont = titleFont;
	}

	public void installUI(JComponent c) {
		// The basic label defaults are installed first, so the font and colour set next replace
		// them.
		super.installUI(c);
		c.setFont(fTitleFont);
		c.setForeground(RasterConstants.TITLE_COLOR);
	}
}
