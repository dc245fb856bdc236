package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.AutoCutLinesPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.standard.AdvancedConnectionSplitter;
import DE.allevel.ad.pdraw.standard.ConnectionSplitter;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFrame;

public class AutoCutLinesAction
    extends UndoableAction {
  protected Vector fCuttedConnectionConstraints;

  /**
   * Overwritten from the properties on every run of determinLinesAndSplit.
   */
  protected int fCutLimit = 300;
  protected boolean fCutLongLines;

  protected boolean fCutLinesIntersectingBlocks;

  protected LogoDrawing fLogoDrawing;

  public AutoCutLinesAction() {
    putValue(Action.NAME , "edit.autoCutLines");
    putValue("textKey" , "edit.autoCutLines");
    putValue(Action.SHORT_DESCRIPTION , Language.getStringNoTilde
             ("edit.autoCutLines" ,
              "edit.autoCutLines"));
    disabledContextVector = new Vector();
    disabledContextVector.add("active_panel_controller_id_net_view");
    disabledContextVector.add("active_panel_controller_id_info_window");
    disabledContextVector.add("active_panel_controller_id_tool_palette");
  }

  /**
   * Checks for all lines in drawing <code>logoDrawing</code> if they fulfill
   * the conditions to be splitted.
   * @param logoDrawing LogoDrawing containing the figures with witch to check
   * @param view view this action belongs to
   */
  public void determinLinesAndSplit(LogoDrawing logoDrawing , DrawingView view) {
    // Settings are read again on each run. The defaults are true, true and 300.
    LogoProperties logoProperties = LogoProperties.instance();
    fCutLinesIntersectingBlocks = logoProperties.getBooleanProperty(
        "autoCutLines.cutLinesIntersectingBlocks" , true);
    fCutLongLines = logoProperties.getBooleanProperty(
        "autoCutLines.cutLongLines" , true);
    fCutLimit = logoProperties.getIntProperty("autoCutLines.cutLimit" , 300);

    fCuttedConnectionConstraints = new Vector();

    ConnectionSplitter splitter = new AdvancedConnectionSplitter();

    // Loops over a clone because splitting deletes and inserts figures in the drawing while the
    // loop runs.
    Enumeration figures = ( (Vector) logoDrawing.getFigures().clone()).
        elements();
    Figure figure = null;

    // split every connection that is too long or crosses a block
    while (figures.hasMoreElements()) {
      figure = (Figure) figures.nextElement();
      // Virtual connections are never cut.
      if (figure instanceof VirtualElbowConnection) {
        continue;
      }
      if (figure instanceof FixedElbowConnection) {
        FixedElbowConnection fec = ( (FixedElbowConnection) figure);
        if (!isAlreadySplitted(fec)) {
          // Length is tested before block intersection. Each connection is split at most once per
          // run, and one already split is skipped.
          if (isTooLong(fec)) {
            CuttedConnectionConstraint ccc = splitter.splittConnection(fec ,
                view);
            fCuttedConnectionConstraints.add(ccc);
            // The split is applied to the drawing while preparing. doIt repeats the same delete
            // and insert for every recorded constraint.
            ccc.getDirectConnection().delete();
            ccc.insert(logoDrawing);
          }
          else if (intersectesBlockFigures(logoDrawing, fec)) {
            CuttedConnectionConstraint ccc = splitter.splittConnection(fec ,
                view);
            fCuttedConnectionConstraints.add(ccc);
            ccc.getDirectConnection().delete();
            ccc.insert(logoDrawing);

          }
        }
      }
    }
  }

  /**
   * After all lines, combatible with the parameters, where spittet
   * = all CuttedConnectionConstraints in fCuttedConnectionConstraint,
   * during the preperation of the action,
   * will be visualized
   * @return boolean always true
   */
  public boolean doIt() {
    DrawingView drawingView = getDrawingView();
    drawingView.clearSelection();

    Enumeration e = fCuttedConnectionConstraints.elements();
    CuttedConnectionConstraint ccc = null;
    while (e.hasMoreElements()) {
      ccc = (CuttedConnectionConstraint) e.nextElement();
      ccc.getDirectConnection().delete();
      ccc.insert(drawingView.drawing());
    }

    super.doIt();
    return true;
  }

  /**
   * Checks if <code>fec</code> intersects a block. If an intersection exists,
   * it returns true.
   */
  private boolean intersectesBlockFigures(Drawing drawing ,
                                          FixedElbowConnection fec) {
    if (!fCutLinesIntersectingBlocks) {
      return false;
    }

    FigureEnumeration figures = drawing.figures();
    Figure f = null;
    while (figures.hasMoreElements()) {
      f = figures.nextFigure();
      if (f instanceof BlockFigure) {
        Rectangle blockFigureDisplayBox = (Rectangle) ( (BlockFigure) f).
            getImageFigure().displayBox().clone();
        // Narrows the image box by 3 on each side, then shifts it right by 2. For example, x=10,
        // width=40 becomes x=15, width=34, so the left edge moves in by 5 and the right edge by 1.
        blockFigureDisplayBox.grow( -3 , 0);
        blockFigureDisplayBox.translate(2 , 0);
        if (fec.intersectsRectangle(blockFigureDisplayBox)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Determines if the <code>fec</code> connetion is already cutted.
   */
  private boolean isAlreadySplitted(FixedElbowConnection fec) {
    return ( (FixedElbowConnection) fec).getConstraint().getTopLevelConstraint()
        instanceof CuttedConnectionConstraint;
  }

  /**
   * Checks if <code>fec</code> exceeds the border
   * of the maximum length.
   */
  private boolean isTooLong(FixedElbowConnection fec) {
    if (!fCutLongLines) {
      return false;
    }

    // Straight distance from start point to end point, ignoring the elbow path. A line from (0,0)
    // to (240,180) is exactly 300 long, which is not cut at the default limit.
    boolean tooLong = Math.sqrt(Math.pow( (double) (fec.endPoint().x -
        fec.startPoint().x) , 2.0) +
                                Math.pow( (double) (fec.endPoint().y -
        fec.startPoint().y) , 2.0)) > fCutLimit;
    return tooLong;

  }

  public boolean needsWaitCursor() {
    return false;
  }

  /**
   * Opens a dialog, so the various parameters for the
   * visualisation of the lines, can be set
   * @return boolean false if the dialog was cancelled or no lines are to be cut
   */
  public boolean prepareAction() {
    DrawingView view = getDrawingView();
    fLogoDrawing = (LogoDrawing) getDrawingView().drawing();

    AutoCutLinesPanel autoCutLinesPanel = new AutoCutLinesPanel();
    SplittedDlg dialog = SplittedDlg.create( (JFrame) getOwner().getWindow() ,
                                            autoCutLinesPanel ,
                                            11);
    dialog.show();

    // A result of 2 ends the action without cutting anything. Any other result goes on to the
    // split.
    if (dialog.getControlPanel().getResult() ==
        2) {
      return false; //!SUCCESS
    }

    /*
     * if there are not lines to be cutted -> the action is canceld
     */
    determinLinesAndSplit(fLogoDrawing, view);
    // False when no connection qualified.
    return !fCuttedConnectionConstraints.isEmpty();
  }

  public String toString() {
    return super.toString() + " fCuttedConnectionConstraints: " +
        fCuttedConnectionConstraints;
  }

  /**
   * All connection, that were visualized try the doIt-action, are returned
   * to their original state
   */
  public void undoIt() {
    // Reverses doIt: first removes each cut constraint, then restores its direct connection.
    getDrawingView().clearSelection();

    Enumeration e = fCuttedConnectionConstraints.elements();
    CuttedConnectionConstraint ccc = null;
    while (e.hasMoreElements()) {
      ccc = (CuttedConnectionConstraint) e.nextElement();
      ccc.delete();
      ccc.getDirectConnection().undoDelete();
    }
    super.undoIt();
  }
}
