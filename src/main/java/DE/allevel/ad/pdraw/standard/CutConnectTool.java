/*
 * Turns a mouse click into one of two undoable editor actions, chosen by the clicked figure. That
 * figure is made the only selection, then the named action is fetched from the editor's
 * ActionManager and invoked. A click on empty space clears the selection, and a click on any other
 * figure changes nothing.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;
import DE.allevel.ad.pdraw.figures.constraints.CutConnectionFigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionLineConstraint;

import java.awt.event.MouseEvent;

/**
 * Tool that cuts and reconnects connections: a click on a connection replaces it by a cut
 * connection (CutLineAction), a click on a part of a cut connection joins it again
 * (ConnectLineAction). Both run as undoable actions on the clicked figure.
 */
public class CutConnectTool extends LogoAbstractTool {

    public CutConnectTool() {
        super();
        fCursorName = "CutConnectToolCursor";
    }

    public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
        // getValidFigure from LogoAbstractTool decides which figure counts as hit; null means
        // none.
        Figure figure = getValidFigure(x, y, view);
        if (figure == null) {
            view.clearSelection();
            return;
        }
        String actionName = null;
        // The parts of a cut connection are tested first: its lines are FixedElbowConnections
        // too.
        if (figure.getConstraint() instanceof CuttedConnectionLineConstraint
                || figure.getConstraint() instanceof CutConnectionFigureConstraint) {
            actionName = "ConnectLineAction";
        } else if (figure instanceof FixedElbowConnection && !(figure instanceof VirtualElbowConnection)) {
            actionName = "CutLineAction";
        }
        if (actionName != null) {
            // The actions work on the first selected figure.
            view.clearSelection();
            view.addToSelection(figure);
            // The view's editor must be an Editor, or this cast throws.
            ActionManager am = ((Editor) view.editor()).getActionManager();
            am.invokeAction(am.getActionFactory().getAction(actionName));
        }
    }
}
