/*
 * Builds a collapsible palette for a vertically stacked side bar: a gradient title bar with a
 * toggle button, a scroll pane that holds the palette's list or tree, and, for palettes that have
 * one below them, a draggable splitter at the bottom. Palettes form a chain through
 * continuousPalette (the one below) and abovePalette (the one above), and the caller wires both
 * links. Minimizing or maximizing from the title bar collapses or restores the scroll pane and
 * then shifts or resizes neighbouring palettes directly with setBounds, using each palette's
 * oldTreePanelHeight as the amount to give back. Dragging the splitter trades height between a
 * palette and the next one and stores both heights in LogoProperties for two specific titles.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.ZoomScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

public class StandardTreePalettePanel 
	extends JPanel
{
	private static final long serialVersionUID = 1L;
	
   /**
    * Preferred size of the splitter strip. BorderLayout's south slot uses only its 2-pixel height
    * and stretches the width.
    */
   public static final Dimension MINIMAL_DIVIDER_DIMENSION = new Dimension(30, 2);

   //##################################################################

   // variables
    
   protected String title;

   /**
    * Title bar in the north slot. Besides drawing the title, it holds all of the minimize and
    * maximize layout logic.
    */
   protected TitlePanel titlePanel;
   
   /**
    * Scroll pane in the center slot; callers put their list or tree into its viewport. Its current
    * height is what minimizing removes, and its height changes are what the neighbours absorb.
    */
   protected JScrollPane treePanel;
   
   /**
    * Remembered scroll-pane height, with 0 meaning nothing has been recorded yet. Maximizing reads
    * it as the amount to grow when a neighbour has spare room. It is written by both setOldHeight
    * helpers, by setOpened and by a splitter drag.
    */
   protected int oldTreePanelHeight = 0;

   /**
    * Exists only when hasContinuousLayout was true at construction and is null otherwise. That is
    * why every layout helper checks it before moving it.
    */
   protected SplitterPanel splitterPanel;

   /**
    * Starts true and is changed only by TitlePanel.setMaximized and changeMaximized. setState and
    * the toggle button both go through those methods.
    */
   protected boolean maximized = true;

   /**
    * Marks palettes that have a palette below them. It chooses between the top/middle and the
    * bottom paths when collapsing or restoring. Changing it later with the setter neither adds nor
    * removes the splitter.
    */
   protected boolean hasContinuousLayout = false;
   
   /**
    * Next palette down the chain, or null at the bottom. Every downward walk in this class stops
    * at the first null.
    */
   protected StandardTreePalettePanel continuousPalette = null;

   /**
    * Previous palette up the chain. Null marks the top palette, which is how the top palette is
    * told apart from a middle one.
    */
   protected StandardTreePalettePanel abovePalette = null;
   
   /**
    * Mirrors the last value passed to setOpened. It is kept separately from the maximized flag.
    */
   private boolean isOpened = true;

   //##################################################################

   // constructors

   public StandardTreePalettePanel()
   {
      // Uses a placeholder title and creates no splitter.
      this("None defined title", false);
   }

   /**
    * Lays the panel out with BorderLayout: the title bar in the north slot, the scroll pane in the
    * center slot, and the splitter in the south slot only when the continuous-layout flag is
    * already true here.
    */
   public StandardTreePalettePanel(String title, boolean hasContinuousLayout)
   {
      this.title = title;
      this.hasContinuousLayout = hasContinuousLayout;

      setLayout(new BorderLayout());

      titlePanel = new TitlePanel(this.title);
      add(titlePanel, BorderLayout.NORTH);

      treePanel = new JScrollPane();
      // Leaves a 3-pixel left inset inside the viewport and removes the scroll pane's own border.
      // The title bar's bottom line and the splitter are then the only separators drawn.
      treePanel.setViewportBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
      treePanel.setBorder(null);
      add(treePanel, BorderLayout.CENTER);

      if (hasContinuousLayout())
      {
         splitterPanel = new SplitterPanel();

         add(splitterPanel, BorderLayout.SOUTH);
      }
   }

//	 ##################################################################

   // getter/setter

   public String getTitle()
   {
      return title;
   }

   /**
    * Updates the field and the visible label together. The splitter picks its LogoProperties keys
    * by comparing getTitle with fixed strings, so renaming a palette changes whether and where its
    * height is saved.
    */
   public void setTitle(String title)
   {
      this.title = title;
      titlePanel.setTitle(title);
   }

   public boolean isMaximized()
   {
      return maximized;
   }

   /**
    * Only flips the flag. No splitter is created or removed, so the splitter's presence still
    * reflects the constructor argument.
    */
   public void setHasContinuousLayout(boolean newContinuousLayout)
   {
      this.hasContinuousLayout = newContinuousLayout;
   }

   public boolean hasContinuousLayout()
   {
      return hasContinuousLayout;
   }

   public JScrollPane getTreePanel()
   {
      return treePanel;
   }
   
   public int getOldTreePanelHeight()
   {
	   return oldTreePanelHeight;
   }
   
   public void setOldTreePanelHeight(int oldTreePanelHeight)
   {
	   this.oldTreePanelHeight = oldTreePanelHeight;
   }

   public SplitterPanel getSplitter()
   {
      return splitterPanel;
   }

   public StandardTreePalettePanel getContinuousPalette()
   {
      return continuousPalette;
   }

   public void setContinuousPalette(
      StandardTreePalettePanel continuousPalette)
   {
      this.continuousPalette = continuousPalette;
   }

   public StandardTreePalettePanel getAbovePalette()
   {
      return abovePalette;
   }

   public void setAbovePalette(StandardTreePalettePanel abovePalette)
   {
      this.abovePalette = abovePalette;
   }

   public JPanel getTitlePanel()
   {
      return titlePanel;
   }

   /**
    * String form of the maximized flag, intended to be read back through setState.
    */
   public String getState()
   {
      if (isMaximized())
      {
         return "maximized";
      }

      return "minimized";
   }

   public void setState(String newState)
   {
      // Null and "maximized" both maximize, "minimized" minimizes, and any other string is
      // ignored. TitlePanel.setMaximized does nothing when the state is unchanged; otherwise it
      // runs the full neighbour-moving layout.
      if (newState == null || newState.equals("maximized"))
      {
         titlePanel.setMaximized(true);
      }
      else if (newState.equals("minimized"))
      {
         titlePanel.setMaximized(false);
      }
   }

