/*
 * Builds a settings panel with four access sections (remote, app, web server, onboard), each with
 * an enable checkbox, a set-password checkbox, two password fields and its own Apply button, and
 * exchanges a 128-byte user profile with the device. Loading fetches the profile over a
 * TcpLogo8DataTransfer, parses each user's enable flag and password into a per-user UserComponents
 * cache, then resets the widgets for the connected state. An Apply click records which user is
 * being edited in operatingUserName, validates that user's fields and stores a full profile. In
 * that profile only the edited user's record comes from the widgets; the other three come from the
 * cache. The connection state decides which widgets are enabled, and every data transfer port is
 * closed and cleared in a finally block after use.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.dialog.comp.AsciiPasswordField;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoMath;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Users and passwords for remote, LOGO!App, web server and onboard access.
 */
public class LogoUserProfilePanel extends AbstractOnlineSettingPanel {

	/**
	 * These four strings are only keys into userComponentTbl and selectors for per-user behaviour;
	 * the names written into the profile bytes are separate literals in assembleUserProfileBytes.
	 */
	private String lscUserName = "LSC";
	private String appUserName = "Logo!App";
	private String browserUserName = "Browser";
	private String tdUserName = "Onboard";
	/**
	 * Set by an Apply button just before validation and storing. checkFieldContents and
	 * assembleUserProfileBytes read it to decide which user's widgets supply new values, so both
	 * assume an Apply click has set it.
	 */
	private String operatingUserName;
	
	/**
	 * Holds one entry per user key, filled in the constructor before initialize runs, because
	 * building the panels and every listener look the entry up with get and would otherwise get
	 * null.
	 */
	private Hashtable<String,UserComponents> userComponentTbl = new Hashtable<String, UserComponents>();
	
	private JPanel fUserProfilePanel = null;
	/**
	 * Starts false, so the first updateMpnlCmpState call from initialize leaves every editable
	 * widget disabled until a profile has been read.
	 */
	private boolean connectState = false;
	
	public LogoUserProfilePanel(String cType, String ip, String msk) {
		super(cType, ip, msk);
		userComponentTbl.put(lscUserName,new UserComponents());
		userComponentTbl.put(appUserName,new UserComponents());
		userComponentTbl.put(browserUserName,new UserComponents());
		userComponentTbl.put(tdUserName,new UserComponents());
		fUserProfilePanel = null;
		connectState = false;
		initialize();
	}

	private void initialize() {
		setName(Language.getString("panel.userprofile.title", "User profile setting"));
		add(getGeneralPanel());
		
		// Must run after the panels exist, since it reaches into the widgets stored while building
		// them; with connectState still false it puts all sections in the disconnected state.
		updateMpnlCmpState();
	}

	/**
	 * Builds the user panels on the first call and returns the same cached panel afterwards.
	 */
	private JPanel getGeneralPanel() {
		if (fUserProfilePanel == null)
			fUserProfilePanel = getUsersPasswordsPanel();
		return fUserProfilePanel;
	}

	/**
	 * Called from the browser enable checkbox's action listener, so it runs on user clicks only;
	 * programmatic setSelected calls, such as those in parseUserProfileBytes, fire no ActionEvent
	 * and raise no warning. When the box has just been ticked, the warning dialog is shown and any
	 * result other than 2 unticks it again, which through the enable listener also clears and
	 * disables that user's password controls.
	 */
	private void warn4WebAccess(){
		JCheckBox webUserChecker = userComponentTbl.get(browserUserName).getChkEnableUser();
		
		if(webUserChecker.isSelected()){
			LogoError dlg =
					new LogoError(
						this,
						"panel.userpassword.warnWebAccess",
						"Allowing Web server access may cause security issues. \nDo you want to continue?",
						2,
						2);
			dlg.setHelpKey(getHelpIdString());
			if (dlg.display() != 2){
				webUserChecker.setSelected(false);
				return;
			}
		}
	}
	
