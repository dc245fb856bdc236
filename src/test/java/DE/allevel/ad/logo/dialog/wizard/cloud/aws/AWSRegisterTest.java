/*
 * Drives the AWS branch of the registration wizard against the registry and device from
 * CloudWizard.open. After one refused and one accepted log-in, the test creates a billing group
 * and lets the certificate page register a new thing. It then repeats log-in to see the thing and
 * the group listed. Last, it reads the settings and the certificate back from the device and
 * checks the certificate's subject against the common name given on the CSR parameters.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.dialog.wizard.cloud.CloudRegistryStandIn;
import DE.allevel.ad.logo.dialog.wizard.cloud.CloudWizard;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.aws.AWSRegisterParameters;
import DE.allevel.ad.logo.util.cloud.Cloud;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.junit.Test;

/**
 * AWS in the cloud connection wizard: the log-in refuses a wrong key with the wizard's message,
 * lists the things and billing groups, and a new thing in a new billing group gets a certificate
 * and policy, and its settings go to the device.
 */
public class AWSRegisterTest {

    @Test
    public void registersANewThingAndHandsItToTheDevice() throws Exception {
        RegisterThingModel wizard = CloudWizard.open(Cloud.AWS);
        AWSLogInModel logIn = (AWSLogInModel) wizard.getCurrentPanelModel().getNextPanelModel();
        AWSRegisterParameters parameters = (AWSRegisterParameters) wizard.getRegisterParameters();
        parameters.setRegion("eu-central-1");
        parameters.setAccessKeyID(CloudRegistryStandIn.AWS_KEY_ID);
        parameters.setSecertAccessKey("not-the-secret");
        // String.valueOf turns a null result into "null", so a log-in that wrongly succeeds fails
        // this assertion instead of throwing a NullPointerException.
        assertTrue(String.valueOf(CloudWizard.refusal(logIn)).contains("Can not access AWS Cloud"));
        parameters.setSecertAccessKey(CloudRegistryStandIn.SECRET);
        CloudWizard.process(logIn);
        assertEquals(List.of(), parameters.getExistingThingNames());

        // The thing name is set on the wizard itself, not on the parameters.
        wizard.setThingName("press-1");
        parameters.setCreateNewThing(true);
        // The billing group is created directly through AWSThingRegister; the certificate page
        // only names it through setBillingGroup.
        assertTrue(new AWSThingRegister(wizard).createBillingGroup("line-a", "presses", List.of()));
        parameters.setBillingGroup("line-a");
        parameters.getCsrParameters().setCommonName("press-1");
        // Processing the certificate page is the step after which the wizard must report success.
        CloudWizard.process(new AWSCreateCertificateModel(wizard));
        assertTrue(wizard.isRegisterSucceed());

        // A second log-in reloads both lists from the registry, which now hold the thing and the
        // group created above.
        CloudWizard.process(logIn);
        assertEquals(List.of("press-1"), parameters.getExistingThingNames());
        assertEquals(List.of("line-a"), parameters.getExistingBillingGroups());
        assertEquals("press-1", CloudWizard.onDevice(wizard).getDeviceName());
        // The expected server name matches the host that CloudWizard.open puts in the
        // aws.endpointUrlIot property.
        assertEquals("127.0.0.1", CloudWizard.onDevice(wizard).getServerName());
        // The bytes read back from the device are parsed as an X.509 certificate so that its
        // subject can be compared.
        byte[] certificate = ((HttpDataTransfer84) wizard.getDataTransfer()).uploadDeviceCertFile();
        assertEquals("CN=press-1", ((X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificate))).getSubjectX500Principal().getName());
    }
}
