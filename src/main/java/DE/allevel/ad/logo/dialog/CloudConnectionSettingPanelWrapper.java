/*
 * Stands in for the cloud connection settings panel until its fields are loaded. loadFieldContents
 * asks the device connection for its hardware, builds one of two concrete panels, makes it the
 * wrapper's only child, scrolls any enclosing scroll pane back to the top and then lets the new
 * panel load its own fields. Enable, disable, close and name calls are passed on to that panel
 * once it exists. Before then, enable and disable report true and getName gives the wrapper's own
 * class name.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo8Update4;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Container;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class CloudConnectionSettingPanelWrapper extends AbstractOnlineSettingPanel {

	private static final long serialVersionUID = -8769416465706643573L;
	/**
	 * Null until loadFieldContents runs; each later load replaces it with a newly built panel.
	 */
	private AbstractOnlineSettingPanel realPanel = null;

	public CloudConnectionSettingPanelWrapper(String connectType,
			String socketIpAddr, String socketMskAddr) {
		super(connectType, socketIpAddr, socketMskAddr);

	}

	@Override
	public boolean functionDisable() {
		if (realPanel == null)
			return true;
		return realPanel.functionDisable();
	}

	@Override
	public boolean functionEnable() {
		if (realPanel == null)
			return true;
		return realPanel.functionEnable();
	}

	@Override
	public void loadFieldContents() throws ProgramException {
		try {
			fDT = getDataTransfer();
			Hardware remoteHardware = fDT.getHardware();
			// The exact class is compared, so a subclass of Logo8Update4 gets the general panel.
			if (remoteHardware.getClass() == Logo8Update4.class) {
				realPanel = new CloudConnectionSettingPanel84(fConnectionType,
						fSocketIpAddr, fSocketMskAddr, fDT);
			} else {
				realPanel = new CloudConnectionSettingPanel(fConnectionType,
						fSocketIpAddr, fSocketMskAddr, fDT);
			}
			// Clearing the children first keeps repeated loads from stacking panels inside the
			// wrapper.
			removeAll();
			add(realPanel);
			JScrollPane parentScrollPane = findScrollPane(getParent());
			if (parentScrollPane != null) {
				parentScrollPane.validate();
				parentScrollPane.repaint();
				// Queued on the event thread, so the reset to the top runs after events already
				// waiting there.
				SwingUtilities
						.invokeLater(() -> parentScrollPane.getVerticalScrollBar().setValue(0));
			}
			// For hardware IDs below 96 the port is closed before the real panel loads its fields;
			// IDs of 96 and above keep it open.
			if (remoteHardware.getID() < 96) {
				fDT.closePort();
			}
			realPanel.loadFieldContents();
		} catch (ExceptionAlreadyHandledException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Walks up the parent chain recursively and returns the nearest JScrollPane ancestor, or null
	 * at the top; for panel, viewport, scroll pane it returns the scroll pane.
	 */
	private JScrollPane findScrollPane(Container comp) {
		JScrollPane ret = null;
		if (comp instanceof JScrollPane) {
			ret = (JScrollPane) comp;
		} else if (comp == null) {
			ret = null;
		} else {
			ret = findScrollPane(comp.getParent());
		}
		return ret;
	}

	@Override
	public String getTitle() {
		return Language.getString("dialog.logoSetting.online.cloudConnectionSettings","Cloud Connection Settings");
	}

	@Override
	public String toString() {
		return getTitle();
	}

	@Override
	public void closeEvent() {
		if (null != realPanel)
			realPanel.closeEvent();
		// The inner panel is closed before the wrapper's own close logic runs.
		super.closeEvent();
	}

	@Override
	public String getName(){
		if (realPanel == null)
			return getClass().getName();
		return realPanel.getClass().getName();
	}
}
