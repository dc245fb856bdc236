/*
 * Mouse and key handling for selecting, dragging and connecting figures in a drawing view.
 * mouseDown picks one interactor: a handle tracker, a drag tracker, an area-select tracker or the
 * shared connection tool. mouseDrag, mouseUp and keyDown forward to that interactor until mouseUp
 * clears it, and while it is set a further mouseDown is ignored. Double-clicks are checked first:
 * comment text triggers the font action, and a negatable input connector is toggled, followed by a
 * short self-hiding tooltip that reports the new state. A click on an arrow image figure also
 * invokes HideShowAction.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Handle;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.DragTracker;
import CH.ifa.draw.standard.HandlesTracker;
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
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class LogoSelectionTool extends LogoAbstractTool implements MouseInteractor {
    /**
     * Interactor for the creation of new connections.
     */
    private BlockConnectionTool fConnectionInteractor = new BlockConnectionTool(new FixedElbowConnection());
    /**
     * The current interactor that is handling the mouse events.
     */
    private Tool                fInteractor           = null;
    /**
     * Created on the first negation and reused for every later one.
     */
    private IconTextTooltip     fNegatedTooltip;

    @Override
    public void mouseDown(MouseEvent e, int x, int y, DrawingView aView) {

        // Double-click handling runs before anything else; when it returns true the click is
        // consumed, so no interactor is chosen and the view is not frozen.
        if (handleDoubleClicked(e, aView)) {
            return;
        }

        if (fInteractor != null) {
            return; // there is already an active interactor
        }

        // The view stays frozen until mouseUp, which unfreezes it whether or not an interactor was
        // chosen.
        aView.freezeView();

        Vector<Handle> v = aView.findHandles(e.getX(), e.getY());

        // Priority order: handles under the point win over figures, and selectable figures win
        // over the area-select and connection cases.
        if (v.size() > 0) {
            // there is a handle at the position
            fInteractor = new HandlesTracker(v);
        } else {
            // check for figure
            Figure figure = getValidFigure(e.getX(), e.getY(), aView);
            if (figure != null && figure.isSelectable()) {
                // there is a Figure at point, allow to drag that figure
                fInteractor = new DragTracker(figure);
            } else {
                figure = aView.drawing().findFigureInside(e.getX(), e.getY());
                // Empty space or a UDF box starts an area selection; holding Ctrl leaves the
                // existing selection in place instead of clearing it first.
                if (figure == null || figure instanceof UDFBoxFigure) {
                    if (!e.isControlDown()) {
                        aView.clearSelection();
                    }
                    fInteractor = new SelectAreaTracker();
                } else if (figure instanceof BlockConnectorOwner) {
                    // A figure found inside the point that owns block connectors starts a new
                    // connection with the shared connection tool.
                    fInteractor = fConnectionInteractor;
                }
            }
        }

        // For any other figure fInteractor stays null, so the following drag and up events only
        // unfreeze the view.
        if (fInteractor != null) {
            fInteractor.mouseDown(e, x, y, aView);
        }

        // If there is an arrow image containing block under the mouse pointer, tell that a hide/show by
        // mouse click has been done.
        Figure clickFigure = aView.drawing().findFigureInside(e.getX(), e.getY());
        // This check runs after the chosen interactor has received mouseDown, whichever interactor
        // it was; the clicked arrow image is handed to the action as the state before the click.
        if (clickFigure instanceof ArrowImageFigure) {
            ActionManager am = ((Editor)aView.editor()).getActionManager();
            HideShowAction action = (HideShowAction)((am.getActionFactory()).getAction("HideShowAction"));
            action.setArrowImageBeforeClick((ArrowImageFigure)clickFigure);
            am.invokeAction(action);
        }
    }

    @Override
    public void mouseDrag(MouseEvent e, int x, int y, DrawingView aView) {
        // The viewport check runs before the right-button test, so right-button drags reach it but
        // never reach the interactor.
        checkViewport(x, y, aView);

        // No action for the right mouse button.
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        if (fInteractor != null) {
            fInteractor.mouseDrag(e, x, y, aView);
        }
    }

    @Override
    public void mouseUp(MouseEvent e, int x, int y, DrawingView aView) {
        aView.unfreezeView();
        if (fInteractor != null) {
            fInteractor.mouseUp(e, x, y, aView);
        }
        // Clearing the interactor ends the gesture, so the next mouseDown can choose a new one.
        fInteractor = null;

        // Right-button handling comes only after the interactor has finished its mouseUp.
        handleRightMouse(e, aView);
    }

    /**
     * Handles mouse moves (if the mouse button is up).
     */
    @Override
    public void mouseMove(MouseEvent evt, int x, int y, DrawingView view) {
        // Hover moves always go to the connection tool, even when no connection is being drawn.
        if (fConnectionInteractor != null) {
            fConnectionInteractor.mouseMove(evt, x, y, view);
        }
    }

    /**
     * Double click: change font of a CommentTextFigure, toggle negation of an input connector.
     */
    @Override
    public boolean handleDoubleClicked(MouseEvent e, DrawingView aView) {
        if (e.getClickCount() >= 2) {
            Figure figure = getValidFigure(e.getX(), e.getY(), aView);

            // After invoking the font action the code falls through, so the connector check and
            // the superclass handling still run.
            if (figure instanceof CommentTextFigure) {
                Editor editor = (Editor)aView.editor();
                LogoAction action = editor.getActionFactory().getAction("ChangeFiguresFontAttributesAction");
                editor.getActionManager().invokeAction(action);
            } else if (figure instanceof EditUDFFigure.MiniBlockFigure) {
                // A mini block figure consumes the double-click with no further handling.
                return true;
            }

            figure = aView.drawing().findFigureInside(e.getX(), e.getY());
            if (figure instanceof InputIfcFigure) {
                InputIfcFigure input = (InputIfcFigure)figure;
                // Only negatable connectors are handled here; the input alone is selected while
                // NegateConnectorAction runs, and the selection is cleared again afterwards.
                if (input.getBlockConnector().isNegatable()) {
                    aView.clearSelection();
                    aView.addToSelection(input);
                    Editor editor = ((LogoDrawingView)aView).getEditor();
                    NegateConnectorAction action = (NegateConnectorAction)editor.getActionFactory().getAction("NegateConnectorAction");
                    editor.getActionManager().invokeAction(action);
                    showConnectorNegatedTooltip(e, aView, input.getBlockConnector());
                    aView.clearSelection();
                    return true;
                }
            }
        }

        return super.handleDoubleClicked(e, aView);
    }

    private void showConnectorNegatedTooltip(MouseEvent e, DrawingView aView, BlockConnector aBlockConnector) {
        // Read after the negate action has run, so this is the connector's state after the toggle.
        boolean newNegated = aBlockConnector.isNegated();

        if (fNegatedTooltip == null) {
            fNegatedTooltip = new IconTextTooltip();
        }

        String negatedText = null;
        if (newNegated) {
            negatedText = Language.getString("global.negated", "negated");
        } else {
            negatedText = Language.getString("global.notNegated", "not negated");
        }
        fNegatedTooltip.setText(aBlockConnector.getLocalizedName(false) + " " + negatedText);
        // The tooltip is a child component of the view, so the event point is converted from model
        // to display coordinates and offset 15 px to the right; a display point (100, 40) places
        // the tooltip at (115, 40).
        Point relPos = ((LogoDrawingView)aView).getZoomManager().convertModelToDisplayCoordinates(e.getPoint());
        fNegatedTooltip.setLocation(new Point(relPos.x + 15, relPos.y));
        // Packing before the tooltip is added gives it its content size, since it is placed as a
        // child component of the view.
        fNegatedTooltip.pack();
        ((JComponent)aView).add(fNegatedTooltip);
        ((JComponent)aView).repaint();
        fNegatedTooltip.revalidate();
        // The tooltip stays visible for 1000 ms, after which the timer removes it from the view.
        fNegatedTooltip.setAutoHideTimeout(1000);
        fNegatedTooltip.startAutoHide();
    }

    @Override
    public void keyDown(KeyEvent evt, int key, DrawingView aView) {
        Tool t = fInteractor;
        int keyCode = evt.getKeyCode();

        // With no gesture in progress, arrow keys go to a temporary DragTracker anchored on the
        // first selected figure; otherwise every key goes to the active interactor.
        if (t == null
                && (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_LEFT)) {

            // With no gesture in progress and an empty selection, the key is ignored.
            if (aView.selection().isEmpty() == false) {
                Figure anchor = (Figure)aView.selection().get(0);
                t = new DragTracker(anchor);
            }
        }

        if (t != null) {
            t.keyDown(evt, key, aView);
        }

    }
}
