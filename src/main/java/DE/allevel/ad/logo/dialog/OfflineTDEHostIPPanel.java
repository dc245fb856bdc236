/*
 * Provides the "Host IP" page of the offline TDE settings dialog: one host IP field and an
 * address-book button. loadFieldContents copies the device's host IP and its list of available
 * host IPs into the panel. The address-book dialog lets the user pick from that list and edit it.
 * storeFieldContents writes both back as a new HostIPSetting and marks the network drawing
 * modified. The list is kept in a field so that choices made in the address book last until the
 * page is stored.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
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
import javax.swing.JOptionPane;

public class OfflineTDEHostIPPanel extends DataInputPanel
{
    private static final long 	serialVersionUID = 1L;
    private IPAddressJTextField fHostIp;
    /**
     * Named like its type; holds the device that load and store read from and write to.
     */
    private LogoTDEDevice       LogoTDEDevice;

    /**
     * Shared by loadFieldContents, the address-book listener and storeFieldContents; the listener
     * replaces it with the dialog's list instead of editing it in place.
     */
    private ArrayList<String>	fAvailableHostIPs;
    
    public OfflineTDEHostIPPanel(LogoTDEDevice logoDevice)
    {
        // initComponents uses only the text field and the list, so the device can be assigned
        // after it.
        initComponents();
        LogoTDEDevice = logoDevice;
    }

    private void initComponents() 
    {
       setLayout(new BorderLayout(0, 0));
       
       LogoSettingTitlePanel basicInfoPanel =  new LogoSettingTitlePanel("dialog.logoSetting.offline.general.hostipsetting", 
			                                                              "Host IP settings", true);
               		       
       HorizontalRasterPanel panel_labels = new HorizontalRasterPanel();
       JLabel label_ipaddress = new JLabel(Language.getString("ethernet.tcpSettingPanel.columnHostIPAddress","Host IP Address")+":");
       label_ipaddress.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*5, RasterConstants.LABEL_HEIGHT));
       panel_labels.add(label_ipaddress);
         
       fHostIp =  new IPAddressJTextField();
       fHostIp.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6, RasterConstants.JTEXT_FIELD_HEIGHT));
       panel_labels.add(fHostIp);
      
       JButton btnAddressBook =  new JButton(Language.getString("panel.eth.transfer.addressbook", "Address book"));
       btnAddressBook.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6, RasterConstants.BUTTON_HEIGHT));
       btnAddressBook.addActionListener(new ActionListener(){
    	   public void actionPerformed(ActionEvent e)
    	   {
    		   // The address-book view starts from the current list and from whatever text is in
    		   // the host IP field right now.
    		   IPSettingViewPanel panel = new IPSettingViewPanel(fAvailableHostIPs, fHostIp.getText());
    		   panel.setTablePanelSize(new Dimension(RasterConstants.RASTER_SIZE*24, RasterConstants.RASTER_SIZE*10));
    		   SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL);
    		   dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
    		   dlg.show();
    		   // Only OK copies the selected address and the list back; Cancel leaves both the
    		   // field and the list as they were.
    		   if (dlg.getControlPanel().getResult() == ControlPanel.OK)
    		   {
    			   fHostIp.setText(panel.getSelectedIPString());
    			   fAvailableHostIPs = panel.getIPList();
    		   }
    	   }
       });
      
       HorizontalRasterPanel containerPanel = new HorizontalRasterPanel();
       containerPanel.add(panel_labels);
       containerPanel.addHorizontalRasterGap();
       containerPanel.add(btnAddressBook);

       basicInfoPanel.getContentPane().add(containerPanel);
       
       this.add(basicInfoPanel);
       updateUI();
    }
 
    public void loadFieldContents()
    {
    	fAvailableHostIPs = LogoTDEDevice.getHostIPSetting().getAvailableHostIPList();
    	fHostIp.setText(LogoTDEDevice.getHostIPSetting().getHostIP());
    }

    public boolean checkFieldContents() 
    {
        String ip = fHostIp.getIP();
        // An empty IP is accepted, so the host IP can be cleared. Any other text must pass
        // isIPAddressLegal, or a warning is shown and the page is rejected.
        if (!"".equals(ip) && !IPAddressJTextField.isIPAddressLegal(fHostIp.getIP()))
        {
            new LogoError(null, "ethernet.ethernetConfigurePanel.wrongAddress", "Please enter a valid IP address.",
        					JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
            return false;
        }
        return true;
    }

    public void storeFieldContents()
    {    
    	// A new HostIPSetting replaces the device's setting instead of the old one being updated.
    	HostIPSetting hostIPSetting = new HostIPSetting();
        hostIPSetting.setAvailableHostIPList(fAvailableHostIPs);
        // Stores the raw field text, which the check above allows to be empty.
        hostIPSetting.setHostIP(fHostIp.getText());
        
        LogoTDEDevice.setHostIPSetting(hostIPSetting);
        
        // Marks the network drawing as modified so the change counts as unsaved.
        NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);
    }
    
    public String getTitle()
    {
        return Language.getStringNoTilde("dialog.logoSetting.offline.hostip","Host IP");
    }

    public String toString() 
    {
        return getTitle();
    }

    @Override
    public String getHelpIdString() 
    {
        return "DE.allevel.ad.logo.dialog.TDEOfflineSetting";
    }
}
