/*
 * Wraps a DataTransfer link to a BM device with cloud, certificate, trust anchor, access control
 * and DNS commands. Most methods build a LogoRequest named by a short command string and append
 * byte, word, double-word or byte-array parameters. Each then writes the request, reads one reply
 * into a LogoResponse and treats any result other than 0 as failure, reported as false, null, -1
 * or an empty string. Payloads too big for one request are split: the method calls itself with the
 * next start index, so each chunk waits for the previous reply. In the request methods an
 * IOException from the link becomes a TransmissionFailedException with the read-timeout code. The
 * methods ending in 84 and the cloud connection state pair instead cast the link to
 * HttpDataTransfer84 or TcpLogo8DataTransfer and exchange raw bytes or values through it.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.AccessControlSettings;
import DE.allevel.ad.logo.model.AccessControlSettings84;
import DE.allevel.ad.logo.model.AccessStatus;
import DE.allevel.ad.logo.model.CloudConfigurationDataRecord;
import DE.allevel.ad.logo.model.CloudConfigurationDataRecord84;
import DE.allevel.ad.logo.model.CloudConfigurationDataRecordModel;
import DE.allevel.ad.logo.model.cloud.IConnectionSettings;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.DeviceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import javax.swing.JOptionPane;

/**
 * Keeps only the DataTransfer given to the constructor. Each command writes one request and then
 * reads one reply on it, so a reply is matched to its request by order alone.
 */
@Deprecated
public class LogoDataTransferWrapper {

	/**
	 * Upper bound on cloud data records sent in one DwnCDataCfg request; longer lists go out in
	 * batches of this size.
	 */
	private static final int MAX_TRANSITION_DATARECORD_COUNT = 33;
	/**
	 * Result code a LogoResponse carries when the device accepted a request; every other value is
	 * treated as failure.
	 */
	private static final int RESULT_OK = 0;
	/**
	 * Largest slice of a certificate or trust anchor, in bytes, that downloadCertificate and
	 * downloadTrustAnchor put in one request.
	 */
	private static final int MAX_TRANSFER_SIZE = 256;
	private static final int MAX_CERTIFICATE_TRANSFER_SIZE = 700;
	/**
	 * Set once by the constructor to a BM transfer; every method reads it and none replaces it.
	 */
	private DataTransfer dataTransfer = null;

	/**
	 * Accepts only a transfer whose device type is BM. For any other type it first shows an error
	 * dialog on the application window and then throws ExceptionAlreadyHandledException, so the
	 * caller knows the user has already been told.
	 */
	public LogoDataTransferWrapper(DataTransfer dataTransfer) throws ExceptionAlreadyHandledException {
		if (dataTransfer.getDeviceType() != DeviceType.BM) {
			new LogoError(Application.getInstance().getWindow(), "error.wrongDevice",
					"The target device does not match!", JOptionPane.ERROR_MESSAGE).display();
			throw new ExceptionAlreadyHandledException();
		}
		this.dataTransfer = dataTransfer;
	}

