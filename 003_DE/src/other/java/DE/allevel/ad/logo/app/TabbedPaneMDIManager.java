/*
 * Shows each View of the application in its own tab of one shared JTabbedPane, and keeps a
 * Hashtable from each tab's wrapping JPanel to its View. open must run before any view is added,
 * because it creates both the tab pane and that table. When the user selects a tab, stateChanged
 * calls changeToView. changeToView can also select a tab from code, and it detaches this listener
 * while doing so to avoid re-entry. Model file events retitle the tabs and colour them red when
 * the model is modified, black otherwise. The action factory, action manager, menu manager and
 * window handler are each created lazily on first request.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.NetworkSimulationManager;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabbedPaneMDIManager extends MDIManager implements ModelFileListener, ChangeListener
	{
	/*
	   the TabbedPane
	*/

	protected JTabbedPane  fTabbedPane;
															   
	/*
	   the ActionFactory
	*/

	public ActionFactory   fActionFactory;
															   
	/*
	   the ActionManager
	*/

	protected ActionManager fActionManager;
															   
	/*
	   the TabViewDictionary
	*/

	protected Hashtable fTabViewDictionary;
															   
	/**
	 * Set by setMenuManager, or created as a TabbedPaneMenuManager by getMenuManager when still
	 * null.
	 */
	public MDIMenuManager fMenuManager;


/**
 * Listener handed out by getWindowEventHandler; both the closing and the closed event ask the
 * application to exit with false, and all other window events are ignored.
 */
