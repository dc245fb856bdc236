package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.persistance.DeviceViewCloser;
import DE.allevel.ad.logo.app.persistance.DiagramViewCloser;
import DE.allevel.ad.logo.app.persistance.ViewCloser;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;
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
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * MDI Manager for internal frames
 */
public class InternalFrameMDIManager extends MDIManager implements ModelFileListener {

    /**
     * The desktoppane containing the internal frames
     */
    protected JDesktopPane fDesktopPane;

    /**
     * Hashtable mapping each internal frame to a view
     */
    protected Hashtable fWindowViewDictionary;

    /**
     * The menu manager
     */
    protected MenuManager fMenuManager;

    /**
     * The action factory
     */
    public ActionFactory fActionFactory;
    /**
     * The action manager
     */
    public ActionManager fActionManager;

    /**
     * Activates or closes the view of an internal frame.
     *
     */
    protected class InternalFrameEventHandler extends InternalFrameAdapter {
        /**
         * Swing fires this when the user brings a frame to the front. The view is looked up by the
         * frame, because fWindowViewDictionary is keyed by frame.
         */
        public void internalFrameActivated(InternalFrameEvent ive) {
            // retrieve view
            View view = (View) fWindowViewDictionary.get(ive.getSource());
            // change to view
            InternalFrameMDIManager.this.changeToView(view);
        }

        public void internalFrameClosing(InternalFrameEvent e) {
            // retrieve view
            View view = (View) fWindowViewDictionary.get(e.getSource());
            // Which closer runs depends on whether the application holds a project model. The
            // frame is not hidden here: addView sets DO_NOTHING_ON_CLOSE, so closing is left
            // entirely to the closer.
            ViewCloser<View> viewCloser = getApplication().isProjectModel() ? new DeviceViewCloser<View>()
                   : new DiagramViewCloser<View>();
            viewCloser.close(view);
        }
    }

    /**
     * Handles events from the main frame window.
     */
    protected class WindowEventHandler extends WindowAdapter {
        /**
         * Closing the main window exits the whole application.
         */
        public void windowClosing(WindowEvent e) {
            getApplication().exit();
        }
    }

    /**
     * The event handler for window events
     */
    private WindowEventHandler fWindowEventHandler;

    /**
     * Returns the event handler for main frame window events
     * @return the event handler for main frame window events
     */
    protected WindowListener getWindowEventHandler() {
        // The handler is created on the first call and reused afterwards. The return sits outside
        // the if and runs on every call.
        if (fWindowEventHandler == null)
            fWindowEventHandler = new WindowEventHandler();
            return fWindowEventHandler;
    }

    /**
     * Offset between two internal frames in cascade arrangement.
     */
    public static final int CASCADE_DISTANCE = 20;

