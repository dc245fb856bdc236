/*
 * Supplies the Swing painting delegate for the diagram tab pane, and it requires the pane to be a
 * DnDTabbedPane. Every tab is a fixed 28 pixels high, filled as a 4-pixel top band over a 24-pixel
 * bottom band, with a 1-pixel divider at its right edge. The colours come from one of four
 * ColorSets, chosen by three things: whether the tab is selected, whether the pane reports active
 * status, and whether checkIsCopyFile matches the tab's view to the application's active top-level
 * view. Only the top content border is drawn, with a lighter segment under the selected tab. When
 * there are no tabs, a background and a centred watermark image are painted instead.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class DiagramsTabbedPaneUI extends BasicTabbedPaneUI
{

    private ColorSet selectedColorSet; //已选中tab的颜色

    private ColorSet defaultColorSet;  //未选中tab的颜色
    
    private ColorSet inactiveColorSet; //未编辑状态时的颜色
    
    private ColorSet copyfileColorSet; //复制的文件颜色

    /**
     * Read by paintTabBackground, which draws a separator line above each tab only when this is
     * true and the tabs wrap into more than one run.
     */
    private boolean contentTopBorderDrawn = true;

    private Color lineColor = new Color(158, 158, 158);

    private Color dividerColor = new Color(161, 161, 161);

    /**
     * Replaced by installDefaults with a 1-pixel top inset and returned as-is by
     * getContentBorderInsets.
     */
    private Insets contentInsets = new Insets(10, 10, 10, 10);

    private Color contentTopBorderColor = new Color(106, 106, 106);

    public static ComponentUI createUI(JComponent c)
    {
        // Each call creates its own instance, so the colour sets are not shared between panes.
        return new DiagramsTabbedPaneUI();
    }

    public DiagramsTabbedPaneUI()
    {
        super();
        selectedColorSet = new ColorSet();
        // Each set's top pair colours the 4-pixel band and its bottom pair colours the 24-pixel
        // band; identical pairs make the gradients solid fills.
        selectedColorSet.topGradColor1 = Global.BACKGROUND_COLOR_SELECTED_DEVICE;
        selectedColorSet.topGradColor2 = Global.BACKGROUND_COLOR_SELECTED_DEVICE;
        selectedColorSet.bottomGradColor1 = new Color(255, 255, 255);
        selectedColorSet.bottomGradColor2 = new Color(255, 255, 255);

        defaultColorSet = new ColorSet();
        defaultColorSet.topGradColor1 = new Color(226, 226, 226);
        defaultColorSet.topGradColor2 = new Color(226, 226, 226);
        defaultColorSet.bottomGradColor1 = new Color(226, 226, 226);
        defaultColorSet.bottomGradColor2 = new Color(226, 226, 226);
        
        inactiveColorSet = new ColorSet();
        inactiveColorSet.topGradColor1 = new Color(204, 204, 204);
        inactiveColorSet.topGradColor2 = new Color(204, 204, 204);
        inactiveColorSet.bottomGradColor1 = new Color(240, 240, 240);
        inactiveColorSet.bottomGradColor2 = new Color(240, 240, 240);
        
        copyfileColorSet = new ColorSet();
        copyfileColorSet.topGradColor1 = Global.BACKGROUND_COLOR_SELECTED_DEVICE;
        copyfileColorSet.topGradColor2 = Global.BACKGROUND_COLOR_SELECTED_DEVICE;
        copyfileColorSet.bottomGradColor1 = new Color(240, 240, 240);
        copyfileColorSet.bottomGradColor2 = new Color(240, 240, 240);

        // Matches the fixed 28 returned by calculateTabHeight and calculateMaxTabHeight, and the 4
        // + 24 pixels painted per tab.
        maxTabHeight = 28;
    }

    public void setContentTopBorderDrawn(boolean drawn)
    {
        contentTopBorderDrawn = drawn;
    }

    /**
     * @see javax.swing.plaf.basic.BasicTabbedPaneUI#getTabRunCount(JTabbedPane)
     */
    @Override
    public int getTabRunCount(JTabbedPane pane)
    {
        // Returns the run count cached by the last layout pass without starting a layout first.
        return runCount;
    }

    /**
     * @see javax.swing.plaf.basic.BasicTabbedPaneUI#installDefaults()
     */
    @Override
    protected void installDefaults()
    {
        // The flag is FALSE only while the base class loads its defaults; afterwards the global
        // UIManager entry is left TRUE for whatever reads it later.
        UIManager.put("TabbedPane.tabsOverlapBorder", Boolean.FALSE);
        super.installDefaults();
        UIManager.put("TabbedPane.tabsOverlapBorder", Boolean.TRUE);

        // Assigned after super.installDefaults so these values replace the ones the base class
        // just loaded.
        tabAreaInsets = new Insets(3, 0, 0, 0); //Top,Left,Bottom,Right 调整相对于上层container的边界
        tabInsets = new Insets(0, 0, 0, 1); //文字Label在Tab组件中的边界
        contentInsets = new Insets(1, 0, 0, 0);
    }

    protected boolean scrollableTabLayoutEnabled()
    {
        return false;
    }

    @Override
    protected Insets getContentBorderInsets(int tabPlacement)
    {
        return contentInsets;
    }

    /**
     * @see javax.swing.plaf.basic.BasicTabbedPaneUI#calculateTabHeight(int, int,
     *      int)
     */
    @Override
    protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight)
    {
        // Font height is ignored, so every tab has the same height as the painted bands.
        return 28;
    }

    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics)
    {
        int w = super.calculateTabWidth(tabPlacement, tabIndex, metrics);
        return w;
    }

    @Override
    protected int calculateMaxTabHeight(int tabPlacement)
    {
        return 28;
    }

    @Override
    protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) 
    {
    	// Guards the reads of rects[0] below; with no tab rectangles only the base painting runs.
    	if (rects.length > 0)
        {
	    	//设置Tab后面的空白区域背景颜色
	        Color tabAreaBG = new Color(175,175,175);
	        int tw = tabPane.getBounds().width;    	
	        // The strip is at least as wide as the pane and at least two tab widths past the last
	        // tab, estimated from the first tab's width, e.g. 5 tabs of width 100 in a 500-wide
	        // pane give 700; its height of rects[0].height + 3 covers the 3-pixel top tab-area
	        // inset.
	        int tabWidth = (rects.length + 2) * rects[0].width;
	        tw = tw > tabWidth ? tw : tabWidth; 
	        g.setColor(tabAreaBG);     
	        g.fillRect(0, 0, tw, rects[0].height + 3); 
        }
        // The base class paints the tabs after the backdrop, so they sit on top of it.
        super.paintTabArea(g, tabPlacement, selectedIndex);
    }    

    @Override
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
            boolean isSelected)
    {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle rect = rects[tabIndex];

        ColorSet colorSet;
        // Throws ClassCastException if this delegate is installed on any other JTabbedPane.
        DnDTabbedPane dnDTabbedPane = (DnDTabbedPane) tabPane;
        boolean isCopyDiagram = checkIsCopyFile(dnDTabbedPane, tabIndex);
        // Selected and active uses the selected set even for a copy; selected but inactive uses
        // the copy set or else the inactive set; unselected uses the copy set or else the default
        // set.
        if (isSelected)
        {
        	if (dnDTabbedPane.isActiveStatus())
       		{
        		colorSet = selectedColorSet;
       		} else {       			
       			colorSet = inactiveColorSet;
       			if (isCopyDiagram)
       				colorSet = copyfileColorSet;
       		}//end if
        } else {
        	colorSet = defaultColorSet;
        	if (isCopyDiagram)
        		colorSet = copyfileColorSet;
        }//end if

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                              
        // Position comes from the laid-out rects entry rather than the x, y, w, h parameters.
        int width = rect.width;
        int xpos = rect.x;
        int ypos = rect.y;

        // unselected tabs that are not copies sit 4 pixels lower
        if (!isSelected && !isCopyDiagram)
        {
        	ypos = ypos + 4;
        }//end if

        int tabRun = runCount;
        // Each drawn line moves the bands down one pixel so they don't cover it.
        if (contentTopBorderDrawn && tabRun > 1)
        {
            g2d.setColor(lineColor);//Tab之间的分割1像素线
            g2d.drawLine(rect.x, ypos, rect.x + rect.width - 1, ypos);
            ypos++;
        }

        //竖的两个Tab之间的分隔线
        g2d.setPaint(new GradientPaint(0, ypos, Color.gray, 0, ypos + 29, Color.gray));
        // Both branches start the divider at rect.y + 4: unselected non-copy tabs already have
        // ypos shifted by 4, the others add it here.
        if (!isSelected && !isCopyDiagram)
        {
        	g2d.fillRect(xpos + width - 1, ypos, 1, 28);
        } else {
        	g2d.fillRect(xpos + width - 1, ypos + 4, 1, 28);
        }
        
        //$JL-COLOR$ Diagrams tab color shema
        g2d.setPaint(new GradientPaint(xpos, ypos, colorSet.topGradColor1, xpos, ypos + 4, colorSet.topGradColor2));
        // Fill width is width - 1, leaving the last column for the divider.
        g2d.fillRect(xpos, ypos, width - 1, 4);
                
        g2d.setPaint(new GradientPaint(0, ypos + 4, colorSet.bottomGradColor1, 0, ypos + 24, colorSet.bottomGradColor2));
        g2d.fillRect(xpos, ypos + 4, width - 1, 24);
    }
    
    
    /** 
     * 检查当前标签页是否为复制的文件
     */
    private boolean checkIsCopyFile(DnDTabbedPane dnDTabbedPane, int tabIndex)
    {
    	// Assumes the active MDI manager is an AbstractTabbedPaneMDIManager; with no active
    	// top-level view, no tab counts as a copy.
    	AbstractTabbedPaneMDIManager mdiMgr = (AbstractTabbedPaneMDIManager) Application.getInstance().getActiveMDIManager();
    	View originalView = mdiMgr.getActiveTopLevelView();
    	if (originalView == null)
    		return false;
    	
    	// In project mode a tab matches when its view and the active view belong to devices with
    	// equal IDs, which also holds for the active view's own tab.
    	if (Application.getInstance().isProjectModel())
    	{
	    	LogoDrawingView currentView = getViewByTabbedPane(dnDTabbedPane, tabIndex);
	    	
	    	//寻找当前view所在的设备	    	
	    	EthernetDevice currentViewDeice = NetworkProject.getInstance().getEthernetDevice(currentView);
	    	EthernetDevice originalViewDeive = NetworkProject.getInstance().getEthernetDevice(originalView);
	    	
	    	if (null != currentViewDeice && null != originalViewDeive && 
	    			currentViewDeice.getID().equals(originalViewDeive.getID()))
	    		return true;
    	} else {
    		//在本机编辑的时候通过标签名和DiagramModel判断
    		String currentName = dnDTabbedPane.getTitleAt(tabIndex);
    		// Outside project mode both the tab title and the identical model object (reference
    		// comparison) must match the active view.
    		if ( currentName.equals(mdiMgr.getTabName(originalView))) 
    		{	    		
    			//检查当前view的diagramModel是否与原view的相同
    			LogoDrawingView currentView = getViewByTabbedPane(dnDTabbedPane, tabIndex);
    			if (currentView.getModel() == originalView.getModel())
    				return true;
    		}//end if
    	}//end if
    	
    	
    	return false;
    }
    
    
    /**
     * 根据标签页获取视图
     * > JPanel - >JScrollPane - >JViewPort - >JPanel - >LogoDrawingView
     * @param index
     */
    private LogoDrawingView getViewByTabbedPane(DnDTabbedPane dnDTabbedPane, int index)
    {
    	// Relies on this exact nesting with each view at child index 0; any other structure throws
    	// ClassCastException or an index error.
    	JPanel jp = (JPanel)dnDTabbedPane.getComponentAt(index);
    	JScrollPane jsp = (JScrollPane)jp.getComponent(0);
    	JViewport jvp = (JViewport)jsp.getComponent(0);
    	jp = (JPanel)jvp.getComponent(0);
    	LogoDrawingView view = (LogoDrawingView)jp.getComponent(0);
    	return view;
    }	

    @Override
    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
            boolean isSelected)
    {
        Rectangle rect = getTabBounds(tabIndex, new Rectangle(x, y, w, h));

        g.setColor(dividerColor);

        int yPos = rect.y;
        if (isSelected)
        {
            yPos++;
        }

    }

    /**
     * @see javax.swing.plaf.basic.BasicTabbedPaneUI#paintContentBorderTopEdge
     */
    @Override
    protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
            int h)
    {
        // The top edge is three segments: dark up to the selected tab, white or the inactive
        // colour under it, and dark again to the right edge, so the selected tab appears joined to
        // the content.
        Rectangle selectedRect = selectedIndex < 0 ? null : getTabBounds(selectedIndex, new Rectangle(x, y, w, h));

        g.setColor(contentTopBorderColor);
        g.drawLine(x, y, selectedRect.x, y);

        //这是Tab下面那条线，不要太亮!!
        if (((DnDTabbedPane) tabPane).isActiveStatus())
       	{
       		g.setColor(Color.white);
       	} else {
       		g.setColor(Global.BACKGROUND_UNACTIVE);
       	}//end if
        // Stops at width - 2, in line with the tab fill that ends before the divider column.
        g.drawLine(selectedRect.x, y, selectedRect.x + selectedRect.width - 2, y);

        g.setColor(contentTopBorderColor);
        g.drawLine(selectedRect.x + selectedRect.width - 1, y, x + w, y);

    }

    /**
     * The right, left and bottom content edges draw nothing, so only the top edge appears.
     */
    @Override
    protected void paintContentBorderRightEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
            int h)
    {
    }

    @Override
    protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
            int h)
    {

    }

    @Override
    protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
            int h)
    {

    }

    /**
     * @see javax.swing.plaf.basic.BasicTabbedPaneUI#paintFocusIndicator(Graphics,
     *      int, java.awt.Rectangle[], int, java.awt.Rectangle, java.awt.Rectangle,
     *      boolean)
     */
    @Override
    protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
            Rectangle iconRect, Rectangle textRect, boolean isSelected)
    {
        // 不调用基类方法，否则会画蓝色边框
    }

    @Override
    protected int getTabLabelShiftY(int tabPlacement, int tabIndex, boolean isSelected)
    {
        // Every label is shifted down by one pixel, whether or not its tab is selected.
        return 1;
    }

    /**
     * Holds the start and end gradient colours for the two bands painted by paintTabBackground.
     */
    private class ColorSet
    {
        Color topGradColor1;

        Color topGradColor2;

        Color bottomGradColor1;

        Color bottomGradColor2;

    }
    
    @Override
    public void paint(Graphics g, JComponent c) {
        // With no tabs the base painting is skipped; the watermark is centred, e.g. an 800x600
        // pane and a 200x100 image give x = 300, y = 250.
        if (tabPane.getTabCount() == 0)
        {
            Image imageBackGround = Global.getImage("DiagramBackground.png");
            Image image = Global.getImage("Watermark.png");
            int width = image.getWidth(tabPane);
            int height = image.getHeight(tabPane);
            int x = tabPane.getWidth() / 2 - width / 2;
            int y = tabPane.getHeight() / 2 - height / 2;
            g.drawImage(imageBackGround, 0, 0, tabPane);
            g.drawImage(image, x, y, tabPane);
        }
        else
            super.paint(g, c);
    }
}
