package CH.ifa.draw.figures;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.CreationTool;
import CH.ifa.draw.standard.TextHolder;
import CH.ifa.draw.util.FloatingTextField;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.pdraw.action.DeleteFigureAction;
import DE.allevel.ad.pdraw.action.InsertCommentAction;
import DE.allevel.ad.pdraw.figures.BlockTextFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * A tool to create new or edit existing text figures.
 * A FloatingTextField is used to get the
 * keyboard input.
 *
 */

public class TextTool extends CreationTool {

    private FloatingTextField fTextField;
    private TextHolder fTypingTarget;

    public TextTool(Figure prototype) {
        super(prototype);
    }

    //-- tool interface -----------------------------------------------

    /**
     * Activate the tool. This is called whenever the user
     * selects this tool and the tool is added to
     * a drawing view. The current selection is cleared.
     * @see TextFigure
     */
    public void activate(DrawingView view) {
        super.activate(view);
        view.clearSelection();
    }


    /**
     * Opens a text figure for editing, ending any edit
     * of a different figure first.
     */
    protected void beginEdit(TextHolder figure, DrawingView view) {
        // The field is created on first use and kept for later edits.
        if (fTextField == null) {
            fTextField = new FloatingTextField();
        }
        // A different figure's pending text is committed before the field moves. Reopening the
        // same figure only repositions the field.
        if ((figure != fTypingTarget) && (fTypingTarget != null)) {
            endEdit(view);
        }

        // The container is the display
        fTextField.createOverlay((Container)view, figure.getFont());
        fTextField.setBounds(fieldBounds(figure, view), figure.getText());
        fTypingTarget = figure;     
    }
    
    /**
     * Creates the delete action for the comment figure and runs it.
     */
    protected void createAndInvokeDeleteAction(TextFigure commentFigure, ActionManager activeActionManager) {
        DeleteFigureAction deleteFigureAction =
                (DeleteFigureAction) activeActionManager.getActionFactory().getAction("DeleteFigureAction");

        deleteFigureAction.setConstraint(commentFigure.getConstraint());
        deleteFigureAction.doIt();
    }

    /**
     * Creates the insert comment action for the comment figure and invokes it through the action manager.
     */
    protected void createAndInvokeInsertCommentAction(TextFigure commentFigure, ActionManager activeActionManager) {
        InsertCommentAction insertCommentAction =
                (InsertCommentAction) activeActionManager.getActionFactory().getAction("InsertCommentAction");

        insertCommentAction.setCommentFigure(commentFigure);
        activeActionManager.invokeAction(insertCommentAction);
    }


    /**
     * Deactivates the tool. When the user selects another
     * tool and this one was being used, any open text edits
     * are accepted.
     * @see TextFigure
     */
    public void deactivate(DrawingView view) {
        super.deactivate(view);
        endEdit(view);
    }

    /**
     * Accepts the current edit by setting the text on the
     * text holder, then inserts the comment or deletes it when empty.
     */
    protected void endEdit(DrawingView view) {
        if (fTypingTarget != null) {
            // The field text is written back first, so the emptiness check below sees what was
            // typed.
            fTypingTarget.setText(fTextField.getText());

            ActionManager activeActionManager = ((Editor) view.editor()).getActionManager();

            // An empty comment is deleted, otherwise it is inserted
            String commentText = fTypingTarget.getText();
            // A null or empty text deletes the figure instead of inserting it as a comment.
            // fTypingTarget must be a TextFigure for either cast.
            if (commentText != null && !commentText.equals("")) {
                createAndInvokeInsertCommentAction((TextFigure)fTypingTarget, activeActionManager);
            } else {
                createAndInvokeDeleteAction((TextFigure)fTypingTarget, activeActionManager);
            }

            ((TextFigure)fTypingTarget).updateLocation();
            // Cleared before the overlay ends, so another endEdit call does nothing.
            fTypingTarget = null;
            fTextField.endOverlay();
            view.checkDamage();
        }
    }

    /**
     * Returns the bounds of the text edit field used to get
     * the figures text. The position is the text display box
     * scaled by the current zoom, the size is the preferred
     * size of the field for the text holder's overlay columns.
     */
    private Rectangle fieldBounds(TextHolder figure, DrawingView view) {
        // The zoom is a percentage. At 150 it gives 1.5, so a box at x = 40 puts the field at x =
        // 60. The field size is not scaled.
        double zoomFactor = ((LogoDrawingView)view).getZoomManager().getZoom() / 100.0;
        Rectangle box = figure.textDisplayBox();
        int nChars = figure.overlayColumns();

        Dimension d = fTextField.getPreferredSize(nChars);

        return new Rectangle((int)(box.x * zoomFactor), (int)(box.y * zoomFactor), d.width, d.height);
    }

    /**
     * If the mouse click falls onto a TextFigure, the textfigure will
     * be edited otherwise a new textfigure will be created.
     */
    public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
        TextHolder textHolder = null;

        Figure pressedFigure = view.drawing().findFigureInside(x, y);

        // Block text figures are never edited here, so clicking one acts like clicking empty
        // space.
        if (!(pressedFigure instanceof BlockTextFigure)) {

            if (pressedFigure instanceof TextHolder) {
                textHolder = (TextHolder)pressedFigure;
                if (!textHolder.acceptsTyping()) {
                    textHolder = null;
                }
            }
        }

        if (textHolder != null) {
            beginEdit(textHolder, view);

        } else {
            // A click outside text while editing only ends the edit. A second click creates a new
            // figure.
            if (fTypingTarget != null) {
                endEdit(view);
            } else {
                super.mouseDown(e, x, y, view);
                // The prototype must produce a TextHolder or this cast throws.
                textHolder = (TextHolder)createdFigure();
                beginEdit(textHolder, view);
            }
        }
    }

    /**
     * Left empty so dragging and releasing do nothing in this tool.
     */
    public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
    }

    public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
    }
}