protected class WindowHandler implements WindowListener

	{

	public void windowActivated (WindowEvent e)
		{
		}


	public void windowClosed (WindowEvent e)
		{
		getApplication().exit (false);
		}


	public void windowClosing (WindowEvent e)
		{
		fApplication.exit (false);
		}


	public void windowDeactivated (WindowEvent e)
		{
		}


	public void windowDeiconified (WindowEvent e)
		{
		}


	public void windowIconified (WindowEvent e)
		{
		}


	public void windowOpened (WindowEvent e)
		{
		}
	}

	/**
	 * Methods of MDIManager
	 */
	// base methods

	public void addView (View view)
		{
		// Each view is wrapped in its own BorderLayout panel, so the panel, not the view
		// component, is the tab component and the key in fTabViewDictionary.
		JPanel viewContainer = new JPanel (new BorderLayout());

		viewContainer.add (view.getViewComponent());

		// add the view with the model file as tab name
		fTabViewDictionary.put (viewContainer, view);
		
		// The tab title is the bare file name from getTabName, the tooltip is the full file path,
		// and the icon comes from the view's editor info.
		fTabbedPane.addTab (getTabName (view), view.getEditor().
			getEditorInfo().getIcon(), viewContainer, view.getModel().
				getFile().getPath());
				
		// set the foreground of the tab, which depends on whether
		// the model is modified or not
	    int componentPosition = fTabbedPane.indexOfComponent (viewContainer);
		
		// Red marks a modified model and black an unmodified one; modelFileSavedStatusChanged
		// keeps this colour current later.
		fTabbedPane.setForegroundAt (componentPosition, 
			view.getModel().isModified() ? Color.red : Color.black);
		
		// make the tabbedPane listen for changes in the model file
		// to update the title
		view.getModel().addModelFileListener (this);
		super.addView (view);
		}


	public void changeToView (View view)
		{
		// The base class runs first; the rest runs only for a non-null view that differs from
		// fActiveTopLevelView, so repeated calls for the active view stop here.
		super.changeToView (view);
		// view must not be null
		if (view != null && view != fActiveTopLevelView)
			{
			JComponent tabComponent = getTabComponent (view);
			
			if (fTabbedPane.getSelectedComponent() != tabComponent)
				{
				// Without detaching, setSelectedComponent would fire stateChanged, which calls
				// changeToView again for the same view before fActiveTopLevelView has been
				// updated.
				fTabbedPane.removeChangeListener (this);
				fTabbedPane.setSelectedComponent (tabComponent);
				fTabbedPane.addChangeListener (this);
				}
			fApplicationSurface.setEditor (view.getEditor());

			fActiveTopLevelView = view;
			}
		}


	public void close()
		{
		super.close();
		}


	public ActionFactory getActionFactory()
		{
		// Built once with this manager and reused on later calls, as are the action manager, menu
		// manager and window handler.
		if (fActionFactory == null)
			{
			fActionFactory = new ActionFactory(this);
			fActionFactory.setActionPackage ("DE.allevel.ad.logo.app.action.");
			}
		return fActionFactory;
		}


	public ActionManager getActionManager()
		{
		if (fActionManager == null)
			{
			fActionManager = new ActionManager(this);
			}
		return fActionManager;
		}


	public View getActiveView()
		{
		Object selectedComponent = fTabbedPane.getSelectedComponent();

		// Null when no tab is selected, and also when the selected panel has no entry in
		// fTabViewDictionary.
		return selectedComponent == null ? null : (View)fTabViewDictionary.get (selectedComponent);
		}


	/**
	   Returns the component to be used to display a given View.
	   Here the returned Component does not depend on the View and
	   is the same for all child Views.
	 */
	public JComponent getMDIComponent (View view)
		{
		// With no view, a new background panel is returned; every non-null view gets the same tab
		// pane, because all views live inside it.
		if (view == null)
			{
			JPanel backgroundPanel = new JPanel();
															   
			backgroundPanel.setBackground (Global.BACKGROUND_COLOR_APP);
			return backgroundPanel;
			}

		return fTabbedPane;
		}


	// menus handling
	public MenuManager getMenuManager()
		{
		if (fMenuManager == null)
			{
			fMenuManager = new TabbedPaneMenuManager(this);
			} 
		return fMenuManager;
		}


	/**
	   Get the name displayed in a menu item.
	 */
	public String getName()
		{
		return (Language.getString ("mdiManager.tabbedPane.name",
									"File card"));
		}


	/**
	   Get a JComponent that can be used as preview for the L&F
	   in the look&feel editor and such
	*/
	public JComponent getPreviewPanel()
		{
		// A separate two-tab sample, independent of fTabbedPane, whose tabs are titled with the
		// window word plus 1 and 2.
		JTabbedPane tabbedPane = new JTabbedPane();
		String	  window = Language.getString ("mdiManager.window",
												"Window");
															   
		JPanel panel1 = new JPanel();

		panel1.setBackground (Global.BACKGROUND_COLOR);
		tabbedPane.add (window + "1", panel1);

		JPanel panel2 = new JPanel();

		panel2.setBackground (Global.BACKGROUND_COLOR);
		tabbedPane.add (window + "2", panel2);
		return tabbedPane;
		}


	public JComponent getTabComponent (View view)
		{
		Enumeration e = fTabViewDictionary.keys();
		Object	  key = null;
		Object	  value = null;

		while (e.hasMoreElements())
			{
			key = e.nextElement();
			value = fTabViewDictionary.get (key);
			// Tabs are matched by view identity, so each view finds its own tab. The view must not
			// be null; null is returned when no tab matches.
			if (value == view)
				return (JComponent)key;
			}
		// Also reached for a view whose entry was dropped; indexOfComponent then yields -1, which
		// updateSimulatedViewTitle and updateViewTitle check for.
		return null;
		}


	protected String getTabName (View view)
		{
		// Only the name without directories; the full path is shown in the tooltip instead.
		return view.getModel().getFile().getName();
		}


	/**
	   Called by the Model when the name of the file associated
		to it changed
	*/
	public void modelFileChanged (Model model, File oldFile,
		File newFile)
		{
		View			v = null;

		// Every view of the renamed model gets its tab title and tooltip refreshed from the
		// model's current file; oldFile and newFile are not read.
		for (Iterator i = (Iterator) getViews (model).iterator(); i.hasNext();)
			{
			v = (View) i.next();
			int componentPosition = fTabbedPane.indexOfComponent
				(getTabComponent (v));
			
			fTabbedPane.setTitleAt (componentPosition, getTabName (v));
			fTabbedPane.setToolTipTextAt (componentPosition,
				model.getFile().getPath());
			}
		}


	public void open()
		{
		// Both the table and the tab pane are created here, so open must precede addView and every
		// other method that touches tabs.
		fTabViewDictionary = new Hashtable (20);

		fTabbedPane = new JTabbedPane();

		fTabbedPane.addMouseListener (new MouseListener()
			{

				public void mouseClicked (MouseEvent e)
					{
					}


				public void mousePressed (MouseEvent e)
					{
					// A right click over a tab shows that view's editor popup menu at the click
					// point; a click outside any tab gives index -1 and is ignored.
					if (SwingUtilities.isRightMouseButton (e))
						{
						int tabIndex = fTabbedPane.indexAtLocation (e.getX(), 
								e.getY());
															   
						if (tabIndex == -1)
							return;
						Component tabComponent = fTabbedPane.getComponentAt (tabIndex);
						View view = (View)fTabViewDictionary.get (tabComponent);
						JPopupMenu popupMenu = view.getEditor().getMenuManager()
							.getPopupMenu (TabbedPaneMDIManager.this);
															   
						popupMenu.show (fTabbedPane, e.getX(), e.getY());
						}
					}


				public void mouseReleased (MouseEvent e)
					{
					}


				public void mouseEntered (MouseEvent e)
					{
					}


				public void mouseExited (MouseEvent e)
					{
					}
			});

		// From here on, the user's tab selections reach changeToView through stateChanged.
		fTabbedPane.addChangeListener (this);
		super.open();
		}


	private WindowListener fWindowHandler;
															   

	protected WindowListener getWindowEventHandler()
		{
		if (fWindowHandler == null)
			fWindowHandler = new WindowHandler();

		return fWindowHandler;
		}


	public void removeView (View view)
		{
		// The base class removes the view first, then the tab and its table entry go, and the
		// editor is cleared once no views remain.
		super.removeView (view);

		JComponent viewContainer = getTabComponent (view);

		fTabbedPane.remove (viewContainer);

		fTabViewDictionary.remove (viewContainer);

		if (getViews().isEmpty())
			fApplicationSurface.setEditor (null);

		// Whichever tab is still selected becomes the active view; when no tabs are left, nothing
		// is selected and this step is skipped.
		Object selectedComponent = fTabbedPane.getSelectedComponent();

		if (selectedComponent != null)
			{
			View selectedView = (View)fTabViewDictionary.get (selectedComponent);
			
			changeToView (selectedView);
			}
		view.getModel().removeModelFileListener (this);
		}


	public void replaceTopLevelView (View oldView, View newView)
		{
		// The new view takes over the old view's tab panel; title, icon and tooltip stay as they
		// were, and only the table entry and fViews are swapped.
		if (fActiveTopLevelView == oldView)
			fActiveTopLevelView = newView;
		JComponent tabComponent = getTabComponent (oldView);

		fTabViewDictionary.remove (tabComponent);
		fTabViewDictionary.put (tabComponent, newView);

		fViews.remove (oldView);
		fViews.add (newView);
		}


	// MDIMenuManager handling
	public void setMenuManager (MDIMenuManager newMenuManager)
		{
		fMenuManager = newMenuManager;
		}


	public void stateChanged(ChangeEvent e)
		{
		// With no selection, as after the last tab is removed, nothing happens.
		Object selectedComponent = fTabbedPane.getSelectedComponent();
		                                                   
		if (selectedComponent == null)
			return;
		View view = (View)fTabViewDictionary.get (selectedComponent);

		changeToView (view);
		}


	/**
	 Method of ModelFileListener
	 */
	public void modelFileSavedStatusChanged (Model model,
		boolean oldStatus, boolean newStatus)
		{
		// A newStatus of true means modified and gives red; only the first view whose model
		// matches is recoloured before the loop stops.
		Color tabColor = (newStatus ? Color.red : Color.black);
		View	v = null;

		for (Iterator i = (Iterator) getViews (model).iterator(); i.hasNext();)
			{
			v = (View)i.next();
			if (v.getModel() == model)
				{
				int componentPosition = fTabbedPane.indexOfComponent 
					(getTabComponent (v));
				
				fTabbedPane.setForegroundAt (componentPosition , tabColor);
				break;
				}
			if (v.getEditor() instanceof LogoComfort)
				((LogoComfortStatusLine)((LogoComfort)v.getEditor()).
					getStatusLine()).setModified (true);
			}
		}


	public void updateSimulatedViewTitle (View view)
		{
		// The view must be a LogoDrawingView whose drawing is a LogoDrawing, otherwise the casts
		// fail; the IP address from its wiring diagram selects the simulation.
		String ip = ((LogoDrawing)((LogoDrawingView)view).drawing()).
			getWiringDiagram().getNetworkInfo().getIPAddress();
		int componentPosition = fTabbedPane.indexOfComponent 
			(getTabComponent (view));
		
		// in case there is no tab for the view
		if (componentPosition < 0)
			return;
		// With a simulation manager for that address, the title becomes two HTML lines, file name
		// over address, with the Network icon; otherwise it is the plain file name with the
		// Simulation icon.
		if (NetworkSimulationManager.getInstance().
			getSimulationManager (ip) != null)
			{
			fTabbedPane.setTitleAt (componentPosition, "<html>" + 
				view.getModel().getFile().getName() + "<br>" + ip + 
				"</html>");
			fTabbedPane.setIconAt (componentPosition,
				Global.getIcon("Network.gif"));
			}
		else
			{
			fTabbedPane.setTitleAt (componentPosition, 
				view.getModel().getFile().getName());
			fTabbedPane.setIconAt (componentPosition,
				Global.getIcon("Simulation.gif"));
			}
		}


	public void updateViewTitle (File oldFileInView, File newFileInView)
		{
		for (Iterator i = (Iterator) getViews().iterator(); i.hasNext();)
			{
			View view = (View)i.next();
															   
			// Paths are compared ignoring case, and the loop stops after the first matching view
			// even when that view has no tab.
			if (oldFileInView.getPath().equalsIgnoreCase 
				(view.getModel().getFile().getPath()))
				{
				int componentPosition = fTabbedPane.indexOfComponent 
					(getTabComponent (view));

				// in case there is no tab for the view
				if (componentPosition >= 0)
					{
					// The model gets the new file first; the old name is then replaced inside the
					// existing title, so a title a.txt becomes b.txt, and the address line of an
					// HTML simulation title is kept.
					view.getModel().setFile (newFileInView);

					String newTitle = fTabbedPane.getTitleAt 
						(componentPosition).replace (oldFileInView.getName(), 
						newFileInView.getName());
																					   
					fTabbedPane.setTitleAt (componentPosition, newTitle);
					}
				break;
				}
			}
		}
	}
