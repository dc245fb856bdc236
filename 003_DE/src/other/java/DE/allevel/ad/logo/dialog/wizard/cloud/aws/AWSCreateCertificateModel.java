/*
 * Runs the actual AWS IoT registration when the certificate page is processed. process locks the
 * panel inputs and builds an AWSThingRegister over the shared RegisterThingModel. It then calls it
 * in a fixed order: check, optional thing creation, connect, trust anchor, certificate creation,
 * policy, activation, attaching to the thing, then downloads to BM. Each failure becomes a
 * RegisterFailedException and leaves the success flag false. getProgressInfo must run before
 * process, because process writes notes and percentages into the object it creates.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterStatusModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;

import com.amazonaws.services.iot.model.CreateCertificateFromCsrResult;

import java.util.concurrent.CancellationException;

/**
 * Wizard panel to enter the device's information.
 */
public class AWSCreateCertificateModel
    extends
    WizardPanelModel {

    /**
     * @wbp.parser.constructor
     */
    public AWSCreateCertificateModel(WizardModel wizardModel) {
        super(wizardModel);

        awsCreateCertificationPanel = new AWSCreateCertificatePanel(this);

        // The next step is the status page, which displays the registerStatus text set at the end
        // of process.
        nextPanelModel = new RegisterStatusModel(wizardModel);
    }

    @Override
    public WizardInputPanel getWizardInputPanel() {
        return awsCreateCertificationPanel;
    }

    @Override
    public Object process() throws Exception {
        // The inputs stay locked for the whole run; the finally block re-enables them whatever the
        // outcome.
        awsCreateCertificationPanel.setFunctionEnabled(false);

        AWSThingRegister awsThingRegister = new AWSThingRegister((RegisterThingModel) wizardModel);
        // This flag turns true only after connect succeeds, so finish is called only when the
        // connection was actually opened.
        boolean isRegisterStarted = false;

        try {
            try {
                // check reports its own errors to the user, so only a generic connect-failure
                // message is rethrown here.
                awsThingRegister.check(awsCreateCertificationPanel);

            } catch (ExceptionAlreadyHandledException ex) {
                // the error/info message is already displayed to the user.
                throw new RegisterFailedException(Language.getString("error.com.connectdevicefail",
                        "Unable to connect to the target device"));
            }

            String thingName = ((RegisterThingModel) wizardModel).getThingName();

            // When a new thing is requested, the name returned by createThing replaces the stored
            // one. A null return means creation failed.
            if (((RegisterThingModel) wizardModel).isCreateNewThing()) {
                progressInfo.setNote(Language.getString("wizard.cloud.aws.status.creatingThing",
                        "Creating AWS IoT thing..."));
                thingName = awsThingRegister.createThing();

                if (thingName == null) {
                    throw new RegisterFailedException(Language.getString("wizard.cloud.aws.error.failedToCreateThing",
                            "Failed to create new thing! Please check your internet connection and make sure the thing name aren't duplicated."));
                }
            }

            if (!awsThingRegister.connect()) {
                throw new RegisterFailedException(Language.getString("wizard.cloud.aws.error.failedToCreateCertificate",
                        "Failed to create certificate! Please check your internet connection and try again."));
            }
            isRegisterStarted = true;

            // The milestones 20, 40, 70, 90 and 100 sit on the 1 to 100 scale set in
            // getProgressInfo.
            progressInfo.setCurrent(20);

            progressInfo.setNote(Language
                    .getString("wizard.cloud.aws.status.creatingCertificate", "Creating certificate..."));

            awsThingRegister.downloadTrustAnchor(); // download the trust anchor from aws

            CreateCertificateFromCsrResult certificate = awsThingRegister.createCertificate();
            // A result without a certificate ARN counts the same as no result, since the ARN is
            // needed to attach both the policy and the thing.
            if (certificate == null || certificate.getCertificateArn() == null) {
                throw new RegisterFailedException(Language.getString("wizard.cloud.aws.error.failedToCreateCertificate",
                        "Failed to create certificate! Please check your internet connection and try again."));
            }
            awsThingRegister.createPolicyAndApplyToCertificate(thingName, certificate.getCertificateArn());
            // Activation uses the certificate ID, while policy and thing attachment use its ARN.
            awsThingRegister.activeCertificate(certificate.getCertificateId());

            progressInfo.setCurrent(40);

            progressInfo.setNote(Language.getString("wizard.cloud.aws.status.applingCertificate",
                    "Applying certificate to AWS IoT thing..."));

            boolean succeed = awsThingRegister.applyCertificateToThing(thingName, certificate.getCertificateArn());
            if (!succeed) {
                throw new RegisterFailedException(Language.getString("wizard.cloud.aws.error.failedToApplyCertificate",
                        "Failed to apply certificate! Please check the thing does exist and try again."));
            }

            progressInfo.setCurrent(70);

            progressInfo.setNote(Language.getString("wizard.cloud.aws.status.downloadingCertificate",
                    "Downloading certificate to BM..."));

            // From here on the steps write to BM, so their failure messages point at the BM
            // connection rather than the internet.
            succeed = awsThingRegister.downloadCertificateToBM(certificate.getCertificateId());
            if (!succeed) {
                throw new RegisterFailedException(Language.getString("wizard.cloud.aws.error.failedToDownloadCertificate",
                        "Failed to download certificate! Please check the BM connection."));
            }

            progressInfo.setCurrent(90);

            succeed = awsThingRegister.downloadConnectionSettings(thingName);
            if (!succeed) {
                throw new RegisterFailedException(Language
                        .getString("wizard.cloud.aws.error.failedToDownloadConnectionSettings",
                                "Failed to download connection settings! Please check the BM connection."));
            }

            // Only this path marks success and sets the congratulation text.
            progressInfo.setCurrent(100);

            ((RegisterThingModel) wizardModel).setRegisterSucceed(true);
            ((RegisterThingModel) wizardModel)
                    .setRegisterStatus(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerThingIsDone", "Congratulations! You have successfully registered!"));

        } catch (CancellationException ex) {
            ((RegisterThingModel) wizardModel).setRegisterSucceed(false);
            // A CancellationException becomes a registration failure with its own cancel message.
            throw new RegisterFailedException(Language.getString("wizard.cloud.aws.userCancelled",
                    "User cancelled the register."));
        } catch (RegisterFailedException ex) {
            ((RegisterThingModel) wizardModel).setRegisterSucceed(false);
            // This exception already carries a user-facing message, so it is rethrown unchanged.
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            ((RegisterThingModel) wizardModel).setRegisterSucceed(false);
            // Any other exception is printed and wrapped using its own message, which may be null.
            throw new RegisterFailedException(ex.getMessage());
        } finally {
            // finish runs after success and after any exception raised once connect has succeeded.
            if (isRegisterStarted) {
                awsThingRegister.finish();
            }
            awsCreateCertificationPanel.setFunctionEnabled(true);
        }

        return null;
    }

    @Override
    public ProgressInfo getProgressInfo() {
        // Each call builds a new ProgressInfo and keeps it in the field that process writes to;
        // without this call first, process would dereference a null field.
        progressInfo = new ProgressInfo();
        progressInfo.setTitle(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerThing", "Register Thing"));
        progressInfo.setMin(1);
        progressInfo.setMax(100);

        return progressInfo;
    }

    private AWSCreateCertificatePanel awsCreateCertificationPanel = null;
    private ProgressInfo progressInfo;
}
