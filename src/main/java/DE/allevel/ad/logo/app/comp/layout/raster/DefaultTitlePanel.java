/*
 * Titled panel whose content pane is a horizontal raster panel laid out by a RasterFlowLayout; the
 * outer left indent is always one raster and the title indent always 12, whatever value is passed
 * in.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

/**
 * Default title panel is used for layout the panel
 */
public class DefaultTitlePanel extends LogoSettingTitlePanel
{
    public DefaultTitlePanel(String propertyName, String DefaultTitle)
    {
        // Draws the border line by default.
        this(propertyName, DefaultTitle, true) ;
    }

    public DefaultTitlePanel(String propertyName, String DefaultTitle, boolean isNeedBorderLine)
    {
        super(propertyName, DefaultTitle, isNeedBorderLine) ;
    }


    public DefaultTitlePanel(String title)
    {
        super(title) ;
    }

    protected void initContentPane()
    {
        contentPane = new HorizontalRasterPanel() ;
        // Replaces the layout that the HorizontalRasterPanel constructor set with one built on a
        // new DefaultHorizontalRule.
        contentPane.setLayout(new RasterFlowLayout(new DefaultHorizontalRule())) ;
        this.add(contentPane);
    }

    protected void setOuterLeftIndent(int indent)
    {
        super.setOuterLeftIndent(RasterConstants.RASTER_SIZE);
    }

    protected void setTitleIndent(int indent)
    {
        super.setTitleIndent(12);
    }

}
