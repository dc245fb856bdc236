/*
 * Deletes the selected figures of the network drawing as one undoable step. prepareAction drops
 * figures that must not be deleted from a copy of the view's selection, keeps the result in
 * selectedFigures, and adds one DeleteFigureNetAction child for each distinct top-level constraint
 * of those figures. doIt reads selectedFigures to decide whether to ask the user first, clears the
 * view's selection, and then lets the composite base class run the children. prepareAction must
 * therefore run before doIt, because doIt relies on both selectedFigures and the children.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.FixedElbowConnectionBus;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class DeleteFiguresNetAction extends CompositeUndoableAction {

  private static final long serialVersionUID = -7246562965298386738L;

  /**
   * Filtered selection that prepareAction fills and needShowConfirmDialog reads. It stays null
   * until prepareAction has run, and clone gives each copy an empty Vector of its own.
   */
  protected Vector selectedFigures;

  /**
   * constructor .
   */
  public DeleteFiguresNetAction() {
    putValue(Action.NAME, "DeleteDevice");
    putValue("textKey", "palette.project.device.delete");
    putValue(Action.SMALL_ICON, Global.getIcon("Delete.png"));
    putValue(Action.SHORT_DESCRIPTION, Language.getString("netView.action.delete", "Delete"));
  }

  /**
   * prepareAction .
   * @return boolean
   */
  @Override
  public boolean prepareAction() {
    // The children are cleared first so that repeated preparation does not pile up delete actions
    // left over from earlier selections.
    children.removeAllElements();
    DrawingView view = ((NetworkDrawingEditor) getOwner()).view();
    NetworkDrawing drawing = (NetworkDrawing) view.drawing();
    // prepareSelection works on a copy, so the view's own selection is not changed here.
    selectedFigures = prepareSelection(view.selection());
    List constraintsToDelete = getConstraintsToDelete(selectedFigures, drawing);
    Iterator i = constraintsToDelete.iterator();
    while (i.hasNext()) {
      // One child is created per top-level constraint, not per figure, so figures that share a
      // parent constraint are deleted by a single child.
      DeleteFigureNetAction deleteFigureNetAction = new DeleteFigureNetAction();
      deleteFigureNetAction.setOwner(getOwner());
      deleteFigureNetAction.setConstraint((FigureConstraint) i.next());
      children.add(deleteFigureNetAction);
    }
    return true;
  }

  /**
   * remove the non-deletable figures from the selection.
   * @param originalSelection
   * @return the selection without the non-deletable figures
   */
  @Override
  public Vector prepareSelection(Vector originalSelection) {
    // Removals go into a shallow copy while the loop enumerates the original, so removing a figure
    // does not disturb the enumeration.
    Vector modifiedSelection = (Vector) originalSelection.clone();
    Enumeration e = originalSelection.elements();
    Figure figure = null;
    while (e.hasMoreElements()) {
      figure = (Figure) e.nextElement();
      if (figure instanceof FixedElbowConnectionNet) {
        if (!((FixedElbowConnectionNet) figure).isEditable()) {
          modifiedSelection.remove(figure);
        }
      }
      // A bus connection is kept out of the deletion when the device behind its ethernet port is
      // an IUnknownDevice.
      if (figure instanceof FixedElbowConnectionBus) {
        FixedElbowConnectionBus connection = (FixedElbowConnectionBus) figure;
        IEthernetDevice device = connection.getEthernetPortFigure().getDevice();
        if (device instanceof IUnknownDevice) {
          modifiedSelection.remove(figure);
        }
      }
      // A non-project device figure is kept when any one of its ethernet connections was not
      // created by the user. The loop breaks after the first such connection because a single
      // removal is enough.
      if (figure instanceof NonProjectDeviceFigure) {
        NonProjectDeviceFigure nonProjectDeviceFigure = (NonProjectDeviceFigure) figure;
        NonProjectDevice device = nonProjectDeviceFigure.getEthernetDevice();
        for (Object conn : device.getNetworkConfiguration().getEthernetConnections()) {
          if (((EthernetConnection) conn).isNotCreateByUser()) {
            modifiedSelection.remove(figure);
            break;
          }
        }

      }
    }
    return modifiedSelection;
  }

  /**
   * @return boolean
   */
  private boolean needShowConfirmDialog() {
    // Returns true at the first figure that is an editable net connection, a device figure whose
    // device is neither a NonProjectDevice nor an IUnknownDevice, or a figure of any other type.
    // It returns false otherwise. For example, a selection holding only a DeviceFigure of a
    // NonProjectDevice deletes without a dialog, and so does an empty selection.
    for (Object obj : selectedFigures) {
      if (obj instanceof FixedElbowConnectionNet) {
        FixedElbowConnectionNet conn = (FixedElbowConnectionNet) obj;
        if (conn.isEditable()) {
          return true;
        }
      } else if (obj instanceof DeviceFigure) {
        DeviceFigure deviceFigure = (DeviceFigure) obj;
        if (!(deviceFigure.getEthernetDevice() instanceof NonProjectDevice)
            && !(deviceFigure.getEthernetDevice() instanceof IUnknownDevice)) {
          return true;
        }
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * @return boolean
   */
  @Override
  public boolean doIt() {

    if (needShowConfirmDialog()) {
      String confirmMessage =
          Language.getString("msg.deleteSelection", "Do you really want to delete your selection?");
      int result =
          JOptionPane.showConfirmDialog(null, confirmMessage, ApplicationUtil.getName(),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      // Any answer other than Yes cancels the action, including No and closing the dialog, and
      // nothing is deleted.
      if (result != JOptionPane.YES_OPTION) {
        return false;
      }
    }

    NetworkDrawingEditor networkDrawingEditor = (NetworkDrawingEditor) getOwner();
    // The selection is cleared before the children delete anything.
    networkDrawingEditor.view().clearSelection();

    if (!super.doIt()) {
      return false;
    }
    return true;
  }

  /**
   * collect the constraints that not have parent constraint.
   * @param selectedFigures
   * @param drawing
   * @return List
   */
  public List getConstraintsToDelete(Vector selectedFigures, Drawing drawing) {
    // The capacity of 30 is only a starting size. The contains check keeps each constraint once,
    // in the order it was first met. For example, two figures under the same top-level constraint
    // produce a single entry.
    List constraints = new ArrayList(30);
    Iterator i = selectedFigures.iterator();
    FigureConstraint fc = null;
    while (i.hasNext()) {
      // Each selected figure is expected to have a constraint. A null one would throw a
      // NullPointerException here.
      fc = ((Figure) i.next()).getConstraint().getTopLevelConstraint();
      if (!constraints.contains(fc)) {
        constraints.add(fc);
      }
    }
    return constraints;
  }

  /**
   * clone .
   * @return DeleteFiguresNetAction
   */
  @Override
  public DeleteFiguresNetAction clone() {
    DeleteFiguresNetAction action = (DeleteFiguresNetAction) super.clone();
    // The clone gets a fresh Vector so that it does not share its selection with the original.
    action.selectedFigures = new Vector();
    return action;
  }
}