//	 ##################################################################

   public boolean isAllNextPalettesMinimum()
   {
      // Walks down the continuousPalette chain and returns false at the first palette that is both
      // visible and maximized. Hidden palettes do not count even when maximized, and an empty
      // chain gives true. Example: below are A (visible, minimized) and B (hidden, maximized), so
      // the result is true.
      boolean allNextPalettesMinimum = true;

      for (StandardTreePalettePanel nextPalette = this
         .getContinuousPalette();
         nextPalette != null; nextPalette = nextPalette
            .getContinuousPalette())
      {
         if (nextPalette.isVisible() && nextPalette.isMaximized())
         {
            allNextPalettesMinimum = false;
            break;
         }
      }

      return allNextPalettesMinimum;
   }

   public boolean isAllAbovePalettesMinimum()
   {
      // Same test as the downward walk, but it follows abovePalette links. A top palette with
      // nothing above gets true.
      boolean allAbovePalettesMinimum = true;

      for (StandardTreePalettePanel abovePalette = this
         .getAbovePalette();
         abovePalette != null; abovePalette = abovePalette
            .getAbovePalette())
      {
         if (abovePalette.isVisible() && abovePalette.isMaximized())
         {
            allAbovePalettesMinimum = false;
            break;
         }
      }

      return allAbovePalettesMinimum;
   }
   
	/**
	 * Shows or hides this palette and adjusts the recorded height of one neighbour by this
	 * palette's full height. The neighbour is the palette below when this one has continuous
	 * layout, otherwise the palette above, and it must be non-null. Example: the neighbour's
	 * scroll pane is 300 high and this palette is 120 high; closing stores 420 and opening stores
	 * 180.
	 */
	public void setOpened(boolean opened) 
	{
		this.isOpened = opened;
		
		this.setVisible(opened);
		
		int move = this.getHeight();
		
		StandardTreePalettePanel changePalette = null;
		
		if (this.hasContinuousLayout())
		{
			changePalette = this.getContinuousPalette();
		} 
		else
		{
			changePalette = this.getAbovePalette();
		}
		
		int oldHeight = changePalette.getTreePanel().getHeight();
		
		if (opened)
		{
			changePalette.setOldTreePanelHeight(oldHeight - move);
		}
		else 
		{
			changePalette.setOldTreePanelHeight(oldHeight + move);
		}
	}

	/**
	 * Returns the value last passed to setOpened, starting at true.
	 */
	public boolean isOpened() 
	{
		return isOpened;
	}
	
	//##################################################################

   // main

   public static void main(String[] args)
   {
      // Demo frame with three palettes in a chain (Diagrams, then Project, then Instructions).
      // Only the last one is built without continuous layout, so it has no splitter and takes the
      // bottom-palette paths.
      JFrame frame = new JFrame();

      // set the frame
      frame.setSize(300, 600);
      frame.setTitle("Test palettes");

      // main panel
      GridLayout gridLayout = new GridLayout(3, 1);
      // Three equal rows, one per palette. On a 600-high frame each palette starts at roughly a
      // third of the content height.
      JPanel container = new JPanel(gridLayout);

      // diagrams
      StandardTreePalettePanel diagramPal = new StandardTreePalettePanel(
         "Diagrams", true);

      // prject
      StandardTreePalettePanel prjPal = new StandardTreePalettePanel(
         "Project", true);

      // instructions
      StandardTreePalettePanel instructionsPal = new StandardTreePalettePanel(
         "Instructions", false);

      // define the list models
      ListModel diagramModel = new AbstractListModel()
      {
         // Fixed sample entries. The model never changes, so it never fires list events.
         String[] diagrams =
            { "Add New Diagram", "Diagram_1", "Diagram_2", "Diagram_3",
               "Diagram_4", "Diagram_5" };

         public int getSize()
         {
            return diagrams.length;
         }

         public Object getElementAt(int index)
         {
            return diagrams[index];
         }
      };

      JList diagramList = new JList();
      diagramList.setBackground(Color.GRAY);
      diagramList.setModel(diagramModel);

      diagramPal.getTreePanel().setViewportView(diagramList);
      diagramPal.setHasContinuousLayout(true);
      // Downward link only. Project's upward link back to Diagrams is set separately, and both
      // directions are needed for the chain walks.
      diagramPal.setContinuousPalette(prjPal);

      ListModel prjModel = new AbstractListModel()
      {
         String[] prjs =
            { "Add New Device", "LOGO!_1[0BA7]", "LOGO!_2[0BA5]",
               "LOGO!_3[0BA6]", "LOGO!_4[0BA8]", "LOGO!_5[0BA8]",
               "LOGO!_6[0BA6]", "LOGO!_7[0BA3]" };

         public int getSize()
         {
            return prjs.length;
         }

         public Object getElementAt(int index)
         {
            return prjs[index];
         }
      };

      JList prjList = new JList();
      prjList.setBackground(Color.GRAY);
      prjList.setModel(prjModel);

      prjPal.getTreePanel().setViewportView(prjList);
      // Completes the two-way links for the middle palette. With abovePalette non-null and
      // continuous layout on, Project takes the middle-palette paths.
      prjPal.setAbovePalette(diagramPal);
      prjPal.setContinuousPalette(instructionsPal);

      ListModel instructionsModel = new AbstractListModel()
      {
         String[] instructions =
            { "Blocks", "Input", "UDFS", "Maths", "Counter", "Constants",
               "On-Delay", "Off-Delay", "Output", "SpecialBlocks" };

         public int getSize()
         {
            return instructions.length;
         }

         public Object getElementAt(int index)
         {
            return instructions[index];
         }
      };

      JList instructionsList = new JList();
      instructionsList.setBackground(Color.GRAY);
      instructionsList.setModel(instructionsModel);

      instructionsPal.getTreePanel().setViewportView(instructionsList);
      // The bottom palette needs only its upward link. Its continuousPalette stays null, which
      // ends every downward walk.
      instructionsPal.setAbovePalette(prjPal);

      // add the list to main container
      container.add(diagramPal);
      container.add(prjPal);
      container.add(instructionsPal);

      // add the main container to the frame
      container.setBorder(BorderFactory.createEtchedBorder());
      frame.add(container);

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres the frame on the screen. Example: on a 1920x1080 screen the 300x600 frame is
      // placed at x=810, y=240.
      int x = (screenSize.width - frame.getWidth()) / 2;
      int y = (screenSize.height - frame.getHeight()) / 2;
      frame.setLocation(x, y);

      frame.setVisible(true);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
   }