    /**
     * Adds a view to the mdi manager
     * @param view the view to be added
     */
    public void addView(View view) {
        // get the application by casting the instance variable
        Application application = Application.getInstance();
        // create the internal frame
        JInternalFrame internalFrame = new JInternalFrame("", true, true, true, true);
        // The view is registered before the listener is attached and the frame shown, so the
        // activation event raised by showing the frame can already find its view.
        fWindowViewDictionary.put(internalFrame, view);
        // set title
        internalFrame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        internalFrame.setTitle(getTitleName(view));
        // put view's component into the internal frame
        internalFrame.getContentPane().add(view.getViewComponent());
        // add internal frame into desktop pane
        fDesktopPane.add(internalFrame);
        // listen to internal frame events
        internalFrame.addInternalFrameListener(getInternalFrameEventHandler());
        // listen at current model
        view.getModel().addModelFileListener(this);
        // set the internal frames icon
        Icon icon = view.getEditor().getEditorInfo().getIcon();
        // Device diagrams show the application icon instead of their editor's icon.
        if(application.isDeviceDiagram(view))
        {
        	icon = ImageScaleUtil.getInstance().getScaleIcon("ApplicationIcon.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN);
        }
        internalFrame.setFrameIcon(icon);
        // test if the active view (if there is such one) is maximum
        boolean maximum = true;
        // A new frame opens maximized when there is no active view, or when the active view's
        // frame is maximized. This carries the user's maximize state over to new frames.
        if(getActiveTopLevelView() != null) {
            maximum = getInternalFrame(getActiveTopLevelView()).isMaximum();
        }
        // set bounds
        internalFrame.setBounds(calculateFrameBounds());
        // set frame maximum if appropriate
        if(maximum) {
            try {
                // Bounds are set before maximizing, so un-maximizing returns the frame to the
                // calculated bounds. A veto is ignored and the frame keeps those bounds.
                internalFrame.setMaximum(true);
            } catch(PropertyVetoException pve) {
                if(Global.debug) {
                    pve.printStackTrace();
                }
            }
        }
        // show it
        internalFrame.show();
        // broadcast to observers
        super.addView(view);
    }

    /**
     * Closes the mdi manager
     */
    public void close() {
    }

    /**
     * Returns the action factory
     * @return the action factory
     */
    public ActionFactory getActionFactory() {
        if(fActionFactory == null) {
            fActionFactory = new ActionFactory(this);
            fActionFactory.setActionPackage("DE.allevel.ad.logo.app.action.");
       }
        return fActionFactory;
    }

    /**
     * Returns the action manager
     * @return the action manager
     */
    public ActionManager getActionManager() {
        if(fActionManager == null) {
            fActionManager = new ActionManager(this);
        }
        return fActionManager;
    }

    /**
     * The new view takes the old view's list position and frame. The frame is re-keyed in the map,
     * so later events on it resolve to newView.
     */
    public void replaceTopLevelView(View oldView, View newView) {
        if (fActiveTopLevelView == oldView) {
            fActiveTopLevelView = newView;
        }
        JInternalFrame internalFrame = getInternalFrame(oldView);
        internalFrame.getContentPane().removeAll();
        internalFrame.getContentPane().add(newView.getViewComponent());
        internalFrame.validate();
        int position = fViews.indexOf(oldView);
        fViews.remove(position);
        fViews.insertElementAt(newView, position);
        fWindowViewDictionary.remove(internalFrame);
        fWindowViewDictionary.put(internalFrame, newView);
    }

    /**
     * Retrieves the internal frame the given view is in.
     * @param view the view
     * @return the internal frame surrounding the view
     */
    private JInternalFrame getInternalFrame(View view) {
        // This walks up from the view component. It yields null once the component is no longer
        // inside an internal frame, for example after removeView has emptied the content pane.
        JInternalFrame internalFrame =
            (JInternalFrame)
            SwingUtilities.getAncestorOfClass(
                JInternalFrame.class,
                view.getViewComponent());
        return internalFrame;
    }

    /**
     * Returns the component displaying all MDI views.
     * @see DE.allevel.ad.logo.app.ViewManager#getMDIComponent(View)
     * @param view the view for which the component has to be returned
     * @return the component displaying all MDI views
     */
    public JComponent getMDIComponent(View view) {
        // Every view shares the one desktop pane; the argument is not used.
        return fDesktopPane;
    }

    /**
     * Returns the menu manager for this mdi manager
     * @return the menu manager for this mdi manager
     */
    public MenuManager getMenuManager() {
        if(fMenuManager == null) {
            fMenuManager = new InternalFrameMenuManager(this);
        }
        return fMenuManager;
    }

    /**
     * Returns the name of this mdi manager
     * @return the name of this mdi manager
     */
    public String getName() {
        return Language.getString(
                "mdiManager.internalFrame.name",
                "Internal frames");
    }

    /**
     * Returns a puny preview of this mdi manager
     * @see DE.allevel.ad.logo.app.MDIManager#getPreviewPanel()
     * @return the current mdi manager in preview mode
     */
    public JComponent getPreviewPanel() {
        // This builds its own desktop with two fixed frames and never touches fDesktopPane or the
        // open views.
        JDesktopPane desktopPane = new JDesktopPane();
        desktopPane.setBackground(Global.BACKGROUND_COLOR_APP);
        // create first window
        String window = Language.getString("mdiManager.window", "Window");
        JInternalFrame internalFrame = new JInternalFrame(window + "1", true, true, true, true);
        internalFrame.setFrameIcon(ImageScaleUtil.getInstance().getScaleIcon("FBDDiagram.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));
        internalFrame.getContentPane().setBackground(Global.BACKGROUND_COLOR);
        internalFrame.setBounds(10, 10 , 200, 150);
        desktopPane.add(internalFrame);
        internalFrame.setVisible(true);
        // create second window
        internalFrame = new JInternalFrame(window + "2", true, true, true, true);
        internalFrame.setFrameIcon(ImageScaleUtil.getInstance().getScaleIcon("FBDDiagram.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));
        internalFrame.getContentPane().setBackground(Global.BACKGROUND_COLOR);
        // The second frame sits 40 px down and to the right of the first, so both title bars stay
        // visible. toFront puts it on top.
        internalFrame.setBounds(50, 50, 200, 150);
        desktopPane.add(internalFrame);
        internalFrame.setVisible(true);
        internalFrame.toFront();
        return desktopPane;
    }

    /**
     * Returns the title for this view
     * @param view the view
     * @return the title name
     */
    public String getTitleName(View view) {
        // The title is the model file's full path. modelFileChanged applies it again when the file
        // changes.
        return view.getModel().getFile().getPath();
    }

    /**
     * Performs a model's file modification, when the corresponding view is displayed umong others
     */
    public void modelFileChanged(Model source, File oldFile, File newFile) {
        // One model can be shown in several views, so every frame showing it gets the new title.
        Iterator i = getViews(source).iterator();
        View v = null;
        // iterate through all found views
        while(i.hasNext()) {
            v = (View) i.next();
            // get the internal frame
            JInternalFrame internalFrame = getInternalFrame(v);
            // set new title
            internalFrame.setTitle(getTitleName(v));
            internalFrame.repaint();
        }
    }

    /**
     * Opens the mdi manager, i.e. creates all swing stuff and stickers everything
     * together.
     */
    public void open() {
        // create desktop pane
        fDesktopPane = new JDesktopPane();
        // open must run before addView or any arrange method, because the pane and the dictionary
        // are null until then.
        fDesktopPane.setBackground(Global.BACKGROUND_COLOR_APP);
        // create hashtable
        fWindowViewDictionary = new Hashtable();
    }

    /**
     * Removes a view from the mdi manager.
     * @param view the view to be removed
     */
    public void removeView(View view) {
        // retrieve the internal frame
        JInternalFrame internalFrame = getInternalFrame(view);
        // hide the frame first
        internalFrame.setVisible(false);
        // remove listener for internal events
        internalFrame.removeInternalFrameListener(getInternalFrameEventHandler());
        // remove view component from internal frame
        internalFrame.getContentPane().removeAll();
        // remove internal frame from desktop pane
        fDesktopPane.remove(internalFrame);
        // get rid of internal frame
        fDesktopPane.getDesktopManager().closeFrame(internalFrame);
        // The view component has already been removed, so getInternalFrame(view) would now return
        // null. The frame is therefore kept in the local variable, which is also the key for the
        // dictionary removal below.
        internalFrame.dispose();
        // finally remove from internal frame/view hashtable
        fWindowViewDictionary.remove(internalFrame);
        // stop listening at model
        view.getModel().removeModelFileListener(this);
        // remove view from superclass
        super.removeView(view);
        // if that was the last eligible view remove all editor surface
        if(getViews().isEmpty()) {
            Application.getInstance().getApplicationSurface().setEditor(null);
        } else {
            // activate the next view
            View v = (View) getViews().iterator().next();
            // turn the focus onto this view
            changeToView(v);
        }
    }

    /**
     * Arranges all frames horizontally.
     */
    public void arrangeHorizontal() {
        JDesktopPane desktop = fDesktopPane;

        // Get a list of all open frames
        JInternalFrame frames[] = desktop.getAllFrames();

        int deskWidth = desktop.getWidth();
        int deskHeight = desktop.getHeight();

        int agentCount = frames.length;
        // Frames are placed side by side at equal width. Example: a desk 900 wide with 3 frames
        // gives width 300 at x 0, 300 and 600. Integer division leaves the remainder unused, so
        // 1000/3 gives 333 and leaves 1 px at the right.
        int frameWidth = deskWidth / Math.max(agentCount, 1);
        int frameHeight = deskHeight;

        for (int i = 0; i < frames.length; i++) {
            try {
                // Iconified and maximized states are cleared first so the new bounds take visible
                // effect. A veto is ignored, and that frame is still given the new bounds.
                frames[i].setIcon(false);
                frames[i].setMaximum(false);
                frames[i].setVisible(true);
            }
            catch (PropertyVetoException e) {
            }
            frames[i].setBounds(
                i * frameWidth,
                0,
                frameWidth,
                frameHeight);
        }
    }

    /**
     * Arranges all frames vertically.
     */
    public void arrangeVertical() {
        JDesktopPane desktop = fDesktopPane;

        // Get a list of all open frames
        JInternalFrame frames[] = desktop.getAllFrames();

        int deskWidth = desktop.getWidth();
        int deskHeight = desktop.getHeight();

        int agentCount = frames.length;
        int frameWidth = deskWidth;
        // Frames are stacked at full width. Example: a desk 600 high with 4 frames gives height
        // 150 at y 0, 150, 300 and 450.
        int frameHeight = deskHeight / Math.max(agentCount, 1);

        for (int i = 0; i < frames.length; i++) {
            try {
                frames[i].setIcon(false);
                frames[i].setMaximum(false);
                frames[i].setVisible(true);
            }
            catch (PropertyVetoException e) {
            }
            frames[i].setBounds(
                0,
                i * frameHeight,
                frameWidth,
                frameHeight);
        }
    }

    /**
     * Calculates the bounds for a new internal frame. The position is the first
     * free diagonal step of 10 pixels not occupied by another component, limited
     * to the desktop size; the frame fills the remaining desktop area.
     *
     * @return the bounds of a new internal frame
     */
    private Rectangle calculateFrameBounds() {
        Dimension desktopDimension = fDesktopPane.getSize();
        Point point = new Point(0, 0);

        // search for position
        Component[] components = fDesktopPane.getComponents();
        boolean reserved;
        do {
            // The search steps diagonally by 10 px from (10,10) until no desktop component sits
            // exactly on the point. Only exact location matches block a slot, so a frame moved by
            // one pixel frees its step.
            point.translate(10, 10);
            reserved = false;
            for (int i = 0; i < components.length; i++) {
                if (components[i].getLocation().equals(point))
                    reserved = true;
            }
        } while (reserved);

        // adjust point
        if (point.x > desktopDimension.width - 50 || point.y > desktopDimension.height - 50)
            point = new Point(desktopDimension.width - 50, desktopDimension.height - 50);

        // return rectangle
        Dimension dimension = (Dimension) desktopDimension.clone();
        // The point is clamped to 50 px inside the right and bottom edges. The size fills the rest
        // minus a 10 px margin. Example: 800x600 with point (30,30) gives 760x560; the clamped
        // point (750,550) gives 40x40.
        dimension.width -= 10 + point.x;
        dimension.height -= 10 + point.y;
        return new Rectangle(point, dimension);
    }

    /**
     * Cascades all internal frames on the desktop pane.
     */
    public void cascadeFrames() {
        JDesktopPane desktop = fDesktopPane;

        // Get a list of all open frames
        JInternalFrame frames[] = desktop.getAllFrames();

        int deskWidth = desktop.getWidth();
        int deskHeight = desktop.getHeight();

        int agentCount = frames.length;
        // Each extra frame shrinks all frames by 20, so the frame at the largest offset still ends
        // at the desktop edge. Example: 3 frames on 800x600 are each 760x560, at offsets 0, 20 and
        // 40.
        int frameWidth = deskWidth - (agentCount-1) * CASCADE_DISTANCE;
        int frameHeight = deskHeight - (agentCount-1) * CASCADE_DISTANCE;

        for (int i = 0; i < frames.length; i++) {
            try {
                // The array is walked backwards, so its last entry lands at offset 0 and its first
                // entry at the largest offset.
                frames[frames.length - i - 1].setIcon(false);
                frames[frames.length - i - 1].setMaximum(false);
                frames[frames.length - i - 1].setVisible(true);
            }
            catch (PropertyVetoException e) {
            }
            frames[frames.length - i - 1].setBounds(
                i * CASCADE_DISTANCE,
                i * CASCADE_DISTANCE,
                frameWidth,
                frameHeight);
        }
    }

    /**
     * Repositions the focus to this view.
     * @see DE.allevel.ad.logo.app.ViewManager#changeToView(View)
     * @param view the view on which the focus should be repositioned
     */
    public void changeToView(View view) {
        // super is always informed, even for a null or already active view; only the frame
        // handling below is skipped.
        super.changeToView(view);
        // ignore a missing or already active view
        if(view == null || view == fActiveTopLevelView) {
            return;
        }
        // The view is recorded before setSelected, which fires internalFrameActivated and calls
        // back into this method. The equality check above ends that nested call.
        fActiveTopLevelView = view;
        // focus on the respective internal frame
        JInternalFrame frame = getInternalFrame(view);
        // A veto is only printed, and the editor surface is switched regardless.
        try {
            frame.setIcon(false);
            frame.setSelected(true);
        } catch (PropertyVetoException pve) {
            pve.printStackTrace();
        }
        // reposition the editor surface onto this view's editor
            Application.getInstance().getApplicationSurface().setEditor(view.getEditor());
        // allow user input
        frame.show();
        // activate top level view
        frame.setVisible(true);
    }
    /**
     * Returns the event handler for the register events of the visual
     * components
     *
     * @return the event handler
     */
    protected InternalFrameEventHandler getInternalFrameEventHandler() {
        // A single handler instance is kept so removeView detaches exactly the listener that
        // addView attached.
        if (fInternalFrameEventHandler == null)
            fInternalFrameEventHandler = new InternalFrameEventHandler();
        return fInternalFrameEventHandler;
    }

    /**
     * The event handler for internal frame events
     */
    private InternalFrameEventHandler fInternalFrameEventHandler;

    /**
     * this method is invoked when the model's file saved status changes
     * @param model the model whose saved status has changed
     * @param oldStatus the old status of the model's file
     * @param newStatus the new status of the model's file
     */
    public void modelFileSavedStatusChanged(Model model, boolean oldStatus, boolean newStatus) {
        // mark the status line's modified mark
        Iterator viewsIterator = getViews(model).iterator();
        while (viewsIterator.hasNext()) {
            View view = (View) viewsIterator.next();
            // Only LogoComfort editors have a status line with a modified mark; other editors are
            // skipped.
            if (view.getEditor() instanceof LogoComfort) {
                ((LogoComfortStatusLine)((LogoComfort) view.getEditor()).getStatusLine()).setModified(newStatus);
            }
        }
    }

	/**
	 * Splitting is not supported by this manager, so both split methods do nothing.
	 */
	@Override
	public void splitWindow(SplitMode mode) {
	}

	@Override
	public void unsplitWindow() {
	}

	@Override
	public void updateSimulatedViewTitle(View view, int mode) {
		// If the address lookup fails (the view is not a LogoDrawingView, or any step yields
		// null), ip stays empty and the exception is only printed.
		String ip = "";
		try {
			ip = ((LogoDrawingView)view).drawing().getWiringDiagram().getNetworkInfo().getIPAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		JInternalFrame frame = getInternalFrame(view);
        String viewName = view.getModel().getFile().getPath();
        // Once the view is no longer inside an internal frame, its title and icon are left
        // unchanged.
        if( frame == null)
        {
        	return;
        }else
        {
        	// A simulation manager registered for the view's address marks the frame as simulated,
        	// with the project icon and the address appended to the path.
        	if(NetworkSimulationManager.getInstance().getSimulationManager(ip) != null)
        	{
        		frame.setFrameIcon(ImageScaleUtil.getInstance().getScaleIcon("Project.png",ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
        		frame.setTitle(viewName + "(" + ip  + ")");
        	}
        	else
        	{
        		frame.setFrameIcon(ImageScaleUtil.getInstance().getScaleIcon(  "FBDDiagram.png",ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE));
        		frame.setTitle(viewName);
        	}
        }
			
	}

	@Override
	public void activateSelectedView(View selectedView) {
		// Selecting a view and activating it are the same operation here.
		changeToView(selectedView);
	}

}
