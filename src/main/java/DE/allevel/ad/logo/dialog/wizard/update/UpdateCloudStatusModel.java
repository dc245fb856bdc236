/*
 * Final step of the cloud update wizard. It owns the status panel and, when its data is stored,
 * asks the user to restart if the update succeeded. process does no work and returns null.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;

import javax.swing.JOptionPane;

public class UpdateCloudStatusModel extends WizardPanelModel {

    private UpdateCloudStatusPanel updateCloudStatusPanel = null;

    public UpdateCloudStatusModel(WizardModel wizardModel) {
        super(wizardModel);
        // Built once in the constructor, so getWizardInputPanel always returns the same panel.
        updateCloudStatusPanel = new UpdateCloudStatusPanel(this);
    }

    @Override
    public WizardInputPanel getWizardInputPanel() {
        return updateCloudStatusPanel;
    }

    @Override
    public Object process() throws Exception {
        return null;
    }

    @Override
    public void storeData() {

        // The cast requires this step to belong to an UpdateCloudWizardModel; without a successful
        // update no message is shown.
        if (((UpdateCloudWizardModel) wizardModel).isUpdateSucceed()) {//升级成功时，提示需要重启Client
            // The message is parented to the main application surface rather than to the wizard
            // dialog.
            JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(),
                    Language.getString("msg.restartProgram", ("In order to change the language or zoom scale, "
                            + "you have to restart the program")),
                    Language.getString("wizard.update.updateCloudInfoPanel.title", "Update Cloud"), JOptionPane.INFORMATION_MESSAGE);
        }

    }

}
