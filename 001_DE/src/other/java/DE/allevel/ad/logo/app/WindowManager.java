package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.comp.BorderPanelPane;
import DE.allevel.ad.logo.app.comp.ToolBarPanel;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Creates and administrates the border panels. A border panel contains one or
 * more components like a toolbar or a palette component. The location of the
 * border panel on the MDIApplication window can be the border: north, south,
 * east or west.
 */
public class WindowManager {

    protected JPanel fViewPanel;
    protected JPanel fDesktopPanel;
    protected JComponent fViewPanelContainer;
    protected Hashtable fWindowsDictionary;
    protected Vector fActiveWindows = new Vector(5);

    public WindowManager() {
        fDesktopPanel = new JPanel(new BorderLayout());
        fViewPanelContainer = fDesktopPanel;
        // fViewPanelContainer tracks the innermost container. It starts as the desktop panel, with
        // the view panel in its center.
        fViewPanel = new JPanel(new BorderLayout()); // position center, view
        // panel is always in center
        fViewPanelContainer.add(fViewPanel);
        fWindowsDictionary = new Hashtable();
    }

     public void saveWindowStates() {
         LogoProperties props = LogoProperties.instance();
         Enumeration keys = fWindowsDictionary.keys();
         Object key = null;
         Object window = null;
         String state = null;
         BorderPanelPane.BorderPanel panel = null;
         Object position = null;
         while (keys.hasMoreElements()) {
             key = keys.nextElement();
             window = fWindowsDictionary.get(key);
             position = null;
             if (window instanceof BorderPanelPane.BorderPanel) {
                 panel = (BorderPanelPane.BorderPanel) window;
                 position = panel.getBorderPanelPane().getBorderPanelPosition();
                 state = panel.getState();
                 if (state != null) {
                     // A null state is not written, which leaves any earlier saved state in place.
                     props.setProperty("windowManager.state." + key, state);
                 }
             }
             if (window instanceof ToolBarPanel) {
                 position = ((ToolBarPanel) window).getToolBarPosition();
             }
             props.setProperty("windowManager.position." + key, (String) position);
         }
     }

    /**
     * Gets the current position from a property file.
     *
     * @param defaultPosition Constant for default position of the toolbar{@link BorderPanelPane
     *      North}, {@link BorderPanelPane  East}, {@link BorderPanelPane  South},
     *      {@link BorderPanelPane  West}, {@link BorderPanelPane  Floating}.
     * @return The saved position of the toolbar, or defaultPosition if the Java version is older than 1.4
     */
    protected Object getPositionFromPropertyFile(String windowID, Object defaultPosition) {
        // Saved positions are read only when the Java version is 1.4 or later, e.g. "1.4.2". On
        // older versions the default is used.
        if (System.getProperty("java.version").matches("1\\.[0-3](\\..*)?"))
            return defaultPosition;
        else
            return LogoProperties.instance().getProperty("windowManager.position." + windowID, (String) defaultPosition);
    }

    protected void restoreStateFromPropertyFile(String windowID, BorderPanelPane.BorderPanel newWindow) {
        String state = null;
        if ((state = LogoProperties.instance().getProperty("windowManager.state." + windowID)) != null) {
            newWindow.setState(state);
        }
    }

