package DE.allevel.ad.logo.app;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.ChangeToViewAction;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Provides a consistent interface to the application structure for different MDI technologies.
 */
public abstract class MDIManager implements ActionOwner {

	protected Application fApplication;
	protected View fActiveTopLevelView;
	protected Vector fViews;
	public ApplicationSurface fApplicationSurface;
	
	/**
	 * Adds the specified <code>View</code> to the application and makes
	 * it visible to the user.
	 * @param view View to be added to the application.
	 */
	public void addView(View view) {
		// The view is registered first; its menu entry is added afterwards.
		getViews().add(view);
		view.getEditor().setApplication(getApplication());
		view.getEditor().setApplicationSurface(getApplicationSurface());
		
		// add an entry for the view to the open views menu
		ChangeToViewAction changeToViewAction = new ChangeToViewAction();
		changeToViewAction.setOwner(this);
		changeToViewAction.setView(view);
		((MDIMenuManager) getMenuManager()).getOpenViewsActionGroup().addAction(changeToViewAction);
	}
	
	/**
	 * Change the selected view.
	 */
	public void changeToView(View view) {
		// Selects the menu entry of the given view; entries already selected are left unchanged.
		Iterator i = ((MDIMenuManager) getMenuManager()).getOpenViewsActionGroup().getActions().iterator()	;
		ChangeToViewAction changeToViewAction;
		while (i.hasNext()) {
			changeToViewAction = (ChangeToViewAction) i.next();
			if (changeToViewAction.getView() == view) {
				if (changeToViewAction.isSelected()) {
					continue;
				}
				else {
					changeToViewAction.setSelected(true);
				}
			}
		}
	}
	
	/**
	 * Clones the view of the currently selected window and adds the clone.
	 */
	public void cloneWindow() {
		// The clone is created from the editor's active view, which may be nested inside a split.
		View view = (View)getActiveTopLevelView().getEditor().getView().clone();
		
		// create a new document for this view
		LogoComfort logoComfort = new LogoComfort();
		logoComfort.newDocument();
		logoComfort.setActiveView((DrawingView) view);
		addView(view);
	}
	
	/**
	 * Closes this <code>MDIManager</code> and saves the window state.
	 */
	public void close() {
		// The listener is detached before the window is disposed.
		fApplicationSurface.getWindow().removeWindowListener(getWindowEventHandler());
		fApplicationSurface.getWindow().dispose();
		  
		// we save window width and height
		LogoProperties props = LogoProperties.instance();
		
		// we only save the window properties if the application window
		// is a frame and not an internal frame
		if (getWindow() instanceof Frame) {
			// if window is maximized we will not save the size because
			// it is meaningless
			if ((((Frame) getWindow()).getExtendedState() & Frame.MAXIMIZED_BOTH) ==  Frame.MAXIMIZED_BOTH) {
			    // Only the maximized flag is stored, so the last saved normal size is kept for the
			    // next start.
			    props.setProperty("app.window.max", String.valueOf(true));
			}
			else {
				Rectangle r = getWindow().getBounds();
			    props.setProperty("app.width", String.valueOf(r.getWidth()));
			    props.setProperty("app.height", String.valueOf(r.getHeight()));
			    props.setProperty("app.posX", String.valueOf(r.getX()));
			    props.setProperty("app.posY", String.valueOf(r.getY()));
			    props.setProperty("app.window.max", String.valueOf(false));
			}
		}
		// Child window states are saved after the main window bounds.
		fApplicationSurface.getWindowManager().saveWindowStates();
	}
	
	/**
	 * Collect all component in a split view which are not containers
	 * (i.e. which are not of type <code>SplittedView</code>).
	 */
	private void collectNestedViews(SplittedView splittedView, Vector nestedViews) {
		// traverse first 
		if (splittedView.getView1() instanceof SplittedView) {
			// Depth-first, first child before second, so the leaves come out in on-screen order of
			// the split tree.
			collectNestedViews((SplittedView)splittedView.getView1(), nestedViews);
		} else {
			nestedViews.add(splittedView.getView1());
		}
		if (splittedView.getView2() instanceof SplittedView) {
			collectNestedViews((SplittedView)splittedView.getView2(), nestedViews);
		} else {
			nestedViews.add(splittedView.getView2());
		}
	}
	
	public View getActiveTopLevelView() {
		return fActiveTopLevelView;
	}
	
	public Application getApplication() {
		return fApplication;
	}

	public ApplicationSurface getApplicationSurface() {
		return fApplicationSurface;
	}

	public abstract JComponent getMDIComponent(View view);
	
	public abstract MenuManager getMenuManager();

	public abstract String getName();

	/**
	 * @return Panel for the demonstration of the MDI implemantation.
	 */
	public abstract JComponent getPreviewPanel();
	
	public Collection getViews() {
		if (fViews == null) {
			fViews = new Vector();
		}
		return fViews;
	}

	/**
	 * Returns the views the belong to the specified model
	 * @param model Model
	 * @return collection of <code>View</code>
	 */
	public Collection getViews(Model model) {
		// Compared by identity. A new Vector is returned, so callers may modify it without
		// affecting fViews.
		Iterator i = getViews().iterator();
		View v = null;
		Vector views = new Vector();
		while (i.hasNext()) {
			v = (View)i.next();
			if (v.getModel() == model) {
				views.add(v);
			}
		}
		return views;
	}
	
	/**
	 * @see #getApplicationSurface
	 */
	public Window getWindow() {
		return fApplication.getActiveApplicationSurface().getWindow();
	}
	
