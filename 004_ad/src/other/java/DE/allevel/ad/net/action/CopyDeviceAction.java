/*
 * Copies the device figures selected in the network view to the drawing clipboard. The figures
 * come from the view of the owner, which must be a LogoComfortNet. Only DeviceFigure entries are
 * kept, and those whose device is an UnknownDevice are skipped. They are wrapped in a
 * LogoFigureSelection tagged "DeviceFigure", and the project then refreshes which actions are
 * enabled, so actions that depend on the clipboard can update. doIt returns true even when nothing
 * is copied.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.util.Clipboard;

import DE.allevel.ad.logo.app.action.FocusUnTransferableAction;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.LogoComfortNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.pdraw.app.LogoFigureSelection;

import java.util.Vector;

public class CopyDeviceAction extends LogoAction implements FocusUnTransferableAction {
    public CopyDeviceAction() {
        putValue("Name", "CopyDevice");
        putValue("textKey", "palette.project.device.copy");
        putValue("SmallIcon", Global.getIcon("Copy.png"));
    }

    @Override
    public boolean doIt() {
        FigureSelection selection = getFigureSelection();
        Clipboard.getClipboard().setContents(selection);
        NetworkProject.getInstance().enableDisableActions();
        return true;
    }

    private FigureSelection getFigureSelection() {
        LogoFigureSelection selection = new LogoFigureSelection(getSelectedDeviceFigures());
        // The type tag marks the clipboard content as device figures.
        selection.setType("DeviceFigure");
        return selection;
    }

    private Vector getSelectedDeviceFigures() {
        DrawingView view = ((LogoComfortNet) getOwner()).view();
        Vector fSelection = view.selection();
        // Sized to the whole selection, the largest number of figures it can hold.
        Vector result = new Vector(fSelection.size());
        Vector deviceConnectionsVector = new Vector();

        for (Object select : fSelection) {
            Figure figure = (Figure) select;
            if (fSelection.contains(figure) && figure instanceof DeviceFigure) {
                IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
                if (device instanceof UnknownDevice)
                    continue;
                result.add(figure);
            }
        }
        result.addAll(deviceConnectionsVector);
        return result;
    }
}
