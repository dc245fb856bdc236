/*
 * Wizard page that embeds the general options language panel, backed by a fresh OptionProperties,
 * and passes loading, labelling and storing through to it. The page title is localized once, in
 * the constructor.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.GeneralOptionsPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.model.OptionProperties;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;

import javax.swing.Icon;

/**
 * Update wizard input panel which displays the supported languages.
 */

public class SelectLanguagePanel extends WizardInputPanel {
  protected GeneralOptionsPanel fLanguagePanel;

  public SelectLanguagePanel(WizardPanelModel panelModel) {
    super(panelModel);
    setLayout(new BorderLayout());
    title = Language.getString("dialog.options.generalTab.pagePanel.language", "Select language"); // localized
    // Each page gets its own new OptionProperties instance, which the embedded panel reads and
    // writes.
    OptionProperties op = new OptionProperties();
    fLanguagePanel = new GeneralOptionsPanel(op);
    add(fLanguagePanel);
  }

  public Icon getIcon() {
    return null;
  }

  public void loadFieldContents() {
    fLanguagePanel.loadFieldContents();
  }

  public void setLabels() {
    fLanguagePanel.setLabels();
  }

  public void storeFieldContents() {
    // Writes back only when the embedded panel reports a change, so an unchanged selection stores
    // nothing.
    if (fLanguagePanel.checkChanged())
      fLanguagePanel.storeFieldContents(false);
  }
}
