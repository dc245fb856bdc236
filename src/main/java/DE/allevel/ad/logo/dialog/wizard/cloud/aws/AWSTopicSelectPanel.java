/*
 * Wizard panel where the user picks how device data is routed: the shadow topic (the default,
 * value 0) or a custom topic (value 1). A change listener keeps topicType in step with the radio
 * buttons, and storeFieldContents copies it into the shared AWSRegisterParameters. From there,
 * AWSThingRegister writes it to HttpDataTransfer84 devices with the connection settings. An HTML
 * note under the buttons describes both options and the topic patterns.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.aws.AWSRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AWSTopicSelectPanel extends WizardInputPanel implements ChangeListener {

	private static final long serialVersionUID = -4024650958939084975L;
	private JRadioButton jrbLogoTopicType;
	private JRadioButton jrbShadowTopicType;
	/**
	 * 0 means shadow topic and 1 means custom topic. It starts at 0 to match the preselected
	 * shadow button.
	 */
	private int topicType;
	
	private static final String TOPIC_PREFIX = "AWS";

	/**
	 * ${thingName} is shown literally in the note; nothing here substitutes it.
	 */
	private static final String PUBLISH_TOPIC = "dt/logo/${thingName}/update";
	
	private static final String SUBSCRIBED_TOPIC = "dt/logo/${thingName}/modify";

	public AWSTopicSelectPanel(WizardPanelModel panelModel) {
		super(panelModel);
		initialize();
	}

	private void initialize() {

		setName("AWSTopicSelectPanel");
		setLayout(new BorderLayout());
		VerticalRasterPanel contentPanel = new VerticalRasterPanel();
		
		LeftHorizontalRasterPanel topicPanel = new LeftHorizontalRasterPanel();
		topicPanel.addHorizontalRasterGaps(3);
		WizardInputPanel.RasterJLabel label = new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.topicType", "Topic Type") + ":");
		label.setPreferredSize(new Dimension(new Dimension(RasterConstants.RASTER_SIZE * 3 - 2,
				RasterConstants.LABEL_HEIGHT)));
		topicPanel.add(label);
		jrbShadowTopicType = new JRadioButton(TOPIC_PREFIX + " " + Language.getString("dialog.logoSetting.online.cloudConnectionSettings.shadowTopicType", "Shadow Topic"));
		jrbLogoTopicType = new JRadioButton(TOPIC_PREFIX + " "	+ Language.getString("dialog.logoSetting.online.cloudConnectionSettings.logoTopicType", "Customize Topic"));
		// Preselected so that the default topicType of 0 matches what the user sees.
		jrbShadowTopicType.setSelected(true);
		ButtonGroup group = new ButtonGroup();
		// Only the custom button has the listener. Within the ButtonGroup, selecting either button
		// changes the custom button's state, so one listener sees every switch.
		jrbLogoTopicType.addChangeListener(this);

		group.add(jrbShadowTopicType);
		group.add(jrbLogoTopicType);
		
		topicPanel.add(jrbShadowTopicType);
		topicPanel.add(jrbLogoTopicType);
		
		contentPanel.add(topicPanel);
		contentPanel.add(initNotePanel());
		add(contentPanel);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see DE.allevel.ad.logo.dialog.wizard.WizardInputPanel#getIcon()
	 */
	@Override
	public Icon getIcon() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see DE.allevel.ad.logo.dialog.wizard.WizardInputPanel#setLabels()
	 */
	@Override
	public void setLabels() {
		// Only the wizard title is set here; the button texts are fixed at construction.
		title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.selectTopicType", "Select Topic Type");
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The event also fires on press and rollover, which is harmless because the value is
		// always recomputed from isSelected.
		if(this.jrbLogoTopicType.isSelected()){
			this.topicType = 1;
		}else{
			this.topicType = 0;
		}
	}

	@Override
	public void storeFieldContents() {
		// Assumes this panel's wizard model is a RegisterThingModel holding AWSRegisterParameters;
		// otherwise the casts throw ClassCastException.
		RegisterThingModel registerThingModel = (RegisterThingModel) this.panelModel.getWizardModel();
		AWSRegisterParameters awsRegisterParameters = (AWSRegisterParameters)registerThingModel.getRegisterParameters();
		awsRegisterParameters.setTopicType(this.topicType);
	}

	/**
	 * Enables or disables both choices together; the stored topicType is not changed.
	 */
	public void setFunctionEnabled(boolean b) {
		this.jrbLogoTopicType.setEnabled(b);
		this.jrbShadowTopicType.setEnabled(b);
	}

	/**
	 * create and initializes the note panel.
	 * 
	 * @return the note panel.
	 */
	private JPanel initNotePanel() {

		LeftHorizontalRasterPanel notePanel = new LeftHorizontalRasterPanel();

		// Built as HTML so the JLabel can break lines and render the topic patterns in bold
		// italics.
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.note", "Note"));
		sb.append(":<br>");
	
		sb.append("[" + TOPIC_PREFIX + " " + Language.getString("dialog.logoSetting.online.cloudConnectionSettings.shadowTopicType", "Shadow Topic") + "]: ");
		
		sb.append("<br>");
		sb.append(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.shadowAWSTopicDesc", "The data will be published to the classic shadow. This option must be selected to provide data to LWE web application. "));
		sb.append("<br><br>");
		
		sb.append("[" + TOPIC_PREFIX + " " + Language.getString("dialog.logoSetting.online.cloudConnectionSettings.logoTopicType", "Customize Topic") + "]: <br>");
		
		// The marked-up topic pattern appears both in the fallback text and in the argument array
		// for the localized text.
		sb.append(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.topicPublishDesc", "The data will be published to <i><b>" + PUBLISH_TOPIC + "</b></i>", new Object[] { "<i><b>" + PUBLISH_TOPIC + "</b></i>" }) + ";");
		sb.append("<br>");
		sb.append(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.topicSubscribeDesc", "The data will be subscribed to <i><b>" + SUBSCRIBED_TOPIC + "</b></i>", new Object[] { "<i><b>" + SUBSCRIBED_TOPIC + "</b></i>" })+".");
		sb.append("</html>");

		JLabel ta_securityWarning = new JLabel(sb.toString());
		// A fixed preferred size of 15 by 9 raster cells bounds the HTML note.
		ta_securityWarning.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 15, RasterConstants.RASTER_SIZE
				* 9));

		notePanel.addHorizontalRasterGaps(3);
		notePanel.add(ta_securityWarning);

		return notePanel;
	}
}
