package DE.allevel.ad.logo.dialog.wizard.cloud;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JTextPane;

/**
 * Read-only wizard step panel that shows the register status text held by the wizard model.
 * loadFieldContents casts that model to RegisterThingModel, so the panel only works inside that
 * wizard, and it shows whatever status was stored before the step loads.
 */
public class RegisterStatusPanel extends WizardInputPanel {
	private JTextPane jtpStatus = null;

	private static final long serialVersionUID = 1L;
	public RegisterStatusPanel(WizardPanelModel panelModel) {
		super(panelModel);
		this.initialize();
	}

	private void initialize() {
		this.setName("AWSCreateCertificatePanel");
		this.setLayout(new BorderLayout());
		this.jtpStatus = new JTextPane();
		// Preferred size is 22 raster units wide by 5 high.
		jtpStatus.setPreferredSize(new Dimension(22 * RasterConstants.RASTER_SIZE, 5 * RasterConstants.RASTER_SIZE));
		jtpStatus.setEditable(false);
		// Not opaque, so the parent's background shows behind the text.
		jtpStatus.setOpaque(false);
		jtpStatus.setFont(FontScaleUtil.getScaleFont());
		this.add(jtpStatus);

	}

	@Override
	public Icon getIcon() {
		return null;
	}
	@Override
	public void setLabels() {
		this.title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerStatus","Register Status");
	}

	@Override
	public void loadFieldContents() {
		// Reads the status at load time; later changes appear only on the next load.
		jtpStatus.setText(((RegisterThingModel) panelModel.getWizardModel()).getRegisterStatus());
	}
}
