/*
 * Sends each selected figure to the back of the drawing, with undo. prepareAction must run before
 * doIt: it snapshots the current selection, reversed from z-order, into selectedFigures. doIt
 * records each figure's index just before moving it, so indicesOfFigures stays aligned with
 * selectedFigures. undoIt walks both lists from the end and puts each figure back at its recorded
 * index, then repaints.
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

public class MarkedToBackAction extends UndoableAction {
  /**
   * Filled only by prepareAction and reused by doIt and undoIt, so a later change to the selection
   * does not affect undo.
   */
  protected Vector selectedFigures = new Vector();

  /**
   * Entry i is the index that selectedFigures entry i had just before it was moved; the list is
   * cleared at the start of each doIt.
   */
  protected Vector indicesOfFigures = new Vector();

  public MarkedToBackAction() {
    putValue("Name", "Marked to back");
    putValue("textKey", "edit.marktoback");
    putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon(
        "SendToBack.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
    putValue("ShortDescription", Language
        .getStringNoTilde("edit.marktoback", "markedToBack"));
    this.disabledContextVector = new Vector();
    disabledContextVector
        .add("active_panel_controller_id_net_view");
    disabledContextVector
        .add("active_panel_controller_id_info_window");
    disabledContextVector
        .add("active_panel_controller_id_tool_palette");
  }

  public boolean doIt() {

    super.doIt();
    DrawingView view = ((LogoComfort) getOwner()).view();
    LogoDrawing drawing = (LogoDrawing) view.drawing();
    Figure f = null;
    indicesOfFigures.removeAllElements();

    //后面的元素不会覆盖前面的元素，所以按和框选时选择的顺序完全相反的顺序压入
    for (Enumeration selectedFiguresEnumeration = selectedFigures
        .elements(); selectedFiguresEnumeration.hasMoreElements();) {
      f = (Figure) selectedFiguresEnumeration.nextElement();
      // The index is captured before sendToBack, because moving the figure changes it.
      indicesOfFigures.add(new Integer(drawing.getIndexOfFigure(f)));
      drawing.sendToBack(f);
    }

    super.doIt();
    return true;
  }

  public boolean prepareAction() {
    DrawingView view = ((LogoComfort) getOwner()).view();

      // 需要按框选的顺序来处理元素，所以用一个逆转Enumeration
      FigureEnumeration k = new ReverseFigureEnumerator(view
          .selectionZOrdered());

      this.selectedFigures.removeAllElements();
      while (k.hasMoreElements()) {
        selectedFigures.add(k.nextElement());
      }
      return true;
  }

  public void undoIt() {
    DrawingView view = ((LogoComfort) getOwner()).view();
    LogoDrawing drawing = (LogoDrawing) view.drawing();
    Figure f = null;
    // 边集框一定要将索引从大到小处理
    for (int i = selectedFigures.size() - 1; i >= 0; i--) {
      f = (Figure) selectedFigures.elementAt(i);
      drawing.setIndexOfFigure(f, (Integer) indicesOfFigures.elementAt(i));
    }
    // 设置脏
    view.checkDamage();
  }

}
