/*
 * Exports one LOGO device's diagram as a separate document through the application's save-as
 * dialog. setExportDevice must come first, because doIt reads fExportDevice, deep-copies that
 * device's drawing into a new LogoComfort editor, names it after the device and copies the network
 * configuration across with transferEthConns before saving. doIt clears the device afterwards, so
 * each export needs a new setExportDevice call.
 */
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
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.Action;

/**
 * Action Export Device
 */
public class ExportDeviceAction extends LogoAction {

	public ExportDeviceAction() {
		putValue(Action.NAME, "ExportDevice");
		putValue("textKey", "palette.project.device.export");
	}

	private LogoDevice fExportDevice = null;

    public boolean doIt() {
        Application.getInstance().getFileChooser().setDialogTitle(Language.getString("palette.project.device.export","Export"));

        LogoDrawingView oldView = fExportDevice.getDiagramLink();
        LogoDrawing oldDrawing = (LogoDrawing) oldView.drawing();
        LogoDrawing newDrawing = (LogoDrawing) Util.deepCopy((Serializable) oldDrawing);

        LogoComfort newEditor = new LogoComfort();
        LogoDrawingView newView = (LogoDrawingView) newEditor.createEmptyView();

        newDrawing.setFile(new UntitledFile(fExportDevice.getName()));
        newEditor.setDrawing(newDrawing);

        // The configuration comes from the original drawing, not the deep copy; transferEthConns
        // copies it again before attaching it to the new wiring diagram.
        transferEthConns(newDrawing.getWiringDiagram(), oldDrawing.getWiringDiagram().getNetworkInfo());
        // transfer NI/NQ variable config
        newDrawing.getWiringDiagram().transferNiNqNetworkConfig();

        Application.getInstance().saveDocumentAs(newView);

        // Resets the shared file chooser title that was set to the export title before saving.
        Application.getInstance().getFileChooser().setDialogTitle(null);
        fExportDevice = null;
        return true;
    }

	/**
	 * Sets the device to export.
	 * 
	 * @param exportDevice
	 *            the device to export
	 */
	public void setExportDevice(LogoDevice exportDevice) {
		fExportDevice = exportDevice;
	}

	/*
	 * transfer ethernet connection
	 */
    private void transferEthConns(WiringDiagram wiringDiagram, NetworkConfiguration oldNetConfig) {
        // make a deep copy of the original networkII object
        NetworkConfiguration newNetConfig = (NetworkConfiguration) Util.deepCopy((Storable) oldNetConfig);

        // Connections are paired by index; the new list comes from a deep copy of the old one, so
        // index i in both is the same connection. Null entries in the copy are skipped.
        Vector<EthernetConnection> oldEthConns = oldNetConfig.getEthernetConnections();
        Vector<EthernetConnection> newEthConns = newNetConfig.getEthernetConnections();

        EthernetConnection oldCon = null;
        EthernetConnection newCon = null;
        for (int i = 0; i < newEthConns.size(); i++) {
            newCon = newEthConns.get(i);
            if (newCon != null) {
                oldCon = oldEthConns.get(i);
                newCon.setRemoteDevice(oldCon.getRemoteDevice());
                // Clients copy the remote IP, other connections the accepted IP. The remote device
                // reference is cleared afterwards, so the exported configuration points at no
                // device of the original project.
                if (newCon.isClient())
                    newCon.setRemoteIP(oldCon.getRemoteIP());
                else
                    newCon.setAcceptedIP(oldCon.getAcceptedIP());
                // we should trigger the IPAddress recovery by ourself
                newCon.setRemoteDevice(null);
            }
        }
        // Hardware is taken from the original configuration object, not from its copy.
        newNetConfig.setHardware(oldNetConfig.getHardware());
        // assign the whole networkII to the emptyDrawing
        wiringDiagram.setNetworkInfo(newNetConfig);
    }
}
