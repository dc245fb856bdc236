/*
 * Shows the wizard step that announces extraction of the transferred modules, and turns extraction
 * failures into localized error dialogs. handleProcessException maps a LogoIOException and the two
 * script veto messages from ExtractingFilesModel to message texts. Any exception that yields no
 * text goes to the superclass handler.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.WizardTextPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;

import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class ExtractingFilesPanel extends WizardTextPanel
{
	public ExtractingFilesPanel(WizardPanelModel wizardPanelModel)
	{
		super(wizardPanelModel);
	}
	public Icon getIcon()
	{
		return null;
	}
	public int getType()
	{
		return 2;
	}
	/**
	 * The checks run in order and each later match overwrites errorText, so if an exception
	 * satisfies more than one check, the last match decides the message.
	 */
	public void handleProcessException(Exception e)
	{
		String errorText = null;
		if(e instanceof LogoIOException)
		{
			LogoIOException logoIOException = (LogoIOException)e;
			// Every LogoIOException type except FILE_TO_MODIFY_NOT_FOUND gets the rights-related
			// extraction message.
			if (!logoIOException.getType().equals(ExtractingFilesModel.FILE_TO_MODIFY_NOT_FOUND))
				errorText = Language.getString("wizard.update.extractingFilesPanel.error.ioError", "An error occured while extracting the modules.\nYou have probably not the requested rights for the destination directories");
				if(logoIOException.getFile() != null)
					errorText += "\n\n"+logoIOException.getFile().getPath();
		}
		if (e instanceof IOException && e.getMessage() != null &&
		    e.getMessage().equals(ExtractingFilesModel.PRE_UPDATE_VETO))
		    errorText = Language.getString("wizard.update.selectModulesPanel.error.scriptPreUpdateVeto","The selected update cannot be installed.");

		if (e instanceof IOException && e.getMessage() != null &&
		    e.getMessage().equals(ExtractingFilesModel.POST_UPDATE_VETO))
		    errorText = Language.getString("wizard.update.selectModulesPanel.error.scriptPostUpdateVeto","An error accured while installing the update.");


		// A null text means no case matched, so the superclass's generic handling applies.
		// Otherwise a modal error dialog is shown, titled with this panel's title.
		if( errorText == null )
		{
		    super.handleProcessException(e);
		}
		else
		{
		    JOptionPane.showMessageDialog(this, errorText, getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
	public void setLabels()
	{
		setTitle(Language.getString("wizard.update.extractingFilesPanel.title", "Extracting Files"));
		setText(Language.getString("wizard.update.extractingFilesPanel.description", "All selected modules have been\nsuccessfully transferred.\nThe modules will now be extracted"));
	}
}
