/*
 * Registers the device with the Alibaba Cloud IoT platform and then pushes the result to the
 * device over the wizard's data transfer. All cloud calls use the Client and instance id held in
 * the AliRegisterParameters of the shared RegisterThingModel. Results such as the product key and
 * device secret are written back into that same parameters object. register() runs the device-side
 * sequence: stop the cloud connection, optionally create the device, set the MQTT host, ensure
 * custom topics, send the trust certificate, send a packed parameter block, and restart the
 * connection. getExistingProducts and queryDevice serve earlier wizard steps by reading paged
 * lists.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;
import DE.allevel.ad.logo.model.cloud.ali.Device;
import DE.allevel.ad.logo.model.cloud.ali.Product;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.cloud.Cloud;

import com.aliyun.iot20180120.Client;
import com.aliyun.iot20180120.models.CreateProductRequest;
import com.aliyun.iot20180120.models.CreateProductResponse;
import com.aliyun.iot20180120.models.CreateProductResponseBody;
import com.aliyun.iot20180120.models.CreateProductTopicRequest;
import com.aliyun.iot20180120.models.CreateProductTopicResponse;
import com.aliyun.iot20180120.models.CreateProductTopicResponseBody;
import com.aliyun.iot20180120.models.QueryDeviceRequest;
import com.aliyun.iot20180120.models.QueryDeviceResponse;
import com.aliyun.iot20180120.models.QueryDeviceResponseBody;
import com.aliyun.iot20180120.models.QueryProductListRequest;
import com.aliyun.iot20180120.models.QueryProductListResponse;
import com.aliyun.iot20180120.models.QueryProductListResponseBody;
import com.aliyun.iot20180120.models.QueryProductTopicRequest;
import com.aliyun.iot20180120.models.QueryProductTopicResponse;
import com.aliyun.iot20180120.models.QueryProductTopicResponseBody;
import com.aliyun.iot20180120.models.RegisterDeviceRequest;
import com.aliyun.iot20180120.models.RegisterDeviceResponse;
import com.aliyun.iot20180120.models.RegisterDeviceResponseBody;
import com.aliyun.tea.TeaException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class AliDeviceRegister {
    /**
     * Shared wizard state that supplies both the data transfer to the device and the
     * AliRegisterParameters, which the cloud calls read from and write results back into.
     */
    private RegisterThingModel registerThingModel;

    //Cloud Credential
    private final static String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
    private final static String END_CERT = "-----END CERTIFICATE-----";

    /**
     * Custom topic short names that createTopic makes sure exist on the product; logo/modify is
     * created with the SUB operation and logo/update with PUB.
     */
    private static final String CUSTOMIZE_SUB_TOPIC_SHORTNAME = "logo/modify";
    private static final String CUSTOMIZE_PUB_TOPIC_SHORTNAME = "logo/update";
    private static final String OPERATION_SUB = "SUB";
    private static final String OPERATION_PUB = "PUB";


    /**
     * Template for the MQTT host. register replaces the placeholder with the instance id, so an
     * instance id of abc yields abc.mqtt.iothub.aliyuncs.com.
     */
    private static final String MQTT_HOST_URL = "${instanseId}.mqtt.iothub.aliyuncs.com";

    public AliDeviceRegister(RegisterThingModel registerThingModel) {
        this.registerThingModel = registerThingModel;
    }

    /**
     * Rebuilds the device link and then sets cloud connection state 0; register calls this before
     * any certificate or parameter is sent. The data transfer must be a TcpLogo8DataTransfer,
     * otherwise the cast throws ClassCastException.
     */
    public boolean stopConnection() throws TransmissionFailedException, ExceptionAlreadyHandledException {
        DataTransfer dataTransfer = registerThingModel.getDataTransfer();
        dataTransfer.rebuildConnection();
        ((TcpLogo8DataTransfer)dataTransfer).setCloudConnectionState(0);

        return true;
    }


    /**
     * Counterpart of stopConnection: rebuilds the link and sets state 1. register calls it last,
     * after the new certificate and parameters are on the device.
     */
    public boolean startConnection() throws TransmissionFailedException, ExceptionAlreadyHandledException {
        DataTransfer dataTransfer = registerThingModel.getDataTransfer();
        dataTransfer.rebuildConnection();
        ((TcpLogo8DataTransfer)dataTransfer).setCloudConnectionState(1);

        return true;
    }

    private AliRegisterParameters getAliRegisterParameters() {
        return (AliRegisterParameters) registerThingModel.getRegisterParameters();
    }

    private Client getAliIotClient() {
        AliRegisterParameters aliRegisterParameters = getAliRegisterParameters();
        return  aliRegisterParameters.getClient();
    }

    /**
     * Lists the products of the instance, 200 per page, keeping only key and name. The first page
     * decides the page count; pages 2 to pageCount are then fetched with the same request object
     * and merged into a HashSet. With more than one page, the result order is therefore that of
     * the set, not of the pages. If the server reports pageCount 3, pages 2 and 3 are requested
     * after the first.
     */
    public List<Product> getExistingProducts() throws Exception {
        try {
            AliRegisterParameters aliRegisterParameters = getAliRegisterParameters();
            QueryProductListRequest queryProductListRequest = new QueryProductListRequest();
            queryProductListRequest.setCurrentPage(1);
            queryProductListRequest.setPageSize(200);
            queryProductListRequest.setIotInstanceId(aliRegisterParameters.getInstanceId());
            QueryProductListResponse response = getAliIotClient().queryProductList(queryProductListRequest);
            QueryProductListResponseBody body = response.getBody();

            // A failed first page is reported with the server's message if it has one, otherwise
            // with a localized text naming the error code.
            if (!body.getSuccess()){
                if(null!=body.getErrorMessage() && !body.getErrorMessage().isEmpty()){
                    throw new Exception(body.getErrorMessage());
                }
                String errorCode = body.getCode();

                throw new Exception(Language.getString("wizard.cloud.ali.error.commomError",
                                "Error Code: '"+errorCode+"'. \nPlease refer to Alibaba IoT official website for detailed information.",
                                errorCode));
            }
            QueryProductListResponseBody.QueryProductListResponseBodyData bodyData = body.getData();

            List<Product> products = bodyData.getList().getProductInfo().stream().map(
                    m ->{
                        Product product = new Product();
                        product.setProductKey(m.getProductKey());
                        product.setProductName(m.getProductName());
                        return product;
                    }
            ).collect(Collectors.toList());
            int pageCount = bodyData.getPageCount();
            // A single page returns the list as built, in the order the server sent it.
            if( pageCount <=  1)return products;

            Set<Product> productSet = new HashSet<>();
            productSet.addAll(products);

            for(int i=2;i<= pageCount; i++){
                queryProductListRequest.setCurrentPage(i);
                response = getAliIotClient().queryProductList(queryProductListRequest);
                body = response.getBody();
                bodyData = body.getData();

                products = bodyData.getList().getProductInfo().stream().map(
                        m ->{
                            Product product = new Product();
                            product.setProductKey(m.getProductKey());
                            product.setProductName(m.getProductName());
                            return product;
                        }
                ).collect(Collectors.toList());
                productSet.addAll(products);
            }

            return productSet.stream().collect(Collectors.toList());
        } catch (TeaException e) {
            // Only a signature mismatch is mapped to a localized RegisterFailedException; every
            // other SDK error is rethrown unchanged.
            String code = e.getCode();
           if(code.equalsIgnoreCase("SignatureDoesNotMatch")){
                throw new RegisterFailedException( Language.getString("wizard.cloud.ali.error.signatureDoesNotMatch",
                        "Specified signature is not matched"));
            }
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Creates a product named after the parameters' product and stores the returned product key on
     * that same product object. createDevice and createTopic read the key from there, so for a new
     * product this must run before them.
     */
    public void createProduct() throws Exception {
        try {
            AliRegisterParameters aliRegisterParameters = getAliRegisterParameters();

            CreateProductRequest request = new CreateProductRequest();
            request.setNodeType(0);//设备直连
            request.setProductName(getAliRegisterParameters().getProduct().getProductName());
            request.setIotInstanceId(aliRegisterParameters.getInstanceId());
            request.setAliyunCommodityCode("iothub_senior");//pro
            request.setDataFormat(0);//alink

            CreateProductResponse response = getAliIotClient().createProduct(request);
            CreateProductResponseBody body = response.getBody();

            // An invalid product name gets a localized text with the naming rule; any other
            // failure uses the server's message.
            if (!body.getSuccess())
            {
                if (body.getCode().equals(AliErrorCodeEnum.InvalidFormattedProductName.errorCode))
                {
                    throw new Exception(Language.getString("wizard.cloud.ali.error.invalidFormattedProductName",
                            "The product name length must be between 4 and 30, and must contain only alphanumeric characters, Chinese character and the following:_"));
                }
                throw new Exception(body.getErrorMessage());
            }
            CreateProductResponseBody.CreateProductResponseBodyData bodyData = body.getData();
            getAliRegisterParameters().getProduct().setProductKey(bodyData.getProductKey());

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Registers the device name under the current product key and stores the returned device
     * secret on the parameters' device. getAliParameters later packs that secret, so for a new
     * device register calls this before setAliParameters.
     */
    public void createDevice() throws Exception {
        try {
            AliRegisterParameters aliRegisterParameters = getAliRegisterParameters();
            RegisterDeviceRequest request = new RegisterDeviceRequest();
            Product product = aliRegisterParameters.getProduct();
            Device device = aliRegisterParameters.getDevice();
            request.setProductKey(product.getProductKey());
            request.setDeviceName(device.getDeviceName());
            request.setIotInstanceId(aliRegisterParameters.getInstanceId());
            RegisterDeviceResponse response = getAliIotClient().registerDevice(request);
            RegisterDeviceResponseBody body = response.getBody();
            if (!body.getSuccess()) {
                if (body.getCode().equals(AliErrorCodeEnum.InvalidFormattedDeviceName.errorCode))
                {
                    throw new Exception(Language.getString("wizard.cloud.ali.error.invalidFormattedDeviceName",
                            "The device name length must be between 4 and 32, and contain only alphanumeric characters, and the following:-_@:." ));
                }
                throw new Exception(body.getErrorMessage());
            }
            RegisterDeviceResponseBody.RegisterDeviceResponseBodyData responseBodyData = body.getData();
            device.setDeviceSecret(responseBodyData.getDeviceSecret());
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Loads a PEM resource and returns only its Base64 body. The name has no leading slash, so it
     * resolves relative to this class's package. readLine drops line terminators, so lines are
     * joined directly, and the BEGIN and END markers are then removed, leaving text the Base64
     * decoder accepts. A missing resource gives a null stream, and building the reader on it
     * fails.
     */
    private String readCAFile(String caName) throws Exception {
        try {
            try (InputStream caInputStream = getClass().getResourceAsStream(caName);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(caInputStream))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString()
                        .replaceAll(BEGIN_CERT, "")
                        .replaceAll(END_CERT, "")
                        .replaceAll("\n", "");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sends the decoded certificate bytes, without PEM markers, to the device. Any failure is
     * printed and reported only as false, and register() then stops.
     */
    public boolean downloadTrustAnchor() {
        try {
            // The data transfer must be an HttpDataTransfer84; a failed cast is caught below and
            // returns false like any other failure.
            HttpDataTransfer84 dataTransfer = (HttpDataTransfer84) registerThingModel.getDataTransfer();
            String trustAnchor = readCAFile("ali.crt");
            dataTransfer.downloadServerCAFile(Base64.getDecoder().decode(trustAnchor));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Packs the connection parameters into a fixed 229-byte block: 1 + 128 + 33 + 33 + 33 + 1.
     * Each string is UTF-8 encoded into a zero-filled field, so shorter values are zero-padded. A
     * value longer than its field makes arraycopy throw, which setAliParameters turns into
     * RegisterFailedException. Host URL, product key, device name and secret must all be non-null
     * by now.
     */
    private byte[] getAliParameters(AliRegisterParameters aliRegisterParameters) throws Exception {
        // Layout: cloud code, host URL (128), product key (33), device name (33), device secret (33), topic type
        byte[] aliParaBytes = new byte[229];

        // Byte 0 identifies the cloud; the cloud code is narrowed to a byte.
        aliParaBytes[0] = (byte) Cloud.Alibaba.getCloudCode();

        String url = aliRegisterParameters.getDevice().getMqttHostUrl();
        byte[] strUrlBytes = url.getBytes("UTF-8");
        byte[] urlBytes = new byte[128];
        // Two copies: first into a zeroed 128-byte field, then the whole field into the block at
        // offset 1, so the URL field always spans bytes 1 to 128.
        System.arraycopy(strUrlBytes,0,urlBytes,0,strUrlBytes.length);
        System.arraycopy(urlBytes, 0, aliParaBytes, 1, urlBytes.length);

        //Product Key
        String productKey = aliRegisterParameters.getProduct().getProductKey();
        byte[] strProductKeyBytes = productKey.getBytes("UTF-8");
        byte[] productKeyBytes = new byte[33];
        System.arraycopy(strProductKeyBytes,0,productKeyBytes,0,strProductKeyBytes.length);
        // Offsets follow from the field sizes: 1 + 128 = 129, 129 + 33 = 162, 162 + 33 = 195, and
        // 195 + 33 = 228 for the final byte.
        System.arraycopy(productKeyBytes, 0, aliParaBytes, 129, productKeyBytes.length);

        //Device Name
        String strDeviceName = aliRegisterParameters.getDevice().getDeviceName();
        byte[] strDeviceNameBytes = strDeviceName.getBytes("UTF-8");
        byte[] deviceNameBytes = new byte[33];
        System.arraycopy(strDeviceNameBytes,0,deviceNameBytes,0,strDeviceNameBytes.length);
        System.arraycopy(deviceNameBytes, 0, aliParaBytes, 162, deviceNameBytes.length);

        //Device Secret
        String strDeviceSecret = aliRegisterParameters.getDevice().getDeviceSecret();

        byte[] strDeviceSecretBytes = strDeviceSecret.getBytes("UTF-8");
        byte[] deviceSecretBytes = new byte[33];
        System.arraycopy(strDeviceSecretBytes,0,deviceSecretBytes,0,strDeviceSecretBytes.length);
        System.arraycopy(deviceSecretBytes, 0, aliParaBytes, 195, deviceSecretBytes.length);

        int topicType = aliRegisterParameters.getTopicType();
        // Topic type is narrowed to a byte; register treats value 1 as needing the custom topics
        // to exist before this block is sent.
        aliParaBytes[228] = (byte) topicType;


        return aliParaBytes;
    }

    /**
     * Sends the packed block to the device. Any failure, including an oversized field or a data
     * transfer of another type, is printed and replaced by a localized RegisterFailedException, so
     * the caller sees only that message.
     */
    public void setAliParameters(AliRegisterParameters aliRegisterParameters) throws Exception {
        try {
            byte[] aliParameterBytes = getAliParameters(aliRegisterParameters);
            HttpDataTransfer84 dataTransfer = (HttpDataTransfer84) registerThingModel.getDataTransfer();
            dataTransfer.downloadCloudConnectionParameters(aliParameterBytes);
        } catch (Exception exp) {
            exp.printStackTrace();
            throw new RegisterFailedException( Language.getString("wizard.cloud.ali.error.setConnectionParams",
                    "Set Ali cloud connection parameters failed."));
        }

    }

    /**
     * Runs the full device-side registration, advancing progress to 10, 30, 60, 80 and 100. Order
     * matters: createDevice fills the device secret and the host URL is set before
     * setAliParameters packs both. The connection is stopped first and restarted only after the
     * certificate and parameters are sent. A failure after stopConnection throws before
     * startConnection, so the connection stays at state 0.
     */
    public void register(AliRegisterParameters aliRegisterParameters, ProgressInfo progressInfo, boolean createdNewDevice) throws Exception {

        progressInfo.setNote(Language.getString("wizard.cloud.azure.status.closingCloudConnection","Closing cloud connection..."));
        this.stopConnection();
        progressInfo.setCurrent(10);


        // When an existing device was chosen, createDevice is skipped and the device must already
        // carry its secret, for example one read by queryDevice.
        if(createdNewDevice){
            progressInfo.setNote(Language.getString("wizard.cloud.azure.status.createDevice","Creating device..."));
            this.createDevice();
            progressInfo.setCurrent(30);
        }

        aliRegisterParameters.getDevice().setMqttHostUrl(MQTT_HOST_URL.replace("${instanseId}",aliRegisterParameters.getInstanceId()));


        // Only topic type 1 needs the custom topics; they are created before the type byte reaches
        // the device.
        if(aliRegisterParameters.getTopicType()==1) {
            createTopic();
        }

        progressInfo.setNote(Language.getString("wizard.cloud.azure.status.downloadingCertificate","Downloading certificate to BM..."));
        // downloadTrustAnchor reports failure only as false, so the localized exception is raised
        // here.
        if (!this.downloadTrustAnchor()) {
            throw new RegisterFailedException( Language.getString("wizard.cloud.ali.error.downloadCertificate",
                    "Download certificate to BM failed."));
        }
        progressInfo.setCurrent(60);

        progressInfo.setNote(Language.getString("wizard.cloud.azure.status.downloadingRegisterParameter", "Downloading register parameter to BM..."));
        this.setAliParameters(aliRegisterParameters);
        progressInfo.setCurrent(80);

        progressInfo.setNote(Language.getString("wizard.cloud.azure.status.openingCloudConnection","Opening cloud connection..."));
        this.startConnection();
        progressInfo.setCurrent(100);

    }

    /**
     * Lists the devices of a product, 50 per page, keeping only name and secret. A total of zero
     * or less returns an empty list without reading the data. Otherwise paging works as in
     * getExistingProducts, with later pages merged into a HashSet whose order replaces page order.
     */
    public List<Device> queryDevice(String productKey) throws Exception {
        try {
            AliRegisterParameters aliRegisterParameters = getAliRegisterParameters();
            QueryDeviceRequest request = new QueryDeviceRequest();
            request.setPageSize(50);
            request.setCurrentPage(1);
            request.setProductKey(productKey);
            request.setIotInstanceId(aliRegisterParameters.getInstanceId());
            QueryDeviceResponse response = getAliIotClient().queryDevice(request);
            QueryDeviceResponseBody body = response.getBody();
            if (!body.getSuccess())
            {
                throw new Exception(body.getErrorMessage());
            }
            List<Device> devices = new ArrayList<>();
            if (body.getTotal().intValue() <= 0)
            {
                return devices;
            }

            QueryDeviceResponseBody.QueryDeviceResponseBodyData bodyData = body.getData();


            devices = bodyData.getDeviceInfo().stream().map(
                    m ->{
                        Device device = new Device();
                        device.setDeviceName(m.getDeviceName());
                        device.setDeviceSecret(m.getDeviceSecret());
                        return device;
                    }
            ).collect(Collectors.toList());

            int pageCount = body.getPageCount();
            if( pageCount <=  1)return devices;

            Set<Device> deviceSet = new HashSet<>();
            deviceSet.addAll(devices);

            for(int i=2;i<= pageCount; i++){
                request.setCurrentPage(i);
                response = getAliIotClient().queryDevice(request);
                body = response.getBody();
                bodyData = body.getData();

                devices = bodyData.getDeviceInfo().stream().map(
                        m ->{
                            Device device = new Device();
                            device.setDeviceName(m.getDeviceName());
                            device.setDeviceSecret(m.getDeviceSecret());
                            return device;
                        }
                ).collect(Collectors.toList());
                deviceSet.addAll(devices);
            }

            return deviceSet.stream().collect(Collectors.toList());
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Makes sure the product has both custom topics, using the product key set on the parameters.
     * Existing topics are matched by suffix and only missing ones are created: if only logo/update
     * exists, a single SUB topic logo/modify is created.
     */
    private void createTopic() throws Exception {
        try {
            AliRegisterParameters aliRegisterParameters = getAliRegisterParameters();
            QueryProductTopicRequest request = new QueryProductTopicRequest();
            request.setProductKey(aliRegisterParameters.getProduct().getProductKey());
            request.setIotInstanceId(aliRegisterParameters.getInstanceId());
            QueryProductTopicResponse response = getAliIotClient().queryProductTopic(request);
            QueryProductTopicResponseBody body = response.getBody();

            if (!body.getSuccess())
            {
                throw new Exception(body.getErrorMessage());
            }
            QueryProductTopicResponseBody.QueryProductTopicResponseBodyData bodyData = body.getData();

            List<QueryProductTopicResponseBody.QueryProductTopicResponseBodyDataProductTopicInfo> topicInfos = bodyData.getProductTopicInfo();
            Optional<Topic> pubTopicOptional = getTopic(topicInfos,CUSTOMIZE_PUB_TOPIC_SHORTNAME);
            Optional<Topic> subTopicOptional = getTopic(topicInfos,CUSTOMIZE_SUB_TOPIC_SHORTNAME);

            if(pubTopicOptional.isEmpty()){
                createProductTopic(CUSTOMIZE_PUB_TOPIC_SHORTNAME, OPERATION_PUB);
            }

            if(subTopicOptional.isEmpty()){
                createProductTopic(CUSTOMIZE_SUB_TOPIC_SHORTNAME,OPERATION_SUB);
            }
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Returns any topic whose short name ends with the given short name, so a name such as
     * x/logo/update still counts as logo/update. An empty list gives an empty Optional.
     */
    private static Optional<Topic> getTopic(List<QueryProductTopicResponseBody.QueryProductTopicResponseBodyDataProductTopicInfo> topicInfos, String shortname) {
        Optional<Topic> pubTopicOptional = topicInfos.stream().map(
                m ->{
                    Topic topic = new Topic();
                    topic.setTopicName(m.getTopicShortName());
                    return topic;
                }
        ).filter(
                p -> p.getTopicName().endsWith(shortname)
        ).findAny();
        return pubTopicOptional;
    }

    /**
     * Holds only a topic name for the suffix match; the name starts as an empty string.
     */
    private static class Topic {
        private String topicName = "";

        public String getTopicName() {
            return topicName;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }
    }

    /**
     * Creates one custom topic with the given short name and operation, SUB or PUB, on the current
     * product; a failed response throws with the server's message.
     */
    private void createProductTopic(String shortName, String operation) throws Exception {
        try {
            AliRegisterParameters aliRegisterParameters = getAliRegisterParameters();
            CreateProductTopicRequest request = new CreateProductTopicRequest();
            request.setTopicShortName(shortName);
            request.setOperation(operation);
            request.setProductKey(aliRegisterParameters.getProduct().getProductKey());
            request.setIotInstanceId(aliRegisterParameters.getInstanceId());
            CreateProductTopicResponse response = getAliIotClient().createProductTopic(request);
            CreateProductTopicResponseBody body = response.getBody();
            if (!body.getSuccess())
            {
                throw new Exception(body.getErrorMessage());
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Maps platform error codes to the cases that get localized messages; createProduct and
     * createDevice compare the response code against errorCode.
     */
    private enum AliErrorCodeEnum {
        InvalidFormattedProductName("iot.prod.InvalidFormattedProductName"),
        InvalidFormattedDeviceName("iot.device.InvalidFormattedDeviceName");

        private String errorCode;

        AliErrorCodeEnum(String errorCode) {
            this.errorCode = errorCode;
        }

    }

}
