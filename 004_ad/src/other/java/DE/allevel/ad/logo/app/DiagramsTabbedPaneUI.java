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

/**
 * Tab UI for the diagram pane: fixed 28 px tabs, wrapped runs, only a top content edge, and tab
 * colors chosen by selection, pane active status and copy-file match.
 */
public class DiagramsTabbedPaneUI extends BasicTabbedPaneUI {

    private ColorSet selectedColorSet;
    private ColorSet defaultColorSet;
    private ColorSet inactiveColorSet;
    private ColorSet copyfileColorSet;

    /**
     * should a line be drawn above the tabs when there is more than one tab run?
     */
    private boolean contentTopBorderDrawn = true;
    /** the color of the line drawn above the tabs */
    private Color lineColor = new Color( 158, 158, 158 );
    /** the line color of the light divider */
    private Color dividerColor = new Color( 161, 161, 161 );
    /** the field representing the insets of the content pane */
    private Insets contentInsets = new Insets( 10, 10, 10, 10 );
    /** the color of the shadow line of the upper content border */
    private Color contentTopBorderColor =
        new Color( 106, 106, 106 );
    /** the background color of the tabArea */
    private Color tabAreaBG = new Color( 175, 175, 175 );


    /**
     * creates the tabbedPaneUI object.
     *
     * @param c JComponent
     * @return ComponentUI tabbedPaneUI object
     */
    public static ComponentUI createUI(JComponent c) {
        return new DiagramsTabbedPaneUI();
    }


    /**
     * creates the instance of the tabbedPaneUI.
     *
     */
    public DiagramsTabbedPaneUI() {
        selectedColorSet = new ColorSet();
        selectedColorSet.topGradColor1 = Global.BACKGROUND_COLOR_SELECTED_DEVICE ;
        selectedColorSet.topGradColor2 = Global.BACKGROUND_COLOR_SELECTED_DEVICE ;
        selectedColorSet.bottomGradColor1 = new Color( 255, 255, 255 );
        selectedColorSet.bottomGradColor2 = new Color( 255, 255, 255 );

        defaultColorSet = new ColorSet();
        defaultColorSet.topGradColor1 = new Color( 226, 226, 226 );
        defaultColorSet.topGradColor2 = new Color( 226, 226, 226 );
        defaultColorSet.bottomGradColor1 = new Color( 226, 226, 226 );
        defaultColorSet.bottomGradColor2 = new Color( 226, 226, 226 );

        inactiveColorSet = new ColorSet();
        inactiveColorSet.topGradColor1 = new Color( 204, 204, 204 );
        inactiveColorSet.topGradColor2 = new Color( 204, 204, 204 );
        inactiveColorSet.bottomGradColor1 = new Color( 240, 240, 240 );
        inactiveColorSet.bottomGradColor2 = new Color( 240, 240, 240 );
        
        
        copyfileColorSet = new ColorSet();
        copyfileColorSet.topGradColor1 = Global.BACKGROUND_COLOR_SELECTED_DEVICE ;
        copyfileColorSet.topGradColor2 = Global.BACKGROUND_COLOR_SELECTED_DEVICE ;
        copyfileColorSet.bottomGradColor1 = new Color( 240, 240, 240 );
        copyfileColorSet.bottomGradColor2 = new Color( 240, 240, 240 );

        // Keep 28 in step with calculateTabHeight and calculateMaxTabHeight, otherwise layout and
        // painting disagree.
        maxTabHeight = 28;
    }


    /**
     * Controls whether a line is drawn above the tabs when there is more
     * than one tab run.
     * Default is true.
     *
     * @param b the value of the boolean field contentTopBorderDrawn
     */
    public void setContentTopBorderDrawn(boolean b) {
        contentTopBorderDrawn = b;
    }


    /**
     * Returns the current number of runs that we're using to specify
     * the layout.
     *
     * @param pane the tabbedPane for which the number of runs is requested
     * @return the number of runs
     */
    public int getTabRunCount(JTabbedPane pane) {
        return runCount;
    }


    protected void installDefaults() {
        // tabsOverlapBorder is FALSE only while super.installDefaults() reads it, so these tabs do
        // not overlap the content border. Afterwards it is set to TRUE globally whatever it held
        // before, and tabbed panes created later read TRUE.
        UIManager.put("TabbedPane.tabsOverlapBorder", Boolean.FALSE);
        super.installDefaults();
        UIManager.put("TabbedPane.tabsOverlapBorder", Boolean.TRUE);
       
        // Set after super so these values replace the ones super read from UIManager.
        tabAreaInsets = new Insets( 3, 0, 0, 0 ); 
        tabInsets     = new Insets( 0, 0, 0, 1 ); 
        
        // Only 1 px on top: room for the single line drawn in paintContentBorderTopEdge, and no
        // side or bottom border.
        contentInsets = new Insets(1,0,0,0);
    }


