/*
 * Edits device-side settings held in a PropertiesIfc model: the program name, the program
 * password, the start screen choice and the analog outputs in STOP mode, the last through an
 * AnalogOutputPropertyPanel that shares the same model. The constructor builds all widgets before
 * it reads the hardware from the drawing. The usual cycle is loadFieldContents to copy model
 * values into the widgets, then checkFieldContents and checkChanged, then storeFieldContents to
 * write them back. setLabels and hasElements ask the hardware about four feature keys, to hide
 * unsupported groups or to tell whether anything is left to show.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolTip;

/**
 * Loading and storing logo-properties with device-communication
 */

public class PCLogoPropertyPanel extends DataInputPanel {

	/**
	 * The model is read by loadFieldContents and checkChanged, written by storeFieldContents, and
	 * also handed to the nested analog output panel.
	 */
	private PropertiesIfc       fModel;
	private JLabel              fProgramNameLabel;
	private LengthRestrictedJTextField fProgramName;
	private JPanel              fInputPanel;
	private JLabel              fNewPasswordLabel,fOldPasswordLabel,fNewPasswordLabel1;
	private PasswordField       fNewPassword,fNewPassword1,fOldPassword;
	private JRadioButton        fStartScreenClockButton,fStartScreenIOButton;
	private AnalogOutputPropertyPanel fAnalogOutputPropertyPanel;
	/**
	 * Assigned only after initialize has run, and read only by setLabels and hasElements.
	 */
	private Hardware            fHardware;
	private BorderJPanel        fPasswordPanel,fStartScreenPanel,fAQInStopPanel;
	 
/**
* The constructor stores the model, builds the panel and takes the hardware from the wiring diagram of <CODE>logoDrawing</CODE>.
*/
	public PCLogoPropertyPanel(PropertiesIfc p, LogoDrawing logoDrawing) {
		fModel=p;
		initialize();
		// Nothing in initialize uses the hardware, so taking it after the widgets are built is
		// enough for the two methods that need it.
		fHardware=logoDrawing.getWiringDiagram().getHardware();
	}	
	
/**
* This method returns the localized title <CODE>PC<-->device</CODE>
*/
	public String getTitle() {
		  return Language.getString("dialog.pcLogoPropertyPanel.title", "PC<-->device");
	}	

/**
* The method sets the layout and the programname panel and the input panel
*/ 
	private void initialize() {
		setLayout(new BorderLayout());
		add(getProgramNamePanel(),BorderLayout.NORTH);
		add(getInputPanel(),BorderLayout.CENTER);
	}
	
	
/**
* This method creates the layout for the programname panel
*/ 
	private	Component getProgramNamePanel() {
		// This is a read-only text field shown as a centered blue hint banner; its background
		// comes from a fresh JToolTip so it takes the tooltip colour of the current look and feel.
		JTextField fNameDescriptionLabel = new JTextField();
		fNameDescriptionLabel.setEditable(false);
		fNameDescriptionLabel.setText(Language.getString("dialog.pcLogoPropertyPanel.hint", "Fieldcontent is available on device:"));
		fNameDescriptionLabel.setForeground(Color.BLUE); 
		fNameDescriptionLabel.setBackground(new JToolTip().getBackground());
		fNameDescriptionLabel.setHorizontalAlignment(JTextField.CENTER);
		return fNameDescriptionLabel;
	}	


/**
* This method creates the input panel with the textfields for entering the password and the program name.
* For changing the analog output properties it uses another method from <CODE>AnalogOutputPropertyPanel</CODE>
*/ 
	private JPanel getInputPanel() {
		// The panel is built on the first call only; later calls return the same instance, so the
		// widget fields are assigned once.
		if (fInputPanel == null) {
			try {
				fInputPanel = new JPanel();
				fInputPanel.setName("InputPanel");
				fInputPanel.setLayout(new GridBagLayout());
				// This counts GridBag rows: 0 holds the program name, 1 the password group, 2 the
				// start screen group and 3 the STOP-mode group.
				int line=0;
				fProgramNameLabel = new JLabel(Language.getString("dialog.properties.generalTab.programName", "Programname:"));
				fProgramName= new LengthRestrictedJTextField();
				fProgramName.setInitialValue("");
				// The name is limited to 16 characters under the ASCII mask.
				fProgramName.setMaxLength(16);
				fProgramName.setMask(LengthRestrictedJTextField.ASCII);
				GridBagConstraints gbc ;
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = line;
				gbc.weightx = 0.0;
				gbc.weighty = 0.0;
				gbc.anchor = GridBagConstraints.WEST;
				gbc.fill   = GridBagConstraints.HORIZONTAL;
				gbc.insets =  new Insets(20,15, 5, 5);
				fInputPanel.add(fProgramNameLabel, gbc);			
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = line;
				// ipadx adds 80 pixels to the field's minimum width, and weightx 1.0 gives all
				// spare horizontal space to column 1.
				gbc.ipadx = 80;
				gbc.weightx = 1.0;
				gbc.weighty = 0.0;
				gbc.anchor = GridBagConstraints.WEST;
				gbc.fill   = GridBagConstraints.HORIZONTAL;
				gbc.insets =  new Insets(20, 5, 5, 5);
				fInputPanel.add(fProgramName, gbc);

				line++;	
				fOldPasswordLabel = new JLabel(Language.getString("dialog.changePassword.oldPassword", "Old Password:"));
				fNewPasswordLabel = new JLabel(Language.getString("dialog.changePassword.newPassword", "New Password:"));
				fNewPasswordLabel1 = new JLabel(Language.getString("dialog.changePassword.newPassword1", "New Password:"));
				fOldPassword = new PasswordField();
				fNewPassword = new PasswordField();
				// Only the two new-password fields get a limit of 10 characters; the old-password
				// field gets no limit here.
				fNewPassword.setMaxLength(10);
				fNewPassword.setToolTipText(Language.getString("dialog.changePassword.tooltip","A...Z allowed."));			
				fNewPassword1 = new PasswordField();
				fNewPassword1.setMaxLength(10);
				fNewPassword1.setToolTipText(Language.getString("dialog.changePassword.tooltip","A...Z allowed."));			
				fPasswordPanel= new BorderJPanel(new GridLayout(3,2));
				fPasswordPanel.setTitle(Language.getString("dialog.pcLogoPropertyPanel.prgPassword", "Program password")); 
				fPasswordPanel.add(fOldPasswordLabel);
				fPasswordPanel.add(fOldPassword);
				fPasswordPanel.add(fNewPasswordLabel);
				fPasswordPanel.add(fNewPassword);
				fPasswordPanel.add(fNewPasswordLabel1);
				fPasswordPanel.add(fNewPassword1);
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = line;
				// Spanning both columns lets the group sit under the label and the field of row 0.
				gbc.gridwidth = 2;
				gbc.fill   = GridBagConstraints.HORIZONTAL;
				gbc.insets =  new Insets(5, 5, 5, 5);
				fInputPanel.add(fPasswordPanel, gbc);
				line++;	
				fStartScreenClockButton = new JRadioButton(Language.getString("dialog.pcLogoPropertyPanel.startScreen.clock", ""));
				fStartScreenIOButton = new JRadioButton(Language.getString("dialog.pcLogoPropertyPanel.startScreen.io", "In-/Output"));
				fStartScreenPanel= new BorderJPanel(new GridLayout(2,1));
				fStartScreenPanel.setTitle(Language.getString("dialog.pcLogoPropertyPanel.startScreen.label", "Start screen"));
				fStartScreenPanel.add(fStartScreenClockButton);
				fStartScreenPanel.add(fStartScreenIOButton);
				// The group makes the two buttons exclusive; neither is selected until
				// loadFieldContents picks one.
				ButtonGroup b= new ButtonGroup();
				b.add(fStartScreenClockButton);
				b.add(fStartScreenIOButton);
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = line;
				gbc.gridwidth = 2;
				gbc.fill   = GridBagConstraints.HORIZONTAL;
				gbc.insets =  new Insets(5, 5, 5, 5);
				fInputPanel.add(fStartScreenPanel, gbc);
				line++;	
				fAQInStopPanel= new BorderJPanel(new BorderLayout());
				fAQInStopPanel.setTitle(Language.getString("dialog.pcLogoPropertyPanel.aqStopModeLabel", "AQ in STOP mode")); 
				fAnalogOutputPropertyPanel=new AnalogOutputPropertyPanel(fModel);
				fAQInStopPanel.add(fAnalogOutputPropertyPanel);
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = line;
				gbc.gridwidth = 2;
				gbc.fill   = GridBagConstraints.HORIZONTAL;
				// The larger bottom inset of 25 leaves space under the last row.
				gbc.insets =  new Insets(5, 5, 25, 5);
				fInputPanel.add(fAQInStopPanel, gbc);
			} 
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return fInputPanel;
	}


/**
* This method returns true if the field contents have changed.
*/ 
	public boolean checkChanged(){
		// The OR stops at the first difference. The password test compares the model password with
		// the first new-password field.
		return !fModel.getProgramName().equals(fProgramName.getText()) ||
		       !fModel.getPassword().equals(fNewPassword.getText()) ||
		       fModel.isStartScreenIO()!=fStartScreenIOButton.isSelected() ||
		       fAnalogOutputPropertyPanel.checkChanged();
	}


/**
* This method checks the field contents. And if one of the contents is not as expected it returns false.
* It also verifies the analog output values.
*/ 
	public boolean checkFieldContents(){
		// The password is checked first; if it fails, the analog output values are not checked, so
		// at most the password error dialog appears.
		return checkPassword() && fAnalogOutputPropertyPanel.checkFieldContents();
	}


/**
* This method checks that the password which is given with the change is correct
*/ 
	private boolean checkPassword() {
		// The check runs only when one of the three fields differs from the initial value set in
		// loadFieldContents. Example: with model password "ABC", old "ABC", new "XY" and repeat
		// "XY", the result is true; with repeat "XZ", an error is shown and false is returned.
		if(fOldPassword.checkChanged() ||  fNewPassword.checkChanged() || fNewPassword1.checkChanged()) {
			// When the model password is empty, the old field is disabled and stays "", which
			// equals the model value, so this test passes.
			if(fOldPassword.getText().equals(fModel.getPassword())) {
				if(fNewPassword.getText().equals(fNewPassword1.getText())) {
					return true;
				}
				else {
					new LogoError(this, "dialog.password.wrongNewPassword", "New Passwords are different").display();					
					return false;
				}
			} else {
					new LogoError(this, "dialog.password.wrongOldPassword", "Old Password is wrong").display();					
				return false;
			}			
		}
		return true;
	}


/**
* This method displays the data from the logo model in the textfields by calling the method <CODE>setInitialValue()</CODE>.
*/ 
	public void loadFieldContents() throws ProgramException {	 
		fProgramName.setText(fModel.getProgramName());
		fOldPassword.setInitialValue("");
		fNewPassword.setInitialValue("");
		fNewPassword1.setInitialValue("");
		// An empty model password disables the old-password field and its label, since there is
		// nothing to confirm.
		boolean visible=(fModel.getPassword().length()>0);
		fOldPassword.setEnabled(visible);
		fOldPasswordLabel.setEnabled(visible);
		// Selecting one button clears the other through the ButtonGroup.
		if (fModel.isStartScreenIO())				
		    fStartScreenIOButton.setSelected(true);
		else
		    fStartScreenClockButton.setSelected(true);
		// The nested panel loads its own fields from the same model.
		fAnalogOutputPropertyPanel.loadFieldContents();
	}


/**
* This method stores the text which was entered in the textfields in the logo model
*/ 
	public void storeFieldContents() {
		fModel.setProgramName(fProgramName.getText());
		// The password is written when the old field or the first new field was edited. Example:
		// if only the old field was typed and it matched the model, the empty new field is stored
		// as the password.
		if(fOldPassword.checkChanged() || fNewPassword.checkChanged()){
		  	fModel.setPassword(fNewPassword.getText());
		}
		// If neither button is selected, false is stored, the same as the clock choice.
		fModel.setStartScreenIO(fStartScreenIOButton.isSelected());
		fAnalogOutputPropertyPanel.storeFieldContents();
    }

    
/**
* This method hides the elements of the input panel which the hardware does not support.
*/ 
	public void setLabels() {
		// Groups are only ever hidden here, never shown again, so a group hidden once stays hidden
		// on this instance.
		boolean pName=fHardware.supports("prgName");
		boolean password=fHardware.supports("password");
		boolean aqInStop=fHardware.supports("aqStop");
		boolean startScreen=fHardware.supports("startScreen");
		if(pName==false) {
		  	fProgramName.setVisible(false);
		  	fProgramNameLabel.setVisible(false);
		}
		if(password==false) {
		  	fPasswordPanel.setVisible(false);
		}
		if(startScreen==false) {
		  	fStartScreenPanel.setVisible(false);
		}
		if(aqInStop==false) {
		  	fAQInStopPanel.setVisible(false);
		}
	}


/**
* This method returns true if the specific panel contains elements
*/
	public boolean hasElements() {
		// The same four keys as setLabels are used; the result is true when at least one group is
		// supported.
		boolean pName=fHardware.supports("prgName");
		boolean password=fHardware.supports("password");
		boolean aqInStop=fHardware.supports("aqStop");
		boolean startScreen=fHardware.supports("startScreen");
		return pName||password||aqInStop||startScreen;
	}

}
