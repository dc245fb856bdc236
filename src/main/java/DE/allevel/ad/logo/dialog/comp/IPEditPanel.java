/*
 * Edits an IP address configuration inside a dialog by wrapping one address input sub-panel in a
 * single grid cell. Loading copies the given configuration into that sub-panel, checking defers to
 * the sub-panel's own validation, and storing writes the edited ip, mask and gateway back into the
 * same configuration object the caller passed in.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class IPEditPanel extends DataInputPanel{

    private static final long serialVersionUID = 1L;
    
    private NetworkReusablePanels.InputIPAddressPanel fAddressPanel;
    /**
     * The caller's own configuration object, which store changes in place, so the caller sees the
     * edits without any return value.
     */
    private TCPSettingPanel.IPConfig fIPConfig;

    public IPEditPanel(TCPSettingPanel.IPConfig ipConfig){
	setLayout(new GridBagLayout());
	setName(Language.getString("tool.ipConfigurePanel.title", "Configure IP Address"));
	
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(0, 4, 2, 4);

	c.gridx = 0;
	c.gridy = 0;
	add(getAddressPanel(), c);
	
	fIPConfig = ipConfig;
    }
    
    
    private NetworkReusablePanels.InputIPAddressPanel getAddressPanel(){
	// Created on first use, so the constructor and every method share one sub-panel instance.
	if (fAddressPanel == null){
	    fAddressPanel = new NetworkReusablePanels.InputIPAddressPanel( false);
	    fAddressPanel.setTitle(Language.getString("tool.ipConfigurePanel.configLable", "New IP configuration"));
	}
	return fAddressPanel;
    }

    
    public boolean checkFieldContents() {
	return getAddressPanel().checkFieldContents();
    }

    public void storeFieldContents() {
	//------------------------------------------
	// store values of panel in instance of IPConfig
	//------------------------------------------
	TCPSettingPanel.IPConfig ipconfig = getAddressPanel().getIPConfig();
	
	// the name is kept, the addresses are copied
	fIPConfig.ip = ipconfig.ip;
	fIPConfig.mask = ipconfig.mask;
	fIPConfig.gateway = ipconfig.gateway;
    }

    /**
     * Overwrites whatever is currently in the fields with the configuration's values.
     */
    public void loadFieldContents() {
	//------------------------------------------
	// fills the input panels with values from an instance of IPConfig
	//------------------------------------------
	getAddressPanel().setIPConfig( fIPConfig);
    }

}
