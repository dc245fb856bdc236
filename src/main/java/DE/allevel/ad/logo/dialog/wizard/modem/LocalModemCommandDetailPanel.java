/*
 * Read-only form showing the AT command strings stored for one local modem. The constructor first
 * builds the labels and text fields, then fills in the label texts and writes the modem name into
 * the name field. Last it looks up that name in `LogoModemSetting`, copies each found command into
 * its field and locks every field. The steps must run in that order, because the lookup reads the
 * name back from the field and the label and setting steps use the components that `initialize`
 * creates.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoModemSetting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Defines a panel for showing the 
 * AT-commands of a local modem.
 * All this commands are listed in the panel.
 * The AT commands are loaded from the modem settings
 * according to the modem name. 
 */
public class LocalModemCommandDetailPanel extends DataInputPanel
{
	private JPanel modemSettingPanel;
	private JLabel resetLabel;
	private JLabel disableEchoLabel;
	private JLabel dialToneLabel;
	private JLabel enableSYncModeLabel;
	private JLabel additionalLabel;
	private JTextField resetText;
	private JTextField disableEchoText;
	private JTextField dialToneText;
	private JTextField enableSYncModeText;
	private JTextField additionalText;
	/**
	 * Command map returned for this modem, read by the keys "reset", "disableEcho", "dialTone",
	 * "enableSYncMode" and "additional".
	 */
	private Hashtable atCommand;
	private JTextField modemNameField;
	private JLabel modemNameLabel;

	/**
	 * initializes this panel with modemName.
	 * AT commands of this modem will be loaded from the modem settings.
	 * @param modemName name of modem. 
	 */
	public LocalModemCommandDetailPanel(String modemName)
	{
		// Builds the components first; `setLabels` and `setDefinedSetting` would hit null fields
		// if called before.
		initialize();
		setLabels();
		modemNameField.setText(modemName);
		setDefinedSetting();
	}

	/**
	 * adds main panel to this panel.
	 */
	private void initialize()
	{
		setLayout(new java.awt.BorderLayout());
		add(getModemCommandSettingPanel());
	}

	/**
	 * add the JTextField and labels to the panel
	 * @return JPanel as panel. 
	 */
	private JPanel getModemCommandSettingPanel()
	{
		if(modemSettingPanel == null)
		{
			modemSettingPanel = new HorizontalRasterPanel();
			// Labels are one raster unit wider than the text fields: 9 units against 8.
			Dimension labelDimension = new Dimension(RasterConstants.RASTER_SIZE*9,RasterConstants.LABEL_HEIGHT);
			Dimension textDimension = new Dimension(RasterConstants.RASTER_SIZE*8,RasterConstants.JTEXT_FIELD_HEIGHT);
			
			modemNameLabel = new JLabel();
			modemNameLabel.setPreferredSize(labelDimension);
			modemNameField = new JTextField();
			modemNameField.setPreferredSize(textDimension);

			resetLabel = new JLabel();
			resetLabel.setPreferredSize(labelDimension);
			resetText = new JTextField();
			resetText.setPreferredSize(textDimension);
			
			disableEchoLabel = new JLabel();
			disableEchoLabel.setPreferredSize(labelDimension);
			disableEchoText = new JTextField();
			disableEchoText.setPreferredSize(textDimension);
			
			dialToneLabel = new JLabel();
			dialToneLabel.setPreferredSize(labelDimension);
			dialToneText = new JTextField();
			dialToneText.setPreferredSize(textDimension);
			
			enableSYncModeLabel = new JLabel();
			enableSYncModeLabel.setPreferredSize(labelDimension);
			enableSYncModeText = new JTextField();
			enableSYncModeText.setPreferredSize(textDimension);
			
			additionalLabel = new JLabel();
			additionalLabel.setPreferredSize(labelDimension);
			additionalText = new JTextField();
			additionalText.setPreferredSize(textDimension);
			
			// The labels and fields are added in the same order to two vertical panels, so each
			// label lines up with its field; raster gaps pad the top and bottom.
			VerticalRasterPanel leftPanel = new VerticalRasterPanel();
			leftPanel.addVerticalRasterGap();
				leftPanel.add(modemNameLabel);
				leftPanel.add(resetLabel);
				leftPanel.add(disableEchoLabel);
				leftPanel.add(dialToneLabel);
				leftPanel.add(enableSYncModeLabel);
				leftPanel.add(additionalLabel);
			leftPanel.addVerticalRasterGap();
			
			VerticalRasterPanel rightPanel = new VerticalRasterPanel();
			rightPanel.addVerticalRasterGap();
				rightPanel.add(modemNameField);
				rightPanel.add(resetText);
				rightPanel.add(disableEchoText);
				rightPanel.add(dialToneText);
				rightPanel.add(enableSYncModeText);
				rightPanel.add(additionalText);
			rightPanel.addVerticalRasterGap();
			
			// Places the label column left of the field column, with two raster gaps added by the
			// following call.
			modemSettingPanel.add(leftPanel);
			modemSettingPanel.add(rightPanel);
			((HorizontalRasterPanel)modemSettingPanel).addHorizontalRasterGaps(2);
		}
		return modemSettingPanel;
	}
	
	/**
	 * sets the corresponding labels of textfield for each AT command.
	 */
	public void setLabels()
	{
		// Each text comes from `Language` by key, with the English string as fallback when no
		// translation is found.
		setName(Language.getString("wizard.modem.selectModemPanel.localModem","Local modem"));
		modemNameLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.modemName","Modem name"));
		resetLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.reset","Reset modem factory setting"));
		disableEchoLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.disableEcho","Disable echo"));
		dialToneLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.dialTone","Dial without dial tone detection"));
		enableSYncModeLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.enableSYncMode","Enable synchronous mode")); 
		additionalLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.additional","Additional (separated by blank)"));
	}

	private void setDefinedSetting()
	{
		// All fields, the name included, are locked before being filled, so the panel only
		// displays settings.
		setSettingEditable(false);
		LogoModemSetting modemSetting = LogoModemSetting.getInstance();
		// The name is read back from the field the constructor just set. A field stays empty when
		// its key is absent from the map, because `get` then returns null.
		atCommand = modemSetting.getAtSetting(true,modemNameField.getText());
		if(atCommand.get("reset") != null) resetText.setText(atCommand.get("reset").toString());
		if(atCommand.get("disableEcho") != null) disableEchoText.setText(atCommand.get("disableEcho").toString());
		if(atCommand.get("dialTone") != null) dialToneText.setText(atCommand.get("dialTone").toString());
		if(atCommand.get("enableSYncMode") != null) enableSYncModeText.setText(atCommand.get("enableSYncMode").toString());
		if(atCommand.get("additional") != null) additionalText.setText(atCommand.get("additional").toString());
	}

	/**
	 * Switches all six text fields together, the modem name field included.
	 */
	private void setSettingEditable(boolean editable)
	{
		modemNameField.setEditable(editable);
		resetText.setEditable(editable);
		disableEchoText.setEditable(editable);
		dialToneText.setEditable(editable);
		enableSYncModeText.setEditable(editable);
		additionalText.setEditable(editable);
	}
}
