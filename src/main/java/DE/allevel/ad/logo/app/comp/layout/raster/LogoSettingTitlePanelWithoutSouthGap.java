/*
 * Keeps the whole title-panel frame but puts a zero-height strut where the one-raster bottom gap
 * would be; the constructors only forward to the superclass.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;

import javax.swing.Box;

/**
 * Title panel without the gap at the bottom.
 */
public class LogoSettingTitlePanelWithoutSouthGap extends LogoSettingTitlePanel 	
{

	
	public LogoSettingTitlePanelWithoutSouthGap(String title)
	{
		super(title);
	}

    public LogoSettingTitlePanelWithoutSouthGap(String propertyName, String defaultTitle)
    {
    	super(Language.getString(propertyName, defaultTitle));
    }
    
    public LogoSettingTitlePanelWithoutSouthGap()
	{
		this(" ");
	}
    
    public LogoSettingTitlePanelWithoutSouthGap(String propertyName, String defaultTitle, boolean isNeedBorderLine)
    {
    	super(Language.getString(propertyName, defaultTitle), isNeedBorderLine);
    }
    
    public LogoSettingTitlePanelWithoutSouthGap(String title, boolean isNeedBorderLine)
	{
		super(title, isNeedBorderLine);
	}
    
	protected void setSouthGap(int gap) 
	{
		// Called from the superclass constructor, so the given gap (24) is ignored and no field of
		// this class is set yet.
		add(Box.createVerticalStrut(0), BorderLayout.SOUTH); // 0px
	}

}
