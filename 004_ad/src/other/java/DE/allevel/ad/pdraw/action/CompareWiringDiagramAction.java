/*
 * Opens a modeless comparison dialog over the open drawing views, passing one view per distinct
 * wiring diagram. doIt copies the views from the MDI manager and keeps the first. It adds each
 * further view only when isContainDuplicatedElements finds no kept view with an equal diagram.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.ComparatorPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Action to compare wiring diagram
 */
public class CompareWiringDiagramAction extends LogoAction {

    private static final long serialVersionUID = 8404350193824025520L;

    public CompareWiringDiagramAction() {
        super();
        putValue(Action.NAME, "compareWd");
        putValue("textKey", "file.compare");
    }

    @Override
    public boolean destroysUndo() {
        // Opening the compare dialog leaves the undo history in place.
        return false;
    }

    @Override
    public boolean doIt() {
        LogoComfort editor = (LogoComfort) getOwner();
        List<LogoDrawingView> views = new ArrayList<LogoDrawingView>(Application.getInstance().getMdiManager().getViews());
        List<LogoDrawingView> cViews = new ArrayList<LogoDrawingView>();
        cViews.add(views.get(0));
        // The first view comes up again in this loop but is skipped, since its diagram equals
        // itself. With views A, B and C, where C's diagram equals A's, the dialog gets A and B.
        for (LogoDrawingView view : views) {
            if (isContainDuplicatedElements(cViews, view)) {
                continue;
            }
            cViews.add(view);
        }
        ComparatorPanel panel = new ComparatorPanel(editor, cViews);
        SplittedDlg dialog = SplittedDlg.create(((LogoComfort) getOwner()).getApplicationSurface().getWindow(), panel,
                40);
        // Not modal, so the editor stays usable while the dialog is open.
        dialog.setModal(false);
        dialog.show();
        return false;
    }

    private boolean isContainDuplicatedElements(List<LogoDrawingView> views, LogoDrawingView cView) {
        for (LogoDrawingView view : views) {
            // Diagrams are compared with equals(), not by identity.
            if (view.drawing().getWiringDiagram().equals(cView.drawing().getWiringDiagram())) {
                return true;
            }
        }
        return false;
    }

}
