/*
 * Logs in to AWS IoT with the keys entered on the login panel, then stores the names of the
 * account's existing things and billing groups in the shared register parameters for later wizard
 * steps. process builds the credentials, creates an IotClient for the chosen region and stores
 * that client on the parameters. It then pages through the things and billing groups, advancing a
 * progress indicator as it goes. process needs getProgressInfo to have run first, because
 * progressInfo is only assigned there. Client-side failures and HTTP 403 replies become
 * RegisterFailedException with localized HTML text, and other IoT errors are rethrown.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.aws.AWSRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import java.util.List;
import java.util.stream.Collectors;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.exception.SdkClientException;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.iot.IotClient;
import software.amazon.awssdk.services.iot.model.GroupNameAndArn;
import software.amazon.awssdk.services.iot.model.IotException;
import software.amazon.awssdk.services.iot.model.ListBillingGroupsRequest;
import software.amazon.awssdk.services.iot.model.ListBillingGroupsResponse;
import software.amazon.awssdk.services.iot.model.ListThingsRequest;
import software.amazon.awssdk.services.iot.model.ListThingsResponse;
import software.amazon.awssdk.services.iot.model.ThingAttribute;
import software.amazon.awssdk.utils.StringUtils;

public class AWSLogInModel extends WizardPanelModel {

	/** The wizard's panel in the assistant. */
	private AWSLogInPanel awsLogInPanel = null;

	/**
	 * Assigned only in getProgressInfo; process writes its note and percentages into it, so it is
	 * null until getProgressInfo has been called.
	 */
	private ProgressInfo progressInfo;

	public AWSLogInModel(WizardModel wizardModel) {
		super(wizardModel);
		this.awsLogInPanel = new AWSLogInPanel(this);
		// After a successful login the wizard always moves on to the step that chooses between a
		// new and an existing thing.
		this.nextPanelModel = new AWSSelectThingModel(wizardModel);
	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return awsLogInPanel;
	}

	@Override
	public Object process() throws Exception {
		// Inputs are locked while the network calls run; the finally block unlocks them on every
		// exit, including thrown exceptions.
		awsLogInPanel.setFunctionEnabled(false);
		try {
			RegisterThingModel registerThingModel = (RegisterThingModel) getWizardModel();
			AWSRegisterParameters awsRegisterParameters = (AWSRegisterParameters) registerThingModel.getRegisterParameters();

			AwsCredentials credentials;
			// An empty or null session token selects plain key-pair credentials; a non-empty token
			// selects temporary session credentials, which need all three values.
			if (StringUtils.isEmpty(awsRegisterParameters.getSessionToken())) {
				credentials = AwsBasicCredentials.create(awsRegisterParameters.getAccessKeyID(), awsRegisterParameters.getSecertAccessKey());
			} else {
				credentials = AwsSessionCredentials.create(awsRegisterParameters.getAccessKeyID(), awsRegisterParameters.getSecertAccessKey(),
						awsRegisterParameters.getSessionToken());
			}
			// The region is the bare id that the panel stored, for example us-east-2, not the
			// label shown in the combo box.
			IotClient awsIotClient = IotClient.builder().credentialsProvider(StaticCredentialsProvider.create(credentials))
					.region(Region.of(awsRegisterParameters.getRegion())).build();
			// Kept on the shared parameters so that later steps reuse this same client.
			awsRegisterParameters.setAwsIotClient(awsIotClient);
			progressInfo.setNote(
					Language.getString("wizard.cloud.aws.status.connectIot", "Connecting to IoT service..."));

			// Cleared before refilling, so running this step again starts from the current cloud
			// state rather than adding to old names.
			awsRegisterParameters.getExistingThingNames().clear();
			ListThingsRequest listThingsRequest = ListThingsRequest.builder().build();
			// Progress runs 20 before listing things, 45 before billing groups, 70 before copying
			// names and 100 at the end, on the 1 to 100 scale from getProgressInfo.
			progressInfo.setCurrent(20);
			List<ThingAttribute> allThings = getAllThings(awsIotClient, listThingsRequest);

			awsRegisterParameters.getExistingBillingGroups().clear();
			ListBillingGroupsRequest listBillingGroupsRequest = ListBillingGroupsRequest.builder().build();
			progressInfo.setCurrent(45);
			List<GroupNameAndArn> allBillingGroups = getAllBillingGroups(awsIotClient, listBillingGroupsRequest);
			progressInfo.setCurrent(70);
			if (allThings.size() > 0) {
				// Only the names are kept; the rest of each listed thing is discarded.
				for (ThingAttribute thing : allThings) {
					awsRegisterParameters.getExistingThingNames().add(thing.thingName());
				}

			}
			if (allBillingGroups.size() > 0) {
				allBillingGroups.stream().forEach(k -> awsRegisterParameters.getExistingBillingGroups().add(k.groupName()));
			}
			progressInfo.setCurrent(100);
		} catch (SdkClientException ex) {
			throw new RegisterFailedException(Language.getString("wizard.cloud.aws.error.connectionError",
					"<html>Unable to connect to AWS Iot. <br>Make sure your computer is connected to the internet,</br> <br>and the access key is valid.</br></html> "));
		} catch (IotException e) {
			// A 403 reply, such as for invalid keys, becomes a two-item HTML hint so the Swing
			// dialog shows the line breaks; any other status code is rethrown unchanged.
			if (e.statusCode() == 403) {
				StringBuffer sb = new StringBuffer();
				sb.append("<html>");
				sb.append(Language.getString("wizard.cloud.aws.error.accessForbidden", "Can not access AWS Cloud."));
				sb.append("<br>");
				sb.append("1." + Language.getString("wizard.cloud.aws.error.checkInput", "Check your input."));
				sb.append("<br>");
				sb.append("2." + Language.getString("wizard.cloud.aws.error.checkAccount", "Make sure that your AWS Cloud account is valid."));
				sb.append("</html>");
				throw new RegisterFailedException(sb.toString());
			}
			throw e;
		} finally {
			awsLogInPanel.setFunctionEnabled(true);
		}
		return null;
	}

	/**
	 * Lists one page, drops things whose name starts with "__CLOUDAPP__", and calls itself again
	 * with the returned nextToken until a page has none. Later pages are appended after earlier
	 * ones, and the recursion goes one level deeper per page.
	 */
	private List<ThingAttribute> getAllThings(IotClient awsIotClient, ListThingsRequest listThingsRequest) {
		ListThingsResponse listThingsResult = awsIotClient.listThings(listThingsRequest);
		List<ThingAttribute> things = listThingsResult.things().stream().filter(t -> !t.thingName().startsWith("__CLOUDAPP__"))
				.collect(Collectors.toList());
		String nextToken = listThingsResult.nextToken();
		if (null != nextToken) {
			// toBuilder keeps the rest of the original request and replaces only the page token.
			ListThingsRequest ltr = listThingsRequest.toBuilder().nextToken(nextToken).build();
			things.addAll(getAllThings(awsIotClient, ltr));
		}
		return things;
	}

	@Override
	public ProgressInfo getProgressInfo() {
		// A new ProgressInfo is made on every call, and process writes to whichever instance was
		// made last.
		this.progressInfo = new ProgressInfo();
		this.progressInfo
				.setTitle(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.logIn", "Log In"));
		this.progressInfo.setMin(1);
		this.progressInfo.setMax(100);
		return this.progressInfo;
	}

	/**
	 * Uses the same paging as getAllThings but keeps every group; each page is collected into a
	 * list, and later pages are appended to it.
	 */
	private List<GroupNameAndArn> getAllBillingGroups(IotClient awsIotClient, ListBillingGroupsRequest listBillingGroupsRequest) {
		ListBillingGroupsResponse listBillingGroupsResult = awsIotClient.listBillingGroups(listBillingGroupsRequest);
		List<GroupNameAndArn> billingGroups = listBillingGroupsResult.billingGroups().stream().collect(Collectors.toList());
		String nextToken = listBillingGroupsResult.nextToken();
		if (null != nextToken) {
			ListBillingGroupsRequest lbrg = listBillingGroupsRequest.toBuilder().nextToken(nextToken).build();
			billingGroups.addAll(getAllBillingGroups(awsIotClient, lbrg));
		}
		return billingGroups;
	}
}
