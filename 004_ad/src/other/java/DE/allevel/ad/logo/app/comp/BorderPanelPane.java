/*
 * Provides a dockable side panel with a title bar, sitting at one BorderLayout edge of this pane,
 * next to a central view area whose content depends on the id. The side content (BorderPanel) and
 * its TitlePanel share a container that sits inside a splitter panel with one SplitterPanel strip
 * per edge; that splitter panel is placed either directly in the pane or inside a HideableToolBar.
 * Dragging a splitter changes the BorderPanel's preferred size through a temporary delta that
 * endDrag commits. Title bar buttons and double clicks drive minimize, maximize and close; these
 * move components between containers and swap icons, and the fMinimized and fMaximized flags
 * decide which path later calls take. addImpl records each child's constraint so the pane knows
 * its edge and can fire moved events. setSelected works with the application's window manager: the
 * newly selected controller is highlighted, the previously active one is deselected, and action
 * contexts are switched.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.LogoDrawingViewNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.action.ShowMessageWindowAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class BorderPanelPane
  extends JPanel
  implements ContainerListener, ActivePanelController
{

  /**
   * getBorderPanelPosition returns this value whenever no edge is recorded, which happens after
   * componentRemoved sees the tool bar leave the pane.
   */
  public static final Object FLOATING = "floating";
  public static final Color BORDER_TITLE_COLOR = Color.blue;
  public static final Color DIVIDER_COLOR = Global.BACKGROUND_COLOR_SPLIT_BAR;
  /**
   * Every SplitterPanel reports this as its preferred size, so a divider is 4 pixels thick across
   * the axis the BorderLayout does not stretch.
   */
  public static final Dimension MINIMAL_DIVIDER_DIMENSION = new Dimension(4,4);
  public static final Border DIVIDER_BORDER = new BevelBorder(BevelBorder.RAISED);

  /**
   * There is one strip per edge of fSplitterPanel, and setSplitterVisible shows only the strip
   * facing the central view, e.g. the north strip when the panel sits at SOUTH.
   */
  private SplitterPanel fNorthSplitter,  fSouthSplitter,  fWestSplitter,  fEastSplitter;
  /**
   * Maps each child that addImpl accepted to its constraint; getComponent2Constraint creates it
   * lazily, and addImpl compares old and new entries to detect a move.
   */
  private Hashtable fComponent2Constraint;

  /**
   * Header with icon, title label, toolbar area and min/max/close buttons; it lays out
   * horizontally with the title on top, or vertically when the panel is minimized and the header
   * stands alone.
   */
  public class TitlePanel
    extends JPanel
    implements MouseListener, MouseMotionListener
  {

    public static final String TITLE_PANEL_NAME = "fPrivateHeaderPanel";
    public static final int TITLE_PANEL_HEIGHT = 21;
    protected JPanel fButtonPanel;
    protected JPanel fPrivateHeaderPanel;
    private JButton fMinButton;
    private JButton fMaxButton;
    private JButton fCloseButton;
    protected GradientBackgroundPanel fTitleAreaPanel;
    protected JPanel fIconPanel;
    protected JComponent fToolbarPanel;
    protected JLabel fIconLabel;
    protected VerticalJLabel fTitleLabel;
    private int fOrientation;
    private String fTitleName;

    public GradientBackgroundPanel getTitleAreaPanel() {
		return fTitleAreaPanel;
	}
	/**
	 * The id is compared against tree and window ids to choose button and icon kinds;
	 * StandardViewContainerPanel passes its localized title here, which is why titles such as
	 * "Network view" appear in the tests below.
	 */
	public TitlePanel(Object titlePosition,String id)
    {
      fTitleName = id;
      setLayout(new BorderLayout(0, 0));
      Color titleBackground = Global.BACKGROUND_COLOR_TOOLS;
      // This second assignment is the one that counts, so every header part below starts with the
      // edit-pane title color.
      titleBackground = Global.BACKGROUND_COLOR_EDITPANE_TITLE;
      setBackground(titleBackground);

      // The tooltips come from the current look and feel's internal frame strings; UIManager
      // returns null for a key the look and feel does not define.
      String iconButtonToolTip = UIManager.getString("InternalFrame.iconButtonToolTip");
      String maxButtonToolTip = UIManager.getString("InternalFrame.maxButtonToolTip");
      String closeButtonToolTip = UIManager.getString("InternalFrame.closeButtonToolTip");


    
      // Tree panels and the two named views get RolloverButton; every other header gets
      // NoFocusButton, which reports a fixed 16 by 15 size and never takes focus.
      if(fTitleName!=null &&( fTitleName.equals("Diagrams.toolTreePanel") ||fTitleName.equals("Project.toolTreePanel")||fTitleName.equals(Language.getString("dialog.netview.title","Network view"))||fTitleName.equals(Language.getString("dialog.diagrams.title","Diagrams")))){
        fMinButton = new RolloverButton();
      }else{
          fMinButton = new NoFocusButton();
      }
      
      fMinButton.setIcon(getIconifyIcon());
      fMinButton.setToolTipText(iconButtonToolTip);
      fMinButton.setOpaque(false);
      fMinButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ae)
          {
            // The listener runs on the enclosing BorderPanelPane, so the button toggles that
            // pane's minimized state, not the title panel's.
            setMinimized(! isMinimized());
          }
      });
      
      if(fTitleName!=null &&( fTitleName.equals("Diagrams.toolTreePanel") ||fTitleName.equals("Project.toolTreePanel")||fTitleName.equals(Language.getString("dialog.netview.title","Network view"))||fTitleName.equals(Language.getString("dialog.diagrams.title","Diagrams")))){
          fMaxButton = new RolloverButton();
        }else{
            fMaxButton = new NoFocusButton();
        }
      fMaxButton.setIcon(getMaximizeIcon());
      fMaxButton.setToolTipText(maxButtonToolTip);
      fMaxButton.setOpaque(false);
      fMaxButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae)
        {
          // Toggles the enclosing pane's maximized state; for the network view,
          // updateBtnActionListener later replaces this listener with split pane actions.
          setMaximized( !isMaximized());
        }
      });

      fCloseButton = new RolloverButton();
      fCloseButton.setIcon(getCloseIcon());
      fCloseButton.setToolTipText(closeButtonToolTip);
      fCloseButton.setOpaque(false);
      fCloseButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae)
        {
          // Closing goes through BorderPanel.setOpened, which also unmaximizes, notifies
          // BorderPanelListeners and unticks the message window action.
          fResizablePanel.setOpened(false);
        }
      });

      // The buttons sit in a row with 3 pixel rigid gaps before min, between max and close, and
      // after close; setTitlePosition replaces this BoxLayout right away.
      fButtonPanel = new JPanel();
      BoxLayout boxLayout = new BoxLayout(fButtonPanel, BoxLayout.X_AXIS);
      fButtonPanel.setLayout(boxLayout);
      fButtonPanel.setBackground(titleBackground);
      fButtonPanel.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(3, 3)));
      fButtonPanel.add(fMinButton);// Min add
      fButtonPanel.add(fMaxButton);// Max add 
      fButtonPanel.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(3, 3)));
      fButtonPanel.add(fCloseButton);// Close add
      
      fButtonPanel.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(3, 3)));
      fButtonPanel.setBackground(titleBackground);

      // The icon panel first goes WEST of the title panel; setOrientation then moves it into
      // fPrivateHeaderPanel, since a component can have only one parent.
      fIconPanel = new JPanel(new BorderLayout());
      fIconLabel = new JLabel();
      fIconPanel.add(fIconLabel, BorderLayout.WEST);
      fIconPanel.setBackground(titleBackground);
      add(fIconPanel, BorderLayout.WEST);

      fPrivateHeaderPanel = new JPanel(new BorderLayout());
      fPrivateHeaderPanel.setBorder(BorderFactory.createEmptyBorder(0,0,2,0));
      fPrivateHeaderPanel.setName(TITLE_PANEL_NAME);
      fPrivateHeaderPanel.setBackground(titleBackground);
      add(fPrivateHeaderPanel, BorderLayout.CENTER);
      // Both gradient ends get the same color, so the area paints flat until updateBackground
      // changes both.
      fTitleAreaPanel = new GradientBackgroundPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      fTitleAreaPanel.setStartColor(titleBackground);
      fTitleAreaPanel.setDestinationColor(titleBackground);
      fPrivateHeaderPanel.add(fTitleAreaPanel, BorderLayout.CENTER);

      // VerticalJLabel can draw its text rotated; setOrientation switches it with setVertical.
      fTitleLabel = new VerticalJLabel();
      Font f = fTitleLabel.getFont();
      fTitleLabel.setIconTextGap(5);
      fTitleLabel.setFont(new Font(f.getName(), Font.BOLD, 12));
      fTitleLabel.setForeground(Color.WHITE);
      fTitleAreaPanel.add(fTitleLabel);

      // setOrientation re-adds this panel at EAST or NORTH of the header and swaps its BoxLayout
      // axis.
      fToolbarPanel = new JPanel();
      fToolbarPanel.setLayout(new BoxLayout(fToolbarPanel,BoxLayout.X_AXIS));
      fToolbarPanel.setBackground(titleBackground);
      fPrivateHeaderPanel.add(fToolbarPanel,BorderLayout.EAST);


      // The panel listens to its own mouse events: a press activates the panel, and a double click
      // toggles its state.
      addMouseListener(this);
      addMouseMotionListener(this);

      // This must come last, because it adds fButtonPanel and calls setOrientation, which uses
      // fTitleAreaPanel, fIconPanel and fToolbarPanel built above.
      setTitlePosition(titlePosition);


    }
   
    /**
     * setSelected calls this to switch between the active and inactive title colors; each
     * sub-panel and both gradient ends are recolored, so no part keeps the old color.
     */
    public void updateBackground(Color newColor){
        setBackground(newColor);
        fButtonPanel.setBackground(newColor);
        fIconPanel.setBackground(newColor);
        fPrivateHeaderPanel.setBackground(newColor);
        fTitleAreaPanel.setStartColor(newColor);
        fTitleAreaPanel.setDestinationColor(newColor);
        fToolbarPanel.setBackground(newColor);
    }

    /**
     * The two info window ids get their own close image; other headers use the look-and-feel close
     * icon, with CloseWindow.gif when it has none.
     */
    private Icon getCloseIcon()
    {
      if(fTitleName!=null&&(fTitleName.equals("Diagrams.Infowindow")||fTitleName.equals("Project.Infowindow"))){
        return Global.getIcon("InfoWindowClose.png");
       }
      Icon closeIcon = UIManager.getIcon("InternalFrame.closeIcon");
      return closeIcon == null ? Global.getIcon("CloseWindow.gif") : closeIcon;
    }

    public Icon getMaximizeIcon()
    {
    	// The look-and-feel icon is replaced on the next line, so this always returns
    	// MaximizeWindow.gif.
    	Icon large= UIManager.getIcon("InternalFrame.maximizeIcon");
      
    	large = Global.getIcon("MaximizeWindow.gif");  	
    	return large;
    }

    /**
     * Icon for the min button in normal and maximized states: a left arrow for tree panels;
     * otherwise the look-and-feel iconify icon, unless it is missing or its class name contains
     * EmptyFrameIcon, in which case MinimizeWindow.gif is used.
     */
    public Icon getIconifyIcon()
    { Icon min;
      if(fTitleName!=null&&(fTitleName.equals("Diagrams.toolTreePanel")||fTitleName.equals("Project.toolTreePanel"))){
    	  min=Global.getIcon("LeftArrow.png");
      }else{
      min = UIManager.getIcon("InternalFrame.iconifyIcon");
      if ((min == null) || (min.getClass().getName().indexOf("EmptyFrameIcon") != -1))
      {
        min = Global.getIcon("MinimizeWindow.gif");
      }
      }return min;
    }
  

    /**
     * Restore icon, used on the min button while minimized and on the max button while maximized:
     * a right arrow for tree panels, otherwise the look-and-feel minimize icon, with
     * RestoreWindow.gif when it is null.
     */
    public Icon getMinimizeIcon()
    {Icon min;
  	if(fTitleName!=null&&(fTitleName.equals("Diagrams.toolTreePanel")||fTitleName.equals("Project.toolTreePanel"))){
  		min=Global.getIcon("RightArrow.png");
  	}else{
  		min = UIManager.getIcon("InternalFrame.minimizeIcon");
  	}
      return (min == null) ? Global.getIcon("RestoreWindow.gif") : min;
    }
    
    /**
     * A zero minimum lets enclosing layouts shrink the header completely.
     */
    public Dimension getMinimumSize()
    {
      return new Dimension(0, 0);
    }

    /**
     * NORTH gives a horizontal header with the buttons at EAST, in a left flow with a 2 pixel
     * vertical gap. Any other value, such as the EAST that minimizeBorderPanel passes, gives a
     * vertical header with the buttons stacked at the top.
     */
    public void setTitlePosition(Object titlePanelConstraint)
    {
      Object buttonPanelConstraint = null;
      LayoutManager buttonPanelLayoutManager = null;
      if (titlePanelConstraint.equals(BorderLayout.NORTH))
      {
        buttonPanelConstraint = BorderLayout.EAST;
        buttonPanelLayoutManager = new java.awt.FlowLayout(FlowLayout.LEFT,0,2);
        setOrientation(SwingConstants.HORIZONTAL);
      }
      else
      {
        buttonPanelConstraint = BorderLayout.NORTH;
        buttonPanelLayoutManager = new VerticalFlowLayout(2,2,0);
        setOrientation(SwingConstants.VERTICAL);
      }
      fButtonPanel.setLayout(buttonPanelLayoutManager);
      // Adding fButtonPanel again moves it to the new constraint slot; the old slot is released.
      add(fButtonPanel, buttonPanelConstraint);

    }

    /**
     * Switching orientation rebuilds the layouts of the title area and the toolbar panel, because
     * a BoxLayout is bound to one axis and cannot be reused for the other.
     */
    public void setOrientation(int orientation)
    {
      fTitleAreaPanel.setOrientation(orientation);

      // place the icon and toolbar panels for the orientation
      final JComponent toolbarPanel = getToolbarPanel();
  
      if (orientation == SwingConstants.HORIZONTAL)
      {
        fTitleAreaPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5,2));
        // Re-adding into fPrivateHeaderPanel detaches the icon and toolbar panels from wherever
        // they were before, including the title panel's own WEST slot set in the constructor.
        fPrivateHeaderPanel.add(fIconPanel, BorderLayout.WEST);
        fPrivateHeaderPanel.add(toolbarPanel, BorderLayout.EAST);
        toolbarPanel.setLayout(new BoxLayout(toolbarPanel,BoxLayout.X_AXIS));
        fTitleLabel.setVertical(false);
      }
      else
      {
          
        fTitleAreaPanel.setLayout(new VerticalFlowLayout(0, 0,2));
        fPrivateHeaderPanel.add(fIconPanel, BorderLayout.SOUTH);
        fPrivateHeaderPanel.add(toolbarPanel, BorderLayout.NORTH);
        toolbarPanel.setLayout(new BoxLayout(toolbarPanel,BoxLayout.Y_AXIS));
        fTitleLabel.setVertical(true);
      }
      // Kept so that setToolbarPanel can apply the same orientation again.
      fOrientation = orientation;
    }

    /**
     * A press anywhere on the header hands the event to Util.activePanelController, which the
     * title bar relies on to activate its panel.
     */
    public void mousePressed(MouseEvent me)
    {
        Util.activePanelController(me);
    }

    public void mouseReleased(MouseEvent me){}
  

    public void mouseClicked(MouseEvent me)
    {
          // Double clicks are matched by the localized label text. Info Window, Network view,
          // Diagram Editor and Compare headers ignore them, and the Tree header only toggles
          // minimize. Any other header restores when maximized, unminimizes when minimized, and
          // otherwise maximizes.
          if (me.getClickCount() == 2)
          {
              String title = fTitleLabel.getText();
              if (Language.getString("dialog.messageWindow.title","Info Window").equals(title)
                      ||(Language.getString("dialog.netview.title","Network view").equals(title)
                      ||(Language.getString("dialog.diagrams.title","Diagram Editor").equals(title)
                      ||(Language.getString("comparePanel.title","Compare").equals(title)))))
              return;
            
            if ((Language.getString("toolbar.title.tools","Tree").equals(title)))
            {
              boolean isMinimized = isMinimized();
              if (isMinimized)
                setMinimized(false);
              else 
                setMinimized(true);
              return;
            }
              
			if (isMaximized())
				setMaximized(false);
			else if(isMinimized())
				setMinimized(false); 
			else
              setMaximized(true);
          }
    }

    public void mouseEntered(MouseEvent me)
    {
    }
    public void mouseExited(MouseEvent me)
    {
    	 // Leaving the header with the mouse passes keyboard focus on to the next component.
    	 this.transferFocus();
    }

    public void mouseDragged(MouseEvent me)
    {
    }
    public void setMinimizable(boolean minimizable)
    {
      fMinButton.setVisible(minimizable);
    }
    public void setMaximizable(boolean maximizable)
    {
     
      fMaxButton.setVisible(maximizable);
    }
    public void setClosable(boolean closable)
    {
      fCloseButton.setVisible(closable);
    }
    public void mouseMoved(MouseEvent me)
    {
    }
    public void setTitle(String newTitle)
    {
      fTitleLabel.setText(newTitle);
    }
    public void setImageIcon(ImageIcon imageIcon)
    {
      fIconLabel.setIcon(imageIcon);
    }

    public int getOrientation()
    {
      return fOrientation;
    }

    public JComponent getToolbarPanel()
    {
      return fToolbarPanel;
    }

    /**
     * The passed component is only compared, never stored. When it differs from the current one,
     * the current orientation is applied again, which re-places the existing toolbar and icon
     * panels.
     */
    public void setToolbarPanel(JComponent toolbarPanel)
    {
      if (fToolbarPanel == toolbarPanel)
        return;
      setOrientation(getOrientation());
    }
    /**
     * Every existing listener is removed first, so the button then runs only newListener, e.g. the
     * split pane actions wired to the network view buttons.
     */
    public void updateBtnActionListener(JButton btn,ActionListener newListener){
    	removeAllBtnListener(btn);
    	btn.addActionListener(newListener);
    }
    private void removeAllBtnListener(JButton button) {
            // getActionListeners returns a fresh array, so removing listeners inside the loop does
            // not disturb the iteration.
            if ((button.getActionListeners() != null) && (button.getActionListeners().length > 0)) {
                for (ActionListener listener:button.getActionListeners()) {
                    button.removeActionListener(listener);
                }
            }
        }
    public JButton getMinButton(){
    	return fMinButton;
    }
    public JButton getMaxButton(){
    	return fMaxButton;
    }
	/**
	 * Lays out the parent container before the preferred size is computed.
	 */
    public Dimension getPreferredSize() {
    	  // The parent is laid out with this panel's own BorderLayout, so the title panel must
    	  // already be in a container when its preferred size is asked for.
    	  getLayout().layoutContainer(getParent());
    	  Dimension size = super.getPreferredSize();
    	  return size;
	}
  }



  /**
   * A compact title button whose getSize, getPreferredSize and getBounds always report 16 by 15,
   * whatever bounds the layout assigned; focus requests are ignored.
   */
  private class NoFocusButton extends JButton{
    public NoFocusButton(){
     super();
     setFocusPainted(false);
     setMargin(new Insets(0,0,0,0));
     setVerticalAlignment(SwingConstants.CENTER);
    }
    public boolean isFocusTraversable(){
     return false;
    }
    public void requestFocus(){}    
    public boolean isOpaque(){
     return true;
    }
    public Dimension getSize(){ return new Dimension(16,15);}
    public Dimension getPreferredSize(){ return new Dimension(16,15);}
    public java.awt.Rectangle getBounds(){    	
     // Combines the real location with the fixed 16 by 15 size.
     return new java.awt.Rectangle(this.getLocation().x,this.getLocation().y,this.getSize().width,this.getSize().height);
    }
  }
  /**
   * A drag handle on one edge. A press records the screen point and resets the panel's temporary
   * delta. A drag then either resizes live or moves a JWindow ghost. The release applies the final
   * delta and commits it with endDrag.
   */
  protected class SplitterPanel extends JPanel
    implements MouseListener, MouseMotionListener
  {

    /**
     * Screen coordinates of the press; getMoveVector measures each drag from this point.
     */
    Point clickPoint;

    private Object fPosition;
    private JWindow fMoveWindow;

    public SplitterPanel(Object position)
    {
      fPosition = position;
      addMouseListener(this);
      addMouseMotionListener(this);
      loadCursor();
      if (DIVIDER_COLOR != null)
          setBackground(DIVIDER_COLOR);
    }

    private void loadCursor()
    {
      // North and south strips get a vertical resize cursor, and west and east strips a horizontal
      // one; unminimizeBorderPanel calls this again to restore the east strip's cursor.
      if (fPosition.equals(BorderLayout.SOUTH)
          || fPosition.equals(BorderLayout.NORTH))
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.S_RESIZE_CURSOR));
      else
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.W_RESIZE_CURSOR));
    }

    /**
     * Lazily creates a borderless window of the splitter's size in the look-and-feel dragging
     * color and shows it at once; mouseReleased drops it, so the next drag builds a fresh one at
     * the current size.
     */
    private JWindow getMoveWindow()
    {
      if(fMoveWindow== null)
      {
        fMoveWindow = new JWindow();

        fMoveWindow.getContentPane().setBackground(javax.swing.UIManager.getColor("SplitPaneDivider.draggingColor"));
        fMoveWindow.setBackground(javax.swing.UIManager.getColor("SplitPaneDivider.draggingColor"));
        fMoveWindow.setSize(getSize());
        fMoveWindow.setVisible(true);
      }
      return fMoveWindow;
    }

    public Dimension getPreferredSize()
    {
      return MINIMAL_DIVIDER_DIMENSION;
    }

  

    public void mousePressed(MouseEvent me)
    {
      // Screen coordinates stay valid even if continuous layout moves the splitter during the
      // drag.
      clickPoint = me.getPoint();
      SwingUtilities.convertPointToScreen(clickPoint, this);
      fResizablePanel.startDrag();
    }

    public void mouseReleased(MouseEvent me)
    {
      // no resizing while minimized
     if((! fMaximized) && fMinimized)
    	return;	 
     
     
      // The final delta is applied before endDrag folds it into the committed size.
      fResizablePanel.setTemporarySize(getTemporaryResizablePanelSize(me));
      
      // The active tool tree panel is fetched from the window manager; only when it is this
      // splitter's panel is the new width written to the properties.
      BorderPanel activeTreePanel = Application.getInstance().getActiveApplicationSurface().getWindowManager().getActiveToolTreeBorderPanel();

      fResizablePanel.endDrag();
      if(activeTreePanel == fResizablePanel){
    	  fResizablePanel.updatePaletteTreeWidthProps();
      }
      // In continuous mode no ghost exists yet, so this call creates one and hides it straight
      // away.
      getMoveWindow().setVisible(false);
      fMoveWindow = null;

    }

    public void mouseClicked(MouseEvent me)
    {}

    public void mouseEntered(MouseEvent me)
    {}
    public void mouseExited(MouseEvent me)
    {}

    /**
     * Returns the drag distance along the splitter's axis only: the y distance for north and south
     * strips, the x distance for the others.
     */
    public Dimension getMoveVector(MouseEvent me)
    {
      Point dragPoint = me.getPoint();
      SwingUtilities.convertPointToScreen(dragPoint, this);
      Dimension moveVector = null;

      if (fPosition.equals(BorderLayout.NORTH)
          || fPosition.equals(BorderLayout.SOUTH))
      {
        // Dragging a minimized panel first unminimizes it, then sets the dragged dimension to zero
        // so that the drag grows the panel from nothing; the other dimension keeps its preferred
        // value.
        if (isMinimized())
        {
          setMinimized(false);
          fResizablePanel.setSize(      new Dimension((int)fResizablePanel.getPreferredSize().getWidth(),0));
        }
        moveVector = new Dimension(0,
                                   dragPoint.y - clickPoint.y);
      }
      else
      {
        if (isMinimized())
        {
          setMinimized(false);
          fResizablePanel.setSize(
              new Dimension(0,
                            (int)fResizablePanel.getPreferredSize().getHeight()));
        }
        moveVector = new Dimension(dragPoint.x - clickPoint.x,
                                   0);
      }

      // The splitter's bounds are converted into this pane's coordinates so the vector can be
      // clamped to the pane. Example: pane width 500, splitter at x 200 with width 4, so dx is
      // kept within -200 to 296; a drag of +400 yields 296.
      Rectangle splitterRectangle = SwingUtilities.
          convertRectangle(getParent(),
                           getBounds(),
                           BorderPanelPane.this);

      // keep the splitter inside this pane
      moveVector = new Dimension(
          (int) Math.max(Math.min(BorderPanelPane.this.getSize().getWidth() - splitterRectangle.getX() - splitterRectangle.getWidth(),moveVector.getWidth()),
                          -splitterRectangle.getX()),
          (int) Math.max(Math.min(BorderPanelPane.this.getSize().getHeight() - splitterRectangle.getY() - splitterRectangle.getHeight(),moveVector.getHeight()),
                          -splitterRectangle.getY()));


      return moveVector;
    }

    private Dimension getTemporaryResizablePanelSize(MouseEvent me)
    {
      // North and west strips sit on the inner side of panels at SOUTH or EAST, so moving them in
      // the positive direction shrinks the panel and the sign is flipped. Example: the west strip
      // of an east panel dragged 30 pixels left gives a move of -30 and a size delta of +30.
      int inverted = (fPosition.equals(BorderLayout.NORTH)
                      ||fPosition.equals(BorderLayout.WEST)) ? -1 : 1;
      Dimension tempSize = getMoveVector(me);
      return new Dimension((int)tempSize.getWidth() * inverted,(int)tempSize.getHeight() * inverted);
    }

    public void mouseDragged(MouseEvent me)
    {
      // no resizing while minimized
      if(!fMaximized && fMinimized)
    	return;
      
      // Continuous layout resizes the panel on every drag event; otherwise only the ghost window
      // moves, and the size changes on release.
      if (isContinousLayout())
      {
          fResizablePanel.setTemporarySize(
              getTemporaryResizablePanelSize(me));

      }
      else
      {
        Dimension moveVector = getMoveVector(me);

        // The ghost is placed at the splitter's screen origin shifted by the clamped move vector.
        Point upperLeft = new Point(0, 0);
        SwingUtilities.convertPointToScreen(upperLeft, this);

        getMoveWindow().setLocation((int) (upperLeft.getX() + moveVector.getWidth()),
                                    (int) (upperLeft.getY() + moveVector.getHeight()));
          
       
          
      }

    
    }

    

    public void mouseMoved(MouseEvent me)
    {}
  }


  

  /**
   * Holds the side content. While the pane is resizable, its preferred size is the committed
   * fWidth and fHeight plus the drag delta. It also keeps the open state and BorderPanelListeners,
   * and for the two tool tree ids it builds two stacked tree palettes.
   */
  public static class BorderPanel
      extends JPanel
  {
    private boolean fNewlyCreated = true;
    private boolean fOpened = true;
    /**
     * Committed size, 20 by 20 by default; fTempWidth and fTempHeight hold the delta of a drag in
     * progress.
     */
    private int fWidth = 20;
    private int fHeight = 20;
    private int fTempWidth;

    private Vector fBorderPanelListeners;
    private int fTempHeight;
    private BorderPanelPane fBorderPanelPane;

    private StandardTreePalettePanel diagramsPalette = null;
    private StandardTreePalettePanel instructionsPalette = null;
    private StandardTreePalettePanel projectPalette = null;
    public BorderPanel(String id,BorderPanelPane borderPanelPane)
    {
      this.fBorderPanelPane = borderPanelPane;
      LayoutManager layout  = new BorderLayout();
      // The tree ids stack two palettes in a vertical PaletteContainerBoxLayout. Each height is
      // read from LogoProperties, falling back to the palette's current height, and the two
      // palettes are linked in both directions: upper to lower as the continuous palette, lower to
      // upper as the above palette.
      if("Diagrams.toolTreePanel".equals(id))

	    	{
    	  		layout = new PaletteContainerBoxLayout(this, javax.swing.BoxLayout.Y_AXIS);
	    		diagramsPalette = 
		    		new StandardTreePalettePanel(Language.getString("palette.tree.panel.diagrams","Diagrams"), true);
				int h = LogoProperties.instance().getIntProperty("diagrams.height", diagramsPalette.getHeight());
	    		diagramsPalette.setPreferredSize(new Dimension(diagramsPalette.getWidth(), h));
	    		diagramsPalette.getTreePanel().validate();
	        	diagramsPalette.validate();	    	
		    	instructionsPalette = 
					new StandardTreePalettePanel(Language.getString("palette.tree.panel.instructions","Instructions"), false);
				h = LogoProperties.instance().getIntProperty("instructions.height", instructionsPalette.getHeight());
				instructionsPalette.setPreferredSize(new Dimension(instructionsPalette.getWidth(), h));
				instructionsPalette.validate();

				diagramsPalette.setContinuousPalette(instructionsPalette);
				instructionsPalette.setAbovePalette(diagramsPalette);		    	
		    	
		    	add(diagramsPalette);
		    	add(instructionsPalette);
	       
	    	}else if("Project.toolTreePanel".equals(id))
	    	{
				layout = new PaletteContainerBoxLayout(this, javax.swing.BoxLayout.Y_AXIS);
	    		projectPalette = new StandardTreePalettePanel(Language.getString("palette.tree.panel.project","Network Project"), true);
				int h = LogoProperties.instance().getIntProperty("project.height", projectPalette.getHeight());
	    		projectPalette.setPreferredSize(new Dimension(projectPalette.getWidth(), h));
	    		instructionsPalette = 
		    		new StandardTreePalettePanel(Language.getString("palette.tree.panel.instructions","Instructions"), false);
				h = LogoProperties.instance().getIntProperty("project.instructions.height", instructionsPalette.getHeight());
				instructionsPalette.setPreferredSize(new Dimension(instructionsPalette.getWidth(), h));
	
				projectPalette.setContinuousPalette(instructionsPalette);
				instructionsPalette.setAbovePalette(projectPalette);	    	
	    	  	add(projectPalette);
		    	add(instructionsPalette);
	    	}
      // Draws a 1 pixel line on the left and right sides only.
      setBorder(
		              new MatteBorder(
		                      0,
		                      1,
		                      0,
		                      1,
		                      Global.LINE_BORDER_COLOR_PALETTE));
	  // The layout is set after the palettes are added; ids other than the two tree ids keep a
	  // plain BorderLayout.
	  setLayout(layout);
   
    }
    public BorderPanelPane getBorderPanelPane()
    {
      return fBorderPanelPane;
    }

    public void setMinimizable(boolean minimizable)
  	{
      getTitlePanel().setMinimizable(minimizable);
    }
    public void setMaximizable(boolean maximizable)
    {
      getTitlePanel().setMaximizable(maximizable);
    }
    public void setClosable(boolean closable)
    {
      getTitlePanel().setClosable(closable);
    }

    /**
     * Minimized wins over maximized. In every other case, visible or hidden, the state is reported
     * as "closed".
     */
    public String getState()
    {
      if (fBorderPanelPane.isMinimized())
        return "minimized";
      if (fBorderPanelPane.isMaximized())
        return "maximized";
      if(!fBorderPanelPane.isBorderPanelVisible())
    	 return "closed";
      if (!fBorderPanelPane.isMinimized() && !fBorderPanelPane.isMaximized())
        return "closed";
      return null;
    }

    public void setMaximized(boolean maximized)
    {
      getBorderPanelPane().setMaximized(maximized);
    }

    public void setMinimized(boolean minimized)
    {
       getBorderPanelPane().setMinimized(minimized);
    }

    public void setState(String newState)
    {
      // Each string acts in one direction only: "minimized" and "maximized" set that state,
      // "closed" makes the panel visible, and other strings do nothing; a null state throws from
      // equals.
      if (newState.equals("minimized"))
        fBorderPanelPane.setMinimized(true);
      if (newState.equals("maximized"))
        fBorderPanelPane.setMaximized(true);
      if (newState.equals("closed"))
    	fBorderPanelPane.setBorderPanelVisible(true);
    }

    
    public void setTitle(String title){
        fBorderPanelPane.setTitle(title);
    }


    public void setImageIcon(ImageIcon imageIcon){
        fBorderPanelPane.setImageIcon(imageIcon);

    }
    public Vector getBorderPanelListener(){
        // Created on first use, so both the add and remove paths can call it freely.
        if(fBorderPanelListeners == null)
          fBorderPanelListeners = new Vector();
        return fBorderPanelListeners;
    }

    public void addBorderPanelListener(BorderPanelListener bpl){
        // Adding the same listener twice has no effect.
        if (!getBorderPanelListener().contains(bpl))
            getBorderPanelListener().add(bpl);
    }

    public void removeBorderPanelListener(BorderPanelListener bpl){
        getBorderPanelListener().remove(bpl);
    }

    private void fireBorderPanelEvent(int type)
    {
      // Listeners are notified from a clone, so one can add or remove listeners while being
      // called; unknown type codes notify nobody.
      Vector borderPanelListeners = (Vector)getBorderPanelListener().clone();
      Enumeration e = borderPanelListeners.elements();
      BorderPanelListener listener = null;
      while(e.hasMoreElements())
        {
            listener = (BorderPanelListener)e.nextElement();
            switch(type){
            case BorderPanelListener.BORDER_PANEL_OPENED:
                listener.borderPanelOpened(this);
                break;
            case BorderPanelListener.BORDER_PANEL_CLOSED:
                listener.borderPanelClosed(this);
                break;
            case BorderPanelListener.BORDER_PANEL_MOVED:
                listener.borderPanelMoved(this);
                break;
            }
        }
    }

	public StandardTreePalettePanel getDiagramsPalette() {
		return diagramsPalette;
	}

	public void setDiagramsPalette(StandardTreePalettePanel palette) {
		diagramsPalette = palette;
	}

	public StandardTreePalettePanel getInstructionsPalette() {
		return instructionsPalette;
	}

	public void setInstructionsPalette(StandardTreePalettePanel palette) {
		instructionsPalette = palette;
	}
	
	public StandardTreePalettePanel getProjectPalette() {
		return projectPalette;
	}

	public void setProjectPalette(StandardTreePalettePanel palette) {
		projectPalette = palette;
	}	

    // Proxy methods
    public JComponent getToolbarPanel()
    {
      return getTitlePanel().getToolbarPanel();
    }
    public void setToolbarPanel( final JComponent toolbarPanel)
    {
      getTitlePanel().setToolbarPanel(toolbarPanel);
    }

    //Size Methods

    public Dimension getPreferredSize()
    {

        // The committed size plus the delta, each clamped at zero. Example: fWidth 200 with a
        // delta of -250 gives width 0. A non-resizable pane falls back to normal layout sizing.
        if( fBorderPanelPane.isResizable() )
        {
          Dimension preferredSize = new Dimension(Math.max(0,fWidth + fTempWidth),
                                                  Math.max(0,fHeight + fTempHeight));
          return preferredSize;
        }
        else
          return super.getPreferredSize();
    }

    public void setResizable(boolean resizable)
	{
      fBorderPanelPane.setResizable(resizable);
	}

    public void setDragable(boolean dragable)
	{
      fBorderPanelPane.setDragable(dragable);
	}

    public void setSize(Dimension dim)
    {
        // While minimized or maximized, the size is only saved for the later restore. Otherwise it
        // is committed, and the fourth ancestor is revalidated; all four ancestors must exist, or
        // getParent returns null here.
        if(fBorderPanelPane.isMinimized() || fBorderPanelPane.isMaximized()){//if minimized or maximized
            fBorderPanelPane.setBorderPanelRestoreSize(dim);
        }else{//if current is  "normalized"
          fWidth = dim.width;
          fHeight = dim.height;
          invalidate();
          // cause revalidation of whole container
          getParent().getParent().getParent().getParent().validate();
        }
    }

    public void setSize(int width,int height)
    {
      setSize(new Dimension(width,height));
    }

    public void setTemporarySize(Dimension dim)
    {
      // Fractional parts are cut by the int casts.
      setTemporarySize((int)dim.getWidth(),(int)dim.getHeight());
    }
    public void setTemporarySize(int width,int height)
    {
      // Replaces the delta rather than adding to it; each drag event passes the full distance from
      // the press point.
      fTempWidth = width;
      fTempHeight = height;
      invalidate();

      // cause revalidation of whole container
      getParent().getParent().getParent().getParent().validate();
    }

    /**
     * Must run at the start of each drag so that deltas left over from an earlier drag do not add
     * up.
     */
    public void startDrag()
    {
      fTempWidth = 0;
      fTempHeight = 0;
    }

    public void endDrag()
    {
      // Folds the delta into the committed size, clamped at zero. Example: fWidth 150 with a delta
      // of +40 gives 190, and both deltas return to zero.
      fWidth = Math.max(0,fWidth + fTempWidth);
      fHeight = Math.max(0,fHeight + fTempHeight);
      fTempWidth = 0;
      fTempHeight = 0;
    }

    public void setVisible(boolean visibility)
    {
      // The whole pane part is shown or hidden, not just this panel, and it can be shown only
      // while the panel is opened.
      fBorderPanelPane.setBorderPanelVisible(visibility && fOpened);
    }

    public void setOpened(boolean opened){
        if(fOpened == opened)
            return;
        // Unmaximizes first so that hiding does not leave the title container filling the pane.
        if(fBorderPanelPane.isMaximized())
            fBorderPanelPane.setMaximized(false);
        fOpened = opened;
        fBorderPanelPane.setBorderPanelVisible(opened);
        int type = opened ?
            BorderPanelListener.BORDER_PANEL_OPENED :
            BorderPanelListener.BORDER_PANEL_CLOSED;

        fireBorderPanelEvent(type);
        // The action fetched under this key is cast to ShowMessageWindowAction, and its selection
        // follows the open state.
        ShowMessageWindowAction action = (ShowMessageWindowAction)Application.getInstance().getActionFactory().getAction("DE.allevel.ad.pdraw.action.ShowMessageWindowAction");
        action.setSelected(opened);
    }

    public boolean isOpened()
    {
        return fOpened;
    }

	public TitlePanel getTitlePanel() {
		return getBorderPanelPane().getTitlePanel();
	}

	public boolean isNewlyCreated() {
		return fNewlyCreated;
	}

	public void setNewlyCreated(boolean b) {
		fNewlyCreated = b;
	}
	public void updatePaletteTreeWidthProps(){
		String id = getBorderPanelPane().getId();
		String property = "";
		if("Diagrams.toolTreePanel".equals(id))
			property = "Diagrams.toolTreePanel.width";
		else if("Project.toolTreePanel".equals(id))
			property = "Project.toolTreePanel.width";
		// The width is saved under a key chosen by the pane id; ids other than the two tree ids
		// use the empty key.
		LogoProperties.instance().setIntProperty(property, getWidth());
	}
	
	
  }


 
  /**
   * Network and diagram view containers exist only for the two info window ids; see the
   * constructor.
   */
  private StandardViewContainerPanel fDiagramsContainerPanel = null;
  private StandardViewContainerPanel fNetViewContainerPanel = null;
  private HideableToolBar fToolBar;
  private TitlePanel fTitlePanel;
  protected BorderPanel fResizablePanel;
  protected JPanel fViewPanel;
  protected JSplitPane fSplitPane;
  protected JPanel fNetViewPanel;
  private boolean fDragable = true;
  /**
   * Hides or shows fToolBar when the panel is dragable, otherwise fSplitterPanel.
   */
  private boolean fBorderPanelVisible = true;
  private JPanel fSplitterPanel;
  /**
   * The recorded edge; null means floating, which getBorderPanelPosition reports as FLOATING.
   */
  private Object fBorderPanelPosition;
  private boolean fResizable = true;
  /**
   * Saved by maximizeBorderPanel so that unmaximizeBorderPanel can put the splitter panel back at
   * the same edge.
   */
  protected Object fBorderPanelPositionBeforeMaximize;
  /**
   * Set from the preferred size when minimizing, or by setBorderPanelRestoreSize;
   * unminimizeBorderPanel does nothing while it is null.
   */
  protected Dimension fBorderPanelSizeBeforeMinimize;
  protected JComponent fBorderPanelToolbar;
  protected boolean fMaximized;
  protected boolean fMinimized;
  /**
   * Title panel on top and BorderPanel in the center; maximizing moves this container to the
   * pane's center.
   */
  public JPanel fTitlePanelContainer;
 
  /**
   * False by default, so a drag moves a ghost window and the resize happens on release.
   */
  protected boolean fContinousLayout = false;
  protected String fTitle;
  private String  id;
	/**
	 * Passed to the action factories' changeContext when this pane becomes selected.
	 */
	private String fControllerID = null;
	public String getControlerID(){return fControllerID;}
	public void setControlerID(String id){fControllerID = id;}
	
	public BorderPanelPane(String id) {
		// Delegates with position "South" and a null id, so the plain view panel branch is taken
		// before the id is assigned.
		this("South", null);
		this.id = id;
	}
  public BorderPanelPane(Object position ,  String id){
    this.id = id;
	// Tree ids and info window ids get their own controller ids; any other id leaves fControllerID
	// null.
	if ("Diagrams.toolTreePanel".equals(id)||
		"Project.toolTreePanel".equals(id)) {
		fControllerID = "active_panel_controller_id_tool_palette";	
    } else if ("Diagrams.Infowindow".equals(id) ||
							 "Project.Infowindow".equals(id)) {
		fControllerID = "active_panel_controller_id_info_window";	
    }
	  
    setLayout(new BorderLayout(0, 0));
    // Registered before any child is added, so componentAdded sees fToolBar arrive and records the
    // edge.
    addContainerListener(this);
    fSplitterPanel = new JPanel(new BorderLayout());
   
    fNorthSplitter = new SplitterPanel(BorderLayout.NORTH);
    fSouthSplitter = new SplitterPanel(BorderLayout.SOUTH);
    fEastSplitter = new SplitterPanel(BorderLayout.EAST);
    fWestSplitter = new SplitterPanel(BorderLayout.WEST);

    fSplitterPanel.add(fNorthSplitter, BorderLayout.NORTH);
    fSplitterPanel.add(fSouthSplitter, BorderLayout.SOUTH);
    fSplitterPanel.add(fWestSplitter, BorderLayout.WEST);
    fSplitterPanel.add(fEastSplitter, BorderLayout.EAST);
    // The BorderPanel is built first, because the title panel's close button reaches it through
    // fResizablePanel.
    fResizablePanel = new BorderPanel(id,this);
    fTitlePanel = new TitlePanel(BorderLayout.NORTH,id);
    
    fTitlePanelContainer = new JPanel(new BorderLayout(4,0));
    fTitlePanelContainer.setBorder(BorderFactory.createMatteBorder(1,0,0,0,Global.LINE_BORDER_COLOR_PALETTE));
    fTitlePanelContainer.setBackground(Global.BACKGROUND_COLOR_TOOLS);

    fTitlePanelContainer.add(fTitlePanel, BorderLayout.NORTH);
    fTitlePanelContainer.add(fResizablePanel);
    fSplitterPanel.add(fTitlePanelContainer);
    int orientation = SwingConstants.HORIZONTAL;
    // The tool bar is horizontal with orientation changes off and holds the splitter panel, so the
    // whole side panel can float while dragable.
    fToolBar = new HideableToolBar(orientation);

    fToolBar.setChangeOrientation(false);
    fToolBar.setAlwaysOnTop(false);
    fToolBar.setFloatingFrameResizable(true);
    fToolBar.setLayout(new BorderLayout());
    fToolBar.add(fSplitterPanel);

    // This add goes through addImpl and componentAdded; the first add also fires a moved event,
    // since no constraint was recorded before.
    add(fToolBar, position);
    // Project.Infowindow gets a vertical split pane with the network view above the diagrams view.
    // Each view has a minimum height of 21 pixels, so its title bar stays visible.
    if("Project.Infowindow".equals(id))
    {
    	fNetViewContainerPanel = new StandardViewContainerPanel("active_panel_controller_id_net_view",Language.getString("dialog.netview.title","Network view"),null);
	    fNetViewContainerPanel.setMinimumSize(new Dimension(fNetViewContainerPanel.getWidth(), 21));    	
    	fNetViewPanel = new JPanel(new BorderLayout());    
    	fNetViewContainerPanel.add(fNetViewPanel);
    	fDiagramsContainerPanel = new StandardViewContainerPanel("active_panel_controller_id_diagram_view",Language.getString("dialog.diagrams.title","Diagrams"),null); 
	    fDiagramsContainerPanel.setMinimumSize(new Dimension(fDiagramsContainerPanel.getWidth(), 21));    	
    	fViewPanel = new JPanel(new BorderLayout());
    	fDiagramsContainerPanel.add(fViewPanel);
    	fSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, fNetViewContainerPanel, fDiagramsContainerPanel);
	    ViewSplitPaneUI splitPaneUI  = new ViewSplitPaneUI();
	    fSplitPane.setUI(splitPaneUI);
	    fSplitPane.setBounds(fSplitPane.getBounds().x,fSplitPane.getBounds().y,fSplitPane.getBounds().width,600);
	    fSplitPane.setOneTouchExpandable(true);
	    // A saved pixel location is used when the property exists; otherwise the divider starts in
	    // the middle, and the default of 0 is never applied.
	    int dividerLocation = LogoProperties.instance().getIntProperty("divider.location.value", 0);
		fSplitPane.setDividerSize(7);
		if (LogoProperties.instance().getProperty("divider.location.value") == null)
			fSplitPane.setDividerLocation(.5);
		else	
			fSplitPane.setDividerLocation(dividerLocation);
		
		fSplitPane.setBorder(BorderFactory.createMatteBorder(1,1,0,0,Global.LINE_BORDER_COLOR_PALETTE));
		
		// store the divider location whenever it changes
		fSplitPane.addPropertyChangeListener(new PropertyChangeListener(){
	        public void propertyChange(PropertyChangeEvent evt) {
	    		// Every divider move is written back to the property, so the next pane starts
	    		// where the user left it.
	    		if (evt.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {        				
	        		LogoProperties.instance().setProperty("divider.location.value",String.valueOf(fSplitPane.getDividerLocation()));
	        	}
	        }
	    });
	    Icon minIcon = Global.getIcon("Minimize.png");
		Icon maxIcon = Global.getIcon("Maximize.png") ;
		
	    // The network view's buttons get split pane icons and listeners. Replacing the listeners
	    // removes the default toggles that TitlePanel installed.
	    JButton netViewMinBtn = fNetViewContainerPanel.getTitlePanel().fMinButton;
	    JButton netViewMaxBtn = fNetViewContainerPanel.getTitlePanel().fMaxButton;
	    netViewMinBtn.setIcon(minIcon);
	    netViewMaxBtn.setIcon(maxIcon);
	    ViewSplitPaneUI.MinimizeTopComponentActionListener minTopComponentActionListener = splitPaneUI.new MinimizeTopComponentActionListener();
	    fNetViewContainerPanel.getTitlePanel().updateBtnActionListener(netViewMinBtn, minTopComponentActionListener);
	    ViewSplitPaneUI.MaxmizeTopComponentActionListener maxTopComponentActionListener = splitPaneUI.new MaxmizeTopComponentActionListener();	    
	    fNetViewContainerPanel.getTitlePanel().updateBtnActionListener(netViewMaxBtn, maxTopComponentActionListener);
	    
	    JButton  diagramEditorMinBtn = fDiagramsContainerPanel.getTitlePanel().getMinButton();
	    JButton  diagramEditorMaxBtn = fDiagramsContainerPanel.getTitlePanel().getMaxButton();
	    
	    diagramEditorMinBtn.setIcon(minIcon);
	    diagramEditorMaxBtn.setIcon(maxIcon);
	    // The diagrams view's min button runs the maximize-top listener and its max button runs
	    // the minimize-top listener; both listeners belong to the same splitPaneUI.
	    fNetViewContainerPanel.getTitlePanel().updateBtnActionListener(diagramEditorMinBtn, maxTopComponentActionListener);
	    fNetViewContainerPanel.getTitlePanel().updateBtnActionListener(diagramEditorMaxBtn, minTopComponentActionListener);
	    
	    add(fSplitPane, BorderLayout.CENTER);
    }
    else if("Diagrams.Infowindow".equals(id)){
    	// Diagrams.Infowindow has a single diagrams container with no split pane.
    	fDiagramsContainerPanel = new StandardViewContainerPanel("active_panel_controller_id_diagram_view",Language.getString("dialog.diagrams.title","Diagrams"),null); 

        fViewPanel = new JPanel(new BorderLayout());

    	fDiagramsContainerPanel.add(fViewPanel);
    	add(fDiagramsContainerPanel, BorderLayout.CENTER);	
		setBorder(BorderFactory.createMatteBorder(1,1,0,0,Global.LINE_BORDER_COLOR_PALETTE));   

    }
    else{
	    fViewPanel = new JPanel(new BorderLayout());
	    add(fViewPanel, BorderLayout.CENTER);
    }
    // setResizable shows the strip facing the center. setDragable(false) then takes the splitter
    // panel out of the tool bar and places it in the pane at the recorded edge.
    setResizable(true);
    setDragable(false);
  }
  public StandardViewContainerPanel getDiagramsStandardView(){
    	return fDiagramsContainerPanel;
  }
  public StandardViewContainerPanel getNetworkStandardView(){
  	return fNetViewContainerPanel;
  }
  public String getId(){
	  return id;
  }
  protected void addImpl(Component comp, Object constraints, int index)
  {
    // A component added with a null constraint is not added at all, so every add into this pane
    // must name a BorderLayout constraint.
    if(comp != null && constraints != null)
    {
      // The constraints are compared by identity; the move event fires only after the tool bar has
      // been re-added under a different constraint.
      boolean borderPanelMoved = comp == fToolBar && getComponent2Constraint().get(fToolBar) != constraints;

      getComponent2Constraint().put(comp, constraints);
      super.addImpl(comp, constraints, index);

      if(borderPanelMoved)
        getBorderPanel().fireBorderPanelEvent(BorderPanelListener.BORDER_PANEL_MOVED);
    }

  }

  
   public void closePanel(){
       // Unmaximizes first so that the layout is restored before the panel is hidden.
       unmaximizeBorderPanel();
       setBorderPanelVisible(false);
   }

  public void componentAdded(ContainerEvent ce)
  {
    Component comp = ce.getChild();
    // When the tool bar or the splitter panel arrives, its recorded constraint becomes the panel
    // position, which also updates the splitter strips.
    if(comp == fToolBar || comp == fSplitterPanel)
    {
      setBorderPanelPosition(getConstraint(comp));
      if (fBorderPanelToolbar != null)
	getTitlePanel().setToolbarPanel(fBorderPanelToolbar);
    }
  }

  public void componentRemoved(ContainerEvent ce)
  {
    // The tool bar leaves when it floats, when setDragable(false) runs and when maximizing clears
    // the pane. A null position hides every strip and the title panel, and the toolbar panel moves
    // into the floating frame when there is one.
    if(ce.getChild() == fToolBar)
    {//floatingBorderPanel
      setBorderPanelPosition(null);
      JComponent toolbarPanel = getTitlePanel().getToolbarPanel();
      if(toolbarPanel != null && fToolBar.getFloatingFrame() != null)
        fToolBar.getFloatingFrame().getContentPane().add(toolbarPanel,BorderLayout.NORTH);
    } 
  }

  public BorderPanel getBorderPanel()
  {
    return fResizablePanel;
  }

  public Object getBorderPanelPosition()
  {
    if(fBorderPanelPosition == null)
      return FLOATING;
    return fBorderPanelPosition;
  }

  protected Hashtable getComponent2Constraint()
  {
    if(fComponent2Constraint == null)
      fComponent2Constraint = new Hashtable();
    return fComponent2Constraint;
  }

  public Object getConstraint(Component comp)
  {
    return getComponent2Constraint().get(comp);
  }

  public String getTitle()
  {
    return fTitle;
  }
  public JPanel getViewPanel()
  {
    return fViewPanel;
  }
  public JPanel getNetViewPanel(){
	  return fNetViewPanel;
  }

  public boolean isBorderPanelVisible()
  {
    return fBorderPanelVisible;
  }

  public boolean isContinousLayout()
  {
    return fContinousLayout;
  }

  public boolean isDragable()
  {
    return fDragable;
  }

  public boolean isMaximized()
  {
    return fMaximized;
  }

  public boolean isMinimized()
  {
    return fMinimized;
  }

  public boolean isResizable()
  {
    return fResizable;
  }

  protected void maximizeBorderPanel()
  {
    // The edge is read before removeAll, which would clear it through componentRemoved while the
    // tool bar is a child.
    fBorderPanelPositionBeforeMaximize = getBorderPanelPosition();

    // Removing everything and centering the title container hides the central view, so the side
    // panel fills the pane.
    removeAll();
    add(fTitlePanelContainer, BorderLayout.CENTER);
    String iconButtonToolTip = UIManager.getString("InternalFrame.iconButtonToolTip");
    String restoreButtonToolTip = UIManager.getString("InternalFrame.restoreButtonToolTip");

    // While maximized, the max button shows the restore icon and the min button the iconify icon.
    fTitlePanel.fMaxButton.setIcon(fTitlePanel.getMinimizeIcon());
    fTitlePanel.fMinButton.setIcon(fTitlePanel.getIconifyIcon());
    fTitlePanel.fMaxButton.setToolTipText(restoreButtonToolTip);
    fTitlePanel.fMinButton.setToolTipText(iconButtonToolTip);
    fTitlePanel.setVisible(true);
    fMaximized = true;
    validate();
  }

  protected void minimizeBorderPanel()
  {
    // Unmaximizes first, so the preferred size saved next is the normal one.
    setMaximized(false);
    fBorderPanelSizeBeforeMinimize = fResizablePanel.getPreferredSize();
    // fMinimized is still false at this point because setMinimized sets it only afterwards, so
    // setSize commits 0 by 0 instead of saving it as the restore size.
    fResizablePanel.setSize(new Dimension(0,0));
    String restoreButtonToolTip = UIManager.getString("InternalFrame.restoreButtonToolTip");
    String maxButtonToolTip = UIManager.getString("InternalFrame.maxButtonToolTip");

    fTitlePanel.fMinButton.setIcon(fTitlePanel.getMinimizeIcon());
    fTitlePanel.fMaxButton.setIcon(fTitlePanel.getMaximizeIcon());
    fTitlePanel.fMinButton.setToolTipText(restoreButtonToolTip);
    fTitlePanel.fMaxButton.setToolTipText(maxButtonToolTip);
    // With the BorderPanel removed, only the title panel stays, centered and vertical through
    // setTitlePosition(EAST).
    fTitlePanelContainer.remove(fResizablePanel);

    // The east strip shows the default cursor while minimized; mouseDragged and mouseReleased
    // already ignore drags in that state.
    fEastSplitter.setCursor(Cursor.getDefaultCursor());
    fTitlePanelContainer.add(fTitlePanel, BorderLayout.CENTER);
    fTitlePanel.setTitlePosition(BorderLayout.EAST);
    fResizablePanel.invalidate();
    validate();
  }
	public void setBorderPanelPosition (Object constraint)
	{
      fBorderPanelPosition = constraint;
      setSplitterVisible(constraint);
    }

	public void setBorderPanelVisible (boolean newBorderPanelVisible)
	{
      // Repeating the current value returns early and changes nothing.
      if(fBorderPanelVisible == newBorderPanelVisible)
        return;
          fBorderPanelVisible = newBorderPanelVisible;
		if (isDragable())
      {
        fToolBar.setVisible(newBorderPanelVisible);
      }
    else {
            fSplitterPanel.setVisible(newBorderPanelVisible);
         }
        
    }
	public void setContinousLayout (boolean newFContinousLayout)
	{
      fContinousLayout = newFContinousLayout;
    }

	public void setDragable (boolean newDragable)
	{
      if(fDragable == newDragable)
          return;
	    // The position is read first, because removing the tool bar below resets it to null
	    // through componentRemoved.
	    Object borderPanelPosition = getBorderPanelPosition();
	    fDragable = newDragable;
      if (newDragable)
      {
        // When dragable, the tool bar takes the recorded edge and the splitter panel moves inside
        // it.
        add(fToolBar, borderPanelPosition);
        remove(fSplitterPanel);
        fToolBar.add(fSplitterPanel);
      }
      else
      {
          remove(fToolBar);
          add(fSplitterPanel, borderPanelPosition);
      }

	    invalidate();
	    revalidate();
	 }

	public void setMaximized (boolean newMaximized)
	{
    	// Repeating the current state does nothing; otherwise one of the two helper methods runs.
    	if(isMaximized() == newMaximized)
    		return;
      if (newMaximized)
  		maximizeBorderPanel();
      else  
    	    unmaximizeBorderPanel();
    }

	public void setMinimized (boolean newMinimized)
	{
      if(isMinimized() == newMinimized)
          return;
      // A maximized panel is restored first, so the two states never hold at once.
      if (isMaximized())
		setMaximized(false);
	  
	  if (newMinimized)
		  minimizeBorderPanel();
	  else
		unminimizeBorderPanel();
      // The flag is set last. This lets minimizeBorderPanel commit its zero size;
      // unminimizeBorderPanel clears the flag itself earlier, and even when it returns early the
      // flag still ends up false.
      fMinimized = newMinimized;
    }

	public void setResizable (boolean newResizeable)
	{
      fResizable = newResizeable;
      setSplitterVisible(getBorderPanelPosition());
    }

    public void setFloatingBorderPanelAutoResized(boolean autoResized)
    {
      fToolBar.setFloatingFrameAutoResized(autoResized);
    }

    protected void setSplitterVisible (Object constraint)
	{
      // A non-resizable or floating panel is treated as CENTER, which hides all four strips and
      // the title panel.
      if(!fResizable || constraint == null)
        constraint = BorderLayout.CENTER;

      // Each strip is shown only when it faces the center. Example: a panel at WEST shows only the
      // east strip.
      fNorthSplitter.setVisible(constraint.equals(BorderLayout.SOUTH));
      fEastSplitter.setVisible(constraint.equals(BorderLayout.WEST));
      fWestSplitter.setVisible(constraint.equals(BorderLayout.EAST));
      fSouthSplitter.setVisible(constraint.equals(BorderLayout.NORTH));
      // The title panel also returns to the top of its container in horizontal form, undoing a
      // minimized layout.
      fTitlePanelContainer.add(fTitlePanel, BorderLayout.NORTH);
      fTitlePanel.setTitlePosition(BorderLayout.NORTH);
      fTitlePanel.setVisible(!constraint.equals(BorderLayout.CENTER));
    }

	public void setTitle (String newTitle)
	{
        fTitle = newTitle;
        fTitlePanel.setTitle(newTitle);
        // The floating tool bar also shows the title, for use in its floating frame.
        fToolBar.setTitle(newTitle);
    }

    public void setImageIcon(ImageIcon imageIcon){
        fTitlePanel.setImageIcon(imageIcon);
        fToolBar.setImageIcon(imageIcon);
    }

	public void unmaximizeBorderPanel ()
	{
      if(!isMaximized())
        return;

      // The title container goes back into the splitter panel, which is re-added directly at the
      // saved edge; the tool bar is not re-added.
      fSplitterPanel.add(fTitlePanelContainer, BorderLayout.CENTER);
      removeAll();
      add(fSplitterPanel, fBorderPanelPositionBeforeMaximize);
      // fSplitPane exists only for "Project.Infowindow", and fDiagramsContainerPanel only for the
      // info window ids. Otherwise the plain view panel is the central view.
      if (fSplitPane != null)
        add(fSplitPane,BorderLayout.CENTER);
      else if (fDiagramsContainerPanel != null)
        add(fDiagramsContainerPanel,BorderLayout.CENTER);
      else
        add(fViewPanel,BorderLayout.CENTER);
      String maxButtonToolTip = UIManager.getString("InternalFrame.maxButtonToolTip");
      // Only the max button needs resetting; maximizing already gave the min button its iconify
      // icon.
      fTitlePanel.fMaxButton.setIcon(fTitlePanel.getMaximizeIcon());
      fTitlePanel.fMaxButton.setToolTipText(maxButtonToolTip);
      fMaximized = false;
      validate();
      repaint();
    }

	/**
	 * Tracks whether this pane is the highlighted controller; setSelected acts only when the
	 * requested state differs.
	 */
	protected boolean isSelected = false;
	/**
	 * On selection this pane is highlighted, the previous active panel is deselected, and this
	 * pane is registered as active. The net editor's action context and the active view's context
	 * are switched, the latter unless a simulation or online test tool is running, and both trees
	 * repaint. Deselection only recolors the title.
	 */
	public void setSelected(boolean selected)
	{
		if (selected && selected != isSelected)
		{
			isSelected = selected;
			fTitlePanel.updateBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE_ACTIVE);
			ActivePanelController activePanel = Application.getInstance().getActiveApplicationSurface().getWindowManager().getActivePanel();
			if (activePanel != null)
				activePanel.setSelected(false);
			
			Application.getInstance().getActiveApplicationSurface().getWindowManager().setActivePanel(this);
			// The net editor may be absent, so its context changes only when it exists.
			if(NetworkProject.getInstance().getNetEditor() != null){
				NetworkProject.getInstance().getNetEditor().getActionManager().getActionFactory().changeContext(getControlerID());
			}
			   
			View view = Application.getInstance().getMdiManager().getActiveTopLevelView();
			 if (view != null && view.getEditor() instanceof LogoComfort) {
		        	// keep the context while simulating or online testing
		        if(!(((LogoComfort) view.getEditor()).tool() instanceof SimulationTool) &&
		          !(((LogoComfort) view.getEditor()).tool() instanceof OnlineTestTool))
		        	view.getEditor().getActionManager().getActionFactory().changeContext(getControlerID());
		        }
		
			
			Util.activeBlockTreePanel();
			NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree().repaint();
			NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree().repaint();
		}else if(!selected && selected != isSelected)
		{
			isSelected =  selected;
			fTitlePanel.updateBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE);
		}
	}
	/**
	 * Lets BorderPanel.setSize save a requested size while the pane is minimized or maximized.
	 */
	public void setBorderPanelRestoreSize(Dimension d){
		fBorderPanelSizeBeforeMinimize = d;
	}
	public void unminimizeBorderPanel()
	{
      // Without a saved size this returns early, leaving the layout minimized; setMinimized still
      // clears the flag afterwards.
      if(fBorderPanelSizeBeforeMinimize == null)
        return;

      fTitlePanel.setTitlePosition(BorderLayout.NORTH);
      fTitlePanelContainer.add(fTitlePanel, BorderLayout.NORTH);
      fTitlePanelContainer.add(fResizablePanel);
      fEastSplitter.loadCursor();
      String iconButtonToolTip = UIManager.getString("InternalFrame.iconButtonToolTip");
      // Cleared before setSize so that the saved size is committed to fWidth and fHeight rather
      // than saved again. Example: a panel minimized at a preferred size of 220 by 400 comes back
      // at 220 by 400.
      fMinimized = false;
      fResizablePanel.setSize(fBorderPanelSizeBeforeMinimize);

      // Only the min button's icon changes here; minimizing left the max button with its maximize
      // icon.
      fTitlePanel.fMinButton.setIcon(fTitlePanel.getIconifyIcon());

      fTitlePanel.fMinButton.setToolTipText(iconButtonToolTip);
      fResizablePanel.invalidate();
      validate();
	}
	
	public TitlePanel getTitlePanel() {
		return fTitlePanel;
	}
    /**
     * Does nothing when no tool bar exists.
     */
    public void setFloatingBorderPanelAlwaysOnTop(boolean alwaysOnTop)
    {
      if (fToolBar != null)
      {
        fToolBar.setAlwaysOnTop(alwaysOnTop);
      }
    }
