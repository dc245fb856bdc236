/*
 * Builds and refreshes the right-click menu for a single diagram node in the project tree. The
 * menu is created once and reused. Each call re-enables the actions for the clicked node's file.
 * File actions need the file to exist on disk, and paste needs a diagram file on the clipboard.
 * Drawing actions need an open view of that file and take that view's editor as owner.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.CopyDataType;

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

    @Override
    public JPopupMenu getPopupMenu(Object object) {
        if (fPopupMenu == null) {
            fPopupMenu = createPopupMenu();
        }

        File diagramFile = (File)((SingleDiagramNodeInfo)object).getRealUserObject();
        String FileExtension = ((SingleDiagramNodeInfo)object).getFileExtension();
        // A diagram that has never been saved has no file on disk, so open, copy, delete and
        // rename are disabled for it.
        boolean isFileSaved = diagramFile.exists();

        /* Open action */
        ActionFactory actionFactory = fEditor.getActionFactory();
        OpenNamedDocumentAction openNamedDocumentAction = (OpenNamedDocumentAction)actionFactory
                .getAction("DE.allevel.ad.logo.app.action.OpenNamedDocumentAction");
        openNamedDocumentAction.setDocument(diagramFile);
        openNamedDocumentAction.setEnabled(isFileSaved);

        /* Copy action */
        LogoAction copySingleDiagramAction = actionFactory
                .getAction("DE.allevel.ad.net.action.CopySingleDiagramAction");
        copySingleDiagramAction.setEnabled(isFileSaved);

        /* Paste action */
        LogoAction pasteSingleDiagramAction = actionFactory
                .getAction("DE.allevel.ad.net.action.PasteSingleDiagramAction");
        // Paste depends only on the clipboard holding DIAGRAM_FILE content, not on the clicked
        // node.
        pasteSingleDiagramAction.setEnabled((Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_FILE)) != null);

        /* Delete action */
        LogoAction deleteSingleDiagramAction = actionFactory
                .getAction("DE.allevel.ad.net.action.DeleteSingleDiagramAction");
        deleteSingleDiagramAction.setEnabled(isFileSaved);
        
        /* Rename action */
        LogoAction renameSingleDiagramAction = actionFactory
                .getAction("DE.allevel.ad.net.action.RenameSingleDiagramAction");
        renameSingleDiagramAction.setEnabled(isFileSaved);

        /* Drawing properties action */
        View matchedView = this.getOpenViewOfFile(diagramFile);
        LogoAction editDrawingPropsAction = actionFactory
                .getAction("DE.allevel.ad.pdraw.action.EditDrawingPropertiesAction");
        LogoAction msgGlobalSettingAction = actionFactory.getAction("DE.allevel.ad.pdraw.action.MessageGlobalSettingAction");
        LogoAction networkConfigAction = actionFactory.getAction("DE.allevel.ad.pdraw.action.NetworkConfigureAction");
        editDrawingPropsAction.setEnabled(matchedView != null);
        // Network configuration needs both an open view and hardware reporting "supportNetwork".
        networkConfigAction.setEnabled(matchedView != null && this.isNetworkSupported(matchedView));

        msgGlobalSettingAction.setEnabled(matchedView != null);

        /* Message global settings are not available for .lma diagrams */
        if (FileExtension.equals(".lma")) {
            // This overrides the earlier setting, so the action stays disabled even when the
            // diagram is open.
            msgGlobalSettingAction.setEnabled(false);
        }

        LogoAction cutAction = actionFactory.getAction("DE.allevel.ad.pdraw.action.CutAction");
        ((CutAction)cutAction).setEnabled(false);

        // Owners are updated only when a view is found; with no view these actions were already
        // disabled above.
        if (matchedView != null) {
            msgGlobalSettingAction.setOwner(matchedView.getEditor());
            editDrawingPropsAction.setOwner(matchedView.getEditor());
            networkConfigAction.setOwner(matchedView.getEditor());

            // Assumes the view's editor is a LogoComfort whose drawing is a LogoDrawing; another
            // type throws ClassCastException.
            Hardware hw = ((LogoDrawing)((LogoComfort)matchedView.getEditor()).drawing()).getWiringDiagram().getHardware();
            msgGlobalSettingAction.setActivated(hw.supports("supportAsiaLanguage"));
        }

        return fPopupMenu;
    }
    
    private boolean isNetworkSupported(View view) {
        // Views that are not LogoDrawingView report no network support.
        if (view instanceof LogoDrawingView) {
            LogoDrawing drawing = ((LogoDrawingView)view).drawing();
            return drawing.getWiringDiagram().getHardware().supports("supportNetwork");
        }
        return false;
    }

    /**
     * If the diagram file is opened in a view of the active MDI manager, return that view.
     * If not found, return null.
     */
    private View getOpenViewOfFile(File file) {
    	
        // Paths are compared without regard to case, so "C:\A.lsc" matches "c:\a.lsc", and the
        // first matching view wins. Every view's model must have a non-null file.
        Iterator i = Application.getInstance().getActiveMDIManager().getViews().iterator();
        while (i.hasNext()) {
            View view = (View)i.next();
            if (!file.getPath().equalsIgnoreCase(view.getModel().getFile().getPath())) {
            	continue;
            }
            return view;
        }
        return null;
    }

    /**
     * Lays out the fixed item order: open, cut/copy/paste, delete/rename, network configuration,
     * then message settings and drawing properties. Only the open item gets a text taken from
     * Language.
     */
    private JPopupMenu createPopupMenu() {
        LogoJPopupMenu menu = new LogoJPopupMenu();
        ActionFactory actionFactory = fEditor.getActionFactory();
        JMenuItem openItem = menu.add(actionFactory.getAction("DE.allevel.ad.logo.app.action.OpenNamedDocumentAction"));
        openItem.setText(Language.getString("palette.diagrams.open"));
        menu.addSeparator();
        LogoAction cutAction = actionFactory.getAction("DE.allevel.ad.pdraw.action.CutAction");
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
        // "Drawing properties"
        menu.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.EditDrawingPropertiesAction"));
        return menu;
    }
}
