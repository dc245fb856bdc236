/*
 * Builds one move per selected figure so that it lines up with the first figure of the prepared
 * selection that is not a connection; that reference figure itself stays put. prepareAction turns
 * the orientation field into a move vector for each remaining figure and collects
 * MoveFigureActions in the inherited children list before handing over to the superclass.
 * Subclasses choose the orientation in their constructors through setOrientation.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/*****************************************************************************/
/** aligns the origins of all selected figures to the origin of the first    */
/** element. This elemnts won't be moved.                                    */
/**                                                                          */
/*****************************************************************************/
public class AlignAction extends CompositeUndoableAction {
  /*****************************************************************************/
  /** holds the orientation (see below) according to which to be aligned       */
  /*****************************************************************************/
  public final static int LEFTS=0, RIGHTS=1, BOTTOMS=2, TOPS=3, CENTERS=4,
                            MIDDLES=5;
  protected int orientation=LEFTS;

  public AlignAction () {
    disabledContextVector=new Vector();
    disabledContextVector.add("active_panel_controller_id_net_view");
    disabledContextVector.add("active_panel_controller_id_info_window");
    disabledContextVector.add("active_panel_controller_id_tool_palette");
  }
  /*****************************************************************************/
  /** calculates the diffenrences of the origins to the origin of the first    */
  /** element and creates accordingly MoveFigureActions that are stored in the */
  /** CompositeUndoaction                                                      */
  /*****************************************************************************/
  public boolean prepareAction () {
    DrawingView view=((LogoComfort)getOwner()).view();

    // When a UDF is being edited and its edit figure is part of the selection, no alignment moves
    // are computed and the superclass decides alone.
    if (view instanceof LogoDrawingViewUDF
       && view.selection().
       contains(((LogoDrawingUDF) view.drawing()).getEditUDFFigure())
       ) {
    return super.prepareAction();
    }
    // Clears moves from an earlier run so that repeated invocations don't pile up.
    children.removeAllElements();

    Enumeration e=prepareSelection(view.selection()).elements();
    Point anchor=null;
    Rectangle anchorRectangle=null;

    // there is a second while loop in the following code piece due to which
    // the call must be made here.
    while (e.hasMoreElements()) {
      Figure refFigure=(Figure) e.nextElement();

      // Connections are skipped, so they are neither the reference nor moved. The reference comes
      // from the same enumeration the second loop continues, so it is never compared with itself.
      if (!(refFigure instanceof FixedElbowConnection)) {
        anchorRectangle=getRectangle(refFigure);
        anchor=refFigure.getAlignmentAnchor();

        break;
      }
    }

    Figure f=null;
    Dimension v=null;
    MoveFigureAction m=null;

    // If every figure was a connection, the enumeration is already exhausted, so the null anchor
    // values are never used.
    while (e.hasMoreElements()) {
      f=(Figure) e.nextElement();

      if (f instanceof FixedElbowConnection) {
        continue;
      }
      Rectangle r=getRectangle(f);
      Point p=f.getAlignmentAnchor();
      switch (this.orientation) {
        case LEFTS:
          // LEFTS example: anchor x 100 and figure x 140 give the vector (-40, 0).
          v=new Dimension(anchorRectangle.x-r.x, 0);

          break;
        case RIGHTS:
          // RIGHTS compares alignment anchor points, not display boxes, and moves only
          // horizontally.
          v=new Dimension(anchor.x-p.x, 0);

          break;
        case BOTTOMS:
          // BOTTOMS example: anchor y 50 with height 30 (bottom 80) and figure y 60 with height 40
          // (bottom 100) give (0, -20).
          v=new Dimension(0, anchorRectangle.y+anchorRectangle.height-(r.y+r.height));

          break;
        case TOPS:
          v=new Dimension(0, anchorRectangle.y-r.y);

          break;
        case CENTERS:
          // Integer halving rounds the centre of an odd width down, for example width 7 gives an
          // offset of 3.
          v=new Dimension(anchorRectangle.x+anchorRectangle.width/2-(r.x+r.width/2), 0);

          break;
        case MIDDLES:
          v=new Dimension(0,
                          anchorRectangle.y+anchorRectangle.height/2-(r.y+r.height/2));

          break;
      }

      m=new MoveFigureAction(true);
      m.setOwner(getOwner());
      m.setFigure(f);
      m.setMoveVector(v);
      children.add(m);
    }
    return super.prepareAction();
  }

  /**
   * Boxes of blocks holding a VirtualOutputBlock get 6 extra pixels of width. Among the cases,
   * only CENTERS uses the width, so only that alignment feels this.
   */
  private Rectangle getRectangle(Figure f){
    Rectangle r=f.displayBox();

    if(f instanceof BlockFigure && ((BlockFigure)f).getBlock() instanceof VirtualOutputBlock){
      r.width+=6;
    }

    return r;
  }

  /**
   * Expects one of the six constants; prepareAction reads it on its next run.
   */
  public void setOrientation(int o){
    orientation=o;
  }
}
