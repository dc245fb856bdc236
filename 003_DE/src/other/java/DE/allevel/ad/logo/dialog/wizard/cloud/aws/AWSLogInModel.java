/*
 * Drives the log-in step. It builds an AWS IoT client from the access key, secret and region held
 * in RegisterThingModel, stores the client back in that model, and refills the model's list of
 * existing thing names from every page of the account's things. getProgressInfo creates the
 * progress object that process updates, so it has to be called before process. While process runs,
 * the panel's inputs are disabled, and they are enabled again however it ends. The next step is
 * set to the select-thing panel.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.util.Language;

import com.amazonaws.SdkClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.iot.AWSIot;
import com.amazonaws.services.iot.AWSIotClientBuilder;
import com.amazonaws.services.iot.model.ListThingsRequest;
import com.amazonaws.services.iot.model.ListThingsResult;
import com.amazonaws.services.iot.model.ThingAttribute;

import java.util.List;

/**
 * Wizard panel model for AWS Log in panel
 *
 */

public class AWSLogInModel extends WizardPanelModel{

	private AWSLogInPanel awsLogInPanel = null;
	
	/**
	 * Assigned only in getProgressInfo, and process uses it without a null check.
	 */
	private ProgressInfo progressInfo;

	public AWSLogInModel(WizardModel wizardModel) {
		super(wizardModel);
		this.awsLogInPanel = new AWSLogInPanel(this);
		this.nextPanelModel = new AWSSelectThingModel(wizardModel);
	}
	
	@Override
	public WizardInputPanel getWizardInputPanel() {
		return this.awsLogInPanel;
	}

	@Override
	public Object process() throws Exception {

        // Locks the inputs so they cannot change while the client is built and queried.
        this.awsLogInPanel.setFunctionEnabled(false);
		try{
			
	        final RegisterThingModel registerThingModel = (RegisterThingModel) this.getWizardModel();

	        AWSCredentials credentials = new BasicAWSCredentials(registerThingModel.getAccessKeyID(), registerThingModel.getSecertAccessKey());
			AWSIot awsIotClient = AWSIotClientBuilder.standard()
					     									.withCredentials(new AWSStaticCredentialsProvider(credentials))
					     									.withRegion(registerThingModel.getRegion())
					     									.build();
			registerThingModel.setAWSIotClient(awsIotClient);
			
			progressInfo.setNote(Language.getString("wizard.cloud.aws.status.connectIot", "Connecting to IoT service..."));

			// Cleared before refilling so names from an earlier log-in, for example with another
			// region, do not remain and wrongly block or list names.
			registerThingModel.getExistingThingNames().clear();
			
	        ListThingsRequest listThingsRequest = new ListThingsRequest();
	        // Progress reads 20 before listing, 70 after all pages are fetched, and 100 once the
	        // names are copied.
	        progressInfo.setCurrent(20);

	        List<ThingAttribute> things = this.getAllThings(awsIotClient, listThingsRequest);
	        progressInfo.setCurrent(70);
	        if(things.size() > 0){
	        	for(ThingAttribute thingAttribute : things){
	        		registerThingModel.getExistingThingNames().add(thingAttribute.getThingName());
	        	}
	        }
	        
	        progressInfo.setCurrent(100);
	        
		}catch (SdkClientException ex){
			throw new RegisterFailedException(Language.getString("wizard.cloud.aws.error.connectionError", 
					"<html>Unable to connect to AWS Iot. <br>Make sure your computer is connected to the internet,</br> <br>and the access key is valid.</br></html> "));
		}
		finally{
	        this.awsLogInPanel.setFunctionEnabled(true);
		}
		
		return null;
	}
	
	/**
	 * To get all things attributes from customer's AWS IoT account specified by AWS IoT Client
	 * 
	 * @param awsIotClient
	 * @param listThingsRequest
	 * @return all things attributes from customer's AWS IoT account specified by AWS IoT Client
	 */
	private List<ThingAttribute> getAllThings(AWSIot awsIotClient, ListThingsRequest listThingsRequest){
	
        // Fetches one page. If the service returns a next token, the method writes that token into
        // the same request and recurses, appending the later pages to this page's list. For
        // example, three pages lead to two recursive calls, and the first page's list ends up
        // holding all three pages in order. Because the request object is changed in place, it
        // cannot start a fresh listing afterwards.
        ListThingsResult listThingsResult = awsIotClient.listThings(listThingsRequest);

        List<ThingAttribute> things = listThingsResult.getThings();
        
        String nextToken = listThingsResult.getNextToken();
        if((null != nextToken)){
        	listThingsRequest.setNextToken(nextToken);
            things.addAll(this.getAllThings(awsIotClient, listThingsRequest));
        }
		return things;
	}
	
	@Override
	public ProgressInfo getProgressInfo() {
		// Creates a new ProgressInfo on each call, with a range of 1 to 100; process writes 20, 70
		// and 100 into whichever instance was created last.
		this.progressInfo = new ProgressInfo();
		this.progressInfo.setTitle(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.logIn", "Log In"));
		this.progressInfo.setMin(1);
		this.progressInfo.setMax(100);
		return progressInfo;
	}
}
