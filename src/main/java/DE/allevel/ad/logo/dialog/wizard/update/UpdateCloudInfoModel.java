/*
 * First step of the cloud update wizard. It holds the panel showing the installed version, does no
 * work in process, and picks the next step. Each call to getNextPanelModel builds a fresh
 * directory-selection model, using the Mac variant on macOS.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Global;

public class UpdateCloudInfoModel extends WizardPanelModel {

    protected UpdateCloudInfoPanel updateCloudInfoPanel = new UpdateCloudInfoPanel(this);
    protected SelectCloudUpdateDirectoryModel selectCloudUpdateDirectoryModel;

    public UpdateCloudInfoModel(WizardModel wizardModel) {
        super(wizardModel);
    }

    public WizardInputPanel getWizardInputPanel() {
        return updateCloudInfoPanel;
    }

    public Object process()
            throws Exception {
        return Boolean.TRUE;
    }

    /* (non-Javadoc)
     * Methode 'WizardPanelModel.getNextPanelModel()'
     */
    public WizardPanelModel getNextPanelModel() {
        // Because a new model is created on every call, the field only ever refers to the most
        // recently built next step.
        if (Global.isMacOS()) {
            selectCloudUpdateDirectoryModel = new SelectCloudUpdateDirectoryMacModel(wizardModel);
        } else {
            selectCloudUpdateDirectoryModel = new SelectCloudUpdateDirectoryModel(wizardModel);
        }
        return selectCloudUpdateDirectoryModel;
    }

}
