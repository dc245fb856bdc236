/*
 * Edits the remote access profile of a TDE device: a checkbox for password protection, two
 * password fields with a strength indicator, and an Apply button, all held by UserComponents.
 * loadFieldContents opens the data transfer from the base class, reads the profile through
 * TDEDataTransferWrapper and closes the port; storeFieldContents writes the profile the same way
 * and then reloads it. Apply runs checkChanged, checkFieldContents and storeFieldContents in that
 * order and hides the warning panel only when storeFailed stays false. fDT is opened and closed
 * within each load or store.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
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

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * User profile setting panel for LOGO TDE remote user profile setting.
 */
public class TDEAccessControlSettingPanel extends AbstractOnlineSettingPanel
{

    private static final long serialVersionUID = 1L;

    /**
     * User information.
     */
    private UserComponents userComponent;

    /**
     * Whether the last store of the user profile failed in transmission.
     */
    private boolean storeFailed;

    /**
     * Construct user Panel.
     * 
     * @param cType
     *            the connection type.
     * @param ip
     *            the ip address.
     * @param msk
     *            the subnet mask.
     */
    public TDEAccessControlSettingPanel(String cType, String ip, String msk)
    {
        // Connection type, IP and mask go to the base class, which uses them to open the transfer
        // in getDataTransfer.
        super(cType, ip, msk, DeviceType.TDE);
        initComponents();
    }

    /**
     * Initialize panel.
     */
    private void initComponents()
    {
        this.setLayout(new BorderLayout(0, 0));

        LogoSettingTitlePanelWithoutSouthGap userPanel = new LogoSettingTitlePanelWithoutSouthGap(
                Language.getString("panel.userpassword.remoteaccess.tde", "LSC access"), true);//$NON-NLS-1$//$NON-NLS-2$
        VerticalRasterPanel userContentPanel = new VerticalRasterPanel();
        userComponent = new UserComponents();

        // The enable checkbox is labelled but disabled, so the user cannot change it here; only
        // the password checkbox is editable.
        userComponent.getChkEnableUser().setText(Language.getString("panel.userpassword.allowremoteaccess.tde", "Allow LSC access"));
        userComponent.getChkEnableUser().setEnabled(false);

        userComponent.getChkSetPassword().setText(Language.getString("panel.userpassword.enableremoteaccess.tde",
                "Enable password protection for LSC access"));
        userComponent.getChkSetPassword().setEnabled(true);

        userContentPanel.add(userComponent.getChkEnableUser());
        userContentPanel.add(userComponent.getChkSetPassword());
        userContentPanel.addVerticalRasterGap();
        userContentPanel.add(createPasswordPanel());

        // The Apply button sits under the password fields and is how this panel sends the profile
        // to the device.
        userContentPanel.add(createApplyButtonPanel());

        userPanel.getContentPane().add(userContentPanel);

        this.add(userPanel);
    }

