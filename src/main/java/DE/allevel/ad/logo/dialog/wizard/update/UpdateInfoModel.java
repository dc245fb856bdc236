/*
 * First panel model of the update wizard: it shows an info text and links to a
 * SelectUpdateModeModel sharing the same wizard model, and process does no work beyond returning
 * Boolean.TRUE.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class UpdateInfoModel extends WizardPanelModel {
	protected UpdateInfoPanel updateInfoPanel;
public UpdateInfoModel(WizardModel model) {
	super(model);
	nextPanelModel=new SelectUpdateModeModel(model);
	updateInfoPanel=new UpdateInfoPanel(this);
}
public WizardInputPanel getWizardInputPanel() {
	return updateInfoPanel;
}
public Object process() throws Exception {
	return Boolean.TRUE;
}
}
