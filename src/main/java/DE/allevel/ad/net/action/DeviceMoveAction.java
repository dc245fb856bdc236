package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkViewUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;

/**
 * Undoable move of the selected device figures. Moves are snapped to a 230 by 175 grid and can
 * push other figures.
 */
public class DeviceMoveAction extends UndoableAction {

  private static final long serialVersionUID = 644303351276810494L;

  private int dx;

  private int dy;

  private DrawingView view;

  private List fFiguresToMove;

  private Figure fAnchorFigure;

  /**
   * constructor .
   */
  public DeviceMoveAction() {
    putValue(Action.SHORT_DESCRIPTION, Language.getString("netView.action.move", "Move"));
  }

  /**
   * getDx .
   * @return int
   */
  public int getDx() {
    return dx;
  }

  /**
   * setDx .
   * @param dx
   */
  public void setDx(int dx) {
    this.dx = dx;
  }

  /**
   * getDy .
   * @return int
   */
  public int getDy() {
    return dy;
  }

  /**
   * setDy .
   * @param dy
   */
  public void setDy(int dy) {
    this.dy = dy;
  }

  /**
   * getView .
   * @return DrawingView
   */
  public DrawingView getView() {
    return view;
  }

  /**
   * setView .
   * @param view
   */
  public void setView(DrawingView view) {
    this.view = view;
  }

  /**
   * getfFiguresToMove .
   * @return List
   */
  public List getfFiguresToMove() {
    return fFiguresToMove;
  }

  /**
   * setfFiguresToMove .
   * @param fFiguresToMove
   */
  public void setfFiguresToMove(List fFiguresToMove) {
    this.fFiguresToMove = fFiguresToMove;
  }

  /**
   * getfAnchorFigure .
   * @return Figure
   */
  public Figure getfAnchorFigure() {
    return fAnchorFigure;
  }

  /**
   * setfAnchorFigure .
   * @param fAnchorFigure
   */
  public void setfAnchorFigure(Figure fAnchorFigure) {
    this.fAnchorFigure = fAnchorFigure;
  }

  /**
   * moveFigures .
   * @param view
   * @param moveVector
   */
  private void moveFigures(DrawingView view, Dimension moveVector) {
    moveFiguresBy(moveVector.width, moveVector.height, view);
  }

  /**
   * moveFiguresBy . snaps the movement to the device grid before moving.
   * @param dx
   * @param dy
   * @param view
   */
  private void moveFiguresBy(int dx, int dy, DrawingView view) {
    // Without an anchor figure nothing moves, either on doIt or on undoIt.
    if (fAnchorFigure == null) {
      return;
    }

    // protect device figures to stick each other
    Dimension moveVector = new Dimension(dx, dy);
    // Whole 230 steps, plus one more if the remainder reaches 150. For example, dx 380 gives 1
    // step with remainder 150, so 2 steps and 460; dx 370 gives 230. Vertically the step is 175
    // with threshold 130.
    int xSteps = moveVector.width / 230;
    xSteps += (moveVector.width - xSteps * 230) / 150;
    dx = xSteps * 230;
    int ySteps = moveVector.height / 175;
    ySteps += (moveVector.height - ySteps * 175) / 130;
    dy = ySteps * 175;
    // Drags below the threshold on both axes do nothing.
    if ((dy == 0) && (dx == 0)) {
      return;
    }

    // Only the horizontal bound is checked. The move is refused if the leftmost device would cross
    // x 0.
    if (checkMoveBounds(dx)) {
      this.dx = 0;
      this.dy = 0;
      return;
    }

    Dimension translation = new Dimension(dx, dy);
    Map<List<? extends Figure>, Dimension> deviceFiguresToMove = new HashMap();
    deviceFiguresToMove.putAll(NetworkViewUtil.getImpactDeviceFigures(view, fFiguresToMove,
        translation));
    // Put last, so an equal list returned as an impacted group takes the dragged translation.
    deviceFiguresToMove.put(fFiguresToMove, translation);

    Set<List<? extends Figure>> figureListSet = deviceFiguresToMove.keySet();
    Iterator<List<? extends Figure>> figureListIterator = figureListSet.iterator();
    while (figureListIterator.hasNext()) {
      List<? extends Figure> figureList = figureListIterator.next();
      Dimension dimension = deviceFiguresToMove.get(figureList);
      for (Figure figure : figureList) {
        figure.getConstraint().move(dimension);
        ((NetworkDrawingView) view).adjustPageProperty(figure);
      }
    }
  }

  /**
   * check the movement, if the left most position of the left most device figure touch the left page
   * border, the movement is forbidden.
   * @param dx
   * @return whether the movement is forbidden
   */
  private boolean checkMoveBounds(int dx) {
    Iterator it = fFiguresToMove.iterator();
    Figure f;
    Rectangle rec = new Rectangle();
    while (it.hasNext()) {
      f = (Figure) it.next();
      if (f instanceof DeviceFigure) {
        // A width of 0 marks the first device. With no device the rectangle stays at 0, so any
        // leftward move is refused.
        if (rec.getWidth() == 0) {
          rec = f.displayBox();
        } else {
          rec.add(f.displayBox());
        }
      }
    }
    return (rec.getMinX() + dx < 0);
  }

  /**
   * doIt .
   * @return boolean
   */
  public boolean doIt() {
    moveFigures(view, new Dimension(dx, dy));
    return super.doIt();
  }

  /**
   * undoIt .
   */
  public void undoIt() {
    // The negated raw delta snaps to exactly the negated step, because integer division truncates
    // toward zero. For example, -380 gives -460.
    moveFigures(view, new Dimension(-dx, -dy));
    super.undoIt();
  }

  /**
   * clone .
   * @return DeviceMoveAction
   */
  public DeviceMoveAction clone() {
    DeviceMoveAction action = (DeviceMoveAction) super.clone();

    // The clone gets its own copy of the figure list. This instance then drops anchor, list and
    // view.
    action.fFiguresToMove = new ArrayList(fFiguresToMove);
    fAnchorFigure = null;
    fFiguresToMove.clear();
    view = null;
    return action;
  }
}
