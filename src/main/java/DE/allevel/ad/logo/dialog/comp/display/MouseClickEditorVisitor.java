/*
 * Opens a settings dialog for a clicked display element. Each visit method builds that element's
 * setting panel with the display and wiring diagram given to the constructor. It wraps the panel
 * in a SplittedDlg with OK, Cancel and Help over the application window, then shows it. Only the
 * bar display panel is handed its dialog through setDialog.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.model.WiringDiagram;

public class MouseClickEditorVisitor implements EditorVisitor {
	private WiringDiagram wiringDiagram = null;
	private LogoDisplay logoDisplay = null;

	public MouseClickEditorVisitor(LogoDisplay logoDisplay,
			WiringDiagram wiringDiagram) {
		this.wiringDiagram = wiringDiagram;
		this.logoDisplay = logoDisplay;
	}

	@Override
	public void visitBarDisplayElement(BarDisplayElement barDisplayElement) {
		BarDisplaySettingPanel bdsPanel = new BarDisplaySettingPanel(true,
				logoDisplay, barDisplayElement, wiringDiagram);
		SplittedDlg dialog = SplittedDlg.create(Application.getInstance()
				.getApplicationSurface().getWindow(), bdsPanel,
				ControlPanel.OK_CANCEL_HELP);
		// The panel receives its dialog before show() is called.
		bdsPanel.setDialog(dialog);
		dialog.show();
	}

	@Override
	public void visitIONameDisplayElement(
			IONameDisplayElement iONameDisplayElement) {
		IONameSettingPanel panel = new IONameSettingPanel(logoDisplay,
				iONameDisplayElement, wiringDiagram);
		SplittedDlg dialog = SplittedDlg.create(Application.getInstance()
				.getApplicationSurface().getWindow(), panel,
				ControlPanel.OK_CANCEL_HELP);
		dialog.show();
	}

	@Override
	public void visitScaleTimeDisplayElement(
			ScaleTimeDisplayElement scaleTimeDisplayElement) {
		ScaleTimeSettingPanel panel = new ScaleTimeSettingPanel(
				wiringDiagram, scaleTimeDisplayElement);
		SplittedDlg dialog = SplittedDlg.create(Application.getInstance()
				.getApplicationSurface().getWindow(), panel,
				ControlPanel.OK_CANCEL_HELP);
		dialog.show();

	}
}
