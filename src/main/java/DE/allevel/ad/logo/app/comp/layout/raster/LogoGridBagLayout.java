/*
 * Wraps a GridBagLayout and, on every invalidateLayout, rewrites each child's constraints so cells
 * grow to whole rasters. Components join with LogoGridBagConstraints, which addLayoutComponent
 * turns into plain constraints. Each pass gives the last cell of every row and column a weight of
 * 1.0, then pads each child by kind: labels, nested panels or other components. Nested panels that
 * use this layout are arranged during their parent's pass, and only the outermost container is
 * resized to its preferred size. Sizing and layout calls go straight to the wrapped GridBagLayout.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LogoGridBagLayout implements LayoutManager2 
{
    private static final long serialVersionUID = 1227977089781432613L ;
	/**
	 * Holds all constraints; the arrange methods and getCellDimension reach the one owned by a
	 * container's layout through pLayout.layout.
	 */
	private GridBagLayout layout = new GridBagLayout() ;
	@Override
	public void addLayoutComponent(Component comp, Object constraints) 
	{
		// A null constraints object adds nothing here; any type other than LogoGridBagConstraints
		// is rejected.
		if(constraints instanceof LogoGridBagConstraints)
		{
		    //If a component is a button, shift its content slightly to the left
		    if(comp instanceof AbstractButton)
		    {
		        ((AbstractButton)comp).setMargin(new Insets(0,-2,0,0)) ;
		    }
		    
			// Only grid position, span, anchor and fill carry over. The anchor becomes NORTHWEST
			// for WEST and NORTHEAST for anything else, and arrangeLabel relies on these values
			// and on the WEST it sets itself.
			GridBagConstraints cons = translateConstraints((LogoGridBagConstraints)constraints) ;
			
			layout.addLayoutComponent(comp, cons) ;
		}
		else if(constraints != null)
		{
			throw new IllegalArgumentException("cannot add to layout: constraints must be a LogoGridBagConstraints") ;
		}
	}
	
	/**
	 * Dispatches on type, checking JLabel before JPanel, and changes cons in place; the caller
	 * must write it back.
	 */
	private void arrangeComp(Component comp, GridBagConstraints cons)
	{
        if (comp instanceof JLabel)
        {
            arrangeLabel((JLabel) comp, cons) ;
        }
        else if (comp instanceof JPanel)
        {
            arrangePanel((JPanel) comp, cons) ;
        }
        else
        {
            arrangeNormalComponent(comp, cons) ;
        }	    
	}
	
	private GridBagConstraints translateConstraints(LogoGridBagConstraints constraints)
	{
		// A new GridBagConstraints starts with zero weights, insets and padding; the arrange
		// methods fill these in during invalidateLayout.
		GridBagConstraints cons = new GridBagConstraints() ;
		cons.gridx = constraints.gridx ;
		cons.gridy = constraints.gridy ;
		cons.gridwidth = constraints.gridwidth ;
		cons.gridheight = constraints.gridheight ;
		cons.anchor = constraints.anchor == LogoGridBagConstraints.Anchor.WEST ? GridBagConstraints.NORTHWEST : GridBagConstraints.NORTHEAST ;
		cons.fill = constraints.fill ;
		return cons ;
	}
	
	private void arrangeLabel(JLabel comp, GridBagConstraints cons)
	{
		Dimension d = comp.getPreferredSize() ;
		
		// Splits what is left of one raster after the height and 4 more pixels: with a raster of
		// 24 and a height of 16, (24 - 16 - 4) / 2 gives 2, and a label taller than the raster
		// gets a negative inset.
		cons.insets.bottom = (RasterConstants.RASTER_SIZE - d.height - 4) / 2 ;
		// Pads the width plus the 4-pixel side inset set below up to a raster multiple: width 30
		// with a raster of 20 gives 34 % 20 = 14, so ipadx is 6 and the cell is 40.
		cons.ipadx = 
			(d.width + 4) % RasterConstants.RASTER_SIZE == 0 ? 
					0 : RasterConstants.RASTER_SIZE - (d.width + 4) % RasterConstants.RASTER_SIZE ;
		
		// NORTHWEST comes from translateConstraints on the first pass and WEST from an earlier
		// pass of this method, so a left label stays left on every layout.
		if(cons.anchor == GridBagConstraints.NORTHWEST || cons.anchor == GridBagConstraints.WEST)
		{
			cons.insets.left = 4 ;	
			cons.anchor = GridBagConstraints.WEST ;
			comp.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT) ;
		}
		else
		{
			cons.insets.right = 4 ;
			cons.anchor = GridBagConstraints.EAST ;		
			// With the default leading alignment, right-to-left orientation puts the text against
			// the east edge.
			comp.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT) ;
		}
		
	}
	
	private void arrangeNormalComponent(Component comp, GridBagConstraints cons)
	{
	    // get the preferred size
		Dimension d = comp.getPreferredSize() ;
		
		// Applied to every child that is neither label nor panel on each pass; the size used for
		// padding was read before the font changed.
		comp.setFont(FontScaleUtil.getScaleFont()) ;
		
		// set the insets
		cons.insets = new Insets(0, 0, 4, 0) ;
		
		// calculate the diff of width
		int padx =  d.width % RasterConstants.RASTER_SIZE ;
		// With a raster of 20, width 45 leaves 5, so ipadx is 15 and the cell is 60; an exact
		// multiple gets no padding.
		cons.ipadx = padx == 0 ? padx : RasterConstants.RASTER_SIZE - padx ;
		
		// calculate the diff of height
		int pady = (d.height + 4) % RasterConstants.RASTER_SIZE ;
		// Height plus the 4-pixel bottom inset is rounded to the nearest raster: with a raster of
		// 20, height 27 leaves 11, more than half, so ipady is 9 (27 + 9 + 4 = 40); height 20
		// leaves 4, so ipady is -4 and the total stays 20.
		cons.ipady = pady == 0 ? pady : (pady > RasterConstants.RASTER_SIZE / 2 ? RasterConstants.RASTER_SIZE - pady : -pady) ;
		
	}
	
	/**
	 * Only a container laid out by this class is arranged; GridBagLayout.getConstraints returns a
	 * copy, so each changed copy is written back with setConstraints.
	 */
	private void arrangeGrid(Container target)
	{
		if(target.getLayout() instanceof LogoGridBagLayout)
		{
			LogoGridBagLayout pLayout = (LogoGridBagLayout)target.getLayout() ;
			for(Component comp : target.getComponents())
			{
				GridBagConstraints cons = pLayout.layout.getConstraints(comp) ;
				arrangeComp(comp, cons) ;
				pLayout.layout.setConstraints(comp, cons) ;
			}
		}
		
	}
	
	@Override
	public float getLayoutAlignmentX(Container target) 
	{
		return layout.getLayoutAlignmentX(target) ;
	}

	@Override
	public float getLayoutAlignmentY(Container target) 
	{
		return layout.getLayoutAlignmentX(target) ;
	}

	/**
	 * Runs on each invalidation: weights first, then padding, then the top-level resize, and only
	 * then clears the wrapped layout's cached state. The target must use this layout, since
	 * arrangeWeight casts its layout.
	 */
	@Override
	public void invalidateLayout(Container target) 
	{
	    arrangeWeight(target) ;
		arrangeGrid(target) ;
		// A container nested in another one using this layout is sized through the parent's
		// arrangePanel padding instead.
		if(target.getParent() == null || !(target.getParent().getLayout() instanceof LogoGridBagLayout))
		{
			target.setSize(layout.preferredLayoutSize(target)) ;
		}
		layout.invalidateLayout(target) ;
	}

	@Override
	public Dimension maximumLayoutSize(Container target) 
	{
		return layout.maximumLayoutSize(target) ;
	}
	
	@Override
	public void addLayoutComponent(String name, Component comp) 
	{
		// GridBagLayout ignores name-based adds, so this stores no constraints.
		layout.addLayoutComponent(name, comp) ;
	}
	@Override
	public void layoutContainer(Container parent) 
	{
	    layout.layoutContainer(parent) ;
	    
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) 
	{
		return layout.minimumLayoutSize(parent) ;
	}
	@Override
	public Dimension preferredLayoutSize(Container parent) 
	{
		return layout.preferredLayoutSize(parent) ;
	}
	@Override
	public void removeLayoutComponent(Component comp) 
	{
		layout.removeLayoutComponent(comp) ;
	}
	
	/**
	 * Cell size is the largest preferred width per spanned column and the largest height per
	 * spanned row over all children, each rounded up to the raster; the parent must use this
	 * layout.
	 */
	private Dimension getCellDimension(Container parent)
	{ 
		LogoGridBagLayout pLayout = (LogoGridBagLayout)parent.getLayout() ;
		 Integer gridwidth = 0;
		 Integer gridheight = 0;
		 int maxWidth = 0 ;
		 int maxHeight = 0 ;
		 HashMap<Integer, Integer> widthMap = new HashMap<Integer, Integer>() ;
		 HashMap<Integer, Integer> heightMap = new HashMap<Integer, Integer>() ;
		 for(Component comp : parent.getComponents())
		 {
		     GridBagConstraints con = pLayout.layout.getConstraints(comp) ;
		     Dimension d = comp.getPreferredSize() ;
		     int width = d.width ;
		     int height = d.height ;
		     // Integer division spreads a spanning child evenly: 90 pixels over 2 columns counts
		     // as 45, which the rounding below turns into 60 with a raster of 20.
		     if(maxWidth < width / con.gridwidth )
		     {
		         maxWidth = width / con.gridwidth ;
		     }
		     if(maxHeight < height / con.gridheight)
		     {
		         maxHeight = height / con.gridheight ;
		     }

		     gridheight = heightMap.get(con.gridx) ;
             if(gridheight != null)
             {
                 gridheight = gridheight + con.gridheight ;
                 heightMap.put(con.gridx, gridheight) ;
             }
             else
             {
                 heightMap.put(con.gridx, con.gridheight) ;
             }
             
             gridwidth = widthMap.get(con.gridy) ;
             if(gridwidth != null)
             {
                 gridwidth = gridwidth + con.gridwidth ;
                 widthMap.put(con.gridy, gridwidth) ;
             }
             else
             {
                 widthMap.put(con.gridy, con.gridwidth) ;
             }
		 }
         
         gridwidth = gridheight = 0;
         Iterator<Integer> iw = widthMap.keySet().iterator() ;
         while(iw.hasNext())
         {
             int w = widthMap.get(iw.next()) ;
             if(gridwidth < w)
             {
                 gridwidth = w ;
             }
         }
         
         Iterator<Integer> ih = heightMap.keySet().iterator() ;
         while(ih.hasNext())
         {
             int h = heightMap.get(ih.next()) ;
             if(gridheight < h)
             {
                 gridheight = h ;
             }
         }
         
         if(maxWidth % RasterConstants.RASTER_SIZE != 0 )
         {
             maxWidth = maxWidth + (RasterConstants.RASTER_SIZE - maxWidth % RasterConstants.RASTER_SIZE) ;
         }

         if(maxHeight % RasterConstants.RASTER_SIZE != 0 )
         {
             maxHeight = maxHeight + (RasterConstants.RASTER_SIZE - maxHeight % RasterConstants.RASTER_SIZE) ;
         }
         
		 return new Dimension(maxWidth, maxHeight) ;
	}
	
    /**
     * Pairs a child with its constraints copy so weights can be written back after scanning; it
     * keeps Object equality, so the set below merges only the same instance.
     */
    private static class ComponentAndConstraints
    {
        Component comp ;
        GridBagConstraints cons ;
        
        public ComponentAndConstraints(Component comp, GridBagConstraints cons)
        {
            this.comp = comp ;
            this.cons = cons ;
        }

        public Component getComponnet()
        {
            return comp ;
        }
        
        public GridBagConstraints getConstraints()
        {
            return cons ;
        }
        
    }
	
    /**
     * The child with the largest gridx in each row gets weightx 1.0 and the one with the largest
     * gridy in each column gets weighty 1.0, so spare space goes to the right and bottom cells;
     * ties keep the first child in component order.
     */
    private void arrangeWeight(Container parent)
    {
        LogoGridBagLayout pLayout = (LogoGridBagLayout)parent.getLayout() ;
        HashMap<Integer, ComponentAndConstraints> lastCol = new HashMap<Integer, ComponentAndConstraints>() ;
        HashMap<Integer, ComponentAndConstraints> lastRow = new HashMap<Integer, ComponentAndConstraints>() ;
        for(Component comp : parent.getComponents())
        {
            GridBagConstraints con = pLayout.layout.getConstraints(comp) ;
            // One instance per child goes into both maps, so a child that ends both its row and
            // its column is written back only once.
            ComponentAndConstraints cac = new ComponentAndConstraints(comp, con) ;
            ComponentAndConstraints lastColComp = lastCol.get(con.gridy) ;
            if(lastColComp != null)
            {
                if(con.gridx > lastColComp.getConstraints().gridx)
                {
                    lastCol.put(con.gridy, cac) ;
                }
            }
            else
            {
                lastCol.put(con.gridy, cac) ;
            }
            
            
            ComponentAndConstraints lastRowComp = lastRow.get(con.gridx) ;
            if(lastRowComp != null)
            {
                if(con.gridy > lastRowComp.getConstraints().gridy)
                {
                    lastRow.put(con.gridx, cac) ;
                }
            }
            else
            {
                lastRow.put(con.gridx, cac) ;
            }
        }
        
        // With children at (0,0), (1,0) and (0,1), (1,0) ends row 0 and column 1 and (0,1) ends
        // row 1 and column 0, so both get weightx and weighty of 1.0 and (0,0) gets neither.
        Iterator<Integer> icc = lastCol.keySet().iterator() ;
        while(icc.hasNext())
        {
            ComponentAndConstraints cc = lastCol.get(icc.next()) ;
            GridBagConstraints cons = cc.getConstraints() ;
            cons.weightx = 1.0 ;
        }
        
        icc = lastRow.keySet().iterator() ;
        while(icc.hasNext())
        {
            ComponentAndConstraints cc = lastRow.get(icc.next()) ;
            GridBagConstraints cons = cc.getConstraints() ;
            cons.weighty = 1.0 ;
        }
        
        // Without this write-back the weights set above would stay on copies only.
        HashSet<ComponentAndConstraints> cacSet = new HashSet<ComponentAndConstraints>(lastCol.values()) ;
        cacSet.addAll(lastRow.values()) ;
        Iterator<ComponentAndConstraints> iccs = cacSet.iterator() ;
        while(iccs.hasNext())
        {
            ComponentAndConstraints cc = iccs.next() ;
            pLayout.layout.setConstraints(cc.getComponnet(), cc.getConstraints()) ;
        }
    }
	
	/**
	 * Pads a nested panel to the raster. First its own children are arranged if it uses this
	 * layout. Then each fill direction stretches to whole cells, and each other direction rounds
	 * the content up to the raster.
	 */
	private void arrangePanel(JPanel target, GridBagConstraints cons)
	{
        if (target.getLayout() instanceof LogoGridBagLayout)
        {
            arrangeWeight(target) ;
            arrangeGrid(target) ;
        }
		
		// Reached only from arrangeGrid, so the parent is the container being arranged and uses
		// this layout.
		Container parent = target.getParent() ;
		if(parent.getLayout() instanceof LogoGridBagLayout)
		{
			Dimension cellDimension = target.getPreferredSize() ;  
			int width = cellDimension.width;
			int height = cellDimension.height;
			Insets borderInsets = new Insets(0, 0, 0, 0) ;
			if(target.getBorder() != null)
			{
				borderInsets = target.getBorder().getBorderInsets(target) ;
			}
			// Any fill swaps in the shared cell size from getCellDimension; with NONE the panel's
			// own preferred size is used.
			if(needCaculateCellDimension(cons))
			{
				cellDimension = getCellDimension(parent) ;
			}
			
			((LogoGridBagLayout)parent.getLayout()).layout.getConstraints(target) ;
			// calculate the diff of width
			if((cons.fill == GridBagConstraints.BOTH) || (cons.fill == GridBagConstraints.HORIZONTAL))
			{
				// gridwidth 2 with a 60-pixel cell and a 100-pixel panel gives ipadx 20.
				cons.ipadx = cons.gridwidth * cellDimension.width - width  ; 
			}
			else
			{
				// Only the area inside the border is rounded: a 75-pixel panel with 2-pixel side
				// borders leaves 71 % 20 = 11 with a raster of 20, so ipadx is 9; a width already
				// on the raster resizes the panel to it.
				int padx =  (width - borderInsets.left - borderInsets.right) % RasterConstants.RASTER_SIZE ;
				cons.ipadx = padx == 0 ? 0 : RasterConstants.RASTER_SIZE - padx ;
				if(padx == 0)
				{
					target.setSize(width, target.getSize().height) ;
				}
			}
			
			// calculate the diff of height
			if((cons.fill == GridBagConstraints.BOTH) || (cons.fill == GridBagConstraints.VERTICAL))
			{
				cons.ipady = cons.gridheight * cellDimension.height - height ;
			}
			else
			{
				// As for the width, border insets are removed before rounding, and a height
				// already on the raster resizes the panel to it.
				int pady = (height - borderInsets.bottom - borderInsets.top) % RasterConstants.RASTER_SIZE ;
				cons.ipady =  pady == 0 ? 0 : RasterConstants.RASTER_SIZE - pady ;
				if(pady == 0)
				{
					target.setSize(target.getSize().width, height) ;
				}

			}
		}
	}
	
	/**
	 * True for BOTH, HORIZONTAL or VERTICAL and false for NONE; with HORIZONTAL the cell height is
	 * computed too, but only the width branch uses it.
	 */
	private boolean needCaculateCellDimension(GridBagConstraints cons)
	{
	    boolean ret = false ;
	    if((cons.fill == GridBagConstraints.BOTH) || (cons.fill == GridBagConstraints.VERTICAL) || 
                (cons.fill == GridBagConstraints.HORIZONTAL))
	    {
	        ret = true ;
	    }
	    else
	    {
	        ret = false ;
	    }
	    return ret ;
	}
}
