package DE.allevel.ad.logo.app;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.ChangeToViewAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * The abstract super class of MDIManager implements the methods that are common
 * to all MDI-styles the LOGO!Soft Comfort-Application can have.
 * 
 */
public abstract class MDIManager implements ActionOwner {
    protected Application fApplication;

    protected View fActiveTopLevelView;

    protected Vector fViews;

    public ApplicationSurface fApplicationSurface;

    public MDIManager() {
        super();
    }

    /**
     * adds a view to. A corresponding menu item is added to the Window Menu.
     * 
     * @param v
     *            The view.
     * @see #close
     * @see #getViews
     */
    public void addView(View v) {
        // The menu manager must be an MDIMenuManager, or the cast below throws after the view is
        // already added.
        getViews().add(v);
        v.getEditor().setApplication(getApplication());
        v.getEditor().setApplicationSurface(getApplicationSurface());

        // create an action for activting the view and associate this action
        // with a corresponding menu-entry in the window-menu
        ChangeToViewAction changeToViewAction = new ChangeToViewAction();
        changeToViewAction.setOwner(this);
        changeToViewAction.setView(v);

        ((MDIMenuManager) getMenuManager()).getOpenViewsActionGroup().addAction(changeToViewAction);
    }

    public void changeToView(View v) {
        // logic for activating the clicked view
        // (necessary for synchronized scrolling)

        // set the values of the stateful actions
        // --> this will CHANGE also the state of the corresponding menu item

        // deactivate the currently active toplevel view
        if ("Project".equals(this.fApplicationSurface.getWindowManager().getActiveTab().getName())) {
            NetworkProject.getInstance().deactivateView(this.fActiveTopLevelView);
        }

        Iterator i = ((MDIMenuManager) getMenuManager()).getOpenViewsActionGroup().getActions().iterator();

        while (i.hasNext()) {
            ChangeToViewAction changeToViewAction = (ChangeToViewAction) i.next();

            // set the isSelected-state of all change-To-ViewActions
            if (changeToViewAction.getView() == v && !changeToViewAction.isSelected()) {
                changeToViewAction.setSelected(true);
            }
        }

        // call the implementation of the view
        if ("Project".equals(this.fApplicationSurface.getWindowManager().getActiveTab().getName())) {
            NetworkProject.getInstance().activateView(v);
        }
    }

    /**
     * Clones the active view.
     */

    public void cloneWindow() {
        // The clone must be a DrawingView, or the cast below throws ClassCastException.
        View v = (View) getActiveTopLevelView().getEditor().getView().clone();
        LogoComfort c = new LogoComfort(); // create default application from
        // LogoComfort class
        c.newDocument();
        c.setActiveView((DrawingView) v);
        addView(v);
    }

