/*
 * Tailors the FUP menu manager for the UDF editor: toolbar transfer actions are deactivated, UDF
 * figures and the UDF drawing view get their own popup menus, and the edit menu gains a flat UDF
 * parameter group while input-name editing is deactivated.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.pdraw.app.FupMenuManager;

import java.util.Hashtable;

public class UDFMenuManager extends FupMenuManager {
	
	public UDFMenuManager(Editor editor) {
		super(editor);
	}
	
	@Override
	public ActionGroup buildToolBarActionGroup(ActionGroup actionGroup) {
		// The superclass builds the group first; the transfer actions are then deactivated through
		// the owner's action factory, and the passed group is returned.
		super.buildToolBarActionGroup(actionGroup);
		ActionFactory actionFactory = getActionOwner().getActionFactory();		
		actionFactory.getAction("TransferToLogoAction").setActivated(	false);
		actionFactory.getAction("TransferToPcAction").setActivated( 	false);

		return actionGroup;
	}

	protected Hashtable createDefaultPopupMenuAllocation() {
		// Entries are keyed by figure or view class; put replaces any menu the superclass assigned
		// to the same class.
		Hashtable popupMenuAllocation = super.createDefaultPopupMenuAllocation();
	    popupMenuAllocation.put(UDFBoxFigure.class, new DrawingViewUDFMenuInfo((Editor)fActionOwner));
	    popupMenuAllocation.put(LogoDrawingViewUDF.class, new DrawingViewUDFMenuInfo((Editor)fActionOwner));
	    popupMenuAllocation.put(UDFCommentTextFigure.class, new UDFCommentMenuInfo((Editor)fActionOwner));
	    popupMenuAllocation.put(EditUDFFigure.MiniBlockFigure.class, new MiniBlockMenuInfo((Editor)fActionOwner));
		return popupMenuAllocation;
	}

	protected ActionGroup createEditMenuGroup() {
		ActionFactory actionFactory =  getActionOwner().getActionManager().getActionFactory();
		ActionGroup editGroup = super.createEditMenuGroup();
		ActionGroup editUDFGroup = new ActionGroup();
		editUDFGroup.setFlatMenu(true);
		editUDFGroup.addAction(actionFactory.getAction("SetUDFParameterAction"));
		editGroup.addAction(editUDFGroup);
	    actionFactory.getAction("EditInputnamesAction").setActivated(false);;
	
		return editGroup;
	}
}
