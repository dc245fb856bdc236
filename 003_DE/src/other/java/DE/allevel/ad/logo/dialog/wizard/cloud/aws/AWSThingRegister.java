package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.app.security.SecurityProxy;
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.cloud.Cloud;

import com.amazonaws.services.iot.model.AttachPolicyRequest;
import com.amazonaws.services.iot.model.AttachThingPrincipalRequest;
import com.amazonaws.services.iot.model.CertificateStatus;
import com.amazonaws.services.iot.model.CreateCertificateFromCsrRequest;
import com.amazonaws.services.iot.model.CreateCertificateFromCsrResult;
import com.amazonaws.services.iot.model.CreatePolicyRequest;
import com.amazonaws.services.iot.model.CreateThingRequest;
import com.amazonaws.services.iot.model.CreateThingResult;
import com.amazonaws.services.iot.model.DescribeCertificateRequest;
import com.amazonaws.services.iot.model.DescribeCertificateResult;
import com.amazonaws.services.iot.model.DescribeEndpointRequest;
import com.amazonaws.services.iot.model.DescribeEndpointResult;
import com.amazonaws.services.iot.model.ListPoliciesRequest;
import com.amazonaws.services.iot.model.ListPoliciesResult;
import com.amazonaws.services.iot.model.Policy;
import com.amazonaws.services.iot.model.UpdateCertificateRequest;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;

import javax.swing.JComponent;

/**
 * Runs the AWS IoT registration steps for a LOGO! BM, one public method per step. Most steps catch
 * their own exceptions and report false or null. createThing, activeCertificate and the endpoint
 * lookup in downloadConnectionSettings let SDK exceptions reach the caller.
 */
public class AWSThingRegister {

    private RegisterThingModel registerThingModel; // Contains all the data that have to by entered in each panel of wizard.

    /**
     * Constructor.
     *
     * @param registerThingModel Contains all the data that have to by entered in
     * each panel of wizard.
     */
    public AWSThingRegister(RegisterThingModel registerThingModel) {
        this.registerThingModel = registerThingModel;
    }

