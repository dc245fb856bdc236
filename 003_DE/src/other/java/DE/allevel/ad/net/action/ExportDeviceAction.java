/*
 * Exports one LOGO! device from the network project as a standalone program file. The caller sets
 * the device with setExportDevice, then doIt loads the device's diagram and deep-copies its
 * drawing into a fresh LogoComfort editor named after the device. It rebuilds the copy's network
 * configuration from the original through transferEthConns and hands the new view to the
 * application's save-as dialog. The device reference is the state shared between the two calls and
 * is cleared after a successful export.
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
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.Serializable;
import java.util.Vector;

/**
 * 
 * export a device to LogoSoft comfort file.
 */

public class ExportDeviceAction extends LogoAction
{

    /**
     * Device to export. It must be set before doIt, which uses it without a null check, and it is
     * reset to null once an export completes.
     */
    private LogoDevice fExportDevice = null;

    public ExportDeviceAction()
    {
        putValue("Name", "ExportDevice"); //$NON-NLS-1$
        putValue("textKey", "palette.project.device.export"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean doIt()
    {

        // Nothing is exported if the device's diagram cannot be loaded, and the device reference
        // then stays set. Otherwise the drawing is deep-copied, so changes made for the export do
        // not touch the open project. The shared file chooser's title is reset to null after the
        // save so later dialogs do not keep the export title.
        if (!LoadNetworkDiagramUtil.loadDiagram(fExportDevice))
        {
            return false;
        }

        Application.getInstance().getFileChooser().setDialogTitle(
                Language.getString("palette.project.device.export", "Export")); //$NON-NLS-1$
        LogoDrawing oldDrawing = fExportDevice.getDrawing();
        LogoDrawing newDrawing = (LogoDrawing) Util.deepCopy((Serializable) oldDrawing);
        LogoComfort newEditor = new LogoComfort();
        LogoDrawingView newView = (LogoDrawingView) newEditor.createEmptyView();
        newDrawing.setFile(new UntitledFile(fExportDevice.getName()));
        newEditor.setDrawing(newDrawing);

        transferEthConns(newDrawing.getWiringDiagram(), oldDrawing
                .getWiringDiagram().getNetworkInfo());
        newDrawing.getWiringDiagram().transferNiNqNetworkConfig();
        Application.getInstance().saveDocumentAsFromDeviceExport(newView);
        Application.getInstance().getFileChooser().setDialogTitle(null);
        fExportDevice = null;
        return true;
    }

    /**
     * @param device the device to export
     */
    public void setExportDevice(LogoDevice device)
    {
        fExportDevice = device;
    }

    /**
     * save network setting, then null the reference to avoid memory leak
     * 
     * @param wiringDiagram
     */
    @SuppressWarnings("unchecked")
    private void transferEthConns(final WiringDiagram wiringDiagram,
            NetworkConfiguration oldNetConfig)
    {
        // Deep-copies the old network configuration and pairs its Ethernet connections with the
        // copy's by index. Connection i in the copy takes its remote IP (client) or accepted IP
        // (otherwise) from connection i in the original. Each copied non-null connection ends with
        // no remote device set, and the hardware is taken from the original before the copy
        // becomes the wiring diagram's network info.
        NetworkConfiguration newNetConfig = (NetworkConfiguration) Util
                .deepCopy((Storable) oldNetConfig);

        Vector<EthernetConnection> oldEthConns = oldNetConfig
                .getEthernetConnections();
        Vector<EthernetConnection> newEthConns = newNetConfig
                .getEthernetConnections();

        EthernetConnection oldCon = null, newCon = null;

        for (int i = 0; i < newEthConns.size(); ++i)
        {
            newCon = newEthConns.get(i);
            if (null != newCon)
            {
                oldCon = oldEthConns.get(i);
                newCon.setRemoteDevice(oldCon.getRemoteDevice());

                if (newCon.isClient())
                {
                    newCon.setRemoteIP(oldCon.getRemoteIP());
                }
                else
                {
                    newCon.setAcceptedIP(oldCon.getAcceptedIP());
                }
                newCon.setRemoteDevice(null);
            }
        }

        newNetConfig.setHardware(oldNetConfig.getHardware());
        wiringDiagram.setNetworkInfo(newNetConfig);

    }

}
