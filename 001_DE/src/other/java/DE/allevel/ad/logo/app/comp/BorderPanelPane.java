/*
 * Hosts a side panel docked at one edge of a BorderLayout and a view panel in the center, and lets
 * the side panel be dragged off as a floating toolbar, resized with a splitter, maximized,
 * minimized and closed. The side panel's parts nest inside each other: the BorderPanel and the
 * TitlePanel sit in fTitlePanelContainer, which sits in fSplitterPanel with four SplitterPanels
 * around it. When dragable, fSplitterPanel is inside a HideableToolBar that is added to this pane.
 * Otherwise fSplitterPanel is added to the pane directly. addImpl records each child's constraint,
 * and the container listener reads it back to set the docked position, the visible splitter and
 * the title layout. Splitter drags build up a temporary offset in the BorderPanel, and that offset
 * becomes its stored preferred size when the drag ends.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;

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
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * The pane listens to its own container events. Adding or removing the toolbar or the splitter
 * panel updates the stored position, the visible splitter and the title layout.
 */
public class BorderPanelPane extends JPanel implements  ContainerListener{
    
    //////////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    public static final Object FLOATING = "floating";
    
    public static final Color BORDER_TITLE_COLOR = Color.blue;
    
    public static final Color DIVIDER_COLOR = Color.darkGray;
    /**
     * Every SplitterPanel returns this as its preferred size, so a visible divider is 5 pixels
     * thick across the edge it sits on.
     */
    public static final Dimension MINIMAL_DIVIDER_DIMENSION = new Dimension(5,5);
    /**
     * A single border instance is shared by all four splitters.
     */
    public static final Border DIVIDER_BORDER = new BevelBorder(BevelBorder.RAISED);
    
    //////////////////////////////////////////////////////////////////////////////
    // MEMBERS
    /** Dragable or fixed? **/
    private boolean fDragable = true;
    /** Is the border panel visible*/
    private boolean fBorderPanelVisible = true;
    /** This panel contains the splitter and the titlepanelcontainer*/
    private JPanel fSplitterPanel;
    /** Position of the border panel (one of the java.awt.BorderLayout constants)*/
    private Object fBorderPanelPosition;
    /** Resizable or fixed size?*/
    private boolean fResizable = true;
    /** Position of the border panel before it went into maximized state */
    protected Object fBorderPanelPositionBeforeMaximize;
    /** Size of the border panel before it went into minimized state */
    protected Dimension fBorderPanelSizeBeforeMinimize;
    /** container for optional toolbar*/
    protected JComponent fBorderPanelToolbar;
    /**is the border panel maximized?*/
    protected boolean fMaximized;
    /**is the border panel minimized?*/
    protected boolean fMinimized;
    /*panel with titlepanel and borderpanel*/
    public JPanel fTitlePanelContainer;
    
    //Splitter panes
    private SplitterPanel fNorthSplitter;
    private SplitterPanel fSouthSplitter;
    private SplitterPanel fWestSplitter;
    private SplitterPanel fEastSplitter;
    
    /**
     * Maps each child added with a non-null constraint to that constraint. It is created lazily,
     * and adding the same component again overwrites its entry.
     */
    private Hashtable fComponent2Constraint;  
    private HideableToolBar fToolBar;
    private TitlePanel fTitlePanel;
    /**
     * The panel whose preferred size the splitters change. Side-panel content goes in here, not
     * into this pane.
     */
    protected BorderPanel fResizablePanel;
    //when true the border panel is resized while the splitter is dragged
    protected boolean fContinousLayout = false;
    //panel on which the actual content is placed
    protected JPanel fViewPanel;
    //title of the border panel
    protected String fTitle;

