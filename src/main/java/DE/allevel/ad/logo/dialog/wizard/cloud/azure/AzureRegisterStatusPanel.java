/*
 * Read-only wizard step that shows the registration result text. loadFieldContents copies the
 * status string from the wizard's RegisterThingModel into a non-editable text pane, and the panel
 * has no checks or stored values of its own.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.azure;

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

/**
 * Display azure register result 
 */
public class AzureRegisterStatusPanel extends WizardInputPanel {

	/** Default serial version UID. */
	private static final long serialVersionUID = 1L;

	/** Register status. */
	private JTextPane jtpStatus;

	/**
	 * Constructor.
	 * 
	 * @param panelModel the panel model
	 */
	public AzureRegisterStatusPanel(WizardPanelModel panelModel) {
		super(panelModel);

		initialize();
	}


	/**
	 * Build panel, set layout.
	 */
	private void initialize() {
		setName("AzureRegisterStatusPanel");
		setLayout(new BorderLayout());
		jtpStatus = new JTextPane();
		jtpStatus.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 22,
				RasterConstants.RASTER_SIZE * 5));
		// Not editable and transparent, so the result reads as a message on the panel's background
		// rather than as an input field.
		jtpStatus.setEditable(false);
		jtpStatus.setOpaque(false);
		// Uses the scaled font from FontScaleUtil instead of the text pane default.
		jtpStatus.setFont(FontScaleUtil.getScaleFont());
		
		add(jtpStatus);
		
	}

	public Icon getIcon() {
		return null;
	}

	public void setLabels() {
		title = Language.getString(
				"dialog.logoSetting.online.cloudConnectionSettings.aws.registerStatus",
				"Register Status");
	}
	
	public void loadFieldContents() {
		// Overwrites the whole text on each load. The status comes from setRegisterStatus, which
		// AzureSelectDeviceModel calls only after a successful register call.
		jtpStatus.setText(((RegisterThingModel)panelModel.getWizardModel()).getRegisterStatus());
	}

}
