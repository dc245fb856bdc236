/*
 * Text panel with no icon whose title and message come from Language, with English fallbacks
 * stating that the update is done and that the application will now shut down.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.WizardTextPanel;
import DE.allevel.ad.logo.util.Language;

import javax.swing.Icon;

public class UpdateFinishedPanel extends WizardTextPanel {
public UpdateFinishedPanel(WizardPanelModel model) {
	super(model);
}
public Icon getIcon() {
	return null;
}
public void setLabels() {

	setTitle(Language.getString("wizard.update.updateFinishedPanel.title","Update finished"));
	setText(Language.getString("wizard.update.updateFinishedPanel.description"
	,"\nUpdate finished.\n"
	+"In order zu activate the changes the application must be restarted.\n"
	+"\n"
	+"The application will now be shut down."));
}
}
