package DE.allevel.ad.net.action;

import CH.ifa.draw.util.Storable;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.Serializable;
import java.util.Vector;

public class ExportDeviceAction extends LogoAction {
	private LogoDevice fExportDevice = null;

	public ExportDeviceAction() {
		putValue("Name", "ExportDevice");
		putValue("textKey", "palette.project.device.export");
	}

	/**
	 * Exports a copy of the device's drawing into a new document.
	 */
	public boolean doIt() {
		if (!LoadNetworkDiagramUtil.loadDiagram(fExportDevice)) {
			return false;
		}
		Application.getInstance().getFileChooser()
				.setDialogTitle(Language.getString("palette.project.device.export", "Export"));
		LogoDrawing oldDrawing = fExportDevice.getDrawing();
		LogoDrawingView oldDrawingView = fExportDevice.getDrawingView();
		LogoComfort oldEditor = oldDrawingView.getEditor();
		// Deep copy, so edits made for export never touch the open drawing.
		LogoDrawing newDrawing = (LogoDrawing) Util.deepCopy((Serializable) oldDrawing);
		LogoComfort newEditor = new LogoComfort();
		LogoDrawingView newView = (LogoDrawingView) newEditor.createEmptyView();
		newView.setEditor(oldEditor);// set old editor to new drawing view
		newDrawing.setFile(new UntitledFile(fExportDevice.getName()));
		newEditor.setDrawing(newDrawing);// set new drawing to new editor
		// Gives the copy a network configuration rebuilt from the old one before the NiNq
		// conversion runs on it.
		this.transferEthConns(newDrawing.getWiringDiagram(), oldDrawing.getWiringDiagram().getNetworkInfo());
		// convert the network config to NiNq form
		newDrawing.getWiringDiagram().transferNiNqNetworkConfig();
		Application.getInstance().saveDocumentAsFromDeviceExport(newView);

		// The shared file chooser title is reset so later dialogs don't show "Export".
		Application.getInstance().getFileChooser().setDialogTitle(null);// set title back
		// Cleared after each export; setExportDevice must be called again.
		fExportDevice = null;
		return true;
	}

	public void setExportDevice(LogoDevice exportDevice) {
		this.fExportDevice = exportDevice;
	}

	/**
	 * Copies the old network configuration into the given wiring diagram,
	 * carrying over the remote/accepted IPs of the ethernet connections and
	 * the hardware.
	 * 
	 * @param wiringDiagram
	 * @param oldNetConfig
	 */
	private void transferEthConns(WiringDiagram wiringDiagram, NetworkConfiguration oldNetConfig) {
		// Works on a copy of the old configuration; connections are matched by index, so both
		// lists must share order and the old list needs at least as many entries as the new one.
		NetworkConfiguration newNetConfig = (NetworkConfiguration) Util.deepCopy((Storable) oldNetConfig);
		Vector<EthernetConnection> oldEthConns = oldNetConfig.getEthernetConnections();
		Vector<EthernetConnection> newEthConns = newNetConfig.getEthernetConnections();
		EthernetConnection oldCon, newCon = null;
		for (int i = 0; i < newEthConns.size(); i++) {
			newCon = newEthConns.get(i);
			if (newCon != null) {
				oldCon = oldEthConns.get(i);
				newCon.setRemoteDevice(oldCon.getRemoteDevice());
				// Clients keep the remote IP, servers the accepted IP.
				if (newCon.isClient()) {
					newCon.setRemoteIP(oldCon.getRemoteIP());
				} else {// is server
					newCon.setAcceptedIP(oldCon.getAcceptedIP());
				}
				newCon.setRemoteDevice(null);
			}
		}
		// transfer hardware to new net config
		newNetConfig.setHardware(oldNetConfig.getHardware());
		wiringDiagram.setNetworkInfo(newNetConfig);
	}
}
