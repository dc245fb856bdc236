/*
 * Supplies the context menu of the network drawing view. It builds a LogoJPopupMenu from actions
 * that the editor's action factory looks up by class name, keeps it in the inherited fPopupMenu,
 * and builds it again whenever the drawing has figures.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.net.action.ImportDeviceAction;
import DE.allevel.ad.pdraw.app.MenuInfo;

import javax.swing.JPopupMenu;

public class NetworkDrawingViewMenuInfo extends MenuInfo {
	private NetworkDrawingView view;

	public NetworkDrawingViewMenuInfo(Editor editor, NetworkDrawingView view) {
		super(editor);
		this.view = view;
	}
	
	/**
	 * Rebuilds the menu only when the drawing has figures. With an empty drawing, the menu already
	 * held is returned unchanged.
	 */
	public JPopupMenu getPopupMenu(Object object) {
		// While the drawing has figures, every call builds a new menu, so the entries come from
		// the factory's actions as they are at that moment.
		if(view.editor().drawing().getFigures().size()>0){
			fPopupMenu=createViewMenu();
		}		
		return fPopupMenu;
	}
	
	/**
	 * Builds the menu in this order: paste, a separator, import, then upload.
	 */
	private JPopupMenu createViewMenu() {
		ActionFactory actionFactory=fEditor.getActionFactory();
		fPopupMenu=new LogoJPopupMenu();
		LogoAction pasteAction = actionFactory.getAction("DE.allevel.ad.net.action.PasteDeviceAction");
		// Adding an Action creates a menu item bound to it, so the item follows the action's
		// enabled state.
		fPopupMenu.add(pasteAction);	
		fPopupMenu.addSeparator();		
		// The cast throws ClassCastException if the factory returns a different action type for
		// that name.
		ImportDeviceAction importDeviceAction = (ImportDeviceAction)actionFactory
					.getAction(ImportDeviceAction.class.getName());
		fPopupMenu.add(importDeviceAction);			
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.UploadCreateDeviceAction"));
		return fPopupMenu;
	}	

}