	/**
	 * Creates the four sections in the order remote, app, web server, onboard. The remote and
	 * onboard enable boxes are forced ticked and disabled, so those users can't be turned off
	 * here; the web server box starts disabled and is enabled only by updateMpnlCmpState in the
	 * connected state. Any Throwable is printed and the vertical panel is returned as it stands;
	 * since the sections are added only at the end, a failure leaves it empty.
	 */
	private JPanel getUsersPasswordsPanel() {
		VerticalRasterPanel userPanels = new VerticalRasterPanel();
		try{
			String userTitle    		=   Language.getString("panel.userpassword.remoteaccess","Remote access");
			String userChkTitle 	    =   Language.getString("panel.userpassword.allowremoteaccess","Allow remote access");
			String userPsdTitle 		=   Language.getString("panel.userpassword.enableremoteaccess","Enable password protection for remote access");
			JPanel lscPanel = createSingleUserPanel(lscUserName, userTitle, userChkTitle, userPsdTitle);
			userComponentTbl.get(lscUserName).getChkEnableUser().setSelected(true);
			userComponentTbl.get(lscUserName).getChkEnableUser().setEnabled(false);
			
			userTitle    		=   Language.getString("panel.userpassword.appaccess","LOGO!App access");
			userChkTitle 	    =   Language.getString("panel.userpassword.allowappaccess","Allow LOGO!App access");
			userPsdTitle 		=   Language.getString("panel.userpassword.enableappaccess","Enable password protection for LOGO!App access");
			JPanel appPanel = createSingleUserPanel(appUserName, userTitle, userChkTitle, userPsdTitle);
			
			userTitle    		=   Language.getString("panel.userpassword.broaccess","Webserver access");
			userChkTitle 	    =   Language.getString("panel.userpassword.allowbroaccess","Allow Webserver access");
			userPsdTitle 		=   Language.getString("panel.userpassword.enablebroaccess","Enable password protection for Webserver access");
			JPanel broPanel = createSingleUserPanel(browserUserName, userTitle, userChkTitle, userPsdTitle);
			userComponentTbl.get(browserUserName).getChkEnableUser().setEnabled(false);
			userComponentTbl.get(browserUserName).getChkEnableUser().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					warn4WebAccess();
				}
			});
			
			userTitle    		=   Language.getString("panel.userpassword.tdaccess","Onboard access");
			userChkTitle 	    =   Language.getString("panel.userpassword.allowtdaccess","Allow Onboard access");
			userPsdTitle 		=   Language.getString("panel.userpassword.enabletdaccess","Enable password protection for Onboard access");
			JPanel tdPanel = createSingleUserPanel(tdUserName, userTitle, userChkTitle, userPsdTitle);
			userComponentTbl.get(tdUserName).getChkEnableUser().setSelected(true);
			userComponentTbl.get(tdUserName).getChkEnableUser().setEnabled(false);
			
			userPanels.add(lscPanel);
			userPanels.add(appPanel);
			userPanels.add(broPanel);
			userPanels.add(tdPanel);
		}catch(Throwable e){
			e.printStackTrace();
		}
		return userPanels;
	}

	/**
	 * Lays out one section and registers its widgets in the user's UserComponents entry: the
	 * password fields and Apply button are stored by the helper calls, the two checkboxes right
	 * after. The listeners are attached last and fetch components from the table when an event
	 * fires, not when they are attached.
	 */
	private LogoSettingTitlePanelWithoutSouthGap createSingleUserPanel(final String userName, String userTitle, String userChkTitle, String userPsdTitle) {
		LogoSettingTitlePanelWithoutSouthGap userPanel = null;
		if(userName.equals(lscUserName)){
			userPanel = new LogoSettingTitlePanelWithoutSouthGap(userTitle, true);
		}else{
			userPanel = new LogoSettingTitlePanelWithoutSouthGap(userTitle, true);
		}
			
		VerticalRasterPanel userContentPanel = new VerticalRasterPanel();
		JCheckBox chkEnableUser = new JCheckBox(userChkTitle);
		JCheckBox chkSetPassword = new JCheckBox(userPsdTitle);
		userContentPanel.add(chkEnableUser);
		userContentPanel.add(chkSetPassword);
		userContentPanel.addVerticalRasterGap();
		userContentPanel.add(createPasswordPanel(userName));
		userContentPanel.add(createApplyButtonPanel(userName));
		
		HorizontalRasterPanel container = new HorizontalRasterPanel();
		container.addHorizontalRasterGap();
		container.add(userContentPanel);
		userPanel.getContentPane().add(container);
		userComponentTbl.get(userName).setChkEnableUser(chkEnableUser);
		userComponentTbl.get(userName).setChkSetPassword(chkSetPassword);
		attachEnableListener(userName,chkEnableUser);
		attachPasswordListener(userName,chkSetPassword);
		return userPanel;
	}
	
	/**
	 * Both password fields start disabled and only the set-password checkbox's listener enables
	 * them. They are registered as newPassword and newPassword1, which checkFieldContents compares
	 * as the entry and its confirmation.
	 */
	private RasterGroupPanel createPasswordPanel(String userName) {
		RasterGroupPanel fPasswordPanel = new RasterGroupPanel("dialog.changePassword.title", "Input New Password:");
		Font font = new Font("Arial unicode", 0, 12);
		fPasswordPanel.setPreferredSize(new Dimension(312,84));
		fPasswordPanel.setFont(font);

		HorizontalRasterPanel content = new HorizontalRasterPanel();
		VerticalRightRasterPanel labelsPanel = new VerticalRightRasterPanel();
		VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
		JLabel fNewPasswordLabel 	= new JLabel(Language.getString("dialog.changePassword.newPassword","New Password:"));
		JLabel fNewPasswordLabel1 	= new JLabel(Language.getString("dialog.changePassword.confirmPassword","Confirm New Password:"));
		AsciiPasswordField fNewPassword = new AsciiPasswordField(10);
		fNewPassword.setPreferredSize(new Dimension(120,20));
		fNewPassword.setEnabled(false);
		fNewPassword.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));
		AsciiPasswordField fNewPassword1 = new AsciiPasswordField(10);
		fNewPassword1.setPreferredSize(new Dimension(120,20));
		fNewPassword1.setEnabled(false);
		fNewPassword1.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));
		userComponentTbl.get(userName).setNewPassword(fNewPassword);
		userComponentTbl.get(userName).setNewPassword1(fNewPassword1);
		
		labelsPanel.add(fNewPasswordLabel);
		labelsPanel.add(fNewPasswordLabel1);
		inputsPanel.add(fNewPassword);
		inputsPanel.add(fNewPassword1);
		content.add(labelsPanel);
		content.add(inputsPanel);
		fPasswordPanel.add(content);
		fPasswordPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		return fPasswordPanel;
	}
	/**
	 * Each user gets its own Apply button that hands the user's key over through
	 * operatingUserName. Storing runs only when checkChanged reports a change and
	 * checkFieldContents accepts the passwords; otherwise nothing is sent.
	 */
	private HorizontalRasterPanel createApplyButtonPanel(final String userName) {
		HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
		btnPanel.addHorizontalRasterGaps(10);
		JButton eachApplyBtn = new JButton(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
		eachApplyBtn.setPreferredSize(new Dimension(73,22));
		eachApplyBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				operatingUserName = userName;
				if(checkChanged()){
					if(checkFieldContents()){
						storeFieldContents();
					}
				}
			}
		});
		btnPanel.add(eachApplyBtn);
		userComponentTbl.get(userName).setBtnApply(eachApplyBtn);
		return btnPanel;
	}
	/**
	 * user profile part
	 */
	private void readUserProfile(){
		// Clears every cached password first, so a failed or unsupported read leaves no password
		// from an earlier session in the cache. Only a TcpLogo8DataTransfer offers the profile
		// calls; any other transfer puts the panel in the disconnected state, disables the Apply
		// buttons, closes and clears the port and tells the user the function isn't available.
		userComponentTbl.get(lscUserName).setPasswd(null);
		userComponentTbl.get(appUserName).setPasswd(null);
		userComponentTbl.get(browserUserName).setPasswd(null);
		userComponentTbl.get(tdUserName).setPasswd(null);
		if(!(fDT instanceof TcpLogo8DataTransfer) ){
			updateMpnlInfo(false);
			functionDisable();
			fDT.closePort();
			fDT = null;
			JOptionPane.showMessageDialog(this,  Language.getString("extra.userprofile.notAvailable","Function not available"));
			return;
		}
		// The Apply buttons are enabled before the read; a failing read or parse disables them
		// again.
		functionEnable();
		try {
			byte[] userBytes = ((TcpLogo8DataTransfer) fDT).getUserProfile();
			// Parsing comes before updateMpnlInfo(true) because the connected-state reset leaves
			// the enable checkbox selections set by the parser in place.
			parseUserProfileBytes(userBytes);
			updateMpnlInfo(true);
		} catch (Exception e) {
			updateMpnlInfo(false);
			functionDisable();
		} 
	}
		
	/**
	 * Any change of the enable box resets the user's password controls: set-password is enabled
	 * only when the user is now enabled, it is unticked and both fields are emptied. Unticking it
	 * fires the password listener, which also disables the fields.
	 */
	private void attachEnableListener(final String name,JCheckBox chkEnable) {
		chkEnable.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				userComponentTbl.get(name).getChkSetPassword().setEnabled(e.getStateChange()==ItemEvent.SELECTED);
				userComponentTbl.get(name).getChkSetPassword().setSelected(false);
				userComponentTbl.get(name).getNewPassword().setText("");
				userComponentTbl.get(name).getNewPassword1().setText("");
			}
		});
	}
	/**
	 * Both password fields follow the set-password box, enabled when it is ticked and disabled
	 * when it is unticked. Their text is left alone here; the enable listener and
	 * updateMpnlCmpState clear it.
	 */
	private void attachPasswordListener(final String name,JCheckBox chkPassword) {
		chkPassword.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				userComponentTbl.get(name).getNewPassword().setEnabled(e.getStateChange()==ItemEvent.SELECTED);
				userComponentTbl.get(name).getNewPassword1().setEnabled(e.getStateChange()==ItemEvent.SELECTED);
			}
		});
	}
	

	/**
	 * Opens the data transfer and reads the profile. If no transfer is available or transmission
	 * isn't possible, the ExceptionAlreadyHandledException is turned into a ProgramException after
	 * the port is closed. The finally block closes and clears the port on every path, including
	 * the one where readUserProfile has already set fDT to null.
	 */
	@Override
	public void loadFieldContents() throws ProgramException {
		super.loadFieldContents();
		
		try {
			fDT = getDataTransfer();
			if (null == fDT || !fDT.isTransmissionPossible((JComponent) getParent())) {
				throw new ExceptionAlreadyHandledException();
			}
			readUserProfile();
		} catch (ExceptionAlreadyHandledException eahe) {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
			throw new ProgramException();
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}

	/**
	 * Sends a complete profile built around the user in operatingUserName. Nothing is sent when
	 * the transfer isn't a TcpLogo8DataTransfer or refreshDataTransfer returns false. The
	 * assembled bytes are encrypted with LogoMath.symEncrypt before setUserProfile gets them.
	 */
	@Override
	public void storeFieldContents() {
		super.storeFieldContents();
		
		try {
			fDT = getDataTransfer();
			if (fDT instanceof TcpLogo8DataTransfer) {
				if(refreshDataTransfer(fDT)){
				    byte[] userProfileBytes = assembleUserProfileBytes();			
					userProfileBytes = LogoMath.symEncrypt(userProfileBytes, LogoMath.keyForBinFile);	
					boolean succ = ((TcpLogo8DataTransfer) fDT).setUserProfile(userProfileBytes);
					// Only a successful write updates the cache, and only for the operating user.
					// Later Applies for other users resend this user's record from the cache, so
					// updating it after a failure would make those writes carry values the device
					// never accepted.
					if(succ){
						userComponentTbl.get(operatingUserName).setEnable(userComponentTbl.get(operatingUserName).getChkEnableUser().isSelected());
						// The password is cached only when set-password was ticked; otherwise the
						// previously read password stays, matching what assembleUserProfileBytes
						// sent for this user.
						if(userComponentTbl.get(operatingUserName).getChkSetPassword().isSelected()){
							userComponentTbl.get(operatingUserName).setPasswd(userComponentTbl.get(operatingUserName).getNewPassword().getText().trim());
						}
					}
					checkStart(fDT);
				}else{
					return;
				}
			}
		} catch(ExceptionAlreadyHandledException e){
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}
	
	/**
	 * Validates only the operating user's password fields, and only when set-password is both
	 * ticked and enabled; in every other case it returns true. Both entries are trimmed, so a
	 * password of spaces counts as empty and is refused before the match test. Any user key other
	 * than the first three gets the onboard mismatch message.
	 */
	@Override
	public boolean checkFieldContents() {
		
		//check password here
		
		String warningKey = "";
		String defaultWarningStr = "";
		

		if(operatingUserName.equals(lscUserName)){
			warningKey = "warning.userprofile.lsc_pswd";
			defaultWarningStr = "The two new passwords of user lsc don't match.Please retype new password";
		}else if(operatingUserName.equals(appUserName)){
			warningKey = "warning.userprofile.app_pswd";
			defaultWarningStr = "The two new passwords of user app don't match.Please retype new password";
		}else if(operatingUserName.equals(browserUserName)){
			warningKey = "warning.userprofile.bro_pswd";
			defaultWarningStr = "The two new passwords of user browser don't match.Please retype new password";
		}else{
			warningKey = "warning.userprofile.td_pswd";
			defaultWarningStr = "The two new passwords for TD screen do not match. Please enter a new password";
		}
		
		UserComponents userComponents = userComponentTbl.get(operatingUserName);
		if(userComponents.getChkSetPassword().isSelected() && userComponents.getChkSetPassword().isEnabled()){
			String newPwd = userComponents.getNewPassword().getText().trim();
			String comfPwd = userComponents.getNewPassword1().getText().trim();
		
			if(Util.isEmptyString(newPwd)){
				new LogoError(
						null,
						null,
						Language.getString("panel.userprofile.emptyPasswordWarning", "Empty password is not allowed."),
						2).display();
				return false;
			}
			
			if (!newPwd.equals(comfPwd)) {
				new LogoError(
						null,
						null,
						Language.getString(warningKey, defaultWarningStr),
						2).display();
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the 128-byte plaintext profile: 4 magic bytes, then four 30-byte records at offsets
	 * 4, 34, 64 and 94 (remote, app, web server, onboard) ending at 124, then two checksum bytes
	 * at 124 and 125; bytes 126 and 127 stay zero. In each record byte 0 is the enable flag, bytes
	 * 1 and 2 are set to 1, a fixed user name starts at byte 3 and the password starts at byte 19,
	 * zero-padded by the fresh array.
	 */
	public byte[] assembleUserProfileBytes() {
		byte[] userProfileBytes = new byte[128];
		
		int lscStartPosition = 4;
		int appStartPosition = 34;
		int broStartPosition = 64;
		int tdStartPosition = 94;
		int userInfoLength = 30;
		
		//first four bytes for magic no
		long magicNumber = (long)(Math.random()*4294967296.0);
		// The magic value is a random long from 0 up to but not including 4294967296, so it
		// differs on every call.
		byte[] magicBytes = new byte[4];
		for(int i=0;i<4;i++){
			magicBytes[3-i] = (byte)((magicNumber&0xFF000000>>i*8) >>(24-i*8)); 
		}
		
		byte[] lscUser = new byte[userInfoLength];
		// The remote user's enable flag is always written as 1, matching its checkbox being fixed
		// as ticked.
		lscUser[0] =(byte) 1;
		lscUser[1] =(byte) 1;
		lscUser[2] =(byte) 1;
		byte[] username = "LSC User".getBytes(); 
		for(int i=0;i<username.length;i++){
			lscUser[3+i] = username[i];
		}
		byte[] password;
		// Only the user being applied takes a new password from its field, and only when
		// set-password is ticked; every other record reuses the cached password from the last read
		// or successful store.
		if(operatingUserName.equals(lscUserName) && userComponentTbl.get(lscUserName).getChkSetPassword().isSelected()){
			password = userComponentTbl.get(lscUserName).getNewPassword().getText().trim().getBytes();
		}else{
			password = userComponentTbl.get(lscUserName).getPasswd().getBytes();
		}
		
		for(int i=0;i<password.length;i++){
			lscUser[19+i] = password[i];
		}
		
		byte[] appUser = new byte[userInfoLength];
		// For the operating user the enable flag comes from the checkbox; for the others it comes
		// from the cached isEnable, so unapplied checkbox changes of other users are not sent.
		if(operatingUserName.equals(appUserName)){
			appUser[0] = (byte) ((userComponentTbl.get(appUserName).getChkEnableUser().isSelected())?1:0);//enable
		}else{			
			appUser[0] = (byte) ((userComponentTbl.get(appUserName).isEnable())?1:0);//enable
		}
		appUser[1] = (byte) 1;
		appUser[2] = (byte) 1;
		username = "App User".getBytes(); 
		for(int i=0;i<username.length;i++){
			appUser[3+i] = username[i];
		}
		if(operatingUserName.equals(appUserName)&& userComponentTbl.get(appUserName).getChkSetPassword().isSelected()){
			password = userComponentTbl.get(appUserName).getNewPassword().getText().trim().getBytes();
		}else{
			password = userComponentTbl.get(appUserName).getPasswd().getBytes();
		}
		for(int i=0;i<password.length;i++){
			appUser[19+i] = password[i];
		}
		
		byte[] broUser = new byte[userInfoLength];
		if(operatingUserName.equals(browserUserName)){
			broUser[0] = (byte) ((userComponentTbl.get(browserUserName).getChkEnableUser().isSelected())?1:0);//enable
		}else{	
			broUser[0] = (byte) ((userComponentTbl.get(browserUserName).isEnable())?1:0);//enable
		}

		broUser[1] = (byte) 1;
		broUser[2] = (byte) 1;
		username = "Web User".getBytes(); 
		for(int i=0;i<username.length;i++){
			broUser[3+i] = username[i];
		}
		if(operatingUserName.equals(browserUserName) && userComponentTbl.get(browserUserName).getChkSetPassword().isSelected()){
			password = userComponentTbl.get(browserUserName).getNewPassword().getText().trim().getBytes();
		}else{
			password = userComponentTbl.get(browserUserName).getPasswd().getBytes();
		}
		for(int i=0;i<password.length;i++){
			broUser[19+i] = password[i];
		}
		
		byte[] tdUser = new byte[userInfoLength];
		if(operatingUserName.equals(tdUserName)){
			tdUser[0] = (byte) ((userComponentTbl.get(tdUserName).getChkEnableUser().isSelected())?1:0);//enable
		}else{
			tdUser[0] = (byte) ((userComponentTbl.get(tdUserName).isEnable())?1:0);//enable
		}
		
		tdUser[1] = (byte) 1;
		tdUser[2] = (byte) 1;
		username = "TD User".getBytes(); 
		for(int i=0;i<username.length;i++){
			tdUser[3+i] = username[i];
		}
		if(operatingUserName.equals(tdUserName) && userComponentTbl.get(tdUserName).getChkSetPassword().isSelected()){
			password = userComponentTbl.get(tdUserName).getNewPassword().getText().trim().getBytes();
		}else{
			password = userComponentTbl.get(tdUserName).getPasswd().getBytes();
		}
	
		for(int i=0;i<password.length;i++){
			tdUser[19+i] = password[i];
		}
		
		for(int i=0;i<4;i++){
			userProfileBytes[i] = magicBytes[i];
		}
		for(int i=0;i<userInfoLength;i++){
			userProfileBytes[lscStartPosition+i] = lscUser[i];
		}
		for(int i=0;i<userInfoLength;i++){
			userProfileBytes[appStartPosition+i] = appUser[i];
		}
		for(int i=0;i<userInfoLength;i++){
			userProfileBytes[broStartPosition+i] = broUser[i];
		}
		for(int i=0;i<userInfoLength;i++){
			userProfileBytes[tdStartPosition+i] = tdUser[i];
		}

	    // The checksum is the sum of bytes 0 to 123 read as unsigned, with its low 16 bits
	    // inverted, stored high byte first. The sum is at most 124 × 255 = 31620, so it always
	    // fits in 16 bits. Example: a sum of 1000 (0x03E8) XOR 0xFFFF gives 0xFC17, stored as 0xFC
	    // at 124 and 0x17 at 125.
	    int checksum = 0;
	    for(int i=0;i < (128-4);i++){
	    	checksum += (userProfileBytes[i]&0xFF);
	    }
	    checksum ^= 0xFFFF;
	    userProfileBytes[128-4] = (byte) ((checksum&0xFF00)>>8);
	    userProfileBytes[128-3] = (byte) ((checksum&0x00FF)>>0);	   
		
		return userProfileBytes;
	}
	
	/**
	 * Any length other than 128 disables the Apply buttons and leaves cache and widgets untouched.
	 * Otherwise each record's enable flag is true only for byte value 1. The password is read from
	 * record offset 19 for at most 11 bytes, stopping at the first zero byte, with each byte cast
	 * straight to a char. Example: the bytes 'a', 'b', 0 give the password "ab".
	 */
	private void parseUserProfileBytes(byte[] userProfileBytes) {
		if(userProfileBytes.length != 128){
			functionDisable();
			return;
		}
		StringBuffer pswBuffer = new StringBuffer();
		int lscStartPosition = 4;
		int appStartPosition = 34;
		int broStartPosition = 64;
		int tdStartPosition = 94;
		int passwordLength = 11;
		boolean isUserEnable= (userProfileBytes[lscStartPosition]==1)?true:false;
		for(int i=0;i<passwordLength;i++){
			if(userProfileBytes[lscStartPosition+19+i] == 0){
				break;
			}
			pswBuffer.append((char)userProfileBytes[lscStartPosition+19+i]);
		}
		// The remote user's enable byte is read but always cached as enabled, consistent with its
		// fixed checkbox and with assembleUserProfileBytes always writing 1.
		userComponentTbl.get(lscUserName).setEnable(true);
		userComponentTbl.get(lscUserName).setPasswd(pswBuffer.toString());
		
		pswBuffer = new StringBuffer();
		isUserEnable = (userProfileBytes[appStartPosition]==1)?true:false;
		// Setting the checkbox fires the enable listener only when the selection actually changes,
		// and that listener then enables or disables this user's set-password box.
		userComponentTbl.get(appUserName).getChkEnableUser().setSelected(isUserEnable);
		userComponentTbl.get(appUserName).setEnable(isUserEnable);
		for(int i=0;i<passwordLength;i++){
			if(userProfileBytes[appStartPosition+19+i] == 0){
				break;
			}
			pswBuffer.append((char)userProfileBytes[appStartPosition+19+i]);
		}
		userComponentTbl.get(appUserName).setPasswd(pswBuffer.toString());
		
		pswBuffer = new StringBuffer();
		isUserEnable = (userProfileBytes[broStartPosition]==1)?true:false;
		userComponentTbl.get(browserUserName).getChkEnableUser().setSelected(isUserEnable);
		userComponentTbl.get(browserUserName).setEnable(isUserEnable);
		for(int i=0;i<passwordLength;i++){
			if(userProfileBytes[broStartPosition+19+i] == 0){
				break;
			}
			pswBuffer.append((char)userProfileBytes[broStartPosition+19+i]);
		}
		userComponentTbl.get(browserUserName).setPasswd(pswBuffer.toString());
		
		pswBuffer = new StringBuffer();
		isUserEnable = (userProfileBytes[tdStartPosition]==1)?true:false;
		userComponentTbl.get(tdUserName).getChkEnableUser().setSelected(isUserEnable);
		userComponentTbl.get(tdUserName).setEnable(isUserEnable);
		for(int i=0;i<passwordLength;i++){
			if(userProfileBytes[tdStartPosition+19+i] == 0){
				break;
			}
			pswBuffer.append((char)userProfileBytes[tdStartPosition+19+i]);
		}
		userComponentTbl.get(tdUserName).setPasswd(pswBuffer.toString());
		
	}

	/**
	 * Records the connection state and then reapplies the widget states that belong to it.
	 */
	private void updateMpnlInfo(boolean isConnected){
		setConnectState(isConnected);
		updateMpnlCmpState();
	}
	
	/**
	 * In the connected state the set-password boxes are unticked and the password fields are
	 * emptied and disabled. The remote and onboard set-password boxes are enabled directly, while
	 * for app and web server only the enable boxes are enabled and their set-password box follows
	 * the enable listener. In the disconnected state every set-password box is disabled and every
	 * password field is emptied and disabled, and the app and web server enable boxes are unticked
	 * and disabled. The remote and onboard enable boxes are not touched and stay ticked.
	 */
	private void updateMpnlCmpState(){
		UserComponents userComponents = null;
		if(isConnectState()){
			userComponents = userComponentTbl.get(lscUserName);
			userComponents.getChkSetPassword().setSelected(false);
			userComponents.getChkSetPassword().setEnabled(true);
			userComponents.getNewPassword().setText("");
			userComponents.getNewPassword().setEnabled(false);
			userComponents.getNewPassword1().setText("");
			userComponents.getNewPassword1().setEnabled(false);
			
			userComponents = userComponentTbl.get(appUserName);
			userComponents.getChkEnableUser().setEnabled(true);
			userComponents.getChkSetPassword().setSelected(false);
			userComponents.getNewPassword().setText("");
			userComponents.getNewPassword().setEnabled(false);
			userComponents.getNewPassword1().setText("");
			userComponents.getNewPassword1().setEnabled(false);
			
			userComponents = userComponentTbl.get(browserUserName);
			userComponents.getChkEnableUser().setEnabled(true);
			userComponents.getChkSetPassword().setSelected(false);
			userComponents.getNewPassword().setText("");
			userComponents.getNewPassword().setEnabled(false);
			userComponents.getNewPassword1().setText("");
			userComponents.getNewPassword1().setEnabled(false);
			
			userComponents = userComponentTbl.get(tdUserName);
			userComponents.getChkSetPassword().setEnabled(true);
			userComponents.getChkSetPassword().setSelected(false);
			userComponents.getNewPassword().setText("");
			userComponents.getNewPassword().setEnabled(false);
			userComponents.getNewPassword1().setText("");
			userComponents.getNewPassword1().setEnabled(false);
			
		}else{
			userComponents = userComponentTbl.get(lscUserName);
			userComponents.getChkSetPassword().setSelected(false);
			userComponents.getChkSetPassword().setEnabled(false);
			userComponents.getNewPassword().setText("");
			userComponents.getNewPassword().setEnabled(false);
			userComponents.getNewPassword1().setText("");
			userComponents.getNewPassword1().setEnabled(false);

			userComponents = userComponentTbl.get(appUserName);
			userComponents.getChkEnableUser().setSelected(false);
			userComponents.getChkEnableUser().setEnabled(false);
			userComponents.getChkSetPassword().setSelected(false);
			userComponents.getChkSetPassword().setEnabled(false);
			userComponents.getNewPassword().setText("");
			userComponents.getNewPassword().setEnabled(false);
			userComponents.getNewPassword1().setText("");
			userComponents.getNewPassword1().setEnabled(false);
			
			userComponents = userComponentTbl.get(browserUserName);
			userComponents.getChkEnableUser().setSelected(false);
			userComponents.getChkEnableUser().setEnabled(false);
			userComponents.getChkSetPassword().setSelected(false);
			userComponents.getChkSetPassword().setEnabled(false);
			userComponents.getNewPassword().setText("");
			userComponents.getNewPassword().setEnabled(false);
			userComponents.getNewPassword1().setText("");
			userComponents.getNewPassword1().setEnabled(false);
			
			userComponents = userComponentTbl.get(tdUserName);
			userComponents.getChkSetPassword().setEnabled(false);
			userComponents.getNewPassword().setText("");
			userComponents.getNewPassword().setEnabled(false);
			userComponents.getNewPassword1().setText("");
			userComponents.getNewPassword1().setEnabled(false);
		}
	}
	public boolean isConnectState() {
		return connectState;
	}

	public void setConnectState(boolean connectState) {
		this.connectState = connectState;
	}

	@Override
	public String toString() {
		return Language.getStringNoTilde("panel.userprofile.title", "User profile setting");
	}
	
	/**
	 * Bundles one user's widgets with a cache: isEnable and passwd hold the last values read from
	 * the device or successfully stored, and assembleUserProfileBytes uses them for every user
	 * except the one being applied. passwd is null until a profile has been parsed.
	 */
	private class UserComponents{
		private JCheckBox chkEnableUser;
		private JCheckBox chkSetPassword;
		private AsciiPasswordField newPassword;
		private AsciiPasswordField newPassword1;
		private boolean isEnable;
		private String passwd;
		private JButton btnApply;
		
		public JCheckBox getChkEnableUser() {
			return chkEnableUser;
		}
		public void setChkEnableUser(JCheckBox chkEnableUser) {
			this.chkEnableUser = chkEnableUser;
		}
		public JCheckBox getChkSetPassword() {
			return chkSetPassword;
		}
		public void setChkSetPassword(JCheckBox chkSetPassword) {
			this.chkSetPassword = chkSetPassword;
		}
		public AsciiPasswordField getNewPassword() {
			return newPassword;
		}
		public void setNewPassword(AsciiPasswordField newPassword) {
			this.newPassword = newPassword;
		}
		public AsciiPasswordField getNewPassword1() {
			return newPassword1;
		}
		public void setNewPassword1(AsciiPasswordField newPassword1) {
			this.newPassword1 = newPassword1;
		}
		public boolean isEnable() {
			return isEnable;
		}
		public void setEnable(boolean isEnable) {
			this.isEnable = isEnable;
		}
		public String getPasswd() {
			return passwd;
		}
		public void setPasswd(String passwd) {
			this.passwd = passwd;
		}
		public JButton getBtnApply() {
			return btnApply;
		}
		public void setBtnApply(JButton btnApply) {
			this.btnApply = btnApply;
		}
	}

	/**
	 * Only the Apply buttons are toggled, since updateMpnlCmpState manages the other widgets;
	 * always returns true.
	 */
	@Override
	public boolean functionDisable() {
		userComponentTbl.get(lscUserName).getBtnApply().setEnabled(false);
		userComponentTbl.get(appUserName).getBtnApply().setEnabled(false);
		userComponentTbl.get(browserUserName).getBtnApply().setEnabled(false);
		userComponentTbl.get(tdUserName).getBtnApply().setEnabled(false);
		return true;
	}

	/**
	 * Counterpart of functionDisable, called once readUserProfile has a TcpLogo8DataTransfer;
	 * always returns true.
	 */
	@Override
	public boolean functionEnable() {
		userComponentTbl.get(lscUserName).getBtnApply().setEnabled(true);
		userComponentTbl.get(appUserName).getBtnApply().setEnabled(true);
		userComponentTbl.get(browserUserName).getBtnApply().setEnabled(true);
		userComponentTbl.get(tdUserName).getBtnApply().setEnabled(true);
		return true;
	}

}
