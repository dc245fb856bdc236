/*
 * Builds a panel that shows whether S7, Modbus and TDE access are enabled and secured, then lets
 * the user either disable all three or keep them before continuing. Each protocol row is an
 * AccessStatusPanel that the caller fills through the set...Status methods. Both buttons call
 * applyChanges with the DISABLE_ALL or KEEP_ALL code, and subclasses decide what each code does,
 * using the stored parent panel if needed.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public abstract class AbstractSecurityProtectionPanel extends DataInputPanel {
	
	/**
	 * Codes passed to applyChanges: 0 from the disable-all button and 1 from the keep button.
	 */
	public static final int DISABLE_ALL = 0;
	public static final int KEEP_ALL = 1;
	
	
	private AccessStatusPanel s7Panel;
	private AccessStatusPanel modbusPanel;
	private AccessStatusPanel tdePanel;
	
	private JButton btnDisableAll;
	private JButton btnKeep;
	
	/**
	 * Stored for subclasses; this class does not read it.
	 */
	protected DataInputPanel parent;

	public AbstractSecurityProtectionPanel(DataInputPanel parent){
		this.parent = parent;
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		initComponent();
	}

	private void initComponent() {
		// The boolean argument is passed to the title panel unchanged; its meaning lies in
		// LogoSettingTitlePanelWithoutSouthGap.
		LogoSettingTitlePanelWithoutSouthGap statusPanel = new LogoSettingTitlePanelWithoutSouthGap(Language.getString("panel.securityProtectionSettings.title", "Security settings"),true);
		
		VerticalRasterPanel contentPanel = new VerticalRasterPanel();
		String securitySettingMsg = Language.getString("panel.securityProtectionSettings.msg", "S7, Modbus and TDE are unsecure connection. It is recommended to close those ports from security point of view.");
		JLabel securitySettingsMsgLable = new JLabel(securitySettingMsg);
		contentPanel.add(securitySettingsMsgLable);
		
		s7Panel = new AccessStatusPanel(Language.getString("panel.accessControlSettings.s7Access", "S7 Access:"), Language.getString("panel.accessControlSettings.status.insecured4", "The S7 access is enabled."));
		contentPanel.add(s7Panel);
		
		modbusPanel = new AccessStatusPanel(Language.getString("panel.accessControlSettings.modBuscAccess", "Modbus Access:"), Language.getString("panel.accessControlSettings.status.insecured5", "The Modbus access is enabled."));
		contentPanel.add(modbusPanel);

		tdePanel = new AccessStatusPanel(Language.getString("panel.accessControlSettings.tdeAccess", "TDE Access:"), Language.getString("panel.accessControlSettings.status.insecured6", "The TDE access is enabled."));
		contentPanel.add(tdePanel);
		
		
		LeftHorizontalRasterPanel btnPanel = new LeftHorizontalRasterPanel();
		String disableTxt = Language.getString("panel.securityProtectionSettings.btn.disableall", "Disable all unsecure ports and continue");
		btnDisableAll = new JButton(disableTxt);
		btnDisableAll.setPreferredSize(new Dimension(LayoutUtils.RASTER_13, LayoutUtils.BUTTON_HEIGHT));
		// Each button only forwards its code, so any confirmation, device write or navigation
		// happens in the subclass's applyChanges.
		btnDisableAll.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				applyChanges(DISABLE_ALL);
				
			}
		});
		btnPanel.add(btnDisableAll);
		contentPanel.add(btnPanel);
		
		LeftHorizontalRasterPanel btnKeepPanel = new LeftHorizontalRasterPanel();
		String keepTxt = Language.getString("panel.securityProtectionSettings.btn.keepall", "Keep current settings and continue");
		btnKeep = new JButton(keepTxt);
		btnKeep.setPreferredSize(new Dimension(LayoutUtils.RASTER_13, LayoutUtils.BUTTON_HEIGHT));
		btnKeep.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				applyChanges(KEEP_ALL);
				
			}
		});
		btnKeepPanel.add(btnKeep);
		contentPanel.add(btnKeepPanel);
		
		statusPanel.getContentPane().add(contentPanel);
		this.add(statusPanel);
		this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		
	}
	
	/**
	 * Show the status of S7 access.
	 */
	public void setS7Status(boolean isEnabled, boolean isSecured){
		// Uses the two-argument overload, which treats the row as password protected, so enabled
		// and secured shows "Secured".
		s7Panel.setStatus(isEnabled, isSecured);
	}
	
	/**
	 * Show the status of Modbus access.
	 */
	public void setModBusStatus(boolean isEnabled, boolean isSecured){
		modbusPanel.setStatus(isEnabled, isSecured);		
	}
	
	/**
	 * Only TDE passes the password flag, so for TDE an enabled, secured but unprotected port shows
	 * "Insecure" with its warning.
	 */
	public void setTdeStatus(boolean isEnabled, boolean isSecured, boolean isPasswordPortected){
		tdePanel.setStatus(isEnabled, isSecured, isPasswordPortected);
	}
	
	/**
	 * Receives DISABLE_ALL or KEEP_ALL from the buttons.
	 */
	public abstract void applyChanges(int value);

	@Override
	public String getTitle() {
		return Language.getString("dialog.logoSetting.online.securityProtection.title", "Security Protection");
	}
	
	/**
	 * Returns the localized title, so lists or trees that show this panel display its title.
	 */
	public String toString(){
		return getTitle();
	}

}