//	 ##################################################################
   // inner classes
   private class MaxMinButton
      extends JButton 
   {
	   /**
	    * Small icon button in the title bar that draws its own gradient background and a filled
	    * polygon showing the current state.
	    */
	   private static final long serialVersionUID = 5124271010522986027L;
	   
	/**
	 * Chooses which of the two polygons paint draws. TitlePanel keeps it in step with the
	 * palette's maximized flag.
	 */
	private boolean fIsMaximized = true;

      public MaxMinButton() 
      {
         setFocusPainted(false);
         setVerticalAlignment(SwingConstants.CENTER);
         
         // A mouse press on the button is forwarded to Util.activePanelController, as a press on
         // the title bar is. The click itself is handled by the ActionListener that TitlePanel
         // adds.
         addMouseListener(new MouseListener()
         {
			@Override
			public void mouseReleased(MouseEvent e) 
			{
			}
			
			@Override
			public void mousePressed(MouseEvent e)
			{
				Util.activePanelController(e);
			}
			
			@Override
			public void mouseExited(MouseEvent e) 
			{
			}
			
			@Override
			public void mouseEntered(MouseEvent e) 
			{
			}
			
			@Override
			public void mouseClicked(MouseEvent e) 
			{
			}
         });
      }

      /**
       * The button never takes keyboard focus, and requestFocus is overridden to do nothing.
       */
      public boolean isFocusTraversable()
      {
         return false;
      }

      public void requestFocus()
      {
      }

      public boolean isOpaque()
      {
         return true;
      }

      /**
       * The size is fixed at 16x15 whatever bounds the layout assigns. getBounds is built from
       * this size, so painting and the reported bounds both use 16x15.
       */
      public Dimension getSize()
      {
         return new Dimension(16, 15);
      }

      public Dimension getPreferredSize()
      {
         return new Dimension(16, 15);
      }

      public Rectangle getBounds()
      {
         return new Rectangle(getLocation().x,
            getLocation().y, getSize().width, getSize().height);
      }

      /**
       * super.paint runs the gradient fill from paintComponent first. The dark-gray six-point
       * polygon is then drawn on top, with one of two point sets chosen by fIsMaximized.
       */
      public void paint(Graphics g)
      {
         super.paint(g);

         g.setColor(Color.DARK_GRAY);

         if (this.fIsMaximized)
         {
            int[] xPoints =
               { 2, 4, 8, 12, 14, 8 };
            int[] yPoints =
               { 7, 5, 9, 5, 7, 13 };
            g.fillPolygon(xPoints, yPoints, 6);
         }
         else
         {
            int[] xPoints =
               { 4, 2, 8, 14, 12, 8 };

            int[] yPoints =
               { 12, 10, 4, 10, 12, 8 };

            g.fillPolygon(xPoints, yPoints, 6);
         }
      }

      public void paintComponent(Graphics g)
      {
         // The gradient needs Graphics2D. Any other Graphics leaves the background unpainted.
         if (!(g instanceof Graphics2D))
         {
            return;
         }

         Dimension size = getSize();

         Point destinationPoint = null;

         Point startPoint = null;

         startPoint = new Point(0, size.height);

         destinationPoint = new Point(0, 0);

         // Vertical gradient from the bottom edge to the top edge, using the same two colours the
         // title bar is given, so the button blends into it.
         GradientPaint paint = new GradientPaint(startPoint,
            Global.BACKGROUND_COLOR_PALETTE_TITLE_2, destinationPoint,
            Global.BACKGROUND_COLOR_PALETTE_TITLE);

         Graphics2D g2d = (Graphics2D) g;

         Paint oldPaint = g2d.getPaint();
         g2d.setPaint(paint);
         g2d.fill(new Rectangle(0,0, size.width, size.height));
         // Restores the previous paint so the border and polygon painting that follows is not
         // drawn with the gradient.
         g2d.setPaint(oldPaint);
      }
      
      public void setMaximized(boolean newMaximized)
      {
         this.fIsMaximized = newMaximized;
      }
   };

   /**
    * Title bar that also controls collapsing. It is registered as its own mouse listener, and its
    * methods move this palette and its chained neighbours when the maximized state changes.
    */
   protected class TitlePanel extends GradientBackgroundPanel
      implements MouseListener
   {
      protected String title;

      protected JPanel titlePanel;

      protected MaxMinButton maxminButton;

      protected JLabel titleLabel;

      /**
       * Adds, from left to right: a 4-pixel strut, the toggle button, a separator panel and the
       * bold title label. All use a left-aligned FlowLayout with no gaps.
       */
      public TitlePanel(String title)
      {
         // vertical gradient
         setOrientation(1);
         setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
         setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);

         this.title = title;

         maxminButton = new MaxMinButton();

         maxminButton.setToolTipText("Minimize");
         maxminButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // Toggles based on the outer palette's flag, not on the button's own fIsMaximized.
               setMaximized(!maximized);
            }
         });

         titleLabel = new JLabel(this.title);
         Font titleFont = FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil.getScaleFontSize());
         titleLabel.setFont(titleFont);

         setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

         // Only the height, taken from ZoomScaleUtil, matters here, because the north slot of
         // BorderLayout stretches the bar to the palette's width.
         this.setPreferredSize(new Dimension(this.getWidth(), ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.PALETTE_TREE_TITLE_HEIGHT)));

         add(Box.createHorizontalStrut(4));

         add(maxminButton);

         JSeparator titleSeparator = new JSeparator(JSeparator.VERTICAL);

         // Fixed 7-pixel-wide holder for the vertical separator, made transparent so the title
         // gradient shows behind it. The 2-pixel strut offsets the line inside the holder.
         JPanel separatorPanel = new JPanel();
         separatorPanel.setPreferredSize(new Dimension(7, ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.PALETTE_TREE_TITLE_SEP_HEIGHT)));
         separatorPanel.setOpaque(false);
         separatorPanel.setLayout(new BoxLayout(separatorPanel, BoxLayout.X_AXIS));
         separatorPanel.add(Box.createHorizontalStrut(2));
         separatorPanel.add(titleSeparator);

         add(separatorPanel);

         add(titleLabel);

         // Draws a 1-pixel line along the bottom edge only.
         setBorder(new MatteBorder(0, 0, 1, 0, Global.LINE_BORDER_COLOR_PALETTE));
         
         addMouseListener(this);
      }

      public String getTitle()
      {
         return title;
      }

      public void setTitle(String title)
      {
         this.title = title;

         titleLabel.setText(title);
      }

      public void mouseClicked(MouseEvent e)
      {
    	  // Only a double click toggles the state; single clicks do nothing here.
    	  if (e.getClickCount() == 2)
    	  {
    		  if (StandardTreePalettePanel.this.isMaximized())
    			  this.setMaximized(false);
    		  else
    			  this.setMaximized(true);
    	  }
      }
      
      public void setMaximized(boolean newMaximized)
      {
         // Returns early when nothing changes, so repeated calls never move the neighbours twice.
         if (StandardTreePalettePanel.this.isMaximized() == newMaximized)
         {
            return;
         }

         maxminButton.setMaximized(newMaximized);
         // The outer flag is updated before the layout runs. minimizePalette's setOldHeight
         // records this palette's height only when it is already marked minimized, so this order
         // is what lets it capture the full height before shrinking.
         StandardTreePalettePanel.this.maximized = newMaximized;

         if (newMaximized)
         {
            maxminButton.setToolTipText("Minimize");
            maximizePalette();
         }
         else
         {
            maxminButton.setToolTipText("Maximize");
            minimizePalette();
         }
      }

      /**
       * Chooses the restore path by position. Continuous layout with nothing above means the top
       * palette, continuous layout with a palette above means a middle palette, and no continuous
       * layout means the bottom palette.
       */
      protected void maximizePalette()
      {
          StandardTreePalettePanel palette = (StandardTreePalettePanel) this.getParent();

    	  StandardTreePalettePanel abovePalette = palette.getAbovePalette();
    	  
    	  if (StandardTreePalettePanel.this.hasContinuousLayout())
    	  {
    	      if (abovePalette == null)
    	      {
    	    	  //首先对下面的操作
    	    	  maximizeTopPalette(palette);
    	      }
    	      else
    	      {
    	    	  maximizeMiddlePalette(palette);
    	      }
    	  }
    	  else
    	  {
    		  maximizeBottomPalette(palette);
    	  }
      }

	/**
	 * First looks below for a palette with room to spare. If there is none, the palette grows by
	 * all the free space in the container, and every palette below is pushed down by that same
	 * amount. If there is one, the palette grows by its own recorded old height, and that height
	 * is taken from the palette that has room.
	 */
	private void maximizeTopPalette(StandardTreePalettePanel palette) 
	{
		StandardTreePalettePanel firstNeedReducealette = getNextNeedReducePalette(palette);
    	  
		if (firstNeedReducealette == null)
		{
			int move = getHeightWithAllMinimizePalettes(palette);
    		  
			for (StandardTreePalettePanel tempNextPalette = palette.getContinuousPalette();
				 tempNextPalette != null;
				 tempNextPalette = tempNextPalette.getContinuousPalette())
			{
				moveDownPalette(tempNextPalette, move);
			}
    		  
			maximizePaletteDown(palette, move);
		}
		else
		{
			int move = palette.getOldTreePanelHeight() ;
    		  
			maxOpreationForNextPalettes(palette, firstNeedReducealette, move);
		}
	}

	/**
	 * Returns the nearest palette below that is visible, maximized and has a scroll pane taller
	 * than its recorded old height, or null. Example: a current height of 300 with 180 recorded
	 * qualifies, while 180 with 180 does not. An unrecorded 0 lets any positive height qualify.
	 */
	private StandardTreePalettePanel getNextNeedReducePalette(StandardTreePalettePanel palette) 
	{
		StandardTreePalettePanel firstNeedReducePlette = null;
    	  
    	for (StandardTreePalettePanel nextPalette = palette.getContinuousPalette();
    		 nextPalette != null;
    		 nextPalette = nextPalette.getContinuousPalette())
    	{
    		int height = nextPalette.getTreePanel().getHeight();
    		
    		if (nextPalette.isVisible() 
    	    	&& nextPalette.isMaximized()
    	    	&& height > nextPalette.getOldTreePanelHeight())
    		{
    			firstNeedReducePlette = nextPalette;
    			break;
    		}
    	}
 
    	return firstNeedReducePlette;
	}

	private void maxOpreationForNextPalettes(StandardTreePalettePanel palette,
			StandardTreePalettePanel firstNeedReducealette, int move) 
	{
		// Walks up from the palette that gives height until it reaches the growing palette, so the
		// found palette must lie below it in the same chain. A maximized palette with spare room
		// shrinks from the top, and every other palette in between shifts down. Example with move
		// 150: the giving palette's top moves down by 150 and it loses 150, the palettes between
		// shift down 150, and the growing palette gains 150 at its bottom.
		while (!firstNeedReducealette.equals(palette))
		{
			int height = firstNeedReducealette.getTreePanel().getHeight();
		
			if (firstNeedReducealette.isMaximized() 
				&& height > firstNeedReducealette.getOldTreePanelHeight())
			{
				reduceMaximumPaletteDown(firstNeedReducealette, move);
			}
			else
			{
				moveDownPalette(firstNeedReducealette, move);
			}
    			
			firstNeedReducealette = firstNeedReducealette.getAbovePalette();
		}
    		  
		maximizePaletteDown(palette, move);
	}

	/**
	 * A middle palette takes height from below first, then from above, and only when neither side
	 * has spare room does it use the container's free space, pushing the palettes below down.
	 */
	private void maximizeMiddlePalette(StandardTreePalettePanel palette) 
	{
		StandardTreePalettePanel nextNeedReducealette = getNextNeedReducePalette(palette);
		if (nextNeedReducealette != null)
		{
			int move = palette.getOldTreePanelHeight();
			maxOpreationForNextPalettes(palette, nextNeedReducealette, move);
		}
		else
		{
			StandardTreePalettePanel aboveNeedReducealette = getAboveNeedReducePalette(palette);
			if (aboveNeedReducealette != null)
			{
				int move = palette.getOldTreePanelHeight();
				maxOperationForAbovePalettes(palette, aboveNeedReducealette, move);
			}
			else
			{
				int move = getHeightWithAllMinimizePalettes(palette);
    		  
				for (StandardTreePalettePanel tempNextPalette = palette.getContinuousPalette();
					 tempNextPalette != null;
					 tempNextPalette = tempNextPalette.getContinuousPalette())
				{
					moveDownPalette(tempNextPalette, move);
				}
    		  
				maximizePaletteDown(palette, move);
			}
		}
	}

	/**
	 * Only palettes above are considered. Without one that has spare room, the palette grows
	 * downward into the free space, and there are no palettes below it to move.
	 */
	private void maximizeBottomPalette(StandardTreePalettePanel palette) 
	{
		StandardTreePalettePanel firstNeedReducealette = getAboveNeedReducePalette(palette);
		  
		if (firstNeedReducealette == null)
		{
			int move = getHeightWithAllMinimizePalettes(palette);
			
			maximizePaletteDown(palette, move);
		}
		else
		{
			int move = palette.getOldTreePanelHeight() ;
    		  
			maxOperationForAbovePalettes(palette, firstNeedReducealette, move);
		}
	}

	/**
	 * Same rule as the downward search, applied to the nearest qualifying palette above.
	 */
	private StandardTreePalettePanel getAboveNeedReducePalette(StandardTreePalettePanel palette) 
	{
		StandardTreePalettePanel firstNeedReducePlette = null;
		  
		for (StandardTreePalettePanel abovePalette = palette.getAbovePalette();
			 abovePalette != null;
			 abovePalette = abovePalette.getAbovePalette())
    	{
			int height = abovePalette.getTreePanel().getHeight();
    		  
			if (abovePalette.isVisible() 
    	    	&& abovePalette.isMaximized()
    	    	&& height > abovePalette.getOldTreePanelHeight())
			{
				firstNeedReducePlette = abovePalette;
				break;
			}
    	}
    	  
    	return firstNeedReducePlette;
	}

	private void maxOperationForAbovePalettes(StandardTreePalettePanel palette,
			StandardTreePalettePanel firstNeedReducealette, int move) 
	{
		// Walks down from the palette above that gives height until it reaches the growing
		// palette. A palette with spare room shrinks while keeping its top, the palettes between
		// shift up, and the growing palette then extends its top upward by the same amount, so its
		// bottom edge stays where it was.
		while (!firstNeedReducealette.equals(palette))
		{
    		int height = firstNeedReducealette.getTreePanel().getHeight();
    		  
    		if (firstNeedReducealette.isMaximized() 
    				&& height > firstNeedReducealette.getOldTreePanelHeight())
    		{
    			reduceMaximumPaletteUp(firstNeedReducealette, move);
    		}
    		else
    		{
    			moveUpPalette(firstNeedReducealette, move);
    		}
    			
    		firstNeedReducealette = firstNeedReducealette.getContinuousPalette();
		}
    		  
		maximizePaletteUp(palette, move);
	}

	/**
	 * Free space in the container: the parent height minus this palette and the visible palettes
	 * on both sides. Invisible palettes are skipped. For example, a parent of 600
	 * with three visible 25-high palettes gives 525.
	 */
	private int getHeightWithAllMinimizePalettes(StandardTreePalettePanel palette) 
	{
		int totalHeight = palette.getParent().getHeight() - palette.getHeight();
		StandardTreePalettePanel originalPalette = palette;
		
		for (StandardTreePalettePanel nextPalette = palette.getContinuousPalette();
			 nextPalette != null;
			 nextPalette = nextPalette.getContinuousPalette())
		{
			if (nextPalette.isVisible())
			{
				totalHeight = totalHeight - nextPalette.getHeight();
			}
		}
		
		for (StandardTreePalettePanel abovePalette = originalPalette.getAbovePalette();
			 abovePalette != null;
			 abovePalette = abovePalette.getAbovePalette())
		{
			if (abovePalette.isVisible())
			{
				totalHeight = totalHeight - abovePalette.getHeight();
			}
		}
		
		return totalHeight;
	}

	private void maximizePaletteUp(StandardTreePalettePanel palette,
			int height) 
	{
		// Grows upward: the scroll pane gains height, the splitter moves down by the same amount,
		// and the palette's top moves up while its height grows. Example: y=200 and h=25 with
		// height 150 gives y=50 and h=175.
		JScrollPane treePanel = palette.getTreePanel();
    	  
		treePanel.setBounds(treePanel.getX(), treePanel.getY(), 
				treePanel.getWidth(), treePanel.getHeight() + height);
		// Keeps the scroll pane's preferred size equal to its new bounds, so a later layout pass
		// works from the new height.
		treePanel.setPreferredSize(treePanel.getSize());
		treePanel.validate();
    	  
    	SplitterPanel splitterPanel = palette.getSplitter();
    	if (splitterPanel != null)
    	{
    		splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY() + height, 
        			splitterPanel.getWidth(), splitterPanel.getHeight());
    	}
    	  
    	palette.setBounds(palette.getX(), palette.getY() - height,
    			palette.getWidth(), palette.getHeight() + height);
    	palette.validate();
	}

	private void maximizePaletteDown(StandardTreePalettePanel palette,
			int height) 
	{
		// Grows downward with the palette's y unchanged, so only its bottom edge moves.
		JScrollPane treePanel = palette.getTreePanel();
    	  
    	treePanel.setBounds(treePanel.getX(), treePanel.getY(), 
				treePanel.getWidth(), treePanel.getHeight() + height);
    	treePanel.setPreferredSize(treePanel.getSize());
		treePanel.validate();
    	  
    	SplitterPanel splitterPanel = palette.getSplitter();
    	if (splitterPanel != null)
    	{
    		splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY() + height, 
        			splitterPanel.getWidth(), splitterPanel.getHeight());
    	}
    	  
    	palette.setBounds(palette.getX(), palette.getY(),
    			palette.getWidth(), palette.getHeight() + height);
    	palette.validate();
	}

	private void reduceMaximumPaletteUp(StandardTreePalettePanel palette,
			int height) 
	{
		// Shrinks by height with the top kept in place. The splitter moves up with the lost space.
		JScrollPane treePanel = palette.getTreePanel();
    	  
		treePanel.setBounds(treePanel.getX(), treePanel.getY(), 
				treePanel.getWidth(), treePanel.getHeight() - height);
		treePanel.setPreferredSize(treePanel.getSize());
		treePanel.validate();
    	  
    	SplitterPanel splitterPanel = palette.getSplitter();
    	if (splitterPanel != null)
    	{
    		splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY() - height, 
        			splitterPanel.getWidth(), splitterPanel.getHeight());
    	}
    	  
    	palette.setBounds(palette.getX(), palette.getY(),
    			palette.getWidth(), palette.getHeight() - height);
    	palette.validate();
	}

	private void reduceMaximumPaletteDown(StandardTreePalettePanel palette,
			int height) 
	{
		// Shrinks by height with the bottom edge kept in place: y increases by the same amount
		// that the height loses.
		JScrollPane treePanel = palette.getTreePanel();
    	  
    	treePanel.setBounds(treePanel.getX(), treePanel.getY(), 
				treePanel.getWidth(), treePanel.getHeight() - height);
    	treePanel.setPreferredSize(treePanel.getSize());
		treePanel.validate();
    	  
    	SplitterPanel splitterPanel = palette.getSplitter();
    	if (splitterPanel != null)
    	{
    		splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY() - height, 
        			splitterPanel.getWidth(), splitterPanel.getHeight());
    	}
    	  
    	palette.setBounds(palette.getX(), palette.getY() + height,
    			palette.getWidth(), palette.getHeight() - height);
    	palette.validate();
	}

      protected void minimizePalette()
      {
    	  StandardTreePalettePanel palette = (StandardTreePalettePanel) this.getParent();

    	  StandardTreePalettePanel abovePalette = palette.getAbovePalette();
    	  
    	  // The amount to move is the scroll pane's whole current height, so after collapsing only
    	  // the title bar and the splitter remain.
    	  int move = StandardTreePalettePanel.this.treePanel.getHeight();
    	  
    	  if (StandardTreePalettePanel.this.hasContinuousLayout())
    	  {
    	      if (abovePalette == null)
    	      {
    	    	  //首先对下面的操作
    	    	  minimizeTopPalette(palette, move);
    	      }
    	      else
    	      {
    	    	  minimizeMiddlePalette(palette, move);
    	      }
    	  }
    	  else
    	  {
    		  minimizeBottomPalette(palette, move);
    	  }
    	  
    	  // Validates the container once, after all palettes in the chain have been moved.
    	  palette.getParent().validate();
      }

	private void minimizeTopPalette(StandardTreePalettePanel palette, int move) 
	{
		// Checked before shrinking. If nothing below is maximized, the palettes below just slide
		// up, leaving free space at the bottom; otherwise the first maximized palette below
		// absorbs the freed height.
		boolean allNextPalettesMinimum = palette.isAllNextPalettesMinimum();
    	  
		minimizePaleteUp(palette, move);
    	  
    	if (allNextPalettesMinimum)
    	{
    		for (StandardTreePalettePanel tempNextPalette = palette.getContinuousPalette();
    			 tempNextPalette != null;
    			 tempNextPalette = tempNextPalette.getContinuousPalette())
    		{
    			moveUpPalette(tempNextPalette, move);
    		}
    	}
    	else
    	{
    		changeNextPalettes(palette, move);
    	}
	}

	private void changeNextPalettes(StandardTreePalettePanel palette, int move) 
	{
		// Palettes before the first visible, maximized one slide up by move. That palette then
		// grows upward by move, with its bottom fixed, and the walk stops, so the palettes after
		// it are not touched. If no palette qualifies, all of them slide up.
		for (StandardTreePalettePanel tempNextPalette = palette.getContinuousPalette();
			 tempNextPalette != null;
			 tempNextPalette = tempNextPalette.getContinuousPalette())
		{
			if (tempNextPalette.isVisible() && tempNextPalette.isMaximized())
			{
				enlargePaletteUp(tempNextPalette, move);
				break;
			}
    			
			moveUpPalette(tempNextPalette, move);
		}
	}

	private void minimizeMiddlePalette(StandardTreePalettePanel palette, int move) 
	{
		// If something below is maximized, this palette shrinks upward and gives the space below.
		// If nothing above or below is maximized, it shrinks upward and the palettes below slide
		// up. Otherwise it shrinks toward its bottom edge and the nearest maximized palette above
		// grows down into the gap.
		boolean allNextPalettesMinimum = palette.isAllNextPalettesMinimum();
    	  
    	if (allNextPalettesMinimum)
    	{
    		boolean allAbovePalettesMinimum = palette.isAllAbovePalettesMinimum();
        	if (allAbovePalettesMinimum)
        	{
        		minimizePaleteUp(palette, move);
        		
        		for (StandardTreePalettePanel tempNextPalette = palette.getContinuousPalette();
           			 tempNextPalette != null;
           			 tempNextPalette = tempNextPalette.getContinuousPalette())
           		{
           			moveUpPalette(tempNextPalette, move);
           		}
        	}
        	else 
        	{
        		minimizePaleteDown(palette, move);
        		
        		changeAbovePalettes(palette, move);
        	}
    	}
    	else
    	{
    		minimizePaleteUp(palette, move);
    		
    		changeNextPalettes(palette, move);
    	}
	}

	private void minimizeBottomPalette(StandardTreePalettePanel palette, int move) 
	{
		// With nothing maximized above, the bottom palette simply shrinks upward and leaves free
		// space. Otherwise it shrinks toward its bottom edge and the palette above grows down.
		boolean allAbovePalettesMinimum = palette.isAllAbovePalettesMinimum();
    	  
		if (allAbovePalettesMinimum)
    	{
			minimizePaleteUp(palette, move);
    	}
		else 
    	{
    		minimizePaleteDown(palette, move);
    		
    		changeAbovePalettes(palette, move);
    	}
	}

	private void changeAbovePalettes(StandardTreePalettePanel palette, int move) 
	{
		// Mirror of changeNextPalettes going upward. Palettes passed on the way slide down, and
		// the first visible, maximized one grows downward by move, after which the walk stops.
		for (StandardTreePalettePanel tempAbovePalette = palette.getAbovePalette();
			 tempAbovePalette != null;
			 tempAbovePalette = tempAbovePalette.getAbovePalette())
		{
			if (tempAbovePalette.isVisible() && tempAbovePalette.isMaximized())
			{
				enlargePaletteDown(tempAbovePalette, move);
				break;
			}
    			
			moveDownPalette(tempAbovePalette, move);
		}
	}

      private void minimizePaleteUp(StandardTreePalettePanel palette, int height)
      {
    	// Must run before any resizing, because it records the current scroll-pane heights that
    	// maximizing later reads back.
    	setOldHeight(palette);
   	  
    	JScrollPane treePanel = palette.getTreePanel();
    	
    	treePanel.setBounds(treePanel.getX(), treePanel.getY(), 
				treePanel.getWidth(), treePanel.getHeight() - height);
    	treePanel.setPreferredSize(treePanel.getSize());
		treePanel.validate();
    	  
    	SplitterPanel splitterPanel = palette.getSplitter();
    	if (splitterPanel != null)
    	{
    		splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY() - height, 
        			splitterPanel.getWidth(), splitterPanel.getHeight());
    	}
    	  
    	palette.setBounds(palette.getX(), palette.getY(),
    			palette.getWidth(), palette.getHeight() - height);
    	palette.validate();
      }
      
      private void minimizePaleteDown(StandardTreePalettePanel palette, int height)
      {
    	// Records old heights first, then moves the splitter, shrinks the scroll pane and moves
    	// the palette's top down by height, so its bottom edge stays put.
    	setOldHeight(palette);
       	  
       	SplitterPanel splitterPanel = palette.getSplitter();
       	if (splitterPanel != null)
       	{
       		splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY() + height, 
           			splitterPanel.getWidth(), splitterPanel.getHeight());
       	}
       	  
    	JScrollPane treePanel = palette.getTreePanel();
    	
    	treePanel.setBounds(treePanel.getX(), treePanel.getY(), 
				treePanel.getWidth(), treePanel.getHeight() - height);
    	treePanel.setPreferredSize(treePanel.getSize());
		treePanel.validate();
    	  
    	palette.setBounds(palette.getX(), palette.getY() + height,
    			palette.getWidth(), palette.getHeight() - height);
    	palette.validate();
      }

	private void setOldHeight(StandardTreePalettePanel palette) 
	{
		//记录下原先的值
		StandardTreePalettePanel originalPalette = palette;
		
    	// Fills in a height only where none is recorded yet (0), and never overwrites an earlier
    	// value. For the palette itself this happens only when it is minimized, which is already
    	// the case during minimizing. For palettes below and above it happens only when they are
    	// maximized.
    	if (!palette.isMaximized() 
    			&& palette.getOldTreePanelHeight() == 0)
    	{
    		palette.setOldTreePanelHeight(palette.getTreePanel().getHeight());
    	}
    	
		// Follows the continuous-layout flags down the chain. Every palette with the flag must
		// have a non-null continuousPalette for this loop to end normally at the bottom palette.
		while (palette.hasContinuousLayout()) 
		{
			StandardTreePalettePanel nextPalette = palette.getContinuousPalette();
			
			if (nextPalette.isMaximized() 
	    			&& nextPalette.getOldTreePanelHeight() == 0)
	    	{
				nextPalette.setOldTreePanelHeight(nextPalette.getTreePanel().getHeight());
	    	}
			
			palette = nextPalette;
		}
      
		for (StandardTreePalettePanel abovePalette = originalPalette.getAbovePalette();
			 abovePalette != null; 
			 abovePalette = abovePalette.getAbovePalette())
		{
    		if (abovePalette.isMaximized() 
        			&& abovePalette.getOldTreePanelHeight() == 0)
        	{
        		abovePalette.setOldTreePanelHeight(abovePalette.getTreePanel().getHeight());
        	}
		}
	}
      
      /**
       * Grows by height with the bottom edge fixed: the top moves up and the splitter moves down
       * inside the palette.
       */
      private void enlargePaletteUp(StandardTreePalettePanel  palette, int height)
      {
    	JScrollPane treePanel = palette.getTreePanel();
    	
    	treePanel.setBounds(treePanel.getX(), treePanel.getY(), 
				treePanel.getWidth(), treePanel.getHeight() + height);
    	treePanel.setPreferredSize(treePanel.getSize());
		treePanel.validate();
    	  
    	SplitterPanel splitterPanel = palette.getSplitter();
    	if (splitterPanel != null)
    	{
    		splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY() + height, 
        			splitterPanel.getWidth(), splitterPanel.getHeight());
    	}
    	  
    	palette.setBounds(palette.getX(), palette.getY() - height,
    			palette.getWidth(), palette.getHeight() + height);
    	palette.validate();
      }
      
      /**
       * Grows by height with the top fixed. The splitter is moved first, and then the scroll pane
       * and the palette gain the height.
       */
      private void enlargePaletteDown(StandardTreePalettePanel  palette, int height)
      {
    	SplitterPanel splitterPanel = palette.getSplitter();
      	if (splitterPanel != null)
      	{
      		splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY() + height, 
          			splitterPanel.getWidth(), splitterPanel.getHeight());
      	}
      	  
    	JScrollPane treePanel = palette.getTreePanel();
    	
    	treePanel.setBounds(treePanel.getX(), treePanel.getY(), 
				treePanel.getWidth(), treePanel.getHeight() + height);
    	treePanel.setPreferredSize(treePanel.getSize());
		treePanel.validate();
		
    	palette.setBounds(palette.getX(), palette.getY(),
    			palette.getWidth(), palette.getHeight() + height);
    	palette.validate();
      }
      
      /**
       * Shifts the palette and its splitter up by height without changing any size.
       */
      private void moveUpPalette(StandardTreePalettePanel  palette, int height)
      {
    	JScrollPane treePanel = palette.getTreePanel();
    	
    	treePanel.setBounds(treePanel.getX(), treePanel.getY(), 
				treePanel.getWidth(), treePanel.getHeight());
		
    	SplitterPanel splitterPanel = palette.getSplitter();
    	if (splitterPanel != null)
    	{
    		splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY() - height, 
        			splitterPanel.getWidth(), splitterPanel.getHeight());
    	}
    	  
    	palette.setBounds(palette.getX(), palette.getY() - height,
    			palette.getWidth(), palette.getHeight());
    	palette.validate();
      }
      
      /**
       * Shifts the palette and its splitter down by height without changing any size.
       */
      private void moveDownPalette(StandardTreePalettePanel  palette, int height)
      {
    	JScrollPane treePanel = palette.getTreePanel();
    	
    	treePanel.setBounds(treePanel.getX(), treePanel.getY(), 
				treePanel.getWidth(), treePanel.getHeight());
    	
    	SplitterPanel splitterPanel = palette.getSplitter();
    	if (splitterPanel != null)
    	{
    		splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY() + height, 
        			splitterPanel.getWidth(), splitterPanel.getHeight());
    	}
    	  
    	palette.setBounds(palette.getX(), palette.getY() + height,
    			palette.getWidth(), palette.getHeight());
    	palette.validate();
      }

      public void mousePressed(MouseEvent e)
      {
    	  // Presses on the title bar are forwarded to Util.activePanelController, as presses on
    	  // the button are.
    	  Util.activePanelController(e);
      }

      public void mouseReleased(MouseEvent e)
      {
      }

      public void mouseEntered(MouseEvent e)
      {
      }

      public void mouseExited(MouseEvent e)
      {
      }
      
      /**
       * Applies the same flag, icon and tooltip change as setMaximized, but moves no palette. The
       * splitter uses it when a drag gives height to a minimized palette below, because the drag
       * has already done the resizing.
       */
      public void changeMaximized(boolean newMaximized)
      {
         if (StandardTreePalettePanel.this.isMaximized() == newMaximized)
         {
            return;
         }

         maxminButton.setMaximized(newMaximized);
         StandardTreePalettePanel.this.maximized = newMaximized;

         if (newMaximized)
         {
            maxminButton.setToolTipText("Minimize");
         }
         else
         {
            maxminButton.setToolTipText("Maximize");
         }
      }
   };
   
   /**
    * Strip at the bottom of a palette with continuous layout. Dragging it moves height between
    * this palette and the next one in the chain.
    */
   protected class SplitterPanel extends JPanel implements MouseListener,
   MouseMotionListener
   {

      /**
       * Press position in the splitter's own coordinates. Each drag event measures its distance
       * from this point.
       */
      protected Point clickPoint;

      public SplitterPanel()
      {
         addMouseListener(this);
         addMouseMotionListener(this);

         // Shows the resize cursor over the strip.
         setCursor(Cursor
            .getPredefinedCursor(Cursor.S_RESIZE_CURSOR));

         setBackground(Color.GRAY);
      }

      public Dimension getPreferredSize()
      {
         return MINIMAL_DIVIDER_DIMENSION;
      }

      public Dimension getMaximumSize()
      {
         // Full width, using the parent's width before the first layout gives the strip a size,
         // and at most 5 pixels high.
         return new Dimension((getWidth() > 0) ? getWidth() : getParent()
            .getWidth(), 5);
      }

      public void mousePressed(MouseEvent me)
      {
         clickPoint = me.getPoint();
      }

      public void mouseReleased(MouseEvent me)
      {
      }

      public void mouseClicked(MouseEvent me)
      {
      }

      public void mouseEntered(MouseEvent me)
      {
      }

      public void mouseExited(MouseEvent me)
      {
      }

      public void mouseDragged(MouseEvent me)
      {
         StandardTreePalettePanel parent = (StandardTreePalettePanel) this.getParent();

         Point dragPoint = me.getPoint();

         // Only a maximized palette can be resized.
         if (!parent.isMaximized())
         {
            return;
         }
         
         // A top palette with nothing maximized below, or a lower palette with nothing maximized
         // above, makes the drag do nothing.
         if (parent.getAbovePalette() == null && parent.isAllNextPalettesMinimum())
         {
        	 return;
         }
         
         if (parent.getAbovePalette() != null && parent.isAllAbovePalettesMinimum())
         {
        	 return;
         }

         // Positive values mean a drag downward. Example: pressed at y=1 and dragged to y=21 gives
         // move 20.
         int move = (int)(dragPoint.getY() - this.clickPoint.getY());
         // Rejects an upward drag that would bring this palette's scroll pane to zero or below,
         // and a downward drag that would do the same to the next palette's scroll pane.
         if (move < 0 && parent.getTreePanel().getHeight() + move <= 0)
         {
        	 return ;
         }
         
         if (move > 0 && hasContinuousLayout()
        		 && parent.getContinuousPalette().getTreePanel().getHeight() - move <= 0)
         {
        	 return ;
         }
         
         if (move == 0)
         {
        	 return;
         }

         // Resizes the palette and its scroll pane's preferred size by move, then copies the
         // resulting size into the palette's preferred size so a later layout keeps it.
         parent.setSize(new Dimension(parent.getWidth(), parent.getHeight() + move));
         parent.getTreePanel().setPreferredSize(
        		 new Dimension(parent.getTreePanel().getWidth(), parent.getTreePanel().getHeight() + move));
         parent.validate();
         parent.setPreferredSize(new Dimension(parent.getWidth(), parent.getHeight()));
         // Saves the scroll area height (palette height minus title bar) only for these two
         // titles; other palettes are not persisted.
         if ("Diagrams".equals(parent.getTitle()))
         {
             LogoProperties.instance().setIntProperty("diagrams.height", (parent.getHeight() - parent.getTitlePanel().getHeight()));
         }
         else if ("Network Project".equals(parent.getTitle()))
         {
             LogoProperties.instance().setIntProperty("project.height", (parent.getHeight() - parent.getTitlePanel().getHeight()));
         }

         if (StandardTreePalettePanel.this.hasContinuousLayout())
         {
        	 StandardTreePalettePanel nextPalette = parent.getContinuousPalette();

        	 // The next palette receives height from the drag, so a minimized one is marked
        	 // maximized without running its own layout moves.
        	 if (!nextPalette.isMaximized())
        	 {
        		 ((TitlePanel) nextPalette.getTitlePanel()).changeMaximized(true);
        	 }
        	 
        	 // The next palette's top moves by move and its height changes by the opposite amount,
        	 // so the two palettes keep their combined extent. Example with move 20: this palette
        	 // goes from 300 to 320, and the next one from y=330, h=200 to y=350, h=180.
        	 nextPalette.setBounds(nextPalette.getX(), nextPalette.getY() + move, 
        			 nextPalette.getWidth(), nextPalette.getHeight() - move);
        	 nextPalette.getTreePanel().setPreferredSize((new Dimension(nextPalette.getTreePanel().getWidth(),
        			 nextPalette.getTreePanel().getHeight() - move)));
             nextPalette.validate();
             nextPalette.setPreferredSize(new Dimension(nextPalette.getWidth(), nextPalette.getBounds().height));
             // The next palette's height is stored under a key chosen by this palette's title, not
             // the next palette's.
             if ("Diagrams".equals(parent.getTitle()))
             {
                 LogoProperties.instance().setIntProperty("instructions.height", (nextPalette.getHeight() - nextPalette.getTitlePanel().getHeight()));
             }
             else if ("Network Project".equals(parent.getTitle()))
             {
                 LogoProperties.instance().setIntProperty("project.instructions.height", (nextPalette.getHeight() - nextPalette.getTitlePanel().getHeight()));
             }
         }
         
         // After a drag, the new heights become the recorded heights that a later maximize
         // restores.
         setOldHeight(parent);
      }

      public void mouseMoved(MouseEvent me)
      {
      }
      
      private void setOldHeight(StandardTreePalettePanel palette) 
  	{
  		//记录下原先的值
  		StandardTreePalettePanel originalPalette = palette;
  		
  		// Unlike the title bar's version, this overwrites unconditionally. The dragged palette
  		// always records its height, and every other visible palette in both directions records
  		// its current scroll-pane height, whether maximized or not.
  		palette.setOldTreePanelHeight(palette.getTreePanel().getHeight());
  		
  		while (palette.hasContinuousLayout()) 
  		{
  			StandardTreePalettePanel nextPalette = palette.getContinuousPalette();
  			
  			if (nextPalette.isVisible())
  			{
  				nextPalette.setOldTreePanelHeight(nextPalette.getTreePanel().getHeight());
  			}
  			
  			palette = nextPalette;
  		}
        
  		for (StandardTreePalettePanel abovePalette = originalPalette.getAbovePalette();
  			 abovePalette != null; 
  			 abovePalette = abovePalette.getAbovePalette())
  		{
      		if (abovePalette.isVisible())
      		{
      			abovePalette.setOldTreePanelHeight(abovePalette.getTreePanel().getHeight());
      		}
  		}
  	}
   };
}
