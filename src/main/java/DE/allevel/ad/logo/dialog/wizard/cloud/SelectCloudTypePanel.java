/*
 * Wizard panel with a labelled combo box of the cloud types that the connected device offers. The
 * list is chosen by the hardware ID, read through the DataTransfer of the wizard's
 * RegisterThingModel. storeFieldContents turns the selection into connection settings on that
 * model, and SelectCloudTypeModel.process reads them next.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RightHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.cloud.IConnectionSettings;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.cloud.Cloud;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComboBox;

/**
 * Wizard panel for choosing the cloud type to register with.
 */
public class SelectCloudTypePanel extends WizardInputPanel {

	/**
	 * The fields.
	 */
	private JComboBox<Cloud> jcbCloudType;

	/**UID*/
	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------

	public SelectCloudTypePanel(WizardPanelModel panelModel) {
		super( panelModel );

		// Runs after super so panelModel is set, since the combo box setup reads the wizard model
		// and its device hardware.
		initialize();
	}


	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------

	@SuppressWarnings("squid:MethodCyclomaticComplexity")
	private void initialize() {
		this.setName( "SelectCloudTypePanel" );
		this.setLayout( new BorderLayout() );

		VerticalRasterPanel contentPane = new VerticalRasterPanel();

		RightHorizontalRasterPanel cloudTypePanel = new RightHorizontalRasterPanel();
		cloudTypePanel.add( new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.cloudType","Cloud Type:")) );
		initCloudType();
		cloudTypePanel.add( jcbCloudType );
		contentPane.add( cloudTypePanel );
		this.add( contentPane );
	}

	private void initCloudType(){
		RegisterThingModel registerThingModel = (RegisterThingModel) panelModel.getWizardModel();
		Hardware remoteHardware = registerThingModel.getDataTransfer().getHardware();
		// Only IDs 131 and 132 are handled: 131 offers AWS alone, and 132 offers four types with
		// AWS first as the initial selection.
		if (131 == remoteHardware.getID()) {
			jcbCloudType = new JComboBox<>(new Cloud[] { Cloud.AWS });
		} else if (132 == remoteHardware.getID()){
			jcbCloudType = new JComboBox<>(new Cloud[] { Cloud.AWS, Cloud.Azure, Cloud.Alibaba, Cloud.MQTT });
		}
		jcbCloudType.setEnabled( true );
		// Width is 11 raster units; height matches a text field.
		jcbCloudType.setPreferredSize(
				new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public void setLabels() {
		this.title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.selectCloud","Select Cloud");
	}

	@Override
	public void storeFieldContents() {
		RegisterThingModel registerThingModel = (RegisterThingModel) panelModel.getWizardModel();
		// The selected item is cast to Cloud and its cloud code goes to the factory, so every
		// store replaces the settings with a new object.
		registerThingModel.setConnectionSettings(
				IConnectionSettings.createInstance(((Cloud)jcbCloudType.getSelectedItem()).getCloudCode()));
	}
}
