/*
 * Wizard page that collects the MQTT publish and subscribe topics and their QoS levels. The
 * constructor builds the two QoS combo boxes first, then lays out a column of rows: publish topic,
 * publish QoS, subscribe topic, subscribe QoS and a note about the topic limit. checkFieldContents
 * requires a non-empty publish topic and allows at most 511 UTF-8 bytes per topic. It shows an
 * error dialog for the first rule that fails. storeFieldContents copies both topic texts and the
 * numeric QoS levels into the MQTT register parameters held by the wizard model.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.mqtt;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RightHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.mqtt.MQTTRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import software.amazon.awssdk.utils.StringUtils;

/**
 * MQTT topic panel, which collects topic info. <br>
 * <br>
 * @see DE.allevel.ad.logo.dialog.wizard.WizardPanelModel
 ************************************************************************/
public class MQTTTopicPanel extends WizardInputPanel {

	/**
	 * Topic text areas and QoS combo boxes stay null until the constructor's initializer calls
	 * have run.
	 */
	private JTextArea jtaPublishTopic = null;

	private JComboBox<String> jcbPublishQos = null;
	
	private JTextArea jtaSubscribeTopic = null;

	private JComboBox<String> jcbSubscribeQos = null;

	/**
	 * These labels are both the texts shown in the combo boxes and the keys getQoSValue maps back
	 * to numbers, so a change must stay consistent in both places.
	 */
	private static final String QOS0 = "QoS0";

	private static final String QOS1 = "QoS1";

	private static final String QOS2 = "QoS2";

	/**
	 * MQTT topic panel
	 * 
	 * @param panelModel
	 *            the panel model
	 */
	public MQTTTopicPanel(final WizardPanelModel panelModel) {

		super(panelModel);
		// The combo boxes are created here, before initializeComponents, because the layout code
		// adds them to rows; in the reverse order null would be added.
		initializeQoS();
		initializeComponents();
	}
	
	/**
	 * Initializes the QoS JComboBox
	 */
	private void initializeQoS() {
		// Both combo boxes are built from this one three-item list, so each offers the same
		// choices and starts with QoS0 selected.
		Vector<String> qosTypes = new Vector<String>();
		qosTypes.add(QOS0);
		qosTypes.add(QOS1);
		qosTypes.add(QOS2);
		
		jcbPublishQos = new JComboBox<String>(qosTypes);
		// Ten raster units wide, the same width as the topic scroll panes, so the input column
		// lines up.
		jcbPublishQos.setPreferredSize(new Dimension(10 * RasterConstants.RASTER_SIZE,
				RasterConstants.JTEXT_COMOBOX_HEIGHT));
		
		jcbSubscribeQos = new JComboBox<String>(qosTypes);
		jcbSubscribeQos.setPreferredSize(new Dimension(10 * RasterConstants.RASTER_SIZE,
				RasterConstants.JTEXT_COMOBOX_HEIGHT));
	}
	
