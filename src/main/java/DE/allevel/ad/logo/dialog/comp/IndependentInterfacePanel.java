/*
 * An interface panel that passes null as the third argument of the shared base, adds a 12-pixel
 * vertical gap at the top, and uses a TargetPanel for a single transfer with the flag set to
 * false.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.DownloadTransferType;
import DE.allevel.ad.net.SocketParams;

import java.awt.BorderLayout;

import javax.swing.Box;

public class IndependentInterfacePanel extends AbstractInterfacePanel {

	public IndependentInterfacePanel(boolean displayCopy2SD, SocketParams socketParams) {
		super(displayCopy2SD, socketParams, null);
	}
	
	@Override
	protected void initComponent(boolean displayCopy2SD, SocketParams socketParams) {
		super.initComponent(displayCopy2SD, socketParams);
		add(Box.createVerticalStrut(12), BorderLayout.NORTH);
	}
	
	@Override
	protected TargetPanel initTargetPanel(SocketParams socketParams) {
		return new TargetPanel(this, false, socketParams, DownloadTransferType.SINGLE);
	}
}
