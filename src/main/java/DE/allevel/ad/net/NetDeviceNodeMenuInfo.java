/*
 * Builds the right-click menu for a device node in the network editor and updates its actions each
 * time the menu is requested. getPopupMenu creates the menu once and keeps it in the inherited
 * fPopupMenu field. On every call it then finds the device of the first selected DeviceFigure and
 * passes that device, or null, to the import, export, connection and I/O status actions. Each
 * action is then enabled or disabled from the device's type and its free connector. The same
 * action objects are fetched from the editor's ActionFactory by class-name string, both when the
 * menu is built and when it is updated.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.action.AddClientConnectionAction;
import DE.allevel.ad.net.action.AddModbusClientConnectionAction;
import DE.allevel.ad.net.action.AddModbusServerConnectionAction;
import DE.allevel.ad.net.action.AddServerConnectionAction;
import DE.allevel.ad.net.action.ExportDeviceAction;
import DE.allevel.ad.net.action.ImportDeviceAction;
import DE.allevel.ad.net.action.PasteNetDiagramAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.pdraw.action.CutAction;
import DE.allevel.ad.pdraw.action.IOStatusAction;
import DE.allevel.ad.pdraw.app.MenuInfo;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * NetDeviceNodeMenuInfo creates and holds menu for node in NetEditor.
 *
 *
 */
public class NetDeviceNodeMenuInfo extends MenuInfo {



    /**
     * Creates new <code>NetDeviceNodeMenuInfo</code>.
     * @param editor <code>Editor</code>
     */
    public NetDeviceNodeMenuInfo(Editor editor) {
        super(editor);
    }

    /**
     * Returns for a node the respective popup menu.
     * @param fig node
     * @return <code>JPopupMenu</code>
     */
    @Override
    public JPopupMenu getPopupMenu(Object fig) {
        if (fPopupMenu == null){
            // The menu is built only on the first request; later calls reuse it and only refresh
            // the state of its actions.
            fPopupMenu = createDeviceMenu();
        }

        ActionFactory af = fEditor.getActionFactory();
        //get the actions directly from the ActionFactory.
        CutAction cutAction = (CutAction) af.getAction("DE.allevel.ad.pdraw.action.CutAction");
        // These casts assume the factory returns these action types for these names; any other
        // registered type would throw ClassCastException here.
        ImportDeviceAction importActiong = (ImportDeviceAction) af.getAction("DE.allevel.ad.net.action.ImportDeviceAction");
        ExportDeviceAction exportAction = (ExportDeviceAction) af.getAction("DE.allevel.ad.net.action.ExportDeviceAction");
        LogoAction downloadAction = af.getAction("DE.allevel.ad.pdraw.action.TransferToLogoAction");
        LogoAction uploadAction = af.getAction("DE.allevel.ad.pdraw.action.TransferToPcAction");
        AddServerConnectionAction creatServConAction = (AddServerConnectionAction)af.getAction("DE.allevel.ad.net.action.AddServerConnectionAction");
        AddClientConnectionAction creatClientConAction = (AddClientConnectionAction)af.getAction("DE.allevel.ad.net.action.AddClientConnectionAction");
        AddModbusServerConnectionAction creatModServConAction = (AddModbusServerConnectionAction)af.getAction("DE.allevel.ad.net.action.AddModbusServerConnectionAction");
        AddModbusClientConnectionAction creatModClientConAction = (AddModbusClientConnectionAction)af.getAction("DE.allevel.ad.net.action.AddModbusClientConnectionAction");
        IOStatusAction ioStatusAction = (IOStatusAction) af.getAction("DE.allevel.ad.pdraw.action.IOStatusAction");
        PasteNetDiagramAction pasteAction = (PasteNetDiagramAction) af.getAction("DE.allevel.ad.net.action.PasteNetDiagramAction");
        LogoDevice ld = null;
        // ld stays null both when nothing device-like is selected and when the selected device is
        // not a LogoDevice, so every action that takes ld is cleared in those cases.
        IEthernetDevice ed = this.getSelectedDeviceFigures();
        if (ed instanceof LogoDevice) {
            ld = (LogoDevice) ed;
        }
        importActiong.setDevice(ld);
        exportAction.setExportDevice(ld);
        creatServConAction.setLogoDevice(ld);
        creatClientConAction.setLogoDevice(ld);
        creatModServConAction.setLogoDevice(ld);
        creatModClientConAction.setLogoDevice(ld);
        DeviceConnector firstNormalConnector = null;
        if (ld != null) {
        	// Only the first vacant normal connector is offered, and it may be null when every
        	// connector is taken. The connection actions below stay disabled in that case.
        	firstNormalConnector = ((DeviceConnector) ld.getFirstVacantNormalConnector());
            creatServConAction.setDeviceConnector(firstNormalConnector);
            creatClientConAction.setDeviceConnector(firstNormalConnector);
            creatModServConAction.setDeviceConnector(firstNormalConnector);
            creatModClientConAction.setDeviceConnector(firstNormalConnector);
        }
        ioStatusAction.setLogoDevice(ld);
        
        // Paste needs both views prepared; && stops early, so prepareTargetView runs only when
        // prepareSourceView returns true.
        pasteAction.setEnabled(pasteAction.prepareSourceView() && pasteAction.prepareTargetView());
        // The instanceof LogoDevice test is false for null, so import is enabled only for a
        // selected LogoDevice that is not an UnknownDevice.
        importActiong.setEnabled(!(ld instanceof UnknownDevice) && ld instanceof LogoDevice);
        exportAction.setEnabled((ld != null) && !(ld instanceof UnknownDevice));
        // enable / disable download etc. if there is an Ethernet device ed
        downloadAction.setEnabled(ed != null &&
                (ed instanceof LogoDevice||ed instanceof LogoTDEDevice ) &&
                !(ed instanceof IUnknownDevice));
        // The decision for upload is left to the NetworkProject singleton, which receives the raw
        // Ethernet device ed rather than ld.
        uploadAction.setEnabled(NetworkProject.getInstance().isUploadActionToBeEnable(ed));
        // Plain server and client connections need a known LOGO device plus a free normal
        // connector. For example, a LogoDevice with every normal connector in use gives a null
        // connector, so both stay disabled.
        creatServConAction.setEnabled(ld != null && !(ld instanceof UnknownDevice) && firstNormalConnector != null);
        creatClientConAction.setEnabled(ld != null && !(ld instanceof UnknownDevice)&& firstNormalConnector != null);
        // Modbus connections are further limited to Logo8Update1Device; the instanceof test
        // already excludes null, so the ld != null check adds nothing.
        creatModServConAction.setEnabled(ld != null && ld instanceof Logo8Update1Device && firstNormalConnector != null);
        creatModClientConAction.setEnabled(ld != null && ld instanceof Logo8Update1Device && firstNormalConnector != null);
        ioStatusAction.setEnabled(ld != null && !(ld instanceof UnknownDevice));
        
        //cut for devices is deactivated atm
        cutAction.setEnabled(false);
        
        return fPopupMenu;
    }

