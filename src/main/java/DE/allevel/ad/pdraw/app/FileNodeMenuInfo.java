/*
 * Builds one context menu in the constructor and hands it out for every click. The menu holds a
 * New submenu, an open network diagram entry, rename and delete, refresh, and switch project,
 * split into groups by separators. Every entry is looked up by key in the editor's action factory,
 * so the actions are shared with the rest of that editor.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.JPopupMenu;

public class FileNodeMenuInfo extends MenuInfo
{
    public FileNodeMenuInfo(Editor anEditor)
    {
        super(anEditor);

        /* context menu */
        fPopupMenu = new LogoJPopupMenu();
        /* get actions */
        ActionFactory actionFactory = fEditor.getActionManager().getActionFactory();

        // The New group is built first so it becomes the top entry of the menu.
        fPopupMenu.add(getNewActionGroup());
        // Most actions are looked up by fully qualified class name, while SwitchProjectAction
        // below is looked up by its short name; the factory receives each key exactly as written.
        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.OpenNetworkDiagramAction"));
        fPopupMenu.addSeparator();
        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.RenameNodeAction"));
        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.DeleteNodeAction"));

        fPopupMenu.addSeparator();
        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.RefreshTreeAction"));

        fPopupMenu.addSeparator();
        fPopupMenu.add(actionFactory.getAction("SwitchProjectAction"));
    }

    private ActionGroup getNewActionGroup()
    {
        ActionGroup actionGroup;
        ActionFactory actionFactory = fEditor.getActionManager().getActionFactory();

        actionGroup = new ActionGroup();
        actionGroup.setFlatMenu(false);
        actionGroup.setFlatToolbar(false);
        // NewAction is the group's default action, and NewNetworkProjectAction is its only added
        // member.
        actionGroup.setDefaultAction(actionFactory
                .getAction("DE.allevel.ad.logo.app.action.NewAction"));
        // The literal name is paired with the file.new text key, as in the other actions that set
        // both.
        actionGroup.putValue("Name", "Neu");
        actionGroup.putValue("textKey", "file.new");
        actionGroup
                        .putValue("SmallIcon",
                         ImageScaleUtil.getInstance().getScaleIcon("New.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));

        actionGroup
                        .addAction(actionFactory
                                        .getAction("DE.allevel.ad.logo.app.action.NewNetworkProjectAction"));

        return actionGroup;
    }

    /**
     * Returns the instance built in the constructor; clickedObject is ignored, so any value,
     * including null, yields the same menu.
     */
    @Override
    public JPopupMenu getPopupMenu(Object clickedObject)
    {
        // the menu does not depend on the clickedObject
        return fPopupMenu;
    }

}
