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
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * A tool to create new or edit existing text figures.
 *
 * @see TextFigure
 * @see FloatingTextField
 */
public class TextTool extends CreationTool {

  private FloatingTextField  fTextField;
  private TextHolder         fTypingTarget;


  public TextTool(Figure prototype) {
    super(prototype);
  }

  /**
   * Ensure that there is no current selection
   */
  public void activate(DrawingView view) {
    super.activate(view);
    view.clearSelection();
  }

  protected void beginEdit(TextHolder figure, DrawingView view) {
    if (fTextField == null) {
      fTextField = new FloatingTextField();
    }
    // Clicking a different text figure commits the pending edit first, so its text is not lost
    // when the overlay moves.
    if ((figure != fTypingTarget) && (fTypingTarget != null)) {
      endEdit(view);
    }
    // The view is cast to an AWT Container, so every view used with this tool must be one.
    fTextField.createOverlay((Container)(view), figure.getFont());
    fTextField.setBounds(fieldBounds(figure, view), figure.getText());
    fTypingTarget = figure;
  }

  /**
   * Creates an insert comment action for the given comment figure and
   * invokes it.
   */
  protected void createAndInvokeInsertCommentAction(TextFigure commentFigure, ActionManager actionMgr) {
     InsertCommentAction insertComment = (InsertCommentAction) actionMgr.getActionFactory().getAction("InsertCommentAction");
     insertComment.setCommentFigure(commentFigure);
     actionMgr.invokeAction(insertComment);
  }

  /**
   * Creates a delete figure action for the given comment figure and
   * invokes it.
   */
  protected void createAndInvokeDeleteAction(TextFigure commentFigure, ActionManager actionMgr) {
    DeleteFigureAction deleteAction = (DeleteFigureAction) actionMgr.getActionFactory().getAction("DeleteFigureAction");
    deleteAction.setConstraint(commentFigure.getConstraint());
    actionMgr.invokeAction(deleteAction);
  }

  public void deactivate(DrawingView view) {
    super.deactivate(view);
    endEdit(view);
  }

  protected void endEdit(DrawingView view) {
 
    if (fTypingTarget != null) {
      fTypingTarget.setText(fTextField.getText());
      
      // The view's editor must be an Editor, or this cast fails.
      ActionManager actionMgr = ((Editor)view.editor()).getActionManager();
      
      String comment = fTypingTarget.getText();
      
      /*
       * In order to decide that the user is dealing with a deletion of a comment or not.
       * If this is not a deletion of a comment then create a InsertComment Action else 
       * create a delete action.
       */
      if (comment != null && !comment.equals("")) {
        // The target is cast to TextFigure, so only TextFigure targets can finish an edit.
        createAndInvokeInsertCommentAction((TextFigure)fTypingTarget,actionMgr);
      } else {
        createAndInvokeDeleteAction((TextFigure)fTypingTarget,actionMgr);
      }
  
      ((TextFigure)fTypingTarget).updateLocation();
      // Clearing the target first makes a repeated endEdit, for example from deactivate, do
      // nothing.
      fTypingTarget = null;
      fTextField.endOverlay();
      view.checkDamage();
    }
  }

  private Rectangle fieldBounds(TextHolder figure, DrawingView view) {
    Rectangle box = figure.textDisplayBox();
    Dimension d;
    int nChars;
    // The zoom is a percentage. At 150 the factor is 1.5, so a box at x=40 places the field at 60.
    // Width and height come from the preferred size and are not scaled.
    double zoomFactor = ((LogoDrawingView)view).getZoomManager().getZoom()/100.0;

    nChars = figure.overlayColumns();

    d = fTextField.getPreferredSize(nChars);
    return new Rectangle((int)(box.x * zoomFactor), (int)(box.y * zoomFactor), d.width, d.height);
  }


  public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
    TextHolder target = null;
    Figure pressedFigure = view.drawing().findFigureInside(x, y);

    //we handle just TextHolders
    if (pressedFigure instanceof TextHolder) {
      target = (TextHolder) pressedFigure;

      if (!target.acceptsTyping()) {
        // A figure that refuses typing is treated like empty space.
        target = null;    //disable in-place text editing
      }
    }

    //was there a TextHolder?
    if (target != null) {
      beginEdit(target, view);
    }
    else {
      //was there really no text target or was it still something else? 
      if (fTypingTarget != null) {
        endEdit(view);
      }
      else {
        super.mouseDown(e, x, y, view);
        // The prototype must be a TextHolder, or this cast fails.
        target = (TextHolder) createdFigure();
        beginEdit(target, view);
      }
    }
  }


  /**
   * Release and drag are ignored, so text figures cannot be sized by dragging.
   */
  public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
  }

  public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
  }
}
