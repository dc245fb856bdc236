/*
 * Puts each view in its own tab of one JTabbedPane and keeps the selected tab and the active view
 * in step. Each view is wrapped in a fresh panel, and fTabViewDictionary maps that panel back to
 * its view; every lookup goes through this map. open() must run before addView, because it creates
 * the map and the pane. The manager also listens to each model's file events to retitle and
 * recolor its tabs.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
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

/**
 * Use the TabbedPaneMDIManager to display the views in a file card. Every view
 * is displayed in a new tab.
 */
public class TabbedPaneMDIManager extends MDIManager implements ModelFileListener, ChangeListener {

    protected JTabbedPane fTabbedPane;
    public ActionFactory fActionFactory;
    protected ActionManager fActionManager;
    /**
     * Keys are the wrapper panels made in addView and values are their views; the selected tab
     * component is one of these keys.
     */
    protected Hashtable fTabViewDictionary;
    public MDIMenuManager fMenuManager;
    private WindowListener fWindowHandler;

    /**
     * Window closing and window closed both end the application.
     */
    protected class WindowHandler implements WindowListener {
        public void windowActivated(WindowEvent e) {
        }

        public void windowClosed(WindowEvent e) {
            TabbedPaneMDIManager.this.getApplication().exit();
        }

        public void windowClosing(WindowEvent e) {
            fApplication.exit();
        }

        public void windowDeactivated(WindowEvent e) {
        }

        public void windowDeiconified(WindowEvent e) {
        }

        public void windowIconified(WindowEvent e) {
        }

        public void windowOpened(WindowEvent e) {
        }
    }

    /**
     * Adds a new View to the manager.
     *
     * @param view
     *            the new view.
     */
    public void addView(View view) {
        // The tab holds this wrapper, not the view's component, so getActiveView and stateChanged
        // must map it back through the dictionary.
        JComponent panel = new JPanel(new BorderLayout());
        panel.add(view.getViewComponent());

        fTabViewDictionary.put(panel, view);

        // Title is the file name, icon comes from the editor info, and tooltip is the full file
        // path.
        fTabbedPane.addTab(getTabName(view), view
                .getEditor().getEditorInfo().getIcon(), panel, view.getModel().getFile().getPath());
        int i = fTabbedPane.indexOfComponent(panel);
        // Red marks a modified model and black an unmodified one, the same colors
        // modelFileSavedStatusChanged uses.
        fTabbedPane.setForegroundAt(i, view.getModel().isModified() ? Color.red
                : Color.black);
        // Registers for rename and save-status events so the tab stays current; removeView
        // unregisters.
        view.getModel().addModelFileListener(this);
        super.addView(view);
    }

    /**
     * Activates the given View.
     *
     * @param view
     *            The view which has received focus.
     */
    public void changeToView(View view) {
        // The superclass runs before the early return, so it sees even repeated or null views.
        super.changeToView(view);

        // if nothing to do, return
        if (view == null || view == fActiveTopLevelView)
            return;

        JComponent component = getTabComponent(view);

        if (fTabbedPane.getSelectedComponent() != component) {
            // Detached while selecting in code; otherwise stateChanged would call changeToView
            // again before fActiveTopLevelView is set, and the early return would not stop it.
            fTabbedPane.removeChangeListener(this);
            fTabbedPane.setSelectedComponent(component);
            fTabbedPane.addChangeListener(this);
        }

        // Set Editor in application surface
        fApplicationSurface.setEditor(view.getEditor());

        // Set last so a second call with the same view returns early.
        fActiveTopLevelView = view;
    }

    public void close() {
        super.close();
    }

    /**
     * Returns the ActionFactory for the TabbedPaneMDIManager.
     *
     * @see ActionFactory
     */
    public ActionFactory getActionFactory() {
        // Created lazily on first call and reused afterwards.
        if (fActionFactory == null) {
            fActionFactory = new ActionFactory(this);
            fActionFactory.setActionPackage("DE.allevel.ad.logo.app.action.");
        }
        return fActionFactory;
    }

    /**
     * Returns the ActionManager for the TabbedPaneMDIManager.
     *
     * @see ActionManager
     */
    public ActionManager getActionManager() {
        if (fActionManager == null) {
            fActionManager = new ActionManager(this);
        }
        return fActionManager;
    }

    /**
     * Returns view of the currently on top arranged view.
     */
    public View getActiveView() {
        Component selected = fTabbedPane.getSelectedComponent();
        // Null when no tab is open.
        return selected == null ? null : (View) fTabViewDictionary.get(selected);
    }

    /**
     * Returns the component in which the Views should be displayed.
     *
     * @see JComponent
     */
    public JComponent getMDIComponent(View view) {
        // With no view, a new plain panel is returned on each call; otherwise the one shared
        // tabbed pane.
        if (view == null) {
            JPanel background = new JPanel();
            background.setBackground(Global.BACKGROUND_COLOR_APP);
            return background;
        } else
            return fTabbedPane;
    }

    public MenuManager getMenuManager() {
        if (fMenuManager == null) {
            fMenuManager = new TabbedPaneMenuManager(this);
        }
        return fMenuManager;
    }

    /**
     * Returns the presentation name of the MDIManager.
     *
     * @see Language
     */
    public String getName() {
        return Language.getString("mdiManager.tabbedPane.name", "File card");
    }

