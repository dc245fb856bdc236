/*
 * Builds and tracks the panels of one workbench window: bordered panes, a standard toolbar that
 * holds the active tab, and per-tab toolbars, each registered in fWindowsDictionary under a string
 * id and reused on later requests. fViewPanelContainer is a shared cursor: each newly created pane
 * is added to it and then becomes the container for the next one, so the order of creation decides
 * how panes nest. Most lookups resolve ids through the active tab of the "Standard" toolbar, so
 * that toolbar must exist first. saveWindowStates writes positions and states to LogoProperties
 * under the same keys that getPositionFromPropertyFile and restoreStateFromPropertyFile read back.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.comp.ActivePanelController;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;
import DE.allevel.ad.logo.app.comp.ToolBarPanel;
import DE.allevel.ad.logo.comm.ThreadTasks;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;

/** * The WindowManager organises all the BorderPanels within one workbench
 * window. It is the central location for creating new windows and for saving
 * and retrieving the windows properties. */
public class WindowManager
{
	protected JPanel fViewPanel;
	private JPanel diagramsViewPanel;
	private JPanel projectViewPanel;
	protected JPanel fDesktopPanel;
	protected JComponent fViewPanelContainer;
	// all windows created so far, keyed by their id.
	protected Hashtable fWindowsDictionary;
	/**
	 * Ids requested since the last closeAllWindows(); an id is added again each time its window is
	 * requested.
	 */
	protected Vector fActiveWindows = new Vector(5);
	protected ActivePanelController fActivePanel;
	protected JTree fActiveTree;

	public WindowManager()
	{
		fDesktopPanel = new JPanel(new BorderLayout());

		// Starts the nesting cursor at the desktop, so the first created pane lands directly in
		// it.
		fViewPanelContainer = fDesktopPanel;

		fViewPanel = new JPanel(new BorderLayout());
		fViewPanelContainer.add(fViewPanel);
		
		// Per-tab content panels handed out by getViewPanel and placed inside the matching info
		// window when that window is created.
		diagramsViewPanel = new JPanel(new BorderLayout());
		projectViewPanel = new JPanel(new BorderLayout());
		projectViewPanel.setBackground(new Color(226, 226, 226));
		fWindowsDictionary = new Hashtable();
	}

	public void saveWindowStates()
	{
		// Setup the current properties.
		LogoProperties properties = LogoProperties.instance();
		// loop over all created windows.
		{
			Enumeration e = fWindowsDictionary.keys();
			while (e.hasMoreElements())
			{
				Object key = e.nextElement();
				Object window = fWindowsDictionary.get(key);
				Object position = null;
				if (window instanceof BorderPanelPane.BorderPanel)
				{
					BorderPanelPane.BorderPanel borderPanel = (BorderPanelPane.BorderPanel) window;
					// The tool tree panels also store their palette states under "<id>.state" and
					// "<id>.instructions.state", next to the generic state key.
					if ("Diagrams.toolTreePanel".equals(key))
					{
						properties.setProperty(key
								+ ".state", borderPanel
								.getDiagramsPalette().getState());
						properties.setProperty(key
								+ ".instructions.state", borderPanel
								.getInstructionsPalette().getState());
					}
					if ("Project.toolTreePanel".equals(key))
					{
						properties.setProperty(key
										+ ".state", borderPanel
										.getProjectPalette().getState());
						properties.setProperty(key
								+ ".instructions.state", borderPanel
								.getInstructionsPalette().getState());
					}
					position = borderPanel.getBorderPanelPane().getBorderPanelPosition();	
					String state = borderPanel.getState();
					if (state != null)
					{
						properties.setProperty("windowManager.state." + key, state);
					}
				}

				// Toolbars only contribute a position; a window of neither type is written with a
				// null position.
				if (window instanceof ToolBarPanel)
				{
					position = ((ToolBarPanel) window).getToolBarPosition();
				}
				
				// Keys are "windowManager.position.<id>", matching the key
				// getPositionFromPropertyFile reads.
				properties.setProperty("windowManager.position." + key, (String) position);
			}
		}
	}

	protected Object getPositionFromPropertyFile(String windowId,
			Object defaultPosition)
	{
		// stored positions are only used on Java 1.4
		if (!System.getProperty("java.version").startsWith("1.4"))
		{
			return defaultPosition;
		}
		else
		{
			return LogoProperties.instance().getProperty("windowManager.position." + windowId, (String) defaultPosition);
		}
	}

	protected void restoreStateFromPropertyFile(String windowId, BorderPanelPane.BorderPanel borderPanel)
	{
		// Same key saveWindowStates writes; with nothing stored, the panel keeps its current
		// state.
		String state = LogoProperties.instance().getProperty("windowManager.state." + windowId);
		if (state != null)
		{
			borderPanel.setState(state);
		}
		if ("Diagrams.toolTreePanel".equals(windowId))
		{ 
			(new ThreadTasks.PaletteControl(borderPanel)).start();
		}
		if ("Project.toolTreePanel".equals(windowId))
		{
			(new ThreadTasks.PaletteControl(borderPanel)).start();
		}
		
	}

