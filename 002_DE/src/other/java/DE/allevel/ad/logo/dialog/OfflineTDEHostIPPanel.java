/*
 * Edits the host IP address stored on an offline TDE device, along with a list of available host
 * IPs. loadFieldContents reads both from the device's HostIPSetting. An address-book button opens
 * a dialog over the list and, on confirmation, takes the chosen address and the edited list.
 * checkFieldContents only checks that the entered address is legal, and storeFieldContents
 * replaces the device's HostIPSetting with a new one built from the field and the list, then marks
 * the network drawing as modified.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.model.HostIPSetting;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.LogoTDEDevice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Show host IP address. Used for TDE setting.
 * 
 * 
 */
public class OfflineTDEHostIPPanel extends DataInputPanel {
    private static final long serialVersionUID = 1L;
    
    /** Host IP */
    private IPAddressJTextField itfHostIP;

    /** logo device to show host ip */
    private LogoTDEDevice LogoTDEDevice;
    
    /**
     * Set on load and replaced when the address-book dialog is confirmed; stored back as a whole.
     */
    private ArrayList<String> availableHostIPList;
    
    public OfflineTDEHostIPPanel(LogoTDEDevice logoDevice) {
        // Components are built before the device is set; initComponents does not read the device.
        initComponents();
        LogoTDEDevice = logoDevice;
    }

    private void initComponents() {
        setLayout(new BorderLayout(0, 0));
        
        LogoSettingTitlePanel basicInfoPanel = new LogoSettingTitlePanel("dialog.logoSetting.offline.general.hostipsetting", "Host IP settings", true);
        
        HorizontalRasterPanel panel_labels = new HorizontalRasterPanel();        
        
        // Host IP address
        JLabel label_ipaddress = new JLabel(Language.getString("ethernet.tcpSettingPanel.columnHostIPAddress",
        "Host IP Address") + ":");
        label_ipaddress.setPreferredSize(new Dimension(120, 16));
        panel_labels.add(label_ipaddress);
        itfHostIP = new IPAddressJTextField();
        itfHostIP.setPreferredSize(new Dimension(144, 20));
        panel_labels.add(itfHostIP);
        

        JButton btnAddressBook = new JButton(Language.getString("panel.eth.transfer.addressbook", "Address book"));
        btnAddressBook.setPreferredSize(new Dimension(144, 22));
        btnAddressBook.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog receives the current list and the address currently typed.
                IPSettingViewPanel panel = new IPSettingViewPanel(availableHostIPList, itfHostIP.getText());
                panel.setTablePanelSize(new Dimension(576, 250));
                SplittedDlg dlg = SplittedDlg.create(null, panel, 3);
                dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
                dlg.show();
                // Only a result of 1 applies the selection; any other result leaves the field and
                // the list unchanged.
                if (dlg.getControlPanel().getResult() == 1) {
                    itfHostIP.setText(panel.getSelectedIPString());
                    // The list edited in the dialog replaces the panel's list even if the selected
                    // address stays the same.
                    availableHostIPList = panel.getIPList();
                }
            }
        });

        HorizontalRasterPanel containerPanel = new HorizontalRasterPanel();
        containerPanel.add(panel_labels);
        containerPanel.addHorizontalRasterGap();
        containerPanel.add(btnAddressBook);
        
        basicInfoPanel.getContentPane().add(containerPanel);
        
        add(basicInfoPanel);
        this.updateUI();

    }

    /**
     * Loads TDE host IP and available host IP list to corresponding fields.
     */
    @Override
    public void loadFieldContents() {
        availableHostIPList = LogoTDEDevice.getHostIPSetting().getAvailableHostIPList();
        itfHostIP.setText(LogoTDEDevice.getHostIPSetting().getHostIP());

    }

    /**
     * Checks TDE host IP for input completeness and validity.
     * 
     * @return true if valid otherwise false
     */
    @Override
    public boolean checkFieldContents() {
        // Validates the parsed address from getIP, while storeFieldContents saves the raw text
        // from getText.
        if (!IPAddressJTextField.isIPAddressLegal(itfHostIP.getIP())) {
            new LogoError(null, "ethernet.ethernetConfigurePanel.wrongAddress", "Please enter a valid IP address.", 2, 0).display();
            return false;
        }

        return true;
    }

    /**
     * Stores TDE host IP and available host IP list to network TDE node.
     * 
     */
    @Override
    public void storeFieldContents() {

        // A new HostIPSetting replaces the device's whole setting rather than updating the old one
        // in place.
        HostIPSetting hostIPSetting = new HostIPSetting();
        hostIPSetting.setAvailableHostIPList(availableHostIPList);
        hostIPSetting.setHostIP(itfHostIP.getText());
        LogoTDEDevice.setHostIPSetting(hostIPSetting);

        /** update drawing */
        NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);    
    }

    @Override
    public String getTitle() {
        return Language.getStringNoTilde("dialog.logoSetting.offline.hostip", "Host IP");
    }

    @Override
    public String toString() {
        return this.getTitle();
    }
    
    @Override
    public String getHelpIdString() {
        return "DE.allevel.ad.logo.dialog.TDEOfflineSetting";
    }    

}
