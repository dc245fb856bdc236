/*
 * Builds and configures the popup menu for device figures in the network view. The menu is created
 * once and reused. Each request fetches the shared actions from the editor's ActionFactory and
 * sets their target device and enabled state before the menu is returned. The target device is the
 * first LogoDevice in the view's selection, which is not necessarily the object clicked. Devices
 * not placed in the project get no menu at all, PC and unknown devices lose copy, delete and
 * rename, and cut is always disabled for devices.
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
import DE.allevel.ad.net.action.DeleteFiguresNetAction;
import DE.allevel.ad.net.action.DownloadDeviceAction;
import DE.allevel.ad.net.action.ExportDeviceAction;
import DE.allevel.ad.net.action.RenameDeviceAction;
import DE.allevel.ad.net.action.UploadDeviceAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.pdraw.action.CutAction;
import DE.allevel.ad.pdraw.action.IOStatusAction;
import DE.allevel.ad.pdraw.app.MenuInfo;

import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * The <code>DeviceMenuInfo</code> provides the popup menu for device figures
 */
public class DeviceMenuInfo extends MenuInfo {

	public DeviceMenuInfo(Editor editor) {
		super(editor);
	}

	/**
	 * get popup menu
	 */
	public JPopupMenu getPopupMenu(Object object) {

		// 未放置到项目中的设备没有右击菜单
		if (object instanceof DeviceFigure) {
			// This check runs before the menu is built, so a non-project device returns null
			// without creating or changing anything.
			DeviceFigure df = (DeviceFigure) object;
			if(df.getEthernetDevice() instanceof NonProjectDevice) {
				return null;
			} 

		}

		if (fPopupMenu == null) {
			//如果菜单栏为空，创建菜单
			fPopupMenu = createDeviceMenu();
		}

		//得到各种Action,为选中的菜单实例做初始化。
		ActionFactory actionFactory = fEditor.getActionFactory();
		// Actions are looked up by class name, with the same keys that createDeviceMenu uses to
		// fill the menu.
		CutAction cutAction = (CutAction) actionFactory.getAction("DE.allevel.ad.pdraw.action.CutAction");

		ExportDeviceAction exportDeviceAction = (ExportDeviceAction) actionFactory
				.getAction("DE.allevel.ad.net.action.ExportDeviceAction");
		UploadDeviceAction uploadDeviceAction = (UploadDeviceAction) actionFactory
				.getAction("DE.allevel.ad.net.action.UploadDeviceAction");
		DownloadDeviceAction downloadDeviceAction = (DownloadDeviceAction) actionFactory
				.getAction("DE.allevel.ad.net.action.DownloadDeviceAction");
		AddServerConnectionAction serverConnectionAction = (AddServerConnectionAction) actionFactory
				.getAction("DE.allevel.ad.net.action.AddServerConnectionAction");
		AddClientConnectionAction clientConnectionAction = (AddClientConnectionAction) actionFactory
				.getAction("DE.allevel.ad.net.action.AddClientConnectionAction");

		IOStatusAction ioStatusAction = (IOStatusAction) actionFactory
				.getAction("DE.allevel.ad.pdraw.action.IOStatusAction");

		//对于设备对象
		if (object instanceof DeviceFigure) {
			RenameDeviceAction renameDeviceAction = (RenameDeviceAction) actionFactory
					.getAction("DE.allevel.ad.net.action.RenameDeviceAction");
			DeleteFiguresNetAction deleteFiguresAction = (DeleteFiguresNetAction)actionFactory
					.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");

			// Recomputed only when the object is a DeviceFigure; for other objects, copy, delete
			// and rename keep their last enabled state.
			boolean enable = !(((DeviceFigure) object).getEthernetDevice() instanceof PCDevice)
					&& !(((DeviceFigure) object).getEthernetDevice() instanceof UnknownDevice);
			//对于PC及未知设备，不允许复制及删除,改名
			actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction").setEnabled(enable);
			deleteFiguresAction.setEnabled(enable);
			renameDeviceAction.setEnabled(enable);

		}

		// Taken from the selection rather than the clicked object. A null result disables
		// download, export, the two connection actions and I/O status below.
		LogoDevice device = getSelectedDeviceFigures();
		exportDeviceAction.setExportDevice(device);
		uploadDeviceAction.setLogoDevice(device);
		downloadDeviceAction.setLogoDevice(device);
		serverConnectionAction.setLogoDevice(device);
		clientConnectionAction.setLogoDevice(device);

		DeviceConnector connector = null;
		//如果选中的设备不为空，获得该设备第一个空闲的连接点。
		if (device != null) {
			// With no device, the connection actions keep whatever connector they held before, but
			// in that case they are disabled further down.
			connector = device.getFirstVacantNormalConnector();
			serverConnectionAction.setDeviceConnector(connector);
			clientConnectionAction.setDeviceConnector(connector);
		}
		ioStatusAction.setLogoDevice(device);

		//设置Upload Action可用状态。
		uploadDeviceAction.setEnabled(NetworkProject.getInstance()
				.isUploadActionToBeEnable(device)
				&& !NetworkProject.getInstance().isSimulatingOrOnlinetest(
						device));
		//没有选中设备或为未知设备时，以下菜单不可用
		downloadDeviceAction.setEnabled(device != null
				&& !(device instanceof UnknownDevice));
		// Download, export, the two connection actions and I/O status all share one rule: there
		// must be a selected LogoDevice that is not an UnknownDevice. Upload instead depends on
		// the two NetworkProject checks made for the same device.
		exportDeviceAction.setEnabled(device != null
				&& !(device instanceof UnknownDevice));
		serverConnectionAction.setEnabled(device != null
				&& !(device instanceof UnknownDevice));
		clientConnectionAction.setEnabled(device != null
				&& !(device instanceof UnknownDevice));
		ioStatusAction.setEnabled(device != null
				&& !(device instanceof UnknownDevice));
		//设备不支持剪切功能
		cutAction.setEnabled(false);

		return fPopupMenu;
	}

