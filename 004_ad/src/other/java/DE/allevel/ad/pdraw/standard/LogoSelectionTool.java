/*
 * Picks a sub-tool (the interactor) on each mouse press and passes drag, release and key events on
 * to it until the button is released. A handle under the pointer gets a HandleTracker, a
 * selectable figure gets a DragTracker, and empty space or a UDF box starts an area selection. A
 * connector owner gets the shared connection tool. The chosen interactor is kept in fInteractor
 * from press to release, and mouseUp clears it. The view is frozen on press and unfrozen on
 * release. Double-clicks are routed to actions such as connector negation, and a press on an arrow
 * image figure also runs the hide/show action.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Handle;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.DragTracker;
import CH.ifa.draw.standard.HandleTracker;
import CH.ifa.draw.standard.SelectAreaTracker;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.action.HideShowAction;
import DE.allevel.ad.pdraw.action.NegateConnectorAction;
import DE.allevel.ad.pdraw.figures.ArrowImageFigure;
import DE.allevel.ad.pdraw.figures.BlockConnectorOwner;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.UDFBoxFigure;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class LogoSelectionTool extends LogoAbstractTool implements MouseInteractor
{
    /**
     * Created once with an elbow connection as prototype and reused for every press on a connector
     * owner; mouseMove also forwards to it, so it sees pointer movement even when no press is in
     * progress.
     */
    private BlockConnectionTool fConnectionInteractor = new BlockConnectionTool(new FixedElbowConnection());

    /**
     * Holds the sub-tool for the press in progress and is null between presses; while it is set,
     * mouseDown ignores new presses.
     */
    private Tool fInteractor = null;
    /**
     * Created on the first negation and reused for later ones.
     */
    private IconTextTooltip fNegatedTooltip;

    public void mouseDown(MouseEvent e, int x, int y, DrawingView view)
    {
        // Both double-click handlers return true for any click count of two or more, so the second
        // press of a double-click never starts an interactor and never freezes the view.
        if (handleDoubleClicked(e, view))
            return;
        if (fInteractor != null)
            return;
        view.freezeView();
        // Handles are checked before figures, so pressing a handle that lies over a figure uses
        // the handle rather than dragging the figure.
        Handle handle = view.findHandle(e.getX(), e.getY());
        if (handle != null)
            fInteractor = new HandleTracker(handle);
        else
        {
            // Uses the overridable hit test; the base implementation asks the drawing's
            // findFigure.
            Figure figure = getValidFigure(e.getX(), e.getY(), view);
            if ((figure != null) && figure.isSelectable())
                fInteractor = new DragTracker(figure);
            else
            {
                Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
                // Without Ctrl the old selection is replaced by the area selection; with Ctrl it
                // is extended. Any other figure that is not a connector owner leaves fInteractor
                // null, so the following drag and release do nothing.
                if ((insideFigure == null) || (insideFigure instanceof UDFBoxFigure))
                {
                    if ( ! e.isControlDown() )
                        view.clearSelection();
                    fInteractor = new SelectAreaTracker();
                }
                else
                    if (insideFigure instanceof BlockConnectorOwner)
                        fInteractor = fConnectionInteractor;
            }
        }
        // The new interactor receives this same press so it can record its starting point.
        if (fInteractor != null)
            fInteractor.mouseDown(e, x, y, view);

        // Looked up again after the interactor has been chosen, so an arrow image runs the
        // hide/show action whichever interactor was picked; the clicked arrow is handed to the
        // action before it is invoked.
        Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
        if( insideFigure instanceof ArrowImageFigure)
        {
            ActionManager am = ((Editor)view.editor()).getActionManager();
            HideShowAction hideShowAction = (HideShowAction) am.getActionFactory().getAction("HideShowAction");
            hideShowAction.setArrowImageBeforeClick((ArrowImageFigure)insideFigure);
            am.invokeAction(hideShowAction);
        }
    }

    public void mouseDrag(MouseEvent e, int x, int y, DrawingView view)
    {
        // Runs before the right-button check, so it also runs for right-button drags.
        checkViewport(x, y, view);
        //ignore drags with the right mouse button
        if(SwingUtilities.isRightMouseButton(e)) return;
        if (fInteractor != null)
            fInteractor.mouseDrag(e, x, y, view);
    }

    public void mouseUp(MouseEvent e, int x, int y, DrawingView view)
    {
        view.unfreezeView();
        if (fInteractor != null)
            fInteractor.mouseUp(e, x, y, view);
        // Cleared on every release so that the next press can choose a new interactor.
        fInteractor = null;
        // Runs after the interactor has finished; the base class does nothing here.
        handleRightMouse(e, view);
    }

    public void mouseMove(MouseEvent evt, int x, int y, DrawingView view)
    {
        if (fConnectionInteractor != null)
            fConnectionInteractor.mouseMove(evt, x, y, view);
    }

    public boolean handleDoubleClicked(MouseEvent e, DrawingView view)
    {
        // A comment text figure opens the font action and then still falls through to the checks
        // below, while a mini block figure is consumed without any action.
        if ((e.getClickCount() >= 2))
        {
            Figure figure = getValidFigure(e.getX(), e.getY(), view);

            if( figure instanceof CommentTextFigure)
            {


                Editor editor=((Editor) view.editor());
                LogoAction changeFontAction= editor.getActionFactory().getAction("ChangeFiguresFontAttributesAction");
                editor.getActionManager().invokeAction(changeFontAction);
            }
            else if (figure instanceof EditUDFFigure.MiniBlockFigure)
            {
                return true;
            }

            Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
            if(insideFigure instanceof InputIfcFigure)
            {
                InputIfcFigure inputFigure = (InputIfcFigure) insideFigure;
                // Only negatable connectors are handled here; any other input figure falls through
                // to the base handling.
                if(inputFigure.getBlockConnector().isNegatable())
                {
                    // The input figure is made the only selection while the negate action runs,
                    // and the selection is cleared again afterwards.
                    view.clearSelection();
                    view.addToSelection(inputFigure);
                    LogoDrawingView logoView=(LogoDrawingView)view;
                    Editor editor = logoView.getEditor();
                    NegateConnectorAction negateAction = (NegateConnectorAction) editor.getActionFactory().getAction("NegateConnectorAction");
                    editor.getActionManager().invokeAction(negateAction);
                    // Reads the connector state after the action has run, so the tooltip reports
                    // the new state.
                    showConnectorNegatedTooltip(e, view, inputFigure.getBlockConnector());
                    view.clearSelection();
                    return true;
                }
            }
        }
        return super.handleDoubleClicked(e, view);
    }

    private void showConnectorNegatedTooltip(MouseEvent e, DrawingView view, BlockConnector blockConnector)
    {
        boolean newNegated = blockConnector.isNegated();
        if(fNegatedTooltip == null)
        {
            fNegatedTooltip = new IconTextTooltip();
        }

        String negatedText  = null;
        if(newNegated){
            // The second argument is the text used when the language has no entry for the key.
            negatedText  = Language.getString("global.negated", "negated");
        }else{
            negatedText  = Language.getString("global.notNegated", "not negated");
        }

        fNegatedTooltip.setText(blockConnector.getLocalizedName(false) + " " + negatedText);

        // The press point is converted through the zoom manager into display coordinates, then
        // moved 15 pixels to the right; a display point of (100, 40) places the tooltip at (115,
        // 40).
        Point tooltipLocation = ((LogoDrawingView)view).getZoomManager().convertModelToDisplayCoordinates(e.getPoint());
        fNegatedTooltip.setLocation(new Point (tooltipLocation.x+15,tooltipLocation.y));
        fNegatedTooltip.pack();
        ((JComponent)view).add(fNegatedTooltip);
        ((JComponent)view).repaint();
        fNegatedTooltip.revalidate();
        fNegatedTooltip.setAutoHideTimeout(1000);
        fNegatedTooltip.startAutoHide();
    }

    public void keyDown(KeyEvent evt, int key, DrawingView view)
    {
        Tool interactor = fInteractor;
        int lkey = evt.getKeyCode();

        //on arrow keys start dragging the first selected figure
        if ((((interactor == null) && (lkey == KeyEvent.VK_DOWN)) || lkey == KeyEvent.VK_UP || lkey == KeyEvent.VK_RIGHT || lkey == KeyEvent.VK_LEFT) && (!view.selection().isEmpty()))
        {
            // Arrow keys with a non-empty selection drive a temporary DragTracker on the first
            // selected figure; it is held in a local variable, so fInteractor is not changed.
            Figure anchorFigure = (Figure) view.selection().get(0);
            interactor = new DragTracker(anchorFigure);
        }
        if (interactor != null)
            interactor.keyDown(evt, key, view);
    }

}
