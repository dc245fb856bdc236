/*
 * Registers a device as an AWS IoT thing. It builds an IotClient from the credentials in the
 * shared RegisterThingModel, then creates the thing, a certificate signed from a CSR the device
 * generates, a policy and billing groups. It also pushes the certificate, trust anchor and
 * endpoint settings back to the device. Each device step branches on whether the model's
 * DataTransfer is an HttpDataTransfer84, which is called directly; other transfers go through a
 * LogoDataTransferWrapper. Every cloud call uses the client stored in AWSRegisterParameters by
 * rebuildIotClient, so that method must run first. Several methods report failure by printing the
 * trace and returning false or null instead of throwing.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.app.security.SecurityProxy;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.aws.AWSRegisterParameters;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.cloud.Cloud;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.iot.IotClient;
import software.amazon.awssdk.services.iot.model.AddThingToBillingGroupRequest;
import software.amazon.awssdk.services.iot.model.AttachPolicyRequest;
import software.amazon.awssdk.services.iot.model.AttachThingPrincipalRequest;
import software.amazon.awssdk.services.iot.model.BillingGroupProperties;
import software.amazon.awssdk.services.iot.model.CertificateStatus;
import software.amazon.awssdk.services.iot.model.CreateBillingGroupRequest;
import software.amazon.awssdk.services.iot.model.CreateCertificateFromCsrRequest;
import software.amazon.awssdk.services.iot.model.CreateCertificateFromCsrResponse;
import software.amazon.awssdk.services.iot.model.CreatePolicyRequest;
import software.amazon.awssdk.services.iot.model.CreateThingRequest;
import software.amazon.awssdk.services.iot.model.CreateThingResponse;
import software.amazon.awssdk.services.iot.model.DescribeCertificateRequest;
import software.amazon.awssdk.services.iot.model.DescribeCertificateResponse;
import software.amazon.awssdk.services.iot.model.DescribeEndpointRequest;
import software.amazon.awssdk.services.iot.model.DescribeEndpointResponse;
import software.amazon.awssdk.services.iot.model.GroupNameAndArn;
import software.amazon.awssdk.services.iot.model.ListBillingGroupsRequest;
import software.amazon.awssdk.services.iot.model.ListBillingGroupsResponse;
import software.amazon.awssdk.services.iot.model.ListPoliciesRequest;
import software.amazon.awssdk.services.iot.model.ListPoliciesResponse;
import software.amazon.awssdk.services.iot.model.Policy;
import software.amazon.awssdk.services.iot.model.Tag;
import software.amazon.awssdk.services.iot.model.UpdateCertificateRequest;
import software.amazon.awssdk.utils.StringUtils;

public class AWSThingRegister {

	/**
	 * Shared wizard model. It supplies the device connection, the register parameters holding the
	 * cloud client and CSR settings, the thing name, and the connection settings that
	 * downloadConnectionSettings fills in.
	 */
	private RegisterThingModel registerThingModel;
	/**
	 * Removed together with END_CERT from the described PEM so that only the Base64 body is left
	 * to decode.
	 */
	private static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
	private static final String END_CERT = "-----END CERTIFICATE-----";

	public AWSThingRegister(RegisterThingModel registerThingModel) {
		this.registerThingModel = registerThingModel;
	}

	/**
	 * Throws ExceptionAlreadyHandledException when the model has no DataTransfer, or when
	 * transmission is not possible after the connection is rebuilt; otherwise returns normally.
	 */
	public void check(JComponent owner) throws ExceptionAlreadyHandledException, CancellationException {
		// check whether transmission to the LOGO! is possible

		if (null == registerThingModel.getDataTransfer()) {
			throw new ExceptionAlreadyHandledException();
		}
		// Rebuilding first means isTransmissionPossible tests a fresh connection.
		registerThingModel.getDataTransfer().rebuildConnection();
		if (!registerThingModel.getDataTransfer().isTransmissionPossible(owner)) {
			throw new ExceptionAlreadyHandledException();
		}
	}

	/**
	 * Prepares the device for registration. For HttpDataTransfer84 it clears the cloud connection
	 * state and reports true; otherwise it returns the result of startCloudRegister. Any exception
	 * yields false. finish later sets the state back to true on the same path.
	 */
	public boolean connect() {
		boolean success = true;
		try {
			DataTransfer dataTransfer = registerThingModel.getDataTransfer();
			dataTransfer.rebuildConnection();
			LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(dataTransfer);
			if (dataTransfer instanceof HttpDataTransfer84) {
				logoDataTransferWrapper.setCloudConnectionState(false);
				success = true;
				return success;
			}
			return logoDataTransferWrapper.startCloudRegister();
		}catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * Creates the thing named in the model and returns the name the service reports. Service
	 * errors propagate as the SDK's unchecked exceptions.
	 */
	public String createThing() {
		CreateThingRequest createThingRequest = CreateThingRequest.builder().thingName(registerThingModel.getThingName()).build();
		CreateThingResponse createThingResult = this.getAwsIotClient().createThing(createThingRequest);
		return createThingResult.thingName();
	}

	/**
	 * Asks the device for a CSR built from the register parameters' CSR settings, then has the
	 * cloud sign it. Returns the response carrying the certificate id, ARN and PEM, or null on any
	 * failure, so callers must check for null.
	 */
	public CreateCertificateFromCsrResponse createCertificate() {
		// 1.1 generate CSR parameters
		String strCSRParameters = this.getAwsRegisterParameters().getCsrParameters().toString();

		try {

			String strCSR = "";
			DataTransfer dataTransfer = registerThingModel.getDataTransfer();
			LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(dataTransfer);
			// HttpDataTransfer84 takes only the parameter string; the wrapper path also passes two
			// zeros and the AWS cloud code.
			if (dataTransfer instanceof HttpDataTransfer84) {
				strCSR = ((HttpDataTransfer84) dataTransfer).getCSR(strCSRParameters);
			}else {
				// 1.2 get the Certificate Signing Request from the LOGO!
				strCSR = logoDataTransferWrapper.getCSR(strCSRParameters, 0, 0, Cloud.AWS.getCloudCode());
			}
			// 1.3 Create certificate from CSR
			CreateCertificateFromCsrRequest createCertificateFromCsrRequest = CreateCertificateFromCsrRequest.builder()
					.certificateSigningRequest(strCSR).build();
			// The request does not set the certificate active, so activeCertificate must be called
			// before the device can use it.
			return this.getAwsIotClient()
					.createCertificateFromCsr(createCertificateFromCsrRequest);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Attaches the given principal, a certificate ARN, to the thing. Returns false on any failure.
	 */
	public boolean applyCertificateToThing(String createdThingName, String certificate) {
		try {
			AttachThingPrincipalRequest attachThingPrincipalRequest = AttachThingPrincipalRequest.builder().thingName(createdThingName).principal(certificate).build();
			this.getAwsIotClient().attachThingPrincipal(attachThingPrincipalRequest);
			return true;
		}catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Fetches the certificate PEM by id, reduces it to raw DER bytes and writes them to the
	 * device. Returns false after printing the trace on any failure.
	 */
	public boolean downloadCertificateToBM(String certificateId) {

		try {
			DescribeCertificateRequest describeCertificateRequest = DescribeCertificateRequest.builder().certificateId(certificateId).build();

			DescribeCertificateResponse describeCertificateResult = this.getAwsIotClient()
					.describeCertificate(describeCertificateRequest);
			// Example: a PEM made of the begin marker, two body lines and the end marker becomes
			// the two body lines joined into one string, ready for Base64 decoding.
			String certificatePem = describeCertificateResult.certificateDescription().certificatePem()
					.replaceAll(BEGIN_CERT, "").replaceAll(END_CERT, "").replaceAll("\n", "");

			DataTransfer dataTransfer = registerThingModel.getDataTransfer();
			
			if (dataTransfer instanceof HttpDataTransfer84) {
				((HttpDataTransfer84) dataTransfer).downloadDeviceCertFile(Base64.getDecoder().decode(certificatePem));
			}else {
				// 2.1 Digital Certificate
				LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(
						registerThingModel.getDataTransfer());
				logoDataTransferWrapper.downloadCertificate(Base64.getDecoder().decode(certificatePem),
						Cloud.AWS.getCloudCode(), 0);
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Unlike the other device steps, this lets every failure propagate; it returns true once the
	 * upload call returns.
	 */
	public boolean downloadTrustAnchor() throws TransmissionFailedException,
			ExceptionAlreadyHandledException, IOException, FileNotFoundException, ClassNotFoundException {
		// 2.2 Trust Anchor
		DataTransfer dataTransfer = registerThingModel.getDataTransfer();
		// Loaded through SecurityProxy rather than the class path; the lines are joined without
		// separators before being Base64-decoded below.
		String trustAnchor = readCAFile("AmazonRootCA.pem");

		if (dataTransfer instanceof HttpDataTransfer84) {
			((HttpDataTransfer84) dataTransfer).downloadServerCAFile(Base64.getDecoder().decode(trustAnchor));
		}else {
			LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(dataTransfer);
			logoDataTransferWrapper.downloadTrustAnchor(Base64.getDecoder().decode(trustAnchor),
					Cloud.AWS.getCloudCode(), 0);
		}
		return true;
	}

	/**
	 * Makes sure a policy named after the thing exists, creating it from the bundled AWSPolicy.txt
	 * document when absent, then attaches it to the certificate ARN. Reuse is decided by name
	 * match only, so an existing policy keeps its current document. Returns false on any failure.
	 */
	public boolean createPolicyAndApplyToCertificate(String thingName, String certificateARN) {
		try {
			// A page size of 50 only sets the page length; getPolicys follows the markers to
			// collect every policy.
			ListPoliciesRequest listPoliciesRequest = ListPoliciesRequest.builder().pageSize(50).build();
			List<Policy> policys = getPolicys(listPoliciesRequest);
			System.out.println("--policys count--: " + policys.size());

			Optional<Policy> policy = policys.stream().filter(p -> p.policyName().equals(thingName)).findFirst();
			if (!policy.isPresent()) {
				String defaultPolicy = readFile("AWSPolicy.txt");
				CreatePolicyRequest createPolicyRequest = CreatePolicyRequest.builder()
						.policyName(thingName)
						.policyDocument(defaultPolicy)
						.build();
				this.getAwsIotClient().createPolicy(createPolicyRequest);
			}

			AttachPolicyRequest attachPolicyRequest = AttachPolicyRequest
					.builder()
					.policyName(thingName)
					.target(certificateARN)
					.build();
			this.getAwsIotClient().attachPolicy(attachPolicyRequest);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Recursive pagination. Each call fetches one page and, while nextMarker is non-null, appends
	 * the following pages. With 120 policies and a page size of 50, it makes three calls that
	 * return 50, 50 and 20 entries.
	 */
	private List<Policy> getPolicys(ListPoliciesRequest listPoliciesRequestarg) {
		ListPoliciesResponse listPoliciesResult = this.getAwsIotClient().listPolicies(listPoliciesRequestarg);
		List<Policy> policys = listPoliciesResult.policies().stream().collect(Collectors.toList());

		String marker = listPoliciesResult.nextMarker();
		if (null != marker) {
			policys.addAll(getPolicys(listPoliciesRequestarg.toBuilder().marker(marker).build()));
		}
		return policys;
	}

	/**
	 * Sets the certificate's status to ACTIVE. Always returns true; service errors surface as
	 * exceptions.
	 */
	public boolean activeCertificate(String certificateID) {
		UpdateCertificateRequest updateCertificateRequest = UpdateCertificateRequest.builder().newStatus(CertificateStatus.ACTIVE)
				.certificateId(certificateID).build();
		this.getAwsIotClient().updateCertificate(updateCertificateRequest);

		return true;
	}

	/**
	 * Looks up the account's ATS data endpoint and stores it, with the thing name, in the model's
	 * connection settings, then writes those settings to the device. The endpoint lookup runs
	 * outside the try, so its errors throw; device errors return false.
	 */
	public boolean downloadConnectionSettings(String thingName) {
		DescribeEndpointRequest describeEndpointRequest = DescribeEndpointRequest
				.builder()
				.endpointType("iot:Data-ATS")
				.build();
		DescribeEndpointResponse describeEndpointResult = this.getAwsIotClient().describeEndpoint(describeEndpointRequest);

		registerThingModel.getConnectionSettings().setServerName(describeEndpointResult.endpointAddress());

		registerThingModel.getConnectionSettings().setDeviceName(thingName);
		try {
			DataTransfer dataTransfer = registerThingModel.getDataTransfer();
			LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(dataTransfer);
			if (dataTransfer instanceof HttpDataTransfer84) {
				AWSRegisterParameters awsRegisterParameters = this.getAwsRegisterParameters();
				byte[] connByte = registerThingModel.getConnectionSettings().getBytes();
				// HttpDataTransfer84 takes one 196-byte block. The serialized settings are copied
				// from index 0, and the topic type chosen in AWSTopicSelectPanel goes in the last
				// byte, index 195. Settings longer than 196 bytes make arraycopy throw, which is
				// caught and returns false.
				byte[] requestByte = new byte[196];
				System.arraycopy(connByte, 0, requestByte, 0, connByte.length);
				requestByte[195] = (byte) awsRegisterParameters.getTopicType();
				((HttpDataTransfer84) dataTransfer).downloadCloudConnectionParameters(requestByte);
			} else {
				logoDataTransferWrapper.downloadConnectionSettings(registerThingModel.getConnectionSettings());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads a resource relative to this class's package and joins its lines without separators. An
	 * IOException yields an empty string.
	 */
	private String readFile(String path) {
		StringBuilder sb = null;
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(this.getClass().getResourceAsStream(path)));) {
			String line;
			sb = new StringBuilder();

			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same as readFile, but the stream comes from SecurityProxy by name instead of the class path.
	 */
	private String readCAFile(String caName) throws FileNotFoundException, ClassNotFoundException {
		StringBuilder sb = null;
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(SecurityProxy.getInstance().getInputStream(caName)));) {
			String line;
			sb = new StringBuilder();

			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Ends registration on the device. HttpDataTransfer84 gets its cloud connection state set to
	 * true; other transfers call finishCloudRegister. The port is then closed, and every failure
	 * is printed and swallowed.
	 */
	public void finish() {
		try {
			DataTransfer dataTransfer = registerThingModel.getDataTransfer();
			dataTransfer.rebuildConnection();
			LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(dataTransfer);
			if (dataTransfer instanceof HttpDataTransfer84) {
				logoDataTransferWrapper.setCloudConnectionState(true);
			}else {
				logoDataTransferWrapper.finishCloudRegister();
			}
			if (null != registerThingModel.getDataTransfer()) {
				registerThingModel.getDataTransfer().closePort();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the thing to an existing billing group. Returns false on any failure.
	 */
	public boolean addThingToBillingGroup(String createdThingName, String billingGroupName) {
		try {
			AddThingToBillingGroupRequest addThingToBillingGroupRequest = AddThingToBillingGroupRequest
					.builder()
					.thingName(createdThingName)
					.billingGroupName(billingGroupName)
					.build();
			this.getAwsIotClient().addThingToBillingGroup(addThingToBillingGroupRequest);
			return true;
		}catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Creates a billing group with the given description and tags. Returns false on any failure.
	 */
	public boolean createBillingGroup(String billingGroupName, String description, List<Tag> tags) {
		try {
			CreateBillingGroupRequest createBillingGroupRequest = CreateBillingGroupRequest
					.builder()
					.billingGroupName(billingGroupName)
					.billingGroupProperties(BillingGroupProperties.builder().billingGroupDescription(description).build())
					.tags(tags)
					.build();
			this.getAwsIotClient().createBillingGroup(createBillingGroupRequest);

			return true;
		}catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Recursively follows nextToken while keeping the caller's other request settings, and returns
	 * the groups from every page. Errors propagate.
	 */
	public List<GroupNameAndArn> getAllBillingGroups(ListBillingGroupsRequest listBillingGroupsRequest) {
		ListBillingGroupsResponse listBillingGroupsResult = this.getAwsIotClient().listBillingGroups(listBillingGroupsRequest);
		List<GroupNameAndArn> billingGroups = listBillingGroupsResult.billingGroups().stream().collect(Collectors.toList());
		String nextToken = listBillingGroupsResult.nextToken();
		if (null != nextToken) {
			ListBillingGroupsRequest lbrg = listBillingGroupsRequest.toBuilder().nextToken(nextToken).build();
			billingGroups.addAll(getAllBillingGroups(lbrg));
		}
		return billingGroups;
	}

	/**
	 * Builds a new IotClient and stores it in the register parameters, where getAwsIotClient reads
	 * it. Session credentials are used only when a session token is present; otherwise the plain
	 * key pair is used. Must run again after the credentials or region change.
	 */
	public void rebuildIotClient() {
		AWSRegisterParameters awsRegisterParameters = this.getAwsRegisterParameters();
		AwsCredentials credentials = null;
		if (StringUtils.isEmpty(awsRegisterParameters.getSessionToken())) {
			credentials = AwsBasicCredentials.create(awsRegisterParameters.getAccessKeyID(), awsRegisterParameters.getSecertAccessKey());
		}else {
			credentials = AwsSessionCredentials.create(awsRegisterParameters.getAccessKeyID(), awsRegisterParameters.getSecertAccessKey(), awsRegisterParameters.getSessionToken());
		}
		final IotClient awsIotClient = IotClient.builder().credentialsProvider(StaticCredentialsProvider.create(credentials)).region(Region.of(awsRegisterParameters.getRegion())).build();
		awsRegisterParameters.setAwsIotClient(awsIotClient);
	}

	private AWSRegisterParameters getAwsRegisterParameters() {
		// The cast assumes the model's register parameters are AWSRegisterParameters; anything
		// else throws ClassCastException.
		return (AWSRegisterParameters) registerThingModel.getRegisterParameters();
	}

	private IotClient getAwsIotClient() {
		AWSRegisterParameters awsRegisterParameters = this.getAwsRegisterParameters();
		return awsRegisterParameters.getAwsIotClient();
	}
}
