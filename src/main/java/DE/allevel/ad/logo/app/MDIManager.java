/*
 * Base class for multi-document managers. It keeps the ordered list of open views, the active
 * view, and an open-views menu group with one ChangeToViewAction per view. Subclasses supply the
 * window handling and a menu manager. That menu manager must be an MDIMenuManager, because every
 * menu access here casts to it. Subclass overrides call addView and removeView to keep the list
 * and the menu in step.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ChangeToViewAction;
import DE.allevel.ad.logo.util.Global;

import java.awt.Window;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

public abstract class MDIManager
        implements ActionOwner {

    /**
     * Created by the first getViews call. Subclasses also index it directly.
     */
    protected Vector          fViews;
    protected View            fActiveTopLevelView;


    /**
     * Appends the view, connects its editor to the application and its surface, and adds a menu
     * action that switches to the view.
     */
    public void addView(View v) {
        getViews().add(v);
        v.getEditor().setApplication(getApplication());
        v.getEditor().setApplicationSurface(getApplication().getApplicationSurface());
        ChangeToViewAction changeToViewAction = new ChangeToViewAction();
        changeToViewAction.setOwner(this);
        changeToViewAction.setView(v);
        ((MDIMenuManager)getMenuManager()).getOpenViewsActionGroup().addAction(changeToViewAction);
    }
    
    public enum SplitMode {SINGLE,TWO,THREE};
    
    /**
     * Always false at this level.
     */
    public boolean isSpliteMode() {
        return false;
    }
    
    public abstract void splitWindow(SplitMode mode);
    public abstract void unsplitWindow();

    /**
     * Only updates the menu. Actions already selected are left alone, so selection is not set
     * twice. This method does not change fActiveTopLevelView.
     */
    public void changeToView(View view) {
        Iterator i = ((MDIMenuManager)getMenuManager()).getOpenViewsActionGroup().getActions().iterator();
        ChangeToViewAction changeToViewAction;
        while (i.hasNext() == true) {
            changeToViewAction = (ChangeToViewAction)i.next();
            if ((changeToViewAction.getView() == view) && (changeToViewAction.isSelected() == false)) {
                changeToViewAction.setSelected(true);
            }
        }
    }

    public abstract void updateSimulatedViewTitle(View view,int type);

    public abstract void activateSelectedView(View selectedView);
    
    public View getActiveTopLevelView() {
        return fActiveTopLevelView;
    }
    
    public Application getApplication() {
        return Application.getInstance();
    }
    
    public abstract JComponent getMDIComponent(View view);
    
    public abstract MenuManager getMenuManager();
    
    public abstract String getName();
    
    public abstract JComponent getPreviewPanel();
    
    public Collection getViews() {
        if (fViews == null) {
            fViews = new Vector();
        }
        return fViews;
    }
    
    /**
     * Matches views by model identity. It returns a new Vector, so changes to the result do not
     * affect fViews.
     */
    public Collection getViews(Model model) {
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
    
    public Window getWindow() {
        return getApplication().getApplicationSurface().getWindow();
    }
    
    /**
     * The view is removed from the list, and the active view is cleared if it was this one. The
     * loop stops at the first action showing this view. That action is detached from its view and
     * owner before it is dropped from the model's listeners and from the menu group.
     */
    public void removeView(View view) {
        getViews().remove(view);
        if (fActiveTopLevelView == view) {
            fActiveTopLevelView = null;
            if (Global.debug)
                System.out.println("activeTopLevelView=null");
	    }
        MDIMenuManager menuManager = (MDIMenuManager)getMenuManager();
        Iterator i = menuManager.getOpenViewsActionGroup().getActions().iterator();
        ChangeToViewAction changeToViewAction = null;
        while (i.hasNext()) {
            changeToViewAction = (ChangeToViewAction)i.next();
            if (changeToViewAction.getView() == view) {
                break;
            }
        }
        if ((changeToViewAction != null) && (changeToViewAction.getView() == view)) {
            changeToViewAction.setView(null);
            changeToViewAction.setOwner(null);
        }
        view.getModel().removeModelFileListener(changeToViewAction);
        menuManager.getOpenViewsActionGroup().removeAction(changeToViewAction);
    }
    
    public abstract void replaceTopLevelView(View oldView, View newView);    
}
