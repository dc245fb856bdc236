/*
 * A tabbed pane whose tabs carry a custom header with a diagram icon, a title and a close label.
 * Its tabs can be dragged onto another pane of the same kind, which either moves the tab or clones
 * its view, depending on whether the user held the copy action. The gesture listener starts a drag
 * whose transferable yields the whole source pane. The source listener records copy or move in
 * dragStatus. The receiving pane's drop listener reads the source's selected tab and moves it,
 * opens a clone through the MDI manager, or selects a copy already open there; dropped views and
 * file path strings are handled the same way. Selection, click and mouse listeners keep the
 * manager's active view, the network device figure and the close icons in step with the selected
 * tab.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.kop.app.LogoDrawingViewKOP;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.GridPainter;
import DE.allevel.ad.udf.LogoDrawingViewUDF;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Little subclass for JTabbedPane, supporting DnD tabs
 */
public class DnDTabbedPane extends JTabbedPane {
	private static final long serialVersionUID = 1L;
	/**
	 * Index of the tab under the drag origin, set by the gesture listener; a negative value means
	 * the press was not on a tab, and then no drag is started.
	 */
	private int dragTabIndex = -1;
    /**
     * Changed through setActiveStatus, which repaints. Drop handling sets it true on the
     * destination pane and false on every other pane of the MDI manager.
     */
    private boolean activeStatus; // 表示该TabbedPane的激活状态，true为激活状态，false为未激活状态。
    /**
     * Written by the source listener on dragEnter and dropActionChanged, and read by the
     * destination pane's drop handler through isDragStatus on the source pane.
     */
    private boolean dragStatus; // 表示拖拽的状态，true为克隆， false为移动
    /**
     * Keyed by the Integer hash code of each tab's content component and holding that tab's header
     * title label; entries are put in addTab and handed out by getLabelsMap.
     */
    private Hashtable<Integer, JLabel> labelsMap = new Hashtable<Integer, JLabel>();
    private Color backGround = new Color(175, 175, 175); // 灰色

    public boolean isDragStatus() {
        return dragStatus;
    }

    public void setDragStatus(boolean dragStatus) {
        this.dragStatus = dragStatus;
    }

    public boolean isActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(boolean activeStatus) {
        // Repaints only when the flag actually changes, so repeated calls with the same value do
        // nothing.
        if (this.activeStatus != activeStatus) {
            this.activeStatus = activeStatus;
            repaint();
        }
    }

    /**
     * Constructs a DnDTabbedPane that is a JTabbedPane with mouse listeners
     * that enable tab dragging within the tabbed pane.
     */
    public DnDTabbedPane(){
        super();
        setAutoscrolls(true);
        setBackground(backGround);
        // Both the gesture recognizer and the drop target are attached to this pane, so every pane
        // is a drag source and a drop target at once; ACTION_COPY_OR_MOVE lets the user's drag
        // action pick copy or move.
        new DragSource().createDefaultDragGestureRecognizer(this, 
                DnDConstants.ACTION_COPY_OR_MOVE, new DnDDragGestureListener());
        // The final true makes the drop target active from the start.
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, 
                new DnDTargetListener(), true);
        // Scroll layout keeps all tabs in a single run instead of wrapping them into several rows.
        setTabLayoutPolicy(SCROLL_TAB_LAYOUT);
        addMouseMotionListener(new MouseAdapter() {

        	
            // Shows the unactive close icon on the tab under the pointer and blanks it on every
            // other tab except the selected one, whose icon is left as it is. Relies on each tab's
            // component being a DnDTabHeaderPanel, which addTab installs.
            public void mouseMoved(MouseEvent e) {
                int tabCount = getTabCount();
                Point p = new Point(e.getX(), e.getY());
                for (int i = 0; i < tabCount; i++) {
                    Rectangle rect = getBoundsAt(i);
                    // Fetched before the bounds test because either branch may change its icon.
                    DnDTabHeaderPanel jPanel = (DnDTabHeaderPanel) getTabComponentAt(i);
                    if (rect.contains(p)) {
                        jPanel.setIcon(Global.getIcon("CloseUnActive.png"));
                    } 
                    else if (i != getSelectedIndex()){
                        jPanel.setIcon(Global.getIcon("CloseNull.png"));
                    } 
                }
            }
        });

        addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent e) {

                // The running Application's MDI manager must be a TabbedPaneMDIManager; the cast
                // fails otherwise.
                TabbedPaneMDIManager mdiMgr =
                        (TabbedPaneMDIManager) (Application.getInstance().getMdiManager());
                DnDTabbedPane tabbedPane = (DnDTabbedPane) e.getSource();
                // Any selection change marks this pane active, including the change after its last
                // tab is removed.
                tabbedPane.setActiveStatus(true);
                // With no tab left there is no view to activate, so only the active flag is set.
                if (tabbedPane.getSelectedComponent() == null){
                	return; //----->>>>>
                }

                // getTabView maps the tab's content component back to its drawing view; a null
                // result skips activation, but the panel controller is still updated.
                LogoDrawingView view = (LogoDrawingView)mdiMgr.getTabView(tabbedPane.getSelectedComponent());
                if (view != null) {
                    mdiMgr.activateSelectedView(view);
                    switchDeviceStatus(view);
                }
                Util.activePanelController(tabbedPane);
            }
        });

        addMouseListener(new MouseAdapter() {

            // A click anywhere on the pane reactivates the selected tab's view: a LogoComfort
            // editor is told which view is active, the MDI manager activates it, its network
            // device is marked active and its node is selected in the diagram tree. A right click
            // then opens the editor's popup menu at the click point. Without a view only the
            // active flag and panel controller change.
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);

                DnDTabbedPane tabbedPane = (DnDTabbedPane) e.getSource();
                Util.activePanelController(e);

                tabbedPane.setActiveStatus(true);
                TabbedPaneMDIManager mdiMgr =
                        (TabbedPaneMDIManager) (Application.getInstance().getMdiManager());

                LogoDrawingView view = (LogoDrawingView)mdiMgr.getTabView(tabbedPane.getSelectedComponent());
                if (view != null) {
                	if ((view.getEditor() instanceof LogoComfort)) {
						((LogoComfort)view.getEditor()).setActiveView(view);
					}
                    mdiMgr.activateSelectedView(view);
                    switchDeviceStatus(view);
                    
                    NetworkProject.getInstance().getDiagramTreeTool().selectDiagramTreeNode(view);
              
                    if(SwingUtilities.isRightMouseButton(e)) {
                        JPopupMenu popupMenu = view.getEditor().getMenuManager().getPopupMenu(mdiMgr);
                        popupMenu.show(tabbedPane, e.getX(), e.getY());
                    }
                }
            }

            // Mirrors the else branch of mouseMoved: leaving the pane blanks the close icon on
            // every tab except the selected one.
            public void mouseExited(MouseEvent e) {
                int tabCount = getTabCount();
                for(int i = 0; i < tabCount; i++){
                    DnDTabHeaderPanel j = (DnDTabHeaderPanel) getTabComponentAt(i);
                    if (i != getSelectedIndex()){
                        j.setIcon(Global.getIcon("CloseNull.png"));
                    }
                }
                
                DnDTabbedPane tabbedPane = (DnDTabbedPane) e.getSource();
                // Focus moves on to the next component in the focus cycle when the pointer leaves.
                tabbedPane.transferFocus();
            }
        });
    }


    // Marks the network device belonging to the given view as active.
    private void switchDeviceStatus(LogoDrawingView view) {
        // The device is looked up by view, then its figure is searched in the network editor's
        // drawing; if no figure is found nothing changes.
        EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(view);
        DeviceFigure deviceFigure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                NetworkProject.getInstance().getNetEditor().drawing(), device);
        if (deviceFigure != null){
            deviceFigure.setActivated(DeviceFigure.DeviceState.ACTIVE_STATE);
        }
    }

    public Hashtable<Integer, JLabel> getLabelsMap() {
        return labelsMap;
    }

    /**
     * The header panel replaces the pane's own title display, so the title is also written to the
     * header's label; otherwise the visible title would stay the same.
     */
    public void setTitleAt(int index, String title) {
        super.setTitleAt(index, title);
        ((DnDTabHeaderPanel)getTabComponentAt(index)).setTitle(title);
    }
    
    /**
     * Likewise the header's diagram icon label is updated, since the pane's own icon is not shown
     * while a tab component is set.
     */
    public void setIconAt(int index, Icon icon) {
        super.setIconAt(index, icon);
        ((DnDTabHeaderPanel)getTabComponentAt(index)).setDiagramIcon(icon);
    }

    /**
     * Adds and selects the tab, blanks the close icon on all earlier tabs and installs a new
     * header as the last tab's component, so only the new selected tab shows a close icon. For
     * example, with three tabs present the new tab gets index 3, the loop blanks indexes 0 to 2
     * and the header goes to index 3.
     */
    public void addTab(String title, Icon icon, Component component, String tip) {
        super.addTab(title, icon, component, tip);
        
        setSelectedComponent(component);
        DnDTabHeaderPanel header = new DnDTabHeaderPanel(title, icon);
        // The key is the content component's hash code, matching how labelsMap is documented
        // above.
        labelsMap.put(Integer.valueOf(component.hashCode()), header.getTitleLabel());
        int tabCount = getTabCount();
        for(int i = 0; i < tabCount-1; i ++){
            DnDTabHeaderPanel j = (DnDTabHeaderPanel) getTabComponentAt(i);
            j.setIcon(Global.getIcon("CloseNull.png"));
        }
        setTabComponentAt(getTabCount()-1, header);
        
        // Fired unconditionally so the selection listener activates the new tab's view even when
        // setSelectedComponent caused no selection change.
        fireStateChanged();
    }

    /**
     * Tab header with three labels in one GridBag row. Clicking its close label closes the
     * selected tab through the editor's CloseAction, and pressing it forwards the press to the
     * pane's UI so the tab is selected first.
     */
    class DnDTabHeaderPanel extends JPanel {
        private JLabel fCircuitIconLbl;
        private JLabel fTitleLbl;
        private JLabel fCloseIconLbl;
        
        
        DnDTabHeaderPanel(String tabName, Icon circuitIcon){
            initComponents(tabName, circuitIcon);
        }
        
        private void initComponents(String tabName, Icon circuitIcon){
            fCircuitIconLbl = new JLabel(circuitIcon);
            fTitleLbl = new JLabel(tabName);
            // New headers start with the unactive close icon; addTab then blanks the icon on the
            // other tabs.
            fCloseIconLbl = new JLabel(Global.getIcon("CloseUnActive.png"));
            fCloseIconLbl.addMouseListener(new MouseAdapter() {

                // Closes the selected tab's view by invoking its editor's CloseAction. Because
                // mousePressed has already forwarded the press to the pane UI, the selected tab is
                // normally the one whose label was clicked. If a tab remains afterwards, the newly
                // selected tab's close icon turns active when the click point lies inside that
                // tab's close label, and unactive otherwise.
                public void mouseClicked(MouseEvent e) {
                    LogoDrawingView view = (LogoDrawingView) ((TabbedPaneMDIManager) (Application.getInstance().getMdiManager()))
                            .getTabView(getSelectedComponent());
                    Editor editor = view.getEditor();

                    // 可能单击单击Close显示的不是open document.所以,确保active.
                    LogoAction closeAction = editor.getActionFactory().getAction(
                            "DE.allevel.ad.logo.app.action.CloseAction");
                    if (editor instanceof LogoComfort){
                        ((LogoComfort) editor).setActiveView(view);
                    }
                    ActionManager actionManager = editor.getActionManager();
                    actionManager.invokeAction(closeAction);

                    // The close may leave no tab, and getTabComponentAt with -1 would throw.
                    if (getSelectedIndex() == -1) {
                        return; // ----->>>>
                    }
                    // The event's coordinates are relative to the close label; adding the label's
                    // bounds origin gives header panel coordinates, the space the other header's
                    // close label bounds are in. A label at x 90 clicked at x 5 yields 95.
                    Rectangle rect = ((JLabel) e.getSource()).getBounds();
                    DnDTabHeaderPanel jPanel = (DnDTabHeaderPanel) getTabComponentAt(getSelectedIndex());
                    if (jPanel.getCloseIconLbl().getBounds().contains(new Point(rect.x+e.getX(), rect.y+e.getY()))) {
                        jPanel.setIcon(Global.getIcon("CloseActive.png"));
                    } else {
                        jPanel.setIcon(Global.getIcon("CloseUnActive.png"));
                    }
                }

                // Hover highlight for the close label; mouseExited restores the unactive icon.
                public void mouseEntered(MouseEvent e) {

                    JLabel sourceLabel = (JLabel) e.getSource();
                    sourceLabel.setIcon(Global.getIcon("CloseActive.png"));
                }

                public void mouseExited(MouseEvent e) {
                    JLabel sourceLabel = (JLabel) e.getSource();
                    sourceLabel.setIcon(Global.getIcon("CloseUnActive.png"));
                }

                public void mouseReleased(MouseEvent e) {
                }

                // Forwards a press on the close label to the enclosing tabbed pane's UI. It walks
                // from the label to the header, then to the header's parent, and upward to the
                // first JTabbedPane ancestor, returning if there is none or the pane has no mouse
                // listeners. The press position is shifted by the tab's bounds origin and handed
                // only to listeners from BasicTabbedPaneUI, so the tab becomes selected without
                // the pane's own click handling above running.
                public void mousePressed(MouseEvent e) {
                    JPanel jPanel = (JPanel) ((JComponent) e.getSource()).getParent();
                    // The header's parent is a container the pane UI wraps tab components in, so
                    // the search for the pane starts one level above it.
                    JComponent jTab = (JComponent) jPanel.getParent();
                    JTabbedPane jTabbedPane = null;
                    Container tempComponent = jTab.getParent();
                    while (!(tempComponent instanceof JTabbedPane)) {
                        tempComponent = tempComponent.getParent();
                        if (tempComponent == null) {
                            break;
                        }
                    }
                    if (tempComponent instanceof JTabbedPane) {
                        jTabbedPane = (JTabbedPane) tempComponent;
                    } else {
                        return; // ----->>>>
                    }
                    MouseListener[] mls = jTabbedPane.getMouseListeners();
                    if (mls == null || mls.length == 0) {
                        return; // ----->>>>
                    }
                    // The offsets are the origin of this header's tab inside the pane; a press at
                    // (10, 5) on a tab whose bounds start at (120, 2) reaches the UI as (130, 7).
                    int currentPosition = jTabbedPane.indexOfTabComponent(jPanel);
                    int xOffset =
                            new Double(jTabbedPane.getBoundsAt(currentPosition).getX()).intValue();
                    int yOffset =
                            new Double(jTabbedPane.getBoundsAt(currentPosition).getY()).intValue();

                    // Forward the press to the tabbed pane UI so the tab gets selected.
                    MouseEvent parentEvent =
                            new MouseEvent(jTabbedPane, e.getID(), e.getWhen(), e.getModifiers(),
                                    e.getX() + xOffset, e.getY() + yOffset, e.getClickCount(), false);
                    for (MouseListener ml : mls) {
                        // The prefix match also covers nested listener classes such as
                        // BasicTabbedPaneUI$Handler, whose names start with the outer class name.
                        if (ml.getClass().getName().startsWith("javax.swing.plaf.basic.BasicTabbedPaneUI")) {
                            ml.mousePressed(parentEvent);
                        }
                    }
                }
            });
            
            // Transparent so the tab's own background shows through; the insets leave 8 pixels
            // before the diagram icon, 4 between labels and 1 after the close label.
            this.setOpaque(false);
            this.setLayout(new GridBagLayout());
            GridBagConstraints leftGbc = new GridBagConstraints();
            leftGbc.gridx = 0;
            leftGbc.gridy = 0;
            leftGbc.anchor = GridBagConstraints.WEST;
            leftGbc.insets = new Insets(0, 8, 0, 0);
            this.add(fCircuitIconLbl, leftGbc);
            GridBagConstraints midGbc = new GridBagConstraints();
            midGbc.gridx = 1;
            midGbc.gridy = 0;
            midGbc.anchor = GridBagConstraints.WEST;
            midGbc.insets = new Insets(0, 4, 0, 0);
            this.add(fTitleLbl, midGbc);
            GridBagConstraints rightGbc = new GridBagConstraints();
            rightGbc = new GridBagConstraints();
            rightGbc.gridx = 2;
            rightGbc.gridy = 0;
            rightGbc.anchor = GridBagConstraints.WEST;
            rightGbc.insets = new Insets(0, 4, 0, 1);
            this.add(fCloseIconLbl, rightGbc);
        }
        
        void setTitle(String title){
            fTitleLbl.setText(title);
        }
        
        /**
         * Changes the close label only; setDiagramIcon changes the diagram icon.
         */
        void setIcon(Icon icon){
            fCloseIconLbl.setIcon(icon);
        }
        
        void setDiagramIcon(Icon icon){
        	fCircuitIconLbl.setIcon(icon);
        }
        
        JLabel getTitleLabel(){
        	return fTitleLbl;
        }
        
        JLabel getCloseIconLbl() {
            return fCloseIconLbl;
        }
    }

    /**
     * After a removal the selection listener is fired so the now selected tab's view is activated;
     * nothing is fired once the pane is empty.
     */
    public void remove(Component c) {
        super.remove(c);
        
        if (getTabCount() > 0) {
            fireStateChanged();
        }
    }

    // Starts a drag for the tab under the drag origin
    //-----------------------------------------------
    class DnDDragGestureListener implements DragGestureListener {
        /**
         * The origin is in pane coordinates, and indexAtLocation gives -1 outside any tab. The
         * transferable carries the whole pane, and the drop side works on the source pane's
         * selected tab.
         */
        public void dragGestureRecognized(DragGestureEvent e) {
            Point tabPt = e.getDragOrigin();
            dragTabIndex = indexAtLocation(tabPt.x, tabPt.y);
            if (dragTabIndex < 0) {
                return;
            }
            try {
                // DefaultMoveDrop is only the starting cursor; dragEnter sets the cursor for the
                // chosen action. If startDrag fails, the exception is printed and no drag takes
                // place.
                e.startDrag(DragSource.DefaultMoveDrop, 
                            new DnDTransferable(),
                            new DnDSourceListener());
            } catch (InvalidDnDOperationException idoe) {
                idoe.printStackTrace();
            }
        }
    }

    // Transfers this tabbed pane as the dragged object
    //------------------------------------------------
    class DnDTransferable implements Transferable {
        /**
         * Each transferable builds its own flavor. Matching below is by MIME type only, and
         * getTransferData returns the enclosing pane itself, or null for any other type instead of
         * throwing.
         */
        DataFlavor FLAVOR = new DataFlavor(
            "application/x-java-remote-object", "javaRemoteObjectMimeType");

        DataFlavor[] flavors = { FLAVOR };
        
        public Object getTransferData(final DataFlavor flavor) {
            if (flavor.isMimeTypeEqual("application/x-java-remote-object")) {
                return DnDTabbedPane.this;
            }
            return null;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        public boolean isDataFlavorSupported(final DataFlavor flavor) {
            return flavor.isMimeTypeEqual("application/x-java-remote-object");
        }
    }

    class DnDSourceListener implements DragSourceListener {

        // Cursor within the region of current DropTarget.
        public void dragEnter(final DragSourceDragEvent e) {
            
            // Only the copy action selects clone mode; every other user action counts as a move.
            if (e.getUserAction() == DnDConstants.ACTION_COPY){
                e.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
                setDragStatus(true); // copy
            } else {
                e.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
                setDragStatus(false); // move
            }
        }
    
        public void dragOver(final DragSourceDragEvent e) {}
        
        // Cursor moves outside the region of current DropTarget.
        public void dragExit(final DragSourceEvent e) {
            // Only the cursor changes on exit; dragStatus keeps its last value.
            e.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
        }
        
        // User changes the DnD action.
        public void dropActionChanged(final DragSourceDragEvent e) {
            // A change to copy during the drag switches to clone mode; any other action moves.
            if (e.getUserAction() == DnDConstants.ACTION_COPY){
                e.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
                setDragStatus(true); // copy
            } else {
                e.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
                setDragStatus(false); // move
            }
        }

        /**
         * The source does no clean-up after the drop; the destination's drop handler performs the
         * move itself.
         */
        public void dragDropEnd(final DragSourceDropEvent e) {}          
    }

    // Installs drop support on the tabbed pane
    class DnDTargetListener implements DropTargetListener {
        /**
         * Acceptance is decided on entry and when the action changes; dragOver does nothing, so
         * that decision stands while the pointer moves.
         */
        public void dragEnter(final DropTargetDragEvent ev) {
            targetAcceptDrag(ev);
        }

        public void dragExit(final DropTargetEvent ev) {}

        public void dragOver(final DropTargetDragEvent ev) {}

        public void dropActionChanged(final DropTargetDragEvent ev) {
            targetAcceptDrag(ev);
        }
        
        // Drop transfer handling here.
        public void drop(final DropTargetDropEvent ev) {
        	// Resolves the destination pane, then walks every flavor and dispatches on the
        	// returned object: a DnDTabbedPane for a tab drag, a LogoDrawingView, or a String file
        	// path. Each branch first makes the destination the only active pane, which the clone
        	// numbering reads. viewToOpen collects the view activated at the end; isDrag is
        	// cleared when the item is already open in the destination, turning the drop into a
        	// selection. Exceptions are printed and the drop is still completed.
        	try {
	        	Object target = ev.getSource();
	        	Component component = null;
                LogoDrawingView viewToOpen = null;
	            TabbedPaneMDIManager tabbedPanelMDIManager = (TabbedPaneMDIManager) (Application
	                    .getInstance().getMdiManager());
	            DataFlavor[] flavors = ev.getTransferable().getTransferDataFlavors();
	            
	            DnDTabbedPane destTabbedPane = null;
	            // A drop onto a drawing view resolves to the pane that holds that view's tab
	            // component as its direct parent.
	            if(((DropTarget) target).getComponent() instanceof LogoDrawingView) {
	                destTabbedPane = (DnDTabbedPane) tabbedPanelMDIManager.getTabComponent((View)((DropTarget) target).getComponent()).getParent();
	            } else if(((DropTarget) target).getComponent() instanceof JTabbedPane){
	                destTabbedPane = (DnDTabbedPane) ((DropTarget) target).getComponent();
	            } else {
	                return; // ----->>>>
	            }
	
	            // Declared outside the flavor loop, so once one flavor finds the item already
	            // open, later flavors do not open it either.
	            boolean isDrag = true;
	            for (int i = 0; i < flavors.length; i++) {
	                Object obj = ev.getTransferable().getTransferData(flavors[i]);
	                ArrayList<DnDTabbedPane> openList = null;
	                if (obj instanceof JTabbedPane) {
	                    DnDTabbedPane srcTabbedPane = (DnDTabbedPane) obj;
	                    
	                    // Get file view information
	                    int selectIndex = srcTabbedPane.getSelectedIndex();
	                    // The dragged tab is the source's selected tab. Its tooltip serves as its
	                    // identity below, so the selected tab must have a non-null tooltip for
	                    // tip.equals to work.
	                    String title = srcTabbedPane.getTitleAt(selectIndex);
	                    Icon icon = srcTabbedPane.getIconAt(selectIndex);
	                    component = srcTabbedPane.getSelectedComponent();
	                    String tip = srcTabbedPane.getToolTipTextAt(srcTabbedPane.getSelectedIndex());
	                    
	                    // Saved before the activation step below, which may turn the source
	                    // inactive; the grid background step at the end compares against it.
	                    boolean oldSrcTabPaneStatus = srcTabbedPane.isActiveStatus();                    
	                    
	                    DnDTabbedPane[] tabbedPanes = tabbedPanelMDIManager.tabbedPanes;
	                    destTabbedPane.setActiveStatus(true);
	                    for (int j = 0; j < tabbedPanes.length; j++) {
	                        if (tabbedPanes[j] != destTabbedPane){
	                            tabbedPanes[j].setActiveStatus(false); 
	                        }
	                    }
	                    // A destination tab with an equal tooltip counts as the same document and
	                    // is selected instead of opening anything. Dropping a tab back on its own
	                    // pane always matches itself, so such a drop only reselects it.
	                    for (int destCount = 0; destCount < destTabbedPane.getTabCount(); destCount++){
	                        if (tip.equals(destTabbedPane.getToolTipTextAt(destCount))){
	                            isDrag = false;
	                            destTabbedPane.setSelectedIndex(destCount); // 文件在当前TabbedPane中打开了
	                        }
	                    }
	                    // fTabViewDictionary maps a tab's content component to its view; this is
	                    // the view whose clone status the copy extends.
	                    LogoDrawingView sourceView =
	                        (LogoDrawingView) tabbedPanelMDIManager.fTabViewDictionary
	                                .get(component);
	                    if (srcTabbedPane.isDragStatus()) { // clone
                            if (isDrag) {
                                View v = null;
                                // The view is cloned through the most specific of the checked
                                // types it is an instance of.
                                if (tabbedPanelMDIManager.fTabViewDictionary.get(component) instanceof LogoDrawingViewUDF) {
                                    // UDF View
                                    v = (LogoDrawingViewUDF) ((LogoDrawingViewUDF) tabbedPanelMDIManager.fTabViewDictionary
                                            .get(component)).clone();
                                } else if (tabbedPanelMDIManager.fTabViewDictionary.get(component) instanceof LogoDrawingViewKOP) {
                                    // KOP View
                                    v = (LogoDrawingViewKOP) ((LogoDrawingViewKOP) tabbedPanelMDIManager.fTabViewDictionary
                                            .get(component)).clone();
                                } else {
                                    // View
                                    v = (LogoDrawingView) ((LogoDrawingView) tabbedPanelMDIManager.fTabViewDictionary
                                            .get(component)).clone();
                                }

                                viewToOpen = (LogoDrawingView) v; // 为打开动作赋值

                                // The clone's status is the source's with "copy" and the active
                                // pane's index appended; since only the destination is flagged
                                // active by now, the suffix is its index. A source status "A"
                                // dropped on the pane at index 1 gives "Acopy1".
                                for (int j = 0; j < tabbedPanelMDIManager.tabbedPanes.length; j++) {
                                    if (tabbedPanelMDIManager.tabbedPanes[j].isActiveStatus()) {
                                        viewToOpen.setCloneStatus(sourceView.getCloneStatus()
                                                + "copy" + j);
                                    }
                                }
                                Application.getInstance().getMdiManager()
                                        .addView(v);
                            }
                        } else { // move
                            // Move: the content component leaves the source, joins the
                            // destination, and the manager's record of which panes show this file
                            // is updated.
                            if(isDrag){
                                // Removed from the source before addTab because a Swing component
                                // can have only one parent.
                                srcTabbedPane.remove(component);
                                destTabbedPane.addTab(title, icon, component, tip);
                                destTabbedPane.setSelectedIndex(destTabbedPane.getTabCount()-1);
                                
                                View v = (LogoDrawingView) tabbedPanelMDIManager.fTabViewDictionary.get(component);
                               
                                // Delete from the old pane
                                Hashtable<Object, ArrayList<DnDTabbedPane>> diagramOpenIndexes = tabbedPanelMDIManager.getDiagramOpenIndexes();
                                // The model's file is the key in the manager's open-indexes table;
                                // a list must exist for it, since remove and add are called on it
                                // directly.
                                Object key = v.getModel().getFile();
                                openList = diagramOpenIndexes.get(key);
                                openList.remove(srcTabbedPane);
                                
                                // Add to new pane
                                openList.add(destTabbedPane);
                            }
	                    }
	                    // If this drop turned a previously active source inactive, the view whose
	                    // component sits inside the source's selected tab gets a grey GridPainter
	                    // background built from its own grid info.
	                    if(oldSrcTabPaneStatus && !srcTabbedPane.isActiveStatus()){
	                        Component selectComponent = srcTabbedPane.getSelectedComponent();
	                        if (selectComponent != null) {
	                            Vector<View> views =
	                                (Vector<View>) Application.getInstance().getMdiManager()
	                                        .getViews();
	                            View selectedView = null;
	                            for (int size = 0; size < views.size(); size++) {
	                                if (selectComponent.equals(views.get(size).getViewComponent()
	                                        .getParent())) {
	                                    selectedView = views.get(size);
	                                    ((LogoDrawingView) selectedView).addBackground(new GridPainter(
	                                        ((LogoDrawingView) selectedView).getGridInfo(),
	                                        Color.gray));
	                                }
	                            }
	                        }
	                    }
	                }
	                else if (obj instanceof LogoDrawingView) { // dragging view
	                    // Dragged view: if it is already open in the destination it is selected
	                    // and switched to; otherwise a view the manager already holds is cloned
	                    // with a copy suffix, and any other view is opened as it is.
	                    LogoDrawingView sourceView = (LogoDrawingView) obj;
	                    
                        destTabbedPane.setActiveStatus(true);
                        for (DnDTabbedPane tabPane : tabbedPanelMDIManager.getTabbedPanes()) {
                            if (tabPane.isActiveStatus() && tabPane != destTabbedPane) {
                                tabPane.setActiveStatus(false);
                            }
                        }
	                    if (tabbedPanelMDIManager.isViewOpendInCurrentTab(sourceView, destTabbedPane)) {
	                        isDrag = false; // 不进行拖动
	                        destTabbedPane.setSelectedComponent(tabbedPanelMDIManager.getTabComponent(sourceView));
	                        tabbedPanelMDIManager.changeToView(sourceView);
	                    } 
	                    if (isDrag) {
	                        if (tabbedPanelMDIManager.getViews().contains(sourceView)) {
	                            // Only panes flagged active produce a clone, and the step above
	                            // leaves the destination flagged.
	                            for (int k = 0; k < tabbedPanelMDIManager.tabbedPanes.length; k++) {
	                                if (tabbedPanelMDIManager.tabbedPanes[k].isActiveStatus()) {
	                                    viewToOpen = (LogoDrawingView)sourceView.clone();
	                                    viewToOpen.setCloneStatus(
	                                        sourceView.getCloneStatus() + "copy" + k);
	                                }
	                            }
	                        } else {
	                            viewToOpen = sourceView;
	                        }
	                        Application.getInstance().getMdiManager().addView(viewToOpen);
	                    }
	                }
	                else if (obj instanceof String) {
	                	// File path: a path to no existing file is skipped. An existing file
	                	// already open in the destination is selected; a file open elsewhere gets
	                	// a cloned view with a copy suffix; any other file is loaded as a
	                	// document.
	                	File fileToOpen = new File((String) obj);
						if (! fileToOpen.exists()) {
							// Skips to the next flavor before any active flags are changed.
							continue;
						}
                        destTabbedPane.setActiveStatus(true);
                        for (DnDTabbedPane tabPane : tabbedPanelMDIManager.getTabbedPanes()) {
                            if (tabPane.isActiveStatus() && tabPane != destTabbedPane) {
                                tabPane.setActiveStatus(false);
                            }
                        }

                        // Looks for a view of this file inside the destination pane only;
                        // getOpenedViewByFile below searches all open views.
                        View view =
                                tabbedPanelMDIManager.getViewOpendInCurrentTab(fileToOpen,
                                        destTabbedPane);
                        if (view != null) {
                            isDrag = false;
                            viewToOpen = (LogoDrawingView) view;  // 为打开动作赋值
                            JComponent tabComponent = tabbedPanelMDIManager.getTabComponent(viewToOpen);
                            destTabbedPane.setSelectedComponent(tabComponent); 
                            tabbedPanelMDIManager.changeToView(viewToOpen);
                        }
                        if (isDrag) {
                            View openedView =
                                    tabbedPanelMDIManager.getOpenedViewByFile(fileToOpen);
                            if (openedView != null) {
                                for (int k = 0; k < tabbedPanelMDIManager.tabbedPanes.length; k++) {
                                    if (tabbedPanelMDIManager.tabbedPanes[k].isActiveStatus()) {
                                        viewToOpen = (LogoDrawingView)openedView.clone();
                                        viewToOpen.setCloneStatus(((LogoDrawingView) openedView).getCloneStatus() + "copy" + k);
                                    }
                                }
                                Application.getInstance().getMdiManager().addView(viewToOpen);
                            } else {
                            	Application.getInstance().loadDocument(fileToOpen, false);
                            }
                        }
                    }
	            }
	            ((TabbedPaneMDIManager) Application.getInstance().getMdiManager()).activateSelectedView(viewToOpen);
	            // The modified flag is written back to the drawing through setModified with its
	            // current value, so the value stays the same.
	            if (viewToOpen != null) {
	                viewToOpen.drawing().setModified(viewToOpen.drawing().isModified());
	                // Whenever a view was opened or selected, the destination ends up active.
	                destTabbedPane.setActiveStatus(true);
	            }
	        } catch (final Exception ex) {
	        	ex.printStackTrace();
	        }
	        
        	// Reached even when the body threw, because the exception is caught above; the early
        	// return for an unknown target component skips it.
        	ev.dropComplete(true);
            repaint();
        }
        
        /**
         * Accepts the drag as soon as any flavor yields a pane, a view or a string, in flavor
         * order. The block connector flavor is accepted only when the drop location lies inside
         * the selected view of some pane. An exception while reading any flavor's data rejects the
         * whole drag.
         */
        private void targetAcceptDrag(final DropTargetDragEvent ev) {
            try {
                DataFlavor[] flavors = ev.getTransferable().getTransferDataFlavors();
                for (int i = 0; i < flavors.length; i++) {
                    Object obj = ev.getTransferable().getTransferData(flavors[i]);
                    if (obj instanceof JTabbedPane) {
                        ev.acceptDrag(ev.getDropAction());
                        return;
                    }
                    else if (obj instanceof LogoDrawingView) { // view
                        ev.acceptDrag(ev.getDropAction());
                        return;
                    }
                    else if (obj instanceof String) { // file path
                        ev.acceptDrag(ev.getDropAction());
                        return;
                    }
                    
                    // Reached only when this flavor's data was readable but of none of the three
                    // types above; the flavor is compared by equality with a newly built connector
                    // flavor.
                    if (flavors[i].equals(new DataFlavor("application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector", "TwoSidesProgramming"))) {
                        TabbedPaneMDIManager mdiMgr = (TabbedPaneMDIManager) (Application.getInstance().getMdiManager());
                        DnDTabbedPane[] tabbedPanes = mdiMgr.getTabbedPanes();
                        for (DnDTabbedPane eachPane : tabbedPanes) {
                            LogoDrawingView view =
                                (LogoDrawingView) mdiMgr.getTabView(eachPane.getSelectedComponent());
                            if (view != null && view.contains(ev.getLocation())) { // 判断该鼠标位置是否处于某个drawing面板
                                ev.acceptDrag(ev.getDropAction());
                                return;
                            }
                        }                        
                    }
                }
            } catch (final Exception e) {
                ev.rejectDrag();
                return;
            }
            // No flavor qualified, so the drag is refused.
            ev.rejectDrag();
        }
    }
}
