/*
 * Runs the AWS IoT register step of the wizard. process drives an AWSThingRegister through these
 * steps: checking the device, optionally creating a thing and adding it to a billing group, then
 * creating and activating a certificate with a policy. It then attaches the certificate to the
 * thing and downloads it and the connection settings to the BM. Progress notes and percentages go
 * to the ProgressInfo built by getProgressInfo, so that method must run before process. Every
 * failure ends as a RegisterFailedException with a localized message and marks the
 * RegisterThingModel as not succeeded; success marks it succeeded and sets a status text.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterStatusModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.aws.AWSRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import java.util.concurrent.CancellationException;

import software.amazon.awssdk.services.iot.model.CreateCertificateFromCsrResponse;
import software.amazon.awssdk.utils.StringUtils;

/**
 * Model to create and apply new certificate to AWS IoT devices
 * 
 */
public class AWSCreateCertificateModel extends WizardPanelModel {
    
    private AWSCreateCertificatePanel awsCreateCertificationPanel = null;
    /**
     * Created by getProgressInfo and written to by process; it is null until getProgressInfo has
     * run.
     */
    private ProgressInfo progressInfo;
    
    public AWSCreateCertificateModel(WizardModel wizardModel) {
        super(wizardModel);
        // The panel receives this model, and process disables and re-enables its controls around
        // the run.
        awsCreateCertificationPanel = new AWSCreateCertificatePanel(this);
        // After this step, the wizard moves on to a RegisterStatusModel.
        nextPanelModel = new RegisterStatusModel(wizardModel);
    }

    public WizardInputPanel getWizardInputPanel() {
        return awsCreateCertificationPanel;
    }

