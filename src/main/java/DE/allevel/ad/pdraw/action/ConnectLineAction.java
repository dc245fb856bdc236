/*
 * Replaces a cut connection with its direct line, with undo. prepareAction takes the first
 * selected figure and, when it belongs to a cut connection, stores the enclosing
 * CuttedConnectionConstraint. doIt deletes that cut form and inserts the direct connection; undoIt
 * swaps them back. Around each swap, the time unit tied to a fixed elbow line's end is read first
 * and applied again afterwards.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.TenMilliSeconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.constraints.CutConnectionFigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionLineConstraint;
import DE.allevel.ad.pdraw.standard.FigureTool;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;

import javax.swing.Action;

public class ConnectLineAction extends UndoableAction {
    /**
     * Set by prepareAction and used by doIt and undoIt, so prepareAction must succeed before
     * either runs.
     */
    protected CuttedConnectionConstraint cuttedConnectionConstraint;
    protected DrawingView view;

    public ConnectLineAction() {
        putValue(Action.NAME, "edit.connectLine");
        putValue("textKey", "edit.connectLine");
        putValue(Action.SMALL_ICON, getPlaceholder());
        putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("edit.connectLine", "edit.connectLine"));

    }

    @Override
    public boolean doIt() {
        // The selection is cleared before the cut figures, which it may hold, are deleted.
        view.clearSelection();
        Object[] userdata = null;
        // Line end info is read only from a fixed elbow connection and before the swap; other
        // connection figures leave userdata null and skip the time unit step.
        if (cuttedConnectionConstraint.getDirectConnection().getFigure() instanceof FixedElbowConnection) {
            userdata = FigureTool.getLineEndInfo((FixedElbowConnection) cuttedConnectionConstraint.getDirectConnection().getFigure());
        }
        cuttedConnectionConstraint.delete();
        cuttedConnectionConstraint.getDirectConnection().insert(view.drawing());
        // The time unit is applied only when the result has three entries (item, time unit, end
        // block) and the middle one is a TenMilliSeconds value.
        if (userdata != null && userdata.length == 3 && userdata[0] != null && userdata[1] instanceof TenMilliSeconds && userdata[2] != null) {
            ParameterItem item = (ParameterItem) userdata[0];
            TimeUnit timeUnit = (TimeUnit) userdata[1];
            Block endBlock = (Block) userdata[2];
            // The item is resolved to its instance for the end block's parameter before the unit
            // is set.
            ParameterBoxManager.getInstance().setItemTimeunit(item.getInstanceForParameter(endBlock.getParameter()), timeUnit);
        }
        super.doIt();
        return true;
    }

    @Override
    public boolean prepareAction() {
        view = ((LogoComfort) getOwner()).view();

        // With nothing selected there is nothing to reconnect, so prepareAction returns false.
        if (view.selectionCount() == 0) {
            return false;
        }
        // get the cut figure from selection vector
        Figure figure = (Figure) view.selection().elementAt(0);
        // A cut line segment and a cut figure both lead through getContainer() to the same
        // enclosing cut connection; any other constraint makes prepareAction return false.
        if (figure.getConstraint() instanceof CuttedConnectionLineConstraint) {
            cuttedConnectionConstraint = (CuttedConnectionConstraint) figure.getConstraint().getContainer();
        } else if (figure.getConstraint() instanceof CutConnectionFigureConstraint) {
            cuttedConnectionConstraint = (CuttedConnectionConstraint) figure.getConstraint().getContainer();
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void undoIt() {
        DrawingView view = ((LogoComfort) getOwner()).view();
        Object[] userdata = null;
        if (cuttedConnectionConstraint.getDirectConnection().getFigure() instanceof FixedElbowConnection) {
            userdata = FigureTool.getLineEndInfo((FixedElbowConnection) cuttedConnectionConstraint.getDirectConnection().getFigure());
        }
        cuttedConnectionConstraint.getDirectConnection().delete();
        // Deleting the direct connection and inserting the cut constraint again reverses the two
        // steps of doIt in the opposite order.
        cuttedConnectionConstraint.insert(view.drawing());
        if (cuttedConnectionConstraint.getDirectConnection().getFigure() instanceof FixedElbowConnection) {
            // For fixed elbow lines, the parameter connection is refreshed once the cut form is
            // back in the drawing.
            FigureTool.updateParameterConnection((FixedElbowConnection) cuttedConnectionConstraint.getDirectConnection().getFigure());
        }
        if (userdata != null && userdata.length == 3 && userdata[0] != null && userdata[1] instanceof TenMilliSeconds && userdata[2] != null) {
            ParameterItem item = (ParameterItem) userdata[0];
            TimeUnit timeUnit = (TimeUnit) userdata[1];
            Block endBlock = (Block) userdata[2];
            ParameterBoxManager.getInstance().setItemTimeunit(item.getInstanceForParameter(endBlock.getParameter()), timeUnit);

        }
        // checkDamage handles the changed area once all undo steps are done.
        view.checkDamage();
    }
}
