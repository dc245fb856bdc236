/*
 * Exercises the version 8.4 transfer class against a DeviceStandInHttps that the class set-up
 * starts once, on the HTTPS port. Most tests open their own connection through connect, write
 * something to the device, read it back and compare. The device keeps its state between tests, so
 * each test writes what it later reads. The first test instead goes through DataTransferManager as
 * the Interface dialog does and checks a full download, run and upload. The others cover
 * certificates, user profiles, data logs, mail, cloud settings and the device's signing request.
 */
package DE.allevel.ad.logo.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.dialog.AccessControlSettings84Panel;
import DE.allevel.ad.logo.dialog.AccessControlSettingsWrapperDialog;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.AccessControlSettings84;
import DE.allevel.ad.logo.model.CloudConfigurationDataRecord84;
import DE.allevel.ad.logo.model.CloudConfigurationDataRecordModel;
import DE.allevel.ad.logo.model.UserProfile84;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.email.EmailSMTPSettings;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.TransferToDeviceTest;

import com.siemens.logo.security.LogoKeyManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of a version 8.4 device over HTTPS, as the program's dialogs run them, against the
 * device stand-in on this machine: the program connects as it does for an address typed in the
 * Interface dialog (version query, trust through the LRK84 root folder, guest login).
 */
public class HttpDataTransfer84Test {

    /**
     * Hardware ID that both the device and the diagram are built for, and that the upload must
     * report.
     */
    private static final int LOGO84 = 0x84;

    /**
     * Shared by all tests; whatever one test writes to it stays there for the next.
     */
    private static DeviceStandInHttps device;

    @BeforeClass
    public static void startProgramAndDevice() throws Exception {
        RunningProgram.start("https-home");
        DeviceStandIn tcpSide = new DeviceStandIn(LOGO84);
        tcpSide.hoursCounters.clear(); // a download would ask whether to overwrite them
        device = new DeviceStandInHttps(tcpSide, LOGO84, Global.HTTPS_PORT); // the port of the Ethernet route
    }

    private static HttpDataTransfer84 connect() throws Exception {
        // The manager returns a general DataTransfer; for this device it must be the 8.4 class, as
        // the cast at the end requires.
        DataTransfer dt = HttpsDataTransferManager.getInstance().getHttpsDataTransfer("127.0.0.1", device.getPort(), false, false);
        // A progress listener with no parent window, so that transfers reporting progress have
        // somewhere to send it.
        dt.addProgressListener(new ProgressIndicator(null));
        return (HttpDataTransfer84) dt;
    }

    @Test(timeout = 60000)
    public void diagramSentToTheDeviceComesBackEqual() throws Exception {
        LogoDrawingView view = TransferToDeviceTest.newDiagram(LOGO84);
        WiringDiagram wd = view.drawing().getWiringDiagram();
        // the Interface dialog's Ethernet tries every way to the device at once: HTTPS is the one
        DataTransfer dt = DataTransferManager.confirmUnknownType("127.0.0.1", -1, "255.0.0.0", false, false);
        dt.addProgressListener(new ProgressIndicator(null));
        view.download(dt);
        assertEquals(0, dt.startLogo()); // the program loaded runs
        // The upload goes through the hardware that the transfer reports, so a wrongly identified
        // device fails here or at the ID check.
        WiringDiagram uploaded = dt.getHardware().uploadProgram(dt);
        assertEquals(LOGO84, uploaded.getHardware().getID());
        assertEquals(4, uploaded.getBlocks().size());
        // Zero rows in the logical comparison means no difference between the diagram sent and the
        // one read back.
        assertEquals(0, wd.compareLogicalTo(uploaded).getRowCount());
    }

    @Test
    public void factoryResetDropsWhatThePcWrote() throws Exception {
        HttpDataTransfer84 dt = connect();
        // Writes a receiver into group 3 first, so the reset has something from the PC to remove.
        dt.updateEmailReceiverGroup(3, "service@example.com");
        // 0 is the result a completed reset must report.
        assertEquals(0, dt.resetLogo());
        assertEquals("", dt.getEmailReceiverGroup(3));
    }