	/**
	 * 获得选中的第一个LogoDevice，没有时返回null
	 */
	private LogoDevice getSelectedDeviceFigures() {

		// Walks the selection in order and returns the device of the first DeviceFigure whose
		// device is a LogoDevice. A selection of a text figure, device A and device B yields A,
		// and an empty selection yields null.
		DrawingView view = (DrawingView) fEditor.getView();
		Vector fSelection = view.selection();
		for (Object select : fSelection) {
			Figure figure = (Figure) select;
			if (fSelection.contains(figure)) {
				if (figure instanceof DeviceFigure) {
					IEthernetDevice temp = ((DeviceFigure) figure).getEthernetDevice();
					if (temp instanceof LogoDevice)
						return (LogoDevice) temp;
				}

			}
		}
		return null;

	}

	/**
	 * 创建菜单栏
	 */
	private JPopupMenu createDeviceMenu() {

		// The order below sets the menu layout: cut, copy, paste; delete, rename; client and
		// server connection; import, export, upload, download; I/O status; properties. Separators
		// divide the groups.
		ActionFactory actionFactory = fEditor.getActionFactory();

		fPopupMenu = new LogoJPopupMenu();
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.CutAction"));
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction"));
		LogoAction paste = actionFactory.getAction("DE.allevel.ad.net.action.PasteDeviceAction");

		fPopupMenu.add(paste);
		fPopupMenu.addSeparator();

		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction"));
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.RenameDeviceAction"));
		fPopupMenu.addSeparator();

		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.AddClientConnectionAction"));
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.AddServerConnectionAction"));
		fPopupMenu.addSeparator();

		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.ImportDeviceAction"));
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.ExportDeviceAction"));
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.UploadDeviceAction"));
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.DownloadDeviceAction"));
		fPopupMenu.addSeparator();

		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.IOStatusAction"));
		fPopupMenu.addSeparator();

		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.EditDevicePropertiesAction"));

		return fPopupMenu;

	}

}
