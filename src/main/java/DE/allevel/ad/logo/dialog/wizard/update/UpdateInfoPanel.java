/*
 * Text panel with no icon for the update intro; title and text come from Language, falling back to
 * the key itself, and the title is assigned to the field rather than set through setTitle.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.WizardTextPanel;
import DE.allevel.ad.logo.util.Language;

import javax.swing.Icon;

public class UpdateInfoPanel extends WizardTextPanel {
public UpdateInfoPanel(WizardPanelModel model) {
	super(model);
}
public Icon getIcon() {
	return null;
}
public void setLabels() {
	title=Language.getString("wizard.update.updateInfoPanel.title","wizard.update.updateInfoPanel.title");
	setText(Language.getString("wizard.update.updateInfoPanel.description"
	,"wizard.update.updateInfoPanel.description"));
}
}
