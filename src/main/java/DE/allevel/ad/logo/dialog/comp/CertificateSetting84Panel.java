/*
 * Reads four X.509 certificates (root, product, issuing and device) from a connected device, shows
 * each one's issuer, subject and validity period in read-only fields, and lets the user save any
 * of them as a PEM file. loadFieldContents fetches the raw bytes of each certificate through the
 * data transfer, parses them with the JDK X.509 factory, fills the fields through
 * setCertificateContent, and keeps the raw bytes in fields. Each Save button carries one of four
 * action-command constants. The shared listener uses that command to pick the stored bytes and a
 * default file name, asks for a path through selectFile, and writes the file with
 * saveX509ToPemFile. Saving depends on a prior load, because until one reaches a certificate its
 * bytes are null and the listener shows an error instead.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * The panel for certificate settings of LOGO! 8.4.
 */

public class CertificateSetting84Panel extends AbstractOnlineSettingPanel
{

    /**
     * Display fields for the root certificate, created in getCertStatusPanel and filled only by
     * setCertificateContent during loadFieldContents.
     */
    private JReadOnlyTextField rootIssueBy = null;
    private JReadOnlyTextField rootIssueTo = null;
    private JReadOnlyTextField rootValidFrom = null;
    private JReadOnlyTextField rootValidTo = null;
    private JButton saveRootCertButton = null;

    /**
     * Display fields for the product certificate, built and filled the same way as the root ones.
     */
    private JReadOnlyTextField productIssueBy = null;
    private JReadOnlyTextField productIssueTo = null;
    private JReadOnlyTextField productValidFrom = null;
    private JReadOnlyTextField productValidTo = null;
    private JButton saveProductCertButton = null;

    /**
     * Display fields for the issuing certificate, built and filled the same way as the root ones.
     */
    private JReadOnlyTextField issuingIssueBy = null;
    private JReadOnlyTextField issuingIssueTo = null;
    private JReadOnlyTextField issuingValidFrom = null;
    private JReadOnlyTextField issuingValidTo = null;
    private JButton saveIssuingCertButton = null;

    /**
     * Display fields for the device certificate, built and filled the same way as the root ones.
     */
    private JReadOnlyTextField deviceIssueBy = null;
    private JReadOnlyTextField deviceIssueTo = null;
    private JReadOnlyTextField deviceValidFrom = null;
    private JReadOnlyTextField deviceValidTo = null;
    private JButton saveDeviceCertButton = null;

    /**
     * Raw bytes as returned by the device, stored before parsing so the save listener can re-parse
     * and export them. They stay null until a load reaches that certificate. If a load fails
     * partway, the earlier certificates hold new bytes and the later ones keep whatever they held
     * before.
     */
    private byte[] rootCertBytes = null;
    private byte[] productCertBytes = null;
    private byte[] issuingCertBytes = null;
    private byte[] deviceCertBytes = null;

    /**
     * Action commands that bind each Save button to its certificate; the listener compares them
     * with equals, so the four values must stay distinct.
     */
    private final static String ROOT_CERT = "RootCert";
    private final static String PRODUCT_CERT = "ProductCert";
    private final static String ISSUING_CERT = "IssuingCert";
    private final static String DEVICE_CERT = "DeviceCert";

    /**
     * The constructor
     *
     * @param cType
     * @param ip
     * @param msk
     */
    public CertificateSetting84Panel(String cType, String ip, String msk)
    {
        // No transfer is passed here; loadFieldContents assigns fDT from getDataTransfer on each
        // call, so the panel still gets a transfer when it loads.
        super(cType, ip, msk, DeviceType.BM);
        initComponents();
    }

    /**
     * The constructor
     *
     * @param cType
     * @param ip
     * @param msk
     * @param dataTransfer
     */
    public CertificateSetting84Panel(String cType, String ip, String msk, DataTransfer dataTransfer)
    {
        super(cType, ip, msk, DeviceType.BM);
        // Stored before the components are built, but loadFieldContents overwrites fDT with
        // getDataTransfer and clears it in its finally block.
        fDT = dataTransfer;
        initComponents();
    }

