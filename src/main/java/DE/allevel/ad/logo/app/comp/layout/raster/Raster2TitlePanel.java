/*
 * Title panel whose content pane lays out its children in a row through RasterFlowLayout, with a
 * wider outer left indent and no extra indent for the title row.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

public class Raster2TitlePanel extends LogoSettingTitlePanel
{
    public Raster2TitlePanel(String propertyName, String DefaultTitle)
    {
        this(propertyName, DefaultTitle, true);
    }

    public Raster2TitlePanel(String propertyName, String DefaultTitle,
            boolean isNeedBorderLine)
    {
        super(propertyName, DefaultTitle, isNeedBorderLine);
    }

    protected void initContentPane()
    {
        this.contentPane = new HorizontalRasterPanel();
        this.contentPane.setLayout(new RasterFlowLayout(
                new DefaultHorizontalRule()));
        // Added without a constraint, which BorderLayout places in CENTER.
        this.add(contentPane);
    }

	protected void setOuterLeftIndent(int indent) 
	{
		super.setOuterLeftIndent(RasterConstants.RASTER_INDENT+LayoutUtils.RASTER_1); //raster indent + 1 raster
	}
    
	protected void setTitleIndent(int indent) 
	{
		// Ignores the half-raster indent, so the title starts right at the outer indent.
		super.setTitleIndent(0);
	}
}
