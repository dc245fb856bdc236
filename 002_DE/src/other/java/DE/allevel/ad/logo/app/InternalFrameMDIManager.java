/*
 * Manages document views as Swing internal frames inside one desktop pane, with a table that maps
 * each frame back to its view so frame events reach the right view. open() must run before any
 * other method, because it creates the desktop pane and that table. addView wraps a view's
 * component in a new frame and registers this manager as a listener on the view's model, so frame
 * titles follow file renames. It then hands list and menu bookkeeping to the base class. Frame
 * activation returns through changeToView, and frame closing goes through a view closer; the
 * arrange and cascade methods lay out all frames on the desktop.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.persistance.DeviceViewCloser;
import DE.allevel.ad.logo.app.persistance.DiagramViewCloser;
import DE.allevel.ad.logo.app.persistance.ViewCloser;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.NetworkSimulationManager;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class InternalFrameMDIManager extends MDIManager implements ModelFileListener {

    protected JDesktopPane         fDesktopPane;
    /**
     * Keys are JInternalFrame objects and values are the View shown in each. addView fills it,
     * replaceTopLevelView re-keys an entry and removeView drops one. It is a raw Hashtable, so
     * every lookup casts the result to View.
     */
    protected Hashtable            fWindowViewDictionary;
    protected MenuManager          fMenuManager;
    public ActionFactory           fActionFactory;
    public ActionManager           fActionManager;
    /**
     * Offset in pixels between successive frames in cascadeFrames, applied to x and y alike.
     */
    public static final int        CASCADE_DISTANCE = 20;

    // EventHandler
    private InternalFrameEventHandler fInternalFrameEventHandler;
    /**
     * Created on the first call to getWindowEventHandler; later calls return the same instance.
     */
    private WindowEventHandler        fWindowEventHandler;

    protected class WindowEventHandler
            extends WindowAdapter {

        /**
         * Closing the outer window exits the whole application, not just one frame.
         */
        public void windowClosing(WindowEvent e) {
            getApplication().exit();
        }
    }

    protected class InternalFrameEventHandler
            extends InternalFrameAdapter {

        /**
         * changeToView marks the looked-up view as active and selects its entry in the open-views
         * menu.
         */
        public void internalFrameActivated(InternalFrameEvent ive) {
            View view = (View)fWindowViewDictionary.get(ive.getSource());
            changeToView(view);
        }

        /**
         * Frames use DO_NOTHING_ON_CLOSE, so the close button only reaches this handler. A device
         * closer is used when the application has a project model, and a diagram closer otherwise.
         */
        public void internalFrameClosing(InternalFrameEvent e) {
            View view = (View)fWindowViewDictionary.get(e.getSource());
            ViewCloser<View> viewCloser;
            if (getApplication().isProjectModel()) {
                viewCloser = new DeviceViewCloser<View>();
            }
            else {
                viewCloser = new DiagramViewCloser<View>();
            }
            viewCloser.close(view);
        }
    }

    protected WindowListener getWindowEventHandler() {
        if (fWindowEventHandler == null) {
            fWindowEventHandler = new WindowEventHandler();
        }
        return fWindowEventHandler;
    }

    /**
     * Must follow open(). getActiveTopLevelView is read before super.addView runs, so the maximize
     * check sees the previously active view, not the new one.
     */
    public void addView(View view) {
        JInternalFrame internalFrame = new JInternalFrame("", true, true, true, true);
        fWindowViewDictionary.put(internalFrame, view);
        internalFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        internalFrame.setTitle(getTitleName(view));
        internalFrame.getContentPane().add(view.getViewComponent());
        fDesktopPane.add(internalFrame);
        internalFrame.addInternalFrameListener(getInternalFrameEventHandler());
        view.getModel().addModelFileListener(this);
        // The icon comes from the view's editor info. Device diagrams get the application icon
        // instead.
        Icon icon = view.getEditor().getEditorInfo().getIcon();
        if (Application.getInstance().isDeviceDiagram(view)) {
            icon = Global.getIcon("ApplicationIcon.gif");
        }
        internalFrame.setFrameIcon(icon);

        // With no active view, new frames open maximized. Otherwise they match whether the active
        // view's frame is maximized.
        boolean maximum = true;
        if (getActiveTopLevelView() != null) {
            maximum = (getInternalFrame(getActiveTopLevelView())).isMaximum();
        }
        // Bounds are set even when the frame is about to be maximized, so it has a size and
        // position to return to when it is restored.
        internalFrame.setBounds(calculateFrameBounds());
        if (maximum) {
            try {
                internalFrame.setMaximum(true);
            }
            catch (PropertyVetoException pve) {
                if (Global.debug)
                    pve.printStackTrace();
            }
        }
        internalFrame.show();
        // The base class adds the view to fViews and creates its ChangeToViewAction menu entry.
        super.addView(view);
    }

    /**
     * Splits the desktop width evenly into full-height columns. Example: width 900 and 3 frames
     * give 300-pixel columns at x 0, 300 and 600. Integer division leaves any remainder pixels
     * unused at the right edge. An empty desktop returns early, before the division by zero.
     */
    public void arrangeHorizontal() {
        JDesktopPane desktop = fDesktopPane;
        JInternalFrame frames[] = desktop.getAllFrames();
        int deskWidth = desktop.getWidth();
        int deskHeight = desktop.getHeight();
        int agentCount = frames.length;

        if (agentCount == 0) {
            return;
        }

        int frameWidth = deskWidth / agentCount;
        int frameHeight = deskHeight;

        for (int i = 0; i < frames.length; i++) {
            try {
                // Each frame is taken out of the iconified and maximized states first. A veto is
                // ignored, and the bounds are still applied.
                frames[i].setIcon(false);
                frames[i].setMaximum(false);
                frames[i].setVisible(true);
            }
            catch (PropertyVetoException e) {}
            frames[i].setBounds(i * frameWidth, 0, frameWidth, frameHeight);
        }
    }

    /**
     * Stacks frames as full-width rows. Example: height 600 and 4 frames give 150-pixel rows at y
     * 0, 150, 300 and 450. An empty desktop returns before dividing.
     */
    public void arrangeVertical() {
        JDesktopPane desktop = fDesktopPane;
        JInternalFrame frames[] = desktop.getAllFrames();
        int deskWidth = desktop.getWidth();
        int deskHeight = desktop.getHeight();
        int agentCount = frames.length;

        if (agentCount == 0) {
            return;
        }

        int frameWidth = deskWidth;
        int frameHeight = deskHeight / agentCount;

        for (int i = 0; i < frames.length; i++) {
            try {
                frames[i].setIcon(false);
                frames[i].setMaximum(false);
                frames[i].setVisible(true);
            }
            catch (PropertyVetoException e) {}
            frames[i].setBounds(0, i * frameHeight, frameWidth, frameHeight);
        }
    }

    /**
     * Finds a position for a new frame: start at (10,10) and step diagonally by 10 until no
     * desktop component sits exactly at that point. Only exact location matches count as taken.
     * The size then reaches to 10 pixels from the right and bottom edges. Example: a desktop of
     * 800x600 with frames at (10,10) and (20,20) gives the point (30,30) and a size of 760x560.
     */
    private Rectangle calculateFrameBounds() {
        Dimension desktopDimension = fDesktopPane.getSize();

        // find the position for new window
        Point point = new Point(0, 0);

        Component[] components = fDesktopPane.getComponents();

        boolean reserved;
        do {
            point.translate(10, 10);
            reserved = false;
            for (int i = 0; i < components.length; i++) {
                if (components[i].getLocation().equals(point)) {
                    reserved = true;
                }
            }
        }
        while (reserved);

        // find the size for new window
        if ((point.x > desktopDimension.width - 50) || (point.y > desktopDimension.height - 50)) {
            // If either coordinate passes 50 pixels from its edge, both are clamped. This makes
            // the new frame 40x40 pixels.
            point = new Point(desktopDimension.width - 50, desktopDimension.height - 50);
        }

        // Cloned so that the width and height adjustments below leave desktopDimension unchanged.
        Dimension dimension = (Dimension)desktopDimension.clone();
        dimension.width -= 10 + point.x;
        dimension.height -= 10 + point.y;

        return new Rectangle(point, dimension);
    }

    /**
     * All frames get the same size, shrunk by (n-1)*20 in each direction. The array is walked in
     * reverse, so the last frame lands at (0,0) and the first at the deepest offset. Example:
     * 800x600 with 3 frames gives 760x560 at offsets 0, 20 and 40. With no frames, the loop body
     * never runs.
     */
    public void cascadeFrames() {
        JDesktopPane desktop = fDesktopPane;
        JInternalFrame frames[] = desktop.getAllFrames();
        int deskWidth = desktop.getWidth();
        int deskHeight = desktop.getHeight();
        int agentCount = frames.length;

        int frameWidth = deskWidth - (agentCount - 1) * CASCADE_DISTANCE;
        int frameHeight = deskHeight - (agentCount - 1) * CASCADE_DISTANCE;

        for (int i = 0; i < frames.length; i++) {
            try {
                frames[frames.length - i - 1].setIcon(false);
                frames[frames.length - i - 1].setMaximum(false);
                frames[frames.length - i - 1].setVisible(true);
            }
            catch (PropertyVetoException e) {}
            frames[frames.length - i - 1].setBounds(i * CASCADE_DISTANCE, i * CASCADE_DISTANCE, frameWidth, frameHeight);
        }
    }

    /**
     * The base class first selects the view's menu action. The rest runs only for a non-null view
     * that differs from the active one. fActiveTopLevelView is assigned before setSelected.
     * Selecting the frame fires internalFrameActivated, which calls back into this method, and
     * that nested call then stops after the menu step instead of recursing.
     */
    public void changeToView(View view) {
        super.changeToView(view);
        if ((view != null) && (view != fActiveTopLevelView)) {
            fActiveTopLevelView = view;
            JInternalFrame frame = getInternalFrame(view);
            try {
                frame.setIcon(false);
                frame.setSelected(true);
            }
            catch (PropertyVetoException pve) {
                pve.printStackTrace();
            }
            // The application surface switches to the editor of the newly active view.
            Application.getInstance().getApplicationSurface().setEditor(view.getEditor());
            frame.show();
            frame.setVisible(true);
        }
    }

    public void close() {
    }

    /**
     * Created on first use and reused afterwards. The action package prefix is set only at
     * creation.
     */
    public ActionFactory getActionFactory() {
        if (fActionFactory == null) {
            fActionFactory = new ActionFactory(this);
            fActionFactory.setActionPackage("DE.allevel.ad.logo.app.action.");
        }
        return fActionFactory;
    }

    public ActionManager getActionManager() {
        if (fActionManager == null) {
            fActionManager = new ActionManager(this);
        }
        return fActionManager;
    }

    /**
     * Walks up the component tree from the view's component. It returns null if that component is
     * not inside an internal frame.
     */
    private JInternalFrame getInternalFrame(View view) {
        JInternalFrame internalFrame = (JInternalFrame)(SwingUtilities.getAncestorOfClass(JInternalFrame.class, view.getViewComponent()));
        return internalFrame;
    }
    /**
     * Every view shares the single desktop pane, so the argument is not used.
     */
    public JComponent getMDIComponent(View view) {
        return fDesktopPane;
    }

    /**
     * Created on first use. The base class casts the result to MDIMenuManager.
     */
    public MenuManager getMenuManager() {
        if (fMenuManager == null) {
            fMenuManager = new InternalFrameMenuManager(this);
        }
        return fMenuManager;
    }

    public String getName() {
        return Language.getString("mdiManager.internalFrame.name", "Internal frames");
    }

    /**
     * Builds a standalone sample desktop with two overlapping frames, the second brought to front.
     * It is unrelated to fDesktopPane and to any open view.
     */
    public JComponent getPreviewPanel() {
        JDesktopPane desktopPane = new JDesktopPane();
        desktopPane.setBackground(Global.BACKGROUND_COLOR_APP);

        String window = Language.getString("mdiManager.window", "Window");
        JInternalFrame internalFrame1 = new JInternalFrame(window+"1", true, true, true, true);
        internalFrame1.setFrameIcon(Global.getIcon("FBDDiagram.png"));
        internalFrame1.getContentPane().setBackground(Global.BACKGROUND_COLOR);
        internalFrame1.setBounds(10, 10, 200, 150);
        desktopPane.add(internalFrame1);
        internalFrame1.setVisible(true);

        JInternalFrame internalFrame2 = new JInternalFrame(window+"2", true, true, true, true);
        internalFrame2.setFrameIcon(Global.getIcon("FBDDiagram.png"));
        internalFrame2.getContentPane().setBackground(Global.BACKGROUND_COLOR);
        internalFrame2.setBounds(50, 50, 200, 150);
        desktopPane.add(internalFrame2);
        internalFrame2.setVisible(true);
        internalFrame2.toFront();
        return desktopPane;
    }

    /**
     * Frame titles are the full path of the model's file.
     */
    public String getTitleName(View view) {
        return view.getModel().getFile().getPath();
    }

    // @see DE.allevel.ad.logo.app.ModelFileListener
    public void modelFileChanged(Model source, File oldFile, File newFile) {
        // Retitles every view of the changed model. The file arguments are not used; the new path
        // is read again through getTitleName.
        Iterator i = getViews(source).iterator();
        View v = null;
        while (i.hasNext()) {
            v = (View)i.next();
            JInternalFrame internalFrame = getInternalFrame(v);
            internalFrame.setTitle(getTitleName(v));
            internalFrame.repaint();
        }
    }

    /**
     * Replaces any previous desktop and frame table. Frames added before this call are no longer
     * tracked.
     */
    public void open() {
        fDesktopPane = new JDesktopPane();
        fDesktopPane.setBackground(Global.BACKGROUND_COLOR_APP);
        fWindowViewDictionary = new Hashtable();
    }

    public void removeView(View view) {
        // The frame must be found before the content pane is emptied, because the lookup walks up
        // from the view's component.
        JInternalFrame internalFrame = getInternalFrame(view);
        internalFrame.setVisible(false);
        // The listener is detached before dispose, so the frame's closing events are not routed
        // back to a view that is being removed.
        internalFrame.removeInternalFrameListener(getInternalFrameEventHandler());
        internalFrame.getContentPane().removeAll();
        fDesktopPane.remove(internalFrame);
        fDesktopPane.getDesktopManager().closeFrame(internalFrame);
        internalFrame.dispose();
        fWindowViewDictionary.remove(internalFrame);
        view.getModel().removeModelFileListener(this);
        super.removeView(view);
        // Once no view is left, the surface's editor is cleared. Otherwise the first remaining
        // view in list order becomes active.
        if (getViews().isEmpty()) {
            Application.getInstance().getApplicationSurface().setEditor(null);
        }
        else {
            View view2 = (View)getViews().iterator().next();
            changeToView(view2);
        }
    }

    /**
     * Puts newView into oldView's existing frame and keeps its place in fViews. oldView must be in
     * fViews, because indexOf returning -1 would make remove fail.
     */
    public void replaceTopLevelView(View oldView, View newView) {
        if (fActiveTopLevelView == oldView) {
            fActiveTopLevelView = newView;
        }
        // Looked up before removeAll, for the same reason as in removeView: the frame is found
        // through oldView's component.
        JInternalFrame internalFrame = getInternalFrame(oldView);
        internalFrame.getContentPane().removeAll();
        internalFrame.getContentPane().add(newView.getViewComponent());
        // validate lays out the newly added component inside the frame.
        internalFrame.validate();
        int position = fViews.indexOf(oldView);
        fViews.remove(position);
        fViews.insertElementAt(newView, position);
        fWindowViewDictionary.remove(internalFrame);
        fWindowViewDictionary.put(internalFrame, newView);
    }

    protected InternalFrameEventHandler getInternalFrameEventHandler() {
        if (fInternalFrameEventHandler == null) {
            fInternalFrameEventHandler = new InternalFrameEventHandler();
        }
        return fInternalFrameEventHandler;
    }

    /**
     * Only views whose editor is a LogoComfort are updated. Their status line must be a
     * LogoComfortStatusLine, and it receives the new saved status as its modified flag.
     */
    public void modelFileSavedStatusChanged(Model model, boolean oldStatus, boolean newStatus) {
        Iterator viewsIterator = getViews(model).iterator();
        while (viewsIterator.hasNext() == true) {
            View view = (View)viewsIterator.next();
            if (view.getEditor() instanceof LogoComfort) {
                ((LogoComfortStatusLine)((LogoComfort)view.getEditor()).getStatusLine()).setModified(newStatus);
            }
        }
    }

    /**
     * The type argument is not used. Any failure reading the address prints a trace and leaves the
     * address empty. When a simulation manager exists for the address, the frame gets the project
     * icon and the title "path(address)"; otherwise it gets the diagram icon and the bare path.
     */
    public void updateSimulatedViewTitle(View view,int type) {
        String addrIP="";
        try {
            addrIP = ((LogoDrawingView)view).drawing().getWiringDiagram().getNetworkInfo().getIPAddress();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }


          JInternalFrame frame = getInternalFrame(view);
          String viewName = view.getModel().getFile().getPath();
          if(frame==null){
              return;
          }

          if(NetworkSimulationManager.getInstance().getSimulationManager(addrIP) != null){
              frame.setFrameIcon(Global.getIcon("Project.png"));
              frame.setTitle(viewName+"("+addrIP+")");
          }else{
              frame.setFrameIcon(Global.getIcon("FBDDiagram.png"));
              frame.setTitle(viewName);
          }
    }
    
    /**
     * Splitting is not supported by internal frames, so both split methods do nothing.
     */
    public void splitWindow(SplitMode mode) {
        //do nothing
    }

    public void unsplitWindow() {
        //do nothing
    }

    /**
     * Activating a selected view is the same as switching to it here.
     */
    public void activateSelectedView(View selectedView) {
        changeToView(selectedView);
    }
}
