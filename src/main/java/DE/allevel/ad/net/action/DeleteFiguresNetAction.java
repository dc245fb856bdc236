/*
 * Deletes every figure selected in the network drawing editor as one composite undoable action.
 * prepareAction drops figures that may not or cannot be deleted from the selection and reduces the
 * rest to distinct top-level constraints. It then adds one DeleteFigureNetAction child per
 * constraint. doIt asks for confirmation when the selection contains something the user may care
 * about, clears the view's selection and runs the children through the composite's doIt.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.FixedElbowConnectionBus;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class DeleteFiguresNetAction extends CompositeUndoableAction {

    private static final long serialVersionUID = -7246562965298386738L;

    /**
     * The filtered selection from the last prepareAction; needShowConfirmDialog and isOnlineTest
     * both read it.
     */
    protected Vector selectedFigures;

    public DeleteFiguresNetAction() {

        super();
        putValue("Name", "DeleteDevice");
        putValue("textKey", "palette.project.device.delete");
        putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("Delete.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        putValue("ShortDescription", Language.getString("netView.action.delete", "Delete"));

    }

    @Override
    public boolean prepareAction() {
        // Children from an earlier preparation are dropped, so repeated prepares never stack
        // duplicate deletions.
        children.removeAllElements();

        DrawingView view = ((NetworkDrawingEditor) getOwner()).view();
        NetworkDrawing drawing = (NetworkDrawing) view.drawing();

        this.selectedFigures = prepareSelection(view.selection());
        List constraintsToDelete = getConstraintsToDelete(selectedFigures, drawing);

        // 添加删除每个图形的具体操作
        Iterator i = constraintsToDelete.iterator();
        while (i.hasNext()) {
            DeleteFigureNetAction deleteFigureNetAction = new DeleteFigureNetAction();
            deleteFigureNetAction.setOwner(getOwner());
            deleteFigureNetAction.setConstraint((FigureConstraint) i.next());
            children.add(deleteFigureNetAction);
        }
        // The children are already built, but preparation fails when any selected LogoDevice's
        // diagram is in online test.
        if (isOnlineTest()) {
            return false;
        }
        return true;
    }

    @Override
    public Vector prepareSelection(Vector originalSelection) {
        Vector modifiedSelection = (Vector) originalSelection.clone();
        Figure figure = null;
        for (Enumeration e = originalSelection.elements(); e.hasMoreElements();) {
            figure = ((Figure) e.nextElement());
            if (figure instanceof FixedElbowConnectionNet) {
                // The line's connections are assigned before isEditable is checked, so the
                // editability test sees the current connections.
                EthernetConnectionLineUtil.setConnectionsForConnectionLine((FixedElbowConnectionNet)figure);
                if (!((FixedElbowConnectionNet) figure).isEditable()) {
                    modifiedSelection.remove(figure);
                }
            }
            
            if (figure instanceof FixedElbowConnectionBus) {
                IEthernetDevice device = ((FixedElbowConnectionBus) figure).getEthernetPortFigure().getDevice();
                if(device instanceof IUnknownDevice){
                	modifiedSelection.remove(figure);
                }
            }
            
            if (figure instanceof NonProjectDeviceFigure) {
                NonProjectDevice device = ((NonProjectDeviceFigure) figure).getEthernetDevice();
                for(Object conn: device.getNetworkConfiguration().getEthernetConnections()){
                    if(((EthernetConnection) conn).isNotCreateByUser()){
                        modifiedSelection.remove(figure);
                        break;
                    }
                }
            }
            if (figure instanceof DeviceFigure) {
                IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
                if (device instanceof LogoDevice && !((LogoDevice) device).isDrawingSet()) {
                    // Loading is tried only when no drawing is set yet; a device whose diagram
                    // fails to load is left out of the deletion.
                    if (!((LogoDevice) device).loadDiagram(false)) {
                        modifiedSelection.remove(figure);
                    }
                }
            }
        }
        return modifiedSelection;
    }

    /**
     * Returns true at the first figure that warrants confirmation: an editable network line, a
     * device figure whose device is neither non-project nor unknown, or any other figure type. An
     * empty selection, or one made only of non-editable lines and non-project or unknown device
     * figures, returns false.
     */
    private boolean needShowConfirmDialog() {
        for (Object obj : this.selectedFigures) {
            if (obj instanceof FixedElbowConnectionNet) {
                FixedElbowConnectionNet conn = (FixedElbowConnectionNet) obj;
                if (conn.isEditable()) {
                    return true;
                }
            } else if (obj instanceof DeviceFigure) {
                DeviceFigure deviceFigure = (DeviceFigure) obj;
                if (!(deviceFigure.getEthernetDevice() instanceof NonProjectDevice) && !(deviceFigure.getEthernetDevice() instanceof IUnknownDevice)) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports an error for the first selected LogoDevice whose diagram editor has the online test
     * tool active, and stops there. Figures of other types or devices are skipped.
     */
    private boolean isOnlineTest() {
        boolean result = false;
        for (Object obj : this.selectedFigures) {
            if (!(obj instanceof DeviceFigure)) {
                continue;
            }
            IEthernetDevice device = ((DeviceFigure) obj).getEthernetDevice();
            if (!(device instanceof LogoDevice)) {
                continue;
            }
            Tool tool = ((LogoDevice) device).getDrawingView().editor().tool();
            if (tool instanceof OnlineTestTool) {
                result = true;
                String errMsg = Language.getString("delete.device.failed.onlinetest",
                        "The device % is online test, please stop it firstly", device.getIpAddress());
                new LogoError(Application.getInstance().getWindow(), errMsg).display();
                break;
            }
        }
        return result;
    }

    @Override
    public boolean doIt() {

        if (this.needShowConfirmDialog()) {
            String confirmMessage = Language.getString("msg.deleteSelection", "Do you really want to delete your selection?");
            // Any answer but Yes, including closing the dialog, cancels the whole deletion.
            int rw = JOptionPane.showConfirmDialog(null, confirmMessage, ApplicationUtil.getName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (rw != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        NetworkDrawingEditor networkDrawingEditor = (NetworkDrawingEditor) getOwner();
        // The selection is cleared before the child deletions run, so no figure being removed
        // stays selected in the view.
        networkDrawingEditor.view().clearSelection();
        if (!super.doIt()) {
            return false;
        }
        return true;
    }

    /**
     * Maps each figure to its top-level constraint and keeps the first occurrence of each, using
     * equals through contains. If two selected figures report the same top-level constraint, only
     * one child delete action is created for it. The capacity of 30 only sizes the list's initial
     * storage.
     */
    public List getConstraintsToDelete(Vector selectedFigures, Drawing drawing) {
        List constraints = new ArrayList(30);
        Iterator i = selectedFigures.iterator();
        FigureConstraint fc = null;
        while (i.hasNext()) {
            fc = ((Figure) i.next()).getConstraint().getTopLevelConstraint();
            if (!constraints.contains(fc)) {
                constraints.add(fc);
            }
        }
        return constraints;
    }

    @Override
    public DeleteFiguresNetAction clone() {
        DeleteFiguresNetAction action = (DeleteFiguresNetAction) super.clone();
        // The copy gets its own empty selection vector, so it does not share the selection state
        // of this action.
        action.selectedFigures = new Vector();
        return action;
    }

}
