/*
 * Builds the menus, toolbar and popup menus for the diagram editor. Most build methods defer to
 * the common manager. This class adds a popup menu per figure type and a "New" submenu filtered by
 * the active tab. It also turns the "toPC" toolbar action on, and sources undo and redo from the
 * network editor in project mode.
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
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.simulation.SimulationButton;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.MiniBlockMenuInfo;
import DE.allevel.ad.udf.UDFBlockFigure;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DiagramEditorMenuManager extends CommonEditorMenuManager
{
    
    static public final String FILE_PROPERTY_GROUP = "filePropertyGroup";
    
    public DiagramEditorMenuManager(Editor editor)
    {
        super(editor);
    }
    
    
	@Override
	protected ActionGroup buildDefaultActionGroup(ActionGroup baseActionGroup) {
		
		return super.buildDefaultActionGroup(baseActionGroup);
		
	}

	@Override
	protected ActionGroup buildDefaultToolBarActionGroup(
			ActionGroup actionGroup) {
		actionGroup = super.buildDefaultToolBarActionGroup(actionGroup);
		// The default toolbar group must contain an action named "toPC", since its result is used
		// without a null check.
		LogoAction action = actionGroup.findAction("toPC");
		action.setActivated(true);
		return actionGroup;
	}


	@Override
	public ActionGroup buildMenuActionGroup(ActionGroup actionGroup)
	{
	    
		return super.buildMenuActionGroup(actionGroup);

	}


	@Override
	public ActionGroup buildToolBarActionGroup(ActionGroup actionGroup)
	{
	    return super.buildToolBarActionGroup(actionGroup);
	}
    
	@Override
	protected Hashtable createDefaultPopupMenuAllocation()
	{
	    // Popup menus are looked up by the class of the clicked object. Vector stands for a
	    // multi-selection and Object is the catch-all entry.
	    Hashtable popupMenuAllocation = new Hashtable();

	    
	    popupMenuAllocation.put(Object.class, (new ObjectMenuInfo(((Editor) fActionOwner))));
	    popupMenuAllocation.put(LogoDrawingView.class, new DrawingViewMenuInfo(((Editor) fActionOwner)));

	    popupMenuAllocation.put(BlockFigure.class, (new BlockMenuInfo(((Editor) fActionOwner), false)));
	    
	    // UDF figures share the block menu class with plain blocks; the true flag is what sets
	    // their menu apart.
	    popupMenuAllocation.put(UDFBlockFigure.class, new BlockMenuInfo(((Editor) fActionOwner), true));
	    
	    popupMenuAllocation.put(LineConnection.class, (new ConnectionMenuInfo(((Editor) fActionOwner))));
	    
	    popupMenuAllocation.put(InputIfcFigure.class, (new InputIfcFigureMenuInfo(((Editor) fActionOwner))));
	    
	    popupMenuAllocation.put(OutputIfcFigure.class, (new OutputIfcFigureMenuInfo(((Editor) fActionOwner))));

	    popupMenuAllocation.put(CutConnectFigure.class, (new CutConnectFigureMenuInfo(((Editor) fActionOwner))));
	    
	    popupMenuAllocation.put(Vector.class,  new MultiSelectionMenuInfo(((Editor) fActionOwner)));
	    
	    popupMenuAllocation.put(TextFigure.class,  new CommentMenuInfo(((Editor) fActionOwner)));
	    
	    popupMenuAllocation.put(SimulationButton.class,  new SimulationButtonMenuInfo(((Editor) fActionOwner)));
	    
	    popupMenuAllocation.put(MDIManager.class, new MDIManagerMenuInfo(((Editor) fActionOwner)));
	    
	    // The mini-block figures of the UDF editor get their own menu.
	    popupMenuAllocation.put(EditUDFFigure.MiniBlockFigure.class, new MiniBlockMenuInfo(((Editor) fActionOwner)));
	 
	    return popupMenuAllocation;
	}

	
	@Override
	protected ActionGroup getDefaultMenuActionGroup(ActionGroup actionGroup)
	{
	    return super.getDefaultMenuActionGroup(actionGroup);
	}
	
	@Override
	protected void updateNewActionGroup(ActionGroup newActionGroup) 
	{
	    Application application = Application.getInstance();
	    Enumeration editorInfos = application.getEditorInfos().elements();
	    Component activeTab = Application.getInstance().getWindowManager().getActiveTab();
	    
	    @SuppressWarnings("rawtypes")
        ActionOwner owner = this.getActionOwner();
	    
		// Each editor info that passes the filter becomes one entry in the "New" group, in the
		// order the application lists them.
		while (editorInfos.hasMoreElements())
		{
			EditorInfo editorInfo = (EditorInfo) editorInfos.nextElement();
			
			// With the "Project" tab active and an owner that is not a start diagram, only
			// NetworkProjectEditorInfo entries are offered. In every other case, all
			// AbstractNetProjectEditorInfo entries are dropped. From the "Diagrams" tab, for
			// example, LSC81ProjectEditorInfo is skipped.
			if (activeTab != null && "Project".equals(activeTab.getName())
		            && !((LogoComfort)owner).isStartDiagram())
			{
			    if (!(editorInfo instanceof NetworkProjectEditorInfo))
			    {
			        continue;
			    }
			}
			else {
			    if (editorInfo instanceof AbstractNetProjectEditorInfo)
                {
                    continue;
                }
			}
			
			
			NewNamedEditorAction nnea = new NewNamedEditorAction();
			// The new-editor action is owned by the application menu manager's owner, not by this
			// editor.
			nnea.setOwner(application.getMenuManager().getActionOwner());
			nnea.setEditorInfo(editorInfo);
			newActionGroup.addAction(nnea);
		}
		
	}
	
	@Override
	protected void addEditUndoGroup(ActionGroup actionGroup, LogoAction undoAction)
	{
        // Outside project mode the common undo group is used. In project mode the group is built
        // from the network editor's actions.
        if (!Application.getInstance().isProjectModel())
        {
            ActionGroup undoGroup = getEditUndoGroup();
            this.addActionsBefor(actionGroup, undoAction, undoGroup);
        }
        else {
            ActionGroup undoGroup = this.getEditProjectUndoGroup();
            addActionsBefor(actionGroup, undoAction, undoGroup);
        }
	}
	
	/**
	 * A new group is built on each call, holding the network editor's undo and redo actions as a
	 * flat menu.
	 */
	private ActionGroup getEditProjectUndoGroup()
	{
	    NetworkDrawingEditor nde = NetworkProject.getInstance().getNetworkDrawingEditor();
	    ActionFactory actionFactory = nde.getActionFactory();
	    ActionGroup editUndoGroup = new ActionGroup("menu.edit.undo.group");
	    editUndoGroup.setFlatMenu(true);
        editUndoGroup.addAction(actionFactory.getAction("UndoAction"));
        editUndoGroup.addAction(actionFactory.getAction("RedoAction"));
        return editUndoGroup;
	}
	

}
