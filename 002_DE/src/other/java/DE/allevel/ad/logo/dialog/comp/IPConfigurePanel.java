/*
 * Dialog panel that reads a device's current IP settings and writes new ones. The disabled upper
 * area shows the address read in loadFieldContents. The lower area takes the new address, mask and
 * gateway, and its button runs checkChanged, checkFieldContents and storeFieldContents in that
 * order. Both the read and the write get the inherited data transfer into fDT, need hardware
 * supporting "supportNetwork", cast it to Logo7 for the IP calls, and close the port and clear fDT
 * in a finally block. functionEnable and functionDisable switch the input area according to that
 * support.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.dialog.SecurityWarningPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InputIPAddressPanel;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 
 * Panel that shows the current IP address of the connected hardware
 * and assigns a new one.
 */
public class IPConfigurePanel extends AbstractOnlineSettingPanel {
	
	/**
	 * fAddressPanel holds the new settings to assign, while fTargetAddressPanel shows what was
	 * read from or last written to the device. Both, like fApplyButton, stay null until
	 * initComponents builds the content.
	 */
	protected InputIPAddressPanel fAddressPanel;
	protected InputIPAddressPanel fTargetAddressPanel;
	protected JPanel fAddressSettingPanel;
	protected JPanel fTargetAddressSettingPanel;
	protected LogoSettingTitlePanel fFramePanel;
	protected LogoSettingTitlePanel fAddressWraperPanel;
	protected JButton fApplyButton;

	public IPConfigurePanel(
			String cType, 
			String socketIpAddr, 
			String socketMskAddr, 
			String gatewayAddr){
		
		super(cType, socketIpAddr, socketMskAddr, gatewayAddr);
		
		initComponents();

		// The current-address area is disabled once built, so its fields only display values set
		// by the code.
		Util.setEnabledRecursive(this.getSelectPanel(), false);
	}
	
	public IPConfigurePanel(
			String cType, 
			String socketIpAddr, 
			String socketMskAddr, 
			String gatewayAddr,
			DeviceType eType){
		
		super(cType, socketIpAddr, socketMskAddr, gatewayAddr, eType);
		
		initComponents();

		// Same as the other constructor, with the device type also passed to the parent.
		Util.setEnabledRecursive(this.getSelectPanel(), false);
	}

	private void initComponents() {
		this.setLayout(new BorderLayout(0, 0));
		
		this.add(getContentPanel());
	}
	
	/**
	 * The order fixes the layout: current address on top, new settings below, then the security
	 * warning. Building them here also creates the fields that loadFieldContents and the function
	 * switches use.
	 */
	private Component getContentPanel(){
		VerticalRasterPanel ret = new VerticalRasterPanel();
		ret.add(getSelectPanel());
		ret.add(getAddressWrapPanel());
		ret.add(new SecurityWarningPanel());
		return ret;
	}
	
	/**
	 * Created on the first call and cached in fFramePanel, so later calls return the same panel,
	 * which the constructors rely on when disabling it.
	 */
	private LogoSettingTitlePanel getSelectPanel(){
		if (fFramePanel == null){
			fFramePanel = new LogoSettingTitlePanel(
					"extra.ipConfigure.destinationIP", 
					"Current IP Address", true);
			
			HorizontalRasterPanel panel = new HorizontalRasterPanel();
			panel.addHorizontalRasterGap();
			panel.add(getTargetAddressPanel());
			fFramePanel.getContentPane().add(panel);
		}
		
		return fFramePanel;
	}
	
	private LogoSettingTitlePanel getAddressWrapPanel(){
		if (fAddressWraperPanel == null){
			fAddressWraperPanel = new LogoSettingTitlePanel(
					"dialog.logoSetting.online.newIpAddr", "New IP settings", true);
			
			HorizontalRasterPanel panel = new HorizontalRasterPanel();
			panel.addHorizontalRasterGap();
			panel.add(getAddressPanel());
			fAddressWraperPanel.getContentPane().add(panel);
		}
		
		return fAddressWraperPanel;
	}
	
