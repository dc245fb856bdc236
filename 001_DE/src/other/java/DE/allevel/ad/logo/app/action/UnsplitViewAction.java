package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.MDIManager;

public class UnsplitViewAction extends LogoAction
{
    /**
     * Add the name, icon and text to this Action.
     */
    public UnsplitViewAction()
    {
        putValue("Name", "unspliteditor");
        putValue("textKey", "window.unsplit");
        putValue("SmallIcon", getPlaceholder());
    }

    /**
     * Call the MDIManager's unsplitView() method.
     */
    public boolean doIt()
    {
        ((MDIManager)getOwner()).unsplitView();
        // The owner must be an MDIManager, or the cast throws; the action always reports success.
        return true;
    }
}