    /**
     * Load field contents.
     * 
     * @exception ProgramException
     *                program error.
     */
    public void loadFieldContents() throws ProgramException
    {
        try
        {
            fDT = getDataTransfer();
            if (fDT != null)
            {
                TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDT);
                // Clearing the password before setting the profile keeps a previously typed
                // password from showing after a reload.
                userComponent.setPasswd(null);
                userComponent.setUserProfile(wrapper.getRemoteUserProfile());
            }
            // Runs even when no transfer was obtained, so the Apply button is enabled after every
            // load that does not throw.
            functionEnable();
        }
        catch (ExceptionAlreadyHandledException e)
        {
            // Both handled and transmission exceptions become a bare ProgramException; the finally
            // block still closes the port whenever fDT is set.
            throw new ProgramException();
        }
        catch (TransmissionFailedException e)
        {
            throw new ProgramException();
        }
        finally
        {
            if (fDT != null)
            {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    /**
     * Check field contents.
     * 
     * @return correct or not.
     */
    public boolean checkFieldContents()
    {
        // Password fields are checked only when password protection is selected. Both entries are
        // trimmed, so "abc " and "abc" match; an empty new password or a mismatch shows an error
        // and returns false.
        if (userComponent.getChkSetPassword().isSelected()
                && userComponent.getChkSetPassword().isSelected())
        {

            String newPwd = userComponent.getNewPassword().getText().trim();
            String comfPwd = userComponent.getNewPassword1().getText().trim();

            if (Util.isEmptyString(newPwd))
            {
                LogoError error = new LogoError(null, null, Language.getString(
                        "panel.userprofile.emptyPasswordWarning", "Empty password is not allowed."),
                        2);
                error.display();

                return false;
            }
            else if (!newPwd.equals(comfPwd))
            {
                LogoError error = new LogoError(
                        null,
                        null,
                        Language.getString("warning.userprofile.lsc_pswd",
                                "The two new passwords of user lsc don't match.Please retype new password"),
                        2);
                error.display();

                return false;
            }

        }
        return true;
    }

    /**
     * Store field contents.
     */
    public void storeFieldContents()
    {
        // Reset before each attempt so Apply sees only the result of this store.
        storeFailed = false;
        try
        {
            fDT = getDataTransfer();
            if (fDT != null)
            {
                TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDT);
                // store user profile information.
                wrapper.setRemoteUserProfile(userComponent.getUserProfile(true));
                // The port is closed and fDT cleared before reloading because loadFieldContents
                // opens and closes its own transfer in fDT.
                fDT.closePort();
                fDT = null;
                loadFieldContents();
            }
        }
        catch (TransmissionFailedException e)
        {
            // Only a transmission failure marks the store as failed and shows an error; the other
            // exceptions are only printed, so Apply still hides the warning panel after them.
            storeFailed = true;
            e.printStackTrace();
            new LogoError(null, "error.com.transmissionFailed", "Transmission failed.", 0).display();
        }
        catch (ExceptionAlreadyHandledException e)
        {
            e.printStackTrace();
        }
        catch (ProgramException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes the port when an exception left the transfer open.
            if (fDT != null)
            {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    // get list title
    public String getTitle()
    {
        // The title is fetched without the tilde marker and also serves as toString, so any list
        // showing this panel shows this text.
        return Language.getStringNoTilde("panel.userprofile.title", "Access control settings");
    }

    public String toString()
    {
        return getTitle();
    }

    /**
     * used in settings protecting function to disable the data setting.
     * 
     * @return whether function implementation is supported or not.
     */
    public boolean functionDisable()
    {
        // Only the Apply button is switched off; the fields stay editable.
        userComponent.getBtnApply().setEnabled(false);
        return true;
    }

    /**
     * used in settings protecting function to enable the data setting.
     * 
     * @return whether function implementation is supported or not.
     */
    public boolean functionEnable()
    {
        userComponent.getBtnApply().setEnabled(true);
        return true;
    }

    /**
     * @return String, which is the key of context help mapping file.
     */
    public String getHelpIdString()
    {
        return "DE.allevel.ad.logo.dialog.TDEOnlineSetting";//$NON-NLS-1$
    }

    /**
     * Creates setting password panel.
     * 
     * @return the component of setting password panel.
     */
    private RasterGroupPanel createPasswordPanel()
    {
        // The group is 17 rasters wide and 4.5 rasters high. Labels in the right-aligned column
        // line up with the inputs row by row, so labels and fields must be added in the same
        // order.
        RasterGroupPanel fPasswordPanel = new RasterGroupPanel("dialog.changePassword.title",
                "Input New Password:");
        fPasswordPanel.setPreferredSize(new Dimension(17 * RasterConstants.RASTER_SIZE,
                4 * RasterConstants.RASTER_SIZE + RasterConstants.RASTER_SIZE / 2));

        HorizontalRasterPanel content = new HorizontalRasterPanel();
        VerticalRightRasterPanel labelsPanel = new VerticalRightRasterPanel();
        VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
        JLabel fNewPasswordLabel = new JLabel(Language.getString("dialog.changePassword.newPassword",
                "New Password:"));
        JLabel fNewPasswordLabel1 = new JLabel(Language.getString("dialog.changePassword.confirmPassword",
                "Confirm New Password:"));
        JLabel fNewPasswordStengthLabel = new JLabel(Language.getString("dialog.changePassword.passwordStrength",
                "Password Strength:"));
        // The fields come from userComponent, so what is typed here is what checkFieldContents and
        // getUserProfile read.
        AsciiPasswordField fNewPassword = userComponent.getNewPassword();
        fNewPassword.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JTEXT_FIELD_HEIGHT));
        fNewPassword.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));

        AsciiPasswordField fNewPassword1 = userComponent.getNewPassword1();
        fNewPassword1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JTEXT_FIELD_HEIGHT));
        fNewPassword1.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));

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

    /**
     * Create apply button panel.
     * 
     * @return apply button panel.
     */
    private HorizontalRasterPanel createApplyButtonPanel()
    {
        HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
        // Fourteen raster gaps push the button toward the right edge; its width is 3 rasters plus
        // one pixel.
        btnPanel.addHorizontalRasterGaps(14);

        JButton btnApply = userComponent.getBtnApply();
        btnApply.setText(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
        btnApply.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3 + 1, RasterConstants.BUTTON_HEIGHT));

        btnApply.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Stores only when something changed and the passwords pass the checks; the
                // warning panel stays visible if the transmission failed.
                if (checkChanged() && checkFieldContents())
                {
                    storeFieldContents();
                    if (!storeFailed)
                    {
                        userComponent.getWarningPanel().setVisible(false);
                    }
                }
            }
        });
        btnPanel.add(btnApply);
        return btnPanel;
    }

}
