package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Wizard panel with two radio buttons that choose between internet update and file update.
 */
public class SelectUpdateModePanel extends WizardInputPanel
{
	
 	protected JRadioButton rbInternet;
	protected JRadioButton rbFileSystem;
	
 	public JLabel lblUpdateSource;	

	protected ButtonGroup buttonGroup;

 	public SelectUpdateModePanel(WizardPanelModel panelModel)
 	{
		super(panelModel);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// These German texts are initial values only; setLabels replaces them with localized ones.
		lblUpdateSource = new JLabel("Bitte wählen sie die Art des Updates aus.");
		rbInternet = new JRadioButton("Über das Internet nach neuen Updates suchen");
		rbFileSystem = new JRadioButton("Update aus File installieren");
		// The ButtonGroup makes the two choices exclusive. Neither button starts selected, which
		// checkFieldContents relies on to force a choice.
		buttonGroup = new ButtonGroup();
		buttonGroup.add(rbInternet);
		buttonGroup.add(rbFileSystem);
		add(Box.createRigidArea(new Dimension(30, 20)));
		add(lblUpdateSource);
		add(Box.createRigidArea(new Dimension(15, 20)));
		add(rbInternet);
		add(rbFileSystem);
	}

	/**
	 * This method checks the given field contents. 
	 *
	 * @param		none
	 * @return	boolean, true if the wizard is allowed to proceed, else it must stay on this panel
	 * @throws     none
	 */
	public boolean checkFieldContents()
	{
		// The wizard stays on this panel until one of the two sources is chosen.
		if (!rbFileSystem.isSelected() && !rbInternet.isSelected())
		{
			JOptionPane.showMessageDialog(this, Language.getString("wizard.update.selectUpdateModePanel.error.noModeSelected", "No source selected."), getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * This method returns the equivalent icon.
	 * 
	 * @param		none
	 * @return	Icon
	 * @throws	none
	 * */
	public javax.swing.Icon getIcon()
 	{
 		return null;
 	}

	/**
	 * This method sets the labels and titles of the dialog.
	 * 
	 * @param		none
	 * @return	none
	 * @throws	none
	 * */
	public void setLabels()
 	{
		setTitle(Language.getString("wizard.update.selectUpdateModePanel.title", "Update Mode"));
		lblUpdateSource.setText(Language.getString("wizard.update.selectUpdateModePanel.description", "Please select die type of update you want to perform"));
		rbFileSystem.setText(Language.getString("wizard.update.selectUpdateModePanel.file", "Install manually downloaded update"));
		rbInternet.setText(Language.getString("wizard.update.selectUpdateModePanel.internet", "Search the internet for available updates"));
	}


	/**
	 * This method stores the selected update mode at the panel model.
	 * 
	 * @param		none
	 * @return	none
	 * @throws	none
	 * */
	public void storeFieldContents()
 	{
		SelectUpdateModeModel model = (SelectUpdateModeModel)panelModel;
		// The ButtonGroup allows at most one of these branches to run. With neither selected, the
		// model keeps its previous mode.
		if (rbFileSystem.isSelected())
 			model.setUpdateMode(SelectUpdateModeModel.FILE_UPDATE);
		if (rbInternet.isSelected())
			model.setUpdateMode(SelectUpdateModeModel.INTERNET_UPDATE);
 	}

 }
