/*
 * Drives the product-choice step and decides in process which step follows, based on the panel's
 * radio state. For a new product the next step is AliCreateProductModel. For an existing product
 * it queries that product's devices through the register stored in the parameters, saves them as
 * the existing devices, and moves to AliSelectDeviceModel, whose panel lists them. The
 * create-new-product flag is recorded in both cases.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;
import DE.allevel.ad.logo.model.cloud.ali.Device;

import java.util.List;

public class AliSelectProductModel extends WizardPanelModel {

	private AliSelectProductPanel aliSelectProductPanel;

	public AliSelectProductModel(WizardModel wizardModel) {
		super(wizardModel);
		aliSelectProductPanel = new AliSelectProductPanel(this);
		// This default next step holds until process replaces it.
		nextPanelModel = new AliCreateProductModel(wizardModel);
	}

	public WizardInputPanel getWizardInputPanel() {
		return aliSelectProductPanel;
	}

	public Object process() throws Exception {
		RegisterThingModel registerThingModel = (RegisterThingModel) this.getWizardModel();
		AliRegisterParameters aliRegisterParameters = (AliRegisterParameters) registerThingModel.getRegisterParameters();

		if (aliSelectProductPanel.isCreateNewProduct()) {
			nextPanelModel = new AliCreateProductModel(wizardModel);
		} else {
			// getProduct must already hold the chosen product, which
			// AliSelectProductPanel.storeFieldContents sets for the existing-product case. Any
			// exception from queryDevice leaves process before the flag and the next step are set.
			AliDeviceRegister register = aliRegisterParameters.getRegister();
			List<Device> existingDevice = register.queryDevice(aliRegisterParameters.getProduct().getProductKey());
			aliRegisterParameters.setExistingDevices(existingDevice);

			nextPanelModel = new AliSelectDeviceModel(wizardModel);
		}

		aliRegisterParameters.setCreateNewProduct(aliSelectProductPanel.isCreateNewProduct());
		return Boolean.TRUE;
	}
}
