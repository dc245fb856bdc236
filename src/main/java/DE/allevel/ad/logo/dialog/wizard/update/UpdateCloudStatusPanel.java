/*
 * Last page of the update wizard, showing the status text kept by UpdateCloudWizardModel in a
 * read-only, transparent text pane. The text is fetched again on every loadFieldContents, so it
 * shows whatever status was set before the page appears.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JTextPane;

public class UpdateCloudStatusPanel extends WizardInputPanel {

    private static final long serialVersionUID = 1L;

    private JTextPane jtpStatus = null;

    public UpdateCloudStatusPanel(WizardPanelModel panelModel) {
        super(panelModel);
        this.initialize();
    }

    /**
     * 初始化方法.
     */
    private void initialize() {
        this.setName("UpdateCloudStatusPanel");
        this.setLayout(new BorderLayout());
        this.jtpStatus = new JTextPane();
        // Sized to 22 by 5 raster units of RasterConstants.RASTER_SIZE.
        this.jtpStatus.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 5));
        this.jtpStatus.setEditable(false);
        // Non-opaque, so the panel background shows through behind the text.
        this.jtpStatus.setOpaque(false);
        this.jtpStatus.setFont(FontScaleUtil.getScaleFont());
        this.add(this.jtpStatus);
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public void setLabels() {
        title = Language.getString("wizard.update.UpdateCloudStatusPanel.updateStatus", "Update Status");
    }

    @Override
    public void loadFieldContents() {
        // The cast requires the wizard model to be an UpdateCloudWizardModel.
        this.jtpStatus.setText(((UpdateCloudWizardModel) this.panelModel.getWizardModel()).getUpdateStatus());
    }

}
