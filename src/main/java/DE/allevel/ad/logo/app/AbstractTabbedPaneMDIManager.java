/*
 * Shows diagram views as tabs spread over three drag-and-drop tabbed panes, laid out as one pane
 * or as a two- or three-way horizontal split. Each view is wrapped in a JPanel container, and two
 * inverse maps (view to container, container to view) must always be updated together whenever a
 * tab is added, removed or its view replaced. A pane's "active status" marks where new tabs go and
 * which pane is highlighted; changeToView, activateSelectedView and updateTabStatus move that
 * status and also switch the application surface editor, the action context and a grey grid
 * overlay on inactive panes. Splitting and unsplitting rebuild the view panel and move tabs
 * between panes, first closing source tabs whose tooltip already appears in the destination.
 * Subclasses supply tooltips, title updates, title colouring and the editor shown when no views
 * remain.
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
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.node.ProtectedNodeInfoFactory;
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
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractTabbedPaneMDIManager extends MDIManager implements ModelFileListener,
		ChangeListener {
	/**
	 * All three panes are created up front, even in single mode; split modes only change which of
	 * them are placed in the view panel.
	 */
	private final int tabPaneCount = 3;

	/**
	 * Starts as SINGLE, so getMDIComponent returns pane 0 until splitWindow is called.
	 */
	protected SplitMode splitMode = SplitMode.SINGLE;
	/**
	 * Only assigned by splitWindow, in TWO or THREE mode; in single mode it is not used by
	 * getMDIComponent.
	 */
	protected DrawingViewSplitPane jSplitPane;
    protected SplitModeDnDHandler splitModeDnDHandler=new SplitModeDnDHandler(this);
	/**
	 * Fixed order: index 0 is the left or only pane, 1 the middle (or right in TWO mode), 2 the
	 * right pane in THREE mode.
	 */
	private List<DnDTabbedPane> tabbedPanes;
	
	public ActionFactory fActionFactory;
	protected ActionManager fActionManager;
	private Map<View,JComponent> view2Components=new Hashtable<View,JComponent>();// view2Components maps each view to its component.
	/**
	 * Inverse of view2Components, keyed by the JPanel container that is the tab's component; used
	 * to find the view behind a selected tab.
	 */
	protected Hashtable<JComponent, View> fTabViewDictionary;
	public MDIMenuManager fMenuManager;
	private WindowListener fWindowHandler;


	/**
	 * The panes must exist before any view is added, so they are built here rather than lazily.
	 */
	public AbstractTabbedPaneMDIManager() {
		initTabbedPanes();
	}

	/**
	 * Hashtable rejects null keys and values, so only real containers and views can be registered.
	 */
	private void initTabbedPanes() {
		fTabViewDictionary = new Hashtable<JComponent, View>(20);
		tabbedPanes=new ArrayList<DnDTabbedPane>(tabPaneCount);
		for (int i = 0; i < tabPaneCount; i++) {
			DnDTabbedPane tabbedPane = new DnDTabbedPane();
			tabbedPane.setUI(new DiagramsTabbedPaneUI());
			// Each pane reports selection changes to stateChanged; changeComponent detaches this
			// listener while it selects a tab itself.
			tabbedPane.addChangeListener(this);
			tabbedPanes.add(tabbedPane);
		}
		
		// Pane 0 starts as the only active pane, so the first views open there.
		tabbedPanes.get(0).setActiveStatus(true);
	}

	public List<DnDTabbedPane> getTabbedPanes(){
		return tabbedPanes;
	}
	/**
	 * @return true if the diagram area is split into two or three tabbed
	 *         panes, false in single mode
	 */
	@Override
	public boolean isSpliteMode() {
		return splitMode != SplitMode.SINGLE;
	}

	/**
	 * Adds the view as a new tab to the active tabbed pane.
	 */
	@Override
	public void addView(View view) {
		// Network drawing views never get a tab; changeToView and removeView likewise handle them
		// apart from the tab maps.
		if (view instanceof NetworkDrawingView) {
			return;
		}
		// BorderLayout puts the view component in the centre, so it fills the tab.
		JPanel viewContainer = new JPanel(new BorderLayout());
		viewContainer.add(view.getViewComponent());
		Icon icon = view.getEditor().getEditorInfo().getIcon();
		String toolTip = getViewTabTip(view);
		fTabViewDictionary.put(viewContainer, view);
		view2Components.put(view, viewContainer);
		// The tab goes into the first pane flagged active; the loop stops after adding it once.
		for (int i = 0; i < tabbedPanes.size(); i++) {
			if (!tabbedPanes.get(i).isActiveStatus()) {
				continue;
			}
			tabbedPanes.get(i).setOpaque(true);
			DnDTabbedPane fTabbedPane = tabbedPanes.get(i);
			fTabbedPane.addTab(getTabName(view), icon, viewContainer, toolTip);
			fTabbedPane.setToolTipTextAt(fTabbedPane.getTabCount() - 1, toolTip);
			// The new tab is the last one, so getTabCount() - 1 is its index; protection is shown
			// on the tab itself.
			fTabbedPane.setProtectStatus(fTabbedPane.getTabCount() - 1,
					ProtectedNodeInfoFactory.isProtected(view));
			NetworkProject.getInstance().getDiagramTreeTool()
					.updateProtectedStatus(view, false);
			updateTabTitle(tabbedPanes.get(i), viewContainer, view);
			break;
		}
		// Listens to the model so file renames and saved-status changes update the tab title,
		// tooltip and colour.
		view.getModel().addModelFileListener(this);
		splitModeDnDHandler.addView(view);
		// The editor's current tool, if any, is activated on the new view so it receives input
		// there as well.
		final Tool tool = ((LogoComfort) view.getEditor()).tool();
		if (tool != null) {
			tool.activate((LogoDrawingView) view);
		}
		// The base registration runs last, after the tab and both maps are in place.
		super.addView(view);
	}

	protected abstract String getViewTabTip(View view);

	/**
	 * Rename the specified tab title if necessary.
	 * 
	 * @param tabbedPane
	 *            current activated tabbed pane, in which the tab title to be
	 *            renamed.
	 * @param viewContainer
	 *            the view container of a view.
	 * @param newView
	 *            current created view.
	 */

	protected abstract void updateTabTitle(DnDTabbedPane tabbedPane,
			JComponent viewContainer, View newView);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * DE.allevel.ad.logo.app.MDIManager#changeToView(CH.ifa.draw.framework.View
	 * )
	 */
	@Override
	public void changeToView(View view) {
		ApplicationSurface applicationSurface = getApplication()
				.getApplicationSurface();
		// Network views are not in any pane, so only the editor is switched and no tab is
		// selected.
		if (view instanceof NetworkDrawingView) {
			applicationSurface.setEditor(view.getEditor());
			return;
		}
		// The base class is told of the change before the early return, even when the view is
		// already the active one.
		super.changeToView(view);
		if (view == null || view == fActiveTopLevelView) {
			return;
		}
		// getTabComponent and getTabbedPane require the view to have been added through addView
		// and its container to still sit in a pane.
		JComponent tabComponent = getTabComponent(view);
		DnDTabbedPane tabbedPane = getTabbedPane(tabComponent);
		changeComponent(tabbedPane, tabComponent);

		// A start diagram opened while the active application tab is not "Diagrams" is activated
		// through the surface's start-diagram path instead of a plain editor switch.
		if (((LogoDrawingView) view).editor().isStartDiagram()
				&& !"Diagrams".equals(getApplication().getActiveTabName())) {
			applicationSurface.activateStartDiagramEditor(view
					.getEditor());
		} else {
			applicationSurface.setEditor(view.getEditor());
		}
		// While a simulation or online test tool runs, the action context is left unchanged, so
		// the diagram-view actions are not switched in.
		if (!(((LogoComfort) view.getEditor()).tool() instanceof SimulationTool)
				&& !(((LogoComfort) view.getEditor()).tool() instanceof OnlineTestTool)) {
			view.getEditor()
					.getActionManager()
					.getActionFactory()
					.changeContext(
							"active_panel_controller_id_diagram_view");
		}
		fActiveTopLevelView = view;
		// Same condition inverted: the panel controller is activated unless this is a start
		// diagram shown outside the "Diagrams" tab.
		if (!((LogoDrawingView) view).editor().isStartDiagram()
				|| "Diagrams".equals(getApplication().getActiveTabName())) {
			Util.activePanelController(tabComponent);
		}
	}

	/**
	 * change to the tab of component.
	 * 
	 * @param destTabbedPane
	 * @param comp
	 */
	private void changeComponent(DnDTabbedPane destTabbedPane,
			JComponent comp) {

		// The listener is removed while selecting so that this programmatic selection does not
		// call stateChanged; it is re-added afterwards.
		if (destTabbedPane.getSelectedComponent() != comp) {
			destTabbedPane.removeChangeListener(this);
			destTabbedPane.setSelectedComponent(comp);
			destTabbedPane.addChangeListener(this);
		}
	}

	@Override
	public ActionFactory getActionFactory() {
		// Created on first use; the package string is a prefix that ends with a dot.
		if (fActionFactory == null) {
			fActionFactory = new ActionFactory(this);
			fActionFactory
					.setActionPackage("DE.allevel.ad.logo.app.action.");
		}
		return fActionFactory;
	}

	@Override
	public ActionManager getActionManager() {
		if (fActionManager == null) {
			fActionManager = new ActionManager(this);
		}

		return fActionManager;
	}

	/**
	 * @see DE.allevel.ad.logo.app.MDIManager#getMDIComponent(CH.ifa.draw.framework.View)
	 */
	@Override
	public JComponent getMDIComponent(View view) {
		// With no view, a painted placeholder is returned; both images are fetched from
		// ImageScaleUtil on every paint.
		if (view == null) {
			JPanel backgroundPanel = new JPanel() {
				private static final long serialVersionUID = 1L;

				@Override
				public void paint(Graphics g) {
					Image imageBackGround = ImageScaleUtil
							.getInstance()
							.getScaleImage(
									"DiagramBackground.png",
									ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT150);
					Image image = ImageScaleUtil
							.getInstance()
							.getScaleImage(
									"Watermark.png",
									ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
					// The watermark is centred: in an 800x600 panel a 200x100 image gets x = 400 -
					// 100 = 300 and y = 300 - 50 = 250.
					final int width = image.getWidth(this);
					final int height = image.getHeight(this);
					final int x = getWidth() / 2 - width / 2;
					final int y = getHeight() / 2 - height / 2;

					// Destination is clipped to the smaller of panel and image size while the
					// source rectangle is the panel size, so an image at least as large as the
					// panel is drawn unscaled and cropped to it.
					g.drawImage(imageBackGround, 0, 0,
							Math.min(getWidth(),
									imageBackGround.getWidth(this)),
							Math.min(getHeight(),
									imageBackGround.getHeight(this)), 0, 0,
							getWidth(), getHeight(), this);
					g.drawImage(image, x, y, this);
				}
			};
			return backgroundPanel;
		} else {
			// In a split mode the whole split pane is the MDI component; otherwise only pane 0.
			if (splitMode != SplitMode.SINGLE) {
				return jSplitPane;
			} else {
				return tabbedPanes.get(0);
			}
		}
	}

	/**
	 * Return opened view by model.
	 * 
	 * @param destTabbedPane
	 * @param model
	 *            The model of the view.
	 * @return The view with the above model.
	 */
	public View getViewOpenedInTabbedPane(Model model,
			DnDTabbedPane destTabbedPane) {
		View openedView=null;
		// Linear scan of the given pane only; returns the first tab whose view has an equal model,
		// or null.
		for(int i=0;i<destTabbedPane.getTabCount();i++){
			View view= getTabView(destTabbedPane.getComponentAt(i));
			if(view.getModel().equals(model)){
				openedView=view;
				break;
			}
		}
		return  openedView;
	}

	/**
	 * Get opened view by the applicable file
	 */

	public View getOpenedViewByFile(File file) {
		for (Iterator i = getViews().iterator(); i.hasNext();) {
			View view = (View) i.next();
			// Matches by absolute path over every view of the manager, whichever pane it is in;
			// returns null if none matches.
			if ((view.getModel().getFile().getAbsolutePath()).equals(file
					.getAbsolutePath())) {
				return view;
			}
		}
		return null;
	}

	public View getViewOpendInCurrentTab(File file,
			DnDTabbedPane destTabbedPane) {
		Enumeration e = fTabViewDictionary.keys();
		Object key = null;
		View value = null;
		while (e.hasMoreElements()) {
			key = e.nextElement();
			value = fTabViewDictionary.get(key);
			// A container's parent is the pane holding its tab, so this limits the file match to
			// that pane.
			if (((JComponent) key).getParent() == destTabbedPane
					&& (value.getModel().getFile().getAbsolutePath())
							.equals(file.getAbsolutePath())) {
				return value;
			}
		}
		return null;
	}

	@Override
	public void splitWindow(SplitMode splitMode) {
		this.splitMode = splitMode;
		JSplitPane splitPane = null;
		JComponent jComponent = Application.getInstance()
				.getWindowManager().getViewPanel();
		final int width = jComponent.getWidth();
		// In TWO mode pane 2 is dropped, so if it was active, pane 1 takes over its active status
		// before its tabs move there.
		if (this.splitMode == SplitMode.TWO) {
			if(tabbedPanes.get(2).isActiveStatus()){
				tabbedPanes.get(1).setActiveStatus(true);
				tabbedPanes.get(2).setActiveStatus(false);
			}
			// Tabs of pane 2 are moved into pane 1, after closing those whose tooltip pane 1
			// already shows.
			moveViews(2, 1);
			jSplitPane = new DrawingViewSplitPane<>(JSplitPane.HORIZONTAL_SPLIT,true,
					tabbedPanes.get(0), tabbedPanes.get(1));
			// The divider starts halfway, e.g. 450 for a view panel 900 pixels wide.
			jSplitPane.setDividerLocation(width / 2);
		}
		else if(this.splitMode==SplitMode.THREE) {
			// THREE mode nests panes 0 and 1 in an inner split that becomes the left side of the
			// outer split with pane 2.
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,true,
					tabbedPanes.get(0), tabbedPanes.get(1));
			splitPane.setDividerLocation(width / 3);
			splitPane.setBorder(null);
			// For a 900-pixel panel the outer divider sits at 2 * 900 / 3 = 600 and the inner one
			// at 300.
			jSplitPane = new DrawingViewSplitPane<>(JSplitPane.HORIZONTAL_SPLIT,true,
					splitPane, tabbedPanes.get(2));
			jSplitPane.setDividerLocation(2 * width / 3);
		}
		jSplitPane.setBorder(null);
		jComponent.removeAll();
		jComponent.add(jSplitPane);
		jComponent.validate();
		jComponent.repaint();
		// The view panel is rebuilt before the drag-and-drop handler is told of the split.
		splitModeDnDHandler.split();
	}

	/**
	 * Remove the jSplitPane, move any tabs in tabbedPanes.get(1) and
	 * tabbedPanes.get(2) back to tabbedPanes.get(0) and reset the active status.
	 */
	@Override
	public void unsplitWindow() {
		this.splitMode=SplitMode.SINGLE;
		// Only pane 0 stays visible, so it is made the active pane if it was not already.
		if(!tabbedPanes.get(0).isActiveStatus()){
			tabbedPanes.get(0).setActiveStatus(true);
			tabbedPanes.get(1).setActiveStatus(false);
			tabbedPanes.get(2).setActiveStatus(false);
		}
		// Pane 1 is merged into pane 0 before pane 2, each pass closing duplicates by tooltip
		// first.
		for (int i = 1; i < tabbedPanes.size(); i++) {
			moveViews(i, 0);
		}
		JComponent jComponent = Application.getInstance()
				.getWindowManager().getViewPanel();
		jComponent.removeAll();
		jComponent.add(tabbedPanes.get(0));
		jComponent.validate();
		jComponent.repaint();
		splitModeDnDHandler.unSplit();
	}

	/**
	 * move views from srcTabbedPane to destTabbedPane.
	 */
	private void moveViews(int srcTabbedPaneIndex, int destTabbedPaneIndex) {
		// An empty source pane needs neither duplicate removal nor moving.
		if (tabbedPanes.get(srcTabbedPaneIndex).getTabCount() == 0) {
			return;
		}
		removeDuplicatedViewsofTabbedPane(srcTabbedPaneIndex, destTabbedPaneIndex);
		moveViews2TabbedPane(srcTabbedPaneIndex, destTabbedPaneIndex);
	}


	/**
	 * Called with (source, destination): the first index is the pane whose tabs are closed, the
	 * second the pane whose tooltips they are compared with.
	 */
	private void removeDuplicatedViewsofTabbedPane(int tabbedPaneIndex,int srcTabbedPaneIndex){
		for (int i = 0; i < tabbedPanes.get(srcTabbedPaneIndex).getTabCount(); i++) {
			String toolTipText = tabbedPanes.get(srcTabbedPaneIndex).getToolTipTextAt(i);
			for (int j = 0; j < tabbedPanes.get(tabbedPaneIndex).getTabCount(); j++) {
				if (tabbedPanes.get(tabbedPaneIndex).getToolTipTextAt(j)
						.equals(toolTipText)) {
					Object comp = tabbedPanes
							.get(tabbedPaneIndex).getComponentAt(j);
					View view = fTabViewDictionary.get(comp);
					removeView(view);
					// removeView takes the tab out of its pane, shifting later tabs left, so the
					// same index is checked again.
					j--;
				}
			}
		}
	}
	/**
	 * move views from source tabbed pane to destination tabbed pane.
	 * 
	 * @param srcTabbedPaneIndex
	 * @param destTabbedPaneIndex
	 */
	private void moveViews2TabbedPane(int srcTabbedPaneIndex,
			int destTabbedPaneIndex) {
		// The count is taken before the loop because each move shrinks the source pane.
		int viewCount=tabbedPanes.get(srcTabbedPaneIndex).getTabCount();
		if (tabbedPanes.get(srcTabbedPaneIndex) == null
				|| viewCount == 0) {
			return;
		}
		for (int i = 0; i < viewCount; i++) {
			// Adding a component to another container detaches it from the source, so the next tab
			// to move is always at index 0.
			Component viewContainer= tabbedPanes
					.get(srcTabbedPaneIndex).getComponentAt(0);
			moveView2TabbedPane(viewContainer,srcTabbedPaneIndex,destTabbedPaneIndex);
		}
	}

	/**
	 * move one view to destination tabbed pane.
	 * 
	 * @param viewContainer
	 * @param srcTabbedPaneIndex
	 * @param destTabbedPaneIndex
	 */
	public void moveView2TabbedPane(Component viewContainer,int srcTabbedPaneIndex, int destTabbedPaneIndex) {
		// Index, title, icon and tooltip are read from the source before addTab, because
		// afterwards the container is no longer in the source pane.
		final int moveViewIndex = tabbedPanes.get(srcTabbedPaneIndex).indexOfComponent(viewContainer);
		final Color oldTitleColor = tabbedPanes.get(srcTabbedPaneIndex).getTabLabel(viewContainer.hashCode()).getForeground();
		// move the selected tab to the other tabbed pane.
		tabbedPanes.get(destTabbedPaneIndex).addTab(tabbedPanes
				.get(srcTabbedPaneIndex).getTitleAt(moveViewIndex),
				tabbedPanes.get(srcTabbedPaneIndex).getIconAt(
						moveViewIndex), viewContainer, tabbedPanes.get(
								srcTabbedPaneIndex).getToolTipTextAt(
										moveViewIndex));
		// Tab labels are keyed by the container's hashCode, so the moved tab keeps its title
		// colour, such as the red set for a modified model.
		tabbedPanes.get(destTabbedPaneIndex).getTabLabel(viewContainer.hashCode())
				.setForeground(oldTitleColor);
	}
	@Override
	public MenuManager getMenuManager() {
		if (fMenuManager == null) {
			fMenuManager = new TabbedPaneMenuManager(this);
		}

		return fMenuManager;
	}

	@Override
	public String getName() {
		// Localized name, with the given text as fallback when the key is missing.
		return Language.getString("mdiManager.tabbedPane.name",
				"File card");
	}

	@Override
	public JComponent getPreviewPanel() {
		// Builds a sample of two plain tabs labelled with the localized word for window plus 1 and
		// 2.
		JTabbedPane tabbedPane = new JTabbedPane();
		String window = Language.getString("mdiManager.window",
				"Window");
		JPanel panel1 = new JPanel();
		panel1.setBackground(Global.BACKGROUND_COLOR);
		tabbedPane.add(window + "1", panel1);
		JPanel panel2 = new JPanel();
		panel2.setBackground(Global.BACKGROUND_COLOR);
		tabbedPane.add(window + "2", panel2);
		return tabbedPane;
	}

	/**
	 * Finds the tab component that belongs to a view.
	 * 
	 * @see #view2Components
	 */
	public JComponent getTabComponent(View view) {
		return view2Components.get(view);
	}

	/**
	 * Finds the view that belongs to the tab.
	 * 
	 * @see #fTabViewDictionary
	 */
	public View getTabView(Component p) {
		if (p == null) {
			return null;
		}
		return fTabViewDictionary.get(p);
	}

	/**
	 * Make this view visible, ie. bring it to the top.
	 */
	@Override
	public void activateSelectedView(View view) {
		// Re-activating the current view does nothing, so its tools and tab state are left
		// untouched.
		if ((view == null)
				|| (fActiveTopLevelView != null && view == fActiveTopLevelView)) {
			return;
		}
		// The outgoing view releases its tree image block tool before focus moves away.
		if (fActiveTopLevelView != null
				&& view != fActiveTopLevelView) {
			((LogoDrawingView) fActiveTopLevelView).releaseTreeImageBlockTool();
		}
		changeToView(view);	
		// Runs after changeToView so the grey overlay and active flags follow the newly selected
		// tab.
		updateTabStatus(view);
	}

	protected String getTabName(View view) {
		// The tab title defaults to the model file name without its directory.
		return view.getModel().getFile().getName();
	}

	/**
	 * From ModelFileListener, when model file change, change tab and window
	 * title accordingly.
	 */
	@Override
	public void modelFileChanged(Model model, File oldFile, File newFile) {
		// A model may be shown by several views, so every tab of the model is retitled and its
		// protection and tooltip refreshed.
		for (Iterator i = getViews(model).iterator(); i.hasNext();) {
			View view = (View) i.next();
			JComponent component = getTabComponent(view);
			DnDTabbedPane tabbedPane = getTabbedPane(component);
			final int viewIndex = tabbedPane.indexOfComponent(component);
			tabbedPane.setTitleAt(viewIndex, getTabName(view));
			tabbedPane.setProtectStatus(viewIndex, ProtectedNodeInfoFactory
					.isProtected(view));
			
			updateViewTooltip(tabbedPane, viewIndex, view);
		}
	}

	/**
	 * if the view's model is protected or not protected, the tab title will be
	 * changed into not italic or italic font
	 */
	public void updateDnDTabbedPaneProtectStatusByView(View view) {
		// Views without a tab, such as network views, are ignored.
		if (view == null) {
			return;
		}
		JComponent component = getTabComponent(view);
		if (component == null) {
			return;
		}
		DnDTabbedPane tabbedPane = getTabbedPane(component);
		final int viewIndex = tabbedPane.indexOfComponent(component);
		tabbedPane.setProtectStatus(viewIndex, ProtectedNodeInfoFactory
				.isProtected(view));
	}

	protected abstract void updateViewTooltip(DnDTabbedPane tabbedPane,
			int viewIndex, View view);

	protected WindowListener getWindowEventHandler() {
		// Created once and reused for later calls.
		if (fWindowHandler == null) {
			fWindowHandler = new LSCMainWindowHandler();
		}

		return fWindowHandler;
	}

	/**
	 * remove view from view container and update other status by view.
	 */
	@Override
	public void removeView(View view) {

		// The base class unregisters the view first, so the getViews() check in
		// updateEditorWhenNoViews already excludes it.
		super.removeView(view);
		if (fActiveTopLevelView == view) {
			fActiveTopLevelView = null;
		}
		Object selectedComponent = null;
		// Both map entries are dropped, the view's here and the container's after its tab is
		// removed.
		JComponent viewContainer = getTabComponent(view);
		removeDiagramOpenIndexe(view, viewContainer);
		int activeSplitIndex = 0;
		for (int i = 0; i < tabbedPanes.size(); i++) {
			// The container is in at most one pane; that pane's new selection and index are
			// remembered, with index 0 kept when no pane holds it.
			if (tabbedPanes.get(i).indexOfComponent(viewContainer) != -1) {
				tabbedPanes.get(i).remove(viewContainer);
				selectedComponent = tabbedPanes.get(i)
						.getSelectedComponent();
				activeSplitIndex = i;
			}

		}
		fTabViewDictionary.remove(viewContainer);
		// An emptied pane is made non-opaque; addView sets it opaque again when a tab arrives.
		if (tabbedPanes.get(activeSplitIndex).getTabCount() == 0) {
			tabbedPanes.get(activeSplitIndex).setOpaque(false);
		}
		
		updateEditorWhenNoViews();

		// If the emptied pane selects nothing, active status moves to the first other pane that
		// still selects a tab, and that tab's view becomes current.
		if (selectedComponent == null) {
			for (int i = 0; i < tabbedPanes.size(); i++) {
				if (i != activeSplitIndex
						&& tabbedPanes.get(i).getSelectedComponent() != null) {
					tabbedPanes.get(i).setActiveStatus(true);
					tabbedPanes.get(activeSplitIndex)
							.setActiveStatus(false);
					selectedComponent = tabbedPanes.get(i)
							.getSelectedComponent();
					View selectedView = fTabViewDictionary
							.get(selectedComponent);
					changeToView(selectedView);
					break;
				}
			}
		} else {
			// Otherwise the tab the pane selected after the removal becomes the current view.
			View selectedView = fTabViewDictionary
					.get(selectedComponent);
			changeToView(selectedView);
		}
		view.getEditor().removeView(view);
		// The model listener is dropped only when the editor has no views left, since another view
		// of it may still need title updates.
		if (((LogoComfort) view.getEditor()).getViews()
				.size() < 1) {
			view.getModel().removeModelFileListener(this);
		}
		splitModeDnDHandler.removeView(view);
	}

	private void removeDiagramOpenIndexe(View view, JComponent viewContainer){
		view2Components.remove(view);
	}

	protected DnDTabbedPane getTabbedPane(JComponent viewContainer) {
		// The container's parent is the pane holding its tab; a container not in any pane gives
		// null here.
		return (DnDTabbedPane) viewContainer.getParent();
	}

	private void updateEditorWhenNoViews() {

		ApplicationSurface applicationSurface = Application.getInstance()
				.getApplicationSurface();

		// With no views left, the subclass's fallback editor is shown and the diagrams toolbar is
		// removed.
		if (getViews().isEmpty()) {
			Editor editor = getEditorWhenNoViews();
			applicationSurface.setEditor(editor);
			applicationSurface.removeDiagramsToolBar();
		}
	}

	protected abstract Editor getEditorWhenNoViews();

	/**
	 * refresh the views related with the oldView.
	 */
	@Override
	public void replaceTopLevelView(View oldView, View newView) {
		if (fActiveTopLevelView == oldView) {
			fActiveTopLevelView = newView;
		}
		
		// The new view takes over the old view's container and tab, so only the maps and view list
		// change, not the panes.
		JComponent tabComponent = getTabComponent(oldView);
		fTabViewDictionary.remove(tabComponent);
		fTabViewDictionary.put(tabComponent, newView);
		view2Components.remove(oldView);
		view2Components.put(newView, tabComponent);

		// The new view is appended, so its position in fViews differs from the old view's.
		fViews.remove(oldView);
		fViews.add(newView);
	}

	public void setMenuManager(MDIMenuManager newMenuManager) {
		fMenuManager = newMenuManager;
	}

	/**
	 * Called when the selected tab of one of the tabbed panes changes.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// Prints a trace when debugging is enabled.
		if (Global.debug) {
			System.out.println("JTabbedPane.stateChanged");
		}
		boolean ifNull = true;
		for (int i = 0; i < tabbedPanes.size(); i++) {
			if (tabbedPanes.get(i).getSelectedComponent() != null) {
				ifNull = false;
			}
		}
		
		if (ifNull) {
			return;
		}
	}

	@Override
	public void modelFileSavedStatusChanged(Model model, boolean oldStatus,
			boolean newStatus) {
		// this for modified mark!
		Color tabColor = newStatus ? Color.red : Color.black;

		// Every tab showing the model is recoloured, red when the new status is true and black
		// otherwise, and the LogoComfort status line gets the same flag.
		for (Iterator i = getViews(model).iterator(); i.hasNext();) {
			View view = (View) i.next();
			JComponent component = getTabComponent(view);
			DnDTabbedPane tabbedPane = getTabbedPane(component);
			updateViewTitleLabel(tabbedPane, component, tabColor);
			if (view.getEditor() instanceof LogoComfort) {
				((LogoComfortStatusLine) ((LogoComfort) view.getEditor())
						.getStatusLine()).setModified(newStatus);
			}
		}
	}

	protected abstract void updateViewTitleLabel(DnDTabbedPane tabbedPane, JComponent viewContainer,
			Color newColor);

	/**
	 * Sets the tab icon of the view: 2 for simulation, 1 for online test,
	 * otherwise the icon of the editor type.
	 */
	@Override
	public void updateSimulatedViewTitle(View view, int isSimulated) {
		JComponent component = getTabComponent(view);
		DnDTabbedPane tabbedPane = getTabbedPane(component);
		final int viewTabIndex = tabbedPane.indexOfComponent(component);
		
		if (isSimulated == 2) {
			tabbedPane
					.setIconAt(
							viewTabIndex,
							ImageScaleUtil.getInstance().getScaleIcon(
									"Simulation.png",
									ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
		} else if (isSimulated == 1) {
			tabbedPane
					.setIconAt(
							viewTabIndex,
							ImageScaleUtil.getInstance().getScaleIcon(
									"Online_Test.gif",
									ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
		} else {
			// In the default case the icon follows the editor class: ladder diagram, user-defined
			// function, or otherwise FBD.
			if (view.getEditor() instanceof LogoComfortKOP) {
				tabbedPane
						.setIconAt(
								viewTabIndex,
								ImageScaleUtil
										.getInstance()
										.getScaleIcon(
												"LadderDiagram.gif",
												ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
			} else if (view.getEditor() instanceof LogoComfortUDF) {
				tabbedPane
						.setIconAt(
								viewTabIndex,
								ImageScaleUtil
										.getInstance()
										.getScaleIcon(
												"UDFFile.png",
												ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
			} else {
				tabbedPane
						.setIconAt(
								viewTabIndex,
								ImageScaleUtil
										.getInstance()
										.getScaleIcon(
												"FBDDiagram.png",
												ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
			}
		}
	}

	/**
	 * update the tip of the selected view to the changed file.
	 */
	public void updateTip(Model model, String newTip) {
		View view = null;
		for (Iterator i = getViews(model).iterator(); i.hasNext();) {
			view = (View) i.next();
			JComponent component = getTabComponent(view);
			DnDTabbedPane tabbedPane = getTabbedPane(component);
			final int viewIndex = tabbedPane.indexOfComponent(component);
				// Sets the same tooltip on every tab of the model, not only the selected one.
				tabbedPane.setToolTipTextAt(viewIndex, newTip);
		}

	}

	/**
	 * update the tab title of the views of the model.
	 */
	public void updateTitle(Model model, String newTitle) {
		for (Iterator i = getViews(model).iterator(); i.hasNext();) {
			JComponent component = getTabComponent((View) i.next());
			DnDTabbedPane tabbedPane = getTabbedPane(component);
			tabbedPane.setTitleAt(tabbedPane.indexOfComponent(component), newTitle);
		}
	}

	/**
	 * Removes the tab label of the view from its tabbed pane.
	 */
	public void removeItemFromLabelsMap(View view) {
		JComponent viewContainter = getTabComponent(view);
		DnDTabbedPane tabbedPane = getTabbedPane(viewContainter);
		// Label entries are keyed by the container's hashCode, the same key moveView2TabbedPane
		// uses.
		tabbedPane.removeTabLabel(viewContainter.hashCode());
	}

	/**
	 * Marks the tabbed pane showing the view as active and greys out the
	 * others.
	 */
	public void updateTabStatus(View view) {
		LogoDrawingView activeView = ((LogoDrawingView) view);
		JComponent activeComponent = getTabComponent(activeView);
		for (int i = 0; i < tabbedPanes.size(); i++) {
			if (tabbedPanes.get(i).getSelectedComponent() == activeComponent) {
				// More than two background painters means a grey grid was added while the pane was
				// inactive; removing the last painter takes it away, e.g. 3 back to 2.
				if (activeView != null
						&& activeView.getBackgrounds().size() > 2 ) {
					activeView.removeBackground((Painter) activeView
							.getBackgrounds().lastElement());
				}
				tabbedPanes.get(i).setActiveStatus(true);
			} else {
				LogoDrawingView drawingView = (LogoDrawingView) getTabView(tabbedPanes
						.get(i).getSelectedComponent());
				// An inactive pane's selected view with at most two painters gets a grey
				// (128,128,128) grid added, e.g. 2 to 3; the check keeps repeat calls from
				// stacking grids.
				if (drawingView != null && drawingView.getBackgrounds().size() <= 2) {
					GridPainter unActivatePainter = new GridPainter(
							drawingView.getGridInfo(), new Color(128, 128, 128));
					drawingView.addBackground(unActivatePainter);
				}
				tabbedPanes.get(i).setActiveStatus(false);
			}
		}
	}
	
}