    @Test
    public void cloudTransferRecordsWrittenAreReadBack() throws Exception {
        // The record-list calls are made through the wrapper, around a fresh 8.4 connection.
        LogoDataTransferWrapper wrapper = new LogoDataTransferWrapper(connect());
        // The level record sets address, length, data type and period; the pump record sets only
        // range and period and leaves the rest at their defaults.
        CloudConfigurationDataRecord84 level = new CloudConfigurationDataRecord84();
        level.setName("level");
        level.setAddress(12);
        level.setLength(1);
        level.setDataType(2);
        level.setPeriod(60);
        CloudConfigurationDataRecord84 pump = new CloudConfigurationDataRecord84();
        pump.setName("pump");
        pump.setRange(1);
        pump.setPeriod(5);
        // Both records are sent in list order, and the checks below expect them back in that same
        // order.
        wrapper.downloadCloudConfigurationDataRecords84(Arrays.asList(level, pump), 1);

        CloudConfigurationDataRecordModel model = wrapper.uploadCloudConfigurationDataRecords84();
        assertEquals(2, model.getRecord().size());
        CloudConfigurationDataRecord84 read = model.getRecord().get(0);
        assertEquals("level", read.getName());
        assertEquals(12, read.getAddress());
        assertEquals(60, read.getPeriod());
        assertEquals("pump", model.getRecord().get(1).getName());
    }

