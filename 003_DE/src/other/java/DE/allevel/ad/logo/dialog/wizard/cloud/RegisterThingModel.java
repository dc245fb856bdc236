/*
 * Shared state of the cloud registration wizard. Panels store the user's choices here (connection
 * settings, AWS credentials and region, thing name, CSR fields), and later steps read them back.
 * The constructor fills only the first panel slot; the later steps hang off each panel model's
 * nextPanelModel. The certificate step sets isRegisterSucceed, which then drives navigation: once
 * it is true, back and cancel are blocked and finish becomes allowed.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.model.cloud.CSRParameters;
import DE.allevel.ad.logo.model.cloud.IConnectionSettings;
import DE.allevel.ad.logo.util.Language;

import com.amazonaws.services.iot.AWSIot;

import java.util.ArrayList;
import java.util.List;

public class RegisterThingModel
    extends
    WizardModel {

    public RegisterThingModel(DataTransfer dataTransfer) {
        super();
        title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.register", "Register");

        // Twenty slots are reserved, but only index 0 is filled here, with the cloud type
        // selection step.
        panelModels = new WizardPanelModel[20];

        panelModels[0] = new SelectCloudTypeModel(this);

        existingThingNames = new ArrayList<>();
        csrParameters = new CSRParameters();
        this.dataTransfer = dataTransfer;
    }

    public List<String> getExistingThingNames() {
        return existingThingNames;
    }

    public AWSIot getAWSIotClient() {
        return awsIotClient;
    }

    public void setAWSIotClient(AWSIot awsIotClient) {
        this.awsIotClient = awsIotClient;
    }

    public void setConnectionSettings(IConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    public IConnectionSettings getConnectionSettings() {
        return connectionSettings;
    }

    @Override
    public boolean canPrevious() {
        // Both conditions must hold, so after a successful registration back stays disabled
        // whatever the base wizard allows.
        return !isRegisterSucceed() && super.canPrevious();
    }

    @Override
    public boolean canCancel() {
        return !isRegisterSucceed();
    }

    @Override
    public boolean canFinish() {
        return isRegisterSucceed();
    }

    public String getThingName() {
        return thingName;
    }

    /**
     * The thing name doubles as the CSR common name. Calling setCSRParameters later replaces the
     * parameter object, so the name must be set again afterwards to reach the certificate request.
     */
    public void setThingName(String thingName) {
        this.thingName = thingName;
        csrParameters.setCommonName(thingName);
    }

    public String getRegisterStatus() {
        return registerStatus;
    }

    public void setRegisterStatus(String registerStatus) {
        this.registerStatus = registerStatus;
    }

    public DataTransfer getDataTransfer() {
        return dataTransfer;
    }

    public CSRParameters getCSRParameters() {
        return csrParameters;
    }

    public void setCSRParameters(CSRParameters csrParameters) {
        this.csrParameters = csrParameters;
    }

    public boolean isCreateNewThing() {
        return isCreateNewThing;
    }

    public void setCreateNewThing(boolean isCreateNewThing) {
        this.isCreateNewThing = isCreateNewThing;
    }

    public boolean isRegisterSucceed() {
        return isRegisterSucceed;
    }

    public void setRegisterSucceed(boolean isRegisterSucceed) {
        this.isRegisterSucceed = isRegisterSucceed;
    }

    public String getAccessKeyID() {
        return accessKeyID;
    }

    public void setAccessKeyID(String accessKeyID) {
        this.accessKeyID = accessKeyID;
    }

    public String getSecertAccessKey() {
        return secertAccessKey;
    }

    public void setSecertAccessKey(String secertAccessKey) {
        this.secertAccessKey = secertAccessKey;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    private IConnectionSettings connectionSettings;
    private String accessKeyID; // the access_key_id fill-in by user.
    private String secertAccessKey; // the secert_access_key fill-in by user.
    private String region;

    private DataTransfer dataTransfer;
    private CSRParameters csrParameters;

    private AWSIot awsIotClient;
    /**
     * The list starts empty, never null. The getter returns this same list, so callers fill it in
     * place.
     */
    private List<String> existingThingNames; // only exist in AWS
    private String thingName;

    private String registerStatus; // register result
    private boolean isCreateNewThing;
    /**
     * It starts false, so Finish stays disabled and Cancel enabled until the certificate step
     * reports success.
     */
    private boolean isRegisterSucceed = false;
    /**
     * Java's \p{Alnum} covers ASCII letters and digits only. The * quantifier lets an empty string
     * match as well.
     */
    public static final String AWS_THINGNAME_REGEX = "^[\\p{Alnum}-_]*$";
}
