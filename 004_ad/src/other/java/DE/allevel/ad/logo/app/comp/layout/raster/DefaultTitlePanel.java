/*
 * Title panel whose content area is a horizontal raster panel with a flow layout under the default
 * horizontal rule; it pins the indents, turning any requested outer left indent into 24 and any
 * title indent into 12.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

public class DefaultTitlePanel extends LogoSettingTitlePanel {

    
    /**
     * Title panel with the default indent
     * @param label Title Identification
     * @param title Title
     */
    public DefaultTitlePanel(String label, String title) {
        // Defaults to drawing the separator.
        this(label, title, true);
    }
    
    public DefaultTitlePanel(String label, String title, boolean needSeperator) {
        super(label, title, needSeperator);
    }
    
    public DefaultTitlePanel(String title) {
        super(title);
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel#initContentPane()
     */
    protected void initContentPane() {
        contentPane = new HorizontalRasterPanel();
        contentPane.setLayout(new RasterFlowLayout(new DefaultHorizontalRule()));
        add(contentPane);
    }

	@Override
	protected void setOuterLeftIndent(int indent) {
		super.setOuterLeftIndent(24);
	}

	@Override
	protected void setTitleIndent(int indent) {
		super.setTitleIndent(12);
	}
    
    
}