    /*
     * Init settings
     */
    private void initComponents()
    {
        // Localized panel name, with the English text as the fallback when the key has no
        // translation.
        setName(Language.getString("dialog.logoSetting.online.certificateSettings", //$NON-NLS-1$
            "Certificate Settings"));

        setLayout(new BorderLayout());

        VerticalRasterPanel mainPanel = new VerticalRasterPanel();

        mainPanel.add(getCertStatusPanel());

        add(mainPanel);
    }

    /**
     * Builds the titled status panel: four group panels, each followed by its Save button,
     * separated by one-raster gaps. Every group has an issued-by row, an issued-to row and a date
     * row holding two narrow fields.
     */
    private JPanel getCertStatusPanel()
    {
        String saveBtnTitle = Language.getString("dialog.logoSetting.online.cert.savebutton", "Save");
        final LogoSettingTitlePanel logoCertStatesPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.securitySettings.certStatus",//$NON-NLS-1$
            "LOGO! Certificate Status", //$NON-NLS-1$
            true);

        VerticalRightRasterPanel contentPanel = new VerticalRightRasterPanel();

        // ROOT
        RasterGroupPanel rootPanel = new RasterGroupPanel(Language.getString("dialog.logoSetting.online.securitySettings.rootCa", //$NON-NLS-1$
            "LOGO! root certificate")); //$NON-NLS-1$

        VerticalRasterPanel rootCntentPanel = new VerticalRasterPanel();
        // Each group is 22 rasters wide and 5 rasters high; the other three groups use the same
        // size so they line up.
        rootPanel.setPreferredSize(
            new Dimension(RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 5));
        rootPanel.add(rootCntentPanel);

        HorizontalRasterPanel rootIssuebyPanel = new HorizontalRasterPanel();
        rootIssuebyPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        rootIssuebyPanel.setOpaque(false);

        // Labels are 3 rasters wide, so with RASTER_SIZE r the preferred width is 3r - 2.
        RasterJLabel label = new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.issuedBy", "Issued by:"), 3); //$NON-NLS-1$
        rootIssuebyPanel.add(label);
        rootIssueBy = new JReadOnlyTextField();
        rootIssuebyPanel.add(rootIssueBy);
        rootCntentPanel.add(rootIssuebyPanel);

