/*
 * Passes the title font to BasicLogoSettingTitleLabelUI and adds no behaviour of its own.
 */
package DE.allevel.ad.logo.app.plaf.windows;

import DE.allevel.ad.logo.app.plaf.BasicLogoSettingTitleLabelUI;

import java.awt.Font;

/**
 * The setting title label UI that LogoSettingStyledBorderPanel loads by name on Windows; it draws
 * the titles like the basic one.
 */
public class LogoSettingTitleLabelUI extends BasicLogoSettingTitleLabelUI {

	public LogoSettingTitleLabelUI(Font titleFont) {
		super(titleFont);
	}
}
