/*
 * Reads the root and product X.509 certificates from a connected device, shows their issuer,
 * subject and validity dates, and warns when the earlier of the two expiry dates has passed or
 * falls within 60 days. initComponents builds the layout once at construction. loadFieldContents
 * then opens the inherited fDT connection, fills the fields, picks the warning text and closes the
 * port in its finally block. The Update button reaches updateCertificates through actionPerformed,
 * which reads a chosen file with uploadUserCaToLSC, parses it, sends each certificate part to the
 * device and then reloads the fields.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.util.CertificateFileParser;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This class is for the LOGO certificate setting.
 *
 */
public class CertificateSettingDialog extends AbstractOnlineSettingPanel implements ActionListener {

    private static final long serialVersionUID = 4079831348032486719L;

    protected JLabel certificateVersion;

    /**
     * Its action command "update" is what actionPerformed dispatches on; functionEnable,
     * functionDisable and setEnableUpdateCertificate all change its enabled state.
     */
    protected JButton jbtUpdate = null;

    /**
     * Holds the warning panel and the Update button, stacked vertically below the two certificate
     * groups.
     */
    protected JPanel jplUpdateCertPanel = null;

    /**
     * Created inside SecurityWarningPanel but owned by the outer panel, so loadFieldContents can
     * swap in the expired or about-to-expire message.
     */
    protected JTextArea ta_securityWarning = null;

    /**
     * Receives the local date and time at the start of each loadFieldContents call, formatted with
     * the default locale's date-time format.
     */
    protected JReadOnlyTextField systemTime = null;

    /**
     * The four root fields and the four product fields are filled in pairs by updateContentText,
     * one call per certificate.
     */
    protected JReadOnlyTextField rootIssueBy = null;

    protected JReadOnlyTextField rootIssueTo = null;

    protected JReadOnlyTextField rootValidFrom = null;

    protected JReadOnlyTextField rootValidTo = null;

    protected JReadOnlyTextField productIssueBy = null;

    protected JReadOnlyTextField productIssueTo = null;

    protected JReadOnlyTextField productValidFrom = null;

    protected JReadOnlyTextField productValidTo = null;

    /**
     * Its visibility, not its contents, is what setEnableUpdateCertificate toggles to show or hide
     * the warning.
     */
    protected SecurityWarningPanel securityWarningPanel = null;

    /**
     * Instantiates a new certificate setting dialog.
     *
     * @param adapterType
     *            the adapter type
     * @param communicationIpAddress
     *            the communication ip address
     * @param communicationSubNetMask
     *            the communication sub net mask
     */
    public CertificateSettingDialog(String adapterType, String communicationIpAddress, String communicationSubNetMask) {
        // The layout is built only after the superclass constructor returns, so the field
        // initializers above have already run and cannot overwrite the created components.
        super(adapterType, communicationIpAddress, communicationSubNetMask);
        initComponents();
    }

    /**
     * Instantiates a new certificate setting dialog.
     *
     * @param adapterType
     *            the adapter type
     * @param communicationIpAddress
     *            the communication ip address
     * @param communicationSubNetMask
     *            the communication sub net mask
     * @param deviceType
     *            the device type
     */
    public CertificateSettingDialog(String adapterType, String communicationIpAddress, String communicationSubNetMask,
            DeviceType deviceType) {
        super(adapterType, communicationIpAddress, communicationSubNetMask, deviceType);
        initComponents();
    }

    /**
     * Initialize the components.
     */
    protected void initComponents() {
        // The localized name set here is separate from getTitle, which reads a different language
        // key.
        setName(Language.getString("dialog.logoSetting.online.certificateSettings", "Certificate Settings"));

        setLayout(new BorderLayout());

        // The whole content is one vertical raster column holding the certificate status panel.
        VerticalRasterPanel mainPanel = new VerticalRasterPanel();

        mainPanel.add(getCertStatusPanel());
        add(mainPanel);
    }

    /**
     * Display the warning message.
     *
     */
    protected class SecurityWarningPanel extends LeftHorizontalRasterPanel {