	public void closeAllWindows()
	{
		// Only ids containing the active tab name are hidden, for example "Diagrams.Infowindow"
		// while "Diagrams" is active, but the whole list is cleared afterwards, including ids of
		// other tabs.
		Enumeration e = getActiveWindows().elements();
		while (e.hasMoreElements())
		{
			String panelId = (String) e.nextElement();
			String activeTabName = getActiveTab().getName();
			if (panelId.contains(activeTabName))
			{
				((JComponent) fWindowsDictionary.get(panelId)).setVisible(false);
			}
		}
		getActiveWindows().clear();
	}

	public void closeAllWindows(String tabName)
	{
		// Matches by substring against every created window, not just active ones, and leaves
		// fActiveWindows unchanged.
		Iterator iter = fWindowsDictionary.keySet().iterator();
		while (iter.hasNext())
		{
			String key = (String) iter.next();
			if(key.contains(tabName))
				((JComponent) fWindowsDictionary.get(key)).setVisible(false);
		}
	}

	public Vector getActiveWindows()
	{
		if (fActiveWindows == null)
		{
			fActiveWindows = new Vector(5);
		}
		return fActiveWindows;
	}

	public BorderPanelPane.BorderPanel getBorderPanel(String id,
			Object position)
	{
		// Reuse path: the position argument is ignored, and clearing the newly-created flag stops
		// the size overload from resizing an existing window.
		if (fWindowsDictionary.containsKey(id))
		{
			fActiveWindows.add(id);
			BorderPanelPane.BorderPanel panel = (BorderPanelPane.BorderPanel) fWindowsDictionary.get(id);
			panel.setVisible(true);
			panel.setNewlyCreated(false);
			return panel;
		}
		else
		{
			position = getPositionFromPropertyFile(id, position);
			// floating windows are not supported here, fall back to North
			if (position.equals(BorderPanelPane.FLOATING))
			{
				position = "North";
			}
			BorderPanelPane borderPanelPane = new BorderPanelPane(position, id);

			// Tool tree panels nest inside the standard toolbar, and the first such request
			// creates that toolbar.
			if ("Diagrams.toolTreePanel".equals(id) || "Project.toolTreePanel".equals(id))
			{
				fViewPanelContainer = getToolbarPanel("Standard", "North");
			}
			
			// After adding, the cursor moves into the new pane's view panel, so the next pane
			// created nests inside this one.
			fViewPanelContainer.add(borderPanelPane, "Center");
			fViewPanelContainer = borderPanelPane.getViewPanel();
			
			if ("Diagrams.Infowindow".equals(id))
				fViewPanelContainer.add(diagramsViewPanel);
			else if("Project.Infowindow".equals(id))
				fViewPanelContainer.add(projectViewPanel);
			
			fWindowsDictionary.put(id, borderPanelPane.getBorderPanel());
			getActiveWindows().add(id);
			// restore stored state from prop file
			restoreStateFromPropertyFile(id, borderPanelPane
					.getBorderPanel());

			borderPanelPane.setVisible(true);

			return borderPanelPane.getBorderPanel();
		}
	}
	
	
	public boolean isWindowCreated(String id){
		return fWindowsDictionary.containsKey(id);
	}

	public BorderPanelPane.BorderPanel getBorderPanel(String id,
			Object position, Dimension size)
	{
		// The size is applied only when isNewlyCreated reports true, so a reused window keeps its
		// current size.
		BorderPanelPane.BorderPanel borderPanel = getBorderPanel(id, position);
		if (borderPanel.isNewlyCreated())
			borderPanel.setSize(size);
		
		return borderPanel;
	}

	public JComponent getDesktopPanel()
	{
		return fDesktopPanel;
	}

	public JComponent getToolbarPanel(String id, Object position)
	{
		// Tab-specific toolbars get the active tab as prefix; for example "Simulation" on tab
		// "Diagrams" becomes "Diagrams.Simulation". This needs an active tab to exist.
		if ("Simulation".equals(id) || "Block".equals(id) || "OnlineTest".equals(id))
		{
			id = getActiveTab().getName() + '.' + id;
		}
		if (fWindowsDictionary.containsKey(id))
		{
			fActiveWindows.add(id);
			JComponent toolbarPanel = (JComponent) fWindowsDictionary.get(id);
			toolbarPanel.setVisible(true);

			if (id.contains("Simulation") || id.contains("Block") || id.contains("OnlineTest"))
			{
				// Adding it again places the existing toolbar in the active info window, since a
				// Swing component has only one parent.
				JPanel viewPanelOfInfoWindow = getActiveInfoWindiowViewPanel();
				viewPanelOfInfoWindow.add(toolbarPanel, "South");
			}

			return toolbarPanel;
		}
		else
		{
			position = getPositionFromPropertyFile(id, position);
			String viewPanelPositon = "";
			ToolBarPanel toolBarPanel = null;

			if ("Standard".equals(id))
			{
				toolBarPanel = new StandardToolBarPanel(position);
				viewPanelPositon = "Center";
			}
			else
			{
				toolBarPanel = new ToolBarPanel(position);
				toolBarPanel.setName(id);
				viewPanelPositon = "South";
				// New non-standard toolbars go to the south edge of the active info window, which
				// must already be created.
				fViewPanelContainer = getActiveInfoWindiowViewPanel();
			}

			fViewPanelContainer.add(toolBarPanel, viewPanelPositon);
			if ("Standard".equals(id))
			{
				// The standard toolbar becomes the cursor and takes fViewPanel at its center, so
				// panes created afterwards nest inside it.
				fViewPanelContainer = toolBarPanel;
				fViewPanelContainer.add(fViewPanel, "Center");
			}

			fWindowsDictionary.put(id, toolBarPanel);

			getActiveWindows().add(id);
			toolBarPanel.setVisible(true);

			return toolBarPanel;
		}
	}

