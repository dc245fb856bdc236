/*
 * Carries out the hub-side and controller-side steps of registering a device. Hub calls build
 * TwinClient or RegistryClient from the Azure IoT service SDK using the primary connection string
 * kept in the shared AzureRegisterParameters. Controller calls go through the model's data
 * transfer object: the cloud connection state is switched through TcpLogo8DataTransfer, and the
 * certificate and parameter block are downloaded through HttpDataTransfer84. register chains these
 * in a fixed order: optionally create the device, close the cloud connection, read the device key,
 * download the trust anchor, download the parameters, then reopen the connection.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.azure;

import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.azure.AzureRegisterParameters;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.cloud.Cloud;

import com.microsoft.azure.sdk.iot.service.auth.IotHubConnectionString;
import com.microsoft.azure.sdk.iot.service.auth.IotHubConnectionStringBuilder;
import com.microsoft.azure.sdk.iot.service.exceptions.IotHubException;
import com.microsoft.azure.sdk.iot.service.query.TwinQueryResponse;
import com.microsoft.azure.sdk.iot.service.registry.Device;
import com.microsoft.azure.sdk.iot.service.registry.RegistryClient;
import com.microsoft.azure.sdk.iot.service.twin.Twin;
import com.microsoft.azure.sdk.iot.service.twin.TwinClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

public class AzureDeviceRegister
{
	/**
	 * Shared wizard model; parameters are read from it on every call, so values written by panels
	 * in the meantime are seen.
	 */
	private RegisterThingModel registerThingModel;
	/**
	 * Cached parse of the connection string; getIotHubConnectionString decides when to reuse it.
	 */
	private IotHubConnectionString iotHubConnectionString;
	// certificate
	private static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
	private static final String END_CERT = "-----END CERTIFICATE-----";
	
	private static final String SUFFIX_CN = "cn"; //$NON-NLS-1$
	private static final String SUFFIX_DE = "de"; //$NON-NLS-1$
	
	/**
	 * Shared by the panel's input check and the filter in queryDevices, so listed devices satisfy
	 * the same rule as typed IDs.
	 */
	public static final String DEVICE_ID_REGEX = "^[a-zA-Z0-9-._*!(),:=@$']+$"; //$NON-NLS-1$
	
	public AzureDeviceRegister(RegisterThingModel registerThingModel)
	{
		this.registerThingModel = registerThingModel;
	}

	private AzureRegisterParameters getAzureRegisterParameters()
	{
		return (AzureRegisterParameters) registerThingModel.getRegisterParameters();
	}

	public IotHubConnectionString getIotHubConnectionString()
	{
		String connectionString = getAzureRegisterParameters().getIotPrimaryConnectionString();
		// The cached object is reused only while its string form equals the current parameter;
		// otherwise the string is parsed again, so an edited connection string takes effect.
		if (null != iotHubConnectionString && iotHubConnectionString.toString().equals(connectionString))
		{
			return this.iotHubConnectionString;
		}

		iotHubConnectionString = IotHubConnectionStringBuilder.createIotHubConnectionString(connectionString);
		return this.iotHubConnectionString;
	}

	public List<String> queryDevices() throws IOException, IotHubException
	{		
		String iotHubConnectionString = getIotHubConnectionString().toString();		
		TwinClient twinClient = new TwinClient(iotHubConnectionString);
		
		List<String> devices = new ArrayList<String>();
		
		TwinQueryResponse twinQueryResponse;
		try
		{
			// The query covers every device twin on the hub; each ID is collected from the paged
			// response.
			twinQueryResponse = twinClient.query("SELECT * FROM devices");
			while (twinQueryResponse.hasNext())
			{
				Twin twin = twinQueryResponse.next();			
				devices.add(twin.getDeviceId());
			}
			
			// filter out devices with IDs which don't match the regex
			devices = devices.stream()
							 .filter(p -> p.matches(DEVICE_ID_REGEX))
							 .collect(Collectors.toList());
			
			return devices;
		} catch (IOException | IotHubException e)
		{		
			throw e;
		}
	}
	
	private Device getDevice(String deviceId) throws IOException, IotHubException
	{
		RegistryClient registryClient = new RegistryClient(getIotHubConnectionString().toString());
		// A new RegistryClient is built on each call; register reads the primary key from the
		// returned device.
		return registryClient.getDevice(deviceId);
	}
	
	public boolean createDevice(String deviceId) throws IOException, IotHubException
	{
		RegistryClient registryClient = new RegistryClient(getIotHubConnectionString().toString());
		Device device = new Device(deviceId);
		try
		{
			// If the ID already exists the hub reports a conflict as an exception, which
			// AzureCreateDeviceModel turns into a message naming the ID.
			registryClient.addDevice(device);

			return true;
		}
		catch (IOException | IotHubException e) {
			throw e;
		}
	}

	public boolean closeConnection() throws TransmissionFailedException, ExceptionAlreadyHandledException
	{
		TcpLogo8DataTransfer dataTransfer = (TcpLogo8DataTransfer) registerThingModel.getDataTransfer();
		// The same data transfer object is cast to TcpLogo8DataTransfer here and to
		// HttpDataTransfer84 in the download methods, so its type must satisfy both casts. State 0
		// is set before new settings are downloaded.
		dataTransfer.setCloudConnectionState(0);

		return true;
	}
	
	public boolean openConnection() throws TransmissionFailedException, ExceptionAlreadyHandledException
	{
		TcpLogo8DataTransfer dataTransfer = (TcpLogo8DataTransfer) registerThingModel.getDataTransfer();
		dataTransfer.setCloudConnectionState(1);

		return true;
	}
	
	private String readCAFile(String caName) throws Exception
	{
		// The name has no leading slash, so the resource is looked up relative to this class's
		// package; a missing resource leads to an exception when the reader is built.
		try (InputStream caInputStream = getClass().getResourceAsStream(caName);
		     BufferedReader reader = new BufferedReader(new InputStreamReader(caInputStream)))
		{
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			
			// Strips the PEM header and footer, leaving only the Base64 body that
			// downloadTrustAnchor decodes.
			return sb.toString().replaceAll(BEGIN_CERT, "").replaceAll(END_CERT, "").replaceAll("\n", "");
		}
		catch (Exception e)
		{						
			throw e;
		}
	}
	
	public boolean downloadTrustAnchor() 
	{
		try
		{
			HttpDataTransfer84 dataTransfer = (HttpDataTransfer84) registerThingModel.getDataTransfer();
			
			IotHubConnectionString iotHubConnectionString = getIotHubConnectionString();
			String hostName = iotHubConnectionString.getHostName();
			
			String trustAnchor = "";
			// The host name suffix picks the certificate: a name ending in "cn" uses azure-cn.cer,
			// one ending in "de" uses azure-de.cer, and one such as "hub.azure-devices.net" falls
			// through to azure-global.cer.
			if (hostName.endsWith(SUFFIX_CN))
			{
				trustAnchor = readCAFile("azure-cn.cer");
			}
			else if (hostName.endsWith(SUFFIX_DE))
			{
				trustAnchor = readCAFile("azure-de.cer");
			} 
			else
			{
				trustAnchor = readCAFile("azure-global.cer");
			}
			
			// The decoded certificate bytes are sent to the controller as its server CA.
			dataTransfer.downloadServerCAFile(Base64.getDecoder().decode(trustAnchor));
		}
		catch (Exception e)
		{
			// Any failure, including a bad cast or a missing resource, is printed and reported as
			// false; register turns false into a RegisterFailedException.
			e.printStackTrace();	
			return false;
		}
		
		return true;
	}
	
	private byte[] getAzureParameters(AzureRegisterParameters azureRegisterParameters) throws Exception
	{		
		// Fixed layout of 323 bytes: 1 code byte, then 128 for the host, 129 for the ID and 65 for
		// the key; 1 + 128 + 129 + 65 = 323.
		byte[] azureParaBytes = new byte[323];
		
		//byte 0: cloud protocol code
		azureParaBytes[0] = (byte) Cloud.Azure.getCloudCode();
		
		//byte 1~128: host url
		String hubHostUrl = azureRegisterParameters.getIotHubHostUrl();
		byte[] strHubHostUrl = hubHostUrl.getBytes("UTF-8");
		byte[] hubHostUrlBytes = new byte[128];
		// Each string is copied into a zeroed array of its field width, which pads it with zeros;
		// a UTF-8 form longer than the field makes arraycopy throw. A 128-character ASCII ID fills
		// 128 of its 129 bytes and leaves one trailing zero.
		System.arraycopy(strHubHostUrl, 0, hubHostUrlBytes, 0, strHubHostUrl.length);
		System.arraycopy(hubHostUrlBytes, 0, azureParaBytes, 1, hubHostUrlBytes.length);
		
		//byte 129~257: device ID
		String strDeviceId = azureRegisterParameters.getDeviceId();
		byte[] strDeviceIdBytes = strDeviceId.getBytes("UTF-8");
		byte[] deviceIdBytes = new byte[129];
		System.arraycopy(strDeviceIdBytes, 0, deviceIdBytes, 0, strDeviceIdBytes.length);
		System.arraycopy(deviceIdBytes, 0, azureParaBytes, 129, deviceIdBytes.length);
		
		//byte 258~322: device primary key
		String strDevicePrimaryKey = azureRegisterParameters.getDevicePrimaryKey();
		byte[] strDevicePrimaryKeyBytes = strDevicePrimaryKey.getBytes("UTF-8");
		byte[] devicePrimaryKeyBytes = new byte[65];
		System.arraycopy(strDevicePrimaryKeyBytes, 0, devicePrimaryKeyBytes, 0, strDevicePrimaryKeyBytes.length);
		System.arraycopy(devicePrimaryKeyBytes, 0, azureParaBytes, 258, devicePrimaryKeyBytes.length);
		
		return azureParaBytes;
	}
	
	public void setAzureParameters(AzureRegisterParameters azureRegisterParameters) throws Exception
	{
		try
		{
			byte[] azureParameterBytes = getAzureParameters(azureRegisterParameters);
			
			HttpDataTransfer84 dataTransfer = (HttpDataTransfer84) registerThingModel.getDataTransfer();
			dataTransfer.downloadCloudConnectionParameters(azureParameterBytes);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
			// Any failure while packing or sending, such as a field overflow, becomes one
			// localized RegisterFailedException.
			throw new RegisterFailedException(Language.getString("wizard.cloud.azure.error.setConnectionParams",
                                                                            "Set Azure connection parameters failed."));
		}

		return;
	}
	
	public void register(AzureRegisterParameters azureRegisterParameters, ProgressInfo progressInfo, boolean createNewDevice)
			throws Exception
	{	
		//create device
		if (createNewDevice)
		{			
			progressInfo.setNote(Language.getString("wizard.cloud.azure.status.createDevice", "Creating device..."));
			createDevice(azureRegisterParameters.getDeviceId());
			progressInfo.setCurrent(10);
		}
		
		progressInfo.setNote(Language.getString("wizard.cloud.azure.status.closingCloudConnection", "Closing cloud connection..."));
		this.closeConnection();
		progressInfo.setCurrent(30);
		
		// The device is read back to get its primary key, and the host name comes from the
		// connection string; both must be set before setAzureParameters packs them.
		Device device = getDevice(azureRegisterParameters.getDeviceId());
		azureRegisterParameters.setIotHubHostUrl(getIotHubConnectionString().getHostName());
		azureRegisterParameters.setDevicePrimaryKey(device.getPrimaryKey());
		
		progressInfo.setNote(Language.getString("wizard.cloud.azure.status.downloadingCertificate", "Downloading certificate to BM..."));
		if (!this.downloadTrustAnchor())
		{
			throw new RegisterFailedException(Language.getString("wizard.cloud.azure.error.downloadCertificate",
                                                                            "Download certificate to BM failed."));
		}
		progressInfo.setCurrent(60);
		
		//set Azure parameters
		progressInfo.setNote(Language.getString("wizard.cloud.azure.status.downloadingRegisterParameter", "Downloading register parameter to BM..."));
		setAzureParameters(azureRegisterParameters);
		progressInfo.setCurrent(80);
		
		
		//open Azure connection
		progressInfo.setNote(Language.getString("wizard.cloud.azure.status.openingCloudConnection", "Opening cloud connection..."));
		// Reached only if every earlier step succeeds; an exception earlier leaves the cloud
		// connection in state 0.
		this.openConnection();
		progressInfo.setCurrent(100);
		
	}
}