    /**
     * Sample pane with two tabs, titled the localized window word plus 1 and 2, for instance
     * Window1 and Window2.
     */
    public JComponent getPreviewPanel() {
        JTabbedPane tab = new JTabbedPane();
        String key = Language.getString("mdiManager.window", "Window");
        JPanel windowPanel = new JPanel();
        windowPanel.setBackground(Global.BACKGROUND_COLOR);
        tab.add(key + "1", windowPanel);

        windowPanel = new JPanel();
        windowPanel.setBackground(Global.BACKGROUND_COLOR);
        tab.add(key + "2", windowPanel);
        return tab;
    }

    public JComponent getTabComponent(View view) {
        // Linear scan over all tabs, cost grows with the number of open views.
        Enumeration tibs = fTabViewDictionary.keys();
        JComponent comp = null;
        View v = null;
        while (tibs.hasMoreElements()) {
            comp = (JComponent) tibs.nextElement();
            v = (View) fTabViewDictionary.get(comp);
            // Views match by identity, so each view finds its own tab. Returns null if no tab
            // matches.
            if (v == view) {
                return comp;
            }
        }
        return null;
    }

    protected String getTabName(View view) {
        return ((Model) view.getModel()).getFile().getName();
    }

    /**
     * Updates the title and tooltip of every tab showing a view of the renamed model.
     */
    public void modelFileChanged(Model m, File oldFile, File newFile) {
        View v = null;
        Iterator it = getViews(m).iterator();
        while (it.hasNext()) {
            v = (View) it.next();
            int i = fTabbedPane.indexOfComponent(getTabComponent(v));
            fTabbedPane.setTitleAt(i, getTabName(v));
            fTabbedPane.setToolTipTextAt(i, m.getFile().getPath());
        }
    }

    public void open() {
        // Initial capacity of 20 tabs; the table grows beyond that.
        fTabViewDictionary = new Hashtable(20);
        fTabbedPane = new JTabbedPane();
        fTabbedPane.addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    // Returns -1 for a right click outside any tab header, and no popup is shown
                    // then.
                    int pos = fTabbedPane.indexAtLocation(e.getX(), e.getY());
                    if (pos == -1)
                        return;
                    Component comp = fTabbedPane.getComponentAt(pos);
                    View view = (View) fTabViewDictionary.get(comp);
                    // The popup is looked up for this manager's class, then its superclasses up to
                    // Object, in the editor's popup allocation table.
                    JPopupMenu popop = view.getEditor().getMenuManager()
                            .getPopupMenu(TabbedPaneMDIManager.this);
                    popop.show(fTabbedPane, e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }
        });
        fTabbedPane.addChangeListener(this);
        super.open();
    }

    /**
     * One handler is created lazily and reused.
     */
    protected WindowListener getWindowEventHandler() {
        if (fWindowHandler == null) {
            fWindowHandler = new WindowHandler();
        }
        return fWindowHandler;
    }

    /**
     * Removes the View from the Manager.
     *
     * @param view
     *            the view being removed.
     */
    public void removeView(View view) {
        // After the superclass removes the view, the tab and its map entry go, the editor is
        // cleared once no views remain, and the tab now selected is activated.
        super.removeView(view);
        JComponent component = getTabComponent(view);
        fTabbedPane.remove(component);
        fTabViewDictionary.remove(component);
        if (getViews().isEmpty()) {
            fApplicationSurface.setEditor(null);
        }
        Object selectedComp = fTabbedPane.getSelectedComponent();
        if (selectedComp != null) {
            View v = (View) fTabViewDictionary.get(selectedComp);
            changeToView(v);
        }
        // Unregistered last, once the tab is gone.
        view.getModel().removeModelFileListener(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.app.MDIManager#replaceTopLevelView(DE.allevel.ad.logo.app.View,
     *      DE.allevel.ad.logo.app.View)
     */
    public void replaceTopLevelView(View oldView, View newlyBornTopLevelView) {
        // The existing tab panel is kept and remapped to the new view; the panel's displayed
        // component is not changed here.
        if (fActiveTopLevelView == oldView) {
            fActiveTopLevelView = newlyBornTopLevelView;
        }

        JComponent tab = getTabComponent(oldView);
        fTabViewDictionary.remove(tab);
        fTabViewDictionary.put(tab, newlyBornTopLevelView);
        fViews.remove(oldView);
        fViews.add(newlyBornTopLevelView);
    }

    public void setMenuManager(MDIMenuManager newManager) {
        fMenuManager = newManager;
    }

    /**
     * Called on user tab selection; with no tabs left the selection is null and nothing happens.
     */
    public void stateChanged(ChangeEvent event) {
        View view;
        Object selectedComp = fTabbedPane.getSelectedComponent();
        if (selectedComp == null)
            return;
        view = (View) fTabViewDictionary.get(selectedComp);
        changeToView(view);
    }

    /**
     * Colors the first tab whose view holds m and stops there; views met before it with a
     * LogoComfort editor get their status line marked modified, whatever newStatus is.
     */
    public void modelFileSavedStatusChanged(Model m, boolean oldStatus, boolean newStatus) {
        Color clientColor = newStatus ? Color.red : Color.black;
        View v = null;
        Iterator it = getViews(m).iterator();
        while (it.hasNext()) {
            v = (View) it.next();
            if (v.getModel() == m) {
                int i = fTabbedPane.indexOfComponent(getTabComponent(v));
                fTabbedPane.setForegroundAt(i, clientColor);
                break;
            } else if (v.getEditor() instanceof LogoComfort) {
                ((LogoComfortStatusLine) ((LogoComfort) v.getEditor()).getStatusLine()).setModified(true);
            }
        }
    }
}
