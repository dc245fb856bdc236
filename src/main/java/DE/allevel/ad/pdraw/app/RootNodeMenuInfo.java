/*
 * Builds, once in the constructor, the popup menu for the root node of the project browser and
 * returns that same menu for every call. It matches the package node menu except that it has no
 * delete entry: the "Neu" group, rename, refresh, switch project and import, with a separator
 * between each block. Actions are looked up by key in the editor's ActionFactory.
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
 * Information ueber das Popup-Menu des Project Browsers (root knoten)
 */
public class RootNodeMenuInfo extends MenuInfo {
	/**
	 * Erzeugt eine neue Info.
	 * 
	 * @param editor
	 *            der Editor.
	 */
	public RootNodeMenuInfo(Editor editor) {
		// super(editor) must come first because fEditor, an inherited field, is read right after
		// it.
		super(editor);		
		fPopupMenu = new LogoJPopupMenu();

		ActionFactory actionFactory = fEditor.getActionManager()
				.getActionFactory();

		fPopupMenu.add(getNewActionGroup());		
		fPopupMenu.addSeparator();
		
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.RenameNodeAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.RefreshTreeAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(actionFactory.getAction("SwitchProjectAction"));	
		fPopupMenu.addSeparator();
		fPopupMenu.add(actionFactory.getAction("ImportAction"));		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see MenuInfo#getPopupMenu(java.lang.Object)
	 */
	@Override
	public JPopupMenu getPopupMenu(Object object) {
		// The argument is ignored, so the same menu instance is returned every time.
		return fPopupMenu;
	}
	
	/**
	 * Liefert die Aktionsgruppe fuer Neu.
	 * 
	 * @return die Aktionsgruppe.
	 */
	private ActionGroup getNewActionGroup() {
		// Builds a new group on every call: NewAction as default, NewNetworkProjectAction as
		// member, the literal label "Neu" with text key file.new, and the New.png icon scaled for
		// menus.
		ActionFactory actionFactory = fEditor.getActionManager()
				.getActionFactory();
		ActionGroup newActionGroup = new ActionGroup();
		newActionGroup.setFlatMenu(false);
		newActionGroup.setFlatToolbar(false);
		newActionGroup.setDefaultAction(actionFactory
				.getAction("DE.allevel.ad.logo.app.action.NewAction"));
		newActionGroup.putValue(Action.NAME, "Neu");
		newActionGroup.putValue("textKey", "file.new");
		newActionGroup.putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().
		        				getScaleIcon("New.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
		newActionGroup.addAction(actionFactory
				.getAction("DE.allevel.ad.logo.app.action.NewNetworkProjectAction"));
		
		return newActionGroup;
	}
}
