/*
 * Builds the menus, toolbar groups and popup menus for diagram editors on top of
 * CommonEditorMenuManager. The default toolbar group turns on its "toPC" action once the
 * superclass has filled it. createDefaultPopupMenuAllocation maps classes of clicked objects to
 * MenuInfo objects, each built with this manager's owner as its editor. updateNewActionGroup fills
 * the "new" group with one NewNamedEditorAction per registered EditorInfo, filtered by the active
 * tab and the kind of owner. addEditUndoGroup takes undo and redo from the network project's
 * editor in project mode and from the superclass's group otherwise.
 */
package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.figures.LineConnection;
import CH.ifa.draw.figures.TextFigure;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.CommonEditorMenuManager;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.NewNamedEditorAction;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.simulation.SimulationButton;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoComfortUDF;
import DE.allevel.ad.udf.MiniBlockMenuInfo;
import DE.allevel.ad.udf.UDFBlockFigure;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * menu creation for diagram editors
 */
public class DiagramEditorMenuManager extends CommonEditorMenuManager {


    public final static String FILE_PROPERTY_GROUP = "filePropertyGroup";


    public DiagramEditorMenuManager(Editor editor) {
        super(editor);
    }

    protected ActionGroup buildDefaultActionGroup(ActionGroup fActionGroup) {

        fActionGroup = super.buildDefaultActionGroup(fActionGroup);

        return fActionGroup;
    }

    protected ActionGroup buildDefaultToolBarActionGroup(ActionGroup fActionGroup) {
        fActionGroup = super.buildDefaultToolBarActionGroup(fActionGroup);

        // The "toPC" lookup must come after the super call, because that call is what fills the
        // group it searches.
        LogoAction action = fActionGroup.findAction("toPC");
        action.setActivated(true);

        return fActionGroup;
    }

    public ActionGroup buildMenuActionGroup(ActionGroup fActionGroup) {
        return super.buildMenuActionGroup(fActionGroup);
    }

    public ActionGroup buildToolBarActionGroup(ActionGroup fActionGroup) {
        return super.buildToolBarActionGroup(fActionGroup);
    }

    /**
     * Keys are classes and values are the MenuInfo objects that build the popup for that class.
     * Every constructor receives fActionOwner cast to Editor, so the owner must be an Editor or
     * this method throws ClassCastException. BlockFigure and UDFBlockFigure share BlockMenuInfo
     * and differ only in the macro flag, which is true for UDFBlockFigure.
     */
    protected Hashtable createDefaultPopupMenuAllocation() {
        Hashtable lPHT = new Hashtable();
        lPHT.put(Object.class, new ObjectMenuInfo((Editor) fActionOwner));
        lPHT.put(LogoDrawingView.class, new DrawingViewMenuInfo((Editor) fActionOwner));
        lPHT.put(BlockFigure.class, new BlockMenuInfo((Editor) fActionOwner, false));
        lPHT.put(UDFBlockFigure.class, new BlockMenuInfo((Editor) fActionOwner, true));
        lPHT.put(LineConnection.class, new ConnectionMenuInfo((Editor) fActionOwner));
        lPHT.put(InputIfcFigure.class, new InputIfcFigureMenuInfo((Editor) fActionOwner));
        lPHT.put(OutputIfcFigure.class, new OutputIfcFigureMenuInfo((Editor) fActionOwner));
        lPHT.put(CutConnectFigure.class, new CutConnectFigureMenuInfo((Editor) fActionOwner));
        lPHT.put(Vector.class, new MultiSelectionMenuInfo((Editor) fActionOwner));
        lPHT.put(TextFigure.class, new CommentMenuInfo((Editor) fActionOwner));
        lPHT.put(SimulationButton.class, new SimulationButtonMenuInfo((Editor) fActionOwner));
        lPHT.put(MDIManager.class, new MDIManagerMenuInfo((Editor) fActionOwner));
        lPHT.put(EditUDFFigure.MiniBlockFigure.class, new MiniBlockMenuInfo((Editor) fActionOwner));
        return lPHT;
    }

    protected ActionGroup getDefaultMenuActionGroup(ActionGroup actionGroup) {
        ActionGroup defaultMenu = super.getDefaultMenuActionGroup(actionGroup);
        return defaultMenu;
    }

    protected void updateNewActionGroup(ActionGroup pActionGroup) {

        Application instance = Application.getInstance();

        Enumeration editorInfos = instance.getEditorInfos().elements();
        // The active tab is read once before the loop, so every EditorInfo is filtered against the
        // same tab.
        Component activeComponent = Application.getInstance().getActiveApplicationSurface().getWindowManager().getActiveTab();

        ActionOwner owner = getActionOwner();

        while (editorInfos.hasMoreElements()) {
            EditorInfo tempEditorInfo = (EditorInfo) editorInfos.nextElement();

            // The cast to LogoComfort is evaluated before the LogoComfortUDF test, so the owner
            // must be a LogoComfort whenever this part runs. Example: with the "Project" tab
            // active and an ordinary, non-start diagram owner, only NetworkProjectEditorInfo
            // entries are added.
            if (activeComponent != null && "Project".equals(activeComponent.getName()) && !((LogoComfort) owner).isStartDiagram() && !(owner instanceof LogoComfortUDF)) {
                // Only NetworkProjectEditorInfos are registered by this menu
                if (!(tempEditorInfo instanceof NetworkProjectEditorInfo)) {
                    continue;
                }
            } else {
                // After negation this is true when there is no active tab, the tab is "Diagrams",
                // the owner is a start diagram or the owner is a LogoComfortUDF. In those cases
                // NetworkProjectEditorInfo entries are dropped. With any other named tab and an
                // ordinary owner, every entry is added.
                if (!(activeComponent != null && !"Diagrams".equals(activeComponent.getName()) && !((LogoComfort) owner).isStartDiagram() && !(owner instanceof LogoComfortUDF))) {
                    if ((tempEditorInfo instanceof NetworkProjectEditorInfo)) {
                        continue;
                    }
                }
            }
            NewNamedEditorAction namedEditorAction = new NewNamedEditorAction();
            // The owner comes from the application's menu manager, not from this manager.
            namedEditorAction.setOwner(instance.getMenuManager().getActionOwner());
            namedEditorAction.setEditorInfo(tempEditorInfo);
            pActionGroup.addAction(namedEditorAction);

        }

    }

    /**
     * The chosen undo/redo group is inserted before the given action. Only where the actions come
     * from differs between the two branches.
     */
    protected void addEditUndoGroup(ActionGroup actionGroup, LogoAction action) {
        if (!Application.getInstance().isProjectModel()) {
            ActionGroup editUndoGroup = getEditUndoGroup();
            addActionsBefor(actionGroup, action, editUndoGroup);
        } else {
            ActionGroup editUndoGroup = getEditProjectUndoGroup();
            addActionsBefor(actionGroup, action, editUndoGroup);
        }
    }

    /**
     * A new group is built on every call from the NetworkProject singleton's net editor factory.
     * It holds that factory's UndoAction followed by its RedoAction.
     */
    private ActionGroup getEditProjectUndoGroup() {
        ActionFactory af = NetworkProject.getInstance().getNetEditor().getActionFactory();
        ActionGroup result = new ActionGroup("menu.edit.undo.group");
        result.setFlatMenu(true);
        result.addAction(af.getAction("UndoAction"));
        result.addAction(af.getAction("RedoAction"));
        return result;
    }
}