	/**
	 * Sends dataRecords from startIndex onward in batches of at most 33. Each request carries the
	 * full list size, the batch start and the batch count, then for each record its range,
	 * subRange, address, dataType, length, period times 1000 and flag. After an OK reply it calls
	 * itself from the batch end until the list is done, so a 70-record list goes out as 0–33,
	 * 33–66 and 66–70. A non-OK reply on any batch returns false, and nothing here resends or
	 * undoes earlier batches.
	 */
	public boolean downloadCloudConfigurationDataRecords(final List<CloudConfigurationDataRecord> dataRecords,
			final int startIndex) throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("DwnCDataCfg").syncCallFlg(1).needReturnFlg(1).requestFlg(1)
				.build();
		request.setParameter(dataRecords.size());
		request.setParameter(startIndex);
		// The last batch takes only what is left: with 70 records and startIndex 66, 66 + 33
		// passes 70, so recordCount is 4. An empty list gives a count of 0: one request with no
		// records, and true on an OK reply.
		int recordCount = startIndex + MAX_TRANSITION_DATARECORD_COUNT > dataRecords.size()
				? (dataRecords.size() - startIndex)
				: MAX_TRANSITION_DATARECORD_COUNT;
		int endIndex = startIndex + recordCount;
		request.setParameter(recordCount);
		for (int index = startIndex; index < endIndex; index++) {
			CloudConfigurationDataRecord dataRecord = dataRecords.get(index);
			request.setParameter(dataRecord.getRange());
			request.setWordParameter(dataRecord.getSubRange());
			request.setDoubleWordParameter(dataRecord.getAddress());
			request.setParameter(dataRecord.getDataType());
			request.setWordParameter(dataRecord.getLength());
			// The period is multiplied by 1000 on the way out; uploadCloudConfigurationDataRecords
			// divides the device value by 1000 on the way back.
			request.setDoubleWordParameter(dataRecord.getPeriod() * 1000);
			request.setParameter(dataRecord.getFlag());
		}
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return false;
			}
			if (endIndex >= dataRecords.size()) {
				return true;
			}
			return downloadCloudConfigurationDataRecords(dataRecords, endIndex);
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Reads the device's cloud data records into dataRecords, creating the list when it is null,
	 * and returns the list once its size equals the total the device reports. Each reply starts
	 * with the total count and the count in this reply, followed by one 15-byte record per entry.
	 * A non-OK reply at any depth returns null and drops the records gathered so far.
	 */
	public List<CloudConfigurationDataRecord> uploadCloudConfigurationDataRecords(final int startIndex,
			final int maxRecordCount, List<CloudConfigurationDataRecord> dataRecords)
			throws TransmissionFailedException {
		if (dataRecords == null) {
			dataRecords = new ArrayList<>();
		}
		LogoRequest request = new LogoRequest.Builder("UpCDataCfg").syncCallFlg(1).needReturnFlg(1).requestFlg(1)
				.build();
		request.setParameter(startIndex);
		// A maxRecordCount of 0 sends 0 as the count. The recursive calls pass the device's total,
		// so the count asked for is what remains: if a first reply carries 33 of 50 records, the
		// next call starts at 33 and asks for 17.
		request.setParameter(maxRecordCount == 0 ? 0 : maxRecordCount - startIndex);
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return null;
			}
			int dataRecordTotalCount = response.getUInt8FromParameter(0);
			int uploadedDataRecordCount = response.getUInt8FromParameter(1);
			for (int index = 0; index < uploadedDataRecordCount; index++) {
				// Records are 15 bytes each after the two count bytes: range at +0, subRange word
				// at +1, address at +3, dataType at +7, length word at +8, period at +10 and flag
				// at +14. The second record therefore starts at 17.
				int start = index * 15 + 2;
				CloudConfigurationDataRecord dataRecord = new CloudConfigurationDataRecord();
				dataRecord.setRange(response.getUInt8FromParameter(start));
				dataRecord.setSubRange(response.getUInt16FromParameter(start + 1));
				dataRecord.setAddress(response.getIntFromParameter(start + 3));
				dataRecord.setDataType(response.getUInt8FromParameter(start + 7));
				dataRecord.setLength(response.getUInt16FromParameter(start + 8));
				dataRecord.setPeriod(response.getIntFromParameter(start + 10) / 1000);
				dataRecord.setFlag(response.getUInt8FromParameter(start + 14));
				dataRecords.add(dataRecord);
			}
			// The comparison uses the whole list, so entries already in a list passed in count
			// toward the device's total.
			if (dataRecordTotalCount == dataRecords.size()) {
				return dataRecords;
			}
			return uploadCloudConfigurationDataRecords(startIndex + uploadedDataRecordCount, dataRecordTotalCount,
					dataRecords);
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * 获取证书签名请求（BM向云提交自己的账户参数请求）
	 * 
	 * @param strCSRParameters 生成证书的输入参数
	 * @param startIndex       用来触发递归的索引值
	 * @param length           用来触发递归的返回值的长度
	 * @param cloudType        目前的云的种类
	 * @return 返回给请求方的证书签名请求
	 * @throws TransmissionFailedException 传送时，超时异常
	 */
	public String getCSR(final String strCSRParameters, final int startIndex, final int length, int cloudType)
			throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("GetCSR").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		// The request header holds the total length from the caller, the start index, the byte
		// length of strCSRParameters and the cloud type. The parameter bytes follow it, and they
		// are resent with every chunk request.
		request.setWordParameter(length);
		request.setWordParameter(startIndex);
		request.setWordParameter(strCSRParameters.getBytes().length);
		request.setParameter(cloudType);
		request.setByteArrayParameter(strCSRParameters.getBytes());
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return null;
			}
			// The reply holds the total CSR length in bytes 0–1 and this chunk's length in bytes
			// 2–3. The chunk data begins at byte 5, so the next request starts at startIndex plus
			// that chunk length.
			int totallength = response.getUInt16FromParameter(0);
			int offset = response.getUInt16FromParameter(2);
			int endIndex = startIndex + offset;
			// The chunk's bytes are joined to the rest's, decoded from the recursive call, and the
			// whole CSR is Base64-encoded once.
			byte[] csr = Arrays.copyOfRange(response.getParameter(), 5, response.getParameter().length);
			// With a total of 600 and chunks of 256, the chunks end at 256, 512 and then 600, where
			// the recursion stops.
			if (endIndex >= totallength) {
				return Base64.getEncoder().encodeToString(csr);
			}
			String strRest = getCSR(strCSRParameters, endIndex, totallength, cloudType);
			// A failed request anywhere down the chain makes the whole result null, not a partial
			// CSR.
			if (strRest == null) {
				return null;
			}
			byte[] rest = Base64.getDecoder().decode(strRest);
			csr = Arrays.copyOf(csr, csr.length + rest.length);
			System.arraycopy(rest, 0, csr, csr.length - rest.length, rest.length);
			return Base64.getEncoder().encodeToString(csr);
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Sends certificate in chunks of up to 256 bytes. Each request carries the total length, start
	 * index, chunk size, certType and the chunk, and the method calls itself from the chunk end
	 * after each OK reply. A non-OK reply ends the sequence, and the method returns normally
	 * without telling the caller.
	 */
	public void downloadCertificate(byte[] certificate, int certType, int startIndex)
			throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("DownCert").syncCallFlg(1).needReturnFlg(1).requestFlg(1)
				.build();
		request.setWordParameter(certificate.length);
		request.setWordParameter(startIndex);
		// A 600-byte certificate gives sizes 256, 256 and 88 for starts 0, 256 and 512, and the
		// third reply ends the recursion.
		int size = Math.min(certificate.length - startIndex, MAX_TRANSFER_SIZE);
		request.setWordParameter(size);
		request.setParameter(certType);
		request.setByteArrayParameter(Arrays.copyOfRange(certificate, startIndex, startIndex + size));
		int endIndex = startIndex + size;
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK == response.getResult()) {
				if (endIndex >= certificate.length) {
					return;
				}
				this.downloadCertificate(certificate, certType, endIndex);
			}
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Same chunked exchange as downloadCertificate, for the root CA under the DownTA command, with
	 * cloudType in place of the certificate type. A non-OK reply likewise stops it without telling
	 * the caller.
	 */
	public void downloadTrustAnchor(byte[] rootCA, int cloudType, int startIndex) throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("DownTA").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		request.setWordParameter(rootCA.length);
		request.setWordParameter(startIndex);
		int size = Math.min(rootCA.length - startIndex, MAX_TRANSFER_SIZE);
		request.setWordParameter(size);
		request.setParameter(cloudType);
		request.setByteArrayParameter(Arrays.copyOfRange(rootCA, startIndex, startIndex + size));
		int endIndex = startIndex + size;
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK == response.getResult()) {
				if (endIndex >= rootCA.length) {
					return;
				}
				this.downloadTrustAnchor(rootCA, cloudType, endIndex);
			}
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Sends the cloud code of the settings' cloud type, then the length of getBytes() as a word,
	 * then the bytes themselves. True means only that the device returned result 0.
	 */
	public boolean downloadConnectionSettings(IConnectionSettings connectionSettings)
			throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("SetCloudCon").syncCallFlg(1).needReturnFlg(1).requestFlg(1)
				.build();
		request.setParameter(connectionSettings.getCloudType().getCloudCode());
		byte[] datas = connectionSettings.getBytes();
		request.setWordParameter(datas.length);
		request.setByteArrayParameter(datas);
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return false;
			}
			return true;
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Reads the settings back: byte 0 is the cloud type, bytes 1–2 the payload length, and the
	 * payload follows from byte 3. IConnectionSettings.createInstance picks the implementation
	 * from the type, and loadBytes receives exactly that many bytes.
	 */
	public IConnectionSettings uploadConnectionSettings() throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("GetCloudCon").syncCallFlg(1).needReturnFlg(1).requestFlg(1)
				.build();
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return null;
			}
			int cloudType = response.getUInt8FromParameter(0);
			int length = response.getUInt16FromParameter(1);
			IConnectionSettings result = IConnectionSettings.createInstance(cloudType);
			result.loadBytes(Arrays.copyOfRange(response.getParameter(), 3, length + 3));
			return result;
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Returns the state byte from the CheckCloud reply, or -1 when the device reports a non-OK
	 * result.
	 */
	public int uploadCloudAccessState() throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("CheckCloud").syncCallFlg(1).needReturnFlg(1).requestFlg(1)
				.build();
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return -1;
			}
			return response.getUInt8FromParameter(0);
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Queries the current state first and sends SwitchCldMd only when it differs from state. A
	 * failed query yields -1, so the switch is then sent for any state other than -1. The switch
	 * request carries no target value, and true means only that the device accepted it.
	 */
	public boolean downloadCloudAccessState(final int state) throws TransmissionFailedException {
		int bmState = this.uploadCloudAccessState();
		if (bmState == state) {
			return true;
		}
		LogoRequest request = new LogoRequest.Builder("SwitchCldMd").syncCallFlg(1).needReturnFlg(1).requestFlg(1)
				.build();
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return false;
			}
			return true;
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Sends requestID as a double word and returns the status byte of the reply, or -1 for a
	 * non-OK result.
	 */
	public int testCloudConnection(int requestID) throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("TestCldConn").syncCallFlg(1).needReturnFlg(1).requestFlg(1)
				.build();
		request.setDoubleWordParameter(requestID);
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return -1;
			}
			return response.getUInt8FromParameter(0);
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Succeeds only when the result is OK and the first reply byte equals 1; any other byte
	 * returns false.
	 */
	public boolean deregisterCloud() throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("DeregCloud").syncCallFlg(1).needReturnFlg(1).requestFlg(1)
				.build();
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return false;
			}
			int result = response.getUInt8FromParameter(0);
			return result == 1;
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Sends StartCldSec with no parameters; true means the device returned result 0.
	 */
	public boolean startCloudRegister() throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("StartCldSec").syncCallFlg(1).needReturnFlg(1).requestFlg(1)
				.build();
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return false;
			}
			return true;
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Sends EndCldSec with no parameters; true means the device returned result 0.
	 */
	public boolean finishCloudRegister() throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("EndCldSec").syncCallFlg(1).needReturnFlg(1).requestFlg(1)
				.build();
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return false;
			}
			return true;
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * getAccessControlSettings. from device
	 * 
	 * @return AccessControlSettings object
	 * @throws TransmissionFailedException
	 */
	public AccessControlSettings getAccessControlSettings() throws TransmissionFailedException {
		// This request is built without the sync, return and request flags the cloud commands set.
		// AccessControlSettings.load receives the whole reply parameter.
		LogoRequest req = new LogoRequest.Builder("GetPrflV2").build();
		try {
			this.dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(this.dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				return null;
			} else {
				return AccessControlSettings.load(resp.getParameter());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * setAccessControlSettings to device
	 * 
	 * @param accessControlSettings: access Control Settings Object.
	 * @throws TransmissionFailedException
	 */
	public void setAccessControlSettings(AccessControlSettings accessControlSettings)
			throws TransmissionFailedException {
		// A rejected write shows a warning dialog and, when Global.debug is set, prints the code.
		// The method still returns normally, so the caller cannot learn of the failure from it.
		LogoRequest req = new LogoRequest.Builder("SetPrflV2").build();
		req.setByteArrayParameter(accessControlSettings.getBytes());
		try {
			this.dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(this.dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug)
					System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	public void setDNSServerAddress(String strDNSAddress) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("SetCsDnsSev").build();
		// The first byte flags whether an address is given: 1 for a non-empty string, 0 for an
		// empty one. The converted address follows in either case.
		req.setParameter(!"".equals(strDNSAddress) ? 1 : 0);
		int dnsAddress = IPV4Utils.getInstance().formatToInt(strDNSAddress);
		req.setDoubleWordParameter(dnsAddress);
		try {
			this.dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(this.dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK)
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
		} catch (IOException e) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Returns an empty string both when the request fails and when the device reports no address.
	 */
	public String getDNSServerAddress() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("GetCsDnsSev").build();
		try {
			this.dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(this.dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				return "";
			} else {
				byte[] result = resp.getParameter();
				// Byte 0 equal to 1 means an address is set. Bytes 1 to 4 hold it; they are handed
				// to Util.makeSignedDoubleWord from byte 4 down to byte 1 and then formatted back
				// to a string by IPV4Utils.
				if (result[0] != 1) {
					return "";
				} else {
					int dnsAddress = Util.makeSignedDoubleWord(result[4] & 0xFF, result[3] & 0xFF, result[2] & 0xFF,
							result[1] & 0xFF);
					return IPV4Utils.getInstance().formatToString(dnsAddress);
				}
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Returns null on a non-OK result; otherwise AccessStatus.load parses the whole reply
	 * parameter.
	 */
	public AccessStatus getAccessStatus() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("GetAcsState").build();
		try {
			this.dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(this.dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				return null;
			} else {
				return AccessStatus.load(resp.getParameter());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Sends only certType with TUStart. It returns 0 on an OK reply or -1 otherwise, so the value
	 * is a result code, not an identifier.
	 */
	public int startUpdateTrustAnchor(final byte[] manifest, int certType) throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("TUStart").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		request.setParameter(certType);
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return -1;
			}
			return RESULT_OK;
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Sends one fragment tagged with requestID in a single request. Nothing here splits the data,
	 * so the caller chooses fragment sizes and their order.
	 */
	public boolean updateTrustAnchor(int requestID, byte[] fragment) throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("TUInDown").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		request.setDoubleWordParameter(requestID);
		request.setByteArrayParameter(fragment);
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return false;
			}
			return true;
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * Same request shape as updateTrustAnchor, under the TUFin command; true means the device
	 * returned result 0.
	 */
	public boolean finishUpdateTrustAnchor(int requestID, byte[] fragment) throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("TUFin").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		request.setDoubleWordParameter(requestID);
		request.setByteArrayParameter(fragment);
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if (RESULT_OK != response.getResult()) {
				return false;
			}
			return true;
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * This and the three methods after it pass this wrapper's transfer to
	 * CertificateDataTransferUtils and return its result unchanged.
	 */
	public byte[] uploadCertificate(int startIndex, int length, int certType) throws TransmissionFailedException {
		return CertificateDataTransferUtils.uploadCertificate(dataTransfer, startIndex, length, certType);
	}

	public boolean startUpdateCertificateToBM(int certType) throws TransmissionFailedException {
		return CertificateDataTransferUtils.startUpdateCertificateToBM(dataTransfer, certType);
	}

	public void continueUpdateCertificateToBM(byte[] certificate, int certType, int startIndex)
			throws TransmissionFailedException {
		CertificateDataTransferUtils.continueUpdateCertificateToBM(dataTransfer, certificate, certType, startIndex);
	}

	public boolean finishUpdateCertificateToBM(byte[] signature, int certType) throws TransmissionFailedException {
		return CertificateDataTransferUtils.finishUpdateCertificateToBM(dataTransfer, signature, certType);
	}

	/**
	 * getAccessControlSettings84. from device
	 * 
	 * @return AccessControlSettings84 object
	 * @throws TransmissionFailedException
	 */
	public AccessControlSettings84 getAccessControlSettings84() throws TransmissionFailedException {
		// Same exchange as getAccessControlSettings under the GetPrflV3 command, with the reply
		// parsed by AccessControlSettings84.load.
		LogoRequest req = new LogoRequest.Builder("GetPrflV3").build();
		try {
			this.dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(this.dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				return null;
			} else {
				return AccessControlSettings84.load(resp.getParameter());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * setAccessControlSettings84 to device
	 * 
	 * @param accessControlSettings: access control settings
	 * @throws TransmissionFailedException
	 */
	public void setAccessControlSettings84(AccessControlSettings84 accessControlSettings)
			throws TransmissionFailedException {
		// Same failure handling as setAccessControlSettings: a rejected write shows a warning and
		// the method returns normally.
		LogoRequest req = new LogoRequest.Builder("SetPrflV3").build();
		req.setByteArrayParameter(accessControlSettings.getBytes());
		try {
			this.dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(this.dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug)
					System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * uploadCloudConfigurationDataRecords84. from device
	 * 
	 * @return cloud configuration data records
	 * @throws TransmissionFailedException
	 */
	public CloudConfigurationDataRecordModel uploadCloudConfigurationDataRecords84() throws TransmissionFailedException {
		CloudConfigurationDataRecordModel recordModel = new CloudConfigurationDataRecordModel();
		List<CloudConfigurationDataRecord84> dataRecords = new ArrayList<CloudConfigurationDataRecord84>();
		try {
			// The wrapped transfer must be an HttpDataTransfer84. The cast sits inside a try that
			// catches only IOException, so another type surfaces as ClassCastException.
			byte[] bytes = ((HttpDataTransfer84) dataTransfer).getCloudDataTransferData();
			// A null or one-byte buffer returns the model as constructed, without its format
			// style, count or record list being set.
			if (null != bytes && bytes.length > 1) {
				// Byte 0 is the format style and byte 1 the item count, both read as signed Java
				// bytes. Items follow from byte 2 at 27 bytes each.
				int formatStyle = bytes[0];
				int itemCount = bytes[1];
				int itemOffset = 2;
				int itemLength = 27;
				for (int i = 0; i < itemCount; i++) {
					int itemIndex = 0;
					byte[] itemByte = new byte[itemLength];
					byte[] nameBytes = new byte[16];
					byte[] addressBytes = new byte[2];
					byte[] lengthBytes = new byte[2];
					byte[] periodBytes = new byte[4];
					// Each 27-byte item holds a 16-byte name, range, type, little-endian 16-bit
					// address and length, an attribute byte and a little-endian 32-bit period.
					// This is the same layout downloadCloudConfigurationDataRecords84 writes.
					System.arraycopy(bytes, itemOffset, itemByte, itemIndex, itemLength);
					System.arraycopy(itemByte, 0, nameBytes, 0, 16);

					itemIndex += 16;
					int range = itemByte[itemIndex];

					itemIndex += 1;
					int type = itemByte[itemIndex];

					itemIndex += 1;
					System.arraycopy(itemByte, itemIndex, addressBytes, 0, 2);
					int address = (addressBytes[0] & 0xff) | ((addressBytes[1] & 0xff) << 8);

					itemIndex += 2;
					System.arraycopy(itemByte, itemIndex, lengthBytes, 0, 2);
					int length = (lengthBytes[0] & 0xff) | ((lengthBytes[1] & 0xff) << 8);

					itemIndex += 2;
					int attribute = itemByte[itemIndex];

					itemIndex += 1;
					System.arraycopy(itemByte, itemIndex, periodBytes, 0, 4);
					// Bytes 10 27 00 00 give 0x2710 = 10000, which is stored as period 10 after
					// the division by 1000.
					int period = (periodBytes[0] & 0xff) | ((periodBytes[1] & 0xff) << 8)
							| ((periodBytes[2] & 0xff) << 16) | ((periodBytes[3] & 0xff) << 24);

					CloudConfigurationDataRecord84 dataRecord = new CloudConfigurationDataRecord84();
					// The name is decoded with the platform charset and trimmed. Trimming removes
					// the zero padding left by a name shorter than 16 bytes.
					String name = new String(nameBytes);
					dataRecord.setName(name.trim());
					dataRecord.setRange(range);
					dataRecord.setAddress(address);
					dataRecord.setDataType(type);
					dataRecord.setLength(length);
					dataRecord.setFlag(attribute);
					dataRecord.setPeriod(period / 1000);
					dataRecords.add(dataRecord);

					itemOffset += itemLength;
				}
				recordModel.setFormatStyle(formatStyle);
				recordModel.setItemCount(itemCount);
				recordModel.setRecord(dataRecords);
			}
		} catch (IOException ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
		return recordModel;
	}

	/**
	 * downloadCloudConfigurationDataRecords84. to device
	 * 
	 * @param dataRecords:
	 *            data of CloudConfigurationDataRecords84
	 * @throws TransmissionFailedException
	 */
	public boolean downloadCloudConfigurationDataRecords84(List<CloudConfigurationDataRecord84> dataRecords,
			int formatStyle) throws TransmissionFailedException {
		try {
			int contentIndex = 0;
			// Two header bytes plus 27 per record, so 3 records need 83 bytes.
			byte[] content = new byte[dataRecords.size() * 27 + 2];
			byte formatStyleByte = (byte) (formatStyle & 0xFF);
			// Only the low 8 bits of the record count are written, so the count byte matches the
			// items only while there are fewer than 256.
			byte itemCountByte = (byte) (dataRecords.size() & 0xFF);
			content[contentIndex] = formatStyleByte;
			contentIndex += 1;
			content[contentIndex] = itemCountByte;
			contentIndex += 1;

			if (!dataRecords.isEmpty()) {
				for (CloudConfigurationDataRecord84 dataRecord : dataRecords) {
					int itemIndex = 0;
					byte[] itemByte = new byte[27];
					// set name bytes
					byte[] nameBytes = dataRecord.getName().getBytes();
					// A name shorter than 16 bytes leaves the rest of its field zero.
					System.arraycopy(nameBytes, 0, itemByte, itemIndex, nameBytes.length);
					itemIndex += 16;
					// set range
					itemByte[itemIndex] = (byte) dataRecord.getRange();
					itemIndex += 1;
					// set type
					itemByte[itemIndex] = (byte) dataRecord.getDataType();
					itemIndex += 1;
					// set address
					int address = dataRecord.getAddress();
					byte[] addressBytes = new byte[2];
					addressBytes[0] = (byte) (address);
					addressBytes[1] = (byte) (address >> 8);
					System.arraycopy(addressBytes, 0, itemByte, itemIndex, 2);
					itemIndex += 2;
					// set length
					int length = dataRecord.getLength();
					byte[] lengthBytes = new byte[2];
					lengthBytes[0] = (byte) (length);
					lengthBytes[1] = (byte) (length >> 8);
					System.arraycopy(lengthBytes, 0, itemByte, itemIndex, 2);
					itemIndex += 2;
					// set flag
					itemByte[itemIndex] = (byte) dataRecord.getFlag();
					itemIndex += 1;
					// set period output cycle
					int period = dataRecord.getPeriod() * 1000;
					byte[] periodBytes = new byte[4];
					periodBytes[0] = (byte) (period);
					periodBytes[1] = (byte) (period >> 8);
					periodBytes[2] = (byte) (period >> 16);
					periodBytes[3] = (byte) (period >> 24);
					System.arraycopy(periodBytes, 0, itemByte, itemIndex, 4);

					System.arraycopy(itemByte, 0, content, contentIndex, itemByte.length);
					contentIndex += 27;
				}
			}
			// The buffer goes to HttpDataTransfer84.setCloudDataTransferData, and true is returned
			// after that call. The broad catch turns any exception in this method, including a
			// failed cast, into TransmissionFailedException.
			HttpDataTransfer84 dt = (HttpDataTransfer84) dataTransfer;
			dt.setCloudDataTransferData(content);
			return true;
		} catch (Exception ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	/**
	 * getCloudConnectionState. from device
	 * 
	 * @return cloudConnection
	 * @throws TransmissionFailedException
	 */
	public boolean getCloudConnectionState() throws TransmissionFailedException {
		// Needs a TcpLogo8DataTransfer. Only a state value of exactly 1 reads as connected.
		TcpLogo8DataTransfer dt = (TcpLogo8DataTransfer) dataTransfer;
		int state = dt.getCloudConnectionState();
		if (state == 1) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * setCloudConnectionState to device
	 * 
	 * @param enable: enables the connection to the cloud
	 * @throws TransmissionFailedException
	 */
	public void setCloudConnectionState(boolean enable) throws TransmissionFailedException {
		// Maps true to 1 and false to 0 for the TcpLogo8DataTransfer.
		TcpLogo8DataTransfer dt = (TcpLogo8DataTransfer) dataTransfer;
		dt.setCloudConnectionState(enable ? 1 : 0);
	}

	/**
	 * deregisterCloud.
	 * 
	 * @return result
	 * @throws TransmissionFailedException
	 */
	public boolean deregisterCloud84() throws TransmissionFailedException {
		int result = 0;
		try {
			byte[] parameterBytes = new byte[0];
			// An empty parameter array is passed to downloadCloudConnectionParameters, and only a
			// result of 201 counts as success. Any exception, including a failed cast, becomes
			// TransmissionFailedException.
			result = ((HttpDataTransfer84) dataTransfer).downloadCloudConnectionParameters(parameterBytes);
			if (result != 201) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}
}
