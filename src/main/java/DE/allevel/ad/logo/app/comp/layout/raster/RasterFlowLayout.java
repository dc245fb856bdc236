package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Places visible children one after another in a row or a column, each at its preferred size. Each
 * step is the size passed through LayoutUtils.getRasterSize. Nothing wraps, and the container's
 * insets are never used.
 */
public class RasterFlowLayout implements LayoutManager, Serializable,
		RasterConstants
{

	private static final long serialVersionUID = -7262534875583282631L;
	protected LayoutRule rule;

	/**
	 * Construct a new raster flow layout.
	 * @param rule the layout rule giving the direction (row or column)
	 *             and the alignment (left or right).
	 */
	public RasterFlowLayout(LayoutRule rule) 
	{
		this.rule = rule;
	}

	/**
	 * Adds the specified component to the layout. Not used by this class.
	 * @param name the name of the component
	 * @param comp the component to be added
	 */
	public void addLayoutComponent(String name, Component comp) 
	{
	}

	/**
	 * Removes the specified component from the layout. Not used by
	 * this class.
	 * @param comp the component to remove
	 */
	public void removeLayoutComponent(Component comp) 
	{
	}

	/**
	 * Returns the preferred dimensions for this layout given the components
	 * in the specified target container.
	 * @param target the component which needs to be laid out
	 * @return the preferred dimensions to lay out the subcomponents of the specified container
	 */
	public Dimension preferredLayoutSize(Container target) 
	{
		synchronized (target.getTreeLock()) 
		{
			Dimension dim = new Dimension(0, 0);
			
			// A direction other than HORIZONTAL or VERTICAL leaves the size at 0x0.
			if(HORIZONTAL == rule.getDirection(  ) )
			{
				dim = preferredLayoutHorizontalSize(target);
			}
			else if(VERTICAL == rule.getDirection(  ))
			{
				dim = preferredLayoutVerticalSize(target);
			}
			
			return dim;
		}
	}

	
	
	/**
	 * Width is the widest child after getRasterSize, and height is the sum of the children's
	 * getRasterSize heights. Sizing also sets preferred sizes on some children, as a side effect.
	 */
	private Dimension preferredLayoutVerticalSize(Container target) 
	{
		Dimension dim = new Dimension(0, 0);
		
		int width = 0;
		int height = 0;
		
		for (int i = 0; i < target.getComponentCount(); i++) 
		{
			
			Component comp = target.getComponent(i);
			
			if (comp != null && comp.isVisible()) 
			{
				int oneCompWidth = calculateComponentWidth(comp);
				
				//get the max width among all the components of the container.
				if(width <  oneCompWidth)
				{
					width = LayoutUtils.getRasterSize(oneCompWidth);
				}
				
				if(!comp.isPreferredSizeSet() )
				{
					setComponentPreferSize(comp, oneCompWidth);
				}
				
				// Read after setComponentPreferSize, so a combo box counts with its 20px height.
				int oneHeight = comp.getPreferredSize().height;
				
				//evaluate the total height of all components. like:3 rasters
				height += LayoutUtils.getRasterSize(oneHeight);	
			}
		}
		
		//The container will add the width and the height for the border.
		//border would occupy some space.
		if(0 != width && 0 != height)
		{
			width = LayoutUtils.getRasterSize(width);
			dim = new Dimension(width, height);
		}
		return dim;
	}
	
	/**
	 * Width is the sum of the children's getRasterSize widths; height is the tallest child after
	 * getRasterSize.
	 */
	private Dimension preferredLayoutHorizontalSize(Container target) 
	{
		Dimension dim = new Dimension(0, 0);
		int width = 0;
		int height = 0;
		
		for (int i = 0; i < target.getComponentCount(); i++) 
		{
			
			Component comp = target.getComponent(i);
			if (comp != null && comp.isVisible()) 
			{
				int oneWidth = calculateComponentWidth(comp);
				
				//evaluate the total width of all components. like:3 rasters
				width += LayoutUtils.getRasterSize(oneWidth);
				
				//set the default  preference size for all components in this container.
				if(!comp.isPreferredSizeSet() )
				{
					// Once set, isPreferredSizeSet is true, so this preferred size no longer
					// follows later text changes.
					setComponentPreferSize(comp, oneWidth);
				}
				
				//get the max height among all the components of the container.
				if(height < comp.getPreferredSize().height)
				{
					height =  LayoutUtils.getRasterSize(comp.getPreferredSize().height);
				}
			}
		}
		
		//The container will add the width and the height for the border.
		//border would occupy some space.
		if(0 != width && 0 != height )
		{
			dim = new Dimension(width, height);
		}
		return dim;
	}
	
	/**
	 * Returns the minimum dimensions needed to layout the components
	 * contained in the specified target container.
	 * @param target the component which needs to be laid out
	 * @return the minimum dimensions to lay out the subcomponents of the specified container
	 */
	public Dimension minimumLayoutSize(Container target) 
	{
	   // Always 0x0, so a parent that honours minimum sizes may shrink this container to nothing.
	   return new Dimension(0, 0);
	}

	/**
	 * Lays out the container. This method lets each component take
	 * its preferred size and places the components on the raster
	 * according to the direction and alignment of the layout rule.
	 * @param target the specified component being laid out
	 * @see java.awt.Container
	 * @see java.awt.Container#doLayout
	 */
	public void layoutContainer(Container target) 
	{
		synchronized (target.getTreeLock()) 
		{
			int nmembers = target.getComponentCount();
			// Placement starts at (0,0); the target's insets are not added.
			int x = 0, y = 0;
			
			
			for (int i = 0; i < nmembers; i++) 
			{
				Component m = target.getComponent(i);
                if (m != null && m.isVisible()) 
                {
                    Dimension d = m.getPreferredSize();
                    // Size comes first: setComponetSize may stretch title panels to the split pane
                    // or root pane width before they are placed.
                    setComponetSize(m, d);
                    setComponentMargin(m);
                    
                    if(VERTICAL == rule.getDirection(  ))
                    {
    					//calculate the raster number of current line, 
    					//which is used as the distance of y-axis. 
    					int currenth = LayoutUtils.getRasterSize(d.height);
    					
    					 if(ALIGNMENT_RIGHT == rule.getAlignment() )
                         {
                             // Scans all children, hidden ones included, and runs again for each
                             // visible child.
                             Component longestComp = getLongestComponent(target);
                             int longestWidth = calculateComponentWidth(longestComp);
                             int containerWidth = LayoutUtils
                                     .getRasterSize(longestWidth);
                             
                             // set the current component to the place of right-align
                             // X is the rightmost location of the longest component.
                             setComponentLocation(m, containerWidth - d.width, y);
                         }
                         else
                         {
                        	 setComponentLocation(m, x, y);
                         }
    					y += currenth;
                    }
                    else
                    {
    					//calculate the raster number of current column, 
    					//which is used as the distance of x-axis. 
    					int currentw = LayoutUtils.getRasterSize(calculateComponentWidth(m));
    					// A row ignores the alignment and always packs from the left.
    					setComponentLocation(m, x, y);
    					x += currentw;
                    }
                }
			}
		}
	}
	
	
	
	//set the button left margin.
	private void setComponentMargin(Component comp)
	{
		if(comp instanceof AbstractButton )
		{
			((AbstractButton)comp).setMargin(new Insets(0, BUTTON_LEFT_MARGIN, 0, 0));
		}
	}
	
    protected void setComponentLocation(Component comp, int defaultX,
            int defaultY)
    {
        // Labels are shifted so that their right edge plus 2px lands on the raster step. With a
        // label width w and R = getRasterSize(w + 2), the new x satisfies x + w + 2 = old x + R.
        if(comp instanceof JLabel )
    	{
    		int locationX = defaultX;
    		int locationY = defaultY;
    		
    		if(VERTICAL == rule.getDirection(  ))
            {
    			if(ALIGNMENT_RIGHT == rule.getAlignment() )
            	{
    				// In a right-aligned column, this takes back the 2px that
    				// calculateComponentWidth adds for labels.
    				locationX -= OFFSET_LABEL_RIGHT;
            	}
            	
            }
    		
    		//2px is needed which is for the border of the label, .eg label BorderFactory.createLoweredBevelBorder().
    		if( !LayoutUtils.isRasterSize(locationX + comp.getPreferredSize().width + OFFSET_LABEL_RIGHT) )
    		{
    			int rasterSize = LayoutUtils.getRasterSize(comp.getPreferredSize().width + OFFSET_LABEL_RIGHT);
    			locationX += rasterSize - OFFSET_LABEL_RIGHT - comp.getPreferredSize().width;
    		
    		}
    		
    		//y-axis is moved down by 2px for the label.
    		locationY +=2;
    		
    		comp.setLocation(locationX, locationY);
        }
        else if(comp instanceof JButton)
        {
        		// Buttons sit 1px higher than the raster line, while labels sit 2px lower.
        		comp.setLocation(defaultX, defaultY -1);
        }
        else
        {
        	comp.setLocation(defaultX, defaultY);
        }
    }
 
	//search the component with the longest width in the container.
	private Component getLongestComponent(Container target)
	{
		// Returns null when there are no children or all widths are 0. On equal widths, the first
		// child wins.
		Component longestComp = null;
		int longestWidth = 0;
		int longestIndex = -1;
		int nmembers = target.getComponentCount();
		
		for (int i = 0; i < nmembers; i++) 
		{
			Component comp  = target.getComponent(i);
			int oneCompWidth = calculateComponentWidth(comp);
			
			if(oneCompWidth > longestWidth)
			{
				longestWidth = oneCompWidth;
				longestIndex = i;
			}
		}
		
		if(longestIndex != -1)
		{
			longestComp = target.getComponent(longestIndex);
		}
		return longestComp;
	}
	
	/**
	 * Returns the preferred width of the component; a JLabel gets 2 extra pixels for its border.
	 */
	protected int calculateComponentWidth(Component comp)
	{
		int width = comp.getPreferredSize().width;
		if(comp instanceof JLabel)
		{
			width += 2;
		}

		return width; 
	}
	
	private void setComponetSize(Component comp, Dimension dim)
	{
		JComponent parentPane = null;
		// The stretch width comes from the right component of the enclosing JSplitPane, or else
		// from the JRootPane.
		JSplitPane splitPane = (JSplitPane)SwingUtilities.getAncestorOfClass(JSplitPane.class, comp);
		
		if(splitPane != null)
		{
			parentPane = (JComponent)splitPane.getRightComponent();
		}
		else
		{
			parentPane = (JRootPane)SwingUtilities.getAncestorOfClass(JRootPane.class, comp);
		}
		
		//All direct children component of title panel should have same size, extend horizontally.
		if( comp instanceof LogoSettingTitlePanel && !(comp instanceof RasterGroupPanel) && !comp.isPreferredSizeSet())  
		{
			// Only widens: a reference narrower than the preferred width leaves the preferred size
			// in place.
			if(parentPane != null && parentPane.getWidth() > dim.width )
			{
				//set the title panel to max-horizontal layout 
				comp.setSize(parentPane.getWidth(), dim.height);
			}
			else
			{
				comp.setSize(dim.width, dim.height);
			}
		}
		//a panel containing a title panel extends horizontally as well.
		else if( comp instanceof JPanel && isContainRasterTitlePane((JPanel)comp))
		{
			if(parentPane != null && parentPane.getWidth() > dim.width)
			{
				comp.setSize(parentPane.getWidth(), dim.height);
			}
			else
			{
				comp.setSize(dim.width, dim.height);
			}
		}
		else
		{
			comp.setSize(dim.width, dim.height);
		}
	}
	
	
	private void setComponentPreferSize( Component comp, int compWidth )
	{
		// Only these types get a preferred size: the computed width with a height of 20px, or 22px
		// for JButton. Other children are left untouched.
		if( comp instanceof JCheckBox || comp instanceof JRadioButton || comp instanceof JComboBox 
				|| comp instanceof RasterTooltipJComboBox)
		{
			comp.setPreferredSize(new Dimension(compWidth , JTEXT_COMOBOX_HEIGHT));
		}
		else if(comp instanceof JButton)
		{
			comp.setPreferredSize(new Dimension(compWidth, BUTTON_HEIGHT));
			
		}
	}
	
	private boolean isContainRasterTitlePane(JComponent comp)
	{
		boolean result = false;
		
		// Searches nested JPanels recursively. RasterGroupPanel children do not count as title
		// panels.
		for(int i=0; comp != null && i < comp.getComponentCount(); i++)
		{
			Component childComp = comp.getComponent(i);
			
			if (childComp instanceof LogoSettingTitlePanel && !(childComp instanceof RasterGroupPanel)) 
			{
				result = true;
				break;
			}
			else if(childComp instanceof JPanel)
			{
				result = result || isContainRasterTitlePane((JPanel)childComp);
			}
		}
		return result;
	}
}
