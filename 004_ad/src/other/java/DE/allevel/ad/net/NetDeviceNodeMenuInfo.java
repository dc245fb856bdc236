/*
 * Builds the right-click menu for a device node and, on each request, points its device actions at
 * the selected device and enables or disables them. The menu is created once by createDeviceMenu.
 * getPopupMenu then fetches actions from the editor's ActionFactory by the same class names used
 * to fill the menu. It passes them the device that getSelectedDevice finds in the view's selection
 * and sets each action's enabled state. Target device and enabled state are rewritten on every
 * call, so getPopupMenu has to run each time before the menu is shown.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.net.action.AddClientConnectionAction;
import DE.allevel.ad.net.action.AddServerConnectionAction;
import DE.allevel.ad.net.action.DownloadDeviceAction;
import DE.allevel.ad.net.action.ExportDeviceAction;
import DE.allevel.ad.net.action.PasteNetDiagramAction;
import DE.allevel.ad.net.action.UploadDeviceAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.pdraw.action.CutAction;
import DE.allevel.ad.pdraw.action.IOStatusAction;
import DE.allevel.ad.pdraw.app.MenuInfo;

import java.util.Vector;

import javax.swing.JPopupMenu;

public class NetDeviceNodeMenuInfo extends MenuInfo {

	public NetDeviceNodeMenuInfo(Editor editor) {
		super(editor);
	}

	/**
	 * The argument is not used; the device comes from the drawing view's selection instead. For
	 * example, a selected known device with no vacant normal connector enables download, export
	 * and I/O status but disables both add-connection actions.
	 */
	public JPopupMenu getPopupMenu(Object object) {
		if (fPopupMenu == null) {
			fPopupMenu = createDeviceMenu();
		}
		ActionFactory factory = fEditor.getActionFactory();
		CutAction cutAction = (CutAction) factory.getAction(
				"DE.allevel.ad.pdraw.action.CutAction");
		ExportDeviceAction exportDeviceAction = (ExportDeviceAction) factory.getAction(
				"DE.allevel.ad.net.action.ExportDeviceAction");
		UploadDeviceAction uploadDeviceAction = (UploadDeviceAction) factory.getAction(
				"DE.allevel.ad.net.action.UploadDeviceAction");
		DownloadDeviceAction downloadAction =	(DownloadDeviceAction) factory.getAction(
						"DE.allevel.ad.net.action.DownloadDeviceAction");
		AddServerConnectionAction creatServConAction = (AddServerConnectionAction) factory.getAction(
				"DE.allevel.ad.net.action.AddServerConnectionAction");
		AddClientConnectionAction creatClientConAction = (AddClientConnectionAction) factory.getAction(
				"DE.allevel.ad.net.action.AddClientConnectionAction");
		IOStatusAction ioStatusAction = (IOStatusAction) factory.getAction(
				"DE.allevel.ad.pdraw.action.IOStatusAction");
		PasteNetDiagramAction pasteAction = (PasteNetDiagramAction) factory.getAction(
				"DE.allevel.ad.net.action.PasteNetDiagramAction");

		// This is null when no selected figure holds a LogoDevice. It is still handed to every
		// action, so no action keeps the device from an earlier call.
		LogoDevice device = this.getSelectedDevice();
		
		exportDeviceAction.setExportDevice(device);
		uploadDeviceAction.setLogoDevice(device);
		downloadAction.setLogoDevice(device);
		
		creatServConAction.setLogoDevice(device);
		creatClientConAction.setLogoDevice(device);
		DeviceConnector conn = null;
		if (device != null) {
			conn = device.getFirstVacantNormalConnector();
			creatServConAction.setDeviceConnector(conn);
			creatClientConAction.setDeviceConnector(conn);
		}
		
		ioStatusAction.setLogoDevice(device);

		//Aktivitaet Actions
		uploadDeviceAction.setEnabled(NetworkProject.getInstance()
				.isUploadActionToBeEnable(device));
		// An UnknownDevice is a real selection but still disables download, export, I/O status and
		// both connection actions.
		downloadAction.setEnabled(device != null && !(device instanceof UnknownDevice));
		// Because of short-circuit evaluation, prepareTargetView runs only when prepareSourceView
		// returns true.
		pasteAction.setEnabled(pasteAction.prepareSourceView()
				&& pasteAction.prepareTargetView());
		exportDeviceAction.setEnabled(device != null
				&& !(device instanceof UnknownDevice));
		creatServConAction.setEnabled(device != null && !(device instanceof UnknownDevice) && conn != null);
		creatClientConAction.setEnabled(device != null && !(device instanceof UnknownDevice) && conn != null);
		ioStatusAction.setEnabled(device != null && !(device instanceof UnknownDevice));
		// Cut is switched off for every device, whatever is selected.
		cutAction.setEnabled(false);

		return fPopupMenu;

	}

	/**
	 * Returns the first figure, in selection order, that is a DeviceFigure wrapping a LogoDevice.
	 * Other device types are skipped, and null is returned if none match.
	 */
	private LogoDevice getSelectedDevice() {
		DrawingView view = (DrawingView) fEditor.getView();
		Vector selectedFigures = view.selection();
		for (Object sel : selectedFigures) {
			Figure fig = (Figure) sel;
			if (selectedFigures.contains(fig) && fig instanceof DeviceFigure) {
				IEthernetDevice ethernetdevice = ((DeviceFigure)fig).getEthernetDevice();
				if(ethernetdevice instanceof LogoDevice){ 
					return (LogoDevice) ethernetdevice;
				}
			}
		}
		return null;
		
	}

	/**
	 * Sets fPopupMenu directly as well as returning it. Separators split the items into clipboard,
	 * edit, connection, transfer, I/O status and properties groups.
	 */
	private JPopupMenu createDeviceMenu() {
		ActionFactory factory = fEditor.getActionFactory();
		fPopupMenu = new LogoJPopupMenu();
		fPopupMenu.add(factory.getAction("DE.allevel.ad.pdraw.action.CutAction"));
		fPopupMenu.add(factory.getAction("DE.allevel.ad.net.action.CopyDeviceAction"));
		LogoAction pasteAction = factory.getAction("DE.allevel.ad.net.action.PasteNetDiagramAction");
		fPopupMenu.add(pasteAction);
		fPopupMenu.addSeparator();
		fPopupMenu.add(factory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction"));
		fPopupMenu.add(factory.getAction("DE.allevel.ad.net.action.RenameDeviceAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(factory.getAction("DE.allevel.ad.net.action.AddClientConnectionAction"));
		fPopupMenu.add(factory.getAction("DE.allevel.ad.net.action.AddServerConnectionAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(factory.getAction("DE.allevel.ad.net.action.ImportDeviceAction"));
		fPopupMenu.add(factory.getAction("DE.allevel.ad.net.action.ExportDeviceAction"));
		fPopupMenu.add(factory.getAction("DE.allevel.ad.net.action.UploadDeviceAction"));
		fPopupMenu.add(factory.getAction("DE.allevel.ad.net.action.DownloadDeviceAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(factory.getAction("DE.allevel.ad.pdraw.action.IOStatusAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(factory.getAction("DE.allevel.ad.net.action.EditDevicePropertiesAction"));
		return fPopupMenu;
	}

}
