/*
 * Supplies the popup menu for a device interface port, offering to create client and server
 * connections from that port. The menu is built once and cached. Each call for a DeviceIfcFigure
 * rebinds the shared connection actions to the clicked connector and its device.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.net.action.AddClientConnectionAction;
import DE.allevel.ad.net.action.AddServerConnectionAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.app.MenuInfo;

import javax.swing.JPopupMenu;

public class DeviceIfcMenuInfo extends MenuInfo {

	public DeviceIfcMenuInfo(Editor editor) {
		super(editor);
	}

	public JPopupMenu getPopupMenu(Object object) {

		// Built lazily; after a non-connectable port has cleared the cache, the next call builds
		// the menu again.
		if (fPopupMenu == null) {
			fPopupMenu = createDeviceMenu();
		}
		// Any other object gets the cached menu, with the actions as last configured.
		if(object instanceof DeviceIfcFigure) {
			DeviceConnector connector = ((DeviceIfcFigure)object).getDeviceConnector();
			// if the connector of this ifcFigure can be connected, then connections can be created from it
			// otherwise there is no popup menu
			if(connector.isConnectable())
			{
				// The owning device figure is reached through the port's constraint container.
				DeviceFigure df =(DeviceFigure) ((DeviceIfcFigure)object).getConstraint().getContainer().getFigure();
				IEthernetDevice device = df.getEthernetDevice();
				
				LogoDevice logoDevice = null;
				if (device instanceof LogoDevice) {
					logoDevice = (LogoDevice) device;
				}
				
				ActionFactory actionFactory = fEditor.getActionFactory();
				AddServerConnectionAction serverConnectionAction = (AddServerConnectionAction) actionFactory
						.getAction("DE.allevel.ad.net.action.AddServerConnectionAction");
				serverConnectionAction.setLogoDevice(logoDevice);
				// A device that is not a LogoDevice gives a null device and disables both actions,
				// though the menu is still returned.
				serverConnectionAction.setEnabled(logoDevice != null);
				
				//设定当前选中连接点到action中
				serverConnectionAction.setDeviceConnector(connector);
				
				AddClientConnectionAction clientConnectionAction = (AddClientConnectionAction) actionFactory
						.getAction("DE.allevel.ad.net.action.AddClientConnectionAction");
				clientConnectionAction.setLogoDevice(logoDevice);
				clientConnectionAction.setEnabled(logoDevice != null);
				//设定当前选中连接点到action中
				clientConnectionAction.setDeviceConnector(connector);
			} else {
				// A port that cannot take a connection gets no menu: null is returned, and the
				// cache is cleared.
				fPopupMenu = null;
			}
		}
		return fPopupMenu;
	}

	private JPopupMenu createDeviceMenu() {

		ActionFactory actionFactory = fEditor.getActionFactory();

		fPopupMenu = new LogoJPopupMenu();
		 fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.AddClientConnectionAction"));
		 fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.AddServerConnectionAction"));
		return fPopupMenu;
	}

}
