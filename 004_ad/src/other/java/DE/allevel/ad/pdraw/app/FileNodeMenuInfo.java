/*
 * Builds one popup for project tree nodes in the constructor, and getPopupMenu returns that same
 * instance whatever object it is given. All entries come from the editor's action factory: first a
 * nested "new" group, then open, rename and delete, refresh, and finally the project switch
 * action, with separators between these blocks.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.util.Global;

import javax.swing.JPopupMenu;

/**
 * Popup menu for the project tree
 */
public class FileNodeMenuInfo extends MenuInfo {

    public FileNodeMenuInfo(Editor editor) {
        super(editor);
        fPopupMenu = new LogoJPopupMenu();

        ActionFactory af = fEditor.getActionManager().getActionFactory();

        fPopupMenu.add(getNewActionGroup());
        fPopupMenu.add(af.getAction("DE.allevel.ad.logo.app.action.OpenNetworkDiagramAction"));
        fPopupMenu.addSeparator();
        fPopupMenu.add(af.getAction("DE.allevel.ad.logo.app.action.RenameNodeAction"));
        fPopupMenu.add(af.getAction("DE.allevel.ad.logo.app.action.DeleteNodeAction"));
        fPopupMenu.addSeparator();
        fPopupMenu.add(af.getAction("DE.allevel.ad.logo.app.action.RefreshTreeAction"));
        fPopupMenu.addSeparator();
        fPopupMenu.add(af.getAction("SwitchProjectAction"));
    }

    /**
     * Both flat flags are off, which keeps this a nested group rather than spreading its entries
     * into the parent. NewAction is set as its default action, and the group carries its own name,
     * text key and icon values. Its only member is NewNetworkProjectAction.
     */
    private ActionGroup getNewActionGroup() {

        ActionFactory _ActionFactory = fEditor.getActionManager().getActionFactory();

        ActionGroup newActionGroup = new ActionGroup();
        newActionGroup.setFlatMenu(false);
        newActionGroup.setFlatToolbar(false);

        newActionGroup.setDefaultAction(_ActionFactory.getAction("DE.allevel.ad.logo.app.action.NewAction"));
        newActionGroup.putValue("Name","Neu");
        newActionGroup.putValue("textKey","file.new");
        newActionGroup.putValue("SmallIcon", Global.getIcon("New.png"));

        newActionGroup.addAction(_ActionFactory.getAction("DE.allevel.ad.logo.app.action.NewNetworkProjectAction"));

        return newActionGroup;
    }

    public JPopupMenu getPopupMenu(Object fFigure) {
        return fPopupMenu;
    }
}
