/*
 * Options panel with one check box that mirrors the boolean property options.security.trust83ca,
 * which defaults to false when absent. loadFieldContents copies the property into the box and
 * storeFieldContents writes it back. When that write turns the setting from true to false, the
 * HTTPS data transfer manager is asked to remove untrusted transfers. The constructor creates the
 * box, so it exists before either call.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.HttpsDataTransferManager;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SecurityOptionsPanel extends DataInputPanel {

    /**
     * Null only until initComponents, called from the constructor, assigns it.
     */
    private JCheckBox cbTrust83CA = null;

    public SecurityOptionsPanel() {
        super();
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout(0, 0));
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        VerticalRasterPanel contentPane = new VerticalRasterPanel();
        contentPane.add(initSecurityTitlePanel());
        add(contentPane, BorderLayout.CENTER);
    }

    
    private JPanel initSecurityTitlePanel() {
        String strTrust83CA = Language.getString("dialog.options.securityTab.trust83ca","Trust LOGO! 8.3 Product root CA"); 
        cbTrust83CA = new JCheckBox(strTrust83CA);
        // Sizes are in raster units: 12 units wide for the check box, and 18 by 3 units for the
        // note below.
        cbTrust83CA.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*12, RasterConstants.JCHECK_BOX_HEIGHT));
        LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel("raster.titlepanel.security","Certificate");
        VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
        LeftHorizontalRasterPanel horizontalPanel = new LeftHorizontalRasterPanel();
        horizontalPanel.addHorizontalRasterGap();
        horizontalPanel.add(cbTrust83CA);
        verticalRasterPanel.add(horizontalPanel);
      
        LeftHorizontalRasterPanel notePanel = new LeftHorizontalRasterPanel();
        notePanel.addHorizontalRasterGap();
        String labelString = Language
        .getString("dialog.options.cetificate.note",
                  "<html><b>Note</b>: If you trust LOGO! 8.3 product root CA, please select the check box.</html>");
        // The text is HTML, which JLabel renders, so the bold Note comes from the markup.
        JLabel ta_securityWarning = new JLabel(labelString);
        ta_securityWarning.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*18, RasterConstants.RASTER_SIZE*3));
        notePanel.add(ta_securityWarning);
        verticalRasterPanel.add(notePanel);
        titlePanel.add(verticalRasterPanel);
        return titlePanel;
    }
    
    

    @Override
    public void loadFieldContents() {
        cbTrust83CA.setSelected(LogoProperties.instance().getBooleanProperty("options.security.trust83ca", false));
    }

    @Override
    public void storeFieldContents() {
        // The old value is read before writing so a true-to-false change can be detected; false to
        // true, or no change, only rewrites the property.
        final boolean oldStatus = LogoProperties.instance().getBooleanProperty("options.security.trust83ca", false);
        final boolean isCbTrust83CASelected = cbTrust83CA.isSelected();
        LogoProperties.instance().setBooleanProperty("options.security.trust83ca", isCbTrust83CASelected);
        if (oldStatus && !isCbTrust83CASelected) {
            HttpsDataTransferManager.getInstance().removeUntrusted83DataTransfer();
        }
    }

    @Override
    public String getTitle() {
       return Language.getString("dialog.options.securityTab.label", "Certificate");
    }

    @Override
    public String getHelpIdString() {
        return "extras.options.security";
    }

}