    @Test
    public void deviceCertificatesChainUpToTheRootTheProgramTrusts() throws Exception {
        HttpDataTransfer84 dt = connect();
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // The three certificates are uploaded as encoded bytes and parsed with the standard X.509
        // factory.
        X509Certificate root = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(dt.uploadRootCertFile()));
        X509Certificate issuing = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(dt.uploadIssuingCertFile()));
        X509Certificate deviceCertificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(dt.uploadLogoDeviceCertFile()));
        // verify throws when a signature does not match, so these two lines prove that the device
        // certificate was signed by the issuing one and the issuing one by the root.
        deviceCertificate.verify(issuing.getPublicKey());
        issuing.verify(root.getPublicKey());
        // The uploaded root must equal one of the certificates in the program's LRK84 root store;
        // equals on a certificate compares the encoded form.
        assertTrue(Collections.list(LogoKeyManager.getInstance().getLogoRootKeyStore("LRK84").aliases()).stream()
                .anyMatch(alias -> root.equals(certificate(alias))));
    }

    /**
     * Wraps the checked keystore exceptions so the lookup can be used inside the stream lambda
     * above.
     */
    private static X509Certificate certificate(String alias) {
        try {
            return (X509Certificate) LogoKeyManager.getInstance().getLogoRootKeyStore("LRK84").getCertificate(alias);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void userProfilesWrittenAreReadBack() throws Exception {
        LogoDataTransferWrapper wrapper = new LogoDataTransferWrapper(connect());
        // Starts from the device's current settings, so only the two profiles set below change.
        AccessControlSettings84 settings = wrapper.getAccessControlSettings84();
        UserProfile84 web = new UserProfile84();
        web.setEnabled(true);
        web.setPasswordEnabled(true);
        // A fixed hex string; the check after reading compares it verbatim, so it must be stored
        // exactly as given.
        web.setPassword("5e8d4429dcf0d91fefd5339ec971b1781d339b12122d5eebe1fdfa6b2e1a61e7");
        settings.setWebUser(web);
        UserProfile84 guest = new UserProfile84();
        guest.setEnabled(true);
        settings.setWebGuestUser(guest);
        wrapper.setAccessControlSettings84(settings);

        AccessControlSettings84 read = wrapper.getAccessControlSettings84();
        // The whole encoded settings block must match byte for byte, not just the fields set here.
        assertArrayEquals(settings.getBytes(), read.getBytes());
        assertEquals(web.getPassword(), read.getWebUser().getPassword());
        assertTrue(read.getWebGuestUser().isEnabled());

        // Tools > User profiles shows them in the panel of the 8.4 users
        AccessControlSettingsWrapperDialog dialog = new AccessControlSettingsWrapperDialog("DynDNSType", "127.0.0.1:" + device.getPort(), null);
        // Loading the fields talks to the device and fills Swing components, so it runs on the
        // event thread; for an 8.4 device the dialog's first component must be the 8.4 panel.
        RunningProgram.onEdt(dialog::loadFieldContents);
        assertTrue(dialog.getComponent(0) instanceof AccessControlSettings84Panel);
    }

    @Test
    public void dataLogFilesOfTheDeviceAreListedAndUploaded() throws Exception {
        byte[] log = "Date,Time,I1\n2026-12-15,02:00:00,1\n".getBytes(StandardCharsets.US_ASCII);
        // Put into the device before connecting, so the listing below already includes it.
        device.dataLogs.put("tank.csv", log);
        HttpDataTransfer84 dt = connect();
        // the first line of the listing is not a file (UploadDatalog84Panel skips it)
        String[] names = new String(dt.uploadDataLogNames(), StandardCharsets.US_ASCII).split("\n");
        // subList(1, length) skips the first line; a listing with only that line gives an empty
        // sublist and the check fails.
        assertTrue(Arrays.asList(names).subList(1, names.length).contains("tank.csv"));
        assertArrayEquals(log, dt.uploadDataLogFile("tank.csv"));
    }

    @Test
    public void emailSettingsGoToTheDeviceAndComeBack() throws Exception {
        HttpDataTransfer84 dt = connect();
        EmailSMTPSettings smtp = new EmailSMTPSettings();
        smtp.setServerName("127.0.0.1");
        smtp.setPort("2525");
        smtp.setLoginName("plant");
        smtp.setPassword("mailpw");
        // The settings travel as their encoded bytes; true means the device accepted them.
        assertTrue(dt.setEmailSMTPSettings(smtp.getBytes()));
        // Two receivers in one group, separated by a semicolon, must come back as one unchanged
        // string.
        dt.updateEmailReceiverGroup(2, "a@example.com;b@example.com");

        // Read back as a settings object whose port and password are the strings that were
        // written.
        EmailSMTPSettings read = dt.loadEmailSMTPSettings();
        assertEquals("127.0.0.1", read.getServerName());
        assertEquals("2525", read.getPort());
        assertEquals("mailpw", read.getPassword());
        assertEquals("a@example.com;b@example.com", dt.getEmailReceiverGroup(2));
    }

    @Test
    public void cloudConnectionParametersAndTheCertificateRequestOfTheDevice() throws Exception {
        HttpDataTransfer84 dt = connect();
        byte[] parameters = "{\"type\":\"mqtt\",\"broker\":\"127.0.0.1\"}".getBytes(StandardCharsets.UTF_8);
        // 201 is the status this call must return once the parameters are stored.
        assertEquals(201, dt.downloadCloudConnectionParameters(parameters));
        assertArrayEquals(parameters, dt.getCloudConnectionParameters());
        // Switching to state 1 must succeed before the connection result is read.
        assertTrue(dt.setCloudConnectionState(1));
        assertEquals(1, dt.checkCloudConnectionResult()[0]); // connected
        // Deregistering goes through the wrapper and must leave the parameters as the single zero
        // byte checked next.
        assertTrue(new LogoDataTransferWrapper(dt).deregisterCloud84());
        assertArrayEquals(new byte[] {0}, dt.getCloudConnectionParameters()); // no cloud registered

        // getCSR takes a subject and returns Base64 text, which is decoded here into a PKCS#10
        // request.
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getDecoder().decode(dt.getCSR("C=DE,CN=pump-7")));
        assertEquals("C=DE,CN=pump-7", request.getSubject().toString());
        // The request must be signed with the key whose public half it carries; BouncyCastle
        // checks this with a verifier built from that same key.
        assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));
    }
}
