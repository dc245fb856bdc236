/*
 * Opens an OK/Cancel dialog titled "Ethernet Overview". The dialog shows the device list of the
 * shared EthernetBusLineFigure in a TCPDetectingPanel with a 410×208 table area.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.EthernetBusLineFigure;
import DE.allevel.ad.net.TCPDetectingPanel;

import java.awt.Dimension;

public class ShowLinkedDevicesInfoAction extends LogoAction {

	private static final long serialVersionUID = -7903857304936320813L;

	@Override
	public boolean doIt() {
		TCPDetectingPanel tcpDetectPanel = new TCPDetectingPanel();
		tcpDetectPanel.setDeviceList(EthernetBusLineFigure.getInstance().getDeviceList());
		tcpDetectPanel.setTablePanelSize(new Dimension(410, 208));

		SplittedDlg dlg = SplittedDlg.create(null, tcpDetectPanel, ControlPanel.OK_CANCEL);
		dlg.setTitle(Language.getString("ethernet.tcpDetectingPanel.title", "Ethernet Overview"));
		// The dialog's outcome is not read; the action returns true whichever button closes it.
		dlg.show();

		return true;
	}

}
