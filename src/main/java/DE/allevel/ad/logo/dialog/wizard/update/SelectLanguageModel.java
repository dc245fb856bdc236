/*
 * Wizard step model for choosing the language. Its next step is the finished page, it creates its
 * input panel on the first request, and processing marks the update wizard as finishable.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class SelectLanguageModel extends WizardPanelModel {
  protected SelectLanguagePanel fSelectLanguagePanel;

  public SelectLanguageModel(WizardModel wizardModel) {
    super(wizardModel);
    // The following step is fixed when the model is created.
    nextPanelModel = new UpdateFinishedModel(wizardModel);
  }

  public WizardInputPanel getWizardInputPanel() {
    // The panel is created on first request and reused afterwards, so its field state persists
    // across visits.
    if (fSelectLanguagePanel == null) {
      fSelectLanguagePanel = new SelectLanguagePanel(this);
    }
    return fSelectLanguagePanel;
  }
  
  /**
   * Marks the update wizard as finishable.
  */
   public Object process() throws Exception {
    ((UpdateWizardModel) getWizardModel()).setFinishable(true);
    return null;
  }
  
}