    public void closeAllWindows() {
        Object key = null;
        Enumeration keys = getActiveWindows().elements();
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            ((JComponent) fWindowsDictionary.get(key)).setVisible(false);
        }
        // Windows stay in the dictionary, so a later get call shows and reuses them.
        getActiveWindows().clear();
    }

    /**
     * Returns Vector which contains all active windows.
     *
     * @see Vector
     */
    public Vector getActiveWindows() {
        // Recreated if the field has been set to null.
        if (fActiveWindows == null)
            fActiveWindows = new Vector(5);
        return fActiveWindows;
    }

    /**
     * Returns the requested borderPanel or creates it, if not existing in
     * windowDictionary.
     *
     * @param windowID
     *            The ID of the borderPanel (Toolbar or another component.)
     * @param position
     *            Constant for default position of the toolbar {@link BorderPanelPane  North},
     *            {@link BorderPanelPane  East}, {@link BorderPanelPane  South}, {@link BorderPanelPane
     *            West}, {@link BorderPanelPane  Floating}.
     * @see BorderPanelPane#FLOATING
     */
    public BorderPanelPane.BorderPanel getBorderPanel(String windowID, Object position) {
        if (fWindowsDictionary.containsKey(windowID)) {
            // On reuse the ID is added again; Vector keeps duplicates, which closeAllWindows
            // simply hides twice.
            fActiveWindows.add(windowID);
            BorderPanelPane.BorderPanel panel = (BorderPanelPane.BorderPanel) fWindowsDictionary
                    .get(windowID);
            panel.setVisible(true);
            // Marked as not new, so the overload taking an initial size applies it only on first
            // creation.
            panel.setNewlyCreated(false);
            return panel;
        }
        position = getPositionFromPropertyFile(windowID, position);
        // A floating position is replaced by "North" for new panels.
        if (position.equals(BorderPanelPane.FLOATING))
            position = "North";
        BorderPanelPane newWindow = new BorderPanelPane(position);
        // Each new pane goes into the center of the current innermost container and becomes the
        // new innermost one. The view panel then moves into it, leaving its old parent, since a
        // Swing component has only one parent. Panels thus nest in creation order, the first one
        // outermost.
        fViewPanelContainer.add(newWindow, "Center");
        fViewPanelContainer = (JComponent) (newWindow.getViewPanel());
        fViewPanelContainer.add(fViewPanel);
        fWindowsDictionary.put(windowID, newWindow.getBorderPanel());
        getActiveWindows().add(windowID);
        // The saved state is applied before the panel is shown.
        restoreStateFromPropertyFile(windowID, newWindow.getBorderPanel());
        newWindow.setVisible(true);
        return newWindow.getBorderPanel();
    }

    /**
     * Checks if window with windowID is already created
     */
    public boolean isWindowCreated(String windowID) {
        if (fWindowsDictionary.containsKey(windowID))
            return true;
        return false;
    }

    /**
     * Returns the requested borderPanel or creates it, if not existing in
     * windowDictionary.
     *
     * @param windowID
     *            The ID of the borderPanel (Toolbar or another component.)
     * @param position
     *            Constant for default position of the toolbar {@link BorderPanelPane  North},
     *            {@link BorderPanelPane  East}, {@link BorderPanelPane  South}, {@link BorderPanelPane
     *            West}, {@link BorderPanelPane  Floating}.
     * @param initialSize
     *            initial size of the panel
     * @see BorderPanelPane#FLOATING
     */
    public BorderPanelPane.BorderPanel getBorderPanel(String windowID, Object position, Dimension initialSize) {
        BorderPanelPane.BorderPanel panel = getBorderPanel(windowID, position);
        if (panel.isNewlyCreated()) {
            panel.setSize(initialSize);
        }
        return panel;
    }

    /**
     * Returns fDesktopPanel.
     *
     * @see JComponent
     */
    public JComponent getDesktopPanel() {
        return fDesktopPanel;
    }

    /**
     * Returns the requested toolbar panel or creates it, if not existing in
     * windowDictionary.
     *
     * @param windowID
     *            The ID of the toolbar panel.
     * @param position
     *            Constant for default position of the toolbar {@link BorderPanelPane  North},
     *            {@link BorderPanelPane  East}, {@link BorderPanelPane  South}, {@link BorderPanelPane
     *            West}.
     */
    public JComponent getToolbarPanel(String windowID, Object position) {
        if (fWindowsDictionary.containsKey(windowID)) {
            fActiveWindows.add(windowID);
            JComponent panel = (JComponent) fWindowsDictionary.get(windowID);
            panel.setVisible(true);
            return panel;
        }
        position = getPositionFromPropertyFile(windowID, position);
        ToolBarPanel newWindow = new ToolBarPanel(position);
        fViewPanelContainer.add(newWindow, "Center");
        // Same nesting as for border panels: the toolbar panel itself becomes the innermost
        // container.
        fViewPanelContainer = (JComponent) newWindow;
        fViewPanelContainer.add(fViewPanel, "Center");
        fWindowsDictionary.put(windowID, newWindow);
        getActiveWindows().add(windowID);
        newWindow.setVisible(true);

        return newWindow;
    }

    /**
     * Returns fViewPanel.
     *
     * @see JPanel
     */
    public JComponent getViewPanel() {
        return fViewPanel;
    }

}
