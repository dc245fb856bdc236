/*
 * Builds the wizard step that picks a remote modem configuration. One radio button selects an
 * existing stored configuration, shown with a combo box filled from
 * LogoModemSetting.getModemType(false) and a Delete button; another radio button creates a new
 * configuration. setButtonEditable ties the enabled and selected states to the combo box's item
 * count after every load or delete. storeFieldContents hands the chosen name, or an empty string
 * for a new configuration, to the SelectRemoteConfigurationModel.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoModemSetting;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SelectRemoteConfigurationPanel extends WizardInputPanel
{

	private JPanel newConfigurationPanel;
	private JLabel remindInfoLabel;
	private JComboBox modemType;
	private JButton deleModemButton;
	private JPanel modemTypePanel;

	private JRadioButton existingConfiguration;
	private JRadioButton newConfiguration;
	private SelectRemoteConfigurationModel model;

	public Icon getIcon()
	{
		return Global.getIcon("SelectRemoteConfiguration.gif");
	}

	public void setLabels()
	{
		this.title = Language.getString("wizard.modem.selectRemoteConfigurationPanel.title", "Select remote configuration");
	}

	public SelectRemoteConfigurationPanel(WizardPanelModel panelModel)
	{
		super(panelModel);
		// The cast requires a SelectRemoteConfigurationModel; any other model throws
		// ClassCastException.
		model = (SelectRemoteConfigurationModel) panelModel;
		initialize();
	}

	private void initialize()
	{
		JLabel image = new JLabel(getIcon());

		this.setLayout(new GridBagLayout());

		GridBagConstraints constraint = new GridBagConstraints();
		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.anchor = GridBagConstraints.NORTHWEST;

		constraint.gridheight = 1;
		constraint.gridwidth = 1;
		constraint.gridx = 0;
		constraint.gridy = 0;
		this.add(image, constraint);

		constraint.gridx = 0;
		constraint.gridy = 1;
		this.add(new JPanel(), constraint);

		constraint.insets = new Insets(5, 10, 0, 0);
		constraint.gridx = 0;
		constraint.gridy = 2;
		this.add(getRemindInfoLabel(), constraint);

		constraint.gridx = 0;
		constraint.gridy = 3;
		this.add(new JPanel(), constraint);

		// This row is built before the row 4 panel because getModemTypePanel calls
		// setButtonEditable, which may select newConfiguration and so needs it to exist.
		constraint.insets = new Insets(0, 10, 0, 0);
		constraint.gridx = 0;
		constraint.gridy = 5;
		this.add(getNewConfigurationPanel(), constraint);

		constraint.gridx = 0;
		constraint.gridy = 4;
		constraint.insets = new Insets(4, 10, 0, 0);
		this.add(getModemTypePanel(), constraint);

		constraint.gridx = 0;
		constraint.gridy = 6;
		constraint.weightx = 1;
		constraint.weighty = 1;
		this.add(new JPanel(), constraint);

		// The buttons are grouped only after both radio buttons have been created by their panel
		// getters.
		ButtonGroup bg = new ButtonGroup();
		bg.add(existingConfiguration);
		bg.add(newConfiguration);

	}

	private JLabel getRemindInfoLabel()
	{
		if (remindInfoLabel == null)
		{
			remindInfoLabel = new JLabel(Language.getString("wizard.modem.selectRemoteConfigurationPanel.remindInfo",
					"Select an existing configuration or create a new configuration."));
		}
		return remindInfoLabel;
	}

	private JPanel getModemTypePanel()
	{
		if (modemTypePanel == null)
		{
			modemTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			modemType = new JComboBox();
			existingConfiguration = new JRadioButton(Language.getString("wizard.modem.selectRemoteConfigurationPanel.existModem",
					"Existing configuration"));
			modemTypePanel.add(existingConfiguration);
			modemTypePanel.add(modemType);
			modemTypePanel.add(getDeleteModemButton());
		}
		// Runs on every call, reloading the remote names and resetting the radio choice and button
		// states.
		modemType.setModel(new DefaultComboBoxModel(LogoModemSetting.getInstance().getModemType(false).toArray()));
		this.setButtonEditable();
		return modemTypePanel;
	}

	private JPanel getNewConfigurationPanel()
	{
		if (newConfigurationPanel == null)
		{
			newConfigurationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			newConfiguration = new JRadioButton(Language.getString("wizard.modem.selectRemoteConfigurationPanel.newModem",
					"Create new configuration"));
			newConfigurationPanel.add(newConfiguration);
		}
		return newConfigurationPanel;
	}

	private JButton getDeleteModemButton()
	{
		if (deleModemButton == null)
		{
			deleModemButton = new JButton(Language.getString("wizard.modem.selectRemoteConfigurationPanel.deleteModem", "Delete"));
			deleModemButton.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// Mouse clicks on a disabled button are ignored here.
					if (!deleModemButton.isEnabled())
					{
						return;
					}
					// Removes the entry from the stored remote settings, then from the combo box,
					// then recomputes the states. An emptied list switches the choice to a new
					// configuration.
					LogoModemSetting.getInstance().deleteModem(false, modemType.getSelectedItem().toString());
					modemType.removeItem(modemType.getSelectedItem());
					setButtonEditable();
				}

			});
		}
		return deleModemButton;
	}

	/**
	 * With zero items, only the new-configuration choice remains usable. Otherwise the existing
	 * choice is enabled and reselected, overriding any earlier choice.
	 */
	private void setButtonEditable()
	{
		if (modemType.getItemCount() == 0)
		{
			existingConfiguration.setEnabled(false);
			newConfiguration.setSelected(true);
			this.getDeleteModemButton().setEnabled(false);
			modemType.setEnabled(false);
		}
		else
		{
			modemType.setEnabled(true);
			existingConfiguration.setEnabled(true);
			existingConfiguration.setSelected(true);
			this.getDeleteModemButton().setEnabled(true);
		}
	}

	public void storeFieldContents()
	{
		super.storeFieldContents();
		if (existingConfiguration.isSelected())
		{
			// The selected entry's text becomes the name the model passes to the next step.
			model.setModemName(modemType.getSelectedItem().toString());
		}
		else
		{
			// an empty name means a new configuration is created
			model.setModemName("");
		}
	}

	public String getHelpIdString()
	{
		return "extras.selectRemoteConfiguration";
	}

	public void refreshData()
	{
		// Reloads the names and resets the states, as getModemTypePanel does.
		modemType.setModel(new DefaultComboBoxModel(LogoModemSetting.getInstance().getModemType(false).toArray()));
		this.setButtonEditable();
	}

}
