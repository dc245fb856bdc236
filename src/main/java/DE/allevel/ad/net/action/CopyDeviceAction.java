/*
 * Copies the selected device figures of the network drawing to the drawing framework's clipboard.
 * doIt collects the DeviceFigure entries of the editor view's selection, loading each device's
 * logo diagram and leaving out unknown devices. It wraps them in a LogoFigureSelection typed
 * "DeviceFigure" and stores it on the clipboard. It then refreshes the project's action states so
 * Paste can become enabled. A failed diagram load aborts the whole copy.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.util.Clipboard;

import DE.allevel.ad.logo.app.action.FocusUnTransferableAction;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.pdraw.app.LogoFigureSelection;

import java.util.Iterator;
import java.util.Vector;

public class CopyDeviceAction extends LogoAction implements
		FocusUnTransferableAction {

	/**
	 * Registers the action name, its text key and a toolbar-scaled copy icon.
	 */
	public CopyDeviceAction() {

		putValue("Name", "CopyDevice");
		putValue("textKey", "palette.project.device.copy");
		putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon(
				"Copy.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
	}

	@Override
	public boolean doIt() {

		FigureSelection selection = getFigureSelection();
		if (null == selection) {
			return false;
		}

		Clipboard.getClipboard().setContents(selection);

		// enable the menu "Paste"
		NetworkProject.getInstance().enableDisableActions();
		return true;
	}

	private FigureSelection getFigureSelection() {

		// Get all selected figures
		Vector figures = getSelectedDeviceFigures();
		// Null means a diagram failed to load; an empty selection still yields an empty selection
		// that gets copied.
		if (figures == null) {
			return null;
		}

		// Create Net Selection
		LogoFigureSelection selection = new LogoFigureSelection(figures);

		selection.setType("DeviceFigure");

		return selection;
	}

	private Vector getSelectedDeviceFigures() {
		// The owner must be a NetworkDrawingEditor or the cast throws.
		DrawingView view = ((NetworkDrawingEditor) getOwner()).view();
		Vector fSelection = view.selection();
		Vector result = new Vector(fSelection.size());

		Vector deviceConnectionsVector = new Vector();
		for (Iterator i = fSelection.iterator(); i.hasNext();) {
			Figure figure = (Figure) i.next();
			if (fSelection.contains(figure) && figure instanceof DeviceFigure) {
				IEthernetDevice device = ((DeviceFigure) figure)
						.getEthernetDevice();
				// The diagram load is checked before the unknown-device test, so a failed load on
				// any device figure stops the copy.
				if (!LoadNetworkDiagramUtil.loadLogoDeviceDiagram(device)) {
					return null;
				}
				// no unknown device
				if (device instanceof IUnknownDevice) {
					continue;
				}

				// connectors are not copied
				result.add(figure);
			}
		}
		result.addAll(deviceConnectionsVector);
		return result;
	}
}