/**
 * Hosts a central view under its own TitlePanel, whose id is the title text. It is also an
 * ActivePanelController, so clicking it takes the active role from other panels.
 */
public class StandardViewContainerPanel extends JPanel implements ActivePanelController{
	protected TitlePanel fViewTitlePanel = null;
	protected RolloverButtonToolBar fActionToolBar = null;
	protected boolean isSelected =  false;
	private String fControllerID = null;
	public StandardViewContainerPanel(String controllerID,String title,javax.swing.ImageIcon imageIcon)
	{
		fControllerID = controllerID;
	    setLayout(new BorderLayout());
	    fViewTitlePanel = new TitlePanel(BorderLayout.NORTH,title) ;
	    fViewTitlePanel.setTitle(title);
	    fViewTitlePanel.setClosable(false);
	    // The pane's id is assigned at the start of its constructor, before these panels are
	    // built, so this test sees it. Only the Project.Infowindow views keep their min and max
	    // buttons.
	    if(!"Project.Infowindow".equals(BorderPanelPane.this.getId())){
		    fViewTitlePanel.setMaximizable(false);
		    fViewTitlePanel.setMinimizable(false);
	    }
	    add(fViewTitlePanel, BorderLayout.NORTH);
	   
	}
	public void setActionToolBar(RolloverButtonToolBar palette){
		// Passing the current tool bar again does nothing; a different one replaces the old one at
		// SOUTH of the title panel.
		if(fActionToolBar != null){
			if(palette == fActionToolBar)
				return;
			fViewTitlePanel.remove(fActionToolBar);
			
		}
		fActionToolBar = palette;
		fActionToolBar.setBorder(
	              BorderFactory.createMatteBorder(
	                      0,
	                      0,
	                      1,
	                      0,
	                      Global.LINE_BORDER_COLOR_PALETTE));
		
		// This border replaces the matte border set just above, leaving a 1 pixel empty gap at the
		// top and left.
		fActionToolBar.setBorder(BorderFactory.createEmptyBorder(1,1,0,0));
		fViewTitlePanel.add(fActionToolBar,BorderLayout.SOUTH );
	}
	public void removeActionToolBar(){
		// Safe to call when no tool bar is set.
		if(fActionToolBar==null){
	    	return;
	    }
		fViewTitlePanel.remove(fActionToolBar);
		fActionToolBar = null;
	}
	/**
	 * Works like the pane's setSelected, and also tells the network drawing view whether the
	 * network view itself holds focus: true for the network container, false for any other.
	 */
	public void setSelected(boolean selected)
	{
		if (selected && selected != isSelected)
		{
			isSelected = selected;
			fViewTitlePanel.updateBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE_ACTIVE);
			
			ActivePanelController activePanel = Application.getInstance().getActiveApplicationSurface().getWindowManager().getActivePanel();
			if (activePanel != null)
				activePanel.setSelected(false);
			Application.getInstance().getActiveApplicationSurface().getWindowManager().setActivePanel(this);
			
			if(NetworkProject.getInstance().getNetEditor() != null){
				if(this == fNetViewContainerPanel)
					((LogoDrawingViewNet)NetworkProject.getInstance().getNetEditor().getView()).changeSelectedFiguresStatusOnFocus(true);
				else
					((LogoDrawingViewNet)NetworkProject.getInstance().getNetEditor().getView()).changeSelectedFiguresStatusOnFocus(false);
			}
			
			if(NetworkProject.getInstance().getNetEditor() != null){
				NetworkProject.getInstance().getNetEditor().getActionManager().getActionFactory().changeContext(getControlerID());
			}
			   
			View view = Application.getInstance().getMdiManager().getActiveTopLevelView();
			 if (view != null && view.getEditor() instanceof LogoComfort) {
		        	// keep the context while simulating or online testing
		        if(!(((LogoComfort) view.getEditor()).tool() instanceof SimulationTool) &&
		          !(((LogoComfort) view.getEditor()).tool() instanceof OnlineTestTool))
		        	view.getEditor().getActionManager().getActionFactory().changeContext(getControlerID());
		        }
		
			
			Util.activeBlockTreePanel();
			NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree().repaint();
			NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree().repaint();
			
		}else if(!selected && selected != isSelected)
		{
			isSelected =  selected;
			fViewTitlePanel.updateBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE);
			// Deselecting the network view also turns off the figure focus status, if a net editor
			// exists.
			if(this == fNetViewContainerPanel && NetworkProject.getInstance().getNetEditor() != null)
				((LogoDrawingViewNet)NetworkProject.getInstance().getNetEditor().getView()).changeSelectedFiguresStatusOnFocus(false);
		}
	}
	public String getControlerID(){return fControllerID;}
	public void setControlerID(String id){fControllerID = id;}
	
	public boolean isSelected(){return isSelected;}
	public TitlePanel getTitlePanel(){
		return fViewTitlePanel;
	}
}
public boolean isSelected(){
	return isSelected;
}

/**
 * Callbacks for BorderPanel.fireBorderPanelEvent; the three int codes choose which method is
 * called.
 */
public interface BorderPanelListener extends EventListener
{
  int BORDER_PANEL_OPENED = 1;
  int BORDER_PANEL_CLOSED = 2;
  int BORDER_PANEL_MOVED = 3;

  void borderPanelClosed(BorderPanel panel);

  void borderPanelOpened(BorderPanel panel);

  void borderPanelMoved(BorderPanel panel);
}

}
