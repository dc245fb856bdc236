/*
 * Keeps a registry of named panels (border panels and toolbar panels) keyed by id, and stores
 * their positions and states in LogoProperties between sessions. The active tab comes from the
 * "Standard" toolbar panel, so that panel must be registered before any call that uses
 * getActiveTab. Creation order matters because panels are attached to one another: the tool tree
 * panels go into the Standard toolbar, the info windows go into their tool tree panel, and the
 * other toolbar panels go into the active tab's info window. Every lookup or creation appends its
 * id to activeWindows, which closeAllWindows() uses.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.comp.ActivePanelController;
import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;
import DE.allevel.ad.logo.app.comp.ToolBarPanel;
import DE.allevel.ad.logo.comm.ThreadTasks;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;

public class WindowManager {

	/** Store the lookAndFeel-specific components like borderpanels and toolbarpanels */
	private Hashtable<String, JComponent> windowsDictionary;
	/**
	 * Ids are appended on each successful get or init, so duplicates pile up until
	 * closeAllWindows() clears the list.
	 */
	private Vector<String> activeWindows;

	private ActivePanelController activePanel;
	private JTree activeTree;


	public WindowManager() {
		windowsDictionary = new Hashtable<String, JComponent>();
		activeWindows = new Vector<String>(5);
	}

	/** Save the position and state of the resizable panels between sessions. */
	public void saveWindowStates() {
		LogoProperties properties = LogoProperties.instance();
		for (Enumeration e = windowsDictionary.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object window = windowsDictionary.get(key);
			Object position = null;
			if (window instanceof BorderPanel) {
				BorderPanel borderPanel = (BorderPanel) window;
				if(borderPanel.getToolTreePalette() != null)
				{
					// Keys look like "Diagrams.toolTreePanel.state"; the instructions palette is
					// read whenever a tool tree palette exists.
					properties.setProperty(key + ".state", borderPanel.getToolTreePalette().getState());
					properties.setProperty(key + ".instructions.state", borderPanel.getInstructionsPalette().getState());
				}
				position = borderPanel.getBorderPanelPane().getResizablePanelPosition();
			    String state = ((BorderPanel) window).getBorderPanelPane().geResizabelPanelState();
			    if (state != null) {
					// Gives keys such as "windowManager.state.Project.toolTreePanel".
					properties.setProperty("windowManager.state." + key, state);
				}
			}
			if (window instanceof ToolBarPanel) {
				position = ((ToolBarPanel) window).getToolBarPosition();
			}
			// The position must be a String or null, otherwise the cast throws.
			properties.setProperty("windowManager.position." + key, (String)position);
		}
	}

	/** Restore the position of the resizable panels where they were dragged in a previous session.
	 * Only applied when running on java 1.4 or later
	 */
	protected Object getPositionFromPropertyFile(String windowId, Object defaultPosition)
	{
		// Saved positions are read back on a 1.4 or later runtime, e.g. "1.4.2" or "17.0.2"; older
		// runtimes use the default.
		if (System.getProperty("java.version").matches("1\\.[0-3](\\..*)?"))
		{
			return defaultPosition;
		}
		// The cast requires defaultPosition to be a String or null.
		return LogoProperties.instance().getProperty("windowManager.position." + windowId, (String)defaultPosition);
	}


	/** Restore the state of the resizable panels for each session.
	 */
	protected void restoreStateFromPropertyFile(String windowId, BorderPanel borderPanel)
	{
		String state = LogoProperties.instance().getProperty("windowManager.state." + windowId);
		if (state != null) {
			borderPanel.getBorderPanelPane().setResizabelPanelState(state);
		}
		// state of treepanel for project and diagrams tab needs fitting ToggleToobar to display
		if ("Diagrams.toolTreePanel".equals(windowId))
		{
			// Only the two tool tree panels start a PaletteControl thread after their state is
			// restored.
			new ThreadTasks.PaletteControl(borderPanel).start();
		}

		if ("Project.toolTreePanel".equals(windowId))
		{
			new ThreadTasks.PaletteControl(borderPanel).start();
		}

	}


	/** hide all active windows belonging to the active tab */
	public void closeAllWindows() {
		for (Enumeration e = getActiveWindows().elements(); e.hasMoreElements();) {
			String panelId = (String) e.nextElement();
			// Matches by substring, so the tab "Diagrams" matches ids such as
			// "Diagrams.Infowindow" and "Diagrams.Simulation".
			String activeTabName = getActiveTab().getName();
			if(panelId.contains(activeTabName)) {
				windowsDictionary.get(panelId).setVisible(false);
			}
		}
		// Clears every recorded id, including ids of other tabs that were not hidden.
		getActiveWindows().clear();
	}


	/** hide all windows whose id contains the given tab name */
	public void closeAllWindows(String tabName) {
		// Unlike the no-argument variant, this uses the whole registry and leaves activeWindows
		// unchanged.
		for (Object key : windowsDictionary.keySet()) {
			if(((String) key).contains(tabName)) {
				windowsDictionary.get(key).setVisible(false);
			}
		}
	}

	private Vector getActiveWindows() {
		return activeWindows;
	}

	/**
	 * Returns null for an unknown id; a known panel is made visible and its id is recorded again.
	 */
	public BorderPanel getBorderPanel(String id) {
		BorderPanel panel = null;
		if (windowsDictionary.containsKey(id)) {
			activeWindows.add(id);
			panel = (BorderPanel) windowsDictionary.get(id);
			panel.setVisible(true);
		}
		return panel;
	}

	public BorderPanel initBorderPanel(String id, Object position) {
		// A saved position from an earlier session replaces the given default.
		position = getPositionFromPropertyFile(id, position);
		BorderPanelPane borderPanelPane = new BorderPanelPane(position, id);
		// Where the pane goes depends on the id. Each info window looks up its tool tree panel, so
		// that panel must be initialized first. Other ids are not attached to any parent here.
		if ("Diagrams.toolTreePanel".equals(id) || "Project.toolTreePanel".equals(id)) {
			getToolbarPanel("Standard").add(borderPanelPane, BorderLayout.CENTER);
		} else if ("Diagrams.Infowindow".equals(id)) {
			// add infoWindowBordePanel to toolTreeBorderPanel in diagramViewPanel
			getBorderPanel("Diagrams.toolTreePanel").getBorderPanelPane()
					.getDiagramViewPanel().add(borderPanelPane, BorderLayout.CENTER);
		} else if ("Project.Infowindow".equals(id)) {
			// add infoWindowBordePanel to toolTreeBorderPanel in diagramViewPanel
			getBorderPanel("Project.toolTreePanel").getBorderPanelPane()
					.getDiagramViewPanel().add(borderPanelPane, BorderLayout.CENTER);
		}
		// The registry holds the pane's BorderPanel, not the BorderPanelPane itself.
		windowsDictionary.put(id, borderPanelPane.getBorderPanel());
		getActiveWindows().add(id);
		restoreStateFromPropertyFile(id, borderPanelPane.getBorderPanel());
		borderPanelPane.setVisible(true);
		return borderPanelPane.getBorderPanel();
	}

	public JComponent getToolbarPanel(String id) {
		JComponent toolbarPanel = null;
		String toolbarPanelId = getToolbarPanelId(id);
		if (windowsDictionary.containsKey(toolbarPanelId)) {
			activeWindows.add(toolbarPanelId);
			toolbarPanel = windowsDictionary.get(toolbarPanelId);
			toolbarPanel.setVisible(true);
			//this method is also called to get a specific view.. but it have
			// return the component with changed parent. so here make sure its set
			if(toolbarPanelId.contains("Simulation") || toolbarPanelId.contains("Block") || toolbarPanelId.contains("OnlineTest")) {
				// Adding to the info window's view panel takes the toolbar out of its previous
				// parent, so it follows the active tab.
				JPanel viewPanelOfInfoWindow = (JPanel) getViewPanel();
				viewPanelOfInfoWindow.add(toolbarPanel, BorderLayout.SOUTH);
			}
		}

		return toolbarPanel;
	}

	public JComponent initToolbarPanel(String id, Object position) {
		String toolbarPanelId = getToolbarPanelId(id);
		position = getPositionFromPropertyFile(toolbarPanelId, position);
		ToolBarPanel toolBarPanel = null;
		// Only "Standard" becomes a StandardToolBarPanel, which supplies getActiveTab. Any other
		// toolbar needs an active tab and that tab's info window to already exist.
		if ("Standard".equals(toolbarPanelId)) {
			toolBarPanel = new StandardToolBarPanel(position);
		} else {
			toolBarPanel = new ToolBarPanel(position);
			toolBarPanel.setName(toolbarPanelId);
			getViewPanel().add(toolBarPanel, BorderLayout.SOUTH);
		}
		windowsDictionary.put(toolbarPanelId, toolBarPanel);
		getActiveWindows().add(toolbarPanelId);
		toolBarPanel.setVisible(true);
		return toolBarPanel;
	}

	private String getToolbarPanelId(String id) {
		// With the active tab "Diagrams", the id "Block" becomes "Diagrams.Block"; other ids pass
		// through unchanged.
		if ("Simulation".equals(id) || "Block".equals(id) || "OnlineTest".equals(id)) {
			id = getActiveTab().getName() + "." + id;
		}
		return id;
	}

	public JComponent getViewPanel() {
		String tabName = "";
		// Needs the Standard toolbar to be registered and to have an active tab, because
		// getActiveTab returns null otherwise.
		tabName = getActiveTab().getName();
		return getViewPanel(tabName);
	}

	public JComponent getViewPanel(String tabName) {
		return getDiagramViewPanel(tabName);
	}

	private JPanel getDiagramViewPanel(String tabName) {
		String infoWindowId = getInfoWindowId(tabName);
		// Goes through getBorderPanel, so the info window is also made visible and its id
		// recorded.
		BorderPanel borderPanel = getBorderPanel(infoWindowId);
		return borderPanel.getBorderPanelPane().getDiagramViewPanel();
	}

	public ActivePanelController getActivePanel() {
		return activePanel;
	}

	public void setActivePanel(ActivePanelController activePanel) {
		this.activePanel = activePanel;
	}

	public JTree getActiveTree() {
		return activeTree;
	}

	public void setActiveTree(JTree activeTree) {
		this.activeTree = activeTree;
	}

	public Component getActiveTab() {
		Component activeTab = null;
		// The Standard toolbar panel is the only source of the active tab.
		StandardToolBarPanel standardToolBarPanel = (StandardToolBarPanel) windowsDictionary.get("Standard");
		if (standardToolBarPanel != null) {
			activeTab = standardToolBarPanel.getActiveTab();
		}
		return activeTab;
	}

	public BorderPanel getActiveToolTreeBorderPanel() {
		String tabName = getActiveTab().getName();
		String toolTreePanelId = "";
		// A tab other than Diagrams or Project leaves the id empty, and no panel is registered
		// under it.
		if ("Diagrams".equals(tabName)) {
			toolTreePanelId = "Diagrams.toolTreePanel";
		} else if ("Project".equals(tabName)) {
			toolTreePanelId = "Project.toolTreePanel";
		}
		BorderPanel toolTreePanel = (BorderPanel) windowsDictionary.get(toolTreePanelId);
		toolTreePanel.setVisible(true);
		return toolTreePanel;
	}

	public BorderPanel getActiveInfoWindowBorderPanel() {
		String tabName = getActiveTab().getName();
		String infoWindowId = getInfoWindowId(tabName);
		BorderPanel infoWindow = (BorderPanel) windowsDictionary.get(infoWindowId);
		infoWindow.setVisible(true);
		return infoWindow;
	}

	/**
	 * Only the Diagrams and Project tabs map to an info window; any other name gives null.
	 */
	private String getInfoWindowId(String tabName) {
		String infoWindowId = null;
		if ("Diagrams".equals(tabName)) {
			infoWindowId = "Diagrams.Infowindow";
		} else if ("Project".equals(tabName)) {
			infoWindowId = "Project.Infowindow";
		}
		return infoWindowId;
	}

}