	public JComponent getViewPanel()
	{
		String tabName = "";
		Component activeTab = getActiveTab();
		if (activeTab != null)
		{
			tabName = getActiveTab().getName();
		}
		if ("Diagrams".equals(tabName))
		{
			return diagramsViewPanel;
		}

		if ("Project".equals(tabName))
			return projectViewPanel;
		
		
		// Used when no standard toolbar exists yet or the active tab is neither "Diagrams" nor
		// "Project".
		return fViewPanel;
	}
	
	public JComponent getViewPanel(String tabName)
	{
		JComponent component = null;
		if ("Diagrams".equals(tabName))
		{
			component = diagramsViewPanel;
		}
		else if ("Project".equals(tabName)) {
			component = projectViewPanel;
		}
		// Returns null for any tab name other than "Diagrams" or "Project".
		return component;
	}

	public ActivePanelController getActivePanel()
	{
		return fActivePanel;
	}

	public void setActivePanel(ActivePanelController activePanel)
	{
		fActivePanel = activePanel;
	}

	public JTree getActiveTree()
	{
		return fActiveTree;
	}

	public void setActiveTree(JTree activeTree)
	{
		fActiveTree = activeTree;
	}

	public Component getActiveTab()
	{
		Component activeTab = null;
		// Returns null until the "Standard" toolbar has been created by getToolbarPanel.
		StandardToolBarPanel standardToolBarPanel = (StandardToolBarPanel) fWindowsDictionary.get("Standard");
		if (standardToolBarPanel != null)
			activeTab = standardToolBarPanel.getActiveTab();
		
		return activeTab;

	}

	public JPanel getActiveInfoWindiowViewPanel()
	{
		return getActiveInfoWindowBorderPanel().getBorderPanelPane().getViewPanel();
	}

	public BorderPanelPane.BorderPanel getActiveToolTreeBorderPanel()
	{
		// The active tab must be "Diagrams" or "Project" and its tool tree panel must already
		// exist; otherwise the lookup of "" returns no panel to show.
		String tabName = getActiveTab().getName();
		String toolTreePanelId = "";

		if ("Diagrams".equals(tabName))
		{
			toolTreePanelId = "Diagrams.toolTreePanel";
		}
		else if ("Project".equals(tabName))
		{
			toolTreePanelId = "Project.toolTreePanel";
		}
		
		BorderPanelPane.BorderPanel toolTreePanel = (BorderPanelPane.BorderPanel) fWindowsDictionary.get(toolTreePanelId);
		toolTreePanel.setVisible(true);
		toolTreePanel.setNewlyCreated(false);
		return toolTreePanel;
	}
	
	public BorderPanelPane.BorderPanel getToolTreeBorderPanel(String toolTreePanelId)
	{
		BorderPanelPane.BorderPanel toolTreePanel = (BorderPanelPane.BorderPanel) fWindowsDictionary.get(toolTreePanelId);
		toolTreePanel.setVisible(true);
		toolTreePanel.setNewlyCreated(false);
		return toolTreePanel;
	}

	public BorderPanelPane.BorderPanel getActiveInfoWindowBorderPanel()
	{
		// Same precondition as the tool tree lookup: the active tab's info window must already be
		// registered.
		String tabName = getActiveTab().getName();
		String infoWindowId = "";

		if ("Diagrams".equals(tabName))
		{
			infoWindowId = "Diagrams.Infowindow";
		}
		else if ("Project".equals(tabName))
		{
			infoWindowId = "Project.Infowindow";
		}
		
		BorderPanelPane.BorderPanel infoWindow = (BorderPanelPane.BorderPanel) fWindowsDictionary.get(infoWindowId);
		infoWindow.setVisible(true);
		infoWindow.setNewlyCreated(false);
		return infoWindow;
	}

	public BorderPanelPane.BorderPanel getInfoWindowBorderPanel(String infoWindowId)
	{
		BorderPanelPane.BorderPanel infoWindow = (BorderPanelPane.BorderPanel) fWindowsDictionary.get(infoWindowId);
		infoWindow.setVisible(true);
		infoWindow.setNewlyCreated(false);
		return infoWindow;
	}
}
