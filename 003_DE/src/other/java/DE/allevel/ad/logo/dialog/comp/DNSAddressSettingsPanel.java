/*
 * Lets the user optionally override a DNS server address: a checkbox turns a custom address on,
 * and an IP text field holds it. The checkbox's item listener keeps the field enabled only while
 * both the panel and the box are on, and clears the IP whenever the box is cleared. setDNSAddress
 * and getDNSAddress treat the empty string as no custom server, so a value read out can be written
 * back unchanged. checkFieldContents validates the address only while the box is checked.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class DNSAddressSettingsPanel extends HorizontalRasterPanel{
	
	private static final long serialVersionUID = 1L;
	private IPAddressJTextField jtfDNSAddress = null;
	private JCheckBox jcbEnabled = null;
	
	public DNSAddressSettingsPanel()	{
		super();
		initComponents();
	}
	
	private void initComponents()	{
		JLabel jlbEnabled = new JLabel(Language.getString("panel.dnsServerAddress.customizeDNSServer","Customzie DNS Server"));
		jlbEnabled.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6,RasterConstants.LABEL_HEIGHT));
		JLabel jlbDNSAddress = new JLabel(Language.getString("panel.dnsServerAddress.dnsServerAddress","DNS Server Address:"));
		jlbDNSAddress.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6, RasterConstants.JCHECK_BOX_HEIGHT));
		jcbEnabled = new JCheckBox();
		jcbEnabled.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6,RasterConstants.JCHECK_BOX_HEIGHT));
		jtfDNSAddress = new IPAddressJTextField();
		jtfDNSAddress.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6, RasterConstants.JTEXT_FIELD_HEIGHT));
		// The field starts disabled because the checkbox starts unchecked.
		jtfDNSAddress.setEnabled(false);
		jcbEnabled.addItemListener(new ItemListener()	{
			public void itemStateChanged(ItemEvent e) {
				// Because the panel's own enabled state is part of the test, checking the box on a
				// disabled panel still leaves the field off.
				jtfDNSAddress.setEnabled(DNSAddressSettingsPanel.this.isEnabled() && (e.getStateChange() == ItemEvent.SELECTED));
				// Unchecking wipes the entered IP, so checking the box again starts from an empty
				// field rather than the old value.
				if(e.getStateChange() != ItemEvent.SELECTED)
					jtfDNSAddress.resetIP();
			}});			
		//		 add label and text fields
				VerticalRightRasterPanel panel_labels = new VerticalRightRasterPanel();
				panel_labels.add(jlbEnabled);
				panel_labels.add(jlbDNSAddress);				
				this.add(panel_labels);
				
				//add the jckbox and text field
				VerticalRasterPanel panel_inputs = new VerticalRasterPanel();
				panel_inputs.add(jcbEnabled);
				panel_inputs.add(jtfDNSAddress);				
				this.add(panel_inputs);	
	}
	
	public boolean checkFieldContents(){
		if (! jcbEnabled.isSelected())
			return true;
		
		// fall through it is enabled here
		if (!IPAddressJTextField.isIPAddressLegal(jtfDNSAddress.getIP()))	{
			(new LogoError(null, "ethernet.ethernetConfigurePanel.wrongDNSAddress", 
					"Please enter a valid DNS IP address.", 2, 0)).display();
			// After the error dialog, focus moves to the field so the user can correct the address
			// directly.
			jtfDNSAddress.requestFocus();
			return false;
		}
		return true;		
	}
	
	public void setDNSAddress(String strDNSAddress){
		// Null and "" both mean no custom server. The field is also disabled explicitly, because
		// setSelected only fires the item listener when the state actually changes.
		if (strDNSAddress==null || "".equals(strDNSAddress)){
			jcbEnabled.setSelected(false);
			jtfDNSAddress.setEnabled(false);
		}else{
			// Selecting first lets the listener enable the field, if the panel is enabled, before
			// the address is written into it.
			jcbEnabled.setSelected(true);
			jtfDNSAddress.setIP(strDNSAddress);
		}		
	}
	
	public String getDNSAddress(){
		// Returns "" when unchecked, which is the value setDNSAddress reads as no custom server.
		if (jcbEnabled.isSelected())
			return jtfDNSAddress.getIP();
		else
			return "";
	}
	
	/**
	 * Disabling turns off both controls. Enabling enables the checkbox, and the field while the
	 * box is checked.
	 */
	public void setEnabled(boolean enabled)	{
		super.setEnabled(enabled);
		jcbEnabled.setEnabled(enabled);
		jtfDNSAddress.setEnabled(enabled && jcbEnabled.isSelected());
	}

}
