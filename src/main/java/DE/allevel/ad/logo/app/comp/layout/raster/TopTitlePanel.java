package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.BorderLayout;

import javax.swing.Box;

/**
 * A Title Panel that has a small space at the top
 */
public class TopTitlePanel extends DefaultTitlePanel {

    /**
     * @param propertyName
     *            -
     * @param DefaultTitle
     *            -
     */
    public TopTitlePanel(String propertyName, String DefaultTitle) {

        super(propertyName, DefaultTitle);
    }

    
    
    

	/**
	 * @param title
	 *            -
	 */
	public TopTitlePanel(String title) {

        super(title);
	}

	@Override
    protected void initTitlePane() {

        super.initTitlePane();
        
        // Runs after super has built the title pane; the 12 px strut in the NORTH slot puts a gap
        // above the title.
        titleContainerPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
    }
}