	/**
	 * Built once; this is where fAddressPanel and fApplyButton get their values.
	 */
	private JPanel getAddressPanel(){
		if (fAddressSettingPanel == null){
			fAddressSettingPanel = new VerticalRasterPanel();

			fAddressPanel = new InputIPAddressPanel(false);
			
			fApplyButton = new JButton(Language.getString("dialog.logoSetting.online.assignIpAddr", 
					"Assign IP address"));
			fApplyButton.setPreferredSize(new Dimension(145, 22));
			fApplyButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent event) {
					// Nothing is sent unless the input differs from the stored values and passes
					// the checks; the && stops at the first false.
					if(checkChanged() && checkFieldContents())
						storeFieldContents();
				}
			});
			
			fAddressSettingPanel.add(fAddressPanel);
			HorizontalRasterPanel panel = new HorizontalRasterPanel();
			panel.addHorizontalRasterGaps(6);
			panel.add(fApplyButton);
			fAddressSettingPanel.add(panel);
		}
		return fAddressSettingPanel;
	}

	private JPanel getTargetAddressPanel(){
		if (fTargetAddressSettingPanel == null){
			fTargetAddressSettingPanel = new VerticalRasterPanel();

			fTargetAddressPanel = new InputIPAddressPanel(false);

			fTargetAddressSettingPanel.add(fTargetAddressPanel);
		}
		return fTargetAddressSettingPanel;
	}
	
	
	
	@Override
	public String getTitle() {
		return Language.getStringNoTilde("tool.ipConfigurePanel.title",
				"Configure IP Address");
	}
	
	@Override
	public String toString(){
		return Language.getStringNoTilde("dialog.logoSetting.online.assignIpAddr",
				"Assign IP address");
	}
	
	@Override
	public void loadFieldContents() throws  ProgramException{

		try{
			// With no data transfer the method returns at once, and the finally block has no port
			// to close.
			fDT = getDataTransfer();

			if(fDT == null){
				return ;
			}

			Hardware hw = fDT.getHardware();
			// Without network support the inputs are disabled and the shown address is cleared
			// before the error appears; the finally block still closes the port.
			if(hw.supports("supportNetwork")){
				functionEnable();
			}else{
				functionDisable();
                new LogoError(
				        null, 
				        "extra.ipConfigure.doNotSupportNetworkFunction", 
				        "The connected BM does not support network function.", 
				        2,
				        0).display();
                return;
			}

			// Any failure reading the configuration, including hardware that is not a Logo7, is
			// printed and swallowed, and the current-address fields stay as they were.
			try{
				TCPSettingPanel.IPConfig config = ((Logo7)fDT.getHardware()).getIPConfig(fDT);	
				fTargetAddressPanel.setIPConfig(config);
				return;
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
		}catch(ExceptionAlreadyHandledException e){
			throw new ProgramException();
		}finally{
			if(fDT != null){
				fDT.closePort();
				fDT = null;
			}
		}
	}

	@Override
	public boolean checkFieldContents() {
		if(!fAddressPanel.checkFieldContents()){
			return false;
		}

		// The new settings are always checked first. The current-address fields are checked only
		// when the connection type is neither "SerialPortType" nor "DynDNSType".
		if( !(this.fConnectionType.equals("SerialPortType"))
				&& !(this.fConnectionType.equals("DynDNSType"))){
			if(!fTargetAddressPanel.checkFieldContents()){
				return false;
			}
		}

		return true;
	}
	
	@Override
	public void storeFieldContents() {
		// The parent's store runs before the settings are sent to the device.
		super.storeFieldContents();
		this.setIPConfig();
	}
	
	private boolean setIPConfig() {
		try {
			fDT = getDataTransfer();
			// A missing transfer or a refused transmission is thrown as
			// ExceptionAlreadyHandledException and ends in the catch below, returning false just
			// like a failed refresh.
			if(null == fDT){
				throw new ExceptionAlreadyHandledException();
			}
			if(!refreshDataTransfer(fDT)){
				return false;
			}
			// no network
			if(!fDT.getHardware().supports("supportNetwork")){
				new LogoError(
						null, 
						"extra.ipConfigure.doNotSupportNetworkFunction", 
						"The connected BM does not support network function.", 
						2,
						0
				).display();
				return false;
			} 
			
			if (!fDT.isTransmissionPossible((JComponent)getParent()))
				throw new ExceptionAlreadyHandledException();
			
			// Only after every check passes are the new settings read from the input panel and
			// written to the device. A success message then appears and the shown address is
			// updated.
			TCPSettingPanel.IPConfig config = fAddressPanel.getIPConfig();
			Hardware hw = fDT.getHardware();
			((Logo7)hw).setIPConfig(fDT, config, true);
			
			new LogoError(
					this, 
					"extra.ipConfigure.successful", 
					"IP configured successfully.", 
					1).display();
			updateIPConfigInPanel(config);
			return true;
		} catch (Exception e1) {
			return false;
		} finally{
			if (fDT != null){
				fDT.closePort();
				fDT = null;
			}
		}
	}
	
	/**
	 * update panel fields (shown) and local variables
	 * @param ipConfig
	 */
	protected void updateIPConfigInPanel(TCPSettingPanel.IPConfig ipConfig) {
		
		// Keeps the current-address fields and the inherited fSocketIpAddr, fSocketMskAddr and
		// fGatewayAddr in step with the settings just written.
		fTargetAddressPanel.setIPConfig(ipConfig);
		
		// update local variables
		this.fSocketIpAddr  = ipConfig.ip;
		this.fSocketMskAddr = ipConfig.mask;
		this.fGatewayAddr   = ipConfig.gateway;
	}

	@Override
	public boolean functionDisable() {
		// Disables assignment and resets the shown IP and mask to the empty mask; the
		// current-address gateway is left as it is.
		this.fApplyButton.setEnabled(false);
		
		this.fTargetAddressPanel.getfIPAddressJTextField().setIP("");
		this.fTargetAddressPanel.getfSubnetMaskJTextField().setIP("");
		
		this.fAddressPanel.getfIPAddressJTextField().setEnabled(false);
		this.fAddressPanel.getfSubnetMaskJTextField().setEnabled(false);
		this.fAddressPanel.getfGatewayJTextField().setEnabled(false);
		return true;
	}

	@Override
	public boolean functionEnable() {
		// Re-enables input but leaves the current-address fields empty until loadFieldContents
		// fills them right after this call.
		this.fApplyButton.setEnabled(true);
		
		this.fAddressPanel.getfIPAddressJTextField().setEnabled(true);
		this.fAddressPanel.getfSubnetMaskJTextField().setEnabled(true);
		this.fAddressPanel.getfGatewayJTextField().setEnabled(true);
		return true;
	}
}
