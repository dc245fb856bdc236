/*
 * Builds a wizard page for viewing and editing the five AT command strings of a local modem:
 * reset, echo, dial tone, sync mode and additional. The modem is chosen by name. An empty name
 * starts a new entry filled with fixed defaults, while a given name loads that modem's stored
 * commands from the LogoModemSetting singleton. The save button checks the name, then adds or
 * modifies the entry, using the name field's editable flag to tell a new modem from an existing
 * one. storeFieldContents passes the current field values to ModemManager when the wizard stores
 * its input.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterBackgroundPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoModemSetting;
import DE.allevel.ad.pdraw.app.ModemManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *	Wizard panel for setting the AT commands of the local modem. Different
 *	local modems can be configured, e.g. some modems need sync mode
 *	and some do not.
 */
public class SetLocalModemCommandPanel
	extends WizardInputPanel{
		
	private SetLocalModemCommandModel model;	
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
	private JCheckBox useDefault;
	/**
	 * Holds the command table under the keys "reset", "disableEcho", "dialTone", "enableSYncMode"
	 * and "additional". It is replaced on each load, save and store, and all three must use the
	 * same keys.
	 */
	private Hashtable atCommand;
	private JTextField modemNameField;
	private JButton saveConfig;
	private JPanel savePanel;
	
	
	public Icon getIcon() {
		return null;
	}
	
	/**
	 *	Creates the panel for the given modem.
	 *  
	 *	@param pTitle modem name; an empty name creates a new modem
	 *	@param pMd panelModel
	 */
	public SetLocalModemCommandPanel(final String pTitle, final WizardPanelModel pMd) {
		super(pMd);			
		// The cast requires the wizard to pass a SetLocalModemCommandModel; any other panel model
		// throws ClassCastException here.
		model = (SetLocalModemCommandModel) pMd;
		initialize(pTitle);			
	}
	
	private void initialize(final String pTitle) {
		setLayout(new GridBagLayout());		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(getCommandSettingPanel(pTitle), gbc);
	}
	
	/**
	 * Builds the form only once, so pTitle matters only on the first call. Grid rows are 0 for the
	 * name, 1 for the checkbox, 2 to 6 for the command label/text pairs and 7 for the save panel.
	 * The checkbox is added last but still sits in row 1, because gridy sets its position, not the
	 * order of adds.
	 */
	private JPanel getCommandSettingPanel(final String pTitle) {
		if (modemSettingPanel == null) {
			modemSettingPanel = new RasterBackgroundPanel();
			modemSettingPanel.setLayout(new GridBagLayout());
			modemNameField = new JTextField(10);
			modemNameField.setText(pTitle);
			
			resetLabel = new JLabel();
			resetText = new JTextField();
			disableEchoLabel = new JLabel();
			disableEchoText = new JTextField();
			dialToneLabel = new JLabel();
			dialToneText = new JTextField();
			enableSYncModeLabel = new JLabel();
			enableSYncModeText = new JTextField();
			additionalLabel = new JLabel();
			additionalText = new JTextField();
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill=GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			
			// Only the name row gets the larger top inset of 10; the rows below switch to 0.
			gbc.insets = new Insets(10, 4, 7, 4);
			gbc.gridx = 0;
			gbc.gridy = 0;
			modemSettingPanel.add(new JLabel(Language.
					getString("wizard.modem.setRemoteModemCommandPanel.modemName",
					"Modem name")), gbc);
			gbc.gridx = 1;
			gbc.gridy = 0;
			modemSettingPanel.add(modemNameField, gbc);
						
			gbc.insets = new Insets(0, 4, 7, 4);
			gbc.gridx = 0;
			gbc.gridy = 2;
			modemSettingPanel.add(resetLabel, gbc);
			gbc.gridx = 1;
			gbc.gridy = 2;
			modemSettingPanel.add(resetText, gbc);
			gbc.gridx = 0;
			gbc.gridy = 3;
			modemSettingPanel.add(disableEchoLabel, gbc);
			gbc.gridx = 1;
			gbc.gridy = 3;
			modemSettingPanel.add(disableEchoText, gbc);
			gbc.gridx = 0;
			gbc.gridy = 4;
			modemSettingPanel.add(dialToneLabel, gbc);
			gbc.gridx = 1;
			gbc.gridy = 4;
			modemSettingPanel.add(dialToneText, gbc);
			gbc.gridx = 0;
			gbc.gridy = 5;
			modemSettingPanel.add(enableSYncModeLabel, gbc);
			gbc.gridx = 1;
			gbc.gridy = 5;
			modemSettingPanel.add(enableSYncModeText, gbc);
			gbc.gridx = 0;
			gbc.gridy = 6;
			modemSettingPanel.add(additionalLabel, gbc);
			gbc.gridx = 1;
			gbc.gridy = 6;
			modemSettingPanel.add(additionalText, gbc);
			
			// The save panel spans both columns and is anchored east. The shared constraints are
			// changed here, so insets, width and anchor are reset afterwards before the checkbox
			// is added.
			gbc.gridx = 0;
			gbc.gridy = 7;
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.EAST;
			modemSettingPanel.add(getSavePanel(), gbc);
			
			gbc.insets = new Insets(0, 4, 7, 4);
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridx = 1;
			gbc.gridy = 1;
			// getCheckBox creates useDefault here. It must run before the branch below, which
			// calls useDefault.setSelected and would fail on a null field.
			modemSettingPanel.add(getCheckBox(), gbc);
			
			// an empty name means a new modem, otherwise the stored setting is edited
			if (modemNameField.getText().equals("")) {
				// An editable name field marks a new modem. saveConfiguration and checkModemName
				// both read this flag later.
				modemNameField.setEditable(true);
				useDefault.setSelected(true);
				setDefaultSetting();
			} else {
				// Locking the name means a later save calls modifyModemSetting rather than
				// addNewModem.
				modemNameField.setEditable(false);
				useDefault.setSelected(false);
				setDefinedSetting();
			}
			
		}
		return modemSettingPanel;
	}
	
	private JPanel getSavePanel() {
		if (savePanel == null) {
			savePanel = new RasterBackgroundPanel(new FlowLayout(FlowLayout.RIGHT));
			saveConfig = new JButton(Language.getString(
						"wizard.modem.setLocalModemCommandPanel.saveConfig",
						"Save Configuration"));
			saveConfig.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent pEvt) {
					// The name is checked before saving. After a successful save the name field is
					// locked, so a second click modifies the entry just added instead of adding it
					// again.
					if (checkModemName()) {
						if (saveConfiguration()) {
							modemNameField.setEditable(false);
							new LogoError(null,
		    					"wizard.modem.saveConfiguration.success",
		    					"Save successfully.", JOptionPane.INFORMATION_MESSAGE).display();
						} else {
							new LogoError(null,
		    					"wizard.modem.saveConfiguration.failed", 
		    					"Save failed",
		    					JOptionPane.ERROR_MESSAGE).display();
						}
					}
				}
			});
			savePanel.add(saveConfig);
		}
		return savePanel;
	}
	
	private JCheckBox getCheckBox() {
		if (useDefault == null) {
			useDefault = new JCheckBox(Language.getString("dialog.parameter.message.menu.setMessageDefaultLabel", "Default"));
			useDefault.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent pEvt) {
					// When ticked, the fields take the fixed defaults and become read-only. When
					// unticked, the stored values for the current name are reloaded and the fields
					// become editable.
					if (useDefault.isSelected()) {
						setDefaultSetting();
					} else {
						setDefinedSetting();
					}
				}
			});
		}
		return useDefault;
	}
	
	/**
	 * Refreshes the inherited title and all visible texts from Language, each with an English
	 * fallback. It uses the labels and checkbox created in the constructor, so it must not run
	 * before initialize.
	 */
	public void setLabels() {
		title = Language.getString(
			"wizard.modem.setLocalModemCommandPanel.configCommand", "Configure local modem command");

		resetLabel.setText(Language.getString(
			"wizard.modem.setRemoteModemCommandPanel.reset", "Reset modem factory setting"));
		disableEchoLabel.setText(Language.getString(
			"wizard.modem.setRemoteModemCommandPanel.disableEcho", "Disable echo"));
		dialToneLabel.setText(Language.getString(
			"wizard.modem.setRemoteModemCommandPanel.dialTone", "Dial without dial tone detection"));
		enableSYncModeLabel.setText(Language.getString(
			"wizard.modem.setRemoteModemCommandPanel.enableSYncMode", "Enable synchronous mode"));
		additionalLabel.setText(Language.getString(
			"wizard.modem.setRemoteModemCommandPanel.additional", "Additional (separated by blank)"));
		
		useDefault.setText(Language.getString("dialog.parameter.message.menu.setMessageDefaultLabel", "Default"));
	}
	
	/**
	 * Fills the same fixed default per row each time and clears the additional field. The fields
	 * are locked first, so the user cannot edit the defaults while Default is ticked.
	 */
	private void setDefaultSetting() {
		setSettingEditable(false);
		resetText.setText("&F");
		disableEchoText.setText("E0");
		dialToneText.setText("X3");
		enableSYncModeText.setText("\\N0");
		additionalText.setText("");
	}
	
	private void setDefinedSetting() {
		setSettingEditable(true);
		LogoModemSetting modemSetting = LogoModemSetting.getInstance();
		// Each field is overwritten only when its key is present in the returned table. A missing
		// key leaves that field's current text in place; for example, unticking Default on a new
		// modem keeps the default strings.
		atCommand = modemSetting.getAtSetting(true, modemNameField.getText());
		if (atCommand.get("reset") != null)
			resetText.setText(atCommand.get("reset").toString());
		if (atCommand.get("disableEcho") != null)
			disableEchoText.setText(atCommand.get("disableEcho").toString());
		if (atCommand.get("dialTone") != null)
			dialToneText.setText(atCommand.get("dialTone").toString());
		if (atCommand.get("enableSYncMode") != null)
			enableSYncModeText.setText(atCommand.get("enableSYncMode").toString());
		if (atCommand.get("additional") != null)
			additionalText.setText(atCommand.get("additional").toString());
	}
	
	private void setSettingEditable(final boolean pEditable) {
		resetText.setEditable(pEditable);
		disableEchoText.setEditable(pEditable);
		dialToneText.setEditable(pEditable);
		enableSYncModeText.setEditable(pEditable);
		additionalText.setEditable(pEditable);
	}
	
	/**
	 * Collects all five fields, empty strings included, into a new table. The call is addNewModem
	 * while the name is still editable and modifyModemSetting otherwise. The result is the boolean
	 * that LogoModemSetting returns, which drives the success or failure message.
	 */
	private boolean saveConfiguration() {
		boolean sucess = false;
		atCommand = new Hashtable();
		atCommand.put("reset", resetText.getText());
		atCommand.put("disableEcho", disableEchoText.getText());
		atCommand.put("dialTone", dialToneText.getText());
		atCommand.put("enableSYncMode", enableSYncModeText.getText());
		atCommand.put("additional", additionalText.getText());
		
		LogoModemSetting modemSetting = LogoModemSetting.getInstance();
		if (modemNameField.isEditable()) {
			sucess = modemSetting.addNewModem(true, modemNameField.getText(), atCommand);
		} else {
			sucess = modemSetting.modifyModemSetting(true, modemNameField.getText(), atCommand);
		}
		return sucess;
	}
	
	/**
	 * Only an editable, that is new, name is validated. An empty name gives the missing-name
	 * error, and a name rejected by LogoModemSetting.checkModemName gives the already-exists
	 * error; both return false and stop the save. A locked name always passes.
	 */
	private boolean checkModemName() {
		if (modemNameField.isEditable() && modemNameField.getText().equals("")) {
			new LogoError(this, "wizard.modem.setRemoteModemCommandPanel.noModemNameError",
				"You must enter a modem name", JOptionPane.ERROR_MESSAGE).display();
			return false;
		} else if (modemNameField.isEditable() 
			&& !LogoModemSetting.getInstance().checkModemName(true, modemNameField.getText())) {
			new LogoError(this, "wizard.modem.setRemoteModemCommandPanel.modemNameExist",
				"The modem name has already existed.", JOptionPane.ERROR_MESSAGE).display();
			return false;
		}
		return true;
	}
	
	
	/**
	 * The help identifier that the wizard's help lookup uses for this page.
	 */
	public String getHelpIdString() {
		return "extras.setLocalModemCommand";
	}
	
	
  	public void storeFieldContents() {
  		// The superclass store runs first. The fields are then read into a fresh table with the
  		// same five keys that saveConfiguration uses.
  		super.storeFieldContents();
  		atCommand = new Hashtable();
		atCommand.put("reset", resetText.getText());
		atCommand.put("disableEcho", disableEchoText.getText());
		atCommand.put("dialTone", dialToneText.getText());
		atCommand.put("enableSYncMode", enableSYncModeText.getText());
		atCommand.put("additional", additionalText.getText());
		// The table goes to ModemManager whether or not it was saved through LogoModemSetting, so
		// unsaved edits on this page still reach ModemManager.
		ModemManager.setAtCommand(atCommand);
  	}
}
