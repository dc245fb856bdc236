/*
 * Groups controls under a title with no border line and no bottom gap, painted in the group gray.
 * That color is pushed down to nested panels and radio buttons both when the background is set and
 * when each component is added. Enabling or disabling reaches every direct child. The flow layout
 * leaves this type out of the full-width stretching it applies to other title panels.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * RasterGroupPanel like line-Group, not GroupBox.
 */
public class RasterGroupPanel extends LogoSettingTitlePanel 
{
	private static final long serialVersionUID = 865184382084241542L;

	public RasterGroupPanel(String propertyName, String DefaultTitle)
    {
    	super(propertyName, DefaultTitle, false);
    	// Passing the group gray keeps it, since the base setBackground turns every other color
    	// into the component gray.
    	setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    }
    
    public RasterGroupPanel(String title)
	{
		super(title, false);
		setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
	}

	protected void setSouthGap(int gap) 
	{
		add(Box.createVerticalStrut(0), BorderLayout.SOUTH); //No bottom gap.
	}
	
	public void setBackground(Color bg) 
	{
		super.setBackground(bg);
		setChildPanelBackground(this, bg);
	}
	
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		int nmembers = this.getComponentCount();
		
		for(int i=0; i<nmembers; i++ )
		{
			Component m = this.getComponent(i);
			m.setEnabled(enabled);
		}
	}
	public void setRasterBackground() {
		setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
	}
	
	private void setChildPanelBackground(JComponent parent, Color bg)
	{
		for(int i=0; i<parent.getComponentCount(); i++ )
		{
			Component child = parent.getComponent(i);
			
			// Only radio buttons and panels are recolored; panels are searched recursively, and
			// other components keep their own color.
			if(child instanceof JRadioButton)
			{
				child.setBackground(bg);
			}
			
			if(child instanceof JPanel)
			{
				child.setBackground(bg);
				setChildPanelBackground((JComponent)child, bg);
			}
		}
	}
	
	protected void addImpl(java.awt.Component comp, Object constraints, int index) 
	{
		super.addImpl(comp, constraints, index );
		
		//set the group background to the added component.
		comp.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		
		// Runs for every add, including the struts and panes added by the base constructor, so
		// those also turn group gray.
		setChildPanelBackground((JComponent)comp, RasterConstants.RASTER_GROUP_BACKGROUND);
	}
		
    	public HorizontalRasterPanel getSecondLevelRasterGroupPanel()
    	{
    		// Puts this panel between two horizontal raster gaps in a new panel; adding it there
    		// removes it from any current parent.
    		HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
    		hPanel.addHorizontalRasterGap();
    		hPanel.add(this);
    		hPanel.addHorizontalRasterGap();
    		return hPanel;
    	}
}
