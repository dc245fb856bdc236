package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.BorderLayout;

import javax.swing.Box;

/**
 * LogoSettingTitlePanel with a small space at the top.
 */

public class TopRasterTitlePanel extends LogoSettingTitlePanel {

	private static final long serialVersionUID = -2492865295876216431L;


	/**
	 * @param title
	 *            -
	 */
	public TopRasterTitlePanel(String title) {

		// All constructors only delegate; the top gap comes from the initTitlePane override below.
		super(title);
	}


	/**
	 * @param propertyName
	 *            -
	 * @param defaultTitle
	 *            -
	 */
	public TopRasterTitlePanel(String propertyName, String defaultTitle) {

		super(propertyName, defaultTitle);
	}


	/**
	 * @param propertyName
	 *            -
	 * @param defaultTitle
	 *            -
	 * @param isNeedBorderLine
	 *            -
	 */
	public TopRasterTitlePanel(String propertyName, String defaultTitle, boolean isNeedBorderLine) {

		super(propertyName, defaultTitle, isNeedBorderLine);
	}

	
	/**
	 * @param title
	 *            -
	 * @param isNeedBorderLine
	 *            -
	 */
	public TopRasterTitlePanel(String title, boolean isNeedBorderLine) {

		super(title, isNeedBorderLine);
	}

	
	@Override
	protected void initTitlePane() {

		super.initTitlePane();
		// Runs after super so the title pane exists; the 12 px strut in the NORTH slot leaves
		// space above the title for every constructor variant.
		titleContainerPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
	}
	

}
