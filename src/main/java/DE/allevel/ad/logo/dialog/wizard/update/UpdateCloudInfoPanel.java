/*
 * Read-only first page of the update wizard, showing the installed cloud version beside a label.
 * The version is read from the cloud.version setting once, when the panel is built, so a later
 * change to that setting is not shown by this instance. There is no input, so nothing is stored.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.WizardTextPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;

public class UpdateCloudInfoPanel extends WizardTextPanel {

    private JLabel versionLabel;
    private JLabel versionValueLabel;

    public UpdateCloudInfoPanel(WizardPanelModel panelModel) {
        super(panelModel);
        initComponents();
    }

    /* (non-Javadoc)
     * Methode 'WizardInputPanel.getIcon()'
     */
    public Icon getIcon() {
        return null;
    }

    /* (non-Javadoc)
     * Methode 'WizardInputPanel.setLabels()'
     */
    public void setLabels() {
        title = Language.getString("wizard.update.updateCloudInfoPanel.title", "Update Cloud");
    }

    private void initComponents() {
        HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
        contentPanel.addHorizontalRasterGaps(5);

        versionLabel = new JLabel(Language.getString("wizard.update.updateCloudInfoPanel.currentVersion", "Current Version: "));
        versionValueLabel = new JLabel(LogoProperties.instance().getProperty("cloud.version", "8.4.0.1"));

        contentPanel.add(versionLabel);
        contentPanel.add(versionValueLabel);

        add(contentPanel, BorderLayout.NORTH);
    }

    @Override
    public void loadFieldContents() {
        // Both labels are enabled on every load; nothing is read from the model.
        versionLabel.setEnabled(true);
        versionValueLabel.setEnabled(true);
    }

    @Override
    public void storeFieldContents() {

    }

}
