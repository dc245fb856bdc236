/*
 * Collects what an AWS IoT registration needs: access key, secret and session token, region, CSR
 * parameters, the IotClient, known thing names and billing groups, the chosen billing group and a
 * topic type. The constructor and a field initialiser make csrParameters, existingThingNames and
 * existingBillingGroups non-null from the start. The strings and the client stay null until they
 * are set.
 */
package DE.allevel.ad.logo.model.cloud.aws;

import DE.allevel.ad.logo.model.cloud.CSRParameters;
import DE.allevel.ad.logo.model.cloud.ICloudRegisterParameters;

import java.util.ArrayList;
import java.util.List;

import software.amazon.awssdk.services.iot.IotClient;

public class AWSRegisterParameters implements ICloudRegisterParameters {
    private String accessKeyID;
    private String secertAccessKey;
    private String region;
    /**
     * Created in the constructor, so getCsrParameters returns an object that callers can fill in
     * directly without calling the setter.
     */
    private CSRParameters csrParameters;

    private IotClient awsIotClient;
    /**
     * An empty list rather than null, so callers can iterate before any names are loaded.
     */
    private List<String> existingThingNames = new ArrayList<>();
    private boolean isCreateNewThing;
    private List<String> existingBillingGroups;
    private String billingGroup;
    /**
     * Null until it is set; no code here requires it to be present.
     */
    private String sessionToken;

    private int topicType;

    /**
     * existingThingNames is already initialised at its declaration, so only these two fields need
     * the constructor.
     */
    public AWSRegisterParameters() {
        csrParameters = new CSRParameters();
        existingBillingGroups = new ArrayList<>();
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

    public CSRParameters getCsrParameters() {
        return csrParameters;
    }

    public void setCsrParameters(CSRParameters csrParameters) {
        this.csrParameters = csrParameters;
    }

    public IotClient getAwsIotClient() {
        return awsIotClient;
    }

    public void setAwsIotClient(IotClient awsIotClient) {
        this.awsIotClient = awsIotClient;
    }

    public List<String> getExistingThingNames() {
        return existingThingNames;
    }

    /**
     * Keeps the passed list itself, so a null argument is accepted and undoes the non-null
     * default.
     */
    public void setExistingThingNames(List<String> existingThingNames) {
        this.existingThingNames = existingThingNames;
    }

    public boolean isCreateNewThing() {
        return isCreateNewThing;
    }

    public void setCreateNewThing(boolean isCreateNewThing) {
        this.isCreateNewThing = isCreateNewThing;
    }

    public List<String> getExistingBillingGroups() {
        return existingBillingGroups;
    }

    /**
     * Like the thing-name setter, this replaces the constructor's list with the caller's
     * reference, null included.
     */
    public void setExistingBillingGroups(List<String> existingBillingGroups) {
        this.existingBillingGroups = existingBillingGroups;
    }

    public String getBillingGroup() {
        return billingGroup;
    }

    public void setBillingGroup(String billingGroup) {
        this.billingGroup = billingGroup;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }
}
