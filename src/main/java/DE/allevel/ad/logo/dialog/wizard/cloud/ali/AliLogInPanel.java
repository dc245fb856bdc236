/*
 * Builds the wizard page where the user picks an Ali cloud IoT region and enters an access key ID,
 * a secret access key and an instance ID. The region list is read once, at construction, from a
 * properties resource beside the class. loadFieldContents restores the saved region index and
 * access key ID from LogoProperties. checkFieldContents rejects empty fields, and
 * storeFieldContents copies the trimmed values into the AliRegisterParameters held by the wizard's
 * RegisterThingModel, where later steps read them. handleProcessException turns a failed
 * processing step into an error dialog.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import software.amazon.awssdk.utils.StringUtils;

public class AliLogInPanel extends WizardInputPanel {
	private JTextField jtfAccessKeyID;
	private JTextField jtfSecretAccessKey;
	/**
	 * Entries come from bindRegions; what gets saved under REGION is the selected index, not the
	 * region id.
	 */
	private JComboBox<Region> jcbRegion;
	private JTextField jtfInstanceId;
	
	/**
	 * The name has no leading slash, so getResourceAsStream resolves it relative to this class's
	 * package. Each key is a region id and each value is the fallback display name.
	 */
	private static final String REGIONS_DEFAULT_PROPERTIES_NAME =
            "regions.properties";
	
	/**
	 * These are the LogoProperties keys that keep the access key ID and the region index between
	 * wizard runs; the secret key and instance ID are never saved there.
	 */
	private static final String ACCESSKEY_ID = "ali-accessKeyID";
	private static final String REGION = "ali-region";

    private static final long serialVersionUID = -3210294688116093590L;

    public AliLogInPanel(WizardPanelModel panelModel)
    {
        super(panelModel);
        initialize();
    }

    /**
     * Lays out two side-by-side columns, labels on the left and inputs on the right, each input 11
     * raster units wide. A raster gap follows every row except the last. The four labels must stay
     * in the same order as the four inputs so each label lines up with its field.
     */
    private void initialize()
    {
        setName("AliLogInPanel");
        setLayout(new BorderLayout());
        VerticalRasterPanel mainPanel = new VerticalRasterPanel();

        HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
        VerticalRasterPanel labelsPanel = new VerticalRasterPanel();

        labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.iotRegionField", "IoT Region(*):")));

        labelsPanel.addVerticalRasterGap();
        labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.accessKeyIDField", "Access Key ID(*):")));

        labelsPanel.addVerticalRasterGap();
        labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.secretAccessKeyField", "Secret Access Key(*):")));
        
        labelsPanel.addVerticalRasterGap();
        labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.instanceIdField", "Instance Id(*):")));

        contentPanel.add(labelsPanel);

        VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
        
        jcbRegion = new JComboBox<Region>();
		jcbRegion.setRenderer(new RegionRenderer());
        jcbRegion.setPreferredSize(new Dimension(11 *
                                                  RasterConstants.RASTER_SIZE,
                                                 RasterConstants.JTEXT_FIELD_HEIGHT));
        // Fills the combo box during construction, so the saved index applied later by
        // loadFieldContents can refer to an existing entry.
        bindRegions();
        
        jtfAccessKeyID = new JTextField();
        jtfAccessKeyID.setPreferredSize(new Dimension(11 *
                                                  RasterConstants.RASTER_SIZE,
                                                 RasterConstants.JTEXT_FIELD_HEIGHT));

        jtfSecretAccessKey = new JTextField();
        jtfSecretAccessKey.setPreferredSize(new Dimension(11 *
                                                          RasterConstants.RASTER_SIZE,
                                                          RasterConstants.JTEXT_FIELD_HEIGHT));
        
        jtfInstanceId = new JTextField();
        jtfInstanceId.setPreferredSize(new Dimension(11 *
                                                          RasterConstants.RASTER_SIZE,
                                                          RasterConstants.JTEXT_FIELD_HEIGHT));
        
        inputsPanel.add(jcbRegion);
        
        inputsPanel.addVerticalRasterGap();
        inputsPanel.add(jtfAccessKeyID);

        inputsPanel.addVerticalRasterGap();
        inputsPanel.add(jtfSecretAccessKey);

        inputsPanel.addVerticalRasterGap();
        inputsPanel.add(jtfInstanceId);
        
        contentPanel.add(inputsPanel);

        mainPanel.add(contentPanel);
        
        add(mainPanel);
    }

	public Icon getIcon() {
		return null;
	}

	public void setLabels() {
		title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.logIn", "Log In");
	}

	/**
	 * Pushes the trimmed field values and the selected region's id into the shared register
	 * parameters. It then persists only the access key ID and the region index.
	 */
	public void storeFieldContents() {
		RegisterThingModel registerThingModel = 
				(RegisterThingModel) panelModel.getWizardModel();
		
		AliRegisterParameters aliRegisterParameters = 
				(AliRegisterParameters)registerThingModel.getRegisterParameters();
		
		Region region = (Region) jcbRegion.getSelectedItem();
		aliRegisterParameters.setRegionId(region.getValue().trim());
		aliRegisterParameters.setAccessKeyID(jtfAccessKeyID.getText().trim());
		aliRegisterParameters.setSecertAccessKey(jtfSecretAccessKey.getText().trim());
		aliRegisterParameters.setInstanceId(jtfInstanceId.getText().trim());
		LogoProperties.instance().setProperty(ACCESSKEY_ID,
				jtfAccessKeyID.getText().trim());
		// The index is stored as text: choosing the third entry stores "2", which
		// loadFieldContents turns back into index 2 through Integer.parseInt.
		LogoProperties.instance().setProperty(REGION,
				jcbRegion.getSelectedIndex()+"");
	}

	/**
	 * Checks the access key, secret key and instance ID in that order and stops at the first empty
	 * one. It shows an error dialog titled with this page's title, moves focus to that field and
	 * returns false. StringUtils.isEmpty counts null or zero-length text as empty, and the region
	 * is not checked.
	 */
	public boolean checkFieldContents() {
		if (StringUtils.isEmpty(jtfAccessKeyID.getText())) {
            JOptionPane.showMessageDialog(
                    this,
                    Language.getString("wizard.cloud.logIn.error.noAccessKeyID",
                                       "Access Key ID cannot be empty.") ,
                    getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            jtfAccessKeyID.requestFocus();
            return false;
        }

        if (StringUtils.isEmpty(jtfSecretAccessKey.getText())) {
            JOptionPane.showMessageDialog(
                    this,
                    Language.getString("wizard.cloud.logIn.error.noSecretAccessKey",
                                       "Secret Access Key cannot be empty.") ,
                    getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            jtfSecretAccessKey.requestFocus();
            return false;
        }
        
        if (StringUtils.isEmpty(jtfInstanceId.getText())) {
            JOptionPane.showMessageDialog(
                    this,
                    Language.getString("wizard.cloud.logIn.error.noInstanceId",
                                       "Instance id cannot be empty.") ,
                    getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            jtfInstanceId.requestFocus();
            return false;
        }
        
		return true;
	}

	/**
	 * Toggles only the two key fields; the region box and the instance ID field keep their current
	 * state.
	 */
	public void setFunctionEnabled(boolean enabled) {
		jtfAccessKeyID.setEnabled(enabled);
		jtfSecretAccessKey.setEnabled(enabled);
	}
	
	/**
	 * Reads each key/value pair of the regions resource into a Region and installs all of them as
	 * a new combo box model in one step.
	 */
	private void bindRegions(){
		try (InputStream defaultInputStream = getClass()
                .getResourceAsStream(REGIONS_DEFAULT_PROPERTIES_NAME);) {
			// load regions from regions.properties.
			Properties regionDefaultProp = new Properties();
			regionDefaultProp.load(defaultInputStream);
			Vector<Region> vector = new Vector<Region>();
			// Properties is a Hashtable, so entries arrive in hash order rather than file order.
			// The combo order, and so the meaning of the saved index, follows that order.
			for (Map.Entry<Object, Object> defaultEntry : regionDefaultProp
					.entrySet()) {
				Region region = new Region();
				// The regionid
				region.setValue(defaultEntry.getKey() + "");
				// The regionName
				region.setName(Language.getString(defaultEntry.getKey() + "",
						defaultEntry.getValue() + ""));
				vector.add(region);
			}

			// refresh jcbRegion.
			ComboBoxModel<Region> comboBoxModel = new DefaultComboBoxModel<Region>(
					vector);
			jcbRegion.removeAllItems();
			jcbRegion.setModel(comboBoxModel);
		} catch (Exception e) {
			// Any failure is only printed and the combo box keeps no entries. This includes a
			// missing resource, whose null stream makes Properties.load throw.
			e.printStackTrace();
		}
	}

	/**
	 * Pairs the region id (value), which goes into AliRegisterParameters, with the display name
	 * that RegionRenderer shows. Region has no toString of its own.
	 */
	private static class Region {
		private String name;

		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Hands the region's name, instead of the Region object, to the default renderer, so the list
	 * shows readable names rather than Object.toString output.
	 */
	private static class RegionRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = -2496315462472420401L;

		@Override
		public Component getListCellRendererComponent(JList<?> list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Region region = (Region) value;
			String name = region.getName();
			return super.getListCellRendererComponent(list, name, index,
					isSelected, cellHasFocus);
		}
	}

	/**
	 * Builds the text from the exception's toString. For a LogoIOException with a file, it appends
	 * the file path after a blank line. For a RegisterFailedException, it replaces the text with
	 * the exception's message alone.
	 */
	public void handleProcessException(Exception e) {
        String errorText = "Error:\n" + e;

        if ((e instanceof LogoIOException) && (((LogoIOException) e).getFile() != null)) {
            errorText += "\n\n" + ((LogoIOException) e).getFile().getPath();
        }else if(e instanceof RegisterFailedException){
        	errorText = e.getMessage();
        }

        JOptionPane.showMessageDialog(this, errorText, "LOGO!Soft Comfort",
                                      JOptionPane.ERROR_MESSAGE);
    }

	/**
	 * Restores the saved region index (default "0", the first entry) and the access key ID. It
	 * then focuses the access key field if that is still empty, otherwise the never-saved secret
	 * key field.
	 */
	public void loadFieldContents() {
		jcbRegion.setSelectedIndex(Integer.parseInt(LogoProperties.instance()
				.getProperty(REGION, "0")));
		jtfAccessKeyID.setText(LogoProperties.instance().getProperty(
				ACCESSKEY_ID, ""));
		if (StringUtils.isEmpty(jtfAccessKeyID.getText())) {
			jtfAccessKeyID.requestFocus();
		} else {
			jtfSecretAccessKey.requestFocus();
		}
	}
}
