/*
 * Settings panel for the program password, with old, new and confirmation password fields. It
 * enables these fields from the hardware capabilities and the current model password, and writes
 * the new password back to the PropertiesIfc model. checkFieldContents verifies the old password
 * and the confirmation; storeFieldContents does no checking of its own. When the hardware lacks
 * complex password support, comparisons ignore case and the stored password is upper-cased.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.dialog.comp.PasswordFieldWithRestriction;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class ProtectionPanel extends DataInputPanel
{

    /**
     * Source and target of the password, through getPassword and setPassword.
     */
    private PropertiesIfc fModel;

    private PasswordFieldWithRestriction fOldPassword;
    private PasswordFieldWithRestriction fNewPassword;
    private PasswordFieldWithRestriction fNewPassword1;
    private LogoSettingTitlePanel fPasswordPanel;
    private JLabel fOldPasswordLabel;

    /**
     * Capabilities are queried by name: "password" decides whether the panel is usable, and
     * "supportComplexPwd" decides case handling and tooltips.
     */
    private Hardware fHardware;

    /**
     * ProtectionPanel constructor:
     */
    public ProtectionPanel( PropertiesIfc aPropModel, Hardware aHardware )
    {
        super();
        fModel = aPropModel;
        fHardware = aHardware;

        initComponents();
    }


    private void initComponents()
    {
        setLayout( new BorderLayout( 0, 0 ) );

        initPasswordPanel();

        add( fPasswordPanel );
    }

    /**
     */
    private void initPasswordPanel()
    {
        //
        // first create components to remember  
        //
        fOldPasswordLabel = new JLabel( Language.getString("dialog.changePassword.oldPassword", "Old Password:") );
        JLabel newPasswordLabel = new JLabel( Language.getString("dialog.changePassword.newPassword", "New Password:") );
        JLabel newPasswordLabel1 = new JLabel( Language.getString("dialog.changePassword.newPassword1", "New Password:") );
        fOldPassword = new PasswordFieldWithRestriction( 10 );
        fNewPassword = new PasswordFieldWithRestriction( 10 );

        // The tooltip on the new password fields appears only when passwords are not case
        // sensitive.
        if(!fHardware.supports("supportComplexPwd"))
        {
            fNewPassword.setToolTipText(Language.getString("dialog.changePassword.tooltip", "A...Z allowed."));
        }

        fNewPassword1 = new PasswordFieldWithRestriction( 10 );
        if(!fHardware.supports("supportComplexPwd"))
        {
            fNewPassword1.setToolTipText(Language.getString("dialog.changePassword.tooltip", "A...Z allowed."));
        }

        //
        // now create/initialize parts
        //
        fPasswordPanel =
            new LogoSettingTitlePanel( "dialog.pcLogoPropertyPanel.prgPassword", "Program password", true );

        HorizontalRasterPanel content = new HorizontalRasterPanel();

        content.addHorizontalRasterGaps(1);
        VerticalRightRasterPanel tmp = new VerticalRightRasterPanel();

        // Labels and fields are added in the same order into parallel vertical panels, so each
        // label lines up with its field.
        tmp.add( fOldPasswordLabel );
        tmp.add( newPasswordLabel );
        tmp.add( newPasswordLabel1 );
        content.add( tmp );

        VerticalRasterPanel inputs = new VerticalRasterPanel();

        inputs.add( fOldPassword );
        inputs.add( fNewPassword );
        inputs.add( fNewPassword1 );
        content.add( inputs );

        fPasswordPanel.getContentPane().add( content );
    }

    // -----------------------------------------------------------
    // interface DataInputPanel
    // -----------------------------------------------------------
    /**
     * @see DataInputPanel#loadFieldContents()
     */
    public void loadFieldContents() throws ProgramException
    {
        // Without password support the whole panel is disabled and the individual fields keep
        // their state.
        if ( !fHardware.supports( "password" ) )
        {
            fPasswordPanel.setEnabled( false );
            return;
        }

        // The old password field is usable only when the model already holds a non-empty password
        // to verify against.
        boolean enablePassword = fModel.getPassword().length() > 0;

        fOldPassword.setEnabled( enablePassword );
        fOldPasswordLabel.setEnabled( enablePassword );
    }

    /**
     * @see DataInputPanel#storeFieldContents()
     */
    public void storeFieldContents()
    {
        // Only the old and new fields are checked for changes, not the confirmation field, and the
        // stored value always comes from the new field. Without complex password support the text
        // is upper-cased, so a typed "abc" is stored as "ABC".
        if ( fOldPassword.checkChanged() ||
             fNewPassword.checkChanged() )
        {
            if(fHardware.supports("supportComplexPwd"))
                fModel.setPassword( fNewPassword.getText() );
            else
                fModel.setPassword( fNewPassword.getText().toUpperCase() );
        }
    }

    /**
     * @see DataInputPanel#checkChanged()
     */
    public boolean checkChanged()
    {
        // Case-sensitive comparison of the raw model password with the new field, without the
        // upper-casing used when checking and storing.
        return ( !fModel.getPassword().equals( fNewPassword.getText() ) );
    }

    /**
     * @see DataInputPanel#checkFieldContents()
     */
    public boolean checkFieldContents()
    {
        // When no field has been touched, nothing needs validating and the input is accepted.
        if ( !fOldPassword.checkChanged() &&
             !fNewPassword.checkChanged() &&
             !fNewPassword1.checkChanged() )
        {
            return true;
        }

        String oldpwd = fOldPassword.getText();
        String newpwd = fNewPassword.getText();
        String newpwd1 = fNewPassword1.getText();
        String modelPwd = fModel.getPassword();

        if(!fHardware.supports("supportComplexPwd"))
        {
            //
            // without complex password support passwords are not case sensitive
            //   => change text to Uppercase 
            //
            oldpwd = oldpwd.toUpperCase();
            newpwd = newpwd.toUpperCase();
            newpwd1 = newpwd1.toUpperCase();
            modelPwd = modelPwd.toUpperCase();
        }

        // Example without complex support: model password "ABC" and old entry "abc" both become
        // "ABC" and match; new entries "xy" and "XY" then both become "XY", and the input is
        // accepted.
        if ( oldpwd.equals( modelPwd ) )
        {
            if ( newpwd.equals( newpwd1 ) )
            {
                return true;
            }
            // The panel shows the error message itself before returning false.
            new LogoError( this, "dialog.password.wrongNewPassword", "New Passwords are different" ).display();
            return false;
        }
        new LogoError( this, "dialog.password.wrongOldPassword", "Old Password is wrong" ).display();
        return false;
    }

    /**
     * @see DataInputPanel#getTitle()
     */
    public String getTitle()
    {
        // The title comes from the offline protection key and is also returned by toString.
        return Language.getStringNoTilde( "dialog.logoSetting.offline.protection" , "Program password");
    }

    /**
     * @see java.lang.Object#toString() 
     */
    public String toString()
    {
        return getTitle();
    }
}