	/**
	 * Creates the components of input panel
	 */
	private void initializeComponents() {

		this.setName("MQTTTopicPanel");
		setLayout(new BorderLayout());
		VerticalRasterPanel contentPane = new VerticalRasterPanel();
		RightHorizontalRasterPanel publishTopicPane = new RightHorizontalRasterPanel();
		JLabel jlPublishTopic = new JLabel(
				Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.publishTopic", "Publish Topic:"));
		// Every row label gets this same preferred size, so the inputs to its right start at one
		// common position.
		jlPublishTopic.setPreferredSize(new Dimension(6 * RasterConstants.RASTER_SIZE - 2, RasterConstants.LABEL_HEIGHT));

		publishTopicPane.add(jlPublishTopic);
		jtaPublishTopic = new JTextArea();
		JScrollPane publishTopicScrollPane = new JScrollPane();

		// Line wrap keeps long topics inside the fixed-width scroll pane instead of growing
		// horizontally.
		jtaPublishTopic.setLineWrap(true);

		publishTopicScrollPane.getViewport().add(jtaPublishTopic);
		publishTopicScrollPane.setPreferredSize(
				new Dimension(10 * RasterConstants.RASTER_SIZE, 3 * RasterConstants.RASTER_SIZE - 3));
		publishTopicPane.add(publishTopicScrollPane);
		contentPane.add(publishTopicPane);

		RightHorizontalRasterPanel publishQoSPane = new RightHorizontalRasterPanel();
		JLabel jlPublishQos = new JLabel(
				Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.publishQos", "Publish QoS:"));
		jlPublishQos.setPreferredSize(new Dimension(6 * RasterConstants.RASTER_SIZE - 2, RasterConstants.LABEL_HEIGHT));

		publishQoSPane.add(jlPublishQos);

		publishQoSPane.add(jcbPublishQos);
		contentPane.add(publishQoSPane);
		
		RightHorizontalRasterPanel subscribeTopicPane = new RightHorizontalRasterPanel();
		JLabel jlSubscribeTopic = new JLabel(
				Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.subscribeTopic", "Subscribe Topic:"));

		jlSubscribeTopic.setPreferredSize(
				new Dimension(6 * RasterConstants.RASTER_SIZE - 2, RasterConstants.LABEL_HEIGHT));

		subscribeTopicPane.add(jlSubscribeTopic);
		jtaSubscribeTopic = new JTextArea();
		JScrollPane subscribeTopicScrollPane = new JScrollPane();

		jtaSubscribeTopic.setLineWrap(true);

		subscribeTopicScrollPane.getViewport().add(jtaSubscribeTopic);
		subscribeTopicScrollPane.setPreferredSize(new Dimension(10 * RasterConstants.RASTER_SIZE,
				3 * RasterConstants.RASTER_SIZE - 3));
		subscribeTopicPane.add(subscribeTopicScrollPane);
		contentPane.add(subscribeTopicPane);

		RightHorizontalRasterPanel subScribeQoSPane = new RightHorizontalRasterPanel();
		JLabel jlSubscribeQos = new JLabel(
				Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.subscribeQos", "Subscribe QoS:"));
		jlSubscribeQos.setPreferredSize(
				new Dimension(6 * RasterConstants.RASTER_SIZE - 2, RasterConstants.LABEL_HEIGHT));

		subScribeQoSPane.add(jlSubscribeQos);
		subScribeQoSPane.add(jcbSubscribeQos);
		contentPane.add(subScribeQoSPane);
		
		// The note shown below the inputs describes the 511-byte limit that checkFieldContents
		// enforces.
		contentPane.add(initNotePanel());
		
		add(contentPane);
	}

	private JPanel initNotePanel()
	{

		LeftHorizontalRasterPanel notePanel = new LeftHorizontalRasterPanel();
		// The HTML markup lets the JLabel break the note across lines within its preferred size.
		String labelString =  Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.topic.hint", "<html>Note:<br>[MQTT Topic info limitation]:&nbsp;\"Maximum bytes of publish and subscribe topic: 511\"</html>");
		JLabel ta_securityWarning = new JLabel(labelString);
		ta_securityWarning.setPreferredSize(
				new Dimension(
						RasterConstants.RASTER_SIZE * 17, 
						RasterConstants.RASTER_SIZE * 5));
		// One raster gap indents the note from the left edge.
		notePanel.addHorizontalRasterGaps(1);
		notePanel.add(ta_securityWarning);
		
		return notePanel;

	}
	
	/**
	 * Checks, whether field contents are correct.
	 * 
	 * @see DE.allevel.ad.logo.dialog.wizard.WizardInputPanel#checkFieldContents()
	 */
	@Override
	public boolean checkFieldContents() {
		
		String publishTopic = jtaPublishTopic.getText();

		// Only the publish topic must be non-empty; StringUtils.isEmpty treats both null and "" as
		// empty.
		if (StringUtils.isEmpty(publishTopic)) {

			JOptionPane.showMessageDialog(this,
					Language.getString("wizard.cloud.mqtt.topic.error.noPublishTopic", "Publish Topic cannot be empty."),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		byte[] publicTopicBytes = null;
		try {
			// The limit counts encoded bytes, not characters. For example, 300 copies of "ä"
			// encode to 600 bytes and are rejected, while 511 ASCII characters pass. If encoding
			// fails, the method returns false with no dialog.
			publicTopicBytes = publishTopic.getBytes("UTF-8");
		} catch (Exception exp) {
			exp.printStackTrace();
			return false;
		}

		// A length of exactly 511 bytes is accepted; 512 is rejected.
		if (publicTopicBytes.length > 511) {
			JOptionPane.showMessageDialog(this,
					Language.getString("wizard.cloud.mqtt.topic.error.maxLengthPublishTopic", 
							"Maximum bytes of Publish Topic cannot be larger than 511."),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String subscribeTopic = jtaSubscribeTopic.getText();
		
		// The subscribe topic has no emptiness check: an empty text encodes to 0 bytes and passes.
		byte[] subscribeTopicBytes = null;try {
			subscribeTopicBytes = subscribeTopic.getBytes("UTF-8");
		} catch (Exception exp) {
			exp.printStackTrace();
			return false;
		}

		if (subscribeTopicBytes.length > 511) {
			JOptionPane.showMessageDialog(this,
					Language.getString("wizard.cloud.mqtt.topic.error.maxLengthSubscribeTopic", 
							"Maximum bytes of Subscribe Topic cannot be larger than 511."),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Store field contents.
	 * 
	 * @see DE.allevel.ad.logo.dialog.wizard.WizardInputPanel#storeFieldContents()
	 */
	@Override
	public void storeFieldContents() {
		// Both casts require the wizard model to be a RegisterThingModel whose register parameters
		// are MQTTRegisterParameters; any other type throws ClassCastException.
		RegisterThingModel registerThingModel = (RegisterThingModel) panelModel.getWizardModel();
		MQTTRegisterParameters mqttRegisterParameters = (MQTTRegisterParameters) registerThingModel
				.getRegisterParameters();
		// Topics are stored exactly as typed, with no trimming.
		mqttRegisterParameters.setPublishTopic(jtaPublishTopic.getText());
		mqttRegisterParameters.setPublishQoS(getQoSValue((String)jcbPublishQos.getSelectedItem()));
		mqttRegisterParameters.setSubscribeTopic(jtaSubscribeTopic.getText());
		mqttRegisterParameters.setSubscribeQoS(getQoSValue((String)jcbSubscribeQos.getSelectedItem()));
		
	}

	/**
	 * Maps a combo box label to its QoS level. For example, "QoS2" gives 2 and "QoS1" gives 1;
	 * anything else, including null or "QoS0", gives 0.
	 */
	private int getQoSValue(String QoS) {
		int result = 0;
		if(QOS1.equals(QoS)) result = 1;
		else if(QOS2.equals(QoS)) result = 2;

		return result;
	}

	/**
	 * Gets the icon of the panel.
	 * 
	 * @see DE.allevel.ad.logo.dialog.wizard.WizardInputPanel#getIcon()
	 */
	@Override
	public Icon getIcon() {

		// This page has no icon.
		return null;
	}

	/**
	 * Sets the title.
	 * 
	 * @see DE.allevel.ad.logo.dialog.wizard.WizardInputPanel#setLabels()
	 */
	@Override
	public void setLabels() {
		// Writes the inherited title field; the text is localized through Language.
		title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.title.mqtt.topic", "MQTT Topic Info");

	}

}
