package DE.allevel.ad.logo.app.action;

import javax.swing.Action;

/**
 * Action for configuring a slave device; it does nothing by itself.
 */

public class ConfigSlaveAction extends LogoAction
{

    public ConfigSlaveAction()
    {
        putValue(Action.NAME, "Configure");
        putValue("textKey", "toolbar.title.configure");
    }

    public boolean doIt()
    {
        // Returns false, so ActionManager treats this action as nothing done.
        return false;
    }
}
