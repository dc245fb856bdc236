/*
 * Builds and updates the right-click menu for devices on the network canvas. The menu is created
 * once and cached. On every request, getPopupMenu fetches actions from the editor's ActionFactory
 * by class name. It gives them the device taken from the view's selection and that device's first
 * vacant normal connector, then enables, disables or hides entries according to the device type.
 * Values set on the actions stay on them until the next request. The two download menu items are
 * kept in fields so that only one of them is visible at a time.
 */
package DE.allevel.ad.net;

import static DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU;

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
import DE.allevel.ad.net.action.DeleteFiguresNetAction;
import DE.allevel.ad.net.action.DownloadDeviceAction;
import DE.allevel.ad.net.action.DownloadTDEDeviceAction;
import DE.allevel.ad.net.action.ExportDeviceAction;
import DE.allevel.ad.net.action.ImportDeviceAction;
import DE.allevel.ad.net.action.RenameDeviceAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.pdraw.action.CutAction;
import DE.allevel.ad.pdraw.action.IOStatusAction;
import DE.allevel.ad.pdraw.app.MenuInfo;

import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DeviceMenuInfo extends MenuInfo{
	/**
	 * Assigned in createDeviceMenu; getPopupMenu toggles its visibility, so the menu must already
	 * have been built.
	 */
	private JMenuItem jmiDownloadDevice;
	private JMenuItem jmiDownloadTDEDevice;
	
	public DeviceMenuInfo(Editor aEditor) {
		super(aEditor);
	}

	// @see DE.allevel.ad.pdraw.app.MenuInfo#getPopupMenu(java.lang.Object)
	@Override
	public JPopupMenu getPopupMenu(Object object) {
		// Devices outside the project get no menu at all; the null return happens before the menu
		// is built or any action is touched.
		if (object instanceof DeviceFigure) {
			DeviceFigure df = (DeviceFigure) object;
			if (df.getEthernetDevice() instanceof NonProjectDevice) {
				return null;
			}
		}
		
		// Built lazily on the first request and reused; the rest of the method only reconfigures
		// it.
		if (fPopupMenu == null) {
			fPopupMenu = createDeviceMenu();
		}
		ActionFactory actionFactory = fEditor.getActionFactory();
		// Each lookup key is a fully qualified class name, and each cast assumes the factory
		// returns an instance of that class.
		CutAction cutAction = (CutAction) actionFactory.getAction("DE.allevel.ad.pdraw.action.CutAction"); 
		
		ImportDeviceAction importActiong = (ImportDeviceAction) actionFactory.getAction("DE.allevel.ad.net.action.ImportDeviceAction");
		ExportDeviceAction exportAction = (ExportDeviceAction) actionFactory.getAction("DE.allevel.ad.net.action.ExportDeviceAction");
		DownloadDeviceAction downloadAction = (DownloadDeviceAction) actionFactory.getAction("DE.allevel.ad.net.action.DownloadDeviceAction");
		DownloadTDEDeviceAction downloadTDEAction = (DownloadTDEDeviceAction) actionFactory.getAction("DE.allevel.ad.net.action.DownloadTDEDeviceAction");
		LogoAction uploadAction = actionFactory.getAction("DE.allevel.ad.pdraw.action.TransferToPcAction");
		AddServerConnectionAction creatServConAction = (AddServerConnectionAction) actionFactory.getAction("DE.allevel.ad.net.action.AddServerConnectionAction");
		AddClientConnectionAction creatClientConAction = (AddClientConnectionAction) actionFactory.getAction("DE.allevel.ad.net.action.AddClientConnectionAction");
		AddModbusServerConnectionAction creatModServConAction = (AddModbusServerConnectionAction) actionFactory.getAction("DE.allevel.ad.net.action.AddModbusServerConnectionAction");
		AddModbusClientConnectionAction creatModClientConAction = (AddModbusClientConnectionAction) actionFactory.getAction("DE.allevel.ad.net.action.AddModbusClientConnectionAction");
		IOStatusAction ioStatusAction = (IOStatusAction)actionFactory.getAction("DE.allevel.ad.pdraw.action.IOStatusAction");
		
		if (object instanceof DeviceFigure) {
			RenameDeviceAction renameDevAction = (RenameDeviceAction) actionFactory.getAction("DE.allevel.ad.net.action.RenameDeviceAction"); 
			DeleteFiguresNetAction deleteFigAction = (DeleteFiguresNetAction) actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");
			
			// Copy, delete and rename are disabled for PC and unknown devices; these three are
			// adjusted only when the menu opens on a DeviceFigure, otherwise they keep their last
			// state.
			boolean enableState = !(((DeviceFigure)object).getEthernetDevice() instanceof PCDevice) && !(((DeviceFigure)object).getEthernetDevice() instanceof IUnknownDevice);
						
			actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction").setEnabled(enableState);			
			deleteFigAction.setEnabled(enableState);
			renameDevAction.setEnabled(enableState);
		}
		// The device comes from the view's selection rather than from the clicked object; anything
		// that is not a LogoDevice becomes null for the actions below.
		IEthernetDevice selectedDevice = getSelectedDeviceFigures();
		LogoDevice device = (selectedDevice instanceof LogoDevice) ? (LogoDevice) selectedDevice : null;
		importActiong.setDevice(device);
		exportAction.setExportDevice(device);
		creatServConAction.setLogoDevice(device);
		creatClientConAction.setLogoDevice(device);
		creatModServConAction.setLogoDevice(device);
		creatModClientConAction.setLogoDevice(device);
		
		DeviceConnector connector = null;
		// When device is null, the connection actions keep the connector from an earlier call;
		// they are disabled further down in that case.
		if (device != null) {
			connector = device.getFirstVacantNormalConnector();
			creatServConAction.setDeviceConnector(connector);
			creatClientConAction.setDeviceConnector(connector);
			creatModServConAction.setDeviceConnector(connector);
			creatModClientConAction.setDeviceConnector(connector);
		}
		ioStatusAction.setLogoDevice(device);
		
		
		exportAction.setEnabled((device != null) && !(device instanceof UnknownDevice));

		// instanceof LogoDevice already excludes null, so import requires a known LOGO device.
		importActiong.setEnabled(!(device instanceof UnknownDevice) && (device instanceof LogoDevice));
		
		//Download is only available for known LOGO devices
		downloadAction.setEnabled((selectedDevice != null) && (selectedDevice instanceof LogoDevice) && !(selectedDevice instanceof IUnknownDevice));
		if(downloadAction.isEnabled())
			downloadAction.setLogoDevice((LogoDevice)selectedDevice);
		//For TDE devices show the TDE download instead of the normal one
		downloadTDEAction.setEnabled((selectedDevice != null) && (selectedDevice instanceof LogoTDEDevice) && !(selectedDevice instanceof IUnknownDevice));
		// Example: for a LogoTDEDevice, the TDE action gets the device, the normal action's device
		// is cleared and only the TDE menu item is shown; for any other selection, the TDE item is
		// hidden and its device cleared.
		if(downloadTDEAction.isEnabled()){
			downloadTDEAction.setLogoDevice((LogoTDEDevice)selectedDevice);
			downloadAction.setLogoDevice(null);	
			
			jmiDownloadDevice.setVisible(false);
			jmiDownloadTDEDevice.setVisible(true);
		}else{
			downloadTDEAction.setLogoDevice(null);
			
			jmiDownloadDevice.setVisible(true);
			jmiDownloadTDEDevice.setVisible(false);
		}

		// NetworkProject decides whether upload is offered for the selected device, which may be
		// null here.
		uploadAction.setEnabled(NetworkProject.getInstance().isUploadActionToBeEnable(selectedDevice));
		creatServConAction.setEnabled((device != null) && !(device instanceof UnknownDevice));
		creatClientConAction.setEnabled((device != null) && !(device instanceof UnknownDevice));
		// Modbus connections are offered only for Logo8Update1Device.
		creatModServConAction.setEnabled((device != null) && (device instanceof Logo8Update1Device));
		creatModClientConAction.setEnabled((device != null) && (device instanceof Logo8Update1Device));
		ioStatusAction.setEnabled((device != null) && !(device instanceof UnknownDevice));

		// Cut is always disabled in this menu, even though createDeviceMenu adds it.
		cutAction.setEnabled(false);
		
		return fPopupMenu;
	} 
	
	/**
	 * Walks the current selection in order and returns the device of the first DeviceFigure found,
	 * skipping other figures, or null if there is none.
	 */
	private IEthernetDevice getSelectedDeviceFigures() {
		DrawingView view = (DrawingView) fEditor.getView();
		Vector fSelection = view.selection();
		Figure figure = null;
		for(Object select:fSelection){
			figure = (Figure)select;
			
			if (fSelection.contains(figure) && (figure instanceof DeviceFigure)) {
				return ((DeviceFigure) figure).getEthernetDevice();
			}
		}
		
		return null;
	}
	
	/**
	 * The order of the add calls defines the menu layout: clipboard, delete and rename, two
	 * connection submenus, import and export, transfer, I/O status, then properties.
	 */
	private JPopupMenu createDeviceMenu() {
		ActionFactory actionFactory = fEditor.getActionFactory();
		
		fPopupMenu = new LogoJPopupMenu();
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.CutAction"));
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction"));
		LogoAction pasteAction = actionFactory.getAction("DE.allevel.ad.net.action.PasteDeviceAction");
		fPopupMenu.add(pasteAction);
		fPopupMenu.addSeparator();
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction"));		
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.RenameDeviceAction"));
		fPopupMenu.addSeparator();
		// With flat menu turned off, the client and server groups each appear as a nested entry
		// holding the plain and Modbus variants.
		ActionGroup group_clientConnections = new ActionGroup();
		group_clientConnections.setFlatMenu(false);
		group_clientConnections.putValue("textKey", "palette.project.device.addClientCon");
		group_clientConnections.addAction(actionFactory.getAction("DE.allevel.ad.net.action.AddClientConnectionAction"));
		group_clientConnections.addAction(actionFactory.getAction("DE.allevel.ad.net.action.AddModbusClientConnectionAction"));
		
		ActionGroup group_serverConnections = new ActionGroup();
		group_serverConnections.setFlatMenu(false);
		group_serverConnections.putValue("textKey", "palette.project.device.addServCon");
		group_serverConnections.addAction(actionFactory.getAction("DE.allevel.ad.net.action.AddServerConnectionAction"));
		group_serverConnections.addAction(actionFactory.getAction("DE.allevel.ad.net.action.AddModbusServerConnectionAction"));
		
		fPopupMenu.add(group_clientConnections);
		fPopupMenu.add(group_serverConnections);
		fPopupMenu.addSeparator();
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.ImportDeviceAction"));
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.ExportDeviceAction"));
		LogoAction uploadAction = actionFactory.getAction("DE.allevel.ad.pdraw.action.TransferToPcAction");
		// The text key and placeholder icon are set on the action before it is added, so the menu
		// item is created with them.
		uploadAction.putValue("textKey", "palette.project.device.upload");
		uploadAction.putValue(LogoAction.SMALL_ICON,ImageScaleUtil.getInstance().getScaleIcon("Placeholder.gif",ZOOM_SCALE_IMAGE_MENU));
		fPopupMenu.add(uploadAction);
		LogoAction downloadAction = actionFactory.getAction("DE.allevel.ad.net.action.DownloadDeviceAction");
		downloadAction.putValue("textKey", "palette.project.device.download");
		downloadAction.putValue(LogoAction.SMALL_ICON,ImageScaleUtil.getInstance().getScaleIcon("Placeholder.gif",ZOOM_SCALE_IMAGE_MENU));
		// add returns the created JMenuItem; it is kept so that getPopupMenu can show or hide it.
		jmiDownloadDevice = fPopupMenu.add(downloadAction);
		LogoAction downloadTDEAction = actionFactory.getAction("DE.allevel.ad.net.action.DownloadTDEDeviceAction");
		// Both download entries use the same text key, so whichever one is visible carries the
		// same label.
		downloadTDEAction.putValue("textKey", "palette.project.device.download");
		downloadTDEAction.putValue(LogoAction.SMALL_ICON,ImageScaleUtil.getInstance().getScaleIcon("Placeholder.gif",ZOOM_SCALE_IMAGE_MENU));
		jmiDownloadTDEDevice = fPopupMenu.add(downloadTDEAction);
		
		fPopupMenu.addSeparator();
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.IOStatusAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.EditDevicePropertiesAction"));
		return fPopupMenu;
	}

}
