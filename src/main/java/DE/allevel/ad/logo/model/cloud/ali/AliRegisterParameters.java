/*
 * Holds the state that an Alibaba device registration gathers step by step: account credentials
 * and region, the SDK client, the product and device chosen or to be created, an instance ID and a
 * topic type. Nothing is checked here; each setter stores its argument as given, and both lists
 * stay null until they are set.
 */
package DE.allevel.ad.logo.model.cloud.ali;

import DE.allevel.ad.logo.dialog.wizard.cloud.ali.AliDeviceRegister;
import DE.allevel.ad.logo.model.cloud.ICloudRegisterParameters;

import com.aliyun.iot20180120.Client;

import java.util.List;

public class AliRegisterParameters implements ICloudRegisterParameters {
    private String accessKeyID;
    private String secertAccessKey;
    private String regionId;
    private Client client;

    /**
     * Null until setExistingProducts is called, unlike product below.
     */
    private List<Product> existingProducts;
    /**
     * Starts as an empty Product, so getProduct returns non-null before any choice is made, unless
     * null is set later.
     */
    private Product product = new Product();
    /**
     * Defaults to false, as does isCreateNewDevice.
     */
    private boolean isCreateNewProduct;

    private boolean isCreateNewDevice;
    /**
     * Starts as an empty Device, like product, while existingDevices stays null until it is set.
     */
    private Device device = new Device();
    private List<Device> existingDevices;

    /**
     * Only stored and returned; no method in this class calls into it.
     */
    private AliDeviceRegister register;

    private String instanceId;

    private int topicType;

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

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public List<Product> getExistingProducts() {
        return existingProducts;
    }

    /**
     * Stores the list reference itself, so later changes the caller makes to that list show
     * through getExistingProducts.
     */
    public void setExistingProducts(List<Product> existingProducts) {
        this.existingProducts = existingProducts;
    }

    public boolean isCreateNewProduct() {
        return isCreateNewProduct;
    }

    public void setCreateNewProduct(boolean isCreateNewProduct) {
        this.isCreateNewProduct = isCreateNewProduct;
    }

    public boolean isCreateNewDevice() {
        return isCreateNewDevice;
    }

    public void setCreateNewDevice(boolean isCreateNewDevice) {
        this.isCreateNewDevice = isCreateNewDevice;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public List<Device> getExistingDevices() {
        return existingDevices;
    }

    public void setExistingDevices(List<Device> existingDevices) {
        this.existingDevices = existingDevices;
    }

    public AliDeviceRegister getRegister() {
        return register;
    }

    public void setRegister(AliDeviceRegister register) {
        this.register = register;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }
}