    /////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    public BorderPanelPane() {
        // "South" equals BorderLayout.SOUTH, so by default the side panel docks below the view
        // panel.
        this("South");
    }
    
    /**
     * The position must be non-null, because equals is called on it. It must be a BorderLayout
     * edge constraint.
     */
    public BorderPanelPane(Object position) {
        super();
        super.setLayout(new BorderLayout());
        // The listener is registered before the toolbar is added, so the add at the end of
        // construction reaches componentAdded and sets the position and splitter from it.
        addContainerListener(this);
        fSplitterPanel = new JPanel(new BorderLayout());
        
        fNorthSplitter = new SplitterPanel("North");
        fSouthSplitter = new SplitterPanel("South");
        fEastSplitter = new SplitterPanel("East");
        fWestSplitter = new SplitterPanel("West");
        
        // Each splitter gets its own edge of fSplitterPanel. setSplitterVisible later shows only
        // the one that faces the view panel.
        fSplitterPanel.add(fNorthSplitter, SplitterPanel.NORTH_EDGE);
        fSplitterPanel.add(fSouthSplitter, SplitterPanel.SOUTH_EDGE);
        fSplitterPanel.add(fWestSplitter, SplitterPanel.WEST_EDGE);
        fSplitterPanel.add(fEastSplitter, SplitterPanel.EAST_EDGE);
        
        fResizablePanel = new BorderPanel(this);
        // The title panel starts above the content. setSplitterVisible moves it to the WEST slot
        // for East or West docking.
        fTitlePanel = new TitlePanel("North");
        
        fTitlePanelContainer = new JPanel(new BorderLayout());
        fTitlePanelContainer.add(fTitlePanel, BorderLayout.NORTH);
        fTitlePanelContainer.add(fResizablePanel);

        fSplitterPanel.add(fTitlePanelContainer);
        
        // An East or West position gives a vertical toolbar; any other position gives a horizontal
        // one. For example, "West" yields VERTICAL.
        int orientation = BasicToolBarUI.HORIZONTAL;
        if(position.equals(BorderLayout.EAST) || position.equals(BorderLayout.WEST))
            orientation=BasicToolBarUI.VERTICAL;
        fToolBar = new HideableToolBar(orientation);
        // The toolbar keeps this orientation even when it is dragged to another edge, and its
        // floating frame can be resized and is not kept on top.
        fToolBar.setChangeOrientation(false);
        fToolBar.setAlwaysOnTop(false);
        fToolBar.setFloatingFrameResizable(true);
        
        fToolBar.setLayout(new BorderLayout());
        fToolBar.add(fSplitterPanel);
        
        // addImpl stores the position, and componentAdded then applies it. The toolbar had no
        // earlier constraint, so a MOVED event is also fired, but at this point there are no
        // listeners yet.
        add(fToolBar, position);
        
        fViewPanel = new JPanel(new BorderLayout());
        
        add(fViewPanel, BorderLayout.CENTER);
        
        // setResizable re-runs setSplitterVisible. setDragable(true) returns at once, because
        // fDragable already starts as true.
        setResizable(true);
        setDragable(true);
    }
    
   
    
    //////////////////////////////////////////////////////////////////////////////
    // METHODS
    /** Components added without constraints are ignored. */
    protected void addImpl(Component comp, Object constraints, int index) {
        // add(comp) without a constraint does nothing at all. Content belongs in getViewPanel() or
        // getBorderPanel().
        if(constraints == null)
            return;
        // Evaluated before the put, so the old constraint is read. The comparison is by reference:
        // re-adding the toolbar at "East" after "South" counts as a move.
        boolean borderPanelMoved = (comp == fToolBar) &&
            (getComponent2Constraint().get(fToolBar) != constraints);
        getComponent2Constraint().put(comp, constraints);
        super.addImpl(comp, constraints, index);
        // The event fires only after super.addImpl, so listeners see the toolbar already at its
        // new edge.
        if(borderPanelMoved)
            getBorderPanel().fireBorderPanelEvent(BorderPanelListener.BORDER_PANEL_MOVED);
    }
    
    /**
     * Closes the border panel.
     */
    public void closePanel() {
        // Unmaximizes first, so the toolbar or splitter panel is back at its docked edge before it
        // is hidden. Unlike BorderPanel.setOpened, this fires no event and leaves the opened flag
        // unchanged.
        unmaximizeBorderPanel();
        setBorderPanelVisible(false);
    }
    
    /**
     * Only the toolbar or the splitter panel matters here. addImpl has already stored its
     * constraint, so getConstraint returns the new edge.
     */
    public void componentAdded(ContainerEvent ce) {
        Component comp = ce.getChild();
        if(comp == fToolBar || comp == fSplitterPanel) {
            setBorderPanelPosition(getConstraint(comp));
            // Re-attaches a toolbar panel held in fBorderPanelToolbar, if one has been set, to the
            // title bar after each re-dock.
            if(fBorderPanelToolbar != null)
                getTitlePanel().setToolbarPanel(fBorderPanelToolbar);
        }
        
    }
    
    /**
     * The toolbar leaves the pane when it floats, when setDragable(false) runs, or during
     * removeAll in maximize. The position is then cleared, so getBorderPanelPosition reports
     * FLOATING, and the splitters and title panel are hidden.
     */
    public void componentRemoved(ContainerEvent ce) {
        if(ce.getChild() == fToolBar) {
            setBorderPanelPosition(null);
            //When the toolbar is floating, its toolbar panel is moved
            //into the floating frame
            JComponent toolbarPanel = getTitlePanel().getToolbarPanel();
            // Runs only when the toolbar has a floating frame; the title panel's toolbar panel
            // then goes to the top of that frame's content pane.
            if(toolbarPanel != null && fToolBar.getFloatingFrame() != null) {
                fToolBar.getFloatingFrame().getContentPane().add(toolbarPanel, BorderLayout.NORTH);
            }
        }
    }
    
    public BorderPanel getBorderPanel() {
        return fResizablePanel;
    }
    
    /**
     * A null stored position means the toolbar is not docked in this pane, and that state is
     * reported as FLOATING.
     */
    public Object getBorderPanelPosition() {
        if(fBorderPanelPosition == null)
            return FLOATING;
        return fBorderPanelPosition;
    }
    
    protected Hashtable getComponent2Constraint() {
        if(fComponent2Constraint == null)
            fComponent2Constraint = new Hashtable();
        return fComponent2Constraint;
    }
    
    public Object getConstraint(Component comp) {
        return getComponent2Constraint().get(comp);
    }
    
    public String getTitle(){
        return fTitle;
    }

    public JPanel getViewPanel() {
        return fViewPanel;
    }
    
    public boolean isBorderPanelVisible() {
        return fBorderPanelVisible;
    }
    
    public boolean isContinousLayout() {
        return fContinousLayout;
    }
    
    public boolean isDragable() {
        return fDragable;
    }
    
    public boolean isMaximized() {
        return fMaximized;
    }
    
    public boolean isMinimized() {
        return fMinimized;
    }
    
    public boolean isResizable() {
        return fResizable;
    }
    
    protected void maximizeBorderPanel(){
        // The position is saved first, because removeAll fires componentRemoved and that clears
        // fBorderPanelPosition. unmaximizeBorderPanel re-adds at this saved value.
        fBorderPanelPositionBeforeMaximize = getBorderPanelPosition();
        // Takes out both the docked toolbar or splitter panel and the view panel.
        removeAll();
        
        // Adding the title container here takes it out of fSplitterPanel, since a component has
        // only one parent. The side panel then fills the whole pane.
        add(fTitlePanelContainer, BorderLayout.CENTER);
        String iconButtonToolTip = UIManager.getString("InternalFrame.iconButtonToolTip");
        String restoreButtonToolTip = UIManager.getString("InternalFrame.restoreButtonToolTip");
        
        // While maximized, the max button shows the restore-style icon and the min button shows
        // the iconify icon.
        fTitlePanel.fMaxButton.setIcon(fTitlePanel.getMinimizeIcon());
        fTitlePanel.fMinButton.setIcon(fTitlePanel.getIconifyIcon());
        
        fTitlePanel.fMaxButton.setToolTipText(restoreButtonToolTip);
        fTitlePanel.fMinButton.setToolTipText(iconButtonToolTip);
        
        // This is needed because componentRemoved during removeAll ran setSplitterVisible(null),
        // which hid the title panel.
        fTitlePanel.setVisible(true);
        fMaximized = true;
        validate();
    }
    
    /**
     * fMinimized is still false here; setMinimized sets it only after this returns. That is why
     * BorderPanel.setSize below writes zero straight into fWidth and fHeight instead of storing a
     * restore size.
     */
    protected void minimizeBorderPanel() {
        setMaximized(false);
        // When resizable, this is fWidth plus fTempWidth by fHeight plus fTempHeight, clamped at
        // 0. unminimizeBorderPanel restores this value.
        fBorderPanelSizeBeforeMinimize = fResizablePanel.getPreferredSize();
        fResizablePanel.setSize(new Dimension(0,0));
        String restoreButtonToolTip = UIManager.getString("InternalFrame.restoreButtonToolTip");
        String maxButtonToolTip = UIManager.getString("InternalFrame.maxButtonToolTip");
        // While minimized, the min button shows the restore-style icon, and the max button goes
        // back to plain maximize.
        fTitlePanel.fMinButton.setIcon(fTitlePanel.getMinimizeIcon());
        fTitlePanel.fMaxButton.setIcon(fTitlePanel.getMaximizeIcon());
        fTitlePanel.fMinButton.setToolTipText(restoreButtonToolTip);
        fTitlePanel.fMaxButton.setToolTipText(maxButtonToolTip);
        fResizablePanel.invalidate();
        validate();
    }
    
    /**
     * Null means floating. The splitters and title orientation are updated to match the new edge.
     */
    public void setBorderPanelPosition(Object constraint) {
        fBorderPanelPosition = constraint;
        setSplitterVisible(constraint);
    }
     
    /**
     * Does nothing when the value is unchanged. It hides whichever component currently sits in the
     * pane: the toolbar when dragable, otherwise the bare splitter panel.
     */
    public void setBorderPanelVisible(boolean newBorderPanelVisible) {
        if(fBorderPanelVisible == newBorderPanelVisible)
            return;
        fBorderPanelVisible = newBorderPanelVisible;
        if(isDragable())
            fToolBar.setVisible(newBorderPanelVisible);
        else fSplitterPanel.setVisible(newBorderPanelVisible);
    }
      
    public void setContinousLayout(boolean newFContinousLayout) {
        fContinousLayout = newFContinousLayout;
    }
    
    /**
     * Swaps the toolbar wrapper for the bare splitter panel, or the reverse, at the same edge.
     */
    public void setDragable(boolean newDragable) {
        if(fDragable==newDragable)
            return;
        // Read before any add or remove, because removing the toolbar fires componentRemoved and
        // that clears the stored position.
        Object borderPanelPosition = getBorderPanelPosition();
        fDragable = newDragable;
        if(newDragable){
            // The toolbar is added first, so componentAdded restores the position. Then the
            // splitter panel is taken out of the pane and put back inside the toolbar.
            add(fToolBar, borderPanelPosition);
            remove(fSplitterPanel);
            fToolBar.add(fSplitterPanel);
        }
        else {
            // Removing the toolbar clears the position. Adding fSplitterPanel then takes it out of
            // the toolbar and, through componentAdded, re-applies the saved edge.
            remove(fToolBar);
            add(fSplitterPanel, borderPanelPosition);
        }
        // The component tree changed, so the layout is invalidated and a new layout pass is
        // queued.
        invalidate();
        revalidate();
    }
    
    /**
     * Does nothing when the state is unchanged; otherwise it delegates to maximizeBorderPanel or
     * unmaximizeBorderPanel.
     */
    public void setMaximized(boolean newMaximized) {
        if(isMaximized() == newMaximized) return;
        if(newMaximized)
            maximizeBorderPanel();
        else unmaximizeBorderPanel();
    }
    
    /**
     * Maximize and minimize exclude each other: minimizing or restoring first leaves the maximized
     * state.
     */
    public void setMinimized(boolean newMinimized) {
        if(isMinimized() == newMinimized) return;
        if(isMaximized())
            setMaximized(false);
        if(newMinimized)
            minimizeBorderPanel();
        else unminimizeBorderPanel();
        // Set last on purpose. minimizeBorderPanel relies on the flag still being false, so that
        // BorderPanel.setSize applies zero directly instead of saving it as a restore size.
        fMinimized = newMinimized;
    }
    
    /**
     * When false, setSplitterVisible treats the position as CENTER, so all splitters and the title
     * panel are hidden, and BorderPanel falls back to its layout's preferred size.
     */
    public void setResizable(boolean newResizeable) {
        fResizable = newResizeable;
        setSplitterVisible(getBorderPanelPosition());
    }
    
    public void setFloatingBorderPanelAutoResized(boolean autoResized) {
        fToolBar.setFloatingFrameAutoResized(autoResized);
    }
    
    /** Sets whether the floating border panel stays on top of other windows. */
    public void setFloatingBorderPanelAlwaysOnTop(boolean alwaysOnTop) {
        if(fToolBar != null)
            fToolBar.setAlwaysOnTop(alwaysOnTop);
    }
    
    /**
     * A floating or non-resizable panel is treated as CENTER, which makes every splitter and the
     * title bar invisible. For "West", only the east splitter shows and the title moves to the
     * container's WEST slot.
     */
    protected void setSplitterVisible(Object constraint) {
        if(!fResizable || constraint == null)
            constraint = BorderLayout.CENTER;
        //the splitter is shown on the side facing the view panel
        fNorthSplitter.setVisible(constraint.equals(SplitterPanel.SOUTH_EDGE));
        fEastSplitter.setVisible(constraint.equals(SplitterPanel.WEST_EDGE));
        fWestSplitter.setVisible(constraint.equals(SplitterPanel.EAST_EDGE));
        fSouthSplitter.setVisible(constraint.equals(SplitterPanel.NORTH_EDGE));
        // For side docking, the title bar runs vertically down the left of the content, which
        // saves horizontal space.
        if(constraint.equals(SplitterPanel.WEST_EDGE) || constraint.equals(SplitterPanel.EAST_EDGE)) {
            fTitlePanelContainer.add(fTitlePanel, BorderLayout.WEST);
            fTitlePanel.setTitlePosition(BorderLayout.WEST);
        }
        else {
            fTitlePanelContainer.add(fTitlePanel, BorderLayout.NORTH);
            fTitlePanel.setTitlePosition(BorderLayout.NORTH);
        }
        // The title bar is shown only when the panel is docked at an edge and resizable.
        fTitlePanel.setVisible(!constraint.equals(BorderLayout.CENTER));
    }

    /**
     * The title goes to both the in-pane title bar and the toolbar.
     */
    public void setTitle(String newTitle) {
        fTitle = newTitle;
        fTitlePanel.setTitle(newTitle);
        fToolBar.setTitle(newTitle);
    }
    
    public void setImageIcon(ImageIcon imageIcon) {
        fTitlePanel.setImageIcon(imageIcon);
        fToolBar.setImageIcon(imageIcon);
    }

    /**
     * Rebuilds the normal nesting: title container into the splitter panel, splitter panel into
     * the toolbar if dragable, then that wrapper back into this pane at the saved edge.
     */
    public void unmaximizeBorderPanel() {
        if(!isMaximized())
            return;
        // Re-adding the title container here takes it out of the pane, where maximize had put it.
        fSplitterPanel.add(fTitlePanelContainer, BorderLayout.CENTER);
        if(isDragable())
            fToolBar.add(fSplitterPanel);
        removeAll();
        // Re-adding the toolbar or splitter panel fires componentAdded, which restores the stored
        // position and the splitters from the saved constraint.
        add(isDragable() ? (Component)fToolBar : fSplitterPanel, fBorderPanelPositionBeforeMaximize);
        
        // The view panel was removed by maximize, so it is restored to the center here.
        add(fViewPanel, BorderLayout.CENTER);
        String maxButtonToolTip = UIManager.getString("InternalFrame.maxButtonToolTip");
        fTitlePanel.fMaxButton.setIcon(fTitlePanel.getMaximizeIcon());
        fTitlePanel.fMaxButton.setToolTipText(maxButtonToolTip);
        fMaximized = false;
        validate();
        repaint();
    }
    
    /**
     * BorderPanel.setSize calls this while the pane is minimized or maximized, so the size is
     * applied only on restore.
     */
    public void setBorderPanelRestoreSize(Dimension d) {
        this.fBorderPanelSizeBeforeMinimize = d;
    }
    
    /**
     * If nothing was saved (the panel was never minimized and no restore size was set), it returns
     * and leaves the layout unchanged.
     */
    public void unminimizeBorderPanel() {
        if(fBorderPanelSizeBeforeMinimize == null)
            return;
        int width = (int)fBorderPanelSizeBeforeMinimize.getWidth();
        int height = (int)fBorderPanelSizeBeforeMinimize.getHeight();
        String iconButtonToolTip = UIManager.getString("InternalFrame.iconButtonToolTip");
        // Cleared before setSize, so BorderPanel.setSize writes the saved size into fWidth and
        // fHeight instead of storing it again as the restore size.
        fMinimized = false;
        fResizablePanel.setSize(fBorderPanelSizeBeforeMinimize);
        fTitlePanel.fMinButton.setIcon(fTitlePanel.getIconifyIcon());
        fTitlePanel.fMinButton.setToolTipText(iconButtonToolTip);
        fResizablePanel.invalidate();
        validate();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // ACCESSING COMPONENTS
    public TitlePanel getTitlePanel() {
        return fTitlePanel;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    // INTERFACES
    public static interface BorderPanelListener extends EventListener {
        
        /**
         * These type codes pass to fireBorderPanelEvent and select which listener method is
         * called.
         */
        public static final int BORDER_PANEL_OPENED = 1;
        public static final int BORDER_PANEL_CLOSED = 2;
        public static final int BORDER_PANEL_MOVED = 3;
        
        public abstract void borderPanelOpened(BorderPanel bp);
        
        public abstract void borderPanelClosed(BorderPanel bp);
        
        public abstract void borderPanelMoved(BorderPanel bp);
        
    }
    
    
    
    ///////////////////////////////////////////////////////////////////////////
    // SUBCLASSES    
    public static class BorderPanel extends JPanel {
        
        /** Is this panel newly created or was it in use already*/
        private boolean fNewlyCreated = true;
        /** Is the BoderPanel open or closed*/
        private boolean fOpened = true;
        
        //The preferred width of the borderpanel when it is resizable
        private int fWidth = 20;
    
        //The preferred height of the borderpanel when it is resizable
        private int fHeight = 20;
    
        /**
         * Offset added to fWidth during a splitter drag. It is reset by startDrag and folded into
         * fWidth by endDrag.
         */
        private int fTempWidth;
    
        /**
         * Created lazily by getBorderPanelListener; it never holds duplicates because of the check
         * in addBorderPanelListener.
         */
        private Vector fBorderPanelListeners;
    
        private int fTempHeight;
    
        /**
         * The owning pane. Visibility, maximize, minimize, title and icon changes are all
         * forwarded to it.
         */
        private BorderPanelPane fBorderPanelPane;
        
        /////////////////////////////////////////////////////////////////////////
        // CONSTRUCTOR
        public BorderPanel(BorderPanelPane borderPanelPane) {
            super();
            fBorderPanelPane = borderPanelPane;
            setLayout(new BorderLayout());
        }
        
        /////////////////////////////////////////////////////////////////////////
        // METHODS
        public Vector getBorderPanelListener() {
            if (fBorderPanelListeners == null)
                fBorderPanelListeners = new Vector();
            return fBorderPanelListeners;
        }

        public BorderPanelPane getBorderPanelPane() {
            return fBorderPanelPane;
        }
        
        public void setMinimizable(boolean minimizable) {
            getTitlePanel().setMinimizable(minimizable);
        }
        
        public void setMaximizable(boolean maximizable) {
            getTitlePanel().setMaximizable(maximizable);
        }
        
        public void setClosable(boolean closable) {
            getTitlePanel().setClosable(closable);
        }
        
        /**
         * Precedence is minimized, then maximized, then closed. Null means the normal visible
         * state.
         */
        public String getState() {
            if (fBorderPanelPane.isMinimized())
                return "minimized";
            if (fBorderPanelPane.isMaximized())
                return "maximized";
            if (!fBorderPanelPane.isBorderPanelVisible())
                return "closed";
            return null;
        }
        
        public void setMaximized(boolean maximized){
            getBorderPanelPane().setMaximized(maximized);
        }
        
        public void setMinimized(boolean minimized){
            getBorderPanelPane().setMinimized(minimized);
        }
        
        /**
         * Each string is matched on its own, and unrecognised values change nothing. No string
         * leads back to the normal state.
         */
        public void setState(String newState) {
            if (newState.equals("minimized"))
                fBorderPanelPane.setMinimized(true);
            if (newState.equals("maximized"))
                fBorderPanelPane.setMaximized(true);
            if (newState.equals("closed"))
                fBorderPanelPane.setBorderPanelVisible(false);
        }
        
        public void setTitle(String title) {
            fBorderPanelPane.setTitle(title);
        }
        
        public void setImageIcon(ImageIcon imageIcon) {
            fBorderPanelPane.setImageIcon(imageIcon);
        }
        
        /**
         * A listener already in the list is not added a second time.
         */
        public void addBorderPanelListener(BorderPanelListener bpl) {
            if (!getBorderPanelListener().contains(bpl))
                getBorderPanelListener().add(bpl);
        }
                
        public void removeBorderPanelListener(BorderPanelListener bpl) {
            getBorderPanelListener().remove(bpl);
        }
        
        /**
         * Each listener in a snapshot of the list is notified. Codes other than the three
         * constants notify no one.
         */
        private void fireBorderPanelEvent(int type) {
            Vector borderPanelListeners;
            //before we fire the event we're going to clone() the vector
            //since the listeners we're going to notify may
            //alter the list we're going to walk through.
            borderPanelListeners = (Vector)getBorderPanelListener().clone();
            Enumeration e = borderPanelListeners.elements();
            BorderPanelListener listener = null;
            while (e.hasMoreElements()) {
                listener = (BorderPanelListener)e.nextElement();
                switch (type) {
                    case BorderPanelListener.BORDER_PANEL_OPENED: {
                        listener.borderPanelOpened(this);
                        break;
                    }
                    case BorderPanelListener.BORDER_PANEL_CLOSED: {
                        listener.borderPanelClosed(this);
                        break;
                    }
                    case BorderPanelListener.BORDER_PANEL_MOVED: {
                        listener.borderPanelMoved(this);
                        break;
                    }
                }                
            }            
        }
     
        public JComponent getToolbarPanel() {
            return getTitlePanel().getToolbarPanel();
        }
        
        public void setToolbarPanel(JComponent toolbarPanel) {
            getTitlePanel().setToolbarPanel(toolbarPanel);
        }
        
        /**
         * When resizable, the size is the stored value plus the drag offset, clamped at 0. For
         * example, fWidth 20 with fTempWidth -30 gives width 0. Otherwise the layout's own
         * preferred size is used.
         */
        public Dimension getPreferredSize() {
            if ((fBorderPanelPane.isResizable())) {
                Dimension preferredSize = new Dimension(Math.max(0,fWidth+fTempWidth), Math.max(0, fHeight+fTempHeight));
                return preferredSize;
            }
            else
                return super.getPreferredSize();
        }
        
        public void setResizable(boolean resizable) {
            fBorderPanelPane.setResizable(resizable);
        }
        
        public void setDragable(boolean dragable) {
            fBorderPanelPane.setDragable(dragable);
        }

        /**
         * The preferred size is stored here rather than the real bounds. While minimized or
         * maximized, the value is kept for restore instead of being applied.
         */
        public void setSize(Dimension dim) {
            if (fBorderPanelPane.isMinimized() || fBorderPanelPane.isMaximized())
                fBorderPanelPane.setBorderPanelRestoreSize(dim);
            else {
                fWidth = dim.width;
                fHeight = dim.height;
                invalidate();
                // In the dragable nesting, the fourth ancestor is this pane (title container,
                // splitter panel, toolbar, pane), so the whole pane is laid out again.
                getParent().getParent().getParent().getParent().validate();
            }
        }
        
        public void setSize(int width, int height) {
            setSize(new Dimension(width, height));
        }
                
        public void setTemporarySize(Dimension dim) {
           setTemporarySize((int)dim.getWidth(), (int)dim.getHeight());
        }
        
        /**
         * Sets the drag offset, which is measured from the stored size rather than accumulated,
         * and re-lays out. The splitter calls this on every drag step in continuous layout and
         * once on release.
         */
        public void setTemporarySize(int width, int height) {
            fTempWidth = width;
            fTempHeight = height;
            invalidate();
            getParent().getParent().getParent().getParent().validate();

        }
        
        /**
         * Clears the offset at mouse press, so each drag starts from the stored size.
         */
        public void startDrag() {
            fTempWidth = 0;
            fTempHeight = 0;
        }
        
        /**
         * Makes the drag permanent and clamps at zero. For example, fHeight 100 with a temporary
         * offset of -30 becomes 70, while an offset of -150 becomes 0.
         */
        public void endDrag() {
            fWidth = Math.max(0, fWidth + fTempWidth);
            fHeight = Math.max(0, fHeight + fTempHeight);
            fTempWidth = 0;
            fTempHeight = 0;
        }
            
       /** Shows or hides the border panel in the pane; a closed panel stays hidden. */
        public void setVisible(boolean visibility) {
            // A panel closed through setOpened(false) cannot be shown by this call; it must be
            // reopened first.
            fBorderPanelPane.setBorderPanelVisible(visibility && fOpened);
    }
                
        /**
         * Does nothing when the value is unchanged. It unmaximizes first so the pane layout is
         * restored, then updates visibility and notifies listeners with OPENED or CLOSED.
         */
        public void setOpened(boolean opened) {
            if (fOpened == opened) return;
            if (fBorderPanelPane.isMaximized())
                fBorderPanelPane.setMaximized(false);
            fOpened = opened;
            fBorderPanelPane.setBorderPanelVisible(opened);
            int type = opened ? BorderPanelListener.BORDER_PANEL_OPENED:BorderPanelListener.BORDER_PANEL_CLOSED;
            fireBorderPanelEvent(type);
        }
        
        public boolean isOpened() {
            return fOpened;
        }
        
        public TitlePanel getTitlePanel() {
            return getBorderPanelPane().getTitlePanel();
        }
        
        public boolean isNewlyCreated() {
            return fNewlyCreated;
        }
        
        public void setNewlyCreated(boolean newlyCreated) {
            fNewlyCreated = newlyCreated;
        }
        
    }
     
    /**
     * A title bar with icon, title label, an optional toolbar panel and min, max and close
     * buttons. Mouse presses and drags on it are forwarded to the toolbar, so the whole side panel
     * can be dragged by its title.
     */
    protected class TitlePanel extends JPanel implements MouseListener, MouseMotionListener {
        
        protected JPanel fButtonPanel ;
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
        
        public TitlePanel(Object titlePosition) {
            super();
            setLayout(new BorderLayout(0,0));
           
            // Colours and tooltips come from the look-and-feel's internal-frame keys, so the bar
            // matches internal frames.
            Color titleBackground = UIManager.getColor("InternalFrame.activeTitleBackground");
            setBackground(titleBackground);
            String iconButtonToolTip =  UIManager.getString(
                    "InternalFrame.iconButtonToolTip");
            String restoreButtonToolTip = UIManager.getString(
                    "InternalFrame.restoreButtonToolTip");
            String maxButtonToolTip =
                UIManager.getString("InternalFrame.maxButtonToolTip");
            
            String closeButtonToolTip =
                UIManager.getString("InternalFrame.closeButtonToolTip");
            
            fMinButton = new NoFocusButton();
            
            fMinButton.setIcon(getIconifyIcon());
            fMinButton.setToolTipText(iconButtonToolTip);
            fMinButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // These unqualified calls resolve to the enclosing pane's isMinimized and
                    // setMinimized, so the button toggles the whole side panel.
                    setMinimized(!isMinimized());
                }
            });
            
            
            fMaxButton = new NoFocusButton();
            
            
            fMaxButton.setIcon(getMaximizeIcon());
            
            
            fMaxButton.setToolTipText(maxButtonToolTip);
            fMaxButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // These calls resolve to the enclosing pane, so the button toggles between
                    // maximized and normal.
                    setMaximized(!isMaximized());
                }
            });
            
            fCloseButton = new NoFocusButton();
            
            
            
            fCloseButton.setIcon(getCloseIcon());
            fCloseButton.setToolTipText(closeButtonToolTip);
            fCloseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                 // Closes through setOpened, so listeners receive BORDER_PANEL_CLOSED and a later
                 // setVisible(true) will not reopen it.
                 fResizablePanel.setOpened(false);
                }
            });
            
            // This BoxLayout is replaced when setTitlePosition runs at the end of the constructor.
            fButtonPanel = new JPanel();
            BoxLayout boxLayout = new BoxLayout(fButtonPanel, BoxLayout.X_AXIS);
            fButtonPanel.setLayout(boxLayout);
            
            //Spacing around the buttons
            fButtonPanel.add(Box.createRigidArea(new Dimension(3,3)));
            fButtonPanel.add(fMinButton);
            fButtonPanel.add(fMaxButton);
            fButtonPanel.add(Box.createRigidArea(new Dimension(3,3)));
            fButtonPanel.add(fCloseButton);
            fButtonPanel.add(Box.createRigidArea(new Dimension(3,3)));
                       
            fIconPanel = new JPanel(new BorderLayout());
            fIconLabel = new JLabel();
            
            fIconPanel.add(fIconLabel, BorderLayout.WEST);
            fIconPanel.setBackground(titleBackground);
            add(fIconPanel, BorderLayout.WEST);    
            
            fPrivateHeaderPanel = new JPanel(new BorderLayout());
            fPrivateHeaderPanel.setBackground(titleBackground);
            add(fPrivateHeaderPanel, BorderLayout.CENTER);
            
            // The gradient goes from the title colour to the button panel's background.
            fTitleAreaPanel = new GradientBackgroundPanel(new FlowLayout(FlowLayout.LEFT,0,0));
            fTitleAreaPanel.setStartColor(titleBackground);
            fTitleAreaPanel.setDestinationColor(fButtonPanel.getBackground());
            fPrivateHeaderPanel.add(fTitleAreaPanel, BorderLayout.CENTER);
           
            fTitleLabel = new VerticalJLabel();
            Font f = fTitleLabel.getFont();
            fTitleLabel.setIconTextGap(0);
            // Keeps the current font family but uses bold 12 point, drawn in white on the title
            // colour.
            fTitleLabel.setFont(new Font(f.getName(), Font.BOLD, 12));
            fTitleLabel.setForeground(Color.white);
            fTitleAreaPanel.add(fTitleLabel);
            // An empty placeholder until setToolbarPanel installs a real one.
            fToolbarPanel = new JPanel();
            fToolbarPanel.setLayout(new BoxLayout(fToolbarPanel, BoxLayout.X_AXIS));
            fPrivateHeaderPanel.add(fToolbarPanel, BorderLayout.EAST);
            
            
            addMouseListener(this);
            addMouseMotionListener(this);
            // Must run last, because it rearranges fButtonPanel, fTitleAreaPanel, fIconPanel and
            // fToolbarPanel, which must already exist.
            setTitlePosition(titlePosition);
        }
        
        /**
         * The bundled image is used when the look-and-feel has no close icon.
         */
        private Icon getCloseIcon() {
            Icon closeIcon = UIManager.getIcon("InternalFrame.closeIcon");
            return closeIcon != null ? closeIcon : Global.getIcon("CloseWindow.gif");
        }
        
        public Icon getMaximizeIcon() {
            Icon maximizedIcon = UIManager.getIcon("InternalFrame.maximizeIcon");
            maximizedIcon=Global.getIcon("MaximizeWindow.gif");
            return maximizedIcon;
        }
         
        public Icon getIconifyIcon() {
            Icon iconify = UIManager.getIcon("InternalFrame.iconifyIcon");
            // A look-and-feel icon whose class name contains "EmptyFrameIcon" counts as missing,
            // so the bundled image is used instead.
            if (iconify == null || (iconify.getClass().getName().indexOf("EmptyFrameIcon") != -1)) {               
                iconify = Global.getIcon("MinimizeWindow.gif");
            }
            return iconify;
        }
        
        
        /**
         * Serves as the restore icon on whichever button undoes the current maximized or minimized
         * state.
         */
        public Icon getMinimizeIcon() {
            Icon minimize = UIManager.getIcon("InternalFrame.minimizeIcon");
            return minimize != null ? minimize : Global.getIcon("RestoreWindow.gif");
        }
        
        
        public Dimension getMinimumSize() {
            //Return an empty dimension so this component gets sized to it's 
            //preferred size
            return new Dimension(0,0);
        }
        
        /**
         * NORTH puts the buttons at the east end in a left-aligned row. Any other value puts them
         * at the top in a vertical flow and switches the whole bar to vertical.
         */
        public void setTitlePosition(Object titlePanelConstraint) {
            Object buttonPanelConstraint = null;
            LayoutManager buttonPanelLayoutManager = null;
            if(titlePanelConstraint.equals(BorderLayout.NORTH)) {
                buttonPanelConstraint = BorderLayout.EAST;
                buttonPanelLayoutManager = new FlowLayout(FlowLayout.LEFT,0,2);
                setOrientation(BasicToolBarUI.HORIZONTAL);
            }
            else {
                buttonPanelConstraint = BorderLayout.NORTH;
                buttonPanelLayoutManager = new VerticalFlowLayout(2,2,0);
                setOrientation(BasicToolBarUI.VERTICAL);
            }
            
            fButtonPanel.setLayout(buttonPanelLayoutManager);
            // BorderLayout keeps one component per slot, so re-adding the button panel moves it to
            // the new slot.
            add(fButtonPanel, buttonPanelConstraint);
        }
              
        /**
         * Horizontal layout puts the icon left, the toolbar right and the label reading across.
         * Vertical layout puts the icon at the bottom, the toolbar at the top and the label
         * rotated.
         */
        public void setOrientation(int orientation) {
            fTitleAreaPanel.setOrientation(orientation);
            JComponent toolbarPanel = getToolbarPanel();          
            if(orientation==BasicToolBarUI.HORIZONTAL) {
                fTitleAreaPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
                fPrivateHeaderPanel.add(fIconPanel, BorderLayout.WEST);
                fPrivateHeaderPanel.add(toolbarPanel, BorderLayout.EAST);
                // A BoxLayout must be made for the exact container it manages, so a new one is
                // built for each orientation.
                toolbarPanel.setLayout(new BoxLayout(toolbarPanel,BoxLayout.X_AXIS));
                fTitleLabel.setVertical(false);
            }
            else {
                fTitleAreaPanel.setLayout(new VerticalFlowLayout(2,0,5));
                fPrivateHeaderPanel.add(fIconPanel, BorderLayout.SOUTH);
                fPrivateHeaderPanel.add(toolbarPanel, BorderLayout.NORTH);
                toolbarPanel.setLayout(new BoxLayout(toolbarPanel,BoxLayout.Y_AXIS));
                fTitleLabel.setVertical(true);
            }
                
            fOrientation = orientation;
        }
       ////////////////////////////
       // Implementation of MouseListener
       public void mousePressed(MouseEvent me) {
           // When maximized, the toolbar is not in the pane, so presses are not forwarded and no
           // drag starts.
           if (!isMaximized()) {
               fToolBar.dispatchEvent(me);
               setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
           }
       }

       public void mouseReleased(MouseEvent me) {
           if(!isMaximized()) {
               fToolBar.dispatchEvent(me);
               setCursor(Cursor.getDefaultCursor ());
           }
       }

       public void mouseClicked(MouseEvent me) {
           // A double click cycles the state: maximized becomes normal, minimized becomes normal,
           // and normal becomes maximized.
           if (me.getClickCount() == 2) {
               if(isMaximized())
                   setMaximized(false);
               else if(isMinimized())
                       setMinimized(false);               
               else setMaximized(true);
           }
       }

       public void mouseEntered(MouseEvent me) {}
       
       public void mouseExited(MouseEvent me) {}

       /**
        * Forwarding drags lets the toolbar handle the title bar drag, just as it handles press and
        * release.
        */
       public void mouseDragged(MouseEvent me) {
           if(!isMaximized())
               fToolBar.dispatchEvent(me);
       }

       public void mouseMoved(MouseEvent me) {}
       
       public void setMinimizable(boolean minimizable) {
           fMinButton.setVisible(minimizable);
       }
       
       public void setMaximizable(boolean maximizable) {
           fMaxButton.setVisible(maximizable);
       }

       public void setClosable(boolean closable) {
           fCloseButton.setVisible(closable);
       }
       
       public void setTitle(String newTitle) {
            fTitleLabel.setText(newTitle);
    }
       public void setImageIcon(ImageIcon imageIcon) {
           fIconLabel.setIcon(imageIcon);
       }
       
       public int getOrientation(){
           return fOrientation;
       }
       
       public JComponent getToolbarPanel() {
           return fToolbarPanel;
       }
       
       /**
        * setOrientation replaces the layout of the given component with a BoxLayout, so any layout
        * it had before is lost.
        */
       public void setToolbarPanel(JComponent toolbarPanel) {
           // Passing the same instance again does nothing.
           if(this.fToolbarPanel == toolbarPanel)      
               return;
           
           //TODO: We're not removing the listeners from the toolbar panel
           
           fPrivateHeaderPanel.remove(fToolbarPanel);
           fToolbarPanel = toolbarPanel;
           fPrivateHeaderPanel.add(toolbarPanel, BorderLayout.EAST);
           // Re-applies the current orientation, which places the new panel in the right slot and
           // sets its axis.
           setOrientation(getOrientation());
       }
    }
 
    /**
     * A button fixed at 16 by 15 pixels that never takes focus, so clicks on the title bar leave
     * focus in the content.
     */
    private class NoFocusButton extends JButton {
       public NoFocusButton() {
           setFocusPainted(false);
           setMargin(new Insets(0,0,0,0));
           setVerticalAlignment(javax.swing.SwingConstants.CENTER);
       }
       
       public boolean isFocusTraversable() {
           return false;
       }
       
       public void requestFocus() {}
       
       public boolean isOpaque() {
           return true;
       }
       
       /**
        * Reports a fixed size whatever bounds the layout set, and getBounds below is built from
        * this value.
        */
       public Dimension getSize() {
           return new Dimension(16,15);
       }

       public Dimension getPreferredSize() {
           return new Dimension(16,15);
       }

       public Rectangle getBounds() {
           return new Rectangle(this.getLocation().x, this.getLocation().y, this.getSize().width, this.getSize().height);
       }
    }
    
    /**
     * A divider that resizes the BorderPanel by dragging. It shows either an outline window or a
     * live resize, depending on isContinousLayout.
     */
    protected class SplitterPanel extends JPanel implements MouseListener, MouseMotionListener {
        
        /**
         * These edge names equal the BorderLayout strings, so they can be compared with pane
         * positions using equals.
         */
        public static final String NORTH_EDGE = BorderLayout.NORTH;
        public static final String SOUTH_EDGE = BorderLayout.SOUTH;
        public static final String WEST_EDGE  = BorderLayout.WEST;
        public static final String EAST_EDGE  = BorderLayout.EAST;
        
        /**
         * The press point in screen coordinates. Drag deltas are measured from it, so moving the
         * splitter itself does not shift the origin.
         */
        Point clickPoint;
        
        private Object fPosition;
        
        /**
         * Outline window used during non-continuous drags. getMoveWindow creates and shows it on
         * first use, and mouseReleased drops it.
         */
        private JWindow fMoveWindow;
        
        private JWindow getMoveWindow() {
            if(fMoveWindow == null) {
                fMoveWindow = new JWindow();
                fMoveWindow.getContentPane().setBackground(DIVIDER_COLOR);
                fMoveWindow.setBackground(DIVIDER_COLOR);
                fMoveWindow.setSize(this.getSize());
                fMoveWindow.show();
            }
            return fMoveWindow;
        }
        
        public SplitterPanel(Object position) {
            fPosition = position;
            addMouseListener(this);
            addMouseMotionListener(this);
            // North and south dividers move vertically; east and west dividers move horizontally.
            if(position.equals(SOUTH_EDGE) || position.equals(NORTH_EDGE))
                setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
            else setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
            if(DIVIDER_COLOR != null)
                setBackground(DIVIDER_COLOR);
            setBorder(DIVIDER_BORDER);
        }
        
        public Dimension getPreferredSize() {
            return MINIMAL_DIVIDER_DIMENSION;
        }
        
        //////////////////////////////////
        //mouse listener
        public void mousePressed(MouseEvent me) {        
            clickPoint = me.getPoint();
            SwingUtilities.convertPointToScreen(clickPoint,this);
            // Clears any leftover offset so this drag is measured from the stored size.
            fResizablePanel.startDrag();
        }
        
        public void mouseReleased(MouseEvent me) {
            // The final offset is applied and then folded into the stored size. getMoveWindow
            // creates a window if none exists, for example in continuous mode, only to hide it.
            fResizablePanel.setTemporarySize(getTemporaryResizablePanelSize(me));
            fResizablePanel.endDrag();
            getMoveWindow().setVisible(false);
            fMoveWindow = null;
        }
       
        /**
         * This calls maximizeBorderPanel directly, not setMaximized, so there is no check for an
         * already maximized state.
         */
        public void mouseClicked(MouseEvent me) {
            if(me.getClickCount() == 2)
                maximizeBorderPanel();
        }

        public void mouseEntered(MouseEvent me) {}

        public void mouseExited(MouseEvent me) {}
        
        /**
         * Returns the drag delta along this divider's axis only. If the panel is minimized, it is
         * restored and its size on that axis set to 0, so the drag grows the panel from nothing.
         */
        public Dimension getMoveVector(MouseEvent me) {
            Point dragPoint = me.getPoint();
            SwingUtilities.convertPointToScreen(dragPoint,this);
            Dimension moveVector = null;
            if(fPosition.equals(NORTH_EDGE) || fPosition.equals(SOUTH_EDGE)) {
                if(isMinimized()) {
                    setMinimized(false);
                    fResizablePanel.setSize(new Dimension(
                            (int)fResizablePanel.getPreferredSize().getWidth(),0));
                }
                    
                moveVector = new Dimension(0, dragPoint.y - clickPoint.y);
            }
            else {
                if(isMinimized()) {
                    setMinimized(false);
                    fResizablePanel.setSize(new Dimension(
                            0, (int)fResizablePanel.getPreferredSize().getHeight()));
                
                }
                    
                moveVector = new Dimension(dragPoint.x - clickPoint.x,0);
            }
            
            // The splitter's bounds are converted into pane coordinates so they can be clamped
            // against the pane's size.
            Rectangle splitterRectangle = SwingUtilities.convertRectangle(getParent(), this.getBounds(), BorderPanelPane.this);
                    
            // Keep the splitter within the bounds of this pane.
            moveVector = new Dimension((int)Math.max(Math.min(BorderPanelPane.this.getSize().getWidth() - splitterRectangle.getX() - splitterRectangle.getWidth(), moveVector.getWidth()), -splitterRectangle.getX()),
                                     (int)Math.max(Math.min(BorderPanelPane.this.getSize().getHeight() - splitterRectangle.getY() - splitterRectangle.getHeight(), moveVector.getHeight()), -splitterRectangle.getY()));
            
            // Example: pane width 400 and splitter x 300, width 5. A delta of +200 is cut to 95
            // and a delta of -350 to -300, so the splitter stays inside the pane.
            return moveVector;
        }
        
        private Dimension getTemporaryResizablePanelSize(MouseEvent me) {
            int inverted;
            // North and West dividers sit on the far side of the panel from its docked edge, so
            // moving them up or left grows it. A dy of -40 on the North divider becomes a height
            // offset of +40.
            inverted = (fPosition.equals(NORTH_EDGE))||(fPosition.equals(WEST_EDGE)) ? -1:1;
            Dimension tempSize = getMoveVector(me);
            return new Dimension((int)tempSize.getWidth()*inverted, (int)tempSize.getHeight()*inverted);
        }
        
        public void mouseDragged(MouseEvent me) {
            // In continuous mode the panel resizes on every drag step. Otherwise only the outline
            // window moves, and the resize happens on release.
            if(isContinousLayout())
                fResizablePanel.setTemporarySize(getTemporaryResizablePanelSize(me));
            else {
                Dimension moveVector = getMoveVector(me);
                // The splitter's screen origin plus the clamped delta gives the outline window's
                // position.
                Point upperLeft = new Point(0,0);
                SwingUtilities.convertPointToScreen(upperLeft,this);
                getMoveWindow().setLocation(
                        (int)(upperLeft.getX() + moveVector.getWidth()),
                        (int)(upperLeft.getY() + moveVector.getHeight()));
            }
            
        }

        public void mouseMoved(MouseEvent me) {}
    }
}
