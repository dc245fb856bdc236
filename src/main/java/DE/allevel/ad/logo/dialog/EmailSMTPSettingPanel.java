/*
 * Swing panel for editing SMTP settings: server, connection security, an optional CA certificate
 * row, port, login name and password, plus Apply and Verify buttons. Key, action and item
 * listeners filter what is typed and call enableSMTPBtn(true), so any edit enables Apply and
 * disables Verify until the owning EmailSettingDialog takes the applied values. loadData fills the
 * fields and keeps the stored certificate-verify flag in originalCertificateCheck, while the check
 * box tracks finalCertificateCheck. isNeedPutCert compares the two flags with the chosen security
 * and path to decide whether a certificate file must be checked and supplied through getCert.
 * checkSMTPFieldContents gates both Apply and the test email dialog, and on certificate paths
 * compares the date read through DataTransfer with the PC date, offering to write the PC time.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.email.EmailSMTPSettings;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class EmailSMTPSettingPanel extends LogoSettingTitlePanel {
    private static final long serialVersionUID = 4132826620727199609L;
    /**
     * These three localized strings are both the combo box entries and the values the item
     * listener compares against, so a selection is matched by its displayed text.
     */
    private String strNonEncrypted = Language.getString("dialog.logoSetting.email.Non-encrypted", "TCP (unencrypted)");
    private String strStarttls = Language.getString("dialog.logoSetting.email.starttls", "STARTTLS");
    private String strForceTLS = Language.getString("dialog.logoSetting.email.forceTLS", "TLS");

    private EmailSettingDialog emailDialog = null;
    private TextField jtfServerName = null;
    private JComboBox<String> jtfConnectionSecurity = null;
    /**
     * The array order defines the stored security value: index 0 unencrypted, 1 STARTTLS, 2 TLS.
     * loadData and getSMTPStroeData pass the index straight through, and index 0 is treated as "no
     * encryption" everywhere below.
     */
    private final String securityOptions[] = {strNonEncrypted,strStarttls,strForceTLS};
    private TextField jtfPort = null;
    private TextField jtfLoginName = null;
    private JPasswordField jtfLoginPassword = null;
    private JButton verifySMTPBtn = null;
    private JButton smtpApplyBtn = null;
    private SplittedDlg testEmailDlg;
    private EmailTestPanel testEmailPanel;
    private JButton ivjbChooseDirecory = null;
    private JTextField ivjtfDirectoryName = null;
    private JCheckBox certificateCheckBox = null;
    private JPanel certificatePanel;
    private JLabel certificateLabel;
    /**
     * Certificate-verify flag as loaded by loadData; it is the baseline that isNeedPutCert
     * compares the current state against.
     */
    private boolean originalCertificateCheck;
    /**
     * Current check box state, updated by the check box item listener and reset by loadData.
     */
    private boolean finalCertificateCheck;



    /**
     * The chooser button is created lazily here, before initPanel, and getCertificateInformation
     * later reuses that same instance. setCertificateVisible must run after initPanel, because
     * initPanel creates certificatePanel and certificateLabel.
     */
    public EmailSMTPSettingPanel(EmailSettingDialog emailDialog) {
        super("dialog.logoSetting.email.emailSettings.SMTPSettings", "SMPT Settings", true);//$NON-NLS-1$ $NON-NLS-2$
        getbChooseDirecory().setIcon(ImageScaleUtil.getInstance().getScaleIcon("Open.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
        // Opening the file chooser counts as an edit even if it is then cancelled, so Apply is
        // enabled first and the chosen path (or an empty one) is written afterwards.
        getbChooseDirecory().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                enableSMTPBtn(true);
                choose_action();
            }
        });
        this.emailDialog = emailDialog;
        initPanel();
        // The certificate row starts hidden; it is shown later by a security selection in the
        // combo box or by loadData.
        setCertificateVisible(false);
    }

    /**
     * Builds two parallel columns, labels on the left and inputs on the right, whose rows line up
     * only by insertion order. Adding, removing or reordering a row in one column must be mirrored
     * in the other.
     */
    private void initPanel() {
        VerticalRasterPanel vPanel = new VerticalRasterPanel();
        // Group Panel
        RasterGroupPanel rasterGroupPanel = new RasterGroupPanel("SMTP ");//$NON-NLS-1$
        HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();

        // Label Panel
        VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
        // server name label
        labelsPanel.add(new RasterJLabel(
                Language.getString("dialog.logoSetting.email.emailSettings.serverName", "Server name") + ":"));//$NON-NLS-1$
        // connection security label
        labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.email.emailSettings.connectionSecurity", "Connection security:")));//$NON-NLS-1$$NON-NLS-2$
        // CA certificate label
        certificateLabel = new RasterJLabel(Language.getString("dialog.logoSetting.email.emailSettings.caCertificate", "CA certificate:"));
        // The label is kept in a field so setCertificateVisible can hide it together with the
        // certificate row.
        labelsPanel.add(certificateLabel);
        // port label
        labelsPanel.add(new RasterJLabel(
                Language.getString("dialog.logoSetting.email.emailSettings.port", "Port") + ":"));//$NON-NLS-1$
        // login name label
        labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.email.emailSettings.loginName",
                "Login Name") + ":"));//$NON-NLS-1$
        // login password label
        labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.email.emailSettings.loginPassword",
                "Login password") + ":"));//$NON-NLS-1$
        // These two blank labels pair with the blank label and the Verify button at the end of the
        // inputs column.
        labelsPanel.add(new RasterJLabel(" "));
        labelsPanel.add(new RasterJLabel(" "));
        // Input Panel
        VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
        // Server name input
        jtfServerName = new TextField(30);
        jtfServerName.addKeyListener(new InputKeyAdapter());
        inputsPanel.add(jtfServerName);
        // Connection security Input
        jtfConnectionSecurity = new JComboBox<String>(securityOptions);
        // STARTTLS is preselected before any listener is attached, so this selection fires no
        // event and does not change the certificate row or the buttons.
        jtfConnectionSecurity.setSelectedIndex(1);
        // Any selection, including reselecting the same entry, marks the settings as changed.
        jtfConnectionSecurity.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e){
                enableSMTPBtn(true);
            }
        });
        // Selecting a new item also fires a DESELECTED event for the previous item; only SELECTED
        // is handled. STARTTLS or TLS shows the certificate row, and the unencrypted option hides
        // it.
        jtfConnectionSecurity.addItemListener((event) -> {
            int stateChange = event.getStateChange();
            if(stateChange == ItemEvent.SELECTED) {
                String item = String.valueOf(event.getItem());
                if(item.equals(strStarttls) || item.equals(strForceTLS)) {
                    setCertificateVisible(true);
                } else {
                    setCertificateVisible(false);
                }
            }
        });
        inputsPanel.add(jtfConnectionSecurity);
        // CA certificate To verify Server
        certificatePanel = getCertificateInformation();
        inputsPanel.add(certificatePanel);
        // port Input
        jtfPort = new TextField(5);
        jtfPort.addKeyListener(new KeyAdapter() {

            String oldText;

            public void keypressed() {
                oldText = jtfPort.getText();
            }

            // Only digits and backspace pass, and each accepted key marks the settings as changed;
            // all other typed characters are dropped before they reach the field.
            @Override
            public void keyTyped(final KeyEvent e) {
                // user only can input number
                int keyChar = e.getKeyChar();
                if((keyChar == KeyEvent.VK_BACK_SPACE) || (keyChar >= '0' && keyChar <= '9')) {
                    enableSMTPBtn(true);
                } else {
                    e.consume();  // ignore event
                }
            }

            @Override
            public void keyReleased(final KeyEvent e) {
                // Pasted or otherwise entered text is reduced to digits and dots, then capped at
                // 65535, the largest TCP port. For example, typing 70000 leaves 65535 in the
                // field.
                String str = jtfPort.getText().replaceAll("[^\\d.]", "");//$NON-NLS-1$
                if(!str.isEmpty()){
                    str = Integer.parseInt(str) > 65535 ? "65535" : str;//$NON-NLS-1$
                }
                if (!str.equals(oldText)){
                    jtfPort.setText(str);
                }
            }
        });
        inputsPanel.add(jtfPort);
        // login name input
        jtfLoginName = new TextField(64);
        jtfLoginName.addKeyListener(new InputKeyAdapter());
        inputsPanel.add(jtfLoginName);
        // login password input
        jtfLoginPassword = new JPasswordField();
        jtfLoginPassword.setText("");//$NON-NLS-1$
        jtfLoginPassword.setAutoscrolls(true);
        // The password field gets an explicit width of 11 raster units so it lines up with the
        // TextField inputs, which set a raster length of 11.
        jtfLoginPassword.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
        jtfLoginPassword.addKeyListener(new PasswordInputKeyAdapter());
        inputsPanel.add(jtfLoginPassword);
        verifySMTPBtn = new JButton(Language.getString(
                "dialog.logoSetting.email.emailSettings.verifySMTP", "Verify SMTP Setting"));
        verifySMTPBtn.setPreferredSize(new Dimension(6 * RasterConstants.RASTER_SIZE - 1, RasterConstants.BUTTON_HEIGHT));
        // Verify opens the test email dialog; showTestEmailDlg itself refuses while changes are
        // still unapplied.
        verifySMTPBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                showTestEmailDlg();
            }
        });

        inputsPanel.add(new RasterJLabel(" "));
        inputsPanel.add(verifySMTPBtn);
        HorizontalRasterPanel applyButtonsPanel = new HorizontalRasterPanel();
        applyButtonsPanel.addHorizontalRasterGaps(13);
        smtpApplyBtn = new JButton(Language.getString("dialog.okCancelPanel.apply2", "Apply"));//$NON-NLS-1$ $NON-NLS-2$
        smtpApplyBtn.setPreferredSize(new Dimension(7 * RasterConstants.RASTER_SIZE - 9, RasterConstants.BUTTON_HEIGHT));
        // Apply validates first and submits only when all checks pass.
        smtpApplyBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                smtpApply();
            }
        });
        applyButtonsPanel.add(smtpApplyBtn);

        contentPanel.add(labelsPanel);
        contentPanel.add(inputsPanel);
        contentPanel.addHorizontalRasterGap();
        rasterGroupPanel.add(contentPanel);
        vPanel.add(rasterGroupPanel);
        vPanel.addVerticalRasterGaps(1);
        vPanel.add(applyButtonsPanel);
        add(vPanel);
    }

    /**
     * When the row is shown, the chooser button and path field follow the check box, so a cleared
     * box leaves only the box itself visible. When the row is hidden, the whole panel and its
     * label disappear regardless of the box.
     */
    private void setCertificateVisible(boolean visible) {
        if(visible) {  // if true, then visible
            boolean needCA = getCertificateCheckBox().isSelected();
            getbChooseDirecory().setVisible(needCA);
            gettfDirectoryName().setVisible(needCA);
        }
        certificatePanel.setVisible(visible);
        certificateLabel.setVisible(visible);
    }

    /**
     * One input row: the verify check box, then the chooser button, then the read-only path field.
     */
    private JPanel getCertificateInformation() {
        HorizontalRasterPanel row = new HorizontalRasterPanel();

        row.add(getCertificateCheckBox());
        row.add(getbChooseDirecory());
        row.add(gettfDirectoryName());

        return row;
    }


    /**
     * Created lazily on first use. Its item listener fires only on real state changes, whether
     * from the user or from setSelected in loadData.
     */
    private JCheckBox getCertificateCheckBox() {
        if(certificateCheckBox == null) {
            certificateCheckBox = new JCheckBox();

            certificateCheckBox.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

            // Each toggle marks the settings as changed, records the new state in
            // finalCertificateCheck and shows or hides the path controls to match.
            certificateCheckBox.addItemListener( (itemEvent) -> {
                enableSMTPBtn(true);
                JCheckBox jCheckBox = (JCheckBox) itemEvent.getItem();
                if(jCheckBox.isSelected()) {
                    finalCertificateCheck = true;
                    getbChooseDirecory().setVisible(true);
                    gettfDirectoryName().setVisible(true);
                } else {
                    finalCertificateCheck = false;
                    getbChooseDirecory().setVisible(false);
                    gettfDirectoryName().setVisible(false);
                }
            });
        }
        return certificateCheckBox;
    }

    /**
     * Lazily created so the constructor, setCertificateVisible and getCertificateInformation all
     * work on the same button instance.
     */
    private JButton getbChooseDirecory() {
        if (ivjbChooseDirecory == null) {
            try {
                ivjbChooseDirecory = new JButton();
                ivjbChooseDirecory.setPreferredSize(new Dimension(LayoutUtils.RASTER_2, LayoutUtils.BUTTON_HEIGHT));
                ivjbChooseDirecory.setName("bChooseDirecory");
                ivjbChooseDirecory.setText("...");
            } catch (java.lang.Throwable e) {
            }
        }
        return ivjbChooseDirecory;
    }

    /**
     * The path field is disabled, so its text is only ever set by choose_action, loadData or code
     * in this class.
     */
    private JTextField gettfDirectoryName() {
        if (ivjtfDirectoryName == null) {
            try {
                ivjtfDirectoryName = new JTextField();
                ivjtfDirectoryName.setPreferredSize(new Dimension(LayoutUtils.RASTER_8, LayoutUtils.JTEXT_FIELD_HEIGHT));
                ivjtfDirectoryName.setName("tfDirectoryName");
                ivjtfDirectoryName.setEnabled(false);
            } catch (java.lang.Throwable e) {
            }
        }
        return ivjtfDirectoryName;
    }

    /**
     * true means there are unapplied edits: Apply becomes clickable and Verify is disabled. false
     * reverses both states.
     */
    public void enableSMTPBtn(boolean enable) {
        smtpApplyBtn.setEnabled(enable);
        verifySMTPBtn.setEnabled(!enable);
    }

    /**
     * Selecting index 0 fires the combo listeners, which hide the certificate row and enable
     * Apply. The check box and certificate path are left unchanged.
     */
    public void cleanInputValues(){
        jtfServerName.setText("");
        jtfConnectionSecurity.setSelectedIndex(0);
        jtfPort.setText("");
        jtfLoginName.setText("");
        jtfLoginPassword.setText("");
    }
    private void smtpApply() {
        if(checkSMTPFieldContents()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The dialog receives the panel itself; the wait cursor is shown only for the duration
            // of this call.
            emailDialog.submitSMTPContents(this);
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Fields are filled from the stored settings. setText calls do not fire the key listeners, but
     * the combo box and check box changes do notify their listeners.
     */
    public void loadData(EmailSMTPSettings emailSMTPSettings) throws ExceptionAlreadyHandledException, TransmissionFailedException {
        jtfServerName.setText(emailSMTPSettings.getServerName());
        // The stored value is used directly as the combo index, so it must be 0, 1 or 2 to match
        // securityOptions.
        jtfConnectionSecurity.setSelectedIndex(emailSMTPSettings.getConnectionSerurity());
        jtfPort.setText(emailSMTPSettings.getPort());
        jtfLoginName.setText(emailSMTPSettings.getLoginName());
        jtfLoginPassword.setText(emailSMTPSettings.getPassword());

        // Any encrypted mode (index 1 or 2) shows the certificate row. This is set explicitly
        // because selecting the index that is already selected fires no item event.
        if(emailSMTPSettings.getConnectionSerurity() > 0) {
            setCertificateVisible(true);
        } else {
            setCertificateVisible(false);
        }

        // Any non-zero stored value counts as verification on; for example, 1 gives true and 0
        // gives false.
        originalCertificateCheck = emailSMTPSettings.getCertificateVerify() == 0 ? false : true;
        // finalCertificateCheck is set here because setSelected below fires the item listener only
        // when the box actually changes state.
        finalCertificateCheck = originalCertificateCheck;
        certificateCheckBox.setSelected(originalCertificateCheck);

        // With the path cleared, an unchanged and checked box yields isNeedPutCert false, so no
        // certificate file is demanded just for reloading.
        gettfDirectoryName().setText("");
    }

    public void updateTestEmailResult(int status) {
        // testEmailPanel exists only after showTestEmailDlg has opened the test dialog at least
        // once.
        testEmailPanel.updateResult(status);
    }

    /**
     * Builds a fresh settings object from the current field contents; the password char array is
     * turned into a String.
     */
    public EmailSMTPSettings getSMTPStroeData() {
        EmailSMTPSettings smtp = new EmailSMTPSettings();
        smtp.setServerName(jtfServerName.getText());
        smtp.setConnectionSerurity(jtfConnectionSecurity.getSelectedIndex());
        smtp.setPort(jtfPort.getText());
        smtp.setLoginName(jtfLoginName.getText());
        smtp.setPassword(new String(jtfLoginPassword.getPassword()));

        // Verification is stored as 1 or 0 and forced to 0 for the unencrypted option, whatever
        // the check box says.
        smtp.setCertificateVerify(finalCertificateCheck ? 1 : 0);
        if(jtfConnectionSecurity.getSelectedIndex() == 0)    // unencrypted connection
            smtp.setCertificateVerify(0);
        return smtp;
    }

    /**
     * Shows an error dialog for the first failing check and returns false; true means the settings
     * may be submitted or tested. The server name is always required.
     */
    private boolean checkSMTPFieldContents() {
        if(jtfServerName.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    Language.getString("dialog.logoSetting.email.emailSettings.serverName", "Server name")
                            + " - " + Language.getString("dialog.panel.invalidValue", "Invalid Value"), //$NON-NLS-1$
                    Language.getString("dialog.logoSetting.email.emailSettings.SMTPSettings", "SMTP Settings"), //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // When a certificate must be supplied, only the certificate checks and the date check run
        // here. Port, login name and password are checked only in the else branch.
        if(isNeedPutCert()) {
            String certFilePath = gettfDirectoryName().getText();
            // The path must be non-empty and must exist on disk.
            boolean fileExists = Files.exists(Paths.get(certFilePath));

            if(certFilePath.isEmpty() || (!fileExists)) {
                JOptionPane.showMessageDialog(this,
                        Language.getString("dialog.logoSetting.email.emailSettings.selectCACert", "Please select a CA certificate."),
                        getTitle(),
                        JOptionPane.ERROR_MESSAGE);

                return false;
            }

            // The size limit is checked before the content check.
            if(!isValidFileSize(certFilePath)) {
                JOptionPane.showMessageDialog(this,
                        Language.getString("dialog.logoSetting.email.emailSettings.error.invalidCertFileSize", "CA certificate file size is larger than 4KB, it is invalid."),
                        getTitle(),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // The file content check is done by Util.isValidCertificateFile.
            if(!Util.isValidCertificateFile(certFilePath)) {
                JOptionPane.showMessageDialog(this,
                        Language.getString("dialog.logoSetting.email.emailSettings.error.invalidCertFile", "CA certificate file is invalid."),
                        getTitle(),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // A failure to read or write the date is printed and does not stop validation from
            // returning true.
            try {
                checkBMDate(emailDialog.getDataTransfer());
            } catch (TransmissionFailedException | ExceptionAlreadyHandledException e) {
                e.printStackTrace();
            }
        } else {
            // An empty port, "0" and "00" are rejected; the port key listener already keeps the
            // value at or below 65535.
            if(jtfPort.getText().isEmpty()
                    || jtfPort.getText().equals("0")
                    || jtfPort.getText().equals("00")) {
                JOptionPane.showMessageDialog(this,
                        Language.getString("dialog.logoSetting.email.emailSettings.port", "port")
                                + " - " + Language.getString("dialog.panel.invalidValue", "Invalid Value"), //$NON-NLS-1$
                        Language.getString("dialog.logoSetting.email.emailSettings.SMTPSettings", "SMTP Settings"), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if(jtfLoginName.getText().isEmpty()) {
                JOptionPane.showMessageDialog(this,
                        Language.getString("dialog.logoSetting.email.emailSettings.loginName", "Login name") + " - "
                                + Language.getString("dialog.panel.invalidValue", "Invalid Value"), //$NON-NLS-1$
                        Language.getString("dialog.logoSetting.email.emailSettings.SMTPSettings", "SMTP Settings"), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if(jtfLoginPassword.getPassword() == null || jtfLoginPassword.getPassword().length == 0) {
                JOptionPane.showMessageDialog(this,
                        Language.getString("dialog.logoSetting.email.emailSettings.loginPassword",
                                "Login password") + " - "
                                + Language.getString("dialog.panel.invalidValue", "Invalid Value"), //$NON-NLS-1$
                        Language.getString("dialog.logoSetting.email.emailSettings.SMTPSettings", "SMTP Settings"), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // When verification stays on with an existing certificate (encrypted mode and box
            // checked), the date is still compared so the certificate can be checked against the
            // current date.
            if((jtfConnectionSecurity.getSelectedIndex() > 0) && certificateCheckBox.isSelected()) {
                try {
                    checkBMDate(emailDialog.getDataTransfer());
                } catch (TransmissionFailedException | ExceptionAlreadyHandledException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private String getTitle() {
        return Language.getString("dialog.logoSetting.email.emailSettings.SMTPSettings", "SMTP Settings");
    }

    /**
     * Apply is always disabled here, even when enabling, so re-enabling the fields does not show
     * pending changes until the next edit.
     */
    public void setFunctionEnable(boolean enable) {
        jtfServerName.setEnabled(enable);
        jtfConnectionSecurity.setEnabled(enable);
        jtfPort.setEnabled(enable);
        jtfLoginName.setEnabled(enable);
        jtfLoginPassword.setEnabled(enable);
        verifySMTPBtn.setEnabled(enable);
        smtpApplyBtn.setEnabled(false);
    }

    /**
     * Inner class -> JLabel.
     *
     */
    private class RasterJLabel extends JLabel {
        private static final long serialVersionUID = 1L;

        /**
         * Fixed label width of 6 raster units minus 2 pixels, so both columns keep their
         * alignment.
         */
        public RasterJLabel(String text) {
            super(text);
            this.setPreferredSize(new Dimension(6 * RasterConstants.RASTER_SIZE - 2, RasterConstants.LABEL_HEIGHT));
        }

    }

    /**
     * Inner class -> LengthRestrictedJTextField.
     *
     */
    private class TextField extends LengthRestrictedJTextField {
        private static final long serialVersionUID = 1L;

        /**
         * All text inputs in this panel share a raster length of 11.
         */
        public TextField(int nrOfColumns) {
            super(nrOfColumns);
            setRasterLength(11);
        }
    }

    /**
     * Used for the server name and login name. keyReleased casts its source to TextField, so it
     * may only be attached to TextField instances.
     */
    private class InputKeyAdapter extends KeyAdapter {
        @Override
        public void keyTyped(KeyEvent e){
            // user can input alphanumeric and ~!@#$%^&*()_+-={}|[]\,.:;'\"<>?/
            char keyChar = e.getKeyChar();
            // Accepts only 7-bit ASCII characters; any other typed character is consumed and never
            // reaches the field.
            if(keyChar <= 0x7F){
                enableSMTPBtn(true);
            } else{
                e.consume();    // ignore event
            }
        }

        @Override
        public void keyReleased(KeyEvent e){
            TextField textField = (TextField) e.getSource();
            // Also cleans text that arrived without keyTyped, such as pasted text: removes every
            // space and every character outside LF, CR and printable ASCII. For example, "mail
            // server" becomes "mailserver".
            String str = textField.getText().replace(" ", "").replaceAll("[^\\x0A\\x0D\\x20-\\x7E]", "");
            // The text is reset only when it changed, which avoids moving the caret on every key
            // release.
            if(!textField.getText().equals(str)){
                textField.setText(str);
            }
        }
    }

    /**
     * Unlike InputKeyAdapter, this one keeps spaces, and typing stops once the password reaches 64
     * characters.
     */
    private class PasswordInputKeyAdapter extends KeyAdapter {
            @Override
            public void keyTyped(KeyEvent e){
                // user can input alphanumeric and ~!@#$%^&*()_+-={}|[]\,.:;'\"<>?/ and space
                char keyChar = e.getKeyChar();
            // For example, with 63 characters one more ASCII key is accepted, and at 64 every
            // typed key is consumed.
            if((jtfLoginPassword.getPassword().length < 64) && (keyChar <= 0x7F)){
                enableSMTPBtn(true);
            } else{
                e.consume();    // ignore event
            }
        }

        @Override
        public void keyReleased(KeyEvent e){
            // Removes non-printable and non-ASCII characters that arrived by paste, keeping
            // spaces.
            filterNonAssicCharacters(new String(jtfLoginPassword.getPassword()), jtfLoginPassword);
        }
    }

    /**
     * Works on any JTextField, including the JPasswordField, and writes the filtered text back
     * only when something was removed.
     */
    private void filterNonAssicCharacters(String text, JTextField textField){
        String str = text.replaceAll("[^\\x0A\\x0D\\x20-\\x7E]", "");
        if(!(text.equals(str))){
            textField.setText(str);
        }
    }

    private void showTestEmailDlg() {
        // Verify requires applied settings: while Apply is enabled, the test dialog is refused.
        if(smtpApplyBtn.isEnabled()) {
            JOptionPane.showMessageDialog(this,
                    Language.getString("dialog.logoSetting.email.emailSettings.ApplyFirst", "Apply SMTP first"),
                    Language.getString("dialog.logoSetting.email.emailSettings.SMTPSettings", "SMTP Settings"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (!checkSMTPFieldContents()){
            return;
        }

        // The test panel and dialog are created once and reused on later clicks.
        if(testEmailDlg == null) {
            testEmailPanel = new EmailTestPanel(emailDialog);
            testEmailDlg = SplittedDlg.create(Application.getInstance().getWindow(), testEmailPanel,
                    ControlPanel.CLOSE);
            testEmailDlg.setTitle(Language.getString("dialog.logoSetting.email.emailSettings.testEmail", "Send Test Email"));
        }

        // The size is set again on every show; the dialog is 25 by 12 raster units.
        testEmailDlg.setPreferredSize(
                new Dimension(25 * RasterConstants.RASTER_SIZE, 12 * RasterConstants.RASTER_SIZE));
        testEmailDlg.show();
    }

    /**
     * Only a cancelled chooser clears the path; every other result stores the selected file's
     * path.
     */
    private void choose_action() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(false);
        int option = fileChooser.showOpenDialog(Application.getInstance().getApplicationSurface());

        if (option == JFileChooser.CANCEL_OPTION) {
            fileChooser.setSelectedFile(null);
            gettfDirectoryName().setText("");
        } else {
            File file = fileChooser.getSelectedFile();
            gettfDirectoryName().setText(file.getPath());
        }
    }

    private boolean isValidFileSize(String path) {
        boolean result = true;

        long fileSize = getFileSize(path);
        // The limit is 4 * 1024 = 4096 bytes, so a file of exactly 4096 bytes passes. A size that
        // cannot be read comes back as 0 and also passes.
        if( fileSize > 4 * 1024 ) { // the max number of CA file should be not greater than 4KB
            result = false;
        }

        return result;
    }

    private long getFileSize(String path) {
        long fileSize = 0;
        Path filePath = Paths.get(path);

        try {
            // On IOException the size stays 0, which callers treat as a valid size.
            fileSize = Files.size(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileSize;
    }

    private boolean isfileExist() {
        String certFilePath = gettfDirectoryName().getText();
        return Files.exists(Paths.get(certFilePath));
    }

    /**
     * Returns the whole file's bytes when the path in the field exists, otherwise an empty array.
     */
    public byte[] getCert() throws IOException {
        if(isfileExist()) {
            return Files.readAllBytes(Paths.get(gettfDirectoryName().getText()));
        }
        return new byte[0];
    }

    /**
     * Decides whether a new certificate file must be validated and supplied. If the flag changed
     * since loadData, it is true only when it was turned on and an encrypted mode is chosen, even
     * with an empty path, so validation then demands a file. If the flag is unchanged, it is true
     * only when verification is on, an encrypted mode is chosen and a path has been entered. For
     * example, loaded off, box checked and STARTTLS selected gives true.
     */
    public boolean isNeedPutCert() {
        if(finalCertificateCheck != originalCertificateCheck) {
            if(!finalCertificateCheck) {
                return false;
            } else {
                if(jtfConnectionSecurity.getSelectedIndex() == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            if(!finalCertificateCheck) {
                return false;
            } else {
                if((jtfConnectionSecurity.getSelectedIndex() == 0)
                        || gettfDirectoryName().getText().isEmpty()) {
                    return false;
                } else {
                    // here is the real need put certificate
                    return true;
                }
            }
        }
    }

    /**
     * Reads the date through dataTransfer and, if its day, month or year differs from the PC date,
     * asks whether to write the PC time. The hours and minutes are ignored in the comparison.
     */
    private void checkBMDate(final DataTransfer dataTransfer) throws TransmissionFailedException, ExceptionAlreadyHandledException {

        int[] bmDate = dataTransfer.readDate();
        // The read array uses 1-based months and two-digit years; for example, month 3 becomes
        // index 2 to match Calendar.MONTH, and a year yy becomes 2000 + yy.
        bmDate[1] -= 1; // convert to zero-based month
        bmDate[2] += 2000; // convert two-digit year to full year

        // dateArray [0] day [1] month [2] year [3] minutes [4] hours, [5]is week day
        // here only care about the day, month, year equal with PC
        final GregorianCalendar calendar = new GregorianCalendar();
        Date date = new Date();
        calendar.setTime(date);

        // All three parts must match; a difference in any single one triggers the prompt.
        if(!((bmDate[2] == calendar.get(Calendar.YEAR))
                && (bmDate[1] == calendar.get(Calendar.MONTH))
                && (bmDate[0] == calendar.get(Calendar.DAY_OF_MONTH)))){

            final LogoError dlg = new LogoError(null, "panel.email.date.warning",
                    "The current date of LOGO! is wrong,do you want to apply the PC time to LOGO! ? If not, email may not be sent via TLS successfully.", JOptionPane.WARNING_MESSAGE,
                                    LogoError.YES_NO);
            dlg.setHelpKey("extra.dateWarning");
            final int result = dlg.display();
            // Only a display result of 2 writes the PC time; any other result leaves the date
            // unchanged.
            if (result == 2) {
                // set the PC time to LOGO! BM
                final int[] fvalues = new int[6];
                fvalues[0] = calendar.get(Calendar.DAY_OF_MONTH);
                fvalues[1] = calendar.get(Calendar.MONTH) + 1;
                fvalues[2] = calendar.get(Calendar.YEAR) % 100;
                fvalues[3] = calendar.get(Calendar.MINUTE);
                fvalues[4] = calendar.get(Calendar.HOUR_OF_DAY);
                fvalues[5] = calendar.get(Calendar.DAY_OF_WEEK) - 1;

                // The connection is rebuilt when transmission is not possible, so that writeDate
                // has a usable link.
                if (!dataTransfer.isTransmissionPossible(this)) {
                    dataTransfer.rebuildConnection();
                }
                // After the date is written, a progress bar is shown while a callable waits three
                // seconds and then closes it.
                dataTransfer.writeDate(fvalues);

                // show a progress bar while waiting
                final LogoProgressBar progressBar = new LogoProgressBar(Application.getInstance().getApplicationSurface().getWindow(), true);

                // execute the sleep operation
                final Callable<Object> callable = new Callable<Object>() {
                    @Override
                    public DataTransfer call() throws Exception {
                        Thread.sleep(3000);// wait for the BM
                        progressBar.dispose();
                        return null;
                    }
                };

                // start the JProgressBar
                progressBar.display(callable);
            }
        }
    }
}