    /**
     * closes all the views of the document and removes the document.
     * 
     * @see #addView
     */
    public void close() {
        // The listener is removed first so the handler does not get the windowClosed event that
        // dispose triggers.
        fApplicationSurface.getWindow().removeWindowListener(getWindowEventHandler());
        fApplicationSurface.getWindow().dispose();

        // save window size (if not maximized)
        LogoProperties props = LogoProperties.instance();
        // getWindow() needs the new window to be created
        if (this.getWindow() instanceof Frame) {
            // is maximized ?
            if ((((Frame) this.getWindow()).getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
                // When maximized only the flag is written, so the last saved normal bounds stay
                // for the next start.
                props.setProperty("app.window.max", String.valueOf(true));
            } else {
                Rectangle r = this.getWindow().getBounds();

                // Values are stored via String.valueOf(double), e.g. 700 becomes "700.0". They are
                // read back with getDoubleProperty on the next start.
                props.setProperty("app.width", String.valueOf(r.getWidth()));
                props.setProperty("app.height", String.valueOf(r.getHeight()));
                // now save position
                props.setProperty("app.posX", String.valueOf(r.getX()));
                props.setProperty("app.posY", String.valueOf(r.getY()));
                props.setProperty("app.window.max", String.valueOf(false));
            }
        }
        // save window states
        fApplicationSurface.getWindowManager().saveWindowStates();
    }

    /**
     * Collects the leaf views depth first, view1 before view2. For example, a split of [A|B] and C
     * yields A, B, C.
     */
    private void collectNestedViews(SplittedView svg, Vector nvg) {

        // the views of type SplittedView are not added to the result!!!
        if (svg.getView1() instanceof SplittedView) {
            collectNestedViews((SplittedView) svg.getView1(), nvg);
        } else {
            nvg.add(svg.getView1());
        }

        if (svg.getView2() instanceof SplittedView) {
            // the views of type SplittedView are not added to the result!!!
            collectNestedViews((SplittedView) svg.getView2(), nvg);
        } else {
            nvg.add(svg.getView2());
        }
    }

    public View getActiveTopLevelView() {
        return fActiveTopLevelView;
    }

    /**
     * just returns the Application Object to which the MDIManager belongs.
     */
    public Application getApplication() {
        return fApplication;
    }

    /**
     * just returns the ApplictionSurface Object to which the MDIManager
     * belongs.
     */
    public ApplicationSurface getApplicationSurface() {
        return fApplicationSurface;
    }

    /**
     * Returns the MDI component.
     * 
     * @param view
     *            Part of this application.
     * @return javax.swing.JComponent
     */
    public abstract JComponent getMDIComponent(View view);

    public abstract MenuManager getMenuManager();

    public abstract String getName();

    public abstract JComponent getPreviewPanel();

    public Collection getViews() {
        // Created lazily, so getViews never returns null.
        if (fViews == null) {
            fViews = new Vector();
        }
        return fViews;
    }

    /**
     * get all Views, which are connected to a given Model.
     * 
     * @param model
     *            The model.
     */
    public Collection getViews(Model model) {
        Iterator i = getViews().iterator();
        View v = null;
        Vector result = new Vector();
        while (i.hasNext()) {
            v = (View) i.next();
            // Matches by identity; the result is a new Vector, empty when no view uses the model.
            if (v.getModel() == model) {
                result.add(v);
            }
        }
        return result;
    }

    public Window getWindow() {
        // Uses the application's active surface, which may differ from fApplicationSurface. When
        // no surface is active, this throws NullPointerException.
        return fApplication.getActiveApplicationSurface().getWindow();
    }

    /**
     * Opens the application surface; an already active surface is reused,
     * otherwise a new one is created and initialized.
     */
    public void open() {

        // An already active surface is reused without initialization. The window listener, bounds
        // and visibility are set only for a newly created surface.
        if (fApplication.getActiveApplicationSurface() != null) {
            fApplicationSurface = fApplication.getActiveApplicationSurface();
            return;
        }

        // creates a new ApplicationSurface
        String titleKey = Application.getName();
        fApplicationSurface = new ApplicationSurface(this.fApplication, titleKey);
        initApplicationSurfaceAttribute();
    }

    /**
     * initializes the attributes of the ApplicationSurface
     */
    private void initApplicationSurfaceAttribute() {

        LogoProperties props = LogoProperties.instance();
        boolean isMaxSize = props.getBooleanProperty("app.window.max", false);

        // load the window atributes
        String titleKey = Application.getName();
        this.fApplicationSurface.setTitle(titleKey);

        this.fApplicationSurface.getWindow().setName(titleKey);

        // sets the iconImage
        this.fApplicationSurface.setIconImage(Application.getIconImage());

        // sets the windowLogic implemented by the concrete extensions of this
        // class
        this.fApplicationSurface.getWindow().addWindowListener(this.getWindowEventHandler());

        // sets the Bounds
        double posX = props.getDoubleProperty("app.posX", 60);
        double posY = props.getDoubleProperty("app.posY", 30);
        double width = props.getDoubleProperty("app.width", 700);
        double height = props.getDoubleProperty("app.height", 500);

        // check for out of range
        if (((posX + width) <= 10.0)) {
            posX = 0.0;
            width = 720.0;
        }
        if (((posY + height) <= 10.0)) {
            posY = 0.0;
            height = 540.0;
        }
        // Casting truncates fractions, e.g. 60.9 becomes 60.
        this.fApplicationSurface.getWindow().setBounds(new Rectangle((int) posX, (int) posY, (int) width, (int) height));

        if (isMaxSize && (this.fApplicationSurface.getWindow() instanceof Frame)) {
            // OR keeps the other state bits that are already set.
            int preState = ((Frame) this.fApplicationSurface.getWindow()).getExtendedState();
            ((Frame) this.fApplicationSurface.getWindow()).setExtendedState(preState | Frame.MAXIMIZED_BOTH);
        }

        // Shown last so the window appears with its final bounds and state.
        this.fApplicationSurface.getWindow().setVisible(true);
    }

    /**
     * returns the WindowListener for the ApplicationSurface.
     * 
     * @return java.awt.event.WindowListener
     */
    protected abstract WindowListener getWindowEventHandler();

    /**
     * removes a View.
     * 
     * @see #addView
     * @see #getViews
     */
    public void removeView(View view) {

        // if the removed view was the active view, set
        // active view to null
        getViews().remove(view);
        if (fActiveTopLevelView == view) {
            fActiveTopLevelView = null;
            if (Global.debug) {
                System.out.println("activeTopLevelView=null");
            }
        }
        // Unregisters a filename change listener with the document.
        MDIMenuManager menuManager = (MDIMenuManager) getMenuManager();
        ChangeToViewAction changeToViewAction = null;
        /*
         * Remove the ChangeToViewAction from the OpenViews Actiongroup
         */
        Iterator changeToViewActions = menuManager.getOpenViewsActionGroup().getActions().iterator();
        while (changeToViewActions.hasNext()) {
            changeToViewAction = (ChangeToViewAction) changeToViewActions.next();
            if (changeToViewAction.getView() == view) {
                break;
            }
        }

        // If no action matches, the loop leaves the variable on the last action it saw, or null
        // for an empty group. So the view is compared again before the action is detached.
        if ((changeToViewAction != null) && (changeToViewAction.getView() == view)) {
            changeToViewAction.setView(null);
            changeToViewAction.setOwner(null);
        }
        view.getModel().removeModelFileListener(changeToViewAction);
        menuManager.getOpenViewsActionGroup().removeAction(changeToViewAction);
    }

    /**
     * Replaces one top level view with another.
     */
    public abstract void replaceTopLevelView(View view1, View view2);

    /**
     * Sets the application.
     * 
     * @param newApplication
     *            The application
     * @see #getApplication
     */
    public void setApplication(Application newApplication) {
        fApplication = newApplication;
    }

    /**
     * implements Hook-Method of the Template-Method-Pattern for eventualy
     * different behaviour in SDI- and MDI-Apps. Returns always false and can
     * be overwritten in subclasses.
     * 
     * @return boolean
     */
    public boolean isSpliteMode() {
        return false;
    }

    /**
     * splits the view vertikal or horizontal into two views.
     * 
     * @param type
     *            the split status
     */
    public void splitView(int type) {
        ((TabbedPaneMDIManager) this.fApplication.getMdiManager()).setSplitStatus(type);
        ((TabbedPaneMDIManager) this.fApplication.getMdiManager()).splitPane();
    }

    /**
     * Restores the splitted view to a single view.
     */
    public void unsplitView() {
        ((TabbedPaneMDIManager) this.fApplication.getMdiManager()).setSplitStatus(0);
        ((TabbedPaneMDIManager) this.fApplication.getMdiManager()).unSplitPane();
    }

    /**
     * updates the Titles of the FrameWindows of the SimulationViews.
     */
    public abstract void updateSimulatedViewTitle(LogoDrawingView drawingView, int viewIndex);

    /**
     * updates the title of the views for a view in the collection
     * fChangeToViewActions due the changing of the destination file to which
     * the Model of the view is connected.
     * 
     */
    public abstract void updateViewTitle(File formerFile, File newFile);

    /**
     * Activates the selected view in the window menu.
     * @param view
     */
    public abstract void activateSelectedView(View view);
}
