package DE.allevel.ad.logo.app.comp;

import java.util.EventListener;

/**
 * Each constant names one of the three callbacks below, numbered 1 to 3.
 */
public interface TitlePanelEventListener extends EventListener
{
	static final int CLICK_MINIMIZE_BUTTON = 1;
	static final int CLICK_CLOSE_BUTTON = 2;
	static final int DOUBLE_CLICK_TITLE_BAR = 3;
	// just for minimize button
	void clickMinimizeButton();
	// just for close button
	void clickCloseButton();
	//  just for double click
	void doubleClickTitleBar();
}