	/**
	 * Opens the <code>MDIManager</code> and makes the top level
	 * window the user interface appears.
	 */
	public void open() {
		// The defaults below, 60,30 and 700x500, apply when no properties are stored.
		LogoProperties props = LogoProperties.instance();
		// we need the size to check if we are opening the
		// application window maxxed
		boolean isMaxSize = props.getBooleanProperty("app.window.max", false);
		
		String title = Application.getName();
		fApplicationSurface = new ApplicationSurface(fApplication, title);
		fApplicationSurface.setTitle(title);
		fApplicationSurface.getWindow().setName(title);
		fApplicationSurface.setIconImage(Application.getIconImage());
		fApplicationSurface.getWindow().addWindowListener(getWindowEventHandler());

		// set Window properties
		double posX = props.getDoubleProperty("app.posX", 60);
		double posY = props.getDoubleProperty("app.posY", 30);
		double width = props.getDoubleProperty("app.width", 700);
		double height = props.getDoubleProperty("app.height", 500);
		
		// make sure that the top left position of window is visible
		// otherwise reset the window position and size
		if (posX + width <= 10) {
			posX = 0;
			width = 720;
		}
			
		if (posY + height <= 10) {
			posY = 0;
			height = 540;
		}
		
		fApplicationSurface.getWindow().setBounds(new Rectangle((int) posX, (int) posY,	(int) width, (int) height));
		
		// if maximized flag is true add the maximized flag
		if (isMaxSize == true && fApplicationSurface.getWindow() instanceof Frame) {
			// The maximized state is applied after the bounds, so un-maximizing restores the saved
			// size.
			int preState = ((Frame) fApplicationSurface.getWindow()).getExtendedState();
			((Frame) fApplicationSurface.getWindow()).setExtendedState(preState | Frame.MAXIMIZED_BOTH);
		}	
		
		fApplicationSurface.getWindow().show();
		System.out.println(fApplicationSurface.getWindow().getBounds());
	}

	/**
	 * Returns the <code>WindowListener</code> that is attached to the editor's application window.
	 */
	protected abstract WindowListener getWindowEventHandler();

	public void removeView(View view) {
		getViews().remove(view);
		// The active view is cleared when it is the one removed.
		if (fActiveTopLevelView == view) {
			fActiveTopLevelView = null;
		}
		
		MDIMenuManager menuManager = (MDIMenuManager) getMenuManager();
	
		ChangeToViewAction changeToViewAction = null;
		Iterator changeToViewActions = menuManager.getOpenViewsActionGroup().getActions().iterator();
		while (changeToViewActions.hasNext()) {	
			changeToViewAction = (ChangeToViewAction) changeToViewActions.next();
			if (changeToViewAction.getView() == view) {
				break;
			}
		}
		// view not found
		if (changeToViewAction.getView() != view) {
		}
			
		// The menu entry is detached from the model's file events before it is dropped.
		view.getModel().removeModelFileListener(changeToViewAction);
		menuManager.getOpenViewsActionGroup().removeAction(changeToViewAction);
	}
	
	public abstract void replaceTopLevelView(View view1, View view2);
	
	/**
	 * Set the <code>Application</code>. Must be called before the <code>MDIManager</code> is opened.
	 * @param application Application
	 */
	public void setApplication(Application application) {
		fApplication = application;
	}
	
	/**
	 * Split the current view.
	 */
	public void splitView(int orientation) {
		// Splits the editor's active view, which may already sit inside an existing split.
		View view1 = fActiveTopLevelView.getEditor().getView();
		JComponent component1 = (JComponent) view1.getViewComponent().getParent();
			
		component1.remove(view1.getViewComponent());

		// create a new splitPane as the parent of our two views
		SplittedView splittedView = new SplittedView(view1, orientation);

		component1.add(splittedView.getViewComponent());

		// If the split view is the top level, the frame now shows the split. Otherwise the
		// enclosing split replaces its child.
		if (fActiveTopLevelView == view1) {
			replaceTopLevelView(fActiveTopLevelView, splittedView);
		}
		else {
			// the active top level view is a splitted view, therefore we have to propagate it down
			SplittedView viewParent = ((SplittedView) fActiveTopLevelView).findViewContainer(view1);
			viewParent.replaceView(view1, splittedView);
		}

		// The divider is centred last, once the layout has been validated.
		splittedView.getViewComponent().invalidate();	
		component1.validate();
		component1.repaint();

		// set divider location to middle
		splittedView.centerDivider();
	}

	/**
	 * Unsplit the view.
	 */
	public void unsplitView() {
		if (!(getActiveTopLevelView() instanceof SplittedView)) {
			// there is nothing to uplit
			return;
		}

		// The editor's active view is the only one kept after unsplitting.
		Editor editor = getActiveTopLevelView().getEditor();

		View leftView = editor.getView();
		
		// collect all views except the editor's active view
		Vector nestedViews = new Vector();
		collectNestedViews((SplittedView) getActiveTopLevelView(), nestedViews);
		nestedViews.remove(leftView);

		// remove the views from the editor except the active view
		editor.getViews().removeAll(nestedViews);
		
		// The parent is fetched before the top level is replaced, while it still holds the split
		// component.
		Container parentComponent = getActiveTopLevelView().getViewComponent().getParent();
		replaceTopLevelView(fActiveTopLevelView, leftView);

		// cleanup old container
		parentComponent.removeAll();
		parentComponent.add(leftView.getViewComponent());
		parentComponent.validate();
		parentComponent.repaint();
	}
}
