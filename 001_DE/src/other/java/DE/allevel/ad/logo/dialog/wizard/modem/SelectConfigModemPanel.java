/*
 * Builds a wizard step with one checkbox each for the remote and the local modem, each followed by
 * a label showing the stored default setting name and a Detail button that opens a dialog for that
 * name. The constructor first lays out the components, then loads the defaults from the
 * LogoModemSetting singleton. This order matters because loading uses checkboxes, labels and
 * buttons that the layout step creates. The two default names are kept in fields that the button
 * listeners read at click time. Checkbox states are copied into the SelectConfigModemModel when
 * defaults load and again in storeFieldContents.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoModemSetting;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SelectConfigModemPanel extends WizardInputPanel
{

	/**
	 * Read-only, word-wrapped text of two rows by 38 columns, painted with the panel's background
	 * so it reads like a multi-line label.
	 */
	private JTextArea fInfoText;
	private JCheckBox fLocalModemCheckBox;
	private JCheckBox fRemoteModemCheckBox;
	private JPanel generalModemPanel;
	private SelectConfigModemModel model;

	private JLabel fLocalModemLabel;
	private JLabel fRemoteModemLabel;

	private JButton fLocalModemButton;
	private JButton fRemoteModemButton;

	/**
	 * Default setting names, or an empty string when none is stored. They are set by
	 * setDefaultValue and read by the Detail buttons on each click.
	 */
	private String defaultLocalModem;
	private String defaultRemoteModem;

	public SelectConfigModemPanel(WizardPanelModel panelModel)
	{
		super(panelModel);
		// The cast requires a SelectConfigModemModel; any other WizardPanelModel throws
		// ClassCastException here.
		model = (SelectConfigModemModel) panelModel;
		initialize();
		setDefaultValue();

	}

	private JCheckBox getRemoteModemCheckBox()
	{
		if (fRemoteModemCheckBox == null)
		{
			fRemoteModemCheckBox = new JCheckBox(Language.getString("wizard.modem.selectModemPanel.remoteModem", "Remote modem"));
		}
		return fRemoteModemCheckBox;
	}

	private JButton getRemoteModemButton()
	{
		if (fRemoteModemButton == null)
		{
			fRemoteModemButton = new JButton(Language.getString("wizard.modem.selectModemPanel.detail", "Detail..."));
			// Only mouse clicks open the dialog. The detail panel is built from the remote default
			// name current at click time, and the dialog is parented to the active application
			// window.
			fRemoteModemButton.addMouseListener(new MouseAdapter()
			{
				@SuppressWarnings({ "unused", "deprecation" })
				public void mouseClicked(MouseEvent e)
				{
					RemoteModemCommandDetailPanel panel = new RemoteModemCommandDetailPanel(defaultRemoteModem);
					SplittedDlg dialog = SplittedDlg.create(Application.getInstance().getActiveApplicationSurface().getWindow(), panel,
							1);
					dialog.show();
				}
			});
		}
		return fRemoteModemButton;
	}

	/**
	 * Row 0 holds the icon across two columns and row 1 the info text. Rows 2 to 3 hold the modem
	 * grid in column 0 beside a filler that absorbs extra width. Row 4 holds a filler that takes
	 * the spare height, keeping the content at the top.
	 */
	private void initialize()
	{
		JLabel image = new JLabel(getIcon());
		fInfoText = new JTextArea(Language.getString("wizard.modem.selectModemPanel.infoText",
				"Select the modem you want to configure. If you have configured both of them, click \"Next\"."), 2, 38);
		fInfoText.setBackground(this.getBackground());
		fInfoText.setLineWrap(true);
		fInfoText.setWrapStyleWord(true);
		fInfoText.setEditable(false);

		fLocalModemLabel = new JLabel();
		fRemoteModemLabel = new JLabel();

		setLayout(new GridBagLayout());
		GridBagConstraints constraint = new GridBagConstraints();

		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.anchor = GridBagConstraints.WEST;

		constraint.gridheight = 1;
		constraint.gridwidth = 2;
		constraint.gridx = 0;
		constraint.gridy = 0;
		this.add(image, constraint);

		// One constraint object is reused for every add, and GridBagLayout copies it each time.
		// Changed fields such as insets therefore apply to every later component until they are
		// set again.
		constraint.insets = new Insets(10, 10, 0, 0);
		constraint.gridx = 0;
		constraint.gridy = 1;
		this.add(fInfoText, constraint);

		constraint.insets = new Insets(10, 0, 0, 0);
		constraint.gridx = 0;
		constraint.gridy = 2;
		constraint.gridheight = 2;
		constraint.gridwidth = 1;
		this.add(getGeneralPanel(), constraint);

		constraint.gridx = 1;
		constraint.gridy = 2;
		constraint.weightx = 1;
		this.add(new JPanel(), constraint);

		constraint.gridheight = 1;
		constraint.gridwidth = 2;
		constraint.gridx = 0;
		constraint.gridy = 4;
		constraint.weightx = 1;
		constraint.weighty = 1;
		this.add(new JPanel(), constraint);

	}

	/**
	 * Lays out a three-column grid: the remote checkbox, label and Detail button on row 0, and the
	 * local ones on row 1. Calling the lazy getters here creates the checkboxes and buttons that
	 * setDefaultValue later uses directly.
	 */
	private JPanel getGeneralPanel()
	{
		if (generalModemPanel == null)
		{
			generalModemPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraint = new GridBagConstraints();
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.anchor = GridBagConstraints.WEST;
			constraint.insets = new Insets(0, 10, 5, 0);
			constraint.gridx = 0;
			constraint.gridy = 0;
			generalModemPanel.add(getRemoteModemCheckBox(), constraint);

			constraint.gridx = 1;
			constraint.gridy = 0;
			generalModemPanel.add(fRemoteModemLabel, constraint);

			constraint.gridx = 2;
			constraint.gridy = 0;
			generalModemPanel.add(getRemoteModemButton(), constraint);

			constraint.gridx = 0;
			constraint.gridy = 1;
			generalModemPanel.add(getLocalModemCheckBox(), constraint);

			constraint.gridx = 1;
			constraint.gridy = 1;
			generalModemPanel.add(fLocalModemLabel, constraint);

			constraint.gridx = 2;
			constraint.gridy = 1;
			generalModemPanel.add(getLocalModemButton(), constraint);
		}
		return generalModemPanel;
	}

	private JCheckBox getLocalModemCheckBox()
	{
		if (fLocalModemCheckBox == null)
		{
			fLocalModemCheckBox = new JCheckBox(Language.getString("wizard.modem.selectModemPanel.localModem", "Local modem"));
		}
		return fLocalModemCheckBox;
	}

	private JButton getLocalModemButton()
	{
		if (fLocalModemButton == null)
		{
			fLocalModemButton = new JButton(Language.getString("wizard.modem.selectModemPanel.detail", "Detail..."));
			fLocalModemButton.addMouseListener(new MouseAdapter()
			{
				@SuppressWarnings({ "unused", "deprecation" })
				public void mouseClicked(MouseEvent e)
				{
					LocalModemCommandDetailPanel panel = new LocalModemCommandDetailPanel(defaultLocalModem);
					SplittedDlg dialog = SplittedDlg.create(Application.getInstance().getActiveApplicationSurface().getWindow(), panel,
							1);
					dialog.show();
				}
			});
		}
		return fLocalModemButton;
	}

	@Override
	public Icon getIcon()
	{
		return Global.getIcon("SelectModem.gif");
	}

	@Override
	public void setLabels()
	{
		title = Language.getString("wizard.modem.selectModemPanel.title", "Select modem");

	}

	/**
	 * Reads the names stored under the keys DefaultLocal and DefaultRemote. A missing or empty
	 * name clears the label, forces the checkbox selected and disables the Detail button; on the
	 * local side the checkbox is also disabled, so it stays selected. A present name such as
	 * ModemA shows as <ModemA> and enables the button, leaving the checkbox selection unchanged.
	 */
	private void setDefaultValue()
	{
		LogoModemSetting setting = LogoModemSetting.getInstance();

		Hashtable defaultSetting = setting.getDefaultSettingName();
		// Null maps to an empty string, so the Detail listeners never pass null to the detail
		// panels.
		defaultLocalModem = defaultSetting.get("DefaultLocal") == null ? "" : defaultSetting.get("DefaultLocal").toString();
		defaultRemoteModem = defaultSetting.get("DefaultRemote") == null ? "" : defaultSetting.get("DefaultRemote").toString();

		if (defaultSetting.get("DefaultLocal") == null || defaultSetting.get("DefaultLocal").equals(""))
		{
			fLocalModemLabel.setText("");
			fLocalModemCheckBox.setSelected(true);
			fLocalModemCheckBox.setEnabled(false);
			fLocalModemButton.setEnabled(false);
		}

		else
		{
			fLocalModemLabel.setText("<" + defaultLocalModem + ">");
			fLocalModemButton.setEnabled(true);
			fLocalModemCheckBox.setEnabled(true);
		}

		if (defaultSetting.get("DefaultRemote") == null || defaultSetting.get("DefaultRemote").equals(""))
		{
			fRemoteModemLabel.setText("");
			fRemoteModemCheckBox.setSelected(true);
			fRemoteModemButton.setEnabled(false);
		}

		else
		{
			fRemoteModemLabel.setText("<" + defaultRemoteModem + ">");
			fRemoteModemButton.setEnabled(true);
		}
		// The resulting states go to the model at once, so it holds them from construction or
		// refresh onward, even before storeFieldContents runs.
		model.setLocalModemSelected(fLocalModemCheckBox.isSelected());
		model.setRemoteModemSelected(fRemoteModemCheckBox.isSelected());
	}

	/**
	 * Overwrites the model values set by setDefaultValue with the user's current checkbox choices,
	 * after the superclass step.
	 */
	public void storeFieldContents()
	{
		super.storeFieldContents();
		model.setLocalModemSelected(fLocalModemCheckBox.isSelected());
		model.setRemoteModemSelected(fRemoteModemCheckBox.isSelected());
	}

	public String getHelpIdString()
	{
		return "extras.selectConfigModem";
	}

	/**
	 * Re-reads the defaults and reapplies labels, enabled states and model values.
	 */
	public void refreshData()
	{
		setDefaultValue();

	}

}