    public Object process() throws Exception {
        // Controls stay disabled for the whole run; the finally block turns them back on for every
        // exit path.
        awsCreateCertificationPanel.setFunctionEnabled(false);
        // A fresh register is built for each run from the wizard model, which must be a
        // RegisterThingModel.
        AWSThingRegister awsThingRegister = new AWSThingRegister((RegisterThingModel) wizardModel);
        boolean isRegisterStarted = false;
        try {
            awsThingRegister.rebuildIotClient();
            try {
                // Any exception from check is replaced by the generic connect-device failure, so
                // its own message is not shown.
                awsThingRegister.check(awsCreateCertificationPanel);
            } catch (Exception ex) {
                throw new RegisterFailedException(
                    Language.getString("error.com.connectdevicefail", "Unable to connect to the target device"));
            }
            
            RegisterThingModel registerThingModel = (RegisterThingModel) getWizardModel();
            AWSRegisterParameters awsRegisterParameters =
                    (AWSRegisterParameters) registerThingModel.getRegisterParameters();
            
            // Starts as the name from the model; createThing's return value replaces it when a new
            // thing is made.
            String thingName = registerThingModel.getThingName();
            
            // if create new thing is checked
            if (awsRegisterParameters.isCreateNewThing()) {
                progressInfo.setNote(Language.getString("wizard.cloud.aws.status.creatingThing",
                        "Creating AWS IoT thing..."));
                thingName = awsThingRegister.createThing();
                if (thingName == null) {
                    // failed to create the certain thing
                    throw new RegisterFailedException(
                        Language.getString("wizard.cloud.aws.error.failedToCreateThing",
                        "Failed to create new thing! Please check your internet connection and make sure the thing name aren't duplicated."));
                }
                
                String billingGroup = awsRegisterParameters.getBillingGroup();
                // A billing group is joined only for a newly created thing, and only when a group
                // name was given.
                if (!StringUtils.isEmpty(billingGroup)) {
                    progressInfo.setNote(Language.getString("wizard.cloud.aws.status.addThingToBillingGroup",
                            "Adding AWS IoT thing to Billing Group..."));
                    boolean succeed = awsThingRegister.addThingToBillingGroup(thingName, billingGroup);
                    if (!succeed) {
                        // failed to add the thing to the billing group
                        throw new RegisterFailedException(
                                Language.getString("wizard.cloud.aws.error.failedToAddBillingGroup",
                                        "Failed to add IoT thing! Please check the thing does exist and try again."));    
                    }
                }
            }
            
            // A false from connect is reported with the certificate failure message.
            if (!awsThingRegister.connect()) {
                // Fail to connect internet 
                throw new RegisterFailedException(
                    Language.getString("wizard.cloud.aws.error.failedToCreateCertificate",
                    "Failed to create certificate! Please check your internet connection and try again."));
            }
            
            // Set only after connect succeeds, so the finally block calls finish only for a run
            // that actually connected.
            isRegisterStarted = true;
            
            // increase the current to prevent the user think the progress bar
            // is "hanged"
            progressInfo.setCurrent(20);
            progressInfo.setNote(Language.getString("wizard.cloud.aws.status.creatingCertificate",
                    "Creating certificate..."));
            
            awsThingRegister.downloadTrustAnchor();
            
            // A null response, or one without an ARN, stops the run before any policy or
            // activation step.
            CreateCertificateFromCsrResponse certificate = awsThingRegister.createCertificate();
            if (certificate == null || certificate.certificateArn() == null) {
                throw new RegisterFailedException(
                    Language.getString("wizard.cloud.aws.error.failedToCreateCertificate",
                    "Failed to create certificate! Please check your internet connection and try again."));
            }
            
            // createPolicyAndApplyToCertificate
            awsThingRegister.createPolicyAndApplyToCertificate(thingName, certificate.certificateArn());

            // active certificate
            awsThingRegister.activeCertificate(certificate.certificateId());

            // The steps 20, 40, 70, 90 and 100 all lie within the 1 to 100 range set in
            // getProgressInfo.
            progressInfo.setCurrent(40);
            progressInfo.setNote(Language.getString("wizard.cloud.aws.status.applingCertificate",
                    "Applying certificate to AWS IoT thing..."));
            boolean succeed =
                    awsThingRegister.applyCertificateToThing(thingName, certificate.certificateArn());
            if (!succeed) {
                // failed to apply the certificate to the thing
                throw new RegisterFailedException(
                        Language.getString("wizard.cloud.aws.error.failedToApplyCertificate",
                                "Failed to apply certificate! Please check the thing does exist and try again."));    
            }
            
            progressInfo.setCurrent(70);
            progressInfo.setNote(Language.getString("wizard.cloud.aws.status.downloadingCertificate",
                    "Downloading certificate to BM..."));
            
            // The certificate is identified by ID for activation and for this download, but by ARN
            // for the policy and the thing attachment.
            succeed = awsThingRegister.downloadCertificateToBM(certificate.certificateId());
            if (!succeed) {
                // failed to download the certificate to the BM
                throw new RegisterFailedException(
                        Language.getString("wizard.cloud.aws.error.failedToDownloadCertificate",
                                "Failed to download certificate! Please check the BM connection."));    
            }
            progressInfo.setCurrent(90);
            succeed = awsThingRegister.downloadConnectionSettings(thingName);
            if (!succeed) {
                // failed to download the connection settings
                throw new RegisterFailedException(
                        Language.getString("wizard.cloud.aws.error.failedToDownloadConnectionSettings",
                                "Failed to download connection settings! Please check the BM connection."));    
            }
            progressInfo.setCurrent(100);
            ((RegisterThingModel) wizardModel).setRegisterSucceed(true);
            ((RegisterThingModel) wizardModel).setRegisterStatus(Language.getString(
                    "dialog.logoSetting.online.cloudConnectionSettings.aws.registerThingIsDone",
                    "Congratulations! You have successfully registered!"));
        }
        catch (CancellationException ex) {
            ((RegisterThingModel) wizardModel).setRegisterSucceed(false);
            // Cancellation is turned into a user-cancelled message and a failed register.
            throw new RegisterFailedException(Language.getString(
                    "wizard.cloud.aws.userCancelled",
                    "User cancelled the register."));
        }
        catch (RegisterFailedException ex) {
            ((RegisterThingModel) wizardModel).setRegisterSucceed(false);
            // Caught ahead of the generic handler, so the localized message set above passes
            // through unchanged instead of being wrapped again.
            throw ex;
        }
        catch (Exception ex) {
            // Other exceptions are printed and wrapped with their own message, which may be null.
            ex.printStackTrace();
            ((RegisterThingModel) wizardModel).setRegisterSucceed(false);
            throw new RegisterFailedException(ex.getMessage());
        }
        finally {
            if (isRegisterStarted) {
                // finish runs whenever connect succeeded, including on failures after that point.
                awsThingRegister.finish();
            }
            awsCreateCertificationPanel.setFunctionEnabled(true);
        }
        
        // The result carries no data; the outcome is reported through the wizard model.
        return null;
    }

    
    public ProgressInfo getProgressInfo() {
        // Each call replaces the stored ProgressInfo, so process reports to the most recently
        // created one.
        progressInfo = new ProgressInfo();
        progressInfo.setTitle(
                Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerThing", "Register Thing"));
        progressInfo.setMin(1);
        progressInfo.setMax(100);
        return progressInfo;
    }
}