        /**
         * Inner, non-static class: it writes the outer ta_securityWarning field, so it can only be
         * created from an instance of the dialog.
         */
        private static final long serialVersionUID = 1L;

        public SecurityWarningPanel() {
            initComponent();
        }

        public void initComponent() {
            // Scales the warning icon with the same zoom setting used for label images elsewhere.
            ImageIcon img_warning = ImageScaleUtil.getInstance().getScaleIcon("Warn.gif",
                    ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL);
            ta_securityWarning = new JTextArea(Language.getString(
                    "dialog.logoSetting.online.securitySettings.updateCertMessage",
                    "You have new version of certificates.\nPlease update the latest certificates to BM."));
            // A fixed preferred size of 10 by 3 raster units keeps the two-line message wrapped by
            // words inside a stable box.
            ta_securityWarning.setPreferredSize(
                    new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 3));
            ta_securityWarning.setLineWrap(true);
            ta_securityWarning.setWrapStyleWord(true);
            ta_securityWarning.setEditable(false);
            // Matching the panel background and turning off editing makes the text area look like
            // a label while still wrapping long text.
            ta_securityWarning.setBackground(getBackground());
            ta_securityWarning.setColumns(50);
            JLabel lb_warning = new JLabel(img_warning);

            add(lb_warning);
            add(ta_securityWarning);
        }

    }

    /**
     * Create and initialize the 'Certificate status panel'
     *
     * @return A panel, which contains the certificate status of LOGO!.
     */
    protected JPanel getCertStatusPanel() {
        // Builds two grouped boxes, one for the root and one for the product certificate. Each box
        // has an issued-by row, an issued-to row and a row with the valid-from and valid-to dates.
        // The warning and Update area sits below them.
        LogoSettingTitlePanel logoCertStatesPanel = new LogoSettingTitlePanel(
                "dialog.logoSetting.online.securitySettings.certStatus", "LOGO! Certificate Status", true);
        VerticalRasterPanel contentPanel = new VerticalRasterPanel();

        RasterGroupPanel rootPanel = new RasterGroupPanel(
                Language.getString("dialog.logoSetting.online.securitySettings.rootCa", "LOGO! root certificate"));
        VerticalRasterPanel rootCntentPanel = new VerticalRasterPanel();

        // Each group is 22 by 5 raster units, which leaves room for three rows of labels and
        // read-only fields.
        rootPanel.setPreferredSize(
                new Dimension(RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 5));
        rootPanel.add(rootCntentPanel);

        HorizontalRasterPanel rootIssuebyPanel = new HorizontalRasterPanel();
        rootIssuebyPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        rootIssuebyPanel.setOpaque(false);
        // Labels take width 3, so each is three raster units wide minus 2 pixels (see
        // RasterJLabel).
        RasterJLabel label = new RasterJLabel(Language.getString("dialog.logoSetting.online.securitySettings.issuedBy", "Issued by:"), 3);
        rootIssuebyPanel.add(label);
        rootIssueBy = new JReadOnlyTextField();
        rootIssuebyPanel.add(rootIssueBy);
        rootCntentPanel.add(rootIssuebyPanel);

        HorizontalRasterPanel rootIssueToPanel = new HorizontalRasterPanel();
        rootIssueToPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        rootIssueToPanel.setOpaque(false);
        rootIssueToPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.securitySettings.issuedTo", "Issued to:"), 3));
        rootIssueTo = new JReadOnlyTextField();
        rootIssueToPanel.add(rootIssueTo);
        rootCntentPanel.add(rootIssueToPanel);

        HorizontalRasterPanel rootDatePanel = new HorizontalRasterPanel();
        rootDatePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        rootDatePanel.setOpaque(false);
        rootDatePanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.securitySettings.validFrom", "Valid from:"), 3));
        // Date fields use a raster length of 6 instead of the default 15, so the from and to dates
        // fit side by side on one row.
        rootValidFrom = new JReadOnlyTextField(6);
        rootDatePanel.add(rootValidFrom);
        rootDatePanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.securitySettings.ValidTo", "To:"), 3));
        rootValidTo = new JReadOnlyTextField(6);
        rootDatePanel.add(rootValidTo);
        rootCntentPanel.add(rootDatePanel);

        RasterGroupPanel productPanel = new RasterGroupPanel(
                Language.getString("dialog.logoSetting.online.securitySettings.produceCa", "LOGO! product certificate"));
        productPanel.setRasterBackground();
        productPanel.setPreferredSize(
                new Dimension(RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 5));
        VerticalRasterPanel productCotentPanel = new VerticalRasterPanel();
        productCotentPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        productPanel.add(productCotentPanel);

        HorizontalRasterPanel productIssuebyPanel = new HorizontalRasterPanel();
        productIssuebyPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        productIssuebyPanel.setOpaque(false);
        productIssuebyPanel
                .add(new RasterJLabel(Language.getString("dialog.logoSetting.online.securitySettings.issuedBy", "Issued by:"), 3));
        productIssueBy = new JReadOnlyTextField();
        productIssuebyPanel.add(productIssueBy);
        productCotentPanel.add(productIssuebyPanel);

        HorizontalRasterPanel productIssueToPanel = new HorizontalRasterPanel();
        productIssueToPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        productIssueToPanel.setOpaque(false);
        productIssueToPanel
                .add(new RasterJLabel(Language.getString("dialog.logoSetting.online.securitySettings.issuedTo", "Issued to:"), 3));
        productIssueTo = new JReadOnlyTextField();
        productIssueToPanel.add(productIssueTo);
        productCotentPanel.add(productIssueToPanel);

        HorizontalRasterPanel productDatePanel = new HorizontalRasterPanel();
        productDatePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        productDatePanel.setOpaque(false);
        productDatePanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.securitySettings.validFrom", "Valid from:"), 3));
        productValidFrom = new JReadOnlyTextField(6);
        productValidTo = new JReadOnlyTextField(6);
        productDatePanel.add(productValidFrom);
        productDatePanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.securitySettings.ValidTo", "To:"), 3));
        productDatePanel.add(productValidTo);
        productCotentPanel.add(productDatePanel);

        // The label here is 5 raster units wide because its text is longer than the other labels.
        HorizontalRasterPanel systemTimepanel = new HorizontalRasterPanel();
        systemTimepanel
                .add(new RasterJLabel(Language.getString("dialog.logoSetting.online.securitySettings.SystemTime", "Current System Time:"), 5));

        systemTime = new JReadOnlyTextField(6);
        systemTimepanel.add(systemTime);

        jplUpdateCertPanel = new VerticalRasterPanel();
        // The warning panel must exist before setEnableUpdateCertificate is called below, because
        // that method changes its visibility.
        securityWarningPanel = new SecurityWarningPanel();
        jplUpdateCertPanel.add(securityWarningPanel);
        jbtUpdate = new JButton(Language.getString("dialog.logoSetting.online.securitySettings.update", "Update"));
        jbtUpdate.setPreferredSize(
                new Dimension(RasterConstants.RASTER_SIZE * 5 - 1, RasterConstants.BUTTON_HEIGHT));
        jbtUpdate.setActionCommand("update");
        jbtUpdate.addActionListener(this);
        jplUpdateCertPanel.add(jbtUpdate);
        // Starts with the warning hidden. loadFieldContents decides later whether to show it.
        setEnableUpdateCertificate(false);

        contentPanel.add(rootPanel);
        contentPanel.addVerticalRasterGap();
        contentPanel.add(productPanel);
        contentPanel.addVerticalRasterGap();
        contentPanel.add(jplUpdateCertPanel);
        logoCertStatesPanel.getContentPane().add(contentPanel);
        return logoCertStatesPanel;
    }

    /**
     * Enables the update button and shows or hides the warning that the
     * certificates on LOGO! should be updated.
     *
     * @param isEnable
     *            whether the warning is shown
     */
    protected void setEnableUpdateCertificate(Boolean isEnable) {
        // Only the warning panel's visibility depends on isEnable.
        jbtUpdate.setEnabled(true);
        securityWarningPanel.setVisible(isEnable);
    }

    @Override
    public void loadFieldContents() {
        // Resets the warning and clears both expiry fields first, so an aborted load does not
        // leave stale dates from an earlier device on screen.
        setEnableUpdateCertificate(false);
        rootValidTo.setText("");
        productValidTo.setText("");
        systemTime.setText(DateFormat.getDateTimeInstance().format(System.currentTimeMillis()));
        try {
            // fDT is the inherited connection field. The finally block closes it and sets it back
            // to null on every path out of this method, including the early return below.
            fDT = getDataTransfer();
            if (null == fDT) {
                functionDisable();
                // Aborts the load when no connection could be obtained. With fDT null, the finally
                // block has nothing to close.
                throw new ExceptionAlreadyHandledException();
            }
            // Check for Root and Product Certificate hardware limitation.
            if (!fDT.getHardware().supports("supportCAUpdate")) {
                functionDisable();
                new LogoError(null, "extra.cloud.doesNotSupportFunction",
                        "The connected BM does not support this function.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
                return;
            }
            functionEnable();

            // Convert byte array to X509Certificate
            LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
            // One factory parses both certificate byte arrays read from the device.
            CertificateFactory ivcf = CertificateFactory.getInstance("X.509");

            // Get root certificate object and then set the text to UI.
            byte[] rootCRArr = logoDataTransferWrapper.uploadCertificate(0, 0, 6);
            X509Certificate rootX509Cert = (X509Certificate) ivcf
                    .generateCertificate(new ByteArrayInputStream(rootCRArr));
            // updateContentText fills the four root fields and returns the root's notAfter date,
            // which is used for the expiry check below.
            Date rootValidToDate = updateContentText(rootX509Cert, rootValidFrom, rootValidTo, rootIssueBy, rootIssueTo);

            // Get product certificate object and then set the text to UI.
            byte[] proCrArr = logoDataTransferWrapper.uploadCertificate(0, 0, 4);
            X509Certificate productX509Cert = (X509Certificate) ivcf
                    .generateCertificate(new ByteArrayInputStream(proCrArr));
            Date productValidToDate = updateContentText(productX509Cert, productValidFrom, productValidTo, productIssueBy, productIssueTo);

            // Takes the earlier of the two expiry dates, because the pair is only as valid as its
            // first certificate to expire. For example, with the root expiring in 400 days and the
            // product in 30, minValidDate is the product date.
            Date minValidDate = productValidToDate.compareTo(rootValidToDate) < 0 ? productValidToDate
                    : rootValidToDate;
            // Get the current system timer and then add 60 days.
            Calendar ca = Calendar.getInstance();
            // Get current system time.
            Date systemDate = ca.getTime();
            // Add 60 days
            ca.add(Calendar.DATE, 60);
            // Shifts the current time forward by 60 days to build the reminder window.
            Date SystemDateAnd60days = ca.getTime();

            // Hides the warning again before the two checks, so it appears only when one of them
            // matches.
            setEnableUpdateCertificate(false);
            // The expiry has already passed: the current time lies after minValidDate. With the
            // product certificate expired 5 days ago, this branch shows the expired message.
            if (systemDate.compareTo(minValidDate) > 0) {
                ta_securityWarning.setText(Language.getString(
                        "dialog.logoSetting.online.securitySettings.certState.updateCert.expired",
                        "Certificates on LOGO! BM has expired.\nPlease update the latest certificates to BM."));
                setEnableUpdateCertificate(true);
            } else if (SystemDateAnd60days.compareTo(minValidDate) > 0) {
                // Display the reminder message.
                ta_securityWarning.setText(Language.getString(
                        "dialog.logoSetting.online.securitySettings.certState.updateCert.about2Expire",
                        "Certificates on LOGO! BM is about to expire.\nPlease update the latest certificates to BM."));
                setEnableUpdateCertificate(true);
            }

        } catch (Exception e) {
            // Any failure while reading or parsing the certificates ends in this generic loading
            // error, and the Update button is disabled.
            JOptionPane.showMessageDialog(this, Language.getString("raster.titlepanel.errorLoading",
                    "Error while loading the panel ") + ".\n", "Error", JOptionPane.ERROR_MESSAGE);
            functionDisable();
            return;
        } finally {
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    /**
     * According the x509 certificate object, update UI.
     * @param rootX509Cert
     * @param validFromText
     * @param validToText
     * @param issueByText
     * @param issueToText
     * @return the end of the certificate's validity
     */
    protected Date updateContentText(X509Certificate rootX509Cert, JReadOnlyTextField validFromText, JReadOnlyTextField validToText, JReadOnlyTextField issueByText, JReadOnlyTextField issueToText) {
        // Reads the certificate's notBefore and notAfter dates and the issuer and subject
        // distinguished names.
        Date validFrom = rootX509Cert.getNotBefore();
        Date validTo = rootX509Cert.getNotAfter();
        String issueBy = rootX509Cert.getIssuerDN().getName();
        String issueTo = rootX509Cert.getSubjectDN().getName();

        validToText.setText(DateFormat.getDateTimeInstance().format(validTo));
        validFromText.setText(DateFormat.getDateTimeInstance().format(validFrom));
        // Shows the trimmed names in the fields, while the tooltip keeps the full untrimmed name
        // for text too long to fit.
        issueByText.setText(issueBy.trim());
        issueByText.setToolTipText(issueBy);
        issueToText.setText(issueTo.trim());
        issueToText.setToolTipText(issueTo);
        return validTo;
    }
    
    /**
     * Lets the user pick a certificate file, parses it, and writes it to the device one
     * certificate type at a time. Each type goes through a start, continue and finish step.
     * Afterwards the fields are reloaded from the device.
     */
    protected void updateCertificates() {
        CertificateFileParser certificateFileParser = new CertificateFileParser();
        try {
            byte[] buffer = CertificateSettingDialog.uploadUserCaToLSC(jbtUpdate);
            // A null buffer means the user cancelled the file chooser, so nothing is sent.
            if (buffer == null) {
                return;
            }
            certificateFileParser.parseCertificateFile(buffer);
            if (fDT == null) {
                // Reuses a live connection when there is one; otherwise it opens a new one. The
                // connection is rebuilt before any transfer either way.
                fDT = getDataTransfer();
            }
            fDT.rebuildConnection();
            LogoDataTransferWrapper dataTransferWrapper = new LogoDataTransferWrapper(fDT);
            // Walks every certificate type key in the parser's trust-anchor map. A key whose start
            // step returns false is skipped without any error.
            for (Integer key : CertificateFileParser.getTrustAnchorUpdateFileMap().keySet()) {
                System.out.println("certType: " + key);
                if (dataTransferWrapper.startUpdateCertificateToBM(key)) {
                    byte[] subCertData = certificateFileParser.getSubCertDataByKey(key);
                    dataTransferWrapper.continueUpdateCertificateToBM(subCertData, key, 0);
                    byte[] subSigData = certificateFileParser.getSubSigDataByKey(key);

                    // A failed finish step is turned into IllegalArgumentException, which the
                    // handler below reports as a failed operation.
                    if (!dataTransferWrapper.finishUpdateCertificateToBM(subSigData, key)) {
                        throw new IllegalArgumentException();
                    }
                }
            }
            // Reloading shows the new dates right away. It also closes the port and sets fDT to
            // null, so the finally block below does not close the port a second time.
            loadFieldContents();
            new LogoError(this, "dialog.logoSetting.online.securitySettings.succeedUpdate",
                    "The certificates have been updated successfully.", JOptionPane.INFORMATION_MESSAGE).display();
        } catch (ExceptionAlreadyHandledException e) {
            return;
        } catch (IllegalArgumentException ex) {
            new LogoError(null, "dialog.error.operationfailed", "The operation failed!", JOptionPane.ERROR_MESSAGE)
                    .display();
            return;
        } catch (TransmissionFailedException e) {
            new LogoError(null, "error.com.transmissionFailed", "Transmission failed.", JOptionPane.ERROR_MESSAGE).display();
            return;
        } catch (CertificateException e) {
            System.out.println("cert parse fail");
            new LogoError(null, "error.com.uploadFile.certificateError", "Incorrect certificate file.",
                    JOptionPane.ERROR_MESSAGE).display();
            return;
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("cert parse fail");
            new LogoError(null, "error.com.uploadFile.certificateError", "Incorrect certificate file.",
                    JOptionPane.ERROR_MESSAGE).display();
            return;
        } catch (IOException e) {
            new LogoError(null, "error.com.uploadFileFailed", "Failed to upload file.", JOptionPane.ERROR_MESSAGE)
                    .display();
            return;
        } finally {
            // Closes the port on paths that left fDT set, such as a failed transfer. The parser is
            // destroyed in every case.
            if (fDT != null) {
                fDT.closePort();
            }
            certificateFileParser.destroy();
        }
    }
    
    /**
     * Opens a single-selection chooser filtered to the "lcu" extension, shown over the given
     * button. It returns null when the user cancels.
     */
    protected static byte[] uploadUserCaToLSC(JButton upload) throws IOException, CertificateException {
        long threeKblong = 3 * 1024L;
        byte[] buffer = null;
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        FileNameExtensionFilter filter = new FileNameExtensionFilter("*.lcu", "LCU");
        chooser.setFileFilter(filter);
        int returnVal = chooser.showOpenDialog(upload);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            // Accepts only files from 50 bytes up to 3 * 1024 = 3072 bytes. A 4000-byte file or a
            // 20-byte file throws CertificateException, which the caller reports as an incorrect
            // certificate file.
            if (f == null || f.length() < 50 || f.length() > threeKblong) {
                throw new CertificateException();
            }
            FileInputStream input = null;
            // The buffer is sized to the file length, which the check above caps at 3072 bytes, so
            // the int cast cannot overflow.
            buffer = new byte[(int) f.length()];
            input = new FileInputStream(f);
            input.read(buffer);
            input.close();
        }
        return buffer;
    }
    
    @Override
    public String getTitle() {
        return Language.getString("dialog.logoSetting.certificate.certificateSettings", "Certificate Settings");
    }

    @Override
    public String toString() {
        // Returns the localized title, so any component that renders the panel through toString
        // shows its title.
        return getTitle();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the "update" command is handled; any other command is ignored.
        switch (e.getActionCommand()) {
        case "update":
            updateCertificates();
            break;
        default:
        }
    }

    /**
     * Disable the UI of the panel which can't be used.
     */
    @Override
    public boolean functionDisable() {
        // Disables only the Update button. The certificate fields stay read-only in every state
        // anyway.
        jbtUpdate.setEnabled(false);
        return true;
    }

    @Override
    public boolean functionEnable() {
        jbtUpdate.setEnabled(true);
        return true;
    }

    protected class RasterJLabel extends JLabel {

        private static final long serialVersionUID = 1L;

        /**
         * Default width is 8 raster units minus 2 pixels. The 2-pixel trim applies to both
         * constructors.
         */
        public RasterJLabel(String text) {
            super(text);
            setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8 - 2, RasterConstants.LABEL_HEIGHT));
        }

        public RasterJLabel(String text, int width) {
            super(text);
            // The width is given in raster units. For example, a width of 3 gives RASTER_SIZE * 3
            // - 2 pixels.
            setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * width - 2, RasterConstants.LABEL_HEIGHT));
        }
    }

    protected class JReadOnlyTextField extends LengthRestrictedJTextField {

        private static final long serialVersionUID = 1L;

        public JReadOnlyTextField() {
            // Passes 120 to the length-restricted base and makes the field non-editable. The
            // default raster length is 15 units.
            super(120);
            setEditable(false);
            setRasterLength(15);
        }

        /**
         * Same as the default constructor, but with a caller-chosen raster length. The date fields
         * use 6.
         */
        public JReadOnlyTextField(int width) {
            super(120);
            setEditable(false);
            setRasterLength(width);
        }
    }
}
