/*
 * Opens the UDF option panel in a dialog with OK, Cancel and Help buttons, parented to the
 * application's main window. The panel is sized before the dialog is built. doIt returns true in
 * every case, because result is never changed after it is set.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.UDFOptionPanel;

import java.awt.Dimension;

/**
 * shows the UDF option panel in a dialog
 */
public class AddUDFBlockAction extends LogoAction {
	private static final long serialVersionUID = 8705534076628175173L;
	public static final String ACTION_NAME = "UDF";

	public AddUDFBlockAction() {
		super();
		// The key "Name" is the same string as Action.NAME, so menus and buttons label this action
		// "UDF".
		putValue("Name", ACTION_NAME);
	}

	@Override
	public boolean doIt() {
		boolean result = true;

		UDFOptionPanel udfOptionPanel = new UDFOptionPanel();
		// The width is 19 raster cells and the height 12, so the panel size follows
		// RasterConstants.RASTER_SIZE rather than fixed pixels.
		udfOptionPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19, RasterConstants.RASTER_SIZE * 12));
		SplittedDlg dialog = SplittedDlg.create(Application.getInstance().getApplicationSurface().getWindow(), udfOptionPanel,
				ControlPanel.OK_CANCEL_HELP);
		dialog.show();

		return result;
	}
}
