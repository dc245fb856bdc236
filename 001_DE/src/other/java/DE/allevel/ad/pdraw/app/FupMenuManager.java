package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;

/**
 * Supports the Fup-Editor with its menu behavior.
 */
public class FupMenuManager extends DiagramEditorMenuManager {

    public FupMenuManager(Editor editor) {
        super(editor);
    }


    /**
     *  adds the ConvertToKopAction to the file property group, if that
     *  action can be loaded
     */
    protected ActionGroup createFileGroup(ActionGroup fileGroup) {
        // The superclass builds the group first; the lookup below relies on it containing
        // "filePropertyGroup".
        fileGroup = super.createFileGroup(fileGroup);

        ActionFactory af = getActionOwner().getActionManager().getActionFactory();
        ActionGroup filePropertyGroup = (ActionGroup) fileGroup.findAction("filePropertyGroup");
        // Any exception is swallowed, whether the property group is absent or the conversion
        // action cannot be loaded; the file group is then returned without it.
        try {
            filePropertyGroup.addAction(af.getAction("DE.allevel.ad.kop.app.ConvertToKopAction"));
        }
        catch (Exception e) {
            // ignore no Action "DE.allevel.ad.kop.app.ConvertToKopAction" loaded
        }
        return fileGroup;
    }

    /**
     * Adds the ConvertToKopAction before the last action of the toolbar group.
     *
     * @param ag Actiongroup for add the action
     * @return The added Actiongroup
     */
    public ActionGroup buildToolBarActionGroup(ActionGroup ag) {
        ActionFactory af = getActionOwner().getActionManager().getActionFactory();
        ag = super.buildToolBarActionGroup(ag);

        // Inserted at index count - 1, just before the last action; with 5 actions it lands at
        // index 4. If the action cannot be loaded, the toolbar group is returned without it.
        try {
            ag.addActionAt(af.getAction("DE.allevel.ad.kop.app.ConvertToKopAction"), ag.getActionCount() - 1);
        }
        catch (Exception e) {
            // ignore no Action "DE.allevel.ad.kop.app.ConvertToKopAction" loaded
        }

        return ag;
    }

    /**
     * adds the OnlineTestToolAction to allready existing simulation group
     */
    protected ActionGroup createExtrasGroup()
    {
        ActionGroup extrasGroup = super.createExtrasGroup();
        ActionGroup simulationGroup = (ActionGroup) extrasGroup.findAction("simulation");
        // Without a "simulation" group from the superclass, the online test action is left out.
        if (simulationGroup != null) {
            simulationGroup.addAction(getActionOwner().getActionFactory().getAction("OnlineTestToolAction"));
        }
        return extrasGroup;
    }
}
