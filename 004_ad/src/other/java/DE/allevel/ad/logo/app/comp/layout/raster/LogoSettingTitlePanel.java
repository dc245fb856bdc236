/*
 * Builds a settings panel on a BorderLayout with a 12px strut on the east, a gap on the south, an
 * indent on the west, an optional title row on the north, and a content pane in the center that
 * callers fill through getContentPane. Every constructor ends in initComponent, which calls the
 * protected hooks setSouthGap, setOuterLeftIndent, initTitlePane, setTitleIndent and
 * initContentPane. Subclasses change the frame by overriding these hooks, and the overrides run
 * inside this constructor. Backgrounds are forced to one of two raster grays.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Panel with an optional title line at the top and a content pane in the center,
 * surrounded by raster gaps.
 */
public class LogoSettingTitlePanel extends JPanel 
{
	private static final long serialVersionUID = -130321082560699162L;

	/**
	 * Read only during construction: a null or empty value skips the title row, and later changes
	 * through setTitle do not reach the shown label.
	 */
	private String tilte = "";
	protected JPanel titleContainerPane = null;
	protected RecursivePanel contentPane = null;	
	private boolean isNeedBorderLine = true;
	
	//title border
	private LogoSettingStyledBorderPanel titlePane = null;
	protected Color backgroundColor = RasterConstants.RASTER_COMPONENT_BACKGROUND; 
	
	public LogoSettingTitlePanel(String title)
	{
		this.tilte = title;
		initComponent();
	}

    public LogoSettingTitlePanel(String propertyName, String defaultTitle)
    {
    	this(Language.getString(propertyName, defaultTitle));
    }
    
    public LogoSettingTitlePanel()
	{
		// A single space is not empty, so this panel still gets a title row, with a blank label.
		this(" ");
	}
    
    public LogoSettingTitlePanel(String propertyName, String defaultTitle, boolean isNeedBorderLine)
    {
    	this(Language.getString(propertyName, defaultTitle), isNeedBorderLine);
    }
    
    public LogoSettingTitlePanel(String title, boolean isNeedBorderLine)
	{
		this.tilte = title;
		this.isNeedBorderLine = isNeedBorderLine;
		initComponent();
	}
    
    public void updateTitle(String propertyName, String DefaultTitle)
	{
    	// Needs a title row, which exists only when the panel was built with a non-null, non-empty
    	// title; otherwise titlePane is null.
    	titlePane.setTitle(Language.getString(propertyName, DefaultTitle));
	}
    
    public void updateTitle(String title)
	{
    	titlePane.setTitle(title);
	}
    
    public void setTitle(String title)
    {
    	// Stores the text only, since nothing rereads it after construction; updateTitle changes
    	// what is shown.
    	this.tilte = title;
    }
    
	private void initComponent()
	{
		this.setLayout(new BorderLayout(0, 0));
		add(Box.createHorizontalStrut(RasterConstants.RASTER_SIZE/2), BorderLayout.EAST); //12px
		// Both calls go through overridable hooks; the defaults give one raster (24px) of bottom
		// gap and left indent.
		setSouthGap(RasterConstants.RASTER_SIZE);
		setOuterLeftIndent(RasterConstants.RASTER_SIZE);
		
		if( tilte != null && !"".equals(tilte)){
			initTitlePane();
			this.add(titleContainerPane, BorderLayout.NORTH);
		}
		initContentPane();		
		setBackground(backgroundColor);
	}

	protected void setOuterLeftIndent(int indent) 
	{
		add(Box.createHorizontalStrut(indent), BorderLayout.WEST);
	}

	protected void setSouthGap(int gap) 
	{
		add(Box.createVerticalStrut(gap), BorderLayout.SOUTH);
	}

	protected void initTitlePane()
	{
		titleContainerPane = new JPanel();
		titleContainerPane.setLayout(new BorderLayout(0, 0));
		// Must follow the creation of titleContainerPane, because the hook adds its strut to that
		// panel.
		setTitleIndent(RasterConstants.RASTER_SIZE/2);
		titleContainerPane.add(Box.createHorizontalStrut(RasterConstants.RASTER_SIZE/2), BorderLayout.EAST); //12px 

		titlePane = new LogoSettingStyledBorderPanel(tilte, isNeedBorderLine);
		titleContainerPane.add(titlePane, BorderLayout.CENTER);
	}

	protected void setTitleIndent(int indent) 
	{
		titleContainerPane.add(Box.createHorizontalStrut(indent), BorderLayout.WEST);
	}

	protected void initContentPane()
	{
		contentPane = new RecursivePanel();
		contentPane.setLayout(new BorderLayout(0, 0));
		add(contentPane, BorderLayout.CENTER);
	}

        public JPanel getContentPane()
        {
    		return contentPane;
        }
        
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		contentPane.setEnabled(enabled);
	}
	
	public void setBackground(Color bg) 
	{
		if(RasterConstants.RASTER_GROUP_BACKGROUND.equals(bg))
		{
			super.setBackground(bg);
		}
		else
		{
			// Only the group gray is kept; any other color, e.g. Color.white, becomes the
			// component gray (226,226,226).
			bg = RasterConstants.RASTER_COMPONENT_BACKGROUND;
			super.setBackground(bg);
		}
		// Without a title the title row does not exist, so the children, including the content
		// pane, are recolored only when it does.
		if(titleContainerPane != null && titlePane != null)
		{
			titleContainerPane.setBackground(bg);
			titlePane.setBackground(bg);
			contentPane.setBackground(bg);	
		}
	}

}
