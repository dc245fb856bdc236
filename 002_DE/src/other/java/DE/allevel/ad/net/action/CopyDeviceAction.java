/*
 * Copies the selected device figures to the shared clipboard as a LogoFigureSelection of type
 * "DeviceFigure". The owner must be a NetworkDrawingEditor, whose view supplies the selection.
 * After copying, the project refreshes its enabled actions so that paste can see the new clipboard
 * content.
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
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.pdraw.app.LogoFigureSelection;

import java.util.Vector;

public class CopyDeviceAction extends LogoAction implements FocusUnTransferableAction {

	public CopyDeviceAction() {
		putValue("Name", "CopyDevice");
		putValue("textKey", "palette.project.device.copy");
		putValue("SmallIcon", Global.getIcon("Copy.png"));
	}

	public boolean doIt() {
		FigureSelection selection = getFigureSelection();
		Clipboard clipboard = Clipboard.getClipboard();
		clipboard.setContents(selection);
		NetworkProject.getInstance().enableDisableActions();// refresh to make
															// paste action able
		return true;
	}

	private FigureSelection getFigureSelection() {
		LogoFigureSelection selection = new LogoFigureSelection(
				getSelectedDeviceFigures());
		selection.setType("DeviceFigure");
		return selection;
	}

	/**
	 * Keeps the selection order and takes only DeviceFigures whose device is not an
	 * IUnknownDevice; connection figures and other figures are dropped.
	 */
	private Vector getSelectedDeviceFigures() {
		DrawingView view = ((NetworkDrawingEditor) getOwner()).view();
		Vector fSelection = view.selection();
		Vector result = new Vector(fSelection.size());
		Vector deviceConnectionsVector = new Vector();
		for (Object select : fSelection) {
			Figure figure = (Figure) select;
			if (fSelection.contains(figure) && figure instanceof DeviceFigure) {
				IEthernetDevice device = ((DeviceFigure) figure)
						.getEthernetDevice();
				if (!(device instanceof IUnknownDevice)) {
					result.add(figure);
				}
			}
		}
		result.addAll(deviceConnectionsVector);
		return result;
	}
}
