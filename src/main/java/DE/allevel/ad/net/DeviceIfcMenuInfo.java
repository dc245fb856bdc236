/*
 * Supplies the context menu for a device port figure, with submenus for adding client and server
 * connections, each offering a plain and a Modbus variant. The menu is built once and cached. Each
 * request for a DeviceIfcFigure reconfigures the four add-connection actions with the port's
 * connector and its owning device, and enables them by device type. For a port that cannot take a
 * connection it returns null and drops the cached menu, so the next call builds the menu again.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.net.action.AddClientConnectionAction;
import DE.allevel.ad.net.action.AddModbusClientConnectionAction;
import DE.allevel.ad.net.action.AddModbusServerConnectionAction;
import DE.allevel.ad.net.action.AddServerConnectionAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.app.MenuInfo;

import javax.swing.JPopupMenu;

public class DeviceIfcMenuInfo extends MenuInfo {

	public DeviceIfcMenuInfo(Editor editor) {
		super(editor);
	}

	public JPopupMenu getPopupMenu(Object object) {
		if (fPopupMenu == null) {
			fPopupMenu = createDeviceMenu();
		}

		// Any other object gets the cached menu back without its actions being reconfigured.
		if (object instanceof DeviceIfcFigure) {
			DeviceConnector c = ((DeviceIfcFigure) object).getDeviceConnector();

			if (c.isConnectable()) {
				// The owning device is reached through the port's constraint container, whose
				// figure is cast to DeviceFigure.
				DeviceFigure df = (DeviceFigure) ((DeviceIfcFigure) object)
						.getConstraint().getContainer().getFigure();
				IEthernetDevice device = df.getEthernetDevice();

				// the connection actions are only enabled for LogoDevice
				if (!(device instanceof LogoDevice)) {
					// Clearing the device makes the LogoDevice casts below pass null instead of
					// failing, and disables all four actions.
					device = null;
				}

				ActionFactory actionFactory = fEditor.getActionFactory();

				// Add server connection action item
				AddServerConnectionAction createServConAction = (AddServerConnectionAction) actionFactory
						.getAction("DE.allevel.ad.net.action.AddServerConnectionAction");
				createServConAction.setLogoDevice((LogoDevice) device);
				createServConAction.setEnabled((device == null) ? false : true);
				createServConAction.setDeviceConnector(c);

				// Add client connection action item
				AddClientConnectionAction creatClientConAction = (AddClientConnectionAction) actionFactory
						.getAction("DE.allevel.ad.net.action.AddClientConnectionAction");
				creatClientConAction.setLogoDevice((LogoDevice) device);
				creatClientConAction.setEnabled((device == null) ? false
						: true);
				creatClientConAction.setDeviceConnector(c);

				// Add Modbus server connection action item
				AddModbusServerConnectionAction creatModServConAction = (AddModbusServerConnectionAction) actionFactory
						.getAction("DE.allevel.ad.net.action.AddModbusServerConnectionAction");
				creatModServConAction.setLogoDevice((LogoDevice) device);
				// Modbus actions need a Logo8Update1Device; a LogoDevice of another subtype still
				// enables the plain server and client actions.
				creatModServConAction
						.setEnabled((device == null || !(device instanceof Logo8Update1Device)) ? false
								: true);
				creatModServConAction.setDeviceConnector(c);

				// Add Modbus client connection action item
				AddModbusClientConnectionAction creatModClientConAction = (AddModbusClientConnectionAction) actionFactory
						.getAction("DE.allevel.ad.net.action.AddModbusClientConnectionAction");
				creatModClientConAction.setLogoDevice((LogoDevice) device);
				creatModClientConAction
						.setEnabled((device == null || !(device instanceof Logo8Update1Device)) ? false
								: true);
				creatModClientConAction.setDeviceConnector(c);
			} else {
				// The cache is dropped as well as null being returned, so the next request builds
				// a fresh menu.
				fPopupMenu = null;
			}
		}
		return fPopupMenu;
	}

	private JPopupMenu createDeviceMenu() {
		ActionFactory actionFactory = fEditor.getActionFactory();
		// Assigns the field directly as well as returning it, so getPopupMenu storing the result
		// keeps the same menu.
		fPopupMenu = new LogoJPopupMenu();

		// add sub menu item for client connections
		ActionGroup group_clientConnections = new ActionGroup();
		group_clientConnections.setFlatMenu(false);
		group_clientConnections
				.putValue("textKey", "palette.project.device.addClientCon"); //$NON-NLS-1$ //$NON-NLS-2$
		// Actions are looked up by the same class names that getPopupMenu uses when it configures
		// them.
		group_clientConnections
				.addAction(actionFactory
						.getAction("DE.allevel.ad.net.action.AddClientConnectionAction"));
		group_clientConnections
				.addAction(actionFactory
						.getAction("DE.allevel.ad.net.action.AddModbusClientConnectionAction"));

		// add sub menu item for server connections
		ActionGroup group_serverConnections = new ActionGroup();
		group_serverConnections.setFlatMenu(false);
		group_serverConnections
				.putValue("textKey", "palette.project.device.addServCon"); //$NON-NLS-1$ //$NON-NLS-2$
		group_serverConnections
				.addAction(actionFactory
						.getAction("DE.allevel.ad.net.action.AddServerConnectionAction"));
		group_serverConnections
				.addAction(actionFactory
						.getAction("DE.allevel.ad.net.action.AddModbusServerConnectionAction"));

		// Client connections come first in the menu, then server connections.
		fPopupMenu.add(group_clientConnections);
		fPopupMenu.add(group_serverConnections);

		return fPopupMenu;
	}
}
