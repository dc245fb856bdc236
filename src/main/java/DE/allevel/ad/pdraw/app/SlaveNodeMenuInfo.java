/*
 * Builds, once in the constructor, the popup menu for a slave node in the project browser and
 * returns that same menu for every call. Unlike the root and package menus, it puts
 * ConfigSlaveAction directly after the "Neu" group with no separator, keeps rename and delete, and
 * ends with switch project and no import entry. Actions are looked up by key in the editor's
 * ActionFactory.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Information ueber das Popup-Menu des Project Browsers (slave knoten)
 */

public class SlaveNodeMenuInfo extends MenuInfo {

	/**
	 * Erzeugt eine neue Info.
	 * 
	 * @param editor
	 *            der Editor.
	 */
	public SlaveNodeMenuInfo(Editor editor) {
		// fEditor and fPopupMenu are inherited, and fEditor is usable only once super(editor) has
		// run.
		super(editor);		
		fPopupMenu = new LogoJPopupMenu();

		ActionFactory actionFactory = fEditor.getActionManager().getActionFactory();
		fPopupMenu.add(getNewActionGroup());//choose options
		// It follows the "Neu" group in the same block, with no separator between them.
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.ConfigSlaveAction"));//Config Slave
		fPopupMenu.addSeparator();		
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.RenameNodeAction"));//RenameNodeAction
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.DeleteNodeAction"));//DeleteNodeAction
		fPopupMenu.addSeparator();
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.RefreshTreeAction"));//RefreshTreeAction
		fPopupMenu.addSeparator();
		fPopupMenu.add(actionFactory.getAction("SwitchProjectAction"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see MenuInfo#getPopupMenu(java.lang.Object)
	 */
	@Override
	public JPopupMenu getPopupMenu(Object object) {
		// The argument is ignored, so every slave node shares one menu.
		return fPopupMenu;
	}

	/**
	 * Liefert die Aktionsgruppe fuer Neu.
	 * 
	 * @return die Aktionsgruppe.
	 */
	private ActionGroup getNewActionGroup() {
		// Builds a new group on each call, with NewAction as default action,
		// NewNetworkProjectAction as its member, the literal label "Neu", the text key file.new
		// and a menu-scaled New.png icon.
		ActionFactory actionFactory = fEditor.getActionManager().getActionFactory();

		ActionGroup newActionGroup = new ActionGroup();
		newActionGroup.setFlatMenu(false);
		newActionGroup.setFlatToolbar(false);
		newActionGroup.setDefaultAction(actionFactory.getAction("DE.allevel.ad.logo.app.action.NewAction"));
		newActionGroup.putValue(Action.NAME, "Neu");
		newActionGroup.putValue("textKey", "file.new");
		newActionGroup.putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().
      				getScaleIcon("New.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
		newActionGroup.addAction(actionFactory.getAction("DE.allevel.ad.logo.app.action.NewNetworkProjectAction")); // NewNetworkProjectAction
		return newActionGroup;
	}
}
