/*
 * Builds the online-settings page that reads and writes a controller's normal or slave operating
 * mode over a data transfer connection. The constructor lays out a hidden destination-IP frame
 * above an operating-mode frame, then disables the IP selection widgets. loadFieldContents opens a
 * transfer and enables or disables the mode controls depending on the hardware's network support;
 * on Logo8 hardware it also copies the current mode into the radio buttons. The Apply button runs
 * checkChanged, checkFieldContents and storeFieldContents in that order, and storeFieldContents
 * writes the mode back. Both load and store open their own transfer in fDT and close it in a
 * finally block.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SlaveModeConfigurePanel extends AbstractOnlineSettingPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Created together with fFramePanel in getSelectPanel. checkFieldContents compares its address
	 * with the master IP, and loadFieldContents fills it with the socket address.
	 */
	private SelectIPAddressPanel fSelectPanel;
	/**
	 * Also serves as the guard for lazy creation, so fSelectPanel exists only after getSelectPanel
	 * has run once.
	 */
	private LogoSettingTitlePanel fFramePanel;
	private LogoSettingTitlePanel fSlaveWrapPanel;
	/**
	 * Created in getSlavePanel. readMSState, functionDisable and functionEnable dereference it, so
	 * they rely on the constructor having built the content first.
	 */
	private SetSlaveModePanel fSlavePanel;
	private JPanel fSlaveSettingPanel;

	/**
	 * initComponents builds both frames first, so the later getSelectPanel call returns the
	 * existing frame instead of creating a new one.
	 */
	public SlaveModeConfigurePanel(String cType, String ip, String msk) 
	{
		super(cType, ip, msk);
		initComponents();
		
		// disable all items in the destination IP selection panel
		Util.setEnabledRecursive(getSelectPanel(), false);
	}

	private void initComponents() 
	{
		this.setName(Language.getString("extra.slaveSetting", "Configure Normal/Slave Mode..."));
		add(getContentPanel());
	}

	/**
	 * The destination IP frame is added above the operating-mode frame.
	 */
	private Component getContentPanel()
	{
		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(getSelectPanel());
		content.add(getSlaveWrapPanel());		

		return content;
	}

	/**
	 * The frame starts hidden. fSelectPanel still holds the address that loadFieldContents fills
	 * and checkFieldContents validates.
	 */
	private LogoSettingTitlePanel getSelectPanel()
	{		
		if (null == fFramePanel)
		{
			fFramePanel = new LogoSettingTitlePanel("extra.ipConfigure.destinationIP", "Destination IP Address", true);
			fSelectPanel = new SelectIPAddressPanel();
			fFramePanel.add(fSelectPanel);
			fFramePanel.setVisible(false);
		}
		return fFramePanel;
	}

	/**
	 * fApplyButton is assigned only here, so functionDisable and functionEnable need this method
	 * to have run before they touch the button.
	 */
	private JPanel getSlavePanel()
	{
		if (null == fSlaveSettingPanel)
		{
			fSlaveSettingPanel = new VerticalRasterPanel();
			fSlavePanel = new SetSlaveModePanel();
			fSlaveSettingPanel.add(fSlavePanel);
			
			fApplyButton = new JButton(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
			fApplyButton.setPreferredSize(new Dimension(97, 22));
			fApplyButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The && short-circuits. Validation and its error dialogs run only when
					// something changed, and the mode is stored only after both checks pass.
					if (SlaveModeConfigurePanel.this.checkChanged() && SlaveModeConfigurePanel.this.checkFieldContents())
						SlaveModeConfigurePanel.this.storeFieldContents();
				}
			});

			HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
			btnPanel.addHorizontalRasterGaps(8);
			btnPanel.add(fApplyButton);				
			fSlaveSettingPanel.add(btnPanel);
		}
		return fSlaveSettingPanel;
	}	

	private LogoSettingTitlePanel getSlaveWrapPanel() 
	{
		if (null == fSlaveWrapPanel) 
		{
			fSlaveWrapPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.operMode", "Operating mode", true);
			HorizontalRasterPanel content = new HorizontalRasterPanel();
			content.addHorizontalRasterGap();
			content.add(getSlavePanel());
			fSlaveWrapPanel.getContentPane().add(content);
		}
		return fSlaveWrapPanel;
	}

	public String toString()
	{
		return Language.getStringNoTilde("dialog.logoSetting.online.operMode", "Operating mode");
	}

	/**
	 * Throwing ExceptionAlreadyHandledException on a null transfer jumps to the catch, which
	 * discards it like any other exception. The finally block then closes the port, and the socket
	 * address is still shown afterwards.
	 */
	public void loadFieldContents() throws ProgramException 
	{
		try
		{
			fDT = getDataTransfer();
			
			if (null == fDT)
			{
				functionDisable();
				throw new ExceptionAlreadyHandledException();
			}
			Hardware hw = fDT.getHardware();
			// Without network support the controls stay disabled, an error dialog is shown, and no
			// mode is read.
			if (!hw.supports("supportNetwork"))
			{
				functionDisable();
				new LogoError(null, "extra.ipConfigure.doNotSupportNetworkFunction", "The connected BM does not support network function.", 2, 0).display();
			}
			else
			{				
				functionEnable();
				// Only Logo8 hardware has its mode read. For other supporting hardware the radio
				// buttons keep their current selection.
				if (hw instanceof Logo8)
					readMSState(fDT);
			}
		} catch (Exception e) 
		{ 					
		} finally 
		{	// close the DataTransfer
			// can ensure no connection keep up after close this dialog.		
			if (fDT != null)
			{
				// Nulling fDT after closing the port lets the next load or store start from a
				// fresh getDataTransfer call.
				fDT.closePort();
				fDT = null;
			}
		}

		// show the socket IP address in the selection panel
		if (!Util.isEmptyString(fSocketIpAddr))
			fSelectPanel.setIPAddress(fSocketIpAddr);
	}
	
	/**
	 * Casts the transfer to TcpLogo8DataTransfer; a failing cast propagates to the catch in
	 * loadFieldContents. Element 0 is the mode: 0 selects normal, 1 selects slave, and any other
	 * value changes nothing. For example, {1, 192, 168, 0, 10} selects slave mode with master IP
	 * 192.168.0.10.
	 */
	private void readMSState(DataTransfer dt) throws Exception
	{
		int[] msState = ((TcpLogo8DataTransfer)dt).readMSState();
		if(msState[0] == 0)
			fSlavePanel.getNormalModeButton().setSelected(true);
		else if(msState[0] == 1)
		{
			String ip = "" + msState[1] + "." + msState[2] + "." + msState[3] + "." + msState[4]; 
			fSlavePanel.getSlaveModeButton().setSelected(true);
			fSlavePanel.getMasterIP().setIP(ip);
		}
	}

	/**
	 * Checks run in order and stop at the first failure. Master IP format comes first, then the
	 * destination IP unless the connection type is SerialPortType or DynDNSType, then the rule
	 * that the master cannot be the target itself.
	 */
	public boolean checkFieldContents() 
	{
		if (!fSlavePanel.checkFieldContents())
			return false;
		
		if (!fConnectionType.equals("SerialPortType")
				&& !fConnectionType.equals("DynDNSType") 
				&& !fSelectPanel.checkFieldContents())
		{
			return false;
		}
		
		// compare the local ip address and the master ip address
		if (fSlavePanel.isSlaveMode() && fSlavePanel.getIPAddress().equals(fSelectPanel.getIPAddress()))
		{
			new LogoError(null, "tool.ipConfigurePanel.masterIPCantSelf", "Master IP address can't be same as target local address.", 2, 0).display();
			return false;
		}
		
		return true;
	}

	/**
	 * Opens a transfer, confirms transmission is possible for the parent component, checks the
	 * master/slave password, then writes the mode byte and master IP through the hardware object
	 * cast to Logo7.
	 */
	public void storeFieldContents() 
	{		
		try
		{
			fDT = getDataTransfer();			
			if (null == fDT || !fDT.isTransmissionPossible((JComponent)this.getParent()))
				throw new ExceptionAlreadyHandledException();
			
		if (!fDT.getHardware().supports("supportNetwork"))
			new LogoError(null, "extra.ipConfigure.doNotSupportNetworkFunction", "The connected BM does not support network function.", 2, 0).display();
		((Logo7) fDT.getHardware()).checkMasterSlavePassword(fDT);

		// 1 means slave and 0 means normal, the same values readMSState interprets in element 0.
		int slaveByte = fSlavePanel.isSlaveMode()? 1 : 0;
		((Logo7) fDT.getHardware()).setMasterSlave(fDT, slaveByte, fSlavePanel.getIPAddress());
		} catch (ExceptionAlreadyHandledException e)
		{}
		catch (Exception e)
		{
			// Any exception other than ExceptionAlreadyHandledException, such as a failing cast or
			// password check, ends in this one generic message. ExceptionAlreadyHandledException
			// itself passes silently.
			new LogoError(null, "tool.ipConfigurePanel.setOperModeFailed", "The operating mode could not be set.", 2, 0).display();
		}
		finally
		{
			// close the DataTransfer
			// can ensure no connection keep up after store this dialog.		
			if (fDT != null)
			{
				fDT.closePort();
				fDT = null;
			}	
		}	
	}

	/**
	 * Two radio buttons in one ButtonGroup plus a master IP field. The field is enabled only while
	 * slave mode is selected.
	 */
	public static class SetSlaveModePanel extends VerticalRasterPanel
	{
		private static final long serialVersionUID = 1L;

		private JRadioButton fNormalModeButton;
		private JRadioButton fSlaveModeButton;
		private IPAddressJTextField fMasterIP;
		/**
		 * Both labels are looked up once for each instance, when its fields are initialized.
		 */
		private String slaveModeString = Language.getString("tool.ipConfigurePanel.slaveMode", "Slave mode");
		private String masterModeString = Language.getString("tool.ipConfigurePanel.masterMode", "Normal mode");
		
		public SetSlaveModePanel()
		{
			super();
			initComponents();
		}
		
		private void initComponents()
		{
			fNormalModeButton = new JRadioButton(masterModeString);
			// Normal mode is selected by default, which matches the master IP field starting
			// disabled below.
			fNormalModeButton.setSelected(true);
			fSlaveModeButton = new JRadioButton(slaveModeString);			
			// The buttons share a group, so choosing normal deselects slave. That fires a
			// DESELECTED event here, which disables the IP field.
			fSlaveModeButton.addItemListener(new ItemListener(){

				public void itemStateChanged(ItemEvent e) {
					fMasterIP.setEnabled(e.getStateChange() == ItemEvent.SELECTED);					
				}});
			JLabel label_masterip = new JLabel(Language.getString("tool.ipConfigurePanel.masterIP", "Master IP"));
			
			fMasterIP = new IPAddressJTextField();
			fMasterIP.setPreferredSize(new Dimension(168,20));
			// Disabled to match the default normal-mode selection; the item listener enables it
			// later.
			fMasterIP.setEnabled(false);
			
			ButtonGroup group = new ButtonGroup();
			group.add(fNormalModeButton);
			group.add(fSlaveModeButton);

			add(fNormalModeButton);			
			add(fSlaveModeButton);

			HorizontalRasterPanel rrp_masterip = new HorizontalRasterPanel();
			rrp_masterip.add(label_masterip);
			rrp_masterip.add(fMasterIP);
			
			add(rrp_masterip);
			
			addVerticalRasterGap();
		}

		public boolean isSlaveMode()
		{
			return fSlaveModeButton.isSelected();
		}
		
		public String getIPAddress() 
		{
			return fMasterIP.getIP();
		}		

		/**
		 * The IP is validated only in slave mode. In normal mode any text in the field is
		 * accepted.
		 */
		public boolean checkFieldContents() 
		{
			if (fSlaveModeButton.isSelected() && !IPAddressJTextField.isIPAddressLegal(fMasterIP.getIP()))
			{
				new LogoError(null, "tool.ipConfigurePanel.incorrectMasterIP", "Please enter a valid master IP address.", 2, 0).display();
				return false;
			}
			return true;
		}
		
		public JRadioButton getNormalModeButton()
		{
			return fNormalModeButton;
		}

		public JRadioButton getSlaveModeButton()
		{
			return fSlaveModeButton;
		}
		
		public IPAddressJTextField getMasterIP()
		{
			return fMasterIP;
		}
		
	}

	/**
	 * @return always true
	 */
	public boolean functionDisable()
	{
		// Clears the master IP, so a later readMSState or user entry must supply it again. The
		// private fields are reachable here because SetSlaveModePanel is nested in this class.
		fSlavePanel.fMasterIP.setIP("");
		fSlavePanel.fMasterIP.setEnabled(false);
		
		fSlavePanel.fNormalModeButton.setEnabled(false);
		fSlavePanel.fSlaveModeButton.setEnabled(false);
		
		fApplyButton.setEnabled(false);
		
		return true;
	}
	
	/**
	 * @return always true
	 */
	public boolean functionEnable()
	{
		fSlavePanel.fNormalModeButton.setEnabled(true);
		fSlavePanel.fSlaveModeButton.setEnabled(true);
		
		// Applies the same rule as the item listener: the IP field is editable only while slave
		// mode is selected.
		fSlavePanel.fMasterIP.setEnabled(fSlavePanel.fSlaveModeButton.isSelected());
		
		fApplyButton.setEnabled(true);
		
		return true;
	}
	
}
