/*
 * Shows the registration outcome as read-only text. When the page is loaded, it copies the status
 * string that AliMqttHostUrlModel.process stored in the RegisterThingModel.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JTextPane;

public class AliRegisterStatusPanel extends WizardInputPanel {
	private static final long serialVersionUID = 1L;
	private JTextPane jtpStatus;

	public AliRegisterStatusPanel(WizardPanelModel panelModel) {
		super(panelModel);
		initialize();
	}

	private void initialize() {
		setName("AliRegisterStatusPanel");

		setLayout(new BorderLayout());

		// Not editable and not opaque, so the pane reads as a label on the panel background; its
		// font comes from FontScaleUtil.
		jtpStatus = new JTextPane();
		jtpStatus.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 22,
				RasterConstants.RASTER_SIZE * 5));
		jtpStatus.setEditable(false);
		jtpStatus.setOpaque(false);
		jtpStatus.setFont(FontScaleUtil.getScaleFont());

		add(jtpStatus);
	}

	public Icon getIcon() {
		return null;
	}

	public void setLabels() {
		title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerStatus", "Register Status");
	}

	/**
	 * Pulls the text on every load, so it reflects the status set by the most recent registration
	 * attempt.
	 */
	@Override
	public void loadFieldContents() {
		jtpStatus.setText(((RegisterThingModel) panelModel.getWizardModel()).getRegisterStatus());
	}

}
