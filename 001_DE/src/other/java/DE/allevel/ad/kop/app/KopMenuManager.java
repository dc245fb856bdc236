/*
 * Adapts the inherited diagram-editor menus for the ladder (KOP) editor. Each factory method first
 * builds the parent's group or table and then adds entries to it. The ConvertToFupAction goes into
 * both the file menu and the toolbar. The online test tool joins the extras simulation submenu
 * when that submenu exists, and KOP drawing views get their own popup menu info.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.DiagramEditorMenuManager;

import java.util.Hashtable;

/**
 * The menu manager which describes the structure of the menues for the LOGO! KOP diagram editor
 */
public class KopMenuManager extends DiagramEditorMenuManager {

    public KopMenuManager(Editor editor) {
        super(editor);
    }

    protected ActionGroup createFileGroup(ActionGroup fileGroup) {

        // The parent group must be built first, because the insert point is looked up in it by the
        // id filehistory.group.
        fileGroup = super.createFileGroup(fileGroup);
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();

        LogoAction fileHistoryGroup = fileGroup.findAction("filehistory.group");
        fileGroup.addActionBefore(actionFactory.getAction("DE.allevel.ad.kop.app.ConvertToFupAction"), fileHistoryGroup);
        return fileGroup;
    }

    /**
     * Factory method for default popup menu
     */
    protected Hashtable createDefaultPopupMenuAllocation() {

        // inherit and register the implementation-specific editor actions
        Hashtable popupMenuAllocation = super.createDefaultPopupMenuAllocation();
        // Popup menus are keyed by view class, so this entry gives LogoDrawingViewKOP views the
        // KOP menu info; the action owner is cast to Editor for its constructor.
        popupMenuAllocation.put(LogoDrawingViewKOP.class, new DrawingViewKOPMenuInfo((Editor)fActionOwner));
        return popupMenuAllocation;
    }

    /**
     * Factory method for toolbars
     */
    public ActionGroup buildToolBarActionGroup(ActionGroup actionGroup) {

        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        // The convert action is inserted at index getActionCount() - 1 of the parent's toolbar
        // group, so with five entries it goes to index 4 rather than being appended.
        ActionGroup ag = super.buildToolBarActionGroup(actionGroup);

        // add ConvertToFupAction
        ag.addActionAt(actionFactory.getAction("DE.allevel.ad.kop.app.ConvertToFupAction"), ag.getActionCount() - 1);

        return ag;
    }

    protected ActionGroup createExtrasGroup() {

        ActionGroup extrasGroup = super.createExtrasGroup();
        // When the extras group has no simulation entry, the null check leaves the group as the
        // parent built it.
        ActionGroup simulationGroup = (ActionGroup)extrasGroup.findAction("simulation");
        if (simulationGroup != null) {

            // add OnlineTestToolAction to EXTRAS->SIMULATION
            simulationGroup.addAction(getActionOwner().getActionFactory().getAction("OnlineTestToolAction"));
        }
        return extrasGroup;
    }

    protected ActionGroup createEditGroup() {
        // Kept identical to the parent; the KOP editor adds nothing to the edit menu.
        return super.createEditGroup();
    }

}
