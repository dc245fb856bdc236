/*
 * Online settings panel for LSC remote access on a TDE device. It reads the remote user profile
 * through TDEDataTransferWrapper and writes the profile built by UserComponents. The Apply button
 * calls checkChanged, checkFieldContents and storeFieldContents in that order. A store ends by
 * reloading from the device, and its outcome reaches the button listener through storeFailed. Each
 * load and store opens a transfer in fDT and closes it again before returning.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.comm.AbstractHttpDataTransfer;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TDEDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.AsciiPasswordField;
import DE.allevel.ad.logo.dialog.comp.UserComponents;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TDEAccessControlSettingPanel extends AbstractOnlineSettingPanel {

	private static final long serialVersionUID = 1L;

	private UserComponents userComponent;

	/** Whether the last store of the user profile failed in transmission. */
	private boolean storeFailed;
	
	public TDEAccessControlSettingPanel(final String cType, final String ip, final String msk) {
		super(cType, ip, msk, DeviceType.TDE);
		
		initComponents();
	}
	
	private void initComponents() {
		setLayout(new BorderLayout(0, 0));
		
		LogoSettingTitlePanelWithoutSouthGap userPanel = new LogoSettingTitlePanelWithoutSouthGap(
				Language.getString("panel.userpassword.remoteaccess.tde", "LSC access"), true);
		
		VerticalRasterPanel userContentPanel = new VerticalRasterPanel();
		userComponent = new UserComponents();
		userComponent.getChkEnableUser().setText(Language.getString("panel.userpassword.allowremoteaccess.tde", 
				"Allow LSC access"));
		// The allow-access checkbox is shown but cannot be toggled here. Only the
		// password-protection checkbox is editable.
		userComponent.getChkEnableUser().setEnabled(false);
		userComponent.getChkSetPassword().setText(Language.getString("panel.userpassword.enableremoteaccess.tde", 
				"Enable password protection for LSC access"));
		userComponent.getChkSetPassword().setEnabled(true);
		
		userContentPanel.add(userComponent.getChkEnableUser());
		userContentPanel.add(userComponent.getChkSetPassword());
		userContentPanel.addVerticalRasterGap();
		userContentPanel.add(createPasswordPanel());
		userContentPanel.add(createApplyButtonPanel());
		
		userPanel.getContentPane().add(userContentPanel);

		add(userPanel);
	}
	
	@Override
	public void loadFieldContents() throws ProgramException {
		try {
			// When no transfer is obtained, the fields keep their old values, but the Apply button
			// is still enabled.
			fDT = getDataTransfer();
			
			if(fDT != null){
				TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDT);
				userComponent.setPasswd(null);
				userComponent.setUserProfile(wrapper.getRemoteUserProfile());
			}
			functionEnable();
		}catch (ExceptionAlreadyHandledException e) {
			throw new ProgramException();
		} catch (TransmissionFailedException e) {
			throw new ProgramException();
		} finally {
			if(fDT != null) {
				fDT.closePort();
				// Reset to null so a closed transfer is never left in fDT between calls.
				fDT = null;
			}
		}
	}
	
	@Override
	public boolean checkFieldContents() {
		if(userComponent.getChkSetPassword().isSelected()){
			if(userComponent.getChkSetPassword().isSelected()){
				// Both entries are trimmed first, so leading and trailing spaces are ignored in
				// the emptiness test and in the comparison.
				final String newPwd 	= userComponent.getNewPassword().getText().trim();
				final String comfPwd 	= userComponent.getNewPassword1().getText().trim();
				// The emptiness check comes first, so an empty new password gets the
				// empty-password warning even when the confirmation differs.
				if (Util.isEmptyString(newPwd)) {
					final LogoError logoError = new LogoError(
							null,
							null,
							Language.getString("panel.userprofile.emptyPasswordWarning",
									"Empty password is not allowed."), JOptionPane.WARNING_MESSAGE);
					logoError.display();
					return false;
				} else if(!newPwd.equals(comfPwd)){
					final LogoError logoError = new LogoError(null, null,
							Language.getString("warning.userprofile.lsc_pswd",
									"The two new passwords of user lsc don't match."
										+"Please retype new password"), JOptionPane.WARNING_MESSAGE);
					logoError.display();
					return false;
				} 
			}
		}
		
		// With password protection unchecked, the password fields are not checked.
		return true;
	}
	
	/**
	 * Order: write the profile, show the progress bar for about 2 s, clear the cached HTTP
	 * authorization, then reload from the device. Failures are printed; a failed write sets
	 * storeFailed and is shown to the user.
	 */
	@Override
	public void storeFieldContents() {
		storeFailed = false;
		try {
			fDT = getDataTransfer();
			
			if(fDT != null){
				TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDT);
				
				wrapper.setRemoteUserProfile(userComponent.getUserProfile(true));
				
				final LogoProgressBar progressBar = new LogoProgressBar(Application.getInstance().getApplicationSurface().getWindow(), true);
		        final Callable<Object> callable = new Callable<Object>() {

		            @Override
		            public DataTransfer call() throws Exception {
		            	Thread.sleep(2000);
		                progressBar.dispose();
		                return null;
		            }
		        };
		            
		        progressBar.display(callable);
		        
		        // The authorization is cleared only for HTTP transfers, before the port is closed
		        // and before the reload opens a new transfer.
		        if(fDT instanceof AbstractHttpDataTransfer)
		        	((AbstractHttpDataTransfer)fDT).clearConnAuthorization();
		        fDT.closePort();
		        // The port is already closed here; setting fDT to null keeps the finally block
		        // from closing it a second time.
		        fDT = null;
		        
		        // A ProgramException from this reload is caught below and only printed.
		        // storeFailed stays false in that case, so Apply still hides the warning panel.
		        loadFieldContents();
			}
		} catch (TransmissionFailedException ex) {
			// Only a transmission failure sets storeFailed. The other caught exceptions leave it
			// false.
			storeFailed = true;
			ex.printStackTrace();
			new LogoError(null, "error.com.transmissionFailed", "Transmission failed.", JOptionPane.ERROR_MESSAGE).display();
		} catch (ProgramException ex) {
			ex.printStackTrace();
		} catch (ExceptionAlreadyHandledException e) {
			e.printStackTrace();
		} finally {
			if(fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}

	@Override
	public String getTitle() {
		return Language.getStringNoTilde("panel.userprofile.title",
				"Access control settings");
	}

	@Override
	public String toString() {
		return getTitle();
	}

	@Override
	public boolean functionDisable() {
		// Enabling and disabling affect only the Apply button, and both methods always return
		// true.
		userComponent.getBtnApply().setEnabled(false);
		return true;
	}

	@Override
	public boolean functionEnable() {
		userComponent.getBtnApply().setEnabled(true);
		return true;
	}

	@Override
	public String getHelpIdString() {
		return "DE.allevel.ad.logo.dialog.TDEOnlineSetting";
	}
	
	private RasterGroupPanel createPasswordPanel() {
		RasterGroupPanel fPasswordPanel	= 
				new RasterGroupPanel("dialog.changePassword.title", "Input New Password:");
		// The group is 17 rasters wide and 4.5 rasters high. RASTER_SIZE/2 is integer division, so
		// with a raster of 25 the height is 4*25+12 = 112.
		fPasswordPanel.setPreferredSize(
				new Dimension((17*RasterConstants.RASTER_SIZE),
						(4*RasterConstants.RASTER_SIZE)+(RasterConstants.RASTER_SIZE/2)));
		
		HorizontalRasterPanel content	= new HorizontalRasterPanel();
		VerticalRightRasterPanel labelsPanel	= new VerticalRightRasterPanel();
		VerticalRasterPanel inputsPanel	= new VerticalRasterPanel();
		
		JLabel fNewPasswordLabel =
				new JLabel(Language.getString("dialog.changePassword.newPassword", "New Password:"));
		
		JLabel fNewPasswordLabel1 =
				new JLabel(Language.getString("dialog.changePassword.confirmPassword", "Confirm New Password:"));
		
		JLabel fNewPasswordStengthLabel =
				new JLabel(Language.getString("dialog.changePassword.passwordStrength", "Password Strength:"));
		
		AsciiPasswordField fNewPassword = userComponent.getNewPassword();
		fNewPassword.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JTEXT_FIELD_HEIGHT));
		fNewPassword.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));
		
		AsciiPasswordField fNewPassword1 = userComponent.getNewPassword1();
		fNewPassword1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JTEXT_FIELD_HEIGHT));
		fNewPassword1.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));
		
		// Labels and inputs are added in the same order, so each label sits beside its own field:
		// new password, confirmation, strength.
		labelsPanel.add(fNewPasswordLabel);
		labelsPanel.add(fNewPasswordLabel1);
		labelsPanel.add(fNewPasswordStengthLabel);
		
		inputsPanel.add(fNewPassword);
		inputsPanel.add(fNewPassword1);
		inputsPanel.add(userComponent.getPasswordStrength());
		
		content.add(labelsPanel);
		content.add(inputsPanel);
		
		fPasswordPanel.add(content);
		
		fPasswordPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		
		return fPasswordPanel;
	}

	private HorizontalRasterPanel createApplyButtonPanel() {
		HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
		// Fourteen raster gaps before the button push it toward the right edge.
		btnPanel.addHorizontalRasterGaps(14);
		
		final JButton btnApply = userComponent.getBtnApply();
		btnApply.setText(Language.getString("dialog.okCancelPanel.apply2", 
				"Apply"));
		// The width is three rasters plus one pixel.
		btnApply.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3 + 1,
				RasterConstants.BUTTON_HEIGHT));
		
		btnApply.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Runs the store only when something changed and the check passes. The warning
				// panel is hidden only when the store did not fail.
				if(checkChanged()){
					if (checkFieldContents()) {
						storeFieldContents();
						if (!storeFailed) {
							userComponent.getWarningPanel().setVisible(false);
						}
					}
				}
			}
		});
		
		btnPanel.add(btnApply);
		return btnPanel;
	}
}
