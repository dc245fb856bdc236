/*
 * Supplies the right-click menu for a single diagram node in the network project tree. The menu is
 * built once; on each request the shared actions are re-enabled and retargeted for the clicked
 * node. Actions are looked up in the editor's ActionFactory by class name, so the menu items and
 * the enable states set here refer to the same action objects. File actions need the diagram file
 * to exist on disk, and drawing-setting actions need an open view of that file.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.OpenNamedDocumentAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.node.SingleDiagramNodeInfo;
import DE.allevel.ad.pdraw.action.CutAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.MenuInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.File;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SingleDiagramMenuInfo extends MenuInfo {

	public SingleDiagramMenuInfo(Editor editor) {
		super(editor);
	}

	/**
	 * object must be a SingleDiagramNodeInfo whose real user object is a File, or the casts throw.
	 */
	public JPopupMenu getPopupMenu(Object object) {
		if (fPopupMenu == null) {
			fPopupMenu = createPopupMenu();
		}
		
		File diagramFile = (File)((SingleDiagramNodeInfo)object).getRealUserObject();
		String FileExtension = ((SingleDiagramNodeInfo)object).getFileExtension();
		// A diagram that has not yet been written to disk disables open, copy, paste, delete and
		// rename.
		boolean isFileSaved = diagramFile.exists();
		
		ActionFactory actionFactory = fEditor.getActionFactory();
		OpenNamedDocumentAction openNamedDocumentAction =
				(OpenNamedDocumentAction)actionFactory.getAction("DE.allevel.ad.logo.app.action.OpenNamedDocumentAction");
		// One open action is shared by all nodes, so it is repointed at this node's file each time
		// the menu is requested.
		openNamedDocumentAction.setDocument(diagramFile);
		openNamedDocumentAction.setEnabled(isFileSaved);

		LogoAction copySingleDiagramAction = actionFactory.getAction("DE.allevel.ad.net.action.CopySingleDiagramAction");
		copySingleDiagramAction.setEnabled(isFileSaved);
		LogoAction pasteSingleDiagramAction = actionFactory.getAction("DE.allevel.ad.net.action.PasteSingleDiagramAction");
		pasteSingleDiagramAction.setEnabled(isFileSaved);
		LogoAction deleteSingleDiagramAction = actionFactory.getAction("DE.allevel.ad.net.action.DeleteSingleDiagramAction");
		deleteSingleDiagramAction.setEnabled(isFileSaved);
		LogoAction renameSingleDiagramAction = actionFactory.getAction("DE.allevel.ad.net.action.RenameSingleDiagramAction");
		renameSingleDiagramAction.setEnabled(isFileSaved);

		// The property, message and network actions stay disabled when no open view shows this
		// file.
		View matchedView = getOpenViewOfFile(diagramFile);
		LogoAction editDrawingPropsAction = actionFactory.getAction("DE.allevel.ad.pdraw.action.EditDrawingPropertiesAction");
		LogoAction msgGlobalSettingAction = actionFactory.getAction("DE.allevel.ad.pdraw.action.MessageGlobalSettingAction");
		LogoAction networkConfigAction = actionFactory.getAction("DE.allevel.ad.pdraw.action.NetworkConfigureAction");
		editDrawingPropsAction.setEnabled(matchedView != null);
		// Network configuration also needs the view's hardware to support "supportNetwork". Views
		// that are not LogoDrawingView count as unsupported.
		networkConfigAction.setEnabled(matchedView != null && isNetworkSupported(matchedView));
		msgGlobalSettingAction.setEnabled(matchedView != null);
		// A ".lma" extension disables message settings even when a view is open. The comparison is
		// case-sensitive.
		if (FileExtension.equals(".lma")) {
			msgGlobalSettingAction.setEnabled(false);
		}
		

		CutAction cutAction =
				(CutAction) actionFactory.getAction("DE.allevel.ad.pdraw.action.CutAction");
		// Cut stays disabled for diagram nodes, both at menu creation and on every request.
		cutAction.setEnabled(false);		

		// The three drawing actions are aimed at the matched view's editor, which must be a
		// LogoComfort for the cast to hold. Message settings is also activated from the hardware's
		// "supportAsiaLanguage" flag.
		if (matchedView != null) {
			msgGlobalSettingAction.setOwner(matchedView.getEditor());
			editDrawingPropsAction.setOwner(matchedView.getEditor());
			networkConfigAction.setOwner(matchedView.getEditor());
	        LogoDrawing drawing = (LogoDrawing) ((LogoComfort) matchedView.getEditor()).drawing();
	        Hardware hw = drawing.getWiringDiagram().getHardware();
			msgGlobalSettingAction.setActivated(hw.supports("supportAsiaLanguage"));
		}
		
		return fPopupMenu;
	}
	
	private boolean isNetworkSupported(View view) {
		if (view instanceof LogoDrawingView) {
			LogoDrawing drawing = ((LogoDrawingView)view).drawing();
			return drawing.getWiringDiagram().getHardware().supports("supportNetwork");
		}
		return false;
	}
	
	/**
	 * Returns the first MDI view whose model file path matches case-insensitively, or null when
	 * none matches. A view whose model has no file would throw here.
	 */
	private View getOpenViewOfFile(File file) {
		Iterator i = Application.getInstance().getMdiManager().getViews().iterator();
		while (i.hasNext()) {
			View view = (View)i.next();
			if (file.getPath().equalsIgnoreCase(view.getModel().getFile().getPath())) {
				return view;
			}
		}
		return null;
	}

	/**
	 * The menu holds open, then cut/copy/paste, delete/rename, network configuration, then message
	 * and drawing settings, with separators between the groups. Enable states are set later in
	 * getPopupMenu.
	 */
	private JPopupMenu createPopupMenu() {
		LogoJPopupMenu menu = new LogoJPopupMenu();
		ActionFactory actionFactory = fEditor.getActionFactory();
		JMenuItem openItem =(JMenuItem) menu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.OpenNamedDocumentAction"));
		openItem.setText(Language.getString("palette.diagrams.open"));
		menu.addSeparator();
		LogoAction cutAction =  actionFactory.getAction("DE.allevel.ad.pdraw.action.CutAction");
		cutAction.setEnabled(false);
		menu.add(cutAction);
		menu.add(actionFactory.getAction("DE.allevel.ad.net.action.CopySingleDiagramAction"));
		menu.add(actionFactory.getAction("DE.allevel.ad.net.action.PasteSingleDiagramAction"));
		menu.addSeparator();
		menu.add(actionFactory.getAction("DE.allevel.ad.net.action.DeleteSingleDiagramAction"));
		menu.add(actionFactory.getAction("DE.allevel.ad.net.action.RenameSingleDiagramAction"));
		menu.addSeparator();
		menu.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.NetworkConfigureAction"));
		menu.addSeparator();
		menu.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.MessageGlobalSettingAction"));
		menu.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.EditDrawingPropertiesAction"));

		return menu;
	}
}
