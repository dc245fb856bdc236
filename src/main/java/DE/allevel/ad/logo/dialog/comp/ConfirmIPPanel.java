/*
 * Builds a small input panel for confirming a destination IP address, stacking an IP selection
 * panel above an optional copy-to-SD-card checkbox in a grid. Validation is delegated to the IP
 * panel, and load and store do nothing, so callers read the address and checkbox state directly.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;

public class ConfirmIPPanel extends DataInputPanel {
    private static final long serialVersionUID = 1L;
    private NetworkReusablePanels.SelectIPAddressPanel fSelectPanel;
    /**
     * Stays null until getCopyToSDCardChx runs, which the constructor does only for downloads.
     */
    JCheckBox fCopyToSDCard;

    public ConfirmIPPanel(boolean isDownload) {
        super();
        
        GridBagConstraints gbc;
        
        setLayout(new GridBagLayout());
        setName(Language.getString("tool.ipConfigurePanel.title", "Configure IP Address"));	//$NON-NLS-1$	//$NON-NLS-2$
        
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 4, 2, 4);

        gbc.gridx = 0;
        gbc.gridy = 0;
        // This call creates fSelectPanel, which getIPAddress later reads directly without the lazy
        // getter.
        add(getSelectPanel(), gbc);

        if (isDownload) {
            gbc.gridx = 0;
            gbc.gridy = 1;
            add(getCopyToSDCardChx(), gbc);
        }
        setPreferredSize(new Dimension(320, 110));
    }
    
    private NetworkReusablePanels.SelectIPAddressPanel getSelectPanel() {
        if (fSelectPanel == null) {
            fSelectPanel = new NetworkReusablePanels.SelectIPAddressPanel();
            fSelectPanel.setTitle(Language.getString("extra.ipConfigure.destinationIP", "Destination IP Address")); //$NON-NLS-1$  //$NON-NLS-2$
        }
        return fSelectPanel;
    }
    
    @Override
    public boolean checkFieldContents() {
      // The checkbox is not validated; only the IP field decides.
      return getSelectPanel().checkFieldContents();
    }

    @Override
    public void storeFieldContents() {
    }

    @Override
    public void loadFieldContents() {
    }

    /**
     * Relies on the constructor having already created fSelectPanel.
     */
    public String getIPAddress() {
        return fSelectPanel.getIPAddress();
    }

    public JCheckBox getCopyToSDCardChx() {
        if (fCopyToSDCard == null) {
            // Called on a non-download panel, this returns a checkbox that was never added to the
            // layout.
            fCopyToSDCard = new JCheckBox(Language.getString("dialog.confirmIPPanel.copyToSDCard", "Copy to SD card")); //$NON-NLS-1$
        }
        return fCopyToSDCard;
    }
}