    /**
     * Checks if LOGO! BM is reachable, if not tries to establish to LOGO! BM
     * using the current connection settings.
     *
     * @param owner the Owner-Component for possible error dialogs
     * @throws ExceptionAlreadyHandledException if updating possibilities were
     * not available.
     * @throws CancellationException if the user have cancelled the retry
     * dialog ( for connecting to LOGO! BM)
     */
    public void check(JComponent owner) throws ExceptionAlreadyHandledException, CancellationException {
        // The connection is rebuilt first so that the reachability test uses the current
        // connection settings.
        if (null == registerThingModel.getDataTransfer()) {
            throw new ExceptionAlreadyHandledException();
        }
        registerThingModel.getDataTransfer().rebuildConnection();
        try {
            if (!registerThingModel.getDataTransfer().isTransmissionPossible(owner)) {
                throw new ExceptionAlreadyHandledException();
            }
        } catch (CancellationException ex) {
            // Passed on unchanged so the caller learns that the user cancelled the retry dialog.
            throw ex;
        } catch (ExceptionAlreadyHandledException ex) {
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Connect Logo ! BM
     *
     * @return true: success * false: failed.
     *
     */
    public boolean connect() {
        // Any failure, including while rebuilding the connection, is reported as false.
        try {
            registerThingModel.getDataTransfer().rebuildConnection();
            LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(registerThingModel.getDataTransfer());
            return logoDataTransferWrapper.startCloudRegister();
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Creates the thing with the specified name in the Amazon Web Services IoT.
     *
     * @return The name of the created thing.
     *
     */
    public String createThing() {
        CreateThingRequest createThingRequest = new CreateThingRequest().withThingName((registerThingModel.getThingName()));
        CreateThingResult createThingResult = registerThingModel.getAWSIotClient().createThing(createThingRequest);
        return createThingResult.getThingName();
    }
    
    /**
     * Creates a certificate from a certificate signing request of the LOGO! BM in the Amazon Web Services IoT.
     *
     * @return The result of the certificate creation, or null if the operation failed.
     *
     */
    public CreateCertificateFromCsrResult createCertificate() {
        // This line is outside the try, so an exception here reaches the caller; only later
        // failures yield null.
        String strCSRParameters = registerThingModel.getCSRParameters().toString();
        try {
            LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(registerThingModel.getDataTransfer());
            String strCSR = logoDataTransferWrapper.getCSR(strCSRParameters, 0, 0, Cloud.AWS.getCloudCode());
            CreateCertificateFromCsrRequest createCertificateFromCsrRequest = new CreateCertificateFromCsrRequest()
                    .withCertificateSigningRequest(strCSR);

            // AWS signs the CSR read from the BM; the result carries the new certificate's id, ARN
            // and PEM.
            CreateCertificateFromCsrResult createCertificateFromCsrResult = registerThingModel.getAWSIotClient().createCertificateFromCsr(createCertificateFromCsrRequest);
            return createCertificateFromCsrResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Attaches the specified certificate to the specified thing.
     *
     * @param createdThingName Name of the thing to attach the certificate to.
     *
     * @param certificate Certificate to attach.
     *
     * @return True if operation is ended with success otherwise false.
     *
     */
    public boolean applyCertificateToThing(String createdThingName, String certificate) {
        try {
            // AWS IoT names the principal by its ARN, so certificate must be the certificate ARN,
            // not its id or PEM.
            AttachThingPrincipalRequest attachThingPrincipalRequest = new AttachThingPrincipalRequest()
                    .withThingName(createdThingName).withPrincipal(certificate);
            registerThingModel.getAWSIotClient().attachThingPrincipal(attachThingPrincipalRequest);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Downloads the specified certificate to Logo! BM.
     *
     * @param certificateId Id of the certificate to download.
     *
     * @return True if operation is ended with success otherwise false.
     *
     */
    public boolean downloadCertificateToBM(String certificateId) {
        try {
            DescribeCertificateRequest describeCertificateRequest = new DescribeCertificateRequest()
                    .withCertificateId(certificateId);
            DescribeCertificateResult describeCertificateResult = registerThingModel.getAWSIotClient().describeCertificate(describeCertificateRequest);
            //Remove unusefull characters
            String certificatePem = describeCertificateResult.getCertificateDescription().getCertificatePem()
                    .replaceAll("-----BEGIN CERTIFICATE-----", "").replaceAll("-----END CERTIFICATE-----", "")
                    .replaceAll("\n", "");
            // Download certificate
            LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(registerThingModel.getDataTransfer());
            // Decode certificate to bytes
            logoDataTransferWrapper.downloadCertificate(Base64.getDecoder().decode(certificatePem),
                    Cloud.AWS.getCloudCode(), 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Downloads the certificate authority to Logo! BM.
     *
     * @return True if operation is ended with success otherwise false.
     *
     */
    public boolean downloadTrustAnchor() {
        try {
            LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(registerThingModel.getDataTransfer());
            // Lines are joined without separators and decoded as they stand, so the resource must
            // hold only base64 text, with no header or footer lines.
            String trustAnchor = readCAFile("AmazonRootCA.pem");
            logoDataTransferWrapper.downloadTrustAnchor(Base64.getDecoder().decode(trustAnchor),
                    Cloud.AWS.getCloudCode(), 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Creates the policy if it doesn't exist and then applies this policy to the specified certificate.
     *
     * @param thingName Name of the policy.
     *
     * @param certificateARN ARN of the certificate.
     *
     * @return True if operation is ended with success otherwise false.
     *
     */
    public boolean createPolicyAndApplyToCertificate(String thingName, String certificateARN) {
        try {
            ListPoliciesRequest listPoliciesRequest = new ListPoliciesRequest();
            // The page size only sets how many policies come back per request; getPolicys follows
            // every page, so all policies are searched.
            listPoliciesRequest.setPageSize(50);
            List<Policy> policys = getPolicys(listPoliciesRequest);
            System.out.println("--policys count--: " + policys.size()); 
            
            // The policy is named after the thing, so each thing gets its own policy. An existing
            // policy of that name is reused as it is, not replaced.
            Optional<Policy> policy = policys.stream().filter(p -> p.getPolicyName().equals(thingName)).findFirst();
            if (!policy.isPresent()) {
                // Line breaks are dropped when the file is read; for a JSON policy document they
                // are only whitespace.
                String defaultPolicy = readFile("AWSPolicy.txt");
                CreatePolicyRequest createPolicyRequest = new CreatePolicyRequest()
                        .withPolicyName(thingName)
                        .withPolicyDocument(defaultPolicy);
                registerThingModel.getAWSIotClient().createPolicy(createPolicyRequest);
            }
            // The attach runs in both cases, whether the policy was just created or already
            // existed.
            AttachPolicyRequest attachPolicyRequest = new AttachPolicyRequest().withPolicyName(thingName)
                    .withTarget(certificateARN);
            registerThingModel.getAWSIotClient().attachPolicy(attachPolicyRequest);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Fetches one page, then recurses with the next marker until none is returned. This sets the
     * marker on the caller's request. With 120 policies and page size 50 there are 3 calls,
     * returning 50 + 50 + 20. Recursion depth equals the page count.
     */
    private List<Policy> getPolicys(ListPoliciesRequest listPoliciesRequest){
    
            ListPoliciesResult listPoliciesResult = registerThingModel.getAWSIotClient().listPolicies(listPoliciesRequest);
            List<Policy> policys = listPoliciesResult.getPolicies();
            String marker = listPoliciesResult.getNextMarker();
                // Fetch the following pages recursively
                if (null != marker) {
                    listPoliciesRequest.setMarker(marker);
                    policys.addAll(getPolicys(listPoliciesRequest));
                }
            return policys;
    }

    /**
     * Updates the specified identifier certificate status.
     *
     * @param certificateID Certificate unique identifier.
     *
     * @return True if operation is ended with success otherwise false.
     *
     */
    public boolean activeCertificate(String certificateID) {
        // Not guarded: SDK exceptions propagate, so a normal return is always true.
        UpdateCertificateRequest updateCertificateRequest = new UpdateCertificateRequest()
                .withNewStatus(CertificateStatus.ACTIVE)
                .withCertificateId(certificateID);
        registerThingModel.getAWSIotClient().updateCertificate(updateCertificateRequest);
        return true;
    }

    /**
     * Sets the endpoint address and the device name in the connection settings and downloads them to Logo! BM.
     *
     * @param thingName The unique name of the associated device.
     *
     * @return True if operation is ended with success otherwise false.
     *
     */
    public boolean downloadConnectionSettings(String thingName) {
        DescribeEndpointRequest describeEndpointRequest = new DescribeEndpointRequest();
        //Sets the endpoint type.
        describeEndpointRequest.setEndpointType("iot:Data-ATS");
        // Outside the try, so lookup failures propagate. The model's connection settings are
        // changed before the download and stay changed if the download fails.
        DescribeEndpointResult describeEndpointResult = registerThingModel.getAWSIotClient().describeEndpoint(describeEndpointRequest);
        //Sets the server name in connection settings.
        registerThingModel.getConnectionSettings().setServerName(describeEndpointResult.getEndpointAddress());
        //Sets the device name: The unique name of the associated device.
        registerThingModel.getConnectionSettings().setDeviceName(thingName);
        try {
            LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(registerThingModel.getDataTransfer());
            logoDataTransferWrapper.downloadConnectionSettings(registerThingModel.getConnectionSettings());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads a resource relative to this class's package and joins its lines without separators; an
     * IOException yields "".
     */
    private String readFile(String path) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(getClass().getResourceAsStream(path)))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the named CA through SecurityProxy. The lines are joined without separators.
     * FileNotFoundException and ClassNotFoundException propagate, and an IOException yields "".
     */
    private String readCAFile(String caName) throws FileNotFoundException, ClassNotFoundException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(SecurityProxy.getInstance().getInputStream(caName)))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Ends cloud registration on the BM and then closes the port. Any exception skips the
     * remaining steps and is only printed.
     */
    public void finish() {
        try {
            registerThingModel.getDataTransfer().rebuildConnection();
            LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(registerThingModel.getDataTransfer());
            logoDataTransferWrapper.finishCloudRegister();
            if (registerThingModel.getDataTransfer() != null) {
                registerThingModel.getDataTransfer().closePort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
