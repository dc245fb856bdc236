/*
 * Brings each selected figure to the front of the drawing, with undo, in the same way as the
 * send-to-back action. prepareAction snapshots the selection in reversed z-order. doIt records
 * each figure's index before bringToFront moves it, which keeps indicesOfFigures aligned with
 * selectedFigures. undoIt restores those indices in reverse order and then repaints the view.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.ReverseFigureEnumerator;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Enumeration;
import java.util.Vector;

public class MarkedToFrontAction extends UndoableAction {
  /**
   * Written only by prepareAction, so undo acts on the figures that were selected when the action
   * ran, not on the current selection.
   */
  protected Vector selectedFigures = new Vector();

  /**
   * Parallel to selectedFigures: entry i holds the pre-move index of figure i, and the list is
   * rebuilt on every doIt.
   */
  protected Vector indicesOfFigures = new Vector();

  public MarkedToFrontAction() {
    putValue("Name", "Marked to front");
    putValue("textKey", "edit.marktofront");
    putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon(
        "BringToFront.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
    putValue("ShortDescription", Language
        .getStringNoTilde("edit.marktofront", "markedToBack"));
    this.disabledContextVector = new Vector();
    disabledContextVector
        .add("active_panel_controller_id_net_view");
    disabledContextVector
        .add("active_panel_controller_id_info_window");
    disabledContextVector
        .add("active_panel_controller_id_tool_palette");
  }

  public boolean doIt() {
    DrawingView view = ((LogoComfort) getOwner()).view();
    LogoDrawing drawing = (LogoDrawing) view.drawing();
    Figure f = null;
    indicesOfFigures.removeAllElements();

    // 后面的元素不会覆盖前面的元素，所以按和框选时选择的顺序完全相反的顺序压入
    for (Enumeration selectedFiguresEnumeration = selectedFigures
        .elements(); selectedFiguresEnumeration.hasMoreElements();) {
      f = (Figure) selectedFiguresEnumeration.nextElement();
      // Reading the index must come before bringToFront, which reorders the drawing.
      indicesOfFigures.add(new Integer(drawing.getIndexOfFigure(f)));
      drawing.bringToFront(f);
    }

    super.doIt();
    return true;
  }

  public boolean prepareAction() {
    DrawingView view = ((LogoComfort) getOwner()).view();
    // 需要按框选的顺序来处理元素，所以用一个逆转Enumeration
    FigureEnumeration k = new ReverseFigureEnumerator(view.selectionZOrdered());

    selectedFigures.removeAllElements();
    while (k.hasMoreElements()) {
      selectedFigures.add(k.nextElement());
    }

    return true;
  }

  public void undoIt() {
    DrawingView view = ((LogoComfort) getOwner()).view();
    LogoDrawing drawing = (LogoDrawing) view.drawing();
    Figure f = null;

    // Later entries were recorded after earlier figures had already moved, so restoring from the
    // last entry back to the first replays the moves in reverse and returns each figure to its
    // original slot.
    for (int i = selectedFigures.size() - 1; i >= 0; i--) {

      f = (Figure) selectedFigures.elementAt(i);
      drawing.setIndexOfFigure(f, (Integer) indicesOfFigures.elementAt(i));
    }

    // 设置脏
    view.checkDamage();
  }

}
