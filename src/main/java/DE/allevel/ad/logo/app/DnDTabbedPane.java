package DE.allevel.ad.logo.app;

import DE.allevel.ad.kop.app.LogoDrawingViewKOP;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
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
import java.util.Hashtable;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DnDTabbedPane extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    /**
     * Index of the tab under the drag origin, or -1 when the gesture started outside any tab;
     * rewritten on each recognized gesture.
     */
    private int dragTabIndex = -1;

    /**
     * True when the last drag from this pane entered or changed to the copy action; the
     * destination pane reads it through the source pane reference to choose between cloning and
     * moving the view.
     */
    public boolean isDragStatus() {
        return dragStatus;
    }

    public void setDragStatus(boolean dragStatus) {
        this.dragStatus = dragStatus;
    }

    public boolean isActiveStatus() {
        return activeStatus;
    }

    /**
     * Repaints only when the flag actually changes, so repeated calls with the same value cost
     * nothing.
     */
    public void setActiveStatus(boolean activeStatus) {
        if (this.activeStatus != activeStatus) {
            this.activeStatus = activeStatus;
            repaint();
        }
    }

    private boolean activeStatus;

    private boolean dragStatus;

    /**
     * Maps a tab component's hashCode to that tab's title label; two components with equal hash
     * codes share one entry, and a later put replaces the earlier label.
     */
    private Hashtable<Integer, JLabel> labelsMap = new Hashtable<Integer, JLabel>();

    private Color backGround = new Color(175, 175, 175);

    public DnDTabbedPane() {
        super();

        this.setAutoscrolls(true);
        this.setBackground(backGround);
        DragSource dragSource = new DragSource();
        // The recognizer reports drag gestures on this pane to DnDDragGestureListener, which
        // decides whether a drag really starts.
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, new DnDDragGestureListener());
        // Creating a DropTarget for a component installs it as that component's drop target, so
        // the local reference need not be kept.
        DropTarget dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new DnDTargetListener(), true);

        setTabLayoutPolicy(SCROLL_TAB_LAYOUT);

        this.addMouseMotionListener(
            new MouseAdapter() {
                // Shows the unactive close icon on the tab under the pointer and blanks the close
                // icon of every other tab except the selected one, which keeps whatever icon it
                // already had.
                public void mouseMoved(MouseEvent e) {
                    int tabCount = getTabCount();
                    Point p = new Point(e.getX(), e.getY());

                    for (int i = 0; i < tabCount; i++) {
                        Rectangle rect = getBoundsAt(i);
                        // Relies on every tab having a DnDTabHeaderPanel as its tab component, as
                        // installed by addTab.
                        DnDTabHeaderPanel jPanel = (DnDTabHeaderPanel) getTabComponentAt(i);
                        if (rect.contains(p)) {
                            jPanel.setIcon(
                                ImageScaleUtil.getInstance().getScaleIcon("CloseUnActive.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
                        } else if (i != getSelectedIndex()) {
                            jPanel.setIcon(ImageScaleUtil.getInstance().getScaleIcon("CloseNull.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
                        }

                    }

                }
            });

        addChangeListener(new ChangeListener() {
            // Any selection change marks this pane active; when no tab is selected, for example
            // after the last tab is removed, it returns before activating a view and before
            // Util.activePanelController runs.
            public void stateChanged(ChangeEvent e) {
                AbstractTabbedPaneMDIManager mdiMgr = (AbstractTabbedPaneMDIManager) Application.getInstance().getActiveMDIManager();
                DnDTabbedPane tabbedPane = (DnDTabbedPane) e.getSource();
                tabbedPane.setActiveStatus(true);
                if (tabbedPane.getSelectedComponent() == null) {
                    return;
                }
                // The manager maps the selected tab component back to its view; a null result
                // skips activation but still activates the panel controller.
                LogoDrawingView view = (LogoDrawingView) mdiMgr.getTabView(tabbedPane.getSelectedComponent());

                if (view != null) {
                    mdiMgr.activateSelectedView(view);
                    switchDeviceStatus(view);
                }
                Util.activePanelController(tabbedPane);
            }
        });

        this.addMouseListener(new MouseAdapter() {
            // Repeats the activation done on selection change, since a click on the already
            // selected tab fires no change event; it also makes the view the editor's active view
            // for LogoComfort editors and selects the view's node in the diagram tree.
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                DnDTabbedPane tabbedPane = (DnDTabbedPane) e.getSource();
                Util.activePanelController(e);
                tabbedPane.setActiveStatus(true);
                AbstractTabbedPaneMDIManager mdiMgr = (AbstractTabbedPaneMDIManager) Application.getInstance().getActiveMDIManager();
                LogoDrawingView view = (LogoDrawingView) mdiMgr.getTabView(tabbedPane.getSelectedComponent());
                if (view != null) {
                    if (view.getEditor() instanceof LogoComfort) {
                        view.getEditor().setActiveView(view);
                    }
                    mdiMgr.activateSelectedView(view);
                    switchDeviceStatus(view);
                    NetworkProject.getInstance().getDiagramTreeTool().selectDiagramTreeNode(view);

                    // A right click shows the editor's popup menu at the click point, given in
                    // this pane's coordinates.
                    if (SwingUtilities.isRightMouseButton(e)) {
                        JPopupMenu popupMenu = view.getEditor().getMenuManager().getPopupMenu(mdiMgr);
                        popupMenu.show(tabbedPane, e.getX(), e.getY());
                    }
                }
            }

            public void mouseExited(MouseEvent e) {
                // Leaving the pane blanks the close icons of all unselected tabs, undoing the
                // hover state set in mouseMoved, and then passes focus on to the next component.
                int tabCount = getTabCount();
                for (int i = 0; i < tabCount; i++) {
                    DnDTabHeaderPanel j = (DnDTabHeaderPanel) getTabComponentAt(i);
                    if (i != getSelectedIndex()) {
                        j.setIcon(ImageScaleUtil.getInstance().getScaleIcon("CloseNull.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
                    }
                }
                ((DnDTabbedPane) e.getSource()).transferFocus();
            }
        });
    }

    /**
     * Finds the ethernet device for the view, then its figure in the network drawing; only a
     * figure that is found is switched to the active state.
     */
    private void switchDeviceStatus(LogoDrawingView view) {
        EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(view);
        DeviceFigure deviceFigure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
            NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), device);
        if (deviceFigure != null) {
            deviceFigure.setActivated(DeviceFigure.DeviceState.ACTIVE_STATE);
        }
    }

    /**
     * The key is the hashCode of the tab component, as stored by addTab; returns null when no
     * label was stored for it.
     */
    public JLabel getTabLabel(int viewContainerHashCode) {
        return labelsMap.get(viewContainerHashCode);
    }

    public void removeTabLabel(int viewContainerHashCode) {
        labelsMap.remove(viewContainerHashCode);
    }

    /**
     * The index must name a tab with a header panel; true shows the lock icon, false removes it.
     */
    public void setProtectStatus(int index, boolean isProtected) {
        ((DnDTabHeaderPanel) getTabComponentAt(index)).setProtected(isProtected);
    }

    @Override
    public void setTitleAt(int index, String title) {
        // Keeps the pane's own title and the header label in step, so getTitleAt and the visible
        // header agree.
        super.setTitleAt(index, title);
        ((DnDTabHeaderPanel) this.getTabComponentAt(index)).setTitle(title);
    }

    @Override
    public void setIconAt(int index, Icon icon) {
        // Sets both the pane's own tab icon and the diagram icon shown in the header.
        super.setIconAt(index, icon);
        ((DnDTabHeaderPanel) this.getTabComponentAt(index)).setDiagramIcon(icon);
    }

    @Override
    public void addTab(String title, Icon icon, Component component, String tip) {
        // The new tab is appended at the end and selected before its header exists.
        super.addTab(title, icon, component, tip);
        // For the first tab JTabbedPane already selects it while inserting, so this call may fire
        // no change; fireStateChanged below makes sure the listeners run once the header is in
        // place.
        this.setSelectedComponent(component);
        DnDTabHeaderPanel header = new DnDTabHeaderPanel(title, icon);
        labelsMap.put(new Integer(component.hashCode()), header.getTitleLabel());

        int tabCount = getTabCount();
        // Stops one short of the last index because the new tab has no header yet; with three
        // tabs, indexes 0 and 1 get the blank close icon, while index 2 gets the new header, whose
        // close label starts with the unactive icon.
        for (int i = 0; i < tabCount - 1; i++) {
            DnDTabHeaderPanel j = (DnDTabHeaderPanel) getTabComponentAt(i);
            j.setIcon(ImageScaleUtil.getInstance().getScaleIcon("CloseNull.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
        }
        this.setTabComponentAt(getTabCount() - 1, header);
        fireStateChanged();
    }

    /**
     * Tab-Header panel
     */
    class DnDTabHeaderPanel extends JPanel {

        /**
         * Circuit icon label.
         */
        private JLabel fCircuitIconLbl;

        /**
         * Title label.
         */
        private JLabel fTitleLbl;

        /**
         * protect label.
         */
        private JLabel protectedLabel;
        /**
         * Close icon label.
         */
        private JLabel fCloseIconLbl;

        /**
         * Constructs header panel with title name and circuit icon.
         *
         * @param tabName
         *            Name of the tab.
         * @param circuitIcon
         *            Icon displayed on tab-header.
         */
        DnDTabHeaderPanel(String tabName, Icon circuitIcon) {
            // The panel holds four labels in one row: diagram icon, title, protect marker and
            // close label.
            initComponents(tabName, circuitIcon);
        }

        /**
         * Initializes components.
         *
         * @param tabName
         *            Title of header.
         * @param circuitIcon
         *            Icon displayed in header.
         */
        private void initComponents(String tabName, Icon circuitIcon) {

            fCircuitIconLbl = new JLabel(circuitIcon);
            fTitleLbl = new JLabel(tabName);
            protectedLabel = new JLabel();
            fCloseIconLbl =
                new JLabel(ImageScaleUtil.getInstance().getScaleIcon("CloseUnActive.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
            // Mouse handling on the close label: hover swaps its icon, a press is forwarded to the
            // tab UI and a click closes the selected view.
            fCloseIconLbl.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // Uses the selected tab, not the header the label belongs to; the press
                    // handler below forwards the press to the look-and-feel listeners so the tab
                    // under the pointer can be selected before this click arrives.
                    LogoDrawingView view =
                        (LogoDrawingView) ((AbstractTabbedPaneMDIManager) Application.getInstance().getActiveMDIManager()).getTabView(getSelectedComponent());

                    Editor editor = view.getEditor();
                    // The close action is looked up by its class name in the editor's action
                    // factory, and the view is made the editor's active view first so the action
                    // applies to this view.
                    LogoAction closeAction = editor.getActionFactory().getAction("DE.allevel.ad.logo.app.action.CloseAction");
                    if (editor instanceof LogoComfort) {
                        ((LogoComfort) editor).setActiveView(view);
                    }
                    ActionManager actionManager = editor.getActionManager();
                    actionManager.invokeAction(closeAction);

                    // After closing, no tab may be left; with no selection there is no header
                    // whose icon needs updating.
                    if (getSelectedIndex() == -1) {
                        return;
                    }
                    Rectangle rect = ((JLabel) e.getSource()).getBounds();
                    DnDTabHeaderPanel jPanel = (DnDTabHeaderPanel) getTabComponentAt(getSelectedIndex());
                    // rect is the label's bounds inside its header, so adding its origin turns the
                    // label-relative click into header coordinates; with the label at x=120 and a
                    // click at x=5, x=125 is tested against the close label of the tab that is now
                    // selected.
                    if (jPanel.getCloseIconLbl().getBounds().contains(new Point(rect.x + e.getX(), rect.y + e.getY()))) {
                        jPanel.setIcon(ImageScaleUtil.getInstance().getScaleIcon("CloseActive.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
                    } else {
                        jPanel.setIcon(
                            ImageScaleUtil.getInstance().getScaleIcon("CloseUnActive.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
                    }
                }

                public void mouseEntered(MouseEvent e) {
                    JLabel sourceLabel = (JLabel) e.getSource();
                    sourceLabel.setIcon(ImageScaleUtil.getInstance().getScaleIcon("CloseActive.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
                }

                public void mouseExited(MouseEvent e) {
                    JLabel sourceLabel = (JLabel) e.getSource();
                    sourceLabel.setIcon(ImageScaleUtil.getInstance().getScaleIcon("CloseUnActive.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
                }

                public void mouseReleased(MouseEvent e) {

                }

                // A component with its own mouse listener keeps presses from reaching its parents,
                // so the press is rebuilt as an event on the enclosing tabbed pane.
                public void mousePressed(MouseEvent e) {
                    // jpanel
                    JComponent jPanel = (JPanel) ((JComponent) e.getSource()).getParent();
                    JComponent jTab = (JComponent) jPanel.getParent();
                    JTabbedPane jTabbedPane = null;
                    Container tempComponent = jTab.getParent();
                    // Walks up from the header's parent until a JTabbedPane is found or the chain
                    // ends in null, in which case nothing is forwarded.
                    while ((!(tempComponent instanceof JTabbedPane))) {
                        tempComponent = tempComponent.getParent();
                        if (tempComponent == null) {
                            break;
                        }
                    }
                    if (tempComponent instanceof JTabbedPane) {
                        jTabbedPane = (JTabbedPane) tempComponent;

                        MouseListener[] mls = jTabbedPane.getMouseListeners();
                        if (mls == null || mls.length == 0) {
                            // 鼠标没监听器 就不用触发了
                            return;
                        }
                        // 得到当前被点击的TabPane的位置
                        int currentPosition = jTabbedPane.indexOfTabComponent(jPanel);
                        // 得到当前被点击的TabPane的x坐标左上角坐标位置
                        int xOffset = new Double(jTabbedPane.getBoundsAt(currentPosition).getX()).intValue();

                        int yOffset = new Double(jTabbedPane.getBoundsAt(currentPosition).getY()).intValue();

                        // 真正需要触发的是父容器的mousePressed方法
                        MouseEvent parentEvent =
                            new MouseEvent(jTabbedPane, e.getID(), e.getWhen(), e.getModifiers(), e.getX() + xOffset, e.getY() + yOffset, e.getClickCount(), false);

                        for (MouseListener ml : mls) {
                            // 要触发相关UI事件
                            if (ml.getClass().getName().startsWith("javax.swing.plaf.basic.BasicTabbedPaneUI")) {
                                // Only listeners whose class names start with the
                                // BasicTabbedPaneUI prefix get the event, so the listeners added
                                // in this pane's constructor are not run by this synthetic press.
                                ml.mousePressed(parentEvent);
                            }
                        }

                    }

                }
            });

            // A transparent header lets the tab background painted by the pane's UI show through.
            setOpaque(false);

            // add, position, and fill components to header panel
            setLayout(new GridBagLayout());

            {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.insets = new Insets(0, 8, 0, 0);

                add(fCircuitIconLbl, gbc);
            }

            {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 0;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.insets = new Insets(0, 4, 0, 0);

                add(fTitleLbl, gbc);
            }
            {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 2;
                gbc.gridy = 0;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.insets = new Insets(0, 4, 0, 0);

                add(protectedLabel, gbc);
            }
            {
                GridBagConstraints gbc = new GridBagConstraints();

                gbc = new GridBagConstraints();
                gbc.gridx = 3;
                gbc.gridy = 0;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.insets = new Insets(0, 4, 0, 1);

                add(fCloseIconLbl, gbc);
            }
        }

        void setTitle(String title) {
            fTitleLbl.setText(title);
        }

        /**
         * Changes only the close label's icon; the diagram icon is set through setDiagramIcon.
         */
        void setIcon(Icon icon) {
            fCloseIconLbl.setIcon(icon);
        }

        void setDiagramIcon(Icon icon) {
            fCircuitIconLbl.setIcon(icon);
        }

        void setProtected(boolean isProtected) {
            // True shows the unlocked image in the marker label; false clears the icon and leaves
            // the label empty.
            if (isProtected) {
                protectedLabel.setIcon(ImageScaleUtil.getInstance().getScaleIcon("unlocked.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
            } else {
                protectedLabel.setIcon(null);
            }
        }

        JLabel getTitleLabel() {
            return fTitleLbl;
        }

        JLabel getCloseIconLbl() {
            return fCloseIconLbl;
        }

    } // end header panel

    public void remove(Component c) {
        super.remove(c);
    }

    class DnDDragGestureListener implements DragGestureListener {

        public void dragGestureRecognized(DragGestureEvent e) {
            Point tabPt = e.getDragOrigin();

            // The origin is in this pane's coordinates, so indexAtLocation yields the tab under
            // the press.
            dragTabIndex = indexAtLocation(tabPt.x, tabPt.y);

            // 在无效的tab上拖动
            if (dragTabIndex < 0) {
                return;
            }

            try {
                // Starts with the move cursor; the source listener then switches the cursor and
                // dragStatus to match the user's action.
                e.startDrag(DragSource.DefaultMoveDrop, new DnDTransferable(),
                    new DnDSourceListener());
            } catch (InvalidDnDOperationException idoe) {
                // Thrown when a drag cannot start, for example because one is already in progress;
                // the drag is then dropped and only the trace is printed.
                idoe.printStackTrace();
            }
        }
    }

    class DnDTransferable implements Transferable {
        /**
         * The single flavor offered, built for each transferable instance.
         */
        DataFlavor FLAVOR = new DataFlavor(DataFlavor.javaRemoteObjectMimeType, "javaRemoteObjectMimeType");
        DataFlavor[] flavors = { FLAVOR };

        /**
         * Any flavor with the remote-object MIME type yields the enclosing source pane; every
         * other flavor yields null.
         */
        public Object getTransferData(DataFlavor flavor) {
            if (flavor.isMimeTypeEqual(DataFlavor.javaRemoteObjectMimeType)) {
                // 只传了当前容器的引用
                return DnDTabbedPane.this;
            }

            return null;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor.isMimeTypeEqual(DataFlavor.javaRemoteObjectMimeType);
        }
    }

    class DnDSourceListener implements DragSourceListener {

        public void dragEnter(DragSourceDragEvent e) {
            // Only an explicit copy action sets dragStatus; move and any other action clear it, so
            // a drop then moves the tab.
            if (e.getUserAction() == DnDConstants.ACTION_COPY) {
                e.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
                setDragStatus(true);
            } else {
                e.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
                setDragStatus(false);
            }
        }

        public void dragExit(DragSourceEvent e) {
            // Shows the no-drop cursor while the pointer is outside any drop target.
            e.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
        }

        public void dragOver(DragSourceDragEvent e) {
        }

        public void dragDropEnd(DragSourceDropEvent e) {
        }

        public void dropActionChanged(DragSourceDragEvent e) {
            // A change of the user action is recorded the same way as in dragEnter.
            dragEnter(e);
        }

    }

    class DnDTargetListener implements DropTargetListener {

        /**
         * Acceptance is decided on entry and on an action change only; dragOver leaves that
         * decision as it is.
         */
        public void dragEnter(DropTargetDragEvent ev) {
            targetAcceptDrag(ev);
        }

        public void dragExit(DropTargetEvent ev) {

        }

        public void dragOver(DropTargetDragEvent ev) {

        }

        public void dropActionChanged(DropTargetDragEvent ev) {
            targetAcceptDrag(ev);
        }

        /**
         * Each offered flavor is read and handled by the type of its data: a tabbed pane moves or
         * copies its selected tab, a drawing view is opened, and a String is treated as a file
         * path that is opened only if the file exists.
         */
        public void drop(DropTargetDropEvent ev) {
            try {
                AbstractTabbedPaneMDIManager tabbedPanelMDIManager = getTabbedPaneMDIManager();
                DnDTabbedPane destTabbedPane = getDropDestTabbePane((DropTarget) ev.getSource(), tabbedPanelMDIManager);
                // A drop target that is neither a drawing view nor a tabbed pane gives no
                // destination, and nothing is handled.
                if (destTabbedPane == null) {
                    return;
                }
                DataFlavor[] flavors = ev.getTransferable().getTransferDataFlavors();
                for (int i = 0; i < flavors.length; i++) {
                    Object obj = ev.getTransferable().getTransferData(flavors[i]);
                    if (obj instanceof JTabbedPane) {
                        dropTab((DnDTabbedPane) obj, destTabbedPane);
                    } else if (obj instanceof LogoDrawingView) {
                        dropDeviceView((LogoDrawingView) obj, destTabbedPane);
                    } else if (obj instanceof String) {
                        File fileToOpen = new File((String) obj);
                        if (fileToOpen.exists()) {
                            dropDiagramFile(fileToOpen, destTabbedPane);
                        }
                    }
                }
            } catch (Exception ex) {
                // Failures are only printed; the drop is still reported as complete and the pane
                // repainted.
                ex.printStackTrace();
            }
            ev.dropComplete(true);
            repaint();
            return;
        }

        /**
         * If the destination already shows a view of the same model, it is brought forward
         * instead; otherwise a copy drag clones the view and a move drag moves its tab by the two
         * panes' positions in the manager's list, e.g. from 0 to 1.
         */
        private void dropTab(DnDTabbedPane srcTabbedPane, DnDTabbedPane destTabbedPane) {
            AbstractTabbedPaneMDIManager tabbedPanelMDIManager = getTabbedPaneMDIManager();
            LogoDrawingView viewToOpen = null;

            Component srcComponent = srcTabbedPane.getSelectedComponent();
            LogoDrawingView sourceView = (LogoDrawingView) tabbedPanelMDIManager.getTabView(srcComponent);
            updateTabbedPaneActiveStatus(destTabbedPane, tabbedPanelMDIManager);

            View openedView = tabbedPanelMDIManager.getViewOpenedInTabbedPane(sourceView.getModel(), destTabbedPane);

            if (openedView != null) {
                tabbedPanelMDIManager.changeToView(openedView);
            }
            // 是否是拷贝操作 如果是拷贝不做移除
            else if (srcTabbedPane.isDragStatus()) {// 拷贝 新建一个窗口
                viewToOpen = cloneView(sourceView);
                Application.getInstance().getActiveMDIManager().addView(viewToOpen);
            } else {
                List<DnDTabbedPane> tabbedPanes = tabbedPanelMDIManager.getTabbedPanes();
                tabbedPanelMDIManager.moveView2TabbedPane(srcComponent, tabbedPanes.indexOf(srcTabbedPane), tabbedPanes.indexOf(destTabbedPane));
            }
            // viewToOpen is set only in the copy case, so the switch and the move leave activation
            // to the manager.
            activateOpenedView(viewToOpen);
        }

        /**
         * A view the manager already holds is cloned so the original stays where it is; a view not
         * yet held is added as it is.
         */
        private void dropDeviceView(LogoDrawingView sourceView, DnDTabbedPane destTabbedPane) {
            AbstractTabbedPaneMDIManager tabbedPanelMDIManager = getTabbedPaneMDIManager();
            LogoDrawingView viewToOpen = null;
            updateTabbedPaneActiveStatus(destTabbedPane, tabbedPanelMDIManager);
            View openedView = tabbedPanelMDIManager.getViewOpenedInTabbedPane(sourceView.getModel(), destTabbedPane);
            if (openedView != null) {
                tabbedPanelMDIManager.changeToView(openedView);
            } else {
                if (tabbedPanelMDIManager.getViews().contains(sourceView)) {
                    viewToOpen = cloneView(sourceView);
                } else {
                    viewToOpen = sourceView;
                }
                Application.getInstance().getActiveMDIManager().addView(viewToOpen);
            }
            activateOpenedView(viewToOpen);
        }

        /**
         * 拖动文件
         *
         * @param fileToOpen
         * @param destTabbedPane
         */
        private void dropDiagramFile(File fileToOpen, DnDTabbedPane destTabbedPane) {
            LogoDrawingView viewToOpen = null;
            AbstractTabbedPaneMDIManager tabbedPanelMDIManager = getTabbedPaneMDIManager();
            updateTabbedPaneActiveStatus(destTabbedPane, tabbedPanelMDIManager);
            View view = tabbedPanelMDIManager.getViewOpendInCurrentTab(fileToOpen, destTabbedPane);
            if (view != null) {
                tabbedPanelMDIManager.changeToView((LogoDrawingView) view);
            } else {
                View openedView = tabbedPanelMDIManager.getOpenedViewByFile(fileToOpen);
                if (openedView != null) {
                    viewToOpen = cloneView(openedView);
                    Application.getInstance().getActiveMDIManager().addView(viewToOpen);
                } else {
                    Application.getInstance().loadDocument(fileToOpen, false);
                }
            }
            activateOpenedView(viewToOpen);
        }

        private void activateOpenedView(LogoDrawingView openedView) {
            // Null means no new view was added by the caller, so there is nothing to activate.
            if (openedView == null) {
                return;
            }
            ((AbstractTabbedPaneMDIManager) Application.getInstance().getActiveMDIManager()).activateSelectedView(openedView);
            // Sets the modified flag to its current value, so the flag itself stays unchanged.
            openedView.drawing().setModified(openedView.drawing().isModified());
        }

        private LogoDrawingView cloneView(View sourceView) {
            LogoDrawingView view = null;
            // Checks the UDF type first, then KOP, and otherwise clones as a plain
            // LogoDrawingView; a view of none of these types fails the final cast.
            if (sourceView instanceof LogoDrawingViewUDF) {
                view = (LogoDrawingViewUDF) ((LogoDrawingViewUDF) sourceView).clone();
            } else if (sourceView instanceof LogoDrawingViewKOP) {
                view = (LogoDrawingViewKOP) ((LogoDrawingViewKOP) sourceView).clone();
            } else {
                view = (LogoDrawingView) ((LogoDrawingView) sourceView).clone();
            }
            return view;
        }

        private DnDTabbedPane getDropDestTabbePane(DropTarget target, AbstractTabbedPaneMDIManager tabbedPanelMDIManager) {
            DnDTabbedPane destTabbedPane = null;
            // A drawing view as target resolves to the parent of its tab component; a tabbed pane
            // is used directly; any other component gives null.
            if (target.getComponent() instanceof LogoDrawingView) {
                destTabbedPane = (DnDTabbedPane) tabbedPanelMDIManager.getTabComponent((View) target.getComponent()).getParent();
            } else if (target.getComponent() instanceof JTabbedPane) {
                destTabbedPane = (DnDTabbedPane) target.getComponent();
            }
            return destTabbedPane;
        }

        private void updateTabbedPaneActiveStatus(DnDTabbedPane destTabbedPane, AbstractTabbedPaneMDIManager tabbedPanelMDIManager) {
            // Leaves the destination as the only active pane among those the manager lists.
            destTabbedPane.setActiveStatus(true);
            for (DnDTabbedPane tabPane : tabbedPanelMDIManager.getTabbedPanes()) {
                if (tabPane.isActiveStatus() && tabPane != destTabbedPane) {
                    tabPane.setActiveStatus(false);
                }
            }
        }

        private AbstractTabbedPaneMDIManager getTabbedPaneMDIManager() {
            return (AbstractTabbedPaneMDIManager) Application.getInstance().getActiveMDIManager();
        }

        private void targetAcceptDrag(DropTargetDragEvent ev) {
            try {

                // Every flavor's data is fetched; the first that is a tabbed pane, a drawing view
                // or a String accepts the drag with the user's drop action.
                DataFlavor[] flavors = ev.getTransferable().getTransferDataFlavors();
                for (int i = 0; i < flavors.length; i++) {

                    Object obj = ev.getTransferable().getTransferData(flavors[i]);

                    if (obj instanceof JTabbedPane || obj instanceof LogoDrawingView || obj instanceof String) {
                        ev.acceptDrag(ev.getDropAction());
                        return;
                    }
                    // Data of the block connector flavor is accepted only when the drop location
                    // lies inside the selected view of one of the manager's panes.
                    if (flavors[i].equals(new DataFlavor("application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector", "TwoSidesProgramming"))) {
                        AbstractTabbedPaneMDIManager mdiMgr =
                            (AbstractTabbedPaneMDIManager) Application.getInstance().getActiveMDIManager();
                        List<DnDTabbedPane> tabbedPanes = mdiMgr.getTabbedPanes();
                        for (DnDTabbedPane eachPane : tabbedPanes) {
                            LogoDrawingView view = (LogoDrawingView) mdiMgr.getTabView(eachPane.getSelectedComponent());
                            if (view != null && view.contains(ev.getLocation())) {
                                ev.acceptDrag(ev.getDropAction());
                                return;
                            }

                        }

                    }
                }
            } catch (Exception e) {
                // Any failure while reading the transferred data rejects the drag.
                ev.rejectDrag();
                return;
            }
            // 如果不是tab则屏蔽拖放动作
            ev.rejectDrag();
        }
    }

}
