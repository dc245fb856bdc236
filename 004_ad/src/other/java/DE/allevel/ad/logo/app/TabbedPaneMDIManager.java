/*
 * Shows diagram views as tabs spread over three drag-and-drop tabbed panes, which appear as one
 * pane or as a split of two or three panes. addView puts each view's container into a pane and
 * records it in fTabViewDictionary, which maps tab containers to views; most other methods find
 * tabs through that table and getTabComponent. diagramOpenIndexes records, for each model file,
 * which panes hold a tab for it, and addView, removeView, splitPane and unSplitPane keep it in
 * step. open() must run first because it creates the dictionary and the panes. splitPane and
 * unSplitPane rebuild the view panel from splitStatus, moving tabs between panes and installing or
 * removing the drag-and-drop proxy; the model file callbacks keep titles, tooltips and label
 * colours current.
 */
package DE.allevel.ad.logo.app;

import CH.ifa.draw.framework.Painter;
import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.kop.app.LogoComfortKOP;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.LogoDrawingViewNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.GridPainter;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;
import DE.allevel.ad.udf.LogoComfortUDF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Multiple Document Interface Manager
 * 
 */
public class TabbedPaneMDIManager extends MDIManager implements
		ModelFileListener, ChangeListener {

	/**
	 * Set by activateSelectedView and updateTabStatus to the file name and view most recently
	 * activated; removeView clears originalView when that view is closed.
	 */
	private String originalTitle;
	private LogoDrawingView originalView;

	/**
	 * Pane that most recently received a tab in addView; it is reassigned on each add that places
	 * a tab.
	 */
	protected DnDTabbedPane fTabbedPane;

	public String getOriginalTitle() {
		return originalTitle;
	}
	
	public LogoDrawingView getOriginalView() {
		return originalView;
	}
	

	/**
	 * A window handler that exits the application if the window is closed.
	 */
	protected class WindowHandler implements WindowListener {

		public void windowOpened(WindowEvent e) {
		}

		/**
		 * Closing the main window asks the application to exit, passing false.
		 */
		public void windowClosing(WindowEvent e) {
			fApplication.exit(false);
		}

		public void windowClosed(WindowEvent e) {
			TabbedPaneMDIManager.this.getApplication().exit(false);
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowActivated(WindowEvent e) {
		}

		public void windowDeactivated(WindowEvent e) {
		}
	}

	
	/**
	 * Proxy created only by installDragAndDropHandler when the panes are split; while it is null
	 * the register and unregister helpers do nothing.
	 */
	protected DrawingViewDnDEventProxy<LogoDrawingView> dndHandler;
	
	/**
	 * Created in open() with tabPaneCount entries: index 0 is the pane shown alone when unsplit, 0
	 * and 1 form the two-window split, and all three form the three-window split.
	 */
	protected DnDTabbedPane tabbedPanes[] = null;

	public DnDTabbedPane[] getTabbedPanes() {
		return tabbedPanes;
	}

	public void setTabbedPanes(DnDTabbedPane[] tabbedPanes) {
		this.tabbedPanes = tabbedPanes;
	}
	
	/**
	 * splitPane and unSplitPane address panes 0 to 2 directly, so this count must stay at least 3.
	 */
	protected final int tabPaneCount = 3;
	/**
	 * Outer split pane built by splitPane; getMDIComponent returns it whenever splitStatus is
	 * non-zero.
	 */
	protected DrawingViewSplitPane jSplitPane;
	
	/**
	 * Factory for menu and menu items.
	 */
	public ActionFactory fActionFactory;

	protected ActionManager fActionManager;

	/**
	 * Only stores the status; the layout changes when splitPane or unSplitPane is called next, and
	 * both read this value.
	 */
	public void setSplitStatus(int splitStatus) {
		this.splitStatus = splitStatus;
	}

	protected int splitStatus; // 0:unsplit;1:split with two windows;2:split with three windows
	public boolean isSpliteMode() {
		return splitStatus != 0;
	}
	/**
	 * Key is a model's File as put by addView; the value lists the panes holding a tab for that
	 * file, in the order they were added, and addView reuses the first entry.
	 */
	private Hashtable<Object, ArrayList<DnDTabbedPane>> diagramOpenIndexes = new Hashtable<Object, ArrayList<DnDTabbedPane>>();

	/**
	 * Maps an MDI tab component to a view.
	 */
	protected Hashtable fTabViewDictionary;

	/**
	 * Handles the menu bar and the menus.
	 */
	public MDIMenuManager fMenuManager;
	/**
	 * Created on first request by getWindowEventHandler and reused afterwards.
	 */
	private WindowListener fWindowHandler;

	/**
	 * Adds a top-level view to this application.
	 */
	public void addView(View view) {
		
		// Network views get no tab here, and the method returns before listener registration and
		// super.addView.
		if (view instanceof LogoDrawingViewNet) {
			return;
		}

		JPanel viewContainer = new JPanel(new BorderLayout());
		
		// getTabComponent compares clone status with equals, so it defaults to the file name to be
		// non-null before any lookup.
		if (((LogoDrawingView)view).getCloneStatus() == null) {
			((LogoDrawingView)view).setCloneStatus(view.getModel().getFile().getName());
		}
		
		viewContainer.add(view.getViewComponent());
		
		
		Icon icon = view.getEditor().getEditorInfo().getIcon();
		// The tooltip defaults to the full file path; in project mode it becomes the Ethernet
		// device name when the view maps to a device.
		String toolTip = view.getModel().getFile().getPath();
		
		if (Application.getInstance().isProjectModel()) {
			EthernetDevice device = NetworkProject.getInstance()
					.getEthernetDevice(view);
			if (device != null) {
				toolTip = device.getName();
			}
		}

		// The container is mapped before the tab is added, so lookups by tab component already
		// find this view.
		fTabViewDictionary.put(viewContainer, view);
		ArrayList<DnDTabbedPane> openWindowList;
		// Each pass first looks up the panes recorded for this file; if there are some and no open
		// view has the same path (compared case-insensitively), the tab goes into the first
		// recorded pane. Otherwise the tab goes into the first pane with active status, and that
		// pane is appended to the file's list. Example: file A recorded as [pane1] with no open
		// view of A puts the tab in pane1; if a view of A is open and pane0 is active, the tab
		// goes into pane0 and the list becomes [pane1, pane0].
		for (int i = 0; i < tabbedPanes.length; i++) {
			openWindowList = diagramOpenIndexes.get(view.getModel().getFile());
			
			if (openWindowList != null) {
				
				if (!openWindowList.isEmpty() && !isViewExist(view)) {
					
					fTabbedPane.getComponents();
					
					fTabbedPane = openWindowList.get(0);
					fTabbedPane.setOpaque(true);
					fTabbedPane.addTab(getTabName(view), icon, viewContainer, toolTip);
					// addTab appends at the end, so the new tab's index is the count minus one:
					// with 3 tabs before, it is index 3.
					fTabbedPane.setToolTipTextAt(fTabbedPane.getTabCount()-1, toolTip);
					break;
				}
				
			} else {
				
				// This empty list is stored under the file only if an active pane is found in this
				// pass.
				openWindowList = new ArrayList<DnDTabbedPane>();
			} 
			
			if (tabbedPanes[i].isActiveStatus()) {
				tabbedPanes[i].setOpaque(true);
				
				fTabbedPane = tabbedPanes[i];
				fTabbedPane.addTab(getTabName(view), icon, viewContainer, toolTip);
				fTabbedPane.setToolTipTextAt(fTabbedPane.getTabCount()-1, toolTip);
				
				openWindowList.add(fTabbedPane);
				diagramOpenIndexes.put(view.getModel().getFile(), openWindowList);
				break;
			}
		}
		
		// Subscribes so renames and save-status changes reach modelFileChanged and
		// modelFileSavedStatusChanged; removeView unsubscribes once the editor has no views left.
		view.getModel().addModelFileListener(this);
		// Has an effect only while a split has installed the drag-and-drop proxy.
		registerDragAndDropComponent(view);
		// The editor's current tool, if any, is activated on the new view so it works there at
		// once.
		Tool tool = ((LogoComfort) view.getEditor()).tool();

		if (tool != null) {

			tool.activate((LogoDrawingView) view);
		}

		super.addView(view);
	}

	public void changeToView(View view) {

		// Network views only switch the editor shown on the application surface.
		if (view instanceof LogoDrawingViewNet) {
			fApplicationSurface.setEditor(view.getEditor());
			return;
		}

		super.changeToView(view);

		if (view == null || view == fActiveTopLevelView) {
			return;
		}

		// The same container is selected in every pane that holds it.
		JComponent tabComponent = getTabComponent(view);

		for (int i = 0; i < tabbedPanes.length; i++) {
			if (tabbedPanes[i].indexOfComponent(tabComponent) != -1) {
				changeComponent(tabbedPanes[i], tabComponent);
			}
		}

		// A start diagram goes through activateStartDiagramEditor unless the surface's active tab
		// is "Diagrams"; any other case just sets the editor.
		if(((LogoDrawingView)view).editor().isStartDiagram() && !"Diagrams".equals(getApplicationSurface().getActiveTabName())) {
			fApplicationSurface.activateStartDiagramEditor(view.getEditor());
		} else {
			fApplicationSurface.setEditor(view.getEditor());
		}
		
		// The context change to the diagram-view panel controller happens only when the editor's
		// tool is neither a SimulationTool nor an OnlineTestTool.
		if (!(((LogoComfort) view.getEditor()).tool() instanceof SimulationTool 
				|| ((LogoComfort) view.getEditor()).tool() instanceof OnlineTestTool)) {
			view.getEditor().getActionManager()
			.getActionFactory()
			.changeContext(
					"active_panel_controller_id_diagram_view");
			
		}
		
		fActiveTopLevelView = view;
		// This condition is the exact opposite of the one above, so the panel controller is
		// activated exactly when the plain setEditor branch was taken.
		if (!((LogoDrawingView)view).editor().isStartDiagram() || "Diagrams".equals(getApplicationSurface().getActiveTabName())) {
			Util.activePanelController(tabComponent);
		}
	}

	/**
	 * This instance is removed as a listener around setSelectedComponent so a programmatic
	 * selection does not reach stateChanged; nothing happens when the tab is already selected.
	 */
	private void changeComponent(DnDTabbedPane tabbedPane,
			JComponent tabComponent) {
		if (tabbedPane.getSelectedComponent() != tabComponent) {
			tabbedPane.removeChangeListener(this);
			tabbedPane.setSelectedComponent(tabComponent);
			tabbedPane.addChangeListener(this);
		}
	}

	public void close() {
		super.close();
	}

	public ActionFactory getActionFactory() {
		// Created on first use with the package prefix for action classes, then reused.
		if (fActionFactory == null) {
			fActionFactory = new ActionFactory(this);
			fActionFactory.setActionPackage("DE.allevel.ad.logo.app.action.");
		}

		return fActionFactory;
	}
	
	public ActionManager getActionManager() {
		if (fActionManager == null)
			fActionManager = new ActionManager(this);

		return fActionManager;
	}

	/**
	 * Returns the view of the first pane in index order that has a selection, which is not
	 * necessarily the pane with active status.
	 */
	public View getActiveView() {
		for (int i = 0; i < tabbedPanes.length; i++) {
			if (tabbedPanes[i].getSelectedComponent() != null) {
				return (View) fTabViewDictionary.get(tabbedPanes[i]
						.getSelectedComponent());
			}
		}
		
		return null;
	}

	public JComponent getMDIComponent(View view) {
		if (view == null) {

			// With no view, a panel paints the background image at the origin and the watermark
			// centred; for example, a 800x600 panel and a 200x100 watermark put the watermark at
			// (300, 250).
			JPanel backgroundPanel = new JPanel() {
				public void paint(Graphics g) {

					Image imageBackGround = Global.getImage("DiagramBackground.png");
					Image image = Global.getImage("Watermark.png");

					int width = image.getWidth(this);
					int height = image.getHeight(this);

					int x = (this.getWidth() / 2) - (width / 2);
					int y = (this.getHeight() / 2) - (height / 2);

					g.drawImage(imageBackGround, 0, 0, this);
					g.drawImage(image, x, y, this);
				}
			};
			return backgroundPanel;
		} else {
			// With a view, the split pane is returned while split, otherwise pane 0 alone.
			if (splitStatus != 0) {
				return jSplitPane;
			} else {
				return tabbedPanes[0];
			}
		}
	}

	/**
	 * A tab container's parent is the pane it was added to, so this finds a tab in destTabbedPane
	 * whose view has an equal model.
	 */
	public boolean isViewOpendInCurrentTab(View view, DnDTabbedPane destTabbedPane){
		Enumeration e = fTabViewDictionary.keys();
		Object key = null;
		Object value = null;
		while (e.hasMoreElements()) {
			key = e.nextElement();
			value = fTabViewDictionary.get(key);
			if (((JComponent)key).getParent() == destTabbedPane &&((View)value).getModel().equals(view.getModel())){ 
					return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Compares absolute paths exactly, whereas isViewExist and updateViewTitle compare paths
	 * case-insensitively.
	 */
	public View getOpenedViewByFile(File file) {
		Iterator i = getViews().iterator();
		View view = null;
		while (i.hasNext()) {
			view = (View) i.next();
			if (view.getModel().getFile().getAbsolutePath().equals(file.getAbsolutePath())){
				return view;
			}
		}
		return null;
	}
	
	/**
	 * Same scan as isViewOpendInCurrentTab, but it matches on the model file's absolute path and
	 * returns the view.
	 */
	public View getViewOpendInCurrentTab(File file, DnDTabbedPane destTabbedPane){
		Enumeration e = fTabViewDictionary.keys();
		Object key = null;
		Object value = null;
		while (e.hasMoreElements()) {
			key = e.nextElement();
			value = fTabViewDictionary.get(key);
			if (((JComponent)key).getParent() == destTabbedPane && ((View)value).getModel().getFile().getAbsolutePath().equals(file.getAbsolutePath())){ 
					return (View)value;
			}
		}
		return null;
	}
	
	/**
	 * split window.
	 */
	public void splitPane() {
		JSplitPane splitPane = null;
		JComponent jComponent = fApplicationSurface.getWindowManager()
				.getViewPanel();
		int width = jComponent.getWidth();
		// Two-window split: pane 2 is hidden, so it hands its active status to pane 1 and its tabs
		// are merged into pane 1.
		if (splitStatus == 1) {
			if (tabbedPanes[2].isActiveStatus()) {
				tabbedPanes[1].setActiveStatus(true);
				tabbedPanes[2].setActiveStatus(false);
			}
			int tabbedCount2 = tabbedPanes[2].getTabCount();
			if (tabbedPanes[2].getTabCount() != 0) {
				// Tabs in pane 2 whose tooltip equals a tooltip in pane 1 are closed through
				// removeView; that removes the tab, so j steps back to recheck the index that now
				// holds the next tab.
				for (int i = 0; i < tabbedPanes[1].getTabCount(); i++) {
					for (int j = 0; j < tabbedPanes[2].getTabCount(); j++) {
						if (tabbedPanes[2].getToolTipTextAt(j).equals(
								tabbedPanes[1].getToolTipTextAt(i))) {
							removeView((View) fTabViewDictionary.get(tabbedPanes[2]
									.getComponentAt(j)));
							j--;
						}
					}
				}
				// The count is taken before moving because pane 2 shrinks on each addTab: adding a
				// component that already sits in pane 2 takes it out of pane 2. The loop therefore
				// always moves index 0; with 3 tabs it runs 3 times.
				tabbedCount2 = tabbedPanes[2].getTabCount();
				for (int i = 0; i < tabbedCount2; i++) {
					tabbedPanes[1].addTab(tabbedPanes[2].getTitleAt(0),
							tabbedPanes[2].getIconAt(0), tabbedPanes[2]
									.getComponentAt(0), tabbedPanes[2]
									.getToolTipTextAt(0));
				}
			}
			jSplitPane = new DrawingViewSplitPane<DnDTabbedPane>(
					JSplitPane.HORIZONTAL_SPLIT, true, tabbedPanes[0], tabbedPanes[1]);
			jSplitPane.setDividerLocation(width / 2);
			
			
			
			// Entries naming pane 2 are remapped: a list of only [pane2] becomes [pane1], while
			// [pane0, pane2] becomes [pane0].
			for (Map.Entry<Object, ArrayList<DnDTabbedPane>> entry : diagramOpenIndexes.entrySet()) {
				ArrayList<DnDTabbedPane> list = entry.getValue();
				int index = list.indexOf(tabbedPanes[2]);
				if (index != -1) {
					if (list.size() == 1) {
						list.remove(0);
						list.add(tabbedPanes[1]);
					} else {
						list.remove(index);
					}
				}
				diagramOpenIndexes.put(entry.getKey(), list);
			}
		} else if (splitStatus == 2) {
			// Three-window split: panes 0 and 1 sit in an inner split, nested with pane 2 in the
			// outer one; a 900-pixel panel gives dividers at 300 and 600.
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
					tabbedPanes[0], tabbedPanes[1]);
			splitPane.setDividerLocation(width / 3);
			splitPane.setBorder(null);
			jSplitPane = new DrawingViewSplitPane<DnDTabbedPane>(
					JSplitPane.HORIZONTAL_SPLIT, true, splitPane, tabbedPanes[2]);
			jSplitPane.setDividerLocation(width * 2 / 3);
		}
		// The view panel's content is replaced by the split pane, then the drag-and-drop proxy is
		// rebuilt so its listeners include the new jSplitPane and every current view.
		jSplitPane.setBorder(null);
		jComponent.removeAll();
		jComponent.add(jSplitPane);
		jComponent.validate();
		jComponent.repaint();
		uninstallDragAndDropHandler();
		installDragAndDropHandler();
	}
	
	/**
	 * The order matters: the proxy must exist before listeners and components are added to it.
	 */
	private void installDragAndDropHandler(){
		dndHandler = new DrawingViewDnDEventProxy<LogoDrawingView>();
		addDragAndDropListeners();
		registerDragAndDropComponents();
	}

	private void addDragAndDropListeners() {
		DrawingViewMouseOverHandler<LogoDrawingView> mouseHandler = new DrawingViewMouseOverHandler<LogoDrawingView>();
		DrawingViewScrollHandler<LogoDrawingView> scrollHandler  = new DrawingViewScrollHandler<LogoDrawingView>();
		DrawingViewMouseDropHandler<LogoDrawingView> dropHandler = new DrawingViewMouseDropHandler<LogoDrawingView>();
		
		dndHandler.addTargetListener(mouseHandler);
		dndHandler.addSourceListener(scrollHandler);
		// The split pane acts as both a source and a target listener so it can rearrange the panes
		// during a drag.
		dndHandler.addSourceListener(jSplitPane);		// DnD Source Handler to handle the tabbed pane layout
		dndHandler.addTargetListener(jSplitPane);		// DnD target Handler to handle the tabbed pane layout
		dndHandler.addTargetListener(dropHandler);
	}

	private void registerDragAndDropComponents(){
		Collection views = getViews();
		Iterator i = views.iterator();
		while(i.hasNext()) {
			View view = (View)i.next();
			registerDragAndDropComponent(view);
		}
	}
	
	/**
	 * Unregisters the views and clears all listeners before nulling the proxy; after that the
	 * register helpers do nothing.
	 */
	private void uninstallDragAndDropHandler() {
		if(dndHandler != null){
			unRegisterDragAndDropComponents();
			removeDragAndDropListeners();
			dndHandler = null;
		}
	}
	
	private void removeDragAndDropListeners() {
		dndHandler.removeAllSourceListener();
		dndHandler.removeAllTargetListener();
		dndHandler.removeAllGestureListener();
	}

	private void unRegisterDragAndDropComponents(){
		Collection views = getViews();
		Iterator i = views.iterator();
		while(i.hasNext()) {
			View view = (View)i.next();
			unRegisterDragAndDropComponent(view);
		}
	}
	
	private void registerDragAndDropComponent(View view) {
		if(view instanceof LogoDrawingView && dndHandler != null) {
			LogoDrawingView logoView = (LogoDrawingView)view;
			dndHandler.addComponent(logoView);
		}
	}
	
	private void unRegisterDragAndDropComponent(View view) {
		if(view instanceof LogoDrawingView && dndHandler != null) {
			dndHandler.removeComponent((LogoDrawingView)view);
		}
	}
	
    public void unSplitPane() {
    	JComponent jComponent = fApplicationSurface.getWindowManager()
				.getViewPanel();
    	// Unsplit: pane 0 takes active status, and panes 1 and then 2 are merged into it in two
    	// identical passes.
    	if (splitStatus == 0) {
			if (!tabbedPanes[0].isActiveStatus()) {
				tabbedPanes[0].setActiveStatus(true);
				tabbedPanes[1].setActiveStatus(false);
				tabbedPanes[2].setActiveStatus(false);
			}
			int tabbedPaneCount1 = tabbedPanes[1].getTabCount();
			// Tabs whose tooltip matches one already in pane 0 are closed, so a file that was open
			// in two panes keeps only its pane-0 tab.
			for (int i = 0; i < tabbedPanes[0].getTabCount(); i++) {
				for (int j = 0; j < tabbedPanes[1].getTabCount(); j++) {
					if (tabbedPanes[1].getToolTipTextAt(j).equals(tabbedPanes[0].getToolTipTextAt(i))) {
						Object comp = tabbedPanes[1].getComponentAt(j);
						Object view = fTabViewDictionary.get(comp);
						if (view instanceof View) {
							removeView((View) view);
						}
						j--;
					}
				}
			}
			tabbedPaneCount1 = tabbedPanes[1].getTabCount();
			if (tabbedPanes[1] != null && tabbedPaneCount1 != 0) {
				// The count was taken beforehand and index 0 is always moved, because each addTab
				// takes the component out of pane 1.
				for (int i = 0; i < tabbedPaneCount1; i++) {
					tabbedPanes[0].addTab(tabbedPanes[1].getTitleAt(0),
							tabbedPanes[1].getIconAt(0), tabbedPanes[1]
									.getComponentAt(0), tabbedPanes[1]
									.getToolTipTextAt(0));
				}
			}
			int tabbedPaneCount2 = tabbedPanes[2].getTabCount();
			for (int i = 0; i < tabbedPanes[0].getTabCount(); i++) {
				for (int j = 0; j < tabbedPanes[2].getTabCount(); j++) {
					if (tabbedPanes[2].getToolTipTextAt(j).equals(
							tabbedPanes[0].getToolTipTextAt(i))) {
						Object comp = tabbedPanes[2].getComponentAt(j);
						Object view = fTabViewDictionary.get(comp);
						if (view instanceof View) {
							removeView((View) view);
						}
						j--;
					}
				}
			}
			tabbedPaneCount2 = tabbedPanes[2].getTabCount();
			if (tabbedPanes[2] != null && tabbedPaneCount2 != 0) {
				for (int i = 0; i < tabbedPaneCount2; i++) {
					tabbedPanes[0].addTab(tabbedPanes[2].getTitleAt(0),
							tabbedPanes[2].getIconAt(0), tabbedPanes[2]
									.getComponentAt(0), tabbedPanes[2]
									.getToolTipTextAt(0));
				}
			}
			
			// Every file is then recorded as open only in pane 0.
			for (Map.Entry<Object, ArrayList<DnDTabbedPane>> entry : diagramOpenIndexes.entrySet()) {
				ArrayList<DnDTabbedPane> list = new ArrayList<DnDTabbedPane>();
				list.add(tabbedPanes[0]);
				diagramOpenIndexes.put(entry.getKey(), list);
			}

			jComponent.removeAll();
			jComponent.add(tabbedPanes[0]);
			jComponent.validate();
			jComponent.repaint();
		}
		// The proxy is removed whatever splitStatus is, so drag-and-drop between panes ends with
		// every call to this method.
		unRegisterDragAndDropComponents();
		uninstallDragAndDropHandler();
	}

	/**
	 * Returns the menu manager.
	 */
	public MenuManager getMenuManager() {
		// Created on first request and reused afterwards.
		if (fMenuManager == null) {
			fMenuManager = new TabbedPaneMenuManager(this);
		}
		return fMenuManager;
	}

	public String getName() {
		// Localized name with a fallback text when no translation exists.
		return Language.getString("mdiManager.tabbedPane.name", "File card");
	}

	public JComponent getPreviewPanel() {
		JTabbedPane tabbedPane = new JTabbedPane();

		// Two coloured sample tabs labelled with the localized word for window followed by 1 and
		// 2.
		String window = Language.getString("mdiManager.window", "Window");
		JPanel panel1 = new JPanel();
		panel1.setBackground(Global.BACKGROUND_COLOR);
		tabbedPane.add(window + "1", panel1);

		JPanel panel2 = new JPanel();
		panel2.setBackground(Global.BACKGROUND_COLOR);
		tabbedPane.add(window + "2", panel2);

		return tabbedPane;
	}

	public JComponent getTabComponent(View view) {
		Enumeration e = fTabViewDictionary.keys();
		Object key = null;
		Object value = null;
		while (e.hasMoreElements()) {
			key = e.nextElement();
			value = fTabViewDictionary.get(key);
			// A match needs both an equal model and an equal clone status, so two views of one
			// model with different clone status map to different containers. Returns null when
			// nothing matches.
			if (((View)value).getModel().equals(view.getModel()) && ((LogoDrawingView)value).getCloneStatus().equals(((LogoDrawingView)view).getCloneStatus())) {
				return (JComponent) key;
			}
		}
		return null;
	}
	
	public View getTabView(Component component) {
		if (component == null) {
			return null;
		}
		// Null input gives null instead of a table lookup.
		return (View)fTabViewDictionary.get(component);
	}
	
	public void activateSelectedView(View selectedView) {
		
		if (selectedView == null) {
			return;
		}
		
		// Leaving another view releases that view's tree image block tool first.
		if (fActiveTopLevelView != null && selectedView != fActiveTopLevelView) {
			((LogoDrawingView) fActiveTopLevelView).releaseTreeImageBlockTool();
		}
		
        changeToView(selectedView);
        
        LogoDrawingView view = (LogoDrawingView) selectedView;
        
        JComponent selectedComponent = getTabComponent(view);
        // The pane showing this view becomes active and loses an extra background beyond two;
        // every other pane becomes inactive, and its selected view gets a grey grid background if
        // it has at most two. Example: an inactive view with 2 backgrounds gets a third, which is
        // removed again when its pane becomes active.
        for (int i = 0; i < tabbedPanes.length; i++) {
			if (tabbedPanes[i].getSelectedComponent() == selectedComponent) {
				if (view != null 
					&& view.getBackgrounds().size() > 2) {
							view.removeBackground(
								(Painter) view.getBackgrounds()
										.lastElement());
				}
				tabbedPanes[i].setActiveStatus(true);
			} else {
				LogoDrawingView drawingView = (LogoDrawingView) getTabView(tabbedPanes[i].getSelectedComponent());
				if (drawingView != null && drawingView.getBackgrounds().size() <= 2) {
					GridPainter unActivatePainter = new GridPainter(
							drawingView.getGridInfo(), new Color(128, 128, 128));
					drawingView.addBackground(unActivatePainter);
				}
				tabbedPanes[i].setActiveStatus(false);
			}
        }
        originalTitle = getTabName(view);
        originalView = view;
	}
	
	protected String getTabName(View view) {
		// The tab title is the file name without its directory.
		return view.getModel().getFile().getName();
	}

	/**
	 * Retitles every tab of every view of the model; in project mode the tooltip is left alone
	 * because it holds the device name set in addView.
	 */
	public void modelFileChanged(Model model, File oldFile, File newFile) {
		View v = null;
		Iterator i = getViews(model).iterator();
		while (i.hasNext()) {
			v = (View) i.next();
			JComponent component = getTabComponent(v);
			int index;
			
			for (int j = 0; j < tabbedPanes.length; j++) {
				if ((index = tabbedPanes[j].indexOfComponent(component)) != -1) {
					tabbedPanes[j].setTitleAt(index, getTabName(v));
					if (!Application.getInstance().isProjectModel()){
						tabbedPanes[j].setToolTipTextAt(index, model.getFile().getPath());
					}
				}
			}
		}
	}

	public void open() {
		
		// The dictionary and panes must exist before the superclass opens and before any addView,
		// since nearly every method reads them.
		fTabViewDictionary = new Hashtable<Object, Object>(20);

		tabbedPanes = new DnDTabbedPane[tabPaneCount];
		for (int i = 0; i < tabbedPanes.length; i++) {
			tabbedPanes[i] = new DnDTabbedPane();
			tabbedPanes[i].setUI(new DiagramsTabbedPaneUI());
			tabbedPanes[i].addChangeListener(this);
		}
		
		// Pane 0 starts active, so the first views added are placed there.
		tabbedPanes[0].setActiveStatus(true);
		super.open();
	}

	/**
	 * On a subclass-specific basis, allows one to specify the
	 * WindowEventHandler that handles window events.
	 */
	protected WindowListener getWindowEventHandler() {
		if (fWindowHandler == null){
			fWindowHandler = new WindowHandler();
		}
		
		return fWindowHandler;
	}

	public void removeView(View view) {
		super.removeView(view);

		if (originalView == view) {
			originalView = null;
		}
		
		// The active view is cleared here so that the changeToView calls below do not return early
		// for this view.
		if (fActiveTopLevelView == view) {
			fActiveTopLevelView = null;
		}

		Object selectedComponent = null;

		JComponent viewContainer = getTabComponent(view);

		boolean needRemoveWindowIndex = false; 
		// When a file is recorded in more than one pane, the pane losing the tab is dropped from
		// the list; a single-pane list stays, so a later reopen returns to that pane. Example:
		// [pane0, pane1] minus pane1 gives [pane0].
		ArrayList<DnDTabbedPane> openWindowList = diagramOpenIndexes.get(view.getModel().getFile());
		if (openWindowList != null && openWindowList.size() > 1){
			needRemoveWindowIndex = true;
		}
		
		int activeSplitIndex = 0;
		// Removes the tab from every pane holding it, keeping the selection left behind and the
		// index of the last such pane.
		for (int i = 0; i < tabbedPanes.length; i++) {
			if (tabbedPanes[i].indexOfComponent(viewContainer) != -1) {
				tabbedPanes[i].remove(viewContainer);
				selectedComponent = tabbedPanes[i].getSelectedComponent();
				activeSplitIndex = i;
				if (needRemoveWindowIndex){
					openWindowList.remove(tabbedPanes[i]);
				}
			}
		}

		fTabViewDictionary.remove(viewContainer);

		// When no views remain, the surface's editor is chosen by its active tab: the network
		// editor for "Project", the Diagrams manager's active view's editor for "Diagrams",
		// otherwise none. The panes become transparent, and addView makes them opaque again.
		if (getViews().isEmpty()) {
			Editor editor = null;
			
			if ("Project".equals(fApplicationSurface.getActiveTabName())) {
				editor = NetworkProject.getInstance().getNetEditor();
			} else if ("Diagrams".equals(fApplicationSurface.getActiveTabName())) {
				View diagramView = Application.getInstance().getMDIManager("Diagrams").getActiveTopLevelView();
				if (diagramView != null) {
					editor = ((LogoDrawingView)diagramView).editor();
				} 
			}
			
			fApplicationSurface.setEditor(editor);
			
			fApplicationSurface.removeDiagramsToolBar();
			
			for (int i = 0; i < tabbedPanes.length; i++) {
				tabbedPanes[i].setOpaque(false);
			}
		}

		// If the pane has no tab left, active status moves to the first other pane that has a
		// selection, and its view is shown; otherwise the view now selected in the same pane is
		// shown.
		if (selectedComponent == null) {
			for (int i = 0; i < tabbedPanes.length; i++) {
				if (i != activeSplitIndex
						&& tabbedPanes[i].getSelectedComponent() != null) {
					tabbedPanes[i].setActiveStatus(true);
					tabbedPanes[activeSplitIndex].setActiveStatus(false);
					selectedComponent = tabbedPanes[i].getSelectedComponent();
					View selectedView = (View) fTabViewDictionary
							.get(selectedComponent);					
					changeToView(selectedView);
					break;
				}
			}
		} else {
			View selectedView = (View) fTabViewDictionary
					.get(selectedComponent);	
			changeToView(selectedView);
		}

		view.getEditor().removeView(view);
		
		// The model listener is dropped only when the editor has no views left, since other views
		// of the same editor may still need the callbacks.
		if (((LogoComfort) view.getEditor()).getViews().size() < 1) {
			view.getModel().removeModelFileListener(this);
		}
		
		unRegisterDragAndDropComponent(view);
	}

	/**
	 * Replaces a top-level view with another one.
	 */
	public void replaceTopLevelView(View oldView, View newView) {
		if (fActiveTopLevelView == oldView) {
			fActiveTopLevelView = newView;
		}

		JComponent tabComponent = getTabComponent(oldView);

		fTabViewDictionary.remove(tabComponent);
		fTabViewDictionary.put(tabComponent, newView);

		fViews.remove(oldView);
		fViews.add(newView);
		
	}

	public void setMenuManager(MDIMenuManager newMenuManager) {
		fMenuManager = newMenuManager;
	}

	/**
	 * Receives selection changes from all three panes; changeComponent detaches it during
	 * programmatic selection.
	 */
	public void stateChanged(ChangeEvent e) {
		if (Global.debug)
			System.out.println("JTabbedPane.stateChanged");

		boolean ifNull = true;
		for (int i = 0; i < tabbedPanes.length; i++) {
			if (tabbedPanes[i].getSelectedComponent() != null) {
				ifNull = false;
			}
		}

		if (ifNull)
			return;

	}

	public void modelFileSavedStatusChanged(Model model, boolean oldStatus,
			boolean newStatus) {
		// Unsaved changes (newStatus true) colour the label red; saved ones colour it black.
		Color tabColor = newStatus ? Color.red : Color.black;

		View v = null;
		Iterator i = getViews(model).iterator();
		while (i.hasNext()) {
			v = (View) i.next();
			if (v.getModel() == model) {
				JComponent component = getTabComponent(v);
				for (int j = 0; j < tabbedPanes.length; j++) {
					if (tabbedPanes[j].indexOfComponent(component) != -1) {
						// In project mode every label of that pane is set black; otherwise only
						// the label keyed by the container's hashCode gets the status colour, and
						// the pane loop stops at the first label found.
						if (Application.getInstance().isProjectModel()){
							Collection<JLabel> labels = tabbedPanes[j].getLabelsMap().values();
							for (JLabel label : labels) {
								label.setForeground(Color.black);
							}
						} else{
							JLabel lblCircuitName = tabbedPanes[j].getLabelsMap()
								.get(component.hashCode());

							if (lblCircuitName != null) {
								lblCircuitName.setForeground(tabColor);
								break;
							} 
						}
					}
				}
			}
			// The status line is marked modified for each view of the model, whatever newStatus
			// is.
			if (v.getEditor() instanceof LogoComfort){
				((LogoComfortStatusLine)((LogoComfort)v.getEditor()).getStatusLine()).setModified(true);
			}
		}
	}

	// mode 2: simulation, mode 1: online test, otherwise the editor's diagram icon
	public void updateSimulatedViewTitle(LogoDrawingView view, int mode) {
		// When unsplit, only pane 0 is searched, and a view without a tab there is left unchanged.
		if (splitStatus == 0) {
			int tabIndex = tabbedPanes[0].indexOfComponent(getTabComponent(view));
			if (tabIndex < 0) {
				return;
			}
			if (mode == 2) {
				
					tabbedPanes[0].setIconAt(tabIndex, Global
							.getIcon("Simulation.png"));
				
			} else if (mode == 1) {
				
					tabbedPanes[0].setIconAt(tabIndex, Global
							.getIcon("Online_Test.gif"));
				
			} else {
				// The normal icon depends on the editor type: ladder, UDF, or else function block
				// diagram.
				if (view.getEditor() instanceof LogoComfortKOP) {
					tabbedPanes[0].setIconAt(tabIndex, Global
							.getIcon("LadderDiagram.gif"));
				} else if (view.getEditor() instanceof LogoComfortUDF) {
					tabbedPanes[0].setIconAt(tabIndex, Global
							.getIcon("UDFFile.png"));
				} else {
					tabbedPanes[0].setIconAt(tabIndex, Global
							.getIcon("FBDDiagram.png"));
				}
			}

		}else{
			// When split, the tab is updated in every pane that holds it.
			JComponent component = getTabComponent(view);
			
			int index;
			for (int j = 0; j < tabbedPanes.length; j++) {
				if ((index = tabbedPanes[j].indexOfComponent(component)) != -1) {
					if (mode == 2) {
						tabbedPanes[j].setIconAt(index, Global
								.getIcon("Simulation.png"));
					} else if (mode == 1) {
						tabbedPanes[j].setIconAt(index, Global
								.getIcon("Online_Test.gif"));
					} else {

						if (view.getEditor() instanceof LogoComfortKOP) {
							tabbedPanes[j].setIconAt(index, Global
									.getIcon("LadderDiagram.gif"));
						} else if (view.getEditor() instanceof LogoComfortUDF) {
							tabbedPanes[j].setIconAt(index, Global
									.getIcon("UDFFile.png"));
						} else {
							tabbedPanes[j].setIconAt(index, Global
									.getIcon("FBDDiagram.png"));
						}
					}
				}
			}
		}
	}
	
	public void updateViewTitle(File oldFileInView, File newFileInView) {
		Iterator i = getViews().iterator();
		while (i.hasNext()) {
			View view = (View) i.next();
			// Acts on the first view whose path equals the old path ignoring case, then stops even
			// if its tab is not found.
			if (oldFileInView.getPath().equalsIgnoreCase(view.getModel().getFile().getPath())) {
				JComponent component = getTabComponent(view);

				if (splitStatus == 0) {
					int tabIndex = tabbedPanes[0].indexOfComponent(component);
					if (tabIndex >= 0) {
						// The model's file changes only when the tab is found; String.replace
						// swaps every occurrence of the old name in the title, so "a.lsc" renamed
						// to "b.lsc" turns title "a.lsc" into "b.lsc".
						view.getModel().setFile(newFileInView);
						String newTitle = tabbedPanes[0].getTitleAt(tabIndex).replace(oldFileInView.getName(), newFileInView.getName());
						tabbedPanes[0].setTitleAt(tabIndex, newTitle);
					}
					
				} else {
					for (int j = 0; j < tabbedPanes.length; j++) {
						int index;

						if ((index = tabbedPanes[j].indexOfComponent(component)) != -1) {
							view.getModel().setFile(newFileInView);
							String newTitle = tabbedPanes[j].getTitleAt(index).replace(oldFileInView.getName(), newFileInView.getName());
							tabbedPanes[j].setTitleAt(index, newTitle);
						}
					}
				}
			
				
				break;
			}
		}
		
	}

	/**
	 * Sets the same tooltip on every tab of every view of the model, in any pane.
	 */
	public void updateTip(Model model, String newTip) {
		View v = null;
		Iterator i = getViews(model).iterator();
		while (i.hasNext()) {
			v = (View) i.next();
			JComponent component = getTabComponent(v);
			int index;
			for (int j = 0; j < tabbedPanes.length; j++) {
				if ((index = tabbedPanes[j].indexOfComponent(component)) != -1) {

					tabbedPanes[j].setToolTipTextAt(index, newTip);
				}
			}
		}
	}

    public void removeItemFromLabelsMap(View view){
		// Labels are keyed by the tab container's hashCode, the same key
		// modelFileSavedStatusChanged uses.
		int componentCode = getTabComponent(view).hashCode();
		for (int i = 0; i < tabbedPanes.length; i++) {
			if (tabbedPanes[i].getLabelsMap().keySet().contains(componentCode)){
				tabbedPanes[i].getLabelsMap().remove(Integer.valueOf(componentCode));
			}
		}
    }
    /**
     * Runs the same active/inactive background pass as activateSelectedView, without releasing the
     * previous view's tool or calling changeToView.
     */
    public void updateTabStatus(View selectedView) {
		
        LogoDrawingView view = (LogoDrawingView) selectedView;
        
        JComponent selectedComponent = getTabComponent(view);
        for (int i = 0; i < tabbedPanes.length; i++) {
			if (tabbedPanes[i].getSelectedComponent() == selectedComponent) {
				if (view != null 
					&& view.getBackgrounds().size() > 2) {
							view.removeBackground(
								(Painter) view.getBackgrounds()
										.lastElement());
				}
				tabbedPanes[i].setActiveStatus(true);
			} else {
				LogoDrawingView drawingView = (LogoDrawingView) getTabView(tabbedPanes[i].getSelectedComponent());
				if (drawingView != null && drawingView.getBackgrounds().size() <= 2) {
					GridPainter unActivatePainter = new GridPainter(
							drawingView.getGridInfo(), new Color(128, 128, 128));
					drawingView.addBackground(unActivatePainter);
				}
				tabbedPanes[i].setActiveStatus(false);
			}
        }
        originalTitle = getTabName(view);
        originalView = view;
	}

	/**
	 * True when any open view's file path equals this view's path, ignoring case.
	 */
	private boolean isViewExist(View view){
		Iterator i = getViews().iterator();
		while (i.hasNext()) {
			View existView = (View) i.next();
			if (existView.getModel().getFile().getPath().equalsIgnoreCase(view.getModel().getFile().getPath())) {
				return true;
			} 
		}
		return false;
	}

	/**
	 * Returns the live table, so callers that change it change this manager's state.
	 */
	public Hashtable<Object, ArrayList<DnDTabbedPane>> getDiagramOpenIndexes() {
		return diagramOpenIndexes;
	}

}