    /**
     * Walks the editor's current selection in order and returns the Ethernet device of the first
     * DeviceFigure found. Non-device figures are skipped. It returns null for an empty selection
     * or one without devices, so with two selected devices only the first is used.
     */
    private IEthernetDevice getSelectedDeviceFigures() {
        // The editor's view is cast to DrawingView, so this assumes the net editor always hosts a
        // drawing view.
        DrawingView dv = (DrawingView) fEditor.getView();
        Vector selectedFigures = dv.selection();
        Figure currentFigure = null;
        for (Iterator iter = selectedFigures.iterator(); iter.hasNext();) {
            currentFigure = (Figure) iter.next();
            if (selectedFigures.contains(currentFigure)) {
                if (currentFigure instanceof DeviceFigure) {
                    return ((DeviceFigure) currentFigure).getEthernetDevice();
                }
            }
        }
        return null;
    }

    /**
     * Creates the popup menu for devices.
     * @return JPopupMenu
     */
    private JPopupMenu createDeviceMenu() {
        final ActionFactory af = fEditor.getActionFactory();
        fPopupMenu = new LogoJPopupMenu();
        fPopupMenu.add(af.getAction("DE.allevel.ad.pdraw.action.CutAction"));
        fPopupMenu.add(af.getAction("DE.allevel.ad.net.action.CopyDeviceAction"));
        LogoAction pasteAction = af.getAction("DE.allevel.ad.net.action.PasteNetDiagramAction");
        fPopupMenu.add(pasteAction);
        fPopupMenu.addSeparator();
        fPopupMenu.add(af.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction"));
        fPopupMenu.add(af.getAction("DE.allevel.ad.net.action.RenameDeviceAction"));
        fPopupMenu.addSeparator();
        // setFlatMenu(false) keeps the group as its own labelled entry, named by the textKey
        // resource key, instead of spreading its actions into the parent menu. Each group holds
        // the plain action and its Modbus variant.
        ActionGroup popupMenuClientConnections = new ActionGroup();
        popupMenuClientConnections.setFlatMenu(false);
        popupMenuClientConnections.putValue("textKey", "palette.project.device.addClientCon");
        popupMenuClientConnections.addAction(af.getAction("DE.allevel.ad.net.action.AddClientConnectionAction"));
        popupMenuClientConnections.addAction(af.getAction("DE.allevel.ad.net.action.AddModbusClientConnectionAction"));
        ActionGroup popupMenuServerConnections = new ActionGroup();
        popupMenuServerConnections.setFlatMenu(false);
        popupMenuServerConnections.putValue("textKey", "palette.project.device.addServCon");
        popupMenuServerConnections.addAction(af.getAction("DE.allevel.ad.net.action.AddServerConnectionAction"));
        popupMenuServerConnections.addAction(af.getAction("DE.allevel.ad.net.action.AddModbusServerConnectionAction"));
        fPopupMenu.add(popupMenuClientConnections);
        fPopupMenu.add(popupMenuServerConnections);
        fPopupMenu.addSeparator();
        fPopupMenu.add(af.getAction("DE.allevel.ad.net.action.ImportDeviceAction"));
        fPopupMenu.add(af.getAction("DE.allevel.ad.net.action.ExportDeviceAction"));
        LogoAction uploadAction = af.getAction("DE.allevel.ad.pdraw.action.TransferToPcAction");
        // The label key and icon are written onto the action object itself, giving the transfer
        // actions device-specific wording in this menu.
        uploadAction.putValue("textKey",
                "palette.project.device.upload");
        uploadAction.putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Placeholder.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
        fPopupMenu.add(uploadAction);
        LogoAction downloadAction = af.getAction("DE.allevel.ad.pdraw.action.TransferToLogoAction");
        downloadAction.putValue("textKey",
                "palette.project.device.download");
        downloadAction.putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Placeholder.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
        fPopupMenu.add(downloadAction);
        fPopupMenu.addSeparator();
        // I/O status is placed in its own group; getPopupMenu enables it only for a known LOGO
        // device.
        fPopupMenu.add(af.getAction("DE.allevel.ad.pdraw.action.IOStatusAction"));
        fPopupMenu.addSeparator();
        fPopupMenu.add(af.getAction("DE.allevel.ad.net.action.EditDevicePropertiesAction"));
        return fPopupMenu;
    }
}