        HorizontalRasterPanel rootIssueToPanel = new HorizontalRasterPanel();
        rootIssueToPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        rootIssueToPanel.setOpaque(false);
        rootIssueToPanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.issuedTo", "Issued to:"), //$NON-NLS-1$
            3));
        rootIssueTo = new JReadOnlyTextField();
        rootIssueToPanel.add(rootIssueTo);
        rootCntentPanel.add(rootIssueToPanel);

        HorizontalRasterPanel rootDatePanel = new HorizontalRasterPanel();
        rootDatePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        rootDatePanel.setOpaque(false);
        rootDatePanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.validFrom", "Valid from:"), 3)); //$NON-NLS-1$ //$NON-NLS-2$
        // Date fields are 6 rasters wide instead of the default 15, so both dates and their two
        // 3-raster labels fit on one row.
        rootValidFrom = new JReadOnlyTextField(6);
        rootDatePanel.add(rootValidFrom);

        rootDatePanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.ValidTo", "To:"), 3)); //$NON-NLS-1$ //$NON-NLS-2$

        rootValidTo = new JReadOnlyTextField(6);
        rootDatePanel.add(rootValidTo);
        rootCntentPanel.add(rootDatePanel);

        saveRootCertButton = new JButton(saveBtnTitle);
        saveRootCertButton.setPreferredSize(
            new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.BUTTON_HEIGHT));
        // The action command is the only link between this button and the root bytes;
        // CertFileSaveActionListener holds no state, so giving each button its own instance has no
        // effect beyond that.
        saveRootCertButton.setActionCommand(ROOT_CERT);
        saveRootCertButton.addActionListener(new CertFileSaveActionListener());

        // Product
        RasterGroupPanel productPanel = new RasterGroupPanel(Language.getString("dialog.logoSetting.online.securitySettings.produceCa", //$NON-NLS-1$
            "LOGO! product certificate")); //$NON-NLS-1$
        // Unlike the root group, this group and the two after it call setRasterBackground and give
        // their content panel the group background colour.
        productPanel.setRasterBackground();
        productPanel.setPreferredSize(
            new Dimension(RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 5));
        VerticalRasterPanel productCotentPanel = new VerticalRasterPanel();
        productCotentPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        productPanel.add(productCotentPanel);

        HorizontalRasterPanel productIssuebyPanel = new HorizontalRasterPanel();
        productIssuebyPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        productIssuebyPanel.setOpaque(false);
        productIssuebyPanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.issuedBy", "Issued by:"), 3)); //$NON-NLS-1$
        productIssueBy = new JReadOnlyTextField();
        productIssuebyPanel.add(productIssueBy);
        productCotentPanel.add(productIssuebyPanel);

        HorizontalRasterPanel productIssueToPanel = new HorizontalRasterPanel();
        productIssueToPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        productIssueToPanel.setOpaque(false);
        productIssueToPanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.issuedTo", "Issued to:"), 3)); //$NON-NLS-1$
        productIssueTo = new JReadOnlyTextField();
        productIssueToPanel.add(productIssueTo);
        productCotentPanel.add(productIssueToPanel);

        HorizontalRasterPanel productDatePanel = new HorizontalRasterPanel();
        productDatePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        productDatePanel.setOpaque(false);
        productDatePanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.validFrom", "Valid from:"), 3)); //$NON-NLS-1$ //$NON-NLS-2$
        productValidFrom = new JReadOnlyTextField(6);
        productValidTo = new JReadOnlyTextField(6);
        productDatePanel.add(productValidFrom);

        productDatePanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.ValidTo", "To:"), 3)); //$NON-NLS-1$ //$NON-NLS-2$
        productDatePanel.add(productValidTo);
        productCotentPanel.add(productDatePanel);

        saveProductCertButton = new JButton(saveBtnTitle);
        saveProductCertButton.setPreferredSize(
            new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.BUTTON_HEIGHT));
        saveProductCertButton.setActionCommand(PRODUCT_CERT);
        saveProductCertButton.addActionListener(new CertFileSaveActionListener());

        // Issuing
        RasterGroupPanel issuingCertPanel = new RasterGroupPanel(Language.getString("dialog.logoSetting.online.securitySettings.issuingCa", //$NON-NLS-1$
            "LOGO! issuing certificate")); //$NON-NLS-1$
        issuingCertPanel.setRasterBackground();
        issuingCertPanel.setPreferredSize(
            new Dimension(RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 5));
        VerticalRasterPanel issuingCotentPanel = new VerticalRasterPanel();
        issuingCotentPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        issuingCertPanel.add(issuingCotentPanel);

        HorizontalRasterPanel issuingIssuebyPanel = new HorizontalRasterPanel();
        issuingIssuebyPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        issuingIssuebyPanel.setOpaque(false);
        issuingIssuebyPanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.issuedBy", "Issued by:"), 3)); //$NON-NLS-1$
        issuingIssueBy = new JReadOnlyTextField();
        issuingIssuebyPanel.add(issuingIssueBy);
        issuingCotentPanel.add(issuingIssuebyPanel);

        HorizontalRasterPanel issuingIssueToPanel = new HorizontalRasterPanel();
        issuingIssueToPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        issuingIssueToPanel.setOpaque(false);
        issuingIssueToPanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.issuedTo", "Issued to:"), 3)); //$NON-NLS-1$
        issuingIssueTo = new JReadOnlyTextField();
        issuingIssueToPanel.add(issuingIssueTo);
        issuingCotentPanel.add(issuingIssueToPanel);

        HorizontalRasterPanel issuingDatePanel = new HorizontalRasterPanel();
        issuingDatePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        issuingDatePanel.setOpaque(false);
        issuingDatePanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.validFrom", "Valid from:"), 3)); //$NON-NLS-1$ //$NON-NLS-2$
        issuingValidFrom = new JReadOnlyTextField(6);
        issuingValidTo = new JReadOnlyTextField(6);
        issuingDatePanel.add(issuingValidFrom);

        issuingDatePanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.ValidTo", "To:"), 3)); //$NON-NLS-1$ //$NON-NLS-2$
        issuingDatePanel.add(issuingValidTo);
        issuingCotentPanel.add(issuingDatePanel);

        saveIssuingCertButton = new JButton(saveBtnTitle);
        saveIssuingCertButton.setPreferredSize(
            new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.BUTTON_HEIGHT));
        saveIssuingCertButton.setActionCommand(ISSUING_CERT);
        saveIssuingCertButton.addActionListener(new CertFileSaveActionListener());

        // Device
        RasterGroupPanel deviceCertPanel = new RasterGroupPanel(Language.getString("dialog.logoSetting.online.securitySettings.deviceCa", //$NON-NLS-1$
            "LOGO! device certificate")); //$NON-NLS-1$
        deviceCertPanel.setRasterBackground();
        deviceCertPanel.setPreferredSize(
            new Dimension(RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 5));
        VerticalRasterPanel deviceCotentPanel = new VerticalRasterPanel();
        deviceCotentPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        deviceCertPanel.add(deviceCotentPanel);

        HorizontalRasterPanel deviceIssuebyPanel = new HorizontalRasterPanel();
        deviceIssuebyPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        deviceIssuebyPanel.setOpaque(false);
        deviceIssuebyPanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.issuedBy", "Issued by:"), 3)); //$NON-NLS-1$
        deviceIssueBy = new JReadOnlyTextField();
        deviceIssuebyPanel.add(deviceIssueBy);
        deviceCotentPanel.add(deviceIssuebyPanel);

        HorizontalRasterPanel deviceIssueToPanel = new HorizontalRasterPanel();
        deviceIssueToPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        deviceIssueToPanel.setOpaque(false);
        deviceIssueToPanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.issuedTo", "Issued to:"), 3)); //$NON-NLS-1$
        deviceIssueTo = new JReadOnlyTextField();
        deviceIssueToPanel.add(deviceIssueTo);
        deviceCotentPanel.add(deviceIssueToPanel);

        HorizontalRasterPanel deviceDatePanel = new HorizontalRasterPanel();
        deviceDatePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        deviceDatePanel.setOpaque(false);
        deviceDatePanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.validFrom", "Valid from:"), 3)); //$NON-NLS-1$ //$NON-NLS-2$
        deviceValidFrom = new JReadOnlyTextField(6);
        deviceValidTo = new JReadOnlyTextField(6);
        deviceDatePanel.add(deviceValidFrom);

        deviceDatePanel.add(new RasterJLabel(
            Language.getString("dialog.logoSetting.online.securitySettings.ValidTo", "To:"), 3)); //$NON-NLS-1$ //$NON-NLS-2$
        deviceDatePanel.add(deviceValidTo);
        deviceCotentPanel.add(deviceDatePanel);

        saveDeviceCertButton = new JButton(saveBtnTitle);
        saveDeviceCertButton.setPreferredSize(
            new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.BUTTON_HEIGHT));
        saveDeviceCertButton.setActionCommand(DEVICE_CERT);
        saveDeviceCertButton.addActionListener(new CertFileSaveActionListener());

        // The order of these adds fixes the on-screen order, top to bottom: root, product,
        // issuing, device, each with its Save button below it.
        contentPanel.add(rootPanel);
        contentPanel.add(saveRootCertButton);
        contentPanel.addVerticalRasterGaps(1);
        contentPanel.add(productPanel);
        contentPanel.add(saveProductCertButton);
        contentPanel.addVerticalRasterGaps(1);
        contentPanel.add(issuingCertPanel);
        contentPanel.add(saveIssuingCertButton);
        contentPanel.addVerticalRasterGaps(1);
        contentPanel.add(deviceCertPanel);
        contentPanel.add(saveDeviceCertButton);


        logoCertStatesPanel.getContentPane().add(contentPanel);

        return logoCertStatesPanel;

    }

    /**
     * Load field contents
     */
    @Override
    public void loadFieldContents()
    {
        /*
         * Read the certificates from the device and refresh the gui. This is done with every call to this method.
         */
        rootValidTo.setText(""); //$NON-NLS-1$
        // Only the root and product valid-to fields are blanked up front. Every other field keeps
        // its earlier text until setCertificateContent overwrites it, so after a failure partway
        // through, some rows can still show values from a previous load.
        productValidTo.setText(""); //$NON-NLS-1$
        try
        {
            // On a null transfer the thrown ExceptionAlreadyHandledException is itself caught by
            // the catch-all below, so the generic loading error dialog also appears.
            fDT = getDataTransfer();
            if (null == fDT)
            {
                /* LogoError was already displayed by getDataTransfer */
                throw new ExceptionAlreadyHandledException();
            }

            // prepare introspection of certificate contents
            CertificateFactory ivcf = CertificateFactory.getInstance("X.509");

            // ROOT
            rootCertBytes = ((HttpDataTransfer84)fDT).uploadRootCertFile();

            // generateCertificate accepts DER or Base64 PEM input. A parse failure skips the
            // product, issuing and device steps, but the root bytes already assigned above stay
            // stored.
            X509Certificate rootX509Cert =
                (X509Certificate)ivcf.generateCertificate(new ByteArrayInputStream(rootCertBytes));
            setCertificateContent(rootX509Cert, rootValidFrom, rootValidTo, rootIssueBy, rootIssueTo);
            

            // PRODUCT
            productCertBytes = ((HttpDataTransfer84)fDT).uploadProductCertFile();

            X509Certificate productX509Cert =
                (X509Certificate)ivcf.generateCertificate(new ByteArrayInputStream(productCertBytes));
            setCertificateContent(productX509Cert, productValidFrom, productValidTo, productIssueBy, productIssueTo);
            

            // ISSUING
            issuingCertBytes = ((HttpDataTransfer84)fDT).uploadIssuingCertFile();

            // Issuing certificate, handled in the same order as the two before it.
            X509Certificate issuingX509Cert =
                (X509Certificate)ivcf.generateCertificate(new ByteArrayInputStream(issuingCertBytes));
            setCertificateContent(issuingX509Cert, issuingValidFrom, issuingValidTo, issuingIssueBy, issuingIssueTo);
            

            // DEVICE
            deviceCertBytes = ((HttpDataTransfer84)fDT).uploadLogoDeviceCertFile();

            // Device certificate, the last step; if it fails, the other three certificates are
            // already shown.
            X509Certificate deviceX509Cert =
                (X509Certificate)ivcf.generateCertificate(new ByteArrayInputStream(deviceCertBytes));
            setCertificateContent(deviceX509Cert, deviceValidFrom, deviceValidTo, deviceIssueBy, deviceIssueTo);
        
        }
        catch (Exception e)
        {
            // Every failure, whether from the transfer, the cast or parsing, ends in this single
            // dialog. Fields filled before the failure keep their values.
            JOptionPane.showMessageDialog(this,
                Language.getString("raster.titlepanel.errorLoading", //$NON-NLS-1$
                    "Error while loading the panel ") + ".\n", //$NON-NLS-1$, //$NON-NLS-2$
                "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            return;
        }
        finally
        {
            // Runs on success, on failure and after the early return. It closes the port and drops
            // the transfer, so the next call fetches a fresh one through getDataTransfer.
            if (fDT != null)
            {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    /**
     * Despite the parameter name, this method is used for all four certificates. It fills the four
     * given fields and returns the not-after date, which callers in this class ignore.
     */
    private Date setCertificateContent(X509Certificate rootX509Cert,
        JReadOnlyTextField validFromText,
        JReadOnlyTextField validToText,
        JReadOnlyTextField issueByText,
        JReadOnlyTextField issueToText)
    {
        Date validFrom = rootX509Cert.getNotBefore();
        Date validTo = rootX509Cert.getNotAfter();
        // getName gives the full distinguished-name string. The field shows a trimmed copy, and
        // the tooltip keeps the untrimmed string so long names stay readable on hover.
        String issueBy = rootX509Cert.getIssuerDN().getName();
        String issueTo = rootX509Cert.getSubjectDN().getName();
        // Both dates use the default locale's date-time style, so the displayed format depends on
        // the JVM locale.
        validToText.setText(DateFormat.getDateTimeInstance().format(validTo));
        validFromText.setText(DateFormat.getDateTimeInstance().format(validFrom));
        issueByText.setText(issueBy.trim());
        issueByText.setToolTipText(issueBy);
        issueToText.setText(issueTo.trim());
        issueToText.setToolTipText(issueTo);
        return validTo;
    }

    /**
     * Get title
     * 
     * @return title String
     */
    @Override
    public String getTitle()
    {
        // This key differs from the one used for the panel name in initComponents, though both
        // fall back to the same English text.
        return Language.getString("dialog.logoSetting.certificate.certificateSettings", "Certificate Settings");
    }

    /**
     * Get title
     * 
     * @return title String
     */
    @Override
    public String toString()
    {
        // Returns the localized title, so lists or trees that render this panel through toString
        // show that title.
        return getTitle();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean functionDisable()
    {
        // Reports true unconditionally; the panel does no work of its own on disable.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean functionEnable()
    {
        // Reports true unconditionally, like functionDisable.
        return true;
    }

    @Override
    public String getHelpIdString()
    {
        // Fixed help key that identifies this panel's help topic.
        return "helpid.online.certificate84"; //$NON-NLS-1$
    }

    /**
     * Text field that cannot be edited. It passes 120 to the length-restricted base and takes its
     * width in rasters, 15 by default or the given value in the second constructor.
     */
    private static class JReadOnlyTextField extends LengthRestrictedJTextField
    {
        JReadOnlyTextField()
        {
            super(120);
            setEditable(false);
            setRasterLength(15);
        }

        JReadOnlyTextField(int width)
        {
            super(120);
            setEditable(false);
            setRasterLength(width);
        }
    }

    /**
     * Label with a fixed preferred size: width is RASTER_SIZE times the raster count minus 2,
     * height is LABEL_HEIGHT. The one-argument form uses 8 rasters, giving 8r - 2.
     */
    private static class RasterJLabel extends JLabel
    {
        /**
         * A JLabel with a 8 rasters width preferred size.
         * 
         * @param text the label text
         */
        RasterJLabel(String text)
        {
            super(text);
            setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8 - 2, RasterConstants.LABEL_HEIGHT));
        }

        /**
         * A JLabel with a width preferred size. The width is determined by the parameter.
         * 
         * @param text the label text
         * @param width the raster width
         */
        RasterJLabel(String text, int width)
        {
            super(text);
            setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * width - 2, RasterConstants.LABEL_HEIGHT));
        }
    }

    /**
     * Non-static so it can read the panel's byte fields at click time. The bytes are taken from
     * the most recent load, not from when the listener was created.
     */
    private class CertFileSaveActionListener implements ActionListener
    {

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent event)
        {

            String defaultFileName = ""; //$NON-NLS-1$
            byte[] certBytes = null;
            String actionCommand = event.getActionCommand();
            // A command matching none of the four constants leaves certBytes null and the name
            // empty, so it falls into the empty-content error below.
            if (actionCommand.equals(ROOT_CERT))
            {
                certBytes = rootCertBytes;
                defaultFileName = "LOGORootCert.pem"; //$NON-NLS-1$
            }
            else if (actionCommand.equals(PRODUCT_CERT))
            {
                certBytes = productCertBytes;
                defaultFileName = "LOGOProductCert.pem"; //$NON-NLS-1$
            }
            else if (actionCommand.equals(ISSUING_CERT))
            {
                certBytes = issuingCertBytes;
                defaultFileName = "LOGOIssuingCert.pem"; //$NON-NLS-1$
            }
            else if (actionCommand.equals(DEVICE_CERT))
            {
                certBytes = deviceCertBytes;
                defaultFileName = "LOGODeviceCert.pem"; //$NON-NLS-1$
            }

            // Covers clicks made before any load and certificates that a failed load never
            // reached. An error is shown and no file chooser opens.
            if (certBytes == null || certBytes.length == 0)
            {
                LogoError le = new LogoError(CertificateSetting84Panel.this,
                    "error.onlinesetting.cert.file.save.emptycontent",  //$NON-NLS-1$
                    "Failed to save certificate file for the content is empty.", //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
                le.display();
                return;
            }

            // selectFile returns null when the dialog is cancelled; that case, and an empty path,
            // end silently without any message.
            String filePath = selectFile(defaultFileName);
            if (Util.isEmptyString(filePath))
            {
                // user cancelled
                return;
            }

            try
            {
                // Re-parses the stored bytes, so bytes the device returned in an unparsable form
                // fail here with CertificateException even though they were not empty.
                saveX509ToPemFile(certBytes, filePath);
            }
            catch (CertificateException | IOException e)
            {
                // Either failure prints a stack trace, shows one generic error and returns before
                // the success message.
                e.printStackTrace();
                LogoError le = new LogoError(CertificateSetting84Panel.this,
                    "error.onlinesetting.cert.file.save.failed",  //$NON-NLS-1$ 
                    "Failed to save certificate file.", //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
                le.display();
                return;
            }

            // The success notice goes through LogoError as well, shown with INFORMATION_MESSAGE
            // instead of ERROR_MESSAGE.
            LogoError le = new LogoError(CertificateSetting84Panel.this,
                "onlinesetting.cert.file.save.succeeded",  //$NON-NLS-1$ 
                "Save certificate file successfully.", //$NON-NLS-1$
                JOptionPane.INFORMATION_MESSAGE);
            le.display();
        }
    }

    /**
     * Opens a save dialog for one file, pre-set to the folder remembered in LogoProperties and to
     * the given default name. It returns the chosen absolute path, or null. On a chosen file it
     * also remembers that file's parent folder for the next save.
     */
    private String selectFile(String defaultFileName)
    {
        String filePath = null;
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);

        // set the current directory to the last selected before
        String selectFolderHistory =
            LogoProperties.instance().getProperty("onlinesetting.cert.file.save.folder"); //$NON-NLS-1$
        // With no stored folder, the chooser keeps its own default directory.
        if (selectFolderHistory != null)
        {
            fileChooser.setCurrentDirectory(new File(selectFolderHistory));
        }

        // Pre-fills the name box, for example LOGORootCert.pem, which the user may change or keep.
        fileChooser.setSelectedFile(new File(defaultFileName));

        int result = fileChooser.showSaveDialog(this);

        File selectedFile = fileChooser.getSelectedFile();
        // Any result other than cancel, with a file set, counts as a choice; the remembered folder
        // is updated only in that case.
        if (result != JFileChooser.CANCEL_OPTION && selectedFile != null)
        {
            filePath = selectedFile.getAbsolutePath();
            // update the last selected folder
            LogoProperties.instance().setProperty("onlinesetting.cert.file.save.folder", //$NON-NLS-1$
                selectedFile.getParent());
        }
        return filePath;
    }

    /**
     * Save X509Certificate to PEM file.
     * 
     * @param certBytes
     * @param path
     * @return the file content.
     * @throws IOException
     * @throws CertificateException
     */
    private String saveX509ToPemFile(byte[] certBytes, String path)
        throws CertificateException, IOException
    {
        // Parsing first and then calling getEncoded writes the DER encoding of the certificate,
        // whatever form the stored bytes were in.
        CertificateFactory ivcf = CertificateFactory.getInstance("X.509");

        X509Certificate x509Cert = (X509Certificate)ivcf.generateCertificate(new ByteArrayInputStream(certBytes));

        // The type string becomes the PEM header label, so the output is Base64 between BEGIN
        // CERTIFICATE and END CERTIFICATE lines.
        PemObject pemCSR = new PemObject("CERTIFICATE", x509Cert.getEncoded());
        StringWriter stringWriter = new StringWriter();
        PemWriter pemWriter = new PemWriter(stringWriter);
        try
        {
            // The PEM text is built in memory first, so a failure here leaves any existing file at
            // the path untouched.
            pemWriter.writeObject(pemCSR);
        }
        finally
        {
            if (pemWriter != null)
            {
                // Closing flushes the writer's buffered output into the StringWriter; reading the
                // text before this could give an incomplete PEM.
                pemWriter.close();
            }
        }
        stringWriter.close();

        // With no options, Files.newOutputStream creates the file or truncates an existing one, so
        // choosing an existing file replaces its contents.
        OutputStream certOut = Files.newOutputStream(Path.of(path));
        try
        {
            // getBytes uses the platform default charset; PEM text is plain ASCII, so the bytes
            // written are the same under common charsets.
            certOut.write(stringWriter.toString().getBytes());
        }
        finally
        {
            if (certOut != null)
            {
                certOut.close();
            }
        }

        // Returns the written PEM text; the save listener ignores this value.
        return stringWriter.toString();
    }

}
