/*
 * Runs the wizard step that creates the product on the Ali cloud and chains to the device creation
 * step, which in turn chains to topic selection. Building this model therefore also builds the
 * following models and their panels. process reports progress on the object made by the latest
 * getProgressInfo call, so that call must come first.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.util.Language;

/**
 * Model for create Product
 */
public class AliCreateProductModel extends WizardPanelModel {
    private AliCreateProductPanel aliCreateProductPanel = new AliCreateProductPanel(this);
    private ProgressInfo          progressInfo;

    public AliCreateProductModel(WizardModel wizardModel) {
        super(wizardModel);
        nextPanelModel = new AliCreateDeviceModel(wizardModel);
    }

    @Override
    public WizardInputPanel getWizardInputPanel() {
        return aliCreateProductPanel;
    }

    @Override
    public Object process() throws Exception {
        try {
            aliCreateProductPanel.setFunctionEnabled(false);
            AliDeviceRegister register = new AliDeviceRegister((RegisterThingModel) getWizardModel());
            // Set to 50 before createProduct and to 100 only if createProduct returns normally.
            progressInfo.setCurrent(50);
            register.createProduct();
            progressInfo.setCurrent(100);
        } catch (Exception e) {
            // Only the message is carried over into RegisterFailedException.
            throw new RegisterFailedException(e.getMessage());
        } finally {
            // Re-enables the product name field whether or not creation failed.
            aliCreateProductPanel.setFunctionEnabled(true);
        }
        return Boolean.TRUE;
    }

    @Override
    public ProgressInfo getProgressInfo() {
        // Replaced on every call, with a range from 1 to 100.
        progressInfo = new ProgressInfo();
        progressInfo.setTitle(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.createProduct", "Create Product"));
        progressInfo.setMin(1);
        progressInfo.setMax(100);
        return progressInfo;
    }
}
