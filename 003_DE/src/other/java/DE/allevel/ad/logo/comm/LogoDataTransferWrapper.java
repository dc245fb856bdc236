/*
 * Wraps a DataTransfer link to a device whose type must be BM and gives one method per device
 * command. Each method builds a LogoRequest by name, appends its parameters in a fixed order,
 * writes the request and reads one reply into a LogoResponse, whose result code must be zero.
 * Payloads too large for one request are sent in chunks by recursion, passing the next start
 * index, so chunks go strictly in ascending order and each is acknowledged before the next is
 * written. An IOException on the link becomes a TransmissionFailedException; a non-zero result
 * instead gives false, null, -1 or "", or an error dialog in two setters. The certificate update
 * methods at the end pass the same link to CertificateDataTransferUtils.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.AccessControlSettings;
import DE.allevel.ad.logo.model.AccessStatus;
import DE.allevel.ad.logo.model.CloudConfigurationDataRecord;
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

public class LogoDataTransferWrapper {
	
	/**
	 * Caps the records per DwnCDataCfg request, so 70 records go out as requests of 33, 33 and 4.
	 */
	private final static int MAX_TRANSITION_DATARECORD_COUNT = 33;
	
	private final static int RESULT_OK = 0;
	/**
	 * Largest slice of certificate or trust anchor bytes per request, so a 600-byte array goes as
	 * 256, 256 and 88 bytes.
	 */
	private final static int MAX_TRANSFER_SIZE = 256;
	private final static int MAX_CERTIFICATE_TRANSFER_SIZE = 700;
	/**
	 * Set once by the constructor; each method assumes the next readBytes on it returns the reply
	 * to the request it has just written.
	 */
	private DataTransfer dataTransfer = null;
	
	/**
	 * Checks the device type before storing the link: on a mismatch it shows the error dialog and
	 * then throws, so no wrapper exists for another device type; a null link fails with a
	 * NullPointerException on the first line.
	 */
	public LogoDataTransferWrapper(DataTransfer dataTransfer) throws ExceptionAlreadyHandledException {
		if (dataTransfer.getDeviceType() != DeviceType.BM) {
			new LogoError(Application.getInstance().getWindow(), "error.wrongDevice", "The target device does not match!", 
					0).display();
			throw new ExceptionAlreadyHandledException();
		}
		
		this.dataTransfer = dataTransfer;
	}
	
	/**
	 * Each request repeats the full list size and its own start index, then the count in this
	 * piece, then per record range, sub-range, address, data type, length, period and flag, the
	 * same 15-byte layout that uploadCloudConfigurationDataRecords reads back. It returns false at
	 * the first non-OK reply, leaving earlier pieces already sent.
	 */
	public boolean downloadCloudConfigurationDataRecords(List<CloudConfigurationDataRecord> dataRecords, int startIndex) 
			throws TransmissionFailedException {
	    LogoRequest request =
	            new LogoRequest.Builder("DwnCDataCfg").syncCallFlg(1)
	                                      .needReturnFlg(1)
	                                      .requestFlg(1)
	                                      .build();
	    request.setParameter(dataRecords.size());
	    request.setParameter(startIndex);
	    // At most MAX_TRANSITION_DATARECORD_COUNT records per request; the rest is sent recursively
	    int recordCount = startIndex + MAX_TRANSITION_DATARECORD_COUNT > dataRecords.size()?
    			dataRecords.size() - startIndex: MAX_TRANSITION_DATARECORD_COUNT;
	    // With 70 records and startIndex 66, 66 + 33 > 70 gives recordCount 4 and endIndex 70; an
	    // empty list sends one request with zero records and then returns true.
	    int endIndex = startIndex + recordCount;
	    request.setParameter(recordCount);
	    for (int index = startIndex; index < endIndex; index++) {
	    	CloudConfigurationDataRecord dataRecord = dataRecords.get(index);
	    	request.setParameter(dataRecord.getRange());
	    	request.setWordParameter(dataRecord.getSubRange());
	    	request.setDoubleWordParameter(dataRecord.getAddress());
	    	request.setParameter(dataRecord.getDataType());
	    	request.setWordParameter(dataRecord.getLength());
	    	// The period is multiplied by 1000 on the way out, and the upload path divides by 1000
	    	// again.
	    	request.setDoubleWordParameter(dataRecord.getPeriod() * 1000); 
	    	request.setParameter(dataRecord.getFlag());
	    }
	    try {
            dataTransfer.writeBytes(request.getRequestByte());
            LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
            if(RESULT_OK != response.getResult()){
                return false;
            }
            // Recursion ends once endIndex reaches the list size; otherwise the next piece starts
            // where this one ended.
            if (endIndex >= dataRecords.size()) {
            	return true;
            }
            return downloadCloudConfigurationDataRecords(dataRecords, endIndex);
        }
        catch (IOException ex) {
            throw new TransmissionFailedException(244);
        }		
	}
	
	/**
	 * Pages records out of the device into dataRecords, which is created when null and grows
	 * across the recursive calls. The loop stops once its size equals the total the device
	 * reports. Returns null if any page gets a non-OK reply.
	 */
	public List<CloudConfigurationDataRecord> uploadCloudConfigurationDataRecords(int startIndex, int maxRecordCount, List<CloudConfigurationDataRecord> dataRecords) 
			throws TransmissionFailedException {
		if (dataRecords == null) {
			dataRecords = new ArrayList<CloudConfigurationDataRecord>();
		}
	    LogoRequest request =
	            new LogoRequest.Builder("UpCDataCfg").syncCallFlg(1)
	                                     .needReturnFlg(1)
	                                     .requestFlg(1)
	                                     .build();
	    request.setParameter(startIndex);
	    // The first call passes 0 and sends 0 as the count; later calls pass the reported total,
	    // so with a total of 50 and 33 received, the next request asks for 50 - 33 = 17 starting
	    // at 33.
	    request.setParameter(maxRecordCount == 0? 0: maxRecordCount - startIndex);
	    try {
            dataTransfer.writeBytes(request.getRequestByte());
            LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
            if(RESULT_OK != response.getResult()){
                return null;
            }
            // Reply byte 0 holds the device's total record count and byte 1 the number of records
            // in this reply.
            int dataRecordTotalCount = response.getUInt8FromParameter(0);
            int uploadedDataRecordCount = response.getUInt8FromParameter(1);
            // Each record occupies 15 bytes after the two count bytes
            for (int index = 0; index < uploadedDataRecordCount; index++) {
            	// Record fields sit at fixed offsets from start: range +0, sub-range +1 (2 bytes),
            	// address +3 (4 bytes), data type +7, length +8 (2 bytes), period +10 (4 bytes),
            	// flag +14; the second record starts at byte 17.
            	int start = index * 15 + 2;
            	CloudConfigurationDataRecord dataRecord = new CloudConfigurationDataRecord();
            	dataRecord.setRange(response.getUInt8FromParameter(start));
            	dataRecord.setSubRange(response.getUInt16FromParameter(start + 1));
            	dataRecord.setAddress(response.getIntFromParameter(start + 3));
            	dataRecord.setDataType(response.getUInt8FromParameter(start + 7));
            	dataRecord.setLength(response.getUInt16FromParameter(start + 8));
            	// Integer division truncates, so a stored 2500 is read back as a period of 2.
            	dataRecord.setPeriod(response.getIntFromParameter(start + 10) / 1000);
            	dataRecord.setFlag(response.getUInt8FromParameter(start + 14));
            	dataRecords.add(dataRecord);
            }
            if (dataRecordTotalCount == dataRecords.size()) {
            	return dataRecords;
            }
            return uploadCloudConfigurationDataRecords(startIndex + uploadedDataRecordCount, dataRecordTotalCount, dataRecords);
        }
        catch (IOException ex) {
            throw new TransmissionFailedException(244);
        }				
	}
	
	/**
	 * Requests a CSR piece by piece: the request carries length, start index, the byte count of
	 * the parameter string, the cloud type and then the string's bytes from getBytes() in the
	 * platform charset. The reply holds the total length at byte 0, the piece length at byte 2 and
	 * the data from byte 5 on. The whole CSR comes back as one Base64 string, or null if any piece
	 * fails.
	 */
	public String getCSR(String strCSRParameters, int startIndex, int length, int cloudType) throws TransmissionFailedException {
        LogoRequest request =
                new LogoRequest.Builder("GetCSR").syncCallFlg(1)
                                     .needReturnFlg(1)
                                     .requestFlg(1)
                                     .build();
        request.setWordParameter(length);
        request.setWordParameter(startIndex);
        request.setWordParameter(strCSRParameters.getBytes().length);
        request.setParameter(cloudType);

        request.setByteArrayParameter(strCSRParameters.getBytes());
        try {
            dataTransfer.writeBytes(request.getRequestByte());

            LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);

            if(RESULT_OK != response.getResult()){
                return null;
            }
            int totallength = response.getUInt16FromParameter(0);
            int offset = response.getUInt16FromParameter(2);
            // With a total of 900 and a first piece of 512 bytes, endIndex is 512 < 900, so a
            // second request starts at 512 and a 388-byte piece reaches 900 and ends the
            // recursion.
            int endIndex = startIndex + offset;  
            byte[] csr = Arrays.copyOfRange(response.getParameter(), 5, response.getParameter().length);
            if (endIndex >= totallength) {
            	return Base64.getEncoder().encodeToString(csr);
            }
            // The piece's bytes are joined to the rest's, decoded from the recursive call, and the
            // whole CSR is encoded once.
            String strRest = getCSR(strCSRParameters, endIndex, totallength, cloudType);
            if (strRest == null) {
            	return null;
            }
            byte[] rest = Base64.getDecoder().decode(strRest);
            // copyOf widens the array with zero bytes, and the next line copies the decoded rest
            // into that tail so the pieces keep their order.
            csr = Arrays.copyOf(csr, csr.length + rest.length);
            System.arraycopy(rest, 0, csr, csr.length - rest.length, rest.length);
            return Base64.getEncoder().encodeToString(csr);
        }
        catch (IOException ex) {
            throw new TransmissionFailedException(244);
        }
	}
	
	/**
	 * Sends the certificate in slices of at most MAX_TRANSFER_SIZE, each with the full length, the
	 * slice start, the slice size and the type ahead of the bytes. A non-OK reply stops further
	 * slices without an exception. startIndex must lie between 0 and the array length, since a
	 * larger one gives a negative size and copyOfRange throws IllegalArgumentException.
	 */
	public void downloadCertificate(byte[] certificate, int certType, int startIndex) throws TransmissionFailedException {
	     LogoRequest request =
	                new LogoRequest.Builder("DownCert").syncCallFlg(1)
	                                         .needReturnFlg(1)
	                                         .requestFlg(1)
	                                         .build();
		 request.setWordParameter(certificate.length);
		 request.setWordParameter(startIndex);
		 // An empty certificate gives size 0: one request with no bytes is sent, and endIndex 0 is
		 // not below 0, so nothing follows.
		 int size = Math.min(certificate.length - startIndex, MAX_TRANSFER_SIZE);
		 request.setWordParameter(size);
		 request.setParameter(certType);

		 request.setByteArrayParameter(Arrays.copyOfRange(certificate, startIndex, startIndex + size));
		 int endIndex = startIndex + size;
	     try {
	            dataTransfer.writeBytes(request.getRequestByte());
	            LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
	            if(RESULT_OK != response.getResult()){
	                return;
	            }
	            if (endIndex < certificate.length) {
	            	downloadCertificate(certificate, certType, endIndex);
	            }
	     }
	     catch (IOException ex) {
	            throw new TransmissionFailedException(244);
	     }
	}
	
	/**
	 * Uses the same slicing and stop rule as downloadCertificate, with DownTA as the command and
	 * the cloud type in the type slot.
	 */
	public void downloadTrustAnchor(byte[] rootCA, int cloudType, int startIndex) throws TransmissionFailedException {
	     LogoRequest request =
	                new LogoRequest.Builder("DownTA").syncCallFlg(1)
	                                         .needReturnFlg(1)
	                                         .requestFlg(1)
	                                         .build();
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
	            if(RESULT_OK != response.getResult()){
	                return;
	            }
	            if (endIndex < rootCA.length) {
	            	downloadTrustAnchor(rootCA, cloudType, endIndex);
	            }
	     }
	     catch (IOException ex) {
	            throw new TransmissionFailedException(244);
	     }
	}
	
	/**
	 * Sends the cloud code of the settings' type, then the length and the serialized bytes from
	 * getBytes(); returns true only on an OK reply.
	 */
	public boolean downloadConnectionSettings(IConnectionSettings connectionSettings) throws TransmissionFailedException {
		LogoRequest request =
                new LogoRequest.Builder("SetCloudCon").syncCallFlg(1)
                                         .needReturnFlg(1)
                                         .requestFlg(1)
                                         .build();
		request.setParameter(connectionSettings.getCloudType().getCloudCode());
		byte[] datas = connectionSettings.getBytes();
		request.setWordParameter(datas.length);
		request.setByteArrayParameter(datas);
		try {
	            dataTransfer.writeBytes(request.getRequestByte());
	            LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
	            if(RESULT_OK != response.getResult()){
	                return false;
	            }
	            return true;
	     }
	     catch (IOException ex) {
	            throw new TransmissionFailedException(244);
	     }
	}
	
	/**
	 * The reply carries the cloud type at byte 0, a 2-byte length at byte 1 and the settings bytes
	 * from byte 3. The type picks the IConnectionSettings implementation, which then loads those
	 * bytes.
	 */
	public IConnectionSettings uploadConnectionSettings() throws TransmissionFailedException {
		LogoRequest request =
                new LogoRequest.Builder("GetCloudCon").syncCallFlg(1)
                                         .needReturnFlg(1)
                                         .requestFlg(1)
                                         .build();
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if(RESULT_OK != response.getResult()){
				return null;
			}
			int cloudType = response.getUInt8FromParameter(0);
			int length = response.getUInt16FromParameter(1);
			IConnectionSettings result = IConnectionSettings.createInstance(cloudType);
			// If length + 3 runs past the reply, copyOfRange pads the copy with zero bytes rather
			// than failing.
			result.loadBytes(Arrays.copyOfRange(response.getParameter(), 3, length + 3));
			return result;
		}
		catch (IOException ex) {
            throw new TransmissionFailedException(244);
        }
	}
	
	/**
	 * Returns reply byte 0 as the access state, or -1 when the command fails.
	 */
	public int uploadCloudAccessState() throws TransmissionFailedException {
		LogoRequest request =
                new LogoRequest.Builder("CheckCloud").syncCallFlg(1)
                                         .needReturnFlg(1)
                                         .requestFlg(1)
                                         .build();
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if(RESULT_OK != response.getResult()){
				return -1;
			}
			return response.getUInt8FromParameter(0);
		}
		catch (IOException ex) {
            throw new TransmissionFailedException(244);
		}
	}
	
	/**
	 * Reads the current state first and sends nothing when it already equals state. The
	 * SwitchCldMd request carries no value, so state only decides whether the switch command is
	 * sent. If the read fails, -1 differs from any other requested state and the switch is still
	 * sent.
	 */
	public boolean downloadCloudAccessState(int state) throws TransmissionFailedException {
		int bmState = uploadCloudAccessState();
		if (bmState == state) {
			return true;
		}
		LogoRequest request =
                new LogoRequest.Builder("SwitchCldMd").syncCallFlg(1)
                                         .needReturnFlg(1)
                                         .requestFlg(1)
                                         .build();
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if(RESULT_OK != response.getResult()){
				return false;
			}
			return true;
		}
		catch (IOException ex) {
            throw new TransmissionFailedException(244);
        }
	}
	
	/**
	 * Sends requestID as a double word and returns reply byte 0, or -1 on a non-OK reply.
	 */
	public int testCloudConnection(int requestID) throws TransmissionFailedException {
		LogoRequest request =
                new LogoRequest.Builder("TestCldConn").syncCallFlg(1)
                                         .needReturnFlg(1)
                                         .requestFlg(1)
                                         .build();
		request.setDoubleWordParameter(requestID);
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if(RESULT_OK != response.getResult()){
				return -1;
			}
			return response.getUInt8FromParameter(0);
		}
		catch (IOException ex) {
            throw new TransmissionFailedException(244);
        }
	}

	/**
	 * An OK reply is not enough: reply byte 0 must also be 1 for the method to return true.
	 */
	public boolean deregisterCloud() throws TransmissionFailedException {
		LogoRequest request =
                new LogoRequest.Builder("DeregCloud").syncCallFlg(1)
                                         .needReturnFlg(1)
                                         .requestFlg(1)
                                         .build();
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if(RESULT_OK != response.getResult()){
				return false;
			}
			int result = response.getUInt8FromParameter(0);
			return result == 1;
		}
		catch (IOException ex) {
            throw new TransmissionFailedException(244);
        }		
	}
	
	/**
	 * Sends StartCldSec with no parameters and reports only whether the reply was OK.
	 */
	public boolean startCloudRegister() throws TransmissionFailedException {
		LogoRequest request =
                new LogoRequest.Builder("StartCldSec").syncCallFlg(1)
                                         .needReturnFlg(1)
                                         .requestFlg(1)
                                         .build();
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if(RESULT_OK != response.getResult()){
				return false;
			}
			return true;
		}
		catch (IOException ex) {
            throw new TransmissionFailedException(244);
        }			
	}

	/**
	 * Sends EndCldSec with no parameters; true on an OK reply.
	 */
	public boolean finishCloudRegister() throws TransmissionFailedException {
		LogoRequest request =
                new LogoRequest.Builder("EndCldSec").syncCallFlg(1)
                                         .needReturnFlg(1)
                                         .requestFlg(1)
                                         .build();
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if(RESULT_OK != response.getResult()){
				return false;
			}
			return true;
		}
		catch (IOException ex) {
            throw new TransmissionFailedException(244);
        }				
	}

	/**
	 * Unlike the cloud commands, this request keeps the builder's default flags, and the whole
	 * reply parameter goes to AccessControlSettings.load.
	 */
	public AccessControlSettings getAccessControlSettings() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("GetPrflV2").build();
		try {
            dataTransfer.writeBytes(req.getRequestByte());
            LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
            if(resp.getResult() != 0){
				return null;
            }
            return AccessControlSettings.load(resp.getParameter());
        }
        catch (IOException e) {
            throw new TransmissionFailedException(244);
        }
	}

	/**
	 * A non-OK reply is not passed to the caller: it shows an error dialog with no parent window
	 * and, in debug mode, prints the result code.
	 */
	public void setAccessControlSettings(AccessControlSettings accessControlSettings) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("SetPrflV2").build();
		req.setByteArrayParameter(accessControlSettings.getBytes());
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() != 0) {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!",
						2, 0).display();
				if(Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
	}

	public void setDNSServerAddress(String strDNSAddress) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("SetCsDnsSev").build();
		// A flag byte of 1 for a non-empty address and 0 for an empty one comes first, and the
		// converted address follows in both cases.
		req.setParameter(!"".equals(strDNSAddress)? 1:0);
		int dnsAddress = IPV4Utils.getInstance().formatToInt(strDNSAddress);
		req.setDoubleWordParameter(dnsAddress);
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() != 0) {
				new LogoError(null, "dialog.error.operationfailed",
						"Operation is failed!", 2, 0).display();
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
	}

	public String getDNSServerAddress() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("GetCsDnsSev").build();
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() != 0) {
				return "";
			}
			byte[] result = resp.getParameter();
			// First byte flags whether a DNS server is set, followed by the address bytes
			if (result[0] != 1) {
				return "";
			} else {
				int dnsAddress = Util.makeSignedDoubleWord(result[4]&0xFF, result[3]&0xFF, result[2]&0xFF, result[1]&0xFF);
				return IPV4Utils.getInstance().formatToString(dnsAddress);
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
	}

	/**
	 * Uses default builder flags like the other profile and DNS commands; returns null on a non-OK
	 * reply.
	 */
	public AccessStatus getAccessStatus() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("GetAcsState").build();
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() != 0) {
				return null;
			}
			return AccessStatus.load(resp.getParameter());
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
	}
	
	/**
	 * Only certType goes into the TUStart request. Returns 0 on an OK reply and -1 otherwise.
	 */
	public int startUpdateTrustAnchor(byte[] manifest, int certType) throws TransmissionFailedException {
		LogoRequest request =
                new LogoRequest.Builder("TUStart").syncCallFlg(1)
                                         .needReturnFlg(1)
                                         .requestFlg(1)
                                         .build();
		request.setParameter(certType);
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if(RESULT_OK != response.getResult()){
				return -1;
			}
			return 0;
		}
		catch (IOException ex) {
            throw new TransmissionFailedException(244);
        }				
	}
	
	/**
	 * Sends requestID as a double word followed by the whole fragment in one request; the caller
	 * does any splitting and calls this once per fragment.
	 */
	public boolean updateTrustAnchor(int requestID, byte[] fragment) throws TransmissionFailedException {
		LogoRequest request =
                new LogoRequest.Builder("TUInDown").syncCallFlg(1)
                                         .needReturnFlg(1)
                                         .requestFlg(1)
                                         .build();
		request.setDoubleWordParameter(requestID);
		request.setByteArrayParameter(fragment);
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if(RESULT_OK != response.getResult()){
				return false;
			}
			return true;
		}
		catch (IOException ex) {
            throw new TransmissionFailedException(244);
        }				
		
	}
	
	/**
	 * Uses the same layout as updateTrustAnchor, with the TUFin command.
	 */
	public boolean finishUpdateTrustAnchor(int requestID, byte[] fragment) throws TransmissionFailedException {
		LogoRequest request =
                new LogoRequest.Builder("TUFin").syncCallFlg(1)
                                         .needReturnFlg(1)
                                         .requestFlg(1)
                                         .build();
		request.setDoubleWordParameter(requestID);
		request.setByteArrayParameter(fragment);
		try {
			dataTransfer.writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
			if(RESULT_OK != response.getResult()){
				return false;
			}
			return true;
		}
		catch (IOException ex) {
            throw new TransmissionFailedException(244);
        }				
	}
	
	/**
	 * Passes this wrapper's link to CertificateDataTransferUtils, like the three methods that
	 * follow, so they all share the request and reply stream above.
	 */
	public byte[] uploadCertificate(int startIndex, int length, int certType) throws TransmissionFailedException {
	    return CertificateDataTransferUtils.uploadCertificate(dataTransfer, startIndex, length, certType);
	}
	
	public boolean startUpdateCertificateToBM(int certType) throws TransmissionFailedException {
	    return CertificateDataTransferUtils.startUpdateCertificateToBM(dataTransfer, certType);
	}
	
	public void continueUpdateCertificateToBM(byte[] certificate, int certType, int startIndex) throws TransmissionFailedException {
	    CertificateDataTransferUtils.continueUpdateCertificateToBM(dataTransfer, certificate, certType, startIndex);
	}
	
	public boolean finishUpdateCertificateToBM(byte[] signature, int certType) throws TransmissionFailedException {
	    return CertificateDataTransferUtils.finishUpdateCertificateToBM(dataTransfer, signature, certType);
	}
}
