/*
 * Opens a non-modal comparison window over the views held by the active MDI manager, listing each
 * wiring diagram only once.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.ComparatorPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Action to compare two wiring diagrams.
 */
public class CompareWiringDiagramAction extends LogoAction {
    private static final long serialVersionUID = 8404350193824025520L;

    /**
     * Constructor of CompareWiringDiagramAction.
     */
    public CompareWiringDiagramAction() {
        super();
        putValue(Action.NAME, "compareWd");
        putValue("textKey", "file.compare");
    }

    @Override
    public boolean destroysUndo() {
        return false;
    }

    /**
     * Opens the "Compare Wiring Diagram" window to compare two wiring diagrams.
     */
    @Override
    public boolean doIt() {
        LogoComfort editor;
        ComparatorPanel panel;
        SplittedDlg dialog;
        List<LogoDrawingView> views;
        List<LogoDrawingView> cViews;

        editor = (LogoComfort) getOwner();
        views = new ArrayList<LogoDrawingView>(Application.getInstance().getActiveMDIManager().getViews());

        cViews = new ArrayList<LogoDrawingView>();
        // The first view seeds the list, so the loop skips it and every later view whose wiring
        // diagram equals one already listed; views A, B, A2 with A2 equal to A give A, B.
        cViews.add(views.get(0));
        for (LogoDrawingView view : views) {
            if (!isContainDuplicatedElements(cViews, view)) {
                cViews.add(view);
            }
        }

        panel = new ComparatorPanel(editor, cViews);

        dialog = SplittedDlg.create((((LogoComfort) getOwner()).getApplicationSurface().getWindow()), panel,
                ControlPanel.CLOSE_HELP);
        dialog.setModal(false);
        dialog.show();

        // Because the dialog is non-modal, show returns at once and false is returned while the
        // window stays open.
        return false;
    }

    private boolean isContainDuplicatedElements(List<LogoDrawingView> views, LogoDrawingView cView) {

        for (LogoDrawingView view : views) {
            // Duplicates are judged by equals on the wiring diagrams, not by view identity.
            if (view.drawing().getWiringDiagram().equals(cView.drawing().getWiringDiagram()))
                return true;
        }
        return false;
    }

}
