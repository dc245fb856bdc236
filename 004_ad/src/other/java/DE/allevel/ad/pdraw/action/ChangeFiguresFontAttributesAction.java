package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.TextHolder;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.FontAttributesPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.FontAttributesObject;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;

/**
 * This action applies the chosen settings to all selected text figures, even if the selection contains more than one text figure.
 * If the selection does not contain a text figure, this action just stores the chosen font settings as default.
 */
public class ChangeFiguresFontAttributesAction extends CompositeUndoableAction {
    public ChangeFiguresFontAttributesAction() {
        putValue(Action.NAME, "format");
        putValue("textKey", "format.font");
        // The action stays disabled while any of these panel controllers is the active context.
        disabledContextVector = new Vector<String>();
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    /**
     * Posts a wait cursor while the action runs.
     */
    @Override
    public boolean needsWaitCursor() {
        return true;
    }

    /**
     * Opens the dialog and changes all selected text figures individually including undo support.
     */
    @Override
    public boolean prepareAction() {
        // Only the last TextFigure in the selection is kept, and it seeds the dialog's initial
        // values. It stays null when the selection has no text figure.
        Figure f, lastTextFigure = null;
        // Clear the child commands so that running the action again does not keep commands from an
        // earlier run.
        children.removeAllElements();
        LogoDrawingView view = (LogoDrawingView) ((LogoComfort) getOwner()).view();

        Enumeration figs = view.selection().elements();
        while (figs.hasMoreElements()) {
            f = (Figure) figs.nextElement();
            if (f instanceof TextFigure)
                lastTextFigure = f;
        }
        FontAttributesObject newFontAttributes = new FontAttributesObject((TextFigure) lastTextFigure);
        // With no text figure selected, the chosen settings can only become defaults, so that
        // option is preset.
        if (lastTextFigure == null)
            newFontAttributes.setUseAsDefault(true);
        FontAttributesPanel panel = new FontAttributesPanel(newFontAttributes);
        SplittedDlg dialog = SplittedDlg.create(((LogoComfort) getOwner()).getApplicationSurface().getWindow(), panel,
                11);
        dialog.show();
        // A dialog result of 2 ends the action before defaults are stored or any figure is
        // changed.
        if (dialog.getControlPanel().getResult() == 2) {
            return false;
        }

        Hashtable newAttributes = newFontAttributes.getFontAttributes();
        if (newFontAttributes.isUseAsDefault()) {
            newFontAttributes.storeDefaults();
        }
        // When no text figure was selected, only the defaults are stored and nothing is added for
        // undo.
        if (lastTextFigure == null)
            return false;

        ChangeFigureFontAttributesAction cmd = null;
        figs = view.selection().elements();
        while (figs.hasMoreElements()) {
            f = (Figure) figs.nextElement();
            // This loop matches every TextHolder, not only TextFigure. It runs only when the
            // selection held at least one TextFigure.
            if (f instanceof TextHolder) {
                cmd = new ChangeFigureFontAttributesAction();
                cmd.setNewAttributes(newAttributes);
                cmd.setFigure(f);
                cmd.setOwner(fOwner);
                // Each child is prepared before it is added, so it records its figure's current
                // state for undo.
                cmd.prepareAction();
                children.add(cmd);
            }
        }
        return true;
    }
}