    /**
     * @return always false
     */
    protected boolean scrollableTabLayoutEnabled() {
        // Forces the wrapping layout, so tabs can form several runs; paintTabBackground checks
        // runCount for that case.
        return false;
    }


    /**
     * controls the geometry of the content pane.
     * not drawing of the content pane.
     *
     * @param tabPlacement the tab placement
     *
     * @return the inset of the contentpane
     */
    protected Insets getContentBorderInsets(int tabPlacement) {
        return contentInsets;
    }


    /**
     * calculates the height of a tab.
     *
     * @param tabPlacement the int value representing the tab placement
     * @param tabIndex the int value representing the tab index
     * @param fontHeight the current fontHeight
     *
     * @return the tab height
     */
    protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
        // Font height is ignored, so every tab is 28 px high.
        return 28;
    }


    /**
     * calculates the width of a tab.
     *
     * @param tabPlacement the int value representing the tab placement
     * @param tabIndex the int value representing the tab index
     * @param metrics the font metrics
     *
     * @return the tab width
     */
    protected int calculateTabWidth(int tabPlacement, int tabIndex,
                                    FontMetrics metrics) {
        int w = super.calculateTabWidth(tabPlacement,tabIndex,metrics);
        return w;
    }



    protected int calculateMaxTabHeight(int tabPlacement) {
        return 28;
    }

    protected void paintTabArea(Graphics g, int tabPlacement,
                                int selectedIndex) {
      // Guards the rects[0] access when there are no tabs.
      if( rects.length > 0 )
      {
        // The background strip is as wide as the larger of the pane width and (tab count + 2)
        // times the first tab's width. For example, 5 tabs 80 px wide in a 400 px pane give 7 × 80
        // = 560 px.
        int tw = tabPane.getBounds().width;
        int tabWidth = (rects.length+2) * rects[0].width;
        tw =  tw > tabWidth?tw : tabWidth;
        g.setColor( tabAreaBG );
        // The height is the first tab's height plus the 3 px top tab area inset.
        g.fillRect( 0, 0, tw, rects[0].height+3 );
      }
      // The strip is painted before super, so the tabs draw over it.
      super.paintTabArea(g,tabPlacement,selectedIndex);
    }

    protected void paintTabBackground(Graphics g, int tabPlacement,
                                      int tabIndex, int x, int y, int w, int h,
                                      boolean isSelected) {
        Graphics2D g2d = (Graphics2D) g;

        // Position comes from rects[tabIndex], not from the x, y, w, h arguments.
        Rectangle rect = rects[tabIndex];
        ColorSet colorSet;
        
        // Every tab paint casts the pane to DnDTabbedPane, so this UI works only on that class;
        // any other pane fails with a ClassCastException here.
        DnDTabbedPane dnDTabbedPane = (DnDTabbedPane)tabPane ;

      
        // Selected and active uses the selected set. Selected but inactive uses the inactive set.
        // Unselected uses the default set. In both non-active cases a copy-file match switches to
        // the copy-file set.
        if( isSelected )
        {   
        	
	        if(dnDTabbedPane.isActiveStatus()){
	            colorSet = selectedColorSet;
	        }else {
	        	colorSet = inactiveColorSet ;
	        	if(checkIsCopyFile(dnDTabbedPane,tabIndex))
	        		colorSet = copyfileColorSet ;
	        }
        }
        else {
        	colorSet = defaultColorSet ;
        	if(checkIsCopyFile(dnDTabbedPane,tabIndex))
        		colorSet = copyfileColorSet ;
        }

        // smooth
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);

        int width = rect.width;
        int xpos = rect.x;
        int ypos = rect.y;
        // Unselected tabs start 4 px lower, so the selected tab appears raised.
        if( !isSelected )
          ypos += 4;
        int tabRun = runCount;

        // The extra line appears only with more than one run, and it pushes the rest of the tab
        // down by 1 px.
        if (contentTopBorderDrawn && tabRun > 1) {
            g2d.setColor(lineColor);
            g2d.drawLine(rect.x, ypos, rect.x + rect.width - 1, ypos);
            ypos++;
        }

        // draw the divider line
        g2d.setPaint(new GradientPaint(0, ypos, Color.gray,
                                       0, ypos + 29, Color.gray));
        // The selected tab's divider starts at rect.y + 4, the same height as an unselected tab's
        // top. The divider sits in the last pixel column, and the fills below use width - 1 so
        // they leave it visible.
        if( isSelected ) {
          g2d.fillRect(xpos + width-1, ypos + 4, 1, 28 );
        }
        else {
          g2d.fillRect(xpos + width-1, ypos , 1, 28 );
        }

        // upper border gradient
        g2d.setPaint(new GradientPaint(xpos, ypos, colorSet.topGradColor1,
                                       xpos, ypos + 4, colorSet.topGradColor2));
        // 4 px top band plus 24 px fill make up the 28 px tab height.
        g2d.fillRect(xpos, ypos, width-1, 4);

        // lower border (filling)
        g2d.setPaint(new GradientPaint(0, ypos + 4, colorSet.bottomGradColor1,
                                       0, ypos + 24, colorSet.bottomGradColor2));
        g2d.fillRect(xpos, ypos + 4, width-1, 24);

    }


    /**
     * Returns false when the MDI manager holds no original view or title. In project mode a tab
     * matches when its view and the original view map to Ethernet devices with equal IDs.
     * Otherwise the tab title must equal the original title, and its drawing must be the same
     * instance as the selected tab's drawing.
     */
    private boolean checkIsCopyFile(DnDTabbedPane dnDTabbedPane,int tabIndex){
    	String originalTitle =((TabbedPaneMDIManager) Application.getInstance().getMdiManager()).getOriginalTitle() ;
		LogoDrawingView originalView =((TabbedPaneMDIManager) Application.getInstance().getMdiManager()).getOriginalView();
		if(originalView == null || originalTitle == null )
			return false;
		
		if(Application.getInstance().isProjectModel()){
			LogoDrawingView currentView = getViewByTabbedPane(dnDTabbedPane,tabIndex) ;
			EthernetDevice currentViewDeice = NetworkProject.getInstance().getEthernetDevice(currentView);
			EthernetDevice originalViewDeive = NetworkProject.getInstance().getEthernetDevice(originalView);
	
			if(null!= currentViewDeice &&  null!= originalViewDeive &&
					currentViewDeice.getID().equals(originalViewDeive.getID())){
				return true ;
			}
		}else {
			if(dnDTabbedPane.getTitleAt(tabIndex).equals(originalTitle)){
				LogoDrawingView currentView = getViewByTabbedPane(dnDTabbedPane,tabIndex) ;
				int selectedIndex = dnDTabbedPane.getSelectedIndex();
				LogoDrawingView selectedView = getViewByTabbedPane(dnDTabbedPane,selectedIndex) ;
				if(currentView.drawing() == selectedView.drawing()){
					return true;
				}
			}
			
		}
		return false ;

    }
    
    /**
     * Relies on a fixed nesting, each at child index 0: tab JPanel, JScrollPane, JViewport,
     * JPanel, LogoDrawingView. Any other layout throws ClassCastException or
     * ArrayIndexOutOfBoundsException.
     */
    private LogoDrawingView getViewByTabbedPane(DnDTabbedPane dnDTabbedPane,int index)
    {
    	JPanel jp= (JPanel)dnDTabbedPane.getComponentAt(index);
		JScrollPane jsp = (JScrollPane)jp.getComponent(0);
		JViewport jvp = (JViewport)jsp.getComponent(0);
		jp = (JPanel)jvp.getComponent(0);
		LogoDrawingView view = (LogoDrawingView)jp.getComponent(0);
		return view ;
    }
    
    /**
     * paints the border of a tab.
     *
     * @param g the graphic for the painting
     * @param tabPlacement the tab placement
     * @param tabIndex the tab index
     * @param x the x position of the tab area
     * @param y the y position of the tab area
     * @param w the width of the tab
     * @param h the height of the tab
     * @param isSelected flag to control the selection of the tab
     */
    protected void paintTabBorder(Graphics g, int tabPlacement,
                                  int tabIndex, int x, int y, int w, int h,
                                  boolean isSelected) {

    	Rectangle rect = getTabBounds(tabIndex,new Rectangle(x,y,w,h));

        // dividerLine
        g.setColor(dividerColor);

        int yPos = rect.y;
        if( isSelected )
          yPos++;
    }


    /**
     * paints the top edge of the content pane.
     *
     * @param g the graphics for the painting
     * @param tabPlacement tab placement
     * @param selectedIndex index of the selected tab
     * @param x x position of the content
     * @param y y position of the content
     * @param w width of the content
     * @param h height of the content
     */
    protected void paintContentBorderTopEdge(Graphics g, int tabPlacement,
                                             int selectedIndex, int x, int y,
                                             int w, int h) {
        // The top edge has three segments: dark up to the selected tab, then white (active pane)
        // or the inactive background under the selected tab so it reads as joined to the content,
        // then dark again from the tab's last pixel column to the right end.
        Rectangle selectedRect =
            selectedIndex < 0 ? null :
            getTabBounds(selectedIndex, new Rectangle(x, y, w, h));

        g.setColor(contentTopBorderColor);
        g.drawLine(x, y, selectedRect.x, y);
        if(((DnDTabbedPane)tabPane).isActiveStatus()){
        	g.setColor(Color.white);
        }else {
        	g.setColor(Global.BACKGROUND_UNACTIVE);
        }         

        g.drawLine(selectedRect.x, y, selectedRect.x + selectedRect.width - 2,
                   y);
        g.setColor(contentTopBorderColor);
        g.drawLine(selectedRect.x + selectedRect.width - 1, y, x + w, y);
    }


    /**
     * controls the painting of the right side of the content pane.
     * not implemented.
     *
     * @param g the graphics with the graphic context
     * @param tabPlacement the alignment
     * @param selectedIndex the number of the selected tab
     * @param x the x coordinate to draw
     * @param y the y coordinate to draw
     * @param w the x coordinate to draw
     * @param h the y coordinate to draw
     */
    protected void paintContentBorderRightEdge(Graphics g, int tabPlacement,
                                               int selectedIndex,
                                               int x,
                                               int y, int w, int h) {
        // empty
    }


    /**
     * controls the painting of the left side of the content pane.
     * not implemented.
     *
     * @param g the graphics with the graphic context
     * @param tabPlacement the alignment
     * @param selectedIndex the number of the selected tab
     * @param x the x coordinate to draw
     * @param y the y coordinate to draw
     * @param w the x coordinate to draw
     * @param h the y coordinate to draw
     */
    protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement,
                                              int selectedIndex,
                                              int x,
                                              int y, int w, int h) {
        // empty
    }


    /**
     * controls the painting of the bottom side of the content pane.
     * not implemented.
     *
     * @param g the graphics with the graphic context
     * @param tabPlacement the alignment
     * @param selectedIndex the number of the selected tab
     * @param x the x coordinate to draw
     * @param y the y coordinate to draw
     * @param w the x coordinate to draw
     * @param h the y coordinate to draw
     */
    protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement,
                                                int selectedIndex,
                                                int x,
                                                int y, int w, int h) {
        // empty
    }


    /**
     * paints no focus indicator for the tabs.
     *
     * @param g the graphics with the graphic context
     * @param tabPlacement the alignment
     * @param rects the rectangle which has to be used
     * @param tabIndex the number of the tab
     * @param iconRect the icon rectangle
     * @param textRect the text rectangle
     * @param isSelected is the tab selected?
     */
    protected void paintFocusIndicator(Graphics g, int tabPlacement,
                                       Rectangle[] rects, int tabIndex,
                                       Rectangle iconRect, Rectangle textRect,
                                       boolean isSelected) {
        //empty
    }



    /**
     * shifts the label of the tab by 1 pt on the y-axis.
     *
     * @param tabPlacement the int value representing the tab placement
     * @param index the int value representing the tab index
     * @param isSelected true when the tab is selected
     *
     * @return int the shift 1 at the y-axis
     */
    protected int getTabLabelShiftY(int tabPlacement, int index,
                                    boolean isSelected) {
        // The label is shifted 1 px down for every tab, selected or not.
        return 1;
    }


    /**
     * class which encapsulate the colors for the top part and the bottom of
     * the tab.
     */
    private class ColorSet {
        /** the color of the upper side of the tab */
        Color topGradColor1;
        /** the other color of the upper side of the tab */
        Color topGradColor2;
        /** the color of the bottom side of the tab */
        Color bottomGradColor1;
        /** the other color of the bottom side of the tab */
        Color bottomGradColor2;
    }
    
    public void paint(Graphics g, JComponent c) {
    	
    	// without tabs, paint the background and a centered watermark
    	if(tabPane.getTabCount() == 0){
    		Image imageBackGround = Global.getImage("DiagramBackground.png") ;
    		Image image = Global.getImage("Watermark.png") ;
        	int width = image.getWidth(tabPane);
        	int height = image.getHeight(tabPane);
        	// Centers the watermark. For example, an 800 × 600 pane with a 200 × 100 image gives x
        	// = 300, y = 250. While the image size is unknown, getWidth/getHeight return -1 and
        	// tabPane is notified as the observer.
        	int x = tabPane.getWidth() / 2 - width / 2;
        	int y = tabPane.getHeight() / 2 - height / 2 ;
        	 
        	// The background is drawn first so the watermark lies on top of it.
        	g.drawImage(imageBackGround, 0, 0, tabPane);   
        	 g.drawImage(image, x,y, tabPane);   
    	}else{
    		super.paint(g, c);
    	}
   
      }
}
